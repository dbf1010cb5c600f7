/*
 * Forwards a click to onAccept of the UpdateDialogView's listener, doing nothing when that
 * listener is null.
 */
package com.android.asm.view;

import android.view.View;

class ProgressClickListener implements View.OnClickListener {
	final UpdateDialogView owner;

	ProgressClickListener(UpdateDialogView view) {
		owner = view;
	}

	@Override
	public void onClick(View v) {
		if (owner.listener != null) {
			owner.listener.onAccept();
		}
	}
}
