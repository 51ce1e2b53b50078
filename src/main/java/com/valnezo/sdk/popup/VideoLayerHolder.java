package com.valnezo.sdk.popup;

import android.app.Activity;
import android.content.Intent;

import com.valnezo.app.promotion.data.model.AdInfo;
import com.valnezo.sdk.activity.ImageDetail;
import com.valnezo.sdk.image.ActivityScope;

/**
 * Plays a promotion video in the SDK's viewer over the activity; the page its action opens is the
 * video's detail.
 */
public class VideoLayerHolder extends ActivityScope {

	public VideoLayerHolder(Activity activity, String promotionGuid, String rootId, AdInfo video) {
		super(activity);
		Intent intent = new Intent(activity, ImageDetail.class);
		intent.putExtra("video_url", video.url);
		intent.putExtra("video_width", video.width);
		intent.putExtra("video_height", video.height);
		if (video.action != null) {
			intent.putExtra("video_detail_url", video.action.page);
		}
		intent.putExtra("promotion_guid", promotionGuid);
		intent.putExtra("promotion_root_id", rootId);
		activity.startActivity(intent);
	}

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
