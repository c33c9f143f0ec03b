/*
 * Introspects a set of edited objects, keeps only the properties they all share, and gives each
 * readable one a property editor that stays in step with the objects in both directions.
 * Construction runs buildPropertyList: each distinct class is introspected once into fProperties,
 * the sorted arrays are merged and filtered into fMergedProperties, and fEditors is filled in the
 * same order before refreshValues loads the current values. Edits arrive through propertyChange,
 * which writes an editor's value into every object, tells the view's registry, repaints and passes
 * the change up to the parent target. getValues builds a child target whose objects are the values
 * of one property. The child re-reads them from its parent in refreshValues and hands edits back
 * upward as events whose source is itself.
 */
package com.mathworks.ide.inspector;

import com.mathworks.beans.editors.DynamicBeanInfo;
import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.ide.filtermgr.PropertyFilter;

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
  * Uses beans.Introspector to obtain BeanInfo's and
  * PropertyEditor's for a set of edited objects.
  */
class PropertyTarget implements PropertyChangeListener
{
    /**
     * Target whose objects own the property this target edits; null at top level, and only then is
     * the view registry told of changes.
     */
    private PropertyTarget          fParent;
    /**
     * Name of the parent's property whose values are this target's objects; the parent matches it
     * against its editor names.
     */
    private String                  fPropertyName;
    /**
     * The objects being edited; refreshValues may replace them with fresh values read from the
     * parent.
     */
    private Object []               fObjects;
    /**
     * May be null; used to find the editors' frame, the registry and what to repaint.
     */
    private PropertyViewList        fView;
    /**
     * When set, only descriptors whose display name the filter contains survive; null keeps every
     * descriptor.
     */
    private PropertyFilter          fFilter;
    /**
     * Maps class name to that class's sorted descriptor array, so several objects of one class are
     * introspected once.
     */
    private Hashtable               fProperties;
    /**
     * Descriptors common to all edited classes, after filtering; fEditors is indexed in parallel
     * with it.
     */
    private PropertyDescriptor []   fMergedProperties;
    /**
     * One entry per merged descriptor; an entry is null when its property has no read method.
     */
    private NamedEditor []          fEditors;
    /**
     * Cursor shared by resetEnumeration, hasMoreProperties and nextProperty, so only one walk over
     * the properties can run at a time.
     */
    private int                     fEnumCounter;

    /**
     * Every other constructor delegates here; the list is built at once with no filter, which only
     * a later setFilter applies.
     */
    PropertyTarget(Object [] objects, PropertyViewList view, PropertyTarget parent, String parentProperty)
    {
        fObjects = objects;
        fView = view;
        fEnumCounter = 0;
        fParent = parent;
        fPropertyName = parentProperty;
        fFilter = null;
        buildPropertyList();
    }

    PropertyTarget(Object [] objects, PropertyTarget parent, String parentProperty)
    {
        this(objects, null, parent, parentProperty);
    }

    PropertyTarget(Object [] objects, PropertyViewList view)
    {
        this(objects, view, null, null);
    }

    PropertyTarget(Object [] objects)
    {
        this(objects, null, null, null);
    }

    /**
     * With null fObjects nothing is built; if every object is null, fProperties stays empty and
     * fMergedProperties and fEditors keep their previous contents.
     */
    private void buildPropertyList()
    {
        if (fObjects != null) {
            fProperties = new Hashtable();

            // create a table of properties for each object
            for (int i = 0; i < fObjects.length; i++) {
                if (fObjects[i] != null) {
                    Class objectClass = fObjects[i].getClass();
                    // For example, three buttons and one label give two table entries, one per
                    // class.
                    if (!fProperties.containsKey(objectClass.getName())) {
                        fProperties.put(objectClass.getName(), getProperties(fObjects[i]));
                    }
                }
            }

            // merge all property descriptor arrays into one
            if (fProperties.size() > 0) {
                // Hashtable order is unspecified, so whichever array comes first seeds the merge
                // and the rest are merged into it.
                Enumeration classElements = fProperties.elements();

                fMergedProperties = (PropertyDescriptor[])classElements.nextElement();
                while (classElements.hasMoreElements()) {
                    PropertyDescriptor [] pdList = (PropertyDescriptor[])classElements.nextElement();
                    fMergedProperties = mergeProperties(fMergedProperties, pdList);
                }

                // remove Dynamic Properties mask
                if (fObjects.length > 1) {
                    // A single object keeps properties whose type is DynamicBeanInfo; with several
                    // objects they are dropped, along with any descriptor whose type is null.
                    fMergedProperties = removeDynamicProperties(fMergedProperties);
                }

                // remove filtered (for system defaults)
                fMergedProperties = filterProperties(fMergedProperties);

                // remove properties that have NoInspectKey set
                fMergedProperties = removeNoInspectProperties(fMergedProperties);

                // Create and register property change listeners with the property editors.
                fEditors = new NamedEditor[fMergedProperties.length];

                // Index i here must match index i of fMergedProperties, since refreshValues and
                // propertyChange pair the two arrays by position.
                for (int i = 0; i < fMergedProperties.length; i++) {
                    Method read = fMergedProperties[i].getReadMethod();
                    Method write = fMergedProperties[i].getWriteMethod();

                    // A property without a read method gets a null slot; otherwise the editor is
                    // wrapped with whether a write method exists.
                    if (read != null) {
                        PropertyEditor editor = getEditor(fMergedProperties[i]);
                        fEditors[i] = new NamedEditor(fMergedProperties[i].getDisplayName(), editor, write != null);
                    } else {
                        fEditors[i] = null;
                    }
                }
            }
            // Runs after the editors exist so they start out showing the objects' current values.
            refreshValues();
        }
    }

    /**
     * A child target first replaces its objects with fresh values from its parent, then each
     * editor is loaded with the combined value and mixed flag from getMultiValue.
     */
    void refreshValues()
    {
        // get object values
        if (fParent != null && fPropertyName != null) {
            Object [] tmp = fParent.getValuesAsArray(fPropertyName);

            // A result of a different length is ignored because the parent writes values back by
            // position, pairing entry j with its own object j.
            if (tmp.length == fObjects.length) {
                fObjects = tmp;
            }
        }

        if (fMergedProperties != null) {
            for (int i = 0; i < fMergedProperties.length; i++) {
                if (fEditors != null && fEditors[i] != null) {
                    PropertyEditor editor = fEditors[i].getEditor();

                    if (editor != null) {
                        // Be sure to remove listener while values update; the
                        // property editor's value will change and this will
                        // trigger a call to this object setting the property
                        // being edited to whatever the value of the editor is
                        // which can be "Mixed" or the wrong value.
                        editor.removePropertyChangeListener(this);
                        // A failure here leaves that editor's value as it was and is reported.
                        // The listener is still re-added below.
                        try {
                            // When the objects disagree the MultiValue holds null and is marked
                            // mixed.
                            MultiValue mv = getMultiValue(fMergedProperties[i].getDisplayName());

                            editor.setValue(mv.getValue());
                            fEditors[i].setMixed(mv.isMixed());
                        } catch (Exception err) {
                            System.out.println("Exception while refreshing the value of " + fEditors[i].getName());
                        }
                        editor.addPropertyChangeListener(this);
                    }
                }
            }
        }
    }

    /**
     * DynamicBeanInfo objects supply their own descriptors; any other object is introspected by
     * class. Exceptions are swallowed, so the result is whatever pds held at the time, initially
     * an empty array.
     */
    private PropertyDescriptor [] getProperties(Object object)
    {
        Class beanClass = null;
        BeanInfo bi = null;
        PropertyDescriptor [] pds = new PropertyDescriptor[0];
        try {
            if (object instanceof DynamicBeanInfo) {
                DynamicBeanInfo dynBeanInfo = (DynamicBeanInfo)object;

                pds = dynBeanInfo.getDynamicPropertyDescriptors();
            } else {
                if (object != null) {
                    beanClass = object.getClass();
                }
                if (beanClass != null) {
                    bi = Introspector.getBeanInfo(beanClass);
                }
                if (bi != null) {
                    pds = bi.getPropertyDescriptors();
                }
            }
            if (pds != null) {
                sortProperties(pds);
            }
        } catch (Exception e) {
        }
        return pds;
    }

    /**
     * Same introspection and sorting as getProperties, but from a Class, with no DynamicBeanInfo
     * branch.
     */
    private PropertyDescriptor [] getClassProperties (Class c)
    {
        BeanInfo bi = null;
        PropertyDescriptor [] pds = new PropertyDescriptor[0];
        try {
            if (c != null) {
                bi = Introspector.getBeanInfo(c);
            }
            if (bi != null) {
                pds = bi.getPropertyDescriptors();
            }
            if (pds != null) {
                sortProperties(pds);
            }
        } catch (Exception e) {
        }
        return pds;
    }

    /**
     * A descriptor's BeanUtils.SortKey attribute, kept as given, overrides its lowercased display
     * name; "Visible" sorts as "visible", while one with key "a" sorts before it.
     */
    private String sortKey (PropertyDescriptor pd)
    {
        String key = (String)pd.getValue("BeanUtils.SortKey");
        if (key == null) {
            key = pd.getDisplayName().toLowerCase();
        }
        return key;
    }

    private int compare (PropertyDescriptor pd1, PropertyDescriptor pd2)
    {
        String s1 = sortKey(pd1);
        String s2 = sortKey(pd2);
        return s1.compareTo(s2);
    }

    /**
     * Selection sort in place: each pass finds the smallest remaining key and swaps it to position
     * i. Keys c, a, b become a, c, b after the first pass and a, b, c after the second.
     */
    private void sortProperties (PropertyDescriptor [] pds)
    {
        // sort the names
        for (int i = 0; i < pds.length; i++) {
            int k = i;
            for (int j = i + 1; j < pds.length; j++) {
                if (compare(pds[j], pds[k]) < 0) {
                    k = j;
                }
            }
            PropertyDescriptor tmp = pds[k];
            pds[k] = pds[i];
            pds[i] = tmp;
        }
    }

    /**
     * Two descriptors match only with the same lowercased display name, the same type name
     * ("unknown" when untyped), editors of the same class on both, and tag lists both null or
     * equal element by element. Each call builds two editors through getEditor, which also
     * registers this target as their listener.
     */
    private boolean propertiesMatch(PropertyDescriptor pd1, PropertyDescriptor pd2)
    {
        boolean foundMatch = false;

        String displayName1 = pd1.getDisplayName().toLowerCase();
        String displayName2 = pd2.getDisplayName().toLowerCase();
        String type1 = "unknown";
        String type2 = "unknown";
        PropertyEditor pe1 = getEditor(pd1);
        PropertyEditor pe2 = getEditor(pd2);
        String peclassName1 = "null";
        String tagList1[] = null;
        String peclassName2 = "null";
        String tagList2[] = null;

        if (pd1.getPropertyType() != null) {
            type1 = pd1.getPropertyType().getName();
        }
        if (pd2.getPropertyType() != null) {
            type2 = pd2.getPropertyType().getName();
        }
        if (pe1 != null) {
            peclassName1 = pe1.getClass().getName();
            tagList1 = pe1.getTags();
        }
        if (pe2 != null) {
            peclassName2 = pe2.getClass().getName();
            tagList2 = pe2.getTags();
        }
        foundMatch = true;

        if (pe1 != null && pe2 != null) {
            if (!peclassName1.equals(peclassName2)) {
                foundMatch = false;
            } else {
                // The XOR is true when exactly one of the two tag lists is null.
                if ( ((tagList1 != null) ? false : true) ^ ((tagList2 != null) ? false : true) ) {
                    foundMatch = false;
                } else {
                    if (tagList1 != null && tagList2 != null) {
                        if (tagList1.length == tagList2.length) {
                            for (int i = 0; i < tagList1.length; i++) {
                                if (!tagList1[i].equals(tagList2[i])) {
                                    foundMatch = false;
                                    break;
                                }
                            }
                        } else {
                            foundMatch = false;
                        }
                    }
                }
            }
        } else {
            // Without an editor on both sides the property never matches, so it is dropped
            // whenever more than one class is merged.
            foundMatch = false;
        }
        if (displayName1.equals(displayName2) && type1.equals(type2) && foundMatch) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps descriptors whose type is known and not assignable to DynamicBeanInfo; a null input
     * comes back unchanged.
     */
    PropertyDescriptor [] removeDynamicProperties(PropertyDescriptor [] pds)
    {
        if (pds != null) {
            Vector v = new Vector(pds.length);
            // remove any properties which are type DynamicBeanInfo
            for (int i = 0; i < pds.length; i++) {
                Class cls = pds[i].getPropertyType();
                if (cls != null && !DynamicBeanInfo.class.isAssignableFrom(cls)) {
                    v.addElement(pds[i]);
                }
            }
            PropertyDescriptor [] newPDS = new PropertyDescriptor[v.size()];
            v.copyInto(newPDS);
            return newPDS;
        }
        return pds;
    }

    /**
     * Without a filter, or for null input, the same array is returned.
     */
    PropertyDescriptor [] filterProperties(PropertyDescriptor [] pds)
    {
        if (fFilter != null && pds != null) {
            Vector v = new Vector(pds.length);
            // remove any properties which are not part of the filter
            for (int i = 0; i < pds.length; i++) {
                String propertyName = pds[i].getDisplayName();
                if (fFilter.contains(propertyName)) {
                    v.addElement(pds[i]);
                }
            }
            PropertyDescriptor [] newPDS = new PropertyDescriptor[v.size()];
            v.copyInto(newPDS);
            return newPDS;
        }
        return pds;
    }

    /**
     * The first scan avoids copying when no descriptor is marked, returning the same array; pds
     * must not be null.
     */
    PropertyDescriptor [] removeNoInspectProperties(PropertyDescriptor [] pds)
    {
        boolean found = false;
        for (int i = 0; !found && i < pds.length; i++) {
            found = pds[i].getValue("BeanUtils.NoInspectKey") != null;
        }
        if (found) {
            Vector v = new Vector(pds.length);
            // remove any properties which have NoInspectKey
            for (int i = 0; i < pds.length; i++) {
                if (pds[i].getValue("BeanUtils.NoInspectKey") == null) {
                    v.addElement(pds[i]);
                }
            }
            PropertyDescriptor [] newPDS = new PropertyDescriptor[v.size()];
            v.copyInto(newPDS);
            return newPDS;
        }
        return pds;
    }

    /**
     * Keeps, in pds1 order, the descriptors of pds1 that propertiesMatch finds in pds2; the pds1
     * instance is the one kept.
     */
    private PropertyDescriptor [] mergeProperties(PropertyDescriptor [] pds1,
                                                  PropertyDescriptor [] pds2)
    {
        PropertyDescriptor [] tmpPDS;
        int k = 0;

        tmpPDS = new PropertyDescriptor[Math.min(pds1.length, pds2.length)];
        for (int i = 0, j = 0; i < pds1.length && j < pds2.length; ) {
            String name1 = pds1[i].getDisplayName().toLowerCase();
            String name2 = pds1[i].getDisplayName().toLowerCase();
            if (propertiesMatch(pds1[i], pds2[j])) {
                tmpPDS[k++] = pds1[i];
                i++;
                j++;
            } else if (name1.compareTo(name2) < 0) {
                i++;
            } else {
                // When j runs past the end of pds2 without a match, the scan moves to the next
                // pds1 entry and restarts pds2 from the start.
                j++;
                if (i < pds1.length && j >= pds2.length) {
                    i++;
                    j = 0;
                }
            }
        }

        // fix up property descriptor array
        PropertyDescriptor [] pds = new PropertyDescriptor[k];
        if (k > 0) {
            // Trims the scratch array to the k matches found.
            System.arraycopy(tmpPDS, 0, pds, 0, k);
        }

        return pds;
    }

    /**
     * The descriptor's own editor class is tried first, with instantiation failures ignored, then
     * PropertyEditorManager by property type; null is returned when neither yields an editor.
     */
    private PropertyEditor getEditor(PropertyDescriptor pd)
    {
        Class cls = pd.getPropertyType();
        Class editorClass = pd.getPropertyEditorClass();
        PropertyEditor editor = null;

        // Instantiate the property editor. The editor either comes
        // from the PropertyDescriptor or the PropertyEditorManager.
        if (editorClass != null) {
            try {
                editor = (PropertyEditor)editorClass.newInstance();
            } catch (Exception ex) {
            }
        }
        if (editor == null && cls != null) {
            editor = PropertyEditorManager.findEditor(cls);
        }
        if (editor != null) {
            // Add the objects being edited
            if (fObjects != null && fObjects.length > 0) {
                // Only the first edited object is handed to the editor, even when several objects
                // are edited.
                MWPropertyEditorUtils.setEditObject(editor, fObjects[0]);
            }
            // PropertyEditors will be looking for this:
            MWPropertyEditorUtils.setFrame(editor, getParentFrame(fView));
            // See if attachable data must be passed:
            if (MWPropertyEditorUtils.hasAttachedData(editor)) {
                // The attached data is the descriptor attribute named by the editor's own data
                // key.
                MWPropertyEditorUtils.setData(editor, pd.getValue(MWPropertyEditorUtils.getDataKey(editor)));
            }
            // Every editor made here reports to this target, including ones built only for
            // comparison or lookup.
            editor.addPropertyChangeListener(this);
        }
        return editor;
    }

    /**
      * Searches for the parent Frame of the specified component and returns it.
      *
      * @param   component     Component.
      * @return  Frame the component appears in.
      */
    private Frame getParentFrame(Component component)
    {
        // Walks up the component parents until a Frame is found; a null component or a chain with
        // no Frame gives null.
        Component parent = component;
        while (parent != null && !(parent instanceof Frame)) {
            parent = parent.getParent();
        }
        if (parent instanceof Frame) {
            return (Frame)parent;
        }
        return null;
    }

    /**
     * Case-insensitive display-name lookup within the array cached for that class; null if the
     * class was never introspected or has no such property.
     */
    private PropertyDescriptor getDescriptor(Class cls, String name)
    {
        name = name.toLowerCase();
        PropertyDescriptor pd = null;
        String key = cls.getName();
        PropertyDescriptor [] pds = (PropertyDescriptor[])fProperties.get(key);

        if ( pds != null ) {
            for ( int i = 0; i < pds.length ; i++ ) {
                String pdname = pds[i].getDisplayName().toLowerCase();
                if ( pdname.equals(name) ) {
                    pd = pds[i];
                    break;
                }
            }
        }
        return pd;
    }

    /**
     * Read failures are swallowed, so a throwing getter looks the same as one returning null.
     */
    private Object getPropertyValue(Object object, PropertyDescriptor pd)
    {
        Object result = null;
        Method read = pd.getReadMethod();
        Object [] noArgs = new Object[0];
        if ( read != null ) {
            try {
                result = read.invoke (object, noArgs);
            } catch ( Exception ex ) {
            }
        }
        return result;
    }

    /**
     * Compares every object's value with the first using equals. For example 5, 5, 5 gives (5, not
     * mixed); 5, 7 gives (null, mixed); null, null gives (null, not mixed); null, 3 gives (null,
     * mixed).
     */
    MultiValue getMultiValue ( String name )
    {
        Object value = null;
        boolean mixed = false;
        if (fObjects != null && fObjects.length > 0) {
            value = getPropertyValue(fObjects[0], getDescriptor(fObjects[0].getClass(), name));
            for ( int i = 1 ; i < fObjects.length; i++ ) {
                Object value2 = getPropertyValue(fObjects[i], getDescriptor(fObjects[i].getClass(), name));
                if ( value == null  ) {
                    if ( value2 != null ) {
                        mixed = true;
                        break;
                    } else {
                        continue;
                    }
                } else {
                    if ( value2 == null || !value2.equals(value)) {
                        value = null;
                        mixed = true;
                        break;
                    } else {
                        continue;
                    }
                }
            }
        }
        return new MultiValue(value, mixed);
    }

    String getPropertyName()
    {
        return fPropertyName;
    }

    void updateValues()
    {
    }

    /**
     * Reads the named property from each object by position. When the editor can expand, each raw
     * value is passed through setValue and replaced with the editor's introspectable form, which
     * becomes the child target's object.
     */
    private Object [] getValuesAsArray(String propertyName)
    {
        Object [] values = new Object[0];
        Object [] MPE_1ARG = new Object[0];

        // Only the first object is checked for null; it also picks the editor used for every
        // object.
        if (fObjects != null && fObjects[0] != null) {
            values = new Object[fObjects.length];
            PropertyEditor editor = getEditor(getDescriptor(fObjects[0].getClass(), propertyName));
            // must remove property change listener or we'll do repaint before sufficient objects have had values set
            // and get junk for values
            editor.removePropertyChangeListener(this);
            for ( int i = 0; i < fObjects.length; i++) {
                PropertyDescriptor pd = getDescriptor(fObjects[i].getClass(), propertyName);
                Method read = pd.getReadMethod();
                try {
                    values[i] = read.invoke (fObjects[i], MPE_1ARG);
                } catch ( Exception ex ) {
                    values[i] = null;
                }
                // Hack in an expensive call to the editor:
                if ( MWPropertyEditorUtils.canExpand(editor) ) {
                    try {
                        editor.setValue(values[i]);
                    } catch (Exception exx) {
                    }
                    // If setValue threw, this takes whatever the editor held from the previous
                    // object.
                    values[i] = MWPropertyEditorUtils.getIntrospectableValue(editor);
                }
            }
        }
        return values;
    }

    /**
     * The child gets this target as parent and the property name, so its edits come back through
     * the PropertyTarget branch of propertyChange; null when there are no objects or the first is
     * null.
     */
    PropertyTarget getValues(String propertyName)
    {
        PropertyTarget pt = null;
        if (fObjects != null && fObjects[0] != null) {
            pt = new PropertyTarget(getValuesAsArray(propertyName), fView, this, propertyName);
        }
        return pt;
    }

    Object [] getObjects()
    {
        return fObjects;
    }

    int getPropertyCount()
    {
        // Counts null slots too; fEditors must already be built.
        return fEditors.length;
    }

    void setFilter(PropertyFilter filter)
    {
        fFilter = filter;
        // Rebuilds the whole property list, so fresh editors are created and values reloaded.
        buildPropertyList();
    }

    void resetEnumeration()
    {
        fEnumCounter = 0;
    }

    NamedEditor nextProperty()
    {
        if (fEditors != null) {
            // Returns slots in order, null slots included; callers must check hasMoreProperties
            // first or the index runs past the end.
            return fEditors[fEnumCounter++];
        } else {
            return null;
        }
    }

    boolean hasMoreProperties()
    {
        if (fEditors != null) {
            if (fEnumCounter >= fEditors.length) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * An event from one of this target's editors writes its value into all objects; one from a
     * child target writes the child's objects back into the matching property. Either way the
     * registry, repaints and parent are updated afterwards.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // This gets called if the edited property changed.

        // If the source was an editor then we need to fire the
        // property change to all of the objects being edited.

        // If the source was a child PropertyTarget then its values are
        // written back into the matching property of the objects being edited.
        Object source = evt.getSource();
        NamedEditor ed = null;

        if (source instanceof PropertyEditor) {
            PropertyEditor editor = (PropertyEditor)source;
            Method write;
            int i = 0;

            // Finds the firing editor by identity, skipping null slots.
            while (i < fEditors.length && (fEditors[i] == null || editor != fEditors[i].getEditor())) {
                i++;
            }
            if (i < fEditors.length) {
                ed = fEditors[i];

                for (int j = 0; j < fObjects.length; j++) {
                    if (fObjects[j] == null) {
                        continue;
                    }
                    // The descriptor is looked up per object class by the editor's display name,
                    // and the same editor value is passed to every object.
                    write = getDescriptor(fObjects[j].getClass(), ed.getName()).getWriteMethod();
                    if (write != null) {
                        Object [] MPE_1 = new Object[1];
                        MPE_1[0] = editor.getValue();
                        try {
                            write.invoke(fObjects[j], MPE_1);
                        } catch (Exception ex) {
                            System.out.println("Exception while setting the value");
                        }
                    }
                }
            }
        } else if (source instanceof PropertyTarget) {
            PropertyTarget target = (PropertyTarget)source;
            String targetName = target.getPropertyName();
            Object value;
            Method write;

            int i = 0;
            // The child's property name is compared exactly, case included, with each editor's
            // name.
            while (i < fEditors.length && (fEditors[i] == null || (!fEditors[i].getName().equals(targetName)))) {
                i++;
            }
            if (i < fEditors.length) {
                Object [] targets = target.getObjects();
                // Values are written back by position, so both arrays must be the same length.
                if (targets.length == fObjects.length) {
                    for (int j = 0; j < targets.length; j++) {
                        PropertyEditor editor = fEditors[i].getEditor();
                        // An expandable editor turns the child's introspectable value back into a
                        // property value; its listener is removed so this conversion does not
                        // re-enter propertyChange.
                        if (MWPropertyEditorUtils.canExpand(editor)) {
                            editor.removePropertyChangeListener(this);
                            MWPropertyEditorUtils.setIntrospectableValue(editor, targets[j]);
                            value = editor.getValue();
                            editor.addPropertyChangeListener(this);
                        } else {
                            value = targets[j];
                        }
                        write = getDescriptor(fObjects[j].getClass(), fEditors[i].getName()).getWriteMethod();
                        if (write != null) {
                            Object [] MPE_2 = new Object[1];
                            MPE_2[0] = value;
                            try {
                                write.invoke(fObjects[j], MPE_2);
                            } catch (Exception ex) {
                                System.out.println("Exception while setting the value");
                            }
                        }
                    }
                } else {
                    System.out.println("value & object arrays not of same length");
                }
            }
        }

        // Something changed, most likely a property editor that affects the visual state.
        // two cases; top level or nested property in a composite
        if (fParent == null && fView != null) {
            // top level property change
            // let the view registry know which objects are dirty
            fView.getRegistry().change(fObjects, this);
        }

        // gather all top level parents
        Vector parents = new Vector();
        // Each object's top-level parent comes from the registry; duplicates are skipped so every
        // parent repaints once, within 5 ms as repaint(long) allows.
        for (int i = 0; fView != null && i < fObjects.length; i++) {
            Object tmp = fView.getRegistry().getParent(fObjects[i]);
            if (tmp instanceof Component && !parents.contains(tmp)) {
                parents.addElement(tmp);
            }
        }
        // repaint the parents
        for (int i = 0; i < parents.size(); i++) {
            ((Component)parents.elementAt(i)).repaint(5);
        }
        // The inspector view is repainted too, so its cells show the new values.
        if (fView != null) {
            ((Component)fView).repaint(5);
        }

        // firePropertyChange to parent if necessary
        if (fParent != null) {
            // The event carries this target as source and null names, so the parent's
            // PropertyTarget branch writes these objects back, and the chain repeats up to the top
            // target.
            fParent.propertyChange(new PropertyChangeEvent(this, null, null, null));
        }
    }
}
