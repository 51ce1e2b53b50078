package com.ixdetec.bqmmsdk.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.loader.ImageLoader;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.EmojiCallbacks;
import com.ixdetec.bqmmsdk.sdk.EmojiLocalStore;
import com.ixdetec.bqmmsdk.sdk.analytics.Analytics;
import com.ixdetec.bqmmsdk.utils.EmojiMatchUtils;
import com.ixdetec.bqmmsdk.widget.ColorResources;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.bqmmsdk.widget.GifMovieView;
import com.ixdetec.sop.api.emoticon.callback.EmoticonUsageApi;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BQMMPopupViewTask Shortcut pop window
 */

public class BQMMPopupViewTask implements Runnable {
    /**
     * One shared instance serves every caller, so the anchor, offsets, text and listener set last
     * apply to the next run().
     */
    private static BQMMPopupViewTask instance;

    private WeakReference<View> anchorView;
    private EmojiCallbacks.OnEmojiSelectListener emojiSelectListener;
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Grows with each scheduled auto-dismiss; a delayed dismiss message only acts if its arg1
     * still equals this value.
     */
    private int popupSeq = 0;

    private String emoText;
    private PopupWindow popupWindow;
    private ShortcutScrollView scrollView;
    /**
     * The context of the anchor the popup was last shown on.
     */
    Context context;

    @SuppressLint("NewApi")
    public void setPopupViewAnchor(View anchorView) {
        this.anchorView = new WeakReference<View>(anchorView);
    }

    @SuppressLint("NewApi")
    public void setPopupViewAnchor(View anchorView, int xOffset, int yOffset) {
        this.anchorView = new WeakReference<View>(anchorView);
        this.offsetX = xOffset;
        this.offsetY = yOffset;
    }

    public void setEmojiEmoText(String text) {
        this.emoText = text;
    }

    public void setOnPopupViewEmojiSelectListener(EmojiCallbacks.OnEmojiSelectListener l) {
        emojiSelectListener = l;
    }

    /**
     * Synchronized so callers on different threads still get a single instance.
     */
    private static synchronized BQMMPopupViewTask getInstance() {
        if (instance == null) {
            instance = new BQMMPopupViewTask();
        }
        return instance;
    }

    public static BQMMPopupViewTask create() {
        return getInstance();
    }

    private BQMMPopupViewTask() {
    }

    /**
     * May run off the main thread; all view work is posted to the main-looper handler. emoText
     * must be set before this runs.
     */
    @Override
    public void run() {
        // Text over 32 chars gets no lookup and no message, so an already open popup is left
        // alone.
        if (emoText.length() > 32) {
            return;
        }

        // Only text made of defined characters and well-formed surrogate pairs is looked up. Two
        // high surrogates in a row, a trailing high surrogate or a lone low surrogate each end the
        // run with no message.
        char[] sourceChars = emoText.toCharArray();
        boolean isPreEmoji = false;
        for (int i = 0; i < sourceChars.length; i++) {
            if (Character.isHighSurrogate(sourceChars[i])) {
                if (isPreEmoji) {
                    return;
                }

                isPreEmoji = true;

                if (i + 1 == sourceChars.length) {
                    return;
                }

                continue;
            }
            if (Character.isLowSurrogate(sourceChars[i])) {
                isPreEmoji = false;

                if (i > 0
                        && Character.isSurrogatePair(sourceChars[i - 1],
                        sourceChars[i])) {
                    if (!Character
                            .isDefined(Character.toCodePoint(sourceChars[i - 1],
                                    sourceChars[i]))) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                isPreEmoji = false;

                if (!Character.isDefined(sourceChars[i])) {
                    return;
                }
            }
        }

        EmojiLocalStore emojiLocalStore = EmojiLocalStore.getInstance();
        List<Emoji> resultList;
        // A failing lookup is treated like no local match, so remote suggestions can still fill
        // the list.
        try {
            resultList = emojiLocalStore.findEmojisByText(emoText);
        } catch (Exception e) {
            e.printStackTrace();
            resultList = null;
        }

        if (resultList == null) {
            resultList = new ArrayList<Emoji>();
        }

        // Drops matches whose package currently has no local emojis. Entries with a null package
        // id are kept.
        if (resultList.size() > 0) {
            Iterator<Emoji> iter = resultList.iterator();
            while (iter.hasNext()) {
                Emoji emoji = iter.next();
                if (emoji != null && emoji.getPackageId() != null
                        && emojiLocalStore.getPackageEmojis(emoji.getPackageId()).size() <= 0) {
                    iter.remove();
                }
            }
        }

        // Suggestions are only added when local matches are under 20. The merged list can still
        // exceed 20; showShortcutPopWindow trims it.
        if (resultList.size() < 20) {
            List<Emoji> suggestion = EmojiMatchUtils.getInstance().matchEmojis(emoText);
            if (suggestion != null && suggestion.size() > 0) {
                int size = suggestion.size();
                for (int i = 0; i < size; i++) {
                    // Suggestions are de-duplicated against the list by guid, including ones added
                    // earlier in this loop.
                    if (!containsGuid(resultList, suggestion.get(i).getGuid())) {
                        resultList.add(suggestion.get(i));
                    }
                }
            }
        }

        if (resultList.size() > 0) {
            Message msg = Message.obtain();
            msg.what = 100;
            msg.obj = resultList;
            handler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            // arg1 -1 bypasses the sequence check, so an empty result closes any open popup unless
            // a touch is in progress.
            msg.what = 101;
            msg.arg1 = -1;
            handler.sendMessage(msg);
        }
    }

    private boolean containsGuid(List<Emoji> havingList, String guid) {
        if (havingList.size() <= 0) {
            return false;
        }

        for (int i = 0; i < havingList.size(); i++) {
            if (havingList.get(i).getGuid().equals(guid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The default listener is built once and cached in emojiSelectListener. It only acts when a
     * send listener is registered, and then clears the edit view, reports usage and closes the
     * popup.
     */
    private EmojiCallbacks.OnEmojiSelectListener getDefaultSelectListener() {
        if (emojiSelectListener == null) {
            emojiSelectListener = new EmojiCallbacks.OnEmojiSelectListener() {
                @Override
                public void onEmojiSelect(Emoji emoji) {
                    if (BQMM.getInstance().getBqmmSendMsgListener() != null) {
                        BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);
                        BQMM.getInstance().getEditView().setText("");
                        List<Emoticon> emoticons = new ArrayList<Emoticon>();
                        Emoticon emoticon = new Emoticon();
                        emoticon.setGuid(emoji.getGuid());
                        emoticon.setEmoCode(emoji.getEmoCode());
                        emoticon.setEmoText(emoji.getEmoText());
                        emoticons.add(emoticon);
                        if (emoticons != null && emoticons.size() > 0) {
                            EmoticonUsageApi.reportUsage("send", emoticons);
                        }
                        dismissShortcutPopWindow();
                    }
                }
            };
        }
        return emojiSelectListener;
    }

    private class ShortcutScrollView extends HorizontalScrollView {
        /**
         * While this is 0 or 1... only 0 (down) and 2 (move) block the auto-dismiss; 1 and the
         * initial -1 let it proceed.
         */
        private int touchState = -1;// 0:down, 1:up, 2:move

        public ShortcutScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_UP: {
                    touchState = 1;
                    // Each lift restarts the 5000 ms timer; the new sequence number makes older
                    // pending dismissals stale.
                    Message msg = Message.obtain();
                    msg.arg1 = ++popupSeq;
                    msg.what = 101;
                    handler.sendMessageDelayed(msg, 5000);
                }
                break;
                case MotionEvent.ACTION_MOVE:
                    touchState = 2;
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Must run on the main thread. Trims the caller's list in place.
     */
    @SuppressLint("NewApi")
    private PopupWindow showShortcutPopWindow(View parentView, final EmojiCallbacks.OnEmojiSelectListener listener,
                                              List<Emoji> emojis) {
        final Context context = parentView.getContext();
        this.context = context;

        if (emojis.size() > 20) {
            int count = 20;
            // Removing index 20 and stepping back removes the tail one element at a time; 27
            // entries lose 7, leaving 20.
            for (int i = count; i < emojis.size(); i++) {
                emojis.remove(i);
                i--;
            }
        }

        scrollView = new ShortcutScrollView(context);
        scrollView
                .setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.setHorizontalScrollBarEnabled(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundResource(ColorResources.getResourceId("drawable", "bqmm_shortcut_emoji_bg"));
        layout.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5),
                DensityUtils.dip2px(5), DensityUtils.dip2px(5));

        int size = DensityUtils.dip2px(90);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
        for (final Emoji emoji : emojis) {
            FrameLayout fLayout = new FrameLayout(context);
            fLayout.setLayoutParams(params);
            final EmojiPreviewView pView = new EmojiPreviewView(context);
            pView.setViewSize(size);
            fLayout.addView(pView);
            layout.addView(fLayout);

            // Emojis without a local image path show a loading animation until
            // ShortcutImageCallback swaps in the preview.
            if (emoji.getPathofImage() != null) {
                pView.setEmoji(emoji);
                pView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEmojiSelect(emoji);
                            if (context == null)
                                return;
                            BQMMEventParam eventParam = new BQMMEventParam();
                            eventParam.setPackageId(emoji.getPackageId());
                            eventParam.setEmojiId(emoji.getGuid());
                            Analytics.onEvent(Analytics.EventType.clickPopupEmoji.toString(), eventParam);
                        }
                    }
                });
            } else {
                final GifMovieView giffView = new GifMovieView(context);
                giffView.setLayoutParams(params);
                fLayout.addView(giffView);
                giffView.startLoadingAnimation();
                ImageLoader.loadImage(emoji.getMainImage(), null,
                        new ShortcutImageCallback(this, giffView, pView, emoji, listener, context),
                        emoji.getGuid(), emoji.getPackageId());
            }
        }

        scrollView.addView(layout);

        // Only one popup is shown at a time; the previous one is dismissed before the new one is
        // built.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // Each cell is 90dp plus 5dp padding per side: 3 emojis give 280dp. The width is capped at
        // the screen width and the rest scrolls.
        int shortcutW = size * emojis.size() + layout.getPaddingLeft()
                + layout.getPaddingRight();
        int screenW = DensityUtils.getScreenW(context);
        if (shortcutW > screenW) {
            shortcutW = screenW;
        }
        PopupWindow popupW = new PopupWindow(
                scrollView, shortcutW,
                size + layout.getPaddingTop()
                        + layout.getPaddingBottom());
        popupW.setFocusable(false);
        popupW.setOutsideTouchable(true);
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        try {
            // Right edge lines up with the anchor's right edge minus offsetX; the bottom sits on
            // the anchor's top minus offsetY, so the popup opens above it.
            popupW.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0] + parentView.getWidth() -
                    popupW.getWidth() - offsetX, location[1]
                    - popupW.getHeight() - offsetY);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            return null;
        }
        BQMMEventParam eventParam = new BQMMEventParam();
        eventParam.setKeyword(emoText);
        Analytics.onEvent(Analytics.EventType.showEmojiPopup.toString(), eventParam);
        return popupW;
    }

    public void dismissShortcutPopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    void dismissPopup() {
        dismissShortcutPopWindow();
    }

    /**
     * Bound to the main looper so that messages sent from run() on any thread touch views on the
     * UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // The anchor is weakly held; if it was collected the results are dropped.
                    if (anchorView.get() == null) {
                        return;
                    }

                    List<Emoji> resultList = (List<Emoji>) msg.obj;
                    popupWindow = showShortcutPopWindow(anchorView.get(),
                            getDefaultSelectListener(), resultList);
                    msg = Message.obtain();
                    // Auto-dismiss after 5000 ms unless a later show or touch bumps popupSeq
                    // first.
                    msg.arg1 = ++popupSeq;
                    msg.what = 101;
                    handler.sendMessageDelayed(msg, 5000);
                    break;
                case 101:
                    // Never close while a finger is down or moving on the strip.
                    if (scrollView != null && (scrollView.touchState == 0 || scrollView.touchState == 2)) {
                        break;
                    }
                    // Stale timers are ignored; only the latest sequence number or -1 closes the
                    // popup.
                    if (popupSeq != msg.arg1 && msg.arg1 != -1) {
                        break;
                    }
                    dismissShortcutPopWindow();
                    break;
            }
        }

    };

}
