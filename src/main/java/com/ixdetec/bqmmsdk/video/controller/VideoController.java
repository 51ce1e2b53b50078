/*
 * Builds and drives a bottom overlay of video controls: play/pause button, current time, seek bar,
 * total time and full-screen button. buildControls creates the row and stores the parent, and
 * setMediaPlayer supplies the player and the full-screen callbacks. show then attaches the overlay
 * to the parent. MediaHandler handles two messages: 1 hides the overlay after a timeout, and 2
 * refreshes the seek bar and time labels about once a second while playing. Touches, clicks and
 * most keys go through show(3000), so each interaction restarts a three-second hide timer.
 */
package com.ixdetec.bqmmsdk.video.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.valnezo.sdk.widget.search.VideoPlayerView;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public final class VideoController extends FrameLayout {

  private MediaController.MediaPlayerControl player;
  private Context context;
  private FullScreenListener fullScreenListener;
  private ViewGroup parent;
  /**
   * True while this view is added to parent; show adds the view only when this is false, and hide
   * resets it.
   */
  private boolean attached;
  /**
   * True while the user drags the seek bar; updateProgress skips its work meanwhile, so the thumb
   * is not pulled back under the finger.
   */
  private boolean dragging;
  private View controlsView;
  private ImageButton playButton;
  private ImageButton fullScreenButton;
  private TextView totalTime;
  private TextView currentTime;
  /**
   * formatter writes into formatBuilder, and buildControls creates both, so formatTime needs
   * buildControls to have run first.
   */
  private StringBuilder formatBuilder;
  private Formatter formatter;
  private SeekBar seekBar;

  private Handler handler = new MediaHandler(this);

  private VideoPlayerView.PlaybackListener eventListener;

  public VideoController(Context context, VideoPlayerView.PlaybackListener listener) {
    super(context);
    this.context = context;
    eventListener = listener;
  }

  /**
   * 设置播放器
   */
  public void setMediaPlayer(MediaController.MediaPlayerControl player,
      FullScreenListener fullScreenListener) {
    this.player = player;
    this.fullScreenListener = fullScreenListener;
    // The button icons refresh only if buildControls has already created the controls; otherwise
    // the next show updates them.
    updatePlayButton();
    updateFullScreenButton();
  }

  /**
   * 构建控件
   */
  public final void buildControls(ViewGroup parent) {
    this.parent = parent;
    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // Clears any earlier row, so calling buildControls again replaces the controls instead of
    // stacking a second set.
    removeAllViews();

    // build linear layout
    LinearLayout root = new LinearLayout(context);
    // buttonSize (12pt scaled) is the text size, the seek thumb size and the outer margin; btnSize
    // (20pt scaled) below is the square size of both image buttons and their inner margins.
    int buttonSize = DensityUtils.ptToPxScaled(12.0F);
    int paddingSize = DensityUtils.ptToPxScaled(10.0F);
    // A vertical gradient runs from fully transparent at the top to opaque black at the bottom,
    // darkening the video behind the controls.
    int[] gradientColor = {0x00000000, 0xff000000};
    GradientDrawable mGroupDrawable = new GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM, gradientColor);
    mGroupDrawable.setShape(GradientDrawable.RECTANGLE);

    root.setBackground(mGroupDrawable);
    root.setPadding(0, 0, 0, DensityUtils.ptToPxScaled(5.0F));

    // play button
    playButton = new ImageButton(context);
    playButton.setBackground(null);
    playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    playButton.setPadding(0, 0, 0, 0);
    int btnSize = DensityUtils.ptToPxScaled(20.0F);
    LinearLayout.LayoutParams playBtnParams = new LinearLayout.LayoutParams(btnSize, btnSize);
    playBtnParams.leftMargin = buttonSize;
    playBtnParams.rightMargin = btnSize;
    playBtnParams.gravity = Gravity.CENTER_VERTICAL;
    playButton.setLayoutParams(playBtnParams);
    root.addView(playButton);

    // current time label
    currentTime = new TextView(context);
    currentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
    currentTime.setTextColor(0xffcbcbcb);
    LinearLayout.LayoutParams currentTimeParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    currentTimeParams.gravity = Gravity.CENTER_VERTICAL;
    currentTime.setLayoutParams(currentTimeParams);
    root.addView(currentTime);

    // seek bar
    seekBar = new SeekBar(context);
    Drawable progressDrawable = ResourceHelper.getDrawable("dt_video_progress", (Drawable) null);
    seekBar.setProgressDrawable(progressDrawable);
    GradientDrawable dot = new GradientDrawable();
    dot.setShape(GradientDrawable.OVAL);
    dot.setColor(Color.WHITE);
    dot.setSize(buttonSize, buttonSize);
    seekBar.setThumb(dot);

    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    progressParams.weight = 1.0F;
    progressParams.gravity = Gravity.CENTER_VERTICAL;
    seekBar.setLayoutParams(progressParams);
    seekBar.setPadding(paddingSize, 0, paddingSize, 0);
    root.addView(seekBar);

    // total time label
    totalTime = new TextView(context);
    totalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
    totalTime.setTextColor(0xffcbcbcb);
    LinearLayout.LayoutParams totalParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    totalParams.gravity = Gravity.CENTER_VERTICAL;
    totalTime.setLayoutParams(totalParams);
    root.addView(totalTime);

    // full screen button
    fullScreenButton = new ImageButton(context);
    fullScreenButton.setBackground(null);
    fullScreenButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    fullScreenButton.setPadding(0, 0, 0, 0);
    LinearLayout.LayoutParams fullScrParams = new LinearLayout.LayoutParams(btnSize, btnSize);
    fullScrParams.leftMargin = btnSize;
    fullScrParams.rightMargin = buttonSize;
    fullScrParams.gravity = Gravity.CENTER_VERTICAL;
    fullScreenButton.setLayoutParams(fullScrParams);
    root.addView(fullScreenButton);

    controlsView = root;

    if (playButton != null) {
      playButton.requestFocus();
      playButton.setOnClickListener(playPauseListener);
    }

    if (fullScreenButton != null) {
      fullScreenButton.requestFocus();
      fullScreenButton.setOnClickListener(fullScreenClickListener);
    }

    if (seekBar != null) {
      SeekBar seeker = seekBar;
      seeker.setOnSeekBarChangeListener(seekBarListener);
      // Progress is kept in thousandths of the duration; updateProgress and onProgressChanged both
      // convert with this 1000 scale.
      seekBar.setMax(1000);
    }

    formatBuilder = new StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());
    addView(controlsView, frameParams);
  }

  /**
   * 播放时显示控件
   */
  public void show(int timeout) {
    // Attaches at most once, at the bottom of parent, and only after buildControls has set parent.
    // Progress is updated first so the labels show real times when the overlay appears.
    if (!attached && parent != null) {
      updateProgress();
      if (playButton != null) {
        playButton.requestFocus();
      }

      FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

      parent.addView(this, frameParams);
      attached = true;
    }
    updatePlayButton();
    updateFullScreenButton();
    handler.sendEmptyMessage(2);
    Message msg = handler.obtainMessage(1);
    // A timeout of 0 keeps the overlay up indefinitely. Otherwise any pending hide is removed
    // first, so each call restarts the countdown; for example, two show(3000) calls one second
    // apart hide the overlay three seconds after the second call.
    if (timeout != 0) {
      handler.removeMessages(1);
      handler.sendMessageDelayed(msg, timeout);
    }
  }

  /**
   * 隐藏控件
   */
  public void hide() {
    if (parent == null) {
      return;
    }

    // If removeView throws IllegalArgumentException, the error is only logged and the refresh
    // message is not removed; attached is cleared either way.
    try {
      parent.removeView(this);
      handler.removeMessages(2);
    } catch (IllegalArgumentException ex) {
      Log.w("MediaController", "already removed");
    }
    attached = false;
  }

  private String formatTime(int timeMs) {
    // Integer division drops the milliseconds. For example, 3725000 ms gives 3725 s, which is 1 h,
    // 2 min and 5 s, so the text is "1:02:05"; 65000 ms has no hours and gives "01:05".
    int totalSeconds = timeMs / 1000;
    int seconds = totalSeconds % 60;
    int minutes = totalSeconds / 60 % 60;
    int hours = totalSeconds / 3600;
    // The Formatter appends to the shared builder, so the builder is cleared before each use;
    // otherwise the text would pile up.
    formatBuilder.setLength(0);
    return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        : formatter.format("%02d:%02d", minutes, seconds).toString();
  }

  private int updateProgress() {
    // Returns 0 without touching the views while no player is set or the user is dragging.
    if (player == null || dragging) {
      return 0;
    }
    int position = player.getCurrentPosition();
    int duration = player.getDuration();
    if (seekBar != null) {
      // Skipped when the duration is not positive, which also avoids dividing by zero; for
      // example, position 30000 ms of 120000 ms sets progress 250.
      if (duration > 0) {
        // use long to avoid overflow
        long pos = 1000L * position / duration;
        seekBar.setProgress((int) pos);
      }
      int percent = player.getBufferPercentage();
      // The buffer percentage (0..100) is scaled by 10 into the same 0..1000 range; for example,
      // 40% gives 400.
      seekBar.setSecondaryProgress(percent * 10);
    }

    if (totalTime != null) {
      totalTime.setText(formatTime(duration));
    }
    if (currentTime != null) {
      currentTime.setText(formatTime(position));
    }

    // The position is returned so MediaHandler can time the next refresh.
    return position;
  }

  /**
   * Any touch on the overlay keeps it up for three more seconds, and the touch is consumed.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    show(3000);
    return true;
  }

  /**
   * Shows the overlay but returns false, leaving the trackball event unconsumed.
   */
  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    show(3000);
    return false;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // With no player, every key event is consumed and nothing else happens.
    if (player == null) {
      return true;
    }

    int keyCode = event.getKeyCode();
    // Only the first ACTION_DOWN counts, so a held key's repeats do not toggle playback again and
    // again; the matching repeat and up events are still consumed.
    final boolean uniqueDown = event.getRepeatCount() == 0
        && event.getAction() == KeyEvent.ACTION_DOWN;
    if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_SPACE) {
      if (uniqueDown) {
        togglePlayback();
        show(3000);
        if (playButton != null) {
          playButton.requestFocus();
        }
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
      if (uniqueDown && !player.isPlaying()) {
        player.start();
        updatePlayButton();
        show(3000);
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
        || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
      if (uniqueDown && player.isPlaying()) {
        player.pause();
        updatePlayButton();
        show(3000);
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        || keyCode == KeyEvent.KEYCODE_VOLUME_UP
        || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
      // Volume keys go to the default handling without showing the overlay.
      return super.dispatchKeyEvent(event);
    } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
      // Back and menu hide the overlay on their first down event, and every event for them is
      // consumed.
      if (uniqueDown) {
        hide();
      }
      return true;
    }

    show(3000);
    return super.dispatchKeyEvent(event);
  }

  private OnClickListener playPauseListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      togglePlayback();
      show(3000);
    }
  };

  private OnClickListener fullScreenClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (player != null) {
        fullScreenListener.toggleFullScreen();
      }
      show(3000);
    }
  };

  public void updatePlayButton() {
    if (controlsView == null || playButton == null || player == null) {
      return;
    }

    // The icon shows the action a tap would take: pause while playing, play otherwise.
    if (player.isPlaying()) {
      playButton.setImageDrawable(
          DrawableFactory.loadAssetDrawable("dt_video_pause.png", context));
    } else {
      playButton.setImageDrawable(DrawableFactory.loadAssetDrawable("dt_video_play.png", context));
    }
  }

  private void updateFullScreenButton() {
    if (controlsView == null || fullScreenButton == null || player == null) {
      return;
    }

    // The listener reports the full-screen state: while in full screen the icon offers to leave
    // it, otherwise to enter it.
    if (fullScreenListener.isFullScreen()) {
      fullScreenButton.setImageDrawable(
          DrawableFactory.loadAssetDrawable("dt_video_full_screen_leave.png", context));
    } else {
      fullScreenButton.setImageDrawable(
          DrawableFactory.loadAssetDrawable("dt_video_full_screen_enter.png", context));
    }
  }

  /**
   * Pauses if playing and starts otherwise. eventListener is told through onBeforeToggle after a
   * pause and onDismiss after a start, and the button icon is refreshed in both cases.
   */
  private void togglePlayback() {
    if (player == null) {
      return;
    }
    if (player.isPlaying()) {
      player.pause();
      if (eventListener != null) {
        eventListener.onBeforeToggle();
      }
    } else {
      player.start();
      if (eventListener != null) {
        eventListener.onDismiss();
      }
    }
    updatePlayButton();
  }

  private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onStartTrackingTouch(SeekBar bar) {
      // While dragging, the overlay stays up for an hour (3600000 ms) and the refresh loop stops;
      // onStopTrackingTouch restores the 3 s timeout and restarts the refresh.
      show(3600000);
      dragging = true;
      handler.removeMessages(2);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      if (player == null) {
        return;
      }

      // Ignores progress set by updateProgress; only moves made by the user trigger a seek.
      if (!fromUser) {
        return;
      }

      long duration = player.getDuration();
      // Converts thousandths back to milliseconds; for example, progress 250 of a 120000 ms video
      // seeks to 30000 ms. The label is set here because updateProgress is paused while dragging.
      long newposition = (duration * progress) / 1000L;
      player.seekTo((int) newposition);
      if (currentTime != null) {
        currentTime.setText(formatTime((int) newposition));
      }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
      // dragging must be cleared before updateProgress, which otherwise returns early.
      dragging = false;
      updateProgress();
      updatePlayButton();
      show(3000);
      handler.sendEmptyMessage(2);
    }
  };

  @Override
  public void setEnabled(boolean enabled) {
    if (playButton != null) {
      playButton.setEnabled(enabled);
    }
    if (seekBar != null) {
      seekBar.setEnabled(enabled);
    }
    super.setEnabled(enabled);
  }

  static final class MediaHandler extends Handler {

    /**
     * The controller is held weakly, so queued messages do not keep it reachable; once it is
     * collected, or while it has no player, messages are ignored.
     */
    private final WeakReference<VideoController> controllerRef;

    MediaHandler(VideoController controller) {
      controllerRef = new WeakReference<VideoController>(controller);
    }

    @Override
    public void handleMessage(Message message) {
      VideoController controller = controllerRef.get();
      if (controller == null || controller.player == null) {
        return;
      }
      int pos;
      switch (message.what) {
        case 1:
          controller.hide();
          break;
        case 2:
          pos = controller.updateProgress();
          // Reschedules only while not dragging, attached and playing, so the loop ends on pause,
          // hide or drag. The delay aims at the next whole second: at position 2300 ms the next
          // update comes 700 ms later.
          if (!controller.dragging && controller.attached && controller.player.isPlaying()) {
            message = obtainMessage(2);
            this.sendMessageDelayed(message, 1000 - (pos % 1000));
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Implemented by the host to report and switch the full-screen state; setMediaPlayer supplies
   * it, and the full-screen button and its icon both depend on it.
   */
  public interface FullScreenListener {

    boolean isFullScreen();

    void toggleFullScreen();
  }
}
