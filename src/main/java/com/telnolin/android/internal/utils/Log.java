/*
 * Forwards messages to a replaceable IkarusLogImplementation, prefixing each with the class and
 * method that called the logging method. While no implementation is set, every message is silently
 * dropped.
 */
package com.telnolin.android.internal.utils;

import com.telnolin.android.utils.IkarusLogImplementation;

public final class Log {

  public static volatile IkarusLogImplementation ikarusLogImplementation;

  public static void setImplementation(final IkarusLogImplementation logImplementation) {
    ikarusLogImplementation = logImplementation;
  }

  /**
   * Index 4 is a fixed depth above this frame. It names the code that called d, i, w or e only
   * because each of those calls this method directly, so adding a wrapper layer would shift the
   * name one frame off. A stack too short for the index throws; the exception is caught and the
   * placeholder text plus its trace is returned.
   */
  public static String getCallingMethodName() {
    try {
      StackTraceElement[] stack = Thread.currentThread().getStackTrace();
      StackTraceElement e = stack[4];
      return e.getClassName() + '.' + e.getMethodName();
    } catch (Exception e) {
      return "Unknown IKARUS class or method:\n" + android.util.Log.getStackTraceString(e);
    }
  }

  public static void d(String message) {
    // The volatile field is read once into a local, so a concurrent setImplementation(null)
    // between the null check and the call cannot cause a NullPointerException. The same pattern
    // repeats in every method below.
    IkarusLogImplementation implementation = ikarusLogImplementation;
    if (implementation != null) {
      implementation.d(getCallingMethodName() + ": " + message);
    }
  }

  public static void i(String message) {
    IkarusLogImplementation implementation = ikarusLogImplementation;
    if (implementation != null) {
      implementation.i(getCallingMethodName() + ": " + message);
    }
  }

  public static void w(String message) {
    IkarusLogImplementation implementation = ikarusLogImplementation;
    if (implementation != null) {
      implementation.w(getCallingMethodName() + ": " + message);
    }
  }

  public static void e(String message) {
    IkarusLogImplementation implementation = ikarusLogImplementation;
    if (implementation != null) {
      implementation.e(getCallingMethodName() + ": " + message);
    }
  }

  public static void w(String message, Exception e) {
    IkarusLogImplementation implementation = ikarusLogImplementation;
    if (implementation != null) {
      // The stack trace is appended after a newline, so the prefix and message stay on the first
      // line.
      implementation.w(getCallingMethodName() + ": " + message + '\n' + android.util.Log.getStackTraceString(e));
    }
  }

  public static void e(String message, Exception e) {
    IkarusLogImplementation implementation = ikarusLogImplementation;
    if (implementation != null) {
      implementation.e(getCallingMethodName() + ": " + message + '\n' + android.util.Log.getStackTraceString(e));
    }
  }

}
