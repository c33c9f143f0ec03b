package com.mathworks.mwswing.desktop;

import com.mathworks.mwt.MWCheckboxMenuItem;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWMenuComponent;
import com.mathworks.mwt.MWMenuItem;
import com.mathworks.mwt.MWMenuSeparator;
import com.mathworks.mwt.command.MWCommandCenter;

import java.awt.event.KeyEvent;

/**
 *
 * DTMenu:  an MWMenu whose items are ordered by command ID.
 *
 *
 */
public class DTMenu extends MWMenu
{
  private MWCommandCenter fCenter;


  public DTMenu(String label, MWCommandCenter mwCC)
  {
    super(label, mwCC);

    fCenter = mwCC;
  }

  public MWMenuItem addMenuItem(MWCommandCenter mwCC, int command)
  {
    return addMenuItem(mwCC, "obsolete", command, getKbdAcc(command));
  }

  public MWMenuItem addMenuItem(MWCommandCenter mwCC, int command, int key)
  {
    return addMenuItem(mwCC, "obsolete", command, key);
  }


  public MWMenuItem addMenuItem(String label, int command)
  {
    return addMenuItem(null, label, command, getKbdAcc(command));
  }

  MWMenuItem addMenuItem(MWCommandCenter mwCC, String label, int command)
  {
    return addMenuItem(mwCC, label, command, getKbdAcc(command));
  }


  public MWMenuItem addMenuItem(String label, int command, int key)
  {
    return addMenuItem(null, label, command, key);
  }


  void addCheckboxMenuItem(MWCheckboxMenuItem mwcmi, int command)
  {
    addCheckboxMenuItem(null, mwcmi, command);
  }

  void addCheckboxMenuItem(MWCommandCenter xMWCC, MWCheckboxMenuItem mwcmi,
                           int command)
  {
    // Unlike addMenuItem, an item with the same command is not replaced, and nothing is registered
    // with a command center.
    int posInMenu = 0;

    while (posInMenu < getItemCount() &&
           getItem(posInMenu).getCommand() < command)
      posInMenu++;

    insert(mwcmi, posInMenu);
  }

  /*
   * Adds a menu item for the command, or relabels an existing item with the
   * same command, and registers it as a command source.
   */
  MWMenuItem addMenuItem(MWCommandCenter mwCC, String label, int command,
                         int key)
  {
    MWMenuItem item;


    // A key of -1, which getKbdAcc returns for unmapped commands, means no accelerator.
    if (key == -1)
      item = new MWMenuItem(label);
    else
      item = new MWMenuItem(label, key);

    /*
     * findPosInMenu will return the position of the first menu item that has
     * the same command as the one we're trying to add, or it will return the
     * position of the first menu item that places us right before.
     */
    int  findPosInMenu = findPosInMenu(command);
    boolean bReplace   = false;


    // The bounds check lets a command larger than all others append at the end.
    if (findPosInMenu < getItemCount() &&
        getItem(findPosInMenu).getCommand() == command)
    {
      bReplace = true;
    }

    // On a match, the existing item is relabeled and reused, and the new item is dropped.
    if (bReplace)
    {
      MWMenuComponent existing = getItem(findPosInMenu);

      if (existing instanceof MWMenuItem)
      {
        MWMenuItem existingItem = (MWMenuItem) existing;
        existingItem.setLabel(label);
        existingItem.setKey(key);

        if (bReplace)
          item = existingItem;
      }
    }
    else
      insert(item, findPosInMenu);


    /*
     * Add the command source to the command center so that our CommandLink
     * components get notified.
     */
    if (mwCC == null)
      mwCC = fCenter;
    else if (fCenter.hasCommand(command))
      fCenter.removeCommandSource(item, command);


    mwCC.addCommandSource(item, command);


    return item;
  }


  /*
   * Returns the command center of this menu.
   */
  public MWCommandCenter getCommandCenter()
  {
    return fCenter;
  }


  /*
   * Inserts a submenu at the position given by the command of its first item.
   */
  public void addMenu(MWMenu mwmMore)
  {
    // An empty submenu is not inserted at all.
    if (mwmMore.getItemCount() > 0)
    {
      insert(mwmMore, findPosInMenu(mwmMore.getItem(0).getCommand()));
    }
  }


  /*
   * This answers the question "given a command, in which position in the menu
   * would it best be placed?"
   */
  private int findPosInMenu(int command)
  {
    // For commands 100, 130, 460, a command of 135 yields 2. A command above all of them yields
    // getItemCount().
    int posInMenu = 0;

    while (posInMenu < getItemCount() &&
           getCommandID(posInMenu) < command)
      posInMenu++;

    return posInMenu;
  }


  /*
   * This method looks at a particular item in a menu and returns a command
   * value.
   */
  private int getCommandID(int pos)
  {
    MWMenuComponent mwMComp;
    int commandID;


    mwMComp = getItem(pos);

    // A submenu is ranked by its first item's command, matching where addMenu placed it. An empty
    // submenu uses its own command.
    if (mwMComp instanceof MWMenu)
    {
      MWMenu mwMMore = (MWMenu) mwMComp;

      if (mwMMore.getItemCount() > 0)
        mwMComp = mwMMore.getItem(0);
    }

    commandID = mwMComp.getCommand();

    return commandID;
  }


  /*
   * This will add separators to the Menu provided that one doesn't exist and
   * that the commandIDs range from e.g. 0-49, 50-99, etc.
   */
  void autoAddSeparators()
  {
    // Groups are command / 50, so 120 is group 2 and 160 is group 3, and a separator goes between
    // them. The menu must not be empty.
    int iLastGroup, posInMenu;
    int commandID = getCommandID(0);

    iLastGroup = commandID / 50;

    posInMenu = 1; // Assume that we have at least one command.
    while (posInMenu < getItemCount())
    {
      commandID = getCommandID(posInMenu);

      if (!getItem(posInMenu - 1).getLabel().equals("-") &&
          commandID / 50 > iLastGroup)
      {
        // The post-increment steps past the new separator, so the current item is not revisited.
        insert(new MWMenuSeparator(), posInMenu++);
      }

      // The group is tracked even where no separator is added. Separators appear only where the
      // group number rises.
      iLastGroup = commandID / 50;
      posInMenu++;
    }
  }


  /**
   * Only the listed command IDs get a default accelerator. Any other ID yields -1.
   */
  private static int getKbdAcc(int command)
  {
    int key = -1;


    switch (command)
    {
      case 100: key = KeyEvent.VK_N; break;

      case 130: key = KeyEvent.VK_O; break;

      case 135: key = KeyEvent.VK_W; break;

      case 460: key = KeyEvent.VK_S; break;

      case 550: key = KeyEvent.VK_P; break;

      case 701: key = KeyEvent.VK_Q; break;

      case 800: key = KeyEvent.VK_Z; break;

      case 810: key = KeyEvent.VK_Y; break;

      case 900: key = KeyEvent.VK_X; break;

      case 910: key = KeyEvent.VK_C; break;

      case 920: key = KeyEvent.VK_V; break;

      default: break;
    }

    return key;
  }
}
