package com.pelbezo.sudoku.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelbezo.sudoku.DebugLog;
import com.pelbezo.sudoku.R;
import com.pelbezo.sudoku.model.Board;
import com.pelbezo.sudoku.model.FilledCell;
import com.pelbezo.sudoku.model.Settings;

import java.util.ArrayList;

/**
 * Interactive board. state picks what onDraw paints: normal play, an empty grid, the
 * finished-piece animation or the row sweep. Animations keep calling invalidate() until they
 * switch back to STATE_NORMAL.
 */
public class PixelGridView extends View {
    
	private final String tag = "***PixelGridView***";

    private final int thickStroke = 3;
    private final int thinStroke = 1;
    private final int margin = 4;
    private final int highlightColor = 0xFF616161;
    
    /**
     * Nine half-transparent grays, one per row of the sweep, darkening from row 0 to row 8.
     */
    private final int pieceFinishColors[] = {0x80ABABAB, 0x80A4A4A4, 0x80969696, 0x808C8C8C, 
    		0x80858585, 0x80767676, 0x806C6C6C, 0x805C5C5C, 0x804C4C4C};
    /**
     * Each array has four entries indexed by the Settings theme, so the theme must stay within
     * 0..3.
     */
    private final int selectedCellColors[] = { 0xFFBBDEFB, 0xFFBBDEFB, 0xFF153B78, 0xFF00897B}; 
    private final int sameCellColors[] = { 0xFFC8D0DE,  0xFFC5C0C7, 0xFF505E73, 0xFF80CBC4};
    private final int sameAreaColors[] = { 0xFFE6E6E6, 0xFFE6E6E6, 0xFF1D1D25, 0xFFB2DFDB};
    private final int numberColors[] = { Color.BLACK, Color.BLACK, 0xFF9D9D9D, Color.BLACK}; 
    private final int gridColors[] = { Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY}; 
    private final Paint paint = new Paint();
    private boolean paintSameCells;
    private boolean paintSameArea;
    private boolean paintErrorPos;
    private float cellSize;
    private int state;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EMPTY = 1;

    private int pieceFinishState;
    // pieceFinishState: bit flags selecting which finished pieces are animated
    public static final int PIECE_FINISH_ROW = 1;
    public static final int PIECE_FINISH_COL = 2;
    public static final int PIECE_FINISH_BOX = 4;
    /**
     * This shares the state field with STATE_NORMAL, STATE_EMPTY and STATE_RUNNING_ROW, so all
     * four values must stay distinct.
     */
    public static final int STATE_PIECE_FINISH = 2;
    
    private int runningRow;
    private int runningColumn;
    public final static int STATE_RUNNING_ROW = 3;
    
    private int runningSubboardRow;
    private int runningSubboardColumn;
    private ArrayList<FilledCell> spiralPath = new ArrayList<FilledCell>();
    
    private FilledCell errorCell = new FilledCell();
    private long errorTime;
    
    // Reusable bounds used to center text
    private final Rect textBounds = new Rect();
    
    private Board game;

    public PixelGridView(Context context) {
        super(context);
    }

    public PixelGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PixelGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }
    
    public void setStrokeWidth(int width)
    {
    	paint.setStrokeWidth(width);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Determine the width based on the total width allotted    	
        float width = getMeasuredWidth() - 2 * margin;
        cellSize = width / 9;
        
        
        // Paint order matters: later fills cover earlier ones. The selected and error cells sit
        // above the same-value and same-area fills. Grid, numbers and entries come last, on top.
        switch(state)
        {
        	case STATE_NORMAL:
        		// start drawing
		        if (paintSameCells)
		            if (game.getSelectedValue() > 0) {
			            ArrayList<FilledCell> sameNumbers = game.findSameValueCells();
			            for(int itr = 0; itr < sameNumbers.size(); itr++)
				        	drawCell(canvas, sameNumbers.get(itr), cellSize, sameCellColors[Settings.getInstance().getTheme()]);
		            }
		        
		        if (paintSameArea)
		            if (game.getSelected().isValid()) {
		            	// Paint the whole box
		            	FilledCell boxStartPosition = game.getBoxStart(game.getSelected());
		            	for(int itrRow = boxStartPosition.getRow(); itrRow < boxStartPosition.getRow() + 3; itrRow++)
		            		for(int itrColumn = boxStartPosition.getCol(); itrColumn < boxStartPosition.getCol() + 3; itrColumn++)
		            			drawCell(canvas, new FilledCell(itrRow, itrColumn), cellSize, sameAreaColors[Settings.getInstance().getTheme()]);
		            		
		            	for(int itr = 0; itr < 9; itr++)
		            	{        		
		            		// Paint the whole row of the cell       		
		            		drawCell(canvas, new FilledCell(game.getSelected().getRow(), itr), cellSize, sameAreaColors[Settings.getInstance().getTheme()]);       		
		            	
				        	// Paint the whole column of the cell
				        	drawCell(canvas, new FilledCell(itr, game.getSelected().getCol()), cellSize, sameAreaColors[Settings.getInstance().getTheme()]);
		            	}
		            }
		                
		        // Color the cells
		        if (game.getSelected().isValid()) {
		            drawSelectedCell(canvas, cellSize);
		        }
		        // The error flash lasts 2000 ms from errorTime. invalidate() keeps requesting
		        // frames until that window passes, then stops asking.
		        if(paintErrorPos && (System.currentTimeMillis() - errorTime) < 2000)
		        {
		        	drawCell(canvas, errorCell, cellSize, 0xA8FF0000);
		        	invalidate();
		        }
		            
		        drawGrid(canvas, cellSize, width);
		        if (game.getPuzzle() != null) {
		            drawNumbers(canvas, cellSize);
		        }
		        
		        drawEntries(canvas, cellSize);		       
		        break;
		        
        	case STATE_EMPTY:
        		drawGrid(canvas, cellSize, width);
        		break;
        		
        	// Each frame advances one cell per active flag. The first piece to finish switches to
        	// STATE_NORMAL, which also ends any other still running. The rest of this frame still
        	// draws.
        	case STATE_PIECE_FINISH:        		
        		DebugLog.logDebug("******", "pieceFinishState = " + pieceFinishState);
        		if((pieceFinishState & PIECE_FINISH_ROW) != 0)
        		{
        			DebugLog.logDebug("PIECE_FINISH_ROW", "runningColumn = " + runningColumn);
        			drawHighlightCell(canvas, game.getSelected().getRow(), runningColumn);
        			runningColumn++;
        			if(runningColumn == 9)
        			{
        				setState(STATE_NORMAL);        				
        			}
        		}
        		
        		if((pieceFinishState & PIECE_FINISH_COL) != 0)
        		{
        			DebugLog.logDebug("STATE_PIECE_FINISH", "runningRow = " + runningRow);
    				drawHighlightCell(canvas, runningRow, game.getSelected().getCol());
    				runningRow++;
    				if(runningRow == 9)
        			{
        				setState(STATE_NORMAL);        				
        			}
        		}        		
    			
        		if((pieceFinishState & PIECE_FINISH_BOX) != 0)
        		{        			
        			DebugLog.logDebug("STATE_PIECE_FINISH", "runningSuboardRow = " + runningSubboardRow + " runningSubboardColumn = " + runningSubboardColumn);
    				drawHighlightCell(canvas, runningSubboardRow, runningSubboardColumn);
					advanceSpiral();
        		}			
			
	    		drawGrid(canvas, cellSize, width);
	    		// This pause sets the pace, about 20 ms per cell plus draw time.
	    		try {Thread.sleep(20);} 
	    		catch (Exception e) { e.printStackTrace(); }
	    		if(game.getPuzzle() != null)
	    			drawNumbers(canvas, cellSize);
	    		drawEntries(canvas, cellSize);
	    		// Requests the next frame. Without it the animation would stop after one cell.
	    		invalidate();
            	break;
            	
        	// Earlier rows get their numbers back as the sweep passes, and only the current row is
        	// shaded. runningRow must be 0 (resetRunningRow) on entry, since it indexes
        	// pieceFinishColors.
        	case STATE_RUNNING_ROW: 
        		if(runningRow > 0) {
        			drawNumbersUpToRow(canvas, cellSize, runningRow);
        		}
        		
        		// Paint current cells
        		for(int column = 0; column < 9; column++)
        		{
        			drawPieceCell(canvas, cellSize, runningRow, column);
        		}
        		
        		drawGrid(canvas, cellSize, width);
        		// 100 ms per row, so a full sweep takes roughly a second.
        		try {Thread.sleep(100);} 
	    		catch (Exception e) { e.printStackTrace(); }
	    		runningRow++;
	    		if(runningRow == 9)
        			setState(STATE_NORMAL);        				       		
	    		invalidate();
        		break;
        }
    }
    
    /**
     * Determines the cell that was touched.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	DebugLog.logDebug(tag, "onTouchEvent ev.getAction()=" + ev.getAction());
        boolean handled = true;
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// cellSize is the value computed in the last onDraw. The grid starts after the margin,
        	// and a touch in the margin past the last cell takes that cell.
        	int col = Math.min((int) ((x - margin) / cellSize), 8);
            int row = Math.min((int) ((y - margin) / cellSize), 8);
            DebugLog.logDebug(tag, "onTouchEvent col=" + col + " row=" + row);
            // Ignore the select if it is already in the selected position.
            if (game.getSelected().getRow() != row || game.getSelected().getCol() != col) {
                game.setSelected(row, col);
                invalidate();
            }
            break;
        // Move events are reported as handled so the gesture keeps coming to this view. Only a
        // down touch changes the selection.
        case MotionEvent.ACTION_MOVE:
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }
    
    /**
     * Draws the grid lines.
     */
    private void drawGrid(Canvas cvs, float cellSize, float width) {
        int color = gridColors[Settings.getInstance().getTheme()];

        setColor(color);
        paint.setAntiAlias(true);
        for (int i = 0; i <= 9; i++) {
            if (i % 3 == 0)
            	setStrokeWidth(thickStroke);
            else
            	setStrokeWidth(thinStroke);
            
            // Horizontal Lines
            cvs.drawLine(margin, margin + i * cellSize, width + margin,
            		margin + i * cellSize, paint);
            // Vertical Lines
            cvs.drawLine(margin + i * cellSize, margin,
            		margin + i * cellSize, width + margin, paint);            
        }        
    }
    
    private void drawNumbers(Canvas canvas, float cellSize) {
    	int color = numberColors[Settings.getInstance().getTheme()];

        setColor(color);
        float textSize = getResources().getDimensionPixelSize(R.dimen.input_font_size);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        
        for (int i = 0; i < 9; i++) {
	        for (int j = 0; j < 9; j++) {
	            if (game.getPuzzle()[i][j] > 0) {
	            	drawCenteredText(canvas, paint, "" + game.getPuzzle()[i][j],
	                		j * cellSize + cellSize / 2 + margin,
	                        i * cellSize + cellSize / 2 + margin);
	            }
	        }
        }
    }
    
    private void drawNumbersUpToRow(Canvas canvas, float cellSize, int lastRow) {
    	int color = numberColors[Settings.getInstance().getTheme()];
        setColor(color);
        float textSize = getResources().getDimensionPixelSize(R.dimen.input_font_size);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        
        // Draws rows 0 to lastRow - 1; lastRow itself is not drawn.
        for (int i = 0; i < lastRow; i++) {
	        for (int j = 0; j < 9; j++) {
	            if (game.getPuzzle()[i][j] > 0) {
	            	drawCenteredText(canvas, paint, "" + game.getPuzzle()[i][j],
	                		j * cellSize + cellSize / 2 + margin,
	                        i * cellSize + cellSize / 2 + margin);
	            }
	        }
        }
    }
    
    /**
     * Entries are drawn last so they sit above the grid and numbers. Each entry's getColor() is used
     * directly as its paint color.
     */
    private void drawEntries(Canvas canvas, float cellSize) {
        float textSize = getResources().getDimensionPixelSize(R.dimen.input_font_size);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        for (int i = 0; i < game.getFilledCells().size(); i++) {
        	FilledCell region = game.getFilledCells().get(i);
        	setColor(region.getColor());
        	  
        	// Draws the value centered in its cell
    		drawCenteredText(canvas, paint, "" + region.getValue(),
    				((region.getCol() * cellSize) + margin) + cellSize / 2,
    				(margin + region.getRow() * cellSize + cellSize / 2));
        }
    }

    private void drawSelectedCell(Canvas cvs, float cellSize) {
        int color = selectedCellColors[Settings.getInstance().getTheme()];
        setColor(color);
        int row = game.getSelected().getRow();
        float x = game.getSelected().getCol() * cellSize + margin;
        float y = row * cellSize + margin;

        cvs.drawRect(x, y, x + cellSize, y + cellSize, paint);
    }
    
    // Helper method to set color and then fill specified cell
    private void drawCell(Canvas cvs, FilledCell region, float cellSize, int color) {
        setColor(color);    // Set the fill color
        int row = region.getRow();
        float x = region.getCol() * cellSize + margin;
        float y = row * cellSize + margin;

        // Fill the specified cell
        cvs.drawRect(x, y, x + cellSize, y + cellSize, paint);
    }
    
 // Helper method to set color and then fill specified cell
    private void drawPieceCell(Canvas cvs, float cellSize, int row, int col) {
        // row must be 0..8 to index pieceFinishColors.
        setColor(pieceFinishColors[row]);    // Set the fill color
        float x = col * cellSize + margin;
        float y = row * cellSize + margin;

        // Fill the specified cell
        cvs.drawRect(x, y, x + cellSize, y + cellSize, paint);
    }

    /**
     * Draw text to the canvas, centered at the specified location
     *
     * @param canvas The canvas to draw on
     * @param paint The paint to draw with
     * @param text The text to write
     * @param centerX The x position, in canvas coordinates, of the center of the text
     * @param centerY The y position, in canvas coordinates, of the center of the text
     */
    public void drawCenteredText(Canvas canvas, Paint paint, String text, float centerX, float centerY) {
        // Start by getting the bounds
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Shift by the center of the text bounds so the text is centered on the point
        canvas.drawText(text, centerX - textBounds.exactCenterX(),
        		centerY - textBounds.exactCenterY(), paint);
    }
    
    /**
     * Only changes the field. Reset the counters (resetRunningRow, resetRunningColumn,
     * startSubboardSpiral) before entering an animation state.
     */
    public void setState(int state) {
        this.state = state;
    }
    
    /**
     * Uses cellSize from the last onDraw, so cells are placed correctly only after a first draw.
     */
    public void drawHighlightCell(Canvas canvas, int row, int col) {
    	setColor(highlightColor);    // Set the fill color
    	
    	float x = col * cellSize + margin;
        float y = row * cellSize + margin;

        // Fill the specified cell
        canvas.drawRect(x, y, x + cellSize, y + cellSize, paint);
    }
    
    public void resetRunningRow() {
        runningRow = 0;        
    }
    
    public void resetRunningColumn() {
    	runningColumn  = 0;
    }

    /**
     * The box start is the selected cell rounded down to a multiple of 3, e.g. row 5, col 7 gives
     * (3, 6). The first cell is taken at once, so the first frame already has a position.
     */
    public void startSubboardSpiral(){
        // This method should be called in conjunction with setState(STATE_PIECE_FINISH)
        // for this start to be utilized.
    	buildSpiralPath((game.getSelected().getRow() / 3) * 3, (game.getSelected().getCol() / 3) * 3);
        nextSpiralCell();
    }

    /**
     * Generates the coordinates of a 3x3 spiral path.
     *
     * @param row    The row coordinate of the top-left cell of the box.
     * @param column The column coordinate of the top-left cell of the box.
     */
    private void buildSpiralPath(int row, int column) {
        // Drops any leftover path from an earlier animation.
        spiralPath.clear();
        // The spiral runs clockwise on screen. For the box at (3,3) the order is (3,3) (3,4) (3,5)
        // (4,5) (5,5) (5,4) (5,3) (4,3) (4,4), nine cells in all.
        int north = row + 3 - 1, south = row;
        int west = column, east = column + 3 - 1;

        // The four members of this loop correspond to the cardinal directions.
        for (int i = 0; north >= south && west <= east; i = (i + 1) % 4) {
            if (i == 0) {
            	// Travel east
                for (int x = west; x <= east; ++x) {
                	FilledCell region = new FilledCell(south, x);
                    spiralPath.add(region);
                }
                ++south;
            } else if (i == 1) {
            	// Travel north
                for (int y = south; y <= north; ++y) {
                	FilledCell region = new FilledCell(y, east);
                    spiralPath.add(region);
                }
                --east;
            } else if (i == 2) {
            	// Travel west
                for (int x = east; x >= west; --x) {
                	FilledCell region = new FilledCell(north, x);
                    spiralPath.add(region);
                }
                --north;
            } else if (i == 3) {
            	// Travel south
                for (int y = north; y >= south; --y) {
                	FilledCell region = new FilledCell(y, west);
                    spiralPath.add(region);
                }
                ++west;
            }
        }
    }
    
    /**
     * Called after the current cell is drawn. Once the path is empty the box animation ends, and
     * the last cell stays as drawn in that frame.
     */
    private void advanceSpiral() {
        if (spiralPath.size() != 0) {
            // Get the next coordinate in the spiral path.
        	nextSpiralCell();
        } else {
            setState(STATE_NORMAL);
        }
    }
    
    /**
     * Removes the next cell of the spiral path and makes it the current subboard cell.
     *
     * @return The removed cell.
     */
    private FilledCell nextSpiralCell() {
        // ArrayList.remove(0) throws on an empty list. Callers either check the size first or have
        // just built the path.
        FilledCell nextCell = this.spiralPath.remove(0);
        runningSubboardRow = nextCell.getRow();
        runningSubboardColumn = nextCell.getCol();
        return nextCell;
    }
    
    /**
     * Toggles whether cells with the same numbers are highlighted.
     *
     * @param paint True if the cells with the same numbers are to be highlighted.
     */
    public void setPaintSameCells(boolean paint) {
        paintSameCells = paint;
    }
    
    /**
     * Set the game to be referenced by this view
     */
    public void setGame(Board game) {
        this.game = game;
    }
    
    public void setPaintSameArea(boolean paintArea) {
    	paintSameArea = paintArea;
    }
   
    public void clearStatePieceFinish() {
    	pieceFinishState = 0;
    }
    
    /**
     * Flags accumulate, so call clearStatePieceFinish first or flags from an earlier piece stay
     * set.
     */
    public void setStatePieceFinish(int f) {
    	pieceFinishState |= f;
    }
    
    public int getStatePieceFinish() {
    	return pieceFinishState;
    }
    
    public void setPaintErrorPos(boolean paint) {
    	paintErrorPos = paint;
    }
    
    /**
     * time must come from System.currentTimeMillis(), the clock onDraw compares it against.
     */
    public void showErrorCell(boolean paint, FilledCell cell, long time) {
    	paintErrorPos = paint;
    	errorCell = cell;
    	errorTime = time;
    }
}
