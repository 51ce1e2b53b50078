/*
 * Pages a fixed array of GridViews in a ViewPager: each position adds its GridView to the pager
 * and uses that same view as the page key, so isViewFromObject is an identity check.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

public final class GridPagerAdapter extends PagerAdapter {
    private final GridView[] pages;

    public GridPagerAdapter(GridView[] pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view == object)
            return true;
        else
            return false;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Removal uses the array entry for the position rather than the passed object; both are the
     * same view because instantiateItem returned it.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages[position]);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages[position]);
        return pages[position];
    }
}
