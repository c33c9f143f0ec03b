package com.mathworks.mwswing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * A JMenuItem that takes its mnemonic from an ampersand in its text and
 * keeps itself in sync with its Action.
 */
public class MJMenuItem extends JMenuItem
{
    /**
     * The Action this item mirrors, or null. It is kept here and returned by getAction, in place
     * of JMenuItem's own action property.
     */
    private Action fAction;

    /**
     * The listener added to fAction. It is stored so the same instance can be removed from that
     * Action when a different one is set.
     */
    private PropertyChangeListener fActionPropertyListener;

    /**
     * Constructs a menu item with no text or icon.
     */
    public MJMenuItem()
    {
        super();
    }

    /**
     * Creates a MJMenuItem with each property settable by the specified action.
     * @param a the action for the menu item
     */
    public MJMenuItem(Action a)
    {
        super();
        // This calls the overridden setAction, so name, icon, mnemonic, enabled state, accelerator
        // and component name all come from the action.
        setAction(a);
    }

    /**
     * Constructs a menu item with the specified icon.
     * @param icon the icon for the menu item
     */
    public MJMenuItem(Icon icon)
    {
        super(icon);
    }

    /**
     * Constructs a menu item with the specified text.
     * @param text the text for the menu item
     */
    public MJMenuItem(String text)
    {
        super();
        // Going through this class's setText makes the label and mnemonic come from the ampersand
        // handling.
        setText(text);
    }

    /**
     * Constructs a menu item with the specified text and icon.
     * @param text the text for the menu item
     * @param icon the icon for the menu item
     */
    public MJMenuItem(String text, Icon icon)
    {
        super(icon);
        setText(text);
    }

    /**
     * Constructs a menu item with the specified text and keyboard mnemonic.
     * @param text the text for the menu item
     * @param mnemonic the keyboard mnemonic for the menu item
     */
    public MJMenuItem(String text, int mnemonic)
    {
        // The text is passed through exciseAmpersand, and the mnemonic comes from the explicit
        // argument.
        super(MJUtilities.exciseAmpersand(text), mnemonic);
    }

    /**
     * Override setText() so that the ampersand is stripped out and used instead as the mnemonic character.
     * The previous mnemonic (if any) is cleared.
     * @param text String to set as label
     */
    public void setText(String text)
    {
        // Null text also resets the mnemonic to 0, so no mnemonic from earlier text survives.
        if (text == null) {
            super.setText(null);
            setMnemonic((char) 0);
        } else {
            super.setText(MJUtilities.exciseAmpersand(text));
            // findMnemonic gets the raw text, which still holds the ampersand; the label gets the
            // excised text.
            setMnemonic(MJUtilities.findMnemonic(text));
        }
    }

    /**
     * Replaces the action and then applies its accelerator and component name. Both are applied
     * only when present, so an action without them leaves the earlier accelerator and name in
     * place.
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

        // Derive the component's name from the action's component name, if it has one.
        String componentName = (String) a.getValue("ComponentName");
        if (componentName != null) {
            // Example: a "ComponentName" of "Save" gives the name "SaveMenuItem".
            setName(componentName + "MenuItem");
        }
    }

    public Action getAction()
    {
        return fAction;
    }

    /**
     * Does nothing when a is the current action, so repeated calls never register listeners twice.
     * Otherwise it detaches the old action before syncing from the new one. A null action clears
     * text, icon and mnemonic and leaves the item enabled.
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

            // The field is set before the properties sync, so getAction already reports the new
            // action while those changes fire.
            fAction = a;

            // Sync ModelProperties
            setText(a != null ? (String) a.getValue(Action.NAME) : null);
            setIcon(a != null ? (Icon) a.getValue(Action.SMALL_ICON) : null);

            // Use the Action's MnemonicKey if there is one, otherwise clear the mnemonic.
            Integer mnemonic = a != null ? (Integer) a.getValue(Action.MNEMONIC_KEY) : null;
            // This runs after setText, so it overrides any mnemonic taken from an ampersand in
            // NAME. Without MNEMONIC_KEY the mnemonic ends up 0.
            if (mnemonic == null) {
                setMnemonic(0);
            } else {
                setMnemonic(mnemonic.intValue());
            }

            setIcon(a != null ? (Icon) a.getValue(Action.SMALL_ICON) : null);
            setEnabled(a != null ? a.isEnabled() : true);

            // Make a connection if a is not null
            if (a != null) {
                // The Action itself receives this item's action events.
                addActionListener(a);
            }

            if (a != null) {
                // Each action gets its own listener, stored so the next change can remove it.
                fActionPropertyListener = createActionPropertyListener(a);
                a.addPropertyChangeListener(fActionPropertyListener);
            }

            // Listeners are told of both the old and the new action.
            firePropertyChange("action", old, a);
            revalidate();
            repaint();
        }

    }

    /**
     * Mirrors later changes to the Action's NAME, "enabled", SMALL_ICON, MNEMONIC_KEY and
     * ACCELERATOR_KEY; other properties are ignored. A null new value for "enabled" or
     * MNEMONIC_KEY throws NullPointerException on unboxing.
     */
    private PropertyChangeListener createActionPropertyListener(Action a)
    {
        return createWeakActionPropertyListener(new WeakReference<MJMenuItem>(this));
    }

    private static PropertyChangeListener createWeakActionPropertyListener(
            final WeakReference<MJMenuItem> ref)
    {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                final String pn = e.getPropertyName();
                final MJMenuItem item = ref.get();

                // If the element is null, then deregister the listener. This will
                // stop the Action from having a reference count against the phantom
                // element which will be dropped by others
                if (item == null) {
                    ((Action) e.getSource()).removePropertyChangeListener(this);
                    return;
                }

                if (e.getPropertyName().equals(Action.NAME)) {
                    // NAME goes through setText, so a new name also resets the mnemonic from its
                    // ampersand, replacing any MNEMONIC_KEY value.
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
            }

        };
    }
}
