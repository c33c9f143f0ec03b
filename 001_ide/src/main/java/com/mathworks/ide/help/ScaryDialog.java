package com.mathworks.ide.help;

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
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Modal OK/Cancel alert. The constructor does not return until the dialog is hidden, and getReply
 * then gives OK or CANCEL.
 */
public class ScaryDialog extends MWDialog implements ActionListener
{
    public static final int OK = 0x03;
    public static final int CANCEL = 0x04;
    
    private int             fReply;
    private MWButton        fDefaultButton;
    /**
     * Slot 0 holds OK and slot 2 holds Cancel. Each slot lines up with the same index in fKeys.
     */
    private MWButton        fButtons[] = new MWButton[3];
    private int             fKeys[];

    static final String RESDIR = "com.mathworks.mwt.dialog.resources.";
    static ResourceBundle sRes = 
        ResourceBundle.getBundle(RESDIR + "RES_MWTDialog");

    public ScaryDialog(Frame parent, String title, String message)
    {
        super(parent, title, true);

        // All three key codes are 0, so no button goes into fButtons and fKeys stays null.
        // processKeyEvent therefore never takes the hotkey path.
        int cancelKey = 0;
        int middleKey = 0;
        int okKey = 0;

        this.setLayout(new BorderLayout());
        this.setBackground(Decorations.getColor(1));

        // Create the button panel with the OK and Cancel buttons,
        // laid out horizontally.

        MWPanel panel = new MWPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        panel.setInsets(new Insets(5, 5, 5, 5));
        this.add(BorderLayout.SOUTH, panel);

        // Okay button.

        String text = sRes.getString("alert.ok");
        String command = "OK";
        MWButton button = new MWButton(text);
        button.addActionListener(this);
        button.setActionCommand(command);
        panel.add(button);
        if (okKey != 0) fButtons[0] = button;
        int buttonCount = 1;

        // Cancel button, which is the default button.

        text = sRes.getString("alert.cancel");
        command = "Cancel";
        MWButton cancelButton = new MWButton(text);
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand(command);
        cancelButton.setDefault(true);
        panel.add(cancelButton);
        buttonCount++;
        if (cancelKey != 0) fButtons[2] = cancelButton;

        // Compute widths for placing buttons in center of dialog.

        int buttonWidth = button.getPreferredSize().width;
        int totalButtonWidth = buttonWidth * buttonCount;

        // For US locale, set up hotkeys (fKeys) for buttons.

        if (Locale.US.equals(Locale.getDefault()))
        {
            if (cancelKey != 0) 
            {
                // The hotkey loop indexes fButtons with fKeys indices, so the positions must
                // match.
                fKeys = new int[3];
                fKeys[2] = cancelKey;
            }
            
            else if (middleKey != 0) 
            {
                fKeys = new int[2];
            }

            if (middleKey != 0)
            {
                fKeys[1] = middleKey;
                fKeys[0] = okKey;
            }
        }

        // Closing the dialog without a choice counts as cancel.

        fReply = CANCEL;

        // Save default button.

        fDefaultButton = cancelButton;

        // Create the icon panel.

        IconPanel iconPanel = new IconPanel();
        this.add(BorderLayout.WEST, iconPanel);

        // Trailing CR and LF characters are trimmed, so "Hi\r\n" gives length 2. A message made
        // only of line breaks gives length 0, which means one empty line.
        int length = message.length();

        // Find location of last character that is not an LF or CR.

        while (length > 0)
        {
            length--;
            if (message.charAt(length) != '\n'
                   && message.charAt(length) != '\r')
            {
                length++;
                break;
            }
        }

        // Count how many lines we have.

        int lines = 1;

        // CRLF counts as one break, so "a\r\nb\nc" counts 3 lines. This count sizes strLines, so
        // it must agree with the split loop below.
        for (int i = 0; i < length; i++)
            if (message.charAt(i) == '\n') lines++;
            else if (message.charAt(i) == '\r') 
            {
                lines++;
                if (i < length - 1 && message.charAt(i + 1) == '\n') i++;
            }

        // Parse input string into lines.

        String strLines[] = new String[lines];
        int index = 0;
        int k = 0;

        for (int i = 0; i < length; i++)
            if (message.charAt(i) == '\n' 
                 || message.charAt(i) == '\r')
            {
                strLines[k++] = new String(message.substring(index, i));
                index = i + 1;
                // Skips the LF after a CR, the same way the counting loop does, so k never runs
                // past lines - 1.
                if (message.charAt(i) == '\r' 
                     && index < length && message.charAt(index) == '\n') 
                {
                    index++;
                    i++;
                }
            }

        // After the loop k equals lines - 1. The text after the last break fills the final slot.
        strLines[k] = message.substring(index, length);

        // Create the label panel.

        MWPanel labelPanel = new MWPanel();
        labelPanel.setLayout(new GridLayout(lines, 1));
        labelPanel.setInsets(new Insets(8, 10, 8, 10));

        this.setFont(Decorations.getFont(0));
        FontMetrics fm = 
            Toolkit.getDefaultToolkit().getFontMetrics(this.getFont());
        int textWidth = 0;

        // Add one label per line and track the widest line.

        for (int i = 0; i < lines; i++)
        {
            MWLabel label = new MWLabel(strLines[i], 0);
            label.setFont(this.getFont());
            if (fm.stringWidth(strLines[i]) > textWidth)
                 textWidth = fm.stringWidth(strLines[i]);
            labelPanel.add(label);
        }

        this.add(BorderLayout.CENTER, labelPanel);

        // Size the dialog so that the text, the icon and the buttons show.

        int dialogWidth = Math.max(textWidth 
            + iconPanel.getPreferredSize().width, totalButtonWidth) + 50;
        // Width is the larger of text plus icon and the buttons, plus 50. Height uses k, which is
        // lines - 1. With a font height of 15 and 3 lines this gives 100 + 31 = 131, and one line
        // gives the 120 floor.
        int dialogHeight = Math.max(120, 100 + (fm.getHeight()*k + 1));

        // Center dialog on parent frame.

        Rectangle parentDim = parent.getBounds();
        // Centered across the parent and placed at one third of its height, clamped at 0. For
        // example, parent x 100, width 800 and dialog width 300 give x = 350.
        parentDim.x = Math.max(0, parentDim.x + (parentDim.width/2) - 
            (dialogWidth/2));
        parentDim.y = Math.max(0, parentDim.y + (parentDim.height/3) - 
            (dialogHeight/2));

        // Set bounds, display, and start resize listener if necessary.

        this.setBounds(parentDim.x, parentDim.y, dialogWidth, dialogHeight);

        // On every platform code except 2 the size is fixed. On 2, a resizer gets the computed
        // size for all four of its size arguments.
        if (PlatformInfo.getPlatform() != 2)
            this.setResizable(false);
        else this.addComponentListener(new MWWindowResizer(dialogWidth, 
                dialogHeight, dialogWidth, dialogHeight, false));

        // Modal, so this call blocks until a button or the close box hides the dialog. Everything
        // must be set up before it.
        this.setVisible(true);
    }

    // Standard inherited methods that we redefine.

    public void windowOpened(WindowEvent e)
    {
        // Handle case where something needs to be done when window first opens.

        if (fDefaultButton != null) fDefaultButton.requestFocus();
    }

    /**
     * Hiding leaves fReply alone, so closing the window reports CANCEL unless OK was already
     * pressed.
     */
    public void windowClosing(WindowEvent e)
    {
        // Handle case of clicking window-close button.

        this.setVisible(false);
    }

    /**
     * The event is changed in place and then always passed on to super. Arrow keys move focus the
     * way Tab and Shift+Tab do.
     */
    public void processKeyEvent( KeyEvent e )
    {
        // Only unmodified, unconsumed key presses are handled here.

        if (e.getID() == KeyEvent.KEY_PRESSED && e.getModifiers() == 0
                && !e.isConsumed())
        {
            switch (e.getKeyCode())
            {
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                    e.setKeyCode(KeyEvent.VK_TAB);
                    e.setModifiers(KeyEvent.SHIFT_MASK);
                    break;

                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_DOWN:
                    e.setKeyCode(KeyEvent.VK_TAB);
                    break;

                default:

                    // Detect case where hotkey was pressed.

                    if (fKeys != null)
                    {
                        int i = fKeys.length;
                        int keyCode = e.getKeyCode();

                        // Loop through list of hotkeys to see which one 
                        // was pressed.

                        while (i-- > 0)
                             if (fKeys[i] == keyCode
                                  && fButtons[i].isEnabled()
                                  && fButtons[i].isVisible())
                             {
                                 // Simulate Enter key to get corresponding 
                                 // button to trigger.

                                 e.setKeyCode(KeyEvent.VK_ENTER);
                                 // Enter sent to the matching button triggers it. The event is
                                 // marked consumed before it reaches super.processKeyEvent.
                                 fButtons[i].processKeyEvent(e);
                                 e.consume();
                             }
                    }
                    break;
            }
        }

        // Pass key events onto parent class for disposition.

        super.processKeyEvent(e);
    }

    public void actionPerformed(ActionEvent e)
    {
        // This is a modal dialog, so just toggle the visibility.

        String command = e.getActionCommand();

        // These strings must match the setActionCommand values given in the constructor.
        if (command.equals("OK"))
        {
            fReply = OK;
            this.setVisible(false);
        }

        else if (command.equals("Cancel"))
        {
            fReply = CANCEL;
            this.setVisible(false);
        }
    }

    
    public int getReply()
    {
        // Public method to allow users of class to get info.

        return(fReply);
    }

}
