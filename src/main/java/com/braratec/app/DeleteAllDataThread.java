package com.braratec.app;

import javax.swing.JOptionPane;

/**
 * Runs removeAllData off the calling thread. The progress window closes whether that call returns
 * normally or fails; a failure is also shown.
 */
class DeleteAllDataThread extends Thread {
	DeleteDatabaseDataFrame parent;

	public DeleteAllDataThread(DeleteDatabaseDataFrame parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		try {
			AeroqualMainFrame.dbServerManager.removeAllData();
			parent.closeProgressWin();
		} catch (Exception e) {

			AeroqualMainFrame.logger.error(e);
			parent.closeProgressWin();
			JOptionPane.showMessageDialog(parent, SplashWindow.resources.getString("EXCEPTION OCCURS") + e.getMessage());
		}

	}
}
