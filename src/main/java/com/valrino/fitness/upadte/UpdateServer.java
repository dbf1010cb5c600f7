/*
 * Drives the in-app update flow on the calling thread. checkUpdate starts a VersionUpdate worker
 * that asks the server about the current version, and the worker answers through a Handler. A
 * new-version message stores the APK URL and shows a confirm dialog. Confirming starts a second
 * worker that downloads into a progress dialog, and its install message opens the saved APK with
 * the supplied Intent. urlApk is shared state: it must be set by the new-version message before
 * downLoadDialog runs.
 */
package com.valrino.fitness.upadte;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.valrino.fitness.common.CommonData;

import java.io.File;

public class UpdateServer {
    private Handler handler = null;
    private Context context = null;
    private String urlApk = null;
    private Intent intent = null;

    public UpdateServer(Context context, Handler handler, Intent intent) {
        this.handler = handler;
        this.context = context;
        this.intent = intent;
    }

    public void checkUpdate() {
        Log.i("Dorin", "checkUpdate");

        // This replaces the handler given to the constructor. Worker messages are therefore always
        // handled here, and downLoadDialog later hands this same handler to the download worker. A
        // no-argument Handler binds to the current thread's Looper, so this method must run on a
        // Looper thread such as the UI thread, where the dialogs can be shown.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case VersionUpdate.MGS_ISMARTV_NEWVERSION:
                        Log.i("Dorin", "有新版本");
                        // Kept in the field so that downLoadDialog, which runs later from the
                        // dialog button, can pass it to the download worker.
                        urlApk = (String) msg.obj;
                        showUpdateDialog();
                        break;
                    case VersionUpdate.MGS_ISMARTV_INSTALL:
                        Log.i("Dorin", "安装更新");
                        installApk();
                        break;
                    case VersionUpdate.MGS_ISMARTV_NOVERSION:
                        Log.i("Dorin", "没有更新，天下太平！");
                        break;
                    case VersionUpdate.MGS_ISMARTV_ERROR:
                        Log.i("Dorin", "囧");
                        Toast.makeText(context, "囧", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Log.i("Dorin", "default");
                        break;
                }

            };
        };

        PackageInfo pinfo;

        try {
            // The installed versionName is what the server compares against. A missing own package
            // only prints the stack trace, and no check is started.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);

            String versionName = pinfo.versionName;
            Log.i("Dorin", "versionName:" + versionName);
            VersionUpdate update = new VersionUpdate(handler, VersionUpdate.CHECKVERSION, versionName);
            update.start();
            Log.i("Dorin", "update.start()");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void showUpdateDialog() {
        Log.i("Dorin", "showUpdateDialog Start");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("更新");
        builder.setMessage("检测到新版本是否更新？");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downLoadDialog();
            }
        });

        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only sets the shared flag; no worker is started, so nothing more happens in this
                // flow.
                CommonData.IS_UPDATE_LATER=true;
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    public void downLoadDialog() {
        Log.i("Dorin", "downLoadDialog Start");
        final ProgressDialog pb = new ProgressDialog(context);
        pb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pb.setTitle("更新");
        pb.setMessage("正在下载更新，请稍后");
        pb.show();
        // Both branches download the same URL. Without an SD card, the context is also passed so
        // the worker can write to local storage instead.
        if (CommonData.HAS_SD_CARD) {
            VersionUpdate update = new VersionUpdate(handler, VersionUpdate.DOWNLOADVERSION, urlApk, pb);
            update.start();
        } else {
            VersionUpdate update = new VersionUpdate(handler, VersionUpdate.DOWNLOADVERSION, urlApk, pb, context);
            update.start();
        }
    }

    public void installApk() {
        Log.i("Dorin", "installApk Start");
        File apkfile = new File(CommonData.RES_PATH_DOWNLOAD, CommonData.APK_NAME);
        Log.i("Dorin",apkfile.toString());
        // No file means no install: the method returns silently without telling the user.
        if (!apkfile.exists()) {
            return;
        }
        // Reuses the constructor's Intent by setting its data and type on each call. It points at
        // the download folder path built on the line above.
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
