package com.pelbezo.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.pelbezo.sudoku.model.Board;
import com.pelbezo.sudoku.model.GameStats;
import com.pelbezo.sudoku.ui.PixelGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    private MainActivity main;

    private Board game() {
        return ReflectionHelpers.getField(main, "game");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void tick(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firstStartPlaysANewMediumGameWithARunningClock() throws Exception {
        main = AppHost.start().get();

        int givens = 0;
        for (int[] row : game().getPuzzle())
            for (int digit : row)
                if (digit > 0) givens++;
        assertTrue("givens " + givens, givens >= 81 - 53 && givens <= 81 - 50);
        assertEquals(game(), ReflectionHelpers.getField(main.findViewById(R.id.mainView), "game"));
        assertEquals("Medium", text(R.id.tvDifficulty));
        assertEquals("00:01", text(R.id.tvTime));
        tick(2);
        assertEquals("00:03", text(R.id.tvTime));
        assertEquals(1, ((GameStats) ReflectionHelpers.getField(main, "stats")).getPlayCounts()[1]);
    }
}
