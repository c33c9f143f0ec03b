/*
 * Describes the SerialVisa bean to JavaBeans introspection under the display name "VISA-Serial".
 * getPropertyDescriptors builds the property list through private property overloads, each storing
 * the name as "BeanUtils.SortKey". Depending on the overload, a descriptor may also get the enum
 * editor and an EnumPair tag table, be hidden, or be made read-only with a null writer. If any
 * entry throws IntrospectionException, the SimpleBeanInfo default replaces the whole list, and the
 * event set list is always empty.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SerialVisaBeanInfo extends SimpleBeanInfo {

    private static final String BEAN_DISPLAY_NAME = "VISA-Serial";

    /**
     * All descriptors are resolved against SerialVisa, so every listed name needs matching
     * accessors on that class.
     */
    private static final Class BEAN_CLASS = SerialVisa.class;

    /** Gets the property descriptors */

    public PropertyDescriptor[] getPropertyDescriptors() {
        // A failure in any single entry abandons the entire array, not just that property.
        try {
            // Every ...Action entry passes true and is hidden, beside a visible ...Fcn entry.
            // RsrcName, Status, the counters and the transfer and record status entries are
            // read-only through a null writer.
            return new PropertyDescriptor[] {
                property("BaudRate"), 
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
                property("Port"), 
                property("ReadAsyncMode", READASYNCMODE_TAGS), 
                property("RecordDetail", RECORDDETAIL_TAGS), 
                property("RecordMode", RECORDMODE_TAGS), 
                property("RecordName"), 
                property("RecordStatus", "getRecordStatus", null, BOOLEAN_TAGS),
                property("RequestToSend",BOOLEAN_TAGS), 
                property("RsrcName", "getRsrcName", null),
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
                property("ValuesSent", "getValuesSent", null)

             };
        } catch (IntrospectionException e) {
            // SimpleBeanInfo yields null, which sends the Introspector back to plain reflection on
            // SerialVisa.
            return super.getPropertyDescriptors();
        }
    }

    /**
     * Relies on get or is and set methods derived from the name; either missing raises
     * IntrospectionException.
     */
    private static PropertyDescriptor property(String n) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS);
        d.setValue("BeanUtils.SortKey", n);
        return d;
    }


    /**
     * A null w leaves the property with no write method, so it is read-only.
     */
    private static PropertyDescriptor property(String n, String r, String w) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS, r, w);
        d.setValue("BeanUtils.SortKey", n);
        return d;
    }

    /**
     * Attaches the enum editor together with the tag array used to show and parse values.
     */
    private static PropertyDescriptor property(String n, EnumPair[] e) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS);
        d.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
        d.setValue("EnumTags", e);
        d.setValue("BeanUtils.SortKey", n);
        return d;
    }

    /**
     * Adds the hidden flag to the enum form; BytesAvailableActionMode uses it to share its tags
     * with the visible BytesAvailableFcnMode.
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
     * Combines a named getter, no writer and the enum editor, as for TransferStatus with values 0
     * to 3.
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
     * true keeps the property in the array but flags it hidden.
     */
    private static PropertyDescriptor property(String n, boolean h) throws IntrospectionException {
        PropertyDescriptor d = new PropertyDescriptor(n, BEAN_CLASS);
        d.setHidden(h);
        d.setValue("BeanUtils.SortKey", n);
        return d;
    }

    /** Gets the bean descriptor */

    public BeanDescriptor getBeanDescriptor() {
        // Built fresh on each call with the display name from BEAN_DISPLAY_NAME.
        BeanDescriptor descriptor = new BeanDescriptor(BEAN_CLASS);
        descriptor.setDisplayName(BEAN_DISPLAY_NAME);
        return descriptor;
    }


    /** Gets the event set descriptors */

    public EventSetDescriptor[] getEventSetDescriptors() {
        // An empty array, unlike null, reports no event sets instead of asking for reflection.
        return new EventSetDescriptor[] {
        };
    }


    /**
     * "off" is paired with false and "on" with true, used by DataTerminalReady, RequestToSend and
     * RecordStatus.
     */
    private static final EnumPair[] BOOLEAN_TAGS = {
        new EnumPair("off", new Boolean(false)),
        new EnumPair("on", new Boolean(true))
    };

    private static final EnumPair[] BYTEORDER_TAGS = {
        new EnumPair("littleEndian", 0),
        new EnumPair("bigEndian", 1),
    };
   
    private static final EnumPair[] BYTESAVAILABLEFCNMODE_TAGS = {
        new EnumPair("terminator", 0),
        new EnumPair("byte", 1),
    };
   
    private static final EnumPair[] FLOWCONTROL_TAGS = {
        new EnumPair("none", 0),
        new EnumPair("hardware", 1),
        new EnumPair("software", 2)
    };

    private static final EnumPair[] READASYNCMODE_TAGS = {
        new EnumPair("continuous", 0),
        new EnumPair("manual", 1),
    };

    private static final EnumPair[] RECORDDETAIL_TAGS = {
        new EnumPair("compact", 0),
        new EnumPair("verbose", 1),
    };
    
    private static final EnumPair[] RECORDMODE_TAGS = {
        new EnumPair("overwrite", 0),
        new EnumPair("append", 1),
        new EnumPair("index", 2)
    };

    /**
     * Alphabetical order with values none 0, even 2, mark 3, odd 1, space 4; the tags keep this
     * listed order.
     */
    private static final EnumPair[] PARITY_TAGS = {
        new EnumPair("none", 0),
        new EnumPair("even", 2),
        new EnumPair("mark", 3),
        new EnumPair("odd", 1),
        new EnumPair("space", 4),
    };
    private static final EnumPair[] STATUS_TAGS = {
        new EnumPair("closed", 0),
        new EnumPair("open", 1),
    };

    /**
     * "read&write" carries 3, the sum of read 1 and write 2.
     */
    private static final EnumPair[] TRANSFERSTATUS_TAGS = {
        new EnumPair("idle", 0),
        new EnumPair("read", 1),
        new EnumPair("write", 2),
        new EnumPair("read&write", 3)
    };
}
