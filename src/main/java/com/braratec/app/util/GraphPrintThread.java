/*
 * Runs the page setup, print dialog and printing for one GraphicsPanel on its own thread, so the
 * caller is not held up by the dialogs.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

public class GraphPrintThread extends Thread {
    private GraphicsPanel graphPanel;

    public GraphPrintThread(GraphicsPanel aGraphPanel) {
        graphPanel = aGraphPanel;
    }

    public void run() {
        // Get a PrinterJob
        PrinterJob printJob = PrinterJob.getPrinterJob();

        PageFormat pf = printJob.defaultPage();
        // Landscape is the starting suggestion; pageDialog returns the original format if the user
        // cancels.
        pf.setOrientation(PageFormat.LANDSCAPE);
        pf = printJob.pageDialog(pf);
        printJob.setPrintable(graphPanel, pf);
        // Nothing prints if the user cancels, and print failures are only logged.
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (Exception e) {
            	AeroqualMainFrame.logger.error(e.getMessage());
            }
        }
    }
}
