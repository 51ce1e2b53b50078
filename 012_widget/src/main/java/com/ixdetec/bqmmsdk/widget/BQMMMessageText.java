/*
 * Shows a chat message in a TextView, first with placeholder images over its emoji codes and then
 * with the fetched emoji drawables. showMessage builds a MessageInfo from the JSON message data
 * and tags the view with the message id. For face or emoji types it starts a BQMM fetch with a new
 * EmojiCallback and deactivates the previous callback, so late results for a reused view are
 * dropped. Results can arrive on any thread; those off the main thread are posted through
 * UiHandler, and both paths end in showEmojis or showMixedContent, which build spans and call
 * setText. setText restarts animated GIF spans while the view is attached, and attach, detach and
 * visibility changes start or stop them. A static table of message ids limits onEmojiResourceLost
 * to one reload per message until the id is forgotten.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.sdk.EmojiCodeMatcher;
import com.ixdetec.bqmmsdk.ui.keyboard.SpannableTextFitter;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedGifDrawable;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements EmojiResourceListener; setMixedContent passes this view, together with the message
 * id, to each BQMMAnimatedGifDrawable it creates.
 */
public class BQMMMessageText extends TextView implements EmojiResourceListener{
    /**
     * Message type values that showMessage branches on: FACETYPE is a single big sticker,
     * EMOJITYPE is text mixed with emoji codes, and any other type is shown as plain text.
     */
    public static final String FACETYPE = "facetype";
    public static final String EMOJITYPE = "emojitype";
    /**
     * Set only by the attach and detach callbacks; setText reads it so animations restart only
     * while the view is in a window.
     */
    private Boolean attached = false;
    /**
     * While true, showMessage draws the placeholders but skips the fetch, which leaves them on
     * screen until showMessage runs again with this flag false.
     */
    private boolean scrolling = false;

    /**
     * Snapshot of one message taken in showMessage; the callbacks compare its id with the view's
     * tag and read its code string.
     */
    class MessageInfo {
        private String type;
        private List<String> emojiCodes;
        private String text;
        private boolean fetchNeeded;
        private String codeString;
        private String msgId;

        /**
         * showString is not stored; text and codeString both come from getMsgCodeString. For
         * FACETYPE fetchNeeded is false, but loadBigEmoji fetches without reading it. For other
         * types a fetch is needed only when at least one emoji code is present; a null or empty
         * code list means plain text.
         */
        public MessageInfo(String showString, String type, JSONArray msgdata) {
            this.type = type;
            text = BQMMMessageHelper.getMsgCodeString(msgdata);
            emojiCodes = BQMMMessageHelper.getMsgEmojiCodes(msgdata);
            if (type.equals(FACETYPE))
                fetchNeeded = false;
            else
                fetchNeeded = emojiCodes != null && emojiCodes.size() > 0;
            codeString = BQMMMessageHelper.getMsgCodeString(msgdata);
        }

        public String getType() {
            return type;
        }

        public boolean needsFetch() {
            return fetchNeeded;
        }

        public List<String> getEmojiCodes() {
            return emojiCodes;
        }

        public String getText() {
            return text;
        }

        public String getCodeString() {
            return codeString;
        }

        public String getMsgId(){
            return msgId;
        }

        public void setMsgId(String msgId){
            this.msgId = msgId;
        }
    }

    /**
     * Holds the view weakly so a pending fetch does not keep a discarded view alive. The active
     * flag lets showMessage retire an older callback: its fetch keeps running, but its result is
     * dropped.
     */
    private static class EmojiCallback implements IFetchEmojisByCodeListCallback {

        WeakReference<BQMMMessageText> textRef;
        /**
         * True for EMOJITYPE, so results go through parseMixedMsg and showMixedContent; false for
         * FACETYPE, so results go to showEmojis.
         */
        private boolean mixed;

        EmojiCallback(BQMMMessageText text) {
            textRef = new WeakReference<BQMMMessageText>(text);
        }

        public void setMixed(boolean mixed) {
            this.mixed = mixed;
        }

        private boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }

        @Override
        public void onSuccess(List<Emoji> emojis) {
            // A later showMessage on this view has deactivated this callback, so the result
            // belongs to a message the view no longer shows.
            if(!active){
                return;
            }

            // Null once the view has been garbage-collected; the result is then discarded.
            BQMMMessageText text = textRef.get();
            if (text != null) {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    //主线程回调就更新UI
                    if (emojis == null) {
                        if (mixed) {
                            text.showMixedContent(null);
                        } else
                            text.showEmojis((List<Emoji>) null);
                    } else {
                        // showMessage sets the tag to the message id, so a mismatch means the view
                        // has been rebound to another message. A null result skips this check and
                        // goes straight to the failure display.
                        if (text.getTag().equals(text.messageInfo.getMsgId())) {
                            if (mixed)
                                text.showMixedContent(BQMMMessageHelper.parseMixedMsg(text.messageInfo.getCodeString(), emojis));
                            else
                                text.showEmojis(emojis);
                        }
                    }
                } else {
                    if (text.getTag().equals(text.messageInfo.getMsgId())) {
                        // Off the main thread the view must not be touched, so the result is
                        // posted to UiHandler; for mixed messages it is parsed here first.
                        Message msg = new Message();
                        if (mixed)
                            msg.what = UiHandler.MIXED_EMOJIS;
                        else
                            msg.what = UiHandler.SHOW_EMOJIS;
                        // A null obj sends handleMessage into the failure path of showEmojis or
                        // showMixedContent.
                        if (emojis == null)
                            msg.obj = null;
                        else if (mixed)
                            msg.obj = BQMMMessageHelper.parseMixedMsg(text.messageInfo.getCodeString(), emojis);
                        else
                            msg.obj = emojis;

                        text.getUiHandler().sendMessage(msg);
                    }
                    KJLoger.debug("showMsg onsuccess------------");
                }

            }
        }

        @Override
        public void onError(Throwable t) {
            if(!active){
                return;
            }
            BQMMMessageText text = textRef.get();
            if (text != null) {
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

                    if (text.getTag().equals(text.messageInfo.getMsgId())) {
                        if (mixed)
                            text.showMixedContent(null);
                        else
                            text.showEmojis((List<Emoji>) null);
                    }

                } else {
                    // Errors on a worker thread are posted as a null result, so the UI shows the
                    // same failure state as a null fetch result.
                    if (text.getTag().equals(text.messageInfo.getMsgId())) {
                        Message msg = new Message();
                        if (mixed)
                            msg.what = UiHandler.MIXED_EMOJIS;
                        else
                            msg.what = UiHandler.SHOW_EMOJIS;
                        msg.obj = null;
                        text.getUiHandler().sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Created in a field initialiser, so it binds to the looper of the thread that constructs the
     * view. It holds the view weakly so queued messages do not keep it alive.
     */
    private static class UiHandler extends Handler {
        /**
         * SHOW_EMOJIS carries a List<Emoji> and MIXED_EMOJIS the List<Object> from parseMixedMsg;
         * either may be null.
         */
        static final int SHOW_EMOJIS = 111;
        static final int MIXED_EMOJIS = 112;

        WeakReference<BQMMMessageText> textRef;

        UiHandler(BQMMMessageText text) {
            textRef = new WeakReference<BQMMMessageText>(text);
        }

        public void handleMessage(Message msg) {
            BQMMMessageText text = textRef.get();
            if (text == null) {
                return;
            }

            switch (msg.what) {
                case SHOW_EMOJIS:
                    text.showEmojis((List<Emoji>) msg.obj);
                    break;
                case MIXED_EMOJIS:
                    text.showMixedContent((List<Object>) msg.obj);
                    break;
            }

        }
    }

    /**
     * Replaced on each showMessage and null before the first call, which onEmojiResourceLost
     * checks.
     */
    private MessageInfo messageInfo;

    /**
     * Raw message array. Each entry is itself an array whose element 0 is the code text and whose
     * element 1 is "1" for a small emoji or "2" for a big one; setEmojiSpans and getEmojiType read
     * it.
     */
    private JSONArray msgData;

    /**
     * currentCallback is handed to the fetch, and lastCallback remembers it so the next
     * showMessage can deactivate it; after showMessage both refer to the same object.
     */
    private EmojiCallback currentCallback;
    private EmojiCallback lastCallback;
    /**
     * Shared by all instances: message ids that have already been reloaded once after a lost
     * resource, so repeated loss reports cannot loop through showMessage.
     */
    private static Hashtable<String, String> resourceLostIds = new Hashtable<String, String>();

    final Handler uiHandler = new UiHandler(this);

    public BQMMMessageText(Context context) {
        this(context, null);
    }

    public BQMMMessageText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BQMMMessageText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attached = false;
    }

    public void isScrolling(boolean isScrolling) {
       scrolling = isScrolling;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        Log.d("BQMMMessageText", "onAttachedToWindow: ");
        startAnimations();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        Log.d("BQMMMessageText", "onDetachedFromWindow: ");
        stopAnimations();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE and GONE stop the GIF frames and VISIBLE restarts them; only the visibility
        // value passed in is used.
        switch (visibility) {
            case View.INVISIBLE:
            case View.GONE:
                stopAnimations();
                break;
            case View.VISIBLE:
                startAnimations();
                break;
        }
    }

    /**
     * All text shown by this view passes through here, including the results built for
     * showMessage, so the old text's animations are stopped before it is replaced.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {

        stopAnimations();
        if(text instanceof Spannable){
            // Spannable input is fitted in place, so the caller's object is modified. Other text,
            // including null (shown as an empty string), is first copied into a SpannableString.
            SpannableTextFitter.fit((Spannable) text, 0, text.length(), getPaint());
            super.setText(text, type);
        }else{
            SpannableString builder = new SpannableString(text == null ? "" : text);
            SpannableTextFitter.fit(builder, 0, builder.length(), getPaint());
            super.setText(builder, type);
        }

        // attached is a boxed Boolean, hence the null check before unboxing.
        if(attached != null && attached) {
            startAnimations();
        }
    }

    /**
     * Returns null for any text that is not a SpannedString, so both callers check for null before
     * looping.
     */
    private BQMMAnimatedImageSpan[] getAnimatedSpans(CharSequence text) {
        if (text instanceof SpannedString) {
            SpannedString spannedString = (SpannedString) text;
            return spannedString.getSpans(0, spannedString.length(), BQMMAnimatedImageSpan.class);
        } else
            return null;
    }

    private void startSpanAnimations(BQMMAnimatedImageSpan[] spans) {
        for (BQMMAnimatedImageSpan span : spans) {
            span.startDraw();
        }
    }

    private void stopSpanAnimations(BQMMAnimatedImageSpan[] spans) {
        for (BQMMAnimatedImageSpan span : spans) {
            span.stopDraw();
        }
    }

    private void startAnimations() {
        BQMMAnimatedImageSpan[] spans = getAnimatedSpans(getText());
        if (spans != null) {
            startSpanAnimations(spans);
        }
    }

    private void stopAnimations() {
        BQMMAnimatedImageSpan[] spans = getAnimatedSpans(getText());
        if (spans != null) {
            stopSpanAnimations(spans);
        }
    }

    /**
     * Writes a static field, so the size applies to every instance and is read whenever spans are
     * next built.
     */
    public void setBigEmojiShowSize(int bigEmojiShowSize) {
        BQMMAnimatedGifDrawable.bigEmojiShowSize = bigEmojiShowSize;
    }

    public void setSmallEmojiShowSize(int smallEmojiShowSize) {
        BQMMAnimatedGifDrawable.smallEmojiShowSize = smallEmojiShowSize;
    }

    /**
     * Calls setText directly, so it runs on the UI thread. showString is shown only for types
     * other than FACETYPE and EMOJITYPE. The callbacks are swapped before any fetch starts, so a
     * result meant for the previous binding is dropped.
     */
    public void showMessage(String msgId, String showString, String type, JSONArray msgData) {

        messageInfo = new MessageInfo(showString, type, msgData);
        messageInfo.setMsgId(msgId);
        this.msgData = msgData;
        if (lastCallback != null) {
            lastCallback.setActive(false);
        }
        currentCallback = new EmojiCallback(this);
        currentCallback.setActive(true);

        lastCallback = currentCallback;
        // Callbacks compare this tag with messageInfo's id to detect that the view has been
        // rebound.
        setTag(msgId);
        // A no-op listener replaces any detail-opening listener that showEmojis installed for an
        // earlier face message, so a reused view does not open the wrong detail.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (messageInfo.getType().equals(FACETYPE)) {
            currentCallback.setMixed(false);

            // Face messages show a single loading image until loadBigEmoji's result arrives.
            showLoading();
            if(!scrolling){
                loadBigEmoji();
            }
        } else if
                (messageInfo.getType().equals(EMOJITYPE)) {

            currentCallback.setMixed(true);
            // Emoji messages first show their text with a loading image over each code; loadEmojis
            // then replaces them.
            setEmojiSpans(msgData,false);
            if(!scrolling) {
                loadEmojis();
            }
        } else {
            forgetLostResource(messageInfo.getMsgId());
            setText(showString);
        }
    }

    private void loadEmojis() {
        // With nothing to fetch, the message code string is shown as-is in place of the loading
        // spans.
        if (!messageInfo.needsFetch()) {
            forgetLostResource(messageInfo.getMsgId());
            setText(messageInfo.getText());
        } else {
            // The result is delivered to currentCallback, on the main thread or on a worker
            // thread.
            BQMM.getInstance().fetchEmojisByCodeList(getContext(), messageInfo.getEmojiCodes(), getCurrentHandlerMsg());
        }
    }

    private void loadBigEmoji() {
        BQMM.getInstance().fetchBigEmojiByCodeList(getContext(), messageInfo.getEmojiCodes(), getCurrentHandlerMsg());
    }

    /**
     * The image span covers the whole placeholder text, so only the image is drawn, at the
     * big-emoji size. If the drawable cannot be loaded, the previous text stays.
     */
    private void showLoading() {
        Drawable drawable = DrawableLoader.getDrawable(getContext(), "bqmm_emoji_loading", null);
        if (drawable == null)
            return;

        drawable.setBounds(0, 0, BQMMAnimatedGifDrawable.bigEmojiShowSize, BQMMAnimatedGifDrawable.bigEmojiShowSize);
        ImageSpan imageSpan = new ImageSpan(drawable);
        Spanned spanned;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("加载中...");
        builder.setSpan(imageSpan, builder.length() - "加载中...".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanned = builder;
        setText(spanned);
    }

    /**
     * Same layout as showLoading but with the failure image; it also clears the reload guard for
     * this message.
     */
    private void showLoadFailed() {
        Drawable drawable = DrawableLoader.getDrawable(getContext(), "bqmm_emoji_loadfail", null);
        if (drawable == null)
            return;

        drawable.setBounds(0, 0, BQMMAnimatedGifDrawable.bigEmojiShowSize, BQMMAnimatedGifDrawable.bigEmojiShowSize);
        ImageSpan imageSpan = new ImageSpan(drawable);
        Spanned spanned;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("加载失败.");
        builder.setSpan(imageSpan, builder.length() - "加载失败.".length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanned = builder;
        forgetLostResource(messageInfo.getMsgId());
        setText(spanned);
    }

    /**
     * Clears the reload guard so a later resource loss for this message can trigger one more
     * reload; called where a final or failed result is shown.
     */
    private void forgetLostResource(String msgId) {
        if (resourceLostIds.get(msgId) != null) {
            resourceLostIds.remove(messageInfo.msgId);
        }
    }

    /**
     * Builds the placeholder form of an emoji message from msgData. Each entry's element 0 text is
     * appended; when element 1 is "1" or "2", a small-size or big-size image span covers that
     * text. fail selects the failure image instead of the loading image. Example:
     * [["hi","0"],["[smile]","1"]] gives "hi[smile]" with a small loading image over "[smile]".
     */
    private void setEmojiSpans(JSONArray msgData, boolean fail){
        SpannableStringBuilder builder = new SpannableStringBuilder();

        try {
            for (int i = 0; i < msgData.length(); i++) {

                JSONArray textCodeType = msgData.getJSONArray(i);
                builder.append(textCodeType.get(0).toString());
                Drawable drawable ;
                if(fail){
                    drawable = DrawableLoader.getDrawable(getContext(), "bqmm_emoji_eo_fail_default", null);
                    forgetLostResource(messageInfo.getMsgId());
                }else{
                    drawable = DrawableLoader.getDrawable(getContext(), "bqmm_emoji_loading", null);
                }
               // A missing drawable leaves this entry as plain text, but its text has already been
               // appended.
               if(drawable == null)
                   continue;

                // Element 1 must be the string "1" or "2": a number stored in the JSON does not
                // equal these strings, and any other value adds no span.
                if(textCodeType.get(1).equals("1")){
//小表情是$第二个参数是1,显示正常大小，
                    drawable.setBounds(0, 0, BQMMAnimatedGifDrawable.smallEmojiShowSize, BQMMAnimatedGifDrawable.smallEmojiShowSize);
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    // The start is counted back from the end by the code's length, so the span
                    // covers exactly the text just appended.
                    builder.setSpan(imageSpan, builder.length() - textCodeType.get(0).toString().length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if (textCodeType.get(1).equals("2")){
                    drawable.setBounds(0, 0, BQMMAnimatedGifDrawable.bigEmojiShowSize, BQMMAnimatedGifDrawable.bigEmojiShowSize);
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    builder.setSpan(imageSpan, builder.length() - textCodeType.get(0).toString().length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (JSONException e) {
            // Entries built before the malformed one are still shown by the setText below.
            KJLoger.debug("JSONException when getMsgEmojiCodes");
        }

            setText(builder);
    }

    /**
     * Used when a mixed fetch fails: it redraws the message with failure images where the loading
     * images were.
     */
    private void refreshMsgEmojis(){
        setEmojiSpans(msgData,true);
    }

    /**
     * list holds Emoji objects and text pieces in display order, as produced by parseMixedMsg.
     * Each emoji is appended as its code in brackets. One without a guid or image path gets a
     * static failure image, sized by looking its bracketed code up in msgData. Any other emoji
     * gets an animated span that redraws this view through ViewCallback.
     */
    private void setMixedContent(List<Object> list) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The exact class must match, so an Emoji subclass would be appended as text through
            // toString.
            if (list.get(i).getClass().equals(Emoji.class)) {
                Emoji emoji = (Emoji) list.get(i);
                String emojiCode = "[" + emoji.getEmoCode() + "]";
                builder.append(emojiCode);
                if (emoji.getGuid() == null || emoji.getGuid().equals("") || emoji.getPathofImage() == null || emoji.getPathofImage().length() <= 0) {
                    Drawable drawable = DrawableLoader.getDrawable(getContext(), "bqmm_emoji_eo_fail_default", null);
                    if(drawable == null)
                        continue;
                    // If the code is not found in msgData the type is "textType", and the drawable
                    // keeps whatever bounds it already had.
                    String emojiType = getEmojiType(emojiCode);
                    if(emojiType.equals("smallEmoji"))
                        drawable.setBounds(0, 0, BQMMAnimatedGifDrawable.smallEmojiShowSize, BQMMAnimatedGifDrawable.smallEmojiShowSize);
                    else if(emojiType.equals("bigEmoji"))
                        drawable.setBounds(0, 0, BQMMAnimatedGifDrawable.bigEmojiShowSize, BQMMAnimatedGifDrawable.bigEmojiShowSize);
                    ImageSpan imageSpan = new ImageSpan(drawable);
                    builder.setSpan(imageSpan, builder.length() - emojiCode.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    BQMMAnimatedGifDrawable bqmmAnimatedGifDrawable = new BQMMAnimatedGifDrawable(emoji, messageInfo.getMsgId(),this);
                    BQMMAnimatedImageSpan.ViewCallback callback = new BQMMAnimatedImageSpan.ViewCallback(this);
                    BQMMAnimatedImageSpan bqmmAnimatedImageSpan = new BQMMAnimatedImageSpan(bqmmAnimatedGifDrawable, callback);
                    builder.setSpan(bqmmAnimatedImageSpan, builder.length() - emojiCode.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Non-emoji pieces are appended as plain text.
                String s = list.get(i).toString();
                int start = builder.length();
                builder.append(s);
            }
        }
        forgetLostResource(messageInfo.getMsgId());
        setText(builder);
    }

    /**
     * Searches msgData in order for an entry whose code text equals emojicode, and the first match
     * decides. Returns "textType" when msgData is null or empty, when nothing matches, or when
     * element 1 is neither "1" nor "2". Entries that fail to parse are skipped.
     */
    private String getEmojiType(String emojicode){
        String emojiType = "textType";
        if(msgData != null && msgData.length() > 0) {
            for (int i = 0; i < msgData.length(); i++) {
               try {
                  JSONArray codeArray = msgData.getJSONArray(i);
                  String code = codeArray.get(0).toString();
                  if(emojicode.equals(code)) {
                      if(codeArray.get(1).equals("1"))
                          emojiType = "smallEmoji";
                      else if (codeArray.get(1).equals("2"))
                          emojiType = "bigEmoji";
                      else
                          emojiType = "textType";
                      return emojiType;
                  }
               }  catch (JSONException e) {
                   e.printStackTrace();
               }
            }

        }else{
            return emojiType;
        }
        return emojiType;
    }

    private Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Handles a face-message result: only the first emoji is shown, through setMixedContent. A
     * null or empty list, or a first emoji without a guid, shows the failure image instead.
     */
    private void showEmojis(final List<Emoji> list) {
        if (list == null || list.size() <= 0) {
            showLoadFailed();
            return;
        }
        final Emoji emoji;
        if(list.get(0) instanceof Emoji){
            emoji = (Emoji) list.get(0);
            if( emoji.getGuid() == null || emoji.getGuid().equals("")){
                showLoadFailed();
                return;
            }
            List<Object> objects = new ArrayList<>();
            objects.add(list.get(0));
            setMixedContent(objects);
        }else{
            showLoadFailed();
        }
        // The early returns above skip this listener, leaving showMessage's no-op one. Tapping
        // opens the detail page only for face messages whose code the matcher recognises.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageInfo != null) {
                    if (messageInfo.getType().equals(FACETYPE)) {
                        if(list.get(0)instanceof  Emoji) {
                            List<String> codelist = new EmojiCodeMatcher().match(((Emoji) list.get(0)).getEmoCode());
                            if(codelist!=null&&codelist.size()>0){
                                BQMM.getInstance().startOpenEmojiDetail(getContext(), ((Emoji) list.get(0)).getEmoCode());
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * A null list redraws the placeholders as failures; an empty list reaches setMixedContent and
     * shows empty text.
     */
    private void showMixedContent(List<Object> list) {
        if (list == null || list.size() < 0) {
            refreshMsgEmojis();
            return;
        }
        setMixedContent(list);

    }

    /**
     * Returns the callback that fetches report to; each showMessage replaces it.
     */
    public EmojiCallback getCurrentHandlerMsg() {
        return currentCallback;
    }

    public void setCurrentHandlerMsg(EmojiCallback currentHandlerMsg) {
        this.currentCallback = currentHandlerMsg;
    }

    public EmojiCallback getLastHandlerMsg() {
        return lastCallback;
    }

    public void setLastHandlerMsg(EmojiCallback lastHandlerMsg) {
        this.lastCallback = lastHandlerMsg;
    }

    /**
     * Reloads the current message once when its resource is reported lost, and ignores reports for
     * other ids or ids already in the table. The id is recorded after the reload and removed again
     * when a later result is shown, so a further loss can trigger another reload. The reload
     * passes the stored code string as showString.
     */
    @Override
    public void onEmojiResourceLost(String msgId) {
        if(messageInfo != null && msgId.equals(messageInfo.getMsgId()) && resourceLostIds.get(msgId) == null) {
            showMessage(msgId, messageInfo.getText(), messageInfo.getType(), msgData);
            KJLoger.debug("onEmojiResourceLost real 22222");
            resourceLostIds.put(msgId, msgId);
        }
    }
}
