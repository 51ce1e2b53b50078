/*
 * Click listener that hides the declaration's failed-load layout and starts loading the terms page
 * again.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
	final ServiceDeclaration declaration;

	CloseClickListener(final ServiceDeclaration declaration)
	{
		this.declaration = declaration;
	}

	@Override
	public final void onClick(final View v)
	{
		// GONE also frees the layout space while the page reloads.
		declaration.failedLoadLayout.setVisibility(View.GONE);
		declaration.loadTermsPage();
	}
}
