package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;

import java.util.List;

/**
 * The local packages and the recorded events, in EmojiDao's database.
 */
public class BQMMSdkCore {

	public BQMMSdkCore(Context context) {
		EmojiDao.initDatabase(context.getApplicationContext());
	}

	public List<EmojiPackage> getPackagesById(String packageId) {
		return EmojiDao.getInstance().getEmojiPackagesByGuid(packageId);
	}

	/**
	 * Kept until the engine's upload loop sends it.
	 */
	public void submitEvent(BQMMEvent event) {
		EmojiDao.getInstance().saveEvent(event);
	}
}
