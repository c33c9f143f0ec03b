/*
 * Hosts an ObjectView over an object registry and routes each action on the view's selection to a
 * matching tool: array editor, workspace or path browser, editor, file browser, or the inspector.
 * The panel follows the GeneralFont preference through a listener. Static fields hold one shared
 * top-level window and its browser. createObjectBrowser builds them lazily, activateObjectBrowser
 * shows and raises the window, and closeWindow clears them while saving the window bounds for the
 * next creation.
 */
package com.mathworks.ide.objectbrowser;

import com.mathworks.ide.arrayeditor.ArrayEditor;
import com.mathworks.ide.browsers.FileBrowser;
import com.mathworks.ide.browsers.PathBrowser;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.editor.editorobject.EditorEntry;
import com.mathworks.ide.inspector.Inspector;
import com.mathworks.ide.objectbrowser.pathobject.PathDirectory;
import com.mathworks.ide.objectbrowser.pathobject.PathObject;
import com.mathworks.ide.objectbrowser.workspaceobject.CellMatrix;
import com.mathworks.ide.objectbrowser.workspaceobject.CharMatrix;
import com.mathworks.ide.objectbrowser.workspaceobject.FullMatrix;
import com.mathworks.ide.objectbrowser.workspaceobject.ObjectMatrix;
import com.mathworks.ide.objectbrowser.workspaceobject.SparseMatrix;
import com.mathworks.ide.objectbrowser.workspaceobject.StructMatrix;
import com.mathworks.ide.objectbrowser.workspaceobject.WorkspaceObject;
import com.mathworks.ide.workspace.WorkspaceBrowser;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.ResLoader;
import com.mathworks.widgets.BrowserInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * <B>ObjectBrowser</B> is the browser that shows MATLAB objects like
 * the workspace, path and editor.
 */

public class ObjectBrowser extends MWPanel implements MWWindowOwner
{
    private static ResourceBundle fObjBrowsBundle = ResourceBundle.getBundle("com.mathworks.ide.objectbrowser.resources.RES_ObjBrows");
    /**
     * Loaded once and reused for every window created later.
     */
    private static Image sBrowserIcon = null;
    /**
     * Shared window and its browser; createObjectBrowser rebuilds both when either is null, and
     * closeWindow nulls whichever one it owns.
     */
    private static MWFrame sBrowserWin = null;
    private static ObjectBrowser sBrowser = null;
    /**
     * Last bounds of the shared window; they outlive closeWindow so a recreated window reopens
     * where the old one was.
     */
    private static Rectangle sWindowBounds = null;

    /**
     * Receives action events from the view and handles each selected object in turn.
     */
    private class ObjectViewHandler implements ActionListener
    {
	public void actionPerformed(ActionEvent event)
	{
	    Object [] objects = fObjView.getSelectedObjects();
	    boolean invokeInspector = false;
	    for (int i=0; i<objects.length; ++i)
	    {
		// The matrix checks come first, so an object that is both one of these types and a
		// WorkspaceObject opens in the array editor, not the workspace browser.
		if ((objects[i] instanceof CellMatrix) ||
		    (objects[i] instanceof CharMatrix) ||
		    (objects[i] instanceof FullMatrix) ||
		    (objects[i] instanceof ObjectMatrix) ||
		    (objects[i] instanceof SparseMatrix) ||
		    (objects[i] instanceof StructMatrix))
		{
		    ArrayEditor.invoke(((BrowserInfo)objects[i]).getBrowserLabel());
		}
		else if (objects[i] instanceof WorkspaceObject)
		{
		    WorkspaceBrowser.getWorkspaceBrowser();
		}
		else if (objects[i] instanceof PathObject)
		{
		    PathBrowser.getPathBrowser();
		}
		else if (objects[i] instanceof EditorEntry)
		{
		    EditorApplication.openDocument(((EditorEntry)objects[i]).getFullName());
		}
		else if (objects[i] instanceof PathDirectory)
		{
		    Desktop desktop = MLDesktop.getMLDesktop();
		    if (desktop != null)
		    {
			// Shows the desktop's Current Directory client only when a desktop exists; the file
			// browser is invoked either way.
			desktop.showClient("Current Directory");
		    }
		    FileBrowser.invoke(((BrowserInfo)objects[i]).getBrowserLabel());
		}
		else
		{
		    // Only sets a flag, so the inspector is activated once after the loop however many
		    // unmatched objects are selected.
		    invokeInspector = true;
		}
	    }

	    if (invokeInspector)
	    {
		Inspector.activateInspector();
	    }
	}
    } // ObjectViewHandler

    private class FontChangeListener implements PrefListener
    {
	public void prefChanged(PrefEvent event)
	{
	    // Only event type 1 updates the font; all other event types are ignored.
	    if (event.getEventType() == 1)
	    {
		// The outer setFont also pushes the font into the view and repaints.
		setFont(Prefs.getFontPref("GeneralFont"));
	    }
	}
    } // FontChangeListener


    private ObjectView fObjView = null;
    private MWFrame fFrame = null;
    private FontChangeListener fFontListener = null;

    /**
     * frame may be null, as the no-argument constructor passes, in which case the panel is not
     * registered with the window registry and closeWindow disposes no frame.
     */
    public ObjectBrowser(MWFrame frame, ObjectRegistry registry)
    {
	MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.setOpaque(true);

	fFrame = frame;
	setOpaque(false);
	setLayout(new BorderLayout());

	fObjView = new ObjectView(registry);
	fObjView.addActionListener(new ObjectViewHandler());
	// The 10-point plain Dialog font is passed as the default for the GeneralFont preference.
	fObjView.setFont(Prefs.getFontPref("GeneralFont", new Font("Dialog", Font.PLAIN, 10)));
	add("Center", fObjView);

	fFontListener = new FontChangeListener();
	// closeWindow removes this listener again.
	Prefs.addListener(fFontListener, "GeneralFont");

	if (fFrame != null)
	{
	    WindowRegistry.getRegistry().register(this);
	}
    }

    public ObjectBrowser()
    {
	this(null, ObjectRegistry.getRegistry());
    }

    public boolean getAutoExpand()
    {
	return(fObjView.getAutoExpand());
    }

    public void setAutoExpand(boolean flag)
    {
	fObjView.setAutoExpand(flag);
    }

    public void select(Object obj)
    {
	fObjView.select(obj);
    }

    // implementation of the MWWindowOwner interface
    public String getWindowTitle() { return(fObjBrowsBundle.getString("title.object_browser")); }

    // implementation of the MWWindowOwner interface
    public int closeWindow()
    {	
	if (fFrame != null)
	{
	    WindowRegistry.getRegistry().unregister(this);
	    if (fFrame == sBrowserWin)
	    {
		// Bounds are saved before the reference is cleared, so createObjectBrowser can restore
		// them.
		sWindowBounds = sBrowserWin.getBounds();	
		sBrowserWin = null;
	    }
	    if (this == sBrowser)
	    {
		sBrowser = null;
	    }
	    fFrame.dispose();
	}

	// Detach the view from its registry.
	fObjView.setRegistry(null);
	Prefs.removeListener(fFontListener, "GeneralFont");
	return 0;
    }

    public void setActive(boolean flag)
    {
	if (flag)
	{
	    fObjView.requestFocus();
	}
    }

    public String getShortName() { return(getWindowTitle()); }
    public String getLongName() { return(getWindowTitle()); }
    
    public void setFont(Font font)
    {
	super.setFont(font);
	fObjView.setFont(font);
	repaint();
    }

    /**
     * Builds a new shared window and browser over the layout registry, with auto-expand on, when
     * either static is null; otherwise nothing changes.
     */
    private static void createObjectBrowser()
    {
	if (sBrowser == null || sBrowserWin == null)
	{
	    sBrowserWin = new MWFrame();
	    sBrowser = new ObjectBrowser(sBrowserWin, ObjectRegistry.getLayoutRegistry());
	    sBrowser.setAutoExpand(true);
	    sBrowserWin.setTitle(sBrowser.getWindowTitle());
	    
	    // The icon image is loaded only once and then reused.
	    if (sBrowserIcon == null)
	    {
		ResLoader tLoader = new ResLoader(sBrowser);
		sBrowserIcon = tLoader.loadImage("resources/objectbrowsericon.gif");
		// Blocks until the icon has loaded, so the frame gets a complete image.
		tLoader.waitForPendingImages();
	    }
	    sBrowserWin.setIconImage(sBrowserIcon);

	    Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension size = sBrowser.getPreferredSize();
	    Dimension inspectorSize = Inspector.getInspector().getPreferredSize();
	    
	    sBrowserWin.addWindowListener(new MWWindowActivater(sBrowser));
	    sBrowserWin.add("Center", sBrowser);
	    if (sWindowBounds == null)
	    {
		// First placement hugs the right screen edge below the inspector's height: with a
		// 1280-pixel screen, a 300-pixel browser width and a 400-pixel inspector height, the
		// window goes to x = 1280 - 300 - 10 = 970 and y = 50 + 400 = 450.
		sBrowserWin.setLocation(screensize.width - size.width - 10, 50 + inspectorSize.height);
		sBrowserWin.setContentSize(new Dimension(size.width, size.height));
	    }
	    else
	    {
		sBrowserWin.setBounds(sWindowBounds);
	    }
	}	
    }

    /**
     * Creates the window if needed but does not show it.
     */
    public static ObjectBrowser getObjectBrowser()
    {
	createObjectBrowser();
	return(sBrowser);
    }
    
    public static void activateObjectBrowser()
    {
	if (sBrowserWin == null || sBrowser == null)
	{
	    createObjectBrowser();
	}
	// Shows the window only when hidden, then always raises it.
	if (!sBrowserWin.isVisible())
	{
	    sBrowserWin.setVisible(true);
	}
	sBrowserWin.toFront();
    }

    public static void main(String [] args)
    {
	// Any Throwable during startup is caught and its stack trace printed.
	try
	{
	    activateObjectBrowser();
	}
	catch (Throwable t)
	{
	    t.printStackTrace();
	}	
    }
}
