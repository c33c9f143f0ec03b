/*
 * Student edition of the MATLAB desktop. It uses the student title, redirects the layout file name
 * from that title to `"Student"` followed by the localized MATLAB string, and falls back to the
 * preferences directory when none is given. Splash handling does nothing here, and `main` starts
 * the desktop, passing `true` for the close action when the first argument is `"minimized"`.
 */
package com.mathworks.ide.desktop;

import com.mathworks.services.Prefs;

import java.util.ResourceBundle;

public class MLStudentDesktop extends MLDesktop {

  private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");
    
    public MLStudentDesktop(boolean closeAction) {
        this(sRes.getString("StudentVersionMATLAB"),closeAction);
    }

    public MLStudentDesktop(String title, boolean closeAction) {
        super(title, closeAction);
    }


    /**
     * Stores desktop configuration for MATLAB Student Version
     */
    public void saveDesktop(String filename, String dir) {
        // Example: with `filename` null, the saved name becomes `"Student"` followed by the MATLAB
        // resource string; any other name is passed on unchanged.
        if (filename == null || filename.equals(sRes.getString("StudentVersionMATLAB"))) {
            filename = new StringBuffer("Student").append(sRes.getString("MATLAB")).toString();
        }
        if (dir == null) {
            dir = Prefs.getPropertyDirectory();
        }
        super.saveDesktop(filename, dir);
    }

    public boolean restoreDesktop(String filename, String dir) {
        // Here it is `dir`, not `filename`, that is compared with the student title and replaced.
        // A null `dir` throws `NullPointerException`.
        if (dir.equals(sRes.getString("StudentVersionMATLAB"))) {
            dir = new StringBuffer("Student").append(sRes.getString("MATLAB")).toString();
        }
        return super.restoreDesktop(filename, dir);
    }

    public void startSplash() { }
    public void stopSplash() { }

    public static void main(String[] args) {
        boolean closeAction = false;

        // The checks run in order so that a null array, an empty array or a null first element is
        // treated as not minimized.
        if ((args != null) && (args.length > 0) && (args[0] != null) && (args[0].equals("minimized"))) {
            closeAction = true;
        }
        new MLStudentDesktop(sRes.getString("StudentVersionMATLAB"), closeAction);
    }
}
