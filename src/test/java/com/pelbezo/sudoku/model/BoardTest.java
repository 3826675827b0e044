/*
 * Checks Board and SudokuGenerator directly, with no activity. The tests cover conflict codes and
 * their positions, digit counts, filled row, column and box checks, the undo and redo history, and
 * the cleared-cell counts of generated puzzles. A board is built by giving it a puzzle, and a
 * solution where needed, then calling resetBoard, and recountDigits where digit counts matter.
 * Entries go in through placeValue and clearValue as FilledCell values.
 */
package com.pelbezo.sudoku.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /** A board whose givens are a full solution less the cell at (0, 0). */
    private static Board nearlySolved() {
        SudokuGenerator generator = new SudokuGenerator();
        // Clearing 0 cells leaves the board a full solution, so after (0, 0) is cleared there is
        // exactly one hole.
        generator.generatePuzzle(0);
        int[][] puzzle = generator.getBoard();
        puzzle[0][0] = 0;
        Board board = new Board();
        board.setPuzzle(puzzle);
        board.setSolution(generator.getSolution());
        board.resetBoard();
        // Called after resetBoard so that isDigitComplete reflects the givens.
        board.recountDigits();
        return board;
    }

    private static FilledCell entry(int row, int col, int value) {
        FilledCell cell = new FilledCell();
        cell.setCell(row, col, value);
        return cell;
    }

    @Test
    public void conflictsAreNamedBoxThenRowThenColumnAndFindPositionPointsAtTheClash() {
        int[][] puzzle = new int[9][9];
        puzzle[1][1] = 5;   // in the box of (0, 0)
        puzzle[0][7] = 5;   // in its row too
        puzzle[0][4] = 6;   // row only
        puzzle[8][0] = 7;   // column only
        Board board = new Board();
        board.setPuzzle(puzzle);
        board.resetBoard();
        FilledCell cell = new FilledCell(0, 0);

        // The codes are 1 box, 2 row, 3 column and 0 none. Digit 5 stands in both the box and the
        // row yet gets 1, so the box is checked before the row.
        assertEquals(1, board.conflictType(cell, 5));
        assertEquals(2, board.conflictType(cell, 6));
        assertEquals(3, board.conflictType(cell, 7));
        assertEquals(0, board.conflictType(cell, 8));
        // findPosition takes the conflict code and returns the clashing cell. With no clash it
        // returns a cell whose isValid is false.
        assertTrue(board.findPosition(cell, 5, 1).matchesPosition(new FilledCell(1, 1)));
        assertTrue(board.findPosition(cell, 6, 2).matchesPosition(new FilledCell(0, 4)));
        assertTrue(board.findPosition(cell, 7, 3).matchesPosition(new FilledCell(8, 0)));
        assertFalse(board.findPosition(cell, 8, 3).isValid());
        assertTrue(board.isPreFilled(1, 1));
        assertFalse(board.isPreFilledCell(cell));
    }

    @Test
    public void digitCountsFollowEntriesOverwritesAndErasures() {
        Board board = nearlySolved();
        // other = digit % 9 + 1 is the next digit, wrapping 9 to 1. isDigitComplete takes a
        // 0-based index, hence digit - 1.
        int digit = board.getSolution()[0][0], other = digit % 9 + 1;
        assertFalse(board.isDigitComplete(digit - 1));
        assertTrue(board.isDigitComplete(other - 1));

        board.placeValue(entry(0, 0, digit), digit);
        assertTrue(board.isDigitComplete(digit - 1));

        // Overwriting (0, 0) with other keeps a single filled-cell entry holding the new value and
        // takes digit's count back below complete.
        board.placeValue(entry(0, 0, other), other);
        assertFalse(board.isDigitComplete(digit - 1));
        assertEquals(1, board.getFilledCells().size());
        assertEquals(other, board.getFilledCells().get(0).getValue());

        // Erasing the overwrite leaves other complete and digit still incomplete.
        board.clearValue(entry(0, 0, other));
        assertTrue(board.isDigitComplete(other - 1));
        assertFalse(board.isDigitComplete(digit - 1));
    }

    @Test
    public void rowColumnBoxAndBoardAreFilledOnlyWithoutAnEmptyCell() {
        Board board = nearlySolved();
        FilledCell hole = new FilledCell(0, 0), elsewhere = new FilledCell(4, 4);
        // Only (0, 0) is empty, so its row, column and box report unfilled while (4, 4)'s report
        // filled.
        assertFalse(board.isRowFilled(hole) || board.isColumnFilled(hole) || board.isBoxFilled(hole));
        assertTrue(board.isRowFilled(elsewhere) && board.isColumnFilled(elsewhere) && board.isBoxFilled(elsewhere));
        assertFalse(board.isFull());

        // Any digit in the hole makes all three filled and the board full; 1 need not be the
        // solution's digit.
        board.placeValue(entry(0, 0, 1), 1);
        assertTrue(board.isRowFilled(hole) && board.isColumnFilled(hole) && board.isBoxFilled(hole));
        assertTrue(board.isFull());
    }

    @Test
    public void undoAndRedoStopAtTheEndsOfTheHistory() {
        Board board = nearlySolved();
        assertFalse(board.undo());
        assertFalse(board.redo());

        // One placement and two pushes allow two undos. The second undo reaches the empty (0, 0),
        // a third fails, and redo brings the digit back.
        board.placeValue(entry(0, 0, board.getSolution()[0][0]), board.getSolution()[0][0]);
        board.pushHistory(board.copyFilledCells());
        board.pushHistory(board.copyFilledCells());
        assertFalse(board.redo());
        assertTrue(board.undo());
        assertTrue(board.undo());
        assertEquals(0, board.getBoard()[0][0]);
        assertFalse(board.undo());
        assertTrue(board.redo());
        assertEquals(board.getSolution()[0][0], board.getBoard()[0][0]);

        // a new game starts a history of its own
        board.newGame(1);
        assertFalse(board.undo());
        assertFalse(board.redo());

        // so does a loaded one
        board.pushHistory(board.copyFilledCells());
        // replaceHistory right after a push leaves neither undo nor redo possible.
        board.replaceHistory(board.copyFilledCells());
        assertFalse(board.undo());
        assertFalse(board.redo());
    }

    @Test
    public void generatedPuzzlesClearExactlyTheAskedCellsOfAValidSolution() {
        SudokuGenerator generator = new SudokuGenerator();
        // Checks that each digit appears once in every row, column and box of the solution. Box i
        // is read as cells (i/3*3 + j/3, i%3*3 + j%3); for example, box 4 covers rows 3..5 and
        // columns 3..5. Every given must equal the solution.
        int[][] puzzle = generator.generatePuzzle(50);
        int[][] solution = generator.getSolution();
        int cleared = 0;
        for (int i = 0; i < 9; i++) {
            boolean[] row = new boolean[10], column = new boolean[10], box = new boolean[10];
            for (int j = 0; j < 9; j++) {
                row[solution[i][j]] = true;
                column[solution[j][i]] = true;
                box[solution[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3]] = true;
                if (puzzle[i][j] == 0) cleared++;
                else assertEquals(solution[i][j], puzzle[i][j]);
            }
            for (int digit = 1; digit <= 9; digit++)
                assertTrue(row[digit] && column[digit] && box[digit]);
        }
        assertEquals(50, cleared);
    }

    @Test
    public void eachLevelClearsItsRangeOfCells() {
        // Cleared-cell ranges for levels 0 to 3, with ten games each.
        int[][] ranges = {{47, 49}, {50, 53}, {54, 56}, {57, 58}};
        Board board = new Board();
        for (int level = 0; level < 4; level++) {
            for (int game = 0; game < 10; game++) {
                board.newGame(level);
                int cleared = 0;
                for (int[] row : board.getPuzzle())
                    for (int digit : row)
                        if (digit == 0) cleared++;
                assertTrue(level + ": " + cleared, cleared >= ranges[level][0] && cleared <= ranges[level][1]);
                // Row 4 of the playing board matches the puzzle, so a new game starts the board
                // from its puzzle.
                assertArrayEquals(board.getPuzzle()[4], board.getBoard()[4]);
            }
        }
    }
}
