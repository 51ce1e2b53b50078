/*
 * Ties edit texts to a popup of GIF and sticker suggestions fetched as the user types or opens the
 * keyboard. bindInput creates one AssociationWatcher per edit text. Its text listener feeds
 * keywords to a PagedLoader, whose results come back through MainThread.handler to updatePopup,
 * and tapping an item either sends a sticker through ValnezoCore or opens a promotion. The outer
 * scope holds watchers only weakly and drives them: onShow pauses each by hiding its keyboard and
 * popup, and onHide starts a three-step countDown whose last step restores them.
 */
package com.valnezo.sdk.popup;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.a.promotion.PromotionClient;
import com.valnezo.sdk2.promotion.model.api.GifInfo;
import com.valnezo.app.promotion.core.model.PrefKeys;
import com.valnezo.sdk2.promotion.model.api.PromotionConfig;
import com.valnezo.sticker.model.StickerInfo;
import com.valnezo.task.MainThread;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.ActivityScope;
import com.valnezo.sdk.image.keyboard.KeyboardCallback;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.popup2.ActionPopup;
import com.valnezo.sdk.loader.PagedLoader;
import com.valnezo.sdk.widget.EditTextBinder;
import com.valnezo.sdk.widget.KeyboardAwareEditText;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class InputAssociationPopup extends ActivityScope {
	/**
	 * Per-input state: textEdited records whether the keyboard was last seen open, popupWasShowing
	 * whether the popup should come back, and active is false between hideForPause and
	 * restoreOnResume.
	 */
	private static class AssociationWatcher implements ActionPopup.DismissListener {
		boolean textEdited = false;
		private final Activity activity;
		private final View anchorView;
		private final KeyboardAwareEditText editText;
		private final PagedLoader searcher = new PagedLoader(8, true);
		private final ActionPopup popup;
		//
		private boolean popupWasShowing = false;
		private boolean active = true;
		private long lastShownTime = 0;
		private String lastKeyword = null;

		/**
		 * Holds the watcher through a weak reference so the loader's listener does not keep it
		 * alive, and the runnables do nothing once it is collected; posting to MainThread.handler
		 * runs popup work on that handler.
		 */
		private static class WeakSearchCallback implements PagedLoader.Listener {
			private final WeakReference<AssociationWatcher> owner;

			private WeakSearchCallback(AssociationWatcher owner) {
				this.owner = new WeakReference<AssociationWatcher>(owner);
			}

			private final Runnable updateRunnable = new Runnable() {
				@Override
				public void run() {
					AssociationWatcher watcher = owner.get();
					if (watcher != null) {
						watcher.updatePopup();
					}
				}
			};
			private final Runnable dismissRunnable = new Runnable() {
				@Override
				public void run() {
					AssociationWatcher watcher = owner.get();
					if (watcher != null) {
						watcher.dismissPopup();
					}
				}
			};

			@Override
			public void onLoaded(PagedLoader loader, GifInfo[] result) {
				MainThread.handler.post(updateRunnable);
			}

			@Override
			public void onFailed() {
				MainThread.handler.post(dismissRunnable);
			}
		}

		private AssociationWatcher(final Activity activity, final View anchorView,
								   final KeyboardAwareEditText editText) {

			this.activity = activity;
			this.anchorView = anchorView;
			this.editText = editText;

			this.editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// No suggestions are fetched until PromotionClient has a config.
					if (PromotionClient.getConfig() == null) {
						return;
					}
					String keyword = s.toString();
					// Loads when there is text or when characters were removed, so deleting the
					// last character still calls load with an empty keyword.
					if (!TextUtils.isEmpty(s) || before > 0) {
						searcher.load(keyword, false);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			EditTextBinder.setCallback(this.editText, new KeyboardCallback() {
				@Override
				public void onKeyboardShown() {
					// lastShownTime is set only by restoreOnResume and starts at 0, so the 900 ms
					// guard only applies just after a restore.
					if (active) {
						long now=System.currentTimeMillis();
						// 如果焦点之后未经过保护时间,取消命中这次键盘的处理。
						if((now-lastShownTime)<=900L)return;
						textEdited = true;
						// Only an empty field on keyboard open triggers the trending refresh and
						// the inputBoxFocus promotion; typed text is left to the text listener.
						if (TextUtils.isEmpty(editText.getText())) {
							PromotionConfig config = PromotionClient.getConfig();
							if (config != null) {
								if (config.searchEnabled) {
									triggerSearch();
								}
								if (config.inputFocusEnabled) {
									PrefKeys prefKeys = config.getPrefKeys("inputBoxFocus");
									if (prefKeys != null) {
										PromotionInfo info = prefKeys.getPromotion(activity);
										// The promotion is recorded as shown only when it has an
										// open action and was actually opened.
										if(info != null && info.open != null) {
											Navigator.openAction(activity, info.open, info.guid, "keyboard", null, null);
											prefKeys.recordShown(activity);
										}
									}
								}
							}
						}
					}
				}

				@Override
				public void onKeyboardHidden() {
					if (active) {
						long now=System.currentTimeMillis();
						// The same 900 ms guard keeps a hide event right after a restore from
						// clearing textEdited and closing the popup.
						if((now-lastShownTime)<=900L)return;
						textEdited = false;
						dismissPopup();
					}
				}
			});
			this.searcher.setListener(new WeakSearchCallback(this));
			this.popup = new ActionPopup(activity, new ActionPopup.ActionListener() {
				@Override
				public void onAction(String source, String instId, GifInfo action, int position) {
					// Types 0, 1 and 3 are treated as stickers: the item is copied into a
					// StickerInfo, sent with the loader's paging state, and the popup closes; 1
					// and 3 also log their own send event. Any other type opens its promotion if
					// it has an open action, else just closes.
					switch (action.type) {
						case 0:
						case 1:
						case 3:
							ValnezoCore.logAdEvent(action.guid, "close", "association_click_sticker", searcher.getCursor(), instId);
							StickerInfo sticker = new StickerInfo();
							sticker.setExtra(source);
							sticker.setGuid(action.guid);
							sticker.setText(action.text);
							sticker.setThumb(action.thumb);
							sticker.setGifThumb(action.gifThumb);
							sticker.setMain(action.main);
							sticker.setWidth(action.width);
							sticker.setHeight(action.height);
							sticker.setMd5(action.md5);
							sticker.setCode(action.code);
							// animated arrives as a string, and only "1" counts as true.
							sticker.setAnimated(TextUtils.equals(action.animated, "1"));
							sticker.setFsize(action.fsize);

							ValnezoCore.sendGifEvent(searcher.getRefreshed(), searcher.getCursor(), position, searcher.getPageSize(), sticker);
							if(action.type==1){
								ValnezoCore.logAdEvent(action.guid, "uaction", "association_1_send", searcher.getCursor(), instId);
							}else if(action.type==3){
								ValnezoCore.logAdEvent(action.guid, "uaction", "association_3_send", searcher.getCursor(), instId);
							}
							popup.dismiss();
							break;
						default:
							if(action.promotion != null && action.promotion.open != null) {
								ValnezoCore.logAdEvent(action.promotion.guid, "close", "association_click_ad", null, null);
								// The popup is not dismissed on this path.
								Navigator.openAction(activity, action.promotion.open, action.promotion.guid, "association_adclick", searcher.getCursor(), instId);
							}else{
								popup.dismiss();
							}
							break;
					}
				}
			}, searcher.items);
			this.popup.setOnDismissListener(this);
		}

		private void hideForPause() {
			// Clearing active first makes onDismiss keep the loaded items when the popup is
			// dismissed below, so restoreOnResume can show them again.
			active = false;
			// 是否已经显示
			popupWasShowing = popup.isShowing();
			// hide soft input
			InputMethodManager imm = (InputMethodManager)
					activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when the input method is serving this edit text.
			if (imm != null && imm.isActive(editText)) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			// hide popup
			if (popupWasShowing) {
				popup.dismiss();
			}
		}

		private void restoreOnResume() {
			active = true;
			// track last show time
			lastShownTime = System.currentTimeMillis();
			// show soft input
			if (textEdited) {
				// textEdited is true only if the last keyboard event seen was a show, so the
				// keyboard reopens only for inputs that had it open.
				InputMethodManager imm = (InputMethodManager)
						activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, 0);
				}
			}
			// show popup again
			if (popupWasShowing) {
				boolean fullWidth = searcher.getHasMore();
				// The x offset is 0 when the loader reports more pages, else popup.getOverflow();
				// the y offset of minus anchor height minus popup height, e.g. 120 and 200 give
				// -320, moves the popup up by both heights.
				popup.showAsDropDown(anchorView, fullWidth ? 0 : popup.getOverflow(), -anchorView.getHeight() - popup.getHeight());
			}
		}

		private void triggerSearch() {
			searcher.refresh();
		}

		private void dismissPopup() {
			// Resets the loader even when nothing is showing; the word-change event is logged only
			// when a visible popup closes and lastKeyword was set.
			searcher.reset();
			if (popup.isShowing()) {
				popup.dismiss();
				if(lastKeyword != null) {
					ValnezoCore.logAdEvent(lastKeyword, "close", "association_word_change", null, null);
				}
			}
		}

		private void updatePopup() {
			// Closes the popup when the activity is finishing or the loader has no items.
			if (activity.isFinishing() || searcher.items.size() == 0) {
				if (popup.isShowing()) {
					dismissPopup();
				}
				return;
			}
			// Only a first-page result rebuilds the popup, and later pages call popup.reset
			// instead. lastKeyword keeps the promotion guid when the first item is type 2 with a
			// promotion, for the close event in dismissPopup.
			if (searcher.getPage() == 1) {
				GifInfo action = searcher.items.get(0).item;
				if(action.type == 2 && action.promotion != null) {
					lastKeyword = action.promotion.guid;
				} else {
					lastKeyword = null;
				}
				// A refreshed load, started by triggerSearch, expands the popup and is logged as
				// "trending"; a keyword load shows it for the current cursor, which is also logged
				// as the keyword.
				if (searcher.getRefreshed()) {
					popup.expand();
				} else {
					popup.show(searcher.getCursor());
				}
				boolean fullWidth = searcher.getHasMore();
				popup.setWidth(fullWidth ? popup.getFullHeight() : popup.getItemCount());
				if (active) {
					if (!popup.isShowing()) {
						popup.showAsDropDown(anchorView, fullWidth ? 0 : popup.getOverflow(), -anchorView.getHeight() - popup.getHeight());

						HashMap<String, String> params = new HashMap<String, String>(1);
						params.put("keyword", searcher.getRefreshed() ? "trending" : searcher.getCursor());
						ValnezoCore.logEvent("gifSeachPopupShow", params);
					} else {
						// If it is already visible, it is moved and resized in place with the same
						// offsets as the first show.
						popup.update(anchorView, fullWidth ? 0 : popup.getOverflow(), -anchorView.getHeight() - popup.getHeight(),
								fullWidth ? popup.getFullHeight() : popup.getItemCount(), popup.getHeight());
					}
				} else {
					// While paused, the results are kept and marked so restoreOnResume displays
					// them.
					popupWasShowing = true;
				}
			} else {
				popup.reset();
			}
		}

		@Override
		public void onDismiss() {
			// Dismissals made while paused keep the loader state; any other dismissal resets it.
			if (active) {
				searcher.reset();
			}
		}
	}

	/**
	 * Weak references, so this scope does not keep watchers alive; the listeners registered on
	 * each edit text reference its watcher, and every loop below drops entries whose watcher was
	 * collected.
	 */
	private final LinkedList<WeakReference<AssociationWatcher>> watchers = new LinkedList<WeakReference<AssociationWatcher>>();

	public InputAssociationPopup(Activity activity) {
		super(activity);
	}

	public void bindInput(View container, KeyboardAwareEditText input) {
		AssociationWatcher watcher = new AssociationWatcher(activity, container, input);
		watchers.add(new WeakReference<AssociationWatcher>(watcher));
		// Registers this scope as the input's controller through EditTextBinder.
		EditTextBinder.setController(input, this);
	}

	/**
	 * False from onShow until the next onHide.
	 */
	protected boolean resumed = true;
	private final Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			for (Iterator<WeakReference<AssociationWatcher>> iterator = watchers.iterator(); iterator.hasNext(); ) {
				AssociationWatcher watcher = iterator.next().get();
				if (watcher != null) {
					watcher.restoreOnResume();
				} else {
					iterator.remove();
				}
			}
		}
	};
	private long resumeTime = 0;
	private int remainingChecks = 3;

	// restores the watchers once the countdown reaches zero
	public boolean countDown() {
		// After onHide the calls return true, true, then false on the third, which restores every
		// live watcher synchronously. Later calls return false and do nothing until onHide sets
		// the count back to 3.
		if (remainingChecks == 0) {
			return false;
		}
		remainingChecks--;
		if (remainingChecks == 0) {
			notifyRunnable.run();
			return false;
		}
		return true;
	}

	/**
	 * Closes each live watcher's popup and resets its loader without pausing it.
	 */
	public void hideAll() {
		for (Iterator<WeakReference<AssociationWatcher>> iterator = watchers.iterator(); iterator.hasNext(); ) {
			AssociationWatcher watcher = iterator.next().get();
			if (watcher != null) {
				watcher.dismissPopup();
			} else {
				iterator.remove();
			}
		}
	}

	@Override
	public void onShow() {
		// Pauses each live watcher: it hides its keyboard and popup and remembers what to restore.
		resumed = false;
		for (Iterator<WeakReference<AssociationWatcher>> iterator = watchers.iterator(); iterator.hasNext(); ) {
			AssociationWatcher watcher = iterator.next().get();
			if (watcher != null) {
				watcher.hideForPause();
			} else {
				iterator.remove();
			}
		}
	}

	@Override
	public void onHide() {
		// Restoring happens on the third countDown call, not here; resumeTime starts the 900 ms
		// window checked by isIdleLongEnough.
		resumed = true;
		resumeTime = System.currentTimeMillis();
		remainingChecks = 3;
	}

	protected boolean isIdleLongEnough() {
		final long now = System.currentTimeMillis();
		// True once more than 900 ms have passed since the last onHide, and true before any onHide
		// because resumeTime starts at 0.
		return now - resumeTime > 900L;
	}

	@Override
	public void onDestroy() {
	}
}
