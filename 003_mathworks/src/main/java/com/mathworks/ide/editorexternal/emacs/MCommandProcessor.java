/*
 * Runs a loop on its own thread that tells Emacs it is ready, reads one command line and hands it
 * to MCommand, repeating until quit clears the flag.
 */
package com.mathworks.ide.editorexternal.emacs;

/**
 * Thread that processes commands from Emacs.
 *
 */

public class MCommandProcessor extends Thread {
    /**
     * Volatile because quit sets it from another thread.
     */
    private volatile boolean fShouldContinue;
    private MCommand commands;

    public MCommandProcessor(Emacs emacs) {
        fShouldContinue = true;

        commands = new MCommand(emacs);
    }

    public void run() {
        String command;
        
        command = "";

        MEITransceiver transceiver = Emacs.getTheEditor().getTheTransceiver();

        // The flag is checked only between commands, so a blocked receive finishes first.
        while (fShouldContinue) {
            // send the ready command to Emacs
            transceiver.send("(matlab-eei-ready)");
            command = transceiver.receive();
            // Receive returns null on end of input or a read failure.
            if (command != null)
                commands.execute(command);
        }
    }

    public void quit() {
        fShouldContinue = false;
        if (Emacs.getTheEditor().getTheTransceiver() != null) {
            Emacs.getTheEditor().getTheTransceiver().quit();
        }
    }
}
