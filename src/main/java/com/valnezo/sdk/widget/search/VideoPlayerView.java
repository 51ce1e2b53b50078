/*
 * Full-screen video player built as a custom ViewGroup that stacks a TouchVideoView, a frame
 * anchoring a VideoController, and overlays: close button, centered play button, replay panel,
 * title and a detail chip. The constructor wires every listener; setVideo then supplies the URI, a
 * start offset and a stats object, and the prepared callback seeks and starts playback. onMeasure
 * derives scaledWidth and scaledHeight from the video's aspect ratio and onLayout reuses them to
 * center the video, so layout depends on the preceding measure pass. Touches on the video toggle
 * play and pause, and completion swaps in the replay panel. enterImmersiveMode and
 * exitImmersiveMode flip uiHidden, which both the controller's full-screen callback and
 * ControlsHideHandler read.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.bqmmsdk.ui.TitleBarLayout;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class VideoPlayerView extends ViewGroup {
    private final TouchVideoView videoView;
    private final FrameLayout container;
    private final KeywordChip detailButton;
    private final TextView detailText;
    private final TextView titleView;
    private final ImageView closeButton;
    private final ImageView playButton;
    /**
     * Source dimensions, used only as an aspect ratio in onMeasure; negative inputs fall back to
     * 1280 by 720.
     */
    private final int videoWidth;
    private final int videoHeight;
    private final LinearLayout replayLayout;
    private VideoEventListener listener;

    /**
     * Handed to the VideoController and also called here on completion and when a touch restarts
     * playback from the replay panel.
     */
    public interface PlaybackListener {
        void onCompletion2();

        void onDismiss();

        void onBeforeToggle();

        void onAfterToggle();
    }

    public VideoPlayerView(final Context context, int videoWidth, int videoHeight, String title,
                           final PlaybackListener playbackListener) {
        super(context);
        setBackgroundColor(Color.BLACK);

        container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.videoWidth = videoWidth < 0 ? 1280 : videoWidth;
        this.videoHeight = videoHeight < 0 ? 720 : videoHeight;

        // Children are drawn in the order they are added, so the video goes first and every later
        // overlay draws above it.
        this.videoView = new TouchVideoView(context);

        final FrameLayout.LayoutParams videoParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        this.videoView.setLayoutParams(videoParam);
        addView(this.videoView);

        final VideoController controller = new VideoController(context,
                TitleBarLayout.getInstance().videoProgressRes, playbackListener);
        controller.setAnchorView(container);
        // Reports uiHidden as the full-screen state; a toggle sends the current position in
        // milliseconds to the event listener, as onPauseAt while hidden and onPlayAt otherwise.
        controller.setMediaPlayer(videoView, new VideoController.FullScreenCallback() {
            @Override
            public final boolean isFullScreen() {
                return uiHidden;
            }

            @Override
            public final void toggleFullScreen() {
                if (uiHidden) {
                    listener.onPauseAt(videoView.getCurrentPosition());
                } else {
                    listener.onPlayAt(videoView.getCurrentPosition());
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        controller.setLayoutParams(layoutParams);
        controller.showWithTimeout(500);

        // The OnTouchListener below consumes ACTION_DOWN, and a listener that returns true keeps
        // onTouchEvent from running, so TouchVideoView's own show/hide toggle is not reached for
        // touch-downs while the view is enabled.
        this.videoView.controls = controller;
        this.videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Each press shows the controller and flips playback: a stopped or finished video
                // starts, a playing one pauses and shows the play overlay.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    controller.show();
                    if (!videoView.isPlaying()) {
                        // Read before the panel is hidden so a restart from the replay panel can
                        // still be told apart from resuming a pause.
                        boolean replaying = replayLayout.getVisibility() == VISIBLE;
                        replayLayout.setVisibility(GONE);
                        playButton.setVisibility(GONE);
                        videoView.start();
                        if (replaying) {
                            playbackListener.onAfterToggle();
                        }
                        controller.updatePlayPauseButton();
                    } else {
                        videoView.pause();
                        playButton.setVisibility(VISIBLE);
                        controller.updatePlayPauseButton();
                    }
                    return true;
                }
                // Only touch-downs are consumed; moves and lifts fall through.
                return false;
            }
        });

        // After completion the play overlay is hidden and the replay panel shown; the next touch
        // on the video starts playback again.
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                if (playbackListener!=null){
                    playbackListener.onCompletion2();
                }
                playButton.setVisibility(GONE);
                replayLayout.setVisibility(VISIBLE);
            }
        });
        addView(container);

        closeButton = new ImageView(context);
        // A failed asset load is only printed; the button stays without an image but keeps its
        // click listener.
        try {
            closeButton.setImageDrawable(new AssetDrawable(getContext().getResources(), "dt_video_close.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Notifies the listener, then writes duration and current position into the object passed
        // to setVideo; if setVideo has not run, the resulting NullPointerException is caught and
        // printed like any other failure.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
                try {
                    statsJson.put("duration",videoView.getDuration());
                    statsJson.put("play_time",videoView.getCurrentPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        addView(closeButton);

        this.playButton = new ImageView(context);
        try {
            playButton.setImageDrawable(new AssetDrawable(getContext().getResources(), "dt_video_play2.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Visible only after a touch pauses playback; clicking resumes and clears both overlays.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                videoView.start();
                replayLayout.setVisibility(GONE);
                playButton.setVisibility(GONE);
            }
        });
        addView(playButton);
        playButton.setVisibility(GONE);

        // Icon of 64 by 64 dp above a caption with a 4 dp gap; onMeasure gives the whole panel 64
        // by 88 dp.
        replayLayout = new LinearLayout(context);
        replayLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView replayIcon = new ImageView(context);
        try {
            replayIcon.setImageDrawable(new AssetDrawable(getContext().getResources(), "dt_video_replay.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        LinearLayout.LayoutParams replayParams = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 64),
                DensityUtils.dpToPx(context, 64));
        replayLayout.addView(replayIcon, replayParams);
        TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setText("重新播放");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_HORIZONTAL;
        tvParams.topMargin = DensityUtils.dpToPx(context, 4);
        replayLayout.addView(textView, tvParams);
        addView(replayLayout);
        replayLayout.setVisibility(GONE);

        this.titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        // Sixteen sp is converted to pixels and applied with COMPLEX_UNIT_PX, so the value is not
        // scaled a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.spToPxFloat(getContext(), 16));
        addView(titleView);

        // Orange fill and border with 4 dp corners; the label is attached with RelativeLayout
        // params centered in the chip.
        this.detailButton = new KeywordChip(context);
        detailButton.setFillColor(0xFFFD9E00, true);
        detailButton.setCornerRadius(DensityUtils.dpToPx(context, 4));
        detailButton.setBorderColor(0xFFFD9E00, true);
        detailText = new TextView(context);
        detailText.setText("查看详情 ›");
        detailText.setTextColor(Color.WHITE);
        detailText.setGravity(Gravity.CENTER);
        detailText.setTextSize(14);
        detailText.setSingleLine();
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        textParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        detailButton.addView(detailText, textParam);
        addView(detailButton);
        detailButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick();
                }
            }
        });
    }

    /**
     * The ratio is height over width. Example: a 720 by 1280 portrait video (ratio 1.778) in a
     * 1080 by 2340 view passes the first test since 1.778 lies between 1.5 and 2.167, giving 2340
     * high and round(2340 / 1.778) = 1316 wide, wider than the view. A 1280 by 720 video instead
     * fits the width: 1080 wide and round(0.5625 * 1080) = 608 high.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int CLOSE_BTN_WIDTH=DensityUtils.dpToPx(getContext(), 24);
         int TITLE_MARGIN=DensityUtils.dpToPx(getContext(), 8);
         int TITLE_LEFT_MARGIN=DensityUtils.dpToPx(getContext(), 15);
        int REPLAY_WIDTH=DensityUtils.dpToPx(getContext(), 90);
         int BUTTON_DETAIL_WIDTH=DensityUtils.dpToPx(getContext(), 130);
         int BUTTON_DETAIL_HEIGHT=DensityUtils.dpToPx(getContext(), 26);
         int REPLAY_RETRY_WIDTH = DensityUtils.dpToPx(getContext(), 64);
         int REPLAY_RETRY_HEIGHT = DensityUtils.dpToPx(getContext(), 88);

        final int h = getMeasuredHeight();
        final int w = getMeasuredWidth();

        final float ratio = ((float) videoHeight) / videoWidth;

        // 长视频在竖屏的情况下，竖着充满屏幕
        if (videoHeight > videoWidth && ratio > 1.5 && ratio < ((float) h) / w) {
            scaledHeight = h;
            scaledWidth = Math.round(h / ratio);
        } else {
            // Fitting the width can still yield scaledHeight above h when the video is taller in
            // proportion than the view.
            scaledWidth = w;
            scaledHeight = Math.round(ratio * w);
        }
        measureChild(videoView, MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY));

        // 竖着充满
        if (scaledHeight > h) {
            measureChild(container, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        } else {
            measureChild(container, MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY));
        }

        // Width is the view minus the 15 dp left margin, the 24 dp close button and two 8 dp gaps;
        // height matches the close button.
        measureChild(titleView,
                MeasureSpec.makeMeasureSpec(w - TITLE_LEFT_MARGIN - CLOSE_BTN_WIDTH - TITLE_MARGIN - TITLE_MARGIN,
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(CLOSE_BTN_WIDTH, MeasureSpec.EXACTLY));

        measureChild(playButton, MeasureSpec.makeMeasureSpec(REPLAY_WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(REPLAY_WIDTH, MeasureSpec.EXACTLY));

        measureChild(detailButton, MeasureSpec.makeMeasureSpec(BUTTON_DETAIL_WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(BUTTON_DETAIL_HEIGHT, MeasureSpec.EXACTLY));

        measureChild(replayLayout, MeasureSpec.makeMeasureSpec(REPLAY_RETRY_WIDTH, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(REPLAY_RETRY_HEIGHT, MeasureSpec.EXACTLY));
    }

    /**
     * Relies on scaledWidth and scaledHeight from the latest onMeasure.
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int CLOSE_BTN_WIDTH=DensityUtils.dpToPx(getContext(), 24);
        int TITLE_MARGIN=DensityUtils.dpToPx(getContext(), 8);
        int TITLE_LEFT_MARGIN=DensityUtils.dpToPx(getContext(), 15);
        int REPLAY_WIDTH=DensityUtils.dpToPx(getContext(), 90);
        int BUTTON_DETAIL_WIDTH=DensityUtils.dpToPx(getContext(), 130);
        int BUTTON_DETAIL_HEIGHT=DensityUtils.dpToPx(getContext(), 26);
        int REPLAY_RETRY_WIDTH = DensityUtils.dpToPx(getContext(), 64);
        int REPLAY_RETRY_HEIGHT = DensityUtils.dpToPx(getContext(), 88);

        final int h = b - t;
        final int w = r - l;
        // Negative when the scaled video exceeds the view, which centers and crops it; for the 608
        // high video in a 2340 high view this gives 866.
        final int edgeTop = Math.round((h - scaledHeight) / 2.0f);
        final int edgeLeft = Math.round((w - scaledWidth) / 2.0f);

        videoView.layout(edgeLeft, edgeTop, edgeLeft + scaledWidth, edgeTop + scaledHeight);
        // The container covers either the whole view or a full-width band matching the video's
        // height.
        if (scaledHeight > h) {
            container.layout(0, 0, w, h);
        } else {
            container.layout(0, edgeTop, w, edgeTop + scaledHeight);
        }

        // Top of the video plus 8 dp, clamped to at least 8 dp so the button stays visible when
        // edgeTop is negative.
        int left = r - CLOSE_BTN_WIDTH - TITLE_MARGIN;
        int top = edgeTop + TITLE_MARGIN;
        if (top < TITLE_MARGIN) {
            top = TITLE_MARGIN;
        }
        closeButton.layout(left, top, left + CLOSE_BTN_WIDTH, top + CLOSE_BTN_WIDTH);

        left = TITLE_MARGIN;
        top = edgeTop + TITLE_MARGIN;
        if (top < TITLE_MARGIN) {
            top = TITLE_MARGIN;
        }
        titleView.layout(left, top, TITLE_LEFT_MARGIN + titleView.getMeasuredWidth(), top + CLOSE_BTN_WIDTH);

        // Centered in the whole view rather than in the video rectangle.
        left = (w - REPLAY_WIDTH) / 2;
        top = (h - REPLAY_WIDTH) / 2;
        playButton.layout(left, top, left + REPLAY_WIDTH, top + REPLAY_WIDTH);

        left = TITLE_LEFT_MARGIN;
        // Anchored at three quarters of the view's height, 15 dp from the left.
        top = h * 3 / 4;
        detailButton.layout(left, top, left + BUTTON_DETAIL_WIDTH, top + BUTTON_DETAIL_HEIGHT);

        left = (w - REPLAY_RETRY_WIDTH) / 2;
        top = (h - REPLAY_RETRY_HEIGHT) / 2;
        replayLayout.layout(left, top, left + REPLAY_RETRY_WIDTH, top + REPLAY_RETRY_HEIGHT);
    }

    /**
     * Installed via setListener; the close and detail buttons and the controller's full-screen
     * toggle report here, with positions in milliseconds.
     */
    public interface VideoEventListener {
        void onCloseClick();

        void onDetailClick();

        void onPlayAt(int timeStamp);

        void onPauseAt(int timeStamp);
    }

    /**
     * Written by onMeasure and read by onLayout to size and center the video.
     */
    private int scaledHeight;
    private int scaledWidth;
    /**
     * Message code for re-applying immersive mode after the system bars reappear.
     */
    private static final int FADE_ID = 0;
    /**
     * Posts to the main looper so delayed messages arrive on the UI thread.
     */
    private ControlsHideHandler handler = new ControlsHideHandler(this);

    /**
     * True from enterImmersiveMode until exitImmersiveMode; gates the delayed re-hide.
     */
    private boolean uiHidden = false;

    public final void hideDetailButton() {
        detailButton.setVisibility(GONE);
    }

    /**
     * Each call replaces the prepared listener; once prepared, playback seeks to timeMSec and
     * starts unless already playing. The stats object is kept by reference and filled in place on
     * close.
     */
    public final void setVideo(String videoUrl, final int timeMSec, JSONObject jsonObject) {
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mp) {
                mp.seekTo(timeMSec);
                if (!mp.isPlaying()) {
                    mp.start();
                }
            }
        });
        statsJson=jsonObject;
    }

    public final void pause() {
        videoView.pause();
    }

    /**
     * Flags depend on API level: 14 and 15 hide only the navigation bar, 16 to 18 add full-screen,
     * 19 and up add immersive. The visibility listener schedules a FADE_ID message whenever the
     * status bar returns.
     */
    public final void enterImmersiveMode() {
        uiHidden = true;
        titleView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= 14) {
            int flags;
            if (Build.VERSION.SDK_INT >= 16) {
                if (Build.VERSION.SDK_INT >= 19) {
                    flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE;
                } else {
                    flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
            } else {
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            setSystemUiVisibility(flags);
            setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                @Override
                public final void onSystemUiVisibilityChange(int visibility) {
                    // the system bars came back: hide them again after a short delay
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        handler.sendEmptyMessageDelayed(FADE_ID, 1500);
                    }
                }
            });
        }
    }

    /**
     * Clears uiHidden first, so a FADE_ID message still queued finds it false and does nothing;
     * then restores the bars and drops the visibility listener.
     */
    public final void exitImmersiveMode() {
        uiHidden = false;
        titleView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 11) {
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setOnSystemUiVisibilityChangeListener(null);
        }
    }

     /**
      * Holds the view weakly so a delayed message does not keep it reachable; a collected view
      * makes the message a no-op.
      */
     static final class ControlsHideHandler extends Handler {
        private WeakReference<VideoPlayerView> viewRef;

        ControlsHideHandler(VideoPlayerView player) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<VideoPlayerView>(player);
        }

        @Override
        public final void handleMessage(Message msg) {
            VideoPlayerView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Re-applies immersive mode only if the player has not left it meanwhile.
            if (msg.what == FADE_ID && view.uiHidden) {
                view.enterImmersiveMode();
            }
        }
    }

    /**
     * @param listener the listener to set
     */
    public final void setListener(VideoEventListener listener) {
        this.listener = listener;
    }

    /**
     * Caller-owned object from setVideo; the close handler writes duration and play_time into it.
     */
    private JSONObject statsJson;
}
