package com.mathworks.ide.layout;

import com.mathworks.beans.glue.ActionGlue;
import com.mathworks.beans.glue.AdjustmentGlue;
import com.mathworks.beans.glue.DataGlue;
import com.mathworks.beans.glue.EventGlue;
import com.mathworks.beans.glue.ItemGlue;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.message.MWLooper;
import com.mathworks.mwt.message.MWMessage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.Vector;

//-----------------------------------------------------------------------------
/**
 *  class that builds connections between event sources and targets
 *  
 */
class ConnectLooper extends MWLooper
{
  // messages to post
  static final int INIT = 0;
  static final int CONNECT = 1;
  static final int CANCEL = 2;

  // listener ids
  static final int BUILD = 3;
  /**
   * BUILD, SOURCE and TARGET are message types like INIT, CONNECT and CANCEL, so all six values
   * must stay distinct.
   */
  static final int SOURCE = 4;
  static final int TARGET = 5;

  // right shift to get index
  static final int ID_SHIFT = 8;
  
  /**
   * Compared with getFirstSelectedItem to mean no selection. Source ids start at 256 and target
   * ids at 0, so neither can equal it.
   */
  static final int NO_INDEX = -1;

  //------------------------------------------------------------------------------
  // method filter choices
  private static final int kDirectMethods   = 0;
  /**
   * These are compared with the selected index of the "Choice" component, so their order must
   * match its entries.
   */
  private static final int kDoubleMethods   = 1;
  private static final int kIntegerMethods  = 2;
  private static final int kBooleanMethods  = 3;
  private static final int kAllMethods      = 4;

  //------------------------------------------------------------------------------
  // working objects
  private LayoutArea fLayout;
  private Window fWindow;

  private LOControlWrapper fSource;
  private LOControlWrapper fTarget;

  private BeanInfo fSourceBeanInfo;
  private BeanInfo fTargetBeanInfo;
  private EventSetDescriptor[] fSourceEvents;
  private MethodDescriptor[] fTargetMethods;
    
  //-----------------------------------------------------------------------------
  ConnectLooper(LayoutArea layout, Window window, LOControlWrapper source,
                            LOControlWrapper target)
  {
    fLayout = layout;
    fWindow = window;
    fSource = source;
    fTarget = target;
    
    //-----------------------------------------------------------------------------
    // fill source and target with descriptors
    
    try {
      // If introspection of either bean throws, the exception is swallowed and that BeanInfo stays
      // null, which the getters then return.
      fSourceBeanInfo = Introspector.getBeanInfo(fSource.getBean().getClass());
      fTargetBeanInfo = Introspector.getBeanInfo(fTarget.getBean().getClass());
      
    } catch (Exception e) { }
    
    // Posted rather than called, so the source list is built by messageReceived on the looper
    // after the constructor has finished.
    postMessage(INIT);      // build source listbox
  }

  //-----------------------------------------------------------------------------
  final BeanInfo getSourceBeanInfo()
  {
    return fSourceBeanInfo;
  }

  //-----------------------------------------------------------------------------
  final BeanInfo getTargetBeanInfo()
  {
    return fTargetBeanInfo;
  }

  //-----------------------------------------------------------------------------
  // messages for dialog setup and response
  protected void messageReceived(MWMessage message)
  {
    switch (message.getType()) {
      
      case INIT:
        buildSourceList();
        break;
        
      // The connection is built before the window closes because buildConnection reads the
      // selections from the dialog's lists.
      case CONNECT:
        buildConnection();
        closeWindow();
        break;
        
      case CANCEL:
        closeWindow();
        break;
        
      case BUILD:
        buildTargetList();
        determineConnectButtonState();
        break;
        
      // The candidate targets depend on the selected source method, so BUILD and SOURCE both
      // rebuild the target list and recheck the button.
      case SOURCE:
        buildTargetList();
        determineConnectButtonState();
        break;
          
      // A target selection does not change the candidate list, so only the button state is
      // rechecked.
      case TARGET:
        determineConnectButtonState();
        break;
        
      default:
        super.messageReceived(message); 
    }
  }

  //-----------------------------------------------------------------------------
  // build the list of available actions from the source control
  private void buildSourceList()
  {
    MethodDescriptor[] methods;  // methods on the current listener

    // get all the event and method descriptors
    if (fSourceBeanInfo != null)
      fSourceEvents = fSourceBeanInfo.getEventSetDescriptors();
    
    // Target methods are fetched here too, since buildTargetList does nothing until both arrays
    // are set.
    if (fTargetBeanInfo != null)
      fTargetMethods = fTargetBeanInfo.getMethodDescriptors();

    // add an entry to the listbox for each method of each listener interface
    MWTList list = (MWTList) findComponent("SourceList");

    // auto counts every entry added and id keeps the last one. When auto ends at 1, id is the only
    // entry.
    int auto = 0;
    int id = NO_INDEX;

    // go through all event set descriptors
    for (int i = 0; fSourceEvents != null && i < fSourceEvents.length; i++) {

      // Only these four listener types are offered, the same four buildConnection can make glue
      // for. Other event sets are left out.
      Class listener = fSourceEvents[i].getListenerType();

      // look for types of interest
      if (listener == java.awt.event.ActionListener.class ||
          listener == java.awt.event.AdjustmentListener.class ||
          listener == java.awt.event.ItemListener.class ||
          listener == com.mathworks.beans.event.DataListener.class) {

       // this id combines an event set number and the index of the method
       int setIndex = (i + 1) << ID_SHIFT;

       // we want all listener methods
       methods = fSourceEvents[i].getListenerMethodDescriptors();

       for (int j = 0; j < methods.length; j++) {
          // Source ids put (event set index + 1) above the low 8 bits and the listener method
          // index below. For example, set 2 and method 3 give (3 << 8) + 3 = 771. A set with 256
          // or more methods would run into the next set's ids.
          id = setIndex + j;
          list.add(NO_INDEX, id, methods[j].getDisplayName(), false);
          auto++;
       }
      }
    }

    // if there is only one method available, select it
    if (auto == 1)
    {
      // The target list is rebuilt straight away for the auto-selected source.
      list.selectItem(id);
      buildTargetList();
    }
  }
  
  //-----------------------------------------------------------------------------
  // build a list of the available methods on the target control that return void 
  // and have the same parameter types of those for the selected listener method 
  private void buildTargetList()
  {  
    // don't add stuff if we haven't initialized the source yet
    if ((fSourceEvents == null) || (fTargetMethods == null))
      return;
    
    // build a list of target methods that have matching parameters
    MWTList list = (MWTList) findComponent("TargetList");
    // The list is hidden while it is cleared and refilled, and shown again once all entries are
    // added.
    list.setVisible(false);
    list.removeAll();
    
    int sourceId = ((MWTList) findComponent("SourceList")).getFirstSelectedItem();
    // This reverses the packing in buildSourceList: 771 % 256 = 3 and (771 >> 8) - 1 = 2. The
    // literals 256 and 8 must track ID_SHIFT.
    int sourceMethodId = sourceId % 256;
    int sourceEventId = (sourceId >> 8) - 1;
    
    int filter = ((MWChoice) findComponent("Choice")).getSelectedIndex();
   
    // does one method match according to rules
    int autoCount = 0;
    // autoTarget keeps the last target added. It is only used when autoCount ends at 1.
    int autoTarget = 0;
    
    // is one method a name match
    boolean autoName = false;
    int autoTargetName = 0;
    
    // paint strict matches
    if (sourceId != NO_INDEX && (filter == kDirectMethods || filter == kAllMethods)) {

      // get the arg types of the selected source listener method
      MethodDescriptor[] sourceDescriptors = fSourceEvents[sourceEventId].getListenerMethodDescriptors();
      // A strict match needs a void target with the same argument count, each parameter accepting
      // the source method's argument type.
      MethodDescriptor sourceDescriptor = sourceDescriptors[sourceMethodId];
      Method sourceMethod = sourceDescriptor.getMethod();
      Class[] sourceMethodArgs = sourceMethod.getParameterTypes();
      int sourceArgCount = sourceMethodArgs.length;

      // go through target methods.
      for (int t = 0; t < fTargetMethods.length; t++) {

        // if the return type is void and number and type of args is the same, add method to list
        Method targetMethod = fTargetMethods[t].getMethod();
        Class[] targetMethodArgs = targetMethod.getParameterTypes();
  
        if ((targetMethod.getReturnType() == Void.TYPE) &&
             (targetMethodArgs.length == sourceArgCount) && 
             classesMatch(targetMethodArgs, sourceMethodArgs)) {
             
          // dispatchEvent is left out even when its parameters match.
          if (!targetMethod.getName().equals("dispatchEvent")) {
            list.add(NO_INDEX, t, fTargetMethods[t].getDisplayName(), true);
            autoTarget = t;
            autoCount++;
            
            // if one matches by name, select that
            if (targetMethod.getName().equals(sourceMethod.getName())) {
              // If several targets share the source method's name, the last one wins.
              autoName = true;
              autoTargetName = t;
            }
          }
        }
      }
    }

    // special case for setValueAsDouble on data connects
    if (sourceId != NO_INDEX && autoCount == 0 && filter == kDirectMethods) {

      // Only in the direct filter, and only when no strict match was found, a void
      // setValueAsDouble(double) on the target is offered instead.
      for (int t = 0; t < fTargetMethods.length; t++) {

        // take methods that return void and have 1 double arg
        Method targetMethod = fTargetMethods[t].getMethod();
        Class[] targetMethodArgs = targetMethod.getParameterTypes();
  
        if ((targetMethod.getReturnType() == Void.TYPE) &&
            (targetMethodArgs.length == 1) && 
            (targetMethodArgs[0] == Double.TYPE) &&
            targetMethod.getName().equals("setValueAsDouble")) {
             
          list.add(NO_INDEX, t, fTargetMethods[t].getDisplayName(), true);
          autoTarget = t;
          autoCount++;
        }
      }
    }
      
    // try methods with one double arg
    if (filter == kDoubleMethods || filter == kAllMethods) {
      // This and the following one-argument sections do not need a source selection; kAllMethods
      // runs every section.
      for (int t = 0; t < fTargetMethods.length; t++) {

        // take methods that return void and have 1 double arg
        Method targetMethod = fTargetMethods[t].getMethod();
        Class[] targetMethodArgs = targetMethod.getParameterTypes();
  
        if ((targetMethod.getReturnType() == Void.TYPE) &&
            (targetMethodArgs.length == 1) && 
            (targetMethodArgs[0] == Double.TYPE)) {

          list.add(NO_INDEX, t, fTargetMethods[t].getDisplayName(), true);
          autoTarget = t;
          autoCount++;
        }
      }
    }
      
    // try methods with one int arg
    if (filter == kIntegerMethods || filter == kAllMethods) {
      for (int t = 0; t < fTargetMethods.length; t++) {

        // take methods that return void and have 1 int arg
        Method targetMethod = fTargetMethods[t].getMethod();
        Class[] targetMethodArgs = targetMethod.getParameterTypes();
  
        if ((targetMethod.getReturnType() == Void.TYPE) &&
            (targetMethodArgs.length == 1) && 
            (targetMethodArgs[0] == Integer.TYPE)) {

          list.add(NO_INDEX, t, fTargetMethods[t].getDisplayName(), true);
          autoTarget = t;
          autoCount++;
        }
      }
    }
      
    // try methods with one boolean arg
    if (filter == kBooleanMethods || filter == kAllMethods) {
      for (int t = 0; t < fTargetMethods.length; t++) {

        // take methods that return void and have 1 boolean arg
        Method targetMethod = fTargetMethods[t].getMethod();
        Class[] targetMethodArgs = targetMethod.getParameterTypes();
  
        if ((targetMethod.getReturnType() == Void.TYPE) &&
            (targetMethodArgs.length == 1) && 
            (targetMethodArgs[0] == Boolean.TYPE)) {

          list.add(NO_INDEX, t, fTargetMethods[t].getDisplayName(), true);
          autoTarget = t;
          autoCount++;
        }
      }
    }
    
    // try methods with no args
    if (filter == kAllMethods) {
      
      // Only kAllMethods lists void methods without arguments.
      for (int t = 0; t < fTargetMethods.length; t++) {

        // include methods that return void
        Method targetMethod = fTargetMethods[t].getMethod();
        Class[] targetMethodArgs = targetMethod.getParameterTypes();
  
        if ((targetMethod.getReturnType() == Void.TYPE) &&
             (targetMethodArgs.length == 0)) {
             
          list.add(NO_INDEX, t, fTargetMethods[t].getDisplayName(), true);
          autoTarget = t;
          autoCount++;
        }
      }
    }

    list.setVisible(true);
    
    // if the user is looking for strict matches (filter is 0) and there is 
    // a name match, select it and enable the connect button
    if (filter == kDirectMethods && autoName) {
      // A name match in the direct filter is selected even when several targets were listed, and
      // it takes precedence over the single-entry rule below.
      list.selectItem(autoTargetName);
      determineConnectButtonState();
      return;
    }
    
    // if one item was added to the target list, select it and enable the 
    // connect button
    if (autoCount == 1) {
      list.selectItem(autoTarget);
      determineConnectButtonState();
    }
  }
  
  //-----------------------------------------------------------------------------
  // user has clicked connect.  make the connection and close the dialog
  private void buildConnection()
  {
    // get the selected source method and target method
    MWTList sourceList = (MWTList) findComponent("SourceList");
    MWTList targetList = (MWTList) findComponent("TargetList");
    
    int sourceId = sourceList.getFirstSelectedItem();
    int targetId = targetList.getFirstSelectedItem();

    // Nothing is connected unless both lists have a selection and both descriptor arrays were
    // built.
    if ((sourceId == NO_INDEX) || (targetId == NO_INDEX) || 
        (fSourceEvents == null) || (fTargetMethods == null))
      return;
    
    // separate source into event set and method
    int sourceEventId = (sourceId >> 8) - 1;
    MethodDescriptor[] sourceDescriptors = 
      fSourceEvents[sourceEventId].getListenerMethodDescriptors();

    // Target list ids are indexes into fTargetMethods.
    Method targetMethod = fTargetMethods[targetId].getMethod();

    EventGlue glue = null;
 
    // create a glue object to act as the connection
    Class listener = fSourceEvents[sourceEventId].getListenerType();

    // The glue class must match the listener type, because the glue is passed to the source's
    // add-listener method as that listener.
    if (listener == java.awt.event.ActionListener.class) {
      glue = new ActionGlue(targetMethod);
      
    } else if (listener == java.awt.event.AdjustmentListener.class) {
      glue = new AdjustmentGlue(targetMethod);
      
    } else if (listener == java.awt.event.ItemListener.class) {
      glue = new ItemGlue(targetMethod);
      
    } else if (listener == com.mathworks.beans.event.DataListener.class) {
      glue = new DataGlue(targetMethod);
    }

    // were we able to create an event glue object?
    if (glue != null) {
      // register the glue object with the originating component
      glue.setSource(fSource.getBean());
      glue.setTarget(fTarget.getBean());
      Method eventMethod = fSourceEvents[sourceEventId].getAddListenerMethod();
      Object[] params = new Object[] { glue };
      
      try {
        // This adds the glue to the source through its add-listener method. On any failure the
        // exception is printed, and no wrapper or undo step is created.
        eventMethod.invoke(fSource.getBean(), params);
      } 
      catch (Exception e) {
        System.out.println(e);
        return;
      }

      // create a wrapper around the connection
      if (fLayout != null) {
        // The wrapper stands for the connection as an object in the layout.
        LOGlueWrapper wrapper = new LOGlueWrapper(glue, fSource, fTarget); 
        fLayout.addWrapper(wrapper, -1);
      
        // make sure the new glue is the only selected object in the layout.
        Vector vector = new Vector(1);
        vector.addElement(wrapper);
        fLayout.selectAllObjects(false);   // sets selected theObject to null
        fLayout.getPalette().resetToSelectTool();
        fLayout.fireContentChangedEvent();
        // The undo step gets the one-element vector holding only the new wrapper.
        fLayout.fireUndoEvent(new UndoConnect(fLayout, true, vector));
        ((Component)fLayout).repaint(5);
      }
    }
  }

  //-----------------------------------------------------------------------------
  // arg class arrays match
  private static boolean classesMatch(Class[] target, Class[] source)  
  {
    // Only target's length is looped over; the caller checks first that both arrays have the same
    // length. Each source argument type must be the target parameter type or a subtype of it.
    int count = target.length;
    for (int i = 0; i < count; i++)
      if (!isSubclass(source[i], target[i]))
        return false;
    
    return true;
  }

  //-----------------------------------------------------------------------------
  //Test if class "subclass" is a subclass of "superclass"
  private static boolean isSubclass(Class subclass, Class superclass) 
  {
    // Identity is the only way primitives match, since they have no superclass. It also returns
    // true when both are null.
    if (subclass == superclass) 
      return true;
    
    if (subclass == null || superclass == null) 
      return false;
    
    Class current = subclass;

    // walk up chain of clases
    while (current != null) {
      // return if a match is found
      if (current == superclass) 
        return true;
      
      // check interfaces if appropriate
      if (superclass.isInterface()) {
        // Only interfaces that a class in the chain declares directly are compared. An interface
        // reached only through another interface is not matched.
        Class[] interfaces = current.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
          if (interfaces[i] == superclass) 
            return true;
        }
      }
      current = current.getSuperclass();
    }
    
    return false;
  }

  //-----------------------------------------------------------------------------
  public void determineConnectButtonState()
  {
    // scene check to see if we can connect or not.
    MWTList sourceList = (MWTList) findComponent("SourceList");
    MWTList targetList = (MWTList) findComponent("TargetList");
    MWButton connectButton = (MWButton) findComponent("Connect");

    // Connect button should only be enabled if both a source and target have been selected.
    boolean enableConnect = ((sourceList.getFirstSelectedItem() != -1) && 
                             (targetList.getFirstSelectedItem() != -1));

    // setEnabled is only called when the state actually changes.
    if (enableConnect && !connectButton.isEnabled()) {
      connectButton.setEnabled(true);
      return;
    }

    if (!enableConnect && connectButton.isEnabled()) {
      connectButton.setEnabled(false);
    }
  }

  //-----------------------------------------------------------------------------
  // convenience methods for this dialog

  // find a component by name
  Component findComponent(String name)
  {
    return recursiveFindComponent(fWindow, name);
  }

  //-----------------------------------------------------------------------------
  // search a container by name for components in depth first order
  static private Component recursiveFindComponent(Container parent, String name)
  {
    // tests
    Component[] children = parent.getComponents();
    // All direct children are checked before any is searched into, so a match nearer the top wins
    // over a deeper one under an earlier child. Returns null when no component has the name.
    int count = children.length;
    
    for (int i = 0; i < count; i++) {
      String test = children[i].getName();
      
      if (test != null && name.equals(test))
        return children[i];
    }
    
    // recurse
    for (int i = 0; i < count; i++) {
      
      if (children[i] instanceof Container) {
        Component match = recursiveFindComponent ((Container) children[i], name);
        if (match != null)
          return match;
      }
    }
    
    return null;
  }

  //-----------------------------------------------------------------------------
  // we're done with dialog.  depose it.
  void closeWindow()
  {
    quit();  // MWLooper method
    fWindow.dispose(); 
  }

}  // end class ConnectLooper
