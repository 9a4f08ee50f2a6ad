/*
 * Request body that sends a locale and a version, both strings, under the JSON keys "Locale" and
 * "Version".
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

public class FaqRequest {
    /**
     * With Gson's default settings a null field is left out of the written JSON rather than sent
     * as null.
     */
    @SerializedName("Locale")
    public String locale;

    @SerializedName("Version")
    public String version;

    public String getLocale() {
        return locale;
    }

    public String getVersion() {
        return version;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "FaqRequest{" +
                "locale='" + locale + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
