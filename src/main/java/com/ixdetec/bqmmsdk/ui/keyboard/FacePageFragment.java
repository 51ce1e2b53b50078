/*
 * Shows the emojis of one package as swipeable pages of 8 cells in 4 columns, with a row of
 * radio-button dots under the pager marking the current page. The list comes from setEmojis if
 * that is called before initData; otherwise FaceDataLoader reads it on a worker thread and hands
 * it to handler. setupPages then builds each page's grid, listeners and dot. Taps forward the
 * page's emoji to keyBoardListener, while long presses and InnerGridView check changes open a
 * preview popup above the cell. PageChangeListener writes radioButtons and currentPage, which
 * onCheckChanged reads to find the visible page.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdetec.baseframe.ui.SupportFragment;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.baseframe.utils.StringUtils;
import com.ixdetec.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawableLoader;
import com.ixdetec.bqmmsdk.codexml.LayoutResources;
import com.ixdetec.bqmmsdk.widget.GifMovieView;
import com.ixdetec.bqmmsdk.widget.InnerGridView;
import com.ixdetec.bqmmsdk.widget.InnerGridView.OnCheckChangeListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacePageFragment extends SupportFragment implements OnCheckChangeListener {
    /**
     * Captured in inflaterView and used as context by the page builders and FaceDataLoader, so it
     * is null until the view exists.
     */
    Activity aty;
    private ViewPager facePager;
    private LinearLayout pointLayout;
    private GridView[] gridViews;
    /**
     * One dot per page, indexed like gridViews; package-visible because PageChangeListener checks
     * them.
     */
    RadioButton[] radioButtons;
    BQMMKeyBoardListener keyBoardListener;
    IFaceFragmentListener faceFragmentListener;
    private PopupWindow previewPopup;
    /**
     * Each page's sublist in page order, parallel to gridViews, so onCheckChanged can map a cell
     * back to its emoji list.
     */
    private List<List<Emoji>> pageLists = new ArrayList<List<Emoji>>();
    /**
     * Index of the visible page, kept current by PageChangeListener.
     */
    int currentPage = 0;

    EmojiPackage emojiPackage;
    /**
     * Set through setEmojis; when it is non-empty at initData time, it replaces the database load.
     */
    private List<Emoji> pendingEmojis;
    /**
     * Page count from setupPages; scrollToLast targets pageCount - 1.
     */
    private int pageCount;

    @SuppressLint("HandlerLeak")
    Handler handler = new FacePageHandler(this);

    @SuppressLint("InflateParams")
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        aty = getActivity();
        View view = LayoutResources.getLayout(aty);
        @SuppressWarnings("unchecked")
        Map<String, Integer> map = (Map<String, Integer>) view.getTag();
        facePager = (ViewPager) view.findViewById(map.get("frag_pager_face"));
        pointLayout = (LinearLayout) view.findViewById(map.get("frag_point"));
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The argument must be an EmojiPackage; a null one is only logged, and FaceDataLoader then
        // posts nothing.
        emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
        if (emojiPackage == null) {
            KJLoger.debug("emojiPackage is null in FacePageFragment");
        }
        // Preset emojis build the pages at once on this thread; otherwise the database read runs
        // on a new thread.
        if (pendingEmojis != null && pendingEmojis.size() > 0) {
            setupPages(pendingEmojis);
            return;
        }
        new Thread(new FaceDataLoader(this)).start();
    }

    protected final void setupPages(List<Emoji> emojis) {
        // Null or empty input leaves the pager without pages.
        if (emojis == null || emojis.size() <= 0) {
            return;
        }
        // 8 emojis per page, laid out in 4 columns
        int pageSize = 8;
        int allSize = emojis.size();
        // Ceiling division: 19 emojis give 19 / 8 = 2 full pages plus 1 for the remaining 3, so 3
        // pages.
        pageCount = allSize / pageSize + (allSize % pageSize == 0 ? 0 : 1);
        gridViews = new GridView[pageCount];
        radioButtons = new RadioButton[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // The last page is clamped to allSize: for 19 emojis, page 2 covers indices 16 up to
            // 19 exclusive, holding 3 cells.
            int stopIndex = i * pageSize + pageSize > allSize ? allSize : i * pageSize + pageSize;
            int startIndex = i * pageSize;
            // subList returns a view backed by emojis, so later structural changes to that list
            // would disturb the pages.
            List<Emoji> someEmojis = emojis.subList(startIndex, stopIndex);
            InnerGridView gridView = new InnerGridView(aty);
            EmojiGridAdapter adapter = new EmojiGridAdapter(someEmojis, aty, false);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(4);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(1);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setVerticalScrollBarEnabled(false);
            // The fragment receives the grid's check changes, which drive the preview popup
            // through onCheckChanged.
            gridView.setOnCheckChangeListener(this);
            gridView.setPadding(5, 0, 5, 0);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            gridView.setLayoutParams(params);
            gridView.setGravity(Gravity.CENTER);
            // Both listeners get the page's sublist, so the positions they receive are relative to
            // that page.
            gridView.setOnItemClickListener(new PageItemClickListener(this, someEmojis));
            gridView.setOnItemLongClickListener(new PageItemLongClickListener(this, someEmojis, gridView));
            gridViews[i] = gridView;
            pageLists.add(someEmojis);
            RadioButton radioButton = new RadioButton(aty);
            radioButton.setBackgroundDrawable(BqmmDrawableLoader.loadDefaultDrawable(aty));
            // Each dot is 8 by 8 pixels with a 10 pixel left gap.
            RadioGroup.LayoutParams params2 = new RadioGroup.LayoutParams(8, 8);
            params2.leftMargin = 10;
            pointLayout.addView(radioButton, params2);
            radioButtons[i] = radioButton;
        }
        radioButtons[facePager.getCurrentItem()].setChecked(true);

        FacePagerAdapter pagerAdapter = new FacePagerAdapter(this, gridViews);
        facePager.setAdapter(pagerAdapter);
        // From here PageChangeListener keeps the checked dot and currentPage in sync with swipes.
        facePager.setOnPageChangeListener(new PageChangeListener(this));
        radioButtons[facePager.getCurrentItem()].setChecked(true);
    }

    @SuppressLint("NewApi")
    final void showPreview(View clickView, int position, List<Emoji> emojis) {
        LinearLayout wrapperLayout = new LinearLayout(aty);
        wrapperLayout.setGravity(Gravity.CENTER);
        wrapperLayout.setBackgroundDrawable(BqmmDrawableLoader.loadDrawable("bqmm_pop_1.9.png", aty));
        // The bottom padding is 15dp against 5dp on the other sides, leaving extra room at the
        // bottom of the popup background.
        wrapperLayout.setPadding(DensityUtils.dip2px(aty, 5), DensityUtils.dip2px(aty, 5),
                DensityUtils.dip2px(aty, 5), DensityUtils.dip2px(aty, 15));
        View view;
        FrameLayout.LayoutParams layoutParams = null;
        if (emojis.get(position).getMainImage().endsWith(".png")) {
            view = new ImageView(aty);
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            view.setLayoutParams(layoutParams);
            Glide.with(aty).load(emojis.get(position).getMainImage()).override(DensityUtils.dip2px(aty, 90), DensityUtils.dip2px(aty, 90)).into((ImageView) view);
        } else {
            view = new GifMovieView(aty);
            layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            ((GifMovieView) view).setLayoutParams(layoutParams);
            if (emojis.get(position).getPathofImage() != null) {
                ((GifMovieView) view).setMovieResourceByUri(emojis.get(position).getPathofImage());
            } else {
                ((GifMovieView) view).setResource(StringUtils.decodestr(emojis.get(position).getMainImage()));
            }

        }
        wrapperLayout.addView(view);
        previewPopup = new PopupWindow(wrapperLayout, DensityUtils.dip2px(aty, 120),
                DensityUtils.dip2px(aty, 120));
        // Not focusable, so the popup takes no input focus; outside touches can dismiss it.
        previewPopup.setFocusable(false);
        previewPopup.setOutsideTouchable(true);
        int[] clickLocation = new int[2];
        // These are screen coordinates, matching showAtLocation with NO_GRAVITY. Each y below is
        // the cell top minus the popup height, so the popup sits right above the cell.
        clickView.getLocationOnScreen(clickLocation);
        // First column aligns left, last column aligns right, the others are centered
        if (position % 4 == 0) {
            // position % 4 is the cell's column, since every grid has 4 columns.
            previewPopup.showAtLocation(clickView, Gravity.NO_GRAVITY, clickLocation[0], clickLocation[1]
                    - previewPopup.getHeight());
        } else if (position % 4 == 3) {
            // Example: a cell at x 300 that is 100 px wide, with a 360 px popup, gives 300 - 260 =
            // 40, so the right edges of the popup and the cell meet.
            previewPopup.showAtLocation(clickView, Gravity.NO_GRAVITY, clickLocation[0]
                    - (previewPopup.getWidth() - clickView.getWidth()), clickLocation[1] - previewPopup.getHeight());
        } else {
            // With the same numbers, 300 - (360 - 100) / 2 = 170, which centers the popup over the
            // cell.
            previewPopup.showAtLocation(clickView, Gravity.NO_GRAVITY, clickLocation[0]
                    - (previewPopup.getWidth() - clickView.getWidth()) / 2, clickLocation[1] - previewPopup.getHeight());
        }

    }

    public final void setKeyBoardListener(BQMMKeyBoardListener keyBoardListener2) {
        keyBoardListener = keyBoardListener2;
    }

    /**
     * -1 closes the preview. Any other position is used as a child index in the grid of
     * currentPage, and the open preview is closed before the new one is shown.
     */
    @Override
    public void onCheckChanged(int position) {
        if (position == -1) {
            dismissPreview();
            return;
        }
        // Relies on currentPage matching the visible page, so the cell is taken from the grid the
        // user touched.
        View clickView = gridViews[currentPage].getChildAt(position);
        dismissPreview();
        showPreview(clickView, position, pageLists.get(currentPage));
    }

    /**
     * Does nothing when no preview has been shown yet.
     */
    private void dismissPreview() {
        if (previewPopup != null) {
            previewPopup.dismiss();
        }
    }

    public final void setFaceFragmentListener(IFaceFragmentListener faceFragmentListener2) {
        faceFragmentListener = faceFragmentListener2;
    }

    /**
     * pendingEmojis is read only in initData, so this must be called before that to replace the
     * database load.
     */
    public final void setEmojis(List<Emoji> emojis2) {
        pendingEmojis = emojis2;
    }

    /**
     * Jumps to the last page without animation; it is skipped while the pager is still null.
     */
    public final void scrollToLast() {
        if (facePager != null) {
            facePager.setCurrentItem(pageCount - 1, false);
        }
    }

    /**
     * Jumps to the first page without animation, under the same null check.
     */
    public final void scrollToFirst() {
        if (facePager != null) {
            facePager.setCurrentItem(0, false);
        }
    }


}
