/*
 * Checks that GameSaver writes a Board and GameStats to app-private files and reads back equal
 * values, that a file one byte longer than written or absent loads as no game and zero counts, and
 * that GameStats keeps the lowest best time per slot. Robolectric supplies the application Context
 * that every file call uses.
 */
package com.pelbezo.sudoku.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelbezo.sudoku.model.Board;
import com.pelbezo.sudoku.model.FilledCell;
import com.pelbezo.sudoku.model.GameStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameSaverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aGameAndTheStatsComeBackAsSaved() {
        Board board = new Board();
        board.newGame(2);
        board.setElapsed(3725);
        FilledCell cell = new FilledCell();
        int row = -1, col = -1;
        // Scans for the first cell the puzzle leaves empty (0); both loops stop once row is set,
        // and the solution value placed there makes one coloured filled cell to round-trip.
        for (int r = 0; r < 9 && row < 0; r++)
            for (int c = 0; c < 9 && row < 0; c++)
                if (board.getPuzzle()[r][c] == 0) { row = r; col = c; }
        cell.setCell(row, col, board.getSolution()[row][col]);
        cell.setColor(0xFFE53935);
        board.placeValue(cell, cell.getValue());
        GameStats stats = new GameStats();
        stats.recordPlay(3);
        stats.recordWin(3);
        stats.updateBestTime(3725, 3);
        // 1L << 40 | 1L << 31 does not fit in 32 bits, so slot 0 only matches after loading if
        // best times are stored at full long width.
        stats.updateBestTime(1L << 40 | 1L << 31, 0);

        GameSaver.saveGame(context, board, "playinggame");
        GameSaver.saveStats(context, stats, "stats");
        Board loaded = GameSaver.loadGame(context, "playinggame");
        GameStats loadedStats = GameSaver.loadStats(context, "stats");

        assertEquals(3725, loaded.getElapsed());
        assertEquals(2, loaded.getDifficulty());
        assertTrue(java.util.Arrays.deepEquals(board.getPuzzle(), loaded.getPuzzle()));
        assertTrue(java.util.Arrays.deepEquals(board.getSolution(), loaded.getSolution()));
        assertTrue(java.util.Arrays.deepEquals(board.getBoard(), loaded.getBoard()));
        assertEquals(0xFFE53935, loaded.getFilledCells().get(0).getColor());
        assertArrayEquals(stats.getPlayCounts(), loadedStats.getPlayCounts());
        assertArrayEquals(stats.getWinCounts(), loadedStats.getWinCounts());
        assertArrayEquals(stats.getBestTimes(), loadedStats.getBestTimes());
    }

    @Test
    public void aFileWhoseLengthDoesNotMatchLoadsAsNoGameAndZeroStats() throws Exception {
        Board board = new Board();
        board.newGame(0);
        GameSaver.saveGame(context, board, "playinggame");
        GameStats stats = new GameStats();
        stats.recordPlay(0);
        GameSaver.saveStats(context, stats, "stats");
        for (String name : new String[]{"playinggame", "stats"}) {
            // MODE_APPEND adds a single zero byte after what was saved, so each file's length no
            // longer matches a whole save.
            try (FileOutputStream out = context.openFileOutput(name, Context.MODE_APPEND)) {
                out.write(0);
            }
        }

        assertNull(GameSaver.loadGame(context, "playinggame"));
        // A rejected stats file yields fresh stats, so the play counts are four zeros rather than
        // null.
        assertArrayEquals(new int[4], GameSaver.loadStats(context, "stats").getPlayCounts());
        assertNull(GameSaver.loadGame(context, "missing"));
    }

    @Test
    public void aBestTimeOfZeroMeansNoneYet() {
        GameStats stats = new GameStats();
        // Slot 0 starts at 0, meaning none yet, so 300 is taken; 400 is not lower and is ignored;
        // 250 is lower and replaces it.
        stats.updateBestTime(300, 0);
        assertEquals(300, stats.getBestTime(0));
        stats.updateBestTime(400, 0);
        assertEquals(300, stats.getBestTime(0));
        stats.updateBestTime(250, 0);
        assertEquals(250, stats.getBestTime(0));
    }
}
