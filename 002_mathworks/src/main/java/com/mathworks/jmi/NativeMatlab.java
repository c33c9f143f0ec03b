/*
 * Native entry points into the MATLAB process, with a static block that loads rnimatlab only on a
 * Microsoft Java runtime and ignores any load failure.
 */
package com.mathworks.jmi;

import com.mathworks.util.PlatformInfo;


public class NativeMatlab {

  static {

    if (System.getProperty("java.vendor").startsWith("Microsoft")) {
      try {
        System.loadLibrary("rnimatlab");
      } catch (Throwable e) {
      }
    }
  }

  native void nativeMessageReceived(Object message);

  native Object nativeThreadMessage(Object message) throws Exception;

  native void nativeThreadRequest();

  public static native boolean nativeIsMatlabThread();

  public static native void restoreMatlabWindows();

  public static native void disableMatlabWindows();

  public static native void nativeKillSplashScreen();

  /**
   * Calls the native yield only on Windows with MATLAB available and only from the MATLAB thread;
   * otherwise it returns at once.
   */
  public static void yieldForSystemEvents() {
    if (PlatformInfo.isWindows() && Matlab.isMatlabAvailable()
        && nativeIsMatlabThread()) {
      YieldForSystemEvents();
    }
  }

  private static native void YieldForSystemEvents();

  public static native void nativeDisplayAboutBox(int type);

  public static native void handlePrintRequest(Object request);

  public static native String getHistoryDate();

  public static final native void sendEventToMatlab(int eventId, int data);
}
