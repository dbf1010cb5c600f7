/*
 * Wraps the upgrade-check JSON reply: Gson fills the inherited Result fields and this adaptation.
 * VersionUpdate reads the adaptation only after the result code equals 1.
 */
package com.valrino.fitness.upadte;

import com.valrino.fitness.entity.result.Result;

public class AppPackageResult extends Result {

    private static final long serialVersionUID = 2407168672090606986L;
    
    public AppPackageAdaptation appPackageAdaptation;

    /**
     * @return the appPackageAdaptation
     */
    public AppPackageAdaptation getAppPackageAdaptation() {
        return appPackageAdaptation;
    }

    /**
     * @param appPackageAdaptation the appPackageAdaptation to set
     */
    public void setAppPackageAdaptation(AppPackageAdaptation appPackageAdaptation) {
        this.appPackageAdaptation = appPackageAdaptation;
    }
}
