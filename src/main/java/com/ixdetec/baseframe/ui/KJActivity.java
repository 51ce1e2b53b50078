package com.ixdetec.baseframe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the SDK's screens. In onCreate it builds the content view (setRootView), reads its
 * arguments (initData), then binds the views (initWidget). Each hook by default hands on to the
 * next name below it, so a screen overrides whichever name it was written against.
 */
public abstract class KJActivity extends FrameActivity {

	public Activity aty;
	public Activity activity;
	public Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		aty = this;
		activity = this;
		context = this;
		ActivityStack.push(this);
		super.onCreate(savedInstanceState);
		initWidget();
	}

	@Override
	public void initialize() {
		setRootView();
	}

	public void setRootView() {
		initContentView();
	}

	public void initContentView() {
		buildLayout();
	}

	public void buildLayout() {
		inflateLayout();
	}

	public void inflateLayout() {}

	@Override
	public void initData() {
		loadArguments();
	}

	public void loadArguments() {}

	public void initWidget() {
		initViews();
	}

	public void initViews() {
		bindViews();
	}

	public void bindViews() {}

	/**
	 * Runs on the main thread after onCreate, once the background start-up work is done.
	 */
	@Override
	public void onThreadDataReady() {
		afterInit();
	}

	public void afterInit() {}

	public static void showActivity(Activity aty, Class<?> cls) {
		aty.startActivity(new Intent(aty, cls));
	}

	public static void showActivity(Activity aty, Intent intent) {
		aty.startActivity(intent);
	}

	public static void showActivityWithIntent(Activity aty, Intent intent) {
		aty.startActivity(intent);
	}

	public static void launchActivity(Activity aty, Intent intent) {
		aty.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.pop(this);
		super.onDestroy();
	}
}
