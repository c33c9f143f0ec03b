/*
 * Describes the GpibDll class to JavaBeans introspection under the display name "GPIB".
 * getPropertyDescriptors builds one descriptor per exposed property through the overloaded
 * property helpers. Each helper stamps a sort key equal to the property name and, depending on the
 * overload, adds named read-only accessors, an enum editor with its tag list, or a hidden flag.
 * The tag arrays below map the text shown for an enumerated property to the Boolean or Integer
 * value the bean uses. getBeanDescriptor supplies the class and display name.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class GpibDllBeanInfo extends SimpleBeanInfo {

    //*******************************************************************
    // Initialize the necessary properties
    //*******************************************************************
    private static final Class BEAN_CLASS = GpibDll.class; // Bean class
    private static final String BEAN_DISPLAY_NAME = "GPIB";     // Bean display name
    /**
     * Tag pairs for on/off properties: "off" stands for false and "on" for true; used by EOIMode
     * and the read-only RecordStatus.
     */
    private static final EnumPair[] BOOLEAN_TAGS = new EnumPair[] {new EnumPair("off", new Boolean(false)), new EnumPair("on", new Boolean(true))};
    private static final EnumPair[] BYTEORDER_TAGS = new EnumPair[] {new EnumPair("littleEndian", new Integer(0)), new EnumPair("bigEndian", new Integer(1))};
    /**
     * Shared by the hidden BytesAvailableActionMode and the visible BytesAvailableFcnMode, so both
     * offer the same two choices with the same values.
     */
    private static final EnumPair[] BYTESAVAILABLEFCNMODE_TAGS = new EnumPair[] {new EnumPair("eosCharCode", new Integer(0)), new EnumPair("byte", new Integer(1))};
    /**
     * Four modes numbered 0 to 3, so "read&write" is 3, one more than "write".
     */
    private static final EnumPair[] EOSMODE_TAGS = new EnumPair[] {new EnumPair("none", new Integer(0)), new EnumPair("read", new Integer(1)), new EnumPair("write", new Integer(2)), new EnumPair("read&write", new Integer(3))};
    private static final EnumPair[] RECORDDETAIL_TAGS = new EnumPair[] {new EnumPair("compact", new Integer(0)), new EnumPair("verbose", new Integer(1))};
    private static final EnumPair[] RECORDMODE_TAGS = new EnumPair[] {new EnumPair("overwrite", new Integer(0)), new EnumPair("append", new Integer(1)), new EnumPair("index", new Integer(2))};
    private static final EnumPair[] STATUS_TAGS = new EnumPair[] {new EnumPair("closed", new Integer(0)), new EnumPair("open", new Integer(1))};
    private static final EnumPair[] TRANSFERSTATUS_TAGS = new EnumPair[] {new EnumPair("idle", new Integer(0)), new EnumPair("read", new Integer(1)), new EnumPair("write", new Integer(2))};

    //-------------------------------
    public PropertyDescriptor[] getPropertyDescriptors() {
        // If any single descriptor's accessors cannot be found, IntrospectionException discards
        // the whole array rather than dropping just that entry.
        try {
            // Entries given a null write method are read-only; the ...Action entries are passed
            // true and so are hidden, while their ...Fcn counterparts stay visible.
            return new PropertyDescriptor[] {
                property("BoardIndex"), 
                property("BusManagementStatus", "getBusManagementStatus", null),
                property("ByteOrder", BYTEORDER_TAGS),
                property("BytesAvailable", "getBytesAvailable", null),
                property("BytesAvailableAction", true),
                property("BytesAvailableFcn"),
                property("BytesAvailableActionCount", true),
                property("BytesAvailableFcnCount"),
                property("BytesAvailableActionMode", BYTESAVAILABLEFCNMODE_TAGS, true),
                property("BytesAvailableFcnMode", BYTESAVAILABLEFCNMODE_TAGS),
                property("BytesToOutput", "getBytesToOutput", null),
                property("CompareBits"),
                property("EOIMode", BOOLEAN_TAGS),
                property("EOSCharCode"),
                property("EOSMode", EOSMODE_TAGS),
                property("ErrorAction", true),
                property("ErrorFcn"),                
                property("HandshakeStatus", "getHandshakeStatus", null),
                property("InputBufferSize"),
                property("Name"),
                property("OutputBufferSize"),
                property("OutputEmptyAction", true),
                property("OutputEmptyFcn"),
                property("PrimaryAddress"),
                property("RecordDetail", RECORDDETAIL_TAGS),
                property("RecordMode", RECORDMODE_TAGS),
                property("RecordName"),
                property("RecordStatus", "getRecordStatus", null, BOOLEAN_TAGS),
                property("SecondaryAddress"),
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
        } catch (IntrospectionException ex)
        {         
          // SimpleBeanInfo returns null here, which tells the Introspector to fall back to
          // reflection on GpibDll.
          return super.getPropertyDescriptors();
        }
    }

    /**
     * Resolves the getter and setter by JavaBeans naming on GpibDll; for example "Timeout" needs
     * getTimeout (or isTimeout for a boolean) and setTimeout.
     */
    private static PropertyDescriptor property(final String name) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(name, BEAN_CLASS);
        prop.setValue("BeanUtils.SortKey", name);
        return prop;
    }

    /**
     * Names the accessors explicitly; every call in this class passes null as writeMethod, so each
     * such property is read-only.
     */
    private static PropertyDescriptor property(final String name, final String readMethod, final String writeMethod) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(name, BEAN_CLASS, readMethod, writeMethod);
        prop.setValue("BeanUtils.SortKey", name);
        return prop;
    }

    private static PropertyDescriptor property(final String name, final EnumPair[] tags) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(name, BEAN_CLASS);
        // If EnumEditor cannot be found, NoClassDefFoundError is thrown. The
        // IntrospectionException catch in getPropertyDescriptors does not handle that error.
        prop.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        // The tag array is stored as a named attribute on the descriptor, where the editor or any
        // other reader of the descriptor can look it up.
        prop.setValue("EnumTags", tags);
        prop.setValue("BeanUtils.SortKey", name);
        return prop;
    }

    /**
     * Same as the enum overload above but also sets the hidden flag; only BytesAvailableActionMode
     * uses it.
     */
    private static PropertyDescriptor property(final String name, final EnumPair[] tags, final boolean hidden) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(name, BEAN_CLASS);
        prop.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        prop.setValue("EnumTags", tags);
        prop.setValue("BeanUtils.SortKey", name);
        prop.setHidden(hidden);
        return prop;
    }

    /**
     * Combines explicitly named read-only accessors with an enum editor, as used for RecordStatus,
     * Status and TransferStatus.
     */
    private static PropertyDescriptor property(final String name, final String readMethod, final String writeMethod,
                                               final EnumPair[] tags) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(name, BEAN_CLASS, readMethod, writeMethod);
        prop.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        prop.setValue("EnumTags", tags);
        prop.setValue("BeanUtils.SortKey", name);
        return prop;
    }

    /**
     * Plain property with the hidden flag; used for the ...Action and ...ActionCount names.
     */
    private static PropertyDescriptor property(final String name, final boolean hidden) throws IntrospectionException {
        PropertyDescriptor prop = new PropertyDescriptor(name, BEAN_CLASS);
        prop.setHidden(hidden);
        prop.setValue("BeanUtils.SortKey",name);
        return prop;
    }

    //----------------------------------
    public BeanDescriptor getBeanDescriptor() {
        // Ties the descriptor to GpibDll rather than to this BeanInfo class, so introspection
        // shows GpibDll objects as "GPIB".
        BeanDescriptor bd = new BeanDescriptor(BEAN_CLASS);
        bd.setDisplayName(BEAN_DISPLAY_NAME);
        return bd;
    }
}
