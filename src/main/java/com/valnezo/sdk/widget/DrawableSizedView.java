/*
 * Measures a view from the intrinsic size of its GifImageDrawable background whenever the parent
 * does not fix both dimensions, keeping the image's aspect ratio and capping extreme shapes; in
 * all other cases View's default measuring applies.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.image.GifImageDrawable;

/**
 * 根据背景GifImageDrawable的固有尺寸测量自身大小的View。
 */
public class DrawableSizedView extends View {
    public DrawableSizedView(Context context) {
        super(context);
    }

    /**
     * Example with exact width 300 and intrinsic size 100 x 400: height becomes 1200, capped at 2
     * x 300 = 600. With exact height 200 and intrinsic 400 x 100: width becomes 800, capped at
     * (int)(1.7 x 200) = 340. Any AT_MOST limit is applied last.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);

        boolean exactW = (specModeW == MeasureSpec.EXACTLY);
        boolean exactH = (specModeH == MeasureSpec.EXACTLY);
        boolean atMostW = (specModeW == MeasureSpec.AT_MOST);
        boolean atMostH = (specModeH == MeasureSpec.AT_MOST);

        // When both sizes are EXACTLY, or the background is not a GifImageDrawable, measuring
        // falls through to the default below.
        if (!exactW || !exactH) {
            // 按照内容确定尺寸=intrinsicWidth, intrinsicHeight
            final Drawable background = getBackground();
            if (background != null && (background instanceof GifImageDrawable)) {
                GifImageDrawable drawable = (GifImageDrawable) background;

                int width;
                int height;
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                if (exactW) {
                    // 如果宽度能确定，则根据宽高比例，选择合适的高度
                    width = specSizeW;
                    // 宽度和高度同比缩放
                    height = (int) ((float) specSizeW * intrinsicHeight / intrinsicWidth);
                    if (height > 2 * width) {
                        height = 2 * width;
                    }
                } else if (exactH) {
                    // 如果高度能确定，则根据宽高比例，选择合适的宽度
                    height = specSizeH;
                    // 宽度和高度同比缩放
                    width = (int) ((float) specSizeH * intrinsicWidth / intrinsicHeight);
                    if (width > 1.7 * height) {
                        width = (int) (1.7 * height);
                    }
                } else {
                    // 如果高度和宽度都未知，则使用原始图像的尺寸
                    width = DisplayUtils.dpToPx(getContext(), intrinsicWidth);
                    height = DisplayUtils.dpToPx(getContext(), intrinsicHeight);
                }
                if (atMostW && width > specSizeW) {
                    // 如果测量的宽过大，采用上限的值
                    width = specSizeW;
                }
                if (atMostH && height > specSizeH) {
                    // 如果测量的高过大，采用上限的值
                    height = specSizeH;
                }
                setMeasuredDimension(width, height);
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
