package com.mathworks.toolbox.matlab.iofun;

import java.util.ResourceBundle;

/**
 * The strings of the HDF import tool, from the bundle
 * com.mathworks.toolbox.matlab.iofun.resources.RES_hdf.
 */
class hdfResourceBundle
{
    private static ResourceBundle sBundle =
        ResourceBundle.getBundle("com.mathworks.toolbox.matlab.iofun.resources.RES_hdf");

    private hdfResourceBundle() { }

    static String getString(String key)
    {
        return sBundle.getString(key);
    }
}
