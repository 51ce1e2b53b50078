/*
 * Builds a bottom control bar (play/pause button, elapsed time, seek bar, total time, full-screen
 * button) and overlays it on an anchor ViewGroup, driving a MediaPlayerControl. setAnchorView
 * builds the widgets, and setMediaPlayer supplies the player and full-screen listener. show()
 * attaches the bar to the anchor and hide() detaches it. A handler drives two timers: message 1
 * hides the bar after a timeout, and message 2 refreshes position and buffer progress once per
 * second while the bar is shown, the player is playing and the user is not dragging. The seek bar
 * uses a 0–1000 scale, so progress is in thousandths of the duration.
 */
package com.valnezo.sdk.widget.video;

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

import com.valnezo.sdk.helper.DrawableBinder;
import com.valnezo.sdk.image.DisplayUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VideoController extends FrameLayout {

  /**
   * Most paths do nothing while this is null: setProgress returns 0, dispatchKeyEvent consumes
   * every key, and the handler ignores its messages.
   */
  private MediaController.MediaPlayerControl player;
  private ViewGroup anchorView;
  private View controlsView;
  private SeekBar seekBar;
  private TextView endTimeView, currentTimeView;
  /**
   * True while this view is attached to anchorView. show() adds the view only when this is false,
   * and hide() clears it.
   */
  private boolean shown;
  /**
   * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, setProgress leaves
   * the seek bar alone so the thumb is not moved under the finger, and the refresh loop stops
   * rescheduling.
   */
  private boolean dragging;
  private ImageButton playButton;
  private ImageButton fullScreenButton;
  /**
   * Style resource handed to DrawableBinder.createProgressDrawable for the seek bar track.
   */
  private final int styleRes;
  /**
   * Shared buffer behind formatter. stringForTime empties it before each use.
   */
  StringBuilder formatBuilder;
  Formatter formatter;

  private FullScreenListener fullScreenListener;
  private VideoPlayerLayout.PlaybackListener visibilityListener;

  /**
   * Holds this controller only through a weak reference (see MessageHandler).
   */
  private MessageHandler handler;

  public VideoController(Context context, int styleRes, VideoPlayerLayout.PlaybackListener visibilityListener) {
    super(context);
    handler = new MessageHandler(this);
    this.styleRes = styleRes;
    this.visibilityListener = visibilityListener;
  }

  /**
   * The icon refresh here has no effect until setAnchorView has built the controls, because both
   * update methods return early while controlsView is null. The full-screen listener must come
   * with a non-null player, since updateFullScreen calls it whenever player is set.
   */
  public void setMediaPlayer(MediaController.MediaPlayerControl player,
      FullScreenListener fullScreenListener) {
    this.player = player;
    this.fullScreenListener = fullScreenListener;
    updatePausePlay();
    updateFullScreen();
  }

  /**
   * Set the view to which this VideoController is anchored. This is
   * the view relative to which it is displayed.
   */
  public void setAnchorView(ViewGroup view) {
    // show() attaches to this view; until it is set, show() only refreshes icons and timers.
    anchorView = view;
    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
    );

    // Each call discards the old children and rebuilds them, so the widget fields afterwards point
    // only at the new views.
    removeAllViews();
    View v = makeControllerView();
    addView(v, frameParams);
  }

  /**
   * Create the view that holds the widgets that control playback.
   * Derived classes can override this to create their own.
   * @return The controller view.
   */
  @SuppressWarnings("deprecation")
  protected View makeControllerView() {
    Context context = getContext();
    LinearLayout controller = new LinearLayout(context);
    int textSize = DisplayUtils.toPixels(getContext(), 12);
    int padding = DisplayUtils.toPixels(getContext(), 10);
    // Gradient runs from fully transparent at the top to opaque black at the bottom, so the
    // controls read against any video frame.
    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x0, 0xff000000});
    gd.setShape(GradientDrawable.RECTANGLE);
    DrawableBinder.setBackground(controller, gd);
    controller.setPadding(0, 0, 0, DisplayUtils.toPixels(getContext(), 5));

    playButton = new ImageButton(context);
    DrawableBinder.setBackground(playButton, null);
    playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    playButton.setPadding(0, 0, 0, 0);
    // s is a 20dp square used for both buttons and for the gaps beside them. textSize (12dp)
    // doubles as the outer margins and the thumb diameter.
    int s = DisplayUtils.toPixels(getContext(), 20);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(s, s);
    lp.leftMargin = textSize;
    lp.rightMargin = s;
    lp.gravity = Gravity.CENTER_VERTICAL;
    playButton.setLayoutParams(lp);
    controller.addView(playButton);

    currentTimeView = new TextView(context);
    currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    currentTimeView.setTextColor(0xffcbcbcb);
    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_VERTICAL;
    currentTimeView.setLayoutParams(lp);
    controller.addView(currentTimeView);

    SeekBar seekBar = new SeekBar(context);
    Drawable seekBarProgressDrawable = DrawableBinder.createProgressDrawable(getContext(), styleRes);
    seekBar.setProgressDrawable(seekBarProgressDrawable);
    GradientDrawable seekThumbDrawable = new GradientDrawable();
    seekThumbDrawable.setShape(GradientDrawable.OVAL);
    seekThumbDrawable.setColor(Color.WHITE);
    seekThumbDrawable.setSize(textSize, textSize);
    seekBar.setThumb(seekThumbDrawable);
    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // Weight 1 with MATCH_PARENT lets the seek bar take whatever width the two labels and two
    // buttons leave.
    lp.weight = 1;
    lp.gravity = Gravity.CENTER_VERTICAL;
    seekBar.setLayoutParams(lp);
    seekBar.setPadding(padding, 0, padding, 0);
    controller.addView(seekBar);
    // The local shadows the field; assigning it here lets bindControls see the new seek bar.
    this.seekBar = seekBar;

    endTimeView = new TextView(context);
    endTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    endTimeView.setTextColor(0xffcbcbcb);
    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_VERTICAL;
    endTimeView.setLayoutParams(lp);
    controller.addView(endTimeView);
    fullScreenButton = new ImageButton(context);
    DrawableBinder.setBackground(fullScreenButton, null);
    fullScreenButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
    fullScreenButton.setPadding(0, 0, 0, 0);
    lp = new LinearLayout.LayoutParams(s, s);
    lp.leftMargin = s;
    lp.rightMargin = textSize;
    lp.gravity = Gravity.CENTER_VERTICAL;
    fullScreenButton.setLayoutParams(lp);
    controller.addView(fullScreenButton);
    controlsView = controller;

    // Must run after every widget field above is assigned, because it wires listeners onto them.
    bindControls();
    return controlsView;
  }

  private void bindControls() {
    if (playButton != null) {
      playButton.requestFocus();
      playButton.setOnClickListener(playPauseClickListener);
    }
    if (fullScreenButton != null) {
      fullScreenButton.requestFocus();
      fullScreenButton.setOnClickListener(fullScreenClickListener);
    }
    if (seekBar != null) {
      seekBar.setOnSeekBarChangeListener(seekListener);
      // A 0–1000 range gives per-mille precision; setProgress and onProgressChanged both convert
      // using 1000.
      seekBar.setMax(1000);
    }
    formatBuilder = new  StringBuilder();
    formatter = new Formatter(formatBuilder, Locale.getDefault());
  }

  /**
   * Show the controller on screen. It will go away
   * automatically after 3 seconds of inactivity.
   */
  public void show() {
    show(3000);
  }

  /**
   * Show the controller on screen. It will go away
   * automatically after 'timeout' milliseconds of inactivity.
   * @param timeout The timeout in milliseconds. Use 0 to show
   * the controller until hide() is called.
   */
  public void show(int timeout) {
    // The bar is attached only once. Later calls just refresh the icons and restart the timers. It
    // fills the anchor's width and sits at its bottom.
    if (!shown && anchorView != null) {
      setProgress();
      if (playButton != null) {
        playButton.requestFocus();
      }
      FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

      anchorView.addView(this, tlp);
      shown = true;
    }
    updatePausePlay();
    updateFullScreen();

    // Starts the refresh loop; handleMessage keeps rescheduling message 2 while the conditions in
    // its case 2 hold.
    handler.sendEmptyMessage(2);

    Message msg = handler.obtainMessage(1);
    if (timeout != 0) {
      // Dropping any queued hide restarts the countdown from now, so a tap every 2 seconds keeps
      // the bar visible.
      handler.removeMessages(1);
      handler.sendMessageDelayed(msg, timeout);
    }
  }

  public boolean isShowing() {
    return shown;
  }

  /**
   * Remove the controller from the screen.
   */
  public void hide() {
    // Without an anchor nothing was ever attached, so shown is left as it is.
    if (anchorView == null) {
      return;
    }

    try {
      anchorView.removeView(this);
      // Removing the queued refreshes stops the progress loop while the bar is hidden.
      handler.removeMessages(2);
    } catch (IllegalArgumentException ex) {
      Log.w("MediaController", "already removed");
    }
    shown = false;
  }

  private String stringForTime(int timeMs) {
    // Example: 3725000 ms gives 3725 s, so hours 1, minutes 2, seconds 5, formatted "1:02:05";
    // 65000 ms gives "01:05".
    int totalSeconds = timeMs / 1000;

    int seconds = totalSeconds % 60;

    int minutes = (totalSeconds / 60) % 60;

    int hours = totalSeconds / 3600;

    // Without this reset the Formatter would append to the previous result.
    formatBuilder.setLength(0);

    if (hours > 0) {
      return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
          .toString();
    }

    return formatter.format("%02d:%02d", minutes, seconds).toString();
  }

  /**
   * Returns the current position in ms so the handler can align its next refresh to a whole
   * second. It returns 0 when there is no player or a drag is in progress.
   */
  private int setProgress() {
    if (player == null || dragging) {
      return 0;
    }

    int position = player.getCurrentPosition();
    int duration = player.getDuration();
    if (seekBar != null) {
      if (duration > 0) {
        // use long to avoid overflow
        long pos = 1000L * position / duration;
        seekBar.setProgress((int) pos);
      }

      int percent = player.getBufferPercentage();
      // Buffer percentage runs 0–100; multiplying by 10 matches the 1000 scale.
      seekBar.setSecondaryProgress(percent * 10);
    }

    if (endTimeView != null) {
      endTimeView.setText(stringForTime(duration));
    }
    if (currentTimeView != null) {
      currentTimeView.setText(stringForTime(position));
    }
    return position;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Any touch re-shows the bar, restarts the 3-second timer and is consumed.
    show(3000);
    return true;
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    show(3000);
    // Trackball motion re-shows the bar but is reported as not handled.
    return false;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (player == null) {
      // With no player every key is swallowed, volume keys included.
      return true;
    }

    int keyCode = event.getKeyCode();
    // Only the first ACTION_DOWN counts, so key repeats and key-up events do not toggle playback a
    // second time.
    final boolean uniqueDown = event.getRepeatCount() == 0
        && event.getAction() == KeyEvent.ACTION_DOWN;
    if (keyCode ==  KeyEvent.KEYCODE_HEADSETHOOK
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_SPACE) {
      if (uniqueDown) {
        doPauseResume();
        show(3000);
        if (playButton != null) {
          playButton.requestFocus();
        }
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
      if (uniqueDown && !player.isPlaying()) {
        player.start();
        updatePausePlay();
        show(3000);
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
        || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
      if (uniqueDown && player.isPlaying()) {
        player.pause();
        updatePausePlay();
        show(3000);
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        || keyCode == KeyEvent.KEYCODE_VOLUME_UP
        || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
      // Volume keys pass through without re-showing the bar.
      return super.dispatchKeyEvent(event);
    } else if (keyCode == KeyEvent.KEYCODE_BACK
        || keyCode == KeyEvent.KEYCODE_MENU) {
      if (uniqueDown) {
        // Back and Menu hide the bar on their first down and are consumed, so they are not passed
        // to super.
        hide();
      }
      return true;
    }

    // Any other key re-shows the bar and then dispatches normally.
    show(3000);
    return super.dispatchKeyEvent(event);
  }

  private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      doPauseResume();
      show(3000);
    }
  };

  private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      doToggleFullScreen();
      show(3000);
    }
  };

  /**
   * Loads the icon from assets on every call. An IOException is only printed and leaves the
   * previous icon in place.
   */
  public void updatePausePlay() {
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

  /**
   * fullScreenListener is read whenever player is non-null, so both must be supplied together via
   * setMediaPlayer.
   */
  public void updateFullScreen() {
    if (controlsView == null || fullScreenButton == null || player == null) {
      return;
    }
    try {
      if (fullScreenListener.isFullScreen()) {
        fullScreenButton.setImageDrawable(new AssetDrawable(getContext().getResources(), "dt_video_full_screen_leave.png"));
      } else {
        fullScreenButton.setImageDrawable(new AssetDrawable(getContext().getResources(), "dt_video_full_screen_enter.png"));
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Notifies visibilityListener only on this path (play/pause button, headset hook, play-pause and
   * space keys). The dedicated play and pause key branches call the player directly without
   * notifying it.
   */
  private void doPauseResume() {
    if (player == null) {
      return;
    }

    if (player.isPlaying()) {
      player.pause();
      if (visibilityListener != null) {
        visibilityListener.onPaused();
      }
    } else {
      player.start();
      if (visibilityListener != null) {
        visibilityListener.onPlayed();
      }
    }
    updatePausePlay();
  }

  /**
   * Only delegates. The icon changes through the show() call made after the click, which runs
   * updateFullScreen.
   */
  private void doToggleFullScreen() {
    if (player == null) {
      return;
    }
    fullScreenListener.toggleFullScreen();
  }

  private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
    public void onStartTrackingTouch(SeekBar bar) {
      // 3600000 ms is one hour, which keeps the bar up for the whole drag; onStopTrackingTouch
      // goes back to 3 seconds.
      show(3600000);

      dragging = true;

      handler.removeMessages(2);
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
      if (player == null) {
        return;
      }

      // Ignores the setProgress calls made by refreshes, so only user drags seek.
      if (!fromuser) {
        return;
      }

      // Example: duration 120000 and progress 250 give 30000 ms. The player seeks on every change
      // during the drag.
      long newposition = ((long) player.getDuration() * progress) / 1000L;
      player.seekTo((int) newposition);
      if (currentTimeView != null) {
        currentTimeView.setText(stringForTime((int) newposition));
      }
    }

    public void onStopTrackingTouch(SeekBar bar) {
      dragging = false;
      setProgress();
      updatePausePlay();
      show(3000);

      // Restarts the refresh loop that onStartTrackingTouch stopped.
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

  public interface FullScreenListener {
    void toggleFullScreen();

    boolean isFullScreen();
  }

  /**
   * Static, holding the controller through a WeakReference, so queued delayed messages do not hold
   * a strong reference to the controller.
   */
  private static class MessageHandler extends Handler {

    private final WeakReference<VideoController> ref;

    MessageHandler(VideoController context) {
      this.ref = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
      int pos;
      VideoController context = ref.get();
      // Messages are dropped once the controller has been collected or has no player.
      if (context == null || context.player == null) {
        return;
      }

      switch (msg.what) {
        case 1:
          // hide after the timeout
          context.hide();
          break;
        case 2:
          // refresh the progress on each full second while playing
          pos = context.setProgress();
          if (!context.dragging && context.shown && context.player.isPlaying()) {
            msg = obtainMessage(2);
            // Delays until the next whole second: position 12345 gives a delay of 655, so the next
            // refresh lands at 13000.
            sendMessageDelayed(msg, 1000 - (pos % 1000));
          }
          break;
      }
    }
  }
}
