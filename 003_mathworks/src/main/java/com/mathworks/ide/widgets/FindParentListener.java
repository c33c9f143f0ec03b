/*
 * Callbacks registered through a FindClientInterface's add/removeFindParentListener that receive
 * its focus, docking and closing changes, plus a search string to set.
 */
package com.mathworks.ide.widgets;

public interface FindParentListener {
  public void focusGained(FindClientInterface client);
  public void docked(FindClientInterface client);
  public void undocked(FindClientInterface client);
  public void closing(FindClientInterface client);
  public void setSearchString(String s);
}
