/*
 * Keeps a Java-side copy of the MATLAB search path and current directory, and turns Java calls
 * into MATLAB commands that change them. The singleton built in the static initializer registers
 * one PathCallback for two event ids and asks MATLAB for the current path and directory. Each
 * reply or event refreshes sPathStrings or sCwdPath and notifies the multicast listener with
 * PATH_EVENT or CWD_EVENT. The mutators build quoted path, addpath, rmpath or cd commands for the
 * Matlab engine. getDefaultPath rebuilds a path from .phl files under the MATLAB root, and
 * forceFcnTableUpdate reports created or deleted files so MATLAB can clear or rehash functions.
 */
package com.mathworks.jmi;

import com.mathworks.mwt.message.MWMessage;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class MatlabPath {

  /**
   * Action commands placed in the ActionEvents that listeners receive; PATH_EVENT also serves as
   * the lock object for all listener work.
   */
  public static final String PATH_EVENT = "PATH_CHANGE";
  public static final String CWD_EVENT = "CWD_CHANGE";

  /**
   * Reply types passed to PathCallback; completed() branches on them, and any other value makes
   * the callback treat the message as an event.
   */
  private final static int SAVE_PATH_REPLY = 200;
  private final static int NEW_PATH_REPLY = 201;
  private final static int NEW_CWD_REPLY = 202;

  /**
   * Used to build the "@", "private" and leading double-separator patterns in the entry checks.
   */
  private final static String FILE_SEPARATOR = System
      .getProperty("file.separator");

  /**
   * Joins entries in setPath(String[]), splits the path string in updatePathArray, and ends each
   * entry in removeDups output.
   */
  private final static String SEPARATOR = System.getProperty("path.separator");

  /**
   * The five groups of .phl files, filled by getPhlFiles from the file-name prefix and read by
   * getAllData in matlab, simulink, stateflow, rtw, other order.
   */
  private static Vector sMatlabPhls;

  private static Vector sSimulinkPhls;

  private static Vector sStateflowPhls;

  private static Vector sRtwPhls;

  private static Vector sToolboxPhls;

  /**
   * Set on the first getAllData call; sToolboxDir and sPathDir are derived from it at the same
   * time and reused afterwards.
   */
  private static String sMatlabroot = null;

  private static File sToolboxDir = null;

  private static File sPathDir = null;

  private static boolean sInstalled = false;

  /**
   * Stays null when MATLAB is not available at class load; forceFcnTableUpdate returns early in
   * that case.
   */
  private static Matlab sMatlab = null;

  /**
   * Null until the first cwd reply or event arrives; getCWD then returns "" and addActionListener
   * skips its replay.
   */
  private static String sCwdPath = null;

  /**
   * Null until the first path reply or event; getPath then returns a one-element array holding "".
   */
  private static String[] sPathStrings = null;

  private static MatlabPath sThis = null;

  static {
    if (sThis == null) {
      sThis = new MatlabPath();
    }
  }

  /**
   * AWTEventMulticaster chain of listeners, null when none are registered; changed and fired only
   * while holding the PATH_EVENT lock.
   */
  protected ActionListener fListener;

  /**
   * Runs once from the static initializer; when MATLAB is unavailable nothing is registered or
   * queried, so the cached path and directory stay null.
   */
  private MatlabPath() {
    if (Matlab.isMatlabAvailable()) {
      sMatlab = new Matlab();

      // 199 matches no reply type, so this callback handles the path and cwd change events
      PathCallback obs = new PathCallback(199);
      // One callback is registered for both event ids; completed() tells them apart by the
      // "eventid" field of the message.
      sMatlab.registerInterest(2, Integer.MIN_VALUE, obs);
      sMatlab.registerInterest(2, 1073741824, obs);

      // Initial queries; their replies fill the caches and fire the first PATH_EVENT and
      // CWD_EVENT.
      sMatlab.eval("disp(matlabpath)", new PathCallback(NEW_PATH_REPLY));

      sMatlab.eval("disp(cd)", new PathCallback(NEW_CWD_REPLY));
    }
  }

  public static void addActionListener(ActionListener l) {
    synchronized (PATH_EVENT) {
      // A listener added after the initial replies gets CWD_EVENT and then PATH_EVENT at once, so
      // it sees the current state without waiting for a change.
      if (sCwdPath != null) {
        fireActionListener(l, CWD_EVENT);
        fireActionListener(l, PATH_EVENT);
      }
      sThis.fListener = AWTEventMulticaster.add(sThis.fListener, l);
    }
  }

  public static void removeActionListener(ActionListener l) {
    synchronized (PATH_EVENT) {
      sThis.fListener = AWTEventMulticaster.remove(sThis.fListener, l);
    }
  }

  /**
   * Accepts either one listener or the multicaster chain and does nothing on null; listeners run
   * while the PATH_EVENT lock is held.
   */
  private static void fireActionListener(ActionListener l,
                                         String command) {
    synchronized (PATH_EVENT) {
      if (l != null) {
        ActionEvent evt = new ActionEvent(sThis, ActionEvent.ACTION_PERFORMED,
                                          command);
        l.actionPerformed(evt);
      }
    }
  }

  public static String getCWD() {
    if (sCwdPath == null) {
      return "";
    }
    return sCwdPath;
  }

  public static void setCWD(String newCwd) {
    setCWD(newCwd, null);
  }

  /**
   * Does nothing when MATLAB is unavailable or newCwd is null. With an observer the cd command
   * goes through eval so completion is reported; otherwise it runs through evalConsoleOutput.
   * sCwdPath is not set here and changes only when MATLAB sends its reply or event.
   */
  public static void setCWD(String newCwd,
                            CompletionObserver observer) {
    if (Matlab.isMatlabAvailable() && newCwd != null) {

      StringBuffer buf = new StringBuffer("cd('");
      buf.append(StringUtils.quoteSingleQuotes(newCwd));
      buf.append("');");

      if (observer != null) {
        sMatlab.eval(buf.toString(), observer);
      } else {
        sMatlab.evalConsoleOutput(buf.toString());
      }

    }
  }

  /**
   * Callers get the cached array itself, not a copy.
   */
  public static String[] getPath() {
    if (sPathStrings == null) {
      String results[] = { "" };
      return results;
    }
    return sPathStrings;

  }

  /**
   * A null array does nothing. Each entry is followed by the separator, so {"a","b"} with ':'
   * becomes "a:b:" before path() replaces the whole path.
   */
  public static void setPath(String[] newPath,
                             CompletionObserver observer) {

    if (newPath != null) {
      StringBuffer tempBuf = new StringBuffer();
      for (int i = 0; i < newPath.length; i++) {
        tempBuf.append(newPath[i]).append(SEPARATOR);
      }
      setPath(tempBuf.toString(), observer);
    }

  }

  /**
   * Replaces the entire MATLAB path; with an observer completion is reported through eval,
   * otherwise the command runs through evalNoOutput.
   */
  public static void setPath(String newPath,
                             CompletionObserver observer) {

    StringBuffer buf = new StringBuffer("path('");
    buf.append(StringUtils.quoteSingleQuotes(newPath));
    buf.append("');");
    if (observer != null) {
      sMatlab.eval(buf.toString(), observer);
    } else {
      sMatlab.evalNoOutput(buf.toString());
    }
  }

  /**
   * Adds one directory at the front of the path via addpath with '-begin'.
   */
  public static void prepend(String newDir,
                             CompletionObserver observer) {

    StringBuffer buf = new StringBuffer("addpath('");
    buf.append(StringUtils.quoteSingleQuotes(newDir));
    buf.append("', '-begin');");
    String cmd = buf.toString();
    if (observer != null) {
      sMatlab.eval(cmd, observer);
    } else {
      sMatlab.evalNoOutput(cmd);
    }
  }

  /**
   * genpath expands newDir into it and all its subdirectories, and addpath puts them all at the
   * front.
   */
  public static void prependRecursively(String newDir,
                                        CompletionObserver observer) {

    StringBuffer buf = new StringBuffer("addpath(genpath('");
    buf.append(StringUtils.quoteSingleQuotes(newDir));
    buf.append("'), '-begin');");
    String cmd = buf.toString();
    if (observer != null) {
      sMatlab.eval(cmd, observer);
    } else {
      sMatlab.evalNoOutput(cmd);
    }
  }

  /**
   * Adds one directory at the end of the path via addpath with '-end'.
   */
  public static void append(String newDir,
                            CompletionObserver observer) {

    StringBuffer buf = new StringBuffer("addpath('");
    buf.append(StringUtils.quoteSingleQuotes(newDir));
    buf.append("', '-end');");
    String cmd = buf.toString();
    if (observer != null) {
      sMatlab.eval(cmd, observer);
    } else {
      sMatlab.evalNoOutput(cmd);
    }
  }

  /**
   * Like prependRecursively but adds the genpath expansion at the end.
   */
  public static void appendRecursively(String newDir,
                                       CompletionObserver observer) {

    StringBuffer buf = new StringBuffer("addpath(genpath('");
    buf.append(StringUtils.quoteSingleQuotes(newDir));
    buf.append("'), '-end');");
    String cmd = buf.toString();
    if (observer != null) {
      sMatlab.eval(cmd, observer);
    } else {
      sMatlab.evalNoOutput(cmd);
    }
  }

  /**
   * pathStr is quoted and passed to MATLAB rmpath as a single argument.
   */
  public static void remove(String pathStr,
                            CompletionObserver observer) {

    StringBuffer buf = new StringBuffer("rmpath('");
    buf.append(StringUtils.quoteSingleQuotes(pathStr));
    buf.append("');");
    String cmd = buf.toString();
    if (observer != null) {
      sMatlab.eval(cmd, observer);
    } else {
      sMatlab.evalNoOutput(cmd);
    }
  }


  /**
   * Splits the path string on SEPARATOR and replaces the cache. With ':' as separator, "a:b"
   * becomes "Xa:b": from index 0 the next ':' is at 2, giving "a", then none is found, giving "b".
   * An empty input yields one "" entry, and a trailing separator yields an empty last entry.
   */
  private static void updatePathArray(String eventPath) {
    Vector path = new Vector(32);
    // A dummy first character lets index 0 act as the separator before the first entry
    eventPath = new StringBuffer("X").append(eventPath).toString();
    int sepIndex = 0;
    while (sepIndex != -1) {
      int nextIndex = eventPath.indexOf(SEPARATOR, sepIndex + 1);
      if (nextIndex != -1) {
        path.addElement(eventPath.substring(sepIndex + 1, nextIndex));
      } else {
        path.addElement(eventPath.substring(sepIndex + 1));
      }
      sepIndex = nextIndex;
    }

    sPathStrings = new String[path.size()];
    for (int i = 0; i < path.size(); i++) {
      sPathStrings[i] = (String) path.elementAt(i);
    }
  }


  /**
   * Rejects entries inside an @ directory, entries that are a private directory, and top-level UNC
   * locations on Windows.
   */
  public static boolean isValidPathEntry(String pathEntry) {
    if ((isObject(pathEntry)) || (isPrivate(pathEntry))
        || (isTopLevelUNC(pathEntry))) {
      return false;
    }

    return true;
  }


  public static String getValidPathEntryParent(String dir) {
    if (dir == null) {
      return null;
    } else if (isValidPathEntry(dir)) {
      return dir;
    } else {
      String parent = (new File(dir)).getParent();
      return getValidPathEntryParent(parent);
    }

  }


  private static boolean isObject(String pathEntry) {
    String javaStyle = StringUtils.toJavaPath(pathEntry);
    // Any separator followed by "@" anywhere in the path counts, so every directory below an @
    // folder is rejected too.
    if (javaStyle.indexOf(FILE_SEPARATOR + "@") == -1) {
      return false;
    } else {
      return true;
    }

  }

  private static boolean isPrivate(String pathEntry) {
    String javaStyle = StringUtils.toJavaPath(pathEntry);

    // Appending a trailing separator lets "x/private" and "x/private/" match alike, while
    // "x/privateStuff" does not.
    if (!javaStyle.endsWith(FILE_SEPARATOR)) {
      javaStyle += FILE_SEPARATOR;
    }

    if (javaStyle.endsWith(FILE_SEPARATOR + "private" + FILE_SEPARATOR)) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean isTopLevelUNC(String pathEntry) {

    String javaStylePathEntry = StringUtils.toJavaPath(pathEntry);
    boolean returnValue = false;

    // Only on Windows and for paths starting with two separators. It is top-level when the entry's
    // parent, or that parent's parent, is null or "\\", i.e. it sits within two levels of the UNC
    // root.
    if ((PlatformInfo.isWindows())
        && (javaStylePathEntry
            .startsWith(FILE_SEPARATOR + FILE_SEPARATOR))) {
      String newPathEntry = (new File(pathEntry)).getParent();
      if (newPathEntry == null || newPathEntry.equals("\\")) {
        returnValue = true;
      } else {
        newPathEntry = (new File(newPathEntry)).getParent();
        if (newPathEntry == null || newPathEntry.equals("\\")) {
          returnValue = true;
        }
      }
    }

    return returnValue;
  }

  public static void restoreDefaultPath(CompletionObserver observer) {
    setPath(getDefaultPath(), observer);
  }

  /**
   * Returns null when MATLAB is not available; otherwise the deduplicated, separator-joined
   * directory list.
   */
  public static String getDefaultPath() {
    StringBuffer fDefaultPath = getAllData();
    if (fDefaultPath != null) {
      fDefaultPath = removeDups(fDefaultPath);
      return fDefaultPath.toString();
    } else {
      return null;
    }

  }

  /**
   * The group vectors are recreated on every call so repeated calls do not pile up files. Groups
   * are appended in a fixed order, and since removeDups keeps the first copy, a directory listed
   * by a matlab file wins over the same one from later groups.
   */
  private static StringBuffer getAllData() {
    int i;

    if (!Matlab.isMatlabAvailable()) {
      return null;
    }

    if (sMatlabroot == null) {
      sMatlabroot = Matlab.matlabRoot();
      sToolboxDir = new File(sMatlabroot, "toolbox");
      File localDir = new File(sToolboxDir, "local");

      sPathDir = new File(localDir, "path");
    }

    sMatlabPhls = new Vector(25);
    sSimulinkPhls = new Vector(10);
    sStateflowPhls = new Vector(10);
    sRtwPhls = new Vector(10);
    sToolboxPhls = new Vector(10);

    // Prefers toolbox/local/path when it exists; otherwise the immediate subdirectories of toolbox
    // are searched.
    if (sPathDir.exists()) {
      getPhlFiles(sPathDir);
    } else {
      getDeepPhlFiles(sToolboxDir);
    }

    StringBuffer fAllData = new StringBuffer();

    for (i = 0; i < sMatlabPhls.size(); i++) {
      fAllData.append(readPhlFile((File) sMatlabPhls.elementAt(i)));
    }

    for (i = 0; i < sSimulinkPhls.size(); i++) {
      fAllData.append(readPhlFile((File) sSimulinkPhls.elementAt(i)));
    }

    for (i = 0; i < sStateflowPhls.size(); i++) {
      fAllData.append(readPhlFile((File) sStateflowPhls.elementAt(i)));
    }

    for (i = 0; i < sRtwPhls.size(); i++) {
      fAllData.append(readPhlFile((File) sRtwPhls.elementAt(i)));
    }

    for (i = 0; i < sToolboxPhls.size(); i++) {
      fAllData.append(readPhlFile((File) sToolboxPhls.elementAt(i)));
    }

    return fAllData;
  }

  /**
   * Searches only one level: each directory directly under the toolbox directory is scanned for
   * .phl files, without going deeper.
   */
  private static void getDeepPhlFiles(File path) {
    String[] contents = path.list();

    int fileNumber;
    File file2;

    for (fileNumber = 0; fileNumber < contents.length; fileNumber++) {
      file2 = new File(sToolboxDir, contents[fileNumber]);
      if (file2.isDirectory()) {
        getPhlFiles(file2);
      }
    }

  }

  /**
   * Only names ending in ".phl" are taken, and the first matching prefix decides the group:
   * "simulink_x.phl" goes to Simulink, "rtwx.phl" to RTW, anything else to the toolbox group.
   */
  private static void getPhlFiles(File path) {
    String[] contents = path.list();

    int fileNumber;

    for (fileNumber = 0; fileNumber < contents.length; fileNumber++) {
      if (contents[fileNumber].endsWith(".phl")) {
        File phlPath = new File(path, contents[fileNumber]);

        if (contents[fileNumber].startsWith("matlab")) {
          sMatlabPhls.addElement(phlPath);
        } else if (contents[fileNumber].startsWith("simulink")) {
          sSimulinkPhls.addElement(phlPath);
        } else if (contents[fileNumber].startsWith("stateflow")) {
          sStateflowPhls.addElement(phlPath);
        } else if (contents[fileNumber].startsWith("rtw")) {
          sRtwPhls.addElement(phlPath);
        } else {
          sToolboxPhls.addElement(phlPath);
        }
      }
    }
  }

  /**
   * Each line names a directory relative to the MATLAB root. Lines are trimmed, '/' becomes '\' on
   * Windows, and only existing directories are kept, as absolute paths, one per line. A missing
   * file yields "", and on an IOException the lines read so far are returned.
   */
  private static String readPhlFile(File phlFile) {

    BufferedReader in = null;

    StringBuffer output = new StringBuffer();

    try {
      in = new BufferedReader(new FileReader(phlFile));
    } catch (FileNotFoundException e) {
      return output.toString();
    }

    String dirName;
    File dir;

    try {
      while ((dirName = in.readLine()) != null) {
        dirName = dirName.trim();
        if (PlatformInfo.isWindows()) {
          dirName = dirName.replace('/', '\\');
        }
        dir = new File(sMatlabroot, dirName);
        // A blank line would resolve to the MATLAB root itself, which is a directory, so the empty
        // check is what keeps the root out.
        if (dir.isDirectory() && !(dirName.equals(""))) {
          output.append(dir.getAbsolutePath()).append("\n");
        }
      }
      if (in != null) {
        in.close();
      }
    } catch (IOException e) {
      try {
        in.close();
      } catch (IOException e2) {
      }
    }
    return output.toString();
  }

  /**
   * Starts with room for LINE_SEARCH_MAX lines and grows names as needed. Text after the last
   * newline is dropped.
   */
  private static StringBuffer removeDups(StringBuffer fAllData) {

    final int LINE_SEARCH_MAX = 200;
    String line;
    String[] names = new String[LINE_SEARCH_MAX];
    int nameElement = 0;
    int textPosition = 0;
    int newlinePosition;
    int primaryElement;
    int secondaryElement;
    StringBuffer consolidatedPath = new StringBuffer();

    line = fAllData.toString();
    newlinePosition = line.indexOf('\n', textPosition);
    while (newlinePosition != -1) {
      if (nameElement == names.length) {
        String[] grown = new String[names.length * 2];
        System.arraycopy(names, 0, grown, 0, names.length);
        names = grown;
      }
      names[nameElement] = line.substring(textPosition, newlinePosition);
      nameElement++;
      textPosition = newlinePosition + 1;
      newlinePosition = line.indexOf('\n', textPosition);
    }

    // nameElement now holds the index of the last name, which is why both loops below use <=; with
    // no complete line it becomes -1 and the result is empty.
    nameElement--;

    // Comparison ignores case and keeps the first copy. Example: "C:\A\n", "c:\a\n", "D:\n" leave
    // "C:\A;D:;" on Windows.
    for (primaryElement = 0; primaryElement <= nameElement; primaryElement++) {
      if (names[primaryElement] != null) {
        for (secondaryElement = primaryElement + 1; secondaryElement <= nameElement; secondaryElement++) {
          if (names[primaryElement]
              .equalsIgnoreCase(names[secondaryElement])) {
            names[secondaryElement] = null;
          }
        }
      }
    }

    for (primaryElement = 0; primaryElement <= nameElement; primaryElement++) {
      if (names[primaryElement] != null) {
        // Every kept entry is followed by the separator, so the result ends with one.
        consolidatedPath.append(names[primaryElement]).append(
                                                              System
                                                                  .getProperty("path.separator"));
      }
    }

    return consolidatedPath;

  }


  /**
   * Calls MATLAB path2rc with the file name, or with no arguments when it is null; the
   * SAVE_PATH_REPLY callback ignores the result.
   */
  public static void saveAs(String fileToSaveAs) {

    Object[] arguments;

    if (fileToSaveAs != null) {
      arguments = new Object[1];
      arguments[0] = fileToSaveAs;
    } else {
      arguments = new Object[0];
    }

    String funcName = "path2rc";

    sMatlab.feval(funcName, arguments, (sThis.new PathCallback(
        MatlabPath.SAVE_PATH_REPLY)));

  }

  public static void forceFcnTableUpdate(File create, boolean createFullRehash) {
    forceFcnTableUpdate(create, createFullRehash, null, false);
  }

  /**
   * fschange is sent for both files first. Then names with a MATLAB file extension are cleared,
   * and rehash('toolbox') runs once if either file lies under the toolbox directory and its
   * full-rehash flag is false. Paths are lowercased on Windows so the prefix test ignores case.
   * Example: creating <root>/toolbox/x/bar.m with false runs fschange, clear('bar') and
   * rehash('toolbox').
   */
  public static void forceFcnTableUpdate(File create, boolean createFullRehash,
                                         File delete, boolean deleteFullRehash) {

    if (sMatlab == null) {
      return;
    }
    final int NOT_FOUND = -1;

    String toolboxDir = Matlab.matlabRoot() + File.separator
        + "toolbox";
    if (PlatformInfo.isWindows()) {
      toolboxDir = toolboxDir.toLowerCase();
    }

    String createPath = "";
    String deletePath = "";

    int createExtensionLoc = NOT_FOUND;

    int deleteExtensionLoc = NOT_FOUND;

    boolean requiresRehash = false;

    if (create != null) {
      StringBuffer buffer = new StringBuffer("fschange('");
      buffer.append(StringUtils.quoteSingleQuotes(create.getAbsolutePath()));
      buffer.append("');");
      sMatlab.evalNoOutput(buffer.toString());

    }

    if (delete != null) {
      StringBuffer buffer = new StringBuffer("fschange('");
      buffer.append(StringUtils.quoteSingleQuotes(delete.getAbsolutePath()));
      buffer.append("');");
      sMatlab.evalNoOutput(buffer.toString());

    }

    if (create != null) {
      createPath = create.getAbsolutePath();
      if (PlatformInfo.isWindows()) {
        createPath = createPath.toLowerCase();
      }
    }

    if (delete != null) {
      deletePath = delete.getAbsolutePath();
      if (PlatformInfo.isWindows()) {
        deletePath = deletePath.toLowerCase();
      }
    }

    if (create != null) {
      createExtensionLoc = getMatlabExtLoc(create.getName());
    }

    if (delete != null) {
      deleteExtensionLoc = getMatlabExtLoc(delete.getName());
    }

    if (createExtensionLoc > NOT_FOUND) {
      clearFunction(create.getName(), createExtensionLoc);

      if (createPath.startsWith(toolboxDir) && !createFullRehash) {
        requiresRehash = true;
      }
    }

    if (deleteExtensionLoc > NOT_FOUND) {
      clearFunction(delete.getName(), deleteExtensionLoc);

      if (deletePath.startsWith(toolboxDir) && !deleteFullRehash) {
        requiresRehash = true;
      }
    }

    if (requiresRehash) {
      sMatlab.evalNoOutput("rehash('toolbox');");
    }
  }

  /**
   * Returns where the extension starts, or -1. The length checks require at least one character
   * before it, so ".m" alone is not matched. Off Windows any name containing ".mex" counts, e.g.
   * "foo.mexglx" gives 3.
   */
  private static int getMatlabExtLoc(String fileName) {
    final int NOT_FOUND = -1;

    if ((fileName.endsWith(".m")) && (fileName.length() > 2)) {
      return fileName.lastIndexOf(".m");
    }
    if ((fileName.endsWith(".mdl")) && (fileName.length() > 4)) {
      return fileName.lastIndexOf(".mdl");
    }
    if ((fileName.endsWith(".p")) && (fileName.length() > 2)) {
      return fileName.lastIndexOf(".p");
    }
    if (!PlatformInfo.isWindows()) {
      return fileName.lastIndexOf(".mex");
    } else {
      if ((fileName.endsWith(".dll")) && (fileName.length() > 4)) {
        return fileName.lastIndexOf(".dll");
      } else {
        return NOT_FOUND;
      }
    }
  }

  /**
   * Clears the function named by the part before the extension; off Unix it is lowercased first,
   * so "Foo.m" gives clear('foo') on Windows and clear('Foo') on Unix.
   */
  private static void clearFunction(String fileName, int matlabExtensionIdx) {
    if ((fileName == null) || (matlabExtensionIdx <= -1)) {
      return;
    }
    if (!PlatformInfo.isUnix()) {
      fileName = fileName.toLowerCase();
    }
    sMatlab.evalNoOutput("clear('"
        + StringUtils.quoteSingleQuotes(fileName.substring(0, matlabExtensionIdx))
        + "');");
  }

  /**
   * Inner class so it can reach sThis.fListener; the reply type fixed at construction picks the
   * branch in completed().
   */
  class PathCallback implements CompletionObserver {

    int fReplyType;

    public PathCallback(int replyType) {
      fReplyType = replyType;
    }

    /**
     * Cuts at the earlier of the first '\n' and the first '\r'. Everything from there on is dropped.
     */
    private String stripTrailingNewLines(String str) {
      int newLineIndex = str.indexOf('\n');
      if (str.indexOf('\r') > -1
          && (newLineIndex == -1 || str.indexOf('\r') < newLineIndex)) {
        newLineIndex = str.indexOf('\r');
      }
      if (newLineIndex > -1) {
        str = str.substring(0, newLineIndex);
      }
      return str;
    }

    /**
     * Cwd and path replies update the cache only when the execution status is 0 and a message is
     * present, but listeners are notified either way. Event messages carry the new value under
     * "string" and are stored without newline stripping.
     */
    public void completed(int status,
                          Object message) {
      if (fReplyType == MatlabPath.SAVE_PATH_REPLY) {

        return;

      } else if (fReplyType == MatlabPath.NEW_CWD_REPLY) {
        if (Matlab.getExecutionStatus(status) == 0 && message != null) {
          sCwdPath = stripTrailingNewLines((String) message);
        }
        fireActionListener(sThis.fListener, CWD_EVENT);
      } else if (fReplyType == MatlabPath.NEW_PATH_REPLY) {
        if (Matlab.getExecutionStatus(status) == 0 && message != null) {
          String m = (String) message;
          updatePathArray(stripTrailingNewLines(m));
        }
        fireActionListener(sThis.fListener, PATH_EVENT);
      } else {

        MWMessage msg = (MWMessage) message;
        Integer id = (Integer) msg.findData("eventid", Integer.class);
        int eventid = id.intValue();

        if (eventid == Integer.MIN_VALUE) {
          updatePathArray((String) msg.findData("string", String.class));
          fireActionListener(sThis.fListener, PATH_EVENT);
        } else if (eventid == 1073741824) {
          sCwdPath = (String) msg.findData("string", String.class);
          fireActionListener(sThis.fListener, CWD_EVENT);
        }
      }
    }
  }
}
