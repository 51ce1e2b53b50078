package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.span.EmojiSpan;
import com.ixdetec.bqmmsdk.span.face.FaceSpan;
import com.ixdetec.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat input of the keyboard SDK. An emoji is written as "[code]" and shown as its image
 * while the image is on disk; the emojis put in are collected, in order, for the send button's
 * parser.
 */
public class BQMMEditView extends EditText {

	private List<Emoji> mEmojilist = new ArrayList<Emoji>();
	private int emojiSize;
	private int faceSize;

	public BQMMEditView(Context context) {
		super(context);
		init();
	}

	public BQMMEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BQMMEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		emojiSize = Math.round(getTextSize() * 1.3f);
		faceSize = emojiSize * 2;
	}

	public List<Emoji> getmEmojilist() {
		return mEmojilist;
	}

	public void setBQMMEditViewEmojiSize(int size) {
		emojiSize = size;
	}

	public void setBQMMEditViewFaceSize(int size) {
		faceSize = size;
	}

	/**
	 * A small emoji picked on the keyboard.
	 */
	public void addEmoji(Emoji emoji) {
		if (emoji == null || emoji.getEmoCode() == null) {
			return;
		}
		mEmojilist.add(emoji);
		String text = "[" + emoji.getEmoCode() + "]";
		Drawable drawable = loadDrawable(emoji, emojiSize);
		insertAtCursor(drawable == null ? text : span(text, new EmojiSpan(drawable)));
	}

	/**
	 * A sticker, in the mode where stickers go into the text.
	 */
	public void addFace(Emoji emoji) {
		if (emoji == null || emoji.getEmoCode() == null) {
			return;
		}
		mEmojilist.add(emoji);
		String text = "[" + emoji.getEmoCode() + "]";
		Drawable drawable = loadDrawable(emoji, faceSize);
		insertAtCursor(drawable == null ? text : span(text, new FaceSpan(drawable)));
	}

	/**
	 * A unicode emoji; drawn by the host's provider when it gives an image.
	 */
	public void addEmoji(String emoji) {
		if (emoji == null || emoji.length() == 0) {
			return;
		}
		Drawable drawable = null;
		IBQMMUnicodeEmojiProvider provider = BQMM.getInstance().getUnicodeEmojiProvider();
		if (provider != null) {
			drawable = provider.getDrawableFromCodePoint(emoji.codePointAt(0));
		}
		if (drawable != null) {
			drawable.setBounds(0, 0, emojiSize, emojiSize);
			insertAtCursor(span(emoji, new EmojiSpan(drawable)));
		} else {
			insertAtCursor(emoji);
		}
	}

	private CharSequence span(String text, Object span) {
		SpannableString s = new SpannableString(text);
		s.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	private Drawable loadDrawable(Emoji emoji, int size) {
		String path = emoji.getPathofThumb();
		if (path == null || !new File(path).exists()) {
			path = emoji.getPathofImage();
		}
		if (path == null || !new File(path).exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}

	/**
	 * The text replaces the selection, if any.
	 */
	private void insertAtCursor(CharSequence text) {
		Editable editable = getText();
		int start = Selection.getSelectionStart(editable);
		int end = Selection.getSelectionEnd(editable);
		if (start < 0) {
			start = end = editable.length();
		}
		editable.replace(Math.min(start, end), Math.max(start, end), text);
	}

	/**
	 * Removing text that held an emoji also drops that emoji from the list, so what the list
	 * holds stays what the text shows.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (mEmojilist == null || lengthBefore == 0) {
			return;
		}
		String content = text.toString();
		for (int i = mEmojilist.size() - 1; i >= 0; i--) {
			if (!content.contains("[" + mEmojilist.get(i).getEmoCode() + "]")) {
				mEmojilist.remove(i);
			}
		}
	}
}
