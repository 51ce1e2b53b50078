/*
 * Click listener that forwards each click to the ServiceDeclaration's onBackPressed.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
	final ServiceDeclaration declaration;

	BackClickListener(final ServiceDeclaration declaration)
	{
		this.declaration = declaration;
	}

	@Override
	public final void onClick(final View v)
	{
		declaration.onBackPressed();
	}
}
