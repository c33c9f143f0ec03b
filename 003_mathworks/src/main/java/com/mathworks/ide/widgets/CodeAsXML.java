/*
 * Turns M source text into a DOM element for syntax highlighting. An MScanner splits the
 * characters into tokens, each token type is mapped to one of seven categories, and runs of
 * same-category tokens are grouped under one child element named from ELEMENT_NAMES. Plain-text
 * tokens go directly under the returned element as text nodes. A File is first read whole into a
 * char array, and the caller either supplies a document to build in or lets a new one be created.
 */
package com.mathworks.ide.widgets;

import com.mathworks.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * class to convert M code document into XML format.
 */
public class CodeAsXML {

    // token categories
    private static final int TEXT = 0;
    private static final int STRING = 1;
    private static final int COMMENT = 2;
    private static final int SYSTEM = 3;
    private static final int UNTERM_STRING = 4;
    private static final int ERROR = 5;
    private static final int KEYWORD = 6;
    
    // Element names (indexed by token category)
    public static final String[] ELEMENT_NAMES = {"text", "strings", "comments", 
                                        "system_commands", "unterminated_strings", "errors", "keywords"};
    
    public static final String PUBLICID = "-/Example Vendor/Syntax Highlighted M-Code/v1.0/EN";
    /**
     * NAMESPACE and NSPREFIX name the returned element's namespace and the prefix given to every
     * category element.
     */
    public static final String NAMESPACE = "http://vendor.example/namespace/mcode/v1/syntaxhighlight.dtd";
    public static final String NSPREFIX = "mwsh";
    
    public static Node xmlize(Document doc, File in) throws Exception {
        
        return xmlize(doc, file2charArray(in));
    }
    
    /**
     * When doc is null, a new document is created and its root element is returned. Otherwise a
     * new namespaced element is created but not attached, so the caller must append it. Two
     * scanner states are swapped on each step, so reading a token never allocates a new state.
     */
    public static Node xmlize(Document doc, char chars[]) throws Exception {

        // data structures to track each token
        MScanner scanner = new MScanner();
        MScannerState tempState;
        MScannerState currState = new MScannerState(chars, 0, chars.length);
        MScannerState nextState = new MScannerState();
        
        // counters/flags used as we create the document
        boolean isFirstToken = true;
        Node currNode = null;
        int currentCategory = TEXT;
        boolean insertNSPrefix = true;
        
        // create the doc with required attribute
        Element elem = null;
        if (doc == null) {
            doc = XMLUtils.createDocument("code");
            elem = doc.getDocumentElement();
            elem.setAttribute("xmlns:"+NSPREFIX, NAMESPACE);
        } else {
            elem = doc.createElementNS(NAMESPACE, NSPREFIX+":code");
        }
        // xml:space preserve keeps the whitespace in the token text, which carries the code's
        // layout.
        elem.setAttribute("xml:space", "preserve");

        do {
            // get the next token
            nextState.copyFrom(currState);
            // The next token is read from a copy of the current state, so currState still
            // describes the previous token.
            scanner.getNextToken(nextState);
            
            // convert type to our category
            int type = categoryFromType(nextState.getTokenType());
            
            if (isFirstToken) {
                // first token is index 0;
                currentCategory = type;
                isFirstToken = false;
                currNode = makeTypeElement(elem, currentCategory, insertNSPrefix);
            } else {
                // Consecutive tokens in one category share an element. For keyword, keyword, text,
                // comment the result is one keywords element holding both keywords, then a text
                // node on the root, then a comments element.
                if (type != currentCategory) {
                    // category changed; start a new element
                    currNode = makeTypeElement(elem, type, insertNSPrefix);
                    currentCategory = type;
                }
            }

            // now append the token text to the proper category
            try {
                currNode.appendChild(doc.createTextNode(new String(chars, nextState.getTokenStart(),
                        nextState.getTokenLength())));
            } catch (Exception e2) {
                System.out.println("Char Buf Size: "+ Integer.toString(chars.length)
                    + " Min:" + Integer.toString(nextState.getTokenStart())
                    + " Max:" + Integer.toString(nextState.getTokenLength()));
            }
            // The end test comes after the append, so the last token's text is kept.
            if (nextState.isAtEndOfFile()) break;

            // swap the current and next states
            tempState = currState;
            currState = nextState;
            nextState = tempState;
            
        } while (true);

        return elem;
    }
    
    // Creates the element for a token category under the root element.
    private static Element makeTypeElement(Element root, int type, boolean insertNSPrefix) {
        
        String typeName;
        Element elem;
        Document doc;
        
        // Category elements are made with createElement and a prefixed name rather than
        // createElementNS, and each is appended to root in token order.
        if (type == TEXT) {
                // no element is created when the category is TEXT;
                // its text nodes are added directly to the root element.
            elem = root;
        } else {
            typeName = ELEMENT_NAMES[type];
            if (insertNSPrefix)
                typeName = NSPREFIX+":"+typeName;
                doc = root.getOwnerDocument();
                elem = doc.createElement(typeName);
                elem.setAttribute("xml:space", "preserve");
                root.appendChild(elem);
        }
        
        return elem;
    }
    
    // convert token type from MScanner to our categories
    private static int categoryFromType(int type) {
        // Several scanner token codes share one category, and any code not listed falls to TEXT.
        int category = TEXT;
        
        switch (type) {
            case 33:
                category = SYSTEM;
                break;
            case 34:
                category = TEXT;
                break;
            case 36:
                category = STRING;
                break;
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 56:
            case 64:
            case 65:
                category = KEYWORD;
                break;
            case 55:
            case 63:
                category = COMMENT;
                break;
            case 58:
            case 59:
            case 61:
                category = ERROR;
                break;
            case 60:
                category = UNTERM_STRING;
                break;
            default:
                category = TEXT;
        }
        return category;
    }
    
    /**
     * Copies the file one character at a time into a growing buffer. FileReader decodes with the
     * platform's default charset, and the reader is closed even if reading fails.
     */
    private static char[] file2charArray(File inFile) throws Exception {
        
        CharArrayWriter car = new CharArrayWriter(1024);
        BufferedReader br = new BufferedReader(new FileReader(inFile));
        try {
            int i = br.read();
            while (i>=0) {
                car.write(i);
                i = br.read();
            }
        } finally {
            br.close();
        }
        return car.toCharArray();
    }
}
