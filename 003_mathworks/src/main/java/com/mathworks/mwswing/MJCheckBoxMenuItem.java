/*
 * Checkbox menu item that takes its mnemonic from a '&' in its text and binds to an Action itself,
 * as MJButton does. surrogateSetAction copies name, icon, mnemonic and enabled state from the
 * action, registers it as an ActionListener and attaches a listener that holds the item only
 * weakly. setAction then adds the accelerator and, for an MJAbstractAction, the selected state and
 * the name built from the component name. Later changes to the action arrive through the weak
 * listener, which passes "checked" changes on to propertyChange.
 */
package com.mathworks.mwswing;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 *  Adds an Action support ability to JCheckBoxMenuItem
 */
public class MJCheckBoxMenuItem
extends JCheckBoxMenuItem implements PropertyChangeListener
{
        private Action fAction = null;
        private PropertyChangeListener fActionPropertyListener;

    public MJCheckBoxMenuItem()
    {
        super();
    }

    public MJCheckBoxMenuItem(String label)
    {
        super();
        // Text is set after super() so that the '&' is stripped and the mnemonic is set.
        setText(label);
    }

    public MJCheckBoxMenuItem(Icon icon)
    {
        super(icon);
    }

    public MJCheckBoxMenuItem(String text, Icon icon)
    {
        super(icon);
        setText(text);
    }

    public MJCheckBoxMenuItem(String text, boolean b)
    {
        // The super constructor stores the raw text; setText then replaces it with the stripped
        // version and sets the mnemonic.
        super(text, b);
        setText(text);
    }

    public MJCheckBoxMenuItem(String text, Icon icon, boolean b)
    {
        super(text, icon, b);
        setText(text);
    }

    public MJCheckBoxMenuItem(Action action)
    {
        super();
        setAction(action);
    }

    public void setText(String text)
    {
        if (text == null)
        {
            super.setText(null);
            setMnemonic('\0');
        }
        else
        {
            super.setText(MJUtilities.exciseAmpersand(text));
            setMnemonic(MJUtilities.findMnemonic(text));
        }
    }

    public void setAction(Action a)
    {
      surrogateSetAction(a);
      // Only a non-null accelerator is applied; an action without one leaves any earlier
      // accelerator in place.
      KeyStroke ks = (a != null) ? (KeyStroke) a.getValue(MJAbstractAction.ACCELERATOR_KEY) : null;
      if ( ks != null )
          setAccelerator(ks);

      if (a instanceof MJAbstractAction)
      {
        // Copies the initial selection; later changes arrive through propertyChange on the
        // "checked" property, passed on by the listener from createActionPropertyListener.
        setSelected(((MJAbstractAction)a).isSelected());
        // Name the menu item after the action's component name
        String componentName = ((MJAbstractAction)a).getComponentName();
        if (componentName != null)
          setName(componentName + "MenuItem");
      }
    }

    public Action getAction()
    {
      return fAction;
    }

  /**
  * Set the Action for this MenuItem.
  */
  private void surrogateSetAction(Action newAction)
  {
    // Passing the current action again does nothing, so no listener is added twice.
    if (newAction != fAction)
    {
      Action oldAction = fAction;

      if (oldAction != null)
      {
        fAction = null;

        removeActionListener(oldAction);  // don't use fAction, it's null
        if (fActionPropertyListener != null)
          oldAction.removePropertyChangeListener(fActionPropertyListener);

        fActionPropertyListener = null;
      }

      fAction = newAction;
      // No tooltip is copied from SHORT_DESCRIPTION here.
      setText((newAction != null) ? (String)newAction.getValue(AbstractAction.NAME) : null);
      setIcon((newAction != null) ? (Icon)newAction.getValue(AbstractAction.SMALL_ICON) : null);

      // This overrides the mnemonic setText derived from the already stripped name. For example,
      // for an MJAbstractAction named "&Save", setText("Save") sets a mnemonic from "Save", and
      // MNEMONIC_KEY then replaces it. Plain Actions without the key get VK_UNDEFINED.
      Integer mnemonicKey = (newAction != null) ? (Integer)(newAction.getValue(MJAbstractAction.MNEMONIC_KEY)) : null;
      if (mnemonicKey == null)
        this.setMnemonic(KeyEvent.VK_UNDEFINED);
      else
        this.setMnemonic(mnemonicKey.intValue());

      setEnabled((newAction != null) ?
                 newAction.isEnabled() : true);

      if (newAction != null)
        addActionListener(newAction);

      // Unlike MJButton, no listener is created for a null action, so fActionPropertyListener
      // stays null after the action is cleared.
      if (newAction != null)
      {
        fActionPropertyListener = createActionPropertyListener(newAction);
        newAction.addPropertyChangeListener(fActionPropertyListener);
      }

      firePropertyChange("action", oldAction, newAction);
      revalidate();
      repaint();
    }
  }

  /**
   * Create a PropertyChangeListener for use in this component.
   * @return PropertyChangeListener a PropertyChangeListener instance which
   *         the component will register with the Action.
   */
  private PropertyChangeListener createActionPropertyListener(Action a) {
      return createWeakActionPropertyListener(new WeakReference<MJCheckBoxMenuItem>(this));
  }

  private static PropertyChangeListener createWeakActionPropertyListener(
          final WeakReference<MJCheckBoxMenuItem> ref) {
      return new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
              final String propertyName = e.getPropertyName();
              final MJCheckBoxMenuItem button = ref.get();
              // The item has been collected, so the listener unregisters itself from the action
              // that fired the event.
              if (button == null)
              {
                final Action action = (Action) e.getSource();
                action.removePropertyChangeListener(this);
              }
              else if (e.getPropertyName().equals(AbstractAction.NAME)) {
                  button.setText((String) e.getNewValue());
                  button.repaint();
              } else if (propertyName.equals("enabled")) {
                  button.setEnabled(((Boolean)e.getNewValue()).booleanValue());
                  button.repaint();
              } else if (e.getPropertyName().equals(AbstractAction.SMALL_ICON)) {
                  button.setIcon((Icon) e.getNewValue());
                  button.invalidate();
                  button.repaint();
              } else if (e.getPropertyName().equals(MJAbstractAction.MNEMONIC_KEY)){
                  // Expects an Integer as the new value, as MJAbstractAction.setName stores it.
                  button.setMnemonic(((Integer) e.getNewValue()).intValue());
                  button.repaint();
              } else if (e.getPropertyName().equals(MJAbstractAction.ACCELERATOR_KEY)){
                  button.setAccelerator( (KeyStroke) e.getNewValue() );
                  button.repaint();                  
              }
              // An MJAbstractAction's selection changes go to the item's own propertyChange.
              if (button != null && e.getSource() instanceof MJAbstractAction)
                  button.propertyChange(e);
          }
      };
  }


    public void propertyChange(PropertyChangeEvent e)
    {
      // MJAbstractAction.setSelected fires "checked" with a Boolean new value, which this call
      // mirrors onto the item's check state.
      if (e.getPropertyName().equals(MJAbstractAction.sSelectedProperty))
      {
        setSelected(((Boolean)e.getNewValue()).booleanValue());
      }
    }

}
