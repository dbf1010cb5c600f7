/*
 * Runs either an update check or an APK download on a background thread, chosen by threadtype at
 * construction. Results go back as Message codes on the given Handler. For a check, the current
 * version name and fixed app parameters are sent as a GET query, and the JSON reply is parsed into
 * an AppPackageResult. That reply decides between a new-version message carrying the download URL
 * and a no-version message. For a download, the APK at urlApk is written through FileUtils while
 * updating the ProgressDialog, and then an install or error message is sent.
 */
package com.valrino.fitness.upadte;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.entity.result.Result;
import com.valrino.fitness.server.CommonRequestData;
import com.valrino.fitness.utils.DateDeserializerUtils;
import com.valrino.fitness.utils.FileUtils;
import com.valrino.fitness.utils.NetUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VersionUpdate extends Thread {
    /**
     * CHECKVERSION and DOWNLOADVERSION select the branch in run. The MGS_ codes below are the
     * Message.what values UpdateServer switches on.
     */
    public static final int CHECKVERSION = 0;
    public static final int DOWNLOADVERSION = 1;
    public static final int MGS_ISMARTV_INSTALL = 40;
    public static final int MGS_ISMARTV_NOVERSION = 41;
    public static final int MGS_ISMARTV_NEWVERSION = 42;
    public static final int MGS_ISMARTV_ERROR = 43;
    public static final String APP_CODE = "AppCode";
    public static final String SDK_PLATFORM_CODE = "SdkPlatformCode";
    public static final String SDK_PLATFORM_VERSION = "SdkPlatformVersion";
    public static final String RESOLUTION = "Resolution";
    public static final String PACKAGE_VERSION = "PackageVersion";
    /**
     * Plain concatenation, so RES_PATH_DOWNLOAD must end with a separator for this to name a file
     * inside that folder.
     */
    public static final String SDPATH = CommonData.RES_PATH_DOWNLOAD + CommonData.APK_NAME;
    private static final String url = "http://ucenter.example/usercenter/upgradeAppCheck";
    private static final String apkUrlPrefix = "http://update.example";
    private int threadtype;
    private String urlApk;
    private Handler handler;
    private ProgressDialog pb;
    private String versionName;
    private Context context;

    /**
     * Check-only constructor; urlApk, pb and context stay null.
     */
    public VersionUpdate(Handler handler, int threadtype, String versionName) {
        this.handler = handler;
        this.threadtype = threadtype;
        this.versionName = versionName;
    }

    public VersionUpdate(Handler handler, int threadtype, String urlApk, ProgressDialog pb) {
        this.handler = handler;
        this.threadtype = threadtype;
        this.urlApk = urlApk;
        this.pb = pb;
    }

    /**
     * Used when there is no SD card; context is needed for writing to local storage.
     */
    public VersionUpdate(Handler handler, int threadtype, String urlApk, ProgressDialog pb, Context context) {
        this.handler = handler;
        this.threadtype = threadtype;
        this.urlApk = urlApk;
        this.pb = pb;
        this.context = context;
    }

    public void run() {
        super.run();
        switch (threadtype) {
            case CHECKVERSION:
                Log.i("Dorin", "CHECKVERSION");
                Message msg = new Message();
                // The cast holds because isNewVersion only ever builds an AppPackageResult or
                // returns null.
                AppPackageResult result = (AppPackageResult) isNewVersion(versionName);
                Log.i("Dorin", "result:" + result);
                if (result != null) {
                    Log.i("Dorin", "result.getResultCode=" + result.getResultCode());
                    // A null result or any code other than 1 sends no message at all, so the
                    // handler never hears back in those cases.
                    if (result.getResultCode() == 1) {
                        if (result.getAppPackageAdaptation().getAppPackage() != null) {
                            msg.what = MGS_ISMARTV_NEWVERSION;
                            // The download URL is the fixed prefix plus the package's file value,
                            // for example prefix + "/a.apk".
                            msg.obj = apkUrlPrefix+result.getAppPackageAdaptation().getAppPackage().getFile();
                            handler.sendMessage(msg);
                        } else {
                            msg.what = MGS_ISMARTV_NOVERSION;
                            handler.sendMessage(msg);
                        }
                    }
                }
                break;

            case DOWNLOADVERSION:
                Log.i("Dorin", "DOWNLOADVERSION");
                Log.i("Dorin", "SDPATH:" + SDPATH);
                Message msg2 = new Message();
                try {
                    if (CommonData.HAS_SD_CARD) {
                        downloadApk(urlApk, pb);

                    }else {
                        Log.i("Dorin", "LOCPATH:" + SDPATH);
                        downloadApk(urlApk, pb,context);
                    }
                    // Reached only if downloadApk returned without throwing. The path is attached,
                    // but UpdateServer rebuilds it itself.
                    msg2.what = MGS_ISMARTV_INSTALL;
                    msg2.obj = SDPATH;
                    handler.sendMessage(msg2);

                } catch (Exception e) {
                    // Any exception from either download path ends here, and UpdateServer shows a
                    // short toast.
                    msg2.what = MGS_ISMARTV_ERROR;
                    e.printStackTrace();
                    handler.sendMessage(msg2);
                }
                break;
        }
    }

    /**
     * Returns null on any exception. A non-200 reply makes getStringByGet return null, and Gson
     * then gives a null result, so run sends nothing.
     */
    private Result isNewVersion(String versionName) {
        Log.i("Dorin", "isNewVersion");
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put(APP_CODE, "fitness");
        hash.put(SDK_PLATFORM_CODE, CommonRequestData.PLATFORM_CODE);
        hash.put(SDK_PLATFORM_VERSION, "4.0");
        hash.put(RESOLUTION, "1080");
        hash.put("PackageVersion", versionName);
        String str;
        AppPackageResult result = null;
        try {
            str = getStringByGet(hash, url);
            Log.i("Dorin", "str=" + str);
            GsonBuilder builder = new GsonBuilder();
            // Dates in the reply are parsed by the registered DateDeserializerUtils.
            Gson gson = builder.registerTypeAdapter(Date.class, new DateDeserializerUtils()).setDateFormat(
                    DateFormat.LONG).create();
            result = gson.fromJson(str, AppPackageResult.class);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    private void downloadApk(String apkUrl, ProgressDialog pb) throws IOException {

        Log.e("apkurl", apkUrl);
        File apkFile = new File(SDPATH);

        // 存在则删除
        if (apkFile.exists()) {
            apkFile.delete();
        }

        FileUtils.createFileToSd(NetUtils.connectUrl(apkUrl, pb), pb, SDPATH);
    }

    private void downloadApk(String apkUrl, ProgressDialog pb ,Context context) throws IOException {

        Log.e("apkurl", apkUrl);
        File apkFile = new File(SDPATH);

        // 存在则删除
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // Unlike the SD path, the target file is not passed; FileUtils chooses it from the
        // context.
        FileUtils.createFileToLoc(NetUtils.connectUrl(apkUrl, pb), pb,context);
    }

    /**
     * Reads one char at a time as UTF-8 until end of stream. Both the reader and the raw stream
     * are closed even when reading fails.
     */
    public static String readInputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader br = new BufferedReader(isr);
        int ch = 0;
        try {
            while ((ch = br.read()) != -1) {
                sb.append((char) ch);
            }
        } finally {
            if (br != null) {
                br.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return sb.toString();
    }

    public String getStringByGet(HashMap<String, String> params, String path) throws Exception {

        // Builds path?k1=v1&k2=v2 with values URL-encoded, then drops the last character: the
        // trailing '&', or the '?' if params is empty. HashMap gives no fixed parameter order.
        StringBuilder url = new StringBuilder(path);
        url.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.append(entry.getKey()).append("=");
            url.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            url.append("&");
        }
        url.deleteCharAt(url.length() - 1);
        Log.e("verurl", url.toString());
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        String result = null;
        // Any status other than 200 returns null instead of throwing; only connection or read
        // failures throw.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream is = conn.getInputStream();
            result = readInputStreamToString(is);
        }
        return result;
    }
}
