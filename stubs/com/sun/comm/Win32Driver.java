// Stand-in for the Java Communications API (javax.comm), written for this project.
package com.sun.comm;

import javax.comm.CommPortIdentifier;

import monitorsim.GasMonitor;

public class Win32Driver {
	/**
	 * Registers fresh identifiers on every call: COM1 with the simulated gas monitor (nothing
	 * attached with -Dmonitor.attached=false), then COM2 with nothing attached, which a scan from
	 * last to first tries first.
	 */
	public void initialize() {
		boolean attached = !"false".equals(System.getProperty("monitor.attached"));
		CommPortIdentifier.addPortName("COM1", CommPortIdentifier.PORT_SERIAL, attached ? GasMonitor::new : null);
		CommPortIdentifier.addPortName("COM2", CommPortIdentifier.PORT_SERIAL, null);
	}
}
