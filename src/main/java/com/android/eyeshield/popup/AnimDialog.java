/*
 * Shows the dialog_sight_test_hint layout as a full-screen popup that closes from its
 * start_test_sight button, the back key or an outside touch; dismissal effects come from
 * BasePopup.
 */
package com.android.eyeshield.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valbevio.eyeshield.R;

public class AnimDialog extends BasePopup {

    private View rootView;

    public AnimDialog(Context context) {
        // -1 is MATCH_PARENT for both width and height.
        super(context, -1, -1);
        bindKeyListener();
        popupWindow.setOutsideTouchable(true);
    }


    @Override
    protected View createView(final Context context, LayoutInflater inflater) {
        // Runs inside the superclass constructor; rootView has no initializer, so this assignment
        // survives, and adding one would overwrite it.
        rootView = inflater.inflate(R.layout.dialog_sight_test_hint, null);
        rootView.findViewById(R.id.start_test_sight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * No extra cleanup is needed; BasePopup restores the window alpha and notifies the listener.
     */
    @Override
    protected void onDismissed() {

    }

}
