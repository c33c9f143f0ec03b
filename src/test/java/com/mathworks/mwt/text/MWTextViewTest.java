package com.mathworks.mwt.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.mwt.MWComboSpinnerInt;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import org.junit.Test;

/**
 * Typing, selecting, deleting and undoing in a text view, with the undo kept by mwt.undo; the
 * colours the view takes from the platform decorations.
 */
public class MWTextViewTest {
    @Test
    public void editsAndUndoes() throws Exception {
        MWTextModel model = new MWTextModel();
        MWTextView view = new MWTextView(model);
        Frame frame = new Frame();
        frame.add(view);
        frame.setSize(300, 200);
        frame.setVisible(true);
        try {
            view.setSel(0);
            for (char c : "hello world".toCharArray())
                view.insertChar(c);
            assertEquals("hello world", model.getText());
            view.setSel(0, 5);
            assertEquals("hello", view.getSelText());
            view.replaceSel("goodbye");
            view.setSel(8);
            view.charLeftDelete();
            assertEquals("goodbyeworld", model.getText());
            view.undo();
            assertEquals("goodbye world", model.getText());
            view.undo();
            assertEquals("hello world", model.getText());
            view.redo();
            assertEquals("goodbye world", model.getText());
        } finally {
            frame.dispose();
        }
    }

    /** Find Previous, whole words: a one-letter name inside a longer word is passed over. */
    @Test(timeout = 20000)
    public void findsPreviousWholeWordPastALongerWord() throws Exception {
        MWTextModel model = new MWTextModel();
        model.setText("x = ax;");
        MWTextView view = new MWTextView(model);
        view.setBeepOn(false);
        view.setSel(model.length());
        // 4 asks for whole words and 8 searches backwards, as Find Previous does.
        assertTrue(view.findString("x", 4 + 8, false));
        assertEquals(0, view.getSelStart());
        assertEquals(1, view.getSelEnd());
    }

    /** Pasting text that ends in a carriage return just before a line feed adds no empty line start. */
    @Test
    public void pastesCarriageReturnBeforeLineFeed() throws Exception {
        MWTextModel model = new MWTextModel();
        model.setText("\nb");
        MWTextView view = new MWTextView(model);
        view.setSel(0);
        view.replaceSel("a\r");
        assertEquals("a\r\nb", model.getText());
        for (int line = 1; line < model.getNumLines(); line++)
            assertTrue(model.getLineStart(line) > model.getLineStart(line - 1));
    }

    private static int brightness(Color c) {
        return (c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114) / 1000;
    }

    /** The decorations' colour ids match the toolkit's: dark text on a light text background. */
    @Test
    public void drawsDarkTextOnLightBackground() throws Exception {
        MWTextView view = new MWTextView(new MWTextModel());
        Frame frame = new Frame();
        frame.add(view);
        frame.setSize(300, 200);
        frame.setVisible(true);
        try {
            assertTrue(brightness(view.getBackground()) > 192);
            assertTrue(brightness(view.getTextColor()) < 64);
        } finally {
            frame.dispose();
        }
    }

    private static MWTextView findView(Component c) {
        if (c instanceof MWTextView)
            return (MWTextView) c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                MWTextView v = findView(k);
                if (v != null)
                    return v;
            }
        return null;
    }

    /** A value whose first digit alone is below the minimum can be typed into a combo spinner. */
    @Test
    public void typesTwoDigitValueIntoComboSpinner() throws Exception {
        MWComboSpinnerInt spinner = new MWComboSpinnerInt(5, 5, 50);
        Frame frame = new Frame();
        frame.add(spinner);
        frame.setSize(200, 80);
        frame.setVisible(true);
        try {
            final MWTextView view = findView(spinner);
            view.setSel(0, view.getModel().length());
            for (final char c : "12".toCharArray()) {
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        long t = System.currentTimeMillis();
                        int code = KeyEvent.VK_0 + (c - '0');
                        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, t, 0, code, c));
                        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, c));
                        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, t, 0, code, c));
                    }
                });
            }
            assertEquals("12", view.getModel().getText());
            assertEquals(12, spinner.getVal());
        } finally {
            frame.dispose();
        }
    }
}
