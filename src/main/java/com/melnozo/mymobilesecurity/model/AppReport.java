/*
 * Carries a user's report on one package: its package name and version plus five independent
 * yes/no reasons. Gson maps each field to a capitalized JSON key. The getters and setters only
 * read and write the public fields, so direct field access has the same effect.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Report model
 */

public class AppReport {
    /**
     * Sent under the JSON key "PackageName". Together with version, it names the package that the
     * reasons below refer to.
     */
    @SerializedName("PackageName")
    public String packageName;

    /**
     * The five reason flags do not exclude each other. Any combination can be sent, including all
     * false, which Gson still writes as five false values because they are primitives.
     */
    @SerializedName("MaliciousBilling")
    public boolean maliciousBilling;

    @SerializedName("CannotUninstall")
    public boolean cannotUninstall;

    @SerializedName("MaliciousPlugins")
    public boolean maliciousPlugins;

    @SerializedName("InstallAnother")
    public boolean installAnother;

    @SerializedName("OtherReason")
    public boolean otherReason;

    /**
     * This version is a String, not a number, and is sent under the key "Version".
     */
    @SerializedName("Version")
    public String version;


    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCannotUninstall() {
        return cannotUninstall;
    }

    public boolean isInstallAnother() {
        return installAnother;
    }

    public boolean isMaliciousBilling() {

        return maliciousBilling;
    }

    public boolean isMaliciousPlugins() {
        return maliciousPlugins;
    }

    public boolean isOtherReason() {
        return otherReason;
    }

    public void setCannotUninstall(boolean cannotUninstall) {
        this.cannotUninstall = cannotUninstall;
    }

    public void setInstallAnother(boolean installAnother) {
        this.installAnother = installAnother;
    }

    public void setMaliciousBilling(boolean maliciousBilling) {
        this.maliciousBilling = maliciousBilling;
    }

    public void setMaliciousPlugins(boolean maliciousPlugins) {
        this.maliciousPlugins = maliciousPlugins;
    }

    public void setOtherReason(boolean otherReason) {
        this.otherReason = otherReason;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Lists all seven fields, so every reason flag shows in logs.
        return "AppReport{" +
                "packageName='" + packageName + '\'' +
                ", maliciousBilling=" + maliciousBilling +
                ", cannotUninstall=" + cannotUninstall +
                ", maliciousPlugins=" + maliciousPlugins +
                ", installAnother=" + installAnother +
                ", otherReason=" + otherReason +
                ", version='" + version + '\'' +
                '}';
    }
}
