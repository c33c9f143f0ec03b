/*
 * Shows a dialog that asks for a line number and keeps it for the caller. The constructor builds a
 * label, a text field and OK and Cancel buttons, places the dialog over the parent frame and ends
 * by showing it; the superclass gets true, and the in-code comment marks this as a modal dialog,
 * so the caller reads getLineNumber once the constructor returns. actionPerformed is the listener
 * for both buttons and the field. OK closes the dialog only for a positive integer and otherwise
 * raises an alert, while Cancel stores NO_LINE.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MWGotoDialog extends MWDialog implements ActionListener {
  
  /**
   * Value getLineNumber returns after Cancel; it lies outside the accepted range of 1 and up.
   */
  public static final int NO_LINE = -1;
  
  public MWGotoDialog (Frame parent) {
    this(parent, 1);
  }
  
  public MWGotoDialog (Frame parent, int startAt) {
    super(parent, MWTranslate.intlString("labelGoto"), true);
    fFrame = parent;
    // Shown in the field and returned by getLineNumber until OK or Cancel replaces it.
    fLineNumber = startAt;
    
    setLayout(new BorderLayout());
    setBackground(Decorations.getColor(Decorations.DIALOG_BG));
    
    MWPanel day = new MWPanel();
    day.setOpaque(false);
    Insets insets = new Insets(7, 3, 3, 3);
    day.setInsets(insets);
    add(day, "Center");
    day.setLayout(new GridBagLayout());
    
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridwidth = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = new Insets(2, 5, 3, 5);
    
    MWLabel label = new MWLabel(MWTranslate.intlString("labelLineNumber"));
    constraints.gridx = 0;
    constraints.gridy = 0;
    day.add(label, constraints);
    
    fOK = new MWButton(MWTranslate.intlString("labelOK"));
    fOK.addActionListener(this);
    fOK.setDefault(true);
    constraints.gridx = 2;
    constraints.gridy = 0;
    day.add(fOK, constraints);
    
    fCancel = new MWButton(MWTranslate.intlString("labelCancel"));
    fCancel.addActionListener(this);
    constraints.gridx = 2;
    constraints.gridy = 1;
    day.add(fCancel, constraints);
    
    // The field starts with the starting line and is fully selected, so typing replaces it instead
    // of appending.
    fText = new MWTextField(String.valueOf(fLineNumber), 10);
    fText.selectAll();
    fText.addActionListener(this);
    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.anchor = GridBagConstraints.WEST;
    day.add(fText, constraints);
    
    addWindowListener(new WindowEventHandler(this));
    addWindowListener(new MWWindowActivater(this));
    pack();
    
    // Center horizontally over the parent, a third of the way down
    Rectangle bounds = fFrame.getBounds();
    // Centers horizontally and puts the dialog's middle a third of the way down the parent.
    // Example: parent at (500,500) sized 500x500 with a 200x90 dialog gives x = 500+250-100 = 650
    // and y = 500+166-45 = 621.
    bounds.x += bounds.width / 2 - this.getSize().width / 2;
    bounds.y += bounds.height / 3 - this.getSize().height / 2;
    setLocation(bounds.x, bounds.y);
    setResizable(false);
    
    if(PlatformInfo.isUnix()) {
      // On Unix a component listener is added, built from the packed width and height passed
      // twice.
      MWWindowResizer resizer = new MWWindowResizer(this.getSize().width, this.getSize().height,
      this.getSize().width, this.getSize().height, false);
      this.addComponentListener(resizer);
    }
    //
    // modal dialog only
    //
    setVisible(true);
  }
  
  /**
   * Gives the text field focus when the window opens, so the user can type without clicking.
   */
  static class WindowEventHandler extends WindowAdapter {
    private MWGotoDialog dialog;
    WindowEventHandler (MWGotoDialog adoptee) {
      dialog = adoptee;
    }
    
    public void windowOpened(WindowEvent e) {
      dialog.fText.requestFocus();
    }
    
  };
  
  public void actionPerformed (ActionEvent e) {
    String command = e.getActionCommand();
    // The branch is chosen by comparing the action command with the same translated strings used
    // for the button labels.
    if (command.equals(MWTranslate.intlString("labelOK"))) {
      String inputText = fText.getText();
      try {
        fLineNumber = Integer.parseInt(inputText);
        // Zero and negative numbers get the same error as text that does not parse. The early
        // return leaves the dialog open with the text reselected for correction.
        if (fLineNumber <= 0) {
          String error_string = MWTranslate.intlString("labelError1");
          new MWAlert(fFrame,
          MWTranslate.intlString("labelEditor"),
          error_string,
          1);
          fText.requestFocus();
          fText.selectAll();
          return;
        }
      }
      catch (NumberFormatException badNumber) {
        String errorMessage = MWTranslate.intlString("labelError1");
        new MWAlert(fFrame,
          MWTranslate.intlString("labelEditor"),
          errorMessage,
          1);
        fText.requestFocus();
        fText.selectAll();
        return;
      }
      // Hiding the dialog ends the modal show begun in the constructor.
      setVisible(false);
    }
    else if (command.equals(MWTranslate.intlString("labelCancel"))) {
      fLineNumber = NO_LINE;
      setVisible(false);
    }
  }
  
  public int getLineNumber() {
    return fLineNumber;
  }
  
  /**
   * The constructor body runs after this initializer, so startAt replaces this 1.
   */
  private int fLineNumber = 1;
  private MWButton fOK;
  private MWButton fCancel;
  private MWTextField fText;
  private Label fLabel;
  private Frame fFrame;
  private int fWidth;
  
  /**
   * Manual check: opens an empty frame and shows the dialog over it.
   */
  public static void main (String[] args) {
    Frame parent = new Frame("MATLAB Editor");
    parent.setVisible(true);
    parent.setBounds(500,500,500,500);
    new MWGotoDialog(parent);
  }
  
}
