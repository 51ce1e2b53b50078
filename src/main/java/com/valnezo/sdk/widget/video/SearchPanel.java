package com.valnezo.sdk.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.sdk2.promotion.model.api.GifInfo;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.callback.SearchListener;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.image.IdGenerator;
import com.valnezo.sdk.image.ViewUtil;
import com.valnezo.sdk.loader.PagedLoader;
import com.valnezo.sdk.model.codec.EncodedText;
import com.valnezo.sdk.visible.state.StatefulMedia.LoadState;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.sdk.widget.video.ratio.PromotionListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Vertical panel: a search bar, a hidden dropdown of hot keywords, then the result list. The
 * loading and error views are created on first use and appended after the list, so each state
 * method hides the others explicitly.
 */
public class SearchPanel extends LinearLayout {

    private final Context context;

    private RelativeLayout searchBar;
    private RelativeLayout searchBox;

    private ImageView closeButton;
    private ImageView searchButton;
    private ImageView clearButton;

    private EditText searchEdit;

    private FlowLayout inlineKeywordFlow;
    private FlowLayout dropdownKeywordFlow;

    private RelativeLayout emptyView;
    private RelativeLayout errorView;
    private RelativeLayout loadingView;

    private final int panelPadding;

    public SearchListener listener;

    private final PromotionListAdapter gifAdapter;

    private ListView resultList;

    public SearchPanel(Context context, ArrayList<PagedLoader.PageItem> source) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);

        int flowHorizontalSpacing = DisplayUtils.dpToPx(this.context, 4);
        int flowVerticalSpacing = DisplayUtils.dpToPx(this.context, 6);
        this.panelPadding = DisplayUtils.dpToPx(this.context, 8);
        int flowMarginLeft = DisplayUtils.dpToPx(this.context, 10);

        // Added first so the bar sits at the top. It also creates inlineKeywordFlow, searchBox,
        // searchEdit and the buttons that the other methods use.
        createSearchBar();

        dropdownKeywordFlow = new FlowLayout(this.context);
        dropdownKeywordFlow.setMaxLines(2);
        dropdownKeywordFlow.setHorizontalSpacing(flowHorizontalSpacing);
        dropdownKeywordFlow.setVerticalSpacing(flowVerticalSpacing);

        LayoutParams flowLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flowLP.leftMargin = flowMarginLeft;
        flowLP.rightMargin = flowMarginLeft;
        flowLP.topMargin = panelPadding;
        flowLP.bottomMargin = panelPadding;
        dropdownKeywordFlow.setVisibility(GONE);
        this.addView(dropdownKeywordFlow, flowLP);

        // The adapter must exist before createResultList, which attaches the item click listener
        // and sets the adapter on the list.
        this.gifAdapter = new PromotionListAdapter(getContext(), source);

        createResultList();

        setClickable(true);
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * 40dp is the search bar height. The flow's content height comes from its last layout, so it
     * is 0 until the dropdown has been laid out once. The two paddings are the flow's top and
     * bottom margins.
     */
    public int getPreferredHeight() {
        return DisplayUtils.dpToPx(context, 40) + dropdownKeywordFlow.getContentHeight() + 2 * panelPadding;
    }

    public void showDropdownKeywords() {
        dropdownKeywordFlow.setVisibility(VISIBLE);
    }

    public void hideDropdownKeywords() {
        dropdownKeywordFlow.setVisibility(GONE);
    }

    /**
     * Created lazily on the first call. Old rows are cleared and the list is scrolled to the top
     * so the next results start from the first item.
     */
    public void showLoading() {
        createLoadingView();
        resultList.setVisibility(GONE);
        if (null != errorView) {
            errorView.setVisibility(GONE);
        }
        loadingView.setVisibility(VISIBLE);

        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }

        gifAdapter.clearRows();
        resultList.smoothScrollToPosition(0);

        hideKeyboard();
    }

    /**
     * Switches the bar to edit box mode so a new query can be typed.
     */
    public void showErrorView() {
        createErrorView();

        searchButton.setVisibility(GONE);
        inlineKeywordFlow.setVisibility(GONE);
        searchBox.setVisibility(VISIBLE);
        if (searchEdit.hasFocus()) {
            searchEdit.clearFocus();
        }

        if (null != loadingView) {
            loadingView.setVisibility(GONE);
        }
        resultList.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }

        hideKeyboard();
    }

    /**
     * With search true, the bar shows the search icon and inline keywords; with false, it shows
     * the edit box instead.
     */
    public void showResults(boolean search, String keyword) {
        if (search) {
            searchButton.setVisibility(VISIBLE);
            inlineKeywordFlow.setVisibility(VISIBLE);
            searchBox.setVisibility(GONE);
        } else {
            searchButton.setVisibility(GONE);
            inlineKeywordFlow.setVisibility(GONE);
            searchBox.setVisibility(VISIBLE);
        }
        resultList.setVisibility(VISIBLE);
        if (null != loadingView) {
            loadingView.setVisibility(GONE);
        }
        if (null != errorView) {
            errorView.setVisibility(GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }

        hideKeyboard();

        gifAdapter.setSource(search, keyword);
        gifAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps the results for the edit box and the dropdown keywords, and opens the soft keyboard.
     */
    private void focusSearchInput() {
        searchButton.setVisibility(GONE);
        inlineKeywordFlow.setVisibility(GONE);
        searchBox.setVisibility(VISIBLE);

        searchEdit.requestFocus();
        dropdownKeywordFlow.setVisibility(VISIBLE);
        resultList.setVisibility(GONE);

        if (null != loadingView) {
            loadingView.setVisibility(GONE);
        }
        if (null != errorView) {
            errorView.setVisibility(GONE);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * A null list leaves the current keywords in place. Each keyword gets two separate buttons
     * because a view can only have one parent.
     */
    public void setHotKeywords(List<String> hotKeywords) {
        if (null == hotKeywords) {
            return;
        }

        inlineKeywordFlow.removeAllViews();
        dropdownKeywordFlow.removeAllViews();

        for (int i = 0; i < hotKeywords.size(); ++i) {
            String hotKeyword = hotKeywords.get(i);
            RoundButton button = createHotKeywordView(hotKeyword, true);
            inlineKeywordFlow.addView(button);

            button = createHotKeywordView(hotKeyword, false);
            dropdownKeywordFlow.addView(button);
        }
    }

    private void createSearchBar() {
        int borderWidth = DisplayUtils.dpToPx(context, 1);

        int flowHorizontalSpacing = DisplayUtils.dpToPx(context, 4);
        int flowVerticalSpacing = DisplayUtils.dpToPx(context, 6);
        int right_left_margin = DisplayUtils.dpToPx(context, 8);

        // Sizes are multiples of the 8dp pixel value: at density 2 that is 16px, giving a 48px
        // icon, an 80px bar, 24px search button margins and a 32px close margin. searchBoxHeight
        // is three times the 10dp margin.
        int iconWidth = right_left_margin * 3;
        int panelHeight = right_left_margin * 5;

        int flowMarginLeft = DisplayUtils.dpToPx(context, 10);

        int imageMargin = iconWidth >> 1;
        int closeImageMargin = right_left_margin << 1;

        int searchBoxHeight = flowMarginLeft * 3;

        searchBar = new RelativeLayout(context);
        LayoutParams panelLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);

        addView(searchBar, panelLP);

        RelativeLayout.LayoutParams closeLP = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        closeLP.rightMargin = closeImageMargin;
        // alignWithParent makes rules that target a GONE anchor align to the parent instead.
        closeLP.alignWithParent = true;
        closeLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLP.addRule(RelativeLayout.CENTER_VERTICAL);

        // The id is set first because the search box and search button are placed LEFT_OF the
        // close button.
        closeButton = new ImageView(context);
        closeButton.setId(IdGenerator.generateId());
        try {
            closeButton.setImageDrawable(new AssetDrawable(context.getResources(), "dt_search_page_close.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        searchBar.addView(closeButton, closeLP);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    hideKeyboard();
                    listener.onClose();
                }
            }
        });

        searchBox = createSearchBox();

        RelativeLayout.LayoutParams searchBoxLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, searchBoxHeight);
        searchBoxLP.leftMargin = right_left_margin;
        searchBoxLP.alignWithParent = true;
        searchBoxLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        searchBoxLP.addRule(RelativeLayout.CENTER_VERTICAL);
        searchBoxLP.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
        searchBar.addView(searchBox, searchBoxLP);

        // Starts hidden, so the bar opens showing the search icon and inline keywords.
        searchBox.setVisibility(View.GONE);

        RelativeLayout.LayoutParams searchButtonLP = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
        searchButtonLP.rightMargin = imageMargin;
        searchButtonLP.leftMargin = imageMargin;
        searchButtonLP.addRule(RelativeLayout.CENTER_VERTICAL);
        searchButtonLP.addRule(RelativeLayout.LEFT_OF, closeButton.getId());

        searchButton = new ImageView(context);
        searchButton.setId(IdGenerator.generateId());
        try {
            searchButton.setImageDrawable(new AssetDrawable(context.getResources(), "dt_search_black.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        searchBar.addView(searchButton, searchButtonLP);

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                focusSearchInput();
            }
        });

        RelativeLayout.LayoutParams buttonFlowLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, iconWidth);
        buttonFlowLP.leftMargin = flowMarginLeft;
        buttonFlowLP.alignWithParent = true;
        buttonFlowLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonFlowLP.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonFlowLP.addRule(RelativeLayout.LEFT_OF, searchButton.getId());

        inlineKeywordFlow = new FlowLayout(context);
        // Limited to one line; keywords that do not fit are laid out with zero height.
        inlineKeywordFlow.setMaxLines(1);
        inlineKeywordFlow.setHorizontalSpacing(flowHorizontalSpacing);
        inlineKeywordFlow.setVerticalSpacing(flowVerticalSpacing);

        searchBar.addView(inlineKeywordFlow, buttonFlowLP);

        View hr = new View(context);
        hr.setBackgroundColor(0xffd8d8d8);

        RelativeLayout.LayoutParams hrLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, borderWidth);
        // The divider is inset on both sides by the 6dp flow spacing.
        hrLP.leftMargin = flowVerticalSpacing;
        hrLP.rightMargin = flowVerticalSpacing;
        hrLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        searchBar.addView(hr, hrLP);
    }

    @SuppressWarnings("deprecation")
    private RelativeLayout createSearchBox() {
        DTGifKeyboardConfigProvider configProvider = ValnezoCore.getGifKeyboardConfigProvider();

        int padding = DisplayUtils.dpToPx(context, 6);

        RoundButton box = new RoundButton(context);
        // Config values are in dp. A width of 0 draws no border and a radius of 0 gives square
        // corners.
        box.setCornerRadiusDp(configProvider.searchTextBorderRadiusDp());
        box.setStrokeWidthDp(configProvider.searchTextBorderWidthDp());
        box.setFillColor(configProvider.searchTextBackgroundColor(), true);
        box.setStrokeColor(configProvider.searchTextBorderColor(), true);

        int imageWidth = DisplayUtils.dpToPx(context, 20);
        RelativeLayout.LayoutParams ivLP = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        ivLP.rightMargin = padding;
        ivLP.alignWithParent = true;
        ivLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivLP.addRule(RelativeLayout.CENTER_VERTICAL);

        clearButton = new ImageView(context);
        clearButton.setId(IdGenerator.generateId());
        try {
            clearButton.setImageDrawable(new AssetDrawable(context.getResources(), "dt_edit_text_clear.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        box.addView(clearButton, ivLP);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText(null);
            }
        });

        ivLP = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        ivLP.leftMargin = padding;
        ivLP.addRule(RelativeLayout.CENTER_VERTICAL);
        ivLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ImageView icon = new ImageView(context);
        icon.setId(IdGenerator.generateId());
        try {
            icon.setImageDrawable(new AssetDrawable(context.getResources(), "dt_search_gray.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        box.addView(icon, ivLP);

        // The clear button and the icon are added first because this field's RIGHT_OF and LEFT_OF
        // rules refer to their ids.
        searchEdit = new EditText(context);
        searchEdit.setTextSize(16);
        searchEdit.setTextColor(configProvider.searchTextColor());
        searchEdit.setTypeface(configProvider.searchTextTypeface());
        searchEdit.setPadding(0, 0, 0, 0);
        searchEdit.setSingleLine();
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchEdit.getText().toString();
                    if (keyword.length() > 0 && null != listener) {
                        listener.onSearch(keyword);
                    }
                }
                return true;
            }
        });
        // setBackground exists from API 16; older versions need the deprecated call.
        if (Build.VERSION.SDK_INT >= 16) {
            searchEdit.setBackground(null);
        } else {
            //noinspection deprecation
            searchEdit.setBackgroundDrawable(null);
        }

        ViewUtil.setBorderColor(searchEdit, 0xffd8d8d8);

        RelativeLayout.LayoutParams editTextLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        editTextLP.rightMargin = padding;
        editTextLP.leftMargin = padding;
        editTextLP.topMargin = 0;
        editTextLP.bottomMargin = 0;
        editTextLP.addRule(RelativeLayout.CENTER_VERTICAL);
        editTextLP.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        editTextLP.addRule(RelativeLayout.LEFT_OF, clearButton.getId());

        box.addView(searchEdit, editTextLP);

        return box;
    }

    private void createErrorView() {
        if (null != errorView) {
            return;
        }

        errorView = new RelativeLayout(context);
        // Fills the height below the bar and is appended after the list, so callers must hide the
        // list when showing it.
        LinearLayout.LayoutParams errorLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(errorView, errorLP);

        LinearLayout errorBox = new LinearLayout(context);
        errorBox.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams errorBoxLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorBoxLP.alignWithParent = true;
        errorBoxLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorView.addView(errorBox, errorBoxLP);

        ImageView icon = new ImageView(context);
        try {
            icon.setImageDrawable(new AssetDrawable(context.getResources(), "dt_load_fail.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(context, 144),
                DisplayUtils.dpToPx(context, 80));
        ivLP.gravity = Gravity.CENTER_HORIZONTAL;
        errorBox.addView(icon, ivLP);

        TextView textView = new TextView(context);
        textView.setText("\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u518d\u91cd\u8bd5\uff1f");
        textView.setTextColor(0xffd8d8d8);
        textView.setTextSize(16);
        LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvLP.topMargin = DisplayUtils.dpToPx(context, 10);
        errorBox.addView(textView, tvLP);
    }

    private void createLoadingView() {
        if (null != loadingView) {
            return;
        }

        loadingView = new RelativeLayout(context);
        LinearLayout.LayoutParams loadingLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadingView, loadingLP);

        ImageView loading = new ImageView(context);
        try {
            loading.setImageDrawable(new AssetDrawable(context.getResources(), "dt_loading.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        int imgSize = DisplayUtils.dpToPx(context, 60);
        RelativeLayout.LayoutParams ivLP = new RelativeLayout.LayoutParams(imgSize, imgSize);
        ivLP.alignWithParent = true;
        ivLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.addView(loading, ivLP);
    }

    private void createResultList() {
        // The guard keeps the list, its footer and its scroll listener from being added twice.
        if (null != resultList) {
            return;
        }

        resultList = new ListView(context);
        resultList.setDividerHeight(0);
        resultList.setVisibility(View.GONE);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (null == listener) {
                    return;
                }
                // getCount includes the footer, so loadMore fires when scrolling stops with the
                // footer visible and the listener reports more pages. Each further stop at the
                // bottom calls it again.
                if (scrollState == SCROLL_STATE_IDLE &&
                        absListView.getLastVisiblePosition() >= absListView.getCount() - 1 &&
                        listener.canLoadMore()) {
                    listener.loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        LinearLayout.LayoutParams listViewLP = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(resultList, listViewLP);

        RelativeLayout footer = new RelativeLayout(context);
        int footerWidth = DisplayUtils.dpToPx(context, 106);
        int footerHeight = DisplayUtils.dpToPx(context, 14);
        int footerPadding = DisplayUtils.dpToPx(context, 10);

        ImageView footerIcon = new ImageView(context);
        footerIcon.setImageDrawable(AssetDrawable.loadAsset(context, "dt_icon_shop_footer.png"));

        RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(footerWidth, footerHeight);
        iconLP.alignWithParent = true;
        iconLP.topMargin = footerPadding;
        iconLP.bottomMargin = footerPadding;
        iconLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        footerIcon.setLayoutParams(iconLP);
        footer.addView(footerIcon);

        // Added before setAdapter and not selectable; older platform versions reject footers added
        // after the adapter is set.
        resultList.addFooterView(footer, null, false);

        gifAdapter.setItemClickListener(new PromotionListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GifView view, String searchTerm, EncodedText result, GifInfo gifInfo) {
                // Tapping a failed tile retries its load. Only ready tiles are reported as
                // selections, and tiles in any other state ignore the tap.
                if (view.getState() == LoadState.FAILED) {
                    showErrorMessage(view, gifInfo);
                } else if (view.getState() == LoadState.READY) {

                    if (null != listener && null != gifInfo) {
                        listener.onItemClick(searchTerm, result, gifInfo);
                    }
                }
            }
        });
        resultList.setAdapter(gifAdapter);
    }

    private RoundButton createHotKeywordView(String keyword, boolean inline) {
        final String text = keyword;
        int flowItemPadding = DisplayUtils.dpToPx(context, 2);
        // 2dp vertical and 8dp horizontal space around the label.
        int flowItemPaddingHorizontal = flowItemPadding << 2;

        final DTGifKeyboardConfigProvider configProvider = ValnezoCore.getGifKeyboardConfigProvider();

        RoundButton hotKeywordView = new RoundButton(context);
        hotKeywordView.setFillColor(configProvider.hotKeywordBackgroundColor(), true);
        hotKeywordView.setStrokeColor(configProvider.hotKeywordBorderColor(), true);
        hotKeywordView.setStrokeWidthDp(configProvider.hotKeywordBorderWidthDp());
        hotKeywordView.setCornerRadiusDp(configProvider.hotKeywordBorderRadiusDp());

        TextView textView = new TextView(context);
        textView.setTextSize(16);
        textView.setTypeface(configProvider.hotKeywordTypeface());
        textView.setTextColor(configProvider.hotKeywordColor());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewLP.topMargin = flowItemPadding;
        textViewLP.bottomMargin = flowItemPadding;
        textViewLP.leftMargin = flowItemPaddingHorizontal;
        textViewLP.rightMargin = flowItemPaddingHorizontal;

        hotKeywordView.addView(textView, textViewLP);

        hotKeywordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap only logs the event.
                if (null != listener) {
                    searchEdit.setText(text);
                    hideKeyboard();
                    listener.onSearch(text);
                    searchBox.setVisibility(VISIBLE);
                    searchButton.setVisibility(GONE);
                    inlineKeywordFlow.setVisibility(GONE);
                }
                HashMap<String, Object> eventData = new HashMap<String, Object>(2);
                eventData.put("keyword", keyword);
                // 0 marks a keyword from the bar's inline flow and 1 marks one from the dropdown.
                eventData.put("input", inline ? 0 : 1);
                ValnezoCore.logEvent("hotkeywordClicked", eventData);
            }
        });

        return hotKeywordView;
    }

    /**
     * The soft keyboard is hidden only while the edit field holds focus. The panel clears its own
     * focus in every case.
     */
    private void hideKeyboard() {
        if (searchEdit.hasFocus()) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != manager) {
                manager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            searchEdit.clearFocus();
        }
        clearFocus();
    }

    private void showErrorMessage(GifView gifView, GifInfo item) {
        String url;
        // Types 0, 1 and 3 use the first non-empty of gifThumb, thumb and main.
        // Other types use ad.url.
        if (item.type == 0 || item.type == 1 || item.type == 3) {
            if (!TextUtils.isEmpty(item.gifThumb)) {
                url = item.gifThumb;
            } else if (!TextUtils.isEmpty(item.thumb)) {
                url = item.thumb;
            } else {
                url = item.main;
            }
        } else {
            url = item.ad != null ? item.ad.url : null;
        }
        // With no URL the tile is left unchanged.
        if (null != url) {
            gifView.load(url, -1, -1, panelPadding, true, null);
        }
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }
}
