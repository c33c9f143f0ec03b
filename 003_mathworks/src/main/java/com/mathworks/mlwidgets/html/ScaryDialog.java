/*
 * A modal alert that shows multi-line text beside an icon, with OK and Cancel buttons, and records
 * which button closed it. The constructor builds the layout, splits the text into one label per
 * line, sizes the dialog and places it over the parent, then shows itself. Because the dialog is
 * modal, that call blocks until actionPerformed or windowClosing hides it. The caller then reads
 * the result from getReply. The reply starts as CANCEL, so hiding the dialog without pressing OK
 * also yields CANCEL.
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
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

class ScaryDialog extends MWDialog implements ActionListener {

    /**
     * The only values getReply can return.
     */
    public static final int OK = 3, CANCEL = 4;

    /**
     * Set to CANCEL in the constructor and changed only by actionPerformed.
     */
    private int fReply;

    private MWButton fDefaultButton;
    /**
     * Slot 0 is meant for OK and slot 2 for Cancel, matching the indexes in fKeys; a slot is
     * filled only when its shortcut key is nonzero.
     */
    private MWButton[] fButtons = new MWButton[3];
    /**
     * Shortcut key codes, indexed like fButtons, that processKeyEvent scans; null means no
     * shortcuts.
     */
    private int[] fKeys;

    static final String RESDIR = "com.mathworks.mwt.dialog.resources.";
    /**
     * Loaded once when the class is initialised; getString throws MissingResourceException if a
     * key such as alert.ok is absent.
     */
    static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_MWTDialog");

    public ScaryDialog(Frame parent,String title,String text){
        
        // The true argument makes the dialog modal, which is what lets the final setVisible(true)
        // block the caller.
        super(parent,title,true);
        this.setLayout(new BorderLayout());
        this.setBackground(Decorations.getColor(Decorations.DIALOG_BG));
        MWPanel buttonsPanel = new MWPanel();
        MWButton b = null;
        String okCommand = "OK";
        int okKey = 0;
        String okLabel = sRes.getString("alert.ok");
        int middleKey = 0;
        String cancelCommand = "Cancel";
        int cancelKey = 0;
        MWPanel p = buttonsPanel;
        p.setLayout(new FlowLayout(FlowLayout.CENTER));
        p.setInsets(new Insets(5, 5, 5, 5));
        this.add("South", p);
        b = new MWButton(okLabel);
        b.addActionListener(this);
        b.setActionCommand(okCommand);
        p.add(b);
        
        if(okKey != 0)
        {
            fButtons[0] = b;
        }
        MWButton okButton = b;
        
        //button 2
        int buttonCount=1;
        b = new MWButton(sRes.getString("alert.cancel"));
        b.addActionListener(this);
        b.setActionCommand(cancelCommand);
        // The Cancel button is the default; b still refers to it when it is stored in
        // fDefaultButton, which windowOpened focuses.
        b.setDefault(true);
        p.add(b);
        buttonCount++;
        
        if(cancelKey != 0)
        {
            fButtons[2] = b;
        }
        
        // Minimum width for the button row, used at the width calculation below; with two buttons
        // and a 70-pixel OK button this gives 140.
        int width = buttonCount * okButton.getPreferredSize().width;
        // With cancelKey and middleKey both 0, fKeys stays null and the shortcut branch of
        // processKeyEvent never runs.
        if (Locale.US.equals(Locale.getDefault())) {
            if(cancelKey != 0){
                fKeys = new int[3];
                fKeys[2] = cancelKey;
            }
            else if(middleKey != 0){
                fKeys = new int[2];
            }
            if(middleKey != 0){
                fKeys[1] = middleKey;
                fKeys[0] = okKey;
            }
        }
        this.fReply = CANCEL;
        this.fDefaultButton = b;
        
        IconPanel iPanel = new IconPanel();
        this.add(iPanel,"West");
        
        // Ignore trailing line breaks
        int len = text.length();
        while (len > 0) {
            len--;
            if (text.charAt(len) != '\n' && text.charAt(len) != '\r') {
               len++;
                break;
            }
        }
        // Each \n or \r starts a new line, and \r\n counts once, so "a\r\nb\nc" gives 3 lines;
        // trimmed or empty text still gives 1.
        int count = 1;
        for (int i=0; i<len; i++) {
            if (text.charAt(i) == '\n') {
                count++;
            } else if (text.charAt(i) == '\r') {
                count++;
                if ((i<len-1) && (text.charAt(i+1)=='\n')) {
                    i++;
                }
            }
        }

        String[] strings = new String[count];

        int start = 0, n = 0;
        int i = 0;
        // When this loop ends i equals len, so the line after the last break runs from start to
        // len; n ends at count - 1.
        for (i=0; i<len; i++) {
            if (text.charAt(i) == '\n' || text.charAt(i) == '\r') {
                strings[n++] = new String(text.substring(start, i));
                start = i + 1;
                if (text.charAt(i) == '\r' && start < len &&
                    text.charAt(start) == '\n') {
                    start++;
                    i++;
                }
            }
        }
        strings[n] = text.substring(start, i);
        
        MWPanel textPanel = new MWPanel();
        // One grid row per line of text.
        textPanel.setLayout(new GridLayout(n+1, 1));
        textPanel.setInsets(new Insets(8, 10, 8, 10));

        this.setFont(Decorations.getFont(0));
        FontMetrics fm =
            Toolkit.getDefaultToolkit().getFontMetrics(this.getFont());
        int w = 0;
        // Tracks the pixel width of the widest line, measured with the dialog's font.
        for (i = 0; i <= n; i++) {
            MWLabel l =
                new MWLabel(strings[i], 0);
            l.setFont(this.getFont());
            if (fm.stringWidth(strings[i]) > w) {
                w = fm.stringWidth(strings[i]);
            }
            textPanel.add(l);
        }
        this.add("Center", textPanel);

        // Example: a 200-pixel widest line, a 40-pixel icon and 140 for the buttons give max(240,
        // 140) + 50 = 290.
        int dialogwidth = Math.max((w+iPanel.getPreferredSize().width), width) + 50;
        // The +1 adds one pixel, not one line; with 15-pixel lines and n = 3 this is 146, while a
        // single line (n = 0) gives 101 and is raised to 120.
        int dialogheight = Math.max(120, 100 + (fm.getHeight() * n + 1));

        Rectangle bounds = parent.getBounds();
        // Centres the dialog horizontally on the parent and puts its middle one third of the way
        // down, clamped so it never starts above or left of 0.
        bounds.x = Math.max(0, bounds.x + bounds.width  / 2 - dialogwidth  / 2);
        bounds.y = Math.max(0, bounds.y + bounds.height / 3 - dialogheight / 2); // Lower than center

        this.setBounds(bounds.x, bounds.y, dialogwidth, dialogheight);
        
        // Only where PlatformInfo reports 2 does the dialog stay resizable, with an
        // MWWindowResizer given the computed size for all four dimensions.
        if (PlatformInfo.getPlatform() != 2) {
            this.setResizable(false);
        }
        else {
            this.addComponentListener(new MWWindowResizer(dialogwidth, dialogheight, dialogwidth, dialogheight, false));
        }

        this.setVisible(true);  //Dialog is modal, so this blocks until it is hidden
    }
    public void windowOpened(WindowEvent e)
    {
        if(this.fDefaultButton != null)this.fDefaultButton.requestFocus();
    }
    public void windowClosing(WindowEvent e) {
        setVisible(false);
    }
    /**
     * Only unmodified, unconsumed key presses are changed. Arrow keys become Tab or Shift-Tab, so
     * focus moves between the buttons. Any other key is matched against fKeys, and an enabled,
     * visible button with that shortcut receives it as Enter. Every event is still passed to the
     * superclass afterwards.
     */
    public void processKeyEvent(KeyEvent ke) {
        if (ke.getID() == KeyEvent.KEY_PRESSED && ke.getModifiers() == 0 && !ke.isConsumed()) {
            switch (ke.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
                ke.setKeyCode(KeyEvent.VK_TAB);
                ke.setModifiers(KeyEvent.SHIFT_MASK);
                break;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_DOWN:
                ke.setKeyCode(KeyEvent.VK_TAB);
                break;
            default:
                if (fKeys != null) {
                    int m = fKeys.length;
                    int i = ke.getKeyCode();
                    // Scans the shortcut slots from the highest index down.
                    while (m-- > 0) {
                        if (fKeys[m] == i &&
                           fButtons[m].isEnabled() && fButtons[m].isVisible()) {
                            ke.setKeyCode(KeyEvent.VK_ENTER);
                            fButtons[m].processKeyEvent(ke);
                            ke.consume();
                        }
                    }
                }
                break;
            }
        }
        super.processKeyEvent(ke);
    }
    /**
     * Compares against the action commands given to the two buttons; hiding the dialog releases
     * the constructor's blocked setVisible call, and any other command is ignored.
     */
    public void actionPerformed(ActionEvent ae) {

        String command = ae.getActionCommand();

        if (command.equals("OK")) {
            fReply = OK;
            this.setVisible(false);
        }
        else if (command.equals("Cancel")) {
            fReply = CANCEL;
            this.setVisible(false);
        }
    }
    /**
     * Meaningful once the constructor has returned, since the constructor only returns after the
     * dialog is hidden.
     */
    public int getReply(){
        return fReply;
    }
}
