/*
 * Shows a per-figure MATLAB window that lists descriptive statistics for one data set of a figure
 * and lets the user plot them as lines. A static registry keeps one instance per figure handle.
 * The constructor builds the frame and queues initDataSelector, which fetches the data sets and
 * statistics from the MATLAB function basicfitdatastat. Later choice changes, checkbox toggles,
 * help and close requests also go through Matlab.whenMatlabReady, each as a Runnable that calls
 * basicfitdatastat with a subcommand string. The addData, removeData and removeStatLine methods
 * are public entry points that refill the same widgets from supplied arrays.
 */
package com.mathworks.page.basicfit;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Title: Data Statistics
 * Description: Creates Data Statistics window to select data set and which
 *				statistics to plot.
 */

public class DataStatistics extends MWPanel {

    /**
     * Parallel registries: the figure handle at index n in sFigHandles belongs to the
     * DataStatistics at index n in sDataStats, so entries are only added and removed in pairs.
     */
    static Vector sFigHandles = new Vector();
    static Vector sDataStats = new Vector();

	private Matlab			fMatlab;
	private MWFrame			 	fWindow;

	private MyChoice			fDataChoice;

	private MWCheckbox			fminX;
	private MWCheckbox			fminY;
	private MWCheckbox			fmaxX;
	private MWCheckbox			fmaxY;
	private MWCheckbox			fmedianX;
	private MWCheckbox			fmedianY;
	private MWCheckbox			fmeanX;
	private MWCheckbox			fmeanY;
	private MWCheckbox			fstdX;
	private MWCheckbox			fstdY;
	private MWTextField			rangeY;
	private MWTextField			rangeX;
	private MWButton			fSaveToWorkspace;
	private MWButton			fHelpBut;
	private MWButton			fCloseBut;
	private SaveStatistics		fSaveStats;

	//dimensions of list of statistics to calculate by default
	private static final int 	NUM_LISTBOX_ENTRIES = 6;
	/**
	 * Table columns from left to right: X statistic text, X plot checkbox, Y statistic text, Y
	 * plot checkbox.
	 */
	private static final int 	COL_XSTATS = 0;
	private static final int 	COL_XCHECKS = 1;
	private static final int 	COL_YSTATS = 2;
	private static final int 	COL_YCHECKS = 3;
    /**
     * Passed as the vertical offset argument of every MWToolTip built in the constructor.
     */
    private static final int    TOOLTIP_OFFSET = -55;
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_DataStats");

	private MWListbox			fStatsTable = new MWListbox();
	/**
	 * Last known checkbox state per row, used by StatisticsValueListener to tell which box the
	 * user just toggled.
	 */
	private boolean[]			fYChecks = new boolean[NUM_LISTBOX_ENTRIES];
	private boolean[]			fXChecks = new boolean[NUM_LISTBOX_ENTRIES];
	/**
	 * Indexed by table row, so row n plots statistic plotoptions[n]; only rows 0 to 4 have an
	 * entry.
	 */
	private String[]			plotoptions = { "min", "max", "mean", "median", "std"};
	/**
	 * Index 0 is "y" and index 1 is "x"; the value listener picks the axis string from here.
	 */
	private String[]			yorx = {"y", "x"};

	private double[] 			hDouble;
	private double				dh;

	//maps selected Choice items to their appropriate handles
	private Object[]			fHandleList;

	//data currently selected
	private double[]			fCurrentData;

	//current figure
	private double[]			fCurrentFigure;

	/**
	 * Returns the existing window for a figure (brought to front) or creates and registers a new
	 * one; a handle of 0.0 yields null. Lookup uses Double.equals through Vector.indexOf, so
	 * handles must match exactly.
	 */
	public static DataStatistics showDataStats(double figHandle) {

		DataStatistics dataStats;

		if (figHandle == 0.0) {
			return null;
		}
		Double hDouble = new Double(figHandle);
		int loc = sFigHandles.indexOf(hDouble);
		if (loc == -1) {
			sFigHandles.addElement(hDouble);
			dataStats = new DataStatistics(figHandle);
			sDataStats.addElement(dataStats);
		} else {
			dataStats = (DataStatistics)sDataStats.elementAt(loc);
			dataStats.fWindow.toFront();
		}
		return dataStats;
	}

	/**
	 * Builds the window for one figure but does not show it; initDataSelector makes it visible
	 * once MATLAB has answered.
	 */
	DataStatistics(double figHandle) {

		super();

		Dimension	s;
		Dimension	sc;
		int			xs;
		int			ys;

		double d = figHandle;
		fCurrentFigure = new double[1];
		fCurrentFigure[0] = figHandle;

		// The title ends with the handle truncated to int, e.g. handle 3.0 gives "<title> - 3".
		fWindow = 				new MWFrame(fRes.getString("frame.title") + " - " + (int)d);
        fWindow.addWindowListener(new MWWindowActivater(fWindow));

		fMatlab =				new Matlab();

		// The sample string fixes the choice's width, see MyChoice.
		fDataChoice =			new MyChoice(this,"123456789012345678");
		fDataChoice.setName("DataSelectorChoice");

		fSaveToWorkspace = 		new MWButton(fRes.getString("button.SaveToWorkspace"));
		fHelpBut = 				new MWButton(fRes.getString("button.Help"));
		fCloseBut = 			new MWButton(fRes.getString("button.Close"));

        new MWToolTip(this.fSaveToWorkspace, this.fRes.getString("tooltip.save2work"), 0, this.TOOLTIP_OFFSET, 0, 0);

        new MWToolTip(this.fHelpBut, this.fRes.getString("tooltip.help"), 0, this.TOOLTIP_OFFSET, 0, 0);

        new MWToolTip(this.fCloseBut, this.fRes.getString("tooltip.close"), 0, this.TOOLTIP_OFFSET, 0, 0);

		// Closing the window with the frame's close control takes the same path as the Close
		// button.
		fWindow.addWindowListener(new DataStatsWindowListener(this));
		setLayout(new BorderLayout());
		fWindow.add(this,BorderLayout.CENTER);

		//Create panel
		add(new DataStatsPanel(this));

		//Init palette
		fWindow.add(this,BorderLayout.CENTER);
		fWindow.pack();
		s = fWindow.getSize();
		fWindow.setSize(s.width, s.height + 1);

		// Restores the saved position and pulls it back on screen. Example: screen width 1280,
		// window width 400, saved x 1000 gives 1000+400 > 1280, so x becomes 1280-400-8 = 872; a
		// negative result falls back to 10.
		sc = Toolkit.getDefaultToolkit().getScreenSize();
		xs = Prefs.getIntegerPref("DataStatistics.XLocation", 20);
		ys = Prefs.getIntegerPref("DataStatistics.YLocation", 40);

		if (xs < 0){
			xs = 10;
		} else if ((xs + s.width) > sc.width){
			xs = sc.width - s.width - 8;
			if (xs < 0){
			    xs = 10;
			}
		}
		if (ys < 0){
			ys = 10;
		} else if ((ys + s.height) > sc.height){
			ys = sc.height - s.height - 30;
			if (ys < 0){
			    ys = 10;
			}
		}
		fWindow.setLocation(xs, ys);

		// All MATLAB work happens later in initDataSelector. Without MATLAB the window is never
		// shown and stays registered.
		if(Matlab.isMatlabAvailable()) {
			Matlab.whenMatlabReady(new initDataSelector());
		} else {
			System.out.println(fRes.getString("error.MATLABNotAvailable"));
			return;
		}
	}

	//updates the numbers in the stats that are calculated without
	//regard to plotting options
	private void updateStats(String[] xStats, String[] yStats) {
		// Writes row i of both text columns; yStats must be at least as long as xStats.
		for(int i=0; i < xStats.length; i++) {
			fStatsTable.setCellData(i, COL_XSTATS, xStats[i]);
			fStatsTable.setCellData(i, COL_YSTATS, yStats[i]);
		}
	}
	//updates the check boxes according to what statistics are plotted
	//for a specific editGraph tag
	private void updateChecks(boolean[] xChecks, boolean[] yChecks) {
		// Sets each checkbox and its cached flag together so the value listener compares against
		// the new state. The arrays may hold at most five entries, because the sixth row holds
		// text fields, not checkboxes.
		for(int i=0; i < xChecks.length; i++) {
			MWCheckbox c = (MWCheckbox) fStatsTable.getCellData(i, COL_XCHECKS);
			MWCheckbox d = (MWCheckbox) fStatsTable.getCellData(i, COL_YCHECKS);
			if(xChecks[i]) {
				c.setState(true);
				fXChecks[i] = true;
			} else {
				c.setState(false);
				fXChecks[i] = false;
			}
			if(yChecks[i]) {
				d.setState(true);
				fYChecks[i] = true;
			} else {
				d.setState(false);
				fYChecks[i] = false;
			}
		}
		fStatsTable.repaint();
	}

	//when a data set is deleted and a new one is selected, clear Data Stats window
	private void clearDataStats() {
		// Also empties the data choice, so fHandleList no longer lines up with any items until it
		// is refilled.
		fDataChoice.removeAll();
		for(int i = 0; i<5; i++) {
			MWCheckbox c = (MWCheckbox) fStatsTable.getCellData(i, COL_XCHECKS);
			MWCheckbox d = (MWCheckbox) fStatsTable.getCellData(i, COL_YCHECKS);
			c.setState(false);
			fXChecks[i] = false;
			d.setState(false);
			fYChecks[i] = false;
			fStatsTable.setCellData(i, COL_XSTATS, "");
			fStatsTable.setCellData(i, COL_YSTATS, "");
		}

		//clear the range row
		fStatsTable.setCellData(5, COL_XSTATS, "");
		fStatsTable.setCellData(5, COL_YSTATS, "");
		fStatsTable.repaint();
		fDataChoice.repaint();

	}

	/**
	 * Replaces the choice items with niceNames and rebuilds fHandleList in the same order, then
	 * selects the 1-based index i. Example: i = 2 selects item 1 and makes fHandleList[1] the
	 * current data. Statistics are refreshed only when xStats is non-null. This relies on
	 * initDataSelector having allocated fCurrentData.
	 */
	public void addData(Object[] handles, String[] niceNames, int i, String[] xStats,
						String[] yStats, boolean[] xChecks, boolean[] yChecks) {

		//Adds data to Data selector choice component in Data Statistics Panel
		fDataChoice.removeAll();
		fHandleList = new Object[niceNames.length];
		for(int k=0; k<niceNames.length; k++) {
			fDataChoice.addItem(niceNames[k]);
			double[] newData = new double[1];
			newData[0] = ((Double)handles[k]).doubleValue();
			fHandleList[k] = newData;
		}
		fDataChoice.select(i-1);
		fDataChoice.repaint();

		if (xStats != null) {
			double[] currentData = (double[]) fHandleList[i-1];
			fCurrentData[0] = currentData[0];
			updateStats(xStats, yStats);
			updateChecks(xChecks, yChecks);
			// A single entry means the list was empty before, when the table was disabled, so it
			// is enabled again here.
			if (niceNames.length == 1) {
				enableDataStats(true);
			}
		}
	}

	/**
	 * Same refill as addData while i > 0, i.e. while a selection remains; i of 0 or less means no
	 * data is left.
	 */
	public void removeData(Object[] handles, String[] niceNames, int i, String[] xStats,
						   String[] yStats, boolean[] xChecks, boolean[] yChecks) {

		//Adds data to Data selector choice component in Data Statistics Panel
		fDataChoice.removeAll();
		if(i > 0) {
			fHandleList = new Object[niceNames.length];
			for(int k=0; k<niceNames.length; k++) {
				fDataChoice.addItem(niceNames[k]);
				double[] newData = new double[1];
				newData[0] = ((Double)handles[k]).doubleValue();
				fHandleList[k] = newData;
			}

			fDataChoice.select(i-1);
			fDataChoice.repaint();

			if (xStats != null) {
				double[] currentData = (double[]) fHandleList[i-1];
				fCurrentData[0] = currentData[0];
				updateStats(xStats, yStats);
				updateChecks(xChecks, yChecks);
			}
		} else {
			//if data choice is empty, disable fDataChoice, the list box,
			//and the statistics calculations.
			clearDataStats();
			// Also disables Save to Workspace; addData re-enables it when the first data set comes
			// back.
			enableDataStats(false);
		}
	}
	/**
	 * Refreshes only the checkboxes after a statistics line has been removed, leaving the numbers
	 * as they are.
	 */
	public void removeStatLine(boolean[] xChecks, boolean[] yChecks) {
		updateChecks(xChecks, yChecks);
	}

	/**
	 * Makes both checkbox columns editable or read-only and toggles Save to Workspace.
	 */
	public void enableDataStats(boolean enabled) {
		Style s = new Style(1024);
		s.setEditable(enabled);
		fStatsTable.setColumnStyle(COL_XCHECKS, s);
		fStatsTable.setColumnStyle(COL_YCHECKS, s);
		fSaveToWorkspace.setEnabled(enabled);
	}

	/**
	 * Unregisters this window from both parallel vectors at the same index, so a later
	 * showDataStats for the figure builds a new window. Cleanup and disposal happen in closeDS. A
	 * second close finds no entry and does nothing.
	 */
	public void closeDataStats() {
		int loc = sDataStats.indexOf(this);
		if (loc != -1) {
			sDataStats.removeElementAt(loc);
			sFigHandles.removeElementAt(loc);
			if (Matlab.isMatlabAvailable()) {
				Matlab.whenMatlabReady(new closeDS());
			} else {
				System.out.println(fRes.getString("error.MATLABNotAvailable"));
			}
		}
	}

	/**
	 * Initialize data List.
	 */
	private class initDataSelector implements Runnable {
		/**
		 * Runs once MATLAB is ready. It asks basicfitdatastat "bfitopen" for six outputs: handles,
		 * display names, X and Y statistic strings, and X and Y check flags. The defaults set
		 * first leave an empty handle list if the call throws.
		 */
		public void run() {

			fHandleList = new Object[0];
			fCurrentData = new double[1];
			String[] niceNames = new String[0];
			String[] xStats = new String[0];
			String[] yStats = new String[0];
			boolean[] xChecks = new boolean[0];
			boolean[] yChecks = new boolean[0];

			try {
				Object[] in = new Object[3];
				in[0] = "bfitopen";
				in[1] = (Object)fCurrentFigure;
				in[2] = "ds";
				// The figure is passed as its one-element array here, whereas the other
				// subcommands receive a Double.
				Object[] returns = (Object[]) Matlab.mtFevalConsoleOutput("basicfitdatastat", in, 6);
				fHandleList = (Object[]) returns[0];
				if (fHandleList.length > 0) {
					niceNames = (String[]) returns[1];
					xStats = (String[]) returns[2];
					yStats = (String[]) returns[3];
					xChecks = (boolean[]) returns[4];
					yChecks = (boolean[]) returns[5];
					double[] currentData = (double[]) fHandleList[0];
					fCurrentData[0] = currentData[0];
				}
			} catch (Exception ex) {
				System.out.println("Call to bfit open failed.");
				System.out.println(ex.getMessage());
			}

			// With no data sets, or after a failed call, the table is cleared and disabled, but
			// the window is still shown below.
			if (fHandleList.length > 0) {
				//Adds data to Data selector choice component
				fDataChoice.removeAll();
				for(int i=0; i<niceNames.length; i++) {
					fDataChoice.addItem(niceNames[i]);
					fDataChoice.select(0);
					fDataChoice.repaint();
				}
				updateStats(xStats, yStats);
				updateChecks(xChecks, yChecks);
			} else {
				clearDataStats();
				enableDataStats(false);
			}
			fWindow.setVisible(true);
		}
	}

	/**
	 * Lays out the choice row, the statistics table and the button row, and holds the listeners
	 * that turn user actions into queued MATLAB calls.
	 */
	private static class DataStatsPanel extends MWPanel implements ActionListener {

		private DataStatistics			stats;
		private DataChoiceListener		fDataChoiceListener;
		private StatisticsValueListener	fStatisticsValueListener;

		private DataStatsPanel(DataStatistics stats) {

			super();

			this.stats =					stats;

			fDataChoiceListener =			new DataChoiceListener();
			fStatisticsValueListener =		new StatisticsValueListener();

			stats.fminX =					new MWCheckbox();
			stats.fminY =					new MWCheckbox();
			stats.fmaxX =					new MWCheckbox();
			stats.fmaxY =					new MWCheckbox();
			stats.fmedianX =				new MWCheckbox();
			stats.fmedianY =				new MWCheckbox();
			stats.fmeanX =					new MWCheckbox();
			stats.fmeanY =					new MWCheckbox();
			stats.fstdX =					new MWCheckbox();
			stats.fstdY =					new MWCheckbox();
			stats.rangeX =					new MWTextField(0);
			stats.rangeY =					new MWTextField(0);

			stats.fminX.setName("fminX");
			stats.fminY.setName("fminY");
			stats.fmaxX.setName("fmaxX");
			stats.fmaxY.setName("fmaxY");
			stats.fmedianX.setName("fmedianX");
			stats.fmedianY.setName("fmedianY");
			stats.fmeanX.setName("fmeanX");
			stats.fmeanY.setName("fmeanY");
			stats.fstdX.setName("fstdX");
			stats.fstdY.setName("fstdY");

			// The listeners are attached before any rows exist, so the addItem calls below reach
			// the table with the value listener already registered.
			stats.fDataChoice.addItemListener(fDataChoiceListener);
			stats.fStatsTable.addValueListener(fStatisticsValueListener);

			setLayout(new BorderLayout());
			MWPanel dataSel = 			new MWPanel(new FlowLayout(FlowLayout.LEFT));
			dataSel.add(new MWLabel(stats.fRes.getString("label.StatisticsFor")));
			//display data choice here
			dataSel.add(stats.fDataChoice);
			add(dataSel,BorderLayout.NORTH);
			MWPanel dataStats = 		new MWPanel(new FlowLayout());

			//initialize Statistics list boxes and properties
			initStatsList();

			MWGroupbox fetStatsGroupbox = new MWGroupbox(stats.fRes.getString("groupbox.CheckPlots"));
			fetStatsGroupbox.setLayout(new BorderLayout());

			stats.fStatsTable.setFont(new Font("Monospaced", Font.PLAIN, 12));
			stats.fStatsTable.setColumnCount(4);
			stats.fStatsTable.setPreferredTableSize(NUM_LISTBOX_ENTRIES,3);
			((Options)stats.fStatsTable.getColumnOptions()).setHeaderVisible(true);
			((Options)stats.fStatsTable.getRowOptions()).setHeaderVisible(true);
			stats.fStatsTable.getHScrollbarOptions().setVisibility(2);
			stats.fStatsTable.getVScrollbarOptions().setVisibility(1);
			stats.fStatsTable.getSelectionOptions().setMode(0);

			// A base style goes to every column first (-1); the checkbox and text styles below
			// then override it per column.
			Style s = new Style(256);
			s.setHAlignment(0);
			// -1 applies the style to all columns
			stats.fStatsTable.setColumnStyle(-1, s);

			Style checkboxStyle = new Style(1408);
			checkboxStyle.setEditable(true);
			checkboxStyle.setHAlignment(2);
			Insets i = stats.fStatsTable.getTableStyle().getMargins();
			checkboxStyle.setMargins(i.top, i.left + 2, i.bottom, i.right);
			stats.fStatsTable.setColumnStyle(COL_XCHECKS, checkboxStyle);
			stats.fStatsTable.setColumnStyle(COL_YCHECKS, checkboxStyle);

			Style sTXT = new Style(384);
			sTXT.setMargins(i.top, i.left, i.bottom, i.right + 2);
			sTXT.setHAlignment(2);
			stats.fStatsTable.setColumnStyle(COL_XSTATS, sTXT);
			stats.fStatsTable.setColumnStyle(COL_YSTATS, sTXT);

			stats.fStatsTable.setColumnHeaderData(COL_XSTATS, "X");
			stats.fStatsTable.setColumnHeaderData(COL_YSTATS, "Y");
			stats.fStatsTable.setRowHeaderData(0, "min");
			stats.fStatsTable.setRowHeaderData(1, "max");
			stats.fStatsTable.setRowHeaderData(2, "mean");
			stats.fStatsTable.setRowHeaderData(3, "median");
			stats.fStatsTable.setRowHeaderData(4, "std");
			stats.fStatsTable.setRowHeaderData(5, "range");
			stats.fStatsTable.getTableStyle().setHGridVisible(true);
			stats.fStatsTable.getTableStyle().setVGridVisible(true);

			//initialize empty items into list box so we can use
			//setCellData across the entire table
			for (int j = 0; j < NUM_LISTBOX_ENTRIES; j++) {
				stats.fStatsTable.addItem("");
			}

			//set list boxes to those set up as MWCheckboxes and MWTextFields
			stats.fStatsTable.setCellData(0, COL_XCHECKS, stats.fminX);
			// Each row's X and Y checkboxes are stored as cell data, and updateChecks and the
			// value listener read them back by casting.
			stats.fStatsTable.setCellData(1, COL_XCHECKS, stats.fmaxX);
			stats.fStatsTable.setCellData(2, COL_XCHECKS, stats.fmedianX);
			stats.fStatsTable.setCellData(3, COL_XCHECKS, stats.fmeanX);
			stats.fStatsTable.setCellData(4, COL_XCHECKS, stats.fstdX);
			stats.fStatsTable.setCellData(5, COL_XCHECKS, stats.rangeX);

			stats.fStatsTable.setCellData(0, COL_YCHECKS, stats.fminY);
			stats.fStatsTable.setCellData(1, COL_YCHECKS, stats.fmaxY);
			stats.fStatsTable.setCellData(2, COL_YCHECKS, stats.fmedianY);
			stats.fStatsTable.setCellData(3, COL_YCHECKS, stats.fmeanY);
			stats.fStatsTable.setCellData(4, COL_YCHECKS, stats.fstdY);
			stats.fStatsTable.setCellData(5, COL_YCHECKS, stats.rangeY);

			Style c = stats.fStatsTable.getCellStyle(1, COL_XSTATS);
			Font f = c.getFont();
			FontMetrics fm = stats.fStatsTable.getFontMetrics(f);
			// Row headers are sized to the widest label "median" plus 8 pixels; e.g. a 42-pixel
			// "median" gives a 50-pixel header.
			int w = fm.stringWidth("median") + 8;
			stats.fStatsTable.getRowOptions().setHeaderWidth(w);

			Dimension d  = stats.fStatsTable.getPreferredSize();

			stats.fStatsTable.setExpandColumn(COL_XSTATS);
			stats.fStatsTable.setColumnWidth(COL_XCHECKS,
											 stats.fStatsTable.getRowHeight(0));
			Insets ii = stats.fStatsTable.getInsets();
			// The Y text column gets half of what remains after the header, insets and two
			// checkbox columns (each as wide as a row is high). Example: width 300, header 50,
			// insets 2+2, row height 16 gives (300-50-4-32)/2 = 107, using integer division.
			int wi = Math.round((d.width - w - ii.left - ii.right -
								 2 * stats.fStatsTable.getRowHeight(0))/2);
			stats.fStatsTable.setColumnWidth(COL_YSTATS, wi);
			stats.fStatsTable.setColumnWidth(COL_YCHECKS,
											 stats.fStatsTable.getRowHeight(0));
			fetStatsGroupbox.add(stats.fStatsTable, BorderLayout.WEST);

			dataStats.add(fetStatsGroupbox);
			add(dataStats, BorderLayout.CENTER);

			MWPanel buttons = new MWPanel(new FlowLayout(FlowLayout.CENTER));
			add(buttons, BorderLayout.SOUTH);

			stats.fSaveToWorkspace.addActionListener(this);
			stats.fSaveToWorkspace.setName("Save");
			buttons.add(stats.fSaveToWorkspace);

			stats.fHelpBut.addActionListener(this);
			stats.fHelpBut.setName("Help");
			stats.fHelpBut.setEnabled(true);
			buttons.add(stats.fHelpBut);

			stats.fCloseBut.addActionListener(this);
			stats.fCloseBut.setName("Close");
			buttons.add(stats.fCloseBut);

		}

		/**
		 * Dispatches on the component name set in the constructor: "Save", "Close", and any other
		 * named source opens help.
		 */
		public void actionPerformed(ActionEvent e) {

			Point		p;
			Dimension	s;
			String		name;

			name = ((Component)e.getSource()).getName();
			if (name == null) {
				System.out.println("no name specified");
				return;
			}

			// A hidden or never-created save dialog is replaced by a new one for the current data
			// set, placed one button-height above the button; a visible one is just shown again.
			if (name.equals("Save")) {
				if (stats.fSaveStats == null ||
					stats.fSaveStats.notVisible()) {
					p = stats.fSaveToWorkspace.getLocationOnScreen();
					s = stats.fSaveToWorkspace.getSize();
					stats.fSaveStats =
						new SaveStatistics(stats.fCurrentData[0], p.x, p.y - s.height);
				} else {
					stats.fSaveStats.showSave();
				}
			} else if (name.equals("Close")) {
				stats.closeDataStats();
			} else if(Matlab.isMatlabAvailable()) {
				Matlab.whenMatlabReady(new viewHelp());
			} else  {
				System.out.println(fRes.getString("error.MATLABNotAvailable"));
			}
		}

		/**
		 * Resets the cached flags for all six rows before the table is filled.
		 */
		private void initStatsList() {
			for(int i=0; i < NUM_LISTBOX_ENTRIES; i++) {
				stats.fXChecks[i] = false;
				stats.fYChecks[i] = false;
			}
		}

		/**
		 * Asks MATLAB to show help for this tool ("bfithelp", "ds") and expects no outputs.
		 */
		private class viewHelp implements Runnable {
			public void run() {
				try {
					Object[] in = new Object[2];
					in[0] = "bfithelp";
					in[1] = "ds";
					Matlab.mtFevalConsoleOutput("basicfitdatastat", in, 0);
				} catch (Exception ex){
					System.out.println("call to bfithelp failed");
					System.out.println(ex.getMessage());
				}
			}
		}

		/**
		 * The selected index maps straight into fHandleList because both were filled in the same
		 * order.
		 */
		private class DataChoiceListener implements ItemListener {
			public void itemStateChanged(ItemEvent e) {
				//disable Data statistics panel while we are waiting for new data to be checked
				stats.enableDataStats(false);
				stats.fStatsTable.repaint();

				int index = ((MWChoice)e.getSource()).getSelectedIndex();
				double[] currentData = (double[]) stats.fHandleList[index];
				stats.fCurrentData[0] = currentData[0];

				stats.fDataChoice.repaint();
				if(Matlab.isMatlabAvailable(
				)) {
					Matlab.whenMatlabReady(new dataChanged());
				} else {
					System.out.println(fRes.getString("error.MATLABNotAvailable"));
					return;
				}
			}
		}
		/**
		 * Fetches four outputs for the newly chosen data set (X and Y statistic strings, X and Y
		 * check flags) and re-enables the table on success.
		 */
		private class dataChanged implements Runnable {
			public void run() {
				Object[] response;
				String[] xStats;
				String[] yStats;
				boolean[] xChecks;
				boolean[] yChecks;
				try {
					Object[] in = new Object[3];
					in[0] = "bfitdatastatupdate";
					in[1] = (Object) new Double(stats.fCurrentFigure[0]);
					in[2] = (Object) new Double(stats.fCurrentData[0]);
					xChecks = new boolean[0];
					yChecks = new boolean[0];
					response = (Object[]) Matlab.mtFevalConsoleOutput("basicfitdatastat", in, 4);
					xStats = (String[]) response[0];
					yStats = (String[]) response[1];
					xChecks = (boolean[]) response[2];
					yChecks = (boolean[]) response[3];
					stats.updateStats(xStats, yStats);
					stats.updateChecks(xChecks, yChecks);
					stats.enableDataStats(true);
					stats.fStatsTable.repaint();
				} catch (Exception ex) {
					System.out.println("Call to bfitdatastatupdate failed");
					System.out.println(ex.getMessage());
					// On failure all six text rows are blanked and the first five checkboxes
					// cleared, and the table stays disabled until another selection succeeds.
					String[] blank = {"", "", "", "", "", ""};
					stats.updateStats(blank, blank);
					stats.updateChecks(new boolean[5], new boolean[5]);
					stats.enableDataStats(false);
					stats.fStatsTable.repaint();
					return;
				}
			}
		}

		private class StatisticsValueListener implements ValueListener
		{
			public void valueChanged(ValueEvent e) {
				//1 = we are adding plot
				//0 = we are deleting the statistics plot from the axes window.

				int plotState = 0;
				// The event only gives the row, so the changed column is found by comparing each
				// checkbox with its cached flag, X first and then Y. Example: X unchecked and
				// cached true gives plotState 0 and axis "x".
				int row = e.getRow();
				String xySelect = new String();
				MWCheckbox c = (MWCheckbox) stats.fStatsTable.getCellData(row, COL_XCHECKS);
				MWCheckbox d = (MWCheckbox) stats.fStatsTable.getCellData(row, COL_YCHECKS);
				if (c.getState() && !stats.fXChecks[row]) {
					stats.fXChecks[row] = true;
					plotState = 1;
					xySelect = stats.yorx[1];
				} else if (!c.getState() && stats.fXChecks[row]){
					stats.fXChecks[row] = false;
					plotState = 0;
					xySelect = stats.yorx[1];
				} else if (d.getState() && !stats.fYChecks[row]) {
					stats.fYChecks[row] = true;
					plotState = 1;
					xySelect = stats.yorx[0];
				} else if (!d.getState() && stats.fYChecks[row]) {
					stats.fYChecks[row] = false;
					plotState = 0;
					xySelect = stats.yorx[0];
				} else {
					System.out.println("An unaccounted for state in value listener");
				}
				// A request is queued even when no box differs, with plotState 0 and an empty axis
				// string.
				if(Matlab.isMatlabAvailable()) {
					Matlab.whenMatlabReady(new plotDataStats(row, xySelect, plotState));
				} else {
					System.out.println(fRes.getString("error.MATLABNotAvailable"));
					return;
				}

			}
		}

		/**
		 * Captures row, axis and add/remove state at event time; the data handle is read from
		 * fCurrentData only when the job runs.
		 */
		private class plotDataStats implements Runnable {
			private int row;
			private String xy;
			private int state;
			public plotDataStats(int i, String x, int plotState) {
				row = i;
				xy = x;
				state = plotState;
			}
			public void run() {
				try {
					Object[] in = new Object[5];

					in[0] = "bfitplotdatastats";
					in[1] = (Object) new Double(stats.fCurrentData[0]);
					// Row index chooses the statistic name, e.g. row 0 sends "min".
					in[2] = (Object) stats.plotoptions[row];
					in[3] = (Object) xy;
					in[4] = (Object) new Integer(state);
					Matlab.mtFevalConsoleOutput("basicfitdatastat", in, 0);
				} catch (Exception ex){
					System.out.println(fRes.getString("error.bfitplotdatastatsFailed"));
					System.out.println(ex.getMessage());
				}
			}
		}

	}

	/**
	 * Asks MATLAB to remove this figure's statistics state, closes any save dialog, stores the
	 * window position for the next window, then disposes the frame. Preferences and disposal still
	 * run if the MATLAB call throws.
	 */
	private class closeDS implements Runnable {
		public void run() {
			try {
				Object[] in = new Object[2];
				in[0] = "bfitdatastatcleanup";
				in[1] = (Object) new Double(fCurrentFigure[0]);
				Matlab.mtFevalConsoleOutput("basicfitdatastat", in, 0);
			} catch (Exception ex ) {
				System.out.println(fRes.getString("error.bfitdatastatscleanupFailed"));
				System.out.println(ex.getMessage());
			}

			// The instanceof test also skips a null field, when no save dialog was ever opened.
			if (fSaveStats instanceof SaveStatistics) {
				fSaveStats.closeSaveStatistics();
			}

			Point p = fWindow.getLocation();
			Prefs.setIntegerPref("DataStatistics.XLocation", p.x);
			Prefs.setIntegerPref("DataStatistics.YLocation", p.y);

			fWindow.dispose();
		}
	}

	/**
	 * Sends a window-closing event to closeDataStats.
	 */
	private static class DataStatsWindowListener extends WindowAdapter {

		private DataStatistics		stats;

		DataStatsWindowListener(DataStatistics stats) {
			super();
			this.stats = stats;
		}

		public void windowClosing(WindowEvent e) {
			stats.closeDataStats();
		}
	}
	/**
	 * A data choice whose preferred size is measured once from the constructor's sample item, so
	 * its width does not follow the length of later data set names.
	 */
	private static class MyChoice extends MWChoice {

		private DataStatistics		stats;
		Dimension					dim;

		MyChoice(DataStatistics stats, String s) {
			super();

			this.stats = stats;

			// The sample item stays listed until the first removeAll.
			super.addItem(s);
			dim = super.getPreferredSize();
		}

		/**
		 * Returns a copy each time, so callers cannot change the stored size.
		 */
		public Dimension getPreferredSize() {
			return new Dimension(dim);
		}
	}
}
