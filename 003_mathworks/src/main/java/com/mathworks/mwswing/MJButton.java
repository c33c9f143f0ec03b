/*
 * Swing button whose text carries a '&' mnemonic marker, which setText strips and turns into the
 * mnemonic through MJUtilities. An optional fly-over mode hides the border until the mouse enters;
 * each constructor installs the FlyOverListener that drives it through doCustomSetup. setAction
 * keeps its own action binding: surrogateSetAction copies the action's name, icon, enabled state
 * and tip, registers the action as an ActionListener, and attaches a listener that holds the
 * button only weakly. MJAbstractAction extras, such as the button-only icon, the component name
 * and hiding text on a toolbar, are applied after that binding.
 */
package com.mathworks.mwswing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 *  Button that takes its mnemonic from a '&amp;' in its text,
 *  can have a fly-over appearance and supports MJAbstractAction.
 */
public class MJButton
extends JButton
implements PropertyChangeListener
{
  // When true, the border is only painted while the mouse is over the button.
  protected boolean fFlyOverAppearance = false;
  /**
   * Read by isFocusTraversable. setFocusTraversable sets it together with the
   * request-focus-enabled flag.
   */
  protected boolean fAcceptFocus = true;

  /**
   * Held here instead of in JButton's own action property; getAction returns this field.
   */
  private Action fAction = null;
  private PropertyChangeListener fActionPropertyListener;

  public MJButton()
  {
    super();
    doCustomSetup();
  }

  public MJButton(Icon icon)
  {
    super(icon);
    doCustomSetup();
  }

  public MJButton(String text)
  {
    super();
    // Text is set after super() so that it passes through this class's setText, which strips the
    // '&' and sets the mnemonic.
    setText(text);
    doCustomSetup();
  }

  public MJButton(String text, Icon icon)
  {
    super(icon);
    setText(text);
    doCustomSetup();
  }

  public MJButton(Action action)
  {
    super();
    setAction(action);
    doCustomSetup();
  }

  protected void doCustomSetup()
  {
    // Uses the field's current value; it is false at construction, so a new button paints its
    // border until setFlyOverAppearance(true) is called.
    setBorderPainted(!fFlyOverAppearance);
    addMouseListener(new FlyOverListener(this));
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
      // For example, "&Save" is shown as "Save", with the mnemonic taken from findMnemonic on the
      // unstripped text.
      super.setText(MJUtilities.exciseAmpersand(text));
      setMnemonic(MJUtilities.findMnemonic(text));
    }
  }

  public void setFlyOverAppearance(boolean state)
  {
    fFlyOverAppearance = state;
    setBorderPainted(!fFlyOverAppearance);
  }

  public void setFocusTraversable(boolean state)
  {
    fAcceptFocus = state;
    setRequestFocusEnabled(state);
  }

  public boolean hasFlyOverAppearance()
  {
    return fFlyOverAppearance;
  }

  public boolean isFocusTraversable()
  {
    return fAcceptFocus;
  }

  public void setAction(Action a)
  {
    // This copies text from the action's NAME, so text is cleared again below when the parent is
    // an MJToolBar.
    surrogateSetAction(a);

    if (a instanceof MJAbstractAction)
    {
      //Action may have an alternate icon to show in icon-only case
      Icon alt = ((MJAbstractAction)a).getButtonOnlyIcon();
      // A button-only icon replaces the SMALL_ICON that surrogateSetAction just set.
      if (alt != null)
      {
        this.setIcon(alt);
      }
      // Name the button after the action's component name
      String componentName = ((MJAbstractAction)a).getComponentName();
      if (componentName != null)
        setName(componentName + "Button");
    }

    // Buttons on a toolbar show no text
    if (getParent() instanceof MJToolBar)
      setText(null);
  }

  public Action getAction()
  {
    return fAction;
  }

  /**
  * Set the Action for this button.
  */
  private void surrogateSetAction(Action newAction)
  {
    // Passing the current action again does nothing, so the listeners are never registered twice.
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
      // A null action resets text, icon and tip to null and leaves the button enabled.
      setText((newAction != null) ?
                (String)newAction.getValue(AbstractAction.NAME) : null);
      setIcon((newAction != null) ?
                (Icon)newAction.getValue(AbstractAction.SMALL_ICON) : null);
      setEnabled((newAction != null) ?
                 newAction.isEnabled() : true);
      setToolTipText((newAction != null) ?
                 (String)newAction.getValue(AbstractAction.SHORT_DESCRIPTION) : null);
      if (newAction != null)
        addActionListener(newAction);

      // A listener is created even for a null action, but it is only registered with a non-null
      // one.
      fActionPropertyListener = createActionPropertyListener(newAction);
      if (newAction != null)
        newAction.addPropertyChangeListener(fActionPropertyListener);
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
      // The argument is unused. The listener reaches the button only through a WeakReference, so
      // the action's listener list does not keep the button reachable.
      return createWeakActionPropertyListener(new WeakReference<MJButton>(this));
  }

  private static PropertyChangeListener createWeakActionPropertyListener(
          final WeakReference<MJButton> ref) {
      return new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
              final String propertyName = e.getPropertyName();
              final MJButton button = ref.get();
              // Once the button has been collected, the listener removes itself from the action
              // that sent the event and does nothing else.
              if (button == null)
              {
                final Action action = (Action) e.getSource();
                action.removePropertyChangeListener(this);
              }
              else if (e.getPropertyName().equals(AbstractAction.NAME)) {
                  button.setText((String) e.getNewValue());
                  button.repaint();
              } else if (e.getPropertyName().equals(AbstractAction.SHORT_DESCRIPTION)) {
                  button.setToolTipText((String) e.getNewValue());
              } else if (propertyName.equals("enabled")) {
                  button.setEnabled(((Boolean)e.getNewValue()).booleanValue());
                  button.repaint();
              } else if (e.getPropertyName().equals(AbstractAction.SMALL_ICON)) {
                  button.setIcon((Icon) e.getNewValue());
                  button.invalidate();
                  button.repaint();
              }
              // An MJAbstractAction's "buttonIcon" and its name while on a toolbar go to the
              // button's own propertyChange.
              if (button != null && e.getSource() instanceof MJAbstractAction)
                  button.propertyChange(e);
          }
      };
  }

  /**
   * Receives events passed on by the weak listener. For a NAME change on a toolbar, the weak
   * listener first sets the new text, then this call clears it again.
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    if (e.getPropertyName().equals("buttonIcon")) {
      setIcon((Icon)e.getNewValue());
    } else if (e.getPropertyName().equals(AbstractAction.NAME)
               && getParent() instanceof MJToolBar) {
      setText(null);
    }
  }

  // paints the border only while the mouse is over a fly-over button
  private static class FlyOverListener extends MouseAdapter {
      private MJButton owner;
      boolean fIsOverButton=false;

      FlyOverListener(MJButton _button)
      {
          super();
          owner = _button;
      }

      public void mouseEntered(MouseEvent e) {
          fIsOverButton=true;
          // The border appears on entry only in fly-over mode, only while the button is enabled,
          // and only if the left button is not held.
          if (owner.fFlyOverAppearance && owner.isEnabled() && !SwingUtilities.isLeftMouseButton(e)) {
              owner.setBorderPainted(true);
              owner.invalidate();
          }
      }

      public void mouseExited(MouseEvent e) {
          fIsOverButton=false;
          if (owner.fFlyOverAppearance && owner.isBorderPainted() && !SwingUtilities.isLeftMouseButton(e)) {
              owner.setBorderPainted(false);
              owner.invalidate();
          }
      }

      /**
       * If the mouse left while the left button was held, mouseExited kept the border; this
       * release, arriving with fIsOverButton false, hides it.
       */
      public void mouseReleased(MouseEvent e) {
    	  if (owner.fFlyOverAppearance && !fIsOverButton && owner.isBorderPainted())
          {
              owner.setBorderPainted(false);
              owner.invalidate();
          }
      }
  };

}
