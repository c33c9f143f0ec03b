package com.mathworks.ide.help;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Represents a help topic map file--an object that maps the component
 * to a help topic to display when the user 
 * has requested help on that component.
 *
 */
public class CSHelpTopicMap
{
    /**
     * Stays null if the canonical path could not be resolved in the constructor.
     */
    private File fMapFile;
    
    /**
     * Creates a <code>CSHelpTopicMap</code> instance that references the given
     * <code>File</code> argument. The referenced file is not parsed unless a
     * specific map request via the <code>mapID</code> method is made. 
     *
     * @param mapFile a <code>File</code> object representing this help topic map file
     */
    public CSHelpTopicMap(File mapFile)
    {
        try 
        {
            fMapFile = new File(mapFile.getCanonicalPath());
        } 
        catch (IOException e) 
        {
            System.out.println("Invalid map file path: " + mapFile.getPath());
        }
    }

    /**
     * Queries the help topic map for help path associated with the given topic ID.
     *
     *
     * @param topicID a <code>String</code> object representing the topic ID we use 
     *               (in the help topic map) to find the help.
     * @return        a <code>String</code> object representing the help path to display,
     *               or null if the topic ID is not found.
     */
    public String mapID(String topicID)
    {
        String result = null;
        FileReader in = null;

        try 
        {
            // The file is opened and scanned again on every lookup. No parsed content is cached.
            in = new FileReader(fMapFile);
            StreamTokenizer st = new StreamTokenizer(in);
       
            // After resetSyntax only the listed characters form words. Spaces and tabs separate
            // tokens, '%' comments out the rest of the line, and any other character is a token of
            // its own. For example, "a-b" tokenizes as "a", '-', "b", so an ID like that can never
            // match.
            st.resetSyntax();
            st.commentChar('%');
            st.whitespaceChars(' ',' ');
            st.whitespaceChars('\t','\t');
            st.wordChars('.', '.');
            st.wordChars('/', '/');
            st.wordChars('\\', '\\');
            st.wordChars('_', '_');
            st.wordChars('#', '#');
            st.wordChars('a','z');
            st.wordChars('A','Z');
            st.wordChars('0','9');
            st.eolIsSignificant(false);
       
            // The first word equal to topicID wins, wherever it appears. If the token after it is
            // not a word, the search still stops and the result is null.
            while (st.nextToken() != StreamTokenizer.TT_EOF)
            {
                // return the second token (context id, file name)
                if (st.ttype == StreamTokenizer.TT_WORD &&
                    st.sval.equals(topicID))
                {
                    // found map file name here
                    st.nextToken();
                    if (st.ttype == StreamTokenizer.TT_WORD)
                    {
                        result = st.sval;
                    }
                    break;
                }
            }

            // Only paths starting with ".." are resolved against the map file's folder. For a map
            // in /doc/mapfiles, "../help/x.html" becomes /doc/help/x.html. Any other path is
            // returned as written.
            if (result != null && result.startsWith(".."))
            {
                // replace UNIX separators in the case of local files
                result = result.replace('/', File.separatorChar);
                // make it real (resolve .. references)
                result = new File(fMapFile.getParent(),result).getCanonicalPath();
            }

            return result;
        } 
        catch (FileNotFoundException e) 
        {
            System.out.println("Invalid map file path: " + fMapFile.getPath());
        }
        catch (IOException e)
        {
            System.out.println("Map parse error: " + e);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        
        return result;
    }

    /**
     * Retrieves a <code>File</code> object encapsulating this help topic map's 
     * <code>File</code> object reference.
     *
     *
     * @return a File Object of the help topic map as specified during 
     *         object construction
     */
    public File getFile()
    {
        return fMapFile;
    }
}
