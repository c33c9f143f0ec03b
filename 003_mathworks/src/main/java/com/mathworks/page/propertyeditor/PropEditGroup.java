package com.mathworks.page.propertyeditor;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyPair;

/**
 * A panel of property widgets and sub-groups. The changers added to it are kept in its
 * PropertyChangerList, which has this group as broker; the group itself is a changer of the
 * broker it is inserted into and passes the changes of its widgets up to it.
 */
public class PropEditGroup extends PropEditPanel implements PropertyChangerBroker
{
    private PropertyChangerList fChangers = new PropertyChangerList(this);
    private HGHandle[] fHandle;

    public PropEditGroup()
    {
        super();
        fChangers.setBroker(this);
    }

    public PropertyChangerList getPropertyChangerList()
    {
        return fChangers;
    }

    public void clearPropertyChangerList()
    {
        fChangers.clear();
    }

    public void insert(PropertyChanger changer)
    {
        fChangers.insert(changer);
    }

    public void initialize()
    {
        fChangers.initialize();
    }

    /**
     * Shows the values in every changer of the group except the list's exclude item.
     */
    public void initialize(PropertyPair values)
    {
        fChangers.initializeExclude(values);
    }

    /**
     * Reads the current values of the objects and shows them.
     */
    public void updatePanel()
    {
        try {
            PropertyPair values = new PropertyPair(getHandle());
            values.mtPopulate();
            initialize(values);
        } catch (Exception e) {
            setStatusText(e.getMessage());
        }
    }

    public void setHandle(HGHandle handle)
    {
        setHandle(new HGHandle[] { handle });
    }

    public void setHandle(HGHandle[] handles)
    {
        fHandle = handles;
        fChangers.setHandle(handles);
    }

    /**
     * The handles set on this group; until some are set, those of its broker.
     */
    public HGHandle[] getHandle()
    {
        if (fHandle != null)
            return fHandle;
        if (getBroker() != null)
            return getBroker().getHandle();
        return new HGHandle[0];
    }

    public String getPropertyChangerListKey()
    {
        return getClass().getName();
    }

    public void propertyChanged(PropertyPair values)
    {
        if (getBroker() != null)
            getBroker().propertyChanged(values);
    }

    public void propertyActionPerformed(MLEval action)
    {
        if (getBroker() != null)
            getBroker().propertyActionPerformed(action);
    }

    public void propertyActionPerformed(MLEval action, PropertyPair values)
    {
        if (getBroker() != null)
            getBroker().propertyActionPerformed(action, values);
    }

    public void setStatusText()
    {
        if (getBroker() != null)
            getBroker().setStatusText();
    }

    public void setStatusText(String text)
    {
        if (getBroker() != null)
            getBroker().setStatusText(text);
    }

    public void setCommandEnabled(int commandId, boolean enabled)
    {
        if (getBroker() != null)
            getBroker().setCommandEnabled(commandId, enabled);
    }
}
