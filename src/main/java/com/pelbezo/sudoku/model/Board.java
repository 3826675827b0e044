/*
 * Holds one game: the clue grid (puzzle), its solution, a working grid the player edits, the list
 * of player entries, per-digit counts and an undo history of entry snapshots. newGame fills all of
 * these from a SudokuGenerator, and placeValue and clearValue change the working grid while
 * keeping the digit counts in step. Undo and redo swap in a copy of a stored snapshot, then
 * rebuild the working grid from the clues with resetBoard, applyFilledCells and recountDigits, in
 * that order. The selected cell is shared state read by findSameValueCells and getSelectedValue.
 */
package com.pelbezo.sudoku.model;

import com.pelbezo.sudoku.DebugLog;

import java.util.ArrayList;
import java.util.Random;

public class Board {
	
	private int[][] puzzle;
	private int[][] solution;
	private int[][] board;
	private int difficulty;
	private long elapsed;

    private String logTag = "****Game****";

    /**
     * Player entries, one per position as kept by placeValue and putFilledCell through
     * matchesPosition; this list is what gets saved and snapshotted.
     */
    private ArrayList<FilledCell> filledCells;
    /**
     * Index d-1 counts how often digit d appears on the working grid, so isDigitComplete(4) asks
     * whether all nine 5s are placed.
     */
    private int[] digitCounts;
    /**
     * Snapshots of filledCells; historyIndex points at the one matching the current grid.
     */
    private ArrayList<ArrayList<FilledCell>> history;
    private int historyIndex;

    /**
     * Starts at row and column -1, meaning no selection.
     */
    FilledCell selected = new FilledCell();
    
	/**
	 * puzzle, solution and board stay null until newGame or a loader sets them; resetHistory seeds
	 * one empty snapshot as the base undo can return to.
	 */
	public Board(){
        this.filledCells = new ArrayList<FilledCell>();
        this.digitCounts = new int[9];
        this.history = new ArrayList<ArrayList<FilledCell>>();
        this.historyIndex = 0;
        filledCells.clear();
        resetHistory();
	}

    public void newGame(int difficulty) {
        SudokuGenerator generator = new SudokuGenerator();
        // A level outside 0 to 3 yields 0, so no cells are cleared.
        int missingCells = pickMissingCount(difficulty);
        generator.generatePuzzle(missingCells);

        this.puzzle = generator.getBoard();
        this.solution = generator.getSolution();
        // The working grid gets its own array rather than sharing puzzle, so player edits never
        // reach the clue grid that resetBoard and isPreFilled read.
        this.board = new int[9][9];
        generator.copyBoard(generator.getBoard(), board);
        this.difficulty = difficulty;
        this.elapsed = 0;
        this.filledCells.clear();
        resetHistory();
        recountDigits();
    }

    /**
     * The number of cells to clear. Level 0 gives 47-49, 1 gives 50-53, 2 gives 54-56 and 3 gives
     * 57-58. Any other level gives 0.
     */
    private int pickMissingCount(int level) {
        int max;
        switch (level) {
            case 0: max = 47 + new Random().nextInt(3); break;
            case 1: max = 50 + new Random().nextInt(4); break;
            case 2: max = 54 + new Random().nextInt(3); break;
            case 3: max = 57 + new Random().nextInt(2); break;
            default: max = 0; break;
        }
        return max;
    }

    public int[][] getPuzzle() {
        return puzzle;
    }

    public int[][] getBoard() {
        return board;
    }
	
    public void printSolution() {
        for (int r = 0; r < 9; r++) {
        	for (int c = 0; c < 9; c++) {
        		DebugLog.logDebug(logTag, "solvedBoard["+r+"]["+c+"]="+solution[r][c]);
            }
        }
    }

    public boolean isPreFilledCell(FilledCell cell){
    	return isPreFilled(cell.getRow(),cell.getCol());
    }

	/**
	 * Checks the clue grid, not the working grid, so a player's entry never counts as pre-filled.
	 */
	public boolean isPreFilled(int r, int c){
		DebugLog.logDebug(logTag, "isPreFilledCell r = "+r+" c = "+c+" board[row][col]="+puzzle[r][c]);
		return puzzle[r][c] != 0;
	}
	
	public FilledCell getSelected(){
		return selected;
	}

    // 1 = conflict in box, 2 = in row, 3 = in column, 0 = no conflict
    public int conflictType(FilledCell cell, int value) {
        // The box is checked first, so a value clashing in both its box and its row reports 1. The
        // cell itself is included in each scan, so a value already sitting in the cell counts as a
        // box conflict.
        if (!isFreeInBox(cell, value)) {
            return 1;
        }
        if (!isFreeInRow(cell.getRow(), value)) {
            return 2;
        }
        if (!isFreeInColumn(cell.getCol(), value)) {
            return 3;
        }
        return 0;
    }

    /**
     * type uses the codes returned by conflictType. When nothing matches, the result keeps the
     * default position -1, -1.
     */
    public FilledCell findPosition(FilledCell cell, int value, int type) {
        FilledCell result = new FilledCell();
        switch (type) {
            case 3: {
                int r = 0;
                while (r < 9) {
                	if (value == board[r][cell.getCol()]) {
                        result.setPosition(r, cell.getCol());
                        break;
                    }
                    r++;
                }
                break;
            }
            case 2: {
                int c = 0;
                while (c < 9) {
                    if (value == board[cell.getRow()][c]) {
                        result.setPosition(cell.getRow(), c);
                        break;
                    }
                    c++;
                }
                break;
            }
            case 1: {
                // Scans the 3x3 box starting at the cell's box corner, e.g. cell (4, 7) scans rows
                // 3 to 5 and columns 6 to 8.
                FilledCell box = getBoxStart(cell);
                for (int r2 = box.getRow(); r2 < box.getRow() + 3; r2++) {
                    for (int c2 = box.getCol(); c2 < box.getCol() + 3; c2++) {
                        if (value == board[r2][c2]) {
                            result.setPosition(r2, c2);
                            break;
                        }
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * Writes value into the grid and records the cell. An existing entry at the same position
     * takes the cell's value, and the digit it replaces is no longer counted.
     */
    public void placeValue(FilledCell cell, int value) {
        // Clearing first drops the count of the digit being replaced, so turning a 5 into a 7
        // lowers digitCounts[4] and raises digitCounts[6].
        clearValue(cell);
        board[cell.getRow()][cell.getCol()] = value;
        boolean found = false;
        for (int i = 0; i < this.filledCells.size(); i++) {
            if (this.filledCells.get(i).matchesPosition(cell)) {
                // The stored entry takes the cell's own value, not the value argument; a new cell
                // is stored by reference, not copied.
                this.filledCells.get(i).setValue(cell.getValue());
                found = true;
                break;
            }
        }
        if (!found) {
            this.filledCells.add(cell);
        }
        // Placing 0 writes an empty cell and leaves every count as it was.
        if (value > 0) {
            this.digitCounts[value - 1]++;
        }
    }

    /**
     * Only the working grid and counts change; filledCells keeps any entry for this position.
     */
    public void clearValue(FilledCell cell) {
        int oldVal = board[cell.getRow()][cell.getCol()];
        if (oldVal > 0) {
            this.digitCounts[oldVal - 1]--;
        }
        board[cell.getRow()][cell.getCol()] = 0;
    }
	
	public FilledCell getBoxStart(FilledCell cell){
		FilledCell box = new FilledCell();
		// Integer division rounds down to the box corner, e.g. (5, 7) gives (3, 6).
		box.setPosition((cell.getRow()/3)*3, (cell.getCol()/3)*3);
		return box;
	}
	
	/**
	 * A value of 0 matches any empty cell, so it reports not free whenever the column has a gap.
	 */
	public boolean isFreeInColumn(int col, int value){
		boolean free = true;
		for(int i=0; i<9; i++){
			if(board[i][col] == value){
				free = false;
				break;
			}
		}
		return free;
	}
	
	public boolean isFreeInRow(int row, int value){
		boolean free = true;
		for(int i=0; i<9; i++){
			if(board[row][i] == value){
				free = false;
				break;
			}
		}
		return free;
	}
	
	public boolean isFreeInBox(FilledCell cell, int value){
		boolean free = true;
		FilledCell box = getBoxStart(cell);
		for(int r=box.getRow(); r<box.getRow()+3; r++){
			for(int c=box.getCol(); c<box.getCol()+3; c++){
				if(board[r][c] == value){
					free = false;
					return free;
				}
			}
		}
		return free;
	}
	
	/**
	 * Returns at the first empty cell found in row-major order.
	 */
	public boolean isFull(){
		boolean full = true;
		for(int r=0; r<9; r++){
			for(int c=0; c<9; c++){
				if(board[r][c]==0){
					full = false;
					return full;
				}
			}
		}
		return full;
	}
	
	public long getElapsed() {
        return this.elapsed;
    }

    public void incrementElapsed() {
        this.elapsed += 1;
    }

    public boolean isBoxFilled(FilledCell cell) {
        int boxRow = (cell.getRow() / 3) * 3;
        int boxCol = (cell.getCol() / 3) * 3;
        for (int r = boxRow; r < boxRow + 3; r++) {
            for (int c = boxCol; c < boxCol + 3; c++) {
                if (board[r][c] == 0) {
                    return false;
                }
            }
        }
        return true;
    }
	
	public boolean isRowFilled(FilledCell cell){
		boolean filled=true;
		for(int i=0; i<9; i++){
			if(board[cell.getRow()][i]==0){
				filled=false;
				break;
			}
		}
		return filled;
	}
	
	public boolean isColumnFilled(FilledCell cell){
		boolean filled=true;
		for(int i=0; i<9; i++){
			if(board[i][cell.getCol()]==0){
				filled=false;
				break;
			}
		}
		return filled;
	}
	
	/**
	 * Any value outside 0 to 3 gives an empty name.
	 */
	public String getDifficultyName(int difficulty){
		String difficultyName = "";
		switch(difficulty){
			case 0: difficultyName = "Easy";
				break;
			case 1: difficultyName = "Medium";
				break;
			case 2: difficultyName = "Hard";
				break;
			case 3: difficultyName = "Expert";
		}
		return difficultyName;
	}

	public ArrayList<FilledCell> getFilledCells(){
		return filledCells;
	}
	
	/**
	 * Each entry is rebuilt through the copy constructor, so edits to the copy leave this list and
	 * any snapshot holding it untouched.
	 */
	public ArrayList<FilledCell> copyFilledCells(){
		ArrayList<FilledCell> mycells = new ArrayList<FilledCell>();
		for(int i=0; i<filledCells.size(); i++){
			mycells.add(new FilledCell(filledCells.get(i)));
		}
		return mycells;
	}
	public int[][] getSolution(){
		return solution;
	}

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public void setPuzzle(int[][] puzzle) {
        this.puzzle = puzzle;
    }

    public void setSolution(int[][] solution) {
        this.solution = solution;
    }

    public void setFilledCells(ArrayList<FilledCell> cells) {
        this.filledCells = cells;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    /**
     * Overwrites every cell with its clue, wiping all player entries; needs puzzle to be set.
     */
    public void resetBoard() {
        if (this.board == null) {
            this.board = new int[9][9];
        }
        for (int r = 0; r < 9; r++) {
        	for (int c = 0; c < 9; c++) {
                this.board[r][c] = this.puzzle[r][c];
            }
        }
    }

    /**
     * Entries are applied in list order, so a later entry for the same position wins. Counts are
     * not touched, so recountDigits must follow.
     */
    public void applyFilledCells() {
        for (int i = 0; i < this.filledCells.size(); i++) {
            this.board[this.filledCells.get(i).getRow()][this.filledCells.get(i).getCol()] = this.filledCells.get(i).getValue();
        }
    }

    public void recountDigits() {
        for (int i = 0; i < 9; i++) {
        	this.digitCounts[i] = 0;
        }
        for (int r = 0; r < 9; r++) {
        	for (int c = 0; c < 9; c++) {
                if (this.board[r][c] > 0) {
                	this.digitCounts[this.board[r][c] - 1]++;
                }
            }
        }
    }

    public boolean isDigitComplete(int idx) {
        return this.digitCounts[idx] == 9;
    }

    /**
     * The selected cell must be set. Any cell sharing the selected row or column is left out, as
     * is every cell when the selected value is 0.
     */
    public ArrayList<FilledCell> findSameValueCells() {
        ArrayList<FilledCell> result = new ArrayList<FilledCell>();
        int val = board[selected.getRow()][selected.getCol()];
        if (val > 0) {
            for (int r = 0; r < 9; r++) {
            	for (int c = 0; c < 9; c++) {
                    if (board[r][c] == val && r != selected.getRow() && c != selected.getCol()) {
                        result.add(new FilledCell(r, c));
                    }
                }
            }
        }
        return result;
    }

    public void setSelected(int row, int col) {
        selected.setPosition(row, col);
    }

    public void removeFilledCell(FilledCell cell) {
        for (int i = 0; i < this.filledCells.size(); i++) {
            if (this.filledCells.get(i).getRow() == cell.getRow() && this.filledCells.get(i).getCol() == cell.getCol()) {
                this.filledCells.remove(i);
            }
        }
    }

    /**
     * Updates only the entry list, unlike placeValue, which also writes the grid and counts.
     */
    public void putFilledCell(FilledCell cell) {
        for (int i = 0; i < this.filledCells.size(); i++) {
            if (this.filledCells.get(i).matchesPosition(cell)) {
                this.filledCells.get(i).setValue(cell.getValue());
                return;
            }
        }
        this.filledCells.add(cell);
    }

    public void clearFilledCells() {
        this.filledCells.clear();
    }

    public void clearSelection() {
        selected.setPosition(-1, -1);
    }

    public int getSelectedValue() {
        // Gives 0 when nothing is selected, which matches an empty cell.
        return selected.isValid() ? board[selected.getRow()][selected.getCol()] : 0;
    }

    // Keeps a bounded list of snapshots for undo/redo. A new entry drops the snapshots that redo
    // could have reached.
    public void pushHistory(ArrayList<FilledCell> snapshot) {
        // Drops every snapshot after the current one; e.g. with six entries and two undos (index
        // 3), entries 4 and 5 go and the new snapshot lands at index 4.
        history.subList(historyIndex + 1, history.size()).clear();
        // Dropping the oldest before adding keeps the list at no more than 21 snapshots.
        if (history.size() > 20) {
            history.remove(0);
        }
        history.add(snapshot);
        historyIndex = history.size() - 1;
    }

    public boolean undo() {
        // Index 0 is never undone past, so the base snapshot stays reachable.
        if (historyIndex >= 1) {
            filledCells = history.get(--historyIndex);
            // Later entries go into a copy, so the snapshot stays as it was.
            filledCells = copyFilledCells();
            // The grid is rebuilt from the clues up rather than patched, since cells cleared after
            // the snapshot must become empty again.
            resetBoard();
            applyFilledCells();
            recountDigits();
            return true;
        }
        return false;
    }

    public boolean redo() {
        // True only when a later snapshot exists; e.g. with three entries, redo works from index 0
        // or 1.
        if (historyIndex <= history.size() - 2) {
            filledCells = history.get(++historyIndex);
            filledCells = copyFilledCells();
            resetBoard();
            applyFilledCells();
            recountDigits();
            return true;
        }
        return false;
    }

    public void resetHistory() {
        history.clear();
        history.add(new ArrayList<FilledCell>());
        historyIndex = 0;
    }

    /**
     * Makes the given snapshot the only one, so undo cannot step back before it.
     */
    public void replaceHistory(ArrayList<FilledCell> snapshot) {
        history.clear();
        history.add(snapshot);
        historyIndex = 0;
    }

    /**
     * Any value other than 0 to 2 falls through to "Expert", unlike getDifficultyName, which gives
     * an empty name.
     */
    public String getDifficultyLabel() {
        if (difficulty == 0) return "Easy";
        if (difficulty == 1) return "Medium";
        if (difficulty == 2) return "Hard";
        return "Expert";
    }
}
