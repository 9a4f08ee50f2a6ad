/*
 * Unchecked exception carrying only a message, built on AndroidRuntimeException.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class WebFilteringException extends AndroidRuntimeException {

    public WebFilteringException(final String message) {
        super(message);
    }
}
