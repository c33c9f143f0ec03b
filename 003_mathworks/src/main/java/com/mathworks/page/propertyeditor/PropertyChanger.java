package com.mathworks.page.propertyeditor;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.page.utils.MLEval;
import com.mathworks.page.utils.PropertyPair;

/**
 * Something that edits properties of graphics objects: it is shown the current values
 * (initialize), knows the handles it edits, and reports its changes to its broker.
 * A changer can also take changes (propertyChanged, propertyActionPerformed) and pass them on.
 */
public interface PropertyChanger
{
    void setBroker(PropertyChangerBroker broker);

    PropertyChangerBroker getBroker();

    /** Refresh without new values. */
    void initialize();

    /** Show the values of the pair. */
    void initialize(PropertyPair values);

    void setHandle(HGHandle handle);

    void setHandle(HGHandle[] handles);

    HGHandle[] getHandle();

    /** The key under which a PropertyChangerList keeps this changer. */
    String getPropertyChangerListKey();

    /** New property values of the objects. */
    void propertyChanged(PropertyPair values);

    /** A command to run on the objects. */
    void propertyActionPerformed(MLEval action);

    /** A command to run on the objects, with the values it leaves. */
    void propertyActionPerformed(MLEval action, PropertyPair values);

    void setStatusText();

    void setStatusText(String text);

    void setCommandEnabled(int commandId, boolean enabled);
}
