/*
 * A borderless text field edits one bean property for a property cell by passing the typed text to
 * a PropertyEditor. A single handler takes its text, action, focus and key events. Enter, or
 * losing focus after focus was gained, writes the text when it differs from the initial text.
 * Escape skips the write. Each of these paths then calls finishEdit on the cell when one is set.
 * Text the editor rejects with IllegalArgumentException is ignored, so the property keeps its old
 * value.
 */
package com.mathworks.ide.inspector;

import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyEditor;

class PropertyText extends MWTextField
{
    /**
     * Because this is false, typing never writes to the editor; writes happen only on Enter or
     * focus loss.
     */
    private static final boolean LIVE = false;

    private PropertyEditor fEditor;
    private PropertyCell fCell;

    private String fInitialText;


    /**
     * Constructor.
     *
     */
    PropertyText(PropertyCell cell, PropertyEditor pe)
    {
        // Turn off the bevel
        setBevelOn(false);
        setStandardMargin(getStandardMargin() + 1);

        PropertyTextEventHandler handler = new PropertyTextEventHandler(this);
        addTextListener(handler);
        addActionListener(handler);
        addFocusListener(handler);
        addKeyListener(handler);

        fCell = cell;
        fEditor = pe;

        setVisible(false);

        // A null editor value shows as an empty field.
        if (fEditor.getValue() != null)
            setText(fEditor.getAsText());
        else
            setText("");
    }

    /**
     * Commits compare against this text, so an unchanged field never calls setAsText; while it is
     * null, every commit writes.
     */
    void setInitialText(String text)
    {
        fInitialText = text;

        super.setText(text);
    }

    /**
     * We have to implement some watching ourselves.
     */
    private static class PropertyTextEventHandler
        extends KeyAdapter
        implements TextListener, ActionListener, FocusListener
    {
        private PropertyText text;

        /**
         * True after focus is gained and cleared before Escape or Enter finish the edit, so a
         * later focus loss does not write or finish a second time.
         */
        private boolean fHandleFocus;


        /**
         * Escape ends the edit without committing the text.
         */
        public void keyPressed(KeyEvent e)
        {
           if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
           {
              if(text.fCell != null)
              {
                  fHandleFocus = false;
                  text.fCell.finishEdit();
              }
           }
        }


        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // A rejected value is swallowed here and the edit still finishes below.
                if (!text.getText().
                          equals(text.fInitialText))
                    text.fEditor.setAsText(text.getText());
            }
            catch (IllegalArgumentException exc)
            {
            }

            if (text.fCell != null)
            {
                fHandleFocus = false;

                text.fCell.finishEdit();
            }
        }

        public void textValueChanged(TextEvent event)
        {
            // Relayout and schedule a repaint within 5 ms so the new text shows at once.
            text.validate();
            text.repaint(5L);

            if (LIVE)
            {
                try
                {
                    if (text.getText().
                            equals(text.fInitialText))
                        return;

                    text.fEditor.setAsText(text.getText());
                }
                catch (IllegalArgumentException exc)
                {
                }
            }
        }

        public void focusLost(FocusEvent event)
        {
            if (fHandleFocus)
            {
                try
                {
                    if (!text.getText().
                              equals(text.fInitialText))
                        text.fEditor.setAsText(text.getText());
                }
                catch (IllegalArgumentException exc)
                {
                }

                if (text.fCell != null)
                    text.fCell.finishEdit();
            }
        }

        public void focusGained(FocusEvent event)
        {
            fHandleFocus = true;
        }


        /**
         * Set the owning text field.
         */
        PropertyTextEventHandler(PropertyText text)
        {
            this.text = text;
        }
    }
}
