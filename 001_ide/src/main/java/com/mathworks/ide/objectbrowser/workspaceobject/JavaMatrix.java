package com.mathworks.ide.objectbrowser.workspaceobject;

import com.mathworks.widgets.BrowserInfo;

/**
 * A workspace variable that holds a Java object, as a child of the WorkspaceObject node of the object
 * registry. The object browser shows it by its variable name.
 */
public class JavaMatrix
    implements BrowserInfo
{
    private String fName;

    public JavaMatrix(String name)
    {
        fName = name;
    }

    public String getBrowserLabel()
    {
        return fName;
    }
}
