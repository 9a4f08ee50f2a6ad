/*
 * Wraps a FAQ reply in two levels. The outer object holds one FaqDetails under the JSON key
 * "response", and the inner one holds status, description, locale and a list of Faq items under
 * "faq". Callers go through getFaqDetails() and compare its status with the FAQ_RESPONSE_*
 * constants.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaqResponse {
    /**
     * Starts as a new FaqDetails, so getFaqDetails() returns a non-null object on a fresh instance
     * and when the JSON has no "response" key.
     */
    @SerializedName("response")
    public FaqDetails faqDetails = new FaqDetails();


    public FaqResponse() {
    }

    public FaqDetails getFaqDetails() {
        return faqDetails;
    }

    public void setFaqDetails(FaqDetails faqDetails) {
        this.faqDetails = faqDetails;
    }


    public static class FaqDetails{

        /**
         * Two success codes exist: 0 and 1 (the default variant). 100, 200 and 500 are failures.
         */
        public static final int FAQ_RESPONSE_SUCCESS = 0,
                FAQ_RESPONSE_SUCCESS_DEFAULT = 1,
                FAQ_RESPONSE_SERVER_ERROR = 200,
                FAQ_RESPONSE_INVALID_VERSION = 100,
                FAQ_RESPONSE_NO_INTERNET = 500;

        /**
         * These three fields have no annotation, so Gson matches them by their Java names.
         */
        public String description;
        public int status;
        public String locale;


        /**
         * Read from the key "faq". It has no default list, so it stays null when the key is
         * absent.
         */
        @SerializedName("faq")
        public List<Faq> faqs;

        public FaqDetails() {
        }

        public String getDescription() {
            return description;
        }

        public List<Faq> getFaqs() {
            return faqs;
        }

        public String getLocale() {
            return locale;
        }

        public int getStatus() {
            return status;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFaqs(List<Faq> faqs) {
            this.faqs = faqs;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }


}
