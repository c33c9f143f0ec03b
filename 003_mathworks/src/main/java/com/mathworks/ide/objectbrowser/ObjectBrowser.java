/*
 * Wraps an ObjectView in a panel and opens a matching tool for each entry the view reports when it
 * fires an action, and also manages one shared browser window through static fields. The
 * constructor builds the view, gives it the current general font, registers a preference listener
 * and, when given a frame, registers with the window registry. createObjectBrowser lazily builds
 * the shared window, and closeWindow undoes the constructor's registrations and clears the shared
 * fields, saving the window bounds so the next shared window reopens where the last one was.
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
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.mwt.window.WindowRegistry;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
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

public class ObjectBrowser extends MWPanel implements MWWindowOwner {
    
    /**
     * Loaded once when the class loads; it supplies the title used for the panel, the frame and
     * both name getters.
     */
    private static ResourceBundle fObjBrowsBundle = ResourceBundle.getBundle("com.mathworks.ide.objectbrowser.resources.RES_ObjBrows");

    /**
     * Cached across shared windows; it is loaded the first time createObjectBrowser finds it null.
     */
    private static Image fBrowserIcon = null;

    /**
     * Both fBrowserWin and fBrowser must be non-null for the shared window to count as open;
     * closeWindow nulls each one that belongs to the closing instance.
     */
    private static MWFrame fBrowserWin = null;
    private static ObjectBrowser fBrowser = null;

    /**
     * Stays null until the shared window first closes; after that, new shared windows take these
     * bounds instead of the computed default position.
     */
    private static Rectangle fWindowBounds = null;

    private ObjectView fObjView;
    private MWFrame fFrame;

    private static String LAYOUT_RES = "/com/mathworks/ide/objectbrowser/resources/";


    private FontChangeListener fFontListener = null;

    /**
     * windowContainer may be null, as with the no-arg constructor; then no frame is named,
     * registered or disposed.
     */
    public ObjectBrowser(MWFrame windowContainer, ObjectRegistry repository) {
        MWContainer cornerPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        cornerPanel.setOpaque(true);
        
        fFrame = windowContainer;
        this.setOpaque(false);
        this.setLayout(new BorderLayout());
        
        fObjView = new ObjectView(repository);
        fObjView.addActionListener(new ObjectViewHandler());
        
        // Called to ensure an initial value
        fObjView.setFont(Prefs.getFontPref("GeneralFont", new Font("Dialog", Font.PLAIN, 10)));  
        this.add("Center", fObjView);
        
        // Listen for font changes
        fFontListener = new FontChangeListener();
        // closeWindow removes this listener, so each instance should be closed for it to stop
        // receiving font changes.
        Prefs.addListener(fFontListener, "GeneralFont");
        
        // Name this component, and its enclosing frame if any
        this.setName(getWindowTitle());
        if (fFrame != null) {
            fFrame.setName(getWindowTitle());
            WindowRegistry.getRegistry().register(this);
        }
    }
    
    public ObjectBrowser() {
        this(null, ObjectRegistry.getRegistry());
    }
    
    public boolean getAutoExpand() {
        return fObjView.getAutoExpand();
    }
    
    public void setAutoExpand(boolean isActive) {
        fObjView.setAutoExpand(isActive);
    }
    
    public void select(Object entry) {
        fObjView.select(entry);
    }
    
    public String getWindowTitle() {
        return fObjBrowsBundle.getString("title.object_browser");
    }
    
    /**
     * The bounds are read before fBrowserWin is cleared and the frame is disposed last; the view
     * is detached from its registry and the listener removed even when there is no frame. Always
     * returns 0.
     */
    public int closeWindow() {
        if (fFrame != null) {
            WindowRegistry.getRegistry().unregister(this);
            // Only the shared window saves its bounds; other frames close without affecting later
            // placement.
            if (fFrame == fBrowserWin) {
                fWindowBounds = fBrowserWin.getBounds();
                fBrowserWin = null;
            }
            if (this == fBrowser)
                fBrowser = null;
            fFrame.dispose();
        }
        fObjView.setRegistry(null);
        Prefs.removeListener(fFontListener, "GeneralFont");
        return 0;
    }
    
    /**
     * Deactivation does nothing; only activation moves focus to the view.
     */
    public void setActive(boolean active) {
        if (active) {
            fObjView.requestFocus();
        }
    }
    
    public String getShortName() {
        return getWindowTitle();
    }
    
    public String getLongName() {
        return getWindowTitle();
    }
    
    private class ObjectViewHandler implements ActionListener {
        
        /**
         * Each selected entry is handled on its own, so a mixed selection can open several tools
         * in one event; the six matrix types are tested before WorkspaceObject, so an entry that
         * is both goes to the array editor.
         */
        public void actionPerformed(ActionEvent event) {
            Object[] entries = fObjView.getSelectedObjects();
            boolean needInspector = false;
            
            for (int i = 0; i < entries.length; i++) {
                if ((entries[i] instanceof CellMatrix) || (entries[i] instanceof CharMatrix)
                        || (entries[i] instanceof FullMatrix) || (entries[i] instanceof ObjectMatrix)
                        || (entries[i] instanceof SparseMatrix) || (entries[i] instanceof StructMatrix)) {

                    // The entry is cast to BrowserInfo and its browser label is what the array
                    // editor receives.
                    ArrayEditor.invoke(((BrowserInfo)entries[i]).getBrowserLabel());
                    
                } else if (entries[i] instanceof WorkspaceObject) {
                    
                    // The returned browser is ignored; the call is made only for its effect.
                    WorkspaceBrowser.getWorkspaceBrowser();
                    
                } else if (entries[i] instanceof PathObject) {
                    
                    PathBrowser.getPathBrowser();
                    
                } else if (entries[i] instanceof EditorEntry) {
			EditorApplication.openDocument(((EditorEntry)entries[i]).getFullName());
                } else if (entries[i] instanceof PathDirectory) {
                    Desktop d = MLDesktop.getMLDesktop();
                    // With no desktop the file browser is still invoked, just without showing the
                    // current-directory client.
                    if (d != null)
                        d.showClient("Current Directory");
                    FileBrowser.invoke(((BrowserInfo)entries[i]).getBrowserLabel());
                    
                } else {
                    // Any unmatched entry only sets a flag; for example three such entries still
                    // lead to a single inspector activation after the loop.
                    needInspector = true;
                }
            }
            if (needInspector) {
                Inspector.activateInspector();
            }
        }
    }
    
    private class FontChangeListener implements PrefListener {
        public void prefChanged(PrefEvent pe) {
            // Event type 1 signals a font change
            if (pe.getEventType() == 1) {
                // Unlike the constructor, no fallback font is passed here.
                ObjectBrowser.this.setFont(Prefs.getFontPref("GeneralFont"));
            }
        }
    }
    
    //
    // Propagate font changes to the embedded object view.
    //
    public void setFont(Font pNewFont)
    {
        // Overridden so a preference change reaches the embedded view as well as this panel, then
        // repaints.
        super.setFont(pNewFont);
        fObjView.setFont(pNewFont);
        repaint();
    }
    
    
    private static void createObjectBrowser() {
        // If either shared field is null, both are rebuilt, replacing whatever half remains.
        if (fBrowser != null && fBrowserWin != null) {
            return;
        }
        fBrowserWin = new MWFrame();
        // The shared browser reads the layout registry, not the default registry used by the
        // no-arg constructor.
        fBrowser = new ObjectBrowser(fBrowserWin, ObjectRegistry.getLayoutRegistry());
        fBrowser.setAutoExpand(true);
        fBrowserWin.setTitle(fBrowser.getWindowTitle());
        
        if (fBrowserIcon == null)
            fBrowserIcon = new MWImageResource(LAYOUT_RES + "objectbrowsericon.gif").getImage (); 
        
        fBrowserWin.setIconImage (fBrowserIcon); 
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = fBrowser.getPreferredSize();
        // The inspector's preferred size is read even when saved bounds make it unused.
        Dimension inSize = Inspector.getInspector().getPreferredSize();
        
        fBrowserWin.addWindowListener(new MWWindowActivater(fBrowser));
        fBrowserWin.add("Center", fBrowser);
        if (fWindowBounds == null) {
            // Default placement sits 10 pixels in from the right screen edge, below the inspector:
            // a 1280-wide screen, a 300-wide browser and a 400-high inspector give x 970 and y
            // 450.
            fBrowserWin.setLocation((int)(screenSize.width-size.width-10), (int)(50+inSize.height));
            fBrowserWin.setContentSize(new Dimension((int)(size.width),(int)(size.height)));
        } else {
            fBrowserWin.setBounds(fWindowBounds);
        }
    }
    
    /**
     * Creates the shared browser if needed but does not show its window.
     */
    public static ObjectBrowser getObjectBrowser() {
        createObjectBrowser();
        return fBrowser;
    }
    
    public static void activateObjectBrowser() 
    {
        if ((fBrowserWin == null) || (fBrowser == null)) {
            createObjectBrowser();
        }
        // A created but hidden window is shown, and in every case it is raised to the front.
        if (!fBrowserWin.isVisible()) {
            fBrowserWin.setVisible(true);
        }
        fBrowserWin.toFront(); 
    }
    
    /**
     * Any error from startup is printed rather than rethrown.
     */
    public static void main(String[] argv) {
        try {
            activateObjectBrowser();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public static boolean isObjectBrowserOpen()
    {
        // This reflects only whether the shared window exists, not whether it is visible.
        if ((fBrowserWin != null) && (fBrowser != null))
        {
            return (true);
        }
        else
        {
            return (false);
        }
    }
}
