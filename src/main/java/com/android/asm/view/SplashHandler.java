/*
 * Handles, on the UI thread, the numbered messages that the worker threads send, and moves
 * SplashActivity forward with each one. 2001 ends the version check and either asks about the APK
 * or starts the resource upgrade. 2002, 2003 and 3001 report the APK download's progress, start
 * and failure. 2004 installs the finished file. 1688 ends the resource update and leads to the
 * splash image.
 */
package com.android.asm.view;

import android.os.Handler;
import android.os.Message;

import java.io.File;

import com.android.download.DebugLog;

class SplashHandler extends Handler {
    final SplashActivity activity;

    SplashHandler(SplashActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        int msgId = msg.what;
        DebugLog.logInfo("PTHandler", "handleMessage, msg=" + msg.what);
        switch (msgId) {
        case 1688: // resource update finished
            DebugLog.logInfo("PTHandler", "Update finished!!");
            // Keeps the loading screen up for at least 4 seconds. For example, finishing after 1.5
            // seconds delays the splash another 2.5 seconds, while finishing after 5 seconds shows
            // it at once.
            long time = System.currentTimeMillis() - activity.startTime;
            if (time > 4000L) {
                activity.showSplashImage();
            } else {
                activity.delayShowSplash(4000L - time);
            }
            break;
        case 2003: // download started
            DebugLog.logInfo("PTHandler", "Download Start: " + msg.arg1);
            break;
        case 3001: // download failed, arg1 is the error code
            DebugLog.logInfo("PTHandler", "Download Err: " + msg.arg1);
            // arg1 picks the failure text: 1 is a file check error, 3 a file read or write error,
            // and anything else a network error.
            if (msg.arg1 == 1) {
                activity.showUpdateError("文件校验错误");
            } else if (msg.arg1 == 1) {
                activity.showUpdateError("网络错误");
            } else if (msg.arg1 == 3) {
                activity.showUpdateError("文件读写错误");
            } else {
                activity.showUpdateError("网络错误");
            }
            break;
        case 2002: // download progress
            DebugLog.logInfo("PTHandler", "Progress: " + msg.arg1 + "/" + msg.arg2);
            if (activity.currentView != null) {
                // A total of 0 is drawn as 1 of 100, so the progress view never receives a zero
                // total.
                if (msg.arg2 == 0) {
                    ((DownloadProgressView) activity.currentView).updateProgress(1, 100);
                } else {
                    ((DownloadProgressView) activity.currentView).updateProgress(msg.arg1, msg.arg2);
                }
            }
            break;
        case 2001: // version check finished
            DebugLog.logInfo("PTHandler", "DownloadUrl: " + activity.downloadUrl + ", Size: " + activity.apkSize);
            // A null URL means no newer APK or a failed check, so the flow goes straight to the
            // resource upgrade. Otherwise the user is asked in a dialog.
            if (activity.downloadUrl == null) {
                activity.startUpgrade();
            } else {
                activity.showView(new UpdateDialogView(activity, activity.handler,
                        new UpdateChoiceHandler(activity)));
            }
            break;
        case 2004: // download complete, install the apk
            DebugLog.logInfo("PTHandler", "Install APK: " + msg.arg1);
            // The file only gets its final name here, after the download finishes. A partial file
            // therefore never has the name that UpdateChoiceHandler checks for an earlier
            // download.
            File f = new File(SplashActivity.downloadPath + SplashActivity.apkFileName + "_tmp");
            if (f.exists()) {
                f.renameTo(new File(SplashActivity.downloadPath + SplashActivity.apkFileName));
            }
            activity.installApk(SplashActivity.downloadPath + SplashActivity.apkFileName);
            activity.finish();
        default:
            break;
        }
    }
}
