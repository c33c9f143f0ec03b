/*
 * Builds a preferences panel for command-window display settings: numeric format, spacing, echo,
 * line wrapping, eighty-column output and a scroll-buffer size slider. Wrap lines, eighty columns
 * and session size start from stored preferences. When MATLAB is available, the constructor also
 * sends queries whose answers arrive through FormatCallback and DoubleCallback and update the
 * controls of the panel held in the static field. On commit, saveOptions writes every setting to
 * the preferences and, if a MATLAB connection was made, applies echo, format, spacing and eighty
 * columns to the running session. SessionSizeSlider is a slider that reserves a strip below itself
 * for tick marks and draws its own focus border.
 */
package com.mathworks.ide.cmdline;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGridLayout;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSlider;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

public class CommandWindowPrefsPanel extends MWPanel {
    /**
     * Panel that the callbacks update and that commitPrefsChanges saves; it is set by
     * createPrefsPanel and, when MATLAB is available, by the constructor itself.
     */
    static private CommandWindowPrefsPanel sPrefsPanel = null;
    static private ResourceBundle sRes;

    static {
        sRes = ResourceBundle.getBundle("com.mathworks.ide.cmdline.resources." + "RES_CommandWindow"); //$NON-NLS-1$ //$NON-NLS-2$
    }


    /**
     * Command code passed to DoubleCallback to say which control its numeric answer updates; it is
     * the only code defined.
     */
    final private static int EIGHTY_COLS = 0;

    private MWCheckbox fEchoOnCheckbox;
    private MWCheckbox fEightyColsCheckbox;
    private MWChoice fFormatChoice;
    private MWChoice fDisplayChoice;
    private MWSlider fSessionSizeSlider;
    private MWCheckbox fWrapLinesCheckbox;

    /**
     * Shared observer for all text answers from MATLAB, including any output of the echo command
     * sent by saveOptions.
     */
    private FormatCallback fFormatAnswer;
    /**
     * Created only when MATLAB is available at construction; saveOptions checks it for null before
     * sending any command.
     */
    private Matlab fMatlab;


    /**
     * Creates the panel for the MATLAB session options folder.
     */
    public CommandWindowPrefsPanel() {
        int i;

        MWGroupbox h1Groupbox = new MWGroupbox
            (sRes.getString("cwpp.textdisplay.groupbox")); //$NON-NLS-1$
        h1Groupbox.setName("DisplayGroupbox"); //$NON-NLS-1$
        h1Groupbox.setMargins(new Insets(10, 5, 10, 5));
        h1Groupbox.setLayout(new MWGridLayout(0, 2, 4, 6,
                                               196608, new Float(0), null));

        MWLabel label = new MWLabel
                         (sRes.getString("cwpp.numericformat.label")); //$NON-NLS-1$
        label.setName("FormatLabel"); //$NON-NLS-1$
        fFormatChoice = new MWChoice();
        fFormatChoice.setName("FormatChoice"); //$NON-NLS-1$
        // FormatCallback relies on the order of these entries because it selects by index: 0
        // short, 1 long, 2 short e, 3 long e, 4 short g, 5 long g, 6 hex, 7 bank, 8 +, 9 rational.
        // saveOptions inserts the selected text itself into a set command.
        fFormatChoice.add("short"); //$NON-NLS-1$
        fFormatChoice.add("long"); //$NON-NLS-1$
        fFormatChoice.add("short e"); //$NON-NLS-1$
        fFormatChoice.add("long e"); //$NON-NLS-1$
        fFormatChoice.add("short g"); //$NON-NLS-1$
        fFormatChoice.add("long g"); //$NON-NLS-1$
        fFormatChoice.add("hex"); //$NON-NLS-1$
        fFormatChoice.add("bank"); //$NON-NLS-1$
        fFormatChoice.add("+"); //$NON-NLS-1$
        fFormatChoice.add("rational"); //$NON-NLS-1$

        // Starts at short and changes only if MATLAB reports a different format.
        fFormatChoice.select(0);
        h1Groupbox.add(label);
        h1Groupbox.add(fFormatChoice);

        label = new MWLabel(sRes.getString("cwpp.numericdisplay.label")); //$NON-NLS-1$
        label.setName("DisplayLabel"); //$NON-NLS-1$
        fDisplayChoice = new MWChoice();
        fDisplayChoice.setName("DisplayChoice"); //$NON-NLS-1$
        // Indexes 0 and 1 must stay compact and loose to match the selections made in
        // FormatCallback.
        fDisplayChoice.add("compact"); //$NON-NLS-1$
        fDisplayChoice.add("loose"); //$NON-NLS-1$

        fDisplayChoice.select(0);
        h1Groupbox.add(label);
        h1Groupbox.add(fDisplayChoice);


        // Construct the "advanced" groupbox
        MWGroupbox h0Groupbox = new MWGroupbox
            (sRes.getString("cwpp.display.groupbox"), //$NON-NLS-1$
             0);
        h0Groupbox.setName("EchoGroupbox"); //$NON-NLS-1$
        h0Groupbox.setLayout(new MWGridLayout(0, 1, 4, 4,
                                 196608, new Float(0), null));

        // No stored preference is read for this checkbox; its state is set only by the answer to
        // the MATLAB Echo query below.
        fEchoOnCheckbox = new MWCheckbox
            (sRes.getString("cwpp.echoon.check")); //$NON-NLS-1$
        fEchoOnCheckbox.setName("EchoOnCheck"); //$NON-NLS-1$

        h0Groupbox.add(fEchoOnCheckbox);

        fWrapLinesCheckbox = new MWCheckbox
            (sRes.getString("cwpp.wraplines.check")); //$NON-NLS-1$
        fWrapLinesCheckbox.setName("WrapLinesCheck"); //$NON-NLS-1$

        fWrapLinesCheckbox.setState(
            Prefs.getBooleanPref("CommandWindowWrapLines", false)); //$NON-NLS-1$
        h0Groupbox.add(fWrapLinesCheckbox);

        fEightyColsCheckbox = new MWCheckbox
            (sRes.getString("cwpp.eightycols.check")); //$NON-NLS-1$

        fEightyColsCheckbox.setName("EightyColsCheck");//$NON-NLS-1$
        // Set from the stored preference first; the EightyColumns feature query below may then
        // replace it with the value MATLAB reports.
        fEightyColsCheckbox.setState(
            Prefs.getBooleanPref("GeneralEightyColumns", true)); //$NON-NLS-1$

        h0Groupbox.add(fEightyColsCheckbox);

        h0Groupbox.add(new MWCanvas(8, 8));

        MWPanel sessionSizePanel = new MWPanel(new BorderLayout(0, 8));
        MWLabel sizeLabel = new MWLabel
            (sRes.getString("cwpp.scrollbuffer.label")); //$NON-NLS-1$
        sessionSizePanel.add(sizeLabel, BorderLayout.NORTH);
        // Stored slider position; given the range passed below, it is meant to lie between 0 and
        // 4, with 0 as the default.
        i = Prefs.getIntegerPref("CommandWindowSessionSize", 0); //$NON-NLS-1$
        fSessionSizeSlider = new SessionSizeSlider
            (this, 0,
             i, 0, 4);

        fSessionSizeSlider.setName("SessionSizeSlider"); //$NON-NLS-1$

        MWPanel p0 = new MWPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        p0.add(new MWLabel(sRes.getString("cwpp.min.label"))); //$NON-NLS-1$
        p0.add(fSessionSizeSlider);
        p0.add(new MWLabel(sRes.getString("cwpp.max.label"))); //$NON-NLS-1$

        sessionSizePanel.add(p0, BorderLayout.CENTER);

        h0Groupbox.add(sessionSizePanel);

        // When connected, ask MATLAB for the current settings
        if (Matlab.isMatlabAvailable()) {
            fMatlab = new Matlab();
            fFormatAnswer = new FormatCallback();
            sPrefsPanel = this;
            // Format and FormatSpacing answers both go to fFormatAnswer, which tells them apart by
            // the text it receives.
            fMatlab.eval("disp(get(0, 'Format'))", fFormatAnswer); //$NON-NLS-1$
            fMatlab.eval("disp(get(0, 'FormatSpacing'))", fFormatAnswer); //$NON-NLS-1$
            // Echo is queried through evalStreamOutput; its answer starts with on or off, which
            // FormatCallback tests first.
            fMatlab.evalStreamOutput("disp(get(0, 'Echo'))", fFormatAnswer); //$NON-NLS-1$

            Object[] args = {"EightyColumns"}; //$NON-NLS-1$
            // The numeric answer goes to DoubleCallback, which maps 0 to unchecked and any other
            // value to checked.
            fMatlab.feval("feature", args, new DoubleCallback(EIGHTY_COLS)); //$NON-NLS-1$
        }

        this.setLayout(new MWGridLayout(0, 1, 4, 4, 131072));
        this.add(h1Groupbox);
        this.add(h0Groupbox);
    }

    /**
     * Creates an instance of the command window preferences panel that may be managed.
     * @return The panel.
     */
    static public MWPanel createPrefsPanel() {
        // Replaces any earlier panel so that callbacks and commits go to the newest one.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new CommandWindowPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Implement the preferences suite callback
     * @param doit A boolean indicating whether to save and use the new prefs
     * or cancel out.
     */
    static public void commitPrefsChanges( boolean doit ) {
        // Does nothing when the suite cancels (doit is false) or when no panel exists yet.
        if (doit && sPrefsPanel != null)
        {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Save the option values to the preferences file
     */
    private void saveOptions() {
        // Each setting is saved to the preferences before it is sent to MATLAB, so the preference
        // is kept even without a connection.
        Prefs.setIntegerPref("CommandWindowSessionSize", //$NON-NLS-1$
                             fSessionSizeSlider.getValue());

        Prefs.setBooleanPref("CommandWindowWrapLines", //$NON-NLS-1$
                             fWrapLinesCheckbox.getState());

        Prefs.setBooleanPref("GeneralEchoOn",  //$NON-NLS-1$
                             fEchoOnCheckbox.getState());

        if (fMatlab != null) {
            String echo = fEchoOnCheckbox.getState() ? "on" : "off"; //$NON-NLS-1$ //$NON-NLS-2$
            // Uses evalStreamOutput with the shared callback, so any text this command prints is
            // passed to FormatCallback like a query answer.
            fMatlab.evalStreamOutput("set(0, 'Echo', '" + echo + "')", //$NON-NLS-1$ //$NON-NLS-2$
                                     fFormatAnswer);
        }


        // Save the numeric format string to the preferences
        String format = fFormatChoice.getSelectedItem();
        Prefs.setStringPref("GeneralNumFormat", format); //$NON-NLS-1$

        if (fMatlab != null) {
            // The selected choice text is spliced into the command, for example set(0, 'Format',
            // 'short e').
            fMatlab.evalNoOutput("set(0, 'Format', '" + format + "')"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Save the display style to the preferences
        String display = fDisplayChoice.getSelectedItem();
        Prefs.setStringPref("GeneralNumDisplay", display); //$NON-NLS-1$

        if (fMatlab != null) {
            fMatlab.evalNoOutput("set(0, 'FormatSpacing', '" + display + "')"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        Prefs.setBooleanPref("GeneralEightyColumns", //$NON-NLS-1$
                             fEightyColsCheckbox.getState());

        if (fMatlab != null) {
            // The checkbox is sent as 1 or 0, the same encoding DoubleCallback reads back.
            String on = fEightyColsCheckbox.getState() ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
            fMatlab.evalNoOutput("feature('EightyColumns', " + on + ");"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    //---------------------------------------------------------------------
    class FormatCallback implements CompletionObserver {
        /**
         * Ignores null or empty answers and updates the static sPrefsPanel, not the enclosing
         * instance. The tests run in order and the first match wins: shortE and shortG come before
         * short, and longE and longG before long, because a plain substring test for short or long
         * would also match them. For example, an answer of longG fails every short test and
         * selects index 5.
         */
        public void completed( int value, Object answer ) {
            String s = (String)answer;

            if (s == null || s.length() == 0) {
                return;
            }

            if (sPrefsPanel != null) {
                if (s.startsWith("on")) //$NON-NLS-1$
                {
                        sPrefsPanel.fEchoOnCheckbox.setState(true);
                }
                else if (s.startsWith("off")) //$NON-NLS-1$
                {
                        sPrefsPanel.fEchoOnCheckbox.setState(false);
                }
                else if (s.indexOf("compact") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fDisplayChoice.select(0);
                }
                else if (s.indexOf("loose") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fDisplayChoice.select(1);
                }
                else if (s.indexOf("shortE") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(2);
                }
                else if (s.indexOf("shortG") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(4);
                }
                else if (s.indexOf("short") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(0);
                }
                else if (s.indexOf("longE") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(3);
                }
                else if (s.indexOf("longG") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(5);
                }
                else if (s.indexOf("long") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(1);
                }
                else if (s.indexOf("hex") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(6);
                }
                else if (s.indexOf("bank") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(7);
                }
                else if (s.indexOf("+") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(8);
                }
                else if (s.indexOf("rational") != -1) //$NON-NLS-1$
                {
                        sPrefsPanel.fFormatChoice.select(9);
                }
            }
        }
    }

    class DoubleCallback implements CompletionObserver {
        /**
         * Which control this callback's answer updates; it is compared with EIGHTY_COLS.
         */
        int fCmd;

        public DoubleCallback(int cmd) {
            fCmd = cmd;
        }

        /**
         * Reads only the first element of the answer: 0 unchecks eighty columns and any other
         * value checks it.
         */
        public void completed(int value, Object answer) {
            double[] d = (double[])answer;

            if (d==null) {
                return;
            }
            if (sPrefsPanel != null) {
                if (d[0] == 0) {
                    if (fCmd == EIGHTY_COLS) {
                        sPrefsPanel.fEightyColsCheckbox.setState(false);
                    }
                } else {
                    if (fCmd == EIGHTY_COLS) {
                        sPrefsPanel.fEightyColsCheckbox.setState(true);
                    }
                }
            }
        }
    }

    /**
     * Static nested class, so it reaches the panel only through the owner reference passed in.
     */
    private static class SessionSizeSlider extends MWSlider {
        private CommandWindowPrefsPanel owner;
        /**
         * Together with the next line this gives a 6-pixel strip: 4 for the ticks and 2 of
         * spacing. The strip is added to the preferred height and hidden from the base slider
         * while fIsPainting is set.
         */
        private final int TICK_HEIGHT = 4;
        private final int TICK_AREA_HEIGHT = TICK_HEIGHT + 2;
        /**
         * While true, getSize reports the height without the tick strip; it is set only around
         * calls into the base slider.
         */
        private boolean fIsPainting;
        /**
         * Reused on each paint instead of allocating a new rectangle every time.
         */
        private Rectangle fTickArea;
        /**
         * Focus border colour, computed on the first focused paint and cached after that.
         */
        private Color fFocusColor;

        public SessionSizeSlider
            (CommandWindowPrefsPanel panel,
             int orientation, int value, int min, int max) {
            super(orientation, value, min, max);
            owner = panel;
            owner = panel;

            setFocusBehavior(true);

            setForeground(Decorations.getColor(Decorations.WINDOW_TEXT));
        }

        /**
         * Key handling in the base slider sees the shortened height, just as painting does.
         */
        public void processKeyEvent(KeyEvent e) {
            // Report the size without the tick area while handling the key.
            fIsPainting = true;
            super.processKeyEvent(e);
            fIsPainting = false;
        }

        /**
         * Adds TICK_AREA_HEIGHT so the layout leaves room for the ticks below the slider.
         */
        public Dimension getPreferredSize() {
            Dimension superSize = super.getPreferredSize();
            superSize.setSize(superSize.width, superSize.height + TICK_AREA_HEIGHT);
            return superSize;
        }

        public Dimension getSize() {
            // While the underlying slider paints or handles input, hide the
            // tick area below it.
            Dimension superSize = super.getSize();

            if (fIsPainting) {
                superSize.height -= TICK_AREA_HEIGHT;
            }
            return superSize;
        }

        /**
         * Turns focus drawing off for the base paint and restores the earlier state afterwards;
         * the returned flag then decides whether the custom border is drawn.
         */
        public void paint(Graphics g) {
            fIsPainting = true;
            boolean doFocus = setFocusState(false);
            super.paint(g);
            setFocusState(doFocus);
            fIsPainting = false;

            if (fTickArea == null) {
                fTickArea = new Rectangle();
            }

            // Draw the "tick" marks that identify the different snapping points.

            Rectangle clipBounds = g.getClipBounds();
            // Uses super.getSize because fIsPainting is false again, so this is the full height
            // including the tick strip.
            Dimension mySize = super.getSize();
            fTickArea.x = 0;
            fTickArea.y = mySize.height - TICK_AREA_HEIGHT - 1;
            fTickArea.width = mySize.width;
            fTickArea.height = mySize.height;

            // Ticks are redrawn only when the clip region touches the strip at the bottom.
            if (fTickArea.intersects(clipBounds)) {
                g.clearRect(fTickArea.x, fTickArea.y, fTickArea.width, fTickArea.height);
                // Number of steps, 4 for the 0 to 4 range, so the loop draws inner ticks at i = 1,
                // 2 and 3.
                int max = getMaximum() - getMinimum();
                int thumbWidth = sliderThumbLength();
                int thumbHalf = thumbWidth / 2;

                g.setColor(getForeground());

                for (int i = 1; i < max; i++) {
                    // Spreads the ticks over the thumb's travel. Example: a width of 100 and a
                    // thumb of 10 give a travel of 88, so the ticks fall at 88*1/4+5 = 27, 49 and
                    // 71, and the edge ticks below fall at 5 and 100-5-3 = 92.
                    int tickLoc = (mySize.width - 2 - thumbWidth) * i / max + thumbHalf;
                    g.drawLine(tickLoc, mySize.height - TICK_HEIGHT - 1,
                               tickLoc, mySize.height - 2);
                }
                // Draw the edge ticks (under the thumb ...)
                g.drawLine(thumbHalf, mySize.height - TICK_HEIGHT - 1,
                           thumbHalf, mySize.height - 2);
                g.drawLine(mySize.width - thumbHalf - 1 - 2, mySize.height - TICK_HEIGHT - 1,
                           mySize.width - thumbHalf - 1 - 2, mySize.height - 2);
            }

            // If we have focus, we *must* draw our own
            // "custom" focus border.
            if (doFocus) {
                // Picks black when PlatformInfo.getAppearance() returns 2 and gray otherwise. If
                // that colour is within 16 of the background in every channel, it falls back to
                // (148,148,148): a (128,128,128) background against gray (128,128,128) gives
                // deltas of 0, so 148 gray is used.
                if (fFocusColor == null) {
                    Color colorToStartWith = getBackground();
                    Color candidateBorderColor =
                        PlatformInfo.getAppearance() == 2
                        ? Color.black
                        : Color.gray;
                    Color resultingColor;
                    int deltaR = Math.abs(candidateBorderColor.getRed() -
                                          colorToStartWith.getRed());
                    int deltaG = Math.abs(candidateBorderColor.getGreen() -
                                          colorToStartWith.getGreen());
                    int deltaB = Math.abs(candidateBorderColor.getBlue() -
                                          colorToStartWith.getBlue());
                    if ((deltaR < 16) && (deltaG < 16) && (deltaB < 16)) {
                        candidateBorderColor = new Color(148, 148, 148);
                    }
                    resultingColor = candidateBorderColor;
                    fFocusColor = resultingColor;
                }

                g.setColor(fFocusColor);
                // The border covers the whole component, tick strip included.
                g.drawRect(0, 0, mySize.width - 1, mySize.height - 1);
            }
        }

        /**
         * Thumb dragging in the base slider also uses the shortened height, so positions map onto
         * the same track that was painted.
         */
        protected void moveIt(Point value) {
            // Report the size without the tick area while moving the thumb.
            fIsPainting = true;
            super.moveIt(value);
            fIsPainting = false;
        }

        /**
         * Both the block and the unit increment are 1, so each step moves the slider one position
         * of its 0 to 4 range.
         */
        public int getBlockIncrement() {
            return 1;
        }

        public int getUnitIncrement() {
            return 1;
        }
    }
}
