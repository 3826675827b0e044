package com.pelbezo.sudoku.model;

import java.util.Random;

public class SudokuGenerator {
	
	private int[][] board = new int[9][9];
    private int[][] solution;

    /**
     * Builds a full random solution, keeps a copy in solution, then clears cells of board. The
     * array returned is the same board field that getBoard() later returns.
     */
    public int[][] generatePuzzle(int missingCells) {
        board = new int[9][9];        // Fresh 9x9 grid
        solution = new int[9][9];     // Fresh solution
        fillRecursive(0, 0);   // Run the recursive filler
        // The copy must happen before removeCells, or solution would hold the holes too.
        copyBoard(board, solution);    // Save the solved board
        removeCells(missingCells);        // Remove cells to create puzzle
        return board;
    }

    // Recursive method to fill the board
    public boolean fillRecursive(int row, int col) {
        // Cells fill down each column. The row advances first, and only after row 8 does the
        // column move on, e.g. (8,0) is followed by (0,1).
        int nextRow = 0, nextCol = col;
        int[] numbers = {1, 2, 3, 4, 5, 6, 7, 8, 9};  // 1 through 9
        Random rand = new Random();

        // Shuffle the array of numbers
        for (int i = numbers.length - 1; i > 0; i--) {
            int index = rand.nextInt(i + 1);
            int temp = numbers[index];
            numbers[index] = numbers[i];
            numbers[i] = temp;
        }

        // Try all possible numbers
        for (int numIndex = 0; numIndex < numbers.length; numIndex++) {
            // While backtracking, board[row][col] still holds the number tried before. The nine
            // candidates differ, so it never clashes with the one being checked.
            if (isValidPlacement(row, col, numbers[numIndex]))  {
                board[row][col] = numbers[numIndex];
                if (row == 8) {
                    if (col == 8)  {
                        return true;
                    }
                    nextCol = col + 1;
                    nextRow = 0;
                } else {
                    nextRow = row + 1;
                }
                if(fillRecursive(nextRow, nextCol)) 
                	return true;
            }
        }
        board[row][col] = 0;  // Backtrack if no valid number was found
        return false;
    }

    // Method to check if a number can be placed in the given position
    private boolean isValidPlacement(int row, int col, int num) {
    	
        for (int x = 0; x < 9; x++)
            if (num == board[row][x])
                return false;

        for (int x = 0; x < 9; x++)
            if (num == board[x][col])
                return false;

        // Rows 0-2 map to 0, 3-5 to 3 and 6-8 to 6; columns map the same way.
        int localBoxRow = (row > 2) ? ((row > 5) ? 6 : 3) : 0;
        int localBoxColumn = (col > 2) ? ((col > 5) ? 6 : 3) : 0;

        for (int r = localBoxRow; r < 10 && r < localBoxRow + 3; r++)
            for (int c = localBoxColumn; c < 10 && c < localBoxColumn + 3; c++)
                if (num == board[r][c])
                    return false;
                
        return true;
    }

    // Method to copy one 2D array to another
    public void copyBoard(int[][] src, int[][] dest) {
        for (int i = 0; i < src.length; i++)
            System.arraycopy(src[i], 0, dest[i], 0, src[i].length);
    }

    public void removeCells(int n){
        double count = n;
        double removeProb,total;
        int row;
        int col;
        total = 81;
        for (row = 0; row < 9; row++) {
            for (col = 0; col < 9; col++) {
                // The chance is cells still to clear over cells left, e.g. 40/81 for the first
                // cell of a 40-cell request. When count reaches total the chance is 1, so all
                // remaining cells are cleared.
                removeProb = count / total;
                if (Math.random() <= removeProb) {
                    count--;
                    board[row][col] = 0;
                }
                total--;
            }
        }
    }
      
    public int[][] getBoard() {
        return board;
    }
    
    public int[][] getSolution() {
        return solution;
    }
}
