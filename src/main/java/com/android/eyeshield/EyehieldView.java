/*
 * Plain View subclass that adds nothing beyond the two standard View constructors.
 */
package com.android.eyeshield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EyehieldView extends View {

	public EyehieldView(Context context) {
		super(context);
	}

	public EyehieldView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
