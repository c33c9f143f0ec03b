/*
 * Builds and draws one row of the inspector's property list by pairing a named editor with a
 * target and an item id in the list. The static factory picks a subclass from the editor's
 * abilities, and the constructor adds the row to the list, marking it expandable when the editor
 * allows it. expand asks the target for a child target and creates cells for the sub-properties
 * under ids derived from this id. It keeps those cells so refreshChildren can walk the tree and
 * collapse can drop it. The base class draws the name and value but ignores mouse input, leaving
 * that to subclasses.
 */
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

/**
 * A class to describe a property of an object, which is shown
 * in the <code>Inspector</code> window.  It provides for
 * the display of the property's name and value and for the
 * editing of that value.  Depending on the type of editor
 * required (e.g. color, string, checkbox), sub-classes of this class
 * refine the ability of the cell to react to clicks and drags to
 * initiate editing, to draw itself, or to become a state-based toggle
 * button.
 */
class PropertyCell {
  private final static  int   NAME_COLUMN  = 0;
  private final static  int   VALUE_COLUMN = 1;
  /**
   * Loaded once by initIcons and shared by every cell; it stays null until the first read-only
   * value is drawn.
   */
  private static Image        sReadOnlyIcon = null;

  private        PropertyViewList  fView;
  private        PropertyTarget    fTarget;
  /**
   * Set by expand and cleared by collapse; null means the cell is not expanded or the target
   * returned no values for this property.
   */
  private        PropertyTarget    fChildTarget;
  private        int               fItemId;
  private        NamedEditor       fEditor;
  /**
   * Cells created by the last expand; refreshChildren walks them and collapse empties them.
   */
  private        Vector            fCells;

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  PropertyCell(PropertyViewList view, PropertyTarget target, int row, int id, NamedEditor namedEditor){
    // Both column labels are empty strings; the name and value text are painted by drawName and
    // drawValue.
    String[]       labels = {"", ""};
    boolean        children;

    this.fView  = view;
    this.fItemId = id;
    this.fEditor = namedEditor;
    this.fTarget = target;
    this.fChildTarget = null;
    this.fCells  = new Vector();

    // Only editors that can expand get a row marked as having children.
    children = MWPropertyEditorUtils.canExpand(fEditor.getEditor ());
    ((MWTList) fView).add(row, id, labels, null, children);
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  Vector expand() {
    Vector   subpropertyCells = new Vector ();
    Object   property = null;
    // Child ids come from a block derived from this id: id 3 gives children 4000, 4001 and so on,
    // and child 4000 in turn gives 4001000 onward.
    int      newId = (1000 * (fItemId + 1));
    boolean  wasVisible;

    // The list is hidden while rows are added, and it is shown again only if it was visible
    // before.
    wasVisible = ((Component) fView).isVisible();
    if (wasVisible)
      ((MWTList) fView).setVisible(false);

    // Asks the target for the values of this property; each sub-property read from the returned
    // target may become a child cell.
    fChildTarget = fTarget.getValues(fEditor.getName());

    if (fChildTarget != null) {
      while (fChildTarget.hasMoreProperties()) {
        NamedEditor subPropNamedEditor = fChildTarget.nextProperty();
        // Sub-properties with no editor are skipped.
        if (subPropNamedEditor != null && subPropNamedEditor.getEditor() != null) {
          // Read-only sub-properties are kept only when the view shows them. Each kept one passes
          // this cell's id as the row argument and takes the next child id, so ids advance only
          // for cells actually created.
          if (subPropNamedEditor.isEditable() || fView.getShowReadOnly())
          subpropertyCells.addElement(makePropertyCell(fView, fChildTarget,
                                                       fItemId, newId++, subPropNamedEditor));
        }
      }
    }
    if (wasVisible)
      ((MWTList) fView).setVisible(true);

    // The new list replaces any earlier children, so refreshChildren and collapse see only this
    // expansion.
    fCells = subpropertyCells;
    return (subpropertyCells);
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  void collapse() {
    // With the child target cleared, refreshChildren refreshes nothing at this cell until expand
    // runs again.
    fChildTarget = null;
    fCells.removeAllElements();
    ((MWTList) fView).removeDescendants(fItemId);
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  void refreshChildren() {
    // Refreshes this cell's own child target first, then recurses so every expanded descendant
    // refreshes its own.
    if (fChildTarget != null)
      fChildTarget.refreshValues();
    for (int i=0; i < fCells.size(); i++) {
      PropertyCell cell = (PropertyCell) fCells.elementAt(i);
      cell.refreshChildren();
    }
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  void dispose() {
    // does nothing
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  void customEditorClosed() {
    // does nothing
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  PropertyEditor getEditor () { return fEditor.getEditor (); }

  String getName () { return fEditor.getName (); }

  PropertyViewList getView () { return fView; }

  int getItemId () { return fItemId; }

  boolean isTracking () { return false; }

  boolean isEditable () { return fEditor.isEditable (); }

  boolean isEditInProgress () { return false; }

  void updateBounds () {}

  void finishEdit() {}

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  private Color textColor (int col, boolean active) {
    Color textColor;

    // Read-only values and selected names get decoration colors; everything else is black,
    // including an editable value in a selected row.
    if (col == VALUE_COLUMN && !isEditable () )
      textColor = Decorations.getColor (9);
    else if (col == NAME_COLUMN && ((MWTList) fView).isSelected (fItemId))
      textColor = Decorations.getColor (5, active);
    else
      textColor = Color.black;

    return textColor;
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  void drawName (Graphics g, Rectangle labelBounds, boolean active) {
    int        width, height;
    Point      textPos;

    textPos = textPos (g, labelBounds);
    width = labelBounds.width;
    height = labelBounds.height;

    Decorations.getColor (2);
    // A selected row fills the name area with the selection color, starting one pixel below the
    // top edge, before the name is drawn over it.
    if (((MWTList) fView).isSelected (fItemId)) {
      g.setColor (Decorations.getColor (4, active));
      g.fillRect (labelBounds.x, labelBounds.y+1, width, height-1);
    }
    g.setColor (textColor (NAME_COLUMN, active));
    g.drawString (fEditor.getName (), textPos.x, textPos.y);
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  void drawValue (Graphics g, Rectangle labelBounds) {
    Decorations.getColor (2);
    // The value area is split into a left square, as tall as the row minus one, and the remainder.
    // For example, bounds (0,0,100,17) give a square (0,1,16,16) and an image area (16,1,84,16).
    Rectangle bevelBounds = new Rectangle (labelBounds.x,
                                           labelBounds.y+1,
                                           labelBounds.height-1,
                                           labelBounds.height-1);
    Rectangle imageBounds = new Rectangle (bevelBounds.x+bevelBounds.width, 
                                           bevelBounds.y,
                                           labelBounds.width - bevelBounds.width,
                                           bevelBounds.height);

    g.setColor( textColor( VALUE_COLUMN, true ) );
    // A mixed value shows the word Mixed in small italics. Otherwise a paintable editor paints
    // itself, and any other editor draws its text when that text is not null.
    if (fEditor.isMixed()) {
      g.setFont (new Font ("SansSerif", Font.ITALIC, 9));
      Point textPos = textPos (g, imageBounds);
      g.drawString ("Mixed", textPos.x, textPos.y);
    }
    else {
      if ( fEditor.getEditor().isPaintable() )
        fEditor.getEditor().paintValue(g, imageBounds);
      else if (fEditor.getEditor().getAsText() != null ) {
        Point textPos = textPos (g, imageBounds );
        g.drawString(fEditor.getEditor().getAsText(), textPos.x, textPos.y );
      }
    }

    // Read-only values get the shared icon in the left square, loaded the first time it is needed.
    if (!isEditable ()) {
      initIcons ();
      if (sReadOnlyIcon != null) {
        g.drawImage (sReadOnlyIcon, bevelBounds.x+1, bevelBounds.y+1,
                     fView);
      }
    }
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  boolean clickName (Point position, Rectangle labelBounds) {
    // The base cell returns false from every mouse handler; subclasses override them to start and
    // track edits.
    return false;
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  boolean clickValue (Point position, Rectangle labelBounds) {
    return false;
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  boolean mouseReleased (Point position) {
    return false;
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  boolean mouseDragged (Point position) {
    return false;
  }

  //-------------------------------------------------------------------------
  //-------------------------------------------------------------------------

  Point textPos (Graphics g , Rectangle bounds) {
    FontMetrics fontMetrics = g.getFontMetrics();
    Point position = new Point();
    int ascent, textHeight;

    ascent     = fontMetrics.getMaxAscent();
    textHeight = ascent + fontMetrics.getMaxDescent();

    position.x = bounds.x + 3;
    // Text starts 3 pixels in and is centred vertically using max ascent plus max descent. For
    // example, y 10, height 20, ascent 12 and descent 4 give a baseline of 10+12+(20-16)/2 = 24.
    position.y = (bounds.y + ascent) + (bounds.height - textHeight)/2;

    return position;
  }

  //-------------------------------------------------------------------------

  private void initIcons () {
    // Loads the icon only while the static field is null, and waits for pending images so the icon
    // can be drawn at once. A failed load leaves the field null, so the load is tried again on the
    // next call.
    if (sReadOnlyIcon == null) {
      ResLoader rl  = new ResLoader(fView);
      sReadOnlyIcon = rl.loadImage ("resources/readonlyicon.gif");
      rl.waitForPendingImages ();
    }
  }

  //-------------------------------------------------------------------------
  // Class method to return a new PropertyCell object to fit the relevant
  // case, based on the type of editor required for this property.
  //-------------------------------------------------------------------------

  static PropertyCell makePropertyCell (PropertyViewList view, PropertyTarget target, int row, int id,
                                        NamedEditor namedEditor) {
    PropertyCell   cell = null;
    PropertyEditor editor = namedEditor.getEditor ();

    // The first matching test wins. A custom editor with tags is checked before a plain custom
    // editor, and a custom editor that supports in-place editing gets an edit cell. Callback and
    // boolean editors are checked before tagged editors, so a boolean editor with tags still gets
    // a checkbox cell.
    if (editor.supportsCustomEditor() && editor.getTags() != null) // PropertyEditor with menu custom editor
      cell = new PropertyCellCustomEnum(view, target, row, id, namedEditor);
    else if (editor.supportsCustomEditor()) {
      if (MWPropertyEditorUtils.supportsInPlaceEditing(editor))
        cell = new PropertyCellCustomEdit (view, target, row, id, namedEditor);
      else
        cell = new PropertyCellCustom(view, target, row, id, namedEditor);
    } else if (editor instanceof CallbackEditor)
      cell = new PropertyCellCallback(view, target, row, id, namedEditor);  // callback editors
    else if (editor instanceof BooleanEditor)
      cell = new PropertyCellBoolean(view, target, row, id, namedEditor);  // just checkbox editors
    else if (editor.getTags() != null)  // just selection menu editor
      cell = new PropertyCellEnum(view, target, row, id, namedEditor);
    else
      cell = new PropertyCellEditField(view, target, row, id, namedEditor); // just field editor

    return cell;
  }
}
