package com.mathworks.ide.inspector;

import com.mathworks.mlservices.MLInspector;
import com.mathworks.mlservices.MLInspectorRegistrar;
import com.mathworks.services.ObjectRegistry;

/**
 * This class is used to provide information on publicly inspected classes to 
 * external clients.
 */
public final class InspectorRegistrar implements MLInspectorRegistrar, MLInspector
{
   public MLInspector getInspector()
   {
      // This class implements MLInspector itself, so the registrar hands out the same instance
      // rather than a separate inspector.
      return this;
   }

   /**
    * Same effect as activateInspector(); both call Inspector.activateInspector().
    */
   public void invoke()
   {
        Inspector.activateInspector();
    }

    /**
     * The compareSupported flag is ignored; both overloads inspect the object the same way.
     */
    public void inspectObject(Object object, boolean compareSupported)
    {
        inspectObject(object);
    }
    
    public void inspectObjectArray(Object object[], boolean compareSupported)
    {
        inspectObjectArray(object);
    }

   public void inspectObject(Object object)
   {
      Inspector.inspectObject(object);
   }

   public void inspectObjectArray(Object[] object)
   {
      Inspector.inspectObjectArray(object);
   }

    public ObjectRegistry getRegistry()
    {
        return Inspector.getInspector().getRegistry();
    }

    public void selectProperty(String propertyName)
    {
        Inspector.getInspector().selectProperty(propertyName);
    }

    public void refreshIfOpen()
    {
        Inspector.refreshIfOpen();
    }

    public void inspectIfOpen(Object anObject)
    {
        Inspector.inspectIfOpen(anObject);
    }

    public void activateInspector()
    {
        Inspector.activateInspector();
    }

    public boolean isInspectorOpen()
    {
        return Inspector.isInspectorOpen();
    }

    public void closeWindow()
    {
        Inspector.getInspector().closeWindow();
    }

    public void toFront()
    {
        Inspector.getInspector().getFrame().toFront();        
    }

    public void setShowReadOnly(boolean showReadOnly)
    {
        Inspector.getInspector().setShowReadOnly(showReadOnly);
    }
   
   public String getMixedValueDisplay()
   {
       // Fixed label for the mixed-value display; it never depends on the inspected objects.
       return "Multi";
   }
}
