package com.mathworks.util;

/**
 * Checks of conditions that must hold. They are on when the VM runs with assertions enabled
 * (java -ea); then a failed check throws an AssertionError and trace prints its message.
 */
public class Assert {
    private static final boolean sEnabled = Assert.class.desiredAssertionStatus();

    private Assert() {
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void assert_(boolean condition) {
        if (sEnabled && !condition) {
            throw new AssertionError();
        }
    }

    public static void trace(String message) {
        if (sEnabled) {
            System.err.println(message);
        }
    }
}
