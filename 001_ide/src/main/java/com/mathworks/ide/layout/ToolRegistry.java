/*
 * Maps integer tool IDs to object factories and groups those IDs into named pages of a tool
 * palette. The static initializer fills the shared factory table with fixed IDs for the built-in
 * controls. It then scans a directory on disk for .jar and .list files, recording each as an
 * unbuilt page under its lower-cased base name, and builds one UIControl page. Each instance wraps
 * either that jar/list table or the UIControl table. getPage turns an unbuilt entry into an int[]
 * of fresh IDs on first request and caches it back into the table. The static lookups resolve any
 * ID through the shared factory table.
 */
package com.mathworks.ide.layout;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.jarloader.JarInfo;
import com.mathworks.util.jarloader.JarLoader;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ToolRegistry {

    static final String STANDARD_NAME = "Standard";
    private static final String STANDARD_ICON_PATH =
        "/com/mathworks/ide/layout/lowidgets/resources/";
    private static final String ICON_SUFFIX = "icon.gif";
    /**
     * Parallel with STANDARD_NAMES and STANDARD_ICON_NAMES: index i of each array describes one
     * tool, so all three must keep the same length and order, because buildStandardFactories reads
     * them by position.
     */
    private static final int[] STANDARD_ID_VALUES = { 
	9,
	10,
	11,
	12,
	15,
	22,
	16,
	13,
	14,
	18,
	17,
	19,
	64,
	21,
	20,
	66
    };
    private static final String[] STANDARD_NAMES = {
	"Push Button",
	"Toggle Button",
	"Checkbox",
	"Radio Button",
	"Text Area",
	"Text Field",
	"Label",
	"Listbox",
	"Scrollbar",
	"Popup Menu",
	"Groupbox",
	"Tab Panel",
	"Card Panel",
	"Combobox",
	"Tree View",
	"Table",
    };
    private static final String[] STANDARD_ICON_NAMES = {
	STANDARD_ICON_PATH + "buttonicon.gif",
	STANDARD_ICON_PATH + "togglebuttonicon.gif",
	STANDARD_ICON_PATH + "checkboxicon.gif", 
	STANDARD_ICON_PATH + "radiobuttonicon.gif",
	STANDARD_ICON_PATH + "edittexticon.gif",
	STANDARD_ICON_PATH + "textfieldicon.gif",
	STANDARD_ICON_PATH + "texticon.gif",
	STANDARD_ICON_PATH + "listboxicon.gif",
	STANDARD_ICON_PATH + "scrollbaricon.gif",
	STANDARD_ICON_PATH + "popupmenuicon.gif",
	STANDARD_ICON_PATH + "panelicon.gif",
	STANDARD_ICON_PATH + "tabpanelicon.gif",
	STANDARD_ICON_PATH + "cardpanelicon.gif",
	STANDARD_ICON_PATH + "comboboxicon.gif",
	STANDARD_ICON_PATH + "treeviewicon.gif",
	STANDARD_ICON_PATH + "tableicon.gif",
    };

    private static final String EXTRAS_NAME = "Special";
    private static final String EXTRAS_ICON_PATH =
        "lowidgets/resources/";
    /**
     * Parallel with EXTRAS_NAMES and EXTRAS_ICON_NAMES, read by position just like the standard
     * arrays.
     */
    private static final int[] EXTRAS_ID_VALUES = { 
	67,
	68
    };
    private static final String[] EXTRAS_NAMES = {
	"Array View",
	"TeX View"
    };
    private static final String[] EXTRAS_ICON_NAMES = {
	STANDARD_ICON_PATH + "arrayviewicon.gif", 
	STANDARD_ICON_PATH + "texviewicon.gif", 
    };

    private static final String SPECIAL_ICON_PATH = "/com/mathworks/ide/resources/";
    /**
     * IDs 0 and 1 pair by position with SPECIAL_NAMES and SPECIAL_ICON_NAMES; getSpecialPage
     * returns either this whole array or SELECT_ONLY_VALUES, which keeps only ID 0.
     */
    private static final int[] SPECIAL_ID_VALUES = { 0,
						     1 };
    private static final int[] SELECT_ONLY_VALUES = { 0 };
    /**
     * These labels are read from LayoutEditor.sLayoutBundle during class initialization, so that
     * bundle must be usable before this class is first touched.
     */
    private static final String[] SPECIAL_NAMES = { LayoutEditor.sLayoutBundle.getString("label.select"),
						    LayoutEditor.sLayoutBundle.getString("label.connect")
    };
    private static final String[] SPECIAL_ICON_NAMES = {
	SPECIAL_ICON_PATH + "selecticon.gif",
	SPECIAL_ICON_PATH + "handicon.gif"
    };

    private static final String UICONTROL_NAME = "UIControl";
    /**
     * Parallel with UICONTROL_NAMES, UICONTROL_STRINGS and UICONTROL_ICON_NAMES; index i of all
     * four goes into one GObjectFactory. Styles are not in ascending order, e.g. index 1 (toggle
     * button) carries style 9.
     */
    private static final int[] UICONTROL_STYLES = {
	 0,
	 9,
	 2,
	 3,
	 4,
	 5,
	 1,
	 6,
	 8,
	 7,
	 10
    };
    private static final String[] UICONTROL_NAMES = {
	 LayoutEditor.sLayoutBundle.getString("uicontrol.push_button"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.toggle_button"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.radio_button"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.checkbox"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.edit_text"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.static_text"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.slider"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.frame"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.listbox"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.popupmenu"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.axes")
    };
    /**
     * Entries 6, 7 and 10 (slider, frame, axes) are null where the others repeat the name; each
     * value, null included, is handed as is to its GObjectFactory.
     */
    private static final String[] UICONTROL_STRINGS = {
	 LayoutEditor.sLayoutBundle.getString("uicontrol.push_button"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.toggle_button"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.radio_button"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.checkbox"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.edit_text"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.static_text"),
	 null,
	 null, 
	 LayoutEditor.sLayoutBundle.getString("uicontrol.listbox"),
	 LayoutEditor.sLayoutBundle.getString("uicontrol.popupmenu"),
	 null
    };
    private static final String[] UICONTROL_ICON_NAMES = {
	STANDARD_ICON_PATH + "buttonicon.gif",
	STANDARD_ICON_PATH + "togglebuttonicon.gif",
	STANDARD_ICON_PATH + "radiobuttonicon.gif",
	STANDARD_ICON_PATH + "checkboxicon.gif", 
	STANDARD_ICON_PATH + "edittexticon.gif",
	STANDARD_ICON_PATH + "texticon.gif", 
	STANDARD_ICON_PATH + "scrollbaricon.gif", 
	STANDARD_ICON_PATH + "panelicon.gif", 
	STANDARD_ICON_PATH + "listboxicon.gif",
	STANDARD_ICON_PATH + "popupmenuicon.gif",
	STANDARD_ICON_PATH + "axesicon.gif", 
    };

    private static boolean sDebug = false;
    /**
     * Shared by every instance: maps every known tool ID, fixed or generated, to its
     * ObjectFactory.
     */
    private static IntHashtable sFactoryTable = new IntHashtable(32);
    /**
     * Source of IDs for pages built at run time; starts above every fixed ID and only ever
     * increments, one per tool.
     */
    private static int sNextID = 4096;
    /**
     * Lower-cased page name to an int[] of built IDs, a JarInfo, or a String file path; getPage
     * replaces the last two with an int[] once built.
     */
    private static Hashtable sJarTable;
    private static Hashtable sUIControlTable;
    /**
     * Holds the table reference passed in, not a copy, so instances made from the same static
     * table see each other's built pages.
     */
    private Hashtable fToolTable;
    private String fName;

    static {
	initToolRegistry();
    }

    /**
     * Order matters: fixed factories first, then the jar table, then the "standard" and "special"
     * pages are put last, so they override a jar or list file with either base name (e.g.
     * special.jar). The UIControl page then takes IDs from sNextID.
     */
    private static synchronized void initToolRegistry() {
	buildStandardFactories(STANDARD_ID_VALUES, STANDARD_NAMES, STANDARD_ICON_NAMES);
	buildStandardFactories(EXTRAS_ID_VALUES, EXTRAS_NAMES, EXTRAS_ICON_NAMES);
	buildStandardFactories(SPECIAL_ID_VALUES, SPECIAL_NAMES, SPECIAL_ICON_NAMES);
	sJarTable = null;
	sJarTable = buildJarTable();
	// buildJarTable returns null when no tool directory or no files are found; an empty table
	// still lets the built-in pages be added.
	if (sJarTable == null)
	    sJarTable = new Hashtable(1);
	sJarTable.put(STANDARD_NAME.toLowerCase(), STANDARD_ID_VALUES);
	sJarTable.put(EXTRAS_NAME.toLowerCase(), EXTRAS_ID_VALUES);

	// On the first run sNextID is 4096 and there are 11 entries, so the UIControl page gets IDs
	// 4096 to 4106 and sNextID ends at 4107.
	int[] stdIDs = buildUIControlPage(UICONTROL_NAMES, UICONTROL_ICON_NAMES, 
					  UICONTROL_STYLES, UICONTROL_STRINGS);
	sUIControlTable = new Hashtable(1);
	sUIControlTable.put(UICONTROL_NAME.toLowerCase(), stdIDs);
    }

    /**
     * endsWith is case-sensitive, which is why buildJarTable makes a separate ".JAR" pass.
     */
    private static class FileExtension implements FilenameFilter {
	private String extension;

	FileExtension(String extension) {
	    this.extension = extension;
	}

	public boolean accept(File dir, String name) {
	    return name.endsWith(extension);
	}
    }

    /**
     * Tries three places in order: a "beans" directory beside the directory holding ide.jar on the
     * class path, then user.dir/java/beans, then user.dir/Tools. Returns null if none is a
     * directory or it has neither .jar nor .list files. Jars are loaded here into JarInfo; list
     * files are kept as paths and read later.
     */
    private static Hashtable buildJarTable() {
	debug("Starting to search for tool pages...");
	File beansDir = null;
	String thisJar = System.getProperty("java.class.path");
	int index = thisJar.indexOf("ide.jar");
	if (index != -1) {
	    debug("Found ide.jar in class path.");
	    // lastIndexOf searches backward from index for the separator; it gives -1 when ide.jar is
	    // in the first entry, so the entry start becomes 0.
	    int separatorIndex = thisJar.lastIndexOf(System.getProperty("path.separator"), index);
	    // The substring ends at index - 1, dropping the file separator before "ide.jar". E.g.
	    // "a.jar:/opt/x/ide.jar" with ':' gives separatorIndex 5 and index 13, so the directory is
	    // substring(6, 12) = "/opt/x". A bare "ide.jar" entry gives -1 + 1 < -1, which is false,
	    // so it is rejected.
	    if (separatorIndex + 1 < index - 1) {
		debug("Extracting full path of ide.jar.");
		thisJar = thisJar.substring(separatorIndex + 1, index - 1);
		if (PlatformInfo.getPlatform() == 1) {
		    thisJar = thisJar.replace('/','\\');
		}
		File classesDir = new File(thisJar);
		debug("   jar dir: " + classesDir);
		// The beans directory sits beside the jar's directory: "/opt/x" has parent "/opt", giving
		// "/opt/beans".
		String classesDirParent = classesDir.getParent();
		if (classesDirParent != null) {
		    File javaDir = new File(classesDirParent);
		    debug("  java dir: " + javaDir);
		    beansDir = new File(javaDir, "beans");
		    debug("  bean dir: " + beansDir);
		}
		else
		    debug("jar directory has no parent.");
	    }
	    else {
		debug("This isn't the ide.jar I'm looking for...");
	    }
	}
	else
	    debug("Did not find ide.jar in class path.");
	
	if ((beansDir == null) || (!beansDir.isDirectory())) {
	    // Give beans directory under current directory a crack.
	    debug("Looking in the user directory.");
	    thisJar = System.getProperty("user.dir");
	    File classesDir = new File(thisJar);
	    debug("  user dir: " + classesDir);
	    File javaDir = new File(classesDir, "java");
	    debug("  java dir: " + javaDir);
	    if (javaDir.isDirectory()) {
		beansDir = new File(javaDir, "beans");
		debug("  bean dir: " + beansDir);
	    }
	}

	if ((beansDir == null) || (!beansDir.isDirectory())) {
	    // Let's try one last time.
	    debug("Looking for the Tools directory.");
	    thisJar = System.getProperty("user.dir");
	    File classesDir = new File(thisJar);
	    beansDir = new File(classesDir, "Tools");
	    debug("  bean dir: " + beansDir);
	}

	if ((beansDir == null) || (!beansDir.isDirectory())) {
	    debug(beansDir + " is not a directory.");
	    debug("Giving up.");
	    return null;
	}
	debug("Looking for jar files in " + beansDir);
	// ".JAR" is only tried when there is no lower-case match, so a directory with both only yields
	// the lower-case jars.
	String[] files = beansDir.list(new FileExtension(".jar"));
	if (files.length == 0) {
	    debug("No lower-case .jar extensions found.");
	    files = beansDir.list(new FileExtension(".JAR"));
	    if (files.length == 0) {
		debug("No upper-case .JAR extensions found.");
	    }
	    else
		debug("Found " + files.length + " jar file(s).");
	}
	else
	    debug("Found " + files.length + " jar file(s).");
	String[] jarFiles = files;

	debug("Looking for list files in " + beansDir + ".");
	files = beansDir.list(new FileExtension(".list"));
	if (files.length == 0) {
	    debug("No .list extensions found.");
	}
	else {
	    debug("Found " + files.length + " list file(s).");
	}
	String[] listFiles = files;

	if (jarFiles.length + listFiles.length == 0) {
	    debug("Giving up.");
	    return null;
	}
	else {
	    Hashtable table = new Hashtable(jarFiles.length + listFiles.length + 1);
	    if (jarFiles.length > 0) {
		for (int i=0; i < jarFiles.length; i++) {
		    String filename = beansDir.getPath() + File.separatorChar + jarFiles[i];
		    debug(filename);
		    JarInfo jarInfo = buildJarInfo(filename);
		    if (jarInfo != null) {
			// Key is the file name without its four-character extension, lower-cased, e.g.
			// "MyTools.jar" becomes "mytools". Jars that fail to load are left out. Because list
			// files are put afterwards, a .list file with the same base name replaces the jar
			// entry.
			table.put(jarFiles[i].substring(0, jarFiles[i].length() - 4).toLowerCase(), jarInfo);
		    }
		}
	    }
	    if (listFiles.length > 0) {
		for (int i=0; i < listFiles.length; i++) {
		    String filename = beansDir.getPath() + File.separatorChar + listFiles[i];
		    debug(filename);
		    // Strips the five-character ".list" and stores the full path, so the class list is
		    // read only when getPage first asks for this page.
		    table.put(listFiles[i].substring(0, listFiles[i].length() - 5).toLowerCase(), filename);
		}
	    }
	    debug("Tool pages completed.");
	    return table;
	}
    }

    /**
     * Returns null when the loader returns null or throws. A JarInfo with zero beans is still
     * returned, after a message is printed. Each message is formatted with the jar path as its
     * first argument and printed to standard output.
     */
    private static JarInfo buildJarInfo(String jarname) {
	debug("  loading " + jarname);
	Object args[] = {jarname};
	JarInfo jarInfo = null;
	try {
	    JarLoader jarLoader = new JarLoader(jarname);

	    jarInfo = jarLoader.loadJar();
	    if (jarInfo == null) {
		String errmsg = MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.file_did_not_load"), args);
		System.out.println(errmsg);
	    }
	    else if (jarInfo.getCount() == 0) {
		String errmsg = MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.file_contains_no_beans"), args);
		System.out.println(errmsg);
	    }
 	} catch (Exception e) {
	    String errmsg = MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.file_caused_exceptions"), args);
	    System.out.println(errmsg);
	    System.out.println("    " + e);
	}
	return jarInfo;
    }

    /**
     * Reads one class name per line, trimmed, skipping blank lines and lines starting with '#'.
     * Returns the classes that Class.forName could load, in file order; each failure is printed
     * and skipped. Gives an empty array if every name fails, and null if the file has no names or
     * cannot be read.
     */
    private static Class[] buildClassList(String listName) {
	debug("  reading " + listName);
	Class[] theClasses = null;
	Reader fileReader = null;
	try {
	    fileReader = new FileReader(listName);
	    
	    // Read the whole file into one string.
	    char[] charBuffer = new char[1024]; 
	    String classList = new String("");
	    int charctr = 0;
	    // Reads 1024-character chunks until read returns -1 at end of file.
	    while (charctr != -1) {
		charctr = fileReader.read(charBuffer);
		if (charctr != -1)
		    classList = classList + new String(charBuffer, 0, charctr);
	    }
	  
	    if (classList.length() > 0) {
		String newline = System.getProperty("line.separator");
		// Falls back to "\n" when the platform separator never occurs, e.g. a "\n"-only file read
		// where the separator is "\r\n".
		if (classList.indexOf(newline) == -1) {
		    debug("No line separators found, assume UNIX newlines.");
		    newline = "\n";
		}
		    
		int startIndex = 0;
		int newlineIndex;
		Vector classVector = new Vector(10);
		int lineno = 1;
		while ((newlineIndex = classList.indexOf(newline, startIndex)) != -1) {
		    String tempClass = classList.substring(startIndex, newlineIndex).trim();
		    debug("Line " + lineno + ": " + tempClass);
		    if (!tempClass.startsWith("#") && tempClass.length() > 0)
			classVector.addElement(tempClass);
		    // Skips one character; with a two-character separator the second character starts the
		    // next line, and trim removes it.
		    startIndex = newlineIndex + 1;
		    lineno = lineno + 1;
		}
		// Handles a last line that has no trailing separator.
		if (startIndex < classList.length()) {
		    // There's a little extra at the end...
		    String tempClass = classList.substring(startIndex).trim();
		    debug("Line " + lineno + " (w/o CR): " + tempClass);
		    if (!tempClass.startsWith("#") && tempClass.length() > 0)
			classVector.addElement(tempClass);
		}
		if (classVector.size() > 0) {
		    theClasses = new Class[classVector.size()];
		    Enumeration classEnum = classVector.elements();
		    int ctr = 0;
		    while (classEnum.hasMoreElements()) {
			String className = (String)classEnum.nextElement();
			debug("looking for: " + className);
			try {
			    theClasses[ctr] = Class.forName(className);
			    ctr = ctr + 1;
			} catch (Exception e) {
			    Object args[] = {listName};
			    String errmsg = MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.file_caused_exceptions"), args);
			    System.out.println(errmsg);
			    System.out.println("    " + e);
			}
		    }
		    // Shrinks the array to the classes actually loaded: three names with one failure leave
		    // an array of length 2.
		    if (ctr < theClasses.length) {
			Class[] tempClass = theClasses;
			theClasses = new Class[ctr];
			System.arraycopy(tempClass, 0, theClasses, 0, ctr); 
			tempClass = null;
		    }
		}
	    } 
	} catch (Exception e) {
	    theClasses = null;
	    Object args[] = {listName};
	    String errmsg = MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.file_caused_exceptions"), args);
	    System.out.println(errmsg);
	    System.out.println("    " + e);
	} finally {
	    if (fileReader != null) {
		try {
		    fileReader.close();
		} catch (Exception e) {
		}
	    }
	}
	return theClasses;
    }

    /**
     * Loops over isValues, so names and icons must be at least as long. Keys are the fixed IDs, so
     * a rerun replaces the earlier factories rather than adding new ones.
     */
    static void buildStandardFactories(int[] isValues, String[] names, String[] icons) {
	int length = isValues.length;
	for (int ctr=0; ctr<length; ctr++) {
	    sFactoryTable.put(isValues[ctr], new ControlFactory(isValues[ctr], names[ctr], icons[ctr]));
	}
    }

    /**
     * Assigns consecutive IDs from sNextID, one GObjectFactory per index of the four parallel
     * arrays.
     */
    static int[] buildUIControlPage(String[] names, String[] icons, int[] styles, String[] strings) {
	int length = names.length;
	int[] result = new int[length];
	for (int ctr=0; ctr<length; ctr++) {
	    result[ctr] = sNextID;
	    sNextID = sNextID + 1;
	    sFactoryTable.put(result[ctr], new GObjectFactory(names[ctr], icons[ctr], styles[ctr], strings[ctr]));
	}
	return result;
    }

    /**
     * One ID per bean in the jar; a jar with zero beans gives an empty array, which getPage then
     * caches as an empty page.
     */
    static int[] buildPage(JarInfo jarInfo) {
	int length = jarInfo.getCount();
	int[] result = new int[length];
	for (int ctr=0; ctr<length; ctr++) {
	    result[ctr] = sNextID;
 	    sNextID = sNextID + 1;
	    sFactoryTable.put(result[ctr], new JarBeanFactory(jarInfo, ctr));
	}
	return result;
    }

    /**
     * One ID and ClassBeanFactory per class, in the order buildClassList loaded them.
     */
    static int[] buildPage(Class[] classes) {
	int length = classes.length;
	int[] result = new int[length];
	for (int ctr=0; ctr<length; ctr++) {
	    result[ctr] = sNextID;
 	    sNextID = sNextID + 1;
	    sFactoryTable.put(result[ctr], new ClassBeanFactory(classes[ctr]));	
	}
	return result;
    }

    /**
     * An ID with no factory yields null; getName, getImageResource and getType fall back the same
     * way to "", null and 0.
     */
    static Object buildObject(int toolID) {
	ObjectFactory of = (ObjectFactory)sFactoryTable.get(toolID);
	if (of != null)
	    return of.buildObject();
	else
	    return null;
    }

    static String getName(int toolID) {
	ObjectFactory of = (ObjectFactory)sFactoryTable.get(toolID);
	if (of != null)
	    return of.getName();
	else
	    return "";
    }

    static MWImageResource getImageResource(int toolID) {
	ObjectFactory of = (ObjectFactory)sFactoryTable.get(toolID);
	if (of != null)
	    return of.getImageResource();
	else
	    return null;
    }

    static int getType(int toolID) {
	ObjectFactory of = (ObjectFactory)sFactoryTable.get(toolID);
	if (of != null)
	    return of.getType();
	else
	    return 0;
    }

    /**
     * Returns the shared static arrays themselves rather than copies.
     */
    static int[] getSpecialPage(boolean all) {
	return all ? SPECIAL_ID_VALUES : SELECT_ONLY_VALUES;
    }

    private ToolRegistry(Hashtable table, String name) {
	fToolTable = table;
	fName = name;
    }

    /**
     * Gives the page named at construction: "standard" or "uicontrol".
     */
    int[] getDefaultPage() {
	return getPage(fName);
    }

    /**
     * Keys are lower-cased, so callers must pass lower-case names. Unbuilt entries are built on
     * first request and replaced by their int[], so later calls return the cached array. An entry
     * whose file fails to load is removed, so later calls return null without retrying. Unknown
     * names also return null.
     */
    synchronized int[] getPage(String name) {
	Object theVal = fToolTable.get(name);
	if (theVal == null)
	    return null;
	else if (theVal instanceof int[]) {
	    return (int[])theVal;
	}
	else if (theVal instanceof JarInfo) {
	    int[] newPage = buildPage((JarInfo)theVal);
	    if (newPage == null)
		fToolTable.remove(name);
	    else
		fToolTable.put(name, newPage);
	    return newPage;
	}
	else if (theVal instanceof String) {
	    String theFilename = (String)theVal;
	    // The extension checks are case-sensitive; a path matching neither ".jar" nor ".list"
	    // stays in the table and returns null.
	    if (theFilename.endsWith(".jar")) {
		JarInfo jarInfo = buildJarInfo(theFilename);
		if (jarInfo == null)
		    fToolTable.remove(name);
		else {
		    int[] newPage = buildPage(jarInfo);
		    if (newPage == null)
			fToolTable.remove(name);
		    else
			fToolTable.put(name, newPage);
		    return newPage;
		}
	    }
	    else if (theFilename.endsWith(".list")) {
		Class[] theClasses = buildClassList(theFilename);
		if (theClasses == null)
		    fToolTable.remove(name);
		else {
		    int[] newPage = buildPage(theClasses);
		    if (newPage == null)
			fToolTable.remove(name);
		    else
			fToolTable.put(name, newPage);
		    return newPage;
		}
	    }
	}
	return null;
    }

    /**
     * Counts every page entry, built or not.
     */
    int getPageCount() {
	return fToolTable.size();
    }

    Enumeration pages() {
	return fToolTable.keys();
    }

    /**
     * Each call makes a new wrapper, but all of them share sJarTable, so a page built through one
     * is visible to all.
     */
    static ToolRegistry getStandardToolRegistry() {
	return new ToolRegistry(sJarTable, STANDARD_NAME.toLowerCase());
    }

    static ToolRegistry getUIControlToolRegistry() {
	return new ToolRegistry(sUIControlTable, UICONTROL_NAME.toLowerCase());
    }

    private static void debug(Object o) {
	if (sDebug)
	    System.out.println(o);
    }

    // This method exists for debugging.
    public static void main(String[] args) {
	// Rerunning initialization rebuilds the fixed factories and both page tables, and gives the
	// UIControl page fresh IDs after those of the first run.
	sDebug = true;
	initToolRegistry();
	sDebug = false;
    }

}
