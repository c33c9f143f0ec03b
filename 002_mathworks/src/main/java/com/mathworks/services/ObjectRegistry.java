package com.mathworks.services;

import java.awt.AWTEventMulticaster;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A tree of the objects that tools show and edit, with each object's parent, owner and whether
 * it can have children, plus one selection shared by every view of the tree (the inspector, the
 * object browser, the layout editor). Registering, unregistering, moving and changing objects
 * fire ObjectRegistryEvents; a selection change fires an ItemEvent whose item is the array of
 * objects whose state changed, DESELECTED before SELECTED. Listeners run on the caller's thread.
 * <p>
 * There are two registries: the general one (getRegistry) and the layout editor's one
 * (getLayoutRegistry).
 */
public class ObjectRegistry implements ItemSelectable
{
    private static ObjectRegistry sRegistry = new ObjectRegistry();
    private static ObjectRegistry sLayoutRegistry = new ObjectRegistry();

    private static final Object TOP = new Object();   // key of the top-level children

    private static class Entry
    {
        Object fParent;
        ObjectOwner fOwner;
        boolean fParental;
    }

    private Hashtable fEntries = new Hashtable();    // object -> Entry
    private Hashtable fChildren = new Hashtable();   // parent (or TOP) -> Vector of objects
    private Vector fSelection = new Vector();
    private Vector fListeners = new Vector();
    private ItemListener fItemListener;
    private int fNextTransaction = 1;

    public static ObjectRegistry getRegistry()
    {
        return sRegistry;
    }

    public static ObjectRegistry getLayoutRegistry()
    {
        return sLayoutRegistry;
    }

    // ---- listeners

    public synchronized void addItemListener(ItemListener l)
    {
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l)
    {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    public void addObjectRegistryListener(ObjectRegistryListener l)
    {
        if (!fListeners.contains(l))
            fListeners.addElement(l);
    }

    public void removeObjectRegistryListener(ObjectRegistryListener l)
    {
        fListeners.removeElement(l);
    }

    private static final int REGISTERED = 0, UNREGISTERED = 1, CHANGED = 2, MOVED = 3,
                             STARTED = 4, ENDED = 5;

    private void fire(int kind, ObjectRegistryEvent event)
    {
        Object[] listeners;
        synchronized (fListeners) {
            listeners = new Object[fListeners.size()];
            fListeners.copyInto(listeners);
        }
        for (int i = 0; i < listeners.length; i++) {
            ObjectRegistryListener l = (ObjectRegistryListener) listeners[i];
            switch (kind) {
                case REGISTERED:   l.objectRegistered(event); break;
                case UNREGISTERED: l.objectUnregistered(event); break;
                case CHANGED:      l.objectChanged(event); break;
                case MOVED:        l.objectMoved(event); break;
                case STARTED:      l.transactionStarted(event); break;
                case ENDED:        l.transactionEnded(event); break;
            }
        }
    }

    private void fireSelection(Vector objects, boolean selected)
    {
        ItemListener l = fItemListener;
        if (l == null || objects.size() == 0)
            return;
        Object[] items = new Object[objects.size()];
        objects.copyInto(items);
        l.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, items,
                                         selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    // ---- the tree

    private Vector children(Object parent)
    {
        Object key = (parent == null) ? TOP : parent;
        Vector v = (Vector) fChildren.get(key);
        if (v == null) {
            v = new Vector();
            fChildren.put(key, v);
        }
        return v;
    }

    private void detach(Object object, Object parent)
    {
        Object key = (parent == null) ? TOP : parent;
        Vector v = (Vector) fChildren.get(key);
        if (v != null) {
            v.removeElement(object);
            if (v.size() == 0)
                fChildren.remove(key);
        }
    }

    public void register(Object object, Object parent, int position, ObjectOwner owner,
                         boolean parental)
    {
        register(new Object[] { object }, parent, position, owner, parental);
    }

    /**
     * Registers objects under parent (null: at the top level), from position on, or at the end
     * when position is -1. Objects already registered are left as they are.
     */
    public void register(Object[] objects, Object parent, int position, ObjectOwner owner,
                         boolean parental)
    {
        Vector added = new Vector();
        synchronized (this) {
            Vector siblings = children(parent);
            int pos = position;
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object == null || fEntries.containsKey(object))
                    continue;
                Entry e = new Entry();
                e.fParent = parent;
                e.fOwner = owner;
                e.fParental = parental;
                fEntries.put(object, e);
                if (pos < 0 || pos > siblings.size()) {
                    siblings.addElement(object);
                } else {
                    siblings.insertElementAt(object, pos);
                    pos++;
                }
                added.addElement(object);
            }
            if (siblings.size() == 0)
                fChildren.remove(parent == null ? TOP : parent);
        }
        if (added.size() > 0) {
            Object[] list = new Object[added.size()];
            added.copyInto(list);
            fire(REGISTERED, new ObjectRegistryEvent(this, this, list, parent, position, null));
        }
    }

    /** The same as register; the objects are part of the transaction that was begun. */
    public void register(Object[] objects, Object parent, int position, ObjectOwner owner,
                         boolean parental, int transaction)
    {
        register(objects, parent, position, owner, parental);
    }

    public void unregister(Object object)
    {
        unregister(new Object[] { object });
    }

    /**
     * Unregisters objects; their children stay registered under them. Selected ones are
     * deselected first.
     */
    public void unregister(Object[] objects)
    {
        Vector removed = new Vector();
        Vector parents = new Vector();
        Vector deselected = new Vector();
        synchronized (this) {
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                Entry e = (object == null) ? null : (Entry) fEntries.remove(object);
                if (e == null)
                    continue;
                detach(object, e.fParent);
                if (fSelection.removeElement(object))
                    deselected.addElement(object);
                removed.addElement(object);
                parents.addElement(e.fParent);
            }
        }
        fireSelection(deselected, false);
        if (removed.size() > 0) {
            Object[] list = new Object[removed.size()];
            removed.copyInto(list);
            Object[] oldParents = new Object[parents.size()];
            parents.copyInto(oldParents);
            fire(UNREGISTERED, new ObjectRegistryEvent(this, this, list, null, -1, oldParents));
        }
    }

    /**
     * Unregisters everything below object, deepest first.
     */
    public void unregisterChildren(Object object)
    {
        Vector all = new Vector();
        synchronized (this) {
            collectDescendants(object, all);
        }
        Object[] list = new Object[all.size()];
        all.copyInto(list);
        unregister(list);
    }

    public void unregisterChildren(Object object, int transaction)
    {
        unregisterChildren(object);
    }

    private void collectDescendants(Object object, Vector all)
    {
        Vector kids = (Vector) fChildren.get(object == null ? TOP : object);
        if (kids == null)
            return;
        for (int i = 0; i < kids.size(); i++) {
            collectDescendants(kids.elementAt(i), all);
            all.addElement(kids.elementAt(i));
        }
    }

    /**
     * Moves registered objects under parent, from position on (-1: at the end).
     */
    public void move(Object[] objects, Object parent, int position)
    {
        Vector moved = new Vector();
        Vector parents = new Vector();
        synchronized (this) {
            int pos = position;
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                Entry e = (object == null) ? null : (Entry) fEntries.get(object);
                if (e == null)
                    continue;
                detach(object, e.fParent);
                parents.addElement(e.fParent);
                e.fParent = parent;
                Vector siblings = children(parent);
                if (pos < 0 || pos > siblings.size()) {
                    siblings.addElement(object);
                } else {
                    siblings.insertElementAt(object, pos);
                    pos++;
                }
                moved.addElement(object);
            }
        }
        if (moved.size() > 0) {
            Object[] list = new Object[moved.size()];
            moved.copyInto(list);
            Object[] oldParents = new Object[parents.size()];
            parents.copyInto(oldParents);
            fire(MOVED, new ObjectRegistryEvent(this, this, list, parent, position, oldParents));
        }
    }

    /** Tells the listeners that the objects' properties changed. */
    public void change(Object[] objects)
    {
        change(objects, this);
    }

    /** Tells the listeners that source changed the objects' properties. */
    public void change(Object[] objects, Object source)
    {
        fire(CHANGED, new ObjectRegistryEvent(source, this, objects, null, -1, null));
    }

    /**
     * Starts a group of changes; views may hold their updates until it ends.
     */
    public int beginTransaction()
    {
        int id;
        synchronized (this) {
            id = fNextTransaction++;
        }
        fire(STARTED, new ObjectRegistryEvent(this, this, new Object[0], null, id, null));
        return id;
    }

    public void endTransaction(int transaction)
    {
        fire(ENDED, new ObjectRegistryEvent(this, this, new Object[0], null, transaction, null));
    }

    public synchronized Object getParent(Object object)
    {
        Entry e = (object == null) ? null : (Entry) fEntries.get(object);
        return (e == null) ? null : e.fParent;
    }

    /** A copy of the children of object (null: the top-level objects), empty when none. */
    public synchronized Vector getChildren(Object object)
    {
        Vector kids = (Vector) fChildren.get(object == null ? TOP : object);
        return (kids == null) ? new Vector() : (Vector) kids.clone();
    }

    public Vector getTopLevelObjects()
    {
        return getChildren(null);
    }

    public synchronized boolean isParental(Object object)
    {
        Entry e = (object == null) ? null : (Entry) fEntries.get(object);
        return e != null && e.fParental;
    }

    public synchronized ObjectOwner getOwner(Object object)
    {
        Entry e = (object == null) ? null : (Entry) fEntries.get(object);
        return (e == null) ? null : e.fOwner;
    }

    // ---- selection

    public synchronized boolean isSelected(Object object)
    {
        return fSelection.contains(object);
    }

    /** The selected objects in the order they were selected; never null. */
    public synchronized Object[] getSelectedObjects()
    {
        Object[] list = new Object[fSelection.size()];
        fSelection.copyInto(list);
        return list;
    }

    /** The same as setSelected(objects, selected, true). */
    public void setSelected(Object[] objects, boolean selected)
    {
        setSelected(objects, selected, true);
    }

    /**
     * Selects or deselects objects (null: none). With exclusive, selecting makes the objects the
     * whole selection and deselecting clears the whole selection. The SELECTED event names all
     * the given objects, also those that were selected already, so a view that shows the
     * selection is told of a selection that shrank.
     */
    public void setSelected(Object[] objects, boolean selected, boolean exclusive)
    {
        Vector deselected = new Vector();
        Vector selectedNow = new Vector();
        synchronized (this) {
            Vector given = new Vector();
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] != null && !given.contains(objects[i]))
                        given.addElement(objects[i]);
                }
            }
            if (exclusive) {
                for (int i = 0; i < fSelection.size(); i++) {
                    Object o = fSelection.elementAt(i);
                    if (!selected || !given.contains(o))
                        deselected.addElement(o);
                }
            } else if (!selected) {
                for (int i = 0; i < given.size(); i++) {
                    if (fSelection.contains(given.elementAt(i)))
                        deselected.addElement(given.elementAt(i));
                }
            }
            for (int i = 0; i < deselected.size(); i++)
                fSelection.removeElement(deselected.elementAt(i));
            if (selected) {
                for (int i = 0; i < given.size(); i++) {
                    if (!fSelection.contains(given.elementAt(i)))
                        fSelection.addElement(given.elementAt(i));
                    selectedNow.addElement(given.elementAt(i));
                }
            }
        }
        fireSelection(deselected, false);
        fireSelection(selectedNow, true);
    }
}
