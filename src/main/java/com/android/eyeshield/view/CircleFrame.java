/*
 * Draws one filled, anti-aliased circle centred in the view and sized to its shorter side.
 * setSelect stores the colour and asks for a redraw, onSizeChanged caches the size and radius, and
 * onDraw reads both.
 */
package com.android.eyeshield.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFrame extends View {
	private Paint paint;
	private int height = 0;
	private int width = 0;
	private int radius = 0;
	/**
	 * Fill colour for the circle. It stays 0, which is fully transparent, until setSelect is
	 * called.
	 */
	private int color;
	
	public CircleFrame(Context context) {
		super(context);
		initPaint(context);
	}
	
	public CircleFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}
	
	private void initPaint(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
        paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
	}
	
	public void setSelect(int color) {
		this.color = color;
		invalidate();
	}

	/* (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		
		if(w > h) {
			// The radius is half the shorter side less three pixels, using integer division; e.g.
			// a 100x60 view gives (60-3)/2 = 28.
			radius = (h - 3) / 2;
		} else {
			radius = (w - 3) / 2;
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(color);
		canvas.drawCircle(width / 2, height / 2, radius, paint);
	}
}
