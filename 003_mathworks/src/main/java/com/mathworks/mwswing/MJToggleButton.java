package com.mathworks.mwswing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A toggle button that acts like an action (when it does its work, it looks for registered action listeners).
 */
public class MJToggleButton extends JToggleButton implements PropertyChangeListener
{
    /**
     * Implements the fly-over look: the border is shown while the pointer is over the button or
     * while it is selected, and hidden otherwise. It listens to both the mouse and the model, so
     * selection changes made in code also update the border.
     */
    private static class FlyOverListener extends MouseAdapter implements ChangeListener
    {
        private MJToggleButton owner;
        boolean fIsOverButton;

        public void mouseEntered(MouseEvent e)
        {
            fIsOverButton = true;
            // Entering with the left button held, as in a drag started elsewhere, does not light
            // the border. The same applies to a disabled button.
            if (owner.fFlyOverAppearance && owner.isBorderPainted() == false && owner.isEnabled() && SwingUtilities.isLeftMouseButton(e) == false)
            {
                owner.setBorderPainted(true);
                owner.invalidate();
            }
        }

        public void mouseExited(MouseEvent e)
        {
            fIsOverButton = false;

            // A selected button keeps its border after the pointer leaves.
            if (owner.fFlyOverAppearance && owner.isBorderPainted() && owner.isSelected() == false && SwingUtilities.isLeftMouseButton(e) == false)
            {
                owner.setBorderPainted(false);
                owner.invalidate();
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // Covers a press on the button released outside it. The exit happened with the left
            // button held, so the border was left on. It is cleared here unless the button is
            // selected.
            if (owner.fFlyOverAppearance && fIsOverButton == false)
            {
                if (owner.isSelected() == false && owner.isBorderPainted())
                {
                    owner.setBorderPainted(false);
                    owner.invalidate();
                }
            }
        }

        /**
         * Keeps the border in step with selection changes that come from the model or the action,
         * not only from mouse clicks.
         */
        public void stateChanged(ChangeEvent e)
        {
            if (owner.fFlyOverAppearance)
            {
                if (owner.isSelected())
                {
                    if (owner.isBorderPainted() == false)
                    {
                        owner.setBorderPainted(true);
                        owner.invalidate();
                    }
                }
                else if (fIsOverButton == false && owner.isBorderPainted())
                {
                    owner.setBorderPainted(false);
                    owner.invalidate();
                }
            }
        }

        FlyOverListener(MJToggleButton button)
        {
            owner = button;
            owner = button;
        }
    }

    protected boolean fFlyOverAppearance;
    protected boolean fAcceptFocus;
    private Action fAction;
    private PropertyChangeListener fActionPropertyListener;

    /**
     * Creates an empty toggle button.
     */
    public MJToggleButton()
    {
        // Set before doCustomSetup, which reads fFlyOverAppearance to choose the initial border.
        // Every constructor starts with fly-over off, so new buttons are bordered.
        fFlyOverAppearance = false;
        fAcceptFocus = true;

        doCustomSetup();
    }

    /**
     * Creates a button with action-specific properties.
     * @param action the action whose properties are to be used
     */
    public MJToggleButton(Action action)
    {
        fFlyOverAppearance = false;
        fAcceptFocus = true;

        // Runs before doCustomSetup, so the action's name, icon, enabled state and tooltip are
        // already copied when the listeners are added.
        setAction(action);
        doCustomSetup();
    }

    /**
     * Creates a button with the specified icon.
     */
    public MJToggleButton(Icon icon)
    {
        super(icon);
        fFlyOverAppearance = false;
        fAcceptFocus = true;

        doCustomSetup();
    }

    /**
     * Creates a button with icon state and the specified selection state.
     */
    public MJToggleButton(Icon icon, boolean state)
    {
        super(icon, state);
        fFlyOverAppearance = false;
        fAcceptFocus = true;

        doCustomSetup();
    }

    /**
     * Creates a button with the specified text.
     */
    public MJToggleButton(String text)
    {
        fFlyOverAppearance = false;
        fAcceptFocus = true;

        setText(text);
        doCustomSetup();
    }

    /**
     * Creates a button with text and the epecified selection state.
     */
    public MJToggleButton(String text, boolean state)
    {
        super(text, state);
        fFlyOverAppearance = false;
        fAcceptFocus = true;

        // super already set the text. It is set again so the ampersand is removed and the mnemonic
        // assigned.
        setText(text);
        doCustomSetup();
    }

    /**
     * Creates a button with the specified text and icon.
     */
    public MJToggleButton(String text, Icon icon)
    {
        // Only the icon goes to super. The text goes through setText below so ampersand handling
        // applies.
        super(icon);
        fFlyOverAppearance = false;
        fAcceptFocus = true;

        setText(text);
        doCustomSetup();
    }

    /**
     * Creates a button with text, icon, and the specified selection state.
     */
    public MJToggleButton(String text, Icon icon, boolean state)
    {
        super(icon, state);
        fFlyOverAppearance = false;
        fAcceptFocus = true;

        setText(text);
        doCustomSetup();
    }

    /**
     * Annoint this button as a fly-by-night adaptation, incorporating our extensions to the behavior
     * of JButton.
     */
    protected void doCustomSetup()
    {
        setBorderPainted(!fFlyOverAppearance);
        // One instance serves both mouse and change events, so both share fIsOverButton.
        FlyOverListener l = new FlyOverListener(this);
        addMouseListener(l);
        addChangeListener(l);
    }

    /**
     * Wrapping of <code>JButton.setText</code> to establish the mnemonic as well.
     */
    public void setText(String text)
    {
        // Null clears the text, and (char)0 clears the mnemonic. For example, "&Open" displays
        // "Open" with mnemonic 'O'.
        if (text == null)
        {
            super.setText(null);
            setMnemonic((char)0);
        }
        else
        {
            super.setText(MJUtilities.exciseAmpersand(text));
            setMnemonic(MJUtilities.findMnemonic(text));
        }
    }

    /**
     * Activate fly-over appearance, where the button has no border until you hover over it.
     * @param fFly <b>true</b> if you want the flyby appearance
     */
    public void setFlyOverAppearance(boolean fFly)
    {
        fFlyOverAppearance = fFly;
        // Turning fly-over on hides the border unless the button is selected. Turning it off
        // always shows the border.
        setBorderPainted(isSelected() || fFly == false);
    }

    /**
     * Allows this button to undergo focus traversal (it is possible to navigate to and from it by pressing Tab)
     * and to offer focus via mouse clicks.
     * @param fAccept <b>true</b> if this component is to be focusable
     */
    public void setFocusTraversable(boolean fAccept)
    {
        fAcceptFocus = fAccept;
        // fAcceptFocus is what isFocusTraversable reports for keyboard traversal.
        // setRequestFocusEnabled governs focus on mouse clicks.
        setRequestFocusEnabled(fAccept);
    }

    /**
     * Is this button a fly-by-night adaptation?
     * @return <b>true</b> if this button looks like a toolbar button
     */
    public boolean hasFlyOverAppearance()
    {
        return fFlyOverAppearance;
    }

    /**
     * Is this button permitting focus traversal (navigable to and from via Tab) and mouse clicks.
     * @return <b>true</b> if you can navigate to and from this component using the keyboard
     */
    public boolean isFocusTraversable()
    {
        return fAcceptFocus;
    }

    /**
     * Establishes an action to associate with the button.
     * @param action the action to track
     */
    public void setAction(Action action)
    {
        // The standard action properties are copied first. The MJAbstractAction icon and selection
        // below then override them.
        surrogateSetAction(action);

        if (action instanceof MJAbstractAction)
        {
            Icon buttonIcon = ((MJAbstractAction)action).getButtonOnlyIcon();
            if (buttonIcon != null)
            {
                setIcon(buttonIcon);
            }
            setSelected(((MJAbstractAction)action).isSelected());

            String componentName = ((MJAbstractAction)action).getComponentName();
            if (componentName != null)
            {
                // For example, a component name "save" becomes "saveButton".
                setName(componentName + "Button");
            }
        }

        /* If we're in a toolbar, cause ourselves to not display the name of the button. */
        if (getParent() instanceof MJToolBar)
        {
            // This only applies when the button is already parented. MJToolBar.addToggle
            // constructs the button before adding it and clears the text itself. setText(null)
            // also clears the mnemonic.
            setText(null);
        }
    }

    /**
     * Returns the action with which the button is associated.
     * @return the tracked action
     */
    public Action getAction()
    {
        return fAction;
    }

    /**
     * Sets all the fields based on an <code>Action</code> object.
     */
    private void surrogateSetAction(Action action)
    {
        // Setting the same action again does nothing here, so the action listener is not
        // registered twice.
        if (action != fAction)
        {
            Action oldValue = fAction;

            if (fAction != null)
            {
                // Detaches the old action: it stops receiving this button's action events and
                // stops pushing property updates.
                fAction = null;
                removeActionListener(oldValue);
                if (fActionPropertyListener != null)
                {
                    oldValue.removePropertyChangeListener(fActionPropertyListener);
                }
                fActionPropertyListener = null;
            }

            fAction = action;
            // A null action resets the text, icon and tooltip to null and enables the button. The
            // action name goes through setText, so its ampersand sets the mnemonic.
            setText((fAction != null ? (String)fAction.getValue(Action.NAME) : null));
            setIcon((fAction != null ? (Icon)fAction.getValue(Action.SMALL_ICON) : null));
            setEnabled((fAction != null ? fAction.isEnabled() : true));
            setToolTipText((fAction != null ? (String)fAction.getValue(Action.SHORT_DESCRIPTION) : null));

            if (fAction != null)
            {
                addActionListener(fAction);
            }

            // Created even for a null action but registered only when there is one.
            fActionPropertyListener = createActionPropertyListener(action);
            if (fAction != null)
            {
                fAction.addPropertyChangeListener(fActionPropertyListener);
            }
            // Bound-property listeners receive the old and new action.
            firePropertyChange("action", oldValue, action);
            revalidate();
            repaint();
        }
    }

    /** The default listener to the action. The properties that are tracked are the
     *  same as <code>JButton</code>. Refer to <code>JButton</code>'s documentation
     *  for a round-up of actions taken when the named property changes.
     */
    private PropertyChangeListener createActionPropertyListener(final Action action)
    {
        return createWeakActionPropertyListener(new WeakReference<MJToggleButton>(this));
    }

    private static PropertyChangeListener createWeakActionPropertyListener(final WeakReference<MJToggleButton> ref)
    {
        // Mirrors the action's name, tooltip, enabled state and small icon onto the button as they
        // change.
        return new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                String propertyName = e.getPropertyName();
                MJToggleButton button = ref.get();
                if (button == null)
                {
                    ((Action)e.getSource()).removePropertyChangeListener(this);
                }
                else if (e.getPropertyName().equals(Action.NAME))
                {
                    button.setText((String) e.getNewValue());
                    button.repaint();
                }
                else if (e.getPropertyName().equals(Action.SHORT_DESCRIPTION))
                {
                    button.setToolTipText((String) e.getNewValue());
                }
                else if (propertyName.equals("enabled"))
                {
                    // The new value of "enabled" must be a Boolean.
                    button.setEnabled(((Boolean)e.getNewValue()).booleanValue());
                    button.repaint();
                }
                else if (e.getPropertyName().equals(Action.SMALL_ICON))
                {
                    button.setIcon((Icon) e.getNewValue());
                    button.invalidate();
                    button.repaint();
                }
                // The button itself receives an MJAbstractAction's "buttonIcon", "checked" and
                // name changes in propertyChange.
                if (button != null && e.getSource() instanceof MJAbstractAction)
                {
                    button.propertyChange(e);
                }
            }
        };
    }

    /** Listen for changes to the icon, selection, and Name properties. If you receive an icon change, set
      * the icon. If you receive a selection change, set the selection state. If you receive a Name change and this button
      * is in a toolbar, don't show the name of the button.
      * @param e the property change event
      */
    public void propertyChange(PropertyChangeEvent e)
    {
        // Handles properties sent by MJAbstractAction. Each branch returns, so one event changes
        // at most one thing.
        if (e.getPropertyName().equals("buttonIcon"))
        {
            setIcon((Icon) e.getNewValue());
            return;
        }

        if (e.getPropertyName().equals("checked"))
        {
            setSelected(((Boolean)e.getNewValue()).booleanValue());
            return;
        }

        // Clears the text the action property listener sets from a new name, so a toolbar button
        // keeps showing only its icon.
        if (e.getPropertyName().equals(Action.NAME) && getParent() instanceof MJToolBar)
        {
            /* If we're in a toolbar, cause ourselves to not display the name of the button. */
            setText(null);
            return;
        }
    }
}
