/*
 * Parses the main file through MainFileParserForStandardPl and keeps one Entry holding the full
 * URL, the diff URL and the chosen database's version. The choice of database is made once, in the
 * constructor, from the stored udb setting, so a later change to that setting needs a new
 * instance.
 */
package unnamed;

import android.content.Context;

import com.telnolin.android.databaseupdates.UpdateStorageKeys;
import com.telnolin.android.internal.utils.updating.MainFileParserException;
import com.telnolin.android.internal.utils.updating.MainFileParserForStandardPl;

/**
 * The database main file: the url area gives the full and diff locations, the up area the
 * current version of each database, e.g. "1\tandroidvdb\t42". The version read is that of the
 * update database ("androidvdbudb") while its download is enabled, else that of the ordinary one
 * ("androidvdb"), matching the file names DatabaseUpdateTask builds.
 */
public final class DatabaseMainFile extends MainFileParserForStandardPl<DatabaseMainFile.Entry> {

    public static final class Entry extends MainFileParserForStandardPl.Result {
        public final int version;

        public Entry(String fullUrl, String diffUrl, int version) {
            super(fullUrl, diffUrl);
            this.version = version;
        }

        public int getVersion() {
            return version;
        }
    }

    public final Entry entry;

    public DatabaseMainFile(String mainFile, Context context) throws MainFileParserException {
        // The base class takes the text first, so the getters used below read the parsed file. A
        // parse failure leaves the constructor as MainFileParserException.
        super(mainFile);
        String engine = UpdateStorageKeys.udbDownloadEnabledKey.get(context) ? "androidvdbudb" : "androidvdb";
        this.entry = new Entry(getFullUrl(), getDiffUrl(), getVersion(engine));
    }

    @Override
    public Entry getResult() {
        return entry;
    }
}
