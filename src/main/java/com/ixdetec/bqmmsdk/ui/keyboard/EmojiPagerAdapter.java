/*
 * Serves a fixed array of prebuilt GridView pages to a ViewPager, one page per element. Pages are
 * added to and removed from the pager as it asks, and are never rebuilt.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

public final class EmojiPagerAdapter extends PagerAdapter {
    private final GridView[] gridViews;
    final EmojiDownloadFragment fragment;

    public EmojiPagerAdapter(EmojiDownloadFragment fragment2, GridView[] gridViews2) {
        fragment = fragment2;
        gridViews = gridViews2;
    }

    @Override
    public final int getCount() {
        return gridViews.length;
    }

    /**
     * instantiateItem returns the page view itself as its key, so identity comparison is enough.
     */
    public final boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public final int getItemPosition(Object object) {
        // The inherited result is POSITION_UNCHANGED, so notifyDataSetChanged leaves existing
        // pages in place.
        return super.getItemPosition(object);
    }

    public final void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView(gridViews[arg1]);
    }

    public final Object instantiateItem(View arg0, int arg1) {
        ((ViewPager) arg0).addView(gridViews[arg1]);
        return gridViews[arg1];
    }
}
