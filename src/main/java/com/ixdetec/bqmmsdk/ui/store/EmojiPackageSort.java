/*
 * Lets the user reorder, by dragging in a SortableListView, the packages that EmojiPackageManager
 * shows. The manager's showing list is loaded into an EmojiPackageSortAdapter, and each move
 * reorders the adapter and sets sortChanged. The done button writes the adapter's order back to
 * the manager only when something moved, then leaves the page. The activity observes the manager
 * from initWidget until onDestroy, so manager notifications, like each resume, reload the list
 * through refreshList.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.adapter.EmojiPackageSortAdapter;
import com.ixdetec.bqmmsdk.layout.EmojiPackageSortLayout;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.resourceutil.ResourceStrings.Strings;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.widget.ColorResources;
import com.ixdetec.bqmmsdk.widget.sortable.SortableListView;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class EmojiPackageSort extends KJActivity implements Observer {
	
	private EmojiPackageSortAdapter sortAdapter;
	
	private LinearLayout backButton;
	private TextView sortButton, titleText;
	private SortableListView sortList;
	
	private List<EmojiPackage> packages;
	
	private ProgressDialog progressDialog;
	
	private EmojiPackageSortLayout sortLayout;

	@Override
	public void setRootView() {
		sortLayout = new EmojiPackageSortLayout(this);
		setContentView(sortLayout);
	}
	
	@Override
	public void initData() {
		super.initData();
		packages = EmojiPackageManager.getInstance().getShowingPackages();
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		
		// The title bar ids come from a map of view names to ids stored in the layout root's tag.
		Map resIds= (Map) sortLayout.root.getTag();
		backButton = (LinearLayout) sortLayout.findViewById((Integer)resIds.get("titleViewButtonBack"));
		sortButton = (TextView) sortLayout.findViewById((Integer)resIds.get("titleViewTextViewSort"));
		titleText = (TextView) sortLayout.findViewById((Integer)resIds.get("titleViewTextViewText"));
		sortList = sortLayout.sortListView;
		
		backButton.setClickable(true);
		backButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Built once here; the done button shows and dismisses it within a single click, around
		// the save.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("更新中……");
		progressDialog.setCanceledOnTouchOutside(false);
		
		sortButton.setText(Strings.SORT_DONE);
		sortButton.setTextColor(ColorResources.getColor("bqmm_sort_finish_button_color", -13186378));
		sortButton.setVisibility(View.VISIBLE);
		sortButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				progressDialog.show();
				
				// An untouched order skips the write to the manager.
				if (sortChanged) {
					EmojiPackageManager.getInstance().setShowingPackages(sortAdapter.getPackages());
				}
				
				progressDialog.dismiss();
				
				EmojiPackageSort.this.onBackPressed();
			}
		});
		
		titleText.setText(Strings.TITLE_PACKAGE_SORT);
		
		sortList.setOnItemMoveListener(itemMoveListener);
		
		EmojiPackageManager.getInstance().addObserver(this);
	}
	
	/**
	 * Set by the first move that changes a position, and not cleared anywhere in this class.
	 */
	private boolean sortChanged = false;
	
	private SortableListView.OnItemMoveListener itemMoveListener = new SortableListView.OnItemMoveListener() {
		
		@Override
		public void onItemMove(int fromIndex, int toIndex) {
			// Dropping an item back on its own index changes nothing.
			if (fromIndex != toIndex) {
				sortChanged = true;
				
				// A move made before the adapter exists still marks the order as changed, but
				// reorders nothing.
				if (sortAdapter == null) {
					return;
				}
				// The item is removed and then inserted: moving index 0 to 2 in A, B, C gives B, C
				// after removal and B, C, A after insertion.
				EmojiPackage tmpPack =  (EmojiPackage) sortAdapter.getItem(fromIndex);
				sortAdapter.removeItem(fromIndex);
				sortAdapter.insertItem(tmpPack, toIndex);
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
		// With no packages the hint text changes and the method returns, leaving any existing
		// adapter and the list's visibility as they were.
		if (packages == null  ||  packages.size() <= 0) {
			sortLayout.tipText.setText(Strings.SORT_EMPTY_HINT);
			return;
		} else {
			sortLayout.tipText.setText(Strings.SORT_HINT);
		}
		
		// The first call creates the adapter and enables dragging; later calls give the existing
		// adapter the manager's current list.
		if (sortAdapter == null) {
			sortAdapter = new EmojiPackageSortAdapter(packages, this);
			sortList.setAdapter(sortAdapter);
			sortList.setSortEnabled(true);
		} else {
			sortAdapter.setPackages(packages);
		}
		sortList.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		// Removing the observer before teardown stops the manager from calling update on this
		// activity after it is destroyed.
		EmojiPackageManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}
}
