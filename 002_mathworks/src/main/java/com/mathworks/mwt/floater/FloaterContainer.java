/*
 * Lets a container collapse its floaters, sparing those of one owner.
 */
package com.mathworks.mwt.floater;

public interface FloaterContainer
{
    public void hideFloaters(FloaterOwner floaterOwner);
};
