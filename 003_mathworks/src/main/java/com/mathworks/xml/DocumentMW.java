/*
 * Builds a Xerces DOM document that can start with a named root element, optionally under a
 * DOCTYPE made by XMLUtils. It also adds a helper that creates an element holding one text child,
 * while the other methods pass each call straight to the DocumentImpl superclass unchanged.
 */
package com.mathworks.xml;

import org.apache.xerces.dom.ElementDefinitionImpl;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.Node;
import org.w3c.dom.Notation;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.dom.traversal.TreeWalker;

public class DocumentMW extends org.apache.xerces.dom.DocumentImpl {
    
    /**
     * A null name leaves the document empty, with no document element.
     */
    public DocumentMW(String rootElementName) {
        if (rootElementName != null) {
	    appendChild(createElement(rootElementName));
        }
    }

    /**
     * The DOCTYPE is built by XMLUtils through the shared DocumentBuilder's DOM implementation
     * before the superclass stores it, and any failure there surfaces as the declared Exception;
     * the root element, when named, is appended after it.
     */
    public DocumentMW(String rootElementName, String pubid, String sysid) throws Exception {
        super(XMLUtils.createDocumentType(rootElementName, pubid, sysid));
	if (rootElementName != null) {
	    appendChild(createElement(rootElementName));
	}
    }
    
    public Node adoptNode(Node arg0) {
	return super.adoptNode(arg0);
    }

    public DocumentType createDocumentType(String arg0, String arg1,
	    String arg2) {
	return super.createDocumentType(arg0, arg1, arg2);
    }

    public ElementDefinitionImpl createElementDefinition(String arg0) {
	return super.createElementDefinition(arg0);
    }

    public Entity createEntity(String arg0) {
	return super.createEntity(arg0);
    }

    public NodeIterator createNodeIterator(Node arg0, short arg1,
	    NodeFilter arg2) {
	return super.createNodeIterator(arg0, arg1, arg2);
    }

    public Notation createNotation(String arg0) {
	return super.createNotation(arg0);
    }

    public TreeWalker createTreeWalker(Node arg0, short arg1, NodeFilter arg2) {
	return super.createTreeWalker(arg0, arg1, arg2);
    }

    public boolean getReadOnly() {
	return super.getReadOnly();
    }

    public Object getUserData() {
	return super.getUserData();
    }

    public void setUserData(Object arg0) {
	super.setUserData(arg0);
    }
    
    /**
     * Returns a new element with exactly one text child; the element is not attached anywhere, so
     * the caller must append it.
     */
    public Element createElement(String tagname, String text) {
        Element e = createElement(tagname);
        e.appendChild(createTextNode(text));
        return e;
    }
    
}
