/*
 * Answers word searches against one product's help index, stored in a DBBTree file. updateWordList
 * splits the query on whitespace and lowercases each token. LookupWord then fetches each token's
 * SearchWord, caching it in fCurrentWords, and the file sets are intersected. getFileCaption turns
 * each matching file id into a caption, caching captions and their trailing descriptions by id.
 * The constructor opens the tree through openDatabase, which leaves fDatabase null if every path
 * form fails; LookupWord and close check for that case.
 */
package com.mathworks.ide.help;

import com.mathworks.mwt.MWPanel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SearchDatabase extends MWPanel {

    private String fDbFilename;
    private String fProductDir;
    private String fProductName;
    /**
     * Null when openDatabase failed; getFile and close check for null, and LookupWord then returns
     * empty words.
     */
    private DBBTree fDatabase;

    // Current search data.
    private Hashtable fCurrentWords = new Hashtable();	// searchWord objects

    // cache of fileDesc objects
    private Vector fFileCaptionsList = new Vector(500);
    /**
     * Parallel to fFileCaptionsList and indexed by file id, it holds the text after the caption's
     * last tab; slots not yet fetched are null.
     */
    private Vector fFileNamesList = new Vector(500);

    public SearchDatabase(String filename, String productDir, String productName) {
        fDbFilename = filename;
        fProductDir = productDir;
        fProductName = productName;

        fDatabase = openDatabase(fDbFilename);
    }

    public String getFilename() {
        return fDbFilename;
    }

    public RandomAccessFile getFile() {
        return (fDatabase == null) ? null : fDatabase.getFile();
    }

    public String getProductDirectory() {
        return fProductDir;
    }

    public String getProductName() {
        return fProductName;
    }

    public void open() {
        try {
            // Any exception from reopening, including a null tree, is caught and only reported on
            // stderr.
            fDatabase.open();
        }
        catch (Exception ex) {
            System.err.println("**** Couldn't re-open index ****\n");
        }
    }

    public void close() {
        if (fDatabase != null)
            fDatabase.close();
    }

    public byte[] search(byte[] key) throws IOException {
        // Passes raw key bytes straight to the tree, so it needs openDatabase to have succeeded.
        return fDatabase.search(key);
    }

    // Returns an array of strings representing captions of files containing all
    // the whitespace-separated words of the search string (logical AND)
    public String[] updateWordList(String searchString) {
        // Stays null when the search string has no tokens, which makes the method return an empty
        // array.
        SearchWord resultWord = null;

        StringTokenizer tokens =
                new StringTokenizer(searchString);

        while (tokens.hasMoreTokens()) {
            SearchWord searchWord = LookupWord(CanonicalWord(tokens.nextToken()));	//fetch from db
            String sw = searchWord.word + ": " + searchWord.totalNonZero();

            if (resultWord == null)	// this is first word
            {
                // ORing the first word into a fresh SearchWord means the later and calls change
                // this new object and not the instance cached in fCurrentWords.
                resultWord = new SearchWord();
                resultWord.or(searchWord);
                continue;
            }
            // Each further word narrows the set: for "plot axis", only files holding both words
            // remain.
            resultWord.and(searchWord);
        }

        if (resultWord != null) {
            // get captions of potential matches
            int[] fileIDList = resultWord.getFileIds();
            // One caption per file id, in the order getFileIds returns them.
            String[] captions = new String[fileIDList.length];
            String s;
            for (int j = 0; j < fileIDList.length; j++) {
                s = getFileCaption(fileIDList[j]);
                captions[j] = s;
            }
            return captions;
        }

        return new String[0];	// empty array;
    }

    //***********************************************************************
    // Private methods.
    private DBBTree openDatabase(String dbName) {
        // Tries four forms of the name in turn: a File, the raw string, the string with '/'
        // replaced by the platform separator, and the string without its first character. The
        // first that opens wins. Each failure is logged to stdout, and null is returned if all
        // fail.
        DBBTree db = null;
        try {
            db = new DBBTree(new File(dbName));
        }
        catch (IOException ioe) {
            System.out.println("    Couldn't open " + dbName);
            System.out.println("    IOException: " + ioe);

            // Try dbName like a file name directly.

            try {
                db = new DBBTree(dbName);
            }
            catch (IOException ioe2) {
                System.out.println("    Couldn't open " + dbName);
                System.out.println("    IOException: " + ioe2);

                StringBuffer newName = new StringBuffer(dbName);
                try {
                    /* Replace '/' with the platform separator. */
                    char sepChar = File.separatorChar;
                    // On a platform whose separator is '\', "help/db" becomes "help\db".
                    for (int i = 0; i < newName.length(); i++)
                        if (newName.charAt(i) == '/') newName.setCharAt(i, sepChar);

                    db = new DBBTree(newName.toString());
                }
                catch (IOException ioe3) {
                    System.out.println("    Couldn't open " + newName);
                    System.out.println("    IOException: " + ioe3);

                    /* Blunder on. */

                    String dbName2 = dbName.substring(1);
                    // chop off leading /

                    try {
                        db = new DBBTree(dbName2);
                    } catch (IOException ioe4) {
                        System.out.println("    Couldn't open " + dbName2);
                        System.out.println("    IOException: " + ioe4);
                    }
                }
            }
        }
        return db;
    }

    private String CanonicalWord(String s) {
        // The StringBuffer round trip leaves the text unchanged; only the lowercasing, in the
        // default locale, alters it.
        s = new StringBuffer(s).toString();
        return s.toLowerCase();
    }

    /**
     * A cached word is returned at once. With no database, or when the search throws IOException,
     * an empty SearchWord is returned and not cached. A found record is parsed from its bytes, a
     * missing one becomes an empty word, and both are cached.
     */
    private SearchWord LookupWord(String s) {
        byte[] searchKey;

        // First, check in-core hash table.
        if (fCurrentWords.containsKey(s))
            return (SearchWord)fCurrentWords.get(s);

        // If we don't have a database just return a new word.

        if (fDatabase == null) return (new SearchWord(s));

        searchKey = new byte[s.length()];
        // Each char keeps only its low 8 bits, so "abc" becomes the key bytes 97, 98, 99, one per
        // character.
        for (int k = 0; k < s.length(); k++)
            searchKey[k] = (byte)s.charAt(k);

        // Now fetch the data stored under the search key
        SearchWord searchWord;
        DataInputStream searchDataStream;
        byte[] m;
        try {
            m = fDatabase.search(searchKey);
        }
        catch (IOException ioe) {
            System.err.println("*** Search for " + s + " generated IOException");
            return (new SearchWord(s));
        }

        if (m != null) {
            searchDataStream = new DataInputStream(new ByteArrayInputStream(m));
            searchWord = new SearchWord(s, searchDataStream);

            String debugMessage = "Word `" + s + "' appears in files ";
            for (int i = 0, foundCount = 0; i < searchWord.getNumberCounts(); i++) {
                int count = searchWord.getCount(i);

                if (count > 0) {
                    foundCount++;

                    if (foundCount < 10)
                        debugMessage += " " + i;
                    else
                        if (foundCount < 11)
                            debugMessage += " ... ";
                }
            }
        }
        else {
            // Words with no record are cached as empty words below, so later queries do not search
            // for them again.
            searchWord = new SearchWord(s);
        }

        // Cache it for later and return it.
        fCurrentWords.put(s, searchWord);
        return (searchWord);
    }

    private String getFileCaption(int id) {
        String caption = null;
        String fDesc;

        try {
            // An id past the cache's size throws ArrayIndexOutOfBoundsException, which is caught
            // so the record is fetched; a null slot also falls through to the fetch.
            caption = (String)fFileCaptionsList.elementAt(id);
            if (caption != null) return caption;
        }
        catch (ArrayIndexOutOfBoundsException aioobe) {
            // if caption is not in the cache, then look for it
            // in the databse by falling through to the search code below
        }

        // Search key is a zero type byte followed by the fileID in two bytes.
        byte[] searchKey = new byte[3];
        // searchKey[0] stays 0 from array creation; for id 300 the other two bytes are 1 and 44.
        searchKey[1] = (byte)(id / 256);
        searchKey[2] = (byte)id;

        // Search for the file in the database.
        byte[] m = null;
        try {
            m = fDatabase.search(searchKey);
            // The two-argument String constructor with 0 makes each byte a char whose high byte is
            // zero.
            if (m != null)
                caption = new String(m, 0);
        } catch (IOException e) { }

        // An IOException or a missing record leaves the caption null. The placeholder used instead
        // is cached below like a real caption.
        if (caption == null) {
            System.err.println("*** Search for file " + id + " failed ***");
            caption = "<Error: fileId " + id + ">";	//make up a bogus answer
        }

        // "A\tB" gives caption "A" and description "B"; with no tab, or a tab only at index 0, the
        // whole text is the caption and the description is empty.
        int i = caption.lastIndexOf('\t');	// use title as the caption
        if (i > 0) {
            fDesc = caption.substring(i + 1);
            caption = caption.substring(0, i);
        }
        else
            fDesc = "";

        // setSize pads with nulls so setElementAt at id is in range: a list of size 3 grows to 8
        // for id 7.
        if (fFileCaptionsList.size() < (id + 1))
            fFileCaptionsList.setSize(id + 1);
        if (fFileNamesList.size() < (id + 1))
            fFileNamesList.setSize(id + 1);

        fFileCaptionsList.setElementAt(caption, id);
        fFileNamesList.setElementAt(fDesc, id);

        return caption;
    }
}
