/*
 * Shows a dialog for choosing serial port settings, saves them to resources/parameter.ini and asks
 * the main frame to reconfigure its port. The constructor builds the widgets, then fills the combo
 * boxes, and filling ends by loading saved values over the defaults, so the order initComponents,
 * initComboBox, pack matters. The port list offers only serial ports that appear after
 * SearchMonitorThread.ms_driver.initialize() runs, and every other setting is shown but disabled.
 * OK saves, calls reconfigPort on the parent frame and closes with RET_OK. Cancel or the title-bar
 * close button closes with RET_CANCEL, which callers read through getReturnStatus.
 */
package com.braratec.app;

import com.braratec.app.rs232.SearchMonitorThread;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.comm.CommPortIdentifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class PortSetupDialog extends JDialog
{
	/** Creates new form PortSetupDialog */
	public PortSetupDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		// The parent has to be an AeroqualMainFrame; any other Frame makes this cast throw
		// ClassCastException, and the reference is used later by the OK handler.
		this.parent = (AeroqualMainFrame) parent;
		// initComboBox fills boxes that initComponents creates, so it must run second; pack then
		// sizes the dialog to the filled boxes.
		initComponents();
		initComboBox();
		
		pack();
	}
	
	/** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
	public int getReturnStatus() {
		// Stays RET_CANCEL unless OK was pressed; for a modal dialog, read it after
		// setVisible(true) returns.
		return returnStatus;
	}
	
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel settingsPanel;
    private JLabel portLabel;
    private JComboBox portComboBox;
    private JLabel baudRateLabel;
    private JComboBox baudRateComboBox;
    private JLabel dataBitsLabel;
    private JComboBox dataBitsComboBox;
    private JLabel stopBitsLabel;
    private JComboBox stopBitsComboBox;
    private JLabel parityLabel;
    private JComboBox parityComboBox;
    private JLabel flowControlLabel;
    private JComboBox flowControlComboBox;
	
    private void initComponents()
	{
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		settingsPanel = new JPanel();
		portLabel = new JLabel();
		portComboBox = new JComboBox();
		baudRateLabel = new JLabel();
		baudRateComboBox = new JComboBox();
		dataBitsLabel = new JLabel();
		dataBitsComboBox = new JComboBox();
		stopBitsLabel = new JLabel();
		stopBitsComboBox = new JComboBox();
		parityLabel = new JLabel();
		parityComboBox = new JComboBox();
		flowControlLabel = new JLabel();
		flowControlComboBox = new JComboBox();
		
		// Only the port choice is left editable; these four boxes, and the baud rate box disabled
		// in initComboBox, still show their values and still save them.
		dataBitsComboBox.setEnabled(false);
		stopBitsComboBox.setEnabled(false);
		parityComboBox.setEnabled(false);
		flowControlComboBox.setEnabled(false);
		
		getContentPane().setLayout(new GridBagLayout());
		
		setTitle(SplashWindow.resources.getString("main.frame.menu.setting"));
		setResizable(false);
		// Closing from the title bar gives the same result as Cancel.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				closeDialog(evt);
			}
		});
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		okButton.setText(SplashWindow.resources.getString("button.ok"));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				okButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(okButton);
		
		cancelButton.setText(SplashWindow.resources.getString("button.cancel"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancelButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(cancelButton);
		
		// The button row sits at column 0, row 1 of the content pane, anchored east so the buttons
		// line up on the right.
		GridBagConstraints contentConstraints = new GridBagConstraints();
		contentConstraints.gridx = 0;
		contentConstraints.gridy = 1;
		contentConstraints.insets = new Insets(0, 0, 5, 5);
		contentConstraints.anchor = GridBagConstraints.EAST;
		getContentPane().add(buttonPanel, contentConstraints);
		
		settingsPanel.setLayout(new GridBagLayout());
		
		settingsPanel.setBorder(new TitledBorder(SplashWindow.resources.getString("comm.port.dialog.title")));
		portLabel.setText(SplashWindow.resources.getString("comm.port.dialog.port.label"));
		portLabel.setHorizontalAlignment(SwingConstants.LEFT);
		// Each setting is one grid row, with its label in column 0 anchored west and its combo box
		// in column 1 filling horizontally; this first pair uses default relative placement
		// instead of explicit cells.
		GridBagConstraints settingsConstraints = new GridBagConstraints();
		settingsConstraints.insets = new Insets(5, 5, 0, 5);
		settingsConstraints.anchor = GridBagConstraints.WEST;
		settingsPanel.add(portLabel, settingsConstraints);
		
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
		settingsConstraints.insets = new Insets(5, 0, 0, 5);
		settingsPanel.add(portComboBox, settingsConstraints);
		
		baudRateLabel.setText(SplashWindow.resources.getString("comm.port.dialog.baud.rate.label"));
		baudRateLabel.setHorizontalAlignment(SwingConstants.LEFT);
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 0;
		settingsConstraints.gridy = 1;
		settingsConstraints.insets = new Insets(5, 5, 0, 5);
		settingsConstraints.anchor = GridBagConstraints.WEST;
		settingsPanel.add(baudRateLabel, settingsConstraints);
		
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 1;
		settingsConstraints.gridy = 1;
		settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
		settingsConstraints.insets = new Insets(5, 0, 0, 5);
		settingsPanel.add(baudRateComboBox, settingsConstraints);
		
		dataBitsLabel.setText(SplashWindow.resources.getString("comm.port.dialog.data.bits.label"));
		dataBitsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 0;
		settingsConstraints.gridy = 2;
		settingsConstraints.insets = new Insets(5, 5, 0, 5);
		settingsConstraints.anchor = GridBagConstraints.WEST;
		settingsPanel.add(dataBitsLabel, settingsConstraints);
		
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 1;
		settingsConstraints.gridy = 2;
		settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
		settingsConstraints.insets = new Insets(5, 0, 0, 5);
		settingsPanel.add(dataBitsComboBox, settingsConstraints);
		
		stopBitsLabel.setText(SplashWindow.resources.getString("comm.port.dialog.stop.bits.label"));
		stopBitsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 0;
		settingsConstraints.gridy = 3;
		settingsConstraints.insets = new Insets(5, 5, 0, 5);
		settingsConstraints.anchor = GridBagConstraints.WEST;
		settingsPanel.add(stopBitsLabel, settingsConstraints);
		
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 1;
		settingsConstraints.gridy = 3;
		settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
		settingsConstraints.insets = new Insets(5, 0, 0, 5);
		settingsPanel.add(stopBitsComboBox, settingsConstraints);
		
		parityLabel.setText(SplashWindow.resources.getString("comm.port.dialog.parity.label"));
		parityLabel.setHorizontalAlignment(SwingConstants.LEFT);
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 0;
		settingsConstraints.gridy = 4;
		settingsConstraints.insets = new Insets(5, 5, 0, 5);
		settingsConstraints.anchor = GridBagConstraints.WEST;
		settingsPanel.add(parityLabel, settingsConstraints);
		
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 1;
		settingsConstraints.gridy = 4;
		settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
		settingsConstraints.insets = new Insets(5, 0, 0, 5);
		settingsPanel.add(parityComboBox, settingsConstraints);
		
		flowControlLabel.setText(SplashWindow.resources.getString("comm.port.dialog.flow.control.label"));
		flowControlLabel.setHorizontalAlignment(SwingConstants.LEFT);
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 0;
		settingsConstraints.gridy = 5;
		// Only the last row adds bottom space inside the titled border.
		settingsConstraints.insets = new Insets(5, 5, 5, 5);
		settingsConstraints.anchor = GridBagConstraints.WEST;
		settingsPanel.add(flowControlLabel, settingsConstraints);
		
		settingsConstraints = new GridBagConstraints();
		settingsConstraints.gridx = 1;
		settingsConstraints.gridy = 5;
		settingsConstraints.fill = GridBagConstraints.HORIZONTAL;
		settingsConstraints.insets = new Insets(5, 0, 5, 5);
		settingsPanel.add(flowControlComboBox, settingsConstraints);
		
		contentConstraints = new GridBagConstraints();
		contentConstraints.fill = GridBagConstraints.BOTH;
		contentConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(settingsPanel, contentConstraints);
		
		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);
	}
	
	
	/**
	 * initialize all Combox in Port Setup dialog box
	 */
	private void initComboBox()
	{
		// Snapshot of the port identifiers known before the driver is initialized.
		Enumeration enumeration = CommPortIdentifier.getPortIdentifiers();
		List<CommPortIdentifier> portList = new ArrayList<CommPortIdentifier>();
		while (enumeration.hasMoreElements())
		{
			portList.add( (CommPortIdentifier) enumeration.nextElement());
		}
		
		// The two enumerations bracket this call, so their difference is whatever ports it
		// registered.
		SearchMonitorThread.ms_driver.initialize();
		
		List<CommPortIdentifier> ports = new ArrayList<CommPortIdentifier>();
		Enumeration coms = CommPortIdentifier.getPortIdentifiers();
		while (coms.hasMoreElements())
		{
			ports.add( (CommPortIdentifier) coms.nextElement());
		}
		
		// keep only the ports that appeared after the driver was initialized
		ports.removeAll(portList);
		
		// Only serial ports among the new identifiers are offered; if none appeared, the port box
		// stays empty.
		Iterator iter = ports.iterator();
		while (iter.hasNext())
		{
			CommPortIdentifier com = (CommPortIdentifier) iter.next();
			if (com.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				portComboBox.addItem(com.getName());
			}
			
		}
		
		for (int i = 0; i < baudRate.length; i++)
		{
			baudRateComboBox.addItem(baudRate[i]);
		}
		// Index 4 selects 14400 from baudRate; the box is then locked, though loadPortConfig can
		// still select another saved entry programmatically.
		baudRateComboBox.setSelectedIndex(4);
		baudRateComboBox.setEnabled(false);
		
		// Items are the strings 5 to 8, so index 3 selects 8.
		for (int i = 5; i < 9; i++)
		{
			dataBitsComboBox.addItem("" + i);
		}
		dataBitsComboBox.setSelectedIndex(3);
		
		// No index is set, so the first item added, 1, stays selected by default.
		stopBitsComboBox.addItem("1"); //SerialPort.STOPBITS_1
		stopBitsComboBox.addItem("1.5"); //SerialPort.STOPBITS_1_5
		stopBitsComboBox.addItem("2"); //SerialPort.STOPBITS_2
		
		for (int i = 0; i < parity.length; i++)
		{
			// The five localized names come from keys comm.port.parity.item0 to item4 and are also
			// kept in the parity array; the first one becomes the default selection.
			parity[i] = SplashWindow.resources.getString("comm.port.parity.item" + i);
			parityComboBox.addItem(parity[i]);
		}
		
		flowControlComboBox.addItem(SplashWindow.resources.getString("label.none"));
		flowControlComboBox.addItem(SplashWindow.resources.getString("label.hardware"));
		// The trailing spaces widen the box; this padded text is also what gets saved, and what a
		// loaded value must match.
		flowControlComboBox.addItem(SplashWindow.resources.getString("label.software") + "           ");
		
		// Runs last, so saved values override the defaults set above.
		loadPortConfig();
	}
	
	
	/**
	 * read port configuration
	 */
	private void loadPortConfig()
	{
		try
		{
			Properties prop = new Properties();
			
			File file = new File(".");
			// The path is built from the working directory, so the file is found only when the
			// program starts from the folder that holds resources.
			String dir = file.getAbsolutePath() + "/resources/";
			
			// If the file is missing or unreadable, the exception is logged and every box keeps
			// its default.
			FileInputStream in = new FileInputStream(dir + "parameter.ini");
			prop.load(in);
			Object value;
			// Values are strings from the file; a value that is present but matches no item leaves
			// that box on its default.
			value = prop.get("port");
			portComboBox.setSelectedItem(value);
			value = prop.get("baud_rate");
			baudRateComboBox.setSelectedItem(value);
			value = prop.get("data_bits");
			dataBitsComboBox.setSelectedItem(value);
			value = prop.get("stop_bits");
			stopBitsComboBox.setSelectedItem(value);
			value = prop.get("parity");
			parityComboBox.setSelectedItem(value);
			value = prop.get("flow_control");
			flowControlComboBox.setSelectedItem(value);
			
			in.close();
		}
		catch (Exception e)
		{
			AeroqualMainFrame.logger.error(e.getMessage());
		}
	}
	
	
	/** Store the configuration, reconfigure the port and close the dialog */
	private void okButtonActionPerformed(ActionEvent evt)
	{
		// Settings are saved first; reconfigPort is called even when saving failed and was only
		// logged.
		storeConfig();
		parent.reconfigPort();
		doClose(RET_OK);
	}
	
	
	/**
	 * store port configuration
	 */
	private void storeConfig()
	{
		try
		{
			Properties prop = new Properties();
			// Properties is a Hashtable, which rejects null values: with an empty port list the
			// selection is null, so put throws and the file is never opened or changed.
			prop.put("port", portComboBox.getSelectedItem());
			prop.put("baud_rate", baudRateComboBox.getSelectedItem());
			prop.put("data_bits", dataBitsComboBox.getSelectedItem());
			prop.put("stop_bits", stopBitsComboBox.getSelectedItem());
			prop.put("parity", parityComboBox.getSelectedItem());
			prop.put("flow_control", flowControlComboBox.getSelectedItem());
			
			File file = new File(".");
			String dir = file.getAbsolutePath() + "/resources/";
			
			// Opening the stream truncates the file, and store rewrites it with exactly these six
			// keys.
			FileOutputStream fout = new FileOutputStream(dir + "parameter.ini");
			prop.store(fout, "Com port properties of the system");
			fout.close();
		}
		catch (Exception e)
		{
			AeroqualMainFrame.logger.error(e.getMessage());
		}
	}
	
	
	/** Close the dialog */
	private void cancelButtonActionPerformed(ActionEvent evt)
	{
		doClose(RET_CANCEL);
	}
	
	/** Closes the dialog */
	private void closeDialog(WindowEvent evt)
	{
		doClose(RET_CANCEL);
	}
	
	private void doClose(int retStatus)
	{
		// The status is set before hiding because hiding a modal dialog lets the caller's
		// setVisible(true) return and read it.
		returnStatus = retStatus;
		setVisible(false);
		dispose();
	}
	
	public static final int RET_CANCEL = 0; //cancel button status
	public static final int RET_OK = 1; //ok button status
	
	/**
	 * Order matters because initComboBox picks the default by index, and index 4 is 14400.
	 */
	private String[] baudRate = {"1200", "2400", "4800", "9600", "14400", "19200", "38400", "56000", "57600", "115200",
			"128000", "256000"};
	/**
	 * Filled with localized names in initComboBox; its length sets how many parity items are read.
	 */
	private String[] parity = new String[5];
	private int returnStatus = RET_CANCEL;
	
	private AeroqualMainFrame parent;
	
}
