/*
 * Checks XMLUtils writing and parsing. A DocumentMW built with its createElement helper is
 * serialized to a temp file and parsed back. An ISO-8859-1 file is parsed by its declared
 * encoding, and an output target of an unknown type makes serializeXML throw.
 */
package com.mathworks.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLUtilsTest {

    /** L3: a document made with the helpers is written to a file and read back the same. */
    @Test
    public void documentWrittenAndReadBack() throws Exception {
        DocumentMW doc = new DocumentMW("layout");
        Element root = doc.getDocumentElement();
        // The second argument is expected to become the element's text content, which the
        // read-back checks with getTextContent.
        Element item = doc.createElement("item", "first");
        item.setAttribute("id", "1");
        root.appendChild(item);

        File f = File.createTempFile("xmlutils", ".xml");
        f.deleteOnExit();
        XMLUtils.serializeXML(doc, f);

        Document back = XMLUtils.parse(f);
        Element read = (Element) back.getDocumentElement().getElementsByTagName("item").item(0);
        assertEquals("layout", back.getDocumentElement().getTagName());
        assertEquals("1", read.getAttribute("id"));
        assertEquals("first", read.getTextContent());
    }

    /** A file is read in the encoding it declares, whatever the platform's own charset. */
    @Test
    public void fileIsReadInItsDeclaredEncoding() throws Exception {
        File f = File.createTempFile("xmlutils", ".xml");
        f.deleteOnExit();
        // In ISO-8859-1 the é is the single byte 0xE9, which is not valid UTF-8 on its own, so a
        // parse that ignored the declaration would not give café.
        Files.write(f.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><name>caf\u00e9</name>"
                    .getBytes("ISO-8859-1"));
        assertEquals("caf\u00e9", XMLUtils.parse(f).getDocumentElement().getTextContent());
    }

    @Test(expected = Exception.class)
    public void unknownResultTypeIsRefused() throws Exception {
        // A plain Object is not a target the serializer can write to; any Exception passes the
        // test.
        XMLUtils.serializeXML(XMLUtils.createDocument("a"), new Object());
    }
}
