package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.BooleanEditor;
import com.mathworks.beans.editors.CallbackEditor;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.ResLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyEditor;
import java.util.Vector;

import sun.beans.editors.DoubleEditor;

/**
 * One row of the property view list. This base class draws the name and value and ignores clicks;
 * makePropertyCell picks a subclass based on the editor.
 */
class PropertyCell {
  
  // Define the index of the columns in the view
  static final private int NAME_COLUMN = 0;
  static final private int VALUE_COLUMN = 1;
  
  private static final int DEFAULT_PRECISION = 3;
  
  static private Image fgReadOnlyIcon = null;
  
  // The GUI element the target that is presented in the item
  private PropertyViewList fView;
  private PropertyTarget fTarget;
  
  // Values for the target children. Must be a reference in
  // case one of the children is a subtarget.
  private PropertyTarget fChildTarget; 
  
  // The GUI item id
  private int fItemId;
  
  // An instance of an editor in the item
  private NamedEditor fEditor;
  
  // A vector of cells for the children
  private Vector fCells;
  
  PropertyCell(PropertyViewList view, 
	       PropertyTarget target, 
	       int position, 
	       int id,
	       NamedEditor editor) {
    
    // One empty string per column (name and value). The text is painted by drawName and drawValue,
    // not stored in the list.
    String[] strings = {"", ""};
    
    // Store away all the parameters
    fView = view;
    fItemId = id;
    fEditor = editor;
    fTarget = target;
    fChildTarget = null;
    
    fCells = new Vector();
    
    // The item is expandable if its editor supports expansion
    boolean expand = MWPropertyEditorUtils.canExpand(fEditor.getEditor());
    
    // Create the item and set its values
    ((MWTList)fView).add(position, fItemId, strings, null, expand);
  }  
  
  /**
   * Builds a child cell for each visible sub-property of this cell's value, replaces fCells with
   * them and returns them. If the target has no values for this name, the result is empty.
   */
  Vector expand() {
    
    PropertyTarget values; // used to return values for simple
    // property and members for struct or java
    
    int id = fItemId + 1;
    // Child ids come from this cell's id. For example, item 4 gives children 5000, 5001 and so on.
    int childId = id*1000;
    Vector children = new Vector();
    
    // Turn the drawing off while it is expanded or collapsed.
    boolean visible = ((Component)fView).isVisible();
    // The list is hidden only if it was visible, and only then shown again, so a hidden list stays
    // hidden.
    if (visible) {
      ((MWTList)fView).setVisible(false);
    }
    
    values = fTarget.getValues(fEditor.getName());
    
    // Kept so that refreshChildren can refresh these values and collapse can drop them.
    fChildTarget = values;
    
    if (values != null) {
      
      while (values.hasMoreProperties()) {
	NamedEditor editor;
	editor = values.nextProperty();
	
	// Skips entries with no editor. Read-only entries are skipped unless the view shows read-only
	// properties.
	if (editor == null ||
	    editor.getEditor() == null ||
	    !(editor.isEditable() || fView.getShowReadOnly()))
	  
	  continue;
	  
	// This gets rid of subobjects that are not interesting.
	children.addElement(makePropertyCell(fView, values, fItemId, childId++,editor));
      }
    }
    
    // Turn the drawing back on.
    if (visible) {
      ((MWTList)fView).setVisible(true);
    }
    
    // Replaces the previous child list rather than adding to it.
    fCells = children;
    
    // Return the new child cells.
    return children;
  }

  // Disposes of the children and then deletes them from the list
  void collapse() {
    // Drops the child values first, so a later refreshChildren does nothing for this cell until it
    // is expanded again.
    fChildTarget = null;
    fCells.removeAllElements();
    ((MWTList)fView).removeDescendants(fItemId);
  }
  
  void refreshChildren() {
    if (fChildTarget != null) {
      fChildTarget.refreshValues();
    }
    
    // Recurses depth-first, so nested expanded cells are refreshed too.
    for (int i = 0; i < fCells.size(); i++) {
      PropertyCell cell = (PropertyCell)fCells.elementAt(i);
      cell.refreshChildren();
    }
  }
  
  void dispose() {
  }

  // This does nothing interesting
  void customEditorClosed() {
  }
  
  boolean isEditable() {
    return fEditor.isEditable();
  }
  
  // The base cell never tracks.
  boolean isTracking(){
    return false;
  }

  PropertyViewList getView() {
    return fView;
  }
  
  int getItemId() {
    return fItemId;
  }

  PropertyEditor getEditor() {
    return fEditor.getEditor();
  }
  
  String getName() {
    return fEditor.getName();
  }
  
  // The base cell has no in-place edit.
  boolean isEditInProgress() {
    return false;
  }
  
  // Does nothing in the base cell.
  void updateBounds() {
  }
  
  // Does nothing in the base cell.
  void finishEdit() {
  }

  // Return proper color for text based on what should be hilited
  // and whether focus is on the properties panel. (This logic
  // only works for first column.)
  private Color textColor(int col, boolean isFocusOwner) {   
    
    // Get the color for the text
    Color fg;
    
    // Read-only values get a distinct colour. A selected name uses a colour that depends on focus.
    if (col==VALUE_COLUMN && !isEditable())
      fg = Decorations.getColor(9);    
    else if(col == NAME_COLUMN && ((MWTList)fView).isSelected(fItemId))
      fg = Decorations.getColor(5,isFocusOwner);
    else
      fg = Color.black;
    return fg;
  }
  
  void drawName(Graphics g, Rectangle bounds, boolean focusOwner) {
    
    // Find the string coordinates for drawing the text
    Point textPos = textPos(g, bounds);
    
    // Get the colors for the background
    Color bg = Decorations.getColor(2);
    
    // The background is filled only for a selected row. Otherwise the list's own background shows.
    if (((MWTList)fView).isSelected(fItemId)) {
      bg = Decorations.getColor(4,focusOwner);
      g.setColor(bg);
      g.fillRect(bounds.x, 
		 bounds.y + 1, 
		 bounds.width, 
		 bounds.height - 1);
    }
    
    // We now have the position of the text to draw and the colors
    // We do the drawing (finally).
    g.setColor(textColor(NAME_COLUMN, focusOwner));
    g.drawString(fEditor.getName(), textPos.x, textPos.y);
  }
  
  void drawValue(Graphics g, Rectangle bounds) {
    
    // Get the colors for the background
    Color bg = Decorations.getColor(2);
    
    // Calculate the icon bounds
    Rectangle iconBounds = new Rectangle(bounds.x,
					 bounds.y+1,
					 bounds.height-1,
					 bounds.height-1);
    
    // The icon is a square as tall as the row minus one, at the left of the value column, and the
    // text starts to its right. For example, a row height of 17 gives a 16x16 icon and text
    // starting 16 pixels in.
    Rectangle textBounds = new Rectangle(iconBounds.x + iconBounds.width,
					 iconBounds.y, 
					 bounds.width - iconBounds.width,
					 iconBounds.height);
    
    // Set the color of the value text.
    g.setColor(textColor(VALUE_COLUMN, true));
    
    // If the value is mixed then always print in italics
    if (fEditor.isMixed()) {
      // This font stays set on g for any later drawing through it.
      g.setFont(new Font("SansSerif", Font.ITALIC, 9));
      Point textPos = textPos(g, textBounds);
      g.drawString("Mixed", textPos.x, textPos.y);
      
      // Have a normal value. See if it is paintable or a text value
    } else {
      if (fEditor.getEditor().isPaintable()) {
	fEditor.getEditor().paintValue(g, textBounds);	       
      } else {
	if (fEditor.getEditor().getAsText() != null) {
	  Point textPos = textPos(g, textBounds);
	  
	  String value = fEditor.getEditor().getAsText();
	  
	  // Round double values to three decimal places
	  if (fEditor.getEditor() instanceof DoubleEditor) {
	    // The scale is 10^3. For example, "2.71828" becomes round(2718.28) / 1000 = 2.718.
	    // Double.valueOf throws if the text is not a number.
	    double scale = Math.pow(10, DEFAULT_PRECISION);
	    double roundedValue =
	      (Math.round( scale * Double.valueOf(value).doubleValue()) 
	       / scale);
	    
	    value = new String(new Double(roundedValue).toString());

	    // Cuts the text to at most DEFAULT_PRECISION digits after the point. For example, "12.5"
	    // is shorter than that limit and is kept whole.
	    int idx = value.indexOf('.');
	    if (idx != -1) {
	      // end at DEFAULT_PRECISION past the point or end of string
	      int end = idx+1+DEFAULT_PRECISION;
	      end = (end > value.length()) ? value.length() : end;
	      value = value.substring(0,end);
	    }
	  }
	
	  g.drawString(value, textPos.x, textPos.y);
	}
      }
    }
    
    // If the cell is read only then make a read-only icon there.	
    if (!isEditable()) {
      
      // Initialize the read-only icon
      initIcons();
      
      // If the image did not load, the icon is skipped and no error is raised.
      if (fgReadOnlyIcon != null) {
	g.drawImage(fgReadOnlyIcon, 
		    iconBounds.x + 1, 
		    iconBounds.y + 1, 
		    fView);
      }
    }
  }

  // A default catch all that does nothing.
  boolean clickName(Point where, Rectangle bounds) {
    return false;
  }
  
  // A default catch all that does nothing.
  boolean clickValue(Point where, Rectangle bounds) {
    return false;
  }

  // A default catch all that does nothing.
  boolean mouseReleased(Point where) {
    return false;
  }
  
  // A default catch all that does nothing.
  boolean mouseDragged(Point where) {
    return false;
  }
  
  // Uses the graphics and bounds to figure out where to draw
  // the text.
  Point textPos (Graphics g, Rectangle bounds) {
    
    FontMetrics fontMetrics = g.getFontMetrics();
    Point textPos = new Point();
    
    // Get the height of the the text to center it in the box.
    int ascent = fontMetrics.getMaxAscent();
    // Centres the text line vertically. For example, y 0, height 18, ascent 11 and descent 3 give
    // a baseline of 0 + 11 + (18 - 14) / 2 = 13.
    int height = ascent + fontMetrics.getMaxDescent();

    // Horizontal positioning
    textPos.x = bounds.x + 3;

    // and vertical positioning
    textPos.y = bounds.y + ascent + (bounds.height - height) / 2;	
    
    return textPos;
  }
  
  // Make sure the icons have been loaded into their images.
  private void initIcons() {
    // The icon is static, so it is loaded once and shared by all cells. The wait blocks until
    // loading ends, so the first draw can use it.
    if (fgReadOnlyIcon == null) {
      ResLoader loader = new ResLoader(fView);
      fgReadOnlyIcon = loader.loadImage("resources/readonlyicon.gif");
      loader.waitForPendingImages();
    }
  }
  
  // Creates the type of cell depending on 
  // the type of editor.
  static PropertyCell makePropertyCell(PropertyViewList view,
				       PropertyTarget target,
				       int position,
				       int id, NamedEditor editor) {
    PropertyCell cell = null;
    
    // In-Place editing can only occur in one of two place. Either
    // when there are tags, those go in the table cell. Secondly, 
    // when there is canEdit for custom editors in which case there
    // is a viewer and an editor
    PropertyEditor editor1 = editor.getEditor();
    
    // Order matters. A custom editor with tags becomes a custom enum before plain custom editors
    // are considered. CallbackEditor and BooleanEditor are tested before tags, so those types win
    // even if they report tags. Anything else gets an edit field.
    if (editor1.supportsCustomEditor() &&
	editor1.getTags() != null) {
      
      cell = new PropertyCellCustomEnum(view, 
					target,
					position, 
					id, 
					editor);
      
    } else if (editor1.supportsCustomEditor()) {
      
      if (MWPropertyEditorUtils.supportsInPlaceEditing(editor1)) {
	cell = new PropertyCellCustomEdit(view,
					  target,
					  position, 
					  id, 
					  editor);
      } else {
	cell = new PropertyCellCustom(view,
				      target,
				      position, 
				      id, 
				      editor);
      }
    } else {
      if (editor1 instanceof CallbackEditor) {
	cell = new PropertyCellCallback(view,
					target,
					position, 
					id, 
					editor);
      } else if (editor1 instanceof BooleanEditor) {
	cell = new PropertyCellBoolean(view,
				       target,
				       position, 
				       id, 
				       editor);
      } else if (editor1.getTags() != null) {
	cell = new PropertyCellEnum(view,  
				    target,
				    position, 
				    id, 
				    editor);
      } else {
	cell = new PropertyCellEditField(view,
					 target,
					 position, 
					 id, 
					 editor);
      }
    }
    
    return cell;
  }
}
