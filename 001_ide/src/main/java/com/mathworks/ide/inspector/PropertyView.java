package com.mathworks.ide.inspector;

import com.mathworks.ide.filtermgr.PropertyFilter;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWTList;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintStream;

public class PropertyView
    extends MWPanel
{
    /**
     * Keeps the list in step with the registry's selection and object changes.
     */
    private class RegistryHandler
        implements ItemListener, ObjectRegistryListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Keep the current selection
            if (fRegistry != null) {
                Object[] selection = fRegistry.getSelectedObjects();
                // A select event shows the whole current selection. A deselect event is acted on
                // only when nothing stays selected, which empties the view.
                if (e.getStateChange() == ItemEvent.SELECTED || selection.length==0) {
                    setObject(selection);
                }
            }
        }


        public void objectChanged(ObjectRegistryEvent event)
        {
            // Refreshes shown values only; the set of displayed objects is unchanged.
            fList.updateValues();
        }


        public void objectRegistered(ObjectRegistryEvent event)
        {
        }

        public void objectUnregistered(ObjectRegistryEvent event)
        {
        }

        public void objectMoved(ObjectRegistryEvent event)
        {
        }

        public void transactionStarted(ObjectRegistryEvent event)
        {
        }

        public void transactionEnded(ObjectRegistryEvent event)
        {
        }
    }


    /**
     * Default constructor.
     */
    public PropertyView()
    {
        // Uses the registry returned by ObjectRegistry.getRegistry().
        this(ObjectRegistry.getRegistry());
    }

    /**
     * Constructor.
     */
    public PropertyView(ObjectRegistry owner)
    {
        setOpaque(false);
        setLayout(new BorderLayout());

        // Get our child added
        fList = new PropertyViewList(owner);
        add(fList, "Center");

        setCallbacksOnly(false);

        // Must run after fList is created, since setRegistry calls into it.
        setRegistry(owner);
    }


    /**
     * Field initializers run before the constructor body, so the handler exists when the
     * constructor calls setRegistry.
     */
    private RegistryHandler fRegistryHandler = new RegistryHandler();
    private PropertyViewList fList;
    private ObjectRegistry fRegistry;


    public ObjectRegistry getRegistry()
    {
        return(fRegistry);
    }


    public void setRegistry(ObjectRegistry owner)
    {
        // Unregister old registry
        if (fRegistry != null)
        {
            // Detach first so the handler never receives events from both registries. With a null
            // registry the view stays detached and keeps its current objects.
            fRegistry.removeItemListener(fRegistryHandler);
            fRegistry.removeObjectRegistryListener(fRegistryHandler);
        }

        // Store
        fRegistry = owner;
        fList.setRegistry(owner);

        // Set the new registry
        if (fRegistry != null)
        {
            fRegistry.addItemListener(fRegistryHandler);
            fRegistry.addObjectRegistryListener(fRegistryHandler);

            // Select the object or nullify everything
            setObject(fRegistry.getSelectedObjects());
        }
    }


    /**
     * Grab the focus.
     */
    public void requestFocus()
    {
        fList.requestFocus();
    }


    public boolean getCallbacksOnly()
    {
        return(fList.getCallbacksOnly());
    }


    public void setCallbacksOnly(boolean b)
    {
        fList.setCallbacksOnly(b);
    }


    public boolean getShowReadOnly()
    {
        return(fList.getShowReadOnly());
    }


    public void setShowReadOnly(boolean b)
    {
        fList.setShowReadOnly(b);
    }


    public Font getFont()
    {
        return(fList.getFont());
    }


    public void setFont(Font f)
    {
        fList.setFont(f);
    }


    /**
     * Try to set the selected property.
     *
     * @param name Name of the property to search for.
     */
    public void selectProperty(String name)
    {
        fList.selectProperty(name);
    }


    /**
     * Careful, you are potentially getting the PropertyView's instances, so just use them to get the properties.
     */
    public Object[] getObjects() {
        // The stored array itself, not a copy.
        return fObjects;
    }


    /**
     * Display an object's properties.
     *
     * @param o Object on which to display the properties.
     */
    public void setObject(Object o)
    {
        // Wrapped in a one-element array; a null argument gives an array holding one null.
        setObject(new Object[] { o });
    }


    /**
     * Display an object's properties.
     *
     * @param o Object on which to display the properties.
     */
    public void setObject(Object[] o)
    {
        this.setObject(o, null);
    }


    private Object[] fObjects;


    public void setObject(Object[] o, PropertyFilter filter)
    {
        // Kept by reference, so later changes to the caller's array show through getObjects.
        fObjects = o;

        fList.setObject(o, filter);
    }


    /**
     * Set a property filter.
     */
    public void setFilter(PropertyFilter filter)
    {
        fList.setFilter(filter);
    }


    /**
     * Dump properties.
     *
     * @see PropertyViewList#dumpProperties
     */
    public void dumpProperties(PrintStream out)
    {
        fList.dumpProperties(out);
    }


    /**
     * Trigger a refresh.
     */
    public void triggerRefresh()
    {
        // Wakes any thread waiting on the list's monitor; notifyAll requires holding that lock.
        synchronized (fList)
        {
            fList.notifyAll();
        }
    }


    public void updateValues() {
      this.fList.updateValues();
    }
}
