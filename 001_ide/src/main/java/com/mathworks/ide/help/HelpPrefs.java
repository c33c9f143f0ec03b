/*
 * Builds the help preferences panel, where the user chooses where documentation is read from (a
 * local folder, a CD-ROM folder or a web address), which products the help filter shows, the PDF
 * reader path and the contents auto-sync option. The constructor fills each control from stored
 * preferences. Combobox edits, browse dialogs and source checkbox changes move a directory to the
 * top of its list and, through resetDocRootForFilter, reseed the product filter when the effective
 * doc root changes. Nothing is written until commitPrefsChanges calls savePrefs on the most
 * recently created panel. The static getters read the same preference keys for the rest of the
 * help browser, and sSelectedProducts caches the selected product list between saves.
 */
package com.mathworks.ide.help;

import com.mathworks.ide.editor.VertFlowLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Vector;

public class HelpPrefs extends MWPanel  // Preferences class that has the LocalPanel and the PDFPanel
{

    /**
     * Most recent panel from createPrefsPanel; commitPrefsChanges saves only this one.
     */
    private static HelpPrefs sPrefsPanel = null;

    private MWExclusiveGroup fDocSourceGroup = new MWExclusiveGroup();
    
    private MWCheckbox fLocalCheckbox;
    private MWCheckbox fCdromCheckbox;
    private MWCheckbox fWebCheckbox;
    private MWCheckbox fAutosyncCheckbox;
    private MWCombobox fLocalCombobox;
    private MWCombobox fCdromCombobox;
    private MWCombobox fWebCombobox;
    private MWTextField fPdfInputField;
    private MyDirBrowseButton fDirBrowseButton;
    private MyDirBrowseButton fCdromBrowseButton;
    private ProductFilterPanel fProductFilterPanel;

    /**
     * Set to true by savePrefs and read through getResult.
     */
    private boolean fResult;
    private String  fCurrentLocalDir;
    private String  fCurrentCdromDir;
    private String  fCurrentWebDir;
    /**
     * Doc root as last stored; savePrefs writes HelpDocRoot only when the new root differs from
     * this.
     */
    private String  fCurrentDocRoot;
    /**
     * Doc root the product filter was last seeded from; resetDocRootForFilter reseeds only when
     * the dialog's root differs from it.
     */
    private String  fCurrentDocRootInDialog;
    private boolean fCurrentAutosyncPref;
    /**
     * The semicolon-separated preference is split into names. With no stored preference this is
     * the single entry "MATLAB". savePrefs refreshes it.
     */
    private static String[] sSelectedProducts = getDirectoryPrefs( Prefs.getStringPref("HelpSelectedProducts",
                                                                                "MATLAB") );
    
    private HelpPrefs()
    {
 
	// One shared listener of each kind: every source checkbox reseeds the filter when it changes,
	// and every combobox moves an entered directory to the top of its list.
	CheckboxItemListener checkboxListener = new CheckboxItemListener();
	DirectoryActionListener directoryListener = new DirectoryActionListener();

	fLocalCheckbox = new MWCheckbox( HelpBrowser.sRes.getString("prefs.docroot1"), true, fDocSourceGroup);
	fLocalCheckbox.setBehavior(1);
	fLocalCheckbox.addItemListener(checkboxListener);
        // Stored as a semicolon-joined list with the current choice first, so element 0 is the
        // selected directory. The default is the help folder under the MATLAB root.
        String[] localDirs = getDirectoryPrefs( Prefs.getStringPref("HelpLocalDirectory", 
	                                              Matlab.matlabRoot() + HelpBrowser.fSeparator + "help") );	
	final String localDir = localDirs[ 0 ];

	fLocalCombobox = new MWCombobox(localDir, localDirs);
	fLocalCombobox.setTextEditable(true);
	fLocalCombobox.setRestrictWidth (false);
	fLocalCombobox.addActionListener (directoryListener);

	MWPanel localComboPanel = new MWPanel( new BorderLayout(5, 5) );
	localComboPanel.add((Component)fLocalCombobox, BorderLayout.CENTER);

	// On platform 2 no browse button is made, so fDirBrowseButton stays null there.
	if (PlatformInfo.getPlatform() != 2) {
            fDirBrowseButton = new MyDirBrowseButton(this, "...");
            fDirBrowseButton.addActionListener(new DirectoryBrowseButtonListener());
            MWToolTip sToolTip3 = new MWToolTip(fDirBrowseButton, HelpBrowser.sRes.getString("prefs.pdf_browse_helpdir") );
            localComboPanel.add((Component)fDirBrowseButton, BorderLayout.EAST);
	}

	MWPanel localPanel = new MWPanel( new BorderLayout() );
	// On platform 2 the local checkbox is not shown and the combo panel keeps its default insets.
	if (PlatformInfo.getPlatform() != 2) {
            localComboPanel.setInsets(new Insets(5, 17, 5, 5));
            localPanel.setInsets(new Insets(7, 0, 0, 0));
            localPanel.add((Component)fLocalCheckbox, BorderLayout.NORTH);
	}
        localPanel.add((Component)localComboPanel, BorderLayout.SOUTH);

        fCdromCheckbox = new MWCheckbox(HelpBrowser.sRes.getString("prefs.docroot2"), false, fDocSourceGroup);
        fCdromCheckbox.setBehavior(1);
	fCdromCheckbox.addItemListener(checkboxListener);

        // Element 0 is the last chosen CD-ROM directory, following the same list format as the
        // local directory.
        String[] cdromDirs = getDirectoryPrefs(Prefs.getStringPref("HelpCDROMDirectory"));
        final String cdromDir = cdromDirs[0];

        fCdromCombobox = new MWCombobox(cdromDir, cdromDirs);
        fCdromCombobox.setTextEditable(true);
        fCdromCombobox.setRestrictWidth (false);
        fCdromCombobox.addActionListener (directoryListener);

        MWPanel cdromComboPanel = new MWPanel( new BorderLayout(5, 5) );
        cdromComboPanel.setInsets(new Insets(5, 17, 5, 5));
        cdromComboPanel.add((Component)fCdromCombobox, BorderLayout.CENTER);

        if (PlatformInfo.getPlatform() != 2) {
            fCdromBrowseButton = new MyDirBrowseButton(this, "...");
            fCdromBrowseButton.addActionListener(new CdromBrowseButtonListener());
            MWToolTip sToolTip4 = new MWToolTip(fCdromBrowseButton, HelpBrowser.sRes.getString("prefs.pdf_browse_cdromdir") );
            cdromComboPanel.add((Component)fCdromBrowseButton, BorderLayout.EAST);
        }

        MWPanel cdromPanel = new MWPanel(new BorderLayout());
        cdromPanel.setInsets(new Insets(7, 0, 0, 0));
        cdromPanel.add((Component)fCdromCheckbox, BorderLayout.NORTH);
        cdromPanel.add((Component)cdromComboPanel, BorderLayout.SOUTH);

        fWebCheckbox = new MWCheckbox(HelpBrowser.sRes.getString("prefs.docroot3"), false, fDocSourceGroup);
        fWebCheckbox.setBehavior(1);
        // The web option offers one fixed address; the combobox is editable so that another can be
        // typed.
        final String[] webDirs = {"http://www.vendor.example/doc"};
	final String webURL = "http://www.vendor.example/doc";

        fWebCombobox = new MWCombobox(webURL, webDirs);
        fWebCombobox.setTextEditable(true);
	fWebCombobox.addActionListener (directoryListener);

        MWPanel webComboPanel = new MWPanel( new BorderLayout() );
        webComboPanel.setInsets(new Insets(5, 17, 5, 5));
        webComboPanel.add((Component)fWebCombobox, BorderLayout.CENTER);

        MWPanel webPanel = new MWPanel(new BorderLayout());
        webPanel.setInsets(new Insets(7, 0, 0, 0));
        webPanel.add((Component)fWebCheckbox, BorderLayout.NORTH);
        webPanel.add((Component)webComboPanel, BorderLayout.SOUTH);

	// Both start equal, so the first resetDocRootForFilter call reseeds only if the user picks a
	// different root.
	fCurrentDocRoot = HelpPrefs.getDocRoot();
	fCurrentDocRootInDialog = fCurrentDocRoot;

	// 0 = local, 1 = CD-ROM, 2 = web
	int docsource = Prefs.getIntegerPref("HelpDocSourceType", 0);
        // Values outside 0 to 2 leave the local checkbox selected, since it was created checked.
        if (docsource == 0)
            fDocSourceGroup.setSelectedItem(fLocalCheckbox);
        else if (docsource == 1)
            fDocSourceGroup.setSelectedItem(fCdromCheckbox);
        else if (docsource == 2)
            fDocSourceGroup.setSelectedItem(fWebCheckbox);

	MWGroupbox docLocationPanel = new MWGroupbox(HelpBrowser.sRes.getString("prefs.doc_location"), 0);
        docLocationPanel.setMargins(new Insets(5, 5, 5, 5));

	// One row (local only) on platform 2, otherwise two rows (local and CD-ROM)
        if (PlatformInfo.getPlatform() == 2) {
            docLocationPanel.setLayout(new GridLayout(1, 1));
	    docLocationPanel.add(localPanel);
        }
        else {
            docLocationPanel.setLayout(new GridLayout(2, 1));
            docLocationPanel.add(localPanel);
            docLocationPanel.add(cdromPanel);
        }

        String pdfReader = HelpPrefs.getPdfReader();
        fPdfInputField = new MWTextField();
        fPdfInputField.setText( pdfReader );
        // Collapses the selection to the start so that the loaded path is not shown highlighted.
        fPdfInputField.setSel( 0, 0 );

        MWButton pdfBrowseButton = new MyButton(this, "...");
        pdfBrowseButton.addActionListener(new PDFBrowseActionListener());
        MWToolTip sToolTip2 = new MWToolTip(pdfBrowseButton, HelpBrowser.sRes.getString("prefs.pdf_browse_title") );

        MWGroupbox pdfReaderPanel = new MWGroupbox( HelpBrowser.sRes.getString("prefs.pdf_reader"), 0);
        pdfReaderPanel.setLayout( new BorderLayout(5, 5));
        pdfReaderPanel.add( fPdfInputField, BorderLayout.CENTER );
        pdfReaderPanel.add( pdfBrowseButton, BorderLayout.EAST );
        pdfReaderPanel.setMargins(new Insets(5, 5, 5, 5));

	fProductFilterPanel = new ProductFilterPanel(false);
	// Seeded from the cached product list for the stored doc root, not from a temporary list.
	fProductFilterPanel.seedProductFilterPanel(HelpProductList.getProductList(), HelpPrefs.getDocRoot());

	fAutosyncCheckbox = new MWCheckbox(HelpBrowser.sRes.getString("prefs.sync_option"), true);
        // Kept so that savePrefs can skip writing the preference when the checkbox is unchanged.
        fCurrentAutosyncPref = Prefs.getBooleanPref("HelpAutosyncContents", true);
        fAutosyncCheckbox.setState(fCurrentAutosyncPref);

	MWGroupbox miscPanel = new MWGroupbox(HelpBrowser.sRes.getString("prefs.general"), 0);
        miscPanel.setLayout( new BorderLayout(5, 5) );
        miscPanel.add( fAutosyncCheckbox, BorderLayout.CENTER );
        miscPanel.setMargins(new Insets(5, 5, 5, 5));

        // Main panel
        VertFlowLayout vertFlow = new VertFlowLayout(3, 10, 10);
        // Stretches each group box to the full panel width.
        vertFlow.setMaximizeHorizontally(true);
        this.setLayout(vertFlow);
        this.setInsets( new Insets(0, 0, 0, 0) );

        this.add(docLocationPanel);
        this.add(fProductFilterPanel);
	this.add(pdfReaderPanel);
        this.add(miscPanel);
    }

    /**
     * Each call builds a fresh panel from the current preferences and replaces the static
     * reference, so only the latest panel can be committed.
     */
    public static MWPanel createPrefsPanel()
    {
	if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
	}
        sPrefsPanel = new HelpPrefs();
	return sPrefsPanel;
    }

    /**
     * Does nothing if no panel has been created yet.
     */
    public static void commitPrefsChanges() {
        if (sPrefsPanel != null) {
            sPrefsPanel.savePrefs();
	}
    }
    

    /**
     * Registers the same listener for each of the three font-related keys, so it is notified when
     * any of them changes.
     */
    public static void addFontListeners(PrefListener pListener ) {

        Prefs.addListener(pListener, "GeneralFont");
        Prefs.addListener(pListener, "HelpNavigatorFont");
        Prefs.addListener(pListener, "HelpUseDesktopFont");

    }

    /**
     * The platform-specific default path is used only when HelpPDF_Reader has never been stored.
     */
    public static String getPdfReader() {
        String defaultPdfReader = "d:\\Applications\\Acrobat\\AcroRd32.exe";
        if( PlatformInfo.getPlatform() == 2) {
            defaultPdfReader = "acroread";
        }
        return Prefs.getStringPref("HelpPDF_Reader", defaultPdfReader);
    }

    public static Font getHtmlBrowserFixedFont() {
	Font font = new Font("Monospaced", Font.PLAIN, 12);
        return Prefs.getFontPref("HelpHTML_Browser_FixedFont", font );
    }    

    public static Font getHtmlBrowserProportionalFont() {
	Font font = new Font("SansSerif", Font.PLAIN, 12);
        return Prefs.getFontPref("HelpHTML_Browser_ProportionalFont", font); 	
    }

    public static String[] getSelectedProducts()
    {
	return sSelectedProducts;
    }

    /**
     * Linear scan with an exact, case-sensitive match against the cached list. It does not consult
     * areAllProductsSelected.
     */
    public static boolean isProductSelected(String productName)
    {
	for ( int i = 0; i < sSelectedProducts.length; i++ ) {
            if ( sSelectedProducts[i].equals(productName) )
		return true;
	}
	return false;
    }

    public static boolean areAllProductsSelected()
    {
	// Defaults to true except in the student version.
	return ( Prefs.getBooleanPref("HelpSearchShowAllProducts", (!Matlab.isStudentVersion()) ) );
    }    

    /**
     * Reads the stored source type. A value of 0 gives the first local directory (default: the
     * help folder under the MATLAB root), 1 gives getCDRomPath, and 2 or any other value gives an
     * empty string.
     */
    public static String getDocRoot()
    {
        String slash = HelpBrowser.fSeparator;
	String docRoot = "";

        int docsource = Prefs.getIntegerPref("HelpDocSourceType", 0);
        String localDir = Matlab.matlabRoot() + slash + "help";
        if (docsource == 0) {
            localDir = getDirectoryPrefs(Prefs.getStringPref("HelpLocalDirectory", localDir))[0];
            docRoot = localDir;
        }
        if (docsource == 1) {
	    docRoot = getCDRomPath();
        }
        if (docsource == 2) {
            docRoot = "" ;
        }

	return docRoot;
    }
    
    public static String getCDRomPath()
    {
	String defaultPath = "";
        // Only when getPlatform returns 1 is there a non-empty default; otherwise an unset
        // preference yields "".
        if (PlatformInfo.getPlatform() == 1) {
	    defaultPath = "z:\\help";
	}
	return getDirectoryPrefs( Prefs.getStringPref("HelpCDROMDirectory", defaultPath))[0];
    }

     /**
      * Splits on every semicolon and keeps empty pieces: "a;b;" gives {"a","b",""} and "" gives
      * {""}. The result always has at least one element, which is why callers can read [0].
      */
     public static String[] getDirectoryPrefs(String directoryPref)
    {
	int before = 0;
	int semiloc = 0;
	Vector v = new Vector();
	
	while ( (semiloc = directoryPref.indexOf(";", before)) != -1 ) {
	    v.addElement(directoryPref.substring(before, semiloc));
	    before = semiloc + 1;
	}
	v.addElement(directoryPref.substring(before, directoryPref.length()));
	String[] results = new String[v.size()];
	for (int i = 0; i < v.size(); i++)
	    results[i] = (String)v.elementAt(i);

	return results;
    }

    /**
     * Puts directory first and keeps the other old items in their order, dropping any copy of
     * directory and any empty entry. Example: items {"x","","y"} with "y" gives length 3, since
     * "y" is already present; the loop keeps only "x", so pos ends at 2 and the list is trimmed to
     * {"y","x"}.
     */
    private void addDirectoryToCombobox(MWCombobox combo, String directory)
    {
	String[] oldItems = combo.getItems();
	int length = oldItems.length;
	
	if ( !(combo.contains(directory)) ) { // Save as bonified additional dir if not already in list.
	    length++;
	}
	String[] newItems = new String[length];
	newItems[0] = directory;
	
	int pos = 1; // Position in temp.
	for ( int i = 0; i < oldItems.length; i++ ) {
	    if ( !(oldItems[i].equals(newItems[0])) && !(oldItems[i].equals("")) ) { // Avoid dups, emptys.
		newItems[pos++] = oldItems[i];
	    }
	}
	if ( pos < length ) { // Drop slots left over from skipped dups and emptys.
	    String[] trimmed = new String[pos];
	    System.arraycopy(newItems, 0, trimmed, 0, pos);
	    newItems = trimmed;
	}
	combo.setItems(newItems);
	
        // Called after every list change, so retyping the selected source's directory also reseeds
        // the filter.
        resetDocRootForFilter();
    }

    /**
     * Picks the root the same way savePrefs does, but only updates the in-dialog filter; nothing
     * is stored.
     */
    private void resetDocRootForFilter()
    {
	String docRoot = "";
	int docsource = -1;
	
	if (fLocalCheckbox.getState()) {
	    docRoot = fLocalCombobox.getText();
	    docsource = 0;
	}
	else if (fCdromCheckbox.getState()) {
	    docRoot = fCdromCombobox.getText();
	    docsource = 1;
	}
	else if (fWebCheckbox.getState()) {
	    docRoot = fWebCombobox.getText();
	    docsource = 2;
	}
	
	// On Windows, separators are normalised before the comparison, so "c:/doc" and "c:\doc" count
	// as the same root.
	if ( PlatformInfo.isWindows() ) {
	    docRoot = docRoot.replace('/', '\\');
        }
	
	// fProductFilterPanel is assigned late in the constructor, so the null check covers calls that
	// arrive before it exists. The filter is seeded from a temporary list, which leaves the cached
	// product list untouched.
	if ( !(docRoot.equals(fCurrentDocRootInDialog)) && fProductFilterPanel != null ) {
	    Vector prodsAtGranularity = HelpProductList.buildTempProductList(docRoot);
	    fProductFilterPanel.seedProductFilterPanel(prodsAtGranularity, docRoot);
	    fCurrentDocRootInDialog = docRoot;
	}
    }

    public boolean getResult() 
    {
	return fResult;
    }

    public void setResult(boolean result) 
    {
	fResult = result;
    }

    /**
     * The source is chosen by which exclusive checkbox is on. If none is on, docsource stays -1
     * and the root is empty.
     */
    private void savePrefs()
    {
        String docRoot = "";
        int docsource = -1;

        if (fLocalCheckbox.getState()) {
            docRoot = fLocalCombobox.getText();
            docsource = 0;
        }
        else if (fCdromCheckbox.getState()) {
            docRoot = fCdromCombobox.getText();
            docsource = 1;
        }
        else if (fWebCheckbox.getState()) {
            docRoot = fWebCombobox.getText();
            docsource = 2;
        }

	if (PlatformInfo.isWindows()) {
	    docRoot = docRoot.replace('/', '\\');
        }
	// Written on every save, even when unchanged.
	Prefs.setIntegerPref("HelpDocSourceType", docsource);

	// Both lists are saved whichever source is selected, each with its typed text first.
	saveDirectoryPrefs("HelpLocalDirectory", fLocalCombobox.getText(), fLocalCombobox.getItems(), true);
	saveDirectoryPrefs("HelpCDROMDirectory", fCdromCombobox.getText(), fCdromCombobox.getItems(), true);

        if ( (!docRoot.equals(fCurrentDocRoot)) ) {
            Prefs.setStringPref("HelpDocRoot", docRoot);
            fCurrentDocRoot = docRoot;
        }

        String pdfPath = fPdfInputField.getText();
	if (PlatformInfo.isWindows()) {
	    pdfPath = pdfPath.replace('/', '\\');
        }
	Prefs.setStringPref("HelpPDF_Reader", pdfPath);

	boolean autosync = fAutosyncCheckbox.getState();
	// True only when the checkbox differs from the stored value, that is, when autosync !=
	// fCurrentAutosyncPref.
	if ( (!autosync == fCurrentAutosyncPref) ) {
	    Prefs.setBooleanPref("HelpAutosyncContents", autosync);
	    fCurrentAutosyncPref = autosync;
        } 

	// Runs after the other preferences are written. The cache is then re-read so that
	// getSelectedProducts and isProductSelected match the stored value.
	fProductFilterPanel.savePrefs();
	sSelectedProducts = getDirectoryPrefs( Prefs.getStringPref("HelpSelectedProducts", "MATLAB") );

        fResult = true;    
    }

    /**
     * Joins selection and then the first maxItems entries of items with semicolons, skipping
     * entries equal to selection or empty. The limit caps how many items are scanned, not how many
     * are written. Example: selection "c" and items {"a","c","","b"} give "c;a;b". The preference
     * is written only if the joined text differs from the stored one.
     */
    public static void saveDirectoryPrefs(String prefName, String selection, String[] items, boolean returnMaximum5)
    {
	int maxItems = 5;   // # items to be saved, at most
	// When returnMaximum5 is false or there are fewer than five items, every item is scanned.
	if ( !returnMaximum5 || (items.length < 5) ) {
	    maxItems = items.length;
	}	
	String combined = selection;
	for (int i = 0; i < maxItems; i++) {
	    if ( ((!items[i].equals(selection)) && (!items[i].equals(""))) ){	
		combined = combined + ";" + items[i];
	    }
	}

	if ( PlatformInfo.isWindows() ) {
	    combined = combined.replace('/', '\\');
        }

	if (!combined.equals(Prefs.getStringPref(prefName)) ) {
	    Prefs.setStringPref(prefName, combined);
	}	
    }


    private class DirectoryActionListener implements ActionListener
    {
	public void actionPerformed(ActionEvent e)
	{
	    MWCombobox combo = (MWCombobox)e.getSource();
	    String directory = combo.getText();
	    // Strips a single trailing separator, so "d:\doc\" becomes "d:\doc", and writes it back to
	    // the field before the list is reordered.
	    if ( directory.endsWith("/") || directory.endsWith("\\") ) {
		directory = directory.substring(0, directory.length() - 1);
		combo.setText(directory);
	    }
	    addDirectoryToCombobox(combo, directory);
        }
    }
    
    private class CheckboxItemListener implements ItemListener
    {
	public void itemStateChanged(ItemEvent e)
	{
	    resetDocRootForFilter();
	}
    }

    private class PDFBrowseActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent fe)
        {
            FileDialog fd = new FileDialog(getFrame(), HelpBrowser.sRes.getString("prefs.pdf_browse_title"),
                                           FileDialog.LOAD);
            // FileDialog is modal, so getFile is read after the user closes it; null means the
            // dialog was cancelled.
            fd.show();
            String name = fd.getFile();
            if (name != null)
            {
                // Joins the chosen directory and file name into an absolute path for the text
                // field.
                File pdfFile = new File(fd.getDirectory(), name);
                fPdfInputField.setText(pdfFile.getAbsolutePath());
            }
        }
    }

    private class DirectoryBrowseButtonListener implements ActionListener
    {
	public void actionPerformed(ActionEvent fe)
	{
	    // One listener plays two roles. A click on the button starts the native folder browser
	    // with this listener as the callback, and the later event from that browser, which has a
	    // different source, carries the chosen path as its action command.
	    if (fe.getSource() == fDirBrowseButton) {
		NativeJava.browseForFolder( fLocalCheckbox, 
	                                HelpBrowser.sRes.getString("prefs.font.select_a_directory"), this );
	    }
	    else if (fe.getID() == ActionEvent.ACTION_PERFORMED) //Value of fe changes to the nativeJava
	    {
		String result = fe.getActionCommand();
		// Results of length 0 or 1 are ignored.
		if ( result != null && result.length() > 1) {
		    fLocalCombobox.setText(result);
		    addDirectoryToCombobox(fLocalCombobox, result);
		}
            }
        }
    }

    private class CdromBrowseButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent fe)
        {
            // Same two-step pattern as the local browse listener, but it updates the CD-ROM
            // combobox.
            if (fe.getSource() == fCdromBrowseButton) {
                NativeJava.browseForFolder( fLocalCheckbox, 
                                            HelpBrowser.sRes.getString("prefs.font.select_a_directory"), this );
            }
            else if (fe.getID() == ActionEvent.ACTION_PERFORMED) //Value of fe changes to the nativeJava
            {
                String result = fe.getActionCommand();
                if ( result != null && result.length() > 1) {
		    fCdromCombobox.setText(result);
		    addDirectoryToCombobox(fCdromCombobox, result);
		}
            }
        }
    }

    private static class MyButton extends MWButton {
        private HelpPrefs owner;
        public MyButton(HelpPrefs owner, String name) {
            super(name);
            this.owner = owner;
        }

        /**
         * Reports the minimum size as preferred so that the "..." button stays narrow beside the
         * text field.
         */
        public Dimension getPreferredSize() {
            Dimension ds = getMinimumSize();
            return ds;
        }
    }

    private static class MyDirBrowseButton extends MWButton
    {
	private HelpPrefs owner;
	public MyDirBrowseButton(HelpPrefs owner, String name)
	{
	    super(name);
	    this.owner = owner;
	}
	
	/**
	 * Uses the minimum width with the local combobox's height, so the button lines up with the
	 * combobox in its row.
	 */
	public Dimension getPreferredSize()
	{
	    Dimension ds = getMinimumSize();
	    ds.height = owner.fLocalCombobox.getPreferredSize().height;
	    return ds;
	}
    }
}
