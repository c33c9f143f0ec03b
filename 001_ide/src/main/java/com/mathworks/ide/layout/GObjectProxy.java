package com.mathworks.ide.layout;

import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.ide.layout.lowidgets.LOAxis;
import com.mathworks.ide.layout.proxy.ButtonProxy;
import com.mathworks.ide.layout.proxy.EditProxy;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * Holds exactly one child component, the current fComponent, which fills the container through the
 * CENTER constraint.
 */
public class GObjectProxy 			extends	Container
{
  /**
   * Style codes compared against the bean's integer "Style" property; buildComponent falls back to
   * a yellow canvas for any code outside 0..10.
   */
  static final int STYLE_PUSHBUTTON    = 0;
  static final int STYLE_SLIDER        = 1;
  static final int STYLE_RADIOBUTTON   = 2;
  static final int STYLE_CHECKBOX      = 3;
  static final int STYLE_EDIT          = 4;
  static final int STYLE_TEXT          = 5;
  static final int STYLE_FRAME         = 6;
  static final int STYLE_POPUPMENU     = 7;
  static final int STYLE_LISTBOX       = 8;
  static final int STYLE_TOGGLEBUTTON  = 9;
  static final int STYLE_AXES          = 10;

  /**
   * updateUIControl gets these by subtracting 1 from the bean's HorizontalAlignment integer, so 0,
   * 1 and 2 become left, center and right.
   */
  static final int ALIGN_LEFT  = -1;
  static final int ALIGN_CENTER = 0;
  static final int ALIGN_RIGHT  = 1;


  static final String CONSTRAINTS = BorderLayout.CENTER;


  /**
   * One shared array, used when no strings are given; extractString turns it into "".
   */
  private static final String[] DEFAULT_STRING_ARRAY = {""};
  private static final Font DEFAULT_FONT = new Font("Helvetica", Font.PLAIN, 10);


  private int fStyle;
  private String[] fStringArray;
  private Component fComponent;
  /**
   * Parent height used to flip the bean's bottom-up y into AWT's top-down y; it is refreshed from
   * the parent on every updatePosition while the proxy is attached.
   */
  private int fParentHeight;
  private GObjectWrapper fWrapper;
  /**
   * Set by setWrapper and cleared by the first updateFont, so preferred-size auto-fitting is tried
   * at most once per wrapper assignment.
   */
  private boolean fAutoAdjustSizeFirstTime = false;


  /**
   * parentPos must have at least one element; element 0 is taken as the parent height until the
   * proxy has a parent.
   */
  public GObjectProxy( int style, String[] string, Object bean, double[] parentPos )
  {
    init( style, string );
    fParentHeight   = (int)parentPos[0];
    updateProxy( bean );
  }




  /**
   * With a null msg the widget shows one empty string; no bean is read, so the default font is
   * applied directly.
   */
  GObjectProxy( int style, String msg )
  {
    String[] string = DEFAULT_STRING_ARRAY;
    if( msg != null )
    {
      string = new String[1];
      string[0] = msg;
    }
    init( style, string );
    fComponent.setFont( DEFAULT_FONT );
  }


  private void init( int style, String[] string )
  {
    fStyle  = style;
    fStringArray   = string != null ? string : DEFAULT_STRING_ARRAY;

    // An alignment of 0 is ALIGN_CENTER, so a new widget starts centered until a bean supplies
    // HorizontalAlignment.
    fComponent = buildComponent( fStyle, fStringArray, 0 );

    setLayout( new BorderLayout() );
    add( fComponent, CONSTRAINTS );
  }


  public GObjectWrapper getWrapper()
  {
    return fWrapper;
  }


  /**
   * A null wrapper leaves the auto-fit flag unchanged.
   */
  public void setWrapper( GObjectWrapper wrapper )
  {
    fWrapper = wrapper;
    if( fWrapper != null )
      fAutoAdjustSizeFirstTime = true;
  }

  
  int getStyle()
  {
    return fStyle;
  }


  String[] getStringArray()
  {
    return fStringArray;
  }


  /**
   * Returns null when fStyle is not one of the listed codes.
   */
  String getStyleString()
  {
    String style = null;

    switch( fStyle )
    {
    case STYLE_PUSHBUTTON:
      style = "pushbutton";
      break;
    case STYLE_SLIDER:
      style = "slider";
      break;
    case STYLE_RADIOBUTTON:
      style = "radiobutton";
      break;
    case STYLE_CHECKBOX:
      style = "checkbox";
      break;
    case STYLE_EDIT:
      style = "edit";
      break;
    case STYLE_TEXT:
      style = "text";
      break;
    case STYLE_FRAME:
      style = "frame";
      break;
    case STYLE_POPUPMENU:
      style = "popupmenu";
      break;
    case STYLE_LISTBOX:
      style = "listbox";
      break;
    case STYLE_TOGGLEBUTTON:
      style = "togglebutton";
      break;
    case STYLE_AXES:
      style = "axes";
      break;
    }
    return style;
  }



  
  /**
   * Anything that is not a UDDObject, including null, is ignored and the widget keeps its current
   * look.
   */
  public void updateProxy( Object bean )
  {
    if( bean instanceof UDDObject )
    {
      UDDObject uddObject = (UDDObject)bean;

      switch( fStyle )
      {
        case STYLE_AXES:
          updateAxes( uddObject );
          break;
        default:
          updateUIControl( uddObject );
      }
    }
  }


  /**
   * Reads "Position" in pixel units and converts it to AWT bounds in the parent, touching layout
   * only when the bounds actually change.
   */
  void updatePosition( UDDObject bean )
  {
    final int PIXELS = 4;

    int units = PIXELS;
    Object unitsValue = bean.getPropertyValue( "Units" );
    if( unitsValue != null && unitsValue instanceof Integer )
      units = ( (Integer)unitsValue ).intValue();

    // Position is read only after switching Units to pixels, and the caller's units are put back
    // afterwards, so the bean ends with its original Units.
    if( units != PIXELS )
      bean.setPropertyValue( "Units", new Integer( PIXELS ) );

    Rectangle bounds = getBounds();
    Object pos = bean.getPropertyValue( "Position" );
    if( pos != null && pos instanceof HGRectangle )
    {
      HGRectangle rect = (HGRectangle)pos;
      Component parent = getParent();
      if( parent != null )
        fParentHeight = parent.getSize().height;
      bounds.x = (int)( rect.getX() );
      // Example: parent height 300, rect y 50 and height 20 give bounds.y = 300 - 70 = 230, the
      // top edge in AWT terms.
      bounds.y = fParentHeight - (int)( rect.getY() + rect.getHeight() );
      bounds.width = (int)( rect.getWidth() );
      bounds.height = (int)( rect.getHeight() );
    }

    if( units != PIXELS )
      bean.setPropertyValue( "Units", new Integer( units ) );

    // Skipping unchanged bounds avoids a forced relayout on every property refresh.
    if( !bounds.equals( getBounds() ) )
    {
      setBounds( bounds );
      LayoutArea.forceLayout( this );
    }
  }


  /**
   * Builds the font from FontName, FontAngle, FontWeight and FontSize, using Helvetica, plain,
   * size 10 for any missing or mistyped value; FontUnits is switched the same way Units is in
   * updatePosition.
   */
  private void updateFont( UDDObject bean )
  {
    String font = "Helvetica";
    Object fontNameValue = bean.getPropertyValue( "FontName" );
    if( fontNameValue != null && fontNameValue instanceof String )
      font = (String)fontNameValue;

    int fangle = 0;  // default plain
    Object fontAngleValue = bean.getPropertyValue( "FontAngle" );
    if( fontAngleValue != null && fontAngleValue instanceof Integer )
      fangle = ( (Integer)fontAngleValue ).intValue();

    int fweight = 0;  // default plain
    Object fontWeightValue = bean.getPropertyValue( "FontWeight" );
    if( fontWeightValue != null && fontWeightValue instanceof Integer )
      fweight = ( (Integer)fontWeightValue ).intValue();

    int fontUnits = 4;
    Object fontUnitsValue = bean.getPropertyValue( "FontUnits" );
    if( fontUnitsValue != null && fontUnitsValue instanceof Integer )
      fontUnits = ( (Integer)fontUnitsValue).intValue();

    if( fontUnits != 4 )
      bean.setPropertyValue( "FontUnits", new Integer( 4 ) );

    int size = 10;
    Object fontSizeValue = bean.getPropertyValue( "FontSize" );
    if( fontSizeValue != null && fontSizeValue instanceof Double )
      size = Math.round( ( (Double)fontSizeValue ).floatValue() );

    if( fontUnits != 4 )
      bean.setPropertyValue( "FontUnits", new Integer( fontUnits ) );

    // Any angle above 0 adds italic and any weight above 1 adds bold; both together give ITALIC +
    // BOLD.
    int style = ( fangle  > 0 ? Font.ITALIC : Font.PLAIN ) +
                ( fweight > 1 ? Font.BOLD   : Font.PLAIN );

    Font newFont = new Font( font, style, size );
    
    // This check runs before the new font is set, so it compares against the old font's preferred
    // size; a widget already sized differently cancels auto-fitting.
    if( fAutoAdjustSizeFirstTime && !fComponent.getSize().equals( fComponent.getPreferredSize() )  ) {
      fAutoAdjustSizeFirstTime = false;
    }

    fComponent.setFont( newFont );

    // Auto-fit grows or shrinks the proxy to the new font's preferred size, then has the wrapper
    // request a move so the bean learns the new bounds.
    if( fAutoAdjustSizeFirstTime ) {
      setSize( fComponent.getPreferredSize() );
      fComponent.invalidate();
      validate();

      fWrapper.updatePosition();
      fAutoAdjustSizeFirstTime = false;
    }
  }


  private void updateAxes( UDDObject bean )
  {
    updatePosition( bean );
    updateFont( bean );
  }


  /**
   * Refreshes a uicontrol from the bean; a missing or mistyped property keeps the current value
   * rather than failing.
   */
  private void updateUIControl( UDDObject bean )
  {
    int newStyle = fStyle;
    Object ps = bean.getPropertyValue( "Style" );
    if( ps != null && ps instanceof Integer )
      newStyle = ( (Integer)ps ).intValue();

    String[] newStringArray = fStringArray;
    Object cs = bean.getPropertyValue( "String" );
    // A single String becomes a one-element array; a String[] is used as is; anything else keeps
    // the previous strings.
    if( cs instanceof String )
    {
      newStringArray = new String[1];
      newStringArray[0] = (String)cs;
    }
    else if( cs instanceof String[] )
      newStringArray = (String[])cs;


    int newHalign = 0;
    Object hs = bean.getPropertyValue( "HorizontalAlignment" );
    if( hs != null && hs instanceof Integer )
      newHalign = ( (Integer)hs ).intValue() - 1;


    // Changing style needs a different widget class, so the old child is removed and a freshly
    // built one is added before relayout.
    if( fStyle != newStyle )
    {
      fStyle  = newStyle;
      fStringArray = newStringArray;
      remove( fComponent );
      fComponent = buildComponent( fStyle, fStringArray, newHalign );
      add( fComponent, CONSTRAINTS );
      LayoutArea.forceLayout( this );
    }
    else
    {
      fStringArray = newStringArray;
      updateAppearance( fComponent, fStyle, fStringArray, newHalign );
    }


    // Min and Value are read without checks, so the bean must supply a Double Min and a non-empty
    // double[] Value; for example, Min 0 and Value 1 mean pushed.
    double min  = ( (Double)bean.getPropertyValue( "Min" ) ).doubleValue();
    double val  = ( (double[])bean.getPropertyValue( "Value" ) )[0];
    boolean pushed = ( val != min );

    // Only toggle, radio and checkbox widgets carry a pushed state; other styles ignore it.
    switch( fStyle )
    {
      case STYLE_TOGGLEBUTTON:
        ((ButtonProxy)fComponent).setState( pushed );
        break;
      case STYLE_RADIOBUTTON:
      case STYLE_CHECKBOX:
        ((MWCheckbox)fComponent).setState( pushed );
        break;
    }


    // Font runs after position so a first-time auto-fit overrides the size just taken from
    // Position.
    updatePosition(bean);
    updateFont(bean);


    // Colors go to the child widget, not the container, because the child paints the whole area.
    Object bg = bean.getPropertyValue( "BackgroundColor" );
    if( bg != null && bg instanceof HGColor )
      fComponent.setBackground( HGColor.getColor( (HGColor)bg ) );


    Object fg = bean.getPropertyValue( "ForegroundColor" );
    if( fg != null && fg instanceof HGColor )
      fComponent.setForeground( HGColor.getColor( (HGColor)fg ) );
  }


   //----------------------------------------------------------------------------


   private static Component buildComponent( int style, String[] string, int halign )
   {
     // Creates a new widget for a style code; halign matters only for push, toggle and text
     // styles, and string must be non-null for the popup and listbox cases.
     Component comp;

     switch( style )
     {
     case STYLE_PUSHBUTTON:
     case STYLE_TOGGLEBUTTON:
       ButtonProxy prox = new ButtonProxy( extractString( string ) );
       // ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT map to widget alignments 0, 1 and 2, and any
       // other value is centered.
       switch( halign )
       {
       case ALIGN_LEFT:
         prox.setAlignment( 0 );  // left
         break;
       case ALIGN_RIGHT:
         prox.setAlignment( 2 );  // right
        break;
       case ALIGN_CENTER:
       default:
         prox.setAlignment( 1 );  // center
         break;
       }
       comp = prox;
       break;
     case STYLE_RADIOBUTTON:
       MWCheckbox mcr = new MWCheckbox( extractString( string ) );
       mcr.setAppearance( 1 );  // radio appearance
       comp = mcr;
       break;
     case STYLE_CHECKBOX:
       MWCheckbox mcc = new MWCheckbox( extractString( string ) );
       comp = mcc;
       break;
     case STYLE_EDIT:
       EditProxy edit = new EditProxy( extractMultilineString( string ) );
       comp = edit;
       break;
     case STYLE_TEXT:
       MWLabel text = new MWLabel( extractMultilineString( string ) );
       switch( halign )
       {
       case ALIGN_LEFT:
         text.setAlignment( 0 );  
         break;
       case ALIGN_RIGHT:
         text.setAlignment( 2 );  
         break;
       case ALIGN_CENTER:
       default:
         text.setAlignment( 1 );  
         break;
       }
       // Text is pinned to vertical alignment 0, while horizontal alignment follows halign.
       text.setVerticalAlignment( 0 );
       comp = text;
       break;
     case STYLE_FRAME:
       MWGroupbox frame = new MWGroupbox();
       frame.setOpaque( true );
       // The groupbox style code differs between Unix and other platforms.
       if( PlatformInfo.isUnix() )
         frame.setStyle( 0 );
       else
         frame.setStyle( 4 );
       comp = frame;
       break;
     case STYLE_POPUPMENU:
       MWChoice choice = new MWChoice();
       // Each string becomes one menu entry, in array order.
       for( int i = 0; i < string.length; i++ )
         choice.add( string[i] );
       comp = choice;
       break;
     case STYLE_LISTBOX:
       MWListbox list = new MWListbox();
       list.setItems( string );
       comp = list;
       break;
     case STYLE_SLIDER:
       ProxyScrollbar scroll = new ProxyScrollbar();
       comp = scroll;
       break;
     case STYLE_AXES:
       LOAxis axis = new LOAxis(0.0, 1.0, 0.0, 1.0);
       comp = axis;
       break;
     // An unknown style code still yields a visible placeholder, a yellow canvas.
     default:
       MWCanvas canvas = new MWCanvas();
       canvas.setBackground( Color.yellow );
       comp = canvas;
     }


     return comp;
   }


  private static class ProxyScrollbar extends MWScrollbar
  {
    public void setBounds( int x, int y, int w, int h )
    {
      super.setBounds( x, y, w, h );

      // orientation follows the bar's shape
      if( w > h )
      {
        setOrientation( 1 );
        // A horizontal bar shows its thumb at the minimum and a vertical one at the maximum, and
        // this is reapplied on every bounds change.
        setValue( getMinimum() );
      }
      else
      {
        setOrientation( 0 );
        setValue( getMaximum() );
      }
    }
  }

  
  /**
   * Updates an existing widget in place for an unchanged style; frame, axes and slider widgets,
   * and codes with no case, are left untouched.
   */
  private static void updateAppearance( Component comp, int style, String[] string, int halign )
  {
    switch( style )
    {
    case STYLE_PUSHBUTTON:
    case STYLE_TOGGLEBUTTON:
      {
        ButtonProxy prox = (ButtonProxy)comp;
        int align = 1;
        switch( halign )
        {
        case ALIGN_LEFT:
          align = 0;
          break;
        case ALIGN_RIGHT:
          align = 2;
          break;
        }
        prox.setLabel( extractString( string ) );
        prox.setAlignment( align );
       }
      break;
    case STYLE_RADIOBUTTON:
    case STYLE_CHECKBOX:
      ((MWCheckbox)comp).setLabel( extractString( string ) );
      break;
    case STYLE_EDIT:
       {
        EditProxy edit = (EditProxy)comp;
        int align = 1;
        switch( halign )
        {
        case ALIGN_LEFT:
          align = 0;
          break;
        case ALIGN_RIGHT:
          align = 2;
          break;
        }
        edit.setText( extractMultilineString( string ) );
        edit.setAlignment( align );
        break;
       }
    case STYLE_TEXT:
      {
        MWLabel text = (MWLabel)comp;
        int align = 1;
        switch( halign )
        {
        case ALIGN_LEFT:
          align = 0;
          break;
        case ALIGN_RIGHT:
          align = 2;
          break;
        }
        text.setText( extractMultilineString( string ) );
        text.setAlignment( align );
        break;
      }
    case STYLE_POPUPMENU:
      MWChoice choice = (MWChoice)comp;
      // Entries are cleared first so repeated updates don't pile up duplicates.
      choice.removeAll();
      for( int i = 0; i < string.length; i++ )
        choice.add( string[i] );
      break;
    case STYLE_LISTBOX:
      ((MWListbox)comp).setItems( string );
      break;
    case STYLE_SLIDER:
      break;
    }
  }

  /**
   * Returns the first element, or "" for a null or empty array or a null first element.
   */
  private static String extractString( String[] string )
  {
    String res = "";
    if( string != null && string.length != 0 )
      res = string[0] != null ? string[0] : res;
    return res;
  }


  /**
   * Joins the non-null elements with '\n'; {"a", null, "b"} gives "a\nb", while a null first
   * element still leads to a newline, so {null, "b"} gives "\nb".
   */
  private static String extractMultilineString( String[] string )
  {
    String res = "";
    if( string != null && string.length != 0 )
    {
      res = string[0] != null ? string[0] : res;
      for( int i = 1; i < string.length; i++ )
        if( string[i] != null )
          res = res + '\n' + string[i];
    }
    return res;
  }

}
