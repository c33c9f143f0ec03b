package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.dialog.MWAlert;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class is used to generate commands to the MATLAB workspace as a result of workspace
 * view actions.
 *
 */
public class WorkspaceCommands
{
    // Constructor
    private WorkspaceCommands()
    {
    	// Prevent instantiation of this class
    }


    // Workspace clear actions : CLEAR_SELECTED = clear selected variables and CLEAR_ALL = clear all variables
    public static final int CLEAR_SELECTED = -10;
    /**
     * Only CLEAR_ALL is tested in proceedWithClearDialog, and any other value gets the selected
     * variables message.
     */
    public static final int CLEAR_ALL = -20;


    private static Matlab sMatlab = new Matlab(); // Workspace variables will be either retrieved
                                                  // or removed using the MATLAB workspace.

    private static String sSaveDialogDirectory = null; // The save dialog will hold the directory between saves.

    private static ResourceBundle sRes =
                    ResourceBundle.getBundle("com.mathworks.mlwidgets.workspace.resources.RES_Workspace");


    /**
     * Clears all variables
     */
    public static boolean clearAllVariables(boolean askUser, Frame parent)
    {
    	boolean cleared = false; // Return if clear operation took place or not.

        // The dialog is shown only when askUser is set. Declining it returns false and nothing is
        // cleared.
        if (sMatlab != null && (!askUser || proceedWithClearDialog(CLEAR_ALL, parent)))
        {
            sMatlab.evalNoOutput("clear variables;");
            cleared = true;
        }

        return cleared;
    }

    /**
     * Clears the selected variables, or if no variables are selected, clears all variables
     */
    public static boolean clearVariables(String[] varNames, boolean askUser, Frame parent)
    {
    	boolean cleared = false;  // Return if clear operation took place or not.

    	if (sMatlab != null)
        {
            // Null means nothing is selected. An empty array is not null, so it still issues a
            // clear command that names no variables.
            if (varNames != null)
            {
                if (!askUser || proceedWithClearDialog(CLEAR_SELECTED, parent))
                {
                    // clear the selected variables
                    StringBuffer varString = new StringBuffer("");
                    for (int i=0; i < varNames.length; i++)
                    {
                        // Each name is followed by a space, so {"a","b"} produces "clear a b ;".
                        varString.append(varNames[i] + " ");
                    }
                    // No completion is reported here, so a true result only means the command was
                    // issued.
                    sMatlab.evalNoOutput("clear " + varString + ";");
                    cleared = true;
                }
            }
            else
            {
                // If no variables are selected, clear all
                cleared = clearAllVariables(askUser, parent);
            }
        }

        return cleared;
    }

    /**
     * Saves all variables to a new MAT-file.
     *
     * @param parent Frame parent of a dialog if one is needed.
     */
    public static void saveAllVariables(Frame parent)
    {
    	saveAllVariables(null, parent);
    }

    /**
     * Saves all variables to specified MAT-file.
     * If the MAT-file doesn't exist, a new MAT-file is created.
     *
     * @param filename The filename for the saved file.
     * @param parent Frame parent of a dialog if one is needed.
     */
    public static void saveAllVariables(String filename, Frame parent)
    {
        saveVariables(null, filename, parent);
    }

    /**
     * Saves specified variables to a new MAT-file.
     *
     * @param varNames The names of variables to save.
     * @param parent Frame parent of a dialog if one is needed.
     */
    public static void saveVariables(String[] varNames, Frame parent)
    {
        saveVariables(varNames, null, parent);
    }

    /**
     * Save specified variables to specified MAT-file.
     * If the MAT-file doesn't exist, a new MAT-file is created.
     *
     * @param varNames The names of variables to save.
     * @param filename File to save variables to.
     * @param parent Frame parent of a dialog if one is needed.
     */
    public static void saveVariables(String[] varNames, String filename, Frame parent)
    {
        if (sMatlab != null)
        {
            // If the filename is null, we have to present a save dialog
            if (filename == null)
            {
                // The dialog may also return null, which the next test treats as a cancelled save.
                filename = getNewMATFileName(parent);
            }

            // If filename == null, the user canceled the save dialog,
            // so ignore the save request.
            if (filename != null)
            {
                StringBuffer varIndices = new StringBuffer("");
                if (varNames != null)
                {
                    for (int i=0; i < varNames.length; i++)
                    {
                        // With {"x","y"} and "d.mat" the command becomes save('d.mat', 'x', 'y');.
                        // With null varNames it is save('d.mat'); which saves all variables.
                        varIndices.append(", '" + varNames[i] + "'");
                    }
                }

                // The saveable file name must have all quotes escaped
                String command = "save('" + StringUtils.quoteSingleQuotes(filename) + "'" +
                                 varIndices + ");";

                // If the command fails because the file can't be written to, give the user
                // the option to choose another filename.
                sMatlab.eval(command, new SaveObserver(varNames, parent));
            }
        }
    }

    /**
     * Opens a dialog to the user which will prompt the user for a MAT-file
     * file, and loads specified variables from the file.
     */
    public static void loadData()
    {
        sMatlab.evalNoOutput("uiload;");
    }

    /**
     * Calls the import wizard when the data is on the clipboard.
     */
    public static void importDataFromClipboard()
    {
        sMatlab.evalNoOutput("uiimport('-pastespecial');");
    }

    /**
     * Calls the import wizard.
     */
    public static void importData()
    {
        sMatlab.evalNoOutput("uiimport;");
    }

    /**
     * Calls the import wizard.
     */
    public static void importData(String filename)
    {
        // Quotes in the filename are escaped so that it stays a single MATLAB string literal.
        sMatlab.evalNoOutput("uiimport('" + StringUtils.quoteSingleQuotes(filename) + "');");
    }

    /**
     * Calls the import wizard presenting a file dialog.
     */
    public static void importDataWithDialog()
    {
        sMatlab.evalNoOutput("uiimport('-file');");
    }

    /**
     * Opens the specified variable in the workspace using openvar.
     * @param varName Name of variable to open
     */
    public static void openVariable(String varName)
    {
        // The variable is passed twice, once as a quoted name and once as an expression to
        // evaluate.
        sMatlab.evalConsoleOutput("openvar('" + varName + "', " + varName + ");");
    }

    /**
     * Asks user if it is OK to execute the clear command.
     *
     * @param type CLEAR_ALL to clear all variables; otherwise selected variables are cleared.
     */
    private static boolean proceedWithClearDialog(int type, Frame parent)
    {
    	String message =  sRes.getString("alert.clear.selection");
    	if (type == CLEAR_ALL)
    	{
    		message = sRes.getString("alert.clear.all");
    	}

        // 3 is both the yes/no button set and the "yes" reply
        int reply = MWAlert.questionAlert(parent,
                                          sRes.getString("alert.clear.title"),
                                          message,
                                          3).getReply();

        // Only reply 3 confirms the clear, and every other reply returns false.
        if (reply == 3)
        {
            return true;
        }

        return false;
    }

    /**
     * Presents a save dialog to acquire a file name from the user.
     * If the user attempts to go save into a read only directory, an error message is presented.
     * The dialog is prompted indefinitely until a writable location is acquired or the
     * user cancels the save dialog.
     *
     * @param parent Parent frame of save dialog.
     * @return Name of file to save to, or null if user canceled save dialog.
     */
    private static String getNewMATFileName(Frame parent)
    {
        String filename = null;
        boolean keepTrying = true;
        boolean goodName = true;
        // Only handleSaveReadOnly returning 1 repeats the loop. A result of 2 or 3, a writable
        // name, or a cancelled dialog ends it.
        while (keepTrying == true)
        {
            // Present a save dialog
            filename = presentSaveDialog(parent);

            // Check to see if a target file was selected.
            if (filename != null)
            {
                // Perform a simple readonly test
                boolean isReadOnly = isFileReadOnly(filename);
                if (isReadOnly == true)
                {
                    // The filename supplied is readonly, let the user choose another
                    // name or attempt to change the readonly status.
                    int handleReadOnlyStatus = handleSaveReadOnly(filename, sRes.getString("dialog.save.title"), parent);
                    // Status 2 keeps goodName true, so the now-writable filename is returned.
                    if (handleReadOnlyStatus == 2)
                    {
                        // Readonly status was changed, save to this file
                        keepTrying = false;
                    }
                    if (handleReadOnlyStatus == 3)
                    {
                        // User cancels the save
                        keepTrying = false;
                        // Clearing goodName makes the method return null even though a filename
                        // was chosen.
                        goodName = false;
                    }
                }
                else
                {
                    // File is good to save to. Stop prompting user for new names or locations.
                    keepTrying = false;
                }
            }
            else
            {
                // Save dialog was cancelled by user. Stop execution.
                goodName = false;
                keepTrying = false;
            }
        }

        // If the user cancelled or did not supply a name, return null.
        if (goodName == false)
        {
            return null;
        }

        return filename;
    }

    /**
     * Determines if the given file is readonly.
     * If the file has no parent directory or the directory is readonly, return true.
     * If the directory is writable, but the file exists and is not writable, return true.
     */
    private static boolean isFileReadOnly(String filename)
    {
        // The starting value of true makes a name with no parent directory count as read only. For
        // example, "a.mat" has a null getParent.
        boolean isReadOnly = true;
        File targetFile = new File(filename);
        if (targetFile != null)
        {
            String parentDirectory = targetFile.getParent();
            if (parentDirectory != null)
            {
                File dir = new File(parentDirectory);
                isReadOnly = !dir.canWrite();
            }
        }

        // If the directory is not readonly, we can check to
        // see if the file exists and is not writable
        if (isReadOnly == false && targetFile.exists())
        {
            // The file is checked only when it already exists. A new file inside a writable
            // directory counts as writable.
            isReadOnly = !targetFile.canWrite();
        }
        return isReadOnly;
    }

    /**
     * Get a new MAT file name by presenting a save dialog
     *
     * @param parent Parent frame of directory.
     * @return String file name, null if user cancelled dialog.
     */
    private static String presentSaveDialog(Frame parent)
    {
        String saveName = null;
        MWFileDialog saveDialog =
            new MWFileDialog(parent, sRes.getString("dialog.save.title"), FileDialog.SAVE, 2);
        // The directory is kept from the previous dialog, even one that was cancelled, because it
        // is recorded after every showing.
        if (sSaveDialogDirectory != null)
        {
            saveDialog.setDirectory(sSaveDialogDirectory);
        }

        // Suggest the default file name
        saveDialog.setFile("matlab.mat");

        saveDialog.show();

        // A null getFile means the dialog was cancelled, so saveName stays null.
        if (saveDialog.getFile() != null)
        {
            // Add .mat to the end of the filename the user selected
            String filename = saveDialog.getFile();

            // If there's a "." in the filename, we'll assume it's a valid extension
            if (!filename.endsWith(".mat") && filename.indexOf(".") == -1)
            {
                // On platform code 1, ".mat" is added without asking. The file with the extension
                // added is checked first, because the dialog only checked the name as typed.
                if (PlatformInfo.getPlatform() == 1)
                {
                    // The present file dialog may "know" the user has typed in the ".mat",
                    // so it probably would know whether the file we might offer as the
                    // default actually exists. Work with files in the directory before we
                    // append the extension
                    File possiblyToBeReplacedFile = new File(saveDialog.getDirectory(),filename + ".mat");
                    if (possiblyToBeReplacedFile.exists())
                    {
                        // Warn user of overwritten target file
                        Object[] objects = new Object[1];
                        objects[0] = possiblyToBeReplacedFile.getAbsolutePath();
                        MessageFormat form = new MessageFormat("");
                        form.setLocale(Locale.getDefault());
                        form.applyPattern(sRes.getString("alert.replaceprompt.message"));
                        String replaceMessage = form.format(objects);
                        int reply = MWAlert.warningAlert(parent,
                                                         sRes.getString("dialog.save.title"),
                                                         replaceMessage,
                                                         3).getReply();
                        // Reply 4 shows the dialog again, and its result replaces this one. Any
                        // other reply goes on and overwrites the file.
                        if (reply == 4)
                        {
                            // rePresentSaveDialog (not getNewMATFileName) or the user shouldn't notice the dialog gone
                            return presentSaveDialog(parent);
                        }
                    }
                    // For example, "data" becomes "data.mat". "data.txt" never reaches this point,
                    // because it already contains a dot.
                    filename += ".mat";

                }
                else
                {
                    // Platform guide says to prompt user
                    int reply =
                        MWAlert.questionAlert(parent,
                                              sRes.getString("alert.add_mat.title"),
                                              sRes.getString("alert.add_mat.message"),
                                              3).getReply();
                    // Only reply 3 adds the extension. Any other reply keeps the name as typed.
                    if (reply == 3)
                    {
                        filename += ".mat";
                    }
                }
            }

            if (PlatformInfo.isUnix() && !PlatformInfo.isMacintosh())
            {
                // All of Unix (except Mac) has a file overwrite problem with our dialog.
                // Check to see if the file exists.
                File possiblyToBeReplacedFile = new File(saveDialog.getDirectory(), filename);
                if (possiblyToBeReplacedFile.exists())
                {
                    // Warn user of overwritten target file
                    Object[] objects = new Object[1];
                    objects[0] = possiblyToBeReplacedFile.getAbsolutePath();
                    MessageFormat form = new MessageFormat("");
                    form.setLocale(Locale.getDefault());
                    form.applyPattern(sRes.getString("alert.replaceprompt.message"));
                    String replaceMessage = form.format(objects);
                    int reply = MWAlert.warningAlert(parent,
                                                     sRes.getString("dialog.save.title"),
                                                     replaceMessage,
                                                     3).getReply();
                    if (reply == 4)
                    {
                        // rePresentSaveDialog (not getNewMATFileName) or the user shouldn't notice the dialog gone
                        return presentSaveDialog(parent);
                    }
                }
            }

            // The absolute path is converted by fromJavaPath before it is placed in a MATLAB
            // command.
            saveName = new File(saveDialog.getDirectory(), filename).getAbsolutePath();
            saveName = StringUtils.fromJavaPath(saveName);
        }
        // This also runs after a cancel, but not after a recursive call returns, because that call
        // records its own directory.
        sSaveDialogDirectory = saveDialog.getDirectory();  // Remember the directory between user saves.
        return saveName;
    }

    /**
     * Warns user that readonly directory specified to save a file and allows user to
     * pick a new name and location or to change the current readonly status.
     *
     * @param badName File where readonly file or directory is supplied.
     * @return 1 if user asks to choose another file, 2 if the readonly status of the file
     *         was changed so it can be saved to, 3 if user cancels the save request.
     */
    private static int handleSaveReadOnly(String badName, String whichDialog, Frame parent)
    {
        boolean fileExists = false;
        // When badName is null, fileExists stays false, so the directory wording or the
        // unknown-directory wording is used.
        if (badName != null)
        {
           File file = new File(badName);
           fileExists = file.exists();
        }

        String readonlyMessage;
        if (badName != null)
        {
            // Warn user of read-only file or directory
            Object[] args = new Object[1];
            args[0] = badName;

            MessageFormat form = new MessageFormat("");
            form.setLocale(Locale.getDefault());

            if (fileExists)
            {
                form.applyPattern(sRes.getString("dialog.readonly.message"));
            }
            else
            {
                form.applyPattern(sRes.getString("dialog.readonlydir.message"));
            }
            readonlyMessage = form.format(args);
        }
        else
        {
            if (fileExists)
            {
                // Can't find file name, but it's a read only file
                readonlyMessage = sRes.getString("dialog.readonlyunknown.message");
            }
            else
            {
                // Can't find file name, it's supposed to be a read only directory
                readonlyMessage = sRes.getString("dialog.readonlydirunknown.message");
            }
        }

        int reply;
        if (fileExists)
        {
            // An existing file gets button set 6, and a missing file or a directory gets button
            // set 3.
            reply = MWAlert.warningAlert(parent, whichDialog, readonlyMessage, 6).getReply();
        }
        else
        {
            reply = MWAlert.warningAlert(parent, whichDialog, readonlyMessage, 3).getReply();
        }

        int resultCode = 0;
        // Replies 1 and 3 give 1. Reply 4 gives 2 for an existing file or 3 otherwise. Any other
        // reply gives 3.
        if (reply == 1 || reply == 3)
        {
            // User chooses another name or location
            resultCode = 1;
        }
        else
        {
            if (reply == 4)
            {
                if (fileExists)
                {
                    // Save to the original file
                    resultCode = 2;

                    // Change the status of the readonly file
                    NativeJava.changeFileAttribute(badName, "w");
                }
                else
                {
                    // We can't change a readonly directory, abort the save
                    resultCode = 3;
                }
            }
            else
            {
                // User cancels the save
                resultCode = 3;
            }
        }

        return resultCode;
    }


    /**
     * A command line callback object for a MATLAB save.
     */
    static class SaveObserver implements CompletionObserver
    {
        private String[] fVarsToSave;
        private Frame fParentFrame;

        public SaveObserver(String[] varsToSave, Frame parentFrame)
        {
            fVarsToSave = varsToSave;
            fParentFrame = parentFrame;
        }

        /**
         * Any nonzero execution status is treated as a write failure, and the dialog is shown with
         * no file name.
         */
        public void completed(int completionStatus, Object completionObject)
        {
            // Test for read only status by unsuccessful save.
            if (Matlab.getExecutionStatus(completionStatus) != 0)
            {
                // An abnormal termination could be caused by a read only directory or a saveable file.
                // Check to see if the user wants to continue with a different name or location.
                // Warn user of read-only directory
                int handleReadOnlyStatus = handleSaveReadOnly(null, sRes.getString("dialog.save.title"), fParentFrame);
                // Only result 1 retries. The retry passes no filename, so the user is shown the
                // save dialog again, and null fVarsToSave again saves everything.
                if (handleReadOnlyStatus == 1)
                {
                    // User asks to choose another name or location
                    if (fVarsToSave == null)
                    {
                        // Re-present save dialog
                        WorkspaceCommands.saveAllVariables(fParentFrame);
                    }
                    else
                    {
                        // Re-present save dialog
                        WorkspaceCommands.saveVariables(fVarsToSave, fParentFrame);
                    }
                }
            }
            // The frame reference is dropped after the first completion, so reusing this observer
            // would pass a null parent.
            fParentFrame = null;
        }
    }

    /**
     * Returns if the specified numeric cell type is a built-In type.
     *
     * @param cellType The type of the cell.
     * @return boolean value that indicates if the specified cellType is a Built-In type.
     */
    public static boolean isBuiltinNumericType(String cellType)
    {
        // Check for types that are expanded in an array editor.
        if ((cellType.equals("double") || cellType.startsWith("double ")) ||
            (cellType.equals("sparse") || cellType.startsWith("sparse ")) ||
            (cellType.equals("uint8") || cellType.startsWith("uint8 ")) ||
            (cellType.equals("uint16") || cellType.startsWith("uint16 ")) ||
            (cellType.equals("uint32") || cellType.startsWith("uint32 ")) ||
            (cellType.equals("int8") || cellType.startsWith("int8 ")) ||
            (cellType.equals("int16") || cellType.startsWith("int16 ")) ||
            (cellType.equals("int32") || cellType.startsWith("int32 ")) ||
            (cellType.equals("single") || cellType.startsWith("single ")))
        {
           // Matching uses a name prefix, so "double (sparse)" matches here through "double ". A
           // null cellType throws NullPointerException.
           return true;
        }
        else
        {
           return false;
        }
    }

    /**
     * Returns if the specified cell type is a built-In type.
     *
     * @param cellType The type of the cell.
     * @return boolean value that indicates if the specified cell is a Built-In type.
     */
    public static boolean isBuiltinType(String cellType)
    {
        // Char counts as a built-in type here even though isBuiltinNumericType rejects it.
        if (isBuiltinNumericType(cellType) || isBuiltinCharType(cellType))
        {
            return true;
        }
        return false;
    }

    /**
     * Returns if the specified char cell type is a built-In type.
     *
     * @param cellType The type of the cell.
     * @return boolean value that indicates if the specified cell is a Built-In type.
     */
    public static boolean isBuiltinCharType(String cellType)
    {
        // Check for types that are expanded in an array editor.
        if ((cellType.equals("char") || cellType.startsWith("char ")))
        {
            return true;
        }
        return false;
    }

}
