/*
 * Shows one emoji package as swipeable pages of 7-column grids, with a row of radio-button dots
 * marking the current page. initData loads the package's emojis on a background thread, inserts a
 * delete key after every 20, and posts the list to SmallEmojiHandler. The handler then calls
 * showEmojiPages on its own thread, which builds the grids once. Taps send emojis or deletions to
 * the keyboard listener held by EmojiCache, and long presses and EmojiGridView preview callbacks
 * show an enlarged popup above the touched cell. The selected page is copied into the static
 * ResourceIds.selectedPage, so a fragment whose targetPage matches ResourceIds.selectedTab can
 * reopen on it.
 */
package com.ixdetec.bqmmsdk.emoji.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnezo.store.StoreManager;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.baseframe.utils.DensityUtil;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmsdk.adapter.EmojiThumbAdapter;
import com.ixdetec.bqmmsdk.adapter.ViewPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.event.upload.EmojiEvent;
import com.ixdetec.bqmmsdk.cache.ImageLoader;
import com.ixdetec.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.bqmmsdk.resourceutil.ResourceIds;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.bqmmsdk.ui.DrawableFactory;
import com.ixdetec.bqmmsdk.ui.EmojiLayouts;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmallEmojiFragment extends BaseFragment implements EmojiGridView.OnPreviewListener {
    
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    /**
     * Per-page sublists in page order, filled by showEmojiPages; onPreview and getFragmentKey read
     * them, so both see nothing until the emoji list has arrived.
     */
    private List<List<Emoji>> pageLists = new ArrayList<List<Emoji>>();
    
    private EmojiPackage emojiPackage;
    
    /**
     * Null until the first showEmojiPages call; once it is set, later calls skip rebuilding the
     * pages.
     */
    private GridView[] gridViews;
    private RadioButton[] radioButtons;
    /**
     * Holds only the most recently shown popup; dismissPopup closes this one alone.
     */
    private PopupWindow popupWindow;
    private int pageCount;
    /**
     * Index of the page the ViewPager last reported as selected; onPreview uses it to pick the
     * grid and sublist.
     */
    private int currentPage = 0;

    /**
     * A no-argument Handler runs messages on the looper of the thread that constructed the
     * fragment; the loader thread in initData posts its result here.
     */
    private Handler handler = new SmallEmojiHandler(this);
    private Activity activity;
    
    /**
     * Compared against ResourceIds.selectedTab; on a match, showEmojiPages restores the shared
     * last-viewed page.
     */
    private int targetPage;
    public void setTargetPage(int targetPage) {
        this.targetPage = targetPage;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = EmojiLayouts.createFragmentView(activity);
        // The layout factory stores a name-to-id map in the root view's tag, and the pager and dot
        // container are found through it.
        Map<String, Integer> idMap = (Map<String, Integer>) view.getTag();
        viewPager = (ViewPager) view.findViewById((Integer)idMap.get("fragmentChildViewPager"));
        tabContainer = (LinearLayout) view.findViewById((Integer)idMap.get("fragmentRadioGroup"));
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // If this argument is missing, the loader thread returns early and posts no message, so
        // the pages are never built.
        emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
        if(emojiPackage == null) {
            Logger.log(getClass().getSimpleName() + " line 69, emojipackage is null");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                EmojiDataManager downloadHelper = EmojiDataManager.getInstance();
                if(emojiPackage == null) {
                    return;
                }
                List<Emoji> emojisList = downloadHelper.getPackageEmojis(emojiPackage.getGuid());
                int count = emojisList.size();
                // Page count is the emoji count divided by 20, rounded up; for example, 45 emojis
                // give 3 pages.
                int page = (count % 20 == 0) ? (count / 20) : (count / 20 + 1);
                // every page holds 20 emojis followed by a delete key
                for(int i = 0 ; i < page; i++) {
                    Emoji tmpEmoji = new Emoji();
                    tmpEmoji.setEmoCode("delete_flag");
                    // Insert positions shift by one for each delete key already placed. With 45
                    // emojis, keys go at index 20 and then 41, and the last is appended after the
                    // remaining 5. The result is 48 items that split into 21-item slices, each
                    // ending in a delete key.
                    if (i == page - 1) {
                        emojisList.add(tmpEmoji);
                    } else {
                        emojisList.add((i + 1) * 20 + i, tmpEmoji);
                    }
                }
                // 74600 is the only code SmallEmojiHandler acts on; the list travels in obj.
                Message message = new Message();
                message.what = 74600;
                message.obj = emojisList;
                handler.sendMessage(message);
            }
        }).start();
    }
    
    /**
     * Builds the grids, dots and pager only on the first call. On every call it then reopens the
     * last viewed page if this fragment's tab is the selected one. Each page holds 21 items in 7
     * columns by 3 rows, matching the 20 emojis plus delete key laid out by initData.
     */
    protected void showEmojiPages(final List<Emoji> emojisList) {
        if(gridViews == null) {
            int count = emojisList.size();
            int GRID_EMOJI_COUNT = 21;
            // Ceiling division by 21: 48 items give 2 full pages plus one page of 6, so 3 pages.
            pageCount = count / GRID_EMOJI_COUNT + (count % GRID_EMOJI_COUNT == 0? 0 : 1);
            gridViews = new GridView[pageCount];
            radioButtons = new RadioButton[pageCount];
            for(int i = 0; i < pageCount; i++) {
                // subList returns views over emojisList; the end index is clamped to count so the
                // last page can be shorter.
                final List<Emoji> pageEmojis = 
                    emojisList.subList(i * GRID_EMOJI_COUNT,(i * GRID_EMOJI_COUNT + GRID_EMOJI_COUNT > count ? count : i * GRID_EMOJI_COUNT + GRID_EMOJI_COUNT));
                final EmojiGridView gridView = new EmojiGridView(activity);
                EmojiThumbAdapter tmpAdaper = new EmojiThumbAdapter(activity, pageEmojis);
                gridView.setNumColumns(7);
                gridView.setHorizontalSpacing(1);
                gridView.setVerticalSpacing(1);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(0);
                gridView.setPadding(2, 0, 2, 0);
                gridView.setBackgroundResource(android.R.color.transparent);
                gridView.setSelector(android.R.color.transparent);
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setOnPreviewListener(this);
                gridView.setGravity(Gravity.CENTER);
                gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                gridView.setAdapter(tmpAdaper);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The keyboard and its listener are looked up at tap time, so a tap does
                        // nothing while no keyboard or listener is registered.
                        DTStoreKeyboard dtSKB = EmojiCache.getInstance().getKeyboard();
                        if(dtSKB != null){
                            EmojiKeyboardListener listener = dtSKB.getListener();
                            if(listener != null) {
                                // Delete keys are recognised by their emo code, not by their
                                // position.
                                if(pageEmojis.get(position).getEmoCode().equals("delete_flag")){
                                    listener.deleteChar();
                                }
                                else {
                                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.1f,0.8f,1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    scaleAnimation.setDuration(100);
                                    view.startAnimation(scaleAnimation);
                                    listener.addEmoji(pageEmojis.get(position));

                                    BQMMEventParam bqmmEventParam = new BQMMEventParam();
                                    bqmmEventParam.setPackageId(pageEmojis.get(position).getPackageId());
                                    bqmmEventParam.setEmojiId(pageEmojis.get(position).getGuid());
                                    StoreManager.logEventWithParams(EmojiEvent.EventType.clickSmallEmojiOnKeyboard.toString(), bqmmEventParam);
                                }
                            }
                        }
                    }
                });
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        // The last item of each page is the delete key placed by initData, so it
                        // gets no preview. Returning true consumes the long press, so no item
                        // click follows it.
                        if(position != pageEmojis.size()-1){
                            showPopup(view, position, pageEmojis);
                            gridView.startPreview(position);
                        }
                        return true;
                    }
                });
                
                pageLists.add(pageEmojis);
                gridViews[i] = gridView;
                RadioButton radioButton = new RadioButton(activity);
                // The extra oval background is added only when there is more than one page.
                if (pageCount > 1) {
                    radioButton.setBackgroundDrawable(DrawableFactory.createOvalStateDrawable());
                }
                radioButton.setButtonDrawable(DrawableFactory.createOvalStateDrawable());
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ResourceIds.indicatorSize, ResourceIds.indicatorSize);
                params.leftMargin = DensityUtil.dip2px(10f);
                tabContainer.addView(radioButton, params);
                radioButtons[i] = radioButton;
            }
            
            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(gridViews);
            viewPager.setAdapter(viewPagerAdapter);
            ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // ResourceIds.selectedPage is static and shared across fragments; the restore
                    // step below reads it.
                    radioButtons[position].setChecked(true);
                    currentPage = position;
                    ResourceIds.selectedPage = position;
                }
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {}
                @Override
                public void onPageScrollStateChanged(int arg0) {}
            };
            viewPager.setOnPageChangeListener(pageChangeListener);
            // Guards the empty-package case, in which no dots exist.
            if (pageCount > 0) {
                radioButtons[viewPager.getCurrentItem()].setChecked(true);
            }
        }
        // restore the last viewed page when this is the selected tab
        if(targetPage == ResourceIds.selectedTab) {
            // Clamps the shared page to this package's range; for example, selectedPage 4 with 3
            // pages opens page 2.
            int page = ResourceIds.selectedPage < pageCount ? ResourceIds.selectedPage : (pageCount-1);
            viewPager.setCurrentItem(page);
        }
    }

    /**
     * Shows a 120dp-square enlargement of emojis[position] just above the cell view parent and
     * logs a long-press event. PNG main images load through ImageLoader into a plain ImageView;
     * any other image goes to an EmojiPreviewView sized 40dp.
     */
    @SuppressWarnings("deprecation")
    private void showPopup(View parent, int position,List<Emoji> emojis){
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundDrawable(BqmmDrawables.getDrawable("bqmm_pop_1.9.png", activity));
        layout.setPadding(DensityUtil.dip2px(5f),DensityUtil.dip2px(5f),DensityUtil.dip2px(5f),DensityUtil.dip2px(15f));
        if(emojis.get(position).getMainImage().endsWith(".png")){
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            ImageLoader.with(imageView).load(emojis.get(position).getMainImage());
            layout.addView(imageView);
        }
        else{
            EmojiPreviewView emojiPreviewView = new EmojiPreviewView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            emojiPreviewView.setEmojiSize(DensityUtil.dip2px(40f));
            emojiPreviewView.setLayoutParams(params);
            emojiPreviewView.setEmoji(emojis.get(position));
            layout.addView(emojiPreviewView);
        }
        popupWindow = new PopupWindow(layout,DensityUtil.dip2px(120f),DensityUtil.dip2px(120f));
        // The popup is not focusable, so it does not take input focus from the window beneath it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        //计算中心偏移
        if(position % 7 == 0){
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 
                    location[0],
                    location[1] - popupWindow.getHeight());
        }else if(position % 7 == 6){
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
        StoreManager.logEventWithParams(EmojiEvent.EventType.longPressSmallEmojiOnKeyboard.toString(), bqmmEventParam);
    }

    @Override
    public void onPreview(int position) {
        if(position == -1){
            dismissPopup();
            return;
        }
        // The cell view is taken from the grid of the page the pager last reported as selected.
        View parent = gridViews[currentPage].getChildAt(position);
        dismissPopup();
        if(position != pageLists.get(currentPage).size() - 1) {
            showPopup(parent, position, pageLists.get(currentPage));
        }
    }

    private void dismissPopup() {
        if(popupWindow != null){
            popupWindow.dismiss();
        }
    }
    
    /**
     * Jumps to the last page without the scroll animation, and does nothing before the view is
     * created.
     */
    public void showLastPage() {
        if(viewPager != null) {
            viewPager.setCurrentItem(pageCount - 1, false);
        }
    }

    public void showFirstPage() {
        if(viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    public String getFragmentKey() {
        // The key is the class name plus the package id of the first emoji, so it is null until
        // the pages are built and stays null for an empty package.
        if (pageLists.size() > 0) {
            List<Emoji> list = pageLists.get(0);
            if (list.size() > 0) {
                return SmallEmojiFragment.class.getName()+list.get(0).getPackageId();
            }
        }
        return null;
    }

    /**
     * Holds the fragment weakly so a pending load result does not keep a destroyed fragment alive;
     * a message that arrives after the fragment is collected is dropped.
     */
    private static class SmallEmojiHandler extends Handler {
        WeakReference<SmallEmojiFragment> mFragemnt;
        SmallEmojiHandler(SmallEmojiFragment tabFragment) {
            mFragemnt = new WeakReference<SmallEmojiFragment>(tabFragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            SmallEmojiFragment smallEmojiFragment = mFragemnt.get();
            if (smallEmojiFragment != null) {
                switch (msg.what) {
                case 74600:
                    smallEmojiFragment.showEmojiPages((List<Emoji>) msg.obj);
                    break;
                default:
                    break;
                }
            }
        }
        
    }
    
}
