/*
 * A View that measures itself from the intrinsic size of a GifDrawable set as its background,
 * keeping the GIF's aspect ratio. When both dimensions are EXACTLY, or the background is not a
 * GifDrawable, normal measuring applies. Any AT_MOST limit is applied after the size is computed.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.image.GifDrawable;

public final class DrawableSizeView extends View {
    public DrawableSizeView(Context context) {
        super(context);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int mHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);

        boolean mWidthExactly = mWidthMode == MeasureSpec.EXACTLY;
        boolean mHeightExactly = mHeightMode == MeasureSpec.EXACTLY;
        boolean mWidthAtMost = mWidthMode == MeasureSpec.AT_MOST;
        boolean mHeightAtMost = mHeightMode == MeasureSpec.AT_MOST;

        Drawable drawable = getBackground();
        if (drawable != null && drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            // Both dimensions exact leaves nothing to derive, so default measuring is used.
            if (!mWidthExactly || !mHeightExactly){
                int width, height, intrinsicWidth, intrinsicHeight;
                intrinsicWidth = gifDrawable.getIntrinsicWidth();
                intrinsicHeight = gifDrawable.getIntrinsicHeight();
                if (mWidthExactly) {
                    width = mWidth;
                    // Height follows the aspect ratio and is capped at twice the width. For
                    // example, width 200 with an intrinsic 100×300 gives 600, which is capped to
                    // 400.
                    height = (int) (((float) width * intrinsicHeight) / intrinsicWidth);
                    if (height > width * 2) {
                        height = width * 2;
                    }
                } else if (mHeightExactly) {
                    height = mHeight;
                    // Width follows the aspect ratio and is capped at 1.7 times the height. For
                    // example, height 100 with an intrinsic 400×100 gives 400, which is capped to
                    // 170.
                    width = (int) (((float) height * intrinsicWidth) / intrinsicHeight);
                    if (width > height * 1.7) {
                        width = (int) (height * 1.7);
                    }
                } else {
                    // With neither dimension fixed, the intrinsic sizes are passed through
                    // DensityUtils.dpToPx.
                    width = DensityUtils.dpToPx(getContext(), intrinsicWidth);
                    height = DensityUtils.dpToPx(getContext(), intrinsicHeight);
                }
                // AT_MOST limits clamp each side on its own, so the clamped result may no longer
                // keep the aspect ratio.
                if (mWidthAtMost && width > mWidth) {
                    width = mWidth;
                }
                if (mHeightAtMost && height > mHeight) {
                    height =  mHeight;
                }

                setMeasuredDimension(width, height);
                return;
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
