/*
 * Holds one app's package name, display label, system flag and two lock flags as a plain mutable
 * record. Every field is public and also reachable through getters and setters, so nothing here
 * keeps the flags consistent with each other.
 */
package com.telnolin.android.appblocking;

/**
 * Blacklisted Application.
 *
 */
public class BlockedApp {

    public String appPackageName;
    public String appName;
    public boolean system;
    public boolean shouldBeLocked;
    public boolean unlockedByUser;

    /**
     * A new entry starts unlocked, with shouldBeLocked false and unlockedByUser true.
     */
    public BlockedApp(String appPackageName, String appName, boolean system) {
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.system = system;
        this.unlockedByUser = true;
        this.shouldBeLocked = false;
    }

    public BlockedApp(String appPackageName, String appName, boolean system, boolean shouldBeLocked,
            boolean unlockedByUser) {
        // Delegating first sets the two lock flags to their defaults, which the next two lines
        // then overwrite with the given values.
        this(appPackageName, appName, system);
        this.shouldBeLocked = shouldBeLocked;
        this.unlockedByUser = unlockedByUser;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public boolean isShouldBeLocked() {
        return shouldBeLocked;
    }

    public boolean isSystem() {
        return system;
    }

    public boolean isUnlockedByUser() {
        return unlockedByUser;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setShouldBeLocked(boolean shouldBeLocked) {
        this.shouldBeLocked = shouldBeLocked;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public void setUnlockedByUser(boolean unlockedByUser) {
        this.unlockedByUser = unlockedByUser;
    }
}
