package com.mathworks.jmi.bean;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.ExtraPropertyAttributes;
import com.mathworks.beans.editors.EnhancedPropertyEditor;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

/**
 * This class is used to store info about a property for later output
 * to the mex file.
 * access values are stored as bitvalues...
 * G+ (0x001) is readable, G- is not readable, S+ (0x002) is writable, S- is not writable
 * D+ (0x004) means the property is a default key
 * I+ (0x008) means the property is an initial key
 * R+ (0x010) means the property is a reset key
 * W+ (0x020) means the property is a serialization key
 * C+ (0x040) means the property is a copy key
 * A+ (0x080) means the property is an abort-set key
 * L+ (0x100) means the property is a listener key
 * P+ (0x200) means the property is a private property
 */
public class PropInfo implements ExtraPropertyAttributes {

    /** name of property. */
    public String name;

    /** Used in creation of signature. */
    public int dataType;

    /** Used in creation of signature. */
    public String dataSignature;

    /** Used to store an enumeration; is null if there is no enumeration.
        String is the string, double is the value. */
    public EnumPair[] enumStrings;

    /** Used to indicate whether this property is indexed. */
    public boolean indexedProp = false;

    /** Used to indicate whether this property is simple. */
    public boolean simpleProp = false;

    /** Defines the access for this property as a set of bit flags. */
    public int access;


    /** Used to indicate whether this property has an enumeration. */
    public boolean enumProp = false;

    /** Names of the get and set methods for this property. */
    public String getMethodName;

    public String setMethodName;

    public String indexedGetMethodName;

    public String indexedSetMethodName;

    /** This value will be set if there is one. */
    public Object factoryValue;

    /** Retrieved from the HGpropertyDescriptor. */
    public int propType;

    /**
     * Clears the masked bits before optionally setting them, so passing false removes a flag
     * already present in the value read from GET_ACCESS rather than leaving it as it was.
     */
    private void setAccessFlag(int access_mask, boolean wantToSet) {
        access &= ~(access_mask);
        if (wantToSet == true) access |= access_mask;
    }

    /**
     * The removeAccess calls below must stay ahead of the GET_ACCESS read, because access is
     * copied from hgPropDes only after read and write access have been trimmed.
     */
    public PropInfo( PropertyDescriptor javaObj, HGpropertyDescriptor hgPropDes ) {
        // find name.
        this.name = javaObj.getName();

        Class type = null;

        // determine type of property.
        if (javaObj instanceof IndexedPropertyDescriptor) {
            indexedProp = true;
            type = ((IndexedPropertyDescriptor)javaObj).getIndexedPropertyType();
            if (javaObj.getReadMethod() != null || javaObj.getWriteMethod() != null) {
                simpleProp = true;
            }

            // get indexed read method
            // if no indexed read method, remove read access
            if (((IndexedPropertyDescriptor)javaObj).getIndexedReadMethod() == null) {
                // Argument 1 is the G bit (0x001) and 2 is the S bit (0x002), matching the layout
                // in the class comment.
                hgPropDes.removeAccess(1);
            } else {
                indexedGetMethodName = ((IndexedPropertyDescriptor)javaObj).getIndexedReadMethod().getName();
            }

            // get indexed write method
            // if no indexed writemethod, remove write access
            if (((IndexedPropertyDescriptor)javaObj).getIndexedWriteMethod() == null) {
                hgPropDes.removeAccess(2);
            } else {
                indexedSetMethodName = ((IndexedPropertyDescriptor)javaObj).getIndexedWriteMethod().getName();
            }
        } else {
            simpleProp = true;
            type = javaObj.getPropertyType();

            // get read method
            // if no readmethod, remove read access
            if (javaObj.getReadMethod() == null) {
                hgPropDes.removeAccess(1);
            } else{
                getMethodName = javaObj.getReadMethod().getName();
            }

            // get write method
            // if no writemethod, remove write access
            if (javaObj.getWriteMethod() == null) {
                hgPropDes.removeAccess(2);
            } else {
                setMethodName = javaObj.getWriteMethod().getName();
            }
        }

        // throw this class into the hashtable if we don't know
        // about it already, also, set the datatype flag.
        if (type != null) {
            // The class is registered before its index is looked up, so getClassIndex always sees
            // it; when type is null, dataType stays 0 and dataSignature stays null.
            ClassInfoServer.addClass(type);
            this.dataType = ClassInfoServer.getClassIndex(type);
            // Example: java.lang.String becomes java/lang/String.
            this.dataSignature = type.getName().replace( '.', '/');
        }

        // get access, then look for special flags in the value hashtable
        this.access = hgPropDes.GET_ACCESS();
        // Each key below overrides one bit only when the descriptor carries a Boolean for it; an
        // absent key (null) keeps the bit from GET_ACCESS, and a non-Boolean value throws
        // ClassCastException.
        Boolean isKey;
        isKey = (Boolean)javaObj.getValue("DefaultKey");
        if (isKey != null) {
            setAccessFlag(0x004, isKey.booleanValue());
        }

        isKey = (Boolean)javaObj.getValue("InitKey");
        if (isKey != null) {
            setAccessFlag(0x008, isKey.booleanValue());
        }

        isKey = (Boolean)javaObj.getValue("ResetKey");
        if (isKey != null) {
            setAccessFlag(0x010, isKey.booleanValue());
        }

        isKey = (Boolean)javaObj.getValue("SerializeKey");
        if (isKey != null) {
            setAccessFlag(0x020, isKey.booleanValue());
        }

        isKey = (Boolean)javaObj.getValue("CopyKey");
        if (isKey != null) {
            setAccessFlag(0x040, isKey.booleanValue());
        }

        isKey = (Boolean)javaObj.getValue("AbortSetKey");
        if (isKey != null) {
            setAccessFlag(0x080, isKey.booleanValue());
        }

        isKey = (Boolean)javaObj.getValue("ListenerKey");
        if (isKey != null) {
            setAccessFlag(0x100, isKey.booleanValue());
        }

        this.propType = hgPropDes.getType();

        // now look for an enumurated type
        Class editorClass = javaObj.getPropertyEditorClass();

        // The editor is built with its no-arg constructor; any failure here, including a bad cast,
        // is swallowed and leaves the property without an enumeration.
        if (editorClass != null) {
            try {
                PropertyEditor editor =
                    (PropertyEditor)editorClass.newInstance();

                if (editor instanceof EnhancedPropertyEditor) {
                    EnhancedPropertyEditor enhancedEditor =
                        ((EnhancedPropertyEditor)editor);
                    // Enhanced editors get their enumeration from the descriptor value stored
                    // under the editor's own data key and never fall back to getTags; enumProp is
                    // set only when that value is present.
                    if (enhancedEditor.hasAttachedData()) {
                        this.enumStrings =
                            (EnumPair[])javaObj.getValue(enhancedEditor.
                                                         getDataKey());
                        if (this.enumStrings != null) {
                            this.enumProp = true;
                        }
                    }
                } else if (editor != null) {
                    String[] tags = editor.getTags();

                    if (tags != null) {
                        this.enumProp = true;
                        // convert to tags to EnumPairs
                        this.enumStrings = new EnumPair[tags.length];
                        for (int i = 0; i < tags.length; i++) {
                            // Each value is the tag's position, so tags {"on", "off"} become
                            // ("on", 0) and ("off", 1).
                            this.enumStrings[i] = new EnumPair(tags[i], i);
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing here.
            }
        }

        // set the default value.
        this.factoryValue = hgPropDes.getFactoryValue();
        // A factory value from hgPropDes takes priority; FactoryValueKey is read only when that is
        // null.
        if (this.factoryValue == null) {
            this.factoryValue = javaObj.getValue("FactoryValueKey");;
        }
    }

    /**
     * Assumes dataType is a registered index; all ten flags are always printed, so access 0x003
     * gives "G+S+D-I-R-W-C-A-L-P-".
     */
    public String toString() {
        String out = name + ", type:" + ((ClassInfoServer.getClass(this.dataType)).getName()) +
            " (" + this.dataType + "), access: ";

        if ((this.access & 0x001) != 0) out += "G+";
        else out += "G-";

        if ((this.access & 0x002) != 0) out += "S+";
        else out += "S-";

        if ((this.access & 0x004) != 0) out += "D+";
        else out += "D-";

        if ((this.access & 0x008) != 0) out += "I+";
        else out += "I-";

        if ((this.access & 0x010) != 0) out += "R+";
        else out += "R-";

        if ((this.access & 0x020) != 0) out += "W+";
        else out += "W-";

        if ((this.access & 0x040) != 0) out += "C+";
        else out += "C-";

        if ((this.access & 0x080) != 0) out += "A+";
        else out += "A-";

        if ((this.access & 0x100) != 0) out += "L+";
        else out += "L-";

        if ((this.access & 0x200) != 0) out += "P+";
        else out += "P-";

        if (this.indexedProp == true) out += " (Indexed)";
        if (this.simpleProp == true) out += " (simple)";

        return out;
    }
}
