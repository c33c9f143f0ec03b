package com.mathworks.mwt.table;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWPopupList;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.floater.DragForwarder;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.util.PlatformInfo;

import java.awt.CheckboxMenuItem;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

/**
 * Renders and edits EnumWithState cells as a combo control. Appearance 0 picks from an AWT
 * PopupMenu; any other appearance uses a shared MWPopupList. Only an editable DynamicEnumWithState
 * can be typed into.
 */
public class CellEnumData extends CellText {
    private PopupMenu fMenu;
    private MWCanvas fBackground;
    private MWPopupList fList;
    private MWTextField fField;

    //Commits the edit of the cell currently being edited
    //when the text field fires an action.
    private class MyTextActionHandler implements ActionListener {
	public void actionPerformed(ActionEvent o) {
	    Point editingCell = getTable().getEditingCell();
	    commitEdit(editingCell.y, editingCell.x);
	}
    }

    /** Class to handle events from the Popup Menu.
     */
    private class MenuItemHandler implements ItemListener {
	int			row;
	int			col;
	EnumWithState		state;

	public MenuItemHandler(int row, int col, EnumWithState v) {
	    super();
	    this.row = row;
	    this.col = col;
	    this.state = v;
	}

	// We are sent here by the CheckboxMenuItems
	public void itemStateChanged(ItemEvent e) {
	    CheckboxMenuItem selmenuitem = (CheckboxMenuItem)e.getItemSelectable();
	    String newColor = selmenuitem.getLabel();

	    // Publishes only when the picked label differs from the current one. The edit is cancelled
	    // and the cells repainted in either case.
	    if (!newColor.equals(state.getCurrentString())) {
		state.setCurrentString(newColor);
		// publish change
		getTable().getData().setData(row, col, state);
		getTable().fireValueChangedEvent(row, col);
	    }

	    cancelEdit(row, col);
	    // Repaints from col - 1 through col, so the cell to the left is redrawn too. At column 0
	    // the start column is -1.
	    getTable().repaintCells(row, col -1, row, col);
	}
    }

    /** Class to handle events from the Popup List.
     */
    private class ListItemHandler implements ItemListener, FloaterOwner {
	int			row;
	int			col;
	EnumWithState		state;

	public ListItemHandler(int row, int col, EnumWithState v) {
	    super();
	    this.row = row;
	    this.col = col;
	    this.state = v;
	}

	// ItemListener implementation 

	public void itemStateChanged(ItemEvent e) {
	    // The list is shared by every popup. Only the handler that currently owns the floater
	    // acts, so an older handler that is still registered does nothing.
	    if (fList.equals(e.getSource())) {
		// check also if this handler is the one assigned to this list
		if (this.equals(fList.getFloaterOwner())) {
		    String newItem = fList.getSelectedItem();
		    if (newItem != null && 
			!newItem.equals(state.getCurrentString())) {
			state.setCurrentString(newItem);
			// publish change
			getTable().getData().setData(row, col, state);
			getTable().fireValueChangedEvent(row, col);
		    }
		}
	    }
	}

	// FloaterOwner Implementation
	public void floaterAutoCollapsed(Floater f) {
	    // The listener is removed even if another handler now owns the list. Clearing ownership
	    // and cancelling the edit happen only for the current owner.
	    fList.removeItemListener(this);
	    if (this.equals(fList.getFloaterOwner())) {
		fList.setFloaterOwner(null);
		cancelEdit(row, col);

                // fTrackRow/fTrackCol equal this cell only when a drag over the tracked cell was
                // seen while the list was up. Otherwise the table's tracking cell is cleared.
                if (fTrackRow != row || fTrackCol != col) {
                    getTable().setTrackingCell(-2, -2);
		}
	    }
	    // repaint picklist

	    getTable().repaintCells(row, col -1, row, col);
	}
    }

    /**
     * -2 marks "no cell" and is the same value passed to setTrackingCell to clear tracking.
     */
    private int                 fTrackRow = -2;
    private int                 fTrackCol = -2;

    private MenuItemHandler 	fMenuHandler;

    public CellEnumData(Table table) {
        super(71, table);
        // Exactly one of fList and fMenu is non-null. The DragForwarder passes table drags on to
        // the list. The menu gets a canvas parent that is added to the table only while the menu
        // is shown.
        if (PlatformInfo.getAppearance() != 0) {
            fList = new MWPopupList(true);
            DragForwarder dragForwarder = new DragForwarder(fList);
            table.addMouseListener(dragForwarder);
            table.addMouseMotionListener(dragForwarder);
            fMenu = null;
        } else {
            // use a popup menu instead of the popup list
            fMenu = new PopupMenu();
            fBackground = new MWCanvas();
            fBackground.add(fMenu);
            fList = null;
        }
    }

    /** begin editing the cell's value
     * @param row row in which editing will occur
     * @param col col in which editing will occur
     */
    public void beginEdit(int row, int col) {
        // Any open list or menu is closed first. Editing starts only for an editable style holding
        // an editable DynamicEnumWithState; otherwise the call just closes the popup.
        if (fList != null && fList.isVisible()) {
            fList.collapse();
        } else if (fMenu != null) {
            hideMenu();
        }
        Style cellStyle = getTable().getCellStyle(row, col);
        Object data = getTable().getData().getData(row, col);
        if (cellStyle.isEditable() && data instanceof DynamicEnumWithState && ((DynamicEnumWithState) data).isEditable()) {
            super.beginEdit(row, col);
        }
    }

    /** returns the bounds of the field-like part of the control,
     * inset from the control bounds and excluding the arrow area
     */
    protected Rectangle getFieldBounds(int row, int col) {
        Style cellStyle = getTable().getCellStyle(row, col);
        FontMetrics fMetrics = getTable().getFontMetrics(cellStyle.getFont());
        Rectangle controlBounds = 
            getControlBounds(getTable().getCellBounds(row, col), fMetrics, cellStyle);

        // leave a little margin around the control
        controlBounds.x += 2;
        controlBounds.y += 2;
        // Width drops by the arrow square (the control height), and by 6 more unless appearance is
        // 1. The original height is used because it shrinks only afterwards. Example: 100x23 at
        // (10,5) becomes (12,7), width 77 (or 71), height 19.
        if (PlatformInfo.getAppearance() == 1) {
            controlBounds.width -= controlBounds.height;
        } else {
            controlBounds.width -= controlBounds.height + 6;
        }
        controlBounds.height -= 4;
        return controlBounds;
    }
	
    public void cancelEdit(int row, int col) {
	super.cancelEdit(row, col);
        // The menu is hidden on every cancel, including cancels after a menu pick.
        hideMenu();
    }

    /** Hide the popup menu */
    private void hideMenu() {
        // Acts only while the menu's canvas is showing. It removes the canvas from the table and
        // gives focus back to the table.
        if (fBackground != null && fBackground.isVisible()) {
            fBackground.setVisible(false);
            getTable().remove(fBackground);
            getTable().requestFocus();
        }
    }


    /**
       This method commits the cell edits taking the new string given in
       the "value" parameter. We will make a copy of the cell's
       DynamicEnumWithState and commit the changes on this "copy".
     */
    public void commitEdit(int row, int col, Object value) {
	if (value == null) {
	    cancelEdit(row, col);
	}

	Object data = getTable().getData().getData(row, col);

	if (value instanceof String && data instanceof DynamicEnumWithState){
	    DynamicEnumWithState cdata = (DynamicEnumWithState) data;

	    String oldValue = cdata.getCurrentString();
	    String newValue = (String) value;

	    // An unchanged value, or a cell with no current string, cancels instead of committing.
	    if (oldValue == null || oldValue.equals(newValue)) {
		cancelEdit(row, col);
		return;
	    }

	    DynamicEnumWithState edited_data = null;

	    // The copy keeps the table's stored object unchanged until super.commitEdit. If cloning
	    // fails, the stored object itself is changed and a warning is printed.
	    try {
		edited_data = (DynamicEnumWithState) cdata.clone();
	    } catch (Exception e) {
		edited_data = cdata;
		System.err.println("Warning! CellEnumData could not make a proper " + 
				   "copy off Enum data: " + cdata);
	    }

	    edited_data.setCurrentString(newValue);


	    super.commitEdit(row, col, edited_data);
	} else {
	    super.commitEdit(row, col, value);
	}
    }
		
    protected String getInitialValue(int row, int col) {
	String firstValue = null;
	Object data = getTable().getData().getData(row, col);
	
	if (data instanceof EnumWithState) {
	    EnumWithState cdata   = (EnumWithState) data;
	    firstValue = cdata.getCurrentString();
	}
	// Empty string when the data is not an EnumWithState or has no current string.
	return firstValue == null ? "" : firstValue;
    }
		

    /** mousePressed:
     * check if current cell has the pick list item and activate it.
     * While the pick list is active the table selects the pressed cell.
    **/
    public boolean mousePressed(MouseEvent e, int row, int col, Object v) {
        boolean res = mouseReaction(e, row, col, v);
        // While the list is up, the pressed cell is selected and the press reported as handled.
        if (fList != null && fList.isVisible()) {
            // let the table handle the selection while the list is active
            Table table = getTable();
            table.select(row, col);
            res = true;
        }
        return res;
    }

    /** mouseDragged: 
        check if the pick list is up
     */
    public boolean mouseDragged(MouseEvent e, int row, int col, Object v) {
	Point trackingCell = getTable().getTrackingCell();
        // Records that the drag reached the tracked cell while the list is up, so
        // floaterAutoCollapsed keeps the table's tracking.
        if (fList != null && fList.isVisible() && row == trackingCell.y && col == trackingCell.x) {
            // mouse is over the pick list while we are tracking it
            fTrackRow = row;
            fTrackCol = col;
        }
	if (trackingCell.x == col && trackingCell.y == row) {
	    return true;
	}
        return false;
    }

    /** mouseReleased:
        returns whether the release happened on the tracking cell
     */
    public boolean mouseReleased(MouseEvent e, int row, int col, Object v) {
	Point trackingCell = getTable().getTrackingCell();
        // Tracking is cleared only by a release on the tracking cell. The local drag marks are
        // always reset.
        boolean popThem = row == trackingCell.y && col == trackingCell.x;

	if (popThem) {
	    // break old tracking cell
	    getTable().setTrackingCell(-2, -2);
        }
        // reset just in case
        fTrackRow = -2;
        fTrackCol = -2;

	return popThem;
    }

    /* HELPER methods */

    /**
       Handles the mousePressed event: begins editing in the field-like
       area or pops in/pops out the popup list or menu.

       @param e the mouse event that results in a mouse action
       @param rRow number of the row position of the cell
       @param rCol number of the col position of the cell
       @param v the value for the cell at (rRow, rCol)

       @return true if the popup menu was shown
    */

    private boolean mouseReaction(MouseEvent e, int rRow, int rCol, Object v) {
	// True only when the popup menu was shown. The list path always returns false.
	boolean requestFocusSet = false;

	Style elementStyle = getTable().getCellStyle(rRow, rCol);

	if (v instanceof EnumWithState && elementStyle.isEditable()) {

	    EnumWithState data = (EnumWithState) v;

	    // get combo strings
	    String []allStrings = data.getAllStrings();

	    // We need to know the bounds of the control:
	    Rectangle cellBounds = getTable().getCellBounds(rRow, rCol);
	    FontMetrics fontMetrics = getTable().getFontMetrics(elementStyle.getFont());
	    Rectangle controlBounds = getControlBounds(cellBounds, fontMetrics, elementStyle);
	    Point locationInCell = e.getPoint();
            boolean inControlBounds = controlBounds.contains(locationInCell);
            // The field-like area excludes the square arrow at the right. Example: control x 0,
            // width 100, height 23 → clicks with x < 77 start editing.
            boolean actsLikeField = 
                ((v instanceof DynamicEnumWithState) &&
                 ((DynamicEnumWithState) v).isEditable()) &&
                // We handle the click if it is within the bounds of the control...
                inControlBounds &&
                // the event happens on the field-like area:
                locationInCell.x < 
                controlBounds.x + controlBounds.width - controlBounds.height;
            
            if (fList != null) {
                if (actsLikeField){
                    beginEdit(rRow, rCol);
                } else {
                    // A click anywhere in the cell collapses an open list, even inside the field
                    // area.
                    if (fList.isVisible()) {
                        fList.collapse();		// toggle effect
                    } else {
                        if (inControlBounds){
                            makePopupList( allStrings,
                                           controlBounds,
                                           rRow, rCol,
                                           data );
                        }
                    }
                }
            } else if (fMenu != null) {
                if (actsLikeField) {
                    beginEdit(rRow, rCol);
                } else {
                    if (inControlBounds) {
                        requestFocusSet = true;
                        makePopupMenu(allStrings, controlBounds, rRow, rCol, data);
                    }
                }
            }
        }
        return requestFocusSet;
    }

    /** build and show pick list */
    private void makePopupList(String[] allStrings, Rectangle ctrlBounds,
                               int rRow, int rCol, EnumWithState data) {
        // Stays -1 when there are no strings or none matches the current string.
        int    selectedIndex = -1;
        String selString = data.getCurrentString();
        // remove options, fill in new and find the currently selected one
        fList.removeAllItems();
        if (allStrings != null) {
            for (int i=0;  i<allStrings.length;  i++) {
                fList.addItem(allStrings[i]);
                if (allStrings[i].equals(selString)){
                    selectedIndex = i;
                }
            }
        }
        fList.setSelectedIndex(selectedIndex);

        // put in a listener
        ListItemHandler handler = new ListItemHandler(rRow, rCol, data);
        fList.addItemListener(handler);
        fList.setFloaterOwner(handler);
        // Hook direct drag to the next "trackingCell"
        getTable().setTrackingCell(rRow, rCol);

        // show the picklist over the control
        fList.show(getTable(), ctrlBounds.x, ctrlBounds.y, ctrlBounds.width, ctrlBounds.height);
    }

    /** build and show pick menu */
    private void makePopupMenu(String[] allStrings, Rectangle ctrlBounds,
                               int rRow, int rCol, EnumWithState data) {
        String selString = data.getCurrentString();
        CheckboxMenuItem cur = null;
                
        // add the menu's background to the table
        getTable().add(fBackground);
        fBackground.setVisible(true);

        MenuItemHandler handler = new MenuItemHandler(rRow, rCol, data);

        fMenu.removeAll();
        if (allStrings != null) {
            // fill the menu
            for (int i=0; i<allStrings.length; i++) {
                cur = new CheckboxMenuItem(allStrings[i]);
                cur.addItemListener(handler);
                // Only the current string's item is checked.
                cur.setState(allStrings[i].equals(selString));
                fMenu.add(cur);
            }
        }

        // Opens just below the control.
        fMenu.show(getTable(), ctrlBounds.x, ctrlBounds.y + ctrlBounds.height );
    }

    public void render(Graphics g, 
                       int row, int col, Rectangle bounds, 
		       Object value, Style style, boolean hilite) {
	if (value instanceof EnumWithState) {
	    String stringData = ((EnumWithState)value).getCurrentString();
	    FontMetrics fontMetrics = getTable().getFontMetrics(style.getFont());
	    Point trackingCell = getTable().getTrackingCell();
	    boolean comboShouldDisappear = false;
	    
            if (fList != null) {
                // The combo is drawn in its "disappear" state while the list is up over this
                // tracked cell, or when select-by is 1 and this row is the first selected row.
                comboShouldDisappear = row == trackingCell.y && col == trackingCell.x && fList.isVisible();
            }
				
	    Rectangle controlBounds = getControlBounds(bounds, fontMetrics, style);

	    g.setFont( style.getFont() );

	    // cell is activated or controltext selected
            if (getTable().getSelectionOptions().getSelectBy() == 1 &&
                getTable().getFirstSelectedRow() == row) {
                comboShouldDisappear = true;                
            }

	    // it's an object of editable combo type
	    if (value instanceof DynamicEnumWithState &&
                ((DynamicEnumWithState)value).isEditable()) {

                // Fill the background
                Decorations.drawComboControl(g, controlBounds, comboShouldDisappear,
                                             style.isEditable());

                if (PlatformInfo.getAppearance() != 1) {
                    // Now fill the field part...
                    Decorations.drawBevelFrame(g, controlBounds.x, controlBounds.y, 
                                               controlBounds.width - controlBounds.height - 2,
                                               controlBounds.height);
                }

                // draw the text there
                g.setColor(hilite ?
                           Decorations.getColor(Decorations.SELECTED_TEXT,
                                                isTableActive()) :
                           style.getForeground());
                
                Rectangle fieldBounds = getFieldBounds(row, col);

                // Clipped to the field so long text cannot run into the arrow. The caller's clip
                // is restored afterwards.
                Rectangle origClip = g.getClipBounds();
                g.clipRect(fieldBounds.x, fieldBounds.y, fieldBounds.width, fieldBounds.height);
                g.drawString(stringData == null ? "" : stringData,
                             fieldBounds.x + 2,
                             fieldBounds.y + fontMetrics.getAscent() + fontMetrics.getLeading() + 2);
                g.setClip(origClip);
            } else {
                // print a "pseudo-status" for the cell
                Decorations.drawPopupControl(g, controlBounds, stringData, comboShouldDisappear, style.isEditable());
            }
        }
    }


    private static void INNER_CLASSES___(){}

    /* Static members */

    private static void STATIC_________(){}

    /** the bounds of the combo control within the cell
     */
    private static Rectangle getControlBounds(Rectangle cellBounds, FontMetrics fontMetrics, Style cellStyle) {
	// Height is font height + 7, e.g. 16 → 23. With a horizontal grid, width drops by 1. For
	// bottom alignment the grid line is left clear: cell height 30 gives y += 30 - 1 - 23 = 6, and
	// centered gives y += (30 - 23)/2 = 3.
	Rectangle cbounds = new Rectangle(cellBounds);

        cbounds.height = fontMetrics.getHeight() + 7;

	int hGridHeight = cellStyle.isHGridVisible() ? 1 : 0;

        if (cellStyle.isHGridVisible()) {
            cbounds.width--;
        }

	switch (cellStyle.getVAlignment()) {
	case 1:
	    cbounds.y += (cellBounds.height - cbounds.height)/2;
	    break;
	case 2:
	    cbounds.y +=  cellBounds.height - hGridHeight - cbounds.height;
	    break;
	default:
	    break;
	}

	return cbounds;
    }
}
