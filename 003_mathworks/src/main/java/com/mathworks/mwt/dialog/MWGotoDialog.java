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

/**
 * Goto Dialog.
 * This class displays the Goto Dialog. This is a modal Dialog.
 *
 * Note: This class handles events fired by the buttons (OK and Cancel) in the
 *       goto dialog.
 *
 * @see			 MWWindowActivater
 */
public class MWGotoDialog extends MWDialog implements ActionListener
{
  /**
   * The last entered line # of this dialog.
   */
  private int fLineNumber = 1;
  private MWButton fOK;
  private MWButton fCancel;
  private MWTextField fText;
  private Label fLabel;
  private Frame fFrame;
  private int fWidth;
  /**
   * Value getLineNumber returns after Cancel.
   */
  public static final int NO_LINE = -1;


  /**
   * Event handler for the window events.
   * Focuses the text field when the dialog is opened.
   */
  static class WindowEventHandler extends WindowAdapter
  {
    private MWGotoDialog fOwner;

    public void windowOpened(WindowEvent e)
    {
      // windowOpened fires only once per window, so focus is set only on first display.
      fOwner.fText.requestFocus();
    }

    WindowEventHandler(MWGotoDialog owner)
    {
      fOwner = owner;
    }
  }

  /**
   * Constructor - Create a Goto Dialog with the default line
   * number set to 1.
   */
  public MWGotoDialog(Frame frame)
  {
    this(frame, 1);
  }

  /**
   * Constructor - Create a Goto Dialog using the specified default
   * line number.
   */
  public MWGotoDialog(Frame frame, int defaultLineNumber)
  {
    super(frame, MWTranslate.intlString("labelGoto"), true);

    fFrame = frame;

    fLineNumber = defaultLineNumber;

    setLayout(new BorderLayout());
    setBackground(Decorations.getColor(1));

    // Main panel for Dialog.
    MWPanel panel = new MWPanel();
    panel.setOpaque(false);
    panel.setInsets(new Insets(7, 3, 3, 3));
    add(panel, BorderLayout.CENTER);

    panel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = 1;
    gbc.fill      = GridBagConstraints.HORIZONTAL;
    gbc.insets    = new Insets(2, 5, 3, 5);

    MWLabel label = new MWLabel(MWTranslate.intlString("labelLineNumber"));
    gbc.gridx = 0;
    gbc.gridy = 0;
    panel.add(label, gbc);

    fOK = new MWButton(MWTranslate.intlString("labelOK"));
    fOK.addActionListener(this);
    fOK.setDefault(true);
    gbc.gridx = 2;
    gbc.gridy = 0;
    panel.add(fOK, gbc);

    fCancel  = new MWButton(MWTranslate.intlString("labelCancel"));
    fCancel.addActionListener(this);
    gbc.gridx = 2;
    gbc.gridy = 1;
    panel.add(fCancel, gbc);

    // Starts with the default line, selected so typing replaces it.
    fText = new MWTextField(String.valueOf(fLineNumber), 10);
    fText.selectAll();
    fText.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.WEST;
    panel.add(fText, gbc);

    // Window Listener.
    addWindowListener(new WindowEventHandler(this));
    // Add the Listener so that the Active Dialog goes into focus.
    addWindowListener(new MWWindowActivater(this));

    pack();
    // Centred horizontally on the frame, with its middle at one third of the frame height.
    Rectangle bounds = fFrame.getBounds();
    bounds.x += (bounds.width / 2) - (this.getSize().width / 2);
    bounds.y += (bounds.height / 3) - (this.getSize().height / 2);
    this.setLocation(bounds.x, bounds.y);

    this.setResizable(false);

    if (PlatformInfo.isUnix())
      addComponentListener(new MWWindowResizer(this.getSize().width,
                                               this.getSize().height,
                                               this.getSize().width,
                                               this.getSize().height,
                                               false));

    // Lastly, show the Dialog.
    setVisible(true);
  }

  public void actionPerformed(ActionEvent ae)
  {
    String cmd = ae.getActionCommand();

    // Buttons are matched by translated label, so these keys must be the ones passed to MWButton.
    if(cmd.equals(MWTranslate.intlString("labelOK")))
    {
      String txt = fText.getText();

      try
      {
        // Stored before validation, so a rejected zero or negative value stays in fLineNumber
        // while the dialog remains open.
        fLineNumber = Integer.parseInt(txt);

        // Zero and negatives raise an alert. The dialog stays open with the text reselected for
        // correction.
        if(fLineNumber <= 0)
        {
          new MWAlert(fFrame,
                      MWTranslate.intlString("labelEditor"),
                      MWTranslate.intlString("labelError1"),
                      1);

          fText.requestFocus();
          fText.selectAll();

          return;
        }
      }
      catch(NumberFormatException nfe)
      {
        // Non-numeric text, empty text and values beyond int range, such as "12a" or "3000000000",
        // get the same alert.
        new MWAlert(fFrame, MWTranslate.intlString("labelEditor"), MWTranslate.intlString("labelError1"),
                    1);

        fText.requestFocus();
        fText.selectAll();
        return;
      }

      // Reached only with a positive line number.
      setVisible(false);
    }
    else if(cmd.equals(MWTranslate.intlString("labelCancel")))
    {
      fLineNumber = NO_LINE;
      setVisible(false);
    }
  }

  public int getLineNumber()
  {
    return fLineNumber;
  }

  public static void main(String args[])
  {
    Frame frame = new Frame("MATLAB Editor");
    frame.setVisible(true);
    frame.setBounds(500, 500, 500, 500);
    new MWGotoDialog(frame);
  }
}//class MWGotoDialog
