package com.mathworks.verctrl;

import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

/**
 * Completion observer of the check-in and check-out requests. When the request succeeded and the
 * dialog was asked to reload, the file is reloaded in the editor, since the source control system
 * may have changed it on disk. A failed request has already printed its error in the command
 * window (the requests are sent with console output), so nothing more is done then.
 */
class SCtrl_CompletionObsvr implements CompletionObserver
{
    private String fFileName;
    private boolean fReload;

    SCtrl_CompletionObsvr(String fileName, boolean reload)
    {
        fFileName = fileName;
        fReload = reload;
    }

    public void completed(int status, Object result)
    {
        if (Matlab.getExecutionStatus(status) == Matlab.EXECUTION_SUCCESS && fReload)
            EditorApplication.reloadFileNoPrompt(fFileName);
    }
}
