package com.braratec.app;

/**
 * Runs removeAllData off the calling thread. The progress window closes only if that call returns
 * normally.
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
		}

	}
}
