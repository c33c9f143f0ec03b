/*
 * Holds the description of one interface property in public fields. The constructor sets all the
 * fields at once, and the final setters replace them one at a time.
 */
package com.mathworks.toolbox.instrument;

/**
* The IniProp class holds the description of one property
* of an interface instrument object.
*/

public class IniProp {
	public String name;
	public String type;
	public String constraint;
	/**
	 * constraintValue and defaultValue are untyped Objects; nothing here ties them to type or
	 * constraint.
	 */
	public Object constraintValue;
	public Object defaultValue;
	/**
	 * readOnly is a String while interfaceSpecific and hidden are ints, and no range is enforced
	 * for any of them.
	 */
	public String readOnly;
	public int interfaceSpecific;
	public int hidden;	

    public IniProp (String theName, String theType, String theConstraint, Object theConstraintValue, Object theDefaultValue, String theReadOnly, int theInterfaceSpecific, int theHidden) {
    	name = theName;
    	type = theType;
    	constraint = theConstraint;
    	constraintValue = theConstraintValue;
    	defaultValue = theDefaultValue;
    	readOnly = theReadOnly;
    	interfaceSpecific = theInterfaceSpecific;
    	hidden = theHidden;
    }

	/**
	 * Each setter assigns one field directly, with no validation and no copy of the argument.
	 */
	public final void setName(String theProp){
		name = theProp;
	}

	public final void setType(String theType){
		type = theType;
	}

	public final void setConstraint(String theConstraint){
		constraint = theConstraint;
	}

	public final void setConstraintValue(Object theCValue){
		constraintValue = theCValue;
	}

	public final void setDefaultValue(Object theDValue){
		defaultValue = theDValue;
	}

	public final void setReadOnly(String theROValue){
		readOnly = theROValue;
	}

	public final void setInterfaceSpecific(int theIFSValue){
		interfaceSpecific = theIFSValue;
	}

	public final void setHidden(int theHVValue){
		hidden = theHVValue;
	}

}
