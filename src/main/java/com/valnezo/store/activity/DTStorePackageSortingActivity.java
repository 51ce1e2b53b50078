/*
 * Lets the user drag the showing packages into a new order and save it. refreshList fills the
 * SortListView's adapter from the manager on resume and on manager notifications. Each move whose
 * source differs from its target is mirrored in the adapter and sets orderChanged. The finish
 * button writes the adapter's order back to the manager only when orderChanged is set, then closes
 * the page.
 */
package com.valnezo.store.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.adapter.EmojiPackageAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.ui.ListEmptyLayout;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmsdk.widget.sort.SortListView;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 表情管理页面
 */

public class DTStorePackageSortingActivity extends KJActivity implements
    Observer {

	private ListEmptyLayout contentView;
	private LinearLayout backButton;
	private TextView finishButton;
    private TextView titleText;

    private SortListView sortList;
	private List<EmojiPackage> packages;
	private EmojiPackageAdapter adapter;

	/**
	 * Set by orderListener and read by the finish button. Once set it stays set for the life of
	 * the page.
	 */
	private boolean orderChanged = false;

	private ProgressDialog progressDialog;

	@Override
	public final void setRootView() {
		contentView = new ListEmptyLayout(this);
		setContentView(contentView);
	}
	@Override
	public final void initData() {
		super.initData();
		packages = EmojiPackageManager.getInstance().getShowingPackages();
	}

	@Override
	public final void initWidget() {
		super.initWidget();
		// The ids of the title bar views are taken from the tag of progressView.
		Map<String, Integer> views = (Map<String, Integer>) contentView.progressView.getTag();
		backButton = (LinearLayout) contentView.findViewById(views.get("titleViewButtonBack"));
        finishButton = (TextView) contentView.findViewById(views.get("titleViewTextViewSort"));
        titleText = (TextView) contentView.findViewById(views.get("titleViewTextViewText"));
        sortList = contentView.listView;

        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		// The dialog is shown and dismissed within the same finish click, around the save.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("更新中……");
		progressDialog.setCanceledOnTouchOutside(false);

        finishButton.setText(ResourceHolder.StringIds.finish);
        finishButton.setTextColor(ResourceHelper.getColor2("bqmm_sort_finish_button_color", -15022369));
		finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog.show();
                // The manager's order is written only when a move changed positions;
                // otherwise finishing just closes the page.
                if (orderChanged) {
                    EmojiPackageManager.getInstance().setShowingPackages(
                            adapter.getPackages());
                }
                progressDialog.dismiss();
                onBackPressed();
            }
        });

        titleText.setText(ResourceHolder.StringIds.myEmojisTitle);

        sortList.setOnItemMovedListener(orderListener);
		EmojiPackageManager.getInstance().addObserver(this);
	}

	private SortListView.OnItemMovedListener orderListener = new SortListView.OnItemMovedListener() {

		// A move is applied as a remove at from followed by an insert at to. With A B C D, a move
		// from 0 to 2 removes A to give B C D, then inserts it at 2 to give B C A D.
		@Override
		public void onItemMoved(int from, int to) {
			if (from != to) {
				orderChanged = true;
				// Before the first refresh with packages there is no adapter, so the move only
				// sets the flag.
				if (adapter != null) {
					EmojiPackage obj = (EmojiPackage) adapter.getItem(from);
					adapter.removePackage(from);
					adapter.addPackage(obj, to);
				}
			} else {
				// A drop at the original position keeps any earlier reorder.
			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {
		refreshList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	private void refreshList() {
		packages = EmojiPackageManager.getInstance().getShowingPackages();
		// A null or empty list shows the no-packages tip and hides the sort list.
		if (packages != null && packages.size() > 0) {
			contentView.emptyText.setText(ResourceHolder.StringIds.sortTip);
			// The adapter is created once, and dragging is enabled on the list at that point.
			if (adapter == null) {
				adapter = new EmojiPackageAdapter(packages, this);
				sortList.setAdapter(adapter);
				sortList.setDragEnabled(true);
			} else {
				// Later refreshes hand the manager's current list to the existing adapter.
				adapter.setPackages(packages);
			}
			sortList.setVisibility(View.VISIBLE);
		} else {
			contentView.emptyText.setText(ResourceHolder.StringIds.noPackagesTip);
			sortList.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, which matches the addObserver call in initWidget.
		EmojiPackageManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}
}
