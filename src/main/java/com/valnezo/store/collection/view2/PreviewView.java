/*
 * Shows a large preview of one sticker item in one of two child views stacked in the same square:
 * a GIF view for items of type "gif" and an emoji preview view for items of type "emoji". setItem
 * picks which child is visible and loads it, and returns early on success. In every other case it
 * falls through to clearing the GIF and hiding both children. onLayout centres both children at
 * the emoji view's preview size, and the view passes touches on without handling them.
 */
package com.valnezo.store.collection.view2;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valnezo.sdk.widget.GifView;
import com.valnezo.store.emoji.model.EmojiItem;
import com.valnezo.store.emoji.model.GifEmoji;
import com.valnezo.store.emoji.model.StaticEmoji;
import com.ixdetec.bqmmsdk.emoji.recommend.FaceFragment.Item;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;

import org.json.JSONArray;

public class PreviewView extends ViewGroup {
  private Item item;

  // emoji
  private EmojiPreviewView emojiView;

  // gif
  private GifView gifView;

  public PreviewView(Context context) {
    super(context);

    // emoji
    emojiView = new EmojiPreviewView(context);
    addView(emojiView);

    // gif
    gifView = new GifView(context);
    addView(gifView);
  }

  public void setItem(Item item) {
    this.item = item;
    EmojiItem emoticonItem = null;
    if (item != null && item.sticker != null) {
      emoticonItem = item.sticker;
      if (TextUtils.equals(emoticonItem.emojiType, "gif")) {
        emojiView.setVisibility(GONE);
        gifView.setVisibility(VISIBLE);
        if (emoticonItem.emoji != null) {
          try {
            // A failed cast or load is caught here, and control then falls through to the clearing
            // code below instead of returning.
            GifEmoji gif = (GifEmoji) emoticonItem.emoji;
            gifView.load(gif.main, -1, -1, null);
            return;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else if (TextUtils.equals(emoticonItem.emojiType, "emoji")) {
        emojiView.setVisibility(VISIBLE);
        gifView.setVisibility(GONE);
        if (emoticonItem.emoji != null) {
          try {
            StaticEmoji emoji = (StaticEmoji) emoticonItem.emoji;
            // Builds a nested array holding one entry of the form [code, "2"], the data format
            // passed to the emoji preview view.
            JSONArray emojiData = new JSONArray();
            JSONArray nextData = new JSONArray();
            nextData.put(emoji.code);
            nextData.put("2");
            emojiData.put(nextData);

            emojiView.setEmojiData(emojiData);
            return;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }

    // Reached when the item or its sticker is null, the type is neither "gif" nor "emoji", the
    // emoji payload is null, or loading threw an exception.
    gifView.load(null, -1, -1, null);
    gifView.setVisibility(GONE);
    emojiView.setVisibility(GONE);
  }

  public void setPosition(int position) {
    emojiView.setPosition(position);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false leaves touch events unconsumed, so they go back to the parent's handling.
    return false;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Children are positioned only when this view's bounds change, not on every layout pass.
    if (changed) {
      int width = getWidth();
      int height = getHeight();
      int size = emojiView.getPreviewSize();

      // Centres the square inside this view; a width of 300, a height of 200 and a size of 120
      // give left 90 and top 40.
      int left = Math.round((width - size) * 0.5f);
      int top = Math.round((height - size) * 0.5f);
      emojiView.layout(left, top, left + size, top + size);
      gifView.layout(left, top, left + size, top + size);
    }
  }
}
