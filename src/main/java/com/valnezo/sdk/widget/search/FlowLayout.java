/*
 * Places children left to right and starts a new row when the next child would pass the available
 * width, with gaps between items and between rows. onMeasure and onLayout apply the same wrap
 * test, so the height counted in measuring matches where children are put. When maxLines is
 * positive, both passes remove every child from the first one that would open an extra row onward.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class FlowLayout extends ViewGroup {

    private int horizontalSpacing;

    private int verticalSpacing;

    private int maxLines;

    /**
     * Default spacing is 5 px between items and 10 px between rows; a maxLines of -1, or any value
     * up to 0, means no row limit.
     */
    public FlowLayout(Context context) {
        super(context);
        horizontalSpacing = 5;
        verticalSpacing = 10;
        maxLines = -1;
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
    }

    public void setMaxLines(int lines) {
        maxLines = lines;
    }

    /**
     * Places each child at its measured size, left to right, and moves to a new row below the
     * current one when the child doesn't fit.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();
        int row = 1;
        int lineWidth = 0;
        int lineBottom = 0;
        int xpos = 0;
        int ypos = 0;
        int childWidth = 0;
        int childHeight = 0;
        int width = r - l;
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            if (lineBottom == 0) {
                lineBottom = childHeight;
            }

            // xpos already includes the gap after the previous child: with width 100, spacing 5
            // and three 40 px children, the right edges come to 40 and 85, and the third would end
            // at 130, so it wraps.
            lineWidth = xpos + childWidth;

            // The row's right edge, horizontal spacing included, decides the wrap.
            if (lineWidth > width) {
                xpos = 0;
                // The new row starts one vertical gap below the previous row's bottom, and that
                // row's bottom is taken from the child that opened it.
                ypos = lineBottom + verticalSpacing;
                lineBottom = ypos + childHeight;
                lineWidth = childWidth;
                row++;
                if (maxLines > 0 && row > maxLines) {
                    // Children from this one on are removed from the group, not just skipped.
                    removeViews(i, count - i);
                    break;
                }
            }
            // 重设高宽
            child.layout(xpos, ypos, lineWidth, lineBottom);
            xpos = lineWidth + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        int row = 1;
        int lineWidth = 0;
        int maxWidth = 0;
        int childWidth = 0;
        int childHeight = 0;

        // 获取宽度类型
        int widthType = MeasureSpec.getMode(widthMeasureSpec);
        // 获取宽度值
        if (widthType == MeasureSpec.UNSPECIFIED) {
            maxWidth = width;
        }else {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        int count = this.getChildCount();

        for (int i=0; i<count; i++) {
            View child = this.getChildAt(i);
            // A spec of 0 is UNSPECIFIED mode with size 0, so each child reports its natural size.
            child.measure(0, 0);
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            // Spacing is added only before a row's second and later items, matching the xpos
            // arithmetic in onLayout.
            lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + childWidth;
            if (height == 0) {
                height = childHeight;
            }
            if (lineWidth > maxWidth) {
                lineWidth = childWidth;
                // Each new row adds one gap plus the height of the child that opened it.
                height = height + verticalSpacing + childHeight;
                row++;
                if (maxLines > 0 && row > maxLines) {
                    removeViews(i, count - i);
                    break;
                }
            }

        }
        // The reported width is the full available width, not the widest row.
        this.setMeasuredDimension(maxWidth, height);
    }
}
