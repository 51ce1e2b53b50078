/*
 * Holds a single shared object that stores SDK settings in SdkConfig, starts the local emoji data
 * and analytics, and connects a keyboard, an edit view and a send button that are held through
 * weak references. Keyboard events and send-button clicks become messages. Faces either go out at
 * once or are inserted into the edit view, depending on the static BQMMConstant.BQMM_EDITTYPE mode
 * string, and sent emojis are reported to SendSmileyClient. The expected order is initConfig or
 * setThirdPartyInitConfig, which set appContext for broadcasts and cache deletion, then
 * setKeyboard, setSendButton and setEditView, then load. Keyword refresh and GIF cache pruning run
 * on their own threads.
 */
package com.ixdetec.bqmmsdk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixdetec.baseframe.utils.CacheFileUtils;
import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.DeviceUtils;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.bean.BQMMGif;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.cache.ImageCache;
import com.ixdetec.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmsdk.sdk.analytics.Analytics;
import com.ixdetec.bqmmsdk.sdk.analytics.GifReporter;
import com.ixdetec.bqmmsdk.sdk.setup.SetupHelper;
import com.ixdetec.bqmmsdk.task.BQMMPopupViewTask;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.ui.keyboard.DefaultEmojiSet;
import com.ixdetec.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;
import com.ixdetec.bqmmsdk.ui.keyboard.IGifButtonClickListener;
import com.ixdetec.bqmmsdk.ui.keyboard.KeyboardListener;
import com.ixdetec.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmsdk.utils.DefaultMessageParser;
import com.ixdetec.bqmmsdk.utils.EmojiDataManager;
import com.ixdetec.bqmmsdk.utils.EmojiFetcher;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;
import com.ixdetec.sop.api.client.ApiCallback;
import com.ixdetec.sop.api.client.gif.GifClient;
import com.ixdetec.sop.api.client.open.request.keyword.GetEmojiKeywordClient;
import com.ixdetec.sop.api.client.open.request.send.SendSmileyClient;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class BQMM {
    /**
     * Created lazily by getInstance; the constructor is also public, and any instance made with it
     * shares the static pool and the manual-clear flag.
     */
    private static BQMM instance;
    /**
     * Built with ten threads at the same moment the shared instance is first created, so it is
     * null until getInstance has run once.
     */
    private static ExecutorService commonThreadPool;

    private IMessageParser messageParser;
    private IBqmmSendMessageListener sendMsgListener;
    private IBQMMUnicodeEmojiProvider unicodeEmojiProvider;
    private Context appContext;
    private LocalBroadcastManager localBroadcastManager;
    
    /**
     * Weak references, so the views can be collected after their screen is gone; each getter then
     * returns null, as it does after a setter received null.
     */
    private WeakReference<BQMMEditView> editViewRef;
    private WeakReference<BQMMSendButton> sendButtonRef;
    private WeakReference<BQMMKeyboard> keyboardRef;

    /**
     * Static and read by the send-button listener; when true, the edit view keeps its text after a
     * send and the caller must clear it, for example with clearBQMMEditView.
     */
    private static boolean manualClearEditView;
    /**
     * The getter returns this same mutable map, so changes made by callers are seen by every later
     * caller.
     */
    private Map<String, Emoji> quickEmojis = new HashMap<String, Emoji>();
    private String packageId;
    private IBQMMGifManager gifManager;
    /**
     * Defaults to true until setUnicodeEmojiTabEnabled changes it.
     */
    private Boolean showUnicodeEmoji = true;

	public static boolean isManualClearBQMMEditView(){
    	return manualClearEditView;
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances and two thread pools.
     */
    public static synchronized BQMM getInstance() {
        if (null == instance) {
            instance = new BQMM();
            commonThreadPool = Executors.newFixedThreadPool(10);
        }
        return instance;

    }

    public ExecutorService getCommonThreadPool() {
        return commonThreadPool;
    }

    /**
     * 用户id为空
     */
    public void initConfig(Context mcontext, String key, String mSecret) {
        // Delegates with an empty user id.
        initConfig(mcontext, key, mSecret, "");
    }

    /**
     * 返回上下文
     */
    public Context getApplicationContext() {
        // Null until one of the init methods has stored the application context.
        if (null != appContext) {
            return appContext;
        }
        return null;
    }

    /**
     * 指定用户id
     */
    @SuppressLint("NewApi")
    public void initConfig(Context mcontext, String key, String mSecret,
                           String mUserId) {

        // The application context is kept instead of the passed one so that no Activity is
        // retained; the broadcast just below and the cache deletion in clearBQMMGifCache both
        // depend on it being set first.
        this.appContext = mcontext.getApplicationContext();

        SdkConfig.setAppIdAndSecret(key, mSecret);
        SdkConfig.setAppUserId(mUserId);

        // Checked after the new id is stored; when the data manager reports a different app id
        // from before, receivers are asked to re-query recommendations and preload.
        if (EmojiDataManager.getInstance().isAppIdChanged(key)) {
            sendPackageChangeBroadcast("packagechange_action_queryrecommendandpreload");
        }
        initSdk(mcontext);
    }

    /**
     * Writes device fields into SdkConfig, then initializes the data manager, local store, setup
     * helper and analytics, and then loads local data. EmojiLocalStore is initialized before
     * clearBQMMGifCache starts, because that thread reads it.
     */
    private void initSdk(Context context) {
        SdkConfig.setDeviceId(DeviceUtils.getDeviceId(context));
        SdkConfig.setSystemVersion(DeviceUtils.getSystemVersion());
        SdkConfig.setClientType("sdk");
        EmojiDataManager.getInstance().initialize();
        EmojiLocalStore.init(context);
        SetupHelper.init(context);
        Analytics.init();

        // Converts 8 dp to pixels for the current screen density, for example 16 px at a density
        // of 2.
        BQMMConstant.FacePagePointSize = DensityUtils.dip2px(8.0F);
        EmojiDataManager.getInstance().loadLocalData();
  
        // 清理图片缓存
        clearBQMMGifCache(false);
    }

    /**
     * Fetches the manager from appContext on each call, so appContext must already be set.
     * Receivers of "notification_package" read the action extra to learn what changed.
     */
    private void sendPackageChangeBroadcast(String value) {
        localBroadcastManager = LocalBroadcastManager
                .getInstance(this.appContext);
        Intent intent = new Intent("notification_package");
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action", value);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 初始化SDK
     */
    public void setThirdPartyInitConfig(Context mcontext, String platid,
                                        String platkey) {
        // This path sets a platform id and key instead of an app id and secret. It sets no user id
        // and skips the app-id-change broadcast.
        this.appContext = mcontext.getApplicationContext();
        SdkConfig.setPlatformIdAndKey(platid, platkey);
        initSdk(mcontext);
    }

    /**
     * 设置区域
     */
    public void setRegion(String region) {
        SdkConfig.setRegion(region);
    }

    /**
     * 设置语言
     */
    public void setLanguage(String language) {
        SdkConfig.setLanguage(language);
        // A language change asks receivers to add the preset emoji packages for that language.
        sendPackageChangeBroadcast("packagechange_action_add_presetemojipackage");
    }

    /**
     * 设置默认emoji
     */
    public void setDefaultEmojiSet(Object[] EmojisCodeArray) {
        DefaultEmojiSet.setEmojis(EmojisCodeArray);
    }



    /**
     * 更改app用户的id
     */
    public void setAppUserID(String userId) {
        SdkConfig.setAppUserId(userId);
    }

    /**
     * Values intended for setLanguage.
     */
    public static class LANGUAGE_CONSTANTS {
        public static final String CH = "Chinese";
        public static final String EN = "English";
    }

    /**
     * Values intended for setRegion.
     */
    public static class REGION_CONSTANTS {
        public static final String CHINA = "+86";
        public static final String OTHERS = "-1";
    }

    public BQMM() {

    }

    public Map<String, Emoji> getmQuickEmojis() {
        return quickEmojis;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageId() {
        return this.packageId;
    }


    /**
     * Maps true to "bqmm_im" and false to "bqmm_cm", the same effect as setMode with those
     * strings.
     */
    @Deprecated
    public void setBQMMEditType(boolean isBigEmojiLayout) {
        if (isBigEmojiLayout) {
            BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
        } else {
            BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";
        }
    }

    /**
     * Same mapping as setBQMMEditType.
     */
    @Deprecated
    public void setBQMMSDKMode(boolean isBigEmojiLayout) {
        if (isBigEmojiLayout) {
            BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
        } else {
            BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";
        }
    }

    /**
     * 设置输入框类型
     */
    public void setMode(String editType) {
        // Any string is stored. The keyboard listener acts only on "bqmm_im" or "bqmm_cm". The
        // send button uses the CM emoji list for every value other than "bqmm_im".
        BQMMConstant.BQMM_EDITTYPE = editType;
    }


    /**
     * 快捷键盘加载，发送事件处理，SDK消息处理。调用该方法前必须调用setKeyboard、setSendButton。
     */
    public void load() {
        // Keyword fetching throttles itself by its stored next-update time. Both references below
        // are dereferenced directly, so setKeyboard and setSendButton must have been called with
        // non-null views before load.
        fetchEmojiKeywords();

        BQMMKeyboard keyboard = keyboardRef.get();
        BQMMSendButton sendButton = sendButtonRef.get();

        if (null != keyboard) {
            setupKeyboard(keyboard);
        }

        if (null != sendButton) {
            setupSendButton(sendButton);
        }

        // A default parser is stored here, so later getMessageParser calls return this same object
        // instead of a new one each time.
        if (null == messageParser) {
            messageParser = new DefaultMessageParser();
        }
    }

    private void setupKeyboard(BQMMKeyboard keyboard) {
        keyboard.initKeyboard();
        keyboard.setKeyBoardListener(new KeyboardListener() {
            @Override
            public void onSendFace(Emoji emoji) {
                // In IM mode a face is sent at once as its own message and then reported with
                // "send". When no send listener is registered, nothing is sent and nothing is
                // reported.
                if (BQMMConstant.BQMM_EDITTYPE.equals("bqmm_im")) {
                    if (sendMsgListener != null) {
                        sendMsgListener.onSendFace(emoji);
                        List<Emoticon> emoticonList = new ArrayList<Emoticon>();
                        Emoticon analyticsEmoji = new Emoticon();
                        analyticsEmoji.setGuid(emoji.getGuid());
                        analyticsEmoji.setEmoCode(emoji.getEmoCode());
                        analyticsEmoji.setEmoText(emoji.getEmoText());
                        analyticsEmoji.setPackage_id(emoji.getPackageId());
                        emoticonList.add(analyticsEmoji);
                        if (emoticonList != null && emoticonList.size() > 0) {
                            SendSmileyClient.sendSmileyReq("send", emoticonList);
                        }
                    }
                } else if (BQMMConstant.BQMM_EDITTYPE.equals("bqmm_cm")) {
                    BQMMEditView v = getEditView();
                    if (v != null) {
                        v.addFace(emoji);
                    }
                }
            }

            @Override
            public void onDelete() {
                // Deletion is simulated with a key event, so the edit view handles it as if the
                // soft keyboard's delete key had been pressed.
                BQMMEditView v = getEditView();
                if (v != null) {
                    sendDeleteKey(v);
                }
            }

            @Override
            public void onAddEmoji(Emoji emoji) {
                BQMMEditView v = getEditView();
                if (v != null) {
                    v.addEmoji(emoji);
                }
            }

            @Override
            public void onAddEmojiText(String text) {
                BQMMEditView v = getEditView();
                if (v != null) {
                    v.addEmoji(text);
                }
            }
        });
    }

    private void sendDeleteKey(EditText editView) {
        if (editView == null) {
            return;
        }
        // Only an ACTION_DOWN event is dispatched. The flags mark it as coming from the soft
        // keyboard and keep touch mode.
        KeyEvent downEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editView.dispatchKeyEvent(downEvent);
    }

    private void setupSendButton(BQMMSendButton sendButton) {
        // On click the current text is read, an empty text ends the handler, and the text is
        // parsed against the mode's emoji list. The result is passed to sendMixedMessage, the view
        // is cleared unless manual clearing is on, and the click is logged.
        sendButton.addOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                // 发送后清空EditText
                com.ixdetec.bqmmsdk.widget.BQMMEditView editView = getEditView();
                if (editView != null) {
                    String input = editView.getText().toString();
                    if (input.isEmpty()) {
                        return;
                    }

                    List<Emoji> mojilist = null;
                    // Every mode other than "bqmm_im" falls to the CM list.
                    if (BQMMConstant.BQMM_EDITTYPE.equals("bqmm_im")) {
                        mojilist = EmojiLocalStore.getInstance().getImModeEmojis();
                    } else {
                        mojilist = EmojiLocalStore.getInstance().getCmModeEmojis();
                    }

                    // Entries in the parsed list that are Emoji instances count as emojis
                    // downstream. The other entries are passed on unchanged.
                    List<Object> messageList = getMessageParser().parse(input, mojilist);

                    sendMixedMessage(messageList);
                    // The view is cleared even when no send listener is registered, in which case
                    // the parsed message goes nowhere.
                    if (!BQMM.isManualClearBQMMEditView()) {
                        // The text and the view's emoji list are cleared together so that they
                        // stay in step.
                        editView.setText("");
                        editView.getEmojiList().clear();
                    }

                    Analytics.logEvent(Analytics.Event.clickSendButton.toString());
                }
            }
        });
    }

    /**
     * 是否手动清理BQMMEditview
     */
    public void setIsManualClearBQMMEditView(boolean isManualClearBQMMEditView) {
        // Writes the static field, so the setting applies to every instance.
        this.manualClearEditView = isManualClearBQMMEditView;

    }

    /**
     * 清空BQMMEditView
     */
    public void clearBQMMEditView() {
        // Requires an edit view that is registered and still alive.
        BQMMEditView editView = getEditView();
        editView.setText("");
        editView.getEmojiList().clear();
    }

    /**
     * Does nothing without a listener, including no report. The first loop stops at the first
     * Emoji, so a list such as ["hi", emoji] gives containsEmoji true. The listener is called
     * before the report is built, and the report is sent only when at least one emoji was copied.
     */
    private void sendMixedMessage(List<Object> list) {
        if (sendMsgListener != null) {
            boolean containsEmoji = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Emoji) {
                    containsEmoji = true;
                    break;
                }
            }
            sendMsgListener.onSendMixedMessage(list, containsEmoji);
            List<Emoticon> emojilist = new ArrayList<Emoticon>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Emoji) {
                    Emoji em = (Emoji) list.get(i);
                    Emoticon analyticsEmoji = new Emoticon();
                    analyticsEmoji.setGuid(em.getGuid());
                    analyticsEmoji.setEmoCode(em.getEmoCode());
                    analyticsEmoji.setEmoText(em.getEmoText());
                    analyticsEmoji.setPackage_id(em.getPackageId());
                    emojilist.add(analyticsEmoji);
                }
            }

            if (emojilist.size() > 0) {
                SendSmileyClient.sendSmileyReq("send", emojilist);
            }
        }
    }

    /**
     * 资源释放，该方法已弃用，使用destroy替代
     */
    @Deprecated
    public void destory() {
        // Deprecated alias that only forwards to destroy.
        destroy();
    }

    /**
     * 资源释放
     */
    public void destroy() {
        // Tears down the keyboard and drops the listener and the provider. The view references,
        // the parser and appContext are kept.
        BQMMKeyboard keyboard = getKeyboard();
        if (null != keyboard) {
            keyboard.destory();
        }

        sendMsgListener = null;
        unicodeEmojiProvider = null;
    }

    private void fetchEmojiKeywords() {
        // Runs only once the stored next-update time has passed.
        if (EmojiDataManager.getInstance().getKeywordNextUpdateTime() < System.currentTimeMillis()) {
            String begin = EmojiDataManager.getInstance().getKeywordUpdateBegin();
            // On the first run begin is null, so "0" is sent and stored and nextBegin stays null.
            // On a later run begin is non-null, so nextBegin is the time taken before the request,
            // and it is stored on success. The stored begin therefore first advances after the
            // second successful fetch.
            final String nextBegin = begin == null ? null : String.valueOf(System.currentTimeMillis());
            if (begin == null) {
                begin = "0";
                EmojiDataManager.getInstance().setKeywordUpdateBegin("0");
            }
            new GetEmojiKeywordClient()
                    .getEmojiKeywordList(begin,
                            new ApiCallback<KeywordPackage>() {

                                @Override
                                public void onError(Throwable t) {

                                    KJLoger
                                            .debug("onErrorwhen getEmojiKeywordList"
                                                    + t.getMessage());

                                }

                                @Override
                                public void onResponse(
                                        ApiResponse<KeywordPackage> response) {
                                    // Only code 0 with non-null data counts as success. Anything
                                    // else is only logged, and the stored times stay as they were,
                                    // so the next load tries again.
                                    if (response.getCode().intValue() == 0) {

                                        if (response.getData() != null) {
                                            KeywordPackage keywordPackage = response
                                                    .getData();

                                            // The next-update time and begin are stored before
                                            // saving starts, so a later save failure does not
                                            // bring the fetch forward.
                                            EmojiDataManager.getInstance().setKeywordNextUpdateTime(
                                                    response.getNextUpdateTime());
                                            if (nextBegin != null) {
                                                EmojiDataManager.getInstance().setKeywordUpdateBegin(nextBegin);
                                            }
                                            // "1" means new keywords should be saved, which
                                            // happens on a separate thread. Any other value is
                                            // only logged.
                                            if (keywordPackage.getUpdate()
                                                    .equals("1")) {
                                                new KeywordUpdateThread(
                                                        keywordPackage).start();
                                            } else {

                                                KJLoger.debug("NOT UPDATE"
                                                        + "when getEmojiKeywordList");

                                            }

                                        } else {
                                            KJLoger.debug("getData() is null"
                                                    + response.getCode()
                                                    + "when getEmojiKeywordList");
                                        }
                                    } else {
                                        KJLoger.debug("errorcode="
                                                + response.getCode()
                                                + "when getEmojiKeywordList");
                                    }

                                }
                            });

        }
    }

    /**
     * Saves the keyword list with its base URL outside the caller's thread. A JSONException is
     * only printed, and the next attempt waits for the stored next-update time.
     */
    class KeywordUpdateThread extends Thread {
        private KeywordPackage keywordPackage;

        public KeywordUpdateThread(KeywordPackage keywordPackage) {
            this.keywordPackage = keywordPackage;
        }

        @Override
        public void run() {
            super.run();
            try {
                EmojiDataManager.getInstance().saveKeywords(keywordPackage.getDataList(),
                        keywordPackage.getBaseUrl());

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * 文本消息解析
     */
    @SuppressLint("NewApi")
    public List<Object> parseMsg(String codeStr) {
        // An empty string returns null rather than an empty list. The CM emoji list is used
        // whatever the current mode.
        if (codeStr.isEmpty()) {
            return null;
        }
        List<Emoji> mojilist = EmojiLocalStore.getInstance().getCmModeEmojis();
        return getMessageParser().parse(codeStr, mojilist);
    }

    /**
     * Each call starts a new thread for the task.
     */
    public void startEmojiPopupView(BQMMPopupViewTask task) {
        new Thread(task).start();
    }

    public void startOpenEmojiDetail(Context context, String emojiCode) {
        Intent intent = new Intent(context, EmojiDetail.class);
        Bundle bundle = new Bundle();
        // EmojiDetail reads the code under this key.
        bundle.putString("Emoji_Detail_Code", emojiCode);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 关闭emoji图片快捷显示弹窗该方法已弃用，请使用BQMM.getInstance().dismissShortcutPopupWindow();代替
     */
    @Deprecated
    public void dismissShortcutPopupWindow(Context context) {
        dismissShortcutPopupWindow();
    }

    public void dismissShortcutPopupWindow() {
        BQMMPopupViewTask.create().dismissShortcutPopWindow();
    }

    /**
     * Emoji图片快捷显示弹窗,该方法已弃用，请使用BQMM.getInstance().startShortcutPopupWindow();代替
     */
    @Deprecated
    public void startShortcutPopupWindow(Context context, String content,
                                         View anchor) {
        startShortcutPopupWindow(content, anchor);
    }

    /**
     * Emoji图片快捷显示弹窗,该方法已弃用
     */
    @Deprecated
    public void startShortcutPopupWindow(String content, View anchor) {
        // Shows nothing while the keyboard is in search mode. A registered keyboard is required,
        // and the popup task runs on a new thread.
        if (!getKeyboard().getIsInSearchMode()) {
            BQMMPopupViewTask task = BQMMPopupViewTask.create();
            task.setEmojiEmoText(content);
            task.setPopupViewAnchor(anchor);
            new Thread(task).start();
        }
    }

    /**
     * 自定义Emoji图片快捷显示弹窗位置 偏移大小，该方法已弃用，请使用
     * BQMM.getInstance().startShortcutPopupWindowByoffset();代替
     */
    @Deprecated
    public void startShortcutPopupWindowByoffset(Context context,
                                                 String content, View anchor, int xoff, int yoff) {
        startShortcutPopupWindowByoffset(content, anchor, xoff, yoff);
    }

    /**
     * 自定义Emoji图片快捷显示弹窗位置 偏移大小，该方法已弃用
     */
    @Deprecated
    public void startShortcutPopupWindowByoffset(String content, View anchor,
                                                 int xoff, int yoff) {
        if (!getKeyboard().getIsInSearchMode()) {
            BQMMPopupViewTask task = BQMMPopupViewTask.create();
            task.setEmojiEmoText(content);
            // The offsets move the popup relative to the anchor.
            task.setPopupViewAnchor(anchor, xoff, yoff);
            new Thread(task).start();
        }
    }

    /**
     * Static pass-throughs; results arrive through the callback.
     */
    public static void trendingGifsAt(int page, int pageSize,IBQMMGifCallback<BQMMGif> callback) {
        GifClient.getTrendingGifs(page, pageSize, callback);
    }

    public static void searchGifsWithKey(String query,int page, int pageSize,IBQMMGifCallback<BQMMGif> callback) {
        GifClient.searchGifs(query,page, pageSize, callback);
    }

    public void setSearchModeEnabled(boolean enabled) {
        // no-op
    }

    /**
     * The deprecated overloads below ignore their context and forward here.
     */
    public void fetchEmojisByCodeList(List<String> codeList,
                                      IFetchEmojisByCodeListCallback callback) {
        EmojiFetcher.fetchByCodeList(codeList, callback);
    }

    @Deprecated
    public void fetchEmojisByCodeList(Context context, List<String> codeList,
                                      IFetchEmojisByCodeListCallback callback) {
        fetchEmojisByCodeList(codeList, callback);
    }

    /**
     * 获取大表情数据（已弃用请参考fetchEmojisByCodeList)
     */
    @Deprecated
    public void fetchBigEmojiByCodeList(Context context, List<String> codelist,
                                        IFetchEmojisByCodeListCallback callback) {
        fetchEmojisByCodeList(codelist, callback);
    }

    /**
     * 获取小表情数据（已弃用请参考fetchEmojisByCodeList)
     */
    @Deprecated
    public void fetchSmallEmojiByCodeList(Context context,
                                          List<String> codelist, IFetchEmojisByCodeListCallback callback) {
        fetchEmojisByCodeList(codelist, callback);
    }

    /**
     * 图片缓存清理
     */
    public void clearCache() {
        // Clears the in-memory image cache first, then deletes each cached emoji's thumbnail and
        // full image files where they exist.
        ImageCache.clear();
        List<Emoji> list = EmojiLocalStore.getInstance().getCachedEmojis();
        if (null == list) {
            return;
        }
        for (Emoji emoji : list) {
            // The delete result is ignored, so the records below are cleared whether or not a file
            // was removed.
            if (new File(emoji.getPathofThumb()).exists() && new File(emoji.getPathofThumb()).delete()) {
                // 清理缩略图缓存
            }
            if (new File(emoji.getPathofImage()).exists() && new File(emoji.getPathofImage()).delete()) {
                // 清理启动型表情高清图缓存
            }
        }
        // Cached emoji records are cleared, then every web GIF entry is pruned in the background.
        EmojiLocalStore.getInstance().clearEmojiCacheRecords(list);

        // 清理图片缓存
        clearBQMMGifCache(true);
    }

    /**
     * 清理webgif缓存
     */
    public void clearBQMMGifCache(final boolean isClearAll) {
        // Runs on its own thread. isClearAll selects all web GIF entries, otherwise only the
        // outdated ones.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<WebGifInfo> mList;
                if (isClearAll) {
                    mList = EmojiLocalStore.getInstance().getAllWebGifs();
                } else {
                    mList = EmojiLocalStore.getInstance().getOutdatedWebGifs();
                }
                List<String> mainStickerGuidList = new ArrayList<>();
                List<String> thumbStickerGuidList = new ArrayList<>();
                // Guids are grouped by the two known package ids for the data manager's deletion.
                // Entries with other package ids are skipped here but still have their files
                // deleted in the next loop.
                for (int i = 0; i < mList.size(); i++) {
                    WebGifInfo webGifInfo = mList.get(i);
                    if (webGifInfo.getPackageGuid().equals("websticker_main_package")) {
                        mainStickerGuidList.add(webGifInfo.getGifGuid());
                    } else if (webGifInfo.getPackageGuid().equals("websticker_thumb_package")) {
                        thumbStickerGuidList.add(webGifInfo.getGifGuid());
                    }
                }
                if (mainStickerGuidList != null && mainStickerGuidList.size() > 0) {
                    EmojiDataManager.getInstance().deleteWebGifs("websticker_main_package", mainStickerGuidList);
                }
                if (thumbStickerGuidList != null && thumbStickerGuidList.size() > 0) {
                    EmojiDataManager.getInstance().deleteWebGifs("websticker_thumb_package", thumbStickerGuidList);
                }

                // Example: guid "g1" in package "p" with 3 frames deletes
                // mmemoji_cache/p/IMAGE_g1gif and bqmm_gif/p/g10.png, g11.png and g12.png, because
                // the frame index is appended directly to the guid.
                for (int i = 0; i < mList.size(); i++) {
                    WebGifInfo webGifInfo = mList.get(i);
                    String packageId = webGifInfo.getPackageGuid();
                    String stickerGuid = webGifInfo.getGifGuid();

                    String gifcachePath = "mmemoji_cache" + File.separator + packageId + File.separator + "IMAGE_"
                            + stickerGuid + "gif";
                    CacheFileUtils.deleteFile(BQMM.this.appContext, gifcachePath);
                    for (int j = 0; j < webGifInfo.getGifFrameCount(); j++) {
                        String cachePath = "bqmm_gif" + File.separator + packageId + File.separator + webGifInfo.getGifGuid() + j + ".png";
                        CacheFileUtils.deleteFile(BQMM.this.appContext, cachePath);
                    }
                }
            }
        }).start();
    }

    /**
     * 当前版本号
     */
    public String getVersion() {
        return "2.1.0";
    }

    /**
     * Returns null when no keyboard is set or it has been collected.
     */
    public BQMMKeyboard getKeyboard() {
        if (keyboardRef != null){
            return keyboardRef.get();
        }
        return null;
    }
    
    /**
     * 设置键盘
     */
    public void setKeyboard(BQMMKeyboard keyboard,IGifButtonClickListener listener) {
        // Any previously registered keyboard is destroyed first, including when the same keyboard
        // object is passed again.
        BQMMKeyboard oldKeyboard = getKeyboard();
        if (null != oldKeyboard) {
            oldKeyboard.destory();
        }
        // Null clears the reference, so load and the shortcut popups then find no keyboard.
        if(keyboard != null){
            keyboard.setGifButtonClickListener(listener);
            keyboardRef = new WeakReference<BQMMKeyboard>(keyboard);
        }else{
            keyboardRef = null;
        }
    }

    public BQMMEditView getEditView() {
        if (this.editViewRef != null){
            return editViewRef.get();
        }
        return null;
    }

    /**
     * 设置输入框
     */
    @SuppressLint("NewApi")
    public void setEditView(BQMMEditView editView) {
        if (editView != null) {
            // Each call adds another layout listener to the view.
            editViewRef = new WeakReference<BQMMEditView>(editView);
            editView.addOnLayoutChangeListener(new View.
                    OnLayoutChangeListener() {
                public void onLayoutChange(View v,
                                           int left, int top, int right,
                                           int bottom,
                                           int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    // The check runs only while some edit view is still registered. The gap
                    // between the view's bottom and the screen bottom is measured in raw pixels,
                    // not dp. For example, a screen height of 1920 with y 1800 and a height of 100
                    // leaves 20, which is below 40, so the popup is dismissed.
                    if (getEditView() != null) {
                        int[] outLocation = new int[2];
                        editView.getLocationOnScreen(outLocation);
                        int y = outLocation[1];
                        if ((DensityUtils.getScreenH() - y) -
                                editView.getMeasuredHeight() < 40) {
                            BQMM.getInstance().dismissShortcutPopupWindow();
                        }
                    }
                }
            });
        }else{
            this.editViewRef = null;
        }
    }

    public BQMMSendButton getSendButton() {
        if (this.sendButtonRef != null){
            return sendButtonRef.get();
        }
        return null;
    }
    
    /**
     * 设置发送按钮
     */
    public void setSendButton(BQMMSendButton sendButton) {
        // Stored weakly, like the keyboard; null clears the reference.
        if (sendButton != null){
            this.sendButtonRef = new WeakReference<BQMMSendButton>(sendButton);
        }else{
            this.sendButtonRef = null;
        }
    }

    public void setMessageParser(IMessageParser messageParser) {
        this.messageParser = messageParser;
    }

    public IMessageParser getMessageParser() {
        // When no parser has been set, each call returns a new default parser that is not stored.
        return null == messageParser ? new DefaultMessageParser() : messageParser;
    }

    public void setBqmmSendMsgListener(IBqmmSendMessageListener bqmmSendMsgListener) {
        this.sendMsgListener = bqmmSendMsgListener;
    }

    public IBqmmSendMessageListener getBqmmSendMsgListener() {
        return sendMsgListener;
    }

    public void setUnicodeEmojiProvider(IBQMMUnicodeEmojiProvider unicodeEmojiProvider) {
        this.unicodeEmojiProvider = unicodeEmojiProvider;
    }

    public IBQMMUnicodeEmojiProvider getUnicodeEmojiProvider() {
        return unicodeEmojiProvider;
    }
    
    public void setUnicodeEmojiTabEnabled(boolean shouldShow) {
        this.showUnicodeEmoji = shouldShow;
    }

    public Boolean getShowUnicodeEmoji(){
        return showUnicodeEmoji;
    }

    public IBQMMGifManager getSearchManager() {
        return gifManager;
    }

    public void setSearchManager(IBQMMGifManager gifManager) {
        this.gifManager = gifManager;
    }
    

    public void setSearchUIEnabled(boolean shouldShow){
        // no-op
    }
    
    public void showTrending() {
        // no-op
    }

    /**
     * The keyword is the edit view's current text, such as "cat". It falls back to "_trending_"
     * when there is no view or the text is empty.
     */
    public void reportGifSending(String gifGuid){
        BQMMEditView editView = getEditView();
        String keyword = editView == null ? "" : editView.getText().toString();
        if (TextUtils.isEmpty(keyword)){
            keyword = "_trending_";
        }
        GifReporter.reportGifSending(keyword, gifGuid);
    }
}
