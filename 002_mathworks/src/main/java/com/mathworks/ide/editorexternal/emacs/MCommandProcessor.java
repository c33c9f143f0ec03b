package com.mathworks.ide.editorexternal.emacs;

public class MCommandProcessor extends Thread
{
    private MCommand commands;
    private volatile boolean fShouldContinue = true;    // If false, we quit.
    
    public MCommandProcessor(Emacs emacs)
    {
        commands = new MCommand(emacs);
    }
    
    public void run()
    {
        String cmd = "";
        
        MEITransceiver trcv = Emacs.getTheEditor().getTheTransceiver();
        
        while (fShouldContinue) { 
            String ready = "(matlab-eei-ready)"; 
            trcv.send(ready);
            cmd = trcv.receive();
            if (cmd == null) {
                // the connection is gone: shut the link down so the next edit launches again
                if (fShouldContinue)
                    Emacs.getTheEditor().quit();
                break;
            }
            commands.execute(cmd);
        }
    }
    
    public void quit()
    {
        fShouldContinue = false;
    }
}
