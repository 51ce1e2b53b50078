/*
 * Shows emoji codes typed or inserted as "[code]" in the text field as images. Each time text
 * changes, onTextChanged finds the bracketed codes in the new text and asks EmojiDao for the
 * matching emojis. It then puts an image span over each matched code and lets EmojiSpans draw
 * Unicode emoji in the same range. addEmoji and addFace insert codes at the cursor and record each
 * Emoji in mEmojiList, which deleteEmoji uses as a stack to remove the most recently added code.
 * onSelectionChanged moves a selection edge that falls inside a single emoji span out to that
 * span's edge, so an emoji is selected whole.
 */
package com.valnezo.store.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.EditText;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.suggest.SuggestPopup;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.cache.BitmapCache;
import com.ixdetec.bqmmsdk.cache.EmojiSpans;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.widget.EmojiDrawableSpan;
import com.ixdetec.bqmmsdk.spanimage.AnimatedEmojiSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditText that shows emoji codes written as [code] as images.
 */
public class DTStoreEditView extends EditText implements MenuItem.OnMenuItemClickListener {

  /**
   * emojiList
   */
  private List<Emoji> mEmojiList = new ArrayList<Emoji>();

  /**
   * BQMM emoji size
   */
  private int mEmojiSize;

  /**
   * BQMM face size
   */
  private int mFaceSize;

  /**
   * 表情球与Unicode表情的尺寸比例
   */
  private float mUnicodeEmojiSpanSizeRatio = 1.0f;

  /**
   * Null unless setConflictSpanClasses is called; passed as is to EmojiSpans.drawEmojis for every
   * text change.
   */
  private Class[] mConflictSpanClasses = null;

  public DTStoreEditView(Context context) {
    super(context);
    init();
  }

  public DTStoreEditView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DTStoreEditView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * mEmojiSize follows the current text size, or the value DensityUtils.dpToPxScaled gives for 10
   * when the text size is zero or below. mFaceSize is always the value it gives for 100.
   */
  private void init() {
    mEmojiSize = (int) (getTextSize() <= 0 ? Math.round(DensityUtils.dpToPxScaled(10)) : getTextSize());
    mFaceSize = Math.round(DensityUtils.dpToPxScaled(100));
  }

  /**
   * Falls back to the system resources when there is no context. The size is then converted to
   * pixels by getEmojiSize and truncated to int. It affects only spans made after this call.
   */
  public void setBQMMEditViewEmojiSize(int unit, float size) {
    Context c = getContext();
    Resources r;
    if (c == null) {
      r = Resources.getSystem();
    } else {
      r = c.getResources();
    }
    mEmojiSize = (int) getEmojiSize(unit, size, r.getDisplayMetrics());
    invalidate();
  }

  public void setBQMMEditViewFaceSize(int unit, float size) {
    Context c = getContext();
    Resources r;
    if (c == null) {
      r = Resources.getSystem();
    } else {
      r = c.getResources();
    }
    mFaceSize = (int) getEmojiSize(unit, size, r.getDisplayMetrics());
    invalidate();
  }

  /**
   * Converts a size in a TypedValue unit to pixels, for example 72 PT at xdpi 320 gives 72 * 320 /
   * 72 = 320 px. Any unit not listed gives 0.
   */
  private float getEmojiSize(int unit, float size, DisplayMetrics metrics) {

    switch (unit) {
    case TypedValue.COMPLEX_UNIT_PX:
      return size;
    case TypedValue.COMPLEX_UNIT_DIP:
      return size * metrics.density;
    case TypedValue.COMPLEX_UNIT_SP:
      return size * metrics.scaledDensity;
    case TypedValue.COMPLEX_UNIT_PT:
      return size * metrics.xdpi * (1.0f / 72);
    case TypedValue.COMPLEX_UNIT_IN:
      return size * metrics.xdpi;
    case TypedValue.COMPLEX_UNIT_MM:
      return size * metrics.xdpi * (1.0f / 25.4f);
    }
    return 0;
  }

  /**
   * 拼接字符串，EmojiCode放入[]
   * @param emoCode emoji code
   * @return String
   */
  private String getEmojiCodeStr(String emoCode) {
    StringBuilder code = new StringBuilder();
    code.append("[").append(emoCode).append("]");

    return code.toString();
  }

  /**
   * Inserts the code of the emoji at the cursor.
   * @param bqmmEmojiGif 表情包类
   */
  public void addEmoji(Emoji bqmmEmojiGif) {
    mEmojiList.add(bqmmEmojiGif);
    insert(getFace(bqmmEmojiGif.getEmoCode()), this);
  }

  /**
   * @param bqmmEmojiGif 表情包类
   */
  public void addFace(Emoji bqmmEmojiGif) {
    mEmojiList.add(bqmmEmojiGif);
    insert(getFace(bqmmEmojiGif.getEmoCode()), this);
  }

  @Override
  protected void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);
    if (selStart == selEnd) {
      return;
    }
    EmojiDrawableSpan[] spans = getText().getSpans(selStart, selEnd, EmojiDrawableSpan.class);
    AnimatedEmojiSpan[] animatedEmojiSpans = getText().getSpans(selStart, selEnd, AnimatedEmojiSpan.class);
    int length = spans.length + animatedEmojiSpans.length;
    // Only a non-empty selection that touches exactly one emoji span is adjusted; none, or two or
    // more, leave it unchanged.
    if (length > 1 || length == 0) {
      return;
    }
    for (EmojiDrawableSpan span : spans) {
      int start = getText().getSpanStart(span);
      int end = getText().getSpanEnd(span);
      // For example, with a span over 4..11 and a selection of 6..8, the selection becomes 4..11.
      // The setSelection call fires this method again, and since no edge is then inside the span,
      // nothing more changes.
      if (start < selStart && end > selStart) {
        selStart = start;
      }
      if (end > selEnd && start < selEnd) {
        selEnd = end;
      }
    }
    for (AnimatedEmojiSpan span : animatedEmojiSpans) {
      int start = getText().getSpanStart(span);
      int end = getText().getSpanEnd(span);
      if (start < selStart && end > selStart) {
        selStart = start;
      }
      if (end > selEnd && start < selEnd) {
        selEnd = end;
      }
    }
    setSelection(selStart, selEnd);
  }

  /**
   * delete emoji
   */
  public void deleteEmoji() {
    // Removes the last recorded emoji from the list, and its last "[code]" occurrence from the
    // text, even if the user has already moved or deleted that text. Codes inserted with
    // addEmoji(String) or typed by hand are not tracked.
    if (mEmojiList.size() <= 0) {
      return;
    }

    final String strDel = getEmojiCodeStr(mEmojiList.get(mEmojiList.size() - 1).getEmoCode());
    mEmojiList.remove(mEmojiList.size() - 1);

    int idx = getText().toString().lastIndexOf(strDel);
    if (idx >= 0) {
      getText().delete(idx, idx + strDel.length());
    }
  }

  /**
   * Any selected text is deleted first, which leaves the cursor at the old selection start. The
   * new text is then inserted at that cursor.
   */
  private void insert(final CharSequence text, EditText inputeEditText) {
    final int start = Selection.getSelectionStart(inputeEditText.getText());
    final int end = Selection.getSelectionEnd(inputeEditText.getText());

    if (start != end) {
      inputeEditText.getText().replace(start, end, "");
    }

    final int index = Selection.getSelectionEnd(inputeEditText.getText());
    inputeEditText.getText().insert(index, text);
  }

  private StringBuilder getFace(String EmoCode) {
    StringBuilder strBud = new StringBuilder();
    strBud.append("[").append(EmoCode).append("]");

    return strBud;
  }

  /**
   * Get emoji list in the inputting control.
   */
  public List<Emoji> getEmojiList() {
    // Returns the live list, so changes made by the caller alter what deleteEmoji removes.
    return mEmojiList;
  }

  public void setEmojiList(List<Emoji> list) {
    this.mEmojiList = list;
  }

  @Override
  protected void onTextChanged(CharSequence buffer, int start, int before, int count) {
    // Only inserted text (count > 0) is scanned; a pure deletion goes straight to the superclass.
    if (count != 0) {
      CharSequence curList = buffer.subSequence(start, start + count);

      EmojiDao emojiDao = EmojiDao.getInstance();
      // collect the codes written as [code]
      String text = curList.toString();
      List<String> codes = new ArrayList<String>();
      // Matches bracketed runs with no inner brackets, so "[[a]]" yields only "a". The codes are
      // taken without their brackets.
      Matcher matcher = Pattern.compile("\\[([^\\[\\]]+)\\]", Pattern.CASE_INSENSITIVE).matcher(text);
      while (matcher.find()) {
        codes.add(text.substring(matcher.start() + 1, matcher.end() - 1));
      }
      List showEmojiList = emojiDao.getEmojisByCodes(codes);
      // Old image spans in the changed range are removed before new ones are added, so a code does
      // not end up with two spans.
      EmojiDrawableSpan spans1[] = getText().getSpans(start, start + count, EmojiDrawableSpan.class);
      for (EmojiDrawableSpan span : spans1) {
        getText().removeSpan(span);
      }

      AnimatedEmojiSpan spans2[] = getText().getSpans(start, start + count, AnimatedEmojiSpan.class);
      for (AnimatedEmojiSpan span : spans2) {
        getText().removeSpan(span);
      }

      // resultList mixes Emoji objects with other pieces, in text order. startLocation follows
      // each piece's length so that every span lands on its own "[code]".
      List resultList = DensityUtils.splitEmojiText(curList.toString(), showEmojiList);
      int startLocation = start;
      for (Object obj : resultList) {
        if (obj instanceof Emoji) {
          Emoji Emoji = (Emoji) obj;
          // Adds 2 for the brackets, so code "smile" inserted at 3 is spanned over 3..10.
          int len = Emoji.getEmoCode().length() + 2;
          if (Emoji.getGuid() != null) {
            int width = Emoji.isEmoji() ? mEmojiSize : mFaceSize;
            try {
              // Thumbnails are cached by path. On a miss the thumbnail is decoded at the target
              // width and stored. A failure only logs and skips that span, and the offset still
              // advances.
              Bitmap bitmap = BitmapCache.getInstance().getBitmap(Emoji.getPathofThumb());
              if (bitmap == null) {
                String emojiPath = Emoji.getPathofThumb();
                bitmap = BitmapCache.decodeSampledBitmap(emojiPath, width, width);
                BitmapCache.getInstance().putBitmap(Emoji.getPathofThumb(), bitmap);
              }
              BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
              bitmapDrawable.setBounds(0, 0, width, width);
              ((Spannable) buffer).setSpan(new EmojiDrawableSpan(bitmapDrawable), startLocation, startLocation + len,
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          startLocation += len;
        } else {
          startLocation += obj.toString().length();
        }
      }
      // Unicode emoji in the same range are drawn after the BQMM spans and scaled by
      // mUnicodeEmojiSpanSizeRatio.
      EmojiSpans.drawEmojis((Spannable) buffer, start, count, mUnicodeEmojiSpanSizeRatio, getPaint(),
          mConflictSpanClasses);
    }
    super.onTextChanged(buffer, start, before, count);
  }

  /**
   * Builds styled text from a parsed list. Text pieces are appended as is, and each Emoji is
   * appended as "[code]" with an image span over exactly those characters when it has a guid.
   */
  private SpannableStringBuilder showTextIntoEditText(List<Object> parseText) {

    SpannableStringBuilder spannableString = new SpannableStringBuilder();

    mEmojiSize = (int) (getTextSize() <= 0 ? Math.round(DensityUtils.dpToPxScaled(10)) : getTextSize());
    for (Object o : parseText) {
      // Text
      if (!o.getClass().equals(Emoji.class)) {
        spannableString.append(o.toString());
        continue;
      }

      Emoji bqmmEmojiGif = (Emoji) o;
      String emojiCodeStr = getEmojiCodeStr(bqmmEmojiGif.getEmoCode());
      spannableString.append(emojiCodeStr);
      if (bqmmEmojiGif.getGuid() != null) {
        try {
          String path = bqmmEmojiGif.getPathofThumb();
          int emojiWidth = bqmmEmojiGif.isEmoji() ? mEmojiSize : mFaceSize;
          int emojiHeight = bqmmEmojiGif.isEmoji() ? mEmojiSize : mFaceSize;
          Bitmap bitmap = BitmapCache.decodeSampledBitmap(path, emojiWidth, emojiHeight);

          BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
          bitmapDrawable.setBounds(0, 0, bqmmEmojiGif.isEmoji() ? mEmojiSize : mFaceSize,
              bqmmEmojiGif.isEmoji() ? mEmojiSize : mFaceSize);
          spannableString.setSpan(new EmojiDrawableSpan(bitmapDrawable), spannableString.length() - emojiCodeStr.length(),
              spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    }

    return spannableString;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Forwards the item id so a menu item acts like the matching text context-menu action.
    return onTextContextMenuItem(item.getItemId());
  }

  public void addEmoji(String item) {
    // Inserts raw text at the cursor without recording anything in mEmojiList.
    insert(item, this);
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);

    // Dismisses the shared suggestion popup whenever this window loses focus.
    if (!hasWindowFocus) {
      SuggestPopup.dismissInstance();
    }
  }

  public void setUnicodeEmojiSpanSizeRatio(float a_ratio) {
    mUnicodeEmojiSpanSizeRatio = a_ratio;
  }

  public void setConflictSpanClasses(Class[] classes) {
    mConflictSpanClasses = classes;
  }
}
