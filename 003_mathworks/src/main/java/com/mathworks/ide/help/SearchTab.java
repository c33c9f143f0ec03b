package com.mathworks.ide.help;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

/** 
 * The Search pane of the Help Browser is a panel containing text fields
 * for entering search strings, menus to select the type of search,
 * a button for searching, and a SearchFileList to display the search results.
 *
 * @see SearchFileList
 *
 */
public class SearchTab extends MWPanel 
{
    // variables for menu items, must be below sRes init'n
    private static final String FULL_TEXT_STRING =
        HelpBrowser.sRes.getString("search.full_text_search");
    private static final String GOTO_FUNCTION_STRING =
        HelpBrowser.sRes.getString("search.goto_function");
    private static final String DOCUMENT_TITLES_STRING =
        HelpBrowser.sRes.getString("search.page_titles");
    private static final String TECH_SUPPORT_DATABASE_STRING =
        HelpBrowser.sRes.getString("search.tech_support");

    private SearchFileList fSearchFileList;  // search results
    private MWCombobox fSearchTextField;     // input field for the search text
    private SearchFileList fGotoFileList;    // goto results
    private Vector fSearchDatabases = new Vector(); // a vector of available search 
                                              // databases.
    private String fDocRoot;     // the documentation root
    private String fDocRootForBrowser;
    private MWPanel fSearchForPanel;         // a panel containing the label, 
                                              // text field, and go button.
    private MWButton fSearchButton; // button for performing the search
    private HelpLinkButton fExampleLabel;   // a link to the search examples

    private Matlab fMatlab = new Matlab();  //  the connection to MATLAB for goto

    private boolean fShowingWordPanel = false;  // true if the file list is showing
    private boolean fShowingSearchFileList = true;  

    private boolean fDatabasesOpen = false;        // true if the databases
                                                    // are open.
    private OpenDatabaseThread fOpenDatabaseThread;  // a thread for opening the 
                                                   // search databases.
    private SearchThread fSearchThread;       // a thread to perform the searches

    private MWChoice fSearchTypeChoice;     // a menu of different search types
    private boolean fSearchAllProducts;    // a flag indicating whether all products is selected
    private boolean fStopRequested = false;  // a flag indicating whether the user
                                                // has pressed Stop

    private ActionListener fDataFinishedLoadingListener;
                                                // an ActionListener to be called when the data
                                                // is finished loading
                                                
    private ActionListener fStatusListener;     // an ActionListener to get status info
    private SendFileToBrowserListener fGotoLocationListener;
                                            // an ActionListener to navigate to the
                                            // goto file 

    /**
     * Creates an instance of a SearchTab
     *
     */
    public SearchTab() 
    {
        // create the label for the type menu
        Font sansSerif11Plain = new Font("SansSerif", Font.PLAIN, 11);
        MWLabel searchTypeLabel= new MWLabel(HelpBrowser.sRes.getString("search.search_type"));
        searchTypeLabel.setFont(sansSerif11Plain);
        searchTypeLabel.setName("Search Type Label");

        // create the type menu
        fSearchTypeChoice = new MWChoice();
        fSearchTypeChoice.addItem(FULL_TEXT_STRING);
        fSearchTypeChoice.addItem(DOCUMENT_TITLES_STRING);
        fSearchTypeChoice.addItem(GOTO_FUNCTION_STRING);
        fSearchTypeChoice.addItem(TECH_SUPPORT_DATABASE_STRING);
        fSearchTypeChoice.setFont(sansSerif11Plain);
 	 	fSearchTypeChoice.setName("Search Type");
        SearchTypeItemListener ssil = new SearchTypeItemListener();
        fSearchTypeChoice.addItemListener(ssil);
        
        // create the Tips button
        MyButton tipsButton = new MyButton(this);
        tipsButton.setLabel(HelpBrowser.sRes.getString("icecontainer.tips"));
        tipsButton.setFont(sansSerif11Plain);
        TipsButtonActionListener tbal = new TipsButtonActionListener();
        tipsButton.addActionListener(tbal);
        tipsButton.setName("Tips Button");
        
        // create the label for the search field
        MWLabel searchForLabel = new MWLabel(HelpBrowser.sRes.getString("search.search_for"));
        searchForLabel.setFont(sansSerif11Plain);
        searchForLabel.setName("Search For Label");

        // create the search field
        SearchButtonActionListener sbal = new SearchButtonActionListener();
        final String noStrings[] = {null};
        fSearchTextField = new MWCombobox(null, noStrings);
        fSearchTextField.setEnabled(true);
        fSearchTextField.requestFocus();
        fSearchTextField.setFont(sansSerif11Plain);
 	 	fSearchTextField.setName("Search Field");
        fSearchTextField.addActionListener(sbal);

        // create the Go button
        fSearchButton = new MyButton(this);
        fSearchButton.setLabel(HelpBrowser.sRes.getString("search.go") + " ");
        fSearchButton.setFont(sansSerif11Plain);
        fSearchButton.addActionListener(sbal); 
	    fSearchButton.setName("Go Button");

        // create the Example label
        HelpLinkActionListener hlal = new HelpLinkActionListener();
        fExampleLabel = new HelpLinkButton(HelpBrowser.sRes.getString("search.example"), hlal,
                    true, "1", "SansSerif");
        fExampleLabel.setAlignmentY(0F);
        fExampleLabel.setMargin(new Insets(-3, -3, -3, -3));
 	 	fExampleLabel.setName("Example Link Button");

        // lay out the search panel
        // The GridBag Layout looks likes this:
        //           0               1                2  

        //  0   Search Type:  |     Menu       |      Tips      |
        //  1   Search For:   |  Text Field    |   Go Button    |
        //  2   Examples...                                     |

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        MWPanel searchPanel = new MWPanel();
        fSearchForPanel = searchPanel;
        searchPanel.setLayout(gridBag);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 2, 2);  // top, left, bottom, right

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        gridBag.setConstraints(searchForLabel, c);
        searchPanel.add(searchForLabel);

        c.gridx = 0;
        c.gridy = 0;
        gridBag.setConstraints(searchTypeLabel, c);
        searchPanel.add(searchTypeLabel);

        c.anchor = GridBagConstraints.EAST;
        c.gridx = 2;
        c.gridy = 0;
        gridBag.setConstraints(tipsButton, c);
        searchPanel.add(tipsButton);

        c.gridx = 2;
        c.gridy = 1;

        // force search button to same width as tips button
        int widthDifference = tipsButton.getMinimumSize().width - 
            fSearchButton.getMinimumSize().width;
        c.ipadx = widthDifference;
        gridBag.setConstraints(fSearchButton, c);
        searchPanel.add(fSearchButton);
        c.ipadx = 0;
        
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 3;
        gridBag.setConstraints(fExampleLabel, c);
        searchPanel.add(fExampleLabel);
        
        // Only the column-1 components get weightx 0.5, so they take the extra width. The labels
        // and buttons were added with weight 0 before this change.
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.weightx = 0.5;
        c.gridx = 1;
        c.gridy = 1;
        gridBag.setConstraints(fSearchTextField, c);
        searchPanel.add(fSearchTextField);

        c.gridx = 1;
        c.gridy = 0;
        gridBag.setConstraints(fSearchTypeChoice, c);
        searchPanel.add(fSearchTypeChoice);

        // create the list that will hold the search results
        fSearchFileList = new SearchFileList("Search");
        fGotoFileList = new SearchFileList("Goto");

        // add the components to the panel
        this.setLayout(new BorderLayout(5, 5));
        this.add(this.fSearchForPanel, BorderLayout.NORTH);
        this.add(this.fSearchFileList, BorderLayout.CENTER);
        
        fShowingSearchFileList = true;
        fShowingWordPanel = false;
    }
    
    /**
     * Registers an ActionListener to receive ActionEvents indicating the status 
     * when a search is performed.
     */
    public void addStatusListener(ActionListener al)
    {
        fStatusListener = al;
    }

    /**
     * Registers an ActionListener to receive ActionEvents indicating that all
     * data files have finished loading.
     */
    public void addDataFinishedLoadingListener(ActionListener al)
    {
        fDataFinishedLoadingListener = al;
    }

    /**
     * Registers an ActionListener to receive ActionEvents with data
     * indicating the location of a goto file that should be displayed 
     * in the browser.
     */
    public void addGotoLocationListener(SendFileToBrowserListener al)
    {
        fGotoLocationListener = al;
    }

    /**
     * Gets all the data for this page in a separate thread and lets the HelpBrowser 
     * know when it's done.
     *
     * @param allProducts  true if all products are selected, false otherwise
     * @param refreshDocRoot  true if the doc root needs to be refreshed,
     *      false otherwise.
     * @see HelpBrowser
     */
    public void loadData(boolean allProducts, boolean refreshDocRoot)
    {
        fSearchAllProducts = allProducts;
        if (refreshDocRoot)
            setDocRoot();
        openDatabases();
    }
    
    /**
     * Close the current databases, reset the doc root, and open new ones.  Used when doc root is changed.
     * @param docRoot The new doc root
     */    
    public void resetDocRoot(String docRoot)
    {
        closeDatabases();
        setDocRoot();
        openDatabases();
    }
    
    /**
     * Called by the HelpBrowser when a filter setting has changed.
     * @param aAllProducts a boolean indicating whether the all products 
     *      radio button is selected
     * @see HelpBrowser
     */
    public void filterChanged(boolean aAllProducts)
    {
        // A running search is stopped first so its databases aren't closed under it.
        if (fSearchThread != null && fSearchThread.isAlive())
        {
            fStopRequested = true;
            try {
                fSearchThread.join();
            }
            catch (InterruptedException e)
            {
            }
        }
        // This closes only when databases are open. loadData then reopens them with the new
        // filter.
        if (fDatabasesOpen)
            closeDatabases();
        loadData(aAllProducts, false);
        // The listener is called here as soon as the open thread has started. The thread calls it
        // again when loading succeeds.
        if (fDataFinishedLoadingListener != null)
            fDataFinishedLoadingListener.actionPerformed(new ActionEvent(this, 0, ""));

        // A tech-support search isn't rerun, so a filter change doesn't send a new page to the
        // browser.
        if (fSearchTypeChoice.getSelectedItem() != TECH_SUPPORT_DATABASE_STRING)
            doSearch();
    }

    /**
     * Start a thread to open the search databases.  Return as 
     * soon as possible.
     */
    public void openDatabases()
    {
        // This does nothing while databases are open. filterChanged and resetDocRoot close them
        // first so a reopen happens.
        if (!fDatabasesOpen)
        {
            // If a thread is running to open database,
            // wait until it stops
            if (fOpenDatabaseThread != null)
            {
                // The OpenDatabaseThread constructor empties fSearchDatabases. Waiting here keeps
                // a new thread from clearing the list while the old one is still filling it.
                try {
                    fOpenDatabaseThread.join();
                }
                catch (InterruptedException e)
                {
                }
            }
            
            // disable input fields and display "Opening databases" message
            enableInputFields(false);

            String opening = HelpBrowser.sRes.getString("search.opening_db");
            // The "opening" line goes into whichever list is in the center, so it is visible
            // either way.
            if (fShowingSearchFileList)
            {            
                fSearchFileList.clear();
                fSearchFileList.addItem(opening, "", "", null);
            }
            else
            {
                fGotoFileList.clear();
                fGotoFileList.addItem(opening, "", "", null);
            }
            fOpenDatabaseThread = new OpenDatabaseThread(this);
            fOpenDatabaseThread.start();
        }
    }
    
    /**
     * Enable or disable the search button
     */
    private void enableInputFields(boolean aEnabled)
    {
        fSearchButton.setEnabled(aEnabled);
    }

    /**
     * Close all the databases that are currently open
     */
    public void closeDatabases()
    {
        // Wait for any opening thread, so the databases it opens are closed here too.
        if (fOpenDatabaseThread != null)
        {
            try {
                fOpenDatabaseThread.join();
            }
            catch (InterruptedException e)
            {
            }
        }
        if (!fDatabasesOpen)
            return;

        for (int i = 0; i < fSearchDatabases.size(); i++)
        {
            SearchDatabase db = (SearchDatabase)(fSearchDatabases.elementAt(i));
            if (db != null)
                db.close();
        }
        fSearchDatabases.removeAllElements();
        fDatabasesOpen = false;
    }

    /**
     * Finds the MATLAB documentation root directory and passes it
     * on to the file lists.
     */
    private void setDocRoot()
    {
        // get the doc root
        fDocRoot = HelpPrefs.getDocRoot();
        // With a null or empty doc root, fDocRootForBrowser keeps its previous value, or null on
        // the first call.
        if (fDocRoot != null && !fDocRoot.equals(""))
        {
            // Backslashes are turned into forward slashes for the browser. fDocRoot itself keeps
            // the platform form.
            fDocRootForBrowser = fDocRoot.replace('\\', '/');
        }

        // set the file lists' doc roots
        fSearchFileList.setDocRoot(fDocRootForBrowser);
        fGotoFileList.setDocRoot(fDocRootForBrowser);
        
        this.invalidate();
        this.validate();
    }

    /**
     * Displays an error message in the tab
     */
    private void showError(String message)
    {
        // The visible result list is replaced by the message label. showFileList swaps lists only
        // based on fShowingSearchFileList.
        if (fSearchFileList != null && fShowingSearchFileList)
            this.remove(fSearchFileList);

        else if(fGotoFileList != null && !fShowingSearchFileList)
            this.remove(fGotoFileList);

        MWLabel label = new MWLabel(message, 1);
        label.setFont(new Font("Dialog", Font.BOLD, 10));
        this.add(label, BorderLayout.CENTER);

        this.invalidate();
        this.validate();   
    }

    /** 
     * Records whether the word panel is showing and revalidates the tab
     * when that changes.
     */
    public void showSearchFileList(boolean showFileList)
    {
        // This tracks fShowingWordPanel only, and revalidates only when the value changes.
        if (!showFileList && fShowingWordPanel)
        {
            fShowingWordPanel = false;
            this.invalidate();
            this.validate();
        }
        else if (showFileList && !fShowingWordPanel)
        {
            fShowingWordPanel = true;
            this.invalidate();
            this.validate();
        }
    }

    /**
     * This method returns true if the search file list is visible.
     * @return true if the search file list is showing, false otherwise.
     */
    public boolean isShowingSearchFileList()
    {
        // This reports fShowingWordPanel, set by showSearchFileList. It doesn't report
        // fShowingSearchFileList, which tracks which list is in the center.
        return fShowingWordPanel;
    }
    
    /**
     * Enables or disables the configuration buttons.  This should bet set
     * to disabled during searches in to prevent the user from doing some other
     * search in the middle of a search.
     */
    private void enableButtons(boolean enable)
    {
        fSearchButton.setEnabled(enable);
        fSearchTextField.setEnabled(enable);
    }
    
    /**
     * Sets the cursor to a watch if a search is being performed, 
     * then returns the cursor a default cursor
     */
    private void setWaitCursor(boolean b)
    {
        Cursor cursor;
        if (b)
            cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        else
            cursor = Cursor.getDefaultCursor();
        this.setCursor(cursor);
        fSearchForPanel.setCursor(cursor);
        fSearchFileList.setCursor(cursor);
        fSearchTextField.setCursor(cursor);
    }

    /**
     * Called when the go button is pushed.
     *   Calls the MATLAB doc function with the argument <word>
     *
     */
    private void doGotoFunction()
    {
        // Place a call to MATLAB to do the goto
        String word = fSearchTextField.getText();
        if (!word.equals(""))
        {
            Object[] args = new Object[2];
            args[0] = word;
            args[1] = new String("-nodisplay");
            enableButtons(false);
            enableProductFilter(false);

            // The list is cleared before the call, so the callback's results are not erased.
            fGotoFileList.clear();
            showSearchFileList(false);
            showFileList("Goto");

            // When MATLAB isn't available, feval is skipped and the buttons and product filter
            // are re-enabled here; otherwise GotoFunctionCallback.completed re-enables them.
            if (Matlab.isMatlabAvailable())
                fMatlab.feval("doc", args, 1, new GotoFunctionCallback(word));
            else
            {
                enableButtons(true);
                enableProductFilter(true);
            }
        }
    }
    
    /**
     * Performs a search of the selected type on the text in the search field.
     */ 
    private void doSearch()
    {
        String searching = HelpBrowser.sRes.getString("status.searching");

        // don't do anything if the user hasn't input a word
        if (fSearchTextField.getText().equals("")) return;

        // do a full text search
        if (fSearchTypeChoice.getSelectedItem().equals(FULL_TEXT_STRING))
        {
            setStatusText(searching);
    		setWaitCursor(true);
            doTextSearch(false);
        }
        else if (fSearchTypeChoice.getSelectedItem().equals(GOTO_FUNCTION_STRING))
        {    
            // send the call to open the selected M file
            setStatusText(searching);
            // The goto result arrives later through GotoFunctionCallback, so the status text and
            // cursor are reset right after the call is sent.
            setWaitCursor(true);
            doGotoFunction();
            setStatusTextToDefault();
            setWaitCursor(false);
        }
        else if (fSearchTypeChoice.getSelectedItem().equals(DOCUMENT_TITLES_STRING))
        {
            setStatusText(searching);
    		setWaitCursor(true);
            doTextSearch(true);
        }
        else if (fSearchTypeChoice.getSelectedItem().equals(TECH_SUPPORT_DATABASE_STRING))
        {
            setStatusTextToDefault();
            fSearchFileList.clear();
            fGotoFileList.clear();
    
            String urlString = fSearchTextField.getText();
            
            // Runs of spaces are collapsed first so that each gap becomes exactly one "%20". For
            // example, "plot   axis" becomes "plot axis" and then "plot%20axis".
            while (urlString.indexOf("  ") != -1)
            {
                urlString = StringUtils.replaceAllStrings(urlString, "  ", " "); 
            }
            
            urlString = StringUtils.replaceAllStrings(URLEncoder.encode(urlString), "+", "%20");

            // Every "%20" gap that isn't next to a boolean operator becomes "%20AND%20", so AND is
            // the default. For "plot legend OR axis", the gap after "plot" becomes AND and the gap
            // before "OR" is kept. The result is "plot%20AND%20legend%20OR%20axis".
            int next = urlString.indexOf("%20", 0);
            String andString = "%20AND%20";
            while (next != -1)
            {
                // The test window is the gap plus up to three characters, which is enough to hold
                // "AND", "NOT" or "OR". The end is clamped so a gap near the end of the text can't
                // run past it.
                String test = urlString.substring(next, Math.min(next + 6, urlString.length()));
                if (test.indexOf("AND") != -1)
                {
                    // 9 is the length of "%20AND%20", so the search for the next gap starts after
                    // the operator and its trailing gap.
                    next = next + 9;
                    next = urlString.indexOf("%20", next);
                    continue;
                }
                if (test.indexOf("OR") != -1)
                {
                    // 8 is the length of "%20OR%20".
                    next = next + 8;
                    next = urlString.indexOf("%20", next);
                    continue;
                }
                
                if (test.indexOf("NOT") != -1)
                {
                    next = next + 9;
                    next = urlString.indexOf("%20", next);
                    continue;
                }
                
                String prefix = urlString.substring(0, next);
                String suffix = urlString.substring(next + 3, urlString.length());
                urlString = prefix + andString + suffix;
                // The search resumes after the inserted "%20AND%20", so the next gap found is the
                // following one and not the one just written.
                next = next + andString.length();
                next = urlString.indexOf("%20", next);
            }
            // The title shows the query with spaces. The URL built below keeps the "%20" form.
            String urlStringWithSpaces = URLDecoder.decode(urlString);
            Object[] args = {new String(urlStringWithSpaces)};
            String title = HelpBrowser.getMessage
                (args, HelpBrowser.sRes.getString("search.tech_support_title"));
            urlString = new StringBuffer(
                "http://www.vendor.example/search/ice.cgi?query=").append(urlString).toString();
            // Tech-support results go only to the browser. Both result lists were cleared above
            // and stay empty.
            if (fGotoLocationListener != null)
                fGotoLocationListener.gotoLocation
                    (new SendFileToBrowserEvent(title, urlString, false));
        }
    }

    /**
     * Tell the HelpBrowser to set the status text to its default
     */
    private void setStatusTextToDefault()
    {
        HelpBrowser helpBrowser = HelpBrowser.getHelpBrowser();
        helpBrowser.setStatusTextToDefault();
    }

    /**
     * Performs a search using the databases after they are open.
     *
     * @param aTitlesOnly a boolean indicating whether the search should be done on the 
     *                       titles only
     */
    private void doTextSearch(boolean aTitlesOnly)
    {
        showFileList("Search");
        // If a thread is running to open database,
        // wait until it stops
        if (fOpenDatabaseThread != null)
        {
            // Waiting for the open thread means the search sees the full database list and not a
            // partly filled one.
            try {
                fOpenDatabaseThread.join();
            }
            catch (InterruptedException e)
            {
            }
        }

        // if no databases were found, display a message
        if (fSearchDatabases.size() == 0)
        {
            fSearchFileList.clear();
            fSearchFileList.addItem(HelpBrowser.sRes.getString("search.no_db_found"),
                                    "", "", null);
            setStatusTextToDefault();
            setWaitCursor(false);
            return;
        }
        
        // Stop the search thread if it is running
        if (fSearchThread != null && fSearchThread.isAlive())
        {
            // The old search stops at its next check between databases. The SearchThread
            // constructor clears fStopRequested, so the new thread must be created only after join
            // returns.
            fStopRequested = true;
            try {
                fSearchThread.join();
            }
            catch (InterruptedException e)
            {
            }
        }

        // Search all the databases
        fSearchThread = new SearchThread(this, aTitlesOnly);
        fSearchThread.start();
    }
    
    /**
     * Checks to see if the string is an AND, OR, or NOT
     */
    private boolean isBoolean(String aWord)
    {
        if (aWord.equals("AND") || aWord.equals("OR") || aWord.equals("NOT"))
            return true;
        return false;
    }
    
    /**
     * Sends the link to the HelpBrowser to display in the MATLAB Help 
     * Browser 
     * @param aProduct   the product directory name
     * @param aLink     the topic to display
     */
    private void displayTopicInBrowser(String aProduct, String aLink)
    {
        HelpBrowser helpBrowser = HelpBrowser.getHelpBrowser();
        helpBrowser.displayTopic(null, aProduct, aLink, null);
    }    

    /**
     * Enables or disables the product filter.  
     * @param aEnable true if the product filter should be enabled,
     *                  false otherwise
     */
    private void enableProductFilter(boolean aEnable)
    {
        HelpBrowser helpBrowser = HelpBrowser.getHelpBrowser();
        helpBrowser.enableProductFilter(aEnable);
    }

    /**
     * Displays a message in the status of HelpWin
     *
     * @param aNewText   the message to display
     */
    private void setStatusText(String aNewText)
    {
        if (fStatusListener != null)
            fStatusListener.actionPerformed(new ActionEvent(this, 0, aNewText));
    }
    
    /**
     * Shows either the search result list ("Search") or the goto result list ("Goto")
     */
    public void showFileList(String aListName)
    {
        // This swaps only when the other list is showing. Any other name only revalidates.
        if (aListName.equals("Search") && !fShowingSearchFileList)
        {
            this.remove(fGotoFileList);
            this.add(fSearchFileList, BorderLayout.CENTER);
            fShowingSearchFileList = true;
        }
        else if (aListName.equals("Goto") && fShowingSearchFileList)
        {
            this.remove(fSearchFileList);
            this.add(fGotoFileList, BorderLayout.CENTER);
            fShowingSearchFileList = false;
        }
        this.invalidate();
        this.validate();
    }
    
    /**
     * A thread to open a list of databases
     */
    private static class OpenDatabaseThread extends Thread
    {
        private SearchTab searchTab;

        OpenDatabaseThread(SearchTab pSearchTab)
        {
            searchTab = pSearchTab;
            // The list is emptied when the thread is created, on the caller's thread, not when it
            // runs.
            for (int i = 0; i < searchTab.fSearchDatabases.size(); i++)
                ((SearchDatabase)searchTab.fSearchDatabases.elementAt(i)).close();
            searchTab.fSearchDatabases.removeAllElements();
        }

        /**
         * Opens the database file associated with the directory name.
         * @param aDirectory  the product directory containing the search database file
         * @param aName  the product name
         */
        private void openDatabase(String aDirectory, String aName)
        {
            // The path is built as root, separator, product directory, "/index.db", then converted
            // to the platform's form by fromJavaPath.
            String dbDir = searchTab.fDocRoot + HelpBrowser.fSeparator + aDirectory;
            dbDir = dbDir + "/" + "index.db";
            dbDir = StringUtils.fromJavaPath(dbDir);

            File f = new File(dbDir);
            if (f.exists())
            {
                // open the database
                if (searchTab.fSearchAllProducts || HelpPrefs.isProductSelected(aName))
                {
                    SearchDatabase db = new SearchDatabase(dbDir, aDirectory, aName);
                    if (db != null)
                        db.open();
                    // A database is kept only if it has a file after open(). Otherwise the failure
                    // is only printed to the console and the remaining products still open.
                    if (db != null && db.getFile() != null)
                        searchTab.fSearchDatabases.addElement(db);
                    else
                    {
                        Object[] args = {dbDir};
                        String err = HelpBrowser.getMessage
                            (args, HelpBrowser.sRes.getString("search.cound_not_open_db"));

                        System.out.println(err);
                    }
                }
            }
        }

        public void run()
        {   
            // open all the selected databases now
            String[] products = HelpPrefs.getSelectedProducts();
            
            String relnotes = null;
            if (searchTab.fSearchAllProducts)
            {
                Vector v = HelpProductList.getProductList();
                
                for (int i = 0; i < v.size(); i++)
                {
                    ProductNameObject product = (ProductNameObject)v.elementAt(i);
                    String dir = product.getDirectory();
                    String name = product.getName();
                    
                    // save the release notes product for the last element
                    if (dir.equals("base/relnotes"))
                        relnotes = name;
                    else
                        openDatabase(dir, name);
                }    
            }
            else
            {
                for (int i = 0; i < products.length; i++)
                {    
                    if (HelpProductList.getProductDirectory(products[i]).equals("base/relnotes"))
                        relnotes = products[i];
                    else
                        openDatabase(HelpProductList.getProductDirectory(products[i]), products[i]);
                }
            }
            // open the release notes database last
            if (relnotes != null)
            {
                openDatabase(HelpProductList.getProductDirectory(relnotes), relnotes);
            }
            
            // if nothing was found, display an error
            if (searchTab.fSearchDatabases.size() == 0)
            {
                searchTab.fSearchFileList.clear();
                searchTab.fSearchFileList.addItem(
                        HelpBrowser.sRes.getString("search.no_db_found"), "", "", null);
                searchTab.enableInputFields(true);
                if (searchTab.fDataFinishedLoadingListener != null)
                    searchTab.fDataFinishedLoadingListener.actionPerformed(new ActionEvent(this, 0, ""));
                return;
            }
            
            // clear all the "Opening Database" messages
            if (searchTab.fShowingSearchFileList)
                searchTab.fSearchFileList.clear();
            else
                searchTab.fGotoFileList.clear();

            // re-enable the configuration buttons and radio buttons
            searchTab.enableInputFields(true);

            // Set only after every database has been added and the button re-enabled.
            searchTab.fDatabasesOpen = true;

            if (searchTab.fDataFinishedLoadingListener != null)
            {
                // The event source is the thread, not the SearchTab.
                searchTab.fDataFinishedLoadingListener.actionPerformed(new ActionEvent(this, 0, ""));
            }
        }
    } // end private static class OpenDatabaseThread extends Thread

    /**
     * A thread to perform searches through a list of databases.
     */
    private static class SearchThread extends Thread
    {
        private SearchTab searchTab;
        private boolean fTitlesOnly;
        SearchThread(SearchTab pSearchTab, boolean pTitlesOnly)
        {
            searchTab = pSearchTab;
            this.fTitlesOnly = pTitlesOnly;
            searchTab.fStopRequested = false;
        }
        
        public void run() 
        {
            // clear the file list
            searchTab.fSearchFileList.clear();
    
            // run through the databases
            int totalFound = 0;

            // get the list of words and build vectors for them 
            String text = searchTab.fSearchTextField.getText();
            Vector words = new Vector();

            // Set the default search type to AND
            String temp = text.trim();
            // A "/" between words is read as AND. For example, "plot/axis" becomes "plot AND
            // axis".
            temp = StringUtils.replaceAllStrings(temp, "/", " AND ");

            int idx = temp.indexOf(' ');
            String searchWords = "";
            String testWord = "";
            String word = "";
            
            boolean previousWordWasBoolean = false;
            boolean isBoolean = false;
            
            // Words are split on single spaces. "an", "the", "of" and one-character words are
            // dropped. An operator is kept only if the last kept word wasn't an operator, so "plot
            // AND OR axis" keeps [plot, AND, axis].
            while (idx != -1)
            {
                // get a word
                word = temp.substring(0, idx);

                if (word.toLowerCase().equals("an") || word.toLowerCase().equals("the")
                    || word.toLowerCase().equals("of") || word.length() == 1)
                {
                    // A dropped word doesn't change previousWordWasBoolean, so "AND the OR" still
                    // counts OR as following AND.
                    idx = temp.indexOf(' ');
                    temp = temp.substring(idx + 1).trim();
                    idx = temp.indexOf(' ');
                    continue;
                }
                
                testWord = word;
                isBoolean = searchTab.isBoolean(testWord);
                // temp hasn't changed since idx was found, so this gives the same index and idx is
                // never -1 at this point.
                idx = temp.indexOf(' ');

                if (((isBoolean && !previousWordWasBoolean) || !isBoolean) && idx != -1) 
                {
                    words.addElement(testWord);
                    searchWords = searchWords + testWord + " ";
                    previousWordWasBoolean = searchTab.isBoolean(testWord);
                }

                temp = temp.substring(idx + 1).trim();
                idx = temp.indexOf(' ');
            }
            // The last word is handled apart from the loop. Besides the stop words and single
            // characters, a trailing operator is also dropped here, so "plot AND" searches only
            // "plot".
            temp = temp.trim();
            if (temp.toLowerCase().equals("an") || temp.toLowerCase().equals("the")
                    || temp.toLowerCase().equals("of") || temp.length() == 1 
                    || searchTab.isBoolean(temp.trim()))
            {
            }
            else
            {
                words.addElement(temp.trim());
                searchWords = searchWords + temp.trim() + " ";
            }
            
            // Build vectors for all the searchWords and searchWordsLowercase.  Add the
            // words and booleans.
            String[] searchWords2 = new String[words.size()];
            int lowerCaseWordSize = 0;
            for (int j = 0; j < words.size(); j++)
            {
                if (!searchTab.isBoolean(((String)words.elementAt(j))))
                {
                    lowerCaseWordSize++;
                }
                searchWords2[j] = (String)words.elementAt(j);  
            }
            String[] searchWordsLowercase = new String[lowerCaseWordSize];
            // The titles-only query joins the real words with OR and starts with " OR ". For
            // example, [Plot, AND, Axis] gives " OR plot OR axis".
            String titlesOnlyWordList = new String();
            int lowerCasePosition = 0;
            for (int i = 0; i < words.size(); i++)
            {
                if (!searchTab.isBoolean(((String)words.elementAt(i))))
                {
                    searchWordsLowercase[lowerCasePosition] = 
                        ((String)words.elementAt(i)).toLowerCase();
                        titlesOnlyWordList = titlesOnlyWordList + " OR " + 
                        ((String)words.elementAt(i)).toLowerCase();
                    lowerCasePosition++;
                }
            }

            // The stop flag is checked only between databases, so a stop takes effect after the
            // current database finishes.
            for (int i = 0; i < searchTab.fSearchDatabases.size(); i++)
            {
                // exit if user has pressed Stop
                if (searchTab.fStopRequested)
                    break;

                // get the database
                SearchDatabase nextDB = (SearchDatabase)(searchTab.fSearchDatabases.elementAt(i));

                // get the name of the product
                String productName = 
                    HelpProductList.getProductName(nextDB.getProductDirectory());

                // make sure the product is selected
                if (searchTab.fSearchAllProducts
                || HelpPrefs.isProductSelected(productName))
                {   
                    // If there were any non-boolean words in the search, show the 
                    // file list.
                    searchTab.showSearchFileList(!searchWords.equals(""));
                    String[] list;
                    if (!fTitlesOnly)
                        list = nextDB.updateWordList(searchWords);
                    else
                        list = nextDB.updateWordList(titlesOnlyWordList);
                
                    if (list.length > 0)
                        totalFound += searchTab.fSearchFileList.updateFileList(productName, list,
                                   searchWords2, searchWordsLowercase, fTitlesOnly);
                }
            }
            
            // Exactly one of these runs: the "no matches" line when nothing was found, or removal
            // of the trailing blank line the lists leave after their results.
            if (totalFound == 0)
                searchTab.fSearchFileList.addItem(
                    HelpBrowser.sRes.getString("search.no_matches_found"), "", "", null);
            else
                searchTab.fSearchFileList.removeLastBlankLine();
            
            // This rebuilds the query for the status line. booleanDoubled is 1 right after an
            // operator is written, which blocks a second one. Adjacent words get an implicit " AND
            // ". Leading and trailing operators are left out. For example, [AND, Plot, axis, OR]
            // gives "plot AND axis".
            int booleanDoubled = 0;
            String finalValidText = "";
            for (int i = 0; i < searchWords2.length; i++)
            {
                if (searchTab.isBoolean(searchWords2[i]) && i != (searchWords2.length - 1))
                {
                    if (i > 0
                    && booleanDoubled == 0)
                    {
                        if (searchWords2[i].equals("AND"))
                            finalValidText = finalValidText + " AND ";
                        else if (searchWords2[i].equals("OR"))
                            finalValidText = finalValidText + " OR ";
                        else if (searchWords2[i].equals("NOT"))
                            finalValidText = finalValidText + " NOT ";
                        booleanDoubled = 1;
                    }
                    
                }
                else if (searchTab.isBoolean(searchWords2[i]) && i == (searchWords2.length - 1))
                {}
                else
                {
                    if (booleanDoubled == 0 && i > 0)
                    {
                        finalValidText = finalValidText + " AND ";
                        booleanDoubled = 1;
                    }
                    
                    finalValidText = finalValidText + searchWords2[i].toLowerCase();
                    booleanDoubled = 0;
                }
            }
            
            String wordLabel = "word";
            // The count includes operators, so "plot AND axis" reports "words" even with a single
            // real word.
            if (searchWords2.length > 1)
                wordLabel = "words";
            String hitMessage;
            // Empty when only operators were kept. The invalid-query message is shown instead of a
            // hit count.
            if (finalValidText.length() <= 0)
            {
                hitMessage = HelpBrowser.sRes.getString("search.hit_invalid");
            }
            else            
            {
                // Message arguments in order: hit count, "word" or "words", and the rebuilt query.
                Object[] args = {String.valueOf(totalFound), wordLabel, finalValidText};
                hitMessage = HelpBrowser.getMessage(args, HelpBrowser.sRes.getString("search.hit_message"));            }

            // Tell the user what happened
            searchTab.setStatusText(hitMessage);
            searchTab.setWaitCursor(false);

            
        }
    }
   
    /**
     * A button used in the Search Tab
     */
    private static class MyButton extends MWButton
    {
        private SearchTab searchTab;

        MyButton(SearchTab pSearchTab)
        {
            searchTab = pSearchTab;
        }
        
	    public Dimension getPreferredSize()
        {
            // The size starts from the minimum size. The height then matches the search field's
            // preferred height and the width is fixed at 30.
            Dimension size = super.getMinimumSize();
            Dimension fieldSize = searchTab.fSearchTextField.getPreferredSize();
            size.height = fieldSize.height;
    	    size.width = 30;
    	    return size;
        }
    }
    
    /**
     * An ActionListener that displays page in browser with information
     * about how to use this pane.
     */
    private class HelpLinkActionListener implements ActionListener
    {
        HelpLinkActionListener()
        {
        }
        
        public void actionPerformed(ActionEvent e)
        {
            String id, product;
            if (fSearchTypeChoice.getSelectedItem() == GOTO_FUNCTION_STRING)
            {
                id = "matlabenvironment_functionnamesearch";
                product = "matlab_env";
            }
            else
            {
                id = "matlabenvironment_booleansearch";
                product = "matlab_env";
            }
            displayTopicInBrowser(product, id);
        }
    }

    private class TipsButtonActionListener implements ActionListener
    {
        TipsButtonActionListener()
        {
        }
        
        public void actionPerformed(ActionEvent e)
        {
            String id = "matlabenvironment_searchtips";
            String product = "matlab_env";
            displayTopicInBrowser(product, id);
        }
    }

	private class SearchButtonActionListener implements ActionListener
	{
        SearchButtonActionListener()
        {
        }
        
		public void actionPerformed(ActionEvent e)
        {
    	    // Make sure the currently entered text is added to the list
    	    String searchString = fSearchTextField.getText();
    	    // The entered text ends up first in the combo box history before the search runs.
    	    if (!fSearchTextField.contains(searchString))
                fSearchTextField.addItem(searchString);

    	    // Verify that the current text is in the list
    	    if (fSearchTextField.contains(searchString, true))
    	    {
                fSearchTextField.removeItem(searchString, true);
    	    }  
    	    
    	    // Make sure the items in the combo box are correct		
    	    String[] items = fSearchTextField.getItems();
    	    String[] newItems = new String[items.length + 1];
    	    newItems[0] = searchString;
    	    for (int i = 0; i < items.length; i++)
    	    {
    		    newItems[i + 1] = items[i];
    	    }
    	    // Store the new list of items
    	    fSearchTextField.setItems(newItems);
            
    	    doSearch();
	    }
	}
	
	private class SearchTypeItemListener implements ItemListener
	{
        SearchTypeItemListener()
        {
        }
        
		public void itemStateChanged(ItemEvent e)
		{
		  	if (fSearchTypeChoice.getSelectedItem() == GOTO_FUNCTION_STRING)
			{
			    fExampleLabel.setLinkText(HelpBrowser.sRes.getString("search.function_example"));
		  	}
		  	else
		  	{
		        fExampleLabel.setLinkText(HelpBrowser.sRes.getString("search.example"));
		  	}
            // Changing the search type reruns the search at once. doSearch returns at once when
            // the field is empty.
            doSearch();
	    }
	}

    private class AddToDBListener implements ActionListener
    {
        AddToDBListener()
        {
        }
        
        public void actionPerformed(ActionEvent e)
        {
            MWDialog dialog = new MWDialog(getFrame(), "Database Properties - New Product", true);
            Container panel = new MWPanel(new BorderLayout(5, 0));
            panel.add(new MWLabel("Name of product:"), BorderLayout.WEST);
            panel.add(new MWTextField(), BorderLayout.CENTER);
            Container panel2 = new MWPanel(new BorderLayout(5, 0));
            panel2.add(new MWLabel("Documentation folder:"), BorderLayout.WEST);
            panel2.add(new MWTextField(), BorderLayout.CENTER);
            GridLayout grid = new GridLayout(2, 1);
            grid.setVgap(8);
            MWPanel panel3 = new MWPanel(grid);
            panel3.setInsets(new Insets(8, 5, 8, 5));
            panel3.add(panel);
            panel3.add(panel2);
            MWButton button1 = new MWButton("Generate database file");
            Container panel4 = new MWPanel(new BorderLayout(5, 5));
            panel4.add(panel3, BorderLayout.NORTH);
            panel4.add(button1, BorderLayout.SOUTH);
            dialog.add(panel4);
            
            dialog.setSize(400,120);
            dialog.setVisible(true);
            dialog.addWindowListener(new MWWindowActivater(dialog));
        }
    }

    /**
     * Callback when goto function is finished
     */
    private class GotoFunctionCallback implements CompletionObserver
    {
        private String fFuncName;
        
        public GotoFunctionCallback(String gotoFuncName)
        {
            fFuncName = gotoFuncName;
        }
        
        public void completed(int responseCode, Object returnValue)
        {
            // The result is expected to be a string of paths, each ended by ';'. Text after the
            // last ';' isn't checked in the loop.
            String result = (String)returnValue;
            String product = "";
  		    int startPathIndex = 0;
    	    if (result != null)
    	    {
    	        result = result.trim();
    	        String sourceFileName = result;
    	        int startIndex = 0;
    	        for (int resultItem = 0; resultItem < result.length(); resultItem++)
    	        {
    	            if (result.charAt(resultItem) == ';')
    	            {
    	                String possibleFile = result.substring(startIndex, resultItem).replace('\\', '/');
                        // This compares slash-normalized forms. replace keeps the length, so
                        // fDocRoot.length() is valid for both forms.
                        startPathIndex = possibleFile.indexOf(fDocRoot.replace('\\', '/'));
                        if (startPathIndex != -1)
                        {
                            // The doc root and one separator are cut by length, so this relies on
                            // the path starting with the doc root. For example, with root "/doc",
                            // "/doc/toolbox/signal/ref/filter" gives
                            // "toolbox/signal/ref/filter.html" and product "toolbox/signal".
                            sourceFileName = possibleFile.substring(fDocRoot.length() + 1);
                            sourceFileName = sourceFileName + ".html";
                            product = sourceFileName.substring(0, sourceFileName.lastIndexOf('/'));
                        	
                            if (product.endsWith("/ref")) //  get rid of the ref on the end
                            product = product.substring(0, product.length() - "/ref".length());
                            product = HelpProductList.getProductName(product);

                            // Only products in the current filter are listed. product was already
                            // set, so the helpwin fallback below is skipped.
                            if (fSearchAllProducts || HelpPrefs.isProductSelected(product))
                            {
                                fGotoFileList.addItem(fFuncName, product, 
                                    sourceFileName, fGotoFileList.getDefaultIcon());
                            }
                        }
                        // startIndex moves past the ';' so the next segment starts clean.
                        // startPathIndex keeps the test result of the last segment, or 0 when
                        // there was no ';'.
                        startIndex = resultItem + 1;
                    }
        	    }

                // No listed path was under the doc root, so the function is shown through helpwin,
                // attributed to a product under the MATLAB root.
                if (product.equals("")) //  this was to the helpwin, it is a function
                {
			        String Root = Matlab.matlabRoot();

            	    if (PlatformInfo.isWindows())
            	    {
            	        // compare case-insensitively on Windows
            	        Root = Root.toLowerCase();
            	        sourceFileName = sourceFileName.toLowerCase();
            	    }

            	    int n = Root.length();

		            // Only the prefix is compared. On Windows both sides were lowercased first.
		            if (sourceFileName.length() > n && sourceFileName.substring(0, n).equals(Root))
		            {
    			        // The unlowercased result is used here. It has the same length, so n still
    			        // fits. The product is the first two path parts after the root. For
    			        // example, root "/m" and "/m/toolbox/matlab/elfun/sin.m" give
    			        // "toolbox/matlab", which maps to "MATLAB".
    			        String favorProduct = result.replace('\\','/');
                        favorProduct = favorProduct.substring(n + 1);
                        int end = favorProduct.indexOf('/', favorProduct.indexOf('/') + 1);
                        if (end == -1)
                            end = favorProduct.indexOf('/');
                        product = favorProduct.substring(0, end);
                    }

                    if (product.endsWith("matlab"))
                        product = "MATLAB";
                    else
                        product = HelpProductList.getProductName(product);
                    
                    // The helpwin entry is added only when the last checked segment was under the
                    // doc root, or no segment was checked at all.
                    if ((fSearchAllProducts || HelpPrefs.isProductSelected(product))
                            && startPathIndex != -1)
                    {
                        fGotoFileList.addItem(fFuncName, product, "helpwin",
                                fGotoFileList.getDefaultIcon());
                    }
                }
            }

            // "Not found" is shown under the same startPathIndex condition. Otherwise the list can
            // stay empty.
            if (fGotoFileList.getItemCount() == 0)
            {
                // no hits found
                if (startPathIndex != -1)
                    fGotoFileList.addItem(fFuncName,
                                    HelpBrowser.sRes.getString("search.not_found"), "", null); 
            }
            else
                fGotoFileList.selectFirstItem(true);  // update the status text

            fGotoFileList.refresh(); 

            // This is the only place that re-enables what doGotoFunction disabled.
            enableButtons(true);
            enableProductFilter(true);
        }
    }
}
