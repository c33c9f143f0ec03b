package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A multi-line area that displays text and, if editable, allows the user to 
 * edit the text.
 */

public 
class MWTextArea extends MWTextComponent  
{	
	
 /** 
  * Constructs a new text area with nothing displayed.
  */
	public MWTextArea() 
	{
		this("", 5, 20);
	}
	
	public MWTextArea (String realText) 
	{
		// Columns are at least 20: "hi there" (8 chars) gets 20, while a 30-char string gets 30. A
		// null string throws from length().
		this(realText, 5, Math.max(realText.length(), 20));
	}
	
	public MWTextArea (int rows, int columns)
	{
		this("", rows, columns);
	}
	
  /**
   * Constructs a new text area with the specified text and the specified
   * number of rows and columns.
   */
	public MWTextArea(String text, int rows, int columns) 
	{
		// setFont runs cacheDimensions while fRows and fColumns are still 0. setRows and
		// setColumns run last, so the final cached size uses all settings.
		super(text);
		setFont(Decorations.getFont(Decorations.FONT_CONTROL));
		setVScrollStyle(2);
        setHScrollStyle(2);
		setRows(rows);
		setColumns(columns);
	}

    /** 
     * Appends the specified string to the end of the text area's displayed text.
     */
	public void append (String aString) 
	{
		int end = getModel().length();
		// An empty range at the end of the model inserts without replacing anything.
		getModel().replace(end, end, aString);
	}
	
   /** 
    * Inserts the specified string at the specified position in the 
    * displayed text.
    */
	public void insert(String aString, int position) 
	{
		getModel().replace(position, position, aString);
	}
	
	/** 
	 * Replaces the portion of the displayed text from the specified
	 * <CODE>beginning</CODE> position up to the <CODE>end</CODE>. */
	public void replaceRange(String replText, int beginning, int end) 
	{
		getModel().replace(beginning, end, replText);
	}

   /** 
    * Overrides <CODE>MWTextComponent</CODE>'s <CODE>setFont</CODE> in order
    * to reset the component's dimensions.
    */
	public void setFont(Font font) 
	{
		super.setFont(font);
		cacheDimensions();
	}

 /**
  * Sets the number of columns for this text area, and then invalidates 
  * layout and revalidates parent component. 
  * @param columns The number of columns to display.
  * @exception IllegalArgumentException if number of columns < 0.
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
		// Before the area is added to a container there is no parent, so only this component is
		// invalidated.
		if (getParent() != null)
			getParent().validate();;
	}

 /**
  * Sets the number of rows for this text area, and then invalidates layout
  * and revalidates parent component.
  * @param rows The number of rows to display.
  * @exception IllegalArgumentException if number of rows < 0.
  */   	
	public void setRows(int rows) 
	{
		if (rows < 0)
		{
			throw new IllegalArgumentException("MWTextField.setRows: Negative"
								+ " number of columns not allowed.");
		}
		
		fRows = rows;
		cacheDimensions();
		invalidate();
		if (getParent() != null)
			getParent().validate();
	}
    
    /**
     * @see MWTextComponent
     */
    public void setVScrollStyle(int newStyle)
    {
    	super.setVScrollStyle(newStyle);
		cacheDimensions();
    }

    /**
     * @see MWTextComponent
     */
    public void setHScrollStyle(int newStyle)
    {
    	super.setHScrollStyle(newStyle);
    	cacheDimensions();
    }    
		
	private void cacheDimensions() 
	{
		// The font metrics come from the default toolkit for the current font, so the size follows
		// every setFont call.
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		Insets insets = getInsets();

		// An always-shown scroll bar adds 16 pixels to the size.
		fWidth = (fColumns * fm.charWidth('M')) + insets.left + insets.right +
		 (getVScrollStyle() == 2 ? 16 : 0);
		 
		// Worked example of the cached size: 20 columns with an 'M' 10 pixels wide, insets of 2 on
		// each side and an always-shown vertical bar give 200 + 4 + 16 = 220. 5 rows of 15-pixel
		// lines with an always-shown horizontal bar give 75 + 4 + 16 = 95.
		fHeight = (fRows * fm.getHeight()) + insets.top + insets.bottom
		 + (getHScrollStyle() == 2 ? 16 : 0);
	}

	/**
	 * Gets the preferred size of this text area.
	 */
	public Dimension getPreferredSize() 
	{
		// The cached size is refreshed only by setFont, setRows, setColumns and the two scroll
		// style setters. Anything else that changes font metrics or insets leaves it as it was.
		return new Dimension(fWidth, fHeight);
	}
	
	public void update (Graphics g) 
	{
		// Paints directly without the background fill that the default AWT update does first.
		paint(g);
	}
	
	public static void main (String[] args) 
	{
		new Test();
	}

	/**
	 * Test case class.
	 */
	private static class Test extends Frame 
	{
		public Test() 
		{
			super ("Text Example");
	 		add (fPanel, "Center");
	 		fPanel.setLayout(new FlowLayout());

	 		fPanel.add(new MWTextArea());
	 		fPanel.add(new MWTextArea("hi there"));
	 		fPanel.add(new MWTextArea (3, 6));
	 		fPanel.add(new MWTextArea (6, 3));
	 		fPanel.add(new MWTextArea ("polish the blemish", 7, 20));	 		

	 		// Closing the window disposes it. The later windowClosed event then ends the demo
	 		// program.
	 		addWindowListener(new TestWindowEventHandler(this));
			pack();
			setVisible(true);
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

	/* ------ Private ------- */
	private int fColumns;		// character width of text field.
	private int fRows;			// character height of text field.
	
	private int fWidth;
	private int fHeight;
}
