package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * The abstract superclass of Actions used by MJButton and MJCheckBoxMenuItem.
 * If the Action has a name, it can have a mnemonic.
 * If no tip is set, the name is used as the tip.
 */
public abstract class MJAbstractAction
extends AbstractAction
{
  protected boolean fSelected;
  protected Icon    fButtonOnlyIcon;

  /**
   * Property name fired by setSelected; MJCheckBoxMenuItem watches it to mirror the selection.
   */
  static final String sSelectedProperty = "checked";

  /**
   * The componentName property,
   * used to name components created from this Action.
   */
  public static final String COMPONENT_NAME = "ComponentName";

  /**
   * The mnemonicKey property
   * used by the mnemonic setters.
   */
  public static final String MNEMONIC_KEY = "MnemonicKey";

  /**
   * The acceleratorKey property
   * used by menus.
   */
  public static final String ACCELERATOR_KEY = "AcceleratorKey";

  /**
   * Construct a MJAbstractAction.
   */
  public MJAbstractAction()
  {
  }

  /**
   * Construct a MJAbstractAction with the supplied name.
   * @param name  the Action's name.  This string can,
   *              and in general should incorporate a mnemonic point
   *              designated by a preceding '&amp;'
   *              (e.g. "&amp;Save" => "Save" with 'S' as the mnemonic;
   *              the method findMnemonic may be useful to check that
   *              you're not accidentally assigning a pre-emptive mnemonic).
   */
  public MJAbstractAction(String name)
  {
    // setName strips the '&' marker, so NAME never holds it.
    setName(name);
  }

  /**
   * Construct a MJAbstractAction with the supplied name and icon.
   * @param name  the Action's name.  This string can,
   *              and in general should incorporate a mnemonic point
   *              designated by a preceding '&amp;'
   *              (e.g. "&amp;Save" => "Save" with 'S' as the mnemonic;
   *              the method findMnemonic may be useful to check that
   *              you're not accidentally assigning a pre-emptive mnemonic).
   * @param icon  the Action's icon
   * @see MJUtilities#findMnemonic
   */
  public MJAbstractAction(String name, Icon icon)
  {
    // The superclass stores the raw name with its '&'; setName below replaces NAME with the
    // reduced form and records the mnemonic.
    super(name, icon);
    setName(name);
  }

  /**
   * Construct a MJAbstractAction that can be
   * displayed as a selected/unselected item.
   * @param isSelected the initial state of the Action
   */
  public MJAbstractAction(boolean isSelected)
  {
    fSelected = isSelected;
  }

  /**
   * Construct a MJAbstractAction that can be
   * displayed as a selected/unselected item.
   * @param name  the Action's name.  This string can,
   *              and in general should incorporate a mnemonic point
   *              designated by a preceding '&amp;'
   *              (e.g. "&amp;Save" => "Save" with 'S' as the mnemonic;
   *              the method findMnemonic may be useful to check that
   *              you're not accidentally assigning a pre-emptive mnemonic).
   * @param selected the initial state of the Action
   */
  public MJAbstractAction(String name, boolean selected)
  {
    this();
    setName(name);
    fSelected = selected;
  }

  /**
   * Construct an MJAbstractAction from the supplied name and icon.
   * By default, the icon is used as the Action's small icon;
   * if the flag is set, it is used as the button-only icon instead.
   * <p>Sets a default tip using the Action's name.
   * @param name  the Action's name.  This string can,
   *              and in general should incorporate a mnemonic point
   *              designated by a preceding '&amp;'
   *              (e.g. "&amp;Save" => "Save" with 'S' as the mnemonic;
   *              the method findMnemonic may be useful to check that
   *              you're not accidentally assigning a pre-emptive mnemonic).
   * @param icon  the Action's icon
   * @param isForButtonOnly if true, icon is set as the button-only icon;
   *        if false, it is set as the small icon
   */
  public MJAbstractAction(String name, Icon icon, boolean isForButtonOnly)
  {
    // Sets NAME, the mnemonic and the default tip before the icon is placed.
    this(name);
    // Assigned directly without a property change, since nothing can be listening during
    // construction. The button-only icon never goes into SMALL_ICON, so menus do not show it.
    if (isForButtonOnly)
      fButtonOnlyIcon = icon;
    else
      putValue(AbstractAction.SMALL_ICON, icon);
  }

  /**
   * Set the name of this Action, setting related properties along with
   * SHORT_DESCRIPTION.
   * If the passed name is null, both the NAME and MNEMONIC_KEY properties
   * will be null.  Otherwise, the name will be reduced to remove
   * the mnemonic marker (a preceding '&amp;') and the mnemonic designated
   * by the preceding '&amp;' will be recorded in the MNEMONIC_KEY property.
   * If no tip has been set, SHORT_DESCRIPTION is set to the name.
   * @param name the Action's name, e.g. "Save"
   */
  public void setName(String name)
  {
    if (name == null)
    {
      // A null name clears NAME and the mnemonic but leaves any tip in place.
      putValue(AbstractAction.NAME, null);
      putValue(MNEMONIC_KEY, null);
    }
    else
    {
      putValue(AbstractAction.NAME, MJUtilities.exciseAmpersand(name));
      // Stored as an Integer; MJCheckBoxMenuItem reads it back with intValue().
      putValue(MNEMONIC_KEY, new Integer(MJUtilities.findMnemonic(name)));
      // The tip is defaulted only while none exists, so a rename keeps a tip taken from an earlier
      // name: "&Save" then "&Open" leaves the tip "Save".
      if (getValue(AbstractAction.SHORT_DESCRIPTION) == null)
        putValue(AbstractAction.SHORT_DESCRIPTION, getValue(NAME));
    }
  }

  /**
   * Get this Action's name, if one has been set.
   * @return the Action's name, or null
   */
  public String getName()
  {
    return (String)getValue(NAME);
  }

  /**
   * Sets the component name.
   */
  public void setComponentName(String aComponentName)
  {
    putValue(COMPONENT_NAME, aComponentName);
  }

  /**
   * Get the component name.
   */
  public String getComponentName()
  {
    return (String)getValue(COMPONENT_NAME);
  }

  /**
   * Set the tip for this Action.
   * @param tip the Action's tip, e.g. "Save Everything"
   */
  public void setTip(String tip)
  {
    putValue(SHORT_DESCRIPTION, tip);
  }

  /**
   * Get this Action's tip, if one has been set.
   * @return the Action's tip, or null
   */
  public String getTip()
  {
    return (String)getValue(SHORT_DESCRIPTION);
  }

  /**
   * Determines whether an MJAbstractAction will be rendered and
   * interpreted as a checkbutton.
   * A change to the selection state of this Action fires a property
   * change to inform listeners of the change.
   * @param selected true or false indicating whether this checkbutton is selected
   * @see MJAbstractAction#isSelected()
   */
  public void setSelected(boolean selected)
  {
    Boolean oldValue = new Boolean(fSelected);
    Boolean newValue = new Boolean(selected);
    fSelected = selected;
    // The old value is "", which never equals the new Boolean, so this event fires on every call,
    // even when the selection is unchanged.
    firePropertyChange(sSelectedProperty, "", newValue);
  }

  /**
   * Indicates whether or not an MJAbstractAction will be rendered and
   * interpreted as a checkbutton.
   * @return true if the menu item is selected or false otherwise
   * @see MJAbstractAction#setSelected(boolean)
   */
  public boolean isSelected()
  {
    return fSelected;
  }

  /**
   * Set the icon to be displayed by the button when an icon only (no text)
   * is preferred for the button's display; this icon is supplied by the action
   * in addition to the normal icon and name.
   * @param icon an Icon to use when the button is displayed with an icon
   */
  public void setButtonOnlyIcon(Icon icon)
  {
    Icon old = fButtonOnlyIcon;
    fButtonOnlyIcon = icon;
    // MJButton.propertyChange watches "buttonIcon" and swaps its icon when it changes.
    firePropertyChange("buttonIcon", old, icon);
  }

  /**
   * Return the Icon to use for an MJButton(Action);
   * the icon may be null.
   * @return Icon the button-only icon supplied, if any
   */
  public Icon getButtonOnlyIcon()
  {
    return fButtonOnlyIcon;
  }

  /**
  * Find the Frame containing the event source by walking up the
  * tree of components, following the invoker of any popup menu
  * (e.g. if the event was generated by an item on a contextual menu).
  */
  public static Frame getFrame(ActionEvent e)
  {
    // e must be non-null. A source that is not a Component yields null.
    Object src = e.getSource();
    if (src instanceof Component)
    {
      Component an = (Component)src;
      while (an != null)
      {
        if (an instanceof Frame)
          return (Frame)an;
        // For a popup, the walk follows the invoker rather than the parent, so it stays in the
        // hierarchy of the component the menu was shown for.
        if (an instanceof JPopupMenu)
          an = ((JPopupMenu)an).getInvoker();
        else
          an = an.getParent();
      }
    }
    // Reached when the source is not a Component or no enclosing Frame exists, for example inside
    // a dialog or an unparented component.
    return null;
  }

}
