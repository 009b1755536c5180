package com.braratec.app;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;

/**
 * The help broker of the main frame's help set.
 */
public class AeroqualHelpBroker extends DefaultHelpBroker {

	public AeroqualHelpBroker(HelpSet helpSet) {
		super(helpSet);
	}
}
