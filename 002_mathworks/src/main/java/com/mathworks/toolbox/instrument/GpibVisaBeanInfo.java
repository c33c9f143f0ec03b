/*
 * Describes GpibVisa to JavaBeans introspection as a display name plus a fixed list of property
 * descriptors. Each descriptor comes from one of six private property overloads. These differ in
 * whether accessor names are given explicitly, whether an enum editor with a tag table is
 * attached, and whether the property is hidden. Every overload stores the property name under
 * BeanUtils.SortKey. If any single descriptor fails introspection, the whole list is dropped for
 * the superclass result.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class GpibVisaBeanInfo extends SimpleBeanInfo {
	private static final String BEAN_DISPLAY_NAME="VISA-GPIB";
	private static final Class BEAN_CLASS=GpibVisa.class;	
	/**
	 * Each tag table pairs the name shown to the user with the stored value; here off and on map
	 * to false and true.
	 */
	private static final EnumPair[] BOOLEAN_TAGS={new EnumPair("off",new Boolean(false)), new EnumPair("on",new Boolean(true))};
	/**
	 * The integer tables number their names from 0 upward; for example, read&write in EOSMODE_TAGS
	 * is 3. BYTESAVAILABLEFCNMODE_TAGS serves both the Action and Fcn mode properties.
	 */
	private static final EnumPair[] BYTEORDER_TAGS={new EnumPair("littleEndian", 0), new EnumPair("bigEndian", 1)};
	private static final EnumPair[] BYTESAVAILABLEFCNMODE_TAGS={new EnumPair("eosCharCode", 0), new EnumPair("byte", 1)};
	private static final EnumPair[] EOSMODE_TAGS={new EnumPair("none", 0), new EnumPair("read", 1), new EnumPair("write", 2), new EnumPair("read&write", 3)};
	private static final EnumPair[] RECORDDETAIL_TAGS={new EnumPair("compact", 0), new EnumPair("verbose", 1)};
	private static final EnumPair[] RECORDMODE_TAGS={new EnumPair("overwrite",0), new EnumPair("append",1), new EnumPair("index",2)};
	private static final EnumPair[] STATUS_TAGS={new EnumPair("closed",0), new EnumPair("open",1)};
	private static final EnumPair[] TRANSFERSTATUS_TAGS={new EnumPair("idle",0), new EnumPair("read",1), new EnumPair("write",2)};

	/**
	 * The array is rebuilt on every call. One IntrospectionException from any entry, such as a
	 * name with no matching accessor on GpibVisa, discards every entry.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			return new PropertyDescriptor[] {
				property("BoardIndex"),
				property("ByteOrder", BYTEORDER_TAGS),
				property("BytesAvailable", "getBytesAvailable", null),
				property("BytesAvailableAction",true),
				property("BytesAvailableFcn"),
				property("BytesAvailableActionCount", true),
				property("BytesAvailableFcnCount"),
				property("BytesAvailableActionMode", BYTESAVAILABLEFCNMODE_TAGS, true),
				property("BytesAvailableFcnMode", BYTESAVAILABLEFCNMODE_TAGS),
				property("BytesToOutput", "getBytesToOutput", null),
				property("CompareBits",true),
				property("EOIMode", BOOLEAN_TAGS),
				property("EOSCharCode"),
				property("EOSMode", EOSMODE_TAGS),
				property("ErrorAction",true),
				property("ErrorFcn"),
				property("InputBufferSize"),
				property("Name"),
				property("OutputBufferSize"),
				property("OutputEmptyAction",true),
				property("OutputEmptyFcn"),
				property("PrimaryAddress"),
				property("RecordDetail", RECORDDETAIL_TAGS),
				property("RecordMode", RECORDMODE_TAGS),
				property("RecordName"),
				property("RecordStatus", "getRecordStatus", null, BOOLEAN_TAGS),
				property("RsrcName", "getRsrcName", null),
				property("SecondaryAddress"),
				property("Status", "getStatus", null, STATUS_TAGS),
				property("Tag"),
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
		} catch(IntrospectionException e) {
			// SimpleBeanInfo returns null here, which makes the Introspector fall back to plain
			// reflection over GpibVisa.
			return super.getPropertyDescriptors();
	  	}
	}

	/**
	 * The accessors are found through the standard get/set naming on GpibVisa, and the name
	 * doubles as the sort key.
	 */
	private static PropertyDescriptor property(String name) throws IntrospectionException {
		PropertyDescriptor p=new PropertyDescriptor(name, BEAN_CLASS);
		p.setValue("BeanUtils.SortKey",name);
		return p;
	}

	private static PropertyDescriptor property(String propertyName, String getter, String setter) 
			throws IntrospectionException {
		// Accessor names are explicit here; a null setter, as for BytesAvailable, makes the
		// property read-only.
		PropertyDescriptor p=new PropertyDescriptor(propertyName, BEAN_CLASS, getter, setter);
		p.setValue("BeanUtils.SortKey",propertyName);
		return p;
	}

	/**
	 * The tag table travels with the descriptor under EnumTags.
	 */
	private static PropertyDescriptor property(String propertyName, EnumPair[] tags) 
			throws IntrospectionException {
		PropertyDescriptor p=new PropertyDescriptor(propertyName, BEAN_CLASS);
		// The editor class and the EnumTags value are always set together, in every enum overload.
		p.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
		p.setValue("EnumTags", tags);
		p.setValue("BeanUtils.SortKey",propertyName);
		return p;
	}

	/**
	 * Works like the two-argument enum form but also sets the hidden flag; its one call passes
	 * true for BytesAvailableActionMode.
	 */
	private static PropertyDescriptor property(String propertyName, EnumPair[] tags, boolean hidden) 
			throws IntrospectionException {
		PropertyDescriptor p=new PropertyDescriptor(propertyName, BEAN_CLASS);
		p.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
		p.setValue("EnumTags", tags);
		p.setValue("BeanUtils.SortKey",propertyName);
		p.setHidden(hidden);
		return p;
	}

	private static PropertyDescriptor property(String propertyName, String getter, String setter, 
			EnumPair[] tags) throws IntrospectionException {
		// Read-only enum properties such as Status and TransferStatus come through here with a
		// getter name and a null setter.
		PropertyDescriptor p=new PropertyDescriptor(propertyName, BEAN_CLASS, getter, setter);
		p.setPropertyEditorClass(com.mathworks.beans.editors.EnumEditor.class);
		p.setValue("EnumTags", tags);
		p.setValue("BeanUtils.SortKey",propertyName);
		return p;
	}

	/**
	 * Every call in the list passes true; the Action-named properties and CompareBits use it.
	 */
	private static PropertyDescriptor property(String propertyName, boolean hidden) 
			throws IntrospectionException {
		PropertyDescriptor p=new PropertyDescriptor(propertyName, BEAN_CLASS);
		p.setHidden(hidden);
		p.setValue("BeanUtils.SortKey",propertyName);
		return p;
	}

	public BeanDescriptor getBeanDescriptor() {
		// A new descriptor is made on each call, and only its display name differs from the
		// default.
		BeanDescriptor d=new BeanDescriptor(BEAN_CLASS);
		d.setDisplayName(BEAN_DISPLAY_NAME);
		return d;
	}
	
}
