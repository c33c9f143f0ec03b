package com.mathworks.services;

/**
 * The owner of objects registered in an ObjectRegistry: the tool that can add, remove, move,
 * copy, paste, refresh and select them.
 */
public interface ObjectOwner
{
    public void add(Object[] objects, Object parent, int position);

    public void remove(Object[] objects);

    public void move(Object[] objects, Object parent, int position);

    public void copy(Object[] objects);

    public void paste(Object parent, int position);

    public void refresh(Object[] objects);

    public void setSelected(Object[] objects, boolean selected);

    public void setSelected(Object[] objects, boolean selected, boolean exclusive);
}
