package com.mathworks.mwswing;

import com.mathworks.mwt.MWFocusChain;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTabbedPane;

/**
 * The MATLAB Swing JTabbedPane class, participating in the MWFocusChain.
 *
 * @see com.mathworks.mwt.MWFocusChain
 * @see javax.swing.JTabbedPane
 */
public class MJTabbedPane extends JTabbedPane implements MWFocusChain {
    /**
     * Constructs a <code>MJTabbedPane</code> object with an initial 
     * <code>tabPlacement</code> of <code>SwingConstants.TOP</code>.
     */
    public MJTabbedPane() {
        super();
    }
    
    /**
     * Constructs a <code>MJTabbedPane</code> object with the given
     * <code>tabPlacement</code>.
     *
     * @param tabPlacement one of <code>JTabbedPane.TOP</code>,
     *    <code>JTabbedPane.BOTTOM</code>, 
     *    <code>JTabbedPane.LEFT</code>,
     *    or <code>JTabbedPane.RIGHT</code>
     */
    public MJTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }

    /**
     * The listener must also implement MouseMotionListener, because the wrapper casts it and
     * throws ClassCastException otherwise. Only the wrapper is registered, so the listener
     * receives events for the tab area alone.
     */
    public void addTabListener(final MouseListener listener) {
        MouseListener tabListener = new TabMouseListener(listener);
        addMouseListener(tabListener);
        addMouseMotionListener((MouseMotionListener)tabListener);
    }

    public void removeTabListener(MouseListener listener) {
    }

    //
    //============================= Keyboard Handling ==========================
    //
    // focusSwitch cycles through the tabs on Ctrl+PageDown/PageUp or
    // Ctrl+Tab/Ctrl+Shift+Tab; all other events are passed to the next
    // link of the focus chain.
    //

    public void focusEvent(FocusEvent event) {
        // Focus events are not handled here. They go straight to the next link and are dropped
        // when there is none.
        MWFocusChain next = MJUtilities.getNextFocusLink(this);
        if (next != null) {
            next.focusEvent(event);
        }
    }

    public void focusSwitch(KeyEvent event) {
        int newIndex = -1;
        if (event != null) {
            // These are exact InputEvent modifier masks: 2 is CTRL_MASK alone, and 3 adds
            // SHIFT_MASK. If any other modifier such as Alt is held, the equality fails and the
            // key is passed on.
            final int CTRL_DOWN = 2;
            final int CTRL_SHIFT_DOWN = 3;
            final int keyCode = event.getKeyCode();
            final int modifierKey = event.getModifiers();
            if (modifierKey == CTRL_DOWN || modifierKey == CTRL_SHIFT_DOWN) {
                final int tabCount = getTabCount();
                // With one tab or none there is nothing to switch to, so the key goes down the
                // chain.
                if (tabCount > 1) {
                    if (keyCode == KeyEvent.VK_PAGE_DOWN ||
                        (keyCode == KeyEvent.VK_TAB	&& !event.isShiftDown())) {
                        // Wraps forward: with 4 tabs and index 3 selected this gives 0. With no
                        // selection (-1) it also gives 0.
                        newIndex = getSelectedIndex() + 1;
                        if (newIndex == tabCount) {
                            newIndex = 0;
                        }
                    } else if (keyCode == KeyEvent.VK_PAGE_UP ||
                               (keyCode == KeyEvent.VK_TAB && event.isShiftDown())) {
                        // Wraps backward: index 0 becomes tabCount - 1. With no selection, -2 also
                        // wraps to the last tab.
                        newIndex = getSelectedIndex() - 1;
                        if (newIndex < 0) {
                            newIndex = tabCount - 1;
                        }
                    }
                }
            }
        }
        // -1 means the event was null or not a tab-switch key, and it is then passed unchanged to
        // the next link.
        if (newIndex < 0) {
            MWFocusChain next = MJUtilities.getNextFocusLink(this);
            if (next != null) {
                next.focusSwitch(event);
            }
        } else {
            setSelectedIndex(newIndex);
        }
    }

    public void focusMousePressed(MouseEvent event) {
        MWFocusChain next = MJUtilities.getNextFocusLink(this);
        if (next != null) {
            next.focusMousePressed(event);
        }
    }

    /**
     * Filters mouse events to the tab area, using the UI's tabForCoordinate (-1 outside any tab).
     * Enter and exit are derived from moves, because the pane's own enter and exit fire at its
     * outer bounds, not at the tabs.
     */
    class TabMouseListener implements MouseListener, MouseMotionListener {

        public TabMouseListener(MouseListener eventListener) {
            fListener = eventListener;
            fMotionListener = (MouseMotionListener)eventListener;
        }

        public void mouseClicked(MouseEvent event) {
            // Forward this event to the listener only if the click
            // occurred within the tabbed pane's tabs.
            if ( MJTabbedPane.this.getUI().tabForCoordinate(MJTabbedPane.this, event.getX(), event.getY()) == -1 ) {
            } else {
                fListener.mouseClicked(event);
            }
        }

        /**
         * This flag decides whether later drags and the release are forwarded, so the listener
         * sees a release only after it saw the press.
         */
        public void mousePressed(MouseEvent event) {
            // Remember if the mouse gets pressed down in the tabbed pane's tabs.
            // And forward this event to the listener only if the mouse is pressed
            // in the tabbed pane's tabs.
            if (MJTabbedPane.this.getUI().tabForCoordinate(MJTabbedPane.this, event.getX(), event.getY()) == -1) {
                fDragStartedOnTab = false;
            } else {
                fDragStartedOnTab = true;
                fListener.mousePressed(event);
            }
        }

        public void mouseReleased(MouseEvent event) {
            if ( !fDragStartedOnTab ) {
            } else {
                fListener.mouseReleased(event);
            }
        }

        /**
         * Entering over the content area leaves fIsOverTab false, and the first move onto a tab
         * then produces the enter.
         */
        public void mouseEntered(MouseEvent event) {
            // Remember if the mouse is over the tabbed pane's tabs.
            // And forward this event to the listener only if the mouse is over
            // the tabbed pane's tabs.
            if (MJTabbedPane.this.getUI().tabForCoordinate(MJTabbedPane.this, event.getX(), event.getY()) == -1) {
            } else {
                fIsOverTab = true;
                fListener.mouseEntered(event);
            }
        }

        public void mouseExited(MouseEvent event) {
            if (!fIsOverTab) {
            } else {
                fIsOverTab = false;
                fListener.mouseExited(event);
            }
        }

        public void mouseMoved(MouseEvent event) {
            // Forward this event to the listener only if the mouse is over
            // the tabbed pane's tabs.

            boolean isOverTab = (MJTabbedPane.this.getUI().tabForCoordinate(MJTabbedPane.this, event.getX(), event.getY()) != -1);

            // A move that crosses the tab boundary is reported only as the synthesized enter or
            // exit, not also as a move.
            if (isOverTab != fIsOverTab) {
                // Mouse 'enters' or 'exits' the tabs if this and remembered condition don't agree.
                // The synthesized event has this tabbed pane as its source; all other
                // parameters are taken from the original event.

                fIsOverTab = isOverTab;

                if (isOverTab) {
                    MouseEvent me = new MouseEvent(MJTabbedPane.this, MouseEvent.MOUSE_ENTERED, event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger());
                    fListener.mouseEntered(me);
                } else {
                    MouseEvent me = new MouseEvent(MJTabbedPane.this, MouseEvent.MOUSE_EXITED, event.getWhen(), event.getModifiers(), event.getX(), event.getY(), event.getClickCount(), event.isPopupTrigger());
                    fListener.mouseExited(me);
                }
            } else {
                if (fIsOverTab) {
                    fMotionListener.mouseMoved(event);
                }
            }
        }

        public void mouseDragged(MouseEvent event) {
            if (!fDragStartedOnTab) {
            } else {
                fMotionListener.mouseDragged(event);
            }
        }

        MouseListener fListener;
        MouseMotionListener fMotionListener;
        boolean fDragStartedOnTab;
        boolean fIsOverTab;
    }
}
