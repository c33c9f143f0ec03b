/*
 * MWTable adds only constructors to Table, and the no-argument one makes a 10 by 10 table. main
 * builds a demo window with a 12 by 12 editable table holding an image column, a checkbox column
 * and text cells. A color chooser sets one column's text color, and a button clears the selection.
 * Selection and value changes are printed to standard output by a shared listener.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class MWTable extends Table {

    /**
     * Casts the event source to MWColorChoice, so it must only be registered on one.
     */
    private static class MyColorListener implements ItemListener {
		private Style fStyle;
		private MWTable fTable;
		MyColorListener( Style aStyle, MWTable aTable ) {
		    fStyle = aStyle;
			fTable = aTable;
		}
		public void itemStateChanged( ItemEvent e ) {
		    MWColorChoice choice = (MWColorChoice)e.getItemSelectable();

		    fStyle.setForeground( choice.getSelectedColor() );
		    // Paint the entire table - in case any cells refer to this css.
			fTable.repaint();
		}
	}

	/**
	 * One instance serves as the table's selection and value listener and as the clear button's
	 * action listener.
	 */
	private static class MyListener implements ItemListener, ValueListener, ActionListener {
		private Table fTable;

		MyListener( Table aTable ) {
		    fTable = aTable;
		}

		public void itemStateChanged( ItemEvent e ) {
		    MWTable t = (MWTable)e.getSource();
			int[] rowsArray = t.getSelectedRows();
			int[] colsArray = t.getSelectedColumns();

			System.out.println( "the selection has changed" );
			// A cleared selection (setMode clears it) has no cells to print.
			if( rowsArray.length == 0 || colsArray.length == 0 ) return;
			// Prints the first and last entries of the selected rows and columns; e.g. rows
			// {2,3,4} and columns {1,2} print (2, 1, 4, 2).
			System.out.println( new StringBuffer( "(r1,c1,r2,c2) = (" ).append( rowsArray[0] ).
									append( ", " ).append( colsArray[0] ).append( ", " ).
									append( rowsArray[rowsArray.length-1] ).append( ", " ).
									append( colsArray[colsArray.length-1] ).append( ")" ).toString() );
			System.out.println( "---------------------------------" );
		}

		public void valueChanged( ValueEvent e ) {
			MWTable t = (MWTable)e.getSource();
			int row = e.getRow();
			int col = e.getColumn();

			System.out.println( "a value has changed" );
			System.out.println( new StringBuffer( "(r,c) = (" ).append( row ).append( ", " ).append( col ).append( ")" ).toString() );
			System.out.println( "---------------------------------" );
		}

		public void actionPerformed( ActionEvent e ) {
	  		// Run by the Clear Selection button.
	  		fTable.deselectAll();
		}
	}

	public static void main( String[] params ) {
		try {
			final int COLS = 12;
			final int ROWS = 12;

			MWTable t = new MWTable( ROWS, COLS );
			final MWFrame f = new MWFrame( "Table Test" );
			MyListener listener = new MyListener( t );

			int numImages = 4;
			int imageIndex = 0;
			boolean toggle = false;
			String[] imageNames = new String[] {
				"resources/copy.gif",
				"resources/cut.gif",
				"resources/debugger.gif",
				"resources/history.gif"
			};

			// Part I.  Setup Table Options

			// custom height & width
			t.setPreferredTableSize( 10, 2 );

			// Install our data & value listeners:
			t.addItemListener( listener );		// row/col selection change
			t.addValueListener( listener );		// value change

			t.setBorderStyle( 0 );
			t.getTableStyle().setEditable( true );
			t.setAnchorVisible( true );
			t.getColumnOptions().setHeaderSelectable( true );
			t.getColumnOptions().setResizable( true );
			t.getColumnOptions().setAutoLabel( 1 );
			t.getRowOptions().setHeaderSelectable( true );
			t.getRowOptions().setResizable( true );
			t.getRowOptions().setAutoLabel( 1 );
			t.getSelectionOptions().setMode( 3 );
			t.getVScrollbarOptions().setOverlappingHeader( false );
			t.getHScrollbarOptions().setOverlappingHeader( false );
			t.getHScrollbarOptions().setMode( 1 );

			// Column 1 is made as wide as a default row is high, so the checkboxes sit in square
			// cells.
			t.setColumnWidth(1, t.getRowOptions().getDefaultHeight() );

			// Checkbox style - centered checkboxes
			Style css = new Style( 768 );
			css.setHAlignment( 1 );
			css.setVAlignment( 1 );

			t.setColumnStyle( 1, css );

			// Image style
			css = new Style( 2048 );
			css.setCustomHilite( true );

			t.setColumnStyle( 0, css );

			// Part II.  Next, set up the data...
			for( int c=0; c < COLS; ++c ) {
				for( int r = 0; r < ROWS; ++r ) {
					if( c == 1 ) {
					  	// toggle starts false and flips only in column 1, so its rows alternate
					  	// false, true, false and so on.
					  	t.setCellData( r, c, new Boolean( toggle ) );
					  	toggle = !toggle;
					} else if( c == 0 ) {
					  	t.setCellData( r, c, new LabeledImageResource( imageNames[ imageIndex ], new StringBuffer( "Image " ).append( r ).toString() ) );
					  	// Cycles through the four images, so rows 0, 4 and 8 use the first one.
					  	imageIndex = ( imageIndex+1 ) % numImages;
					} else {
					  	// Text cells read like "R3, C5".
					  	t.setCellData( r, c, new StringBuffer( "R" ).append( r ).append( ", C" ).append( c ).toString() );
					}
				}
			}

			// These data-model calls run after the cells are filled, so they work on the filled 12
			// by 12 data.
			t.getData().addRows( -1, 3 );
			t.getData().removeColumns( 3, 3 );
			t.getData().removeRows( 3, 3 );

			f.add( t, BorderLayout.CENTER );

			// Add some buttons & controls for demo
			MWPanel spnl = new MWPanel( new FlowLayout( FlowLayout.LEFT ) );
			spnl.add( new MWLabel( "Column D Color:" ) );
			MWColorChoice ch = new MWColorChoice();
			ch.addColor( new Color( 0x00, 0x00, 0x00 ) );
			ch.addColor( new Color( 0xFF, 0x80, 0x80 ) );
			ch.addColor( new Color( 0x80, 0xFF, 0x80 ) );
			ch.addColor( new Color( 0x80, 0x80, 0xFF ) );
			ch.addColor( new Color( 0x40, 0x40, 0x40 ) );
			ch.addColor( new Color( 0x80, 0x80, 0x80 ) );
			ch.addColor( new Color( 0xC0, 0xC0, 0xC0 ) );

			Style ccss = new Style( 2 );
			// The style starts with the chooser's current color, so the column matches the chooser
			// before any change.
			ccss.setForeground( ch.getSelectedColor() );
			ch.addItemListener( new MyColorListener( ccss, t ) );

			spnl.add( ch );
			MWButton b = new MWButton( "Clear Selection" );
			b.addActionListener( listener );
			spnl.add( b );
			f.add( spnl, BorderLayout.NORTH );

			// The color style goes on column 3 only after the rows and columns have been edited.
			t.setColumnStyle( 3, ccss );

			f.pack();
			f.setVisible( true );
		} catch( Throwable exc ) {
			exc.printStackTrace();
		}
	}

  	public MWTable( TableData table ) {
    	super( table );
	}
  	public MWTable( int rows, int cols ) {
    	super( rows, cols );
  	}
  	public MWTable() {
    	this( 10, 10 );
  	}
  
}
