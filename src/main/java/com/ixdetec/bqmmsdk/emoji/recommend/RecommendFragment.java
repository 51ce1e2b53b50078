package com.ixdetec.bqmmsdk.emoji.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnezo.app.json.model.AdvertItem;
import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.image.LinkOpenTracker;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.StoreManager;
import com.valnezo.store.collection.view.EmojiPanelView;
import com.valnezo.store.collection.view2.PageIndicator;
import com.valnezo.store.api.StoreVisibilityListener;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.download.EmojiPackageRepository;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmsdk.download.DownloadTask.DownloadState;
import com.ixdetec.bqmmsdk.emoji.ad.AdPageView;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.resourceutil.ResourceIds;
import com.ixdetec.bqmmsdk.resourceutil.strings.StringKeys;
import com.ixdetec.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;
import com.ixdetec.bqmmsdk.utils.CacheManager;
import com.ixdetec.bqmmsdk.utils.ClickGuard;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows each recommended package that is not yet downloaded on its own ViewPager page, with ad
 * pages inserted among them. Page positions therefore differ from package positions whenever ads
 * are present.
 */
public class RecommendFragment extends BaseFragment implements StoreVisibilityListener {
  private View rootView;
  private List<View> pageViews = new ArrayList<>();
  private ViewPager viewPager;
  private PageIndicator pageIndicator;
  private Context context;
  private List<EmojiPackage> recommendPackages = new ArrayList<>();
  private List<EmojiPackage> undownloadedPackages = new ArrayList<>();
  private Handler handler = new RecommendHandler(this);
  private PackageCallback packageListener;
  private DownloadStateListener downloadListener = new DownloadStateListener(this);
  private ArrayList<AdvertItem> adList;
  int currentPage = 0;
  private LinkOpenTracker currentAd;
  boolean visible = false;

  public RecommendFragment() {
  }

  public void setAdList(ArrayList<AdvertItem> adList) {
    this.adList = adList;
  }

  @Override
  protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The first view is reused so that viewPager and pageIndicator stay bound to the view actually
    // shown.
    if (rootView != null)
      return rootView;
    context = getActivity();
    EmojiPanelView panelView = new EmojiPanelView(context);
    viewPager = panelView.pager;
    pageIndicator = panelView.emojiGrid;
    return rootView = panelView;
  }

  @Override
  protected void initData() {
    super.initData();
    showPackages(undownloadedPackages);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered only between onResume and onPause, so download changes made while paused are not
    // reflected on the buttons. Keep the add and remove calls paired.
    EmojiPackageRepository.getInstance().addListener(downloadListener);
  }

  @Override
  public void onPause() {
    super.onPause();
    EmojiPackageRepository.getInstance().removeListener(downloadListener);
  }

  /**
   * Holds the fragment weakly so queued messages do not keep it alive. Messages that arrive after
   * it is collected are dropped.
   */
  private static class RecommendHandler extends Handler {

    WeakReference<RecommendFragment> fragmentRef;

    RecommendHandler(RecommendFragment recommendFragment) {
      fragmentRef = new WeakReference<>(recommendFragment);
    }

    @Override
    public void handleMessage(Message msg) {
      final RecommendFragment recommendFragment = fragmentRef.get();
      if (recommendFragment == null)
        return;
      switch (msg.what) {
        case 74503:
          recommendFragment.updatePackageList((List<String>) msg.obj);
          break;
        case 74504:
          if (recommendFragment.packageListener != null) {
            recommendFragment.packageListener.onPackageAllDownload();
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * 推荐本地没有的包
   */
  private void updatePackageList(List<String> localpackages) {
    // With no recommendations nothing is recomputed, and the listener is not told that everything
    // is downloaded.
    if (recommendPackages.size() <= 0)
      return;
    // Rebuilt in recommendPackages order, because findPackageIndexes maps list positions to pages
    // in the same order. "0" means not downloaded; "2" means the cache reports the package as
    // downloading.
    undownloadedPackages = new ArrayList<>();
    for (int num = 0; num < recommendPackages.size(); num++) {
      EmojiPackage recommendPackage = recommendPackages.get(num);
      if (!localpackages.contains(recommendPackage.getGuid())) {
        undownloadedPackages.add(recommendPackage);
        undownloadedPackages.get(undownloadedPackages.size() - 1).setDownstate("0");
        String packageState = CacheManager.getInstance().getDownloadState(recommendPackage.getGuid());
        if (packageState != null && packageState.equals("downloading")) {
          undownloadedPackages.get(undownloadedPackages.size() - 1).setDownstate("2");
        }
      }
    }
    showPackages(undownloadedPackages);
    // The all-downloaded flag is set to true only when a listener is attached, but it is cleared
    // whenever packages remain.
    if (undownloadedPackages.size() <= 0) {
      if (packageListener != null) {
        packageListener.onPackageAllDownload();
        CacheManager.getInstance().setAllDownloaded(true);
      }
    } else {
      CacheManager.getInstance().setAllDownloaded(false);
    }
  }


  /**
   * Holds the fragment weakly. Events for packages that are not in undownloadedPackages, or that
   * have no page, are ignored.
   */
  private static class DownloadStateListener extends DownloadListener {

    WeakReference<RecommendFragment> fragmentRef = null;

    DownloadStateListener(RecommendFragment recommendFragment) {
      this.fragmentRef = new WeakReference<>(recommendFragment);
    }

    @Override
    public void onStateChanged(DownloadTask task) {
      if (fragmentRef == null || fragmentRef.get() == null)
        return;
      RecommendFragment fragment = fragmentRef.get();
      //根据guid查找下载的表情包是未下载列表中哪一个，及在页面中的位置是第几频
      int[] packageIndex = fragment.findPackageIndexes(task.getPackage().getGuid());
      if (packageIndex[0] == -1 || packageIndex[1] == -1)
        return;
      if (task.state.equals(DownloadState.DOWNLOADING)) {
        float downloadPro = task.getProgress() / task.getMax();
        fragment.undownloadedPackages.get(packageIndex[0]).setDownloadpro(downloadPro);
        fragment.undownloadedPackages.get(packageIndex[0]).setDownstate("2");
        fragment.updateItemProgress(packageIndex[1], task, true, downloadPro);
      } else if (task.state.equals(DownloadState.DONE)) {
        fragment.undownloadedPackages.get(packageIndex[0]).setDownstate("1");
        // Progress -1 marks "no progress" for later redraws.
        fragment.undownloadedPackages.get(packageIndex[0]).setDownloadpro(-1f);
        fragment.updateItemProgress(packageIndex[1], task, false, -1);
      } else if (task.state.equals(DownloadState.FAIL)) {
        fragment.undownloadedPackages.get(packageIndex[0]).setDownstate("0");
        fragment.undownloadedPackages.get(packageIndex[0]).setDownloadpro(-1f);
        fragment.updateItemProgress(packageIndex[1], task, false, -1);
      }
    }
  }

  private void showPackages(List<EmojiPackage> packages) {
    pageIndicator.setSelected(0);
    int packageSize = packages.size();
    int padding = DisplayUtils.dpToPx(getContext(), 14f);
    for (int i = 0; i < packageSize; i++) {
      final int position = i;
      final View view = EmojiLayouts.createRecommendView(context);
      final EmojiPackage pkg = packages.get(i);
      Map<String, Integer> viewMap = (Map<String, Integer>) view.getTag();
      ImageView imageView = (ImageView) view.findViewById(viewMap.get("recommendImageView"));
      TextView textViewPackageName = (TextView) view.findViewById(viewMap.get("recommendTextViewName"));
      final DownloadButton downloadButton = (DownloadButton) view.findViewById(viewMap.get("recommendButtonDownLoad"));
      // isDestroyed exists only from API 17, so older versions skip this check. Returning here
      // stops before the adapter is set.
      if (Build.VERSION.SDK_INT >= 17) {
        if (((Activity) context).isDestroyed()) {
          return;
        }
      }
      ImageLoader.with(imageView).error(BqmmDrawables.getDrawable("bqmm_failload.png", context)).load(pkg.getRecommend_pic());
      textViewPackageName.setText(pkg.getName());
      // Only "0" and "2" have a branch; any other state leaves the button as the layout created
      // it.
      if (pkg.getDownstate().equals("0")) {
        downloadButton.setEnabled(true);
        downloadButton.setState(0);
        downloadButton.reset();
        downloadButton.setLabel(StringKeys.download);
        downloadButton.setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_download", -15022369));
        downloadButton.setBorderColor(ResourceUtils.getColor("bqmm_download_button_border_color_download", -4408132));
        downloadButton.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_download", -1));
      } else if (pkg.getDownstate().equals("2")) {
        downloadButton.setState(1);
        downloadButton.setEnabled(false);
        // -1 means no progress is known yet, so only the label is shown.
        if (pkg.getDownloadpro() == -1) {
          downloadButton.setLabel(StringKeys.downloading);
        } else {
          downloadButton.setState(1);
          downloadButton.setProgress(StringKeys.downloading, Math.round(pkg.getDownloadpro() * 100));
        }
      }

      pageViews.add(view);
      // handle the button clicks
      downloadButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (ClickGuard.isFastClick()) {
            ClickGuard.showToast(context, StringKeys.operationTooFrequent);
            return;
          }
          if (!NetworkUtils.isNetworkAvailable(context)) {
            ClickGuard.showToast(context, StringKeys.networkUnavailable);
            return;
          }
          // go to Download
          EmojiPackageRepository.getInstance().download(pkg);
          undownloadedPackages.get(position).setDownstate("2");

          // The page index is looked up again by identity, because ad pages inserted after this
          // listener was created shift the positions.
          int curIndex = 0;
          for (View recommId : pageViews) {
            if (recommId == view) {
              break;
            }
            curIndex++;
          }

          View viewButton = pageViews.get(curIndex).findViewById(385875971);
          if (viewButton != null && viewButton instanceof DownloadButton) {
            ((DownloadButton) viewButton).setState(1);
            viewButton.setEnabled(false);
            ((DownloadButton) viewButton).setLabel(StringKeys.downloading);
          }

          BQMMEventParam param = new BQMMEventParam();
          param.setPackageId(pkg.getGuid());
          param.setIndex(position);
          StoreManager.logEventWithParams(EmojiEvent.EventType.downloadRecommendPackage.toString(), param);
        }
      });
    }

    final RecommendPagerAdapter adapter = new RecommendPagerAdapter(pageViews);
    if (adList != null) {
      for (final AdvertItem adItem : adList) {
        final LinkOpenTracker tracker = new LinkOpenTracker(adItem, "keyboard_recommend");
        if (adItem.imageInfo == null)
          continue;
        final AdPageView adView = new AdPageView(context);
        adView.setPadding(padding, padding, padding, padding);
        int idx;
        // advertPosition is 1-based and clamped. Zero or less goes first, and anything past the
        // end goes last. With 3 pages, position 2 gives index 1 and position 9 gives index 3. Ads
        // are inserted one after another, so later ads count the pages of earlier ones.
        if (adItem.advertPosition <= 0) {
          idx = 0;
        } else if (adItem.advertPosition <= pageViews.size()) {
          idx = adItem.advertPosition - 1;
        } else {
          idx = pageViews.size();
        }
        pageViews.add(idx, adView);
        // Ads without promotionInfo.open still get a page but receive no image, tracker or click
        // handlers.
        if (adItem.promotionInfo != null && adItem.promotionInfo.open != null) {
          adView.loadImage(adItem.imageInfo.image, adItem.imageInfo.width, adItem.imageInfo.height, new DTOutcomeListener() {
            @Override
            public void onSuccess() {
              tracker.succeed();
            }

            @Override
            public void onFailure(int code, String msg) {
              tracker.fail();
            }
          });

          final PromotionInfo proInfo = adItem.promotionInfo;
          if (proInfo.open != null) {
            adView.imageView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Navigator.openAction(getActivity(), proInfo.open, proInfo.guid, "keyboard_recommend_adclick", null, tracker.getStartTime());
              }
            });
          }
          adView.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The page and its ad are both dropped and the indicator is recounted. When no
              // packages and no ads remain, a package-change broadcast is sent.
              pageViews.remove(adView);
              adList.remove(tracker.target);
              ValnezoCore.logAdEvent(proInfo.guid, "close", "keyboard_recommend", null, tracker.getStartTime());
              adapter.notifyDataSetChanged();
              pageIndicator.setCount(pageViews.size());
              if (undownloadedPackages.isEmpty() && adList.isEmpty()) {
                Context context = getContext();
                if (context != null) {
                  LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
                  Intent i = new Intent("notification_package");
                  i.putExtra("notification_package", "1");
                  i.putExtra("packagechange_action", "packagechange_action_add");
                  i.putExtra("packagechange_content", "Recommend_pr");
                  lbm.sendBroadcast(i);
                }
              }
            }
          });
          adView.setTracker(tracker);
        }
      }
    }
    pageIndicator.setCount(pageViews.size());
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int currentIndex) {
        // Stores the selected page in a shared static as well as selecting it here.
        ResourceIds.recommendPageIndex = currentIndex;
        selectPage(currentIndex);
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageScrollStateChanged(int arg0) {
      }
    });
    // ViewPager does not call onPageSelected for the initial page, so an ad on page 0 is started
    // and reported here.
    selectPage(0);
  }

  /**
   * An out-of-range index is ignored. The ad tracker starts only while the fragment is visible,
   * but the impression is reported on every selection.
   */
  void selectPage(int index) {
    if (index < pageViews.size()) {
      View target = pageViews.get(index);
      if (target instanceof AdPageView) {
        AdPageView adView = (AdPageView) target;
        currentAd = adView.getTracker();
        if (currentAd != null) {
          if (visible)
            currentAd.start();
          PromotionInfo promotionInfo = currentAd.target.promotionInfo;
          if (promotionInfo != null)
            promotionInfo.recordShown(adView.getContext());
        }
      } else {
        currentAd = null;
      }
      pageIndicator.setSelected(index);
    }

  }

  /**
   * Holds the same list as pageViews, not a copy, so adding or removing pages there shows up after
   * notifyDataSetChanged.
   */
  private class RecommendPagerAdapter extends PagerAdapter {

    private List<View> pages;

    public RecommendPagerAdapter(List<View> pageViews) {
      pages = pageViews;
    }

    @Override
    public int getCount() {
      return pages.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
      // Views still in the list keep their position. A removed ad view gets POSITION_NONE, which
      // makes the pager destroy it when the close button calls notifyDataSetChanged.
      int idx = pages.indexOf((View) object);
      return idx >= 0 ? idx : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      container.addView(pages.get(position));
      return pages.get(position);
    }
  }

  /**
   * 根据guid，找出下载表情包在下载列表中的未下载列表中的位置和在页面中覆盖几频的哪一频
   */
  private int[] findPackageIndexes(String guid) {
    int[] index = new int[2];
    int downloadPackageIndex = -1;
    for (int i = 0; i < undownloadedPackages.size(); i++) {
      if (undownloadedPackages.get(i).getGuid().equals(guid)) {
        downloadPackageIndex = i;
      }
    }
    int pageIndex = -1;
    int num = 0;
    for (int j = 0; j < pageViews.size(); j++) {
      if (!(pageViews.get(j) instanceof AdPageView)) {
        num++;
      }
      if (num == downloadPackageIndex + 1) {
        pageIndex = j;
        break;
      }
    }
    index[0] = downloadPackageIndex;
    index[1] = pageIndex;
    return index;
  }

  private void updateItemProgress(int adapterIndex, DownloadTask pkg, boolean isDownloading, float percent) {
    int currentItem = viewPager.getCurrentItem();
    int startIndex = currentItem >= 1 ? currentItem - 1 : 0;
    int endIndex = currentItem + 1 <= viewPager.getChildCount() ? currentItem + 1 : currentItem;

    if (currentItem <= endIndex && currentItem >= startIndex) {
      View viewItem = pageViews.get(adapterIndex).findViewById(385875971);
      if (viewItem != null && viewItem instanceof DownloadButton) {
        if (isDownloading) {
          ((DownloadButton) viewItem).setState(1);
          ((DownloadButton) viewItem).setProgress(StringKeys.downloading, Math.round(percent * 100));
          ((DownloadButton) viewItem).setProgressColor(ResourceUtils.getColor("bqmm_recommend_download_button_progress_color", -1));
          ((DownloadButton) viewItem).setProgressBackgroundColor(ResourceUtils.getColor("bqmm_recommend_download_button_progress_background_color", -1));
        } else if (pkg.state.equals(DownloadState.DONE)) {
          ((DownloadButton) viewItem).setProgress(StringKeys.downloadComplete, 0.0f);
          ((DownloadButton) viewItem).setLabel(StringKeys.downloaded);
          ((DownloadButton) viewItem).setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloaded", -4408132));
          ((DownloadButton) viewItem).setBorderColor(ResourceUtils.getColor("bqmm_download_button_border_color_downloaded", -4408132));
          viewItem.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_downloaded", -1));
          viewItem.setEnabled(false);
          ((DownloadButton) viewItem).setState(0);
        } else if (pkg.state.equals(DownloadState.FAIL)) {
          ((DownloadButton) viewItem).setState(0);
          viewItem.setEnabled(true);
          ((DownloadButton) viewItem).setLabel(StringKeys.download);
          ((DownloadButton) viewItem).setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_download", -15022369));
          ((DownloadButton) viewItem).setBorderColor(ResourceUtils.getColor("bqmm_download_button_border_color_download", -4408132));
          viewItem.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_download", -1));
        }
      }
    }
  }

  public void setPackageListener(PackageCallback packageListener) {
    this.packageListener = packageListener;
  }

  public void setUndownloadedPackages(List<EmojiPackage> undownloadedPackages) {
    if (undownloadedPackages != null) {
      this.undownloadedPackages = undownloadedPackages;
    }
  }

  public void selectLastPage() {
    if (viewPager == null)
      return;
    int last = pageViews.size() - 1;
    if (last < 0) {
      last = 0;
    }
    // setCurrentItem to the page already shown fires no onPageSelected, so selectPage is called
    // directly to restart the ad tracker. An empty list falls back to page 0.
    if (last != viewPager.getCurrentItem()) {
      viewPager.setCurrentItem(last, false);
      // currentPage changes only here and in selectFirstPage; swipes go through onPageSelected and
      // leave it unchanged.
      currentPage = last;
    } else {
      selectPage(last);
    }
    pageIndicator.setSelected(last);
  }

  public void selectFirstPage() {
    if (viewPager == null)
      return;
    if (viewPager.getCurrentItem() != 0) {
      viewPager.setCurrentItem(0, false);
      currentPage = 0;
    } else {
      selectPage(0);
    }
    pageIndicator.setSelected(0);
  }

  @Override
  public String getFragmentKey() {
    return null;
  }

  @Override
  public void onPageResume() {
    // Restarts the tracker of the ad page currently shown, if any.
    if (currentAd != null) {
      currentAd.start();
    }
  }

  @Override
  public void onPageShow() {
    // Acts only on the hidden-to-visible transition. onPageResume runs before visible is set.
    if (!visible) {
      onPageResume();
      visible = true;
    }
  }

  @Override
  public void onPageHide() {
    visible = false;
  }
}
