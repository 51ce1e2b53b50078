/*
 * Supplies one fragment per keyboard tab and the icon for that tab. All data and listeners come in
 * through setters and are read only when getItem creates a page, so they should be set before the
 * pager builds its pages. Because getItemPosition always answers POSITION_NONE,
 * notifyDataSetChanged rebuilds every page and picks up the new values. setPrimaryItem reports
 * each change of the shown page, with the page count, to the page-change listener.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.keyboard.DefaultFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.FaceDataListener;
import com.ixdetec.bqmmsdk.ui.keyboard.FaceFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.KeyboardListener;
import com.ixdetec.bqmmsdk.ui.keyboard.PackageDataListener;
import com.ixdetec.bqmmsdk.ui.keyboard.PackageFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.PagerSlidingTabStrip;
import com.ixdetec.bqmmsdk.ui.keyboard.PreloadDataListener;
import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.ReloadListener;
import com.ixdetec.bqmmsdk.view.emojikeyboard.TopPageChangedListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The keyboard's pages, one per tab: the store tab (type "0"), the unicode tab (the default
 * package) and one per downloaded package. It also gives the tab strip its icons.
 */
public class KeyboardPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

	/**
	 * Compared with a package's guid to pick out the built-in unicode package, both for its page
	 * and for its tab icon.
	 */
	private static final String UNICODE_GUID = "defatul_unicode_emoji";

	private final Context context;
	private List<EmojiPackage> packages;
	private List<EmojiPackage> recommendPackages;
	/**
	 * Emojis keyed by package guid. This map feeds packages whose tab_type is not "1", and
	 * preloadData feeds those whose tab_type is "1".
	 */
	private Map<String, List<Emoji>> faceData = new HashMap<String, List<Emoji>>();
	private Map<String, List<Emoji>> preloadData = new HashMap<String, List<Emoji>>();
	private KeyboardListener adapterListener;
	private TopPageChangedListener pageChangeListener;
	private FaceDataListener faceDataListener;
	private PreloadDataListener preloadDataListener;
	private PackageDataListener packageDataListener;
	/**
	 * Starts at -1, which no page has, so the first page shown is always reported.
	 */
	private int primaryPosition = -1;

	public KeyboardPagerAdapter(FragmentManager fragmentManager, int type, Context context) {
		super(fragmentManager);
		this.context = context;
	}

	public void setPackages(List<EmojiPackage> packages) {
		this.packages = packages;
	}

	public void setRecommendPackages(List<EmojiPackage> recommendPackages) {
		this.recommendPackages = recommendPackages;
	}

	public void setAdapterListener(KeyboardListener listener) {
		adapterListener = listener;
	}

	public void setPageChangeListener(TopPageChangedListener listener) {
		pageChangeListener = listener;
	}

	public void setFaceDataListener(FaceDataListener listener) {
		faceDataListener = listener;
	}

	public void setPreloadDataListener(PreloadDataListener listener) {
		preloadDataListener = listener;
	}

	public void setPackageDataListener(PackageDataListener listener) {
		packageDataListener = listener;
	}

	public void setFaceData(Map<String, List<Emoji>> faceData) {
		this.faceData = faceData;
	}

	public void setPreloadData(Map<String, List<Emoji>> preloadData) {
		this.preloadData = preloadData;
	}

	@Override
	public int getCount() {
		// With no package list set, the pager shows no pages.
		return packages == null ? 0 : packages.size();
	}

	/**
	 * Pages are rebuilt on every data change, since the tabs may have moved.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		EmojiPackage emojiPackage = packages.get(position);
		Fragment fragment;
		// The tab_type check comes first, so a store tab becomes a recommend page even if its guid
		// matched the unicode one.
		if ("0".equals(emojiPackage.getTab_type())) {
			RecommendFragment recommend = new RecommendFragment();
			recommend.setRecommendPackages(recommendPackages);
			recommend.setPackageDataListener(packageDataListener);
			recommend.setKeyboardListener(adapterListener);
			fragment = recommend;
		} else if (UNICODE_GUID.equals(emojiPackage.getGuid())) {
			// The unicode package shows its face grid only when ishaddown is true. Otherwise it
			// gets a default page, which receives the reload listener only if the package listener
			// also implements ReloadListener.
			if (emojiPackage.isIshaddown()) {
				FaceFragment face = new FaceFragment();
				face.setKeyboardListener(adapterListener);
				fragment = face;
			} else {
				DefaultFragment defaultFragment = new DefaultFragment();
				if (packageDataListener instanceof ReloadListener) {
					defaultFragment.setReloadListener((ReloadListener) packageDataListener);
				}
				fragment = defaultFragment;
			}
		} else {
			PackageFragment packageFragment = new PackageFragment();
			packageFragment.setKeyboardListener(adapterListener);
			packageFragment.setFaceDataListener(faceDataListener);
			packageFragment.setPreloadDataListener(preloadDataListener);
			// tab_type "1" reads from preloadData and any other value reads from faceData. A guid
			// missing from the chosen map passes null emojis to the fragment.
			Map<String, List<Emoji>> data = "1".equals(emojiPackage.getTab_type()) ? preloadData : faceData;
			if (data != null) {
				packageFragment.setEmojis(data.get(emojiPackage.getGuid()));
			}
			fragment = packageFragment;
		}
		// Every page, whatever its kind, gets its package in the arguments under
		// "face_folder_path". Arguments are kept when the fragment is recreated from saved state.
		Bundle args = new Bundle();
		args.putSerializable("face_folder_path", emojiPackage);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The pager may call this repeatedly for the same page, so the listener fires only when
		// the position actually changes.
		if (position != primaryPosition) {
			primaryPosition = position;
			if (pageChangeListener != null) {
				pageChangeListener.onTopPageChanged(position, getCount());
			}
		}
	}

	@Override
	public void bindTab(int position, ImageView tabView) {
		EmojiPackage emojiPackage = packages.get(position);
		// Icons follow this precedence: the store tab icon, then the unicode package icon, then
		// the chat icon file on disk if it exists. After that comes the remote chat icon with the
		// not-downloaded icon as placeholder, and finally that placeholder icon alone when neither
		// is available.
		if ("0".equals(emojiPackage.getTab_type())) {
			tabView.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_recommand3x.png", context));
		} else if (UNICODE_GUID.equals(emojiPackage.getGuid())) {
			tabView.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_default_chaticon.png", context));
		} else if (emojiPackage.getPathofchatIcon() != null && new File(emojiPackage.getPathofchatIcon()).exists()) {
			Glide.with(context).load(new File(emojiPackage.getPathofchatIcon())).into(tabView);
		} else if (emojiPackage.getChatIcon() != null) {
			Glide.with(context).load(emojiPackage.getChatIcon())
					.placeholder(DrawableFactory.loadAssetDrawable("bqmm_default_not_download_chaticon.png", context))
					.into(tabView);
		} else {
			tabView.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_default_not_download_chaticon.png", context));
		}
	}
}
