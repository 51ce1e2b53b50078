/*
 * Scans a Spannable code point by code point. For each code point that the SDK's web handler maps
 * to a drawable, it attaches an EmojiImageSpan sized to fit a square derived from the text paint.
 * Drawables are cached per call by code point, and characters covered by an excluded span type are
 * skipped. defaultIcon uses the emoji handler's tab icon or falls back to a bundled asset.
 */
package com.ixdetec.bqmmsdk.cache;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.Spanned;
import android.util.SparseArray;

import com.ixdetec.bqmmsdk.emojikeyboard.EmojiHandler;
import com.ixdetec.bqmmsdk.emojikeyboard.WebGifListener;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.widget.EmojiImageSpan;

public final class EmojiSpans {

    public static void drawEmojis(Spannable text, Paint paint) {
        // Covers the whole text with a square whose side is the paint's text size, and excludes no
        // span types.
        drawEmojisInRange(text, 0, text.length(), new Rect(0, 0, (int) paint.getTextSize(), (int) paint.getTextSize()), noSpanTypes);
    }

    public static void drawEmojis(Spannable text, int start, int end, float scale, Paint textPaint, Class[] excludeTypes) {
        // The side is the text size times scale, truncated, e.g. scale 1.5 and text size 20 give
        // 30.
        int size = (int) (scale * textPaint.getTextSize());
        Rect drawBounds = new Rect(0, 0, size, size);
        // end is used as a length here: the range runs from start to start + end.
        drawEmojisInRange(text, start, start + end, drawBounds, excludeTypes);
    }

    private static void drawEmojisInRange(Spannable text, int start, int end, Rect destBounds, Class[] excludeTypes) {
        // Null results are cached too, so a code point with no drawable is looked up only once per
        // call.
        SparseArray<Drawable> cache = new SparseArray<Drawable>();
        WebGifListener webHandler = SdkManager.getInstance().getWebHandler();

        if (webHandler == null) {
            return;
        }

        for (int i = start; i < end; ) {
            // Stepping by whole code points gives a surrogate pair one span covering both chars.
            int codePoint = Character.codePointAt(text, i);
            int codePointEnd = i + Character.charCount(codePoint);

            Drawable drawable;
            if (cache.indexOfKey(codePoint) >= 0) {
                drawable = cache.get(codePoint);
            } else {
                drawable = webHandler.getDrawable(codePoint);
                cache.put(codePoint, drawable);
            }

            if (drawable == null) {
                i = codePointEnd;
                continue;
            }

            boolean isExcluded = false;
            // Any span overlapping this code point whose class is in excludeTypes causes it to be
            // skipped.
            Object[] spans = text.getSpans(i, codePointEnd, Object.class);
            if (excludeTypes != null) {
                for (Object span : spans) {
                    for (Class excludeType : excludeTypes) {
                        isExcluded = isExcluded || excludeType.isInstance(span);
                    }
                }
            }

            if (isExcluded) {
                // Do not draw the drawable for texts with certain spans
                i = codePointEnd;
                continue;
            }

            int actualWidth = drawable.getIntrinsicWidth();
            int actualHeight = drawable.getIntrinsicHeight();

            Rect bounds = new Rect(destBounds);

            int width = destBounds.width();
            int height = destBounds.height();

            // First scales the drawable to the box width. If the scaled height fits, the box is
            // inset vertically to center it; otherwise the drawable is scaled to the height and
            // the box is inset horizontally. E.g. a 30x30 box and a 60x40 drawable give height 20
            // and an inset of 5 top and bottom.
            double gifHeightZoomInWidth = (double) actualHeight * ((float) width / (float) actualWidth);
            if (gifHeightZoomInWidth <= height) {
                bounds.inset(0, (int) ((height - gifHeightZoomInWidth) / 2));
            } else {
                double gifWidthZoomInHeight = (double) actualWidth * ((float) height / (float) actualHeight);
                bounds.inset((int) ((width - gifWidthZoomInHeight) / 2), 0);
            }

            drawable.setBounds(bounds);
            EmojiImageSpan emojiImageSpan = new EmojiImageSpan(drawable);
            // Exclusive at both ends, so text typed next to the emoji is not added to the span.
            text.setSpan(emojiImageSpan, i, codePointEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            i = codePointEnd;
        }
    }

    private static Class[] noSpanTypes = new Class[0];

    public static Drawable defaultIcon() {
        EmojiHandler handler = SdkManager.getInstance().getEmojiHandler();
        if (handler != null) {
            Drawable icon = handler.getTabIcon();
            if (icon != null) {
                return icon;
            }
        }

        // Used when there is no emoji handler or it has no tab icon.
        return DrawableFactory.loadAssetDrawable("bqmm_default_chaticon.png", SdkManager.getInstance().getContext());
    }
}
