/*
 * Acts as a process-wide singleton front end for the emoji SDK. It configures the SDK, holds the
 * host's keyboard, send button and edit view through weak references, and turns edit-view text
 * into mixed text and emoji messages for a registered listener. It also runs background work: a
 * self-rescheduling event upload, a keyword-package refresh, and emoji lookup by code. initConfig
 * must run first, because later work reads the stored context and the emoji cache it sets up. The
 * view setters must run before load, which binds whatever is then reachable. Keyboard and
 * send-button handlers both branch on the shared static mode string in BQMMConstant.
 */
package com.ixdetec.bqmmsdk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.baseframe.utils.DeviceUtils;
import com.ixdetec.bqmmsdk.DefaultMessageParser;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.bqmmsdk.cache.EmojiLoader;
import com.ixdetec.bqmmsdk.cache.FileCacheManager;
import com.ixdetec.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmsdk.sdk.analytics.ActionLogger;
import com.ixdetec.bqmmsdk.sdk.startup.SdkBootstrap;
import com.ixdetec.bqmmsdk.task.BQMMPopupViewTask;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;
import com.ixdetec.bqmmsdk.ui.keyboard.DefaultEmojiSet;
import com.ixdetec.bqmmsdk.ui.keyboard.KeyboardListener;
import com.ixdetec.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmsdk.utils.EmojiBeanConverter;
import com.ixdetec.bqmmsdk.utils.SdkCacheManager;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;
import com.ixdetec.sop.api.request.open.service.event.EventTracker;
import com.ixdetec.sop.api.request.open.service.event.EventUploader;
import com.ixdetec.sop.api.request.open.service.emoticon.EmojiCodeRequest;
import com.ixdetec.sop.api.request.open.service.keyword.KeywordRequest;
import com.ixdetec.sop.api.request.ResponseCallback;
import com.ixdetec.sop.api.models.ApiResponse;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class BQMM {

    /**
     * Each run calls scheduleEventUpload again, which uploads if due and always schedules the next
     * run, so one timer thread drives the whole upload loop.
     */
    private class UpdateTask extends TimerTask {
        @Override
        public void run() {
            scheduleEventUpload();
        }
    }

    // event upload timer
    private Timer updateTimer;
    /**
     * Replaced with a fresh task whenever a timer is scheduled, because a TimerTask instance
     * cannot be scheduled a second time.
     */
    private TimerTask updateTask = new UpdateTask();

    /**
     * Created lazily in getInstance and never replaced afterwards.
     */
    private static BQMM instance = null;
    private Context appContext;

    /**
     * Held weakly so the SDK does not keep host views alive; each getter returns null once the
     * view has been collected or never set.
     */
    private WeakReference<BQMMKeyboard> keyboardRef;
    private WeakReference<BQMMSendButton> sendButtonRef;
    private WeakReference<BQMMEditView> editViewRef;
    private String packageId;

    // send message listener
    private IBqmmSendMessageListener sendMsgListener;

    private IMessageParser messageParser;

    /**
     * Static flag read by the send-button handler; when true, sending leaves the edit view's text
     * and emoji list untouched.
     */
    private static boolean isManualClear = false;

    public static boolean isManualClearBQMMEditView() {
        return isManualClear;
    }

    /**
     * Consulted first by fetchEmojisByCodeList, keyed by emoji code; callers fill it through
     * getmQuickEmojis, which returns this same map.
     */
    private Map<String, Emoji> quickEmojis = new HashMap<String, Emoji>();

    /**
     * Fixed pool of 10 threads, created together with the singleton, so any instance obtained
     * through getInstance has a non-null pool.
     */
    private static ExecutorService commonThreadPool;

    private IBQMMUnicodeEmojiProvider unicodeEmojiProvider;

    /**
     * 地区常量
     */
    public static class REGION_CONSTANTS {
        public static final String CHINA = "+86";
        public static final String OTHERS = "-1";
    }

    /**
     * 常量语言
     *
     */
    public static class LANGUAGE_CONSTANTS {
        public static final String EN = "English";
        public static final String CH = "Chinese";
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances or two pools.
     */
    public static synchronized BQMM getInstance() {
        if (instance == null) {
            instance = new BQMM();
            commonThreadPool = Executors.newFixedThreadPool(10);
        }
        return instance;
    }

    public ExecutorService getCommonThreadPool() {
        return commonThreadPool;
    }

    public void initConfig(Context mcontext, String appKey, String appSecret) {
        // Same setup with an empty app user id.
        initConfig(mcontext, appKey, appSecret, "");
    }

    public Context getApplicationContext() {
        if (appContext != null) {
            return appContext;
        } else {
            return null;
        }
    }

    /**
     * Setup order matters: the context is stored first because scheduleEventUpload reads
     * preferences through it, and EmojiCache.init runs before scheduleEventUpload, which may read
     * the pending event count. Because a WebView is constructed here to read the default user
     * agent, call this from the main thread.
     */
    @SuppressLint("NewApi")
    public void initConfig(Context mcontext, String appKey, String appSecret, String appUid) {
        this.appContext = mcontext;
        AppConfig.setAppCredentials(appKey, appSecret);
        AppConfig.setDeviceId(DeviceUtils.getDeviceId(mcontext));
        AppConfig.setDeviceName(DeviceUtils.getDeviceName());
        AppConfig.setAppUserId(appUid);
        AppConfig.setClientType("sdk");

        // get default user-agent from WebView
        WebView webView = new WebView(mcontext);
        // The view is never shown; it exists only long enough to read its default user-agent
        // string and is destroyed right after.
        webView.layout(0, 0, 0, 0);
        String ua = webView.getSettings().getUserAgentString();
        webView.destroy();
        AppConfig.setUserAgent(ua);

        // Download state left from an earlier process is reset on every init.
        SdkCacheManager.getInstance().clearPackageDownState();

        EmojiCache.init(mcontext);
        SdkBootstrap.init(mcontext);

        // Starts the upload loop; a first run with no stored upload time is always due.
        scheduleEventUpload();

        // set emoji grid view item point image size
        int itemPadding = DensityUtils.dip2px(mcontext, 8);
        // Stores the 8dp item padding, converted to pixels for this device, as the page indicator
        // dot size.
        BQMMConstant.FacePagePointSize = itemPadding;

        SdkStarter.start();
        // Keyword emojis are cleared after startup so they are rebuilt from the keyword refresh
        // done in load.
        SdkCacheManager.getInstance().clearKeywordEmojis();
    }

    /**
     * 第三方平台的初始化方法
     *
     * @param context
     *            上下文
     * @param platformId
     *            平台ID
     * @param platformKey
     *            平台密钥
     */
    public void setThirdPartyInitConfig(Context context, String platformId, String platformKey) {
        // Platform credentials are set before the full init, which then runs with a null app key
        // and an empty secret and user id.
        AppConfig.setPlatformId(platformId);
        AppConfig.setPlatformKey(platformKey);
        initConfig(context, null, "", "");
    }

    /**
     * Reads the last successful upload time and an adaptive interval from default shared
     * preferences. If the interval has elapsed, it rescales the interval from the number of
     * pending events, saves it, schedules the next run, and uploads up to 100 events. Otherwise it
     * only schedules a check for the remaining time.
     */
    private void scheduleEventUpload() {
        Context context = appContext;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String keyLastUpdate = "event_update_last_time";
        String keyInterval = "event_update_interval";

        long value = 0;
        long currTime = System.currentTimeMillis();

        // Zero when no upload has succeeded yet, which makes the first check due at once.
        value = sharedPreferences.getLong(keyLastUpdate, 0);
        // -1 marks "never stored" and falls back to one day.
        int delay = sharedPreferences.getInt(keyInterval, -1);
        if (delay == -1) {
            delay = ONE_DAY_MILLIS; // default one day
        }

        // 距离上次更新的时间已经大于这个间隔，可以尝试上传了
        if (currTime > value + delay) {
            int updateCount = 100;
            final EmojiCache cache = EmojiCache.getInstance();
            long count = cache.getEventCount();

            // 没有待上传的事件时，默认为2倍
            float factors = 2;
            if (count <= 0) {
                factors = 2;
            } else {
                factors = (float) updateCount / count;
                if (factors > 2) {
                    factors = 2;
                }
            }

            // 调整上传间隔
            if (factors < 0.5 || factors > 1.5) {
                delay = (int) (delay * factors);
                if (delay < ONE_MINUTE_MILLIS) {
                    delay = ONE_MINUTE_MILLIS;
                } else if (delay > TWO_DAYS_MILLIS) {
                    delay = TWO_DAYS_MILLIS;
                }
            }

            // Saved before the upload, whether or not it changed, so the next run uses it even if
            // this upload fails.
            sharedPreferences.edit().putInt(keyInterval, delay).commit();

            // 如果已经过了规定间隔，可以尝试上传。无论如何，启动一个新的上传timer
            if (updateTimer != null) {
                updateTimer.cancel();
            }

            updateTimer = new Timer();
            updateTask = new UpdateTask();
            // The next run is scheduled regardless of how the upload turns out.
            updateTimer.schedule(updateTask, delay);

            // With nothing pending, no request is made and the stored upload time is not advanced.
            if (count <= 0) {
                return;
            }

            final long currTime2 = currTime;
            // The taken events are handed back to the cache by restoreEvents on any failure, so
            // they are retried on a later run.
            final List sendEvents = cache.takeEvents(updateCount);
            EventUploader.upload(sendEvents, new ResponseCallback<String>() {
                @Override
                public void onResponse(ApiResponse<String> stringApiResponse) {
                    // Code 0 means success. Only then is the upload time saved, using this run's
                    // start time rather than the completion time.
                    if (stringApiResponse.getCode().intValue() == 0) {
                        // success
                        KJLoger.debug("BQMMSDK onEventUpload success");
                        sharedPreferences.edit().putLong("event_update_last_time", currTime2).commit();
                    } else {
                        restoreEvents();
                        KJLoger.debug("BQMMSDK onEventUpload fail");
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    restoreEvents();
                    KJLoger.debug("BQMMSDK onEventUpload fail");
                }

                private void restoreEvents() {
                    // 上传失败以后，把上次取出来的事件放到缓存中，等待下一次上传
                    cache.restoreEvents(sendEvents);
                }
            });
        } else {
            // 在剩余的间隔之后再检查一次
            if (updateTimer != null) {
                updateTimer.cancel();
            }
            updateTimer = new Timer();
            updateTask = new UpdateTask();
            // Waits out the remainder. With a last upload at T, a one-day interval and now at
            // T+20h, it waits 4 hours. This branch implies currTime <= value + delay, so the delay
            // is never negative.
            updateTimer.schedule(updateTask, value + delay - currTime);
        }
    }

    /**
     * In milliseconds, one day is 86,400,000, two days is 172,800,000 and one minute is 60,000;
     * all fit in an int.
     */
    private final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private final int TWO_DAYS_MILLIS = 2 * ONE_DAY_MILLIS;
    private final int ONE_MINUTE_MILLIS = 1 * 60 * 1000;
    private int updateInterval = ONE_DAY_MILLIS;

    /**
     * BQMM 功能启动方法：拉取关联表情，绑定键盘和发送按钮，并设置缺省的消息解析器
     */
    public void load() {
        // The keyword refresh only sends a request once the cached data has expired. The keyboard
        // and send button are bound only if they were set earlier and are still reachable, so
        // setKeyboard and setSendButton must come before this call. A default parser is stored
        // only when none was set.
        fetchKeywordPackages();

        BQMMKeyboard keyboard = getKeyboard();
        BQMMSendButton sendButton = getSendButton();
        if (keyboard != null) {
            bindKeyboard(keyboard);
        }

        if (sendButton != null) {
            bindSendButton(sendButton);
        }

        if (messageParser == null) {
            messageParser = new DefaultMessageParser();
        }
    }

    /**
     * The listener routes keyboard input by mode. In "bqmm_im" mode a chosen face goes straight to
     * the send listener; in "bqmm_cm" mode it is inserted into the edit view. Any other mode value
     * makes face selection do nothing.
     */
    private void bindKeyboard(BQMMKeyboard keyboard) {
        keyboard.initKeyboard();
        keyboard.setKeyBoardListener(new KeyboardListener() {

            @Override
            public void onFaceSelected(Emoji emoji) {
                if (BQMMConstant.BQMM_EDITTYPE.equals("bqmm_im")) {
                    // Without a send listener in this mode, the face is neither sent nor tracked.
                    if (sendMsgListener != null) {
                        sendMsgListener.onSendFace(emoji);
                        // Copies guid, code, text and package id into a one-element list for the
                        // "send" tracking event.
                        List<Emoticon> emoticonlist = new ArrayList<Emoticon>();
                        Emoticon emoticon = new Emoticon();
                        emoticon.setGuid(emoji.getGuid());
                        emoticon.setEmoCode(emoji.getEmoCode());
                        emoticon.setEmoText(emoji.getEmoText());
                        emoticon.setPackage_id(emoji.getPackageId());
                        emoticonlist.add(emoticon);
                        if (emoticonlist != null && emoticonlist.size() > 0) {
                            EventTracker.track("send", emoticonlist);
                        }
                    }
                } else if (BQMMConstant.BQMM_EDITTYPE.equals("bqmm_cm")) {
                    BQMMEditView editView = getEditView();
                    if (editView != null) {
                        editView.addFace(emoji);
                    }
                }

            }

            @Override
            public void onDeleteClicked() {
                BQMMEditView editView = getEditView();
                if (editView != null) {
                    // Deletion goes through a synthetic key event so the edit view's own key
                    // handling decides what is removed.
                    deleteLastChar(editView);
                }
            }

            @Override
            public void onEmojiSelected(Emoji emoji) {
                BQMMEditView editView = getEditView();
                if (editView != null) {
                    editView.addEmoji(emoji);
                }
            }

            @Override
            public void onUnicodeEmojiSelected(String unicodeEmoji) {
                BQMMEditView editView = getEditView();
                if (editView != null) {
                    editView.addEmoji(unicodeEmoji);
                }
            }
        });
    }

    private void deleteLastChar(EditText editText) {
        if (editText == null) {
            return;
        }

        // A DEL key-down flagged as coming from a soft keyboard; the EditText handles it like a
        // typed backspace.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    /**
     * On click, the handler reads the edit view's text and returns early when the view is missing
     * or the text is empty. It parses the text against the emoji set for the current mode,
     * forwards the parts to sendMixedMessage, clears the view unless manual clearing is on, and
     * logs the click.
     */
    private void bindSendButton(BQMMSendButton sendButton) {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                BQMMEditView editView = BQMM.this.getEditView();
                if (editView == null) {
                    return;
                }

                String content = editView.getText().toString();
                if (content.isEmpty()) {
                    return;
                }

                List<Emoji> emojis;
                // IM mode parses against getEmojisForIm; every other mode value uses
                // getEmojisForParse.
                if (BQMMConstant.BQMM_EDITTYPE.equals("bqmm_im")) {
                    emojis = EmojiCache.getInstance().getEmojisForIm();
                } else {
                    emojis = EmojiCache.getInstance().getEmojisForParse();
                }

                // Goes through the getter, so a default parser is used even if load never ran.
                IMessageParser mp = BQMM.this.getMessageParser();
                List<Object> results = mp.parse(content, emojis);
                BQMM.this.sendMixedMessage(results);

                if (!BQMM.isManualClearBQMMEditView()) {
                    // 清空已发表情
                    editView.setText("");
                    editView.getmEmojilist().clear();
                }

                // Logged only for clicks that actually produced a send.
                ActionLogger.log(appContext, ActionLogger.ActionType.clickSendButton.toString());
            }
        });
    }

    /**
     * @param flag
     *            [为 true 时发送之后不自动清空编辑框]
     */
    public void setIsManualClearBQMMEditView(boolean flag) {
        // Static, so it applies to every later send until changed.
        isManualClear = flag;
    }

    /**
     * 清空已经匹配好在聊天编辑框中的表情
     */
    public void clearBQMMEditView() {
        // Performs the same clearing a send would, for callers who turned on manual clearing.
        BQMMEditView editView = BQMM.this.getEditView();
        editView.setText("");
        editView.getmEmojilist().clear();
    }

    /**
     * 用户自定义的发送文本或者图文混编消息等内容的回调
     *
     * @param results
     *            发送内容的结果集合
     */
    private void sendMixedMessage(List<Object> results) {
        // Without a send listener, nothing is sent and nothing is tracked.
        if (sendMsgListener != null) {

            boolean isEmoji = false;
            // isEmoji is true when any element is an Emoji. For example, ["hi", emoji] gives true,
            // and ["hi"] gives false.
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i) instanceof Emoji) {
                    isEmoji = true;
                    break;
                }
            }

            sendMsgListener.onSendMixedMessage(results, isEmoji);

            // Every Emoji part, in message order, becomes one Emoticon for a single "send"
            // tracking event.
            List<Emoticon> emoticonlist = new ArrayList<Emoticon>();
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i) instanceof Emoji) {
                    Emoji replaceEmoji = (Emoji) results.get(i);
                    Emoticon emoticon = new Emoticon();
                    emoticon.setGuid(replaceEmoji.getGuid());
                    emoticon.setEmoCode(replaceEmoji.getEmoCode());
                    emoticon.setEmoText(replaceEmoji.getEmoText());
                    emoticon.setPackage_id(replaceEmoji.getPackageId());
                    emoticonlist.add(emoticon);
                }
            }
            if (emoticonlist.size() > 0) {
                EventTracker.track("send", emoticonlist);
            }
        }
    }

    /**
     * 销毁键盘并清除发送监听和 unicode 表情提供者
     */
    public void destory() {
        // Only the keyboard is destroyed; the stored view references, message parser and upload
        // timer are kept.
        BQMMKeyboard keyboard = getKeyboard();

        if (keyboard != null) {
            keyboard.destory();
        }
        sendMsgListener = null;
        unicodeEmojiProvider = null;
    }

    // 关联表情缓存过期以后，向服务器拉取更新
    private void fetchKeywordPackages() {
        // The stored expire time comes from the previous successful response, so a refresh is
        // requested only after that moment has passed.
        long emojiExpireTime = SdkCacheManager.getInstance().getEmojiKeywordExpireTime();
        if (emojiExpireTime < System.currentTimeMillis()) {

            // The request sends the previously stored load time, and the stored value is moved to
            // the request's start time once a response with data succeeds. On the first run "0"
            // is both stored and sent.
            String lastTime = SdkCacheManager.getInstance().getEmojiKeywordLastLoadTime();
            if (lastTime == null) {
                lastTime = "0";
                SdkCacheManager.getInstance().setEmojiKeywordLastLoadTime(lastTime);
            }
            final String loadTime = System.currentTimeMillis() + "";

            new KeywordRequest().request(lastTime, new ResponseCallback<KeywordPackage>() {
                @Override
                public void onResponse(ApiResponse<KeywordPackage> apiResponse) {
                    if (apiResponse.getCode().intValue() == 0) {
                        if (apiResponse.getData() != null) {

                            KeywordPackage kbean = apiResponse.getData();

                            // The expire and load times advance on every successful response with
                            // data, even when the server reports no update.
                            SdkCacheManager.getInstance().setEmojiKeywordExpireTime(apiResponse.getExpireTime());
                            SdkCacheManager.getInstance().setEmojiKeywordLastLoadTime(loadTime);
                            // An update flag of "1" caches the new keyword data on a separate
                            // thread; any other value only logs.
                            if (kbean.getUpdate().equals("1")) {
                                new KeywordUpdateThread(kbean).start();
                            } else {
                                KJLoger.debug("NOT UPDATEwhen getEmojiKeywordList");
                            }
                        } else {
                            KJLoger.debug("getData() is null" + apiResponse.getCode() + "when getEmojiKeywordList");
                        }

                    } else {
                        KJLoger.debug("errorcode=" + apiResponse.getCode() + "when getEmojiKeywordList");
                    }

                }

                @Override
                public void onError(Throwable throwable) {
                    KJLoger.debug("onErrorwhen getEmojiKeywordList" + throwable.getMessage());
                }
            });

        }
    }

    /**
     * Writes keyword JSON off the callback thread. A JSONException is printed and swallowed, and
     * the stored load and expire times have already advanced by the time this thread starts.
     */
    class KeywordUpdateThread extends Thread {

        private KeywordPackage kbean;

        public KeywordUpdateThread(KeywordPackage kbean) {
            this.kbean = kbean;
        }

        @Override
        public void run() {
            super.run();

            try {
                SdkCacheManager.getInstance().cacheEmojiKeywordJson(kbean.getDataList(), kbean.getBaseUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always parses against the non-IM emoji set, whatever the current mode. An empty string
     * returns null rather than an empty list.
     */
    @SuppressLint("NewApi")
    public List<Object> parseMsg(String str) {
        if (str.isEmpty()) {
            return null;
        }
        List<Emoji> emojis = EmojiCache.getInstance().getEmojisForParse();
        IMessageParser mp = this.getMessageParser();
        return mp.parse(str, emojis);
    }

    /**
     * 在新线程中运行弹窗任务
     *
     * @param mBQMMPopupView
     */

    public void startEmojiPopupView(BQMMPopupViewTask mBQMMPopupView) {
        // Each call starts a new plain thread; no pool is used.
        new Thread(mBQMMPopupView).start();
    }

    /**
     * 调取表情详情展示EmojiDetail
     *
     * @param emojiCode
     *            {表情编码}
     */
    public void startOpenEmojiDetail(Context context, String emojiCode) {
        // The emoji code travels under the extra key "Emoji_Detail_Code". Pass an Activity
        // context, since no new-task flag is set.
        Intent intent = new Intent(context, EmojiDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("Emoji_Detail_Code", emojiCode);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 关闭弹窗显示
     */
    @Deprecated
    public void dismissShortcutPopupWindow(Context mcontext) {
        // The context argument is ignored.
        dismissShortcutPopupWindow();
    }

    /**
     * 关闭弹窗显示
     */
    public void dismissShortcutPopupWindow() {
        BQMMPopupViewTask.create().dismissShortcutPopWindow();
    }

    /**
     * 设置弹窗的关键字emoji_text串以及显示快捷按钮的锚点view
     *
     * @param emoji_text
     */
    @Deprecated
    public void startShortcutPopupWindow(Context mcontext, String emoji_text, View anchorView) {
        startShortcutPopupWindow(emoji_text, anchorView);
    }

    /**
     * 设置弹窗的关键字emoji_text串以及显示快捷按钮的锚点view
     *
     * @param emoji_text
     * @param anchorView
     */
    public void startShortcutPopupWindow(String emoji_text, View anchorView) {
        // Text and anchor are set before the task thread starts, so the task sees both.
        BQMMPopupViewTask BQMMPopupViewTask = com.ixdetec.bqmmsdk.task.BQMMPopupViewTask.create();
        BQMMPopupViewTask.setEmojiEmoText(emoji_text.toString());
        BQMMPopupViewTask.setPopupViewAnchor(anchorView);
        new Thread(BQMMPopupViewTask).start();
    }

    /**
     * 设置xoff和yoff来增加显示的偏移量
     *
     * @param mcontext
     * @param emoji_text
     * @param anchorView
     * @param offx
     * @param offy
     */
    @Deprecated
    public void startShortcutPopupWindowByoffset(Context mcontext, String emoji_text, View anchorView, int offx, int offy) {
        startShortcutPopupWindowByoffset(emoji_text, anchorView, offx, offy);
    }

    /**
     * 设置xoff和yoff来增加显示的偏移量
     *
     * @param emoji_text
     * @param anchorView
     * @param offx
     * @param offy
     */
    public void startShortcutPopupWindowByoffset(String emoji_text, View anchorView, int offx, int offy) {
        BQMMPopupViewTask BQMMPopupViewTask = com.ixdetec.bqmmsdk.task.BQMMPopupViewTask.create();
        BQMMPopupViewTask.setEmojiEmoText(emoji_text.toString());
        // The offsets shift the popup relative to the anchor view.
        BQMMPopupViewTask.setPopupViewAnchor(anchorView, offx, offy);
        new Thread(BQMMPopupViewTask).start();
    }

    /**
     * 根据Code码获取表情集合
     */
    public void fetchEmojisByCodeList(Context mcontext, final List<String> codelist, final IFetchEmojisByCodeListCallback callback) {

        // An empty list fails synchronously through callback.onError.
        if (codelist.size() <= 0) {
            callback.onError(new Exception("codelist is empty"));
            return;
        }

        EmojiCache cache = EmojiCache.getInstance();

        // 根据codelist拿到本地已有的表情
        final List<Emoji> cacheList = new ArrayList<Emoji>();
        List<String> serverList = new ArrayList<String>();
        // The HashSet removes duplicates and loses order; matchEmojisByCode later rebuilds the
        // result in the caller's original order. For example, [a, b, a] is looked up as {a, b} and
        // returned as [a, b, a].
        List<String> codesource = new ArrayList<String>(new HashSet<String>(codelist));
        for (int i = 0; i < codesource.size(); i++) {
            String code = codesource.get(i);

            // The quick map wins over the cache. A cache hit counts only if its first match has a
            // thumbnail path; otherwise the code is fetched from the server.
            Emoji mEmoji = getmQuickEmojis().get(code);
            if (mEmoji != null) {
                cacheList.add(mEmoji);
            } else {
                List<Emoji> emojis = cache.getEmojisByCode(code);
                if (emojis.size() <= 0 || emojis.get(0).getPathofThumb() == null) {
                    // 如果本地缓存没有的话，则放入服务器请求列表
                    serverList.add(code);
                } else {
                    cacheList.add(emojis.get(0));
                }
            }
        }

        // 如果本地的有缺失，才去网络请求
        if (cacheList.size() == codesource.size()) {
            callback.onSuccess(matchEmojisByCode(codelist, cacheList));
        } else {
            fetchEmojisFromServer(serverList, new EmojiListCallback() {

                @Override
                public void onSuccess(List<Emoji> mEmojis) {
                    cacheList.addAll(mEmojis);
                    callback.onSuccess(matchEmojisByCode(codelist, cacheList));
                }

                @Override
                public void onError(Throwable e) {
                    // One server failure fails the whole call, and the emojis already found
                    // locally are not delivered.
                    callback.onError(e);
                }
            });
        }
    }

    /**
     * 从服务器上根据code获取对应Emoji集合
     *
     * @param codelist
     * @param callback
     */
    private void fetchEmojisFromServer(List<String> codelist, final EmojiListCallback callback) {
        // Code 0 with a non-empty list is converted and handed to EmojiLoader, which reports
        // through the same callback. An empty list or a non-zero code becomes an error carrying
        // the server's message.
        new EmojiCodeRequest().request(codelist, new ResponseCallback<Emoticon>() {
            @Override
            public void onResponse(ApiResponse<Emoticon> apiResponse) {
                if (apiResponse.getCode().intValue() == 0) {
                    List<Emoticon> emoticons = apiResponse.getDataList();
                    if (emoticons != null && emoticons.size() > 0) {
                        List<Emoji> emojis = toEmojiList(emoticons);

                        EmojiLoader.getInstance().loadEmojis(emojis, callback);
                    } else {
                        callback.onError(new Exception(apiResponse.getMessage()));
                    }
                } else {
                    callback.onError(new Exception(apiResponse.getMessage()));
                }
            }
            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    /**
     * Converts one to one and keeps the input order.
     */
    protected List<Emoji> toEmojiList(List<Emoticon> body) {
        List<Emoji> emojiList = new ArrayList<Emoji>();
        for (int i = 0; i < body.size(); i++) {
            Emoji emoji = EmojiBeanConverter.convertEmoticon(body.get(i));
            emojiList.add(emoji);
        }
        return emojiList;
    }

    /**
     * For each original code, including duplicates and in order, the first emoji with an equal
     * code is picked; a code with no match gets a placeholder Emoji holding only that code. The
     * result is therefore always as long as the input. For example, [x, y] with [ey] gives
     * [placeholder x, ey].
     */
    private List<Emoji> matchEmojisByCode(List<String> originalcodelist, List<Emoji> emojis) {

        List<Emoji> emojiList = new ArrayList<Emoji>();

        for (String code : originalcodelist) {

            boolean codeExist = false;

            for (Emoji emoji : emojis) {
                if (emoji.getEmoCode().equals(code)) {
                    emojiList.add(emoji);
                    codeExist = true;
                    break;
                }
            }

            // 没有匹配到的code，构造一个只带有该code的emoji
            if (!codeExist) {

                Emoji emoji = new Emoji();
                emoji.setEmoCode(code);
                emojiList.add(emoji);

            }
        }

        return emojiList;
    }

    public void fetchBigEmojiByCodeList(Context mcontext, final List<String> codelist, final IFetchEmojisByCodeListCallback callback) {
        // Same lookup as fetchEmojisByCodeList; no size-specific handling is done here.
        fetchEmojisByCodeList(mcontext, codelist, callback);
    }

    /**
     * Also the plain code lookup.
     */
    public void fetchSmallEmojiByCodeList(Context mcontext, final List<String> codelist, final IFetchEmojisByCodeListCallback callback) {
        fetchEmojisByCodeList(mcontext, codelist, callback);
    }

    /**
     * <p>
     * 清除所有已经下载的表情文件及其缓存记录
     * <p />
     */
    public void clearCache() {
        // Clears the file cache, then deletes each cached emoji's thumbnail and image files, and
        // finally removes the emoji records. Delete results are ignored.
        FileCacheManager.clearAll();

        List<Emoji> emojis = EmojiCache.getInstance().getAllEmojis();

        for (Emoji emoji : emojis) {
            if (emoji.getPathofThumb() != null && new File(emoji.getPathofThumb()).exists()) {
                if (new File(emoji.getPathofThumb()).delete()) {

                }
            }

            if (new File(emoji.getPathofImage()).exists()) {
                if (new File(emoji.getPathofImage()).delete()) {

                }
            }
        }

        EmojiCache cache = EmojiCache.getInstance();
        cache.deleteEmojis(emojis);

    }

    public String getVersion() {
        return "1.6.0";
    }

    public BQMMKeyboard getKeyboard() {
        if (keyboardRef != null) {
            return keyboardRef.get();
        } else {
            return null;
        }
    }

    /**
     * Any keyboard still reachable is destroyed before the new one is stored, even when the same
     * object is passed again. Storing does not bind it; load does.
     */
    public void setKeyboard(BQMMKeyboard keyboard) {
        BQMMKeyboard k = getKeyboard();
        if (k != null)
            k.destory();

        if (keyboard != null) {
            keyboardRef = new WeakReference<BQMMKeyboard>(keyboard);
        } else {
            keyboardRef = null;
        }

    }

    public BQMMEditView getEditView() {
        if (editViewRef != null) {
            return editViewRef.get();
        } else {
            return null;
        }
    }

    @SuppressLint("NewApi")
    public void setEditView(BQMMEditView editView) {

        // Each call adds another layout listener to the given view, and earlier views keep theirs.
        // The listener checks the currently stored edit view, not the view it is attached to.
        if (editView != null) {
            editViewRef = new WeakReference<BQMMEditView>(editView);
            // 编辑框布局变化时关闭快捷弹窗
            editView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {
                    if (getEditView() != null) {
                        BQMM.getInstance().dismissShortcutPopupWindow(getEditView().getContext());
                    }
                }
            });
        } else {
            editViewRef = null;
        }
    }

    public BQMMSendButton getSendButton() {
        if (sendButtonRef != null) {
            return sendButtonRef.get();
        } else {
            return null;
        }
    }

    /**
     * 设置发送按钮
     */
    public void setSendButton(BQMMSendButton sendButton) {
        // Only stores the button; binding happens in load.
        if (sendButton != null) {
            sendButtonRef = new WeakReference<BQMMSendButton>(sendButton);
        } else {
            sendButtonRef = null;
        }
    }

    public void setMessageParser(IMessageParser messageParser) {
        // Passing null makes getMessageParser fall back to a default.
        this.messageParser = messageParser;
    }

    public IMessageParser getMessageParser() {
        // Returns a new default parser on each call while none is stored; load stores one.
        if (this.messageParser == null) {
            return new DefaultMessageParser();
        }
        return messageParser;
    }

    /**
     * 设置发送消息的监听
     */
    public void setBqmmSendMsgListener(IBqmmSendMessageListener onBqmmSendMsgListener) {
        this.sendMsgListener = onBqmmSendMsgListener;
    }

    public IBqmmSendMessageListener getBqmmSendMsgListener() {
        return this.sendMsgListener;
    }

    public void setUnicodeEmojiProvider(IBQMMUnicodeEmojiProvider mIBQMMUnicodeEmoji) {
        this.unicodeEmojiProvider = mIBQMMUnicodeEmoji;
    }

    public IBQMMUnicodeEmojiProvider getUnicodeEmojiProvider() {
        return this.unicodeEmojiProvider;
    }

    /**
     * 设置地区
     */
    public void setRegion(String region) {
        AppConfig.setRegion(region);
    }

    public void setLanguage(String language) {
        AppConfig.setLanguage(language);
    }

    public void setDefaultEmojiSet(int[] emoji_set) {
        // The given code points are handed to DefaultEmojiSet as the default emoji set.
        DefaultEmojiSet.setUnicodes(emoji_set);
    }

    public void setAppUserID(String auid) {
        AppConfig.setAppUserId(auid);
    }

    public Map<String, Emoji> getmQuickEmojis() {
        return quickEmojis;
    }

    @Deprecated
    public void setBQMMEditType(boolean istype) {
        // true maps to "bqmm_im" and false to "bqmm_cm", the two values the keyboard and
        // send-button handlers check.
        if (istype)
            BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
        else
            BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";
    }

    @Deprecated
    public void setBQMMSDKMode(boolean istype) {
        if (istype)
            BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
        else
            BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";
    }

    /**
     * Stored as given. Values other than "bqmm_im" and "bqmm_cm" make keyboard face selection do
     * nothing, and the send button then uses the non-IM emoji set.
     */
    public void setMode(String mode) {
        BQMMConstant.BQMM_EDITTYPE = mode;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageId() {
        return packageId;
    }

}
