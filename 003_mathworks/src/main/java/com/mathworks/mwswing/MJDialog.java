package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * A swing-based <code>JDialog</code>. It can name the component that gets the focus when the
 * dialog opens, and it can catch the keys typed into another component while the dialog is
 * being built, handing them to that focus component once the dialog is open.
 */
public class MJDialog extends JDialog
{
    private Component fFocusTarget;
    private Component fTracker;
    private KeyCatcher fKeyCatcher;

    public MJDialog(Frame owner)
    {
        super(owner);
        init();
    }

    public MJDialog(Frame owner, String title, boolean modal)
    {
        super(owner, title, modal);
        init();
    }

    private void init()
    {
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e)
            {
                if (fFocusTarget != null)
                    fFocusTarget.requestFocus();
                releasePrematureKeyEvents();
            }
        });
    }

    /**
     * Names the component that gets the focus when the dialog opens.
     */
    public void setFocusTarget(Component target)
    {
        fFocusTarget = target;
    }

    /**
     * Until the dialog opens, the keys typed into the tracker are held back; when it opens they
     * go to the focus target. A null tracker catches nothing.
     */
    public void catchPrematureKeyEvents(Component tracker)
    {
        if (tracker == null)
            return;
        fTracker = tracker;
        fKeyCatcher = new KeyCatcher();
        fTracker.addKeyListener(fKeyCatcher);
    }

    private void releasePrematureKeyEvents()
    {
        if (fKeyCatcher == null)
            return;
        fTracker.removeKeyListener(fKeyCatcher);
        Vector events = fKeyCatcher.fEvents;
        fKeyCatcher = null;
        fTracker = null;
        if (fFocusTarget == null)
            return;
        for (int i = 0; i < events.size(); i++)
        {
            KeyEvent e = (KeyEvent)events.elementAt(i);
            fFocusTarget.dispatchEvent(new KeyEvent(fFocusTarget, e.getID(), e.getWhen(),
                    e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
        }
    }

    private static class KeyCatcher implements KeyListener
    {
        Vector fEvents = new Vector();

        public void keyTyped(KeyEvent e)    { fEvents.addElement(e); e.consume(); }
        public void keyPressed(KeyEvent e)  { fEvents.addElement(e); e.consume(); }
        public void keyReleased(KeyEvent e) { fEvents.addElement(e); e.consume(); }
    }
}
