package com.mathworks.ide.inspector;

import static org.junit.Assert.*;

import com.mathworks.mwt.MWLabel;

import org.junit.Test;

/** G7: the inspector shows a component's properties and its editors write them back. */
public class InspectorTest {

    private static NamedEditor find(PropertyTarget target, String name) {
        target.resetEnumeration();
        while (target.hasMoreProperties()) {
            NamedEditor e = target.nextProperty();
            if (e != null && name.equals(e.getName()))
                return e;
        }
        return null;
    }

    @Test
    public void editsPropertyOfInspectedBean() throws Exception {
        MWLabel label = new MWLabel("old");
        Inspector.inspectObject(label);
        PropertyViewList list = (PropertyViewList)Inspector.getInspector().getPropertyView().getComponent(0);
        long end = System.currentTimeMillis() + 5000;
        while ((list.getTarget() == null || list.getTarget().getObjects()[0] != label)
               && System.currentTimeMillis() < end)
            Thread.sleep(50);
        NamedEditor text = find(list.getTarget(), "text");
        assertNotNull(text);
        assertEquals("old", text.getEditor().getAsText());
        text.getEditor().setAsText("new");
        assertEquals("new", label.getText());
        Inspector.getInspector().closeWindow();
        assertFalse(Inspector.isInspectorOpen());
    }
}
