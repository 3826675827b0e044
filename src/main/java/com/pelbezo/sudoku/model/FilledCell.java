package com.pelbezo.sudoku.model;

/**
 * A position with a value and the track colour it was entered in. A row and column of -1 mean no
 * position.
 */
public class FilledCell {
	
	private int row;
	private int col;
	private int value;
	private int color;
	
	/**
	 * -1,-1 is the unset state, which isValid reports as false.
	 */
	public FilledCell(){
		row = -1;
		col = -1;
	}

	public FilledCell(int row, int col){
		this.row = row;
		this.col = col;
	}

	/**
	 * Copies all four fields, so the copy is unaffected by later edits to the source.
	 */
	public FilledCell(FilledCell c){
		row = c.row;
		col = c.col;
		value = c.value;
		color = c.color;
	}

	public int getRow(){
		return this.row;
	}
	public int getCol(){
		return this.col;
	}

	public boolean isValid(){
		return row >= 0 && col >= 0;
	}

	public void setPosition(int row, int col){
		this.row = row;
		this.col = col;
	}
	public void setValue(int val){
		value = val;
	}
	public int getValue(){
		return value;
	}
	public void setCell(int row, int col, int value){
		this.row = row;
		this.col = col;
		this.value = value;
	}
	/**
	 * Compares row and column only; value and color are ignored.
	 */
	public boolean matchesPosition(FilledCell other){
		return row == other.getRow() && col == other.getCol();
	}

	public int getColor(){
		return this.color;
	}
	public void setRow(int val){
		row = val;
	}
	public void setCol(int val){
		col = val;
	}
	public void setColor(int val){
		color = val;
	}
}
