/*
 * Builds and shows a modal OK/Cancel alert, with the buttons along the bottom, the IconPanel on
 * the left and the message in the center, one label per line. The constructor sizes the dialog
 * from the widest line and the line count, places it over the parent and, as its last step, makes
 * it visible. OK and Cancel record the reply and hide the dialog. Closing the window hides it
 * without changing the reply, so getReply reports CANCEL unless OK was pressed. Arrow keys are
 * turned into focus moves, and key codes in fKeys can press the matching button.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 *  Modal OK/Cancel alert dialog showing a warning icon and a message.
 *
 */
class ScaryDialog extends MWDialog implements ActionListener 
{
    
    /**
     * Values returned by getReply.
     */
    public final static int OK = 3;
    public final static int CANCEL = 4;

    
    /**
     * Reply read by getReply; set to CANCEL in the constructor.
     */
    private int fReply;
    /**
     * Button given focus when the window opens.
     */
    private MWButton fDefaultButton;
    /**
     * Buttons pressed by mnemonic, indexed like fKeys: 0 for OK and 2 for Cancel; a null entry has
     * no mnemonic.
     */
    private MWButton[] fButtons = new MWButton[3];
    /**
     * Key codes compared with unmodified key presses; a match on fKeys[i] presses fButtons[i], and
     * null means no mnemonics.
     */
    private int[] fKeys;

    static final String RESDIR = "com.mathworks.mwt.dialog.resources.";
    /**
     * Button captions come from the shared dialog resources.
     */
    static ResourceBundle sRes =
        ResourceBundle.getBundle(RESDIR+"RES_MWTDialog");


    public ScaryDialog(Frame parent, String title, String message) 
    {
        super(parent, title, true);

        int okKeyVal = 0;
        int okDispKey = 0;

        int extraKeyVal = 0;

        int cancelKeyVal = 0;
        int cancelDispVal = 0;

        setLayout(new BorderLayout());
        setBackground(Decorations.getColor(1));

        // Construct and format the button panel
        MWPanel buttonPanel = new MWPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.setInsets(new Insets(5, 5, 5, 5));

        // Add to the dialog
        add("South", buttonPanel);

        int numButtons = 0;
        String btnCaption;

        // Create and add the OK button 
        String okCommand = "OK";
        btnCaption = sRes.getString("alert.ok");
        MWButton okButton = new MWButton(btnCaption);
        okButton.addActionListener(this);
        okButton.setActionCommand(okCommand);
        buttonPanel.add(okButton);
        if (okDispKey != 0) 
        {
            fButtons[0] = okButton;
        }
        numButtons++;

        // Create and add the Cancel button 
        btnCaption = sRes.getString("alert.cancel");
        MWButton cancelButton = new MWButton(btnCaption);
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand("Cancel");
        // Cancel is the default button, and fDefaultButton below makes it take the focus on open.
        cancelButton.setDefault(true);
        buttonPanel.add(cancelButton);
        numButtons++;
        if (cancelDispVal != 0) 
        {
            fButtons[2] = cancelButton;
        }

        // Treats both buttons as being as wide as OK: a 70-pixel OK gives 140.
        int buttonsWidth = okButton.getPreferredSize().width * numButtons;

        // mnemonics (US locale only)
        if (Locale.US.equals(Locale.getDefault()))
        {
            // fKeys gets three slots when a Cancel key is set, two when only the extra key is set,
            // and stays null otherwise.
            if (cancelKeyVal != 0) 
            {
                fKeys = new int[3];
                fKeys[2] = cancelKeyVal;
            }
            else if (extraKeyVal != 0) 
            {
                fKeys = new int[2];
            }
            if (extraKeyVal != 0) 
            {
                fKeys[1] = extraKeyVal;
                fKeys[0] = okKeyVal;
            }
        }

        // finish setting defaults
        fReply = CANCEL;
        fDefaultButton = cancelButton;
        
        // Add the icon panel to the dialog
        IconPanel ip = new IconPanel();
        add(ip, "West");
        
        // Find the lines but cut off the trailing \n or \r
        int nLines = message.length();
        // Trailing line breaks are ignored: "Hi\r\n\n" leaves bufferLength 2.
        while (nLines > 0) 
        {
            if (message.charAt(nLines-1) == '\n'
                || message.charAt(nLines-1) == '\r') 
            {
                nLines--;
            }
            else 
            {
                break;
            }
        }
        int bufferLength = nLines;
        // Counts lines in the trimmed text, treating "\r\n" as one break: "a\r\nb\nc" gives 3, and
        // empty text still gives one line.
        nLines = 1;
        for (int i = 0; i < bufferLength; i++) 
        {
            if (message.charAt(i) == '\n') 
            {
                nLines++;
            }
            else if (message.charAt(i) == '\r') 
            {
                nLines++;
                if (i < bufferLength-1) 
                {
                    if (message.charAt(i+1) == '\n') 
                    {
                        i++;
                    }
                }
            }
        }

        // Store each line as a String
        String[] lines = new String[nLines];
        int currline = 0;
        int i = 0;
        int startline = 0;
        // Splits at the same breaks as the count, so currline never passes nLines - 1; a '\n'
        // right after '\r' is skipped as part of the break.
        for (i = 0; i < bufferLength; i++) 
        {
            if (message.charAt(i) == '\n' || message.charAt(i) == '\r') 
            {
                lines[currline++] = new String(message.substring(startline, i));
                startline = i+1;
                if (message.charAt(i) == '\r') 
                {
                    if ((startline < bufferLength)
                        && (message.charAt(startline) == '\n')) 
                    {
                        startline++;
                        i++;
                    }
                }
            }
        }
        // The loop leaves i at bufferLength, so the last line runs from the final break to the end
        // of the trimmed text; an empty message yields one empty line.
        lines[currline] = message.substring(startline, i);

        // Construct the panel which shows the message lines
        MWPanel messagePanel = new MWPanel();
        // One grid row per line, currline + 1 in all.
        messagePanel.setLayout(new GridLayout(currline + 1, 1));
        messagePanel.setInsets(new Insets(8, 10, 8, 10));

        // Set the Font to the system font and calculate metrics
        setFont(Decorations.getFont(0));
        // Metrics of the system font set just above, used for the label widths and the line
        // height.
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());

        int labelwidth = 0;

        // Create labels and add them to the grid
        for (i = 0; i <= currline; i++) 
        {
            MWLabel label = new MWLabel(lines[i],
                                        0);
            label.setFont(getFont());
            // labelwidth ends as the pixel width of the widest line.
            if (fm.stringWidth(lines[i]) > labelwidth) 
            {
                labelwidth = fm.stringWidth(lines[i]);
            }
            messagePanel.add(label);
        }

        // Add the message panel
        add("Center", messagePanel);

        // The dialog is as wide as the widest line plus the icon, or the buttons if they are
        // wider, plus 50.
        int width = labelwidth + ip.getPreferredSize().width;
        width = Math.max(width, buttonsWidth);

        // Extra space
        width += 50;

        // Minimum height is 120
        int minHeight = 120;
        // The +1 sits inside the parentheses and adds one pixel: a 16-pixel font with three lines
        // (currline 2) gives 133, while one line gives 101, raised to 120.
        int height = 100 + (fm.getHeight() * currline + 1);
        height = Math.max(minHeight, height);

        // Center on parent
        Rectangle parentBound = parent.getBounds();
        // Centers horizontally on the parent and puts the dialog's middle a third of the way down,
        // clamped at 0: a parent at (100, 100) sized 800 by 600 with a 300 by 120 dialog gives
        // (350, 240).
        Point initLoc = new Point(
            Math.max(0, parentBound.x + (parentBound.width / 2) - (width / 2)),
            Math.max(0, parentBound.y + (parentBound.height / 3) - (height / 2)));

        setBounds(initLoc.x, initLoc.y, width, height);
        
        // Except on platform 2 the dialog cannot be resized; on it an MWWindowResizer is given the
        // computed width and height twice.
        if (PlatformInfo.getPlatform() != 2) 
        {
            setResizable(false);
        } 
        else 
        {
            addComponentListener(new MWWindowResizer(width, height,
                                                     width, height, false));
        }

        // Show the dialog
        setVisible(true);
    }

    /**
     * Puts the focus on the default button, Cancel, when the window opens.
     */
    public void windowOpened(WindowEvent e) 
    {
        if (fDefaultButton != null) 
        {
            fDefaultButton.requestFocus();

        }
    }

    /**
     * Hides without touching fReply, so closing the window counts as Cancel.
     */
    public void windowClosing(WindowEvent e) 
    {
        setVisible(false);
    }

    // KeyEvent dispatching
    public void processKeyEvent(KeyEvent e) 
    {
        // Only unmodified, unconsumed key presses are rewritten; every event still goes on to the
        // superclass at the end.
        if ((e.getID() == KeyEvent.KEY_PRESSED
             && (e.getModifiers() == 0) &&
             (!e.isConsumed()))) 
        {
            switch (e.getKeyCode()) 
            {

                // Turn off arrow-key navigation, shift focus
            case KeyEvent.VK_UP:
                // fall through
            case KeyEvent.VK_LEFT:
                // Up and left become Shift+Tab and down and right become Tab, so arrows move the
                // focus backward and forward between the buttons.
                e.setKeyCode(KeyEvent.VK_TAB);
                e.setModifiers(InputEvent.SHIFT_MASK);
                break;
                
            case KeyEvent.VK_DOWN:
                // fall through
            case KeyEvent.VK_RIGHT:
                e.setKeyCode(KeyEvent.VK_TAB);
                break;

                // Activate buttons on mnemonics
            default:
                // Support mnemonic activation
                if (fKeys != null) 
                {
                    // Each fKeys entry equal to the key code presses its button if that button is
                    // enabled and visible: the event becomes Enter, goes to the button and is
                    // consumed, so the superclass call below gets a consumed event.
                    int i = fKeys.length;
                    int code = e.getKeyCode();
                    while (i-- > 0) 
                    {
                        if (fKeys[i] == code) 
                        {
                            if (fButtons[i].isEnabled() &&
                                fButtons[i].isVisible()) 
                            {
                                
                                // Fake an ENTER press
                                e.setKeyCode(KeyEvent.VK_ENTER);
                                fButtons[i].processKeyEvent(e);
                                
                                // And do NOT pass it on!
                                e.consume();
                            }
                        }
                    }
                }
                break;
            }
        }
        super.processKeyEvent(e);
    }

    // Event dispatching
    public void actionPerformed(ActionEvent e) 
    {

        // Get the action command from the event
        String ac = e.getActionCommand();
        // The "OK" and "Cancel" action commands were set on the buttons in the constructor; any
        // other command is ignored.
        if (ac.equals("OK")) 
        {
            fReply = OK;
            setVisible(false);
            return;
        }
        if (ac.equals("Cancel")) 
        {
            fReply = CANCEL;
            setVisible(false);
            return;
        }
        return;
    }

    public int getReply() 
    {
        return fReply;
    }

}
