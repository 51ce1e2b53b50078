/*
 * Shows a package that is not yet downloaded as a keyboard tab. At the top is a header with the
 * package name and a download button, and below it a pager of preview emoji grids with a dot per
 * page. inflaterView builds the views first, then initData reads the package from the arguments
 * and asks the server for its emojis, passing a PackageEmoticonCallback that holds this fragment.
 * The button's DownloadClickListener also holds the fragment. startDownload hands the package and
 * the emojis read for it to the download manager and the status observable. progressListener
 * watches that observable only between onResume and onPause.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.SupportFragment;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawableLoader;
import com.ixdetec.bqmmsdk.codexml.LayoutResources;
import com.ixdetec.bqmmsdk.emojikeyboard.OnInitPreloadListener;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.utils.DownloadStatusObservable;
import com.ixdetec.bqmmsdk.utils.EmojiBeanConverter;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownloadManager;
import com.ixdetec.bqmmsdk.sdk.EmojiSdkReporter;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.impl.EmoticonPackageApi;

import java.util.List;
import java.util.Map;

/**
 * The tab of a package not yet on the device: its name, a download button and the first emojis
 * as a preview, fetched from the server.
 */
public class EmojiDownloadFragment extends SupportFragment {

	/**
	 * Emojis per preview page; with four columns, a full page has two rows.
	 */
	private static final int PAGE_SIZE = 8;

	/**
	 * Left package-private along with the next fields so the helper classes built with this
	 * fragment can read and set them; aty stays null until inflaterView runs.
	 */
	Activity aty;
	EmoticonPackage emojiPackage;
	/**
	 * The package's emojis as read from the server; startDownload reads its size, so it must be
	 * set before a download starts.
	 */
	List emojis;
	AnimDownloadProgressButton downloadButton;
	RadioButton[] radioButtons;
	OnInitPreloadListener preloadCallback;
	private ViewPager pager;
	private LinearLayout pointLayout;
	private TextView nameText;
	/**
	 * One instance for the fragment's life, so the same object is added in onResume and removed in
	 * onPause.
	 */
	private final DownloadProgressListener progressListener = new DownloadProgressListener(this);

	public void setPreloadCallback(OnInitPreloadListener callback) {
		preloadCallback = callback;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		aty = getActivity();
		float density = aty.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(aty);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = new LinearLayout(aty);
		header.setGravity(Gravity.CENTER_VERTICAL);
		int padding = Math.round(8 * density);
		header.setPadding(padding, padding, padding, padding);
		nameText = new TextView(aty);
		nameText.setTextColor(Color.parseColor("#333333"));
		header.addView(nameText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		downloadButton = new AnimDownloadProgressButton(aty);
		downloadButton.setCurrentText(ResourceHolder.strings.download);
		downloadButton.setOnClickListener(new DownloadClickListener(this));
		header.addView(downloadButton, new LinearLayout.LayoutParams(Math.round(80 * density), Math.round(30 * density)));
		root.addView(header);

		View pageLayout = LayoutResources.createFacePageLayout(aty);
		// The generated layout has no XML ids; it keeps a map from view name to id in its tag, and
		// the two lookups below use it.
		Map<String, Integer> ids = (Map<String, Integer>) pageLayout.getTag();
		pager = (ViewPager) pageLayout.findViewById(ids.get("frag_pager_face"));
		pointLayout = (LinearLayout) pageLayout.findViewById(ids.get("frag_point"));
		// A height of 0 with weight 1 gives the pager area all the height left under the header.
		root.addView(pageLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		return root;
	}

	@Override
	protected void initData() {
		super.initData();
		// The package arrives serialized under the key "face_folder_path"; without it the tab
		// keeps an empty name and never shows a preview.
		emojiPackage = (EmoticonPackage) getArguments().getSerializable("face_folder_path");
		if (emojiPackage == null) {
			return;
		}
		nameText.setText(emojiPackage.getName());
		// getApi looks the API up by class name, so the result has to be cast.
		EmoticonPackageApi api = (EmoticonPackageApi) EmojiSdkReporter.getInstance().getApi(EmoticonPackageApi.class.getName());
		api.getPackageEmojis(emojiPackage.getGuid(), EmojiSdkReporter.getAppId(), EmojiSdkReporter.getAppSecret(),
				EmojiSdkReporter.getUserId(), new PackageEmoticonCallback(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		DownloadStatusObservable.getInstance().addObserver(progressListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		DownloadStatusObservable.getInstance().deleteObserver(progressListener);
	}

	static List<Emoji> convertToEmojis(List emoticons) {
		return EmojiBeanConverter.convertEmoticons(emoticons);
	}

	/**
	 * Pages of eight, four to a row, with a dot per page.
	 */
	final void setupPages(List<Emoji> list) {
		// Skipped before the view exists or for an empty list; zero pages would leave radioButtons
		// empty and the last line would fail.
		if (aty == null || list == null || list.isEmpty()) {
			return;
		}
		// Rounds the page count up: 19 emojis give (19 + 7) / 8 = 3 pages holding 8, 8 and 3.
		int pageCount = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		GridView[] gridViews = new GridView[pageCount];
		radioButtons = new RadioButton[pageCount];
		pointLayout.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			// The last page is cut at the list's end; with 19 emojis page 2 covers indexes 16 to
			// 18.
			List<Emoji> page = list.subList(i * PAGE_SIZE, Math.min(list.size(), (i + 1) * PAGE_SIZE));
			GridView grid = new GridView(aty);
			grid.setNumColumns(4);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setGravity(Gravity.CENTER);
			grid.setAdapter(new EmojiGridAdapter(page, aty, false));
			gridViews[i] = grid;
			RadioButton point = new RadioButton(aty);
			point.setButtonDrawable(null);
			point.setBackgroundDrawable(BqmmDrawableLoader.createPointSelector(aty));
			// The dots are 8 by 8 raw pixels with a 10 px gap, not dp like the header.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(8, 8);
			params.leftMargin = 10;
			pointLayout.addView(point, params);
			radioButtons[i] = point;
		}
		pager.setAdapter(new EmojiPagerAdapter(this, gridViews));
		pager.setOnPageChangeListener(new EmojiPageSelectListener(this));
		// Checks the first dot to match the pager's first page.
		radioButtons[0].setChecked(true);
	}

	/**
	 * Downloads the package with the emojis read for the preview.
	 */
	final void startDownload() {
		EmojiDownEntry entry = new EmojiDownEntry();
		entry.setEmoticonPackage(emojiPackage);
		entry.setName(emojiPackage.getName());
		// The emojis read for the preview go into the package, so the download manager receives
		// them with the entry.
		entry.getEmoticonPackage().setEmoticions(emojis);
		entry.setProgress(0.0f);
		// Two per emoji plus one; for example, 12 emojis give a total of 25.
		entry.setTotal_size(emojis.size() * 2 + 1);
		entry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
		entry.setIsDefaultPackage("1");
		EmojiDownloadManager.getInstance().startDownload(aty, entry);
		DownloadStatusObservable.getInstance().addDownloadEntry(entry);
	}
}
