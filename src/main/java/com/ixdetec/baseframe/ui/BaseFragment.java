package com.ixdetec.baseframe.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the keyboard's pages. onCreateView builds the view (inflaterView), then fills it
 * (initData). Each hook by default hands on to the next name below it, so a page overrides
 * whichever name it was written against.
 */
public abstract class BaseFragment extends TaggedFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflaterView(inflater, container, savedInstanceState);
		// A page that keeps its view hands it back from its old container.
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		initData();
		return view;
	}

	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView(inflater, container, savedInstanceState);
	}

	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return createView();
	}

	protected View createView() {
		return createContentView();
	}

	protected View createContentView() {
		return null;
	}

	protected void initData() {
		initContent();
	}

	protected void initContent() {
		loadData();
	}

	protected void loadData() {
		setupViews();
	}

	protected void setupViews() {}

	@Override
	public String getCacheKey() {
		return getFragmentKey();
	}

	public String getFragmentKey() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public Context getContext() {
		return getActivity();
	}
}
