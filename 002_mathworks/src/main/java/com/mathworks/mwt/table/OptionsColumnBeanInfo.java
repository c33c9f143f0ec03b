/*
 * Supplies JavaBeans introspection data for OptionsColumn: a fixed list of property descriptors
 * and a bean descriptor with a readable display name. The autoLabel property gets an enumeration
 * editor whose tags map display names to the Options label constants. Each descriptor is resolved
 * against OptionsColumn's accessor methods when getPropertyDescriptors runs.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

//  ========================================================================  //
/**
 *  <P>Additional introspection support for the OptionsColumn class.</P>
 */
public class OptionsColumnBeanInfo extends SimpleBeanInfo {
//  ========================================================================  //

    private static final Class kBeanClass = OptionsColumn.class;

    private static final String kBeanDisplayName = "column options";


    /*
    **------------------------------------------------ Property Definition ---
    */
    
    private static final EnumPair[] kAutoLabelTags = {
        new EnumPair( "None", Options.NONE ),
        new EnumPair( "0 Based Numbers", Options.NUMBER_0_BASED ),
        new EnumPair( "1 Based Numbers", Options.NUMBER_1_BASED ),
        new EnumPair( "Letters", Options.LETTER )
    };


    /*
    **------------------------------------------------ Property Descriptors --
    */

    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] descriptors;
        try {
            // Each name must match accessors on OptionsColumn, e.g. "headerHeight" resolves to
            // getHeaderHeight and setHeaderHeight and "headerVisible" to isHeaderVisible. If any
            // one lookup throws, the whole list is replaced by the SimpleBeanInfo result, which is
            // null, so the Introspector falls back to its own reflection.
            descriptors = new PropertyDescriptor[] {
                property( "headerVisible" ),
                property( "headerSelectable" ),
                property( "resizable" ),
                property( "movable" ),      
                property( "autoLabel", kAutoLabelTags ),
                property( "headerHeight" ),
                property( "defaultWidth" )
            };
        } catch (IntrospectionException ee) {
            descriptors = super.getPropertyDescriptors();
        }
        return descriptors;
    }

    private static PropertyDescriptor property( String name ) throws IntrospectionException {
        return new PropertyDescriptor( name, kBeanClass );
    }

    private static PropertyDescriptor property( String name, EnumPair[] enums ) throws IntrospectionException {
        PropertyDescriptor pd = new PropertyDescriptor( name, kBeanClass );
        // Pairs the EnumEditor with the "EnumTags" attribute holding the name/value pairs, so the
        // editor can show, e.g., "Letters" for Options.LETTER.
        pd.setPropertyEditorClass( com.mathworks.beans.editors.EnumEditor.class );
        pd.setValue( "EnumTags", enums );
        return pd;
    }

    /*
    **----------------------------------------------- Bean Descripion/Icon ---
    */

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor( kBeanClass );
        // Only the display name is customised; the rest of the descriptor comes from the
        // OptionsColumn class.
        bd.setDisplayName( kBeanDisplayName );
        return bd;
    }
}
