/*
 * A TextView that shows chat messages made of plain text, small emojis and big stickers. It first
 * draws placeholder image spans, then asks the BQMM singleton to fetch the emojis for the
 * message's codes, and finally replaces the placeholders with animated GIF spans or failure
 * images. showMessage is the entry point: it builds a MessageInfo and deactivates the previous
 * EmojiCallback so that only the newest request updates the view. It then takes the sticker
 * (FACETYPE), mixed (EMOJITYPE) or plain-text path. Callbacks that run off the main thread are
 * posted through MessageHandler tagged with the message id, and are dropped if the view has since
 * been given another id. Animated spans are started and stopped as the view attaches, detaches,
 * changes visibility or gets new text.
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
import com.ixdetec.bqmmsdk.sdk.EmojiSearcher;
import com.ixdetec.bqmmsdk.ui.keyboard.EmojiTextHelper;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedGifDrawable;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 文本表情显示
 */
public class BQMMMessageText extends TextView implements EmojiResourceListener {

    /**
     * Shared by every instance: holds the ids of messages already reloaded by onEmojiResourceLost.
     * The value repeats the key, so only whether a key is present matters.
     */
    private static Hashtable<String, String> resourceLostIds = new Hashtable<String, String>();

    /**
     * Installed by the constructor as the view's real click listener. It may open emoji detail,
     * then always forwards the click to the listener the app gave to setOnClickListener.
     */
    private static class ClickDelegate implements View.OnClickListener {
        /**
         * Holds an emoji code set by showEmojiResult for FACETYPE messages, not the view's message
         * id. showMessage resets it to null so a rebound view never opens the previous sticker.
         */
        private String messageId;
        private View.OnClickListener delegate;
        private Context context;

        public ClickDelegate(Context context) {
            this.context = context;
        }

        public void setMessageId(String msgId) {
            messageId = msgId;
        }

        public void setDelegate(OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View v) {
            // Detail opens only when a code is set and EmojiSearcher finds at least one emoji for
            // it.
            if (context!=null && messageId != null) {
                EmojiSearcher emojiSearcher = new EmojiSearcher();
                List emojis = emojiSearcher.findEmojis(messageId);
                if(emojis!=null && emojis.size()>0){
                    BQMM.getInstance().startOpenEmojiDetail(context,messageId);
                }
            }

            // The app's listener runs after the detail check on every click, whether or not detail
            // was opened.
            if (delegate != null) {
                delegate.onClick(v);
            }
        }


    }

    /**
     * Boxed on purpose: setText can run from the TextView constructor before field initializers
     * run, and at that point this is still null.
     */
    private Boolean attached = false;
    /**
     * While true, showMessage draws placeholders but skips the fetch, so the message keeps its
     * placeholders until showMessage is called again.
     */
    private boolean scrolling = false;
    /**
     * After each showMessage, both fields point to the same callback; on the next call,
     * lastHandlerMsg is the one that gets deactivated.
     */
    private EmojiCallback currentHandlerMsg;
    private EmojiCallback lastHandlerMsg;
    private String messageId;
    private ClickDelegate clickDelegate;

    /**
     * Receives results that callbacks post from other threads. It holds the view only weakly.
     */
    final Handler handler = new MessageHandler(this);
    /**
     * Raw data array of the current message. It is reused to redraw failure placeholders and to
     * look up whether a code is small or big.
     */
    private JSONArray msgData;
    private MessageInfo messageInfo;

    public static final String EMOJITYPE = "emojitype";
    public static final String FACETYPE = "facetype";

    /**
     * Snapshot of the current message built from its data array. EmojiCallback and the show
     * methods read the id, type and codes from here.
     */
    class MessageInfo {
        private String type;
        private String msgId;
        private List<String> emojiCodes;
        private boolean hasEmojiCodes;
        private String codeString;
        private String rawCodeString;

        /**
         * type must be non-null, or the equals call throws. Code string and emoji codes both come
         * from BQMMMessageHelper reading data.
         */
        public MessageInfo(String code, String type, JSONArray data) {
            this.type = type;
            this.codeString = BQMMMessageHelper.getMsgCodeString(data);
            emojiCodes = BQMMMessageHelper.getMsgEmojiCodes(data);
            // FACETYPE forces false even when codes exist, so this flag only steers showEmojis on
            // the mixed path.
            hasEmojiCodes = !type.equals(FACETYPE) && emojiCodes != null && emojiCodes.size() > 0;
            rawCodeString = BQMMMessageHelper.getMsgCodeString(data);
        }

        public String getType() {
            return type;
        }

        public boolean hasEmojiCodesFlag() {
            return hasEmojiCodes;
        }

        public List<String> getEmojiCodes() {
            return emojiCodes;
        }

        public String getCodeString() {
            return codeString;
        }

        public String getRawCodeString() {
            return rawCodeString;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }
    }

    public BQMMMessageText(Context context) {
        this(context, null);
    }

    public BQMMMessageText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The click delegate goes through super.setOnClickListener because the overridden
     * setOnClickListener only stores the app's listener inside the delegate.
     */
    public BQMMMessageText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        attached = false;

        clickDelegate = new ClickDelegate(context);
        super.setOnClickListener(clickDelegate);
    }

    /**
     * Affects only later showMessage calls; a list would set it while flinging to avoid network
     * fetches.
     */
    public void isScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }


    /**
     * Restarts GIF spans of the current text once the view is back on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        Log.d("BQMMMessageText", "onAttachedToWindow: ");
        this.startAllAnimations();
    }

    /**
     * Stops span drawing so animations don't keep running for a view that is off-window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        Log.d("BQMMMessageText", "onDetachedFromWindow: ");
        this.stopAllAnimations();
    }

    /**
     * INVISIBLE and GONE both stop animations; VISIBLE restarts them.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        switch (visibility) {
            case View.INVISIBLE:
            case View.GONE:
                this.stopAllAnimations();
                break;
            case View.VISIBLE:
                this.startAllAnimations();
                break;
        }
    }

    /**
     * Spans of the old text are stopped first, before the text is replaced. A Spannable argument
     * gets emoji spans added in place; any other text is copied into a SpannableString, since
     * addEmojiSpans needs a Spannable.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        stopAllAnimations();

        if (text instanceof Spannable) {
            EmojiTextHelper.addEmojiSpans((Spannable) text, 0, text.length(), getPaint());
            super.setText(text, type);
        } else {
            SpannableString spannableString = new SpannableString(text);
            EmojiTextHelper.addEmojiSpans(spannableString, 0, spannableString.length(), getPaint());
            super.setText(spannableString, type);
        }

        // 父类构造期间调用时字段尚未初始化
        if (attached != null && attached) {
            startAllAnimations();
        }
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns null for text that isn't Spanned; both callers check for that.
     */
    private BQMMAnimatedImageSpan[] getAnimatedSpans(CharSequence source) {
        if (source instanceof Spanned) {
            Spanned spanned = (Spanned) source;
            return spanned.getSpans(0, spanned.length(), BQMMAnimatedImageSpan.class);
        } else {
            return null;
        }
    }

    private void startAnimations(BQMMAnimatedImageSpan[] animatedSpans) {
        for (BQMMAnimatedImageSpan span : animatedSpans) {
            span.startDraw();
        }
    }


    private void stopAnimations(BQMMAnimatedImageSpan[] animatedSpans) {
        for (BQMMAnimatedImageSpan span : animatedSpans) {
            span.stopDraw();
        }
    }

    private void startAllAnimations() {
        BQMMAnimatedImageSpan[] animatedSpans = getAnimatedSpans(getText());
        if (animatedSpans != null) {
            startAnimations(animatedSpans);
        }
    }


    private void stopAllAnimations() {
        BQMMAnimatedImageSpan[] animatedSpans = getAnimatedSpans(getText());
        if (animatedSpans != null) {
            stopAnimations(animatedSpans);
        }
    }

    /**
     * 大图显示的尺寸
     *
     * @param width 大图显示的宽度
     */
    public void setBigEmojiShowSize(int width) {
        // Writes a static field, so the size applies to every instance and to all placeholders and
        // drawables made afterwards.
        BQMMAnimatedGifDrawable.stickerSize = width;
    }

    /**
     * 小图显示的尺寸
     *
     * @param width 小图显示的宽度
     */
    public void setSmallEmojiShowSize(int width) {
        // Static like the sticker size: it changes the small-emoji size for every instance.
        BQMMAnimatedGifDrawable.emojiSize = width;
    }

    /**
     * Order matters here: messageInfo must be set before a new EmojiCallback is built, because its
     * constructor reads messageInfo.getMsgId().
     */
    public void showMessage(String msgId, String text, String type, JSONArray data) {
        messageInfo = new MessageInfo(text, type, data);
        messageInfo.setMsgId(msgId);

        msgData = data;

        // Deactivating the old callback makes a late result for a previous message a no-op.
        if(lastHandlerMsg!=null){
            lastHandlerMsg.setActive(false);
        }
        currentHandlerMsg = new EmojiCallback(this);
        currentHandlerMsg.setActive(true);
        lastHandlerMsg=currentHandlerMsg;

        // A null id becomes "" so the equals checks in the callbacks can't throw; messageInfo
        // still holds the raw id. For example, with msgId null, "" is compared with null, and
        // non-null results are ignored.
        messageId = msgId != null ? msgId : "";
        clickDelegate.setMessageId(null);

        // FACETYPE shows one sticker-sized loading image; EMOJITYPE draws per-code placeholders
        // from data; any other type is plain text.
        if (messageInfo.getType().equals(FACETYPE)) {
            currentHandlerMsg.setMixed(false);
            showLoading();
            if (!scrolling) {
                fetchBigEmojis();
            }
        } else if (messageInfo.getType().equals(EMOJITYPE)) {
            currentHandlerMsg.setMixed(true);
            setEmojisFromArray(data, false);
            if (!scrolling) {
                showEmojis();
            }
        } else {
            removeLostMark(messageInfo.getMsgId());//纯文本消息
            setText(text);
        }
    }

    /**
     * With no codes, the code string is shown as plain text and no fetch happens; otherwise
     * results go to the current callback.
     */
    private void showEmojis() {
        if (!messageInfo.hasEmojiCodesFlag()) {//纯文本消息
            removeLostMark(messageInfo.getMsgId());
            setText(messageInfo.getCodeString());
            return;
        }
        BQMM.getInstance().fetchEmojisByCodeList(getContext(), messageInfo.getEmojiCodes(), getCurrentHandlerMsg());
    }

    /**
     * Uses the codes directly: hasEmojiCodesFlag is always false for FACETYPE, so it can't be the
     * gate here.
     */
    private void fetchBigEmojis() {
        BQMM.getInstance().fetchBigEmojiByCodeList(getContext(), messageInfo.getEmojiCodes(), getCurrentHandlerMsg());

    }

    /**
     * The image span covers the whole loading text, so the drawable replaces it. The size is a
     * square of stickerSize. If the resource is missing, the view keeps its previous text.
     */
    private void showLoading() {
        Drawable loadingDrawable = ResourceHelper.getDrawable(getContext(), "bqmm_emoji_loading", (Drawable) null);
        if(loadingDrawable == null){
            return;
        }
        loadingDrawable.setBounds(0, 0, BQMMAnimatedGifDrawable.stickerSize, BQMMAnimatedGifDrawable.stickerSize);
        ImageSpan imageSpan = new ImageSpan(loadingDrawable);

        SpannableStringBuilder text = new SpannableStringBuilder();
        String loadText = "加载中...";
        text.append(loadText);
        text.setSpan(imageSpan, text.length() - loadText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(text);
    }

    /**
     * Same layout as showLoading but with the failure drawable; it also clears the lost mark so a
     * later loss can trigger a reload again.
     */
    private void showLoadFailed() {
        Drawable failDrawable = ResourceHelper.getDrawable(getContext(), "bqmm_emoji_loadfail", (Drawable) null);
        if(failDrawable == null){
            return;
        }
        failDrawable.setBounds(0, 0, BQMMAnimatedGifDrawable.stickerSize, BQMMAnimatedGifDrawable.stickerSize);
        ImageSpan imageSpan = new ImageSpan(failDrawable);

        SpannableStringBuilder text = new SpannableStringBuilder();
        String failText = "加载失败.";
        text.append(failText);
        text.setSpan(imageSpan, text.length() - failText.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        removeLostMark(messageInfo.getMsgId());

        setText(text);
    }

    // 清除资源丢失标记
    private void removeLostMark(String msgId){
        if(msgId!=null && resourceLostIds.get(msgId)!=null){
            resourceLostIds.remove(messageInfo.msgId);
        }
    }

    /**
     * Each entry of data is an array [text, kind]: "1" is small, "2" is big, and anything else
     * stays plain text. For example, [["hi","0"],["smile","1"]] builds "hismile" with an emojiSize
     * square span over chars 2 to 7. fail picks the failure drawable instead of the loading one.
     */
    private void setEmojisFromArray(JSONArray emojis, boolean fail) {
        if (emojis == null) {
            return;
        }
        JSONArray emojisArray = emojis;
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int len = emojisArray.length();


        try {
            for (int i = 0; i < len; i++) {

                JSONArray emojiArray = emojisArray.getJSONArray(i);
                String str = emojiArray.get(0).toString();

                ssb.append(str);


                Drawable loadingDrawable;
                if(fail) {
                    loadingDrawable = ResourceHelper.getDrawable(getContext(), "bqmm_emoji_eo_fail_default", (Drawable) null);

                    removeLostMark(messageInfo.getMsgId());
                } else {
                    loadingDrawable = ResourceHelper.getDrawable(getContext(), "bqmm_emoji_loading", (Drawable) null);

                }
                // A missing drawable leaves that entry's text unspanned but keeps going through
                // the loop.
                if (loadingDrawable == null) {
                    continue;
                }
                // The kind must be a JSON string: a numeric 1 from org.json is an Integer, which
                // never equals "1", so it stays plain text.
                if (emojiArray.get(1).equals("1")) {//小图
                    loadingDrawable.setBounds(0, 0, BQMMAnimatedGifDrawable.emojiSize, BQMMAnimatedGifDrawable.emojiSize);
                    ImageSpan imageSpan = new ImageSpan(loadingDrawable);
                    ssb.setSpan(imageSpan, ssb.length() - emojiArray.get(0).toString().length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (emojiArray.get(1).equals("2")) {//大图
                    loadingDrawable.setBounds(0, 0, BQMMAnimatedGifDrawable.stickerSize, BQMMAnimatedGifDrawable.stickerSize);
                    ImageSpan imageSpan = new ImageSpan(loadingDrawable);
                    ssb.setSpan(imageSpan, ssb.length() - emojiArray.get(0).toString().length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (JSONException e) {
            KJLoger.debug("JSONException when getMsgEmojiCodes");
        }

        setText(ssb);
    }

    /**
     * Fallback for a failed mixed fetch: redraws the original layout with failure images.
     */
    private void showDefaultEmojis() {
        setEmojisFromArray(msgData, true);
    }


    /**
     * Stores the app's listener in the delegate rather than replacing it, so sticker detail keeps
     * working.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickDelegate.setDelegate(listener);
    }

    /**
     * Items are either Emoji, drawn as "[code]" under an image span, or anything else, appended by
     * toString. The class check is exact, so a subclass of Emoji takes the text branch. For
     * example, code "abc" appends "[abc]" (5 chars), and the span runs from length minus 5 to
     * length.
     */
    private void showEmojiList(List<Object> emojis) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0; i < emojis.size(); i++) {

            if (emojis.get(i).getClass().equals(Emoji.class)) {

                Emoji emoji = (Emoji) emojis.get(i);
                String payload = "[" + emoji.getEmoCode() + "]";

                ssb.append(payload);

                // With no guid or no image path there is nothing to animate, so a failure image is
                // sized from the message data instead.
                if (emoji.getGuid() == null || emoji.getGuid().equals("") || emoji.getPathofImage() == null || emoji.getPathofImage().length() <= 0) {
                    Drawable failDrawable = ResourceHelper.getDrawable(getContext(), "bqmm_emoji_eo_fail_default", (Drawable) null);
                    if (failDrawable == null) {
                        continue;
                    }

                    String sizeType = getEmojiSizeType(emoji.getEmoCode());

                    // For "textType" no bounds are set on the failure drawable.
                    if(sizeType.equals("smallEmoji")){
                        failDrawable.setBounds(0, 0, BQMMAnimatedGifDrawable.emojiSize, BQMMAnimatedGifDrawable.emojiSize);
                    }else if(sizeType.equals("bigEmoji")){
                        failDrawable.setBounds(0, 0, BQMMAnimatedGifDrawable.stickerSize, BQMMAnimatedGifDrawable.stickerSize);
                    }

                    ImageSpan imageSpan = new ImageSpan(failDrawable);
                    ssb.setSpan(imageSpan, ssb.length() - payload.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // The drawable receives this view and the message id, which lets it report
                    // back through onEmojiResourceLost.
                    BQMMAnimatedGifDrawable drawable = new BQMMAnimatedGifDrawable(emoji, messageInfo.getMsgId(), this);
                    BQMMAnimatedImageSpan.SpanListener spanListener = new BQMMAnimatedImageSpan.SpanListener(this);
                    ssb.setSpan(new BQMMAnimatedImageSpan(drawable, spanListener), ssb.length() - payload.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                String mixRawMsg = emojis.get(i).toString();
                int mixMsgIndex = ssb.length();
                ssb.append(mixRawMsg);
            }
        }

        // A full render clears the lost mark, so a later resource loss can reload the message
        // again.
        removeLostMark(messageInfo.getMsgId());

        setText(ssb);
    }

    /**
     * Linear search of msgData for the first entry whose text equals the code. Its kind "1" or "2"
     * maps to small or big. An entry that throws is skipped. No match or no data gives "textType".
     */
    private String getEmojiSizeType(String emoCode){

        if(msgData!=null && msgData.length()>0){
            for (int i=0;i<msgData.length() ;i++){
                try {
                    JSONArray arrayData = msgData.getJSONArray(i);
                    if(emoCode.equals(arrayData.get(0).toString())){
                        if (arrayData.get(1).equals("1")) {
                            return "smallEmoji";
                        }  else if (arrayData.get(1).equals("2")) {
                            return "bigEmoji";
                        } else {
                            return "textType";
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "textType";
        }else{
            return "textType";
        }

    }

    private Handler getMessageHandler() {
        return handler;
    }

    /**
     * Fetch callback bound to one showMessage call. It holds the view weakly and ignores
     * everything once setActive(false) is called.
     */
    private static class EmojiCallback implements IFetchEmojisByCodeListCallback {
        WeakReference<BQMMMessageText> textRef;
        private boolean mixed,active;
        /**
         * Captured at construction and attached to posted messages, so MessageHandler can drop
         * results for a view that has been rebound since.
         */
        private final String msgId;

        public void setActive(boolean active) {
            this.active = active;
        }

        EmojiCallback(BQMMMessageText text) {
            textRef = new WeakReference<BQMMMessageText>(text);
            msgId = text.messageInfo.getMsgId();
        }

        /**
         * On the main thread, a null result is shown as failure without an id check. A non-null
         * one is shown only if the view's id still matches messageInfo's. Off the main thread the
         * result is wrapped in a Message; mixed results are parsed on the callback thread.
         */
        @Override
        public void onSuccess(List<Emoji> result) {
            if(!active){
                return;//只处理最后一条消息
            }
            BQMMMessageText self = textRef.get();
            if (self != null) {
                // Compares threads rather than loopers, because only the main thread may touch the
                // view.
                final boolean onUiThread = Thread.currentThread() == Looper.getMainLooper().getThread();
                if (onUiThread) {
                    if (result == null) {
                        if (mixed) {
                            self.showMixedResult(null);
                        } else {
                            self.showEmojiResult(null);
                        }
                    } else {
                        if (self.getMessageId().equals(self.messageInfo.getMsgId())) {
                            if (mixed) {
                                self.showMixedResult(BQMMMessageHelper.parseMixedMsg(self.messageInfo.getRawCodeString(), result));
                            } else {
                                self.showEmojiResult(result);
                            }
                        }
                    }

                } else {
                    if (self.getMessageId().equals(self.messageInfo.getMsgId())) {
                        Message msg = new Message();
                        if (mixed) {
                            msg.what = MessageHandler.MIXED;
                        } else {
                            msg.what = MessageHandler.EMOJIS;
                        }
                        if (result == null) {
                            msg.obj = null;
                        } else {
                            if (mixed) {
                                msg.obj = BQMMMessageHelper.parseMixedMsg(self.messageInfo.getRawCodeString(), result);
                            } else {
                                msg.obj = result;
                            }
                        }
                        // The handler matches this tag against the view's id when it runs, which
                        // can be after a rebind.
                        msg.getData().putString("msgId", msgId);
                        self.getMessageHandler().sendMessage(msg);
                    }
                    KJLoger.debug("showMsg onsuccess------------");
                }
            }
        }

        /**
         * Every path reaches the failure display with null: failure images for mixed messages, the
         * failure sticker otherwise.
         */
        @Override
        public void onError(Throwable e) {
            if (!active) {
                return;//只处理最后一条消息
            }
            BQMMMessageText self = textRef.get();
            if (self != null) {
                final boolean onUiThread = Thread.currentThread() == Looper.getMainLooper().getThread();
                if (onUiThread) {
                    if (self.getMessageId().equals(self.messageInfo.getMsgId())) {
                        if (mixed) {
                            self.showMixedResult(null);
                        } else {
                            self.showEmojiResult(null);
                        }
                    }
                } else {
                    if (self.getMessageId().equals(self.messageInfo.getMsgId())) {
                        Message msg = new Message();
                        if (mixed) {
                            msg.what = MessageHandler.MIXED;
                        } else {
                            msg.what = MessageHandler.EMOJIS;
                        }
                        msg.obj = null;
                        msg.getData().putString("msgId", msgId);
                        self.getMessageHandler().sendMessage(msg);
                    }
                }
            }
        }

        public void setMixed(boolean mixed) {
            this.mixed = mixed;
        }
    }

    /**
     * Runs on its looper and delivers posted results. EMOJIS carries a List of Emoji and MIXED a
     * List of Object, matching what EmojiCallback puts in obj.
     */
    private static class MessageHandler extends Handler {
        public static final int EMOJIS = 111;
        public static final int MIXED = 112;
        WeakReference<BQMMMessageText> textRef;

        MessageHandler(BQMMMessageText text) {
            textRef = new WeakReference<BQMMMessageText>(text);
        }

        @Override
        public void handleMessage(Message msg) {
            BQMMMessageText self = textRef.get();
            // A missing tag gives null, which never equals the view's id, so such a message is
            // dropped.
            if (self != null && self.getMessageId().equals(msg.getData().getString("msgId"))) {
                switch (msg.what) {
                    case EMOJIS: {
                        List<Emoji> result = (List<Emoji>) msg.obj;
                        self.showEmojiResult(result);
                    }
                    break;
                    case MIXED: {
                        List<Object> result = (List<Object>) msg.obj;
                        self.showMixedResult(result);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Only the first element is used. A null or empty list, a non-Emoji item or a blank guid all
     * show the failure image.
     */
    private void showEmojiResult(List<Emoji> result) {
        if (result == null || result.size() <= 0) {//sdk查询失败
            showLoadFailed();
        } else {
            Object emojiObj = result.get(0);

            if (emojiObj instanceof Emoji) {
                Emoji emoji = (Emoji) emojiObj;
                if (emoji.getGuid() == null || emoji.getGuid().equals("")) {
                    showLoadFailed();
                } else {
                    List<Object> list = new ArrayList<Object>();
                    list.add(emojiObj);
                    showEmojiList(list);

                    // 大表情消息记录表情码，点击时用于打开表情详情
                    if (FACETYPE.equals(messageInfo.getType())) {
                        clickDelegate.setMessageId(emoji.getEmoCode());
                    }
                }
            } else {
                showLoadFailed();
            }
        }
    }

    /**
     * null falls back to failure images. Any list, including an empty one that renders as empty
     * text, goes to showEmojiList.
     */
    private void showMixedResult(List<Object> result) {
        if (result == null || result.size() < 0) {//sdk查询失败
            showDefaultEmojis();
        } else {
            showEmojiList(result);
        }
    }


    /**
     * These accessors swap callbacks without touching their active flags; showMessage alone sets
     * those.
     */
    public EmojiCallback getCurrentHandlerMsg() {
        return currentHandlerMsg;
    }

    public void setCurrentHandlerMsg(EmojiCallback currentHandlerMsg) {
        this.currentHandlerMsg = currentHandlerMsg;
    }

    public EmojiCallback getLastHandlerMsg() {
        return lastHandlerMsg;
    }

    public void setLastHandlerMsg(EmojiCallback lastHandlerMsg) {
        this.lastHandlerMsg = lastHandlerMsg;
    }

    /**
     * Called by drawables when an image resource is gone. It reruns showMessage with the stored
     * code string, type and data, then marks the id, so further losses for the same id are ignored
     * until the mark is cleared. msgId must be non-null.
     */
    @Override
    public void onEmojiResourceLost(String msgId) {
        if(messageInfo!=null) {
            if (msgId.equals(messageInfo.getMsgId())){
                // 同一消息只重新加载一次
                if(resourceLostIds.get(msgId)==null){
                    showMessage(msgId,messageInfo.getCodeString(),messageInfo.getType(),msgData);
                    KJLoger.debug("onEmojiResourceLost real 22222");
                    resourceLostIds.put(msgId,msgId);
                }
            }
        }
    }

}
