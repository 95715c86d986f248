/*
 * Draws the letter E from four black bars on a five-by-five grid, each cell one fifth of the view
 * width. setPattern chooses which way the letter faces and forces a redraw, and onSizeChanged
 * recomputes the grid before drawing.
 */
package com.android.eyeshield.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class E_TestView extends View {
	private float cell = 0;
	private float size;
	private Paint paint;
	private int pattern;
	
	public E_TestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}
	
	public E_TestView(Context context) {
		super(context);
		initPaint(context);
	}

	private void initPaint(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
        paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
		size = w;
		// Only the width is used: the figure is laid out as a square of side w and the height
		// never affects it. E.g. a width of 100 gives cell 20, so the bars span 0-20, 40-60 and
		// 80-100.
		cell = size / 5;
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Draws the letter E from bars one fifth of the width thick; pattern picks one of four orientations
		if(pattern == 0) {
			// Pattern 0 draws three horizontal bars plus a left spine, so the E opens to the
			// right.
			canvas.drawRect(0, 0, size, cell, paint);
			canvas.drawRect(0, cell * 2, size, cell * 3, paint);
			canvas.drawRect(0, cell * 4, size, size, paint);
			canvas.drawRect(0, 0, cell, size, paint);
		} else if(pattern == 1) {
			// Pattern 1 draws a top bar plus three vertical bars, so the E opens downward.
			canvas.drawRect(0, 0, size, cell, paint);
			canvas.drawRect(0, 0, cell, size, paint);
			canvas.drawRect(cell * 2, 0, cell * 3, size, paint);
			canvas.drawRect(cell * 4, 0, size, size, paint);
		} else if(pattern == 2) {
			// Pattern 2 draws three horizontal bars plus a right spine, so the E opens to the
			// left.
			canvas.drawRect(0, 0, size, cell, paint);
			canvas.drawRect(0, cell * 2, size, cell * 3, paint);
			canvas.drawRect(0, cell * 4, size, size, paint);
			canvas.drawRect(cell * 4, 0, size, size, paint);
		} else if(pattern == 3){
			// Pattern 3 draws a bottom bar plus three vertical bars, so the E opens upward.
			canvas.drawRect(0, cell * 4, size, size, paint);
			canvas.drawRect(0, 0, cell, size, paint);
			canvas.drawRect(cell * 2, 0, cell * 3, size, paint);
			canvas.drawRect(cell * 4, 0, size, size, paint);
		}
	}
	
	/**
	 * Values outside 0 to 3 draw nothing. The field's default of 0 faces right.
	 */
	public void setPattern(int p) {
		pattern = p;
		invalidate();
	}
}
