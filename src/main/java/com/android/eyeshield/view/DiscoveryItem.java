/*
 * A list-style item that inflates its own layout into itself. It exposes setters for the title,
 * hint, background and icon, and each setter forwards to a child view that is looked up once
 * during construction.
 */
package com.android.eyeshield.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevio.eyeshield.R;

public class DiscoveryItem extends FrameLayout {
	private ImageView iconView;
	private TextView titleView;
	private TextView hintView;
	private LinearLayout rootLayout;
	private Context context;

	public DiscoveryItem(Context context) {
		super(context);
		init(context);
	}

	public DiscoveryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		// Inflating with this as the root attaches the layout as a child, so the lookups below
		// search the inflated tree. Both constructors route here, so the setters work however the
		// item is created.
		View itemView = LayoutInflater.from(context).inflate(R.layout.view_discovery_item, this);
		titleView = itemView.findViewById(R.id.title);
		hintView = itemView.findViewById(R.id.item_hint);
		rootLayout = itemView.findViewById(R.id.item_root);
		iconView = itemView.findViewById(R.id.item_image_icon);
	}
	
	public void setItemTitle(String title)
	{
		titleView.setText(title);
	}
	
	public void setItemHint(String str){
		// The hint is made visible whenever text is set, even if that text is empty.
		hintView.setVisibility(View.VISIBLE);
		hintView.setText(str);
	}
	
	public void setItemBackground(int resId) {
		rootLayout.setBackgroundResource(resId);
	}
	
	public void setItemIcon(int resId) {
		iconView.setImageResource(resId);
	}
}
