package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * Class MWAlert implements an alert box or options dialog.
 * When the MWAlert dialog is closed, getReply will return
 * a value based on the user's selection.
 */
public class MWAlert extends MWDialog implements ActionListener
{
    //
    // Constants
    //
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int YES = 3;
    public static final int NO = 4;
    public static final int YESTOALL = 5;

	public static final int BUTTONS_OK             = 1;
	public static final int BUTTONS_OKCANCEL       = 2;
	public static final int BUTTONS_YESNO          = 3;
	public static final int BUTTONS_YESNOCANCEL    = 4;
	public static final int BUTTONS_SAVECANCELDONTSAVE = 5;
	public static final int BUTTONS_SAVEASOVERWRITECANCEL = 6;
	public static final int BUTTONS_YESNOYESALL    = 7;
	public static final int BUTTONS_HELP           = 8;
	public static final int BUTTONS_PREFSCANCEL    = 9;
	public static final int BUTTONS_YESNOYESALLCANCEL = 10;

	public static final String ALERT_ICON    = "resources/alerticon.gif";
	public static final String ERROR_ICON    = "resources/erroricon.gif";
	public static final String INFO_ICON     = "resources/infoicon.gif";
	public static final String QUESTION_ICON = "resources/questionicon.gif";
	public static final String WARNING_ICON  = ALERT_ICON;

	//
	// Static Methods
	//

	public static MWAlert errorAlert(Frame parent, String title, String message,
		                             int buttonSet)
	{
		// A missing owner is replaced by an off-screen DummyFrame, which the constructor then
		// treats as no parent. The six-argument constructor does not show the alert, so it is
		// shown here.
		if (parent == null)
			parent = new DummyFrame(title);

	    MWAlert alert = new MWAlert(parent, title, message, buttonSet, null,
				 					ERROR_ICON);
		alert.setVisible(true);

		return alert;
	}
	

	public static MWAlert infoAlert(Frame parent, String title, String message,
		                            int buttonSet)
	{
		if (parent == null)
			parent = new DummyFrame(title);

		MWAlert alert = new MWAlert(parent, title, message, buttonSet, null,
				 			        INFO_ICON);
		alert.setVisible(true);

		return alert;
	}

	
	public static MWAlert questionAlert(Frame parent, String title,
		                                String message, int buttonSet)
	{
		if (parent == null)
			parent = new DummyFrame(title);

		MWAlert alert = new MWAlert(parent, title, message, buttonSet, null,
					 	            QUESTION_ICON);
		alert.setVisible(true);

		return alert;
	}


	public static MWAlert warningAlert(Frame parent, String title,
		                               String message, int buttonSet)
	{
		if (parent == null)
			parent = new DummyFrame(title);

		MWAlert alert = new MWAlert(parent, title, message, buttonSet, null,
			 					    WARNING_ICON);
		alert.setVisible(true);

		return alert;
	}


    //
    // Fields
    //
    private int fReply;

	// When this alert is opened the default button request focus, so
	// that pressing enter invokes the button action;
	private MWButton fDefaultButton;


	static final String RESDIR = "com.mathworks.mwt.dialog.resources.";
	static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_MWTDialog");


    //
    // Methods
    //

    /**
     * Creates an alert dialog with the specified parameters and shows it.
     *
     * @param parent the parent frame for this dialog. 
     * @param title the title for this dialog.  
     * @param message the message that is shown when this dialog is visible.  
     * @param buttonSet one of the BUTTONS_ constants.
     */
    public MWAlert(Frame parent, String title, String message, int buttonSet)
    {
        // This constructor shows the alert, because the five-argument one calls setVisible(true).
        this(parent, title, message, buttonSet, null);
    }


    /**
     * Creates an alert dialog with the specified parameters and shows it.
     *
     * @param parent the parent frame for this dialog. 
     * @param title the title for this dialog.  
     * @param message the message that is shown when this dialog is visible.  
     * @param buttonSet one of the BUTTONS_ constants.
     * @param font The font to use for MWAlert's labels.
     */
    public MWAlert(Frame parent, String title, String message, int buttonSet,
		           Font font)
    {
        // Only this constructor and the four-argument one show the dialog. The six- and
        // seven-argument ones leave that to the caller.
        this(parent, title, message, buttonSet, font, ALERT_ICON, null);
		setVisible(true);
	}


    /**
     * Creates an alert dialog with the specified parameters.
     *
     * @param parent the parent frame for this dialog. 
     * @param title the title for this dialog.  
     * @param message the message that is shown when this dialog is visible.  
     * @param buttonSet one of the BUTTONS_ constants.
     * @param font The font for MWAlert's labels.
	 * @param icon The path of an image to be used as this MWAlert's icon.
     */
    public MWAlert(Frame parent, String title, String message, int buttonSet, Font font, String icon)
	{
		this(parent, title, message, buttonSet, font, icon, null);
	}

	
    /**
     * Creates an alert dialog with the specified parameters.
     *
     * @param parent the parent frame for this dialog. 
     * @param title the title for this dialog.  
     * @param message the message that is shown when this dialog is visible.  
     * @param buttonSet one of the BUTTONS_ constants.
     * @param font The font for MWAlert's labels.
	 * @param icon The path of an image to be used as this MWAlert's icon.
	 * @param customPanel This panel is put under the message in the center
	 *   section of the MWAlert dialog.
     */
    public MWAlert(Frame parent, String title, String message, int buttonSet,
			       Font font, String icon, MWPanel customPanel)
    {
		super(parent, title, true);

		// A DummyFrame sits at (-100,-100) with size 0x0, so it is dropped here and the alert is
		// centered on the screen instead.
		if (parent != null && parent instanceof DummyFrame) {
			parent = null;
		}

		int	   platform = PlatformInfo.getPlatform();
		int    topMargin;
		int    leftMargin;
		int    rightMargin;
		Object regIcon = null;
		final int LABEL_SPACE = 3;

		MWButton noButton     = null;
		MWButton cancelButton = null;
		MWButton yesAllButton = null;

		setLayout(new BorderLayout());

		IconPanel iconPanel = new IconPanel(icon);

		// Margins differ between Windows (platform 0) and other platforms.
		boolean isWhacky = (platform != 0);

		if (isWhacky) {
			topMargin   = 15;
			leftMargin  = 7;
			// Off Windows this is 15 - (3 + 5) = 7.
			rightMargin = topMargin - (LABEL_SPACE + 5);
		}
		else {
			topMargin   = 13;

			// The icon panel width already includes its own 23-pixel margin. A 32-pixel icon gives
			// 23 + 55 - 13 = 65, and no icon gives 10.
			leftMargin = (23 + iconPanel.getPreferredSize().width) -
				         topMargin;
			rightMargin = 0;
		}

		MWPanel buttonPanel = new MWPanel();

		// Buttons are centered only off Windows and without a custom panel. Otherwise they are
		// right-aligned with gaps of 8 or 13 pixels.
		if (customPanel == null && isWhacky)
			buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 0));
		else
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, isWhacky ? 8 : 13, 0));

		buttonPanel.setInsets(new Insets(topMargin, leftMargin, topMargin, rightMargin));

		add("South", buttonPanel);

		/* -------------------- Create the buttons --------------------- */

		String defAction;
		String defLabel;

		// The action command is not localized, only the button label.
		if (buttonSet == BUTTONS_OK || buttonSet == BUTTONS_OKCANCEL ||
			buttonSet == BUTTONS_SAVECANCELDONTSAVE ||
			buttonSet == BUTTONS_SAVEASOVERWRITECANCEL ||
			buttonSet == BUTTONS_HELP || buttonSet == BUTTONS_PREFSCANCEL) {

			// The reply follows the action command, not the label. Save reports "Yes", while the
			// OK, retry and prefs labels all report "OK".
			if (buttonSet == BUTTONS_SAVECANCELDONTSAVE) {
				defLabel = sRes.getString("alert.save");
			}
			else if (buttonSet == BUTTONS_SAVEASOVERWRITECANCEL) {
				defLabel = sRes.getString("alert.saveas");
			}
			else if (buttonSet == BUTTONS_HELP) {
				defLabel = sRes.getString("alert.retry");
			} else if (buttonSet == BUTTONS_PREFSCANCEL) {
				defLabel = sRes.getString("alert.prefs");
			} else {
				defLabel = sRes.getString("alert.ok");
			}
			// Note that if BUTTONS_YESNOYESALL is specified, the default
			// button is "Yes"
			defAction = (buttonSet == BUTTONS_SAVECANCELDONTSAVE) ?
						 "Yes" : "OK";
		}
		else {
			defLabel = sRes.getString("alert.yes");
			defAction = "Yes";
		}

		MWButton defButton = new MWButton(defLabel);
		defButton.addActionListener(this);
		defButton.setActionCommand(defAction);
		defButton.setDefault(true);

		// Whatever its label (Don't Save, Overwrite, Prefs or Cancel), this second button always
		// reports "No". With BUTTONS_PREFSCANCEL, its Cancel label therefore gives the reply NO.
		if (buttonSet == BUTTONS_YESNO  || buttonSet == BUTTONS_YESNOCANCEL ||
		    buttonSet == BUTTONS_YESNOYESALL || buttonSet == BUTTONS_SAVECANCELDONTSAVE ||
			buttonSet == BUTTONS_SAVEASOVERWRITECANCEL ||
			buttonSet == BUTTONS_HELP || buttonSet == BUTTONS_PREFSCANCEL ||
			buttonSet == BUTTONS_YESNOYESALLCANCEL) {

			String no;
			if (buttonSet == BUTTONS_SAVECANCELDONTSAVE) {
				no = sRes.getString("alert.dontsave");
			} else if (buttonSet == BUTTONS_SAVEASOVERWRITECANCEL) {
				no = sRes.getString("alert.overwrite");
			} else if (buttonSet == BUTTONS_HELP) {
				no = sRes.getString("alert.prefs");
			} else if (buttonSet == BUTTONS_PREFSCANCEL) {
				no = sRes.getString("alert.cancel");
			} else {
				no = sRes.getString("alert.no");
			}

			noButton = new MWButton(no);
			noButton.addActionListener(this);
			noButton.setActionCommand("No");
		}

		// The third button: either "Yes to All" or "Cancel"
		if (buttonSet == BUTTONS_YESNOCANCEL || buttonSet == BUTTONS_OKCANCEL ||
			buttonSet == BUTTONS_SAVECANCELDONTSAVE ||
			buttonSet == BUTTONS_SAVEASOVERWRITECANCEL ||
			buttonSet == BUTTONS_YESNOYESALL || buttonSet == BUTTONS_HELP ||
			buttonSet == BUTTONS_YESNOYESALLCANCEL) {

			if (buttonSet == BUTTONS_YESNOYESALL || buttonSet == BUTTONS_YESNOYESALLCANCEL) {
				String yesall = sRes.getString("alert.yestoall");

				yesAllButton = new MWButton(yesall);
				yesAllButton.addActionListener(this);
				yesAllButton.setActionCommand("YesAll");
			}
			else {
				String cancel = sRes.getString("alert.cancel");

				cancelButton = new MWButton(cancel);
				cancelButton.addActionListener(this);
				cancelButton.setActionCommand("Cancel");
			}
		}

		// Slide the cancel button back in
		if (buttonSet == BUTTONS_YESNOYESALLCANCEL) {
			// BUTTONS_YESNOYESALLCANCEL gets Yes to All above and Cancel here. BUTTONS_YESNOYESALL
			// gets no Cancel button.
			String cancel = sRes.getString("alert.cancel");

			cancelButton = new MWButton(cancel);
			cancelButton.addActionListener(this);
			cancelButton.setActionCommand("Cancel");
		}

		/* ----------------- Create the Container for buttons -------------- */

		if (buttonSet != BUTTONS_SAVECANCELDONTSAVE
			&& (platform != 0 ||
				(buttonSet != BUTTONS_YESNOCANCEL && buttonSet != BUTTONS_YESNOYESALL 
		         && buttonSet != BUTTONS_SAVEASOVERWRITECANCEL && buttonSet != BUTTONS_HELP))){
			// X put yes and no adjacent to each other in one flow
			// layout so they won't get spread far apart.

			if (platform != 0) {
				// Off Windows the order is default, Yes to All, No, then Cancel.
				buttonPanel.add(defButton);

				if (yesAllButton != null)
					buttonPanel.add(yesAllButton);

				if (noButton != null)
					buttonPanel.add(noButton);

				if (cancelButton != null)
					buttonPanel.add(cancelButton);
			}
			else {
				// On Windows the default button comes last, after No and Cancel.
				if (noButton != null)
					buttonPanel.add(noButton);

				if (yesAllButton != null)
					buttonPanel.add(yesAllButton);

				if (cancelButton != null)
					buttonPanel.add(cancelButton);

				buttonPanel.add(defButton);
			}
		}
		else {
			// SAVECANCELDONTSAVE, WINDOWS YESNOCANCEL, YES TO ALL
			buttonPanel.setLayout(new BorderLayout());

			// This split layout is used for BUTTONS_SAVECANCELDONTSAVE on every platform. On
			// Windows it is also used for YESNOCANCEL, YESNOYESALL, SAVEASOVERWRITECANCEL and
			// HELP. No sits at the left edge, and Cancel or Yes to All and the default button sit at the right.
			Container westPanel = new MWPanel(new FlowLayout(FlowLayout.LEFT,
						          platform == 0 ? 13 : 8, 0));
			buttonPanel.add(westPanel, "West");

			Container eastPanel = new MWPanel(new FlowLayout(FlowLayout.RIGHT,
						          platform == 0 ? 13 : 8, 0));
			buttonPanel.add(eastPanel, "East");

			westPanel.add(noButton);
			if (cancelButton != null)
				eastPanel.add(cancelButton);
			if (yesAllButton != null)
				eastPanel.add(yesAllButton);
			eastPanel.add(defButton);
		}

		// defButton is never null and was just made default, so it is always recorded.
		if ((defButton != null) && defButton.isDefault())
			fDefaultButton = defButton;

		// Set what the default reply is if the alert is closed via the window
		// decoration's "close" button.
		if (buttonSet == BUTTONS_OK)
			fReply = OK;
		else {
			// Every set other than BUTTONS_OK and BUTTONS_YESNO closes as CANCEL, including
			// BUTTONS_YESNOYESALL, which has no Cancel button.
			if (buttonSet == BUTTONS_YESNO)
				// Closing a Yes/No alert counts as No.
				fReply = NO;
			else
				fReply = CANCEL;
		}

		/* ----------------- Construct a MWLabel for each line ---------- */

		int i;
		// message must not be null. After the loop below, count excludes trailing CR and LF:
		// "Hi\r\n\n" leaves 2, and a message of only newlines leaves 0, giving one empty line.
		int count = message.length();
		int index;
		String[] lines;

		// Remove trailing newlines.
		while (count > 0) {
			--count;

			if (message.charAt(count) != '\r' && message.charAt(count) != '\n') {
				++count;
				break;
			}

		}

		// Count the number of newline characters.
		// Treats all MS-DOS line termination (CR/LF) as a
		// single newline character.
		int numLines = 1;
		// CR/LF counts once, so "a\r\nb\rc\nd" gives 4 lines.
		for (i = 0; i < count; ++i) {
			if (message.charAt(i) == '\n') {
				++numLines;
			} else if (message.charAt(i) == '\r') {
				// Look ahead to see if this is a CR/LF.
				++numLines;

				if (i < count-1 &&  message.charAt(i+1) == '\n')
					++i;
			}
		}

		lines =  new String[numLines];

		int lineStart = index = 0;
		// Parse the message into lines.
		for (i = index = 0; i < count; ++i) {
			// The split must skip CR/LF exactly as the count did, so index never passes numLines -
			// 1. Each line ends before its terminator.
			if (message.charAt(i) == '\n' || message.charAt(i) == '\r') {
				lines[index++] = new String(message.substring(lineStart,i));
				lineStart = i+1;

				if (message.charAt(i) == '\r' &&
				    lineStart < count &&
				    message.charAt(lineStart) == '\n') {
					++i;
					++lineStart;
				}
			}
		}
		// After the loop i equals count, so the last line runs to the end of the trimmed text.
		lines[index] = message.substring(lineStart,i);

		MWPanel textContainer = new MWPanel();
		// One label per row, with all rows the same height.
		textContainer.setLayout(new GridLayout(0, 1));

		int textMargin;

		if (platform == 0)
			textMargin = 23;
		else
			textMargin = 20;

		textContainer.setInsets(new Insets(topMargin, textMargin, 0, topMargin));

		// if no font then use default dialog font
		if (font == null)
			setFont(Decorations.getFont(Decorations.FONT_CONTROL));
		else
			setFont(font);

		// Width of the widest line of text.
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		int         maxWidth = 0;

		for (i = 0; i <= (numLines-1); ++i) {
			MWLabel label = new MWLabel(lines[i], MWLabel.LEFT);

			label.setFont(getFont());

			if (fm.stringWidth(lines[i]) > maxWidth)
				maxWidth = fm.stringWidth(lines[i]);

			textContainer.add(label);
		}

		MWPanel northPanel = new MWPanel(new BorderLayout());
		northPanel.add(iconPanel, "West");
		northPanel.add(textContainer, "Center");

		int southInset;

		// Multi-line text gets (13 >> 1) - 2 = 4 pixels below it on Windows and 5 elsewhere. A
		// single line gets 3.
		if (numLines > 1)
			southInset = (topMargin >> 1) - 2;
		else
			southInset = 3;

		northPanel.setInsets(new Insets(0, 0, southInset, 0));
		// Icon and message sit at the top of the center area.
		MWPanel centerPanel = new MWPanel(new BorderLayout());
		centerPanel.add(northPanel, "North");

		add("Center", centerPanel);

		if (customPanel != null) {
			MWPanel sitPanel = new MWPanel(new BorderLayout());
			int     iconWidth = iconPanel.getPreferredSize().width;
			int     iOffset;

			if (platform == 0)
				iOffset = 23;
			else 
				iOffset = 20;

			// The custom panel is indented by the icon width plus the same 23 or 20 offset as the
			// text, so it lines up under the message.
			sitPanel.setInsets(new Insets(0, iconWidth + iOffset, 0, topMargin));

			sitPanel.add(customPanel, "South");
			centerPanel.add(sitPanel, "South");
		}

		// pack must run before getSize so that the size reflects the laid-out contents.
		pack();

		Rectangle bounds;
				  
		if (parent == null) {
			  Toolkit toolkit = Toolkit.getDefaultToolkit();
			  Dimension s = toolkit.getScreenSize();
			  bounds = new Rectangle(0, 0, s.width, s.height);
		}
		else {
			bounds = parent.getBounds();
		}
		Dimension size = getSize();

		// X center on the parent.  Place dialog more in the upper half of parent
		bounds.x  = Math.max(0, bounds.x + (bounds.width/2)
							 - (size.width/2));
		// The alert is centered horizontally, with its middle at one third of the height, and
		// clamped at 0. On a 1280x1024 screen a 300x120 alert lands at (490, 281).
		bounds.y = Math.max(0, bounds.y + (bounds.height/3) 
							- (size.height/2));
		setBounds(bounds.x, bounds.y, size.width, size.height);

		// Only platform 2 keeps the dialog at a fixed size through a resizer;
		// elsewhere the dialog is simply not resizable.
		if (platform == 2) {
			// On platform 2 the resizer gets the packed size as both minimum and maximum.
			addComponentListener(new MWWindowResizer(size.width, size.height,
				         				             size.width, size.height,
													 false));
		}
		else {
			setResizable(false);
		}
	}


	//------------------- windowOpened() ----------------------

	/**
	 * Gives the default button the focus when the dialog opens.
	 */
	public void windowOpened(WindowEvent e)
	{
		if (fDefaultButton != null)
			fDefaultButton.requestFocus();
	}


	//------------------- windowClosing() ----------------------

	/**
	 * Hides the dialog.
	 */
	public void windowClosing(WindowEvent e)
	{
		setVisible(false);
	}


	//------------------- processKeyEvent() ----------------------

	/**
	 * Turns the arrow keys into focus traversal keys.
	 */
	public void processKeyEvent(KeyEvent e)
	{
		// Only unmodified, unconsumed key presses are rewritten. The event is changed in place
		// before being passed on, so the superclass sees Tab or Shift-Tab.
		if (e.getID() == KeyEvent.KEY_PRESSED &&
			e.getModifiers() == 0 &&
			!e.isConsumed()) {
			switch (e.getKeyCode()) {
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_UP:
					// Make Left and Up arrows move focus backwards
					e.setKeyCode(KeyEvent.VK_TAB);
					e.setModifiers(KeyEvent.SHIFT_MASK);
					break;
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_DOWN:
					// Make Right and Down arrows transfer focus forward
					e.setKeyCode(KeyEvent.VK_TAB);
					break;
			}
		}

		super.processKeyEvent(e);
	}


	//
	// Methods from implementing ActionListener
	//

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		// An unknown action command leaves fReply and visibility unchanged.
		if (command.equals("Yes")) {
			fReply = YES;
			setVisible(false);
		}
		else if (command.equals("No")) {
			fReply = NO;
			setVisible(false);
		}
		else if (command.equals("OK")) {
			fReply = OK;
			setVisible(false);
		}
		else if (command.equals("Cancel")) {
			fReply = CANCEL;
			setVisible(false);
		}
		else if (command.equals("YesAll")) {
			fReply = YESTOALL;
			setVisible(false);
		}
	}


    /**
     * Returns OK, CANCEL, YES, NO, or YESTOALL after an alert has finished processing.
     */
    public int getReply()
    {
        return fReply;
    }

    
    public static void main(String []argv)
    {
        Frame parent = new Frame("MATLAB Editor/Debugger");
        parent.setVisible(true);
        parent.setBounds(500, 500, 500, 500);

        // The four-argument constructor shows the alert itself, so no setVisible call follows.
        new MWAlert(parent,
                    "MATLAB Editor",
                    "Save /home/user1/v5/toolbox/matlab/general/ls.m?",
                    MWAlert.BUTTONS_YESNOCANCEL);
    }
}
