/*
 * Builds and caches a list of ProductNameObject entries, each pairing a product name with its
 * directory under the documentation root. It gets them by scanning the main table-of-contents XML
 * and any other r12doctoc*.xml files there for subtoc lines. The cached list is built lazily from
 * HelpPrefs' doc root on first lookup and is refilled in place when rebuilt, while
 * buildTempProductList returns a fresh list without touching the cache. Name and directory lookups
 * return their argument when nothing matches.
 */
package com.mathworks.ide.help;

import com.mathworks.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

class HelpProductList {

    /**
     * Shared cache; buildProductList(String) clears and refills this same Vector, so callers
     * holding a reference see the new contents.
     */
    static private Vector sProductList = null;

    static Vector getProductList() {
        if (sProductList == null)
            buildProductList(HelpPrefs.getDocRoot());
        return sProductList;
    }

    static Vector buildTempProductList(String docRoot) {
        return buildProductList(null, docRoot);
    }

    static void buildProductList(String docRoot) {
        sProductList = buildProductList(sProductList, docRoot);
    }

    /**
     * Linear search where the first entry with a matching directory wins, and an unknown directory
     * is returned unchanged as its own name.
     */
    static String getProductName(String dirName) {
        if (sProductList == null)
            buildProductList(HelpPrefs.getDocRoot());
        for (int i = 0; i < sProductList.size(); i++) {
            ProductNameObject pno = (ProductNameObject)sProductList.elementAt(i);
            if (pno.getDirectory().equals(dirName))
                return pno.getName();
        }

        return dirName;
    }

    static String getProductDirectory(String prodName) {
        if (sProductList == null)
            buildProductList(HelpPrefs.getDocRoot());
        for (int i = 0; i < sProductList.size(); i++) {
            ProductNameObject pno = (ProductNameObject)sProductList.elementAt(i);
            if (pno.getName().equals(prodName))
                return pno.getDirectory();
        }

        return prodName;
    }


    /**
     * The main r12doctoc.xml is read first, so its products come first; the extra TOC files follow
     * in whatever order File.list returns them, which is not sorted.
     */
    private static synchronized Vector buildProductList(Vector productList, String docRoot) {
        if (productList == null)
            productList = new Vector();
        else
            productList.removeAllElements();

        String mainToc = docRoot + HelpBrowser.fSeparator + "r12doctoc.xml";
        productList = addToProductList(docRoot, mainToc, productList);

        // list returns null when docRoot is not a readable directory, and then only the main TOC
        // contributes.
        String[] fileList = new File(docRoot).list();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                String fName = fileList[i];
                File f = new File(docRoot, fName);
                if (fName.startsWith("r12doctoc") && fName.endsWith(".xml") &&
                    f.isFile() && (!fName.equals("r12doctoc.xml"))) {
                    String toc = docRoot + HelpBrowser.fSeparator + fName;
                    productList = addToProductList(docRoot, toc, productList);
                }
            }
        }
        return productList;
    }

    // Scans the TOC file line by line for <subtoc location="..." product="..."> entries
    private static synchronized Vector addToProductList(String docRoot, String TOCFile, Vector productList) {

        // A missing TOC file leaves the list unchanged.
        File f = new File(TOCFile);
        if (!f.exists())
            return productList;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(TOCFile));
        } catch (FileNotFoundException e) {
            br = null;
        }
        if (br != null) {
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("<subtoc location")) {
                        // Skips the equals sign and opening quote: for <subtoc
                        // location="matlab/toc.xml" product="MATLAB"> loc1 lands on m and loc2 on
                        // the closing quote, giving subdir matlab/toc.xml.
                        int loc1 = line.indexOf("=") + 2;
                        int loc2 = line.indexOf("\"", loc1+1);
                        if (loc2 == -1) loc2 = line.length();
                        String subdir = line.substring(loc1, loc2);
                        String xmlFileLoc = StringUtils.fromJavaPath(docRoot + "/" + subdir);
                        File xmlFile = new File(xmlFileLoc);
                        // Entries whose target file does not exist on disk are skipped entirely.
                        if (xmlFile.exists()) {
                            loc1 = line.indexOf("product=", loc2 + 1);
                            String prodName = "";
                            if (loc1 != -1) {
                                // Adding 9, the length of product=", puts loc1 on the first
                                // character of the name, so the example line gives prodName
                                // MATLAB.
                                loc1 = loc1 + 9;
                                loc2 = line.indexOf("\"", loc1+1);
                                if (loc2 == -1) loc2 = line.length();
                                prodName = line.substring(loc1, loc2);
                                String prodDir = subdir;
                                // The directory is the location minus its last path segment,
                                // matlab in the example; a location without a slash is used whole.
                                int locDir = subdir.lastIndexOf("/");
                                if (locDir != -1)
                                    prodDir = subdir.substring(0, locDir);
                                productList.addElement(new ProductNameObject(prodName, prodDir));
                            }
                        }
                    }
                }
            } catch (IOException ie) {
            } finally {
                // The reader is closed even after a read error, and entries added before the error
                // stay in the list.
                try {
                    br.close();
                } catch (IOException ie) {
                }
            }
        }
        return productList;
    }
}
