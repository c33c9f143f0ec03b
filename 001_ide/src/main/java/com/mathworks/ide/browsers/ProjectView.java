/*
 * A FileView subclass whose constructor stores each new instance in a static field.
 */
package com.mathworks.ide.browsers;

import com.mathworks.mwt.MWTList;

public class ProjectView extends com.mathworks.ide.browsers.FileView
{
    /**
     * The static instance of ProjectView.
     */
    private static ProjectView fProjectView = null;

    private int nextID;
    private MWTList fFullPathList = new MWTList(true,false);

    public ProjectView()
    {
        super(false, false);
        // Each construction replaces the static reference, so it always holds the latest instance.
        fProjectView = this;
    }

}
