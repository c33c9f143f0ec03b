package com.mathworks.toolbox.matlab.iofun;

/**
 * One dimension of a scientific data set: its name and its number of points.
 */
class dimInfo
{
    String name;
    int size;

    dimInfo(String name, int size)
    {
        this.name = name;
        this.size = size;
    }
}
