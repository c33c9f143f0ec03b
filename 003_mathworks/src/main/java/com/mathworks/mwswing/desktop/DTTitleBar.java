/*
 * Small caption panel for a DTClientFrame, holding a bold title label, a pop-out button and a
 * close button. Both buttons report to the client frame, told apart by their action command
 * strings. The panel has no layout manager, so the setBounds and setSize overrides place the
 * children from the new width and height. setActive switches between active and inactive caption
 * colours. The dock manager is hooked in or out as a mouse listener by addDockListeners and
 * removeDockListeners, which the owner must call in pairs.
 */
package com.mathworks.mwswing.desktop;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

class DTTitleBar extends JPanel
{
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwswing.desktop.resources.RES_Desktop");

    private MWButton fCloseButton;
    private MWButton fPopOutButton;
    private JLabel fTitleBarLabel;
    
    private DTClientFrame fClientFrame;
    
    DTTitleBar(DTClientFrame pFrame)
    {
        JPanel title = null;
        JPanel titleLabel = null;
        
        // With a null layout, children get bounds only from layout(), so both setBounds and
        // setSize must keep calling it.
        setLayout(null);
        
        fClientFrame = pFrame;
        fTitleBarLabel = new JLabel();
        this.add(fTitleBarLabel);
            
        // Appearance 0 uses SansSerif; any other value uses Dialog, both bold at size 10.
        if (PlatformInfo.getAppearance() != 0)
        {
            fTitleBarLabel.setFont(new Font("Dialog", Font.BOLD, 10));
        }
        else
        {
            fTitleBarLabel.setFont(new Font("SansSerif", Font.BOLD, 10));
        }
            
        MWImageResource ir2 = new MWImageResource("/com/mathworks/mwt/resources/undock.gif");
        fPopOutButton = new MWButton(ir2);
        fPopOutButton.setActionCommand("pop out");
        fPopOutButton.addActionListener(pFrame);
        fPopOutButton.setFocusBehavior(false);
        ((Component)fPopOutButton).setName("popoutbutton");
        this.add((Component)fPopOutButton);
        // The tooltip area is the button's current bounds moved to the origin, so it is taken
        // relative to the button itself.
        Rectangle rr = ((Component)fPopOutButton).getBounds();
        rr.y = 0; rr.x = 0;
        new MWToolTip(fPopOutButton, sRes.getString("tooltip.UndockfromDesktop"), rr);
            
        MWImageResource ir1 = new MWImageResource("/com/mathworks/mwt/resources/closebox.gif");
        fCloseButton = new MWButton(ir1);
        fCloseButton.setActionCommand("close");
        fCloseButton.addActionListener(pFrame);
        fCloseButton.setFocusBehavior(false);
        ((Component)fCloseButton).setName("closebutton");
        this.add((Component)fCloseButton);
        Rectangle r = ((Component)fCloseButton).getBounds();
        r.y = 0; r.x = 0;
        new MWToolTip(fCloseButton, sRes.getString("tooltip.Close"), r);

        // A new title bar starts in the inactive colours until the frame calls setActive(true).
        setActive(false);
    }

    void addDockListeners()
    {
        if ( fClientFrame != null )
        {
            DTDockManager dockManager = fClientFrame.getDTContainer().getDockManager();
            
            if ( dockManager != null )
            {
                // Both the label and the panel get the listener, so a press or drag on the title
                // text or on the bare background reaches the dock manager.
                fTitleBarLabel.addMouseListener(dockManager);
                fTitleBarLabel.addMouseMotionListener(dockManager);
                this.addMouseListener(dockManager);
                this.addMouseMotionListener(dockManager);
            }
        }
    }

    /**
     * Removes exactly the four registrations made by addDockListeners, looking the dock manager up
     * again through the client frame's container.
     */
    void removeDockListeners()
    {    
        if ( fClientFrame != null )
        {
            DTDockManager dockManager = fClientFrame.getDTContainer().getDockManager();
            
            if ( dockManager != null )
            {
                fTitleBarLabel.removeMouseListener(dockManager);
                fTitleBarLabel.removeMouseMotionListener(dockManager);
                this.removeMouseListener(dockManager);
                this.removeMouseMotionListener(dockManager);
            }
        }
    }

    public void setActive(boolean active)
    {
	if (active)
	{
	    Color background = Decorations.getColor(Decorations.ACTIVE_CAPTION_BG);
	    super.setBackground( background );
	    fTitleBarLabel.setBackground(background);
	    fTitleBarLabel.setForeground(Decorations.getColor(Decorations.ACTIVE_CAPTION_TEXT) );
	}
	else
	{
	    Color background = Decorations.getColor(Decorations.INACTIVE_CAPTION_BG);
	    super.setBackground( background );
	    fTitleBarLabel.setBackground(background);
	    fTitleBarLabel.setForeground(Decorations.getColor(Decorations.INACTIVE_CAPTION_TEXT) );
	}	
	repaint();
    }

    /**
     * Fixed at 100 by 20 whatever the title length; the height sets the button sizes through
     * layout().
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(100,20);
    }

    public void setTitle(String pTitle)
    {
        fTitleBarLabel.setText(pTitle);
        repaint();
    }

    public void setBounds(int pX, int pY, int pW, int pH)
    {
	super.setBounds(pX, pY, pW, pH);
        layout(pW, pH);
    }

    public void setSize(int pW, int pH)
    {
        super.setSize(pW, pH);
        layout(pW, pH);
    }

    private void layout(int pW, int pH)
    {
        // Buttons are square slots of width pH at the right edge. For 100 by 20, the label gets
        // (3,3,51,11), pop-out (62,2,17,15) and close (81,2,17,15), leaving a 2-pixel right
        // margin. A width under 2·pH+9 gives the label a negative width.
        fTitleBarLabel.setBounds(3, 3, pW - pH - pH -3 -3 -3, pH - 3 -3 -3);
        ((Component)fPopOutButton).setBounds(pW - pH - pH + 2, 2, pH - 3, pH - 5);
        ((Component)fCloseButton).setBounds(pW - pH + 1, 2, pH - 3, pH - 5);
    }
    
    
    /**
     * Paints the title bar and its bottom border line.
     * @param g the graphics context for drawing
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        Dimension s = getSize();
        
        // Drawn after super.paint so the one-pixel CONTROL-coloured line on the bottom row lies
        // over any child.
        g.setColor( Decorations.getColor(Decorations.CONTROL) );
        g.drawLine( 0, s.height-1, s.width, s.height-1 );
    }
}
