/*
 * Builds and runs a help browser panel: a navigator with Contents, Index, Search and Favorites
 * tabs and a product filter, beside an HTML browser container, all hosted in a frame proxy. A
 * static instance, set by every constructor, is what getHelpBrowser, createHelpBrowser, invoke and
 * addEntryToFavorites act on. Page requests (setCurrentLocation, setHtmlText, invoke) go through
 * showHelpBrowser, which shows the window through the desktop or the frame and then runs an
 * ActionListener continuation that loads the page and, if needed, the navigator data. Whether the
 * doc root is valid decides which tabs exist. A loader count set by loadingDataBeginning and
 * lowered by loadingDataFinished decides when the status returns to ready, and preference
 * listeners reload or refilter when the doc root or the selected products change.
 */
package com.mathworks.ide.help;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCloseBox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWFrameProxy;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Image;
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

public class HelpBrowser extends MWPanel
    implements MWCommandTarget, DTApplication, MWWindowOwner
{
  /**
   * Shared instance. Each constructor assigns it as its first step, so the browser constructed
   * most recently is the one the static methods use.
   */
  private static HelpBrowser sHelpBrowser;

  /**
   * Renders the pages; back, forward, reload, copy, print and the selection commands in doCommand
   * are delegated to it.
   */
  private ICEBrowserContainer fIceContainer;
  private MWPanel fNavigatorPanel;
  private ContentsTree fContentsPanel;
  private Index fIndexPanel;
  private SearchTab fSearchPanel;
    private Favorites fFavoritesPanel;
  private MWCommandCenter fCenter;
  /**
   * Rebuilt by addTopLevelPanels on every showNavigator(true), and removed again when the
   * navigator is hidden.
   */
  private MWSplitter fSplitter;
  private MWGroupbox fIceBrowserPanel;
  private MWTabPanel fTabPanel;
  private HelpBrowserMenubar fMenubar;
  /**
   * True while the splitter holding the navigator is in the layout; showNavigator keeps it in step
   * with the menu bar and the HelpShowNavigator preference.
   */
  private boolean fNavigatorShowing;

  /**
   * Read once when the class loads; loadNavigatorData replaces a null value with an empty string.
   */
  private static String sMatlabRoot = com.mathworks.jmi.Matlab.matlabRoot();

  private MWFrameProxy fFrame;

  private MWStatusBar fStatusBar; // For stand-alone window.
  private MLDesktop fDesktop;

  /**
   * Guards loadNavigatorData so the navigator data loads once; a HelpDocRoot preference change
   * clears it to force a reload.
   */
  private boolean fNavigatorInitialized = false;
  /**
   * Last value passed to setupTabPanels, so the Index and Search tabs are added or removed only
   * when that value flips.
   */
  private boolean fValidDocroot = false;
  /**
   * True until setupTabPanels first runs; it decides whether Favorites must be removed before
   * being re-added, and whether Favorites is added on an invalid first pass.
   */
  private boolean fFirstTime = true;
  /**
   * Set at the end of the constructor; until then showHelpBrowser does not route through the
   * desktop.
   */
  private boolean fInitialized = false;

  private MWCheckbox fAllProductsCheckbox, fSelectedProductsCheckbox;
  private MyButton fFilterButton;
  /**
   * Number of loaders still expected to call loadingDataFinished; both methods that touch it are
   * synchronized.
   */
  private int fNumThreadsRunning;

  /**
   * Each of these three flags makes its tab's data load at most once.
   */
  private boolean fContentsInitialized = false;
  private boolean fIndexInitialized = false;
  private boolean fSearchInitialized = false;
  /**
   * When true, createHelpBrowser evaluates "doc" to show the start page; page requests clear it
   * while pending and their continuations set it back to true.
   */
  private boolean fShowStartupPage = true;

  static final String RESDIR =  "com.mathworks.ide.help.resources.";
  static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HelpBrowser");
  private static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

  static final String sHelpBrowserName = sRes.getString("hb.helpbrowser");
  static final String sInvalidDocroot = sRes.getString("hb.invalid_docroot");
  private static final String sContentsTabName = sRes.getString("hb.tab.contents");
  private static final String sIndexTabName = sRes.getString("hb.tab.index");
    private static final String sSearchTabName = sRes.getString("hb.tab.search");
    /**
     * Status text restored by setStatusTextToDefault; it holds the loading message while loaders
     * are running.
     */
    private String fCurrentDefaultStatusText = sRes.getString("status.ready");

  /**
   * Doc root exactly as the HelpDocRoot preference gives it; used for file checks and for
   * resetting the panels.
   */
  private String fDocRoot;
  /**
   * Same path with every backslash turned into a forward slash; setDocRoot leaves it unchanged
   * when the doc root is null or empty.
   */
  private String fDocRootForBrowser;

  private com.mathworks.jmi.Matlab fMatlab = new com.mathworks.jmi.Matlab();

  /**
   * HIDE_NAVIGATOR is also the command the navigator title bar's close box sends; doCommand treats
   * both codes as a toggle.
   */
  public static final int HIDE_NAVIGATOR = 2245;
  public static final int SHOW_NAVIGATOR = 2246;
  public static final int VIEW_SOURCE = 2250;

  public static String fSeparator = (PlatformInfo.getPlatform() == 2) ? "/" : "\\";
  /**
   * Command code that opens the preferences dialog at its help area.
   */
  public static final int PREFS = 44;

    /**
     * Stand-alone launch: builds a browser with full navigator set-up and puts it in a 900 by 700
     * MWFrame placed at (20, 40).
     */
    public static void main (String [] args)
    {
        MWFrame frame;
        HelpBrowser helpBrowser = new HelpBrowser();
        frame = new MWFrame("MATLAB Help Browser");
        frame.add(helpBrowser, BorderLayout.CENTER);
        frame.setLocation(20, 40);
        frame.setSize(900, 700);
        frame.setVisible(true);
        frame.addWindowListener(new MWWindowActivater(frame));
    }

  /**
   * Same as passing true: the navigator tabs are validated and the first contents entry is
   * selected during construction.
   */
  public HelpBrowser()
  {
    this(true);
  }

  /**
   * The order matters: the command center and panels must exist before the menu bar and
   * showNavigator use them, and the filter checkboxes before validateDocRoot reads them. When
   * initializeNavigator is true the doc root is checked, which builds the tab set; if it is
   * invalid, the contents tree is reset to it with no products selected, and then the first entry
   * is selected.
   */
  public HelpBrowser(boolean initializeNavigator)
  {
    sHelpBrowser = this;

    Insets insets;
    Font font;

    // Read here and again in setDocRoot below, which also derives fDocRootForBrowser.
    fDocRoot = HelpPrefs.getDocRoot();

    MWCommandCenter center;
    center = new MWCommandCenter(this);
    fCenter = center;

    fNavigatorShowing = true;  // May have to change after creating the menu bar.

    setDocRoot();

    fDesktop = com.mathworks.ide.desktop.MLDesktop.getMLDesktop();
    setLayout(new BorderLayout());

    insets = new Insets(5, 5, 0, 0);
    setInsets(insets);

    font = new Font("Dialog", Font.PLAIN, 11);
    setFont(font);

    fIceContainer = new ICEBrowserContainer(center, this);
    fFavoritesPanel = new Favorites(this);
    fContentsPanel = new ContentsTree(this);
    fIndexPanel = new Index(this);
    fSearchPanel = new SearchTab(this);

    // Starts with the Contents tab only; setupTabPanels adds the others depending on whether the
    // doc root is valid.
    fTabPanel  = new MWTabPanel(1, 0);
      fTabPanel.setFont(font);
      fTabPanel.addPanel(sContentsTabName, fContentsPanel);

    HelpNavigatorTitleBar titleBar = new HelpNavigatorTitleBar(this,
                                                               sRes.getString("hb.helpnavigator"),
                                                               center,
                                                               HIDE_NAVIGATOR, false);

    // The label is padded with one space on each side.
    fFilterButton = new MyButton(this, new StringBuffer(" ").append(sRes.getString("filter.select_products")).append(" ").toString());
    fFilterButton.setFont(font);
    fFilterButton.addActionListener(new FilterButtonActionListener());

    FilterCheckboxItemListener checkboxListener = new FilterCheckboxItemListener();
    MWExclusiveGroup helpGroup = new MWExclusiveGroup();

    fAllProductsCheckbox = new MWCheckbox(sRes.getString("filter.all"), true, helpGroup);
    fAllProductsCheckbox.setBehavior(1);
    fAllProductsCheckbox.setFont(font);
    fAllProductsCheckbox.addItemListener(checkboxListener);

    fSelectedProductsCheckbox = new MWCheckbox(sRes.getString("filter.selected"), false, helpGroup);
    fSelectedProductsCheckbox.setBehavior(1);
    fSelectedProductsCheckbox.setFont(font);
    fSelectedProductsCheckbox.addItemListener(checkboxListener);

    // Which checkbox starts selected comes from HelpSearchShowAllProducts; when the preference is
    // absent the default is true unless isStudentVersion() reports true.
    boolean showAllProducts = Prefs.getBooleanPref("HelpSearchShowAllProducts", com.mathworks.jmi.Matlab.isStudentVersion() == false);
    helpGroup.setSelectedItem(showAllProducts ? fAllProductsCheckbox : fSelectedProductsCheckbox);

    //----

    MWGroupbox panel = new MWGroupbox();
    panel.setLayout(new GridBagLayout());
    panel.setHiddenEdge(1);
    panel.setHiddenEdge(3);
    panel.setInsets(new Insets(0, 0, 0, 0));
    panel.setMargins(new Insets(0, 0, 0, 0));
    panel.setFont(font);

    panel.add(new MWLabel(sRes.getString("filter.product_filter")));
    MWPanel checkboxPanel = new MWPanel(new FlowLayout());
    checkboxPanel.add(fAllProductsCheckbox);
    checkboxPanel.add(fSelectedProductsCheckbox);
    checkboxPanel.add(fFilterButton);

    panel.add(checkboxPanel);

      MWPanel panel2 = new MWPanel(new BorderLayout());
      panel2.add(titleBar, BorderLayout.NORTH);
      panel2.add(panel, BorderLayout.SOUTH);

      MWGroupbox tabPanel = new MWGroupbox();
      tabPanel.setLayout(new BorderLayout());
      tabPanel.setMargins(new Insets(2, 2, 2, 2));
      tabPanel.setHiddenEdge(1);
      tabPanel.add(fTabPanel, BorderLayout.CENTER);

      fNavigatorPanel = new MWPanel(new BorderLayout());
      fNavigatorPanel.add(tabPanel, BorderLayout.CENTER);
      fNavigatorPanel.add(panel2, BorderLayout.NORTH);
      //----

      requestFocus();

      fIceBrowserPanel = new MWGroupbox();
      fIceBrowserPanel.setLayout(new BorderLayout());
      fIceBrowserPanel.add(fIceContainer, BorderLayout.CENTER);

    Dimension screenSize;
    screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int x, y, width, height;
    // Size comes from getPreferredSize below, which depends on fTabPanel, so this must follow its
    // creation.
    width = this.getPreferredSize().width;
    height = this.getPreferredSize().height;

    // Places the window 50 pixels from the screen's right edge, clamped at 0. Example: screen 1280
    // wide, preferred width 1200 gives x = max(0, 1280 - 1200 - 50) = 30; with a 600 pixel
    // preferred height on a 600 pixel screen, 50 + 600 exceeds 600, so y becomes 0.
    x = Math.max(0, screenSize.width - width - 50);
    y = 50;
    if (y + height > screenSize.height)
    {
      y = 0;
    }

    fFrame = new MWFrameProxy(this, sRes.getString("hb.helpbrowser"));

    ResLoader loader = new ResLoader(this);
    Image iconImage;
    if (PlatformInfo.isWindows())
    {
      iconImage = loader.loadImage("/com/mathworks/ide/resources/help32.gif");
    }
    else
    {
      iconImage = loader.loadImage("/com/mathworks/ide/resources/help48.gif");
    }
    fFrame.setIconImage(iconImage);

    // Starting navigator visibility comes from the saved HelpShowNavigator preference, default
    // true, and is shared by the menu bar and showNavigator.
    boolean helpNavigatorState = Prefs.getBooleanPref("HelpShowNavigator", true);
    fMenubar = new HelpBrowserMenubar(fFrame, center, helpNavigatorState);

    MWMenuBar menubar = fMenubar.getMenubar();
    fFrame.setMenuBar(menubar);

    fFrame.setFrameSize(width, height);
    fFrame.setFrameLocation(x, y);

    fFrame.add(this);

    // firstTime is true: nothing has been added yet, so nothing is removed, and navigator data is
    // not loaded here.
    showNavigator(helpNavigatorState, true);

    HelpPrefListener prefListener = new HelpPrefListener();
    Prefs.addListener(prefListener, "HelpDocRoot");
      Prefs.addListener(prefListener, "HelpSelectedProducts");

    // Without a desktop, status text goes to this bar; setStatusText depends on it existing
    // whenever fDesktop is null.
    if (fDesktop == null) // standalone mode.
    {
      fStatusBar = new MWStatusBar();
      add(fStatusBar, BorderLayout.SOUTH);
    }

    setName("Help");

    // With false, as getHelpBrowser passes, the tabs and product filter stay in their initial
    // state until loadNavigatorData or a filter change runs validateDocRoot.
    if (initializeNavigator)
    {
        validateDocRoot();

        if (!isDocrootValid())
            fContentsPanel.resetDocRoot(fDocRoot, false);

        fContentsPanel.selectFirstEntry(false);
    }

    // From here on, showHelpBrowser hands display to the desktop when there is one.
    fInitialized = true;
  } // HelpBrowser constructor

  /**
   * Width is twelve times the tab panel's preferred width, capped at the screen width; height is
   * 600, capped at the screen height. Example: tab panel 100 wide on a 1280 screen gives 1200; on
   * a 1024 screen it gives 1024.
   */
  public Dimension getPreferredSize()
  {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

      int preferredWidth = Math.min(fTabPanel.getPreferredSize().width * 4 * 3, screenSize.width);

    int preferredHeight = Math.min(600, screenSize.height);

    return new Dimension(preferredWidth, preferredHeight);
  }

    /**
     * Returns the existing instance or creates one without navigator set-up.
     */
    public static HelpBrowser getHelpBrowser()
  {
    if (sHelpBrowser == null)
    {
      sHelpBrowser = new HelpBrowser(false);
    }

    return sHelpBrowser;
  }

    /**
     * Creates the instance with full navigator set-up if none exists. Unless a page request is
     * pending, it then evaluates "doc" to show the start page.
     */
    public static HelpBrowser createHelpBrowser()
  {
    if (sHelpBrowser == null)
    {
      sHelpBrowser = new HelpBrowser(true);
    }

    if (sHelpBrowser.fShowStartupPage)
    {
      sHelpBrowser.fMatlab.evalConsoleOutput("doc");
    }

    return sHelpBrowser;
  }

  /**
   * Keeps the browser container's visibility in step with this panel gaining or losing its native
   * peer.
   */
  public void addNotify()
    {
        super.addNotify();
        fIceContainer.setVisible(true);
    }

  public void removeNotify()
    {
        super.removeNotify();
        fIceContainer.setVisible(false);
    }

    /**
     * Records whether a browser already existed and was showing before getHelpBrowser can create
     * one; InvokeContinued uses both after the window is shown.
     */
    public static void invoke()
    {
        boolean wasCreated = sHelpBrowser != null;
        boolean wasShowing = false;

        if (wasCreated)
            wasShowing = sHelpBrowser.isShowing();

        getHelpBrowser().showHelpBrowser(new InvokeContinued(wasCreated, wasShowing));
    }

    public ICEBrowserContainer getIceBrowser()
    {
        return fIceContainer;
    }

  /**
   * With a desktop, text is written to the frame only while it is visible and is dropped
   * otherwise; without one it always goes to the stand-alone status bar.
   */
  public void setStatusText(String text)
  {
    if (fDesktop != null)
    {
      if (fFrame.isVisible())
      {
        fFrame.setStatusText(text);
      }
    }
    else
    {
      fStatusBar.setStatusText(text);
    }
  }

  public void setStatusTextToDefault()
  {
      setStatusText(fCurrentDefaultStatusText);
  }

    /**
     * Also displays the new default at once.
     */
    private void setDefaultStatusText(String defaultStatus)
  {
        fCurrentDefaultStatusText = defaultStatus;
        setStatusTextToDefault();
  }

    public ContentsTree getContentsTree()
    {
        return fContentsPanel;
    }

  public void reload()
  {
      fIceContainer.reload();
  }

  /**
   * Result is compared with the tab name constants to decide which tab's data to load.
   */
  public String getSelectedTabName()
  {
      return fTabPanel.getPanelNameID(fTabPanel.getSelectedIndex());
  }

  /**
   * Runs once until fNavigatorInitialized is cleared. With resetDocRoot it expects three loaders,
   * rebuilds the product list for the doc root and resets the contents, index and search panels.
   * Otherwise it loads only the selected tab through loadData. The flag is set in both paths.
   */
  private void loadNavigatorData(boolean resetDocRoot, boolean showContentTree)
  {
    if (!fNavigatorInitialized)
    {
      if (resetDocRoot)
      {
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
            {
                sMatlabRoot = "";
            }

            loadData(showContentTree);
        }

        fNavigatorInitialized = true;
    }
  }

    /**
     * Expects a single loader to report back. Contents data loads when the Contents tab is
     * selected; Index or Search data loads only when at least one product is selected.
     */
    private void loadData(boolean expandNode)
  {
      validateDocRoot();
      loadingDataBeginning(1);

    boolean state = fAllProductsCheckbox.getState();
    boolean selection = areAnyProductsSelected();

    if (getSelectedTabName().equals(sContentsTabName))
        loadContentsData(expandNode);

    if (selection)
    {
          if (getSelectedTabName().equals(sIndexTabName))
              loadIndexPanelData();
          else if (getSelectedTabName().equals(sSearchTabName))
              loadSearchPanelData();
    }
  }

  /**
   * One-shot load, filtered by the all-products checkbox at the time it runs; later filter changes
   * go through FilterChangedThread instead.
   */
  private void loadSearchPanelData()
  {
      if (!fSearchInitialized)
    {
        fSearchPanel.loadData(fAllProductsCheckbox.getState(), true);
        fSearchInitialized = true;
    }
  }

  private void loadIndexPanelData()
  {
    if (!fIndexInitialized)
    {
        fIndexPanel.loadData(fAllProductsCheckbox.getState());
        fIndexInitialized = true;
    }
  }

  /**
   * expandNode is passed on only on the first load; later calls do nothing.
   */
  private void loadContentsData(boolean expandNode)
  {
    if (!fContentsInitialized)
    {
        fContentsPanel.loadData(fAllProductsCheckbox.getState(), areAnyProductsSelected(),
                                expandNode);

        fContentsInitialized = true;
    }
  }

    /**
     * Shows the loading message and sets how many loadingDataFinished calls must arrive before
     * ready returns. Example: doc root valid, products selected, count 3, so the third finish
     * restores ready.
     */
    private synchronized void loadingDataBeginning(int numThreads)
  {
      setDefaultStatusText(sRes.getString("status.loading_data"));

      if (!areAnyProductsSelected() ||
          !isDocrootValid())
      {
          /* With no products selected or an invalid docroot only one loader
          reports back, so a single finish is expected. */
          fNumThreadsRunning =  1;
          return;
      }

      fNumThreadsRunning = numThreads;
  }

  /**
   * Restores the ready message when the count reaches zero. A finish arriving after zero takes the
   * count negative, and ready is not shown again until a new loadingDataBeginning resets it.
   */
  public synchronized void loadingDataFinished()
  {
      if (--fNumThreadsRunning == 0)
      setDefaultStatusText(sRes.getString("status.ready"));
  }

    /**
     * Switches to the Contents tab and requests the location with the selected item expanded,
     * using the product string as the file name.
     */
    public void showProductPage(String product)
    {
        fTabPanel.selectPanel(sContentsTabName);
        fContentsPanel.setIsShowing(true);
        setCurrentLocation(true, null, product);
    }

  /**
   * With a desktop and a finished constructor, the desktop shows the client and is handed the
   * continuation, so this method returns without running it. In every other case the continuation
   * runs here at once; in stand-alone mode the frame is shown and brought to the front first. With
   * a desktop but an unfinished constructor, nothing is shown.
   */
  private void showHelpBrowser(ActionListener runAfterShowing)
  {
      if (fDesktop != null)
      {
          if (fInitialized)
          {
              fDesktop.showClient(sHelpBrowserName, runAfterShowing);
              return;
          }
      }
      else
      {
        fFrame.setVisible(true);
        fFrame.toFront();
      }

      runAfterShowing.actionPerformed(new ActionEvent(this, 0, "Thread finished"));
    }

    /**
     * The start page flag stays false until SetHtmlTextContinued has displayed the text.
     */
    public void setHtmlText(String title, String html, String command)
  {
      fShowStartupPage = false;
      showHelpBrowser(new SetHtmlTextContinued(title, html, command));
  }

  public void setCurrentLocation(String filename)
  {
    setCurrentLocation(null, filename);
  }

    public void setCurrentLocation(String filename, boolean highlight)
    {
        setCurrentLocation(null, filename, highlight);
    }

  /**
   * Takes (title, filename, expand), unlike the overload below, which takes (expand, title,
   * filename). When the container has no current location yet, the navigator is hidden before the
   * page is requested.
   */
  public void setCurrentLocation(String title,
                                 String filename,
                                 boolean expandSelectedItem)
  {
      if (fIceContainer.getCurrentLocation().equals(""))
      {
          showNavigator(false, false);
      }

      setCurrentLocation(expandSelectedItem, title, filename);
  }

    public void setCurrentLocation(String title, String filename)
    {
        setCurrentLocation(false, title, filename);
    }

    public void setCurrentLocation(boolean expandSelectedItem,
                                 String title,
                                 String filename)
  {
      // As in setHtmlText, the start page flag stays cleared until the continuation has run.
      fShowStartupPage = false;
      showHelpBrowser(new SetCurrentLocationContinued(expandSelectedItem, title, filename));
    }

  /**
   * An invalid doc root shows the error page instead. Otherwise the map file turns helpID into a
   * topic file. If the file or the ID is missing, a formatted message goes to an alert on
   * requestingFrame, or to standard output when there is no frame.
   */
  public void displayTopic(String title, File helpmapFile, String helpID, Frame requestingFrame)
  {
      if (!isDocrootValid())
      {
          showHelpErrPage();
          return;
      }

      if (helpmapFile.exists())
      {
          CSHelpTopicMap helpMap = new CSHelpTopicMap(helpmapFile);
          String helpTopicFile = helpMap.mapID(helpID);
          if (helpTopicFile != null)
          {
              setCurrentLocation(title, helpTopicFile);
          }
          else
          {
              String message = getMessage(new Object[] {helpmapFile.getName(),
                                                          helpID},
                                                        sRes.getString("hb.invalid_topic_id"));
              if (requestingFrame != null)
              {
                  new MWAlert(requestingFrame, sRes.getString("hb.helpbrowser"),
                              message, 1);
              }
              else
              {
                  System.out.println(message);
              }
          }
      }
      else
      {
          String message = getMessage(new Object[] {helpmapFile.getName()}, sRes.getString("hb.invalid_map_path"));

          if (requestingFrame != null)
          {
              new MWAlert(requestingFrame, sRes.getString("hb.helpbrowser"), message,
                          1);
          }
          else
          {
              System.out.println(message);
          }
      }
  }

  public void displayTopic(String title, File helpmapFile, String helpID)
  {
      displayTopic(title, helpmapFile, helpID, null);
  }

  public void displayTopic(String title, String packageName, String helpID,
      Frame requestingFrame)
  {
      StringBuffer filename;
      // Builds "<docroot>/mapfiles/<packageName>.map". Example: doc root "/d" and package "abc"
      // give "/d/mapfiles/abc.map". String.valueOf turns a null doc root into "null".
      filename = new StringBuffer(String.valueOf(HelpPrefs.getDocRoot()));
      filename.append("/mapfiles/").append(packageName).append(".map");
      displayTopic(title, new File(filename.toString()), helpID, requestingFrame);
  }

  public void displayTopic(String title, String packageName, String helpID)
  {
      displayTopic(title, packageName, helpID, null);
  }

    /**
     * Uses getHelpBrowser, so a browser is created without navigator set-up if none exists yet.
     */
    public static void showHelpErrPage()
    {
        getHelpBrowser().setCurrentLocation(com.mathworks.jmi.Matlab.matlabRoot() +
                                            "/toolbox/local/helperr.html");
    }

  public String getCurrentLocation()
  {
      return fIceContainer.getCurrentLocation();
  }

    public void requestFocus()
    {
        fIceContainer.requestFocus();
    }

  /**
   * Commands the command center reports as disabled are ignored. SHOW_NAVIGATOR and HIDE_NAVIGATOR
   * both flip the current state instead of forcing one, and -103 only hides the frame.
   */
  public void doCommand(int command)
  {
      if (fCenter.getCommandEnabled(command))
      {
          switch (command)
          {
              case 1:
                  fIceContainer.goBack();
                  break;

              case 2:
                  fIceContainer.goForward();
                  break;

              case 3:
                  fIceContainer.reload();
                  break;

              case -103:
                  fFrame.setVisible(false);
                  break;

              case 4:
                  fIceContainer.doEvalSelection();
                  break;

              case 5:
                  fIceContainer.doOpenSelection();
                  break;

              case 6:
                  fIceContainer.doHelpOnSelection();
                  break;

              case PREFS:
                  PrefsDialog.showPrefsDialog(sPrefsRes.getString("area.help"));
                  break;

              case SHOW_NAVIGATOR:
              case HIDE_NAVIGATOR:
                  showNavigator(!fNavigatorShowing, false);
                  break;

              case VIEW_SOURCE:
                  fIceContainer.viewSource();
                  break;

              case 910:
                  fIceContainer.doCopy();
                  break;

              case 550:
                  fIceContainer.doPrint();
                  break;

                  default:
                      break;
          } //end of the switch statement
      } //end of the check to be sure the command is enabled
  }

    public boolean isNavigatorShowing()
    {
        return fNavigatorShowing;
    }

    /**
     * Showing adds a fresh splitter, loads navigator data on first display after start-up and
     * syncs the contents tree to the current file when Contents is selected. Hiding puts the bare
     * browser panel in place. Each call, including the first, updates the menu bar and saves
     * HelpShowNavigator.
     */
    public void showNavigator(boolean show, boolean firstTime)
    {
        if (show)
        {
          if (!firstTime)
          {
            remove(fIceContainer);
          }

          addTopLevelPanels();
            validate();

            // Skipped on the first call from the constructor, where loading is left to
            // initialization or later page requests.
            if (!firstTime && !fNavigatorInitialized)
                loadNavigatorData(false, false);

            fNavigatorShowing = true;
            fIceContainer.removeShowNavigatorToolbarIcon();

            if (!firstTime && getSelectedTabName().equals(sContentsTabName))
            {
            fContentsPanel.setIsShowing(true);
              fContentsPanel.syncContentsTree(fIceContainer.getCurrentFilename());
            }
        }
        else
        {
            fContentsPanel.setIsShowing(false);

            // The splitter is removed only when it is in the layout; on the constructor's call it
            // has not been added yet.
            if (!firstTime && fNavigatorShowing)
            remove(fSplitter);

          add(fIceBrowserPanel);
            validate();

          fNavigatorShowing = false;
            fIceContainer.addShowNavigatorToolbarIcon();
        }

        fMenubar.setShowingHelpNavigator(fNavigatorShowing);

        Prefs.setBooleanPref("HelpShowNavigator", fNavigatorShowing);
  }

  /**
   * Valid when either "<docroot>/toolbox" or "<docroot>/techdoc/ref" exists once converted by
   * fromJavaPath. A null doc root becomes "null/toolbox" through concatenation and is checked as
   * that path.
   */
  public boolean isDocrootValid()
  {
      String toolboxFilename = StringUtils.fromJavaPath(fDocRoot + "/toolbox");
      String techdocFilename = StringUtils.fromJavaPath(fDocRoot + "/techdoc/ref");
      File toolboxDocDir = new File(toolboxFilename);
      File techdocDocDir = new File(techdocFilename);
      return (toolboxDocDir.exists() || techdocDocDir.exists());
  }

    /**
     * The tab set depends on both doc root validity and product selection, but the product filter
     * is enabled by validity alone. When the doc root is invalid and HelpDocSourceType is 1, an
     * alert asks for a reply: reply 1 runs this check again, recursing until another reply comes;
     * reply 4 opens the help preferences. Without a parent frame no alert is shown.
     */
    private void validateDocRoot()
    {
        boolean docrootValid = isDocrootValid();
        setupTabPanels(docrootValid && areAnyProductsSelected());
        enableProductFilter(docrootValid);

        if (docrootValid == false && Prefs.getIntegerPref("HelpDocSourceType") == 1)
        {
            MWFrame parentFrame = (MWFrame) getFrame();
            if (parentFrame == null)
                return;

            int buttonSelected = new MWAlert(parentFrame,
                                             sHelpBrowserName,
                                             sRes.getString("alert.insert_cd_message"),
                                             8).getReply();
            if (buttonSelected == 1)
                validateDocRoot();
            else if (buttonSelected == 4)
                PrefsDialog.showPrefsDialog(sPrefsRes.getString("area.help"));
    }
  }

    /**
     * The argument is the combined condition from the callers, valid doc root and products
     * selected, not just the doc root. The first call registers the tab listener, so later calls
     * do not register it again.
     */
    private void setupTabPanels(boolean docrootValid)
    {
        boolean firstTime = fFirstTime;

        if (docrootValid)
        {
            if (fValidDocroot == false)
            {
                // Favorites is removed and re-added after Index and Search, so the tab order stays
                // Contents, Index, Search, Favorites.
                if (!fFirstTime)
                    fTabPanel.removePanel(sRes.getString("hb.tab.favorites"));

                fTabPanel.addPanel(sIndexTabName, fIndexPanel);
                fTabPanel.addPanel(sSearchTabName, fSearchPanel);
                fTabPanel.addPanel(sRes.getString("hb.tab.favorites"), fFavoritesPanel);

                String selectedTab = sContentsTabName;

                if (selectedTab.equals(sContentsTabName))
                {
                    fContentsPanel.setIsShowing(true);
            }

                fTabPanel.selectPanel(selectedTab);
                fFirstTime = false;
            }
        }
        else
        {
            // When the condition turns false, Index and Search are removed and Favorites stays.
            if (fValidDocroot == true)
            {
                fTabPanel.removePanel(sIndexTabName);
                fTabPanel.removePanel(sSearchTabName);
            }

            if (fFirstTime)
            {
                fTabPanel.addPanel(sRes.getString("hb.tab.favorites"), fFavoritesPanel);
                fFirstTime = false;
            }

            fTabPanel.selectPanel(sContentsTabName);

            fContentsPanel.setIsShowing(true);
        }

        fValidDocroot = docrootValid;

        if (firstTime)
            fTabPanel.addItemListener(new TabItemListener());

        fTabPanel.invalidate();
        validate();
    }

  /**
   * True whenever all products are shown. Otherwise the HelpSelectedProducts preference is split
   * into directories, and a list holding only one empty entry counts as none selected.
   */
  private boolean areAnyProductsSelected()
  {
      boolean anyProductsSelected = true;

      if (fAllProductsCheckbox.getState() == false)
      {
          String [] productDirs = HelpPrefs.getDirectoryPrefs(Prefs.getStringPref("HelpSelectedProducts"));
          if (productDirs.length == 1 && productDirs [0].equals(""))
          {
            anyProductsSelected = false;
          }
      }
      return anyProductsSelected;
  }

    /**
     * Refilters only when the doc root is valid; the work runs on a new thread so the caller does
     * not wait for the panels.
     */
    private void filtersChanged()
  {
      if (isDocrootValid())
          new FilterChangedThread(this).start();
  }

  /**
   * The filter button needs both enable and the selected-products mode, because it opens the
   * window where those products are chosen.
   */
  public void enableProductFilter(boolean enable)
  {
      fAllProductsCheckbox.setEnabled(enable);
      fSelectedProductsCheckbox.setEnabled(enable);
      fFilterButton.setEnabled(fAllProductsCheckbox.getState() == false && enable);
  }

  /**
   * A new splitter is made on each call, giving the navigator 34 percent of the width.
   */
  private void addTopLevelPanels()
    {
        fSplitter = new MWSplitter(fNavigatorPanel, fIceBrowserPanel, 0);
        fSplitter.setDividerLocation(.34);
      add(fSplitter, BorderLayout.CENTER);
    }

    /**
     * The doc root is re-read from preferences each time, for example after a HelpDocRoot change.
     */
    private void setDocRoot()
    {
        fDocRoot = HelpPrefs.getDocRoot();
        if (fDocRoot != null &&
            fDocRoot.equals("") == false)
        {
          /* Make sure Windows filenames replace '\' with '/' since the browser
        always uses '/' as a separator. */
          fDocRootForBrowser = fDocRoot.replace('\\', '/');
      }
    }

  private boolean isContentsTabSelected()
  {
      return fTabPanel.getPanelName(fTabPanel.getSelectedIndex()).equals(sContentsTabName);
    }

    private boolean isIndexTabSelected()
    {
        return fTabPanel.getPanelName(fTabPanel.getSelectedIndex()).equals(sIndexTabName);
    }

    private boolean isSearchTabSelected()
    {
        return fTabPanel.getPanelName(fTabPanel.getSelectedIndex()).equals(sSearchTabName);
    }

  /**
   * If no instance exists, the constructor called here assigns sHelpBrowser, so the next line can
   * use it.
   */
  public static void addEntryToFavorites(String url)
  {
      if (sHelpBrowser == null)
          new HelpBrowser();

      sHelpBrowser.fFavoritesPanel.addEntry(sHelpBrowser.fIceContainer, url);
  }

  public static void addEntryToFavorites(String url, String title)
  {
      if (sHelpBrowser == null)
          new HelpBrowser();

      sHelpBrowser.fFavoritesPanel.addEntry(url, title);
  }

    /**
     * Formats resource with args in the default locale. Example: pattern "{0} missing in {1}" with
     * ("a.map", "ID") gives "a.map missing in ID".
     */
    static String getMessage(Object [] args, String resource)
    {
        MessageFormat msg = new MessageFormat("");
        msg.setLocale(Locale.getDefault());
        msg.applyPattern(resource);
        return msg.format(args);
    }

    public String getDocRoot()
    {
        return fDocRoot;
    }

    public String getDocRootForBrowser()
    {
        return fDocRootForBrowser;
    }

    /**
     * Nothing is read from the stream; success is always reported.
     */
    public boolean restoreState(DataInputStream dataInputstream)
    {
        return true;
    }

    /**
     * Saves the selected tab's name in HelpForwardTab; no data goes to the stream.
     */
    public boolean saveState(DataOutputStream dataOutputStream)
    {
        Prefs.setStringPref("HelpForwardTab", fTabPanel.getPanelName(fTabPanel.getSelectedIndex()));
        return true;
    }

    public String getSplayConstraint()
    {
        return "";
    }

    public int getApplicationType()
    {
        return 1;
    }

    public MWMenuBar mergeMenus(MWMenuBar parentMenubar)
    {
        return fMenubar.mergeMenus(parentMenubar);
    }

    public int desktopSaveAction()
    {
        return 1;
    }

    public void setActive(boolean active)
  {
  }

    /**
     * Hides the frame. Stand-alone, it also saves the selected tab and returns 1; with a desktop
     * it returns 0.
     */
    public int closeWindow()
    {
        fFrame.setVisible(false);
        int retval = 0;
        if (fDesktop == null)
        {
            Prefs.setStringPref("HelpForwardTab",
                                fTabPanel.getPanelName(fTabPanel.getSelectedIndex()));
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
     * Runs after invoke's display. When the browser was not already showing, it evaluates "doc";
     * if the browser also existed before, the contents tree is collapsed. A browser that was
     * already showing is left as it is.
     */
    private static class InvokeContinued implements ActionListener
    {
        private boolean fWasCreated, fWasShowing;

        public InvokeContinued(boolean wasCreated, boolean wasShowing)
        {
            fWasCreated = wasCreated;
            fWasShowing = wasShowing;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (fWasShowing == false)
            {
                HelpBrowser.sHelpBrowser.fMatlab.evalConsoleOutput("doc");

                if (fWasCreated)
                    HelpBrowser.sHelpBrowser.fContentsPanel.collapseAllItems();
            }
        }
    }

    /**
     * Carries a location request until the window is shown; then it navigates the container, loads
     * navigator data if the navigator is visible but not yet loaded, and sets the start page flag
     * back to true.
     */
    private class SetCurrentLocationContinued implements ActionListener
    {
        boolean fExpandSelectedItem;
        String fTitle, fFilename;

        public SetCurrentLocationContinued(boolean expandSelectedItem,
                                           String title,
                                           String filename)
        {
            fExpandSelectedItem = expandSelectedItem;
            fTitle = title;
            fFilename = filename;
        }

        public void actionPerformed(ActionEvent e)
        {
            fIceContainer.setCurrentLocation(fExpandSelectedItem, fTitle, fFilename);

            if (fNavigatorShowing && !fNavigatorInitialized)
                loadNavigatorData(false, false);

            fShowStartupPage = true;
        }
    }

    /**
     * Same continuation pattern as SetCurrentLocationContinued, but displays supplied HTML with
     * its title and command.
     */
    private class SetHtmlTextContinued implements ActionListener
    {
        String fTitle, fHtml, fCommand;

        public SetHtmlTextContinued(String title,
                                           String html,
                                           String command)
        {
            fTitle = title;
            fHtml = html;
            fCommand = command;
        }

        public void actionPerformed(ActionEvent e)
        {
            fIceContainer.setHtmlText(fTitle, fHtml, fCommand);

            if (fNavigatorShowing && !fNavigatorInitialized)
                loadNavigatorData(false, false);

            fShowStartupPage = true;
        }
    }

  /**
   * Title row for the navigator: a label plus a close box that sends hideCommandNum to the command
   * center, which doCommand treats as a toggle.
   */
  private static class HelpNavigatorTitleBar extends com.mathworks.mwt.MWGroupbox
  {
      private HelpBrowser helpBrowser;

    public HelpNavigatorTitleBar(HelpBrowser browser, String title,
                                 MWCommandCenter center, int hideCommandNum,
                                 boolean showBorder)
    {
        this.helpBrowser = browser;

        setLayout(new BorderLayout());
        setMargins(new Insets(2, 4, 2, 2));

        MWPanel titlePanel = new MWPanel(new BorderLayout());
        add(titlePanel, BorderLayout.CENTER);

        titlePanel.add(new MWLabel(title), BorderLayout.CENTER);

        MWCloseBox closeBox = new MWCloseBox(center, hideCommandNum);
        titlePanel.add(closeBox, BorderLayout.EAST);
      }

    /**
     * Keeps the width from the superclass but fixes the height at 22 pixels.
     */
    public Dimension getPreferredSize()
    {
        Dimension newSize = super.getPreferredSize();
        newSize.height = 22;
        return newSize;
    }
  }

  /**
   * Runs on either radio checkbox changing: enables the filter button only in selected-products
   * mode, saves the mode in HelpSearchShowAllProducts and refilters the panels.
   */
  private class FilterCheckboxItemListener implements ItemListener
  {
      public void itemStateChanged(ItemEvent e)
    {
        fFilterButton.setEnabled(fAllProductsCheckbox.getState() == false);

          Prefs.setBooleanPref("HelpSearchShowAllProducts",
                               fAllProductsCheckbox.getState());
          filtersChanged();
    }
  }

  private class FilterButtonActionListener implements ActionListener
  {
      public void actionPerformed(ActionEvent e)
    {
          // Opens the product chooser parented to this panel's frame; the cast expects that frame
          // to be an MWFrame.
          ProductFilterWindow.invoke((MWFrame) getFrame());
    }
  }

  /**
   * A HelpDocRoot change re-reads the doc root, clears the loaded flag and reloads all three
   * panels. A HelpSelectedProducts change refilters only when the selected-products mode is
   * active, since otherwise the selection has no effect.
   */
  private class HelpPrefListener implements PrefListener
    {
        public void prefChanged(PrefEvent pe)
        {
            String prefKey = pe.getPrefKey();
            if (prefKey.equals("HelpDocRoot"))
            {
                setDocRoot();
                fNavigatorInitialized = false;
                loadNavigatorData(true, true);
            }
            else if (prefKey.equals("HelpSelectedProducts"))
            {
                if (fAllProductsCheckbox.getState() == false)
                {
                filtersChanged();
            }
        }
    }
  }

    /**
     * Registered once by setupTabPanels. Each tab change resets the status text; the newly
     * selected tab loads its data on first selection, and the contents tree is told whether it is
     * visible.
     */
    private class TabItemListener implements java.awt.event.ItemListener
    {
        public void itemStateChanged( java.awt.event.ItemEvent ie )
    {
            setStatusTextToDefault();

            if (isContentsTabSelected())
            {
                fContentsPanel.setIsShowing(true);
                loadContentsData(true);

                /* Sync contents tree with browser location if user clicked a link from the Index or
                Search panels. */
                fContentsPanel.syncContentsTree(fIceContainer.getCurrentFilename());
            }
            else
            {
                if (isIndexTabSelected())
                    loadIndexPanelData();
                else if (isSearchTabSelected())
                    loadSearchPanelData();

                fContentsPanel.setIsShowing(false);
            }
    }
  }

    /* Applies a product filter change to the ContentsTree and the Index and
      SearchTab panes on a separate thread. */
    private static class FilterChangedThread extends Thread
    {
        /**
         * Browser whose panels and loader count this thread updates.
         */
        private HelpBrowser helpBrowser;

        FilterChangedThread(HelpBrowser helpBrowser)
        {
            this.helpBrowser = helpBrowser;
        }

        /**
         * The loader count is set before any panel starts, so finishes are counted. With no
         * products selected or an invalid doc root the count is 1, and only the contents tree is
         * refiltered.
         */
        public void run()
        {
            helpBrowser.loadingDataBeginning(3);

            boolean productsSelected = helpBrowser.areAnyProductsSelected();
            boolean docrootValid = helpBrowser.isDocrootValid();
            helpBrowser.setupTabPanels(docrootValid && productsSelected);

            boolean allProducts = helpBrowser.fAllProductsCheckbox.getState();
            helpBrowser.fContentsPanel.filterChanged(allProducts, productsSelected);

            if (productsSelected)
            {
                helpBrowser.fIndexPanel.filterChanged(allProducts);
                helpBrowser.fSearchPanel.filterChanged(allProducts);
            }
        }
    }

    /**
     * Filter button whose preferred size equals its minimum size, so the FlowLayout row gives it
     * no extra width.
     */
    private static class MyButton extends MWButton
  {
      private HelpBrowser helpBrowser;

    public MyButton(HelpBrowser helpBrowser, String title)
    {
      super(title);
        this.helpBrowser = helpBrowser;
    }

    public Dimension getPreferredSize()
    {
      return getMinimumSize();
    }
  }
}
