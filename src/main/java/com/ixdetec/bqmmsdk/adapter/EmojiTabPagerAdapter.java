/*
 * Drives the emoji keyboard's ViewPager and its sliding tab strip from a list of EmojiPackage
 * objects: each package yields one tab icon through bindTab and one page fragment through getItem.
 * The fragment and icon a package gets depend on its tab type, default flag and is_emoji flag.
 * Emoji grid, big emoji and default keyboard fragments removed by destroyItem go into a shared
 * pool, and findCachedFragment hands one back when a later page asks for the same class and guid.
 * Until setPackages is called the pager sees zero pages; the other setters feed listeners and
 * emoji lists into fragments as they are built.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetec.baseframe.ui.TaggedFragment;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.EmojiSpans;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.emoji.recommend.FaceFragment;
import com.ixdetec.bqmmsdk.emojikeyboard.BigEmojiFragment;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiFragmentListener;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiGridFragment;
import com.ixdetec.bqmmsdk.emojikeyboard.EmojiKeyboardFragment;
import com.ixdetec.bqmmsdk.emojikeyboard.SlidingTabStrip;
import com.ixdetec.bqmmsdk.emojikeyboard.FacePageFragment;
import com.ixdetec.bqmmsdk.emojikeyboard.PackageListener;
import com.ixdetec.bqmmsdk.emojikeyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ViewPager's adapter
 */

public final class EmojiTabPagerAdapter extends FragmentStatePagerAdapter implements SlidingTabStrip.TabViewBinder {
    /**
     * Copy made by setPackages; every position in getItem and bindTab indexes into it.
     */
    private List<EmojiPackage> packages;
    private PackageListener tabListener;
    /**
     * Handed to the recommend fragment only when it is non-empty.
     */
    private List<EmojiPackage> pendingPackages;
    /**
     * Keyed by package guid: emojiMap supplies big emoji fragments and secondEmojiMap supplies
     * preload (type 1) pages; setters may replace either with null, which getItem checks for.
     */
    private Map<String, List<Emoji>> emojiMap = new HashMap<String, List<Emoji>>();
    private Map<String, List<Emoji>> secondEmojiMap = new HashMap<String, List<Emoji>>();
    private EmojiFragmentListener emojiListener;
    /**
     * Fixed at 1, so getCount and getItem always take the one-page-per-package branch.
     */
    private final int tabMode = 1;
    /**
     * Pool of removed fragments kept for reuse; destroyItem adds to it and findCachedFragment
     * takes from it and trims it, both while locking on the list itself.
     */
    private final ArrayList<Fragment> cachedFragments = new ArrayList<Fragment>();
    private Context context;

    public EmojiTabPagerAdapter(FragmentManager fragmentManager, int type, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void bindTab(int position, View convertView) {
        // The tab view's tag is a map from view name to id; the icon ImageView is looked up
        // through it on every bind.
        Map<String, Integer> idMap = (Map<String, Integer>) convertView.getTag();
        ImageView tabItemImageView = (ImageView) convertView.findViewById(idMap.get("tabItemImageView"));

        EmojiPackage emojiPackage = packages.get(position);

        // Tab type "0" shows the recommend asset and type "1" loads the preload image. A default
        // package with no chat icon path gets the built-in icon. Anything else loads its chat
        // icon, with the not-downloaded asset as the default drawable. Type "-1" shows the
        // collection asset.
        String tabType = emojiPackage.getTab_type();
        if (TextUtils.equals(tabType, "0")) { //recommand
            tabItemImageView.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_recommand3x.png", context));
            return;
        } else if (TextUtils.equals(tabType, "1")) {
            ImageLoader.with(tabItemImageView).load(emojiPackage.getPreload());
            return;
        } else if (TextUtils.equals(tabType, "-1")) {
            tabItemImageView.setImageDrawable(DrawableFactory.loadAssetDrawable("dtstore_tab_collection.png", context));
            return;
        } else if (emojiPackage.getPathofchatIcon() == null && TextUtils.equals(emojiPackage.getIsDefaultPackage(), "0")) {
            tabItemImageView.setImageDrawable(EmojiSpans.defaultIcon());
            return;
        } else {
            ImageLoader.with(tabItemImageView).defaultDrawable(DrawableFactory.loadAssetDrawable("bqmm_default_not_download_chaticon.png", convertView.getContext())).load(emojiPackage.getChatIcon());
        }
    }

    @Override
    public int getCount() {
        if (tabMode == 1) {
            // packages stays null until setPackages runs, which is reported as zero pages.
            return packages == null ?
                    0 : packages.size();
        } else {
            return 1;
        }
    }

    /**
     * The fragment kind is chosen in this order: tab type "-1", "0", "1", default package "0",
     * is_emoji, otherwise big emoji. Every kind except FaceFragment and RecommendFragment may come
     * from the pool, so position and arguments are set again on each call.
     */
    public Fragment getItem(int position) {
        EmojiPackage emojiPackage = packages.get(position);
        Fragment f = null;
        if (tabMode == 1) {
            if ("-1".equals(emojiPackage.getTab_type())) {
                f = new FaceFragment();
            } else if ("0".equals(emojiPackage.getTab_type())) {
                // A new recommend fragment is built on every call; the listener and pending
                // packages are attached only when present.
                f = new RecommendFragment(position);
                if (tabListener != null)
                    ((RecommendFragment) f).setListener(tabListener);

                if (pendingPackages != null && pendingPackages.size() > 0)
                    ((RecommendFragment) f).setPendingPackages(pendingPackages);

                Bundle arg = new Bundle();
                arg.putSerializable("face_folder_path", packages.get(position));
                f.setArguments(arg);
            } else if ("1".equals(emojiPackage.getTab_type())) {
                // Reuse looks for a pooled fragment whose cache tag is the class name followed by
                // the guid, e.g. guid abc gives the FacePageFragment class name with abc appended.
                f = findCachedFragment(FacePageFragment.class.getName() + emojiPackage.getGuid());
                if (f == null)
                    f = new FacePageFragment(position);
                ((FacePageFragment) f).setPageTarget(position);
                if (emojiListener != null) {
                    ((FacePageFragment) f).setPreloadListener(emojiListener);
                }
                if (secondEmojiMap != null && secondEmojiMap.get(emojiPackage.getGuid()) != null) {
                    ((FacePageFragment) f).setEmojis(secondEmojiMap.get(emojiPackage.getGuid()));
                }

                Bundle arg = new Bundle();
                arg.putSerializable("face_folder_path", packages.get(position));
                // A reused fragment already has arguments, so the package is merged into that
                // bundle rather than replacing it; a new fragment gets the bundle directly.
                if (f.getArguments() != null) {
                    f.getArguments().putAll(arg);
                } else
                    f.setArguments(arg);
            } else if (emojiPackage.getIsDefaultPackage().equals("0")) {
                f = findCachedFragment(EmojiKeyboardFragment.class.getName() + emojiPackage.getGuid());
                if (f == null)
                    f = new EmojiKeyboardFragment(position, EmojiKeyboardFragment.LoadState.LOADED);

                ((EmojiKeyboardFragment) f).setShowType(position);
                Bundle arg = new Bundle();
                arg.putSerializable("face_folder_path", packages.get(position));
                if (f.getArguments() != null) {
                    f.getArguments().putAll(arg);
                } else
                    f.setArguments(arg);
            } else if (emojiPackage.is_emoji()) {
                // This bundle reaches only a newly instantiated fragment; a pooled one keeps the
                // arguments it was created with and only gets its page target updated.
                Bundle arg1 = new Bundle();
                arg1.putSerializable("face_folder_path", packages.get(position));

                f = findCachedFragment(EmojiGridFragment.class.getName() + emojiPackage.getGuid());
                if (f == null)
                    f = EmojiGridFragment.instantiate(context, EmojiGridFragment.class.getName(), arg1);
                ((EmojiGridFragment) f).setPageTarget(position);
            } else {
                Bundle arg3 = new Bundle();
                arg3.putSerializable("face_folder_path", packages.get(position));

                f = findCachedFragment(BigEmojiFragment.class.getName() + emojiPackage.getGuid());
                if (f == null)
                    f = BigEmojiFragment.instantiate(context, BigEmojiFragment.class.getName(), arg3);
                ((BigEmojiFragment) f).setTargetPage(position);

                // Emojis are pushed only when the map holds a list for this guid; otherwise the
                // fragment keeps whatever list it already had.
                if (emojiMap != null && emojiMap.get(emojiPackage.getGuid()) != null) {
                    ((BigEmojiFragment) f).setEmojis(emojiMap.get(emojiPackage.getGuid()));
                }
            }
        }

        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Locking the pool stops additions here from interleaving with a lookup or trim in
        // findCachedFragment.
        synchronized (cachedFragments) {

            // Only these three kinds enter the pool; recommend, face and preload page fragments
            // are released without being kept.
            if (object instanceof BigEmojiFragment
                    || object instanceof EmojiKeyboardFragment
                    || object instanceof EmojiGridFragment) {
                cachedFragments.add((Fragment) object);
            }

            // The superclass still removes the fragment from the FragmentManager and saves its
            // state; the pool only keeps a reference for later reuse.
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Returns and removes the first pooled fragment whose cache tag equals class_tag, or null; a
     * null or empty tag never matches.
     */
    private Fragment findCachedFragment(String class_tag) {
        if (class_tag == null || class_tag.equals(""))
            return null;

        synchronized (cachedFragments) {
            Iterator<Fragment> iterator = cachedFragments.iterator();
            while (iterator.hasNext()) {

                Fragment fragment = iterator.next();
                // Entries that are not TaggedFragment have no cache tag, so they are dropped
                // during the scan.
                if (!TaggedFragment.class.isInstance(fragment)) {
                    iterator.remove();
                    continue;
                }

                TaggedFragment clickable = (TaggedFragment) fragment;
                String owner_tag = clickable.getCacheTag();
                if (owner_tag != null && owner_tag.equals(class_tag)) {

                    // A FacePageFragment match is reset with prepareForReuse before it is
                    // returned.
                    if (owner_tag.startsWith(FacePageFragment.class.getName())) {
                        ((FacePageFragment) fragment).prepareForReuse();
                    }

                    iterator.remove();
                    return fragment;
                }
            }

            // Trimming runs only on a miss: with 10 pooled fragments and no match, the two oldest
            // at the front are removed, leaving 8.
            while (cachedFragments.size() > 8)
                cachedFragments.remove(0);

            return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Class names are compared exactly, so a subclass of any of these falls through to the
        // superclass answer.
        if ((object.getClass().getName().equals(RecommendFragment.class.getName()))
                || (object.getClass().getName().equals(EmojiGridFragment.class.getName()))
                || (object.getClass().getName().equals(BigEmojiFragment.class.getName()))
                || (object.getClass().getName().equals(FacePageFragment.class.getName()))
                || (object.getClass().getName().equals(EmojiKeyboardFragment.class.getName()))
                || (object.getClass().getName().equals(FaceFragment.class.getName()))
                ) {
            // POSITION_NONE makes the pager destroy and rebuild these pages on every
            // notifyDataSetChanged, so a changed package list is re-read through getItem.
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    public void setPackages(List<EmojiPackage> pkgs) {
        // A copy is stored, so later changes to the caller's list do not reach the pager until
        // setPackages is called again and the adapter is notified.
        this.packages = new ArrayList<EmojiPackage>(pkgs);
    }

    public List<EmojiPackage> getPackages() {
        // Returns the internal copy itself, so changes made through it affect what getCount and
        // getItem see.
        return this.packages;
    }

    public void setTabListener(PackageListener tabListener) {
        this.tabListener = tabListener;
    }

    public void setPendingPackages(List<EmojiPackage> pendingPackages) {
        this.pendingPackages = pendingPackages;
    }

    public void setEmojiMap(Map<String, List<Emoji>> emojiMap) {
        this.emojiMap = emojiMap;
    }

    public void setEmojiListener(EmojiFragmentListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    public void setSecondEmojiMap(Map<String, List<Emoji>> emojiMap) {
        this.secondEmojiMap = emojiMap;
    }
}
