/*
 * Shows either a GIF or a video full screen for a promotion, picking the mode from which url extra
 * in the intent is non-empty, with the GIF url checked first. In video mode onCreate builds a
 * VideoPlayerLayout whose playback and control listeners log user actions, switch orientation or
 * immersive mode, and write the fullscreen flag and position back into the intent. The GIF path
 * shows an ImageDetailView and loads the image at a scaled size. onPause saves player state that
 * onResume restores, and finish logs a close event in video mode. When neither url is set, the
 * page shows only the detail view with its close button.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.popup.VideoLayerHolder;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.widget.video.ImageDetailView;
import com.valnezo.sdk.widget.video.VideoPlayerLayout;
import com.valnezo.sticker.promotion.data.model.OpenAction;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * GIF or video detail page.
 */
public class ImageDetail extends Activity {
    public enum MediaType {
        GIF, VIDEO
    }

    private ImageDetailView contentView;
    private VideoPlayerLayout videoView;

    /**
     * Chosen in onCreate; stays null when the intent has neither a GIF nor a video url.
     */
    private MediaType mediaType;
    private String promotionGuid;
    private String promotionRootId;

    /**
     * Filled only by onPause in video mode when the activity is not finishing; in GIF mode they
     * keep their defaults, so the check in onResume never reaches the null videoView.
     */
    private boolean wasPlaying;
    private boolean fullscreen;
    private int savedProgress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String gifUrl = getIntent().getStringExtra("gif_url");
        final String gifId = getIntent().getStringExtra("gif_id");
        final String videoUrl = getIntent().getStringExtra("video_url");
        promotionGuid = getIntent().getStringExtra("promotion_guid");
        promotionRootId = getIntent().getStringExtra("promotion_root_id");

        // The GIF wins when both urls are given; the video branch returns early, so contentView
        // stays null in video mode.
        if (!TextUtils.isEmpty(gifUrl)) {
            mediaType = MediaType.GIF;

            final HashMap<String, String> map = new HashMap<>(1);
            map.put("gif_id", gifId);
            ValnezoCore.logEvent("gifDetail", map);
        } else if (!TextUtils.isEmpty(videoUrl)) {
            mediaType = MediaType.VIDEO;
            // A missing width or height reads as -1; with both missing, width > height is false in
            // the fullscreen handler, so the video goes immersive in place.
            final int width = getIntent().getIntExtra("video_width", -1);
            final int height = getIntent().getIntExtra("video_height", -1);
            final String title = getIntent().getStringExtra("video_title");
            // The fullscreen handlers below write these two extras back, so a fresh onCreate with
            // the same intent starts at the saved position and in the saved mode.
            final boolean enteringFullscreen = getIntent().getBooleanExtra("is_entering_video_fullscreen", false);
            final int progress = getIntent().getIntExtra("saved_video_progress", 0);
            final OpenAction openAction = (OpenAction)getIntent().getSerializableExtra("promotion_open");

            // Each playback callback logs a uaction event tagged with the promotion ids.
            videoView = new VideoPlayerLayout(this, new VideoPlayerLayout.PlaybackListener() {
                @Override
                public void onPaused() {
                    ValnezoCore.logAdEvent(promotionGuid, "uaction", "video_click_pause", null, promotionRootId);
                }

                @Override
                public void onPlayed() {
                    ValnezoCore.logAdEvent(promotionGuid, "uaction", "video_click_play", null, promotionRootId);
                }

                @Override
                public void onCompleted() {
                    ValnezoCore.logAdEvent(promotionGuid, "uaction", "video_end", null, promotionRootId);
                }

                @Override
                public void onReplayed() {
                    ValnezoCore.logAdEvent(promotionGuid, "uaction", "video_click_replay", null, promotionRootId);
                }
            });
            setContentView(videoView);
            setupVideo(videoView, videoUrl, title, width, height, progress, enteringFullscreen, openAction);
            return;
        }

        // Reached in GIF mode and when no media url is set.
        contentView = new ImageDetailView(this, promotionGuid, promotionRootId);
        setContentView(contentView);

        if (mediaType != MediaType.VIDEO) {
            final LinearLayout closeButton = contentView.titleBar.iconContainer;
            closeButton.setClickable(true);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through finish(), which logs close only in video mode, so closing here
                    // logs nothing.
                    onBackPressed();
                }
            });
            if (mediaType == MediaType.GIF) {
                loadGif(gifUrl);
            }
        }
    }

    @Override
    public void finish() {
        // Every way out through finish, including the close control and the back key, logs this
        // video close event.
        if (mediaType == MediaType.VIDEO) {
            ValnezoCore.logAdEvent(promotionGuid, "close", "video", null, promotionRootId);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when nothing was saved, that is, position 0 and wasPlaying false.
        if (savedProgress > 0 || wasPlaying) {
            videoView.restorePlayback(savedProgress, wasPlaying, fullscreen);
        }
    }

    @Override
    protected void onPause() {
        if (mediaType == MediaType.VIDEO) {
            if (isFinishing()) {
                // When finishing, a holder registered under video_layer_key (0 means none) has its
                // keyboard registration removed; the weak reference may already be cleared.
                final long layerKey = getIntent().getLongExtra("video_layer_key", 0L);
                if (layerKey != 0L) {
                    final WeakReference<VideoLayerHolder> ref = VideoLayerHolder.instances.get(layerKey);
                    if (ref != null) {
                        final VideoLayerHolder holder = ref.get();
                        if (holder != null) {
                            ValnezoCore.unregisterKeyboard(holder);
                        }
                    }
                }
            } else {
                // Saved only when pausing without finishing, for onResume to hand back to
                // restorePlayback.
                savedProgress = videoView.getCurrentPosition();
                wasPlaying = videoView.isCompleted();
                fullscreen = videoView.isPaused();
            }
        }
        // super.onPause runs after the state has been read from the player.
        super.onPause();
    }

    private void setupVideo(final VideoPlayerLayout layer, String videoUrl, String videoTitle, final int width, final int height, int progress, final boolean enteringFullscreen, final OpenAction openAction) {
        // Title, size and immersive mode are set before the source, and the position from the
        // intent is passed with the source so playback starts there.
        layer.setTitleAndSize(videoTitle, width, height);
        if (enteringFullscreen) {
            layer.enterImmersiveMode();
        }
        layer.setVideoSource(videoUrl, progress);

        if (!((Navigator) null).isValidAction(openAction)) {
            layer.hideDetailButton();
        }

        layer.setControlListener(new VideoPlayerLayout.ControlListener() {
            @Override
            public void onCloseClicked() {
                // Playback is paused before the activity finishes.
                layer.pausePlayback();
                ImageDetail.this.finish();
            }

            @Override
            public void onPositionChanged(int progress) {
                // A wider-than-tall video, such as 1280x720, rotates the activity to landscape and
                // records the fullscreen flag and current position in the intent; a taller one,
                // such as 720x1280, only enters immersive mode in this layout.
                if (width > height) {
                    ImageDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ImageDetail.this.getIntent().putExtra("is_entering_video_fullscreen", true);
                    ImageDetail.this.getIntent().putExtra("saved_video_progress", progress);
                } else {
                    layer.enterImmersiveMode();
                }
                ValnezoCore.logAdEvent(promotionGuid, "uaction", "video_click_fullscreen", null, promotionRootId);
            }

            @Override
            public void onFullscreenPositionChanged(int progress) {
                // Mirrors onPositionChanged: a page started in fullscreen goes back to portrait
                // and clears the flag in the intent, otherwise immersive mode is left in place.
                if (enteringFullscreen) {
                    ImageDetail.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ImageDetail.this.getIntent().putExtra("is_entering_video_fullscreen", false);
                    ImageDetail.this.getIntent().putExtra("saved_video_progress", progress);
                } else {
                    layer.exitImmersiveMode();
                }
                ValnezoCore.logAdEvent(promotionGuid, "uaction", "video_click_fullscreen", null, promotionRootId);
            }

            @Override
            public void onDetailClicked() {
                if (openAction != null) {
                    promotionGuid = ((Navigator) null).openAction(ImageDetail.this, openAction, promotionGuid, "video_adclick", null, promotionRootId);
                }
            }
        });
        layer.requestLayout();
    }

    private void loadGif(String url) {
        // The 2.5 factor is applied before the floor, and the cast truncates: gif_width 200 gives
        // 500, kept if above the 120 dp floor, and 41 gives 102. A missing size reads as 0 and
        // falls back to the floor.
        int defaultSize = DisplayUtils.dpToPx(this, 120.0f);
        int viewWidth = (int)(getIntent().getIntExtra("gif_width", 0) * 2.5f);
        int viewHeight = (int)(getIntent().getIntExtra("gif_height", 0) * 2.5f);
        viewWidth = Math.max(defaultSize, viewWidth);
        viewHeight = Math.max(defaultSize, viewHeight);

        contentView.gifView.load(url, viewWidth, viewHeight, null);
    }
}
