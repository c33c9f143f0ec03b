package com.mathworks.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLUtilsTest {

    /** L3: a document made with the helpers is written to a file and read back the same. */
    @Test
    public void documentWrittenAndReadBack() throws Exception {
        DocumentMW doc = new DocumentMW("layout");
        Element root = doc.getDocumentElement();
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

    @Test(expected = Exception.class)
    public void unknownResultTypeIsRefused() throws Exception {
        XMLUtils.serializeXML(XMLUtils.createDocument("a"), new Object());
    }
}
