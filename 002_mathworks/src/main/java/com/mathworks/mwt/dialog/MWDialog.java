package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFocusChain;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.FloaterContainer;
import com.mathworks.mwt.floater.FloaterContainerSupport;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.window.FullWindowRegistry;
import com.mathworks.util.MatlabWindowBlocker;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.PlatformInfoEvent;
import com.mathworks.util.PlatformInfoListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/** Cross-platform dialog.
 */
public class MWDialog extends Dialog implements PlatformInfoListener,
    ComponentListener, ContainerListener, FloaterContainer, KeyListener,
    WindowListener, MWFocusChain
{
    /**
     * Set and cleared by windowActivated and windowDeactivated. paint runs its focus-restoring
     * block only while this is true.
     */
    private boolean fActive;
    private boolean fUsePlatformBG = true;
    /**
     * Index handed to Decorations.getColor for the background. It changes only through
     * setBackgroundType.
     */
    private int fBackgroundType = 1;
    private MWButton fDefaultButton;
    /**
     * While true, processKeyEvent does not pass the event on to Dialog.processKeyEvent. keyPressed
     * sets it around forwarding a text field's Escape.
     */
    private boolean fDefaultBehavior;
    /**
     * Re-entry guard for processKeyEvent. It is reset in that method's finally block.
     */
    private boolean fIsKeyEvent;
    /**
     * Component whose focus outline was drawn last. eraseFocusOutline compares it with the current
     * focus owner.
     */
    private Component fFocus;
    /**
     * Last focus owner other than the dialog itself that paint saw under appearance 2. Focus is
     * given back to it when the dialog itself becomes focus owner.
     */
    private Component fUnixFocus;

    /** The AWT Frame passed to the constructor is actually the owner of this Dialog.
     */
    public MWDialog(Frame frame, boolean modal) {
        this(frame, null, modal);
    }
    public MWDialog(Dialog owner, boolean modal) {
        // The owner is not used. The call ends in MWDialog(String, boolean), which parents the
        // dialog to a new DummyFrame.
        this(owner, null, modal);
    }
    public MWDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        InitMWDialog();
    }
    public MWDialog(Dialog owner, String title, boolean modal) {
        this(title, modal);
    }
    public MWDialog(String title, boolean modal) {
        // The DummyFrame becomes the AWT owner, so getParent() below returns it. Only modal
        // dialogs on Windows are attached to it.
        this(new DummyFrame(title), title, modal);
        if (modal && PlatformInfo.isWindows()) {
            ((DummyFrame) getParent()).attachDialog(this);
        }
    }

    /**
     * Every constructor ends here, after Dialog's constructor has set the modal flag, so the
     * isModal() test below sees the final value.
     */
    private void InitMWDialog() {
        // Lets processKeyEvent receive key events although no KeyListener is registered on the
        // dialog itself.
        enableEvents(AWTEvent.KEY_EVENT_MASK);
        setLayout(new MWBorderLayout());
        setBackground(Decorations.getColor(fBackgroundType));
        addComponentListener(this);
        addContainerListener(this);
        addWindowListener(this);
        FullWindowRegistry.register(this);

        if (isModal()) {
            addWindowListener(new MatlabWindowBlocker());
        }
    }

    public void dispose() {
        // Paired with the register call in InitMWDialog. Hiding a visible modal dialog also comes
        // through here via setVisible.
        FullWindowRegistry.unregister(this);
        super.dispose();
    }

    /** Fires the default button by sending it a synthetic Enter key press.
     */
    private void doDefaultButtonBehavior() {
        // focusEvent clears isDefault while another MWButton holds focus, so Enter then fires
        // nothing.
        if (fDefaultButton != null &&
            fDefaultButton.isDefault())
        {
            fDefaultBehavior = true;
            // The synthetic press has the button as source, VK_ENTER and char '\r', with zero time
            // and no modifiers.
            KeyEvent keyEvent = new KeyEvent(fDefaultButton, KeyEvent.KEY_PRESSED,
                0, 0, KeyEvent.VK_ENTER, '\r');
            fDefaultButton.processKeyEvent(keyEvent);
            fDefaultBehavior = false;
        }
    }

    /**
     * Handles Enter (default button), Escape (close) and mnemonic keys for the
     * whole dialog before passing the event on.
     */
    public void processKeyEvent(KeyEvent e) {
        // A nested call returns at once and does not reach the base class either. This covers a
        // call from a button's key handling, or from keyPressed while a key is already being
        // processed.
        if (fIsKeyEvent) {
            // Already processing a key event; don't re-enter.
            return;
        }
        try {
            fIsKeyEvent = true;
            if (e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed()) {
                // Shift is the only modifier allowed here, so Shift+Enter and Shift+Escape act
                // like the plain keys. Ctrl or Meta combinations skip all handling below.
                if ((e.getModifiers() & ~InputEvent.SHIFT_MASK) == 0) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER && fDefaultButton != null) {
                        // An Enter whose source is the default button itself is left to that
                        // button.
                        if (!fDefaultButton.equals(e.getSource())) {
                            // The following test avoids a double trigger of the default button
                            // behavior in case the default button is also currently focused. The
                            // Enter event is passed to the dialog only if the default button is
                            // *not* currently focused; otherwise, it gets handled by MWButton
                            // itself and should not be handled here.
                            if (!fDefaultButton.equals(getFocusOwner())) {
                                // A hidden default button is never fired.
                                if (fDefaultButton.isShowing()) {
                                    doDefaultButtonBehavior();
                                }
                            }
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        e.consume();
                        // Hiding a visible modal dialog disposes it (see setVisible). A non-modal
                        // one gets a WINDOW_CLOSING posted to the event queue, so window listeners
                        // handle it after this method returns.
                        if (isModal()) {
                            setVisible(false);
                        } else {
                            WindowEvent evt = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
                            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(evt);
                        }
                    } else {
                        // If a MWButton has the focus, process the key event to allow the
                        // button to do the spacebar behavior (fire its action command).
                        Component focusOwner = getFocusOwner();
                        if (focusOwner != null && focusOwner instanceof MWButton) {
                            ((MWButton) focusOwner).processKeyEvent(e);
                        }
                        // Try / attempt to process mnemonic in all other cases
                        if (!e.isConsumed()) processMnemonic(this, e);
                    }
                }
                // Alt and/or Shift-Alt keys trigger the mnemonic behavior.
                else if ((e.getModifiers() & ~InputEvent.SHIFT_MASK) == InputEvent.ALT_MASK) {
                    processMnemonic(this, e);
                }
            }
        } finally {
            fIsKeyEvent = false;
        }
        // Skipped when keyPressed forwards an Escape from a text field, so that event is not
        // passed to key listeners registered on the dialog.
        if (!fDefaultBehavior) {
            super.processKeyEvent(e);
        }
    }


    /** Recursively dispatches a mnemonic key event to all visible child MWButtons
     * (of this dialog) until one consumes it.
     */
    private void processMnemonic(Container container, KeyEvent e) {
        // The search is depth-first in component order and stops at the first button that consumes
        // the event. Visibility is checked only on buttons: containers are searched even when
        // hidden, and the search never descends into a button.
        int numChildren = container.getComponentCount();
        for (int i = 0; i < numChildren; i++) {
            Component child = container.getComponent(i);
            if( (child instanceof MWButton) && (child.isVisible()) ) {
                MWButton button = (MWButton) child;
                button.processKeyEvent(e);
            } else if (child instanceof Container) {
                processMnemonic( (Container)child, e);
            }

            if (e.isConsumed()) return;
        }
    }

    /** Set the button that will be activated (if pressed) when the Enter key is pressed
     * while any component in the dialog has input focus (unless another button
     * has input focus). */
    public void setDefaultButton(MWButton button) {
        // May be null. componentAdded also replaces it whenever a button reporting isDefault() is
        // added.
        fDefaultButton = button;
    }

    /** Must be an MWBorderLayout; a plain BorderLayout is silently ignored.
     */
    public void setLayout(LayoutManager lm) {
        // Dialog's own constructor installs a plain BorderLayout, which must be accepted silently
        // for construction to succeed. Null and any other layout throw.
        if (lm instanceof MWBorderLayout) {
            super.setLayout(lm);
        } else if (!(lm instanceof BorderLayout)) {
            // Invalid Layout Manager
            throw new IllegalArgumentException("MWDialog's layout manager must be MWBorderLayout");
        }
    }

    public void setVisible(boolean visible) {
        // A visible modal dialog is disposed rather than only hidden, which also removes it from
        // FullWindowRegistry.
        if (!visible && isModal() && isVisible()) {
            dispose();
        } else {
            super.setVisible(visible);
        }
    }

    /**
     * Showing a modal dialog blocks the caller until it closes. Showing it on a new thread lets
     * this method return at once, possibly before the dialog is visible.
     */
    public void setNonBlockingVisible(boolean b) {
        if (b == true) {
            Runnable nonBlockVis = new Runnable() {
                public void run() {
                    MWDialog.this.setVisible(true);
                }
            };
            new Thread(nonBlockVis).start();
        } else {
            setVisible(false);
        }
    }

    public void addNotify() {
        // appearanceChanged runs only between addNotify and removeNotify, while a peer exists for
        // getGraphics to draw on.
        PlatformInfo.addPlatformInfoListener(this);
        super.addNotify();
    }

    public void removeNotify() {
        PlatformInfo.removePlatformInfoListener(this);
        super.removeNotify();
    }

    /**
     * Adds or removes this dialog as container listener on an MWContainer and every nested
     * MWContainer, and as key listener on their MWTextFields. Containers of other types are not
     * descended into.
     */
    private void traverseContainer(MWContainer container, boolean add) {
        if (add) {
            container.addContainerListener(this);
        } else {
            container.removeContainerListener(this);
        }
        int count = container.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component c = container.getComponent(i);
            if (c instanceof MWTextField) {
                if (add) {
                    ((MWTextField)c).addKeyListener(this);
                } else {
                    ((MWTextField)c).removeKeyListener(this);
                }
            } else if (c instanceof MWContainer) {
                traverseContainer((MWContainer)c, add);
            }
        }
    }

    /**
     * The dialog also listens on nested MWContainers, so children added deep in the tree later
     * arrive here too. A default button is recorded only when the button itself is added, not when
     * it sits inside an added container.
     */
    public void componentAdded(ContainerEvent e) {
        Component child = e.getChild();
        if (child instanceof MWTextField) {
            ((MWTextField)child).addKeyListener(this);
        } else if (child instanceof MWContainer) {
            traverseContainer((MWContainer)child, true);
        } else if (child instanceof MWButton) {
            // The most recently added default button wins.
            if (((MWButton)child).isDefault()) {
                fDefaultButton = (MWButton)child;
            }
        }
    }

    public void componentRemoved(ContainerEvent e) {
        Component child = e.getChild();
        if (child instanceof MWTextField) {
            ((MWTextField)child).removeKeyListener(this);
        } else if (child instanceof MWContainer) {
            traverseContainer((MWContainer)child, false);
        } else if (child instanceof MWButton) {
            if ((MWButton)child == fDefaultButton) {
                fDefaultButton = null;
            }
        }
    }

    /**
     * Any show, hide, move or resize of the dialog closes every open floater.
     */
    public void componentHidden(ComponentEvent e) {
        hideFloaters(null);
    }

    public void componentMoved(ComponentEvent e) {
        hideFloaters(null);
    }

    public void componentResized(ComponentEvent e) {
        hideFloaters(null);
    }

    public void componentShown(ComponentEvent e) {
        hideFloaters(null);
    }

    public void windowActivated(WindowEvent e) {
        fActive = true;
    }
    public void windowClosed(WindowEvent e) {
        // Only because of unimplemented
        // WindowListener
    }
    public void windowClosing(WindowEvent e) {
        // Only because of unimplemented
        // WindowListener
    }
    public void windowDeactivated(WindowEvent e) {
        fActive = false;
    }
    public void windowDeiconified(WindowEvent e) {
        // Only because of unimplemented
        // WindowListener
    }
    public void windowIconified(WindowEvent e) {
        // Only because of unimplemented
        // WindowListener
    }
    public void windowOpened(WindowEvent e) {
        // Only because of unimplemented
        // WindowListener
    }

    public boolean isFrameActive() {
        return fActive;
    }

    // com.mathworks.mwt.MWFocusChain methods.
    public void focusEvent(FocusEvent e) {
        // If a default button is set and a component gained focus ...
        if (fDefaultButton != null && e.getID() == FocusEvent.FOCUS_GAINED) {
            // The default button's isDefault flag also acts as the Enter-key switch. Another
            // MWButton gaining focus clears it, which stops doDefaultButtonBehavior; any
            // non-button focus gain turns it back on.
            if (e.getSource() instanceof MWButton) {
                MWButton source = (MWButton) e.getSource();
                // If the source of the focus event is not the default button ...
                if (!fDefaultButton.equals(source)) {
                    // then set the border of the default button to its "unselected state".
                    fDefaultButton.setDefault(false);
                    fDefaultButton.repaint();
                }
            } else {
                // Restore the border of the default button to its "selected state".
                if (!fDefaultButton.isDefault()) {
                    fDefaultButton.setDefault(true);
                    fDefaultButton.repaint();
                }
            }
        }
    }

    public void focusSwitch(KeyEvent e) {/* only implementer for interface */ }
    public void focusMousePressed(MouseEvent e) {/* only implementer for interface */ }

    // Java.awt.event.KeyListener methods.
    // Only recover what's needed to capture the TextField key events.
    public void keyPressed(KeyEvent e) {
        // If the event is an Enter key event and the default button has been set ...
        if (e.getKeyCode() == KeyEvent.VK_ENTER && fDefaultButton != null) {
            // Then do nothing (the processKeyEvent override will handle it).
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Special case for the "Esc" key from a text field: run the dialog's
            // own key handling, flagged so the event is not passed on to the
            // base class's processKeyEvent.
            fDefaultBehavior = true;
            processKeyEvent(e);
            fDefaultBehavior = false;
        }
    }

    public void keyReleased(KeyEvent e) {/* only implementer for interface */ }
    public void keyTyped(KeyEvent e) {/* only implementer for interface */ }

    // com.mathworks.util.PlatformInfoListener methods
    public void appearanceChanged(PlatformInfoEvent e) {
        // Clears the whole client area, then repaints within 5 ms.
        if (fUsePlatformBG) {
            setBackground(Decorations.getColor(fBackgroundType));
            Rectangle rc = this.getBounds();
            // getBounds is in the parent's coordinates but the Graphics uses the dialog's own, so
            // the origin is reset. Bounds (300, 200, 400, 250) clear (0, 0, 400, 250).
            rc.y = 0;
            rc.x = 0;
            java.awt.Graphics g = getGraphics();
            g.clearRect(rc.x, rc.y, rc.width, rc.height);
            g.dispose();
            repaint(5);
        }
    }
    // com.mathworks.mwt.floater.FloaterContainer
    /** This implementation realizes the FloaterContainer interface; it hides
     * any open floaters.
     * @param excludes may be null; If not, exclude these floaters from being hidden.
     * @see FloaterContainer
     */
     public void hideFloaters(FloaterOwner excludes) {
        FloaterContainerSupport.hideFloaters(this, excludes);
     }

    /** Set the background type; only takes effect when it differs from the current one */
    public void setBackgroundType(int backgroundType) {
        // Setting the current type again does nothing.
        if (backgroundType != fBackgroundType) {
            this.fBackgroundType = backgroundType;
            if (fUsePlatformBG) {
                // With the platform background off, the new type is only stored;
                // setUsePlatformBG(true) applies it later.
                setBackground(Decorations.getColor(this.fBackgroundType));
                repaint(5);
            }
        }
    }

    public void setUsePlatformBG(boolean usePlatformBG) {
        if (usePlatformBG != this.fUsePlatformBG) {
            this.fUsePlatformBG = usePlatformBG;
            if (fUsePlatformBG) {
                setBackground(Decorations.getColor(fBackgroundType));
            } else {
                // Clears the dialog's own background color.
                setBackground(null);
            }
            repaint(5);
        }
    }

    private Component eraseFocusOutline(Graphics g) {
        Component focusNow = getFocusOwner();
        // If focus moved since the last paint, the clip is combined with the previous owner's
        // focus bounds so the area of its old outline gets repainted. fFocus is updated either
        // way.
        if (focusNow != fFocus && fFocus != null) {
            Rectangle rc = MWUtils.getFocusBounds(fFocus);
            if (rc != null) {
                Rectangle clip = g.getClipBounds();
                clip = MWUtils.unionRect(clip, rc, clip);
                g.setClip(clip.x, clip.y, clip.width, clip.height);
            }
        }
        fFocus = focusNow;
        return focusNow;
    }

    /**
     * Draws a two-pixel outline inside the focus bounds. Widths shrink by 1 and 3 because AWT
     * draws a rectangle one pixel wider and taller than given. For bounds 100 x 20, the outer
     * outline is 99 x 19 and the inner one, at (+1, +1), is 97 x 17. Appearance 0 uses corners
     * rounded by 4.
     */
    private void drawFocusOutline(Graphics g, Component focusNow) {
        if (focusNow != null) {
            Rectangle rc = MWUtils.getFocusBounds(focusNow);
            if (rc != null) {
                // Replaces the clip rather than intersecting it, so the outline is drawn whatever
                // the caller's clip was.
                g.setClip(rc.x, rc.y, rc.width, rc.height);
                g.setColor(Decorations.getColor(Decorations.SELECTION));

                if (PlatformInfo.getAppearance() == 0) {
                    g.drawRoundRect(rc.x, rc.y, rc.width - 1, rc.height - 1, 4, 4);
                    g.drawRoundRect(rc.x + 1, rc.y + 1, rc.width - 3, rc.height - 3, 4, 4);
                } else {
                    g.drawRect(rc.x, rc.y, rc.width - 1, rc.height - 1);
                    g.drawRect(rc.x + 1, rc.y + 1, rc.width - 3, rc.height - 3);
                }
            }
        }
    }

    public void paint(Graphics g) {
        // The order matters: the clip is adjusted before the children paint, and the outline is
        // drawn last so it sits on top of them.
        Component focusNow = eraseFocusOutline(g);
        if (PlatformInfo.getAppearance() == 2 &&
            isFrameActive()) {
            // For a focus owner whose grandparent is an MWTextView without focus, focus is
            // requested again. A FOCUS_GAINED with the view as source is then dispatched to the
            // owner.
            if (focusNow != this) {
                fUnixFocus = focusNow;
                if (focusNow != null) {
                    Component parent = focusNow.getParent();
                    if (parent != null) parent = parent.getParent();
                    if (parent != null && parent instanceof MWTextView) {
                        MWTextView view = (MWTextView) parent;
                        if (!view.hasFocus()) {
                            focusNow.requestFocus();
                            focusNow.dispatchEvent(
                                new FocusEvent(parent, FocusEvent.FOCUS_GAINED));
                        }
                    }
                }
            }
            // When the dialog itself holds focus, focus goes back to the last component recorded
            // above.
            if (focusNow == this && fUnixFocus != null) {
                fUnixFocus.requestFocus();
            }
        }
        super.paint(g);
        drawFocusOutline(g, focusNow);
    }

    /**
     * Calls paint directly instead of Container.update, so the background is not cleared first.
     */
    public void update(java.awt.Graphics g) {
        Component c = null;
        Rectangle rc = null;

        if (getLayout() instanceof MWBorderLayout) {
            MWBorderLayout mwbl = (MWBorderLayout) getLayout();
            if (mwbl.getFloaterCount() > 0) {
                rc = g.getClipBounds();
                // When floaters exist and one contains the dirty rectangle, only that floater is
                // updated.
                c = mwbl.getFloaterContainingRect(rc);
            }
        }
        if (c == null) {
            paint(g);
        } else {
            Graphics fg = c.getGraphics();
            // A floater with no Graphics paints nothing for this update.
            if (fg != null) {
                Rectangle rcFloater = c.getBounds();
                // Moves the clip into the floater's coordinates. Clip (120, 80, 50, 30) on a
                // floater at (100, 60) becomes (20, 20, 50, 30).
                rc.translate(-rcFloater.x, -rcFloater.y);
                fg.clipRect(rc.x, rc.y, rc.width, rc.height);
                // Keep the focus outline intact while only the floater is updated.
                Component focusNow = eraseFocusOutline(g);
                c.update(fg);
                drawFocusOutline(g, focusNow);
                fg.dispose();
            }
        }
    }

    public void toFront() {
        super.toFront();
        // Bringing a minimized dialog to the front also restores it.
        if (isMinimized()) setMinimized(false);
    }

    public boolean isMinimized() {
        // This and the methods below delegate window state to NativeJava.
        return NativeJava.isMinimized(this);
    }

    public void setMinimized(boolean min) {
        NativeJava.setMinimized(this, min);
    }

    public boolean isMaximized() {
        return NativeJava.isMaximized(this);
    }

    public void setMaximized(boolean max) {
        NativeJava.setMaximized(this, max);
    }

    public Dimension getRestoredSize() {
        return (NativeJava.getRestoredSize(this));
    }

    public void setRestoredSize(Dimension size) {
        NativeJava.setRestoredSize(this, size);
    }

    public void setRestoredSize(int width, int height) {
        NativeJava.setRestoredSize(this, width, height);
    }

    public Point getRestoredLocation() {
        return (NativeJava.getRestoredLocation(this));
    }

    public void setRestoredLocation(Point pt) {
        NativeJava.setRestoredLocation(this, pt);
    }

    public void setRestoredLocation(int x, int y) {
        NativeJava.setRestoredLocation(this, x, y);
    }
}
