package com.mathworks.mwswing.text;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.dialog.MJGotoDialog;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * An Action to allow the user to put the caret at the beginning of a particular line.
 */
public class GotoLineAction extends TextAction {

    public GotoLineAction() {
        // The action name has the ampersand removed, while the mnemonic below is found from the
        // unmodified string.
        super(MJUtilities.exciseAmpersand(MJUtilities.intlString("text.GotoLine")));
        String name = MJUtilities.intlString("text.GotoLine");
        putValue(MNEMONIC_KEY, new Integer(MJUtilities.findMnemonic(name)));
        // The accelerator is Ctrl+G.
        putValue(ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
    }

    /**
     * The operation performed by this <code>Action</code>.
     */
    public void actionPerformed(ActionEvent ev) {
        JTextComponent tc = getTextComponent(ev);
        if (tc == null) {
            return;
        }
        // -1 marks a component whose lines can't be counted; only a JTextArea or a
        // LinedStyledDocument is supported.
        int currentLine = -1;
        int lineCount = 0;

        JTextArea ta = null;
        LinedStyledDocument lsd = null;

        // get the current line number and the line count;
        try {
            if (tc instanceof JTextArea) {
                ta = (JTextArea) tc;
                currentLine = ta.getLineOfOffset(tc.getCaretPosition());
                lineCount = ta.getLineCount();
            } else {
                if (tc.getDocument() instanceof LinedStyledDocument) {
                    lsd = (LinedStyledDocument) tc.getDocument();
                    currentLine = lsd.lineFromOffset(tc.getCaretPosition());
                    lineCount = lsd.getLineCount();
                }
            }

            // For an unsupported component, the action does nothing and shows no dialog.
            if (currentLine == -1) {
                return;
            }

            // +1 for user visibility
            currentLine += 1;

            MJGotoDialog godial =
                    new MJGotoDialog(JOptionPane.getFrameForComponent(tc), currentLine, tc);
            // The dialog works with 1-based line numbers; -1 means it was cancelled.
            int newPos = godial.getLineNumber();
            if (newPos == -1) {
                //the user canceled
                return;
            }
            
            //-1 because the user is starting counting at 1
            newPos--;

            // Out-of-range input is clamped rather than rejected. For example, with 40 lines and
            // input 100, newPos 99 becomes 39; input 0 gives -1, which becomes 0.
            if (newPos >= lineCount) {
                newPos = lineCount - 1;
            }
            if (newPos < 0) {
                newPos = 0;
            }

            int caretPos = 0;

            if (ta != null) {
                caretPos = ta.getLineStartOffset(newPos);
            } else {
                if (lsd != null) {
                    caretPos = lsd.getLineStart(newPos);
                }
            }

            tc.setCaretPosition(caretPos);
            
            // if the new location isn't visible, move it to the top
            Rectangle newCaretRect = tc.modelToView(caretPos);
            // Only the top-left corner of the caret rectangle is tested, so a partly visible caret
            // counts as visible.
            if (tc.getVisibleRect().contains(newCaretRect.getLocation())) {
                return;
            }
            
            // If we're in a scroll pane, scroll so the new caret position is visible.
            if (tc.getParent() instanceof JViewport
                    && tc.getParent().getParent() instanceof JScrollPane) {
                JScrollPane scroll = (JScrollPane) tc.getParent().getParent();
                JViewport viewport = scroll.getViewport();
                viewport.setViewPosition(newCaretRect.getLocation());
            }
        } catch (BadLocationException ble) {
            //do nothing
            return;
        }
    }
}
