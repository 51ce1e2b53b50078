/*
 * Plays one video in a VideoView and draws its own overlays above it: a VideoController in a
 * container, a close button and title at the top, a centre play button, a replay panel after
 * completion, and a detail chip. Tapping the video pauses or resumes it, and completion swaps the
 * play button for the replay panel and notifies the preview callback. onMeasure derives the
 * on-screen video size from the source aspect ratio and stores it for onLayout, which centres the
 * video and places each overlay at fixed dp offsets. The fullscreen flag is shared with the
 * controller and with HideHandler, which hides the system bars again after they reappear.
 */
package com.ixdetec.bqmmsdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.widget.search.KeywordChip;
import com.valnezo.sdk.widget.search.VideoPreview;
import com.ixdetec.bqmmsdk.video.controller.VideoController;

import java.lang.ref.WeakReference;

public final class VideoPlayerView extends ViewGroup {
	/**
	 * Source dimensions, with negative inputs replaced by 1280x720; only their ratio is used, in
	 * onMeasure.
	 */
	private final int videoHeight;
	private final int videoWidth;
	private final FrameLayout videoContainer;
	private final VideoView videoView;
	private final ImageView closeButton;
	private final TextView titleText;
	private final KeywordChip detailButton;
	private final TextView detailText;
	private final ImageView playButton;
	private final LinearLayout replayLayout;

	/**
	 * Written in onMeasure and read in onLayout, so layout depends on a measure pass having run
	 * first.
	 */
	private int displayHeight, displayWidth;
	private ControlListener listener;

	/**
	 * Read by the controller through isFullScreen and by HideHandler; this view changes it only in
	 * enterFullscreen and exitFullscreen.
	 */
	private boolean fullscreen = false;
	private HideHandler handler = new HideHandler(this);

	public VideoPlayerView(Context context, int videoWidth, int videoHeight, String topic, final VideoPreview.Callback callback) {
		super(context);

		setBackgroundColor(Color.BLACK);

		this.videoContainer = new FrameLayout(context);
		videoContainer.setLayoutParams(new LayoutParams(-1, -1));

		this.videoWidth = videoWidth < 0 ? 1280 : videoWidth;
		this.videoHeight = videoHeight < 0 ? 720 : videoHeight;

		videoView = new VideoView(context);
		FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(-1, -1);
		videoView.setLayoutParams(videoParams);
		// The VideoView is a direct child added before videoContainer, so the container and its
		// controller draw on top of it.
		addView(videoView);
		
		VideoController videoController = new VideoController(context, callback);
		final VideoController controller = videoController;
		videoController.buildControls(videoContainer);
		videoController.setMediaPlayer(videoView, new VideoController.FullScreenListener() {
			@Override
			public boolean isFullScreen() {
				return fullscreen;
			}

			@Override
			public void toggleFullScreen() {
				// Only reports the request with the current position in ms; the flag itself is
				// left for enterFullscreen or exitFullscreen to change.
				if (listener == null) {
					return;
				}
				if (fullscreen) {
					listener.onPauseClicked(videoView.getCurrentPosition());
				} else {
					listener.onPlayClicked(videoView.getCurrentPosition());
				}
			}
		});
		videoController.setLayoutParams(new FrameLayout.LayoutParams(-2, -1));
		videoController.show(500);
		
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Action 0 is ACTION_DOWN; returning true claims the gesture and its later events
				// return false, so one tap toggles playback once.
				if (event.getAction() == 0) {
					final VideoController videoController = controller;
					videoController.show(3000);
					if (videoView.isPlaying()) {
						videoView.pause();
						playButton.setVisibility(View.VISIBLE);
					} else {
						// Read before the panel is hidden, so onAfterToggle fires only when a tap
						// restarts a finished video, not on an ordinary resume.
						boolean replaying = replayLayout.getVisibility() == View.VISIBLE;
						replayLayout.setVisibility(View.GONE);
						playButton.setVisibility(View.GONE);
						videoView.start();
						if (replaying) {
							if (callback != null) {
								callback.onAfterToggle();
							}
						}
					}
					// The playing state has just changed, so the controller refreshes its button
					// to match.
					videoController.updatePlayButton();

					return true;
				}

				return false;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (callback != null) {
					callback.onCompletion2();
				}
				// After completion the replay panel takes the play button's place; the next tap on
				// the video restarts it through the branch above.
				playButton.setVisibility(View.GONE);
				replayLayout.setVisibility(View.VISIBLE);
			}
		});

		addView(videoContainer);

		this.closeButton = new ImageView(context);
		Drawable mDrawable = DrawableFactory.loadAssetDrawable("dt_video_close.png", context);
		closeButton.setImageDrawable(mDrawable);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCloseClicked();
				}
			}
		});
		addView(closeButton);
		
		playButton = new ImageView(context);
		mDrawable = DrawableFactory.loadAssetDrawable("dt_video_play2.png", context);
		playButton.setImageDrawable(mDrawable);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes playback and clears both centre overlays; unlike a tap on the video,
				// this path does not call onAfterToggle.
				videoView.start();
				replayLayout.setVisibility(View.GONE);
				playButton.setVisibility(View.GONE);
			}
		});
		this.addView(playButton);
		
		// Stays hidden until a tap on the video pauses playback.
		playButton.setVisibility(View.GONE);
		
		replayLayout = new LinearLayout(context);
		replayLayout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(context);
		mDrawable = DrawableFactory.loadAssetDrawable("dt_video_replay.png", context);
		image.setImageDrawable(mDrawable);
		// A 64dp icon above a caption with a 4dp top margin; onMeasure gives the whole panel
		// 64x88dp.
		replayLayout.addView(image, new LinearLayout.LayoutParams(Math.round(DensityUtils.dpToPxScaled(64)), Math.round(DensityUtils.dpToPxScaled(64))));
		TextView textView = new TextView(context);
		textView.setTextSize(14);
		textView.setText("重新播放");
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = Math.round(DensityUtils.dpToPxScaled(4));
		replayLayout.addView(textView, layoutParams);
		addView(replayLayout);
		replayLayout.setVisibility(View.GONE);

		this.titleText = new TextView(context);
		titleText.setText(topic);
		titleText.setTextColor(0xffffffff);
		titleText.setTextSize(14);
		titleText.setSingleLine();
		this.addView(titleText);

		this.detailButton = new KeywordChip(context);
		detailButton.setFillColor(-156160, true);
		detailButton.setCornerRadius(Math.round(DensityUtils.dpToPxScaled(4)));
		detailButton.setStrokeColor(-156160, true);

		detailText = new TextView(context);
		detailText.setText("查看详情 ›");
		detailText.setTextColor(0xffffffff);
		detailText.setGravity(Gravity.CENTER);
		detailText.setTextSize(14);
		detailText.setSingleLine();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		detailButton.addView(detailText, params);
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDetailClicked();
				}
			}
		});

		addView(detailButton);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default ViewGroup pass takes this view's size from the specs; each child is then
		// measured below with exact specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int minCloseSize = Math.round(DensityUtils.dpToPxScaled(24));
		int minPadding = Math.round(DensityUtils.dpToPxScaled(8));
		int minTitlePadding = Math.round(DensityUtils.dpToPxScaled(15));
		int minPlaySize = Math.round(DensityUtils.dpToPxScaled(90));
		int minDetailWidth = Math.round(DensityUtils.dpToPxScaled(130));
		int minDetailHeight = Math.round(DensityUtils.dpToPxScaled(26));
		int minReplayWidth = Math.round(DensityUtils.dpToPxScaled(64));
		int minReplayHeight = Math.round(DensityUtils.dpToPxScaled(88));

		int height = getMeasuredHeight();
		int width = getMeasuredWidth();

		// vvRatio is height over width for the source video and gvRatio the same for this view.
		float vvRatio = ((float) videoHeight) / videoWidth;
		float gvRatio = ((float) height / width);

		// Fits to height only for a tall portrait video that is less elongated than the view, e.g.
		// a 720x1280 source (1.78) in a 1080x2340 view (2.17) gives 2340 high and
		// round(2340/1.78)=1316 wide, wider than the view.
		if (videoHeight > videoWidth && vvRatio > 1.5 && vvRatio < gvRatio
				) {
			this.displayHeight = height;
			this.displayWidth = Math.round(height / vvRatio);
		} else {
			// Otherwise fits to width, e.g. a 1280x720 source (0.5625) in a 1080 px wide view
			// gives round(607.5)=608 px high.
			this.displayWidth = width;
			this.displayHeight = Math.round(vvRatio * width);
		}

		this.measureChild(videoView,
				MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.EXACTLY));
		// When the fitted video is taller than the view, the container is limited to the view so
		// the controller stays on screen.
		if (displayHeight > height) {
			this.measureChild(videoContainer,
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else {
			this.measureChild(videoContainer,
					MeasureSpec.makeMeasureSpec(displayWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(displayHeight, MeasureSpec.EXACTLY));
		}
		// The title's width leaves room for the 15dp left inset, the 24dp close button and two 8dp
		// gaps; these dp sizes are repeated in onLayout and must stay in step.
		this.measureChild(titleText,
				MeasureSpec.makeMeasureSpec(width - minTitlePadding - minCloseSize - minPadding - minPadding, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(minCloseSize, MeasureSpec.EXACTLY));

		this.measureChild(playButton,
				MeasureSpec.makeMeasureSpec(minPlaySize, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(minPlaySize, MeasureSpec.EXACTLY));

		this.measureChild(this.detailButton,
				MeasureSpec.makeMeasureSpec(minDetailWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(minDetailHeight, MeasureSpec.EXACTLY));

		this.measureChild(replayLayout,
				MeasureSpec.makeMeasureSpec(minReplayWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(minReplayHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int minCloseSize = Math.round(DensityUtils.dpToPxScaled(24));
		int minPadding = Math.round(DensityUtils.dpToPxScaled(8));
		int minTitlePadding = Math.round(DensityUtils.dpToPxScaled(15));
		int minPlaySize = Math.round(DensityUtils.dpToPxScaled(90));
		int minDetailWidth = Math.round(DensityUtils.dpToPxScaled(130));
		int minDetailHeight = Math.round(DensityUtils.dpToPxScaled(26));
		int minReplayWidth = Math.round(DensityUtils.dpToPxScaled(64));
		int minReplayHeight = Math.round(DensityUtils.dpToPxScaled(88));

		int width = r - l;
		int height = b - t;

		// Centring offsets, negative when the video overflows, e.g. round((1080-1316)/2)=-118 in
		// the portrait example, cropping the same amount from both sides.
		int _y = Math.round((height - displayHeight) / 2f);
		int _x = Math.round((width - displayWidth) / 2f);

		videoView.layout(_x, _y, _x + displayWidth, _y + displayHeight);

		if (displayHeight > height) {
			videoContainer.layout(0, 0, width, height);
		} else {
			// Otherwise the container spans the full width across the video's vertical band.
			videoContainer.layout(0, _y, width, _y + displayHeight);
		}
		
		_x = width - minCloseSize - minPadding;
		// The close button sits 8dp below the video's top edge, clamped to 8dp from the view's top
		// when the video overflows upward; the title uses the same top.
		_y = _y + minPadding;
		if(_y < minPadding) {
			_y = minPadding;
		}
		closeButton.layout(_x, _y, _x + minCloseSize, _y + minCloseSize);

		if(_y < minPadding) {
			_y = minPadding;
		}
		// The title runs from 8dp to 15dp plus its measured width, which is width minus 40dp,
		// leaving an 8dp gap before the close button at width minus 32dp.
		_x = minTitlePadding + titleText.getMeasuredWidth();
		titleText.layout(minPadding, _y, _x, _y + minCloseSize);

		_x = (width - minPlaySize) / 2;
		_y = (height - minPlaySize) / 2;
		playButton.layout(_x, _y, _x + minPlaySize, _y + minPlaySize);

		_x = minTitlePadding;
		// The chip is 15dp from the left with its top at three quarters of the height, e.g. y=1755
		// in a 2340 px view.
		_y = height * 3 / 4;
		detailButton.layout(_x, _y, _x + minDetailWidth, _y + minDetailHeight);

		_x = (width - minReplayWidth) / 2;
		_y = (height - minReplayHeight) / 2;
		// Centred like the play button; the listeners above show at most one of the two at a time.
		replayLayout.layout(_x, _y, _x + minReplayWidth, _y + minReplayHeight);
	}

	public void hideDetailButton() {
		detailButton.setVisibility(View.GONE);
	}

	public void playVideo(String url, final int position) {
		videoView.setVideoURI(Uri.parse(url));

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Seeking before start resumes at the given offset in ms, such as a value taken
				// earlier from getCurrentPosition.
				mp.seekTo(position);
				if (!mp.isPlaying()) {
					mp.start();
				}
			}
		});
	}

	public void pauseVideo() {
		videoView.pause();
	}

	public void enterFullscreen() {
		this.fullscreen = true;

		titleText.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		// Flags grow with API level: navigation hidden from 14, the status bar too from 16, and
		// immersive mode added from 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE;
				}
			}
			setSystemUiVisibility(uiOptions);
			setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// The status bar came back, e.g. after a swipe; message 0 asks HideHandler to
					// hide the bars again 1500 ms later.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						handler.sendEmptyMessageDelayed(0, 1500);
					}
				}
			});
		}
	}

	public void exitFullscreen() {
		this.fullscreen = false;

		titleText.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Clears every hide flag and drops the listener so returning bars schedule nothing; a
			// message already queued does nothing because the flag is now false.
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			setOnSystemUiVisibilityChangeListener(null);
		}
	}

	public void setControlListener(ControlListener listener) {
		this.listener = listener;
	}

	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	/**
	 * Lets the host react to the close and detail buttons and to fullscreen requests; the position
	 * arguments are VideoView positions in ms.
	 */
	public interface ControlListener {
		public void onCloseClicked();

		public void onDetailClicked();

		public void onPauseClicked(int position);

		public void onPlayClicked(int position);
	}

	// re-applies the fullscreen flags after the system bars have come back
	static final class HideHandler extends Handler {
		private WeakReference<VideoPlayerView> owner;

		HideHandler(VideoPlayerView video) {
			// Bound to the main looper, so enterFullscreen runs on the UI thread; the weak
			// reference keeps a delayed message from holding a detached view.
			super(Looper.getMainLooper());
			this.owner = new WeakReference<VideoPlayerView>(video);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerView video = owner.get();
			if (video != null) {
				// Only message 0 is ever sent, and the flag check makes a message queued before
				// exitFullscreen have no effect.
				if (msg.what == 0) {
					if (video.fullscreen) {
						video.enterFullscreen();
					}
				}
			}
		}
	}
}
