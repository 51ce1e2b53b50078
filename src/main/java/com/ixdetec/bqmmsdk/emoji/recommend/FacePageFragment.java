package com.ixdetec.bqmmsdk.emoji.recommend;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnezo.store.StoreManager;
import com.valnezo.store.api.StoreCallback;
import com.valnezo.store.api.endpoint.PackageApi;
import com.valnezo.store.api.model.StickerPackage;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter3;
import com.ixdetec.bqmmsdk.adapter.KeyboardGridAdapter;
import com.ixdetec.bqmmsdk.adapter.ViewPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.EmojiPackageRepository;
import com.ixdetec.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.bqmmsdk.resourceutil.Dimens;
import com.ixdetec.bqmmsdk.resourceutil.strings.StringKeys;
import com.ixdetec.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;
import com.ixdetec.bqmmsdk.utils.ClickGuard;
import com.ixdetec.bqmmsdk.utils.PackageParser;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacePageFragment extends BaseFragment {

    private int pageType;
    private ViewPager viewPager;
    private LinearLayout radioGroupLayout;
    private GridView[] gridViews;    // GridView数组
    private List<List<Emoji>> pageEmojiLists = new ArrayList<List<Emoji>>(); // 每页的表情数据清单
    private RadioButton[] radioButtons;
    private Activity activity;
    private int pageCount;

    // for preload
    private PackageListener preloadListener;
    private LinearLayout preloadLayout;  // 预加载表情包
    private TextView preloadNameView;
    private DownloadButton preloadDownloadButton;
    private EmojiPackage emojiPackage;
    private List<Emoji> preloadEmojis;
    private DownloadStateListener downloadListener = new DownloadStateListener(this);

    public FacePageFragment(int pageType) {
        this.pageType = pageType;
    }

    /**
     * A public no-argument constructor lets the system re-create the fragment. pageType then stays
     * at 0 unless setPageType is called.
     */
    public FacePageFragment() {
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View facePageView = EmojiLayouts.createFragmentView(activity);
        // View ids are not fixed resources here; they are looked up by name in the map stored as
        // the root view's tag.
        Map viewMap = (Map) facePageView.getTag();
        viewPager = (ViewPager) facePageView.findViewById((Integer) viewMap.get("fragmentChildViewPager"));
        radioGroupLayout = (LinearLayout) facePageView.findViewById((Integer) viewMap.get("fragmentRadioGroup"));
        preloadLayout = (LinearLayout) facePageView.findViewById((Integer) viewMap.get("fragmentPreloadLinearLayout"));
        preloadNameView = (TextView) facePageView.findViewById((Integer) viewMap.get("fragmentTextViewPreloadName"));
        preloadDownloadButton = (DownloadButton) facePageView.findViewById((Integer) viewMap.get("fragmentButtonPreloadDownLoad"));
        preloadLayout.setVisibility(View.VISIBLE);
        return facePageView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered only while the fragment is resumed. Download states that
        // arrive while it is paused are missed, and the button is not brought up to date when it
        // resumes.
        EmojiPackageRepository.getInstance().addObserver(downloadListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EmojiPackageRepository.getInstance().removeObserver(downloadListener);
    }

    @Override
    protected void setupViews() {
        super.setupViews();

        // The package must come in the arguments under "face_folder_path". Without it the views
        // stay empty, and the download button is never given its click handler.
        emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
        if (emojiPackage == null) {
            Logger.log("emojiPackage is null in FacePageFragment");
            return;
        }
        preloadNameView.setText(emojiPackage.getName());

        // Emojis passed in earlier through setPreloadEmojis avoid a network request. Otherwise the
        // detail is fetched and shown asynchronously.
        if (preloadEmojis != null && preloadEmojis.size() > 0) {
            // setData
            List<Emoji> curEmojis = limitEmojis(preloadEmojis);
            showEmojis(curEmojis);
        } else {
            loadPackageDetail();
        }

        preloadDownloadButton.setMode(0);
        preloadDownloadButton.setLabel("下载");
        preloadDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: blocked, then network, then data. No download starts
                // until preload data has loaded.
                if (ClickGuard.isBlocked()) {
                    ClickGuard.showMessage(activity, StringKeys.blockedHint);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ClickGuard.showMessage(activity, StringKeys.networkUnavailableHint);
                    return;
                }
                if (preloadEmojis == null || preloadEmojis.size() == 0) {
                    return;
                }
                // The package must carry its emoji list before download is called, because the
                // repository receives only the package object.
                emojiPackage.setEmojis(preloadEmojis);
                EmojiPackageRepository.getInstance().download(emojiPackage);
                preloadDownloadButton.setMode(1);
                preloadDownloadButton.setProgressText(StringKeys.downloadingText, -1.0F);
                preloadDownloadButton.setEnabled(false);
                preloadDownloadButton.setTextColor(0xFF1AC6DF);

                // event
                BQMMEventParam param = new BQMMEventParam();
                param.setPackageId(emojiPackage.getGuid());
                String eventName = EmojiEvent.EventType.downloadPreloadPackage.toString();
                StoreManager.logEventWithParams(eventName, param);
            }
        });
  }

    private void loadPackageDetail() {
        PackageApi packageApi = new PackageApi();
        packageApi.getPackage(emojiPackage.getGuid(), new StoreCallback() {
            public void onDetailLoaded(StickerPackage httpData, long totalCount) {
                List packages = httpData.getEmojis();
                preloadEmojis = PackageParser.parseEmojis(packages);

                // An empty or null parse result leaves the page blank and is not reported to the
                // listener.
                if (preloadEmojis != null && preloadEmojis.size() > 0) {
                    if (preloadListener != null && emojiPackage != null) {
                        // Passes the loaded list out under the package guid, so it can be given
                        // back through setPreloadEmojis.
                        preloadListener.onInitPreloadData(emojiPackage.getGuid(), preloadEmojis);
                    }

                    List<Emoji> curEmojis = limitEmojis(preloadEmojis);
                    showEmojis(curEmojis);
                }
            }

            @Override
            public void onFailure(int statusCode, final String errorMsg) {
                Logger.log("onError " + statusCode + " " + errorMsg + " when getPackageDetail");
            }

            @Override
            public void onSuccess(Object result, long totalCount) {
                onDetailLoaded((StickerPackage) result, totalCount);
            }
        });

    }

    /**
     * Requires a non-empty list, because get(0) throws on an empty one. The first item alone
     * decides the cap for the whole list: 21 for emoji (a 3x7 page) or 8 for stickers (a 2x4
     * page). Fewer items are copied as they are. The result is always a new list, so the caller's
     * list is never changed.
     */
    private List<Emoji> limitEmojis(List<Emoji> emojis) {
        int size;
        List<Emoji> curEmojis = new ArrayList<Emoji>();
        if (emojis.get(0).isEmoji()) {
            size = emojis.size() >= 21 ? 21 : emojis.size();
        } else {
            size = emojis.size() >= 8 ? 8 : emojis.size();
        }
        for (int i = 0; i < size; i++) {
            curEmojis.add(emojis.get(i));
        }
        return curEmojis;
    }

    protected void showEmojis(List<Emoji> emojis) {
        if (emojis == null || emojis.size() == 0) {
            return;
        }
        if (emojis.get(0).isEmoji()) {
            buildEmojiPages(emojis);
        } else {
            buildStickerPages(emojis);
        }
    }

    /**
     * Appends a "delete_flag" entry to the list it is given, so the caller must pass a list it
     * owns and that accepts additions. Both callers pass the new ArrayList from limitEmojis, never
     * preloadEmojis itself. With 21 emoji the delete entry makes 22 items, and at 21 per page that
     * gives 2 pages, the second holding only the delete entry.
     */
    private void buildEmojiPages(List<Emoji> emojis) {
        Emoji lastEmoji = new Emoji();
        lastEmoji.setEmoCode("delete_flag");
        emojis.add(lastEmoji);

        int size = emojis.size();
        int columns = 7;
        int numEachPage = 3 * columns; // 3行7列
        int padding_size = 2; // 间距2
        int padding_size_between_dots = 10;
        int size_between_dots = Dimens.dotSize;
        // Rounds up so a partly filled last page still gets a page. For example, 22 items gives
        // 22/21 = 1 full page plus 1 for the remainder, so 2 pages.
        pageCount = size / numEachPage + (size % numEachPage == 0 ? 0 : 1);
        gridViews = new GridView[pageCount];
        /** 底部小圆点 */
        radioButtons = new RadioButton[pageCount];
        for (int i = 0; i < pageCount; i++) {
            int temp_total_num = (i + 1) * numEachPage;
            int eachPageSize = temp_total_num > size ? size : temp_total_num;
            // subList returns a view backed by emojis, so no item may be added to or removed from
            // emojis after this point. A later change would invalidate every page's list.
            List<Emoji> eachPageEmojis = emojis.subList(i * numEachPage, eachPageSize);
            EmojiGridView gridView = new EmojiGridView(activity);
            KeyboardGridAdapter emojiGridAdapter = new KeyboardGridAdapter(activity, eachPageEmojis);
            gridView.setAdapter(emojiGridAdapter);

            gridView.setNumColumns(columns);
            gridView.setBackgroundColor(0x00000000);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setPadding(padding_size, 0, padding_size, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            gridViews[i] = gridView;
            pageEmojiLists.add(eachPageEmojis);

            /** 底部小圆点 */
            RadioButton radioButton = new RadioButton(activity);
            // 小圆点选中时的背景
            if (pageCount > 1) {
                radioButton.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
            }
            radioButton.setButtonDrawable(DrawableFactory.createOvalStateDrawable());// 设置button的样式为drawable
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(size_between_dots, size_between_dots);
            layoutParams.leftMargin = DensityUtil.dip2px(padding_size_between_dots);
            radioGroupLayout.addView(radioButton, layoutParams);
            if (i == 0) {
                radioButton.setChecked(true);
            }
            radioButtons[i] = radioButton;
        }
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(gridViews);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // pos indexes radioButtons, so the dot array must keep one entry per adapter page.
                // Both come from pageCount.
                radioButtons[pos].setChecked(true);
            }

            @Override
            public void onPageScrolled(int pos, float offset, int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void buildStickerPages(List<Emoji> emojis) {
        int size = emojis.size();
        int columns = 4;
        int numEachPage = 8;
        int padding_size = 5;
        int padding_size_between_dots = 10;
        int size_between_dots = Dimens.dotSize;
        // Rounds up at 8 per page. For example, 8 stickers give 1 page and 9 give 2.
        pageCount = size / numEachPage + (size % numEachPage == 0 ? 0 : 1);
        gridViews = new GridView[pageCount];
        /** 底部小圆点 */
        radioButtons = new RadioButton[pageCount];
        for (int i = 0; i < pageCount; i++) {
            int temp_total_num = (i + 1) * numEachPage;
            int eachPageSize = temp_total_num > size ? size : temp_total_num;
            List<Emoji> eachPageEmojis = emojis.subList(i * numEachPage, eachPageSize);
            EmojiGridView gridView = new EmojiGridView(activity);
            gridView.setAdapter(new EmojiGridAdapter3(eachPageEmojis));

            gridView.setNumColumns(columns);
            gridView.setBackgroundColor(0x00000000);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setPadding(padding_size, 0, padding_size, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);
            gridViews[i] = gridView;
            pageEmojiLists.add(eachPageEmojis);

            /** 底部小圆点 */
            RadioButton radioButton = new RadioButton(activity);
            // 小圆点选中时的背景
            if (pageCount > 1) {
                radioButton.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
            }
            radioButton.setButtonDrawable(DrawableFactory.createOvalStateDrawable());// 设置button的样式为drawable
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(size_between_dots, size_between_dots);
            layoutParams.leftMargin = DensityUtil.dip2px(padding_size_between_dots);
            radioGroupLayout.addView(radioButton, layoutParams);
            if (i == 0) {
                radioButton.setChecked(true);
            }
            radioButtons[i] = radioButton;
        }
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(gridViews);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                radioButtons[pos].setChecked(true);
            }

            @Override
            public void onPageScrolled(int pos, float offset, int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setPreloadListener(PackageListener listener) {
        this.preloadListener = listener;
    }

    public void setPreloadEmojis(List<Emoji> emojis) {
        this.preloadEmojis = emojis;
    }

    @Override
    public String getCacheKey() {
        // The key is unique per package guid. It needs emojiPackage to be set, so it must not be
        // called before setupViews has read the arguments.
        return FacePageFragment.class.getName() + emojiPackage.getGuid();
    }

    public void enablePreloadButton() {
        if (preloadDownloadButton != null) {
            preloadDownloadButton.setEnabled(true);
        }
    }

    /* 下载时回调更改状态 */
    private static class DownloadStateListener extends DownloadObserver {
        WeakReference<FacePageFragment> fragmentRef = null;
        float progress;

        DownloadStateListener(FacePageFragment facePageFragment) {
            fragmentRef = new WeakReference<FacePageFragment>(facePageFragment);
        }

        @Override
        public void onDownloadStateChanged(DownloadTask downloadTask) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            FacePageFragment facePageFragment = fragmentRef.get();
            // Only events for this fragment's package change the button, because the repository
            // reports downloads of every package to all observers.
            if (facePageFragment.emojiPackage != null && downloadTask.getPackage().getGuid().equals(facePageFragment.emojiPackage.getGuid())) {
                if (downloadTask.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                    facePageFragment.preloadDownloadButton.setEnabled(false);
                    facePageFragment.preloadDownloadButton.setMode(1);
                    facePageFragment.preloadDownloadButton.setTextColor(ResourceUtils.getColor("bqmm_preload_button_text_color_download", 0xFFFFFFFF));
                    // The fraction is scaled to a whole percent, so 0.42 is shown as 42.
                    progress = downloadTask.getProgress() / downloadTask.getMax();
                    facePageFragment.preloadDownloadButton.setProgressText(StringKeys.downloadingText, Math.round(progress * 100.0F));

                } else if (downloadTask.state.equals(DownloadTask.DownloadState.DONE)) {
                    facePageFragment.preloadDownloadButton.setEnabled(true);
                } else if (downloadTask.state.equals(DownloadTask.DownloadState.FAIL)) {
                    facePageFragment.preloadDownloadButton.setMode(0);
                    facePageFragment.preloadDownloadButton.setLabel("下载");
                    facePageFragment.preloadDownloadButton.setEnabled(true);
                }
            }
        }

    }
}
