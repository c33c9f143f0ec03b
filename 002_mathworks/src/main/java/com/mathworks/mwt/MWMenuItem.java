/*
 * Wraps one AWT menu item for an MWT menu, building it lazily on first request. When the state
 * flag is false the item is a plain MenuItemImpl, and when it is true the item is a
 * CheckboxMenuItemImpl. Label, enabled, key and state changes apply at once on the AWT event queue
 * thread. On any other thread they queue an action code through awtDeferAction, and deferredAction
 * later replays that code. A user selection reaches menuAction, which can flip the state and
 * rebuild the item, then sends getCommand() to the target.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

public class MWMenuItem extends MWMenuComponent
{
    /**
     * When true, buildMenuItem creates a checked CheckboxMenuItemImpl, so changing it changes the
     * class of the item.
     */
    private boolean fState;
    /**
     * When true, each selection inverts fState and rebuilds the item through toggleImpl.
     */
    private boolean fToggle;
    /**
     * Holds the key code in the low 24 bits, and bit 0x1000000 marks shift. Zero means no
     * shortcut.
     */
    private int fKey;
    /**
     * Stays null until getImpl is called, and toggleImpl replaces it with a new object.
     */
    MenuItem fItem;

    // action codes for deferred AWT method calls
    private final static int SETKEY = 9;
    /**
     * SETSTATE and SETKEY are passed to awtDeferAction and matched in deferredAction, next to the
     * literal codes used there.
     */
    private final static int SETSTATE = 10;


    /**
     * Forwards each action event from the AWT item to menuAction on its owner.
     */
    private static class MenuItemImpl extends MenuItem implements ActionListener
    {
        private MWMenuItem menuItem;

        protected MenuItemImpl(MWMenuItem item, String label)
        {
            super(label);
            menuItem = item;
            menuItem = item;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent event)
        {
            menuItem.menuAction();
        }
    }


    /**
     * Forwards each checkbox item event to menuAction, so both item kinds end up on the same path.
     */
    private static class CheckboxMenuItemImpl extends CheckboxMenuItem implements ItemListener
    {
        private MWMenuItem menuItem;

        protected CheckboxMenuItemImpl(MWMenuItem item, String label, boolean state)
        {
            super(label, state);
            menuItem = item;
            menuItem = item;
            addItemListener(this);
        }

        public void itemStateChanged(ItemEvent event)
        {
            menuItem.menuAction();
        }
    }


    public MWMenuItem(String label) { this(label, (MenuShortcut)null); }


    /**
     * For example, a shortcut of VK_S (0x53) with shift stores fKey = 0x1000053. No shortcut is
     * applied here because buildMenuItem does that when the item is created.
     */
    public MWMenuItem(String label, MenuShortcut shortcut)
    {
        super(label);

        if (shortcut != null) {
            fKey = shortcut.getKey();
            // shift modifier flag
            if (shortcut.usesShiftModifier()) fKey += 0x1000000;
        }
    }


    // key is interpreted similar to MenuShortcut(key, false)
    public MWMenuItem(String label, int key) { super(label); setKey(key); }


    /**
     * With state true, the item will be built as a checked checkbox item.
     */
    public MWMenuItem(String label, boolean state) { super(label);  fState = state; }


    /**
     * A plain MenuItem has no item events, so an ItemEvent is turned into an ActionEvent before it
     * is dispatched. When no item exists yet, the call does nothing.
     */
    public final void dispatchEvent(AWTEvent event)
    {
        if (fItem != null) {
            if (!(fItem instanceof CheckboxMenuItem) && (event instanceof ItemEvent)) {
                event = new ActionEvent(event.getSource(), ActionEvent.ACTION_FIRST, "");
            }
            fItem.dispatchEvent(event);
        }
    }


    /**
     * Each code replays the matching setter with the current field values, not the values from
     * when it was deferred, so several queued calls all apply the latest value.
     */
    void deferredAction(int action)
    {
        switch (action) {
        case 3:         restore();      break;              // restore
        // Calls set_state rather than setState, because fState already holds the new value and
        // setState would see no change and skip it.
        case SETSTATE:  set_state(fState); break;
        case 4:         setLabel(getLabel());       break;  // set label
        case SETKEY:    setKey(fKey);   break;
        // Calls set_enabled for the same reason: isEnabled() already reports the new value, so
        // setEnabled would do nothing.
        case 5:         set_enabled(isEnabled()); break;    // set enabled
        case 8:         disconnect();  break;               // disconnect
        default:    super.deferredAction(action);   break;
        }
    }


    /**
     * The inherited label keeps the full text, while the AWT item gets the stripLabel form. On
     * Windows and Unix, restore then pushes the label to the native menu.
     */
    public void setLabel(String label)
    {
        super.setLabel(label);
        if (fItem != null) {
            if (isAWTEventQueueThread()) {
                fItem.setLabel(stripLabel(label));
                if (PlatformInfo.isWindows() || PlatformInfo.isUnix()) restore();
            } else {
                awtDeferAction(4, this);
            }
        }
    }


    public void setEnabled(boolean enabled)
    {
        // Does nothing when the value is unchanged.
        if (enabled!=isEnabled()) set_enabled(enabled);
    }

    private void set_enabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (fItem != null) {
            if (isAWTEventQueueThread()) fItem.setEnabled(enabled);
            else                         awtDeferAction(5, this);
        }
    }


    // key is interpreted similar to MenuShortcut(key, false)
    public void setKey(int key)
    {
        // A key of -1 clears the shortcut by storing zero, the value buildMenuItem and
        // updateShortcut treat as having none.
        if (key == -1) {
            fKey = 0;
        } else {
            fKey = key;
        }

        if (fItem != null) {
            if (isAWTEventQueueThread()) {
                // The label is set again because on Windows stripLabel appends the accelerator
                // text, which depends on fKey.
                updateShortcut(fItem, fKey);
                // refresh the displayed label so it reflects the new accelerator
                if (PlatformInfo.isWindows() || PlatformInfo.isUnix()) {
                    fItem.setLabel(stripLabel(getLabel()));
                    restore();
                }

            } else { awtDeferAction(SETKEY, this); }
        }
    }


    // gets key as stored in MenuItem class.  It's interpreted similar to MenuShortcut(key, false)
    public int getKey() { return fKey; }


    public void setState(boolean state)
    {
        // Does nothing when the value is unchanged.
        if (state != fState) set_state(state);
    }

    private void set_state(boolean state)
    {
        // Stored before the thread check, so a deferred SETSTATE reads the new value.
        fState = state;
        if (fItem != null) {
            if (isAWTEventQueueThread()) {
                toggleImpl();
            } else {
                awtDeferAction(SETSTATE, this);
            }
        }
    }


    /**
     * An AWT item cannot change its class, so a new one is built and swapped into the parent at
     * the same index, and then the owning MWT parent is restored. Without an AWT parent, only the
     * field is replaced.
     */
    private void toggleImpl()
    {
        Menu parent = (Menu)fItem.getParent();
        if (parent != null) {
            int items = parent.getItemCount();
            for (int i = 0; i < items; i++) {
                if (parent.getItem(i) == fItem) {
                    fItem = buildMenuItem();
                    parent.remove(i);
                    parent.insert(fItem, i);
                    if (getParent() != null) getParent().restore();
                    break;
                }
            }
        } else {
            fItem = buildMenuItem();
        }
    }


    public boolean getState() { return fState; }
    public void setToggle(boolean toggle) { this.fToggle = toggle; }
    public boolean getToggle() { return fToggle; }


    /**
     * With toggle on, the state flips and the item is rebuilt. Otherwise a checked checkbox item
     * is set to checked again, because AWT flips it on click. The command is sent in both cases.
     */
    private void menuAction()
    {
        if (fToggle) {
            fState = !fState;
            toggleImpl();
        } else {
            // toggleImpl() creates a new MenuItem, so we don't do
            // this for fToggle==true.

            if (fState && fItem != null && fItem instanceof CheckboxMenuItem) {
                ((CheckboxMenuItem)fItem).setState(fState);
            }
        }

        MWCommandTarget target = getTarget();
        if (target != null) target.doCommand(getCommand());
    }


    /**
     * For example, fState true with label "Save" and fKey 0x53 gives a checked
     * CheckboxMenuItemImpl with a Ctrl+S shortcut.
     */
    private MenuItem buildMenuItem()
    {
        MenuItem item;

        if (fState) item = new CheckboxMenuItemImpl(this, stripLabel(getLabel()), fState);
        else        item = new MenuItemImpl(this, stripLabel(getLabel()));

        Font font = getFont();
        if (font != null) item.setFont(font);

        boolean enabled = isEnabled();
        // Only the disabled case is set, since a new AWT MenuItem starts out enabled.
        if (!enabled) item.setEnabled(enabled);

        if (fKey != 0) updateShortcut(item, fKey);

        return item;
    }


    /**
     * Builds the item on first use and returns the same object until toggleImpl replaces it.
     */
    MenuItem getImpl()
    {
        if (fItem == null) fItem = buildMenuItem();
        return fItem;
    }


    /**
     * The inherited disconnect runs even when the removal is deferred.
     */
    void disconnect()
    {
        if (fItem!=null) {
            if (isAWTEventQueueThread()) {
                MenuContainer container = fItem.getParent();
                if (container != null) container.remove(fItem);
            } else {
                awtDeferAction(8, this);
            }
        }
        super.disconnect();
    }


    void restore()
    {
        // Acts only once the item exists and this component has a root parent.
        if (fItem != null && getRootParent() != null) {
            if (isAWTEventQueueThread()) {
                if (PlatformInfo.getVendor() == 2) {
                    fItem.setEnabled(isEnabled());
                    if (fState && fItem instanceof CheckboxMenuItemImpl) {
                        ((CheckboxMenuItemImpl)fItem).setState(fState);
                    }
                }

                else if (PlatformInfo.isWindows() && NativeJava.nativeLibraryExists()) {
                    // Writes the AWT item's label straight into the native menu, at this
                    // component's index within its parent.
                    MWMenuComponent parent = getParent();
                    int menuHandle = parent.getPlatformHandle();
                    if (menuHandle != 0) {
                        int index = parent.getComponentIndex(this);
                        if (index != -1) {
                            NativeJava.setMenuItemLabel(menuHandle, index, fItem.getLabel());
                        }
                    }
                } else if (PlatformInfo.isUnix() && NativeJava.nativeLibraryExists()) {

                    // Filter out unfiltered mnemonic strings from labels
                    if (fItem == null || !hasPeer(fItem)) return;
                    // For example, "&Save\tCtrl+S" gives mneString "S" (the character after '&')
                    // and accString "Ctrl+S" (the text after the last tab).
                    String label  = getLabel();
                    String mneString = "";
                    String accString = "";

                    // Get Unfiltered strings
                    int mnemIndex = label.indexOf( '&' );
                    if (mnemIndex != -1 && mnemIndex+1 < label.length())  mneString = label.substring(mnemIndex+1, mnemIndex+2);
                    if (mneString == null) { mneString = ""; }

                    int accIndex = label.lastIndexOf('\t');
                    //Modifiers
                    if (accIndex != -1) {
                        accString = label.substring(accIndex+1);
                    } else {
                        if (fKey != 0) {
                            accString = accelString( fKey );
                            // accelString always starts with a tab, which is dropped here. For
                            // example, fKey 0x53 gives "\tCtrl+S", which becomes "Ctrl+S".
                            accString = accString.substring(1);
                        }
                    }
                    if (accString == null) { accString = ""; }

                    if (!hasPeer(fItem)) return;
                    NativeJava.setMenuItemThings(
                    fItem, MWUtils.stripMenuItemLabel(label), mneString, accString );
                }
            } else {
                awtDeferAction(3, this);
            }
        }
    }


    /**
     * On Windows the label is kept and the accelerator text is appended unless it already has a
     * tab, for example "Open" with fKey 0x4F becomes "Open\tCtrl+O". Other platforms use
     * MWUtils.stripMenuItemLabel.
     */
    private String stripLabel(String label)
    {
        if (PlatformInfo.isWindows()) {
            // append accelerator, if any, onto label
            if (fKey != 0 && label.lastIndexOf("\t")==-1) label += accelString(fKey);
            return label;
        }
        return MWUtils.stripMenuItemLabel(label);
    }


    /**
     * Rejects keys only when PlatformInfo.isCompaqVM() is true. Everywhere else every key is
     * accepted.
     */
    private static boolean isValidShortcut(MenuItem item, int key)
    {
        boolean valid = true;
        if (PlatformInfo.isCompaqVM()) {
            int nokey = key & 0x00FFFFFF;
            int mods = nokey - key & 0x7FFFFFFF;
            if ((nokey >= KeyEvent.VK_F1) && (key <= KeyEvent.VK_F12)) {
                valid = false;
            } else if (nokey == KeyEvent.VK_MINUS) {
                valid = false;
            } else if ((mods == 0x42000000) ||
                       (mods == 0x40000000)) {
                valid = false;
            } else if ((key & 0x4000000) != 0) {
                valid = false;
            }
        }
        return valid;
    }


    /**
     * Zero, or a key with bit 0x40000000, removes the shortcut. A rejected key leaves the existing
     * shortcut as it is. For example, 0x1000053 becomes MenuShortcut(0x53, true).
     */
    private static void updateShortcut(MenuItem item, int key)
    {
        if (item != null) {
            if (key == 0) {
                item.deleteShortcut();
            } else {
                int basekey = key & 0x00FFFFFF;
                boolean shift = (key & 0x1000000) != 0;
                if (isValidShortcut(item, key)) {
                    if ((key & 0x40000000) != 0) {
                        item.deleteShortcut();
                    } else {
                        item.setShortcut(new MenuShortcut(basekey, shift));
                    }
                }
            }
        }
    }


    /**
     * Builds tab-prefixed accelerator text such as "\tCtrl+F5" for VK_F5 with no modifier bits.
     * The function-key branch compares all the high bits, while the other branch masks off the top
     * bit first. For example, 0x8000000 plus a key gives "\tAlt+" followed by the key name.
     */
    private static String accelString(int key)
    {
        // nokey is key without modifiers.
        int nokey = key & 0x00FFFFFF;
        // Compute modifier prefix
        String modString;
        if ((nokey >= KeyEvent.VK_F1) && (nokey <= KeyEvent.VK_F12)) {
            switch ((key - nokey)) {
            case 0:
                modString = "\tCtrl+";         break;
            case 0x81000000:
                modString = "\tShift+";        break;
            case 0x80000000:
                modString = "\t";              break;
            case 0x1000000:
                modString = "\tCtrl+Shift+";    break;
            default:
                modString = "\t"; break;
            }
        } else {
            int modifiers = (key - nokey) & 0x7FFFFFFF;
            switch (modifiers) {
            case 0:
                modString = "\tCtrl+";         break;
            case 0x8000000:
                modString = "\tAlt+";          break;
            case 0x1000000:
                modString = "\tCtrl+Shift+";   break;
            case 0x40000000:
                modString = "\tCtrl+X ";       break;
            case 0x42000000:
                modString = "\tCtrl+X Ctrl+"; break;
            case 0x4000000:
                modString = "\tMeta+";         break;
            default:
                modString = "\t";              break;
            }
        }

        // Get the key name
        String keystring;
        // Both codes are shown as "Minus". Every other code uses KeyEvent.getKeyText.
        switch (nokey) {
        case KeyEvent.VK_MINUS:
        case 189:
            keystring = "Minus";
            break;
        default:
            keystring = KeyEvent.getKeyText(nokey);
        }

        return modString + keystring;
    }

}
