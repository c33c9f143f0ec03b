/*
 * Runs a modal page-setup dialog for MATLAB figure printing options. The constructor's option
 * names and values are copied into a table, and the paper settings are parsed from it. Four tabs
 * share one PosInfo and one PSSizer preview. The size and paper tabs edit PosInfo; each tab pushes
 * its edits back through updateOptions when the user leaves it or when getSetupData is called.
 * getSetupData turns PosInfo back into MATLAB-style strings and arrays and writes them, in key
 * order, into the caller's value array. OK and Cancel both dispose the dialog, and isCanceled
 * tells them apart afterwards.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.ide.help.CSHelpTopicMap;
import com.mathworks.ide.help.CSHelpViewer;
import com.mathworks.ide.help.HelpPrefs;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.hg.types.HGPoint;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.page.types.UnitPos;
import com.mathworks.page.utils.HOCPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class PageSetupDialog extends MWDialog implements ItemListener, MWCommandTarget {

    /**
     * Panel with a null layout, so its children keep the bounds set on them. Its preferred size is
     * only what setPreferredSize stored, which lets InitDialog give it the tab panel's preferred
     * size so that pack reserves room for it.
     */
    static class DumbPanel extends MWPanel {

        private PageSetupDialog dialog;

        Dimension fDim;

        public DumbPanel(PageSetupDialog dialog) {
            super(null);
            this.dialog = dialog;
            this.dialog = dialog;
        }

        public Dimension getPreferredSize() {
            return fDim;
        }

        public void setPreferredSize(Dimension d) {
            fDim = d;
        }
    
    }

    // Default names for paper sizes supported by MATLAB
    public static final String[] fMATLABPaperTypeArray = { "USLetter", "USLegal", "A0", "A1", "A2", "A3", "A4", "A5", 
        "B0", "B1", "B2", "B3", "B4", "B5", "arch-A", "arch-B", "arch-C", "arch-D", "arch-E",  
        "A", "B", "C", "D", "E", "Tabloid" };

    // Corresponding widths of paper sizes in inches
    public static final double[] fMATLABPaperWidthArray = { 8.5, 8.5, 33.1354, 23.4036, 16.5480, 11.6944, 8.267716, 5.8472,
    		40.5426, 28.6832, 20.2516, 14.3416, 10.1258, 7.1708, 9, 12, 18, 24, 36, 
			8.5, 11, 17, 22, 34, 11     };   	
	
    // Corresponding heights of paper sizes in inches
	public static final double[] fMATLABPaperHeightArray = { 11, 14, 46.8466, 33.1354, 23.4036, 16.5278, 11.692913, 8.2639,
		57.3664, 40.5032, 28.6832, 20.2516, 14.3416, 10.1258, 12, 18, 24, 36, 48,
		11, 17, 22, 34, 44, 17 };  

    /**
     * Screen dots per inch, read once from the default toolkit when the class loads.
     */
    public static double RESOLUTION = Toolkit.getDefaultToolkit().getScreenResolution(); // dpi 

    /**
     * These indices must match the order in which psTabPanelSetup adds the panels, because fTabs
     * is indexed by them and doHelpCommand picks the help topic by them.
     */
    public static final int TABSIZE = 0; // size-and-position tab
    public static final int TABPAPER = 1; // paper tab
    public static final int TABLINES = 2; // lines-and-text tab
    public static final int TABAXES = 3; // axes-and-figure tab
    public static final int TABFIGURE = 4;

    /**
     * Length of fTabs; every loop over the tabs runs from 0 to NTABS-1.
     */
    public static final int NTABS = 4;

    private MWCommandCenter fCommandCenter;
 
    private PosInfo fPI;
    
    private MWTabPanel fTabPanel;

    private PSPanel[] fTabs;
    
    private PSPanel fCurrentTab;

    private int fCurrentTabIndex;
    
    /**
     * Parallel arrays in which key i pairs with value i; fOptVals is the caller's own array and is
     * overwritten by getSetupData.
     */
    private Object[] fOptKeys, fOptVals;

    private Hashtable fOptions;

    /**
     * Units code produced by UnitPos.unitsToInt from the PaperUnits option.
     */
    private int fInitPaperUnits = 0;

    /**
     * Defaults for this field and the paper size and position fields; InitDialog replaces them
     * from the options before PosInfo is built.
     */
    private HGPoint fAutoSizeInInches = new HGPoint(3, 4);

    private UnitPos fPaperSize = new UnitPos(0, new HGRectangle(0, 0, 8.5, 11));

    /**
     * 0 portrait, 1 landscape, 2 rotated, as parsed in InitDialog.
     */
    private int fPaperOrientation = 0;

    private UnitPos fPaperPosition = new UnitPos(0, new HGRectangle(.25, 2.5, 8, 6));

    /**
     * 0 auto, 1 manual.
     */
    private int fPaperPositionMode = 1;

    private String[] fPaperTypeArray;

    private double[] fPaperWidthArray;

    private double[] fPaperHeightArray;

    private Matlab fMatlab;

    /**
     * Last command given to doCommand (1 OK, 2 Cancel, 3 Help); isCanceled reads it after the
     * dialog is disposed.
     */
    private int fLastCommand;

    private boolean fDisposed = false;
    
    /**
     * Set once help has been shown, so that dispose also closes the shared help viewer.
     */
    private boolean fHitHelp = false;

    private PSSizer fSizer;

    static ResourceBundle fRsrc = ResourceBundle.getBundle("com.mathworks.page.export.pagesetup.resources.RES_PageSetupDialog");

    public PageSetupDialog(String label, Object[] opts, Object[] vals) {
        super(label, true);
        InitPageSetupDialog(opts, vals, 0);
    }

    public PageSetupDialog(Frame parent, String label, Object[] opts, Object[] vals, int activeTab) {
        super(parent, label, true);
        InitPageSetupDialog(opts, vals, activeTab);
    }

    private void InitPageSetupDialog(Object[] opts, Object[] vals, int activeTab) {

        fOptKeys = opts;
        fOptVals = vals;
        fOptions = new Hashtable();
        fMatlab = new Matlab();
        InitDialog(activeTab);
    }

    /**
     * Flushes the current tab into PosInfo first, so edits not yet committed by a tab switch are
     * included. It then reads PosInfo and stores each setting in the options table as a MATLAB
     * property value.
     */
    public Object[] getSetupData(){
        fCurrentTab.updateOptions(this);

        int o = fPI.getOrient();
        String paperUnits = fPI.getUnitsAsString();
        int posMode = fPI.getPaperPositionMode();
        HGRectangle posInSelectedUnits = fPI.getManualPos();
        HGPoint paperSize = new HGPoint(fPI.getPaperWidth(), fPI.getPaperHeight());

        fOptions.put("PaperUnits", paperUnits);

        double[] pos = {posInSelectedUnits.getX(), posInSelectedUnits.getY(),
                        posInSelectedUnits.getWidth(), posInSelectedUnits.getHeight()};

        fOptions.put("PaperPosition", pos);

        String orient;
        // Code 1 gives "landscape" and 2 gives "rotated"; any other code gives "portrait".
        if (o == 1) {
            orient = "landscape";
        } else if (o == 2){
            orient = "rotated";
        } else{
            orient = "portrait";
        }

        fOptions.put("PaperOrientation", orient);

        String posType;
        if (posMode == 0) {
            posType = "auto";
        } else{
            posType = "manual";
        }

        fOptions.put("PaperPositionMode", posType);

        double[] sizeArray = {paperSize.getX(), paperSize.getY()};
        fOptions.put("PaperSize", sizeArray);
        // Each value slot gets the table entry for its key. Inputs that were never changed go back
        // as given, and a key with no entry becomes null because Hashtable.get returns null. Keys
        // beyond the value array's length are skipped.
        for(int i=0; i<fOptKeys.length; i++) {
            if(i < fOptVals.length) {
                fOptVals[i] = fOptions.get(fOptKeys[i]);
            }
        }
        return fOptVals;
    }

    int getPaperPositionMode() {
        return fPaperPositionMode;
    }

    HGRectangle getManualPosInInches() {
        return fPaperPosition.getPosition();
    }

    HGPoint getAutoSizeInInches() {
        return fAutoSizeInInches;
    }

    HGPoint getPaperSizeInInches() {
        return new HGPoint(fPaperSize.getPosition().getWidth(), fPaperSize.getPosition().getHeight());
    }

    double getPaperSizeWidthInInches() {
    	return fPaperSize.getPosition().getWidth();
    }


    double getPaperSizeHeightInInches() {
    	return fPaperSize.getPosition().getHeight();
    }
    
    int getInitPaperUnits() {
        return fInitPaperUnits;
    }

    int getPaperOrient() {
        return fPaperOrientation;
    }

    String[] getPaperTypeArray() {
        return fPaperTypeArray;
    }

    double[] getPaperWidthArray() {
        return fPaperWidthArray;
    }

    double[] getPaperHeightArray() {
        return fPaperHeightArray;
    }

    int getPaperArrayLength() {
        return fPaperWidthArray.length;
    }

    Hashtable getOptions() {
        return fOptions;
    }
    
    PSSizer getSizer() {
    	return fSizer;
    }
 
    public boolean isCanceled() {
        // True only after disposal when the last command was 2; closing the window also sends 2.
        return fDisposed & (fLastCommand == 2);
    }
    
    public void dispose() {
        super.dispose();
        fDisposed = true;
    	// The help viewer is shared through getTheViewer, so it is closed only if this dialog used
    	// it.
    	if (fHitHelp) {
    		CSHelpViewer.getTheViewer().dispose();
    	}
    }
    
    /**
     * Opens context help from the printing map file under the help doc root. The viewer is a
     * shared singleton; on the first request any open instance is disposed before this dialog
     * becomes its owner.
     */
    public void doHelpCommand() {
    	File file = new File(HelpPrefs.getDocRoot() +  "/mapfiles/printing.map");
    	CSHelpTopicMap map =  new CSHelpTopicMap(file);
    	CSHelpViewer viewer = CSHelpViewer.getTheViewer();
    	if (!fHitHelp) {
    		viewer.dispose();
    	}
    	viewer.setOwner(this);
    	Dimension oldSize;
    	oldSize = this.getSize();
    	// getSize returns a copy, so adding 300 pixels to the height sets the viewer's minimum
    	// size without resizing the dialog.
    	oldSize.height += 300;
    	viewer.setMinSize(oldSize);
    	viewer.setAnchor(13);
    	String topicID = "pagesetup";
    	// The topic follows the active tab; an index without a case keeps the generic "pagesetup"
    	// topic.
    	switch(fCurrentTabIndex) {
	    	case TABSIZE:
	    		topicID = "size_and_position";
	    		break;			
	    	case TABPAPER:
	    		topicID = "paper";
	    		break;			
	    	case TABLINES:
	    		topicID = "lines_and_text";
	    		break;			
	    	case TABAXES:
	    		topicID = "axes_and_figure";
	    		break;
	    	default:
	    		break;
    	}
    	viewer.displayTopic(map, topicID);
    	fHitHelp = true;
    }
    
    /**
     * OK and Cancel both close the dialog; only fLastCommand records which one was chosen. Help
     * leaves the dialog open.
     */
    public void doCommand(int command) {
        fLastCommand = command;
        
        switch (command) {
            case 1: // OK
                dispose();
                break;
            case 2: // Cancel
                dispose();
                break;
            case 3: // Help
                doHelpCommand();
            default:
                break;
        }
    }

    /**
     * Must run after fOptKeys, fOptVals and fOptions are set. PaperSize, PaperPosition,
     * PaperUnits, PaperOrientation, PaperPositionMode, FigSize and DlgPos must be present with the
     * cast types, or the reads below throw. PaperNames and PaperSizes are optional.
     */
    public void InitDialog(int activeTab) {

        setLayout(new BorderLayout());
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    doCommand(2);
                }
            });
        fCommandCenter = new MWCommandCenter(this);
        HOCPanel south = new HOCPanel(fCommandCenter);
        add(south, BorderLayout.SOUTH);
        setDefaultButton(south.getButton(1));

        for(int i=0; i<fOptKeys.length; i++) {
            if(i < fOptVals.length) {
                // Null values are skipped because Hashtable rejects null values with a
                // NullPointerException.
                if(fOptVals[i] != null) {
                    fOptions.put(fOptKeys[i], fOptVals[i]);
                }
            }
        }

        fPaperTypeArray = (String[])fOptions.get("PaperNames");
        if(fPaperTypeArray == null){
            fPaperTypeArray = fMATLABPaperTypeArray;
        }
        // Row 0 holds the widths and row 1 the heights, read in step with the paper names.
        double[][] paperSizesBuffer = (double[][])fOptions.get("PaperSizes");
        if(paperSizesBuffer == null) {
            fPaperWidthArray = fMATLABPaperWidthArray;
            fPaperHeightArray = fMATLABPaperHeightArray;
        } else {
            fPaperWidthArray = paperSizesBuffer[0];
            fPaperHeightArray = paperSizesBuffer[1];
        }

        double[] paperSizeBuffer = (double[])fOptions.get("PaperSize");
        HGRectangle sizeRect = new HGRectangle(0, 0, paperSizeBuffer[0], paperSizeBuffer[1]);
        fPaperSize= new UnitPos(0, sizeRect);
       
        double[] buffer = (double[])fOptions.get("PaperPosition");
        HGRectangle posRect = new HGRectangle(buffer[0], buffer[1], buffer[2], buffer[3]);
        fPaperPosition = new UnitPos(0, posRect);

        String units = (String)fOptions.get("PaperUnits");
        fInitPaperUnits = UnitPos.unitsToInt(units);

        String orient = (String)fOptions.get("PaperOrientation");
        // Only the first character is checked: "landscape" gives 1, "rotated" gives 2, and
        // anything else gives 0.
        if(orient.charAt(0) == 'l'){
            fPaperOrientation = 1;
        }else if(orient.charAt(0) == 'r'){
            fPaperOrientation = 2;
        }else{
            fPaperOrientation = 0;
        }

        String paperPos = (String)fOptions.get("PaperPositionMode");
        // Any value not starting with 'a' counts as manual.
        if(paperPos.charAt(0) == 'a'){
            fPaperPositionMode = 0;
        }else{ //default to manual on failure
            fPaperPositionMode = 1;
        }

        // FigSize sets the auto-mode size used by PosInfo.
        double[] figSize = (double[])fOptions.get("FigSize");
        fAutoSizeInInches.setX(figSize[0]);
        fAutoSizeInInches.setY(figSize[1]);

        // Set the dialog position.
        double[] p = (double[])fOptions.get("DlgPos");
        // The dialog position is truncated to whole pixels.
        this.setLocation((int)p[0], (int)p[1]);

        // fSizer must exist before psTabPanelSetup, because the tab constructors receive it.
        DumbPanel centerPanel = new DumbPanel(this);
        fSizer = new PSSizer();
        fSizer.setName("PageSetupPicture");
        centerPanel.add(fSizer);
        psTabPanelSetup(centerPanel);
        
        // activeTab must be 0 to 3, or the fTabs lookup throws.
        fTabPanel.selectPanel(activeTab);
        fCurrentTab = fTabs[activeTab];
        fCurrentTabIndex = activeTab;
        // The center panel's null layout computes no size of its own, so it copies the tab panel's
        // preferred size.
        centerPanel.setPreferredSize(fTabPanel.getPreferredSize());
        this.add(centerPanel, BorderLayout.CENTER);

        // Validate the tab panel so we can get legal placement of ghost frame, etc.
        (fTabPanel).addNotify();
        fTabPanel.setSize(fTabPanel.getPreferredSize());
        fTabPanel.validate();
        this.pack();

        // Grow the packed dialog by one pixel
        Dimension dimOld = this.getSize();
        this.setSize(dimOld.width, dimOld.height+1);  

        // Find ghost frame and use it to set dimensions and location of picture
        Component ghost = ((PSTabSize)fTabs[TABSIZE]).getGhost();
        Dimension ghostSize = ghost.getSize();
        fSizer.setSize(ghostSize);

        // Find top-left location of ghost frame relative to the dialog
        int ghostX = 0;
        int ghostY = 0;
        Component c = ghost;
        // Each getLocation is relative to the parent, so summing them up the chain gives the
        // ghost's offset inside the dialog. Only the south and center regions are used, so the
        // center panel sits at the inset corner. Subtracting the insets therefore gives
        // coordinates inside the center panel, which holds the sizer. For example, a ghost at (12,
        // 40) in the dialog with insets (30, 9) becomes (3, 10).
        while(c != this) {
            Point loc = c.getLocation();
            ghostX += loc.x;
            ghostY += loc.y;
            c = c.getParent();    
        } 
        Insets in = this.getInsets();
        fSizer.setLocation(ghostX - in.left, ghostY - in.top);

        this.setResizable(false);
        updateGUI();
    }

    /**
     * Adds 5 pixels on every side; this padding is part of the offset subtracted when the sizer is
     * placed.
     */
    public Insets getInsets() {
        Insets i;
        i = super.getInsets();
        i = new Insets(i.top+5, i.left+5, i.bottom+5, i.right+5);    
        return i;
    }

    MWTabPanel getTabPanel() {
        return fTabPanel;
    }    

    /**
     * One PosInfo, built from the parsed fields, is shared by the size and paper tabs; the lines
     * and axes tabs get only the sizer. The panels are added in TAB index order.
     */
    private void psTabPanelSetup(MWPanel centnerPanel) {

        // Need to create tab panels so we can add various panels into each tab
        fTabPanel = new MWTabPanel();

        // Make a pointer array for those tab panels
        fTabs = new PSPanel[NTABS];

        // Make the position Info for use by both panels
        fPI = new PosInfo(getPaperSizeInInches(),
                          getManualPosInInches(),
                          getAutoSizeInInches(),
                          getPaperPositionMode(),
                          getPaperOrient(),
                          getInitPaperUnits());

        fTabs[TABSIZE] = new PSTabSize(fSizer, fPI);
        fTabs[TABSIZE].setName("SizeTab");
        fTabPanel.addPanel(fRsrc.getString("tab.size"), fTabs[TABSIZE]);

        fTabs[TABPAPER] = new PSTabPaper(fSizer, fPI);
        fTabs[TABPAPER].setName("PaperTab");
        fTabPanel.addPanel(fRsrc.getString("tab.paper"), fTabs[TABPAPER]);

        fTabs[TABLINES] = new PSTabLines(fSizer);
        fTabs[TABLINES].setName("LinesTab");
        fTabPanel.addPanel(fRsrc.getString("tab.lines"), fTabs[TABLINES]);

        fTabs[TABAXES] = new PSTabAxis(fSizer);
        fTabs[TABAXES].setName("AxesTab");
        fTabPanel.addPanel(fRsrc.getString("tab.axes"), fTabs[TABAXES]);

        // Finally, add the tab panel into the center panel
        centnerPanel.add(fTabPanel);

        // Add self as item listener
        fTabPanel.addItemListener(this);
    }

    /**
     * Commits the outgoing tab's edits before switching, finds the new tab's index by identity,
     * and refreshes the new tab from the current state. An item not found in fTabs leaves the
     * index unchanged.
     */
    public void itemStateChanged(ItemEvent e) {
        if(fCurrentTab != null) {
            fCurrentTab.updateOptions(this);
        }
        fCurrentTab = (PSPanel)e.getItem();
        for(int i=0; i<NTABS; i++) {
            if(fCurrentTab == fTabs[i]) fCurrentTabIndex = i;
        } 
        fCurrentTab.updateGUI(this);
    }
    
    /**
     * Refreshes all four tabs once at the end of InitDialog.
     */
    private void updateGUI() {
        for(int i=0; i<NTABS; i++) {
        	fTabs[i].updateGUI(this);
        }	 
    }
}
