package com.mathworks.ide.editor;

import java.awt.Frame;

public class EditorStandalone extends Frame
{
    static EditorApplication sEditorApp;
    
    //  Constructor for EditorStandalone.
    public EditorStandalone()
    {
        // Creates the shared application if needed and opens a new document.
        createEditorApp(null);
    }
    
    //  Creates the standalone EditorApplication if needed, then opens the given file or a new document.
    public static void createEditorApp(String fileName)
    {
        // Only the first call creates the application and sets standalone mode. Later calls reuse
        // it.
        if (sEditorApp == null)
        {
            sEditorApp = new EditorApplication();
            EditorApplication.setStandalone(true);
        }
        
        // A null or empty name opens a new document.
        if ((fileName == null) || (fileName.length() < 1))
        {
            EditorApplication.newDocument();
        }
        else
        {
            // Strip surrounding quotes from a quoted file name
            if (fileName.charAt(0) == '"')
                EditorApplication.openDocument( fileName.substring(1, fileName.length() - 1) );
            else
                EditorApplication.openDocument(fileName);
        }
    }
    
    //  main(String) method for standalone Editor
    public static void main(String[] args)
    {
        // Any Throwable during startup is printed and exits with status 1.
        try
        {
            // Only the first argument is used.
            if ((args == null) || (args.length < 1))
                createEditorApp(null);
            else
                createEditorApp(args[0]);
        }
        catch (Throwable e)
        {
            System.err.println(e);
            e.printStackTrace();
            System.exit(1);
        }
    }
}
