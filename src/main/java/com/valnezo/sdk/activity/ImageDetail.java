/*
 * Opens a detail screen whose kind depends on the intent extras. A non-empty gif_url shows a
 * scaled GIF; if that is empty, a non-empty video_url shows a VideoPlayerView; otherwise "url" is
 * loaded into the MediaView's WebView. eventParams gathers session_id, gif_id, and for video and
 * page also type and url, and is posted as "openLandingPageSuccess" when the activity is
 * destroyed. The video player's callbacks each post their own event, and its detail button opens
 * DTWebViewActivity. For landscape fullscreen the screen rotates, and the fullscreen flag and
 * playback position are written into the intent's extras so the instance created after the
 * rotation picks them up.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.widget.search.MediaView;
import com.valnezo.sdk.widget.search.VideoPlayerView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetail extends Activity {

    /**
     * Values for mediaType. The lifecycle methods check it so that only PAGE touches a WebView.
     */
    public static final class MediaType {
        public static final int GIF = 1;
        public static final int PAGE = 2;
        public static final int VIDEO = 3;
    }

    private MediaView mediaView;
    private int mediaType;
    private boolean started = false;
    /**
     * Built up by putParam during onCreate and also handed to the video player.
     */
    private JSONObject eventParams = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String sessionId = getIntent().getStringExtra("session_id");
        putParam("session_id", sessionId);
        final String url = getIntent().getStringExtra("url");
        final String gifUrl = getIntent().getStringExtra("gif_url");
        final String gifId = getIntent().getStringExtra("gif_id");
        final String videoUrl = getIntent().getStringExtra("video_url");
        putParam("gif_id", gifId);
        // GIF wins over video, and video wins over page. With both gif_url and video_url set, the
        // GIF is shown. The GIF branch adds no type or url, so its destroy event carries only
        // session_id and gif_id.
        if (!TextUtils.isEmpty(gifUrl)) {
            mediaType = MediaType.GIF;
        } else if (!TextUtils.isEmpty(videoUrl)) {
            mediaType = MediaType.VIDEO;
            putParam("type", "video");
            putParam("url", videoUrl);
            // -1 means the size is unknown. With both at -1, the width > height test in
            // onPlayAt is false, so fullscreen uses immersive mode instead of rotating.
            final int videoWidth = getIntent().getIntExtra("video_width", -1);
            final int videoHeight = getIntent().getIntExtra("video_height", -1);
            final String videoTitle = getIntent().getStringExtra("video_title");
            // True only on the instance recreated after a landscape fullscreen rotation. It also
            // decides how onPauseAt leaves fullscreen.
            final boolean entringFullscreen = getIntent().getBooleanExtra("is_entering_video_fullscreen", false);
            // The position written by onPlayAt or onPauseAt before a rotation. It is 0 when no
            // position was saved.
            final int saveProgress = getIntent().getIntExtra("saved_video_progress", 0);
            final String videoDetailUrl = getIntent().getStringExtra("video_detail_url");
            final VideoPlayerView player =
                new VideoPlayerView(this, videoWidth, videoHeight, videoTitle, new VideoPlayerView.PlaybackListener() {
                    @Override
                    public final void onBeforeToggle() {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("session_id", sessionId);
                            params.put("gif_id", gifId);
                            params.put("url", videoUrl);
                            ValnezoSdkHandler.postEvent("videoPauseButtonClicked", params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void onDismiss() {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("session_id", sessionId);
                            params.put("gif_id", gifId);
                            params.put("url", videoUrl);
                            ValnezoSdkHandler.postEvent("videoPlayButtonClicked", params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void onCompletion2() {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("session_id", sessionId);
                            params.put("gif_id", gifId);
                            params.put("url", videoUrl);
                            ValnezoSdkHandler.postEvent("videoPlayToEnd", params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public final void onAfterToggle() {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("session_id", sessionId);
                            params.put("gif_id", gifId);
                            params.put("url", videoUrl);
                            // The value comes from the intent flag read at creation, not from a
                            // later switch into immersive mode.
                            params.put("fullScreen", entringFullscreen ? 1 : 0);
                            ValnezoSdkHandler.postEvent("videoReplay", params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            // On the instance created after rotation, fullscreen is restored before the player
            // becomes the content view.
            if (entringFullscreen) {
                player.enterImmersiveMode();
            }
            setContentView(player);
            // Playback starts from the saved position, so after a rotation it continues where it
            // stopped.
            player.setVideo(videoUrl, saveProgress, eventParams);
            // With no detail URL the button is hidden. onDetailClick also ignores an empty URL.
            if (null == videoDetailUrl || videoDetailUrl.isEmpty()) {
                player.hideDetailButton();
            }
            player.setListener(new VideoPlayerView.VideoEventListener() {
                @Override
                public final void onCloseClick() {
                    // Playback is paused before the activity finishes.
                    player.pause();
                    ImageDetail.this.finish();
                }

                @Override
                public final void onPlayAt(int currentPosition) {
                    // Landscape videos go fullscreen by rotating; the activity is recreated and resumes from the saved position
                    if (videoWidth > videoHeight) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        // Written into this activity's intent so the next onCreate reads the
                        // fullscreen flag and resumes at currentPosition.
                        getIntent().putExtra("is_entering_video_fullscreen", true);
                        getIntent().putExtra("saved_video_progress", currentPosition);
                    } else {
                        player.enterImmersiveMode();
                    }
                    try {
                        JSONObject params = new JSONObject();
                        params.put("session_id", sessionId);
                        params.put("gif_id", gifId);
                        params.put("url", videoUrl);
                        params.put("fullScreen", 1);
                        ValnezoSdkHandler.postEvent("videoFullScreenTrigger", params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onPauseAt(int currentPosition) {
                    // Reads the flag from creation time. On the rotated instance, leaving
                    // fullscreen rotates back to portrait and clears the flag. Otherwise only
                    // immersive mode is exited.
                    if (entringFullscreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getIntent().putExtra("is_entering_video_fullscreen", false);
                        getIntent().putExtra("saved_video_progress", currentPosition);
                    } else {
                        player.exitImmersiveMode();
                    }
                    try {
                        JSONObject params = new JSONObject();
                        params.put("session_id", sessionId);
                        params.put("gif_id", gifId);
                        params.put("url", videoUrl);
                        params.put("fullScreen", 0);
                        ValnezoSdkHandler.postEvent("videoFullScreenTrigger", params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onDetailClick() {
                    if (!TextUtils.isEmpty(videoDetailUrl)) {
                        // DTWebViewActivity gets the same ids it puts into its own page-load
                        // events.
                        Intent intent = new Intent(ImageDetail.this, DTWebViewActivity.class);
                        intent.putExtra("url", videoDetailUrl);
                        intent.putExtra("session_id", sessionId);
                        intent.putExtra("gif_id", gifId);
                        intent.putExtra("video_url", videoUrl);
                        startActivity(intent);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("session_id", sessionId);
                        params.put("gif_id", gifId);
                        params.put("video_url", videoUrl);
                        params.put("video_detail_url", videoDetailUrl);
                        ValnezoSdkHandler.postEvent("videoAdButtonClicked", params);
                    }
                }
            });
            // Returning here means the video case never creates mediaView. That is why onResume,
            // onPause and onDestroy touch mediaView only for PAGE.
            return;
        } else {
            mediaType = MediaType.PAGE;
            putParam("type", "page");
            putParam("url", url);
        }
        mediaView = new MediaView(this);
        setContentView(mediaView);
        if (mediaType != MediaType.VIDEO) {
            mediaView.titleBar.iconLayout.setClickable(true);
            mediaView.titleBar.iconLayout.setOnClickListener(new View.OnClickListener() {
                private ImageDetail activity = ImageDetail.this;

                @Override
                public final void onClick(View view) {
                    // The title bar icon acts as the back button.
                    activity.onBackPressed();
                }
            });
            if (mediaType == MediaType.PAGE) {
                mediaView.webView.setVisibility(View.VISIBLE);
                mediaView.webView.loadUrl(url);
            } else if (mediaType == MediaType.GIF) {
                int referenceSize = DensityUtils.dpToPx(this, 120.0F);
                // The size is 2.5 times the intent value, but never less than 120dp. For example,
                // a gif_width of 100 gives 250 px, and a missing width (0) gives the 120dp floor.
                final int gifWidth = Math.max((int)(getIntent().getIntExtra("gif_width", 0) * 2.5f), referenceSize);
                final int gifHeight = Math.max((int)(getIntent().getIntExtra("gif_height", 0) * 2.5f), referenceSize);
                this.mediaView.gifView.setGif(gifUrl, gifWidth, gifHeight, 0, false, null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only PAGE has a WebView to resume or pause.
        if (mediaType == MediaType.PAGE) {
            mediaView.webView.resumeTimers();
            mediaView.webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mediaType == MediaType.PAGE) {
            mediaView.webView.onPause();
            mediaView.webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Posted each time this instance is destroyed, with whatever eventParams onCreate built.
        ValnezoSdkHandler.postEvent("openLandingPageSuccess", eventParams);
        if (mediaType == MediaType.PAGE) {
            mediaView.webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Swallows JSONException. A null value makes JSONObject.put remove the key instead of storing
     * it.
     */
    private void putParam(String key, String value) {
        try {
            eventParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
