package com.mathworks.services;

import java.io.File;
import java.util.EventObject;

/**
 * A file event: the file it concerns and, for a rename, the new file.
 */
public class FileEvent extends EventObject
{
    private File fFile;
    private File fNewFile;

    public FileEvent(Object source, File file, File newFile)
    {
        super(source);
        fFile = file;
        fNewFile = newFile;
    }

    public String getFilename()
    {
        return (fFile != null) ? fFile.getPath() : null;
    }

    public String getNewname()
    {
        return (fNewFile != null) ? fNewFile.getPath() : null;
    }
}
