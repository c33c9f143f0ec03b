package com.mathworks.util;

/**
 * Where the toolkit finds the services that the host program supplies when it runs inside the
 * engine (see jmi.Matlab): the directory to start file dialogs in, the context-help viewer, the
 * blocking of the engine's own windows while a modal dialog is up, and native printing. Without a
 * supplier each call takes its plain course.
 */
public class FactoryUtils {
    private static FactoryUtilSupplier sDirectorySeed;
    private static FactoryUtilSupplier sCSHelpViewer;
    private static FactoryUtilSupplier sRestoreMatlabWindows;
    private static FactoryUtilSupplier sDisableMatlabWindows;
    private static FactoryUtilSupplier sPrintJobSupplier;

    private FactoryUtils() {
    }

    public static void setDirectorySeed(FactoryUtilSupplier s) {
        sDirectorySeed = s;
    }

    /** The directory file dialogs start in: the supplier's (the engine's current directory), else the working directory. */
    public static String getDirectorySeed() {
        FactoryUtilSupplier s = sDirectorySeed;
        if (s != null) {
            Object dir = s.getValue();
            if (dir != null) {
                return dir.toString();
            }
        }
        return System.getProperty("user.dir");
    }

    public static void setCSHelpViewer(FactoryUtilSupplier s) {
        sCSHelpViewer = s;
    }

    /** Shows the context help of the given component, if there is a help viewer. */
    public static void invokeCSHelpViewer(Object o) {
        FactoryUtilSupplier s = sCSHelpViewer;
        if (s != null) {
            s.callVoidMethod(o);
        }
    }

    public static void setRestoreMatlabWindows(FactoryUtilSupplier s) {
        sRestoreMatlabWindows = s;
    }

    public static void setDisableMatlabWindows(FactoryUtilSupplier s) {
        sDisableMatlabWindows = s;
    }

    /** Called by MatlabWindowBlocker when a modal window opens. */
    static void disableMatlabWindows(Object window) {
        FactoryUtilSupplier s = sDisableMatlabWindows;
        if (s != null) {
            s.callVoidMethod(window);
        }
    }

    /** Called by MatlabWindowBlocker when a modal window has closed. */
    static void restoreMatlabWindows(Object window) {
        FactoryUtilSupplier s = sRestoreMatlabWindows;
        if (s != null) {
            s.callVoidMethod(window);
        }
    }

    public static void setPrintJobSupplier(FactoryUtilSupplier s) {
        sPrintJobSupplier = s;
    }

    public static boolean canHandlePrintRequests() {
        return sPrintJobSupplier != null;
    }

    public static void handlePrintRequest(Object request) {
        FactoryUtilSupplier s = sPrintJobSupplier;
        if (s != null) {
            s.callVoidMethod(request);
        }
    }
}
