/*
 * Loads the web filtering lists through initialize into a shared instance, storing each entry in
 * lower case without a leading www, and answers whether a URL matches either list. matches reduces
 * the URL to its host, and to the host plus path, in the same normal form. Host entries are
 * compared by exact or subdomain match, and path entries by prefix. getInstance returns null until
 * initialize has run.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.telnolin.android.internal.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The allow and block lists of web filtering, read from the assets webfiltering/whitelist.txt and
 * webfiltering/blacklist.txt: one entry a line, lines starting with '#' and empty lines ignored.
 * An entry without '/' is a host and covers its subdomains too; an entry with a path covers every
 * address that starts with it. "www." and the scheme are not part of the comparison.
 */
public final class UrlLists {

    public static UrlLists instance;

    public final List<String> whitelist;
    public final List<String> blacklist;

    public UrlLists(final List<String> whitelist, final List<String> blacklist) {
        this.whitelist = whitelist;
        this.blacklist = blacklist;
    }

    public static synchronized void initialize(final Context context) {
        // Each call replaces the instance; a missing asset is logged and gives an empty list,
        // which matches nothing.
        instance = new UrlLists(read(context, "webfiltering/whitelist.txt"), read(context, "webfiltering/blacklist.txt"));
    }

    public static UrlLists getInstance() {
        return instance;
    }

    public boolean isWhitelisted(final String url) {
        return matches(whitelist, url);
    }

    public boolean isBlacklisted(final String url) {
        return matches(blacklist, url);
    }

    public static List<String> read(final Context context, final String asset) {
        final List<String> entries = new ArrayList<String>();

        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(asset), "UTF-8"));
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.trim();
                    if ((line.length() != 0) && !line.startsWith("#")) {
                        // Locale.ENGLISH keeps the case mapping independent of the device
                        // language; for example, the Turkish locale would map "I" to a dotless i.
                        entries.add(withoutWww(line.toLowerCase(Locale.ENGLISH)));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Log.e("Cannot read " + asset, e);
        }

        return entries;
    }

    public static boolean matches(final List<String> entries, final String url) {
        final Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
        if (uri.getHost() == null) {
            return false;
        }

        final String host = withoutWww(uri.getHost().toLowerCase(Locale.ENGLISH));
        final String address = host + ((uri.getPath() != null) ? uri.getPath() : "");

        for (final String entry : entries) {
            if (entry.indexOf('/') < 0) {
                // The "." prefix makes the entry "example.com" match "ads.example.com" but not
                // "badexample.com".
                if (host.equals(entry) || host.endsWith("." + entry)) {
                    return true;
                }
            } else if (address.startsWith(entry)) {
                return true;
            }
        }
        return false;
    }

    public static String withoutWww(final String host) {
        return host.startsWith("www.") ? host.substring(4) : host;
    }
}
