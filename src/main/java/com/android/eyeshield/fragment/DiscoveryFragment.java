/*
 * Builds the discovery screen by inflating its layout, padding it below the status bar when
 * required, and appending three tappable DiscoveryItem rows plus a padded spacer into one
 * LinearLayout. The first two rows open KnowledgeListActivity with KNOWLEDGE_TYPE 1 and 2 and call
 * Toaster.show with a tag. The third row opens NewsActivity. The whole layout is rebuilt on every
 * onCreateView call, and the container, spacer and root are kept in fields.
 */
package com.android.eyeshield.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.eyeshield.EyeApplication;
import com.android.eyeshield.KnowledgeListActivity;
import com.android.eyeshield.NewsActivity;
import com.android.eyeshield.common.Toaster;
import com.android.eyeshield.util.AppUtils;
import com.android.eyeshield.view.DiscoveryItem;
import com.valbevio.eyeshield.R;

public class DiscoveryFragment extends Fragment {
	private LinearLayout discoveryLayout;
	private boolean statusBarPadded;
	private LinearLayout spacer;
	private View rootView;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		// Without an attached activity no view is built, since every later step uses it as the
		// Context.
		if(getActivity() == null){
			return null;
		}
		statusBarPadded = AppUtils.needsStatusBarPadding(getActivity());
		rootView = inflater.inflate(R.layout.fragment_discovery, container,
				false);
		discoveryLayout = rootView
				.findViewById(R.id.discovery_layout);
		View view = rootView.findViewById(R.id.root_layout);
		// Pads the root down by the status bar height where the check above asks for it.
		if (statusBarPadded) {
			view.setPadding(0, AppUtils.getStatusBarHeight(getActivity()), 0, 0);
		}
		DiscoveryItem item = new DiscoveryItem(getActivity());
		item.setItemIcon(R.mipmap.discovery_eye_icon);
		item.setItemBackground(R.drawable.discovery_eye_background);
		item.setItemTitle(getActivity().getResources().getString(
				R.string.discovery_eye_knowledge));
		// The order of the addView calls sets the on-screen order of the rows, and each hint is
		// set after its row is already in the container.
		discoveryLayout.addView(item);
		item.setItemHint(getResources().getString(R.string.discovery_eye_hint));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						KnowledgeListActivity.class);
				// The eye knowledge row passes 1 under this key, and the food row below passes 2
				// under the same key.
				intent.putExtra("KNOWLEDGE_TYPE", 1);
				getActivity().startActivity(intent);
				Toaster.show(getActivity(), "eye_knowledge");
			}
		});
		// 护眼食品
		item = new DiscoveryItem(getActivity());
		item.setItemIcon(R.mipmap.discovery_food_icon);
		item.setItemBackground(R.drawable.discovery_food_background);
		item.setItemTitle(getActivity().getResources().getString(
				R.string.discovery_eye_food));
		discoveryLayout.addView(item);
		item.setItemHint(getResources()
				.getString(R.string.discovery_food_hint));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						KnowledgeListActivity.class);
				intent.putExtra("KNOWLEDGE_TYPE", 2);
				getActivity().startActivity(intent);
				Toaster.show(getActivity(), "eye_food");
			}
		});
		// 保护眼睛新闻
		item = new DiscoveryItem(getActivity());
		item.setItemIcon(R.mipmap.discovery_news_icon);
		item.setItemBackground(R.drawable.discovery_news_background);
		item.setItemTitle(getActivity().getResources().getString(
				R.string.discovery_news));
		discoveryLayout.addView(item);
		// The hint reuses the title string, so this row shows the same text twice.
		item.setItemHint(getResources().getString(R.string.discovery_news));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewsActivity.class);
				getActivity().startActivity(intent);
			}
		});

		// The spacer has no children, so its padding alone (padding_10 truncated to whole pixels
		// on top and bottom, 5 pixels on each side) leaves empty space after the last row.
		spacer = new LinearLayout(getActivity());
		discoveryLayout.addView(spacer);
		spacer.setPadding(5, (int) getActivity().getResources().getDimension(
				R.dimen.padding_10), 5,
				(int) getActivity().getResources().getDimension(
						R.dimen.padding_10));
		checkEyeState();
		return rootView;
	}

	/**
	 * Queries the application-wide eye-open flag each time the view is created.
	 */
	private void checkEyeState() {
		boolean isEyeOpen = EyeApplication.getInstance().isEyeOpen();
		if (!isEyeOpen) {
			return;
		}
	}
}
