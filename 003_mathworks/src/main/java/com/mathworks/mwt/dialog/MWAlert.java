package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.util.ResourceBundle;

/**
An <code>MWAlert</code> is a form of an <code>MWDialog</code> that makes it easy to display common
alert styles with an error, information, question or warning icon.
It also makes it easy to display common button combinations such as OK, 
OK/Cancel, Yes/No, and Yes/No/Cancel.
 */
public class MWAlert extends MWDialog implements ActionListener {

  /** The user selected OK. */
  public static final int OK = 1;
  /** The user selected Cancel. */
  public static final int CANCEL = 2;
  /** The user selected Yes. */
  public static final int YES = 3;
  /** The user selected No. */
  public static final int NO = 4;
  /** The user selected Yes To All. */
  public static final int YESTOALL = 5;
  /** The alert should display an OK button. */
  public static final int BUTTONS_OK = 1;
  /** The alert should display OK and Cancel buttons. */
  public static final int BUTTONS_OKCANCEL = 2;
  /** The alert should display Yes and No buttons. */
  public static final int BUTTONS_YESNO = 3;
  /** The alert should display Yes, No and Cancel buttons. */
  public static final int BUTTONS_YESNOCANCEL = 4;
  /** The alert should display Save, Don't Save and Cancel buttons. */
  public static final int BUTTONS_SAVECANCELDONTSAVE = 5;
  /** The alert should display Save As, Overwrite and Cancel buttons. */
  public static final int BUTTONS_SAVEASOVERWRITECANCEL = 6;
  /** The alert should display Yes, No and Yes To All buttons. */
  public static final int BUTTONS_YESNOYESALL = 7;

  /** The alert should display Retry, Preferences and Cancel buttons. */
  public static final int BUTTONS_HELP = 8;

  /**
   * The alert should display Preferences and Cancel buttons. The Cancel
   * button reports {@link #NO}.
   */
  public static final int BUTTONS_PREFSCANCEL = 9;

  /** The alert should display Yes, No, Yes to All, and Cancel buttons. */
  public static final int BUTTONS_YESNOYESALLCANCEL = 10;

  /** The alert icon. */
  public static final String ALERT_ICON = "/com/mathworks/mwt/dialog/resources/alerticon.gif";
  /** The error icon. */
  public static final String ERROR_ICON = "/com/mathworks/mwt/dialog/resources/erroricon.gif";
  /** The information icon. */
  public static final String INFO_ICON = "/com/mathworks/mwt/dialog/resources/infoicon.gif";
  /** The question icon. */
  public static final String QUESTION_ICON = "/com/mathworks/mwt/dialog/resources/questionicon.gif";
  /** The warning icon. */
  public static final String WARNING_ICON = "/com/mathworks/mwt/dialog/resources/alerticon.gif";

  private int fReply;
  private MWButton fDefaultButton;
  static final String RESDIR = "com.mathworks.mwt.dialog.resources.";
  /**
   * Loaded once when the class loads; every button label below comes from this bundle.
   */
  static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_MWTDialog");

  /** 
  Creates and shows an alert box with error icon.
  @param aParent the parent frame of the alert box
  @param aTitle the alert box's title
  @param aMessage the message to be displayed
  @param aButtons the buttons to be displayed
  @return the created alert
  */
  public static MWAlert errorAlert(Frame aParent,
                                   String aTitle,
                                   String aMessage,
                                   int aButtons)
  {
    // Without a parent a DummyFrame is made so the dialog still has an owner.
    if (aParent == null)
      aParent = new DummyFrame(aTitle);

    MWAlert alert = new MWAlert(aParent,
                                aTitle,
                                aMessage,
                                aButtons,
                                null,
                                ERROR_ICON);
    alert.setVisible(true);
    return alert;
  }

  /** 
  Creates and shows an alert box with info icon.
  @param aParent the parent frame of the alert box
  @param aTitle the alert box's title
  @param aMessage the message to be displayed
  @param aButtons the buttons to be displayed
  @return the created alert
  */
  public static MWAlert infoAlert(Frame aParent,
                                  String aTitle,
                                  String aMessage,
                                  int aButtons)
  {
    if (aParent == null)
      aParent = new DummyFrame(aTitle);

    MWAlert alert = new MWAlert(aParent,
                                aTitle,
                                aMessage,
                                aButtons,
                                null,
                                INFO_ICON);
    alert.setVisible(true);
    return alert;
  }

  /** 
  Creates and shows an alert box with question icon.
  @param aParent the parent frame of the alert box
  @param aTitle the alert box's title
  @param aMessage the message to be displayed
  @param aButtons the buttons to be displayed
  @return the created alert
  */
  public static MWAlert questionAlert(Frame aParent,
                                      String aTitle,
                                      String aMessage,
                                      int aButtons)
  {
    if (aParent == null)
      aParent = new DummyFrame(aTitle);

    MWAlert alert = new MWAlert(aParent,
                                aTitle,
                                aMessage,
                                aButtons,
                                null,
                                QUESTION_ICON);
    alert.setVisible(true);
    return alert;
  }

  /** 
  Creates and shows an alert box with warning icon.
  @param aParent the parent frame of the alert box
  @param aTitle the alert box's title
  @param aMessage the message to be displayed
  @param aButtons the buttons to be displayed
  @return the created alert
  */
  public static MWAlert warningAlert(Frame aParent,
                                     String aTitle,
                                     String aMessage,
                                     int aButtons)
  {
    if (aParent == null)
      aParent = new DummyFrame(aTitle);

    MWAlert alert = new MWAlert(aParent,
                                aTitle,
                                aMessage,
                                aButtons,
                                null,
                                WARNING_ICON);
    alert.setVisible(true);
    return alert;
  }

  /** 
   * Simpler constructor that creates and shows an alert box with warning icon
   * and the default font.
   * @param aParent the parent frame of the alert box
   * @param aTitle the alert box's title
   * @param aMessage the message to be displayed
   * @param aButtons the buttons to be displayed
   */
  public MWAlert(Frame aParent,
                 String aTitle,
                 String aMessage,
                 int aButtons) 
  {
    this(aParent, aTitle, aMessage, aButtons, (Font) null);
  }

  /**
   * Constructor that creates and shows an alert box with warning icon. The
   * font of the alert is specified; <code>null</code> uses the default font.
   * @param aParent the parent frame of the alert box
   * @param aTitle the alert box's title
   * @param aMessage the message to be displayed
   * @param aButtons the buttons to be displayed
   * @param aFont the font to be used in the dialog
   */
  public MWAlert(Frame aParent,
                 String aTitle,   
                 String aMessage,
                 int aButtons,
                 Font aFont) 
  {
    this(aParent, aTitle, aMessage, aButtons, aFont, WARNING_ICON);
    
    // Unlike the six- and seven-argument constructors, this one shows the alert before returning.
    this.setVisible(true);
  }
  
  /**
   * Constructor that creates an alert box with a chosen font and icon. After
   * this constructor is finished the dialog must be made visible with
   * {@link #setVisible}.
   * @param aParent the parent frame of the alert box
   * @param aTitle the alert box's title
   * @param aMessage the message to be displayed
   * @param aButtons the buttons to be displayed
   * @param aFont the font to be used in the dialog
   * @param aIcon the icon to be used in the dialog
   */
  public MWAlert(Frame aParent,
                 String aTitle,   
                 String aMessage,
                 int aButtons,
                 Font aFont,   
                 String aIcon) 
  {
    this(aParent, aTitle, aMessage, aButtons, aFont, aIcon, null);
  }

  /**
   * Constructor that creates an alert box. The font of the alert is specified.
   * After this constructor is finished the dialog must be made visible with
   * {@link #setVisible}.
   * @param aParent the parent frame of the alert box
   * @param aTitle the alert box's title
   * @param aMessage the message to be displayed
   * @param aButtons the buttons to be displayed
   * @param aFont the font to be used in the dialog
   * @param aIcon the icon to be used in the dialog
   * @param aCheckBox the checkbox to be used in the dialog
   */
  public MWAlert(Frame aParent,
                 String aTitle,   
                 String aMessage,
                 int aButtons,
                 Font aFont,   
                 String aIcon,
                 MWPanel aCheckBox) 
  {
    super(aParent, aTitle, true);

    // A DummyFrame parent is not used for positioning the alert.
    if (aParent instanceof DummyFrame) {
        // Cleared only after the super call, so the DummyFrame still owns the dialog; later code
        // then centers on the screen.
        aParent = null;
    }

    MWButton okButton = null;
    MWButton cancelButton = null;
    MWButton noButton = null;
    MWButton yesAllButton = null;
    
    setLayout(new BorderLayout());
    
    if ( aMessage == null ) {
      aMessage = ""; // set to empty string if null
    }
    
    IconPanel ip = new IconPanel(aIcon);

    // Variables for setting the panel paddings according to OS
    boolean isWindows = (PlatformInfo.getPlatform() == 0) ? true : false;
    int l_message;
    int h_pad;
    int l_button;
    int r_button;
    
    if (isWindows) {
      // Platform code 0 is treated as Windows throughout. A checkbox alone, with no message or
      // icon, gets the smaller indent.
      if (aMessage.length() == 0 && aIcon == null && aCheckBox != null) {
        l_message = 13;
      } else {
        l_message = 23;
      }
      h_pad = 13;
      // FlowLayout also puts its 13-pixel gap before the first button, so the leftmost button can
      // reach the message's left edge, icon width plus l_message.
      l_button = ip.getPreferredSize().width + l_message - 13;
      r_button = 0;
    } else {
      if (aMessage.length() == 0 && aIcon == null && aCheckBox != null) {
        l_message = 10;
        h_pad = 8;
      } else {
        l_message = 20;
        h_pad = 15;
      }
      l_button = 7;
      // Added to the 8-pixel gap FlowLayout leaves after the last button, this gives a right
      // margin equal to h_pad.
      r_button = h_pad - 8;
    }
    
    // Create the panel that shows the buttons.
    MWPanel p = new MWPanel();
    // Without a checkbox, buttons are centered off Windows; otherwise they are right-aligned.
    if (aCheckBox == null && !isWindows) {
      p.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 0));
    } else {
      p.setLayout(new FlowLayout(FlowLayout.RIGHT, isWindows? 13 : 8, 0));
    }
    
    // Setup the button panel's padding
    p.setInsets(new Insets(h_pad, l_button, h_pad, r_button));

    add(BorderLayout.SOUTH, p);

    String msg;
    String name;
    // The first button always exists and is the default. Its action command is "Yes" for Save, so
    // Save reports YES; it is "OK" for Retry and Preferences, which report OK.
    if (aButtons == BUTTONS_OK || aButtons == BUTTONS_OKCANCEL || aButtons == BUTTONS_SAVECANCELDONTSAVE || aButtons == BUTTONS_SAVEASOVERWRITECANCEL || aButtons == BUTTONS_HELP || aButtons == BUTTONS_PREFSCANCEL) {
      if (aButtons == BUTTONS_SAVECANCELDONTSAVE) {
        msg = sRes.getString("alert.save");
      } else if (aButtons == BUTTONS_SAVEASOVERWRITECANCEL) {
        msg = sRes.getString("alert.saveas");
      } else if (aButtons == BUTTONS_HELP) {
        msg = sRes.getString("alert.retry");
      } else if (aButtons == BUTTONS_PREFSCANCEL) {
        msg = sRes.getString("alert.prefs");
      } else {
        msg = sRes.getString("alert.ok");
      }
      if (aButtons == BUTTONS_SAVECANCELDONTSAVE) {
        name = "Yes";
      } else {
        name = "OK";
      }
    } else {
      msg = sRes.getString("alert.yes");
      name = "Yes";
    }
    
    okButton = new MWButton(msg);
    okButton.addActionListener(this);
    okButton.setActionCommand(name);
    okButton.setDefault(true);
      
    // The second button reports "No"
    if (aButtons == BUTTONS_YESNO || aButtons == BUTTONS_YESNOCANCEL ||
        aButtons == BUTTONS_YESNOYESALL ||
        aButtons == BUTTONS_SAVECANCELDONTSAVE || aButtons == BUTTONS_SAVEASOVERWRITECANCEL || aButtons == BUTTONS_HELP
        || aButtons == BUTTONS_PREFSCANCEL ||   aButtons == BUTTONS_YESNOYESALLCANCEL) {
      if (aButtons == BUTTONS_SAVECANCELDONTSAVE) {
        msg = sRes.getString("alert.dontsave");
      } else if (aButtons == BUTTONS_SAVEASOVERWRITECANCEL) {
        msg = sRes.getString("alert.overwrite");
      } else if (aButtons == BUTTONS_HELP) {
        msg = sRes.getString("alert.prefs");
      } else if (aButtons == BUTTONS_PREFSCANCEL) {
        msg = sRes.getString("alert.cancel");
      } else {
        msg = sRes.getString("alert.no");
      }
      noButton = new MWButton(msg);
      noButton.addActionListener(this);
      noButton.setActionCommand("No");
    }

    if (aButtons == BUTTONS_YESNOCANCEL ||
        aButtons == BUTTONS_OKCANCEL || aButtons == BUTTONS_SAVECANCELDONTSAVE ||
        aButtons == BUTTONS_SAVEASOVERWRITECANCEL || aButtons == BUTTONS_YESNOYESALLCANCEL ||
        aButtons == BUTTONS_HELP || aButtons == BUTTONS_YESNOYESALL) {
      // In this block the two Yes To All styles get a Yes To All button instead of Cancel.
      if (aButtons == BUTTONS_YESNOYESALL || aButtons == BUTTONS_YESNOYESALLCANCEL) {
        msg = sRes.getString("alert.yestoall");
        yesAllButton = new MWButton(msg);
        yesAllButton.addActionListener(this);
        yesAllButton.setActionCommand("YesAll");
      } else {
        msg = sRes.getString("alert.cancel");
        cancelButton = new MWButton(msg);
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand("Cancel");
      }
    }

    // Yes/No/Yes To All/Cancel also gets a Cancel button
    if (aButtons == BUTTONS_YESNOYESALLCANCEL) {
        msg = sRes.getString("alert.cancel");
        cancelButton = new MWButton(msg);
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand("Cancel");
    }

    // Save/Don't Save/Cancel always uses the split layout; the other listed styles use it only on
    // Windows.
    if (aButtons == BUTTONS_SAVECANCELDONTSAVE || ( isWindows &&
        (aButtons == BUTTONS_YESNOCANCEL || aButtons == BUTTONS_YESNOYESALL || aButtons == BUTTONS_SAVEASOVERWRITECANCEL
          || aButtons == BUTTONS_HELP) )) {
      // The No button goes on the left, Cancel or Yes To All and the default button on the right
      p.setLayout(new BorderLayout());
      MWPanel westPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT, isWindows? 13 : 8, 0));
      p.add(westPanel, BorderLayout.WEST);

      MWPanel eastPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT, isWindows? 13 : 8, 0));
      p.add(eastPanel, BorderLayout.EAST);

      // Adding order sets the visual order: Cancel or Yes To All sits left of the default button.
      westPanel.add(noButton);
      if (cancelButton != null)
        eastPanel.add(cancelButton);
      if (yesAllButton != null)
        eastPanel.add(yesAllButton);
      eastPanel.add(okButton);
    } else {
      // The default button comes last on Windows and first elsewhere
      if (isWindows) {  
        if (noButton != null)
          p.add(noButton);
        if (cancelButton != null)
          p.add(cancelButton);
        if (yesAllButton != null)
          p.add(yesAllButton);
        p.add(okButton);
      } else {
        p.add(okButton);
        if (yesAllButton != null)
          p.add(yesAllButton);
        if (noButton != null)
          p.add(noButton);
        if (cancelButton != null)
          p.add(cancelButton);
      }
    }

    // Remembered so windowOpened can give it the focus.
    if (okButton != null && okButton.isDefault())
      fDefaultButton = okButton;
      
    // Default return value
    if (aButtons == BUTTONS_OK) {
      fReply = OK;
    } else if (aButtons == BUTTONS_YESNO) {
      fReply = NO;
    } else {
      fReply = CANCEL;
    }

    // Count the newlines in the message, ignoring trailing ones
    int i;
    int len = aMessage.length();
    // Trailing line breaks are dropped so they add no empty rows.
    while (len > 0 && (
          aMessage.charAt(len-1) == '\n' ||
          aMessage.charAt(len-1) == '\r') )
            --len;
    int newline = 1;
    // A "\r\n" pair counts as one break. This count sizes nlString, so it must match the splitting
    // loop below. Example: "a\r\nb\n\n" trims to "a\r\nb", giving 2 lines, "a" and "b".
    for (i = 0; i < len; i++) {
      if (aMessage.charAt(i) == '\n') {
        ++newline;
      } else if ( aMessage.charAt(i) == '\r' ) {
        ++newline;
        if ( i < len-1 && aMessage.charAt(i+1) == '\n' )
          i++;
      }
    }

    // Break up the message into lines
    int pos = 0;
    int nlLoop = 0;
    // An empty message still yields one empty line.
    String nlString[] = new String[newline];
    for (i = 0; i < len; i++) {
      if (aMessage.charAt(i) == '\n' || aMessage.charAt(i) == '\r') {
        nlString[nlLoop++] = new String(aMessage.substring(pos, i));
        pos = i + 1;
        // skip end of Windows's end of line
        if (aMessage.charAt(i) == '\r' && pos < len && aMessage.charAt(pos) == '\n') {
          i++;
          pos++;
        }
      }
    }
    // The text after the last break, or the whole message if there is none, fills the last slot,
    // so nlLoop ends as newline - 1.
    nlString[nlLoop] = aMessage.substring(pos,i);

    MWPanel np = new MWPanel();
    // With zero rows and one column, each label becomes its own row of equal height.
    np.setLayout(new GridLayout(0,1));  // One line per row
    np.setInsets(new Insets(h_pad, l_message, 0, h_pad));

    if (aFont == null) {
      // The font is set before the metrics and labels below read it.
      setFont(Decorations.getFont(0));
    } else {
      setFont(aFont);
    }

    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
    int msgWidth = 0;

    // Display the message
    for (i = 0; i <= nlLoop; i++) {
      MWLabel l = new MWLabel( nlString[i] , 0 );
      l.setFont( getFont() );
      // msgWidth tracks the widest line.
      if ( fm.stringWidth( nlString[i] ) > msgWidth )
          msgWidth = fm.stringWidth( nlString[i] );
      np.add(l);
    }

    MWPanel future = new MWPanel(new BorderLayout());
    future.add(ip, BorderLayout.WEST);
    future.add(np, BorderLayout.CENTER);

    // Setup the bottom padding for the info panel
    int v_bottom = 3;
    if (nlLoop > 0) {
      // Example: h_pad 13 gives 13>>1 - 2 = 4 pixels below a multi-line message; a single line
      // gets 3.
      v_bottom = (h_pad>>1) - 2;  // 1/2 the padding minus the gap between lines.
    }
    Insets message = new Insets(0, 0, v_bottom, 0);
    future.setInsets(message);

    // Add the message and the icon
    MWPanel insert = new MWPanel(new BorderLayout());
    insert.add(future, BorderLayout.NORTH);
    add(BorderLayout.CENTER, insert);

    // Add the optional check box or panel
    if (aCheckBox != null) {
      MWPanel boxHolder = new MWPanel(new BorderLayout());
      // Indent check box to line up with the message.
      Insets face = new Insets(0, ip.getPreferredSize().width+l_message, 0, h_pad);
      boxHolder.setInsets(face);
      boxHolder.add(aCheckBox, BorderLayout.SOUTH);
      insert.add(boxHolder, BorderLayout.SOUTH);
    }
    
    // Packing first makes getSize below report the laid-out size used for placement.
    pack();
    
    Rectangle b;
    if (aParent == null) {
      Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
      b = new Rectangle(0, 0, s.width, s.height);
    } else {
      b = aParent.getBounds();
    }

    // Figure out where to put the alert.
    Dimension alert = getSize();
    // Centered horizontally and placed a third of the way down. Example: parent x=500, width=500,
    // alert width 200 gives 500 + 250 - 100 = 650. Clamping at 0 keeps the top-left corner from
    // going negative.
    b.x = Math.max(0, b.x+b.width/2 - alert.width/2);
    b.y = Math.max(0, b.y+b.height/3 - alert.height/2);

    setBounds(b.x, b.y, alert.width, alert.height);

    // On platform code 2 a resizer with equal minimum and maximum sizes holds the size fixed
    // instead.
    if (PlatformInfo.getPlatform() != 2) {
      setResizable(false);
    } else {
      // Keep the size fixed through the resizer on this platform.
      addComponentListener(new MWWindowResizer(alert.width, alert.height, alert.width, alert.height, false));
    }
  }
  /***************************************************************************/
  public void windowOpened(WindowEvent e) {
      if ( fDefaultButton != null )
          fDefaultButton.requestFocus();
  }

  /***************************************************************************/
  public void windowClosing(WindowEvent e) {
    // Closing the window only hides the alert, so getReply returns the default set in the
    // constructor.
    setVisible(false);
  }
  
  /** Arrow keys move the focus like Tab and Shift+Tab. */
  public void processKeyEvent(KeyEvent e) {
    // Only unmodified, unconsumed key presses are rewritten. The event itself is changed, so the
    // superclass handles it as Tab or Shift+Tab.
    if (e.getID() == KeyEvent.KEY_PRESSED && e.getModifiers() == 0 && !e.isConsumed()) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_LEFT :
        case KeyEvent.VK_UP   :
          e.setKeyCode(KeyEvent.VK_TAB);
          e.setModifiers(KeyEvent.SHIFT_MASK);
          break;
        case KeyEvent.VK_RIGHT  :
        case KeyEvent.VK_DOWN:
          e.setKeyCode(KeyEvent.VK_TAB);
          break;
      } // switch
    } // if KEY_PRESSED
    super.processKeyEvent(e);
  }

  /***************************************************************************/
  public void actionPerformed(ActionEvent e) {
    // Unknown commands leave both the reply and the visibility unchanged.
    String cmd = e.getActionCommand();
    if (cmd.equals("Yes")) {
      fReply = YES;
      setVisible(false);
    } else if (cmd.equals("No")) {
      fReply = NO;
      setVisible(false);
    } else if (cmd.equals("OK")) {
      fReply = OK;
      setVisible(false);
    } else if (cmd.equals("Cancel")) {
      fReply = CANCEL;
      setVisible(false);
    } else if (cmd.equals("YesAll")) {
      fReply = YESTOALL;
      setVisible(false);
    }
  }

  /***************************************************************************/
  public int getReply() {
    // Holds the default reply until a button is pressed.
    return fReply;
  }

  /***************************************************************************/
  public static void main(String args[]) {
    // Demonstration: the four-argument constructor shows a Yes/No/Cancel alert centered over this
    // frame.
    Frame frame = new Frame("MATLAB Editor/Debugger");

    frame.setVisible(true);
    frame.setBounds(500, 500, 500, 500);

    // aParent, aTitle, aMessage, aButtons

    new MWAlert(
      frame,
      "MATLAB Editor",
      "Save /home/user/v5/toolbox/matlab/general/ls.m?",
      BUTTONS_YESNOCANCEL);

  }
}
