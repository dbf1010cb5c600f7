/*
 * Forwards a cancel-button click to the progress view's listener onCancel when that listener is
 * non-null.
 */
package com.android.asm.view;

import android.view.View;

class CancelClickListener2  implements View.OnClickListener {
	final DownloadProgressView parent;
	CancelClickListener2(DownloadProgressView view){
		parent = view ;
	}
	@Override
	public void onClick(View v) {
		if(parent.listener != null){
			parent.listener.onCancel() ;
		}
	}
}
