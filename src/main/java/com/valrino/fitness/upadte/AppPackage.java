/*
 * Carries one string field, handed back unchanged by getFile.
 */
package com.valrino.fitness.upadte;

public class AppPackage {
    /**
     * 安装包路径
     */
    private String file;

    public String getFile() {
        return file;
    }
}
