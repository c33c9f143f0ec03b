package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Describes VxiVisa to the JavaBeans Introspector. Beyond the VISA-GPIB-VXI set, it adds interrupt
 * and trigger properties and has no BoardIndex, PrimaryAddress or SecondaryAddress.
 */
public class VxiVisaBeanInfo extends SimpleBeanInfo {
    
    /** Class that is described by this BeanInfo class. */
    private static final Class BEAN_CLASS = VxiVisa.class;

    /** Display name of the bean. */
    private static final String BEAN_DISPLAY_NAME = "VISA-VXI";
    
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
    *  with the RecordMode property. */
   private static final EnumPair[] RECORDMODE_TAGS = new EnumPair[] {
    	new EnumPair("overwrite", 0),
    	new EnumPair("append", 1),
    	new EnumPair("index", 2)
    };

    /** Tags corresponding to the logical values for the EnumEditor associated
     *  with the RecordDetail property. */
   private static final EnumPair[] RECORDDETAIL_TAGS = new EnumPair[] {
    	new EnumPair("compact", 0),
    	new EnumPair("verbose", 1)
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

   /** Tags corresponding to the logical values for the EnumEditor associated
    *  with the TriggerLine property. */
   private static final EnumPair[] TRIGGERLINE_TAGS = new EnumPair[] {
    	new EnumPair("TTL0", 0),
    	new EnumPair("TTL1", 1),
    	new EnumPair("TTL2", 2),
    	new EnumPair("TTL3", 3),
    	new EnumPair("TTL4", 4),
    	new EnumPair("TTL5", 5),
    	new EnumPair("TTL6", 6),
    	new EnumPair("TTL7", 7),
    	new EnumPair("ECL0", 8),
    	new EnumPair("ECL1", 9)
    };

   /** Tags corresponding to the logical values for the EnumEditor associated
    *  with the TriggerType property. */
   private static final EnumPair[] TRIGGERTYPE_TAGS = new EnumPair[] {
    	new EnumPair("hardware", 0),
    	new EnumPair("software", 1)
    };

    /**
     * Return an array of <code>PropertyDescriptor</code> objects that describe
     * the VxiVisa object's properties.
     *
     * @return the VxiVisa object's properties.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // One try covers every descriptor. Any IntrospectionException, such as a name with no
        // matching accessor on VxiVisa, drops the entire array.
        try {

            // Read-only entries pass a getter and a null setter. Entries passed true are hidden
            // ...Action variants paired with visible ...Fcn properties; TriggerAction and
            // InterruptAction follow the same pattern. TriggerLine maps TTL0 to TTL7 to 0 to 7,
            // ECL0 to 8 and ECL1 to 9, so the editor covers values 0 through 9. Array order is not
            // the display order relied on; each descriptor carries its name as a sort key.
            return new PropertyDescriptor[] {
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
        	property("InterruptAction", true),
        	property("InterruptFcn"),
                property("LogicalAddress"),
                property("MappedMemoryBase", "getMappedMemoryBase", null),
                property("MappedMemorySize", "getMappedMemorySize", null),
                property("MemoryBase", "getMemoryBase", null),
        	property("MemoryIncrement", MEMORYINCREMENT_TAGS),
                property("MemorySize", "getMemorySize", null),
                property("MemorySpace", "getMemorySpace", null, MEMORYSPACE_TAGS),
                property("Name"),
                property("OutputBufferSize"),
                property("OutputEmptyAction", true),
                property("OutputEmptyFcn"),
        	property("RecordDetail", RECORDDETAIL_TAGS),
        	property("RecordMode", RECORDMODE_TAGS),
        	property("RecordName"),
                property("RecordStatus", "getRecordStatus", null, BOOLEAN_TAGS),
                property("RsrcName", "getRsrcName", null),
        	property("Slot", "getSlot", null),
        	property("Status", "getStatus", null, STATUS_TAGS),
        	property("Tag"),
                property("Timeout"),
                property("TimerAction", true),
                property("TimerFcn"),
                property("TimerPeriod"),
                property("TransferStatus", "getTransferStatus", null, TRANSFERSTATUS_TAGS), 
        	property("TriggerAction", true),
        	property("TriggerFcn"),
        	property("TriggerLine", TRIGGERLINE_TAGS),
        	property("TriggerType", TRIGGERTYPE_TAGS),	
                property("Type", "getType", null),
                property("UserData"),
                property("ValuesReceived", "getValuesReceived", null),
                property("ValuesSent", "getValuesSent", null)
            };
        } catch (IntrospectionException ex) {
            // SimpleBeanInfo answers null, so the Introspector derives properties by reflection.
            // That loses the hidden flags, the enum editors and the sort keys.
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
        // The two-argument constructor looks for getName or isName and for setName. A missing
        // accessor throws IntrospectionException, so only read-write properties may use this
        // overload.
        PropertyDescriptor descriptor = new PropertyDescriptor(name,
            BEAN_CLASS
        );
        // The same attribute key is written by every overload. Renaming it in one place leaves the
        // descriptors from the other overloads without it.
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
        // Passing null as writeMethod yields a read-only descriptor. The named read method must
        // exist on VxiVisa with no parameters.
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
        // A missing EnumEditor class throws NoClassDefFoundError, which the
        // IntrospectionException catch in getPropertyDescriptors does not catch.
        descriptor.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        // The static tag array is attached as-is. Arrays such as BYTESAVAILABLEFCNMODE_TAGS and
        // BOOLEAN_TAGS are shared by more than one descriptor, so changing their contents affects
        // all of them.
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
        // Identical to the two-argument enum overload except that it also applies the hidden flag.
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
        // Even hidden properties need both a getter and a setter on VxiVisa here, because the
        // two-argument constructor demands both.
        PropertyDescriptor descriptor = new PropertyDescriptor(name, BEAN_CLASS);
	descriptor.setHidden(hidden);
        descriptor.setValue("BeanUtils.SortKey", name);
        return descriptor;
    }

    /**
     * Get the bean descriptor for the VxiVisa object.
     *
     * @return    the bean descriptor for the VxiVisa object.
     */
    public BeanDescriptor getBeanDescriptor() {
        // Builds a fresh descriptor on every call; no instance is reused.
        BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);
        descriptor.setDisplayName(BEAN_DISPLAY_NAME);
        return descriptor;
    }
}
