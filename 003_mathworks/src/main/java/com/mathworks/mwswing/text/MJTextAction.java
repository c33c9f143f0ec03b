package com.mathworks.mwswing.text;

import com.mathworks.mwswing.MJUtilities;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.text.TextAction;

/**
 * MJTextAction is the base class for various text-manipulation Actions.
 */
public abstract class MJTextAction extends TextAction {

    /**
     * Icon used only on toolbar buttons.
     */
    protected Icon fButtonOnlyIcon;
    /**
     * The key to be used for storing mnemonics
     */
    public static final String MNEMONIC_KEY = "MnemonicKey";
    /**
     * The key to be used for storing keyboard accelerators
     */
    public static final String ACCELERATOR_KEY = "AcceleratorKey";

    /**
     * Construct an MJTextAction
     */
    public MJTextAction(String name) {
        super(name);
        // super stored the raw name. setName replaces it with the ampersand-free form and adds the
        // mnemonic.
        setName(name);
    }

    public MJTextAction(String name, Icon icon) {
        this(name);
        putValue(SMALL_ICON, icon);
    }

    public MJTextAction(String name, Icon icon, boolean buttonOnly) {
        this(name);

        if (buttonOnly) {
            // A button-only icon is kept in the field instead of SMALL_ICON, so it is available
            // only through getButtonOnlyIcon.
            fButtonOnlyIcon = icon;
        } else {
            putValue(SMALL_ICON, icon);
        }
    }

    /**
     * Set this action's name.
     *
     * @param name This action's name.
     */
    public void setName(String name) {
        if (name == null) {
            // Clearing the name leaves any existing tip in place.
            putValue(Action.NAME, null);
            putValue(MNEMONIC_KEY, null);
        } else {
            putValue(Action.NAME, MJUtilities.exciseAmpersand(name));
            putValue(MNEMONIC_KEY, new Integer(MJUtilities.findMnemonic(name)));

            // The tip defaults to the name only when no tip exists. Renaming later therefore keeps
            // the first tip.
            if (getValue(SHORT_DESCRIPTION) == null) {
                putValue(SHORT_DESCRIPTION, getValue(Action.NAME));
            }
        }
    }

    /**
     * Retrieve this action's name.
     *
     * @return This action's name.
     */
    public String getName() {
        return (String) getValue(Action.NAME);
    }

    /**
     * Set this action's tip.
     *
     * @param tip This action's tip.
     */
    public void setTip(String tip) {
        putValue(Action.SHORT_DESCRIPTION, tip);
    }

    /**
     * Retrieve this action's tip.
     *
     * @return This action's tip.
     */
    public String getTip() {
        return (String) getValue(Action.SHORT_DESCRIPTION);
    }

    /**
     * Set the icon to be used in toolbars
     * @param buttonOnlyIcon an Icon to be used in toolbars
     */
    public void setButtonOnlyIcon(Icon buttonOnlyIcon) {
        Icon oldValue = fButtonOnlyIcon;

        fButtonOnlyIcon = buttonOnlyIcon;
        // Listeners rely on this "buttonIcon" event to refresh, because the icon is not stored as
        // an Action value.
        firePropertyChange("buttonIcon", oldValue, buttonOnlyIcon);
    }

    /**
     * Get the icon to be used in toolbars
     * @return an Icon to be used in toolbars
     */
    public Icon getButtonOnlyIcon() {
        return fButtonOnlyIcon;
    }
}
