package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the terms page's links in its own WebView and shows the failed-load layout, with its
 * reload button, when the page cannot be loaded.
 */
class DeclarationWebViewClient extends WebViewClient {

	private final ServiceDeclaration declaration;

	DeclarationWebViewClient(ServiceDeclaration declaration) {
		this.declaration = declaration;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		declaration.emptyLayout.dismiss();
		declaration.failedLoadLayout.setVisibility(View.VISIBLE);
	}
}
