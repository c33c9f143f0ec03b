/*
 * Pairs a file path with its last path component: getFullName returns the path as given, and
 * getBrowserLabel returns only the name after the final separator.
 */
package com.mathworks.ide.editor.editorobject;

import com.mathworks.widgets.BrowserInfo;

public class EditorEntry
    implements BrowserInfo
{
    private String fFullName;
    private String fName;

    public EditorEntry(String name)
    {
        fFullName = name;

        fName = new java.io.File(name).getName();
    }

    public String getFullName()
    {
        return fFullName;
    }

    public String getBrowserLabel()
    {
        return fName;
    }
}
