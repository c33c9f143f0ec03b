/*
 * Builds the help browser's search panel, which has a search-type choice, a query combobox with a
 * Go button, and a centre slot that swaps between a search result list and a goto list. loadData
 * and resetDocRoot read the doc root and start an OpenDatabaseThread, which opens one index
 * database per product into fSearchDatabases; the input fields stay disabled until that thread
 * reports back to the parent. doSearch dispatches on the selected type. Full-text and title
 * searches wait for the opener and then run a SearchThread, goto function calls MATLAB's doc
 * asynchronously and fills the goto list from GotoFunctionCallback, and tech support points the
 * parent at a web query. Both threads work directly on this tab's fields, and fStopRequested lets
 * a new search stop an older SearchThread between databases.
 */
package com.mathworks.ide.help;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URLEncoder;
import java.util.Vector;

public class SearchTab extends MWPanel {
    /**
     * doSearch compares the selected choice item against these resource strings, so they must be
     * the same strings that are added to fSearchTypeChoice.
     */
    private static final String FULL_TEXT_STRING = HelpBrowser.sRes.getString("search.full_text_search");
    private static final String GOTO_FUNCTION_STRING = HelpBrowser.sRes.getString("search.goto_function");
    private static final String DOCUMENT_TITLES_STRING = HelpBrowser.sRes.getString("search.page_titles");
    private static final String TECH_SUPPORT_DATABASE_STRING = HelpBrowser.sRes.getString("search.tech_support");

    /**
     * The owning browser, which receives loadingDataFinished, status text, new locations and
     * product-filter enabling from this tab and its threads.
     */
    private HelpBrowser fParent;
    private SearchFileList fSearchFileList;
    /**
     * Holds both the query text and a history of past queries; SearchButtonActionListener puts
     * each submitted query at index 0.
     */
    private MWCombobox fSearchTextField; 
    private SearchFileList fGotoFileList;
    /**
     * One opened SearchDatabase for each product whose index.db exists. OpenDatabaseThread fills
     * it, SearchThread reads it, and closeDatabases and the OpenDatabaseThread constructor empty
     * it.
     */
    private Vector fSearchDatabases = new Vector();
    
    /**
     * fDocRoot is the raw preference path, used to build index paths and to strip the prefix from
     * MATLAB doc results; fDocRootForBrowser is the same path with forward slashes and is handed
     * to both file lists.
     */
    private String fDocRoot, fDocRootForBrowser;

    private MWPanel fSearchForPanel;

    private MWButton fSearchButton; 
    
    /**
     * Has its own looper, and is used only for the asynchronous doc call in doGotoFunction.
     */
    private Matlab fMatlab = new Matlab(new MWLooper("Help Browser: Goto Function"));

    /**
     * fShowingWordPanel is toggled only by showSearchFileList, while fShowingSearchFileList
     * records which list showFileList last put in the CENTER slot.
     */
    private boolean fShowingWordPanel = false;
    private boolean fShowingSearchFileList = true;

    /**
     * Set to true only at the end of a successful OpenDatabaseThread run that opened at least one
     * database; openDatabases returns early while it is true, and closeDatabases clears it.
     */
    private boolean fDatabasesOpen = false;
    private OpenDatabaseThread fOpenDatabaseThread;
    private SearchThread fSearchThread;

    private MWChoice fSearchTypeChoice;

    /**
     * When true, every product's results are kept; otherwise each product is checked with
     * HelpPrefs.isProductSelected.
     */
    private boolean fSearchAllProducts;

    /**
     * doTextSearch sets this before joining a running SearchThread, which checks it between
     * databases; each new SearchThread clears it in its constructor.
     */
    private boolean fStopRequested = false;

    /** This method creates a panel with the components used to search and
     * display search results. */
    public SearchTab(HelpBrowser parent) {
        fParent = parent;

        Font fontNormal = new Font("SanSerif", Font.PLAIN, 11);

        // Search Type
        final MWLabel searchTypeLabel = new MWLabel(
                        HelpBrowser.sRes.getString("search.search_type"));
        searchTypeLabel.setFont(fontNormal);
        
        fSearchTypeChoice = new MWChoice();
        fSearchTypeChoice.addItem(FULL_TEXT_STRING);
        fSearchTypeChoice.addItem(DOCUMENT_TITLES_STRING);
        fSearchTypeChoice.addItem(GOTO_FUNCTION_STRING);
        fSearchTypeChoice.addItem(TECH_SUPPORT_DATABASE_STRING);
        
        fSearchTypeChoice.setFont(fontNormal);
        fSearchTypeChoice.setName("Search Type");

        MWButton tipsButton = new MyButton(this);
        tipsButton.setLabel(HelpBrowser.sRes.getString(
                        "icecontainer.tips"));
        tipsButton.setFont(fontNormal);
        tipsButton.addActionListener(new TipsButtonActionListener());
        
        MWPanel northPanel = new MWPanel(new BorderLayout(5, 5));
        northPanel.add(searchTypeLabel, BorderLayout.WEST);
        northPanel.add(fSearchTypeChoice, BorderLayout.CENTER);
        northPanel.add(tipsButton, BorderLayout.EAST);

        /* "Search for" row */
        final MWLabel searchForLabel = new MWLabel(
                        HelpBrowser.sRes.getString("search.search_for"));
        searchForLabel.setFont(fontNormal);

        final ActionListener searchListener =
                        new SearchButtonActionListener();

        // The combobox starts with a one-element item array whose single entry is null.
        String[] items = new String[1];
        items[0] = null;
        fSearchTextField = new MWCombobox(null, items);
        fSearchTextField.requestFocus();
        fSearchTextField.setFont(fontNormal);
        fSearchTextField.setName("Search Field");
        fSearchTextField.addActionListener(searchListener);

        // MyButton takes its preferred height from fSearchTextField, so the field must exist
        // before this button is laid out.
        fSearchButton = new MyButton(this);
        fSearchButton.setLabel(HelpBrowser.sRes.getString("search.go")+" ");
        fSearchButton.setFont(fontNormal);
        fSearchButton.addActionListener(searchListener);

        fSearchForPanel = new MWPanel(new BorderLayout(5, 5));
        fSearchForPanel.add(searchForLabel, BorderLayout.WEST);
        fSearchForPanel.add(fSearchTextField, BorderLayout.CENTER);
        fSearchForPanel.add(fSearchButton, BorderLayout.EAST);
        
        /* fPanel1 is used to hold other panels using a BorderLayout */
        MWPanel fPanel1 = new MWPanel();
        fPanel1.setLayout(new BorderLayout(5, 5));
        fPanel1.add(fSearchForPanel, BorderLayout.CENTER);
        fPanel1.add(northPanel, BorderLayout.NORTH);

        // Both lists are built here, but only the search list is added now; showFileList swaps
        // them later.
        fSearchFileList = new SearchFileList(fParent, "Search");
        fGotoFileList = new SearchFileList(fParent, "Goto");

        setLayout(new BorderLayout(5, 5));
        add(fPanel1, BorderLayout.NORTH);
        add(fSearchFileList, BorderLayout.CENTER);
        fShowingSearchFileList = true;
        fShowingWordPanel = false;
    }


    /** Called to create the search databases, one for each product. */
    public void loadData(boolean searchAllProducts) {
        // The order matters: setDocRoot must run before openDatabases, because the opener thread
        // reads fDocRoot to build each index path.
        fSearchAllProducts = searchAllProducts;
        setDocRoot();
        openDatabases();
    }


    /** Called when the doc root has changed; reopens the databases. */
    public void resetDocRoot(String docRoot){
        // Databases opened under the old root are released first. The new root is then read again
        // from HelpPrefs by setDocRoot, not from the argument.
        closeDatabases();
        setDocRoot();
        openDatabases();
    }


    /** Called when the product filter is changed. */
    public void filterChanged(boolean searchAllProducts) {
        // If nothing is open yet, loading starts now and the opener thread calls
        // loadingDataFinished itself; otherwise the parent is told at once.
        if (!fDatabasesOpen) {
            loadData(searchAllProducts);
        } else {
            fParent.loadingDataFinished();
        }
        fSearchAllProducts = searchAllProducts;
        // Every search type except tech support reruns the current query, so the shown results
        // follow the new product filter.
        if( fSearchTypeChoice.getSelectedItem() != TECH_SUPPORT_DATABASE_STRING )
        {
            doSearch();
        }
    }


    /** Called to create the search databases, one for each product. */
    public void openDatabases() {
        // Waiting for an earlier opener before starting a new one keeps two threads from filling
        // fSearchDatabases at the same time.
        if (fDatabasesOpen) return;
        if (fOpenDatabaseThread != null) {
            try {
                fOpenDatabaseThread.join();
            } catch(InterruptedException e) {}
        }

        // The fields stay disabled until OpenDatabaseThread.run calls enableInputFields(true), on
        // both its success and its no-database paths.
        enableInputFields(false);

        String openingMessage = HelpBrowser.sRes.getString("search.opening_db");
        // The "opening" placeholder goes into whichever list is currently shown, and run clears
        // that same list when it finishes.
        if (fShowingSearchFileList) {
            fSearchFileList.clear();
        fSearchFileList.addItem(openingMessage, "", "", null);
        } else {
            fGotoFileList.clear();
            fGotoFileList.addItem(openingMessage, "", "", null);
        }
        /* Create the OpenDBthread and start the thread. When it finishes,
        enableInputFields(true) is called to enable the search fields and the
        text in the file list is cleared. */
        fOpenDatabaseThread = new OpenDatabaseThread(this);
        fOpenDatabaseThread.start();
    }


    /** Enables the components on the search tab. */
    private void enableInputFields(boolean enabled) {
        fSearchTextField.setEnabled(enabled);
        fSearchButton.setEnabled(enabled);
    }


    /** Called to close the search databases. */
    public void closeDatabases() {
        // Wait for any opening thread, so the databases it opens are closed here too.
        if (fOpenDatabaseThread != null) {
            try {
                fOpenDatabaseThread.join();
            } catch(InterruptedException e) {}
        }
        // The check comes after the join, so databases that the opener just finished opening are
        // still closed here.
        if (!fDatabasesOpen) return;

        // Null entries are skipped; each database is closed before the vector is emptied.
        for (int i = 0; i < fSearchDatabases.size(); i++) {
            SearchDatabase db = (SearchDatabase)fSearchDatabases.elementAt(i);
            if (db != null)
                db.close();
        }
        fSearchDatabases.removeAllElements();
        fDatabasesOpen = false;        
    }


    /** Called before loading the search databases to read the doc root from
     * the preferences. */
    private void setDocRoot() {
        fDocRoot = HelpPrefs.getDocRoot();

        /* Convert backward slashes to forward slashes so they will work in the
        browser. */
        if (fDocRoot != null && (!fDocRoot.equals(""))) {
            fDocRootForBrowser = fDocRoot.replace('\\', '/');
        }
        fSearchFileList.setDocRoot(fDocRootForBrowser);
        fGotoFileList.setDocRoot(fDocRootForBrowser);

        this.invalidate();
        this.validate();
    }


    /** Called to display an error message in place of the searchfilelist */
    private void showError(String message) {
        // Remove the last instance of the search or goto file list
        if (fSearchFileList != null && fShowingSearchFileList) {
            this.remove(fSearchFileList);
        } else if (fGotoFileList != null && (! fShowingSearchFileList)) {
            this.remove(fGotoFileList);
        }
        
        Component mess = new MWLabel(message, Label.CENTER);
        mess.setFont(new Font("Dialog", Font.BOLD, 10));
        add(mess, BorderLayout.CENTER);
        
        this.invalidate();
        this.validate();
    }


    /** Called to show or hide the search file list, which shows matches for
     * individual words in the search phrase. */
    public void showSearchFileList(boolean show) {
        // Only the flag changes, followed by a relayout when the requested state differs; no
        // component is added or removed.
        if (!show && fShowingWordPanel) {
            fShowingWordPanel = false;
            this.invalidate();
            this.validate();
        } else if (show && !fShowingWordPanel) {
            fShowingWordPanel = true;
            this.invalidate();
            this.validate();
        }
    }


    /**
     * Reports the flag set by showSearchFileList, not which list showFileList placed in the
     * centre.
     */
    public boolean isShowingSearchFileList() {
        return fShowingWordPanel;
    }


    /** Enables or disables the components on the search panel. */
    private void enableButtons(boolean enabled) {
        fSearchButton.setEnabled(enabled);
        fSearchTextField.setEnabled(enabled);
    }


    private void doGotoFunction() {
        String functionName = fSearchTextField.getText();
        // An empty query returns before anything is disabled, so the controls stay usable.
        if (functionName.equals("")) {
            return;
        }
        Object[] args = new Object[1];
        args[0] = functionName;
        
        // Disable the Search and Search edit field components
        enableButtons(false);
        // These stay disabled until GotoFunctionCallback.completed re-enables them, or are
        // re-enabled below when MATLAB is not available.
        fParent.enableProductFilter(false);

        // The goto list is emptied and shown before the call, so the callback fills a blank list.
        fGotoFileList.clear();
        showSearchFileList(false);
        showFileList("Goto");

        // Only ask MATLAB for the doc location if it is available
        if (Matlab.isMatlabAvailable()) {
            // Asks for one output from doc, which arrives later as a String in
            // GotoFunctionCallback.completed.
            fMatlab.feval("doc", args, 1, 
                            new GotoFunctionCallback(functionName));
        } else {
            enableButtons(true);
            fParent.enableProductFilter(true);
        }
    }
    
    
    private void doSearch() {
        // Dispatches on the chosen search type; full text and titles share doTextSearch and differ
        // only in its titlesOnly flag.
        if (fSearchTypeChoice.getSelectedItem().equals(FULL_TEXT_STRING)) {
            doTextSearch(false);
        } else if (fSearchTypeChoice.getSelectedItem().equals
                   (GOTO_FUNCTION_STRING)) {
            doGotoFunction();
        } else if (fSearchTypeChoice.getSelectedItem().equals(
                    DOCUMENT_TITLES_STRING)) {
            doTextSearch(true);
        } else if (fSearchTypeChoice.getSelectedItem().equals
                   (TECH_SUPPORT_DATABASE_STRING )) {
            // Spaces are replaced by '+' only for the title message; the location is encoded with
            // URLEncoder from the raw text, so for example "fft plot" also becomes "fft+plot"
            // there.
            String query = fSearchTextField.getText().replace( ' ', '+' );
            String location = "http://support.example/search/ice.cgi?query=";
            String title = HelpBrowser.sRes.getString("search.tech_support_title");
            String message = HelpBrowser.getMessage(new Object[]{query}, title);
            fParent.setCurrentLocation( message,
                            location + URLEncoder.encode(fSearchTextField.getText()) );
        }
    }


    /** join()s on the OpenDBThread to ensure the search databases are opened
    before creating the SearchThread. */
    private void doTextSearch(boolean fTitlesOnly) {
        // An empty query does nothing, leaving the previous results in place.
        if (fSearchTextField.getText().equals("")) {
            return;
        }
        // The search list is brought to the front first, so the no-database message or the new
        // results appear in it.
        showFileList("Search");

        if (fOpenDatabaseThread != null) {
            try {
                fOpenDatabaseThread.join(); // wait for thread to finish
            } catch(InterruptedException e) {}
        }
        
        // Exit if no search databases were opened
        if (fSearchDatabases.size() == 0) {
            fSearchFileList.clear();
            fSearchFileList.addItem(HelpBrowser.sRes.getString(
                            "search.no_db_found"), "", "", null);
            return;
        }

        // If there is a SearchThread currently running then join on it
        if (fSearchThread != null && fSearchThread.isAlive()) {
            // Setting the flag makes the running thread leave its database loop early. The join
            // then ensures that only one SearchThread writes to fSearchFileList at a time.
            fStopRequested = true;
            try {
                fSearchThread.join();
            } catch(InterruptedException e) {}
        }
        // The constructor clears fStopRequested on this thread before start, so a stop meant for
        // the old thread does not affect the new one.
        fSearchThread = new SearchThread(this, fTitlesOnly);
        fSearchThread.start();
    }


    /** Called to display the search or goto file list in the middle of the
     * search tab components. */
    public void showFileList(String list) {
        // A swap happens only when the requested list is not already showing; any other string
        // just triggers a relayout.
        if (list.equals("Search") && (! fShowingSearchFileList)) {
            this.remove(fGotoFileList);
            this.add(fSearchFileList, BorderLayout.CENTER);
            fShowingSearchFileList = true;
        } else if (list.equals("Goto") && fShowingSearchFileList) {
            this.remove(fSearchFileList);
            this.add(fGotoFileList, BorderLayout.CENTER);
            fShowingSearchFileList = false;
        }
        this.invalidate();
        this.validate();
    }

    /**
     * Runs off the event thread and writes SearchTab's fields directly: fSearchDatabases, the file
     * lists and fDatabasesOpen.
     */
    private static class OpenDatabaseThread extends Thread {
        private SearchTab searchTab;

        /** This block is run before the thread is started; it clears the
        previously opened databases. */
        OpenDatabaseThread(SearchTab loader) {
            // The constructor runs on the caller's thread before start, closing and removing
            // whatever databases are still in the vector.
            searchTab = loader;
            for (int i = 0; i < searchTab.fSearchDatabases.size(); i++)
                ((SearchDatabase)searchTab.fSearchDatabases.elementAt(i)).close();
            searchTab.fSearchDatabases.removeAllElements();
        }


        /** Opens a search database and adds it to the Vector fSearchDatabases
         *
         * @param directory the directory name in the doc root directory
         * @param product the product name for the database
         */
        private void openDatabase(String directory, String product) {
            // For a product directory such as "signal", the path becomes fDocRoot plus the
            // platform separator plus "signal/index.db", converted with StringUtils.fromJavaPath.
            String dbDir = searchTab.fDocRoot+HelpBrowser.fSeparator+directory;
            String dbName = StringUtils.fromJavaPath
                (dbDir+"/"+"index.db");
            File db = new File(dbName);
            // Products without an index file are skipped without any message.
            if (!db.exists()) {
                return;
            }
            SearchDatabase sdb = new SearchDatabase(dbName, directory, product);
            if (sdb != null) {
                sdb.open();
            }
            // A database whose getFile is null after open is reported on standard output and is
            // not added.
            if (sdb == null || sdb.getFile() == null) {
                String message = HelpBrowser.getMessage(new Object[]{dbName},
                                HelpBrowser.sRes.getString(
                                                "search.cound_not_open_db"));
                System.out.println(message);
                return;
            }
            searchTab.fSearchDatabases.addElement(sdb);
        }


        public void run() {
            /* Opens the search database of each product in the
            HelpProductList. */
            Vector allProducts = HelpProductList.getProductList();
            // Each product in HelpProductList is tried in order, so fSearchDatabases follows the
            // product list's order.
            for (int i = 0; i < allProducts.size(); i++) {
                ProductNameObject pno = (ProductNameObject)allProducts.elementAt(i);
                openDatabase(pno.getDirectory(), pno.getName());
            }
            // Returning here leaves fDatabasesOpen false, but the inputs are enabled and
            // loadingDataFinished is called.
            if (searchTab.fSearchDatabases.size() == 0) {
                searchTab.fSearchFileList.clear();
                searchTab.fSearchFileList.addItem(HelpBrowser.sRes.getString(
                                "search.no_db_found"), "", "", null);
                searchTab.enableInputFields(true);
                searchTab.fParent.loadingDataFinished();
                return;
            }
            // Removes the "opening" placeholder from whichever list openDatabases wrote it to.
            if (searchTab.fShowingSearchFileList) {
                searchTab.fSearchFileList.clear();
            } else {
                searchTab.fGotoFileList.clear();
            }
            searchTab.enableInputFields(true);
            // fDatabasesOpen is set only on this path, after at least one database has been added.
            searchTab.fDatabasesOpen = true;
            searchTab.fParent.loadingDataFinished();
        }
    }


    /** Button whose preferred height follows the height of the search
    field. */        
    private static class MyButton extends MWButton {
        private SearchTab searchTab;
        /** Sets the size of this button to the height of the search field
            and a width of 30 pixels. */
        public Dimension getPreferredSize()
        {
            /** first, start from the minimum size: */
            final Dimension superDimension = super.getMinimumSize();

            /** now overwrite its height value, and set the width to 30. */
            superDimension.height = searchTab.fSearchTextField.getPreferredSize().height;
            // The width is fixed at 30 pixels, while the height tracks the search field's
            // preferred height.
            superDimension.width = 30;
            return superDimension;
        }

        MyButton(SearchTab tab)
        {
            super();
            searchTab = tab;
        }
    }


    private class TipsButtonActionListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                    // Opens the search-tips topic in the parent browser, using the parent's frame.
                    fParent.displayTopic(null, "matlab_env", "matlabenvironment_searchtips",
                                                                                            ((MWContainer)fParent).getFrame());
            }
    }

    
/** Shows a dialog for adding a product to the search databases. */
    private class AddToDBListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
        MWDialog dialog = new MWDialog(((MWContainer)SearchTab.this).getFrame(),
                                            "Database Properties - New Product", true);
                    Container row1Panel = new MWPanel(new BorderLayout(5,0));
                    MWLabel row1Label = new MWLabel("Name of product:");
                    row1Panel.add(row1Label, BorderLayout.WEST);
                    MWTextField row1TextField = new MWTextField();
                    row1Panel.add(row1TextField, BorderLayout.CENTER);

                    Container row2Panel = new MWPanel(new BorderLayout(5,0));
                    MWLabel row2Label = new MWLabel("Documentation folder:");
                    row2Panel.add(row2Label, BorderLayout.WEST);
                    MWTextField row2TextField = new MWTextField();
                    row2Panel.add(row2TextField, BorderLayout.CENTER);

                    GridLayout gl = new GridLayout(2,1);
                    gl.setVgap(8);
                    MWPanel mainPanel = new MWPanel(gl);
                    mainPanel.setInsets(new Insets(8,5,8,5));
                    mainPanel.add(row1Panel);
                    mainPanel.add(row2Panel);

                    // Place the components in the dialog.
                    MWButton okButton = new MWButton("Generate database file");
                    MWPanel button1Panel = new MWPanel(new BorderLayout(5,5));
                    button1Panel.add(mainPanel, BorderLayout.NORTH);
                    button1Panel.add(okButton, BorderLayout.SOUTH);
                    dialog.add(button1Panel);
                    dialog.setSize(400,120);
        
                    // Show the dialog.
                    dialog.setVisible(true);
                    dialog.addWindowListener(new MWWindowActivater(dialog));
        }
    }

    
    private static class SearchThread extends Thread {
        private SearchTab searchTab;
        private boolean fTitlesOnly;
        
        // This block is run before the thread is started
        SearchThread(SearchTab tab, boolean fTitlesOnly) {
            searchTab = tab;
            this.fTitlesOnly = fTitlesOnly;
            // Running in the constructor means the flag is cleared before start, while the caller
            // still holds control.
            searchTab.fStopRequested = false;
        }
        
        public void run() {
            String searchFor;
            // Old results are cleared before the query text is read, so each run fills a fresh
            // list.
            searchTab.fSearchFileList.clear();
            String matchingFiles[];
            int totalMatches = 0;
            searchFor = searchTab.fSearchTextField.getText();

            // Parse words in searchFor into a String array
            Vector words = new Vector();
            // Splits on spaces after trimming. For example, " fast  fourier " gives "fast" and
            // then "fourier", because each remainder is trimmed again. An empty query yields one
            // empty word.
            String remaining = searchFor.trim();
            int i = remaining.indexOf(' ');
            while (i != -1) {
                words.addElement(remaining.substring(0, i));
                remaining = remaining.substring(i+1).trim();
                i = remaining.indexOf(' ');
            }
            words.addElement(remaining.trim());
            int numWords = words.size();
            String match[] = new String[numWords];
            for (int w = 0; w < numWords; w++) {
                // Lowercased copies are passed to updateFileList for matching, and are also used
                // in the status text.
                match[w] = ((String)words.elementAt(w)).toLowerCase();
            }

            /* Update the word list for each product's search database. Add the
            filenames in those lists to the file list. */
            for (int db = 0; db < searchTab.fSearchDatabases.size() &&
                            !searchTab.fStopRequested; db++) {
                SearchDatabase oneDatabase = (SearchDatabase)
                searchTab.fSearchDatabases.elementAt(db);
                String curProduct = HelpProductList.getProductName(
                                oneDatabase.getProductDirectory());
                if (searchTab.fSearchAllProducts ||
                                HelpPrefs.isProductSelected(curProduct)) {
                    // Passes true for any non-empty query; this only sets the word-panel flag.
                    searchTab.showSearchFileList(!searchFor.equals(""));

                    // Lookup results for this one database.
                    matchingFiles = oneDatabase.updateWordList(searchFor);
                    if (matchingFiles.length > 0) {
                        // updateFileList's return value is added to the total that chooses between
                        // the no-match row and the status count.
                        totalMatches += searchTab.fSearchFileList.updateFileList(
                                        curProduct, matchingFiles, match, fTitlesOnly);
                    }
                }
            }
            // With no hits a "no matches" row is added; otherwise the trailing blank line left
            // after the last product's block is removed.
            if (totalMatches == 0) {
                searchTab.fSearchFileList.addItem(HelpBrowser.sRes.getString(
                                "search.no_matches_found"), "", "", null);
            } else {
                searchTab.fSearchFileList.removeLastBlankLine();
            }
            // Rebuilds the query for the status bar, so "Fast Fourier" gives "fast, fourier" with
            // "words", and a single word uses "word".
            searchFor = "";
            for (i = 0; i < match.length; i++) {
                if (i > 0) searchFor += ", ";
                searchFor += match[i];
            }
            String foundIn = "word";
            if (match.length > 1) foundIn = "words";
            String num = String.valueOf(totalMatches);
            String msg = HelpBrowser.getMessage(new Object[]
                {num, foundIn, searchFor},
                                HelpBrowser.sRes.getString("search.hit_message"));
            searchTab.fParent.setStatusText(msg);
        }
    }


    private class SearchButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String searchFor = fSearchTextField.getText();
            // The combobox history is rebuilt on every submit, so the query just run is placed at
            // index 0.
            if (!fSearchTextField.contains(searchFor)) {
                fSearchTextField.addItem(searchFor);
            }
            if (fSearchTextField.contains(searchFor, true)) {
                fSearchTextField.removeItem(searchFor, true);
            }
            String[] oldItems = fSearchTextField.getItems();
            // The new array is one longer than what remains after the removal, with the query
            // first followed by the remaining items in their order.
            String[] items = new String[oldItems.length+1];
            items[0] = searchFor;
            for (int alpha = 0; alpha < oldItems.length; alpha++) {
                items[alpha+1] = oldItems[alpha];
            }
            fSearchTextField.setItems(items);
            
            doSearch();
        }
    }

    
    private class GotoFunctionCallback implements CompletionObserver {
        private String fFuncName;
        
        public GotoFunctionCallback(String funcName) {
            fFuncName = funcName;
        }
        
        
        public void completed(int nargout, Object results) {
            // The doc result is a String of paths; only the segments that end with ';' are treated
            // as documentation pages.
            String s = (String)results;
            String name;
            String productPath;
            int start;
            if (s != null) {
                s = s.trim();
                name = "";
                String shortName = s;
                start = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ';') {
                        // For example, with fDocRoot "D:\doc" the segment "D:\doc\signal\ref\fft"
                        // becomes "signal/ref/fft.html". Its directory is "signal/ref", and
                        // trimming "/ref" leaves "signal" as the product key.
                        shortName = s.substring(start, i).replace('\\', '/');
                        shortName =
                            shortName.substring(fDocRoot.length()+1)+".html";
                        String productDir = shortName.substring(0,
                            shortName.lastIndexOf('/'));
                        if (productDir.endsWith("/ref")) {
                            productDir = productDir.substring(0,
                                                              productDir.length()-4);
                        }
                        name = HelpProductList.getProductName(productDir);
                        // Pages from products outside the filter are dropped unless all products
                        // are being searched.
                        if (fSearchAllProducts || HelpPrefs.isProductSelected(name)) {
                            fGotoFileList.addItem(fFuncName, name,
                                shortName, fGotoFileList.getDefaultIcon());
                        }
                        // The next segment begins just after this ';'.
                        start = i+1;
                    }
                }
                
                /* No doc page was found; derive the product from the path
                below the MATLAB root. */
                if (name.equals("")) {
                    // On Windows both sides are lowercased, so the root-prefix test ignores case.
                    productPath = Matlab.matlabRoot();
                    if (PlatformInfo.isWindows()) {
                        productPath = productPath.toLowerCase();
                        shortName = shortName.toLowerCase();
                    }
                    int pathLen = productPath.length();
                    if ((shortName.length() > pathLen) &&
                        (shortName.substring(0, pathLen).equals(productPath))) {
                        // The product is taken from the original text below the root, up to the
                        // second '/'. For example, "toolbox/signal/fft.m" gives "toolbox/signal";
                        // with only one '/', it takes the part up to the first.
                        shortName = s.replace('\\', '/');
                        shortName = shortName.substring(pathLen+1);
                        int end = shortName.indexOf('/',shortName.indexOf('/')+1);
                        if (end == -1) {
                            end = shortName.indexOf('/');
                        }
                        name = shortName.substring(0, end);
                    }
                    // A name ending in "matlab" maps to "MATLAB"; any other name is looked up in
                    // HelpProductList. The resulting row targets "helpwin" rather than an HTML
                    // page.
                    if (name.endsWith("matlab")) {
                        name = "MATLAB";
                    } else {
                        name = HelpProductList.getProductName(name);
                    }
                    if (fSearchAllProducts || HelpPrefs.isProductSelected(name)) {
                        fGotoFileList.addItem(fFuncName, name, "helpwin",
                            fGotoFileList.getDefaultIcon());
                    }
                }
            }
            
            // The not-found row appears when doc returned null or when every entry was filtered
            // out.
            if (fGotoFileList.getItemCount() == 0) {
                fGotoFileList.addItem(fFuncName,
                    HelpBrowser.sRes.getString("search.not_found"), "", null);
            } else {
                fGotoFileList.selectFirstItem(false);
            }
            fGotoFileList.refresh();

            // Re-enables the controls that doGotoFunction disabled before the call.
            enableButtons(true);
            fParent.enableProductFilter(true);
        }
    }
}
