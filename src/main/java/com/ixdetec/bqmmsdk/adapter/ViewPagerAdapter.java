/*
 * Pages through a fixed array of views built by the caller, adding a page's view to the pager when
 * it is needed and removing it when it leaves.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerAdapter extends PagerAdapter {

    private final View[] pages;

    public ViewPagerAdapter(View[] pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // The same view objects are reused, so each one must be removed here before it can be
        // added to the container again.
        container.removeView(pages[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }
}
