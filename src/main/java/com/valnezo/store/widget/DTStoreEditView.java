/*
 * Text field that inserts emoji codes as bracketed text at the cursor and renders emoji spans over
 * changed text. Emoji objects added through addEmoji(Emoji) or addFace are kept in a list so
 * deleteEmoji can remove the latest one's text. Selection changes are widened so a single emoji or
 * face span is always selected whole. Clicks go to an optional InputHelper, and menu items are
 * routed to the standard text context menu actions.
 */
package com.valnezo.store.widget;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.EditText;

import com.valnezo.sdk.widget.KeyboardAwareEditText;
import com.valnezo.store.overlay.InputHelper;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.utils.PlaceholderUtil;
import com.ixdetec.bqmmsdk.span.EmojiSpan;
import com.ixdetec.bqmmsdk.span.face.FaceSpan;

import java.util.ArrayList;
import java.util.List;

public class DTStoreEditView extends KeyboardAwareEditText implements MenuItem.OnMenuItemClickListener {
    /**
     * Emoji objects in insertion order. Only the Emoji overloads add to it, and deleteEmoji pops
     * from its end.
     */
    private List<Emoji> emojis = new ArrayList<Emoji>();
    /**
     * Package-visible and may be null; performClick checks for that before using it.
     */
    InputHelper spanHelper;
    /**
     * Passed to PlaceholderUtil.applyEmojiSpans on every text change; it defaults to 1.0.
     */
    private float unicodeEmojiSpanSizeRatio = 1.0f;
    private Class[] conflictSpanClasses = null;

    public DTStoreEditView(Context context) {
        super(context);
    }

    public DTStoreEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DTStoreEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must produce the same text as bracketBuilder, or deleteEmoji will not find what the add
     * methods inserted.
     */
    private String wrapInBrackets(String s) {
        return "[" + s + "]";
    }

    public void addEmoji(Emoji emoji) {
        emojis.add(emoji);
        insertAtCursor(bracketBuilder(emoji.getEmoCode()),this);
    }

    public void addFace(Emoji emoji) {
        emojis.add(emoji);
        insertAtCursor(bracketBuilder(emoji.getEmoCode()),this);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // A collapsed cursor needs no adjustment.
        if (selStart == selEnd) return;

        int tmpStart = selStart;
        int tmpEnd = selEnd;

        // Check for a span
        EmojiSpan[] spans = getText()
                .getSpans(selStart, selEnd, EmojiSpan.class);
        FaceSpan[] typefaceSpans = getText().getSpans(selStart, selEnd, FaceSpan.class);

        // Only adjust when exactly one span is selected
        if (spans.length + typefaceSpans.length > 1 || spans.length + typefaceSpans.length == 0)
            return;

        for (EmojiSpan span : spans) {
            int curStart = getText().getSpanStart(span);
            int curEnd = getText().getSpanEnd(span);

            // Open start
            if (curStart < tmpStart && curEnd > tmpStart) {
                tmpStart = curStart;
            }
            // Open end
            if (curEnd > tmpEnd && curStart < tmpEnd) {
                tmpEnd = curEnd;
            }
        }
        for (FaceSpan span : typefaceSpans) {
            int curStart = getText().getSpanStart(span);
            int curEnd = getText().getSpanEnd(span);
            // Open start
            if (curStart < tmpStart && curEnd > tmpStart) {
                tmpStart = curStart;
            }
            // Open end
            if (curEnd > tmpEnd && curStart < tmpEnd) {
                tmpEnd = curEnd;
            }
        }

        // Expand the selection to cover the whole span
        setSelection(tmpStart, tmpEnd);
    }

    /**
     * This takes the code of the most recently added emoji and removes the last occurrence of its
     * bracketed text.
     */
    public void deleteEmoji() {
        // Popping from an empty list would throw, so an empty list does nothing.
        if (emojis.size() <= 0) {
            return;
        }
        String emojiString = wrapInBrackets(emojis.get(emojis.size() - 1).getEmoCode());
        emojis.remove(emojis.size() - 1);
        // Searches the whole text for the last occurrence, not the cursor position, so the removed
        // copy may be a matching code typed elsewhere. If no match is found, the list entry is
        // still dropped.
        int index = this.getText().toString().lastIndexOf(emojiString);
        if (index >= 0) {
            this.getText().delete(index, index + emojiString.length());
        }
    }

    private void insertAtCursor(CharSequence emojiString,EditText editText) {
        int selStart = Selection.getSelectionStart(editText.getText());
        int selEnd = Selection.getSelectionEnd(editText.getText());
        int start = Math.min(selStart, selEnd);
        int end = Math.max(selStart, selEnd);
        // Remove the selected text before inserting
        if (start != end) {
            editText.getText().replace(start, end, "");
        }
        // Read again after the replace because removing the selection collapses the cursor to its
        // start.
        int pos = Selection.getSelectionEnd(editText.getText());
        editText.getText().insert(pos, emojiString);
    }

    private StringBuilder bracketBuilder(String code) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(code).append("]");
        return sb;
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only inserted text needs spans; a pure deletion has count 0.
        if (count != 0) {
            Spannable charSequence = (Spannable) s;
            // Removes stale emoji spans in the inserted range first so re-applying spans does not
            // stack duplicates on the same characters.
            EmojiSpan[] spans = charSequence.getSpans(start, start + count, EmojiSpan.class);
            for (EmojiSpan span : spans) {
                charSequence.removeSpan(span);
            }
            PlaceholderUtil.applyEmojiSpans(charSequence, start, count, unicodeEmojiSpanSizeRatio, this.getPaint(), conflictSpanClasses);
        }
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public boolean performClick() {
        if (spanHelper != null) {
            spanHelper.onInputClick(this);
        }
        return super.performClick();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Maps the menu item id onto the EditText's built-in context-menu handling, such as cut,
        // copy and paste.
        return onTextContextMenuItem(item.getItemId());
    }

    /**
     * Inserts the string as is, without brackets and without recording it, so deleteEmoji never
     * removes text added this way.
     */
    public void addEmoji(String emoji) {
        insertAtCursor(emoji,this);
    }


    public void setUnicodeEmojiSpanSizeRatio(float unicodeEmojiSpanSizeRatio) {
        this.unicodeEmojiSpanSizeRatio = unicodeEmojiSpanSizeRatio;
    }

    /**
     * Passed on to PlaceholderUtil.applyEmojiSpans on each text change; it stays null until this
     * setter is called.
     */
    public void setConflictSpanClasses(Class[] conflictSpanClasses) {
        this.conflictSpanClasses = conflictSpanClasses;
    }
}
