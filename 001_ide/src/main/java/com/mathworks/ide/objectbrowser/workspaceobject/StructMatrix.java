package com.mathworks.ide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

/**
 * A workspace variable that holds a structure array, as a child of the WorkspaceObject node of the object
 * registry. The object browser shows it by its variable name.
 */
public class StructMatrix
    implements BrowserInfo
{
    private String fName;

    public StructMatrix(String name)
    {
        fName = name;
    }

    public String getBrowserLabel()
    {
        return fName;
    }
}
