/*
 * Supplies the pages of an emoji tab strip from a list of EmojiPackage objects. It picks a
 * fragment kind from each package's tab type and flags, and it draws the matching tab icon. When
 * pageType is 1 there is one page per package; otherwise the count is fixed at 1. Fragments for
 * ordinary, small and big emoji packages are kept after destroyItem, and getItem hands them back
 * when a later page asks for the same class and package guid. Weak references keyed by position
 * let setCurrentPosition, resumeCurrent and instantiateItem tell StoreVisibilityListener pages
 * when they are shown, hidden or resumed.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnezo.app.json.model.AdvertItem;
import com.valnezo.sdk.widget.video.AssetDrawable;
import com.valnezo.store.page.StoreVisibilityListener;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.emoji.recommend.BigEmojiFragment;
import com.ixdetec.bqmmsdk.emoji.recommend.EmojiFragment;
import com.ixdetec.bqmmsdk.emoji.recommend.FaceFragment;
import com.ixdetec.bqmmsdk.emoji.recommend.FacePageFragment;
import com.ixdetec.bqmmsdk.emoji.recommend.PackageCallback;
import com.ixdetec.bqmmsdk.emoji.recommend.PackageListener;
import com.ixdetec.bqmmsdk.emoji.recommend.PackageTabStrip;
import com.ixdetec.bqmmsdk.emoji.recommend.RecommendFragment;
import com.ixdetec.bqmmsdk.emoji.recommend.SmallEmojiFragment;
import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.ixdetec.bqmmsdk.util.PlaceholderUtil;
import com.ixdetec.bqmmsdk.view.DrawableLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmojiTabPagerAdapter extends FragmentStatePagerAdapter implements PackageTabStrip.PackageTabListener {

    /**
     * Fragments removed by destroyItem, waiting to be reused by findCachedFragment. All access is
     * synchronized on this list, and it is trimmed to 8 entries when a lookup misses.
     */
    private final ArrayList<Fragment> cachedFragments = new ArrayList<>();

    /**
     * 1 selects the one-page-per-package mode in getCount and getItem; any other value gives a
     * single page.
     */
    private final int pageType;

    private List<EmojiPackage> packages;

    private PackageCallback callback;

    private List<EmojiPackage> customPackages;

    /**
     * Emoji lists keyed by package guid, handed to BigEmojiFragment pages in getItem.
     */
    private Map<String, List<Emoji>> recommendEmojis = new HashMap<>();

    private PackageListener listener;

    private Context context;

    /**
     * Emoji lists keyed by package guid, handed to FacePageFragment pages as preload data.
     */
    private Map<String, List<Emoji>> downloadedEmojis = new HashMap<>();
    /**
     * faceFolderEmojis goes to EmojiFragment pages, collectionEmojis to the recommend page, and
     * storeEmojis to the tab type "-1" page.
     */
    private ArrayList<AdvertItem> faceFolderEmojis;
    private ArrayList<AdvertItem> collectionEmojis;
    private ArrayList<AdvertItem> storeEmojis;
    /**
     * Weak references to the objects returned by instantiateItem, keyed by page position. Entries
     * are added in instantiateItem and removed in destroyItem, and being weak they leave the
     * fragments' lifetime to the FragmentManager.
     */
    private SparseArray<WeakReference<Object>> fragmentRefs = new SparseArray<WeakReference<Object>>();
    /**
     * Position last passed to setCurrentPosition. The value -1 means none has been set yet, so no
     * page key matches it.
     */
    private int currentPosition = -1;

    public EmojiTabPagerAdapter(FragmentManager fm, int pageType, Context context, ArrayList<AdvertItem> faceFolderEmojis, ArrayList<AdvertItem> collectionEmojis,
                                ArrayList<AdvertItem> storeEmojis) {
        super(fm);
        this.pageType = pageType;
        this.context = context;
        this.faceFolderEmojis = faceFolderEmojis;
        this.collectionEmojis = collectionEmojis;
        this.storeEmojis = storeEmojis;
    }

    /**
     * Only the page whose key equals currentPosition gets onPageResume, and other pages are told
     * nothing. An entry whose fragment has been collected yields null from ref.get(), which fails
     * the instanceof test and is skipped.
     */
    public void resumeCurrent() {
        for (int i = 0; i < fragmentRefs.size(); i++) {
            int key = fragmentRefs.keyAt(i);
            WeakReference<Object> ref = fragmentRefs.get(key);
            if (null != ref) {
                Object fragment = ref.get();
                if (fragment instanceof StoreVisibilityListener) {
                    StoreVisibilityListener r = (StoreVisibilityListener) fragment;
                    if (currentPosition == key) {
                        r.onPageResume();
                    }
                }
            }
        }
    }

    /**
     * Stores the position first so that pages instantiated later still see it. It then walks every
     * live page: the one at position gets onPageShow and every other StoreVisibilityListener page
     * gets onPageHide. For example, moving from page 2 to page 3 hides page 2 (and any other live
     * page) and shows page 3.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        for (int i = 0; i < fragmentRefs.size(); i++) {
            int key = fragmentRefs.keyAt(i);
            WeakReference<Object> ref = fragmentRefs.get(key);
            if (null != ref) {
                Object fragment = ref.get();
                if (fragment instanceof StoreVisibilityListener) {
                    StoreVisibilityListener r = (StoreVisibilityListener) fragment;
                    if (position == key) {
                        r.onPageShow();
                    } else {
                        r.onPageHide();
                    }
                }
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page created after setCurrentPosition already ran for its position would otherwise
        // miss onPageShow, so it is sent here. The reference is then recorded so that later
        // position changes reach this page.
        Object r = super.instantiateItem(container, position);
        if (position == currentPosition) {
            if (r instanceof StoreVisibilityListener) {
                ((StoreVisibilityListener) r).onPageShow();
            }
        }
        fragmentRefs.put(position, new WeakReference<>(r));
        return r;
    }

    /**
     * The tab view's tag must be a map from names to view ids that holds "tabItemImageView", and
     * position must be a valid index into packages. Tab type "0" shows a bundled recommend icon,
     * "1" loads the preload image and "-1" shows a bundled collection icon. Other packages with no
     * chat icon path and isDefaultPackage "0" get the default icon, and the rest load their chat
     * icon with a not-downloaded placeholder.
     */
    @Override
    public void updateTabIcon(int position, View tabView) {
        Map<String, Integer> tag = (Map<String, Integer>) tabView.getTag();
        ImageView imageView = (ImageView) tabView.findViewById(tag.get("tabItemImageView"));

        EmojiPackage emojiPackage = packages.get(position);
        String tabType = emojiPackage.getTab_type();
        if (TextUtils.equals(tabType, "0")) {
            imageView.setImageDrawable(DrawableLoader.fromAsset("bqmm_recommand3x.png", context));
        } else if (TextUtils.equals(tabType, "1")) {
            ImageLoader.with(imageView)
                    .load(emojiPackage.getPreload());
        } else if (TextUtils.equals("-1", tabType)) {
            try {
                // If the asset cannot be read, the stack trace is printed and the image view keeps
                // whatever drawable it already had.
                imageView.setImageDrawable(new AssetDrawable(imageView.getResources(), "dtstore_tab_collection.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (emojiPackage.getPathofchatIcon() == null && TextUtils.equals(emojiPackage.getIsDefaultPackage(), "0")) {
            imageView.setImageDrawable(PlaceholderUtil.getDefaultIcon());
        } else {
            ImageLoader.with(imageView)
                    .placeholder(DrawableLoader.fromAsset("bqmm_default_not_download_chaticon.png", tabView.getContext()))
                    .load(emojiPackage.getChatIcon());
        }
    }

    @Override
    public int getCount() {
        if (pageType == 1) {
            // With pageType 1 and packages not yet set, the pager shows no pages rather than
            // failing.
            return null == packages ? 0 : packages.size();
        } else {
            return 1;
        }
    }

    /**
     * The checks run in order: tab type wins over the default flag, and the default flag wins over
     * is_emoji. So a package with tab type "2", isDefaultPackage "0" and is_emoji true becomes an
     * EmojiFragment, not a SmallEmojiFragment. The recommend and "-1" pages are always new; the
     * other four kinds first try a recycled fragment. Every branch except "-1" puts the package
     * under "face_folder_path".
     */
    public Fragment getItem(final int position) {
        Fragment fragment = null;
        // This is read before the pageType check, so packages must be set and must hold this
        // position even when pageType is not 1.
        EmojiPackage face_folder_path = packages.get(position);
        if (pageType == 1) {
            if ("0".equals(face_folder_path.getTab_type())) {
                RecommendFragment recommendFragment = (RecommendFragment) RecommendFragment.instantiate(context, RecommendFragment.class.getName());
                recommendFragment.setAdList(collectionEmojis);
                if (null != callback) {
                    recommendFragment.setPackageListener(callback);
                }
                // An empty or missing list is not passed to the fragment at all.
                if (null != customPackages && customPackages.size() > 0) {
                    recommendFragment.setUndownloadedPackages(customPackages);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("face_folder_path", packages.get(position));
                recommendFragment.setArguments(bundle);
                fragment = recommendFragment;
            } else if ("1".equals(face_folder_path.getTab_type())) {
                // The cache tag to match is the fragment class name followed by the package guid,
                // so only a fragment built for this same package is reused.
                fragment = this.findCachedFragment(FacePageFragment.class.getName() + face_folder_path.getGuid());
                if (null == fragment) {
                    fragment = new FacePageFragment(position);
                }
                ((FacePageFragment) fragment).setPageType(position);
                if (null != listener) {
                    ((FacePageFragment) fragment).setPreloadListener(listener);
                }
                if (null != downloadedEmojis && downloadedEmojis.get(face_folder_path.getGuid()) != null) {
                    ((FacePageFragment) fragment).setPreloadEmojis(downloadedEmojis.get(face_folder_path.getGuid()));
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("face_folder_path", packages.get(position));

                // A recycled fragment may already carry an arguments Bundle, so the package is
                // merged into that Bundle instead of replacing it.
                if (null != fragment.getArguments()) {
                    fragment.getArguments().putAll(bundle);
                } else {
                    fragment.setArguments(bundle);
                }
            } else if ("-1".equals(face_folder_path.getTab_type())) {
                final FaceFragment faceFragment = (FaceFragment) FaceFragment.instantiate(context, FaceFragment.class.getName());
                faceFragment.setPackages(storeEmojis);
                fragment = faceFragment;
            } else if (face_folder_path.getIsDefaultPackage().equals("0")) {
                fragment = this.findCachedFragment(EmojiFragment.class.getName() + face_folder_path.getGuid());
                if (null == fragment) {
                    fragment = EmojiFragment.instantiate(context, EmojiFragment.class.getName());
                }
                ((EmojiFragment) fragment).setPackages(faceFolderEmojis);
                Bundle bundle = new Bundle();
                bundle.putSerializable("face_folder_path", packages.get(position));

                if (null != fragment.getArguments()) {
                    fragment.getArguments().putAll(bundle);
                } else {
                    fragment.setArguments(bundle);
                }
            } else if (face_folder_path.is_emoji()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("face_folder_path", packages.get(position));
                // The bundle is used only when a new fragment is created; a recycled fragment
                // keeps the arguments it already has.
                fragment = this.findCachedFragment(SmallEmojiFragment.class.getName() + face_folder_path.getGuid());
                if (fragment == null) {
                    fragment = SmallEmojiFragment.instantiate(context, SmallEmojiFragment.class.getName(), bundle);
                }
                ((SmallEmojiFragment) fragment).setTargetPage(position);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("face_folder_path", packages.get(position));
                fragment = this.findCachedFragment(BigEmojiFragment.class.getName() + face_folder_path.getGuid());
                if (fragment == null) {
                    fragment = BigEmojiFragment.instantiate(context, BigEmojiFragment.class.getName(), bundle);
                }
                ((BigEmojiFragment) fragment).setPendingIndex(position);
                // Emojis are set only when recommendEmojis has an entry for this guid.
                if (null != recommendEmojis && recommendEmojis.get(face_folder_path.getGuid()) != null) {
                    ((BigEmojiFragment) fragment).setEmojis(recommendEmojis.get(face_folder_path.getGuid()));
                }
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only EmojiFragment, SmallEmojiFragment and BigEmojiFragment are kept for reuse. After
        // the normal removal, the page at this position is told it is hidden, and its weak
        // reference is deleted so that setCurrentPosition stops addressing it.
        synchronized (cachedFragments) {
            if (object instanceof BigEmojiFragment ||
                    object instanceof EmojiFragment ||
                    object instanceof SmallEmojiFragment) {
                cachedFragments.add((Fragment) object);
            }
            super.destroyItem(container, position, object);
            WeakReference<Object> ref = fragmentRefs.get(position);
            if (null != ref) {
                Object fragment = ref.get();
                if (fragment instanceof StoreVisibilityListener) {
                    StoreVisibilityListener r = (StoreVisibilityListener) fragment;
                    r.onPageHide();
                }
            }
            fragmentRefs.delete(position);
        }
    }

    /**
     * Scans the recycle list for a BaseFragment whose cache tag equals tag. A hit is removed from
     * the list and returned, and a FacePageFragment hit gets enablePreloadButton first. Entries
     * that are not BaseFragment are dropped during the scan. A null or empty tag returns null
     * without touching the list.
     */
    private Fragment findCachedFragment(final String tag) {
        Fragment ret = null;
        if (tag != null && !tag.equals("")) {
            synchronized (cachedFragments) {
                for (Iterator<Fragment> it = cachedFragments.iterator(); it.hasNext(); ) {
                    Fragment f = it.next();
                    if (BaseFragment.class.isInstance(f)) {
                        String fTag = ((BaseFragment) f).getCacheTag();
                        if (fTag != null && fTag.equals(tag)) {
                            ret = f;
                            if (fTag.startsWith(FacePageFragment.class.getName())) {
                                ((FacePageFragment) ret).enablePreloadButton();
                            }
                            it.remove();
                            return ret;
                        }
                    } else {
                        it.remove();
                    }
                }
                // keep at most 8 recycled fragments
                while (cachedFragments.size() > 8) {
                    // Index 0 holds the fragment added earliest by destroyItem, so the oldest are
                    // dropped first. A hit returns before this trim runs.
                    cachedFragments.remove(0);
                }
            }
        }
        return ret;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
        // new package list always leads to fresh getItem calls.
        return POSITION_NONE;
    }

    public void setPackages(List<EmojiPackage> packages) {
        // Copies the list so that later changes to the caller's list do not shift pages under the
        // pager. A null argument throws here.
        this.packages = new ArrayList<EmojiPackage>(packages);
    }

    public List<EmojiPackage> getPackages() {
        // Returns the adapter's own copy, so edits to it change what getCount and getItem see.
        return packages;
    }

    public void setCallback(PackageCallback callback) {
        this.callback = callback;
    }

    public void setCustomPackages(List<EmojiPackage> customPackages) {
        this.customPackages = customPackages;
    }

    public void setRecommendEmojis(Map<String, List<Emoji>> recommendEmojis) {
        this.recommendEmojis = recommendEmojis;
    }

    public void setListener(PackageListener listener) {
        this.listener = listener;
    }

    public void setDownloadedEmojis(Map<String, List<Emoji>> downloadedEmojis) {
        this.downloadedEmojis = downloadedEmojis;
    }


}
