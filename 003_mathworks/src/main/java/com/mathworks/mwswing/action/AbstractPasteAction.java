package com.mathworks.mwswing.action;

import com.mathworks.mwt.MWClipboardListener;
import com.mathworks.mwswing.ClipboardMonitor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * <p>Provides a standard implementation of the Paste action.
 * Subclasses must supply the code to perform the actual pasting.</p>
 */
public abstract class AbstractPasteAction extends MJAbstractAction implements MWClipboardListener
{
    private static ImageIcon sIcon;
    /**
     * One array shared by every strings-only instance through fFlavors.
     */
    private static DataFlavor[] sStringsOnly = new DataFlavor[] { DataFlavor.stringFlavor };
    protected DataFlavor[] fFlavors;

    /**
     * Sets up the Paste action for no particular flavor data.
     * Subclasses must provide their own actionPerformed implementation.
     */
    public AbstractPasteAction()
    {
        // Without flavors the action starts disabled and never listens to the clipboard.
        this((DataFlavor[])null);
    }

    /**
     * Sets up the Paste action for String, if <code>stringsOnly</code> is <code>true</code>.
     * Subclasses must provide their own actionPerformed implementation.
     */
    public AbstractPasteAction(boolean stringsOnly)
    {
        this(stringsOnly ? sStringsOnly : null);
    }

    /**
     * Sets up the Paste action for the specified flavor of data.
     * Subclasses must provide their own actionPerformed implementation.
     */
    public AbstractPasteAction(DataFlavor[] flavors)
    {
        super(MJUtilities.intlString("action.Paste"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
        if (sIcon == null)
        {
            sIcon = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/paste.gif"));
        }
        setComponentName("Paste");
        setButtonOnlyIcon(sIcon);
        fFlavors = flavors;

        // With null flavors, clipboardContentTypeChanged returns at once, so only the subclass can
        // enable the action.
        if (fFlavors == null)
        {
            setEnabled(false);
        }
        else
        {
            // On Unix the action is always enabled and never registered as a clipboard listener,
            // so clipboard contents do not change its state.
            if (PlatformInfo.isUnix())
            {
                setEnabled(true);
            }
            else
            {
                ClipboardMonitor.addListener(this);
                // Sets the initial state from the current clipboard, since the listener only
                // reports later changes.
                clipboardContentTypeChanged(ClipboardMonitor.getFlavors());
            }
        }
    }

    public void clipboardContentTypeChanged(DataFlavor[] flavors)
    {
        if (fFlavors == null)
        {
            return;
        }

        boolean enable = false;
        // Enabled only if some wanted flavor equals some clipboard flavor. A null or empty
        // clipboard list, or an empty fFlavors, disables the action.
        for (int i = 0; !enable && (flavors != null) && (i < fFlavors.length); i ++)
        {
            for (int j = 0; !enable && (j < flavors.length); j ++)
            {
                enable = fFlavors[i].equals(flavors[j]);
            }
        }

        setEnabled(enable);
    }
}
