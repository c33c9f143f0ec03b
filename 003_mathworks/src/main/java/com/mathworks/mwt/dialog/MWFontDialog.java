/*
 * Shows a FontPicker with OK and Cancel buttons inside an MWDialog that the constructor builds,
 * sizes, centres and makes visible. Pressing either button disposes the dialog through
 * closeWindow. getValue then returns the picker's font after OK, null after Cancel, or the font
 * passed in if neither button closed it. The MWWindowOwner methods other than closeWindow return
 * empty names and ignore activation.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.beans.editors.FontPicker;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MWFontDialog extends MWPanel implements MWWindowOwner
{
  /**
   * The labels are translated, but the action commands are the fixed strings "OK" and "Cancel", so
   * FontActionListener does not depend on the translated text.
   */
  private static final String OK = MWTranslate.intlString("labelOK");
  private static final String CANCEL = MWTranslate.intlString("labelCancel");

  private MWDialog fDialog;
  private FontPicker fOntEditor;
  private Font fTheFont;

  public MWFontDialog(Frame currentFrame, Font theFont)
  {
    fOntEditor = new FontPicker(theFont);
    FontActionListener actionListener = new FontActionListener();

    fTheFont = theFont;

    fDialog = new MWDialog(currentFrame, true);

    setLayout(new BorderLayout());

    // Add the buttons panel at the bottom
    MWPanel buttonPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
    MWButton okButton = new MWButton(OK);
    okButton.addActionListener(actionListener);
    okButton.setActionCommand("OK");
    buttonPanel.add(okButton);

    MWButton cancelButton = new MWButton(CANCEL);
    cancelButton.addActionListener(actionListener);
    cancelButton.setActionCommand("Cancel");
    buttonPanel.add(cancelButton);

    add(fOntEditor,BorderLayout.CENTER);
    add(buttonPanel,BorderLayout.SOUTH);

    fDialog.add(this,BorderLayout.CENTER);

    fDialog.setResizable(false);

    // On this platform the size is the panel's preferred size plus the frame's insets (zero when
    // there is no frame); everywhere else pack() sizes the dialog.
    if (PlatformInfo.getPlatform() == 2)
    {
      // on this platform, allow space for the frame's titlebar and border
      Dimension size = this.getPreferredSize();
      Insets borderInsets = (currentFrame != null) ? currentFrame.getInsets() : new Insets(0,0,0,0);
      size.width += borderInsets.left + borderInsets.right;
      size.height += borderInsets.top + borderInsets.bottom;
      fDialog.setSize(size);
    }
    else
      fDialog.pack();
    centerDialog();
    fDialog.setVisible(true);
  }


  public void setActive(boolean isActive)
  {
    // no-op
  }

  /**
   * Always returns 0.
   */
  public int closeWindow()
  {
    fDialog.dispose();
    return 0;
  }


  public String getShortName()
  {
    return "";
  }

  public String getLongName()
  {
    return "";
  }


  public Font getValue()
  {
    return fTheFont;
  }


  private void centerDialog()
  {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension decSize = fDialog.getSize();

    // Determine where to position so that we are centered.
    int x = (screenSize.width - decSize.width)/2;
    // For example, a 1280x1024 screen and a 400x300 dialog give (440, 362).
    int y = (screenSize.height - decSize.height)/2;


    // Position it.
    fDialog.setLocation(x,y);
  }

  //===============================================================================
  class FontActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      if (e.getActionCommand().equals("OK"))
      {
        // The dialog is disposed first and the result recorded afterwards, so getValue reflects
        // the button that was pressed.
        closeWindow();
        fTheFont = fOntEditor.getSelectedFont();
      }
      else if (e.getActionCommand().equals("Cancel"))
      {
        closeWindow();
        fTheFont = null;
      }
    }
  }
}
