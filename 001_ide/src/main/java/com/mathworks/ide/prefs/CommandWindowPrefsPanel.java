/*
 * Builds the Command Window preferences panel: numeric format and spacing choices, spaces per tab,
 * echo, eighty columns, tab completion with a maximum count, and a scrollback session-size slider.
 * Controls start from stored Prefs values; when MATLAB is available the constructor also sends
 * asynchronous queries, and FormatCallback and DoubleCallback later overwrite the controls with
 * the live answers through the static sPrefsPanel reference. createPrefsPanel makes a new panel
 * the static target, and commitPrefsChanges then writes its controls back to Prefs and, if a
 * Matlab connection exists, pushes the same settings to MATLAB. SessionSizeSlider draws a strip of
 * tick marks under an ordinary slider.
 */
package com.mathworks.ide.prefs;

import com.mathworks.ide.editor.VertFlowLayout;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSlider;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

public class CommandWindowPrefsPanel extends MWPanel {
    
    // Constants
    private static final int EIGHTY_COLS = 0;
    /**
     * Command codes given to DoubleCallback so one callback class knows whether a numeric answer
     * belongs to the eighty-columns checkbox (0) or to tab completion (1).
     */
    private static final int TAB_COMPLETION = 1;
    
    /**
     * Panel that callbacks and commitPrefsChanges act on; callbacks do nothing while it is null.
     */
    private static CommandWindowPrefsPanel sPrefsPanel = null;
    private static ResourceBundle sRes = ResourceBundle.
        getBundle("com.mathworks.ide.prefs.resources.RES_Prefs");

    private MWCheckbox fEchoOnCheckbox;
    private MWCheckbox fEightyColsCheckbox;

    private MWCheckbox fTabCompletionCheckbox;
    private MWChoice   fFormatChoice;
    private MWChoice   fDisplayChoice;
    private MWTextField fSpacesPerTabField;

    /**
     * Maximum number of completions; enabled only while the tab completion checkbox is checked.
     */
    private MWTextField fTabCompletionField;

    private MWSlider   fSessionSizeSlider;
    /**
     * One shared observer for the format, spacing and echo queries and for the echo set command;
     * it tells replies apart by their text, not by id.
     */
    private FormatCallback fFormatAnswer;

    /**
     * Stays null when MATLAB is unavailable, in which case saveOptions only writes Prefs.
     */
    private Matlab     fMatlab;

    public CommandWindowPrefsPanel() {
        VertFlowLayout vert = new VertFlowLayout(
            3, 
            10, 
            10); 
        // The same layout instance is later used by dispGroupbox and by the panel itself.
        vert.setMaximizeHorizontally(true);
        
        // Start with Display groupbox
        MWPanel panel;
        MWLabel label;

        MWGroupbox display = new MWGroupbox(sRes.getString("cwpp.textdisplay.groupbox")); 
        display.setName("DisplayGroupbox");
        display.setMargins(new Insets(10, 5, 10, 5));
        display.setLayout(new java.awt.BorderLayout()); 

        // Create the numeric format row
        panel = new MWPanel(new FlowLayout(FlowLayout.LEFT));
        label = new MWLabel(sRes.getString("cwpp.numericformat.label")); 
        label.setName("FormatLabel");
        fFormatChoice = new MWChoice();
        fFormatChoice.setName("FormatChoice");
        fFormatChoice.add("short");
        fFormatChoice.add("long");
        fFormatChoice.add("short e");
        fFormatChoice.add("long e");
        fFormatChoice.add("short g");
        fFormatChoice.add("long g");
        fFormatChoice.add("hex");
        fFormatChoice.add("bank");
        fFormatChoice.add("+");
        fFormatChoice.add("rational");
        // The order of the items above fixes the indices FormatCallback selects, e.g. index 2 is
        // "short e" and 9 is "rational"; index 0 is selected before the stored name is tried.
        fFormatChoice.select(0); 
        fFormatChoice.select(Prefs.getStringPref("GeneralNumFormat", "short"));
        panel.add(label);
        panel.add(fFormatChoice);
        display.add(panel, BorderLayout.NORTH);
        
        // Create the numeric display row
        panel = new MWPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        label = new MWLabel(sRes.getString("cwpp.numericdisplay.label")); 
        label.setName("DisplayLabel");
        fDisplayChoice = new MWChoice();
        fDisplayChoice.setName("DisplayChoice");
        fDisplayChoice.add("compact");
        fDisplayChoice.add("loose");
        // Index 0 is "compact" and 1 is "loose", matching the indices FormatCallback selects.
        fDisplayChoice.select(0); 
        fDisplayChoice.select(Prefs.getStringPref("GeneralNumDisplay", "compact"));
        panel.add(label);
        panel.add(fDisplayChoice);
        display.add(panel, BorderLayout.CENTER);

        // Create spaces per tab row
        MWPanel sptPanel = new MWPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
        sptPanel.add(new MWLabel(sRes.getString("cwpp.spacespertab.label")));
        sptPanel.setName("SpacesLabel");
        fSpacesPerTabField = new MWTextField(
                String.valueOf(Prefs.getIntegerPref("CommandWindowSpacesPerTab", 
                        4)), 3);    
        fSpacesPerTabField.setName("SpacesTextField");
        sptPanel.add(fSpacesPerTabField);
        display.add(sptPanel, BorderLayout.SOUTH);
        
        // Create the echo checkbox
        fEchoOnCheckbox = new MWCheckbox(sRes.getString("cwpp.echoon.check"));
        fEchoOnCheckbox.setName("EchoOnCheck");
        fEchoOnCheckbox.setState(Prefs.getBooleanPref("GeneralEchoOn", false));
        
        MWGroupbox dispGroupbox = new MWGroupbox(sRes.getString("cwpp.display.groupbox"), 0);
        dispGroupbox.setName("EchoGroupbox");
        dispGroupbox.setLayout(vert);
        dispGroupbox.add(fEchoOnCheckbox);

        fEightyColsCheckbox = new MWCheckbox(sRes.getString("cwpp.eightycols.check"));
        fEightyColsCheckbox.setName("EightyColsCheck");
        fEightyColsCheckbox.setState(Prefs.getBooleanPref(
                "GeneralEightyColumns",
                true));
        dispGroupbox.add(fEightyColsCheckbox);

        MWPanel pnlTabPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fTabCompletionCheckbox = new MWCheckbox(sRes.getString("cwpp.tabcompletion.check"));
        fTabCompletionCheckbox.setName("TabCompletionCheck");
        fTabCompletionCheckbox.setState(
                Prefs.getBooleanPref(
                "CommandWindowTabCompletion", 
                true));
        fTabCompletionCheckbox.addItemListener(new TabCompletionStateListener());

        fTabCompletionField = new MWTextField(
            String.valueOf(Prefs.getIntegerPref(
                    "CommandWindowMaxCompletions", 
                    100)), 
            4);
        fTabCompletionField.setName("TabCompletionsTextField");
        // Starts in step with the checkbox; TabCompletionStateListener keeps it in step
        // afterwards.
        fTabCompletionField.setEnabled(fTabCompletionCheckbox.getState());

        pnlTabPanel.add(fTabCompletionCheckbox);
        pnlTabPanel.add(new MWCanvas(4, 0));
        pnlTabPanel.add(fTabCompletionField);
        pnlTabPanel.add(new MWCanvas(4, 0));
        pnlTabPanel.add(new MWLabel(sRes.getString("cwpp.tabcompletion.label")));
        dispGroupbox.add(pnlTabPanel);

        // Now, create the text buffer scrollback size panel, with 
        // a slider for session size and size values
        MWPanel scrollPanel = new MWPanel(new java.awt.BorderLayout(0, 8));
        scrollPanel.add(new MWLabel(sRes.getString("cwpp.scrollbuffer.label")), 
                java.awt.BorderLayout.NORTH);

        // Stored scrollback setting, 0 if none is saved; it becomes the slider's starting value.
        int ival = Prefs.getIntegerPref(
                "CommandWindowSessionSize", 
                0);

        // Range 0 to 4 gives five positions, so the tick painting draws three inner marks plus the
        // two end marks.
        fSessionSizeSlider = new SessionSizeSlider(this, 0, ival, 0, 4);
        fSessionSizeSlider.setName("SessionSizeSlider");
        MWPanel slPanel= new MWPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));

        slPanel.add(new MWLabel(sRes.getString("cwpp.min.label")));
        slPanel.add(fSessionSizeSlider);
        slPanel.add(new MWLabel(sRes.getString("cwpp.max.label")));

        scrollPanel.add(slPanel, java.awt.BorderLayout.CENTER);
        dispGroupbox.add(scrollPanel);

        // Query the current settings from MATLAB
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab(new MWLooper("General Prefs Panel"));
            fFormatAnswer = new FormatCallback();
            // Set before any query is sent so the replies land on this panel; replies arrive later
            // and replace the Prefs-based values shown so far.
            sPrefsPanel = this;
            fMatlab.eval("disp(get(0, 'Format'))", fFormatAnswer);
            fMatlab.eval("disp(get(0, 'FormatSpacing'))", fFormatAnswer);
            // Echo is queried through evalStreamOutput, and its "on" or "off" reply is matched by
            // FormatCallback's startsWith tests.
            fMatlab.evalStreamOutput("disp(get(0, 'Echo'))", fFormatAnswer);

            Object[] args = new Object[1];
            args[0] = "EightyColumns";
            fMatlab.feval("feature", args, new DoubleCallback(EIGHTY_COLS));
            
            // A fresh array is built so the one already handed to the pending feval call is left
            // unchanged.
            args = new Object[1];
            args[0] = "TabCompletion";
            fMatlab.feval("system_dependent", args, new DoubleCallback(TAB_COMPLETION));
        }
        setLayout(vert);
        setInsets(new java.awt.Insets(0, 0, 0, 0));

        // Finally, add the widgets
        add(display);
        add(dispGroupbox);
    }

    /**
     * Always builds a new panel and makes it the static target, so later callbacks and
     * commitPrefsChanges act on the newest panel.
     */
    public static MWPanel createPrefsPanel() {
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new CommandWindowPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Maps MATLAB's text replies onto the controls; the first test that matches wins, so test
     * order matters. Echo replies are tested with startsWith first, then spacing words, then
     * format names, with "shortE" and "shortG" checked before "short" (and likewise for "long")
     * because indexOf("short") also matches "shortG". Example: a reply "shortG" passes the first
     * five tests, matches the sixth and selects index 4, "short g".
     */
    class FormatCallback 
        implements CompletionObserver {
        public void completed(int id, Object result) {
            String    strVal = (String)result;

            // Empty or missing output is ignored, leaving the control as it was.
            if (strVal == null || strVal.length() == 0) {
                return;
            }
            if (sPrefsPanel == null) {
                return;
            }
            if (strVal.startsWith("on")) {
                sPrefsPanel.fEchoOnCheckbox.setState(true);
                return;
            }
            if (strVal.startsWith("off")) {
                sPrefsPanel.fEchoOnCheckbox.setState(false);
                return;
            }
            if (strVal.indexOf("compact") != -1) {
                sPrefsPanel.fDisplayChoice.select(0);
                return;
            }
            if (strVal.indexOf("loose") != -1) {
                sPrefsPanel.fDisplayChoice.select(1);
                return;
            }
            if (strVal.indexOf("shortE") != -1) {
                sPrefsPanel.fFormatChoice.select(2);
                return;
            }
            if (strVal.indexOf("shortG") != -1) {
                sPrefsPanel.fFormatChoice.select(4);
                return;
            }
            if (strVal.indexOf("short") != -1) {
                sPrefsPanel.fFormatChoice.select(0);
                return;
            }
            if (strVal.indexOf("longE") != -1) {
                sPrefsPanel.fFormatChoice.select(3);
                return;
            }
            if (strVal.indexOf("longG") != -1) {
                sPrefsPanel.fFormatChoice.select(5);
                return;
            }
            if (strVal.indexOf("long") != -1) {
                sPrefsPanel.fFormatChoice.select(1);
                return;
            }
            if (strVal.indexOf("hex") != -1) {
                sPrefsPanel.fFormatChoice.select(6);
                return;
            }
            if (strVal.indexOf("bank") != -1) {
                sPrefsPanel.fFormatChoice.select(7);
                return;
            }
            // Any reply containing a plus sign selects the "+" format at index 8.
            if (strVal.indexOf("+") != -1) {
                sPrefsPanel.fFormatChoice.select(8);
                return;
            }
            if (strVal.indexOf("rational") != -1) {
                sPrefsPanel.fFormatChoice.select(9);
                return;
            }
        }
    }

    /**
     * Turns a numeric reply from feature or system_dependent into checkbox state, choosing the
     * target by fCmd.
     */
    class DoubleCallback
        implements CompletionObserver {

        int fCmd;

        public DoubleCallback(final int iCmd) {
            fCmd = iCmd;
        }

        public void completed(final int i, final Object result) {
            double[] answer = (double[]) result;
            if (answer == null) {
                return;
            }
            if (sPrefsPanel == null) {
                return;
            }
            // Zero means off; any other value means on. For tab completion the value is also the
            // completion count, e.g. an answer of 100.0 sets the field to "100" and enables it.
            if (answer[0] == 0.0) {
                if (fCmd == EIGHTY_COLS) {
                    sPrefsPanel.fEightyColsCheckbox.setState(false);
                } else if (fCmd == TAB_COMPLETION) {
                    sPrefsPanel.fTabCompletionCheckbox.setState(false);
                    sPrefsPanel.fTabCompletionField.setEnabled(false);
                }
            } else {
                if (fCmd == EIGHTY_COLS) {
                    sPrefsPanel.fEightyColsCheckbox.setState(true);
                } else if (fCmd == TAB_COMPLETION) {
                    sPrefsPanel.fTabCompletionCheckbox.setState(true);
                    sPrefsPanel.fTabCompletionField.setText(
                            String.valueOf((int) answer[0]));
                    sPrefsPanel.fTabCompletionField.setEnabled(true);
                }
            }
        }
    }

    /**
     * Saves the panel referenced by sPrefsPanel; nothing happens if no panel has been created.
     */
    public static void commitPrefsChanges() {
        if (sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Each setting is written to Prefs first; the matching MATLAB command is sent only when
     * fMatlab exists, so settings still persist without MATLAB.
     */
    private void saveOptions() {
        // First, process the scrollbuffer
        Prefs.setIntegerPref("CommandWindowSessionSize", fSessionSizeSlider.getValue());

        // Save echo status. This preference tells whether Echo pref is on or off
        Prefs.setBooleanPref("GeneralEchoOn", fEchoOnCheckbox.getState());
        if (fMatlab != null) {
            // Builds e.g. set(0, 'Echo', 'on'); it is run through evalStreamOutput with
            // fFormatAnswer, so any echoed output is fed to FormatCallback.
            String strStatus = fEchoOnCheckbox.getState() ? "on" : "off";
            StringBuffer sb = new StringBuffer("set(0, 'Echo', '");
            sb.append(strStatus);
            sb.append("')");
            fMatlab.evalStreamOutput(sb.toString(), fFormatAnswer);
        }

        // Save numeric format and show it immediately by calling MATLAB
        String format = fFormatChoice.getSelectedItem();
        Prefs.setStringPref("GeneralNumFormat", format);
        if (fMatlab != null) {
            StringBuffer sb = new StringBuffer("set(0, 'Format', '");
            sb.append(format);
            sb.append("')");
            fMatlab.evalNoOutput(sb.toString());
        }

        // Similarly, display
        String display = fDisplayChoice.getSelectedItem();
        Prefs.setStringPref("GeneralNumDisplay", display);
        if (fMatlab != null) {
            StringBuffer sb = new StringBuffer("set(0, 'FormatSpacing', '");
            sb.append(display);
            sb.append("')");
            fMatlab.evalNoOutput(sb.toString());
        }
        
        // Save how many spaces should used to gain a tab character
        // Valid values are 1 - 24, default = 4
        String sSpaces = fSpacesPerTabField.getText();
        try {
            int iSpaces = new Integer(sSpaces).intValue();
            if (iSpaces > 24) {
                iSpaces = 24;
            }
            if (iSpaces > 0) {
                Prefs.setIntegerPref("CommandWindowSpacesPerTab", iSpaces);
            }
        } catch (Exception e) {
            // Invalid input is ignored
        }

        Prefs.setBooleanPref(
            "GeneralEightyColumns", 
            fEightyColsCheckbox.getState());
        if (fMatlab != null) {
            String    strStatus;

            // Sends feature('EightyColumns', 1) when checked and feature('EightyColumns', 0) when
            // not.
            if (fEightyColsCheckbox.getState()) {
                strStatus = "1";
            } else {
                strStatus = "0";
            }

            StringBuffer sb = new StringBuffer("feature('EightyColumns', ");
            sb.append(strStatus);
            sb.append(");");
            fMatlab.evalNoOutput(sb.toString());
        }

        // Save the Tab completion preference
        Prefs.setBooleanPref("CommandWindowTabCompletion", fTabCompletionCheckbox.getState());

        // Save the number of tab completion prefs
        String sCompletionsToDisplay = fTabCompletionField.getText();
        try {
            int iCompletionsToDisplay = new Integer(sCompletionsToDisplay).intValue();
            if (iCompletionsToDisplay > 9999) {
                iCompletionsToDisplay = 9999;
            }
            if (iCompletionsToDisplay >= 0) {
                Prefs.setIntegerPref("CommandWindowMaxCompletions", iCompletionsToDisplay);
            }
            // This is the last step, so returning here only skips the MATLAB command.
            if (fMatlab == null) {
                return;
            }
            if (!fTabCompletionCheckbox.getState()) {
                iCompletionsToDisplay = 0;
            }
            String sTabCompletion = String.valueOf(iCompletionsToDisplay);
            StringBuffer sb = new StringBuffer("system_dependent('TabCompletion', ");
            sb.append(sTabCompletion);
            sb.append(");");
            fMatlab.evalNoOutput(sb.toString());
        } catch (Exception e) {
            // Invalid input is ignored
            return;
        }
    }

    /**
     * Enables or disables the completion count field whenever the checkbox changes.
     */
    class TabCompletionStateListener implements ItemListener {

        public void itemStateChanged(final ItemEvent e) {
            fTabCompletionField.setEnabled(fTabCompletionCheckbox.getState());
        }
    }

    /**
     * Slider whose component is TICK_AREA_HEIGHT (6) pixels taller than the inherited slider
     * needs. While fIsPainting is set, getSize reports the height without that strip, so the
     * inherited painting and thumb movement use only the upper part and the strip is left free for
     * tick marks.
     */
    private static class SessionSizeSlider extends MWSlider {
        private CommandWindowPrefsPanel fPanel;
        private final int TICK_HEIGHT = 4;
        private final int TICK_AREA_HEIGHT = TICK_HEIGHT + 2;
        /**
         * True only around the calls to the inherited paint and moveIt.
         */
        private boolean fIsPainting;
        private Rectangle fTickArea = null;

        public SessionSizeSlider(CommandWindowPrefsPanel panel,
                int orientation, int value, int min, int max) {
            super(orientation, value, min, max);
            fPanel = panel;
        }

        /**
         * Asks the layout for 6 extra pixels of height for the tick strip.
         */
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            d.setSize(d.width, d.height + TICK_AREA_HEIGHT);
            return d;
        }

        /**
         * Hides the tick strip only during inherited painting or moving; at other times the full
         * size is reported.
         */
        public Dimension getSize() {
            Dimension d = super.getSize();
            if (fIsPainting) {
                d.height -= TICK_AREA_HEIGHT;
            }
            return d;
        }

        /**
         * The inherited slider is painted first with the reduced height, then the tick strip is
         * drawn using the full size from super.getSize.
         */
        public void paint(Graphics g) {
            fIsPainting = true;
            super.paint(g);
            fIsPainting = false;

            if (fTickArea == null) {
                fTickArea = new Rectangle();
            }
            Rectangle clip = g.getClipBounds();
            Dimension d = super.getSize();
            // Create a rectangle in which we will be drawing the tick marks
            fTickArea.x = 0;
            fTickArea.y = d.height - TICK_AREA_HEIGHT;
            fTickArea.width = d.width;
            fTickArea.height = d.height;
            // But only draw marks which will be visible... if no overlap, bail
            if (!fTickArea.intersects(clip)) {
                return;
            }
            // Clear the space where we will be drawing our tick marks
            g.clearRect(fTickArea.x, fTickArea.y, fTickArea.width, fTickArea.height);

            // Ticks are spaced across the thumb's travel, from half a thumb in from each edge,
            // using the thumb length from MWSlider.
            int range = this.getMaximum() - getMinimum();
            int thumbWidth = sliderThumbLength();
            int halfThumb = thumbWidth/2;

            g.setColor(this.getForeground());

            // Inner ticks only; the ends are drawn separately below. Example: width 100, thumb 10,
            // range 4 gives 5 + 90*idx/4, drawn one pixel left, at x 26, 49 and 71; the end marks
            // fall at 5 and 94. A range of 0 or 1 draws only the ends.
            for (int idx=1; idx < range; idx++) {
                int tickX = halfThumb + ((d.width - thumbWidth) * idx) / range;
                g.drawLine(tickX - 1, d.height - TICK_HEIGHT, tickX - 1, d.height);
            }
            // And draw the first & last
            g.drawLine(halfThumb, d.height - TICK_HEIGHT, halfThumb, d.height);
            int last = d.width - halfThumb - 1;
            g.drawLine(last, d.height - TICK_HEIGHT, last, d.height);
        }

        /**
         * Runs the inherited thumb movement under the same reduced height used while painting, so
         * the thumb stays within the upper area.
         */
        protected void moveIt(Point p) {
            fIsPainting = true;
            super.moveIt(p);
            fIsPainting = false;
        }
    }
}
