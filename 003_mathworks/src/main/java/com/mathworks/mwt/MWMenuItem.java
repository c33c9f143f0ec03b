/*
 * Wraps an AWT MenuItem or CheckboxMenuItem behind a menu model that keeps the label, enabled
 * flag, accelerator key and check state in fields, and builds the AWT item lazily through getImpl.
 * Each setter updates its field first. It then changes the AWT item directly when running on the
 * AWT event queue thread, or queues an action code through awtDeferAction, which comes back
 * through deferredAction to repeat the step on that thread. A click reaches menuAction through the
 * inner listener classes; menuAction may flip the state, swap the AWT item between plain and
 * checkbox kinds in place, and send the command to the target. Accelerators are held as an int
 * whose low 24 bits are the key code and whose high bits carry modifier flags.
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

public class MWMenuItem extends MWMenuComponent {
    /**
     * Action codes passed to awtDeferAction; deferredAction also handles codes 3, 4, 5 and 8,
     * which map to restore, setLabel, set_enabled and disconnect.
     */
    private static final int SETKEY = 9;
    private static final int SETSTATE = 10;

    /**
     * Accelerator value: the key code is in the low 24 bits, 0x01000000 marks Shift, and 0 means
     * no accelerator.
     */
    private int fKey;
    /**
     * Check state; while true, the AWT item is built as a checkbox item, otherwise as a plain
     * item.
     */
    private boolean fState;
    /**
     * When true, each click flips fState and rebuilds the AWT item.
     */
    private boolean fToggle;
    /**
     * AWT item, null until getImpl builds it; the setters skip AWT work while it is null, and the
     * field values are applied when it is built.
     */
    MenuItem fItem;

    /**
     * Plain AWT item that listens to its own action events and forwards each one to the owning
     * wrapper's menuAction.
     */
    private static class MenuItemImpl extends MenuItem implements ActionListener {
        private MWMenuItem owner;

        protected MenuItemImpl(MWMenuItem owner, String label) {
            super(label);
            this.owner = owner;
            this.owner = owner;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            owner.menuAction();
        }
    }

    /**
     * Checkbox AWT item that forwards each item state change to menuAction, so the owner decides
     * the resulting check state.
     */
    private static class CheckboxMenuItemImpl extends CheckboxMenuItem implements ItemListener {
        private MWMenuItem owner;

        protected CheckboxMenuItemImpl(MWMenuItem owner, String label, boolean state) {
            super(label, state);
            this.owner = owner;
            this.owner = owner;
            addItemListener(this);
        }

        public void itemStateChanged(ItemEvent e) {
            owner.menuAction();
        }
    }

    /**
     * Creates menu item with no MenuShortcut setup. @param label item label.
     */
    public MWMenuItem(String label) {
        this(label, null);
    }

    /**
     * Creates menu item. @param label item label. @param shortcut MenuShortcut object.
     */
    public MWMenuItem(String label, MenuShortcut shortcut) {
        // Example: a shortcut on S with Shift stores fKey = VK_S + 0x01000000; the field is set
        // directly rather than through setKey.
        super(label);
        if (shortcut != null) {
            fKey = shortcut.getKey();
            if (shortcut.usesShiftModifier())
                fKey += 0x01000000;
        }
    }

    /**
     * @param label java.lang.String
     */
    public MWMenuItem(String label, int key) {
        super(label);
        // Passing -1 leaves the item without an accelerator, because setKey maps -1 to 0.
        setKey(key);
    }

    /**
     * Creates menu item with an initial state. @param label item label. @param state initial
     * state.
     */
    public MWMenuItem(String label, boolean state) {
        super(label);
        // A true state means the first AWT item built will be a checkbox item.
        this.fState = state;
    }

    /**
     * Dispatches an event to the menu item. Unless the item is a checkbox item, an ItemEvent is
     * turned into an ActionEvent first.
     */
    public final void dispatchEvent(AWTEvent e) {
        // Without an AWT item the event is dropped. An ItemEvent sent to a plain item is rewritten
        // as an ACTION_PERFORMED event with an empty command, so it reaches menuAction through
        // MenuItemImpl's action listener.
        if (fItem != null) {
            if (!(fItem instanceof CheckboxMenuItem) && (e instanceof ItemEvent))
                e = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "");
            fItem.dispatchEvent(e);
        }
    }

    /**
     * Performs an action that was deferred to the AWT event queue thread. Actions not handled
     * here are passed to the superclass.
     */
    void deferredAction(int action) {
        // Each case repeats the public step using the current field values, so a deferred call
        // applies whatever value is latest when the queue runs it.
        switch (action) {
            case SETKEY:
                setKey(fKey);
                break;
            case SETSTATE:
                set_state(fState);
                break;
            case 3:
                restore();
                break;
            case 4:
                setLabel(getLabel());
                break;
            case 5:
                set_enabled(isEnabled());
                break;
            case 8:
                disconnect();
                break;
            default:
                super.deferredAction(action);
        }
    }

    /**
     * set menu item label. @param str label String.
     */
    public void setLabel(String str) {
        super.setLabel(str);
        if (fItem != null) {
            // On Windows and Unix, restore runs after the AWT label changes so that the native
            // menu state follows the new label.
            if (MWMenuComponent.isAWTEventQueueThread()) {
                fItem.setLabel(stripLabel(str));
                if (PlatformInfo.isWindows() || PlatformInfo.isUnix())
                    restore();
            } else
                MWMenuComponent.awtDeferAction(4, this);
        }
    }

    /**
     * Enables or disables the menu item. @param b If <code>true</code> menu item will be
     * enabled, else disabled.
     */
    public void setEnabled(boolean b) {
        // Does nothing when the flag is unchanged; deferredAction calls set_enabled directly
        // instead.
        if (b != isEnabled())
            set_enabled(b);
    }

    private void set_enabled(boolean b) {
        // The model flag is set first, so a deferred call can read the value back later through
        // isEnabled.
        super.setEnabled(b);
        if (fItem != null)
            if (MWMenuComponent.isAWTEventQueueThread())
                fItem.setEnabled(b);
            else
                MWMenuComponent.awtDeferAction(5, this);
    }

    /**
     * Sets up the menu item's accelerator key.@param key <code>KeyEvent</code>virtual key
     * code.
     */

    public void setKey(int key) {
        if (key == -1) // -1 means no accelerator
            fKey = 0;
        else
            fKey = key;

        // The label is rebuilt after the shortcut changes, because on Windows stripLabel puts the
        // accelerator text into the label.
        if (fItem != null)
            if (MWMenuComponent.isAWTEventQueueThread()) {
                updateShortcut(fItem, fKey);
                if (PlatformInfo.isWindows() || PlatformInfo.isUnix()) {
                    fItem.setLabel(stripLabel(getLabel()));
                    restore();
                }
            } else
                MWMenuComponent.awtDeferAction(SETKEY, this);
    }

    public int getKey() {
        return fKey;
    }

    /**
     * 'Select' member item. @param s <code>boolean<code> value.
     */
    public void setState(boolean s) {
        // As in setEnabled, an unchanged state does nothing.
        if (s != fState)
            set_state(s);
    }

    private void set_state(boolean b) {
        fState = b;
        if (fItem != null)
            if (MWMenuComponent.isAWTEventQueueThread())
                toggleImpl();
            else
                MWMenuComponent.awtDeferAction(SETSTATE, this);
    }

    /**
     * The item kind depends on fState, so a state change replaces the AWT item rather than
     * altering it. When the item sits in a menu, it is found by identity, removed, and the new
     * item is inserted at the same index so the item order holds; the parent's restore then
     * re-applies native state. If the item is not found in the menu, fItem stays unchanged.
     */
    private void toggleImpl() {
        Menu menu = (Menu) fItem.getParent();
        if (menu != null) { // installed, switch in place in the menu.
            int nItems = menu.getItemCount();
            for (int i = 0; i < nItems; i++)
                if (menu.getItem(i) == fItem) {
                    fItem = buildMenuItem();
                    menu.remove(i);
                    menu.insert(fItem, i);
                    if (getParent() != null)
                        getParent().restore();
                    break;
                }
        } else // uninstalled; just change impl
            fItem = buildMenuItem();
    }

    /**
     * Determines if the menu item is a 'selected' or 'deselected' menu.
     */
    public boolean getState() {
        return fState;
    }

    /**
     * 'toogle mode' method. fToggle value decides the action when a click occurs.@param b value
     * 'true' means the menu switches between selected or deselected mode when a click occurs.
     */
    public void setToggle(boolean b) {
        fToggle = b;
    }

    /**
     * Query 'toggle mode' value.@return <code>boolean </code> value.
     */
    public boolean getToggle() {
        return fToggle;
    }

    /**
     * With toggle on, a click flips the state and rebuilds the item; for example, an unchecked
     * plain item becomes a checked checkbox item. With toggle off and the state true, AWT's own
     * flip of the checkbox is undone by setting it back to true. In both modes the command then
     * goes to the target, if there is one.
     */
    private void menuAction() {
        if (fToggle) {
            fState = !fState;
            toggleImpl();
        } else if (fState) {
            // No auto toggle mode: keep a selected checkbox item selected.
            if (fItem != null && fItem instanceof CheckboxMenuItem)
                ((CheckboxMenuItem) fItem).setState(fState);
        }
        MWCommandTarget target = getTarget();
        if (target != null)
            target.doCommand(getCommand());
    }

    /**
     * Copies the model's label, font, enabled flag and accelerator onto a new AWT item; the kind
     * follows fState, so a false state gives a plain item with no check mark.
     */
    private MenuItem buildMenuItem() {
        MenuItem ret;
        if (fState)
            ret = new CheckboxMenuItemImpl(this, stripLabel(getLabel()), fState);
        else
            ret = new MenuItemImpl(this, stripLabel(getLabel()));
        Font myFont = getFont();
        if (myFont != null)
            ret.setFont(myFont);
        boolean isEnabled = isEnabled();
        if (!isEnabled)
            ret.setEnabled(isEnabled);
        if (fKey != 0)
            updateShortcut(ret, fKey);
        return ret;
    }

    /**
     * Builds the AWT item the first time it is asked for; later calls return the same object until
     * toggleImpl replaces it.
     */
    MenuItem getImpl() {
        if (fItem == null)
            fItem = buildMenuItem();
        return fItem;
    }

    /**
     * Removes the AWT item from its AWT parent on the event thread, or defers the removal with
     * code 8; in both cases the superclass disconnect runs right away.
     */
    void disconnect() {
        if (fItem != null) {
            if (MWMenuComponent.isAWTEventQueueThread()) {
                MenuContainer parent = fItem.getParent();
                if (parent != null)
                    parent.remove(fItem);
            } else
                MWMenuComponent.awtDeferAction(8, this);
        }
        super.disconnect();
    }

    void restore() {
        // Nothing to do until there is an AWT item and the component is attached to a root parent.
        if (fItem != null && getRootParent() != null) {
            if (MWMenuComponent.isAWTEventQueueThread()) {
                if (PlatformInfo.getVendor() == 2) {
                    fItem.setEnabled(isEnabled());
                    if (fState && fItem instanceof CheckboxMenuItemImpl)
                        ((CheckboxMenuItemImpl) fItem).setState(fState);
                } else if (PlatformInfo.isWindows() && NativeJava.nativeLibraryExists()) {
                    // On Windows with the native library, the label is written straight to the
                    // native menu using the parent's handle and this item's index; a zero handle
                    // or an index of -1 skips the write.
                    MWMenuComponent parent = getParent();
                    int menuPeer = parent.getPlatformHandle();
                    if (menuPeer != 0) {
                        int item = parent.getComponentIndex(this);
                        if (item != -1)
                            NativeJava.setMenuItemLabel(menuPeer, item, fItem.getLabel());
                    }
                } else if (PlatformInfo.isXWindows() && NativeJava.nativeLibraryExists()
                        && fItem != null && hasPeer(fItem)) {

                    // Example: the label "Sa&ve\tCtrl+S" gives the mnemonic "v" and the
                    // accelerator "Ctrl+S". When the label has no tab, the accelerator comes from
                    // fKey through accelString, and substring(1) drops its leading tab.
                    String label = getLabel();
                    String mnemonic = ""; /* indicate no mnemonic */
                    String accel = ""; /* indicate no accelerator */

                    // Extract mnemonic from label
                    int index = label.indexOf('&');
                    if (index != -1 && index + 1 < label.length())
                        mnemonic = label.substring(index + 1, index + 2);
                    if (mnemonic == null)
                        mnemonic = ""; /* indicate no mnemonic */

                    // Extract accelerator from label
                    index = label.lastIndexOf('\t');
                    if (index != -1)
                        accel = label.substring(index + 1);
                    // Use internal info only if no accelerator in the label
                    else if (fKey != 0) {
                        String keyName = accelString(fKey);
                        accel = keyName.substring(1);
                    }
                    if (accel == null)
                        accel = ""; /* indicate no accelerator */

                    if (hasPeer(fItem)) {
                        // The tree lock and then the shared menu lock are held around the native
                        // call.
                        synchronized (getTreeLock()) {
                            synchronized (MWMenu.sAwtLock) {
                                NativeJava.setMenuItemThings(fItem,
                                        MWUtils.stripMenuItemLabel(label), mnemonic, accel);
                            }
                        }
                    }
                }
            } else
                MWMenuComponent.awtDeferAction(3, this);
        }
    }

    /**
     * On Windows, the accelerator text is appended after a tab unless the label already has one;
     * for example, "Save" with fKey = VK_S becomes "Save\tCtrl+S". On other platforms the label
     * goes through MWUtils.stripMenuItemLabel.
     */
    private String stripLabel(String str) {
        if (PlatformInfo.isWindows()) {
            if (fKey != 0 && str.lastIndexOf("\t") == -1)
                str = str + accelString(fKey);
            return str;
        } else {
            return MWUtils.stripMenuItemLabel(str);
        }
    }

    /**
     * Decides whether a key may become an AWT MenuShortcut. On the Mac, a key carrying any bit of
     * 0x8a000000, or the Delete key, is rejected; on the Compaq VM, further keys such as Minus are
     * rejected.
     */
    private static boolean isValidShortcut(MenuItem item, int key) {
        boolean ret = true;
        if (PlatformInfo.isMacintosh()) {
            int mods = key & 0x8a000000;
            if (mods != 0) // modifiers not usable as shortcuts here
                ret = false;
            int tmp = key & 0x00ffffff;
            if ((tmp >= KeyEvent.VK_F1 && key <= KeyEvent.VK_F12) || tmp == KeyEvent.VK_DELETE)
                ret = false;
        }
        if (PlatformInfo.isCompaqVM()) {
            int base = key & 0x00ffffff;
            int mods = (base - key) & 0x7fffffff;
            // function keys
            if (base >= KeyEvent.VK_F1 && key <= KeyEvent.VK_F12)
                ret = false;
            // minus key
            else if (base == KeyEvent.VK_MINUS)
                ret = false;
            // no two-character accelerators
            else if (mods != 0x42000000 && mods != 0x40000000) {
                if ((key & 0x4000000) != 0)
                    ret = false;
            } else
                ret = false;
        }
        return ret;
    }

    /**
     * Key 0 clears the shortcut. A valid key with the 0x40000000 bit also clears it, since
     * accelString shows such keys in the two-stroke Ctrl+X forms. Any other valid key becomes a
     * MenuShortcut built from the low 24 bits and the Shift flag. An invalid key clears the
     * shortcut on the Mac and leaves it as it is elsewhere.
     */
    private static void updateShortcut(MenuItem item, int key) {
        if (item != null) {
            if (key != 0) {
                int base = key & 0x00ffffff;
                boolean shift = (key & 0x01000000) != 0;
                if (isValidShortcut(item, key)) {
                    if ((key & 0x40000000) != 0)
                        item.deleteShortcut();
                    else {
                        MenuShortcut shrt = new MenuShortcut(base, shift);
                        item.setShortcut(shrt);
                    }
                } else if (PlatformInfo.isMacintosh())
                    item.deleteShortcut();
            } else
                item.deleteShortcut();
        }
    }

    /**
     * Builds the tab-prefixed accelerator text for a label. For function keys and Delete the
     * modifiers are read unmasked, so no modifier shows Ctrl+ and 0x81000000 shows Shift+; for
     * other keys the top bit is masked off first. Example: VK_S + 0x01000000 gives mods 0x01000000
     * and returns "\tCtrl+Shift+S".
     */
    private static String accelString(int key) {
        String modKey = "\t";
        int base = key & 0x00ffffff;

        if (base >= KeyEvent.VK_F1 && base <= KeyEvent.VK_F12 || base == KeyEvent.VK_DELETE) {
            int mods = key - base;
            switch (mods) {
            case 0x81000000:
                modKey = "\tShift+";
                break;
            case 0:
                modKey = "\tCtrl+";
                break;
            case 0x01000000:
                modKey = "\tCtrl+Shift+";
                break;
            case 0x80000000:
            default:
                modKey = "\t";

            }
        } else {
            int mods = (key - base) & 0x7fffffff;
            switch (mods) {
            case 0x08000000:
                modKey = "\tAlt+";
                break;
            case 0:
                modKey = "\tCtrl+";
                break;
            case 0x01000000:
                modKey = "\tCtrl+Shift+";
                break;
            case 0x04000000:
                modKey = "\tMeta+";
                break;
            case 0x40000000:
                modKey = "\tCtrl+X ";
                break;
            case 0x42000000:
                modKey = "\tCtrl+X Ctrl+";
                break;
            default:
                modKey = "\t";
            }
        }
        String mkey;
        // Both VK_MINUS and code 189 are shown as "Minus" instead of the key text.
        switch (base) {
        case KeyEvent.VK_MINUS:
        case 189:
            mkey = "Minus";
            break;
        default:
            mkey = KeyEvent.getKeyText(base);

        }
        return modKey + mkey;
    }
}
