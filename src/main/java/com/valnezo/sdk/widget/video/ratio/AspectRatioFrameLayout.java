/*
 * Frame layout whose height is forced from its measured width and a width:height ratio, square by
 * default. A non-positive ratio component makes it measure normally. Children added with
 * addView(View) fill it.
 */
package com.valnezo.sdk.widget.video.ratio;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {
  private int ratioWidth = 1, ratioHeight = 1;

  public AspectRatioFrameLayout(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (ratioWidth > 0 && ratioHeight > 0) {
      // Example: width 400 with ratio 16:9 gives exactly 225, whatever height spec came in.
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(
          (int) (1.0 * MeasureSpec.getSize(widthMeasureSpec) / ratioWidth * ratioHeight),
          MeasureSpec.EXACTLY);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setAspectRatio(int width, int height) {
    this.ratioWidth = width;
    this.ratioHeight = height;
    requestLayout();
  }

  @Override
  public void addView(View child) {
    super.addView(child, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }
}
