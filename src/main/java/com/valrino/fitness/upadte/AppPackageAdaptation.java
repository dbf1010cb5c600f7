/*
 * Holds one adaptation record that Gson fills from the upgrade-check reply, tying an app, a
 * package and a platform together. VersionUpdate reads only the nested AppPackage from it. Whether
 * that package is present decides if an update is offered, and its file path becomes the end of
 * the download URL.
 */
package com.valrino.fitness.upadte;

public class AppPackageAdaptation {
    /**
     * ID标识
     */
    private int id;

    /**
     * 应用ID
     */
    private int appId;

    /**
     * 版本ID
     */
    private int appPackageId;

    /**
     * 平台ID
     */
    private int sdkPlatformId;

    /**
     * 分辨率
     */
    private long resolution;

    /**
     * 版本表
     */
    private AppPackage appPackage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppPackageId() {
        return appPackageId;
    }

    public void setAppPackageId(int appPackageId) {
        this.appPackageId = appPackageId;
    }

    public int getSdkPlatformId() {
        return sdkPlatformId;
    }

    public void setSdkPlatformId(int sdkPlatformId) {
        this.sdkPlatformId = sdkPlatformId;
    }

    public long getResolution() {
        return resolution;
    }

    public void setResolution(long resolution) {
        this.resolution = resolution;
    }

    /**
     * When this is null, VersionUpdate reports no new version. Otherwise it sends the update
     * prompt with the package's file appended to the download prefix.
     */
    public AppPackage getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(AppPackage appPackage) {
        this.appPackage = appPackage;
    }
}
