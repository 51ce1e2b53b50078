package com.valnezo.store.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.baseframe.storage.DeviceInfo;
import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download.DownloadNotifier;
import com.ixdetec.bqmmsdk.download2.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.loader.view.FailedLoadView;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.EmojiPackageManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager.EventType;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.StickerDetailView;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.EmojiTextView2;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The grid reports preview positions through onPreview, where -1 closes the popup.
 */
public class DTStorePackageDetailActivity extends KJActivity implements EmojiGridView.OnPreviewListener {

    StickerDetailView detailView;

    /**
     * Set from the intent extra and then replaced by the lookup result in refreshDetail. Its guid
     * decides which download updates packageObserver reacts to.
     */
    EmojiPackage emojiPackage;
    /** Emojis of the package */
    List<Emoji> emojis = new ArrayList<Emoji>();

    EmojiGridView emojiGrid;
    private ImageView bannerImage;
    private TextView nameText;
    private TextView introText;
    ProgressButton downloadButton;
    FailedLoadView loadingView;

    /**
     * Holds the most recently shown popup so that dismissPopup can close it. It stays null until
     * the first popup.
     */
    private PopupWindow popupWindow;

    /**
     * Registered in onResume and removed in onPause, so download updates only change the button
     * while the page is in the foreground.
     */
    private DownloadObserver packageObserver = new DownloadObserver() {

        DTStorePackageDetailActivity activity = DTStorePackageDetailActivity.this;

        @Override
        public void notifyUpdate(DownloadTask task) {
            // Tasks for other packages are ignored. The match compares guid strings.
            if (task.getEmojiPackage().getGuid().equals(activity.emojiPackage.getGuid())) {
                if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                    activity.downloadButton.setEnabled(false);
                    // Mode 1 is the progress mode used while a download runs. refreshDetail uses
                    // it for state "2" as well.
                    activity.downloadButton.setMode(1);
                    float fPercent = task.getProgress() / task.getMaxProgress();
                    // The label is the downloading string together with fPercent scaled to a
                    // rounded whole percentage.
                    activity.downloadButton.setProgress(ResourceHolder.StringIds.downloading,
                            Math.round(fPercent * 100.0F));
                    activity.downloadButton.setGradientStartColor(
                            ResourceHelper.getColor2("bqmm_emoji_package_detail_download_button_progress_color", Color.WHITE));
                    activity.downloadButton.setProgressColor(
                            ResourceHelper.getColor2("bqmm_emoji_package_detail_download_button_progress_background_color", Color.WHITE));
                } else if (task.state.equals(DownloadTask.DownloadState.DONE)) {
                    // On completion the button takes the downloaded style and stays disabled.
                    activity.downloadButton.setProgress(ResourceHolder.StringIds.downloadDone, 0);
                    activity.downloadButton.setText(ResourceHolder.StringIds.downloaded);
                    activity.downloadButton.setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_downloaded", -4408132));
                    activity.downloadButton.setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_downloaded", -4408132));
                    activity.downloadButton.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_downloaded", -1));
                    activity.downloadButton.setMode(0);
                    activity.downloadButton.setEnabled(false);
                    // Records "1" on the in-memory package, which is the value refreshDetail's
                    // switch treats as downloaded.
                    activity.emojiPackage.setDownstate("1");
                } else if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
                    // On failure the button gets the same look as state "0" and is re-enabled so
                    // the user can tap it again. The label here is a literal rather than a string
                    // resource.
                    activity.downloadButton.setMode(0);
                    activity.downloadButton.setText("下载");
                    activity.downloadButton.setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_download", -15022369));
                    activity.downloadButton.setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_download", -4408132));
                    activity.downloadButton.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_download", -1));
                    activity.downloadButton.setEnabled(true);
                }
            }
        }

    };

    @Override
    public final void setRootView() {
        // The whole page is one StickerDetailView. initWidget reads its child views.
        detailView = new StickerDetailView(this);
        setContentView(detailView);
    }

    @Override
    public final void initData() {
        // The extra key is "EmojiPackages". initWidget and refreshDetail dereference this package,
        // so a missing extra fails there with a NullPointerException.
        emojiPackage = (EmojiPackage) getIntent().getSerializableExtra("EmojiPackages");
        super.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EmojiDownloader.getInstance();
        // Paired with deleteObserver in onPause, so the observer is never registered twice.
        DownloadNotifier.getInstance().addObserver(packageObserver);
        // pageStart here and pageEnd in onPause bracket the visit under the same event name.
        EventManager.pageStart(EventType.visitTimeOnPackageDetailPage.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        EmojiDownloader.getInstance();
        DownloadNotifier.getInstance().deleteObserver(packageObserver);
        EventManager.pageEnd(EventType.visitTimeOnPackageDetailPage.toString());
    }

    @Override
    public final void initWidget() {
        super.initWidget();

        // The header's tag maps view names to ids, so views are looked up by name.
        Map<String, Integer> views = (Map<String, Integer>) detailView.header.getTag();
        LinearLayout mBack = (LinearLayout) detailView.header.findViewById(views
                .get("titleViewButtonBack"));
        mBack.setClickable(true);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the page first, then counts the back-click event.
                onBackPressed();
                EventManager.countEvent(EventType.clickBackOnPackageDetailPage.toString());
            }
        });

        TextView txt_title = (TextView) detailView.header.findViewById(views
                .get("titleViewTextViewText"));

        txt_title.setText(ResourceHolder.StringIds.packageDetailTitle);

        emojiGrid = detailView.descriptionView;
        bannerImage = detailView.coverImage;

        nameText = detailView.titleView;
        introText = detailView.introView;

        downloadButton = detailView.downloadButton;
        loadingView = detailView.loadingView;
        // Hides the failure view and reruns the whole refresh, including the lookup.
        loadingView.reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.GONE);
                refreshDetail();
            }
        });
        downloadButton.setClickable(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: storage space, then network, then whether the emojis have
                // been loaded.
                if (AppUtils.isLowStorage()) {
                    AppUtils.showToast(activity, ResourceHolder.StringIds.lowStorageTip);
                } else {
                    if (DeviceInfo
                            .isNetworkAvailable(DTStorePackageDetailActivity.this)) {

                        // Nothing happens while emojis is empty, that is, until findByGUID has
                        // filled it. The loaded emojis are attached to the package because the
                        // downloader is handed only the package.
                        if (emojis.size() > 0) {
                            emojiPackage.setEmojis(emojis);
                            EmojiDownloader.getInstance();
                            EmojiDownloader.downloadPackage(emojiPackage);
                            // The button switches to progress mode at 0 right away, before the
                            // first observer update arrives.
                            downloadButton.setMode(1);
                            downloadButton.setProgress(ResourceHolder.StringIds.download,
                                    0);
                            downloadButton.setEnabled(false);
                            downloadButton.setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_download", -15022369));
                            downloadButton.setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_download", -4408132));
                            downloadButton.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_download", -1));

                            // The download event carries the package guid.
                            BQMMEventParam loginParam = new BQMMEventParam();
                            loginParam.setPackageId(emojiPackage.getGuid());
                            EventManager.countEventWithParam(
                                    EventType.downloadPackageOnPackageDetailPage.toString(),
                                    loginParam);
                        }
                    } else {
                        AppUtils.showToast(DTStorePackageDetailActivity.this, ResourceHolder.StringIds.networkUnavailableTip);
                    }
                }

            }
        });

        String tipString = String.format("copyright © %s", emojiPackage.getCopyright());

        detailView.tipView.setText(tipString);
        // The hint view opens the service declaration page.
        detailView.hintView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DTStorePackageDetailActivity.this, DTStoreServiceDeclarationActivity.class);
                DTStorePackageDetailActivity.showActivity(DTStorePackageDetailActivity.this, intent);
            }
        });

        // Update UI
        refreshDetail();
    }

    /**
     * Fills the banner, name and intro from the current package and styles the button from its
     * download state. It then starts an asynchronous lookup that fills the grid on success or
     * shows the reload view on failure.
     */
    private void refreshDetail() {

        ImageLoader.with(bannerImage).placeholder("bqmm_ui_image_bg")
                .load(emojiPackage.getBanner());
        nameText.setText(emojiPackage.getName());
        introText.setText(emojiPackage.getIntro());

        // ui update
        List<EmojiPackage> showingPackages = EmojiPackageManager.getInstance()
                .getShowingPackages();
        // A package found in the manager's showing list counts as downloaded, whatever its own
        // download state says.
        for (EmojiPackage showingPackage : showingPackages) {
            if (TextUtils.equals(showingPackage.getGuid(), emojiPackage.getGuid())) {
                emojiPackage.setDownstate("1");
                break;
            }
        }
        // "0" shows an enabled download button, "1" shows a disabled downloaded button and "2"
        // shows a disabled progress button. Any other value leaves the button unchanged.
        switch (emojiPackage.getDownstate()) {
            case "0":
                downloadButton.setMode(0);
                downloadButton.setEnabled(true);
                downloadButton.setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_download", -15022369));
                downloadButton.setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_download", -4408132));
                downloadButton.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_download", -1));
                downloadButton.setText(ResourceHolder.StringIds.download);
                break;
            case "1":
                downloadButton.setMode(0);
                downloadButton.setEnabled(false);
                downloadButton.setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_downloaded", -4408132));
                downloadButton.setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_downloaded", -4408132));
                downloadButton.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_downloaded", -1));
                downloadButton.setText(ResourceHolder.StringIds.downloaded);
                break;
            case "2":
                downloadButton.setMode(1);
                downloadButton.setEnabled(false);
                downloadButton.setText(ResourceHolder.StringIds.downloading);
                break;
            default:
                break;
        }

        EmojiPackage.findByGUID(this, emojiPackage.getGuid(),
                new EmojiPackage.FindOneCallback() {

                    @Override
                    public void onSuccess(EmojiPackage result) {
                        // The looked-up package replaces the intent copy. Later downloads and
                        // events use this result.
                        emojiPackage = result;
                        emojis = emojiPackage.getEmojis();
                        // If the package has no emojis, they are read from EmojiDao by guid.
                        if (emojis == null || emojis.size() <= 0) {
                            EmojiDao emojiDao = EmojiDao.getInstance();
                            emojis = emojiDao.getEmojisByPackage(result.getGuid());
                        }
                        loadingView.setVisibility(View.GONE);
                        // The adapter receives the is_emoji flag. Emoji-type packages use 5
                        // columns and all others use 4.
                        emojiGrid.setAdapter(new EmojiGridAdapter(emojis,
                                DTStorePackageDetailActivity.this, emojiPackage.is_emoji()));
                        if (emojiPackage.is_emoji()) {
                            emojiGrid.setNumColumns(5);
                        } else {
                            emojiGrid.setNumColumns(4);
                        }
                        emojiGrid.setVisibility(View.VISIBLE);
                        emojiGrid.setOnPreviewListener(DTStorePackageDetailActivity.this);
                        // Every listed state maps to gd_down, a translucent grey. Its colour
                        // 0x66BCBCBC has an alpha of 0x66 out of 0xFF, about 40%.
                        StateListDrawable sd = new StateListDrawable();
                        GradientDrawable gd_default = new GradientDrawable();
                        gd_default.setColor(Color.TRANSPARENT);
                        gd_default.setCornerRadius(5);
                        GradientDrawable gd_down = new GradientDrawable();
                        gd_down.setColor(0x66BCBCBC);
                        GradientDrawable gd_normal = new GradientDrawable();
                        gd_normal.setColor(Color.TRANSPARENT);
                        gd_normal.setCornerRadius(5);
                        sd.addState(new int[]{
                                android.R.attr.state_focused
                        }, gd_down);
                        sd.addState(new int[]{
                                android.R.attr.state_pressed
                        }, gd_down);
                        sd.addState(new int[]{
                                16843324
                        }, gd_down);
                        sd.addState(new int[]{
                                android.R.attr.state_selected
                        }, gd_down);

                        emojiGrid.setSelector(sd);
                        // Shows the popup for the pressed cell and starts the grid's preview mode.
                        // Returning true consumes the long press, so no click follows it.
                        emojiGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                                showEmojiPopup(view, i);
                                emojiGrid.startPreview();
                                return true;
                            }
                        });
                        // The author card is bound to the looked-up package, and tapping it opens
                        // the author's homepage through AuthorHomepageListener.
                        detailView.bindAuthor(emojiPackage.getAuthorIcon(),emojiPackage.getAuthorName());
                        detailView.authorCard.setOnClickListener(new AuthorHomepageListener(DTStorePackageDetailActivity.this,emojiPackage));
                        EventManager.countEvent(EventType.loadPackageDetailPageSuccess.toString());
                    }

                    @Override
                    public void onFailure(String reason) {
                        loadingView.setVisibility(View.VISIBLE);
                        EventManager.countEvent(EventType.loadPackageDetailPageFail.toString());
                    }
                });
    }

    /**
     * Builds a bubble that shows the emoji at position enlarged and places it above the given
     * cell, then counts a long-press event.
     */
    private void showEmojiPopup(View view, final int position) {

        LinearLayout container = new LinearLayout(this);
        container.setGravity(Gravity.CENTER);
        container.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_pop_1.9.png", this));
        // The padding is 5dp on the left, top and right, and 15dp at the bottom.
        container.setPadding(Math.round(DensityUtils.dpToPxScaled(5)),
                Math.round(DensityUtils.dpToPxScaled(5)),
                Math.round(DensityUtils.dpToPxScaled(5)),
                Math.round(DensityUtils.dpToPxScaled(15)));

        // position indexes emojis directly, so it has to be within the list's bounds.
        Emoji emoji = emojis.get(position);

        EmojiTextView2 popupEmoji = new EmojiTextView2(this);
        popupEmoji.setBigEmojiSize(Math.round(DensityUtils.dpToPxScaled(90)));
        popupEmoji.setEmojiSize(Math.round(DensityUtils.dpToPxScaled(40)));
        LinearLayout.LayoutParams popupEmojiParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupEmojiParams.gravity = Gravity.CENTER;
        popupEmoji.setLayoutParams(popupEmojiParams);
        // Face data is an array of pairs. Here there is a single pair of the emoji code and "2".
        JSONArray data = new JSONArray();
        JSONArray emoJi = new JSONArray();
        emoJi.put(emoji.getEmoCode());
        emoJi.put("2");
        data.put(emoJi);
        popupEmoji.setFaceData(data);
        container.addView(popupEmoji);

        // The popup is a 120dp square. It is not focusable, so the window behind it keeps key
        // focus, and touches outside it are allowed.
        popupWindow = new PopupWindow(container, Math.round(DensityUtils
                .dpToPxScaled(120)), Math.round(DensityUtils.dpToPxScaled(120)));
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Horizontal placement depends on the cell's column. In the first column the popup's left
        // edge lines up with the cell, in the last its right edge does, and otherwise it is
        // centred. For example, with a cell at x 300 that is 80px wide and a 120px popup, the
        // centred x is 300 - (120 - 80) / 2 = 280.
        int columns = emojiGrid.getNumColumns();
        if (position % columns == 0) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]
                    - popupWindow.getHeight());
        } else if (position % columns == columns - 1) {
            // With a cell at x 300 that is 80px wide and a 120px popup, the right-aligned x is 300
            // - (120 - 80) = 260. In every branch, y is the cell's top minus the popup height.
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
                    - (popupWindow.getWidth() - view.getWidth()), location[1] - popupWindow
                    .getHeight());
        } else {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
                    - (popupWindow.getWidth() - view.getWidth()) / 2,
                    location[1] - popupWindow.getHeight());
        }

        // The event carries both the package guid and the emoji guid.
        BQMMEventParam loginParam = new BQMMEventParam();
        loginParam.setPackageId(emojiPackage.getGuid());
        loginParam.setEmojiId(emoji.getGuid());
        EventManager.countEventWithParam(
                EventType.longPressEmojiOnPackageDetailPage.toString(), loginParam);
    }

    private void dismissPopup() {
        // Does nothing before the first popup has been created.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public final void onPreview(int position) {
        // -1 means the preview ended, so the popup is closed and nothing new is shown.
        if (position == -1) {
            dismissPopup();
            return;

        }
        // The previous popup is closed first so that the popup follows the cell currently being
        // previewed.
        View view = emojiGrid.getChildAt(position);

        dismissPopup();
        showEmojiPopup(view, position);
    }
}
