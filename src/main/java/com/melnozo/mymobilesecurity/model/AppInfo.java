/*
 * Plain holder for one package's display data (name, package, version, icon, file path, system
 * flag), sorted by its rating.
 */
package com.melnozo.mymobilesecurity.model;

import android.graphics.drawable.Drawable;

/**
 * This class represent app/package information, e.g name, version
 */

public class AppInfo implements Comparable<AppInfo> {
    public String appName;
    public String appPackage;
    public String version;
    public Drawable appIcon;
    public boolean isSystemApp = false;
    public String filePath;
    public double rating;

    @Override
    public int compareTo(AppInfo another) {
       // Sorts ascending by rating through Double.compare, so 2.5 comes before 4.0, and a null
       // argument gives -1.
       return another != null ? Double.compare(rating, another.rating) : -1;
    }
}
