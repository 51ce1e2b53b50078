/*
 * Acts as the single entry point through which a host app configures the emoji SDK, connects its
 * keyboard, edit view and send button, and passes user actions to the app's send listener.
 * getInstance lazily creates one process-wide instance together with a shared fixed pool of ten
 * threads. Callers first run initConfig or setThirdPartyInitConfig to store credentials and device
 * data and start the SDK's stores. They then register the keyboard, edit view and send button, and
 * finally call load, which attaches listeners to whichever of those views are registered. Views
 * are held only through weak references, so every access re-reads them and handles null, and each
 * send reports the emojis used for statistics.
 */
package com.ixdetec.bqmmsdk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.baseframe.utils.DeviceUtils;
import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.bqmmsdk.cache.CacheCleaner;
import com.ixdetec.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmsdk.sdk.setup.SdkInitializer;
import com.ixdetec.bqmmsdk.sdk.stats.EventTracker;
import com.ixdetec.bqmmsdk.task.BQMMPopupViewTask;
import com.ixdetec.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmsdk.ui.keyboard.DefaultEmojiSet;
import com.ixdetec.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;
import com.ixdetec.bqmmsdk.ui.keyboard.KeyboardListener;
import com.ixdetec.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmsdk.utils.DefaultMessageParser;
import com.ixdetec.bqmmsdk.utils.EmojiFetcher;
import com.ixdetec.bqmmsdk.utils.SdkSettings;
import com.ixdetec.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmsdk.widget.BQMMSendButton;
import com.ixdetec.sop.api.client.ResponseCallback;
import com.ixdetec.sop.api.client.request.open.keyword.KeywordRequest;
import com.ixdetec.sop.api.client.request.open.stats.EmojiStatsReporter;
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
	 * Created once, together with the singleton, inside getInstance; this class never replaces it
	 * or shuts it down.
	 */
	private static ExecutorService commonThreadPool;

	public static class LANGUAGE_CONSTANTS {
		public static final String CH = "Chinese";
		public static final String EN = "English";
	}

	public static class REGION_CONSTANTS {
		public static final String CHINA = "+86";
		public static final String OTHERS = "-1";
	}

	private IMessageParser messageParser;
	private IBqmmSendMessageListener sendMsgListener;
	private IBQMMUnicodeEmojiProvider unicodeEmojiProvider;
	/**
	 * Handed out as the live map by getmQuickEmojis, not as a copy; nothing in this class adds to
	 * it.
	 */
	private Map<String, Emoji> quickEmojis = new HashMap<String, Emoji>();
	private static BQMM instance;
	/**
	 * The keyboard, edit view and send button are held weakly so the singleton does not keep an
	 * activity's views alive; the getters return null once a view is collected or was never set.
	 */
	private WeakReference<BQMMKeyboard> keyboardRef;
	private WeakReference<BQMMEditView> editViewRef;
	private WeakReference<BQMMSendButton> sendButtonRef;
	private Context applicationContext;
	private LocalBroadcastManager localBroadcastManager;
	private String packageId;
	private Boolean showUnicodeEmoji = true;
	/**
	 * 是否需要人为处理BQMM editview 的删除情况，当点击发送按钮不会自动清空内容，不会清空已收集的emoji队列
	 */
	private static boolean isManualClear = false;

	public static boolean isManualClearBQMMEditView() {
		return isManualClear;
	}

	/**
	 * 获得线程池方法
	 * @return
	 */
	public ExecutorService getCommonThreadPool() {
		return commonThreadPool;
	}

	/**
	 * 获得BQMM对象方法
	 */
	public static synchronized BQMM getInstance() {
		// Because the method is synchronized, concurrent first calls still produce exactly one
		// instance and one thread pool.
		if (instance == null) {
			instance = new BQMM();
			commonThreadPool = Executors.newFixedThreadPool(10);
		}
		return instance;
	}

	public void initConfig(Context context, String appId, String appSecret) {
		// Passes an empty string through to SdkConfig.setAppUserId as the user id.
		initConfig(context, appId, appSecret, "");
	}

	public Context getApplicationContext() {
		return applicationContext != null ? applicationContext : null;
	}

	/**
	 * 初始化配置方法；配置appid和appsecret等
	 *
	 * @param context
	 * @param appId
	 * @param appSecret
	 * @param appUid
	 */
	@SuppressLint("NewApi")
	public void initConfig(Context context, String appId, String appSecret, String appUid) {
		// Keeps the application context rather than the caller's context, so the long-lived
		// singleton does not hold on to an activity. It must be assigned before the broadcast
		// below, which builds its LocalBroadcastManager from this field.
		applicationContext = context.getApplicationContext();

		SdkConfig.setAppCredentials(appId, appSecret);
		SdkConfig.setAppUserId(appUid);
		// When SdkSettings reports a different app id, a local broadcast asks receivers to
		// re-query recommendations and preload. This happens before initSdk runs.
		if (SdkSettings.getInstance().isAppIdChanged(appId)) {

			sendPackageChangeBroadcast("packagechange_action_queryrecommendandpreload");

		}
		initSdk(context);

	}

	/**
	 * Device id, OS version and client type go into SdkConfig and saved settings are loaded before
	 * the stores and the tracker are initialized; onSdkInitialized is signalled last.
	 */
	private void initSdk(Context context) {
		SdkConfig.setDeviceId(DeviceUtils.getDeviceId(context));
		SdkConfig.setOsVersion(DeviceUtils.getOsVersion());
		SdkConfig.setClientType("sdk");
		SdkSettings.getInstance().loadSettings();

		EmojiStore.init(context);
		SdkInitializer.init(context);
		EventTracker.init();
		// Stores 8 dp, converted to pixels for the current screen, in the shared constant.
		BQMMConstant.FacePagePointSize = DensityUtils.dip2px(8.0F);
		SdkSettings.getInstance().onSdkInitialized();
	}

	/**
	 * Needs applicationContext, so it only works after initConfig or setThirdPartyInitConfig has
	 * run. Receivers of "notification_package" receive a marker extra of "1" and tell changes
	 * apart by the packagechange_action extra.
	 */
	private void sendPackageChangeBroadcast(String action) {
		localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext);
		Intent intent_update_packagelist = new Intent("notification_package");
		intent_update_packagelist.putExtra("notification_package", "1");
		intent_update_packagelist.putExtra("packagechange_action", action);
		localBroadcastManager.sendBroadcast(intent_update_packagelist);
	}

	/**
	 * Alternative setup using platform credentials. Unlike initConfig, it sets no user id, runs no
	 * app id change check and sends no broadcast.
	 */
	public void setThirdPartyInitConfig(Context context, String platformId, String platformKey) {
		applicationContext = context.getApplicationContext();
		SdkConfig.setThirdPartyCredentials(platformId, platformKey);
		initSdk(context);
	}

	public void setRegion(String region) {
		SdkConfig.setRegion(region);

	}

	public void setLanguage(String language) {
		SdkConfig.setLanguage(language);
		// After the language is stored, a broadcast asks receivers to add the preset emoji
		// package, which means applicationContext must already be set.
		sendPackageChangeBroadcast("packagechange_action_add_presetemojipackage");
	}

	/**
	 * 设置自定义unicode emoji 的方法
	 *
	 * @param defaultEmojiSet
	 */
	public void setDefaultEmojiSet(Object[] defaultEmojiSet) {
		DefaultEmojiSet.setEmojis(defaultEmojiSet);
	}

	/**
	 * 统一应用内的userID
	 *
	 * @param UserID
	 */
	public void setAppUserID(String UserID) {
		SdkConfig.setAppUserId(UserID);
	}

	/**
	 * 该方法已经废弃，设置bqmm 输入框模式
	 *
	 * @param isImType
	 */
	@Deprecated
	public void setBQMMEditType(boolean isImType) {
		if (isImType) {
			BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
		} else {
			BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";
		}
	}

	/**
	 * 该方法已经废弃；设置bqmm 输入框模式；标准的IM模式聊天（实现IM SDK）为true；只返回自定义emoji code的模式（不实现IM SDK）为false
	 *
	 * @param isImType
	 */
	@Deprecated
	public void setBQMMSDKMode(boolean isImType) {
		if (isImType) {
			BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
		} else {
			BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";
		}
	}

	/**
	 * 设置输入框模式方法；BQMMConstant.BQMM_IM 标准的IM模式聊天（实现IM SDK）；BQMMConstant.BQMM_CM
	 * 当点击emoji 只返回自定义emoji code的模式（不实现IM SDK）
	 *
	 * @param Mode
	 */
	public void setMode(String Mode) {
		// Stores any string as-is. Only "bqmm_im" and "bqmm_cm" are acted on: with any other
		// value, the keyboard's face clicks do nothing, and the send button falls back to the
		// non-IM emoji list.
		BQMMConstant.BQMM_EDITTYPE = Mode;
	}

	/**
	 * 加载和注册键盘和发送按钮方法。该方法必须设置
	 */
	public void load() {
		// The keyword fetch is asynchronous and may be skipped. Only views registered before this
		// call get bound, so setKeyboard and setSendButton must come first, and a view registered
		// later stays unbound until load runs again.
		fetchEmojiKeywords();

		BQMMKeyboard keyboard = getKeyboard();
		BQMMSendButton sendButton = getSendButton();
		if (keyboard != null) {
			bindKeyboard(keyboard);
		}
		if (sendButton != null) {
			bindSendButton(sendButton);
		}

		// Installs the default parser only when none is set, so a parser set through
		// setMessageParser before load is kept.
		if (messageParser == null) {
			messageParser = new DefaultMessageParser();

		}
	}

	private void bindKeyboard(BQMMKeyboard keyboard) {
		// The keyboard is initialized before its listener is attached.
		keyboard.initKeyboard();
		keyboard.setKeyBoardListener(new KeyboardListener() {

			@Override
			public void onFaceClick(Emoji emoji) {
				// In IM mode a face is sent straight to the send listener instead of being
				// inserted into the edit view. Its statistics are reported only when a listener
				// exists, so with no listener the click is dropped.
				if (BQMMConstant.BQMM_EDITTYPE.equals("bqmm_im")) {
					if (sendMsgListener != null) {// 标准的IM模式聊天（实现IM SDK）
						sendMsgListener.onSendFace(emoji);
						List<Emoticon> emots = new ArrayList<Emoticon>();
						Emoticon emot = new Emoticon();
						emot.setGuid(emoji.getGuid());
						emot.setEmoCode(emoji.getEmoCode());
						emot.setEmoText(emoji.getEmoText());
						emot.setPackage_id(emoji.getPackageId());
						emots.add(emot);
						if (emots != null && emots.size() > 0) {
							EmojiStatsReporter.report("send", emots);
						}
					}

				} else if (BQMMConstant.BQMM_EDITTYPE.equals("bqmm_cm")) {
					BQMMEditView EditView = getEditView();
					if (EditView != null) {
						EditView.addFace(emoji);
					}
				}
			}

			@Override
			public void onDeleteClick() {
				// Deletion is forwarded as a key event, so the edit view handles it like a press
				// of the keyboard's own delete key.
				BQMMEditView editView = getEditView();
				if (editView != null) {
					sendBackspace(editView);
				}
			}

			@Override
			public void onEmojiClick(Emoji ej) {
				BQMMEditView editView = getEditView();
				if (editView != null) {
					editView.addEmoji(ej);
				}
			}

			@Override
			public void onUnicodeEmojiClick(String emoji) {
				BQMMEditView editView = getEditView();
				if (editView != null) {
					editView.addEmoji(emoji);
				}
			}

		});
	}

	/**
	 * Builds a single ACTION_DOWN event for KEYCODE_DEL with zero timestamps, flagged as coming
	 * from the soft keyboard and keeping touch mode; a null target is ignored.
	 */
	private void sendBackspace(EditText et) {
		if (et == null) {
			return;
		}
		// 模拟软键盘的删除键按下事件
		et.dispatchKeyEvent(new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
	}

	private void bindSendButton(BQMMSendButton sendButton) {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// An empty edit view or an empty text makes the click do nothing, and no click
				// event is tracked.
				BQMMEditView editView = getEditView();
				List<Object> resultlist;

				if (editView != null) {
					String sendMessage = editView.getText().toString();

					if (!sendMessage.isEmpty()) {

						List<Emoji> emolist = null;
						// The emoji list given to the parser depends on the mode: IM mode uses
						// getImModeEmojis, and every other mode uses getEmojis.
						if (BQMMConstant.BQMM_EDITTYPE.equals("bqmm_im")) {

							emolist = EmojiStore.getInstance().getImModeEmojis();

						} else {
							emolist = EmojiStore.getInstance().getEmojis();
						}
						resultlist = getMessageParser().parse(sendMessage, emolist);

						sendMixedMessage(resultlist);
						if (!isManualClearBQMMEditView()) {
							// Both steps are needed because the edit view keeps its inserted
							// emojis in a separate list from its text.
							editView.setText("");
							editView.getmEmojilist().clear();
						}
						// Tracked only for sends with non-empty text, after the message has been
						// handed to the listener.
						EventTracker.track(EventTracker.EventType.clickSendButton.toString());
					}
				}
			}
		});
	}

	/**
	 * 设置编辑框是否需要手动清除的方法，默认为false，只适用于发送完成后的删除，关闭编辑框还是为自动清空
	 * @param isManualClearBQMMEditView true：需要手动清空编辑框内文字和emoji自定义emoji code列表false：不需要手动清空编辑框内字和emoji自定义emoji code列表
	 */
	public void setIsManualClearBQMMEditView(boolean isManualClearBQMMEditView) {
		this.isManualClear = isManualClearBQMMEditView;
	}

	/**
	 * 手动清除BQMMEditView 内容
	 */
	public void clearBQMMEditView() {
		BQMMEditView editView = getEditView();
		if (editView == null) {
			return;
		}
		editView.setText("");
		editView.getmEmojilist().clear();
	}

	/**
	 * With no send listener set, the whole method does nothing, including the statistics report.
	 * For example, a parsed list ["hi", emojiA, emojiA] gives containEmoji true and reports two
	 * Emoticon entries in list order, because duplicates are kept.
	 */
	private void sendMixedMessage(List<Object> msg) {
		if (sendMsgListener != null) {
			boolean containEmoji = false;
			for (int i = 0; i < msg.size(); i++) {
				if (msg.get(i) instanceof Emoji) {
					containEmoji = true;
					break;
				}
			}
			sendMsgListener.onSendMixedMessage(msg, containEmoji);

			List<Emoticon> emots = new ArrayList<Emoticon>();
			Emoticon emot;
			for (int i = 0; i < msg.size(); i++) {
				if (msg.get(i) instanceof Emoji) {
					Emoji emoji = (Emoji) msg.get(i);
					emot = new Emoticon();
					emot.setGuid(emoji.getGuid());
					emot.setEmoCode(emoji.getEmoCode());
					emot.setEmoText(emoji.getEmoText());
					emot.setPackage_id(emoji.getPackageId());
					emots.add(emot);
				}
			}
			if (emots.size() > 0) {
				EmojiStatsReporter.report("send", emots);
			}
		}
	}

	/**
	 * 该方法已经废弃，退出并关闭，将各种连接置空
	 */
	@Deprecated
	public void destory() {
		destroy();
	}

	/**
	 * 退出并关闭，将各种连接置空
	 */
	public void destroy() {
		// Tears down the keyboard and drops both listeners. The view references, the parser, the
		// mode and the keyword settings are left as they are.
		BQMMKeyboard keyboard = getKeyboard();
		if (keyboard != null) {
			keyboard.destory();
		}

		sendMsgListener = null;
		unicodeEmojiProvider = null;
	}

	private void fetchEmojiKeywords() {
		// The server is asked only after the stored next-update time has passed, so repeated load
		// calls within that interval send no request.
		if (SdkSettings.getInstance().getKeywordNextUpdateTime() < System.currentTimeMillis()) {
			String updatetime = SdkSettings.getInstance().getKeywordUpdateTime();

			// On the first fetch, "0" is sent and stored. On later fetches, the previously stored
			// time is sent and the current time is saved for the next request once this one
			// succeeds.
			final String nextUpdatetime = updatetime == null ? null : String.valueOf(System.currentTimeMillis());
			// Worked case: the first fetch sends and stores "0" and has nothing to save
			// afterwards. A later fetch at time T sends "0" and, on success, stores T, so the
			// fetch after that sends T.
			if (updatetime == null) {
				updatetime = "0";
				SdkSettings.getInstance().setKeywordUpdateTime(updatetime);

			}

			KeywordRequest er = new KeywordRequest();
			er.fetchKeywords(updatetime, new ResponseCallback<KeywordPackage>() {

				@Override
				public void onResponse(ApiResponse<KeywordPackage> response) {
					// The next-update time and the update time advance only on code 0 with data
					// present. Errors and failures leave them unchanged, so the next load asks
					// again.
					if (response.getCode() == 0) {
						if (response.getData() != null) {
							KeywordPackage kp = response.getData();

							SdkSettings.getInstance().setKeywordNextUpdateTime(response.getNextUpdateTime());
							if (nextUpdatetime != null) {
								SdkSettings.getInstance().setKeywordUpdateTime(nextUpdatetime);
							}
							// Only an update flag of "1" triggers saving; the times above are
							// stored in either case.
							if (kp.getUpdate().equals("1")) {
								KeywordUpdateThread keywordupdatethread = new KeywordUpdateThread(kp);
								keywordupdatethread.start();
							} else {
								KJLoger.debug("NOT UPDATEwhen getEmojiKeywordList");
							}
						} else {

							KJLoger.debug("getData() is null" + response.getCode() + "when getEmojiKeywordList");
						}

					} else {
						KJLoger.debug("errorcode=" + response.getCode() + "when getEmojiKeywordList");
					}
				}

				@Override
				public void onFailure(Throwable t) {
					KJLoger.debug("onErrorwhen getEmojiKeywordList" + t.getMessage());
				}
			});
		}
	}

	/**
	 * Saves the keyword list and its base URL off the calling thread. A JSONException is printed
	 * and dropped, after the update times have already been stored by the callback.
	 */
	class KeywordUpdateThread extends Thread {
		private KeywordPackage keywordPackage;

		public KeywordUpdateThread(KeywordPackage aKeywordPackage) {
			this.keywordPackage = aKeywordPackage;
		}

		@Override
		public void run() {
			super.run();

			try {
				SdkSettings.getInstance().saveKeywords(keywordPackage.getDataList(), keywordPackage.getBaseUrl());
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * 解析返回的自定义emoji CODE
	 *
	 * @param codestr
	 * @return
	 */
	@SuppressLint("NewApi")
	public List<Object> parseMsg(String codestr) {
		// An empty string gives null rather than an empty list. This method always parses against
		// getEmojis, whatever the mode.
		if (codestr.isEmpty()) {
			return null;
		} else {
			List<Emoji> emoji_list = null;
			emoji_list = EmojiStore.getInstance().getEmojis();
			return getMessageParser().parse(codestr, emoji_list);
		}

	}

	/**
	 * 启动表情弹窗任务
	 * 
	 * @param task
	 */
	public void startEmojiPopupView(BQMMPopupViewTask task) {
		// Every call starts a new thread rather than using the shared pool.
		new Thread(task).start();
	}

	/**
	 * 打开大表情页面方法
	 * 
	 * @param context
	 */
	public void startOpenEmojiDetail(Context context, String Code) {
		// The code reaches the detail screen in a Bundle under the key "Emoji_Detail_Code".
		Intent intent = new Intent(context, EmojiDetail.class);// 设置跳转的Activity
		Bundle bundle = new Bundle();
		bundle.putString("Emoji_Detail_Code", Code);
		intent.putExtras(bundle);// 将数据封装到Intent中
		context.startActivity(intent);// 打开Activity
	}

	/**
	 * 该方法已经废弃；设置取消详表情弹窗页面
	 * 
	 * @param context
	 */
	@Deprecated
	public void dismissShortcutPopupWindow(Context context) {
		dismissShortcutPopupWindow();
	}

	/**
	 * 设置取消详表情弹窗页面
	 */
	public void dismissShortcutPopupWindow() {
		BQMMPopupViewTask.create().dismissShortcutPopWindow();
	}

	/**
	 * 该方法已经废弃；启动表情弹出页面
	 * 
	 * @param context
	 * @param em
	 * @param v
	 */
	@Deprecated
	public void startShortcutPopupWindow(Context context, String em, View v) {
		startShortcutPopupWindow(em, v);
	}

	/**
	 * 启动表情弹出页面
	 * 
	 * @param em
	 * @param v
	 */
	public void startShortcutPopupWindow(String em, View v) {
		// Prepares the popup task with the emoji text and the anchor view, then runs it on a new
		// thread.
		BQMMPopupViewTask task = BQMMPopupViewTask.create();
		task.setEmojiEmoText(em);
		task.setPopupViewAnchor(v);
		new Thread(task).start();
	}

	/**
	 * 该方法已经废弃；启动表情弹出页面
	 * 
	 * @param context
	 * @param code
	 * @param v
	 * @param dx
	 * @param dy
	 */
	@Deprecated
	public void startShortcutPopupWindowByoffset(Context context, String code, View v, int dx, int dy) {
		startShortcutPopupWindowByoffset(code, v, dx, dy);
	}

	/**
	 * 启动表情弹出页面
	 * 
	 * @param code
	 * @param v
	 * @param dx
	 *            设置表情弹窗x轴坐标
	 * @param dy
	 *            设置表情弹窗y轴坐标
	 */
	public void startShortcutPopupWindowByoffset(String code, View v, int dx, int dy) {
		BQMMPopupViewTask task = BQMMPopupViewTask.create();
		task.setEmojiEmoText(code);
		// Same as startShortcutPopupWindow, except the anchor is given the x and y offsets dx and
		// dy.
		task.setPopupViewAnchor(v, dx, dy);
		new Thread(task).start();
	}

	/**
	 * 该方法已经废弃，获取表情集合方法，根据编码内容
	 * 
	 * @param context
	 * @param codelist
	 * @param callback
	 */
	@Deprecated
	public void fetchEmojisByCodeList(Context context, List<String> codelist, IFetchEmojisByCodeListCallback callback) {
		fetchEmojisByCodeList(codelist, callback);
	}

	/**
	 * 获取表情集合方法，根据编码内容
	 * 
	 * @param codelist
	 * @param callback
	 */
	public void fetchEmojisByCodeList(List<String> codelist, IFetchEmojisByCodeListCallback callback) {
		// Every fetch variant, including the deprecated big and small ones, ends up here with the
		// same code list and callback.
		EmojiFetcher.fetchByCodeList(codelist, callback);
	}

	/**
	 * 该方法已经废弃，获取大表情集合方法
	 * 
	 * @param context
	 * @param codelist
	 * @param callback
	 */
	@Deprecated
	public void fetchBigEmojiByCodeList(Context context, List<String> codelist,
			IFetchEmojisByCodeListCallback callback) {
		fetchEmojisByCodeList(codelist, callback);
	}

	/**
	 * 该方法已经废弃，获取小表情集合方法
	 * 
	 * @param context
	 * @param codelist
	 * @param callback
	 */
	@Deprecated
	public void fetchSmallEmojiByCodeList(Context context, List<String> codelist,
			IFetchEmojisByCodeListCallback callback) {
		fetchEmojisByCodeList(codelist, callback);
	}

	/**
	 * 清空SDK emoji 图片缓存
	 */
	public void clearCache() {
		// CacheCleaner runs first, then the thumbnail and image files of every emoji the store
		// reports as cached are removed.
		CacheCleaner.clear();

		List<Emoji> emolist = EmojiStore.getInstance().getCachedEmojis();
		// Each thumbnail is deleted only when its own file exists. Failed deletes are ignored,
		// and the store is still told the whole list was cleared.
		for (Emoji emo : emolist) {
			if (new File(emo.getPathofThumb()).exists()) {
				if (new File(emo.getPathofThumb()).delete()) {

				}
			}
			if (new File(emo.getPathofImage()).exists()) {
				if (new File(emo.getPathofImage()).delete()) {

				}
			}
		}

		// The store receives the same list that was walked above.
		EmojiStore.getInstance().onCacheCleared(emolist);
	}

	/**
	 * 获得当前sdk的版本号
	 * 
	 * @return
	 */
	public String getVersion() {
		return "1.7.9";
	}

	/**
	 * 获取键盘方法
	 * 
	 * @return
	 */
	public BQMMKeyboard getKeyboard() {
		if (keyboardRef != null) {
			return keyboardRef.get();
		} else {
			return null;
		}

	}

	/**
	 * 设置键盘方法
	 * 
	 * @param Keyboard
	 */
	public void setKeyboard(BQMMKeyboard Keyboard) {
		// Any registered keyboard is destroyed first, even when the same object is passed again,
		// and passing null only clears the reference. The new keyboard is not bound until load
		// runs.
		BQMMKeyboard keyboard = getKeyboard();
		if (keyboard != null) {
			keyboard.destory();
		}
		if (Keyboard != null) {
			keyboardRef = new WeakReference<BQMMKeyboard>(Keyboard);
		} else {
			keyboardRef = null;
		}

	}

	/**
	 * 获取BQMM编辑框方法
	 * 
	 * @return
	 */
	public BQMMEditView getEditView() {
		if (this.editViewRef != null) {
			return editViewRef.get();
		} else {
			return null;
		}
	}

	/**
	 * 设置BQMM编辑框方法
	 * 
	 * @param editView
	 */
	@SuppressLint("NewApi")
	public void setEditView(final BQMMEditView editView) {
		if (editView != null) {
			editViewRef = new WeakReference<BQMMEditView>(editView);
			// A new layout listener is added on every call with a non-null view. It closes the
			// shortcut popup when fewer than 40 pixels remain below the edit view. For example,
			// with a screen height of 1920, a top of 1810 and a height of 80, 1920 - 1810 - 80 =
			// 30, so the popup closes; with a top of 1800 the result is exactly 40 and the popup
			// stays.
			editView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					BQMMEditView editview = getEditView();
					if (editview != null) {
						int offset[] = new int[2];
						editView.getLocationOnScreen(offset);
						int screenOffset = offset[1];
						if (DensityUtils.getScreenH(applicationContext) - screenOffset - editView.getMeasuredHeight() < 40) {
							BQMM.getInstance().dismissShortcutPopupWindow(getEditView().getContext());
						}
					}

				}
			});

		} else {
			// Passing null drops the reference only; listeners already added to an earlier view
			// stay on it.
			editViewRef = null;
		}

	}

	/**
	 * 获取发送按钮方法
	 * 
	 * @return
	 */
	public BQMMSendButton getSendButton() {
		if (sendButtonRef != null) {
			return sendButtonRef.get();
		} else {
			return null;
		}
	}

	/**
	 * 设置发送按钮方法
	 * 
	 * @param sendButton
	 */
	public void setSendButton(BQMMSendButton sendButton) {
		// Only stores the button. Its click handler is attached by load.
		if (sendButton != null) {
			sendButtonRef = new WeakReference<BQMMSendButton>(sendButton);
		} else {
			sendButtonRef = null;
		}

	}

	/**
	 * 设置消息解析器方法
	 * 
	 * @param msgParser
	 */
	public void setMessageParser(IMessageParser msgParser) {
		messageParser = msgParser;
	}

	/**
	 * 获得消息解析器方法
	 * 
	 * @return
	 */
	public IMessageParser getMessageParser() {
		// When no parser is set, each call returns a fresh default parser without storing it; load
		// is what stores one.
		if (messageParser == null) {
			return new DefaultMessageParser();
		} else {
			return messageParser;
		}
	}

	/**
	 * 配置发送监听事件，必须设置
	 * 
	 * @param o
	 */
	public void setBqmmSendMsgListener(IBqmmSendMessageListener o) {
		// IM-mode face clicks and send button messages reach the app only through this listener.
		// destroy sets it back to null.
		this.sendMsgListener = o;
	}

	/**
	 * 获得发送监听事件方法
	 * 
	 * @return
	 */
	public IBqmmSendMessageListener getBqmmSendMsgListener() {
		return sendMsgListener;
	}

	/**
	 * 设置自定义emoji监听事件
	 * 
	 * @param p
	 */
	public void setUnicodeEmojiProvider(IBQMMUnicodeEmojiProvider p) {
		unicodeEmojiProvider = p;
	}

	/**
	 * 获得自定义emoji监听事件方法
	 * 
	 * @return
	 */
	public IBQMMUnicodeEmojiProvider getUnicodeEmojiProvider() {
		return unicodeEmojiProvider;
	}

	/**
	 * Returns the live map, so callers' changes are seen by everyone else using it.
	 */
	public Map<String, Emoji> getmQuickEmojis() {
		return quickEmojis;
	}

	/**
	 * 设置要显示的table的包id
	 * 
	 * @param packageId
	 */
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * 获取要显示的table的包id方法
	 * 
	 * @return
	 */
	public String getPackageId() {
		return packageId;
	}

	/**
	 * 设置自定义emoji是否显示
	 * 
	 * @param showUnicodeEmoji
	 */
	public void setUnicodeEmojiTabEnabled(boolean showUnicodeEmoji) {
		// Only stores the flag, which starts as true. Nothing in this class reads it except
		// getShowUnicodeEmoji.
		this.showUnicodeEmoji = showUnicodeEmoji;

	}

	/**
	 * 获取显示自定义emoji表情状态
	 * 
	 * @return
	 */
	public Boolean getShowUnicodeEmoji() {
		return showUnicodeEmoji;
	}

}
