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

class DataTip extends MWToolTip2 {
    // Fields 
    private EditorView fEditorView;
    private MouseMotionListener fMouseMotionEventHandler;
    private MouseListener fMouseEventHandler;
    private KeyListener fKeyEventHandler;
    private MWToolTip2.TextProvider fTextProvider;
    private Matlab fMatlab;
    private CompletionObserver fCompletionObserver;
    private String fVariable;
    private String fRequestedVariable;
    private Range fCurrentRange;
    private Range fNewRange;
    private int fOutstandingRequests = 0;

    // Classes 
    /** This class implements the TextProvider interface we use to pass text 
     *  strings from MATLAB to the MWToolTip2 objet.
     */
    private class DataTipTextProvider implements MWToolTip2.TextProvider {
        // Constructor
        DataTipTextProvider() {
            super();
        } //DataTipTextProvider

        /** Asks MATLAB for the datatip text of the current variable.
         *  The answer arrives in the completion observer.
         */
        public void toolTipTextNeeded(MWToolTip2 component) {
            if (fMatlab != null) {
                // Bump up the number of outstanding requests
                fOutstandingRequests++;
                fRequestedVariable = fVariable;

                // The two-argument eval runs the empty catch string on error, so a failing call
                // yields no text. The exist(...,'var') check means datatipinfo is only called for
                // a workspace variable. The doubled single quotes are quotes inside the MATLAB
                // string.
                String command = "eval( 'if exist(''" +
                                 fVariable +
                                 "'',''var''), " +
                                 "datatipinfo(" +
                                 fVariable +
                                 "), " +
                                 "end', '');";
                fMatlab.eval(command, fCompletionObserver);

            } // if
        } //toolTipTextNeeded
    } // DataTipTextProvider

    /** This class implements the CompletionObserver interface we use to receive
     *  text strings back in the MATLAB eval call.
     */
    private class DataTipCompletionObserver implements CompletionObserver {
        // Constructor
        DataTipCompletionObserver() {
            super();
        } //DataTipCompletionObserver

        // Private Methods
        private String resetLineEndings(String text) {
            int numChars = text.length();
            if (text == null)
                return null;
            // Every line break becomes a single '\r' and the length never changes. For example,
            // "1\r\n2" becomes "1 \r2" and "1\n2" becomes "1\r2".
            char newString[] = text.toCharArray();
            for (int i = 0; i < numChars; i++) {
                if (text.charAt(i) == '\r') {
                    if ((i < numChars - 1) && 
                        (text.charAt(i+1) == '\n')) {
                        // A space replaces the '\r' of a "\r\n" pair so that the string keeps its
                        // length.
                        newString[i] = ' ';
                        newString[i+1] = '\r';
                    } // if
                } else if (text.charAt(i) == '\n') {
                    newString[i] = '\r';
                } //if
            } // for
            return new String(newString);
        } //resetLineEndings

        /** Prepends the fVariable field and equals sign to the variable and adds an ellipsis
         *  if the variable doesn't fit in the window.
         * @param String text the datatip text
         * @return String the prettied text
         */
        private String prettyText(String text) {

            text = resetLineEndings(text);
            String prettyText = fVariable + " =" + '\r' + text;
            String ellipsis = "...";
            // Keep at most 12 lines, and at least three fewer than the view shows. A view 10 lines
            // high gives 7, and one 3 lines high gives 0, which is raised to 1.
            int maxLines = Math.min(12, getTextView().numLinesHigh() - 3);
            if (maxLines < 1) {
                maxLines = 1;
            }
            int lineCount = 0;
            for (int i = 0; i < text.length(); i++) {
                // Each '\r' ends one line. When none is left, i is set to the last index so that
                // the loop's increment ends the loop.
                i = text.indexOf('\r', i);
                if (i != -1) {
                    lineCount += 1;
                } else {
                    i = text.length() - 1;
                }
                // Cut at the break that pushes the count past maxLines and append an ellipsis
                // line. With maxLines 2 and "a\rb\rc\rd", the third break at index 5 trips it,
                // giving "a\rb\rc" then "\r...".
                if (lineCount > maxLines) {
                    prettyText = fVariable + " =" + '\r' +
                                 text.substring(0, i) + '\r' +
                                 ellipsis;
                    break;
                } //if
            } // for
            return prettyText;
        } //prettyText

        // Public Methods
        /** Callback method called when eval is finished.
         * @param int status the completion status
         * @param Object object the response for this get request
         */
        public void completed(int status, Object object) {
            // Decrement the number of requests made.  If it goes negative it
            // is a problem.
            fOutstandingRequests--;
            if (fOutstandingRequests < 0) {
                // The count is set back to zero before throwing, so later requests start counting
                // from a sane value.
                fOutstandingRequests = 0;
                throw new IllegalStateException(
                        "negative number of text requests outstanding");
            } // if

            // If still in MouseIn state and there are no more outstanding 
            // requests, provide the text that was returned.
            String text = (String) object;
            // A reply to an earlier hover still arrives here. It is dropped while newer requests
            // are pending, after the mouse has left, or when it was asked for another variable.
            if (fMouseIn && fOutstandingRequests == 0 && fVariable.equals(fRequestedVariable)
                && text.length() > 0) {
                text = prettyText(text);
                provideText(text);
            } //if
        } //Completed
    } // DataTipCompletionObserver

    /** This class implements the MouseMotionListener interface. Used to catch mouse_in
     *  and mouse_out events.
     */
    private static class MouseMotionEventHandler extends MouseMotionAdapter {
        // Fields
        private DataTip dataTip;

        // Constructor
        MouseMotionEventHandler(DataTip parent) {
            super();
            dataTip = parent;
        } //MouseMotionEventHandler

        // Callbacks
        /**
         * Callback method for the mouseMoved event.
         * @param MouseEvent a snapshot of the event's state
         */
        public void mouseMoved(MouseEvent mouseEvent) {
            // Only track the mouse while the text view has the focus
            // or the tooltip is already showing.
            if ((dataTip.fEditorView == null) ||
                (dataTip.getTextView().hasFocus()) ||
                (dataTip.isToolTipVisible())) {

                // Compute the range under the cursor.
                Point point = mouseEvent.getPoint();
                dataTip.variableUnderPoint(point, dataTip.fNewRange);

                // If the range under the cursor has changed ...
                if (!dataTip.fNewRange.equals(dataTip.fCurrentRange)) {
                    // ... mouse out of the old range , if any
                    if (!dataTip.fCurrentRange.isEmpty())
                        dataTip.generateMouseOut();

                    // ... and mouse in on the new range, if any
                    if (!dataTip.fNewRange.isEmpty()) {
                        // Remember the variable name; MATLAB is asked for its
                        // contents once the tool tip appears.
                        dataTip.fVariable = dataTip.getTextView().getModel().getText(dataTip.fNewRange);
                        dataTip.generateMouseIn();
                        // Place the tooltip at the mouse x position, two pixels
                        // below the baseline of the hovered variable.
                        Point imagePoint = dataTip.getTextView().pixelFromPos(dataTip.fNewRange.getMin());
                        imagePoint.y += dataTip.getTextView().getModel().getFontBaseline() + 2;
                        imagePoint.x = mouseEvent.getX();
                        dataTip.setMousePoint(imagePoint);
                    } // if
                    // The range is copied rather than assigned so the two Range objects stay
                    // distinct. If they were aliased, the equals test above would always be true.
                    dataTip.fCurrentRange.copyFrom(dataTip.fNewRange);
                } //if
            } // if
        } //mouseMoved
    } // MouseMotionEventHandler

    /** This class implements the MouseListener interface. Used to reset the datatip 
     *  when the mouse is pressed.
     */
    private static class MouseEventHandler extends MouseAdapter {
        // Fields
        private DataTip dataTip;

        // Constructor
        MouseEventHandler(DataTip parent) {
            super();
            dataTip = parent;
        } // MouseEventHandler

        // Callbacks
        /**
         * Callback method for the mouseExited event.
         * @param MouseEvent a snapshot of the event's state
         */
        public void mouseExited(MouseEvent mouseEvent) {
        } //mouseExited

        /**
         * Callback method for the mousePressed event.
         * @param MouseEvent a snapshot of the event's state
         */
        public void mousePressed(MouseEvent mouseEvent) {
            dataTip.generateReset();
        } //mousePressed
    } // MouseEventHandler

    /** This class implements the KeyListener interface. Used to reset the 
     *  datatip when any key is pressed and send the key to the MWTextView
     *  when the editor has the focus.
     */
    private static class KeyEventHandler extends KeyAdapter {

        // Fields
        private DataTip dataTip;

        // Constructor
        KeyEventHandler(DataTip parent) {
            super();
            dataTip = parent;
        } // KeyEventHandler

        // Callbacks
        /** Callback method for the keyPressed event.
         * @param KeyEvent   a snapshot of the event's state.
         */
        public void keyPressed(KeyEvent keyEvent) {
            // This listener is on the tooltip itself, so a key pressed while the tooltip has focus
            // first resets the tip and is then passed on to the editor.
            dataTip.generateReset();

            // Give the key to the editor in case the editor has the focus. 
            if (dataTip.fEditorView != null)
                dataTip.getTextView().processKeyEvent(keyEvent);
        } //keyPressed
    } // KeyEventHandler

    // A PrefListener to intercept pref events and call into change
    // the font.
    private class EditorFontPrefListener implements PrefListener {
        // Default Constructor
        EditorFontPrefListener() {
            super();
        } //EditorFontPrefListener

        public void prefChanged(PrefEvent event) {
            changeFont();
        } //prefChanged
    } // EditorFontPrefListener

    // Constructor
    /** Constructor used to create the tooltip object.
     * @param EditorView editorView
     * @param Matlab matlab
     */
    public DataTip(EditorView editorView, Matlab matlab) {
        // These handlers and ranges must exist before setView and setDataTipEnabled, which
        // register them on the text view.
        super(((MWTextComponent) editorView.getSyntaxArea()).getView());
        fMouseMotionEventHandler = new MouseMotionEventHandler(this);
        fMouseEventHandler = new MouseEventHandler(this);
        fKeyEventHandler = new KeyEventHandler(this);
        fTextProvider = new DataTipTextProvider();
        fCompletionObserver = new DataTipCompletionObserver();
        fCurrentRange = new Range();
        fNewRange = new Range();
        fMatlab = matlab;

        // Add a listener to the font preference, and call changeFont()
        // right away to set the initial font size.
        Prefs.addListener(new EditorFontPrefListener(), "EditorFont");
        // This is called after super so that getFont reflects the base class state.
        changeFont();
        // setView only restores the previous enabled state, which starts out false, so the
        // explicit enable below is what first attaches the listeners.
        setView(editorView);
        setDataTipEnabled(true);
    }

    //Methods
    public void collapse() {
        // Clearing fMouseIn first makes completed ignore any reply that arrives after the
        // collapse.
        fMouseIn = false;
        super.collapse();
        getTextView().requestFocus();
    } //collapse

    protected void changeFont() {
        final String TOOL_TIP_DEFAULT_FONT = "Monospaced";
        final int TOOL_TIP_FONT_STYLE = Font.PLAIN;
        final int TOOL_TIP_FONT_SIZE = 12;
        final int TOOL_TIP_FONT_SIZE_OFFSET = -1;
        Font toolTipDefaultFont = new Font(TOOL_TIP_DEFAULT_FONT,
                                           TOOL_TIP_FONT_STYLE,
                                           TOOL_TIP_FONT_SIZE);
        // The tooltip is one point smaller than the editor font. A 10 pt editor font gives 9, and
        // a 1 pt font gives 0, which is raised to 1.
        int size = Prefs.getFontPref("EditorFont",
                                     toolTipDefaultFont).getSize() +
                   TOOL_TIP_FONT_SIZE_OFFSET;
        size = Math.max(1, size);
        // Zero when no font is set yet, so the first call always sets one because size is at least
        // 1.
        int oldFontSize = 0;
        if (getFont() != null) {
            oldFontSize = getFont().getSize();
        } //if
        if (oldFontSize != size) {
            setFont(new Font(TOOL_TIP_DEFAULT_FONT,
                    TOOL_TIP_FONT_STYLE, size));
        } //if
    } //changeFont

    /** Sets the editor view field.
     * @param editorView
     */
    public void setView(EditorView editorView) {
        // Disabling first removes the listeners from the old view's text view. Re-enabling then
        // attaches them to the new one.
        if (editorView != fEditorView) {
            boolean enabled = isDataTipEnabled();
            setDataTipEnabled(false);
            fEditorView = editorView;
            setDataTipEnabled(enabled);
        } //if
    } //setView

    private boolean fDataTipEnabled = false;

    /** Registers/deregisters the data tip.
     * @param newValue
     */
    public void setDataTipEnabled(boolean newValue) {
        // With no editor view nothing happens and the flag is left unchanged. Repeating an enable
        // or disable is a no-op, so listeners are never added twice.
        if (fEditorView != null) {
            MWTextView textView = getTextView();

            if (newValue && !fDataTipEnabled) {
                // Add the tool tip if enabling and not yet enabled
                fDataTipEnabled = newValue;
                addTool(textView, fTextProvider);
                textView.addMouseMotionListener(fMouseMotionEventHandler);
                textView.addMouseListener(fMouseEventHandler);
                addKeyListener(fKeyEventHandler);

            } else if (!newValue && fDataTipEnabled) {
                // Remove the tool tip if disabling and enabled
                fDataTipEnabled = newValue;
                textView.removeMouseMotionListener(fMouseMotionEventHandler);
                textView.removeMouseListener(fMouseEventHandler);
                removeKeyListener(fKeyEventHandler);
                removeTool(getTextView());
            } //if
        } //if
    } //setDataTipEnabled

    /** Returns the current enabled status of the datatip mechanism.
     * @return boolean enabled 
     */
    public boolean isDataTipEnabled() {
        return fDataTipEnabled;
    } //isDataTipEnabled

    /**
     * Records the tool through setToolInfo using the arguments exactly as given.
     */
    protected void addToolImpl(Component component,
                               String tipText,
                               MWToolTip2.TextProvider textProvider,
                               Rectangle rectangle) {
        setToolInfo(component, tipText, textProvider, rectangle);
    } //addToolImpl

    /**
     * An empty range, with values -1 and -1, is what mouseMoved treats as no variable.
     */
    private void variableUnderPoint(Point point, Range range) {
        // Obtain the word that contains the point.  
        wordUnderPoint(point, range);

        // If a word was found ...
        if (!range.isEmpty()) {
            // ... continue only if this is a valid name for a variable.
            // If not, invalidate the range.
            if (!isValidVariableName(range))
                range.setValues(-1, -1);
        } // if
    } //variableUnderPoint

    private void wordUnderPoint(Point point, Range range) {
        // Init the range to be empty
        range.setValues(-1, -1);

        // Find the text position under the cursor.
        MWTextView textView = getTextView();
        int current = textView.posFromPixel(point);

        // If the mouse point falls on text ...
        if (current != -1) {
            // ... compute a word containing the mouse point.
            int nextWordStart = textView.wordStartFromPos(current + 1);
            int wordEnd = textView.wordEndFromPos(current);

            // If word breaks were found ...
            if (nextWordStart != wordEnd + 1) {
                // ... store them in our Range object
                range.setValues(nextWordStart, wordEnd);
            } //if
        } //if
    } //wordUnderPoint

    // This is called with a range representing the current word. 
    // MATLAB rules for the interpretation of text help us determine the viability 
    // of the candidate word and the translation of the range into a variable that
    // can be used to generate a data tip.
    // 
    // BEGIN 
    //
    //   Is characters.charAt(range.getStart()) a letter?
    //   NO  - return false
    //   YES - Is <name> a reserved word?
    //         YES - return false
    //         NO  - return true.
    //
    // END
    private boolean isValidVariableName(Range range) {
        // Obtain the characters
        MWTextModel model = this.getTextView().getModel();
        char[] characters = model.getRawCharBuf();

        // Retrieve the range values to see if we have a word.  If the
        // word is a reserved word, it needs to be skipped.
        boolean reservedWord = MScanner.isReservedWord(characters,
                                                       range.getStart(),
                                                       range.getEnd());

        // Retrieve the first character of the range to see if it is a letter.  
        // If it is a letter we have a winner.
        char firstCharacter = model.charAt(range.getStart());
        boolean letter = Character.isLetter(firstCharacter);

        // Assume all others are false regarding the word being valid.
        return (!reservedWord && letter);
    } //isValidVariableName

    /**
     * This is looked up through fEditorView on every call, so it needs a non-null editor view.
     */
    private MWTextView getTextView() {
        return ((MWTextComponent) fEditorView.getSyntaxArea()).getView();
    } //getTextView

    // Flags
    private boolean fMouseIn;

    // The FSM actions.  They set the flags accordingly by event.
    /** Handles the case in which the mouse has left the current range.
     */
    private void generateMouseOut() {
        // fMouseIn is set before nextState because completed reads it to decide whether to show
        // text.
        fMouseIn = false;
        setCurrentTool(null);
        nextState(1);
    } //generateMouseOut

    /** Handles the case in which the mouse has entered the current range.
     */
    private void generateMouseIn() {
        fMouseIn = true;
        // The text view becomes the current tool, and its provider then asks MATLAB for the text.
        setCurrentTool(getTextView());
        nextState(0);
    } //generateMouseIn

    /** Handles the case in which the mouse has been clicked or a key pressed.
     */
    private void generateReset() {
        // A click or key press clears the tip the same way as leaving the range, but passes a
        // different state to nextState.
        fMouseIn = false;
        setCurrentTool(null);
        nextState(6);
    } //generateReset
} //DataTip
