package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.page.propertyeditor.PropertyChanger;
import com.mathworks.page.propertyeditor.PropertyChangerBroker;
import com.mathworks.page.propertyeditor.PropertyEditor;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.MatlabData;
import com.mathworks.page.utils.PropertyPair;
import com.mathworks.page.utils.TwoPartWidget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

/**

    PropEditWidget
    
    Abstract class for a property editor group data editing widget.
 
 */

public abstract class PropEditWidget extends TwoPartWidget 
													implements PropertyChanger {
	
    /**
	 * Constants
	 */
    
    // standard property editor font
    static public final Font 			CONTROL_FONT = 
    											PropertyEditor.getDefaultFont();

    // default tool-tip string
    static public final String 			MIXED_VALUES = "-- mixed values --";
    
	/**
	 * Variables
	 */
	
    // property being edited by this widget
    private String 						fProperty;
    
    // handles of objects being edited whose properties are to be set
    private HGHandle[] 					fHandle;
    
    // manager for ensuring we are all talking to one PropertyChanger
    private PropertyChangerBroker 		fBroker;
        
    // String value to automatically make this widget's prompt identical
    // in content and dimension to the widget's control TextItem.
    public static String 				AUTO_PROMPT_NAME =
											"!use!auto!prompt!name";
										
	// tool tip 										
	private MWToolTip 					fToolTip;
											
									
    // resource description
    // this should be protected not private so it can be used by children
    protected static ResourceBundle 	fRes = ResourceBundle.getBundle(
							"com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");

	/**
	 * Constructors (various arguments)
	 */
	
	/**
	 * 
	 * <p>
	 * All the following argument types MUST be unique.
	 * 
	 */
	
    /**
     * Constructs a PropEditWidget w/ the specified property name, 
     * PropertyChangerBroker, and HGHandle[].
     * @param property String
     * @param broker PropertyChangerBroker.
     * @param handle HGHandle[] to set the value for.
     */
    public PropEditWidget(String property, PropertyChangerBroker broker, 
                          									HGHandle[] handle) {
        // Only this constructor keeps the broker and sets the help topic key; the property must be
        // assigned first because getHelpTopicKey returns it.
        super();
        fProperty = property;
        fHandle = handle;
        fBroker = broker;
        setHelpTopicKey(getHelpTopicKey());
    }
	
    /**
     * Constructs a PropEditWidget w/ the specified property name, 
     * PropertyChanger, and HGHandle[].
     * @param property String
     * @param listener PropertyChanger.
     * @param handle HGHandle[] to set the value for.
     */
    public PropEditWidget(String property, PropertyChanger listener,
	    										HGHandle[] handle) {
		super();
		fProperty = property;
		// The listener argument is not stored and fBroker stays null, so changes and actions are
		// applied directly unless setBroker is called later.
		fHandle = handle;
    }

    /**
     * Constructs a PropEditWidget w/ the specified property name and 
     * PropertyChanger.
     * @param property
     * @param listener
     */
    public PropEditWidget(String property, PropertyChanger listener) {
        this(property, null, null);
    }
 
    /**
     * Constructs a PropEditWidget w/ the specified property name.
     * @param property String
     */
    public PropEditWidget(String property) {
        this(property, null, null);
    }

    /**
     * Constructs a PropEditWidget w/ the specified property and broker.
     * @param property String
     * @param broker PropertyChangerBroker.
     */
    public PropEditWidget(String property, PropertyChangerBroker broker) {
        this(property, broker, null);
    }

    /**
     * fillPanel
	 * Called by super at the appropriate point.
     */
    public void fillPanel() {
        // Clearing first lets fillPanel run again, as getPromptAndWidget does on every call,
        // without adding the components twice.
        this.removeAll();
        super.fillPanel();
        // The control is named after the property only once super.fillPanel has built it.
        getWidget().setName(getProperty());
    }

    /**
     * getHandle
     * @return HGHandle[] handle(s) to set the property for.
     */
    public HGHandle[] getHandle() {
        // Explicit handles win; without them the broker supplies the handles, so a widget built
        // with neither must get one of them before this is called.
        if(fHandle == null) {
            return getBroker().getHandle();
        } else {
            return fHandle;
        }
    }

    /**
     * setHandle 
     * @param handle
     */
    public void setHandle(HGHandle handle) {
        // A single handle is wrapped as a one-element array so every caller sees the array form.
        setHandle(new HGHandle[]{handle});
    }

    /**
     * setHandle
     * @param handle
     */
    public void setHandle(HGHandle[] handle) {
		fHandle = handle;
    }

    /**
     * getProperty
     * @return property name.
     */
    public String getProperty() {
        return fProperty;
    }

    /**
     * getBroker
     * @return PropertyChangerBroker
     */
    public PropertyChangerBroker getBroker() {
        return fBroker;
    }

    /**
     * setBroker
     * @param broker
     */
    public void setBroker(PropertyChangerBroker broker) {
        fBroker = broker;
    }

    /**
     * isHasPrompt
     * @return boolean
     */
    public boolean isHasPrompt(){
        return true;
    }

    /**
     * getPrompt()
     * @return Control the prompt for the editing widget.
     */
    public Component getPrompt() {
        // this will have no size, meaning the prompt is not 
        // considered for layout purposes.
        MWPanel dummy = new MWPanel();
        // Each call makes a new zero-size panel, so the default prompt takes no room in the
        // layout.
        dummy.setSize(new Dimension(0,0));
        return dummy;
    }

    /**
     * getWidget
     * @return the actual editing widget.
     */
    public Component getWidget(){
        // By default the widget is that same empty prompt; subclasses with a real control override
        // this, and setEnabled and fillPanel act on whatever it returns.
        return getPrompt();
    }

    /**
     * getPromptAndWidget
     * @return Container containing both the prompt and the
     * editing widget.
     */
    public Component getPromptAndWidget() {
        fillPanel();
        return (Component)this;
    }
    	
    /** initialize
     * properties passed to this method are assumed to be a group of properties
     * that are of the same type.
     */
    public void initialize() {
        // does nothing unless overridden in child class
    }

    /**
     * initialize 
     * If the data passed is not an array, then all of the target handles 
     * are assumed to have the same property.  If the data is an array and
     * all elements are equal, the first element is used; otherwise the
     * widget is initialized with the mixed values.
     * @param datum PropertyPair to initialize this with
     */
    public void initialize(PropertyPair datum) {
        initialize(datum, getProperty(), getHandle(), this);
    }

    protected static void initialize(PropertyPair datum, String property,
        HGHandle[] handle, PropEditWidget widget) {
        // Data is applied only with no handles set or when the datum refers to exactly these
        // handles; other data leaves the widget untouched.
        if((handle == null) || (datum.isHandlesEqual(handle))) { 
            boolean isArray;
            try{
                isArray = datum.isMultiple(property);
            }
            catch(Exception e){
                // If the datum cannot say whether the property holds several values, the widget
                // keeps its current state.
                return;
            }
            Object dat = datum.getValue(property, isArray);
            if(isArray) {
                Object[] temp = (Object[])dat;
                // Equal values collapse to the first one, e.g. {0.5, 0.5} shows 0.5, while {1.0,
                // 0.5} goes to initializeMultiple with the mixed-values tool tip.
                if(MatlabData.allEqual(temp)) {
                    dat = temp[0];
                } else {
                    widget.initializeMultiple(temp);
                    widget.setToolTipString(MIXED_VALUES); 
                    return;
                }   
            }
            widget.initialize(dat);      
            widget.setToolTipString(dat);
        }
    }
    
    /**
     * String[] must be tested before Object[] because a String[] is also an Object[]; double[] and
     * int[] never match Object[]. A null datum fails every test and ends in
     * initializeTypeNotFound.
     */
    public void initialize(Object datum) {
        if(datum instanceof double[]) {
            initialize((double[])datum);
        } else if(datum instanceof int[]) {
            initialize((int[])datum);
        } else if(datum instanceof String) {
            initialize((String)datum);
        } else if(datum instanceof String[]) {
            initialize((String[])datum);
        } else if(datum instanceof MLArrayRef) {
            initialize((MLArrayRef)datum);
        } else if(datum instanceof Object[]) {
            initialize((Object[])datum);
        } else if(datum instanceof Double) {
            initialize((Double)datum);
        } else if(datum instanceof Boolean) {
            initialize((Boolean)datum);
        } else if(datum instanceof Integer) {
            initialize((Integer)datum);
        } else {
            initializeTypeNotFound(datum);
        } 
    }
    
    protected void initialize(String datum) {
        // dummy
    }

    protected void initialize(String[] datum) {
        // dummy
    }
    
    protected void initialize(Object[] datum) {
        // dummy
    }

    protected void initialize(MLArrayRef datum) {
        // The wrapped data is dispatched again by its own runtime type.
        initialize(datum.getData());
    }

    protected void initialize(Double datum) {
        // Boxed values are unwrapped so subclasses only need to override the primitive overloads.
        initialize(datum.doubleValue());
    }

    protected void initialize(double datum) {
        // dummy
    }

    protected void initialize(double[] datum) {
        // dummy
    }
    
    protected void initialize(Boolean datum) {
        initialize(datum.booleanValue());
    }

    protected void initialize(boolean datum) {
        // dummy
    }

    protected void initialize(Integer datum) {
        initialize(datum.intValue());
    }

    protected void initialize(int datum) {
        // dummy
    }

    protected void initialize(int[] datum) {
        // dummy
    }

    public void initializeMultiple(Object[] datum) {
        // The first element stands for all of them; an empty array throws
        // ArrayIndexOutOfBoundsException.
        initialize(datum[0]);
    }

    public void initializeTypeNotFound(Object datum) {
        // to be overridden in derived classes; does nothing here.    
    }

    public void propertyActionPerformed(MLEval event) {
        if(getBroker() != null) {
            getBroker().propertyActionPerformed(event);
        } else {
            event.eval();
        }
    }

    public void propertyActionPerformed(MLEval event,
                                        PropertyPair reset) {
        // With a broker the reset pair is not used.
        if(getBroker() != null) {
            getBroker().propertyActionPerformed(event);
        } else {
            event.eval();
            // Without a broker the command runs at once, and the widget is reloaded from reset to
            // match the result.
            initialize(reset);
        }
    }
    
    /** setPromptString
     * Sets the label string that identifies this particular widget,
     * even should it not have a constant name that signifies
     * the property being edited.
     */
    public abstract void setPromptString(String promptString);

    /** getPropertyChangerListKey
     * 
     * Returns unique PropertyChanger key.
     * 
     */
    public String getPropertyChangerListKey() {
        // Two widgets for the same property produce the same key.
        return getProperty();
    }

    // booleanize routines
    
    public boolean Booleanize(Object value) { 
        // Overloads are chosen at compile time, so a Boolean or String passed as an Object lands
        // here; other values give true.
        if (value instanceof Boolean)
            return ((Boolean)value).booleanValue();
        if (value instanceof String)
            return Booleanize((String)value);
        return true;
    }
    
    public boolean Booleanize(String value) {
        // Only "on", in any case, is true; a null string throws NullPointerException.
        return value.equalsIgnoreCase("on");
    }

    /**
     *
     * Returns on/off for the boolean value passed in.
     *
     */
     public String onoff(boolean value) {
        return(value ? "on" : "off");
    }

    public void propertyChanged(String[] property, Object[] value) {
        propertyChanged(new PropertyPair(getHandle(), property, value));
    }
    /** 
     * 
     * general propertyChanged method for a string property / 
     * object value pair.
     * 
     */
    public void propertyChanged(String property, Object value) {
        propertyChanged(new PropertyPair(getHandle(), property, value));
    }
    
    public void propertyChanged(PropertyPair works) {
        if(fBroker != null) {
            fBroker.propertyChanged(works);
        } else {
            // With no broker the new values are written to the objects at once.
            works.setProperties();
        }
    }
    
    /**
     * propertyChanged methods for the object which is assumed to be of the
     * associated property.
     */
    public void propertyChanged(Object value) {
        propertyChanged(fProperty, value);
    }

    public void propertyChanged(int value) {
        // Boxing routes int and double values through propertyChanged(Object), keyed by this
        // widget's own property.
        propertyChanged(new Integer(value));
    }

    public void propertyChanged(double value) {
        propertyChanged(new Double(value));
    }
    
    /**
     * Convenience method for getting the handles out as an double[].
     * @return double[]
     */
    protected double[] getHandlesAsDouble(){
        return HGHandle.getHandlesAsDouble(getHandle());
    }

    /**
     * sets the property change management program status manager to 
     * the given input.
     */
    public void setStatusText(java.lang.String text) {
        if(fBroker == null) {
            // Without a broker the status text goes to standard output.
            System.out.println(text);
        } else {
            fBroker.setStatusText(text);
        }
    }

    /**
     * sets the property change management program status manager to 
     * blank.
     */
    public void setStatusText() {
        if(fBroker != null) {
            fBroker.setStatusText();
        }
    }

    /**
     * Allow commands in the Property Editor (for example, "Objects of 
     * this type" to show they are enabled or disabled)
     */
    public void setCommandEnabled(int commandId, boolean enabled) {
        if(fBroker != null) {
            fBroker.setCommandEnabled(commandId, enabled);
        }
    }

    /**
     * Setting the enable is different for this than
     * for its components.
     */
    public void setEnabled(boolean isEnabled){
        // Only the control is enabled or disabled; the prompt keeps its state.
        getWidget().setEnabled(isEnabled);
    }

    /**
     * Convenience method to capitalize first letter
     * of a String for.
     * @param s String to capitalize
     * @return String with first char capitalized
     */
    public static String capitalizeFirst(String s){
        try{
            // A resource entry "prop.<name>" takes precedence over capitalizing.
            return fRes.getString("prop." +  s);
        }
        catch(Exception e){
            // For example "color" becomes "Color"; a one-character string is returned unchanged,
            // not upper-cased.
            if(s.length() > 1)
                return s.substring(0, 1).toUpperCase() + s.substring(1);
            else
                return s;
        }
    }
    
    /**
     * Convenience to capitalize first letter
     * of a String for.
     * @param s Object to capitalize first char of
     * its String
     * @return String with first char capitalized
     */
    public static String capitalizeFirst(Object o){
        return capitalizeFirst(o.toString());
    }    

    /**
     * ProcessName 
     * Get the resource string for this property's prompt.
     * @return String
     */
    public String ProcessName() {
        return ProcessName(fProperty);
    }

    /**
     * ProcessName 
     * Get the resource string for this property's prompt.
     * @return String
     */
    public static String ProcessName(String s) {
        try {
            // A resource entry "prop.<name>" takes precedence over splitting the name.
            return fRes.getString("prop." + s);
        } catch (Exception e) {
            String promptString = null;
            // Find capital letter to start the prompt
            int nameLen = s.length();
            if (nameLen < 3) {
                // Names of fewer than three characters are returned as they are.
                return s;
            }
            
            promptString = new String();
            // pieces that make up the name...
            int first = 0;
            
            // always start with an upper-case letter...
            for (int i = 1; i < nameLen; i++) {
                // Splits at each capital after the first character; e.g. "FaceAlpha" gives "Face"
                // and then " alpha", so "Face alpha". A name with no later capital comes back
                // whole.
                if ((s.charAt(i) >= 'A') && (s.charAt(i) <= 'Z')) {
                    promptString += CatName(s, first, i);
                    first = i;
                }
                if (i == (nameLen-1)){
                    promptString += CatName(s, first, i+1);
                }
            }
            
            return promptString;
        }
    }

    /**
     * The first piece is kept as written; later pieces get a leading space and are lower-cased.
     */
    private static String CatName(String s, int f, int l) {
        // Creates the prompt by taking from the capitalized property name.
        if (f == 0)
            return s.substring(f, l);
        else
            return " " + s.substring(f, l).toLowerCase();
    }

    /**
     * MakeLabel
     * Make the Label MWComponent for this property.  
     * @return
     */
    public MWLabel MakeLabel() {
        return MakeLabel(ProcessName());
    }

    /**
     * convenience routine to make a label with the active 
     * label font
     * @param s String to be contained in the label.
     * @return MWLabel
     */
    public static MWLabel MakeLabel(String s) {
        if((s == null) || (s.length() == 0)){
            // Callers must handle a null label for a null or empty string.
            return null;
        }
        MWLabel lab = new MWLabel(s, 2);
        lab.setFont(CONTROL_FONT);
        return lab;
    }

    /**
     * make tool tip for a component
     * @param comp
     */
    protected void makeToolTip(Component comp) {
        fToolTip = new MWToolTip(comp, getProperty());
    }

    /**
     * Set the tool tip string for the component
     * @param dat Object data to convert to string
     */
    protected void setToolTipString(Object dat){
        // This does nothing until makeToolTip has created the tool tip.
        if(getToolTip() == null)
            return;
        fToolTip.setText(makeToolTipString(dat));
    }
    
    /**
     * Make Tool Tip string from the object passed in.
     * @param dat Object to convert to Tool Tip string
     * @return String
     */
    protected String makeToolTipString(Object dat){
        return getProperty() + ": " + MatlabData.convertToText(dat);
    }
    
	/**
	 * Getters for Tool Tip
	 */
	protected MWToolTip getToolTip(){
		return fToolTip;
	}

    /**
     * Gets the help topic key from the property
     * @return key String
     */
    public String getHelpTopicKey() {
    	return fProperty;
    }

    /**
     * Method to return i18n strings from ResourceBundle 
     * @param key
     * @return
     */
	protected static String getResString(String key){
		String ret = null;
		try{
			ret = fRes.getString(key);
		} catch (Exception e){
			// A missing key yields the key itself, so a string is always returned.
			ret = key;
		}
		return ret;
	}
}
