/*
 * Builds a bottom playback bar with play/pause, elapsed time, a seek bar, total time and a
 * full-screen button, and drives a MediaController.MediaPlayerControl from it. setAnchorView must
 * come first: it builds the widgets and names the parent into which showWithTimeout adds the bar,
 * while setMediaPlayer supplies the player every update reads. A weakly held Handler runs two
 * messages on the shared state: FADE_OUT hides the bar after a timeout, and SHOW_PROGRESS
 * refreshes the time labels and seek bar about once a second during playback. The seek bar uses a
 * fixed 0 to 1000 scale, so positions are mapped through the duration both ways.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.cache.Pagination;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public final class VideoController extends FrameLayout {

    /**
     * Supplied alongside the player: the full-screen button calls toggleFullScreen, and
     * isFullScreen picks which of two icons is shown.
     */
    public interface FullScreenCallback {
        void toggleFullScreen();
        boolean isFullScreen();
    }

    /**
     * Handed to Pagination.getDrawable2 to obtain the seek bar's progress drawable.
     */
    private final int progressStyle;
    private VideoPlayerView.PlaybackListener playbackCallback;
    private MediaController.MediaPlayerControl player;
    private FullScreenCallback fullScreenCallback;
    /**
     * formatBuilder is the Formatter's output buffer; both are created in makeControllerView, and
     * formatTime is only reached through the time views made there, so it never runs before
     * setAnchorView.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private ViewGroup anchorView;
    private View controlsView;
    /**
     * True while the user holds the seek bar thumb; updateProgress does nothing then and the
     * periodic refresh stops rescheduling.
     */
    private boolean dragging;
    /**
     * Whether this view is currently a child of anchorView; set when showWithTimeout adds it,
     * cleared by hide.
     */
    private boolean attached;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageButton fullScreenButton;
    private ImageButton playButton;
    private SeekBar progressBar;

    /**
     * A Handler built with no Looper argument binds to the constructing thread's Looper, so both
     * messages are handled on that thread.
     */
    private Handler handler = new ControllerHandler(this); // 使用静态Handler，避免内存泄漏

    public VideoController(Context context, int progressStyle, VideoPlayerView.PlaybackListener playbackCallback) {
        super(context);
        this.progressStyle = progressStyle;
        this.playbackCallback = playbackCallback;
    }

    /**
     * Refreshes both icons at once; if the widgets don't exist yet these calls return early and
     * showWithTimeout refreshes them later.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player, FullScreenCallback fullScreenCallback) {
        this.player = player;
        this.fullScreenCallback = fullScreenCallback;
        updatePlayPauseButton();
        updateFullScreenButton();
    }

    /**
     * Only records the parent and rebuilds the bar; nothing is added to the anchor until
     * showWithTimeout runs.
     */
    public void setAnchorView(ViewGroup view) {
        anchorView = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // Drops the previous bar, so repeated calls replace it instead of stacking a second one;
        // the fields then point at the new widgets.
        removeAllViews();
        // We create a new layout every time.
        View v = makeControllerView(getContext());
        addView(v, frameParams);
    }

    /**
     * Creates the view that holds the widgets that control playback.
     *
     * @return The controller view.
     */
    private View makeControllerView(Context context) {
        // The 12pt value is reused as the time labels' text size in px and as the seek thumb's
        // diameter.
        int leftRightPadding = DensityUtils.ptToPx(getContext(), 12.0F);
        int progressBarPadding = DensityUtils.ptToPx(getContext(), 10.0F);

        LinearLayout layout = new LinearLayout(context);
        // Fades from transparent at the top to opaque black at the bottom, darkening the video
        // only behind the controls.
        GradientDrawable backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x00000000, 0xFF000000});
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        Pagination.setBackground(layout, backgroundDrawable);
        layout.setPadding(0, 0, 0, DensityUtils.ptToPx(getContext(), 5.0F));

        playButton = new ImageButton(context);
        Pagination.setBackground(playButton, null);
        playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playButton.setPadding(0, 0, 0, 0);
        int playButtonSize = DensityUtils.ptToPx(getContext(), 20.0F);
        LinearLayout.LayoutParams playButtonLayoutParams = new LinearLayout.LayoutParams(
                playButtonSize,
                playButtonSize
        );
        playButtonLayoutParams.leftMargin = leftRightPadding;
        // A right margin equal to the 20pt button size separates it from the elapsed-time label;
        // the full-screen button mirrors this with its left margin.
        playButtonLayoutParams.rightMargin = playButtonSize;
        playButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        playButton.setLayoutParams(playButtonLayoutParams);
        layout.addView(playButton);

        currentTimeView = new TextView(context);
        currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftRightPadding);
        currentTimeView.setTextColor(0xFFCBCBCB);
        LinearLayout.LayoutParams currentTimeLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        currentTimeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        currentTimeView.setLayoutParams(currentTimeLayoutParams);
        layout.addView(currentTimeView);

        progressBar = new SeekBar(context);
        progressBar.setProgressDrawable(Pagination.getDrawable2(getContext(), progressStyle));
        GradientDrawable thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbDrawable.setColor(Color.WHITE);
        thumbDrawable.setSize(leftRightPadding, leftRightPadding);
        progressBar.setThumb(thumbDrawable);
        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Weight 1 lets the seek bar take all the width the fixed-size buttons and wrap-content
        // labels leave.
        progressBarLayoutParams.weight = 1;
        progressBarLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        progressBar.setLayoutParams(progressBarLayoutParams);
        progressBar.setPadding(progressBarPadding, 0, progressBarPadding, 0);
        layout.addView(progressBar);

        totalTimeView = new TextView(context);
        totalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftRightPadding);
        totalTimeView.setTextColor(0xFFCBCBCB);
        LinearLayout.LayoutParams totalTimeLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        totalTimeLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        totalTimeView.setLayoutParams(totalTimeLayoutParams);
        layout.addView(totalTimeView);

        fullScreenButton = new ImageButton(context);
        Pagination.setBackground(fullScreenButton, null);
        fullScreenButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        fullScreenButton.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams fullScreenLayoutParams = new LinearLayout.LayoutParams(
                playButtonSize,
                playButtonSize
        );
        fullScreenLayoutParams.leftMargin = playButtonSize;
        fullScreenLayoutParams.rightMargin = leftRightPadding;
        fullScreenLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        fullScreenButton.setLayoutParams(fullScreenLayoutParams);
        layout.addView(fullScreenButton);

        controlsView = layout;

        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playClickListener);
        }

        if (fullScreenButton != null) {
            fullScreenButton.requestFocus();
            fullScreenButton.setOnClickListener(fullScreenClickListener);
        }

        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(seekListener);
            // Progress runs from 0 to 1000 whatever the duration; with a 90000 ms video, progress
            // 250 means 22500 ms.
            progressBar.setMax(1000);
        }

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        return layout;
    }


    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
            // Each tap restarts the three-second hide timer.
            showWithTimeout(3000);
        }
    };

    private OnClickListener fullScreenClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (player != null) {
                fullScreenCallback.toggleFullScreen();
            }
            showWithTimeout(3000);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // One hour keeps the bar on screen for the whole drag; onStopTrackingTouch restores
            // three seconds.
            showWithTimeout(3600000);
            dragging = true;
            // 移除任何更新进度消息，因为我们自己持有SeekBar
            handler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // setProgress calls made by updateProgress arrive with fromuser false and are ignored,
            // so only real drags seek the player.
            if (player == null || !fromuser) {
                return;
            }
            long duration = player.getDuration();
            // Progress 250 of a 120000 ms video gives 30000 ms; the long product keeps duration
            // times progress from overflowing int.
            long newposition = (duration * progress) / 1000L;
            player.seekTo( (int) newposition);
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            updateProgress();
            updatePlayPauseButton();
            showWithTimeout(3000);
            // 一旦结束，重启更新进度消息
            handler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    public void show() {
        showWithTimeout(3000);
    }

    /**
     * Message codes for ControllerHandler: FADE_OUT hides the bar, SHOW_PROGRESS refreshes it and
     * may reschedule itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;


    /**
     * Show the controller on screen. It will go away
     * automatically after the given milliseconds of inactivity;
     * a timeout of 0 keeps it on screen.
     */
    public void showWithTimeout(int timeout) {
        // Attaches only once, and only when an anchor exists; later calls just refresh icons and
        // timers.
        if (!attached && anchorView != null) {
            updateProgress();
            if (playButton != null) {
                playButton.requestFocus();
            }
            // Bottom gravity and wrap-content height place the bar along the anchor's lower edge.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            anchorView.addView(this, layoutParams);
            attached = true;
        }
        updatePlayPauseButton();
        updateFullScreenButton();

        // Start the periodic progress updates.
        handler.sendEmptyMessage(SHOW_PROGRESS);

        // With a timeout of 0 no new fade is queued, but a fade already queued by an earlier call
        // is not removed and still hides the bar; a nonzero timeout replaces any pending fade.
        Message msg = handler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return attached;
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        if (anchorView == null) {
            return;
        }
        try {
            // Stops the refresh loop along with removal; a pending FADE_OUT stays queued and will
            // call hide again.
            anchorView.removeView(this);
            handler.removeMessages(SHOW_PROGRESS);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
        attached = false;
    }


    /**
     * Holds the controller through a WeakReference so queued messages don't keep it alive; once it
     * is collected, messages are dropped.
     */
    static final class ControllerHandler extends Handler {

        private final WeakReference<VideoController> controllerRef;

        ControllerHandler(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoController controller = controllerRef.get();
            // Both messages, FADE_OUT included, are ignored until a player has been set.
            if (controller == null || controller.player == null) {
                return;
            }
            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    controller.hide();
                    break;
                case SHOW_PROGRESS:
                    pos = controller.updateProgress();
                    // The loop stops while dragging, after hide, or once playback pauses;
                    // showWithTimeout and onStopTrackingTouch start it again.
                    if (!controller.dragging && controller.attached && controller.player.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next refresh with the next whole second: at position 12345 ms
                        // it waits 655 ms, landing near 13000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Drops milliseconds and shows hours only when nonzero: 3725000 ms gives 1:02:05, 65000 ms
     * gives 01:05.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends into formatBuilder, so it is emptied first to avoid chaining the
        // previous result.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Pushes the player's position, buffer level and times into the widgets and returns the
     * position, which the handler uses to time the next refresh; returns 0 with no player or
     * during a drag.
     */
    private int updateProgress() {
        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            // A zero or unknown duration leaves the primary progress unchanged and avoids dividing
            // by zero; 30000 of 120000 ms gives 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percentage 0 to 100 is scaled by 10 onto the same 0 to 1000 range.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }

        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        showWithTimeout(3000);
        // Consuming every touch keeps taps on the bar from reaching views beneath it, and restarts
        // the hide timer.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        showWithTimeout(3000);
        // Trackball events still reset the timer but are not consumed.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (player == null) {
            // With no player every key is swallowed.
            return true;
        }
        int keyCode = event.getKeyCode();
        // In the branches below only the first down event acts; their key-up and auto-repeat
        // events are consumed without effect.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayback();
                showWithTimeout(3000);
                if (playButton != null) {
                    playButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying()) {
                player.start();
                updatePlayPauseButton();
                showWithTimeout(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePlayPauseButton();
                showWithTimeout(3000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Volume keys pass on without restarting the hide timer.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                // Back and Menu hide the bar and are consumed here rather than passed on.
                hide();
            }
            return true;
        }

        // Any other key keeps the bar up for three more seconds before normal dispatch.
        showWithTimeout(3000);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Decodes a fresh icon from the assets on every call; if the asset can't be opened the error
     * is logged and the old icon stays.
     */
    public void updatePlayPauseButton() {
        if (controlsView == null || playButton == null || player == null) {
            return;
        }

        try {
            if (player.isPlaying()) {
                playButton.setImageDrawable(new AssetDrawable(getContext().getResources(), "dt_video_pause.png"));
            } else {
                playButton.setImageDrawable(new AssetDrawable(getContext().getResources(), "dt_video_play.png"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateFullScreenButton() {
        if (controlsView == null || fullScreenButton == null || player == null) {
            return;
        }
        try {
            if (this.fullScreenCallback.isFullScreen()) {
                fullScreenButton.setImageDrawable(new AssetDrawable(getContext().getResources(), "dt_video_full_screen_leave.png"));
            } else {
                fullScreenButton.setImageDrawable(new AssetDrawable(getContext().getResources(), "dt_video_full_screen_enter.png"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener hears onBeforeToggle after a pause and onDismiss after a start, each only when
     * one was given.
     */
    private void togglePlayback() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            if (playbackCallback != null) {
                playbackCallback.onBeforeToggle();
            }
        } else {
            player.start();
            if (playbackCallback != null) {
                playbackCallback.onDismiss();
            }
        }
        updatePlayPauseButton();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the play button and seek bar follow the enabled state; the full-screen button keeps
        // its own.
        if (playButton != null) {
            playButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

}
