package com.mathworks.ide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

/**
 * A workspace variable that holds a character array, as a child of the WorkspaceObject node of the object
 * registry. The object browser shows it by its variable name.
 */
public class CharMatrix
    implements BrowserInfo
{
    private String fName;

    public CharMatrix(String name)
    {
        fName = name;
    }

    public String getBrowserLabel()
    {
        return fName;
    }
}
