/*
 * Holds one find or replace request, with its two strings and options value fixed at construction,
 * which is handed to a FindClientInterface's find and replace methods.
 */
package com.mathworks.ide.widgets;

import java.util.EventObject;

public class FindEvent extends EventObject
{
  private String fFindString, fReplaceString;

  private int fOptions;

  public FindEvent(FindDialog parent, String findString, String replaceString, int options)
  {
    // A null parent makes EventObject throw IllegalArgumentException.
    super(parent);
    fFindString = findString;
    fReplaceString = replaceString;
    fOptions = options;
  }

  public FindDialog getDialog()
  {
    return (FindDialog) getSource();
  }

  public String getFindString()
  {
    return fFindString;
  }

  public String getReplaceString()
  {
    return fReplaceString;
  }

  public int getOptions()
  {
    return fOptions;
  }
}
