/*
 * Object browser that, when constructed, creates a Matlab connection and builds a WorkspaceObject
 * and a PathObject around it, held only in local variables.
 */
package com.mathworks.ide.desktop;

import com.mathworks.ide.objectbrowser.ObjectBrowser;
import com.mathworks.ide.objectbrowser.pathobject.PathObject;
import com.mathworks.ide.objectbrowser.workspaceobject.WorkspaceObject;
import com.mathworks.jmi.Matlab;

public class MLBrowser extends ObjectBrowser {
    private Matlab fMatlab = null;

    public MLBrowser(){
        WorkspaceObject w = null;
        PathObject p = null;

        fMatlab = new Matlab();

        w = new WorkspaceObject(fMatlab);
        p = new PathObject(fMatlab);
    }
}
