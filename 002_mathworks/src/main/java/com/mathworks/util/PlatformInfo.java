package com.mathworks.util;

import java.util.Vector;

/**
 * Facts about the machine and the Java VM the program runs on, and the appearance (look) the
 * toolkit draws with.
 * <p>
 * Platforms and appearances are numbered alike: 0 Macintosh, 1 Windows, 2 Unix. The appearance
 * starts as the platform's own and can be changed with setAppearance (DemoIDE offers the three).
 * Vendors: 1 Apple, 2 Sun (and the VMs built from its sources), 3 Microsoft, 4 IBM,
 * 5 Blackdown, 6 Compaq.
 */
public class PlatformInfo {
    private static final int MACINTOSH = 0;
    private static final int WINDOWS = 1;
    private static final int UNIX = 2;

    private static final int VENDOR_APPLE = 1;
    private static final int VENDOR_SUN = 2;
    private static final int VENDOR_MICROSOFT = 3;
    private static final int VENDOR_IBM = 4;
    private static final int VENDOR_BLACKDOWN = 5;
    private static final int VENDOR_COMPAQ = 6;

    /** Versions: 1 a Java 1.1 VM before 1.1.8, 2 a 1.1.8 VM, 3 and up Java 2 (1.2, 1.3, ...). */
    private static final int VERSION_11 = 1;
    private static final int VERSION_118 = 2;
    private static final int VERSION_12 = 3;

    private static final int sPlatform;
    private static final int sVendor;
    private static final int sVersion;
    private static int sAppearance;
    private static final Vector sListeners = new Vector();

    static {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.startsWith("windows")) {
            sPlatform = WINDOWS;
        } else if (os.startsWith("mac")) {
            sPlatform = MACINTOSH;
        } else {
            sPlatform = UNIX;
        }
        sAppearance = sPlatform;

        String vendor = System.getProperty("java.vendor", "").toLowerCase();
        if (vendor.indexOf("apple") != -1) {
            sVendor = VENDOR_APPLE;
        } else if (vendor.indexOf("microsoft") != -1) {
            sVendor = VENDOR_MICROSOFT;
        } else if (vendor.indexOf("ibm") != -1) {
            sVendor = VENDOR_IBM;
        } else if (vendor.indexOf("blackdown") != -1) {
            sVendor = VENDOR_BLACKDOWN;
        } else if (vendor.indexOf("compaq") != -1 || vendor.indexOf("digital") != -1) {
            sVendor = VENDOR_COMPAQ;
        } else {
            sVendor = VENDOR_SUN;
        }

        sVersion = versionFrom(System.getProperty("java.specification.version", ""),
                               System.getProperty("java.version", ""));
    }

    private PlatformInfo() {
    }

    private static int versionFrom(String spec, String full) {
        if (spec.startsWith("1.1") || spec.length() == 0 && full.startsWith("1.1")) {
            return full.startsWith("1.1.8") ? VERSION_118 : VERSION_11;
        }
        int major;
        try {
            String s = spec.startsWith("1.") ? spec.substring(2) : spec;
            int dot = s.indexOf('.');
            major = Integer.parseInt(dot == -1 ? s : s.substring(0, dot));
        } catch (NumberFormatException e) {
            return VERSION_12;
        }
        // 1.2 gives 3, 1.3 gives 4, ... 17 gives 18.
        return Math.max(VERSION_12, major + 1);
    }

    public static int getPlatform() {
        return sPlatform;
    }

    public static boolean isWindows() {
        return sPlatform == WINDOWS;
    }

    public static boolean isUnix() {
        return sPlatform == UNIX;
    }

    public static boolean isMacintosh() {
        return sPlatform == MACINTOSH;
    }

    /** True where windows are X windows: every Unix. */
    public static boolean isXWindows() {
        return sPlatform == UNIX;
    }

    public static boolean isWindowsXP() {
        return isWindows() && System.getProperty("os.name", "").indexOf("XP") != -1;
    }

    /**
     * True when the Windows appearance should draw in the XP style. That needs the XP theme
     * information of the native library, so it is only on where the library is.
     */
    public static boolean useWindowsXPAppearance() {
        return isWindowsXP() && sAppearance == WINDOWS && NativeJava.nativeLibraryExists();
    }

    /** The XP colour scheme (0 when the XP appearance is not in use). */
    public static int getWindowsXPScheme() {
        return 0;
    }

    public static int getAppearance() {
        return sAppearance;
    }

    /** Changes the appearance and tells the listeners. */
    public static void setAppearance(int appearance) {
        if (appearance == sAppearance) {
            return;
        }
        sAppearance = appearance;
        PlatformInfoEvent event = new PlatformInfoEvent(PlatformInfo.class);
        Vector listeners = (Vector) sListeners.clone();
        for (int i = 0; i < listeners.size(); i++) {
            ((PlatformInfoListener) listeners.elementAt(i)).appearanceChanged(event);
        }
    }

    public static void addPlatformInfoListener(PlatformInfoListener l) {
        if (!sListeners.contains(l)) {
            sListeners.addElement(l);
        }
    }

    public static void removePlatformInfoListener(PlatformInfoListener l) {
        sListeners.removeElement(l);
    }

    public static int getVendor() {
        return sVendor;
    }

    public static boolean isMicrosoftVM() {
        return sVendor == VENDOR_MICROSOFT;
    }

    public static boolean isBlackdownVM() {
        return sVendor == VENDOR_BLACKDOWN;
    }

    public static boolean isCompaqVM() {
        return sVendor == VENDOR_COMPAQ;
    }

    public static int getVersion() {
        return sVersion;
    }

    public static boolean isVersion118() {
        return sVersion == VERSION_118;
    }

    /** True on a Java 2 (1.2 or later) VM. */
    public static boolean isVersion2() {
        return sVersion >= VERSION_12;
    }
}
