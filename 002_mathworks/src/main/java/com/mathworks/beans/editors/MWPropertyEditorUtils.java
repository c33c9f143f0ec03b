package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditor;

/**
 * The <code>MWPropertyEditorUtils</code> class contains a number of static methods
 * that facilitate getting at aspects of the <code>MWPropertyEditor</code>
 * functionality that fall below the level of those provided by
 * <code>PropertyEditor</code>.
 */
public class MWPropertyEditorUtils
{
    /**
     * Tells whether the property editor is expandable.  If either it is
     * <code>CompoundPropertyEditor</code> or an instance of
     * <code>MWPropertyEditor</code> with a <code>canExpand</code> method
     * returning <code>true</code>, <code>canExpand</code> will return
     * <code>true</code>.
     */
    public static boolean canExpand(PropertyEditor pe) {
	// A CompoundPropertyEditor counts as expandable without being asked; an MWPropertyEditor only
	// if its canExpand returns true.
	boolean canExpand = false;
        if ( pe instanceof CompoundPropertyEditor
	     || (pe instanceof MWPropertyEditor && 
		 ((MWPropertyEditor)pe).canExpand()) )
	    canExpand = true;
	return canExpand;
    }

    /**
     * If <code>pe</code> is an <code>MWPropertyEditor</code>, passes the
     * edit object down to it.  Otherwise does no work.
     */
    public static void setEditObject(PropertyEditor pe, Object editObject) {
        // Editors of any other type never see the edit object.
        if (pe instanceof MWPropertyEditor)
	    ((MWPropertyEditor)pe).setEditObject(editObject);
    }

    /**
     * Returns the value held by <code>pe</code>.  If <code>pe</code>
     * is a <code>CompoundPropertyEditor</code>, returns the result of
     * its <code>getIntrospectableValue</code> method.  If it is an
     * <code>MWPropertyEditor</code>, returns the result of its
     * <code>getIntrospectableValue</code> method.  If it is just a
     * <code>PropertyEditor</code>, returns the result of its
     * <code>getValue</code> method.
     */
    public static Object getIntrospectableValue(PropertyEditor pe) {
	Object intro = null;
	// The CompoundPropertyEditor check comes first, so an editor that is both types goes through
	// the compound path. A null pe yields null.
	if (pe instanceof CompoundPropertyEditor)
	    intro = ((CompoundPropertyEditor)pe).getIntrospectableValue();
	else if (pe instanceof MWPropertyEditor)
	    intro = ((MWPropertyEditor)pe).getIntrospectableValue();
	else if (pe != null)
	    intro = pe.getValue();
	return intro;
    }
    /**
     * Sets a value to be contained by this property editor. If
     * <code>pe</code> is a <code>CompoundPropertyEditor</code>, calls
     * its <code>setIntrospectableValue</code> method.  If it is an
     * <code>MWPropertyEditor</code>, calls its
     * <code>setIntrospectableValue</code> method.  If it is just a
     * <code>PropertyEditor</code>, calls its
     * <code>setValue</code> method.
     */
    public static void setIntrospectableValue(PropertyEditor pe, Object newValue) {
	// Same precedence as getIntrospectableValue. A null pe is ignored.
	if (pe instanceof CompoundPropertyEditor)
	    ((CompoundPropertyEditor)pe).setIntrospectableValue(newValue);
	else if (pe instanceof MWPropertyEditor)
	    ((MWPropertyEditor)pe).setIntrospectableValue(newValue);
	else if (pe != null)
	    pe.setValue(newValue);
    }

    /**
     * Returns <code>true</code> if the property editor allows direct
     * in-place editing of its property.
     */
    public static boolean supportsInPlaceEditing(PropertyEditor pe) {
	boolean support = false;
	// Plain PropertyEditors never support in-place editing.
	if (pe instanceof MWPropertyEditor)
	    support = ((MWPropertyEditor)pe).supportsInPlaceEditing();
	return support;
    }

    /**
     * Returns <code>true</code> if the property can be meaningfully
     * directly edited as a whole.  If <code>pe</code> is a
     * <code>CompoundPropertyEditor</code>, returns the result of its
     * <code>isTopLevelEditable</code> method.  If it is an
     * <code>MWPropertyEditor</code> with the <code>canExpand</code> 
     * method returning <code>false</code>, or if it is not an
     * <code>MWPropertyEditor</code> at all, returns <code>true</code>.
     * Otherwise, returns the result of the
     * <code>isTopLevelEditable</code> method of the
     * <code>MWPropertyEditor</code>.
     */
    public static boolean isTopLevelEditable(PropertyEditor pe) {
	boolean editable = true;
	// An MWPropertyEditor that cannot expand is editable without its own isTopLevelEditable being
	// asked. Compound editors are handled first, so canExpand here only reflects the
	// MWPropertyEditor answer.
	if (pe instanceof CompoundPropertyEditor)
	    editable = ((CompoundPropertyEditor)pe).isTopLevelEditable();
	else if (pe instanceof MWPropertyEditor && canExpand(pe))
	    editable = ((MWPropertyEditor)pe).isTopLevelEditable();
	return editable;
    }

    /**
     * Tells whether the property editor is applyable.  If it is an
     * instance of <code>ApplyPropertyEditor</code>, returns
     * <code>true</code>.  If it is an instance of
     * <code>ApplyPropertyEditorNew</code>, returns the result of its
     * <code>isAppliable</code> method.  If it is an instance of
     * <code>MWPropertyEditor</code>, returns the result of its
     * <code>canApply</code> method.
     */
    public static boolean canApply(PropertyEditor pe) {
	boolean canApply = false;
	// The order decides the result when an editor implements several types. ApplyPropertyEditor
	// always wins with true, before isAppliable or canApply are asked.
	if (pe instanceof ApplyPropertyEditor) {
	    canApply = true;
	} else if (pe instanceof ApplyPropertyEditorNew) {
	    canApply = ((ApplyPropertyEditorNew)pe).isAppliable();
	} else if (pe instanceof MWPropertyEditor) {
	    canApply = ((MWPropertyEditor)pe).canApply();
	}
	return canApply;
    }

    /**
     * Applies edits made by the editor to the object being edited.
     * Has no effect for editors that don't support apply.
     */
    public static void apply(PropertyEditor pe) {
	// Dispatch follows the same order as canApply, but canApply is not consulted. An
	// ApplyPropertyEditorNew is applied even when isAppliable is false.
	if (pe instanceof ApplyPropertyEditor) {
	    ((ApplyPropertyEditor)pe).apply();
	} else if (pe instanceof ApplyPropertyEditorNew) {
	    ((ApplyPropertyEditorNew)pe).apply();
	} else if (pe instanceof MWPropertyEditor) {
	    ((MWPropertyEditor)pe).apply();
	}
    }

    /**
     * Returns the icon by which the property editor wants to be
     * represented.  Returns null if the editor does not provide icons.
     */
    public static Image getIcon(PropertyEditor pe) {
	Image img = null;
	// EnhancedPropertyEditor takes precedence over MWPropertyEditor here and in setFrame,
	// hasAttachedData, getDataKey and setData.
	if (pe instanceof EnhancedPropertyEditor) {
	    img = ((EnhancedPropertyEditor)pe).getIcon();
	} else if (pe instanceof MWPropertyEditor) {
	    img = ((MWPropertyEditor)pe).getIcon();
	}
	return img;
    }

    /**
     * Sets the frame associated with the property editor.
     */
    public static void setFrame(PropertyEditor pe, Frame frame) {
	if (pe instanceof EnhancedPropertyEditor) {
	    ((EnhancedPropertyEditor)pe).setFrame(frame);
	} else if (pe instanceof MWPropertyEditor) {
	    ((MWPropertyEditor)pe).setFrame(frame);
	}
    }

    /**
     * Returns true if the editor has special data associated with it.
     */
    public static boolean hasAttachedData(PropertyEditor pe) {
	boolean hasData = false;
	// Editors of neither type report no attached data, so setData is never expected for them.
	if (pe instanceof EnhancedPropertyEditor) {
	    hasData = ((EnhancedPropertyEditor)pe).hasAttachedData();
	} else if (pe instanceof MWPropertyEditor) {
	    hasData = ((MWPropertyEditor)pe).hasAttachedData();
	}
	return hasData;
    }
		   
    /**
     * Returns a key naming the expected format and contents of 
     * the attached data.
     */
    public static String getDataKey(PropertyEditor pe) {
	String key = null;
	// Null for editors of neither type.
	if (pe instanceof EnhancedPropertyEditor) {
	    key = ((EnhancedPropertyEditor)pe).getDataKey();
	} else if (pe instanceof MWPropertyEditor) {
	    key = ((MWPropertyEditor)pe).getDataKey();
	}
	return key;
    }

    /**
     * Sets the object to be associated with the property
     * editor; the interpretation of this data is up to the
     * <code>PropertyEditor</code> object.
     */
    public static void setData(PropertyEditor pe, Object data) {
	if (pe instanceof EnhancedPropertyEditor) {
	    ((EnhancedPropertyEditor)pe).setData(data);
	} else if (pe instanceof MWPropertyEditor) {
	  ((MWPropertyEditor)pe).setData(data);
	}
    }

}
