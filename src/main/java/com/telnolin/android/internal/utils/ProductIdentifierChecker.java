/*
 * Accepts a product identifier only if it is non-empty and UTF-8 URL-encoding leaves it unchanged.
 * For example, "app-1_x" passes, but "my app" becomes "my+app" and fails.
 */
package com.telnolin.android.internal.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ProductIdentifierChecker {

  public static boolean isValid(String productIdentifier) {
    if (productIdentifier.equals("")) {
      return false;
    }

    try {
      String encoded = URLEncoder.encode(productIdentifier, "UTF-8");
      return encoded.equals(productIdentifier);
    } catch (UnsupportedEncodingException e) {
      Log.w("UTF-8 encoding unsupported, product id not checked", e);
      // A missing encoding is treated as valid rather than rejecting the identifier.
      return true;
    }
  }

}
