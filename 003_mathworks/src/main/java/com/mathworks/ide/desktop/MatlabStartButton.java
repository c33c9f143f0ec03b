/*
 * Builds a toggle button whose popup menu lists product entries read from info.xml files, followed
 * by fixed desktop-tool, web, preferences, help and demo items. The constructor asks the Matlab
 * engine for every info.xml on the path without waiting for the answer. If the preferences
 * directory holds a cached list of those paths, the menu is first built from the cache and is
 * rebuilt only when the engine's answer differs. createMenu parses each file into IndexFileObject
 * entries sorted into five area vectors, then turns them into nested MyWrappingMenu submenus whose
 * items carry integer keys into fMenuItems; choosing an item looks up its callback by key and
 * evaluates it in the engine. The listener classes share the flags fPressed, fMouseInBounds,
 * fInternalDismiss and fPrevButtonState to keep the toggle state, focus and popup visibility in
 * step, and the paint overrides draw the button two pixels below its top edge.
 */
package com.mathworks.ide.desktop;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.services.Prefs;
import com.mathworks.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * <p><strong>MatlabStartButton</strong> is a class used for creating a Start button that
 * provides access to desktop tools such as help browser, MATLAB tools, etc. The Start
 * button is populated by menu items associated with products in a MATLAB installation.
 * Those menu items are found by parsing information in XML (info.xml) files. </p>
 *
 * @see com.mathworks.mwswing.MJMenu
 * @see com.mathworks.mwswing.MJMenuItem
 * @see com.mathworks.mwswing.MJPopupMenu
 * @see com.mathworks.mwt.MWButton
 */
public class MatlabStartButton extends MWButton
    implements ErrorHandler
{

    /** Resource bundle for localizable strings. */
    private final static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

    /** Private prefs file name */
    private final static String sPrefFileName = "launchpad_cache";
    
    /** matlabIcon - relative to the MATLAB root */
    private final static String sMLImagePath = "$toolbox/matlab/icons/matlabicon.gif";
    
    /** simulinkIcon - relative to the MATLAB root */
    private final static String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif";
    
    /** unknownIcon - relative to the MATLAB root */
    private final static String sUnknownImagePath = "$toolbox/matlab/icons/unknownicon.gif";
    
    /** figureIcon - relative to the MATLAB root */
    private final static String sGuiIconPath = "$toolbox/matlab/icons/figureicon.gif";
    
    /** helpIcon - relative to the MATLAB root */
    private final static String sHelpImagePath = "$toolbox/matlab/icons/book_mat.gif";

    /** demoIcon - relative to the MATLAB root */
    private final static String sDemoImagePath = "$toolbox/matlab/icons/demoicon.gif";
    
    /** webIcon - relative to the MATLAB root */
    private final static String sWebImagePath = "$toolbox/matlab/icons/webicon.gif";
    
    /** prototype icon - relative to the MATLAB root */
    private final static String sProtoImagePath = "$toolbox/mwtools/prototype.gif";

    /**
     * Source of the integer keys that tie each menu item's MyAction to its StartMenuItem in
     * fMenuItems. addMenuItem and addPopupMenuItem increment it after each use and nothing shown
     * resets it, so keys stay unique across rebuilds, and because the field is static, across
     * instances too.
     */
    private static int sHashCounter = 0;
    
    private static ImageIcon sUnknownIcon;
    
    /** editorIcon - resource path */
    private final static String sEditorImagePath = "/com/mathworks/ide/resources/editor16.gif";

    /** preferencesIcon - resource path */
    private final static String sPrefImagePath = "/com/mathworks/ide/desktop/resources/preferences.gif";

    /** toolsIcon */
    private final static String sToolsImagePath = "/com/mathworks/ide/desktop/resources/tools.gif";

    /**
     * Most recently constructed button; the static refresh() forwards to it and does nothing while
     * it is still null.
     */
    private static MatlabStartButton sButton;

    /**
     * Installation root read once at construction; loadIcon and loadMyImage prefix it to paths
     * that begin with $.
     */
    private String fMatlabRoot = Matlab.matlabRoot();
    /**
     * Engine handle used for the info.xml lookups and for running item callbacks; it starts out
     * null, so the constructor always creates it.
     */
    private Matlab fMatlab;

    /** MJPopupMenu used to populate menu data for Start button */
    private MJPopupMenu fMenu;

    /**
     * Button font, made bold in the constructor for every default locale language except Japanese.
     */
    private Font theFont;

    /**
     * Paths of info.xml files reported by the latest engine lookup; WhichAllCallback replaces it,
     * compareXmlLists compares it against the prediction, and saveCacheFile writes it out.
     */
    private Vector fXmlFileVector;

    /**
     * Paths the current menu was built from when they came from the cache. Null means there is no
     * prediction, which makes compareXmlLists rebuild unconditionally.
     */
    private Vector fPredictFileVector;

    /**
     * stores Vectors of IndexFileObjects sorted by product category (MATLAB, Toolbox,
     * Simulink, Blockset, Prototype)
     */
    private Vector[] fSortedVectors = new Vector[5];

    /**
     * stores the names of the installed products
     */
    private Vector fInstalledProducts = new Vector();

    /**
     * Maps the string form of a menu key to a StartMenuItem holding the label and callback;
     * MyAction reads the callback from here when its item is chosen.
     */
    private Hashtable fMenuItems;

    /** This is used to process state of Start button between mouse clicks */
    private boolean fPrevButtonState = false;
    /**
     * True between a mouse press and release on the button; the focus and window-deactivation
     * handlers leave the toggle on while it is set.
     */
    private boolean fPressed = false;

    /**
     * Shortened bounds, non-null only while paint or processMouseEvent runs; getBounds and getSize
     * report it instead of the real bounds during that time.
     */
    private Rectangle fPaintBounds;
    /**
     * XML parser created lazily by getDomDocument, reused for every file of one build, and dropped
     * at the end of createMenu.
     */
    private DocumentBuilder fDocBuilder;
    /**
     * Listener on the top-level window, created and registered in addNotify and removed in
     * removeNotify.
     */
    private DeactivateHandler fDeactivateHandler;
    /**
     * True while the pointer is over a start submenu or menu item, as reported by MyWrappingMenu
     * and MyMenuItem; focus loss and window deactivation leave the popup open while it is set.
     */
    private boolean fMouseInBounds;
    /**
     * Guard set when one listener starts closing the popup, so popupMenuWillBecomeInvisible and
     * focusLost do not act on the same dismissal twice; each of those handlers clears it when
     * done.
     */
    private boolean fInternalDismiss = false;

    /**
     * Builds the button disabled, attaches its listeners and starts menu construction. The button
     * is enabled only when createMenu completes, either right away from the cache or later from
     * the engine's answer.
     */
    public MatlabStartButton()
    {
        super( sRes.getString( "start.ButtonTitle" ) );

        sButton = this;

        // The key, item, focus and mouse listeners all act on the shared flags and on fMenu, which
        // stays null until createMenu has run.
        addKeyListener(new MyKeyListener(this));
        if (fMatlab == null) {
            fMatlab = new Matlab();
        }

        loadMyImage(sMLImagePath);

        // install default icon
        loadIcon(sUnknownImagePath);

        // Hashtable is initially fairly large
        fMenuItems = new Hashtable(501);

        MWImageResource mwIcon = new MWImageResource("/com/mathworks/ide/desktop/resources/matlab_small.gif");

        // The toolkit's buttons know normal, toggle and sticky; a toggle sends the item events
        // that open and close the menu (MyItemListener, MyPopupListener).
        this.setBehavior(MWButton.BEHAVIOR_TOGGLE);
        this.setImageResource(mwIcon);
        // Stays disabled until createMenu has built a popup and calls setEnabled(true).
        this.setEnabled(false);

        theFont = this.getFont();

        // Bold is applied for every language except Japanese; for Japanese the inherited font is
        // kept unchanged.
        if (!Locale.getDefault().getLanguage().equals("ja")) {
            theFont = new Font(theFont.getName(),
                               theFont.BOLD,
                               theFont.getSize());
        }
        
        this.setFont(theFont);

        this.setTextPlacement(4);
        this.setName("Matlab Start Button");

        this.addItemListener(new MyItemListener());
        this.addFocusListener(new MyFocusListener(this));
        this.addMouseListener(new MyMouseListener(this));

        // XML file list read from the cache file
        Vector cachedFiles = readCachedFile();

        // Without a cache the menu waits for the engine's answer; WhichAllCallback then finds
        // fPredictFileVector null, and compareXmlLists always builds the menu.
        if (cachedFiles == null) {

            fMatlab.eval("which -all info.xml", new WhichAllCallback() );
        } else {
           
            // With a cache the menu is built at once from the cached paths. The engine lookup that
            // follows rebuilds it only if the real list differs.
            fPredictFileVector = cachedFiles;
            createMenu(cachedFiles);
            fMatlab.eval("which -all info.xml", new WhichAllCallback() );
        }
    }

    /**
     * Rebuilds the menu from fXmlFileVector when there is no prediction, when the two lists differ
     * in size, or when some new path is absent from the predicted list. Lists of the same size
     * holding the same paths in another order count as equal. Example: predicted {a,b} and new
     * {b,a} keeps the menu, while new {a,c} rebuilds it.
     */
    private void compareXmlLists()
    {
        boolean different = false;

        if (fPredictFileVector == null) {
            different = true;

        } else {
            // Quick check - compare lengths of two Vectors
            different = (fXmlFileVector.size() != fPredictFileVector.size());

            // Compare the two lists
            if (different == false) {
                int index = 0;

                // Every new path is checked without stopping at the first mismatch; the only
                // result is whether any path was missing.
                while (index < fXmlFileVector.size()) {
                    if (!fPredictFileVector.contains(fXmlFileVector.elementAt(index))) {

                        different = true;
                    }

                    index++;
                }
            }
        }

        if (different) {
            createMenu(fXmlFileVector);
        }
    }

    /**
     * Replaces fMenu with a new popup built from the given info.xml paths. The files are parsed
     * into fSortedVectors, then product menus are added in area order 0 to 4, but only for areas
     * that have products. A separator follows, then the desktop tools, web links, preferences,
     * help and demo items. Each item gets the current sHashCounter value as its key. The area
     * vectors and the parser are released at the end, so each build parses the files again.
     */
    private void createMenu(Vector v)
    {
        // If we are in the middle of a menu selection (clicking on submenu),
        // then clear the selection from the menuSelectionManager.
        if (fMenu != null && fMenu.isShowing()) {
            // Clears any open selection so the old popup closes before fMenu is replaced.
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        // The button stays disabled while the popup is rebuilt and is enabled again near the end
        // of this method.
        if (this.isEnabled()) {
            setEnabled(false);
        }

        // Fresh vectors for this build; sortXMLFiles fills them by area index: 0 matlab, 1
        // toolbox, 2 simulink, 3 blockset, 4 prototype.
        fSortedVectors[0] = new Vector();
        fSortedVectors[1] = new Vector();
        fSortedVectors[2] = new Vector();
        fSortedVectors[3] = new Vector();
        fSortedVectors[4] = new Vector();

        sortXMLFiles(v);

        boolean isMatlabAdded = false;
        boolean isSimulinkAdded = false;
        boolean isToolboxAdded = false;
        boolean isBlocksetAdded = false;
        boolean isPrototypeAdded = false;

        // Never changed in this method, so product entries named matlab, simulink or prototype
        // always put their items straight into the matching top-level menu.
        boolean showTopLevelMenus = true;
        boolean insertItem = true;

        JMenu tempMenu = null;

        // A new popup replaces the old one on each build; MyPopupListener turns the toggle off
        // when the popup is cancelled and moves focus when it closes.
        fMenu = new MJPopupMenu();
        fMenu.setName("StartMainMenu");

        // Requests a heavyweight popup rather than one drawn inside the button's own window.
        fMenu.setLightWeightPopupEnabled(false);
        fMenu.addPopupMenuListener(new MyPopupListener());

        // Every top-level menu is created even if it ends up unused; each is added to fMenu only
        // once, when the first product for its area arrives.
        MyWrappingMenu desktopMenu = new MyWrappingMenu(this, sRes.getString("start.DesktopTools"));
        desktopMenu.setName("start_DesktopMenu");
        
        MyWrappingMenu rootMenu = new MyWrappingMenu(this, sRes.getString("start.Matlab"));
        rootMenu.setName("start_MatlabMenu");
        rootMenu.setIcon( loadIcon(sMLImagePath) );

        MyWrappingMenu toolMenu = new MyWrappingMenu(this, sRes.getString("start.Toolboxes"));
        toolMenu.setName("start_toolboxMenu");
        toolMenu.setIcon( loadIcon(sMLImagePath) );
        
        MyWrappingMenu simMenu = new MyWrappingMenu(this, sRes.getString("start.Simulink"));
        simMenu.setName("start_simulinkMenu");
        simMenu.setIcon( loadIcon(sSLImagePath) );

        MyWrappingMenu blockMenu = new MyWrappingMenu(this, sRes.getString("start.Blocksets"));
        blockMenu.setName("start_blocksetMenu");
        blockMenu.setIcon( loadIcon(sSLImagePath) );

        MyWrappingMenu protoMenu = new MyWrappingMenu(this, sRes.getString("start.Prototypes"));
        protoMenu.setName("start_protoMenu");
        protoMenu.setIcon( loadIcon(sProtoImagePath) );

        String vecName;
        String addMenuPath;

        IndexFileObject tempIndexObj;

        // Walks the areas in index order, so the top-level menus appear in fMenu in the order
        // MATLAB, toolboxes, Simulink, blocksets, prototypes, with empty areas skipped.
        for (int vector = 0; vector < 5; vector++) {
            for (int itrOuter = 0; itrOuter < fSortedVectors[vector].size(); itrOuter++) {
                tempIndexObj = ((IndexFileObject)fSortedVectors[vector].elementAt(itrOuter));
                vecName = tempIndexObj.getName();

                if (vecName != null) {
                    // This is the area string addToSortedVector stored, lowercased; any value not
                    // matched below falls into the toolbox menu.
                    addMenuPath = tempIndexObj.getArea().toLowerCase();

                    if (addMenuPath.equals("matlab")) {
                        if (!isMatlabAdded) {
                            fMenu.add(rootMenu);
                            isMatlabAdded = true;
                        }
                        
                        tempMenu = rootMenu;
                    }
                    else if (addMenuPath.equals("simulink")) {
                        if (!isSimulinkAdded) {
                            fMenu.add(simMenu);
                            isSimulinkAdded = true;
                        }

                        tempMenu = simMenu;
                    }
                    else if (addMenuPath.equals("toolbox")) {
                        if (!isToolboxAdded) {
                            fMenu.add(toolMenu);
                            isToolboxAdded = true;
                        }

                        tempMenu = toolMenu;
                    }
                    else if (addMenuPath.equals("blockset")) {
                        if (!isBlocksetAdded) {
                            fMenu.add(blockMenu);
                            isBlocksetAdded = true;
                        }

                        tempMenu = blockMenu;
                    }
                    else if (addMenuPath.equals("prototype")) {
                        if (!isPrototypeAdded) {
                            fMenu.add(protoMenu);
                            isPrototypeAdded = true;	
                        }

                        tempMenu = protoMenu;
                    }
                    else {
                        if (!isToolboxAdded) {
                            fMenu.add(toolMenu);
                            isToolboxAdded = true;
                        }

                        tempMenu = toolMenu;
                    }
                    
                    // A submenu is made for every product but attached only when the condition
                    // below holds; for entries named matlab, simulink or prototype it stays
                    // detached and receives no items.
                    MyWrappingMenu subMenu = new MyWrappingMenu(this, vecName);
                    subMenu.setName( "start_" + vecName );
                    
                    // MATLAB, Simulink and prototype items go straight into their
                    // top-level menus instead of a product submenu
                    if (!vecName.toLowerCase().equals("matlab") &&
                        !vecName.toLowerCase().equals("simulink") &&
                        (!vecName.toLowerCase().equals("prototype") || !showTopLevelMenus) &&
                        tempMenu != null) {
                        tempMenu.add(subMenu);
                    }
                    
                    // The product icon comes from the icon element of its info.xml; loadIcon falls
                    // back to the unknown icon when that image fails to load.
                    subMenu.setIcon( loadIcon(tempIndexObj.getImageLocation()) );

                    // Menu items for this submenu
                    Vector indexVector = tempIndexObj.getStartMenuItems();
                    int indexSize = indexVector.size();
                    StartMenuItem selectedMenuItem;

                    // Add the product menu items
                    for (int menuItem = 0; menuItem < indexSize; menuItem++) {
                        selectedMenuItem = (StartMenuItem)indexVector.elementAt(menuItem);

                        // Skip this menu item if a product it depends on is not installed
                        if (selectedMenuItem.getDependency() != null) {
                            StringTokenizer tok =
                                new StringTokenizer(selectedMenuItem.getDependency(), ",");

                            String token;

                            while (tok.hasMoreTokens()) {
                                token = tok.nextToken().trim();
                                token = token.toLowerCase();

                                if (!isProductInstalled(token)) {
                                    insertItem = false;
                                }
                            }
                        }

                        if (insertItem) {
                            // Items of the products named matlab, simulink and prototype go into
                            // the top-level menus; all other items go into the product's own
                            // submenu.
                            if (vecName.toLowerCase().equals("matlab") && showTopLevelMenus) {
                                addMenuItem(rootMenu,
                                            selectedMenuItem.getLabel(),
                                            selectedMenuItem.getCallback(),
                                            sHashCounter,
                                            loadIcon(selectedMenuItem.getIcon()));
                            }
                            else if (vecName.toLowerCase().equals("simulink") &&
                                     showTopLevelMenus) {
                                addMenuItem(simMenu,
                                            selectedMenuItem.getLabel(),
                                            selectedMenuItem.getCallback(),
                                            sHashCounter,
                                            loadIcon(selectedMenuItem.getIcon()));
                            }
                            else if (vecName.toLowerCase().equals("prototype") &&
                                     showTopLevelMenus) {
                                addMenuItem(protoMenu,
                                            selectedMenuItem.getLabel(),
                                            selectedMenuItem.getCallback(),
                                            sHashCounter,
                                            loadIcon(selectedMenuItem.getIcon()));
                            }	
                            else {
                                addMenuItem(subMenu,
                                            selectedMenuItem.getLabel(),
                                            selectedMenuItem.getCallback(),
                                            sHashCounter,
                                            loadIcon(selectedMenuItem.getIcon()));
                            }
                        }

                        // Reset for the next item, since a skipped item leaves it false.
                        insertItem = true;
                    }
                }
            }
        }

        // Separates the product menus from the fixed entries that follow.
        fMenu.addSeparator();
        
        ImageIcon temp;
        // One figure icon is reused for most desktop tool items.
        ImageIcon tempToolsIcon = loadIcon(sGuiIconPath);

        sUnknownIcon = loadIcon(sUnknownImagePath);        
        {
            MWImageResource mwIcon = new  MWImageResource(sToolsImagePath);
            desktopMenu.setIcon(new ImageIcon(mwIcon.getImage()));
            // Desktop tool callbacks are engine commands. The command history and launch pad
            // entries open desktop clients through a Java call whose client name is the localized
            // label.
            addMenuItem(desktopMenu, sRes.getString("CommandHistory"), "com.mathworks.ide.desktop.MLDesktop.getMLDesktop.showClientNoResult('" + sRes.getString("CommandHistory") + "');",
                        sHashCounter, tempToolsIcon);
            addMenuItem(desktopMenu, sRes.getString("CurrentDirectory"), "filebrowser", sHashCounter, tempToolsIcon );
            addMenuItem(desktopMenu, sRes.getString("start.Editor"), "edit", sHashCounter, new ImageIcon((new MWImageResource(sEditorImagePath)).getImage() ));
            addMenuItem(desktopMenu, sRes.getString("LaunchPad"), "com.mathworks.ide.desktop.MLDesktop.getMLDesktop.showClientNoResult('" + sRes.getString("LaunchPad") + "');",
                         sHashCounter, tempToolsIcon);
            addMenuItem(desktopMenu, sRes.getString("start.Path"), "pathtool", sHashCounter, tempToolsIcon);
            addMenuItem(desktopMenu, sRes.getString("Workspace"), "workspace", sHashCounter, tempToolsIcon);
            
            fMenu.add(desktopMenu);
        }

        // Web entries run the engine's web command with the -browser option; student versions get
        // a registration entry in place of the membership entry.
        MyWrappingMenu webMenu = null;
        temp = loadIcon(sWebImagePath);
        {
            webMenu = new MyWrappingMenu(this, sRes.getString("start.Web"));
            webMenu.setName("start_webMenu");
    
            webMenu.setIcon(temp);
            addMenuItem(webMenu, sRes.getString("start.Mathworks"), "web http://www.vendor.example -browser;",  sHashCounter, temp);
    
            webMenu.addSeparator();
    
            addMenuItem(webMenu, sRes.getString("start.MatlabCentral"), "web http://www.vendor.example/matlabcentral_redirect -browser;", sHashCounter, temp);
            addMenuItem(webMenu, sRes.getString("start.FileExchange"), "web http://www.vendor.example/fileexchange_redirect -browser;", sHashCounter, temp);
            addMenuItem(webMenu, sRes.getString("start.Newsgroup"), "web http://www.vendor.example/newsreader_redirect -browser;", sHashCounter, temp);
    
            webMenu.addSeparator();
            addMenuItem(webMenu, sRes.getString("menuitem.CheckForUpdates"), "com.mathworks.ide.updates.UpdateCheck.invoke(com.mathworks.ide.desktop.MLDesktop.getMLDesktop.getMainFrame);", sHashCounter, temp);
            addMenuItem(webMenu, sRes.getString("menuitem.Products"), "web http://www.vendor.example/products -browser;", sHashCounter, temp);

            if (Matlab.isStudentVersion()) {
                addMenuItem(webMenu, sRes.getString("menuitem.StudentVersionRegistration"), "web http://www.vendor.example/student -browser;", sHashCounter, temp);
            } else {
                addMenuItem(webMenu, sRes.getString("menuitem.Membership"), "web http://www.vendor.example/membership -browser;", sHashCounter, temp);
            }

            webMenu.addSeparator();
            addMenuItem(webMenu, sRes.getString("start.HelpMe"), "web http://www.vendor.example/support -browser;", sHashCounter, temp);

            fMenu.add(webMenu);
        }
        
        // These last three entries go directly onto the popup instead of into a submenu.
        MWImageResource tempImage = new MWImageResource(sPrefImagePath);
        addPopupMenuItem(fMenu, sRes.getString("start.Prefs"), "preferences", sHashCounter, new ImageIcon(tempImage.getImage()));
        addPopupMenuItem(fMenu, sRes.getString("start.Help"), "helpbrowser", sHashCounter, loadIcon(sHelpImagePath));
        addPopupMenuItem(fMenu, sRes.getString("start.Demos"), "demo", sHashCounter, loadIcon(sDemoImagePath));

        // The popup is complete, so the button may now open it.
        setEnabled(true);
        repaint();

        // Cleanup and free memory
        fSortedVectors[0] = null;
        fSortedVectors[1] = null;
        fSortedVectors[2] = null;
        fSortedVectors[3] = null;
        fSortedVectors[4] = null;

        // Free the memory used by the DocumentBuilder
        fDocBuilder = null;
    }

    /**
     * Registers the label and callback under the key hash, wraps them in a MyMenuItem whose action
     * carries the same key, names the item after the parent menu's name and the label, and appends
     * it to currentMenu. Callers pass sHashCounter, which is incremented afterwards, so the next
     * item gets the next key.
     */
    private void addMenuItem(MJMenu currentMenu, String argLabel, String argCallback,
                             int hash, ImageIcon menuIcon)
    {
        // The StartMenuItem created here has no icon or dependency; only its callback is read
        // back, through MyAction.
        fMenuItems.put(Integer.toString(hash),
                       new StartMenuItem(argLabel, argCallback, null, null));

        MyMenuItem addItem = new MyMenuItem(this, new MyAction(this, argLabel, hash));
        addItem.setName( currentMenu.getName() + "_" + argLabel );
        addItem.setIcon(menuIcon);
        currentMenu.add(addItem);
        // Advances the key for the next item; hash was read before this line, so this item keeps
        // the old value.
        sHashCounter++;
    }

    /**
     * Same as addMenuItem, but appends directly to the top-level popup rather than to a submenu.
     */
    private void addPopupMenuItem(MJPopupMenu currentMenu, String argLabel,
                                  String argCallback, int hash,
                                  ImageIcon menuIcon)
    {
        fMenuItems.put(Integer.toString(hash),
                       new StartMenuItem(argLabel, argCallback, null, null));

        MyMenuItem addItem = new MyMenuItem(this, new MyAction(this, argLabel, hash));
        addItem.setName( currentMenu.getName() + "_" + argLabel );
        addItem.setIcon(menuIcon);
        currentMenu.add(addItem);
        sHashCounter++;
    }

    /**
     * Exposes the current popup to callers outside the class; it is null before the first build
     * and while refreshMenu waits for the engine.
     */
    public final Object getPopupForQE()
    {
        return fMenu;
    }

    /**
     * Hooks window deactivation and closing on the top-level window once the button joins a
     * component hierarchy; a new handler is created each time.
     */
    public void addNotify()
    {
        fDeactivateHandler = new DeactivateHandler(this);
        MWUtils.getTopLevelWindow(this).addWindowListener( fDeactivateHandler );
        super.addNotify();
    }

    /**
     * Removes the window listener before super.removeNotify, so no handler is left on the window
     * after the button leaves it.
     */
    public void removeNotify()
    {
        MWUtils.getTopLevelWindow(this).removeWindowListener( fDeactivateHandler );
        fDeactivateHandler = null;
        super.removeNotify();
    }

    /*
     * Creates a new ImageIcon object from the specified location. Locations starting
     * with $toolbox or $matlabroot are resolved against the MATLAB root. Falls back to
     * the unknown icon if the image cannot be loaded.
     */

    private ImageIcon loadIcon(String argImageLoc)
    {
        // Example with root /r: $toolbox/a/b.gif becomes /r/toolbox/a/b.gif, because every $ is
        // turned into a slash. Both tests look at the original argument, so at most one rewrite
        // applies; any other path goes to ImageIcon unchanged.
        String attempt = argImageLoc;

        if (argImageLoc.startsWith("$toolbox")) {
            attempt = fMatlabRoot + attempt.replace('$', '/');
        }
        if (argImageLoc.startsWith("$matlabroot")) {
            attempt = fMatlabRoot + StringUtils.replaceAllStrings(attempt,
                                                                  "$matlabroot",
                                                                  "/");
        }

        // create ImageIcon
        ImageIcon newIcon = new ImageIcon(attempt);

        // If fails to load, set to default
        if (newIcon.getImageLoadStatus() != MediaTracker.COMPLETE) {
            // prepend
            attempt = fMatlabRoot + sUnknownImagePath.replace('$', '/');
            // The fallback is not checked again, so if the unknown icon also fails to load, the
            // returned icon is still not loaded.
            newIcon = new ImageIcon(attempt);
        }

        return newIcon;
    }

    /** Reads file cache of XML file locations. */
    private Vector readCachedFile()
    {
        // Returns null when no cache file exists or for the build user, so the constructor waits
        // for the engine lookup. Otherwise it returns the listed paths that still exist. That list
        // may be empty but is not null, so the constructor still builds a menu of fixed entries at
        // once.
        Vector tempVec = new Vector();

        File tempFile = new File(Prefs.getPropertyDirectory(), sPrefFileName + ".txt");

        if (!tempFile.exists()) {
            return null;
        }

        // Don't read the cached file for the build user

        String userName = System.getProperties().getProperty("user.name");

        // For this one fixed build user name, the cache is neither read here nor written in
        // saveCacheFile.
        if (userName != null && userName.equals("buildbot")) {

            return null;
        }

        String str;

        try {
            FileInputStream fis = new FileInputStream(tempFile);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            // Skip header
            br.readLine();
            br.readLine();
            br.readLine();

            // Read file locations
            while ((str = br.readLine()) != null) {

                // Skip this XML file if it doesn't exist
                if (new File(str).exists()) {

                    tempVec.addElement(str);
                }
            }

            // Close the files
            if (br != null) {
                br.close();
            }

            if (fis != null) {
                fis.close();
            }
        }
        catch (Exception e)
        {
            // Any read error is printed, and the paths read so far are returned.
            e.printStackTrace();
        }

        return tempVec;
    }

    /**
     * Goes through all XML files and parse out the locations of each product
     *
     * @param v Takes a Vector of Strings that contain filenames to XML files
     */
    private void sortXMLFiles(Vector v)
    {
        String tempFilename;
        String[] returnInfo;
        String[] nodeInfo;
        IndexFileObject tempIndexObj = null;

        Document tempDoc;

        // Rebuilt from scratch on each call; only the names of files accepted below are added, and
        // createMenu checks dependencies against it only after every file has been sorted.
        fInstalledProducts.removeAllElements();

        for (int file = 0; file < v.size(); file++) {

            tempFilename = (String)v.elementAt(file);
            // A null document means the file could not be read or parsed; the file is then skipped
            // and gets no entry.
            tempDoc = getDomDocument(tempFilename);

            if (tempDoc != null) {
                returnInfo = findDocumentInfo(tempDoc);

                if (returnInfo != null) {
                    String documentArea = returnInfo[0];
                    String documentName = returnInfo[1];
                    String imageLoc = returnInfo[2];

                    // Sort by area

                    if (documentArea.equals("matlab")) {
                        // Areas are compared case-sensitively with lowercase names, so an area
                        // written in capitals lands in the toolbox vector. The area string stored
                        // for each vector differs in case, and addToSortedVector relies on that
                        // string.
                        tempIndexObj = addToSortedVector(0,
                                                         "MATLAB",
                                                         documentName,
                                                         tempFilename,
                                                         imageLoc);
                    }
                    else if (documentArea.equals("toolbox")) {

                        tempIndexObj = addToSortedVector(1,
                                                         "toolbox",
                                                         documentName,
                                                         tempFilename,
                                                         imageLoc);
                    }
                    else if (documentArea.equals("simulink")) {

                        tempIndexObj = addToSortedVector(2,
                                                         "Simulink",
                                                         documentName,
                                                         tempFilename,
                                                         imageLoc);
                    }
                    else if (documentArea.equals("blockset")) {

                        tempIndexObj = addToSortedVector(3,
                                                         "blockset",
                                                         documentName,
                                                         tempFilename,
                                                         imageLoc);
                    }
                    else if (documentArea.equals("prototype")) {
                        tempIndexObj = addToSortedVector(4,
                                                         "prototype",
                                                         documentName,
                                                         tempFilename,
                                                         imageLoc);
                    }
                    else {

                        // Put any undefined places in toolbox
                        tempIndexObj = addToSortedVector(1,
                                                         "toolbox",
                                                         documentName,
                                                         tempFilename,
                                                         imageLoc);
                    }

                    // Find all nodes beneath this
                    int nodes = getNumberListItemNodes(tempDoc);
                    // Items are read by index in document order, so menu items keep the order of
                    // the listitem elements in the file.
                    int node = 0;

                    // search through all the children nodes

                    while (node < nodes) {

                        // get label, callback, and icon for node[node]
                        nodeInfo = getNodeInfo(node, tempDoc);

                        // A listitem lacking its label, callback or icon yields null and is
                        // skipped. A missing dependency becomes an empty string, which createMenu
                        // treats as no dependency.
                        if (nodeInfo != null) {
                            if (nodeInfo[3] == null) {
                                nodeInfo[3] = "";
                            }

                            tempIndexObj.addStartMenuItem(new StartMenuItem(nodeInfo[0],
                                                                            nodeInfo[1],
                                                                            nodeInfo[2],
                                                                            nodeInfo[3]));
                        }

                        node++;
                    }

                    // The name counts as installed even if the file contributed no items.
                    fInstalledProducts.addElement(documentName);
                }
            }
        }
    }

    /** Adds a handle onto a previously placed data file in a vector. */
    private IndexFileObject addToSortedVector(int targetVector, String area,
                                              String documentName, String filename,
                                              String imageLoc)
    {
        // Inserts a new entry into the vector at targetVector and returns it. An entry whose name
        // equals the area string, such as a product named MATLAB in area MATLAB, goes to the
        // front. Every other entry is placed before the first later entry with a greater name,
        // skipping such front entries, so names stay in case-sensitive String order. Example:
        // vector [MATLAB, B, D] with area MATLAB and new name C gives [MATLAB, B, C, D]. A name
        // equal to an existing one goes after it.
        IndexFileObject tempIndexObj = new IndexFileObject(documentName,
                                                           filename,
                                                           area,
                                                           imageLoc);

        if (!documentName.equals(area)) {

            String elementName;
            int compare;
            int elements = 0;
            boolean placed = false;

            IndexFileObject returnIndexObj;

            while (elements < fSortedVectors[targetVector].size()) {
                returnIndexObj =
                    ((IndexFileObject)fSortedVectors[targetVector].elementAt(elements));

                elementName = returnIndexObj.getName();
                compare = elementName.compareTo(documentName);

                // The area check keeps later entries from going ahead of a front entry: without
                // it, adding B to [MATLAB] would put B first, because MATLAB compares greater than
                // B.
                if (compare > 0 &&
                    !elementName.equals(area)) {
                    // perform the add before this guy
                    fSortedVectors[targetVector].insertElementAt(tempIndexObj,
                                                                 elements);
                    placed = true;

                    // force end of loop
                    break;
                }

                elements++;
            }

            if (!placed) {
                // didn't find anything before, so add it to the end
                fSortedVectors[targetVector].addElement(tempIndexObj);
            }
        }
        else {
            // put it in front (top-level menu)
            fSortedVectors[targetVector].insertElementAt(tempIndexObj, 0);
        }

        return tempIndexObj;
    }

    /**
     * Called by MyWrappingMenu and MyMenuItem when the pointer enters or leaves them.
     */
    public void notifyMouseEntered( boolean isEntered )
    {
        fMouseInBounds = isEntered;
    }

    private boolean isProductInstalled( String productName )
    {
        // Linear search comparing the stored names case-insensitively; productName must already be
        // lowercase, as createMenu supplies it.
        int index = 0;
        boolean isInstalled = false;
        while (index < fInstalledProducts.size()) {

            if ((((String)fInstalledProducts.elementAt(index)).toLowerCase()).equals(productName)) {
                isInstalled = true;
                break;
            }

            index++;
        }

        return isInstalled;
    }

    /** Load a Dom Document from the target filename. */
    private Document getDomDocument(String filename)
    {
        // Returns the parsed document, or null when the file is missing, fails to parse, or any
        // other error occurs; other errors are printed.
        Document doc = null;

        try {
            // XML parser
            if (fDocBuilder == null) {
                // These factory settings apply to the builder kept in fDocBuilder, so they hold
                // for every file until createMenu drops it.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                // Do not resolve external entities or DTDs
                try {
                    // Turns off external entity and external DTD loading; a parser that rejects
                    // these feature names keeps its defaults.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                }
                catch (ParserConfigurationException pce) {
                    // features not supported by this parser
                }

                fDocBuilder = factory.newDocumentBuilder();
                // Sends parser errors and warnings to this object's ErrorHandler methods, which
                // only print them.
                fDocBuilder.setErrorHandler(this);
            }

            try {
                doc = fDocBuilder.parse( new InputSource( new FileReader( filename )) );
            }
            catch (SAXParseException e) {

                System.out.println("Could not parse " + filename);

                return null;
            }
            catch (FileNotFoundException fnfe) {
                return null;
            }
        }
        catch (Exception ve)
        {
            ve.printStackTrace();
        }

        return doc;
    }

    /**
     * Takes a DOM document object and extracts values from it.  This is where we extract 
     * the XML tags.
     * 
     * @param doc DOM Document object containing XML file info.  
     * @return String array containing enumerated values from DOM document 
     *   (order is { area, name, icon location })
     */
    private String[] findDocumentInfo(Document doc)
    {
        // Takes the first type element anywhere under the root, or the first area element if there
        // is none, and the first name and icon elements. An element without a text child throws
        // and yields null, as does a missing area or name. A missing icon gives an empty path,
        // which loadIcon turns into the unknown icon.
        String[] value = new String[3];

        NodeList nodeVector;
        Element mainRootNode;

        String area = new String("");
        String name = new String("");
        String imageLoc = new String("");

        try {
            mainRootNode = doc.getDocumentElement();
            nodeVector = mainRootNode.getElementsByTagName("type");

            if (nodeVector.item(0) == null) {
                nodeVector = mainRootNode.getElementsByTagName("area");
            }

            if (nodeVector.item(0) != null) {
                area = nodeVector.item(0).getFirstChild().getNodeValue();
            }

            NodeList nameVector = mainRootNode.getElementsByTagName("name");

            if (nameVector.item(0) != null) {
                name = nameVector.item(0).getFirstChild().getNodeValue();
            }

            NodeList iconVector = mainRootNode.getElementsByTagName("icon");

            if (iconVector.item(0) != null) {
                imageLoc = iconVector.item(0).getFirstChild().getNodeValue();
            }

            if (area.length() == 0 || name.length() == 0) {
                // An empty area or name here is unacceptable
                return null;
            }

            value[0] = area;
            value[1] = name;
            value[2] = imageLoc;
        }
        catch (Exception ve) {
            ve.printStackTrace();
            return null;
        }

        return value;
    }

    /**
     * Gets the values of the given "listitem" node.
     * 
     * @return String array containing enumerated values (order is
     *   { label, callback, icon, dependency }) 
     *   from a DOM file associated with its product object.
     */
    private String[] getNodeInfo(int node, Document topDoc)
    {
        // Looks up the node-th listitem element again on each call. getElementsByTagName searches
        // all descendants, so nested listitem elements are included, which matches the count from
        // getNumberListItemNodes.
        String[] value = new String[4];

        Element subRootNode;
        Element overall;

        String label = new String("");
        String callback = new String("");
        String imageLoc = new String("");
        String depends = new String("");

        try {
            if (topDoc != null) {
                overall = topDoc.getDocumentElement();
                NodeList nodeList = overall.getElementsByTagName("listitem");
                subRootNode = (Element)nodeList.item(node);

                // Label, callback and icon are required: a missing element or empty text throws,
                // and the catch returns null.
                label = subRootNode.getElementsByTagName("label").item(0).getFirstChild().getNodeValue();

                callback = subRootNode.getElementsByTagName("callback").item(0).getFirstChild().getNodeValue();

                imageLoc = subRootNode.getElementsByTagName("icon").item(0).getFirstChild().getNodeValue();

                NodeList lastList = subRootNode.getElementsByTagName("dependency");

                // The dependency is optional; the null used when it is absent is turned into an
                // empty string by sortXMLFiles.
                if (lastList.item(0) != null) {
                    depends = (lastList.item(0)).getFirstChild().getNodeValue();
                }
                else {
                    depends = null;
                }
            }

            value[0] = label;
            value[1] = callback;
            value[2] = imageLoc;
            value[3] = depends;
        }
        catch (Exception ve) {
            ve.printStackTrace();
            return null;
        }

        return value;
    }

    /** Returns the number of "listitem" nodes that are under a given DOM document. */
    private int getNumberListItemNodes(Document xmlInfo)
    {
        // Counts listitem elements anywhere below the root; returns 0 for a null document, and
        // also 0 if an error occurs and is printed.
        int listItemNodes = 0;

        NodeList nodeList;

        try {
            Element overall;

            if (xmlInfo != null) {
                overall = xmlInfo.getDocumentElement();
                nodeList = overall.getElementsByTagName("listitem");
                listItemNodes = (nodeList).getLength();
            }
            else {
                // if null here, just return a dummy value
                return 0;
            }
        }
        catch (Exception ve) {
            ve.printStackTrace();
        }

        return listItemNodes;
    }

    /**
     * Loads an image; names starting with $ are resolved against the MATLAB root.
     */
    private Image loadMyImage(String menuIconName)
    {
        String iconName = menuIconName;

        // Unlike loadIcon, every name starting with $ is resolved against the root, and no
        // fallback image is used.
        if (iconName.startsWith("$")) {
            iconName = fMatlabRoot + menuIconName.replace('$', '/');
        }

        MWImageResource r = new MWImageResource(iconName);

        return r.getImage();
    }

    /**
     * Rebuilds the menu of the start button.
     */
    static void refresh() {
        // Does nothing until a button has been constructed.
        if (sButton != null) {
            sButton.refreshMenu();
        }
    }

    /**
     * Clears the menu and the prediction, then asks the engine for the info.xml list again.
     * Because fPredictFileVector is now null, the callback always rebuilds, and the button stays
     * disabled until it does.
     */
    void refreshMenu()
    {
        // Redo the menu
        setEnabled(false);
        if (fMenu != null) {
            fMenu.removeAll();
        }
        fMenu = null;
        fPredictFileVector = null;

        fMatlab.eval("which -all info.xml", new WhichAllCallback());
    }

    private void saveCacheFile()
    {
        // Writes fXmlFileVector to the same file that readCachedFile reads: three header lines,
        // then one path per line. Nothing is written for the build user or when the last lookup
        // found no files, so an empty result never replaces an existing cache. Write errors are
        // ignored.
        String cacheFileName = sPrefFileName + ".txt";
        String prefDir = Prefs .getPropertyDirectory();

        FileOutputStream fos;
        OutputStreamWriter osw;
        BufferedWriter bw;

        // Do not write a cached file for the build user

        String userName = System.getProperties().getProperty("user.name");

        if (userName != null && userName.equals("buildbot")) {

            return;
        }

        // If no XML products were found, don't re-write the cache file
        if (fXmlFileVector == null || fXmlFileVector.size() == 0) {
            return;
        }

        try {
            File cacheFile = new File(prefDir, cacheFileName);
            fos = new FileOutputStream(cacheFile);

            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);

            // Header: three lines
            bw.write("%% This is a cache file only.  To add your product to the Launch Pad");
            bw.newLine();

            bw.write("%% you must ensure that your info.xml file is on the path.");
            bw.newLine();

            bw.write("%% ------------------------------------------------------------------");
            bw.newLine();

            for (int i = 0; i < fXmlFileVector.size(); i++) {
                bw.write((String)fXmlFileVector.elementAt(i));
                bw.newLine();
            }

            if (bw != null) {
                bw.close();
            }

            if (fos != null) {
                fos.close();
            }
        }
        catch (Exception fnf)
        {
            return;
        }
    }

    /**
     * Recoverable parse errors are only printed, so parsing continues.
     */
    public void error(SAXParseException e)
    {
        System.out.println( e.getLocalizedMessage() );
    }

    /**
     * Prints the message; DocumentBuilder.parse then fails with the SAXParseException that
     * getDomDocument catches.
     */
    public void fatalError(SAXParseException e)
    {
        System.out.println( e.getLocalizedMessage() );
    }

    /**
     * Warnings are only printed.
     */
    public void warning(SAXParseException e)
    {
        System.out.println( e.getLocalizedMessage() );
    }

    /**
     * Restores the default cursor on the button and its grandparent once an item's callback
     * completes, undoing the wait cursor set in MyAction.
     */
    private class CallbackCompletionObserver implements CompletionObserver
    {
        public void completed(int reference, Object tag)
        {
            setCursor(Cursor.getDefaultCursor());
            getParent().getParent().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Action of one menu item; it stores only the label and the integer key and reads the callback
     * from the button's fMenuItems when invoked.
     */
    private static class MyAction extends AbstractAction
    {
        private MatlabStartButton fStartButton;
        int fCommandNumberKey;
        
        public MyAction(MatlabStartButton startButton, final String name, final int commandNumberKey)
        {
            super( name );

            fStartButton = startButton;
            fStartButton = startButton;
            this.fCommandNumberKey = commandNumberKey;
        }

        /**
         * Turns the toggle off, shows a wait cursor on the button and its grandparent, and hands
         * the stored callback to the engine; CallbackCompletionObserver resets the cursors when
         * the engine reports completion. The button must have both a parent and a grandparent.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Immediately turn off the button
            fStartButton.setState(false);
            fStartButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fStartButton.getParent().getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            StartMenuItem tempItem =
                (StartMenuItem) fStartButton.fMenuItems.get(Integer.toString(fCommandNumberKey));

            // Console output of the callback is shown; the observer is called when evaluation
            // completes.
            fStartButton.fMatlab.evalConsoleOutput( tempItem.getCallback(), fStartButton.new CallbackCompletionObserver() );
        }
    }

    /**
     * One menu entry: label, callback, icon path and dependency list. Entries made by addMenuItem
     * carry only the label and callback.
     */
    private class StartMenuItem
    {
        private String fLabel;
        private String fCallback;
        private String fIcon;
        private String fDepen;

        public StartMenuItem(String label, String callback, String icon,
                             String depen)
        {
            fLabel = label;
            fCallback = callback;
            fIcon = icon;
            fDepen = depen;
        }

        public String getLabel()
        {
            return fLabel;
        }

        public String getCallback()
        {
            return fCallback;
        }

        public String getIcon()
        {
            return fIcon;
        }

        public String getDependency()
        {
            return fDepen;
        }
    }

    /**
     * One parsed info.xml: product name, file path, area string as stored by sortXMLFiles, icon
     * path, and its menu items in file order.
     */
    private class IndexFileObject
    {
        private String fName;
        private String fFilename;
        private String fArea;
        private String fImageLoc;

        private Vector fItems;

        IndexFileObject(String currentName, String filename, String area,
                        String imageLoc)
        {
            fName = currentName;
            fFilename = filename;
            fArea = area;
            fImageLoc = imageLoc;

            fItems = new Vector();
        }

        public String getName()
        {
            return fName;
        }

        public String getFilename()
        {
            return fFilename;
        }

        public String getArea()
        {
            return fArea;
        }

        public String getImageLocation()
        {
            return fImageLoc;
        }

        public Vector getStartMenuItems()
        {
            return fItems;
        }

        public void addStartMenuItem(StartMenuItem obj)
        {
            // Null entries are ignored.
            if (obj != null) {
                fItems.addElement(obj);
            }
        }
    }

    /**
     * Each item event of the toggle either opens the popup or only records that it is closed. If
     * the popup is hidden and the previous event did not open it, the popup is shown with its
     * bottom edge two pixels below the button's top; otherwise the flag is just cleared.
     */
    private class MyItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {

            if (!fMenu.isVisible() && !fPrevButtonState) {
                fPrevButtonState = true;

                int menuX = MWUtils.boundsInTopLevelWindow(MatlabStartButton.this).getLocation().x;
                // Example: a button top at y 500 in the window and a popup 300 high give menuY
                // 202; the + and - together subtract the height.
                int menuY = MWUtils.boundsInTopLevelWindow(MatlabStartButton.this).getLocation().y + 2 +
                    - fMenu.getPreferredSize().height;

                fMenu.show( MWUtils.getTopLevelWindow(MatlabStartButton.this),
                            menuX,
                            menuY);
            }
            else {
                fPrevButtonState = false;
            }
        }
    }

    /**
     * Keeps the toggle and focus consistent with the popup's visibility.
     */
    private class MyPopupListener implements PopupMenuListener
    {
        public void popupMenuCanceled(PopupMenuEvent e)
        {
            // A cancelled popup turns the toggle off.
            setState(false);
        }

        /**
         * When the dismissal was not started by another listener, this moves focus off the button;
         * the flag set first stops focusLost from closing the popup again. Both flags are reset
         * afterwards.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            if (!fInternalDismiss) {
                fInternalDismiss = true;

                transferFocus();
            }
            fMouseInBounds = false;
            fInternalDismiss = false;
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
        }
    }

    /**
     * Receives the engine's text output as tag and splits it at newlines. For each line it keeps
     * the text up to the first % after the line's first character, converts it with
     * getLocalizedFilename and trims it. Example: "/p/info.xml  % note" followed by a newline
     * yields /p/info.xml. Text after the last newline is not used, and a blank line adds an empty
     * entry. The result replaces fXmlFileVector before compareXmlLists decides whether to rebuild.
     */
    private class WhichAllCallback implements CompletionObserver
    {
        public void completed(int reference, Object tag)
        {
            int location = 0;
            int endLocation;

            Vector tempVec = new Vector();
            String fullFileString = (String)tag;

            for (int character = 0; character < fullFileString.length(); character++) {
                if (fullFileString.charAt(character) == '\n') {

                    fullFileString.substring(location, character);
                    endLocation = location + 1;

                    while (endLocation < character &&
                           fullFileString.charAt(endLocation) != '%') {
                        endLocation++;
                    }

                    tempVec.addElement(StringUtils.getLocalizedFilename(fullFileString.substring(location,
                                                                                                 endLocation)).trim());
                    location = character + 1;
                }
            }

            // List of newly generated XML file locations
            fXmlFileVector = tempVec;

            // Compare lists with commands we used to build the menu
            compareXmlLists();
        }
    }

    /**
     * Closes the menu on Escape: keyPressed records the key code, and the following keyTyped acts
     * on it by turning the toggle off and clearing any menu selection.
     */
    private static class MyKeyListener extends KeyAdapter
    {
        private MatlabStartButton fStartButton;
        /**
         * Code of the last key pressed; keyTyped compares it with Escape.
         */
        private int fLastKeyCode;
        
        public MyKeyListener( final MatlabStartButton startButton )
        {
            fStartButton = startButton;
            fStartButton = startButton;
        }

        public void keyPressed(KeyEvent e)
        {
            fLastKeyCode = e.getKeyCode();
        }

        public void keyReleased(KeyEvent e)
        {
        }

        public void keyTyped(KeyEvent e)
        {
            if (fLastKeyCode == KeyEvent.VK_ESCAPE) {
                fStartButton.setState(false);
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        }
    }

    /**
     * When focus is lost outside a mouse press, turns an active toggle off. Unless the pointer is
     * over the start menus or another listener is already closing the popup, it also closes the
     * open popup. The guard flag is cleared on every call.
     */
    private static class MyFocusListener extends FocusAdapter
    {
        private MatlabStartButton fStartButton;
        
        public MyFocusListener( final MatlabStartButton startButton )
        {
            fStartButton = startButton;
            fStartButton = startButton;
        }

        public void focusLost(FocusEvent e)
        {
            if (!fStartButton.fPressed) {
                if (fStartButton.getState()) {
                    fStartButton.setState(false);
                    if (!fStartButton.fMouseInBounds && fStartButton.fMenu != null && fStartButton.fMenu.isShowing() 
                            && !fStartButton.fInternalDismiss) {
                        fStartButton.fInternalDismiss = true;
                        MenuSelectionManager.defaultManager().clearSelectedPath();
                    }
                }
            }
            fStartButton.fInternalDismiss = false;
        }
    }

    /**
     * Tracks whether a mouse button is held on the start button, so focus loss and window
     * deactivation during a click leave the toggle alone.
     */
    private static class MyMouseListener extends MouseAdapter
    {
        private MatlabStartButton fStartButton;
        
        public MyMouseListener( final MatlabStartButton startButton )
        {
            fStartButton = startButton;
            fStartButton = startButton;
        }

        public void mousePressed(MouseEvent e) 
        {
            fStartButton.fPressed = true;
        }

        public void mouseReleased(MouseEvent e) 
        {
            fStartButton.fPressed = false;
        }  
    }

    /**
     * Submenu that reports pointer entry and exit to the button. When shown, it moves overflow
     * items into a More submenu if its popup cannot fit above or below it.
     */
    private static class MyWrappingMenu extends MJMenu implements MouseListener {
        private MatlabStartButton fStartButton;
        /**
         * Screen height sampled once, at construction.
         */
        private final int screenHeight;
        /**
         * Bottom edge of the top-level window when this menu was last shown, or -1 before the
         * first call. A different value means the window moved or was resized, and any earlier
         * wrapping is undone.
         */
        private int fLastDesktopY;

        public MyWrappingMenu( final MatlabStartButton startButton ) {
            super();
            fStartButton = startButton;
            fStartButton = startButton;
            screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
            fLastDesktopY = -1;
            
            addMouseListener( this );
        }
        
        public MyWrappingMenu( final MatlabStartButton startButton, final String label ) {
            super(label);
            fStartButton = startButton;
            fStartButton = startButton;
            screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
            fLastDesktopY = -1;

            addMouseListener( this );
        }
        
        public void mouseEntered( final MouseEvent e )
        {
            fStartButton.notifyMouseEntered(true);
        }
        
        public void mouseExited( final MouseEvent e )
        {
            fStartButton.notifyMouseEntered(false);
        }
        
        public void mousePressed( final MouseEvent e ) {}
        public void mouseClicked( final MouseEvent e ) {}
        public void mouseReleased( final MouseEvent e ) {}
        
        public void setPopupMenuVisible(boolean visible) {
            Rectangle desktopBounds = MWUtils.getTopLevelWindow(fStartButton).getBounds();
            if (fLastDesktopY == -1) {
                fLastDesktopY = desktopBounds.y + desktopBounds.height;
            }
            
            if (visible) {
                JPopupMenu popupMenu = getPopupMenu();
                // Screen y of the invoker, taken as the lowest point the popup may end at.
                int menuEndY = getPopupMenu().getInvoker().getLocationOnScreen().y;
                int desktopY = desktopBounds.y + desktopBounds.height;
                
                if (desktopY != fLastDesktopY) {
                    unwrapMenu(this);
                }
                
                int menuHeight = popupMenu.getPreferredSize().height;
                
                fLastDesktopY = desktopY;
                
                boolean onScreen = (screenHeight - menuEndY) > menuHeight;
                // After the negation, onScreen is true when the space from menuEndY to the screen
                // bottom is not larger than the popup.
                onScreen = !onScreen;
                
                int menuStartY = menuEndY - menuHeight;
                
                int maximumVisibleItems = 0;
                if (getItemCount() != 0) {
                    // Estimated number of average-height rows that fit between the screen top and
                    // menuEndY. Example: menuEndY 400 and a popup 900 high with 30 items give
                    // 900/30 = 30 pixels per row and 400/30 = 13 rows.
                    maximumVisibleItems = menuEndY / (menuHeight / getItemCount());
                }
                
                // Wraps only when the popup would start above the screen top, holds more items
                // than fit, and lacks room below. Continuing the example, menuStartY is -500, so
                // the 30 items become 12 kept items followed by More holding the other 18.
                if (menuStartY < 0 && getItemCount() > maximumVisibleItems && onScreen) {
                    Component[] components = getMenuComponents();
                    
                    JMenu moreMenu = new MyWrappingMenu(fStartButton, sRes.getString("start.More"));
                    
                    // Adding a component that is already in the popup moves it to the end, so this
                    // loop places the first maximumVisibleItems - 1 components after the rest; the
                    // next loop then moves all the remaining ones into moreMenu.
                    for (int i  = 0; i < maximumVisibleItems - 1; i++) {
                        if (components[i] instanceof MyWrappingMenu) {
                            popupMenu.add( (MyWrappingMenu) components[i] );
                        }
                        else if (components[i] instanceof MyMenuItem) {
                            popupMenu.add( (MyMenuItem) components[i] );
                        }
                        else if (components[i] instanceof JPopupMenu.Separator) {
                            popupMenu.addSeparator();
                        }
                    }
                    
                    popupMenu.add(moreMenu);
                    for (int i = maximumVisibleItems - 1; i < components.length; i++) {
                        if (components[i] instanceof MyWrappingMenu) {
                            moreMenu.add( (MyWrappingMenu) components[i] );
                        }
                        else if (components[i] instanceof MJMenu) {
                            moreMenu.add( (MJMenu) components[i] );
                        }
                        else if (components[i] instanceof MyMenuItem) {
                            moreMenu.add( (MyMenuItem) components[i] );
                        }
                        else if (components[i] instanceof JPopupMenu.Separator) {
                            moreMenu.addSeparator();
                        }
                    }
                }
                
                // Zeroes the popup's bounds before it is revalidated and shown.
                popupMenu.setBounds(0, 0, 0, 0);
            }
            
            revalidate();
            getPopupMenu().invalidate();
            super.setPopupMenuVisible(visible);
        }
        
        /**
         * Undoes wrapping recursively: empties source, then re-adds each component, flattening any
         * submenu labelled with the More text into source in its place and recreating separators.
         * Components of any other type are not re-added. The More check compares the localized
         * label, so any submenu with exactly that text is flattened.
         */
        private void unwrapMenu(MyWrappingMenu source) {
            Component[] components = source.getMenuComponents();
            source.removeAll();
            
            
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof MyWrappingMenu) {
                    unwrapMenu( (MyWrappingMenu) components[i] );
                    if (!((MyWrappingMenu) components[i]).getText().equals(sRes.getString("start.More"))) {
                        source.add( components[i] );
                    }
                    else {
                        Component[] moreComponents = ((MyWrappingMenu) components[i]).getMenuComponents();
                        for (int j = 0; j < moreComponents.length; j++) {
                            source.add( moreComponents[j] );
                        }
                    }
                }
                else if (components[i] instanceof MyMenuItem) {
                    source.add( (MyMenuItem) components[i] );
                }
                else if (components[i] instanceof JPopupMenu.Separator) {
                    source.addSeparator();
                }
            }
        }
    }
    
    /**
     * Menu item that reports pointer entry and exit to the button, as MyWrappingMenu does.
     */
    private static class MyMenuItem extends MJMenuItem implements MouseListener {
        private MatlabStartButton fStartButton;
        
        public MyMenuItem( final MatlabStartButton startButton, final Action action ) {
            super(action);
            fStartButton = startButton;
            fStartButton = startButton;
            
            addMouseListener( this );
        }
        
        public void mouseEntered( final MouseEvent e )
        {
            fStartButton.notifyMouseEntered(true);
        }
        
        public void mouseExited( final MouseEvent e )
        {
            fStartButton.notifyMouseEntered(false);
        }
        
        public void mousePressed( final MouseEvent e ) {}
        public void mouseClicked( final MouseEvent e ) {}
        public void mouseReleased( final MouseEvent e ) {}
    }
    
    /**
     * Window listener that closes the start menu when the desktop window is deactivated and saves
     * the info.xml cache when the window is closing.
     */
    private static class DeactivateHandler extends WindowAdapter {
        private MatlabStartButton fStartButton;
        
        DeactivateHandler( MatlabStartButton button )
        {
            super();
            fStartButton = button;
            fStartButton = button;
        }
        
        public void windowDeactivated(WindowEvent e) {
            // Ignored while the pointer is over the start menus. Otherwise the toggle is released
            // unless a mouse press is in progress, and a visible popup is closed.
            if (!fStartButton.fMouseInBounds) {
                if (!fStartButton.fPressed) {
                    fStartButton.setState(false);
                }
                
                if (fStartButton.fMenu != null && fStartButton.fMenu.isVisible()) {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
            }
        }

        /**
         * The cache is saved on the closing event, so it holds the list from the last completed
         * engine lookup.
         */
        public void windowClosing(WindowEvent e) {
            fStartButton.saveCacheFile();
        }

    }
    
    /**
     * Adds 4 to the width and fixes the height at 21, leaving room for the two rows that paint
     * draws above the button; getPreferredSize returns the same size.
     */
    public Dimension getMinimumSize()
    {
        Dimension toReturn = super.getMinimumSize();
        
        // expand a bit, because we cut off a bit in getSize
        toReturn.width += 4;
        
        toReturn.height = 21;
        
        return toReturn;
    }
    
    public Dimension getPreferredSize() 
        { return getMinimumSize(); }
    
    /**
     * Reports the shortened fPaintBounds while paint or processMouseEvent runs, so the superclass
     * draws and hit-tests a button 2 pixels shorter.
     */
    public Rectangle getBounds() 
    {
        if (fPaintBounds != null) {
            return fPaintBounds;
        }
        return super.getBounds();
    }
    
    /**
     * Draws a highlight line in row 0 and a line in the parent's background colour in row 1, then
     * paints the button shifted down 2 pixels with its height reduced by 2. Example: at height 21
     * the button itself is drawn 19 high, starting at y 2. fPaintBounds is cleared after painting
     * so other callers see the real bounds.
     */
    public void paint(Graphics g)
    {
        getSize();
        
        // get proposed bounds
        fPaintBounds = getBounds();
        
        // now account for the fact that we cut out a top border
        fPaintBounds.height -= 2;
        
        int width = fPaintBounds.width;
        
        Color bgColor = Decorations.getColor(Decorations.CONTROL_LT_HL);
        g.setColor(bgColor);
        g.drawLine(0, 0, width - 1, 0);
        
        g.setColor(getParent().getBackground());
        g.drawLine(0, 1, width - 1, 1);
        
        // Moves the origin so the superclass paints below the two drawn rows; the shift is undone
        // after painting.
        g.translate(0, 2);
        super.paint(g);
        
        // now, get rid of it
        fPaintBounds = null;
        
        // restore g
        g.translate(0, -2);
    }
    
    /**
     * Reports the shortened height while painting, consistent with getBounds.
     */
    public Dimension getSize()
    {
        Dimension toReturn = super.getSize();
        
        if (fPaintBounds != null) {
            toReturn.height = fPaintBounds.height; 
        }
        return toReturn;
    } 
    
    /**
     * Moves the event up 2 pixels and installs the shortened bounds for the duration of dispatch,
     * so clicks map onto the button as paint draws it.
     */
    public void processMouseEvent(MouseEvent e)
    {
        e.translatePoint(0, -2);
        fPaintBounds = getBounds();
        fPaintBounds.height -= 2;
        super.processMouseEvent(e);
        fPaintBounds = null;
    }
    
}
