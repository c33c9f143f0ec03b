package com.mathworks.xml;

import org.w3c.dom.Node;

public abstract class ElementMW extends org.apache.xerces.dom.ElementImpl {
    
    protected ElementMW(DocumentMW owner, String tagName) {
	super(owner, tagName);	
    }
    
    /* Convenience routine for appending a text node to a parent element */
    protected void appendChild(String txt) {
	if (txt == null) return;
	Node child = getOwnerDocument().createTextNode(txt);
	appendChild(child);
    }

    /* Convenience routine for setting a boolean encoded as "0" or "1" */
    protected void setBooleanAttribute(String name, boolean value) {
        if (value)
            setAttribute(name, "1");
        else
            setAttribute(name, "0");
    }
    
    /* Convenience routine for reading a boolean encoded as "0" or "1" */
    protected boolean getBooleanAttribute(String name, boolean default_value) {
        if (hasAttribute(name))
            return getAttribute(name).equals("1");
        else
            return default_value;
    }

    
    /* Version of getAttribute which doesn't return "" if the attribute doesn't
       exist, but rather the default */
    protected String getStringAttribute(String name, String default_value) {
        if (hasAttribute(name))
            return getAttribute(name);
        else
            return default_value;
    }
}
