/*
 * Mutable holder for one package's details, filled field by field through setters and read by the
 * list adapters and dialogs; it does no checking of the values it stores.
 */
package com.quavino.andutilities.app_uninstaller;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class PkgInfo {
    /**
     * Fields have package access, so same-package code such as AppUninstallerDialog can read
     * pkgName directly.
     */
    String pkgName;
    String appName;
    String sourceDir;
    String versionName;
    String description;
    Drawable icon;
    int versionCode;
    boolean isSystemApp;
    /**
     * pkgSize is stored on its own: setting the cache, data or code size does not change it, and
     * it is the value the adapters show and sort by and the uninstaller sums.
     */
    long pkgSize;
    long pkgCacheSize;
    long pkgDataSize;
    long pkgCodeSize;
    /**
     * Defaults to false until setEnabled is called; the app manager shows its disabled tag for
     * false.
     */
    boolean enabled;


    /**
     * Both times stay null until set; the app manager's install-time sort and date text call
     * methods on firstInstallTime, so it must be set before those run.
     */
    Date firstInstallTime = null;
    Date lastUpdateTime = null;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setIsSystemApp(boolean isSystemApp) {
        this.isSystemApp = isSystemApp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public String getDescription() {
        return description;
    }

    public long getPkgSize() {
        return pkgSize;
    }

    public void setPkgSize(long pkgSize) {
        this.pkgSize = pkgSize;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Selection state for the uninstaller's tick boxes, false for a new object; it is not derived
     * from any package data.
     */
    boolean checked = false;

    public long getPkgCacheSize() {
        return pkgCacheSize;
    }

    public long getPkgDataSize() {
        return pkgDataSize;
    }

    public long getPkgCodeSize() {
        return pkgCodeSize;
    }

    public void setPkgCacheSize(long pkgCacheSize) {
        this.pkgCacheSize = pkgCacheSize;
    }

    public void setPkgDataSize(long pkgDataSize) {
        this.pkgDataSize = pkgDataSize;
    }

    public void setPkgCodeSize(long pkgCodeSize) {
        this.pkgCodeSize = pkgCodeSize;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public void setFirstInstallTime(Date time) {
        this.firstInstallTime = time;
    }

    public void setLastUpdateTime(Date time) {
        this.lastUpdateTime = time;
    }

    public Date getFirstInstallTime() {
        return firstInstallTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
