package com.mathworks.ide.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* HelpPrefs implements support for the Help section of the Preferences
* dialog. This includes the documentation location, the product filter
* and the general (contents autosynchronization) settings.
* <P>
* Note that on Unix platforms (except Macintosh) the PDF Reader preference
* panel is added.
*/
public class HelpPrefs 
    extends MWPanel
{
    //--------------------------------------------------------------------
    // STATIC DATA AND CONSTANTS
    //--------------------------------------------------------------------

    // Keep a static reference to the object returned by createPrefsPanel,
    // so that the data may be saved when we receive a commmit notification.
    private static HelpPrefs sPrefsPanel = null;


    //--------------------------------------------------------------------
    // OBJECT DATA AND CONSTANTS
    //--------------------------------------------------------------------

    // Other object data.
    private MWExclusiveGroup fDocSourceGroup = new MWExclusiveGroup();
    private MWCombobox fLocalCombobox;
    private MWCombobox fCdromCombobox;
    private MWCombobox fWebCombobox;
    private MWCheckbox fLocalCheckbox;
    private MWCheckbox fCdromCheckbox;
    private MWCheckbox fWebCheckbox;
    private MWCheckbox fAutosyncCheckbox;
    private MWTextField fPdfInputField;

    private MyDirBrowseButton fDirBrowseButton;
    private MyDirBrowseButton fCdromBrowseButton;

    private boolean fResult;
    private String fCurrentLocalDir;
    private String fCurrentCdromDir;
    private String fCurrentWebDir;
    private String fCurrentDocRoot;
    private String fCurrentDocRootInDialog;
    private boolean fCurrentAutosyncPref;

    private MWPanel fNoProductsPanel;
    private MWPanel fValidProductsPanel;
    private MWPanel fProdFilterGroupbox;

    private static String [] sSelectedProducts;
    private static boolean sAutosyncPref;

    /**
     * The same key is used by the constructor, getDocRoot, savePrefs and changeDocroot, so
     * changing it moves all of them to a new preference.
     */
    private static String sLocalDirPrefString = "HelpLocalDirectory_R13";

    static {
        // Set up our internal static preference structures.
        String defaultSelectedProducts = "MATLAB";
        // Only the default is extended. A stored HelpSelectedProducts value overrides it. This
        // block runs once, at class initialization.
        if (Matlab.isStudentVersion()) {
            defaultSelectedProducts = defaultSelectedProducts 
            + ";Release Notes;Simulink;Symbolic Math Toolbox;Stateflow;Communications Toolbox;Control System Toolbox;DSP Blockset;Excel Link;Image Processing Toolbox;Neural Network Toolbox;Optimization Toolbox;Signal Processing Toolbox;Statistics Toolbox;Wavelet Toolbox";
        }
        String pref = Prefs.getStringPref("HelpSelectedProducts", defaultSelectedProducts);
        sSelectedProducts = HelpPrefs.getDirectoryPrefs(pref);
        sAutosyncPref = Prefs.getBooleanPref("HelpAutosyncContents", true);
    }

    /**
    * Construct a new HelpPrefs object, which implements our panel of choices
    * in the HelpBrowser section of the Preferences GUI.
    */
    private HelpPrefs() {
        // Construct the listener objects our GUI controls will use.
        CheckboxItemListener checkboxListener = new CheckboxItemListener();
        DirectoryActionListener dirActionListener = new DirectoryActionListener();

        // Construct buttons for choosing among the Local Copy, CD-Rom, and
        // Web Copy options. Allow the user to type the directory of a Local
        // Copy of the help.
        fLocalCheckbox = new MWCheckbox(HelpBrowser.sRes.getString("prefs.docroot1"), true, fDocSourceGroup);
        fLocalCheckbox.setBehavior(1);
        fLocalCheckbox.addItemListener(checkboxListener);
        String prefValue = Matlab.matlabRoot() + HelpBrowser.fSeparator + "help";
        // Most recent entry first. The default is matlabRoot/help when no history is stored.
        String [] prefs = HelpPrefs.getDirectoryPrefs(Prefs.getStringPref(sLocalDirPrefString, prefValue));
        String firstDir = prefs[0];
        String [] combo1Array = this.constructValidHistoryList(prefs);

        fLocalCombobox = new MWCombobox(firstDir, combo1Array);
        fLocalCombobox.setTextEditable(true);
        fLocalCombobox.setRestrictWidth(false);
        fLocalCombobox.setSuppressTemporarySelections(true);
        fLocalCombobox.addActionListener(dirActionListener);

        MWPanel localAndButton = new MWPanel(new BorderLayout(5, 5));
        localAndButton.add(fLocalCombobox, "Center");
        fDirBrowseButton = new MyDirBrowseButton(this, "...");
        fDirBrowseButton.addActionListener(new DirectoryBrowseButtonListener());
        new MWToolTip(fDirBrowseButton, HelpBrowser.sRes.getString("prefs.pdf_browse_helpdir"));
        localAndButton.add(fDirBrowseButton, "East");

        // Except on platform 2, where the local-copy checkbox is omitted,
        // pad the panel and add the checkbox over the local combobox.
        MWPanel localPanel = new MWPanel(new BorderLayout());

        // On platform 2 the local-copy checkbox is left out and the extra padding is not applied.
        if (PlatformInfo.getPlatform() != 2) {
            localAndButton.setInsets(new Insets(5, 17, 5, 5));
            localPanel.setInsets(new Insets(7, 0 ,0 ,0 ));
            localPanel.add(fLocalCheckbox, "North");
        }
        localPanel.add(localAndButton, "South");

        // Set up the CD-Rom checkbox.
        fCdromCheckbox = new MWCheckbox(HelpBrowser.sRes.getString("prefs.docroot2"), false, fDocSourceGroup);
        fCdromCheckbox.setBehavior(1);
        fCdromCheckbox.addItemListener(checkboxListener);

        // Construct the combo box for the CD-Rom directory.
        prefs = HelpPrefs.getDirectoryPrefs(Prefs.getStringPref("HelpCDROMDirectory"));
        firstDir = prefs[0];
        String [] combo2Array = this.constructValidHistoryList(prefs);

        fCdromCombobox = new MWCombobox(firstDir, combo2Array);
        fCdromCombobox.setTextEditable(true);
        fCdromCombobox.setRestrictWidth(false);
        fCdromCombobox.setSuppressTemporarySelections(true);
        fCdromCombobox.addActionListener(dirActionListener);

        // Construct a panel for our CD-Rom combobox and browse button.
        MWPanel cdromAndButton = new MWPanel(new BorderLayout(5, 5));
        cdromAndButton.setInsets(new Insets(5, 17, 5, 5));
        cdromAndButton.add(fCdromCombobox, "Center");

        // setComboState relies on this button existing whenever the platform is not 2.
        if (PlatformInfo.getPlatform() != 2) {
            fCdromBrowseButton = new MyDirBrowseButton(this, "...");
            fCdromBrowseButton.addActionListener(new CdromBrowseButtonListener());
            new MWToolTip(fCdromBrowseButton, HelpBrowser.sRes.getString("prefs.pdf_browse_cdromdir"));
            cdromAndButton.add(fCdromBrowseButton, "East");
        }

        MWPanel cdromPanel = new MWPanel(new BorderLayout());
        cdromPanel.setInsets(new Insets(7, 0 ,0 ,0 ));
        cdromPanel.add(fCdromCheckbox, "North");
        cdromPanel.add(cdromAndButton, "South");

        // Set up the Web Copy button.
        fWebCheckbox = new MWCheckbox(HelpBrowser.sRes.getString("prefs.docroot3"), false, fDocSourceGroup);
        fWebCheckbox.setBehavior(1);
        String[] combo3Array = {"http://docs.example/doc"};
        fWebCombobox = new MWCombobox("http://docs.example/doc", combo3Array);
        fWebCombobox.setTextEditable(true);
        fWebCombobox.addActionListener(dirActionListener);

        // Construct a panel for the web combo box.
        MWPanel webPanel = new MWPanel(new BorderLayout());
        webPanel.setInsets(new Insets(5, 17, 5, 5));
        webPanel.add(fWebCombobox, "Center");

        MWPanel webIt = new MWPanel(new BorderLayout());
        webIt.setInsets(new Insets(7, 0 ,0 ,0 ));
        webIt.add(fWebCheckbox, "North");
        webIt.add(webPanel, "South");

        // Seeded from the stored docroot so that resetDocRootForFilter reacts only to values that
        // differ from it.
        fCurrentDocRoot = this.getDocRoot();
        fCurrentDocRootInDialog = fCurrentDocRoot;

        // 0 is local, 1 is CD-Rom and 2 is web. Any other value leaves the local checkbox
        // selected, because it was constructed with state true.
        int docSourceType = Prefs.getIntegerPref("HelpDocSourceType", 0);
        if (docSourceType == 0)
            fDocSourceGroup.setSelectedItem(fLocalCheckbox);
        else if (docSourceType == 1)
            fDocSourceGroup.setSelectedItem(fCdromCheckbox);
        else if (docSourceType == 2)
            fDocSourceGroup.setSelectedItem(fWebCheckbox);

        // Update the combo boxes, setting them enabled or disabled in
        // light of the selected check box.
        this.setComboState();

        // Set up the overall group box for the doc-location controls.
        MWGroupbox docGroupbox =
            new MWGroupbox(HelpBrowser.sRes.getString("prefs.doc_location"), 0);
        docGroupbox.setMargins(new Insets(5, 5, 5, 5));

        // On Unix only the local panel is shown. The CD-Rom controls are still built, because
        // setComboState and savePrefs use them.
        if (PlatformInfo.isUnix()) {
            docGroupbox.setLayout(new GridLayout(1, 1));
            docGroupbox.add(localPanel);
        } else {
            docGroupbox.setLayout(new GridLayout(2, 1));
            docGroupbox.add(localPanel);
            docGroupbox.add(cdromPanel);
        }

        // Now set up the Products Filter panel.
        fProdFilterGroupbox =
            new MWGroupbox(HelpBrowser.sRes.getString("filter.products_to_include"), 0);
        fProdFilterGroupbox.setLayout(new BorderLayout(5, 5));

        // Set up the valid products panel.
        fValidProductsPanel = new MWPanel(new BorderLayout());
        MWPanel filterLabels = new MWPanel(new GridLayout(2, 1));
        filterLabels.setInsets(new Insets(0, 5, 0, 0));

        filterLabels.add(new MWLabel(HelpBrowser.sRes.getString("prefs.product_filter_text1")));
        filterLabels.add(new MWLabel(HelpBrowser.sRes.getString("prefs.product_filter_text2")));

        MWPanel outerButtonPanel = new MWPanel(new BorderLayout(5, 5));
        outerButtonPanel.setInsets(new Insets(5, 5, 5, 5));
        MWButton filterButton = new MWButton(HelpBrowser.sRes.getString("prefs.select_products"));
        filterButton.addActionListener(new ProdFilterActionListener());

        outerButtonPanel.add(filterButton, "Center");
        fValidProductsPanel.add(filterLabels, "Center");
        fValidProductsPanel.add(outerButtonPanel, "East");

        // Set up the "no products found" panel.
        fNoProductsPanel = new MWPanel(new BorderLayout(5, 5));
        fNoProductsPanel.add(new IconPanel(this), "West");
        MWPanel noProductsText = new MWPanel(new GridLayout(2, 1));
        noProductsText.setInsets(new Insets(0, 5, 0, 0));

        noProductsText.add(new MWLabel(HelpBrowser.sRes.getString("filter.no_products_found_check_docroot1")));
        noProductsText.add(new MWLabel(HelpBrowser.sRes.getString("filter.no_products_found_check_docroot2")));

        fNoProductsPanel.add(noProductsText, "Center");
        
        // Add the correct panel to our groupbox.
        if (isValidDocroot(fCurrentDocRoot)) {
            fProdFilterGroupbox.add(fValidProductsPanel, "Center");
            fProdFilterGroupbox.setName("ValidProducts");
        }
        else {
            fProdFilterGroupbox.add(fNoProductsPanel, "Center");
            fProdFilterGroupbox.setName("NoProducts");
        }

        // Add the Autosynchronize check box panel.
        fAutosyncCheckbox = new MWCheckbox(HelpBrowser.sRes.getString("prefs.sync_option"), true);
        fAutosyncCheckbox.setState(sAutosyncPref);

        MWGroupbox autoGroupbox =
            new MWGroupbox(HelpBrowser.sRes.getString("prefs.general"), 0);
        autoGroupbox.setLayout(new BorderLayout(5, 5));
        autoGroupbox.add(fAutosyncCheckbox, "Center");
        autoGroupbox.setMargins(new Insets(5, 5, 5, 5));

        this.setLayout(new MWGridLayout(0, 1, 8, 8, 131072));
        this.add(docGroupbox);
        this.add(fProdFilterGroupbox);

        // On Unix (except Macintosh), add a PDF Reader preference panel. Put
        // the currently preferred PDF reader into a text field, and add a
        // browse button to the right for finding and choosing another.
        if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh()) {
            String pdfReader = HelpPrefs.getPdfReader();

            fPdfInputField = new MWTextField();
            fPdfInputField.setText(pdfReader);
            fPdfInputField.setSel(0,0);

            MWButton pdfBrowseButton = new MyButton(this, "...");
            pdfBrowseButton.addActionListener(new PDFBrowseActionListener());
            new MWToolTip(pdfBrowseButton, HelpBrowser.sRes.getString("prefs.pdf_browse_title"));

            MWGroupbox pdfGroupbox =
                new MWGroupbox(HelpBrowser.sRes.getString("prefs.pdf_reader"), 0);
            pdfGroupbox.setLayout(new BorderLayout(5, 5));
            pdfGroupbox.add(fPdfInputField, "Center");
            pdfGroupbox.add(pdfBrowseButton, "East");
            pdfGroupbox.setMargins(new Insets(5, 5, 5, 5));

            this.add(pdfGroupbox);
        }

        this.add(autoGroupbox);
    }

    /**
    * We don't want to add preferences that point to non-existant or
    * non-valid documentation trees to the combo box.  So check to see
    * if the most recent preference points to a valid doc tree. If it does
    * not, return a history list without this first element.
    *
    * @param prefs array of the history preferences (most recent listed first)
    * @returns the history list, without the first element if that one
    * is not a valid docroot (null if it was the only element)
    */
    private String[] constructValidHistoryList(String[] prefs){

        // prefs always has at least one entry when it comes from getDirectoryPrefs, so this length
        // is never negative. Only the first entry is checked. ["bad", "a", "b"] gives ["a", "b"],
        // ["bad"] gives null, and a valid first entry returns prefs itself, including any invalid
        // later entries.
        String[] comboArray = new String[prefs.length-1];

        boolean changedPrefs = false;
        if (prefs.length == 1){
            if (!isValidDocroot(prefs[0])){
                comboArray = null;
                changedPrefs = true;
            }
        }
        else{
            if (!isValidDocroot(prefs[0])){
                for(int i=0;i<comboArray.length;i++){
                    comboArray[i] = prefs[i+1];
                }
                changedPrefs = true;
            }

        }
        if (changedPrefs){
            return comboArray;
        }
        else{
            return prefs;
        }
    }

    /**
    * Validates the current docroot in the dialog and shows the matching
    * panel (valid products or "no products found") in the filter groupbox.
    */
    private void  getProductFilterPanel(){

        // The groupbox name records which panel is showing. It must match the names set in the
        // constructor, or no swap happens.
        if (isValidDocroot(fCurrentDocRootInDialog)) {
            // Are we currently displaying the "No Products" panel?
            if (fProdFilterGroupbox.getName().equals("NoProducts")) {
                fProdFilterGroupbox.remove(fNoProductsPanel);
                fProdFilterGroupbox.add(fValidProductsPanel, "Center");
                // Invalidating and then validating the whole panel makes the layout pick up the
                // swapped child.
                fProdFilterGroupbox.invalidate();
                this.validate();
                fProdFilterGroupbox.setName("ValidProducts");
            }
        }
        else if (fProdFilterGroupbox.getName().equals("ValidProducts")) {
            fProdFilterGroupbox.remove(fValidProductsPanel);
            fProdFilterGroupbox.add(fNoProductsPanel, "Center");
            fProdFilterGroupbox.invalidate();
            this.validate();
            fProdFilterGroupbox.setName("NoProducts");
        }
    }

    /**
     * Create a new preferences panel and remember it for a later commit.
     */
    public static MWPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }

        // Each call replaces the remembered panel, so a commit saves only the most recently
        // created one.
        sPrefsPanel = new HelpPrefs();
        return sPrefsPanel;
    }

     /**
     * Cause the data in our Preferences GUI to be saved back out to our
     * preference store.
     */
     public static void commitPrefsChanges(boolean save) {
        // Does nothing when save is false or before any panel has been created.
        if (save && (sPrefsPanel != null)) {
            sPrefsPanel.savePrefs();
        }
    }

    /**
     * Adds listeners to the font preferences.
     *
     * @param prefListener  The PrefListener to add.
     */
    public static void addFontListeners(PrefListener prefListener) {
        Prefs.addListener(prefListener, "GeneralFont");
        Prefs.addListener(prefListener, "HelpNavigatorFont");
        Prefs.addListener(prefListener, "HelpUseDesktopFont");
    }

    /**
     * Return the pathname of the user's preferred external PDF reader.
     *
     * @return  On non-Windows platforms, the pathname of the preferred
     * PDF reader. On Windows, the Acrobat path reported by NativeJava.
     */
    public static String getPdfReader() {
        // On other platforms the default is "acroread" when no preference is stored.
        if (PlatformInfo.isWindows())
            return NativeJava.getAcrobatPath();
        else
            return Prefs.getStringPref("HelpPDF_Reader", "acroread");
    }

    public static boolean useIce50()
    {
        // True when the stored value is 5 or when none is stored.
        return (Prefs.getIntegerPref("HelpIceBrowserVersion_R13", 5) == 5) ? true : false;
    }

    /**
    * Get a pointer to our internal static variable containing the list of
    * currently selected products.
    */
    public static String[] getSelectedProducts() {
        // Returns the shared array itself, so changes made through it affect the static state.
        return sSelectedProducts;
    }

    /**
    * Set a pointer in our internal static variable containing the list of
    * currently selected products.
    */
    public static void setSelectedProducts(String[] selected) {
        // Stores the reference only. It does not write the preference store, and the next
        // savePrefs replaces it from the store.
        sSelectedProducts = selected;
    }

    /**
    * Indicate whether the input name is in the list of currently selected
    * products.
    */
    public static boolean isProductSelected(String prodname) {
        // Exact, case-sensitive match against each selected name.
        for (int i = 0; i < sSelectedProducts.length; i++) {
            if (sSelectedProducts[i].equals(prodname)) {
                return true;
            }
        }
        return false;
    }

    /**
    * Return true if "Show All Products" was indicated in the preferences.
    */
    public static boolean areAllProductsSelected() {
        // Defaults to true, except in the student version.
        return Prefs.getBooleanPref("HelpSearchShowAllProducts", !Matlab.isStudentVersion());
    }

    /**
    * Return the documenation root directory, taking into account the
    * selected documentation source. If the Local Copy source is selected,
    * this method returns the local documentation root directory; for the
    * CD-Rom it returns the CD-Rom path, and for the web an empty string.
    */
    public static String getDocRoot() {
        // The web source and any unknown source type give an empty string.
        int docSourceType;
        String docroot = "";
        docSourceType = Prefs.getIntegerPref("HelpDocSourceType", 0);
        String prefValue = Matlab.matlabRoot() + HelpBrowser.fSeparator + "help";

        // If Local Copy is what the user wants, use it. Otherwise,
        // check whether CD-Rom or Web is indicated, and set things
        // up accordingly.
        if (docSourceType == 0) {
            String [] prefs = HelpPrefs.getDirectoryPrefs(Prefs.getStringPref(sLocalDirPrefString, prefValue));
            docroot = prefs[0];
        }
        else if (docSourceType == 1) {
            docroot = HelpPrefs.getCDRomPath();
        }
        else if (docSourceType == 2) {
            docroot = "";
        }
        return docroot;
    }

    /**
    * Return the most recent CD-Rom help path from the preference store.
    * If none is stored, the default is z:\help on Windows and an empty
    * string elsewhere.
    */
    public static String getCDRomPath() {
        String cdromPath = "";

        if (PlatformInfo.getPlatform() == 1) {
            cdromPath = "z:\\help";
        }        
        // A stored history wins over the default. Only its first entry is returned.
        String [] cdRom = HelpPrefs.getDirectoryPrefs(Prefs.getStringPref("HelpCDROMDirectory", cdromPath));
        return cdRom[0];
    }

    /**
    * Return a boolean value indicating whether a contents autosynchronization
    * should take place automatically.
    */
    public static boolean getAutosyncPref() {
        return sAutosyncPref;
    }

    /**
    * Split a semicolon-separated preference value into its entries.
    */
    public static String [] getDirectoryPrefs(String pref){
        // Always returns at least one entry, which callers rely on when they read element 0
        // without a length check. Empty pieces are kept: "" gives [""], "a;;b" gives ["a", "",
        // "b"], and a trailing ";" adds a final "". The input must not be null.
        int startPos = 0;
        int endPos = 0;
        Vector tempPrefs = new Vector();
        
        while ((endPos = pref.indexOf(";", startPos)) != -1) {
            tempPrefs.addElement(pref.substring(startPos, endPos));
            startPos = endPos + 1;
        }
        tempPrefs.addElement(pref.substring(startPos, pref.length()));

        String [] docs = new String[tempPrefs.size()];
        for (int i = 0; i < tempPrefs.size(); i++){
            docs[i] = (String)tempPrefs.elementAt(i);
        }
       
       return docs;
    }

    /**
    * Put the input string at the top of the combo box, removing any
    * other copy of it and any empty entries.
    */
    private void addDirectoryToCombobox(MWCombobox comboBox, String filename) {
        // Use backslashes on Windows.
        if (PlatformInfo.isWindows())
            filename = filename.replace('/', '\\');

        String [] origComboList = comboBox.getItems();
        int size = origComboList.length;

        // Make room for the new item only if the combo box doesn't
        // already contain it.
        if (!comboBox.contains(filename))
            size++;
        String [] newComboList = new String[size];

        // Insert the input string into the first position of the array.
        newComboList[0] = filename;
        int indx = 1;
        for (int i = 0; i < origComboList.length; i++) {
            // Drops the existing copy of the new entry and any empty entries. Adding "b" to ["a",
            // "b", "c"] gives ["b", "a", "c"], and adding "d" gives ["d", "a", "b", "c"].
            if (!origComboList[i].equals(newComboList[0])
                && !origComboList[i].equals(""))
                newComboList[indx++] = origComboList[i];
        }
        comboBox.setItems(newComboList);
        // Adding an entry may change the docroot the dialog points at, so the filter panel is
        // refreshed.
        this.resetDocRootForFilter();
    }

    /**
    * From the dialog callbacks, when we want to change the docroot
    * in HelpPrefs.
    */
    private void applyDocroot(String docroot, MWCombobox sourceCombo) {
       // Only one trailing separator is removed.
       if (docroot.endsWith("/") || docroot.endsWith("\\")) {
            docroot = docroot.substring(0, docroot.length() - 1);
        }
        // Invalid paths never enter the history list, but the filter panel is still refreshed so
        // that it can switch to "no products found".
        if (isValidDocroot(docroot)){
            addDirectoryToCombobox(sourceCombo, docroot);
        }
        else{
            this.resetDocRootForFilter();
        }
    }

    /**
    * Ensure that the input is a valid documentation root, that is, there
    * is at least one product with docs in the input directory.
    */
    private static boolean isValidDocroot(String docroot) {
       // Valid means the product list built for this directory is non-empty. The list is rebuilt
       // on every call.
       if (HelpProductList.buildTempProductList(docroot).size() > 0) {
           return true;
       }
       else {
           return false;
       }
    }

    /**
     * Reads the docroot the dialog currently points at, according to the selected source. It swaps
     * the filter panel only when that value differs from the last one seen, so repeated events for
     * the same root do nothing.
     */
    private void resetDocRootForFilter(){
        String root = "";
        int sourceType = -1;
        if (fLocalCheckbox.getState()) {
            sourceType = 0;
            root = fLocalCombobox.getText().trim();
        }
        else if (fCdromCheckbox.getState()) {
            sourceType = 1;
            root = fCdromCombobox.getText().trim();
        }
        else if (fWebCheckbox.getState()) {
            sourceType = 2;
            root = fWebCombobox.getText().trim();
        }
        // Fix up Windows forward slashes
        if (PlatformInfo.isWindows()) {
            root = root.replace('/', '\\');
        }
        if (!root.equals(fCurrentDocRootInDialog)){
            fCurrentDocRootInDialog = root;
            this.getProductFilterPanel();
        }
    }

    /**
    * Return true once the preferences from this panel have been saved.
    */
    public boolean getResult() {
        return fResult;
    }

    /**
    * Set the result flag of this panel.
    */
    public void setResult(boolean result) {
        fResult = result;
    }


    //--------------------------------------------------------------------
    // INTERNAL HELPER FUNCTIONS
    //--------------------------------------------------------------------

    /**
    * Set the enable states of the two Documentation Location combo boxes
    * according to the state of the Local Copy and CD-Rom radio buttons.
    */
    private void setComboState() {
        // fCdromBrowseButton is created only when the platform is not 2, so on platform 2 this
        // would dereference null. The web combobox is never enabled or disabled here.
        if (PlatformInfo.getPlatform() != 2) {
            boolean isLocal = fLocalCheckbox.getState();
            fLocalCombobox.setEnabled(isLocal);
            fDirBrowseButton.setEnabled(isLocal);
            fCdromCombobox.setEnabled(!isLocal);
            fCdromBrowseButton.setEnabled(!isLocal);
        }
    }

    /**
    * Put back the preferences indicated by the user in this panel.
    */
    private void savePrefs() {
        // Save the selected docroot and its source type to the preferences
        // store.
        String docRoot = "";
        int sourceType = -1;
        MWCombobox comboBox = null;
        if (fLocalCheckbox.getState()) {
            sourceType = 0;
            docRoot = fLocalCombobox.getText().trim();
            comboBox = fLocalCombobox;
        }
        else if (fCdromCheckbox.getState()) {
            sourceType = 1;
            docRoot = fCdromCombobox.getText().trim();
            comboBox = fCdromCombobox;
        }
        else if (fWebCheckbox.getState()) {
            sourceType = 2;
            docRoot = fWebCombobox.getText().trim();
            comboBox = fWebCombobox;
        }

        // Fix up Windows forward slashes, just to be sure.
        if (PlatformInfo.isWindows()) {
            docRoot = docRoot.replace('/', '\\');
        }

        // Slashes are converted before the trailing separator is removed, so "C:/help/" becomes
        // "C:\help\" and then "C:\help". This keeps the value in the same form as the stored
        // docroot, which the next comparison needs.
        if (docRoot.endsWith("/") || docRoot.endsWith("\\")) {
            docRoot = docRoot.substring(0, docRoot.length() - 1);
        }

        // History and source type are written only when the docroot differs from the stored one.
        // The second argument is the whole stored history string; when none is stored, it is the
        // new docroot.
        if (!this.getDocRoot().equals(docRoot)) {
            if (sourceType == 0) {
                HelpPrefs.saveLocalPref(docRoot, Prefs.getStringPref(HelpPrefs.sLocalDirPrefString, docRoot));
            }
            else if (sourceType == 1) {
                HelpPrefs.saveCdromPref(docRoot, Prefs.getStringPref("HelpCDROMDirectory", docRoot));
            }
        }

        // Add this docroot to the combo box, even if we didn't change it.
        this.applyDocroot(docRoot, comboBox);

        // Now save the PDF Reader preference on Unix.
        if (PlatformInfo.isUnix() && fPdfInputField != null) {
            Prefs.setStringPref("HelpPDF_Reader", fPdfInputField.getText());
        }

        // Now save the Autosynchronization preference.
        boolean autoSync = fAutosyncCheckbox.getState();
        // True only when the checkbox differs from the cached value, so the store is written only
        // on a real change.
        if (autoSync == !sAutosyncPref) {
            Prefs.setBooleanPref("HelpAutosyncContents", autoSync);
            sAutosyncPref = autoSync;
        }

        // Update our local static variable containing the preference for
        // selected documentation products
        String pref = Prefs.getStringPref("HelpSelectedProducts", "MATLAB");
        sSelectedProducts = HelpPrefs.getDirectoryPrefs(pref);

        // Marks the panel as saved, which getResult reports.
        fResult = true;
    }

    /**
    * Save the local copy directory history and the docroot. The Doc Source
    * preference type is also saved.
    */
    private static void saveLocalPref(String docRoot, String oldDocRoot) {
        HelpPrefs.saveDirectoryPrefs(sLocalDirPrefString, docRoot,  oldDocRoot, true);
        Prefs.setIntegerPref("HelpDocSourceType", 0);
        Prefs.setStringPref("HelpDocRoot", docRoot);
    }

    private static void saveCdromPref(String docRoot, String oldDocRoot) {
        HelpPrefs.saveDirectoryPrefs("HelpCDROMDirectory", docRoot,  oldDocRoot, true);
        Prefs.setIntegerPref("HelpDocSourceType", 1);
        Prefs.setStringPref("HelpDocRoot", docRoot);
    }

    /**
    * Store the passed directory first in the given preference, followed by
    * the distinct old entries (at most five when onlyValid is set).
    */
    static void saveDirectoryPrefs(String prefType, String passedDir,  String oldDirs, boolean onlyValid){
        
        String prefValue;     
        String currRoot;
        String oldRoot;
        
        StringTokenizer oldRoots = new StringTokenizer(oldDirs, ";");
        oldRoots.countTokens();
     
        int tokenCount;
        // When onlyValid is set, only the first five old entries are examined, so the stored list
        // has at most six entries. Empty tokens from ";;" never reach the loop because
        // StringTokenizer skips them.
        if (!onlyValid || (oldRoots.countTokens()<5 )){
           tokenCount = oldRoots.countTokens();
        }
        else{
           tokenCount = 5;             
        }

        // Get rid of forward slashes in Windows passed directory
        if (PlatformInfo.isWindows()){
            passedDir = passedDir.replace('/', '\\');
        }
        
        currRoot=passedDir;
     
        int i=0;
        // The result starts with passedDir, followed by the old entries in their stored order.
        // Empty entries, copies of passedDir and entries that are not valid doc roots are dropped,
        // except that the selected-products preference keeps invalid entries. With old
        // "C:\a;D:\h;E:\b" and passedDir "D:\h", both others valid, the result is
        // "D:\h;C:\a;E:\b".
        while (oldRoots.hasMoreTokens()&& (i<tokenCount)){
            oldRoot = oldRoots.nextToken();

            if (oldRoot.equals(passedDir)){
                oldRoot = "";
            }
            if (!oldRoot.equals(currRoot) && !oldRoot.equals("") && (isValidDocroot(oldRoot) || (prefType == "HelpSelectedProducts"))){
                currRoot+=(";"+oldRoot);
            }
            i++;
        }

        //Now update the actual preferences
        prefValue = currRoot;
        // Writes only when the value differs from what is stored, so an unchanged history does not
        // trigger a preference update.
        if (!prefValue.equals(Prefs.getStringPref(prefType))) {
            Prefs.setStringPref(prefType, prefValue);
        }
    }

    public static void changeDocroot(String newDocroot, int docSourceType){
        // The trailing separator is removed before trimming. Source types other than 0 and 1 save
        // nothing.
        if (newDocroot.endsWith("/") || newDocroot.endsWith("\\")) {
            newDocroot = newDocroot.substring(0, newDocroot.length() - 1);
        }
        if (docSourceType==0){
            String localDir = Prefs.getStringPref(sLocalDirPrefString);
            saveLocalPref(newDocroot.trim(),localDir);
        }
        else{
            if (docSourceType==1){
                String cdrom = Prefs.getStringPref("HelpCDROMDirectory");
                saveCdromPref(newDocroot.trim(),cdrom);
            }
        }

    }


    //--------------------------------------------------------------------
    // INTERNAL LISTENER OBJECTS
    //--------------------------------------------------------------------

    /**
    * We use this listener for all the radio buttons, so we can reset the
    * states of the combo boxes in one place.
    */
    private class CheckboxItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent evt) {
            HelpPrefs.this.resetDocRootForFilter();
            HelpPrefs.this.setComboState();
        }
    }

    /**
    * We use this listener to transfer to the PDF Reader text field 
    * the selected path from a file dialog.
    */
    private class PDFBrowseActionListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            FileDialog fd =
                new FileDialog(HelpPrefs.this.getFrame(), HelpBrowser.sRes.getString("prefs.pdf_browse_title"),
                               FileDialog.LOAD);
            fd.show();
            // FileDialog is modal and returns null from getFile when the user cancels, so the
            // field is left unchanged.
            String selectedFile = fd.getFile();
            if (selectedFile != null) {
                File chosenFile = new File(fd.getDirectory(), selectedFile);
                fPdfInputField.setText(chosenFile.getAbsolutePath());
            }
        }
    }

    /**
    * Opens a folder chooser for the local directory browse button and
    * applies the folder chosen there to the local combo box.
    */
    private class DirectoryBrowseButtonListener
    implements ActionListener
    {
        /**
         * This listener is also passed to the folder chooser as its callback. The chosen folder
         * comes back through this method with a source other than the button. Results of one
         * character or less are ignored.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == fDirBrowseButton){
                MJFolderChooser.browseForFolder(
                    fLocalCheckbox,
                    HelpBrowser.sRes.getString("prefs.font.select_a_directory"),
                    this);
            }
            else{
                if (evt.getID() == ActionEvent.ACTION_PERFORMED) {
                    String command = evt.getActionCommand();
                    if (command != null && command.length() > 1) {
                        fLocalCombobox.setText(command);
                        HelpPrefs.this.applyDocroot(command, fLocalCombobox); 
                    }
                }
            }
        }
          
    }

    /**
    * Opens a folder chooser for the CD-Rom browse button and applies the
    * folder chosen there to the CD-Rom combo box.
    */
    private class CdromBrowseButtonListener
    implements ActionListener
    {
        /**
         * Same pattern as the local browse listener, but the result goes to the CD-Rom combobox.
         */
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == fCdromBrowseButton){
                MJFolderChooser.browseForFolder(
                    fLocalCheckbox,
                    HelpBrowser.sRes.getString("prefs.font.select_a_directory"),
                    this);
            }
            else{
                if (evt.getID() == ActionEvent.ACTION_PERFORMED) {
                    String command = evt.getActionCommand();
                    if (command != null && command.length() > 1) {
                        fCdromCombobox.setText(command);
                        HelpPrefs.this.applyDocroot(command, fCdromCombobox);
                    }
                }
            }
        }
    }


    /**
    * Applies the directory selected or typed in one of the combo boxes.
    */
    private class DirectoryActionListener
    implements ActionListener
    {
        public void actionPerformed(ActionEvent evt) {
            // Shared by all three comboboxes. The source always identifies the one that fired.
            MWCombobox sourceCombo = (MWCombobox)evt.getSource();
            String docroot = sourceCombo.getText();
            HelpPrefs.this.applyDocroot(docroot, sourceCombo); 
        }
    }

    /**
    * Opens the product filter window for the docroot currently shown
    * in the dialog.
    */
    private class ProdFilterActionListener
    implements ActionListener
    {
        public void actionPerformed(ActionEvent evt) {
            ProductFilterWindow.invoke((MWFrame)HelpPrefs.this.getFrame(),
                                       HelpPrefs.this.fCurrentDocRootInDialog);
        }
    }


    //--------------------------------------------------------------------
    // INTERNAL HELPER CLASSES
    //--------------------------------------------------------------------

    /*
    * MyDirBrowseButton is a helper class used for overriding preferred size,
    * so the button is as narrow as possible and as tall as the local
    * combo box.
    */
    private static class MyDirBrowseButton
    extends MWButton
    {
        private HelpPrefs helpPrefs;
        public MyDirBrowseButton(HelpPrefs hPrefs, String label){
            super(label);
            helpPrefs = hPrefs;
        }

        /**
         * The height follows the local combobox, also for the CD-Rom button, so both browse
         * buttons line up with their combos.
         */
        public Dimension getPreferredSize() {
            Dimension bd = this.getMinimumSize();
            bd.height = helpPrefs.fLocalCombobox.getPreferredSize().height;
            return bd;
        }
    }
    /*
    * MyButton is a helper class used for overriding preferred size,
    * so the button will always be as small as possible.
    */
    private static class MyButton
    extends MWButton
    {
        private HelpPrefs helpPrefs;
        public MyButton(HelpPrefs hPrefs, String label){
            super(label);
            helpPrefs = hPrefs;
        }

        public Dimension getPreferredSize() {
            return this.getMinimumSize();
        }
    }

    /**
    * Class for displaying an error icon image on the left of the "No Products
    * Found" panel.
    */
    private static class IconPanel  extends Component {
        private HelpPrefs helpPrefs;
        private Image fImage;
        private int LEFT_MARGIN;

        IconPanel(HelpPrefs hPrefs) {
            helpPrefs = hPrefs;
            LEFT_MARGIN = 15;
            fImage = new MWImageResource("/com/mathworks/mwt/dialog/resources/alerticon.gif").getImage();
        }

        public Dimension getPreferredSize() {
            Dimension size;
            if (fImage != null) {
                // Leaves room for LEFT_MARGIN to the left of the image. paint draws it at that
                // offset, centered vertically. For example, a 40-pixel-high panel with a 32-pixel
                // image gives top = 4.
                size = new Dimension(fImage.getWidth(null) + LEFT_MARGIN, fImage.getHeight(null));
            } else {
                size = new Dimension();
            }
            return size;
        }

        public void paint(Graphics g) {
            super.paint(g);
            if (fImage != null) {
                int top = (this.getSize().height - fImage.getHeight(null)) / 2;
                g.drawImage(fImage, LEFT_MARGIN, top, this);
            }
        }
    }

}
