package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.DynamicBeanInfo;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.hg.types.ContextMenuPropertyEditor;
import com.mathworks.ide.filtermgr.PropertyFilter;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.jmi.types.MLArrayRefEditor;

import java.awt.Component;
import java.awt.Frame;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * PropertyTarget - is a single compound (possible inherited from other compounds)
 * entry in the table.  This encapsulates the PropertyTarget into another PropertyTarget
 * object as well as looking up the method in the object and setting it with the
 * data from the table.
 *
 */
public class PropertyTarget implements PropertyChangeListener
{
    // the property values
	private Object[] fObjects;
    // the handle to the parent object to this PropertyTarget, if
    // null there isn't one
    private PropertyTarget fParent;
    // the name of the property corresponding to this PropertyTarget, if
    // this is the base PropertyTarget this is null since there isn't one
    private String fPropertyName;
    // the handle to the view (the specific table being displayed) if
    // one is displayed
    private PropertyViewList fView;
    // the filter object (if there is one) for the PropertyTarget
    private PropertyFilter fFilter;
    // a list of properties associated with this object, indexed by
    // the class name this handles the case of mixed classes being
    // selected
    private Hashtable fProperties;
    // a list of properties that are in all of the property lists so
    // the list is fairly 'merged' and consistent
    private PropertyDescriptor[] fMergedProperties;
    // list of the editors being used for display the PropertyTarget
    private NamedEditor[] fEditors;
	// Member used in enumeration
	private int fEnumCounter;
    // flag for determing show hidden properties
    private boolean fShowHidden;

	/**
	 * PropertyTarget constructs a PropertyTarget from a specified array,
     * a handle to the view displaying it and the parent handle.
	 */
	PropertyTarget(Object[] objects, PropertyViewList view, PropertyTarget parent,
                   String propName, boolean showHidden)
	{
		// All fields must be set before buildPropertyList runs, because it reads the filter, the
		// view, the parent and the hidden flag.
		fObjects = objects;
		fView = view;
		fEnumCounter = 0;
		fParent = parent;
		fPropertyName = propName;
        fFilter = null;
        fShowHidden = showHidden;
		buildPropertyList();
	}

	/**
	 * PropertyTarget constructs a PropertyTarget using specified array for
     * data and a handle to the parent handle
	 */
	PropertyTarget(Object[] objects, PropertyTarget parent, String propName, boolean showHidden)
	{
        this(objects,null,parent,propName,showHidden);
	}

	/**
	 * PropertyTarget constructs a PropertyTarget using specified array for
     * data with a view object
	 */
	PropertyTarget(Object[] objects, PropertyViewList view, boolean showHidden)
	{
		this(objects,view,null,null,showHidden);
	}

	/**
	 * PropertyTarget constructs a PropertyTarget from a specified array
	 */
	PropertyTarget(Object[] objects)
	{
        this(objects,null,null,null,false);
	}

    // build the property list, editor and filters with data from
    // objects array
    private void buildPropertyList()
    {
        int i;
        Enumeration enumeration;
        Class classobj;
        Method read, write;

        // With no object array, the existing property lists and editors are left as they are.
        if (fObjects == null)
            return;

        // handle case where no objects are in the array but the
        // methods still need be called to make sure everything in
        // the base class is set.

        fProperties = new Hashtable();
        for (i = 0; i < fObjects.length; i ++)
        {
            if (fObjects[i] != null) { // if it is a null value, only use data from
                // other entries
                classobj = fObjects[i].getClass();
                
                // Descriptor lists are keyed by class name, so several selected objects of the
                // same class introspect only once.
                if (fProperties.containsKey(classobj.getName()) == false)
                    fProperties.put(classobj.getName(),getProperties(fObjects[i]));
            } else if (fProperties.containsKey("null") == false)
                fProperties.put("null",new PropertyDescriptor[0]);
        }

        if (fProperties.size() > 0) {
            enumeration = fProperties.elements();
            // The first descriptor list in the table seeds the merge, and each further list is
            // intersected into it. Hashtable enumeration order is unspecified, so the descriptor
            // objects kept may come from any of the classes. A "null" entry holds zero
            // descriptors, so one null object empties the merged list and no editors are built.
            fMergedProperties = (PropertyDescriptor[]) enumeration.nextElement();
            while (enumeration.hasMoreElements()) {
                PropertyDescriptor[] tmp = (PropertyDescriptor[]) enumeration.nextElement();
                fMergedProperties = mergeProperties(fMergedProperties, tmp);
            }

            // remove the "null" class from the hashtable
            // since it won't be checked again anyway.
            if (fProperties.containsKey("null"))
                fProperties.remove("null");

            // Note that mergedProperties are not cleaned (wrt duplicates in case of multiple objects set)
            // As such, after merging we should cleanup any DynamicBeanInfo properties in the array

            if (fObjects.length > 1)
                fMergedProperties = removeDynamicProperties(fMergedProperties);

            //Take out filtered properties
            fMergedProperties = filterProperties(fMergedProperties);

			//Take out no-inspect properties
			fMergedProperties = removeNoInspectProperties(fMergedProperties);

			// fEditors runs parallel to fMergedProperties index for index. A property without a
			// read method gets a null slot, and one without a write method gets an editor that is
			// flagged as not editable.
			fEditors = new NamedEditor[fMergedProperties.length];
            for (int i2 = 0; i2 < fMergedProperties.length; i2++) {
                read = fMergedProperties[i2].getReadMethod();
                write = fMergedProperties[i2].getWriteMethod();
                if (read != null) {
                    PropertyEditor editor = getEditor(fMergedProperties[i2]);
                    fEditors[i2] = new NamedEditor(fMergedProperties[i2].getDisplayName(),
                                                   editor,(write != null));
                } else
                    fEditors[i2] = null;
            }
        }
        // This runs even when the merged list is empty, so a child target still picks up fresh
        // values from its parent.
        refreshValues();
    }

    // update the editors with current values from the objects
    void refreshValues()
    {
        if (fParent != null && fPropertyName != null) {
            Object[] tmpObjs = fParent.getValuesAsArray(fPropertyName);
            // A child target re-reads its values from the parent's property so that it tracks
            // edits made at the parent level. The new array replaces the old one only when the
            // object count is unchanged, so the positions of objects in the two arrays stay
            // aligned.
            if (tmpObjs.length == fObjects.length)
                fObjects = tmpObjs;
        }

        if (fMergedProperties == null) return;
        for (int i2 = 0; i2 < fMergedProperties.length; i2++) {
            if (fEditors == null || fEditors[i2] == null)
                continue;
            PropertyEditor editor = fEditors[i2].getEditor();
            if (editor != null) {
                // if someone is listening to these guys, remove them
                // because changing values shouldn't generate events.
                editor.removePropertyChangeListener(this);
                try {
                    MultiValue tmp = getMultiValue(fMergedProperties[i2].getDisplayName());
                    editor.setValue(tmp.getValue());
                    // Only a 1-by-1 array gets a cached scalar. A 1x3 or 2x2 value is left to the
                    // editor's ordinary display.
                    if (editor instanceof MLArrayRefEditor) {
                        MLArrayRef val = (MLArrayRef) tmp.getValue();
                        int[] size = val.getDimensions();
                        if (size != null && size.length == 2 &&
                            size[0] == 1 && size[1] == 1)
                            setScalarInEditor((MLArrayRefEditor) editor, val);
                    }

                    fEditors[i2].setMixed(tmp.isMixed());
                } catch (Exception err) {
                    System.out.println("Exception while refreshing the value of " + fEditors[i2].getName());
                };
                // we can use the editor in repopulating the table.
                editor.addPropertyChangeListener(this);
            }
        }
    }
    
    /**
     * The scalar is cached right away when its data is present. Otherwise the data is read again
     * inside the callback, at the time MATLAB reports ready, and that value is cached even if it
     * is still null.
     */
    private void setScalarInEditor(final MLArrayRefEditor editor, final MLArrayRef mlArrayRef) {
        Object data = mlArrayRef.getData();
        if (data != null) {
            editor.setCachedScalar(data);
            return;
        }
        
        // If the data isn't available yet, try again once MATLAB is ready.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                editor.setCachedScalar(mlArrayRef.getData());
            }
        });
    }


    // return a list of all the editable properties in
    // a specified object.
    private PropertyDescriptor[] getProperties(Object object)
    {
        Class classobj = null;
        BeanInfo beaninfo = null;
        PropertyDescriptor descriptors[] = new PropertyDescriptor[0];

        try {
            if (object instanceof DynamicBeanInfo) {
                // At top level (first object) we get full list, used to get
                // dynamic properties as well as builtin properties
                descriptors = ((DynamicBeanInfo) object).getDynamicPropertyDescriptors();
                FilterHGProperties(object.getClass(), descriptors);
                
            } else {
                if (object != null)
                    classobj = object.getClass();  

                if (classobj != null)
                    beaninfo = Introspector.getBeanInfo(classobj);

                if (beaninfo != null) {
                    descriptors = beaninfo.getPropertyDescriptors();
                    FilterHGProperties(classobj, descriptors);
                }
            }
            
            // sort the descriptors
            if (descriptors != null)
                sortProperties(descriptors);
            
        }  catch ( Exception err) { }

        return(descriptors);
    }


    // return a list of all the editable properties in
    // a specified class.
    private PropertyDescriptor[] getClassProperties(Class classobj)
    {
        BeanInfo beaninfo = null;
        PropertyDescriptor descriptors[] = new PropertyDescriptor[0];

        try {
            if (classobj != null)
                beaninfo = Introspector.getBeanInfo(classobj);

            if (beaninfo != null) {
                descriptors = beaninfo.getPropertyDescriptors();
                FilterHGProperties(classobj, descriptors);
            }
            // sort the descriptors
            if (descriptors != null)
                sortProperties(descriptors);
        } catch (Exception err) { }

        return(descriptors);
    }
    
    private void FilterHGProperties (Class classobj, PropertyDescriptor[] descriptors) {
           // Only UDDObject classes are affected. A UIContextMenu property of type HGHandle has
           // its editor class replaced in place, which changes the caller's descriptor objects.
           if (com.mathworks.jmi.bean.UDDObject.class.isAssignableFrom(classobj)) {
                for (int i = 0; i < descriptors.length; i++) {
                    if (descriptors[i].getName().equals("UIContextMenu")
                        && descriptors[i].getPropertyType().getName().equals("com.mathworks.hg.types.HGHandle"))
                        descriptors[i].setPropertyEditorClass(ContextMenuPropertyEditor.class);
                }
            }
    }
    
    /** Return sort key, with sort key specified or defaulting to lower case display name */
    private String sortKey (PropertyDescriptor p1) {        
        // A BeanUtils.SortKey attribute overrides the default key. Without one, "Visible" sorts
        // under "visible", which makes the order case-insensitive.
        String key = (String) p1.getValue("BeanUtils.SortKey");
        if (key == null)
            key = p1.getDisplayName().toLowerCase();
        
        return key;
    }
    
    private int compare (PropertyDescriptor p1, PropertyDescriptor p2) {
    	return sortKey(p1).compareTo(sortKey(p2));
    }

    /**
     * This is an in-place selection sort, which is not stable, so equal keys may change their
     * relative order.
     */
    private void  sortProperties (PropertyDescriptor[] p) {
        // simple selection sort
        for (int i = 0; i < p.length; i++) {
            int k = i;
            for (int j = i+1; j < p.length; j++)
                if (compare(p[j],p[k]) < 0)
                    k = j;

            // swap p[i] and p[k]
            PropertyDescriptor tmp = p[k];
            p[k] = p[i];
            p[i] = tmp;
        }
    }
    

    // return true if the two descriptors are 'equal'
    // Equal in this implementation means they have the same property
    // names; the same property types; have the same property editor;
    // the same property editor tags.
    private boolean propertiesMatch(PropertyDescriptor p1, PropertyDescriptor p2)
    {

        // Display names are compared case-insensitively. Each getEditor call here creates an
        // editor and registers this target as a listener on it, even though the editor is only
        // used for comparison.
        String name1 = p1.getDisplayName().toLowerCase();
        String name2 = p2.getDisplayName().toLowerCase();
        String typename1 = "unknown";
        String typename2 = "unknown";
        PropertyEditor e1 = getEditor(p1);
        PropertyEditor e2 = getEditor(p2);
        String e1name = "null";
        String e2name = "null";
        String[] s1 = null;
        String[] s2 = null;

        boolean result;

        if (p1.getPropertyType() != null)
            typename1 = p1.getPropertyType().getName();
        if (p2.getPropertyType() != null)
            typename2 = p2.getPropertyType().getName();

        if (e1 != null) {
            e1name = e1.getClass().getName();
            s1 = e1.getTags();
        }
        
        if (e2 != null) {
            e2name = e2.getClass().getName();
            s2 = e2.getTags();
        }

        result = true;
        // A property with no editor on either side never matches, so it drops out of a
        // multi-object merge. Tag arrays must be equal element by element and in order, so
        // ["on","off"] and ["off","on"] do not match.
        if ((e1 == null) || (e2 == null))
            result = false;
        else if (!e1name.equals(e2name))
            result = false;
        else if ((s1 != null) ^ (s2 != null))
            result = false;
        else if (s1 != null && s2 != null) {
            if (s1.length != s2.length)
                result = false;
            else {
                for (int i = 0; i < s1.length; i ++)
                    if (!s1[i].equals(s2[i])) {
                        result = false;
                        break;
                    }
                }
        }

        if (!name1.equals(name2) || !typename1.equals(typename2) || !result)
            result = false;

        return(result);
    }


    // remove descriptors whose type is unknown or an instance of
    // DynamicBeanInfo


    PropertyDescriptor[] removeDynamicProperties(PropertyDescriptor[] descriptors)
    {
      if (descriptors != null) {
        int i;
        PropertyDescriptor descs[];
        Vector tmp;

        tmp = new Vector(descriptors.length);
        for (i = 0; i < descriptors.length; i ++) {
            Class cls = descriptors[i].getPropertyType();
            // A null property type, as with an indexed-only property, is dropped along with
            // DynamicBeanInfo types. Only multi-object selections reach this call.
            if (cls == null || DynamicBeanInfo.class.isAssignableFrom(cls))
                continue;

            tmp.addElement(descriptors[i]);
        }

        descs = new PropertyDescriptor[tmp.size()];
        tmp.copyInto(descs);

        return(descs);
      }
      else {
        return (descriptors);
      }
    }

    // remove filtered properties from the descriptors list
    PropertyDescriptor[] filterProperties(PropertyDescriptor[] descriptors)
    {
        // The filter works as an include list: only names it contains are kept. With no filter
        // every descriptor passes.
        if (fFilter == null || descriptors == null) return descriptors;

        Vector tmp = new Vector(descriptors.length);
        for (int i = 0; i < descriptors.length; i ++) {
            if (fFilter.contains(descriptors[i].getDisplayName())) {
                tmp.addElement(descriptors[i]);
            }
        }

        PropertyDescriptor[] result = new PropertyDescriptor[tmp.size()];
        tmp.copyInto(result);
        return result;
    }

	// remove no-inspect properties
	PropertyDescriptor[] removeNoInspectProperties(PropertyDescriptor[] descriptors) {
		boolean filter = false;
		// The first pass only checks whether anything needs removing, so that the same array comes
		// back untouched when nothing does.
		for( int i = 0; !filter && i < descriptors.length; i++ ) {
			filter = (descriptors[i].getValue("BeanUtils.NoInspectKey") != null || (descriptors[i].isHidden() && !fShowHidden)); //Note if filtering hidden properties, don't put them in a filtered area.
		}

		if( filter ) {
			Vector tmp = new Vector(descriptors.length);
			for( int i = 0; i < descriptors.length; i++ ) {
				// NoInspect properties are always removed. Hidden properties are removed unless
				// fShowHidden is set.
				if( descriptors[i].getValue("BeanUtils.NoInspectKey") == null && (fShowHidden || !descriptors[i].isHidden()) ) {
					tmp.addElement(descriptors[i]);
				}
			}

			// copy all the good elements into array
			PropertyDescriptor[] result = new PropertyDescriptor[tmp.size()];
			tmp.copyInto(result);
			return result;
		} else {
			return descriptors;
		}
	}

    // Merge two properties list into a merged property list
    private PropertyDescriptor[] mergeProperties(PropertyDescriptor[] p1, PropertyDescriptor[] p2)
    {
        int s1, s2;

        // Each match consumes one entry from each list, so the result can never be longer than the
        // shorter list.
        PropertyDescriptor merged[] = new PropertyDescriptor[Math.min(p1.length,p2.length)];
        s1  = 0; s2  = 0; int s3 = 0;
        while ((s1 < p1.length) && (s2 < p2.length)) {
            String p1name = p1[s1].getDisplayName().toLowerCase();
            String p1nname = p1[s1].getDisplayName().toLowerCase();

            // Matched descriptors are kept from p1, so the result follows p1's order. A match
            // advances both lists and does not rewind p2.
            if (propertiesMatch(p1[s1],p2[s2])) {
                merged[s3++] = p1[s1];
                s1 ++; s2 ++;
                continue;
            }
            else if (p1name.compareTo(p1nname) < 0)
                s1 ++;
            else
            {
                // On a mismatch p2 is scanned further. When p2 runs out, the scan moves to the
                // next p1 entry and starts p2 again from index 0.
                s2 ++;
                if ((s1 < p1.length) && (s2 >= p2.length)) {
                    s2 = 0;
                    s1 ++;
                }
            }
        }

        // The merged array is trimmed to the number of matches, giving an empty array when nothing
        // matched.
        PropertyDescriptor result[] = new PropertyDescriptor[s3];
        if (s3 > 0)  // anything other than an empty set
            System.arraycopy(merged,0,result,0,s3);

        return (result);
    }

    // get a specified property editor, if it can find one for the
    // specified property.
    private PropertyEditor getEditor(PropertyDescriptor p)
    {
        Class cls = p.getPropertyType();
        Class ecls = p.getPropertyEditorClass();
        PropertyEditor pe = null;

        // An editor class named on the descriptor is tried first. If it is absent or fails to
        // instantiate, the editor registered for the property type is used.
        if (ecls != null) {
            try {
                pe = (PropertyEditor) ecls.newInstance();
            } catch (Exception e) {
                pe = null;
            }
        }

        // see we need to get one

        if (pe == null && cls != null)
            pe = PropertyEditorManager.findEditor(cls);


        if (pe != null) {
            // looks as though it has an editor.
            // It will be of the correct type; so the edit object doesn't
            // matter
            if (fObjects != null && fObjects.length > 0)
                MWPropertyEditorUtils.setEditObject(pe,fObjects[0]);

            // use the frame if there is one
            MWPropertyEditorUtils.setFrame(pe, getParentFrame((Component) fView));

            // call the support method for data
            if (MWPropertyEditorUtils.hasAttachedData(pe))
                MWPropertyEditorUtils.setData(pe,p.getValue(MWPropertyEditorUtils.getDataKey(pe)));

            // Every editor returned from here reports its changes to this target.
            pe.addPropertyChangeListener(this);
        }
        return (pe);
    }

    // get the parent frame of an AWT component
    private Frame getParentFrame(Component comp)
    {
        Component frame;
        // The walk climbs the AWT parent chain until it finds a Frame and yields null if none is
        // found.
        for (frame = comp; frame != null; frame = frame.getParent()) {
            if (frame instanceof Frame)
                break;
        }
        if (! (frame instanceof Frame))
            frame = null;
        return ((Frame) frame);
    }

    // gets the PropertyDescriptor class for a property, return null
    // if none.
    // note: the class should be the base class of the objects in the
    // target
    private PropertyDescriptor getDescriptor(Class classobj, String desc)
    {
        PropertyDescriptor result = null;
        // The lookup is case-insensitive on display name, within the descriptor list of the given
        // class. It returns null when that class was never introspected.
        desc = desc.toLowerCase();

        String key = classobj.getName();
        PropertyDescriptor[] ds = (PropertyDescriptor[]) fProperties.get(key);
        if (ds == null) return(null);

        for (int j = 0; j < ds.length; j++)
        {  
            if (ds[j].getDisplayName().toLowerCase().equals(desc))
            {
                result = ds[j];
                break;
            }
        }
        return (result);
    }

    // gets the value of an objects property
    private Object getPropertyValue(Object obj, PropertyDescriptor d)
    {
        Object result = null;
        Method readmeth = d.getReadMethod();
        Object[] arg = new Object[0];

        if (readmeth != null)
        {
            try
            {
                result = readmeth.invoke(obj,arg);
            }
            catch (Exception err)
            {
                // exception occurred do nothing (ignore the error)
            }
        }
        return (result);
    }


    // get the value of a property at the current level
	MultiValue getMultiValue(String property) {

        Object best = null;
        boolean mixed = false;

        // No objects yields a null value that is not mixed.
        if (fObjects == null || fObjects.length <= 0)
            return(new MultiValue(best,mixed));

        // can't use the method in the object, got to get it's
        // property descriptor
        Object tmp = getPropertyValue(fObjects[0],getDescriptor(fObjects[0].getClass(),property));
        // now see if any of the other object's is different
        best = tmp;
        // Every other object is compared with the first using equals. For 3, 3, 4 the result is
        // null and mixed. For 3, 3 it is 3 and not mixed. For null, 5 it is null and mixed.
        int s = 1;

        while (s < fObjects.length) {
            Object tmp1 = getPropertyValue(fObjects[s],getDescriptor(fObjects[s].getClass(),property));
            if (best == null) {
                if (tmp1 != null) {
                    mixed = true;
                    break;
                }
            }
            else if (tmp1 == null || !tmp1.equals(best)) {
                best = null;
                mixed = true;
                break;
            }
            s ++;
        }

		return (new MultiValue(best, mixed));
	}

    String getPropertyName()
    {
        return fPropertyName;
    }

    void updateValues()
    {
    }

    // get the values of a specified property returning the array
    // of values or an empty array
    // use the first Object's editor
    private Object[] getValuesAsArray(String property)
    {
        Object[] result = new Object[0];
        Object[] arg = new Object[0];
       
        // With no objects, or a null first object, an empty array is returned.
        if (fObjects == null || fObjects[0] == null) return result;

        result = new Object[fObjects.length];
        PropertyEditor pe = getEditor(getDescriptor(fObjects[0].getClass(),property));
        // The listener is removed so that converting values through setValue does not fire
        // propertyChange back into this target.
        pe.removePropertyChangeListener(this);
        for (int i = 0; i < fObjects.length; i++)
        {
            Method readmeth = getDescriptor(fObjects[i].getClass(),property).getReadMethod();
            try {
                result[i] = readmeth.invoke(fObjects[i],arg);
            } catch (Exception e) {
                result[i] = null;
            }

            // convert it to an introspectable object.
            if (MWPropertyEditorUtils.canExpand(pe)) {
                try {
                    pe.setValue(result[i]);
                } catch (Exception err) { };
                result[i] = MWPropertyEditorUtils.getIntrospectableValue(pe);
            }                
        }
        return(result);
    }

    // get the values of this objects property passing it to the next level of
    // PropertyTarget
	PropertyTarget getValues(String propertyName)
    {
        PropertyTarget result = null;

        if (fObjects != null && fObjects[0] != null)
            result = new PropertyTarget(getValuesAsArray(propertyName),fView,this,propertyName,fShowHidden);
        return(result);
    }

	// Accessor methods
    
    Object[] getObjects() {
        return(fObjects);
    }

    int getPropertyCount()
    {
        return(fEditors.length);
    }

    // set up the current property list with the filter from the
    // argument.
    void setFilter(PropertyFilter filter)
    {
        fFilter = filter;
        buildPropertyList();
    }

    // reset the enumeration.
	void resetEnumeration() {
		fEnumCounter = 0;
	}

	// Return the next property field
    NamedEditor nextProperty() {
        // Callers must check hasMoreProperties first. Slots for properties without a read method
        // return null.
        if (fEditors != null)
            return fEditors[fEnumCounter++];
        else
            return(null);
	}

	// Return true if there are more property fields
	boolean hasMoreProperties() {
        if (fEditors != null) {
            if (fEnumCounter >= fEditors.length)
                return(false);
            else
                return(true);
        } else
            return(false);
	}

	/**
	 * This method catches property changed events from editors.  The purpose then
	 * is to use this and changed the data for the table as well as set
	 * the values for each of the objects that have a mapping.  Note here
	 * we assume that all the editors are independent from each other, so
	 * changing one should not cause a change in another.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

        Object src = evt.getSource();
        Object value = null;

        if (src instanceof PropertyEditor) {
            // Here we use the editor that generated the property changed event
            // to find out what property is being edited in which newly created
            // PropertyTarget.
            PropertyEditor pe = (PropertyEditor) src;
            int s = 0;
            while (s < fEditors.length) {
                // The editor that fired is located by identity, not by equality.
                if (fEditors[s] != null && pe == fEditors[s].getEditor())
                    break;
                s ++;
            }

            if (s < fEditors.length) {
                for (int j = 0; j < fObjects.length; j++) {
                    if (fObjects[j] == null)
                        continue;
                    Method onemeth = getDescriptor(fObjects[j].getClass(),fEditors[s].getName()).getWriteMethod();
                    if (onemeth != null) {
                        // gee, we can actually set the value in
                        // java objects!
                        Object[] argu = {pe.getValue()};
                        // A null editor value for an MLArrayRef property is written as a new empty
                        // MLArrayRef rather than as null.
                        if (pe.getValue() == null && onemeth.getParameterTypes()[0] == MLArrayRef.class)
                            argu[0] = new MLArrayRef();
                        // set the object
                        try {
                            onemeth.invoke(fObjects[j],argu);
                        } catch (Exception except) {
                            // A failed write is only printed, and the remaining objects are still
                            // written.
                            System.out.println("Exception while setting the value");
                        }
                    }
                }
            }
        } else if (src instanceof PropertyTarget) {
            // the model for the table is most likely in this state.  If
            // the property names are the same, copy the objects from this
            // table into objects in the bean
            PropertyTarget target = (PropertyTarget) src;

            String propname = target.getPropertyName();
            int s = 0;
            // First find out which editor we are reacting to
            while (s < fEditors.length) {
                // The editor is located by property name, the name the child target was created
                // with.
                if (fEditors[s] != null && fEditors[s].getName().equals(propname))
                    break;
                s ++;
            }

            // So, there is a property that we have to deal with here
            if (s < fEditors.length) {
                Object[] values = target.getObjects();
                // make sure each object has a correct value
                if (values.length == fObjects.length) {
                    for (int j = 0; j < values.length; j++) {
                        Object value1 = values[j];
                        PropertyEditor editor = fEditors[s].getEditor();
                        if (MWPropertyEditorUtils.canExpand(editor)) {
                            // The listener is detached while the introspectable value is converted
                            // back, so the conversion does not re-enter this method.
                            editor.removePropertyChangeListener(this);
                            MWPropertyEditorUtils.setIntrospectableValue(editor,values[j]);
                            value1 = editor.getValue();
                            editor.addPropertyChangeListener(this);
                        } 
                        Method onemeth = getDescriptor(fObjects[j].getClass(),fEditors[s].getName()).getWriteMethod();
                        if (onemeth != null) {
                            Object[] argu = {value1};
                            //set the object
                            try {
                                onemeth.invoke(fObjects[j],argu);
                            } catch (Exception except) {
                                System.out.println("Exception while setting the value");
                            }
                        }
                    }
                } else {
                    System.out.println ("value & object arrays not of same length");
                }
            }
        }
        // if we are the "top" than we need to make sure all the views
        // are updated to have the "same" object
        if (fParent == null && fView != null)
            fView.getRegistry().change(fObjects,this);

        // cause repaints for the events they were receving
        Vector comps = new Vector();
        // Parent components are collected without duplicates, so each one repaints only once. The
        // request asks for a repaint within 5 ms.
        for (int j = 0 ; fView != null && j < fObjects.length; j ++) {
            Object obj = fView.getRegistry().getParent(fObjects[j]);
            if ((obj instanceof Component) && (!comps.contains(obj)))
                comps.addElement(obj);
        }
        // actually do the repaints of those components (might sit on
        // top of the PropertyListPane.
        for (int k = 0; k < comps.size(); k ++)
            ((Component)comps.elementAt(k)).repaint(5);

        // repaint the full PropertyTargetList pane itself.
        if (fView != null)
            ((Component) fView).repaint(5);

        // if there is a parent up the ladder needs to know it has to
        // make changes as well.

        if (fParent != null)
            fParent.propertyChange(new PropertyChangeEvent(this,null,null,null));
	}
}
