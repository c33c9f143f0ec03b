package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * Also listens to MJAbstractAction itself, so the "checked" property keeps the selection state in
 * sync.
 */
public class MJRadioButtonMenuItem extends JRadioButtonMenuItem implements PropertyChangeListener
{
    private Action fAction;

    private PropertyChangeListener fActionPropertyListener;

    /**
     * Constructs a radio button.
     */
    public MJRadioButtonMenuItem()
    {
        super();
    }

    /**
     * Constructs a MJRadioButtonMenuItem with the specified action.
     * @param a the action for the menu item
     */
    public MJRadioButtonMenuItem(Action a)
    {
        super();
        // This calls the overridden setAction, so text, icon, mnemonic, enabled and selection
        // state come from the action.
        setAction(a);
    }

    /**
     * Constructs a "radio button" menu item with the specified icon.
     * @param icon  the icon to display on the button
     */
    public MJRadioButtonMenuItem(Icon icon)
    {
        super(icon);
    }

    /**
     * Constructs a "radio button" menu item with the specified text.
     * @param text the text on the button
     */
    public MJRadioButtonMenuItem(String text)
    {
        super();
        setText(text);
    }

    /**
     * Constructs a "radio button" menu item with the specified text
     * and check state.
     * @param text the text on the button
     * @param selected the initial check status of the menu item
     */
    public MJRadioButtonMenuItem(String text, boolean selected)
    {
        super(text, selected);
        // setText runs again so the label and mnemonic go through this class's ampersand handling.
        setText(text);
    }

    /**
     * Constructs a "radio button" menu item with the specified text
     * and icon.
     * @param text the text on the button
     * @param icon  the icon to display on the button
     */
    public MJRadioButtonMenuItem(String text, Icon icon)
    {
        super(icon);
        setText(text);
    }

    /**
     * Constructs a "radio button" menu item with the specified text,
     * icon and check state.
     * @param text the text on the button
     * @param icon  the icon to display on the button
     * @param selected the initial check status of the menu item
     */
    public MJRadioButtonMenuItem(String text, Icon icon, boolean selected)
    {
        super(text, icon, selected);
        setText(text);
    }

    /**
     * Replaces the action, then applies its accelerator when present. Selection state and
     * component name are taken only from an MJAbstractAction; other actions leave them unchanged.
     */
    public void setAction(Action a)
    {
        surrogateSetAction(a);
        if (a == null) {
            return;
        }
        // If there is an associated accelerator key, set it for this menuitem
        KeyStroke ks = (KeyStroke) a.getValue(Action.ACCELERATOR_KEY);
        if (ks != null) {
            setAccelerator(ks);
        }
        if (a instanceof MJAbstractAction) {
            // The initial selection is copied here; later changes arrive through propertyChange,
            // passed on by the listener from createActionPropertyListener.
            setSelected(((MJAbstractAction) a).isSelected());

            // Derive the component's name from the action's component name, if it has one.
            String componentName = ((MJAbstractAction) a).getComponentName();
            if (componentName != null) {
                setName(componentName + "MenuItem");
            }
        }
    }

    public Action getAction()
    {
        return fAction;
    }

    /**
     * Does nothing when a is the current action. Otherwise it detaches the old action and syncs
     * from the new one. A null action clears text, icon and mnemonic and leaves the item enabled.
     */
    private void surrogateSetAction(Action a)
    {
        if (a != fAction) {
            // If the old Action is not null, cut the connection between the 2 beasts
            Action old = fAction;
            if (old != null) {
                fAction = null;
                removeActionListener(old);

                if (fActionPropertyListener != null) {
                    old.removePropertyChangeListener(fActionPropertyListener);
                }
                fActionPropertyListener = null;
            }

            fAction = a;

            // Sync ModelProperties
            setText(a != null ? (String) a.getValue(Action.NAME) : null);
            setIcon(a != null ? (Icon) a.getValue(Action.SMALL_ICON) : null);

            // Use the Action's MnemonicKey if there is one, otherwise clear the mnemonic.
            Integer mnemonic = a != null ? (Integer) a.getValue(Action.MNEMONIC_KEY) : null;
            // This runs after setText, so MNEMONIC_KEY or 0 replaces any mnemonic taken from an
            // ampersand in NAME.
            if (mnemonic == null) {
                setMnemonic(0);
            } else {
                setMnemonic(mnemonic.intValue());
            }

            setEnabled(a != null ? a.isEnabled() : true);

            // Make a connection if a is not null
            if (a != null) {
                // The Action itself receives this item's action events.
                addActionListener(a);
            }

            if (a != null) {
                fActionPropertyListener = createActionPropertyListener(a);
                a.addPropertyChangeListener(fActionPropertyListener);
            }

            firePropertyChange("action", old, a);
            revalidate();
            repaint();
        }

    }

    /**
     * Mirrors later changes to NAME, "enabled", SMALL_ICON, MNEMONIC_KEY and ACCELERATOR_KEY. A
     * null new value for "enabled" or MNEMONIC_KEY throws NullPointerException on unboxing.
     */
    private PropertyChangeListener createActionPropertyListener(Action a)
    {
        return createWeakActionPropertyListener(new WeakReference<MJRadioButtonMenuItem>(this));
    }

    private static PropertyChangeListener createWeakActionPropertyListener(
            final WeakReference<MJRadioButtonMenuItem> ref)
    {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                final String pn = e.getPropertyName();
                final MJRadioButtonMenuItem item = ref.get();

                // If the element is null, then deregister the listener. This will
                // stop the Action from having a reference count against the phantom
                // element which will be dropped by others
                if (item == null) {
                    ((Action) e.getSource()).removePropertyChangeListener(this);
                    return;
                }

                if (e.getPropertyName().equals(Action.NAME)) {
                    // A new NAME also resets the mnemonic from its ampersand.
                    item.setText((String) e.getNewValue());
                    item.repaint();
                } else if (pn.equals("enabled")) {
                    item.setEnabled(((Boolean) e.getNewValue()).booleanValue());
                    item.repaint();
                } else if (e.getPropertyName().equals(Action.SMALL_ICON)) {
                    item.setIcon((Icon) e.getNewValue());
                    item.invalidate();    // Need to signal a layout?
                    item.repaint();
                } else if (e.getPropertyName().equals(Action.MNEMONIC_KEY)) {
                    item.setMnemonic(((Integer) e.getNewValue()).intValue());
                    item.repaint();
                } else if (e.getPropertyName().equals(Action.ACCELERATOR_KEY)) {
                    item.setAccelerator((KeyStroke) e.getNewValue());
                    item.repaint();
                }
                // An MJAbstractAction's "checked" changes go to the item's own propertyChange.
                if (e.getSource() instanceof MJAbstractAction) {
                    item.propertyChange(e);
                }
            }

        };
    }

    public void setText(String text)
    {
        // Null text also resets the mnemonic to 0.
        if (text == null) {
            super.setText(null);
            setMnemonic((char) 0);
        } else {
            super.setText(MJUtilities.exciseAmpersand(text));
            // findMnemonic gets the raw text, which still holds the ampersand.
            setMnemonic(MJUtilities.findMnemonic(text));
        }
    }

    /**
     * PropertyChangeListener handler
     * Checks on property of MJAbstractAction are listened to here - others with the parent handler
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        // Only "checked" is handled here, and its new value must be a Boolean.
        if (e.getPropertyName().equals("checked")) {
            setSelected(((Boolean) e.getNewValue()).booleanValue());
        }
    }
}
