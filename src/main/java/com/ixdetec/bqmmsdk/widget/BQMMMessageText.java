/*
 * Renders a chat message in a TextView as plain text, as a single large sticker, or as text mixed
 * with emoji codes, using spannable text whose image spans show loading, failure or animated
 * images. showMessage records the message and tags the view with its id. It shows placeholders
 * and, unless the list is scrolling, asks BQMM for the emoji data through a fresh
 * EmojiFetchCallback. The callback renders directly on the main thread or posts through
 * MessageHandler, and both paths compare the view tag with the message id so a recycled view does
 * not show another message's result. Animated spans are started and stopped as the view attaches,
 * detaches, changes visibility or gets new text, and a static table keyed by message id stops a
 * lost-resource reload from being started twice.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.resourceutil.ResourceUtils;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmsdk.ui.keyboard.TextSpanUtils;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedGifDrawable;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @desc 自定义修改图文混排
 */
public class BQMMMessageText extends TextView implements EmojiResourceListener {

	private static final String TAG = "BQMMMessageText";
	/**
	 * Message type values compared in showMessage; any other type is shown as plain text.
	 */
	public static final  String FACETYPE = "facetype";
	public static final  String EMOJITYPE = "emojitype";
	/**
	 * Handler message codes that choose whether MessageHandler calls showFaceMsg or showMixedMsg.
	 */
	private static final int SINGLEFACE_UPDATEUI = 111;
	private static final int MIXED_UPDATE = 112;
	/**
	 * Results of checkTypeFromMsgData, which choose the size of a failure image; TEXTTYPE leaves
	 * the drawable bounds untouched.
	 */
	private static final String BIGEMOJI = "bigEmoji";
	private static final String SMALLEMOJI = "smallEmoji";
	private static final String TEXTTYPE = "textType";
	private Boolean mAttachedToWindow = false;

	private MessageInfo msgInfo;
	/**
	 * Raw message data: an array of two-element arrays, where element 0 is the text or code and
	 * element 1 is "1" for a small emoji or "2" for a big one, as read by preloadEmojiView and
	 * checkTypeFromMsgData.
	 */
	private JSONArray msgData;
	
	/**
	 * 判断listview状态 是否在滑动中
	 */
	private boolean isScrolling = false;
	/**
	 * Callback for the message now shown. lastHandlerMsg holds the same object until the next
	 * showMessage, which uses it to deactivate the old fetch so its late result is dropped.
	 */
	private EmojiFetchCallback currentHandlerMsg;
	private EmojiFetchCallback lastHandlerMsg;
	
	/**
	 * Static, so shared by every instance: message ids whose reload was started by
	 * onEmojiResourceLost. An id is removed again when that message finishes rendering, fails, or
	 * is shown as plain text.
	 */
	private static Hashtable<String, String> reloadTaskCollection = new Hashtable<String, String>();
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the view; results arriving on other threads are posted here.
	 */
	final Handler handler = new MessageHandler(this);
	
	public BQMMMessageText(Context context) {
		this(context, null);
	}

	public BQMMMessageText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BQMMMessageText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAttachedToWindow = false;
	}
	
	/**
	 * When true, showMessage only shows placeholders and skips the fetch.
	 */
	public void isScrolling(boolean scrollState) {
		this.isScrolling = scrollState;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttachedToWindow = true;
		Log.d(TAG, "onAttachedToWindow: ");
		startAnimatedImageSpans();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttachedToWindow = false;
		Log.d(TAG, "onDetachedFromWindow: ");
		stopAnimatedImageSpans();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		switch (visibility) {
			case GONE:
			case INVISIBLE:
				stopAnimatedImageSpans();
				break;
			case VISIBLE:
				startAnimatedImageSpans();
				break;
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Old spans are stopped before they leave the text, since after super.setText they can no
		// longer be reached through getText.
		stopAnimatedImageSpans();
		super.setText(text, type);

		// the super constructor calls setText before field initialization
		if (mAttachedToWindow != null && mAttachedToWindow) {
			startAnimatedImageSpans();
		}
	}

	/**
	 * Only a SpannedString is searched; any other text type yields null, which both callers treat
	 * as having no spans.
	 */
	private BQMMAnimatedImageSpan[] getGifSpansInText(CharSequence text) {
		BQMMAnimatedImageSpan[] spans = null;
		if (text instanceof SpannedString) {
			SpannedString spannedString = (SpannedString) text;
			spans = spannedString.getSpans(0, spannedString.length(), BQMMAnimatedImageSpan.class);
		}

		return spans;
	}

	private void startAnimatedImageSpans(BQMMAnimatedImageSpan[] gifSpan) {
		for (BQMMAnimatedImageSpan BQMMAnimatedImageSpan : gifSpan) {
			BQMMAnimatedImageSpan.startDraw();
		}
	}

	private void stopAnimatedImageSpans(BQMMAnimatedImageSpan[] gifSpan) {
		for (BQMMAnimatedImageSpan BQMMAnimatedImageSpan : gifSpan) {
			BQMMAnimatedImageSpan.stopDraw();
		}
	}

	private void startAnimatedImageSpans() {
		BQMMAnimatedImageSpan[] spans = getGifSpansInText(getText());
		if (spans != null) {
			startAnimatedImageSpans(spans);
		}
	}

	private void stopAnimatedImageSpans() {
		BQMMAnimatedImageSpan[] spans = getGifSpansInText(getText());
		if (spans != null) {
			stopAnimatedImageSpans(spans);
		}
	}

	/**
	 * Writes a static size, so it changes the sticker bounds for every instance and for every
	 * image built afterwards.
	 */
	public void setBigEmojiShowSize(int size) {
		BQMMAnimatedGifDrawable.stickerSize = size;
	}
	
	/**
	 * Also static; this size is used for small emoji entries.
	 */
	public void setSmallEmojiShowSize(int size){
		BQMMAnimatedGifDrawable.emojiSize = size;
	}
	
	/**
	 * Must run on the thread that owns the view. Each call deactivates the previous fetch callback
	 * before creating a new one. So when a list recycles this view from message A to message B,
	 * A's result is dropped by the active flag and, failing that, by the tag check.
	 */
	public void showMessage(String mesId, String textString, String msgType,
			JSONArray msgData) {
		msgInfo = new MessageInfo(textString, msgType, msgData);
		msgInfo.setMsgId(mesId);
		this.msgData = msgData;
		if (lastHandlerMsg != null) {
			lastHandlerMsg.setActive(false);
		}

		currentHandlerMsg = new EmojiFetchCallback(this);
		currentHandlerMsg.setActive(true);
		lastHandlerMsg = currentHandlerMsg;

		// set tag for checking when updating ui in uithread
		setTag(mesId);
		// empty listener; showFaceMsg sets the real one for face messages
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Face messages show one sticker-sized loading image, and emoji messages show a loading
		// image per data entry; in both cases the fetch starts only while not scrolling.
		if (msgInfo.getType().equals(FACETYPE)) {
			currentHandlerMsg.setMixed(false);
			loadDefaultFaceView();
			if (!isScrolling) {
				fetchEmojiByFaceMsg();
			}
		} else if (msgInfo.getType().equals(EMOJITYPE)) {
			currentHandlerMsg.setMixed(true);
			preloadEmojiView(msgData, false);
			if (!isScrolling) {
				fetchEmojiByMixedMsg();
			}
		} else {
			// Plain text ends any pending reload for this id.
			removeMsgIdFromCollection(msgInfo.getMsgId());
			setText(textString);
		}
	}

	private void fetchEmojiByMixedMsg() {
		// With no emoji codes, the code text is shown as it is and nothing is fetched.
		if (!msgInfo.isMixed()) {
			removeMsgIdFromCollection(msgInfo.getMsgId());
			setText(msgInfo.getCodeText());
			return;
		}

		// Results come back through the callback created in showMessage, possibly on another
		// thread.
		BQMM.getInstance().fetchEmojisByCodeList(getContext(), msgInfo.getEmojiCodes(), getCurrentHandlerMsg());
	}

	private void fetchEmojiByFaceMsg() {
		BQMM.getInstance().fetchBigEmojiByCodeList(getContext(), msgInfo.getEmojiCodes(),
				getCurrentHandlerMsg());
	}
	
	private void loadDefaultFaceView() {
		// The placeholder text is fully covered by one image span starting at 0, because the
		// builder is empty, so only the sticker-sized drawable is displayed.
		Drawable textImage = getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "bqmm_emoji_loading"));
		textImage.setBounds(0, 0, BQMMAnimatedGifDrawable.stickerSize, BQMMAnimatedGifDrawable.stickerSize);
		ImageSpan imageSpan = new ImageSpan(textImage);
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		spannable.append("加载中...");
		spannable.setSpan(imageSpan, spannable.length() - "加载中...".length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(spannable);
	}

	/**
	 * Same layout as the loading view but with the failure drawable; it also ends any pending
	 * reload for this message.
	 */
	private void loadFailFaceView() {
		Drawable textImage = getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "bqmm_emoji_loadfail"));
		textImage.setBounds(0, 0, BQMMAnimatedGifDrawable.stickerSize, BQMMAnimatedGifDrawable.stickerSize);
		ImageSpan imageSpan = new ImageSpan(textImage);
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		spannable.append("加载失败." );
		spannable.setSpan(imageSpan, spannable.length() - "加载失败.".length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		removeMsgIdFromCollection(msgInfo.getMsgId());
		setText(spannable);
	}
	
	/**
	 * A missing key is skipped; every caller passes the current message's id, which is also the
	 * key removed.
	 */
	private void removeMsgIdFromCollection(String msgId) {
		if (reloadTaskCollection.get(msgId) != null) {
			reloadTaskCollection.remove(msgInfo.msgId);
		}
	}

	/**
	 * Builds one image span per data entry, each covering exactly the text appended for that
	 * entry. For example, entry ["abc","2"] appends "abc" and covers it with a sticker-sized
	 * drawable, while an entry whose type is neither "1" nor "2" keeps the drawable's own bounds.
	 * isEndFail picks the failure image instead of the loading one and ends the pending reload.
	 */
	private void preloadEmojiView(JSONArray msgData, boolean isEndFail) {
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		JSONArray singelMsgInfo;
		try {
			for (int i = 0; i < msgData.length(); i++) {
				singelMsgInfo = msgData.getJSONArray(i);
				spannable.append(singelMsgInfo.get(0).toString());
				Drawable textImage;
				if (isEndFail) {
					textImage = getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "bqmm_emoji_eo_fail_default"));
					removeMsgIdFromCollection(msgInfo.getMsgId());
				} else {
					textImage = getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "bqmm_emoji_loading"));
				}
				// TODO:Modify as your needed
				if (singelMsgInfo.get(1).equals("1")) {
					textImage.setBounds(0, 0,
							BQMMAnimatedGifDrawable.emojiSize, BQMMAnimatedGifDrawable.emojiSize);
				} else if (singelMsgInfo.get(1).equals("2")) {
					textImage.setBounds(0, 0, BQMMAnimatedGifDrawable.stickerSize, BQMMAnimatedGifDrawable.stickerSize);
				}
				ImageSpan imageSpan = new ImageSpan(textImage);
				spannable
						.setSpan(imageSpan, spannable.length()
								- singelMsgInfo.get(0).toString().length(),
								spannable.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (JSONException e) {
			// A malformed entry stops the loop, but the entries appended so far are still shown.
			KJLoger.debug("JSONException when getMsgEmojiCodes");
		}

		setText(spannable);
	}

	/**
	 * A mixed failure redraws the original entries with failure images in place of loading images.
	 */
	private void loadFailMixedView() {
		preloadEmojiView(msgData,true);
	}

	/**
	 * Each Emoji becomes "[code]" under an image span: animated when it has a guid and an image
	 * path, otherwise a failure image sized from msgData. Other items are appended through
	 * toString and scanned for inline emoji. For the list ["hi ", Emoji abc] the text is "hi
	 * [abc]" and the span runs from 3 to 8.
	 */
	private void showMsg(List<Object> CommentMsg) {
		String msgToShow;
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		for (int i = 0; i < CommentMsg.size(); i++) {
			// This is an exact class check, so a subclass of Emoji would be appended as plain
			// text.
			if (CommentMsg.get(i).getClass().equals(Emoji.class)) {
				Emoji mEmoji = (Emoji) CommentMsg.get(i);
				msgToShow = "[" + mEmoji.getEmoCode() + "]";
				spannable.append(msgToShow);
				if (mEmoji.getGuid() != null && !mEmoji.getGuid().equals("")
						&& mEmoji.getPathofImage() != null
						&& mEmoji.getPathofImage().length() > 0) {

					BQMMAnimatedGifDrawable gifDrawable = new BQMMAnimatedGifDrawable(
							mEmoji, msgInfo.getMsgId(), this);
					BQMMAnimatedImageSpan.ViewCallback callback = new BQMMAnimatedImageSpan.ViewCallback(
							this);
					spannable.setSpan(new BQMMAnimatedImageSpan(gifDrawable, callback),
							spannable.length() - msgToShow.length(),
							spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					Drawable textImage  = getContext().getResources().getDrawable(ResourceUtils.getResourceId(getContext(), "drawable", "bqmm_emoji_eo_fail_default"));
					// The bare code is looked up, without the brackets added above.
					String emojiType = checkTypeFromMsgData(mEmoji.getEmoCode());
					if (emojiType.equals(SMALLEMOJI)) {
						textImage.setBounds(0, 0,
								BQMMAnimatedGifDrawable.emojiSize, BQMMAnimatedGifDrawable.emojiSize);
					} else if (emojiType.equals(BIGEMOJI)) {
						textImage.setBounds(0, 0,
								BQMMAnimatedGifDrawable.stickerSize, BQMMAnimatedGifDrawable.stickerSize);
					}
					
					ImageSpan imageSpan = new ImageSpan( textImage);
					spannable
							.setSpan(imageSpan, spannable.length()
									- msgToShow.length(),
									spannable.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				msgToShow = CommentMsg.get(i).toString();
				int start = spannable.length();
				spannable.append(msgToShow);
				// Only the range just appended is scanned, so spans already set on earlier items
				// are left alone.
				TextSpanUtils.addEmojiSpans(spannable, start, spannable.length(), getPaint());
			}
		}
		// Rendering is finished, so a later resource loss for this message may start a new reload.
		removeMsgIdFromCollection(msgInfo.getMsgId());
		setText(spannable);
	}

	/**
	 * Returns the size class of the first msgData entry whose text equals emoCode; an entry that
	 * fails to parse is logged and skipped.
	 */
	private String checkTypeFromMsgData(String emoCode) {

		if (msgData == null || msgData.length() <= 0) {
			return TEXTTYPE;
		}

		for (int i = 0; i < msgData.length(); i++) {
			try {
				JSONArray singelMsgInfo = msgData.getJSONArray(i);
				if (emoCode.equals(singelMsgInfo.get(0).toString())) {
					if (singelMsgInfo.get(1).equals("1")) {
						return SMALLEMOJI;
					} else if (singelMsgInfo.get(1).equals("2")) {
						return BIGEMOJI;
					}
					return TEXTTYPE;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return TEXTTYPE;
	}
	
	private Handler getMsgHandler() {
		return handler;
	}

	/**
	 * Parsed view of one message. codeText and mixedCodeText are both built by getMsgCodeString
	 * from the same data. mixed is false for face messages and otherwise true only when at least
	 * one emoji code was found, which decides whether fetchEmojiByMixedMsg fetches at all.
	 */
	class MessageInfo {

		private String type;
		private boolean mixed;
		private String codeText;
		private String mixedCodeText;
		private List<String> emojiCodes;
		private String msgId;

		public MessageInfo(String text, String type, JSONArray jsonData) {
			this.type = type;
			this.codeText = BQMMMessageHelper.getMsgCodeString(jsonData);
			this.emojiCodes = BQMMMessageHelper.getMsgEmojiCodes(jsonData);
			this.mixed = type.equals(FACETYPE) ? false : (emojiCodes != null && emojiCodes
					.size() > 0);
			this.mixedCodeText = BQMMMessageHelper.getMsgCodeString(jsonData);
		}

		public String getType() {
			return type;
		}

		public boolean isMixed() {
			return mixed;
		}

		public List<String> getEmojiCodes() {
			return emojiCodes;
		}

		public String getCodeText() {
			return codeText;
		}

		public String getMixedCodeText() {
			return mixedCodeText;
		}

		public String getMsgId() {
			return msgId;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
	}

	/**
	 * Holds the view weakly so a pending fetch does not keep it alive. active is cleared by the
	 * next showMessage, and mixed chooses between the mixed and face rendering paths.
	 */
	private static class EmojiFetchCallback implements
			IFetchEmojisByCodeListCallback {

		WeakReference<BQMMMessageText> textRef;
		private boolean active;
		private boolean mixed;

		public void setActive(boolean active) {
			this.active = active;
		}

		EmojiFetchCallback(BQMMMessageText text) {
			textRef = new WeakReference<BQMMMessageText>(text);
		}

		@Override
		public void onSuccess(List<Emoji> codeList) {
			if (!active)
				return;
			final BQMMMessageText text = textRef.get();
			if (text != null) {
				// On the main thread the UI is updated directly; on any other thread the result
				// goes through the view's handler.
				if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
					// update ui
					if (codeList == null) {
						if (mixed) {
							text.showMixedMsg(null);
						} else {
							text.showFaceMsg(null);
						}
					} else {
						// A recycled view carries a different tag, so a stale result is skipped.
						if (text.getTag().equals(text.msgInfo.getMsgId())) {
							if (mixed) {
								text.showMixedMsg(BQMMMessageHelper
										.parseMixedMsg(
												text.msgInfo.getMixedCodeText(),
												codeList));
							} else {
								text.showFaceMsg(codeList);
							}
						}
					}
				} else {
					// The tag check runs here on the callback thread and the handler repeats it
					// against the id sent with the message. The payload is built before posting,
					// so parseMixedMsg also runs off the main thread.
					if (text.getTag().equals(text.msgInfo.getMsgId())) {
						// update ui
						Message msg = new Message();
						if (mixed){
							msg.what = MIXED_UPDATE;
						} else {
							msg.what = SINGLEFACE_UPDATEUI;
						}
						if (codeList == null) {
							msg.obj = null;
						} else if (mixed) {
							msg.obj = BQMMMessageHelper
									.parseMixedMsg(text.msgInfo
											.getMixedCodeText(), codeList);
						} else {
							msg.obj = codeList;
						}
						msg.getData().putString("msgId", text.msgInfo.getMsgId());
						text.getMsgHandler().sendMessage(msg);
					}
					KJLoger.debug("showMsg onsuccess------------");
				}
			}

		}

		@Override
		public void onError(Throwable t) {
			if (!active)
				return;
			final BQMMMessageText text = textRef.get();
			if (text != null) {
				if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
					// update ui
					if (text.getTag().equals(text.msgInfo.getMsgId())) {
						if (mixed) {
							text.showMixedMsg(null);
						} else {
							text.showFaceMsg(null);
						}
					}
				} else {
					if (text.getTag().equals(text.msgInfo.getMsgId())) {
						// update ui
						Message msg = new Message();
						if (mixed){
							msg.what = MIXED_UPDATE;
						} else {
							msg.what = SINGLEFACE_UPDATEUI;
						}
						msg.obj = null;
						msg.getData().putString("msgId", text.msgInfo.getMsgId());
						text.getMsgHandler().sendMessage(msg);
					}
				}
			}
		}

		public void setMixed(boolean mixed) {
			this.mixed = mixed;
		}

	}

	/**
	 * Runs posted results on the handler's looper and drops them when the view is gone or its tag
	 * no longer matches the id in the message data.
	 */
	private static class MessageHandler extends Handler {
		WeakReference<BQMMMessageText> textRef;
		public MessageHandler(BQMMMessageText text) {
			textRef = new WeakReference<BQMMMessageText>(text);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			BQMMMessageText text = textRef.get();
			if (text != null && text.getTag().equals(msg.getData().getString("msgId"))) {
				List<Emoji> codeToShow;
				switch (msg.what) {
				case SINGLEFACE_UPDATEUI:
					codeToShow = (List<Emoji>) msg.obj;
					text.showFaceMsg(codeToShow);
					break;
				case MIXED_UPDATE:
					List<Object> MixedMsg = (List<Object>) msg.obj;
					text.showMixedMsg(MixedMsg);
					break;
				}
			}
		}
	}
	
	/**
	 * Only the first element is used. A non-Emoji element or an empty guid shows the failure view;
	 * with an empty guid the method returns before the click listener is set, so the empty
	 * listener from showMessage stays. A null or empty list also fails.
	 */
	private void showFaceMsg(List<Emoji> Msg) {
		if (Msg != null && Msg.size() > 0) {
			final Object msg = Msg.get(0);
			if (!(msg instanceof Emoji)){
				loadFailFaceView();
			} else {
				if (((Emoji) msg).getGuid() == null || ((Emoji) msg).getGuid().equals("")) {
					loadFailFaceView();
					return;
				}
				List<Object> CommentMsg = new ArrayList<Object>();
				CommentMsg.add(msg);
				showMsg(CommentMsg);
			}
			// Replaces the empty listener set by showMessage; a click opens the sticker detail,
			// but only for face messages.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (msgInfo != null && msgInfo.getType().equals(FACETYPE)) {
						if (msg instanceof Emoji) {
							BQMM.getInstance().startOpenEmojiDetail(getContext(),((Emoji) msg).getEmoCode());
						}
					}
				}
			});
		} else {
			loadFailFaceView();
		}
	}
	
	/**
	 * Only a null list shows the failure view; an empty list goes to showMsg and renders as empty
	 * text.
	 */
	private void showMixedMsg(List<Object> Msg) {
		if (Msg != null && Msg.size() >= 0) {
			showMsg(Msg);
		} else {
			loadFailMixedView();
		}
	}

	/**
	 * Returns the callback that showMessage created and activated; the fetch calls hand it to
	 * BQMM.
	 */
	public EmojiFetchCallback getCurrentHandlerMsg() {
		return this.currentHandlerMsg;
	}

	public void setCurrentHandlerMsg(EmojiFetchCallback handlerMsg) {
		this.currentHandlerMsg = handlerMsg;
	}

	public EmojiFetchCallback getLastHandlerMsg() {
		return this.lastHandlerMsg;
	}

	public void setLastHandlerMsg(EmojiFetchCallback handlerMsg) {
		this.lastHandlerMsg = handlerMsg;
	}

	@Override
	public void onEmojiResourceLost(String emojiCode) {
		if (msgInfo != null && emojiCode.equals(msgInfo.getMsgId())) {
			KJLoger.debug("onEmojiResourceLost 1111111");
			if (reloadTaskCollection.get(emojiCode) == null) {
				showMessage(emojiCode, msgInfo.getCodeText(), msgInfo.getType(), msgData);
				KJLoger.debug("onEmojiResourceLost real 22222");
				reloadTaskCollection.put(emojiCode, emojiCode);
			}
		}
	}

}
