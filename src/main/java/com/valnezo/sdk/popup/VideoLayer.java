/*
 * An ActivityScope whose constructor starts DTWebViewActivity, passing the url, promotion guid and
 * root id as extras; its show, hide and destroy callbacks do nothing.
 */
package com.valnezo.sdk.popup;

import android.app.Activity;
import android.content.Intent;

import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.image.ActivityScope;

/**
 * Opens a promotion's landing page in the SDK's web view over the activity.
 */
public class VideoLayer extends ActivityScope {

	public VideoLayer(Activity activity, String promotionGuid, String rootId, String url) {
		// The scope is set up with the activity before the web view is started from that same
		// activity.
		super(activity);
		Intent intent = new Intent(activity, DTWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("promotion_guid", promotionGuid);
		intent.putExtra("promotion_root_id", rootId);
		activity.startActivity(intent);
	}

	/**
	 * There is nothing to show, hide or end here, because the page runs in its own activity.
	 */
	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onDestroy() {
	}
}
