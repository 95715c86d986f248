/*
 * Shows the dialog_sight_test_result layout as a full-screen popup with a message filled in by
 * setResult. The confirm button, the back key or an outside touch closes it through BasePopup's
 * dismissal path.
 */
package com.android.eyeshield.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valbevio.eyeshield.R;

public class ResultDialog extends BasePopup {

    /**
     * Set in createView during the superclass constructor; it has no initializer, so that value is
     * kept.
     */
    private TextView resultText;

    public ResultDialog(Context context) {
        super(context, -1, -1);
        bindKeyListener();
        popupWindow.setOutsideTouchable(true);
    }


    @Override
    protected View createView(final Context context, LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.dialog_sight_test_result, null);
        rootView.findViewById(R.id.test_sight_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        resultText = rootView.findViewById(R.id.test_result_text);

        return rootView;
    }

    @Override
    protected void onDismissed() {

    }

    /**
     * Works before or after show, since the text view exists once construction ends.
     */
    public void setResult(String msg) {
        resultText.setText(msg);
    }
}
