/*
 * Looks up emojis matching a text and shows at most three of them in a popup just above an anchor
 * view. Callers get one task per Context through create, set the anchor, text and optional
 * listener, then run it. Run finds the emojis and posts them, with the task, to the UI thread in a
 * ShowPopupRunnable. If no listener was set, getEmojiListener supplies a default that sends the
 * chosen emoji and closes the popup.
 */
package com.ixdetec.bqmmsdk.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.adapter.EmojiAdapter;
import com.ixdetec.bqmmsdk.resource.DrawableLoader;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.BQMMSdkCore;
import com.ixdetec.bqmmsdk.sdk.OnEmojiSelectListener;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;

import java.util.HashMap;
import java.util.List;

public class BQMMPopupViewTask implements Runnable {
    Context context;
    View anchorView;
    private String emoText;
    private OnEmojiSelectListener listener;
    PopupWindow popupWindow;

    /**
     * Keyed by Context, so repeated create calls with the same Context return the same task, still
     * holding its earlier anchor, text and listener.
     */
    private static HashMap<Context, BQMMPopupViewTask> sInstanceMap = new HashMap<Context, BQMMPopupViewTask>();

    private BQMMPopupViewTask(Context context) {
        this.context = context;
    }

    public static BQMMPopupViewTask create(Context context) {
        return getInstance(context);
    }

    private synchronized static BQMMPopupViewTask getInstance(Context context) {
        BQMMPopupViewTask task = sInstanceMap.get(context);
        if (task == null) {
            task = new BQMMPopupViewTask(context);
            sInstanceMap.put(context, task);
        }
        return task;
    }

    public void setPopupViewAnchor(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setEmojiEmoText(String emoText) {
        this.emoText = emoText;
    }

    public void setOnPopupViewEmojiSelectListener(OnEmojiSelectListener l) {
        this.listener = l;
    }

    @Override
    public void run() {
        List<Emoji> list = new BQMMSdkCore(context).findEmojisByEmoText(emoText);
        // The cast below requires context to be an Activity; any other Context makes run throw
        // ClassCastException.
        ShowPopupRunnable runnable = new ShowPopupRunnable(this, list);
        ((Activity) context).runOnUiThread(runnable);
    }

    /**
     * Creates the default listener lazily and keeps it, but a later call to the setter still
     * replaces it.
     */
    final OnEmojiSelectListener getEmojiListener() {
        if (listener == null) {
            listener = new DefaultEmojiSelectListener(this);
        }
        return listener;
    }

    final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @SuppressLint("NewApi")
    final PopupWindow showPopup(final View anchorView, final OnEmojiSelectListener listener, List<Emoji> emojis) {

        Context context = anchorView.getContext();

        int limitedpopNum = 3;

        // Trims the caller's list in place to its first three entries. Each remove(i--) is offset
        // by the loop's i++, so index 3 is removed until the size is 3; with 5 emojis, index 3 is
        // removed twice.
        if (emojis.size() > limitedpopNum) {
            for (int i = limitedpopNum; i < emojis.size(); i++) {
                emojis.remove(i--);
            }
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundDrawable(DrawableLoader.loadDrawable("bqmm_pop_1.9.png", context));
        layout.setPadding(DensityUtils.dip2px(context, 5), DensityUtils.dip2px(this.context, 5),
                DensityUtils.dip2px(context, 5), DensityUtils.dip2px(this.context, 15));

        EmojiGridView grid = new EmojiGridView(context);
        grid.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        layout.addView(grid);

        EmojiAdapter adapter = new EmojiAdapter(context, emojis);

        adapter.setOnEmojiSelectListener(listener);
        grid.setAdapter(adapter);

        // Each emoji gets 100dp of width, so three emojis give a 300dp by 100dp popup, and an
        // empty list gives zero width.
        PopupWindow popupWindow = new PopupWindow(layout, DensityUtils.dip2px(context, 100 * emojis.size()),
                DensityUtils.dip2px(context, 100));

        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);

        int[] pos = new int[2];
        anchorView.getLocationOnScreen(pos);

        // The y value is the anchor's screen top minus the popup's 100dp height, which puts the
        // popup directly above the anchor, aligned with its left edge.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, pos[0],
                pos[1] - popupWindow.getHeight());

        return popupWindow;
    }

}
