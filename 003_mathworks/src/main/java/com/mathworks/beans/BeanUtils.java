package com.mathworks.beans;

import com.mathworks.mwt.MWImageResource;

import java.awt.Image;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

/**
 * <code>BeanUtils</code> provides a collection of utility methods for generating
 * commonly used bean information objects.  Bean descriptors can be implemented
 * explicitly, however it may often be easier to use the <code>BeanUtils</code> helper
 * methods.
 * <p>
 *
 * For example, a Foo bean might define the methods <code>getName/setName, 
 * getColor/setColor</code>, and the following methods indicating
 * that the bean provides mouse listener capabilities :
 *<pre>
 *    <code>public void addMouseListener (MouseListener l)</code>
 *    <code>public void removeMouseListener (MouseListener l)</code>
 *</pre>
 * <p>
 * The BeanInfo code needed to indicate the properties and the mouse listener
 * event set would be :
 *<pre>
 *     PropertyDescriptor colorProperty =
 *          BeanUtils.propertyTip (Foo.class, "color", "to be or not to be");
 *
 *     EventSetDescriptor mouseEvents =
 *          BeanUtils.mouseEvt (Foo.class);
 *</pre>
 *<p>
 * Each of the methods provided in the <code>BeanUtils</code> class will introspect
 * the target class of the bean via reflection to load support classes as
 * needed (throwing <code>NoClassDefFoundError</code> if any of the support classes
 * are not found).
 * <p>
 */

public class BeanUtils {
  /**
   * Use this key with a string value to sort a particular bean feature relative to
   * other bean features.
   * <p>
   * For example, if there are string-valued properties named Alpha and Beta, giving
   * Beta the sort key of "Zap" will cause Beta to sort later in the list (Beta's 
   * key is considered to be "Zap" instead of "Beta").
   */
  public static final String SORT_KEY = "BeanUtils.SortKey";


  /**
   * Use this key with any non-null value to indicate that a particular bean feature
   * should not be shown by inspectors.
   * <p>
   * For example, if there are string-valued properties named Alpha and Beta, and
   * you do not want to show Beta in property inspector, adding an entry with 
   * key NO_INSPECT_KEY and value "something" to Beta's PropertyDescriptor will
   * cause property inspector to omit Beta from displays.
   */
  public static final String NO_INSPECT_KEY = "BeanUtils.NoInspectKey";

  /**
   * Any non-null object marks a feature under NO_INSPECT_KEY. This one instance is shared by every
   * descriptor, so its identity carries no meaning.
   */
  private static final Object PLACEHOLDER = new Object ();




//-**************************************************************************
//---Icon
//**************************************************************************

  /**
   * Load an icon file
   * @param targetClass Bean class for which icon is being found
   * @param name        Relative pathname of the icon
   * @return            Icon image
   */
  public static Image loadIcon (Class targetClass, String name) {
    return new MWImageResource (name).getImage ();
  }


//-**************************************************************************
//---Property descriptors
//**************************************************************************

  /**
   * Define a read-write property
   * @param  targetClass   Bean class for which property is being defined
   * @param  property      property name
   * @return               property descriptor
   * @throws IntrospectionException Check the <code>PropertyDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.PropertyDescriptor
   */
  public static PropertyDescriptor property (Class targetClass, String property)
    throws IntrospectionException
  {
    // With only a name, PropertyDescriptor finds the accessors by bean naming. For example,
    // "color" needs getColor (or isColor for a boolean) and setColor on targetClass. If either is
    // missing, IntrospectionException is thrown.
    return new PropertyDescriptor (property, targetClass);
  }


  /**
   * Define an enum property.  Enum properties are sometimes called masks.
   * <p>
   * An array of <i>EnumPair</i> objects defines the values taken on by the property
   * and the label to use for each.
   * @param  targetClass   Bean class for which property is being defined
   * @param  property      property name
   * @param  enumValues    array of <i>EnumPair</i> values
   * @return               property descriptor
   * @throws IntrospectionException Check the <code>PropertyDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.PropertyDescriptor
   */
  public static PropertyDescriptor property (Class targetClass, String property,
                                             EnumPair[] enumValues)
    throws IntrospectionException
  {
    PropertyDescriptor propertyDescriptor =
      new PropertyDescriptor (property, targetClass);
    propertyDescriptor.setPropertyEditorClass
      (com.mathworks.beans.editors.EnumEditor.class);
    // The EnumPair array is attached under the "EnumTags" attribute. That key string is the only
    // link to whoever reads the tags.
    propertyDescriptor.setValue ("EnumTags", enumValues);
    return propertyDescriptor;
  }


  /**
   * Define a custom enum property with user-defined tags.
   * @param  targetClass   Bean class for which property is being defined
   * @param  property      property name
   * @param  customTags    Allowed values for the enum
   * @return               property descriptor
   * @throws IntrospectionException Check the <code>PropertyDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.PropertyDescriptor
   */
  public static PropertyDescriptor property (Class targetClass, String property,
                                             CustomEnumTags customTags)
    throws IntrospectionException
  {
    PropertyDescriptor propertyDescriptor =
      new PropertyDescriptor (property, targetClass);
    // Only the "CustomEnumTags" attribute is set here. Unlike the EnumPair form, no editor class
    // is assigned.
    propertyDescriptor.setValue ("CustomEnumTags", customTags);
    return propertyDescriptor;
  }


  /**
   * Define a property using expicitly identified methods to set and get
   * the property values.
   * @param  targetClass   Bean class for which property is being defined
   * @param  property      property name
   * @param  getter        get method name
   * @param  setter        set method name
   * @return               property descriptor
   * @throws IntrospectionException Check the <code>PropertyDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.PropertyDescriptor
   */
  public static PropertyDescriptor property (Class targetClass, String property,
                                             String getter, String setter)
    throws IntrospectionException
  {
    // The accessors are found by the given names instead of by naming convention. Either name may
    // be null to make the property write-only or read-only.
    return new PropertyDescriptor (property, targetClass, getter, setter);
  }


  /**
   * Define a property of type String[]
   * @param  targetClass    Bean class for which property is being defined
   * @param  property       property name
   * @return                property descriptor
   * @throws IntrospectionException Check the <code>PropertyDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.PropertyDescriptor
   */
  public static PropertyDescriptor arrayProperty (Class targetClass,
                                                  String property)
    throws IntrospectionException
  {
    PropertyDescriptor propertyDescriptor =
      new PropertyDescriptor (property, targetClass);
    propertyDescriptor.setPropertyEditorClass
      (com.mathworks.beans.editors.StringArrayEditor.class);
    return propertyDescriptor;
  }


  /**
   * Define a property of type String[] using expicitly identified methods to
   * set and get the property values.
   * @param  targetClass    Bean class for which property is being defined
   * @param  property       property name
   * @param  getter         get method name
   * @param  setter         set method name
   * @return                property descriptor
   * @throws IntrospectionException Check the <code>PropertyDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.PropertyDescriptor
   */
  public static PropertyDescriptor arrayProperty (Class targetClass,
                                                  String property,
                                                  String getter, String setter)
    throws IntrospectionException
  {
    PropertyDescriptor propertyDescriptor =
      new PropertyDescriptor (property, targetClass, getter, setter);
    // This uses the same editor class as the two-argument form; only the way the accessors
    // are found differs.
    propertyDescriptor.setPropertyEditorClass
      (com.mathworks.beans.editors.StringArrayEditor.class);
    return propertyDescriptor;
  }


  /**
   * Define a property using a customized sort key.  By default the sort key for a
   * property is the property name.
   * @param  targetClass    Bean class for which property is being defined
   * @param  property       property name
   * @param  sortKey        Sort key
   * @return                property descriptor
   * @throws IntrospectionException Check the <code>PropertyDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.PropertyDescriptor
   */
  public static PropertyDescriptor sortedProperty (Class targetClass, 
                                                   String property,
                                                   String sortKey)
    throws IntrospectionException
  {
    PropertyDescriptor propertyDescriptor =
      new PropertyDescriptor (property, targetClass);
    // The key is stored under SORT_KEY and takes the place of the property name when features are
    // ordered. For example, key "Zap" on Beta sorts it after Alpha.
    propertyDescriptor.setValue (SORT_KEY, sortKey);
    return propertyDescriptor;
  }


  /**
   * Define a property with a pop-up tip-string describing the property.
   * @param  targetClass    Bean class for which property is being defined
   * @param  property       property name
   * @param  tipString      Tip string
   * @return                property descriptor
   * @throws IntrospectionException Check the <code>PropertyDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.PropertyDescriptor
   */
  public static PropertyDescriptor propertyTip (Class targetClass, 
                                                String property,
                                                String tipString)
    throws IntrospectionException
  {
    PropertyDescriptor propertyDescriptor =
      new PropertyDescriptor (property, targetClass);
    // The tip is stored as the standard short description, so it is read back through
    // getShortDescription.
    propertyDescriptor.setShortDescription (tipString);
    return propertyDescriptor;
  }


  /**
   * Define a property that should be omitted from inspectors
   * @param  targetClass   Bean class for which property is being defined
   * @param  property      property name
   * @return               property descriptor
   * @throws IntrospectionException Check the <code>PropertyDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.PropertyDescriptor
   */
  public static PropertyDescriptor noInspectProperty (Class targetClass,
                                                      String property)
    throws IntrospectionException
  {
    PropertyDescriptor propertyDescriptor =
      new PropertyDescriptor (property, targetClass);
    // Only the presence of a value under NO_INSPECT_KEY matters; PLACEHOLDER is simply a non-null
    // marker.
    propertyDescriptor.setValue (NO_INSPECT_KEY, PLACEHOLDER);
    return propertyDescriptor;
  }



//-**************************************************************************
//---Event set descriptors
//**************************************************************************


  /**
   * Defines a <i>MouseListener</i> event set with public add/remove methods.  All five
   * methods accepting <i>MouseEvent</i> arguments (<code>mousePressed</code>,
   * <code>mouseReleased</code>, <code>mouseClicked</code>, <code>mouseEntered</code>,
   * and <code>mouseExited</code>) are included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor mouseEvt (Class targetClass)
    throws IntrospectionException
  {
    // Every name must be declared on the listener type. A name it does not declare makes the
    // EventSetDescriptor constructor throw IntrospectionException.
    String[] methods = { "mousePressed", "mouseReleased", "mouseClicked",
                         "mouseEntered", "mouseExited" };
    // EventSetDescriptor checks that targetClass has public addMouseListener and
    // removeMouseListener methods taking a MouseListener. Without them it throws
    // IntrospectionException.
    return new EventSetDescriptor
      (targetClass, "mouse", 
       java.awt.event.MouseListener.class,
       methods, "addMouseListener", "removeMouseListener");
  }


  /**
   * Defines a <i>MouseMotionListener</i> event set with public add/remove methods. 
   * Both methods accepting <i>MouseEvent</i> arguments (<code>mouseMoved</code>,
   * and <code>mouseDragged</code>) are included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor mouseMotionEvt (Class targetClass)
    throws IntrospectionException
  {
    String[] methods = { "mouseMoved", "mouseDragged" };
    return new EventSetDescriptor
      (targetClass, "mouseMotion", 
       java.awt.event.MouseMotionListener.class,
       methods, "addMouseMotionListener", "removeMouseMotionListener");
  }


  /**
   * Defines a <i>KeyListener</i> event set with public add/remove methods.  All three
   * methods accepting <i>KeyEvent</i> arguments (<code>keyPressed</code>,
   * <code>keyReleased</code>, and <code>keyTyped</code>) are included in the event set
   * descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor keyEvt (Class targetClass)
    throws IntrospectionException
  {
    String[] methods = { "keyPressed", "keyReleased", "keyTyped" };
    return new EventSetDescriptor
      (targetClass, "key", 
       java.awt.event.KeyListener.class,
       methods, "addKeyListener", "removeKeyListener");
  }


  /**
   * Defines a <i>FocusListener</i> event set with public add/remove methods.  Both
   * methods accepting <i>FocusEvent</i> arguments (<code>focusGained</code>, and
   * <code>focusLost</code>) are included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor focusEvt (Class targetClass)
    throws IntrospectionException
  {
    String[] methods = { "focusGained", "focusLost" };
    return new EventSetDescriptor
      (targetClass, "focus", 
       java.awt.event.FocusListener.class,
       methods, "addFocusListener", "removeFocusListener");
  }



  /**
   * Defines a <i>ComponentListener</i> event set with public add/remove methods. 
   * All four methods accepting <i>ComponentEvent</i> arguments (<code>
   * componentResized</code>, <code>componentMoved</code>, <code>componentShown</code>,
   * and <code>componentHidden</code>) are included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor componentEvt (Class targetClass)
    throws IntrospectionException
  {
    String[] methods = { "componentResized", "componentMoved",
                         "componentShown", "componentHidden" };
    return new EventSetDescriptor
      (targetClass, "component", 
       java.awt.event.ComponentListener.class,
       methods, "addComponentListener", "removeComponentListener");
  }



  /**
   * Defines a <i>ContainerListener</i> event set with public add/remove methods. 
   * Both methods accepting <i>ContainerEvent</i> arguments (<code>componentAdded</code>
   * and <code>componentRemoved</code>) are included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor containerEvt (Class targetClass)
    throws IntrospectionException
  {
    // These method names carry the "component" prefix but belong to ContainerListener, not
    // ComponentListener.
    String[] methods = { "componentAdded", "componentRemoved" };
    return new EventSetDescriptor
      (targetClass, "container", 
       java.awt.event.ContainerListener.class,
       methods, "addContainerListener", "removeContainerListener");
  }



  /**
   * Defines an <i>ActionListener</i> event set with public add/remove methods.  The
   * sole method accepting an <i>ActionEvent</i> argument (<code>actionPerformed</code>)
   * is included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor actionEvt (Class targetClass)
    throws IntrospectionException
  {
    String[] methods = { "actionPerformed" };
    return new EventSetDescriptor
      (targetClass, "action", 
       java.awt.event.ActionListener.class,
       methods, "addActionListener", "removeActionListener");
  }



  /**
   * Defines an <i>ItemListener</i> event set with public add/remove methods.  The
   * sole method accepting an <i>ItemEvent</i> argument (<code>itemStateChanged</code>)
   * is included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor itemEvt (Class targetClass)
    throws IntrospectionException
  {
    String[] methods = { "itemStateChanged" };
    return new EventSetDescriptor
      (targetClass, "item", 
       java.awt.event.ItemListener.class,
       methods, "addItemListener", "removeItemListener");
  }



  /**
   * Defines an <i>AdjustmentListener</i> event set with public add/remove methods.
   * The sole method accepting an <i>AdjustmentEvent</i> argument 
   * (<code>adjustmentValueChanged</code>) is included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor adjustmentEvt (Class targetClass)
    throws IntrospectionException
  {
    String[] methods = { "adjustmentValueChanged" };
    return new EventSetDescriptor
      (targetClass, "adjustment", 
       java.awt.event.AdjustmentListener.class,
       methods, "addAdjustmentListener", "removeAdjustmentListener");
  }



  /**
   * Defines a <i>ValueListener</i> event set with public add/remove methods.  The sole
   * method accepting a <i>ValueEvent</i> argument (<code>valueChanged</code>) is
   * included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor valueEvt (Class targetClass)
    throws IntrospectionException
  {
    String[] methods = { "valueChanged" };
    // ValueListener comes from com.mathworks.mwt.table, not java.awt.event. If that class cannot
    // be loaded, this call throws NoClassDefFoundError before any introspection happens.
    return new EventSetDescriptor
      (targetClass, "value", 
       com.mathworks.mwt.table.ValueListener.class,
       methods, "addValueListener", "removeValueListener");
  }



  /**
   * Defines a <i>TextListener</i> event set with public add/remove methods.  The sole
   * method accepting a <i>TextEvent</i> argument (<code>textValueChanged</code>) is
   * included in the event set descriptor.
   * @param  targetClass    Bean class for which event set is being defined
   * @return                event set descriptor
   * @throws IntrospectionException Check the <code>EventSetDescriptor</code>
   *                                documentation for possible exception sources
   * @see  java.beans.EventSetDescriptor
   */
  public static EventSetDescriptor textEvt (Class targetClass)
    throws IntrospectionException
  {
    String[] methods = { "textValueChanged" };
    return new EventSetDescriptor
      (targetClass, "text", 
       java.awt.event.TextListener.class,
       methods, "addTextListener", "removeTextListener");
  }

}
