/*
 * Builds the installation's default search path from .phl list files, and can apply that path, or
 * any given path string, to the running MATLAB session. getAllData finds the .phl files under
 * matlabroot/toolbox. It uses the local/path folder if present, otherwise each immediate toolbox
 * subfolder. It sorts the files into static category vectors, then concatenates readPhlFile output
 * category by category. removeDups then drops repeated directories and joins the rest with the
 * platform path separator. The category vectors and cached directories are static and rebuilt on
 * every getAllData call.
 */
package com.mathworks.ide.browsers;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class PathHandler {

    private static String sMatlabroot = null;
    private static File sToolboxDir = null;
    private static File sPathDir = null;
    private static Vector sMatlabPhls;
    private static Vector sSimulinkPhls;
    private static Vector sStateflowPhls;
    private static Vector sRtwPhls;
    private static Vector sToolboxPhls;
    private static boolean sInstalled = false;
    private static int PATH_ARGUMENT = 1;
    private static Matlab fMatlab = null;

    public static boolean setPath(String pathArg) {

        boolean success = false;

        //
        // Change the existing path
        //
        if (Matlab.isMatlabAvailable() &&
                pathArg != null && !pathArg.equals("")) {
            // The Matlab handle is created on first use and reused by later calls.
            if (fMatlab == null) {
                fMatlab = new Matlab();
            }

            String pathString = pathArg;
            // Single quotes are escaped through StringUtils so that a path containing one does not
            // end the MATLAB string literal early.
            pathString = StringUtils.quoteSingleQuotes(pathString);

            StringBuffer command = new StringBuffer("path('");
            command.append(pathString);
            command.append("');");
            pathString = command.toString();

            fMatlab.evalNoOutput(pathString);
            // true means only that the command was sent; evalNoOutput returns nothing here, and
            // the outcome of the evaluation is not checked.
            success = true;
        }
	    return success;
    }

    public static boolean restoreDefaultPath() {

	    boolean success = false;

	    //
	    // Restore the default path as specified in the installation
	    //
	    String defaultPath = getDefaultPathArgument();
	    // When MATLAB is unavailable, getDefaultPathArgument returns null, and setPath then
	    // returns false without evaluating anything.
	    success = setPath(defaultPath);
	    return success;
    }

    public static String getDefaultPathArgument() {

        String retVal = null;

        StringBuffer buff = getAllData();

        // buff is null only when MATLAB is unavailable; an empty buffer still passes through
        // removeDups and yields "".
        if (buff != null) {
            buff = removeDups(buff);
            retVal = buff.toString();
        }

        return retVal;
    }

    private static StringBuffer getAllData() {

    	if (!Matlab.isMatlabAvailable()) {
	        return null;
	    }

    	// The root and the two derived directories are computed once and then cached for later
    	// calls.
    	if (sMatlabroot == null) {
    	    sMatlabroot = Matlab.matlabRoot();
    	    sToolboxDir = new File(sMatlabroot, "toolbox");
    	    sPathDir = new File(new File(sToolboxDir, "local"),
                "path");
    	}

        // Fresh vectors on every call keep files found by an earlier call from being added a
        // second time.
        sMatlabPhls    = new Vector(25);
        sSimulinkPhls  = new Vector(10);
        sStateflowPhls = new Vector(10);
        sRtwPhls = new Vector(10);
        sToolboxPhls   = new Vector(10);

        // When local/path exists, it is the only place searched; the toolbox subfolders are not
        // scanned as well.
        if (sPathDir.exists()) {
            getPhlFiles(sPathDir);
        } else {
            getDeepPhlFiles(sToolboxDir);
        }

        StringBuffer buff = new StringBuffer();

    	// The order of these five loops sets the order of the path. Because removeDups keeps the
    	// first occurrence, a directory listed in both a matlab*.phl and another .phl keeps its
    	// matlab position.
    	for (int i = 0; i < sMatlabPhls.size(); i++) {
            buff.append(readPhlFile((File) sMatlabPhls.elementAt(i)));
    	}

        for (int i = 0; i < sSimulinkPhls.size(); i++) {
            buff.append(readPhlFile((File) sSimulinkPhls.elementAt(i)));
    	}

        for (int i = 0; i < sStateflowPhls.size(); i++) {
            buff.append(readPhlFile((File) sStateflowPhls.elementAt(i)));
    	}

        for (int i = 0; i < sRtwPhls.size(); i++) {
            buff.append(readPhlFile((File) sRtwPhls.elementAt(i)));
    	}

        for (int i = 0; i < sToolboxPhls.size(); i++) {
            buff.append(readPhlFile((File) sToolboxPhls.elementAt(i)));
    	}

    	return buff;
    }

    private static void getDeepPhlFiles(File dir) {

	String[] fileNames = dir.list();

    	for (int i = 0; i < fileNames.length; i++) {
            // Names are resolved against sToolboxDir, which is the only directory this method
            // receives. Only subfolders one level deep are scanned, and .phl files lying directly
            // in toolbox are ignored.
            File file = new File(sToolboxDir, fileNames[i]);

            if (file.isDirectory()) {
                getPhlFiles(file);
            }
    	}
    }

    private static void getPhlFiles(File dir) {

    	String[] fileNames = dir.list();

        for (int i = 0; i < fileNames.length; i++) {
    	    // The prefixes are tested in order, and any other .phl goes to sToolboxPhls. Within a
    	    // category, order follows dir.list(), which File does not guarantee.
    	    if (fileNames[i].endsWith(".phl")) {

                File file = new File(dir, fileNames[i]);

                if (fileNames[i].startsWith("matlab")) {
                    sMatlabPhls.addElement(file);
                } else if (fileNames[i].startsWith("simulink")) {
                    sSimulinkPhls.addElement(file);
                } else if (fileNames[i].startsWith("stateflow")) {
                    sStateflowPhls.addElement(file);
                } else if (fileNames[i].startsWith("rtw")) {
                    sRtwPhls.addElement(file);
                } else {
                    sToolboxPhls.addElement(file);
                }
    	    }
        }
    }

    private static String readPhlFile(File file) {

        StringBuffer buff = new StringBuffer();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
        } catch (FileNotFoundException fnf) {
        }

        // A .phl file that cannot be opened contributes an empty string instead of aborting the
        // whole build.
        if (reader == null) {
            return buff.toString();
        }

    	try {
            for (String line; (line = reader.readLine()) != null;) {
                // Remove the white space around each path

                String aLine = line.trim();

                if (PlatformInfo.isWindows())  {

                    // Use Windows file separators

                    aLine = aLine.replace('/', '\\');

                }

                // Entries are relative to matlabroot. For example, on Windows
                // "toolbox/matlab/general" becomes matlabroot\toolbox\matlab\general.
                File dir = new File (sMatlabroot, aLine);


                // A blank line would resolve to matlabroot itself, which is a directory, so the
                // empty check keeps it out. Entries that are not existing directories are dropped,
                // and each kept entry ends in "\n" for removeDups.
                if (dir.isDirectory() && !aLine.equals("")) {
                    buff.append(dir.getAbsolutePath() + "\n");
                }
            }
    	} catch (IOException er) {
            // an unreadable phl file contributes nothing
            buff.setLength(0);
    	} finally {
            // reader is non-null here, because the null case returned earlier.
            try { reader.close(); } catch (IOException e) {}
    	}

    	return buff.toString();
    }

    /**
     * Splits on '\n', keeps the first of any entries that are equal ignoring case, and joins the
     * survivors with path.separator, leaving a trailing separator. For example,
     * "C:\a\nC:\b\nc:\A\n" with ';' gives "C:\a;C:\b;".
     */
    private static StringBuffer removeDups (StringBuffer strBuff) {

        int begin = 0;
        int end = 0;
        int count = 0;
        int arrayCount = 0;
        // The array is sized by character count, which is never less than the number of
        // newline-terminated entries. Text after the last newline is not collected.
        String[] str = new String[strBuff.length()];
        StringBuffer buff = new StringBuffer();

        String strAll = strBuff.toString();
        end = strAll.indexOf('\n', begin);
        
        while (end != -1) {
          str[count] = strAll.substring(begin,end);
          arrayCount++;
          count++;
          begin = end + 1;
          end = strAll.indexOf('\n', begin);
        }
        
        // arrayCount becomes the index of the last entry. For empty input it is -1, so both loops
        // skip and an empty buffer is returned.
        arrayCount--;
        for (int i = 0; i <= arrayCount; i++) {
            if (str[i] != null) {
  	              for (int j = i+1; j <= arrayCount; j++) {  	   	     
                 // str[j] may already be null, and equalsIgnoreCase(null) returns false, so
                 // removed entries are skipped.
                 if (str[i].equalsIgnoreCase(str[j])) 
                 	       str[j] = null;
              }
            }
        }

        for (int i = 0; i <= arrayCount; i++) {
	        if (str[i] != null) {
	            buff.append(str[i] + System.getProperty("path.separator"));
	        }
        }

        return buff;
    }
}
