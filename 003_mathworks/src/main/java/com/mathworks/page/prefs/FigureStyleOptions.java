/*
 * Builds a preferences panel for styling MATLAB figures when they are copied, with controls for
 * text size, weight and colour, line width and style, and uicontrol and axes handling, plus preset
 * buttons and buttons that apply or undo those settings on the current figure. The constructor
 * lays out the controls, registers with the preferences dialog, and queues work on MATLAB that
 * finds the current figure and loads the controls from Prefs. Preset clicks rewrite the controls
 * and some CopyOptions values. Apply writes the controls to Prefs through the static
 * commitPrefsChanges, which reads the single instance held in sThePanel, and then runs
 * jpropeditutils on MATLAB. A COFigureRegistry entry for each figure handle reports applied or not
 * applied through COChanged, and fRestoreEnableState and fCurrentFigure carry that state between
 * the Swing side and the MATLAB callbacks.
 */
package com.mathworks.page.prefs;

import com.mathworks.ide.prefs.PrefsDialog;
import com.mathworks.ide.prefs.PrefsListener;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.ide.editor.VertFlowLayout;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

public class FigureStyleOptions extends MWPanel implements COListener, PrefsListener {

    // Private constants
    private static final int TEXT_SIZE_CHANGE = 0;
    /**
     * Values stored under CopyOptions.TextSizeChangePref: TEXT_SIZE_CHANGE (0) means the absolute
     * "change to" size is chosen, TEXT_SIZE_INCREASE (1) means the percentage increase is chosen.
     */
    private static final int TEXT_SIZE_INCREASE = 1;
    /**
     * Values stored under CopyOptions.LinesStylePref, picking which of the two line-style options
     * was selected.
     */
    private static final int LINE_STYLE_BW = 0;
    private static final int LINE_STYLE_BW_STYLE = 1;


    // Private data
    private MWCheckbox fShowUicontrols;
    private MWCheckbox fTextFontStyleBold;
    private MWCheckbox fTextFontColorBW;
    private MWCheckbox fTextSizeChange;
    private MWCheckbox fTextSizeChangeTo;
    private MWCheckbox fTextSizeIncrease;
    private MWTextField fTextSizeChangeEdit;
    private MWTextField fTextSizeIncreaseEdit;
    private MWCheckbox fLinesWidthCustom;
    private MWTextField fLinesWidthCustomEdit;
    private MWCheckbox fLinesStyleChange;
    private MWCheckbox fLinesStyleBW;
    private MWCheckbox fLinesStyleBWStyle;
    private MWCheckbox fLockAxesAndTicks;
    private MWLabel fTextSizeIncreasePoints;
    private MWLabel fTextSizeIncreasePercent;
    private MWLabel fLinesWidthCustomPoints;
    /**
     * The last texts for the three numeric fields that parsed as numbers; commitPrefsChanges
     * writes these back when a field holds text that does not parse.
     */
    private String fOldTextSizeChangeTo;
    private String fOldTextSizeIncrease;
    private String fOldLinesWidthCustom;
    private boolean fResult;
    private SmallButton fWebDefaults;
    private SmallButton fWordDefaults;
    private SmallButton fPPDefaults;
    private SmallButton fMATLABDefaults;
    private MWButton fApplyToFig;
    private MWButton fRestoreFig;
    private MWButton fCopyFigToClip;
    /**
     * Registry entry for the figure currently tracked, replaced whenever the tracked handle
     * changes; its listener calls arrive in COChanged.
     */
    private COFigureRegistry fCOFigReg;
    private PrefsDialog fPrefsDialog;
    /**
     * Fetched again on every preset click; while null, the setCO* helpers write Prefs directly,
     * and the apply button skips committing CopyOptions.
     */
    private CopyOptions fCopyOptions;
    /**
     * Panel most recently reported selected by the preferences dialog; it starts as this panel and
     * is compared with sThePanel when the dialog window closes.
     */
    private Object fPrefSelected;
    
    /**
     * First work queued on MATLAB by the constructor. Passing false forces getCurrentFigure to
     * build the registry entry even though the stored handle still holds its starting value; the
     * controls are then loaded from Prefs.
     */
    private class init implements Runnable {
        public void run() {
            getCurrentFigure(false);
            initializePrefsPanel();
        }
    }

    /**
     * Handles the preset buttons. Each branch sets a figure format and background code through the
     * CopyOptions helpers, then sets the text and line controls and their enable states directly,
     * because setState here does not run ChecksListener's logic in the shown code.
     */
    private class ButtonsListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            boolean result = true;
            // Taken fresh on each click so the helpers below update a live CopyOptions object if
            // one exists instead of only the stored preference.
            fCopyOptions = CopyOptions.getCopyOptions();
            
            // Word preset: format code 2 and background code 1, no bold or black-and-white text,
            // no size change and no custom line width, with every dependent field and label
            // disabled.
            if (e.getSource() == fWordDefaults) {
                // Word defaults
                setCOFigureFormat(2);
                setCOFigureBackgroundColor(1);
                fTextFontStyleBold.setState(false);
                fTextFontColorBW.setState(false);
                fTextSizeChange.setState(false);
                fTextSizeIncrease.setEnabled(false);
                ((MWTextComponent)fTextSizeIncreaseEdit).setEnabled(false);
                ((Component)fTextSizeIncreasePercent).setEnabled(false);
                ((Component)fTextSizeIncreasePercent).repaint();
                ((MWTextComponent)fTextSizeChangeEdit).setEnabled(false);
                fTextSizeChangeTo.setEnabled(false);
                ((Component)fTextSizeIncreasePoints).setEnabled(false);
                ((Component)fTextSizeIncreasePoints).repaint();
                fLinesWidthCustom.setState(false);
                ((MWTextComponent)fLinesWidthCustomEdit).setEnabled(false);
                ((Component)fLinesWidthCustomPoints).setEnabled(false);
                ((Component)fLinesWidthCustomPoints).repaint();
            } else if (e.getSource() == fPPDefaults) {
                // PowerPoint defaults
                setCOFigureFormat(2);
                // PowerPoint preset: format code 2 and background code 0, bold text, size change
                // on with the increase option chosen at 140 percent, and a custom line width of 2
                // points.
                setCOFigureBackgroundColor(0);
                fTextFontStyleBold.setState(true);
                fTextFontColorBW.setState(false);
                fTextSizeChange.setState(true);
                ((MWTextComponent)fTextSizeIncreaseEdit).setText("140");
                fTextSizeIncrease.setState(true);
                fTextSizeIncrease.setEnabled(true);
                ((Component)fTextSizeIncreasePoints).setEnabled(true);
                ((Component)fTextSizeIncreasePoints).repaint();
                ((MWTextComponent)fTextSizeIncreaseEdit).setEnabled(true);
                ((Component)fTextSizeIncreasePercent).setEnabled(true);
                ((MWTextComponent)fTextSizeChangeEdit).setEnabled(false);
                fTextSizeChangeTo.setEnabled(true);
                ((Component)fTextSizeIncreasePercent).repaint();
                fLinesWidthCustom.setState(true);
                ((MWTextComponent)fLinesWidthCustomEdit).setEnabled(true);
                ((MWTextComponent)fLinesWidthCustomEdit).setText("2");
                ((Component)fLinesWidthCustomPoints).setEnabled(true);
                ((Component)fLinesWidthCustomPoints).repaint();
            } else if (e.getSource() == fWebDefaults) {
                // Web defaults
                setCOFigureFormat(0);
                // Web preset: format code 0 and background code 2, with the same text and line
                // settings as the Word preset.
                setCOFigureBackgroundColor(2);
                fTextFontStyleBold.setState(false);
                fTextFontColorBW.setState(false);
                fTextSizeChange.setState(false);
                fTextSizeIncrease.setEnabled(false);
                ((Component)fTextSizeIncreasePoints).setEnabled(false);
                ((Component)fTextSizeIncreasePoints).repaint();
                ((MWTextComponent)fTextSizeIncreaseEdit).setEnabled(false);
                ((Component)fTextSizeIncreasePercent).setEnabled(false);
                ((MWTextComponent)fTextSizeChangeEdit).setEnabled(false);
                fTextSizeChangeTo.setEnabled(false);
                ((Component)fTextSizeIncreasePercent).repaint();
                fLinesWidthCustom.setState(false);
                ((MWTextComponent)fLinesWidthCustomEdit).setEnabled(false);
                ((Component)fLinesWidthCustomPoints).setEnabled(false);
                ((Component)fLinesWidthCustomPoints).repaint();
            } else if (e.getSource() == fMATLABDefaults) {
                // MATLAB defaults
                setCOFigureFormat(2);
                // Restore-defaults preset: format code 2 and background code 1, the same values as
                // the Word branch.
                setCOFigureBackgroundColor(1);
                fTextFontStyleBold.setState(false);
                fTextFontColorBW.setState(false);
                fTextSizeChange.setState(false);
                fTextSizeIncrease.setEnabled(false);
                ((MWTextComponent)fTextSizeIncreaseEdit).setEnabled(false);
                ((Component)fTextSizeIncreasePoints).setEnabled(false);
                ((Component)fTextSizeIncreasePoints).repaint();
                ((Component)fTextSizeIncreasePercent).setEnabled(false);
                ((MWTextComponent)fTextSizeChangeEdit).setEnabled(false);
                fTextSizeChangeTo.setEnabled(false);
                ((Component)fTextSizeIncreasePercent).repaint();
                fLinesWidthCustom.setState(false);
                ((MWTextComponent)fLinesWidthCustomEdit).setEnabled(false);
                ((Component)fLinesWidthCustomPoints).setEnabled(false);
                ((Component)fLinesWidthCustomPoints).repaint();
            } else {
                // An unknown source clears result, so the shared settings below are not touched.
                result = false;
                System.out.println(fRes.getString("error.InvalidButtonListenerOption"));
            }

            // Settings common to all four presets: uicontrols shown, axes and ticks unlocked,
            // match-screen-size off, and line style change off with both style options disabled.
            if (result) {
                fShowUicontrols.setState(true);
                fLockAxesAndTicks.setState(false);
                setCOMatchScreenSize(false);
                fLinesStyleChange.setState(false);
                fLinesStyleBW.setEnabled(false);
                fLinesStyleBWStyle.setEnabled(false);
            }
        }
    }

    /**
     * Handles the apply and restore buttons. Apply saves the settings and then queues the
     * MATLAB-side work. Restore calls jrestorefig at once on the tracked figure and reports the
     * figure as no longer applied.
     */
    public class COFigRegListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == fApplyToFig) {
                // fCopyOptions stays null until a preset button has been pressed in this panel, so
                // CopyOptions is committed only after that.
                if (fCopyOptions != null)
                    CopyOptions.commitPrefsChanges(true);
                // save the style settings to preferences
                FigureStyleOptions.commitPrefsChanges(true);

                // The MATLAB calls in applyexpopts must run once MATLAB is ready, so the work is
                // queued rather than run on the event thread.
                if (Matlab.isMatlabAvailable()) {
                    Matlab.whenMatlabReady(new applyexpopts());
                } else {
                    System.out.println(fRes.getString("error.MATLABNotAvailable"));
                }
            } else if (e.getSource() == fRestoreFig) {
                try {
                    // Passes the one-element fCurrentFigure array, so MATLAB receives the handle
                    // most recently stored by getCurrentFigure or FigureRemoved.
                    fMatlab.feval("jpropeditutils", new Object[] {"jrestorefig",
                        FigureStyleOptions.this.fCurrentFigure});
                    // State 2 reaches COChanged as "not applied": apply is enabled and restore
                    // disabled. Listeners are notified only if the feval did not throw.
                    fCOFigReg.COFigRegTrigger(2);
                }
                catch (Exception m) {
                    System.out.println(fRes.getString("error.CallToRestoreFigFailed"));
                }
            }
        }
    }

    /**
     * Runs on MATLAB after apply. If the tracked figure is already in the applied state, it is
     * restored first so the new export options go onto the restored figure. The options are then
     * applied, and state 1 is reported.
     */
    private class applyexpopts implements Runnable {
        public void run() {
            // if restore fig button is enabled, do restore fig
            if (fRestoreEnableState) {
                try {
                    // The trailing 0 is passed straight through to mtFevalConsoleOutput, as with
                    // the call to japplyexpopts below.
                    Matlab.mtFevalConsoleOutput("jpropeditutils", new Object[] {"jrestorefig", fCurrentFigure}, 0);
                }
                catch (Exception m) {
                    System.out.println(fRes.getString("error.CallToRestoreFigFailed"));
                }    
            }
            
            try {
                Matlab.mtFevalConsoleOutput("jpropeditutils", new Object[] {"japplyexpopts", fCurrentFigure}, 0);
            }
            catch (Exception me) {
                System.out.println(fRes.getString("error.CallToJapplyexportFailed"));
            }
            // This runs whether or not japplyexpopts threw, so COChanged enables the restore
            // button even after a failed call.
            fCOFigReg.COFigRegTrigger(1);
        }
    }

    /**
     * Button with a fixed preferred size chosen by the caller, so layouts size it by the given
     * numbers rather than by its label.
     */
    private static class SmallButton extends MWButton {
        private FigureStyleOptions owner;
        private int fwidth;
        private int fheight;
        
        SmallButton(FigureStyleOptions owner, String s, int width, int height) {
            super(s);
            this.owner = owner;
            fwidth = width;
            fheight = height;
        }
        
        public Dimension getPreferredSize() {
            // The height gets 2 extra pixels; a 40 by 22 button reports 40 by 24.
            return new Dimension(fwidth, fheight+2);
        }
    }

    /**
     * Keeps enable states consistent for dependent controls. A size field and its label are
     * enabled only when their option is both enabled and selected, and the two size options are
     * enabled only while the master size-change box is checked.
     */
    private class ChecksListener implements ItemListener {
        public void itemStateChanged(ItemEvent evt) {
            Object obj = evt.getSource();

            // Master box: for example, unchecking it disables both options and therefore both
            // fields, whichever option is selected.
            if (obj == fTextSizeChange) {
                // font size checkboxes
                fTextSizeChangeTo.setEnabled(fTextSizeChange.getState());
                boolean enabled = false;

                // fTextSizeIncreasePoints is the points label placed beside the change-to field in
                // textRow1, so it follows that field.
                if (((Component)fTextSizeChangeTo).isEnabled() && fTextSizeChangeTo.getState())
                    enabled = true;

                ((MWTextComponent)fTextSizeChangeEdit).setEnabled(enabled);
                ((Component)fTextSizeIncreasePoints).setEnabled(enabled);
                ((Component)fTextSizeIncreasePoints).repaint();

                fTextSizeIncrease.setEnabled(fTextSizeChange.getState());
                enabled = false;

                if (((Component)fTextSizeIncrease).isEnabled() && fTextSizeIncrease.getState())
                    enabled = true;

                ((MWTextComponent)fTextSizeIncreaseEdit).setEnabled(enabled);
                ((Component)fTextSizeIncreasePercent).setEnabled(enabled);
                ((Component)fTextSizeIncreasePercent).repaint();
            } else if (obj == fTextSizeChangeTo || obj == fTextSizeIncrease) {
                ((MWTextComponent)fTextSizeChangeEdit).setEnabled(fTextSizeChangeTo.getState());
                ((Component)fTextSizeIncreasePoints).setEnabled(fTextSizeChangeTo.getState());
                ((Component)fTextSizeIncreasePoints).repaint();

                ((MWTextComponent)fTextSizeIncreaseEdit).setEnabled(fTextSizeIncrease.getState());
                ((Component)fTextSizeIncreasePercent).setEnabled(fTextSizeIncrease.getState());
                ((Component)fTextSizeIncreasePercent).repaint();
            } else if (obj == fLinesWidthCustom) {
                // line width checkbox
                ((MWTextComponent)fLinesWidthCustomEdit).setEnabled(fLinesWidthCustom.getState());
                ((Component)fLinesWidthCustomPoints).setEnabled(fLinesWidthCustom.getState());
                ((Component)fLinesWidthCustomPoints).repaint();
            } else if (obj == fLinesStyleChange) {
                // line style checkbox
                fLinesStyleBW.setEnabled(fLinesStyleChange.getState());
                // The two line-style options can be used only while the change-style box is
                // checked.
                fLinesStyleBWStyle.setEnabled(fLinesStyleChange.getState());
            } else {
                System.out.println(fRes.getString("error.InvalidCheckListenerValue"));
            }
        }
    }        
        
    /** Tells MATLAB that this panel was selected or deselected; on selection
     *  the current figure is fetched.
     */
    private class figPrefsSelected implements Runnable {
        /**
         * Action is the text "add" or "remove" sent to MATLAB, and JO is the panel object sent
         * with it.
         */
        private String Action;
        private Object JO;
        
        public figPrefsSelected(String action, Object obj) {
            this.Action = action;
            this.JO = obj;
        }
        
        /**
         * Runs on MATLAB. The listener is notified first; a failure is printed, and the follow-up
         * below still runs.
         */
        public void run() {
            try {
                Matlab.mtFeval("figcopytemplatelistener", new Object[] {Action, JO}, 0);
            }
            catch (Exception m) {
                System.out.println("call to figcopytemplatelistener('" + Action + "') failed");
                System.out.println(m.getMessage());
            }
            
            // On "add" the current figure is looked up again with postProps true, so registry work
            // happens only if the handle changed. Any other action drops this panel's stale
            // registry listeners.
            if (Action.equals("add")) {
                // this panel is active, so we need to get the current figure
                getCurrentFigure(true); 
            } else {
                COFigureRegistry.removeObsoleteListeners(FigureStyleOptions.this);
            }
        }
    }
                 
    /**
     * Queued by CurrentFigureChanged so the figure lookup runs on MATLAB instead of in the caller.
     */
    private class currentFigChanged implements Runnable {
        public void run() {
            getCurrentFigure(true);
        }
    }
    
    /**
     * Window listener for the preferences dialog frame. It is a static class, so it keeps an owner
     * reference and creates the inner figPrefsSelected through owner.new.
     */
    public static class PrefsClosingListener extends WindowAdapter {
        private FigureStyleOptions owner;
        
        public void windowClosing(WindowEvent e) {
            // Sends "remove" only if the owner's last selected panel is the current static
            // instance; for example, an older instance replaced by createPrefsPanel does not match
            // and sends nothing.
            if (owner.fPrefSelected.equals(sThePanel)) {
                if (Matlab.isMatlabAvailable()) {
                    Matlab.whenMatlabReady(owner.new figPrefsSelected("remove", owner.fPrefSelected));
                } else {
                    System.out.println(fRes.getString("error.MATLABNotAvailable"));
                }
            }
        }
        
        public PrefsClosingListener(FigureStyleOptions owner) {
            this.owner = owner;
        }
    }
        
    
    // Private member variables
    private boolean fRestoreEnableState = false;
    /**
     * Used only for the jrestorefig feval in COFigRegListener; the other MATLAB calls go through
     * static Matlab methods.
     */
    private Matlab fMatlab;
    /**
     * One-element array holding the last handle processed, 0 meaning none. It is passed to MATLAB
     * as the figure argument and compared against new lookups.
     */
    private double[] fCurrentFigure;
    /**
     * Scratch copy of the handle being processed; getCurrentFigure copies it into fCurrentFigure
     * at the end.
     */
    private double fCurrentFigureHandle;
    private ChecksListener fChecksListener = new ChecksListener();
    private ButtonsListener fButtonsListener = new ButtonsListener();
    private COFigRegListener fCOFigRegListener = new COFigRegListener();
    /**
     * The single instance read by the static commitPrefsChanges, getFigureStyleOptions and
     * PrefsClosingListener; each createPrefsPanel call replaces it.
     */
    private static FigureStyleOptions sThePanel = null;
    /**
     * Loaded when the class initialises, so a missing bundle makes class initialisation fail
     * before any panel exists.
     */
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.prefs.resources.RES_FigCTOpts");

    // Margin Division Factor to reduce group box margins
    private int MARGIN_DIVISION_FACTOR = 3;
    
    // VGAP Factor to reduce group box vertical gaps
    private int VGAP_TRANSLATE = -1;
    /**
     * Gaps are computed as (int)(VGAP_TRANSLATE + k*VGAP_SCALE); with -1 and 1.0, k=2 gives 1, k=3
     * gives 2, k=0 gives -1 and k=-7 gives -8.
     */
    private double VGAP_SCALE = 1.0;
    
    /** Creates the figure style options panel */
    public FigureStyleOptions() {
        // Fallback texts start empty and are filled by initializePrefsPanel once MATLAB is ready.
        fOldTextSizeChangeTo = new String();
        fOldTextSizeIncrease = new String();
        fOldLinesWidthCustom = new String();
        // A starting handle of 0 stands for "no figure yet"; init still builds the registry entry
        // because it passes false.
        fCurrentFigure = new double[1];
        fCurrentFigure[0] = 0.0;

        MWLabel label1 = new MWLabel(fRes.getString("label.SettingsFor"));
        // Each preset button gets a fixed width sized for its label; all are 22 pixels high before
        // SmallButton adds its 2 pixels.
        fWebDefaults = new SmallButton(this, fRes.getString("button.Web"), 40, 22);
        fWordDefaults = new SmallButton(this, fRes.getString("button.Word"), 45, 22);
        fPPDefaults = new SmallButton(this, fRes.getString("button.PowerPoint"), 75, 22);
        fMATLABDefaults = new SmallButton(this, fRes.getString("button.RestoreDefaults"), 105, 22);
        fApplyToFig = new MWButton(fRes.getString("button.ApplyToFigure"));
        fRestoreFig = new MWButton(fRes.getString("button.RestoreFigure"));
        fCopyFigToClip = new MWButton(fRes.getString("button.CopyToClipboard"));
        // A 10 by 1 spacer that separates the preset buttons from the restore-defaults button in
        // the top row.
        MWCanvas strut = new MWCanvas(10, 1);
        
        ((MWButton)fWordDefaults).addActionListener(fButtonsListener);
        ((MWButton)fPPDefaults).addActionListener(fButtonsListener);
        ((MWButton)fWebDefaults).addActionListener(fButtonsListener);
        ((MWButton)fMATLABDefaults).addActionListener(fButtonsListener);
        fApplyToFig.addActionListener(fCOFigRegListener);
        fRestoreFig.addActionListener(fCOFigRegListener);
        fCopyFigToClip.addActionListener(fButtonsListener);

        // Left-aligned row holding the "settings for" label and the preset buttons.
        Container topRow = new MWPanel(new FlowLayout(FlowLayout.LEFT));
        topRow.add(label1);
        topRow.add(fWordDefaults);
        topRow.add(fPPDefaults);
        topRow.add(strut);
        topRow.add(fMATLABDefaults);        
        
        MWGroupbox textGroupbox = new MWGroupbox(fRes.getString("groupbox.Text"));
        Insets textImg = textGroupbox.getMargins();
        // Only the top and bottom margins shrink, by integer division: a 12-pixel margin becomes
        // 4, while left and right are kept.
        textGroupbox.setMargins(new Insets(textImg.top/MARGIN_DIVISION_FACTOR, textImg.left, textImg.bottom/MARGIN_DIVISION_FACTOR, textImg.right));
        ((MWPanel)textGroupbox).setInsets(new Insets(0, 0, 0, 0));
        ((Container)textGroupbox).setLayout(new VertFlowLayout(3, 0, (int)(VGAP_TRANSLATE + 2*VGAP_SCALE)));
        // The master size-change box; ChecksListener uses its state to enable the two size
        // options.
        fTextSizeChange = new MWCheckbox(fRes.getString("checkbox.ChangeFontSize"));
        fTextSizeChange.addItemListener(fChecksListener);
        ((Container)textGroupbox).add(fTextSizeChange);

        // Makes the change-to and increase options mutually exclusive, so only one of them is
        // selected at a time.
        MWExclusiveGroup modeGroup = new MWExclusiveGroup(); 

        fTextSizeChangeTo = new MWCheckbox(fRes.getString("checkbox.ChangeFontSizeTo"), false, modeGroup);
        fTextSizeChangeTo.addItemListener(fChecksListener);
        // Four-column field in a smaller dialog font, with no bottom margin, so it fits the
        // compact rows; the other two numeric fields are set up the same way.
        fTextSizeChangeEdit = new MWTextField(4);
        fTextSizeChangeEdit.setFont(new Font("Dialog", Font.PLAIN, 10));
        fTextSizeChangeEdit.setBottomMargin(0);
        fTextSizeIncrease = new MWCheckbox(fRes.getString("checkbox.IncreaseFontSizeTo"), false, modeGroup);
        fTextSizeIncrease.addItemListener(fChecksListener);
        fTextSizeIncreaseEdit = new MWTextField(4);
        fTextSizeIncreaseEdit.setFont(new Font("Dialog", Font.PLAIN, 10));
        fTextSizeIncreaseEdit.setBottomMargin(0);
        fTextSizeIncreasePercent = new MWLabel(fRes.getString("checkbox.PercentOfOriginal"));
        fTextSizeIncreasePoints = new MWLabel(fRes.getString("label.Points"));
        // One GridBagLayout and one constraints object are shared by textRow1, textRow2 and
        // linesRow2. GridBagLayout copies the constraints on each add, so c is mutated between
        // adds and the order of these statements sets each component's constraints.
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        Container textRow1 = new MWPanel(gridbag);
        Container textRow2 = new MWPanel(gridbag);
        MWCanvas spf1 = new MWCanvas(10, 1);
        MWCanvas spf2 = new MWCanvas(10, 1);
        
        // The spacer is added without constraints, so it gets the layout's defaults before c is
        // changed.
        textRow1.add(spf1);
        c.insets = new Insets(0, 10, 0, 0);
        textRow1.add(fTextSizeChangeTo, c);
        // A negative ipady makes the text field 2 pixels shorter than its minimum height; it is
        // reset to 0 for the label that follows.
        c.ipady = -2;
        c.gridwidth = 1;
        c.insets = new Insets(0, 3, 0, 4);
        textRow1.add(fTextSizeChangeEdit, c);
        c.ipady = 0;
        // REMAINDER ends the grid row after the points label.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 0, 0);
        textRow1.add(fTextSizeIncreasePoints, c);
        c.ipady = 0;
        c.gridwidth = 1;
        // Second-row items carry a top inset of 10, which partly offsets the -8 gap of rowLayout
        // below.
        c.insets = new Insets(10, 0, 0, 0);
        textRow2.add(spf2, c);
        c.insets = new Insets(10, 10, 0, 0);
        textRow2.add(fTextSizeIncrease, c);
        c.ipady = -2;
        c.gridwidth = 1;
        c.insets = new Insets(10, 6, 0, 5);
        textRow2.add(fTextSizeIncreaseEdit, c);
        c.ipady = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(10, 0, 0, 0);
        textRow2.add(fTextSizeIncreasePercent, c);
        
        // The negative vgap of -8 pulls the two size rows together inside the text group box.
        FlowLayout rowLayout = new VertFlowLayout();
        rowLayout.setVgap((int)(VGAP_TRANSLATE - 7*VGAP_SCALE));
        Container textSizeRows = new MWPanel(rowLayout);
        textSizeRows.add(textRow1);
        textSizeRows.add(textRow2);
        ((Container)textGroupbox).add(textSizeRows);
        
        // Black-and-white and bold boxes have no item listener, since nothing else depends on
        // them.
        fTextFontColorBW = new MWCheckbox(fRes.getString("checkbox.BlackAndWhite"));
        fTextFontStyleBold = new MWCheckbox(fRes.getString("checkbox.Bold"));
        ((Container)textGroupbox).add(fTextFontColorBW);
        ((Container)textGroupbox).add(fTextFontStyleBold);

        MWGroupbox linesGroupbox = new MWGroupbox(fRes.getString("groupbox.Lines"));
        ((Container)linesGroupbox).setLayout(new VertFlowLayout(3, 0, (int)(VGAP_TRANSLATE - 7*VGAP_SCALE)));
        
        Insets linesImg = linesGroupbox.getMargins();
        // Same margin reduction as the text group box.
        linesGroupbox.setMargins(new Insets(linesImg.top/MARGIN_DIVISION_FACTOR, linesImg.left, linesImg.bottom/MARGIN_DIVISION_FACTOR, linesImg.right));
        ((MWPanel)linesGroupbox).setInsets(new Insets(0, 0, 0, 0));
        fLinesWidthCustom = new MWCheckbox(fRes.getString("checkbox.CustomWidth"));
        fLinesWidthCustom.addItemListener(fChecksListener);
        fLinesWidthCustomEdit = new MWTextField(4);
        fLinesWidthCustomEdit.setFont(new Font("Dialog", Font.PLAIN, 10));
        fLinesWidthCustomEdit.setBottomMargin(0);
        fLinesWidthCustomPoints = new MWLabel(fRes.getString("label.Points"));
        MWPanel subLinesRow1 = new MWPanel();
        // Negative insets shift the width row up and left to line it up with the group box's other
        // content.
        subLinesRow1.setInsets(new Insets(0, -5, -2, 0));
        subLinesRow1.add(fLinesWidthCustom);
        subLinesRow1.add(fLinesWidthCustomEdit);
        subLinesRow1.add(fLinesWidthCustomPoints);
        ((Container)linesGroupbox).add(subLinesRow1);
        // Reuses the shared gridbag and c, so c is reset below before the change-style box is
        // added.
        Container linesRow2 = new MWPanel(gridbag);
        // A separate exclusive group, so the two line-style options exclude each other but not the
        // size options.
        MWExclusiveGroup linesExclGroup = new MWExclusiveGroup();
        
        c.ipady = 0;
        c.gridwidth = 1;
        c.insets = new Insets(8, 0, 5, 0);
        fLinesStyleChange = new MWCheckbox(fRes.getString("checkbox.ChangeStyle"));
        fLinesStyleChange.addItemListener(fChecksListener);
        linesRow2.add(fLinesStyleChange, c);
        ((Container)linesGroupbox).add(linesRow2);
        fLinesStyleBW = new MWCheckbox(fRes.getString("checkbox.BlackOrWhite"), false, linesExclGroup);
        fLinesStyleBWStyle = new MWCheckbox(fRes.getString("checkbox.BWStyles"), false, linesExclGroup);

        MWPanel subLinesRow2 = new MWPanel();
        // Indents and tightens the row that holds the two style options under the change-style
        // box.
        subLinesRow2.setInsets(new Insets(3, -1, -4, 0));
        subLinesRow2.add(new MWCanvas(10, 1));
        subLinesRow2.add(fLinesStyleBW);
        subLinesRow2.add(fLinesStyleBWStyle);
        ((Container)linesGroupbox).add(subLinesRow2);

        MWGroupbox uicontrolsGroupbox = new MWGroupbox(fRes.getString("groupbox.UicontrolsAndAxes"));
        Insets uiImg = uicontrolsGroupbox.getMargins();
        // These margins shrink to two thirds rather than one third: a 12-pixel margin becomes 8.
        uicontrolsGroupbox.setMargins(new Insets(uiImg.top*2/MARGIN_DIVISION_FACTOR, uiImg.left, uiImg.bottom*2/MARGIN_DIVISION_FACTOR, uiImg.right));
        ((Container)uicontrolsGroupbox).setLayout(new VertFlowLayout(3, 0, (int)(VGAP_TRANSLATE + 3*VGAP_SCALE)));
        fShowUicontrols = new MWCheckbox(fRes.getString("checkbox.ShowUicontrols"));
        ((Container)uicontrolsGroupbox).add(fShowUicontrols);
        fLockAxesAndTicks = new MWCheckbox(fRes.getString("checkbox.LockAxes"));
        ((Container)uicontrolsGroupbox).add(fLockAxesAndTicks);

        // Holds the apply and restore buttons; the copy-to-clipboard button is created but not
        // placed in this row.
        Container bottomRow = new MWPanel(new FlowLayout(FlowLayout.LEFT));
        bottomRow.add(fApplyToFig);
        bottomRow.add(fRestoreFig);
        
        // Root layout stacks the rows with a gap of -1 and stretches each to the panel width.
        VertFlowLayout rootLayout = new VertFlowLayout(3, 10, (int)(VGAP_TRANSLATE - 0*VGAP_SCALE));
        rootLayout.setMaximizeHorizontally(true);
        this.setLayout(rootLayout);
        ((MWPanel)this).setInsets(new Insets(0, 0, 0, 0));
        this.add(topRow);
        
        // The note about copy options is shown only on Windows.
        if (PlatformInfo.isWindows()) {
            this.add(new MWLabel(new StringBuffer("  ")
                .append(fRes.getString("label.SettingsChangeCopyOptions")).toString()));
        }
        this.add(textGroupbox);
        this.add(linesGroupbox);
        this.add(uicontrolsGroupbox);
        this.add(bottomRow);

        fMatlab = new Matlab();
        fPrefsDialog = PrefsDialog.getPrefsDialog();
        // Starts as this panel, so a dialog close before any selection event still sends "remove"
        // when this is the current static instance.
        fPrefSelected = this;

        // Registration is skipped when no preferences dialog exists, so neither selection nor
        // close events reach this panel then.
        if (fPrefsDialog != null) {
            fPrefsDialog.addPrefsDialogItemListener(this);
            fPrefsDialog.addWindowListenerToFrame(new PrefsClosingListener(this));
        }
        
        // The figure lookup and Prefs loading need MATLAB, so they are queued; without MATLAB the
        // controls keep their construction defaults.
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabReady(new init());
        } else {
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
        }
    }
    
    /**
     * Get the current figure handle
     */
    private void getCurrentFigure(boolean postProps) {
        // Holds the value of the root object's CurrentFigure property, expected as a double array;
        // an empty array means no figure is open.
        double gcf[];
            
        try {
            // ask MATLAB for the current figure
            Object obj = Matlab.mtGet(new Double(0), "CurrentFigure");
            // A failed get or a value that is not a double array is caught below and treated as no
            // figure.
            gcf = (double []) obj;
        }
        catch (Exception me) {
            gcf = null;
        }

        // With no figure, the handle becomes 0 and both buttons are disabled; the 0 is still
        // recorded in fCurrentFigure at the end.
        if (gcf == null || gcf.length == 0) {
            fCurrentFigureHandle = 0;
            // no figures are open,
            // disable the apply and restore buttons
            fApplyToFig.setEnabled(false);
            fRestoreFig.setEnabled(false);
            fRestoreEnableState = false;
        } else {
            // there's at least one open figure
            
            if (gcf[0] != fCurrentFigure[0] || !postProps) {
                // Reached when the handle differs from the stored one or the caller forces it: for
                // example, the stored handle 1 and a new lookup of 2 re-registers, while 1 and 1
                // with postProps true returns early.
                fCurrentFigureHandle = gcf[0];
                
                // create registry entry and register as its listener
                fCOFigReg = COFigureRegistry.CreateCOFigRegEntry(fCurrentFigureHandle);
                fCOFigReg.addCOFigRegListener(this);
                
                if (fCOFigReg.getState() == 1) {
                    // if current figure has an applied state,
                    // enable the restore button
                    fRestoreFig.setEnabled(true);
                    fRestoreEnableState = true;
                } else {
                    // if current figure is not applied,
                    // enable the apply button and disable the restore button
                    fApplyToFig.setEnabled(true);
                    fRestoreFig.setEnabled(false);
                    fRestoreEnableState = false;
                }
            } else {
                // Same figure and no forced refresh: the registry entry and buttons are left
                // unchanged.
                return;
            }
        }
        
        // Records the handle so later lookups and MATLAB calls use it.
        fCurrentFigure[0] = fCurrentFigureHandle;
    }
    
    /** Read values from preferences and update controls accordingly
     */
    public void initializePrefsPanel() {
        // Scratch flag reused for every boolean preference and derived enable state below.
        boolean zero;
        String temporary = new String();
        
        // The copy-to-clipboard button is always disabled when the panel loads.
        fCopyFigToClip.setEnabled(false);
        
        // Text Font Weight        
        zero = Prefs.getBooleanPref("CopyOptions.TextBold", false);
        fTextFontStyleBold.setState(zero);
        
        // Text Font Color        
        zero = Prefs.getBooleanPref("CopyOptions.TextBW", false);
        fTextFontColorBW.setState(zero);
        
        // Text Size Change         
        zero = Prefs.getBooleanPref("CopyOptions.TextSizeChange", false);
        fTextSizeChange.setState(zero);        
        
        // Both size options are usable only when the stored master flag is on, as in
        // ChecksListener.
        fTextSizeChangeTo.setEnabled(zero);
        fTextSizeIncrease.setEnabled(zero);
        
        // Any stored value other than TEXT_SIZE_CHANGE selects the increase option.
        zero = (Prefs.getIntegerPref("CopyOptions.TextSizeChangePref", 0) == TEXT_SIZE_CHANGE) ? true : false;
        
        // Only one option is set to true; the exclusive group governs the other.
        if (zero) {
            fTextSizeChangeTo.setState(zero);
        } else {
            fTextSizeIncrease.setState(!zero);                
        }
        
        // Update state of font size text fields based on new states
        zero = false;
        
        // The field and label are enabled only when their option is both enabled and selected, the
        // same rule ChecksListener applies.
        if (((Component)fTextSizeChangeTo).isEnabled() && fTextSizeChangeTo.getState())
            zero = true;
        
        ((MWTextComponent)fTextSizeChangeEdit).setEnabled(zero);
        ((Component)fTextSizeIncreasePoints).setEnabled(zero);
        ((Component)fTextSizeIncreasePoints).repaint();

        zero = false;
        
        if (((Component)fTextSizeIncrease).isEnabled() && fTextSizeIncrease.getState())
            zero = true;
        
        ((MWTextComponent)fTextSizeIncreaseEdit).setEnabled(zero);
        ((Component)fTextSizeIncreasePercent).setEnabled(zero);
        ((Component)fTextSizeIncreasePercent).repaint();

        // Text Size Change To        
        temporary = Prefs.getStringPref("CopyOptions.TextSizeChangeTo", "20");
        // Remembered as the last valid value, the fallback commitPrefsChanges uses if the field
        // later holds text that does not parse.
        fOldTextSizeChangeTo = temporary;
        ((MWTextComponent)fTextSizeChangeEdit).setText(temporary);
        
        // Text Size Increase
        temporary = Prefs.getStringPref("CopyOptions.TextSizeIncrease", "140");
        fOldTextSizeIncrease = temporary;
        ((MWTextComponent)fTextSizeIncreaseEdit).setText(temporary);
        
        // Line Width       
        zero = Prefs.getBooleanPref("CopyOptions.LinesWidthCustom", false);
        // The width field and its label follow the custom-width flag directly.
        fLinesWidthCustom.setState(zero);
        
        ((MWTextComponent)fLinesWidthCustomEdit).setEnabled(zero);
        ((Component)fLinesWidthCustomPoints).setEnabled(zero);
        
        temporary = Prefs.getStringPref("CopyOptions.LinesWidth", "2");
        fOldLinesWidthCustom = temporary;
        ((MWTextComponent)fLinesWidthCustomEdit).setText(temporary);

        // Line Style    
        zero = Prefs.getBooleanPref("CopyOptions.LinesStyleChange", false);
        fLinesStyleChange.setState(zero);
        
        fLinesStyleBW.setEnabled(zero);
        fLinesStyleBWStyle.setEnabled(zero);

        // Any stored value other than LINE_STYLE_BW selects the style option.
        zero = (Prefs.getIntegerPref("CopyOptions.LinesStylePref", 0) == LINE_STYLE_BW) ? true : false;
        
        if (zero) {
            fLinesStyleBW.setState(zero);
        } else {
            fLinesStyleBWStyle.setState(!zero);                
        }
        
        // Unlike the other flags, lock-axes and show-uicontrols default to true when no preference
        // is stored.
        zero = Prefs.getBooleanPref("CopyOptions.LockAxesAndTickLabels", true);        
        fLockAxesAndTicks.setState(zero);
        
        zero = Prefs.getBooleanPref("CopyOptions.ShowUiControls", true);
        fShowUicontrols.setState(zero);
    }

    /**
     * Always builds a new panel and makes it the static instance, so commitPrefsChanges reads the
     * newest panel's controls.
     */
    public static MWPanel createPrefsPanel() {
        if (sThePanel != null)
            sThePanel = null;
        
        sThePanel = new FigureStyleOptions();
        return sThePanel;
    }

    /**
     * Writes the static panel's control states to Prefs; it does nothing when the flag is false or
     * no panel has been created.
     */
    public static void commitPrefsChanges(boolean applyExportOpts) {
        if (applyExportOpts && sThePanel != null) {
            if (sThePanel.fTextFontStyleBold.getState())
                ;
            
            // Text Font Style
            Prefs.setBooleanPref("CopyOptions.TextBold", sThePanel.fTextFontStyleBold.getState());

            // Text Font Color
            Prefs.setBooleanPref("CopyOptions.TextBW", sThePanel.fTextFontColorBW.getState());

            // Text Size Change/Increase
            Prefs.setBooleanPref("CopyOptions.TextSizeChange", sThePanel.fTextSizeChange.getState());

            // Stores TEXT_SIZE_INCREASE whenever change-to is not selected, including when neither
            // option is selected.
            if (sThePanel.fTextSizeChangeTo.getState())
                Prefs.setIntegerPref("CopyOptions.TextSizeChangePref", TEXT_SIZE_CHANGE);
            else                
                Prefs.setIntegerPref("CopyOptions.TextSizeChangePref", TEXT_SIZE_INCREASE);
            
            // numeric fields are stored only if they parse; otherwise the last valid value is kept
            try {
                // The parsed value is only a check. For example, "18" is stored as typed and
                // becomes the new fallback, while "abc" throws and the previous valid text is
                // stored again.
                double x = (new Double(((MWTextComponent)sThePanel.fTextSizeChangeEdit).getText())).doubleValue();
                Prefs.setStringPref("CopyOptions.TextSizeChangeTo", ((MWTextComponent)sThePanel.fTextSizeChangeEdit).getText());
                sThePanel.fOldTextSizeChangeTo = ((MWTextComponent)sThePanel.fTextSizeChangeEdit).getText();
            } catch (Exception e) {
                Prefs.setStringPref("CopyOptions.TextSizeChangeTo", sThePanel.fOldTextSizeChangeTo);
            }

            try {
                // Same check for the increase percentage: "140" is kept and remembered, and text
                // that does not parse restores the last valid value.
                double x = (new Double(((MWTextComponent)sThePanel.fTextSizeIncreaseEdit).getText())).doubleValue();
                Prefs.setStringPref("CopyOptions.TextSizeIncrease", ((MWTextComponent)sThePanel.fTextSizeIncreaseEdit).getText());
                sThePanel.fOldTextSizeIncrease = ((MWTextComponent)sThePanel.fTextSizeIncreaseEdit).getText();
            } catch (Exception e) {
                Prefs.setStringPref("CopyOptions.TextSizeIncrease", sThePanel.fOldTextSizeIncrease);
            }

            // Line Width
            Prefs.setBooleanPref("CopyOptions.LinesWidthCustom", sThePanel.fLinesWidthCustom.getState());

            try {
                // Same check for the line width in points.
                double x = (new Double(((MWTextComponent)sThePanel.fLinesWidthCustomEdit).getText())).doubleValue();
                Prefs.setStringPref("CopyOptions.LinesWidth", ((MWTextComponent)sThePanel.fLinesWidthCustomEdit).getText());
                sThePanel.fOldLinesWidthCustom = ((MWTextComponent)sThePanel.fLinesWidthCustomEdit).getText();
            } catch (Exception e) {
                Prefs.setStringPref("CopyOptions.LinesWidth", sThePanel.fOldLinesWidthCustom);
            }

            // Line Style
            Prefs.setBooleanPref("CopyOptions.LinesStyleChange", sThePanel.fLinesStyleChange.getState());

            // Stores LINE_STYLE_BW_STYLE unless the BW option is selected, including when neither
            // is selected.
            if (sThePanel.fLinesStyleBW.getState())
                Prefs.setIntegerPref("CopyOptions.LinesStylePref", LINE_STYLE_BW);
            else
                Prefs.setIntegerPref("CopyOptions.LinesStylePref", LINE_STYLE_BW_STYLE);

            // Lock Axes and Tick Labels
            Prefs.setBooleanPref("CopyOptions.LockAxesAndTickLabels", sThePanel.fLockAxesAndTicks.getState());

            // Show Ui Controls
            Prefs.setBooleanPref("CopyOptions.ShowUiControls", sThePanel.fShowUicontrols.getState());
        }
    }
    
    /**
     * Returns the panel last made by createPrefsPanel, or null if none has been made.
     */
    public static FigureStyleOptions getFigureStyleOptions() {
        return sThePanel;
    }
    
    /**
     * Writes the format code to the live CopyOptions if one was fetched, or otherwise straight to
     * the same preference key; the two helpers below follow the same pattern.
     */
    private void setCOFigureFormat(int value) {
        if (fCopyOptions == null)
            Prefs.setIntegerPref("CopyOptions.FigureFormat", value);
        else
            fCopyOptions.setFigureFormat(value);
    }
        
    private void setCOFigureBackgroundColor(int value) {
        if (fCopyOptions == null)
            Prefs.setIntegerPref("CopyOptions.FigureBackground", value);
        else
            fCopyOptions.setFigureBackground(value);
    }
    
    private void setCOMatchScreenSize(boolean value) {
        if (fCopyOptions == null)
            Prefs.setBooleanPref("CopyOptions.MatchFigureScreen", value);
        else
            fCopyOptions.setMatchFigureScreen(value);
    }
    
    /**
     * Registry callback. State 1 means the tracked figure has options applied: restore is enabled
     * and apply is left as it is. Any other state enables apply and disables restore. applyexpopts
     * reads fRestoreEnableState on the MATLAB side.
     */
    public void COChanged(int state) {
        if (state == 1) {
            fRestoreFig.setEnabled(true);
            fRestoreEnableState = true;
        } else {
            fApplyToFig.setEnabled(true);
            fRestoreFig.setEnabled(false);            
            fRestoreEnableState = false;
        }
    }
    
    /**
     * Called by the preferences dialog on each category selection. It records the selected panel
     * and tells MATLAB "add" when this panel was chosen and "remove" otherwise, always passing
     * this panel rather than the selected one.
     */
    public void PrefSelected(Object prefPanel, String prefCategory) {
        fPrefSelected = prefPanel;
        
        String action;
        if (prefPanel.equals(this)) {
            action = new String("add");
        } else {
            action = new String("remove");
        }

        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabReady(new figPrefsSelected(action, this));
        } else {
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
        }
    }
    
    /**
     * Registry callback when a figure closes. This panel stops listening to the removed figure's
     * entry; if that figure was the tracked one, the panel switches to the new current figure, or
     * to none when newCurrentFig is 0.
     */
    public void FigureRemoved(double removedFig, double currentFig, double newCurrentFig) {
        COFigureRegistry coReg = COFigureRegistry.GetCOFigRegEntry(removedFig);
        // A null entry means the figure was already removed, so nothing else changes.
        if (coReg != null) {
            coReg.removeCOFigRegListener(this);
        } else {
            // figure was already removed
            return;
        }
        
        // Closing a figure that is not the tracked one leaves the buttons and the stored handle as
        // they are.
        if (currentFig == removedFig) {
            // newCurrentFig is the new selected figure, or 0
            if (newCurrentFig == 0) {
                fApplyToFig.setEnabled(false);
                fRestoreFig.setEnabled(false);
                fRestoreEnableState = false;
            } else {
                // create a registry entry for the new figure and register as its listener
                fCOFigReg = COFigureRegistry.CreateCOFigRegEntry(newCurrentFig);
                fCOFigReg.addCOFigRegListener(this);
                if (fCOFigReg.getState() == 1) {
                    // if current figure has an applied state,
                    // enable the restore button
                    fRestoreFig.setEnabled(true);
                    fRestoreEnableState = true;
                } else {
                    // if current figure is not applied,
                    // enable the apply button and disable the restore button
                    fApplyToFig.setEnabled(true);
                    fRestoreFig.setEnabled(false);
                    fRestoreEnableState = false;
                }
            }
            // Recorded even when it is 0, so the next getCurrentFigure treats any open figure as a
            // change.
            fCurrentFigure[0] = newCurrentFig;
        }
    }
    
    /**
     * Defers the lookup to MATLAB; without MATLAB only an error message is printed.
     */
    public void CurrentFigureChanged() {
        if (Matlab.isMatlabAvailable()) {
            Matlab.whenMatlabReady(new currentFigChanged());
        } else {
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
        }
    }    
}
