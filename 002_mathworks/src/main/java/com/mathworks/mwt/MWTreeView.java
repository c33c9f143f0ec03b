package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.SimpleTreeData;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;

/**
  * An extension of Table which displays hierarchical data. The data is 
  * displayed as a table, allowing each cell of the tree to be 
  * manipulated. In addition to the standard table methods, items can be
  * added, inserted, removed and queried through the tree data.
  */
public class MWTreeView extends Table {
	public final static int AT_END = -1;
	/**
	 * Used as the parent id when adding top-level items.
	 */
	public final static int NO_ITEM = -1;
	
	public MWTreeView() {
		super(0,1);
		
		// Use tree data associated with this table.
		setTreeData(new SimpleTreeData(this));
		
		setPreferredTableSize(8,2);
		getColumnOptions().setHeaderVisible(false);
		getRowOptions().setHeaderVisible(false);
		getTableStyle().setCustomHilite( true );
		setTableBackground( Decorations.getColor( Decorations.LIST_BG ) );
		setCursorType( Cursor.DEFAULT_CURSOR );
		
		// Hide vertical grid lines; horizontal ones only show for appearance 0.
		getTableStyle().setBackground( Decorations.getColor( Decorations.LIST_BG ) );
        getTableStyle().setVGridVisible( false );
        // The appearance is read here and again below, so it must be set before construction to
        // take effect.
        getTableStyle().setHGridVisible( PlatformInfo.getAppearance() == 0 );

		getSelectionOptions().setSelectBy(1);
		getHScrollbarOptions().setMode( 1 );
		setAutoExpandColumn( 0 );
		
		// Disable the focus rect when the user clicks on a cell
		// in that cell's row
		if ( PlatformInfo.getAppearance() == 1 ) {
			setWindowsNoSelectionFocus( true );
		}
	}
	
	public boolean isFocusTraversable() {
		// Selection mode 0 keeps the tree out of focus traversal, as does being disabled.
		return ( isEnabled() && getSelectionOptions().getMode() != 0 );
	}
	
	//==========================================================================
	// BEGIN Table API
	//==========================================================================
	public int addItem( int parent, Object item, boolean expandable ) {
		// All item calls delegate to whatever tree data is currently installed. Ids passed in and
		// returned are that tree data's ids.
		return getTreeData().addItem( parent, item, expandable );
	}
	
	public int insertItem( int parent, int index, Object item, boolean expandable ) {
		return getTreeData().insertItem( parent, index, item, expandable );
	}
	
	public void removeItem( int index ) {
		getTreeData().removeItem( index );
	}
	
	public void removeAllItems() {
		getTreeData().removeAllItems();
	}
	
	public Object getItem( int index ) {
		return getTreeData().getItem( index );
	}

	public void setItem( int index, Object data ) {
		getTreeData().setItem( index, data );
	}
	
	public int getItemId( int child ) {
		return getTreeData().getItemId( child );
	}
	
	public int[] getChildren( int item ) {
		return getTreeData().getChildren( item );
	}
	//==========================================================================
	// END Table API
	//==========================================================================
		
	// Test driver.
	public static void main( String[] args ) {
		try {
    	    // Change appearance for the test
            PlatformInfo.setAppearance( 2 );

            MWTreeView b = new MWTreeView();
			MWFrame f = new MWFrame( "TreeView Test" );
								
			String treeIcon = "resources/disk.gif";
			String branchIcon = "resources/folder.gif";
			String leafIcon = "resources/document.gif";
			
			// Set up some simple test data.
			b.getData().setWidth(3); 
			b.getColumnOptions().setHeaderVisible(true);
			b.getColumnOptions().setResizable(true);
			b.setAutoExpandColumn(-2);
			b.getTableStyle().setCustomHilite( false );

			// Let's make column 1 and 2 editable
            Style s = new Style( 1024 );
            s.setEditable( true );
            // One Style instance is shared by both columns, so changing it affects both.
            b.setColumnStyle( 1, s );
            b.setColumnStyle( 2, s );

			// Add some data:
			for ( int i = 0; i < 10; i++ ) {
				Object[] rootData = new Object[3];
				rootData[0] = new LabeledImageResource( treeIcon, "Root " + i );
				rootData[1] = new Boolean( true );
				rootData[2] = "Root " + i;
				// Every insert uses index 0 under its parent.
				int r = b.insertItem(NO_ITEM, 0, rootData, true);
				
				// Don't always make the root expanded
				if (i % 2 == 0) b.getTreeData().expandItem( r );
				
				// Add branches to this root
				for ( int j = 0; j < 10; j++ ) {
					Object[] branchData = new Object[3];
					branchData[0] = new LabeledImageResource( branchIcon, "Branch " + j );
					branchData[1] = new Boolean( false );
					branchData[2] = "Branch " + j;
					int b1 = b.insertItem( r, 0, branchData, true );
					
					// Don't always make the branch expanded
                    if (j % 2 == 0) b.getTreeData().expandItem( b1 );

					// Add leaves to this item
					for ( int k = 0; k < 10; k++ ) {
						Object[] leafData = new Object[3];
						leafData[0] = new LabeledImageResource( leafIcon, "Leaf " + k );
						leafData[1] = new Boolean( true );
						leafData[2] = "Leaf " + k;
						b.insertItem( b1, 0, leafData, false );
					}
				}
			}
            // Change some of the data
            Object[] newData = new Object[3];
            newData[0] = "New Data, Col 0";
            newData[1] = "New Data, Col 1";
            newData[2] = "New Data, Col 2";
            // Replaces item 4's data with plain strings. Column 0 then holds a String rather than
            // a LabeledImageResource.
            b.setItem(4,newData);

            f.add(b,BorderLayout.CENTER);
			f.pack();
			f.setVisible(true);
		} catch ( Throwable t ){ t.printStackTrace(); }		
	}
}
