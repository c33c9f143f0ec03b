package com.mathworks.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/* A set of XML convenience routines */
public class XMLUtils {
    
    private static DocumentBuilder sDocBuilder = null;
    
    /** Serializes an XML document with all default options.
   * The source can be a DOM <tt>Source</tt>, DOM <tt>Node</tt>,
   * file, <tt>String</tt>, <tt>InputSource</tt>, <tt>InputStream</tt>,
   * or <tt>Reader</tt>.
   * The result can be a <tt>Result</tt>, SAX <tt>ContentHandler</tt>,
   * DOM <tt>Node</tt>, file, <tt>String</tt>, <tt>OutputStream</tt>,
   * or <tt>Writer</tt>.
   * For example, to serialize an XML document to an XML string,
   * use serializeXML(myXMLDocument, new java.io.StringWriter());
     */
    public static void serializeXML(Object source, Object result) throws Exception {
        Transformer trans = TransformerFactory.newInstance().newTransformer();
        trans.setOutputProperty(OutputKeys.METHOD, "xml");
        trans.setOutputProperty(OutputKeys.INDENT, "yes");
        trans.transform(transformSourceFactory(source), transformResultFactory(result));
    }
    
    /** Creation helper routine for creating the various source objects.
     @see #serializeXML */
    public static Source transformSourceFactory(Object o) throws Exception {
        if (o instanceof Source) {
            return (Source)o;
        } else if (o instanceof String) {
            return new StreamSource((String)o);
        } else if (o instanceof Node) {
            return new DOMSource((Node)o);
        } else if (o instanceof InputSource) {
            return new SAXSource((InputSource)o);
        } else if (o instanceof InputStream) {
            return new StreamSource((InputStream)o);
        } else if (o instanceof Reader) {
            return new StreamSource((Reader)o);
        } else if (o instanceof File) {
            return new StreamSource((File)o);
        } else {
            throw new Exception("Unrecognized XSLT Source type");
        }
    }
    
    /** Creation helper routine for creating the various result objects.
     @see #serializeXML */
    public static Result transformResultFactory(Object o) throws Exception {
        if (o instanceof Result) {
            return (Result)o;
        } else if (o instanceof String) {
            return new StreamResult((String)o);
        } else if (o instanceof Node) {
            return new DOMResult((Node)o);
        } else if (o instanceof ContentHandler) {
            return new SAXResult((ContentHandler)o);
        } else if (o instanceof File) {
            return new StreamResult((File)o);
        } else if (o instanceof OutputStream) {
            return new StreamResult((OutputStream)o);
        } else if (o instanceof Writer) {
            return new StreamResult((Writer)o);
        } else {
            throw new Exception("Unrecognized XSLT Result type");
        }
    }
        
    /** Create a blank DOM document, which
     contains an empty document element with the given name.
     E.g., "<tt>foo</tt>" results in a DOM which will
     serialize as, "<tt><foo/></tt>", with no doctype.
     */
    public static Document createDocument(String rootElementName) throws Exception {
    	return createDocument("", rootElementName);
    }
    
    /** Create a blank DOM document, which
     contains an empty document element with the given name
     in the given namespace.
     E.g., "<tt>mdl</tt>" results in a DOM which will
     serialize as, "<tt><mdl/></tt>", with no doctype.
     */
    public static Document createDocument(String namespaceURI, 
            String qualifiedName) throws Exception {
        return getDOMImpl().createDocument(namespaceURI, qualifiedName, null);
    }
    
    /** Create a blank DOM document for serializing using a DOCTYPE
     built from the given qualified name, public ID and system ID.
     E.g., "<tt>foo</tt>" results in a DOM with an empty
     document element named "foo" and a matching DOCTYPE.
     */
    public static Document createDocument(String namespaceURI, String qualifiedName, String pubID,
            String systemID) throws Exception {
        return getDOMImpl().createDocument(namespaceURI, qualifiedName, getDOMImpl().createDocumentType(qualifiedName, pubID, systemID));
    }
    
    
    /** Create a DocumentType object, such as one may use
     to build their own blank document.  See createDocument() for more.
     */
    public static DocumentType createDocumentType(String qualifiedName,
            String pubID,
            String systemID) throws Exception {
        return getDOMImpl().createDocumentType(qualifiedName, pubID, systemID);
    }
    
    /** Get the shared DocumentBuilder object, for creating DOM document objects.
     It is created on first use.
     */
    private static DocumentBuilder getDocBuilder() throws ParserConfigurationException {
        if (sDocBuilder == null) {
            sDocBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        }
        return sDocBuilder;
    }
    
    /** Get the DOM Implementation of the shared DocumentBuilder, used for creating
     various DOM objects.
     */
    private static DOMImplementation getDOMImpl() throws ParserConfigurationException {
        return getDocBuilder().getDOMImplementation();
    }
    
    /** Parse an XML Document using the shared DocumentBuilder.
     The source can be a <tt>File</tt>, <tt>String</tt>, <tt>InputSource</tt>, or <tt>InputStream</tt>.
     */
    public static Document parse(Object input) throws SAXException, IOException, ParserConfigurationException {
    	return parse(input, getDocBuilder());
    }
    
    /** Parse an XML Document using the supplied parser.
     The source can be a <tt>File</tt>, <tt>String</tt>, <tt>InputSource</tt>, or <tt>InputStream</tt>.
     */
    public static Document parse(Object input, DocumentBuilder docBuilder) throws SAXException, IOException, ParserConfigurationException {
        if (input instanceof File) {
            return docBuilder.parse((File)input);
        } else if (input instanceof String) {
            return docBuilder.parse((String)input);
        } else if (input instanceof InputSource) {
            return docBuilder.parse((InputSource)input);
        } else if (input instanceof InputStream) {
            return docBuilder.parse((InputStream)input);
        } else {
            throw new SAXException("Invalid parser input type");
        }
    }
    
}
