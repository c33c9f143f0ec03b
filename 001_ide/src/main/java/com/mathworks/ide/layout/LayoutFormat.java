/*
 * Saves a layout editor's document to an object stream and rebuilds it from one. The stream is a
 * run of marker objects and key/value pairs: layout-wide settings, then nested layers of controls
 * and glue. Writing goes writeLayout → writeLayer → writeControl, which dispatches on the control
 * type to the glue, bean or per-type built-in writers. Reading mirrors this through readLayout,
 * readRuntime or readWrappers → readLayer → readControl. The glue and built-in writers fill a
 * value array in the order of a key array, and writeProperties emits only the non-null slots, so
 * an absent key stands for a default. The per-instance marker table pairs each ControlMarker with
 * its bean so glue, which stores markers for its two ends, can be resolved; glue therefore has to
 * follow the controls it joins in the stream.
 */
package com.mathworks.ide.layout;

import com.mathworks.beans.glue.EventGlue;
import com.mathworks.ide.arrayeditor.ArrayView;
import com.mathworks.ide.layout.lowidgets.LOArrayView;
import com.mathworks.ide.layout.lowidgets.LOButton;
import com.mathworks.ide.layout.lowidgets.LOCardPanel;
import com.mathworks.ide.layout.lowidgets.LOCheckbox;
import com.mathworks.ide.layout.lowidgets.LOChoice;
import com.mathworks.ide.layout.lowidgets.LOEvents;
import com.mathworks.ide.layout.lowidgets.LOGroupbox;
import com.mathworks.ide.layout.lowidgets.LOListbox;
import com.mathworks.ide.layout.lowidgets.LOScrollbar;
import com.mathworks.ide.layout.lowidgets.LOTabPanel;
import com.mathworks.ide.layout.lowidgets.LOTable;
import com.mathworks.ide.layout.lowidgets.LOTextArea;
import com.mathworks.ide.layout.lowidgets.LOTextField;
import com.mathworks.ide.layout.lowidgets.LOTreeView;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.latex.TexComponent;
import com.mathworks.mwt.table.Options;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.jarloader.ObjectInputStreamLoader;
import com.mathworks.util.jarloader.SimpleClassLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The stream format of a layout is as follows:
 * <pre>
 *    Layout Marker (represents the layout)
 *        [ Property-Name Property-Data ]*  (sequence of property Name/Data pairs)
 *        [ Layer Marker ]*                 (sequence of base layers)
 *            [ Control Marker ]*           (sequence of controls)
 *            Layer End
 *        Layout End
 * </pre>
 *
 * Property names are Strings. Glue stores the ControlMarkers of its
 * source and target controls as property data.
 *
 * The format of a built-in control is as follows:
 * <pre>
 *    Control Marker
 *        [ Property-Name Property-Data ]*
 *        [ Layer Marker ... Layer End ]*   (embedded controls)
 *    ControlEnd
 * </pre>
 *
 */

class LayoutFormat {

  static final String CONTENTS_NAME = "contents.ser";

  /**
   * Control type ids carried by every ControlMarker. readControl and writeControl route GLUE, BEAN
   * and INVISIBLE to their own code and every other id to the built-in reader and writer, whose
   * switches handle only the ids named in their cases.
   */
  static final int PUSH_BUTTON =     9;
  static final int TOGGLE_BUTTON = 10;
  static final int CHECKBOX =      11;
  static final int RADIO_BUTTON =  12;
  static final int LISTBOX =       13;
  static final int SCROLLBAR =     14;
  static final int TEXT_AREA =     15;
  static final int LABEL =         16;
  static final int GROUPBOX =      17;
  static final int POPUP_MENU =    18;
  static final int TAB_PANEL =     19;
  static final int TREE_VIEW =     20;
  static final int COMBOBOX =      21;
  static final int TEXT_FIELD =    22;
  static final int LOWER_LIMIT =   23;
      // Add new control types here (any id between LOWER_LIMIT and UPPER_LIMIT)!
  static final int AXES =          26;
  static final int UICONTROL =     27;
  /**
   * GLUE is the one type kept out of the marker table, since glue is resolved through the markers
   * of other controls rather than referred to itself.
   */
  static final int GLUE =          28;
  static final int BEAN =          29;
  static final int INVISIBLE =     30;
  static final int UPPER_LIMIT =   63;
      // Add new dynamic layer types here (any id over UPPER_LIMIT)!
  static final int CARD_PANEL =    64;
  static final int SPLIT_PANEL =   65;
  static final int TABLE =         66;
  static final int ARRAY_VIEW =    67;
  static final int TEX_VIEW =      68;

  /**
   * Property names written before each value; every read comparison uses equalsIgnoreCase, so
   * stored keys match regardless of letter case.
   */
  private static final String ALIGNMENT_STR =           "alignment";
  private static final String BACKGROUND_STR =          "background";
  private static final String BOUNDS_STR =              "bounds";
  private static final String CLASS_STR =               "class";
  private static final String DISABLED_STR =            "disabled";
  private static final String EVENTS_STR =              "events";
  private static final String FONT_STR =                "font";
  private static final String FOREGROUND_STR =          "foreground";
  private static final String GLUE_STR =                "glue";
  private static final String GRID_SIZE_STR =           "gridSize";
  private static final String HIDE_RULERS_STR =         "hideRulers";
  private static final String HIDE_GRID_STR =           "hideGrid";
  private static final String LABEL_STR =               "label";
  private static final String LABELS_STR =              "labels";
  private static final String LAYOUT_BOUNDS_STR =       "layoutBounds";
  private static final String LOCATION_STR =            "location";
  private static final String NAME_STR =                "name";
  private static final String OPAQUE_STR =              "opaque";
  private static final String RUNTIME_BOUNDS_STR =      "runtimeBounds";
  private static final String SIZE_STR =                "size";
  private static final String SNAP_GRID_STR =           "snapGrid";
  private static final String SOURCE_STR =              "source";
  private static final String STATE_STR =               "state";
  private static final String STYLE_STR =               "style";
  private static final String TAG_STR =                 "tag";
  private static final String TARGET_STR =              "target";
  private static final String TEXT_STR =                "text";
  private static final String TEXT_ALIGN_STR =          "textAlignment";
  private static final String TITLE_STR =               "title";
  private static final String TYPE_STR =                "type";

  /**
   * Written into the LayoutMarker and into every ControlMarker produced by writeControl; readers
   * fetch the version from the markers.
   */
  private static final int CURRENT_VERSION = 11;
  /**
   * Written as the first int of every bean block; readBeanProperties reads and discards it.
   */
  private static final int BEAN_STRUCTURE_VERSION = 0;

  /**
   * Passed as the baseCoords flag. LOCAL keeps each control's own bounds; BASE, used only by
   * writeWrappers and readWrappers, rewrites the location of parented controls to their base
   * location and lets a reader add an overall offset.
   */
  private static final boolean LOCAL_COORDINATES = false;
  private static final boolean BASE_COORDINATES = true;
  
  /** Pairs of control markers and their beans, so
      the glue can be attached to them after loading. */
  private Vector fMarkerTable = new Vector(10);

  // Property keys
  private static final String[] kLayoutKeys = {
    RUNTIME_BOUNDS_STR,
    LAYOUT_BOUNDS_STR,
    BACKGROUND_STR,
    FONT_STR,
    HIDE_RULERS_STR,
    TITLE_STR,
    HIDE_GRID_STR,
    SNAP_GRID_STR,
    GRID_SIZE_STR
  };

  /**
   * Order is binding: writeGlueProperties fills slots in this order and readGlueProperties
   * requires every slot but the last (the parameter class) to be non-null.
   */
  private static final String[] kGlueKeys = {
    GLUE_STR,
    SOURCE_STR,
    TARGET_STR,
    NAME_STR,
    TYPE_STR,
    CLASS_STR
  };

  /**
   * Slot order must match writeCheckboxProperties and readCheckboxProperties; bounds is slot 1,
   * and its absence makes the read fail.
   */
  private static final String[] kCheckboxKeys = {
    BACKGROUND_STR,
    BOUNDS_STR,
    FONT_STR,
    LABEL_STR,
    NAME_STR,
    OPAQUE_STR,
    STATE_STR,
    EVENTS_STR
  };

  /**
   * Slot order matches the button writer and reader; bounds is slot 0 and is the only required
   * key.
   */
  private static final String[] kButtonKeys = {
    BOUNDS_STR,
    FONT_STR,
    LABEL_STR,
    NAME_STR,
    STATE_STR,
    TEXT_ALIGN_STR,
    EVENTS_STR
  };

  /**
   * Scrollbar values are all written as Integers, so every key except events is always present in
   * the stream.
   */
  private static final String[] kScrollbarKeys = {
    "blockIncrement",
    BOUNDS_STR,
    "maximum",
    "minimum",
    NAME_STR,
    "unitIncrement",
    "value",
    "visibleAmount",
    EVENTS_STR
  };

  /**
   * Slot order matches the popup writer and reader; selectedIndex is always written as an Integer.
   */
  private static final String[] kPopupKeys = {
    BOUNDS_STR,
    FONT_STR,
    LABELS_STR,
    NAME_STR,
    "selectedIndex",
    EVENTS_STR
  };

  /**
   * Unlike the other list-like controls this set has no events key, so callbacks are neither
   * written nor restored for comboboxes.
   */
  private static final String[] kComboboxKeys = {
  	BOUNDS_STR,
  	FONT_STR,
  	LABELS_STR,
  	NAME_STR,
  	TEXT_STR,
  	"textEditable"
  };

  /**
   * The first six keys come before the column/header keys; the reader walks them in exactly this
   * order with an incrementing index.
   */
  private static final String[] kListboxKeys = {
    BOUNDS_STR,
    FONT_STR,
    LABELS_STR,
    NAME_STR,
    "multiSelection",
    EVENTS_STR,
    "borderStyle",
    "columnCount",
    "editable",
    "headerVisible",
    "headers"
  };

  /**
   * The four icon slots hold resource names as Strings, with "" meaning no icon (see
   * resourceToString and stringToResource).
   */
  private static final String[] kTreeViewKeys = {
    BOUNDS_STR,
    FONT_STR,
    NAME_STR,
    EVENTS_STR,
    "leafIcon",
    "openIcon",
    "closedIcon",
    "rootIcon"
  };

  /**
   * Bounds is slot 2 here, which is why readLabelProperties checks props[2] rather than props[0].
   */
  private static final String[] kLabelKeys = {
    ALIGNMENT_STR,
    BACKGROUND_STR,
    BOUNDS_STR,
    DISABLED_STR,
    FONT_STR,
    FOREGROUND_STR,
    NAME_STR,
    OPAQUE_STR,
    TEXT_STR
  };

  /**
   * Same layout as the label keys with defaultfontsize in place of disabled and no font; bounds is
   * again slot 2.
   */
  private static final String[] kTexViewKeys = {
    ALIGNMENT_STR,
    BACKGROUND_STR,
    BOUNDS_STR,
    "defaultfontsize",
    FOREGROUND_STR,
    NAME_STR,
    OPAQUE_STR,
    TEXT_STR
  };

  /**
   * Events sits at slot 1, so the text area writer and reader place callbacks before the font.
   */
  private static final String[] kTextAreaKeys = {
    BOUNDS_STR,
    EVENTS_STR,
    FONT_STR,
    "hScrollStyle",
    NAME_STR,
    "static",	// stores the inverse of "editable"
    TEXT_STR,
    "vScrollStyle"
  };

  /**
   * Editable and enabled are written only when false, so their absence leaves the freshly built
   * text field's own defaults.
   */
  private static final String[] kTextFieldKeys = {
    BOUNDS_STR,
    "editable",
    "enabled",
    EVENTS_STR,
    FONT_STR,
    NAME_STR,
    TEXT_STR
  };

  /**
   * Bounds is slot 1; a groupbox's embedded layer is written after these properties, not as one of
   * them.
   */
  private static final String[] kGroupboxKeys = {
    BACKGROUND_STR,
    BOUNDS_STR,
    FONT_STR,
    LABEL_STR,
    OPAQUE_STR,
    NAME_STR,
    STYLE_STR
  };

  /**
   * Tab layers follow these properties in the stream as one LayerMarker...LayerEnd block per tab.
   */
  private static final String[] kTabPanelKeys = {
    BOUNDS_STR,
    FONT_STR,
    LABELS_STR,
    "orientation",
    NAME_STR,
    "selectedIndex"
  };

  /**
   * Card panels share the tab-layer handling of tab panels when their sublayers are read and
   * written.
   */
  private static final String[] kCardPanelKeys = {
    BOUNDS_STR,
    NAME_STR,
    STYLE_STR,
    "subpanelCount",
    "subpanelIndex",
    LABELS_STR
  };
  
  /**
   * Used for both TABLE and ARRAY_VIEW controls; the dotted names are plain keys and only name the
   * option object each value is read from or applied to.
   */
  private static final String[] kTableKeys = {
    BOUNDS_STR,
    NAME_STR,
    "borderStyle",
    "firstColumn",
    "firstRow",
    // Column Options
    "columnOptions.autoLabel",
    "columnOptions.defaultWidth",
    "columnOptions.headerHeight",
    "columnOptions.headerSelectable",
    "columnOptions.headerVisible",
    "columnOptions.movable",
    "columnOptions.resizable",
    // Row Options
    "rowOptions.autoLabel",
    "rowOptions.defaultHeight",
    "rowOptions.headerWidth",
    "rowOptions.headerSelectable",
    "rowOptions.headerVisible",
    "rowOptions.movable",
    "rowOptions.resizable",
    // Horizontal Scrollbar Options
    "hScrollbarOptions.mode",
    "hScrollbarOptions.overlappingHeader",
    "hScrollbarOptions.visibility",
    // Vertical Scrollbar Options
    "vScrollbarOptions.mode",
    "vScrollbarOptions.overlappingHeader",
    "vScrollbarOptions.visibility",
    // Selection Options
    "selectionOptions.mode",
    "selectionOptions.selectBy",
    // Table Style
    "tableStyle.background",
    "tableStyle.editable",
    "tableStyle.font",
    "tableStyle.foreground",
    "tableStyle.hAlignment",
    "tableStyle.hGridColor",
    "tableStyle.hGridVisible",
    "tableStyle.vAlignment",
    "tableStyle.vGridColor",
    "tableStyle.vGridVisible",
    // Events
    EVENTS_STR,

    // Variable name for LOArrayView
    "variableName"
  };
  
  /**
   * Emits the LayoutMarker, the layout-wide properties, one layer block per base layer, and
   * LayoutEnd. Values equal to their defaults are stored as null so writeProperties leaves their
   * keys out.
   */
  void writeLayout(ObjectOutputStream out, LayoutEditor editor) throws IOException {
    LayoutArea area = editor.getLayoutArea();
    RuntimeArea runtime = editor.getRuntimeArea();
    LayoutGrid grid = area.getGrid();
    LayoutRuler hRuler = area.getHRuler();
    // The marker carries CURRENT_VERSION so a reader can tell which format produced the stream.
    out.writeObject(new LayoutMarker(CURRENT_VERSION));
    Object[] props = new Object[kLayoutKeys.length];
    // store in order that keys array is declared
    int j = 0;
    // Each props[j++] must line up with kLayoutKeys; inserting a key means inserting the matching
    // assignment at the same position.
    props[j++] = editor.getRuntimeBounds();
    props[j++] = editor.getLayoutBounds();
    Color color = ((Component)runtime).getBackground();  // store null for gray
    if (color.equals(Decorations.getColor(1)))
      color = null;
    props[j++] = color;
    // A null font leaves the slot null and the font key is then omitted.
    props[j++] = ((MWContainer)runtime).getFont();
    // store null for default settings
    props[j++] = !hRuler.getRulerState() ? Boolean.valueOf(true) : null;
    String title = editor.getTitle();
    // An empty title is treated like no title and is omitted from the stream.
    if (title != null && title.equals(""))
      title = null;
    props[j++] = title;
    props[j++] = !grid.getShowGrid() ? Boolean.valueOf(true) : null;
    // Snap-to-grid is likewise stored only when on; the reader turns snapping on whenever the key
    // is present.
    props[j++] = grid.getSnapToGrid() ? Boolean.valueOf(true) : null;
    int gridWidth = grid.getGridWidth();
     // store null for default grid spacing
    props[j++] = (gridWidth != 50 ? Integer.valueOf(gridWidth) : null);

    writeProperties(out, kLayoutKeys, props);

    // Each base layer is a Vector of LOControlWrapper and is written in local coordinates.
    Enumeration e = editor.getLayoutArea().baseLayers();
    while (e.hasMoreElements()) {
      writeLayer(out, (Vector)e.nextElement(), LOCAL_COORDINATES);
    }
    out.writeObject(new LayoutEnd());
  }
  
  /**
   * Reads a full layout into the editor: checks the LayoutMarker, then applies String key/value
   * pairs and reads LayerMarker blocks in whatever order they appear, and ends on LayoutEnd. Any
   * other object there throws LayoutFormatException.
   */
  void readLayout(ObjectInputStream in, LayoutEditor editor) throws OptionalDataException, ClassNotFoundException, IOException, LayoutFormatException {
    LayoutArea area = editor.getLayoutArea();
    LayoutGrid grid = area.getGrid();
    LayoutRuler hRuler = area.getHRuler();
    LayoutRuler vRuler = area.getVRuler();
    RuntimeArea runtime = editor.getRuntimeArea();
    // The very first object must be the LayoutMarker; anything else, including a LayerMarker,
    // aborts the load with an error naming the object found.
    Object input = in.readObject();
    if (!(input instanceof LayoutMarker)) {
      Object[] args = { input };
      throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_layoutmarker"), args));
    }
    LayoutMarker marker = (LayoutMarker)input;
    int version = marker.getVersion();
    // The loop ends on the first object that is neither a String key nor a LayerMarker; that
    // object is then checked against LayoutEnd below.
    while (true) {
      input = in.readObject();
      if (input instanceof String) {
        String key = (String)input;
        Object value = in.readObject();
        // bounds, location and size are accepted here even though writeLayout never writes them;
        // they set the document's position and size directly.
        if (key.equalsIgnoreCase(BOUNDS_STR)) {
          Rectangle rect = (Rectangle)value;
          editor.setDocumentLocation(rect.x, rect.y);
          editor.setDocumentSize(rect.width, rect.height);
        } else if (key.equalsIgnoreCase(LOCATION_STR)) {
          Point loc = (Point)value;
          editor.setDocumentLocation(loc.x, loc.y);
        } else if (key.equalsIgnoreCase(SIZE_STR)) {
          Dimension size = (Dimension)value;
          editor.setDocumentSize(size.width, size.height);
        } else if (key.equalsIgnoreCase(RUNTIME_BOUNDS_STR)) {
          editor.setRuntimeBounds((Rectangle)value);
        } else if (key.equalsIgnoreCase(LAYOUT_BOUNDS_STR)) {
          editor.setLayoutBounds((Rectangle)value);
        } else if (key.equalsIgnoreCase(TAG_STR)) {
          // ignored
        } else if (key.equalsIgnoreCase(BACKGROUND_STR)) {
          runtime.setBackground((Color)value);
        } else if (key.equalsIgnoreCase(HIDE_RULERS_STR)) {
          hRuler.setRulerState(false);
          vRuler.setRulerState(false);
        } else if (key.equalsIgnoreCase(HIDE_GRID_STR)) {
          grid.setShowGrid(false);
        } else if (key.equalsIgnoreCase(SNAP_GRID_STR)) {
          grid.setSnapToGrid(true);
        } else if (key.equalsIgnoreCase("GridSize")) {
          int width = ((Integer)value).intValue();
          hRuler.setGridWidth(width);
          vRuler.setGridWidth(width);
        } else if (key.equalsIgnoreCase(NAME_STR)) {
          // ignored
        } else if (key.equalsIgnoreCase(FONT_STR)) {
          runtime.setFont((Font)value);
        } else if (key.equalsIgnoreCase(TITLE_STR)) {
          editor.setTitle((String)value);
        } else {
          Object[] args = { key };
          warning(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("warning.unknown_property"), args));
        }
      } else if (input instanceof LayerMarker) {  // base layers
        readLayer(in, area, null, LOCAL_COORDINATES);
      } else {
        break;
      }
    }
    // The loop left on a non-String, non-LayerMarker object; only LayoutEnd is valid here.
    if (!(input instanceof LayoutEnd)) {
      Object[] args = { input };
      throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_various"), args));
    }
  }

  /**
   * Reads the base layers of a layout into the given owner,
   * skipping the layout properties.
   */
  void readRuntime(ObjectInputStream in, LOWrapperOwner panelHolder) throws OptionalDataException, ClassNotFoundException, IOException,LayoutFormatException {
    // Same framing checks as readLayout, but property values are discarded and the controls go
    // into the given owner instead of an editor.
    Object input = in.readObject();
    if (!(input instanceof LayoutMarker)) {
      Object[] args = { input };
      throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_layoutmarker"), args));
    }

    while (true) {
      input = in.readObject();
      if (input instanceof String) {
        // The value of each property pair is read and thrown away so the stream stays aligned on
        // the next key or marker.
        in.readObject();
      } else if (input instanceof LayerMarker) {  // base layers
        readLayer(in, panelHolder, null, LOCAL_COORDINATES);
      } else {
        break;
      }
    }
    if (!(input instanceof LayoutEnd)) {
      Object[] args = { input };
      throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_various"), args));
    }
  }
  
  /**
   * Writes the given wrappers as a single layer with base coordinates, so nested controls carry
   * positions relative to the base rather than to their parent.
   */
  void writeWrappers(ObjectOutputStream out, Vector wrappers) throws IOException {
    writeLayer(out, wrappers, BASE_COORDINATES);
  }

  /**
   * Counterpart of writeWrappers: expects a LayerMarker first, then reads the layer in base
   * coordinates, shifting each control's location by overallBaseOffset when it is non-null.
   * Returns the wrappers added.
   */
  Vector readWrappers(ObjectInputStream in, LOWrapperOwner panelHolder, Point overallBaseOffset) throws OptionalDataException, ClassNotFoundException, IOException,LayoutFormatException {
    Object input = in.readObject();
    if (!(input instanceof LayerMarker)) {
      Object[] args = { input };
      throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_layoutmarker"), args));
    }
    return readLayer(in, panelHolder, overallBaseOffset, BASE_COORDINATES);
  }
  
  /**
   * Frames the controls of one layer between LayerMarker and LayerEnd, writing them in Vector
   * order, which is the order the reader re-adds them.
   */
  private void writeLayer(ObjectOutputStream out, Vector layer, boolean baseCoords)
      throws IOException {
    out.writeObject(new LayerMarker());
    Enumeration e = layer.elements();
    while (e.hasMoreElements()) {
      writeControl(out, (LOControlWrapper)e.nextElement(), baseCoords);
    }
    out.writeObject(new LayerEnd());
  }

  /**
   * Reads controls until a non-ControlMarker object appears, which must be LayerEnd. Returns only
   * the wrappers that were actually created.
   */
  private Vector readLayer(ObjectInputStream in, LOWrapperOwner visLayer, Point overallBaseOffset, boolean baseCoords)
      throws OptionalDataException, ClassNotFoundException, IOException,LayoutFormatException {
    Vector layer = new Vector(10); // control wrappers added in this layer
    Object input;
    // The loop condition both reads the next object and tests it; the object that ends the loop is
    // kept for the LayerEnd check.
    while ((input = in.readObject()) instanceof ControlMarker) { // Control in current layer
      LOControlWrapper wrapper = readControl(in, (ControlMarker)input, visLayer, overallBaseOffset, baseCoords);
      // readControl returns null for a bean that could not be deserialized, glue whose ends have
      // no wrappers, or an id the built-in reader does not know; such entries are dropped from the
      // result.
      if (wrapper != null)
        layer.addElement(wrapper);
    }
    if (!(input instanceof LayerEnd)) {
      Object[] args = { input };
      throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_controlmarker"), args));
    }
    return layer;
  }
  
  /**
   * Writes ControlMarker, the type's data, then ControlEnd. The marker is registered before
   * anything is written so glue written later in the same stream can look it up.
   */
  private void writeControl(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
    throws IOException {
    int type = wrapper.getControlType();
    ControlMarker marker = new ControlMarker(type, CURRENT_VERSION);
    // Registering the same marker instance that is then written matters: glue later writes this
    // instance again, and object serialization turns the second write into a back-reference, so
    // readers get one shared instance.
    if (type != GLUE) // glue is not added to the marker table
      addMarker(marker, wrapper.getBean());
    out.writeObject(marker);
    switch (type) {
    case GLUE:
      writeGlueProperties(out, wrapper);
      break;
    case BEAN:
    case INVISIBLE:
      writeBeanProperties(out, wrapper, baseCoords);
      break;
    default:
      writeBuiltinProperties(out, wrapper, baseCoords);
      break;
    }
    out.writeObject(new ControlEnd());
  }

  /**
   * Reads one control's data after its ControlMarker and registers the marker with the resulting
   * bean so later glue can find it. Returns null when no wrapper was made.
   */
  private LOControlWrapper readControl(ObjectInputStream in, ControlMarker marker, LOWrapperOwner wrapperOwner, Point overallBaseOffset, boolean baseCoords)
      throws OptionalDataException, ClassNotFoundException, IOException,LayoutFormatException {
    int type = marker.getControlType();
    int version = marker.getVersion();
    LOControlWrapper wrapper = null;
    switch (type) {
    case GLUE:
      wrapper = readGlueProperties(in, wrapperOwner);
      break;
    case BEAN:
    case INVISIBLE:
      wrapper = readBeanProperties(in, type, wrapperOwner, overallBaseOffset, baseCoords);
      break;
    default:
      wrapper = readBuiltinProperties(in, type, version, wrapperOwner, overallBaseOffset, baseCoords);
      break;
    }
    // Because of the back-reference behaviour of object streams, the marker registered here is the
    // same instance a later glue entry in the same stream will carry, which is what findObject
    // matches.
    if (wrapper != null && type != GLUE) // glue is not added to the marker table
      addMarker(marker, wrapper.getBean());
    return wrapper;
  }

  /**
   * Stores the glue's ends as the ControlMarkers of their beans instead of the beans themselves;
   * the remaining slots carry what EventGlue.buildGlue needs.
   */
  private void writeGlueProperties(ObjectOutputStream out, LOControlWrapper wrapper) throws IOException {
    EventGlue glue = (EventGlue)wrapper.getBean();
    // findMarker returns null when the bean has no marker yet, for example when the end control
    // has not been written before this glue; the null slot is then omitted and the reader rejects
    // the glue as missing a property.
    ControlMarker source = findMarker(glue.getSource());
    ControlMarker target = findMarker(glue.getTarget());
    Object[] props = new Object[kGlueKeys.length];
    // store in order that keys array is declared
    int j = 0;
    props[j++] = Integer.valueOf(glue.getGlueType());
    props[j++] = source;
    props[j++] = target;
    props[j++] = glue.getMethodName();
    props[j++] = Integer.valueOf(glue.getParameterType());
    props[j++] = glue.getParameterClass();
    writeProperties(out, kGlueKeys, props);
  }

  /**
   * Rebuilds an EventGlue: checks the required slots, maps the stored markers back to beans
   * through the marker table, builds the glue, connects it, and wraps it for the owner.
   */
  private LOControlWrapper readGlueProperties(ObjectInputStream in, LOWrapperOwner wrapperOwner)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    Object[] props = new Object[kGlueKeys.length];
    readProperties(in, kGlueKeys, props);
    // Only the last slot, the parameter class, may be absent; the error names the first missing
    // key.
    for (int i = 0; i < kGlueKeys.length - 1; i++) // all but last (parameter class) are required
      if (props[i] == null) {
        Object[] args = { kGlueKeys[i] };
        throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.missing_property"), args));
      }
    int i = 0;
    int type = ((Integer)props[i++]).intValue(); // stored in order that keys array is declared
    // findObject returns null if the marker was not registered by an earlier control in this
    // stream, and that null becomes the glue's source or target.
    Object beanSource = findObject((ControlMarker)props[i++]);
    Object beanTarget = findObject((ControlMarker)props[i++]);
    // Arguments are consumed in slot order: glue type was slot 0, then method name (3), parameter
    // type (4) and parameter class (5); slots 1 and 2 were used just above.
    EventGlue bean = EventGlue.buildGlue(type, (String)props[i++], ((Integer)props[i++]).intValue(), (Class)props[i++]);
    if (bean == null) {
      Object[] args = { Integer.valueOf(type) };
      throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.unknown_glue_type"), args));
    }

    // Source and target must be set before reconnect so the glue attaches to the right beans;
    // insertGlue then needs wrappers for both.
    bean.setSource(beanSource);
    bean.setTarget(beanTarget);
    bean.reconnect();
    return insertGlue(bean, wrapperOwner);
  }

  /**
   * If baseCoords is set and the control has a parent, the bounds
   * are written in the base coordinate system.
   * 
   * Glue whose source is this bean is disconnected while the bean
   * is serialized and reconnected afterwards.
   */
  private void writeBeanProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords) throws IOException {
    // The bean block is raw ints and bytes: structure version, x, y, width, height, byte length,
    // and the serialized bean. Glue whose source is the bean is disconnected first, and the
    // finally block reconnects it even when writing fails.
    Enumeration glueWrappers;
    try {
      // Disconnect glue
      glueWrappers = wrapper.connections();
      if (glueWrappers != null) {
        while (glueWrappers.hasMoreElements()) {
          EventGlue glue = (EventGlue)((LOGlueWrapper)glueWrappers.nextElement()).getBean();
          if (glue.getSource() == wrapper.getBean())
            glue.disconnect();
        }
      }

      // Serializes the bean into its own byte array; a failed serialization yields null and is
      // written below as length 0.
      byte[] bytes = objectToByteArray(wrapper.getBean());
      Rectangle bounds = wrapper.getControl().getBounds();
      // Only a parented control is rewritten to its base location; width and height are kept. For
      // a base location of (110,45) and bounds (10,5,80,20), the block stores 110,45,80,20.
      if (baseCoords && wrapper.getParent() != null) {
        Point basePair = wrapper.getBaseLocation();
        bounds.setLocation(basePair.x, basePair.y);
      }
  
      // These ints go into the object stream's block data, so the reader must use readInt and
      // readFully before it calls readObject again.
      out.writeInt(BEAN_STRUCTURE_VERSION);
      out.writeInt(bounds.x);
      out.writeInt(bounds.y);
      out.writeInt(bounds.width);
      out.writeInt(bounds.height);
      // Example: a 1200-byte bean writes 1200 and then the 1200 bytes; a bean that failed to
      // serialize writes 0 and no bytes.
      if (bytes != null) {
        out.writeInt(bytes.length);
        out.write(bytes);
      } else {
        out.writeInt(0);
      }
    } finally {
      // Reconnect glue
      glueWrappers = wrapper.connections();
      if (glueWrappers != null) {
        while (glueWrappers.hasMoreElements()) {
          EventGlue glue = (EventGlue)((LOGlueWrapper)glueWrappers.nextElement()).getBean();
          if (glue.getSource() == wrapper.getBean())
            glue.reconnect();
        }
      }
    }
  }

  
  /**
   * Reads the raw bean block, deserializes the bean, and places it in visLayer. When there is no
   * bean, nothing is inserted, but the trailing ControlEnd is still consumed so the stream stays
   * aligned.
   */
  private LOControlWrapper readBeanProperties(ObjectInputStream in, int type, LOWrapperOwner visLayer, Point overallBaseOffset, boolean baseCoords)
      throws ClassNotFoundException, OptionalDataException, IOException,LayoutFormatException {
    LOControlWrapper wrapper = null;
    Object bean = null;
    // The structure version is read only to advance past it.
    in.readInt(); // version
    int x = in.readInt();
    int y = in.readInt();
    int width = in.readInt();
    int height = in.readInt();
    int size = in.readInt();
    // A length of 0 means no bean was stored; otherwise exactly that many bytes are read, and a
    // failed deserialization leaves bean null.
    if (size != 0) {
      byte[] bytes = new byte[size];
      in.readFully(bytes, 0, size);
      bean = byteArrayToObject(bytes);
    }

    if (bean != null) {
      // Invisible beans get a wrapper whose control takes the stored bounds; with an offset of
      // (20,30), stored (110,45,80,20) becomes (130,75,80,20).
      if (type == INVISIBLE) {
        Rectangle bounds = new Rectangle(x, y, width, height);
        if (overallBaseOffset != null)
          bounds.translate(overallBaseOffset.x, overallBaseOffset.y);
        wrapper = insertInvisibleBean(type, bean, visLayer, bounds);
      } else {
        // For visible beans the stored ints are applied only when an offset is given; without one
        // the bean keeps whatever bounds came out of deserialization.
        if (overallBaseOffset != null) {
          Component bc = (Component)Beans.getInstanceOf(bean, Component.class);
          bc.setBounds(new Rectangle(x + overallBaseOffset.x, y + overallBaseOffset.y, width, height));
        }
        wrapper = insertControl(type, bean, visLayer, baseCoords);
      }
    }

    // Unlike built-in controls, the bean block has no key/value section, so ControlEnd must follow
    // the bytes directly.
    Object input = in.readObject();
    if (!(input instanceof ControlEnd)) {
      Object[] args = { input };
      throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_controlend"), args));
    }
    return wrapper;
  }

  /**
   * Dispatches to the per-type property writer; TABLE and ARRAY_VIEW share one writer, as do the
   * button pair and the checkbox/radio pair.
   */
  private void writeBuiltinProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    switch (wrapper.getControlType()) {
      case PUSH_BUTTON:
      case TOGGLE_BUTTON: writeButtonProperties(out, wrapper, baseCoords); break;
      case CHECKBOX:
      case RADIO_BUTTON: writeCheckboxProperties(out, wrapper, baseCoords); break;
      case LISTBOX: writeListboxProperties(out, wrapper, baseCoords); break;
      case SCROLLBAR: writeScrollbarProperties(out, wrapper, baseCoords); break;
      case TEXT_AREA: writeTextAreaProperties(out, wrapper, baseCoords); break;
      case LABEL: writeLabelProperties(out, wrapper, baseCoords); break;
      case GROUPBOX: writeGroupboxProperties(out, wrapper, baseCoords); break;
      case POPUP_MENU: writePopupProperties(out, wrapper, baseCoords); break;
      case TAB_PANEL: writeTabPanelProperties(out, wrapper, baseCoords); break;
      case TEXT_FIELD: writeTextFieldProperties(out, wrapper, baseCoords); break;
      case COMBOBOX: writeComboboxProperties(out, wrapper, baseCoords); break;
      case TREE_VIEW: writeTreeViewProperties(out, wrapper, baseCoords); break;
      case CARD_PANEL: writeCardPanelProperties(out, wrapper, baseCoords); break;
      case TABLE:
      case ARRAY_VIEW: writeTableProperties(out, wrapper, baseCoords); break;
      case TEX_VIEW: writeTexViewProperties(out, wrapper, baseCoords); break;
      // Any id without a built-in case is written in the bean format.
      default:
        // Write properties for unknown type (beans)
        writeBeanProperties(out, wrapper, baseCoords);
      break;
    }
  }

  /**
   * Builds a fresh control of the given type, lets the per-type reader apply its properties,
   * inserts it into visLayer, and then reads any embedded layers for groupboxes, tab panels and
   * card panels. Each per-type reader returns the object that ended its property list, and that
   * object decides whether embedded layers follow.
   */
  private LOControlWrapper readBuiltinProperties(ObjectInputStream in, int type, int version, LOWrapperOwner visLayer, Point overallBaseOffset, boolean baseCoords)
      throws ClassNotFoundException, OptionalDataException, IOException,LayoutFormatException {
    Object object, input = null;
    LOControlWrapper wrapper = null;
    // The object is built before the switch, so the per-type readers only apply stored values on
    // top of the registry's defaults.
    object = ToolRegistry.buildObject(type);
    switch (type) {
    case PUSH_BUTTON:
    case TOGGLE_BUTTON:
      input = readButtonProperties(in, object, overallBaseOffset);
      break;
    case CHECKBOX:
    case RADIO_BUTTON:
      input = readCheckboxProperties(in, object, overallBaseOffset);
      break;
    case LISTBOX:
      input = readListboxProperties(in, object, overallBaseOffset);
      break;
    case SCROLLBAR:
      input = readScrollbarProperties(in, object, overallBaseOffset);
      break;
    case TEXT_AREA:
      input = readTextAreaProperties(in, object, overallBaseOffset);
      break;
    case LABEL:
      input = readLabelProperties(in, object, overallBaseOffset);
      break;
    case GROUPBOX:
      input = readGroupboxProperties(in, object, overallBaseOffset);
      break;
    case POPUP_MENU:
      input = readPopupProperties(in, object, overallBaseOffset);
      break;
    case TAB_PANEL:
      input = readTabPanelProperties(in, object, overallBaseOffset);
      break;
    case TEXT_FIELD:
      input = readTextFieldProperties(in, object, overallBaseOffset);
      break;
    case COMBOBOX:
      input = readComboboxProperties(in, object, overallBaseOffset);
      break;
    case TREE_VIEW:
      input = readTreeViewProperties(in, object, overallBaseOffset);
      break;
    case CARD_PANEL:
      input = readCardPanelProperties(in, object, overallBaseOffset);
      break;
    case TABLE:
    case ARRAY_VIEW:
      input = readTableProperties(in, object, overallBaseOffset);
      break;
    case TEX_VIEW:
      input = readTexViewProperties(in, object, overallBaseOffset);
      break;
    // No wrapper is created for an id without a case here, and readControl then registers nothing.
    default:
      // unknown built-in type
      return null;
    }
    // The control is inserted before its sublayers are read, because the wrapper itself is the
    // owner that readLayer adds the embedded controls to.
    wrapper = insertControl(type, object, visLayer, baseCoords);
    switch (type) {
    // For a groupbox, readProperties stopped at a LayerMarker when an embedded layer follows; if
    // it stopped at ControlEnd, that end has already been consumed and nothing more is read.
    case GROUPBOX:
      if (input instanceof LayerMarker) { // can be embedded controls
        readLayer(in, wrapper, null, LOCAL_COORDINATES);
        input = in.readObject();
        if (!(input instanceof ControlEnd)) {
          Object[] args = { input };
          throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_controlend"), args));
        }
      }
      break;
    case TAB_PANEL:
    case CARD_PANEL:
      // Each LayerMarker is one tab's layer, selected with setCurLayer before reading: three
      // LayerMarker blocks fill layers 0, 1 and 2. The loop stops on the first other object.
      int index = 0;
      while ((input instanceof LayerMarker)) { // can be embedded controls
        ((LOTabWrapper)wrapper).setCurLayer(index++);
        readLayer(in, wrapper, null, LOCAL_COORDINATES);
        input = in.readObject();
      }
      ((LOTabWrapper)wrapper).setCurLayer(-1);
      if (!(input instanceof ControlEnd)) {
        Object[] args = { input };
        throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_controlend"), args));
      }
    default: // other types don't have a sublayer
      break;
    }
    return wrapper;
  }

  /**
   * Background and font equal to the factory defaults are stored as null and omitted; bounds are
   * always stored, rewritten to the base location when writing base coordinates for a parented
   * control.
   */
  private void writeCheckboxProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOCheckbox bean = (LOCheckbox)wrapper.getControl();
    Object[] props = new Object[kCheckboxKeys.length];
    // store in order that keys array is declared
    Color background = bean.getBackground();
    if (background != null && background.equals(ControlFactory.getDefaultBackground()))
      background = null;
    props[0] = background;

    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    
    props[1] = bounds;
    props[2] = font;
    props[3] = bean.getLabel();
    props[4] = bean.getName();
    // Stored only when the checkbox is not opaque, as FALSE; an opaque checkbox has no opaque key.
    props[5] = !bean.isOpaque() ? Boolean.valueOf(false) : null;
    // save null if not selected
    props[6] = bean.getState() ? Boolean.valueOf(true) : null;
    String[] callbacks = bean.getEvents().getCallbacks();
    props[7] = (callbacks.length == 0) ? null : callbacks;

    writeProperties(out, kCheckboxKeys, props);
  }

  /**
   * Applies each slot only when it holds a value of the expected type, so a missing key or one
   * with an unexpected type is skipped.
   */
  private Object readCheckboxProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException,LayoutFormatException {
    LOCheckbox checkbox = (LOCheckbox)bean;
    // Cleared first because state is written only when selected: no state key must mean unchecked,
    // not whatever the built object started with.
    checkbox.setState(false);
    Object[] props = new Object[kCheckboxKeys.length];
    Object input = readProperties(in, kCheckboxKeys, props);
    // Bounds is the one required property; without it the whole load stops.
    if (props[1] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    // Each block checks slot i and then advances i, so the blocks must stay in the order of
    // kCheckboxKeys.
    if (props[i] != null && props[i] instanceof Color)
      checkbox.setBackground((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      // The stored Rectangle is shifted in place: stored (10,5,80,20) with offset (20,30) becomes
      // (30,35,80,20) before setBounds.
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      checkbox.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      checkbox.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      checkbox.setLabel((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      checkbox.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      checkbox.setOpaque(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      checkbox.setState(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      checkbox.setEvents(new LOEvents(checkbox, (String[])props[i]));
    return input;
  }

  /**
   * Font is dropped when it equals the factory default; text alignment is always written; state is
   * written only when set.
   */
  private void writeButtonProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOButton bean = (LOButton)wrapper.getControl();
    Object[] props = new Object[kButtonKeys.length];
    // store in order that keys array is declared
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }

    props[0] = bounds;
    props[1] = font;
    props[2] = bean.getLabel();
    props[3] = bean.getName();
    // save null if not selected
    props[4] = bean.getState() ? Boolean.valueOf(true) : null;
    props[5] = Integer.valueOf(bean.getTextAlignment());
    String[] callbacks = bean.getEvents().getCallbacks();
    props[6] = (callbacks.length == 0) ? null : callbacks;

    writeProperties(out, kButtonKeys, props);
  }

  /**
   * Mirrors writeButtonProperties slot by slot; a missing state key leaves the button unset
   * because of the reset below.
   */
  private Object readButtonProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException,LayoutFormatException {
    LOButton button = (LOButton)bean;
    // Reset first because a button's state is written only when true.
    button.setState(false);
    Object[] props = new Object[kButtonKeys.length];
    Object input = readProperties(in, kButtonKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      button.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      button.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      button.setLabel((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      button.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      button.setState(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      button.setTextAlignment(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      button.setEvents(new LOEvents(button, (String[])props[i]));
    return input;
  }

  /**
   * Every numeric value is boxed and always written; only callbacks may be null and therefore
   * omitted.
   */
  private void writeScrollbarProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOScrollbar bean = (LOScrollbar)wrapper.getControl();
    Object[] props = new Object[kScrollbarKeys.length];
    // store in order that keys array is declared
    props[0] = Integer.valueOf(bean.getBlockIncrement());
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    
    props[1] = bounds;
    props[2] = Integer.valueOf(bean.getMaximum());
    props[3] = Integer.valueOf(bean.getMinimum());
    props[4] = bean.getName();
    props[5] = Integer.valueOf(bean.getUnitIncrement());
    props[6] = Integer.valueOf(bean.getValue());
    props[7] = Integer.valueOf(bean.getVisibleAmount());
    String[] callbacks = bean.getEvents().getCallbacks();
    props[8] = (callbacks.length == 0) ? null : callbacks;

    writeProperties(out, kScrollbarKeys, props);
  }

  /**
   * Applies scrollbar values in key order, so maximum is set before minimum and value after both;
   * the orientation comes from the bounds, not from a stored key.
   */
  private Object readScrollbarProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    LOScrollbar scrollbar = ((LOScrollbar)bean);
    Object[] props = new Object[kScrollbarKeys.length];
    Object input = readProperties(in, kScrollbarKeys, props);
    if (props[1] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Integer)
      scrollbar.setBlockIncrement(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      scrollbar.setBounds(rect);
      // orientation follows the longer side
      if (rect.width > rect.height) {
        // For bounds 120x16, width > height selects 1; a 16x120 or a square 20x20 bar takes the
        // else branch and gets 0.
        scrollbar.setOrientation(1);
      } else {
        scrollbar.setOrientation(0);
      }
    }
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      scrollbar.setMaximum(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      scrollbar.setMinimum(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof String)
      scrollbar.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      scrollbar.setUnitIncrement(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      scrollbar.setValue(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      scrollbar.setVisibleAmount(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof String[])
        scrollbar.setEvents(new LOEvents(scrollbar, (String[])props[i]));
    return input;
  }

  /**
   * Labels and selected index are always read from the control; callbacks are dropped when there
   * are none.
   */
  private void writePopupProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOChoice bean = (LOChoice)wrapper.getControl();
    Object[] props = new Object[kPopupKeys.length];
    // store in order that keys array is declared
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    props[0] = bounds;
    props[1] = font;
    props[2] = bean.getLabels();
    props[3] = bean.getName();
    props[4] = Integer.valueOf(bean.getSelectedIndex());
    String[] callbacks = bean.getEvents().getCallbacks();
    props[5] = (callbacks.length == 0) ? null : callbacks;

    writeProperties(out, kPopupKeys, props);
  }

  /**
   * The selection is applied with select after setLabels has run, following the key order.
   */
  private Object readPopupProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    LOChoice popup = (LOChoice)bean;
    Object[] props = new Object[kPopupKeys.length];
    Object input = readProperties(in, kPopupKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      popup.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      popup.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      popup.setLabels((String[])props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      popup.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      popup.select(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      popup.setEvents(new LOEvents(popup, (String[])props[i]));
    return input;
  }

  /**
   * The items array and the editable flag are always taken from the control; no callbacks are
   * written for comboboxes.
   */
  private void writeComboboxProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    MWCombobox bean = (MWCombobox)wrapper.getControl();
    Object[] props = new Object[kComboboxKeys.length];
    // store in order that keys array is declared
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    props[0] = bounds;
    props[1] = font;
    props[2] = bean.getItems();
    props[3] = bean.getName();
    props[4] = bean.getText();
    props[5] = Boolean.valueOf(bean.getTextEditable());

    writeProperties(out, kComboboxKeys, props);
  }

  /**
   * The editable flag is applied last, after the items and text, following the key order.
   */
  private Object readComboboxProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    MWCombobox combobox = (MWCombobox)bean;
    Object[] props = new Object[kComboboxKeys.length];
    Object input = readProperties(in, kComboboxKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      combobox.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      combobox.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      combobox.setItems((String[])props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      combobox.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      combobox.setText((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      combobox.setTextEditable(((Boolean)props[i]).booleanValue());
    return input;
  }

  /**
   * Multi-selection, editable and header visibility are stored only when true, so their absence
   * means false for a reader that starts from a control where they are false.
   */
  private void writeListboxProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOListbox bean = (LOListbox)wrapper.getControl();
    Object[] props = new Object[kListboxKeys.length];
    // store in order that keys array is declared
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    props[0] = bounds;
    props[1] = font;
    props[2] = bean.getLabels();
    props[3] = bean.getName();
    // save null if "multiSelection" is false
    props[4] = bean.getMultiSelection() ? Boolean.valueOf(true) : null;
    String[] callbacks = bean.getEvents().getCallbacks();
    props[5] = (callbacks.length == 0) ? null : callbacks;
    // Border style and column count are always written as Integers.
    props[6] = Integer.valueOf(bean.getBorderStyle());
    props[7] = Integer.valueOf(bean.getColumnCount());
    // save null if "editable" is false
    props[8] = bean.isEditable() ? Boolean.valueOf(true) : null;
    // save null if "headerVisible" is false
    props[9] = bean.isHeaderVisible() ? Boolean.valueOf(true) : null;
    props[10] = bean.getHeaders();

    writeProperties(out, kListboxKeys, props);
  }

  /**
   * Walks kListboxKeys in order; the final headers slot expects a String[] like the labels slot.
   */
  private Object readListboxProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    LOListbox listbox = (LOListbox)bean;
    Object[] props = new Object[kListboxKeys.length];
    Object input = readProperties(in, kListboxKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      listbox.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      listbox.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      listbox.setLabels((String[])props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      listbox.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      listbox.setMultiSelection(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof String[])
        listbox.setEvents(new LOEvents(listbox, (String[])props[i]));
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
        listbox.setBorderStyle(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
        listbox.setColumnCount(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
        listbox.setEditable(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
        listbox.setHeaderVisible(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof String[])
        listbox.setHeaders((String[])props[i]);
    return input;
  }

  /**
   * Icons are written as resource names through resourceToString, so each icon slot is always
   * non-null and always present, even when no icon is set.
   */
  private void writeTreeViewProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOTreeView bean = (LOTreeView)wrapper.getControl();
    Object[] props = new Object[kTreeViewKeys.length];
    // store in order that keys array is declared
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    props[0] = bounds;
    props[1] = font;
    props[2] = bean.getName();
    String[] callbacks = bean.getEvents().getCallbacks();
    props[3] = (callbacks.length == 0) ? null : callbacks;
    props[4] = resourceToString(bean.getLeafIcon());
    props[5] = resourceToString(bean.getOpenIcon());
    props[6] = resourceToString(bean.getClosedIcon());
    props[7] = resourceToString(bean.getRootIcon());

    writeProperties(out, kTreeViewKeys, props);
  }

  /**
   * Maps a missing resource to "" so the key is still written; stringToResource turns "" back into
   * null.
   */
  private static String resourceToString(MWImageResource resource) {
    if (resource != null)
      return resource.getResourceName();
    return "";
  }

  /**
   * Accepts each icon either as the resource-name String this writer produces or as an
   * MWImageResource object; other types are ignored.
   */
  private Object readTreeViewProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    LOTreeView treeview = (LOTreeView)bean;
    Object[] props = new Object[kTreeViewKeys.length];
    Object input = readProperties(in, kTreeViewKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      treeview.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      treeview.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      treeview.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      treeview.setEvents(new LOEvents(treeview, (String[])props[i]));
    ++i;
    if (props[i] != null) {
      if (props[i] instanceof String)
        treeview.setLeafIcon(stringToResource((String)props[i]));
      else if (props[i] instanceof MWImageResource)
        treeview.setLeafIcon((MWImageResource)props[i]);
    }
    ++i;
    if (props[i] != null) {
      if (props[i] instanceof String)
        treeview.setOpenIcon(stringToResource((String)props[i]));
      else if (props[i] instanceof MWImageResource)
        treeview.setOpenIcon((MWImageResource)props[i]);
    }
    ++i;
    if (props[i] != null) {
      if (props[i] instanceof String)
        treeview.setClosedIcon(stringToResource((String)props[i]));
      else if (props[i] instanceof MWImageResource)
        treeview.setClosedIcon((MWImageResource)props[i]);
    }
    ++i;
    if (props[i] != null) {
      if (props[i] instanceof String)
        treeview.setRootIcon(stringToResource((String)props[i]));
      else if (props[i] instanceof MWImageResource)
        treeview.setRootIcon((MWImageResource)props[i]);
    }
    return input;
  }
  
  /**
   * Inverse of resourceToString: "" gives null, any other string becomes a new resource with that
   * name.
   */
  private static MWImageResource stringToResource(String str) {
    if (str.equals("")) // we store "" where there is no icon
      return null;
    // ...otherwise, the string is the resource name
    return new MWImageResource(str);
  }

  /**
   * Label flags use presence for true: disabled is written only when the label is not enabled,
   * opaque only when it is opaque.
   */
  private void writeLabelProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    MWLabel bean = (MWLabel)wrapper.getControl();
    Object[] props = new Object[kLabelKeys.length];
    // store in order that keys array is declared
    int j = 0;
    Color background = bean.getBackground();
    if (background != null && background.equals(ControlFactory.getDefaultBackground()))
      background = null;
    props[j++] = Integer.valueOf(bean.getAlignment());
    props[j++] = background;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    props[j++] = bounds;
    // Inverted on purpose: the key is named disabled, so TRUE here means the label is not enabled.
    props[j++] = !bean.isEnabled() ? Boolean.valueOf(true) : null;
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    props[j++] = font;
    Color foreground = bean.getForeground();
    if (foreground != null && foreground.equals(ControlFactory.getDefaultForeground()))
      foreground = null;
    props[j++] = foreground;
    props[j++] = bean.getName();
    props[j++] = bean.isOpaque() ? Boolean.valueOf(true) : null;
    props[j++] = bean.getText();

    writeProperties(out, kLabelKeys, props);
  }

  /**
   * Bounds is slot 2 for labels, hence the props[2] check; the other slots are applied in key
   * order.
   */
  private Object readLabelProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    MWLabel label = (MWLabel)bean;
    Object[] props = new Object[kLabelKeys.length];
    Object input = readProperties(in, kLabelKeys, props);
    if (props[2] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Integer)
      label.setAlignment(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Color)
      label.setBackground((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      label.setBounds(rect);
    }
    ++i;
    // Negates the stored disabled flag: TRUE restores the label as not enabled.
    if (props[i] != null && props[i] instanceof Boolean)
      label.setEnabled(!((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      label.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Color)
      label.setForeground((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      label.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      label.setOpaque(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof String)
      label.setText((String)props[i]);
    return input;
  }

  /**
   * Same pattern as the label writer, but a default font size replaces the font and no enabled
   * state is stored.
   */
  private void writeTexViewProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    TexComponent bean = (TexComponent)wrapper.getControl();
    Object[] props = new Object[kTexViewKeys.length];
    // store in order that keys array is declared
    int j = 0;
    Color background = bean.getBackground();
    if (background != null && background.equals(ControlFactory.getDefaultBackground()))
      background = null;
    props[j++] = Integer.valueOf(bean.getAlignment());
    props[j++] = background;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    props[j++] = bounds;
    props[j++] = Integer.valueOf(bean.getDefaultFontSize());
    // the enabled state is not stored for tex components
    Color foreground = bean.getForeground();
    if (foreground != null && foreground.equals(ControlFactory.getDefaultForeground()))
      foreground = null;
    props[j++] = foreground;
    props[j++] = bean.getName();
    props[j++] = bean.isOpaque() ? Boolean.valueOf(true) : null;
    props[j++] = bean.getText();

    writeProperties(out, kTexViewKeys, props);
  }

  /**
   * Checks props[2] because bounds is the third tex-view key; the default font size is applied
   * before the foreground, following key order.
   */
  private Object readTexViewProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    TexComponent tex = (TexComponent)bean;
    Object[] props = new Object[kTexViewKeys.length];
    Object input = readProperties(in, kTexViewKeys, props);
    if (props[2] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Integer)
      tex.setAlignment(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Color)
      tex.setBackground((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      tex.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      tex.setDefaultFontSize(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Color)
      tex.setForeground((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      tex.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      tex.setOpaque(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof String)
      tex.setText((String)props[i]);
    return input;
  }

  /**
   * Callbacks are fetched first but written in slot 1, right after bounds, to match kTextAreaKeys.
   */
  private void writeTextAreaProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOTextArea bean = (LOTextArea)wrapper.getControl();
    Object[] props = new Object[kTextAreaKeys.length];
    // store in order that keys array is declared
    int j = 0;
    String[] callbacks = bean.getEvents().getCallbacks();
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }

    props[j++] = bounds;
    props[j++] = (callbacks.length == 0) ? null : callbacks;    
    props[j++] = font;
    props[j++] = Integer.valueOf(bean.getHScrollStyle());
    props[j++] = bean.getName();
    // The static key stores the inverse of editable and is written only for a read-only area:
    // editable gives no key, read-only gives TRUE.
    props[j++] = !bean.isEditable() ? Boolean.valueOf(true) : null;
    props[j++] = bean.getText();
    props[j++] = Integer.valueOf(bean.getVScrollStyle());

    writeProperties(out, kTextAreaKeys, props);
  }

  /**
   * Mirrors writeTextAreaProperties; the static flag is negated back into setEditable below.
   */
  private Object readTextAreaProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    LOTextArea textarea = (LOTextArea)bean;
    Object[] props = new Object[kTextAreaKeys.length];
    Object input = readProperties(in, kTextAreaKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      textarea.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      textarea.setEvents(new LOEvents(textarea, (String[])props[i]));
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      textarea.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      textarea.setHScrollStyle(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof String)
      textarea.setName((String)props[i]);
    ++i;
    // static TRUE becomes setEditable(false); a missing key leaves the built object's editable
    // state untouched.
    if (props[i] != null && props[i] instanceof Boolean)
      textarea.setEditable(!((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof String)
      textarea.setText((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      textarea.setVScrollStyle(((Integer)props[i]).intValue());
    return input;
  }

  /**
   * Editable and enabled are written only when false, as FALSE; callbacks are dropped when empty
   * and a default font is dropped.
   */
  private void writeTextFieldProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOTextField bean = (LOTextField)wrapper.getControl();
    Object[] props = new Object[kTextFieldKeys.length];
    // store in order that keys array is declared
    int j = 0;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    props[j++] = bounds;
    // Absence therefore means editable, provided the freshly built field starts out editable.
    props[j++] = bean.isEditable() ? null : Boolean.valueOf(false);
    props[j++] = bean.isEnabled() ? null : Boolean.valueOf(false);
    String[] callbacks = bean.getEvents().getCallbacks();
    props[j++] = (callbacks.length == 0) ? null : callbacks;    
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    props[j++] = font;
    props[j++] = bean.getName();
    props[j++] = bean.getText();

    writeProperties(out, kTextFieldKeys, props);
  }

  /**
   * Applies the stored Booleans directly: FALSE turns editing or enabling off, and an absent key
   * leaves the field as built.
   */
  private Object readTextFieldProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    LOTextField textfield = (LOTextField)bean;
    Object[] props = new Object[kTextFieldKeys.length];
    Object input = readProperties(in, kTextFieldKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      textfield.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      textfield.setEditable(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      textfield.setEnabled(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      textfield.setEvents(new LOEvents(textfield, (String[])props[i]));
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      textfield.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      textfield.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      textfield.setText((String)props[i]);
    return input;
  }

  /**
   * After the groupbox's properties, its sublayer (if any) is written as a nested
   * LayerMarker...LayerEnd block in local coordinates, before writeControl emits ControlEnd.
   */
  private void writeGroupboxProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    MWGroupbox bean = (MWGroupbox)wrapper.getControl();
    Object[] props = new Object[kGroupboxKeys.length];
    // store in order that keys array is declared
    int j = 0;
    Color background = bean.getBackground();
    if (background != null && background.equals(ControlFactory.getDefaultBackground()))
      background = null;
    props[j++] = background;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    props[j++] = bounds;
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    props[j++] = font;
    props[j++] = bean.getLabel();
    props[j++] = bean.isOpaque() ? Boolean.valueOf(true) : null;
    props[j++] = bean.getName();
    props[j++] = Integer.valueOf(bean.getStyle());

    writeProperties(out, kGroupboxKeys, props);

    // A groupbox without a sublayer writes no layer block, so its property list ends directly on
    // ControlEnd.
    Vector sublayer = wrapper.getSublayer();
    if (sublayer != null) // sublayers always written after props
      writeLayer(out, sublayer, LOCAL_COORDINATES);
  }

  /**
   * Returns the object that ended the properties, either ControlEnd or the LayerMarker of the
   * embedded layer, for readBuiltinProperties to act on.
   */
  private Object readGroupboxProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    LOGroupbox groupbox = (LOGroupbox)bean;
    Object[] props = new Object[kGroupboxKeys.length];
    Object input = readProperties(in, kGroupboxKeys, props);
    if (props[1] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Color)
      groupbox.setBackground((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      groupbox.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      groupbox.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String)
      groupbox.setLabel((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      groupbox.setOpaque(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof String)
      groupbox.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      groupbox.setStyle(((Integer)props[i]).intValue());
    return input;
  }

  /**
   * The tab layers follow the properties as one layer block per tab, in tab order, so the reader's
   * layer index matches each tab.
   */
  private void writeTabPanelProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOTabPanel bean = (LOTabPanel)wrapper.getControl();
    Object[] props = new Object[kTabPanelKeys.length];
    // store in order that keys array is declared
    int j = 0;
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }

    props[j++] = bounds;
    props[j++] = font;
    props[j++] = bean.getLabels();
    props[j++] = Integer.valueOf(bean.getOrientation());
    props[j++] = bean.getName();
    props[j++] = Integer.valueOf(bean.getSelectedIndex());

    writeProperties(out, kTabPanelKeys, props);

    // The tab layers Vector holds one Vector of wrappers per tab.
    Vector tabLayers = ((LOTabWrapper)wrapper).getTabLayers();
    if (tabLayers != null) { // sublayers always written after props
      Enumeration e = tabLayers.elements();
      while (e.hasMoreElements()) {
        writeLayer(out, (Vector)e.nextElement(), LOCAL_COORDINATES);
      }
    }
  }

  /**
   * The selected panel is applied with selectPanel after labels and orientation; the embedded tab
   * layers are read afterwards by readBuiltinProperties.
   */
  private Object readTabPanelProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    LOTabPanel tabPanel = (LOTabPanel)bean;
    Object[] props = new Object[kTabPanelKeys.length];
    Object input = readProperties(in, kTabPanelKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      tabPanel.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      tabPanel.setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      tabPanel.setLabels((String[])props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      tabPanel.setOrientation(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof String)
      tabPanel.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      tabPanel.selectPanel(((Integer)props[i]).intValue());
    return input;
  }

  /**
   * Writes the card panel's properties and then one layer block per subpanel, like a tab panel.
   */
  private void writeCardPanelProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    LOCardPanel bean = (LOCardPanel)(wrapper.getControl());
    Object[] props = new Object[kCardPanelKeys.length];
    // store in order that keys array is declared
    int j = 0;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    props[j++] = bounds;
    props[j++] = bean.getName();
    // The style is read through MWGroupbox, the type that declares getStyle.
    props[j++] = Integer.valueOf(((MWGroupbox)bean).getStyle());
    props[j++] = Integer.valueOf(bean.getSubpanelCount());
    props[j++] = Integer.valueOf(bean.getSubpanelIndex());
    props[j++] = bean.getLabels();

    writeProperties(out, kCardPanelKeys, props);

    Vector tabLayers = ((LOTabWrapper)wrapper).getTabLayers();
    if (tabLayers != null) { // sublayers always written after props
      Enumeration e = tabLayers.elements();
      while (e.hasMoreElements()) {
        writeLayer(out, (Vector)e.nextElement(), LOCAL_COORDINATES);
      }
    }
  }

  /**
   * Subpanel count is applied before subpanel index, following key order, and the labels come
   * last.
   */
  private Object readCardPanelProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    LOCardPanel cardPanel = (LOCardPanel)bean;
    Object[] props = new Object[kCardPanelKeys.length];
    Object input = readProperties(in, kCardPanelKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      cardPanel.setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof String)
      cardPanel.setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((MWGroupbox)cardPanel).setStyle(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      cardPanel.setSubpanelCount(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      cardPanel.setSubpanelIndex(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof String[])
      cardPanel.setLabels((String[])props[i]);
    return input;
  }

  /**
   * Serves both LOTable and LOArrayView; callbacks and the variable name are filled in only for
   * those classes, and only an array view has a variable name.
   */
  private void writeTableProperties(ObjectOutputStream out, LOControlWrapper wrapper, boolean baseCoords)
      throws IOException {
    MWTable bean = (MWTable)wrapper.getControl();
    Object[] props = new Object[kTableKeys.length];
    // store in order that keys array is declared
    int j = 0;
    Font font = bean.getFont();
    if (font != null && font.equals(ControlFactory.getDefaultFont()))
      font = null;
    Rectangle bounds = bean.getBounds();
    if (baseCoords && wrapper.getParent() != null) {
      Point basePair = wrapper.getBaseLocation();
      bounds.setLocation(basePair.x, basePair.y);
    }
    String[] callbacks = null;
    String variableName = null;
    // An empty callback array becomes null so the events key is omitted, as with the other
    // controls.
    if (bean instanceof LOTable) {
      callbacks = ((LOTable)bean).getEvents().getCallbacks();
      if (callbacks.length == 0)
        callbacks = null;
    } else if (bean instanceof LOArrayView) {
      callbacks = ((LOArrayView)bean).getEvents().getCallbacks();
      if (callbacks.length == 0)
        callbacks = null;
      variableName = ((ArrayView)bean).getVariableName();
    }

    // Numeric and Boolean options are always written; the table-style colors and font are written
    // only when non-null.
    props[j++] = bounds;
    props[j++] = bean.getName();
    props[j++] = Integer.valueOf(bean.getBorderStyle());
    props[j++] = Integer.valueOf(bean.getFirstColumn());
    props[j++] = Integer.valueOf(bean.getFirstRow());
    // Column Options
    props[j++] = Integer.valueOf(((Options)bean.getColumnOptions()).getAutoLabel());
    props[j++] = Integer.valueOf(bean.getColumnOptions().getDefaultWidth());
    props[j++] = Integer.valueOf(bean.getColumnOptions().getHeaderHeight());
    props[j++] = Boolean.valueOf(((Options)bean.getColumnOptions()).isHeaderSelectable());
    props[j++] = Boolean.valueOf(((Options)bean.getColumnOptions()).isHeaderVisible());
    props[j++] = Boolean.valueOf(((Options)bean.getColumnOptions()).isMovable());
    props[j++] = Boolean.valueOf(((Options)bean.getColumnOptions()).isResizable());
    // Row Options
    props[j++] = Integer.valueOf(((Options)bean.getRowOptions()).getAutoLabel());
    props[j++] = Integer.valueOf(bean.getRowOptions().getDefaultHeight());
    props[j++] = Integer.valueOf(bean.getRowOptions().getHeaderWidth());
    props[j++] = Boolean.valueOf(((Options)bean.getRowOptions()).isHeaderSelectable());
    props[j++] = Boolean.valueOf(((Options)bean.getRowOptions()).isHeaderVisible());
    props[j++] = Boolean.valueOf(((Options)bean.getRowOptions()).isMovable());
    props[j++] = Boolean.valueOf(((Options)bean.getRowOptions()).isResizable());
    // Horizontal Scrollbar Options
    props[j++] = Integer.valueOf(bean.getHScrollbarOptions().getMode());
    props[j++] = Boolean.valueOf(bean.getHScrollbarOptions().isOverlappingHeader());
    props[j++] = Integer.valueOf(bean.getHScrollbarOptions().getVisibility());
    // Vertical Scrollbar Options
    props[j++] = Integer.valueOf(bean.getVScrollbarOptions().getMode());
    props[j++] = Boolean.valueOf(bean.getVScrollbarOptions().isOverlappingHeader());
    props[j++] = Integer.valueOf(bean.getVScrollbarOptions().getVisibility());
    // Selection Options
    props[j++] = Integer.valueOf(bean.getSelectionOptions().getMode());
    props[j++] = Integer.valueOf(bean.getSelectionOptions().getSelectBy());
    // Table Style
    props[j++] = bean.getTableStyle().getBackground();		// Color
    props[j++] = Boolean.valueOf(bean.getTableStyle().isEditable());	// boolean
    props[j++] = bean.getTableStyle().getFont();		// Font
    props[j++] = bean.getTableStyle().getForeground();		// Color
    props[j++] = Integer.valueOf(bean.getTableStyle().getHAlignment());	// Constant
    props[j++] = bean.getTableStyle().getHGridColor();		// Color
    props[j++] = Boolean.valueOf(bean.getTableStyle().isHGridVisible());		// boolean
    props[j++] = Integer.valueOf(bean.getTableStyle().getVAlignment());	// Constant
    props[j++] = bean.getTableStyle().getVGridColor();		// Color
    props[j++] = Boolean.valueOf(bean.getTableStyle().isVGridVisible());
    props[j++] = callbacks;
    props[j++] = variableName;
    writeProperties(out, kTableKeys, props);
  }

  /**
   * Applies every option slot in kTableKeys order on the built table; events go to whichever of
   * LOTable or LOArrayView the object is, and the variable name only to an LOArrayView.
   */
  private Object readTableProperties(ObjectInputStream in, Object bean, Point overallBaseOffset)
      throws ClassNotFoundException, OptionalDataException, IOException, LayoutFormatException {
    MWTable table = (MWTable)bean;
    Object[] props = new Object[kTableKeys.length];
    Object input = readProperties(in, kTableKeys, props);
    if (props[0] == null)
      throw new LayoutFormatException(LayoutEditor.sLayoutBundle.getString("error.missing_property_bounds"));
    int i = 0;
    // Bounds, like every setter below, is applied through the Table type.
    if (props[i] != null && props[i] instanceof Rectangle) {
      Rectangle rect = (Rectangle)props[i];
      if (overallBaseOffset != null)
        rect.translate(overallBaseOffset.x, overallBaseOffset.y);
      ((Table)table).setBounds(rect);
    }
    ++i;
    if (props[i] != null && props[i] instanceof String)
      ((Table)table).setName((String)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).setBorderStyle(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).setFirstColumn(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).setFirstRow(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Options)((Table)table).getColumnOptions()).setAutoLabel(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getColumnOptions().setDefaultWidth(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getColumnOptions().setHeaderHeight(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Options)((Table)table).getColumnOptions()).setHeaderSelectable(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Options)((Table)table).getColumnOptions()).setHeaderVisible(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Options)((Table)table).getColumnOptions()).setMovable(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Options)((Table)table).getColumnOptions()).setResizable(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Options)((Table)table).getRowOptions()).setAutoLabel(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getRowOptions().setDefaultHeight(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getRowOptions().setHeaderWidth(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Options)((Table)table).getRowOptions()).setHeaderSelectable(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Options)((Table)table).getRowOptions()).setHeaderVisible(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Options)((Table)table).getRowOptions()).setMovable(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Options)((Table)table).getRowOptions()).setResizable(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getHScrollbarOptions().setMode(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Table)table).getHScrollbarOptions().setOverlappingHeader(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getHScrollbarOptions().setVisibility(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getVScrollbarOptions().setMode(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Table)table).getVScrollbarOptions().setOverlappingHeader(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getVScrollbarOptions().setVisibility(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getSelectionOptions().setMode(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getSelectionOptions().setSelectBy(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Color)
      ((Table)table).getTableStyle().setBackground((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Table)table).getTableStyle().setEditable(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Font)
      ((Table)table).getTableStyle().setFont((Font)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Color)
      ((Table)table).getTableStyle().setForeground((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getTableStyle().setHAlignment(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Color)
      ((Table)table).getTableStyle().setHGridColor((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Table)table).getTableStyle().setHGridVisible(((Boolean)props[i]).booleanValue());
    ++i;
    if (props[i] != null && props[i] instanceof Integer)
      ((Table)table).getTableStyle().setVAlignment(((Integer)props[i]).intValue());
    ++i;
    if (props[i] != null && props[i] instanceof Color)
      ((Table)table).getTableStyle().setVGridColor((Color)props[i]);
    ++i;
    if (props[i] != null && props[i] instanceof Boolean)
      ((Table)table).getTableStyle().setVGridVisible(((Boolean)props[i]).booleanValue());
    ++i;
    // A stored callback array is ignored when the table is neither an LOTable nor an LOArrayView.
    if (props[i] != null && props[i] instanceof String[]) {
      if (table instanceof LOTable)
        ((LOTable)table).setEvents(new LOEvents(table, (String[])props[i]));
      else if (table instanceof LOArrayView)
        ((LOArrayView)table).setEvents(new LOEvents(table, (String[])props[i]));
      }
    ++i;
    if (props[i] != null && props[i] instanceof String) {
      if (table instanceof LOArrayView)
        ((LOArrayView)table).setVariableName((String)props[i]);
      }
    return input;
  }

  /**
   * Writes a key/value pair only for non-null slots, in key-array order; a null therefore stands
   * for "use the default" and is never written.
   */
  private void writeProperties(ObjectOutputStream out, String[] keys, Object data[]) throws IOException {
    for (int i = 0; i < keys.length; i++) {
      if (data[i] != null ) {
        out.writeObject(keys[i]);
        out.writeObject(data[i]);
      }
    }
  }
  
  /**
   * Fills data from key/value pairs until a non-String object appears, which must be ControlEnd or
   * a LayerMarker and is returned. A ControlEnd is consumed here, so callers must not read it
   * again.
   */
  private Object readProperties(ObjectInputStream in, String[] keys, Object data[])
      throws ClassNotFoundException, OptionalDataException, IOException,LayoutFormatException { // store in order of keys array
    Object input;
    while ((input = in.readObject()) instanceof String) {
      String key = (String)input;
      Object value = in.readObject();
      storeValue(key, value, keys, data);
    }
    // Any other terminator, such as LayerEnd or a ControlMarker, fails the load with the object
    // named in the message.
    if (!(input instanceof ControlEnd) && !(input instanceof LayerMarker)) {
      Object[] args = { input };
      throw new LayoutFormatException(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.expected_string"), args));
    }
    return input;
  }

  /**
   * Puts the value in the slot whose key matches case-insensitively; a repeated key overwrites the
   * earlier value, and an unknown key only logs a warning.
   */
  private void storeValue(String key, Object value, String[] keys, Object data[]) {
    for (int i = 0; i < keys.length; i++) {
      if (key.equalsIgnoreCase(keys[i])) {
        data[i] = value;
        return;
      }
    }
    Object[] args = { key };
    warning(MessageFormat.format(LayoutEditor.sLayoutBundle.getString("warning.unknown_property"), args));
  }

  /**
   * Appends the marker and its bean as two adjacent entries, so a marker always sits at an even
   * index with its bean right after it.
   */
  private synchronized void addMarker(ControlMarker marker, Object bean) {
    fMarkerTable.addElement(marker);
    fMarkerTable.addElement(bean);
  }

  /**
   * Uses Vector.indexOf, which compares with equals, and returns the entry before the first match.
   * With the table [m1, b1, m2, b2], asking for b2 finds index 3 and returns m2.
   */
  private ControlMarker findMarker(Object bean) {
    int j = fMarkerTable.indexOf(bean);
    if (j != -1) {
      return (ControlMarker)fMarkerTable.elementAt(j - 1);
    } else {
      return null;
    }
  }

  /**
   * Inverse lookup: the entry after the first match. With [m1, b1, m2, b2], asking for m1 finds
   * index 0 and returns b1.
   */
  private Object findObject(ControlMarker marker) {
    int j = fMarkerTable.indexOf(marker);
    if (j != -1) {
      return fMarkerTable.elementAt(j + 1);
    } else {
      return null;
    }
  }
  
  /**
   * Serializes the object into a fresh byte array. On any exception it prints a message and
   * returns null, which writeBeanProperties records as length 0.
   */
  private byte[] objectToByteArray(Object o) {
    byte[] buffer = null;
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    try {
      new ObjectOutputStream(bo).writeObject(o);
      buffer = bo.toByteArray();
    } catch (Exception _e) {
      Object[] args = { o };
      String string = MessageFormat.format(LayoutEditor.sLayoutBundle.getString("error.couldnotserializebean"), args);
      System.out.println(string);
      System.out.println("    " + _e);
    } finally {
      try { bo.close(); } catch (IOException _e) {};
    }
    return buffer;
  }

  /**
   * Deserializes with classes resolved through SimpleClassLoader.ourLoader. Any exception is
   * printed and gives null, so readBeanProperties inserts nothing for that bean.
   */
  private Object byteArrayToObject(byte[] o) {
    Object buffer = null;
    ByteArrayInputStream bi = new ByteArrayInputStream(o);
    try {
      buffer = (new ObjectInputStreamLoader(bi, SimpleClassLoader.ourLoader)).readObject();
    } catch (Exception _e) {
      System.out.println(LayoutEditor.sLayoutBundle.getString("error.couldnotdeserializebean"));
      System.out.println("    " + _e);
    } finally {
      try { bi.close(); } catch (IOException _e) {};
    }
    return buffer;
  }

  /**
   * Wraps the bean for its type and adds it to the owner, then forces a layout pass on controls
   * that report they need one.
   */
  private static LOControlWrapper insertControl(int type, Object bean,
                                                LOWrapperOwner wrapperOwner, boolean baseCoords) {
    LOControlWrapper wrapper = LOControlWrapper.buildWrapper(type, bean);
    // Position -2 is used only for enclosable wrappers read in base coordinates; every other
    // insertion, here and in the two methods below, uses -1.
    if (baseCoords && wrapper.isEnclosable()) {
      // enclosable controls read in base coordinates are added with index -2
      wrapperOwner.addWrapper(wrapper, -2);
    } else {
      wrapperOwner.addWrapper(wrapper, -1);
    }
    
    // Here the control is treated as a Container so LayoutArea can lay out its children.
    if (wrapper.getNeedsLayout()) {
      Container parent = (Container)wrapper.getControl();
      LayoutArea.forceLayout(parent);
    }
    return wrapper;
  }

  /**
   * The wrapper's control takes the given bounds before it is added, since these bounds come from
   * the stream rather than from the bean.
   */
  private static LOControlWrapper insertInvisibleBean(int type, Object bean, LOWrapperOwner wrapperOwner, Rectangle bounds) {
    LOControlWrapper wrapper = LOControlWrapper.buildWrapper(type, bean);
    wrapper.getControl().setBounds(bounds);
    wrapperOwner.addWrapper(wrapper, -1);
    return wrapper;
  }

  /**
   * Creates a glue wrapper only when the owner has wrappers for both the glue's source and target
   * beans; otherwise returns null and adds nothing.
   */
  static LOControlWrapper insertGlue(EventGlue bean, LOWrapperOwner wrapperOwner) {
    LOControlWrapper wrapper = null, source, target;
    source = wrapperOwner.findWrapper(bean.getSource());
    target = wrapperOwner.findWrapper(bean.getTarget());
    if (source != null && target != null) {
      wrapper = new LOGlueWrapper(bean, source, target);
      wrapperOwner.addWrapper(wrapper, -1);
    }
    return wrapper;
  }

  /**
   * Warnings go to standard output only; loading continues.
   */
  private static void warning(String message) {
    System.out.println(message);
  }
}
