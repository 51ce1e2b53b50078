/*
 * Builds batch lookups for emoticons by code and hands each one to the inherited sendRequest,
 * using one method for small emoticons and one for big ones. Both methods fill a parameter map
 * with the device number, the OS and a fixed SDK version. They wrap the code list in a
 * BatchQueryRequest and differ only in the request path.
 */
package com.ixdetec.sop.api.client.emoticon;

import android.content.Context;

import com.ixdetec.sop.api.client.BaseApiClient;
import com.ixdetec.sop.api.client.ResponseHandler;
import com.ixdetec.sop.api.models.open.forms.BatchQueryRequest;
import com.ixdetec.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.sop.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class EmoticonQuery extends BaseApiClient<Emoticon> {
	public void getSmallEmoticons(Context context, List<String> codes,
			String deviceNo, String os, String appUid,
			final ResponseHandler<Emoticon> handler) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device_no", deviceNo);
		map.put("os", os);
		map.put("sdk_version", "1.3.2");
		// When appUid is empty, the app_uid key is left out of the map entirely rather than sent
		// blank.
		if (!StringUtil.isEmpty(appUid)) {
			map.put("app_uid", appUid);
		}
		BatchQueryRequest request = new BatchQueryRequest();
		request.setCodes(codes);
		sendRequest(context, "/emoji/small_emo_code", request, map, handler);
	}

	public void getBigEmoticons(Context context, List<String> codes,
			String deviceNo, String os, String appUid,
			final ResponseHandler<Emoticon> handler) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("device_no", deviceNo);
		map.put("os", os);
		map.put("sdk_version", "1.3.2");
		if (!StringUtil.isEmpty(appUid)) {
			map.put("app_uid", appUid);
		}
		BatchQueryRequest request = new BatchQueryRequest();
		request.setCodes(codes);
		// Uses the same parameters and body as getSmallEmoticons; only the path differs.
		sendRequest(context, "/emoji/big_emo_code", request, map, handler);
	}
}
