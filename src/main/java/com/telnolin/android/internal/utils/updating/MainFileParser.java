/*
 * Base for parsers of the downloaded main file: subclasses turn its text into a result returned by
 * getResult, and getArea cuts out the text between a tag pair.
 */
package com.telnolin.android.internal.utils.updating;

import com.dexprotector.annotations.ClassEncryption;

@ClassEncryption
public abstract class MainFileParser<MainFileParserResult> {

    /**
     * Only the first occurrence of each tag counts: "<url>abc</url>" with tag "url" gives start 0,
     * content start 5 and end tag at 8, so "abc". An end tag before the first start tag throws,
     * even if a valid pair follows it.
     */
    public static String getArea(final String from, final String tag) throws MainFileParserException {
        final String startTagString = "<" + tag + ">";
        final String endTagString = "</" + tag + ">";

        final int startTagPosition = from.indexOf(startTagString);
        if (startTagPosition == -1) {
            throw new MainFileParserException("Cannot find substring \"" + startTagString + "\"");
        }

        final int startTagEnd = startTagPosition + startTagString.length();

        final int endTagPosition = from.indexOf(endTagString);
        if (endTagPosition == -1) {
            throw new MainFileParserException("Cannot find substring \"" + endTagString + "\"");
        }
        if (endTagPosition < startTagPosition) {
            throw new MainFileParserException("Malformed update file: \"" + startTagString
                    + "\" found after \"" + endTagString + "\"");
        }

        return from.substring(startTagEnd, endTagPosition);
    }

    public abstract MainFileParserResult getResult();

}
