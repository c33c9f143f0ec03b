package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

public class HTMLUtils {
	
	private static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";
	private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HTMLRenderer");
	private final static String sPrefix = "file://localhost";	

    /**
     * Given a URL location, the function returns the filename it represents
     */
    public static String getFilenameFromURL(String url) {
		String filename = getCanonicalUrl(url);

		// strip anchor off
		int tagIndex = getTagIndex(filename);
		if (tagIndex != -1)
			filename = filename.substring(0, tagIndex);

		return filename;
	}

    /**
     * Given a filesystem path to an HTML page, return a URL to the page
     * @param location
     * @return a URL to the specified HTML page
     * @see #getUrlFromLocation(String)
     * @see #getFilenameFromURL(String)
     */
	public static String getUrlStringFromLocation(String location) {
		// Location might have an anchor in it, so strip it off to make sure that we
		// actually have the file name.
		String s = location;

		s = prependLocalhostToFilename(s);

		URL url = getUrlFromLocation(getFilenameFromURL(s));
		
		if ( url != null ) {
			s = url.toString();

			// attach tag, if present
			int tagIndex = getTagIndex(location);
			if (tagIndex != -1) {
				String tag = location.substring(tagIndex);
				s = s + tag;
			}
		}

		s = s.replace('\\', '/');

		return (s);
	}    
    
	/**
	 * Given a filesystem path to an HTML page, return a URL to the page
	 * @param location
	 * @return a URL to the specified HTML page
	 * @see #getUrlStringFromLocation(String)
	 * @see #getFilenameFromURL(String)
	 */
	public static URL getUrlFromLocation(String location) {
		if ( location == null || location.equals("") ) return null;
	
		URL url = null;

		File file = new File(location);
		try {
			if (file.exists()) {
				// Windows drive paths such as "E:\home\test.html" get a leading "//"
				// so that they are not treated as relative paths.
				if (PlatformInfo.isWindows()) {
					// "C:\x.html" becomes "//C:\x.html", so the drive letter is not read as the
					// URL's first path segment.
					if (!location.startsWith(sPrefix) && (location.length() > 1 && location.charAt(1) == ':'))
						location = "//" + location;
				}

				url = new URL("file", "localhost", location);
			}
			else {
				// Location is assumed to contain URL syntax,
				// so try instantiating a URL from it directly.
				url = new URL(location);
			}
		}
		catch (java.net.MalformedURLException e) {
			// Location seems to contain URL syntax, but isn't a valid URL
			System.out.println("Error: Malformed URL: " + location);
			// Callers must handle null for malformed input, just as for a null or empty location.
			url = null;
		}

		return url;
	}    
    
    static String prependLocalhostToFilename(String filename) {
        // Don't touch filename that already has proper protocol
        if (filename.startsWith(sPrefix)) {
            return filename;
        }

        String s = new String(filename);
        if (filename.startsWith("file:") && filename.length() > 5) {
            filename = filename.substring(5);
        }

        if (!filename.startsWith("text:") && !filename.startsWith("jar:") 
                && !filename.startsWith("http://") && !filename.startsWith("https://") &&!filename.startsWith("ftp") && !filename.startsWith("mailto:") 
                && !filename.startsWith("news") && !filename.startsWith(sPrefix)) {
            String prepend = "";
            // UNC paths already begin with two slashes, so they get no extra "//".
            if (!filename.startsWith("//") && !filename.startsWith("\\\\")) {
                prepend = "//";
            }
            s = sPrefix + prepend + filename;
        }

        s = s.replace('\\', '/');
        return new String(s);
    }
    
    public static String getCanonicalUrl(String url) {
        String temp = "";
        if (url != null) {
            temp = url;

            // Will accept both forms: an external and a local URL
            if (temp.startsWith(sPrefix)) {
                try {
                    URL urlObject = new URL(temp);
                    temp = urlObject.getFile();
                } catch (MalformedURLException e) {
                }
            }
            
            // Remove double slashes for Windows, but leave file path agnostic to OS path delimiters
            if (PlatformInfo.isWindows()) {
                // "//C:/x" becomes "C:/x", removing the "//" added for drive paths.
                if (temp.startsWith("//") && temp.length() > 3 && temp.charAt(3) == ':') {
                    temp = temp.substring(2);
                }
            }
            
            if (PlatformInfo.isUnix()) {
                // "///home/x" becomes "/home/x".
                if (temp.startsWith("///")) {
                    temp = temp.substring(2);
                }
            }
        }
        return temp;
    }    
    
    /**
     * Returns the page title of the specified html file.
     */
    public static String getPageTitle(String inLocation) {
        String location = HTMLUtils.getFilenameFromURL(inLocation);
        File htmlFile = new File(location);
        if (htmlFile.exists()) {
            try {
                FileReader reader = new FileReader(htmlFile);
                BufferedReader br = new BufferedReader(reader);
                if (br != null) {
                    return getPageTitle(br, inLocation);
                }
            } catch (FileNotFoundException e) {
                // Let the calling method handle the problem.
            }
        }
        // A missing file yields the location itself as the title.
        return inLocation;
    }

    /**
     * Returns the page title of the file associated with the given BufferedReader. 
     */
    private static String getPageTitle(BufferedReader bufferedReader, String inLocation) {
        // Strip off file: to give a shorter title
        if (inLocation.startsWith("file:") && inLocation.length() > 5)
            inLocation = inLocation.substring(5);

        String outputTitle = inLocation;

        String docName = "";   
        String atlasName = null;
        String tutorialName = null;
        
        if (bufferedReader != null) {
            boolean finis = false;
            String s = null;
            String line;
            
            try {
                // Scanning stops at the first <title> line or at a CHAPNAME comment, whichever
                // comes first.
                while (!finis && (line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    
                    if (line.toLowerCase().startsWith("<title>")) {
                        finis = true;
                        
                        int last = line.toLowerCase().indexOf("</title>");
                        if (last != -1) {
                            // The title is read only when "<title>" begins the trimmed line and
                            // "</title>" is on the same line. Index 7 skips "<title>".
                            s = line.substring(7, last);
                        }

                        line = s;
                        
                        if (line != null) {
                            outputTitle = line;
                        }
                    }
                    else if (line.startsWith("<!-- DOCNAME:")) {
                        // A comment whose "-->" is on a later line gives the rest of this line.
                        docName = getCommentValue(line, "<!-- DOCNAME:".length());
                    }
                    else if (line.startsWith("<!-- CHUNKNAME:")) {
                        tutorialName = getCommentValue(line, "<!-- CHUNKNAME:".length());
                    }
                    else if (line.startsWith("<!-- CHAPNAME:")) {
                        atlasName = getCommentValue(line, "<!-- CHAPNAME:".length());
                        finis = true;
                    }
                    
                }
                // Close the file
                bufferedReader.close();
            } catch (Exception ioException) {
                // An IOException or NullPointerException returns the title found so far. Other
                // exceptions fall through to the metadata handling below.
                if (ioException instanceof IOException || ioException instanceof NullPointerException) {
                    // don't print stack trace, just return output title
                    return outputTitle;
                }
            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        } 
        
        // If there is no title perhaps tutorial metadata
        if (!docName.equals("")) {
        	// Its possibly a tutorial
        	String chunkname, chapname;

        	if (tutorialName == null || tutorialName.equals(atlasName) || tutorialName.equals("")) {
        		chunkname = "";
	        } else {
                chunkname = ": " + tutorialName;
	        }
        	
	        if (atlasName == null || atlasName.equals(docName) || atlasName.equals("")) {
	        	chapname = "";
	        } else {
                chapname = ": " + atlasName;
	        }
	        
        	outputTitle = docName + chapname + chunkname;
        } else {
        	
            if (outputTitle.trim().equals("")) {
                // A blank title falls back to the location, with any "file:" already stripped.
                outputTitle = inLocation;
            }
        }
        return outputTitle;
    }    
	    
    /**
     * The text of a comment line from start up to "-->", or to the end of the line without it.
     */
    static String getCommentValue(String line, int start) {
        int end = line.indexOf("-->");
        return (end < start ? line.substring(start) : line.substring(start, end)).trim();
    }

    static String getFileNotFoundText(String origURL) {
        String fileString = "";
        String substString = "";
        FileReader linkerrFile = null;

        BufferedReader br = null;

        try {
            // If the template file is missing, the result is an empty string.
            linkerrFile = new FileReader(StringUtils.fromJavaPath(Matlab.matlabRoot() + "/toolbox/local/linkerr.html"));
            br = new BufferedReader(linkerrFile);
        } catch (FileNotFoundException e) {
            return fileString; 
        }
        
        String kReplaceString = "==BROKEN_URL===";
        if (br != null) {
            try {
                fileString = "";
                String ln;
                while ((ln = br.readLine()) != null) {
                    // Lines are joined without newlines.
                    fileString += ln ;
                }
                br.close();

                // Only the first placeholder is replaced, and origURL is inserted HTML-escaped.
                int i = fileString.indexOf(kReplaceString);
                if (i != -1) {
                    substString = fileString.substring(0, i);
                    substString += escapeHtml(origURL);
                    substString += fileString.substring(i + kReplaceString.length());
                } else
                    substString = fileString;
            } catch (IOException e) {
                return fileString;
            }
        }
        return substString;

    }      
	    
    static String escapeHtml(String s) {
        if (s == null)
            return s;
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static int getTagIndex(String dir) {
		// Returns the index of the '#' following "html" or "htm". For example, "a.html#s" gives 2
		// + 4 = 6. Anchors after other extensions return -1.
		int tagIndex = dir.indexOf("html#"); // assume it is html
		if (tagIndex != -1)
			tagIndex += 4;
		else {
			tagIndex = dir.indexOf("htm#"); // assume it is htm
			if (tagIndex != -1)
				tagIndex += 3;
		}
		return tagIndex;
	}    
}
