package com.mathworks.jmi;

/**
 * Check to see what Java support is available via MATLAB
 */
public class Support {

   /**
    * Check if access to JVM is enabled
    */
   public static boolean useJVM() {
      // All five checks differ only in the feature name passed to Matlab.useJava; the string is
      // passed through exactly as written, including case.
      return Matlab.useJava("JVM");
   }

   /**
    * Check if access to AWT is enabled
    */
   public static boolean useAWT() {
      return Matlab.useJava("AWT");
   }

   /**
    * Check if access to Swing is enabled
    */
   public static boolean useSwing() {
      return Matlab.useJava("Swing");
   }

   /** 
    * Check if access to MWT is enabled
    */
   public static boolean useMWT() {
      return Matlab.useJava("MWT");
   }

   /** 
    * Check if access to the Desktop is enabled
    */
   public static boolean useDesktop() {
      return Matlab.useJava("Desktop");
   }

}
