package com.mathworks.ide.browsers;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.util.PlatformInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds the default MATLAB path from .phl files under matlabroot/toolbox and sends paths to
 * MATLAB. All state is static and shared by every caller.
 */
public class PathHandler {

  // location of phl files
  private static Vector sMatlabPhls;
  private static Vector sSimulinkPhls;
  private static Vector sStateflowPhls;
  private static Vector sRtwPhls;
  private static Vector sToolboxPhls;

  // matlabroot
  private static String sMatlabroot = null;

  // installation directories
  private static File sToolboxDir = null;
  private static File sPathDir = null;

  // is MATLAB installed?
  private static boolean sInstalled;

  // Arguments
  private static int PATH_ARGUMENT = 1;

  // a matlab object
  private static Matlab fMatlab = null;

  //----------------------------------------------------------------------------
  //
  // transmit a path to MATLAB
  //
  //----------------------------------------------------------------------------
  public static boolean setPath(String path) {
    boolean transmitted = false;

    // Sends nothing and returns false when MATLAB is unavailable or the path is null or empty.
    if (Matlab.isMatlabAvailable() && path != null && !path.equals("") ) 
    {
      // create a matlab object
      if (fMatlab == null) {
        // Created once and reused for every later path command.
        fMatlab = new Matlab(new MWLooper("PathDefault - path control"));
      }
      // create the statement
      String command = new StringBuffer("path('").append(PathBrowser.quoteQuotes(path)).append("');").toString();

      // evaluate the statement
      fMatlab.evalNoOutput( command);

      // successful transmission
      transmitted = true;
    }
    return transmitted;
  }

  //----------------------------------------------------------------------------
  //
  // Set the MATLAB symbol path to the default path.
  //
  //----------------------------------------------------------------------------
  public static boolean restoreDefaultPath() 
  {
    // Returns false when no default can be built, because setPath rejects null and empty strings.
    return setPath( getDefaultPathArgument());
  }

  //----------------------------------------------------------------------------
  //
  // reconstructs a default path
  //
  //----------------------------------------------------------------------------
  public static String getDefaultPathArgument() {
    String result = null;
    // get the path data from the phl files
    StringBuffer phlData = getAllData();
    if (phlData != null) {
      // remove duplicates from the result
      result = removeDups(phlData).toString();
    }
    return result;
  }

  //----------------------------------------------------------------------------
  //
  // collect the path entries of all phl files, one per line
  //
  //----------------------------------------------------------------------------
  private static StringBuffer getAllData() {

    // initialization
    if (!Matlab.isMatlabAvailable()) {
       return null;
    }
    else if (sMatlabroot == null) {
      // set matlab root, toolboxdir, and pathdir
      sMatlabroot = Matlab.matlabRoot();
      sToolboxDir = new File(sMatlabroot, "toolbox");
      sPathDir = new File(new File(sToolboxDir,"local"),"path");
    }

    // intialize the phl vectors
    sMatlabPhls = new Vector(25);
    sSimulinkPhls = new Vector(10);
    sStateflowPhls = new Vector(10);
    sRtwPhls = new Vector(10);
    sToolboxPhls = new Vector(10);

    // add the phl files to the appropriate vectors
    if (sPathDir.exists()) {
      getPhlFiles(sPathDir);// get the data from toolbox/local/path
    }
    else {
      getDeepPhlFiles(sToolboxDir);// get all the data from toolbox/*
    }

    // get the phl info for our buffer
    StringBuffer phlData = new StringBuffer();

    // add the phl values to our buffer
    for (int i = 0; i < sMatlabPhls.size(); i++) {
      phlData.append(readPhlFile((File) sMatlabPhls.elementAt(i)));
    }
    for (int i = 0; i < sSimulinkPhls.size(); i++) {
      phlData.append(readPhlFile((File) sSimulinkPhls.elementAt(i)));
    }
    for (int i = 0; i < sStateflowPhls.size(); i++) {
      phlData.append(readPhlFile((File) sStateflowPhls.elementAt(i)));
    }
    for (int i = 0; i < sRtwPhls.size(); i++) {
      phlData.append(readPhlFile((File) sRtwPhls.elementAt(i)));
    }
    for (int i = 0; i < sToolboxPhls.size(); i++) {
      phlData.append(readPhlFile((File) sToolboxPhls.elementAt(i)));
    }
    // return data
    return phlData;
  }

  //----------------------------------------------------------------------------
  //
  // search the subdirectories of the toolbox directory for phl files
  //
  //----------------------------------------------------------------------------
  private static void getDeepPhlFiles( File toolboxDir) {
    // get the directories within the toolbox
    String toolboxDirs[] = toolboxDir.list();

    for (int i = 0; i < toolboxDirs.length; i++) {
      // make toolbox subdirectory files
      File dir = new File( sToolboxDir, toolboxDirs[i]);

      // directory?
      if (dir.isDirectory()) {
        // sort the phl files
        getPhlFiles(dir);
      }
    }
  }

  //----------------------------------------------------------------------------
  // get a vector of phl files from their directory
  // place the file in a vector given its name
  //----------------------------------------------------------------------------
  private static void getPhlFiles( File phlDir) {
    // get a listing of the files
    String files[] = phlDir.list();

    for (int dirfile = 0; dirfile < files.length; dirfile++) {

      // get the phl file
      if (files[dirfile].endsWith(".phl")) {
        File phl = new File(phlDir, files[dirfile]);

        // place each file in the appropriate vector
        if (files[dirfile].startsWith("matlab")) {
          sMatlabPhls.addElement(phl);
        }
        else if (files[dirfile].startsWith("simulink")) {
          sSimulinkPhls.addElement(phl);
        }
        else if (files[dirfile].startsWith("stateflow")) {
          sStateflowPhls.addElement(phl);
        }
        else if (files[dirfile].startsWith("rtw")) {
          sRtwPhls.addElement(phl);
        }
        else {
          sToolboxPhls.addElement(phl);
        }
      }
    }
  }

  //----------------------------------------------------------------------------
  //
  // open a phl file and read its contents into a String
  //
  //----------------------------------------------------------------------------
  private static String readPhlFile( File phlFile) {

    // intiate a buffer
    StringBuffer phlBuffer = new StringBuffer();

    // open the phl
    BufferedReader in = null;
    try {
        in = new BufferedReader(new FileReader(phlFile));
    }
    catch (FileNotFoundException e) {
    }

    // an unreadable phl file contributes nothing
    if (in == null) {
      return phlBuffer.toString();
    }

    try {
      String phlLine;

      // read the phl file
      while ((phlLine = in.readLine()) != null) {
        // convert line to system format
        phlLine = phlLine.trim();

        // windows
        if (PlatformInfo.isWindows()) {
          // On Windows, entries written with forward slashes are converted to backslashes before
          // being resolved.
          phlLine = phlLine.replace('/','\\');
        }

        String pathElement = phlLine;

        // make it absolute
        File f = new File(sMatlabroot, pathElement);

        // add it if valid path element
        if (f.isDirectory() && !pathElement.equals("")) {
          // Each entry ends with a newline, which removeDups depends on to split the data.
          phlBuffer.append(new StringBuffer( f.getAbsolutePath()).append("\n").toString());
        }
      }

    }
    catch (IOException e) {
      // an unreadable phl file contributes nothing
      phlBuffer.setLength(0);
    }
    finally {
      // close the file
      try { in.close(); } catch (IOException e) {}
    }

    // return the contents
    return phlBuffer.toString();
  }

  //----------------------------------------------------------------------------
  //
  // drop repeated lines (ignoring case) and join the rest with the path separator
  //
  //----------------------------------------------------------------------------
  private static StringBuffer removeDups(StringBuffer phlData) {
    // indices in the original phlData and in the dupless path

    int lastIndex = 0;
    int entryIndex = 0;
    int newestIndex = 0;

    // initialize the entries array and the new scrubdata
    String[] entries = new String[200];
    StringBuffer scrubData = new StringBuffer();

    String phlString = phlData.toString();

    newestIndex = phlString.indexOf('\n', 0);

    // fill the array with strings
    while (newestIndex != -1) {
      if (entryIndex == entries.length) {
        String[] larger = new String[entries.length * 2];
        System.arraycopy(entries, 0, larger, 0, entries.length);
        entries = larger;
      }
      // Only newline-terminated text is taken. Every entry from readPhlFile ends in a newline, so
      // none are lost.
      entries[entryIndex] = phlString.substring(lastIndex, newestIndex);
      entryIndex++;

      lastIndex = newestIndex + 1;
      newestIndex = phlString.indexOf('\n', lastIndex);
    }

    // match strings
    entryIndex--;

    // The first occurrence is kept. Later entries that match it ignoring case are nulled, so /A
    // and /a count as one.
    for (int i1 = 0; i1 <= entryIndex; i1++) {
      if (entries[i1] != null) {
        for (int i2 = i1 + 1; i2 <= entryIndex; i2++) {
          if (entries[i1].equalsIgnoreCase(entries[i2])) {
            entries[i2] = null;
          }
        }
      }
    }

    // make the buffer String
    for (int i3 = 0; i3 <= entryIndex; i3++) {
      if (entries[i3] != null) {
        // add it to the buffer
        scrubData.append(new StringBuffer(entries[i3]).append(System.getProperty("path.separator")).toString());
      }
    }
    return scrubData;
  }
}
