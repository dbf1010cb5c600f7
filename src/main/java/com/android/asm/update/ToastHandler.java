/*
 * Shows a short toast on the handler's thread for messages with what 1, using message.obj as the
 * text; all other what values are ignored.
 */
package com.android.asm.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ToastHandler extends Handler {

	private Context mContext = null;

	public ToastHandler(Context context) {
		mContext = context;
	}

	private void showToast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// obj must be a String, or the cast throws ClassCastException.
			String text = (String) message.obj;
			showToast(text);
			break;
		default:
			break;
		}
	}
}
