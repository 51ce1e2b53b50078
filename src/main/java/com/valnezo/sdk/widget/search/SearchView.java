/*
 * Builds and runs a GIF search panel as a vertical stack: a top bar, a row of suggestion chips, a
 * result grid, and loading, error and empty panels that are created on first use. The top bar
 * toggles between a collapsed state (hot keyword chips plus a search icon) and an expanded state
 * (the search field), and the public show methods decide which state and which content area are
 * visible. `setHotKeywords` fills both chip rows from one list, and each chip, the search field's
 * IME action and the grid report back through the weakly held `SearchPanelListener`.
 * `ResultAdapter` wraps each `GifImage` in a `ResultHolder` stored as the cell's tag, so the
 * grid's click handler can read the result back without relying on position.
 */
package com.valnezo.sdk.widget.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.callback.SearchPanelListener;
import com.valnezo.sdk.ui.state.DisplayState;
import com.valnezo.sdk.image.ViewIds;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.sdk.widget.GifView;
import com.ixdetec.baseframe.model.GifImage;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索面板容器视图
 */
public final class SearchView extends LinearLayout {

    /**
     * Kept so later calls can build child views, load asset images and convert dp to pixels after
     * construction.
     */
    private Context context;

    // 搜索面板分为两个部分，顶部toolbar和搜索结果区域
    // 1. 顶部toolbar，包含4个内容，分别是close按钮、搜索框、热词列表和search按钮
    private RelativeLayout topBar;
    // 关闭按钮
    private ImageView closeButton;
    // 搜索框
    private RelativeLayout searchBar;
    /**
     * Created inside createSearchBar. Its text is sent to onKeywordSearch on the IME search
     * action, and keyword chips write their word into it before searching.
     */
    private EditText searchInput;
    /**
     * Its generated id anchors the search field's LEFT_OF rule, so it must exist before the
     * field's layout params are built.
     */
    private ImageView clearButton;
    // 搜索按钮
    private ImageView searchIcon;
    // 热词列表
    private FlowLayout hotKeywordLayout;

    // 搜索结果区域
    // 输入联想词列表
    private FlowLayout suggestionLayout;
    // 搜索结果展示表格
    private ResultGrid resultGrid;
    /**
     * Its items list is replaced wholesale by each non-empty showResults call.
     */
    private ResultAdapter resultAdapter;
    // 加载中视图
    private RelativeLayout loadingLayout;
    // 错误视图
    private RelativeLayout failLayout;
    // 空结果视图
    private RelativeLayout emptyLayout;

    // 搜索面板的回调监听器，目前只支持一个监听器
    public WeakReference<SearchPanelListener> callbackRef;

    // 我们设定的搜索面板顶部与底部的一致的留白
    private final int verticalPadding;

    /**
     * Passes null attributes, so no XML attributes are applied to the panel.
     */
    public SearchView(Context ctx) {
        this(ctx, null);
    }

    /**
     * Builds everything eagerly except the loading, error and empty panels. The order of addView
     * calls sets the vertical order: top bar, suggestions, grid, and then any lazily created
     * panels appended below them.
     */
    private SearchView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;

        // Starts as an empty reference so every callback site can call get() directly. Because the
        // reference is weak, the owner must keep its own strong reference to the listener, or
        // callbacks stop once it is collected.
        callbackRef = new WeakReference<SearchPanelListener>(null);

        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        int horizontalPadding;
        int itemSize;
        int searchBarHeight;
        int verticalSpace;
        int keywordFlowHSpace;
        int keywordFlowSpace;
        int suggestionFlowHSpace;
        int suggestionFlowVSpace;
        int suggestionFlowHPadding;

        // All sizes are dp converted to pixels for the current density, so the layout scales
        // across screens.
        suggestionFlowHSpace = DensityUtils.dpToPx(context, 4);
        suggestionFlowVSpace = DensityUtils.dpToPx(context, 6);
        verticalPadding = DensityUtils.dpToPx(context, 8);
        suggestionFlowHPadding = DensityUtils.dpToPx(context, 10);

        int topHeight;
        int divider;

        divider = DensityUtils.dpToPx(context, 1);
        keywordFlowHSpace = DensityUtils.dpToPx(context, 4);
        keywordFlowSpace = DensityUtils.dpToPx(context, 6);
        verticalSpace = DensityUtils.dpToPx(context, 8);
        // 3 × 8dp gives 24dp square buttons and chip rows.
        itemSize = (verticalSpace * 3);
        // 5 × 8dp gives a 40dp top bar, the same 40dp used as the fixed part of the height
        // reported in onGlobalLayout.
        topHeight = (verticalSpace * 5);
        horizontalPadding = DensityUtils.dpToPx(context, 10);
        // 3 × 10dp gives a 30dp search field inside the 40dp bar.
        searchBarHeight = (horizontalPadding * 3);

        LayoutParams layoutParams;
        RelativeLayout.LayoutParams relativeParams;
        int gap;
        int limit;

        // 构建topbar
        {
            topBar = new RelativeLayout(context);
            layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    topHeight);
            // Added first, so it stays at the top of this vertical layout.
            addView(topBar, layoutParams);

            // 构建关闭按钮
            {
                // 8dp shifted left once is 16dp, the gap between the close button and the right
                // edge.
                limit = (verticalSpace << 1);
                relativeParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
                relativeParams.rightMargin = limit;
                // If an anchor a rule points at is GONE, the view aligns with the parent instead.
                relativeParams.alignWithParent = true;
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                closeButton = new ImageView(context);
                // Generated before the search bar and search icon rules are built, because both
                // place themselves LEFT_OF this id.
                closeButton.setId(ViewIds.generateId());
                // On IOException the trace is printed and the button stays without an image, but
                // it is still added and clickable.
                try {
                    closeButton.setImageDrawable(new AssetDrawable(context.getResources(), "dt_search_page_close.png"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                topBar.addView(closeButton, relativeParams);
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens without a listener. With one, the keyboard is hidden
                        // before onClose so it does not linger after the panel goes away.
                        SearchPanelListener listener = callbackRef.get();
                        if (listener != null) {
                            dismissInput();
                            listener.onClose();
                        }
                    }
                });
            }

            // 构建搜索框
            {
                // Spans from the left edge to the close button. It starts GONE so the panel first
                // shows the collapsed hot-keyword state.
                searchBar = createSearchBar();
                relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, searchBarHeight);
                relativeParams.leftMargin = verticalSpace;
                relativeParams.alignWithParent = true;
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                relativeParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
                topBar.addView(searchBar, relativeParams);
                searchBar.setVisibility(GONE);
            }

            // 构建搜索按钮
            {
                // 24dp shifted right once is 12dp of margin on each side of the icon.
                gap = (itemSize >> 1);
                relativeParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
                relativeParams.rightMargin = gap;
                relativeParams.leftMargin = gap;
                relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // The hot keyword row anchors to this icon's id, so its own id is generated before
                // that row is built.
                relativeParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
                searchIcon = new ImageView(context);
                searchIcon.setId(ViewIds.generateId());
                try {
                    searchIcon.setImageDrawable(new AssetDrawable(context.getResources(), "dt_search_black.png"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                topBar.addView(searchIcon, relativeParams);
                searchIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches to the expanded state: the icon and hot keywords are hidden,
                        // the search field is shown and focused, the keyboard is forced open, and
                        // suggestions replace the result grid.
                        searchIcon.setVisibility(GONE);
                        hotKeywordLayout.setVisibility(GONE);
                        searchBar.setVisibility(VISIBLE);
                        searchInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                        }
                        suggestionLayout.setVisibility(VISIBLE);
                        resultGrid.setVisibility(GONE);
                        // Null checks are needed because these panels only exist after the first
                        // showLoading or showError call.
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(GONE);
                        }
                        if (failLayout != null) {
                            failLayout.setVisibility(GONE);
                        }
                    }
                });
            }

            // 构建热词列表
            {
                relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, itemSize);
                relativeParams.leftMargin = horizontalPadding;
                relativeParams.alignWithParent = true;
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Fills the space between the left padding and the search icon, and is configured
                // with setMaxLines(1).
                relativeParams.addRule(RelativeLayout.LEFT_OF, searchIcon.getId());
                hotKeywordLayout = new FlowLayout(context);
                hotKeywordLayout.setMaxLines(1);
                hotKeywordLayout.setHorizontalSpacing(keywordFlowHSpace);
                hotKeywordLayout.setVerticalSpacing(keywordFlowSpace);
                topBar.addView(hotKeywordLayout, relativeParams);
            }

            // 构建分割线
            {
                View view = new View(context);
                // A 1dp grey line along the bottom of the top bar, inset 6dp on each side.
                view.setBackgroundColor(0xFFD8D8D8);
                relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, divider);
                relativeParams.leftMargin = keywordFlowSpace;
                relativeParams.rightMargin = keywordFlowSpace;
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                topBar.addView(view, relativeParams);
            }
        }

        // 构建 Suggestion列表
        {
            // Holds the second copy of each hot keyword chip. It stays hidden until the search
            // icon is tapped, showSuggestions is called, or an empty result arrives.
            suggestionLayout = new FlowLayout(context);
            suggestionLayout.setMaxLines(2);
            suggestionLayout.setHorizontalSpacing(suggestionFlowHSpace);
            suggestionLayout.setVerticalSpacing(suggestionFlowVSpace);

            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = suggestionFlowHPadding;
            layoutParams.rightMargin = suggestionFlowHPadding;
            layoutParams.topMargin = verticalPadding;
            layoutParams.bottomMargin = verticalPadding;
            addView(suggestionLayout, layoutParams);
            suggestionLayout.setVisibility(GONE);
        }
        // 构建搜索结果展示区域
        {
            // The field is still null while the constructor runs, so this block always executes
            // once.
            if (resultGrid == null) {
                resultGrid = new ResultGrid(context);
                resultGrid.setNumColumns(4);
                // These padding and spacing values are raw pixels, unlike the dp-converted sizes
                // above.
                resultGrid.setPadding(10, 10, 10, 10);
                resultGrid.setHorizontalSpacing(10);
                resultGrid.setVerticalSpacing(10);
                resultAdapter = new ResultAdapter();
                resultGrid.setVisibility(GONE);
                resultGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        SearchPanelListener listener = callbackRef.get();
                        if (listener == null) {
                            // no need to do anything
                            return;
                        }

                        // Load-more is checked only when scrolling stops, and only if the last
                        // visible position reaches count - 1. For example, with 20 results plus
                        // the header row the count is 21, so reaching position 20 calls
                        // onLoadMore, provided canLoadMore() returns true.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                                if (listener.canLoadMore()) {
                                    listener.onLoadMore();
                                }
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
                resultGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(resultGrid, layoutParams);
                // A header row that holds only a centred footer image of 106 × 14dp with 10dp
                // margins above and below.
                RelativeLayout hook = new RelativeLayout(context);
                int hookWidth = DensityUtils.dpToPx(context, 106);
                int hookHeight = DensityUtils.dpToPx(context, 14);
                int hookMargin = DensityUtils.dpToPx(context, 10);
                ImageView hookImage = new ImageView(context);
                hookImage.setImageDrawable(AssetDrawable.create(context, "dt_icon_shop_footer.png"));
                relativeParams = new RelativeLayout.LayoutParams(hookWidth, hookHeight);
                relativeParams.alignWithParent = true;
                relativeParams.topMargin = hookMargin;
                relativeParams.bottomMargin = hookMargin;
                relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                hookImage.setLayoutParams(relativeParams);
                hook.addView(hookImage);
                // Added with null data and a false flag, so it is not treated as a result item.
                resultGrid.addHeaderView(hook, null, false);
                resultGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The result is read from the cell's tags rather than from position, so
                        // the header row does not shift the lookup.
                        ItemHolder holder = (ItemHolder)v.getTag();
                        GifView item = holder.view;
                        ResultHolder resultHolder = (ResultHolder) item.getTag();
                        // A cell still in REMOTE state retries loading its GIF, using the same URL
                        // fallback as getView. Only a cell in LOCAL state hands its result to
                        // onGifSelected.
                        if (item.getState() == DisplayState.ItemType.REMOTE) {
                            item.setTag(resultHolder);
                            String gifUrl = null;
                            GifImage result = resultHolder.result;
                            // The URL order is preferred, then secondary, then fallback. An empty
                            // string counts as missing for the first two, while the fallback is
                            // used as is.
                            if (!TextUtils.isEmpty(result.getPreferredImageUrl())) {
                                gifUrl = result.getPreferredImageUrl();
                            } else if (!TextUtils.isEmpty(result.getSecondaryImageUrl())) {
                                gifUrl = result.getSecondaryImageUrl();
                            } else {
                                gifUrl = result.getFallbackImageUrl();
                            }
                            if (gifUrl != null) {
                                // Passes -1, -1 and the 8dp verticalPadding with the same
                                // arguments getView uses, so a retried cell loads the same way as
                                // on first bind.
                                item.setGif(gifUrl, -1, -1, verticalPadding, true, null);
                                if (result.needsShowReport()) {
                                    ValnezoSdkHandler.reportGifShown(result.getTrackingInfo(), result.getId());
                                }
                            }
                        }
                        if (item.getState() == DisplayState.ItemType.LOCAL) {
                            SearchPanelListener listener = callbackRef.get();
                            if (listener != null && resultHolder.result != null) {
                                listener.onGifSelected(resultHolder.result);
                            }
                        }
                    }
                });
                resultGrid.setAdapter(resultAdapter);
            }
        }

        // 布局变化时把面板顶部所需的高度通知给监听器
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass. It reports 40dp plus the suggestion row's height plus
                // 8dp above and below. For example, at density 2 with suggestions 100px tall this
                // gives 80 + 100 + 16 + 16 = 212px.
                SearchPanelListener listener = callbackRef.get();
                if (listener != null) {
                    int fixedHeight = DensityUtils.dpToPx(context, 40);
                    int inputHeight = suggestionLayout.getHeight();
                    listener.onKeyboardHeightChanged(fixedHeight + inputHeight + verticalPadding + verticalPadding);
                }
            }
        });
    }

    /**
     * Hides the grid and any created status panels but leaves the top bar in whatever state it is
     * in.
     */
    public final void showSuggestions() {
        suggestionLayout.setVisibility(VISIBLE);
        resultGrid.setVisibility(GONE);
        if (failLayout != null) {
            failLayout.setVisibility(GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(GONE);
        }
    }

    /**
     * The loading panel is built once, appended after the grid, and only toggled on later calls.
     * Unlike showError, it leaves the top bar unchanged.
     */
    public final void showLoading() {
        if (loadingLayout == null) {
            loadingLayout = new RelativeLayout(context);
            LayoutParams layoutParams;
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(loadingLayout, layoutParams);
            ImageView loading = new ImageView(context);
            try {
                loading.setImageDrawable(new AssetDrawable(context.getResources(), "dt_loading.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A 60dp loading image centred in the area the hidden grid would take.
            int dimen = DensityUtils.dpToPx(context, 60);
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(dimen, dimen);
            loadingParams.alignWithParent = true;
            loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            loadingLayout.addView(loading, loadingParams);
        }
        suggestionLayout.setVisibility(GONE);
        resultGrid.setVisibility(GONE);
        if (failLayout != null) {
            failLayout.setVisibility(GONE);
        }
        loadingLayout.setVisibility(VISIBLE);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(GONE);
        }
    }

    /**
     * Builds the error panel once: a centred column with a 144 × 80dp image and a grey message. It
     * then forces the expanded search field so the user can edit the query and retry.
     */
    public final void showError() {
        if (failLayout == null) {
            failLayout = new RelativeLayout(context);
            LayoutParams layoutParams;
            int textHeight;
            int textTopMargin;
            int dimen;
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(failLayout, layoutParams);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(VERTICAL);
            RelativeLayout.LayoutParams relativeLayoutParams;
            relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.alignWithParent = true;
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            failLayout.addView(linearLayout, relativeLayoutParams);
            ImageView errorImage = new ImageView(context);
            try {
                errorImage.setImageDrawable(new AssetDrawable(context.getResources(), "dt_load_fail.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            dimen = DensityUtils.dpToPx(context, 144);
            textHeight = DensityUtils.dpToPx(context, 80);
            layoutParams = new LinearLayout.LayoutParams(dimen, textHeight);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            linearLayout.addView(errorImage, layoutParams);
            TextView errorText = new TextView(context);
            errorText.setText("网络故障，请检查网络再重试？");
            errorText.setTextColor(0xFFD8D8D8);
            errorText.setTextSize(16);
            textTopMargin = DensityUtils.dpToPx(context, 10);
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = textTopMargin;
            linearLayout.addView(errorText, layoutParams);
        }

        // 加载失败显示搜索框
        searchIcon.setVisibility(GONE);
        hotKeywordLayout.setVisibility(GONE);
        searchBar.setVisibility(VISIBLE);
        // Focus is dropped so the field is shown but not active while the error is on screen.
        if (searchInput.hasFocus()) {
            searchInput.clearFocus();
        }
        suggestionLayout.setVisibility(GONE);
        if (loadingLayout != null) {
            loadingLayout.setVisibility(GONE);
        }
        resultGrid.setVisibility(GONE);
        failLayout.setVisibility(VISIBLE);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(GONE);
        }
    }

    /**
     * With null or empty results, it shows the empty panel with the suggestions above it and
     * returns without touching the adapter, so the old items stay in it. Otherwise demoteInput
     * collapses the top bar back to hot keywords, or else keeps the search field shown.
     */
    public final void showResults(List<GifImage> results, boolean reset, boolean demoteInput) {
        if (results == null || results.size() == 0) {
            {
                // Created on the first empty result, then reused.
                if (emptyLayout == null) {
                    emptyLayout = new RelativeLayout(context);
                    LayoutParams layoutParams;
                    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    addView(emptyLayout, layoutParams);
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(VERTICAL);
                    RelativeLayout.LayoutParams relativeLayoutParams;
                    relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    relativeLayoutParams.alignWithParent = true;
                    relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    emptyLayout.addView(linearLayout, relativeLayoutParams);
                    TextView errorText = new TextView(context);
                    errorText.setText("无搜索结果，不如尝试下别的关键字？");
                    errorText.setTextColor(0xFFD8D8D8);
                    errorText.setTextSize(16);
                    errorText.setSingleLine();
                    layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    linearLayout.addView(errorText, layoutParams);
                }
                {
                    // Suggestions stay visible above the empty message so the user can pick
                    // another keyword at once.
                    suggestionLayout.setVisibility(VISIBLE);
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    resultGrid.setVisibility(GONE);
                    if (failLayout != null) {
                        failLayout.setVisibility(GONE);
                    }
                    emptyLayout.setVisibility(VISIBLE);
                }
                return;
            }
        }
        if (demoteInput) {
            searchIcon.setVisibility(VISIBLE);
            hotKeywordLayout.setVisibility(VISIBLE);
            searchBar.setVisibility(GONE);
        } else {
            searchIcon.setVisibility(GONE);
            hotKeywordLayout.setVisibility(GONE);
            searchBar.setVisibility(VISIBLE);
        }
        suggestionLayout.setVisibility(GONE);
        resultGrid.setVisibility(VISIBLE);
        if (loadingLayout != null) {
            loadingLayout.setVisibility(GONE);
        }
        if (failLayout != null) {
            failLayout.setVisibility(GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(GONE);
        }
        // Hides the keyboard only if the search field has focus; the container's focus is cleared
        // in every case.
        dismissInput();
        // Builds a new list each call, so the adapter's contents are replaced rather than
        // extended. A load-more page must therefore arrive together with the earlier results to
        // keep them shown.
        List<ResultHolder> items = new ArrayList<ResultHolder>();
        for (int i = 0; i < results.size(); i++) {
            ResultHolder holder = new ResultHolder();
            holder.result = results.get(i);
            items.add(holder);
        }
        resultAdapter.items = items;
        resultAdapter.notifyDataSetChanged();
        // When reset is true, the grid also scrolls smoothly back to the top, the usual case for a
        // new search as opposed to a further page.
        if (reset) {
            resultAdapter.notifyDataSetChanged();
            resultGrid.smoothScrollToPosition(0);
        } else {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Null leaves the current chips in place, while an empty list clears both rows. Each keyword
     * gets two separate chip views, because a view can have only one parent. Duplicate keywords
     * give duplicate chips.
     */
    public final void setHotKeywords(List<String> keywords) {
        if (keywords == null) {
            return;
        }
        hotKeywordLayout.removeAllViews();
        suggestionLayout.removeAllViews();
        for (int i = 0; i < keywords.size(); i++) {
            String key = keywords.get(i);
            // 顶部的关键词列表
            KeywordChip chip = createKeywordView(key, true);
            hotKeywordLayout.addView(chip);
            // 联想词列表
            chip = createKeywordView(key, false);
            suggestionLayout.addView(chip);
        }
    }

    /**
     * Returns a rounded chip container with the clear button on the right, a grey search icon on
     * the left and the text field between them. As a side effect it assigns clearButton and
     * searchInput, so it must run before anything uses those fields.
     */
    private RelativeLayout createSearchBar() {
        KeywordChip searchBar = new KeywordChip(context);
        int itemSize;
        int horizontalPadding;
        // Uses 6dp side padding and 20dp icons inside the 30dp bar.
        horizontalPadding = DensityUtils.dpToPx(context, 6);
        itemSize = DensityUtils.dpToPx(context, 20);
        RelativeLayout.LayoutParams layoutParams;

        // 右侧清除按钮
        {
            layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
            layoutParams.rightMargin = horizontalPadding;
            layoutParams.alignWithParent = true;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            clearButton = new ImageView(context);
            clearButton.setId(ViewIds.generateId());
            try {
                clearButton.setImageDrawable(new AssetDrawable(context.getResources(), "dt_edit_text_clear.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            searchBar.addView(clearButton, layoutParams);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text does not start a search or change the panel state.
                    searchInput.setText(null);
                }
            });
        }

        // 左侧搜索图标
        ImageView leftIcon;
        {
            layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
            layoutParams.leftMargin = horizontalPadding;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftIcon = new ImageView(context);
            leftIcon.setId(ViewIds.generateId());
            try {
                leftIcon.setImageDrawable(new AssetDrawable(context.getResources(), "dt_search_gray.png"));
            } catch (IOException e) {
                e.printStackTrace();
            }
            searchBar.addView(leftIcon, layoutParams);
        }

        // 中间搜索框
        {
            DTGifKeyboardConfigProvider config = ValnezoCore.getGifKeyboardConfigProvider();
            // Fill, border, radius, text colour and typeface all come from the global keyboard
            // config. The border is enabled only when its configured width is above 0, and the
            // radius is converted from dp.
            searchBar.setFillColor(config.searchTextBackgroundColor(), true);
            searchBar.setBorder(config.searchTextBorderColor(), config.searchTextBorderWidthDp() > 0);
            searchBar.setCornerRadius(DensityUtils.dpToPx(context, config.searchTextBorderRadiusDp()));
            searchInput = new EditText(context);
            searchInput.setTextSize(16);
            searchInput.setTextColor(config.searchTextColor());
            searchInput.setTypeface(config.searchTextTypeface());
            // Zero padding lets the single-line text fit and centre within the 30dp bar.
            searchInput.setPadding(0, 0, 0, 0);
            searchInput.setSingleLine();
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action with non-empty text triggers onKeywordSearch.
                    // Returning false leaves the action unconsumed, so the default IME handling
                    // still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String content = searchInput.getText().toString();
                        if (content.length() > 0) {
                            SearchPanelListener listener = callbackRef.get();
                            if (listener != null) {
                                listener.onKeywordSearch(content);
                            }
                        }
                    }
                    return false;
                }
            });
            // setBackground only exists from API 16, so older versions use the deprecated setter.
            // Both remove the EditText's default underline.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                searchInput.setBackground(null);
            } else {
                searchInput.setBackgroundDrawable(null);
            }
            EditText editText = searchInput;
            // 通过反射把光标颜色改为浅灰色
            try
            {
                // Reads private TextView fields by reflection to tint the cursor. Any exception,
                // such as a field that does not exist on the running Android version, is swallowed
                // and the default cursor stays.
                Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                int mCursorDrawableRes = f.getInt(editText);
                f = TextView.class.getDeclaredField("mEditor");
                f.setAccessible(true);
                Object editor = f.get(editText);
                Drawable drawable = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
                int c = 0xffd8d8d8;
                drawable.setColorFilter(c, PorterDuff.Mode.SRC_IN);
                // The same tinted drawable fills both cursor slots.
                Drawable[] drawables = { drawable, drawable };
                f = editor.getClass().getDeclaredField("mCursorDrawable");
                f.setAccessible(true);
                f.set(editor, drawables);
            }
            catch (Exception e)
            {
            }
            // The width wraps content, but the RIGHT_OF and LEFT_OF rules stretch the field
            // between the left icon and the clear button.
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.rightMargin = horizontalPadding;
            layoutParams.leftMargin = horizontalPadding;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, leftIcon.getId());
            layoutParams.addRule(RelativeLayout.LEFT_OF, clearButton.getId());
            searchBar.addView(searchInput, layoutParams);
        }
        return searchBar;
    }

    /**
     * Create a keyword chip.
     *
     * @param keyword   the keyword text
     * @param inputFlag true if the chip is shown in the top bar, false if it is shown in the suggestion list
     * @return the chip view
     */
    private KeywordChip createKeywordView(final String keyword, final boolean inputFlag) {
        // Builds one chip and its click handling. The same config keys style both top bar and
        // suggestion chips, so only inputFlag tells them apart.
        KeywordChip keywordView = new KeywordChip(context);
        TextView textView;
        RelativeLayout.LayoutParams layoutParams;
        int gap = DensityUtils.dpToPx(context, 2);
        int limit;
        // The text gets 2dp of margin above and below, and 2dp shifted left twice, which is 8dp,
        // on each side.
        limit = (gap << 2);
        DTGifKeyboardConfigProvider config = ValnezoCore.getGifKeyboardConfigProvider();
        keywordView.setFillColor(config.hotKeywordBackgroundColor(), true);
        keywordView.setBorder(config.hotKeywordBorderColor(), config.hotKeywordBorderWidthDp() > 0);
        keywordView.setCornerRadius(DensityUtils.dpToPx(context, config.hotKeywordBorderRadiusDp()));
        textView = new TextView(context);
        textView.setTextSize(16);
        textView.setText(keyword);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(config.hotKeywordColor());
        textView.setTypeface(config.hotKeywordTypeface());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.topMargin = gap;
        layoutParams.bottomMargin = gap;
        layoutParams.leftMargin = limit;
        layoutParams.rightMargin = limit;
        keywordView.addView(textView, layoutParams);
        keywordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener, the chip fills the search field, hides the keyboard, starts the
                // search and expands the top bar. The analytics event below is posted even when no
                // listener is set.
                SearchPanelListener listener = callbackRef.get();
                if (listener != null) {
                    searchInput.setText(keyword);
                    dismissInput();
                    listener.onKeywordSearch(keyword);
                    searchBar.setVisibility(VISIBLE);
                    searchIcon.setVisibility(GONE);
                    hotKeywordLayout.setVisibility(GONE);
                }
                HashMap<String, Object> params = new HashMap<String, Object>(2);
                params.put("keyword", keyword);
                // Reports 0 for top bar chips and 1 for suggestion chips, the inverse of
                // inputFlag.
                params.put("input", (inputFlag ? 0 : 1));
                ValnezoSdkHandler.postEvent("hotkeywordClicked", params);
            }
        });
        return keywordView;
    }

    /**
     * The keyboard is hidden using this view's window token, but only when the search field holds
     * focus.
     */
    private void dismissInput() {
        if (searchInput.hasFocus()) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            searchInput.clearFocus();
        }
        clearFocus();
    }

    /**
     * holder for the gif view of a grid cell.
     */
    static final class ItemHolder {
        /**
         * Attached as the cell's tag when a cell is first built, so recycled cells find their
         * GifView without a lookup.
         */
        private GifView view;
    }

    /**
     * Stored as the GifView tag, so a click can find the GifImage behind a cell.
     */
    static class ResultHolder {
        /**
         * Placed as the GifView's tag in getView and read back in the grid's click handler.
         */
        private GifImage result;
    }

    /**
     * Adapter for displaying image results.
     */
    final class ResultAdapter extends BaseAdapter {
        /**
         * A raw list whose elements are ResultHolder, replaced by showResults. Null counts as
         * empty.
         */
        List items;

        @Override
        public int getCount() {
            // Null items give 0, so the grid shows only its header row.
            return (items != null ? items.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return (items != null ? items.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids are not stable when the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // A cell is built only when nothing is offered for reuse. The loading image serves as
            // both placeholder and overlay.
            if (convertView == null) {
                holder = new ItemHolder();
                RoundedLinearLayout layout = new RoundedLinearLayout(context);
                GifView imageView = new GifView(context);
                AssetDrawable loadingDrawable = null;
                try {
                    loadingDrawable = new AssetDrawable(context.getResources(), "dt_loading.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageView.setPlaceholder(loadingDrawable);
                imageView.setOverlay(loadingDrawable);
                LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layout.addView(imageView, layoutParams);
                convertView = layout;
                holder.view = imageView;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder)convertView.getTag();
            }

            // The bounds check skips binding for out-of-range positions, so the recycled cell
            // keeps whatever it showed before.
            if (items != null && position < items.size()) {
                GifView item = holder.view;
                ResultHolder resultHolder = (ResultHolder) items.get(position);
                // Lets the click handler recover this cell's result regardless of the header
                // offset.
                item.setTag(resultHolder);
                String gifUrl = null;
                GifImage result = resultHolder.result;
                if (!TextUtils.isEmpty(result.getPreferredImageUrl())) {
                    gifUrl = result.getPreferredImageUrl();
                } else if (!TextUtils.isEmpty(result.getSecondaryImageUrl())) {
                    gifUrl = result.getSecondaryImageUrl();
                } else {
                    gifUrl = result.getFallbackImageUrl();
                }
                if (gifUrl != null) {
                    item.setGif(gifUrl, -1, -1, verticalPadding, true, null);
                    // Runs on every bind, including rebinding after scrolling back, whenever
                    // needsShowReport() returns true at that moment.
                    if (result.needsShowReport()) {
                        ValnezoSdkHandler.reportGifShown(result.getTrackingInfo(), result.getId());
                    }
                }
            }
            return convertView;
        }
    }
}
