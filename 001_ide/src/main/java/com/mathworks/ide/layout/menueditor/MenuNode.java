/*
 * Models one node of a menu tree that mirrors a menu object, keeping its type, numeric handle,
 * parent and child nodes. Getters fill the Tag, Callback, Label, Separator and Checked fields from
 * the menu object once, on first use. Setters act only when a value changes: they write the new
 * value back as a property and send command 1002 to the command target. setTarget must therefore
 * be called before any setter changes a value.
 */
package com.mathworks.ide.layout.menueditor;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.command.MWCommandTarget;

import java.util.Vector;

public class MenuNode {
    /**
     * Node type codes; NUM_TYPES is the count of codes 0 to 2.
     */
    public static final int ROOT = 0;
    public static final int UIMENU = 1;
    public static final int UICONTEXTMENU = 2;
    public static final int NUM_TYPES = 3;

    private MWCommandTarget fTarget;

    private int fType;
    private double fHandle;
    private UDDObject fMenu;
    /**
     * Becomes true on the first getter call and never resets, so later property changes made
     * outside this node are not read back.
     */
    private boolean fValuesCached;
    private String fLabel, fTag, fCallback;
    private boolean fChecked, fSeparator;
    private MenuNode fParent;
    private Vector fChildren;

    /**
     * menu may be null; the getters then return the field defaults, null strings and false.
     */
    public MenuNode(int type, double handle, UDDObject menu) {
        fType = type;
        fHandle = handle;
        fMenu = menu;
        fParent = null;
        fChildren = new Vector();
    }

    /**
     * Builds the root node, with handle 0 and no menu object.
     */
    public MenuNode() {
        this(ROOT, 0, null);
    }

    /**
     * A null child is ignored, and duplicates are not checked, so adding the same child twice
     * stores it twice.
     */
    public void addChild(MenuNode child) {
        if (child != null) { 
            fChildren.addElement(child);
            child.setParent(this);
        }
    }

    public double getHandle() {
        return fHandle;
    }

    public int getType() {
        return fType;
    }

    public String getLabel() {
        cacheValues();
        return fLabel;
    }

    /**
     * newLabel must be non-null because equals is called on it; if the cache was never filled,
     * fLabel is null and any label counts as a change.
     */
    public void setLabel(String newLabel) {
        if (!newLabel.equals(fLabel)) {
            fLabel = newLabel;
            if (fMenu != null) { 
                fMenu.setPropertyValue("Label", newLabel);
            }
            fTarget.doCommand(1002);
        }
    }

    public String getTag() {
        cacheValues();
        return fTag;
    }

    public void setTag(String newTag) {
        if (!newTag.equals(fTag)) { 
            fTag = newTag;
            if (fMenu != null) { 
                fMenu.setPropertyValue("Tag", newTag);
            }
            fTarget.doCommand(1002);
        }
    }

    public String getCallback() {
        cacheValues();
        return fCallback;
    }

    public void setCallback(String newCallback) {
        if (!newCallback.equals(fCallback)) { 
            fCallback = newCallback;
            if (fMenu != null) { 
                fMenu.setPropertyValue("Callback", newCallback);
            }
            fTarget.doCommand(1002);
        }
    }

    public boolean getSeparator() {
        cacheValues();
        return fSeparator;
    }

    public void setSeparator(boolean newSeparator) {
        if (fSeparator != newSeparator) { 
            fSeparator = newSeparator;
            if (fMenu != null) { 
                // Separator is stored as Integer 1 or 0, and cacheValues reads it back as true
                // only when it equals 1.
                Integer sepInt = (newSeparator == true) ? new Integer(1) : new Integer(0);
                fMenu.setPropertyValue("Separator", sepInt);
            }
            fTarget.doCommand(1002);
        }
    }

    public boolean getChecked() {
        cacheValues();
        return fChecked;
    }

    public void setChecked(boolean newChecked) {
        if (fChecked != newChecked) { 
            fChecked = newChecked;
            if (fMenu != null) { 
                Integer chkInt = (newChecked == true) ? new Integer(1) : new Integer(0);
                fMenu.setPropertyValue("Checked", chkInt);
            }
            fTarget.doCommand(1002);
        }
    }

    void setTarget(MWCommandTarget target) {
        fTarget = target;
    }

    protected Vector getChildren() {
        return fChildren;
    }

    /**
     * Tag and Callback are read for any node that has a menu object, but Label, Separator and
     * Checked are read only for UIMENU nodes. A property that is not of the expected class leaves
     * its field unchanged.
     */
    private void cacheValues() {
        if (!fValuesCached) { 
            fValuesCached = true;
            if (fMenu != null) { 
                Object value = fMenu.getPropertyValue("Tag");
                if (value instanceof String) {
                    fTag = (String)value;
                }
                value = fMenu.getPropertyValue("Callback");
                if (value instanceof String) { 
                    fCallback = (String)value;
                }
                if (getType() == UIMENU) { 
                    value = fMenu.getPropertyValue("Label");
                    if (value instanceof String) {
                        fLabel = (String)value;
                    }
                    value = fMenu.getPropertyValue("Separator");
                    if (value instanceof Integer) {
                        fSeparator = (((Integer)value).intValue() == 1);
                    }
                    value = fMenu.getPropertyValue("Checked");
                    if (value instanceof Integer) {
                        fChecked = (((Integer)value).intValue() == 1);
                    }
                }
            }
        }
    }

    /**
     * True for a direct child of the ROOT node, that is a top-level menu; the root itself has no
     * parent and returns false.
     */
    boolean isRoot() {
        return (fParent != null && fParent.getType() == ROOT);
    }

    private void setParent(MenuNode parent) {
        fParent = parent;
    }
}
