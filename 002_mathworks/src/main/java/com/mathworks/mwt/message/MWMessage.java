package com.mathworks.mwt.message;

import java.util.Hashtable;

/**
 * A typed message with named data items, posted to a looper and delivered to a handler.
 * Adding a key that the message already holds replaces its item.
 */
public class MWMessage
{
    private int fType;
    private Hashtable fData = new Hashtable();
    private MWHandler fReplyHandler;

    public MWMessage(int type)
    {
        fType = type;
    }

    public int getType()
    {
        return fType;
    }

    public void addData(String key, Object data)
    {
        // A null item removes the key, so findData then answers null as for a missing key.
        if (data == null)
            fData.remove(key);
        else
            fData.put(key, data);
    }

    public void addInteger(String key, int value)
    {
        fData.put(key, new Integer(value));
    }

    public void addObject(String key, Object object)
    {
        addData(key, object);
    }

    /**
     * Returns the item stored under key, or null when there is none or it is not an instance
     * of c.
     */
    public Object findData(String key, Class c)
    {
        Object data = fData.get(key);
        if (data != null && c != null && !c.isInstance(data))
            return null;
        return data;
    }

    /**
     * The handler the receiver should answer to; set when the message is posted.
     */
    public MWHandler getReplyHandler()
    {
        return fReplyHandler;
    }

    void setReplyHandler(MWHandler reply)
    {
        fReplyHandler = reply;
    }
}
