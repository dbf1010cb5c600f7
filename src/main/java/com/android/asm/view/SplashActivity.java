/*
 * Runs a full-screen launch screen. It first asks a server whether a newer APK exists, then either
 * offers to download and install it or goes on to update resources, and finally shows a splash
 * image before starting the game. onCreate builds the layout and spinner and starts
 * UpdateInfoThread. Every later step arrives as a message on SplashHandler, which calls back into
 * this class's package-private methods. Fields such as downloadUrl, signature and apkSize are
 * written by the worker thread and read on the UI thread after message 2001. Only one view at a
 * time is held in currentView, and key events go to it.
 */
package com.android.asm.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import com.android.download.DebugLog;
import com.android.download.DeviceInfo;
import com.android.asm.update.CommonData2;
import com.android.asm.update.DownloadThread;
import com.android.asm.update.ResourceDownloader;
import com.android.asm.update.ResourceLoader;
import com.android.asm.update.ToastHandler;
import com.android.sdk.StatReporter;

public class SplashActivity extends Activity {

	/**
	 * Folder for APK downloads, ending in a slash. onCreate picks it by free space and leaves it
	 * null when neither location has room.
	 */
	static String downloadPath;

	/**
	 * Set by UpdateInfoThread to the package name, "=", the signature and ".apk". The download is
	 * written to this name plus "_tmp".
	 */
	static String apkFileName;

	static String logTag = "PTMainActivity";

	private RotatingLogoView spinnerView;

	RelativeLayout rootLayout;

	boolean skipEnabled;

	/**
	 * The dialog or progress view added by showView, or null. Key handling, progress messages and
	 * SkipRunnable all test it.
	 */
	View currentView;

	SplashHandler handler;

	/**
	 * Set when the resource upgrade starts, so message 1688 can keep the loading screen up for at
	 * least 4 seconds.
	 */
	long startTime;

	DownloadThread downloadTask;

	/**
	 * Both remote values start as "0", so they still parse as integers when the server reply
	 * leaves them out.
	 */
	String remoteVersion;

	String remoteSdk;

	String downloadUrl;

	String signature;

	/**
	 * Content length of the remote APK. It is negative if that request fails, and still 0 when
	 * onCreate reads it.
	 */
	long apkSize;

	public SplashActivity() {
		skipEnabled = false;
		remoteVersion = "0";
		remoteSdk = "0";
		downloadUrl = null;
		signature = "0";
		apkSize = 0;
	}

	void delayShowSplash(long delayMillis) {
		handler.postDelayed(new SplashRunnable(this), delayMillis);
	}

	void showView(View v) {
		// Centres the view in an 850 by 500 pixel box and records it as currentView, so key events
		// and progress messages reach it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(850, 500);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rootLayout.addView(v, lp);
		v.requestFocus();
		currentView = v;
	}

	/**
	 * Casts currentView, so this must only run while a DownloadProgressView is shown. The text
	 * reports the failed download and its reason and says it will retry at the next game start.
	 * The button then reads "enter game".
	 */
	final void showUpdateError(String error) {
		((DownloadProgressView) currentView).setLargeText("下载更新失败! " + error + "! 下次游戏启动时自动重试");
		((DownloadProgressView) currentView).setButtonInfo("进入游戏");
	}

	/**
	 * The spin is stopped before the views are removed, so the spinner does not keep animating
	 * after it leaves the layout.
	 */
	private void clearLayout() {
		spinnerView.stopSpinning();
		rootLayout.removeAllViews();
	}

	/**
	 * Starts the game through an implicit intent limited to the configured package. It then
	 * finishes this activity so Back does not return here.
	 */
	private void launchGame() {
		final Intent intent = new Intent();
		intent.setPackage(CommonData2.packageName);
		intent.setAction("android.action.main.sc");
		startActivity(intent);
		finish();
	}

	/**
	 * Tries background "1.p", then "dft.p". If neither decodes, the game is launched at once. In
	 * every case LogoRunnable is posted for 2 seconds later, and that is what enables skipping.
	 */
	final void showSplashImage() {
		clearLayout();
		Bitmap bgImage = BitmapFactory.decodeStream(ResourceLoader.openStream(this, "1.p"));
		if (bgImage != null) {
			rootLayout.setBackgroundDrawable(new BitmapDrawable(bgImage));
		} else {
			bgImage = BitmapFactory.decodeStream(ResourceLoader.openStream(this, "dft.p"));
			if (bgImage != null) {
				rootLayout.setBackgroundDrawable(new BitmapDrawable(bgImage));
			} else {
				launchGame();
			}
		}
		handler.postDelayed(new LogoRunnable(this), 2000);
	}

	/**
	 * SplashHandler treats message 1688 as the end of the resource download started here.
	 */
	final void startUpgrade() {
		DebugLog.logInfo(logTag, "---Upgrade Resource---");
		startTime = System.currentTimeMillis();
		if (isUpdateDisabled()) {
			DebugLog.logInfo(logTag, "Update disabled");
			showSplashImage();
		} else {
			DebugLog.logInfo(logTag, "Update enabled");
			spinnerView.startSpinning();
			new ResourceDownloader().download(getPackageName(), CommonData2.variant, handler);
		}
	}

	private boolean isUpdateDisabled() {
		// Updates are off while a file named ptsdkdisableupdate exists at the top of external
		// storage. Both the APK check and the resource upgrade honour it.
		final String disableIndicator = Environment.getExternalStorageDirectory() + "/ptsdkdisableupdate";
		File f = new File(disableIndicator);
		return f.exists();
	}

	private void checkApkUpdate() {
		DebugLog.logInfo(logTag, "---Check APK Update---");
		// When updates are disabled nothing is sent to the handler, so the flow goes on only
		// through the 15-second SkipRunnable.
		if (!isUpdateDisabled()) {
			spinnerView.startSpinning();
			// Example: package com.a.b, variant x, version code 12 and limit 3 give a path ending
			// in com.a.b!x/?version=12&sdk=3.
			final String url = "http://update.example/resource/upgrade/<pkg_name>!<vary>/?version=<version_code>&sdk=<meta_version>"
					.replace("<pkg_name>", CommonData2.packageName)
					.replace("<vary>", CommonData2.variant)
					.replace("<version_code>", String.valueOf(CommonData2.versionCode))
					.replace("<meta_version>", String.valueOf(CommonData2.maxLimit));
			final UpdateInfoThread task = new UpdateInfoThread(this, handler, url);
			task.start();
		}
	}

	final void removeCurrentView(View v) {
		rootLayout.removeView(v);
		// With currentView null, key presses fall back to skip handling and progress messages are
		// ignored.
		currentView = null;
	}

	final void startDownload() {
		// The file is written under the "_tmp" name. SplashHandler renames it to apkFileName on
		// message 2004, before installing.
		downloadTask = new DownloadThread(downloadUrl, downloadPath, apkFileName + "_tmp", signature, handler);
		downloadTask.start();
	}

	/** load resources **/
	private RelativeLayout createRootLayout() {
		// The spinner draws the first image as its icon and the second as its background. The root
		// layout starts black.
		spinnerView = new RotatingLogoView(this, BitmapFactory.decodeStream(ResourceLoader.openStream(this, "o/lo1.p")),
				BitmapFactory.decodeStream(ResourceLoader.openStream(this, "o/lo2.p")));
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.parseColor("#000000"));
		return rootLayout;
	}

	private void addSpinnerLayout() {
		// The spinner is added only when "o/l.p" decodes, in a 100 by 100 box at the bottom right
		// with 50 pixel margins. If the image does not decode, the spinner is never shown, though
		// later calls still start and stop it.
		Bitmap image = BitmapFactory.decodeStream(ResourceLoader.openStream(this, "o/l.p"));
		if (image != null) {
			final ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(image);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			rootLayout.addView(imageView, layoutParams);
			layoutParams = new RelativeLayout.LayoutParams(
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
					android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutParams.setMargins(0, 0, 50, 50);
			layoutParams.width = 100;
			layoutParams.height = 100;
			rootLayout.addView(spinnerView, layoutParams);
		}
	}

	/* 安装应用 */
	public void installApk(String path) {
		File file = new File(path);
		// The APK is made readable by every user before its file URI goes to the package installer
		// through an ACTION_VIEW intent in a new task.
		file.setReadable(true, false);
		final Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(createRootLayout());
		addSpinnerLayout();

		CommonData2.readDisplayMetrics(this);
		CommonData2.handler = new ToastHandler(this);
		DebugLog.init();
		CommonData2.loadConfig(this, "config");
		StatReporter.init(this);
		StatReporter.startSession();
		StatReporter.reportAppStart();
		StatReporter.startSession();

		// The handler must exist before checkApkUpdate, because UpdateInfoThread posts message
		// 2001 to it.
		handler = new SplashHandler(this);
		// External storage is preferred when it has apkSize plus 20,000,000 bytes free, then the
		// parent of the files folder. apkSize is still 0 here, so the real threshold is 20,000,000
		// bytes.
		if (DeviceInfo.getAvailableSdBytes() > apkSize + 20 * 1000000) {
			downloadPath = Environment.getExternalStorageDirectory() + "/ptgame/upgrade/";
		} else if (DeviceInfo.getAvailableDataBytes() > apkSize + 20 * 1000000) {
			downloadPath = (new StringBuilder()).append(getFilesDir().getParent()).append("/").toString();
		}

		checkApkUpdate();
		// Fallback after 15 seconds, in case no step has shown the splash image or a dialog by
		// then.
		handler.postDelayed(new SkipRunnable(this), 15000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Consumes every key. An open view receives it; otherwise the game launches once skipping
		// is enabled.
		DebugLog.logInfo(logTag, "onKeyDown: " + keyCode);
		if (currentView != null) {
			currentView.dispatchKeyEvent(msg);
		} else if (skipEnabled) {
			launchGame();
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		final int action = event.getAction();
		// A touch-down launches the game once skipping is enabled, even while a view is on screen.
		if (skipEnabled && action == MotionEvent.ACTION_DOWN) {
			launchGame();
		}
		return true;
	}

}
