/*
 * Callback through which DownloadProgressView reports a cancel request.
 */
package com.android.asm.view;

public interface ProgressActionListener {
	public void onCancel() ;
}
