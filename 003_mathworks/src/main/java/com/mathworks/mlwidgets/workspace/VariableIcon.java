package com.mathworks.mlwidgets.workspace;

import com.mathworks.mwt.table.LabeledImageResource;

/**
 * Chooses an icon from a type description. The first matching rule wins, so the order of the tests
 * decides which icon is used.
 */
public class VariableIcon{
    //directory holding the variable icon images
    private static final String RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";

    public static LabeledImageResource getIcon(String variableName, String variableType){
	//sparse matrices need to be first because sparse double is a sparse not a plain double
	if(variableType.endsWith("(sparse)")){
	    return new LabeledImageResource(RESDIR+"sparseicon.gif", variableName); 
	}
	else if(variableType.equals("double") || variableType.startsWith("double ")){
	    return new LabeledImageResource(RESDIR+"matrixicon.gif", variableName); 
	}
	else if(variableType.equals("char") || variableType.startsWith("char ")){
	    return new LabeledImageResource(RESDIR+"stringicon.gif", variableName); 
	}
	else if(variableType.equals("cell") || variableType.startsWith("cell ")){
	    return new LabeledImageResource(RESDIR+"cellicon.gif", variableName); 
	}
	else if(variableType.equals("struct") || variableType.startsWith("struct ")){
	    return new LabeledImageResource(RESDIR+"structicon.gif", variableName); 
	}
	else if(variableType.indexOf(" object")!= -1){
	    return new LabeledImageResource(RESDIR+"objecticon.gif", variableName); 
	}
        else if(variableType.equals("uint8") || variableType.startsWith("uint8 ")){
	    return new LabeledImageResource(RESDIR+"matrixicon.gif", variableName); 
	}
	else if(variableType.equals("uint16") || variableType.startsWith("uint16 ")){
	    return new LabeledImageResource(RESDIR+"matrixicon.gif", variableName);
	}
	else if(variableType.equals("uint32") || variableType.startsWith("uint32 ")){
	    return new LabeledImageResource(RESDIR+"matrixicon.gif", variableName); 
	}
	else if(variableType.equals("int8") || variableType.startsWith("int8 ")){
	    return new LabeledImageResource(RESDIR+"matrixicon.gif", variableName);
	}
	else if(variableType.equals("int16") || variableType.startsWith("int16 ")){
	    return new LabeledImageResource(RESDIR+"matrixicon.gif", variableName); 
	}
	else if(variableType.equals("int32") || variableType.startsWith("int32 ")){
	    return new LabeledImageResource(RESDIR+"matrixicon.gif", variableName);
	}
	else if(variableType.equals("single") || variableType.startsWith("single ")){
	    return new LabeledImageResource(RESDIR+"matrixicon.gif", variableName); 
	}
	else{
	    //we can make use of such classes as String, StringBuffer, Vector
	    //regardless of size (number of elements) so any class names will be considered as
	    //I/O objects for the purposes of displaying icons.
	    int spaceIndex = variableType.indexOf(" ");
	    // This is the fallback for unrecognised types. A single word such as "Foo" gets the Java
	    // icon, while "Foo bar" gets the matrix icon. A null variableType throws
	    // NullPointerException before this point.
	    if(spaceIndex == -1){
		//generic java icon
		return new LabeledImageResource(RESDIR+"genericjavaicon.gif", variableName);
	    }   
	    else{
		//generic matrix icon
		return new LabeledImageResource(RESDIR+"matrixicon.gif", variableName); 
	    }
	}
    }        
}
