/*
 * Arranges children left to right and wraps to a new line when the next child would pass the
 * layout's width. onMeasure sizes every child to its natural size and adds up line heights, up to
 * maxLines. onLayout then places the children from those measured sizes and collapses those past
 * the last allowed line to zero size. It also records the bottom of the last placed line, which
 * getContentHeight returns once layout has run.
 */
package com.valnezo.sdk.widget.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    private int horizontalSpacing = 5;
    private int verticalSpacing = 10;
    /**
     * Zero or any negative value means no line limit, in both measure and layout.
     */
    private int maxLines = -1;

    private int contentHeight = 0;

    public FlowLayout(Context context) {
        super(context);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();

        int layoutWidth = r - l;
        // starting past the right edge puts the first child on a new line
        int xpos = layoutWidth;
        int ypos = 0;
        int line = 0;
        // Starting one spacing above zero makes the first wrap give ypos 0 and bottom equal to
        // that child's height.
        int bottom = -verticalSpacing;

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int right = xpos + width;

            if (right > layoutWidth) {
                line++;

                if (maxLines > 0 && line > maxLines) {
                    // children beyond the last allowed line are collapsed
                    xpos = 0;
                    ypos = 0;
                    bottom = 0;
                    right = 0;
                } else {
                    xpos = 0;
                    ypos = bottom + verticalSpacing;
                    // A line's top and bottom come from its first child, and later children on
                    // that line are laid out with the same top and bottom.
                    bottom += height + verticalSpacing;
                    right = width;
                    // This is only updated when a line within the limit starts, so it holds the
                    // bottom of the last visible line.
                    contentHeight = bottom;
                }
            }
            child.layout(xpos, ypos, right, bottom);

            xpos = right + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int line = 1;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        int xpos = 0;

        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size
            // whatever the parent width.
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            xpos += childWidth;

            if (height == 0) {
                height = childHeight;
            }

            // xpos here already includes the spacing after the previous child, so wrapping depends
            // on widths plus spacings.
            if (xpos > width) {
                line++;

                if (maxLines <= 0 || line <= maxLines) {
                    height += (verticalSpacing + childHeight);

                    xpos = childWidth;
                } else {
                    break;
                }
            }

            xpos += horizontalSpacing;
        }

        // The height spec is not consulted; the height is the sum of the counted lines.
        setMeasuredDimension(width, height);
    }

    public int getContentHeight() {
        return contentHeight;
    }
}
