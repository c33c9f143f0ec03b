package com.mathworks.mwt;

import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QSortAlgorithm;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Vector;

/**
 * All state is static and set up by the static initializer at the bottom; the file handling only
 * runs when sEnabled is true.
 */
public class MWFontHandler {

    private static final int DIALOG = 0;

    private static final int DIALOGINPUT = 1;

    private static final int SERIF = 2;

    private static final int SANSSERIF = 3;

    private static final int MONOSPACED = 4;

    private static Vector sIntersection;

    private static Vector sDifference;

    private static File sPropertiesFile;

    private static String sPropertiesFileContents;

    private static String sReferenceBlock;

    private static String sReferenceFontName;

    private static String sNl;

    private static String[] sStandardFontList = null;

    /**
     * The rewriting of the properties file is active only on Windows, outside the Microsoft VM,
     * under a 1.1 Java runtime. Every other platform gets the standard Java font behaviour.
     */
    private static boolean sEnabled = ((PlatformInfo.isWindows() && !PlatformInfo.isMicrosoftVM()) && System
            .getProperty("java.version").startsWith("1.1"));

    private static boolean sAlertEnabled = true;

    private static String Zero = null;

    private static String sReferenceFontNameZero = null;

    private static String sReferenceFontNameOne = null;

    private static final String[] FONT_NAMES = { "dialog", "dialoginput", "serif",
            "sansserif", "monospaced" };

    private static final int REFERENCE_FONT_INDEX = 0;

    private static final String REFERENCE_FONT = FONT_NAMES[REFERENCE_FONT_INDEX];

    private static String[] sLine0 = new String[5];

    private static String[] sDefaultFontNames = new String[5];

    private static String[] sDefaultFontEncodings = new String[5];

    /**
     * Return names of fonts on machine. One name per font family.
     */
    private static String[] getNativeNames() {
	// Only adjacent duplicates are dropped, so this relies on the native list grouping entries of
	// one family together. For example, "A","A","B" gives "A","B".
	String[] nativeFontNames = (String[]) NativeJava.GetAvailableFonts()[0];
	String names[] = new String[nativeFontNames.length];
	String lastName = "";
	int count = 0;
	for (int ii = 0; ii < nativeFontNames.length; ii++) {
	    if (!nativeFontNames[ii].equals(lastName)) {
		names[count] = nativeFontNames[ii];
		lastName = nativeFontNames[ii];
		count++;
	    }
	}
	String[] onlyNNames = new String[count];
	for (int ii = 0; ii < count; ii++)
	    onlyNNames[ii] = names[ii];
	return onlyNNames;
    }

    /**
     * Return names of fonts contained in font.properties[.xx_XX] target file.
     */
    private static String[] getFontPropertiesNames() {
	readPropertiesFile();
	Vector fontNames = new Vector();
	int index = -1;
	// This matches the header written by newFontBlock. A font therefore counts as present only
	// once this class has appended its block to the file.
	String fontNameMarker = "MathWorks:\"";
	String bigString = sPropertiesFileContents;
	while ((index = bigString.indexOf(fontNameMarker)) != -1) {
	    bigString = bigString.substring(index
		    + fontNameMarker.length());
	    String name = bigString.substring(0, bigString.indexOf("\""));
	    fontNames.addElement(name);
	}
	String[] fontNamesArray = new String[fontNames.size()];
	for (int ii = 0; ii < fontNames.size(); ii++) {
	    fontNamesArray[ii] = (String) fontNames.elementAt(ii);
	}
	return fontNamesArray;
    }

    /**
     * Calculate intersection and difference of names in target file and
     * underlying operating system.
     * 
     * <pre>
     *  fontsInProperties = ( &alpha;  &times;  &beta;  &chi; )
     *  fontsInOS         = ( &alpha;  &times;  &beta;     &delta; )
     *  
     *  Resulting set sets:
     *                     
     *     sIntersection  = ( &alpha; , &times; , &beta; )
     *     sDifference    = ( &delta; )
     * </pre>
     * 
     * <p>
     * Note: Function is "rerunnable", i.e., has the same effect if called
     * multiple times.
     */
    private static void calcIntAndDiff() {
	// Both sets are rebuilt from scratch, and the file is re-read each call. That is why calling
	// this again after a write picks up the new entries.
	sIntersection = new Vector();
	sDifference = new Vector();

	String[] fontNamesInProperties = getFontPropertiesNames();
	String[] nativeNames = getNativeNames();

	boolean found;

	for (int ii = 0; ii < nativeNames.length; ii++) {
	    found = false;
	    for (int jj = 0; jj < fontNamesInProperties.length; jj++) {
		if (nativeNames[ii].equals(fontNamesInProperties[jj])) {
		    found = true;
		    sIntersection.addElement(nativeNames[ii]);
		    break;
		}
	    }
	    if (!found) {
		sDifference.addElement(nativeNames[ii]);
	    }
	}
    }

    /**
     * Return array of font names present in the font.properties file *and* on
     * the OS.
     * 
     * @return String[] array defining intersection of sets.
     */
    private static String[] getIntersection() {
	if (sIntersection == null) {
	    calcIntAndDiff();
	}

	String names[] = new String[sIntersection.size()];

	for (int ii = 0; ii < sIntersection.size(); ii++) {
	    String tmp = (String) sIntersection.elementAt(ii);
	    names[ii] = tmp;
	}
	return names;
    }

    /**
     * Called to retrieve fonts that MATLAB can use. Includes standard Java
     * fonts plus AWT-capable fonts available on the system.
     * 
     * @return String[] array of compatible font names within MATLAB.
     */
    static public String[] getFontList() {
	// This refreshes the cached standard list on every call, which getJavaFontName also reads.
	sStandardFontList = Toolkit.getDefaultToolkit().getFontList();
	if (!sEnabled) {
	    return sStandardFontList;
	}
	String[] intersection = getIntersection();
	QSortAlgorithm sorter = new QSortAlgorithm();
	sorter.sort(intersection);

	int numberOfStandardFonts = sStandardFontList.length;
	int numberOfCompatibleFonts = intersection.length;
	// Standard Java fonts come first, in toolkit order, followed by the sorted compatible fonts.
	String[] fontList = new String[numberOfStandardFonts
		+ numberOfCompatibleFonts];
	for (int ii = 0; ii < numberOfStandardFonts; ii++) {
	    fontList[ii] = sStandardFontList[ii];
	}
	for (int ii = 0; ii < numberOfCompatibleFonts; ii++) {
	    fontList[ii + numberOfStandardFonts] = intersection[ii];
	}
	return fontList;
    }

    /**
     * Toggle alerting for the alert dialog.
     * 
     * @param alert
     *            True turns on the dialog, false turns it off.
     */
    static public void setAlertEnabled(boolean alert) {
	sAlertEnabled = alert;
    }

    /**
     * Called as a hook to the alert dialog that lets use know when changes to
     * the font list have taken effect.
     */
    static public void checkFontAvailability(Component component) {
	if (sEnabled && component != null) {
	    String[] tmp = getDifference();
	    if (tmp.length != 0 && sAlertEnabled) {
		int size = getFontList().length;
		// The default of 0 means the first run with any missing font shows the dialog. After that
		// it shows again only when the font count has grown since the last dialog.
		int oldSize = Prefs.getIntegerPref(
			"FontHandlerNumFontsLastDialog", 0);
		if (oldSize < size) {

		    Component tempo = component.getParent();
		    // The dialog needs an owning Frame, so this walks up the parents. If no Frame is
		    // found, nothing is shown and the preference is left unchanged.
		    while (tempo != null && !(tempo instanceof Frame)) {
			tempo = tempo.getParent();
		    }
		    if (tempo != null) {
			FontAlert fd = new FontAlert((Frame) tempo, MWTranslate
			        .intlString("font.message.title"), MWTranslate
			        .intlString("font.message.first")
			        + "\n\nhelp ideinitfonts\n\n"
			        + MWTranslate.intlString("font.message.second"));
			fd.start();

			Prefs.setIntegerPref("FontHandlerNumFontsLastDialog",
			        size);
		    }
		}

	    }
	}
    }

    /**
     * Return array defining set difference.
     * 
     * @see calcIntAndDiff
     * @return String[] array defining set difference.
     */
    static private String[] getDifference() {
	if (sDifference == null) {
	    calcIntAndDiff();
	}
	String names[] = new String[sDifference.size()];
	for (int ii = 0; ii < sDifference.size(); ii++) {
	    names[ii] = (String) sDifference.elementAt(ii);
	}
	return names;
    }

    /**
     * Index through properties file saving off reference block in the process
     * for later use and constructing 'Zero' default block. Reference block
     * consists of matrix/unicode/java-name entries.
     */
    static private void readPropertiesFile() {
	StringBuffer readFileBuffer = new StringBuffer("");
	StringBuffer readReferenceBlockBuffer = new StringBuffer("");
	int readReferenceBlockFontCount = 0;

	if (sPropertiesFile.exists()) {
            BufferedReader br = null;
	    try {
                br = new BufferedReader(new FileReader(sPropertiesFile));
                
		String textLine = null;
		while ((textLine = br.readLine()) != null) {
		    readFileBuffer.append(textLine).append(sNl);

		    // Reference lines are "dialog.<digit>..." entries plus "fontcharset.dialog." entries.
		    // They become the template for every added font.
		    if (textLine.startsWith(REFERENCE_FONT + ".")
			    && Character.isDigit(textLine.charAt(1 + REFERENCE_FONT.length()))) {
			readReferenceBlockBuffer.append(textLine).append(sNl);
			readReferenceBlockFontCount++;
		    }

		    if (textLine.startsWith("fontcharset." + REFERENCE_FONT + ".")) {
			readReferenceBlockBuffer.append(textLine).append(sNl);
			readReferenceBlockFontCount++;
		    }

		    for (int loop = 0; loop < FONT_NAMES.length; loop++) {
			// Only the first "<name>.0" line per logical font is kept. The array is never cleared,
			// so later re-reads keep the first value found.
			if (sLine0[loop] == null
				&& textLine.startsWith(FONT_NAMES[loop] + ".0")) {
			    sLine0[loop] = textLine;
			}
		    }
		}

	    } catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException(e.toString());
            } finally {
                if (br != null) {
                    try { br.close(); } catch (IOException ioe) {}
                }
            }
	}

	sPropertiesFileContents = new String(readFileBuffer);
	sReferenceBlock = new String(readReferenceBlockBuffer);

	// The reference name zero is the text between the first ".0=" and the first comma of the
	// block.
	int start = sReferenceBlock.indexOf(".0=");
	int end = sReferenceBlock.indexOf(',');
	sReferenceFontNameZero = sReferenceBlock.substring(start + 3, end);

	// A ".1=" name is parsed only when more than five reference lines were collected. Its comma is
	// searched from that entry onward.
	if (readReferenceBlockFontCount > FONT_NAMES.length) {
	    start = sReferenceBlock.indexOf(".1=");
	    end = sReferenceBlock.indexOf(',', start);
	    sReferenceFontNameOne = sReferenceBlock.substring(start + 3, end);
	}
	determineDefaultFontNames();
    }

    private static void determineDefaultFontNames() {
	for (int ii = 0; ii < FONT_NAMES.length; ii++) {
	    String line = null;
	    line = sLine0[ii];
	    if (line != null) {
		// A line such as "serif.0=Name,ENC" yields the name "Name" and the encoding "ENC".
		int start = line.indexOf("=");
		int end = line.indexOf(',');
		sDefaultFontNames[ii] = line.substring(start + 1, end);
		sDefaultFontEncodings[ii] = line.substring(end + 1);
	    }
	}
    }

    /**
     * Create sub-block of font reference block using specified font.
     * <P>
     * Ugly references to unicode for incompatible characters.
     * 
     * @param fontShortName
     *            Short name of font. Basis for JavaName.
     */
    static private String newFontBlock(String fontShortName) {

	String javaFontShortName = getUnicodeString(fontShortName);
	String javaName = getJavaFontNameUnfiltered(fontShortName);

	String header = "# Font entry added by The MathWorks:\""
	        + fontShortName + "\"";
	String data = sReferenceBlock;
	int last;
	// Each "dialog." becomes "<javaName>.", and the dot is kept. The loop ends because the tmw
	// name never contains "dialog.".
	while ((last = data.indexOf(REFERENCE_FONT + ".")) != -1) {
	    String first = data.substring(0, last);
	    String tail = data.substring(last + REFERENCE_FONT.length());
	    data = first + javaName + tail;
	}

	// When the font is itself the reference font, its name is left as is.
	if (!fontShortName.equals(sReferenceFontNameZero)) {
	    int position = 0;
	    while ((position = data.indexOf(sReferenceFontNameZero, position)) != -1) {
		String first = data.substring(0, position);
		String tail = data
		        .substring(position + sReferenceFontNameZero.length());
		data = first + javaFontShortName + tail;
		// The search resumes after the inserted text, so a replacement that contains the searched
		// name is not matched again.
		position += javaFontShortName.length() + 1;
	    }
	}

	if (sReferenceFontNameOne != null) {
	    if (!fontShortName.equals(sReferenceFontNameOne)) {
		int position = 0;
		while ((position = data.indexOf(sReferenceFontNameOne, position)) != -1) {
		    String first = data.substring(0, position);
		    String tail = data.substring(position
			    + sReferenceFontNameOne.length());
		    data = first + javaFontShortName + tail;
		    position += javaFontShortName.length() + 1;
		}
	    }
	}
	return header + sNl + data;
    }

    /**
     * Add missing font entries to properites file.
     */
    static public void addEntriesToFile() {
	if (sEnabled) {
	    if (addEntriesToFile(null)) {
		// This recomputes the sets only after a successful write, so the difference then excludes
		// the fonts just added.
		calcIntAndDiff();
	    }
	}
    }

    /**
     * Add missing font entries to properties file.
     * 
     * @param tempDirectory
     *            Alternate file to write the entries to, or null to append
     *            them to the properties file.
     * @return False if writing the file failed.
     */
    static public boolean addEntriesToFile(String tempDirectory) {
	if (sEnabled) {
	    // This is passed as FileWriter's append flag. The properties file is appended to, while an
	    // alternate file is truncated.
	    boolean overWrite = true;
	    String headerComments = "";

	    File file = sPropertiesFile;
	    if (tempDirectory != null) {
		file = new File(tempDirectory);
		overWrite = false;
		headerComments = "# Add the following to "
		        + sPropertiesFile.toString() + sNl + sNl;
	    }

	    boolean normalExit = true;
	    // This refreshes sDifference before it is used below. When nothing is missing, nothing is
	    // written and true is returned.
	    boolean sufficient;
	    try {
		sufficient = runtimeSufficiencyCheck();
	    } catch (RuntimeException e) {
		// A properties file that could not be read whole is not appended to.
		return false;
	    }
	    if (!sufficient) {
		StringBuffer buf = new StringBuffer("");
		for (int ii = 0; ii < sDifference.size(); ii++) {
		    buf.append(newFontBlock((String) sDifference.elementAt(ii)))
			    .append(sNl);
		}
		try {
		    // A read-only file has its attribute changed natively before it is opened.
		    if (!file.canWrite()) {
			NativeJava.changeFileAttribute(file.getAbsolutePath());
		    }

		    FileWriter outfile = new FileWriter(file.getAbsolutePath(),
			    overWrite);

		    try {
			outfile.write(headerComments);
			outfile.write(new String(buf));
		    } finally {
			outfile.close();
		    }

		} catch (Exception e) {
		    // Any exception, including one from the attribute change, only turns into a false
		    // result.
		    normalExit = false;
		}
	    }
	    return normalExit;
	}
	// When disabled, nothing is written and the call reports success.
	return true;
    }

    /**
     * Perform brief check of runtime sufficiency.
     * 
     * Calculate set difference and return true if difference is zero count.
     * 
     * @return boolean true if every OS font is in the properties file.
     */
    static private boolean runtimeSufficiencyCheck() {
	calcIntAndDiff();
	String[] tmp = getDifference();
	if (tmp.length != 0) {
	    return false;
	}
	return true;
    }

    /**
     * Convert string that contains non-ascii characters to all-ascii string by
     * expressing the non-ascii characters as unicodes preceded by backslash.
     * 
     * <PRE>
     * Examples:
     *               "Geh\u00F6o"   ==&gt;  "Geh\u00F6o",        value =  "Gehöo"
     *               "Keh\u00C0e"   ==&gt;  "Keh\u00C0e",        value =  "KehÀe"
     * </PRE>
     */
    static private String getUnicodeString(String fontName) {
	char[] charray = fontName.toCharArray();
	StringBuffer newName = new StringBuffer();
	for (int ii = 0; ii < charray.length; ii++) {
	    char symbol = charray[ii];
	    if (symbol < (char) 128) {
		newName.append(symbol);
		continue;
	    }
	    newName.append("\\u");

	    String stringSymbol = Integer.toHexString(symbol);
	    int buffer = 4 - stringSymbol.length();
	    for (int jj = 0; jj < buffer; jj++) {
		newName.append("0");
	    }
	    newName.append(stringSymbol);
	}
	return new String(newName);
    }

    /**
     * Return java name for a matlab name.
     * 
     * @param MatlabName
     *            MATLAB font name
     * @return String java name
     */
    static public String getJavaFontName(String MatlabName) {
	if (!sEnabled)
	    return MatlabName;

	// Names that are already mapped pass through. So do names matching a standard Java font,
	// ignoring case.
	if (MatlabName.startsWith("tmw"))
	    return MatlabName;
	if (sStandardFontList == null)
	    sStandardFontList = Toolkit.getDefaultToolkit().getFontList();
	for (int ii = 0; ii < sStandardFontList.length; ii++)
	    if (MatlabName.toUpperCase().equals(
		    sStandardFontList[ii].toUpperCase()))
		return MatlabName;
	return getJavaFontNameUnfiltered(MatlabName);
    }

    static private String getJavaFontNameUnfiltered(String nativeName) {
	if (sEnabled) {

	    // The hash is taken of the upper-cased name, so "arial" and "ARIAL" map to the same tmw
	    // name. The mapping cannot be inverted directly, so callers rehash candidate names to
	    // reverse it.
	    int hashCode = nativeName.toUpperCase().hashCode();
	    if (hashCode < 0)
		hashCode = -hashCode;
	    return "tmw" + hashCode;
	} else {
	    return nativeName;
	}
    }

    /**
     * Return native name for custom java font.
     * 
     * @param JavaName
     *            Java font name
     * @return String native name
     */
    static private String getNativeFontName(String JavaName) {
	if (!sEnabled)
	    return JavaName;
	if (!JavaName.startsWith("tmw"))
	    return JavaName;

	String name = null;
	String[] fontList = getFontList();
	// This is reversed by rehashing every listed font. It returns null when no listed font
	// produces JavaName.
	for (int ii = 0; ii < fontList.length; ii++) {
	    String tmpName = getJavaFontNameUnfiltered(fontList[ii]);
	    if (tmpName.equals(JavaName)) {
		name = fontList[ii];
		break;
	    }
	}
	return name;
    }

    /**
     * Return OS font name for MATLAB font name argument. Will be serif, etc for
     * all font related properites file entries.
     * 
     * @param MatlabName
     *            MATLAB font name
     * @return String OS font name
     */
    static public String getOSFontName(String MatlabName) {

	// The native name of dialog is computed first. It is the fallback for names that are neither
	// logical nor tmw names, and for tmw names with no matching font.
	String name = translatePureJavaToOS(FONT_NAMES[REFERENCE_FONT_INDEX]);
	if (!sEnabled)
	    return MatlabName;

	String tmp = null;
	tmp = translatePureJavaToOS(MatlabName);
	if (tmp != null)
	    return escapesToUnicode(tmp);
	if (!MatlabName.startsWith("tmw"))
	    return escapesToUnicode(name);
	String[] fontList = getFontList();
	for (int ii = 0; ii < fontList.length; ii++) {
	    String tmpName = getJavaFontNameUnfiltered(fontList[ii]);
	    if (tmpName.equals(MatlabName)) {
		name = fontList[ii];
		break;
	    }
	}
	return escapesToUnicode(name);

    }

    /**
     * Returns OS font encoding for MATLAB font name argument.
     * 
     * @param MatlabName
     *            MATLAB font name
     * @return String OS font encoding
     */
    static public String getOSFontEncoding(String MatlabName) {

	// The result may be null when disabled, or when the file had no ".0" line for the font.
	if (!sEnabled)
	    return null;
	for (int loop = 0; loop < FONT_NAMES.length; loop++) {
	    if (MatlabName.equalsIgnoreCase(FONT_NAMES[loop])) {
		return sDefaultFontEncodings[loop];
	    }
	}
	// Names that are not logical names use dialog's encoding.
	return sDefaultFontEncodings[0];
    }

    /**
     * Return true font name available to the OS for a requested pure java font
     * name.
     * 
     * @param javaFontName
     *            One of pure java fonts.
     * @return String OS name.
     */
    static private String translatePureJavaToOS(String javaFontName) {

	for (int loop = 0; loop < FONT_NAMES.length; loop++) {
	    if (javaFontName.equalsIgnoreCase(FONT_NAMES[loop])) {
		return sDefaultFontNames[loop];
	    }
	}
	return null;
    }

    /**
     * Return new font. Simple replacement for Font constructor. In principle,
     * would let user request any OS font by jar-MATLAB name.
     * 
     * @see Font
     */
    static public Font newFont(String name, int style, int size) {
	return newFont(new String[] { name }, style, size);
    }

    /**
     * Return new font. Allows user to look through several possibilities for a
     * valid and hopefully intended font.
     * 
     * @param names
     *            array of font names. MATLAB names.
     * @return font for the first available name, otherwise plain 12 point
     *         dialog
     * @see Font
     */
    static public Font newFont(String[] names, int style, int size) {

	String[] fontList = getFontList();

	String selected = null;
	// The order of names decides the result: the first name present in the font list, ignoring
	// case, wins.
	for (int ii = 0; ii < names.length; ii++) {
	    for (int jj = 0; jj < fontList.length; jj++) {
		if (names[ii].toUpperCase().equals(fontList[jj].toUpperCase())) {
		    selected = names[ii];
		    break;
		}
	    }
	    if (selected != null) {
		break;
	    }
	}
	if (selected != null) {
	    return new Font(getJavaFontName(selected), style, size);
	}
	// The fallback ignores the requested style and size.
	return new Font(FONT_NAMES[REFERENCE_FONT_INDEX], Font.PLAIN, 12);
    }

    /**
     * Convert a string containing escape codes to unicodes.
     */
    static public String escapesToUnicode(String os_font_name) {
	StringBuffer buf = new StringBuffer();
	// A null name is replaced by dialog's native name, which can itself be null.
	if (os_font_name == null)
	    os_font_name = MWFontHandler.translatePureJavaToOS(FONT_NAMES[0]);
	EscapeHandler er = new EscapeHandler(new StringReader(os_font_name));
	try {
	    int x = er.read();
	    // An IOException stops the read, and the characters decoded so far are returned.
	    while (x != -1) {
		buf.append((char) (x));
		x = er.read();
	    }
	} catch (IOException e) {
	}
	return buf.toString();
    }

    static {

	String language = Locale.getDefault().getLanguage();
	String country = Locale.getDefault().getCountry();

	File libDir = new File(System.getProperty("java.home"), "lib");
	File propertiesFileDefault = new File(libDir, "font.properties");
	File propertiesFileLanguage = new File(libDir, "font.properties."
	        + language);
	File propertiesFileLocale = new File(libDir, "font.properties."
	        + language + "_" + country);

	// The lookup prefers font.properties.<lang>_<COUNTRY>, then font.properties.<lang>, then plain
	// font.properties.
	sPropertiesFile = propertiesFileDefault;
	if (propertiesFileLocale.exists()) {
	    sPropertiesFile = propertiesFileLocale;
	} else if (propertiesFileLanguage.exists()) {
	    sPropertiesFile = propertiesFileLanguage;
	}
	// The line separator must be set before addEntriesToFile, because reading and writing the file
	// append it to every line.
	sNl = System.getProperty("line.separator");

	// This runs at class load, so the first use of the class may append missing fonts to the
	// properties file.
	addEntriesToFile();
    }
}
