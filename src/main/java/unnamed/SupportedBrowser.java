/*
 * Describes the browsers whose content providers are used: each entry pairs a component name with
 * a registration URI and a query URI. Five shared constants cover the stock, Google, Samsung and
 * Chrome browsers, and getSupportedBrowsers hands them out as a list. Equality and hashing cover
 * all three fields, so entries that differ only in a URI stay distinct.
 */
package unnamed;

import android.content.ComponentName;
import android.net.Uri;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.malwaredetection.BookmarkColumns;

import java.util.ArrayList;
import java.util.List;

@ClassEncryption
@StringEncryption
public final class SupportedBrowser {
    
    /**
     * The stock, Samsung and Google entries use BookmarkColumns.BOOKMARKS_URI for both URIs.
     * SAMSUNG_HISTORY and CHROME use their own history providers instead.
     */
    public static final SupportedBrowser ANDROID_BROWSER = new SupportedBrowser("com.android.browser", "com.android.browser.BrowserActivity",
            BookmarkColumns.BOOKMARKS_URI.toString(), BookmarkColumns.BOOKMARKS_URI.toString());
    public static final SupportedBrowser SAMSUNG_BROWSER = new SupportedBrowser("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.BrowserActivity",
            BookmarkColumns.BOOKMARKS_URI.toString(), BookmarkColumns.BOOKMARKS_URI.toString());
    /**
     * Has the same component as SAMSUNG_BROWSER but different URIs, so equals treats the two as
     * separate entries.
     */
    public static final SupportedBrowser SAMSUNG_HISTORY = new SupportedBrowser("com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.BrowserActivity",
	    "content://com.sec.android.app.sbrowser.browser/history", "content://com.sec.android.app.sbrowser.browser/history");

    /**
     * The activity class name is the same as ANDROID_BROWSER's, under a different package.
     */
    public static final SupportedBrowser GOOGLE_BROWSER = new SupportedBrowser("com.google.android.browser", "com.android.browser.BrowserActivity",
	    BookmarkColumns.BOOKMARKS_URI.toString(), BookmarkColumns.BOOKMARKS_URI.toString());
    public static final SupportedBrowser CHROME = new SupportedBrowser("com.android.chrome", "com.android.chrome.Main",
	    "content://com.android.chrome.browser/history", "content://com.android.chrome.browser/history");

    public final ComponentName componentName;
    public final Uri registrationUri;
    public final Uri queryUri;

    /**
     * Uri.parse does not validate its input, so a malformed string only causes trouble when the
     * URI is used later.
     */
    public SupportedBrowser(final String packageName, final String activityName, final String registrationUri, final String queryUri) {
	this.componentName = new ComponentName(packageName, activityName);
	this.registrationUri = Uri.parse(registrationUri);
	this.queryUri = Uri.parse(queryUri);
    }

    public static List<SupportedBrowser> getSupportedBrowsers() {

        // Builds a new list in a fixed order on each call, so a caller may change it without
        // affecting other callers; the elements are the shared constants.
        List<SupportedBrowser> list = new ArrayList<SupportedBrowser>();
	
	list.add(GOOGLE_BROWSER);
	list.add(ANDROID_BROWSER);
	list.add(SAMSUNG_BROWSER);
	list.add(SAMSUNG_HISTORY);
	list.add(CHROME);

	return list;
    }

    /**
     * @return the componentName
     */
    public ComponentName getComponentName() {
	return componentName;
    }

    /**
     * @return the queryUri
     */
    public Uri getQueryUri() {
	return queryUri;
    }

    /**
     * @return the registrationUri
     */
    public Uri getRegistrationUri() {
	return registrationUri;
    }
    
    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;

		SupportedBrowser other = (SupportedBrowser) obj;
		
		if (!this.componentName.equals(other.getComponentName())) {
			return false;
		}

		if (!this.registrationUri.equals(other.getRegistrationUri())) {
			return false;
		}

		if (!this.queryUri.equals(other.getQueryUri())) {
			return false;
		}

		return true;
	}
    
    @Override
    public int hashCode() {
        final int prime = 89;
        int result = 5;
        // Combines the component, query and registration hashes in that order as
        // 89*(89*(89*5+c)+q)+r, using 0 for a null field. It uses the same three fields as equals.
        result = prime * result + (this.componentName == null ? 0 : this.componentName.hashCode());
        result = prime * result + (this.queryUri == null ? 0 : this.queryUri.hashCode());
        result = prime * result + (this.registrationUri == null ? 0 : this.registrationUri.hashCode());
        return result;
    }
    
    @Override
    public String toString() {
	return "SupportedBrowserInformation [browserComponentName=" + this.componentName + ", contentResolverQueryUri=" + this.queryUri
		+ ", contentResolverRegistrationUri=" + this.registrationUri + "]";
    }
}
