/*
 * Builds and runs a curve-fitting window bound to one MATLAB figure handle, with up to three
 * side-by-side column panels: fit plotting options, numerical results, and evaluation of the
 * chosen fit at user-entered points. showBasicFit keeps at most one instance per handle in two
 * static, index-aligned vectors. The constructor lays out the widgets and queues initDataSelector,
 * which asks MATLAB for the figure's data sets and then shows the window. Each user action is
 * forwarded to MATLAB as a call to basicfitdatastat, whose first argument names a subcommand; the
 * returned arrays are written back into the widgets. fCurrentData and fCurrentFigure hold the
 * handles that every such call sends, and listeners are detached while the code changes widgets
 * itself.
 */
package com.mathworks.page.basicfit;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Panel placed in the center of its own MWFrame; nested listener and runnable classes read and
 * write its widget fields directly, and the static nested panel classes fill those fields through
 * a back reference.
 */
public 
class BasicFit extends MWPanel {
	/**
	 * Also the index of the blank entry added last to fNumericalFitChoice, so
	 * select(NUM_FIT_CHOICES) means that no fit is chosen; the loops over fit-list rows use it as
	 * their bound.
	 */
	private static final int NUM_FIT_CHOICES = 12;	// Tells how many choices for numerical
													//	there are; not index based
	private static final int NUM_CELL_CHARS = 10;

	/**
	 * Boxed figure handles, index-aligned with sBasicFits: the window for the handle at index i
	 * sits at index i of sBasicFits, and closeBasicFit removes both at the same index.
	 */
	static 
	Vector sFigHandles = 
	new Vector();
	
	/**
	 * Holds one BasicFit per entry of sFigHandles; adding or removing in one vector without the
	 * other breaks the handle lookup in showBasicFit.
	 */
	static 
	Vector sBasicFits = 
	new Vector();
	
	private Matlab fMatlab;
	/**
	 * Frame that holds this panel; it is made visible only at the end of initDataSelector, brought
	 * to front on a repeat showBasicFit, and disposed by closeBF.
	 */
	private MWFrame fWindow;
	/**
	 * Ranges from 1 to 3 and changes by one per expand or collapse click; it is also sent to
	 * MATLAB in bfitupdate and bfitcleanup, and initDataSelector restores it from fitOpts[8].
	 */
	private int fNumPanels = 1;     // current number of groupboxes
	private MWPanel botPanel, botPanel_l, botPanel_r, topPanel;
	/**
	 * Scratch value, overwritten after every pack so the frame can be resized one pixel taller.
	 */
	private Dimension size;

	/*
	 * These objects hold the associations with other classes.
	*/
	PlotFitPanel fPlotFitPanel;
	/**
	 * Built in the constructor but added to fUtilPanel only by ExpandListener, when the second and
	 * third columns are shown.
	 */
	NumericResultsPanel fNumericResultsPanel;
	FindYPanel fFindYPanel;

	/*
	 * These are the listeners which allow the GUI to respond to input
	 * from the user.
	*/
	private ExpandListener fExpandListener = new ExpandListener();
	/**
	 * Each listener is a single instance so that removeAllListeners can detach exactly the objects
	 * that addAllListeners attached.
	 */
	private CollapseListener fCollapseListener =  new CollapseListener();
	private HelpCloseListener fHelpCloseListener = new HelpCloseListener();
	private DataSelectorChoiceListener fDataSelectorChoiceListener = 
											new DataSelectorChoiceListener();
	private FitValueListener fFitValueListener = 
											new FitValueListener();
	private SaveToWorkSpaceListener fSaveToWorkSpaceListener = 
											new SaveToWorkSpaceListener();
	private ShowResidualsListener fShowResidualsListener = 
											new ShowResidualsListener();
	private ShowNormResidualsListener fShowNormResidualsListener = 
											new ShowNormResidualsListener();
	private NormalizeDataListener fNormalizeDataListener = 
											new NormalizeDataListener();
	private ShowEquationsListener fShowEquationsListener = 
											new ShowEquationsListener();
	private EvaluateListener fEvaluateListener = new EvaluateListener();
	
	private PlotResultsListener fPlotResultsListener = new PlotResultsListener();
	
	private NumericFitListener fNumericFitListener = new NumericFitListener();
	private NumericTextAreaListener fNumericTextAreaListener = 
											new NumericTextAreaListener();

	/**
	 * Used only by the four bottom-row button tooltips; the other tooltips use the two-argument
	 * MWToolTip constructor.
	 */
	private static final int TOOLTIP_OFFSET = -58;
	/**
	 * Static so the static nested panel classes can read labels without an instance.
	 */
	private static ResourceBundle fBasicFitBundle = 
			ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_BasicFit");

	/*
	 * These are the individual GUI components on the page 
	*/
	private MWListbox fFitSelectionList = new MWListbox();
	/**
	 * MyChoice adds this text as its only item and fixes its preferred width to it, so later
	 * data-set names do not resize the dropdown.
	 */
	private MyChoice fDataSelectorChoice = new MyChoice(this, "12345678901234");	// Dropdown of the data sets
	private MWCheckbox fNormDataCheck = 
			new MWCheckbox(fBasicFitBundle.getString("checkbox.normalize_data"));		// Check to center and normalize data
	private MWCheckbox fShowEquationsCheck = 
			new MWCheckbox(fBasicFitBundle.getString("checkbox.show_equations"));		// Check to show equations
	/**
	 * Filled with the items 2 to 5 in PlotFitPanel, so the digit count is the index plus 2: index
	 * 1 means 3 digits.
	 */
	private MWChoice fSigDigitsChoice = new MWChoice();
	private MWCheckbox fShowResidualsCheck = 
			new MWCheckbox(fBasicFitBundle.getString("checkbox.plot_residuals"));		// Check to plot residuals
	/**
	 * Items added in the order bar, scatter, line; the selected index goes to MATLAB unchanged.
	 */
	private MWChoice fResidualPlotTypeChoice = new MWChoice();
	/**
	 * Index 0 is subplot and index 1 is separate figure; the MATLAB calls send the inverse flag, 1
	 * for subplot and 0 for separate.
	 */
	private MWChoice fResidualPlotLocationChoice = new MWChoice();
	private MWCheckbox fShowNormResidualsCheck = 
			new MWCheckbox(fBasicFitBundle.getString("checkbox.show_norm"));// Check to show normalized residuals
	/**
	 * Holds the 12 fit names in the same order as the rows of fFitSelectionList, plus a blank
	 * entry at index 12; the selected index is sent to MATLAB as the fit row.
	 */
	private MWChoice fNumericalFitChoice = new MWChoice();	// Dropdown of fits (which are plotted and selected)
	private MWButton fCoefficientsS2WButton = 
			new MWButton(fBasicFitBundle.getString("button.save_to_workspace"));	// Saves the coefficients to the workspace
	private MWButton fEvaluateS2WButton = 
			new MWButton(fBasicFitBundle.getString("button.save_to_workspace"));	// Saves the evaluated values to the workspace
	private MWCheckbox fPlotResultsCheck = 
			new MWCheckbox(fBasicFitBundle.getString("checkbox.plot_results"));	// Check to plot the evaluated results
	private SmallButton fEvaluateButton = 
			new SmallButton(this, fBasicFitBundle.getString("button.evaluate"), 60, 26);
	private MWTextArea fNumericFitTextArea = new MWTextArea(16, 23);	// Display of the numeric results
	private MWTextField fEvaluateTextField = new MWTextField(10);		// Location to evaluate fit (in this field)
	/**
	 * Two columns headed X and f(X), configured in FindYPanel; rows come from pairs of string
	 * arrays returned by MATLAB.
	 */
	private MWListbox fEvaluateResultsTable = new MWListbox();

	private String fEquationStr = fBasicFitBundle.getString("string.not_implemented"); //$NON-NLS-1$
	private MWLabel fSigDigLabel = new MWLabel(fBasicFitBundle.getString("label.sig_digits"));

	private MWGroupbox fNumericResultsGroupbox;
	private MWGroupbox fPlotFitGroupbox;
	private MWGroupbox fFindYGroupbox;
	private MWGroupbox fFindYOuterGroupbox;
	
	private SmallButton fCloseBut = 
			new SmallButton(this, fBasicFitBundle.getString("button.close"), 56, 26);
	private SmallButton fHelpBut = 
			new SmallButton(this, fBasicFitBundle.getString("button.help"), 56, 26);

	MWImageResource ir_source_more = 
			new MWImageResource("/com/mathworks/page/basicfit/resources/more.gif");
	MWImageResource ir_source_less = 
			new MWImageResource("/com/mathworks/page/basicfit/resources/less.gif");

	/**
	 * Each arrow image goes through MyImageFilter, which maps pixels of the colour 0xffffff to
	 * 0xffffffff; that value equals -1 as an int, so those pixels become transparent. createImage
	 * is called on this component during field initialization.
	 */
	Image im_more = ir_source_more.getImage();	
	FilteredImageSource source_more = 
			new FilteredImageSource(im_more.getSource(), 
							 new MyImageFilter(this, 0xffffff, 0xffffffff));
	Image im_more_filtered = createImage(source_more);
	MWImageResource ir_more = new MWImageResource(im_more_filtered);

	Image im_less = ir_source_less.getImage();
	FilteredImageSource source_less = 
			new FilteredImageSource(im_less.getSource(), 
							 new MyImageFilter(this, 0xffffff, 0xffffffff));
	Image im_less_filtered = createImage(source_less);
	MWImageResource ir_less = new MWImageResource(im_less_filtered);

	/**
	 * The collapse button is not in the bottom bar at first; ExpandListener inserts it on the
	 * first expand.
	 */
	private MWButton fExpandBut = new MWButton(ir_more);
	private MWButton fCollapseBut = new MWButton(ir_less);

	/*
	 * These correspond to the check boxes which have the name of the type of fit.
	 * They are the actions performed when a fit is selected.
	*/
	private MWCheckbox fFitSpline = new MWCheckbox(fBasicFitBundle.getString("fit_type.spline"));
	/**
	 * The twelve checkboxes are the cells of fFitSelectionList, added by initFitSelection in this
	 * order; a row index therefore picks both a checkbox and a fit type.
	 */
	private MWCheckbox fFitHermite = new MWCheckbox(fBasicFitBundle.getString("fit_type.hermite"));
	private MWCheckbox fFitLinear = new MWCheckbox(fBasicFitBundle.getString("fit_type.linear"));
	private MWCheckbox fFitQuad = new MWCheckbox(fBasicFitBundle.getString("fit_type.quadratic"));
	private MWCheckbox fFitCubic = new MWCheckbox(fBasicFitBundle.getString("fit_type.cubic"));
	private MWCheckbox fFit4Poly = new MWCheckbox(fBasicFitBundle.getString("fit_type.4th_degree_polynomial"));
	private MWCheckbox fFit5Poly = new MWCheckbox(fBasicFitBundle.getString("fit_type.5th_degree_polynomial"));
	private MWCheckbox fFit6Poly = new MWCheckbox(fBasicFitBundle.getString("fit_type.6th_degree_polynomial"));
	private MWCheckbox fFit7Poly = new MWCheckbox(fBasicFitBundle.getString("fit_type.7th_degree_polynomial"));
	private MWCheckbox fFit8Poly = new MWCheckbox(fBasicFitBundle.getString("fit_type.8th_degree_polynomial"));
	private MWCheckbox fFit9Poly = new MWCheckbox(fBasicFitBundle.getString("fit_type.9th_degree_polynomial"));
	private MWCheckbox fFit10Poly = new MWCheckbox(fBasicFitBundle.getString("fit_type.10th_degree_polynomial"));
	private SaveEquation fSaveEquation;
	private SaveCurve fSaveCurve;

	private static final int DEFAULT_TABLE_SIZE = 8;
	private static final int NUM_LISTBOX_ENTRIES = 13;
	/**
	 * hDouble and fCurrentData are allocated in initDataSelector, not here.
	 */
	private double[] hDouble;
	private double[] anotherDoubleArray;
	/**
	 * One-element array holding the figure handle; bfitopen receives the array itself, while the
	 * other calls box its element into a Double.
	 */
	private double[] fCurrentFigure = new double[1];
	private double dh;
	/**
	 * Number of axes reported by MATLAB; above 1, updateGUI locks the residual location on
	 * separate figure.
	 */
	private double fAxesCnt;
	/**
	 * One double[1] per data set, in the same order as the items of fDataSelectorChoice; a
	 * selector index is used directly as an index into this array.
	 */
	private Object[] fHandleList;
	/**
	 * One-element array holding the handle of the selected data set; every MATLAB call sends it to
	 * identify the data being fitted.
	 */
	private double[] fCurrentData;
	private MWPanel fUtilPanel;

	/**
	 * Returns the window for a figure handle, creating it on first request and otherwise reusing
	 * the stored instance at the same index.
	 */
	public static BasicFit showBasicFit(double figHandle){
		BasicFit basicfit;

		// A zero handle gets no window and a null result.
		if(figHandle == 0.0)
			return null;

		// Double compares by value, so indexOf finds an earlier entry for the same handle even
		// though it is a different object.
		Double figHandleDouble = new Double(figHandle);
		int i = sFigHandles.indexOf(figHandleDouble);

		if(i == -1){
			// Havn't seen the figure before
			sFigHandles.addElement(figHandleDouble);
			basicfit = new BasicFit(figHandle);
			sBasicFits.addElement(basicfit);
		}
		else
		{
			// Have seen the figure before
			basicfit = (BasicFit)sBasicFits.elementAt(i);
			basicfit.fWindow.toFront();
		}

		return basicfit;
	}

	/**
	 * Creates a new BasicFit and shows it on the screen.
	 */
	BasicFit(double figHandle) {
		// Sets up the frame, tooltips, names, listeners and layout, places the frame from saved
		// preferences, then queues initDataSelector; the window is shown only when that runnable
		// runs.
		fCurrentFigure[0] = figHandle;
		// The handle is cast to int for the title, so a handle of 3.0 shows as "- 3".
		fWindow = new MWFrame(fBasicFitBundle.getString("frame.basic_fitting") + " - " + (int)figHandle); //$NON-NLS-1$ //$NON-NLS-2$
		fWindow.addWindowListener(new MWWindowActivater(fWindow));

		/**
		 * Open the callback to Matlab
		*/
		fMatlab = new Matlab();

		// Both save buttons stay disabled until MATLAB returns coefficients or evaluated values.
		fCoefficientsS2WButton.setEnabled(false);
		fEvaluateS2WButton.setEnabled(false);

		MWToolTip tt = new MWToolTip(fCoefficientsS2WButton,			
									 fBasicFitBundle.getString("tooltip.coefs_S2W")); //$NON-NLS-1$
		tt = new MWToolTip(fEvaluateS2WButton,
									 fBasicFitBundle.getString("tooltip.eval_S2W")); //$NON-NLS-1$

		tt = new MWToolTip(fCollapseBut,
						   fBasicFitBundle.getString("tooltip.less"),0,TOOLTIP_OFFSET,0,0); //$NON-NLS-1$
		tt = new MWToolTip(fExpandBut,
						   fBasicFitBundle.getString("tooltip.more"),0,TOOLTIP_OFFSET,0,0); //$NON-NLS-1$
		tt = new MWToolTip(fHelpBut,
						   fBasicFitBundle.getString("tooltip.help"),0,TOOLTIP_OFFSET,0,0); //$NON-NLS-1$
		tt = new MWToolTip(fCloseBut,
						   fBasicFitBundle.getString("tooltip.close"),0,TOOLTIP_OFFSET,0,0); //$NON-NLS-1$
		tt = new MWToolTip(fEvaluateButton,
						   fBasicFitBundle.getString("tooltip.evaluate")); //$NON-NLS-1$
						   
		/**
		 * Set the component names so they can be looked up by name.
		 */
		fFitSelectionList.setName("FitSelectionList");
		fDataSelectorChoice.setName("DataSelectorChoice");
		fNormDataCheck.setName("NormDataCheck");            
		fShowEquationsCheck.setName("ShowEquationsCheck");           
		fSigDigitsChoice.setName("SigDigitsChoice");              
		fShowResidualsCheck.setName("ShowResidualsCheck");           
		fResidualPlotTypeChoice.setName("ResidualPlotTypeChoice");      
		fResidualPlotLocationChoice.setName("ResidualPlotLocationChoice"); 
		fShowNormResidualsCheck.setName("ShowNormResidualsCheck");       
		fNumericalFitChoice.setName("NumericalFitChoice");           
		fCoefficientsS2WButton.setName("CoefficientsS2WButton");       
		fEvaluateS2WButton.setName("EvaluateS2WButton");            
		fPlotResultsCheck.setName("PlotResultsCheck");              
		fEvaluateButton.setName("EvaluateButton");
		fNumericFitTextArea.setName("NumericFitTextArea");          
		fEvaluateTextField.setName("EvaluateTextField");             
		fEvaluateResultsTable.setName("EvaluateResults");         
		fCloseBut.setName("Close");                     
		fExpandBut.setName("More");                    
		fCollapseBut.setName("Less");                
		fHelpBut.setName("Help");                    
		fFitSpline.setName("SplineFit");             
		fFitHermite.setName("HermiteFit");            
		fFitLinear.setName("LinearFit");             
		fFitQuad.setName("QuadFit");               
		fFitCubic.setName("CubicFit");             
		fFit4Poly.setName("Poly4Fit");              
		fFit5Poly.setName("Poly5Fit");              
		fFit6Poly.setName("Poly6Fit");              
		fFit7Poly.setName("Poly7Fit");              
		fFit8Poly.setName("Poly8Fit");              
		fFit9Poly.setName("Poly9Fit");              
		fFit10Poly.setName("Poly10Fit");             
		
		// Listeners are attached once here; updateGUI and clearBasicFit later detach and reattach
		// the same instances around their own widget changes.
		addAllListeners();

		// Closing the frame takes the same path as the Close button, closeBasicFit.
		fWindow.addWindowListener(new BasicFitWindowListener(this));

		setLayout(new BorderLayout(0,0));
		// One row of three cells holds the column panels; only the plot-fit panel is added at
		// construction.
		fUtilPanel = new MWPanel(new GridLayout(1,3,0,0));
		
		MWPanel GroupPanels;

		/**
		Create the left side of the window
		*/
		fPlotFitPanel = new PlotFitPanel(this);
		
		/**
		 * Create the middle of the window
		 */
		fNumericResultsPanel = new NumericResultsPanel(this);

		/**
		 * Create the right side of the window
		 */
		fFindYPanel = new FindYPanel(this);

		// This listener is not part of addAllListeners or removeAllListeners, so it stays attached
		// while updateGUI and clearBasicFit run.
		fDataSelectorChoice.addItemListener(fDataSelectorChoiceListener);

		/**
		*Create the bottom panel of the window
		*/
		botPanel_l = new MWPanel(new FlowLayout(FlowLayout.LEFT));
		// The collapse listener is wired now, but the button only appears once ExpandListener adds
		// it.
		fCollapseBut.addActionListener(fCollapseListener);
		fHelpBut.setEnabled(true);
		botPanel_l.add(fHelpBut);
		botPanel_l.add(fCloseBut);
	
		botPanel_r = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
		fExpandBut.addActionListener(fExpandListener);
		botPanel_r.add(fExpandBut);

		// One listener serves both buttons and tells them apart by the event source.
		fHelpBut.addActionListener(fHelpCloseListener);
		fCloseBut.addActionListener(fHelpCloseListener);

		botPanel = new MWPanel(new BorderLayout(0,0));
		botPanel.add(botPanel_l, BorderLayout.WEST);
		botPanel.add(botPanel_r, BorderLayout.EAST);
		add(botPanel, BorderLayout.SOUTH);

		topPanel = new MWPanel(new BorderLayout());

		// REMAINDER makes each component its own row, so the data selector row and the normalize
		// checkbox stack vertically, aligned left.
		GroupPanels = new MWPanel();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		GroupPanels.setLayout(gb);

		MWPanel Group_t = new MWPanel(new FlowLayout(FlowLayout.LEFT));
		Group_t.add(new MWLabel(fBasicFitBundle.getString("label.select_data") + " ")); //$NON-NLS-1$ //$NON-NLS-2$
		Group_t.add(fDataSelectorChoice);
		
		gb.setConstraints(Group_t, gbc);
		GroupPanels.add(Group_t);

		gbc.insets = new Insets(3,5,3,0);
		gb.setConstraints(fNormDataCheck, gbc);
		GroupPanels.add(fNormDataCheck);
		topPanel.add(GroupPanels, BorderLayout.WEST);
		
		add(topPanel, BorderLayout.NORTH);

		fUtilPanel.add(fPlotFitPanel);
		add(fUtilPanel, BorderLayout.WEST);	

		fWindow.add(this, BorderLayout.CENTER);

		/*
		 * Check the preferences to see if this has been shown on the
		 * screen before.  If so, then position it at the same location.
		 * If not then use the default location.
		*/
		fWindow.pack();

		// After every pack the frame is made one pixel taller; ExpandListener and CollapseListener
		// repeat the same steps.
		size = fWindow.getSize();
		fWindow.setSize(size.width, size.height + 1);

		Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
		// The saved position is clamped to the screen. Example: screen width 1024, window width
		// 500, saved x 700; 700 + 500 exceeds 1024, so x becomes 1024 - 500 - 8 = 516. A result
		// still below zero falls back to 10.
		int xGoTo = Prefs.getIntegerPref("BasicFitting.XLocation", 20); //$NON-NLS-1$
		int yGoTo = Prefs.getIntegerPref("BasicFitting.YLocation", 40);	//$NON-NLS-1$

		if(xGoTo < 0){	// Preferences not set yet
			xGoTo = 10;
		} else if((xGoTo + size.width) > dimScreen.width){	// 8 for border!!!
			xGoTo = (dimScreen.width - size.width - 8);
			if(xGoTo < 0){
				// The window is too wide to fit on the screen...
				xGoTo = 10;
			}
		}

		if(yGoTo < 0){	// Preferences not set yet
			yGoTo = 10;
		} else if((yGoTo + size.height) > dimScreen.height){	// 30 for border
			// Same clamp for y, with 30 in place of 8: screen height 768, window height 600, saved
			// y 300 gives 768 - 600 - 30 = 138.
			yGoTo = (dimScreen.height - size.height - 30);
			if(yGoTo < 0){
				// The window is too tall to fit on the screen...
				yGoTo = 10;
			}
		}
	
		fWindow.setLocation(xGoTo, yGoTo);

		// Without MATLAB, initDataSelector never runs, so the frame is never made visible.
		if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
			Matlab.whenMatlabReady(new initDataSelector());
		}
		else {
			System.out.println("MATLAB is not available"); //$NON-NLS-1$
		}
	}	

	/**
	 * Evaluates the given fit and shows its numerical results.
	 */
	private void numericResults(int row){
		// Lays out the panel again, then queues numerics for the row; row -1 asks MATLAB to clear
		// the numerical results.
		this.validate();
		if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
			Matlab.whenMatlabReady(new numerics(row));
		}
		else {
			System.out.println("MATLAB is not available"); //$NON-NLS-1$
		}
	}

	/**
	 * Widget state is read now and stored in the runnable, unlike the other runnables, which read
	 * widgets when they run. The digit count sent is the choice index plus 2, and show is 1 to
	 * plot the fit or 0 to remove it.
	 */
	private void plotFit(int row, int show){
		if(Matlab.isMatlabAvailable()){
			Matlab.whenMatlabReady(new bfcheckfitbox(show, fCurrentData[0], row, 
										fShowEquationsCheck.getState(),
										fSigDigitsChoice.getSelectedIndex() + 2,
										fShowResidualsCheck.getState(), 
										fResidualPlotTypeChoice.getSelectedIndex(),
										fResidualPlotLocationChoice.getSelectedIndex(),
										fShowNormResidualsCheck.getState()));
		}		
		else {
			System.out.println("MATLAB is not available"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Controls only the widgets that need a chosen numerical fit; fEvaluateS2WButton is not
	 * included, so callers set it separately. Disabling also clears the coefficient text.
	 */
	private void EnableNumericDependencies(boolean TrueFalse){
		fCoefficientsS2WButton.setEnabled(TrueFalse);
		fEvaluateButton.setEnabled(TrueFalse);
		fPlotResultsCheck.setEnabled(TrueFalse);
		fEvaluateTextField.setEnabled(TrueFalse);
		if(!TrueFalse)
			fNumericFitTextArea.setText(""); //$NON-NLS-1$
	}
	
	/**
	 * Enables or disables both widget groups together; the data selector and the residual location
	 * choice are not included.
	 */
	private void enableBasicFit(boolean TrueFalse){
		enableIndependentWidgets(TrueFalse);
		EnableNumericDependencies(TrueFalse);
	}

	/**
	 * Called from the PlotFitPanel constructor after the list is added to its groupbox. Making
	 * column 0 editable lets users toggle the checkboxes; enableIndependentWidgets later replaces
	 * this style to lock or unlock them.
	 */
	private void initFitSelection(){
		fFitSelectionList.getSelectionOptions().setMode(0);
		fFitSelectionList.setPreferredTableSize(7, 2);
		Style style;
		style = new Style(1024);
		style.setEditable(true);
		fFitSelectionList.setColumnStyle(0,style);
		// The row order must match the order of the fit types in fNumericalFitChoice.
		fFitSelectionList.addItem(fFitSpline);
		fFitSelectionList.addItem(fFitHermite);
		fFitSelectionList.addItem(fFitLinear);
		fFitSelectionList.addItem(fFitQuad);
		fFitSelectionList.addItem(fFitCubic);
		fFitSelectionList.addItem(fFit4Poly);
		fFitSelectionList.addItem(fFit5Poly);
		fFitSelectionList.addItem(fFit6Poly);
		fFitSelectionList.addItem(fFit7Poly);
		fFitSelectionList.addItem(fFit8Poly);
		fFitSelectionList.addItem(fFit9Poly);
		fFitSelectionList.addItem(fFit10Poly);
	}

	/**
	 * External entry for replacing the data set list. ad_dataIndex is 1-based: 2 selects the
	 * second name and uses fHandleList[1]; 0 or less clears the whole window.
	 */
	public void changeData(
		Object[]	av_dataHandle, 
		String[]	as_dataName, 
		int			ad_dataIndex,
		double		ad_nAxes,
		boolean[]	a_fits, 
		double[]	a_fitOpts,
		String		av_evalAt, 
		String[]	as_evalResult1, 
		String[]	as_evalResult2, 
		double		ad_numericalIndex, 
		String		av_numericalInfo)
	{
		fAxesCnt = ad_nAxes;
		fDataSelectorChoice.removeAll();
		if(ad_dataIndex > 0) {
			fHandleList = new Object[as_dataName.length];
			for(int i = 0; i < as_dataName.length; i++) {
				fDataSelectorChoice.addItem(as_dataName[i]);
				double[] hDouble = new double[1];
				// Each boxed handle is stored as a double[1], the same shape that bfitopen
				// returns, so later casts to double[] work for both sources.
				hDouble[0] = ((Double)av_dataHandle[i]).doubleValue();
				fHandleList[i] = hDouble;
			}
			fDataSelectorChoice.select(ad_dataIndex-1);
			fDataSelectorChoice.repaint();

			// With a null a_fits, the selector is rebuilt but the current data and all other
			// widgets stay unchanged.
			if(a_fits != null){
				double[] tempDouble = new double[1];
				tempDouble = (double[])fHandleList[ad_dataIndex-1];
				fCurrentData[0] = tempDouble[0];
				
				updateGUI(a_fits, a_fitOpts, av_evalAt, as_evalResult1, as_evalResult2, (int)ad_numericalIndex, av_numericalInfo);
				if(as_dataName.length == 1)	// There was just a figure handle
					enableIndependentWidgets(true);
			}
		} else {
			clearBasicFit();
		}

	}

	/**
	 * Writes MATLAB's saved state into the widgets. a_fits needs at least 12 entries, one per fit
	 * row. a_fitOpts is indexed as: 0 normalize, 1 show equations, 2 digit count, 3 show
	 * residuals, 4 residual plot type, 5 residual location index, 6 normalized residual norm, 7
	 * plot evaluated results.
	 */
	private void updateGUI(
		boolean[]	a_fits, 
		double[]	a_fitOpts,
		String		av_evalAt, 
		String[]	as_evalResult1, 
		String[]	as_evalResult2, 
		int			ad_numericalIndex,
		String		av_numericalInfo)
	{
		// Listeners stay detached until the end, so the changes made here are not sent back to
		// MATLAB.
		removeAllListeners();

		/*
		 * With more than one axes the residuals go to a separate figure
		*/
		if(fAxesCnt > 1){
			fResidualPlotLocationChoice.select(1); // Separate figure
			fResidualPlotLocationChoice.setEnabled(false);
		} else {
			fResidualPlotLocationChoice.setEnabled(true);
			// The stored value is the choice index itself: 0.0 selects subplot and 1.0 selects
			// separate figure.
			fResidualPlotLocationChoice.select((int)a_fitOpts[5]);
		}
		
		/*
		 * Fill in the check boxes
		*/
		MWCheckbox tempCheck;

		// Only exact 1.0 or true values check a box; every other value clears it.
		for(int i=0;i<NUM_FIT_CHOICES;i++){
			tempCheck = (MWCheckbox)fFitSelectionList.getCellData(i,0);
			if(a_fits[i])
				tempCheck.setState(true);
			else
				tempCheck.setState(false);
		}
		fFitSelectionList.repaint();


		/*
		 * Fill in the rest...
		*/
		if(a_fitOpts[0] == 1.0) // Normalize Data
			fNormDataCheck.setState(true);
		else
			fNormDataCheck.setState(false);
	
		if(a_fitOpts[1] == 1.0) // Show Equations
			fShowEquationsCheck.setState(true);
		else
			fShowEquationsCheck.setState(false);

		// The stored digit count is converted back to an index: 4 digits selects index 2.
		fSigDigitsChoice.select((int)a_fitOpts[2] - 2);

		if(a_fitOpts[3] == 1.0)	// Show Residuals
			fShowResidualsCheck.setState(true);
		else
			fShowResidualsCheck.setState(false);

		fResidualPlotTypeChoice.select((int)a_fitOpts[4]);

		if(a_fitOpts[6] == 1.0) // Show Norm Residuals
			fShowNormResidualsCheck.setState(true);
		else
			fShowNormResidualsCheck.setState(false);

		if(a_fitOpts[7] == 1.0) // Plot Results checkbox
			fPlotResultsCheck.setState(true);
		else
			fPlotResultsCheck.setState(false);

		if(av_evalAt==null)
			fEvaluateTextField.setText(""); //$NON-NLS-1$
		else
			fEvaluateTextField.setText(av_evalAt);

		// Each result row pairs as_evalResult1[i] with as_evalResult2[i], so the second array
		// needs at least as many entries as the first.
		fEvaluateResultsTable.removeAllItems();
		if(as_evalResult1 != null){
			String[] tableRow = new String[2];
			for(int i = 0; i < as_evalResult1.length; i++){
				tableRow[0] = as_evalResult1[i];
				tableRow[1] = as_evalResult2[i];
				fEvaluateResultsTable.addItem(tableRow);
			}
			fEvaluateS2WButton.setEnabled(true);
		} else {
			fEvaluateS2WButton.setEnabled(false);
		}


		if(av_numericalInfo != null)		
			fNumericFitTextArea.setText(av_numericalInfo);

		fNumericalFitChoice.select(ad_numericalIndex);

		// Only -1 counts as no numerical fit; the blank index 12 still enables the dependent
		// widgets.
		boolean value = true;
		if(ad_numericalIndex == -1)
			value = false;
		
		EnableNumericDependencies(value);
		// Overrides the state set from the evaluation table above, so this button ends up
		// following the numerical fit choice.
		fEvaluateS2WButton.setEnabled(value);

		addAllListeners();
	}
	
	
	/**
	 * Puts the window into its no-data state: list emptied, every fit unchecked, options reset,
	 * results cleared and the fitting widgets disabled.
	 */
	private void clearBasicFit(){
		removeAllListeners();

		fDataSelectorChoice.removeAll();
	
		/*
		 * Fill in the rest...
		*/
		MWCheckbox tempCheck;
		for(int i=0;i<NUM_FIT_CHOICES;i++){
			tempCheck = (MWCheckbox)fFitSelectionList.getCellData(i,0);
			tempCheck.setState(false);
		}
		fFitSelectionList.repaint();
		

		fNormDataCheck.setState(false);
		fShowEquationsCheck.setState(false);
		// Index 0 of the digit choice is 2 digits.
		fSigDigitsChoice.select(0);				// Two Sig. Figs
		fShowResidualsCheck.setState(false);
		fResidualPlotTypeChoice.select(0);
		fResidualPlotLocationChoice.select(0);
		// enableBasicFit does not touch this choice, so it stays disabled until updateGUI runs
		// with one axes.
		fResidualPlotLocationChoice.setEnabled(false);
		fShowNormResidualsCheck.setState(false);
		// Selects the blank entry at index 12, meaning no numerical fit.
		fNumericalFitChoice.select(NUM_FIT_CHOICES);
		fEvaluateResultsTable.removeAllItems();
		
		enableBasicFit(false);
		fEvaluateS2WButton.setEnabled(false);

		addAllListeners();
	}

	/**
	 * Sets the enabled state of the fit options that do not depend on a numerical fit. The
	 * residual location choice is left out, because updateGUI sets its state from the axes count.
	 */
	private void enableIndependentWidgets(boolean TrueFalse){
		// Do the independent widgets.
		fDataSelectorChoice.repaint();
		fShowEquationsCheck.setEnabled(TrueFalse);
		fSigDigitsChoice.setEnabled(TrueFalse);
		fShowResidualsCheck.setEnabled(TrueFalse);
		fResidualPlotTypeChoice.setEnabled(TrueFalse);
		fShowNormResidualsCheck.setEnabled(TrueFalse);
		fNumericalFitChoice.setEnabled(TrueFalse);
		fNormDataCheck.setEnabled(TrueFalse);
		// A new style with the requested editable flag replaces the old one on column 0, locking
		// or unlocking the fit checkboxes.
		Style style = new Style(1024);
		style.setEditable(TrueFalse);
		fFitSelectionList.setColumnStyle(0,style);
	}

	/**
	 * Mirror of addAllListeners: each pair must match, or a widget keeps a stale listener or ends
	 * up with two.
	 */
	private void removeAllListeners(){
		fFitSelectionList.removeValueListener(fFitValueListener);
		fShowEquationsCheck.removeItemListener(fShowEquationsListener);
		fSigDigitsChoice.removeItemListener(fShowEquationsListener);
		fShowResidualsCheck.removeItemListener(fShowResidualsListener);
		fResidualPlotTypeChoice.removeItemListener(fShowResidualsListener);
		fResidualPlotLocationChoice.removeItemListener(fShowResidualsListener);
		fShowNormResidualsCheck.removeItemListener(fShowNormResidualsListener);
		fNumericalFitChoice.removeItemListener(fNumericFitListener);
		fCoefficientsS2WButton.removeActionListener(fSaveToWorkSpaceListener);
		fEvaluateS2WButton.removeActionListener(fSaveToWorkSpaceListener);
		fEvaluateButton.removeActionListener(fEvaluateListener);
		fEvaluateTextField.removeActionListener(fEvaluateListener);
		fPlotResultsCheck.removeItemListener(fPlotResultsListener);
		fNormDataCheck.removeItemListener(fNormalizeDataListener);
		fNumericFitTextArea.removeFocusListener(fNumericTextAreaListener);
	}
	
	private void addAllListeners(){
		fFitSelectionList.addValueListener(fFitValueListener);
		fShowEquationsCheck.addItemListener(fShowEquationsListener);
		fSigDigitsChoice.addItemListener(fShowEquationsListener);
		fShowResidualsCheck.addItemListener(fShowResidualsListener);
		fResidualPlotTypeChoice.addItemListener(fShowResidualsListener);
		fResidualPlotLocationChoice.addItemListener(fShowResidualsListener);
		fShowNormResidualsCheck.addItemListener(fShowNormResidualsListener);
		fNumericalFitChoice.addItemListener(fNumericFitListener);
		fCoefficientsS2WButton.addActionListener(fSaveToWorkSpaceListener);
		fEvaluateS2WButton.addActionListener(fSaveToWorkSpaceListener);
		fEvaluateButton.addActionListener(fEvaluateListener);
		fEvaluateTextField.addActionListener(fEvaluateListener);
		fPlotResultsCheck.addItemListener(fPlotResultsListener);
		fNormDataCheck.addItemListener(fNormalizeDataListener);
		fNumericFitTextArea.addFocusListener(fNumericTextAreaListener);
	}

	/**
	 * Removes this window from both static vectors at the same index and queues the MATLAB
	 * cleanup. A second call finds no entry and does nothing.
	 */
	public void closeBasicFit(){
		int i = sBasicFits.indexOf(this);
		if(i != -1){
			sBasicFits.removeElementAt(i);
			sFigHandles.removeElementAt(i);
			if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
				Matlab.whenMatlabReady(new closeBF());
			}
			else {
				System.out.println("MATLAB is not available"); //$NON-NLS-1$
			}
		}
	}
/**
*
* EventListener Classes 
*
*/

	/**
	 * ExpandListener is the ActionListener connected to the
	 * fExpandBut in the BasicFit GUI.
	*/
	private class ExpandListener implements ActionListener {
		/**
		 * The event is not read, so initDataSelector can call this with null to restore panels.
		 * Each click adds one column: 1 to 2 adds numerical results, 2 to 3 adds the evaluation
		 * panel.
		 */
		public void actionPerformed(ActionEvent e) {
			if(fNumPanels == 1){
				fNumPanels++;
				
				/**
				 * Remove the expand button and put in the
				 * collapse button.
				*/
				botPanel_r.remove(fExpandBut);
				// The expand button is removed and added again so the collapse button sits to its
				// left in the right-aligned flow.
				botPanel_r.add(fCollapseBut);
				botPanel_r.add(fExpandBut);

				/**
				 * Add the numerical results
				*/
				fUtilPanel.add(fNumericResultsPanel);

				fWindow.pack();
				size = fWindow.getSize();
				fWindow.setSize(size.width, size.height + 1);
				return;
			}

			if(fNumPanels == 2){
				fNumPanels++;
				// At three columns there is nothing left to expand, so the expand button is
				// removed.
				botPanel_r.remove(fExpandBut);

				/**
				 * Change the hidden edge in the numerical results panel
				*/
				fNumericResultsGroupbox.setHiddenEdge(4);

				fNumericResultsGroupbox.repaint();

				/**
				 * Add the select results panel
				*/
				fUtilPanel.add(fFindYPanel);

				fWindow.pack();
				size = fWindow.getSize();
				fWindow.setSize(size.width, size.height + 1);
			}
		}
	}

	private class NumericTextAreaListener implements FocusListener{
		public void focusGained(FocusEvent e){
		}
		/**
		 * When focus leaves, the selection is collapsed to its end point and the caret is moved
		 * there, leaving no highlighted text.
		 */
		public void focusLost(FocusEvent e){
			int int_temp = fNumericFitTextArea.getSelEnd();
			fNumericFitTextArea.setSel(int_temp, int_temp);
			fNumericFitTextArea.setCaretPosition(int_temp);
		}
	}
	
	/**
	 * CollapseListener is the ActionListener connected to the
	 * fCollapseBut in the BasicFit GUI.
	*/
	private class CollapseListener implements ActionListener {
		/**
		 * Reverse of ExpandListener: 3 to 2 removes the evaluation panel and brings back the
		 * expand button; 2 to 1 removes the numerical results panel and the collapse button.
		 */
		public void actionPerformed(ActionEvent e) {
			if(fNumPanels == 3){
				fNumPanels--;

				/**
				 * Replace the expand button
				*/
				botPanel_r.add(fExpandBut);

				/**
				 * Reset the hiddent edge in the numeric panel
				*/
				fNumericResultsGroupbox.setHiddenEdge(0);

				/**
				 * Remove the Select Results panel from the GUI
				*/
				fUtilPanel.remove(fFindYPanel);

				fWindow.pack();
				size = fWindow.getSize();
				fWindow.setSize(size.width, size.height + 1);
				return;
			}

			// Runs only if the first branch did not return, so one click never drops two columns.
			if(fNumPanels == 2){
				fNumPanels--;

				/**
				 * Remove the fCollapseBut from the GUI
				*/
				botPanel_r.remove(fCollapseBut);

				/**
				 * Remove the Numerical Results panel.
				*/
				fUtilPanel.remove(fNumericResultsPanel);

				fWindow.pack();
				size = fWindow.getSize();
				fWindow.setSize(size.width, size.height + 1);
			}
		}
	}

	private class HelpCloseListener implements ActionListener {
		/**
		 * Help queues viewHelp, Close calls closeBasicFit, and any other source only prints a
		 * message.
		 */
		public void actionPerformed(ActionEvent e) {
			/**
			 * Help button has been pressed.
			*/
			if(e.getSource() == fHelpBut){
				if(Matlab.isMatlabAvailable()){
					Matlab.whenMatlabReady(new viewHelp());
				} else {
					System.out.println("MATLAB is not available"); //$NON-NLS-1$
				}
				return;
			}

			/**
			 * Close button has been pressed
			*/
			if(e.getSource() == fCloseBut){
				closeBasicFit();
				return;
			}

			System.out.println("Something seriously wrong in HelpCloseListener"); //$NON-NLS-1$
		}
	}

	/**
	 * Asks MATLAB, through basicfitdatastat, to open help for this tool; failures are only
	 * printed.
	 */
	private class viewHelp implements java.lang.Runnable{
		public viewHelp(){
			return;
		}
		public void run(){
			try {
				Object[] E_args = new Object[2];
				E_args[0] = new String("bfithelp"); //$NON-NLS-1$
				E_args[1] = new String("bf"); //$NON-NLS-1$
				// The last argument to mtFevalConsoleOutput is the number of results requested; 0
				// here, since nothing is read back.
				Matlab.mtFevalConsoleOutput("basicfitdatastat", E_args, 0);
			} catch (Exception ec) {
				System.out.println("call to bfithelp failed"); //$NON-NLS-1$
				System.out.println(ec.getMessage());
			}
			return;
		}
	}

	/**
	 * Stores the chosen fit row; run first evaluates that fit at the entered points, then fetches
	 * its coefficients text.
	 */
	private class numerics implements java.lang.Runnable{
		private int Row;
		public numerics(int row){
			Row = row;
		}

		public void run(){
			// Evaluate the fit if it has been selected by the user.
			
			try{
				// Six arguments: subcommand, data handle, fit row, the raw text of the evaluation
				// field, the plot-results flag as 1 or 0, and a fixed 1.
				Object[] tempObjects = new Object[6];
				tempObjects[0] = new String("bfitevalfitbutton");
				tempObjects[1] = new Double(fCurrentData[0]);	// the current selected HG handle.
				tempObjects[2] = new Integer(Row);
				tempObjects[3] = fEvaluateTextField.getText();
				if(fPlotResultsCheck.getState())
					tempObjects[4] = new Integer(1);
				else
					tempObjects[4] = new Integer(0);
	
				tempObjects[5] = new Integer(1);
	
				Matlab.mtFevalConsoleOutput("basicfitdatastat", tempObjects, 0);
			} catch(Exception e) {
				System.out.println("call to bfitevalfitbutton failed");
				System.out.println(e.getMessage());
			}

			// Display the coefficients...
			try{
				Object[] allArguments = new Object[3];
				allArguments[0] = new String("bfitcalcfit");
				allArguments[1] = new Double(fCurrentData[0]);
				allArguments[2] = new Integer(Row);
								
				Object[] allResults = null;
				// Two results are requested: the coefficients text and an error array whose first
				// element is 0.0 on success.
				allResults = (Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", allArguments, 2);
				String coefficientsText = (String)allResults[0];
				double[] error = (double[])allResults[1];

				fNumericFitTextArea.setText(coefficientsText);

				if((error[0] == 0.0)	// No Error in the fit
					&&(Row != -1)) // The fit didn't just get turned off
					EnableNumericDependencies(true);
				else {
					// The listener is detached so that resetting the choice to the blank entry
					// does not queue another numerics run.
					fNumericalFitChoice.removeItemListener(fNumericFitListener);
					fNumericalFitChoice.select(NUM_FIT_CHOICES);	// i.e. None Selected
					EnableNumericDependencies(false);
					fNumericalFitChoice.addItemListener(fNumericFitListener);
				}
				fNumericFitTextArea.setCaretPosition(0);	// Move to the top
			} catch (Exception e){
				System.out.println("call to bfitcalcfit failed");
				System.out.println(e.getMessage());
			}
			return;

		}
	}

	/**
	 * Carries the plot-fit options captured by plotFit; run sends them to bfitcheckfitbox and then
	 * keeps the numerical results panel consistent with the outcome.
	 */
	private class bfcheckfitbox implements java.lang.Runnable{
		int ShowFit;
		int Row;
		double Data;
		boolean ShowEquation;
		int SignificantDigits;
		boolean ShowResiduals;
		int PlotType;
		int PlotLocation;
		boolean ShowNorm;
		public bfcheckfitbox(int show, double data, int row, boolean equation, int digits,
											boolean residuals, int type, int location,
											boolean norm)
		{
			ShowFit = show;
			Data = data;
			Row = row;
			// Information for the equation display:
			ShowEquation = equation;
			SignificantDigits = digits;
			ShowResiduals = residuals;
			PlotType = type;
			PlotLocation = location;
			ShowNorm = norm;
		}

		/**
		 * Builds the ten arguments from the stored values, calls MATLAB, and then decides whether
		 * the numerical panel must change.
		 */
		public void run(){
			String info = null;
			double[] error = null;
			Object[] tempObjects = new Object[10];
			tempObjects[0] = new String("bfitcheckfitbox");
			tempObjects[1] = new Integer(ShowFit);
			tempObjects[2] = new Double(Data);	// This gives the selected HG handle.
			tempObjects[3] = new Integer(Row);

			if(ShowEquation)
				tempObjects[4] = new Integer(1);
			else
				tempObjects[4] = new Integer(0);

			tempObjects[5] = new Integer(SignificantDigits);

			if(ShowResiduals)
				tempObjects[6] = new Integer(1);
			else
				tempObjects[6] = new Integer(0);

			tempObjects[7] = new Integer(PlotType);

			// The location index is inverted: index 1 (separate figure) sends 0, index 0 (subplot)
			// sends 1.
			if(PlotLocation == 1) // Separate Figure
				tempObjects[8] = new Integer(0);
			else			// Subplot
				tempObjects[8] = new Integer(1);

			if(ShowNorm)
				tempObjects[9] = new Integer(1);
			else
				tempObjects[9] = new Integer(0);

			try {
				Object[] allResults = null;
				allResults = (Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", tempObjects, 2);
				info = (String)allResults[0];
				error = (double[])allResults[1];
			} catch(Exception e) {
				System.out.println("call to bfitcheckfitbox failed");
				System.out.println(e.getMessage());
				// A failed call is treated as a fit error, so the recovery branch below runs and
				// unchecks the row.
				error = new double[1];
				error[0] = 1.0;
			}
			
			// Example: checking row 3 while the numerical choice shows row 1 enters this branch
			// and switches it to row 3; unchecking a fit, or checking the row already shown, with
			// no error skips it.
			if(
				((ShowFit==1)&&(Row!=fNumericalFitChoice.getSelectedIndex()))
					||(error[0] == 1.0)	// There was an error
				) 
			{
				// The fit needs to be evaluated and the fit display information needs to be gathered
				// and displayed. 

				Object[] E_args = new Object[6];
				E_args[0] = new String("bfitevalfitbutton");
				E_args[1] = new Double(fCurrentData[0]);	// the current selected HG handle.
				E_args[2] = new Integer(Row);
				E_args[3] = fEvaluateTextField.getText();
				if(fPlotResultsCheck.getState())
					E_args[4] = new Integer(1);
				else
					E_args[4] = new Integer(0);

				E_args[5] = new Integer(1);

				try {
					Matlab.mtFevalConsoleOutput("basicfitdatastat", E_args, 0);
				} catch (Exception ec) {
					System.out.println("call to bfitevalfitbutton failed"); //$NON-NLS-1$
					System.out.println(ec.getMessage());
				}

				// Values evaluated for the previous fit no longer apply, so the table is emptied
				// and its save button disabled.
				fEvaluateResultsTable.removeAllItems();
				fEvaluateS2WButton.setEnabled(false);


				// Detached so selecting the row here does not start a second numerics call;
				// reattached at the end of this branch.
				fNumericalFitChoice.removeItemListener(fNumericFitListener);
				fNumericalFitChoice.select(Row);

				if(error[0] == 0.0){	
					fNumericFitTextArea.setText(info);
					EnableNumericDependencies(true);
				} else {
					// remove the action listener before changing the check boxes
					fFitSelectionList.removeValueListener(fFitValueListener);
					fNumericFitTextArea.setText("");
					EnableNumericDependencies(false);
					((MWCheckbox)fFitSelectionList.getCellData(Row, 0)).setState(false);
					fFitSelectionList.repaint();
					// On error the numerical choice falls back to the blank entry, after briefly
					// showing the failed row.
					fNumericalFitChoice.select(NUM_FIT_CHOICES);
					fFitSelectionList.addValueListener(fFitValueListener);
				}
				fNumericFitTextArea.setCaretPosition(0);	// Move to the top

				fNumericalFitChoice.addItemListener(fNumericFitListener);
			}		
		}

	}

	private class DataSelectorChoiceListener implements ItemListener {
		/**
		 * Disables the fit widgets until dataChanged has loaded the new data set's state from
		 * MATLAB, and resets the numerical choice and evaluation table.
		 */
		public void itemStateChanged(ItemEvent e) {
			// Disable all the named stuff
			enableBasicFit(false);

			int choice_n = ((MWChoice)e.getSource()).getSelectedIndex();
			double[] tempDouble = new double[1];
			// Uses the selector index directly, which relies on fHandleList having the same order
			// and length as the dropdown items.
			tempDouble = (double[])fHandleList[choice_n];
			fCurrentData[0] = tempDouble[0];

			fNumericalFitChoice.select(NUM_FIT_CHOICES);	// i.e. None Selected
			fEvaluateResultsTable.removeAllItems();			// Remove all evaluated entries
			fEvaluateS2WButton.setEnabled(false);

			if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
				Matlab.whenMatlabReady(new dataChanged());
			}
			else {
				System.out.println("MATLAB is not available"); //$NON-NLS-1$
			}
		}
	}
	
	private class dataChanged implements java.lang.Runnable{
		/**
		 * Asks MATLAB for the saved state of the selected data set and applies it through
		 * updateGUI, then re-enables the independent widgets.
		 */
		public void run(){
			boolean[] alive = new boolean[1];
			double[] allnine = new double[9];
			String AxesInfo = new String();
			String[] AxesEvalHTML = null;
			String[] AxesEval = null;
			double[] num_fit = null;
			String AxesFit = new String();
			try{
				Object[] allArguments = new Object[4];
				allArguments[0] = new String("bfitupdate");
				allArguments[1] = new Double(fCurrentFigure[0]);
				allArguments[2] = new Double(fCurrentData[0]);
				allArguments[3] = new Double(fNumPanels);

				Object[] allResults = null;
				// Eight results: axes count, fit flags, the nine option values, evaluation field
				// text, two evaluation result arrays, numerical fit index, and coefficients text.
				allResults = (Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", allArguments, 8);
				double[] temp = (double[])allResults[0];
				fAxesCnt = temp[0];
				alive = (boolean[])allResults[1];
				allnine = (double[])allResults[2];
				AxesInfo = (String)allResults[3];
				// A String in place of a String[] means no evaluated values; the array stays null
				// and updateGUI then leaves the table empty.
				if(!(allResults[4] instanceof String))
					AxesEval = (String[])allResults[4];
				if(!(allResults[5] instanceof String))
					AxesEvalHTML = (String[])allResults[5];
				num_fit = (double[])allResults[6];
				AxesFit = (String)allResults[7];
			} catch (Exception ec) {
				System.out.println("Call to bfitupdate failed"); //$NON-NLS-1$
				System.out.println(ec.getMessage());
				// On failure the widgets are re-enabled without applying any state, so they keep
				// what they showed before.
				enableIndependentWidgets(true);
				return;
			}

			updateGUI(alive, allnine,AxesInfo, AxesEval, AxesEvalHTML, (int)num_fit[0], AxesFit);
			enableIndependentWidgets(true);
		}
	}

	private class FitValueListener implements ValueListener {
		/**
		 * The event row selects both the checkbox and the fit type.
		 */
		public void valueChanged(ValueEvent e){
			int row = e.getRow();

			// row will tell us which number in the Fit item list has been pressed.

			// Check for select/nonselect
			MWCheckbox FitCheck = (MWCheckbox)fFitSelectionList.getCellData(row, 0);
			// The checkbox state after the click decides whether the fit is plotted (1) or removed
			// (0).
			if(FitCheck.getState()){
				plotFit(row, 1);
			}
			else{
				plotFit(row, 0);
			}
		}
	}

	/**
	 * Shared by the equations checkbox and the digit choice.
	 */
	private class ShowEquationsListener implements ItemListener{
		public void itemStateChanged(ItemEvent e){
			// A toggle of the checkbox always goes to MATLAB; a digit change goes only while
			// equations are shown, so changing digits with equations hidden sends nothing.
			if( (e.getItem() == fShowEquationsCheck) || fShowEquationsCheck.getState()){
				if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
					Matlab.whenMatlabReady(new showEquations());
				}
				else {
					System.out.println("MATLAB is not available"); //$NON-NLS-1$
				}
			}
		}
	}

	private class showEquations implements java.lang.Runnable{
		/**
		 * Reads the checkbox and digit choice when it runs, sending the digit count as index plus
		 * 2.
		 */
		public void run(){
			Object[] allArguments = new Object[4];
			allArguments[0] = new String("bfitcheckshowequations"); //$NON-NLS-1$
			int equation = 0;
			if(fShowEquationsCheck.getState())
				equation = 1;
			allArguments[1] = new Integer(equation);
			allArguments[2] = new Double(fCurrentData[0]);
			allArguments[3] = new Integer(fSigDigitsChoice.getSelectedIndex() + 2);
			try {
				Matlab.mtFevalConsoleOutput("basicfitdatastat", allArguments, 0);//$NON-NLS-1$
			} catch (Exception e){
				System.out.println("bfitcheckshowequations failed"); //$NON-NLS-1$
				System.out.println(e.getMessage());
			}
		}
	}

	/**
	 * Shared by the residuals checkbox and the type and location choices.
	 */
	private class ShowResidualsListener implements ItemListener{
		public void itemStateChanged(ItemEvent e){
			// Same rule as ShowEquationsListener: type or location changes go to MATLAB only while
			// residuals are shown.
			if( (e.getItem() == fShowResidualsCheck) || fShowResidualsCheck.getState()){
				if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
					Matlab.whenMatlabReady(new checkPlotResiduals());
				}
				else {
					System.out.println("MATLAB is not available"); //$NON-NLS-1$
				}
			}
		}
	}

	private class checkPlotResiduals implements java.lang.Runnable{
		/**
		 * Sends the residual flag, data handle, plot type index, inverted location flag and
		 * normalized-norm flag, all read when it runs.
		 */
		public void run(){
			Object[] allArguments = new Object[6];
			allArguments[0] = new String("bfitcheckplotresiduals"); //$NON-NLS-1$
			if(fShowResidualsCheck.getState())
				allArguments[1] = new Integer(1);
			else
				allArguments[1] = new Integer(0);

			allArguments[2] = new Double(fCurrentData[0]);

			allArguments[3] = new Integer(fResidualPlotTypeChoice.getSelectedIndex());

			// Index 1 (separate figure) sends 0 and index 0 (subplot) sends 1, matching
			// bfcheckfitbox.
			if(fResidualPlotLocationChoice.getSelectedIndex() == 1) // Separate
				allArguments[4] = new Integer(0);
			else	// Subplot
				allArguments[4] = new Integer(1);

			if(fShowNormResidualsCheck.getState())
				allArguments[5] = new Integer(1);
			else
				allArguments[5] = new Integer(0);
			
			try {
				Matlab.mtFevalConsoleOutput("basicfitdatastat", allArguments, 0);//$NON-NLS-1$
			} catch (Exception e){
				System.out.println("call to bfitcheckplotresiduals failed"); //$NON-NLS-1$
				System.out.println(e.getMessage());
			}
		}
	}

	private class NormalizeDataListener implements ItemListener{
		/**
		 * Every toggle of the normalize checkbox goes to MATLAB; no other check is made.
		 */
		public void itemStateChanged(ItemEvent e){
			if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
				Matlab.whenMatlabReady(new normalizeData());
			}
			else {
				System.out.println("MATLAB is not available"); //$NON-NLS-1$
			}
		}
	}

	private class normalizeData implements java.lang.Runnable{
		/**
		 * Sends the normalize flag and data handle, asks for three results, and refills the
		 * evaluation table and coefficients text from them.
		 */
		public void run(){
			Object[] allArguments = new Object[3];
			allArguments[0] = new String("bfitnormalizedata");
			String info = new String();
			String[] fitResult = null;
			String[] fitResultHTML = null;
			if(fNormDataCheck.getState())
				allArguments[1] = new Integer(1);
			else
				allArguments[1] = new Integer(0);

			allArguments[2] = new Double(fCurrentData[0]);
			try {
				Object[] allResults = null;
				allResults = (Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", allArguments, 3);
				// A String in place of a String[] means no evaluated rows, leaving the table empty
				// and its save button disabled.
				if(!(allResults[0] instanceof String))
					fitResult = (String[])allResults[0];
				if(!(allResults[1] instanceof String))
					fitResultHTML = (String[])allResults[1];
				info = (String)allResults[2];
			} catch (Exception e){
				System.out.println("call to bfitcheckshownormresiduals failed"); //$NON-NLS-1$
				System.out.println(e.getMessage());
			}

			fEvaluateResultsTable.removeAllItems();
			if(fitResult != null){
				String[] tableRow = new String[2];
				for(int i = 0; i < fitResult.length; i++){
					tableRow[0] = fitResult[i];
					tableRow[1] = fitResultHTML[i];
					fEvaluateResultsTable.addItem(tableRow);
				}
				fEvaluateS2WButton.setEnabled(true);
			} else {
				fEvaluateS2WButton.setEnabled(false);
			}

			// On failure info keeps its initial value and is still written to the text area.
			if(info != null) {		
				fNumericFitTextArea.setText(info);
			}
		}
	}

	private class ShowNormResidualsListener implements ItemListener{
		/**
		 * The normalized-norm checkbox goes to MATLAB only while the residuals checkbox is on.
		 */
		public void itemStateChanged(ItemEvent e){
			if(fShowResidualsCheck.getState()){
				if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
					Matlab.whenMatlabReady(new showNormResiduals());
				}
				else {
					System.out.println("MATLAB is not available"); //$NON-NLS-1$
				}
			}
		}
	}

	private class showNormResiduals implements java.lang.Runnable{
		/**
		 * Sends only the normalized-norm flag and the data handle; no result is read.
		 */
		public void run(){
			Object[] allArguments = new Object[3];
			allArguments[0] = new String("bfitcheckshownormresiduals"); //$NON-NLS-1$
			
			if(fShowNormResidualsCheck.getState())
				allArguments[1] = new Integer(1);
			else
				allArguments[1] = new Integer(0);

			allArguments[2] = new Double(fCurrentData[0]);
			
			try {
				Matlab.mtFevalConsoleOutput("basicfitdatastat", allArguments, 0);//$NON-NLS-1$
			} catch (Exception e){
				System.out.println("call to bfitcheckshownormresiduals failed"); //$NON-NLS-1$
				System.out.println(e.getMessage());
			}
		}
	}

	private class SaveToWorkSpaceListener implements ActionListener{
		/**
		 * Opens a save dialog for the button pressed, or brings back the existing one if it is
		 * still visible.
		 */
		public void actionPerformed(ActionEvent e){
			MWButton source = (MWButton)e.getSource();
			if(source == fCoefficientsS2WButton){
				if((fSaveCurve == null)||(fSaveCurve.notVisible())){
					Point location = fCoefficientsS2WButton.getLocationOnScreen();
					Dimension size = fCoefficientsS2WButton.getSize();
					// The dialog is placed one button height above the button: a button at y 400
					// with height 26 gives y 374. The current numerical fit index is passed along
					// with the data handle.
					fSaveCurve = new SaveCurve(fCurrentData[0],
												fNumericalFitChoice.getSelectedIndex(),
												location.x, location.y - size.height);
				} else { 
					fSaveCurve.showSave();
				}
				return;
			}
			if(source == fEvaluateS2WButton){
				if((fSaveEquation == null)||(fSaveEquation.notVisible())){
					Point location = fEvaluateS2WButton.getLocationOnScreen();
					Dimension size = fEvaluateS2WButton.getSize();
					fSaveEquation = new SaveEquation(fCurrentData[0], location.x, location.y - size.height);
				} else { 
					fSaveEquation.showSave();
				}
	
			}else
				System.out.println("Something weird in SaveToWorkspaveListener"); //$NON-NLS-1$
		}
	}

	private class NumericFitListener implements ItemListener{
		/**
		 * Any change of the numerical fit clears the evaluated values, since they belong to the
		 * previous fit.
		 */
		public void itemStateChanged(ItemEvent e){
			fEvaluateResultsTable.removeAllItems();
			fEvaluateS2WButton.setEnabled(false);

			// Deactivate dependent checkboxes
			if(fNumericalFitChoice.getSelectedIndex()==NUM_FIT_CHOICES){
				// The 'None' has been selected
				EnableNumericDependencies(false);
				numericResults(-1);
			}else{
				EnableNumericDependencies(true);
				numericResults(fNumericalFitChoice.getSelectedIndex());
			}
		}
	}

	private class EvaluateListener implements ActionListener{
		public void actionPerformed(ActionEvent e){
			if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
				Matlab.whenMatlabReady(new evaluateFit());
			}
			else {
				System.out.println("MATLAB is not available"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Evaluates the chosen numerical fit at the text in the evaluation field, reading all widgets
	 * when it runs.
	 */
	private class evaluateFit implements java.lang.Runnable{
		public void run(){
			// Evaluate the fit if it has been selected by the user.
			// Clear the table first, just in the case it was something 
			// else being used.

			Object[] tempObjects = new Object[5];
			// Five arguments, without the trailing 1 that numerics and bfcheckfitbox append.
			tempObjects[0] = new String("bfitevalfitbutton"); //$NON-NLS-1$
			tempObjects[1] = new Double(fCurrentData[0]);	// the current selected HG handle.
			tempObjects[2] = new Integer(fNumericalFitChoice.getSelectedIndex());	// the current selected numerical fit handle.
			tempObjects[3] = fEvaluateTextField.getText();
			if(fPlotResultsCheck.getState())
				tempObjects[4] = new Integer(1);
			else
				tempObjects[4] = new Integer(0);

			try {
				Object[] allResults = null;
				allResults = (Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", tempObjects, 2);
				String[] y = (String[])allResults[0];
				String[] yHTML = (String[])allResults[1];

				String[] tableRow = new String[2];
				fEvaluateResultsTable.removeAllItems();
				// An empty first string means no values: the table stays empty and the save button
				// keeps its current state.
				if(!y[0].equals("")){ //$NON-NLS-1$
					for(int i = 0; i < y.length; i++){
						tableRow[0] = y[i];
						tableRow[1] = yHTML[i];
						fEvaluateResultsTable.addItem(tableRow);
					}
					fEvaluateS2WButton.setEnabled(true);
				}
			} catch (Exception e){
				System.out.println("call to bfitevalfitbutton failed");
				System.out.println(e.getMessage());
			}
		}
	}

	private class PlotResultsListener implements ItemListener{
		public void itemStateChanged(ItemEvent e){
			if (Matlab.isMatlabAvailable()){	//$NON-NLS-1$
				Matlab.whenMatlabReady(new checkPlotResults());
			}
			else {
				System.out.println("MATLAB is not available"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Sends the plot-results flag, data handle and numerical fit index read when it runs; no
	 * result is read.
	 */
	private class checkPlotResults implements java.lang.Runnable{
		public void run(){
			Object[] allArguments = new Object[4];
			allArguments[0] = new String("bfitcheckplotresults");
			if(fPlotResultsCheck.getState())
				allArguments[1] = new Integer(1);
			else
				allArguments[1] = new Integer(0);

			allArguments[2] = new Double(fCurrentData[0]);
			
			allArguments[3] = new Integer(fNumericalFitChoice.getSelectedIndex());

			try {
				Matlab.mtFevalConsoleOutput("basicfitdatastat", allArguments, 0);//$NON-NLS-1$
			} catch (Exception e){
				System.out.println("call to bfitcheckplotresults failed"); //$NON-NLS-1$
				System.out.println(e.getMessage());
			}
		}
	}

/**
* Groupbox Layouts
**/

	/**
	 * This is the GUI panel with all of the interactive objects for
	 * plotting the data.
	*/
	private static 
	class PlotFitPanel extends MWPanel{
		
		private BasicFit basicFit;

		/**
		 * Builds the left column and stores its groupbox into the owning BasicFit. Each GridBag
		 * row uses REMAINDER, so components stack vertically in the order added.
		 */
		private PlotFitPanel(BasicFit baseClass){ 
			
			basicFit = baseClass;
			setLayout(new BorderLayout());
			// Local vars
			Insets Base_Insets = new Insets(2,2,3,0);
			Insets Small_Insets = new Insets(2,10,3,0);

			// basicFit objects
			basicFit.fPlotFitGroupbox = new MWGroupbox(fBasicFitBundle.getString("groupbox.plot_fits")); //$NON-NLS-1$

			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			basicFit.fPlotFitGroupbox.setLayout(gb);
			gbc.weighty = .2;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets = new Insets(0,2,3,0);

			MWLabel tempLabel = new MWLabel(fBasicFitBundle.getString("label.check_display_fits")); //$NON-NLS-1$
			gb.setConstraints(tempLabel, gbc);
			basicFit.fPlotFitGroupbox.add(tempLabel);

			gbc.weighty = .3;
			gb.setConstraints(basicFit.fFitSelectionList, gbc);
			basicFit.fPlotFitGroupbox.add(basicFit.fFitSelectionList);
			// Must follow adding the list, and fills it with the twelve fit checkboxes.
			basicFit.initFitSelection();
			MWCanvas spacer = new MWCanvas(4,6);
			gb.setConstraints(spacer, gbc);
			basicFit.fPlotFitGroupbox.add(spacer);
			gb.setConstraints(basicFit.fShowEquationsCheck, gbc);
			basicFit.fPlotFitGroupbox.add(basicFit.fShowEquationsCheck);
			gbc.weighty = .2;
			gbc.insets = Small_Insets;
			MWPanel sigDigitsPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
			sigDigitsPanel.add(basicFit.fSigDigLabel);
			// Item order fixes the index-plus-2 digit mapping used throughout.
			basicFit.fSigDigitsChoice.addItem("2"); //$NON-NLS-1$
			basicFit.fSigDigitsChoice.addItem("3"); //$NON-NLS-1$
			basicFit.fSigDigitsChoice.addItem("4"); //$NON-NLS-1$
			basicFit.fSigDigitsChoice.addItem("5"); //$NON-NLS-1$
			sigDigitsPanel.add(basicFit.fSigDigitsChoice);
			MWCanvas sigDigitsSpacer = new MWCanvas(1,1);
			sigDigitsPanel.add(sigDigitsSpacer);
			gbc.insets = new Insets(0,10,0,0);
			gb.setConstraints(sigDigitsPanel, gbc);
			basicFit.fPlotFitGroupbox.add(sigDigitsPanel);
			gbc.insets = Base_Insets;
			gb.setConstraints(basicFit.fShowResidualsCheck, gbc);
			basicFit.fPlotFitGroupbox.add(basicFit.fShowResidualsCheck);
			gbc.insets = Small_Insets;
			basicFit.fResidualPlotTypeChoice.addItem(fBasicFitBundle.getString("item.bar_plot")); //$NON-NLS-1$
			basicFit.fResidualPlotTypeChoice.addItem(fBasicFitBundle.getString("item.scatter_plot")); //$NON-NLS-1$
			basicFit.fResidualPlotTypeChoice.addItem(fBasicFitBundle.getString("item.line_plot")); //$NON-NLS-1$
			gb.setConstraints(basicFit.fResidualPlotTypeChoice, gbc);
			basicFit.fPlotFitGroupbox.add(basicFit.fResidualPlotTypeChoice);
			// Subplot first and separate figure second, so index 1 means separate figure.
			basicFit.fResidualPlotLocationChoice.addItem(fBasicFitBundle.getString("item.subplot")); //$NON-NLS-1$
			basicFit.fResidualPlotLocationChoice.addItem(fBasicFitBundle.getString("item.separate_figure")); //$NON-NLS-1$
			gb.setConstraints(basicFit.fResidualPlotLocationChoice, gbc);
			basicFit.fPlotFitGroupbox.add(basicFit.fResidualPlotLocationChoice);
			gbc.insets = new Insets(2,10,0,0);
			gb.setConstraints(basicFit.fShowNormResidualsCheck, gbc);
			basicFit.fPlotFitGroupbox.add(basicFit.fShowNormResidualsCheck);
			add(basicFit.fPlotFitGroupbox, BorderLayout.CENTER);
		}
	}


	/**
	 * Runs once after construction: it fetches the figure's data sets and saved state from MATLAB,
	 * fills the widgets, restores the panel count and finally shows the window.
	 */
	private 
	class initDataSelector implements java.lang.Runnable{
		public void run(){
			// Disable all the named stuff
			EnableNumericDependencies(false);
			fNumericalFitChoice.select(NUM_FIT_CHOICES); // i.e. None Selected
			hDouble = new double[1];
			// fCurrentData is first allocated here; the calls that read it are queued behind this
			// runnable or come from user actions on the window it shows.
			fCurrentData = new double[1];
			boolean[] alive = new boolean[1];
			double[] allnine = new double[9];
			String AxesInfo = new String();
			String[] AxesEvalHTML = null;
			String[] AxesEval = null;
			double[] num_fit = null;
			String AxesFit = new String();
			fHandleList = new Object[0];
			String[] charsets = new String[0];

			try {
				Object[] E_args = new Object[3];
				E_args[0] = new String("bfitopen"); //$NON-NLS-1$
				E_args[1] = fCurrentFigure;
				E_args[2] = new String("bf"); //$NON-NLS-1$
				Object[] allResults = null;
				// Ten results: handle list, data set names, axes count, fit flags, nine option
				// values, evaluation text, two evaluation arrays, numerical fit index and
				// coefficients text.
				allResults = (Object[])Matlab.mtFevalConsoleOutput("basicfitdatastat", E_args, 10);

				fHandleList = (Object[])allResults[0];
				// With no data sets, only the handle list is read, and the window is cleared
				// below.
				if(fHandleList.length > 0){
					charsets = (String[])allResults[1];
					double[] temp;
					temp = (double[])allResults[2];
					fAxesCnt = temp[0];

					alive = (boolean[])allResults[3];
					allnine = (double[])allResults[4];
					AxesInfo = (String)allResults[5];
					if(!(allResults[6] instanceof String))
						AxesEval = (String[])allResults[6];
					if(!(allResults[7] instanceof String))
						AxesEvalHTML = (String[])allResults[7];
					num_fit = (double[])allResults[8];
					AxesFit = (String)allResults[9];
				}
			} catch (Exception ec) {
				System.out.println("call to bfitopen failed"); //$NON-NLS-1$
				System.out.println(ec.getMessage());					
				// A failed call is treated like a figure with no data.
				fHandleList = new Object[0];
			}

			if(fHandleList.length > 0) {
				fDataSelectorChoice.removeAll();
				for(int i = 0; i < charsets.length; i++) {
					fDataSelectorChoice.addItem(charsets[i]);
					fDataSelectorChoice.select(0);
					fDataSelectorChoice.repaint();
				}				
				double[] tempDouble = new double[1];
				tempDouble = (double[])fHandleList[0];
				fCurrentData[0] = tempDouble[0];

				updateGUI(alive, allnine,AxesInfo, AxesEval, AxesEvalHTML, (int)num_fit[0], AxesFit);

				// Option 8 holds the saved column count; only 2 or 3 trigger restoring, by calling
				// ExpandListener until fNumPanels reaches it. A saved 3 calls it twice.
				int temp = (int)allnine[8];
				if(temp == 2 || temp == 3){
					// Restore the number of panels that were shown
					while(temp > fNumPanels){
						fExpandListener.actionPerformed(null);
					}
				}
			} else {
				// There were no graphs in MATLAB..
				clearBasicFit();
			}
			// Shown in both branches, so a figure without data still opens an empty, disabled
			// window.
			fWindow.setVisible(true);	
		}
	}
	

	private static
	class NumericResultsPanel extends MWPanel{
		private BasicFit basicFit;

		/**
		 * Builds the middle column: fit dropdown, coefficients text and its save button, with the
		 * groupbox stored in the owning BasicFit for later edge changes.
		 */
		private NumericResultsPanel(BasicFit baseClass){ 
			basicFit = baseClass;
			setLayout(new BorderLayout());
			basicFit.fNumericResultsGroupbox = new MWGroupbox(fBasicFitBundle.getString("groupbox.numerical_results"));//$NON-NLS-1$
		
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			basicFit.fNumericResultsGroupbox.setLayout(gb);

			MWPanel fitPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
			fitPanel.add(new MWLabel(fBasicFitBundle.getString("label.fit"))); //$NON-NLS-1$

			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.spline"));	//$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.hermite")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.linear")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.quadratic")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.cubic")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.4th_degree_polynomial")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.5th_degree_polynomial")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.6th_degree_polynomial")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.7th_degree_polynomial")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.8th_degree_polynomial")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.9th_degree_polynomial")); //$NON-NLS-1$
			basicFit.fNumericalFitChoice.addItem(fBasicFitBundle.getString("fit_type.10th_degree_polynomial")); //$NON-NLS-1$
			// Blank entry at index 12, matching NUM_FIT_CHOICES, stands for no fit selected.
			basicFit.fNumericalFitChoice.addItem(""); //$NON-NLS-1$
			fitPanel.add(basicFit.fNumericalFitChoice);

			gbc.anchor = GridBagConstraints.NORTH;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.weighty = .2;
			gb.setConstraints(fitPanel, gbc);
			basicFit.fNumericResultsGroupbox.add(fitPanel);
			MWLabel tempLabel = new MWLabel(fBasicFitBundle.getString("label.coeffs_and_norms")); //$NON-NLS-1$
			gbc.weighty = .1;
			gb.setConstraints(tempLabel, gbc);
			basicFit.fNumericResultsGroupbox.add(tempLabel);
			// Read-only and monospaced, so MATLAB's coefficient text keeps its column alignment.
			basicFit.fNumericFitTextArea.setEditable(false);
			basicFit.fNumericFitTextArea.setDimBGWhenNotEditable(false);
			basicFit.fNumericFitTextArea.setFont(new Font("Monospaced",Font.PLAIN,12)); //$NON-NLS-1$
			gbc.weighty = .1;
			gb.setConstraints(basicFit.fNumericFitTextArea, gbc);
			basicFit.fNumericResultsGroupbox.add(basicFit.fNumericFitTextArea);
			gb.setConstraints(basicFit.fCoefficientsS2WButton, gbc);
			basicFit.fNumericResultsGroupbox.add(basicFit.fCoefficientsS2WButton);

			add(basicFit.fNumericResultsGroupbox, BorderLayout.CENTER);
		}
	}
	
	private static
	class FindYPanel extends MWPanel{
		private BasicFit basicFit;
		
		/**
		 * Builds the right column: an outer groupbox with a filler row above an inner groupbox
		 * holding the input field, Evaluate button, results table, save button and plot checkbox.
		 */
		private FindYPanel(BasicFit baseClass){ 
			basicFit = baseClass;
			setLayout(new BorderLayout());
			
			basicFit.fFindYOuterGroupbox = new MWGroupbox();
			basicFit.fFindYOuterGroupbox.setIncludeFontInInsets(true);
			basicFit.fFindYOuterGroupbox.setHiddenEdge(2);

			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();

			MWCanvas filler = new MWCanvas(1,1);		
			basicFit.fFindYOuterGroupbox.setLayout(gb);
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			// The filler row has weight 1.0 against the inner groupbox's 0.0, so it takes all
			// extra vertical space.
			gbc.weighty = 1.0;			
			gb.setConstraints(filler, gbc);
			basicFit.fFindYOuterGroupbox.add(filler);

			basicFit.fFindYGroupbox = new MWGroupbox(fBasicFitBundle.getString("groupbox.findy")); //$NON-NLS-1$

			GridBagLayout gb2 = new GridBagLayout();
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.anchor = GridBagConstraints.NORTH;
			gbc2.gridwidth = GridBagConstraints.REMAINDER;
			basicFit.fFindYGroupbox.setLayout(gb2);

			Container Locationlabel = new MWPanel(new GridLayout(3,1));		
			MWLabel valuesat = new MWLabel(fBasicFitBundle.getString("label.enter_values")); //$NON-NLS-1$
			MWLabel varstr = new MWLabel(fBasicFitBundle.getString("label.matlab_expression")); //$NON-NLS-1$
			MWLabel yatx = new MWLabel(fBasicFitBundle.getString("label.as_x")); //$NON-NLS-1$
			Locationlabel.add(valuesat);
			Locationlabel.add(varstr);
			Locationlabel.add(yatx);
			gbc2.anchor = GridBagConstraints.WEST;
			gb2.setConstraints(Locationlabel, gbc2);
			basicFit.fFindYGroupbox.add(Locationlabel);

			Container TextLocation = new MWPanel(new FlowLayout(FlowLayout.LEFT));
			TextLocation.add(basicFit.fEvaluateTextField);
			TextLocation.add(basicFit.fEvaluateButton);

			gbc2.anchor = GridBagConstraints.NORTH;
			gb2.setConstraints(TextLocation, gbc2);
			basicFit.fFindYGroupbox.add(TextLocation);

			// Create interactive graphical table
			basicFit.fEvaluateResultsTable.setIncludeScrollInPrefSize(true);
			basicFit.fEvaluateResultsTable.getSelectionOptions().setMode(0);
			Font tempFont = new Font("Monospaced", Font.PLAIN, 12);
			if(tempFont != null){
				basicFit.fEvaluateResultsTable.setFont(tempFont);
				FontMetrics metrics = getFontMetrics(tempFont);
				Insets cellInsets = basicFit.fEvaluateResultsTable.getTableStyle().getMargins();
				// Each column fits ten 'M' widths plus margins: margins of 2 and 2 and an 'M'
				// width of 7 give 2 + 2 + 1 + 70 = 75 pixels.
				int columnWidth = cellInsets.left + cellInsets.right + 1 
							+ (NUM_CELL_CHARS) * (metrics.charWidth('M'));

				basicFit.fEvaluateResultsTable.getColumnOptions().setDefaultWidth(columnWidth);
			}
			basicFit.fEvaluateResultsTable.setColumnCount(2);
			basicFit.fEvaluateResultsTable.setPreferredTableSize(6, 2);
			basicFit.fEvaluateResultsTable.setEditable(false);
			((Options)basicFit.fEvaluateResultsTable.getColumnOptions()).setHeaderVisible(true);
			((Options)basicFit.fEvaluateResultsTable.getRowOptions()).setHeaderVisible(false);
			basicFit.fEvaluateResultsTable.setColumnHeaderData(0,"X");
			basicFit.fEvaluateResultsTable.setColumnHeaderData(1,"f(X)");

			basicFit.fEvaluateResultsTable.getVScrollbarOptions().setVisibility(2);
			basicFit.fEvaluateResultsTable.getTableStyle().setHGridVisible(true);
			basicFit.fEvaluateResultsTable.getTableStyle().setVGridVisible(true);
			basicFit.fEvaluateResultsTable.setAutoExpandColumn(-1);
			basicFit.fEvaluateResultsTable.setMinAutoExpandColumnWidth(0);
			Style style = new Style(384);
			style.setHAlignment(2);
			
			// Widen the right margin of the cells a little
			Insets cellInsets = basicFit.fEvaluateResultsTable.getTableStyle().getMargins();
			// Same margins as the table style, but 2 pixels wider on the right, applied to both
			// columns.
			style.setMargins(cellInsets.top, cellInsets.left, cellInsets.bottom, cellInsets.right + 2);
			basicFit.fEvaluateResultsTable.setColumnStyle(0,style);
			basicFit.fEvaluateResultsTable.setColumnStyle(1,style);
			
			gb2.setConstraints(basicFit.fEvaluateResultsTable, gbc2);
			basicFit.fFindYGroupbox.add(basicFit.fEvaluateResultsTable);

			MWCanvas tableSpacer = new MWCanvas(6,6);
			gb2.setConstraints(tableSpacer, gbc2);
			basicFit.fFindYGroupbox.add(tableSpacer);
			gb2.setConstraints(basicFit.fEvaluateS2WButton, gbc2);
			basicFit.fFindYGroupbox.add(basicFit.fEvaluateS2WButton);
			MWCanvas buttonSpacer = new MWCanvas(3,3);
			gb2.setConstraints(buttonSpacer, gbc2);
			basicFit.fFindYGroupbox.add(buttonSpacer);
			gbc2.anchor = GridBagConstraints.WEST;
			gb2.setConstraints(basicFit.fPlotResultsCheck, gbc2);
			basicFit.fFindYGroupbox.add(basicFit.fPlotResultsCheck);

			gbc.weighty = 0.0;
			gb.setConstraints(basicFit.fFindYGroupbox, gbc);
			basicFit.fFindYOuterGroupbox.add(basicFit.fFindYGroupbox);

			add(basicFit.fFindYOuterGroupbox);
		}
	}

	/**
	 * Tells MATLAB the window is closing, with its figure and column count, closes any save
	 * dialogs, stores the frame position for the next constructor and disposes the frame.
	 */
	private
	class closeBF implements java.lang.Runnable{
		public void run(){
			Object[] E_args = new Object[3];
			E_args[0] = new String("bfitcleanup"); //$NON-NLS-1$
			E_args[1] = new Double(fCurrentFigure[0]);
			E_args[2] = new Double(fNumPanels);

			try {
				Matlab.mtFevalConsoleOutput("basicfitdatastat", E_args, 0); //$NON-NLS-1$
			} catch (Exception e){
				System.out.println("call to bfitcleanup failed"); //$NON-NLS-1$
				System.out.println(e.getMessage());
			}

			// instanceof is false for null, so dialogs never opened are skipped.
			if(fSaveCurve instanceof SaveCurve){
				fSaveCurve.closeSaveCurve();
			}
			if(fSaveEquation instanceof SaveEquation){
				fSaveEquation.closeSaveEquation();
			}
			// Save the location
			Point location = fWindow.getLocation();
			// The constructor reads these two preferences to place the next window.
			Prefs.setIntegerPref("BasicFitting.XLocation", location.x); //$NON-NLS-1$
			Prefs.setIntegerPref("BasicFitting.YLocation", location.y); //$NON-NLS-1$
		
			fWindow.dispose();
		}
	}

	private static
	class BasicFitWindowListener extends WindowAdapter{
		private BasicFit basicFit;

		/**
		 * Routes the frame's close box to the same path as the Close button.
		 */
		public void windowClosing(WindowEvent e){
			basicFit.closeBasicFit();
		}
		
		BasicFitWindowListener(BasicFit baseClass){
			basicFit = baseClass;
		}
	}

	private static
	class SmallButton extends MWButton{
		private BasicFit basicFit;
		private int fwidth, fheight;
		
		/**
		 * Keeps the owner and a fixed size; getPreferredSize always reports that size regardless
		 * of the label.
		 */
		SmallButton(BasicFit baseClass, String label, int width, int height){
			super(label);
			basicFit = baseClass;
			fwidth = width;
			fheight = height;
		}

		public Dimension getPreferredSize(){
			return (new Dimension(fwidth, fheight));
		}
	}

	private static
	class MyChoice extends MWChoice{
		private BasicFit basicFit;
		Dimension dim;
		
		/**
		 * Adds the given text as the only item and records the resulting preferred size;
		 * getPreferredSize returns copies of it even after the items change.
		 */
		MyChoice(BasicFit baseClass, String name){
			basicFit = baseClass;
			super.addItem(name);
			dim = super.getPreferredSize();
		}
		public Dimension getPreferredSize(){
			return (new Dimension(dim));
		}
	}

	/**
	 * Replaces the pixels of one color; a new color of -1 makes them transparent.
	 */
	public static class MyImageFilter extends RGBImageFilter{
		private BasicFit basicFit;
		private int oldRgb;
		private int newRgb;
		
		/**
		 * canFilterIndexColorModel lets the filter rewrite a palette's entries instead of every
		 * pixel; filterRGB does not use x or y, which that mode needs.
		 */
		public MyImageFilter(BasicFit baseClass, int orgb, int nrgb){
			basicFit = baseClass;
			oldRgb = orgb;
			newRgb = nrgb;
			canFilterIndexColorModel = true;
		}

		/**
		 * Compares only the red, green and blue parts, so alpha does not affect the match. With
		 * the arguments used in this class, pixels matching 0xffffff get newRgb of 0xffffffff,
		 * which is -1, so they become 0, fully transparent.
		 */
		public int filterRGB(int x, int y, int rgb){
			int red, green, blue;
			ColorModel dfltModel = ColorModel.getRGBdefault();
			red = dfltModel.getRed(rgb);
			green = dfltModel.getGreen(rgb);
			blue = dfltModel.getBlue(rgb);
			
			if(	(red == ((DirectColorModel)dfltModel).getRed(oldRgb))
					& (green == ((DirectColorModel)dfltModel).getGreen(oldRgb)) 
					& (blue == ((DirectColorModel)dfltModel).getBlue(oldRgb))){
				if(newRgb == -1)
					rgb = 0;
				else
					rgb = (0xff000000 | newRgb);
			}
			return rgb;
		}
	}
}
