/*
 * Describes the SerialComm bean to JavaBeans introspection. getPropertyDescriptors builds one
 * PropertyDescriptor per property through the private property overloads. Each overload stores the
 * property name as "BeanUtils.SortKey", and some also attach the enum editor with one of the
 * static EnumPair tables or mark the entry hidden. Read-only properties are built by naming a
 * getter and passing null as the write method. If any descriptor fails, the whole list is
 * abandoned for the SimpleBeanInfo default; the bean descriptor supplies the display name and the
 * event set list is empty.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/** BeanInfo for SerialComm object */

public class SerialCommBeanInfo extends SimpleBeanInfo {

    /**
     * Shown as the bean's display name through getBeanDescriptor.
     */
    private static final String BEAN_DISPLAY_NAME = "Serial";

    /**
     * Every descriptor here is resolved against this class, so each property name must match
     * accessor methods that exist on SerialComm.
     */
    private static final Class BEAN_CLASS = SerialComm.class;

    /** Gets the property descriptors */

    public PropertyDescriptor[] getPropertyDescriptors() {
        // One IntrospectionException from any entry, for example a name with no matching accessor,
        // discards every entry and falls through to the catch.
        try {
            // Each ...Action entry is passed true and so is hidden, while its ...Fcn counterpart
            // stays visible. Entries given a getter name and a null writer, such as BytesAvailable
            // or Status, are read-only.
            return new PropertyDescriptor[] {
                property("BaudRate"), 
                property("BreakInterruptAction",true),
                property("BreakInterruptFcn"), 
                property("ByteOrder", BYTEORDER_TAGS),
                property("BytesAvailable", "getBytesAvailable", null),
                property("BytesAvailableAction",true),
                property("BytesAvailableFcn"), 
                property("BytesAvailableActionCount",true),
                property("BytesAvailableFcnCount"), 
                property("BytesAvailableActionMode", BYTESAVAILABLEFCNMODE_TAGS, true),
                property("BytesAvailableFcnMode", BYTESAVAILABLEFCNMODE_TAGS), 
                property("BytesToOutput", "getBytesToOutput", null),
                property("DataBits"), 
                property("DataTerminalReady",BOOLEAN_TAGS),
                property("ErrorAction",true),
                property("ErrorFcn"), 
                property("FlowControl", FLOWCONTROL_TAGS),    
                property("InputBufferSize"), 
                property("Name"), 
                property("OutputBufferSize"), 
                property("OutputEmptyAction",true),
                property("OutputEmptyFcn"), 
                property("Parity", PARITY_TAGS),
                property("PinStatus", "getPinStatus", null),
                property("PinStatusAction",true),
                property("PinStatusFcn"), 
                property("Port"), 
                property("ReadAsyncMode", READASYNCMODE_TAGS), 
                property("RecordDetail", RECORDDETAIL_TAGS), 
                property("RecordMode", RECORDMODE_TAGS), 
                property("RecordName"), 
                property("RecordStatus", "getRecordStatus", null, BOOLEAN_TAGS),
                property("RequestToSend",BOOLEAN_TAGS), 
                property("Status", "getStatus", null, STATUS_TAGS), 
                property("StopBits"), 
                property("Tag"), 
                property("Terminator"), 
                property("Timeout"), 
                property("TimerAction",true),
                property("TimerFcn"), 
                property("TimerPeriod"), 
                property("TransferStatus", "getTransferStatus", null, TRANSFERSTATUS_TAGS),
                property("Type", "getType", null), 
                property("UserData"), 
                property("ValuesReceived", "getValuesReceived", null),
                property("ValuesSent", "getValuesSent", null),
             };
        } catch (IntrospectionException e) {
            // SimpleBeanInfo returns null here, which tells the Introspector to work out
            // SerialComm's properties by reflection instead.
            return super.getPropertyDescriptors();
        }
    }


    /**
     * Builds a plain descriptor whose editor is the caller's class rather than the enum editor,
     * still keyed for sorting by its name.
     */
    private static PropertyDescriptor property(String n, Class ec) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS);
        d.setValue("BeanUtils.SortKey", n);
        d.setPropertyEditorClass(ec);
        return d;
    }
    
    /**
     * The name-only PropertyDescriptor constructor looks for a get or is getter and a set method
     * derived from the capitalized name; if either is missing it throws IntrospectionException.
     */
    private static PropertyDescriptor property(String n) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS);
        d.setValue("BeanUtils.SortKey", n);
        return d;
    }

    /**
     * Uses the given method names directly; a null w yields a read-only property, which is how the
     * counters and status values are declared.
     */
    private static PropertyDescriptor property(String n, String r, String w) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS, r, w);
        d.setValue("BeanUtils.SortKey", n);
        return d;
    }
    
    /**
     * The tag array is attached as "EnumTags" in the order given, not sorted by value.
     */
    private static PropertyDescriptor property(String n, EnumPair[] e) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS);
        d.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        d.setValue("EnumTags", e);
        d.setValue("BeanUtils.SortKey", n);
        return d;
    }

    /**
     * Same as the two-argument enum form plus a hidden flag, which lets hidden
     * BytesAvailableActionMode share BYTESAVAILABLEFCNMODE_TAGS with the visible
     * BytesAvailableFcnMode.
     */
    private static PropertyDescriptor property(String n, EnumPair[] e, boolean h) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS);
        d.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        d.setValue("EnumTags", e);
        d.setValue("BeanUtils.SortKey", n);
        d.setHidden(h);
        return d;
    }

    /**
     * Read-only and enum-edited at once; for Status the getter's value is paired with the tags, 0
     * with "closed" and 1 with "open".
     */
    private static PropertyDescriptor property(String n, String r, String w, EnumPair[] e)
            throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS, r, w);
        d.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        d.setValue("EnumTags", e);
        d.setValue("BeanUtils.SortKey", n);
        return d;
    }

    /**
     * With h true the property stays in the returned array but reports isHidden, so it is listed
     * yet flagged for tools to keep out of view.
     */
    private static PropertyDescriptor property(String n, boolean h) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS);
        d.setHidden(h);
        d.setValue("BeanUtils.SortKey", n);
        return d;
    }


    /** Gets the bean descriptor */

    public BeanDescriptor getBeanDescriptor() {
        // A new descriptor is built on every call, so nothing set on a returned instance carries
        // over to the next call.
        BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);
        descriptor.setDisplayName(BEAN_DISPLAY_NAME);
        return descriptor;
    }


    /** Gets the event set descriptors */

    public EventSetDescriptor[] getEventSetDescriptors() {
        // An empty array rather than null states that the bean has no event sets, so introspection
        // does not search SerialComm for listener methods.
        return new EventSetDescriptor[] {
        };
    }


    /** Gets the bean class */

    public Class getBeanClass() {
        // The same class every descriptor in this BeanInfo is built against.
        return BEAN_CLASS;
    }


    /**
     * Boolean-valued tags: "off" is paired with false and "on" with true; used for
     * DataTerminalReady, RequestToSend and the read-only RecordStatus.
     */
    private static final EnumPair[] BOOLEAN_TAGS = {
        new EnumPair("off", new Boolean(false)),
        new EnumPair("on", new Boolean(true))
    };

    /**
     * Tag values are small integers: littleEndian 0, bigEndian 1.
     */
    private static final EnumPair[] BYTEORDER_TAGS = {
        new EnumPair("littleEndian", 0),
        new EnumPair("bigEndian", 1),
    };
   
    private static final EnumPair[] BYTESAVAILABLEFCNMODE_TAGS = {
        new EnumPair("terminator", 0),
        new EnumPair("byte", 1),
    };
    
    /**
     * Tag values: none 0, hardware 1, software 2.
     */
    private static final EnumPair[] FLOWCONTROL_TAGS = {
        new EnumPair("none", 0),
        new EnumPair("hardware", 1),
        new EnumPair("software", 2)
    };

    /**
     * Listed alphabetically, but the values are not in that order: none 0, odd 1, even 2, mark 3,
     * space 4. The array order, not the value order, is what goes into "EnumTags".
     */
    private static final EnumPair[] PARITY_TAGS = {
        new EnumPair("none", 0),
        new EnumPair("even", 2),
        new EnumPair("mark", 3),
        new EnumPair("odd", 1),
        new EnumPair("space", 4),
    };

    private static final EnumPair[] READASYNCMODE_TAGS = {
        new EnumPair("continuous", 0),
        new EnumPair("manual", 1),
    };

    private static final EnumPair[] RECORDDETAIL_TAGS = {
        new EnumPair("compact", 0),
        new EnumPair("verbose", 1),
    };
    
    /**
     * Tag values: overwrite 0, append 1, index 2.
     */
    private static final EnumPair[] RECORDMODE_TAGS = {
        new EnumPair("overwrite", 0),
        new EnumPair("append", 1),
        new EnumPair("index", 2)
    };

    private static final EnumPair[] STATUS_TAGS = {
        new EnumPair("closed", 0),
        new EnumPair("open", 1),
    };

    /**
     * The values run 0 to 3, and "read&write" is 3, the sum of read 1 and write 2.
     */
    private static final EnumPair[] TRANSFERSTATUS_TAGS = {
        new EnumPair("idle", 0),
        new EnumPair("read", 1),
        new EnumPair("write", 2),
        new EnumPair("read&write", 3)
    };
}
