package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWKeyMap;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.mwt.text.MWTextView;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.XPasteListener;
import com.mathworks.util.XSelection;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

/** 
 * A <CODE>MWTextField</CODE> is a single-line area that displays text and,
 * possibly, allows the user to edit the text. Pressing Enter without
 * modifiers fires an action event.
 */
public 
class MWTextField extends MWTextComponent
{
  /**
   * Creates an empty <CODE>MWTextField</CODE> without scroll bars and with
   * twenty columns.
   */
	public MWTextField() 
	{
		this("", 20);
	}
	
  /**
	 * Creates a <CODE>MWTextField</CODE> initialized with the specified text,
	 * without scroll bars, and with the number of columns set to the length
	 * of the text, but at least twenty.
	 * @param text The text to be displayed.
	 */
	public MWTextField(String text) 
	{
		this(text, Math.max(text.length(), 20));
	}
	
  /**
   * Creates an empty <CODE>MWTextField</CODE> with the specified 
   * number of columns and without scroll bars.
   * @param columns The number of columns for this text field.
   * @exception IllegalArgumentException in case of columns < 0.
   */
	public MWTextField(int columns) 
	{
		this("", columns);
	}
	
   /**
	* Creates a <CODE>MWTextField</CODE> initialized with the specified text,
	* without scroll bars, and with the specified number of columns.
	* <P>
	* The value of the columns argument is used to calculate a value for the
	* component's default preferred size. The preferred width of the component
	* does not change to accommodate new text if the text has more characters
	* than <CODE>columns</CODE>.
	* @param text The text to be displayed.
	* @param columns The number of columns for this text field.
	* @exception IllegalArgumentException in case of columns < 0.
	*/
	public MWTextField(String text, int columns) 
	{
		// setFont caches the size with fColumns still 0. setColumns then recomputes it with the
		// real count.
		super(text);
		setFont(Decorations.getFont(Decorations.FONT_CONTROL));
        // Style 1 is the tag shown as Never, so the field has no scroll bars.
        setVScrollStyle(1);
        setHScrollStyle(1);
		setColumns(columns);
		getView().setBorderBeepOn(false);
        getView().setAllowDragAndDrop(false);
        
        // The key map is built once by the first field constructed, and all fields share that one
        // object.
        if (sKeyMap == null) 
        {
          sKeyMap = new MWKeyMap();
          sKeyMap.setKeyBinding(37, 0, 10);
          sKeyMap.setKeyBinding(37, 0, 9);
          sKeyMap.setKeyBinding(37, 1, 9);
          sKeyMap.setKeyBinding(0, 0, 38);
          sKeyMap.setKeyBinding(1, 1, 38);
          sKeyMap.setKeyBinding(3, 0, 40);
          sKeyMap.setKeyBinding(4, 1, 40);
        }
        setKeyMap(sKeyMap);
            
      addKeyListener(new KeyEventHandler(this));
	  if (sClip == null) {
	    sClip = getToolkit().getSystemClipboard();
	    // The paste action is built once, with the first field as target, and shared.
	    // doActualPaste finds its view from the triggering key event, so one instance serves every
	    // field.
	    sPasteAction = new PasteAction(this);
	  }
	  getView().overrideCommand(34, sPasteAction);  	     
     }

    /** 
     * Overrides <CODE>MWTextComponent</CODE>'s <CODE>setFont</CODE> in order
     * to recalculate dimensions.
     */
	public void setFont(Font font) 
	{
		super.setFont(font);
		cacheDimensions();
	}

 /**
  * Sets the number of columns for this <CODE>MWTextField</CODE>, invalidates
  * it and revalidates the parent container.
  * @param columns The number of columns for this text field.
  * @exception IllegalArgumentException if columns is < 0.
  */   
	public void setColumns(int columns) 
	{
		if (columns < 0)
		{
			throw new IllegalArgumentException("MWTextField.setColumns: Negative"
				+ " number of columns not allowed.");
		}
		
		fColumns = columns;
		cacheDimensions();
		invalidate();
		if (getParent() != null)
			getParent().validate();
	}

  /** 
   * If the view is enabled, editable and does not already have the focus,
   * scrolls back to the start and selects all of the text; then requests
   * the focus for the component.
   */
	public void requestFocus() 
	{
		// Selects all only when the field is about to gain focus and is editable. Scrolling to 0
		// shows the start of the selected text.
		if (getView().isEnabled() && !getView().hasFocus() && getModel().isEditable())
		{
			getView().setHScrollAmount(0);
			selectAll();
		}
		
		super.requestFocus();		
    }
    
	private void cacheDimensions() 
	{
		FontMetrics fm = getModel().getFontMetrics();
		Insets insets = getInsets();

		// Only one line high, whatever the text. With 20 columns, an 'M' 8 pixels wide and left
		// and right insets of 3 each, the width is 160 + 6 = 166.
		fWidth = (fColumns * fm.charWidth('M')) + insets.left + insets.right;
		fHeight = fm.getHeight() + insets.top + insets.bottom;
	}

  /** 
   * Returns the preferred size of this <CODE>MWTextField</CODE>, computed
   * from its font, number of columns and insets.
   */
	public Dimension getPreferredSize() 
	{
		// The cached size is recomputed by setFont, setColumns and the margin setters.
		return new Dimension(fWidth, fHeight);
	}

  /**
   * Returns the minimum dimension of this <CODE>MWTextField</CODE>, which is
   * the same as its preferred size.
   */
	public Dimension getMinimumSize() 
	{
		// Equal to the preferred size, so layouts that honor the minimum size do not shrink the
		// field.
		return getPreferredSize();
	}

  /**
   * Sets the standard margin.
   * @param margin The new margin for the <CODE>MWTextField</CODE>.
   */
	public void setStandardMargin (int margin) 
	{
		if (fStandardMargin != margin) 
		{
			fStandardMargin = margin;
			cacheDimensions();
			invalidate();
		}
	}

  /**
   * Returns the standard margin for this <CODE>MWTextField</CODE>.
   */
	public int getStandardMargin() 
	{
		return fStandardMargin;
	}

  /**
   * Sets the bottom margin.
   * @param margin The new margin for the <CODE>MWTextField</CODE>.
   */
	public void setBottomMargin (int margin) 
	{
		if (fBottomMargin != margin) 
		{
			fBottomMargin = margin;
			cacheDimensions();
			invalidate();
		}
	}

  /**
   * Returns the bottom margin for this <CODE>MWTextField</CODE>.
   */
	public int getBottomMargin() 
	{
		return fBottomMargin;
	}
	
	/**
	 * Returns the superclass insets enlarged by the standard and bottom margins.
	 */
	public Insets getInsets() 
	{
		// The margins are added to the superclass insets. With superclass insets of 2, the result
		// is top 3, left 3, right 3 and bottom 4 under the default margins.
		Insets i = super.getInsets();
		i.top    += fStandardMargin;
		i.left   += fStandardMargin;
		i.bottom += fBottomMargin;
		i.right  += fStandardMargin;
		return i;
	}
	
  /** 
   * Redraws the component.
   * @param g The specified <CODE>Graphics</CODE> context.
   * @see #paint
   */
	public void update (Graphics g) 
	{
		paint(g);
    }

   /** 
    * Fills the margins of the <CODE>MWTextField</CODE> with the view's
    * background and then lets super paint the <CODE>MWTextField</CODE>.
    */
 	public void paint (Graphics g) 
 	{
 		int w = getSize().width;
 		int h = getSize().height;
 		int borderWidth = getBorderWidth();
 		int bXDiff = borderWidth + fBottomMargin;
 		
 		g.setColor(getView().getBackground());
 		// Margin strips inside the border are filled with the view's background. With height 21,
 		// border 2 and bottom margin 2, the bottom strip covers y 17 to 21.
 		g.fillRect(borderWidth, borderWidth, w - (2 * borderWidth), fStandardMargin);	// top
 		g.fillRect(borderWidth, h - bXDiff, w - (2 * borderWidth), bXDiff);  // bottom
 		g.fillRect(borderWidth, borderWidth, fStandardMargin, h - (2 * borderWidth));	// left
 		g.fillRect(w - borderWidth - fStandardMargin, borderWidth, fStandardMargin, h - (2 * borderWidth));	// right 		
 		
 		// Runs after the fills so the component's own painting ends up on top of them.
 		super.paint(g);
 	}
  	
  /**
   * Sends an action event to the registered action listeners, if there
   * are any.
   * @see #processActionEvent
   */	
	public void fireAction() 
	{
		// With no listeners no event is built. The command string is always empty.
		if (fActionListener != null) 
		{
			processActionEvent (new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
		}
	}
	
  /** 
   * Sets the mouse cursor of the view of this <CODE>MWTextField</CODE>.
   */
  public void setCursor (Cursor c) 
  {
    getView().setCursor(c);
  }

  /** 
   * Adds an action listener to this <CODE>MWTextField</CODE>. 
   * @param l The listener that performs the event.
   */
	public synchronized void addActionListener(ActionListener l) 
	{
		// AWTEventMulticaster returns the other argument when either one is null, so a null
		// listener leaves the chain unchanged.
		fActionListener = AWTEventMulticaster.add(fActionListener, l);
	}
	
  /** 
   * Removes an action listener from this <CODE>MWTextField</CODE>. 
   * @param l The listener to remove.
   */
	public synchronized void removeActionListener(ActionListener l) 
	{
		fActionListener = AWTEventMulticaster.remove(fActionListener, l);
	}
  
  /* -------- Event Dispatching, Abstract, and Repeatable Methods --------- */
  
  /**
   * Processes events on this <CODE>MWTextField</CODE>. If the event is an
   * instance of <CODE>ActionEvent</CODE>, this method calls 
   * <CODE>processActionEvent</CODE> on the event, otherwise it calls 
   * <CODE>processEvent</CODE> on the superclass.                           
   * @param e the event.
   * @see java.awt.event.ActionEvent
   * @see #processActionEvent
   */
	public void processEvent (AWTEvent e) 
	{
		// ActionEvents are handled here and never reach the superclass.
		if (e instanceof ActionEvent) 
		{
			processActionEvent((ActionEvent)e);
			return;
		}

		// Let super see other events.
		super.processEvent(e);		
    }

  /**
   * Delivers the action event to the registered action listeners.
   * @see #processEvent
   */
	protected void processActionEvent(ActionEvent e) 
	{
		if (fActionListener != null) 
		{
			fActionListener.actionPerformed(e); // cascade event
		}
  }

	public static void main(String[] args) 
	{
		new Test();
	}
    
	/* ----------- Private ---------- */

	private static class Test extends Frame 
	{
		class TestActionListener implements java.awt.event.ActionListener 
		{
			public void actionPerformed(ActionEvent e) 
			{
				MWTextField tf = (MWTextField)e.getSource();
				System.out.println("Text = '" + tf.getText() + "'");
			}
		}

		public Test() 
		{
			super("Text Example");
	 		add (fPanel, "Center");	 		
	 		fPanel.setLayout(new FlowLayout());
			
			MWTextField mwtf = new MWTextField();
			mwtf.addActionListener(new TestActionListener());
			fComponent = (Component) mwtf;
			mwtf.setText("Does this show up?");
	 		fPanel.add(fComponent);

	 		fPanel.add(new MWTextField("hi there"));
	 		fPanel.add(new MWTextField(5));
	 		fPanel.add(new MWTextField("my butt hurts", 30));

	 		addWindowListener(new TestWindowEventHandler(this));
			pack();
			setVisible(true);
			// The panel requests focus once the frame is shown. windowActivated moves focus on to
			// the first field.
			fPanel.requestFocus();
		}
		// ----------------------------------------------------------------
		static class TestWindowEventHandler extends WindowAdapter 
		{
			TestWindowEventHandler(Test t) 
			{
				test = t;
			}

			private Test test;

			public void windowClosed (WindowEvent e) 
			{
				System.exit(0);
			}
			public void windowActivated (WindowEvent e) 
			{
				test.fPanel.requestFocus();
				test.fComponent.requestFocus();
			}
			public void windowClosing (WindowEvent e) 
			{
				test.dispose();
			}
		}
		// ----------------------------------------------------------------
		static class TestPanel extends Panel 
		{
			TestPanel(Test t) 
			{
				test = t;
				setBackground(Decorations.getColor(Decorations.DIALOG_BG));
			}
			
			private Test test;
			
			public void update (Graphics g) 
			{
				paint(g);
			}
		}
		// ----------------------------------------------------------------
		private Panel fPanel = new TestPanel(this);
		private Component fComponent;
	}
	
	private static class KeyEventHandler extends KeyAdapter 
	{
		public KeyEventHandler(MWTextField field) {
			tf = field;
		}
	
	    public void keyPressed(KeyEvent e) 
	    {
	   		int key = e.getKeyCode();
	   		int mods = e.getModifiers();
	   		
	   		// Only a plain Enter fires the action.
	   		if (mods == 0)
	    	{
	    		// Modifiers must be exactly 0, so Shift+Enter or Ctrl+Enter fire nothing. The key
	    		// event is not consumed.
	    		if (key == KeyEvent.VK_ENTER) 
	    		{
					tf.fireAction();
	    		}	
	    	}
	    }
	    private MWTextField tf;
	}
	
    private static class PasteAction implements ActionListener {
    	private static class TextFieldPasteListener implements XPasteListener
    	{
    		// Innerclasses   		
    		private static class PasteQueueEvent extends QueueEvent
    		{
    			// Public Instance Methods
    			public PasteQueueEvent(TextFieldPasteListener target, String text)
    			{
    				listener = target;
    				fTextToPaste = text;
    			}//end constructor
    			
    			public void dispatch()
    			{
    				listener.pasteAction.doActualPaste(fTextToPaste);
    			}
    			
    			// Private Instance Fields
    			private TextFieldPasteListener listener;
    			private String fTextToPaste;
    		}
    		
    		public TextFieldPasteListener(PasteAction target)
    		{
    			pasteAction = target;
    		}//end constructor
    		
    		public void pasteSelection( String text)
    		{
    			if (text != null)
    			{
    				// The paste is posted as a queue event, so doActualPaste runs when that event
    				// is dispatched, not during this call.
    				QueueEvent.postQueueEvent(new PasteQueueEvent(this, text));
    			}
    		}
    		
    		// Private Instance Fields
    		private PasteAction pasteAction;
    	}//end static class TextFieldPasteListener
    	
        public PasteAction(MWTextField target)
        {
        	textField = target;
        	fPasteListener = new TextFieldPasteListener(this);
        }
        
        private void doActualPaste(String text)
        {
        	if (text != null) {
				//must make sure we cut off the text at the first line break!
				int cutOff = text.indexOf('\n');
				if (cutOff != -1) {
					if ((cutOff > 0) && (text.charAt(cutOff - 1) == '\r')) {
						--cutOff;
					}
				}else {
					cutOff = text.indexOf('\r');
				}
				if (cutOff != -1) {
					text = text.substring(0, cutOff);
				}
				
				// Find the text view that received the paste key event.
				MWTextView tView = null;
            	// The action event's source must be the KeyEvent that triggered the paste, or this
            	// cast throws. The loop walks up the parents from that key event's source to the
            	// first MWTextView. If none is found, nothing is pasted.
            	Object temp = ((KeyEvent)fCurrentActionEvent.getSource()).getSource();
            	while (((Component)temp) != null) {
            		if (((Component)temp) instanceof MWTextView) {
            			tView = (MWTextView)(Component)temp;
            			break;
            		}
            		temp = ((Component)temp).getParent();
            	}
				if (tView != null) {
					// endCommand is in finally, so the "Paste" command is closed even if replace
					// throws.
					try {
						tView.getModel().startCommand("Paste");
						tView.getModel().replace(tView.getSel(), text);
					}finally {
						tView.getModel().endCommand();
					}
				}
        	}
        }
        
        public void actionPerformed(ActionEvent actionEvent) 
        {
        	String text = null;
        	// Stored so that doActualPaste, which may run later from a queued event, can still
        	// reach the triggering key event.
        	fCurrentActionEvent = actionEvent;
          	// On Unix a null result ends here. Text can still arrive later through the listener's
          	// pasteSelection, which queues the paste.
          	if (PlatformInfo.isUnix()) {
            	text = XSelection.getSelection(fPasteListener);
          		if (text == null) return;
          	}//end if
          	else {
	            // If the clipboard has no string flavor or reading it fails, text stays null and
	            // doActualPaste does nothing.
	            Transferable content = sClip.getContents(this);
	            if (content != null) {
	              if ((null != content.getTransferDataFlavors()) &&
	                 content.isDataFlavorSupported(DataFlavor.stringFlavor))
	                 {
	                   String lst = null;
	                   try {
	                     lst = (String)(content.getTransferData(DataFlavor.stringFlavor));
	                   } catch (UnsupportedFlavorException ex) {
	                     ex.printStackTrace();	                       
	                   } catch (IOException ex) {
	                     ex.printStackTrace();
	                   }	    	
	                   text = lst;
	                }                  
	            }//end if
            }//end else          	
            doActualPaste(text);
        }//end actionPerformed
        
        // Private Instance Field
        private MWTextField textField;
        private TextFieldPasteListener fPasteListener;
        private ActionEvent fCurrentActionEvent;
    }
    
  	private int fColumns;		// character width of text field.

	private int fStandardMargin = 1;
	private int fBottomMargin = 2;

  /* ---------- Event Listener Lists ---------- */
	
  /** 
   * <CODE>MWTextField</CODE>'s <CODE>ActionListener</CODE>.
   * @serial
   */
	private ActionListener fActionListener;	
	
  protected int fWidth;
  protected int fHeight;
    
  private static MWKeyMap sKeyMap;
  private static Clipboard sClip;
  private static ActionListener sPasteAction;  
}
