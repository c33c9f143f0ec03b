// Stand-in for the native host engine's start-up; see the class comment below.
package standin;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Stand-in for the native host engine's start-up: the host embeds the JVM, makes its natives
 * known, tells Java that the engine is there (Matlab.setMatlabAvailable, a private static the host
 * calls before any desktop class loads) and starts the desktop (MLDesktop.main).
 *
 * Here: loads the JNI shim (libhoststandin.so, found on java.library.path or named by the system
 * property host.shim), starts the stand-in engine thread, calls setMatlabAvailable(true,
 * COMMERCIAL, root) by reflection, routes System.out/err to the command window (CmdPrintStream),
 * then starts the real desktop (or the main class named by the system property host.main) on the
 * event thread. The root is the system property host.root, or the working directory.
 */
public final class HostLauncher {

    private HostLauncher() {
    }

    public static void main(final String[] args) throws Exception {
        String root = new File(System.getProperty("host.root", System.getProperty("user.dir")))
            .getAbsolutePath();
        start(root);
        Class.forName("com.mathworks.jmi.CmdPrintStream");
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The system property host.main names another Java entry to start instead
                    // of the desktop, e.g. com.mathworks.ide.DemoIDE.
                    Class.forName(System.getProperty("host.main", "com.mathworks.ide.desktop.MLDesktop"))
                        .getMethod("main", String[].class).invoke(null, (Object) args);
                } catch (Exception e) {
                    // Without its desktop the program has nothing to show.
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        });
    }

    /** The host's part up to the desktop: shim, engine thread, setMatlabAvailable. */
    public static HostEngine start(String root) throws Exception {
        String shim = System.getProperty("host.shim");
        if (shim != null)
            System.load(new File(shim).getAbsolutePath());
        else
            System.loadLibrary("hoststandin");
        HostEngine engine = HostEngine.start(root);
        if (!Matlab.isMatlabAvailable()) {
            Method m = Matlab.class.getDeclaredMethod("setMatlabAvailable", boolean.class,
                                                      int.class, String.class);
            m.setAccessible(true);
            m.invoke(null, Boolean.TRUE, new Integer(Matlab.COMMERCIAL), root);
        }
        return engine;
    }
}
