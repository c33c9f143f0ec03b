/*
 * Object browser that creates a Matlab connection on its own message looper and builds workspace
 * and path objects on that connection.
 */
package com.mathworks.ide.desktop;

import com.mathworks.ide.objectbrowser.ObjectBrowser;
import com.mathworks.ide.objectbrowser.pathobject.PathObject;
import com.mathworks.ide.objectbrowser.workspaceobject.WorkspaceObject;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.message.MWLooper;

public class MLBrowser extends ObjectBrowser {
	private Matlab fMatlab;

	public MLBrowser() {
		fMatlab = new Matlab( new MWLooper("MLBrowser - for Workspace and Path Objects") );
		new WorkspaceObject( fMatlab );
		new PathObject(fMatlab);
	}
}
