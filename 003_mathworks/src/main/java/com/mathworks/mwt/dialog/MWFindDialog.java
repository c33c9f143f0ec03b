package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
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
 * Create a Find Dialog.
 * This class displays the Find Dialog. This is a modal Dialog.
 * Through the interface of this class, we can set various find options.
 * 1. MATCH CASE  : Do a case sensitive search.
 * 2. WRAP AROUND : Continue the search from the other end.
 * 3. WHOLE WORD  : Search for a word.
 * 4. REVERSE     : Search in the reverse direction.
 *
 * Note: This class handles events fired by the buttons (Find Next and Cancel) in the
 *       find dialog.
 * There is no support of regular expressions.
 */
public class MWFindDialog extends MWDialog implements ActionListener
{
  /**
   * Bit flags combined with | in the options argument. getOptions reports MATCH_CASE, WRAP_AROUND
   * and WHOLE_WORD.
   */
  public static final int MATCH_CASE = 1 << 0;
  public static final int WRAP_AROUND = 1 << 1;
  public static final int WHOLE_WORD = 1 << 2;
  public static final int REVERSE = 1 << 3;

  private String fFindString;
  private MWButton fFindButton;
  private MWButton fCancel;
  private MWCheckbox fMatchCase;
  private MWCheckbox fWrapAround;
  private MWCheckbox fWholeWord;
  private MWTextField fText;
  private Label fLabel;
  private int fWidth;

  /**
   * Event handler for the window events.
   */
  static class WindowEventHandler extends WindowAdapter
  {
    private MWFindDialog fOwner;

    /**
     * Focus the text field when the dialog is activated.
     */
    public void windowActivated(WindowEvent e)
    {
      // Runs on every activation, so focus returns to the text field each time the dialog comes to
      // the front.
      fOwner.fText.requestFocus();
    }

    WindowEventHandler(MWFindDialog owner)
    {
      fOwner = owner;
    }
  }

  /**
   * Modal: the constructor blocks at the final setVisible(true) until Find Next, Enter or Cancel
   * hides the dialog. Read getText and getOptions afterwards.
   */
  public MWFindDialog(Frame frame, String findString, int options)
  {
    super(frame, MWTranslate.intlString("labelFind"), true);

    fFindString = findString;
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

    fFindButton = new MWButton(MWTranslate.intlString("labelFindNext"));
    fFindButton.addActionListener(this);
    fFindButton.setDefault(true);
    gbc.gridx = 3;
    gbc.gridy = 0;
    panel.add(fFindButton, gbc);

    fCancel  = new MWButton(MWTranslate.intlString("labelCancel"));
    fCancel.addActionListener(this);
    gbc.gridx = 3;
    gbc.gridy = 1;
    panel.add(fCancel, gbc);

    fMatchCase = new MWCheckbox(MWTranslate.intlString("labelMatchCase"));
    fMatchCase.setState((options & MATCH_CASE) != 0);
    gbc.gridx = 0;
    gbc.gridy = 1;
    panel.add(fMatchCase, gbc);

    fWholeWord = new MWCheckbox(MWTranslate.intlString("labelWholeWord"));
    fWholeWord.setState((options & WHOLE_WORD) != 0);
    gbc.gridx = 1;
    gbc.gridy = 1;
    panel.add(fWholeWord, gbc);

    fWrapAround = new MWCheckbox(MWTranslate.intlString("labelWrapAround"));
    fWrapAround.setState((options & WRAP_AROUND) != 0);
    gbc.gridx = 2;
    gbc.gridy = 1;
    panel.add(fWrapAround, gbc);

    MWLabel label = new MWLabel(MWTranslate.intlString("labelFindWhat"));
    gbc.gridx = 0;
    gbc.gridy = 0;
    panel.add(label, gbc);
    // Set after the label is added, so only the text field is anchored west.
    gbc.anchor = GridBagConstraints.WEST;

    gbc.gridwidth = 2;
    fText = new MWTextField(fFindString, 20);
    // Pre-selected so typing replaces the previous search string.
    fText.selectAll();
    fText.addActionListener(this);
    gbc.gridx = 1;
    gbc.gridy = 0;
    panel.add(fText, gbc);

    // Window Listener.
    addWindowListener(new WindowEventHandler(this));
    // Add the Listener so that the Active Dialog goes into focus.
    addWindowListener(new MWWindowActivater(this));

    pack();
    // Centred horizontally on the frame, with its middle at one third of the frame height. Frame
    // y=500, height 500, dialog 100 high: y = 500 + 166 - 50 = 616.
    Rectangle bounds = frame.getBounds();
    bounds.x += (bounds.width / 2) - (this.getSize().width / 2);
    bounds.y += (bounds.height / 3) - (this.getSize().height / 2);
    this.setLocation(bounds.x, bounds.y);

    this.setResizable(false);

    // On Unix the packed size is passed as every size argument.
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
    // Enter in the text field acts like Find Next.
    if(ae.getSource() instanceof MWTextField)
    {
      fFindString = fText.getText();
      setVisible(false);
      return;
    }

    String cmd = ae.getActionCommand();

    // Buttons are matched by translated label, so these keys must be the same ones passed to
    // MWButton.
    if(cmd.equals(MWTranslate.intlString("labelFindNext")))
    {
      fFindString = fText.getText();
      setVisible(false);
    }
    else if(cmd.equals(MWTranslate.intlString("labelCancel")))
    {
      // Cancel leaves an empty string, which callers cannot tell apart from an empty search.
      fFindString = "";
      setVisible(false);
    }

    return;
  }

  public String getText()
  {
    return fFindString;
  }

  public int getOptions()
  {
    int options = 0;

    if(fMatchCase.getState())
      options += MATCH_CASE;
    if(fWrapAround.getState())
      options += WRAP_AROUND;
    if(fWholeWord.getState())
      options += WHOLE_WORD;

    return options;
  }

  public static void main(String args[])
  {
    Frame frame = new Frame("MATLAB Editor");
    frame.setVisible(true);
    frame.setBounds(500, 500, 500, 500);
    new MWFindDialog(frame, "findstring", 0);
  }
}//class MWFindDialog
