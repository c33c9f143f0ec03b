package com.mathworks.ide.editor;

import com.mathworks.ide.widgets.MScanner;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWToolTip2;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.Range;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

/**
 * Subclass of MWToolTip2 used in the editor to provide debugging
 * datatips.
 *
 */
class DataTip extends MWToolTip2
{
    private EditorView fEditorView;
    /**
     * The same handler instances are added and removed, so disabling detaches exactly what
     * enabling attached.
     */
    private MouseMotionListener fMouseMotionEventHandler = new MouseMotionEventHandler(this);
    private MouseListener fMouseEventHandler = new MouseEventHandler(this);
    private KeyListener fKeyEventHandler = new KeyEventHandler(this);

    private TextProvider fTextProvider = new DataTipTextProvider();
    private Matlab fMatlab;
    private CompletionObserver fCompletionObserver =
        new DataTipCompletionObserver();

    private String fVariable;
    private String fRequestedVariable;
    private Range fCurrentRange = new Range();
    private Range fNewRange = new Range();

    /**
     * Count of how many text requests we have made that have not
     * returned yet.  This number should never be negative.  Returned
     * text is only shown when this is 0.
     */
    private int fOutstandingRequests = 0;

    /**
     * Constructor
     * @param ev the editor to which this datatip will be attached
     * @param m the Matlab connection
     */
    public DataTip(EditorView ev, Matlab m)
    {
        // The tooltip is bound to the initial view's text view; setView later moves only the tool
        // and the listeners.
        super(((MWTextComponent)ev.getSyntaxArea()).getView());
        
        fMatlab = m;
        PrefListener fontPrefListener = new EditorFontPrefListener();
        // Either font preference triggers a full recompute from EditorOptions.
        Prefs.addListener(fontPrefListener, "EditorFont");
        Prefs.addListener(fontPrefListener, "EditorUseDesktopFont");
        changeFont();

        setView(ev);
        // On first use setView finds tips disabled and leaves them disabled, so they are enabled
        // explicitly here.
        setDataTipEnabled(true);
    }

    private boolean fDataTipEnabled = false;
    private boolean fMouseIn;

    /**
     * Collapses the data tip and gives the keyboard focus back to the
     * text view used by this tool tip.
     */
    public void collapse()
    {
        fMouseIn = false;
        super.collapse();
        getTextView().requestFocus();
    }

    protected void changeFont()
    {
        // One point smaller than the editor font, never below 1. For example, size 10 gives 9 and
        // size 1 gives 1.
        int newSize = Math.max(1, EditorOptions.getEditorFont().getSize() - 1);
        // With no font yet, 0 never equals newSize (at least 1), so a font is always set the first
        // time.
        int oldSize = 0;
        if(getFont() != null)
        {
            oldSize = getFont().getSize();
        }

        if(oldSize != newSize)
        {
            setFont(new Font("Monospaced", Font.PLAIN, newSize));
        }
    }

    /**
     * Sets the MWTextView for the DataTip, changing the MWToolTipTool
     * if necessary.
     * @param view the new EditorView
     */
    public void setView(EditorView view)
    {
        if (view != fEditorView)
        {
            // setDataTipEnabled finds the text view through fEditorView, so the listeners are
            // removed from the old view before the switch. The previous enabled state is then
            // applied to the new view.
            boolean enabled = isDataTipEnabled();
            setDataTipEnabled(false);
            fEditorView = view;
            setDataTipEnabled(enabled);
        }
    }

    /**
     * Enables the datatip within the view.
     * @param dataTipEnabled true if enabled
     */
    public void setDataTipEnabled(boolean dataTipEnabled)
    {
        // With no view this changes nothing, not even fDataTipEnabled.
        if (fEditorView != null)
        {   
            MWTextView textView = getTextView();
            // Only a change of state acts, so repeated enables never add duplicate listeners.
            if (dataTipEnabled && !fDataTipEnabled)
            {
                fDataTipEnabled = dataTipEnabled;
                addTool(textView, fTextProvider);
                textView.addMouseMotionListener(fMouseMotionEventHandler);
                textView.addMouseListener(fMouseEventHandler);
                // The key listener goes on the tooltip itself, not on the text view.
                addKeyListener(fKeyEventHandler);
            } else if (!dataTipEnabled && fDataTipEnabled)
            {
                fDataTipEnabled = dataTipEnabled;
                textView.removeMouseMotionListener(fMouseMotionEventHandler);
                textView.removeMouseListener(fMouseEventHandler);
                removeKeyListener(fKeyEventHandler);
                removeTool(getTextView());
            }
        }
    }

    /**
     * Returns true if data tips are enabled for this view.
     * @return true if enabled
     */
    public boolean isDataTipEnabled()
    {
        return fDataTipEnabled;
    }

    /**
     * addToolImpl - stores the given info for the tool.
     */
    protected void addToolImpl(Component component, String ttText,
                               TextProvider tp, Rectangle bounds)
    {
        setToolInfo(component, ttText, tp, bounds);
    }

    /**
     * Finds the word under the point then checks it to see if it is a
     * valid variable name.  If not, it sets the range to -1, -1.
     *
     * The range is set to the word under the point.  If there is no word
     * it is set to -1, -1.
     */
    private void variableUnderPoint(Point point, Range range)
    {
        wordUnderPoint(point, range);
        // An empty range is kept; a non-empty range that is not a valid name is cleared to -1, -1.
        if (!range.isEmpty() && !isValidVariableName(range) )
        {
            range.setValues(-1, -1);
        }
    }

    /**
     * Finds the word under the given point.
     * The range is set to the word under the point.  If there is no word
     * it is set to -1, -1.
     * @see MWTextView#posFromPixel
     * @see MWTextView#wordStartFromPos
     * @see MWTextView#wordEndFromPos
     */
    private void wordUnderPoint(Point point, Range range)
    {
        // Cleared first so every early return reports no word.
        range.setValues(-1, -1);

        MWTextView textView = getTextView();
        // text position under mouse
        int mousePos = textView.posFromPixel(point);
        if (mousePos == -1)
        {
            return;
        }
        // See if mousePos is on a word
        // wordStartFromPos returns the start of the next word if the mouse
        // is between words. Checking with +1 makes sure that mousePos is inside
        // the word + need to check if the word is exactly the character at
        // the mouse.
        int start = textView.wordStartFromPos(mousePos + 1);
        int end = textView.wordEndFromPos(mousePos);
        if (start == end + 1)
        {
            return;
        }
        // Word is found
        range.setValues(start, end);
    }

    /**
     * Verifies that the range contains a valid variable name.
     * Any string that is not a reserved word and starts with a letter
     * is a valid variable name.
     * "end" is not a valid variable name, for example.
     *
     * @param range the range to check
     * @return true if it is valid var name
     */
    private boolean isValidVariableName(Range range)
    {
        MWTextModel model = getTextView().getModel();
        boolean reservedWord = MScanner.isReservedWord(model.getRawCharBuf(),
                                                       range.getStart(),
                                                       range.getEnd());
        // Only the first character is tested here.
        boolean isLetter = Character.isLetter(model.charAt(range.getStart()) );
        if (reservedWord || !isLetter)
        {
            return false;
        }
        return true;
    }

    /**
     * Get the text view we're associated with.
     * @return the MWTextView we're in
     */
    private MWTextView getTextView()
    {
        return ((MWTextComponent)
                fEditorView.getSyntaxArea()).getView();
    }

    /**
     * Goes to the null state and places null as the current tool.
     * This prevents the data tip from being displayed after a
     * mouse out.
     *
     * @see MWToolTip2#nextState
     */
    private void generateMouseOut()
    {
        // Clearing fMouseIn makes completed() discard any reply still pending for the old word.
        fMouseIn = false;
        setCurrentTool(null);
        nextState(1);
    }

    /**
     * Goes to the pending state and sets the current tool back to
     * the text view.
     *
     * @see MWToolTip2#nextState
     */
    private void generateMouseIn()
    {
        fMouseIn = true;
        setCurrentTool(getTextView());
        nextState(0);
    }

    /**
     * Resets the tool tip to be in the null state
     */
    private void generateReset()
    {
        // Clearing fMouseIn here also discards any reply still pending.
        fMouseIn = false;
        setCurrentTool(null);
        nextState(6);
    }

    /**
     * TextProvider for DataTip
     */
    private class DataTipTextProvider implements TextProvider
    {

        /**
         * Sends an eval command to MATLAB that calls the M-file
         * datatipinfo if the variable exists.
         */
        public void toolTipTextNeeded(MWToolTip2 tool)
        {
            // Without a Matlab connection no request is sent and the counter is not touched.
            if (fMatlab != null)
            {
                // Counted before the eval is sent, so a completion arriving at any time afterwards
                // sees it.
                fOutstandingRequests++;
                fRequestedVariable = fVariable;
                // Quotes are doubled because this text is wrapped in single quotes for the outer
                // eval. For x the sent command is eval( 'if exist(''x'',''var''), datatipinfo(x),
                // end', ''); fVariable only comes from a range that variableUnderPoint accepted.
                String datatipinfo = "if exist(''" + fVariable + "'',''var''), datatipinfo(" + fVariable + "), end";
                // The empty second argument to eval is the catch expression, so an error produces
                // no output.
                String methodCall = "eval( '" + datatipinfo + "', '');";
                fMatlab.eval(methodCall, fCompletionObserver);
            }
        }
    }

    /**
     * Handles feedback from MATLAB when an eval call has completed.
     */
    private class DataTipCompletionObserver implements CompletionObserver
    {
        /**
         * A CR LF pair becomes space plus CR, and a lone LF becomes CR, so the length never
         * changes. For example, "a\r\nb" becomes "a \rb".
         */
        private String resetLineEndings( String s )
        {
            int len = s.length();
            if (s == null) return null;
            char[] chars = s.toCharArray();

            for(int i = 0; i < len; i++)
            {
                if(s.charAt(i) == '\r')
                {
                    // A CR with no following LF is kept unchanged.
                    if(i < len-1 && s.charAt(i+1) == '\n')
                    {
                        chars[i] = ' ';
                        chars[i+1] = '\r';
                    }
                }
                else if(s.charAt(i) == '\n')
                {
                    chars[i] = '\r';
                }
            }
            String filtered = new String(chars);
            return filtered;
        }

        private String prettyText( String s )
        {
            String filtered = resetLineEndings(s);
            String toolTipText = fVariable + " =" + '\r' + filtered;
            // At most 12 lines, fewer when the view shows fewer than 15, never below 1. For
            // example, a 10-line view gives 7.
            int maxLines = Math.min(12, getTextView().numLinesHigh()- 3);
            if (maxLines < 1)
            {
                maxLines = 1;
            }
            int lines = 0;
            // Counts CR separators. The text is cut at the separator that takes the count past
            // maxLines, and "..." is appended. With maxLines 2, "a\rb\rc\rd" is cut at index 5,
            // which keeps "a\rb\rc".
            for(int i = 0; i < filtered.length(); i++)
            {
                i = filtered.indexOf('\r',i);
                if(i == -1)
                {
                    // With no further separator, i jumps to the last index and the loop ends after
                    // this pass.
                    i = filtered.length()-1;
                }
                else
                {
                    lines++;
                }
                if (lines > maxLines)
                {
                    toolTipText = fVariable + " =" +
                        '\r' + filtered.substring(0, i) + '\r' +
                        "...";
                    break;
                }
            }
            return toolTipText;
        }

        /**
         * Shows the returned text in the data tip if the mouse is still
         * over the variable and no other request is outstanding.
         *
         * @param id Matlab assigned identifier for the eval request;
         *           this is not the same as the interrupt id.
         * @param result what matlab returned
         */
        public void completed(int id, Object result)
        {
            // Decremented before any other check, so stale replies still settle the count.
            fOutstandingRequests--;
            if (fOutstandingRequests < 0)
            {
                fOutstandingRequests = 0;
                // A negative count is reset to 0 and then throws before the result is used.
                throw new IllegalStateException("negative number of text requests outstanding");
            }
            String resultStr = (String) result;

            // If another request was sent in the meantime it is still outstanding, so this reply
            // is dropped and only the latest one is shown. A reply for a variable the mouse has
            // left is dropped too. Empty output shows nothing.
            if (fMouseIn && fOutstandingRequests == 0 && fVariable.equals(fRequestedVariable)
                && resultStr.length() > 0)
            {
                provideText(prettyText(resultStr));
            }
        }
    }

    /**
     * Mouse motion event handler
     */
    private static class MouseMotionEventHandler extends MouseMotionAdapter
    {
        private DataTip dataTip;

        public MouseMotionEventHandler(DataTip dataTip)
        {
            this.dataTip = dataTip;
        }

        public void mouseMoved(MouseEvent evnt)
        {
            // Tips follow the mouse only while the text view has focus or a tip is already
            // showing.
            if (dataTip.fEditorView == null ||
                dataTip.getTextView().hasFocus() ||
                dataTip.isToolTipVisible() )
            {
                // Get the variable range under cursor.
                dataTip.variableUnderPoint(evnt.getPoint(), dataTip.fNewRange);

                // Acts only when the word under the mouse changes, so motion within one word does
                // not restart the tip.
                if (!dataTip.fNewRange.equals(dataTip.fCurrentRange))
                {
                    // The old word is left before the new one is entered.
                    if (!dataTip.fCurrentRange.isEmpty())
                    {
                        dataTip.generateMouseOut();
                    }

                    if (!dataTip.fNewRange.isEmpty())
                    {
                        // Get the new variable name
                        dataTip.fVariable =
                            dataTip.getTextView().getModel().getText(dataTip.fNewRange);

                        dataTip.generateMouseIn();

                        // The text display popups up one line past the last
                        // row in the display for x, y;
                        Point p = dataTip.getTextView().pixelFromPos(
                            dataTip.fNewRange.getMin());
                        // Places the tip just below the word's line, at the baseline plus 2
                        // pixels, and at the mouse's x.
                        p.y += dataTip.getTextView().getModel().getFontBaseline() + 2;
                        p.x = evnt.getX();
                        dataTip.setMousePoint(p);
                    }
                    // Copied even when empty, so the next move is compared against a blank area
                    // correctly.
                    dataTip.fCurrentRange.copyFrom(dataTip.fNewRange);
                }
            }

        }
    }

    /**
     * Mouse event handler.
     */
    private static class MouseEventHandler extends MouseAdapter
    {
        private DataTip dataTip;

        public MouseEventHandler(DataTip dataTip)
        {
            this.dataTip = dataTip;
        }

        public void mouseExited(MouseEvent evt)
        {
        }

        public void mousePressed(MouseEvent evt)
        {
            // Any press cancels the tip and drops pending replies.
            dataTip.generateReset();
        }
    }

    /**
     * KeyEventHandler - Resets the DataTip and sends the key to the MWTextView.
     */
    private static class KeyEventHandler extends KeyAdapter
    {
        private DataTip dataTip;

        public KeyEventHandler(DataTip dataTip)
        {
            this.dataTip = dataTip;
        }

        public void keyPressed(KeyEvent ev)
        {
            // The key reaches this tooltip's listener, so after the reset it is forwarded to keep
            // typing going to the editor.
            dataTip.generateReset();
            // Send the key to the textcomponent when we are associated with a view.
            if (dataTip.fEditorView != null)
            {
                dataTip.getTextView().processKeyEvent(ev);
            }
        }
    }

    /**
     * Responds to changes in the "Font" preference setting.
     */
    private class EditorFontPrefListener implements PrefListener
    {
        public void prefChanged(PrefEvent val)
        {
            changeFont();
        }
    }
}
