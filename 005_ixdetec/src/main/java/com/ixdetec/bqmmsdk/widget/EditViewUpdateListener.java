/*
 * Holds a BQMMEditView reference as an UpdateListener whose update call has an empty body.
 */
package com.ixdetec.bqmmsdk.widget;

final class EditViewUpdateListener implements UpdateListener {
	EditViewUpdateListener(BQMMEditView view) {
		this.view = view;
	}

	@Override
	public final void update() {
	}

	final BQMMEditView view;
}
