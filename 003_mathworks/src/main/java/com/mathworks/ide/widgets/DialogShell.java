package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.dialog.DummyFrame;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.JPanel;

//---------------------------------------------------------------------------
public class DialogShell extends MWDialog implements ActionListener
//---------------------------------------------------------------------------
{
    private MWButton fDefaultButton;
    private Component fUserPanel;
    private String fUserPanelClassname;
    
    //---------------------------------------------------------------------------
    static final String RESDIR = "com.mathworks.ide.widgets.resources.";

    //---------------------------------------------------------------------------
    static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_Widgets");

    /**
     * @param parent
     * @param title
     */
    public DialogShell (Frame parent, String title, String userPanelClassname)
    {
            super(parent, title, true);
            
            // Sometimes we get here with parent == DummyFrame.  DummyFrame just messes
            // things up...
            if (parent instanceof com.mathworks.mwt.dialog.DummyFrame)
              parent = null;

            MWButton defaultButton = null;
            MWButton cancelButton = null;
            
            setLayout(new BorderLayout());

            // This is null when the class lookup or any check fails. The buttons are then centered
            // instead of right-aligned.
            fUserPanel = getUserPanel(userPanelClassname);
            fUserPanelClassname = (fUserPanel != null) ? userPanelClassname : null;

            int vPad = 8;
            int top = 0, bottom = 0;
            MWPanel pan = new MWPanel();
            if (fUserPanel != null)
                pan.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 0));
            else
                pan.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 0));
            // Puts 8 pixels above and below the button row, with no side inset.
            pan.setInsets(new Insets(vPad, top, vPad, bottom));
            add( BorderLayout.SOUTH, pan );

            String okStr = sRes.getString("dialogshell.ok");
            defaultButton = new MWButton(okStr);

            defaultButton.addActionListener( this );
            defaultButton.setActionCommand( "OK" );
            defaultButton.setDefault( true );

            String cancelStr = sRes.getString("dialogshell.cancel");
            cancelButton = new MWButton(cancelStr);

            cancelButton.addActionListener( this );
            cancelButton.setActionCommand( "Cancel" );

            pan.add( defaultButton );
            pan.add( cancelButton );

            // Kept so windowOpened can give it the initial focus.
            if (defaultButton != null && defaultButton.isDefault())
                fDefaultButton = defaultButton;

            MWPanel pan2 = new MWPanel(new BorderLayout());
            add( BorderLayout.CENTER, pan2 );

            // The user's panel goes just above the buttons, not in the center position.
            if (fUserPanel != null) {
                MWPanel panel = new MWPanel(new BorderLayout());
                panel.setInsets(new Insets(7, 10, 0, 8)); 
                panel.add(fUserPanel, BorderLayout.SOUTH);
                pan2.add( panel, BorderLayout.SOUTH );
            }
            // Packing must happen before getSize below, which reads the packed size.
            pack();

            // This mechanism will fail is the size of the fUserPanel changes.
            // We will need to look that up dynamically
            Rectangle r;
            if (parent == null)
            {
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                r = new Rectangle(0, 0, d.width, d.height);
            }
            else
                r = parent.getBounds();
            Dimension size = getSize();
            // Centers horizontally and places the dialog's middle a third of the way down, never
            // off the left or top edge. For example, parent x 100 and width 800 with dialog width
            // 300 gives x = 100 + 400 - 150 = 350.
            r.x = Math.max(0, r.x + (r.width / 2) - (size.width / 2));
            r.y = Math.max(0, r.y + (r.height / 3) - (size.height / 2));
            setBounds(r.x, r.y, size.width, size.height);

        // Platforms other than 2 just disable resizing. On platform 2 a resizer fixes minimum and
        // maximum at the packed size.
        if (PlatformInfo.getPlatform() != 2) {
            setResizable( false );
        } else {
            // Keep the dialog at its packed size
            this.addComponentListener(new MWWindowResizer(
                                            size.width, size.height, 
                                            size.width, size.height,
                                            false));
        }

    }

    /**
     * @param classname name to check
     * @return true if this classname's createPrefsPanel() and commitPrefsChanges() exist
     */
    public static boolean prefsMethodsExist(String classname)
    {
        boolean ret = false;
        try 
        {       
            Class c = Class.forName(classname);
            // getMethod throws for a missing public method rather than returning null, so a
            // missing method ends in the catch and the result is false.
            if ((c.getMethod("createPrefsPanel") != null) &&
                (c.getMethod("commitPrefsChanges", boolean.class) != null))
                ret = true;
        }
        catch (Exception e) 
        {
            // The caller has to get it right.
        }
        
        return ret;
    }

    /**
     * Getthe user panel -- this method hides the work of dynamically linking the panels
     * and  panel class names into MATLAB.
     * @return panel
     */
    private static java.awt.Component getUserPanel(String classname) {
        // createPrefsPanel must be public, static and take no arguments, since it is invoked
        // without a receiver. It must return an MWPanel or JPanel, and the class must also have a
        // public commitPrefsChanges(boolean). Otherwise the result is null.
        Component ret = null;
        // Get the containing class first
        try {
            Class c = Class.forName(classname); // Throws ClassNotFoundException
            if (c != null) {
                // Get and call the static method.
                Method m = c.getMethod("createPrefsPanel",(Class[]) null);
                if (m != null) {
                    Object oRet = m.invoke(null,(Object[]) null);
                    // Is the return type correct? A panel?
                    if (oRet instanceof MWPanel || oRet instanceof JPanel) 
                    {
                            // Ensure the commitPrefsChanges method is there.
                            Component panel = (Component)oRet;
                            Method f = c.getMethod("commitPrefsChanges",new Class[] { boolean.class });
                            if (f != null)
                                ret = panel;
                    }
                }
            }
        }
        // All exceptions fall through because it is mostly a classname lookup failure
        catch (Exception f) 
        {
            // intentionally null because we require this panel.
            ret = null;
        }
        
        return ret;
    }

    /**
     * Assume the method is there -- this should only be called on the PrefsPanel of the client
     * @param updateP true indicates update the prefs
     */
    private void commitChanges(boolean updateP) 
    {
        try {
            // The Class and Method checking is made when the fUserPanel gets initialized
            Class c = Class.forName(fUserPanelClassname);
            // The method is looked up on the class named at construction. It must be static
            // because it is invoked without a receiver.
            Method m = c.getMethod("commitPrefsChanges",new Class[] { boolean.class });
                m.invoke(null,new Object[] { new Boolean(updateP) });
        }
        catch (Exception f)
        {
            // hopefully these don't occur -- at the very least the Method was checked
            f.printStackTrace();
        }
    }

    
    //---------------------------------------------------------------------------
    public void windowOpened( WindowEvent e )
    //---------------------------------------------------------------------------
    {
        // Give the default button the focus
        if (fDefaultButton != null)
            fDefaultButton.requestFocus();
    }
    
    //---------------------------------------------------------------------------
    public void windowClosing( WindowEvent e )
    //---------------------------------------------------------------------------
    {
        // Closing the window commits with false, the same as Cancel.
        commitChanges(false); // false is really the default on windowClose
        setVisible(false);
    }

    //---------------------------------------------------------------------------
    public void processKeyEvent( KeyEvent e )
    //---------------------------------------------------------------------------
    {
        // Allow use of arrow keys to traverse dialog,
        // treat arrows like shift/unshift-Tab

        // Since its a pain to implement the traversal functionality already
        // present in the MWT layer, let's try to convert the key presses
        // into the corresponding cursor traversal keys
        if (e.getID() == KeyEvent.KEY_PRESSED && 
                e.getModifiers() == 0 && 
                !e.isConsumed())
            switch (e.getKeyCode())
            {
              // Only unconsumed key presses with no modifiers are converted. All other keys pass
              // through untouched.
              case KeyEvent.VK_LEFT:
              case KeyEvent.VK_UP:
                    // Change arrow keys to Shift-Tab
                e.setKeyCode(KeyEvent.VK_TAB);
                // The modifiers are replaced, not added to. They were 0, by the check above.
                e.setModifiers(KeyEvent.SHIFT_MASK);
                break;
              case KeyEvent.VK_RIGHT:
              case KeyEvent.VK_DOWN:
                    // Change directional key to Tab
                e.setKeyCode(KeyEvent.VK_TAB);
                break;
            }
        // Every event, converted or not, goes on to the superclass.
        super.processKeyEvent(e);
    }

    //---------------------------------------------------------------------------
    public void actionPerformed( ActionEvent e )
    //---------------------------------------------------------------------------
    {
        // Commands other than "OK" and "Cancel" are ignored.
        String cmd = e.getActionCommand();

        if (cmd.equals("OK"))
        {
            commitChanges(true); // the param indicates whether changes from dialog should be accepted
            setVisible(false);
        }
        else if( cmd.equals("Cancel") )
        {
            commitChanges(false); // the param indicates whether changes from dialog should be accepted
            setVisible(false);
        }
    }
    
}
