/*
 * Shows a full-screen permission hint built on the sight-test hint layout, with title, body and
 * button text replaced. The body text depends on Build.MANUFACTURER: vivo and xiaomi get their own
 * strings, and other makers keep the layout's default text. The button dismisses the popup and, on
 * vivo only, tries to open that maker's permission manager screen.
 */
package com.android.eyeshield.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valbevio.eyeshield.R;

public class EyeDialog extends BasePopup {

    private View rootView;


    public EyeDialog(Context context) {
        super(context, -1, -1);
        // Made non-focusable instead of binding the key listener, so the back key goes to the
        // activity rather than this popup.
        makeNonFocusable();
        popupWindow.setOutsideTouchable(true);
    }


    @Override
    protected View createView(final Context context, LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.dialog_sight_test_hint, null);
        ((TextView) rootView.findViewById(R.id.title)).setText(context.getResources().getString(R.string.vivo_permission));
        // Lowercasing makes "Xiaomi" and "xiaomi" match alike.
        if (Build.MANUFACTURER.toLowerCase().equals("vivo")) {
            ((TextView) rootView.findViewById(R.id.content)).setText(context.getResources().getString(R.string.vivo_permission_content));
        } else if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
            ((TextView) rootView.findViewById(R.id.content)).setText(context.getResources().getString(R.string.xiaomi_permission_set));
        }
        ((TextView) rootView.findViewById(R.id.start_test_sight)).setText(context.getResources().getString(R.string.vivo_permission_set));
        rootView.findViewById(R.id.start_test_sight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, so the window alpha fades back even if the launch
                // fails.
                dismiss();
                if (Build.MANUFACTURER.toLowerCase().equals("vivo")) {
                    // The named component exists only on some devices; startActivity throws
                    // ActivityNotFoundException otherwise, which is caught and only printed.
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
                }
            }
        });
        return rootView;
    }

    /**
     * No extra cleanup; BasePopup handles the fade and the listener.
     */
    @Override
    protected void onDismissed() {

    }

}
