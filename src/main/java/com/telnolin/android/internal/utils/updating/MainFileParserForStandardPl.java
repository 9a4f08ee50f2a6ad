/*
 * Parses a main file holding a <url> area and an <up> area: the constructor extracts both, reads
 * the full and diff download URLs from the first at once, and keeps the second as text for later
 * getVersion lookups. Both areas hold lines of three tab-separated fields, where the middle field
 * is the key and the last is the value.
 */
package com.telnolin.android.internal.utils.updating;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;

@ClassEncryption
@StringEncryption
public abstract class MainFileParserForStandardPl<Result> extends MainFileParser<Result> {

    public static abstract class Result {

        public final String fullUrl;
        public final String diffUrl;

        public Result(final String fullUrl, final String diffUrl) {
            this.fullUrl = fullUrl;
            this.diffUrl = diffUrl;
        }

        public final String getDiffUrl() {
            return this.diffUrl;
        }

        public final String getFullUrl() {
            return this.fullUrl;
        }
    }

    public final String versionTable;
    public String fullUrl;
    public String diffUrl;

    /**
     * A missing area, or a missing full or diff URL, makes construction fail with
     * MainFileParserException.
     */
    public MainFileParserForStandardPl(final String mainFile) throws MainFileParserException {
        final String urlTable = MainFileParserForStandardPl.getArea(mainFile, "url");
        this.versionTable = MainFileParserForStandardPl.getArea(mainFile, "up");
        parseUrls(urlTable);
    }

    /**
     * Lines without exactly three fields are skipped and the first field is ignored; a later line
     * of the same kind overwrites an earlier one, so "1\tfull\tX" followed by "2\tfull\tY" leaves
     * Y.
     */
    public final void parseUrls(final String urlTable) throws MainFileParserException {
        for (final String urlEntry : urlTable.split("\n")) {
            final String[] parts = urlEntry.split("\t");
            if (parts.length != 3) {
                continue;
            }
            if (parts[1].equals("full")) {
                this.fullUrl = parts[2];
            } else if (parts[1].equals("diff")) {
                this.diffUrl = parts[2];
            }
        }
        if (this.fullUrl == null) {
            throw new MainFileParserException("Full URL not found");
        }
        if (this.diffUrl == null) {
            throw new MainFileParserException("Diff URL not found");
        }
    }

    public final String getDiffUrl() {
        return this.diffUrl;
    }

    public final String getFullUrl() {
        return this.fullUrl;
    }

    /**
     * Returns the value of the first matching line, so "0\tengine\t42" gives 42 for "engine"; a
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public final int getVersion(final String engine) throws MainFileParserException {
        for (final String updateEntry : this.versionTable.split("\n")) {
            final String[] parts = updateEntry.split("\t");
            if (parts.length != 3) {
                continue;
            }
            if (parts[1].equals(engine)) {
                return Integer.parseInt(parts[2]);
            }
        }
        throw new MainFileParserException("Key " + engine + " not found");
    }
}
