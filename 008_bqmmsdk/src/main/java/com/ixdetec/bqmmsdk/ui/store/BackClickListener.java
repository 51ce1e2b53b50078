/*
 * Forwards a click on its view to onBackPressed of the ServiceDeclaration it was built with, so
 * the click acts as a back press.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

final class BackClickListener
	implements OnClickListener
{

	BackClickListener(ServiceDeclaration servicedeclaration)
	{
		declaration = servicedeclaration;
	}

	@Override
	public final void onClick(View view)
	{
		declaration.onBackPressed();
	}

	final ServiceDeclaration declaration;
}
