/*
 * Builds and drives the help window: a singleton panel that pairs an HTML browser with a tabbed
 * navigator and a product filter. The constructor creates only the frame, menu bar, status bar and
 * Contents tab, and populateHelpBrowser builds everything else the first time a request is carried
 * out. Display requests such as setCurrentLocation, setHtmlText and showDemos clear
 * fShowStartupPage and go through showHelpBrowser. That call either asks the desktop to show the
 * client or posts a queue event, and then runs a continuation listener that populates, navigates
 * and loads navigator data. Each navigator tab loads its data once, on demand. The status bar
 * shows a loading message until loadingDataFinished has been called as many times as
 * loadingDataBeginning expected.
 */
package com.mathworks.ide.help;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.Desktop;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.html.DefaultPDFFileHandler;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PDFFileHandler;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCardPanel;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCloseBox;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;


public class HelpBrowser extends MWPanel implements MWCommandTarget, 
                                                    DTApplication, MWWindowOwner, MWCommandCenterOwner {


    /**
     * Navigator toggle commands. The title bar close box sends HIDE_NAVIGATOR and the toolbar
     * button shown while the navigator is hidden sends SHOW_NAVIGATOR. doCommand flips the current
     * state for either ID.
     */
    public static final int HIDE_NAVIGATOR = 2245;
    public static final int SHOW_NAVIGATOR = 2246;
    public static final int PREFS          = 44;

    /**
     * Shared instance. The constructor assigns it, so every new HelpBrowser() replaces it, and the
     * static factories create one only when it is null.
     */
    private static HelpBrowser sHelpBrowser = null;
    public static String fSeparator = File.separator;
    /**
     * Read once when the class loads; loadNavigatorData replaces a null value with an empty
     * string.
     */
    private static String sMatlabRoot = Matlab.matlabRoot();
    private String fDocRoot;
    /**
     * fDocRoot with every backslash turned into a forward slash. setDocRoot sets it only for a
     * non-empty doc root, and MyPdfHandler compares canonical PDF paths against it.
     */
    private String fDocRootForBrowser;

    private HTMLBrowserPanel fHtmlBrowser;
    private MWGroupbox  fIceBrowserPanel;
    private MWPanel     fNavigatorPanel;
    private ContentsTree fContentsPanel;
    private Index       fIndexPanel;
    private SearchTab   fSearchPanel;
    private Favorites   fFavoritesPanel;

    private MWCommandCenter fCenter;

    private MWSplitter  fSplitter;
    private MWTabPanel  fTabPanel;

    private HelpBrowserMenubar fMenubar;
    /**
     * Mirrors whether the splitter with the navigator is in the layout; showNavigator persists it
     * to the HelpShowNavigator preference.
     */
    private boolean fNavigatorShowing = true;
    private Matlab fMatlab = new Matlab();

    private MWFrameProxy     fFrame;
    private MWStatusBar     fStatusBar;
    private MLDesktop 	    fDesktop;

    /**
     * Set once loadNavigatorData has run. It is cleared when the doc root changes or the insert-CD
     * dialog is retried, so that the next call reloads all panels.
     */
    private boolean  fNavigatorInitialized = false;

    /**
     * Last value passed to setupTabPanels, which says whether the Index and Search tabs are
     * currently present.
     */
    private boolean fValidDocroot = false;
    /**
     * True until setupTabPanels adds the Demos and Favorites tabs for the first time. After that,
     * those two tabs are removed and re-added only to keep them after Index and Search.
     */
    private boolean fFirstTime = true;

    private MWLabel fFilterLabel;
    private MWCheckbox fAllProductsCheckbox;
    private MWCheckbox fSelectedProductsCheckbox;
    private MyButton   fFilterButton;

    private MWButton   fShowNavButton;

    /**
     * Count of outstanding panel loads that loadingDataBeginning sets and loadingDataFinished
     * counts down; the loading status text is cleared when it reaches zero.
     */
    private int fNumThreadsRunning;

    /**
     * One-shot flags so that each navigator panel's loadData runs at most once, whichever path
     * triggers it first.
     */
    private boolean fContentsInitialized = false;
    private boolean fIndexInitialized    = false;
    private boolean fSearchInitialized   = false;
    private boolean fDemosInitialized    = false;

    /**
     * False while a display request is waiting for its continuation. This stops createHelpBrowser
     * from replacing the requested page with the startup page, and each continuation sets it back
     * to true when it is done.
     */
    private boolean fShowStartupPage     = true;
    /**
     * One-shot flag. GotoLocationListener sets it from the event, and MyPageChangedListener reads
     * it on the next page change and then resets it to true.
     */
    private boolean fSyncContentsTree    = true;
    /**
     * Set when a SetCurrentLocationContinued is built. The next page change passes it to the
     * Contents tree sync and then clears it.
     */
    private boolean fExpandSelectedItem  = false;

    /**
     * Stops a second insert-CD dialog from being queued while one is pending or open.
     */
    private boolean fCDAlertDialogDisplaying = false;
    /**
     * Set when the user dismisses the insert-CD dialog. It is cleared only by a full reload in
     * loadNavigatorData.
     */
    private boolean fDontShowCDAlertDialogAgain = false;

    /**
     * Tracks the last enableProductFilter state, so that TabItemListener knows when to turn the
     * filter back on.
     */
    private boolean fProdFilterEnabled = true;

    private MyButton2 fFavoritesButton;

    private Demos fDemoTreeView;
    
    private TabItemListener          fTabListener;
    private Font                     fDefaultFont;
    private StatusListener           fStatusListener;
    private GotoLocationListener     fGotoLocationListener;
    private DataFinishedLoadingListener fDataFinishedLoadingListener;
    private PDFFileHandler           fDefaultPdfFileHandler;

	static final String RESDIR = "com.mathworks.ide.help.resources.";
    static ResourceBundle sRes = 
        ResourceBundle.getBundle(RESDIR + "RES_HelpBrowser");
	private static ResourceBundle sPrefsRes = 
		ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");
    final static String sHelpBrowserName = sRes.getString("hb.helpbrowser");
    final static String sInvalidDocroot = sRes.getString("hb.invalid_docroot");

    private static final String sContentsTabName = sRes.getString("hb.tab.contents");
    private static final String sIndexTabName    = sRes.getString("hb.tab.index");
    private static final String sSearchTabName   = sRes.getString("hb.tab.search");
    private static final String sDemoTabName     = sRes.getString("hb.tab.demos");

    /**
     * Text restored by setStatusTextToDefault, for example when the mouse leaves a link or the tab
     * changes.
     */
    private String fCurrentDefaultStatusText = "";

    /**
     * Standalone launcher. It creates the instance, queues a start page and shows the panel in its
     * own 900 by 700 frame.
     */
    public static void main(String args[])
      {
        HelpBrowser h = new HelpBrowser();
        h.setCurrentLocation("http://www.vendor.example");
        MWFrame f = new MWFrame("MATLAB Help Browser");
        f.add(h, BorderLayout.CENTER);
        f.setLocation(20, 40);
        f.setSize(900, 700);
        f.setVisible(true);
        f.addWindowListener(new MWWindowActivater(f));
      }

    /**
     * Registers itself as the shared instance first, then builds only what is needed before the
     * first display: the command center, the doc root, the Contents tab, the frame proxy with its
     * icon and menu bar, and the status bar.
     */
    private HelpBrowser()
      {
        sHelpBrowser = this;
        fDocRoot = HelpPrefs.getDocRoot();
        fCenter = new MWCommandCenter(this);

        setDocRoot();

        fDesktop = MLDesktop.getMLDesktop();

        fDefaultFont = new Font("Dialog", Font.PLAIN, 11);

        this.setFont(fDefaultFont);

        this.setLayout(new BorderLayout());
        this.setInsets(new Insets(5, 5, 0, 0));

        // The Contents tree is the only panel created here; the other navigator panels are built
        // in populateHelpBrowser.
        fContentsPanel = new ContentsTree();
        // Create the tab panel.
        fTabPanel = new MWTabPanel(1, 0);
        fTabPanel.setFont(fDefaultFont);
        fTabPanel.setName("Tab Panel");

        // Add the Contents tab.
        fTabPanel.addPanel(sContentsTabName, fContentsPanel);

        // getPreferredSize reads fTabPanel, so the tab panel must exist before these two calls.
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        int x = this.getPreferredSize().width;
        int y = this.getPreferredSize().height;

        // The frame is placed 50 pixels in from the right screen edge. For example, with a screen
        // 1280 wide and a preferred width of 900, xp is 330; a frame wider than the screen minus
        // 50 starts at 0.
        int xp = Math.max(0, sd.width - x - 50);
        int yp = 50;
        // The top offset of 50 is dropped to 0 when the frame would run past the bottom of the
        // screen; for example, height 600 on a screen 600 high gives 650 > 600.
        if (yp + y > sd.height)
              yp = 0;

        fFrame = new MWFrameProxy(this, sRes.getString("hb.helpbrowser"));
        String resource = "/com/mathworks/ide/resources/help48.gif";
        // Windows uses the 32-pixel icon; other platforms use the 48-pixel one.
        if (PlatformInfo.isWindows())
            resource = "/com/mathworks/ide/resources/help32.gif";

        MWImageResource imageResource = new MWImageResource(resource);

        fFrame.setIconImage(imageResource.getImage());
        fFrame.setName("Help Browser Frame");
        // The menu's navigator check state starts from the same preference that
        // populateHelpBrowser later uses to lay out the navigator.
        fMenubar = new HelpBrowserMenubar(fFrame, fCenter,
            Prefs.getBooleanPref("HelpShowNavigator", true));
        MWMenuBar menubar = fMenubar.getMenubar();
        fFrame.setMenuBar(menubar);
        fFrame.setFrameSize(x, y);
        fFrame.setFrameLocation(xp, yp);
        fFrame.add(this);

        fStatusBar = new MWStatusBar();
        fStatusBar.setName("Help Browser Status Bar");
        // Without a desktop, the status bar sits at the bottom of this panel; otherwise the frame
        // proxy hosts it.
        if (fDesktop == null)
            this.add(fStatusBar, BorderLayout.SOUTH);
        else
            fFrame.setStatusBar(fStatusBar);

        this.setName("Help");
      }


    private void setWaitCursor(boolean on)
      {
        Cursor cursor;
        if (on)
          cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        else
          cursor = Cursor.getDefaultCursor();
        this.setCursor(cursor);
      }



    /**
     * Builds the browser, the navigator panels, the filter controls and the layout once. Every
     * continuation calls it, and the null check on fHtmlBrowser makes the later calls do nothing.
     * The wait cursor covers the whole build.
     */
    private void populateHelpBrowser()
      {
        if (fHtmlBrowser != null)
            return;
        setWaitCursor(true);
        setDefaultStatusText(sRes.getString("status.loading_data"));
        fHtmlBrowser = new HTMLBrowserPanel(null, fCenter, false);
        fHtmlBrowser.addMouseOverLinkListener(new MouseOverLinkListener());
        fHtmlBrowser.getHTMLRenderer().addPageChangedListener(new MyPageChangedListener());
        fHtmlBrowser.getHTMLRenderer().addPdfFileHandler(new MyPdfHandler());
        fDefaultPdfFileHandler = new DefaultPDFFileHandler();

        fHtmlBrowser.setName("HTML Browser Panel");
        
        // The label is padded with a space on each side. MyButton2 sizes the button to its minimum
        // width and to a combobox's height.
        fFavoritesButton = new MyButton2(this, new StringBuffer(" ").append(sRes.getString("icecontainer.addtofavorites")).append(" ").toString());
        ((MWButton)fFavoritesButton).addActionListener(new FavoritesButtonListener());
        
        ((MWButton)fFavoritesButton).setName("Add To Favorites");
        fHtmlBrowser.addButtonToDirectoryPanel(fFavoritesButton);
        
        fStatusListener       = new StatusListener();
        fGotoLocationListener = new GotoLocationListener();
        fDataFinishedLoadingListener = new DataFinishedLoadingListener();

        // Contents, Index and Search report when their data has loaded. These three calls are what
        // loadingDataBeginning(3) counts.
        fContentsPanel.addDataFinishedLoadingListener(fDataFinishedLoadingListener);
        fContentsPanel.addGotoLocationListener(fGotoLocationListener);
        fContentsPanel.setName("Contents Panel");

        fIndexPanel    = new Index();
        fIndexPanel.addDataFinishedLoadingListener(fDataFinishedLoadingListener);
        fIndexPanel.addGotoLocationListener(fGotoLocationListener);
        fIndexPanel.setName("Index Panel");

        fSearchPanel   = new SearchTab();
        fSearchPanel.addGotoLocationListener(fGotoLocationListener);
        fSearchPanel.addDataFinishedLoadingListener(fDataFinishedLoadingListener);
        fSearchPanel.addStatusListener(fStatusListener);
        fSearchPanel.setName("Search Panel");

        // The Demos panel gets no finished-loading or goto listener, so it never counts down
        // fNumThreadsRunning.
        fDemoTreeView = new Demos();
        fDemoTreeView .setName("Demos Panel");

        fFavoritesPanel = new Favorites();
        fFavoritesPanel.addStatusListener(fStatusListener);
        fFavoritesPanel.addGotoLocationListener(fGotoLocationListener);
        fFavoritesPanel.setName("Favorites Panel");

        // The close box in this title bar sends HIDE_NAVIGATOR through fCenter to doCommand.
        HelpNavigatorTitleBar t = new HelpNavigatorTitleBar(this, sRes.getString("hb.helpnavigator"),
            fCenter, HIDE_NAVIGATOR, false);

        fFilterButton = new MyButton(this, new StringBuffer(" ").append(sRes.getString("filter.select_products")).append(" ").toString());
        fFilterButton.setFont(fDefaultFont);
        fFilterButton.addActionListener(new FilterButtonActionListener());
        fFilterButton.setName("Filter Select Button");

        // One listener serves both radio buttons. It updates the filter button, saves the
        // preference and restarts the filtered loads.
        ItemListener filterItemListener = new FilterCheckboxItemListener();

        MWExclusiveGroup group = new MWExclusiveGroup();
        fAllProductsCheckbox = new MWCheckbox(sRes.getString("filter.all"), true, group);
        fAllProductsCheckbox.setBehavior(1);
        fAllProductsCheckbox.setFont(fDefaultFont);
        fAllProductsCheckbox.addItemListener(filterItemListener);

        fAllProductsCheckbox.setName("All Products Radio Button");

        fSelectedProductsCheckbox = new MWCheckbox(sRes.getString("filter.selected"), false, group);
        fSelectedProductsCheckbox.setBehavior(1);
        fSelectedProductsCheckbox.setFont(fDefaultFont);
        fSelectedProductsCheckbox.addItemListener(filterItemListener);

        fSelectedProductsCheckbox.setName("Selected Products Radio Button");

        // Starts in all-products mode unless the preference says otherwise. When there is no
        // preference, the student version starts in selected-products mode. The exclusive group
        // keeps exactly one of the two selected.
        group.setSelectedItem(Prefs.getBooleanPref("HelpSearchShowAllProducts", !Matlab.isStudentVersion()) ?
            fAllProductsCheckbox : fSelectedProductsCheckbox);

        MWGroupbox filterGroupbox = new MWGroupbox();
        filterGroupbox.setLayout(new GridBagLayout());
        filterGroupbox.setHiddenEdge(1);
        filterGroupbox.setHiddenEdge(3);
        filterGroupbox.setInsets(new Insets(0, 0, 0, 0));
        filterGroupbox.setMargins(new Insets(0, 0, 0, 0));
        filterGroupbox.setFont(fDefaultFont);

        fFilterLabel = new MWLabel(sRes.getString("filter.product_filter"));
        filterGroupbox.add(fFilterLabel);
        MWPanel panel = new MWPanel(new FlowLayout());
        panel.add(fAllProductsCheckbox);
        panel.add(fSelectedProductsCheckbox);
        panel.add(fFilterButton);
        filterGroupbox.add(panel);

        MWPanel titlePanel = new MWPanel(new BorderLayout());
        titlePanel.add(t, BorderLayout.NORTH);
        titlePanel.add(filterGroupbox, BorderLayout.SOUTH);

        MWGroupbox tabGroupbox = new MWGroupbox();
        tabGroupbox.setLayout(new BorderLayout());
        tabGroupbox.setMargins(new Insets(2, 2, 2, 2));
        tabGroupbox.setHiddenEdge(1);
        tabGroupbox.add(fTabPanel, BorderLayout.CENTER);

        // Navigator column: the title bar and product filter on top, and the tab panel filling the
        // rest.
        fNavigatorPanel = new MWPanel(new BorderLayout());
        fNavigatorPanel.add(tabGroupbox, BorderLayout.CENTER);
        fNavigatorPanel.add(titlePanel, BorderLayout.NORTH);
        fNavigatorPanel.setName("Navigator Panel");

        // requestFocus is overridden further down with an empty body, so this call does nothing.
        this.requestFocus();

        // Wraps the HTML browser. showNavigator places this wrapper either alone or as the second
        // side of a splitter.
        fIceBrowserPanel = new MWGroupbox();
        fIceBrowserPanel.setLayout(new BorderLayout());
        fIceBrowserPanel.add(fHtmlBrowser, BorderLayout.CENTER);
        fIceBrowserPanel.setName("Ice Browser Panel");


        // With initializeOnly true, nothing is removed and no navigator data is loaded; only the
        // layout for the saved navigator state is built.
        showNavigator(Prefs.getBooleanPref("HelpShowNavigator", true), true);

        PrefListener helpPrefListener = new HelpPrefListener();
        // One listener reacts to changes of both the doc root and the selected-products
        // preferences.
        Prefs.addListener(helpPrefListener, "HelpDocRoot");

        Prefs.addListener(helpPrefListener, "HelpSelectedProducts");
        setBrowserFont();
        HelpFontPrefs.addFontChangedListener(new FontChangeListener());
        setWaitCursor(false);
      }

    /**
     * Width is twelve times the tab panel's preferred width, capped at the screen width. For
     * example, a tab panel 70 wide gives 840 on a screen 1280 wide. Height is 600 or the screen
     * height, whichever is smaller.
     */
    public Dimension getPreferredSize() {
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        int width = fTabPanel.getPreferredSize().width * 12;
        width = Math.min(width, sd.width);
        int height = Math.min(600, sd.height);
        return new Dimension(width, height);
    }


    /**
     * Lazily creates the shared instance without showing anything.
     */
    public static HelpBrowser getHelpBrowser()
      {
        if (sHelpBrowser == null)
           sHelpBrowser = new HelpBrowser();
        return sHelpBrowser;
      }


    public static HelpBrowser createHelpBrowser()
      {
        sHelpBrowser = createHelpBrowser(true);
        return sHelpBrowser;
      }


    /**
     * Shows the startup page unless another display request is pending. The default page is
     * techdoc/matlab_product_page.html under the doc root. An invalid doc root yields the error
     * page. A forced start, or a missing product page, yields begin_here.html instead.
     */
    public static HelpBrowser createHelpBrowser(boolean forceBeginHere)
      {
        if (sHelpBrowser == null)
          sHelpBrowser = new HelpBrowser();

        if (sHelpBrowser.fShowStartupPage)
          {
            String filename = HelpPrefs.getDocRoot() + HelpBrowser.fSeparator + "techdoc" +
                          HelpBrowser.fSeparator + "matlab_product_page.html";
            File htmlFile = new File(filename);
            if (!isDocrootValid())
                filename = getHelpErrPage();
            else if (forceBeginHere || !htmlFile.exists())
                filename = HelpPrefs.getDocRoot() + HelpBrowser.fSeparator + "begin_here.html";
            // The same condition picks the overload. Only an existing product page, when not
            // forced, is opened with expandSelectedItem true, so that the Contents tree expands at
            // it.
            if (forceBeginHere || !htmlFile.exists())
                sHelpBrowser.setCurrentLocation(filename);
            else
                sHelpBrowser.setCurrentLocation(true, null, filename);
          }
        return sHelpBrowser;
      }


    // These three methods use the show demos functionality.
    public void showDemos()
      {
        fShowStartupPage = false;
        showHelpBrowser(new ShowDemosContinued("", ""));
      }
    
    /**
     * Continuation for the showDemos overloads. It ensures the browser exists, shows the navigator
     * and loads its data, then opens the Demos tab at the given category and product. showDemos()
     * passes empty strings for both.
     */
    private class ShowDemosContinued implements ActionListener 
    {
        private String fCategoryName;
        private String fProductName;

	    public ShowDemosContinued(String categoryName, String productName) 
        {
            fCategoryName = categoryName;
            fProductName  = productName;
        }

        public void actionPerformed(ActionEvent e)
        {
	        populateHelpBrowser();
	        // showNavigator(true, false) loads navigator data itself when needed. The following
	        // check covers a navigator that was already showing but never loaded.
	        if (!fNavigatorShowing)
	            showNavigator(true, false);
	        if (fNavigatorShowing && !fNavigatorInitialized)
	            loadNavigatorData(false, false);

            fShowStartupPage = true;
            // The first demo request loads the tree already pointed at the product. Setting the
            // flag keeps loadDemoTabData from loading it a second time.
            if (!fDemosInitialized)
            {
                fDemoTreeView.loadData(fCategoryName, fProductName);
                fDemosInitialized = true;
                selectDemoTab();
            }
            else
            {
                selectDemoTab();
                fDemoTreeView.selectProduct(fCategoryName, fProductName);
            }
        }
    }

    public void showDemos(String productName)
      {
        fShowStartupPage = false;
        showHelpBrowser(new ShowDemosContinued("", productName));
      }

    public void showDemos(String categoryName, String productName)
      {
        fShowStartupPage = false;
        showHelpBrowser(new ShowDemosContinued(categoryName, productName));
      }

    /**
     * The HTML browser's visibility follows this panel's peer being added to or removed from a
     * container.
     */
    public void addNotify()
      {
        super.addNotify();
        if (fHtmlBrowser != null)
            fHtmlBrowser.setVisible(true);
      }


    public void removeNotify()
      {
        super.removeNotify();
        if (fHtmlBrowser != null)
            fHtmlBrowser.setVisible(false);
      }


    /**
     * Records whether an instance existed and was visible before getHelpBrowser possibly creates
     * one. The continuation needs these values from before the call.
     */
    public static void invoke()
      {
        boolean wasCreated = (sHelpBrowser != null);
        boolean wasShowing = false;
        if (wasCreated)
            wasShowing = sHelpBrowser.isShowing();

        HelpBrowser browser = getHelpBrowser();
        browser.showHelpBrowser(new InvokeContinued(wasCreated, wasShowing));
      }
    
    /**
     * Only an instance that already existed but was hidden is reset. The continuation selects
     * Contents, collapses the tree and shows the startup page without forcing begin_here.html.
     */
    private static class InvokeContinued implements ActionListener 
    {
        private boolean fWasCreated;
        private boolean fWasShowing;

	    public InvokeContinued(boolean wasCreated, boolean wasShowing) 
        {
	        fWasCreated = wasCreated;
            fWasShowing = wasShowing;
	    }

        public void actionPerformed(ActionEvent e)
        {
	        if (!fWasShowing && fWasCreated)
	        {
	            ((MWCardPanel)sHelpBrowser.fTabPanel).selectPanel(sContentsTabName);
	            sHelpBrowser.fContentsPanel.setIsShowing(true);
	            sHelpBrowser.fContentsPanel.collapseAllItems();
                    createHelpBrowser(false);
	        }
        }
    }


    public HTMLBrowserPanel getIceBrowser()
      {
        return this.fHtmlBrowser;
      }

    /**
     * Sets transient text such as a hovered link or a search status; setStatusTextToDefault
     * restores the stored default.
     */
    void setStatusText(String statusText)
    {
        fStatusBar.setStatusText(statusText);
    }

    void setStatusTextToDefault()
    {
    	setStatusText(fCurrentDefaultStatusText);
    }

    /**
     * Stores the text as the new default and shows it immediately.
     */
    private void setDefaultStatusText(String statusText)
    {
    	fCurrentDefaultStatusText = statusText;
    	setStatusTextToDefault();
    }

    public void reload()
      {
        fHtmlBrowser.reload();
      }

    /**
     * Uses the panel name ID at the selected index, which loadData compares against the tab name
     * constants.
     */
    private String getSelectedTabName()
      {
        int selectedTab = ((MWCardPanel)fTabPanel).getSelectedIndex();
        return ((MWCardPanel)fTabPanel).getPanelNameID(selectedTab);
      }

    /**
     * Runs at most once until fNavigatorInitialized is cleared. A full reload re-enables the
     * insert-CD dialog, validates the doc root, expects three finished loads, rebuilds the product
     * list and resets the doc root on Contents, Index and Search. Otherwise only the selected tab
     * is loaded through loadData.
     */
    private void loadNavigatorData(boolean reloadAllPanels, boolean forceContentsReload)
      {
        if (!fNavigatorInitialized)
          {
            if (reloadAllPanels)
              {
                fDontShowCDAlertDialogAgain = false;
                validateDocRoot();
                loadingDataBeginning(3);
                HelpProductList.buildProductList(fDocRoot);
                fContentsPanel.resetDocRoot(fDocRoot, areAnyProductsSelected());
                fIndexPanel.resetDocRoot(fDocRoot);
                fSearchPanel.resetDocRoot(fDocRoot);
              }
            else
              {
                if (sMatlabRoot == null)
                    sMatlabRoot = "";
                loadData(forceContentsReload);
              }
            fNavigatorInitialized = true;
          }
      }


    /**
     * Validates the doc root, which may rearrange tabs or queue the insert-CD dialog. It then
     * loads only the selected tab: Contents always, Index or Search only when some product is
     * selected, and Demos. Other tabs load later, when TabItemListener sees them selected.
     */
    private void loadData(boolean forceContentsReload)
      {
        validateDocRoot();
        loadingDataBeginning(1);
        boolean productFilterAllSelected = fAllProductsCheckbox.getState();
        boolean productsSelected = areAnyProductsSelected();

        if (getSelectedTabName().equals(sContentsTabName))
            loadContentsData(forceContentsReload);

        if (productsSelected)
          {
            if (getSelectedTabName().equals(sIndexTabName))
                loadIndexPanelData();
            else if (getSelectedTabName().equals(sSearchTabName))
                loadSearchPanelData();
          }

        if (getSelectedTabName().equals(sDemoTabName))
            loadDemoTabData();
      } // loadData


    /**
     * Loads the demo tree once with no preselected product; ShowDemosContinued may already have
     * loaded it.
     */
    private void loadDemoTabData()
      {
        if (!fDemosInitialized)
          {
            fDemoTreeView.loadData();
            fDemosInitialized = true;
          }
      }


    /**
     * Loads the search panel once, passing the all-products filter state.
     */
    private void loadSearchPanelData()
      {
        if (!fSearchInitialized)
          {
            fSearchPanel.loadData(fAllProductsCheckbox.getState(), true);
            fSearchInitialized = true;
          }
      }


    /**
     * Loads the index once, passing the all-products filter state.
     */
    private void loadIndexPanelData()
      {
        if (!fIndexInitialized)
          {
            fIndexPanel.loadData(fAllProductsCheckbox.getState());
            fIndexInitialized = true;
          }
      }


    /**
     * Loads the Contents tree once. The force flag is passed through and only takes effect on that
     * first load.
     */
    private void loadContentsData(boolean forceContentsReload)
      {
        if (!fContentsInitialized)
          {
            fContentsPanel.loadData(fAllProductsCheckbox.getState(),
                areAnyProductsSelected(), forceContentsReload);
            fContentsInitialized = true;
          }
      }


    /**
     * Shows the loading text and sets how many loadingDataFinished calls will clear it. With no
     * products selected or an invalid doc root, the count is 1 whatever was asked. For example,
     * beginning(3) followed by three finished calls goes 2, 1, 0, and the text is then cleared.
     */
    private synchronized void loadingDataBeginning(int threads)
      {
        setDefaultStatusText(sRes.getString("status.loading_data"));
        if (!areAnyProductsSelected() || !isDocrootValid())
            fNumThreadsRunning = 1; // nothing is running for sure
        else
            fNumThreadsRunning = threads;
      }


    /**
     * Called by DataFinishedLoadingListener; each call removes one pending load. The status is
     * cleared only when the count reaches exactly zero.
     */
    public synchronized void loadingDataFinished()
      {
        fNumThreadsRunning--;
        if (fNumThreadsRunning == 0)
            setDefaultStatusText("");
      }


    /**
     * Switches to Contents and opens the page with the selected tree item expanded.
     */
    public void showProductPage(String productHtmlFilename)
      {
        ((MWCardPanel)fTabPanel).selectPanel(sContentsTabName);
        fContentsPanel.setIsShowing(true);
        setCurrentLocation(true, null, productHtmlFilename);
      }

    /**
     * With a desktop, the desktop shows the client and calls the listener. Otherwise a queue event
     * populates and shows the frame before calling it. Either way the continuation runs after the
     * request returns.
     */
    private void showHelpBrowser(ActionListener listener)
    {
      if (fDesktop != null)
          ((Desktop)fDesktop).showClient(sHelpBrowserName, listener);
      else
          QueueEvent.postQueueEvent(new SetVisibleEventQueue(this, listener));
    }
    
    /**
     * Standalone display path. dispatch populates before showing the frame, so the frame never
     * appears empty, and notifies the continuation last.
     */
    private static class SetVisibleEventQueue extends QueueEvent
    {
    	private HelpBrowser helpBrowser;
    	private ActionListener fListener;
    	
    	public SetVisibleEventQueue(HelpBrowser helpBrowser, ActionListener listener)
    	{
    		this.helpBrowser = helpBrowser;
    		fListener = listener;
    	}
    	
    	public void dispatch()
		{
            helpBrowser.populateHelpBrowser();
            helpBrowser.fFrame.setVisible(true);
            helpBrowser.fFrame.toFront();

            // Notify the listener.
            fListener.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
    	}
    }
    
    /**
     * fHtmlBrowser exists only after populateHelpBrowser, so this needs a populated window.
     */
    public String getHtmlText() {
        return fHtmlBrowser.getHTMLRenderer().getHtmlText();
    }

    /**
     * Displays raw HTML with no title and an empty command to run afterwards.
     */
    public void setHtmlText(String htmlText)
      {
        fShowStartupPage = false;
        showHelpBrowser(new SetHtmlTextContinued(null, htmlText, ""));
      }


    public void setHtmlText(String displayTitle, String htmlText)
      {
        fShowStartupPage = false;
        showHelpBrowser(new SetHtmlTextContinued(displayTitle, htmlText, ""));
      }


    public void setHtmlText(String displayTitle, String htmlText, String scriptToRunAfterLoadingIsDone)
      {
        fShowStartupPage = false;
        showHelpBrowser(new SetHtmlTextContinued(displayTitle, htmlText, scriptToRunAfterLoadingIsDone));
      }
    
    /**
     * Continuation for setHtmlText: populates, hands the text, title and after-load command to the
     * browser, then loads navigator data if the navigator is showing.
     */
    private class SetHtmlTextContinued implements ActionListener
    {
        String fDisplayTitle;
        String fHtmlText;
        String fCommand;
    	
	    public SetHtmlTextContinued(String displayTitle, String htmlText, String command) 
        {
	        fDisplayTitle = displayTitle;
            fHtmlText = htmlText;
            fCommand = command;
	    }

        public void actionPerformed(ActionEvent e)
        {
            populateHelpBrowser();

            fHtmlBrowser.setHtmlText(fDisplayTitle, fHtmlText, fCommand);
            if (fNavigatorShowing && !fNavigatorInitialized)
                loadNavigatorData(false, false);
            fShowStartupPage = true;
        }
    }
    
    /**
     * Every setCurrentLocation overload ends in the boolean-first variant, which queues a
     * SetCurrentLocationContinued.
     */
    public void setCurrentLocation(String filename)
      {
        setCurrentLocation(null, filename);
      }


    public void setCurrentLocation(String filename, boolean expandSelectedItem)
      {
        setCurrentLocation(null, filename, expandSelectedItem);
      }


    public void setCurrentLocation(String displayText, String filename, boolean expandSelectedItem)
      {
        // Before the first population, this turns off the navigator preference, so the window
        // first opens with the navigator hidden.
        if (fHtmlBrowser == null)
            Prefs.setBooleanPref("HelpShowNavigator", false);
        setCurrentLocation(expandSelectedItem, displayText, filename);
      }


    public void setCurrentLocation(String displayText, String filename)
      {
        setCurrentLocation(false, displayText, filename);
      }


    public void setCurrentLocation(boolean expandSelectedItem, String displayText,
                                   String filename)
      {
        fShowStartupPage = false;
        showHelpBrowser(new SetCurrentLocationContinued(expandSelectedItem, displayText, filename));
      }


    /**
     * Continuation for setCurrentLocation. A "$docroot" prefix is resolved against the current doc
     * root, or replaced with the error page when the doc root is invalid.
     */
    private class SetCurrentLocationContinued implements ActionListener
    {
        String fDisplayText;
        String fFilename;

        public SetCurrentLocationContinued(boolean expandSelectedItem,
        		                               String displayText,
                                               String filename) 
        {
	        // Writes the outer field when the request is queued; MyPageChangedListener consumes it
	        // on the next page change.
	        fExpandSelectedItem = expandSelectedItem;
            fDisplayText = displayText;
            fFilename = filename;
	    }

        public void actionPerformed(ActionEvent e)
        {
            populateHelpBrowser();

            if (fFilename.startsWith("$docroot"))
              {
                String docroot = HelpPrefs.getDocRoot();
                if (isDocrootValid())
                    fFilename = resolveDocrootPrefix(fFilename);
                else
                    fFilename = getHelpErrPage();
              }
            fHtmlBrowser.setCurrentLocation(fDisplayText, fFilename);
            if (fNavigatorShowing && !fNavigatorInitialized)
                loadNavigatorData(false, false);
            fShowStartupPage = true;
        }
    }


    /**
     * Strips the 8-character "$docroot" prefix and prepends the doc root and a slash. For example,
     * "$docroottechdoc/a.html" with doc root "/doc" gives "/doc/techdoc/a.html".
     */
    static String resolveDocrootPrefix(String filename)
      {
        return HelpPrefs.getDocRoot() + "/" + filename.substring("$docroot".length());
      }


    /**
     * Goes straight to the browser. Unlike the other navigation methods, it neither queues a
     * request nor populates, so the window must already be populated.
     */
    public void setCurrentLocationAndHighlightKeywords(String filename, String[] highlightKeywords)
      {
        fHtmlBrowser.setCurrentLocationAndHighlightKeywords(filename, highlightKeywords);
      }


    /**
     * Looks up a topic ID in a keyword map file and navigates to the file it maps to. An invalid
     * doc root shows the error page. A missing map file or an unknown ID produces a message, shown
     * in an alert over owner or printed to standard output when owner is null.
     */
    public void displayTopic(String displayText, File keywordMapFile, String keyword,
                             Frame owner)
      {
        if (!isDocrootValid())
          {
            showHelpErrPage();
            return;
          }
        if (!keywordMapFile.exists())
          {
            String invalidMapError = sRes.getString("hb.invalid_map_path");
            String error = getMessage(new Object[] { keywordMapFile.getName() }, invalidMapError);
            if (owner != null)
                MWAlert.warningAlert(owner, sRes.getString("hb.helpbrowser"), error, 1);
            else
                System.out.println(error);
            return;
          }
        // mapID returns null for an ID not in the map, which leads to the invalid-topic message
        // below.
        CSHelpTopicMap keywordMap = new CSHelpTopicMap(keywordMapFile);
        String filename = keywordMap.mapID(keyword);
        if (filename != null)
            setCurrentLocation(displayText, filename);
        else
          {
            String invalidKeywordError = sRes.getString("hb.invalid_topic_id");
            String error = getMessage(new Object[] { keywordMapFile.getName(), keyword }, invalidKeywordError);
            if (owner != null)
                MWAlert.warningAlert(owner, sRes.getString("hb.helpbrowser"), error, 1);
            else
                System.out.println(error);
          }
      }


    public static void refreshDemoTree()
    {
        Demos.refresh();
    }
    
    public void displayTopic(String displayText, File keywordMapFile, String keyword)
      {
        displayTopic(displayText, keywordMapFile, keyword, null);
      }


    /**
     * Builds the map path from its name. For example, keywordMapName "graphics" gives
     * "<docroot>/mapfiles/graphics.map".
     */
    public void displayTopic(String displayText, String keywordMapName,
                             String keyword, Frame owner)
      {
        StringBuffer sb = new StringBuffer(String.valueOf(HelpPrefs.getDocRoot()));
        sb.append("/mapfiles/");
        sb.append(keywordMapName);
        sb.append(".map");

        File keywordMapFile = new File(sb.toString());

        displayTopic(displayText, keywordMapFile, keyword, owner);
      }


    public void displayTopic(String displayText, String keywordMapName, String keyword)
      {
        displayTopic(displayText, keywordMapName, keyword, null);
      }


    /**
     * Creates the instance if needed and navigates to the error page.
     */
    public static void showHelpErrPage()
      {
        getHelpBrowser().setCurrentLocation(getHelpErrPage());
      }

    /**
     * The error page lives under the install root, not the doc root, so it is reachable even when
     * the doc root is invalid.
     */
    static String getHelpErrPage()
      {
        return Matlab.matlabRoot() + "/toolbox/local/helperr.html";
      }


    /**
     * Returns an empty string until the browser has been populated.
     */
    public String getCurrentLocation()
      {
        String currentLocation = "";
        if (fHtmlBrowser != null)
            currentLocation = fHtmlBrowser.getCurrentFilename();
        return currentLocation;
      }


    /**
     * Overridden with an empty body.
     */
    public void requestFocus() {}


    public MWCommandCenter getCommandCenter()
      {
        return fCenter;
      }

    /**
     * Commands disabled in fCenter are ignored, even when sent directly.
     */
    public void doCommand(int id)
      {
        if (!fCenter.getCommandEnabled(id))
          return;

        // Numeric IDs are the browser's command center commands.
        switch (id)
          {
            // -103 hides the frame without disposing it.
            case -103 : fFrame.setVisible(false); break;
            case 1 : fHtmlBrowser.goBack(); break;
            case 2 : fHtmlBrowser.goForward(); break;
            case 3 : fHtmlBrowser.reload(); break;
            case 4 : fHtmlBrowser.doEvalSelection(); break;
            case 5 : fHtmlBrowser.doOpenSelection(); break;
            case 6 : fHtmlBrowser.doHelpOnSelection(); break;
            case PREFS : PrefsDialog.showPrefsDialog(sPrefsRes.getString("area.help")); break;
            case 551 : fHtmlBrowser.doPrint(); break;
            case 900 : fHtmlBrowser.doCut(); break;
            case 910 : fHtmlBrowser.doCopy(); break;
            case 920 : fHtmlBrowser.doPaste(); break;
            // Both navigator IDs flip the current state rather than forcing hidden or shown.
            case HIDE_NAVIGATOR:
              showNavigator(!fNavigatorShowing, false);
              break;
            case SHOW_NAVIGATOR:
              showNavigator(!fNavigatorShowing, false);
              break;
            case 2250 : fHtmlBrowser.viewSource(); break;
          }
      }

    public boolean isNavigatorShowing()
      {
        return fNavigatorShowing;
      }


    /**
     * Switches between the splitter layout (navigator plus browser) and the browser wrapper alone,
     * then saves the state to the menu and the preference. initializeOnly builds the first layout
     * without removing anything or loading data.
     */
    public void showNavigator(boolean on, boolean initializeOnly)
      {
        if (on)
          {
            if (!initializeOnly)
                this.remove(fHtmlBrowser);

            // Each call creates a new splitter around the same two panels.
            addTopLevelPanels();
            this.validate();
            if (!initializeOnly && !fNavigatorInitialized)
                loadNavigatorData(false, false);

            fNavigatorShowing = true;

            // The toolbar's show-navigator button is needed only while the navigator is hidden.
            if (fShowNavButton != null)
              {
                fHtmlBrowser.removeButtonFromToolbar(fShowNavButton);
              }
            // Keeps the Contents tree selection in step with the page already on screen.
            if (!initializeOnly)
                if (getSelectedTabName().equals(sContentsTabName))
                  {
                    fContentsPanel.setIsShowing(true);
                    fContentsPanel.syncContentsTree(fHtmlBrowser.getCurrentFilename());
                  }
          }
        else
          {
            fContentsPanel.setIsShowing(false);
            // The splitter is removed only if it is currently in the layout; the initializing call
            // has none yet.
            if (!initializeOnly && fNavigatorShowing)
                this.remove(fSplitter);

            this.add(fIceBrowserPanel);

            this.validate();

            fNavigatorShowing = false;
            // The toolbar button is created on the first hide and re-added on later hides.
            if (fShowNavButton == null)
              {
                fShowNavButton = fHtmlBrowser.addButtonToToolbar("/com/mathworks/ide/help/resources/shownav.gif", SHOW_NAVIGATOR,
                    sRes.getString("icecontainer.shownavigator"), fCenter);
                fShowNavButton.setName("Show Navigator");
              }
            else
                fHtmlBrowser.addButtonToToolbar(fShowNavButton);

          }
        fMenubar.setShowingHelpNavigator(fNavigatorShowing);
        Prefs.setBooleanPref("HelpShowNavigator", fNavigatorShowing);
      }


    /**
     * The doc root counts as valid if either its toolbox directory or its techdoc/ref directory
     * exists.
     */
    public static boolean isDocrootValid()
      {
        String toolboxFileName = StringUtils.fromJavaPath(HelpPrefs.getDocRoot() + "/toolbox");
        String techdocRefFileName = StringUtils.fromJavaPath(HelpPrefs.getDocRoot() + "/techdoc/ref");
        File toolboxFile = new File(toolboxFileName);
        File techdocRefFile = new File(techdocRefFileName);
        if (!toolboxFile.exists() && !techdocRefFile.exists())
            return false;
        else
            return true;
      } // isDocrootValid


    private void validateDocRoot()
      {
        validateDocRoot(true);
      }


    /**
     * Shows the Index and Search tabs only for a valid doc root with some product selected, and
     * enables the filter controls only for a valid doc root.
     */
    private void validateDocRoot(boolean showDialogIfInvalid)
      {
        boolean isValid = isDocrootValid();
        setupTabPanels(isValid && areAnyProductsSelected());
        enableProductFilter(isValid);

        if (!isValid && showDialogIfInvalid)
          displayInsertCDDialog();
      }

    /**
     * Queues the dialog at most once at a time, and not at all after the user has dismissed it.
     */
    private void displayInsertCDDialog()
      {
        if (!fCDAlertDialogDisplaying && !fDontShowCDAlertDialogAgain)
          {
            fCDAlertDialogDisplaying = true;
            QueueEvent.postQueueEvent(new ShowDialogQueueEvent(this));
          }
      }
    
    /**
     * Insert-CD prompt run from the event queue. It is skipped when the Demos tab is selected or
     * the HelpDocSourceType preference is not 1. Each path that returns clears
     * fCDAlertDialogDisplaying so a later call can queue the dialog again.
     */
    private static class ShowDialogQueueEvent extends QueueEvent
    {
    	private HelpBrowser helpBrowser;
    	
        ShowDialogQueueEvent(HelpBrowser helpBrowser) {
      		this.helpBrowser = helpBrowser;
    	}
    	
    	public void dispatch()
    	{
    	  if (helpBrowser.isDemoTabSelected() ||	
    	      Prefs.getIntegerPref("HelpDocSourceType") != 1) //check DocSourceType
    	  {
    	  	helpBrowser.fCDAlertDialogDisplaying = false;
    	  	return;
    	  }
    		
          MWFrame frame = (MWFrame)helpBrowser.getFrame();
          if (frame != null)
            {
              MWAlert alert = MWAlert.warningAlert(frame, sHelpBrowserName,
                sRes.getString("alert.insert_cd_message"), 8);
              int reply = alert.getReply();
              alert.setVisible(false);
              alert.dispose();
              helpBrowser.fCDAlertDialogDisplaying = false;
              // Reply 1 revalidates and, if the doc root is now valid, forces a full navigator
              // reload. Reply 4 suppresses the prompt and opens the help preferences. Any other
              // reply only suppresses it.
              if (reply == 1)
                {
                  helpBrowser.validateDocRoot();
                  if (isDocrootValid())
                    {
                      helpBrowser.fNavigatorInitialized = false;
                      helpBrowser.loadNavigatorData(true, true);
                    }
                }
              else if (reply == 4) 
                {
                  helpBrowser.fDontShowCDAlertDialogAgain = true;
                  PrefsDialog.showPrefsDialog(sPrefsRes.getString("area.help"));
                }
              else
                helpBrowser.fDontShowCDAlertDialogAgain = true;
            } // frame != null
    	} // dispatch
    } // ShowDialogQueueEvent

    /**
     * Adds or removes the Index and Search tabs to match validate, keeping the order Contents,
     * Index, Search, Demos, Favorites. The first call also adds Demos and Favorites and installs
     * the tab listener.
     */
    private void setupTabPanels(boolean validate)
      {
        boolean firstTime = fFirstTime;
        // Computed before fValidDocroot changes. The panel is invalidated whenever tabs may have
        // been removed or added, which is every case except valid-to-valid.
        boolean laidOut = (!validate || !fValidDocroot);
        if (!validate)
          {
            // Invalid or no products: drop Index and Search if they were there and fall back to
            // Contents.
            if (fValidDocroot)
              {
                ((MWCardPanel)fTabPanel).removePanel(sIndexTabName);
                ((MWCardPanel)fTabPanel).removePanel(sSearchTabName);
              }
            if (fFirstTime)
              {
                fTabPanel.addPanel(sDemoTabName, fDemoTreeView);
            	fTabPanel.addPanel(sRes.getString("hb.tab.favorites"), fFavoritesPanel);
                fFirstTime = false;
              }
            ((MWCardPanel)fTabPanel).selectPanel(sContentsTabName);
            fContentsPanel.setIsShowing(true);
          }
        else
          {
            // Turning valid: Demos and Favorites are removed first so they can be re-added after
            // Index and Search. The tab listener is detached meanwhile, so these selection changes
            // do not trigger loads.
            if (!fValidDocroot)
              {
                if (!fFirstTime)
                  {
                    ((MWCardPanel)fTabPanel).removeItemListener(fTabListener);
                    ((MWCardPanel)fTabPanel).removePanel(sDemoTabName);
                    ((MWCardPanel)fTabPanel).removePanel(sRes.getString("hb.tab.favorites"));
                  }
                fTabPanel.addPanel(sIndexTabName, fIndexPanel);
                fTabPanel.addPanel(sSearchTabName, fSearchPanel);
                fTabPanel.addPanel(sDemoTabName, fDemoTreeView);
                fTabPanel.addPanel(sRes.getString("hb.tab.favorites"), fFavoritesPanel);
                if (!fFirstTime)
                    ((MWCardPanel)fTabPanel).addItemListener(fTabListener);
                String selection = sContentsTabName;
                if (selection.equals(sContentsTabName))
                    fContentsPanel.setIsShowing(true);
                ((MWCardPanel)fTabPanel).selectPanel(selection);
                fFirstTime = false;
              } // fValidDocroot
          }
        fValidDocroot = validate;
        if (firstTime)
          {
            fTabListener = new TabItemListener();
            ((MWCardPanel)fTabPanel).addItemListener(fTabListener);
          }

        if (laidOut)
          {
            fTabPanel.invalidate();
            this.invalidate();
          }
      }


    /**
     * True in all-products mode. In selected-products mode it is false only when the saved list
     * parses to a single empty name; for example, an empty HelpSelectedProducts value gives [""]
     * and so false.
     */
    private boolean areAnyProductsSelected()
      {
        boolean anyProductsSelected = true;
        if (!fAllProductsCheckbox.getState())
          {
            String filter = Prefs.getStringPref("HelpSelectedProducts");
            String[] directoryNames = HelpPrefs.getDirectoryPrefs(filter);
            if (directoryNames.length == 1 && directoryNames[0].equals(""))
               anyProductsSelected = false;
          }
        return anyProductsSelected;
      }


    /**
     * Reloads on a new thread, and only for a valid doc root.
     */
    private void filtersChanged()
      {
        if (isDocrootValid()) // otherwise do nothing
          { // Start in a separate thread.
            FilterChangedThread filterChangedThread = new FilterChangedThread(this);
            filterChangedThread.start();
          }
      }


    /**
     * Expects three finished loads, re-evaluates the tabs, then refilters Contents. Index and
     * Search are refiltered only when some product is selected.
     */
    private static class FilterChangedThread extends Thread
    {
    	private HelpBrowser helpBrowser;
    	
    	FilterChangedThread(HelpBrowser browser) 
    	{
    		helpBrowser = browser;
    	}
    	
    	public void run()
		{
            helpBrowser.loadingDataBeginning(3);
            boolean activateSearchAndIndex = helpBrowser.areAnyProductsSelected();
            helpBrowser.setupTabPanels(isDocrootValid() && activateSearchAndIndex);
            boolean overviewPageOnly = helpBrowser.fAllProductsCheckbox.getState();
            helpBrowser.fContentsPanel.filterChanged(overviewPageOnly, activateSearchAndIndex);
            if (activateSearchAndIndex)
            {
                helpBrowser.fIndexPanel.filterChanged(overviewPageOnly);
                helpBrowser.fSearchPanel.filterChanged(overviewPageOnly);
            }
    	}
    }

    /**
     * The Select button is enabled only in selected-products mode. For example, enableIt true with
     * All checked leaves it disabled.
     */
    void enableProductFilter(boolean enableIt)
      {
        fSelectedProductsCheckbox.setEnabled(enableIt);
        fAllProductsCheckbox.setEnabled(enableIt);
        fFilterButton.setEnabled(fAllProductsCheckbox.getState() ? false : enableIt);
        fFilterLabel.setEnabled(enableIt);
        fProdFilterEnabled = enableIt;
      }


    private boolean isContentsTabSelected()
      {
        return ((MWCardPanel)fTabPanel).getPanelName(((MWCardPanel)fTabPanel).getSelectedIndex()).equals(sContentsTabName);
      }

    private boolean isIndexTabSelected()
      {
        return ((MWCardPanel)fTabPanel).getPanelName(((MWCardPanel)fTabPanel).getSelectedIndex()).equals(sIndexTabName);
      }

    private boolean isSearchTabSelected()
      {
        return ((MWCardPanel)fTabPanel).getPanelName(((MWCardPanel)fTabPanel).getSelectedIndex()).equals(sSearchTabName);
      }


    private boolean isDemoTabSelected()
      {
        return ((MWCardPanel)fTabPanel).getPanelName(((MWCardPanel)fTabPanel).getSelectedIndex()).equals(sDemoTabName);
      }


    private void selectDemoTab()
      {
        ((MWCardPanel)fTabPanel).selectPanel(sDemoTabName);
      }

    /**
     * Puts the navigator and the browser wrapper side by side in a new splitter, with the divider
     * at 0.373.
     */
    private void addTopLevelPanels ()
      {
        fSplitter = new MWSplitter(fNavigatorPanel, fIceBrowserPanel, 0);
        fSplitter.setDividerLocation(0.373);
        this.add(fSplitter, BorderLayout.CENTER);
      }


    public static void addEntryToFavorites(String fileName)
    {
    	addEntryToFavorites(fileName, fileName);
    }

    /**
     * Makes sure an instance exists (the constructor registers it) before adding the entry to the
     * favorites list.
     */
    public static void addEntryToFavorites(String displayEntry, String fileName)
    {
        if (sHelpBrowser == null)
            new HelpBrowser();

        Favorites.addFavorite(displayEntry, fileName);
    }

    /**
     * Fills a resource pattern in the default locale. For example, the pattern "Cannot read {0}"
     * with { "a.map" } gives "Cannot read a.map".
     */
    static String getMessage(Object [] args, String msg)
      {
        MessageFormat msgFormatter = new MessageFormat("");
        msgFormatter.setLocale(Locale.getDefault());
        msgFormatter.applyPattern(msg);
        return msgFormatter.format(args);
      } // getMessage

    public String getDocRoot()
      {
        return fDocRoot;
      }

    public String getDocRootForBrowser()
      {
        return fDocRootForBrowser;
      }

    /**
     * Nothing is read from the stream; saveState keeps the tab in a preference instead.
     */
    public void restoreState(DataInputStream dataIn)
      {
      }


    public String getSplayConstraint()
      {
        return "";
      }


    /**
     * The selected tab is stored in the HelpForwardTab preference, and the stream is not written.
     * restoreState reads nothing.
     */
    public void saveState(DataOutputStream dataOut)
      {
        String tabName = ((MWCardPanel)fTabPanel).getPanelName(((MWCardPanel)fTabPanel).getSelectedIndex());
        Prefs.setStringPref("HelpForwardTab", tabName);
      }


    public int getApplicationType()
      {
        return 1;
      }


    public MWMenuBar mergeMenus(MWMenuBar parent)
      {
        return fMenubar.mergeMenus(parent);
      }


    public void docked()
      {
      }

    public void undocked()
      {
      }


    public int desktopSaveAction()
      {
        return 1;
      }


    public void setActive(boolean active)
      {
      }


    /**
     * Always hides the frame. Only the standalone window also saves the selected tab to
     * HelpForwardTab and returns 1; inside the desktop it returns 0.
     */
    public int closeWindow()
      {
        int retval = 0;
        fFrame.setVisible(false);
        if (fDesktop == null)
          {
            Prefs.setStringPref("HelpForwardTab",
                ((MWCardPanel)fTabPanel).getPanelName(((MWCardPanel)fTabPanel).getSelectedIndex()));
            retval = 1;
          }
        return retval;
      }


    public String getShortName()
      {
        return sHelpBrowserName;
      }


    public String getLongName()
      {
        return sHelpBrowserName;
      }


    /**
     * Applies the proportional font preference to the HTML browser; FontChangeListener calls this
     * again when help fonts change.
     */
    private void setBrowserFont()
      {
        fHtmlBrowser.setFont(Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13"));
      }


    // ----------------------
    // --- LISTENER CODE
    // ----------------------

    private class TabItemListener implements ItemListener
      {
        public void itemStateChanged(ItemEvent ie) 
          {
            setStatusTextToDefault();
            
            if (isDocrootValid() && !fProdFilterEnabled)
                if (isContentsTabSelected() || isIndexTabSelected() || isSearchTabSelected())
                    enableProductFilter(true);

            if (isContentsTabSelected())
              {
                fContentsPanel.setIsShowing(true);
                loadContentsData(true);
                fContentsPanel.syncContentsTree(fHtmlBrowser.getCurrentFilename());
                if (!isDocrootValid())
                    displayInsertCDDialog();
              }
            else // some other tab
              {
                if (isIndexTabSelected())
                    loadIndexPanelData();
                else if (isSearchTabSelected())
                    loadSearchPanelData();
                else if (isDemoTabSelected())
                  {
                    enableProductFilter(false);
                    loadDemoTabData();
                  }
                else
                   enableProductFilter(false);
                fContentsPanel.setIsShowing(false);
              }
          }
      }

    /**
     * An empty action command means the pointer left a link, so the default text returns.
     */
    private class MouseOverLinkListener implements ActionListener
      {
        public void actionPerformed(ActionEvent event)
          {
            String linkText = event.getActionCommand();
            if (linkText.equals(""))
                setStatusTextToDefault();
            else
                setStatusText(linkText);
          }
      }

      /**
       * Keeps the Select button, the all-products preference and the loaded data in step with the
       * radio buttons.
       */
      private class FilterCheckboxItemListener implements ItemListener
       {
            public void itemStateChanged(ItemEvent ie)
              {
                fFilterButton.setEnabled(!fAllProductsCheckbox.getState());
                Prefs.setBooleanPref("HelpSearchShowAllProducts", fAllProductsCheckbox.getState());
                filtersChanged();
              }
        }

        private class FilterButtonActionListener implements ActionListener
          {
            public void actionPerformed(ActionEvent ae)
              {
                // Opens the product selection window owned by the help frame; HelpPrefListener
                // reacts when HelpSelectedProducts changes.
                ProductFilterWindow.invoke((MWFrame)HelpBrowser.this.getFrame());
              }
          }

        /**
         * Navigation requested by a navigator panel. The event decides whether the resulting page
         * change syncs the Contents tree.
         */
        private class GotoLocationListener implements SendFileToBrowserListener
          {
            public void gotoLocation(SendFileToBrowserEvent event)
              {
                fSyncContentsTree = true;
                if (!event.shouldSyncContentsTree())
                  fSyncContentsTree = false;
                fHtmlBrowser.setCurrentLocation(event.getTitle(), event.getUrl());
              }
          }
        private class DataFinishedLoadingListener implements ActionListener
          {
            public void actionPerformed(ActionEvent event)
              {
                loadingDataFinished();
              }
          }

        private class StatusListener implements ActionListener
          {
            public void actionPerformed(ActionEvent event)
              {
                setStatusText(event.getActionCommand());
              }
          }


    /**
     * Adds the current page under its title.
     */
    private class FavoritesButtonListener implements ActionListener
      {
        public void actionPerformed(ActionEvent acte)
          {
            Favorites.addFavorite(fHtmlBrowser.getCurrentTitle(), getCurrentLocation());
          }
      }


    /**
     * Runs after each page load. The favorites button is disabled for status text beginning
     * "text:". The Contents tree is synced only when asked and when Contents is selected. Both
     * one-shot flags are then reset.
     */
    private class MyPageChangedListener implements PageChangedListener
      {
        public void pageChanged(String url, String statusText)
          {
            fFavoritesButton.setEnabled((!statusText.startsWith("text:")));
            if (fSyncContentsTree && isContentsTabSelected())
                fContentsPanel.syncContentsTree(statusText, fExpandSelectedItem);
            fExpandSelectedItem = false;
            fSyncContentsTree = true;
          }
      }

    /**
     * On Windows, a PDF under the doc root that is missing on disk is looked up under the CD-ROM
     * path instead. For example, doc root "D:/doc", CD path "E:/help" and file "D:/doc/pdf/a.pdf"
     * give "E:/help/pdf/a.pdf". The user is prompted while the file is missing, and reply 2
     * cancels the launch.
     */
    private class MyPdfHandler implements PDFFileHandler
      {
        public void open(Frame owner, String filename)
          {
            String canonicalPath = HTMLUtils.getCanonicalUrl(filename);
            File pdfFile = new File(canonicalPath);
            boolean launchIt = true;
            // The doc-root prefix test ignores case, matching canonical URLs whose drive letter
            // case differs.
            if (canonicalPath.toLowerCase().startsWith(fDocRootForBrowser.toLowerCase()) &&
                    !pdfFile.exists() && PlatformInfo.isWindows())
              {
                String cdRomPath = HelpPrefs.getCDRomPath();

                // No remapping when the doc root already is the CD path.
                if (!fDocRootForBrowser.startsWith(cdRomPath))
                  {
                    canonicalPath = StringUtils.fromJavaPath(cdRomPath + canonicalPath.substring(fDocRootForBrowser.length()));
                    pdfFile = new File(canonicalPath);
                    boolean keepAsking = true;
                    while (!pdfFile.exists() && keepAsking)
                      {
                        MWAlert alert = new MWAlert(owner, sHelpBrowserName, sRes.getString("alert.pdffile_not_found_message"), 2);
                        int reply = alert.getReply();
                        alert.setVisible(false);
                        alert.dispose();
                        if (reply == 2)
                          {
                            keepAsking = false;
                            launchIt = false;
                          }
                      } // while
                  }
              }
            if (launchIt)
                fDefaultPdfFileHandler.open(owner, canonicalPath);
          }
      }

        /**
         * A doc-root change refreshes fDocRoot and forces a full navigator reload. A
         * selected-products change matters only in selected-products mode.
         */
        private class HelpPrefListener implements PrefListener
          {
            public void prefChanged(PrefEvent ev)
              {
                String key = ev.getPrefKey();

                if (key.equals("HelpDocRoot"))
                  {
                    setDocRoot();
                    fNavigatorInitialized = false;
                    loadNavigatorData(true, true);
                  }
                else if (key.equals("HelpSelectedProducts") && !fAllProductsCheckbox.getState())
                    filtersChanged();
              }
          } // HelpPrefListener


        private class FontChangeListener implements ActionListener
          {
            public void actionPerformed(ActionEvent ev)
              {
                setBrowserFont();
              }
          } // FontChangeListener


        /**
         * Reports its minimum size as preferred, so FlowLayout gives the button no extra width.
         */
        private static class MyButton extends MWButton
          {
            private HelpBrowser helpBrowser;
            public MyButton(HelpBrowser helpBrowser, String label)
              {
                super(label);
                this.helpBrowser = helpBrowser;
              }

            public Dimension getPreferredSize() {
            	return this.getMinimumSize();
            }
          }


        /**
         * Leaves fDocRootForBrowser unchanged when the doc root is null or empty.
         */
        private void setDocRoot()
          {
            fDocRoot = HelpPrefs.getDocRoot();
            if (fDocRoot != null && !fDocRoot.equals(""))
              {
                fDocRootForBrowser = fDocRoot.replace('\\', '/');
              }
          }


        /**
         * Minimum width but a combobox's preferred height; a throwaway combobox is created on each
         * call to measure it.
         */
        private static class MyButton2 extends MWButton
          {
            private HelpBrowser helpBrowser;

            public MyButton2(HelpBrowser helpBrowser, String label)
              {
                super(label);
                this.helpBrowser = helpBrowser;
              }
    
            public Dimension getPreferredSize() {
            	MWCombobox canonicalCombo = new MWCombobox();
            	Dimension mys = this.getMinimumSize();
            	
            	// Change the height to something that would visually match the combobox.
            	mys.height = canonicalCombo.getPreferredSize().height;
            	return mys;
            }
          }


    /**
     * Navigator header with a title label and a close box that sends closeID to the command
     * center. Its preferred height is fixed at 22 whatever the content.
     */
    private static class HelpNavigatorTitleBar extends MWGroupbox
      {
        private HelpBrowser helpBrowser;

        public HelpNavigatorTitleBar(HelpBrowser helpBrowser, String title, MWCommandCenter center,
                                     int closeID, boolean drawChevrons)
          {
            this.helpBrowser = helpBrowser;
            this.setLayout(new BorderLayout());
            this.setMargins(new Insets(2, 4, 2, 2));
            MWPanel p1 = new MWPanel(new BorderLayout());
            this.add(p1, BorderLayout.CENTER);
            MWLabel l = new MWLabel(title);
            p1.add(l, BorderLayout.CENTER);
            p1.add(new MWCloseBox(center, closeID), BorderLayout.EAST);
          }
        // Fixed title bar height.
        public Dimension getPreferredSize() {
        	Dimension d = super.getPreferredSize();
        	d.height = 22;
	        return d;
        }
      }
}
