package com.mathworks.ide.inspector;

import java.util.ResourceBundle;

/**
 * Strings of the property inspector, from its resource bundle.
 */
class PropertyViewUtils
{
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.ide.inspector.resources.RES_Inspector");

    static String getResource(String key)
    {
        return sRes.getString(key);
    }
}
