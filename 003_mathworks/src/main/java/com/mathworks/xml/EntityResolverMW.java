/*
 * Resolves external entities for a SAX parser by opening a stream on the entity's system ID, first
 * rewriting a configured world prefix to a local one. The settings are static fields shared by
 * every instance, so the setters affect all resolvers and should be called before parsing.
 * Progress messages go to standard output unless turned off.
 */
package com.mathworks.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EntityResolverMW implements EntityResolver {
    
    private static boolean sShowResolverMessages = true;
    private static String sWorldNamespace = null;
    private static String sLocalNamespace = null;

    
  public EntityResolverMW() {
  }

  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
      if (sShowResolverMessages) {
          System.out.println("Validating against: " + replace(systemId, "\\", "/"));
      }
      String new_href = systemId;
      if (getLocalNamespace() != null && getWorldNamespace() != null) {
          /* Redirect the world namespace to the local copy */
          new_href = replace(new_href, getWorldNamespace(), getLocalNamespace());
          if (sShowResolverMessages) {
              System.out.println("Using local copy: " + replace(new_href, "\\", "/"));
          }
      }
      // The URL constructor throws MalformedURLException, an IOException, when the rewritten ID is
      // not a valid URL, such as a bare file path.
      return urlToInputSource(new URL(new_href));
  }
  
  static private InputSource urlToInputSource(URL url)
  		throws IOException {
  	try {
  		InputStream in = url.openStream();
  		return new InputSource(in);
  	}
  	catch (java.lang.NullPointerException e) {
  		throw new IOException ("Could not open "+url);
  	}
  }
  
    /** Replaces all instances of sSearchString in s with sReplaceString.
    The original string is NOT modified */
    private String replace(String s, String sSearchString, String sReplaceString) {
        // Scans left to right over non-overlapping matches, so "a\b\c" with "\" replaced by "/"
        // gives "a/b/c".
        if (s == null) return null;
        StringBuffer sNewString = new StringBuffer("");
        int iBeginIndex = 0;
        int iSearchStringIndex;
        int iSearchStringLength = sSearchString.length();
        int iStringLength = s.length();
        while ((iSearchStringIndex = s.indexOf(sSearchString, iBeginIndex)) >= 0) {
        sNewString.append(s.substring(iBeginIndex, iSearchStringIndex));
        sNewString.append(sReplaceString);
        iBeginIndex = iSearchStringIndex + iSearchStringLength;
        }
        // Copies the text after the last match; when nothing matched this copies the whole string.
        if (iBeginIndex < iStringLength) {
        sNewString.append(s.substring(iBeginIndex, iStringLength));
        }
    return sNewString.toString();
    }

    public static String getWorldNamespace() {
        return sWorldNamespace;
    }

    public static String getLocalNamespace() {
        return sLocalNamespace;
    }

    public static void setWorldNamespace(String world) {
        sWorldNamespace = world;
    }

    public static void setLocalNamespace(String local) {
        sLocalNamespace = local;
    }

    public static void setResolverMessages(boolean show_messages) {
        sShowResolverMessages = show_messages;
    }

    /** Main method. Just a placeholder */
    public static void main(String[] args) {
    }

}
