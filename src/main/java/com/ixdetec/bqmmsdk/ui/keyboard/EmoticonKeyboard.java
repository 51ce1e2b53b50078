/*
 * Specialises EmojiKeyboard for emoticon packages. It keeps the package list it is given, supplies
 * its own load task and page listener, and fetches a package's emojis through EmoticonPackageApi
 * when asked.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.ixdetec.bqmmsdk.sdk.EmojiSdkReporter;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.impl.EmoticonPackageApi;

import java.util.List;

/**
 * The packages offered for download under the keyboard's other name: the same pages, its own
 * loading task, page listener and package callback.
 */
public class EmoticonKeyboard extends EmojiKeyboard {

	RadioButton[] indicators;
	List packages;
	List emoticons;

	public EmoticonKeyboard(Context context) {
		super(context);
	}

	public EmoticonKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPackages(List<EmoticonPackage> packageList) {
		// Stored before the super call, so requestPackage can index the list even if it is reached
		// during super.setPackages.
		packages = packageList;
		super.setPackages(packageList);
	}

	@Override
	Runnable createLoadTask() {
		return new EmoticonsMessageTask(this);
	}

	@Override
	ViewPager.OnPageChangeListener createPageChangeListener() {
		// Keeps the inherited pageIndicators array as it stands when the listener is created.
		indicators = pageIndicators;
		return new PageIndicatorListener(this);
	}

	final List<View> getEmoticonsView() {
		return buildPages();
	}

	@Override
	void requestPackage(int index) {
		// index must be valid in the list given to setPackages.
		EmoticonPackage emoticonPackage = (EmoticonPackage) packages.get(index);
		EmoticonPackageApi api = (EmoticonPackageApi) EmojiSdkReporter.getInstance().getApi(EmoticonPackageApi.class.getName());
		// The callback receives this keyboard and the index of the requested package.
		api.getPackageEmojis(emoticonPackage.getGuid(), EmojiSdkReporter.getAppId(), EmojiSdkReporter.getAppSecret(),
				EmojiSdkReporter.getUserId(), new EmoticonPackageCallback(this, index));
	}
}
