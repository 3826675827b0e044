package com.pelbezo.sudoku.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * <b><u>SquareTextView</u></b>
 * 
 * <p>TextView having square height. The width will be managed layout parameter.</p>
 * 
 * <span style='font-weight: bold;'>Ordered constructor list</span>:
 * <ul>
 * <li>(<u><i>Constructor with one argument</i></u>) <em>(1)</em>: {@link #SquareTextView(Context)}</li>
 * <li>(<u><i>Constructor with two arguments</i></u>) <em>(2)</em>: {@link #SquareTextView(Context, AttributeSet)}</li>
 * <li>(<u><i>Constructor with three arguments</i></u>) <em>(3)</em>: {@link #SquareTextView(Context, AttributeSet, int)}</li>
 * </ul>
 */
public class SquareTextView extends AppCompatTextView {
	
	public SquareTextView (Context context) {
        super(context);
    }
	
	public SquareTextView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public SquareTextView (Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

	/**
	 * super.onMeasure runs first so the width is known. The height from the layout is then
	 * replaced by that width, making the view square.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
	
}
