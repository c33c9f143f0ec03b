package com.mathworks.ide.objectbrowser.pathobject;

import com.mathworks.widgets.BrowserInfo;

/**
 * A folder of the search path, as a child of the PathObject node of the object registry. The
 * object browser shows it by its path and opens it in the file browser.
 */
public class PathDirectory
    implements BrowserInfo
{
    private String fDirectory;

    public PathDirectory(String directory)
    {
        fDirectory = directory;
    }

    public String getBrowserLabel()
    {
        return fDirectory;
    }
}
