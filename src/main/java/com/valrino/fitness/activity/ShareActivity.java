/*
 * Builds a workout summary from the launching intent's extras (course name, minutes used, days
 * exercised) plus the current month, shows it, and posts the same text to Weibo when OK is
 * pressed. The Weibo listener turns a result code of 100 into message 0 for the handler, which
 * shows a success dialog and then closes the screen. Cancel returns to HomeActivity instead.
 */
package com.valrino.fitness.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrino.fitness.ui.SinaWeiboInterface;
import com.valrino.fitness.utils.LoadingDialog;

import java.util.Calendar;

public class ShareActivity extends CommonActivity {

	private static final String TAG = "ShareActivity";


	private TextView tv;
	private Button ok, cancle;
	private int exeTime;
	private int dayAll;
	private String courseName;
	private SinaWeiboInterface weibo;
	private String content;
	private int month;

	/**
	 * Receives what = 0 only after Weibo reports success. It shows a success dialog, closes it
	 * 1000 ms later, then finishes this activity 2000 ms after that.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply after onDestroy (which nulls weibo) has no window left to show the dialog in.
			if (msg.what == 0 && weibo != null) {
				Log.i(TAG, "msg.what=0");

				final Dialog dialog = LoadingDialog.shareSuccess(
						ShareActivity.this, "恭喜！微博已经分享成功！");

				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						LoadingDialog.close(dialog);

						// The wait is posted, not slept, so the screen keeps drawing and taking keys.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 2000);

					}
				}, 1000);
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		// Picks the 1080 layout variant; both layouts must define the share_cotent, share_ok and
		// share_cancle ids looked up below.
		if(isResolution1080()){
			setContentView(R.layout.share_1);
		}else{
			setContentView(R.layout.share);
		}

		weibo = new SinaWeiboInterface(this);
		weibo.setWeiboListener(new SinaWeiboInterface.WeiboListener() {

			@Override
			public void onResult(int rsp) {
				// Only 100 counts as success. Any other code is just logged and the screen stays
				// open, so OK can be pressed again to retry.
				if (rsp == 100) {
					handler.sendEmptyMessage(0);
					Log.i(TAG, "成功");
				} else {
					Log.i(TAG, "失败");
				}
			}
		});
		Intent it = getIntent();
		// Missing int extras default to 0. A missing courseName is concatenated as the text "null"
		// in the message.
		exeTime = it.getIntExtra("exeTime", 0);
		courseName = it.getStringExtra("courseName");
		dayAll = it.getIntExtra("dayAll", 0);
		// 今天是那一天
		Calendar mCalendra = Calendar.getInstance();
		month = mCalendra.get(Calendar.MONTH);
		// Calendar.MONTH is zero-based, so March comes back as 2 and is shown as 3.
		month += 1;
		tv = (TextView) findViewById(R.id.share_cotent);
		ok = (Button) findViewById(R.id.share_ok);
		cancle = (Button) findViewById(R.id.share_cancle);
		// Built once and kept in a field so the text posted by OK is exactly the text displayed.
		content = "今天进行了" + courseName + "总共用时\n" + exeTime + "分钟，" + month
				+ "月共锻炼了" + dayAll + "天。\n想要锻炼出好的身材，还要继续努力！\n分享给你的朋友，一起来锻炼吧！";
		tv.setText(content);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weibo.shareWeibo(content);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finishing after the start keeps this screen off the back stack.
				Intent it = new Intent(ShareActivity.this, HomeActivity.class);
				startActivity(it);
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		courseName = null;
		tv = null;
		ok = null;
		cancle = null;
		weibo = null;
		content = null;
		System.gc();
		super.onDestroy();
	};



}
