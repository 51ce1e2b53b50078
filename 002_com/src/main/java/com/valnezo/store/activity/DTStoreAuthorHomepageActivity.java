/*
 * Shows one author's profile header above an expandable list of that author's emoji packages, and
 * keeps each row's download button in step with download events. onCreate builds the views and
 * asks EmojiPackage.findByAuthor for the packages. When they arrive, a worker thread collects the
 * guids that EmojiPackageManager already holds, and HomepageHandler passes them back to
 * refreshPackageStates, which marks each package and creates the real adapter. From onResume to
 * onPause, PackageDownloadListener rewrites the matching package's state and redraws its visible
 * button. The single packageCategory list, indexed by position, is shared by all of these paths.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.store.StoreManager;
import com.ixdetec.bqmmsdk.adapter.PackageExpandableAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.cache.CacheManager;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.data.EmojiPackageRepository;
import com.ixdetec.bqmmsdk.data.download.DownloadListener;
import com.ixdetec.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmsdk.packages.EmojiPackageManager;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.resourceutil.StringResources.StringKeys;
import com.ixdetec.bqmmsdk.ui.DownloadButton;
import com.ixdetec.bqmmsdk.ui.ResourceUtils;
import com.ixdetec.bqmmsdk.view.AuthorHeaderView;
import com.ixdetec.bqmmsdk.view.HeaderBarFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DTStoreAuthorHomepageActivity extends Activity implements Observer {
    private ExpandableListView listView;
    private PackageExpandableAdapter adapter;
    /**
     * Holds the author's packages as one category. Package indexes from findPackageIndex, the
     * adapter and updateDownloadButton all point into this one list.
     */
    private PackageCategoryBean packageCategory = new PackageCategoryBean();
    /**
     * Keeps only a weak reference to the activity, so the repository singleton it is registered
     * with does not keep the activity in memory.
     */
    private DownloadListener downloadListener = new PackageDownloadListener(this);
    /**
     * Created along with the activity, so messages are handled on the thread that built it, and
     * refreshPackageStates can touch views there.
     */
    private HomepageHandler handler = new HomepageHandler(this);
    /**
     * Set in onDestroy. The findByAuthor callback reads it so it does not register an observer or
     * start a reload after the screen is gone.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout mainLayout = new LinearLayout(DTStoreAuthorHomepageActivity.this);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        View headerBar = HeaderBarFactory.createHeaderBar(this);

        mainLayout.addView(headerBar);
        listView = new ExpandableListView(DTStoreAuthorHomepageActivity.this);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        listView.setScrollingCacheEnabled(true);
        listView.setGroupIndicator(null);
        listView.setBackgroundColor(Color.WHITE);

        AuthorHeaderView headerView = new AuthorHeaderView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);
        // Added before any adapter is set, because some Android versions reject addHeaderView
        // after setAdapter.
        listView.addHeaderView(headerView);

        mainLayout.addView(listView);
        setContentView(mainLayout);

        // The header bar's tag holds a map from names to view ids. A missing key returns null, and
        // unboxing it for findViewById throws.
        Map<String, Integer> headerBarIds = (Map<String, Integer>) headerBar.getTag();

        LinearLayout backView = (LinearLayout) headerBar.findViewById(headerBarIds.get("titleViewButtonBack"));
        backView.setClickable(true);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back action runs first, then the click is queued as an event through
                // StoreManager.
                DTStoreAuthorHomepageActivity.this.onBackPressed();
                StoreManager.logEvent(EmojiEvent.pageEvents.clickBackOnPackageDetailPage.toString());
            }

        });

        TextView titleView = (TextView) headerBar.findViewById(headerBarIds.get("titleViewTextViewText"));
        titleView.setText("表情作者主页");

        // Any extra not supplied comes back as null. A null or empty description hides the
        // description view instead of showing blank space.
        String authorGuid = getIntent().getStringExtra("author_guid");
        String authorIcon = getIntent().getStringExtra("author_icon");
        String authorName = getIntent().getStringExtra("author_name");
        String description = getIntent().getStringExtra("author_description");

        ImageLoader.with(headerView.avatarView).load((Object) authorIcon);
        headerView.nameView.setText(authorName);
        if(!TextUtils.isEmpty(description)) {
            headerView.descriptionView.setText(description);
        } else {
            headerView.descriptionView.setVisibility(View.GONE);
        }

        // Packages are stored even if the activity has been destroyed. Only the observer
        // registration and the state refresh are skipped in that case.
        EmojiPackage.findByAuthor(authorGuid, new EmojiPackage.FindManyCallback() {
            @Override
            public void onSuccess(List<EmojiPackage> packageList) {
                packageCategory.setEmojiPackages(packageList);
                if (destroyed) {
                    return;
                }
                // This observer is removed again in onDestroy.
                EmojiPackageManager.getInstance().addObserver(DTStoreAuthorHomepageActivity.this);
                reloadPackages();
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });

        packageCategory.setCategoryName("表情专辑");

        // A placeholder adapter with no categories. The adapter field stays null until
        // refreshPackageStates creates the real one, so download events are ignored until then.
        listView.setAdapter(new PackageExpandableAdapter(DTStoreAuthorHomepageActivity.this, new ArrayList<PackageCategoryBean>(), null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Download events reach this screen only while it is resumed. The listener is removed in
        // onPause.
        EmojiPackageRepository.getInstance().addDownloadListener(downloadListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EmojiPackageRepository.getInstance().removeDownloadListener(downloadListener);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the observer is removed, so a findByAuthor callback that arrives
        // later does not register it again.
        destroyed = true;
        EmojiPackageManager.getInstance().deleteObserver(DTStoreAuthorHomepageActivity.this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    /**
     * Collects guids off the main thread. The what value 74502 must match the case in
     * HomepageHandler, or the result is dropped.
     */
    private void requestPackageGuids() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = collectGuids();
                msg.what = 74502;
                handler.sendMessage(msg);
            }

        }).start();
    }

    /**
     * Each package goes through three steps in order. A state other than "2" is reset to "0". A
     * cached "downloading" status sets "2". Membership in guids sets "1" and overrides both. For
     * example, a package in guids ends as "1", while one left at "2" with no cache status and not
     * in guids stays "2".
     */
    private void refreshPackageStates(List guids) {
        EmojiPackage tempGroup;
        for (int i = 0; i < packageCategory.getEmojiPackages().size(); i++) {
            tempGroup = packageCategory.getEmojiPackages().get(i);
            if (tempGroup.getDownstate() == null
                    || !tempGroup.getDownstate().equals("2")) {
                packageCategory.getEmojiPackages().get(i)
                        .setDownstate("0");
            }
            String status = CacheManager.getInstance()
                    .getDownloadStatus(tempGroup.getGuid());
            if (status != null) {
                if (status.equals("downloading")) {
                    tempGroup
                            .setDownstate("2");
                }
            }

            if (guids.contains(tempGroup.getGuid())) {
                tempGroup
                        .setDownstate("1");
            }
        }

        // The first call builds a one-category adapter and expands group 0. Later calls only
        // notify the adapter, because packageCategory is changed in place.
        if (adapter == null) {
            List<PackageCategoryBean> catList = new ArrayList<PackageCategoryBean>(1);
            catList.add(packageCategory);
            adapter = new PackageExpandableAdapter(this, catList, null);
            listView.setAdapter(adapter);
            listView.expandGroup(0);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void reloadPackages() {
        requestPackageGuids();
    }

    /**
     * Runs on the worker thread and reads EmojiPackageManager's current package list. An empty
     * list gives an empty result, which leaves every package not marked "1".
     */
    private List<String> collectGuids() {
        List<EmojiPackage> packages = EmojiPackageManager.getInstance().getPackages();

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            list.add(packages.get(i).getGuid());
        }
        return list;
    }

    /**
     * Returns the first package whose guid matches, or -1 when none does. Callers stop on -1.
     */
    private int findPackageIndex(String packageGuid) {
        for(int i = 0; i < packageCategory.getEmojiPackages().size(); i++) {
            if(packageCategory.getEmojiPackages().get(i).getGuid().equals(packageGuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Changes only the button of a row inside the visible range. Rows outside that range are left
     * as they are here.
     */
    private void updateDownloadButton(int index, DownloadTask task, boolean isdown, float process) {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if(toListPosition(index) == -1)
            return;
        if(toListPosition(index) <= end && toListPosition(index) >= start) {
            View itemView = listView.findViewById(toListPosition(index));
            // The button is looked up by a fixed id. A missing view, or one that is not a
            // DownloadButton, is skipped.
            View downloadBtn = itemView.findViewById(570425348);
            if(downloadBtn != null && downloadBtn instanceof DownloadButton) {
                // While downloading, progress text is drawn only when downloadpro is not -1. The
                // listener stores -1 when progress is 0. For example, a process of 0.375 shows as
                // Math.round(37.5), which is 38.
                if(isdown) {
                    ((DownloadButton)downloadBtn).setStatus(1);
                    if(packageCategory.getEmojiPackages().get(index).getDownloadpro() != -1) {
                        ((DownloadButton)downloadBtn).setProgress(StringKeys.downloadingText,
                                Math.round(process * 100));
                        ((DownloadButton) downloadBtn).setProgressColor(ResourceUtils.getColor("bqmm_download_button_progress_color", 0xFFFFFFFF));
                        ((DownloadButton) downloadBtn).setProgressBackgroundColor(ResourceUtils.getColor("bqmm_download_button_progress_background_color", 0xFFFFFFFF));
                    }
                    downloadBtn.setEnabled(false);
                } else if (task.state.equals(DownloadTask.DownloadState.DONE)) {
                    downloadBtn.setEnabled(false);
                    ((DownloadButton) downloadBtn).setProgress(StringKeys.downloadCompleteText,
                            0.0F);
                    ((DownloadButton) downloadBtn).setLabel(StringKeys.downloadedText);
                    ((DownloadButton) downloadBtn).setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloaded", 0xFFBCBCBC));
                    ((DownloadButton) downloadBtn).setBorderColor(ResourceUtils.getColor("bqmm_download_button_border_color_downloaded", 0xFFBCBCBC));
                    downloadBtn.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_downloaded", 0xFFFFFFFF));
                    ((DownloadButton) downloadBtn).setStatus(0);
                } else if(task.state.equals(DownloadTask.DownloadState.FAIL)) {
                    ((DownloadButton) downloadBtn).setStatus(0);
                    downloadBtn.setEnabled(true);
                    ((DownloadButton) downloadBtn).setLabel(StringKeys.downloadText);
                    ((DownloadButton) downloadBtn).setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_download", 0xFF1AC6DF));
                    ((DownloadButton) downloadBtn).setBorderColor(ResourceUtils.getColor("bqmm_download_button_border_color_download", 0xFFBCBCBC));
                    downloadBtn.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_download", 0xFFFFFFFF));
                }

            }
        }
    }

    /**
     * Adds a fixed offset of 2, so package 0 maps to 2. The result is compared with the visible
     * range and also passed to findViewById.
     */
    private int toListPosition(int itemPosition) {
        return itemPosition + 2;
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a destroyed activity alive.
     * Other what values are ignored.
     */
    private static class HomepageHandler extends Handler {
        private WeakReference<DTStoreAuthorHomepageActivity> activityRef;

        HomepageHandler(DTStoreAuthorHomepageActivity activity) {
            activityRef = new WeakReference<DTStoreAuthorHomepageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 74502:
                    List guids = (List) msg.obj;
                    DTStoreAuthorHomepageActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.refreshPackageStates(guids);
                    }
                    break;
            }
        }

    }

    /**
     * Keeps each event's package state and download progress in the shared list first, then asks
     * for a redraw of the visible button.
     */
    private static class PackageDownloadListener extends DownloadListener {
        WeakReference<DTStoreAuthorHomepageActivity> activityRef;

        PackageDownloadListener(DTStoreAuthorHomepageActivity activity) {
            activityRef = new WeakReference<DTStoreAuthorHomepageActivity>(activity);
        }

        @Override
        public void onStateChanged(DownloadTask task) {
            if (activityRef == null) {
                return;
            }
            DTStoreAuthorHomepageActivity activity = activityRef.get();
            // Events that arrive before refreshPackageStates has created the adapter are dropped,
            // as are events for guids not in this author's list.
            if (activity == null || activity.adapter == null) {
                return;
            }
            int index = activity.findPackageIndex(task.getPackage().getGuid());
            if(index == -1) {
                return;
            }
            // A progress of 0 is stored as -1, which later tells updateDownloadButton not to draw
            // a progress value.
            if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                float progress = task.getProgress() / task.getMax();
                if (task.getProgress() == 0)
                    progress = -1;
                ((EmojiPackage) activity.packageCategory
                        .getEmojiPackages().get(index))
                        .setDownloadpro(progress);
                ((EmojiPackage) activity.packageCategory
                        .getEmojiPackages().get(index))
                        .setDownstate("2");
                activity.updateDownloadButton(index, task, true, progress);

            } else if (task.state.equals(DownloadTask.DownloadState.DONE)) {
                ((EmojiPackage) activity.packageCategory
                        .getEmojiPackages().get(index))
                        .setDownstate("1");
                ((EmojiPackage) activity.packageCategory
                        .getEmojiPackages().get(index)).setDownloadpro(-1);

                // DONE stores state "1" and FAIL stores "0", and both clear the progress to -1
                // before the button is redrawn.
                activity.updateDownloadButton(index, task, false, -1.0f);

            } else if (task.state
                    .equals(DownloadTask.DownloadState.FAIL)) {
                ((EmojiPackage) activity.packageCategory
                        .getEmojiPackages().get(index))
                        .setDownstate("0");
                ((EmojiPackage) activity.packageCategory
                        .getEmojiPackages().get(index)).setDownloadpro(-1);

                activity.updateDownloadButton(index, task, false, -1.0f);
            }
        }

    }

}
