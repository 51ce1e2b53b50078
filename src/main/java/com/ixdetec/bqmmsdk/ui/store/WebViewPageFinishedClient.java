/*
 * WebView client for a ServiceDeclaration that dismisses the declaration's emptyLayout once a page
 * finishes loading.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.webkit.WebView;

final class WebViewPageFinishedClient extends DeclarationWebViewClient
{
	final ServiceDeclaration declaration;

	WebViewPageFinishedClient(final ServiceDeclaration declaration)
	{
		super(declaration);
		this.declaration = declaration;
	}

	@Override
	public final void onPageFinished(final WebView view, final String url)
	{
		declaration.emptyLayout.dismiss();
	}
}
