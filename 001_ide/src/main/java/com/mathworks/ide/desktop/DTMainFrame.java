/*
 * Builds the desktop's main frame: an external frame with a toolbar of Cut, Copy, Paste, Undo and
 * Redo buttons. Those buttons are wired to the command center of whichever client is active.
 * Closing this frame shuts down the desktop, command 2000 restores the default desktop layout, and
 * the frame stays alive when its last client leaves. On each active-client change, the buttons are
 * detached from the previous client's command center, disabled, and then attached to the new
 * client's center for each command it has.
 */
package com.mathworks.ide.desktop;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWToolbar;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandCenterOwner;

import java.awt.Component;
import java.awt.Container;
import java.util.ResourceBundle;

public class DTMainFrame extends DTExternalFrame {

    private static ResourceBundle sRes =
            ResourceBundle.getBundle("com.mathworks.ide.desktop.resources.RES_Desktop");

    /**
     * Field initializers run after the DTExternalFrame constructor, so the toolbar and buttons are
     * still null during that constructor. The button fields below have no initializers, so the
     * values createToolbar sets here are kept.
     */
    protected MWToolbar fToolbar = createToolbar();
    protected MWButton fCutButton;
    protected MWButton fCopyButton;
    protected MWButton fPasteButton;
    protected MWButton fUndoButton;
    protected MWButton fRedoButton;
    /**
     * The command center of the current active client, not the frame's own fCenter. It is null
     * when the active client's component does not own a command center.
     */
    protected MWCommandCenter fCommandCenter;

    public DTMainFrame(Desktop desktop, String name) {
        super(desktop, name);

        ((Container) fDeskPanel).add(fToolbar, "North");

        fDTContainer.setContainerID(0);
    }

    /**
     * Returning false keeps the main frame alive after its last client leaves; the base class
     * disposes itself instead.
     */
    public boolean destroyOnLastClient() {
        return false;
    }

    public void shutdownFrame() {
    }

    protected void addDragListener() {
    }

    /**
     * Client titles are not copied into the main frame's title bar.
     */
    public void updateClientTitle(String title) {

    }


    /**
     * Closing the main frame shuts down the whole desktop, and the desktop's result is returned.
     */
    public int closeWindow() {
        return fDesktop.shutdownDesktop();
    }

    public void doCommand(int commandId) {
        if (fCenter.getCommandEnabled(commandId)) {
            switch (commandId) {
                // The enabled check above guards this case; other commands go to the base class,
                // which checks again.
                case 2000:
                    fDesktop.setDefaultDesktop();
                    return;
                default:
                    super.doCommand(commandId);

            }
        }
    }

    public void activeClientChanged(DTClient client) {
        // The base class rebuilds the menu bar first; the toolbar is rewired only when the client
        // is not null.
        super.activeClientChanged(client);
        if (client != null) {
            MWCommandCenterOwner owner = null;
            if (fCommandCenter != null) {
                // Each hasCommand check mirrors the check used when attaching, so only command
                // sources that were added are removed.
                if (fCommandCenter.hasCommand(900))
                    fCommandCenter.removeCommandSource(fCutButton, 900);
                if (fCommandCenter.hasCommand(910))
                    fCommandCenter.removeCommandSource(fCopyButton, 910);
                if (fCommandCenter.hasCommand(920))
                    fCommandCenter.removeCommandSource(fPasteButton, 920);
                if (fCommandCenter.hasCommand(800))
                    fCommandCenter.removeCommandSource(fUndoButton, 800);
                if (fCommandCenter.hasCommand(810))
                    fCommandCenter.removeCommandSource(fRedoButton, 810);
            }
            // Disable all five buttons, so a button whose command the new client lacks stays
            // disabled.
            fCutButton.setEnabled(false);
            fCopyButton.setEnabled(false);
            fPasteButton.setEnabled(false);
            fUndoButton.setEnabled(false);
            fRedoButton.setEnabled(false);
            // Enable the commands of the active client
            fCommandCenter = null;
            Component comp = client.getClientComponent();
            if (comp != null && comp instanceof MWCommandCenterOwner) {
                owner = (MWCommandCenterOwner) comp;
                fCommandCenter = owner.getCommandCenter();
                if (fCommandCenter.hasCommand(900))
                    fCommandCenter.addCommandSource(fCutButton, 900);
                if (fCommandCenter.hasCommand(910))
                    fCommandCenter.addCommandSource(fCopyButton, 910);
                if (fCommandCenter.hasCommand(920))
                    fCommandCenter.addCommandSource(fPasteButton, 920);
                if (fCommandCenter.hasCommand(800))
                    fCommandCenter.addCommandSource(fUndoButton, 800);
                if (fCommandCenter.hasCommand(810))
                    fCommandCenter.addCommandSource(fRedoButton, 810);

            }

        }
    }

    /**
     * Each button gets an icon, the command ID used by activeClientChanged and DTMenu's
     * accelerator table, and a label from the resource bundle. Every button starts disabled until
     * a client's command center claims it.
     */
    protected MWToolbar createToolbar() {
        MWToolbar toolbar = new MWToolbar();
        fCutButton = toolbar.addImageButton("/com/mathworks/mwt/resources/cut.gif",
                900, sRes.getString("toolbar.Cut"));
        fCutButton.setEnabled(false);
        fCopyButton = toolbar.addImageButton("/com/mathworks/mwt/resources/copy.gif",
                910, sRes.getString("toolbar.Copy"));
        fCopyButton.setEnabled(false);
        fPasteButton = toolbar.addImageButton("/com/mathworks/mwt/resources/paste.gif",
                920, sRes.getString("toolbar.Paste"));
        fPasteButton.setEnabled(false);
        fUndoButton = toolbar.addImageButton("/com/mathworks/mwt/resources/undo.gif",
                800, sRes.getString("toolbar.Undo"));
        fUndoButton.setEnabled(false);
        fRedoButton = toolbar.addImageButton("/com/mathworks/mwt/resources/redo.gif",
                810, sRes.getString("toolbar.Redo"));
        fRedoButton.setEnabled(false);
        return toolbar;
    }
}
