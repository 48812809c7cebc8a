/*
 * Polls in the background whether the server price table answers within a time limit, and shows
 * status 5 on the GUI panel once it does. The constructor only creates the thread, so start() must
 * be called. setPriceTimeout() turns probing on, because a timeout of 0 skips it. After one
 * successful probe no further probes are made until setServerPriceAvailable(false) clears the flag
 * and updates the panel again.
 */
package com.norsarel.asr;

import java.util.Calendar;

class ServerPriceThread implements Runnable {
    
    private Thread thread;
    private boolean serverPriceAvailable;
    private int timeout;
    private int interval;
    
    public ServerPriceThread () {
        this.thread = new Thread (this, "ServerPriceThread");
        this.serverPriceAvailable = false;
        this.timeout = 0; 
        this.interval = 10000;
    }
    
    void start() {
        thread.start();
    }
    
    @Override
    public void run() {
        long inicio;
        long fin;
        int sts;
        
        // The loop never ends; an interrupt only cuts the current sleep short.
        while (true) {
            try {
                if (timeout != 0) {
                    if (!serverPriceAvailable) {
                        if (Struc.ctl.lan < 3) {
                            inicio = getMiliseconds();
                            sts = Table.lServerPLU.find("         2130828", 0, timeout);
                            fin = getMiliseconds();
                            // The find must both succeed and finish within timeout ms, measured on
                            // the local clock, for the server to count as available.
                            if (sts >= 0 && fin - inicio <= timeout) {
                                
                                serverPriceAvailable = true;
                                Action.gui.panel.dspStatus(5, null, true, false);
                            }
                        }
                    }
                }
                Thread.sleep(interval);
            } catch (InterruptedException e) 
            {}
        }
    }

    public boolean getServerPriceAvailable() {
        return serverPriceAvailable;
    }

    public void setServerPriceAvailable(boolean serverPriceAvailable) {
        this.serverPriceAvailable = serverPriceAvailable;
        
        if (!serverPriceAvailable) {
            Action.gui.panel.dspStatus(5, null, true, true);
        }
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
    
    private long getMiliseconds() {
        // Counts milliseconds since the start of the current twelve-hour period, because
        // Calendar.HOUR runs from 0 to 11: 3:20:05.250 gives 3*3600000 + 20*60000 + 5*1000 + 250 =
        // 12005250.
        long miliseconds = Calendar.getInstance().get(Calendar.HOUR) * 60000L * 60L +
                           Calendar.getInstance().get(Calendar.MINUTE) * 60000L +
                           Calendar.getInstance().get(Calendar.SECOND) * 1000L +
                           Calendar.getInstance().get(Calendar.MILLISECOND);
        return miliseconds;
    }
    
    public void setPriceTimeout(int timeout) {
        this.timeout = timeout;
    }

}
