/*
 * Edits MCallback properties in a bean property sheet: the value reads as "connected" when set and
 * empty otherwise, and modeless editing opens MATLAB source instead of a dialog.
 * invokeModelessEdit stores a new MCallback as the value, makes sure the layout has a file by
 * asking the LayoutEditor to save if not, derives an .m path beside that file from the runtime
 * name, writes a generated template there if none exists, and opens the editor at the callback's
 * sub-function. The template text and the icon are static and built lazily on first use.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.beans.editors.EnhancedPropertyEditor;
import com.mathworks.beans.editors.ModelessPropertyEditor;
import com.mathworks.ide.browsers.PathBrowser;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.layout.LayoutEditor;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;
import java.io.File;
import java.io.FileWriter;

/**
 * This is a Property Editor for MCallbacks
 *
 */
public class MCallbackEditor extends PropertyEditorSupport implements EnhancedPropertyEditor, ModelessPropertyEditor 
{

    private final static String NEWLINE = System.getProperty("line.separator");
    /**
     * Placeholder in the template; generateBoilerplate replaces every occurrence with the runtime
     * name.
     */
    private final static String REPLACETAG = "<FIGUREFILENAME>";
    private static Image sCallbackIcon = null;
    private static String sBoilerPlate;
    public MCallbackEditor()
    {
    }
    
    public String getAsText()
    {
        if (getValue() == null)
        {
            return "";
        }
        else
        {
            return "connected";
        }
    }

    public boolean supportsCustomEditor()
    {
        return true;
    }

    private String getFilePath(String path)
    {
        // A non-null path is trimmed and given a trailing separator chosen by platform code
        // (backslash for 1, slash for 2, none otherwise) before PathBrowser.toJavaPath converts
        // it; a null path falls back to the working directory, with a slash appended only if it
        // does not already end in one.
        if (path != null)
        {
            path = path.trim();
            if (PlatformInfo.getPlatform() == 1)
            {
                path = path + "\\";
            }
            else if (PlatformInfo.getPlatform() == 2)
            {
                path = path + "/";
            }
            path = PathBrowser.toJavaPath(path);
        }
        else
        {
            path = System.getProperty("user.dir"); // current working directory
            if (!path.endsWith("/"))
            {
                path = path + "/";
            }
        }
        return path;
    }

    public void invokeModelessEdit()
    {
       MCallback cb = new MCallback();
       setValue(cb);
       LayoutEditor editor = cb.getLayoutEditor();
       if (editor.getFile() == null)  //Save the current layout to set the save path and name;
       {
           editor.doCommand(-104);
       } 
       // The file is read again because the save command may leave it unset; without a file there
       // is no directory for the .m file, so the edit ends.
       File dir = editor.getFile();
       if (dir == null)
       {
           return;
       }
       String parent = dir.getParent();
       String sep = System.getProperty("file.separator");
       String filename = editor.getRuntimeName();
       // E.g. a layout file in /work/ui with runtime name mygui gives /work/ui/mygui.m, and mygui
       // is also the function name written into the template.
       StringBuffer mfile = new StringBuffer();
       mfile.append(parent);
       mfile.append(sep);
       mfile.append(filename);
       mfile.append(".m");
       String fullPath = mfile.toString();
       ensureBoilerplateExistence(fullPath, filename);
       // The editor is placed on the sub-function named by the callback argument, such as
       // okButton_Click(s), the name the template's dispatcher calls through feval.
       StringBuffer buf = new StringBuffer();
       buf.append(cb.getArgument());
       buf.append("(s)");
       EditorApplication.openDocumentToFunction(fullPath, buf.toString());
    }

    public java.awt.Image getIcon()
    {
      // Loaded once and shared by all instances.
      if (sCallbackIcon == null) 
      {
         initIcons();
      }
      return sCallbackIcon;
    }

    public void setFrame(Frame frame)
    {
    }

    public boolean hasAttachedData()
    {
        return false;
    }
    
    // Return data key for accessing attached data
    public String getDataKey()
    {
        return null;
    }

    // Receive data object from bean state update
    public void setData(Object data)
    {
    }

       /**
     * Inits the icons from GIF-Based resources.
     */
    private void initIcons()
    {
        sCallbackIcon = new ResLoader(getClass()).loadImage("resources/CallbackIcon.gif");
    }
  
    /**
     * Checks for a matching callback m-file.  If it doesn't exist, creates an
     * empty boilerplate one.
     */
    private void ensureBoilerplateExistence(String fullPath, String filename)
    {
        // See if the file exists
        File file = new File(fullPath);
        // An existing file is never overwritten, so code already written in it is kept across
        // repeated edits.
        if (!file.exists())
        {
           // If the file doesn't exist, write contents
           try
           {
               FileWriter writer = new FileWriter(file);
               try
               {
                   // Write the file contents
                   writer.write(generateBoilerplate(filename));
               }
               finally
               {
                   // Close the file
                   writer.close();
               }
           }
           catch (Throwable e)
           {
               // If we fail, get out of here
               System.err.println("Could not create m-file template");
               // A failure, including one from close, is only reported on stderr; the caller still
               // goes on to open the path.
               System.err.println(e);
           }
        }
    }
  
    private static String generateBoilerplate(String filename)
    {
        // Copies the text between placeholders and inserts filename at each one; with mygui the
        // first match is at index 21 in the opening line, so characters 0 to 20 plus mygui are
        // appended and start moves to 37 (21 plus the 16-character tag); the next search returns
        // -1, the rest is appended and the loop ends.
        String result = "";
        int start = 0;
        int index = 0;  
        initBoilerplateString();
        while (index != -1)
        {
            index = sBoilerPlate.indexOf(REPLACETAG, start);
            if (index != -1)
            {
                result += sBoilerPlate.substring(start, index);
                result += filename;
                start = index + REPLACETAG.length();
            }
            else if (index == -1)
            {
                result += sBoilerPlate.substring(start);
            }
        }
        return result;
    }
  
    private static void initBoilerplateString()
    {
        if (sBoilerPlate == null)
        {
            // Built once with the platform line separator. With no arguments the generated
            // function builds the layout, runs initializeLayout and returns the window reference;
            // with an argument it takes the first as a sub-function name, cuts it to 31 characters
            // and calls it with the layout structure s.
            sBoilerPlate =  "function varargout = <FIGUREFILENAME>(varargin)" + NEWLINE +
                "\tpersistent guiWindowReference;" + NEWLINE +
                "" + NEWLINE + 
                "\tif nargin == 0," + NEWLINE +
                "\t\tguiWindowReference = jguide(mfilename);" + NEWLINE +
                "\t\ts = jbuild(guiWindowReference);" + NEWLINE +
                "\t\tinitializeLayout(s);" + NEWLINE +
                "\t\tvarargout{1} = guiWindowReference;" + NEWLINE +
                "\telse, " + NEWLINE +
                "\t\tif isempty(guiWindowReference)," + NEWLINE +
                "\t\t\tguiWindowReference = jguide(mfilename);" + NEWLINE +
                "\t\tend;" + NEWLINE +
                "\t\ts = jbuild(guiWindowReference);" + NEWLINE +
                "\t\tf = varargin{1};" + NEWLINE +
                "\t\tif length(f) > 31," + NEWLINE +
                "\t\t    f = f(1:31);" + NEWLINE +
                "\t\tend;" + NEWLINE +
                "\t\tfeval(f, s);" + NEWLINE +
                "\tend;" + NEWLINE +
                "" + NEWLINE +
                "%------------------------------------------------------" + NEWLINE +
                "function initializeLayout(s)" + NEWLINE +
                "\t% Insert code here to initialize the widgets in the layout." + NEWLINE;
        }
    }
}
