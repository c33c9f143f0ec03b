package com.mathworks.ide.layout;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * A dialog asking the user whether to append or replace an MFILE.
 */
public class MfileOverwriteDialog extends MWDialog implements ActionListener {
    // Result codes when a button is pushed.
    public static final int REPLACE = 1;
    /**
     * fReply only ever holds one of these three values. Each is a separate bit (1, 2, 4), so a
     * caller may test the reply against a mask of several codes.
     */
    public static final int APPEND = 2;
    public static final int CANCEL = 4;
    private static final String ALERT_ICON = "/com/mathworks/mwt/dialog/resources/alerticon.gif"; //$NON-NLS-1$
    
    private MWButton fReplace;
    private MWButton fAppend;
    private MWButton fCancel;
    /**
     * Starts as CANCEL. Only a button press changes it, so a dialog closed any other way still
     * reports CANCEL.
     */
    private int fReply;
    
    /**
     * Draws the alert icon. The icon sits inside a blank margin on the left and top, and no margin
     * is reserved on the right or bottom.
     */
    static class IconPanel extends Component {
        // On platform 0, the icon is inset 23 pixels horizontally, with the top
        // of the icon 13 pixels from the dialog top
        // Elsewhere, the icon is indented 15 pixels, with the icon centered 
        // vertically in the dialog
        private Image fImage;
        private MfileOverwriteDialog dialog;
        private int LEFT_MARGIN;
        private int TOP_MARGIN;
        
        IconPanel(final MfileOverwriteDialog dialog, final String name) {
            super();
            this.dialog = dialog;
            
            // 23/13 on platform 0 and 15/15 elsewhere. paint() reads TOP_MARGIN differently per
            // platform, so the two must stay in step.
            if (PlatformInfo.getPlatform() == 0) {
                LEFT_MARGIN = 23;
                TOP_MARGIN = 13;
            } else {
                LEFT_MARGIN = 15;
                TOP_MARGIN = 15;
            }
            
            if (name != null) {
                fImage = new MWImageResource(name).getImage(this);
            }
        }
        
        public Dimension getPreferredSize() {
            Dimension d = null;
            if (fImage != null) {
                // Image.getWidth/getHeight report -1 while the size is not yet known. An image
                // still loading therefore shrinks this size by one pixel each way. With no image
                // at all the size is 0x0.
                d = new Dimension(fImage.getWidth(null) + LEFT_MARGIN, 
                        fImage.getHeight(null) + TOP_MARGIN); 
            } else {
                d = new Dimension();
            }
            return d;
        }
        
        /**
         * Paints the icon.
         */
        public void paint(final Graphics g) {
            if (fImage != null) {
                
                // On platform 0 the icon is located TOP_MARGIN pixels below the top
                // of the panel; elsewhere it's vertically centered in the panel.
                int yOffset = TOP_MARGIN;
                if (PlatformInfo.getPlatform() != 0) {
                    final Dimension size = this.getSize();
                    // Centers the image in the space below the top margin. Example: height 100,
                    // margin 15, image 32 gives (100 - 15 - 32) / 2 + 15 = 41.
                    yOffset = ((size.height - TOP_MARGIN - fImage.getHeight(null)) / 2) 
                        + TOP_MARGIN;
                }
                
                g.drawImage(fImage, LEFT_MARGIN, yOffset, this);
            }
        }
    }
    
    static ResourceBundle sRes = 
        ResourceBundle.getBundle("com.mathworks.ide.layout.resources.RES_Layout"); //$NON-NLS-1$
    
    private static final int WINDOWS_BUTTON_SPACING = 8;
    
    /**
     * Custom dialog constructor for the MFileOverwriteDialog.
     * @param parent
     * @param title
     * @param message
     */
    public MfileOverwriteDialog(Frame parent, String title, String message) {
        super(parent, title, true);
        
        setLayout(new BorderLayout());

        IconPanel ip = new IconPanel(this, ALERT_ICON);
        
        final boolean isMacPlatform = (PlatformInfo.getPlatform() == 0);
        
        // Specify the margins that appear between the dialog and its contents
        final int topAndBottomMargins;
        final int leftMargin;
        final int rightMargin;
        if (isMacPlatform) {            
            topAndBottomMargins = 13;
            // Everything is centered here, so make sure the icon ends up
            // the same distance from the left edge as from the right edge.
            // Remember, icon panel does not know where the image is in it, so will
            // always place the left edge of the icon 23 pixels from its left edge.
            leftMargin = 23 + ip.getPreferredSize().width - topAndBottomMargins;
            rightMargin = 0;
        } else {
            topAndBottomMargins = 15;
            leftMargin = 7;
            // FlowLayout also keeps its horizontal gap at both ends of the row. 15 - 8 = 7 plus
            // that gap leaves the outer edge 15 pixels in.
            rightMargin = topAndBottomMargins - (WINDOWS_BUTTON_SPACING); 
        }
            
        // Create the bottom panel
        MWPanel pb = new MWPanel();
        if (isMacPlatform) {
            pb.setLayout(new FlowLayout(FlowLayout.RIGHT, 
                    isMacPlatform ? 13 : WINDOWS_BUTTON_SPACING, 0));
        } else {
            pb.setLayout(new FlowLayout(FlowLayout.CENTER, WINDOWS_BUTTON_SPACING, 0));
        }
        pb.setInsets(new Insets(topAndBottomMargins, leftMargin, 
                topAndBottomMargins, rightMargin));
        add("South", pb); //$NON-NLS-1$
        
        fReplace = new MWButton(sRes.getString("button.replace")); //$NON-NLS-1$
        fAppend = new MWButton(sRes.getString("button.append")); //$NON-NLS-1$
        fCancel = new MWButton(sRes.getString("button.cancel")); //$NON-NLS-1$
        
        fReplace.addActionListener(this);
        fAppend.addActionListener(this);
        fCancel.addActionListener(this);
        
        // This stays the answer if the window is closed without a button.
        fReply = CANCEL;
        
        fReplace.setDefault(true);
            
        pb.add(fReplace);
        pb.add(fAppend);
        pb.add(fCancel);

        // Create the center panel:  count the number of lines
        int messageLength = message.length();

        // Each line in the message is terminated with one of \n,
        // \r, or \r\n.  The following code will split the messages up
        // into individual lines, and then submit each line for display
        // in the panel on its own independent line.

        // Strip off any terminating newlines before count begins
        while (true) {
            // A null message throws NullPointerException at message.length(). Trailing terminators
            // are dropped so they make no empty last label. Example: "a\n\r\n" keeps length 1.
            if ( (messageLength > 0) &&
                ( (message.charAt(messageLength-1) == '\n') ||
                    (message.charAt(messageLength-1) == '\r') ) ) {
                // skip
                messageLength--;
            } else {
                // at end, so FallThru
                break;
            }
        }
        // messageLength is now const
        
        // Count the number of terminating strings
        int numLines = 1;
        // "\r\n" counts once, and "\r" or "\n" alone count once each. The loop below must split at
        // exactly the same places, or outputLines is sized wrong.
        for (int offset = 0; offset < messageLength; offset++) {
            if ( message.charAt(offset) == '\n' ) {
                // unix, newline to end each line
                numLines++;
            } else if ( message.charAt(offset) == '\r' ) { // mac
                numLines++; // for \r
                if ( (offset < (messageLength-1)) &&
                        (message.charAt(offset+1) == '\n') ) {
                        // windows, \r\n to end each line
                        offset ++; // skip the \n
                    }
                }
            }

        // Create a string array to load with the message
        String [] outputLines = new String[numLines];

        // Parse out each of the lines
        int markerStart = 0;
        int offset = 0;
        int lineCount = 0;
            
        // These lines complete the code to extract the separate lines.
        for (offset = 0; offset < messageLength; offset ++) {
            // markerStart always points just past the last terminator, including the "\n" of a
            // "\r\n" pair.
            if ( message.charAt(offset) == '\n' ) {
                // unix, newline to end each line
                outputLines[lineCount++] = new String(message.substring(markerStart, offset));
                markerStart = offset + 1;
            } else if ( message.charAt(offset) == '\r' ) { // mac
                outputLines[lineCount++] = new String(message.substring(markerStart, offset));
                markerStart = offset + 1;
                if ( (markerStart < messageLength)  &&
                        (message.charAt(markerStart) == '\n') ) {
                        // windows, \r\n to end each line
                        markerStart ++; // skip the \n
                        offset ++;  // count the \n
                    }
                }
            }
        // The last line never ends in a terminator after stripping, and offset equals
        // messageLength here. Example: "a\r\nb\n" gives numLines 2 and lines "a", "b". An empty
        // message yields one empty line.
        outputLines[lineCount] = message.substring(markerStart, offset);
            
        // Create a panel where the message should be displayed
        MWPanel pc = new MWPanel();
        // One column with one equal-height row per label.
        pc.setLayout(new GridLayout(0, 1));
        if (isMacPlatform) {
            pc.setInsets(new Insets(topAndBottomMargins, 23,
                    0, topAndBottomMargins));
        } else {
            pc.setInsets(new Insets(topAndBottomMargins, 20,
                    0, topAndBottomMargins));
        }

        // Get the font for the component
        setFont(Decorations.getFont(0));
            
        // Get the font metrics to measure the width of each line
        FontMetrics fm = 
            Toolkit.getDefaultToolkit().getFontMetrics(getFont());

        // Add all of the output lines to the panel
        int maxWidth = 0;
        // lineCount is the index of the last line, not a count, hence <=.
        for (int line = 0; line <= lineCount; line++) {
            MWLabel ml = new MWLabel(outputLines[line], Label.LEFT);
            ml.setFont(getFont());
                
            if (fm.stringWidth(outputLines[line]) > maxWidth) {
                maxWidth = fm.stringWidth(outputLines[line]);
            }
            pc.add(ml);
        }
            
        MWPanel p = new MWPanel(new BorderLayout());
        p.add(ip, "West"); //$NON-NLS-1$
        p.add(pc, "Center"); //$NON-NLS-1$

        // Put center panel in center of dialog.
        final int bottomMargin = lineCount > 0 ? (topAndBottomMargins >> 1) - 2
                                               : 3;
        // With more than one line the gap is (15 >> 1) - 2 = 5, or (13 >> 1) - 2 = 4 on platform
        // 0. A single line gets 3.
        p.setInsets(new Insets(0, 0, bottomMargin, 0)); 
        add("Center", p); //$NON-NLS-1$

        // pack() must run before centering, because getSize() below needs the packed size.
        this.pack();
        
        // Display the dialog in the center of the parent.
        Rectangle screenRectangle;
        if (parent == null) {
            Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
            screenRectangle = new Rectangle(0, 0, ds.width, ds.height);
        }
        else {
            screenRectangle = parent.getBounds();
        }
        
        // Determine the center point for this dialog.
        Dimension ds = getSize();
        // Horizontally centered, vertically at one third, clamped to 0. Example: parent 900x600 at
        // 0,0 and dialog 300x150 give x = 300, y = 200 - 75 = 125.
        screenRectangle.x = Math.max(0, 
            screenRectangle.x + screenRectangle.width / 2 - ds.width / 2);
        // Don't put dialog immediately in the middle.
        screenRectangle.y = Math.max(0,
            screenRectangle.y + (screenRectangle.height / 3) - ds.height / 2);
            
        setBounds(screenRectangle.x, screenRectangle.y, ds.width, ds.height);
        // Platform 2 gets a resizer handed the packed size for all four size arguments. Every
        // other platform simply disallows resizing.
        if (PlatformInfo.getPlatform() != 2){
            setResizable(false);
        } else {
            this.addComponentListener(new MWWindowResizer(ds.width, ds.height, ds.width, ds.height,
                    false));
        }
    }
        
    /**
     * Returns integer indicating the reply.
     */
    public int getReply() {
        return fReply;
    }
    
    /** 
     * Event handler for button widgets.
     */
    public void actionPerformed(ActionEvent event) {
        // Capture the source of the event.
        Object source = event.getSource();
        
        // Set the dialog result based on the widget clicked, then close down
        // the dialog.
        if (source.equals(fReplace))
            fReply = REPLACE;
        else if (source.equals(fAppend))
            fReply = APPEND;
        else if (source.equals(fCancel))
            fReply = CANCEL;
        
        // Destroy the dialog widget after the user clicks.
        dispose();
    }
        
    /**
     * Event handler for when window opens.
     */
    public void windowOpened(WindowEvent e) {
        // Always have Replace button triggered when no other action is
        // specified
        fReplace.requestFocus();
    }
        
    /**
     * Event handler for when the window is closing.
     */
    public void windowClosing(WindowEvent e) {
        // Closing leaves fReply untouched, so getReply() returns CANCEL unless a button was
        // pressed first.
        dispose();
    }

    public void processKeyEvent(final KeyEvent e) {
        // Only unmodified, unconsumed key presses are remapped. Up/Left become Shift+Tab and
        // Down/Right become Tab, so arrows move focus between the buttons.
        if (e.getID() == KeyEvent.KEY_PRESSED &&
                e.getModifiers() == 0 &&
                !e.isConsumed()) {
            switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_LEFT:
                e.setKeyCode(KeyEvent.VK_TAB);
                e.setModifiers(InputEvent.SHIFT_MASK);
                break;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_RIGHT:
                e.setKeyCode(KeyEvent.VK_TAB);

                break;
            }
        }
        super.processKeyEvent(e);
    }
}
