package com.mathworks.mlwidgets.mlservices.scc;

import java.awt.Frame;

/**
 * A tool that shows files (the file browser, the editor) and offers the source control menu on
 * them: it gives the selected files, saves and reloads its documents, and takes the listener
 * that keeps its source control menus up to date.
 */
public interface SccFileProvider
{
    public String[] getSelectedFiles();

    public boolean isDocumentDirty(String fileName);

    public boolean save(String fileName);

    public void reload(String fileName);

    public Frame getFrame(String fileName);

    public void addSccFileListener(SccFileListener listener);
}
