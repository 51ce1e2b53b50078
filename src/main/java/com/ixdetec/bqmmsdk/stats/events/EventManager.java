/*
 * Schedules batched uploads of stored usage events and passes page and count events to one shared
 * EventTracker. Scheduling is a self-rearming timer on a Handler bound to the background looper:
 * message 100 runs an upload pass while the uploading flag is set, and message 101 clears that
 * flag. Each pass reads the last upload time and the interval from default SharedPreferences,
 * adapts the interval to the number of waiting events, and posts the next wake-up. It then sends a
 * batch through CallbackApi with an UploadCallback that records success or restores the batch.
 */
package com.ixdetec.bqmmsdk.stats.events;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.valnezo.executor.TaskCallback;
import com.valnezo.executor.Threads;
import com.valnezo.store.remote.api.CallbackApi;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.List;

public final class EventManager {
	private static final EventTracker tracker = new EventTracker();

	private static boolean uploading = false;
	private static final Handler handler = new Handler(Threads.backgroundHandler.getLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (uploading) {
					uploadEvents();
				}
				break;
			case 101:
				uploading = false;
				break;
			}
		}
	};

	/**
	 * Posts 101, which clears the uploading flag, so the next timed 100 wake-up skips uploadEvents
	 * and the loop stops until uploadEvents is called directly again.
	 */
	public static void requestUpload() {
		handler.sendEmptyMessage(101);
	}

	/**
	 * 上传Event
	 */
	public static void uploadEvents() {
		// Set on every run so the 100 messages posted below keep the loop going. A wake-up already
		// pending is dropped, so a second start (both SDKs start the engine) keeps one loop.
		uploading = true;
		handler.removeMessages(100);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SdkManager.getInstance().getContext());

		final long curTime = System.currentTimeMillis();
		long lastUpdate = preferences.getLong("event_update_last_time", 0L);
		int updateInterval = preferences.getInt("event_update_interval", -1);
		if (updateInterval == -1)
			updateInterval = 86400000;  // 24h
		final long nextUpdate = lastUpdate + updateInterval;
		// Due once the full interval has passed since the last successful upload; an empty or
		// failed pass leaves the stored time unchanged, so later wake-ups are still due.
		if (curTime > nextUpdate) {
			EmojiDao eventManager = EmojiDao.getInstance();
			float factor;
			final long eventCount = eventManager.countEvents();
			if (eventCount <= 0) {
				factor = 2.0f;
			} else {
				// Fewer waiting events stretch the interval and more shrink it: 400 events give
				// factor 0.25, so 24h becomes 6h, while 50 events or none give 2, so 24h becomes
				// 48h.
				factor = 100.0f / eventCount;
				if (factor > 2.0f) {
					factor = 2.0f;
				}
			}
			// Factors from 0.5 to 1.5 leave the interval unchanged (80 events give 1.25); a
			// changed interval is clamped to between 1 minute and 48 hours.
			if (factor < 0.5f || factor > 1.5f) {
				updateInterval = (int) (updateInterval * factor);
				if (updateInterval < 60000) {
					updateInterval = 60000;
				} else if (updateInterval > 172800000) {
					updateInterval = 172800000;
				}
			}
			preferences.edit().putInt("event_update_interval", updateInterval).apply();
			// The next wake-up is posted before sending, so the loop continues even when nothing
			// is sent or the request fails.
			handler.sendEmptyMessageDelayed(100, updateInterval);
			if (eventCount <= 0) {
				return;
			}
			List eventsList = eventManager.pollEvents(100);
			CallbackApi callbackApi = new CallbackApi();
			UploadCallback uploadCallback = new UploadCallback(TaskCallback.ExecType.Background, preferences, curTime, eventManager, eventsList);
			callbackApi.reportEvents(eventsList, uploadCallback);
		} else {
			// Not due yet: wake exactly at last upload time plus interval.
			handler.sendEmptyMessageDelayed(100, nextUpdate - curTime);
		}
	}

	public static void pageEnd(final String page) {
		tracker.pageEnd(page);
	}

	public static void pageStart(final String page) {
		tracker.pageStart(page);
	}

	public static void countEvent(final String event) {
		tracker.countEvent(event);
	}

	/**
	 * A null param is logged and dropped here rather than recorded as an event without parameters.
	 */
	public static void countEventWithParam(final String event,
			final BQMMEventParam param) {
		if (param == null) {
			Logger.log("event param is null");
			return;
		}
		tracker.countEventWithParam(event, param);
	}

	public enum EventType {
		clickTabAt,
		clickSendButton,
		openKeyboard,
		closeKeyboard,
		clickShopTab,
		clickDefaultTab,
		clickRecommendTab,
		clickPreloadTab,
		clickDownloadedPackage,
		initializeKeyboardSuccess,
		initializeKeyboardFail,
		visitTimeOnKeyboard,
		downloadPreloadPackage,
		clickBigEmojiOnKeyboard,
		clickSmallEmojiOnKeyboard,
		longPressBigEmojiOnKeyboard,
		longPressSmallEmojiOnKeyboard,
		clickPopupEmoji,
		showEmojiPopup,
		downloadRecommendPackage,
		clickBackButtonOnShopPage,
		clickSettingButtonOnShopPage,
		downloadPackageOnShopPage,
		clickPackageItemOnShopPage,
		clickShopBanner,
		loadShopPageSuccess,
		loadShopPageFail,
		visitTimeOnShopPage,
		downloadPackageOnPackageDetailPage,
		longPressEmojiOnPackageDetailPage,
		clickBackOnPackageDetailPage,
		loadPackageDetailPageSuccess,
		loadPackageDetailPageFail,
		visitTimeOnPackageDetailPage,
		removePackageOnMyEmojisPage,
		clickBackOnMyEmojisPage,
		clickSortOnMyEmojisPage,
		clickPackageItemOnEmojisPage,
		clickBackOnEmojiPreviewPage,
		downloadPackageOnEmojiPreviewPage,
		clickPackageItemOnEmojiPreviewPage,
		loadEmojiPreviewPageSuccess,
		loadPackageEmojiPreviewPageFail,
		visitTimeOnEmojiPreviewPage,
		clickUnicodeEmojionKeyboard,
		longPressUnicodeEmojionKeyboard,
		clickGIFButton,
		openLandingPageSuccess,
		openLandingPageFail,
		viewEmoji,
	}
}
