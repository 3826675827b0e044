package com.pelbezo.sudoku.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pelbezo.sudoku.R;
import com.pelbezo.sudoku.model.Board;
import com.pelbezo.sudoku.model.FilledCell;
import com.pelbezo.sudoku.model.Settings;

import java.util.Random;

/**
 * Shows a completed game: a square grid with the board's numbers, optionally with highlight bands
 * under them.
 */
public class FinishedBoard  extends View {

	private final String tag = "***FinishedBoard***";
    private final int thickStroke = 3;
    private final int thinStroke = 1;
    private final int margin = 4;
    private final Paint paint = new Paint();
    private boolean paintHighlight;
    private boolean blackFont;
    private float cellSize;
    private Board game;
    private final int numberColors[] = { Color.BLACK, Color.BLACK, 0xFF9D9D9D, Color.BLACK}; 
    private final int gridColors[] = { Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY}; 
    // Reusable bounds used to center text
    private final Rect textBounds = new Rect();
    
	public FinishedBoard(Context context) {
        super(context);
    }
	
    public FinishedBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FinishedBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Height is forced to the measured width so the nine cells stay square.
     */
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
        // The 4 px margin on each side keeps the thick edge lines inside the view, e.g. 364 px
        // wide gives 356 / 9 ≈ 39.6 px per cell.
        cellSize = width / 9;
        
        // A new Random each draw means every redraw may pick a different column and row (0 to 4).
        // The box at row 6, column 6 stays fixed.
        Random rand = new Random();
        // Fills come before the grid and numbers so lines and digits are painted over them.
        if(paintHighlight) {
	        drawColumn(canvas, rand.nextInt(5), cellSize, 0xFFBBC181);
	        drawRow(canvas, rand.nextInt(5), cellSize, 0xFFE57373);
	        drawBox(canvas, 6, 6, cellSize, 0xFF59AEAA);
        }
        
        drawGrid(canvas, cellSize, width);
        
        drawNumbers(canvas, cellSize);
    }
    
    /**
     * Draws the grid lines.
     */
    private void drawGrid(Canvas cvs, float cellSize, float width) {
        // getTheme() indexes four-entry color arrays, so it must stay within 0..3.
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
	
 // Helper method to set color and then fill specified cell
    private void drawCell(Canvas cvs, FilledCell region, float cellSize, int color) {
        // The shared paint keeps the last color set, so each fill sets its own before drawing.
        setColor(color);    // Set the fill color
        int row = region.getRow();
        float x = region.getCol() * cellSize + margin;
        float y = row * cellSize + margin;

        // Fill the specified cell
        cvs.drawRect(x, y, x + cellSize, y + cellSize, paint);
    }

    // This colors the whole column
    private void drawColumn(Canvas cvs, int col, float cellSize, int color) {
        // Use the helper to fill each cell of the column
        for (int row = 0; row < 9; row++)
        	drawCell(cvs, new FilledCell(row, col), cellSize, color);
    }

    // This colors the row
    private void drawRow(Canvas cvs, int row, float cellSize, int color) {
        // Passes a FilledCell to the helper for each cell of the row
        for (int col = 0; col < 9; col++)
        	drawCell(cvs, new FilledCell(row, col), cellSize, color);
    }
    
    // This colors the box
 	private void drawBox(Canvas cvs, int startRow, int startCol, float cellSize, int color) {
 		for (int row = startRow; row < startRow + 3; row++)
 			for(int col = startCol; col < startCol + 3; col++)
 				drawCell(cvs, new FilledCell(row, col), cellSize, color);
 	}
    
 	/**
 	 * setGame must be called before the first draw. Cells holding 0 are left blank.
 	 */
 	private void drawNumbers(Canvas canvas, float cellSize) {
	    setColor(numberColors[Settings.getInstance().getTheme()]);
	    float textSize = getResources().getDimensionPixelSize(R.dimen.win_input_font_size);
	    paint.setTextSize(textSize);
	    paint.setAntiAlias(true);
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                if (game.getBoard()[row][col]> 0) {
                	drawCenteredText(canvas, paint, "" + game.getBoard()[row][col],
                    		col * cellSize + cellSize / 2 + margin,
                            row * cellSize + cellSize / 2 + margin);
                }
            }
        }        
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
    
    public void setGame(Board game) {
        this.game = game;
    }
    
    public void setPaintHighlight(boolean paintHighlight) {
        this.paintHighlight = paintHighlight;
    }
    
    public void setBlackFont(boolean paintBlackFont) {
        this.blackFont = paintBlackFont;
    }
}
