package com.mathworks.mlwidgets.html;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWStatusBar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.mwt.text.MWTextViewAdapter;
import com.mathworks.mwt.text.MWTextViewEvent;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The panel holds the renderer, the toolbar, the address combobox and an optional status bar. It
 * routes cut (900), copy (910) and paste (920) to whichever text field has focus, and to the page
 * otherwise.
 */
public class HTMLBrowserPanel extends MWPanel implements MWCommandTarget, MWClipboardListener {

	private static final String RESDIR = "com.mathworks.mlwidgets.html.resources.";
	private static final ResourceBundle sRes = ResourceBundle.getBundle(RESDIR
			+ "RES_HTMLRenderer");
	private final static String CUSTOM_SPACER_NAME = "Custom spacer name";
	private static HTMLBrowserPanel sHtmlBrowser;
	private HTMLRenderer fHtmlRenderer;
	private HTMLBrowserToolbar fToolbar;
	private MWCommandCenter fCenter;

	private MyCombobox fDirCombobox;
	private MWStatusBar fStatusBar;
	private Vector fFilenameVector = new Vector();
	private String fCurrentTitle;
	private String fCurrentFilename = "";
	private MWPanel fDirPanel;
	private boolean fIgnorePageChanged = false;
	private boolean fAddressHasFocus = false;
	private boolean fFindHasFocus = false;
	private boolean fCanPaste;

	/**
	 * For testing only.
	 */
	public static void main(String[] args) {
		MWFrame frame = new MWFrame();
		frame.setLayout(new BorderLayout());

		HTMLBrowserPanel hbPanel = new HTMLBrowserPanel("\\\\fileserver.example\\R12nightly\\help\\begin_here.html");

		frame.add(hbPanel, BorderLayout.CENTER);
		frame.setSize(800, 600);
		frame.setLocation(20, 40);

		frame.setVisible(true);
		frame.setTitle("HTML Browser Panel");
		frame.addWindowListener(new MWWindowActivater(frame));
	}
	
	public HTMLBrowserPanel() {
		this(null, null, true);
	}

	public HTMLBrowserPanel(String url) {
		this(url, null, true);
	}

	public HTMLBrowserPanel(MWCommandCenter commandCenter) {
		this(null, commandCenter, true);
	}
	
	public HTMLBrowserPanel(String url, MWCommandCenter commandCenter,
			boolean showStatusBar) {
		this.setLayout(new BorderLayout());
		fCenter = commandCenter;

		// Without a command center from the caller, the panel makes its own with itself as target.
		if (fCenter == null) {
			fCenter = new MWCommandCenter(this);
		}

		fHtmlRenderer = new HTMLRenderer(fCenter);

		fHtmlRenderer.addPageChangedListener(new MyPageChangedListener());

		this.add(fHtmlRenderer, BorderLayout.CENTER);

		// Panel to hold toolbar and directory panel.
		MWPanel panel = new MWPanel(new GridLayout(2, 1));
		this.add(panel, BorderLayout.NORTH);

		// Toolbar
		fToolbar = new HTMLBrowserToolbar(fHtmlRenderer, fCenter);
		fToolbar.setName("HTML Toolbar");
		fToolbar.addFocusListenerToFindInPage(new FindInPageFocusListener());
		fToolbar.addTextViewListener(new MyTextViewListener(this));
		panel.add(fToolbar);

		// Panel to contain the Address combobox
		fDirPanel = new MWPanel();

		panel.add(fDirPanel);
		fDirPanel.setLayout(new BorderLayout(5, 0));
		fDirPanel.setInsets(new Insets(5, 0, 5, 0));

		// Address combobox
		String[] items = {};

		fDirCombobox = new MyCombobox(this, "", items);
		fDirCombobox.setName("Address");
		fDirCombobox.setGutterWidth(5);
		fDirCombobox.setTextEditable(true);
		fDirCombobox.setRestrictWidth(false);
		fDirCombobox.addActionListener(new AddressActionListener());
		fDirCombobox.addFocusListener(new AddressFocusListener());
		fDirCombobox.getView().addTextViewListener(
				new MyTextViewListener(this));

		fDirPanel.add(BorderLayout.CENTER, fDirCombobox);

		// Listen to changes in the clipboard
		if (PlatformInfo.isUnix()) {
			fCanPaste = true;
		} else {
			MWClipboardMonitor.addListener(this);
			clipboardContentTypeChanged(MWClipboardMonitor.getFlavors());
		}

		if (showStatusBar) {
			fStatusBar = new MWStatusBar();
			fStatusBar.setName("HTML Status Bar");
			this.add(fStatusBar, BorderLayout.SOUTH);
			addMouseOverLinkListener(new MouseOverLinkListener());
		}

		// The location is set last, after the page-changed and mouse-over listeners are attached,
		// so the first page change reaches the combobox and status bar.
		if (url != null)
			fHtmlRenderer.setCurrentLocation(url);
	}

	public void addMouseOverLinkListener(ActionListener l) {
		fHtmlRenderer.addMouseOverLinkListener(l);
	}

	/**
	 * This method adds a button to the panel holding the Address combobox.
	 */
	public void addButtonToDirectoryPanel(MWButton btn) {
		fDirPanel.add(BorderLayout.EAST, btn);
	}

	/**
	 * This method adds a button to the toolbar on the HTMLBrowserPanel.
	 */
	public MWButton addButtonToToolbar(String iconName, int commandId,
			String tooltip, MWCommandCenter windowsCommandCenter) {

		return fToolbar.addCustomButton(iconName, commandId, tooltip,
				windowsCommandCenter);
	}

	/**
	 * This method adds a button to the toolbar on the HTMLBrowserPanel.
	 */
	public void addButtonToToolbar(MWButton btn) {
		fToolbar.addCustomButton(btn);
	}

	/**
	 * Remove a custom button from the toolbar
	 */
	public void removeButtonFromToolbar(MWButton btn) {
		fToolbar.removeCustomButton(btn);
	}

	public HTMLRenderer getHTMLRenderer() {
		return fHtmlRenderer;
	}

	/**
	 * This method sets "url" as the current location of the HTML renderer.
	 * 
	 * @param url
	 */
	public void setCurrentLocation(String url) {
		fHtmlRenderer.setCurrentLocation(url);
	}

	/**
	 * This method sets "url" as the current location of the HTML renderer. The
	 * string array of "searchWords" will be highlighted on the generated page.
	 * 
	 * @param url
	 * @param searchWords
	 *            String[] of words, where each word is separated by " ".
	 */
	public void setCurrentLocationAndHighlightKeywords(String url,
			String[] searchWords) {
		fHtmlRenderer.setCurrentLocationAndHighlightKeywords(url, searchWords);
	}

	/**
	 * This method will set the current url on the panel. If "title" is
	 * specified, it is the value that will be displayed in the location textfield.
	 * 
	 * @param title
	 *            String (specify null - if no title exists - and the location string)
	 * @param url
	 *            String
	 */
	public void setCurrentLocation(String title, String url) {
		// An explicit title goes into the combobox, and the next pageChanged is told to skip its
		// own combobox update so the renderer's page title does not replace it.
		if (title != null) {
			setCombobox(title, url);
			fIgnorePageChanged = true;
		}

		setCurrentLocation(title, url, null, null);
	}

	/**
	 * This method will put the HTML string on the panel. The "url" argument
	 * is not used.
	 * 
	 * @param html
	 *            String
	 * @param title
	 *            String
	 * @param url
	 *            String
	 */
	public void setHtmlText(String title, String html, String url) {
		fHtmlRenderer.setHtmlText(html, "");
		// The filename is cleared, but the previous title is kept when title is null.
		fCurrentFilename = "";
		
		if (title != null)
			fCurrentTitle = title;
	}

	/**
	 * This method will put the HTML string on the panel.
	 * 
	 * @param htmlText
	 */
	public void setHtmlText(String htmlText) {
		setHtmlText(null, htmlText, null);
	}

	/**
	 * This method will reload the current page.
	 */
	public void reload() {
		fHtmlRenderer.reload();
	}

	/**
	 * This method will set the font of the HTML page.
	 */
	public void setFont(Font font) {
		fHtmlRenderer.setFont(font);
	}

	/**
	 * This method returns the filename of the current page
	 */
	public String getCurrentFilename() {
		return fHtmlRenderer.getCurrentFilename();
	}

	/**
	 * This method returns the title of the current page
	 */
	public String getCurrentTitle() {
		return fCurrentTitle;
	}

	/**
	 * This method will copy currently selected text on the current html page.
	 */
	public void doCopy() {
		// Command Center is state -driven.
		// Editing command is based on focus and availability.

		if (fAddressHasFocus) {
			fDirCombobox.copy();
		} else if (fFindHasFocus) {
			fToolbar.getFindField().copy();
		} else {
			fHtmlRenderer.doCopy();
		}
	}

	/**
	 * This method will paste the clipboard text into the focused address or
	 * find field (Macintosh only).
	 */
	public void doPaste() {
		if (PlatformInfo.isMacintosh()) {
			if (fAddressHasFocus) {
				fDirCombobox.paste();
			} else if (fFindHasFocus) {
				fToolbar.getFindField().paste();
			}
		}
	}

	/**
	 * This method will cut the text selected in the focused address or find
	 * field.
	 */
	public void doCut() {
		if (fAddressHasFocus) {
			fDirCombobox.cut();
		} else if (fFindHasFocus) {
			fToolbar.getFindField().cut();
		}
	}

	/**
	 * This method will print the current html page.
	 */
	public void doPrint() {
		fHtmlRenderer.doPrint();
	}

	/**
	 * This method will evaluate the selection in MATLAB.
	 */
	public void doEvalSelection() {
		fHtmlRenderer.doEvalSelection();
	}

	/**
	 * This method will execute the Help window with the selected word.
	 */
	public void doHelpOnSelection() {
		fHtmlRenderer.doHelpOnSelection();
	}

	/**
	 * This method will execute the Edit window with the selected file.
	 */
	public void doOpenSelection() {
		fHtmlRenderer.doOpenSelection();
	}

	public void viewSource() {
		fHtmlRenderer.viewSource();
	}

	/**
	 * This method will back up one page in the history list.
	 */
	public void goBack() {
		fHtmlRenderer.goBack();
	}

	/**
	 * This method will forward one page in the history list.
	 */
	public void goForward() {
		fHtmlRenderer.goForward();
	}

	/**
	 * This method does the work for setting the current location of the
	 * renderer.
	 * 
	 * @param title
	 * @param url
	 * @param imagesDirectory
	 * @param flags
	 */
	public void setCurrentLocation(String title, String url,
			String imagesDirectory, String flags) {
		fHtmlRenderer.setCurrentLocation(url, imagesDirectory, flags);

		// Without a title, the renderer's page title is used.
		if (title == null)
			title = fHtmlRenderer.getCurrentPageTitle();

		if (url.equals(title)) {
			url = HTMLUtils.getCanonicalUrl(url);
		}
	}

	/**
	 * There are a few commands that the HTMLBrowser handles. If the command is
	 * enabled in fCenter then the corresponding method is called on the
	 * HTMLRenderer or this panel.
	 */
	public void doCommand(int id) {
		boolean didDoCmd = true;
		// Commands run only while enabled in fCenter. Unknown ids are ignored.
		if (fCenter.getCommandEnabled(id)) {
			switch (id) {
			case 1:
				fHtmlRenderer.goBack();
				break;
			case 2:
				fHtmlRenderer.goForward();
				break;
			case 3:
				fHtmlRenderer.reload();
				break;
			case 4:
				fHtmlRenderer.doEvalSelection();
				break;
			case 5:
				fHtmlRenderer.doOpenSelection();
				break;
			case 6:
				fHtmlRenderer.doHelpOnSelection();
				break;
			case 551:
				fHtmlRenderer.doPrint();
				break;
			case 900:
				doCut();
				break;
			case 910:
				doCopy();
				break;
			case 920:
				doPaste();
				break;
			default:
				didDoCmd = false;
			}
		}
	}

	/**
	 * This is a linear search returning the first matching entry's filename. The result is "" when
	 * no entry matches, and callers treat "" as unknown.
	 */
	private String getFilenameFromTitle(String title) {
		String result = "";
		for (int i = 0; i < fFilenameVector.size(); i++) {
			FileAndTitleObject f = (FileAndTitleObject) fFilenameVector.elementAt(i);
			if (f.getDisplayTitle().equals(title)) {
				result = f.getFilename();
				break;
			}
		}
		return result;
	}

	/**
	 * Every entry with this title is updated, not only the first.
	 */
	private void setFilename(String title, String filename) {
		for (int i = 0; i < fFilenameVector.size(); i++) {
			FileAndTitleObject f = (FileAndTitleObject) fFilenameVector.elementAt(i);
			if (f.getDisplayTitle().equals(title)) {
				f.setFilename(filename);
			}
		}		
	}
	
	// startSection: com.mathworks.mwt.MWClipboardListener
	/**
	 * This listener gets called whenever the data flavors on the clipboard
	 * change. We use this to enable or disable "paste".
	 */
	public void clipboardContentTypeChanged(DataFlavor[] flavors) {
		// Paste is enabled only if some flavor equals stringFlavor. Null flavors leave it
		// disabled.
		fCanPaste = false;
		if (flavors != null) {
			for (int i = 0; i < flavors.length && !fCanPaste; i++) {
				fCanPaste = flavors[i].equals(DataFlavor.stringFlavor);
			}
		}

		fCenter.setCommandEnabled(920, fCanPaste);
	}

	// endSection: com.mathworks.mwt.MWClipboardListener

	// The address combobox and the Find in this page component are
	// MWTextComponents.
	private void enableTextFieldCommands() {
		// Command Center is state-driven.
		// Editing command is based on focus and availability.
		boolean canCopy = false;

		// The address selection is checked first. The find field is consulted only if that gave
		// nothing to copy.
		if (fAddressHasFocus) {
			canCopy = fDirCombobox.getSelectedText().length() != 0;
		}

		if (!canCopy && fFindHasFocus) {
			canCopy = fToolbar.getFindField().getSelText().length() != 0;
		}

		fCenter.setCommandEnabled(910, canCopy);
		fCenter.setCommandEnabled(900, canCopy);
		fCenter.setCommandEnabled(920, fCanPaste);
	}

	private void enableEditCommands() {
		// With neither text field focused, copy follows the page selection, and cut and paste are
		// always disabled.
		fCenter.setCommandEnabled(910, fHtmlRenderer
				.getSelectedText().length() != 0);
		fCenter.setCommandEnabled(920, false);
		fCenter.setCommandEnabled(900, false);
	}

	private void setCombobox(String title) {
		setCombobox(title, title);
	}

	private void setCombobox(String title, String filename) {
		fCurrentTitle = title;
		fCurrentFilename = filename;
		// The combobox update is deferred to a queue event that reads fCurrentTitle and
		// fCurrentFilename when it runs. Both are stored first, and later calls overwrite them
		// before dispatch.
		QueueEvent.postQueueEvent(new SetComboboxQueueEvent(this));
	}

	public HTMLBrowserPanel getHTMLBrowserPanel() {
		return this;
	}
	
	private static class MyButton extends MWButton {
		private HTMLBrowserPanel browserPanel;

		public MyButton(HTMLBrowserPanel browserPanel, String label) {
			super(label);

			this.browserPanel = browserPanel;
		}

		public Dimension getPreferredSize() {
			// Width comes from the button's minimum size and height from the combobox, so the
			// button lines up with the address field.
			Dimension size = super.getMinimumSize();
			Dimension size2 = ((MWCombobox) browserPanel.fDirCombobox).getPreferredSize();
			size.height = size2.height;
			return size;
		}
	}

	private class MouseOverLinkListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (fStatusBar != null) {
				fStatusBar.setStatusText(event.getActionCommand());
			}
		}
	}

	private static class MyTextViewListener extends MWTextViewAdapter {
		private HTMLBrowserPanel browserPanel;

		MyTextViewListener(HTMLBrowserPanel browserPanel) {
			this.browserPanel = browserPanel;
		}

		public void selectionChanged(MWTextViewEvent event) {
			browserPanel.enableTextFieldCommands();
		}
	}

	private class FindInPageFocusListener implements FocusListener {
		public void focusGained(java.awt.event.FocusEvent evt) {
			fFindHasFocus = true;
			enableTextFieldCommands();
		}

		public void focusLost(java.awt.event.FocusEvent evt) {
			fFindHasFocus = false;
			enableEditCommands();
		}
	}

	private class AddressFocusListener implements FocusListener {
		public void focusGained(java.awt.event.FocusEvent evt) {
			fAddressHasFocus = true;
			enableTextFieldCommands();
		}

		public void focusLost(java.awt.event.FocusEvent evt) {
			fAddressHasFocus = false;
			enableEditCommands();
		}
	}

	private class MyPageChangedListener implements PageChangedListener {
		public void pageChanged(String newTitle, String newFilename) {
			if (!fIgnorePageChanged) {
				// Empty titles leave the combobox unchanged.
				if (!newTitle.equals("")) {
					setCombobox(newTitle, newFilename);
				}
			}
			else {
				// While ignoring, a filename is recorded for the title only when none is known
				// yet.
				if (getFilenameFromTitle(newTitle).equals(""))
						setFilename(newTitle, newFilename);
			}
		
			// Command 2250 is only enabled for pages that are neither streamed text nor http
			fCenter.setCommandEnabled(2250, !newFilename.startsWith("text:") && !newFilename.startsWith("http:"));

			// Only one page change is ignored per explicit title.
			fIgnorePageChanged = false;
		}
	}

	private static class SetComboboxQueueEvent extends QueueEvent {
		private HTMLBrowserPanel browserPanel;

		SetComboboxQueueEvent(HTMLBrowserPanel browserPanel) {
			this.browserPanel = browserPanel;
		}

		public void dispatch() {
			// A title already listed is removed and re-inserted at the head, so the list is
			// most-recent-first without duplicates. Only new titles get a FileAndTitleObject with
			// a canonical filename.
			if (browserPanel.fCurrentTitle != null) {
				browserPanel.fDirCombobox.setText(browserPanel.fCurrentTitle);
				if (((MWCombobox) browserPanel.fDirCombobox).contains(browserPanel.fCurrentTitle)) {
					((MWCombobox) browserPanel.fDirCombobox).removeItem(browserPanel.fCurrentTitle);
						
				} else
					browserPanel.fFilenameVector.addElement(browserPanel.new FileAndTitleObject(
							browserPanel.fCurrentTitle, HTMLUtils
									.getCanonicalUrl(browserPanel.fCurrentFilename)));
			}
			String[] items = ((MWCombobox) browserPanel.fDirCombobox).getItems();
			// For example, with items {"B","C"}, title "A" gives {"A","B","C"}, and title "C" is
			// first removed, giving {"C","B"}.
			String[] newItems = new String[items.length + 1];
			newItems[0] = browserPanel.fCurrentTitle;

			for (int x = 0; x < items.length; x++) {
				newItems[x + 1] = items[x];
			}
			((MWCombobox) browserPanel.fDirCombobox).setItems(newItems);
		}
	}

	private class AddressActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			MWCombobox c = (MWCombobox) e.getSource();
			String title = c.getText();

			// An empty entry restores the last shown title and navigates nowhere.
			if (title.equals("")) {
				c.setText(fCurrentTitle); // reset text to last good string
				return;
			}

			String loc = getFilenameFromTitle(title);

			// Text not matching a known title is taken as a typed location. A null title keeps
			// setCurrentLocation from skipping the next page change.
			if (loc.equals("")) {
				loc = new String(title);
				title = null;
			}

			if (loc.startsWith("linkerr:")) {
				// The "linkerr:" prefix is 8 characters, and the rest is passed on.
				fHtmlRenderer.showLinkErrPage(loc.substring(8));
					
			} else if (loc.startsWith("text:")) {
				// "text:" locations are resolved from the streaming-text cache and shown as HTML.
				String textString = StreamingTextCache.getStreamingText(loc);
				setHtmlText(null, textString, "");
			} else {
				setCurrentLocation(title, loc);
			}
		}
	}

	private static class MyCombobox extends MWCombobox {
		private HTMLBrowserPanel browserPanel;

		MyCombobox(HTMLBrowserPanel browserPanel, String initialText,
				String[] combos) {
			super(initialText, combos);
			this.browserPanel = browserPanel;
		}

		// Set the text in the address field.
		public void setText(String txt) {
			// The selection is collapsed to 0..0 after each text change.
			super.setText(txt);
			((MWTextComponent) getTextField()).setSel(0, 0); // reset sel
		}

		// Get the selected text in the address field.
		public String getSelectedText() {
			return ((MWTextComponent) getTextField()).getSelText();
		}

		// Copy command for the address field.
		public void copy() {
			((MWTextComponent) getTextField()).getView().copy();
		}

		// Paste command for the address field.
		public void paste() {
			((MWTextComponent) getTextField()).getView().paste();
		}

		// Cut command for the address field.
		public void cut() {
			((MWTextComponent) getTextField()).getView().cut();
		}

		// Return the view of the address field.
		public MWTextView getView() {
			return ((MWTextComponent) getTextField()).getView();
		}
	}

	private class FileAndTitleObject {
		private String fDisplayTitle;
		private String fFilename;

		FileAndTitleObject(String displayTitle, String filename) {
			fDisplayTitle = displayTitle;
			fFilename = filename;
		}

		private String getDisplayTitle() {
			return fDisplayTitle;
		}

		private String getFilename() {
			return fFilename;
		}

		private void setFilename(String newFilename){
			fFilename = newFilename;
		}
	}
}
