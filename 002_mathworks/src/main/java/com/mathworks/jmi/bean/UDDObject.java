/*
 * Exposes a Matlab UDD object, held as a native pointer, as a Java TreeObject and Browseable.
 * Named property reads and writes are turned into numeric ids through UDDBeanClass.getPropertyMap
 * and passed to native get/set calls. Every native operation except dispose goes through a
 * dispatcher: on the Matlab thread it calls the native method directly; on any other thread it
 * queues a small Runnable with Matlab.whenMatlabReady and blocks on that Runnable's monitor until
 * it has run. Tree and browse navigation is built on relation codes passed to get_related_object.
 * The child accessors share cached state, a child count and a cursor, so browseableChildCount
 * should run before browseableNChildren.
 */
package com.mathworks.jmi.bean;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.services.Browseable;
import com.mathworks.services.BrowseableListener;

import java.util.Hashtable;

//============================================================================

/**
 * The object implementing the com.mathworks.jmi.bean.TreeObject interface,
 * in essence implementing UDD objects in Java.
 *
 * Property values, method calls and tree relationships are fetched from
 * Matlab through native calls. When called from a thread other than the
 * Matlab thread, the native call is queued on the Matlab thread and the
 * caller waits for its result.
 *
 * Property names are mapped to their Matlab property ids through
 * UDDBeanClass.getPropertyMap for the runtime class of the object.
 */
//============================================================================

public class UDDObject implements TreeObject, Browseable
{
    /**
     * Relation codes passed unchanged to directGetRelatedObjectFromMatlab to pick which neighbour
     * to fetch: parent, previous or next sibling, first or last child.
     */
    public static final int RELATION_UP = 0;
    public static final int RELATION_LEFT = 1;
    public static final int RELATION_RIGHT = 2;
    public static final int RELATION_FIRST_DOWN = 3;
    public static final int RELATION_LAST_DOWN = 4;

    /**
     * Native handle given to every native call below; it is set only in the constructor.
     */
    protected long fUDInterfacePointer;
    
    /**
     * Cursor for browseableChild: the child last returned and its index, so a run of nearby
     * indices costs a few link steps instead of a walk from the first child each time.
     */
    private UDDObject fLastReturnedChild;
    private int       fLastReturnedChildIndex;
    /**
     * Child count set only by browseableChildCount; browseableNChildren clamps its range against
     * it, so before any count it stays 0 and browseableNChildren returns null.
     */
    private int       fNumChildren;
    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------

    public UDDObject(long obj)
    {
        // Only stores the pointer; no Matlab call is made while constructing.
        fUDInterfacePointer = obj;
    }

    //------------------------------------------------------------------------
    // Dispose
    //------------------------------------------------------------------------

    private static native void directDisposeOfObject(long ptr);

    /**
     * Calls the native dispose straight away on the calling thread, unlike the other native
     * operations, which are routed to the Matlab thread.
     */
    public void dispose()
    {
        directDisposeOfObject(fUDInterfacePointer);
    }
    //------------------------------------------------------------------------
    // TreeObject interface
    //------------------------------------------------------------------------

    public final Object getPropertyValue(String pName)
    {
        Object propVal = null;
        Class cls = this.getClass();
        // The map is looked up for the runtime class, so each subclass resolves names to its own
        // property ids; a missing map or an unknown name gives null with no Matlab call.
        Hashtable classProps = UDDBeanClass.getPropertyMap(cls);
        if (classProps != null) {
            Long value = (Long)classProps.get(pName);
            if (value != null)
                propVal = get_from_Matlab(value.longValue());
        }
        return propVal;
    }

    public final void setPropertyValue(String pName, Object pVal)
    {
        // An unknown property name or a missing map makes this a silent no-op.
        Hashtable classProps = UDDBeanClass.getPropertyMap(this.getClass());
        if (classProps != null) {
            Long value = (Long)classProps.get(pName);
            if (value != null)
                set_in_Matlab(value.longValue(), pVal);
        }
    }

    //--------------------------------------------------------------------
    // Relationships
    //--------------------------------------------------------------------

    public final TreeObject up()
    {
        // Each relationship accessor is one get_related_object call, so it may block on the Matlab
        // thread and returns null when nothing is returned.
        return get_related_object(RELATION_UP);
    }

    public final TreeObject left()
    {
        return get_related_object(RELATION_LEFT);
    }

    public final TreeObject right()
    {
        return get_related_object(RELATION_RIGHT);
    }

    public final TreeObject firstDown()
    {
        return get_related_object(RELATION_FIRST_DOWN);
    }

    public final TreeObject lastDown()
    {
        return get_related_object(RELATION_LAST_DOWN);
    }

    /**
     * The four add methods do nothing, so the tree cannot be changed through this class.
     */
    public final void addBelow(TreeObject fortytwo)
    {
        // ERROR - not possible
    }

    public final void addFirstBelow(TreeObject fortytwo)
    {
        // ERROR - not possible
    }

    public final void addRight(TreeObject fortytwo)
    {
        // ERROR - not possible
    }

    public final void addLeft(TreeObject fortytwo)
    {
        // ERROR - not possible
    }

    //------------------------------------------------------------------------
    // Native interface
    //------------------------------------------------------------------------

    private static native Object directGetPropertyFromMatlab(long obj, long sID);
    /**
     * Returns null when the native call throws, when the queued call records an error, or when the
     * wait is interrupted, so callers cannot tell a failure from a null property.
     */
    private final Object get_from_Matlab(long sID)
    {
        Object result = null;
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                result = directGetPropertyFromMatlab(fUDInterfacePointer, sID);
            } catch (Exception error) {
            }
        } else {
            RunMatlabGet t = new RunMatlabGet(fUDInterfacePointer, sID);
            Matlab.whenMatlabReady(t);
            synchronized (t) {
                // Waiting in a loop on executed under the task's lock covers spurious wakeups and
                // a task that finishes before wait is reached, because run sets executed before it
                // notifies.
                while (!t.executed) {
                    try{
                        t.wait();
                    } catch (Exception e) {
                        // The interrupt flag is set again so code up the stack can still see the
                        // interruption after null is returned.
                        if (e instanceof InterruptedException)
                            Thread.currentThread().interrupt();
                        return null;
                    }
                }
                if (t.error == null) result = t.result;
            }
        }
        return result;
    }

    private static native void directSetPropertyInMatlab(long obj, long sID, Object result);
    /**
     * Same dispatch as get_from_Matlab but with no result; any exception while waiting ends the
     * wait, and the method returns without knowing whether the write has happened.
     */
    private final void set_in_Matlab(long sID, Object value)
    {
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                directSetPropertyInMatlab(fUDInterfacePointer, sID, value);
            } catch (Exception error) {
            }
        } else {
            RunMatlabSet t =
                new RunMatlabSet(fUDInterfacePointer, sID, value);
            Matlab.whenMatlabReady(t);
            synchronized (t) {
                while (!t.executed) {
                    try{
                        t.wait();
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        }
    }
    private static native Object directInvokeInMatlab(long obj, long uID, long sID, Object[] args);
    /**
     * Runs a method on the object through native code; uID and sID are passed through unchanged,
     * and null comes back on a native error or an interrupted wait.
     */
    protected final Object invokeMethod(long uID, long sID, Object[] args)
    {
        Object result = null;
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                result = directInvokeInMatlab(fUDInterfacePointer, uID, sID, args);
            } catch (Exception error) {
            }
        } else {
            RunMatlabInvoke t =
                new RunMatlabInvoke(fUDInterfacePointer, uID, sID, args);
            Matlab.whenMatlabReady(t);
            synchronized (t) {
                while (!t.executed) {
                    try{
                        t.wait();
                    } catch (Exception e) {
                        return null;
                    }
                }
                if (t.error == null) result = t.result;
            }
        }
        return result;
    }

    private static native UDDObject directGetRelatedObjectFromMatlab(long obj, int obj2);

    /**
     * Fetches the neighbour selected by a RELATION_ code; callers in this class treat null as no
     * such neighbour.
     */
    private final UDDObject get_related_object(int obj)
    {
        UDDObject result = null;
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                result = directGetRelatedObjectFromMatlab(fUDInterfacePointer, obj);
            } catch (Exception error) {
            }
        } else {
            RunMatlabGetRelatedObject t =
                new RunMatlabGetRelatedObject(fUDInterfacePointer, obj);
            Matlab.whenMatlabReady(t);
            synchronized (t) {
                while (!t.executed) {
                    try{
                        t.wait();
                    } catch (Exception e) {
                        return null;
                    }
                }
                if (t.error == null) result = t.result;
            }
        }
        return result;
    }

    //------------------------------------------------------------------------
    // Helpers
    //------------------------------------------------------------------------

    public String toString()
    {
        // Uses only the Java class name, so it needs no Matlab call and does not block.
        return this.getClass().getName();
    }

    private static native String directGetDisplayNameFromMatlab(long sID);

    /**
     * Fetches the Matlab display name with the same direct-or-queued pattern; null on error or
     * interruption.
     */
    private final String get_display_name()
    {
        String pstrName = null;
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                pstrName = directGetDisplayNameFromMatlab(fUDInterfacePointer);
            } catch (Exception error) {
            }
        } else {
            RunMatlabGetDisplayName t =
                new RunMatlabGetDisplayName(fUDInterfacePointer);
            Matlab.whenMatlabReady(t);
            synchronized (t) {
                while (!t.executed) {
                    try{
                        t.wait();
                    } catch (Exception e) {
                        return null;
                    }
                }
                if (t.error == null) pstrName = t.result;
            }
        }
        return pstrName;
    }

    //------------------------------------------------------------------------
    // Typed property accessors
    //------------------------------------------------------------------------
    protected final void set_value(long sID, boolean value)
    {
        // Each set_value overload boxes its primitive and sends it through set_in_Matlab with the
        // property id the subclass supplies.
        set_in_Matlab(sID, new Boolean(value));
    }
    protected final void set_value(long sID, byte value)
    {
        set_in_Matlab(sID, new Byte(value));
    }
    protected final void set_value(long sID, char value)
    {
        set_in_Matlab(sID, new Character(value));
    }
    protected final void set_value(long sID, short value)
    {
        set_in_Matlab(sID, new Short(value));
    }
    protected final void set_value(long sID, int value)
    {
        set_in_Matlab(sID, new Integer(value));
    }
    protected final void set_value(long sID, long value)
    {
        set_in_Matlab(sID, new Long(value));
    }
    protected final void set_value(long sID, double value)
    {
        set_in_Matlab(sID, new Double(value));
    }
    protected final void set_value(long sID, float value)
    {
        set_in_Matlab(sID, new Float(value));
    }
    protected final void set_value(long sID, Object value)
    {
        set_in_Matlab(sID, value);
    }
    
    protected final boolean get_boolean_value(long sID)
    {
        // The typed getters cast the raw result and map null, from an unset value, an error or an
        // interrupted wait, to false or zero.
        Boolean result = (Boolean)get_from_Matlab(sID);
        return (result == null ? false : result.booleanValue());
    }
    protected final byte get_byte_value(long sID)
    {
        Byte result = (Byte)get_from_Matlab(sID);
        return (result == null ? 0 : result.byteValue());
    }
    protected final char get_char_value(long sID)
    {
        Character result = (Character)get_from_Matlab(sID);
        return (result == null ? 0 : result.charValue());
    }
    protected final short get_short_value(long sID)
    {
        Short result = (Short)get_from_Matlab(sID);
        return (result == null ? 0 : result.shortValue());
    }
    protected final int get_int_value(long sID)
    {
        Integer result = (Integer)get_from_Matlab(sID);
        return (result == null ? 0 : result.intValue());
    }
    protected final long get_long_value(long sID)
    {
        Long result = (Long)get_from_Matlab(sID);
        return (result == null ? 0 : result.longValue());
    }
    protected final double get_double_value(long sID)
    {
        Double result = (Double)get_from_Matlab(sID);
        return (result == null ? 0 : result.doubleValue());
    }
    protected final float get_float_value(long sID)
    {
        Float result = (Float)get_from_Matlab(sID);
        return (result == null ? 0 : result.floatValue());
    }
    protected final Object get_Object_value(long sID)
    {
        // Returns the raw result with no cast, so null is passed on as is.
        return get_from_Matlab(sID);
    }
    /**
     * Queued on the Matlab thread by get_from_Matlab; it records the result or the exception, then
     * wakes the waiter through its own monitor.
     */
    class RunMatlabGet implements Runnable {
        private long fObjectPtr;
        private long fPropPtr;
        public  Object result;
        public  boolean executed = false;
        public  Exception error;

        public RunMatlabGet(long nObjectP, long nPropP) {
            fObjectPtr = nObjectP;
            fPropPtr = nPropP;
        }

        public final void run() {
            try {
                result = directGetPropertyFromMatlab(fObjectPtr, fPropPtr);
            } catch (Exception e) {
                error = e;
            }
            // executed is set before notifyAll so a waiter that wakes and rechecks the loop sees
            // the task as done.
            executed = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }
    /**
     * Queued by set_in_Matlab; its error field is private and set_in_Matlab never reads it, so a
     * failed write is not reported to the caller.
     */
    class RunMatlabSet implements Runnable {
        private long fObjectPtr;
        private long fPropPtr;
        private Object fValue;
        private Exception error;
        public  boolean executed = false;

        public RunMatlabSet(long nObjectP, long nPropP, Object value) {
            fObjectPtr = nObjectP;
            fPropPtr = nPropP;
            fValue = value;
        }

        public final void run() {
            try {
                directSetPropertyInMatlab(fObjectPtr, fPropPtr, fValue);
            } catch (Exception e) {
                error = e;
            }
            executed = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Queued by invokeMethod; carries the object pointer, both ids and the argument array to the
     * native invoke.
     */
    class RunMatlabInvoke implements Runnable {
        private long fObjectPtr;

        private long fMethodPtr;
        private long fSigPtr;
        private Object[] fArgs;
        private Exception error;
        public  boolean executed = false;
        public  Object result;

        public RunMatlabInvoke(long nObjectP, long nMethodP, long sigP, Object[] args) {
            fObjectPtr = nObjectP;
            fMethodPtr = nMethodP;
            fSigPtr = sigP;
            fArgs = args;
        }

        public final void run() {
            try {
                result = directInvokeInMatlab(fObjectPtr, fMethodPtr, fSigPtr, fArgs);
            } catch (Exception e) {
                error = e;
            }
            executed = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    class RunMatlabGetRelatedObject implements Runnable {
        private long fObjectPtr;
        private int fRelation;
        private Exception error;
        public  UDDObject result;
        public  boolean executed = false;

        public RunMatlabGetRelatedObject(long nObjectP, int relation) {
            fObjectPtr = nObjectP;
            fRelation = relation;
        }

       /**
        * Because run is synchronized, the waiter cannot reenter the monitor to check executed
        * while the native call is in progress.
        */
       public final synchronized void run() {
            try {
                result = directGetRelatedObjectFromMatlab(fObjectPtr, fRelation);
            } catch (Exception e) {
                error = e;
            }
            executed = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    class RunMatlabGetDisplayName implements Runnable {
        private long fObjectPtr;
        private Exception error;
        public  String result;
        public  boolean executed = false;

        public RunMatlabGetDisplayName(long nObjectP) {
            fObjectPtr = nObjectP;
        }

       /**
        * Queued by get_display_name; same handshake as the other tasks, with the string name as
        * result.
        */
       public final synchronized void run() {
            try {
                result = directGetDisplayNameFromMatlab(fObjectPtr);
            } catch (Exception e) {
                error = e;
            }
            executed = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }
    //------------------------------------------------------------------------
    // Browseable interface
    //------------------------------------------------------------------------
    // Basic information
    //------------------------------------------------------------------------
    public final Object browseableDisplayObject()
    {
        // Fetches the display name from Matlab on every call; nothing is cached.
        return get_display_name();
    }
    public final Object browseableDataObject()
    {
        // The data object is this wrapper, so browsers get the UDDObject itself back.
        return this;
    }

    //------------------------------------------------------------------------
    // Relationships
    //------------------------------------------------------------------------
    public final Browseable browseableParent()
    {
        return get_related_object(RELATION_UP);
    }
    public final boolean browseableHasChildren()
    {
        // One probe for a first child is enough to answer, which is cheaper than counting every
        // child.
        if (get_related_object(RELATION_FIRST_DOWN) == null)
            return false;

        return true;
    }
    public final boolean browseableCanHaveChildren()
    {
        // Returns true without asking Matlab, even for objects that have no children.
        return true;
    }

    //------------------------------------------------------------------------
    // Access to the children
    //------------------------------------------------------------------------
    public final int browseableChildCount()
    {
        // Counts the children in Matlab and stores the count. browseableChildren and
        // browseableNChildren clamp their ranges to the stored value.
        fNumChildren = 0;
        // Walks the first child and then its right links, one native round trip per step; with
        // three children that is four calls, the last returning null, and a count of 3.
        for (UDDObject c = get_related_object(RELATION_FIRST_DOWN); c != null;
             c = c.get_related_object(RELATION_RIGHT))
            fNumChildren++;
        return fNumChildren;
    }
    public final Browseable browseableChild(int n)
    {
        // The first call seeds the cursor at the first child with index 0.
        if (fLastReturnedChild == null) {
            fLastReturnedChild = get_related_object(RELATION_FIRST_DOWN);
            fLastReturnedChildIndex = 0;   
        } 
        // walk from the last returned child towards the requested index
        int step, relation = RELATION_RIGHT;
        // Direction comes from the cursor: at index 5, asking for 2 steps left three times, and
        // asking for 7 steps right twice.
        if (fLastReturnedChildIndex > n) {
            step = -1;
            relation = RELATION_LEFT;
        } else {
            step = 1;
        }
        while (fLastReturnedChildIndex != n) {
            fLastReturnedChild = fLastReturnedChild.get_related_object(relation);
            fLastReturnedChildIndex += step;
        }
        return fLastReturnedChild;
    }
    public final Browseable[] browseableChildren()
    {
        // Counting first refreshes fNumChildren, which browseableNChildren relies on for clamping.
        return browseableNChildren(0, browseableChildCount());
    }
    public final Browseable[] browseableNChildren(int start, int number)
    {
        Browseable[] kids = null;
        // Clamps the range to the stored count: with 5 children, start 3 and number 4 become
        // number 2; a non-positive result returns null rather than an empty array.
        if (number + start > fNumChildren) {
            number = fNumChildren - start;
        }
        if (number > 0) {
            kids = new UDDObject[number];
            // The first child comes through browseableChild, which also moves the cursor, and each
            // later one follows a right link (relation 2 is RELATION_RIGHT).
            kids[0] = (UDDObject)browseableChild(start);
            for (int i = 1; i < number; i++)
                kids[i] = ((UDDObject)kids[i-1]).get_related_object(2);
        }
        return kids;
    }

    //------------------------------------------------------------------------
    // Sibling access
    //------------------------------------------------------------------------
    public final Browseable browseableNextSibling()
    {
        return get_related_object(RELATION_RIGHT);
    }
    /**
     * Steps from this object along the relation up to n times, stops at the first null, and trims
     * the array; with n 4 and only two right siblings it returns an array of 2, and with none, or
     * n 0, it returns null.
     */
    private final Browseable[] getNSiblings(int n, int relation)
    {
        Browseable[] result = new UDDObject[n];
        UDDObject entry = this;
        int count = 0;
        while (entry != null && count < n) {
            entry = entry.get_related_object(relation);
            if (entry != null)
                result[count++] = entry;
        }
        if (count > 0) {
            if (count < n) {
                Browseable[] next = new UDDObject[count];
                System.arraycopy(result,0,next,0,count);
                result = next;
            }
        } else {
            result = null;
        }
        return result;
    }

    public final Browseable[] browseableNextNSiblings(int n)
    {
        // Next siblings, in order moving right from this object.
        return getNSiblings(n, RELATION_RIGHT);
    }
    public final Browseable browseablePrevSibling()
    {
        return get_related_object(RELATION_LEFT);
    }
    public final Browseable[] browseablePrevNSiblings(int n)
    {
        // Previous siblings, nearest first, moving left.
        return getNSiblings(n, RELATION_LEFT);
    }
    //------------------------------------------------------------------------
    // Notifications
    //------------------------------------------------------------------------
    public final void addBrowseableListener(BrowseableListener l)
    {
    }
    /**
     * Both listener methods are empty, so no listener is kept and no change notifications are
     * sent.
     */
    public final void removeBrowseableListener(BrowseableListener l)
    {
    }
    
    public final int browseableChildFetchCount() {
        // Fixed fetch batch size of 10, not derived from the object.
        return 10;
    }
}
