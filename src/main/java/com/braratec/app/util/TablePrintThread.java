/*
 * Prints a Printable away from the caller's thread: starts from the default page in the given
 * orientation, lets the user adjust it, and prints only if the print dialog is confirmed; print
 * errors are only stack-traced.
 */
package com.braratec.app.util;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

public class TablePrintThread extends Thread {
    private Printable frame;
    private int orientation;
    
    public TablePrintThread(Printable frame, int orient) {
        this.frame = frame;
        orientation = orient;
    }

    public void run() {
        // get a Printer
        PrinterJob printJob = PrinterJob.getPrinterJob();
        PageFormat pf = printJob.defaultPage();
        pf.setOrientation(orientation);
        pf = printJob.pageDialog(pf);

        printJob.setPrintable(frame, pf);
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
