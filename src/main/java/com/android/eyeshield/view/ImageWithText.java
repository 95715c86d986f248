/*
 * Shows an icon with a caption, inflated from its own layout. setContent sets both, and switches
 * the caption to the dark-theme text colour when AppUtils.isDarkTheme reports true.
 */
package com.android.eyeshield.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.eyeshield.util.AppUtils;
import com.valbevio.eyeshield.R;

public class ImageWithText extends LinearLayout {
	private Context context;
	private ImageView imageView;
	private TextView textView;

	public ImageWithText(Context context) {
		super(context);
		init(context);
	}
	
	public ImageWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.view_image_with_text, this);
		textView = view.findViewById(R.id.item_text_name);
		imageView = view.findViewById(R.id.item_image_icon);
	}
	
	public void setContent(int resId, String text) {
		// The image is applied as a background, not as the image source, so it is drawn to the
		// view's full bounds.
		imageView.setBackgroundResource(resId);
		textView.setText(text);
		if (AppUtils.isDarkTheme(context)) {
			textView.setTextColor(context.getResources().getColor(R.color.theme_dark_text_color));
		}
	}
	
	public void setImageView(int resId) {
		// Returns with no change if the icon view was not found in the inflated layout.
		if (imageView == null) {
			return;
		}
		
		imageView.setBackgroundResource(resId);
	}
}
