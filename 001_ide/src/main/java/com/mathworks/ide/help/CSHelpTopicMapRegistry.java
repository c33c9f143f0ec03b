package com.mathworks.ide.help;

import java.awt.Container;
import java.io.File;
import java.util.Hashtable;

/**
 * Static registry from Container to map location, created on the first registration. Registering
 * an equal container again replaces its location. Lookups are by Hashtable key equality.
 */
public class CSHelpTopicMapRegistry
{
    /**
     * A Hashtable that maps from a GUI Container to a topic map location.
     */
    private static Hashtable topicMaps;

    /**
     * This class should not be instantiated.  All entry points are static.
     */
    protected CSHelpTopicMapRegistry() {}

    /**
     * The one and only object of this class.
     */
    private static CSHelpTopicMapRegistry theRegistry = new CSHelpTopicMapRegistry();
    
    /**
     * Registers a help topic map with the help system for the <code>Container</code> argument.
     *
     * @param guiContainer the container for which mapLoc is registered.
     * @param mapLoc a File or String representing a help topic map file. A String object is 
     *               interpreted as being relative to the docRoot()/mapfiles directory.
     **/
    public static void registerTopicMap(Container guiContainer, Object mapLoc)
    {
        if (guiContainer == null)
            throw new IllegalArgumentException("guiContainer argument is null.");
        if (mapLoc == null)
            throw new IllegalArgumentException("mapLoc argument is null");
        // Only these two types are accepted, because getTopicMap branches on exactly File and
        // String.
        if (!(mapLoc instanceof File) && !(mapLoc instanceof String))
            throw new IllegalArgumentException("mapLoc must be a File or a String object.");

        if (topicMaps == null)
            topicMaps = new Hashtable();
        topicMaps.put(guiContainer, mapLoc);
    }

    /**
     * Returns the help topic map for a GUI Container object.
     *
     * @param component     the GUI Container object in question.
     *
     * @return the CSHelpTopicMap instance.
     *         Returns null to indicate that there is no help topic map for the given object.
     */
    public static CSHelpTopicMap getTopicMap(Container component)
    {
        CSHelpTopicMap result = null;
        File mapFile = null;

        // the help topic map registry may be empty
        if (topicMaps == null)
            return result;
        
        // get the map location for this container
        Object mapLoc = topicMaps.get(component);
        
        // no registered map location
        if (mapLoc == null)
            return result;

        if (mapLoc instanceof File)
        {
            // NOTE: assumes absolute path to a file
            mapFile = (File) mapLoc;
        }
        else
        {
            // A String location expands to docRoot + "/mapfiles/" + name + ".map". With doc root
            // /doc and "editor" this gives /doc/mapfiles/editor.map.
            StringBuffer sb = new StringBuffer(String.valueOf(HelpPrefs.getDocRoot()));
            sb.append("/mapfiles/");
            sb.append((String)mapLoc);
            sb.append(".map");
            mapFile = new File(sb.toString());
        }

        // check if this file exists
        if (mapFile.exists())
        {
            result = new CSHelpTopicMap(mapFile);
        }
        else
        {
            System.out.println("Error: could not find topic map associated with this component.");
            System.out.println("  Missing topic map: " + mapFile + ".");
        }

        return result;
    }
}
