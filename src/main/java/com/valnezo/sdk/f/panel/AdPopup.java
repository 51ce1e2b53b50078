/*
 * Shows an ad image in a half-transparent overlay, with a countdown close button, on top of the
 * host's activity. The constructor builds the views, then bindAd chooses the fullscreen or
 * windowed layout, loads the content and sets the countdown deadline. A tap on the backdrop or the
 * close button, an expired countdown, or an ad action other than a nested popup each call
 * ValnezoCore.unregisterKeyboard(host) to dismiss it. Attaching to a window logs an open. The
 * countdown only acts while the view is attached.
 */
package com.valnezo.sdk.f.panel;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.valnezo.app.promotion.data.model.AdInfo;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.image.IdGenerator;
import com.valnezo.sdk.popup.OverlayPopup;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.sdk.widget.countdown.CountdownSkipView;
import com.valnezo.sdk.widget.video.ratio.AspectRatioFrameLayout;

import java.lang.ref.WeakReference;

/**
 * Popup showing ad content.
 * <p>
 * You've got these things to handle:
 * <ol>
 * <li>Load and show an aspect ratio rectangle with content;
 * <li>Close button with countdown when the rectangle is visible to users;
 * <li>Dismiss the whole view on click.
 * </ol>
 */
public class AdPopup extends RelativeLayout {

    /**
     * Holds the popup through a WeakReference, so a posted callback does not keep the view alive;
     * this one instance is reposted until the deadline passes.
     */
    private final CountdownTask countdown = new CountdownTask(this);
    private final int closeSize;
    private final AspectRatioFrameLayout contentFrame;
    public final GifView popupView;
    public final CountdownSkipView closeButton;
    private final OverlayPopup host;
    /**
     * Wall-clock millis at which the countdown closes the popup; bindAd sets it only when duration
     * is positive, otherwise it stays 0.
     */
    long deadline;
    /**
     * Guards CountdownTask, so an expired countdown never dismisses a popup that is no longer in a
     * window.
     */
    private boolean attached = false;
    private String pageId;
    private String sourceId;
    private String adSource;
    private String trackingParams;

    /**
     * Shared by the dimmed backdrop and the close button, so tapping either one dismisses the
     * popup and logs the close.
     */
    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ValnezoCore.unregisterKeyboard(AdPopup.this.host);

            ValnezoCore.logAdEvent(AdPopup.this.pageId, "close", "pop_click_close", null, AdPopup.this.trackingParams);
        }
    };

    public AdPopup(OverlayPopup client, AdInfo data, String pageId, String source, String adSource, String trackingParams) {
        super(client.getActivity());
        this.pageId = pageId;
        this.sourceId = source;
        this.adSource = adSource;
        this.trackingParams = trackingParams;

        Activity ctx = client.getActivity();

        // ARGB value: half-transparent black that dims the activity behind the ad.
        setBackgroundColor(0x80000000);
        // Clickable so backdrop touches are consumed here and reach closeListener instead of the
        // activity underneath.
        setClickable(true);

        // Frame for content of popup.
        contentFrame = new AspectRatioFrameLayout(ctx);
        // Needed because setWindowed places the close button BELOW this frame by id.
        contentFrame.setId(IdGenerator.generateViewId());

        popupView = new GifView(ctx);
        popupView.setId(IdGenerator.generateViewId());
        contentFrame.addView(popupView);
        // The views must be added before bindAd, because setFullscreen and setWindowed cast and
        // edit the layout params that addView assigns.
        addView(contentFrame);

        closeButton = new CountdownSkipView(ctx);
        closeButton.setId(IdGenerator.generateViewId());
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        closeButton.setTextColor(0xffffffff);
        final int ph = DisplayUtils.dpToPx(ctx, 9.0F), pv = DisplayUtils.dpToPx(ctx, 2.0F);
        closeButton.setPadding(ph, pv, ph, pv);
        closeButton.setTypeface(Typeface.MONOSPACE);
        addView(closeButton);
        // closeSize and host must be set before bindAd, since setWindowed reads closeSize and
        // setFullscreen calls host.getActivity().
        closeSize = DisplayUtils.dpToPx(ctx, 32.0F);
        host = client;

        // bind data.
        bindAd(data);

        setOnClickListener(closeListener);
        closeButton.setOnClickListener(closeListener);

        // bindAd has already set deadline; with a duration of 5000 the task checks after 5 s and
        // then closes.
        if (data.duration > 0) {
            postDelayed(countdown, data.duration);
        }
    }

    private void bindAd(final AdInfo info) {
        // Only the exact style "fullscreen" selects that layout; null or any other value gives the
        // windowed layout.
        boolean fullscreen = TextUtils.equals(info.style, "fullscreen");

        if (fullscreen) {
            contentFrame.setAspectRatio(0, 0);
            setFullscreen();
        } else {
            contentFrame.setAspectRatio(info.width, info.height);
            setWindowed();
        }

        popupView.load(info.url, -1, -1, 0, fullscreen, new DTOutcomeListener() {
            @Override
            public void onSuccess() {
                ValnezoCore.logAdEvent(pageId, "open_suc", "pop", null, trackingParams);
            }

            @Override
            public void onFailure(int i, String type) {
                ValnezoCore.logAdEvent(pageId, "open_fail", "pop", null, trackingParams);
            }
        });

        closeButton.startCountdown(info.duration);

        // When a nested popup rebinds, a task that is still pending sees the later deadline and
        // reposts itself for the remaining time.
        if (info.duration > 0) {
            deadline = System.currentTimeMillis() + info.duration;
        }

        popupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.action != null) {
                    // Binds the nested ad into this same view, replacing its layout, image and
                    // deadline instead of opening a new popup.
                    if (TextUtils.equals(info.action.type, "popup") && info.action.popup != null) {
                        // Show the nested popup ad.
                        trackingParams = Navigator.trackOpen(pageId, "pop_adclick", adSource, trackingParams);
                        bindAd(info.action.popup);
                    } else {
                        // openAction returns the updated tracking params; the cast holds because
                        // the context was taken from client.getActivity().
                        trackingParams = Navigator.openAction((Activity) getContext(), info.action, pageId, "pop_adclick", adSource, trackingParams);
                        // Dismiss this popup
                        ValnezoCore.unregisterKeyboard(host);
                    }
                }
            }
        });
    }

    public void setFullscreen() {
        // arrange views
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
        lp.leftMargin = lp.bottomMargin = lp.rightMargin = lp.topMargin = 0;
        lp.height = LayoutParams.MATCH_PARENT;
        lp.width = LayoutParams.MATCH_PARENT;
        // Passing 0 removes a rule, which clears the vertical centering that windowed mode set.
        lp.addRule(CENTER_VERTICAL, 0);

        closeButton.setCloseMode(true);

        lp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        lp.width = LayoutParams.WRAP_CONTENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.topMargin = DisplayUtils.dpToPx(host.getActivity(), 49.0F);
        lp.rightMargin = DisplayUtils.dpToPx(host.getActivity(), 20.0F);
        lp.bottomMargin = 0;
        // Clears the windowed rules that placed the button under the content, so it pins to the
        // top-right corner instead.
        lp.addRule(BELOW, 0);
        lp.addRule(CENTER_HORIZONTAL, 0);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.addRule(ALIGN_PARENT_RIGHT);
    }

    public void setWindowed() {
        // arrange views
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
        final int margin = DisplayUtils.dpToPx(getContext(), 50.0F);
        lp.rightMargin = lp.leftMargin = margin;
        lp.bottomMargin = lp.topMargin = 0;
        lp.addRule(CENTER_VERTICAL);

        closeButton.setCloseMode(false);

        lp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        lp.width = closeSize;
        lp.height = closeSize;
        lp.topMargin = DisplayUtils.dpToPx(getContext(), 23.0F);
        lp.rightMargin = 0;
        // In windowed mode the fixed-size button sits 23 dp below the content, centered
        // horizontally.
        lp.addRule(BELOW, contentFrame.getId());
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(ALIGN_PARENT_TOP, 0);
        lp.addRule(ALIGN_PARENT_RIGHT, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Runs on every attach, so each attach logs an open with sourceId and replaces
        // trackingParams with the returned value.
        trackingParams = Navigator.trackOpen(pageId, sourceId, adSource, trackingParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, a pending CountdownTask exits without dismissing or reposting.
        attached = false;
    }

    private static class CountdownTask extends WeakReference<AdPopup> implements Runnable {

        private CountdownTask(AdPopup popup) {
            super(popup);
        }

        @Override
        public void run() {
            // Null once the popup has been garbage-collected; the task then does nothing.
            AdPopup that = get();
            if (that != null && that.attached) {
                long current = System.currentTimeMillis();

                // Example: with a deadline of 10000 and a current time of 7000, the task reposts
                // itself for 3000 ms; at 10000 or later it dismisses and logs a countdown close.
                if (current >= that.deadline) {
                    ValnezoCore.unregisterKeyboard(that.host);
                    ValnezoCore.logAdEvent(that.pageId, "close", "count_down", that.adSource, that.trackingParams);
                } else {
                    that.postDelayed(that.countdown, that.deadline - current);
                }
            }
        }
    }

}
