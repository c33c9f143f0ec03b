/*
 * Immutable event holding an integer type code, such as MATLAB quitting or a Ctrl-C interrupt.
 */
package com.mathworks.jmi;

public class MatlabEvent {

  public static final int MATLAB_QUITTING = 1;
  public static final int MATLAB_CTRLC = 2;
  
  private int fEventType;

  public MatlabEvent(int eventType) {
    fEventType = eventType;
  } 

  public int getEventType() {
    return fEventType;
  }

}
