/*
 * Lists recommended packages one per row, three rows to a page, each row with a button whose label
 * follows that package's download state. The states map, keyed by package GUID, is seeded in
 * onCreate from each package's downloaded flag. After that, a listener registered with
 * DownloadTaskManager updates it, and every update reposts setItems so the rows are rebuilt with
 * the new labels. When every tracked package is marked downloaded, the PackageDataListener
 * receives onPackageAllDownload. setRecommendPackages replaces the store's list only if it is
 * called before onCreate.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.DownloadTaskManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.sdk.LocalPackageManager;
import com.ixdetec.bqmmsdk.utils.DownloadListener;
import com.ixdetec.bqmmsdk.utils.DownloadProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store tab of the keyboard: the recommended packages, each with its download button.
 */
public class RecommendFragment extends EmojiTabFragment<EmojiPackage> {

	private static final String TEXT_DOWNLOAD = ResourceHolder.strings.download;
	private static final String TEXT_DOWNLOADING = ResourceHolder.strings.downloading;
	private static final String TEXT_DOWNLOADED = ResourceHolder.strings.downloaded;

	private List<EmojiPackage> packages;
	private PackageDataListener packageDataListener;
	/**
	 * The values are the three localized labels themselves, and the rows choose their look by
	 * comparing against them. Only GUIDs in this map are followed.
	 */
	private final Map<String, String> states = new HashMap<String, String>();
	private final DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStateChanged(DownloadProgress progress) {
			String guid = progress.getPackage().getGuid();
			// Progress for packages not on this list is ignored.
			if (!states.containsKey(guid)) {
				return;
			}
			if (progress.state.equals(DownloadProgress.DownloadState.DONE)) {
				states.put(guid, TEXT_DOWNLOADED);
				if (allDownloaded() && packageDataListener != null) {
					packageDataListener.onPackageAllDownload();
				}
			} else if (progress.state.equals(DownloadProgress.DownloadState.FAIL)) {
				// A failure puts the label back to download, so the row's button is enabled again
				// when it is rebuilt.
				states.put(guid, TEXT_DOWNLOAD);
			} else {
				states.put(guid, TEXT_DOWNLOADING);
			}
			// The rebuild is posted to the fragment's view and is skipped when there is no view.
			if (getView() != null) {
				getView().post(new Runnable() {
					@Override
					public void run() {
						setItems(getItems());
					}
				});
			}
		}
	};

	public void setRecommendPackages(List<EmojiPackage> packages) {
		this.packages = packages;
	}

	public void setPackageDataListener(PackageDataListener listener) {
		packageDataListener = listener;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The store's list is used only when none was set. onInitDataFinish fires only in this
		// case, and it may receive null.
		if (packages == null) {
			packages = LocalPackageManager.getInstance().getRecommendPackages();
			if (packageDataListener != null) {
				packageDataListener.onInitDataFinish(packages);
			}
		}
		// A null list becomes an empty one, so the loop and setItems always get a list.
		List<EmojiPackage> list = packages == null ? new ArrayList<EmojiPackage>() : packages;
		for (EmojiPackage ep : list) {
			states.put(ep.getGuid(), ep.isIshaddown() ? TEXT_DOWNLOADED : TEXT_DOWNLOAD);
		}
		setItems(list);
		// Registered for the fragment's life; onDestroy removes it.
		DownloadTaskManager.getInstance().addDownloadListener(downloadListener);
	}

	@Override
	public void onDestroy() {
		DownloadTaskManager.getInstance().removeDownloadListener(downloadListener);
		super.onDestroy();
	}

	/**
	 * Returns true for an empty map. Three packages labelled downloaded, downloaded, downloading
	 * give false.
	 */
	private boolean allDownloaded() {
		for (String state : states.values()) {
			if (!TEXT_DOWNLOADED.equals(state)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected int getColumns() {
		return 1;
	}

	@Override
	protected int getPageSize() {
		return 3;
	}

	@Override
	protected View getCellView(Context context, final EmojiPackage item, View convertView, ViewGroup parent) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// A third of the parent's height, so three rows fill the page. Before the parent is
		// measured, the height is 56dp, which is 112px at density 2.
		int height = Math.round(parent.getHeight() > 0 ? parent.getHeight() / 3f : 56 * density);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		// A null item gives an empty row of the same height.
		if (item == null) {
			return row;
		}
		int padding = Math.round(8 * density);
		row.setPadding(padding, 0, padding, 0);
		ImageView cover = new ImageView(context);
		cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Uses the cover image and falls back to the chat icon; with neither, the image stays
		// empty.
		String image = item.getCover() != null ? item.getCover() : item.getChatIcon();
		if (image != null) {
			Glide.with(context).load(image).into(cover);
		}
		int size = Math.round(40 * density);
		row.addView(cover, new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(context);
		name.setText(item.getName());
		name.setTextColor(Color.parseColor("#333333"));
		name.setPadding(padding, 0, padding, 0);
		row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		TextView button = new TextView(context);
		String state = states.get(item.getGuid());
		button.setText(state == null ? TEXT_DOWNLOAD : state);
		button.setGravity(Gravity.CENTER);
		// The colours and the enabled flag all hang on whether the label equals the download text.
		// Only then is the button blue and clickable; downloading and downloaded look the same and
		// are disabled.
		button.setTextColor(TEXT_DOWNLOAD.equals(button.getText().toString()) ? Color.WHITE : Color.parseColor("#8f8f8f"));
		button.setBackgroundColor(TEXT_DOWNLOAD.equals(button.getText().toString()) ? Color.parseColor("#4a9cf5") : Color.parseColor("#e6e6e6"));
		button.setEnabled(TEXT_DOWNLOAD.equals(button.getText().toString()));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is marked at once, so a rebuild before the first progress event keeps
				// the button disabled.
				states.put(item.getGuid(), TEXT_DOWNLOADING);
				((TextView) v).setText(TEXT_DOWNLOADING);
				v.setEnabled(false);
				DownloadTaskManager.getInstance().downloadPackage(item, "0", false);
			}
		});
		row.addView(button, new LinearLayout.LayoutParams(Math.round(64 * density), Math.round(28 * density)));
		return row;
	}

	@Override
	protected View getDeleteView(Context context, View convertView, ViewGroup parent) {
		return FaceFragment.createDeleteView(context, parent, 3);
	}

	@Override
	protected void onItemClick(EmojiPackage item) {
	}
}
