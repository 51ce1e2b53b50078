package com.ixdetec.bqmmsdk.emoji.recommend;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnezo.sdk.image.PageOpenTracker;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk2.ConfigCallback;
import com.valnezo.store.StoreManager;
import com.valnezo.store.api.StoreVisibilityListener;
import com.valnezo.store.cache.EmojiCache;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter2;
import com.ixdetec.bqmmsdk.adapter.ViewPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.EmojiItemView;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.bqmmsdk.resourceutil.ResourceIds;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Shows one package's big stickers, 8 per page in a 4-column grid. Each sticker has a
 * PageOpenTracker, which is started only for the loaded page and only while the store is visible.
 */
public class BigEmojiFragment extends BaseFragment implements StoreVisibilityListener, EmojiGridView.OnPreviewListener {

    private ViewPager viewPager;
    private LinearLayout tabContainer;
    private Activity activity;
    private GridView[] gridViews;
    private RadioButton[] radioButtons;
    private List<List<Emoji>> pageLists = new ArrayList<List<Emoji>>();
    private PopupWindow popupWindow;
    private int currentPage = 0;//存储当前页
    private int pageCount;
    private EmojiPackage emojiPackage;
    private Handler handler = new BigEmojiHandler(this);
    
    private View rootView;
    private boolean reuseState;
    /**
     * The page whose trackers are active, covering sticker indices loadedPage*8 to loadedPage*8+7.
     * It is updated even while hidden, so onPageShow starts the right page.
     */
    private int loadedPage = 0;

    /**
     * This flag is toggled by onPageShow and onPageHide, and trackers start only while it is true.
     */
    private boolean visible = false;
    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
    }
    private int pendingIndex;
    
    private List<Emoji> emojiList;
    /**
     * Per-sticker states, indexed like emojiList and shared with every page adapter. Here -1
     * reports a failure, 1 reports success and enables clicks, and any other value does neither.
     */
    private int[] stickerStates;
    private PageOpenTracker[] stickerTasks;
    
    /**
     * Runs after the sticker meta prefetch. It creates a tracker for every sticker, then for the
     * loaded page starts trackers (only if visible) and reports any state already known.
     */
    private ConfigCallback metaCallback = new ConfigCallback() {
        @Override
        public void onSuccess() {
            for(int i = 0; i < emojiList.size(); ++i) {
                stickerTasks[i] =  EmojiCache.getEmoji(emojiList.get(i).getEmoCode());
            }
            // For example, loadedPage 2 covers indices 16 to 23. The bounds check drops indices
            // past the end of a short last page.
            int start = loadedPage * 8;
            int end = start + 8;
            for(int i = start; i < end; ++i) {
                if(i < 0 || i >= stickerTasks.length) {
                    continue;
                }
                PageOpenTracker task = stickerTasks[i];
                // Trackers without a source are skipped.
                if(task == null || task.target.guid == null) {
                    continue;
                }
                if(visible) {
                    task.start();
                }
                if(stickerStates[i] == -1) {
                    task.fail();
                } else if(stickerStates[i] == 1) {
                    task.succeed();
                }
            }
        }
        @Override
        public void onFailure(int code, String message) {
            Log.w("StickerShop", "Sticker meta failure: " + code + " " + message);
        }
    };
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("FaceFragment inflaterView -----ssss");
        // The root view is returned again on re-inflation, so the pager and indicators built
        // earlier stay attached.
        if (rootView != null) {
            return rootView;
        }
        activity = getActivity();
        View view = EmojiLayouts.createFragmentView(activity);
        Map<String, Integer> idMap = (Map<String, Integer>) view.getTag();
        viewPager = (ViewPager) view.findViewById((Integer)idMap.get("fragmentChildViewPager"));
        tabContainer = (LinearLayout) view.findViewById((Integer)idMap.get("fragmentRadioGroup"));
        rootView = view;
        return view;
    }
    
    @Override
    protected void initData() {
        Logger.log("FaceFragment initData -----ssss");
        super.initData();
        // Without a package nothing is loaded and no pages are built.
        emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
        if(emojiPackage == null) {
            Logger.log("emojiPackage is null in FacePageFragment");
            return;
        }

        // A list passed in through setEmojis is shown straight away on the calling thread,
        // skipping the loader thread.
        if(emojis != null && emojis.size() > 0){
            showEmojiPages(emojis);
        }
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(emojiPackage == null) {
                        return;
                    }
                    Message message = new Message();
                    message.what = 74599;
                    // A null list from getEmojis is dropped by the handler.
                    message.obj = emojiPackage.getEmojis();
                    handler.sendMessage(message);

                    Logger.log("FaceFragment sendMessage -----ssss" + emojiPackage.getName());
                }
            }).start();
        }
    }
    
    protected void showEmojiPages(final List<Emoji> emojisList) {
        if(reuseState){
            Logger.log("FaceFragment initWidget " + " mReuseState = true" + "-----ssss");
            return;
        }
        // A null or empty list builds nothing and starts no trackers.
        if (emojisList != null && emojisList.size() > 0) {
            if(gridViews == null) {
                // emojiList, stickerTasks and stickerStates must be assigned before prefetch,
                // because metaCallback reads all three.
                emojiList = emojisList;
                stickerTasks = new PageOpenTracker[emojisList.size()];
                stickerStates = new int[emojisList.size()];
                String[] keys = new String[emojisList.size()];
                for(int i = 0; i < keys.length; ++i) {
                    keys[i] = emojisList.get(i).getEmoCode();
                }                
                EmojiCache.prefetch(keys, metaCallback);
                int count = emojisList.size();
                int GRID_EMOJI_COUNT = 8;
                // This rounds up at 8 per page. For example, 19 stickers give pages of 8, 8 and 3.
                pageCount = count / GRID_EMOJI_COUNT + (count % GRID_EMOJI_COUNT == 0 ? 0 : 1);
                gridViews = new GridView[pageCount];
                radioButtons = new RadioButton[pageCount];
                for(int i = 0; i < pageCount; i++) {
                    // This is the global index of the page's first sticker, so cell position plus
                    // pageStart indexes stickerStates and stickerTasks. For example, page 2 cell 3
                    // is index 19.
                    final int pageStart = i * GRID_EMOJI_COUNT;
                    final List<Emoji> pageEmojis = 
                        emojisList.subList(pageStart,(pageStart + GRID_EMOJI_COUNT > count ? count : pageStart + GRID_EMOJI_COUNT));
                    final EmojiGridView gridView = new EmojiGridView(activity);
                    final EmojiGridAdapter2 adapter = new EmojiGridAdapter2(pageEmojis, stickerStates, pageStart, stickerTasks);
                    gridView.setAdapter(adapter);
                    gridView.setNumColumns(4);
                    gridView.setBackgroundColor(0x00000000);
                    gridView.setHorizontalSpacing(1);
                    gridView.setVerticalSpacing(1);
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    gridView.setCacheColorHint(0);
                    gridView.setVerticalScrollBarEnabled(false);
                    gridView.setOnPreviewListener(this);
                    gridView.setPadding(5, 0, 5, 0);
                    gridView.setSelector(new ColorDrawable(0x00000000));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    gridView.setLayoutParams(params);
                    gridView.setGravity(Gravity.CENTER);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if(view instanceof EmojiItemView) {
                                EmojiItemView iv = (EmojiItemView) view;
                                int emojiPos = pageStart + position;
                                // Only a sticker in state 1 reacts to a click. Any other state
                                // re-binds the cell through the adapter.
                                if(stickerStates[emojiPos] == 1) {
                                    iv.onItemClicked();
                                    PageOpenTracker task = stickerTasks[emojiPos];
                                    // A tracker that has an action opens that action instead of
                                    // sending. Otherwise the sticker is sent to the keyboard
                                    // listener.
                                    if(task == null || task.target.open == null) {
                                        DTStoreKeyboard dtSKB = com.ixdetec.bqmmsdk.packages.EmojiCache.getInstance().getKeyboard();
                                        if(dtSKB != null){
                                            Emoji emoE = pageEmojis.get(position);
                                            // The same session id goes into the logged event and
                                            // sendEmoji, so the two can be matched.
                                            String sessionId = String.valueOf(System.currentTimeMillis());
                                            BQMMEventParam bqmmEventParam = new BQMMEventParam();
                                            bqmmEventParam.setPackageId(emoE.getPackageId());
                                            bqmmEventParam.setEmojiId(emoE.getGuid());
                                            bqmmEventParam.setSessionId(sessionId);
                                            StoreManager.logEventWithParams(EmojiEvent.EventType.clickBigEmojiOnKeyboard.toString(), bqmmEventParam);
                                            EmojiKeyboardListener listener = dtSKB.getListener();
                                            if(listener != null) {
                                                listener.sendEmoji(emoE, sessionId);
                                            }
                                        }
                                    } else {
                                        Navigator.openAction(getActivity(), task.target.open, task.target.guid, "emoji_adclick", null, task.getStartTime());                                    
                                    }
                                } else {
                                    adapter.bindView(position, iv);
                                }
                            }
                        }
                    });
                    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            showPopup(view, position, pageEmojis);
                            gridView.startPreview(position);
                            return true;
                        }
                    });
                    gridViews[i] = gridView;
                    
                    pageLists.add(pageEmojis);
                    RadioButton radioButton = new RadioButton(activity);
                    if (pageCount > 1) {
                        radioButton.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
                    }
                    radioButton.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
                    RadioGroup.LayoutParams tmpParams = new RadioGroup.LayoutParams(ResourceIds.indicatorSize, ResourceIds.indicatorSize);
                    tmpParams.leftMargin = DensityUtil.dip2px(10f);
                    tabContainer.addView(radioButton, tmpParams);
                    radioButtons[i] = radioButton;
                }
                // The pager has no adapter yet at this point, so getCurrentItem gives the first
                // page.
                radioButtons[viewPager.getCurrentItem()].setChecked(true);
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(gridViews);
                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        radioButtons[position].setChecked(true);
                        currentPage = position;
                        ResourceIds.selectedPage = position;
                        // Switching pages moves the active trackers to the new page.
                        loadPage(position);
                    }
                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {}
                    @Override
                    public void onPageScrollStateChanged(int arg0) {}
                });
            }
            // This runs on every call with a non-empty list and loads the page the pager shows.
            loadPage(viewPager.getCurrentItem());
        }
    }
    
    /**
     * Records the page even when hidden or when trackers are not ready, so a later onPageShow or
     * onPageResume starts the right range.
     */
    void loadPage(int page) {
        loadedPage = page;
        if(!visible) {
            return;
        }
        if(stickerTasks == null) {
            return;
        }
        int start = loadedPage * 8;
        int end = start + 8;
        for(int i = start; i < end; ++i) {
            if(i < 0 || i >= stickerTasks.length) {
                continue;
            }
            PageOpenTracker task = stickerTasks[i];
            if(task == null || task.target.guid == null) {
                continue;
            }
            task.start();
        }
    }
    
    @SuppressWarnings("deprecation")
    private void showPopup(View parent, int position,List<Emoji> emojis){
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundDrawable(BqmmDrawables.getDrawable("bqmm_pop_1.9.png", activity));
        layout.setPadding(DensityUtil.dip2px(5f),DensityUtil.dip2px(5f),DensityUtil.dip2px(5f),DensityUtil.dip2px(15f));
        EmojiPreviewView iv = new EmojiPreviewView(activity);
        iv.setViewSize(DensityUtil.dip2px(90f));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        iv.setLayoutParams(params);
        // The preview takes a JSON array of entries. Here there is a single entry built from this
        // sticker's code.
        JSONArray array = new JSONArray();
        JSONArray tmpArray = new JSONArray();
        tmpArray.put(emojis.get(position).getEmoCode());
        tmpArray.put("2");
        array.put(tmpArray);
        iv.setEmojiArray(array);
        layout.addView(iv);
        popupWindow = new PopupWindow(layout, DensityUtil.dip2px(120f), DensityUtil.dip2px(120f));
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        //计算中心偏移
        if(position % 4 == 0){
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 
                    location[0],
                    location[1] - popupWindow.getHeight());
        }else if(position % 4 == 3){
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 
                    location[0] - (popupWindow.getWidth() - parent.getWidth()),
                    location[1] - popupWindow.getHeight());
        }else {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 
                    location[0] - (popupWindow.getWidth() - parent.getWidth())/2,
                    location[1] - popupWindow.getHeight());
        }

        BQMMEventParam bqmmEventParam = new BQMMEventParam();
        bqmmEventParam.setPackageId(emojis.get(position).getPackageId());
        bqmmEventParam.setEmojiId(emojis.get(position).getGuid());
        StoreManager.logEventWithParams(EmojiEvent.EventType.longPressBigEmojiOnKeyboard.toString(), bqmmEventParam);
    }

    @Override
    public void onPreview(int position) {
        if(position == -1){
            dismissPopup();
            return;
        }
        // Big pages have no delete key, so every cell can be previewed.
        final View parent = gridViews[currentPage].getChildAt(position);
        dismissPopup();
        showPopup(parent, position, pageLists.get(currentPage));
    }
    
    private void dismissPopup() {
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }
    
    private List<Emoji> emojis;
    public void setEmojis(List<Emoji> emojis) {
        this.emojis = emojis; 
    }

    public void showLastPage() {
        if(viewPager != null) {
            int page = pageCount - 1;
            // When the page changes, the page-change listener starts the trackers. When it stays
            // the same, no selection event fires, so loadPage is called directly.
            if(page != loadedPage) {
                viewPager.setCurrentItem(pageCount - 1, false);
                loadedPage = page;
            } else {
                loadPage(page);
            }
        }
    }

    public void showFirstPage() {
        if(viewPager != null) {
            if(0 != loadedPage) {
                viewPager.setCurrentItem(0, false);
                loadedPage = 0;
            } else {
                loadPage(0);
            }
        }
    }

    @Override
    public String getFragmentKey() {
        return BigEmojiFragment.class.getName() + emojiPackage.getGuid();
    }

    /**
     * Starts the loaded page's trackers without checking the visible flag. onPageShow relies on this,
     * since it calls this method before setting the flag.
     */
    @Override
    public void onPageResume() {
        int start = loadedPage * 8;
        int end = start + 8;
        if(stickerTasks != null) {
            for(int i = start; i < end; ++i) {
                if(i < 0 || i >= stickerTasks.length) {
                    continue;
                }
                PageOpenTracker task = stickerTasks[i];
                if(task == null || task.target.guid == null) {
                    continue;
                }
                task.start();
            }
        }
    }

    /**
     * Repeated onPageShow calls while already visible do nothing.
     */
    @Override
    public void onPageShow() {
        if(visible) {
            return;
        }
        onPageResume();
        visible = true;
    }

    @Override
    public void onPageHide() {
        visible = false;
    }

    /**
     * Message 74599 carries the package's stickers. The keyboard is told about them through
     * onInitFaceData before the pages are built.
     */
    private static class BigEmojiHandler extends Handler {
        WeakReference<BigEmojiFragment> mFragemnt;
        BigEmojiHandler(BigEmojiFragment bFragment) {
            mFragemnt = new WeakReference<BigEmojiFragment>(bFragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            BigEmojiFragment bEmojiFragment = mFragemnt.get();
            if (bEmojiFragment != null) {
                switch (msg.what) {
                case 74599:
                    if(msg.obj != null) {
                        List<Emoji> emojis = (List<Emoji>)msg.obj;
                        if(com.ixdetec.bqmmsdk.packages.EmojiCache.getInstance().getKeyboard() != null && bEmojiFragment.emojiPackage != null) {
                            com.ixdetec.bqmmsdk.packages.EmojiCache.getInstance().getKeyboard().onInitFaceData(bEmojiFragment.emojiPackage.getGuid(), emojis);
                        }
                        bEmojiFragment.showEmojiPages(emojis);
                        Logger.log("FaceFragment initWidget " + "-----end" + bEmojiFragment.emojiPackage.getName());
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

}
