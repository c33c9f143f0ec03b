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

/**
 * SearchDatabase represents the information necessary for
 * the HelpBrowser to perform a full text search.
 */
public class SearchDatabase extends MWPanel {

    private String fDbFilename;          // name of index file
    private String fProductDir;          // name of product directory containing db
    private String fProductName;         // Product name
    private DBBTree fDatabase;           // reference to database
    private Hashtable fCurrentWords = new Hashtable();
        // hash-table of words previously looked up. Key=word Value="SearchWord"
    private Vector fFileCaptionsList = new Vector(500);
        // list of file captions, indexed by file number. Storage grows as necessary.
        // the captions are stored as tab-delimited strings in 'fileCaption/filename'
    private Vector fFileNamesList = new Vector(500);
        // list of file names, indexed by file number.

    /**
     * Create a new database
     * @param dbFilename name of database file
     * @param productName Product name
     */
    public SearchDatabase(String dbFilename, String productDir, String productName) {

        fDbFilename = dbFilename;
        fProductDir = productDir;
        fProductName = productName;

        fDatabase = openDatabase(fDbFilename);
    }

    public String getFilename() {
        return fDbFilename;
    }

    public RandomAccessFile getFile() {
        if (null == fDatabase) {
            return null;
        } else {
            return fDatabase.getFile();
        }
    }

    public String getProductDirectory() {
        return fProductDir;
    }

    public String getProductName() {
        return fProductName;
    }

    public void open() {
        try {
            fDatabase.open();
        } catch (Exception e) {
            System.err.println("**** Couldn't re-open index ****\n");
        }
    }

    public void close() {
        if (fDatabase != null) {
            fDatabase.close();
        }
    }

    /**
     * Search the file for the given key.  Returns null if not found.
     */
    public byte[] search(byte[] key) throws IOException {
        return fDatabase.search(key);
    }

    /**
     * HelpBrowser calls searchdatabase to update its word list
     * via "updateWordList"..
     */
    public String[] updateWordList(String wordput) {

        // Take care of capitalization before looking up words
        String wordText;
        SearchWord combined = null;
        boolean lastWasAND = false,
            lastWasOR = false,
            lastWasNOT = false;
        // true when the previous token was AND/OR/NOT
        boolean expectmore = false;

        StringTokenizer st = new StringTokenizer(wordput);
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            if (word.equals("AND") || word.equals("OR") || word.equals("NOT")) {
                lastWasAND = word.equals("AND");
                lastWasOR = word.equals("OR");
                lastWasNOT = word.equals("NOT");
                expectmore = true;
                continue;
            }
            wordText = CanonicalWord(word);
            SearchWord searchWord = LookupWord(wordText);

            // Add information to the description string
            String desc = new StringBuffer(String.valueOf(searchWord.word)).append(": ").append(searchWord.totalNonZero()).toString();

            if (combined == null) {
                combined = new SearchWord();
                if (expectmore && lastWasNOT) {
                    combined.andNot(searchWord);
                } else {
                    combined.or(searchWord);
                }
            } else if (expectmore) {
                if (lastWasNOT) {
                    combined.andNot(searchWord);
                } else if (lastWasAND) {
                    combined.and(searchWord);
                } else if (lastWasOR) {
                    combined.or(searchWord);
                }
            } else {
                combined.and(searchWord);        // default is AND
            }
            expectmore = false;
        }

        if (combined != null) {
            int[] fileIds = combined.getFileIds();
            String[] captions = new String[fileIds.length];
            for (int i = 0; i < fileIds.length; i++) {
                captions[i] = getFileCaption(fileIds[i]);
            }

            return captions;
        } else {
            return new String[0];
        }
    }

    /* ---------------- private methods ---------------- */

    /**
     * Open the database corresponding to db, trying several directories
     * to be flexible
     */
    private DBBTree openDatabase(String db) {
        DBBTree database = null;
        String dbFilename;
        StringBuffer dbLongFilename;

        try {
            database = new DBBTree(new File(db));
        } catch (IOException e) {
            System.out.println(
                new StringBuffer("    Couldn't open ").append(db).toString());
            System.out.println(
                new StringBuffer("    IOException: ").append(e).toString());
            try {
                database = new DBBTree(db);
            } catch (IOException e1) {
                System.out.println(
                    new StringBuffer("    Couldn't open ").append(db).toString());
                System.out.println(
                    new StringBuffer("    IOException: ").append(e1).toString());
                dbLongFilename = new StringBuffer(db);
                try {
                    char separator = File.separatorChar;
                    for (int i = 0; i < dbLongFilename.length(); i++) {
                        if (dbLongFilename.charAt(i) == '/') dbLongFilename.setCharAt(i, separator);
                    }
                    database = new DBBTree(dbLongFilename.toString());
                } catch (IOException e2) {
                    System.out.println(
                        new StringBuffer("    Couldn't open ").append((Object) dbLongFilename).toString());
                    System.out.println(
                        new StringBuffer("    IOException: ").append(e2).toString());
                    dbFilename = db.substring(1);
                    try {
                        database = new DBBTree(dbFilename);
                    } catch (IOException e3) {
                        System.out.println(
                            new StringBuffer("    Couldn't open ").append(dbFilename).toString());
                        System.out.println("    IOException: " + e3);
                        database = null;
                    }
                }
            } // catch(IOException e1)
        } // catch(IOException e)

        return database;
    }

    private String CanonicalWord(String word) {
        String newword = new StringBuffer(word).toString();
        newword = newword.toLowerCase();
        return newword;
    }

    /**
     * SearchWord lookupWord looks up a particular word in the database. 
     * Results are cached, so a word is only searched for once.
     * SearchWord can then be searched, and maintains the file references
     * in use.
     */
    private SearchWord LookupWord(String wordText) {
        if (fCurrentWords.containsKey(wordText)) {
            return (SearchWord)(fCurrentWords.get(wordText));
        }

        SearchWord sw = null;

        if (fDatabase == null)
            return new SearchWord(wordText);
        
        byte[] key = new byte[wordText.length()];
        
        int i;
        for (i = 0; i < wordText.length(); i++) {
            key[i] = (byte)wordText.charAt(i);
        }

        byte[] result;
    
        try {
            result = fDatabase.search(key);
        } catch (IOException e) {
            System.err.println(
                new StringBuffer("*** Search for ").append(wordText)
                    .append(" generated IOException").toString());
            return new SearchWord(wordText);
        }

        if (result != null) {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(result));

            sw = new SearchWord(wordText, data);

            String stext = new StringBuffer("Word `").append(wordText)
                .append("' appears in files ").toString();
            int count = 0;
            for (i = 0; i < sw.getNumberCounts(); i++) {
                if (sw.getCount(i) > 0) {
                    count++;
                    if (count < 10) {
                        stext = stext + " " + i;
                    } else if (count < 11) {
                        stext = stext + " ... ";
                    }
                } // if(sw[i] > 0)
            } // for i
        } else // if search succeeded
        {
            sw = new SearchWord(wordText);
        }

        fCurrentWords.put(wordText, sw);
        return sw;
    }

    /**
     * getFileCaption looks up the file caption for the
     * given fileId. See comments in fileCaptionsList for more information
     * on how the file captions are stored.
     */
    private String getFileCaption(int fileId) {
        String caption = null;

        try {
            caption = (String)(fFileCaptionsList.elementAt(fileId));
            if (caption != null) return caption;
        } catch (ArrayIndexOutOfBoundsException e) {
            // expected, since file has no caption
        }

        // First 3 bytes of key are ID
        byte[] key = new byte[3];
        key[0] = 0;
        key[1] = (byte)(fileId / 256);
        key[2] = (byte)(fileId & 0xff);

        byte[] result = null;
        try {
            result = fDatabase.search(key);
            if (result != null)
                caption = new String(result, 0);
        } catch (IOException e) {
            caption = null;
        }

        if (caption == null) {
            System.err.println(
                new StringBuffer("*** Search for file ").append(fileId)
                    .append(" failed ***").toString());
            caption = "<Error: fileId " + fileId + ">";
        }

        String fileName = "";
        int tabLocation = caption.lastIndexOf('\u0009');
        if (tabLocation > 0) {
            fileName = caption.substring(tabLocation + 1);
            caption = caption.substring(0, tabLocation);
        }

        if (fFileCaptionsList.size() < fileId + 1)
            fFileCaptionsList.setSize(fileId + 1);
        if (fFileNamesList.size() < fileId + 1)
            fFileNamesList.setSize(fileId + 1);
        fFileCaptionsList.setElementAt(caption, fileId);
        fFileNamesList.setElementAt(fileName, fileId);
        return caption;
    }

}
