package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Extension of EditfieldWidget that handles Edit Areas
 * rather than single-line Edit Fields.
 *
 * The primary difference between EditareaWidget and
 * EditfieldWidget is that EditareaWidget uses a multi-line
 * text area whose scrollbar styles can be set.
 */
public class EditareaWidget extends EditfieldWidget {

  /**
   * Style in which horizontal or vertical scrollbars
   * are never used.
   * Function in setHScrollStyle(int) and setVScrollStyle(int).
   * @see #setHScrollStyle(int)
   * @see #setVScrollStyle(int)
   */
  public static final int SCROLLBAR_NEVER = 1;

  /**
   * Style in which horizontal or vertical scrollbars
   * are always shown.
   * Function in setHScrollStyle(int) and setVScrollStyle(int).
   * @see #setHScrollStyle(int)
   * @see #setVScrollStyle(int)
   */
  public static final int SCROLLBAR_ALWAYS = 2;

  /**
   * Constructs an EditareaWidget holding a vector of strings.
   * @param aPropertyName the name of the property to which this widget is bound.
   */
  public EditareaWidget(String aPropertyName) {
    // By default each line of the area becomes one string of a string vector.
    this(aPropertyName, TYPE_STRING_VECTOR);
  }
  
  /**
   * Constructs an EditareaWidget with the given data type.
   * @param aPropertyName the name of the property to which this widget is bound.
   * @param aType the type of data this edit area contains.
   */
  public EditareaWidget(String aPropertyName, int aType) {
    // The superclass constructor calls makeTextComponent, so that override runs before this
    // constructor's body and must not rely on state set here.
    super(aPropertyName, aType);
  }

  /**
   * Creates the text area object.
   * @return the text area object.
   */
  protected MWTextComponent makeTextComponent() {
      // Unlike the text field, no action listener is attached; edits commit on Control-Enter or
      // when focus is lost.
      MWTextComponent retcomp = new MWTextArea();
      retcomp.addKeyListener(new ControlEnterKeyListener(this));
      return retcomp;
  }

  /**
   * Sets the vertical scrollbar style of this widget.
   * @param iStyle the style to use
   * @see #SCROLLBAR_NEVER
   * @see #SCROLLBAR_ALWAYS
   */
  public void setVScrollStyle(int iStyle) {
    fControl.setVScrollStyle(iStyle);
  }

  /**
   * Sets the horizontal scrollbar style of this widget.
   * @param iStyle the style to use
   * @see #SCROLLBAR_NEVER
   * @see #SCROLLBAR_ALWAYS
   */
  public void setHScrollStyle(int iStyle) {
    fControl.setHScrollStyle(iStyle);
  }

  /**
   * Sets the number of characters per line allowed by the text area.
   * @param iNumColumns the number of columns to display.
   */
  public void setNumColumns(int iNumColumns) {
    ((MWTextArea)fControl).setColumns(iNumColumns);
  }

  /**
   * Sets the number of lines to be displayed by the text area.
   * @param iNumRows the number of rows.
   */
  public void setNumRows(int iNumRows) {
    ((MWTextArea)fControl).setRows(iNumRows);
  }

  /**
   * A Key Listener handles the Control-Enter key sequence
   * which means "commit" the edit area.
   */
  private static class ControlEnterKeyListener extends KeyAdapter {
      public void keyPressed(KeyEvent e) {
          // Only Control-Enter commits; all other keys, plain Enter included, are left to the text
          // area.
          if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_ENTER)) {
              widget.updateFromText();
          }
      }

      ControlEnterKeyListener(EditareaWidget aWidget) {
          widget = aWidget;
      }

      private EditareaWidget widget;
  }
}
