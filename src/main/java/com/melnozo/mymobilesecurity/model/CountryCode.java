/*
 * Groups a country code, a phone code and a country name as three strings set by the constructor.
 * There are no setters and no Gson annotations, so later changes happen only by assigning the
 * public fields.
 */
package com.melnozo.mymobilesecurity.model;

public class CountryCode {
    public String countryCode;
    public String phoneCode;
    public String countryName;

    /**
     * All three parameters are Strings, and phoneCode comes second, so swapped arguments compile
     * without error.
     */
    public CountryCode(String countryCode, String phoneCode, String countryName) {
        this.countryCode = countryCode;
        this.phoneCode = phoneCode;
        this.countryName = countryName;
    }


    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    @Override
    public String toString() {
        return "CountryCode{" +
                "countryCode='" + countryCode + '\'' +
                ", phoneCode='" + phoneCode + '\'' +
                ", countryName='" + countryName + '\'' +
                '}';
    }
}
