package com.mathworks.beans.glue;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.EventObject;

/**
 * EventGlue provides a generic framework for gluing an event
 * from a source to a method on a target.  Subclasses define the specialized
 * classes of glue depending on the event type.  The target method must
 * return void and take either no parameter or a single int, boolean,
 * double or other parameter.  For any other parameter type the event
 * itself is passed to the method.
 * 
 */
public abstract class EventGlue implements Serializable {
    
    /**
     * Stored in fParameterType, serialized with the glue and given to buildGlue as parameterType;
     * renumbering changes the meaning of saved glue.
     */
    private static final int kVoidType = 1;
    private static final int kIntegerType = 2;
    private static final int kEventType = 3;
    private static final int kBooleanType = 4;
    private static final int kDoubleType = 5;
    
    /**
     * these constants define the legal values for the returned
     * type from getGlueType()
     */
    protected static final int kActionGlue = 1;
    protected static final int kAdjustmentGlue = 2;
    protected static final int kDataGlue = 3;
    protected static final int kItemGlue = 4;
    
    private Object fSource;
    private Object fTarget;
    private String fMethodName;
    private int fParameterType;
    private Class fParameterClass;
    /**
     * Method is not serializable, so only the name and parameter types are kept; findMethod looks
     * the method up again on first use.
     */
    private transient Method fMethod;
    
    protected EventGlue() {}
    
    public EventGlue(Method method) {
        // Non-void methods and those with more than one parameter leave fMethodName null, so such
        // glue never invokes anything.
        if (method.getReturnType() != void.class) return;
        
        Class[] types = method.getParameterTypes();
        if (types.length == 0) {
            fParameterType = kVoidType;
        } else if (types.length != 1) {
            return;
        } else {
            if (types[0] == int.class) {
                fParameterType = kIntegerType;
            } else if (types[0] == boolean.class) {
                fParameterType = kBooleanType;
            } else if (types[0] == double.class) {
                fParameterType = kDoubleType;
            } else {
                // Any other parameter type receives the event itself; the exact class is kept for
                // the later lookup.
                fParameterType = kEventType;
                fParameterClass = types[0];
            }
        }
        fMethodName = method.getName();
        
    }
    
    public final void setTarget(Object target) {
        fTarget = target;
    }
    
    public final Object getTarget() {
        return fTarget;
    }
    
    public final void setSource(Object source) {
        fSource = source;
    }
    
    public final Object getSource() {
        return fSource;
    }
    
    public final String getMethodName() {
        return fMethodName;
    }
    
    public final int getParameterType() {
        return fParameterType;
    }
    
    public final Class getParameterClass() {
        return fParameterClass;
    }
    
    private void findMethod() {
        // Looks the method up once; after a failure fMethodName is cleared, so the lookup is not
        // retried and later events are dropped silently.
        if (fMethod == null && fMethodName != null) {
            // fTarget must be set before the first event; a null target throws here, outside the
            // try.
            Class klass = fTarget.getClass();
            Class[] paramTypes;
            if (fParameterType == kVoidType) {
                paramTypes = new Class[0];
            } else if (fParameterType == kIntegerType) {
                paramTypes = new Class[]{int.class};
            } else if (fParameterType == kBooleanType) {
                paramTypes = new Class[]{boolean.class};
            } else if (fParameterType == kDoubleType) {
                paramTypes = new Class[]{double.class};
            } else {
                paramTypes = new Class[] { fParameterClass };
            }
            try {
                // getMethod finds only public methods, inherited ones included, and needs exact
                // parameter types, so fParameterClass must match the declared type.
                fMethod = klass.getMethod(fMethodName, paramTypes);
            } catch (Exception e) {
                System.err.println("Can't locate method " + fMethodName + " in class " + klass.getName() + ":");
                fMethodName = null;
                System.err.println("    " + e);
            }
        }
    }
    
    protected final void invokeMethod(EventObject e) {
        findMethod();
        if (fMethod != null) {
            try {
                Object[] args = null;
                if (fParameterType == kVoidType) {
                    args = new Object[0];
                } else if (fParameterType == kIntegerType) {
                    args = new Object[1];
                    args[0] = getInteger(e);
                } else if (fParameterType == kBooleanType) {
                    args = new Object[1];
                    args[0] = getBoolean(e);
                } else if (fParameterType == kDoubleType) {
                    args = new Object[1];
                    args[0] = getDouble(e);
                } else {
                    // Every parameter type other than void, int, boolean or double, including
                    // unknown values given to buildGlue, receives the event.
                    args = new Object[1];
                    args[0] = e;
                }
                // Failures of the call, including exceptions thrown by the target, are logged and
                // not passed back to the event source.
                fMethod.invoke(fTarget, args);
            } catch (Exception exc) {
                System.err.println("Can't invoke method " + fMethod.getName() +
                  " on object " + fTarget + ":");
                System.err.println("    " + exc);
            }
        }
    }
    
    protected abstract Integer getInteger(EventObject event);
    protected Boolean getBoolean(EventObject event) {
        // Nonzero means true, e.g. 1 gives true and 0 false.
        return new Boolean(getInteger(event).intValue() != 0);
    }
    protected Double getDouble(EventObject event) {
        return new Double(getInteger(event).intValue());
    }
    
    /**
     * Returns a string which is the name of the event listener associated
     * with this EventGlue.  This is used in creating the listener list
     * method name, both in the add direction:
     *
     * public void add<listener name>(Listener l)
     * and the remove direction:
     * public void remove<listener name>(Listener l)
     */
    protected abstract String getListenerName();
    
    /**
     * Returns the listener class for this event glue.
     */
    protected abstract Class getListenerClass();
    
    public final void reconnect() {
        try {
            // The source must have a public add<listener name> method taking exactly the listener
            // class; failures are only printed.
            Class[] listenerArgs = new Class[] { getListenerClass() };
            java.lang.reflect.Method connectMethod =
              fSource.getClass().getMethod(("add" + getListenerName()),
              listenerArgs);
            Object[] connectArgs = new Object[] { this };
            connectMethod.invoke(fSource, connectArgs);
        } catch (Exception e) {
            System.err.println("    " + e);
        }
    }
    
    public final void disconnect() {
        try {
            // Mirrors reconnect using the remove<listener name> method.
            Class[] listenerArgs = new Class[] { getListenerClass() };
            java.lang.reflect.Method connectMethod =
              fSource.getClass().getMethod(("remove" + getListenerName()),
              listenerArgs);
            Object[] connectArgs = new Object[] { this };
            connectMethod.invoke(fSource, connectArgs);
            
        } catch (Exception e) {
            System.err.println("    " + e);
        }
    }
    
    public abstract int getGlueType();
    
    /**
     * Constructs concrete subclasses of EventGlue.
     *
     * @param glueType one of the constants defined in EventGlue that
     * specifies which subclass of EventGlue to create.
     * @param targetMethodName the name of the method on the target for this
     * glue link
     * @param parameterType one of the constants defined in EventGlue which
     * specifies whether the target method has no parameter, or a
     * single int, boolean, double or event parameter.
     * @param eventClass a hint that specifies which event class will
     * be passed as the parameter to the target method if the parameterType
     * is the constant defined for Class
     */
    public static EventGlue buildGlue(int glueType, String targetMethodName,
      int parameterType,
      Class eventClass) {
        // An unknown glueType returns null.
        EventGlue result = null;
        switch (glueType) {
            case kActionGlue:
                result = new ActionGlue();
                break;
            case kAdjustmentGlue:
                result = new AdjustmentGlue();
                break;
            case kDataGlue:
                result = new DataGlue();
                break;
            case kItemGlue:
                result = new ItemGlue();
                break;
            default:
                break;
        }
        if (result != null) {
            // Values are stored without checks; a parameterType outside the known constants is
            // handled as the event type.
            result.fMethodName = targetMethodName;
            result.fParameterType = parameterType;
            result.fParameterClass = eventClass;
        }
        return result;
    }
    
}
