/*
 * Renders a message payload (plain text, a list of emoji codes, or one web sticker) as spanned
 * text in a TextView. It shows placeholder drawables first and swaps in the loaded images later.
 * setPayload wraps the input in a Payload and calls render only when its hashCode differs from the
 * previous one. render draws placeholders through applyEmojiSpans, then starts either loadWebEmoji
 * or loadEmojis. Loader callbacks post Messages carrying the payload hash in arg1 to
 * MessageHandler, which drops any whose hash no longer matches the current payload, so results for
 * an older payload cannot overwrite newer text. Animated spans are stopped on each setText, on
 * detach and when hidden, and restarted when attached or visible again.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.widget.search.AssetDrawable;
import com.valnezo.store.session.SessionPayload;
import com.valnezo.store.theme.ThemeConfig;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.cache.EmojiSpans;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download.GifDecodeResult;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.manager.WebEmojiListener;
import com.ixdetec.bqmmsdk.stats.events.ViewStatistics;
import com.ixdetec.bqmmsdk.spanimage.AnimatedEmojiSpan;
import com.ixdetec.bqmmsdk.span.EmojiSpan;
import com.ixdetec.bqmmsdk.spanimage.EmojiAnimationDrawable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmojiTextView2 extends TextView implements
        EmojiIdListener {
    /**
     * Static, so shared by every instance and keyed by payload hash. A true entry marks a hash
     * that onEmojiLoaded has already re-rendered, so later callbacks for it are ignored. The entry
     * is removed whenever final or fallback spans are set for that hash.
     */
    private static SparseArray<Boolean> loadedFlags =
            new SparseArray<Boolean>();

    private TextFilter textFilter;
    /**
     * Passed to EmojiSpans.drawEmojis on each setText, so a change affects only text set
     * afterwards.
     */
    private float scale = 1;

    /**
     * Also handed to drawEmojis on each setText; null until setExcludedClasses is called.
     */
    private Class[] excludedClasses = null;

    /**
     * Small emoji size in pixels; any value of zero or less makes the current text size be used
     * instead.
     */
    private int emojiSize = -1;
    /**
     * Pixel size for entries marked "2" and for the big loading drawable; 120 until
     * setBigEmojiSize changes it.
     */
    private int bigEmojiSize = 120;
    /**
     * Pixel bounds of a web sticker, computed in showWebGif before its payload is set, and read by
     * applyEmojiSpans and showWebEmoji.
     */
    private int webWidth;
    private int webHeight;

    /**
     * Null until the first successful setPayload. render, newMessage and the handler read its
     * hashCode, which tags messages and keys loadedFlags.
     */
    private Payload payload;

    /**
     * setText restarts span animations only while this is true.
     */
    private Boolean attached = false;
    /**
     * When true, render still draws placeholders but starts no load, so the view stays on the
     * loading drawables.
     */
    private boolean suppressLoading = false;
    /**
     * Two separate instances of the same asset, because applyEmojiSpans gives the small and big
     * drawables different bounds, and one shared Drawable would hold only the last bounds set.
     * Both stay null if the asset cannot be opened.
     */
    private Drawable loadingDrawable;

    private Drawable loadingDrawableAlt;
    /**
     * EmojiSpans built by the last applyEmojiSpans call; MSG_STOP_LOADING switches their animating
     * flag off.
     */
    private List<EmojiSpan> spans = new ArrayList<EmojiSpan>();
    private boolean showLoading = true;
    /**
     * Cleared on each render, so it is null while loading. MSG_EMOJI_COMPLETE then sets it from
     * the decoded code of each Emoji, which leaves the last one's value.
     */
    private String currentText;

    /**
     * Set once an animated span has been built; nothing in this class sets it back to false.
     */
    private boolean hasEmojiSpan = false;

    public EmojiTextView2(final Context context) {
        this(context, null);
    }

    private EmojiTextView2(final Context context, final AttributeSet attrs) {
        this(context, null, 0);
    }

    /**
     * Reads both loading drawables from the assets; on IOException they stay null and the error is
     * only printed.
     */
    private EmojiTextView2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, 0);
        attached = false;

        try {
            loadingDrawable = new AssetDrawable(context.getResources(),
                    "bqmm_emoji_loading.png");
            loadingDrawableAlt = new AssetDrawable(context.getResources(),
                    "bqmm_emoji_loading.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String getCurrentText() {
        return currentText;
    }

    public final boolean getHasEmojiSpan() {
        return hasEmojiSpan;
    }

    /**
     * Read by render, so it applies from the next payload change or onEmojiLoaded re-render.
     */
    public final void setSuppressLoading(final boolean suppressLoading) {
        this.suppressLoading = suppressLoading;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        resumeAnimations();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        pauseAnimations();
    }

    /**
     * Runs for visibility changes of this view or an ancestor (changedView); INVISIBLE and GONE
     * stop span animations, VISIBLE restarts them.
     */
    @Override
    protected final void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            pauseAnimations();
        } else if (visibility == View.VISIBLE) {
            resumeAnimations();
        }
    }

    /**
     * The span builders in this class also pass through here. Animations on the old text are
     * stopped first. Non-Spannable input is wrapped, with null becoming empty text. drawEmojis
     * then runs over the whole range with the current scale, paint and excluded classes.
     * Animations on the new text restart only while attached.
     */
    @Override
    public final void setText(final CharSequence text, final BufferType type) {
        pauseAnimations();

        final Spannable spannableText = (text instanceof Spannable
                ? (Spannable) text
                : new SpannableString(text != null ? text : ""));

        EmojiSpans.drawEmojis(spannableText, 0, spannableText.length(),
                scale, getPaint(), excludedClasses);

        // With a filter, the filter receives the span-drawn copy. Without one, the span-drawn
        // copy is set directly.
        final CharSequence textToSet = (textFilter != null
                ? textFilter.onSetText(spannableText)
                : spannableText);
        super.setText(textToSet, type);

        if (attached != null && attached) {
            resumeAnimations();
        }
    }

    /**
     * Returns null for unspanned text, which the callers below treat as having nothing to start or
     * stop.
     */
    private static AnimatedEmojiSpan[] getEmojiSpans(final CharSequence text) {
        if (text instanceof Spanned) {
            final Spanned spannedText = (Spanned) text;
            return spannedText.getSpans(0, spannedText.length(), AnimatedEmojiSpan.class);
        } else {
            return null;
        }
    }

    private static void startSpanAnimations(final AnimatedEmojiSpan[] spans) {
        for (final AnimatedEmojiSpan span : spans) {
            span.start();
        }
    }

    private static void stopSpanAnimations(final AnimatedEmojiSpan[] spans) {
        for (final AnimatedEmojiSpan span : spans) {
            span.stop();
        }
    }

    /**
     * Acts on the animated spans of the text currently held, not on spans set earlier.
     */
    private void resumeAnimations() {
        final AnimatedEmojiSpan[] spans = getEmojiSpans(getText());
        if (spans != null) {
            startSpanAnimations(spans);
        }
    }

    private void pauseAnimations() {
        final AnimatedEmojiSpan[] spans = getEmojiSpans(getText());
        if (spans != null) {
            stopSpanAnimations(spans);
        }
    }

    public final void setScale(final float scale) {
        this.scale = scale;
    }

    public final void setExcludedClasses(final Class[] excludedClasses) {
        this.excludedClasses = excludedClasses;
    }

    public final void setBigEmojiSize(final int emojiSize) {
        bigEmojiSize = emojiSize;
    }

    public final void setEmojiSize(final int emojiSize) {
        this.emojiSize = emojiSize;
    }

    /**
     * Wraps one emoji as [[code, "2"]], where "2" selects the big bounds, then goes through
     * setFaceData.
     */
    public final void setEmoji(final Emoji emoji) {
        final JSONArray emojisArray = new JSONArray();
        emojisArray.put(emoji.getEmoCode());
        emojisArray.put("2");
        final JSONArray dataArray = new JSONArray();
        dataArray.put(emojisArray);
        setFaceData(dataArray);
    }

    /**
     * The payload text comes from DensityUtils.buildMsgContentString; as "facetype", Payload keeps
     * only the first entry's code.
     */
    public final void setFaceData(final JSONArray faceData) {
        setPayload(DensityUtils.buildMsgContentString(faceData),
                "facetype", faceData);
    }

    /**
     * Logs the view, then stores the pixel size in webWidth and webHeight before setPayload,
     * because both the placeholder and the final span read those fields. The url becomes the
     * payload text and one item object becomes its data.
     */
    public final void showWebGif(final String guid, final String url,
            final int width, final int height, final int frameCount) {

        ViewStatistics.gifViewCounter.log(guid);

        // keep the longer side of the sticker between 75 and 110
        float scale = 1;
        // Example: a 220 by 100 sticker has max 220, so scale is 0.5 and the size becomes 110 by
        // 50 dp. A 50 by 30 sticker gets scale 1.5 and becomes 75 by 45 dp.
        if (Math.max(width, height) > 110) {
            scale = 110f / Math.max(width, height);
        }
        if (Math.max(width, height) < 75) {
            scale = 75f / Math.max(width, height);
        }
        // dpToPxScaled converts the clamped dp size, and the result is rounded to whole pixels.
        webWidth = Math.round(DensityUtils.dpToPxScaled(width * scale));
        webHeight = Math.round(DensityUtils.dpToPxScaled(height * scale));
        try {
            final JSONArray sidArray = new JSONArray();
            final JSONObject itemObj = new JSONObject();
            itemObj.put("url", url);
            itemObj.put("guid", guid);
            itemObj.put("isGif", true);
            itemObj.put("packageId", "websticker_main_package");
            sidArray.put(itemObj);
            setPayload(url, "webtype", sidArray);
        } catch (final JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null WebEmoji, which a download without result produces, shows the fallback instead.
     * Otherwise one AnimatedEmojiSpan covers a fixed placeholder word. Its drawable is keyed by
     * the payload hash as a decimal string and sized by webWidth and webHeight.
     */
    private void showWebEmoji(final WebEmoji webEmoji) {

        if (webEmoji == null) {
            showFallback();
            return;
        }
        webEmoji.setWebEmoji(true);
        webEmoji.setIsEmoji(false);
        final String toRender = "bqmmGif";
        final SpannableStringBuilder builder =
                new SpannableStringBuilder();
        builder.append(toRender);

        hasEmojiSpan = true;
        final EmojiAnimationDrawable imgDrawable = new EmojiAnimationDrawable(webEmoji,
                String.valueOf(payload.hashCode()), EmojiTextView2.this, webWidth, webHeight);
        final AnimatedEmojiSpan.ViewInvalidator viewInvalidator =
                new AnimatedEmojiSpan.ViewInvalidator(EmojiTextView2.this);
        final AnimatedEmojiSpan lastSpan = new AnimatedEmojiSpan(imgDrawable, viewInvalidator);
        builder.setSpan(lastSpan, builder.length() - toRender.length(),
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Clearing the flag lets a later onEmojiLoaded for this hash trigger one more render.
        final int hash = payload.hashCode();
        loadedFlags.remove(hash);
        setText(builder);

    }

    /**
     * If Payload throws JSONException, the previous payload stays in place and nothing is redrawn.
     * For "facetype" the first code is logged as a sticker view.
     */
    public final void setPayload(final String text2, final String type, final JSONArray jsonArray) {

        final Payload previousPayload = payload;
        try {
            payload = new Payload(text2, type, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (TextUtils.equals(type, "facetype") && payload.codes != null && payload.codes.size() > 0) {
            final String emoCode = payload.codes.get(0);
            if (emoCode != null) {
                ViewStatistics.stickerViewCounter.log(emoCode);
            }
        }

        // Equal hashes skip render, so setting content with the same hash again keeps the current
        // spans and any pending load.
        if (previousPayload == null || payload.hashCode() != previousPayload.hashCode()) {
            render();
        }
    }

    /**
     * Placeholders go up first. The load that follows ends in a handler message that replaces
     * them, unless suppressLoading holds.
     */
    private void render() {
        currentText = null;
        if (showLoading) {
            showLoadingState();
        }
        if (!suppressLoading) {
            if (TextUtils.equals(payload.getType(), "webtype")) {
                loadWebEmoji();
            } else {
                loadEmojis();
            }

        }
    }

    /**
     * Reads the one item built by showWebGif. If EmojiPrefs holds decoded frames for it, the frame
     * count is saved through EmojiDao and the sticker is shown at once. Otherwise the download
     * result comes back as MSG_WEB_GIF_COMPLETE on the handler's thread.
     */
    private void loadWebEmoji() {
        try {
            final String url = payload.getData().getJSONObject(0).getString("url");
            final String guid = payload.getData().getJSONObject(0).getString("guid");
            final boolean isGif = payload.getData().getJSONObject(0).getBoolean("isGif");
            final String packageId = payload.getData().getJSONObject(0).getString("packageId");
            final GifDecodeResult cachedGifResult = (GifDecodeResult) (
                    EmojiPrefs.getInstance().getGif(packageId, guid));
            if (cachedGifResult != null && cachedGifResult.getFrames()
                    .size() > 0) {
                final WebGifInfo webGif = new WebGifInfo();
                webGif.setGifGuid(guid);
                webGif.setPackageGuid(packageId);
                webGif.setGifFrameCount(cachedGifResult.getFrameCount());
                EmojiDao.getInstance().saveWebGifInfo(webGif);
                final WebEmoji webEmoji = new WebEmoji();
                webEmoji.setGuid(guid);
                webEmoji.setMainImage(url);
                webEmoji.setIs_animated(isGif);
                webEmoji.setPackageId(packageId);
                showWebEmoji(webEmoji);
            } else {
                Log.d("devtag", "downloadUrl:" + url);
                final WebEmoji webEmoji = new WebEmoji();
                webEmoji.setMainImage(url);
                webEmoji.setGuid(guid);
                webEmoji.setIs_animated(isGif);
                webEmoji.setPackageId(packageId);
                final List<WebEmoji> emojis = new ArrayList<WebEmoji>();
                emojis.add(webEmoji);
                EmojiDownloader.getInstance().downloadWebEmojis(emojis,
                        new WebEmojiListener<WebEmoji>() {
                            @Override
                            public final void onWebEmojisLoaded(
                                    final List<WebEmoji> emojis) {
                                final Message m = newMessage(MSG_WEB_GIF_COMPLETE);
                                m.obj = emojis.get(0);
                                handler.sendMessage(m);
                            }

                            // Sends the message with a null obj, which showWebEmoji turns into the
                            // fallback.
                            @Override
                            public void onComplete() {
                                handler
                                        .sendMessage(newMessage(MSG_WEB_GIF_COMPLETE));
                            }
                        });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With codes, SdkManager loads them. The result is split against the payload text captured
     * here and posted as MSG_EMOJI_COMPLETE. Without codes (a plain-text payload) the text is set
     * at once with no spans.
     */
    private void loadEmojis() {
        if (payload.getCodes() != null) {
            final String text = payload.text;
            SdkManager.getInstance().loadEmojis(payload.getCodes(), new WebEmojiListener<Emoji>() {
                @Override
                public final void onWebEmojisLoaded(final List<Emoji> emojis) {
                    // A null or empty list leaves obj null, which the handler renders as the
                    // fallback. onComplete below does the same.
                    Message m = newMessage(MSG_EMOJI_COMPLETE);
                    //已经有结果
                    if (emojis != null && emojis.size() != 0) {
                        m.obj = DensityUtils.splitEmojiText(text, emojis);
                    }
                    handler.sendMessage(m);
                }

                @Override
                public void onComplete() {
                    handler.sendMessage(newMessage(MSG_EMOJI_COMPLETE));
                }
            });
        } else {
            setText(payload.getText2());
        }

    }

    /**
     * Appends the first element of each data entry and covers it with an EmojiSpan. "1" uses the
     * small drawable and "2" the big one. Any other marker, such as the "0" of a plain-text
     * payload, is appended with no span. Example: [["[a]","1"],["hi","0"]] gives "[a]hi" with one
     * small span over 0..3. A web payload gives one span of webWidth by webHeight instead. Every
     * small span shares one drawable and so one size.
     */
    private void applyEmojiSpans(final Drawable emojiDrawable, final Drawable bigEmojiDrawable) {
        spans.clear();
        final SpannableStringBuilder builder = new SpannableStringBuilder();

        final JSONArray dataArray = payload.getData();

        if (emojiSize > 0) {
            emojiDrawable.setBounds(0, 0, emojiSize, emojiSize);
        } else {
            final int defaultSize = (int) getTextSize();
            emojiDrawable.setBounds(0, 0, defaultSize, defaultSize);
        }
        if (TextUtils.equals(payload.getType(), "webtype")) {
            bigEmojiDrawable.setBounds(0, 0, webWidth, webHeight);
            builder.append("webSticker");
            final EmojiSpan imageSpan = new EmojiSpan(bigEmojiDrawable);
            imageSpan.setAnimating(true);
            builder.setSpan(imageSpan, 0, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.add(imageSpan);
        } else {
            bigEmojiDrawable.setBounds(0, 0, bigEmojiSize, bigEmojiSize);

            try {
                for (int i = 0; i < dataArray.length(); i++) {
                    final JSONArray subArray = dataArray.getJSONArray(i);
                    builder.append(subArray.get(0).toString());
                    final String emoSize = subArray.getString(1);
                    if (TextUtils.equals(emoSize, "1")) {
                        final EmojiSpan imageSpan = new EmojiSpan(emojiDrawable);
                        imageSpan.setAnimating(true);
                        builder.setSpan(imageSpan, builder.length()
                                        - subArray.get(0).toString().length(),
                                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spans.add(imageSpan);
                    } else if (TextUtils.equals(emoSize, "2")) {
                        final EmojiSpan imageSpan = new EmojiSpan(bigEmojiDrawable);
                        imageSpan.setAnimating(true);
                        builder.setSpan(imageSpan, builder.length()
                                        - subArray.get(0).toString().length(),
                                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spans.add(imageSpan);
                    }
                }

            } catch (JSONException e) {
                Logger.log("JSONException when getMsgEmojiCodes");
            }
        }

        setText(builder);
    }

    /**
     * The 50 ms stop message switches the placeholder spans' animating flag off. It carries the
     * current hash, so it is dropped if another payload arrives first.
     */
    private void showLoadingState() {
        applyEmojiSpans(loadingDrawable, loadingDrawableAlt);
        handler.sendMessageDelayed(newMessage(MSG_STOP_LOADING), 50);
    }

    /**
     * Drawables come from ThemeConfig ids. Animating is stopped by an immediate message rather
     * than after a delay, and the hash's loaded flag is cleared.
     */
    private void showFallback() {
        applyEmojiSpans(getResources().getDrawable(ThemeConfig.getInstance().emojiFallbackDrawable),
                getResources().getDrawable(ThemeConfig.getInstance().bigEmojiFallbackDrawable));
        final int hash = payload.hashCode();
        loadedFlags.remove(hash);
        handler.sendMessage(newMessage(MSG_STOP_LOADING));

    }

    /**
     * arg1 is the payload hash at the time the message is built, not when it is handled; the
     * handler compares the two to drop stale results.
     */
    private Message newMessage(final int what) {
        final Message m = new Message();
        m.what = what;
        m.arg1 = payload.hashCode();
        return m;
    }

    private static final int MSG_EMOJI_COMPLETE = 112;
    private static final int MSG_STOP_LOADING = 113;
    private static final int MSG_WEB_GIF_COMPLETE = 114;
    /**
     * MessageHandler holds the view only through a WeakReference, so queued messages do not keep
     * it reachable.
     */
    private Handler handler = new MessageHandler(this);

    /**
     * The id is parsed as a decimal payload hash, the same form passed to EmojiAnimationDrawable;
     * other ids are ignored. Render happens only for the current payload, and only once per hash
     * until the flag is cleared when new spans are set.
     */
    @Override
    public final void onEmojiLoaded(final String id) {
        int hash = 0;
        try {
            hash = Integer.parseInt(id);
        } catch (final NumberFormatException e) {
            return;
        }

        if (payload != null && hash == payload.hashCode() &&
                loadedFlags.get(hash) == null) {

            render();
            loadedFlags.put(hash, true);

        }

    }


    /**
     * Applies to text set after this call.
     */
    public final void setTextFilter(final TextFilter textFilter) {
        this.textFilter = textFilter;
    }

    public interface TextFilter {
        CharSequence onSetText(CharSequence text);
    }

    /**
     * Normalises the input into data, codes, text and type. hashCode sums the hashes of type, text
     * and data, with null adding 0, so two payloads whose sums match count as unchanged in
     * setPayload.
     */
    final class Payload {
        private String text;
        private JSONArray data;
        private List<String> codes;
        private String type;
        private EmojiTextView2 outer;

        public String getType() {
            return type;
        }

        public List<String> getCodes() {
            return codes;
        }

        public String getText2() {
            return text;
        }

        public JSONArray getData() {
            return data;
        }

        @Override
        public int hashCode() {
            int hash = 0;
            if (type != null) {
                hash += type.hashCode();
            }
            if (text != null) {
                hash += text.hashCode();
            }
            if (data != null) {
                hash += data.hashCode();
            }
            return hash;
        }

        /**
         * For "webtype" only data is kept; text stays null and text2 is not stored, so the hash
         * comes from type and data.
         */
        public Payload(final String text2, final String type, final JSONArray data) throws JSONException {
            outer = EmojiTextView2.this;
            final boolean toCache = !TextUtils.equals(type, "facetype") && (codes != null && codes.size() > 0);

            if (TextUtils.equals(type, "webtype")) {
                this.data = data;

            } else {
                JSONArray data2 = data;
                if (TextUtils.equals(type, "facetype")) {
                    // Keeps only the first entry and repacks its first element with "2" so it
                    // renders big; [["abc","1"],["x","1"]] becomes [["abc","2"]].
                    data2 = data.getJSONArray(0);
                    JSONArray repackArray = new JSONArray();
                    repackArray.put(data2.get(0));
                    repackArray.put("2");
                    data2 = new JSONArray();
                    data2.put(repackArray);

                }
                this.data = data2;
                if (data2 != null) {
                    this.codes = DensityUtils.parseMsgEmojiCodes(data2);
                    text = DensityUtils.buildMsgContentString(data2);

                } else {
                    // No data means plain text: text2 becomes one "0" entry that applyEmojiSpans
                    // appends without a span, and codes stay null so loadEmojis sets the text
                    // directly.
                    final JSONArray subArray = new JSONArray();
                    subArray.put(text2);
                    subArray.put("0");
                    this.data = new JSONArray();
                    this.data.put(subArray);
                    text = text2;
                }
            }

            // Known types map to themselves; "emojitype" is kept only when toCache holds, and
            // anything else becomes "textType".
            this.type = (type.equals("webtype")) ? "webtype"
                    : (type.equals("facetype") ? "facetype"
                    : (type.equals("emojitype") && toCache ? "emojitype"
                    : "textType"));

        }
    }

    /**
     * Runs on the looper of the thread that created the view. A message is handled only while the
     * view is still reachable and its arg1 matches the current payload hash.
     */
    static final class MessageHandler extends Handler {
        private WeakReference<EmojiTextView2> owner;

        MessageHandler(final EmojiTextView2 etv2) {
            owner = new WeakReference<EmojiTextView2>(etv2);
        }

        public final void handleMessage(final Message msg) {
            final EmojiTextView2 etv2 = owner.get();
            if (etv2 != null) {
                if (etv2.payload.hashCode() == msg.arg1) {
                    switch (msg.what) {
                        // obj is the splitEmojiText result. Each Emoji becomes "[decoded code]"
                        // with a span; any other item is appended as plain text.
                        case MSG_EMOJI_COMPLETE:
                            final List<?> facedata = (List<?>) msg.obj;
                            if (facedata == null || facedata.size() == 0){
                                etv2.showFallback();
                                break;
                            }
                            etv2.spans.clear();
                            final SpannableStringBuilder builder = new SpannableStringBuilder();
                            for (int i = 0; i < facedata.size(); i++) {
                                if (facedata.get(i) instanceof Emoji) {
                                    final Emoji data = (Emoji) facedata.get(i);
                                    etv2.currentText = SessionPayload.parse(data.getEmoCode()).payload;
                                    final String toRender = "[" + etv2.currentText + "]";
                                    builder.append(toRender);
                                    // Small size for this entry: emojiSize if positive, otherwise
                                    // the text size.
                                    int tempSize = etv2.emojiSize > 0 ? etv2.emojiSize : (int) etv2.getTextSize();
                                    if (TextUtils.isEmpty(data.getGuid()) || TextUtils.isEmpty(data.getPathofImage())) {
                                        // Emojis without a guid or image path get a static
                                        // drawable. If it cannot be found, the bracketed text
                                        // stays without a span.
                                        final Drawable imgDrawable = ResourceHelper.getDrawable("bqmm_emoji_eo_fail_default", (Drawable) null);
                                        if (imgDrawable != null) {
                                            String emoSize = "smallEmoji";
                                            try {
                                                // The size marker is read from the data entry at the
                                                // same index i: "1" gives small, "2" big. Anything
                                                // else, or an index past the end, leaves the
                                                // drawable's bounds untouched.
                                                JSONArray payload = etv2.payload.getData();
                                                if (payload != null && payload.length() > 0 && payload.length() > i){
                                                    JSONArray itemArray = payload.getJSONArray(i);
                                                    emoSize = itemArray.getString(1).equals("1") ? "smallEmoji" : (itemArray.getString(1).equals("2") ? "bigEmoji" : "textType") ;
                                                }else{
                                                    emoSize = "textType";
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            if (emoSize.equals("smallEmoji")) {
                                                imgDrawable.setBounds(0, 0, tempSize, tempSize);

                                            } else if (emoSize.equals("bigEmoji")) {
                                                imgDrawable.setBounds(0, 0, etv2.bigEmojiSize, etv2.bigEmojiSize);
                                            }
                                            final ImageSpan span = new ImageSpan(imgDrawable);
                                            builder.setSpan(span, builder.length() - toRender.length(),
                                                    builder.length(),
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    } else {
                                        // Loaded emojis get an animated span. Its drawable is
                                        // keyed by the payload hash string, the numeric form
                                        // onEmojiLoaded parses back.
                                        etv2.hasEmojiSpan = true;
                                        final EmojiAnimationDrawable imgDrawable = new EmojiAnimationDrawable(data,
                                                String.valueOf(etv2.payload.hashCode()), tempSize, etv2.bigEmojiSize, etv2);
                                        final AnimatedEmojiSpan.ViewInvalidator viewInvalidator =
                                                new AnimatedEmojiSpan.ViewInvalidator(etv2);
                                        final AnimatedEmojiSpan span = new AnimatedEmojiSpan(imgDrawable, viewInvalidator);
                                        builder.setSpan(span, builder.length() - toRender.length(),
                                                builder.length(),
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                } else {
                                    builder.append(facedata.get(i).toString());
                                }
                            }

                            final int hash = etv2.payload.hashCode();
                            EmojiTextView2.loadedFlags.remove(hash);
                            etv2.setText(builder);
                            break;
                        // Stops the spans from the last applyEmojiSpans call and asks for a
                        // redraw, which postInvalidate allows from any thread.
                        case MSG_STOP_LOADING:
                            for (final EmojiSpan span : etv2.spans) {
                                span.setAnimating(false);
                            }
                            etv2.postInvalidate();
                            break;
                        // obj may be null after onComplete, and showWebEmoji then draws the
                        // fallback.
                        case MSG_WEB_GIF_COMPLETE:
                            etv2.showWebEmoji((WebEmoji) msg.obj);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
