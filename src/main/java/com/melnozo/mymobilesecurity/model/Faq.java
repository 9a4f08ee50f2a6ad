/*
 * Gson model of one FAQ entry, filled from the keys question and answer, with getters for display.
 */
package com.melnozo.mymobilesecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * One question and its answer, an element of the "faq" list in FaqResponse.
 */
public class Faq {
    /**
     * Left null by Gson when the key is absent from the reply.
     */
    @SerializedName("question")
    public String question;

    /**
     * May hold literal "\n" sequences, which FAQFragment turns into line breaks.
     */
    @SerializedName("answer")
    public String answer;

    public String getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }
}
