/*
 * Four log levels, each taking one message; IkarusLog.DEFAULT_IMPLEMENTATION writes them to the
 * Android log.
 */
package com.telnolin.android.utils;

public interface IkarusLogImplementation {
    public void d(String message);
    public void i(String message);
    public void w(String message);
    public void e(String message);
}
