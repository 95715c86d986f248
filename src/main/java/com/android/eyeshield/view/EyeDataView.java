/*
 * Draws one bar of a chart: a bar proportional to value over maxValue, a baseline 100 px above the
 * bottom, a date label under it, and the value as text above the bar when it is nonzero. setData
 * supplies the numbers and label, onSizeChanged turns maxValue into a pixels-per-unit scale, and
 * onDraw positions everything from the view height. Values are either seconds, shown through
 * formatDuration, or plain counts followed by the open-times unit.
 */
package com.android.eyeshield.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.valbevio.eyeshield.R;

import java.text.DecimalFormat;

public class EyeDataView extends View {
	private int barColor;
	private int themeTextColor;
	private String hourUnit = "";
	private String openTimesUnit = "";
	private String minuteUnit;
	private float maxValue = 0;
	private float value = 0;
	private float scale = 0;
	private float width, height, barWidth;
	private Paint paint;
	private String valueText = "";
	private String label;
	private boolean useTimeText = false;

	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	
	public EyeDataView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(2);
        paint.setTextSize(26);
		
		hourUnit = context.getResources().getString(R.string.hour);
		openTimesUnit = context.getResources().getString(R.string.open_times);
		minuteUnit = context.getResources().getString(R.string.minute);
		barColor = context.getResources().getColor(R.color.use_data_color);
	}
	
	// Formats a duration in seconds as hours (one decimal) or whole minutes
	public String formatDuration(long timeInSeconds)
	{
		StringBuffer buffer = new StringBuffer();
		// Above one hour, hours are shown to one decimal unless the fraction is under a tenth:
		// 5400 s gives 1.5 and 3700 s gives 1, each followed by the hour unit. At 3600 s or less
		// the result is whole minutes printed as a float, e.g. 150 s gives 2.0 plus the minute
		// unit.
		if (timeInSeconds > 3600) {
			float hours = (int)(timeInSeconds/3600);
			float hourFraction = timeInSeconds%3600/3600.0f;
			if (hourFraction >= 0.1) {
				buffer.append(decimalFormat.format(hours + hourFraction));
				buffer.append(hourUnit);
			} else {
				buffer.append(String.valueOf((int)hours));
				buffer.append(hourUnit);
			}
		} else {
			buffer.append(String.valueOf((float)((int)(timeInSeconds/60))));
			buffer.append(minuteUnit);
		}
		
		return buffer.toString();
	}
	
	public void setData(float max, float value, boolean isTime, String date) {
		this.maxValue = max;
		this.value = value;
		useTimeText = isTime;
		if (useTimeText) {
			// The value is treated as seconds and truncated before formatting. The text is built
			// once here instead of on every draw.
			valueText = formatDuration((int)value);
		}
		
		// Drops the first five characters of date, so date must be at least five characters long.
		label = date.substring(5, date.length());
		invalidate();
	}
	
	public void setThemeTextColor(int color) {
		themeTextColor = color;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// scale is computed only here, so maxValue must be set before layout. It maps maxValue to
		// height-200 pixels: height 400 and max 10 give 20 px per unit, so a value of 5 fills y
		// 300 up to y 200, with its text at y 150.
		scale = (height - 200) / maxValue;
		barWidth = width / 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(themeTextColor);
        
        if (value != 0) {
        	if (useTimeText) {
        		canvas.drawText(valueText, width / 2, (height - 100) - (scale * value) - 50, paint);
			} else {
				canvas.drawText((int)value + openTimesUnit, width / 2, (height - 100) - (scale * value) - 50, paint);
			}
		}
        
        canvas.drawText("" + label, width / 2, height - 50, paint);
		canvas.drawLine(0, height - 100, width, height - 100, paint);
        paint.setColor(barColor);
        canvas.drawRect(width / 2 - barWidth / 2, (height - 100) - scale * value, width / 2 + barWidth / 2, height - 100, paint);
	}
}
