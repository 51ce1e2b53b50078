/*
 * Pages a fixed array of ready-made emoji grids through a ViewPager, adding a grid when the pager
 * asks for its position and removing it when that page is destroyed.
 */
package com.ixdetec.bqmmsdk.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

public final class EmojiPagerAdapter extends PagerAdapter {

    final EmojiView owner;
    private final GridView[] pages;

    public EmojiPagerAdapter(EmojiView owner, GridView[] pages) {
        this.owner = owner;
        this.pages = pages;
    }

    @Override
    public final int getCount() {
        return pages.length;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself as the page key, so identity is enough to match
        // a view to its key.
        return view == object;
    }

    @Override
    public final int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public final void destroyItem(View container, int position, Object object) {
        ViewPager pager;

        // The container must be a ViewPager, or the cast throws.
        pager = (ViewPager) container;
        pager.removeView(pages[position]);
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        ViewPager pager;

        pager = (ViewPager) container;
        pager.addView(pages[position]);
        return pages[position];
    }
}
