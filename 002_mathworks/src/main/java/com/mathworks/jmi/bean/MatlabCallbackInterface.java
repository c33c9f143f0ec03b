/*
 * Puts event data on one static queue and signals MATLAB with the returned queue index and an
 * event ID, so MATLAB can fetch the data later by that index. addCallback keeps one instance per
 * event ID and hands it to a bean interface as its EventCallback.
 */
package com.mathworks.jmi.bean;

import com.mathworks.jmi.NativeMatlab;

import java.util.Hashtable;

public class MatlabCallbackInterface implements EventCallback  { 
  /**
   * Shared by every instance and the static methods; each access locks on it.
   */
  private static EventQueue fEventQueue = new EventQueue();

  private static Hashtable fCallbackInterfaces = new Hashtable();

  private int fEventID;
  
  // Constructor passed integer eventID

  // This eventID is the identifier passed to NativeMatlab.sendEventToMatlab
  //   and is unique for each event type

  public MatlabCallbackInterface(int eventID) {
    fEventID = eventID;
  }
  
  // put the data in event queue and insert the index into matlab event queue

  public final void sendEventToMatlab(int eventIndex) {
    NativeMatlab.sendEventToMatlab(eventIndex, fEventID);
  }

  public final void executeCallback(Object source, int type, int cbNum, Object data)  {
    CallbackData cbData = new CallbackData(source, type, cbNum, data);

    // Adding and sending under the same lock means the index is not sent until the data is queued.
    synchronized (fEventQueue) {
      int eventIndex = fEventQueue.add(cbData);  
      sendEventToMatlab(eventIndex);  
    }
  }
 

  /**
   * Same queue-and-signal step as executeCallback, but for arbitrary data and a caller-given event
   * ID.
   */
  public static final void createMatlabEvent(int eventID, Object data) {
    synchronized (fEventQueue) {
      int eventIndex = fEventQueue.add(data);
      NativeMatlab.sendEventToMatlab(eventIndex, eventID);  
    }
  }

  /**
   * Removes the entry, so each queued index can be read once, by this method or getCallbackData.
   */
  public static final Object getEventData(int eventIndex) {
    Object data = null;

    synchronized (fEventQueue) {
      data = fEventQueue.remove(eventIndex);
    }

    return data;
  }

  public static final CallbackData getCallbackData(int eventIndex) {
    CallbackData data;
    
      synchronized (fEventQueue) {
      data = (CallbackData)fEventQueue.remove(eventIndex);
    }
    return data;
  }

  
  public static final void addCallback(MatlabBeanInterface interf, int beanID, int cbIndex, int eventID) {
    // Reuses the instance for an event ID, so beans sharing an ID share one callback object.
    MatlabCallbackInterface mcInterface = (MatlabCallbackInterface)fCallbackInterfaces.get(new Integer(eventID));

    if (mcInterface == null) {
      mcInterface = new MatlabCallbackInterface(eventID);
      fCallbackInterfaces.put(new Integer(eventID), mcInterface);
    }

    interf.addCallback(beanID, cbIndex, mcInterface);
  }
  
  public static final void removeCallback(MatlabBeanInterface interf, int beanID, int cbIndex) {
    interf.removeCallback(beanID, cbIndex);
  }
}
