/*
 * Stands in for a handle-graphics UI control or axes in the layout: a Container with a
 * BorderLayout that holds one child AWT component, chosen by a style code. updateProxy reads a
 * UDDObject bean. For controls it either rebuilds the child when the Style property changes or
 * updates its text, items and alignment in place, then applies the on/off state, position, font
 * and colours. Positions arrive measured from the bottom and in any units, so updatePosition
 * switches Units to pixels for the read and flips y against the parent height. The first font
 * update after a wrapper is attached can shrink or grow the proxy to the child's preferred size
 * and push that back through the wrapper.
 */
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
import com.mathworks.mwt.table.Table;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * This proxy corresponds to a Java AWT object that is used to either
 * represent a Java UIControl object or one of handle graphics 
 * user interface objects.
 */
public class GObjectProxy extends Container
{
    /**
     * Style codes. The Style property is used directly as one of these values, and any other code
     * builds a yellow placeholder canvas.
     */
    static final int STYLE_PUSHBUTTON = 0;
    static final int STYLE_SLIDER = 1;
    static final int STYLE_RADIOBUTTON = 2;
    static final int STYLE_CHECKBOX = 3;
    static final int STYLE_EDIT = 4;
    static final int STYLE_TEXT = 5;
    static final int STYLE_FRAME = 6;
    static final int STYLE_POPUPMENU = 7;
    static final int STYLE_LISTBOX = 8;
    static final int STYLE_TOGGLEBUTTON = 9;
    static final int STYLE_AXES = 10;

    /**
     * Internal alignment codes. updateUIControl gets them by subtracting one from
     * HorizontalAlignment, so property values 0, 1 and 2 map to left, center and right.
     */
    final static int ALIGN_LEFT = -1;
    final static int ALIGN_CENTER = 0;
    final static int ALIGN_RIGHT = 1;

    /**
     * Every add in this class uses this constraint, so the single child fills the whole proxy.
     */
    final static String CONSTRAINTS = "Center";
    
    /**
     * fParentHeight comes from parentSize[0] and must be set before updateProxy, because
     * updatePosition flips y with it when no parent is attached yet. fWrapper is still null here,
     * so the one-time auto-size in updateFont cannot fire.
     */
    public GObjectProxy(
        int style,
        String[] strings,
        Object properties,
        double[] parentSize)
    {
        super();
        init(style, strings);
        fParentHeight = (int)parentSize[0];
        updateProxy(properties);
    }

    /**
     * Constructor used without a bean: a non-null string becomes a one-element array, otherwise
     * the default single empty string is used. The child gets the default 10-point SansSerif font
     * because no font properties are read.
     */
    GObjectProxy(int style, String string)
    {
        super();
        String[] strings = DEFAULT_STRING_ARRAY;
        if (string != null)
        {
            strings = new String[1];
            strings[0] = string;
        }
        init(style, strings);
        fComponent.setFont(DEFAULT_FONT);
    }

    /**
     * Null strings are replaced by the default array, and the first child is always built with
     * center alignment.
     */
    private void init(int style, String[] strings)
    {
        fStyle = style;
        fStringArray = (strings != null) ? strings : DEFAULT_STRING_ARRAY;
        fComponent = buildComponent(fStyle, fStringArray, ALIGN_CENTER);
        setLayout(new BorderLayout());
        add(fComponent, CONSTRAINTS);
    }

    public GObjectWrapper getWrapper()
    {
        return fWrapper;
    }

    /**
     * Attaching a non-null wrapper arms the one-time auto-size in updateFont; passing null leaves
     * the flag as it was.
     */
    public void setWrapper(GObjectWrapper wrapper)
    {
        fWrapper = wrapper;
        if (fWrapper != null)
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
     * Returns the lowercase style name; codes outside 0 to 10 give null.
     */
    String getStyleString()
    {
        switch (fStyle)
        {
            case STYLE_PUSHBUTTON :
                {
                    return "pushbutton";
                }
            case STYLE_SLIDER :
                {
                    return "slider";
                }
            case STYLE_RADIOBUTTON :
                {
                    return "radiobutton";
                }
            case STYLE_CHECKBOX :
                {
                    return "checkbox";
                }
            case STYLE_EDIT :
                {
                    return "edit";
                }
            case STYLE_TEXT :
                {
                    return "text";
                }
            case STYLE_FRAME :
                {
                    return "frame";
                }
            case STYLE_POPUPMENU :
                {
                    return "popupmenu";
                }
            case STYLE_LISTBOX :
                {
                    return "listbox";
                }
            case STYLE_TOGGLEBUTTON :
                {
                    return "togglebutton";
                }
            case STYLE_AXES :
                {
                    return "axes";
                }
            default :
                {
                    return null;
                }
        }
        // end switch
    }

    /**
     * Beans that are not UDDObjects, including null, are ignored. Only STYLE_AXES takes the axes
     * path; every other code, unknown ones included, goes through updateUIControl.
     */
    public void updateProxy(Object bean)
    {
        if (!(bean instanceof UDDObject))
            return;
        UDDObject properties = (UDDObject)bean;
        switch (fStyle)
        {
            case STYLE_AXES :
                {
                    updateAxes(properties);
                    break;
                }
            default :
                {
                    updateUIControl(properties);
                }
        }
        // end switch
    }

    /**
     * The current Units is saved, forced to 4 only while Position is read, and then restored, so
     * the bean ends with its original units. Position is measured from the bottom, so y is
     * flipped: with parent height 300, Position (10,20,80,30) gives bounds (10,250,80,30).
     */
    void updatePosition(UDDObject properties)
    {
        // reset to units to pixels (4) to position the object
        int units = 4;
        Object oldUnits = properties.getPropertyValue("Units");
        if (oldUnits != null && oldUnits instanceof Integer)
            units = ((Integer) oldUnits).intValue();
        if (units != 4)
            properties.setPropertyValue("Units", new Integer(4));

        // set the bounds
        Rectangle bounds = getBounds();
        Object pos = properties.getPropertyValue("Position");
        if (pos != null && pos instanceof HGRectangle)
        {
            HGRectangle position = (HGRectangle) pos;
            // Once a parent exists its real height replaces the value passed to the constructor.
            Container parent = getParent();
            if (parent != null)
                fParentHeight = parent.getSize().height;
            bounds.x = (int) position.getX();
            bounds.y = fParentHeight - (int) (position.getY() + position.getHeight());
            bounds.width = (int) position.getWidth();
            bounds.height = (int) position.getHeight();
        }

        if (units != 4)
            properties.setPropertyValue("Units", new Integer(units));

        // Bounds are set and a layout is forced only when they actually change, so repeated
        // identical updates cause no relayout.
        if (!bounds.equals(getBounds()))
        {
            setBounds(bounds);
            LayoutArea.forceLayout(this);
        }
        
        // A listbox 22 pixels tall or less gets horizontal scrollbar visibility code 1; a taller
        // one gets code 0.
        if(fStyle == STYLE_LISTBOX && fComponent instanceof MWListbox)
        {
            Table listbox = (MWListbox)fComponent;
            if(bounds.height <= 22)
                listbox.getHScrollbarOptions().setVisibility(1);
            else
                listbox.getHScrollbarOptions().setVisibility(0);
        }
    }

    /**
     * Builds an AWT font from FontName, FontAngle, FontWeight and FontSize, with SansSerif, plain
     * and 10 as defaults. FontSize is read with FontUnits forced to 4 and then restored, in the
     * same way as Position. Any angle above 0 adds italic and any weight above 1 adds bold. For
     * example, angle 1, weight 2 and size 11.6 give a bold italic 12-point font.
     */
    private void updateFont(UDDObject properties)
    {
        // set the font of the button
        String name = "SansSerif"; // Default GUI font
        Object n = properties.getPropertyValue("FontName");
        if (n != null && n instanceof String)
            name = (String) n;
        int angle = 0; //Plain
        Object a = properties.getPropertyValue("FontAngle");
        if (a != null && a instanceof Integer)
            angle = ((Integer) a).intValue();
        int weight = 0; //Plain
        Object w = properties.getPropertyValue("FontWeight");
        if (w != null && w instanceof Integer)
            weight = ((Integer) w).intValue();

        // font units temporarily set to pixels (4)
        int units = 4;
        Object oldUnits = properties.getPropertyValue("FontUnits");
        if (oldUnits != null && oldUnits instanceof Integer)
            units = ((Integer) oldUnits).intValue();
        if (units != 4)
            properties.setPropertyValue("FontUnits", new Integer(4));

        int size = 10; // Default GUI font
        Object s = properties.getPropertyValue("FontSize");
        if (s != null && s instanceof Double)
            size = Math.round(((Double) s).floatValue());

        if (units != 4)
            properties.setPropertyValue("FontUnits", new Integer(units));

        int style = java.awt.Font.PLAIN;
        if (angle > 0)
            style += java.awt.Font.ITALIC;
        if (weight > 1)
            style += java.awt.Font.BOLD;
        Font font = new Font(name, style, size);

        {
            // if the auto adjust on font change has been already
            // set, check to see if the setting of font size or
            // centering makes it such that the preferred sized doesn't
            // matter.  If so, clear that flag
            if (fAutoAdjustSizeFirstTime && !fComponent.getSize().equals(fComponent.getPreferredSize()))
                fAutoAdjustSizeFirstTime = false;

            // adjust the font
            fComponent.setFont(font);

            // if this is the first time the font has been set
            // and it was coming from the a constructor call
            // with a preferred position, check to see if
            // the user has set the font size or centering
            // to make the preferred size an issue.  If not, then
            // set the size of this component to fit the text
            if (fAutoAdjustSizeFirstTime)
            {
                // assume size will fit and set to preferred size
                Dimension newSize = fComponent.getPreferredSize();
                this.setSize(newSize);
                fComponent.invalidate();
                validate();
                // Clearing the flag limits this resize to once per setWrapper call.
                fAutoAdjustSizeFirstTime = false;

                // persist the change to the UDDObject
                fWrapper.updatePosition();
            }
        }
    }

    /**
     * Position and font are applied first. Tag may be a single string or an array, and any other
     * value keeps the previous strings. Only the first entry reaches the axis. The axes background
     * comes from Color, not BackgroundColor.
     */
    private void updateAxes(UDDObject properties)
    {
        // set the position of the object.
        updatePosition(properties);
        updateFont(properties);

        // set the text in the objecct.
        // Note: We have to do this because the Java axes canvas doesn't have a 
        //         real "String" property.  This lets us save it until we write it out.
        String[] strings = fStringArray;
        Object s = properties.getPropertyValue("Tag");
        if(s instanceof String)
        {
            strings = new String[1];
            strings[0] = (String) s;
        }
        else if(s instanceof String[])
        {
            strings = (String[])s;
        }
        fStringArray = strings;
        ((LOAxis)fComponent).setTag(fStringArray[0]);

        // set the background color
        Object c = properties.getPropertyValue("Color");
        if (c != null && c instanceof HGColor)
            fComponent.setBackground(HGColor.getColor((HGColor) c));
    }

    /**
     * Reads Style, String and HorizontalAlignment, then rebuilds or refreshes the child before
     * applying state, position, font and colours. That order matters because every later step acts
     * on fComponent, which may just have been replaced.
     */
    private void updateUIControl(UDDObject properties)
    {
        // set the style of the object.
        int myStyle = fStyle;
        Object style = properties.getPropertyValue("Style");
        if (style != null && style instanceof Integer)
            myStyle = ((Integer) style).intValue();

        // set the text in the objecct.
        String[] newStrings = fStringArray;
        Object s = properties.getPropertyValue("String");
        if(s instanceof String)
        {
            newStrings = new String[1];
            newStrings[0] = (String) s;
        }
        else if(s instanceof String[])
        {
            newStrings = (String[])s;
        }

        // set the justification of object
        int justification = ALIGN_CENTER;
        Object j = properties.getPropertyValue("HorizontalAlignment");
        if (j != null && j instanceof Integer)
            justification = ((Integer) j).intValue() - 1;
        // shift the property value into the ALIGN_* range

        // Check to see if the "Style" property was modified.
        if (fStyle != myStyle)
        {
            // if so, then make a new target to be used
            // and added to this container, and remove old one
            fStyle = myStyle;
            fStringArray = newStrings;
            // The old child is removed before the new one is added, so the center slot holds
            // exactly one component; a layout pass is then forced on this proxy.
            this.remove(fComponent);
            fComponent = buildComponent(fStyle, fStringArray, justification);
            add(fComponent, CONSTRAINTS);
            LayoutArea.forceLayout(this);
        }
        else
        {
            // if not, just update the state of 
            // the existing child component
            fStringArray = newStrings;
            updateAppearance(fComponent, fStyle, fStringArray, justification);
        }
        // update the state flag based on the Value and Min values
        double min = ((Double)properties.getPropertyValue("Min")).doubleValue();
        double[] value = ((double[])properties.getPropertyValue("Value"));
        boolean state = false;
        if (value != null && value.length != 0) {
            state = (value[0] != min);
        }

        // Only radio, checkbox and toggle styles carry the state; every other style ignores it.
        switch (fStyle)
        {
            case STYLE_RADIOBUTTON :
                ((MWCheckbox)fComponent).setState(state);
                break;
            case STYLE_CHECKBOX:
                ((MWCheckbox)fComponent).setState(state);
                break;
            case STYLE_TOGGLEBUTTON:
                ((ButtonProxy)fComponent).setState(state);
                break;
        }
        // end switch
        
        // set the position of the object.
        updatePosition(properties);

        updateFont(properties);

        // set the background color first.
        Object b = properties.getPropertyValue("BackgroundColor");
        if (b != null && b instanceof HGColor)
            fComponent.setBackground(HGColor.getColor((HGColor) b));

        Object f = properties.getPropertyValue("ForegroundColor");
        if (f != null && f instanceof HGColor)
            fComponent.setForeground(HGColor.getColor((HGColor) f));

    }

    /**
     * Push and toggle buttons share ButtonProxy, and a radio button is an MWCheckbox with
     * appearance 1. Buttons and checkboxes take only the first string, while edit and text join
     * all strings with newlines. Alignment codes -1, 0 and 1 become widget codes 0, 1 and 2, but
     * here alignment is applied only to buttons and text, not to edit.
     */
    private static Component buildComponent(int style, String[] strings, int alignment)
    {
        switch (style)
        {
            case STYLE_PUSHBUTTON :
            case STYLE_TOGGLEBUTTON :
                {
                    ButtonProxy button = new ButtonProxy(extractString(strings));
                    switch (alignment)
                    {
                        case ALIGN_LEFT :
                            {
                                button.setAlignment(0);
                                break;
                            }
                        case ALIGN_RIGHT :
                            {
                                button.setAlignment(2);
                                break;
                            }
                        default :
                            {
                                button.setAlignment(1);
                            }
                    }
                    // end switch
                    return button;
                }
            case STYLE_CHECKBOX :
                {
                    return new MWCheckbox(extractString(strings));
                }
            case STYLE_RADIOBUTTON :
                {
                    MWCheckbox radio = new MWCheckbox(extractString(strings));
                    radio.setAppearance(1);                    
                    return radio;
                }
            case STYLE_AXES :
                {
                    return new LOAxis(0.0, 1.0, 0.0, 1.0);
                }
            case STYLE_EDIT :
                {
                    return new EditProxy(extractMultilineString(strings));
                }
            case STYLE_SLIDER :
                {
                    // A slider takes its orientation from its bounds; see ProxyScrollbar.
                    return new ProxyScrollbar();
                }
            case STYLE_TEXT :
                {
                    MWLabel label = new MWLabel(extractMultilineString(strings));
                    switch (alignment)
                    {
                        case ALIGN_LEFT :
                            {
                                label.setAlignment(0);
                                break;
                            }
                        case ALIGN_RIGHT :
                            {
                                label.setAlignment(2);
                                break;
                            }
                        default :
                            {
                                label.setAlignment(1);
                            }
                    }
                    // end switch
                    label.setVerticalAlignment(0);
                    return label;
                }
            case STYLE_FRAME :
                {
                    MWGroupbox group = new MWGroupbox();
                    group.setOpaque(true);
                    // The group box style code differs between Unix and other platforms.
                    if (PlatformInfo.isUnix())
                        group.setStyle(0);
                    else
                        group.setStyle(4);
                    return group;
                }
            case STYLE_LISTBOX :
                {
                    MWListbox listbox = new MWListbox();
                    listbox.setItems(strings);
                    listbox.getVScrollbarOptions().setVisibility(2);
                    return listbox;
                }
            case STYLE_POPUPMENU :
                {
                    MWChoice choice = new MWChoice();
                    for (int count = 0; count < strings.length; count++)
                    {
                        choice.add(strings[count]);
                    }
                    return choice;
                }
            // Any style without a case here, for example 11, yields a yellow MWCanvas placeholder.
            default :
                {
                    Component canvas = new MWCanvas();
                    canvas.setBackground(Color.yellow);
                    return canvas;
                }
        }
        // end switch
    }

    /**
     * Refreshes the existing child in place. The casts rely on the component having been built for
     * the same style, which updateUIControl ensures by rebuilding whenever the style changes.
     * Slider, frame and axes have no case and are left untouched. Unlike buildComponent, this also
     * applies alignment to edit fields, while checkboxes and radio buttons ignore it.
     */
    private static void updateAppearance(Component component, int style, String[] strings, int alignment)
    {
        switch (style)
        {
            case STYLE_PUSHBUTTON :
            case STYLE_TOGGLEBUTTON :
                {
                    ButtonProxy button = (ButtonProxy) component;
                    int alignCode = 1;
                    switch (alignment)
                    {
                        case ALIGN_LEFT :
                            {
                                alignCode = 0;
                                break;
                            }
                        case ALIGN_RIGHT:
                            {
                                alignCode = 2;
                                break;
                            }
                        default :
                            {
                                break;
                            }
                    }
                    button.setLabel(extractString(strings));
                    button.setAlignment(alignCode);
                    break;
                }
            case STYLE_CHECKBOX :
            case STYLE_RADIOBUTTON :
                {
                    MWCheckbox button = (MWCheckbox) component;
                    button.setLabel(extractString(strings));
                    break;
                }
            case STYLE_EDIT :
                {
                    EditProxy edit = (EditProxy) component;
                    int alignCode = 1;
                    switch (alignment)
                    {
                        case ALIGN_LEFT :
                            {
                                alignCode = 0;
                                break;
                            }
                        case ALIGN_RIGHT:
                            {
                                alignCode = 2;
                                break;
                            }
                        default :
                            {
                                break;
                            }
                    }
                    edit.setText(extractMultilineString(strings));
                    edit.setAlignment(alignCode);
                    break;
                }
            case STYLE_TEXT :
                {
                    MWLabel text = (MWLabel)component;
                    int alignCode = 1;
                    switch (alignment)
                    {
                        case ALIGN_LEFT :
                            {
                                alignCode = 0;
                                break;
                            }
                        case ALIGN_RIGHT:
                            {
                                alignCode = 2;
                                break;
                            }
                        default :
                            {
                                break;
                            }
                    }
                    text.setText(extractMultilineString(strings));
                    text.setAlignment(alignCode);
                    break;
                }
            case STYLE_LISTBOX :
                {
                    MWListbox listbox = (MWListbox)component;
                    listbox.setItems(strings);
                    break;
                }
            case STYLE_POPUPMENU :
                {
                    MWChoice choice = (MWChoice)component;
                    // Items are cleared first so repeated updates replace the menu rather than
                    // append to it.
                    choice.removeAll();
                    for (int count = 0; count < strings.length; count++)
                    {
                        choice.add(strings[count]);
                    }
                    break;
                }
        }
        // end switch
    }

    /**
     * Returns the first string, or an empty string when the array is null, empty or starts with
     * null.
     */
    private static String extractString(String[] strings)
    {
        if (strings != null && (strings.length != 0) && strings[0] != null)
        {
            return strings[0];
        }
        return "";
    }

    /**
     * Joins entries with newlines and skips nulls: {"a", null, "b"} gives "a\nb". A null first
     * entry adds nothing but the next one still gets its newline, so {null, "b"} gives "\nb".
     */
    private static String extractMultilineString(String[] strings)
    {
        if (strings == null || (strings.length == 0))
        {
            return "";
        }
        String retVal = "";
        if (strings[0] != null)
            retVal = strings[0];
        for (int i = 1; i < strings.length; i++)
        {
            if (strings[i] != null)
            {
                retVal += "\n" + strings[i];
            }
        }
        return retVal;
    }


    // Private class instance variables.
    private int fStyle;
    /**
     * Strings last applied to the child; for axes they come from Tag.
     */
    private String[] fStringArray;
    private Component fComponent;
    /**
     * Height used to flip bottom-up positions; it is set from the constructor's parentSize and
     * refreshed from the real parent in updatePosition.
     */
    private int fParentHeight;
    private GObjectWrapper fWrapper;
    /**
     * One-time auto-size flag, armed by setWrapper and consumed by updateFont.
     */
    private boolean fAutoAdjustSizeFirstTime = false;

    // Class statics
    private static final String[] DEFAULT_STRING_ARRAY = { "" };
    /**
     * Font for the bean-less constructor.
     */
    private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);

    /**
     * Sets orientation on each call to this setBounds. Wider than tall gives orientation 1 with
     * the value at the minimum; otherwise it gives orientation 0 with the value at the maximum.
     * For example, 120 by 16 gives orientation 1.
     */
    private static class ProxyScrollbar extends MWScrollbar
    {
        public void setBounds(int x, int y, int width, int height)
        {
            super.setBounds(x,y,width,height);
            if (width > height)
            {
                setOrientation(1);
                setValue(getMinimum());
            }
            else
            {
                setOrientation(0);
                setValue(getMaximum());
            }
        }

    }
}
