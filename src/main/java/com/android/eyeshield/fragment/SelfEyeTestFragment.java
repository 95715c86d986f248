/*
 * Shows a screen with two entries: one opens EyeSightTestActivity and the other opens
 * ColorBlindTestActivity, each through a plain Intent from the host activity. The root layout gets
 * top padding equal to the status bar height, so its content sits below the status bar. When no
 * activity is attached, the method returns null and builds no view, because both the padding and
 * the intents need an activity.
 */
package com.android.eyeshield.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.eyeshield.ColorBlindTestActivity;
import com.android.eyeshield.EyeSightTestActivity;
import com.android.eyeshield.util.AppUtils;
import com.valbevio.eyeshield.R;

public class SelfEyeTestFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_self_eye_test, container, false);
        root.findViewById(R.id.root_layout).setPadding(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
        root.findViewById(R.id.eye_sight_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pageIntent = new Intent(getActivity(), EyeSightTestActivity.class);
                startActivity(pageIntent);
            }
        });
        root.findViewById(R.id.eye_sem_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pageIntent = new Intent(getActivity(), ColorBlindTestActivity.class);
                startActivity(pageIntent);
            }
        });
        return root;
    }
}
