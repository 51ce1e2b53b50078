/*
 * Builds, in code, the page shown in place of the default package: a centered column with a grey
 * note and a blue reload button 96 by 32 dp. Tapping the button asks the registered ReloadListener
 * to fetch the package again. The page selection hooks do nothing here.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.resourceutil.ResourceHolder;

/**
 * The default tab while its package is not on the device: a note and a button that fetches it
 * again.
 */
public class DefaultFragment extends Fragment {

	/**
	 * May stay null, and then taps on reload are ignored.
	 */
	private ReloadListener reloadListener;

	/**
	 * The click handler reads this field when the tap happens, so it can be set before or after
	 * the view is built.
	 */
	public void setReloadListener(ReloadListener listener) {
		reloadListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		// Used to turn dp into pixels; for example, 96dp at density 2 gives a 192 px wide button.
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView note = new TextView(context);
		note.setText(ResourceHolder.strings.keyboardInitFailed);
		note.setTextColor(Color.parseColor("#8f8f8f"));
		root.addView(note);
		TextView reload = new TextView(context);
		reload.setText(ResourceHolder.strings.reload);
		reload.setGravity(Gravity.CENTER);
		reload.setTextColor(Color.WHITE);
		reload.setBackgroundColor(Color.parseColor("#4a9cf5"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(96 * density), Math.round(32 * density));
		params.topMargin = Math.round(12 * density);
		root.addView(reload, params);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reloadListener != null) {
					reloadListener.onReloadDefaultPackage();
				}
			}
		});
		return root;
	}

	/**
	 * Empty: this page has nothing to start or stop when it gains or loses focus in the pager.
	 */
	public void onPageSelected() {
	}

	public void onPageDeselected() {
	}
}
