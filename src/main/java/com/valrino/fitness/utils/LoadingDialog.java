/*
 * Builds and shows dialogs in the Transparent style: a loading spinner, either modal or
 * cancelable, and a box holding one message. Callers keep the returned Dialog and later pass it to
 * close.
 */
package com.valrino.fitness.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.valrino.fitness.activity.R;

public class LoadingDialog {

	public static Dialog showDialog(Context context) {
		return show(context, false);
	}

	public static Dialog setCancleAble(Context context) {
		return show(context, true);
	}

	private static Dialog show(Context context, boolean cancelable) {
		Dialog dialog = new Dialog(context, R.style.Transparent);
		dialog.setContentView(R.layout.progress_dialog);
		((TextView) dialog.findViewById(R.id.progress_dilog_tv)).setText(R.string.loading_message);
		// The 0.5 pivots, relative to the view's own size, turn the image about its centre; with
		// the lines below it makes one full turn every 1.5 s, at even speed, forever.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1500L);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		View image = dialog.findViewById(R.id.progress_dialog_imageView1);
		image.startAnimation(rotate);
		// With false (showDialog), Back and outside touches leave it open, and only close removes
		// it.
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	public static Dialog shareSuccess(Context context, String text) {
		Dialog dialog = new Dialog(context, R.style.Transparent);
		dialog.setContentView(R.layout.dialog);
		((TextView) dialog.findViewById(R.id.dilog_tv)).setText(text);
		dialog.show();
		return dialog;
	}

	public static void close(Dialog dialog) {
		// Accepts null so callers can close a dialog that was never created.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
