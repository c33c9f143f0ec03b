/*
 * Maps font names between the AWT font list and the native Windows font list, and on runtimes
 * where sJava1 holds it appends entries to the JRE font.properties file so that native fonts
 * without one become usable. The static initializer picks the locale's properties file and calls
 * addEntriesToFile, which reads it, splits the native fonts into those already marked in it and
 * those not, and writes a block for each unmarked font based on the dialog font's lines.
 * getFontList, newFont, getJavaFontName, getOSFontName and getOSFontEncoding then answer callers
 * from static caches. The default names and encodings are filled only when readPropertiesFile
 * runs, which the initializer triggers only on Windows.
 */
package com.mathworks.mwt;

import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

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

public class MWFontHandler
{
    /**
     * Native font names that do (sIntersection) or do not (sDifference) have a marker comment in
     * the properties contents; null until calcIntAndDiff runs, and each later run replaces both.
     */
    private static Vector sIntersection, sDifference;
    private static File     sPropertiesFile;                    // The properties file pertaining to the current locale
    private static File     sEnglishPropertiesFile;             // The properties file pertaining to English
    private static String   sPropertiesFileContents;            // The contents of the properties file read in from disk
    private static String   sReferenceBlock;                    // The lines from the properties file pertaining to the REFERENCE_FONT
    private static String   sReferenceFontName;
    private static String   sNl;

    private static String[] sStandardFontList = null;           // Java's list of allowed fonts
    private static String[] sCalculatedFontList = null;         // The list that is actually returned
    /**
     * True only when not on the Microsoft VM and PlatformInfo.getVersion() is 1 or 2; it gates
     * file editing, name hashing and the alert.
     */
    private static boolean  sJava1 = !PlatformInfo.isMicrosoftVM() &&
                                     (PlatformInfo.getVersion() == 2 || PlatformInfo.getVersion() == 1);
    private static boolean  sAlertEnabled = true;

    private static String Zero = null;
    /**
     * Face names parsed from the reference font's ".0=" and ".1=" lines; newFontBlock replaces
     * them with the new font's name.
     */
    private static String sReferenceFontNameZero=null, sReferenceFontNameOne=null;

    private static final int    DIALOG = 0;
    private static final int    DIALOGINPUT = 1;
    private static final int    SERIF = 2;
    private static final int    SANSSERIF = 3;
    private static final int    MONOSPACED = 4;
    /**
     * Order matches the index constants above and the five slots of sLine0, sDefaultFontNames and
     * sDefaultFontEncodings.
     */
    private static final String[] FONT_NAMES = {"dialog",
                                                "dialoginput",
                                                "serif",
                                                "sansserif",
                                                "monospaced"};

    private static final int REFERENCE_FONT_INDEX = 0;  // one of the font names above
                                                        // to use as the basis of each new
                                                        // font entry in the properties file
    private static final String REFERENCE_FONT = FONT_NAMES[REFERENCE_FONT_INDEX];


    /**
     * The first line per logical font whose key starts with name + ".plain.0" or name + ".0"; a
     * slot is set only while null, so the first match wins.
     */
    private static String[] sLine0 = new String[5];
    private static String[] sDefaultFontNames = new String[5];
    private static String[] sDefaultFontEncodings = new String[5];

    /**
     * Picks the most specific file that exists: for locale ja_JP it tries font.properties.ja_JP,
     * then font.properties.ja, then plain font.properties.
     */
    static
    {
                                               // The locale's language code
        String language = Locale.getDefault().getLanguage();

                                               // The locale's country code
        String country  = Locale.getDefault().getCountry();

                                               // Place to find the font properties files
        File properties = new File(System.getProperty("java.home"), "lib");

        sEnglishPropertiesFile = new File(properties, "font.properties");

                                               // File associated with just the language code
        File languageFile = new File(properties,
                                     "font.properties." + language);

                                               // File associated with both language and country codes
        File countryFile  = new File(properties,
                                     "font.properties." + language + "_" + country);
                                               // Set the default value
        sPropertiesFile = sEnglishPropertiesFile;

        if ( countryFile.exists() )           // We found a country code properties file,
        {                                     // so set that to be the properties file of interest
            sPropertiesFile = countryFile;
        }
        else if ( languageFile.exists() )     // Otherwise, if we found a language code properties file,
        {                                     // set sPropertiesFile to that
            sPropertiesFile = languageFile;
        }

        // Must be set before addEntriesToFile, since reading appends it after every line and new
        // blocks are joined with it.
        sNl = System.getProperty("line.separator");

        addEntriesToFile();
    }

    /**
     * Rereads the file on every call, then pulls out each quoted name after the marker that
     * newFontBlock writes; 11 is the length of MathWorks:" so a header ending MathWorks:"Arial
     * Black" yields Arial Black.
     */
    private static String[] getFontPropertiesNames ()
    {
        readPropertiesFile();

        Vector names = new Vector ();

        String contents = sPropertiesFileContents;

        int i = -1;
        while ( ( i = contents.indexOf("MathWorks:\"") ) != -1 )
        {
            contents = contents.substring(i + 11);
            names.addElement(contents.substring(0, contents.indexOf("\"")));
        }

        String[] array = new String[names.size()];
        for ( i = 0; i < names.size(); i++ )
        {
            array[i] = (String)names.elementAt(i);
        }
        return array;
    }


    /**
     * Each native name goes into exactly one vector, by exact case-sensitive match against the
     * marked names. Because it calls getFontPropertiesNames, it also rereads the file and
     * refreshes the default names and encodings.
     */
    private static void calcIntAndDiff()
    {
        sIntersection = new Vector();
        sDifference = new Vector();

        String[] names = getFontPropertiesNames();
        String[] nativeNames = NativeJava.getNativeFontList();

        for ( int i = 0; i < nativeNames.length; i++ )
        {
            boolean found = false;
            for ( int j = 0; j < names.length && !found; j++ )
            {
                found = nativeNames[i].equals(names[j]);
            }
            if ( found )
            {
                sIntersection.addElement(nativeNames[i]);
            }
            else
            {
                sDifference.addElement(nativeNames[i]);
            }
        }
    }

    /**
     * Computes the partition lazily on first use and returns a fresh array copy, so callers cannot
     * change the cached vector.
     */
    private static String[] getIntersection()
    {
        if ( sIntersection == null )
        {
            calcIntAndDiff();
        }

        String[] array = new String[sIntersection.size()];
        for ( int i = 0; i < sIntersection.size(); i++ )
        {
            array[i] = (String)sIntersection.elementAt(i);
        }
        return array;
    }

    /**
     * Computed once and cached. On Windows it is the AWT list followed by native fonts; when
     * sJava1 holds, only the native fonts that already have file entries are added. No duplicates
     * are removed: 5 AWT names plus 3 native names give 8 entries, AWT first.
     */
    public static String[] getFontList ()
    {
        if ( sCalculatedFontList == null )
        {
            sStandardFontList = Toolkit.getDefaultToolkit().getFontList();

            if ( PlatformInfo.isWindows() )
            {
                String[] native_font_list = null;

                if ( sJava1 )
                {
                    native_font_list = getIntersection();
                }
                else
                {
                    native_font_list = NativeJava.getNativeFontList();
                }

                int len1 = sStandardFontList.length;
                int len2 = native_font_list.length;
                sCalculatedFontList = new String[len1 + len2];

                for ( int i = 0; i < len1; i++ )
                {
                    sCalculatedFontList[i] = sStandardFontList[i];
                }

                for ( int i = 0; i < len2; i++ )
                {
                    sCalculatedFontList[i+len1] = native_font_list[i];
                }

            }
            else
            {
                sCalculatedFontList = sStandardFontList;
            }
        }
        return sCalculatedFontList;
    }

    public static void setAlertEnabled ( boolean val )
    {
        sAlertEnabled = val;
    }

    /**
     * Shows the alert only on Windows with sJava1, when some native fonts still lack entries, and
     * only when the font count has grown since the stored count. For example, stored 0 and 12
     * fonts shows it and stores 12, and a later call with 12 fonts stays silent.
     */
    public static void checkFontAvailability ( Component caller )
    {
        if ( !PlatformInfo.isWindows() || !sJava1 )
        {
            return;
        }

        if ( caller == null || getDifference().length == 0 || !sAlertEnabled )
        {
            return;
        }

        int num = getFontList().length;

        if ( Prefs.getIntegerPref("FontHandlerNumFontsLastDialog", 0) < num )
        {
            // Find the enclosing frame, starting from the caller's parent
            caller = caller.getParent();
            while ( caller != null && ! (caller instanceof Frame) )
            {
                caller = caller.getParent();
            }
            if ( caller != null )
            {
                new FontAlert(
                        (Frame) caller,
                        MWTranslate.intlString("font.message.title"),
                        MWTranslate.intlString("font.message.first") +
                        "\n\nhelp ideinitfonts\n\n" +
                        MWTranslate.intlString("font.message.second")
                    ).start();

                // The count is stored only when a Frame was found, so without one the alert is
                // tried again on the next call.
                Prefs.setIntegerPref("FontHandlerNumFontsLastDialog", num);
            }
        }
    }

    /**
     * Same lazy compute and copy as getIntersection, over the unmatched native fonts.
     */
    private static String[] getDifference()
    {
        if ( sDifference == null )
        {
            calcIntAndDiff();
        }
        String[] array = new String[sDifference.size()];
        for ( int i = 0; i < sDifference.size(); i++ )
        {
            array[i] = (String)sDifference.elementAt(i);
        }
        return array;
    }

    /**
     * Reads the whole chosen file into sPropertiesFileContents. It collects into the reference
     * block the numbered "dialog.<digit>" lines and the "fontcharset.dialog." lines, counts them,
     * and records each logical font's first ".0" line in sLine0.
     */
    private static void readPropertiesFile ()
    {
        StringBuffer contents = new StringBuffer("");
        StringBuffer block = new StringBuffer("");
        int count = 0;
        boolean reference_font_is_numbered = false;

        if (sPropertiesFile.exists())
        {
            BufferedReader input = null;
            try
            {
                String line = null;
                input =  new BufferedReader(new FileReader(sPropertiesFile));

                while ((line = input.readLine()) != null)
                {
                    contents.append(line).append(sNl);

                    // The digit test keeps only numbered face lines such as dialog.0=...; keys
                    // like dialog.plain.0 are not copied into the block.
                    if (line.startsWith(REFERENCE_FONT + ".") &&
                        (Character.isDigit(line.charAt(REFERENCE_FONT.length() + 1))))
                    {
                        block.append(line).append(sNl);
                        count++;
                        reference_font_is_numbered = true;
                    }

                    if (line.startsWith("fontcharset." + REFERENCE_FONT + "."))
                    {
                        block.append(line).append(sNl);
                        count++;
                    }

                    for (int i=0; i<5; i++)
                    {
                        if (sLine0[i] == null)
                        {
                            if (line.startsWith(FONT_NAMES[i] + ".plain.0") ||
                                line.startsWith(FONT_NAMES[i] + ".0"))
                            {
                                sLine0[i] = line;
                            }
                       }
                    }

                }
            }
            catch (Exception e)
            {
            e.printStackTrace();
            }
            finally
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException ignore) {}
                }
            }

        }

        sReferenceBlock = new String(block);

        // When the locale file has no numbered dialog lines, the English file is read as well; its
        // contents are appended and its numbered dialog lines are placed ahead of the locale's
        // block.
        if (!reference_font_is_numbered &&
            sEnglishPropertiesFile.exists() &&
            !sEnglishPropertiesFile.equals(sPropertiesFile))
        {
            block = new StringBuffer("");

            BufferedReader input = null;
            try
            {
                String line = null;
                input =  new BufferedReader(new FileReader(sEnglishPropertiesFile));

                while ((line = input.readLine()) != null)
                {
                    contents.append(line).append(sNl);

                    if (line.startsWith(REFERENCE_FONT + ".") &&
                        (Character.isDigit(line.charAt(REFERENCE_FONT.length() + 1))))
                    {
                        block.append(line).append(sNl);
                        count++;
                    }

                    // Unlike the first pass, only the name + ".0" form fills sLine0 here.
                    for (int i=0; i<5; i++)
                    {
                        if ((sLine0[i] == null) &&
                            line.startsWith(FONT_NAMES[i] + ".0") )
                        {
                            sLine0[i] = line;
                        }
                    }

                }
            }
            catch (Exception e)
            {
            e.printStackTrace();
            }
            finally
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException ignore) {}
                }
            }

            sReferenceBlock = block.append(sReferenceBlock).toString();
        }

        sPropertiesFileContents = new String(contents);

        // The face name is the text between the first ".0=" and the block's first comma, so
        // dialog.0=Arial,ANSI_CHARSET gives Arial.
        int i = sReferenceBlock.indexOf(".0=");
        int j = sReferenceBlock.indexOf(',');

        sReferenceFontNameZero = sReferenceBlock.substring(i + 3, j);

        // The second face name is parsed only when more than six lines were collected; otherwise
        // sReferenceFontNameOne keeps its earlier value.
        if (count > 6)
        {
            i = sReferenceBlock.indexOf(".1=");
            j = sReferenceBlock.indexOf(',', i);

            sReferenceFontNameOne = sReferenceBlock.substring(i + 3, j);
        }

        determineDefaultFontNames();
    }

    /**
     * Splits each recorded line at '=' and the first comma: serif.0=Times New Roman,ANSI_CHARSET
     * gives the name Times New Roman and the encoding ANSI_CHARSET. Slots with no line keep their
     * previous value.
     */
    private static void determineDefaultFontNames()
    {
        int i, j, k;

        for (k=0; k<5; k++)
        {
            String line = null;

            if ((line = sLine0[k]) != null)
            {
                i = line.indexOf("=");
                j = line.indexOf(',');
                sDefaultFontNames[k] = line.substring(i+1, j);
                sDefaultFontEncodings[k] = line.substring(j+1);
            }
        }
    }

    /**
     * Copies the reference block, renames its keys to the font's hashed name, swaps the reference
     * face names for the font's escaped name, and adds the marker header that
     * getFontPropertiesNames later finds, so the next calcIntAndDiff counts the font as marked.
     */
    private static String newFontBlock(String fontname)
    {
        String name0 = getUnicodeString(fontname);
        String name1 = getJavaFontNameUnfiltered(fontname);

        String block = sReferenceBlock;
        int index = -1;

        // Only the word dialog is replaced and its trailing dot is kept, so dialog.0 becomes
        // <hashed>.0 and fontcharset.dialog.0 becomes fontcharset.<hashed>.0.
        while ((index = block.indexOf(REFERENCE_FONT + ".")) != -1)
            block = block.substring(0,index) +
                    name1 +
                    block.substring(index + REFERENCE_FONT.length());

        // Skipped when the font is the reference face itself, since the text would stay the same.
        if (!fontname.equals(sReferenceFontNameZero))
        {
            int fromIndex = 0;

            while ((index = block.indexOf(sReferenceFontNameZero, fromIndex)) != -1)
            {
                block = block.substring(0,index) +
                        name0 +
                        block.substring(index + sReferenceFontNameZero.length());
                // The search resumes past the inserted text, so a new name that contains the old
                // face name is not matched again.
                fromIndex = index + name0.length() + 1;
            }
        }

        if ((sReferenceFontNameOne != null) &&
            (!fontname.equals(sReferenceFontNameOne)))
        {
            int fromIndex = 0;

            while ((index = block.indexOf(sReferenceFontNameOne, fromIndex)) != -1)
            {
                block = block.substring(0,index) +
                        name0 +
                        block.substring(index + sReferenceFontNameOne.length());
                fromIndex = index + name0.length() + 1;
            }
        }

        block = "# Font entry added by The MathWorks:\"" + fontname +
                "\"" + sNl + block;

        return block;
    }

    /**
     * Windows only. After a successful write the partition is recomputed, so fonts that were just
     * added move into sIntersection.
     */
    private static void addEntriesToFile()
    {
        if ( !PlatformInfo.isWindows() )
        {
            return;
        }

        if ( addEntriesToFile(null) )
        {
            calcIntAndDiff();
        }
    }

    /**
     * With null the blocks are appended to the JRE properties file. With a path they replace that
     * file's contents, under a header naming the file they belong in. It returns true when nothing
     * was needed, and false when writing threw, so the caller does not recompute.
     */
    private static boolean addEntriesToFile(String aProperties)
    {
        if ( !sJava1 || !PlatformInfo.isWindows())
        {
            return true;
        }

        File theFile = sPropertiesFile;
        boolean doAppend = true;
        String header = "";

        if ( aProperties != null )
        {
            theFile = new File(aProperties);
            doAppend = false;
            header = "# Add the following to " + sPropertiesFile + sNl + sNl;
        }

        boolean success = true;

        if ( !runtimeSufficiencyCheck() )
        {
            StringBuffer block = new StringBuffer("");

            // sDifference is current here because runtimeSufficiencyCheck has just recomputed it.
            for (int i = 0; i < sDifference.size(); i++)
            {
                block.append(newFontBlock((String) sDifference.elementAt(i))).append(sNl);
            }

            FileWriter writer = null;
            try
            {
                // A read-only file first gets a write attribute through NativeJava; if writing
                // still fails, the exception makes the result false.
                if ( !theFile.canWrite() )
                {
                    NativeJava.changeFileAttribute(theFile.getAbsolutePath(), "w");
                }

                writer = new FileWriter(theFile.getAbsolutePath(), doAppend);

                writer.write(header);
                writer.write(new String(block));

                writer.close();
            }
            catch (Exception e)
            {
                success = false;
            }
        }

        return success;
    }

    /**
     * Recomputes the partition and reports true only when every native font already has a marker.
     */
    private static boolean runtimeSufficiencyCheck()
    {
        calcIntAndDiff();

        int num = getDifference().length;

        if (num == 0)
            return true;

        return false;
    }

    private static String getUnicodeString(String s)
    {
        char[] chars = s.toCharArray();

        StringBuffer hold = new StringBuffer();

        for (int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            if (c >= 128)
            {
                hold.append("\\u");
                String hex = Integer.toHexString(c);
                for ( int h = 0, diff = 4 - hex.length(); h < diff; h++ )
                {
                    hold.append("0");
                }
                hold.append(hex);
            }
            else
            {
                hold.append(c);
            }
        }
        return new String(hold);
    }

    /**
     * Names starting with tmw, or matching an AWT font name ignoring case, are returned unchanged.
     * Other names are hashed through StringUtils.hashFontName, giving the same key newFontBlock
     * wrote for that font.
     */
    public static String getJavaFontName(String theFont)
    {
        if ( !sJava1 || !PlatformInfo.isWindows() )
        {
            return theFont;
        }

        if (theFont.startsWith("tmw"))
        {
            return theFont;
        }

        // The AWT list may be loaded here before getFontList has run; getFontList loads it again
        // later.
        if (sStandardFontList == null)
            sStandardFontList = Toolkit.getDefaultToolkit().getFontList();

        for (int i = 0; i < sStandardFontList.length; i++)
        {
            if (theFont.toUpperCase().equals(sStandardFontList[i].toUpperCase()))
            {
                return theFont;
            }
        }

        return getJavaFontNameUnfiltered(theFont);
    }

    private static String getJavaFontNameUnfiltered(String theFont)
    {
        if ( !sJava1 || !PlatformInfo.isWindows() )
        {
            return theFont;
        }

        return StringUtils.hashFontName(theFont);
    }

    /**
     * Reverse lookup for names starting with tmw: returns the first font-list entry whose hashed
     * name equals theFont, or null if none does.
     */
    private static String getNativeFontName(String theFont)
    {
        if ( !sJava1 || !PlatformInfo.isWindows() )
        {
            return theFont;
        }
        else if ( !theFont.startsWith("tmw") )
        {
            return theFont;
        }

        String native_font = null;

        String all_font_names[] = getFontList();

        for ( int i = 0; i < all_font_names.length; i++ )
        {
           if ( getJavaFontNameUnfiltered( all_font_names[i] ).equals( theFont ) )
           {
               native_font = all_font_names[i];
               break;
           }
        }

        return native_font;
    }

    /**
     * Logical names map to the default face parsed from the file; on Windows that face is passed
     * through escapesToUnicode, so "serif" gives sDefaultFontNames[2]. Off Windows or without
     * sJava1, other names come back unchanged.
     */
    public static String getOSFontName (String theFont)
    {
        String result;

        result = translatePureJavaToOS(theFont);

        if (result != null)
        {
            return PlatformInfo.isWindows() ? escapesToUnicode(result) : result ;
        }

        if ( !PlatformInfo.isWindows() || !sJava1 )
        {
            return theFont;
        }

        // The dialog default is the fallback for names that are not tmw names and for tmw names
        // with no match in the list.
        result = translatePureJavaToOS(FONT_NAMES[REFERENCE_FONT_INDEX]);

        if (!theFont.startsWith("tmw"))
        {
            return escapesToUnicode(result);
        }

        String[] fontlist = getFontList();

        for (int i = 0; i < fontlist.length; i++ )
        {
           if (getJavaFontNameUnfiltered(fontlist[i]).equals(theFont))
           {
               result = fontlist[i];
               break;
           }
        }

        return escapesToUnicode(result);
    }

    /**
     * Returns null off Windows. A logical name gets its own encoding, and any other name gets the
     * dialog encoding.
     */
    public static String getOSFontEncoding (String aFont)
    {
       if ( !PlatformInfo.isWindows() )
       {
           return null;
       }
       for (int i = 0; i < 5; i++)
       {
           if (aFont.equalsIgnoreCase(FONT_NAMES[i]))
           {
               return sDefaultFontEncodings[i];
           }
       }
       return sDefaultFontEncodings[REFERENCE_FONT_INDEX];
    }

    /**
     * Case-insensitive match against the five logical names; returns null for any other name and
     * for a slot the file never set.
     */
    private static String translatePureJavaToOS(String str)
    {
        for (int j=0; j < 5; j++)
        {
            if (str.equalsIgnoreCase(FONT_NAMES[j]))
            {
                return sDefaultFontNames[j];
            }
        }
        return null;
    }

    public static Font newFont(String aFont, int theStyle, int theSize)
    {
        return newFont(new String[] {aFont}, theStyle, theSize);
    }

    /**
     * The first requested name, in array order, that appears in the font list ignoring case wins,
     * keeping the caller's spelling, and is mapped through getJavaFontName. For {"Foo","Courier
     * New"} with only Courier New installed, Courier New is used.
     */
    public static Font newFont(String aFont[], int theStyle, int theSize)
    {
        String name = null;
        final String defFontName = "dialog";
        final int defStyle = Font.PLAIN;
        final int defSize = 12;

        String fontlist[] = getFontList();


        for ( int i = 0; i < aFont.length; i++ )
        {
            for ( int j = 0; j < fontlist.length; j++ )
            {
                if ( aFont[i].toUpperCase().equals(fontlist[j].toUpperCase()) )
                {
                    name = aFont[i];
                    break;
                }
            }
            if ( name != null )
            {
                break;
            }
        }

        if ( name != null )
        {
            name = getJavaFontName(name);
            return new Font(name, theStyle, theSize);
        }

        // When nothing matches, the requested style and size are ignored as well, and a plain
        // 12-point dialog font is returned.
        return new Font(defFontName, defStyle, defSize);
    }

    /**
     * A null input is replaced by the dialog default, then the string is read through
     * EscapeHandler one char at a time until -1. An IOException stops reading and keeps what was
     * read so far.
     */
    private static String escapesToUnicode(String escapedFontString) {
        StringBuffer buff = new StringBuffer();

        if(escapedFontString == null) {
            escapedFontString = translatePureJavaToOS(FONT_NAMES[REFERENCE_FONT_INDEX]);
        }
        EscapeHandler handler = new EscapeHandler(new StringReader(escapedFontString));


        try {
            for(int i = handler.read(); i != -1; i = handler.read())
                buff.append((char)i);
        } catch(IOException ioe) {
        }

        return buff.toString();
    }

}
