/*
 * Maps int keys to objects by wrapping each key in a MutableInt and storing it in a
 * java.util.Hashtable. MutableInt hashes to the int itself and compares equal by value, so a
 * lookup with any MutableInt of the same value finds the entry. Lookups reuse one probe object
 * instead of allocating a new key.
 */
package com.mathworks.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A hashtable with int keys. keys() enumerates the keys as MutableInt objects.
 */
public class IntHashtable {
    private Hashtable fTable;
    // Reused for lookups, so get/containsKey/remove make no garbage.
    private final MutableInt fProbe = new MutableInt(0);

    public IntHashtable() {
        fTable = new Hashtable();
    }

    public IntHashtable(int initialCapacity) {
        fTable = new Hashtable(Math.max(1, initialCapacity));
    }

    public synchronized Object get(int key) {
        // Methods that set fProbe are synchronized because it is one shared object; two threads
        // setting it at once could each look up the other's key.
        fProbe.setValue(key);
        return fTable.get(fProbe);
    }

    public synchronized Object put(int key, Object value) {
        // Stores a new MutableInt rather than fProbe, since a stored key whose value later changed
        // would sit in the wrong hash bucket.
        return fTable.put(new MutableInt(key), value);
    }

    public synchronized Object remove(int key) {
        fProbe.setValue(key);
        return fTable.remove(fProbe);
    }

    public synchronized boolean containsKey(int key) {
        fProbe.setValue(key);
        return fTable.containsKey(fProbe);
    }

    public int size() {
        return fTable.size();
    }

    public void clear() {
        fTable.clear();
    }

    public Enumeration keys() {
        return fTable.keys();
    }

    public Enumeration elements() {
        return fTable.elements();
    }
}
