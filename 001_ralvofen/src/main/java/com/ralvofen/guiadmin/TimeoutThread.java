/*
 * Watchdog that disconnects the command processor's client when a 7.5-second interval passes with
 * no recieveCommand call, then stops the processor's loop.
 */
package com.ralvofen.guiadmin;

import java.io.IOException;

public class TimeoutThread extends Thread {

    private GuiAdminCommandProc proc;
    /**
     * Set by recieveCommand and cleared at each check, so one command keeps the client for one
     * more interval.
     */
    private boolean recievedCommand = false;

    public TimeoutThread(GuiAdminCommandProc proc) {
        this.proc = proc;
    }

    @Override
    public void run() {
        while(proc.running) {
            try {
                sleep(7500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(recievedCommand) {
                recievedCommand = false;
                continue;
            }

            // No command arrived within the interval: drop the client
            proc.interrupt();

            try {
                if(proc.cilent != null) {
                    proc.cilent.close();
                }
            } catch (IOException e) {
            }
            proc.cilent = null;

            proc.main.server.onDisconnectCilent();
            // Also ends this watchdog, since its loop polls proc.running.
            proc.running = false;
        }
    }

    public void recieveCommand() {
        recievedCommand = true;
    }

}
