/*
 * Supplies the layout with GObjectProxy instances built from the style and string given at
 * construction, passing initialize a size of 26 when the style is 10 and 27 for any other style.
 */
package com.mathworks.ide.layout;

//-----------------------------------------------------------------------------
class GObjectFactory extends ObjectFactory
{
  //-----------------------------------------------------------------------------
  private int fStyle;
  private String fString;

  //-----------------------------------------------------------------------------
  GObjectFactory(String label, String description, int style, String string)
  {
    fStyle = style;
    fString = string;
    int size = style == 10 ? 26 : 27;
    initialize(size, label, description);
  }

  //-----------------------------------------------------------------------------
  Object buildObject()
  {
    return new GObjectProxy(fStyle, fString);
  }

}  // end class GObjectFactory
