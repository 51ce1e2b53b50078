/*
 * Shows an author's page: a title bar with a back button, a header with the author's icon, name
 * and description taken from the launching intent, and an expandable list of that author's emoji
 * packages. Packages are fetched by author guid. On success a background thread gathers the guids
 * of the packages the manager is showing and posts them to PackageHandler, which sets each
 * package's download state on the main thread and then builds or refreshes the adapter. While the
 * activity is resumed, PackageDownloadObserver gets download task updates, writes progress and
 * state into the same package list and repaints the matching row's ProgressButton. Both helpers
 * reach the activity through weak references.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.adapter.PackageCategoryAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download2.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.download2.PreloadNotifier;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.ui.IconTextItemView;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DTStoreAuthorHomepageActivity extends Activity implements Observer {

	private ExpandableListView listView;
	private com.ixdetec.bqmmsdk.adapter.PackageCategoryAdapter adapter;
	/**
	 * The single group shown in the list; its package list is read and changed by the find
	 * callback, the handler and the download observer.
	 */
	private PackageCategoryBean packageCategory = new PackageCategoryBean();
	
	/**
	 * Held as fields so the same instances can be registered and later removed; both keep only a
	 * weak reference back to this activity.
	 */
	private PackageDownloadObserver downloadObserver = new PackageDownloadObserver(this);
	private PackageHandler handler = new PackageHandler(this);
	/**
	 * Set in onDestroy so that a late findByAuthor success skips registering this destroyed
	 * activity as an observer and skips the list refresh.
	 */
	private boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout wrapperLayout = new LinearLayout(this);
		wrapperLayout.setBackgroundColor(Color.WHITE);
		wrapperLayout.setOrientation(LinearLayout.VERTICAL);
		
		View titleView = TitleBarLayout.createTitleBarView(this);
		wrapperLayout.addView(titleView);
		
		listView = new ExpandableListView(this);
    	listView.setDivider(null);
    	listView.setVerticalScrollBarEnabled(false);
    	listView.setScrollingCacheEnabled(true);
    	listView.setGroupIndicator(null);
        listView.setBackgroundColor(Color.WHITE);
        
        IconTextItemView headView = new IconTextItemView(this);
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headView);
        wrapperLayout.addView(listView);
		setContentView(wrapperLayout);
		
		//返回
		@SuppressWarnings("unchecked")
		Map<String, Integer> map = (Map<String, Integer>) titleView.getTag();
		// The title bar keeps a map from names to view ids in its tag; the back button and the
		// title text are found through it.
		LinearLayout back = (LinearLayout) titleView.findViewById(map.get("titleViewButtonBack"));
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			
			private DTStoreAuthorHomepageActivity owner = DTStoreAuthorHomepageActivity.this;
			
			@Override
			public void onClick(View v) {
				owner.onBackPressed();
				EventManager.countEvent(EventManager.EventType.clickBackOnPackageDetailPage.toString());
			}
		});
		
		TextView textView = (TextView) titleView.findViewById(map.get("titleViewTextViewText"));
		textView.setText("表情作者主页");
		
		final String guid = getIntent().getStringExtra("author_guid");
		String iconUrl = getIntent().getStringExtra("author_icon");
		String name = getIntent().getStringExtra("author_name");
		String description = getIntent().getStringExtra("author_description");
		
		ImageLoader.with(headView.icon).load(iconUrl);
		headView.title.setText(name);
		
		// A null or empty description hides the subtitle instead of leaving a blank line.
		if (!TextUtils.isEmpty(description)) {
			headView.subtitle.setText(description);
		} else {
			headView.subtitle.setVisibility(View.GONE);
		}
				
		EmojiPackage.findByAuthor(guid, new EmojiPackage.FindManyCallback() {
			
			private DTStoreAuthorHomepageActivity activity = DTStoreAuthorHomepageActivity.this;
			
			@Override
			public void onSuccess(List<EmojiPackage> emojiPackages) {
				
				// The packages are stored even when the activity is already destroyed; only the
				// steps after the check are skipped.
				activity.packageCategory.setEmojiPackages(emojiPackages);
				if (activity.destroyed) {
					return;
				}
				
				//监听EmojiPackageManager
				EmojiPackageManager.getInstance().addObserver(activity);
				
				// 在后台线程收集已有表情包的guid，再交给handler刷新列表
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Runs off the main thread. The guid list goes back through the handler,
						// which was created together with the activity on the main thread and so
						// handles messages there.
						List<EmojiPackage> emojis =	EmojiPackageManager.getInstance().getShowingPackages();
						List<String> packages = new ArrayList<String>();
						for (int i = 0; i < emojis.size(); i++) {
							packages.add(emojis.get(i).getGuid());
						}
						Message m = new Message();
						m.obj = packages;
						// PackageHandler only acts on messages with this what value.
						m.what = 74502;
						handler.sendMessage(m);
					}
				}).start();

			}

			@Override
			public void onFailure(String message) {
			}
		});
		
		packageCategory.setCategoryName("表情专辑");
		// Until the handler installs the real adapter, the list holds an empty one, so only the
		// header row shows.
		listView.setAdapter(new PackageCategoryAdapter(this, new ArrayList<PackageCategoryBean>()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		EmojiDownloader.getInstance();
		// Download updates are only received between onResume and onPause, so rows are not
		// repainted while the page is in the background.
		PreloadNotifier.getInstance().addObserver(downloadObserver);
	}
	@Override
	protected void onPause() {
		super.onPause();
		EmojiDownloader.getInstance();
		PreloadNotifier.getInstance().deleteObserver(downloadObserver);
	}
	
	@Override
	protected void onDestroy() {
		// Set before removing the observer so that a find callback arriving afterwards sees the
		// flag.
		destroyed = true;
		EmojiPackageManager.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {

	}
	
	/**
	 * Runs on the main thread, so it can change the package list and the views. The weak reference
	 * lets a queued message drop its work once the activity has been collected.
	 */
	static final class PackageHandler extends Handler {
		private WeakReference<DTStoreAuthorHomepageActivity> activityRef;
		
		PackageHandler(DTStoreAuthorHomepageActivity activity) {
			activityRef = new WeakReference<DTStoreAuthorHomepageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 74502:
					@SuppressWarnings("unchecked")
					List<String> arrays = (List<String>) msg.obj;
					final DTStoreAuthorHomepageActivity activity = activityRef.get();
					if (activity != null) {
						// 判断下载状态
						for (int j = 0; j < activity.packageCategory.getEmojiPackages().size(); j++) {
							final EmojiPackage ep = activity.packageCategory.getEmojiPackages().get(j);
							if (ep.getDownstate() == null || !ep.getDownstate().equals("2")) {
								activity.packageCategory.getEmojiPackages().get(j).setDownstate("0");
							}

							EmojiPrefs.getInstance();
							String state = EmojiPrefs.getPackageDownState(ep.getGuid());
							if (state != null && state.equals("downloading")) {
								ep.setDownstate("2");
							}

							if (arrays.contains(ep.getGuid())) {
								ep.setDownstate("1");
							}
						}

						// The first message builds the one-group adapter and expands group 0 so
						// the package rows appear; later messages only refresh it.
						if (activity.adapter == null) {
							List<PackageCategoryBean> listPCB = new ArrayList<PackageCategoryBean>(1);
							listPCB.add(activity.packageCategory);
							activity.adapter = new PackageCategoryAdapter(activity,listPCB);
							activity.listView.setAdapter(activity.adapter);
							activity.listView.expandGroup(0);
						} else {
							activity.adapter.notifyDataSetChanged();
						}
					}
					break;

				default:
					break;
			}
		}
	}
	
	/**
	 * Receives download task updates and keeps the package list and the visible button in step
	 * with each task's state.
	 */
	final static class PackageDownloadObserver extends DownloadObserver {
		private WeakReference<DTStoreAuthorHomepageActivity> activityRef;

		PackageDownloadObserver(DTStoreAuthorHomepageActivity activity) {
			activityRef = new WeakReference<DTStoreAuthorHomepageActivity>(activity);
		}

		@Override
		public void notifyUpdate(DownloadTask task) {
			if (activityRef == null) {
				return;
			}
			DTStoreAuthorHomepageActivity activity = activityRef.get();
			// With no adapter the handler has not built the list yet, so there is no row to
			// update.
			if (activity == null || activity.adapter == null) {
				return;
			}

			String packageId = task.getEmojiPackage().getGuid();

			// Linear search by guid; it stays -1 when the task's package is not on this page, and
			// the update is then ignored.
			int index = -1;
			for (int i = 0; i < activity.packageCategory.getEmojiPackages().size(); i++) {
				if (activity.packageCategory.getEmojiPackages().get(i).getGuid().equals(packageId)) {
					index = i;
					break;
				}
			}

			if (index == -1) {
				return;
			}

			if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
				// A progress of zero is stored as -1, which packageDownloading takes as no
				// percentage: the button switches to mode 1 and is disabled, but no progress value
				// is set.
				float progress = task.getProgress() / task.getMaxProgress();
				if (task.getProgress() == 0) {
					progress = -1;
				}

				activity.packageCategory.getEmojiPackages().get(index).setDownloadpro(progress);
				activity.packageCategory.getEmojiPackages().get(index).setDownstate("2");

				packageDownloading(activity, index, task, true, progress);
				return;
			}
			// A finished task marks the package "1" and clears its progress to -1.
			if (task.state.equals(DownloadTask.DownloadState.DONE)) {
				activity.packageCategory.getEmojiPackages().get(index).setDownstate("1");
				activity.packageCategory.getEmojiPackages().get(index).setDownloadpro(-1);

				packageDownloading(activity, index, task, false, -1.0f);
				return;
			}
			// A failed task returns the package to "0", so its button can start a download again.
			if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
				activity.packageCategory.getEmojiPackages().get(index).setDownstate("0");
				activity.packageCategory.getEmojiPackages().get(index).setDownloadpro(-1);

				packageDownloading(activity, index, task, false, -1.0f);
				return;
			}

		}

		/**
		 * Repaints the ProgressButton of one package row, and only while that row is on screen.
		 * When down is true the button shows progress; otherwise the task state picks the done or
		 * the download look.
		 */
		private void packageDownloading(DTStoreAuthorHomepageActivity activity, int groupItemIndex, DownloadTask task, boolean down,
				float progress) {

			int firstVisiblePosition = activity.listView.getFirstVisiblePosition();
			int lastVisiblePosition = activity.listView.getLastVisiblePosition();

			// The package's flat list position is its index plus 2; for example, package 3 maps to
			// 5, and the row is only touched when 5 lies between the first and last visible
			// positions.
			final int viewGroupIndex = groupItemIndex + 2;
			if (viewGroupIndex != -1 && viewGroupIndex <= lastVisiblePosition && viewGroupIndex >= firstVisiblePosition) {
				// The row and then its button are found by id; if the button is missing or is not
				// a ProgressButton, nothing changes.
				View view = activity.listView.findViewById(viewGroupIndex).findViewById(570425348);
				if (view != null) {
					if (view instanceof ProgressButton) {
						if (down) {
							((ProgressButton) view).setMode(1);
							// The percentage is rounded, so a progress of 0.426 shows as 43.
							if (activity.packageCategory.getEmojiPackages().get(groupItemIndex).getDownloadpro() != -1) {
								((ProgressButton) view).setProgress(ResourceHolder.StringIds.PROGRESS, Math.round(progress * 100));
								((ProgressButton) view).setGradientStartColor(ResourceHelper.getColor2(
										"bqmm_download_button_progress_color",  0xffffffff));
								((ProgressButton) view).setProgressColor(ResourceHelper.getColor2(
										"bqmm_download_button_progress_background_color",  0xffffffff));
							}
							view.setEnabled(false);
						} else {
							// Done leaves the button disabled in mode 0 with the grey downloaded
							// colours; fail turns it back on in mode 0 with the download text and
							// colours.
							if (task.state.equals(DownloadTask.DownloadState.DONE)) {
								((ProgressButton) view).setEnabled(false);
								((ProgressButton) view).setProgress(ResourceHolder.StringIds.DONE_PROGRESS, 0.0f);
								((ProgressButton) view).setText(ResourceHolder.StringIds.DONE);
								((ProgressButton) view).setTextColor(ResourceHelper.getColor2(
										"bqmm_download_button_text_color_downloaded", 0xffbcbcbc));
								((ProgressButton) view).setStrokeColor(ResourceHelper.getColor2(
										"bqmm_download_button_border_color_downloaded", 0xffbcbcbc));
								((ProgressButton) view).setBackgroundColor(ResourceHelper.getColor2(
										"bqmm_download_button_background_color_downloaded",  0xffffffff));
								((ProgressButton) view).setMode(0);
							} else if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
								((ProgressButton) view).setMode(0);
								((ProgressButton) view).setEnabled(true);
								((ProgressButton) view).setText(ResourceHolder.StringIds.DOWNLOAD);
								((ProgressButton) view).setTextColor(ResourceHelper.getColor2(
										"bqmm_download_button_text_color_download", 0xff1ac6df));
								((ProgressButton) view).setStrokeColor(ResourceHelper.getColor2(
										"bqmm_download_button_border_color_download", 0xffbcbcbc));
								((ProgressButton) view).setBackgroundColor(ResourceHelper.getColor2(
										"bqmm_download_button_background_color_download",  0xffffffff));
							}
						}
					}
				}
			}
		}
	}
}
