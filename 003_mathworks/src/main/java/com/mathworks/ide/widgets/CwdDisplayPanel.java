package com.mathworks.ide.widgets;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSizeComponentToFit;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class CwdDisplayPanel extends MWPanel implements MWSizeComponentToFit
{
  private static final ResourceBundle sRes =
             ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");

  private CwdDisplay fCwdDisplay;
  private MWButton fCwdButton;
  private Matlab fMatlab;

    //---------------------------------------------------------------------------
    private static class CWDButton extends MWButton
    {
        private CwdDisplayPanel owner = null;

        public CWDButton(CwdDisplayPanel owner, String s)
        {
            super(s);
            this.owner = owner;
        }

      /**
       * The height of 1 keeps the button from enlarging the panel's preferred height. BorderLayout
       * still stretches it to the panel's height at the east edge.
       */
      public Dimension getPreferredSize()
      {
        Dimension size = getMinimumSize();
        size.height = 1;
        return size;
      }

    }

    private class CWDButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // An ACTION_PERFORMED command longer than one character is run in MATLAB as cd('...'),
            // with single quotes escaped by quoteSingleQuotes.
            if (e.getID() == ActionEvent.ACTION_PERFORMED)
            {
                String cmdstr = e.getActionCommand();
                if (cmdstr != null && cmdstr.length() > 1)
                    fMatlab.evalConsoleOutput("cd('" +
                        StringUtils.quoteSingleQuotes(cmdstr) + "');");
            }
            else
            {
              // Other event ids from the button open the folder chooser, which reports back to
              // this same listener.
              if (e.getSource() == fCwdButton)
                MJFolderChooser.browseForFolder(fCwdButton, sRes.getString("SelectDirectory"), this);
            }
        }
    }

  //---------------------------------------------------------------------------
  public CwdDisplayPanel(boolean showDirString)
  {
    this(showDirString, null);
  }

  //---------------------------------------------------------------------------
  public CwdDisplayPanel(boolean showDirString, MWCommandCenter commandCenter)
  {
    setLayout(new BorderLayout(5, 5));

    // Add the cwd display
    fCwdDisplay = new CwdDisplay(null, commandCenter, false, showDirString);
    fCwdDisplay.setName("CwdDisplay");
    // Plain SansSerif at 11 points, passed down to both the label and the combo by
    // CwdDisplay.setFont.
    fCwdDisplay.setFont(new Font("SansSerif", 0, 11));
    add(fCwdDisplay, BorderLayout.CENTER);

    // Add the change directory button
    fCwdButton = new CWDButton(this, "...");
    fCwdButton.addActionListener(new CWDButtonListener());
    new MWToolTip(fCwdButton, sRes.getString("BrowseforFolder"));
    add(fCwdButton, BorderLayout.EAST);

        // Used to run the cd command for a chosen folder
        fMatlab = new Matlab();
  }

    //---------------------------------------------------------------------------
    public CwdDisplay getCwdDisplay()
    {
      return fCwdDisplay;
    }

    //---------------------------------------------------------------------------
    /**
     * Associates the specified font with this component.
     * Embedded components dont inherit fonts from their parents.
     * We have to explicitly propagate down.
     * @param font the font to be set
     */
    public void setFont(Font font)
    {
      // Only the display receives the font. The browse button keeps its own.
      fCwdDisplay.setFont(font);
    }

  //---------------------------------------------------------------------------
  /**
   * DTMenuBar wants to move menu items from the top level "Edit" dropdown into the
   * normal "Edit" dropdown menu.  We have to do the same for the cwd combo edit menu.
   * This method makes that happen.  (menubar is returned for convenience only)
   */
  public MWMenuBar mergeMenus(MWMenuBar menubar)
  {
    // Only the first DTMenu labelled with either Edit key receives cut, copy, paste and command
    // 1060. These are bound to the display's command center. If no menu matches, the menubar is
    // returned unchanged.
    for (int i = 0; i < menubar.getMenuCount(); i++)
    {
      MWMenu menu = menubar.getMenu(i);
      if (menu instanceof DTMenu)
      {
        DTMenu dtmenu = (DTMenu)menu;
        if (dtmenu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")) ||
            dtmenu.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand")))
        {
          dtmenu.addMenuItem(fCwdDisplay.getCommandCenter(), 900);   // cut
          dtmenu.addMenuItem(fCwdDisplay.getCommandCenter(), 910);   // copy
          dtmenu.addMenuItem(fCwdDisplay.getCommandCenter(), 920);   // paste
          dtmenu.addMenuItem(fCwdDisplay.getCommandCenter(), 1060);
          break;
        }
      }
    }
    return menubar;
  }
}
