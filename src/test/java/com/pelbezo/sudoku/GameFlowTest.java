/*
 * Plays the whole game screen on Robolectric, from the splash through entries, undo, popups,
 * themes, a win and a restart. Each test starts MainActivity through AppHost and drives it only by
 * clicks and touches. Reflection reads the activity's Board and GameStats and the PixelGridView's
 * private fields to check the effects. Time moves by idling the main looper's clock with tick,
 * which is what advances the on-screen timer. touch draws one frame first so the grid has a
 * cellSize before a touch is mapped to a cell. Within one test, a second start reads back what the
 * first one saved, which the restore tests rely on.
 */
package com.pelbezo.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbezo.sudoku.model.Board;
import com.pelbezo.sudoku.model.FilledCell;
import com.pelbezo.sudoku.model.GameStats;
import com.pelbezo.sudoku.storage.ByteFileStorage;
import com.pelbezo.sudoku.ui.PixelGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

    private MainActivity main;

    /**
     * Looked up on each call from the current main, so after a new game or a recreated activity
     * the test sees the present Board.
     */
    private Board game() {
        return ReflectionHelpers.getField(main, "game");
    }

    private GameStats stats() {
        return ReflectionHelpers.getField(main, "stats");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every delayed message due in
     * that span; tick(0) only runs what is already due.
     */
    private static void tick(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private PixelGridView grid() {
        return main.findViewById(R.id.mainView);
    }

    /**
     * Compared against PixelGridView's STATE_ constants.
     */
    private int gridState() {
        return ReflectionHelpers.getField(grid(), "state");
    }

    /** Draws the grid once, as the display does for each frame. */
    private void frame() {
        View grid = grid();
        // Needs the grid's laid-out size, so it only works after setup. Each call also moves a
        // running grid animation on by one frame, which the row-finish test counts.
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(int row, int col) {
        frame();
        // cellSize is read after the frame above. The touch lands at the cell's centre; for
        // example, row 2 and col 3 give x = 3.5 and y = 2.5 cells.
        float cell = ReflectionHelpers.getField(grid(), "cellSize");
        grid().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                (col + 0.5f) * cell, (row + 0.5f) * cell, 0));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private void enter(int row, int col, int digit) {
        touch(row, col);
        // Digit buttons are addressed as consecutive ids from rlLayout0, so digit 1 is rlLayout0
        // and digit 9 is rlLayout0 + 8.
        click(R.id.rlLayout0 + digit - 1);
    }

    private void solve(int[] cell) {
        // Enters the solution's digit, so the entry always fits.
        enter(cell[0], cell[1], game().getSolution()[cell[0]][cell[1]]);
    }

    /** The empty cells, row by row. */
    private java.util.List<int[]> empties() {
        java.util.List<int[]> cells = new java.util.ArrayList<int[]>();
        for (int r = 0; r < 9; r++)
            for (int c = 0; c < 9; c++)
                if (game().getBoard()[r][c] == 0) cells.add(new int[]{r, c});
        return cells;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The clock stands while the popup is open and runs again once it is left by the control. */
    private void assertClockStandsUntil(int control) {
        String time = text(R.id.tvTime);
        tick(3);
        assertEquals(time, text(R.id.tvTime));
        dialog().findViewById(control).performClick();
        tick(1);
        assertNotEquals(time, text(R.id.tvTime));
    }

    @Test
    public void theSplashOpensTheMainScreenAfterThreeSecondsAndFinishesOnPause() throws Exception {
        // Wall-clock start, because the splash waits on its own thread and not on the looper's
        // clock; nextStarted polls in real time.
        long created = System.currentTimeMillis();
        ActivityController<SplashScreen> splash = org.robolectric.Robolectric.buildActivity(SplashScreen.class).setup();
        // While it is up, the splash is what AppUtils.activity holds.
        assertEquals(splash.get(), AppUtils.activity);
        android.view.ViewGroup content = splash.get().findViewById(android.R.id.content);
        assertEquals("Sudoku", ((TextView) content.getChildAt(0)).getText().toString());
        Intent next = AppHost.nextStarted(splash.get());
        assertTrue(System.currentTimeMillis() - created >= 3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Pausing the splash finishes it.
        splash.pause();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void firstStartPlaysANewMediumGameWithARunningClock() throws Exception {
        // a stats file too short for its layout counts from zero
        ByteFileStorage.writeBytes(RuntimeEnvironment.getApplication(), "stats", new byte[8]);
        main = AppHost.start().get();

        int givens = 0;
        for (int[] row : game().getPuzzle())
            for (int digit : row)
                if (digit > 0) givens++;
        // Medium clears 50 to 53 cells, so 28 to 31 givens remain.
        assertTrue("givens " + givens, givens >= 81 - 53 && givens <= 81 - 50);
        assertEquals(game(), ReflectionHelpers.getField(grid(), "game"));
        assertEquals("Medium", text(R.id.tvDifficulty));
        // The clock reads 00:01 right after start. Two ticks make 3 s, and 3722 more make 3725 s,
        // which is 1 h 2 min 5 s, shown as 1:02:05.
        assertEquals("00:01", text(R.id.tvTime));
        tick(2);
        assertEquals("00:03", text(R.id.tvTime));
        tick(3722);
        assertEquals("1:02:05", text(R.id.tvTime));
        // Index 1 of the play counts is Medium; the first game counts one play.
        assertEquals(1, stats().getPlayCounts()[1]);
    }

    @Test
    public void digitsThatFitAreEnteredInTheTrackColourAndClashesFlashTheClashingCell() throws Exception {
        main = AppHost.start().get();
        // The first empty cell in row order. Its solution digit must stick, in track_default since
        // no track colour was picked.
        int[] cell = empties().get(0);
        int digit = game().getSolution()[cell[0]][cell[1]];
        enter(cell[0], cell[1], digit);
        assertEquals(digit, game().getBoard()[cell[0]][cell[1]]);
        FilledCell entry = game().getFilledCells().get(0);
        assertEquals(main.getResources().getColor(R.color.track_default), entry.getColor());

        // a digit that stands in the box of an empty cell clashes there
        int[] other = empties().get(0);
        // Box corner by integer division: cell (4, 7) gives box (3, 6). The loop keeps the last
        // filled cell of that box as the clash.
        int boxRow = other[0] / 3 * 3, boxCol = other[1] / 3 * 3, clashRow = -1, clashCol = -1;
        for (int r = boxRow; r < boxRow + 3; r++)
            for (int c = boxCol; c < boxCol + 3; c++)
                if (game().getBoard()[r][c] > 0) { clashRow = r; clashCol = c; }
        // The clashing digit is rejected: the cell stays 0 and the grid flags the error at the
        // clashing cell.
        enter(other[0], other[1], game().getBoard()[clashRow][clashCol]);
        assertEquals(0, game().getBoard()[other[0]][other[1]]);
        assertTrue((Boolean) ReflectionHelpers.getField(grid(), "paintErrorPos"));
        FilledCell flashed = ReflectionHelpers.getField(grid(), "errorCell");
        assertEquals(clashRow + "," + clashCol, flashed.getRow() + "," + flashed.getCol());

        // a given cell takes no input
        int given = game().getBoard()[clashRow][clashCol];
        // given % 9 + 1 is always another digit in 1..9; for example, 9 becomes 1.
        enter(clashRow, clashCol, given % 9 + 1);
        assertEquals(given, game().getBoard()[clashRow][clashCol]);
        assertEquals(1, game().getFilledCells().size());

        // with hide on, a digit's button hides once its nine copies stand
        for (int[] empty : empties())
            if (game().getSolution()[empty[0]][empty[1]] == digit) solve(empty);
        // Once all the digit's empties are solved, its button is INVISIBLE. The next digit's
        // button, at rlLayout0 + digit % 9 (wrapping 9 to digit 1), still shows.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rlLayout0 + digit - 1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlLayout0 + digit % 9).getVisibility());
    }

    @Test
    public void completingARowPlaysItsAnimationThenReturnsToNormal() throws Exception {
        main = AppHost.start().get();
        // Picks the last empty cell of the first row that has one. The other empties of that row
        // are filled first, so that last entry completes the row.
        int[] last = null;
        for (int[] empty : empties()) {
            if (empty[0] == empties().get(0)[0]) last = empty;
        }
        for (int[] empty : empties())
            if (empty[0] == last[0] && empty != last) solve(empty);
        solve(last);
        // Completing the row switches the grid to STATE_PIECE_FINISH with the row bit set. Each
        // drawn frame advances the animation, and within 12 frames the grid must be back at
        // STATE_NORMAL.
        assertEquals(PixelGridView.STATE_PIECE_FINISH, gridState());
        assertTrue((grid().getStatePieceFinish() & PixelGridView.PIECE_FINISH_ROW) != 0);
        for (int frame = 0; frame < 12 && gridState() == PixelGridView.STATE_PIECE_FINISH; frame++) frame();
        assertEquals(PixelGridView.STATE_NORMAL, gridState());
    }

    @Test
    public void eraseClearsAnEntryButNotAGivenOrWithoutSelection() throws Exception {
        main = AppHost.start().get();
        // Erase with no cell selected must change nothing and not throw.
        click(R.id.llErase);
        int[] cell = empties().get(0);
        solve(cell);
        // Erasing the selected entry empties the cell and drops it from the filled-cell list.
        click(R.id.llErase);
        assertEquals(0, game().getBoard()[cell[0]][cell[1]]);
        assertTrue(game().getFilledCells().isEmpty());

        // Selects the cell to the right, wrapping column 8 to 0; only if that cell is a given does
        // the test check that erase keeps it.
        touch(cell[0], (cell[1] + 1) % 9);
        int before = game().getBoard()[cell[0]][(cell[1] + 1) % 9];
        click(R.id.llErase);
        if (game().isPreFilled(cell[0], (cell[1] + 1) % 9))
            assertEquals(before, game().getBoard()[cell[0]][(cell[1] + 1) % 9]);
    }

    @Test
    public void undoAndRedoStepThroughTheEntries() throws Exception {
        main = AppHost.start().get();
        int[] a = empties().get(0), b = empties().get(1), c = empties().get(2);
        solve(a);
        solve(b);
        // One undo step per entry: the first undo clears b, the second clears a, and the third has
        // nothing left. Three redos bring back both, the last one doing nothing.
        click(R.id.llUndo);
        assertEquals(0, game().getBoard()[b[0]][b[1]]);
        click(R.id.llUndo);
        click(R.id.llUndo);
        assertEquals(0, game().getBoard()[a[0]][a[1]]);
        click(R.id.llRedo);
        click(R.id.llRedo);
        click(R.id.llRedo);
        assertNotEquals(0, game().getBoard()[b[0]][b[1]]);

        // an entry after an undo drops what could be redone
        click(R.id.llUndo);
        solve(c);
        click(R.id.llUndo);
        assertNotEquals(0, game().getBoard()[a[0]][a[1]]);
        assertEquals(0, game().getBoard()[b[0]][b[1]]);
        assertEquals(0, game().getBoard()[c[0]][c[1]]);
    }

    @Test
    public void trackColourSetsTheColourOfLaterEntriesAndStopsTheClockMeanwhile() throws Exception {
        main = AppHost.start().get();
        // vColor3 sets the ivTrack icon to ic_format_track_number_first + 2 and later entries to
        // R.color.track_number_first + 3. The clock stands while the colour popup is open.
        click(R.id.llTrack);
        assertClockStandsUntil(R.id.vColor3);
        ImageView icon = main.findViewById(R.id.ivTrack);
        assertEquals(R.drawable.ic_format_track_number_first + 2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        solve(empties().get(0));
        assertEquals(main.getResources().getColor(R.color.track_number_first + 3), game().getFilledCells().get(0).getColor());

        click(R.id.llTrack);
        // Default brings back the default track icon.
        dialog().findViewById(R.id.btDefault).performClick();
        assertEquals(R.drawable.ic_format_track_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newGameStartsThePickedLevelAndACancelResumesTheClock() throws Exception {
        main = AppHost.start().get();
        Board first = game();
        click(R.id.tvNewGame);
        dialog().findViewById(R.id.llEasy).performClick();
        assertEquals("Easy", text(R.id.tvDifficulty));
        // Easy clears 47 to 49 cells and counts its play at index 0.
        assertTrue(empties().size() >= 47 && empties().size() <= 49);
        assertEquals(1, stats().getPlayCounts()[0]);

        click(R.id.tvNewGame);
        // The open new-game dialog stops the clock. Cancelling resumes it and keeps the current
        // Easy game.
        String time = text(R.id.tvTime);
        tick(2);
        assertEquals(time, text(R.id.tvTime));
        dialog().cancel();
        tick(2);
        assertNotEquals(time, text(R.id.tvTime));
        assertEquals("Easy", text(R.id.tvDifficulty));
    }

    @Test
    public void pauseBlanksTheGridAndStopsTheClockUntilResumed() throws Exception {
        main = AppHost.start().get();
        click(R.id.llTopPause);
        // Pause blanks the grid with STATE_EMPTY, and resume restores STATE_NORMAL.
        assertEquals(PixelGridView.STATE_EMPTY, gridState());
        assertClockStandsUntil(R.id.ivResume);
        assertEquals(PixelGridView.STATE_NORMAL, gridState());
    }

    @Test
    public void settingsAreSavedAndAppliedOnBack() throws Exception {
        main = AppHost.start().get();
        click(R.id.llTopSetting);
        SwitchCompat hide = dialog().findViewById(R.id.swHideNumber);
        SwitchCompat same = dialog().findViewById(R.id.swHighlightNumber);
        // Hide and highlight-number start on. Turning highlight number and area off and leaving by
        // Back applies both to the grid and saves them in the setting preferences, while
        // hideNumber stays saved as true.
        assertTrue(hide.isChecked() && same.isChecked());
        same.performClick();
        ((SwitchCompat) dialog().findViewById(R.id.swHighlightArea)).performClick();
        dialog().findViewById(R.id.ivBack).performClick();
        assertFalse((Boolean) ReflectionHelpers.getField(grid(), "paintSameCells"));
        assertFalse((Boolean) ReflectionHelpers.getField(grid(), "paintSameArea"));
        assertFalse(main.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("highlightNumber", true));
        assertTrue(main.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("hideNumber", false));

        // a button hidden while hide was on shows again once hide is off
        int digit = game().getSolution()[empties().get(0)[0]][empties().get(0)[1]];
        for (int[] empty : empties())
            if (game().getSolution()[empty[0]][empty[1]] == digit) solve(empty);
        click(R.id.llTopSetting);
        ((SwitchCompat) dialog().findViewById(R.id.swHideNumber)).performClick();
        dialog().findViewById(R.id.ivBack).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlLayout0 + digit - 1).getVisibility());
    }

    @Test
    public void statisticsShowPlaysWinsAndBestTimesAndCloseResumes() throws Exception {
        main = AppHost.start().get();
        click(R.id.llTopStat);
        // After the first start, Medium shows one play, no wins and 00:00 as its best time.
        assertEquals("1", ((TextView) dialog().findViewById(R.id.tvNumberMed)).getText().toString());
        assertEquals("0", ((TextView) dialog().findViewById(R.id.tvFinishedMed)).getText().toString());
        assertEquals("00:00", ((TextView) dialog().findViewById(R.id.tvTimeMed)).getText().toString());
        assertClockStandsUntil(R.id.ivClose);
    }

    @Test
    public void helpShowsAnExampleBoardAndTheRules() throws Exception {
        main = AppHost.start().get();
        click(R.id.llTopHelp);
        View board = dialog().findViewById(R.id.boardHelp);
        // The help board holds its own Board, not the game's, and draws with highlight on.
        assertNotSame(game(), ReflectionHelpers.getField(board, "game"));
        assertTrue((Boolean) ReflectionHelpers.getField(board, "paintHighlight"));
        String rule = ((TextView) dialog().findViewById(R.id.helpRuleDescRow)).getText().toString();
        // The rule text must start with Row and hold no '<' character.
        assertTrue(rule, rule.startsWith("Row") && !rule.contains("<"));
        assertClockStandsUntil(R.id.ivBack);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aPickedThemeIsSavedAndTheScreenComesBackInItWithTheSameGame() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start();
        main = controller.get();
        int[] cell = empties().get(0);
        solve(cell);
        click(R.id.llChangeTheme);
        // Picking a swatch and cancelling changes nothing: the controller keeps the same activity
        // and themeIndex stays 0.
        dialog().findViewById(R.id.vThemeColor2).performClick();
        dialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, controller.get());
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(main, "themeIndex"));
        click(R.id.llChangeTheme);
        dialog().findViewById(R.id.vThemeColor3).performClick();
        // Only the last tapped swatch stays selected.
        assertTrue(dialog().findViewById(R.id.vThemeColor3).isSelected());
        assertFalse(dialog().findViewById(R.id.vThemeColor2).isSelected());
        // OK with vThemeColor3 saves theme 2 and recreates the activity. The controller then holds
        // a new MainActivity in Theme_Sudoku_Dark, entry 2 of ThemeManager's list, with the
        // entered cell and the Medium level back.
        dialog().findViewById(R.id.btThemeOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, main.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("theme", 0));
        MainActivity before = main;
        main = controller.get();
        assertNotSame(before, main);
        assertEquals(R.style.Theme_Sudoku_Dark, (int) shadowOf(main).callGetThemeResId());
        assertNotEquals(0, game().getBoard()[cell[0]][cell[1]]);
        assertEquals("Medium", text(R.id.tvDifficulty));
    }

    @Test
    public void theLastCellWinsAndTheWinDialogStartsANewGameOrShares() throws Exception {
        main = AppHost.start().get();
        // Five ticks on top of the first second make a win time of 6 s, saved as Medium's best and
        // shown as 00:06.
        tick(5);
        for (int[] empty : empties()) solve(empty);
        GameStats stats = stats();
        assertEquals(1, stats.getWinCounts()[1]);
        assertEquals(6, stats.getBestTime(1));
        Dialog win = dialog();
        assertEquals("Medium", ((TextView) win.findViewById(R.id.tvFinishLevel)).getText().toString());
        assertEquals("00:06", ((TextView) win.findViewById(R.id.tvRecordTime)).getText().toString());

        win.findViewById(R.id.tvShare).performClick();
        // Share starts a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        // New game from the win dialog closes it once the looper runs. It starts a game that reads
        // 00:01 and counts a second Medium play.
        win.findViewById(R.id.tvNewGame).performClick();
        tick(0);
        assertFalse(win.isShowing());
        assertTrue(empties().size() >= 50);
        assertEquals("00:01", text(R.id.tvTime));
        tick(3);
        assertEquals("00:04", text(R.id.tvTime));
        assertEquals(2, stats.getPlayCounts()[1]);
    }

    @Test
    public void aPausedGameAndTheStatsComeBackAtTheNextStart() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start();
        main = controller.get();
        // away, the clock stands; back, it runs on
        controller.pause();
        // Five seconds while paused add nothing, so elapsed stays at the 1 s from start; one
        // second after resume makes 2.
        tick(5);
        assertEquals(1, game().getElapsed());
        controller.resume();
        tick(1);
        assertEquals(2, game().getElapsed());
        int[] cell = empties().get(0);
        solve(cell);
        // Eight more seconds make 10 s before the pause.
        tick(8);
        controller.pause();
        int[][] board = game().getBoard();

        // A second start reads the paused game back: the same board, its one entry and 00:11, one
        // second past the saved 10 s. The play count stays 1, so a resumed game is not counted as
        // a new play.
        main = AppHost.start().get();
        assertTrue(java.util.Arrays.deepEquals(board, game().getBoard()));
        assertEquals(1, game().getFilledCells().size());
        assertEquals("00:11", text(R.id.tvTime));
        assertEquals("Medium", text(R.id.tvDifficulty));
        assertEquals(1, stats().getPlayCounts()[1]);
    }
}
