package com.mathworks.ide.widgets;

import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWStyle;
import com.mathworks.mwt.text.MWTextAdapter;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextEvent;
import com.mathworks.mwt.text.MWTextModel;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

/**
 * The <code>SyntaxTextArea</code> class is a text area
 * that supports syntax highlighting and automatic indentation.
 * 
 * <p>
 * A new <code>SyntaxTextArea</code> is setup with the following defaults:
 * <ul>
 * <li>The file type is <code>SyntaxTextArea.TEXT_FILE_TYPE</code> ("Text")</li>
 * <li>Syntax highlighting is enabled</li>
 * <li>The indentation type is <code>SyntaxTextArea.INDENTERTYPE_BLOCK</code> ("BlockIndent")</li>
 * </ul>
 * 
 * The following file types are supported:
 * <ul>
 * <li><code>M_FILE_TYPE</code> ("M-code")</li>
 * <li><code>TEXT_FILE_TYPE</code> ("Text")</li>
 * </ul>
 * 
 * The following indenation types are supported:
 * <ul>
 * <li><code>INDENTERTYPE_NONE</code> ("NoIndent")</li>
 * <li><code>INDENTERTYPE_BLOCK</code> ("BlockIndent")</li>
 * <li><code>INDENTERTYPE_SMART</code> ("SmartIndent")</li>
 * </ul>
 * 
 * Additional factories can be added by calling <code>registerHighlighter()</code>
 * and <code>registerIndenter()</code>.
 * 
 * <p>
 * Note: A <code>SyntaxTextArea</code> uses an
 * <code>MWTextAdapter</code> to register a text listener for the
 * purpose of doing syntax highlighting when a text event occurs.
 * As a result, an <code>MWTextComponent</code> should not use
 * the <code>MWTextModel.deferTextChangeNotification()</code>
 * method more than one-level deep (i.e. only use begin/end Compound
 * once unless the text will never be changed).
 */

public class SyntaxTextArea extends MWTextArea {

	//==================================================================
	// Static variables
	//==================================================================
	/**
	 * 
	 * Constant value for <code>M-code</code> file type.
	 */
	public static final String M_FILE_TYPE =     "M-code";
	
	/**
	 * Constant value for <code>Text</code> file type.
	 */
	public static final String TEXT_FILE_TYPE =  "Text";
	
	/**
	 * Constant value for <code>NoIndent</code> indentation type.
	 */
	public static final String INDENTERTYPE_NONE =  "NoIndent";
	
	/**
	 * Constant value for <code>BlockIndent</code> indentation type.
	 */
	public static final String INDENTERTYPE_BLOCK =   "BlockIndent";
	
	/**
	 * Constant value for <code>SmartIndent</code> indentation type.
	 */
	public static final String INDENTERTYPE_SMART = "SmartIndent";

	//==================================================================
	// Static methods
	//==================================================================

  	/**
  	 * Main routine for testing the SyntaxTextArea class
  	 * 
  	 * @param args	command line args
  	 */
	public static void main(String args[]) {
		new Test();
	}
          
  	//==================================================================
	// Instance variable
  	//==================================================================
	
	/**
	 * File type of the SyntaxTextArea
	 * @serial
	 */
	private String                fFileType;
	
	/**
	 * True if syntax highlighting is enabled
	 * @serial
	 */
	private boolean               fSyntaxHighlightingEnabled = false;
	
	/**
	 * True if syntax highlighting is on
	 * @serial
	 */
	private boolean               fSyntaxHighlightingOn = false;
	
	/**
	 * Highlighter for the SyntaxTextArea
	 * @serial
	 */
	private Highlighter           fHighlighter;
	
	/**
	 * Indenter for the SyntaxTextArea
	 * @serial
	 */
	private Indenter              fIndenter;
	
	/**
	 * Indentation type of the SyntaxTextArea
	 * @serial
	 */
	private String                fIndenterType;
	
	/**
	 * Number of spaces per indent
	 * @serial
	 */
	private int spacesPerIndent = 4;
	
	/**
	 * Number of spaces per tab
	 * @serial
	 */
	private int spacesPerTab = 4;
	
	/**
	 * Number of spate characters to insert for a tab character
	 * @serial
	 */
	private int fTabSpaces = spacesPerTab;
	
	/**
	 * True if tabs are converted to spaces
	 * @serial
	 */
	private boolean fTabUsingSpaces = false;
	
	/**
	 * True if Emac style tab processing is on
	 * @serial
	 */
	private boolean fEmacsStyleTab = false;
  
	/**
	 * Key filter that highlights the matching delimiter
	 * @serial
	 */
	private KissyKeyListener fKeyFilter;
	
	/**
	 * Old selection range
	 * @serial
	 */
	private Range fOldSelection;

	/**
	 * Hashtable of Highlighter factories
	 * @serial
	 */
	static private Hashtable fHighlighters = new Hashtable();
	
	/**
	 * Hashtable of Indenter factories
	 * @serial
	 */
	static private Hashtable fIndenters = new Hashtable();

	// Single shared timer that restores the selection after a matching
	// delimiter has been highlighted.
	static TimerGuy sTimer;

	private class TimerGuy implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (fActionListener != null)
				fActionListener.actionPerformed(event);
		}
		
		public void setActionListener(ActionListener listener) {
			fActionListener = listener;
		}
		
		private ActionListener fActionListener;
		private Timer fTimer = new Timer(250, this, 2, "SyntaxTextArea token kissing");
		public TimerGuy() {
			super();
		}
		
		public void start() { fTimer.start(); }
	}

	private static class KissyKeyListener extends KeyAdapter implements ActionListener {
		/**
		 * Restores any highlighted match before the next key is handled. Keys then act on the real
		 * caret, not on the temporary selection.
		 */
		public void keyPressed(KeyEvent e) {
			actionPerformed(null);
		}
		public void keyTyped(KeyEvent event) {
			char c = event.getKeyChar();
			
			if (c == ')') {
				kissToken('(', ')');
			} else if (c == ']') {
				kissToken('[', ']');
			} else if (c == '}') {
				kissToken('{', '}');
			} else {
				// Any other typed character drops the stashed caret, so a pending timer tick will
				// not move the caret.
				textArea.fOldSelection.setStart(-1);
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			// A start of -1 means no match is currently shown.
			if (textArea.fOldSelection.getStart() != -1) {
				((MWTextComponent)textArea).getView().setSel(textArea.fOldSelection);
				textArea.fOldSelection.setStart(-1);
			}

			((MWTextComponent)textArea).getView().setSelectionNotification(true);
		}
		
		private void kissToken(char startDelimiter, char endDelimiter) {
				MWTextModel model = ((MWTextComponent)textArea).getModel();
				MWTextView view = ((MWTextComponent)textArea).getView();
				
				int start = view.getSel().getMin();
				
				// The count starts at one for the closer at start-1, so the scan begins at
				// start-2. The first opener that brings the count to zero is the match.
				int cnt = 1;
				int pos;
				for (pos = start - 2; pos>=0; pos--) {
					if (model.charAt(pos) == endDelimiter)
						cnt++;
					else if (model.charAt(pos) == startDelimiter)
						cnt--;
					if (cnt == 0)
						break;
				}
				// pos stays >= 0 only when the loop broke on a match. Otherwise it ran off the
				// front of the text and the user hears a beep.
				if (pos >= 0) {		// select range to balance with
					// Selection notification stays off while the matching opener is briefly
					// selected. actionPerformed turns it back on.
					view.setSelectionNotification(false);
					view.setSel(pos, pos+1);
					// One timer is shared by every SyntaxTextArea. Its listener is replaced on
					// each match, so only the latest key listener is called back.
					if (sTimer == null) // Yes, we only need one, singleton TimerGuy
						sTimer = textArea.new TimerGuy();
					sTimer.setActionListener(this);
					sTimer.start();
					
					// stash off the original selection
					textArea.fOldSelection.setValues(start, start);
				} else {
					((Component)textArea).getToolkit().beep();
				}
		}
		KissyKeyListener(SyntaxTextArea textArea) {
			super();
			this.textArea = textArea;
		}
		
		private SyntaxTextArea textArea;
	}
	
	// Balances delimiters when the user double clicks on one
	private static class BalanceClickListener extends MouseAdapter {

		/**
		 * Runs before the view's own double-click word selection. The caret is left where
		 * doBalance expects it: just after an opener, or on a closer.
		 */
		public void mousePressed (MouseEvent mouseEvent) {
			// Force out any pending key filter action which may move the caret.
			textArea.fKeyFilter.actionPerformed(null);

			if (!mouseEvent.isPopupTrigger()) {
				if (mouseEvent.getClickCount() == 2) {			
					
					// Adjust caret to be on paren before word selection occurs.
					MWTextView view = ((MWTextComponent)textArea).getView();
					int pos = view.posFromPixel(mouseEvent.getPoint());
					if (pos >  -1) {
						MWTextModel model = ((MWTextComponent)textArea).getModel();
						int c = model.charAt(pos);  
						switch (c) {
							case '(':
							case '{':
							case '[':
								// Position the caret directly after the char the user double clicked.
								pos += 1;
								break;
							// With the caret on a closer, doBalance's forward scan sees that
							// closer first and counts it as unbalanced at once.
							case ')':
							case '}':
							case ']':
								// Position the caret directly on the char the user double clicked.
								break;
							default:
								return;	// don't have to adjust, no bounding chars clicked
						}
						view.setSel(pos, pos);	// Adjust the caret from the click position to the correct position.
					}
				}
			}
		}

		public void mouseReleased (MouseEvent mouseEvent)  {
			if (!mouseEvent.isPopupTrigger()) {
				if (mouseEvent.getClickCount() == 2) {			
					
					MWTextView view = ((MWTextComponent)textArea).getView();
					int pos = view.posFromPixel(mouseEvent.getPoint());
					if (pos >  -1) {
						MWTextModel model = ((MWTextComponent)textArea).getModel();
						int c = model.charAt(pos);  
						// Only a double click on one of the six delimiters triggers balancing;
						// anything else returns.
						switch (c) {
							case '(':
							case '{':
							case '[':
								pos += 1;
								break;
							case ')':
							case '}':
							case ']':
								break;
							default:
								return;	// no bounding chars clicked
						}
						// Balances from the caret set in mousePressed, not from the click
						// position.
						textArea.doBalance();
					}
				}
			}
		}
		
		BalanceClickListener(SyntaxTextArea textArea) {
			super();
			this.textArea = textArea;
		}
		
		private SyntaxTextArea textArea;
	}


	class InsertCharAndIndent implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			insertCharAndIndent(((KeyEvent)event.getSource()).getKeyChar());
		}
	}

	class CharLeftDeleteAndIndent implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			charLeftDeleteAndIndent();
		}
	}

	class CharRightDeleteAndIndent implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			charRightDeleteAndIndent();
		}
	}

	class InsertLineBreakAndIndent implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			insertLineBreakAndIndent();
		}
	}

	/**
 	 * Creates a new <code>SyntaxTextArea</code>.
 	 * The following defaults are setup:
 	 * <ul>
 	 * <li>The file type is <code>SyntaxTextArea.TEXT_FILE_TYPE</code> (Text)</li>
 	 * <li>Syntax highlighting is enabled</li>
 	 * <li>The indentation type is SyntaxTextArea.INDENTERTYPE_BLOCK (BlockIndent)</li>
 	 * </ul>
	 */
	public SyntaxTextArea() {
		super();
		
		// Override MWTextView character insert/line break/delete key processing
		((MWTextComponent)this).getView().overrideCommand(31, new InsertCharAndIndent());
		((MWTextComponent)this).getView().overrideCommand(30, new InsertLineBreakAndIndent());
		((MWTextComponent)this).getView().overrideCommand(2, new CharLeftDeleteAndIndent());
		((MWTextComponent)this).getView().overrideCommand(5, new CharRightDeleteAndIndent());
		
		if (!PlatformInfo.isMacintosh()) {
			((MWTextComponent)this).getView().setBlackHighlight(true);
		}
		
		((MWTextComponent)this).getView().setColorMode(1);
		
		if (PlatformInfo.isMicrosoftVM()) {
			((MWTextArea)this).setFont(new Font("Courier", Font.PLAIN, 12));
		} else {
			((MWTextArea)this).setFont(new Font("Monospaced", Font.PLAIN, 12));
		}
		
		// The order matters. setFileType also sets an indenter type, and setIndenterType(BLOCK)
		// then fixes the default. No highlighter is registered for Text, so enabling highlighting
		// leaves it off until a highlighted type is set.
		setFileType(TEXT_FILE_TYPE);
		setSyntaxHighlightingEnabled(true);		
		setIndenterType(INDENTERTYPE_BLOCK);
		
		((MWTextComponent)this).getModel().addTextListener(new TextEventHandler(this));
		((MWTextComponent)this).getView().addMouseListener(new BalanceClickListener(this));

		// Built after the listeners, but fOldSelection is assigned only below. A key filter event
		// fired in between would find it null.
		fKeyFilter = new KissyKeyListener(this);
		((MWTextComponent)this).getView().addKeyFilter(fKeyFilter);
		fOldSelection = new Range(-1, -1);
	}
  	/**
  	 * Returns the file type of the <code>SyntaxTextArea</code>.
  	 * 
  	 * @return the file type
  	 * @see #setFileType(String)
  	 */
  	public String getFileType() { return fFileType; }
  
  	/**
  	 * Set the file type of the <code>SyntaxTextArea</code>.
  	 * 
  	 * @param e the new file type
  	 * @throws IllegalArgumentException if the type is <code>null</code>
  	 * @see #getFileType()
  	 */
  	public void setFileType(String e) {
		// Setting the same type again returns early, which keeps the current highlighter and
		// indenter.
		if (e == null) {
			throw new IllegalArgumentException();
		} else if (e.equals(fFileType)) {
			return;
		}
		fFileType = e;
		// Null when no factory is registered for the type; updateSyntaxHighlightingOn then turns
		// highlighting off.
		fHighlighter = createHighlighter(e);
		updateSyntaxHighlightingOn();
		
		// Every file type change resets the indenter type: smart for M-code, block for everything
		// else. A type chosen earlier is overwritten.
		if (fFileType.equals(M_FILE_TYPE)) {
			setIndenterType(INDENTERTYPE_SMART);
		} else {
			setIndenterType(INDENTERTYPE_BLOCK);
		}
	}
	
	public void setAutoIndentEnabled(boolean e) {
	}
	public void setSmartIndentEnabled(boolean e) {
	}
  
  	/**
  	 * Returns the indentation type of the <code>SyntaxTextArea</code>.
  	 * 
  	 * @return the indentation type
  	 * @see #setIndenterType(String)
  	 */
	public String getIndenterType() { return fIndenterType; }
  
  	/**
  	 * Set the indentation type of the <code>SyntaxTextArea</code>.
  	 * 
  	 * @param e the new indentation type
  	 * @see #getIndenterType()
  	 * @see #createIndenter(String)
  	 */
	public void setIndenterType(String e) {
		// A null type falls back to block indentation.
		if (e == null) {
			e = INDENTERTYPE_BLOCK;
		}
		// NONE has no factory; it is handled here by dropping the indenter.
		if (e.equals(INDENTERTYPE_NONE)) {
			fIndenter = null;
		} else if (!e.equals(fIndenterType)) {
			if (fIndenters.get(e) == null) {
				e = INDENTERTYPE_BLOCK;
			}
			fIndenter = createIndenter(e);
			fIndenter.setModel(((MWTextComponent)this).getModel());
		}
		fIndenterType = e;
	}

  	/**
  	 * Sets the number of spaces per indented statement.
  	 * 
  	 * @param e the number of spaces
  	 * @throws IllegalArgumentException if the number is negative
  	 * @see #getSpacesPerIndent()
  	 */
	public void setSpacesPerIndent(int e) {
		if (e < 0) {
			throw new IllegalArgumentException();
		}
		spacesPerIndent = e;
	}
  
  	/**
  	 * Returns the number of spaces per indented statement.
  	 * 
  	 * @return the number of spaces
  	 * @see #setSpacesPerIndent(int)
  	 */
	public int getSpacesPerIndent() { return spacesPerIndent; }
  
  	/**
  	 * Sets the size (in spaces) of a TAB character.
  	 * 
  	 * @param e the size
  	 * @throws IllegalArgumentException if the size is negative
  	 * @see #getSpacesPerTab()
  	 */
	public void setSpacesPerTab(int e) {
		if (e < 0) {
			throw new IllegalArgumentException();
		}
		spacesPerTab = e;
		((MWTextComponent)this).getModel().setSpacesPerTab(spacesPerTab);
		
		// fTabSpaces follows the tab size only while real tabs are used. When tabs become spaces
		// it stays 0.
		if (!fTabUsingSpaces) {
			fTabSpaces = spacesPerTab;
		}
	}
  
	/**
	 * Returns the size (in spaces) of a TAB character.
	 * 
	 * @return the size
	 * @see #setSpacesPerTab(int)
	 */
	public int getSpacesPerTab() { return spacesPerTab; }

	public void setEmacsStyleTabEnabled(boolean e) { fEmacsStyleTab = e; }
	public boolean isEmacsStyleTabEnabled() { return fEmacsStyleTab; }

	public void setTabUsingSpaces(boolean e) { 
		fTabUsingSpaces = e;
		// fTabSpaces is passed to the indenter as its tab width. It is 0 while tabs are converted
		// to spaces.
		if (fTabUsingSpaces)
			fTabSpaces = 0;
		else
			fTabSpaces = spacesPerTab;
	}

	public boolean isTabUsingSpaces() { return fTabUsingSpaces; }
		
  	/**
  	 * Turns on or off syntax highlighting.
  	 * 
  	 * @param e <code>true</code> if it is turned on
  	 * @see #isSyntaxHighlightingEnabled()
  	 */
	public void setSyntaxHighlightingEnabled(boolean e) {
		fSyntaxHighlightingEnabled = e;
		updateSyntaxHighlightingOn();
	}
  
  	/**
  	 * Returns <code>true</code> if syntax highlighting is enabled.
  	 * 
  	 * @return <code>true</code> if enabled
  	 * @see #setSyntaxHighlightingEnabled(boolean)
  	 */
	public boolean isSyntaxHighlightingEnabled() { return fSyntaxHighlightingEnabled; }
  
  	/** 
 	 * Called on to see if we should turn highlighting on or off.
 	 * We turn it on if fSyntaxHighlightingEnabled = true and if the
 	 * highlighter is there.  We turn it off as the inverse.
 	 * @see #setSyntaxHighlightingEnabled
 	 * @see #setFileType
 	 */
	private void updateSyntaxHighlightingOn() {
		// We only do anything if we _have_ to.
		boolean shouldBeOn = (fSyntaxHighlightingEnabled && (fHighlighter != null));
		
		// Acts only on an off/on transition, so repeated calls do not rehighlight the whole text.
		if (shouldBeOn != fSyntaxHighlightingOn) {
			// Set highlighting on
			if (fSyntaxHighlightingEnabled && (fHighlighter != null)) {
				// Turning on rehighlights every line. Turning off resets the whole text to the
				// default style.
				doHighlighting(0, ((MWTextComponent)this).getModel().getNumLines()-1);
			} else {
				// Set highlighting off.
				((MWTextComponent)this).getModel().setStyle(0,
						((MWTextComponent)this).getModel().length(),
						((MWTextComponent)this).getModel().getDefaultStyle());
			}
			// Set the on/off state.
			fSyntaxHighlightingOn = shouldBeOn;
		}
	}
	
  	/**
  	 * Highlights text b/w two line numbers (from or to).  Called when
  	 * a text edit occurs, as well as when the entire text is highlighted.
  	 * @see #updateSyntaxHighlightingOn
  	 */
	protected void doHighlighting(int fromLine, int toLine) {
		MWTextModel doc = ((MWTextComponent)this).getModel();
		// Style changes are batched into one notification. The finally block resumes it even if
		// the highlighter throws.
		doc.deferStyleChangeNotification();
		try {
			fHighlighter.highlight(doc, fromLine, toLine);
		}
		finally {
			doc.resumeStyleChangeNotification();
		}
	}
  
  	/**
  	 * Returns an array of highlighting category names associated with a file type.
  	 * 
  	 * @param fileType a type of file
  	 * @return a array of category names
  	 * @see #getHighlightStyles(String)
  	 * @see #getDefaultHighlightStyles(String)
  	 */
	public static String[] getHighlightCategories(String fileType) {
		Highlighter h = createHighlighter(fileType);
		// Each call builds a fresh highlighter from the factory. An unregistered type gives an
		// empty array.
		return h == null ? new String[0] : h.getCategories();
	}
  
  	/**
  	 * Returns an array of highlighting styles associated with a file type.
  	 * 
  	 * @param fileType a type of file
  	 * @return an array of styles
  	 * @see #getHighlightCategories(String)
  	 * @see #getDefaultHighlightStyles(String)
  	 */
	public static MWStyle[] getHighlightStyles(String fileType) {
		Highlighter h = createHighlighter(fileType);
		return h == null ? new MWStyle[0] : h.getStyles();
	}

	public static MWStyle[] getDefaultHighlightStyles(String fileType) {
		Highlighter h = createHighlighter(fileType);
		return h == null ? new MWStyle[0] : h.getDefaultStyles();
	}

	/**
	 * Sets the highlight style for an indexed category.
	 * 
	 * <p>
	 * NOTE: If the fileType for the category is the current fileType
	 * then it forces a rehighlight.
	 * 
	 * @param fileType a type of file
	 * @param category the category name
	 * @param style the highlight style for the category
	 * @see #getHighlightCategories(String)
	 * @see #getHighlightStyles(String)
	 * @see #setHighlightStyles(String,MWStyle[])
	 */
	public void setHighlightStyle(String fileType, String category, MWStyle style) {
		// A null fileType falls to the else branch, where createHighlighter throws
		// IllegalArgumentException.
		if (fileType != null && fileType.equals(fFileType)) {
			if (fHighlighter != null) {
				fHighlighter.setStyle(category, style);
				// The current highlighter gets the style, but the text is repainted only while
				// highlighting is enabled.
				if (fSyntaxHighlightingEnabled) {
					doHighlighting(0, ((MWTextComponent)this).getModel().getNumLines()-1);
				}
			}
		} else {
			Highlighter h = createHighlighter(fileType);
			if (h != null) {
				h.setStyle(category, style);
			}
		}
	}
  
  	/**
  	 * Sets the highlight styles for a set of categories.
  	 * 
  	 * <p>
  	 * NOTE: If <code>fileType</code> is the current fileType then it forces a rehighlight.
  	 * 
  	 * @param fileType a type of file
  	 * @param styles an array of styles
  	 * @see #getHighlightCategories(String)
  	 * @see #getHighlightStyles(String)
  	 * @see #setHighlightStyle(String,String,MWStyle)
  	 */
	public void setHighlightStyles(String fileType, MWStyle styles[]) {
		if (fileType != null && fileType.equals(fFileType)) {
			if (fHighlighter != null) {
				fHighlighter.setStyles(styles);
				if (fSyntaxHighlightingEnabled) {
					doHighlighting(0, ((MWTextComponent)this).getModel().getNumLines()-1);
				}
			}
		} else {
			Highlighter h = createHighlighter(fileType);
			if (h != null) {
				h.setStyles(styles);
			}
		}
	}

	public void setTextStyle(MWStyle style) {
		if (fHighlighter != null) {
			fHighlighter.setTextStyle(style);
			// Auto color returns the view to automatic coloring. Any other color goes through
			// setTextColor, which also changes the color mode.
			if (style.isAutoColor()) {
				// Return to automatic text coloring.
				((MWTextComponent)this).getView().setColorMode(0);
			} else {
				setTextColor(style.getColor());
			}
		}
	}
	
	public void setBackgroundStyle(MWStyle style) {
		if (style.isAutoColor()) {
			((MWTextComponent)this).setBackground(Decorations.getColor(0));
		} else {
			((MWTextComponent)this).setBackground(style.getColor());
		}
	}
	
	public void setTextColor(Color fg) {
		((MWTextComponent)this).setForeground(fg);
		((MWTextComponent)this).getView().setColorMode(2);
	}

	public void setKeyBindingScheme(int scheme) {
		((MWTextComponent)this).getView().setKeyBindingScheme(scheme);
	}

	public int getKeyBindingScheme() {
		return(((MWTextComponent)this).getView().getKeyBindingScheme());
	}
	
	public void indentSel() {
		MWTextModel model = ((MWTextComponent)this).getModel();
		MWTextView view = ((MWTextComponent)this).getView();
		// A copy is passed so the indenter can shift the selection as whitespace changes; it is
		// then restored.
		Range range = (Range)view.getSel().clone();
		// Top line and horizontal scroll are saved and restored, so indenting does not scroll the
		// view.
		int topLine = view.getTopLine();
		int hScroll = view.getHScrollAmount();
		int startLine = ((MWTextComponent)this).getModel().lineFromPos(range.getStart());
		int lastLine = ((MWTextComponent)this).getModel().lineFromPos(range.getEnd());
		// The whole indent runs as one named command. endCommand runs even if indenting throws.
		model.startCommand("Indent");
		try {
			indentLines(startLine, lastLine, range);

			view.setSel(range);
			view.setTopLine(topLine);
			view.setHScrollAmount(hScroll);
		} 
		finally {
			model.endCommand();
		}
	}
	
	public void indentLines(int from, int to) {
		indentLines(from, to, null);
	}

	public void indentLines(int from, int to, Range rng) {
		// Lines may be given in either order.
		int min = Math.min(from, to);
		int max = Math.max(from, to);
		
		if (fIndenter != null)
			fIndenter.indent(min, max, spacesPerIndent, fTabSpaces, rng);
	}

	private void doTabProcessing(char c) {
		boolean create = false;
		// Emacs-style Tab re-indents the selection instead of inserting text. With no indenter, a
		// smart one is used for this call only, then the type is set back to NONE.
		if (fEmacsStyleTab == true) {
			if (fIndenter == null) {
				create = true;
				setIndenterType(INDENTERTYPE_SMART);
			}
			indentSel();
			if (create == true) {
				setIndenterType(INDENTERTYPE_NONE);
			}
		} else {
			if (fTabUsingSpaces) {
				// A tab size of 0 inserts nothing and avoids a modulo by zero.
				if (spacesPerTab > 0) {
					int charCnt = 0;

					int linePos = ((MWTextComponent)this).getView().getSel().getMin();
					int lineNum = ((MWTextComponent)this).getModel().lineFromPos(linePos);
					
					int lineStart = ((MWTextComponent)this).getModel().getLineStart(lineNum);
					int len = ((MWTextComponent)this).getModel().expandedWidthInChars(lineStart, linePos, 0);
					// Pads to the next tab stop, with the width measured with tabs expanded.
					// Example: with 4 spaces per tab, width 6 gives 4 - 6 % 4 = 2 spaces; width 8
					// gives a full 4.
					int tabs = spacesPerTab - (len % spacesPerTab);
					
					while (charCnt < tabs) {
						((MWTextComponent)this).getView().insertChar(' ');
						++charCnt;
					}
				}
			} else {
				((MWTextComponent)this).getView().insertChar(c);
			}
		}
	}
	
  	/**
  	 * Inserts a character and re-indents the current line when the
  	 * character changes its indentation contribution.
  	 */ 
	public void insertCharAndIndent(char eventChar) {
		if (eventChar == '\t') {
			doTabProcessing(eventChar);
		} else {
			if (fIndenter != null) {
				((MWTextComponent)this).getModel().startCommand("Typing");
				try {
					int linePos = ((MWTextComponent)this).getView().getSel().getMin();
					int startLine = ((MWTextComponent)this).getModel().lineFromPos(linePos);
					// The line's indentation contribution is measured before and after the insert.
					// The line is re-indented only if the character changed it.
					int diff = fIndenter.contributionToCurr(startLine);
					((MWTextComponent)this).getView().insertChar(eventChar);
					if (diff != fIndenter.contributionToCurr(startLine)) {
						Range range = (Range)((MWTextComponent)this).getView().getSel().clone();
						fIndenter.indent(startLine, startLine, spacesPerIndent, fTabSpaces, range);
						((MWTextComponent)this).getView().setSel(range);
					}
				} 
				finally {
					((MWTextComponent)this).getModel().endCommand();
				}
			} else {
				((MWTextComponent)this).getView().insertChar(eventChar);
			}
		}
	}

  	/**
  	 * Deletes the character left of the caret and re-indents the line
  	 * when the deletion changes its indentation contribution.
  	 */ 
	public void charLeftDeleteAndIndent() {
		// With a selection or no indenter, this is a plain delete with no re-indent.
		if (((MWTextComponent)this).getView().getSel().isEmpty() && (fIndenter != null)) {
			((MWTextComponent)this).getModel().startCommand("Typing");
			try {
				int curPos = ((MWTextComponent)this).getView().getSel().getMin();
				int startLine = ((MWTextComponent)this).getModel().lineFromPos(curPos);
				// At column 0, backspace joins this line onto the previous one, so the
				// contribution is measured on the line above.
				if ((startLine > 0) && (((MWTextComponent)this).getModel().colFromPos(curPos) == 0))
					startLine--;
				int diff = fIndenter.contributionToCurr(startLine);
				((MWTextComponent)this).getView().charLeftDelete();
				int line = ((MWTextComponent)this).getModel().lineFromPos(((MWTextComponent)this).getView().getSel().getMin());
				// The new contribution is taken on the caret's line after the delete, which is the
				// joined line when lines were merged.
				if (diff != fIndenter.contributionToCurr(line)) {
					Range range = (Range)((MWTextComponent)this).getView().getSel().clone();
					fIndenter.indent(startLine, startLine, spacesPerIndent, fTabSpaces, range);
					((MWTextComponent)this).getView().setSel(range);
				}
			} 
			finally {
				((MWTextComponent)this).getModel().endCommand();
			}
		} else {
			((MWTextComponent)this).getView().charLeftDelete();
		}
	}

  	/**
  	 * Deletes the character right of the caret and re-indents the line
  	 * when the deletion changes its indentation contribution.
  	 */ 
	public void charRightDeleteAndIndent() {
		if (((MWTextComponent)this).getView().getSel().isEmpty() && (fIndenter != null)) {
			((MWTextComponent)this).getModel().startCommand("Delete");
			try {
				int curPos = ((MWTextComponent)this).getView().getSel().getMin();
				int startLine = ((MWTextComponent)this).getModel().lineFromPos(curPos);
				int diff = fIndenter.contributionToCurr(startLine);
				((MWTextComponent)this).getView().charRightDelete();
				int line = ((MWTextComponent)this).getModel().lineFromPos(((MWTextComponent)this).getView().getSel().getMin());
				if (diff != fIndenter.contributionToCurr(line)) {
					Range range = (Range)((MWTextComponent)this).getView().getSel().clone();
					fIndenter.indent(startLine, startLine, spacesPerIndent, fTabSpaces, range);
					((MWTextComponent)this).getView().setSel(range);
				}
			} 
			finally {
				((MWTextComponent)this).getModel().endCommand();
			}
		} else {
			((MWTextComponent)this).getView().charRightDelete();
		}
	}

  	/**
  	 * Inserts a line break and indents the new line, re-indenting the
  	 * previous line as well when its indentation contribution changed.
  	 */ 
	public void insertLineBreakAndIndent() {
		if (fIndenter == null) {
			((MWTextComponent)this).getView().insertLineBreak();
			return;
		}
		
		// The line break is inserted before the command starts. Only the indentation below falls
		// inside it.
		int linePos = ((MWTextComponent)this).getView().getSel().getMin();
		int startLine = ((MWTextComponent)this).getModel().lineFromPos(linePos);
		int diff = fIndenter.contributionToCurr(startLine);
		((MWTextComponent)this).getView().insertLineBreak();
		
		((MWTextComponent)this).getModel().startCommand("Typing");
		
		try {
			// If the old line's contribution did not change, only the new line is indented.
			// Otherwise the indent range starts at the old line.
			int line = (diff == fIndenter.contributionToCurr(startLine)) ? startLine + 1 : startLine;
			Range range = (Range)((MWTextComponent)this).getView().getSel().clone();
			fIndenter.indent(line, startLine + 1, spacesPerIndent, fTabSpaces, range);
			((MWTextComponent)this).getView().setSel(range);
			
		} 
		finally {
			((MWTextComponent)this).getModel().endCommand();
		}
	}
	
  	/**
  	 * Create a <code>Highlighter</code> corresponding to a file type.
  	 * 
  	 * @param fileType a type of file
  	 * @return the corresponding syntax highlighter
  	 * @throws IllegalArgumentException if the file type is <code>null</code>
  	 */
	public static Highlighter createHighlighter(String fileType) {
		if (fileType == null) {
			throw new IllegalArgumentException();
		}
		HighlighterFactory e = (HighlighterFactory)fHighlighters.get(fileType);
		// Unlike createIndenter, an unregistered type gives null rather than a default.
		return e == null ? null : e.create();
	}
	
  	/**
  	 * Register a syntax highlighting factory for a given file type.
  	 * 
  	 * @param fileType a type of file
  	 * @param e the factory
  	 * @throws IllegalArgumentException if the file type is <code>null</code>
  	 * @see #createHighlighter(String)
  	 */
	public static void registerHighlighter(String fileType, HighlighterFactory e) {
		if (fileType == null) {
			throw new IllegalArgumentException();
		}
		// Hashtable does not accept null, so a null factory throws NullPointerException here.
		fHighlighters.put(fileType, e);
	}
	
  	/**
  	 * Create an <code>Indenter</code> for an indentation type.
  	 * <p>
  	 * This routine will create a default <code>SimpleIndenter</code>
  	 * if the requested type has not been registered.
  	 * 
  	 * @param indenterType a type of indentation (see SyntaxTextArea.INDENTERTYPE_)
  	 * @return the corresponding indenter
  	 * @throws IllegalArgumentException if the indenter type is <code>null</code>
  	 */
	public static Indenter createIndenter(String indenterType) {
		if (indenterType == null) {
			throw new IllegalArgumentException();
		}
		IndenterFactory e = (IndenterFactory)fIndenters.get(indenterType);
		// Unregistered types get a SimpleIndenter, so the result is never null from this path.
		return e == null ? new SimpleIndenter() : e.create();
	}
	
  	/**
  	 * Register an indenter factory for a type of indentation.
  	 * 
  	 * @param indenterType a type of indentation (see SyntaxTextArea.INDENTERTYPE_)
  	 * @param e the factory
  	 * @throws IllegalArgumentException if the indenter type is <code>null</code>
  	 */
   	public static void registerIndenter(String indenterType, IndenterFactory e) {
		if (indenterType == null) {
			throw new IllegalArgumentException();
		}
		fIndenters.put(indenterType, e);
	}

	/** 
	 * Register built-in highlighters and indenters.
	 */
	static {
		// Text has no highlighter, so text files are never highlighted. NONE has no indenter
		// factory.
		registerHighlighter(M_FILE_TYPE, new MHighlighterFactory());
		registerIndenter(INDENTERTYPE_SMART, new MIndenterFactory());
		registerIndenter(INDENTERTYPE_BLOCK, new SimpleIndenterFactory());
	}
	
	/** 
	 * Handle highlighting magic when text is changed, though
	 * this should only occur (from within the Text Component) if
	 * syntax highlighting is ON.
	 */
	static class TextEventHandler extends MWTextAdapter {
		private SyntaxTextArea textArea;
		
		public void textInserted(MWTextEvent event) {
			// Checks the enabled flag and the highlighter directly, so edits rehighlight even when
			// fSyntaxHighlightingOn was not updated.
			if (textArea.fSyntaxHighlightingEnabled && (textArea.fHighlighter != null)) {
				textArea.doHighlighting(event.getMinLine(), event.getMaxLine());
			}
		}
		
		public void textDeleted(MWTextEvent event) {
			if (textArea.fSyntaxHighlightingEnabled && (textArea.fHighlighter != null)) {
				// After a delete, the removed range has collapsed to one line, so only the first
				// affected line is rehighlighted.
				textArea.doHighlighting(event.getMinLine(), event.getMinLine());
			}
		}
		
		TextEventHandler(SyntaxTextArea textArea) {
			super();
			this.textArea = textArea;
		}
	}

	// Takes the current selection which consists of one of the following
	//   [() before open paren.
	//   ()  between open and close parens.
	//   ()] after close paren.
	//
	// and finds the balanced expression by balancing around the above
	// (forward and back) scanning.
	public void doBalance() {
		MWTextView view = getView();
		MWTextModel model = getModel();
		int selStart = view.getSelStart();
		int selEnd = view.getSelEnd();
		char oppositeChar = ' ';
		// Each delimiter kind has its own counter, so only nesting within one kind is tracked. In
		// "(]" the ']' goes unbalanced even though '(' is still open.
		int stackChar=' ';
		int balanceCount = 0;
		int brackCount = 0;
		int braceCount = 0;
		int parenCount = 0;
		// The view can report an anchor after the caret, so the bounds are swapped to keep
		// selStart <= selEnd.
		if (selEnd < selStart) {
			int temp;
			temp = selEnd;
			selEnd = selStart;
			selStart = temp;
		}

		// Scan forward for the first unbalanced closing delimiter.
		int i;
		int length = model.length();
		int c;
		// The forward scan starts at the selection start and stops at the first closer whose
		// kind's count goes negative. That closer encloses the selection. Example: with the caret
		// just after '(' in "f(a[1])", the ']' is balanced by '[' and the ')' drives parenCount to
		// -1.
		for (i=selStart; i<length; i++) {
			c = model.charAt(i);
			if (c == ')')
				parenCount--;
			else if (c == ']')
				brackCount--;
			else if (c == '}')
				braceCount--;
			else if (c == '(')
				parenCount++;
			else if (c == '[')
				brackCount++;
			else if (c == '{')
				braceCount++;

			if (parenCount < 0) {
				stackChar = '(';
				oppositeChar = ')';
				break;
			}
			if (brackCount < 0) {
				stackChar = '[';
				oppositeChar = ']';
				break;
			}
			if (braceCount < 0) {
				stackChar = '{';
				oppositeChar = '}';
				break;
			}
		}
		if (i < length) {  // select range to balance with
			int end = i;
			// The count starts at one for the closer found at end. The backward scan then begins
			// just before it and stops when that closer is matched.
			balanceCount++;  // for the unbalanced oppositeChar
			for (i--; i>=0; i--) {
				c = model.charAt(i);
				if (c == oppositeChar)
					balanceCount++;
				else if (c == stackChar)
					balanceCount--;
				if (balanceCount == 0)
					break;
			}
			if (i >= 0) {  // select range to balance with
				// Selects only what lies between the two delimiters. Both the opener at i and the
				// closer at end are left out.
				view.setSel(i+1, end);
			} else {
				getToolkit().beep();
			}
		} else {
			// No unbalanced closer before the end of the text, so there is nothing to balance
			// against.
			getToolkit().beep();
		}
	}
  
	//==================================================================
	// Test used to test this class
	//==================================================================
	private static class Test extends Frame {
		private Panel fPanel = new TestPanel(this);
    
		private Component fComponent;

		static class TestWindowEventHandler extends WindowAdapter {
			public void windowClosed(WindowEvent event) {
				// windowClosing disposes the frame, which leads here and ends the process.
				System.exit(0);
			}
	
			public void windowClosing(WindowEvent event) {
				test.dispose();
			}
	
			public void windowActivated(WindowEvent event) {
				// Focus goes to the panel first and then to the text area inside it.
				test.fPanel.requestFocus();
				test.fComponent.requestFocus();
			}
	
			TestWindowEventHandler(Test test) {
				super();
				this.test = test;
			}
			
			private Test test;
		}
	    
		static class TestPanel extends Panel {

			public void update(Graphics g) {
				// Paints without clearing the background first, avoiding a flash on repaint.
				paint(g);
			}

			TestPanel(Test test) {
				super();
				this.test = test;
				setBackground(Decorations.getColor(0));
			}

			private Test test;
		}

		public Test() {
			super("SyntaxText Example");
	
			fPanel.setLayout(new BorderLayout());
			add(fPanel,"Center");

			SyntaxTextArea component = new SyntaxTextArea();
			component.setFileType(SyntaxTextArea.M_FILE_TYPE);
			((MWTextArea)component).setFont(new Font("Courier", Font.PLAIN, 12));
			((MWTextComponent)component).setGutterWidth(10);
			fComponent = component;

			fPanel.add(fComponent,"Center");
  
			addWindowListener(new TestWindowEventHandler(this));
			setSize(500, 500);
			setVisible(true);
		}
	};
}
