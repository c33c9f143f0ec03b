package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Describes VxiGpibVisa to the JavaBeans Introspector: its display name and its properties,
 * including which are read-only, which are hidden and which use enumerated values.
 */
public class VxiGpibVisaBeanInfo extends SimpleBeanInfo {
    
    /** Class that is described by this BeanInfo class. */
    private static final Class BEAN_CLASS = VxiGpibVisa.class;

    /** Display name of the bean. */
    private static final String BEAN_DISPLAY_NAME = "VISA-GPIB-VXI";
    
    /** Tags corresponding to the logical values for the EnumEditor associated
     *  with boolean properties. */
    private static final EnumPair[] BOOLEAN_TAGS = new EnumPair[] {
        new EnumPair("off", new Boolean(false)),
        new EnumPair("on", new Boolean(true))
    };
    
    /** Tags corresponding to the logical values for the EnumEditor associated
        with the ByteOrder property. */
    private static final EnumPair[] BYTEORDER_TAGS = new EnumPair[] {
        new EnumPair("littleEndian", 0),
	new EnumPair("bigEndian", 1)
    };

    /** Tags corresponding to the logical values for the EnumEditor associated
     *  with the BytesAvailableFcnMode and BytesAvailableActionMode properties. */
    private static final EnumPair[] BYTESAVAILABLEFCNMODE_TAGS = new EnumPair[] {
        new EnumPair("eosCharCode", 0),
        new EnumPair("byte", 1)
    };

        /** Tags corresponding to the logical values for the EnumEditor associated
     *  with the EOSMode property. */
    private static final EnumPair[] EOSMODE_TAGS = new EnumPair[] {
        new EnumPair("none", 0),
    	new EnumPair("read", 1),
	new EnumPair("write",2),
	new EnumPair("read&write",3)
    };

    /** Tags corresponding to the logical values for the EnumEditor associated
     *  with the MemoryIncrement property. */
    private static final EnumPair[] MEMORYINCREMENT_TAGS = new EnumPair[] {
        new EnumPair("block", 1),
        new EnumPair("FIFO", 0)
    };

    /** Tags corresponding to the logical values for the EnumEditor associated
     *  with the MemorySpace property. */
    private static final EnumPair[] MEMORYSPACE_TAGS = new EnumPair[] {
        new EnumPair("A16", 0),
        new EnumPair("A16/A24", 1),
        new EnumPair("A16/A32", 2)
    };

    /** Tags corresponding to the logical values for the EnumEditor associated
     *  with the RecordDetail property. */
    private static final EnumPair[] RECORDDETAIL_TAGS = new EnumPair[] {
    	new EnumPair("compact", 0),
    	new EnumPair("verbose", 1)
    };

    /** Tags corresponding to the logical values for the EnumEditor associated
    *  with the RecordMode property. */
   private static final EnumPair[] RECORDMODE_TAGS = new EnumPair[] {
    	new EnumPair("overwrite", 0),
    	new EnumPair("append", 1),
    	new EnumPair("index", 2)
    };

   /** Tags corresponding to the logical values for the EnumEditor associated
    *  with the Status property. */
   private static final EnumPair[] STATUS_TAGS = new EnumPair[] {
    	new EnumPair("closed", 0),
    	new EnumPair("open", 1)
    };

   /** Tags corresponding to the logical values for the EnumEditor associated
    *  with the TransferStatus property. */
   private static final EnumPair[] TRANSFERSTATUS_TAGS = new EnumPair[] {
    	new EnumPair("idle", 0),
    	new EnumPair("read", 1),
    	new EnumPair("write", 2)
    };

    /**
     * Return an array of <code>PropertyDescriptor</code> objects that describe
     * the VxiGpibVisa object's properties.
     *
     * @return the VxiGpibVisa object's properties.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // All descriptors are built inside one try. A single name that has no matching method on
        // the bean class throws IntrospectionException and discards the whole array, not just that
        // entry.
        try {
            // Entries given a read method and a null write method are read-only. Entries passed
            // true are hidden, and each hidden ...Action property sits beside a visible ...Fcn
            // counterpart. Both BytesAvailable mode properties share one tag array. The list is
            // not strictly alphabetical (MappedMemorySize comes before MappedMemoryBase); each
            // descriptor carries its name as its sort key instead.
            return new PropertyDescriptor[] {
                property("BoardIndex", "getBoardIndex", null),
                property("ByteOrder", BYTEORDER_TAGS),
                property("BytesAvailable", "getBytesAvailable", null),
                property("BytesAvailableAction", true),
                property("BytesAvailableFcn"),
                property("BytesAvailableActionCount", true),
                property("BytesAvailableFcnCount"),
                property("BytesAvailableActionMode", BYTESAVAILABLEFCNMODE_TAGS, true),
                property("BytesAvailableFcnMode", BYTESAVAILABLEFCNMODE_TAGS),
                property("BytesToOutput", "getBytesToOutput", null),
                property("ChassisIndex"),
                property("CompareBits", true),
                property("EOIMode", BOOLEAN_TAGS),
        	property("EOSCharCode"),
        	property("EOSMode", EOSMODE_TAGS),
                property("ErrorAction", true),
                property("ErrorFcn"),
                property("InputBufferSize"),
                property("LogicalAddress"),
                property("MappedMemorySize", "getMappedMemorySize", null),
                property("MappedMemoryBase", "getMappedMemoryBase", null),
                property("MemoryBase", "getMemoryBase", null),
        	property("MemoryIncrement", MEMORYINCREMENT_TAGS),
                property("MemorySize", "getMemorySize", null),
                property("MemorySpace", "getMemorySpace", null, MEMORYSPACE_TAGS),
                property("Name"),
                property("OutputBufferSize"),
                property("OutputEmptyAction", true),
                property("OutputEmptyFcn"),
                property("PrimaryAddress", "getPrimaryAddress", null),
        	property("RecordDetail", RECORDDETAIL_TAGS),
        	property("RecordMode", RECORDMODE_TAGS),
        	property("RecordName"),
                property("RecordStatus", "getRecordStatus", null, BOOLEAN_TAGS),
                property("RsrcName", "getRsrcName", null),
                property("SecondaryAddress", "getSecondaryAddress", null),
        	property("Slot", "getSlot", null),
        	property("Status", "getStatus", null, STATUS_TAGS),
        	property("Tag"),
                property("Timeout"),
                property("TimerAction", true),
                property("TimerFcn"),
                property("TimerPeriod"),
                property("TransferStatus", "getTransferStatus", null, TRANSFERSTATUS_TAGS),
                property("Type", "getType", null),
                property("UserData"),
                property("ValuesReceived", "getValuesReceived", null),
                property("ValuesSent", "getValuesSent", null)
            };
        } catch (IntrospectionException ex) {
            // SimpleBeanInfo returns null here, which makes the Introspector fall back to
            // reflection. Properties are then found from accessor methods alone, without enum
            // editors, hidden flags or sort keys.
            return super.getPropertyDescriptors();
        }
    }

    /**
     * Create a <code>PropertyDescriptor</code> for a property using primitive
     * types.
     *
     * @param    String name             the name of the property.
     * @return   PropertyDescriptor      descriptor for property.
     * @throw    IntrospectionException  an introspection exception occurred.
     */
    private static PropertyDescriptor property(String name)
        throws IntrospectionException {
        // This constructor derives the read method (getName, or isName for a boolean) and the
        // setName write method from the property name. If either is missing it throws
        // IntrospectionException, so the property must be read-write. For example, "Timeout" needs
        // getTimeout and setTimeout.
        PropertyDescriptor descriptor = new PropertyDescriptor(name,
            BEAN_CLASS
        );
        // Every overload stores the property name under this same key. Keep the key string
        // identical in all overloads, or descriptors built by one of them will lack it.
        descriptor.setValue("BeanUtils.SortKey", name);
        return descriptor;
    }

    /**
     * Create a <code>PropertyDescriptor</code> for a property using primitive
     * types.
     *
     * @param    String name           the name of the property.
     * @param    String readMethod     the read method of the property.
     * @param    String writeMethod    the write method of the property.
     * @return   PropertyDescriptor    descriptor for property.
     */
    private static PropertyDescriptor property(String name, String readMethod,
        String writeMethod) throws IntrospectionException {
        // A null writeMethod makes the property read-only. readMethod must name a no-argument
        // method on the bean class, or IntrospectionException is thrown.
        PropertyDescriptor descriptor = new PropertyDescriptor(name,
            BEAN_CLASS, readMethod, writeMethod
        );
        descriptor.setValue("BeanUtils.SortKey", name);
        return descriptor;
    }

    /**
     * Create a <code>PropertyDescriptor</code> for a property using enum types.
     *
     * @param    String name                   the name of the property.
     * @param    EnumPair[] tags               the tags for the property values.
     * @return   PropertyDescriptor            descriptor for property.
     * @throw    IntrospectionException        an introspection exception
     *                                         occurred.
     */
    private static PropertyDescriptor property(String name, EnumPair[] tags)
        throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS);
        // A missing EnumEditor class surfaces as NoClassDefFoundError, not
        // IntrospectionException, so the catch in getPropertyDescriptors does not handle it.
        descriptor.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        // The static tag array itself is stored, so every descriptor that shares it sees any
        // change to its contents.
        descriptor.setValue("EnumTags", tags);
        descriptor.setValue("BeanUtils.SortKey", name);
        return descriptor;
    }

    /**
     * Create a <code>PropertyDescriptor</code> for a property using enum types.
     *
     * @param    String name                   the name of the property.
     * @param    EnumPair[] tags               the tags for the property values.
     * @param    boolean hidden                hidden state of the property.
     * @return   PropertyDescriptor            descriptor for property.
     * @throw    IntrospectionException        an introspection exception
     *                                         occurred.
     */
    private static PropertyDescriptor property(String name, EnumPair[] tags, boolean hidden)
        throws IntrospectionException {
        // Same as the two-argument enum overload, plus the hidden flag.
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS);
        descriptor.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        descriptor.setValue("EnumTags", tags);
        descriptor.setValue("BeanUtils.SortKey", name);
        descriptor.setHidden(hidden);
        return descriptor;
    }

    /**
     * Create a <code>PropertyDescriptor</code> for a property using enum types.
     *
     * @param    String name                   the name of the property.
     * @param    String readMethod             the read method of the property.
     * @param    String writeMethod            the write method of the property.
     * @param    EnumPair[] tags               the tags for the property values.
     * @return   PropertyDescriptor            descriptor for property.
     * @throw    IntrospectionException        an introspection exception
     *                                         occurred.
     */
    private static PropertyDescriptor property(String name, String readMethod,
        String writeMethod, EnumPair[] tags) throws IntrospectionException {
        PropertyDescriptor descriptor = new PropertyDescriptor(name,
            BEAN_CLASS, readMethod, writeMethod
        );
        descriptor.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        descriptor.setValue("EnumTags", tags);
        descriptor.setValue("BeanUtils.SortKey", name);
        return descriptor;
    }
    
    /**
     * Create a <code>PropertyDescriptor</code> for a property with a given
     * hidden state.
     *
     * @param    String name                   the name of the property.
     * @param    boolean hidden                hidden state of the property 
     * @return   PropertyDescriptor            descriptor for property.
     * @throw    IntrospectionException        an introspection exception
     *                                         occurred.
     */
    private static PropertyDescriptor property(String name, boolean hidden)
        throws IntrospectionException {
        // As with property(name), the bean class needs both a getter and a setter for this name,
        // even when the property is hidden.
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS);
	descriptor.setHidden(hidden);
        descriptor.setValue("BeanUtils.SortKey", name);
        return descriptor;
    }

    /**
     * Get the bean descriptor for the VxiGpibVisa object.
     *
     * @return    the bean descriptor for the VxiGpibVisa object.
     */
    public BeanDescriptor getBeanDescriptor() {
        // A new descriptor is built on each call; nothing is cached.
        BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);
        descriptor.setDisplayName(BEAN_DISPLAY_NAME);
        return descriptor;
    }
}
