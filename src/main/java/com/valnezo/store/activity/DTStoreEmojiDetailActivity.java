/*
 * Shows one of four detail pages, chosen from intent extras: an emoji preview with its sticker
 * package and a download button, a web GIF preview, a full-screen video player, or a web landing
 * page. initContentView picks the page type and installs the content view, and initViews then
 * wires that view for the chosen type, so initViews relies on pageType and pageView being set
 * first. For emojis, data flows from the local cache or the server into loadPackage, then into
 * updateDetailView, while downloadObserver updates the button as a package download advances. The
 * lifecycle methods attach and detach that observer or pause the WebView, add up visible time in
 * durationMs, and report the shared eventParam once in onDestroy.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.executor.TaskCallback;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.widget.search.VideoPreview;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.Emoji2;
import com.valnezo.store.api.model.StickerPackage;
import com.valnezo.store.remote.api.EmojiApi;
import com.valnezo.store.remote.api.PackageApi;
import com.ixdetec.baseframe.storage.DeviceInfo;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download.DownloadNotifier;
import com.ixdetec.bqmmsdk.download2.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.ui.PackageDetailView;
import com.ixdetec.bqmmsdk.ui.VideoPlayerView;
import com.ixdetec.bqmmsdk.widget.EmojiTextView2;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Activity for the emoji, GIF, video and landing detail pages; pageType decides which fields and
 * views are used.
 */
public class DTStoreEmojiDetailActivity extends KJActivity {
    /**
     * Replaced by the converted sticker list of the package fetched just before a download, then
     * attached to emojiPackage.
     */
    List<Emoji> emojis = new ArrayList<>();
    private PackageDetailView pageView;
    /**
     * Set from the cache or from the server before loadPackage is ever called, so it is non-null
     * whenever emojiPackage is non-null.
     */
    Emoji currentEmoji;

    /**
     * Null until loadPackage succeeds; its downstate "1" is what this class writes once the
     * package counts as downloaded.
     */
    EmojiPackage emojiPackage;
    private ImageView coverView;
    private TextView nameView;
    private TextView introView;
    private ImageView promotionView;
    private EmojiTextView2 styleHelper;
    ProgressButton downloadButton;

    private RelativeLayout contentLayout;
    private RelativeLayout errorLayout;
    private ProgressBar loadingBar;

    private EmojiDao emojiCache;
    private String emojiCode;
    /**
     * These defaults are overwritten in initContentView by getStringExtra, which can leave them
     * null when an extra is absent.
     */
    private String gifUrl = "";
    private String url = "";
    private String gifId = "";
    /**
     * Holds one of the PageType constants and controls every later branch in the lifecycle
     * methods.
     */
    private int pageType;
    private long startTime = -1;
    /**
     * Milliseconds summed over every resume/pause pair and reported as the duration in onDestroy.
     */
    private long durationMs = 0;
    private String sessionId;
    /**
     * Shared across the page's lifetime and sent once in onDestroy; the video callbacks build
     * their own local params instead.
     */
    private BQMMEventParam eventParam = new BQMMEventParam();
    /**
     * Set only when loadPackage fails, and it picks the fail event in onDestroy.
     */
    private boolean loadFailed = false;

    @Override
    public final void initContentView() {
        // Extras are read up front; the checks below use the first non-empty one in the order
        // emoji code, GIF URL, video URL, with the landing page as the fallback.
        emojiCode = getIntent().getStringExtra("Emoji_Detail_Code");
        gifUrl = getIntent().getStringExtra("gif_url");
        url = getIntent().getStringExtra("url");
        gifId = getIntent().getStringExtra("gif_id");
        final String videoUrl = getIntent().getStringExtra("video_url");
        final String emojiCodeFromPreview = getIntent().getStringExtra("emoji_code");

        sessionId = getIntent().getStringExtra("session_id");
        eventParam.setSessionId(sessionId);

        // emojicode gifurl url
        if (!TextUtils.isEmpty(emojiCode)) {
            // An intent carrying both Emoji_Detail_Code and gif_url opens the EMOJI page, because
            // the emoji code is tested first.
            pageType = PageType.EMOJI;
            eventParam.setEmojiCode(emojiCode);
        } else if (!TextUtils.isEmpty(gifUrl)) {
            pageType = PageType.GIF;
            eventParam.setGifId(gifId);
        } else if (!TextUtils.isEmpty(videoUrl)) {
            pageType = PageType.VIDEO;
            // Both sizes default to -1, so with neither extra set, videoWidth > videoHeight is
            // false and onPlayClicked enters fullscreen in place.
            final int videoWidth = getIntent().getIntExtra("video_width", -1);
            final int videoHeight = getIntent().getIntExtra("video_height", -1);
            final String videoTitle = getIntent().getStringExtra("video_title");
            // If initContentView runs again with this intent, the extras that the control listener
            // writes back restore the fullscreen flag and the playback position.
            boolean autoFullScreen = getIntent().getBooleanExtra("is_entering_video_fullscreen", false);
            int savedVideoProgress = getIntent().getIntExtra("saved_video_progress", 0);
            String videoDetailUrl = getIntent().getStringExtra("video_detail_url");
            // Captured once here, so the callbacks see the fullscreen state the page was created
            // with, not the player's current state.
            final boolean isFullscreen = autoFullScreen;
            final VideoPlayerView videoPlayer = new VideoPlayerView(this, videoWidth, videoHeight,
                    videoTitle, new VideoPreview.Callback() {
                @Override
                public void onBeforeToggle() {
                    // Each video callback builds a fresh local BQMMEventParam that shadows the
                    // field, so these events leave the params sent in onDestroy untouched.
                    BQMMEventParam eventParam = new BQMMEventParam();
                    eventParam.setSessionId(sessionId);
                    eventParam.setEmojiCode(emojiCode);
                    eventParam.setUrl(videoUrl);
                    EventManager.countEventWithParam("videoPauseButtonClicked", eventParam);
                }

                @Override
                public void onDismiss() {
                    BQMMEventParam eventParam = new BQMMEventParam();
                    eventParam.setSessionId(sessionId);
                    eventParam.setEmojiCode(emojiCode);
                    eventParam.setUrl(videoUrl);
                    EventManager.countEventWithParam("videoPlayButtonClicked", eventParam);
                }

                @Override
                public void onCompletion2() {
                    BQMMEventParam eventParam = new BQMMEventParam();
                    eventParam.setSessionId(sessionId);
                    eventParam.setEmojiCode(emojiCode);
                    eventParam.setUrl(videoUrl);
                    EventManager.countEventWithParam("videoPlayToEnd", eventParam);
                }

                @Override
                public void onAfterToggle() {
                    BQMMEventParam eventParam = new BQMMEventParam();
                    eventParam.setSessionId(sessionId);
                    eventParam.setEmojiCode(emojiCode);
                    eventParam.setUrl(videoUrl);
                    // Reports the fullscreen flag captured at creation.
                    eventParam.setFullscreen(isFullscreen ? 1 : 0);
                    EventManager.countEventWithParam("videoReplay", eventParam);
                }

            });
            // Fullscreen is entered before the player becomes the content view and starts playing.
            if (autoFullScreen) {
                videoPlayer.enterFullscreen();
            }
            setContentView(videoPlayer);
            // savedVideoProgress defaults to 0, so playback starts from the beginning unless a
            // position was stored in the intent.
            videoPlayer.playVideo(videoUrl, savedVideoProgress);

            // Without a detail URL the button is hidden; onDetailClicked also returns early on an
            // empty URL.
            if (videoDetailUrl == null || videoDetailUrl.isEmpty()) {
                videoPlayer.hideDetailButton();
            }

            videoPlayer.setControlListener(new VideoPlayerView.ControlListener() {
                @Override
                public void onPlayClicked(int savedVideoProgress) {
                    // Wider videos request landscape orientation and save state into the intent,
                    // while taller or square ones go fullscreen inside the player; for example,
                    // 1280x720 takes the first branch and 720x1280 the second.
                    if (videoWidth > videoHeight) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        getIntent().putExtra("is_entering_video_fullscreen", true);
                        getIntent().putExtra("saved_video_progress", savedVideoProgress);
                    } else {
                        videoPlayer.enterFullscreen();
                    }
                    BQMMEventParam eventParam = new BQMMEventParam();
                    eventParam.setSessionId(sessionId);
                    eventParam.setEmojiCode(emojiCode);
                    eventParam.setUrl(videoUrl);
                    eventParam.setFullscreen(1);
                    EventManager.countEventWithParam("videoFullScreenTrigger", eventParam);
                }

                @Override
                public void onPauseClicked(int savedVideoProgress) {
                    // Leaving fullscreen depends on the flag captured at creation, not on the
                    // video's dimensions: a page created in fullscreen asks for portrait,
                    // otherwise the player exits fullscreen itself.
                    if (isFullscreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getIntent().putExtra("is_entering_video_fullscreen", false);
                        getIntent().putExtra("saved_video_progress", savedVideoProgress);
                    } else {
                        videoPlayer.exitFullscreen();
                    }
                    BQMMEventParam eventParam = new BQMMEventParam();
                    eventParam.setSessionId(sessionId);
                    eventParam.setEmojiCode(emojiCode);
                    eventParam.setUrl(videoUrl);
                    eventParam.setFullscreen(0);
                    EventManager.countEventWithParam("videoFullScreenTrigger", eventParam);
                }

                @Override
                public void onDetailClicked() {
                    if (TextUtils.isEmpty(videoDetailUrl)) {
                        return;
                    }
                    Intent videoDetail = new Intent(DTStoreEmojiDetailActivity.this, DTWebViewActivity.class);
                    videoDetail.putExtra("url", videoDetailUrl);
                    // pageLoadListener is static and is set before the web activity starts so that
                    // it can report the load outcome; each click replaces the previous listener.
                    DTWebViewActivity.pageLoadListener = new VideoAdCallback(sessionId, emojiCode, videoUrl, videoDetailUrl);
                    startActivity(videoDetail);
                    BQMMEventParam eventParam = new BQMMEventParam();
                    eventParam.setSessionId(sessionId);
                    eventParam.setEmojiCode(emojiCode);
                    eventParam.setUrl(videoUrl);
                    eventParam.setVideoDetailUrl(videoDetailUrl);
                    EventManager.countEventWithParam("videoAdButtonClicked", eventParam);
                }

                @Override
                public void onCloseClicked() {
                    // The playback position goes onto the shared eventParam before finish, so the
                    // onDestroy event carries the play time.
                    videoPlayer.pauseVideo();
                    eventParam.setPlayTime(videoPlayer.getCurrentPosition());
                    finish();
                }

            });
            // The video page returns before pageView is created, so pageView stays null; initViews
            // returns early for VIDEO, and the lifecycle methods touch pageView only for LANDING.
            return;
        } else {
            // For the landing page the GIF id takes priority, and the emoji_code extra is used
            // only when no GIF id was given.
            pageType = PageType.LANDING;
            if(!TextUtils.isEmpty(gifId)) {
                eventParam.setGifId(gifId);
            } else {
                eventParam.setEmojiCode(emojiCodeFromPreview);
            }
            eventParam.setUrl(url);
        }

        // One PackageDetailView serves the EMOJI, GIF and LANDING pages.
        pageView = new PackageDetailView(this);
        setContentView(pageView);
    }

    @Override
    public final void initData() {
        // initViews reads emojiCache on the emoji path, so it has to be set before that runs.
        emojiCache = EmojiDao.getInstance();
        super.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarted on each resume; for example, resuming at 1000 and pausing at 4000 adds 3000 to
        // durationMs.
        startTime = System.currentTimeMillis();
        if (pageType == PageType.EMOJI) {
            EmojiDownloader.getInstance();
            // The observer is registered only while the page is in the foreground and is removed
            // again in onPause.
            DownloadNotifier.getInstance().addObserver(downloadObserver);
            // Nothing to refresh if the package has not loaded yet or is already marked "1".
            if (emojiPackage == null || TextUtils.equals(emojiPackage.getDownstate(), "1")) {
                return;
            }
            EmojiDao dao = EmojiDao.getInstance();
            // Any stored package with this GUID counts as downloaded, so a download that finished
            // while the observer was detached still shows as done.
            List<EmojiPackage> emojiPackages = dao.getEmojiPackagesByGuid(emojiPackage.getGuid());
            if (emojiPackages != null && emojiPackages.size() > 0) {
                downloadButton.setProgress(
                        ResourceHolder.StringIds.downloadComplete, 0);
                downloadButton.setText(ResourceHolder.StringIds.downloaded);
                downloadButton
                        .setTextColor(
                                ResourceHelper.getColor2(
                                        "bqmm_download_button_text_color_downloaded",
                                        -4408132));
                downloadButton
                        .setStrokeColor(
                                ResourceHelper.getColor2(
                                        "bqmm_download_button_border_color_downloaded",
                                        -4408132));
                downloadButton
                        .setBackgroundColor(
                                ResourceHelper.getColor2(
                                        "bqmm_download_button_background_color_downloaded",
                                        -1));
                downloadButton.setMode(0);
                downloadButton.setEnabled(false);
                emojiPackage.setDownstate("1");
            }
        } else if (pageType == PageType.LANDING) {
            // The landing WebView's timers and page are resumed here to mirror the pause in
            // onPause.
            pageView.webView.resumeTimers();
            pageView.webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Adds the time since the last onResume.
        durationMs += (System.currentTimeMillis() - startTime);
        if (pageType == PageType.EMOJI) {
            EmojiDownloader.getInstance();
            DownloadNotifier.getInstance().deleteObserver(downloadObserver);
        } else if (pageType == PageType.LANDING) {
            pageView.webView.onPause();
            pageView.webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Every page type reports here, with the duration in milliseconds as a string and the
        // event name chosen by loadFailed.
        eventParam.setDuration(String.valueOf(durationMs));
        if (!loadFailed) {
            EventManager.countEventWithParam("openLandingPageSuccess", eventParam);
        } else {
            EventManager.countEventWithParam("openLandingPageFail", eventParam);
        }
        if (pageType == PageType.LANDING) {
            // Only the landing page loads a WebView, so only it is destroyed.
            pageView.webView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Moves the download button through its progress, done and failed states for the package on
     * screen.
     */
    private DownloadObserver downloadObserver
            = new DownloadObserver() {
        private float progress;

        @Override
        public void notifyUpdate(DownloadTask data) {

            // Notifications can arrive before the package has loaded; they are ignored until then.
            if (emojiPackage == null) {
                return;
            }

            // The notifier is shared by all downloads, so only tasks for this package's GUID are
            // handled.
            if (data.getEmojiPackage().getGuid().equals(emojiPackage.getGuid())) {
                if (data.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                    downloadButton.setEnabled(false);
                    downloadButton.setMode(1);
                    // The fraction is scaled by 100 and rounded to a whole percent for the button;
                    // for example, 0.256 shows as 26.
                    progress = data.getProgress() / data.getMaxProgress();
                    downloadButton.setProgress(
                            ResourceHolder.StringIds.downloading,
                            Math.round(100 * progress));
                    downloadButton
                            .setGradientStartColor(
                                    ResourceHelper.getColor2(
                                            "bqmm_emoji_detail_download_button_progress_color",
                                            -1));
                    downloadButton
                            .setProgressColor(
                                    ResourceHelper.getColor2(
                                            "bqmm_emoji_detail_download_button_progress_background_color",
                                            -1));
                } else if (data.state.equals(DownloadTask.DownloadState.DONE)) {
                    // The done state matches the downloaded look set elsewhere, and downstate "1"
                    // makes onResume skip its DAO check.
                    progress = 0;
                    downloadButton.setProgress(
                            ResourceHolder.StringIds.downloadComplete,
                            0);
                    downloadButton.setText(ResourceHolder.StringIds.downloaded);
                    downloadButton
                            .setTextColor(ResourceHelper.getColor2(
                                    "bqmm_download_button_text_color_downloaded",
                                    -4408132));
                    downloadButton
                            .setStrokeColor(ResourceHelper.getColor2(
                                    "bqmm_download_button_border_color_downloaded",
                                    -4408132));
                    downloadButton.setBackgroundColor(ResourceHelper
                            .getColor2(
                                    "bqmm_download_button_background_color_downloaded",
                                    -1));
                    downloadButton.setMode(0);
                    downloadButton.setEnabled(false);
                    emojiPackage.setDownstate("1");
                } else if (data.state.equals(DownloadTask.DownloadState.FAIL)) {
                    // On failure the button returns to its clickable download state; the click
                    // listener set in updateDetailView is still attached.
                    downloadButton.setMode(0);
                    downloadButton.setText("下载");
                    downloadButton
                            .setTextColor(ResourceHelper.getColor2(
                                    "bqmm_download_button_text_color_download",
                                    -15022369));
                    downloadButton
                            .setStrokeColor(ResourceHelper.getColor2(
                                    "bqmm_download_button_border_color_download",
                                    -4408132));
                    downloadButton
                            .setBackgroundColor(ResourceHelper.getColor2(
                                    "bqmm_download_button_background_color_download",
                                    -1));
                    downloadButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Looks up the package asynchronously; on success it hides the spinner, stores the package and
     * renders it with its isIshaddown flag, and on failure it shows the emoji preview and error
     * layout and marks the page as failed.
     */
    private void loadPackage(String packageId) {

        EmojiPackage.findByGUID(this, packageId, new EmojiPackage.FindOneCallback() {
            @Override
            public void onSuccess(EmojiPackage pkg) {
                loadingBar.setVisibility(View.GONE);
                emojiPackage = pkg;
                updateDetailView(emojiPackage.isIshaddown());
            }

            @Override
            public void onFailure(String error) {
                Logger.log(error);
                loadPreviewImage(emojiCode);
                showError();
                loadFailed = true;
            }
        });
    }

    @Override
    public final void initViews() {
        // The video page has no header or PackageDetailView, so nothing below applies to it.
        super.initViews();
        if (pageType == PageType.VIDEO) {
            return;
        }

        View header = pageView.header;
        // The header's tag maps view names to ids, and the back button is found by its
        // "titleViewButtonBack" entry.
        Map<String, Integer> ids = (Map<String, Integer>) header.getTag();
        LinearLayout back = (LinearLayout) pageView.findViewById(ids
                .get("titleViewButtonBack"));
        back.setClickable(true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                EventManager.countEvent(EventManager.EventType.clickBackOnEmojiPreviewPage.toString());
            }
        });

        // The landing page just loads the URL from the intent into the WebView.
        if (pageType == PageType.LANDING) {
            pageView.webView.setVisibility(View.VISIBLE);
            pageView.webView.loadUrl(url);
            return;
        }

        if (pageType == PageType.EMOJI) {
            // The emoji page binds its fields to the subviews of pageView, which updateDetailView
            // and the observer use later.
            coverView = pageView.icon;
            nameView = pageView.titleView;
            introView = pageView.descriptionView;
            styleHelper = pageView.statusView;
            promotionView = pageView.newBadge;
            downloadButton = pageView.downloadButton;
            contentLayout = pageView.packageLayout;
            errorLayout = pageView.failedLayout;
            loadingBar = pageView.progressBar;
            loadingBar.setVisibility(View.VISIBLE);

            // A package is loaded straight from the cache only when the first cached emoji exists
            // and has a non-empty package id; every other case falls through to the server
            // request.
            boolean hasCached = true;
            List<Emoji> cachedEmojis = emojiCache.getEmojisByCode(emojiCode);
            if (cachedEmojis != null && cachedEmojis.size() > 0) {
                currentEmoji = cachedEmojis.get(0);
                if (currentEmoji != null) {

                    if (!TextUtils.isEmpty(currentEmoji.getPackageId())) {
                        loadPackage(currentEmoji.getPackageId());
                    } else {
                        hasCached = false;
                    }
                } else {
                    hasCached = false;
                }
            } else {
                hasCached = false;
            }

            // no local emoji with a package id: ask the server for it
            if (!hasCached) {
                // With no network the page shows the emoji preview and the error layout instead of
                // asking the server.
                if (!DeviceInfo.isNetworkAvailable(context)) {
                    loadPreviewImage(emojiCode);
                    showError();
                } else {
                    EmojiApi client = new EmojiApi();
                    // The server result is converted to an Emoji; here only a null package id
                    // counts as missing, so an empty id is still passed to loadPackage.
                    client.getEmojiByCode(emojiCode, new ResponseCallback() {

                        @Override
                        public void onFailure(int errorCode, String error) {
                            showError();
                        }

                        @Override
                        public void onSuccess(Object data, long code) {
                            Emoji2 emoji = (Emoji2) data;
                            currentEmoji = DensityUtils.toEmoji(emoji);

                            if (currentEmoji.getPackageId() != null) {
                                loadPackage(currentEmoji.getPackageId());
                            } else {
                                showError();
                            }
                        }
                    });
                }
            }

            // Does nothing until the package has loaded; a null downstate is set to "0" before the
            // package is serialized into the package detail page's extras.
            pageView.bottomBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emojiPackage != null) {
                        if (emojiPackage.getDownstate() == null) {
                            emojiPackage.setDownstate("0");
                        }
                        Intent intent = new Intent(DTStoreEmojiDetailActivity.this,
                                DTStorePackageDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("EmojiPackages", emojiPackage);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        BQMMEventParam eventParam = new BQMMEventParam();
                        eventParam.setPackageId(emojiPackage.getGuid());
                        eventParam.setEmojiId(currentEmoji.getGuid());
                        EventManager.countEventWithParam(EventManager.EventType.clickPackageItemOnEmojiPreviewPage.toString(), eventParam);
                    }
                }
            });

            // Runs at once, before the asynchronous lookups finish; while emojiPackage is still
            // null it takes the branch that hides the package views and shows only the preview.
            updateDetailView(true);
        } else if(pageType == PageType.GIF) {
            // The GIF page hides the package content and shows the GIF in a square of 120 scaled
            // dp on each side.
            pageView.contentContainer.setVisibility(View.INVISIBLE);
            String downloadPath = gifUrl;
            int width = Math.round(DensityUtils.dpToPxScaled(120f));
            int height = width;
            pageView.statusView.showWebGif(gifId, downloadPath, width, height, 1);
        }

    }

    /**
     * Swaps the content layout for the error layout; these fields are only bound on the emoji
     * page.
     */
    void showError() {
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the package header, or only the preview when no package is loaded yet; the downloaded
     * flag picks the button's state.
     */
    private void updateDetailView(boolean downloaded) {
        contentLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        if (emojiPackage != null) {
            coverView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            introView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);

            if (!downloaded) {
                String downloadStatus = EmojiPrefs.getInstance()
                        .getPackageDownState(emojiPackage.getGuid());
                // A "downloading" state in the prefs keeps the button disabled in progress mode,
                // and the observer fills in the progress.
                if (downloadStatus != null
                        && downloadStatus.equals("downloading")) {
                    // show progress
                    downloadButton.setEnabled(false);
                    downloadButton.setMode(1);
                    downloadButton.setText(ResourceHolder.StringIds.downloading);
                } else {
                    downloadButton.setText(ResourceHolder.StringIds.download);
                    downloadButton
                            .setTextColor(ResourceHelper.getColor2(
                                    "bqmm_download_button_text_color_download",
                                    -15022369));
                    downloadButton
                            .setStrokeColor(ResourceHelper.getColor2(
                                    "bqmm_download_button_border_color_download",
                                    -4408132));
                    downloadButton
                            .setBackgroundColor(ResourceHelper.getColor2(
                                    "bqmm_download_button_background_color_download",
                                    -1));
                    downloadButton.setClickable(true);
                    downloadButton.setEnabled(true);

                    downloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click checks storage, a non-empty GUID and the network in that
                            // order, then fetches the full package and starts its download.
                            if (AppUtils.isLowStorage()) {
                                AppUtils.showToast(context,
                                        ResourceHolder.StringIds.storageFull);
                                return;
                            }
                            if (emojiPackage.getGuid() != null
                                    && !emojiPackage.getGuid().equals("")) {
                                if (!DeviceInfo.isNetworkAvailable(context)) {
                                    AppUtils.showToast(context,
                                            ResourceHolder.StringIds.networkUnavailable);
                                    return;
                                }

                                PackageApi packageAPI = new PackageApi();
                                // The request uses ExecType.UI, and both callbacks update the
                                // button's views.
                                packageAPI.getPackage(emojiPackage.getGuid(), new ResponseCallback(TaskCallback.ExecType.UI) {
                                    @Override
                                    public void onFailure(int errorCode, String error) {
                                        Logger.log("errorcode=" + errorCode + " "
                                                + error + " when getPackageDetail");
                                        // A failed fetch restores the enabled download state so
                                        // the user can try again.
                                        downloadButton.setMode(0);
                                        downloadButton
                                                .setText(ResourceHolder.StringIds.download);
                                        downloadButton.setEnabled(true);
                                        downloadButton
                                                .setTextColor(ResourceHelper
                                                        .getColor2(
                                                                "bqmm_download_button_text_color_download",
                                                                -15022369));
                                        downloadButton
                                                .setStrokeColor(ResourceHelper
                                                        .getColor2(
                                                                "bqmm_download_button_border_color_download",
                                                                -4408132));
                                        downloadButton
                                                .setBackgroundColor(ResourceHelper
                                                        .getColor2(
                                                                "bqmm_download_button_background_color_download",
                                                                -1));
                                    }

                                    @Override
                                    public void onSuccess(Object data, long code) {
                                        StickerPackage pkg = (StickerPackage) data;
                                        List stickers = pkg.getEmojis();
                                        // The converted stickers replace emojis and are attached
                                        // to the package before downloadPackage, whose progress
                                        // arrives through downloadObserver.
                                        emojis = DensityUtils.toEmojis(stickers);
                                        emojiPackage.setEmojis(emojis);
                                        EmojiDownloader.getInstance()
                                                .downloadPackage(emojiPackage);
                                    }
                                });
                                // The button switches to progress mode at 0 right away, before the
                                // server responds.
                                downloadButton.setMode(1);
                                downloadButton.setProgress(
                                        ResourceHolder.StringIds.download,
                                        0);
                                downloadButton.setEnabled(false);
                                downloadButton
                                        .setTextColor(ResourceHelper
                                                .getColor2(
                                                        "bqmm_download_button_text_color_download",
                                                        -15022369));
                                downloadButton
                                        .setStrokeColor(ResourceHelper
                                                .getColor2(
                                                        "bqmm_download_button_border_color_download",
                                                        -4408132));
                                downloadButton
                                        .setBackgroundColor(ResourceHelper
                                                .getColor2(
                                                        "bqmm_download_button_background_color_download",
                                                        -1));

                                BQMMEventParam eventParam = new BQMMEventParam();
                                eventParam.setPackageId(emojiPackage.getGuid());
                                EventManager.countEventWithParam(EventManager.EventType.downloadPackageOnEmojiPreviewPage.toString(), eventParam);
                            }
                        }
                    });
                }
            } else {
                /**
                 * 下载完成
                 */
                downloadButton.setEnabled(false);
                downloadButton.setMode(0);
                downloadButton.setText(ResourceHolder.StringIds.downloaded);
                downloadButton
                        .setTextColor(ResourceHelper
                                .getColor2(
                                        "bqmm_download_button_text_color_downloaded",
                                        -4408132));
                downloadButton
                        .setStrokeColor(ResourceHelper
                                .getColor2(
                                        "bqmm_download_button_border_color_downloaded",
                                        -4408132));
                downloadButton
                        .setBackgroundColor(ResourceHelper
                                .getColor2(
                                        "bqmm_download_button_background_color_downloaded",
                                        -1));
            }

            // isDestroyed exists only from API 17; on older devices the page is treated as alive.
            // A destroyed page skips the cover, texts and preview.
            boolean destroyed = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                destroyed = context.isDestroyed();
            }
            if (destroyed) {
                return;
            }
            ImageLoader
                    .with(coverView)
                    .placeholder("bqmm_ui_image_bg")
                    .load(emojiPackage.getCover());

            nameView.setText(emojiPackage.getName());
            introView.setText(emojiPackage.getIntro());
            // A promotion of 1 shows the badge and 0 hides it; any other value leaves its
            // visibility unchanged.
            if (emojiPackage.getPromotion() == 1) {
                promotionView.setVisibility(View.VISIBLE);
            } else if (emojiPackage.getPromotion() == 0) {
                promotionView.setVisibility(View.GONE);
            }
            loadPreviewImage(emojiCode);
        } else {

            // Without a package the header texts are hidden, and the button becomes INVISIBLE so
            // it keeps its space in the layout.
            coverView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            introView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.INVISIBLE);
            loadPreviewImage(emojiCode);
        }
    }

    /**
     * Builds a one-entry array of pairs, the emoji code plus the fixed string "2"; for example,
     * code "abc" becomes [["abc","2"]]. It then shows it at 120 scaled dp.
     */
    private void loadPreviewImage(String emojiCode) {
        JSONArray codes = new JSONArray();
        JSONArray entry = new JSONArray();
        entry.put(emojiCode);
        entry.put("2");
        codes.put(entry);

        styleHelper.setFaceData(codes);
        styleHelper
                .setBigEmojiSize(Math.round(DensityUtils.dpToPxScaled(120f)));
    }

    /**
     * Values for pageType, chosen in initContentView from whichever intent extra is present.
     */
    public static final class PageType {
        public static final int EMOJI = 1;
        public static final int GIF = 2;
        public static final int LANDING = 3;
        public static final int VIDEO = 4;
    }

    /**
     * Keeps the session, emoji code and URLs from the moment the detail button is clicked, and
     * reports whether the ad web page loaded.
     */
    static final class VideoAdCallback implements DTWebViewActivity.PageLoadListener {
        private String url, emojiCode, sessionId, videoDetailUrl;
        VideoAdCallback(String sessionId, String emojiCode, String url, String videoDetailUrl) {
            this.sessionId = sessionId;
            this.emojiCode = emojiCode;
            this.url = url;
            this.videoDetailUrl = videoDetailUrl;
        }

        @Override
        public final void onLoaded() {
            BQMMEventParam eventParam = new BQMMEventParam();
            eventParam.setSessionId(sessionId);
            eventParam.setEmojiCode(emojiCode);
            eventParam.setUrl(url);
            eventParam.setVideoDetailUrl(videoDetailUrl);
            EventManager.countEventWithParam("videoAdPageLoadSuccess", eventParam);
        }

        @Override
        public final void onFailed() {
            BQMMEventParam eventParam = new BQMMEventParam();
            eventParam.setSessionId(sessionId);
            eventParam.setEmojiCode(emojiCode);
            eventParam.setUrl(url);
            eventParam.setVideoDetailUrl(videoDetailUrl);
            EventManager.countEventWithParam("videoAdPageLoadFail", eventParam);
        }
    }


}
