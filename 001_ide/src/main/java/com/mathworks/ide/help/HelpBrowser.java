/*
 * Builds and runs one shared help window that pairs an HTML browser container with a navigator
 * made of tabbed panels (contents, index, search, favorites) and a product filter. The static
 * accessors create the instance and keep it in sHelpBrowser. The navigation methods show the
 * window, pass the page to the browser container and, the first time the navigator is visible,
 * load its data. Whether the doc root holds documentation decides which tabs exist and whether the
 * filter is enabled. Preference listeners reload everything when the doc root changes and refilter
 * when the product selection changes, doing filter work on a separate thread. A counter set when
 * loading starts and lowered by loadingDataFinished decides when the status text returns to the
 * ready message.
 */
package com.mathworks.ide.help;

import com.mathworks.ide.desktop.DTApplication;
import com.mathworks.ide.desktop.MLDesktop;
import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.jmi.Matlab;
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
import com.mathworks.mwt.message.MWLooper;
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

public class HelpBrowser
				extends MWPanel
				implements MWCommandTarget, DTApplication, MWWindowOwner
{
	/**
	 * doCommand handles HIDE_NAVIGATOR and SHOW_NAVIGATOR the same way, by flipping the
	 * navigator's current state. HIDE_NAVIGATOR is also the command sent by the close box in the
	 * navigator title bar.
	 */
	public static final int HIDE_NAVIGATOR			= 2245;
	public static final int SHOW_NAVIGATOR			= 2246;
	public static final int VIEW_SOURCE				= 2250;
	public static final int PREFS							= 44;

	/**
	 * The forward slash is chosen only when PlatformInfo.getPlatform() returns 2; every other
	 * platform value gives a backslash.
	 */
	public static String fSeparator = (PlatformInfo.getPlatform() == 2) ? "/" : "\\";
	/**
	 * Read once when the class loads. loadNavigatorData replaces a null value with an empty string
	 * before it loads data.
	 */
	private static String sMatlabRoot = Matlab.matlabRoot();

	/**
	 * Every constructor call overwrites this field with the new object, so the static accessors
	 * and the favorites methods act on the browser built most recently.
	 */
	private static HelpBrowser sHelpBrowser;

	/**
	 * Taken from HelpPrefs and read again by setDocRoot. isDocrootValid tests this value, and
	 * displayTopic reads the preference directly instead.
	 */
	private String fDocRoot;
	/**
	 * Holds the doc root with backslashes turned into forward slashes. setDocRoot sets it only for
	 * a non-null, non-empty doc root, so otherwise it keeps its earlier value or stays null.
	 */
	private String fDocRootForBrowser;

	private ICEBrowserContainer fIceContainer;
	private MWGroupbox fIceBrowserPanel;

	private MWPanel fNavigatorPanel;
	private ContentsTree fContentsPanel;
	private Index fIndexPanel;
	private SearchTab fSearchPanel;
	private Favorites fFavoritesPanel;

	/**
	 * Built with this panel as its target, so it dispatches commands to doCommand and reports
	 * which commands are enabled.
	 */
	private MWCommandCenter fCenter;
	/**
	 * showNavigator, through addTopLevelPanels, replaces this each time the navigator is shown.
	 * When the navigator is hidden it is only removed from the layout.
	 */
	private MWSplitter fSplitter;

	private MWTabPanel fTabPanel;
	private HelpBrowserMenubar fMenubar;

	/**
	 * Records whether the layout holds the splitter (navigator plus browser) or the browser panel
	 * alone. showNavigator reads it to decide what to remove before it adds the other layout.
	 */
	private boolean fNavigatorShowing;

	/**
	 * Has its own looper. invoke uses it to evaluate "doc" at the console.
	 */
	private Matlab fMatlab = new Matlab(new MWLooper("Help Browser"));
	private MWFrameProxy fFrame;
	private MWStatusBar fStatusBar;
	private MLDesktop fDesktop;

	/**
	 * Set once navigator data has loaded. The doc root listener clears it so that the next load
	 * runs again.
	 */
	private boolean fNavigatorInitialized = false;
	/**
	 * Holds the last value passed to setupTabPanels, which tells whether the index and search tabs
	 * are currently in the tab panel.
	 */
	private boolean fValidDocroot = false;
	/**
	 * Stays true until setupTabPanels first adds the favorites tab or restores the saved tab.
	 * After that the saved tab preference is ignored.
	 */
	private boolean fFirstTime = true;
	/**
	 * Set at the end of the constructor. Until then, showHelpBrowser does not ask the desktop to
	 * show the client.
	 */
	private boolean fInitialized = false;

	// Product filter GUI elements
	private MWCheckbox fAllProductsCheckbox;
	private MWCheckbox fSelectedProductsCheckbox;
	private MyButton fFilterButton;

	/**
	 * Set to 3 or 1 by loadingDataBeginning and decremented by loadingDataFinished. The ready text
	 * appears when it reaches exactly zero.
	 */
	private int fNumThreadsRunning;

	// Resources
	static final String RESDIR = "com.mathworks.ide.help.resources.";
	static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_HelpBrowser");
	/**
	 * Provides the name of the help area that is passed to PrefsDialog by the menu command, the
	 * filter button and the insert-CD alert.
	 */
	private static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

	static final String sHelpBrowserName = sRes.getString("hb.helpbrowser");
	static final String sInvalidDocroot = sRes.getString("hb.invalid_docroot");
	private static final String sContentsTabName = sRes.getString("hb.tab.contents");

	/**
	 * setStatusTextToDefault restores this text. It switches to the loading message while data
	 * loads and back to ready when the counter reaches zero.
	 */
	private String fCurrentDefaultStatusText = sRes.getString("status.ready");

	//----------------------------------------------------------------------
	public static void main(String args[])
	{
		// Runs the browser on its own in a plain frame, loading its contents at construction.
		HelpBrowser hb = new HelpBrowser(true);
		MWFrame f = new MWFrame("MATLAB Help Browser");

		f.add(hb, BorderLayout.CENTER);
		f.setLocation(20, 40);
		f.setSize(900, 700);
		f.setVisible(true);
		f.addWindowListener(new MWWindowActivater(f));
	}

	//----------------------------------------------------------------------
	public HelpBrowser()
	{
		// With no argument, the help contents are loaded at construction.
		this(true);
	}

	//----------------------------------------------------------------------
	/**
	 * If initializeContents is false, the help contents are not loaded
	 * while constructing the browser.
	 */
	public HelpBrowser(boolean initializeContents)
	{
		// Assigned before anything else, so a call to getHelpBrowser made while this constructor
		// runs returns this object and does not build a second one.
		sHelpBrowser = this;

		fDocRoot = HelpPrefs.getDocRoot();

		fCenter = new MWCommandCenter(this);

		fNavigatorShowing = true;
		// Reads the doc root preference again and also computes the forward-slash form used by
		// getDocRootForBrowser.
		setDocRoot();

		fDesktop = MLDesktop.getMLDesktop();

		setLayout(new BorderLayout());

		setInsets(new Insets(5,5,0,0));

		Font f = new Font("Dialog", Font.PLAIN, 11);
		setFont(f);

		fIceContainer = new ICEBrowserContainer(fCenter, this);

		fFavoritesPanel = new Favorites(this);
		fContentsPanel = new ContentsTree(this);
		fIndexPanel = new Index(this);
		fSearchPanel = new SearchTab(this);

		// Only the Contents tab is added here. setupTabPanels adds the Index, Search and Favorites
		// tabs later, depending on the doc root.
		fTabPanel = new MWTabPanel(1, 0);
		fTabPanel.setFont(f);
		fTabPanel.addPanel(sContentsTabName, fContentsPanel);
		fTabPanel.addItemListener(new TabItemListener());

//		Product filtering
		HelpNavigatorTitleBar titlePanel = new HelpNavigatorTitleBar(
				this, sRes.getString("hb.helpnavigator"), fCenter, HIDE_NAVIGATOR, false);

//		constructing non-resizable panel with buttons
		fFilterButton = new MyButton(this,
				new StringBuffer(" ").append(sRes.getString("filter.select_products")).append(" ").toString());
		fFilterButton.setFont(f);
		fFilterButton.addActionListener(new FilterButtonActionListener());

		// Checkboxes for filtering help by products
		FilterCheckboxItemListener filterListener = new FilterCheckboxItemListener();
		// The exclusive group makes the two checkboxes behave as radio buttons, so at most one of
		// them is checked.
		MWExclusiveGroup g = new MWExclusiveGroup();

		fAllProductsCheckbox = new MWCheckbox(sRes.getString("filter.all"), true, g);
		fAllProductsCheckbox.setBehavior(1);
		fAllProductsCheckbox.setFont(f);
		fAllProductsCheckbox.addItemListener(filterListener);

		fSelectedProductsCheckbox = new MWCheckbox(sRes.getString("filter.selected"), false, g);
		fSelectedProductsCheckbox.setBehavior(1);
		fSelectedProductsCheckbox.setFont(f);
		fSelectedProductsCheckbox.addItemListener(filterListener);

		// Load saved filter selections
		boolean showAllProducts = Prefs.getBooleanPref("HelpSearchShowAllProducts", !Matlab.isStudentVersion());
		g.setSelectedItem(showAllProducts ? (MWCheckbox) fAllProductsCheckbox : (MWCheckbox) fSelectedProductsCheckbox );

		MWGroupbox filterPanel = new MWGroupbox();
		filterPanel.setLayout(new GridBagLayout());
		filterPanel.setHiddenEdge(1);
		filterPanel.setInsets(new Insets(0,0,0,0));
		filterPanel.setMargins(new Insets(0,0,0,0));
		filterPanel.setFont(f);

		MWLabel label = new MWLabel(sRes.getString("filter.product_filter"));
		filterPanel.add(label);

		// Put all the components together inside a box panel
		MWPanel boxpanel = new MWPanel(new FlowLayout());
		boxpanel.add(fAllProductsCheckbox);
		boxpanel.add(fSelectedProductsCheckbox);
		boxpanel.add(fFilterButton);

		filterPanel.add(boxpanel);

		boxpanel = new MWPanel(new BorderLayout());
		boxpanel.add(titlePanel, BorderLayout.NORTH);
		boxpanel.add(filterPanel, BorderLayout.SOUTH);

		MWGroupbox treePanel = new MWGroupbox();
		treePanel.setLayout(new BorderLayout());
		treePanel.setMargins(new Insets(5,2,2,2));
		treePanel.setHiddenEdge(1);
		treePanel.add(fTabPanel, BorderLayout.CENTER);

		fNavigatorPanel = new MWPanel(new BorderLayout());
		fNavigatorPanel.add(treePanel, BorderLayout.CENTER);
		fNavigatorPanel.add(boxpanel, BorderLayout.NORTH);
		// requestFocus is overridden below to move focus to the browser container.
		requestFocus();

		fIceBrowserPanel = new MWGroupbox();
		fIceBrowserPanel.setLayout(new BorderLayout());
		fIceBrowserPanel.add(fIceContainer, BorderLayout.CENTER);

		//----------------------------------------------------------------------------------
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int x = getPreferredSize().width;
		int y = getPreferredSize().height;

		// set the location of the frame to the right edge of the screen
		int framex = Math.max(0, ((screenSize.width - x) - 50));
		int framey = 50;

		// If the frame would extend below the screen, it moves to the top edge. For example, with
		// a screen height of 600 the preferred height is 600, and 50 + 600 > 600 gives framey = 0.
		if ((framey + y) > screenSize.height)
		{
			framey = 0;
		}

		fFrame = new MWFrameProxy(this, sRes.getString("hb.helpbrowser"));
		Image storedImage;
		ResLoader res = new ResLoader(this);

		if (PlatformInfo.isWindows())
		{
			storedImage = res.loadImage("/com/mathworks/ide/resources/help32.gif");
		}
		else
		{
			storedImage = res.loadImage("/com/mathworks/ide/resources/help48.gif");
		}
		fFrame.setIconImage(storedImage);

		// The saved visibility sets the menu's check state and the first layout. With initializing
		// true, showNavigator removes nothing and loads no data.
		boolean showing = Prefs.getBooleanPref("HelpShowNavigator", true);
		fMenubar = new HelpBrowserMenubar(fFrame, fCenter, showing);
		MWMenuBar menuBar = fMenubar.getMenubar();
		fFrame.setMenuBar(menuBar);

		fFrame.setFrameSize(x, y);
		fFrame.setFrameLocation(framex, framey);

		fFrame.add(this);

		showNavigator(showing, true);

		// One listener handles both keys. prefChanged checks which key changed and either reloads
		// everything or only refilters.
		HelpPrefListener listener = new HelpPrefListener();
		Prefs.addListener(listener, "HelpDocRoot");
		Prefs.addListener(listener, "HelpSelectedProducts");

		// When there is no desktop, this status bar is the only target of setStatusText. With a
		// desktop, status text goes to the frame and only while the frame is visible.
		if (fDesktop == null)
		{
			fStatusBar = new MWStatusBar();
			add(fStatusBar, BorderLayout.SOUTH);
		}

		setName("Help");

		// Build the contents only if requested
		if (initializeContents)
		{
			// Sets up the tabs and filter for the current doc root, and may show the insert-CD
			// alert before any page loads.
			validateDocRoot();

			if (!isDocrootValid())
			{
				// An invalid doc root still resets the contents panel, passing false for the
				// product flag.
				fContentsPanel.resetDocRoot(fDocRoot, false);
			}
			else if (new File(fDocRoot, "begin_here.html").exists())
			{
				// Navigating here also shows the browser and, if the navigator is visible, loads
				// its data for the first time.
				setCurrentLocation(fDocRoot + "/begin_here.html");
			}

			fContentsPanel.selectFirstEntry(false);
		}

		fInitialized = true;
	}

	//--------------------------------------------------------------------------
	public Dimension getPreferredSize()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The width is twelve times the tab panel's preferred width, capped at the screen width.
		// The height is 600, capped at the screen height. For example, a 150-pixel tab panel gives
		// 1800, which becomes 1280 on a 1280-wide screen.
		int x = Math.min(4 * 3 * fTabPanel.getPreferredSize().width, screenSize.width);
		int y = Math.min(600, screenSize.height);
		return new Dimension(x, y);
	}

	//--------------------------------------------------------------------------
	public static HelpBrowser getHelpBrowser()
	{
		// Builds the browser without loading contents, unlike createHelpBrowser. Both return the
		// existing instance when there is one.
		if (sHelpBrowser == null)
		{
			sHelpBrowser = new HelpBrowser(false);
		}

		return sHelpBrowser;
	}

	//--------------------------------------------------------------------------
	public static HelpBrowser createHelpBrowser()
	{
		if (sHelpBrowser == null)
		{
			sHelpBrowser = new HelpBrowser(true);
		}

		return sHelpBrowser;
	}

	//--------------------------------------------------------------------------
	/**
	 * public method to open the help browser
	 */
	public static void invoke()
	{
		// Checked before createHelpBrowser, which would otherwise always make it true.
		boolean previouslyInstantiated = (sHelpBrowser != null);

		createHelpBrowser();

		// Only when the browser is hidden does it run "doc" at the console, and it collapses the
		// contents tree when an earlier instance is being reopened.
		if (!sHelpBrowser.isShowing())
		{
			sHelpBrowser.fMatlab.evalConsoleOutput("doc");

			if (previouslyInstantiated)
			{
				sHelpBrowser.fContentsPanel.collapseAllItems();
			}
		}
		sHelpBrowser.showHelpBrowser();
	}

	//--------------------------------------------------------------------------
	public ICEBrowserContainer getIceBrowser()
	{
		return fIceContainer;
	}

	//--------------------------------------------------------------------------
	public void setStatusText(String str)
	{
		// With a desktop, the text is dropped while the frame is hidden. Without one, the status
		// bar built in the constructor receives it.
		if (fDesktop != null)
		{
			if (fFrame.isVisible())
			{
				fFrame.setStatusText(str);
			}
		}
		else
		{
			fStatusBar.setStatusText(str);
		}
	}

	//----------------------------------------------------------------------
	public void setStatusTextToDefault()
	{
		this.setStatusText(fCurrentDefaultStatusText);
	}

	//----------------------------------------------------------------------
	private void setDefaultStatusText(String status)
	{
		// Changing the default also shows it at once, which is how the loading and ready messages
		// reach the status bar.
		fCurrentDefaultStatusText = status;
		setStatusTextToDefault();
	}

	//----------------------------------------------------------------------
	public ContentsTree getContentsTree()
	{
		return fContentsPanel;
	}

	//----------------------------------------------------------------------
	public void reload()
	{
		fIceContainer.reload();
	}

	//----------------------------------------------------------------------
	public String getSelectedTabName()
	{
		return fTabPanel.getPanelNameID( fTabPanel.getSelectedIndex() );
	}

	//--------------------------------------------------------------------------
	private void loadNavigatorData(boolean activeMode, boolean initializeTree)
	{
		// Runs only while fNavigatorInitialized is false. Passive mode loads data according to the
		// filter checkboxes. Active mode, used after a doc root change, rebuilds the product list
		// and resets the doc root of the contents, index and search panels.
		if (!fNavigatorInitialized)
		{
			if (!activeMode)
			{
				if (sMatlabRoot == null)
				{
					sMatlabRoot = "";
				}

				loadData(initializeTree);
			}
			else
			{
// Reset cards in tabPanel according to the docroot
				validateDocRoot();

// Build the product list for the docroot
				loadingDataBeginning();
				HelpProductList.buildProductList(fDocRoot);

// reload the contents panel with the new docroot
				fContentsPanel.resetDocRoot(fDocRoot, areAnyProductsSelected());

				fIndexPanel.resetDocRoot(fDocRoot);
				fSearchPanel.resetDocRoot(fDocRoot);
			}

			fNavigatorInitialized = true;
		}
	}

	//----------------------------------------------------------------------
	private void loadData(boolean initializeTree)
	{
// Reset cards in tabPanel according to the docroot
		validateDocRoot();
		loadingDataBeginning();
		// Index and search data load only when some products are selected, but the contents panel
		// always loads so it can reflect the empty selection.
		boolean loadAll = fAllProductsCheckbox.getState();
		boolean someProductsChecked = areAnyProductsSelected();
		fContentsPanel.loadData(loadAll, someProductsChecked, initializeTree);

		if (someProductsChecked)
		{
			fIndexPanel.loadData(loadAll);
			fSearchPanel.loadData(loadAll);
		}
	}

	//----------------------------------------------------------------------
	private void loadingDataBeginning()
	{
		setDefaultStatusText(sRes.getString("status.loading_data"));
		//------------------------------------------------------------
		// fNumThreadsRunning counts the loaders that still have to call
		// loadingDataFinished before "Ready" is shown in the status bar.
		//------------------------------------------------------------
		if (areAnyProductsSelected() && isDocrootValid())
		{
			// With products selected and a valid doc root, the contents, index and search panels
			// are all loaded, which gives three. Otherwise only the contents panel counts.
			fNumThreadsRunning = 3;
		}
		else
		{
			fNumThreadsRunning = 1;
		}
	}

	//----------------------------------------------------------------------
	public void loadingDataFinished()
	{
		// The ready text appears only when the count reaches exactly zero, so each loader must
		// report once.
		fNumThreadsRunning--;

		if (fNumThreadsRunning == 0)
		{
			setDefaultStatusText(sRes.getString("status.ready"));
		}
	}

	//----------------------------------------------------------------------
	public void showProductPage(String entry)
	{
		// Switches to the Contents tab and marks it as showing before navigating, with the TOC
		// jump flag set to true.
		fTabPanel.selectPanel(sContentsTabName);
		fContentsPanel.setIsShowing(true);
		this.setCurrentLocation(true, null, entry);
	}

	//----------------------------------------------------------------------
	private void showHelpBrowser()
	{
		// In the desktop this shows the client only after construction has finished. Standalone,
		// it makes the frame visible and brings it to the front.
		if (fDesktop != null)
		{
			if (fInitialized)
			{
				fDesktop.showClient(sHelpBrowserName);
			}
		}
		else
		{
			fFrame.setVisible(true);
			fFrame.toFront();
		}
	}

	//----------------------------------------------------------------------
	public void setHtmlText(String text, String filename, String title)
	{
		showHelpBrowser();

		// The navigator's first data load is postponed until content is shown and the navigator is
		// visible.
		fIceContainer.setHtmlText(text, filename, title);

		if (fNavigatorShowing && !fNavigatorInitialized)
		{
			this.loadNavigatorData(false, false);
		}
	}

	//----------------------------------------------------------------------
	public void setCurrentLocation(String location)
	{
		setCurrentLocation(null, location);
	}

	//----------------------------------------------------------------------
	public void setCurrentLocation(String location, boolean showInLastTab)
	{
		setCurrentLocation(null, location, showInLastTab);
	}

	//----------------------------------------------------------------------
	public void setCurrentLocation(String title, String location, boolean showInLastTab)
	{
		// When the browser has no current page, the navigator is hidden before navigating. That
		// also stores false in the HelpShowNavigator preference.
		if (fIceContainer.getCurrentLocation().equals(""))
		{
			showNavigator(false, false);
		}

		setCurrentLocation(false, title, location);
	}

	//----------------------------------------------------------------------
	public void setCurrentLocation(String title, String location)
	{
		setCurrentLocation(false, title, location);
	}

	//----------------------------------------------------------------------
	public void setCurrentLocation(boolean tocJumpbutton, String title, String location)
	{
		// The other setCurrentLocation overloads all end here. It shows the window, navigates, and
		// loads navigator data the first time the navigator is visible.
		showHelpBrowser();

		fIceContainer.setCurrentLocation(tocJumpbutton, title, location);

		if (fNavigatorShowing && !fNavigatorInitialized)
		{
			this.loadNavigatorData(false, false);
		}
	}

	//----------------------------------------------------------------------
	public void displayTopic(String location, File mapFile, String topicId,
	                         Frame frame)
	{
		// With an invalid doc root this shows the help error page. Otherwise it looks up the topic
		// in the map file and reports a missing file or unknown topic in an alert when a frame is
		// given, or on standard output.
		if (isDocrootValid())
		{
			if (mapFile.exists())
			{
				// mapID returns null when the topic id is not in the map.
				String topicLocation = new CSHelpTopicMap(mapFile).mapID(topicId);

				if (topicLocation != null)
				{
					// The caller's location argument is passed as the page title, and the mapped
					// topic becomes the location.
					setCurrentLocation(location, topicLocation);
				}
				else
				{
					// The resource string is used as a MessageFormat pattern, with the map file
					// name as {0} and the topic id as {1}.
					String errorMessage = getMessage(new Object[] {mapFile.getName(), topicId},
					                                 sRes.getString("hb.invalid_topic_id"));

					if (frame != null)
					{
						new MWAlert(frame, sRes.getString("hb.helpbrowser"),
						            errorMessage, 1);
					}
					else
					{
						System.out.println(errorMessage);
					}
				}
			}
			else
			{
				String errorMessage = getMessage(new Object[] {mapFile.getName()},
				                                 sRes.getString("hb.invalid_map_path"));

				if (frame != null)
				{
					new MWAlert(frame, sRes.getString("hb.helpbrowser"),
					            errorMessage, 1);
				}
				else
				{
					System.out.println(errorMessage);
				}
			}
		}
		else
		{
			showHelpErrPage();
		}
	}

	//----------------------------------------------------------------------
	public void displayTopic(String location, File mapFile, String topicId)
	{
		displayTopic(location, mapFile, topicId, null);
	}

	//----------------------------------------------------------------------
	public void displayTopic(String location, String mapFileName, String topicId,
	                         Frame frame)
	{
		// Builds the map path from the current doc root preference. For example, "graphics" gives
		// <docroot>/mapfiles/graphics.map.
		File mapFile = new File(HelpPrefs.getDocRoot() + "/mapfiles/" + mapFileName + ".map");
		displayTopic(location, mapFile, topicId, frame);
	}

	//----------------------------------------------------------------------
	public void displayTopic(String location, String mapFileName, String topicId)
	{
		displayTopic(location, mapFileName, topicId, null);
	}

	//----------------------------------------------------------------------
	public static void showHelpErrPage()
	{
		// Creates the browser without contents when none exists, then loads helperr.html from the
		// MATLAB root.
		HelpBrowser hb = HelpBrowser.getHelpBrowser();

		hb.setCurrentLocation(Matlab.matlabRoot() + "/toolbox/local/helperr.html");
	}

	//----------------------------------------------------------------------
	public String getCurrentLocation()
	{
		return fIceContainer.getCurrentLocation();
	}

	//----------------------------------------------------------------------
	public void requestFocus()
	{
		fIceContainer.requestFocus();
	}

	//----------------------------------------------------------------------
	public void doCommand(int command)
	{
		// Commands that the command center reports as disabled are ignored. Unknown commands do
		// nothing.
		if (fCenter.getCommandEnabled(command))
		{
			switch (command)
			{
			case -103:
				fFrame.setVisible(false);
				break;

			case 1:
				fIceContainer.goBack();
				break;

			case 2:
				fIceContainer.goForward();
				break;

			case 3:
				fIceContainer.reload();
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

			case VIEW_SOURCE:
				fIceContainer.viewSource();
				break;

			case SHOW_NAVIGATOR:
			case HIDE_NAVIGATOR:
				// Both commands flip the navigator's current state rather than forcing a
				// particular one.
				showNavigator(!fNavigatorShowing, false);
				break;

			case 910:
				fIceContainer.doCopy();
				break;

			case 550:
				fIceContainer.doPrint();
				break;

			case PREFS:
				PrefsDialog.showPrefsDialog(sPrefsRes.getString("area.help"));
				break;

			default:
				break;
			}
		}
	}

	//----------------------------------------------------------------------
	public boolean isNavigatorShowing()
	{
		return fNavigatorShowing;
	}

	//----------------------------------------------------------------------
	public void showNavigator(boolean show, boolean initializing)
	{
		// Showing the navigator builds a new splitter, loads navigator data the first time, and
		// re-syncs the contents tree when its tab is selected. Hiding it puts the browser panel
		// alone in the layout. In both cases the menu state and the preference are updated.
		if (show)
		{
			if (!initializing)
			{
				this.remove(fIceContainer);
			}

			addTopLevelPanels();
			validate();

			if (!initializing && !fNavigatorInitialized)
			{
				this.loadNavigatorData(false, false);
			}

			fNavigatorShowing = true;
			fIceContainer.removeShowNavigatorToolbarIcon();

			// mark the correct location in the contents tree in case
			// it's out of sync when Navigator is showing the Contents
			// tab
			if (!initializing && getSelectedTabName().equals(sContentsTabName))
			{
				fContentsPanel.setIsShowing(true);
				fContentsPanel.syncContentsTree(fIceContainer.getCurrentFilename());
			}
		}
		else
		{
			fContentsPanel.setIsShowing(false);

			// The splitter is removed only when it is in the layout. During construction nothing
			// has been added yet, and if the navigator was already hidden there is no splitter to
			// remove.
			if (!initializing && fNavigatorShowing)
			{
				this.remove(fSplitter);
			}

			this.add(fIceBrowserPanel);
			validate();

			fNavigatorShowing = false;
			fIceContainer.addShowNavigatorToolbarIcon();
		}

		fMenubar.setShowingHelpNavigator(fNavigatorShowing);
		// The next constructor reads this preference to restore the same layout.
		Prefs.setBooleanPref("HelpShowNavigator", fNavigatorShowing);
	}

	//----------------------------------------------------------------------
	public boolean isDocrootValid()
	{
		// The doc root counts as valid when either its toolbox or its techdoc/ref subdirectory
		// exists.
		String toolboxPath = StringUtils.fromJavaPath(fDocRoot + "/toolbox");
		String supportAppsPath = StringUtils.fromJavaPath(fDocRoot + "/techdoc/ref");

		File toolboxDir = new File(toolboxPath);
		File supportAppsDir = new File(supportAppsPath);

		return ((toolboxDir.exists()) || (supportAppsDir.exists()));
	}

	//----------------------------------------------------------------------
	private void validateDocRoot()
	{
		// Index and Search tabs appear only when the doc root is valid and products are selected.
		// The filter is enabled only for a valid doc root, whatever the product selection.
		boolean validDocroot = isDocrootValid();
		setupTabPanels(validDocroot && areAnyProductsSelected());

		enableProductFilter(validDocroot);

// if we are viewing TechDoc docs(the source "HelpDocSourceType"=1), give the user
// the chance to insert the correct CD
		if (!validDocroot && Prefs.getIntegerPref("HelpDocSourceType") == 1)
		{
			MWFrame f = (MWFrame) getFrame();

			if (f != null)
			{
				MWAlert dialog = new MWAlert(f, sHelpBrowserName,
				                             sRes.getString("alert.insert_cd_message"),
				                             8);

				int choice = dialog.getReply();

// user clicked "Retry"
				if (choice == 3)
				{
					validateDocRoot();
				}
// user clicked "Options..."
				else if (choice == 2)
				{
					PrefsDialog.showPrefsDialog(sPrefsRes.getString("area.help"));
				}
			}
		}
	}

	//----------------------------------------------------------------------
	private void setupTabPanels(boolean validDocroot)
	{
		// When the doc root is invalid, the Index and Search tabs are removed if present,
		// Favorites is added once, and Contents is selected. When it becomes valid, Favorites is
		// removed and re-added after Index and Search so it stays last. A valid-to-valid call
		// changes no tabs.
		if (!validDocroot)
		{
			if (fValidDocroot)
			{
				fTabPanel.removePanel(sRes.getString("hb.tab.index"));
				fTabPanel.removePanel(sRes.getString("hb.tab.search"));
			}

			if (fFirstTime)
			{
				fTabPanel.addPanel(sRes.getString("hb.tab.favorites"), fFavoritesPanel);
				fFirstTime = false;
			}

			fTabPanel.selectPanel(sContentsTabName);
			fContentsPanel.setIsShowing(true);
		}
		else if (!fValidDocroot)
		{
			if (!fFirstTime)
			{
				fTabPanel.removePanel(sRes.getString("hb.tab.favorites"));
			}

			fTabPanel.addPanel(sRes.getString("hb.tab.index"), fIndexPanel);
			fTabPanel.addPanel(sRes.getString("hb.tab.search"), fSearchPanel);
			fTabPanel.addPanel(sRes.getString("hb.tab.favorites"), fFavoritesPanel);

			String initialTabName = sContentsTabName;

			// The saved tab from saveState or closeWindow is used only the first time. Later
			// transitions to a valid doc root select Contents.
			if (fFirstTime)
			{
				initialTabName = Prefs.getStringPref("HelpForwardTab", initialTabName);
			}

			if (initialTabName.equals(sContentsTabName))
			{
				fContentsPanel.setIsShowing(true);
			}

			fTabPanel.selectPanel(initialTabName);
			fFirstTime = false;
		}

		// Stored so that the next call can tell whether the Index and Search tabs are currently
		// present.
		fValidDocroot = validDocroot;

		fTabPanel.invalidate();
		validate();
	}

	//----------------------------------------------------------------------
	private boolean areAnyProductsSelected()
	{
		// Always true when the All checkbox is set. Otherwise it is false only when the
		// selected-products preference splits into a single empty string, as an empty preference
		// does (it yields [""]).
		boolean hasProducts = true;

		if (!fAllProductsCheckbox.getState())
		{
			String[] selProds = HelpPrefs.getDirectoryPrefs(Prefs.getStringPref("HelpSelectedProducts"));

			if ((selProds.length == 1) && selProds[0].equals(""))
			{
				hasProducts = false;
			}
		}

		return hasProducts;
	}

	//----------------------------------------------------------------------
	private void filtersChanged()
	{
		// Does nothing for an invalid doc root. Otherwise the reload runs on a new
		// FilterChangedThread.
		if (isDocrootValid())
		{
			FilterChangedThread thread = new FilterChangedThread(this);
			thread.start();
		}
	}

	//----------------------------------------------------------------------
	public void enableProductFilter(boolean enable)
	{
		fAllProductsCheckbox.setEnabled(enable);
		fSelectedProductsCheckbox.setEnabled(enable);
		fFilterButton.setEnabled(enable);

	}

	//----------------------------------------------------------------------
	private void addTopLevelPanels()
	{
		// Puts the navigator on one side and the browser panel on the other, with the divider at
		// 34 percent.
		fSplitter = new MWSplitter(fNavigatorPanel, fIceBrowserPanel, 0);
		fSplitter.setDividerLocation(0.34);
		add(fSplitter, BorderLayout.CENTER);
	}

	//--------------------------------------------------------------------------
	private void setDocRoot()
	{
		fDocRoot = HelpPrefs.getDocRoot();

		// A null or empty doc root leaves fDocRootForBrowser unchanged.
		if (fDocRoot != null && !fDocRoot.equals(""))
		{
			fDocRootForBrowser = fDocRoot.replace('\\', '/');
		}
	}

	//----------------------------------------------------------------------
	public static void addEntryToFavorites(String title)
	{
		if (sHelpBrowser == null)
		{
			// The constructor stores itself in sHelpBrowser, so the new object does not need to be
			// kept here. It loads contents because it uses the no-argument constructor.
			new HelpBrowser();
		}

		sHelpBrowser.fFavoritesPanel.addEntry(sHelpBrowser.fIceContainer, title);
	}

	//----------------------------------------------------------------------
	public static void addEntryToFavorites(String title, String url)
	{
		if (sHelpBrowser == null)
		{
			new HelpBrowser();
		}

		sHelpBrowser.fFavoritesPanel.addEntry(title, url);
	}

	//----------------------------------------------------------------------
	static String getMessage(Object[] args, String key)
	{
		// The key argument is the pattern text itself. For example, the pattern "{1} not in {0}"
		// with {"a.map", "x"} gives "x not in a.map".
		MessageFormat mf = new MessageFormat("");
		mf.setLocale(Locale.getDefault());
		mf.applyPattern(key);
		return mf.format(args);
	}

	//----------------------------------------------------------------------
	public String getDocRoot()
	{
		return fDocRoot;
	}

	//----------------------------------------------------------------------
	public String getDocRootForBrowser()
	{
		return fDocRootForBrowser;
	}

	//----------------------------------------------------------------------
	// com.mathworks.ide.desktop.DTApplication implementation
	//----------------------------------------------------------------------
	public void restoreState(DataInputStream s)
	{
// nothing
	}

	//----------------------------------------------------------------------
	public void saveState(DataOutputStream s)
	{
		// Stores the selected tab name, which setupTabPanels restores the first time the doc root
		// is valid.
		Prefs.setStringPref("HelpForwardTab", fTabPanel.getPanelName(fTabPanel.getSelectedIndex()));
	}

	//----------------------------------------------------------------------
	public String getSplayConstraint()
	{
		return "";
	}

	//----------------------------------------------------------------------
	public int getApplicationType()
	{
		return 1;
	}

	//----------------------------------------------------------------------
	public MWMenuBar mergeMenus(MWMenuBar menuBar)
	{
		return fMenubar.mergeMenus(menuBar);
	}

	//----------------------------------------------------------------------
	public int desktopSaveAction()
	{
		return 1;
	}

	//----------------------------------------------------------------------
	public void setActive(boolean active)
	{
// nothing
	}

	//----------------------------------------------------------------------
	public int closeWindow()
	{
		// Always hides the frame. Only without a desktop does it also save the selected tab and
		// return 1; with a desktop it returns 0.
		fFrame.setVisible(false);

		if (fDesktop == null)
		{
			Prefs.setStringPref("HelpForwardTab", fTabPanel.getPanelName(fTabPanel.getSelectedIndex()));

			return 1;
		}
		else
		{
			return 0;
		}
	}

	//----------------------------------------------------------------------
	public String getShortName()
	{
		return sHelpBrowserName;
	}

	//----------------------------------------------------------------------
	public String getLongName()
	{
		return sHelpBrowserName;
	}

	//----------------------------------------------------------------------
	// Local classes
	//----------------------------------------------------------------------
	private class TabItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
// because we're changing tabs, use the default status text
			setStatusTextToDefault();

			// The Contents panel is told whether it is showing, and it is synced to the current
			// page whenever its tab is selected.
			String selectedTab = fTabPanel.getPanelName(fTabPanel.getSelectedIndex());

			if (selectedTab.equals(sContentsTabName))
			{
				fContentsPanel.setIsShowing(true);
				fContentsPanel.syncContentsTree(fIceContainer.getCurrentFilename());
			}
			else
			{
				fContentsPanel.setIsShowing(false);
			}
		}
	}

	//----------------------------------------------------------------------
	private class FilterButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			PrefsDialog.showPrefsDialog(sPrefsRes.getString("area.help"));
		}
	}

	//----------------------------------------------------------------------
	private class FilterCheckboxItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			// The state of the All checkbox is stored as the preference read by the constructor,
			// and then the panels are refiltered.
			boolean showAllProducts = fAllProductsCheckbox.getState();
			Prefs.setBooleanPref("HelpSearchShowAllProducts", showAllProducts);
			filtersChanged();
		}
	}

	//----------------------------------------------------------------------
	private static class FilterChangedThread extends Thread
	{
		private HelpBrowser helpBrowser;
		private boolean fDocRootChanged;

		//----------------------------------------------------------------------
		FilterChangedThread(HelpBrowser helpBrowser)
		{
			super();
			this.helpBrowser = helpBrowser;
		}

		//----------------------------------------------------------------------
		public void run()
		{
			// Resets the counter, rebuilds the tabs for the new selection, and refilters the
			// contents panel. Index and search are refiltered only when products are selected.
			helpBrowser.loadingDataBeginning();
			boolean someProductsChecked = helpBrowser.areAnyProductsSelected();
			helpBrowser.setupTabPanels(helpBrowser.isDocrootValid() && someProductsChecked);

// read the state of the all products checkbox once for all panels
			boolean loadAll = helpBrowser.fAllProductsCheckbox.getState();
			helpBrowser.fContentsPanel.filterChanged(loadAll, someProductsChecked);

			if (someProductsChecked)
			{
				helpBrowser.fIndexPanel.filterChanged(loadAll);
				helpBrowser.fSearchPanel.filterChanged(loadAll);
			}
		}
	}

	//----------------------------------------------------------------------
	private class HelpPrefListener implements PrefListener
	{

		public void prefChanged(PrefEvent event)
		{
			String key = event.getPrefKey();

// if docroot preference changes, then redisplay tree and fDocRoot, etc...
			if (key.equals("HelpDocRoot"))
			{
				// Clearing the flag lets loadNavigatorData run again in active mode, which
				// rebuilds the product list for the new doc root.
				setDocRoot();
				fNavigatorInitialized = false;
				loadNavigatorData(true, true);
			}
			else if (key.equals("HelpSelectedProducts"))
			{
				// In all-products mode the selected list is not used, so no refilter is needed.
				if (!fAllProductsCheckbox.getState())
				{
					filtersChanged();
				}
			}
		}
	}

	//----------------------------------------------------------------------------
	static private class MyButton extends MWButton
	{
		private HelpBrowser helpBrowser;

		//--------------------------------------------------------------------------
		public MyButton(HelpBrowser helpBrowser, String label)
		{
			super(label);
			this.helpBrowser = helpBrowser;
		}

		//--------------------------------------------------------------------------
		public Dimension getPreferredSize()
		{
			// Reports its minimum size as its preferred size, so the flow layout gives the filter
			// button only its minimum width.
			return getMinimumSize();
		}
	}

	//----------------------------------------------------------------------------
	static private class HelpNavigatorTitleBar extends MWGroupbox
	{
		private HelpBrowser helpBrowser;

		//--------------------------------------------------------------------------
		public HelpNavigatorTitleBar(HelpBrowser helpBrowser, String title, MWCommandCenter c, int command, boolean backwardTab)
		{
			this.helpBrowser = helpBrowser;

			setLayout(new BorderLayout());
			setMargins(new Insets(2, 4, 2, 2));

			MWPanel p = new MWPanel(new BorderLayout());
			add(p, BorderLayout.CENTER);

			MWLabel label = new MWLabel(title);
			p.add(label, BorderLayout.CENTER);

			// The close box sends the given command to the command center. The constructor passes
			// HIDE_NAVIGATOR, which doCommand uses to flip the navigator.
			MWCloseBox closeBox = new MWCloseBox(c, command);
			p.add(closeBox, BorderLayout.EAST);
		}

		//--------------------------------------------------------------------------
		public Dimension getPreferredSize()
		{
			Dimension size = super.getPreferredSize();
			// Keeps the width from the superclass but fixes the height at 22 pixels.
			size.height = 22;
			return size;
		}
	}
}
