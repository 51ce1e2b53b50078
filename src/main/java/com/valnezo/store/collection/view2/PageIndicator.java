/*
 * Draws a horizontal page indicator with one dot per page and the selected page's dot in a darker
 * colour. setCount stores the page count, recomputes the natural width and requests a new layout,
 * while setSelected only triggers a redraw. onMeasure asks for that natural width, capped by the
 * available width, and a height of one dot. onDraw spreads the dots across whatever width was
 * granted, and switches to a track with one sliding marker when the dots would sit too close
 * together.
 */
package com.valnezo.store.collection.view2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.valnezo.sdk.image.DisplayUtils;

public class PageIndicator extends View {
  private final float dotSize;
  private final float dotGap;
  private final Paint inactivePaint = new Paint();
  private final Paint activePaint = new Paint();
  private int count = 1;
  private int selected = 0;
  private int contentWidth = 0;

  public PageIndicator(Context context) {
    super(context);

    this.dotSize = DisplayUtils.toPxFloat(context, 8);
    this.dotGap = DisplayUtils.toPxFloat(context, 10);

    inactivePaint.setColor(0xffe6e6e6);
    inactivePaint.setStyle(Paint.Style.FILL);
    inactivePaint.setStrokeWidth(DisplayUtils.toPxFloat(context, 1));
    activePaint.setColor(0xff959595);
    activePaint.setStyle(Paint.Style.FILL);
  }

  public void setCount(int count) {
    this.count = count;
    computeWidth();
    requestLayout();
  }

  public void setSelected(int selected) {
    this.selected = selected;
    invalidate();
  }

  private void computeWidth() {
    // With converted sizes of 8 and 10 and a count of 3, this gives 18 * 3 - 10 = 44, so there is
    // no trailing gap after the last dot.
    contentWidth = Math.round((dotGap + dotSize) * count - dotGap);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // The spec's mode is ignored, so the size is used as an upper bound and the width shrinks to
    // the content whenever the content fits.
    if (width >= contentWidth) {
      width = Math.round(contentWidth);
    }

    int height = Math.round(dotSize);

    setMeasuredDimension(width, height);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int width = getWidth();
    // The spare width is spread over the gaps between dots, and Math.max avoids dividing by zero
    // for a single dot; with a width of 44 and 3 dots, step = 8 + 20 / 2 = 18.
    float step = dotSize + (width - dotSize * count) / Math.max(1, count - 1);
    float radius = dotSize / 2;
    float margin = dotSize / 2;

    // Separate dots are drawn only while each centre is more than one and a half dot sizes from
    // the next; 18 > 12, so the example draws dots centred at 4, 22 and 40.
    if (step > dotSize * 1.5) {
      for (int i = 0; i < count; i++) {
        float dotX = margin + step * i;
        float dotY = margin;

        canvas.drawCircle(dotX, dotY, radius,
          i == selected ? activePaint : inactivePaint);
      }
    } else {
      // too little room for separate dots: draw a track with a single marker
      float startX = radius;
      float endX = width - radius;
      float y = radius;

      canvas.drawLine(startX, y, endX, y, inactivePaint);
      // The marker moves along the track by an equal share of the track length per page, reaching
      // the right end at index count - 1.
      canvas.drawCircle(
        margin + (width - dotSize) / Math.max(1, count - 1) * selected, margin, radius, activePaint);
    }
  }
}
