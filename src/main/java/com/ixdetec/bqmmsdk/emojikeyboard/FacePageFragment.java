package com.ixdetec.bqmmsdk.emojikeyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.remote.api.PackageApi;
import com.ixdetec.baseframe.storage.DeviceInfo;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter3;
import com.ixdetec.bqmmsdk.adapter.EmojiKeyboardAdapter;
import com.ixdetec.bqmmsdk.adapter.GridPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download2.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.download2.PreloadNotifier;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Preview page for one emoji package: shows the first page of its items and a download button
 * whose state follows the shared preload notifier.
 */
public class FacePageFragment extends BaseFragment {


    private ViewPager viewPager;
    private LinearLayout radioGroup;
    private LinearLayout preloadLayout;
    private TextView preloadNameText;
    private ProgressButton downloadButton;



    private RadioButton[] radioButtons;
    private GridView[] gridViews;

    private Activity activity;
    private List<List<Emoji>> pages = new ArrayList<List<Emoji>>();

    /**
     * Read from the arguments in initData; getCacheKey and the observer's guid check both use it.
     */
    EmojiPackage emojiPackage;
    /**
     * Full item list of the package, either given through setEmojis or filled by
     * PackageDetailCallback; the download button sends all of it, not just the preview.
     */
    List<Emoji> emojis;
    private int pageCount;
    private int pageTarget;


    OnInitPreloadListener initListener;

    public FacePageFragment(int target) {
        this.pageTarget = target;
    }

    public FacePageFragment() {
    }

    public final void setPageTarget(int target) {
        this.pageTarget = target;
    }

    /**
     * Registered only between onResume and onPause, so progress reaches the button only while the
     * fragment is resumed.
     */
    private PreloadObserver observer = new PreloadObserver(this);

    /**
     * Holds the fragment through a WeakReference so that being registered with the notifier does
     * not keep the fragment reachable.
     */
    static final class PreloadObserver extends DownloadObserver {
        private WeakReference<FacePageFragment> fragmentRef = null;
        private float fraction;

        PreloadObserver(final FacePageFragment fragment) {
            fragmentRef = new WeakReference<FacePageFragment>(fragment);
        }

        @Override
        public final void notifyUpdate(final DownloadTask data) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                FacePageFragment frag = fragmentRef.get();
                // Updates for every package pass through the notifier; only those whose guid
                // matches this fragment's package touch the button.
                if (frag.emojiPackage != null && data.getEmojiPackage().getGuid().equals(frag.emojiPackage.getGuid())) {
                    if (data.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                        frag.downloadButton.setEnabled(false);
                        frag.downloadButton.setMode(1);
                        frag.downloadButton.setTextColor(ResourceHelper.getColor2("bqmm_preload_button_text_color_download", -1));
                        // Converted to a 0 to 100 value for the button's progress text.
                        fraction = data.getProgress() / data.getMaxProgress();
                        frag.downloadButton.setProgress(ResourceHolder.StringIds.progressText, Math.round(fraction * 100));
                    } else {
                        if (data.state.equals(DownloadTask.DownloadState.DONE)) {
                            // DONE only re-enables the button and leaves its mode as it is.
                            frag.downloadButton.setEnabled(true);
                        } else {
                            if (data.state.equals(DownloadTask.DownloadState.FAIL)) {
                                // FAIL puts the button back into the same mode and text that
                                // initData sets at first, so the user can retry.
                                frag.downloadButton.setMode(0);
                                frag.downloadButton.setText("下载");
                                frag.downloadButton.setEnabled(true);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void enableDownloadButton() {
        if (downloadButton != null) {
            downloadButton.setEnabled(true);
        }
    }

    @Override
    protected final View createView() {
        activity = this.getActivity();
        View view = EmojiLayouts.createFragmentView(activity);
        // The view is built in code, and its tag maps view names to generated ids; a name missing
        // from this map leaves the matching field unset.
        Map<String, Integer> ids = (Map<String, Integer>) view.getTag();
        viewPager = (ViewPager) view.findViewById(ids.get("fragmentChildViewPager"));
        radioGroup = (LinearLayout) view.findViewById(ids.get("fragmentRadioGroup"));
        preloadLayout = (LinearLayout) view.findViewById(ids.get("fragmentPreloadLinearLayout"));
        preloadNameText = (TextView) view.findViewById(ids.get("fragmentTextViewPreloadName"));
        downloadButton = (ProgressButton) view.findViewById(ids.get("fragmentButtonPreloadDownLoad"));
        preloadLayout.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        EmojiDownloader.getInstance();
        PreloadNotifier.getInstance().addObserver(observer);
    }

    @Override
    public void onPause() {
        super.onPause();
        EmojiDownloader.getInstance();
        PreloadNotifier.getInstance().deleteObserver(observer);
    }

    @Override
    protected final void initData() {
        super.initData();
        Bundle bundle = getArguments();
        emojiPackage = (EmojiPackage) bundle.getSerializable("face_folder_path");

        // Returning here skips the button setup below, so the button keeps its default state and
        // has no click handler.
        if (emojiPackage == null) {
            Logger.log("emojiPackage is null in FacePageFragment");
            return;
        }
        preloadNameText.setText(emojiPackage.getName());
        // Items given through setEmojis are used at once; otherwise they are fetched and the pages
        // are built in PackageDetailCallback.
        if (emojis != null && emojis.size() > 0) {
            List<Emoji> showEmojis = limitPreview(emojis);
            initPages(showEmojis);
        } else {
            getEmojis(this);
        }

        downloadButton.setMode(0);
        downloadButton.setText("下载");

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Checked in order: storage, then network, then whether the item list has loaded
                // yet; each failure leaves the button enabled.
                if (AppUtils.isLowStorage()) {
                    AppUtils.showToast(activity, ResourceHolder.StringIds.lowStorageText);
                    return;
                }
                if (!DeviceInfo.isNetworkAvailable(activity)) {
                    AppUtils.showToast(activity, ResourceHolder.StringIds.networkUnavailableText);
                    return;
                }
                if (emojis == null || emojis.size() == 0) {
                    return;
                }
                // The full list goes into the package before the download, so all items are
                // fetched, not only the preview.
                emojiPackage.setEmojis(emojis);
                EmojiDownloader.getInstance();
                EmojiDownloader.downloadPackage(emojiPackage);
                downloadButton.setMode(1);
                // The button is shown as busy before the first notifier update arrives.
                downloadButton.setProgress(ResourceHolder.StringIds.progressText, -1.0F);
                downloadButton.setEnabled(false);
                downloadButton.setTextColor(0xFF1AC6DF);
                BQMMEventParam param = new BQMMEventParam();
                param.setPackageId(emojiPackage.getGuid());
                EventManager.countEventWithParam(EventManager.EventType.downloadPreloadPackage.toString(), param);
            }
        });
    }

    private void getEmojis(final FacePageFragment fragment) {
        PackageApi storeApi = new PackageApi();
        storeApi.getPackage(fragment.emojiPackage.getGuid(), new PackageDetailCallback(fragment));
    }

    // Preview shows at most one page: 21 unicode emojis or 8 stickers.
    static List<Emoji> limitPreview(final List<Emoji> emojis) {
        List<Emoji> showEmojis = new ArrayList<Emoji>();
        int length = 0;
        Emoji e = emojis.get(0);
        if (e.isEmoji()) {
            // For example, 30 unicode emojis give 21, and 5 give 5.
            length = emojis.size() >= 21 ? 21 : emojis.size();
        } else {
            length = emojis.size() >= 8 ? 8 : emojis.size();
        }
        for (int i = 0; i < length; i++) {
            showEmojis.add(emojis.get(i));
        }
        return showEmojis;
    }

    /**
     * The first item decides the layout; the list is treated as all unicode or all stickers.
     */
    protected final void initPages(final List<Emoji> emojis) {
        if (emojis == null || emojis.size() == 0) {
            return;
        }
        if (emojis.get(0).isEmoji()) {
            showUnicodePages(emojis);
        } else {
            showStickerPages(emojis);
        }
    }

    private void showUnicodePages(final List<Emoji> emojis) {
        // This list is changed: a delete entry is added after the emojis and counts toward the
        // pages.
        Emoji deleteEmoji = new Emoji();
        deleteEmoji.setEmoCode("delete_flag");
        emojis.add(deleteEmoji);
        int size = emojis.size();
        int perNum = 21;
        // Rounds up: a 21-item preview plus the delete entry gives 22 items and 2 pages, with the
        // delete entry alone on page 2.
        pageCount = (size%perNum==0) ? (size / perNum):(size / perNum + 1);
        gridViews = new GridView[pageCount];
        radioButtons = new RadioButton[pageCount];


        for (int i = 0; i < pageCount; i++) {
            int start = i * perNum;
            int end = start + perNum > size ? size : start + perNum;
            // A subList is a view of the list, so the list must not change in size while these
            // pages are in use.
            List subList = emojis.subList(start, end);
            EmojiGridView gridView = new EmojiGridView(activity);
            EmojiKeyboardAdapter adapter = new EmojiKeyboardAdapter(activity, subList);
            gridView.setAdapter(adapter);
            // 7 columns times 3 rows fills the 21 items of one page.
            gridView.setNumColumns(7);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setPadding(2, 0, 2, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            gridView.setGravity(Gravity.CENTER);
            gridViews[i] = gridView;

            pages.add(subList);
            RadioButton rb = new RadioButton(activity);
            // The background is set only when there is more than one page.
            if (pageCount > 1) {
                rb.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
            }
            rb.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ResourceConfig.maxRetry, ResourceConfig.maxRetry);
            params.leftMargin = Math.round(DensityUtils.dpToPxScaled(10));
            radioGroup.addView(rb, params);
            if (i == 0) {
                rb.setChecked(true);
            }
            radioButtons[i] = rb;
        }

        GridPagerAdapter pagerAdapter = new GridPagerAdapter(gridViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the page dots in step with the page swiped to.
                radioButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showStickerPages(final List<Emoji> emojis) {

        int size = emojis.size();
        int perNum = 8;
        pageCount = (size%perNum==0) ? (size / perNum):(size / perNum + 1);
        gridViews = new GridView[pageCount];
        radioButtons = new RadioButton[pageCount];


        for (int i = 0; i < pageCount; i++) {
            // Same as i * 8; it must change together with perNum.
            int start = i << 3;
            int end = start + perNum > size ? size : start + perNum;
            List subList = emojis.subList(start, end);
            EmojiGridView gridView = new EmojiGridView(activity);
            EmojiGridAdapter3 adapter = new EmojiGridAdapter3(subList);
            gridView.setAdapter(adapter);
            // 4 columns times 2 rows fills the 8 stickers of one page.
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setPadding(5, 0, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            gridView.setGravity(Gravity.CENTER);
            gridViews[i] = gridView;

            pages.add(subList);
            RadioButton rb = new RadioButton(activity);
            if (pageCount > 1) {
                rb.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
            }
            rb.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ResourceConfig.maxRetry, ResourceConfig.maxRetry);
            params.leftMargin = Math.round(DensityUtils.dpToPxScaled(10));
            radioGroup.addView(rb, params);
            if (i == 0) {
                rb.setChecked(true);
            }
            radioButtons[i] = rb;
        }

        GridPagerAdapter pagerAdapter = new GridPagerAdapter(gridViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                radioButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    public final void setPreloadListener(final OnInitPreloadListener listener) {
        this.initListener = listener;
    }

    public final void setEmojis(final List<Emoji> emojis) {
        this.emojis = emojis;
    }

    /**
     * A pooled fragment handed out again drops the emojis of its last package.
     */
    public final void prepareForReuse() {
        this.emojis = null;
    }

    @Override
    public final String getCacheKey() {
        // Depends on emojiPackage, so this is valid only after initData has read it; the guid
        // makes the key differ for each package.
        return FacePageFragment.class.getName() + emojiPackage.getGuid();
    }
}
