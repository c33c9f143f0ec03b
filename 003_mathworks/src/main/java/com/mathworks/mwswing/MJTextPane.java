package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.StyledDocument;

/**
 * An enhanced text pane.
 */
public class MJTextPane extends JTextPane
{
    protected ContextMenuListener fContextListener;
    protected TextDragRecognizer fDragRecognizer;

    /**
     * Shows the popup menu at the pointer on the platform's popup trigger, which arrives on press
     * on some platforms and on release on others.
     */
    protected static class ContextMenuListener extends MouseAdapter
    {
        private MJTextPane owner;
        JPopupMenu fMenu;

        public ContextMenuListener(MJTextPane pane, JPopupMenu menu)
        {
            owner = pane;
            owner = pane;
            fMenu = menu;
        }

        public void setMenu(JPopupMenu menu)
        {
            fMenu = menu;
        }

        public void mousePressed(MouseEvent e)
        {
            // Presses use the same check, so the menu opens on whichever event carries the
            // trigger.
            mouseReleased(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                owner.requestFocus();
                fMenu.show(owner, e.getX(), e.getY());
            }
        }
    }

    /**
     * While true, getScrollableTracksViewportWidth always returns true, so the pane is sized to
     * the viewport and text wraps.
     */
    protected boolean fWrapEnabled = true;

    /**
     * Creates a new text pane with the default content type of "text/plain" and a default model.
     * Since no styles are added to the document by default, nothing much will be drawn in the view.
     */
    public MJTextPane()
    {
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    /**
     * Creates a new text pane and use the given styled document as the model.
     * The content-type of the pane is set by the content-type of the document.
     *
     * @param document the document to use as a model.
     */
    public MJTextPane(StyledDocument document)
    {
        super(document);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    /**
     * Controls whether this text pane supports word wrapping.
     * By default a text pane wraps text at word boundaries.
     * @param fWrapEnabled <b>true</b> if this text pane should wrap at word boundaries, <b>false</b> if not
     */
    public void setWrapping(boolean fWrapEnabled)
    {
        // Only the flag changes here. It takes effect the next time the enclosing viewport lays
        // out the pane.
        this.fWrapEnabled = fWrapEnabled;
    }

     /**
      * {@inheritDoc}
      */
    public boolean getScrollableTracksViewportWidth()
    {
        Component     parent = getParent();
        ComponentUI componentUI = getUI();

        // Returning true keeps the pane as wide as the viewport. With wrapping off, the pane still
        // tracks the width when it has no parent or when its content fits. Otherwise it keeps its
        // preferred width and can scroll: preferred 600 with a parent 400 wide returns false.
        if (fWrapEnabled || parent == null || componentUI.getPreferredSize(this).width <= parent.getSize().width)
        {
            return true;
        }

        return false;
    }

    /**
     * Adds a context menu.<br>
     * Overrides any context menu that already exists, and you can also use this to change
     * an existing context menu. Passing in <b>null</b> will actually <b>remove</b> an existing
     * context menu.
     * @param menu the menu to attach to the text pane
     * @see TextContextMenu
     */
    public void addContextMenu(JPopupMenu menu)
    {
        if (fContextListener != null)
        {
            if (menu != null)
            {
                // Just replace the menu
                fContextListener.setMenu(menu);
            }
            else
            {
                removeContextMenu();
            }
        }
        else
        {
            // Didn't have a menu - need to create and attach a mouse listener, but only if the menu isn't null
            if (menu != null)
            {
                fContextListener = new ContextMenuListener(this, menu);
                addMouseListener(fContextListener);
            }

        }
    }

    /**
     * Removes a context menu to the text pane.<br>
     * Just a strongly typed way to call <code>addContextMenu</code> with <b>null</b>.
     * @see TextContextMenu
     */
    public void removeContextMenu()
    {
        if (fContextListener != null)
        {
            removeMouseListener(fContextListener);
            fContextListener = null;
        }
    }

    /**
     * Adds the specified mouse listener to receive mouse events from this component.
     * @param l listener to receive events
     */
    @Override
    public void addMouseListener(MouseListener l)
    {
        // Only one drag recognizer is held, so a second one replaces the first.
        if (l instanceof TextDragRecognizer)
        {
            fDragRecognizer = (TextDragRecognizer)l;
            // Not registered with the superclass; events are forwarded in processMouseEvent
        }
        else
        {
            super.addMouseListener(l);
        }
    }

    /**
     * Removes the specified mouse listener so that it no longer receives mouse events from this component.
     * This method performs no function, nor does it throw an exception, if the listener specified
     * by the argument was not previously added to this component.
     * @param l listener to remove
     */
    @Override
    public void removeMouseListener(MouseListener l)
    {
        // The recognizer is cleared only when this exact instance is passed. Any other listener
        // goes to the superclass.
        if (l == fDragRecognizer)
        {
            fDragRecognizer = null;
        }
        else
        {
            super.removeMouseListener(l);
        }
    }

    /**
     * Processes mouse events occurring on this component, passing presses and releases
     * to the drag recognizer first.
     * @param e the mouse event
     */
    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        // The recognizer sees presses and releases before any registered mouse listener, including
        // the context-menu listener.
        if (fDragRecognizer != null)
        {
            int id = e.getID();

            if (id == MouseEvent.MOUSE_PRESSED)
            {
                fDragRecognizer.mousePressed(e);
            }
            else if (id == MouseEvent.MOUSE_RELEASED)
            {
                fDragRecognizer.mouseReleased(e);
            }

            // When the recognizer consumes a press or release, the registered listeners and the
            // superclass never receive that event.
            if (e.isConsumed())
            {
                return;
            }
        }

        super.processMouseEvent(e);
    }

    /**
     * Processes mouse motion events occurring on this component, passing drags
     * to the drag recognizer first.
     * @param e the mouse event
     */
    @Override
    protected void processMouseMotionEvent(MouseEvent e)
    {
        if (fDragRecognizer != null)
        {
            int id = e.getID();

            // Only drags reach the recognizer. Plain moves always go straight to the registered
            // motion listeners.
            if (e.getID() == MouseEvent.MOUSE_DRAGGED)
            {
                fDragRecognizer.mouseDragged(e);

                if (e.isConsumed())
                {
                    return;
                }
            }
        }

        super.processMouseMotionEvent(e);
    }
}
