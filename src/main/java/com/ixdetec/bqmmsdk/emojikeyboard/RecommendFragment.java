package com.ixdetec.bqmmsdk.emojikeyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.Category;
import com.valnezo.store.remote.api.CategoryApi;
import com.ixdetec.baseframe.storage.DeviceInfo;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmsdk.download2.DownloadTask;
import com.ixdetec.bqmmsdk.download2.PreloadNotifier;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.bqmmsdk.widget.ProgressButton;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows recommended packages that are not yet downloaded, one pager page and one indicator dot
 * each. Download state codes are "0" not downloaded, "1" downloaded and "2" downloading.
 */
public class RecommendFragment extends BaseFragment {
    private List<View> pageViews = new ArrayList<View>();

    private RadioButton[] radioButtons;
    private int position;
    private ViewPager viewPager;
    private LinearLayout radioGroup;
    private Handler handler = new RecommendHandler(this);
    private RecommendObserver observer = new RecommendObserver(this);
    private View rootView;
    List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
    Context context;
    private List<EmojiPackage> pendingPackages = new ArrayList<EmojiPackage>();
    PackageListener listener;

    public RecommendFragment(int position){
        this.position = position;
    }

    public RecommendFragment(){

    }

    @Override
    protected final View createView() {
        // Repeated calls return the same root, so the pager and dot group are built once per
        // fragment instance.
        if(rootView != null){
            return rootView;
        }
        context = getActivity();
        View frameView = EmojiLayouts.createFragmentView(context);
        // Layouts are built in code, and the tag holds a map from names to the generated view ids.
        Map<String,Integer> idHolder = (Map<String,Integer>)frameView.getTag();
        viewPager = (ViewPager) frameView.findViewById(idHolder.get("fragmentChildViewPager"));
        radioGroup = (LinearLayout) frameView.findViewById(idHolder.get("fragmentRadioGroup"));
        rootView = frameView;
        return frameView;
    }


    @Override
    protected final void loadData() {
        super.loadData();
        // A list given through setPendingPackages is shown as is, with no network fetch.
        if(pendingPackages.size() > 0){
            showPackages(pendingPackages);
        } else if (!DeviceInfo.isNetworkAvailable(context)) {
            // 74504: nothing to recommend
            handler.sendEmptyMessageDelayed(74504, 100);
        } else {
            final CategoryApi recommendApi = new CategoryApi();
            recommendApi.getRecommendedCodes(new ResponseCallback() {
                @Override
                public void onSuccess(Object result, long count) {
                    Category category = (Category) result;
                    List emojiDtos = category.getStickerPackages();
                    // Replaces the full recommended list; the listener gets it before
                    // already-downloaded packages are filtered out.
                    packages = DensityUtils.toEmojiPackages(context, emojiDtos);
                    if(listener != null) {
                        listener.onInitDataFinish(packages);
                    }
                    for (int i = 0; i < packages.size(); i++) {
                        EmojiPrefs.getInstance().recordRecommendPackage(packages.get(i).getGuid());
                    }
                    // The DAO query runs off the main thread, and the guid list is handed to the
                    // handler for the UI work.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<EmojiPackage> allDownloadedPackages = EmojiDao.getInstance().getEmojiPackages();
                            List<String> guids = new ArrayList<String>();
                            for (int i = 0; i < allDownloadedPackages.size(); i++) {
                                guids.add(allDownloadedPackages.get(i).getGuid());
                            }
                            // 74503: compare with the downloaded package guids
                            Message message = new Message();
                            message.obj = guids;
                            message.what = 74503;
                            handler.sendMessage(message);
                        }
                    }).start();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // A failed fetch is reported to the listener the same way as "everything
                    // already downloaded".
                    Logger.log("onError " + errorCode + " " + message + " when getCategoryDetailofRecommend");
                    if (listener != null) {
                        listener.onPackageAllDownload();
                    }
                }
            });
        }
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        EmojiDownloader.getInstance();
        // The observer is registered only while resumed, so progress updates reach only a visible
        // fragment.
        PreloadNotifier.getInstance().addObserver(observer);
    }

    @Override
    public void onPause() {
        super.onPause();
        EmojiDownloader.getInstance();
        PreloadNotifier.getInstance().deleteObserver(observer);
    }

    /**
     * Static, holding the fragment weakly, so queued messages never keep a closed fragment alive.
     */
    private static class RecommendHandler extends Handler {
        private WeakReference<RecommendFragment> fragment;

        RecommendHandler(RecommendFragment fragment) {
            this.fragment = new WeakReference<RecommendFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final RecommendFragment target = fragment.get();
            if (null != target) {
                switch (msg.what) {
                    case 74503:
                        List<String> guids = (List<String>) msg.obj;
                        // With an empty recommended list nothing is shown and the listener is not
                        // called.
                        if (target.packages.size() > 0) {
                            target.pendingPackages = new ArrayList<EmojiPackage>();
                            for (int i = 0; i < target.packages.size(); i++) {
                                EmojiPackage emojiApi = target.packages.get(i);
                                if (!guids.contains(emojiApi.getGuid())) {
                                    // This is the same object as in packages, so the state changes
                                    // below also apply to that list.
                                    EmojiPackage pe = emojiApi;
                                    target.pendingPackages.add(pe);
                                    target.pendingPackages.get(target.pendingPackages.size() - 1).setDownstate("0");
                                    String downState = EmojiPrefs.getInstance().getPackageDownState(emojiApi.getGuid());
                                    // A download still running from earlier is shown as in
                                    // progress ("2") instead of "0".
                                    if (downState != null && downState.equals("downloading")) {
                                        target.pendingPackages.get(target.pendingPackages.size() - 1).setDownstate("2");
                                    }
                                }
                            }
                            target.showPackages(target.pendingPackages);
                            // The listener hears "all downloaded" only when every recommended guid
                            // is already on the device.
                            if (target.pendingPackages.size() <= 0) {
                                if (target.listener != null) {
                                    target.listener.onPackageAllDownload();
                                    EmojiPrefs.getInstance().setRecommendAllDown(true);
                                }
                            } else {
                                EmojiPrefs.getInstance().setRecommendAllDown(false);
                            }
                        }
                        break;
                    case 74504:
                        if(target.listener != null){
                            target.listener.onPackageAllDownload();
                        }
                }
            }
        }
    }

    /**
     * Pages are the prebuilt views themselves, indexed by position in the list given at
     * construction.
     */
    final class RecommendPagerAdapter extends PagerAdapter {
        private List<View> views;

        public RecommendPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }


        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Holds the fragment weakly; updates arriving after it is collected are dropped.
     */
    static final class RecommendObserver extends DownloadObserver {
        private WeakReference<RecommendFragment> fragment = null;

        RecommendObserver(RecommendFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void notifyUpdate(DownloadTask data) {
            if (fragment != null && fragment.get() != null) {
                RecommendFragment target = fragment.get();
                String guid = data.getEmojiPackage().getGuid();
                int index = -1;
                // Updates for packages not on a page (unknown guid) are ignored.
                for (int i = 0; i < target.pendingPackages.size(); i++) {
                    if (target.pendingPackages.get(i).getGuid().equals(guid)) {
                        index = i;
                        break;
                    }
                }

                if (index == -1)
                    return;
                if (data.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                    // p is a fraction that setProgress turns into a percent, so 0.25 shows as 25.
                    float p = data.getProgress() / data.getMaxProgress();
                    target.pendingPackages.get(index).setDownloadpro(p);
                    target.pendingPackages.get(index).setDownstate("2");
                    target.setProgress(index, p, data, true);
                } else if (data.state.equals(DownloadTask.DownloadState.DONE)) {
                    // A downloadpro of -1 means no progress value; showPackages then shows text
                    // only.
                    target.pendingPackages.get(index).setDownstate("1");
                    target.pendingPackages.get(index).setDownloadpro(-1f);
                    target.setProgress(index, -1f, data, false);
                } else if (data.state.equals(DownloadTask.DownloadState.FAIL)) {
                    target.pendingPackages.get(index).setDownstate("0");
                    target.pendingPackages.get(index).setDownloadpro(-1f);
                    target.setProgress(index, -1f, data, false);
                }
            }
        }
    }

    // Button modes: 0 plain button, 1 progress bar; 385875971 is the download button's view id
    private void setProgress(int itemIndex, float progress, DownloadTask data, boolean showProgress) {
        int currentIndex = viewPager.getCurrentItem();
        int leftCount = currentIndex > 0 ? currentIndex - 1 : 0;
        int rightCount = currentIndex >= viewPager.getChildCount() ? currentIndex : currentIndex + 1;
        if (currentIndex > rightCount || currentIndex < leftCount) {
            return;
        }

        // Nothing is done when the page has no ProgressButton under that id.
        View v = pageViews.get(itemIndex).findViewById(385875971);
        if (v == null || !(v instanceof ProgressButton)) {
            return;
        }

        // In-progress updates return here, skipping the done/fail styling below.
        if (showProgress) {
            ((ProgressButton) v).setMode(1);
            ((ProgressButton) v).setProgress(ResourceHolder.strings.zeroPercent, Math.round(progress * 100));
            ((ProgressButton) v).setGradientStartColor(ResourceHelper.getColor2("bqmm_recommend_download_button_progress_color", 0xffffffff));
            ((ProgressButton) v).setProgressColor(ResourceHelper.getColor2("bqmm_recommend_download_button_progress_background_color", 0xffffffff));
            return;
        }

        // Done disables the button as "downloaded". Fail re-enables it as "download". Other states
        // leave it unchanged.
        if (data.state.equals(DownloadTask.DownloadState.DONE)){
            ((ProgressButton) v).setProgress(ResourceHolder.strings.downloadComplete, 0.0F);
            ((ProgressButton) v).setText(ResourceHolder.strings.downloaded);
            ((ProgressButton) v).setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_downloaded", 0xffBCBCBC));
            ((ProgressButton) v).setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_downloaded", 0xffBCBCBC));
            v.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_downloaded", 0xffffffff));
            v.setEnabled(false);
            ((ProgressButton) v).setMode(0);
        } else if (data.state.equals(DownloadTask.DownloadState.FAIL)){
            ((ProgressButton) v).setMode(0);
            v.setEnabled(true);
            ((ProgressButton) v).setText(ResourceHolder.strings.download);
            ((ProgressButton) v).setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_download", 0xff1AC6DF));
            ((ProgressButton) v).setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_download", 0xffBCBCBC));
            v.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_download", 0xffffffff));
        }
    }

    /**
     * Appends pages to pageViews and dots to radioGroup; neither is cleared here, so each call
     * adds to the existing ones.
     */
    private void showPackages(List<EmojiPackage> emojiPackages) {
        int emojiPackagesSize = emojiPackages.size();
        radioButtons = new RadioButton[emojiPackagesSize];// 画小圆点
        for (int i = 0; i < emojiPackagesSize; i++) {
            final int itemIndex = i;
            View itemView = EmojiLayouts.createRecommendView(context);
            final EmojiPackage ep = emojiPackages.get(i);
            Map<String,Integer> idHolder = (Map<String,Integer>) itemView.getTag();
            ImageView icon = (ImageView) itemView.findViewById(idHolder.get("recommendImageView"));
            TextView tv = (TextView) itemView.findViewById(idHolder.get("recommendTextViewName"));
            ProgressButton downBtn = (ProgressButton) itemView.findViewById(idHolder.get("recommendButtonDownLoad"));
            // Activity.isDestroyed exists from API 17. Pages built before this point stay in
            // pageViews, but no adapter is set.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                if(((Activity)context).isDestroyed()){
                    return;
                }
            }
            ImageLoader.with(icon)
                    .error(DrawableFactory.loadAssetDrawable("bqmm_failload.png",context))
                    .load(ep.getRecommend_pic());

            tv.setText(ep.getName());

            // State "1" gets no styling branch, so the button keeps its layout defaults.
            if (ep.getDownstate().equals("0")) { // undownload
                downBtn.setEnabled(true);
                downBtn.setMode(0);
                downBtn.stopAnimations();
                downBtn.setText(ResourceHolder.strings.download);
                downBtn.setTextColor(ResourceHelper.getColor2("bqmm_download_button_text_color_download", 0xff1AC6DF));
                downBtn.setStrokeColor(ResourceHelper.getColor2("bqmm_download_button_border_color_download", 0xffBCBCBC));
                downBtn.setBackgroundColor(ResourceHelper.getColor2("bqmm_download_button_background_color_download", 0xffffffff));
            } else if (ep.getDownstate().equals("2")){//downloading
                downBtn.setMode(1);
                downBtn.setEnabled(false);
                // -1 is the no-progress value the observer sets on done and on fail.
                if (ep.getDownloadpro() == -1) {// Just entered, show text.
                    downBtn.setText(ResourceHolder.strings.zeroPercent);
                } else {// Normal
                    downBtn.setMode(1);
                    downBtn.setProgress(ResourceHolder.strings.zeroPercent,Math.round(ep.getDownloadpro() * 100));
                }
            }
            pageViews.add(itemView);

                    // Storage and network are checked before starting. State "2" and the disabled
                    // button are set at once, ahead of the first progress update.
                    downBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(AppUtils.isLowStorage()){
                                AppUtils.showToast(context, ResourceHolder.strings.notEnoughStorage);
                                return;
                            }

                            if(!DeviceInfo.isNetworkAvailable(context)){
                                AppUtils.showToast(context, ResourceHolder.strings.checkNetwork);
                                return;
                            }
                            EmojiDownloader.getInstance().downloadPackage(ep);
                            // itemIndex indexes pendingPackages and pageViews, so emojiPackages
                            // must be pendingPackages (both callers pass it).
                            pendingPackages.get(itemIndex).setDownstate("2");
                            View v = (pageViews.get(itemIndex)).findViewById(385875971);
                            if (v != null && v instanceof ProgressButton) {
                                ((ProgressButton) v).setMode(1);
                                v.setEnabled(false);
                                ((ProgressButton) v).setText(ResourceHolder.strings.zeroPercent);
                            }

                            BQMMEventParam param = new BQMMEventParam();
                            param.setPackageId(ep.getGuid());
                            // The index reported is the package's page position.
                            param.setIndex(itemIndex);

                            EventManager.countEventWithParam(EventManager.EventType.downloadRecommendPackage.toString(), param);
                        }
                    });

                    RadioButton radioButton = new RadioButton(context);
                    // With a single package the dot gets no oval background; the button drawable
                    // is always set.
                    if (emojiPackagesSize > 1) {
                        radioButton.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
                    }
                    radioButton.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ResourceConfig.maxRetry, ResourceConfig.maxRetry);
                    params.leftMargin = Math.round(DensityUtils.dpToPxScaled(10f));// left boundary
                    radioGroup.addView(radioButton, params);

                    // The first dot starts checked to match page 0.
                    if (i == 0) {
                        radioButton.setChecked(true);
                    }
                    radioButtons[i] = radioButton;
                }

        RecommendPagerAdapter viewPagerAdapter = new RecommendPagerAdapter(pageViews);

        viewPager.setAdapter(viewPagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {
                // The selected page is saved in ResourceConfig.pendingCount so it can be restored
                // later.
                radioButtons[position].setChecked(true);
                ResourceConfig.pendingCount = position;
            }
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
        });
        // The saved page is restored only when this fragment's position equals
        // ResourceConfig.loadingCount.
        int emojiGroupSize = ResourceConfig.loadingCount;
        if (position == emojiGroupSize) {
            // The saved page is capped at the last page, e.g. saved 5 with 3 packages gives 2.
            int currentItem = ResourceConfig.pendingCount >= emojiPackagesSize ? emojiPackagesSize - 1 : ResourceConfig.pendingCount;
            viewPager.setCurrentItem(currentItem);
        }
    }


    //绑定回调监听器
    public final void setListener(PackageListener listener){
        this.listener = listener;
    }

    /**
     * Must be set before loadData to take its place; the list reference is kept, not copied.
     */
    public final void setPendingPackages(List<EmojiPackage> packages){
        pendingPackages = packages;
    }

    public final void scrollToLast(){
        if(viewPager != null){
            // An empty list gives -1, which ViewPager clamps to 0; the jump is not animated.
            viewPager.setCurrentItem(pendingPackages.size() - 1, false);
        }
    }

    public final void scrollToFirst(){
        if(viewPager != null){
            viewPager.setCurrentItem(0,false);
        }
    }
}
