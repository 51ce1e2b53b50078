/*
 * Shows one sticker package with its banner, texts, emoticon grid and download button. initData
 * takes the package from the launching intent, converting the list's own bean when needed.
 * setRootView builds the whole page in code and records each view id in a name map on the root's
 * tag. initWidget looks the views up through that map, wires the listeners and calls init, which
 * fills the page and requests the package's emoticons. setupGrid binds the emoticons list to the
 * four-column grid. A long press shows a popup preview placed by column, and the download observer
 * is registered only between onResume and onPause.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.StringUtils;
import com.ixdetec.baseframe.utils.SystemTool;
import com.ixdetec.bqmmsdk.ResourceIdHelper;
import com.ixdetec.bqmmsdk.adapter.EmoticonGridAdapter;
import com.ixdetec.bqmmsdk.codexml.BqmmDrawables;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.codexml.LayoutFactory;
import com.ixdetec.bqmmsdk.sdk.EmojiSdkReporter;
import com.ixdetec.bqmmsdk.utils.DownloadStatusObservable;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownloadManager;
import com.ixdetec.bqmmsdk.utils.EmojiDownloadObserver;
import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;
import com.ixdetec.bqmmsdk.utils.ToastUtils;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.bqmmsdk.widget.GifMovieView;
import com.ixdetec.bqmmsdk.widget.InnerGridView;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.impl.EmoticonPackageApi;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiPackageDetail extends KJActivity implements InnerGridView.OnCheckChangeListener {

    private View rootView;
    private LinearLayout leftButton;
    private TextView titleText;
    private ImageView titleImage;
    private TextView packageTitle;
    private TextView introduction;
    InnerGridView gridView;
    private TextView copyrightText;
    EmoticonPackage emoticonPackage;
    /**
     * Holds the emoticons shown in the grid, in grid order. showPreview indexes it by grid
     * position and downloadPackage sends all of it, so it must be filled before either runs. It
     * starts empty, never null.
     */
    List<Emoticon> emoticons = new ArrayList<Emoticon>();
    AnimDownloadProgressButton downloadButton;

    /**
     * Added in onResume and removed in onPause, so it only hears download status changes while
     * this page is in front.
     */
    private EmojiDownloadObserver observer =  new EmojiPackageDownloadListener(this);

    private PopupWindow popupWindow;
    FailedLoadLayout failedLoadLayout;
    /**
     * Created on first preview and reused afterwards. It is cleared before each report, so every
     * view report carries exactly one emoticon.
     */
    private List<Emoticon> viewedEmoticons;
    private TextView declarationText;
    EmojiPackage emojiPackage;
    List<Emoji> emojis;
    EmojiPackageDetailLayout contentLayout;

    @Override
    public void setRootView() {
        // Collects a lookup name for each id set below. Stored as the root's tag at the end, it is
        // the only way initWidget finds these views, so names used there must match these keys.
        Map<String, Integer> tags = new HashMap<>();

        //根布局
        LinearLayout rootLayout = new LinearLayout(this);
        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(lp);

        /** 标题*/
        View titleView = LayoutFactory.createTitleBar(this);
        titleView.setId(600);
        tags.put("list_title", 600);
        rootLayout.addView(titleView);

        // 加载失败时页面
        FailedLoadLayout failedLoadLayout = new FailedLoadLayout(this);
        int idfailedLoadLayout = 611;
        failedLoadLayout.setId(idfailedLoadLayout);
        tags.put("detail_failedlLoadLayout", idfailedLoadLayout);
        LinearLayout.LayoutParams failedLoadLayoutLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        failedLoadLayout.setLayoutParams(failedLoadLayoutLP);
        failedLoadLayout.setVisibility(View.GONE);
        rootLayout.addView(failedLoadLayout);

        /** ScrollView */
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(ppp);

        RelativeLayout relative = new RelativeLayout(this);
        LinearLayout.LayoutParams relativeLP =  new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        relative.setLayoutParams(relativeLP);

        //scrollView 内容下的线性布局
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        LayoutParams contentlp =  new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(contentlp);

        ImageView detail_titleimg = new ImageView(this);
        // Fixed 180dp banner height. With FIT_XY the banner image is stretched to fill it,
        // whatever its aspect ratio.
        LayoutParams detail_titleimgLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 180));
        int idtitle_img = 601;
        detail_titleimg.setId(idtitle_img);
        tags.put("detail_titleimg", idtitle_img);
        ScaleType scaleType = ScaleType.FIT_XY;
        detail_titleimg.setScaleType(scaleType);
        detail_titleimg.setLayoutParams(detail_titleimgLP);
        content.addView(detail_titleimg);

        RelativeLayout relative_typemsg = new RelativeLayout(this);
        LinearLayout.LayoutParams relative_typemsgLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 58));
        relative_typemsg.setPadding(DensityUtils.dip2px(this, 14),0, DensityUtils.dip2px(this, 14), 0);
        relative_typemsg.setLayoutParams(relative_typemsgLP);

        TextView detail_package_title = new TextView(this);
        RelativeLayout.LayoutParams detail_package_titleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        detail_package_titleLP.addRule(RelativeLayout.CENTER_VERTICAL);
        detail_package_titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int iddetail_package_title = 602;
        detail_package_title.setId(iddetail_package_title);
        tags.put("detail_package_title", iddetail_package_title);
        detail_package_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        detail_package_title.setTextColor(0xff303030);
        detail_package_title.setLayoutParams(detail_package_titleLP);
        relative_typemsg.addView(detail_package_title);

        Button detail_package_type = new Button(this);
        RelativeLayout.LayoutParams detail_package_typeLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(this, 24));
        detail_package_typeLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        detail_package_typeLP.addRule(RelativeLayout.CENTER_VERTICAL);
        int iddetail_package_type = 603;
        detail_package_type.setId(iddetail_package_type);
        tags.put("detail_package_type", iddetail_package_type);
        detail_package_type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        detail_package_type.setTextColor(0xffacacac);
        // The type label is created and registered but stays hidden, because nothing in this page
        // makes it visible.
        detail_package_type.setVisibility(View.GONE);
        detail_package_type.setLayoutParams(detail_package_typeLP);
        relative_typemsg.addView(detail_package_type);

        AnimDownloadProgressButton detail_btndown = new AnimDownloadProgressButton(this);
        RelativeLayout.LayoutParams detail_btndownLP = new RelativeLayout.LayoutParams(DensityUtils.dip2px(this, 54), DensityUtils.dip2px(this, 34));
        detail_btndownLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        detail_btndownLP.addRule(RelativeLayout.CENTER_VERTICAL);
        int iddetail_btndown = 604;
        detail_btndown.setId(iddetail_btndown);
        tags.put("detail_btndown", iddetail_btndown);
        // The 54x34dp download button sits at the right of the title row. Its text, colour and
        // state are set later in init from the package's download state.
        detail_btndown.setBackgroundDrawable(BqmmDrawables.createDownloadButtonBackground());
        detail_btndown.setGravity(Gravity.CENTER);
        detail_btndown.setPadding(0,0,0,0);
        detail_btndown.setTextColor(0xff36cab6);
        detail_btndown.setLayoutParams(detail_btndownLP);
        relative_typemsg.addView(detail_btndown);
        content.addView(relative_typemsg);

        TextView detail_introduction = new TextView(this);
        LayoutParams detail_introductionLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detail_introduction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detail_introduction.setTextColor(0xffbcbcbc);
        detail_introduction.setLineSpacing(5,1);
        detail_introduction.setPadding(DensityUtils.dip2px(this, 14), 0, DensityUtils.dip2px(this, 14), 0);
        int iddetail_introduction = 605;
        detail_introduction.setId(iddetail_introduction);
        tags.put("detail_introduction", iddetail_introduction);
        detail_introduction.setLayoutParams(detail_introductionLP);
        content.addView(detail_introduction);

        contentLayout = new EmojiPackageDetailLayout(this);
        content.addView(contentLayout);

        RelativeLayout relative_line = new RelativeLayout(this);
        LinearLayout.LayoutParams relative_lineLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relative_lineLP.setMargins(0,DensityUtils.dip2px(this, 20),0,0);
        relative_line.setPadding(DensityUtils.dip2px(this, 14),0, DensityUtils.dip2px(this, 14), 0);
        relative_line.setLayoutParams(relative_lineLP);

        TextView detail_line_mid = new TextView(this);
        RelativeLayout.LayoutParams detail_line_midLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        detail_line_midLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int iddetail_line_mid = 606;
        detail_line_mid.setId(iddetail_line_mid);
        tags.put("detail_line_mid", iddetail_line_mid);
        detail_line_mid.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detail_line_mid.setTextColor(0xffbcbcbc);
        detail_line_mid.setText("长按表情可预览");
        detail_line_mid.setLayoutParams(detail_line_midLP);
        relative_line.addView(detail_line_mid);

        TextView detail_line_left = new TextView(this);
        RelativeLayout.LayoutParams detail_line_leftLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        detail_line_leftLP.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left rule is MATCH_PARENT wide but constrained to end left of the centred hint, and
        // the right rule starts right of it. Together they draw a line on both sides of the text.
        // This relies on the hint having its id set first.
        detail_line_leftLP.addRule(RelativeLayout.LEFT_OF,detail_line_mid.getId());
        detail_line_leftLP.setMargins(0, 0, DensityUtils.dip2px(this, 10), 0);
        detail_line_left.setBackgroundColor(0xffbcbcbc);
        detail_line_left.setLayoutParams(detail_line_leftLP);
        relative_line.addView(detail_line_left);

        TextView detail_line_right = new TextView(this);
        RelativeLayout.LayoutParams detail_line_rightLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        detail_line_rightLP.addRule(RelativeLayout.CENTER_VERTICAL);
        detail_line_rightLP.addRule(RelativeLayout.RIGHT_OF,detail_line_mid.getId());
        detail_line_rightLP.setMargins(DensityUtils.dip2px(this, 10), 0, 0, 0);
        detail_line_right.setBackgroundColor(0xffbcbcbc);
        detail_line_right.setLayoutParams(detail_line_rightLP);
        relative_line.addView(detail_line_right);
        content.addView(relative_line);

        InnerGridView detail_gridview = new InnerGridView(this);
        LayoutParams detail_gridviewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detail_gridview.setGravity(Gravity.CENTER_HORIZONTAL);
        // The column count of 4 is relied on by showPreview, which uses the index modulo 4 to tell
        // the leftmost and rightmost columns apart.
        detail_gridview.setNumColumns(4);
        detail_gridview.setPadding(DensityUtils.dip2px(this, 14), DensityUtils.dip2px(this, 14), DensityUtils.dip2px(this, 14), DensityUtils.dip2px(this, 14));
        detail_gridview.setVerticalScrollBarEnabled(false);
        detail_gridview.setScrollingCacheEnabled(true);
        int iddetail_gridview = 607;
        detail_gridview.setId(iddetail_gridview);
        tags.put("detail_gridview", iddetail_gridview);
        detail_gridview.setLayoutParams(detail_gridviewLP);
        content.addView(detail_gridview);

        TextView detail_fengge_line = new TextView(this);
        LayoutParams detail_fengge_lineLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        detail_fengge_lineLP.setMargins(DensityUtils.dip2px(this, 14), 0, DensityUtils.dip2px(this, 14), 0);
        detail_fengge_line.setLayoutParams(detail_fengge_lineLP);
        detail_fengge_line.setBackgroundColor(0xffbcbcbc);
        content.addView(detail_fengge_line);

        TextView detail_fengge_copyright = new TextView(this);
        LayoutParams detail_fengge_copyrightLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int iddetail_fengge_copyright = 608;
        detail_fengge_copyright.setId(iddetail_fengge_copyright);
        tags.put("detail_fengge_copyright", iddetail_fengge_copyright);
        detail_fengge_copyright.setLayoutParams(detail_fengge_copyrightLP);
        detail_fengge_copyright.setTextColor(0xffbcbcbc);
        detail_fengge_copyright.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detail_fengge_copyright.setText("Copyright © StickerBox");
        detail_fengge_copyright.setGravity(Gravity.CENTER_HORIZONTAL);
        detail_fengge_copyright.setPadding(DensityUtils.dip2px(this, 20), DensityUtils.dip2px(this, 20), DensityUtils.dip2px(this, 20), DensityUtils.dip2px(this, 10));
        content.addView(detail_fengge_copyright);

        TextView detail_fengge_declaration = new TextView(this);
        LayoutParams detail_fengge_declarationLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int iddetail_fengge_declaration = 610;
        detail_fengge_declaration.setId(iddetail_fengge_declaration);
        tags.put("detail_fengge_declaration", iddetail_fengge_declaration);
        detail_fengge_declaration.setLayoutParams(detail_fengge_declarationLP);
        detail_fengge_declaration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        detail_fengge_declaration.setText("服务声明");
        detail_fengge_declaration.setTextColor(0xff000080);
        detail_fengge_declaration.setGravity(Gravity.CENTER_HORIZONTAL);
        detail_fengge_declaration.setPadding(DensityUtils.dip2px(this, 20), DensityUtils.dip2px(this, 5), DensityUtils.dip2px(this, 20), DensityUtils.dip2px(this, 20));
        content.addView(detail_fengge_declaration);

        scrollView.addView(content);
        rootLayout.addView(scrollView);

        // Publishes the id map. initWidget must run after this or its casts of the tag fail.
        rootLayout.setTag(tags);
        rootView = rootLayout;
        setContentView(rootView);
    }

    @Override
    public void initData() {
        // The key is read as spelled. If this extra is absent, the intent must carry the other
        // bean instead, since emoticonPackage is used unguarded below and in initWidget.
        emoticonPackage = (EmoticonPackage) getIntent().getSerializableExtra("EmoticionPackages");
        if (emoticonPackage == null) {
            emojiPackage = (EmojiPackage) getIntent().getSerializableExtra("EmojiPackages");
            emoticonPackage = toEmoticonPackage(emojiPackage);
        }
        // Skips the show report when the package has no guid, whether null or empty. The same
        // check guards the view report in showPreview.
        if (emoticonPackage.getGuid() != null && !emoticonPackage.getGuid().equals("")) {
            EmojiSdkReporter.reportPackageEvent(emoticonPackage.getGuid(), "show");
        }
        // The package is resolved before the super call, so it is ready for any code that super
        // call may reach.
        super.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 将UI页面添加为管理器中的监听器
        EmojiDownloadManager.getInstance();
        // Paired with the removal in onPause, which keeps the observer from being added twice
        // across repeated resumes.
        DownloadStatusObservable.getInstance().addObserver(observer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EmojiDownloadManager.getInstance();
        DownloadStatusObservable.getInstance().deleteObserver(observer);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Reads the name-to-id map set in setRootView. Both maps hold boxed ids, which unbox when
        // passed to findViewById.
        Map<String, Integer> viewTags = (Map<String, Integer>) rootView.getTag();
        Map<String, Integer> titleTags = (Map<String, Integer>) findViewById(viewTags.get("list_title")).getTag();
        leftButton = (LinearLayout) rootView.findViewById(titleTags.get("title_leftbtn"));
        leftButton.setClickable(true);
        titleText = (TextView) rootView.findViewById(titleTags.get("title_tev"));

        gridView = (InnerGridView) rootView.findViewById(viewTags.get("detail_gridview"));
        titleImage = (ImageView) rootView.findViewById(viewTags.get("detail_titleimg"));
        packageTitle = (TextView) rootView.findViewById(viewTags.get("detail_package_title"));
        introduction = (TextView) rootView.findViewById(viewTags.get("detail_introduction"));
        copyrightText = (TextView) rootView.findViewById(viewTags.get("detail_fengge_copyright"));
        declarationText = (TextView) rootView.findViewById(viewTags.get("detail_fengge_declaration"));
        // The emoticonPackage is already needed here, so initData must have run before initWidget.
        copyrightText.setText("copyright © "+emoticonPackage.getCopyright());
        downloadButton = (AnimDownloadProgressButton) rootView.findViewById(viewTags.get("detail_btndown"));
        failedLoadLayout = (FailedLoadLayout) rootView.findViewById(viewTags.get("detail_failedlLoadLayout"));

        leftButton.setOnClickListener(new EmojiPackageBackClickListener(this));
        titleText.setText("StickerBox");
        failedLoadLayout.reloadButton.setOnClickListener(new EmojiPackageRetryClickListener(this));
        downloadButton.setClickable(true);
        downloadButton.setOnClickListener(new EmojiPackageDownloadClickListener(this));
        declarationText.setOnClickListener(new EmojiPackageDeclarationClickListener(this));
        // init is called last, after every view field is assigned, because it writes into those
        // views.
        init();
    }

    final void init() {
        // With no network, the toast and the failed layout are shown and the method returns early.
        // No banner, text or emoticon request is made, and the grid stays unbound.
        if (!SystemTool.checkNet(this)) {
            ToastUtils.showToast(this, "请检查您的网络设置。");
            failedLoadLayout.setVisibility(View.VISIBLE);
            return;
        }
        Glide.with(aty).
                load(emoticonPackage.getBanner()).
                placeholder(ResourceIdHelper.getResourceId(aty, "drawable", "bqmm_pic_bg")).
                into(titleImage);
        packageTitle.setText(emoticonPackage.getName());
        introduction.setText(emoticonPackage.getIntro());
        // Maps the download state to the button. For "0" the button is enabled and green with the
        // download label. For "1" it is disabled and grey as already downloaded. For "2" it uses
        // progress state 1, disabled, as downloading. Any other value leaves the button untouched,
        // and a null state would throw here.
        if (emoticonPackage.getDownstate().equals("0")) {
            downloadButton.setState(0);
            downloadButton.setEnabled(true);
            downloadButton.setButtonColor(0xff36cab6);
            downloadButton.setCurrentText("下载");
        } else if (emoticonPackage.getDownstate().equals("1")) {
            downloadButton.setState(0);
            downloadButton.setEnabled(false);
            downloadButton.setButtonColor(0xffbcbcbc);
            downloadButton.setCurrentText("已下载");
        } else if (emoticonPackage.getDownstate().equals("2")) {
            downloadButton.setState(1);
            downloadButton.setEnabled(false);
            downloadButton.setButtonColor(0xffbcbcbc);
            downloadButton.setCurrentText("下载中");
        }
        // 通过表情包id来加载表情
        loadCurrentEmoticons();
        EmojiPackage.findByGUID(aty, emoticonPackage.getGuid(), new PackageDetailCallback(this));
    }

    /**
     * The store list hands over its own package bean; the page reads the store API model.
     */
    private static EmoticonPackage toEmoticonPackage(EmojiPackage pack) {
        // Copies the list bean's fields into the API model this page works with. A null download
        // state becomes "0", so init then offers the download button.
        EmoticonPackage result = new EmoticonPackage();
        result.setGuid(pack.getGuid());
        result.setName(pack.getName());
        result.setIntro(pack.getIntro());
        result.setBanner(pack.getBanner());
        result.setCover(pack.getCover());
        result.setChatIcon(pack.getChatIcon());
        result.setCopyright(pack.getCopyright());
        result.setAuthor(pack.getAuthor());
        result.setType(pack.getType());
        result.setPromotion(pack.getPromotion());
        result.setIs_emoji(pack.is_emoji());
        result.setDownstate(pack.getDownstate() == null ? "0" : pack.getDownstate());
        return result;
    }

    final void showEmojiGrid() {
        setupGrid();
    }

    private void loadCurrentEmoticons() {
        loadEmoticonsByGuid(emoticonPackage
                .getGuid());
    }

    private void loadEmoticonsByGuid(String guid) {
        // Fetches the package API from the reporter's registry by class name and casts it. The app
        // id, secret and user id come from the reporter's static getters.
        EmoticonPackageApi emoticonPackageApi = (EmoticonPackageApi) EmojiSdkReporter.getInstance().getApi(EmoticonPackageApi.class.getName());
        emoticonPackageApi.getPackageEmojis
                (guid, EmojiSdkReporter.getAppId(), EmojiSdkReporter.getAppSecret(),
                        EmojiSdkReporter.getUserId(), new
                        EmojiPackageEmoticonCallback(this));
    }

    /**
     * Rebuilds the adapter from the current emoticons list each time, makes the grid visible and
     * registers this activity for check changes. That is how onCheckChanged receives press and
     * release indexes.
     */
    final void setupGrid() {
        EmoticonGridAdapter adapter = new EmoticonGridAdapter(emoticons, EmojiPackageDetail.this);
        gridView.setAdapter(adapter);
        gridView.setVisibility(View.VISIBLE);
        gridView.setOnCheckChangeListener(this);
        // 0x66 alpha makes the grey translucent, so a pressed, focused or selected cell is tinted
        // while its image stays visible.
        final int innerColor = 0x66bcbcbc;
        GradientDrawable outer = new GradientDrawable();
        outer.setColor(Color.TRANSPARENT);
        outer.setCornerRadius(5.0f);

        GradientDrawable inner = new GradientDrawable();
        inner.setColor(innerColor);

        GradientDrawable outer2 = new GradientDrawable();
        outer2.setColor(Color.TRANSPARENT);
        outer2.setCornerRadius(5.0f);

        StateListDrawable dr = new StateListDrawable();
        dr.addState(new int[]{android.R.attr.state_focused}, inner);
        dr.addState(new int[]{android.R.attr.state_pressed}, inner);
        dr.addState(new int[]{16843324}, inner);
        dr.addState(new int[]{android.R.attr.state_selected}, inner);
        gridView.setSelector(dr);

        // Long clicks go to their own listener object, which gets this activity so it can reach
        // the preview methods.
        gridView.setOnItemLongClickListener(new EmojiPackageLongClickListener(this));
    }

    @SuppressLint({"ResourceAsColor", "NewApi"})
    final void showPreview(View view, final int outer) {
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundDrawable(BqmmDrawables.fromAsset("bqmm_pop_1.9.png",
                this));
        layout.setPadding(DensityUtils
                .dip2px(aty, 5), DensityUtils
                .dip2px(aty, 5), DensityUtils
                .dip2px(aty, 5), DensityUtils
                .dip2px(aty, 15));
        // A main image ending in .png is loaded by Glide, scaled to 90x90dp. Any other ending is
        // treated as an animated image and given to a GifMovieView after decoding the string.
        if (emoticons.get(outer).getMainImage().endsWith(".png")) {
            ImageView view1 = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams
                    (ViewGroup
                            .LayoutParams.WRAP_CONTENT, ViewGroup
                            .LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            view1.setLayoutParams(params);

            Glide.with(aty).load(emoticons.get(outer).getMainImage()).override
                    (DensityUtils.dip2px(aty, 90), DensityUtils.dip2px(aty, 90)).into
                    (view1);
            layout.addView(view1);
        } else {
            GifMovieView gif = new GifMovieView(this);
            LinearLayout.LayoutParams params = new LinearLayout
                    .LayoutParams
                    (ViewGroup.LayoutParams
                            .WRAP_CONTENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            gif.setLayoutParams(params);
            gif.setResource(StringUtils.decodestr
                    (emoticons.get(outer).getMainImage
                            ()));
            layout.addView(gif);
        }
        // The popup is 120x120dp. Its size is fixed here and used below to place the popup above
        // the pressed cell.
        popupWindow = new PopupWindow
                (layout, DensityUtils.dip2px(aty, 120), DensityUtils.dip2px
                        (aty, 120));
        // Non-focusable so the grid keeps receiving touch events while the preview is up, and
        // outside touches can dismiss it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Places the popup's bottom edge at the cell's top. The first column aligns left edges,
        // the last column (index % 4 == 3) aligns right edges, and the middle columns centre it.
        // For example, with a 240px popup and a 160px cell at x=400, a middle cell gives x = 400 -
        // (240 - 160) / 2 = 360.
        if (outer % 4 == 0) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] -
                    popupWindow.getHeight());
        } else if (outer % 4 == 3) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                    location[0] - (popupWindow.getWidth() - view.getWidth()),
                    location[1] - popupWindow.getHeight());
        } else {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                    location[0] - (popupWindow.getWidth() - view.getWidth()) / 2,
                    location[1] - popupWindow.getHeight());
        }
        // Only an identified package reports views. The report names the emoticon previewed just
        // now, not earlier previews.
        if (emoticonPackage.getGuid() != null && !emoticonPackage.getGuid().equals("")) {
            if (viewedEmoticons == null) {
                viewedEmoticons = new ArrayList<Emoticon>();
            }
            viewedEmoticons.clear();
            viewedEmoticons.add(emoticons.get(outer));
            EmojiSdkReporter.reportEmoticonEvent(EmojiPackageDetail
                    .this, emoticonPackage
                    .getGuid(), "view", viewedEmoticons);
        }
    }

    private void dismissPreview() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    final void downloadPackage() {
        // Builds the entry from the current package and sets its emoticons to this page's list.
        // The download is therefore only complete if the emoticon request has already filled that
        // list.
        EmojiDownEntry entry = new EmojiDownEntry();
        entry.setEmoticonPackage(emoticonPackage);
        entry.setName(emoticonPackage.getName());
        entry.getEmoticonPackage().setEmoticions(emoticons);
        entry.setProgress(0.0f);
        // The total is twice the emoticon count plus one, so 16 emoticons give 33. Progress starts
        // at 0.
        entry.setTotal_size(emoticons.size() * 2 + 1);
        entry.status = EmojiDownEntry.DownLoadStatus.DOWNLOADING;
        entry.setIsDefaultPackage("1");
        EmojiDownloadManager
                .getInstance().startDownload(aty, entry);
        // The same entry is started by the download manager and added to the status observable.
        DownloadStatusObservable.getInstance().addDownloadEntry(entry);
    }

    @Override
    public void onCheckChanged(int index) {
        // An index of -1 only closes the preview. Any other index first closes the current popup,
        // so that at most one preview exists before the field is replaced.
        if (index == -1) {
            dismissPreview();
            return;
        }
        // getChildAt counts the grid's child views, and the view it returns is used as the anchor
        // for placing the popup.
        View view = gridView.getChildAt(index);
        dismissPreview();
        showPreview(view, index);
    }


}
