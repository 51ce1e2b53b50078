/*
 * Supplies FacePageFragment's prebuilt page grids to its ViewPager. Each page index maps to the
 * GridView at that index, which is attached on instantiateItem, detached on destroyItem and never
 * recreated.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

public final class FacePagerAdapter extends PagerAdapter {
    private final GridView[] gridViews;
    final FacePageFragment fragment;

    public FacePagerAdapter(FacePageFragment fragment2, GridView[] gridViews2) {
        fragment = fragment2;
        gridViews = gridViews2;
    }

    @Override
    public final int getCount() {
        return gridViews.length;
    }

    public final boolean isViewFromObject(View arg0, Object arg1) {
        // The key returned by instantiateItem is the GridView itself, so reference equality
        // matches a view to its key.
        return arg0 == arg1;
    }

    @Override
    public final int getItemPosition(Object object) {
        // The default keeps every page's position unchanged on notifyDataSetChanged.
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
