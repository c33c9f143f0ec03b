package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.editors.DynamicBeanInfo;
import com.mathworks.ide.layout.LayoutEditor;
import com.mathworks.ide.layout.RuntimeArea;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Holds one optional MCallback per event method of a component and attaches each one through the
 * component's bean event sets. Slot indexes, NAMES and LISTENER_CLASS must stay aligned.
 */
public class LOEvents implements DynamicBeanInfo {
    private Component fComponent;
    private MCallback[] fCallbacks;

    /**
     * Slot indexes into fCallbacks, NAMES and LISTENER_CLASS; each value must equal the position
     * of its entry in both arrays.
     */
    static final int ACTION = 0;
    static final int MOUSE_PRESSED = 1;
    static final int MOUSE_RELEASED = 2;
    static final int MOUSE_CLICKED = 3;
    static final int MOUSE_ENTERED = 4;
    static final int MOUSE_EXITED = 5;
    static final int MOUSE_MOVED = 6;
    static final int MOUSE_DRAGGED = 7;
    static final int ITEM_STATE_CHANGED = 8;
    static final int ADJUSTMENT_VALUE_CHANGED = 9;
    static final int VALUE_CHANGED = 10;
    static final int TEXT_VALUE_CHANGED = 11;
    static final int FOCUS_GAINED = 12;
    static final int FOCUS_LOST = 13;

    /**
     * Slot count; must equal the length of NAMES and LISTENER_CLASS.
     */
    static final int ALL_CALLBACKS = 14;

    /**
     * These are the listener method names and also property names. Each needs a matching get/set
     * pair in this class, e.g. "mousePressed" needs getMousePressed and setMousePressed, or
     * property() fails.
     */
    static final String NAMES[] = {
        "actionPerformed",
        "mousePressed",
        "mouseReleased",
        "mouseClicked",
        "mouseEntered",
        "mouseExited",
        "mouseMoved",
        "mouseDragged",
        "itemStateChanged",
        "adjustmentValueChanged",
        "valueChanged",
        "textValueChanged",
        "focusGained",
        "focusLost"
    };

    private static final Class kBeanClass = LOEvents.class;

    /**
     * Listener type per slot. Slots 1–5 share MouseListener, 6–7 MouseMotionListener and 12–13
     * FocusListener.
     */
    static final Class LISTENER_CLASS[] = {
        java.awt.event.ActionListener.class,
        java.awt.event.MouseListener.class,
        java.awt.event.MouseListener.class,
        java.awt.event.MouseListener.class,
        java.awt.event.MouseListener.class,
        java.awt.event.MouseListener.class,
        java.awt.event.MouseMotionListener.class,
        java.awt.event.MouseMotionListener.class,
        java.awt.event.ItemListener.class,
        java.awt.event.AdjustmentListener.class,
        com.mathworks.mwt.table.ValueListener.class,
        java.awt.event.TextListener.class,
        java.awt.event.FocusListener.class,
        java.awt.event.FocusListener.class
    };

    /** Create a new set of events for an object. */
    public LOEvents(Component component) {
        fComponent = component;
        // All slots start empty; nothing is attached to the component until wireEvents or a setter
        // runs.
        fCallbacks = new MCallback[ALL_CALLBACKS];

        for (int i = 0; i < fCallbacks.length; i++) {
            fCallbacks[i] = null;
        }
    }

    /**
     * Create a new set of events for an object with a specified collection of callbacks.
     **/
    public LOEvents(Component component, String[] callbacks) {
        this(component);
        // Callbacks are recorded but not attached; the owner must call wireEvents.
        setCallbacks(callbacks);
    }

    public String getFunctionName() {
        // Null when the component has no RuntimeArea ancestor.
        Component ra = getEnclosingRuntimeArea(fComponent);
        return (ra != null ? ra.getName() : null);
    }

    LayoutEditor getLayoutEditor() {
        LayoutEditor le = null;
        RuntimeArea ra = getEnclosingRuntimeArea(fComponent);

        if (ra != null) {
            le = ra.getLayoutEditor();
        }
        
        return le;
    }
    
    private RuntimeArea getEnclosingRuntimeArea(Component component) {
        RuntimeArea ra = null;
        // The search starts at the parent, so a component that is itself a RuntimeArea is not
        // returned. A null component gives null.
        Component parent = (component != null ? component.getParent() : null);

        while (parent != null && !(parent instanceof RuntimeArea)) {
            parent = parent.getParent();
        }
        
        if (parent != null) {
            ra = (RuntimeArea) parent;
        }
        
        return ra;
    }
    
    public String getComponentName() {
        // Requires a non-null component.
        return fComponent.getName();
    }
    
    /**
     * Set the collection of callbacks to match a given list of callback functions. All previously active callbacks
     * will be deactivated.
     **/
    public void setCallbacks(String[] callbacks) {
        // Detach first, while the old callback objects are still in the slots, because removal
        // must pass the same object that was added.
        unwireEvents();
        
        // A null list only detaches; the old entries stay in their slots.
        if (callbacks != null) {
            for (int i = 0; i < fCallbacks.length; i++) {
                fCallbacks[i] = null;
                
                // Unknown names are ignored, a name listed twice fills its slot once, and elements
                // must not be null. New callbacks are recorded but not attached here.
                for (int j = 0; j < callbacks.length; j++) {
                    if (callbacks[j].equals(NAMES[i])) {
                        fCallbacks[i] = new MCallback(this, NAMES[i]);
                    }
                }
            }
        }
    }
    
    /** Get the set of callback names for all active callbacks for this LOEvents object. */
    public String[] getCallbacks() {
        Vector vector = new Vector();
        
        // The result follows slot order, not input order, and leaves out empty slots and callbacks
        // that report inactive.
        for (int i = 0; i < fCallbacks.length; i++) {
            if (fCallbacks[i] != null && fCallbacks[i].isActive()) {
                vector.addElement(fCallbacks[i].getName());
            }
        }
        
        String[] callbacks = new String[vector.size()];
        
        for (int i = 0; i < callbacks.length; i++) {
            callbacks[i] = (String) vector.elementAt(i);
        }
        return callbacks;
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setActionPerformed(MCallback callback) {
        // Order matters: detach the old callback before the slot is overwritten, since unwiring
        // removes the object held in the slot. Then bind, name and attach the new one. A null
        // callback throws at setEvents after the old one is already detached. The other setters
        // follow the same order.
        unwireCallback(ACTION);
        fCallbacks[ACTION] = callback;
        fCallbacks[ACTION].setEvents(this);
        fCallbacks[ACTION].setName(NAMES[ACTION]);
        wireCallback(ACTION);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getActionPerformed() {
        return fCallbacks[ACTION];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setMousePressed(MCallback callback) {
        unwireCallback(MOUSE_PRESSED);
        fCallbacks[MOUSE_PRESSED] = callback;
        fCallbacks[MOUSE_PRESSED].setEvents(this);
        fCallbacks[MOUSE_PRESSED].setName(NAMES[MOUSE_PRESSED]);
        wireCallback(MOUSE_PRESSED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getMousePressed() {
        return fCallbacks[MOUSE_PRESSED];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setMouseReleased(MCallback callback) {
        unwireCallback(MOUSE_RELEASED);
        fCallbacks[MOUSE_RELEASED] = callback;
        fCallbacks[MOUSE_RELEASED].setEvents(this);
        fCallbacks[MOUSE_RELEASED].setName(NAMES[MOUSE_RELEASED]);
        wireCallback(MOUSE_RELEASED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getMouseReleased() {
        return fCallbacks[MOUSE_RELEASED];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setMouseClicked(MCallback callback) {
        unwireCallback(MOUSE_CLICKED);
        fCallbacks[MOUSE_CLICKED] = callback;
        fCallbacks[MOUSE_CLICKED].setEvents(this);
        fCallbacks[MOUSE_CLICKED].setName(NAMES[MOUSE_CLICKED]);
        wireCallback(MOUSE_CLICKED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getMouseClicked() {
        return fCallbacks[MOUSE_CLICKED];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setMouseEntered(MCallback callback) {
        unwireCallback(MOUSE_ENTERED);
        fCallbacks[MOUSE_ENTERED] = callback;
        fCallbacks[MOUSE_ENTERED].setEvents(this);
        fCallbacks[MOUSE_ENTERED].setName(NAMES[MOUSE_ENTERED]);
        wireCallback(MOUSE_ENTERED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getMouseEntered() {
        return fCallbacks[MOUSE_ENTERED];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setMouseExited(MCallback callback) {
        unwireCallback(MOUSE_EXITED);
        fCallbacks[MOUSE_EXITED] = callback;
        fCallbacks[MOUSE_EXITED].setEvents(this);
        fCallbacks[MOUSE_EXITED].setName(NAMES[MOUSE_EXITED]);
        wireCallback(MOUSE_EXITED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getMouseExited() {
        return fCallbacks[MOUSE_EXITED];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setMouseMoved(MCallback callback) {
        unwireCallback(MOUSE_MOVED);
        fCallbacks[MOUSE_MOVED] = callback;
        fCallbacks[MOUSE_MOVED].setEvents(this);
        fCallbacks[MOUSE_MOVED].setName(NAMES[MOUSE_MOVED]);
        wireCallback(MOUSE_MOVED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getMouseMoved() {
        return fCallbacks[MOUSE_MOVED];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setMouseDragged(MCallback callback) {
        unwireCallback(MOUSE_DRAGGED);
        fCallbacks[MOUSE_DRAGGED] = callback;
        fCallbacks[MOUSE_DRAGGED].setEvents(this);
        fCallbacks[MOUSE_DRAGGED].setName(NAMES[MOUSE_DRAGGED]);
        wireCallback(MOUSE_DRAGGED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getMouseDragged() {
        return fCallbacks[MOUSE_DRAGGED];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setItemStateChanged(MCallback callback) {
        unwireCallback(ITEM_STATE_CHANGED);
        fCallbacks[ITEM_STATE_CHANGED] = callback;
        fCallbacks[ITEM_STATE_CHANGED].setEvents(this);
        fCallbacks[ITEM_STATE_CHANGED].setName(NAMES[ITEM_STATE_CHANGED]);
        wireCallback(ITEM_STATE_CHANGED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getItemStateChanged() {
        return fCallbacks[ITEM_STATE_CHANGED];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setAdjustmentValueChanged(MCallback callback) {
        unwireCallback(ADJUSTMENT_VALUE_CHANGED);
        fCallbacks[ADJUSTMENT_VALUE_CHANGED] = callback;
        fCallbacks[ADJUSTMENT_VALUE_CHANGED].setEvents(this);
        fCallbacks[ADJUSTMENT_VALUE_CHANGED].setName(NAMES[ADJUSTMENT_VALUE_CHANGED]);
        wireCallback(ADJUSTMENT_VALUE_CHANGED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getAdjustmentValueChanged() {
        return fCallbacks[ADJUSTMENT_VALUE_CHANGED];
    }
    
    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setValueChanged(MCallback callback) {
        unwireCallback(VALUE_CHANGED);
        fCallbacks[VALUE_CHANGED] = callback;
        fCallbacks[VALUE_CHANGED].setEvents(this);
        fCallbacks[VALUE_CHANGED].setName(NAMES[VALUE_CHANGED]);
        wireCallback(VALUE_CHANGED);
    }
    
    /** Get the callback for the specified method. */
    public MCallback getValueChanged() {
        return fCallbacks[VALUE_CHANGED];
    }

    /** Get the callback for the specified method. */
    public MCallback getTextValueChanged() {
        return fCallbacks[TEXT_VALUE_CHANGED];
    }

    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setTextValueChanged(MCallback callback) {
        unwireCallback(TEXT_VALUE_CHANGED);
        fCallbacks[TEXT_VALUE_CHANGED] = callback;
        fCallbacks[TEXT_VALUE_CHANGED].setEvents(this);
        fCallbacks[TEXT_VALUE_CHANGED].setName(NAMES[TEXT_VALUE_CHANGED]);
        wireCallback(TEXT_VALUE_CHANGED);
    }

    /** Get the callback for the specified method. */
    public MCallback getFocusGained() {
        return fCallbacks[FOCUS_GAINED];
    }

    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setFocusGained(MCallback callback) {
        unwireCallback(FOCUS_GAINED);
        fCallbacks[FOCUS_GAINED] = callback;
        fCallbacks[FOCUS_GAINED].setEvents(this);
        fCallbacks[FOCUS_GAINED].setName(NAMES[FOCUS_GAINED]);
        wireCallback(FOCUS_GAINED);
    }

    /** Get the callback for the specified method. */
    public MCallback getFocusLost() {
        return fCallbacks[FOCUS_LOST];
    }

    /**
     * Replace the callback for the specified method. If there was already a callback for that method, it will be
     * removed.
     **/
    public void setFocusLost(MCallback callback) {
        unwireCallback(FOCUS_LOST);
        fCallbacks[FOCUS_LOST] = callback;
        fCallbacks[FOCUS_LOST].setEvents(this);
        fCallbacks[FOCUS_LOST].setName(NAMES[FOCUS_LOST]);
        wireCallback(FOCUS_LOST);
    }

    /** Wire up this event collection with an object. */
    public void wireEvents() {
        // Empty slots and slots whose listener type the component does not offer are skipped
        // inside wireCallback.
        for (int i = 0; i < fCallbacks.length; i++) {
            wireCallback(i);
        }
    }

    /** Unwire this event collection from an object. */
    public void unwireEvents() {
        for (int i = 0; i < fCallbacks.length; i++) {
            unwireCallback(i);
        }
    }

    /**
     ** **********************************************************************
     ** Method: wireCallback
     ** Inputs: The index of the event method to wire up
     ** Purpose: Find the component's event set for the given callback's listener type and
     **          add the current callback to the component as a listener
     ** **********************************************************************
     **/
    private void wireCallback(int callback) {
        BeanInfo beaninfo = null;
        EventSetDescriptor eventlist[] = null;
        EventSetDescriptor eventset = null;
        int eventindex = -1;

        try {
            // Event sets come from the BeanInfo of the component's class, so an explicit BeanInfo
            // class decides which listener types can be wired.
            beaninfo = Introspector.getBeanInfo(fComponent.getClass());
            if (beaninfo != null) {
                eventlist = beaninfo.getEventSetDescriptors();
            }
            if (eventlist != null) {
                for (int i = 0; i < eventlist.length; i++) {
                    // Identity match on the listener interface, and the first matching event set
                    // wins. Mouse slots all go through the same add method, each with its own
                    // callback object.
                    if (eventlist[i].getListenerType() == LISTENER_CLASS[callback]) {
                        eventindex = i;
                        break;
                    }
                }

                if (eventindex > -1 && fCallbacks[callback] != null) {
                    Method meth = eventlist[eventindex].getAddListenerMethod();
                    Object margs[] = new Object[1];

                    margs[0] = fCallbacks[callback];
                    // Calls the event set's add method, e.g. addActionListener, reflectively; the
                    // MCallback must implement that listener interface or invoke throws.
                    meth.invoke(fComponent, margs);
                }
            }
        }
        catch (Exception e) {
            // Failures are printed and swallowed; the slot keeps its callback even though it is
            // not attached.
            e.printStackTrace();
        }
    }

    /**
     ** **********************************************************************
     ** Method: unwireCallback
     ** Inputs: The index of the event method to unwire
     ** Purpose: Find the component's event set for the given callback's listener type and
     **          remove the current callback from the component's listeners
     ** **********************************************************************
     **/
    private void unwireCallback(int callback) {
        BeanInfo beaninfo = null;
        EventSetDescriptor eventlist[] = null;
        EventSetDescriptor eventset = null;
        int eventindex = -1;

        try {
            beaninfo = Introspector.getBeanInfo(fComponent.getClass());
            if (beaninfo != null) {
                eventlist = beaninfo.getEventSetDescriptors();
            }
            if (eventlist != null) {
                for (int i = 0; i < eventlist.length; i++) {
                    if (eventlist[i].getListenerType() == LISTENER_CLASS[callback]) {
                        eventindex = i;
                        break;
                    }
                }
                if (eventindex > -1 && fCallbacks[callback] != null) {
                    Method meth = eventlist[eventindex].getRemoveListenerMethod();
                    Object margs[] = new Object[1];

                    margs[0] = fCallbacks[callback];
                    // Passes the object currently in the slot, which must be the one that was
                    // added for the removal to match.
                    meth.invoke(fComponent, margs);
                }
            }
        }
        catch (Exception e) {
            // As with wiring, errors are printed and the call still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Lists one property per slot whose listener type the component's BeanInfo offers, in slot
     * order. A component offering only ActionListener and MouseListener gives actionPerformed plus
     * the five mouse properties, six in all. Returns null if introspection fails, including a
     * failing property(), and an empty array if no type matches.
     */
    public PropertyDescriptor [] getDynamicPropertyDescriptors() {
        BeanInfo           beaninfo = null;
        EventSetDescriptor eventlist [] = null;
        EventSetDescriptor eventset = null;
        PropertyDescriptor propertyArray[];
        Vector             propertyList = null;

        try {
            beaninfo = Introspector.getBeanInfo(fComponent.getClass());
            
            if (beaninfo != null) {
                eventlist = beaninfo.getEventSetDescriptors();
            }
            if (eventlist != null) {
                propertyList = new Vector();
                
                for (int i = 0; i < LISTENER_CLASS.length; i++) {
                    for (int j = 0; j < eventlist.length; j++) {
                        if (eventlist[j].getListenerType() == LISTENER_CLASS[i]) {
                            propertyList.addElement(property(NAMES[i]));
                        }
                    }
                }
            }
            
            if (propertyList != null) {
                propertyArray = new PropertyDescriptor[propertyList.size()];
                
                for (int i = 0; i < propertyArray.length; i++) {
                    propertyArray[i] = (PropertyDescriptor) propertyList.elementAt(i);
                }

                return propertyArray;
            }
        }
        catch (IntrospectionException e) { }

        return null;
    }

    private static PropertyDescriptor property(String prop) throws IntrospectionException {
        // Properties are looked up on LOEvents itself, not on the component, so the get/set
        // accessors above back them.
        return new PropertyDescriptor(prop, kBeanClass);
    }
}
