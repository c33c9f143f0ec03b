package com.mathworks.mwt;

import com.mathworks.util.CharBuffer;

import java.awt.Component;
import java.awt.Container;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
* Helpers used to translate the string properties of components and menus
* from a resource bundle, and to collect the list of resource keys and
* values that an application uses at run-time.
*/
public class MWTranslate {
    /**
     * Shared scratch buffer for identifierFor(String). It must be non-null before that method
     * runs, because synchronizing on null throws a NullPointerException. Only translateMenuBar and
     * scanMenuBar create it.
     */
    private static CharBuffer sBuffer;
    /**
     * Loaded once at class initialization. If the bundle is absent, getBundle throws here and the
     * class fails to initialize.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mwt.resources.RES_mwt");
    
    /**
    * Returns a string from the default mwt resource bundle.
    */
    public static String intlString(String key) {
        // Throws MissingResourceException when the key is not in the bundle.
        return sRes.getString(key);
    }
    
    /**
    * Translates the string properties of the named children of the
    * container, recursing into nested containers.
    *
    * @param parent the container whose children to translate. Only components
    * with names will get their resources assigned from the bundle
    *
    * @param bundle a collection of intl. strings coming from a bundle
    */
    public static void translateContainer( Container parent, ResourceBundle bundle ) {
        Component[] children = parent.getComponents();
        
        // All children at one level are translated before any nested container is visited. Unnamed
        // containers are still recursed into.
        for (int counter = 0; counter < children.length; counter++) {
            if (children[counter].getName() != null) {
                translateComponent( children[counter], bundle );
            }
        }
        for (int counter = 0; counter < children.length; counter++) {
            if (children[counter] instanceof Container) {
                translateContainer((Container)children[counter], bundle );
            }
        }
    }
    
    /**
    * Find and locate all strings in the target component and attempts to
    * translate them.
    *
    * @param target the component whose string properties to update
    *
    * @param bundle a collection of intl. strings coming from a particular source
    */
    private static void translateComponent( Component target, ResourceBundle bundle ) {
        PropertyDescriptor[] props;
        
        try {
            props = Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors();
            for (int counter = 0; counter < props.length; counter++) {
                // "name" is skipped because it forms the lookup key. Only String properties with
                // both a getter and a setter are translated.
                if (props[counter].getName().equals("name") == false &&
                        props[counter].getPropertyType() == String.class) {
                    if (props[counter].getWriteMethod() != null &&
                            props[counter].getReadMethod() != null) {
                        String parentName = target.getName();
                        String propertyName = props[counter].getName();
                        
                        try {
                            Object[] args = new Object[1];
                            // The key is "<componentName>.<propertyName>", for example
                            // "okButton.label".
                            args[0] = bundle.getString(parentName + "." + propertyName );
                            props[counter].getWriteMethod().invoke( target, args );
                        }
                        catch ( MissingResourceException e ) {
                            // A missing key leaves that property unchanged and moves on to the
                            // next property.
                            System.err.println( "Missing resource: " + parentName + "." + propertyName );
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Any other failure, from introspection or the setter call, abandons the remaining
            // properties of this component only.
            System.out.println(e);
        }
    }
    
    /**
    * Translates a menu (including top-level menus) using the passed-in
    * resource bundle.
    */
    public static void translateMenuBar( MWMenuBar parent, ResourceBundle bundle ) {
        // Created lazily here because identifierFor(String) locks on it.
        if ( sBuffer == null ) sBuffer = new CharBuffer(128,128);
        // Starts with an empty prefix. The bar itself is looked up too, under its own identifier.
        translateMenuComponent( parent, bundle, "" );
    }
    
    /**
    * Translate main elements of a menu:
    *      <ul>
    *      <li>only menu labels will be translated.
    *      <li>if a menu has no name, an identifier derived from its label
    *          will be used.
    *      </ul>
    */
    private static void translateMenuComponent( MWMenuComponent parent, ResourceBundle bundle, String previous ) {
        String myName = identifierFor(parent);

        if (myName != null ) {
            try {
                parent.setLabel( bundle.getString(previous + myName + ".label") );
            }
            catch ( MissingResourceException e ) {
                System.err.println( "Missing resource: " + previous + myName + ".label" );
            }
        }

        if ( parent.getMenuComponentCount() != 0 ) {
            // The prefix is only this menu's identifier and is not accumulated. "Open" under
            // "File" is looked up as "file.open.label", however deep "File" sits. A component with
            // no identifier, such as a "-" separator, passes an empty prefix to its children.
            String menuName = (myName != null ? (myName + ".") : "");
            Enumeration enumeration = parent.children();
            
            while (enumeration.hasMoreElements()) {
                // The enumeration must yield MWMenuComponent instances, otherwise the cast throws.
                translateMenuComponent((MWMenuComponent)enumeration.nextElement(), bundle, menuName);
            }
        }
    }
    
    /**
    * Iterate through all children of the passed-in container and scans them
    * for translatable string properties.
    *
    * @param parent the container whose children to scan. Only components
    * with names are scanned
    *
    * @param bundle receives alternating resource keys and values
    */
    public static void scanContainer( Container parent, Vector bundle ) {
        Component[] children = parent.getComponents();
        
        // Same two-pass order as translateContainer, so keys are collected level by level.
        for (int counter = 0; counter < children.length; counter++) {
            if (children[counter].getName() != null) {
                scanComponent( children[counter], bundle );
            }
        }
        for (int counter = 0; counter < children.length; counter++) {
            if (children[counter] instanceof Container) {
                scanContainer((Container)children[counter], bundle );
            }
        }
    }
    
    /**
    * Find all non-empty string properties in the target component and
    * collects their keys and values.
    *
    * @param target the component whose string properties to scan
    *
    * @param bundle receives alternating resource keys and values
    */
    private static void scanComponent( Component target, Vector bundle ) {
        PropertyDescriptor[] props;
        
        try {
            props = Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors();
            for (int counter = 0; counter < props.length; counter++) {
                if (props[counter].getPropertyType() == String.class) {
                    if (props[counter].getWriteMethod() != null &&
                            props[counter].getReadMethod() != null &&
                            props[counter].getName().equals("name") == false ) {
                        
                        String propertyName = props[counter].getName();
                        // A null argument array calls the no-argument getter.
                        String propertyValue = (String)props[counter].getReadMethod().invoke(target,null);
                        
                        // Null and empty values are not collected. The vector always receives a
                        // key followed by its value, so even indices hold keys and odd indices
                        // hold values.
                        if ( propertyValue != null && propertyValue.equals("") == false ) {
                            bundle.addElement( target.getName() + "." + propertyName );
                            bundle.addElement( propertyValue );
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }
    
    /**
    * Scans a menubar's labels and creates lookup names and labels.
    */
    public static void scanMenuBar(MWMenuBar parent, Vector bundle) {
        // Created lazily here because identifierFor(String) locks on it.
        if ( sBuffer == null ) sBuffer = new CharBuffer(128,128);
        for (int i = 0; i<parent.getMenuComponentCount(); i++ ) {
            MWMenuComponent tempChild = parent.getMenuComponent(i);
            String myName = identifierFor(tempChild);

            // Top-level keys carry no prefix, so a label "File" gives "file.label". Unlike
            // translateMenuBar, the bar's own identifier is not used as a prefix.
            bundle.addElement( myName + ".label");
            bundle.addElement( tempChild.getLabel() );
            if ( tempChild.getMenuComponentCount() != 0 )
                scanMenuComponent( tempChild, bundle, myName+"." );
        }
    }
    
    /**
    * Collects the label keys and labels of a menu's items, then recurses
    * into its sub-menus. Tab characters in labels are written as "\t".
    */
    private static void scanMenuComponent(MWMenuComponent parent, Vector bundle, String previous ) {
        for (int i = 0; i<parent.getMenuComponentCount(); i++ ) {
            MWMenuComponent tempChild = parent.getMenuComponent(i);
            String myName = identifierFor(tempChild);
            
            if ( myName != null ) {
                bundle.addElement(previous + myName + ".label");

                String label = tempChild.getLabel();
                // Only the first tab is escaped, into the two characters backslash and 't'.
                // "Open\tCtrl+O" becomes "Open\\tCtrl+O" in the collected value.
                int tabPosition = label.indexOf('\t');
                
                if ( tabPosition != -1 )
                    label = label.substring(0,tabPosition) + "\\t" + label.substring(tabPosition+1,label.length());
                bundle.addElement(label);
            }
        }

        /* Don't forget to iterate over this menu's sub-menus */
        for (int i = 0; i<parent.getMenuComponentCount(); i++ ) {
            MWMenuComponent tempChild = parent.getMenuComponent(i);

            if ( tempChild.getMenuComponentCount() != 0 ) {
                String myName = identifierFor(tempChild);
                // Prefix is just this sub-menu's identifier, matching the keys
                // translateMenuComponent looks up.
                scanMenuComponent( tempChild, bundle, myName+"." );
            }
        }
    }
    
    /**
     * Returns a resource identifier for the passed-in menu component.<br>
     * <br>Identifiers are defined as follows:
     *      <ul>
     *      <li>The component's name, or if no name has been assigned,</li>
     *      <li>an identifier derived from the label - see identifierFor( String label ).
     *      </ul>
     */
    private static String identifierFor( MWMenuComponent target ) {
        
        String name = target.getName();
        
        // An explicit name always wins over the label. A "-" label yields null, so separators get
        // no key.
        if ( name == null ) {
            String label = target.getLabel();
            if ( label != null && label.equals( "-") == false )
                name = identifierFor( label );
        }
        
        return name;
    }
    
    /**
     * Returns a resource identifier for the passed-in string.<br>
     * <br>Identifiers are defined as follows:
     *      <ul>
     *      <li>Stop at the first '\t';
     *      <li>Drop whitespace and all characters that are not letters or digits;
     *      <li>Keep the case of a character that follows whitespace and
     *          lower-case all others;
     *      <li>Return the result.</li>
     *      </ul>
     */
    private static String identifierFor( String label ) {
        String result = null;
        
        /* Streamline and normalize the names ... */
        boolean spaceNext = false;
        
        /* Synchronize since we're reusing the shared buffer */
        synchronized (sBuffer) {
            // Reset under the lock, since other threads reuse the same buffer.
            sBuffer.delete(0,sBuffer.length());
            for ( int i = 0; i < label.length(); i++ ) {
                char c = label.charAt(i);
                
                // Text after the first tab is ignored, so "Open File\tCtrl+O" gives "openFile".
                if ( c == '\t' )
                    break;
                else if ( Character.isWhitespace(c) ) {
                    // The flag survives dropped punctuation. "Save - As" still keeps the 'A' in
                    // "saveAs".
                    spaceNext = true;
                }
                else if ( Character.isJavaLetterOrDigit(c) ) {
                    if ( spaceNext ) {
                        spaceNext = false;
                    }
                    else {
                        // The first character is lower-cased unless it follows leading whitespace:
                        // "Page Setup..." gives "pageSetup", while " Foo" gives "Foo". A label
                        // with no letters or digits gives "", not null.
                        c = Character.toLowerCase(c);
                    }
                    
                    sBuffer.append(c);
                }
            }
            
            // Copied out while still holding the lock, before another caller clears the buffer.
            result = sBuffer.toString();
        }
        
        return result;
    }
}
