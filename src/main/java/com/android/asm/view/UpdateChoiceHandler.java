/*
 * Carries out the user's answer to the update dialog. Accepting swaps in a progress view and then
 * either installs an APK already on disk or starts a new download. Rejecting skips to the resource
 * upgrade.
 */
package com.android.asm.view;

import java.io.File;

import com.android.download.DebugLog;
import com.android.download.DeviceInfo;
import com.android.download.Md5Util;
import com.android.asm.update.CommonData2;

class UpdateChoiceHandler implements UpdateChoiceListener {
	final SplashActivity activity;

	UpdateChoiceHandler(SplashActivity a) {
		activity = a;
	}

	@Override
	public void onAccept() {
		activity.removeCurrentView(activity.currentView);
		activity.showView(new DownloadProgressView(activity, activity.handler, new UpdateFinishHandler(activity)));
		// A null folder means onCreate found too little space, so the error is shown in the
		// progress view and nothing is downloaded.
		if (SplashActivity.downloadPath == null) {
			activity.showUpdateError("存储空间不足");
		} else {
			DebugLog.logInfo(SplashActivity.logTag, "FileSize:" + activity.apkSize + ", Download Path:"
					+ SplashActivity.downloadPath);
			File fi = new File(SplashActivity.downloadPath + SplashActivity.apkFileName);
			// An APK left by an earlier run is installed directly if verifyMd5 accepts it against
			// the server's signature. Otherwise deleteFilesWithPrefix is called with the package
			// name before downloading again.
			if (fi.exists()) {
				if (Md5Util.verifyMd5(activity.signature, SplashActivity.downloadPath + SplashActivity.apkFileName)) {
					activity.installApk(SplashActivity.downloadPath + SplashActivity.apkFileName);
					activity.finish();
					return;
				} else {
					DeviceInfo.deleteFilesWithPrefix(SplashActivity.downloadPath, CommonData2.packageName);
				}
			}
			activity.startDownload();
		}
	}

	@Override
	public void onReject() {
		// The dialog is removed first, so currentView is null again before the upgrade runs.
		activity.removeCurrentView(activity.currentView);
		activity.startUpgrade();
	}
}
