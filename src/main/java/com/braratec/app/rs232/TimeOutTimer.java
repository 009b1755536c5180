package com.braratec.app.rs232;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.util.MonitorCommand;

/**
 * <p>TimeOut Timer Thread </p>
 * <p>While timed out, the download command is re-sent after about 60*10ms
 * <p>without a reply. After 3 attempts without a reply, the download is cancelled.
 */

public class TimeOutTimer extends Thread {
    
    /** Receiver which created this timer. */
    private RS232Receiver parent;

    private CommPortCreator commPort;

    private volatile boolean working;

    private volatile boolean timeOut;

    /**
     * Counts re-sent download commands; reset to 0 whenever a reply clears timeOut.
     */
    private int downloadCMDcount = 0;

    private int loop = 0;

    /**
     * Starts timed out, so the first pass waits about 600 ms and re-sends if no reply comes.
     */
    public TimeOutTimer(RS232Receiver parent, CommPortCreator comm) {
        this.parent = parent;
        commPort = comm;
        working = true;
        timeOut = true;
    }

    public void run() {
        while (working) {
            if (timeOut) {
                // After the third re-send, stops the timer and cancels; stopTimer clears timeOut,
                // so this pass then skips the wait and the re-send, and the loop ends.
                if (downloadCMDcount > 2) {
                    stopTimer();
                    parent.cancelDownload();
                }
                // sleep step 10ms
                // then wait for loop after step received times, currently 60 steps, 600ms
                while (timeOut && loop++ < 60) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
                // if after the loop it is still timed out, count the attempt
                // and re-send the download command
                if (timeOut && loop >= 50) {
                    downloadCMDcount++;
                    try {
                        MonitorCommand.sendCommand(MonitorCommand.DATA_DOWNLOAD, commPort.getOutputStream());
                        AeroqualMainFrame.logger.info("Download command sent... " + downloadCMDcount);
                    } catch (Exception e) {
                    }
                }
                loop = 0;
            } else {
                downloadCMDcount = 0;
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
        }
    }

    public void stopTimer() {
        working = false;
        timeOut = false;
    }

    public void setTimeOut(boolean out) {
        timeOut = out;
    }
}
