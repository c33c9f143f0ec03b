package com.mathworks.mwt.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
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
}
