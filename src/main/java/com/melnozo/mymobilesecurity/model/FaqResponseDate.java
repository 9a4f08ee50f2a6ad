/*
 * Gson model holding the single date string of the server's FAQ; null if the reply lacks it.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to MMSService.getFaqDate: the date of the server's FAQ, as yyyyMMdd.
 */
public class FaqResponseDate {
    @SerializedName("date")
    public String date;

    public String getDate() {
        return date;
    }
}
