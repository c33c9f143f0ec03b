package com.mathworks.mlwidgets.mlservices.scc;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandTarget;
import com.mathworks.services.FileEvent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

class SccFileListenerImpl implements SccFileListener, PrefListener {
    /**
     * Unix command ids. They share one command-center id space with the PC ids below, so all
     * values must stay distinct.
     */
    public static final int SCC_UNIX_CMD_CHECKIN = 450;

    public static final int SCC_UNIX_CMD_CHECKOUT = 451;

    public static final int SCC_UNIX_CMD_UNCHECKOUT = 452;

    public static final int SCC_PC_CMD_GET = 400;

    public static final int SCC_PC_CMD_CHECKOUT = 401;

    public static final int SCC_PC_CMD_CHECKIN = 402;

    public static final int SCC_PC_CMD_UNCHECKOUT = 403;

    public static final int SCC_PC_CMD_ADD = 404;

    public static final int SCC_PC_CMD_REMOVE = 405;

    public static final int SCC_PC_CMD_DIFF = 406;

    public static final int SCC_PC_CMD_HISTORY = 407;

    public static final int SCC_PC_CMD_PROPERTIES = 409;

    public static final int SCC_PC_CMD_OPTION = 410;

    public static final int SCC_PC_CMD_START_SCC = 411;

    /**
     * Bit flags tested against sccCapability. In this class only REMOVE, DIFF, HISTORY, PROPERTIES
     * and RUNSCC are consulted.
     */
    public static final long SCC_CAP_REMOVE = 1;

    public static final long SCC_CAP_RENAME = 2;

    public static final long SCC_CAP_DIFF = 4;

    public static final long SCC_CAP_HISTORY = 8;

    public static final long SCC_CAP_PROPERTIES = 16;

    public static final long SCC_CAP_RUNSCC = 32;

    public static final long SCC_CAP_GETCOMMANDOPTIONS = 64;

    public static final long SCC_CAP_QUERYINFO = 128;

    public static final long SCC_CAP_GETEVENTS = 256;

    public static final long SCC_CAP_GETPROJPATH = 512;

    public static final long SCC_CAP_ADDFROMSCC = 1024;

    public static final long SCC_CAP_COMMENTCHECKOUT = 2048;

    public static final long SCC_CAP_COMMENTCHECKIN = 4096;

    public static final long SCC_CAP_COMMENTADD = 8192;

    public static final long SCC_CAP_COMMENTREMOVE = 16384;

    public static final long SCC_CAP_TEXTOUT = 32768;

    public static final long SCC_CAP_ADD_STORELATEST = 0x200000;

    public static final long SCC_CAP_HISTORY_MULTFILE = 0x400000;

    public static final long SCC_CAP_IGNORECASE = 0x800000;

    public static final long SCC_CAP_IGNORESPACE = 0x1000000;

    public static final long SCC_CAP_POPULATELIST = 0x2000000;

    public static final long SCC_CAP_COMMENTPROJECT = 0x4000000;

    public static final long SCC_CAP_DIFFALWAYS = 0x10000000;

    public static final long SCC_CAP_GET_NOUI = 0x20000000;

    public static final long SCC_CAP_REENTRANT = 0x40000000;

    /**
     * Static, so every instance shares one capability mask. The int is widened when tested against
     * the long SCC_CAP_* flags.
     */
    private static int sccCapability = 0;

    private Matlab fMatlab = new Matlab();

    private static ResourceBundle fResources =
            ResourceBundle.getBundle("com.mathworks.mlwidgets.mlservices.scc.resources.RES_MWSCC");

    private static final String PREFKEY_SOURCECONTROL = "SourceControlSystem";

    /**
     * Maps a filename to its SccCommandCenter, one per file. Entries are dropped on close or
     * delete and re-keyed on rename.
     */
    private Hashtable menusHash = new Hashtable();

    private SccFileProvider fFileProvider;

    public SccFileListenerImpl(SccFileProvider fileProvider) {
        fFileProvider = fileProvider;
        Prefs.addListener(this, PREFKEY_SOURCECONTROL);
    }

    // Returns the SCC menu for the given file, building it on first request.
    public MWMenu getSccMenu(String filename) {
        MWMenu currentMenu = null;
        if (menusHash.containsKey(filename)) {
            currentMenu = ((SccCommandCenter) menusHash.get(filename)).getMenu();
        } else {
            // The target acts on the provider's current selection, not on the file this menu was
            // built for.
            SccCommandCenter commandCenter = new SccCommandCenter(new SccCommandTarget());
            currentMenu = buildMenu(commandCenter);
            commandCenter.setMenu(currentMenu);
            menusHash.put(filename, commandCenter);
        }
        return currentMenu;
    }

    public void fileOpened(FileEvent evt) {
        // NOP - no need to react to this event.
    }

    public void fileClosed(FileEvent evt) {
        //Remove the filename from the hashtable and return.
        if (menusHash.containsKey(evt.getFilename())) {
            menusHash.remove(evt.getFilename());
        }
    }

    public void fileChanged(FileEvent evt) {
        // NOP - no need to react to this event.
    }

    public void fileSaved(FileEvent evt) {
        // NOP - no need to react to this event.
    }

    public void fileDeleted(FileEvent evt) {
        //Remove the filename from the hashtable and return.
        if (menusHash.containsKey(evt.getFilename())) {
            menusHash.remove(evt.getFilename());
        }
        // Fire an event so SCC menus on other documents can update.
        fireFileStatusChangeEvent();
    }

    public void fileRenamed(FileEvent evt) {
        String oldname = evt.getFilename();
        String newname = evt.getNewname();
        if (oldname != null && newname != null) {
            // Remove the old filename from the hashtable and replace with the new name.
            if (menusHash.containsKey(oldname)) {
                // Stored under the new name before the old key is removed, so the command center
                // is kept.
                menusHash.put(newname, menusHash.get(oldname));
                menusHash.remove(oldname);
            }
            // File has been renamed so will need to check the state of the menu.
            setStateOfSCCMenus();
        }
    }

    public void fileSelectionChanged(FileEvent evt) {
        // The enabled commands depend on the selected files, so every menu is refreshed.
        setStateOfSCCMenus();
    }

    // Updates the state of all SCC menus, querying the capabilities first if they are unknown.
    void setStateOfSCCMenus() {

        if( PlatformInfo.isWindows() ) {
            // Zero means both "not yet queried" and "no capabilities", so a system that reports no
            // capabilities is queried again on every refresh.
            if (sccCapability == 0) {
                String upperCaseSCCSystem = Prefs.getStringPref(PREFKEY_SOURCECONTROL,
                           fResources.getString("prefs.defaultsystem"));

                // If the default for SCCSystem is set to the factory default of NONE then there is
                // no chance that verctrl should be enabled. Otherwise we should determine the
                // capabilities of the current source control system.
                if (upperCaseSCCSystem == null || upperCaseSCCSystem.equals("") ||
                    upperCaseSCCSystem.equalsIgnoreCase(fResources.getString("prefs.defaultsystem"))) {
                    // Since the source control system is the default it is assumed that we have no capabilities.
                    sccCapability = 0;
                    // Set the state of the SCC menus.
                    setCurrentStateOfAllSCCMenus();
                } else {
                    // Get the list of capabilities from the source control system.
                    new Matlab().feval("verctrl", new String[]{"CAPABILITY"}, 1, new SccCapCmpObsr());
                }
            } else {
                // Set the state of the SCC menus without retrieving the capabilities again.
                setCurrentStateOfAllSCCMenus();
            }
        } else {
            // Set the state of all SCC menus in the application.
            setCurrentStateOfAllSCCMenus();
            // Capabilities are only queried on PC. On Unix the state of the menus depends
            // on whether a source control system is turned on.
        }
    }

    /**
     * Only on Windows are per-file states queried; elsewhere every menu gets factory states. Each
     * Windows menu issues its own asynchronous status call.
     */
    private void setCurrentStateOfAllSCCMenus() {
        // Get the keys of the files that have an SCC menu.
        Enumeration openFilenames = menusHash.keys();

        while (openFilenames.hasMoreElements()) {
            // Get the filename.
            String filename = (String) openFilenames.nextElement();
            // Get the commandcenter that contains the menu.
            MWCommandCenter commandCtr = (MWCommandCenter) menusHash.get(filename);

            if( PlatformInfo.isWindows() ) {
                // Set the state of the SCC menu for the commandCenter
                setCurrentStateOfSCCMenus(commandCtr);
            } else {
                // On unix can only set the menu states according to the default.
                setFactoryMenuStates(commandCtr);
            }
        }
    }

    private void setCurrentStateOfSCCMenus(MWCommandCenter commandCtr) {
        // Get the selected filenames from the file provider.
        String[] filenames = fFileProvider.getSelectedFiles();
        // Get the SourceControlSystem value from the prefs.
        String upperCaseSCCSystem = Prefs.getStringPref(PREFKEY_SOURCECONTROL,
            fResources.getString("prefs.defaultsystem"));

        // Need to disable all menus if there is no selected file or the source control system is set to none.
        if (filenames == null || filenames.length == 0 || upperCaseSCCSystem.equals(fResources.getString("prefs.defaultsystem"))) {
            // Dim the commands
            setFactoryMenuStates(commandCtr);
        }
        // Otherwise check to see if the file exists. If not then dim the menus.
        else {
            // Null entries are skipped. One missing file is enough to dim the whole menu and skip
            // the status query.
            boolean fileExists = true;
            for (int i = 0; i < filenames.length; i++) {
                if (filenames[i] != null) {
                    if (!FileUtils.fileExists(filenames[i])) {
                        fileExists = false;
                        setFactoryMenuStates(commandCtr);
                        break;
                    }
                }
            }

            // All files exist so can now query the status of the files from MATLAB.
            if (fileExists) {
                // The frame is looked up for the first selected file; without a frame the window
                // handle is passed as 0.
                Frame frame = fFileProvider.getFrame((filenames.length > 0) ? filenames[0] : null);
                int hwnd = (frame == null) ? 0 : NativeJava.hWndFromComponent(frame);
                Integer IntObject = new Integer(hwnd);
                fMatlab.feval("verctrl", new Object[]{"status", filenames, IntObject},
                    1, new MenuStatusCmpObsr(commandCtr));
            }
        }
    }

    /**
     * Decides one command from two masks: capabilities is the per-file status bitmask, already
     * ANDed across the selection, and sccCapability is the system-wide mask from the CAPABILITY
     * query. GET, CHECKOUT, CHECKIN, UNCHECKOUT and ADD test no sccCapability flag and depend on
     * the file bits alone. An unlisted command id returns false.
     */
    private boolean isCommandEnabled(int capabilities, int command) {
        boolean rtn = false;

        switch (command) {
            // Needs bit 1 set with bits 2 and 64 clear. A status of 1 enables GET; 3 or 65 does
            // not.
            case SCC_PC_CMD_GET:
                if (((capabilities & 1) == 1) && ((capabilities & 2) != 2) && ((capabilities & 64) != 64)) {
                    rtn = true;
                } else {
                    rtn = false;
                }
                break;
            // Same test as GET plus bits 4 and 128 clear, so CHECKOUT is never on where GET is
            // off.
            case SCC_PC_CMD_CHECKOUT:
                if (((capabilities & 1) == 1) && ((capabilities & 2) != 2) && ((capabilities & 4) != 4) && ((capabilities & 128) != 128) && ((capabilities & 64) != 64)) {
                    rtn = true;
                } else {
                    rtn = false;
                }
                break;
            // CHECKIN and UNCHECKOUT share one test, bits 1 and 2 both set, which is exactly where
            // GET and CHECKOUT are off.
            case SCC_PC_CMD_CHECKIN:
                if (((capabilities & 1) == 1) && ((capabilities & 2) == 2)) {
                    rtn = true;
                } else {
                    rtn = false;
                }
                break;
            case SCC_PC_CMD_UNCHECKOUT:
                if (((capabilities & 1) == 1) && ((capabilities & 2) == 2)) {
                    rtn = true;
                } else {
                    rtn = false;
                }
                break;
            // Enabled when bit 1 is clear, or when bits 1 and 64 are both set. With capabilities 0
            // ADD is the only file command that comes out enabled.
            case SCC_PC_CMD_ADD:
                if (((capabilities & 1) == 1)) {
                    if ((capabilities & 64) == 64) {
                        rtn = true;
                    } else {
                        rtn = false;
                    }
                } else {
                    rtn = true;
                }
                break;
            // If the system supports removal but bit 1 is clear, rtn keeps its initial false.
            case SCC_PC_CMD_REMOVE:
                if ((sccCapability & SCC_CAP_REMOVE) == SCC_CAP_REMOVE) {
                    if (((capabilities & 1) == 1)) {
                        if ((capabilities & 64) == 64) {
                            rtn = false;
                        } else {
                            rtn = true;
                        }
                    }
                } else {
                    rtn = false;
                }
                break;
            case SCC_PC_CMD_DIFF:
                if ((sccCapability & SCC_CAP_DIFF) == SCC_CAP_DIFF) {
                    if (((capabilities & 1) == 1) && ((capabilities & 64) != 64)) {
                        rtn = true;
                    } else {
                        rtn = false;
                    }
                } else {
                    rtn = false;
                }
                break;
            case SCC_PC_CMD_HISTORY:
                if ((sccCapability & SCC_CAP_HISTORY) == SCC_CAP_HISTORY) {
                    if (((capabilities & 1) == 1)) {
                        rtn = true;
                    } else {
                        rtn = false;
                    }
                } else {
                    rtn = false;
                }
                break;
            case SCC_PC_CMD_PROPERTIES:
                if ((sccCapability & SCC_CAP_PROPERTIES) == SCC_CAP_PROPERTIES) {
                    if (((capabilities & 1) == 1)) {
                        rtn = true;
                    } else {
                        rtn = false;
                    }
                } else {
                    rtn = false;
                }
                break;
            // Ignores the per-file bits; only the system mask decides.
            case SCC_PC_CMD_START_SCC:
                if ((sccCapability & SCC_CAP_RUNSCC) == SCC_CAP_RUNSCC) {
                    rtn = true;
                }
                break;
        }
        return rtn;
    }

    /**
     * File commands are always disabled here. Launch and Unix commands are enabled only when the
     * preference is non-null, non-empty and not the default, compared ignoring case. Both command
     * sets are set on every center, whichever platform's items the menu holds.
     */
    private void setFactoryMenuStates(MWCommandCenter commandCtr) {
        // Disable the file commands; the launch and Unix commands depend on whether a source control system is set.
        String upperCaseSCCSystem = Prefs.getStringPref(PREFKEY_SOURCECONTROL,
            fResources.getString("prefs.defaultsystem"));
        boolean enabled = (upperCaseSCCSystem != null && !upperCaseSCCSystem.equals("") &&
            !upperCaseSCCSystem.equalsIgnoreCase(fResources.getString("prefs.defaultsystem")));

        commandCtr.setCommandEnabled(SCC_PC_CMD_GET,false);
        commandCtr.setCommandEnabled(SCC_PC_CMD_CHECKOUT,false);
        commandCtr.setCommandEnabled(SCC_PC_CMD_CHECKIN,false);
        commandCtr.setCommandEnabled(SCC_PC_CMD_UNCHECKOUT,false);
        commandCtr.setCommandEnabled(SCC_PC_CMD_ADD,false);
        commandCtr.setCommandEnabled(SCC_PC_CMD_REMOVE,false);
        commandCtr.setCommandEnabled(SCC_PC_CMD_HISTORY,false);
        commandCtr.setCommandEnabled(SCC_PC_CMD_DIFF,false);
        commandCtr.setCommandEnabled(SCC_PC_CMD_PROPERTIES,false);
        commandCtr.setCommandEnabled(SCC_PC_CMD_START_SCC, enabled);

        commandCtr.setCommandEnabled(SCC_UNIX_CMD_CHECKOUT, enabled);
        commandCtr.setCommandEnabled(SCC_UNIX_CMD_CHECKIN, enabled);
        commandCtr.setCommandEnabled(SCC_UNIX_CMD_UNCHECKOUT, enabled);
    }

    private MWMenu buildMenu(MWCommandCenter commandCenter) {
        MWMenu menu = new MWMenu(fResources.getString("action.scc"), commandCenter);

        if( PlatformInfo.isWindows() ) {
        // Get Menu Item
            menu.addMenuItem(fResources.getString("action.scc.get"), SCC_PC_CMD_GET);

        // Check Out Menu Item
            menu.addMenuItem(fResources.getString("action.scc.co"), SCC_PC_CMD_CHECKOUT);

        // Check In Menu Item
            menu.addMenuItem(fResources.getString("action.scc.ci"), SCC_PC_CMD_CHECKIN);

        // Undo Check Out Menu Item
            menu.addMenuItem(fResources.getString("action.scc.unco"), SCC_PC_CMD_UNCHECKOUT);

            menu.addSeparator();

        // Add File to SCC Menu Item
            menu.addMenuItem(fResources.getString("action.scc.add"), SCC_PC_CMD_ADD);

        // Remove From Source Control Menu Item
            menu.addMenuItem(fResources.getString("action.scc.remove"), SCC_PC_CMD_REMOVE);

            menu.addSeparator();

        // Get History Menu Item
            menu.addMenuItem(fResources.getString("action.scc.history"), SCC_PC_CMD_HISTORY);

        // Get Latest Version and Differences Menu Item.
            menu.addMenuItem(fResources.getString("action.scc.diff"), SCC_PC_CMD_DIFF);

        // Show Properties.
            menu.addMenuItem(fResources.getString("action.scc.prop"), SCC_PC_CMD_PROPERTIES);

        // Launch SCC Menu Item
            menu.addMenuItem(fResources.getString("action.scc.scc"), SCC_PC_CMD_START_SCC);
        }
        else {
        // Check In Menu Item
            menu.addMenuItem(fResources.getString("action.scc.ci"), SCC_UNIX_CMD_CHECKIN);

        // Check Out Menu Item
            menu.addMenuItem(fResources.getString("action.scc.co"), SCC_UNIX_CMD_CHECKOUT);

        // Undo Check Out Menu Item
            menu.addMenuItem(fResources.getString("action.scc.unco"), SCC_UNIX_CMD_UNCHECKOUT);
        }

        // New menus start in factory states until the first status query answers.
        setFactoryMenuStates(commandCenter);

        return menu;
    }

    class SccCommandTarget implements MWCommandTarget {
        /**
         * Runs a menu command on the current selection. On Windows most commands pass the whole
         * selection, DIFF and PROPERTIES only the first file, START_SCC none. Every call is
         * asynchronous and ReloadCommandObsr handles the outcome.
         */
        public void doCommand(int command) {
            // Get the selected file names from the file provider.
            String[] filenames = fFileProvider.getSelectedFiles();

            // Nothing to do if no files are selected.
            if (filenames != null && filenames.length != 0) {
                // Get the Frame from the file provider.
                Frame frame = fFileProvider.getFrame(filenames[0]);

                if( PlatformInfo.isWindows() ) {
                    int hwnd = NativeJava.hWndFromComponent(frame);
                    // Pass the hwnd object to verctrl as it is required when VC++ source control opens a dialog.
                    double[] hwndor = { hwnd };

                    switch (command) {
                        case SCC_PC_CMD_GET:
                            fMatlab.feval("verctrl", (new Object[]{"GET", filenames, hwndor, "FRAME", frame}),
                                    1, new ReloadCommandObsr(frame, filenames));
                            break;

                        case SCC_PC_CMD_CHECKOUT:
                            int dirty = 0;
                            for (int i = 0; i < filenames.length; i++) {
                                // Once any selected document is dirty, dirty stays 1. The
                                // confirmation is asked once for the whole selection, and a No
                                // answer checks out nothing.
                                dirty = ((dirty == 0) && !fFileProvider.isDocumentDirty(filenames[i])) ? 0 : 1;
                            }
                            // If there is a dirty document prompt the user to enter an extra confirmation
                            // for the checkout.
                            if (dirty != 0) {
                                int result =
                                    JOptionPane.showConfirmDialog(frame, fResources.getString("question.co.dirty.msg"),
                                                                  fResources.getString("question.dialog.title"),
                                                                  JOptionPane.YES_NO_OPTION);
                                // Only check out if the user confirmed.
                                if (result == JOptionPane.YES_OPTION) {
                                    fMatlab.feval("verctrl", (new Object[]{"CHECKOUT", filenames, hwndor, "FRAME", frame}),
                                            1, new ReloadCommandObsr(frame, filenames));
                                }
                            }
                            // The document was not dirty so proceed with the checkout.
                            else {
                                // This request won't be blocking i.e. we won't wait for an answer from MATLAB.
                                // Listener will be informed to reload the file
                                fMatlab.feval("verctrl", (new Object[]{"CHECKOUT", filenames, hwndor, "FRAME", frame}),
                                        1, new ReloadCommandObsr(frame, filenames));
                            }
                            break;

                        case SCC_PC_CMD_CHECKIN:
                            // Dirty documents are saved first so unsaved edits are part of what is
                            // checked in. If any save fails nothing is checked in, and the failing
                            // names are listed one per line.
                            String savedfiles = new String();
                            boolean allfiles = true;
                            for (int i = 0; i < filenames.length; i++) {
                                if (fFileProvider.isDocumentDirty(filenames[i])) {
                                    boolean success = fFileProvider.save(filenames[i]);
                                    allfiles = success & allfiles;
                                    if (!success) {
                                        savedfiles = savedfiles + filenames[i] + "\n";
                                    }
                                }
                            }
                            if (allfiles) {
                                fMatlab.feval("verctrl",
                                              (new Object[]{"CHECKIN", filenames, hwndor, "FRAME", frame}),
                                              1, new ReloadCommandObsr(frame, filenames));
                            } else {
                                JOptionPane.showMessageDialog(frame,
                                                              fResources.getString("error.checkin_save.msg") + savedfiles,
                                                              fResources.getString("error.dialog.title"),
                                                              JOptionPane.WARNING_MESSAGE);
                            }
                            break;

                        case SCC_PC_CMD_UNCHECKOUT:
                            fMatlab.feval("verctrl",
                                          (new Object[]{"uncheckout", filenames, hwndor, "FRAME", frame}),
                                          1, new ReloadCommandObsr(frame, filenames));
                            break;

                        case SCC_PC_CMD_ADD:
                            // Same rule as check in: every dirty document must save before any
                            // file is added.
                            String savedfilesadd = new String();
                            boolean allfilesadd = true;
                            for (int i = 0; i < filenames.length; i++) {
                                if (fFileProvider.isDocumentDirty(filenames[i])) {
                                    boolean success = fFileProvider.save(filenames[i]);
                                    allfilesadd = success & allfilesadd;
                                    if (!success) {
                                        savedfilesadd = savedfilesadd + filenames[i] + "\n";
                                    }
                                }
                            }
                            if (allfilesadd) {
                                fMatlab.feval("verctrl",
                                              (new Object[]{"add", filenames, hwndor, "FRAME", frame}),
                                              1, new ReloadCommandObsr(frame, filenames));
                            } else {
                                JOptionPane.showMessageDialog(frame,
                                                              fResources.getString("error.add_save.msg") + savedfilesadd,
                                                              fResources.getString("error.dialog.title"),
                                                              JOptionPane.WARNING_MESSAGE);
                            }
                            break;
                        case SCC_PC_CMD_REMOVE:
                           fMatlab.feval("verctrl", (new Object[]{"remove", filenames, hwndor, "FRAME", frame}),
                                 1, new ReloadCommandObsr(frame, filenames));
                           break;

                        case SCC_PC_CMD_DIFF:

                            // Only the first selected file is compared. If it is dirty it must
                            // save successfully first, otherwise no diff is requested.
                            if (fFileProvider.isDocumentDirty(filenames[0])) {
                                boolean success = fFileProvider.save(filenames[0]);
                                if (success) {
                                    fMatlab.feval("verctrl",
                                                  (new Object[]{"showdiff", filenames[0], hwndor, "FRAME", frame}),
                                                  new ReloadCommandObsr(frame, filenames));
                                } else {
                                    JOptionPane.showMessageDialog(frame,
                                                                  fResources.getString("error.diff_save.msg"),
                                                                  fResources.getString("error.dialog.title"),
                                                                  JOptionPane.WARNING_MESSAGE);
                                }
                            } else {
                                fMatlab.feval("verctrl",
                                              (new Object[]{"showdiff", filenames[0], hwndor, "FRAME", frame}),
                                              new ReloadCommandObsr(frame, filenames));
                            }
                            break;

                        case SCC_PC_CMD_HISTORY:
                            fMatlab.feval("verctrl", (new Object[]{"history", filenames, hwndor, "FRAME", frame}),
                                    1, new ReloadCommandObsr(frame, filenames));
                            break;

                        case SCC_PC_CMD_PROPERTIES:
                            fMatlab.feval("verctrl",
                                          (new Object[]{"properties", filenames[0], hwndor, "FRAME", frame}),
                                          1, new ReloadCommandObsr(frame, filenames));
                            break;

                        case SCC_PC_CMD_START_SCC:
                            // Passes only the window handle, no file list.
                            fMatlab.feval("verctrl", (new Object[]{"runscc", hwndor}),
                                    new ReloadCommandObsr(frame, filenames));
                            break;
                    } // switch (command)
                } else {
                    //UNIX
                    switch (command) {
                        // Only the first selected file is passed to the Unix commands.
                        case SCC_UNIX_CMD_CHECKIN:
                            fMatlab.feval("checkinwin",
                                    (new Object[]{filenames[0], new Boolean(false)}),
                                    new ReloadCommandObsr(frame, filenames));
                            break;

                        case SCC_UNIX_CMD_CHECKOUT:
                            fMatlab.feval("checkoutwin",
                                          (new Object[]{filenames[0], new Boolean(false)}),
                                          new ReloadCommandObsr(frame, filenames));
                            break;

                        case SCC_UNIX_CMD_UNCHECKOUT:
                            fMatlab.feval("undocheckout", (new Object[]{filenames[0]}),
                                          new ReloadCommandObsr(frame, filenames));
                            break;
                    } // switch (command)
                }
            } // if (filenames != null ...
        }
    }

    //
    // Completion Observer Class for MenuStatusCmpObsr when final result is available
    //
    class MenuStatusCmpObsr implements CompletionObserver {
        private MWCommandCenter commandCenter = null;

        public MenuStatusCmpObsr(MWCommandCenter commandCenter) {
            this.commandCenter = commandCenter;
        }

        // Function that should be called on result completion
        public void completed(int id, Object result) {
            if (Matlab.getExecutionStatus(id) == 0) {
                // A result that is neither int[] nor double[] leaves capabilities at 0, so the
                // menu is set as if every file reported no status bits.
                int capabilities = 0;
                //If the result was an int[].
                if (result instanceof int[]) {
                    int i;
                    // Get the result.
                    int status[] = (int[]) result;
                    capabilities = status[0];
                    // A bit survives only if every selected file reports it. For example, statuses
                    // {3, 1} give 3 & 1 = 1, so CHECKIN, which needs bits 1 and 2, is off for that
                    // mixed selection. Starting at i = 0 ANDs status[0] with itself, which leaves
                    // it unchanged.
                    for (i = 0; i < status.length; i++) {
                        // AND together the status of all selected files.
                        capabilities = capabilities & status[i];
                    }
                } else if (result instanceof double[]) {
                    int i;
                    // Get the result.
                    double status[] = (double[]) result;
                    // Each double is truncated to int before masking, e.g. 3.0 becomes 3.
                    capabilities = (int) status[0];
                    for (i = 0; i < status.length; i++) {
                        // AND together the status of all selected files.
                        capabilities = capabilities & (int) status[i];
                    }
                }

                // Set the state of the menu Items.
                commandCenter.setCommandEnabled(SCC_PC_CMD_REMOVE, isCommandEnabled(capabilities, SCC_PC_CMD_REMOVE));
                commandCenter.setCommandEnabled(SCC_PC_CMD_ADD, isCommandEnabled(capabilities, SCC_PC_CMD_ADD));
                commandCenter.setCommandEnabled(SCC_PC_CMD_GET, isCommandEnabled(capabilities, SCC_PC_CMD_GET));
                commandCenter.setCommandEnabled(SCC_PC_CMD_CHECKOUT, isCommandEnabled(capabilities, SCC_PC_CMD_CHECKOUT));
                commandCenter.setCommandEnabled(SCC_PC_CMD_CHECKIN, isCommandEnabled(capabilities, SCC_PC_CMD_CHECKIN));
                commandCenter.setCommandEnabled(SCC_PC_CMD_UNCHECKOUT, isCommandEnabled(capabilities, SCC_PC_CMD_UNCHECKOUT));
                commandCenter.setCommandEnabled(SCC_PC_CMD_HISTORY, isCommandEnabled(capabilities, SCC_PC_CMD_HISTORY));
                commandCenter.setCommandEnabled(SCC_PC_CMD_DIFF, isCommandEnabled(capabilities, SCC_PC_CMD_DIFF));
                commandCenter.setCommandEnabled(SCC_PC_CMD_PROPERTIES, isCommandEnabled(capabilities, SCC_PC_CMD_PROPERTIES));
                commandCenter.setCommandEnabled(SCC_PC_CMD_START_SCC, isCommandEnabled(capabilities, SCC_PC_CMD_START_SCC));
            } else {
                // There was an error executing verctrl so set the menu items to their factory states.
                setFactoryMenuStates(commandCenter);
            }
        }
    }

    //
    // Completion Observer Class for when a command on the SCC menu item is selected.
    //
    class ReloadCommandObsr implements CompletionObserver {
        protected String[] fileNames = null;
        protected Frame frame = null;

        public ReloadCommandObsr(Frame frame, String filenames[]) {
            this.frame = frame;
            this.fileNames = filenames;
        }

        /**
         * A successful call is expected to return a boolean[] whose first element asks for a
         * reload. The menu refresh and status event follow the reload. A null result skips both.
         */
        public void completed(int id, Object result) {
            if (Matlab.getExecutionStatus(id) == 0) {
                //If the result was not null.
                if (result != null) {
                    // Get the result.
                    boolean[] status = (boolean[]) result;
                    // If we were asked to reload, do so now
                    if (status[0]) {
                        reloadFiles();
                    }
                    // Update menu states for the menu that acted on this file.
                    setCurrentStateOfAllSCCMenus();
                    // Fire an event so SCC menus on other documents can update.
                    fireFileStatusChangeEvent();
                }
            } else {
                // The command threw an error so show the last error.
                showLasterr();
            }
        }

        // Method for displaying the last MATLAB error
        protected void showLasterr() {
            // The error text comes from a second asynchronous call; if that also fails a generic
            // message is shown instead.
            fMatlab.feval("lasterr", null, new CompletionObserver() {
                public void completed(int id, Object result) {
                    if (Matlab.getExecutionStatus(id) == 0) {
                        String err = (String) result;
                        JOptionPane.showMessageDialog(frame, err,
                                                      fResources.getString("error.dialog.title"),
                                                      JOptionPane.WARNING_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(frame, fResources.getString("error.genericmsg"),
                                                      fResources.getString("error.dialog.title"),
                                                      JOptionPane.WARNING_MESSAGE);
                    }
                }
            });
        }

        // Method for reloading the file after a source control operation
        protected void reloadFiles() {
            // Only on Windows, so the Unix commands never reload editor contents here.
            if( PlatformInfo.isWindows() ) {
                // Only reload the filename(s) the command acted on.
                for (int i = 0; i < fileNames.length; i++) {
                    fFileProvider.reload(fileNames[i]);
                }
            }
        }
    }

    //
    // Completion Observer Class for SourceControlInterface capabilities when final result is available
    //
    class SccCapCmpObsr implements CompletionObserver {
        // Function that should be called on result completion
        public void completed(int id, Object result) {
            if (Matlab.getExecutionStatus(id) == 0) {
                double[] capabilityResult = (double[]) result;
                // Only the first element is used. An empty result or an error stores 0, which also
                // makes the next refresh query again.
                sccCapability = (capabilityResult.length > 0) ? (int) capabilityResult[0] : 0;
            } else {
                sccCapability = 0;
            }
            // Need to set the menu state for all menus.
            setCurrentStateOfAllSCCMenus();
        }
    }

    public void prefChanged(PrefEvent ev) {
        String key = ev.getPrefKey();
        if (key.equals(PREFKEY_SOURCECONTROL)) {
            // Need to reset the sccCapability to zero, because all previous capabilities are void.
            new Matlab().feval("clear", new Object[] { "verctrl" }, new CompletionObserver() {
                public void completed(int id, Object result) {
                    // Runs whatever the clear's status; zero forces setStateOfSCCMenus to query
                    // the capabilities again.
                    sccCapability = 0;
                    setStateOfSCCMenus();
                }
            });
        }
   }

    private void fireFileStatusChangeEvent() {
        // Only on Windows. The event carries the current selection, which need not be the files a
        // command acted on.
        if( PlatformInfo.isWindows() ) {
            SccManager.fireSccStatusChange( fFileProvider.getSelectedFiles() );
        }
    }
}
