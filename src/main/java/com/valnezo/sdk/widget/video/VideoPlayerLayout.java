/*
 * Builds a full-size video player: the video itself, an overlay frame that anchors the playback
 * controller, and close, play, replay, title and detail buttons stacked above it. onMeasure scales
 * the video to its aspect ratio and onLayout centres it, pinning the overlays to the screen or to
 * the video's top edge. Touches, the play button and completion move the shared
 * isPaused/isCompleted flags and switch the play and replay overlays; callers can read the flags
 * and reapply them through restorePlaybackState once the next source is prepared. Immersive mode
 * hides the system bars and, through a main-thread handler, hides them again 1.5 s after they
 * reappear.
 */
package com.valnezo.sdk.widget.video;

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

import com.valnezo.sdk.helper.ImageDefaults;
import com.valnezo.sdk.image.DisplayUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class VideoPlayerLayout extends ViewGroup {
	/**
	 * Fallback video size, used until setTitleAndSize supplies the real one; only the ratio
	 * between the two affects layout.
	 */
	private int videoWidth = 1280;
	private int videoHeight = 720;
	/**
	 * Set and cleared only by enterImmersiveMode/exitImmersiveMode; read by the controller's
	 * full-screen callback and by UiHideHandler before it re-hides the bars.
	 */
	private boolean isFullscreen = false;
	private boolean isCompleted;
	private boolean isPaused;
	/**
	 * Scaled video size computed in onMeasure and reused by onLayout, so a layout pass relies on
	 * the preceding measure pass.
	 */
	private int videoDrawWidth, videoDrawHeight;
	private final ClickableVideoView videoView;
	private final TextView titleView;
	private final ImageView closeButton;
	private final ImageView playButton;
	private final FrameLayout videoContainer;
	private final LinearLayout replayContainer;
	private final TextView detailText;
	private final RoundButton detailButton;
    private PlaybackListener playbackListener;
	private JSONObject trackingInfo;
	/**
	 * Bound to the main looper at construction, so delayed re-hide messages reach the UI thread
	 * whichever thread posts them.
	 */
	private UiHideHandler hideHandler = new UiHideHandler(this);
	private ControlListener controlListener;
	/**
	 * The constructor's listener is used directly by the touch and completion handlers, while the
	 * playButton click goes through the playbackListener field holding the same object.
	 */
	public VideoPlayerLayout(Context context, final PlaybackListener listener) {
		super(context);
        this.playbackListener = listener;
		setBackgroundColor(Color.BLACK);
		videoContainer = new FrameLayout(context);
		videoContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		videoView = new ClickableVideoView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		videoView.setLayoutParams(layoutParams);
		// The video view is a direct child of this layout, not of videoContainer; videoContainer
		// is added afterwards so it draws above the video and serves only as the controller's
		// anchor.
		addView(videoView);
		final VideoController controller = new VideoController(context,
                ImageDefaults.getInstance().videoControllerConfig, listener);
		controller.setAnchorView(videoContainer);
		// The full-screen callback does not switch modes itself: it reports the current position
		// in milliseconds to controlListener, choosing onFullscreenPositionChanged when already
		// full screen and onPositionChanged otherwise, and leaves the switch to that listener.
		controller.setMediaPlayer(videoView, new VideoController.FullScreenListener() {

				    @Override
				    public boolean isFullScreen() {
					    return isFullscreen;
				    }

				    @Override
				    public void toggleFullScreen() {
					    if(isFullscreen){
						    controlListener.onFullscreenPositionChanged(videoView.getCurrentPosition());
					    }else{
						    controlListener.onPositionChanged(videoView.getCurrentPosition());
					    }
				    }
			    });
		FrameLayout.LayoutParams controllerLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		controller.setLayoutParams(controllerLayoutParams);
		controller.show(500);
		videoView.setController(controller);
		// This listener consumes each press, so the video view's own show/hide toggle is not
		// reached for presses; here the controller is always shown, and the press instead toggles
		// playback.
		videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    controller.show();
                    // 点击播放暂停按钮
                    if (videoView.isPlaying()) {
                        isPaused = true;
                        videoView.pause();
                        listener.onPaused();
                        // 暂停时显示播放按钮
                        playButton.setVisibility(VISIBLE);
                    } else {
                        // 点击重新播放按钮
                        if (isCompleted) {
                            // 播放完成后出现的重新播放按钮隐藏
                            replayContainer.setVisibility(GONE);
                            videoView.start();
                            isCompleted = false;
                            listener.onReplayed();
                            // 点击播放按钮或暂停时开始播放
                        } else {
                            isPaused = false;
                            isCompleted = false;
                            // 播放时隐藏播放按钮
                            playButton.setVisibility(GONE);
                            videoView.start();
                            listener.onPlayed();
                        }
                    }

                    // 每次点击都需要更新按钮在播放或是停止状态
                    controller.updatePausePlay();
                    return true;
                }
                // Only presses are consumed; moves and releases fall through to the view's normal
                // handling.
                return false;
            }
        });

		// On completion the play overlay gives way to the replay overlay; the next press on the
		// video or the play button restarts playback and hides the replay overlay again.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                isCompleted = true;
                if (listener != null) {
                    listener.onCompleted();
                }
                // 隐藏播放按钮
                playButton.setVisibility(GONE);
                // 重新播放按钮可见
                replayContainer.setVisibility(VISIBLE);

			}
		});
		addView(videoContainer);

		closeButton = new ImageView(context);
		// The icon loads from an asset; if loading fails, the stack trace is printed and the
		// button is still added and clickable, just without an image.
		try {
			closeButton.setImageDrawable(new AssetDrawable(
                    getContext().getResources(), "dt_video_close.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							if(controlListener != null) {
								controlListener.onCloseClicked();
							}
							// Total duration and current position, both in milliseconds, are
							// written into trackingInfo after the listener runs; any exception
							// from this is printed and ignored.
							try {
								trackingInfo.put("duration", videoView.getDuration());
								trackingInfo.put("play_time", videoView.getCurrentPosition());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		addView(closeButton);

		playButton = new ImageView(context);
		try {
			playButton.setImageDrawable(new AssetDrawable(
                    getContext().getResources(), "dt_video_play2.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Does the same as the resume branch of the touch handler but also hides the replay
		// overlay, so it works from either the paused or the completed state.
		playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                videoView.start();
                isPaused = false;
                isCompleted = false;
                replayContainer.setVisibility(GONE);
                playButton.setVisibility(GONE);
                if (playbackListener != null) {
                    playbackListener.onPlayed();
                }
            }
        });
		addView(playButton);
		// Stays hidden until a pause or restorePlaybackState shows it.
		playButton.setVisibility(GONE);

		replayContainer = new LinearLayout(context);
		replayContainer.setOrientation(LinearLayout.VERTICAL);
		ImageView replayButton = new ImageView(context);
		try {
			replayButton.setImageDrawable(new AssetDrawable(
                    getContext().getResources(), "dt_video_replay.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The 64 dp icon plus the 4 dp text margin fit inside the 64×88 dp box that onMeasure
		// gives this container.
		LinearLayout.LayoutParams replayLayoutParams = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(context, 64),
                DisplayUtils.dpToPx(context, 64));
		replayContainer.addView(replayButton, replayLayoutParams);

		TextView replayText = new TextView(context);
		replayText.setTextSize(14);
		replayText.setText("重新播放");
		replayText.setGravity(Gravity.CENTER);
		replayText.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams replayTextLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        replayTextLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        replayTextLayoutParams.topMargin = DisplayUtils.dpToPx(context, 4);
		replayContainer.addView(replayText, replayTextLayoutParams);
		addView(replayContainer);
		// Hidden until playback completes or a completed state is restored.
		replayContainer.setVisibility(GONE);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		// The size is already converted from sp to pixels, so it is applied in pixel units to
		// avoid scaling it twice.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(getContext(), 16));
		addView(titleView);

		detailButton = new RoundButton(context);
		detailButton.setFillColor( 0xFFFD9E00, true);
		detailButton.setStrokeWidthDp(4);
		detailButton.setStrokeColor( 0xFFFD9E00, true);

		detailText = new TextView(context);
		detailText.setText("查看详情 ›");
		detailText.setTextColor(Color.WHITE);
		detailText.setGravity(Gravity.CENTER);
		detailText.setTextSize(14);
		detailText.setSingleLine();
		// The label fills the button and is centred inside it.
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		  layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		  detailButton.addView(detailText,layoutParams2);

		addView(detailButton);

		detailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(controlListener != null){
					controlListener.onDetailClicked();
				}
			}
		});
	}

	public void hideDetailButton(){
		detailButton.setVisibility(GONE);
	}

	/**
	 * The prepared listener is one-shot: on first preparation it seeks to position in
	 * milliseconds, starts if not already playing, then removes itself so later preparations do
	 * not seek again.
	 */
	public void setVideoSource(final String path, final int position) {
		videoView.setVideoURI(Uri.parse(path));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    @Override
		    public void onPrepared(MediaPlayer mediaPlayer) {
			    mediaPlayer.seekTo(position);
			    if(!mediaPlayer.isPlaying())
				    mediaPlayer.start();
			    // only handle the first preparation
			    videoView.setOnPreparedListener(null);
		    }
	    });
	}

	/**
	 * This also replaces the prepared listener, so whichever of this and setVideoSource is called
	 * last decides what happens on prepare. With completed true the video is parked at 0 with the
	 * replay overlay shown, whatever paused is; otherwise it seeks to position and either shows
	 * the play overlay (paused) or starts. The flags are copied from the arguments.
	 */
	public void restorePlaybackState(final int position, final boolean completed, final boolean paused) {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    @Override
		    public void onPrepared(MediaPlayer mediaPlayer) {
			    if (!completed) {
				    replayContainer.setVisibility(GONE);
				    mediaPlayer.seekTo(position);
				    if (paused) {
					    playButton.setVisibility(VISIBLE);
				    } else {
					    mediaPlayer.start();
					    playButton.setVisibility(GONE);
				    }
			    } else {
				    mediaPlayer.seekTo(0);
				    playButton.setVisibility(GONE);
				    replayContainer.setVisibility(VISIBLE);
			    }
			    isPaused = paused;
			    isCompleted = completed;
			    videoView.setOnPreparedListener(null);
		    }
	    });
	}

	/**
	 * Negative sizes fall back to 1280×720. This method does not request a layout, so the new
	 * ratio applies at the next measure pass.
	 */
	public void setTitleAndSize(String title, int width, int height){
		videoWidth = width < 0 ? 1280 : width;
		videoHeight = height < 0 ? 720 : height;
		titleView.setText(title);
	}

	public int getCurrentPosition(){
		return videoView.getCurrentPosition();
	}

	public boolean isCompleted(){
		return isCompleted;
	}

	public boolean isPaused(){
		return isPaused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default measure step sets this layout's own size, which the lines below read back as
		// the space available for the video.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int spaceMarginX = DisplayUtils.dpToPx(getContext(), 24);
		int spaceMarginY = DisplayUtils.dpToPx(getContext(), 8);
		int marginLeft = DisplayUtils.dpToPx(getContext(), 15);
		int buttonHeight = DisplayUtils.dpToPx(getContext(), 90);
		int buttonWidth = DisplayUtils.dpToPx(getContext(), 130);
		int textHeight = DisplayUtils.dpToPx(getContext(), 26);
		int replayWidth = DisplayUtils.dpToPx(getContext(), 64);
		int replayHeight = DisplayUtils.dpToPx(getContext(), 88);

		int parentHeight = getMeasuredHeight();
		int parentWidth = getMeasuredWidth();
		// Ratio is height over width. A 1280×720 video on a 1080 px wide screen takes the
		// fill-width branch: 0.5625 × 1080 = 607.5, rounded to 608 px high.
		float videoRatio = (float) videoHeight / videoWidth;
		// tall portrait videos fill the height, all others fill the width
		if (videoHeight > videoWidth && videoRatio > 1.5 && videoRatio < (float)parentHeight / parentWidth) {
			videoDrawHeight = parentHeight;
			videoDrawWidth = Math.round(parentHeight / videoRatio);
		} else {
			videoDrawWidth = parentWidth;
			videoDrawHeight = Math.round(videoRatio * parentWidth);
		}
		measureChild(videoView, MeasureSpec.makeMeasureSpec(videoDrawWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(videoDrawHeight, MeasureSpec.EXACTLY));

		// In the fill-width branch a portrait video whose ratio exceeds the screen's ends up
		// taller than the layout; the overlay frame is then limited to the layout's bounds so the
		// controller stays on screen.
		if (videoDrawHeight > parentHeight) {
			measureChild(videoContainer, MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
		} else {
			measureChild(videoContainer, MeasureSpec.makeMeasureSpec(videoDrawWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(videoDrawHeight, MeasureSpec.EXACTLY));
		}

		// The title gets the full width minus 15 dp, 24 dp and two 8 dp margins, and is measured
		// 24 dp high.
		measureChild(titleView, MeasureSpec.makeMeasureSpec(parentWidth - marginLeft - spaceMarginX - spaceMarginY - spaceMarginY, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(spaceMarginX, MeasureSpec.EXACTLY));
		measureChild(playButton, MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
		measureChild(detailButton, MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
		measureChild(replayContainer, MeasureSpec.makeMeasureSpec(replayWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(replayHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
		// Children are positioned on every layout, so a new video size moves them as well.

		int spaceMarginX = DisplayUtils.dpToPx(getContext(), 24);
		int spaceMarginY = DisplayUtils.dpToPx(getContext(), 8);
		int marginLeft = DisplayUtils.dpToPx(getContext(), 15);
		int buttonHeight = DisplayUtils.dpToPx(getContext(), 90);
		int buttonWidth = DisplayUtils.dpToPx(getContext(), 130);
		int textHeight = DisplayUtils.dpToPx(getContext(), 26);
		int replayWidth = DisplayUtils.dpToPx(getContext(), 64);
		int replayHeight = DisplayUtils.dpToPx(getContext(), 88);

		int w = right - left, h = bottom - top;
		// Despite the names, marginX is the vertical offset and marginY the horizontal one, each
		// half the space left beside the video. With h = 2400 and a 608 px video, the top is 896
		// and the bottom 1504.
		float marginX = (h - videoDrawHeight) / 2f;
		float marginY = (w - videoDrawWidth) / 2f;
		int t = Math.round(marginX);
		int l = Math.round(marginY);
		int b = t + videoDrawHeight;
		int r = l + videoDrawWidth;
		videoView.layout(l, t, r, b);
		// If the video is taller than the layout, the overlay frame covers the whole layout;
		// otherwise it spans the full width but only the video's rows.
		if (videoDrawHeight > h) {
			videoContainer.layout(0, 0, w, h);
		} else {
			videoContainer.layout(0, t, w, b);
		}

		// The close button is a 24 dp square, 8 dp in from the right and 8 dp below the video's
		// top edge; when the video overflows upward, making t negative, it is clamped to 8 dp from
		// the top.
		l = w - spaceMarginX - spaceMarginY;
		r = l + spaceMarginX;
		t = spaceMarginY + t;
		if(t < spaceMarginY){
			t = spaceMarginY;
		}
		b = t + spaceMarginX;
		closeButton.layout(l, t, r, b);

		l = spaceMarginY;
		// The title starts at the same top as the close button. Its right edge uses the 15 dp
		// margin while its left uses 8 dp, and it is laid out 48 dp tall, twice its measured
		// height.
		t = spaceMarginY + Math.round(marginX);
		if(t < spaceMarginY){
			t = spaceMarginY;
		}
		r = marginLeft + titleView.getMeasuredWidth();
		b = t + spaceMarginX*2;
		titleView.layout(l, t, r, b);

		// The play button is centred in the layout, not in the video.
		l = (w - buttonHeight)/2;
		t = (h - buttonHeight)/2;
		r = l + buttonHeight;
		b = t + buttonHeight;
		playButton.layout(l, t, r, b);

		l = marginLeft;
		// The detail button sits at three quarters of the layout height, 15 dp from the left,
		// regardless of where the video is.
		t = 3*h/4;
		r = l + buttonWidth;
		b = t + textHeight;
		detailButton.layout(l, t, r, b);

		// The replay overlay is centred in the layout like the play button.
		l = (w - replayWidth) / 2;
		t = (h - replayHeight) / 2;
		r = l + replayWidth;
		b = t + replayHeight;
		replayContainer.layout(l, t, r, b);
	}

	public void pausePlayback(){
		videoView.pause();
	}

	/**
	 * Flags build up by API level: navigation hiding from 14, full screen from 16, immersive from
	 * 19. Each call applies them again and replaces the visibility listener.
	 */
	public void enterImmersiveMode(){
		isFullscreen = true;
		titleView.setVisibility(GONE);
		closeButton.setVisibility(GONE);
		if (Build.VERSION.SDK_INT >= 14) {
				int visibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				if (Build.VERSION.SDK_INT >= 16) {
						visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
						if (Build.VERSION.SDK_INT >= 19) {
								visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
						}
				}
				setSystemUiVisibility(visibility);
				setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
						// When the status bar comes back, a re-hide is queued 1.5 s later;
						// UiHideHandler applies it only if the layout is still in full screen.
						if ((visibility & SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								hideHandler.sendEmptyMessageDelayed(0, 1500L);
						}
				}
				});
		}
	}

	public void exitImmersiveMode(){
		isFullscreen = false;
		titleView.setVisibility(VISIBLE);
		closeButton.setVisibility(VISIBLE);
		// Clearing the flags and the listener stops further re-hides; a re-hide already queued is
		// ignored because isFullscreen is now false.
		if (Build.VERSION.SDK_INT >= 11) {
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			setOnSystemUiVisibilityChangeListener(null);
		}
	}

	public void setControlListener(ControlListener listener) {
		this.controlListener = listener;
	}

	/**
	 * Static class with a weak reference, so a delayed message waiting in the queue does not keep
	 * the layout alive; if the layout has been collected, the message does nothing.
	 */
	private static class UiHideHandler extends Handler {
		private WeakReference<VideoPlayerLayout> activityRef;
		UiHideHandler(VideoPlayerLayout activity) {
				super(Looper.getMainLooper());
				activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
				VideoPlayerLayout playerLayout = activityRef.get();
				if (playerLayout != null && msg.what == 0 && playerLayout.isFullscreen) {
						playerLayout.enterImmersiveMode();
				}
		}
	}

	/**
	 * Position arguments are playback positions in milliseconds, passed from the controller's
	 * full-screen callback.
	 */
	public interface ControlListener {
		void onCloseClicked();
		void onPositionChanged(int position);
		void onFullscreenPositionChanged(int position);
		void onDetailClicked();
	}

    /**
     * Called from the video touch handler, the play button click and the completion callback,
     * after the matching flags have been updated.
     */
    public interface PlaybackListener {
        void onPaused();
		void onPlayed();
        void onCompleted();
        void onReplayed();
    }
}
