/*
 * Lists the packages the package manager currently shows, under a title bar whose sort button
 * opens the sorting page. setRootView builds the layout by hand and initWidget attaches the
 * listeners. refreshList rereads the manager's showing list on every resume and whenever the
 * manager notifies this activity as an Observer, which lasts from initWidget until onDestroy.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.adapter.PackageListAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager.EventType;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer lets the package manager trigger refreshList when its packages change.
 */
public class DTStorePackageSettingActivity extends KJActivity implements
    Observer {

	private ListView packageList;
    private LinearLayout backButton;

    private TextView sortButton;
	private TextView titleText;

	/**
	 * Holds the latest showing list, reread from the manager on each refresh.
	 */
	private List<EmojiPackage> packages;
	private PackageListAdapter adapter;

	@Override
	public final void setRootView() {
		LinearLayout.LayoutParams params;

		LinearLayout myView = new LinearLayout(this);
		myView.setBackgroundColor(Color.WHITE);
		myView.setOrientation(LinearLayout.VERTICAL);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		myView.setLayoutParams(params);

		View viewTitleBar = TitleBarLayout.createTitleBarView(this);
		// The title bar's tag maps view names to ids, so the buttons are found by name.
		Map<String, Integer> views = (Map<String, Integer>) viewTitleBar.getTag();

        // initialize buttons
        backButton = (LinearLayout) viewTitleBar.findViewById(views
                .get("titleViewButtonBack"));
        backButton.setClickable(true);

        sortButton = (TextView) viewTitleBar.findViewById(views.get("titleViewTextViewSort"));
        // The sort slot of the title bar is made visible and given the sort label.
        sortButton.setVisibility(View.VISIBLE);
        sortButton.setText(ResourceHolder.StringIds.sort);

		titleText = (TextView) viewTitleBar.findViewById(views
				.get("titleViewTextViewText"));

		myView.addView(viewTitleBar);

        packageList = new ListView(this);
        packageList.setCacheColorHint(Color.TRANSPARENT);
        packageList.setDivider(null);
        packageList.setDividerHeight(0);
        packageList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // In normal transcript mode, the list scrolls to new items only when the last item is
        // already visible.
        packageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        // Horizontal padding is 14dp on each side, with no vertical padding.
        int listHorizontalPadding = Math.round(DensityUtils
                .dpToPxScaled(14));
        packageList.setPadding(listHorizontalPadding, 0, listHorizontalPadding, 0);
        myView.addView(packageList);

		setContentView(myView);
	}

	@Override
	public final void initData() {
		super.initData();

		// This first read is replaced on resume, when refreshList fetches the list again.
		packages = EmojiPackageManager.getInstance().getShowingPackages();
	}

	@Override
	public final void initWidget() {
		super.initWidget();

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
                EventManager.countEvent(EventType.clickBackOnMyEmojisPage.toString());
            }
        });

        titleText.setText(ResourceHolder.StringIds.myEmojisTitle);

        packageList.setCacheColorHint(Color.TRANSPARENT);
        packageList.setBackgroundDrawable(null);
        packageList.setBackgroundColor(Color.TRANSPARENT);

        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventManager.countEvent(EventType.clickSortOnMyEmojisPage.toString());
                Intent sortIntent = new Intent();
                sortIntent.setClass(DTStorePackageSettingActivity.this,
                        DTStorePackageSortingActivity.class);
                startActivity(sortIntent);
            }
        });

		// The observer is added only after the list and listeners exist, so an update can refresh
		// a ready list.
		EmojiPackageManager.getInstance().addObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Update UI
		refreshList();
	}

	private void refreshList() {

		packages = EmojiPackageManager
				.getInstance().getShowingPackages();
		// A null list leaves the list view as it was.
		if (packages != null && packages.size() >= 0) {

			// The adapter is created once and then given each new list.
			if (adapter == null) {
				adapter = new PackageListAdapter(packages, DTStorePackageSettingActivity.this);
				packageList.setAdapter(adapter);
			} else {
				adapter.updatePackages(packages);
			}
			packageList.setVisibility(View.VISIBLE);

		}

	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, which matches the addObserver call in initWidget.
		EmojiPackageManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		refreshList();
	}

}
