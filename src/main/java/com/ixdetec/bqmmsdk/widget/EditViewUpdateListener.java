/*
 * An UpdateListener tied to a BQMMEditView whose update callback does nothing.
 */
package com.ixdetec.bqmmsdk.widget;

final class EditViewUpdateListener implements UpdateListener {

	final BQMMEditView view;

	EditViewUpdateListener(BQMMEditView editView) {
		this.view = editView;
	}

	public final void update() {
	}
}
