package com.mathworks.ide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

/**
 * A workspace variable that holds an object, as a child of the WorkspaceObject node of the object
 * registry. The object browser shows it by its variable name.
 */
public class ObjectMatrix
    implements BrowserInfo
{
    private String fName;

    public ObjectMatrix(String name)
    {
        fName = name;
    }

    public String getBrowserLabel()
    {
        return fName;
    }
}
