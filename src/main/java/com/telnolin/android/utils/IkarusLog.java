/*
 * Holds the default log implementation and lets callers replace the logging backend of the SDK's
 * internal Log class. That is the same class the installed-apps retriever writes its warnings to.
 */
package com.telnolin.android.utils;

public final class IkarusLog {
    /**
     * Default implementation that writes to the Android log under the "IKARUS" tag.
     **/
    public static final IkarusLogImplementation DEFAULT_IMPLEMENTATION = new IkarusLogImplementation() {
        @Override
        public void d(String message) {
            android.util.Log.d("IKARUS", message);
        }

        @Override
        public void i(String message) {
            android.util.Log.i("IKARUS", message);
        }

        @Override
        public void w(String message) {
            android.util.Log.w("IKARUS", message);
        }

        @Override
        public void e(String message) {
            android.util.Log.e("IKARUS", message);
        }
    };

    /**
     * Passes the implementation straight to the internal Log; passing DEFAULT_IMPLEMENTATION here
     * sends output to the Android log.
     */
    public static void setImplementation(IkarusLogImplementation implementation) {
        com.telnolin.android.internal.utils.Log.setImplementation(implementation);
    }
}
