package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.BooleanEditor;
import com.mathworks.beans.editors.CallbackEditor;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditor;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

// Base class in a hierarchy of classes that manage the tree view of
// a set of bean props. This class and subclasses manage everything
// about a single row in the tree view of a prop target. Gets into
// content details like the name and value of the prop associated with
// the row, if the prop/cell is selected, content specific drawing and
// mouse tracking behaviors. Subclasses do capability specific stuff, so
// a PropertyCellCustomEnum adds things like the little down arrow, the
// enum dropdown list, etc.

class PropertyCell  {
    private final static int  NAME_COLUMN = 0;
    private final static int  VALUE_COLUMN = 1;
    private static final int DEFAULT_PRECISION=3;

    protected PropertyViewList fView; 	// its view
    private PropertyTarget fTarget; 	// its target/parent
    private PropertyTarget fChildTarget; // childs target
    private int fItemId;        	// its item id in the view
    // The NamedEditor associated with this cell.
    // Provides name and editor for the associated prop
    private NamedEditor fEditor;	
    private Vector fCells; 		// its kids, in turn

    // Read-only global icon for PropCells. Init'ed at ctor time.
    protected static Image sReadOnlyIcon = null; 
    
    // Creates the item in the view and loads the icons.
    PropertyCell(PropertyViewList view,
		 PropertyTarget target,
		 int parentId,
		 int itemId,
		 NamedEditor ne)
    {
	String[] itemText;
	itemText = new String[2];
	itemText[NAME_COLUMN] = "";
	itemText[VALUE_COLUMN] = "";
	fView = view;
	fItemId = itemId;
	fEditor = ne;
        fTarget = target;
        fChildTarget = null;
	fCells = new Vector();
	PropertyEditor e = fEditor.getEditor();
	boolean expandable = MWPropertyEditorUtils.canExpand(e);
	((MWTList)fView).add(parentId, itemId, itemText, null, expandable);
        // Make sure the icons are loaded at least once
	initIcons();
    }
    
    // Expands this item, creating PropCells (kids) as needed. Stores the
    // created PropertyCells in fCells and returns them. Does NOT walk the
    // fCells target to expand grandchildren.
    Vector expand() {
        /* Note: our current itemID is passed as the parent ID for our
           children. Child item IDs start at 1000 * (our item ID + 1).
        */
	
	Vector nepc;
	NamedEditor ne;
	PropertyTarget pt;
	nepc = new Vector();
	Object e = null;
	// Child IDs start at 1000 * (fItemId + 1). For example, item 2 gets children 3000, 3001 and so
	// on. Sibling ranges stay apart only while a cell has fewer than 1000 children.
	int nextId = 1000 * (fItemId + 1);

        // The view is hidden while children are added and shown again only if it was visible
        // before.
        boolean visible = ((Component)fView).isVisible();
        if (visible)
            ((MWTList)fView).setVisible(false);

	// A null target means no children, and fCells ends up empty.
	pt = fTarget.getValues(fEditor.getName());
        fChildTarget = pt;
        if (pt != null) {
	    while (pt.hasMoreProperties()) {
	        ne = pt.nextProperty();
	        if (ne != null) {
		    // pass along editability requirement
		    if (fEditor.isEditable() == false) 
			ne.setParentReadOnly();
		    // A child is shown if it is editable with an editor, or if the view shows read-only
		    // props.
		    if ((ne.getEditor() != null && ne.isEditable() == true) || 
			 fView.getShowReadOnly() == true) 
		    {
		        // This cell's item ID is passed as the parentID.
		        nepc.addElement(makePropertyCell(fView,pt,fItemId,
                            nextId++, ne));
	            }
	        }
	    }
	}
        if (visible)
            ((MWTList)fView).setVisible(true);

        fCells = nepc;
	return nepc;
    }
    
    // Collapses the visual representation of this cell's children,
    // and removes references to all immediate children.
    void collapse() {
        // Dropping the child target stops refreshChildren from refreshing it.
        fChildTarget = null;
        fCells.removeAllElements();
        ((MWTList)fView).removeDescendants(fItemId);
    }

    // Walks fCells vector, refreshing the children's value text 
    void refreshChildren() {
        
        // This cell's child target is refreshed before recursing into each child.
        if (fChildTarget != null)
            fChildTarget.refreshValues();
        for (int i = 0; i < fCells.size(); i++) 
            if (fCells.elementAt(i)!= null)
              ((PropertyCell)fCells.elementAt(i)).refreshChildren();
    }
    
    void dispose() {
        
    }
    
    void customEditorClosed() {
    }
    
    PropertyEditor getEditor() {
	return fEditor.getEditor();
    }

    String getName() {
	return fEditor.getName();
    }

    PropertyViewList getView() {
	return fView;
    }

    int getItemId() {
	return fItemId;
    }

    boolean isTracking() {
	return false;
    }

    boolean isEditable() {
	return fEditor.isEditable();
    }

    boolean isEditInProgress() {
	return false;
    }

    void updateBounds() {
    }

    void finishEdit() {
    }

    // Returns an approp name or value text color, based on the state and
    // the column.
    private Color textColor(int column, boolean viewFocus) {
    	Color c;
	// The value column is grayed for read-only props. The name column takes the selection color
	// only when this row is selected.
	if (column==VALUE_COLUMN) {
	    if (isEditable())
		c = Color.black;
	    else
	        c = Decorations.getColor(9);
        }
	else {
	    if (((MWTList)fView).isSelected(fItemId))
	    	c = Decorations.getColor(5, 
	                             viewFocus, null);
	    else 
	        c = Color.black;
        }
	return c;
    }

    // For content specific drawing and interaction behavior.
    // draws the prop's name text 
    void drawName(Graphics g, Rectangle r, boolean viewFocus) {
	Point p = textPos(g, r);
        Color bg = Decorations.getColor(2);

	if (((MWTList)fView).isSelected(fItemId)) {
	    g.setColor(Decorations.getColor(4, 
	        viewFocus,bg));
	    g.fillRect(r.x, r.y+1, r.width, r.height - 1);
	}

	g.setColor(textColor(NAME_COLUMN, viewFocus));
	g.drawString(fEditor.getName(), p.x, p.y);
    }

    // default simple (fast) implementation to draw values
    void drawValue(Graphics g, Rectangle r) {

        Color bg = Decorations.getColor(2);
	// A square of side r.height - 1 sits at the left, and the value draws to its right. For
	// example, r = (0,0,120,17) gives pRect (0,1,16,16) and vRect (16,1,104,16).
	Rectangle pRect = new Rectangle(r.x, r.y+1, // Allow 1pixel at top
	                            r.height - 1, r.height - 1);
	Rectangle vRect = new Rectangle((int)(pRect.x + pRect.width), 
		                   pRect.y,
			           r.width - pRect.width, 
		                   pRect.height);
	
	g.setColor(textColor(VALUE_COLUMN, true));
	if (!fEditor.isMixed()) {
    	    if (fEditor.getEditor().isPaintable()) {
		fEditor.getEditor().paintValue(g, vRect);
    	    }
	    else if (fEditor.getEditor().getAsText() != null) {
                    Point p = textPos(g, vRect);
                    String valueText = fEditor.getEditor().getAsText();
                    
                    // Set number precision
                    if (fEditor.getEditor().getValue() instanceof Double){
                        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                        formatter.setParseIntegerOnly(false);
                        formatter.setMinimumFractionDigits(1);
                        formatter.setMaximumFractionDigits(DEFAULT_PRECISION);
                        formatter.setGroupingUsed(false);
                        valueText = formatter.format((fEditor.getEditor()).getValue());
                    }
                    
		    g.drawString(valueText, p.x, p.y);
	    }
	}
        else { // a 'mixed' type (multiple prop selections)
            Font f = new Font("SansSerif", Font.ITALIC, 9);
            g.setFont(f);
            Point p = textPos(g, vRect);
            g.drawString("Mixed", p.x, p.y); 
        } 

        //draw the readOnly icon (even over existing javax editor previews)
        if (isEditable() == false && sReadOnlyIcon != null)
	    g.drawImage(sReadOnlyIcon, pRect.x + 1, pRect.y + 1, fView);
    }

    // Default, do-nothing actions when clicking on the name of a propCell.
    // Return true if action not desired, or false if desired (prop edit in progress)
    boolean clickName (Point pt, Rectangle r) {
	// always allow selection of any box
	return false;
    }

    // Default, do-nothing actions when clicking on the value of a propCell.
    // Return true if action not desired, or false if desired (prop edit in progress)
    boolean clickValue(Point pt, Rectangle r) {
	return false;
    }

    boolean mouseReleased(Point pt) {
	return false;
    }
 
    boolean mouseDragged(Point pt) {
	return false;
    }

 
    // Center the text in the rect
    Point textPos (Graphics g, Rectangle r) {
	FontMetrics fm = g.getFontMetrics();
        Point result = new Point();
        // Center it vertically in the rect
        int ascent = fm.getMaxAscent(), descent = fm.getMaxDescent();
        int height = ascent + descent;
        result.x = r.x + 3;
        result.y = r.y + ascent + ((r.height - height)/2);
        return result;
    }

    // Loads the shared read-only icon once
    private void initIcons() {

	// A single image is shared by all cells and loaded by the first constructed cell.
	if (sReadOnlyIcon == null) {
	    sReadOnlyIcon = new com.mathworks.mwt.MWImageResource(
		"/com/mathworks/page/ide/inspector/resources/readonlyicon.gif").getImage();        
	}
    }
    /**
     * Order matters. Custom editors are sorted first, with tags before in-place editing. Then
     * callback, boolean and tagged editors follow, and the rest get an edit field. A null editor
     * yields null.
     */
    static PropertyCell makePropertyCell(PropertyViewList view,
		 PropertyTarget target,
		 int parentId,
		 int itemId,
		 NamedEditor ne)
    {
        PropertyCell pc = null;
	PropertyEditor e = ne.getEditor();
	if (e != null) {
	    if (e.supportsCustomEditor()) {
		if (e.getTags() != null) {
		    pc = new PropertyCellCustomEnum(view,target,parentId,
	    	                                    itemId,ne);
		}
		else if (MWPropertyEditorUtils.supportsInPlaceEditing(e)) {
		    pc = new PropertyCellCustomEdit(view,target,parentId,
	    	                                    itemId,ne);
		}
		else
		    pc = new PropertyCellCustom(view,target,parentId,
	    	                                    itemId,ne);
	    } 
    	    else if (e instanceof CallbackEditor) {
	        pc = new PropertyCellCallback(view,target,parentId,itemId,ne);
	    }
	    else if (e instanceof BooleanEditor) {
	        pc = new PropertyCellBoolean(view,target,parentId,itemId,ne);
	    }
	    else if (e.getTags() != null) {
	        pc= new PropertyCellEnum (view,target,parentId,itemId,ne);
	    }
	    else {
	        pc= new PropertyCellEditField(view,target,parentId,itemId,ne);
	    }
	}
        return pc;
    }
}
