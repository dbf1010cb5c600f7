/*
 * Dialog that shows a picture for a chosen time of 10, 20 or 30. setTime stores the value and
 * onStart turns it into the image view's background. onCreate picks the layout by screen
 * resolution and sets the dim amount to zero, so the screen behind is not darkened.
 */
package com.valrino.fitness.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrino.fitness.utils.DisplayUtil;

public class TimeDialog extends AlertDialog {
	private int time;
	private static final String TAG = "TimeDialog";
	private ImageView imageView;
	public TimeDialog(Context context, int theme) {
		super(context, theme);
	}

	public TimeDialog(Context context) {
		super(context);
	}
	
	/**
	 * Must be called before show(), since onStart reads the value when the dialog appears.
	 */
	public void setTime(int time) {
		Log.i("Dev", "setTime : " + time);
		this.time = time;
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DisplayUtil.getInstance().isResolution1080()) {
			setContentView(R.layout.time_dialog_1);
		} else {
			setContentView(R.layout.time_dialog);
		}
		
		// A dimAmount of 0 with FLAG_DIM_BEHIND leaves the window behind at full brightness.
		WindowManager.LayoutParams lp = getWindow().getAttributes(); lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		

	}
	@Override
	protected void onStart() {
		Log.i("Dev", "time" + time);
		// Looked up on every start because onStop drops the reference.
		imageView = (ImageView) findViewById(R.id.time_iv);
		switch (time) {
		case 10:
			imageView.setBackgroundResource(R.drawable.pic_time_10);
			break;
		case 20:
			imageView.setBackgroundResource(R.drawable.pic_time_20);
			break;
		case 30:
			imageView.setBackgroundResource(R.drawable.pic_time_30);
			break;

		// Any other value leaves the background from the layout unchanged.
		default:
			break;
		}
		super.onStart();
		
	}
	@Override
	protected void onStop() {
		imageView = null;
		Log.i("Dev", "TimeDialog onStop");
		super.onStop();
	}
	
}
