/*
 * Treats the documentation root as valid when either a toolbox directory or a techdoc/ref path
 * exists under it, after converting each Java-style path with fromJavaPath.
 */
package com.mathworks.ide.help;

import com.mathworks.util.StringUtils;

import java.io.File;

/**
 * Helper methods for the help browser.
*/
public class HelpUtils {
    
    public static boolean isDocrootValid() {
        String name = StringUtils.fromJavaPath(HelpPrefs.getDocRoot() + "/toolbox");//NOI18N
        String r12name = StringUtils.fromJavaPath(HelpPrefs.getDocRoot() + "/techdoc/ref");//NOI18N
        File fName = new File(name);
        File fR12Name = new File(r12name);
        if (fName.exists() || fR12Name.exists()) {
            return true;
        }
        return false;
    }
}
