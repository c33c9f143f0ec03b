/*
 * Reads the r12doctoc.xml table of contents in a doc root and turns each usable subtoc line into a
 * ProductNameObject that pairs a product name with the directory it covers. One list, built lazily
 * for the stored doc root, is cached in sProductList and used by getProductName to map a directory
 * back to its product. buildTempProductList builds a separate list for another root without
 * touching the cache.
 */
package com.mathworks.ide.help;

import com.mathworks.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

class HelpProductList
{
    private static Vector sProductList = null;

    public static Vector getProductList()
    {
	if ( sProductList == null ) {
            buildProductList(HelpPrefs.getDocRoot());
	}
	return sProductList;
    }

    public static Vector buildTempProductList(String docRoot) 
    {
	return buildProductList(null, docRoot);
    }

    public static void buildProductList(String docRoot) 
    {
	// Passes the cached vector so it is cleared and refilled in place; anyone holding the old
	// reference sees the new contents.
	sProductList = buildProductList(sProductList, docRoot);
    }

    private static synchronized Vector buildProductList(Vector pList, String docRoot) 
    {
        if ( pList == null ) {
            pList = new Vector();
	} 
	else {
	    pList.removeAllElements();
	}

	String path = docRoot + HelpBrowser.fSeparator + "r12doctoc.xml";
	File f = new File( path );
	// A missing toc file gives an empty list, never null.
	if ( !(f.exists()) ) {
	    return pList;
	}

	BufferedReader buf = null;
	String newLine = null;
	try {
	    buf = new BufferedReader( new FileReader(path) );
	}
	catch(FileNotFoundException fnfe) {}

	if ( buf != null ) {  // Make sure there was a docroot file.

	    try {
		while ( (newLine = buf.readLine()) != null ) {
		    newLine = newLine.trim();
		    String productName = "";
		    String directory = "";
		    if ( newLine.startsWith("<subtoc location") ) {
			// Expects location to be the first attribute; adding 2 to the "=" position skips the
			// equals sign and the opening quote. Example: <subtoc location="a/b/toc.xml"
			// product="Foo"> gives path "a/b/toc.xml", product "Foo" and directory "a/b". A
			// missing closing quote makes the value run to the end of the line.
			int firstQuoteLoc = newLine.indexOf("=") + 2;
			int secondQuoteLoc = newLine.indexOf("\"", firstQuoteLoc + 1);
			if ( secondQuoteLoc == -1 ) {
			    secondQuoteLoc = newLine.length();
			}

			path = newLine.substring(firstQuoteLoc, secondQuoteLoc);
			String productPath = StringUtils.fromJavaPath(docRoot + "/" + path);
			f = new File(productPath);
			if ( !(f.exists()) )
			    continue;  // Toc points to non-existent directory?

			String prodTxt = "product=";
			int nameLoc = newLine.indexOf(prodTxt, (secondQuoteLoc + 1));
			if ( nameLoc != -1 ) {
			    nameLoc += prodTxt.length() + 1; // " after =
			    int endLoc = newLine.indexOf("\"", nameLoc + 1);
			    if ( endLoc == -1 ) {
				endLoc = newLine.length();
			    }
			    productName = newLine.substring(nameLoc, endLoc); 
			}
			else { // Skip entries without a product name.
			    continue;
			}
			
			int index = path.lastIndexOf("/");
			if ( index == -1 ) {  // No subpaths. Directory is product dir.
			    directory = path;
			}
			else { // At least one subpath. Whole branch gets filtered.
			    directory = path.substring(0, index);
			}

			pList.addElement(new ProductNameObject(productName, directory));
		    }		    
		}
		buf.close();
	    } 
	    catch(IOException ioe) {}
	}
	
	return pList;
    }


    /**
     * Builds the cached list on first use. Returns the first matching entry's name, or the
     * directory itself when nothing matches, so an unknown directory is shown as is.
     */
    public static String getProductName(String directory) 
    {
	if ( sProductList == null )
            buildProductList(HelpPrefs.getDocRoot());  // Failsafe

	// Compare directories until match, then return product name.
	for ( int i = 0; i < sProductList.size(); i++ ) {
	    ProductNameObject obj = (ProductNameObject)sProductList.elementAt(i);
	    if ( obj.getDirectory().equals(directory) ) {
		return obj.getName();
	    }
	}
	
	// No product name found.
	return directory;
    }
}
