package com.mathworks.jmi.bean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.EventSetDescriptor;
import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Bridges a JavaBean to MATLAB handles: one instance per bean class or name, with the bean objects
 * themselves kept in static tables keyed by integer bean ID.
 */
public class MatlabBeanInterface { 
  // Static instance of this class created during static initialization
  private static MatlabBeanInterface classHolder; 

  /**
   * Returned by the callback and listener index lookups when an index is out of range.
   */
  public final static int INVALID_CALLBACK = -1;
  
  // Accepts dir (for searching for bean if handle is directory)
  //    and name which may be a BeanName or a classname and 
  //    creates a BeanFileData to hold all of the BeanData.

  // For each handle, there is a single BeanFileData

  // If you want to instantiate the bean you create a BeanWrapper to hold the
  //   bean and its event state

  // For each MATLAB bean handle there is a BeanWrapper
  

  private BeanFileData fBeanFileData;

  private BeanInfo fBeanInfo;

  private String fDir;
  private String fName;

  private PropertyDescriptor[] fPropDescriptors;
  private EventSetDescriptor[] fEventDescriptors;
  private MethodDescriptor[] fMethodDescriptors;

  private HGpropertyDescriptor[] fHgPropDescriptors;

  private int fNumProps;
  private int fNumCallbacks;

  private int[] fCallbackOffsets;
  private Class[] fListenerClasses;

  private EventServer fEventServer;

  // Static members

  // Table of beans created -> used for deference in both static and non-static mode

  private static Hashtable sBeanInstances = new Hashtable();
  private static Hashtable sBeanIndices = new Hashtable();

  // classes used in container testing 
  private static Class sComponentClass;
  private static Class sContainerClass;
  private static Class sWindowClass;


  static {
    try {
      sComponentClass = Class.forName("java.awt.Component");
      sContainerClass = Class.forName("java.awt.Container");
      sWindowClass = Class.forName("java.awt.Window");

      // A failure here is only printed, leaving the class references null.
      classHolder = new MatlabBeanInterface();      

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private MatlabBeanInterface() {

  }

  
  // sortPropDescriptors

  // The Java introspector builds the PropertyDescriptor array deriving its
  //   ordering from the order which the introspector extracts the set and get 
  //   methods from the class (based on Method.list order).  This ordering
  //   can be non-deterministic.

  private void sortPropDescriptors(PropertyDescriptor[] pdArray) {
    // Insertion sort on the "BeanUtils.SortKey" value. A keyed descriptor goes before the first
    // placed keyed descriptor with a greater key. Equal keys keep their arrival order. Descriptors
    // without a key are appended in arrival order and skipped when comparing.
    Vector pdVector = new Vector();

    int i, j;
    int numProps = pdArray.length;
    
    for (i = 0; i < numProps; i++) {
      FeatureDescriptor currPropDescriptor = pdArray[i];
      String currSortKey = (String)currPropDescriptor.getValue("BeanUtils.SortKey");
      boolean isPlaced = false;

      if (currSortKey != null) {
        int vecSize = pdVector.size();

        for (j = 0; j < vecSize; j++) {
          String tmpKey = (String)((PropertyDescriptor)pdVector.elementAt(j)).getValue("BeanUtils.SortKey");
          
          if (tmpKey != null) {
            if (tmpKey.compareTo(currSortKey) > 0) {
              pdVector.insertElementAt(currPropDescriptor, j);
              isPlaced = true;
              break;
            }
          }   
        }     
      }
      
      if (isPlaced == false) {
        pdVector.addElement(currPropDescriptor);
      }
    }

    // Writes the sorted order back into the passed array in place.
    for (i = 0 , numProps = pdArray.length; i < numProps; i++) {
      pdArray[i] = (PropertyDescriptor)pdVector.elementAt(i);
    }
  }
  
  // MatlabBeanInterface constructor

  // Given the handle input args will either contain a bean name or
  //   a classname.  The constructor then retrieves the bean info
  //   via BeanManager.lookupBean

  // The property descriptors are then extracted, sorted and augmented
  //   with hg param data.

  // The listener data is then made and the event server created

  public MatlabBeanInterface(String dirArg, String nameArg) {

    fDir = dirArg;
    fName = nameArg;

    fBeanFileData = BeanManager.lookupBean(dirArg, nameArg);

    fBeanInfo = fBeanFileData.getBeanInfo();
    // With no BeanInfo, the descriptors, listener data and event server all stay unset and
    // fNumProps stays 0.
    if (fBeanInfo == null) {
      return ;
    }

    // extract prop descriptors and sort them
    fPropDescriptors = fBeanInfo.getPropertyDescriptors();
    if (fPropDescriptors != null)
      sortPropDescriptors(fPropDescriptors);

    if (fPropDescriptors != null) 
      fNumProps = fPropDescriptors.length;
    else 
      fNumProps = 0;

    // extract event descriptors
    fEventDescriptors = fBeanInfo.getEventSetDescriptors();

    // extract method descriptors
    fMethodDescriptors = fBeanInfo.getMethodDescriptors();

    // Initialize the uic specific property descriptors

    fHgPropDescriptors = new HGpropertyDescriptor[fNumProps];

    // If the property descriptor is a HGpropertyDescriptor the fill out array entry

    for (int i = 0; i < fNumProps; i++) {

      if (fPropDescriptors[i] instanceof HGpropertyDescriptor) {
        fHgPropDescriptors[i] = (HGpropertyDescriptor)fPropDescriptors[i];
      } else {
      // If this throws, the slot stays null and getPropInfos passes that null on for this
      // property.
      try {
        fHgPropDescriptors[i] = new HGpropertyDescriptor(
              fPropDescriptors[i].getName(),
                    fPropDescriptors[i].getReadMethod(),
                    fPropDescriptors[i].getWriteMethod()
        );

        // Writable properties get full access, others read access

        if (fPropDescriptors[i].getWriteMethod() != null)
          fHgPropDescriptors[i].setAccess(995);
        else 
          fHgPropDescriptors[i].setAccess(513);

        // If it's hidden set the type for murder

        if ( fPropDescriptors[i].isHidden())
            fHgPropDescriptors[i].setType(5);

        } catch (IntrospectionException e) {
          System.out.println("introspection exception in uic bean" + e.toString());
        }
     }
   }

    // Derive the callback structures that will be needed

    makeListenerData();

    // create the event server
    fEventServer = new EventServer(this);
  }
  

  /**
   * Registers the new instance under beanID, so getBeanInstance(beanID) returns it afterwards.
   */
  public Object makeBeanInstance(int beanID) {
    Object bean = fBeanFileData.getInstance();

    addBeanInstance(bean,beanID);

    return bean;
  }

 /**
  * If the ID already has a wrapper holding a live bean, that bean is kept. The passed bean is
  * still mapped back to the ID in sBeanIndices. One handler flag is kept per event set.
  */
 public void addBeanInstance(Object bean, int beanID) {
    // check for existence in the table

    BeanWrapper beanWrapper = (BeanWrapper)sBeanInstances.get(new Integer(beanID));
    
    if (beanWrapper == null) {
      beanWrapper = new BeanWrapper(bean,fListenerClasses.length);
      sBeanInstances.put(new Integer(beanID), beanWrapper);
      
    } else if (beanWrapper.bean == null) {
        beanWrapper.bean = bean;
    }

    sBeanIndices.put(bean, new Integer(beanID));
 
 }
  
  // Attempts to obtain the bean.  If the handle is not in the table, null is returned
  
  public static Object getBeanInstance(int beanID) {
    BeanWrapper beanWrapper = (BeanWrapper)sBeanInstances.get(new Integer(beanID));

    Object bean = null;
 
    if (beanWrapper != null)
      bean = beanWrapper.bean;

    return bean;
  }
  
  // Gets the class associated with this bean

  public Class getBeanClass() {

    BeanDescriptor bd = fBeanInfo.getBeanDescriptor();
    return bd.getBeanClass();
   }

  private BeanWrapper getBeanWrapper(int beanID) {
    return (BeanWrapper)sBeanInstances.get(new Integer(beanID));   
  }

  /**
   * Returns 0 for an unregistered bean, so a bean registered under ID 0 can't be told apart from
   * an unknown one.
   */
  public static int getBeanIndex(Object bean) {
    Integer beanID = (Integer)sBeanIndices.get(bean);
 
    if (beanID != null)
      return beanID.intValue();
    else 
      return 0;
  }

  //  Removes this instance of the bean (if in the table)

  //  - if the call wants delete then the bean is checked to see if 
  //          quick delete should be ignored.
  //  - if the bean is active in the table and is in use somewhere 
  //          (e.g. event server) then it is assumed to be a call to delete the handle 
  //          from MATLAB with delete called again later (when the bean has exited 
  //          its access)
  //  - if it is OK to delete the bean, then remove the instance from the table and 
  //          destroy the instance using visual components destroy operations 

  public void removeBeanInstance(int beanID, boolean doDestroy, boolean checkDelete) {
    BeanWrapper beanWrapper = getBeanWrapper(beanID);

    // If it is in the table remove it

    if (beanWrapper != null) {
      // The reverse mapping is dropped even when removal of the wrapper is deferred below.
      if (beanWrapper.bean != null)
        sBeanIndices.remove(beanWrapper.bean);
    } else {
      return;
    }

    // If the call should be checked for deletes
    //  then check if delete is being called from within the 
    //  execute callback

    if (checkDelete) {
      // While events are in use the wrapper stays in the table with its bean cleared. A later call
      // with this ID then removes it, and because the bean is null, nothing is destroyed.
      if (beanWrapper.anyEventsInUse()) {
        // record that the bean instance is really dead
        beanWrapper.bean = null;
        return;
      }
    }

    sBeanInstances.remove(new Integer(beanID));          
      
    if (doDestroy && (beanWrapper.bean != null)) {
      // get the Component version of the Bean and use AWT destroy

      Object comp = Beans.getInstanceOf(beanWrapper.bean, sComponentClass); 
      // Hide the component and detach it from its parent before any window dispose.
      if (comp instanceof Component) {
        ((Component)comp).setVisible(false);
        Container parent = ((Component)comp).getParent();

        if (parent != null)
          parent.remove(((Component)comp));
      }

      // windows are disposed explicitly

      comp = Beans.getInstanceOf(beanWrapper.bean, sWindowClass); 
      if (comp instanceof Window) {
        ((Window)comp).dispose();
      } 
    }
  }
  
  public boolean canChildParentRelationshipExist(Object child, Object parent) {
    boolean result = false;

    // A null parent is always allowed, meaning detach.
    if (parent == null) {
      result = true;
    } else if ((Beans.isInstanceOf(parent, sContainerClass)) && 
                Beans.isInstanceOf(child, sComponentClass)) {
      result = true;
    }
  
    return result;
  }

  public void setBeanParent(Object child, Object newParent) {
    Object parentComponent = null;

    if (newParent != null)
      parentComponent = Beans.getInstanceOf(newParent, sContainerClass);

    Object childComponent = Beans.getInstanceOf(child, sComponentClass);

    if (childComponent instanceof Component) {
      Component currChild = (Component)childComponent;
      Container currentParent = currChild.getParent();

      // Re-adds only when the parent changes. If the new parent is not a Container, the child is
      // detached from its old parent and left unparented.
      if (currentParent != parentComponent) {
        if (currentParent != null)
          currentParent.remove((Component)childComponent);
        
        if (parentComponent != null) {
          if (parentComponent instanceof Container) {  
            ((Container)parentComponent).add(currChild);
          }
        }
      }
    }
  }
     
  // Uses listener classes to provide number of callbacks
  public int getNumberOfCallbacks() {
    return fNumCallbacks;
  }
  
  // uses listener classes to  provide mapping between listener #callback and
  // callback index
  public int getCallbackIndex(int listener, int callback) {
    int cbIndex = INVALID_CALLBACK;

    // Example: event sets with 2 and 3 listener methods give offsets {0,2,5}, so listener 1,
    // callback 2 maps to index 4.
    if ((listener < fListenerClasses.length) &&
       (callback < (fCallbackOffsets[listener + 1] - fCallbackOffsets[listener])))
      
      cbIndex = fCallbackOffsets[listener] + callback;

    return cbIndex;
  }

  // Uses listener classes to provide mapping between cbindex and
  // listener index
  public int getListenerIndex(int cbIndex) {
    int listener = 0;

    if (cbIndex < 0)
      return INVALID_CALLBACK;
    
    // Walks the offsets until cbIndex falls below the next boundary. With offsets {0,2,5}, index 4
    // gives listener 1.
    while ((listener < fListenerClasses.length) && 
            (cbIndex >= fCallbackOffsets[listener + 1]))
      listener++;

    if (listener >= fListenerClasses.length)
      listener = INVALID_CALLBACK;

    return listener;
  }
  
  // Adds callback listener and an instance of EventCallback provided
  //  in addCallback.  If the addlistener has not been made on the 
  //  bean then this is accomplished (creating a listener of the type
  //  and then invoking the add method in the events set descriptor).

  //  The bean wrapper records which listeners have already been added.

  public void addCallback(int beanID, int cbIndex, EventCallback callback) {
    // The event server records the callback before any listener is attached to the bean.
    fEventServer.addCallback(beanID, cbIndex, callback);
    BeanWrapper beanWrapper = getBeanWrapper(beanID);
    int listenerIndex = getListenerIndex(cbIndex);
    
    // add creator for this listener for this bean if it doesn't exist

    if (beanWrapper.eventHandlers[listenerIndex] == false) {
      
      // get reference to listener constructor

      try {
        // Listener classes must have a public constructor taking (EventServer, Object, int, int):
        // the server, the bean, the bean ID and the listener index.
        Class[] cargs = new Class[4];

        cargs[0] = fEventServer.getClass();
        cargs[1] = Class.forName("java.lang.Object");
        cargs[2] = Integer.TYPE;
        cargs[3] = Integer.TYPE;

        Constructor lstnr = fListenerClasses[listenerIndex].getConstructor(cargs);
        
        // make listener

        Object[] oArgs = new Object[4];

        oArgs[0] = fEventServer;
        oArgs[1] = beanWrapper.bean;
        oArgs[2] = new Integer(beanID);
        oArgs[3] = new Integer(listenerIndex);

        Object listener = lstnr.newInstance(oArgs);

        // add listener to bean

        oArgs = new Object[1];
        oArgs[0] = listener;

        // Attaches the listener through the event set's add method. The flag below is set only
        // after this succeeds, so a failed attach is retried on the next addCallback.
        fEventDescriptors[listenerIndex].getAddListenerMethod().invoke(beanWrapper.bean, oArgs);

        // record that a handler has been added for this bean

        beanWrapper.eventHandlers[listenerIndex] = true; 

      } catch (Exception ex) {
         ex.printStackTrace();
      }
    }
  }

  //  removeCallback  

  //   Removes a callback from the event server

  // should also remove the listener from the bean if none of the callbacks from
  //  that listenertype is in use

  public void removeCallback(int beanID, int cbIndex) {

    // Only the event server entry is removed. The listener stays attached to the bean.
    if (cbIndex < fNumCallbacks) {
      fEventServer.removeCallback(beanID, cbIndex);
    }
  }

  public PropInfo[] getPropInfos() {

    PropInfo[] propInfos = null;

    // Returns null, not an empty array, when there are no properties.
    if (fNumProps > 0) {
      propInfos = new PropInfo[fNumProps];

      for (int i = 0; i < fNumProps; i++) {
        propInfos[i] = new PropInfo(fPropDescriptors[i], fHgPropDescriptors[i]);
      }
      return propInfos;
    } else
      return propInfos;
  }

  public EventInfo[] getEventInfos() {
      
    // The entries follow the same order as makeListenerData, so eventInfos[i] describes callback
    // index i.
    EventInfo[] eventInfos = new EventInfo[fNumCallbacks]; 

    if (fEventDescriptors != null) {

      int entry = 0;

      for (int i = 0; i < fEventDescriptors.length; i++) {
        Method[] handlerMethods = fEventDescriptors[i].getListenerType().getMethods();

        for (int j =0; j < handlerMethods.length; j++) {

          eventInfos[entry] = new EventInfo(handlerMethods[j]);
          entry++;
        }
      }
      return eventInfos;
    } else
      return eventInfos;
  }

  public MethodInfo[] getMethodInfos() {

    // Null when the BeanInfo has no method descriptors.
    MethodInfo[] methodInfos = null; 

    if (fMethodDescriptors != null) {

      methodInfos = new MethodInfo[fMethodDescriptors.length];

      for (int i = 0; i < fMethodDescriptors.length; i++) {
        methodInfos[i] = new MethodInfo(fMethodDescriptors[i]);
      }
      return methodInfos;
    } else
      return methodInfos;
  }
  
  private void makeListenerData() {
    // One extra slot so that offsets[k+1] - offsets[k] is the method count of listener k. The last
    // offset equals fNumCallbacks.
    if (fEventDescriptors == null)
      fEventDescriptors = new EventSetDescriptor[0];
    fCallbackOffsets = new int[fEventDescriptors.length + 1];
    fListenerClasses = new Class[fEventDescriptors.length];

    int i = 0;
    
    fCallbackOffsets[0] = 0;
    fNumCallbacks = 0;

    for (i=0; i < fEventDescriptors.length; i++) {
      Class handlerClass = fEventDescriptors[i].getListenerType();
      // getMethods() here must give the same order as in getEventInfos for indices to line up.
      fCallbackOffsets[i + 1] = fCallbackOffsets[i] + handlerClass.getMethods().length;

      fListenerClasses[i] = ListenerClassServer.getListenerClass(handlerClass);
      fNumCallbacks += handlerClass.getMethods().length;
    }
  }

  /**
   * Manual exercise of the interface.
   */
  public static void main(String[] args) {

    String handleDir = new String("d:\\Java\\BDK\\jars");
    String handleStr = new String("FigureBean");
    MatlabBeanInterface interf0 = new MatlabBeanInterface(
                handleDir,
                handleStr);

    MatlabBeanInterface interf1 = new MatlabBeanInterface(
                handleDir,
                "sunw.demo.UIControl.UIControl");

    MatlabBeanInterface interf2 = new MatlabBeanInterface(
                handleDir,
                "hgPushButton");

    Object child = null;
    Object parent;

    PropInfo[] pInfo = interf1.getPropInfos();
    MethodInfo[] mInfo = interf1.getMethodInfos();

    child = interf0.makeBeanInstance(1);
    Object bean1 = getBeanInstance(1);

    ((Component)bean1).setVisible(true);

    // Make sure parent child relationship isn't made
    //  if child object isn't a component

    int row, col;
    for (row = 0; row < 10; row++) {
      for (col = 0; col < 10; col++) {     
        // IDs 3 to 102 for the grid, clear of IDs 1 and 2 used elsewhere in this method.
        child = interf2.makeBeanInstance(row*10 + col + 3);
        parent = interf1.getBeanInstance(1);
        interf2.setBeanParent(child, parent);
      }
    }  
    
    child = interf1.makeBeanInstance(2);
    parent = interf1.getBeanInstance(1);
    ((Container)parent).add((Component)child);

    if (pInfo != null) {
      for (int i = 0; i < pInfo.length; i++) {
        Object value = null;
      }
    }
 }
}
