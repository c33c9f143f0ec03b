package com.mathworks.mwswing;

import com.mathworks.mwswing.text.TextContextMenu;
import com.mathworks.mwswing.text.TextDragRecognizer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * The MATLAB Swing JTextArea class, with a context menu and a separately
 * managed text drag recognizer.
 *
 * @see javax.swing.JTextArea
 */
public class MJTextArea extends JTextArea {
	/**
	 * Checks for the popup trigger on both press and release, because platforms differ in which of
	 * the two reports isPopupTrigger.
	 */
	protected static class ContextMenuListener extends MouseAdapter {
		public ContextMenuListener(MJTextArea lTextArea, JPopupMenu menu) {
			super();
			textArea = lTextArea;
			fMenu = menu;
		}
        
		public void setMenu(JPopupMenu menu) {
			fMenu = menu;
		}
        
		public void mousePressed(MouseEvent event) {
			mouseReleased(event);
		}
        
		public void mouseReleased(MouseEvent event) {
			if (event.isPopupTrigger()) {
				// Focus comes first so that menu actions apply to this text area.
				textArea.requestFocus();
				fMenu.show(textArea, event.getX(), event.getY());
			}
		}
        
		private MJTextArea textArea;
		JPopupMenu fMenu;
	}

	/**
	 * These fields have no initializers on purpose. An initializer runs after the superclass
	 * constructor and would erase any value set through the overridden methods while that
	 * constructor ran.
	 */
	protected ContextMenuListener fContextListener;
	protected TextDragRecognizer fDragRecognizer;

    public MJTextArea() {
        super();
        // Every constructor installs the shared TextContextMenu. Callers can replace it with
        // addContextMenu or drop it with removeContextMenu.
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    public MJTextArea(Document doc) {
        super(doc);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    public MJTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    public MJTextArea(int rows, int columns) {
        super(rows, columns);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    public MJTextArea(String text) {
        super(text);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    public MJTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
        addContextMenu(TextContextMenu.getSharedInstance());
    }

    /**
     * Sets the context menu shown on the popup-trigger event.
     * A <code>null</code> menu removes the existing context menu.
     **/
    public void addContextMenu(JPopupMenu menu) {
        // At most one ContextMenuListener is ever registered, and later calls swap its menu
        // instead of adding listeners. A null menu with none installed does nothing.
        if (fContextListener != null)
        {
            if (menu == null)
            {   // remove the existing menu.
                removeContextMenu();
            } else {
                fContextListener.setMenu(menu);
            }
        } else if (menu != null) {
            fContextListener = new ContextMenuListener(this, menu);
            addMouseListener(fContextListener);
        }
    }

    public void removeContextMenu() {
        if (fContextListener != null) {
            removeMouseListener(fContextListener);
            fContextListener  = null;
        }
    }

	/**
	 * Manage the drag recognizer separately from all other mouse listeners.
	 * <ul>
	 * <li>Only one drag recognizer is supported for a text area.</li>
	 * <li>Adding a drag recognizer replaces any previously added one.</li>
	 * </ul>
	 * 
	 * @param listener
	 *            The listener to be added.
	 */
	public void addMouseListener(final MouseListener listener) {
		// The recognizer stays out of the AWT listener list. It is called directly from
		// processMouseEvent and processMouseMotionEvent, ahead of every registered listener, and
		// only the last one added is kept.
		if (listener instanceof TextDragRecognizer) {
			fDragRecognizer = (TextDragRecognizer) listener;
		} else {
			super.addMouseListener(listener);
		}
	}

	public void removeMouseListener(MouseListener listener) {
		// Removing the current recognizer just clears the field, since it was never registered
		// with AWT.
		if (listener == fDragRecognizer) {
			fDragRecognizer = null;
		} else {
			super.removeMouseListener(listener);
		}
	}

	/**
	 * Forwards mouse presses and releases to the text drag recognizer for
	 * processing.
	 * <p>
	 * For these event types, the drag recognizer processes them first; if it
	 * consumes the event, no further processing takes place.<br>
	 * <ul>
	 * <li>MOUSE_PRESSED<br>
	 * <li>MOUSE_RELEASED<br>
	 * </ul>
	 * </p>
	 * 
	 * @param event
	 *            The mouse event detected.
	 */
	protected void processMouseEvent(MouseEvent event) {
		// pass selected state changing events to the drag monitor first
		if (fDragRecognizer != null) {
			final int id = event.getID();
			switch (id) {
			case MouseEvent.MOUSE_PRESSED:
				fDragRecognizer.mousePressed(event);
				break;
			case MouseEvent.MOUSE_RELEASED:
				fDragRecognizer.mouseReleased(event);
				break;
			}
			// This check runs for every event type while a recognizer is set, so any event that
			// arrives already consumed is not dispatched either.
			if (event.isConsumed())
				return;
		}
		super.processMouseEvent(event);
	}

	/**
	 * Forwards mouse drags to the text drag recognizer for processing.
	 * <p>
	 * For these event types, the drag recognizer processes them first; if it
	 * consumes the event, no further processing takes place.<br>
	 * <ul>
	 * <li>MOUSE_DRAGGED<br>
	 * </ul>
	 * </p>
	 * 
	 * @param event
	 *            The mouse event detected.
	 */
	protected void processMouseMotionEvent(MouseEvent event) {
		// pass selected state changing events to the drag monitor first
		if (fDragRecognizer != null) {
			final int id = event.getID();
			switch (id) {
			// Only drags go to the recognizer; plain moves pass straight through.
			case MouseEvent.MOUSE_DRAGGED:
				fDragRecognizer.mouseDragged(event);
				if (event.isConsumed()) {
					return;
				}
				break;
			}
		}
		super.processMouseMotionEvent(event);
	}
}
