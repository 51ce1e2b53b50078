/*
 * A settings page listing the downloaded packages in an EmojiPackageManageAdapter; its views come
 * from SettingViewFactory and are found through the id map set as the root's tag. It observes
 * LocalPackageManager from initWidget until onDestroy. Each notification gives the adapter a new
 * downloaded-packages list on the UI thread. One button uses PackageSettingClickListener and
 * another opens EmojiPackageSort.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.adapter.EmojiPackageManageAdapter;
import com.ixdetec.bqmmsdk.codexml.SettingViewFactory;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.sdk.LocalPackageManager;
import com.ixdetec.bqmmsdk.widget.InnerListView;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * "My emojis": the downloaded packages, each with a remove button, and the way to the sort page.
 * The list follows the local packages while the page is open.
 */
public class EmojiPackageSetting extends KJActivity implements Observer {

	private View rootView;
	private InnerListView packageList;
	private EmojiPackageManageAdapter adapter;

	@Override
	public void setRootView() {
		rootView = SettingViewFactory.createSettingView(this);
		setContentView(rootView);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		Map<String, Integer> ids = (Map<String, Integer>) rootView.getTag();
		Map<String, Integer> titleIds = (Map<String, Integer>) findViewById(ids.get("list_title")).getTag();
		LinearLayout backButton = (LinearLayout) rootView.findViewById(titleIds.get("title_leftbtn"));
		backButton.setClickable(true);
		backButton.setOnClickListener(new EmojiPackageSettingBackClickListener(this));
		TextView titleText = (TextView) rootView.findViewById(titleIds.get("title_tev"));
		titleText.setText(ResourceHolder.strings.myEmojis);

		packageList = (InnerListView) rootView.findViewById(ids.get("setting_list"));
		adapter = new EmojiPackageManageAdapter(this, LocalPackageManager.getInstance().getDownloadedPackages());
		packageList.setAdapter(adapter);

		Button collectionButton = (Button) rootView.findViewById(ids.get("setting_collection"));
		collectionButton.setOnClickListener(new PackageSettingClickListener(this));
		Button recordButton = (Button) rootView.findViewById(ids.get("setting_record"));
		// This button is made visible explicitly, and its click opens the sort page.
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActivity(aty, EmojiPackageSort.class);
			}
		});
		// Registered only after the adapter exists, because update uses it.
		LocalPackageManager.getInstance().addObserver(this);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observable notifies on the thread that calls notifyObservers, so the adapter is updated
		// through runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.setPackages(LocalPackageManager.getInstance().getDownloadedPackages());
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removing the observer stops the shared manager from holding this activity and refreshing
		// it after it is destroyed.
		LocalPackageManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}
}
