/*
 * ListView for use inside a ScrollView. Its measured height can be capped, and on touch-down it
 * asks the parent ScrollView not to intercept the gesture, handing interception back on cancel.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollAwareListView extends ListView {

    /**
     * Must be set through setParentScrollView before any touch arrives, because
     * requestParentIntercept uses it without a check.
     */
    ScrollView parentScrollView;

    public void setParentScrollView(ScrollView parentScrollView)
    {
        this.parentScrollView = parentScrollView;
    }
    /**
     * Starts at 0; only a value of -1 or below leaves the parent's height spec unchanged.
     */
    private int fixedHeight;

    public void setFixedHeight(int height)
    {
        this.fixedHeight = height;
    }

     public ScrollAwareListView(Context context) {
        super(context);
     }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(fixedHeight > -1){
            // AT_MOST lets the list be shorter than fixedHeight but never taller; for example, 300
            // caps the height at 300 px.
            int newHeightSpec = View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.AT_MOST);
            heightMeasureSpec = newHeightSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        System.out.println(getChildAt(0));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On touch-down keep the parent ScrollView from taking the gesture.
                requestParentIntercept(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                requestParentIntercept(true);
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Inverts the flag: passing true lets the parent intercept again, passing false blocks it.
     */
    private void requestParentIntercept(boolean intercept) {
        parentScrollView.requestDisallowInterceptTouchEvent(!intercept);
    }
}
