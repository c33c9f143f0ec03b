/*
 * Lays out a CwdDisplay in the center and, on Windows only, a narrow "..." button on the right
 * that opens a native folder dialog. The button's listener both starts that dialog and receives
 * its result, an ACTION_PERFORMED event whose action command is the chosen folder. That folder is
 * sent to Matlab as a quoted cd command. mergeMenus adds the display's cut, copy, paste and
 * select-all commands to the Edit menu of a desktop menu bar.
 */
package com.mathworks.ide.widgets;

import com.mathworks.ide.desktop.DTMenu;
import com.mathworks.ide.desktop.DTMenuBar;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuBar;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSizeComponentToFit;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

public class CwdDisplayPanel extends MWPanel implements MWSizeComponentToFit
{
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.ide.widgets.resources.RES_Widgets");																																																												//$NON-NLS-1$

    private CwdDisplay fCwdDisplay;
    private MWButton fCwdButton;
    private Matlab fMatlab;

    public CwdDisplayPanel(boolean showLabel)
    {
        this(showLabel, null);
    }
    
    public CwdDisplayPanel(boolean showLabel, MWCommandCenter center)
    {
        super();
        
        setLayout(new BorderLayout(5, 5));
        
        // No Matlab is passed, so the display makes its own when one is available; a null center
        // makes it build a private command center.
        fCwdDisplay = new CwdDisplay(null, center, false, showLabel);
        fCwdDisplay.setFont(new Font("SanSerif", Font.PLAIN, 11));																																																										//$NON-NLS-1$
        add(fCwdDisplay, "Center");																																																													//$NON-NLS-1$
        
        if (PlatformInfo.isWindows())
        {
	        fCwdButton = new CWDButton(this, "...");																																																												//$NON-NLS-1$
    	    fCwdButton.addActionListener(new CWDButtonListener());  
        	  
        	new MWToolTip(fCwdButton, sRes.getString("BrowseforFolder"));																																																							//$NON-NLS-1$
        	
        	add(fCwdButton, "East");																																																																				//$NON-NLS-1$
        }
  	   
		// Created unconditionally, separate from the display's own Matlab, and used only for cd
		// commands that come from the folder dialog.
		fMatlab = new Matlab(new MWLooper("Cwd Browse Button"));																																																											//$NON-NLS-1$
    }


    private class CWDButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            if (event.getID() == ActionEvent.ACTION_PERFORMED)
            {
                String returnString = event.getActionCommand();
        
               // Results of length 0 or 1 are ignored. A longer path such as C:\it's is sent as
               // cd('C:\it''s');.
               if ((returnString != null) && (returnString.length() > 1))
        	   {
                 	 fMatlab.evalConsoleOutput(new StringBuffer("cd('").append(CwdDisplay.quoteQuotes(returnString)).append("');").toString());																																						//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-1$
        	   }
            }
			else if (event.getSource() == fCwdButton)
			{
				// Any other event from the button opens the dialog, with this listener as the
				// receiver of the chosen path.
				NativeJava.browseForFolder(fCwdButton, sRes.getString("SelectDirectory"), this);																																											//$NON-NLS-1$
			}
        }
    }

    private static class CWDButton extends MWButton
    {
        private CwdDisplayPanel owner;

        
        public CWDButton(CwdDisplayPanel owner, String label)
        {
            super(label);
            this.owner = owner;
        }

        
        public Dimension getPreferredSize()
        {
            // The east region of BorderLayout stretches the button to the row's height, so a
            // preferred height of 1 keeps the button from making the row taller while its width
            // stays at the minimum.
            Dimension d = getMinimumSize();
            d.height = 1;
            
            return d;
        }

    }


    public CwdDisplay getCwdDisplay()
    {
        return fCwdDisplay;
    }
    
		
	public void setFont(Font font)
	{
        fCwdDisplay.setFont(font);
	}
	
	
	public MWMenuBar mergeMenus(MWMenuBar menuBar)
    {
        for(int i=0; i < menuBar.getMenuCount(); i++)
        {
            MWMenu menu = menuBar.getMenu(i);

            if ((menu instanceof DTMenu))
            {
                DTMenu dtMenu = (DTMenu) menu;

                // Only the first DTMenu whose label matches either Edit string gets the items. If
                // none matches, the bar is returned unchanged.
                if (dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.Edit")) || dtMenu.getLabel().equals(DTMenuBar.sRes.getString("menu.EditNoAmpersand")))																																//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-1$
                {
                    // cut, copy, paste and select all
                    dtMenu.addMenuItem(fCwdDisplay.getCommandCenter(), 900);
                    dtMenu.addMenuItem(fCwdDisplay.getCommandCenter(), 910);
                    dtMenu.addMenuItem(fCwdDisplay.getCommandCenter(), 920);
                    dtMenu.addMenuItem(fCwdDisplay.getCommandCenter(), 1060);
                    break;
                }
            }
        }
        
        return menuBar;
    }
}
