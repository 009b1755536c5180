/*
 * Shows and edits the monitor's settings: alarm and external control thresholds, units, logging
 * interval and, depending on the monitor's protocol, an S505 base option or monitor and location
 * IDs, output sensor and key mute. On construction the form is built and filled from the shared
 * Parameter object, then a settings download from the monitor is started if a comm port exists. OK
 * copies the fields into Parameter, refreshes the main view and writes configure.ini without
 * contacting the monitor. Upload sends a PreferenceData snapshot through a worker thread, and
 * setParamUploadConfirm then copies the fields, merges the status byte and saves. Each worker
 * thread is given this dialog, and the public methods clockUpdateSucess, closeDownloadWindow and
 * setParamUploadConfirm each resume the port's receiver while data logging runs.
 */
package com.braratec.app;

import com.braratec.app.rs232.MonitorSettingsDownloadThread;
import com.braratec.app.util.ComponentHelper;
import com.braratec.app.util.PreferenceData;
import com.braratec.app.util.SensorNamePanel;
import com.braratec.util.MonitorInfoData;
import com.braratec.util.SensorProperty;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * Class to provide the setting parameters 
 * 
 */
public class PreferenceDialog extends JDialog
{   
    private JTabbedPane tabbedPane;
    private JPanel parameterPanel;
    private JPanel tempUnitPanel;
    private JComboBox unitFieldBox;
    private JComboBox tempUnitFieldBox;
    /**
     * Created only for the S500_V6_x protocol and null otherwise, so every read of it sits behind
     * the same protocol check.
     */
    private JComboBox SensorListBox;
    private JSpinner rateField;
    /**
     * Monitor and location ID spinners, both 1 to 99; like SensorListBox they exist only under
     * S500_V6_x.
     */
    private JSpinner motIDField;
    private JSpinner locIDField;
    private JButton okButton;
    private JButton cancelButton;
    private AeroqualMainFrame parent;
    
    private JSpinner alarmMinField;
    private JSpinner alarmMaxField;
    private JSpinner extMaxField;
    private JSpinner extMinField;
    /**
     * Checked means the alarm is off: UpdatePreference sets it to the negation of getAlarmOn, and
     * updateConfiguration and getConfiguration store the negation back.
     */
    private JCheckBox alarmEnableBox;
    /**
     * Only created under S500_V6_x, so it is null for other protocols.
     */
    private JCheckBox keyMuteCheckBox;
    /**
     * Step used by the four threshold spinners; the constructor replaces this default with sensor
     * 0's step before the spinners are built.
     */
    private double changeStep = 0.001;
    private SensorNamePanel sensorNamePanel;
    /**
     * Always created, so UpdatePreference and the OK handler can read it, but it is added to the
     * form only under S500_V5_x.
     */
    private JCheckBox s505CheckBox;
    
    public PreferenceDialog(final AeroqualMainFrame parent, boolean modal) {
    	super(parent, modal);
        this.parent = parent;
        // Must be set before initComponents, because makeWarnPanel and makeExtenalAlarmPanel read
        // changeStep when building their spinner models.
        changeStep = parent.SensorHead.getSensor(0).getStep();
        try{
            initComponents();
            pack();
            // Runs after pack so the download starts against a laid-out dialog; it returns at once
            // when no comm port exists.
            downloadParameter();
        }catch(Exception e){
        	// Any exception from building the form or starting the download is logged by message
        	// only, and the constructor still returns a dialog.
        	AeroqualMainFrame.logger.error(e.getMessage());
        }
    }
    
    /**
     * Grid row kept for the temperature unit panel, so showS505Message can insert or remove it
     * later at the same position.
     */
    int tempRow = 0;
    
    /**
     * Function to set layouts and add components
     * 
     */
    private void initComponents() 
    {
    	// Must run before the layout below, which adds tempUnitPanel to parameterPanel.
    	makeTempUnitPanel();
        
        tabbedPane = new JTabbedPane();
        parameterPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        getContentPane().setLayout(new GridBagLayout());
        
        setTitle(SplashWindow.resources.getString("prefer.dialog.title"));
        addWindowListener(new java.awt.event.WindowAdapter() 
        {
            public void windowClosing(java.awt.event.WindowEvent evt) 
            {
                closeDialog(evt);
            }
        });
       
        parameterPanel.setLayout(new GridBagLayout());
        
        // Running grid row for parameterPanel; each row's right-hand component takes row++ so the
        // next row starts below it.
        int row = 0;
        s505CheckBox = new JCheckBox(SplashWindow.resources.getString("S505_BASE_WITH_TEMP_RH_SENSOR"));
        s505CheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				
				showS505Message();
			}});
        // The S505 checkbox is only offered for S500_V5_x; for V6 the head's sensors are not
        // rebuilt by the OK handler.
        if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V5_x){
        	parameterPanel.add(s505CheckBox, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 0, 0));
        }

        JLabel label = new JLabel(SplashWindow.resources.getString("MONITOR ID"));
        // The ID spinners are only laid out and created under S500_V6_x; for other protocols
        // motIDField and locIDField stay null.
        if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V6_x){
        	
        	motIDField = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
        	parameterPanel.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
        	parameterPanel.add(motIDField, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 10), 0, 0));
        	label = new JLabel(SplashWindow.resources.getString("LOCATION ID"));
        	locIDField = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
        	parameterPanel.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        	parameterPanel.add(locIDField, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
        }
        
        
        label = new JLabel(SplashWindow.resources.getString("prefer.dialog.ozone.unit.label"));
        // Holds the unit names as plain strings; UpdatePreference selects by name, and a name not
        // in this list leaves the selection unchanged.
        unitFieldBox = new JComboBox();
        unitFieldBox.addItem("ppm");
        unitFieldBox.addItem("mg/m3");
        parameterPanel.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        parameterPanel.add(unitFieldBox, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
        
        // tempRow is taken before the branch, and the else still advances row, so every later row
        // keeps the same index whether or not the panel is shown now.
        tempRow = row;
        if(parent.SensorHead.hasTempRHSensor()){
	        parameterPanel.add(tempUnitPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));	       
        }else
        	row++;
        
        
        JLabel rateLabel =new JLabel(SplashWindow.resources.getString("prefer.dialog.logging.interval.label"));
        // The interval is entered in minutes, from 1 to 86400; getSampleRate turns it into seconds
        // by multiplying by 60.
        rateField = new JSpinner(new SpinnerNumberModel(1,1,24*3600, 1));
        rateField.setToolTipText(SplashWindow.resources.getString("prefer.dialog.logging.interval.tooltip"));
        parameterPanel.add(rateLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
        parameterPanel.add(rateField, new GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), 0, 0));    
        
        JPanel settingPanel = new JPanel();
        settingPanel.setLayout(new GridBagLayout()); 
        
        // Separate row counter for the nested settingPanel, which holds the optional sensor list,
        // the alarm panel and the external control panel stacked in column 0.
        int settingRow = 0;
        if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V6_x){
	        settingPanel.add(makeSensorListPanel(), new GridBagConstraints(0, settingRow++, 2, 1, 1.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
        }
        
        settingPanel.add(makeWarnPanel(), new GridBagConstraints(0, settingRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        
        settingPanel.add(makeExtenalAlarmPanel(), new GridBagConstraints(0, settingRow++, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        
        // The whole settings block takes one row spanning both columns of parameterPanel.
        parameterPanel.add(settingPanel, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        
        // Key mute is offered only under S500_V6_x, matching the protocol checks in
        // UpdatePreference and updateConfiguration.
        if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V6_x){
	        keyMuteCheckBox = new JCheckBox("  " + SplashWindow.resources.getString("SET_KEY_MUTE"));
	        parameterPanel.add(keyMuteCheckBox, new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 5, 5), 0, 0));
        }
        
        parameterPanel.add(makeParamFunctionPanel(), new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 15, 5), 0, 0));
        tabbedPane.addTab(SplashWindow.resources.getString("prefer.dialog.parameter.tab.label"), parameterPanel);
        
        getContentPane().add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
        buttonPanelConstraints.gridx = 0; buttonPanelConstraints.gridy = 1;
        buttonPanelConstraints.anchor = GridBagConstraints.CENTER;
        getContentPane().add(makeButtonPanel(), buttonPanelConstraints);
        // Enter in the dialog triggers the OK handler; okButton was created above and gets its
        // listener in makeButtonPanel.
        getRootPane().setDefaultButton(okButton);
        
        try{
            // Fills every field from Parameter; an exception here, such as an output sensor index
            // outside the sensor list, is logged and the dialog still opens with the remaining
            // defaults.
            UpdatePreference();
        }catch(Exception e){
        	AeroqualMainFrame.logger.error(e.getMessage());
        }
    }
    
    /**
     * Builds the temperature unit row but does not add it anywhere; initComponents and
     * showS505Message decide whether it appears in parameterPanel.
     */
    private void makeTempUnitPanel(){
    	
    	tempUnitPanel = new JPanel();
        tempUnitPanel.setLayout(new GridBagLayout());
        
        JLabel label = new JLabel(SplashWindow.resources.getString("TEMPERATURE UNIT"));
        tempUnitFieldBox = new JComboBox();
        tempUnitFieldBox.addItem("C");
        tempUnitFieldBox.addItem("F");
        tempUnitPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        tempUnitPanel.add(tempUnitFieldBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 63, 0, 0), 0, 0));
    }
    
    /**
     * Function to add the output sensor selection panel
     * 
     */
    private JPanel makeSensorListPanel()
    {
    	// Sensor names are added in index order, so the selected index equals the sensor index
    	// later stored with setOuptSensorIndex. SensorHead is read both statically and through
    	// parent, which name the same field.
    	JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        JLabel label = new JLabel(SplashWindow.resources.getString("OUTPUT_SENSOR"));
        SensorListBox = new JComboBox();
        for(int i = 0; i < AeroqualMainFrame.SensorHead.getSensorNum(); i++){
        	SensorListBox.addItem(parent.SensorHead.getSensor(i).getSensorName());
        }
        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        panel.add(SensorListBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 80, 0, 0), 0, 0));

        return panel;
    }
    
    /**
     * Function to add the download, upload and clock update buttons
     * 
     */
    private JPanel makeParamFunctionPanel()
    {
    	// Lays out the download, upload and clock update buttons in columns 0, 1 and 2 of a single
    	// row.
    	JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        JButton downloadButton = new JButton(SplashWindow.resources.getString("button.download"));
        downloadButton.setToolTipText(SplashWindow.resources.getString("prefer.dialog.download.button.tooltip"));
        downloadButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e){
            	// Re-downloads settings on demand, replacing downloadWindow and downloadThread
            	// with new instances.
            	downloadParameter();
            }
        });
        panel.add(downloadButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        
        JButton uploadButton = new JButton(SplashWindow.resources.getString("button.upload"));
        uploadButton.setToolTipText(SplashWindow.resources.getString("prefer.dialog.upload.button.tooltip"));
        uploadButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e){
            	// Uploads what the form shows now, without copying it into Parameter until
            	// setParamUploadConfirm runs.
            	uploadParameter();
            }
        });
        panel.add(uploadButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        
        JButton updateButton = new JButton(SplashWindow.resources.getString("button.update.clock"));
        updateButton.setToolTipText(SplashWindow.resources.getString("button.update.clock.tooltip"));
        updateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e){
            	updateClock();
            }
        });
        panel.add(updateButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        
        return panel;
    }
    
    /**
     * Function to add external alarm text fields
     * 
     */
    private JPanel makeExtenalAlarmPanel()
    {
        // External control thresholds: each spinner starts at 0.001, accepts 0 to 10000 and moves
        // by changeStep; UpdatePreference overwrites the start values.
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(SplashWindow.resources.getString("prefer.dialog.external.control.title")));
        panel.setLayout(new GridBagLayout());
        
        JLabel maxLabel = new JLabel(SplashWindow.resources.getString("prefer.dialog.external.high.label"));
        JLabel minLabel = new JLabel(SplashWindow.resources.getString("prefer.dialog.external.low.label"));
        extMaxField = new JSpinner(new SpinnerNumberModel(0.001, 0.000, 10000.0, changeStep));
        extMinField = new JSpinner(new SpinnerNumberModel(0.001, 0.000, 10000.0, changeStep));

        panel.add(maxLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(extMaxField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 70, 5, 5), 0, 0));
        panel.add(minLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(extMinField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 70, 5, 5), 0, 0));
        
        return panel;
    }
    
    /**
     * Function to add OK/cancel buttons
     * 
     */
    private JPanel makeButtonPanel()
    {
    	// okButton and cancelButton must already exist, since initComponents creates them before
    	// calling this method.
    	JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        int col = 0;

        okButton.setText(SplashWindow.resources.getString("button.ok"));
        okButton.setToolTipText(SplashWindow.resources.getString("prefer.dialog.ok.button.tooltip"));
        okButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                okButtonActionPerformed(evt);
            }
        });
        
        panel.add(okButton, new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        
        cancelButton.setText(SplashWindow.resources.getString("button.cancel"));
        cancelButton.setToolTipText(SplashWindow.resources.getString("prefer.dialog.cancel.button.tooltip"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                cancelButtonActionPerformed(evt);
            }
        });
       
        panel.add(cancelButton, new GridBagConstraints(col++, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
        
        Vector blist = new Vector(4);
        blist.addElement(okButton);
        blist.addElement(cancelButton);
        // Gives OK and Cancel the same size so the pair lines up evenly in the row.
        ComponentHelper.equalizeComponentSizes(blist);
        
        return panel;
    }
    
    /**
     * Function to add warning thresholds panel
     * 
     */
    private JPanel makeWarnPanel()
    {
    	// Alarm threshold panel with the same spinner ranges as the external control panel; the
    	// spinner values are Doubles, which the casts in updateConfiguration and getConfiguration
    	// rely on.
    	JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(SplashWindow.resources.getString("prefer.dialog.monitor.alarm.title")));
        panel.setLayout(new GridBagLayout());
        
        JLabel maxLabel = new JLabel(SplashWindow.resources.getString("prefer.dialog.monitor.alarm.high.label"));
        JLabel minLabel = new JLabel(SplashWindow.resources.getString("prefer.dialog.monitor.alarm.low.label"));
        alarmMaxField = new JSpinner(new SpinnerNumberModel(0.001,0.000, 10000.0, changeStep));
        alarmMinField = new JSpinner(new SpinnerNumberModel(0.001,0.000, 10000.0, changeStep));

        panel.add(maxLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(alarmMaxField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 80, 5, 5), 0, 0));
        panel.add(minLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(alarmMinField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 80, 5, 5), 0, 0));
        
        // Starts checked, meaning alarm off, until UpdatePreference sets it from Parameter.
        alarmEnableBox = new JCheckBox("  " + SplashWindow.resources.getString("prefer.dialog.monitor.alarm.mute"), true);
        panel.add(alarmEnableBox, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 10), 0, 0));
        return panel;
    }
    
    /**
     * Shows or hides the temperature unit row as the S505 box is toggled; only S500_V5_x changes
     * the layout, but the real-time windows are disposed on every call. The sensor head itself is
     * only changed when OK is pressed.
     */
    private void showS505Message(){
    	if(s505CheckBox.isSelected() && (AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V5_x)){    		
    		// Reuses tempRow, the row initComponents left for this panel, so it lands between the
    		// ozone unit and logging interval rows.
    		parameterPanel.add(tempUnitPanel, new GridBagConstraints(0, tempRow, 2, 1, 1.0, 0.0,
	                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
    		// validate is needed after adding or removing a child so the GridBagLayout recomputes
    		// positions.
    		parameterPanel.validate();
    	}else if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V5_x){
    		
    			parameterPanel.remove(tempUnitPanel);
    			parameterPanel.validate();
    	}
    	
    	// Revalidating and repainting the content pane makes the dialog reflect the added or
    	// removed row at once.
    	getContentPane().validate();
        getContentPane().repaint();
        parent.disposeRealTimeWindows();

    }
    
    /**
     * Refreshes the sensor name view when one has been set; callers can invoke it at any time.
     */
    public void refreshSettings(){
    	if(sensorNamePanel != null)
    		sensorNamePanel.refreshView();
    }
    
    
    /**
     * Returns without any notice when no comm port exists; otherwise the clock update runs on its
     * own thread.
     */
    private void updateClock(){
    	if(!parent.isCommPortCreated())
    		return;
    	new UpdateRealTimeThread(this, parent.getCommPort()).start();
    }
    
    /**
     * Resumes the port's receiver after a clock update, but only while data logging is running.
     */
    public void clockUpdateSucess(){
    	if(AeroqualMainFrame.isDataLoggingStarted()){
    		parent.getCommPort().contReceiver();
    	}
    }
    
    /**
     * Progress window and worker of the most recent download; cancelButtonActionPerformed uses
     * both to close the window and stop the worker.
     */
    private ProgressWindow downloadWindow;
    private MonitorSettingsDownloadThread downloadThread;
    /**
     * Does nothing without a comm port; otherwise it creates an always-on-top progress window over
     * the parent and starts the settings download thread with this dialog.
     */
    private void downloadParameter(){
    	if(!parent.isCommPortCreated())
    		return;
    	String message = SplashWindow.resources.getString("prefer.dialog.download.param.message");
    	downloadWindow = new ProgressWindow(parent, message);
    	downloadWindow.setAlwaysOnTop(true);
    	downloadThread = new MonitorSettingsDownloadThread(this);
    	downloadThread.start();
    	
    }
    
    /**
     * Disposes the progress window if a download was started, and resumes the port's receiver
     * while data logging runs.
     */
    public void closeDownloadWindow(){
    	if(downloadWindow != null){
    		downloadWindow.dispose();
    	}
    	if(AeroqualMainFrame.isDataLoggingStarted()){
    		parent.getCommPort().contReceiver();
    	}
    }
    
    private void uploadParameter(){
    	// The real-time windows are disposed before the port check, so they close even when no
    	// upload happens.
    	parent.disposeRealTimeWindows();
    	if(!parent.isCommPortCreated())
    		return;
    	// getConfiguration reads the form at this moment; it returns null if a field could not be
    	// read.
    	new UploadParameterThread(this, getConfiguration()).start();    	
    }
    
    /**
     * Resumes the receiver, then copies the form into Parameter before reading its status byte, so
     * the merged status reflects the values just uploaded.
     */
    public void setParamUploadConfirm(){
    	if(AeroqualMainFrame.isDataLoggingStarted()){
    		parent.getCommPort().contReceiver();
    	}
    	updateConfiguration();
    	byte status = parent.SensorHead.getStatus();
        // clear the alarm bits before applying the new ones
        status &= ~0x1d;
        // The mask ~0x1d keeps every bit except bits 0, 2, 3 and 4, so those come only from the
        // new parameter byte; for example a status of 0x1F becomes 0x02 before the OR.
        status |= parent.Parameter.getStatusByte();
		// Writes the merged status back to the sensor head so it reflects the new settings.
		parent.SensorHead.setStatus(status);
    	// Persists the confirmed values so the next loadPreference reads them.
    	storeConfig();
    }
    
    
    /**
     * Reads configure.ini into a PreferenceData. Missing boolean keys parse as false and missing
     * unit names stay null, while a missing or malformed numeric key makes parseFloat or parseInt
     * throw, which reaches the caller. Key names, including the "extnal" spelling, must match
     * storeConfig.
     */
    public static PreferenceData loadPreference() throws Exception{
        Properties prop = ComponentHelper.loadProperty("configure.ini");
        boolean s505 = Boolean.valueOf(prop.getProperty("is-S505-base")).booleanValue();
    	float warnMax = Float.parseFloat(prop.getProperty("warn-max-ozone"));
    	float warnMin = Float.parseFloat(prop.getProperty("warn-min-ozone"));
    	float extAlarmHi = Float.parseFloat(prop.getProperty("extnal-alarm-high"));
    	float extAlarmLo = Float.parseFloat(prop.getProperty("extnal-alarm-low"));
    	String warnColor = prop.getProperty("warn-color-rgb");
        String scaleOzoneMax = prop.getProperty("scale-ozone-max");
        String scaleOzoneMin = prop.getProperty("scale-ozone-min");
        String unitName = prop.getProperty("ozone-unit-name");
        String tempUnit = prop.getProperty("temp-unit-name");
    	boolean line = Boolean.valueOf(prop.getProperty("graph-in-line")).booleanValue();
    	boolean lineAndPoint =Boolean.valueOf(prop.getProperty("graph-in-line-point")).booleanValue();
    	boolean showAverage = Boolean.valueOf(prop.getProperty("show-graph-average")).booleanValue();
    	// Colors are stored as Color.getRGB ints; for example opaque blue is stored as -16776961
    	// and new Color of that int gives blue again.
    	int lineRGB = Integer.parseInt(prop.getProperty("graph-line-color"));
    	int backRGB = Integer.parseInt(prop.getProperty("graph-back-color"));
    	float unit = Float.parseFloat(prop.getProperty("ozone-unit-number"));
    	int timeUnit = Integer.parseInt(prop.getProperty("time-unit-scale"));
    	int sampleRate = Integer.parseInt(prop.getProperty("sample-rate"));
    	int avLineRGB = Integer.parseInt(prop.getProperty("graph-avline-color"));
    	int extAlarmColor = Integer.parseInt(prop.getProperty("graph-ext-alarm-color"));
    	boolean alarmOn = Boolean.valueOf(prop.getProperty("alarm-on")).booleanValue();
    	boolean showAlarm = Boolean.valueOf(prop.getProperty("show-alarm-line")).booleanValue();
    	boolean showControl = Boolean.valueOf(prop.getProperty("show-control-line")).booleanValue();

    	// The scale values are read as strings and parsed here; PreferenceData is built with the
    	// warning limits, scale range and warning color, and the setters fill the rest.
    	PreferenceData data = new PreferenceData(warnMax, warnMin, Float.parseFloat(scaleOzoneMax),
        	Float.parseFloat(scaleOzoneMin), new Color(Integer.parseInt(warnColor)));
    	data.setS505Base(s505);
    	data.setUnitName(unitName);
    	data.setTempUnit(tempUnit);
    	data.setUnit(unit);
        data.setTimeUnit(timeUnit);
        data.setGraphInLine(line);
        data.setLineAndPointGraph(lineAndPoint);
        data.setShowAverage(showAverage);
        data.setLineColor(new Color(lineRGB));
        data.setBackColor(new Color(backRGB));
        data.setSampleRate(sampleRate);
        data.setAverageLineColor(new Color(avLineRGB));
        data.setExtAlarmHi(extAlarmHi);
        data.setExtAlarmLo(extAlarmLo);
        data.setExtAlarmColor(new Color(extAlarmColor));
        data.setAlarmOn(alarmOn);
        data.setShowAlarm(showAlarm);
        data.setShowControl(showControl);
        return data;
    }
    
    /**
	     * Fill the dialog fields from the current Preference Configuration data.
	     */
	    public void UpdatePreference()
	    {
	    	// The spinner models hold Doubles, so the float limits are boxed as Double to keep
	    	// later casts in updateConfiguration valid.
	    	alarmMaxField.setValue(new Double(parent.Parameter.getUpLimited()));
	    	alarmMinField.setValue(new Double(parent.Parameter.getBottomLimited()));
	    	extMaxField.setValue(new Double(parent.Parameter.getExtAlarmHi()));
	    	extMinField.setValue(new Double(parent.Parameter.getExtAlarmLo()));
	    	// Inverted because a checked box means the alarm is off.
	    	alarmEnableBox.setSelected(!parent.Parameter.getAlarmOn());
	        unitFieldBox.setSelectedItem(parent.Parameter.getUnitName());
	        tempUnitFieldBox.setSelectedItem(parent.Parameter.getTempUnit());
	        // Parameter keeps seconds and the spinner shows minutes; for example 300 seconds shows
	        // as 5, and 90 seconds truncates to 1.
	        rateField.setValue(new Integer(parent.Parameter.getSampleRate()/60));
	        // The S505 box follows whether the sensor head has a temperature and RH sensor, not
	        // Parameter.isS505Base.
	        s505CheckBox.setSelected(parent.SensorHead.hasTempRHSensor());
            if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V6_x){
		        motIDField.setValue(new Integer(parent.Parameter.getMonitorID()));
		        locIDField.setValue(new Integer(parent.Parameter.getLocationID()));
		        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside
		        // the list; the callers catch and log it.
		        SensorListBox.setSelectedIndex(parent.Parameter.getOutputSensorIndex());
		        keyMuteCheckBox.setSelected(parent.Parameter.isKeyMuted());
            }
	    }
	    
	    /**
	     * Writes every Parameter value to resources/configure.ini under the working directory,
	     * with the same keys loadPreference reads. Any failure, including a null unit name that
	     * Properties.put rejects, is logged and the stream closed.
	     */
	    public static void storeConfig(){
	    	FileOutputStream out = null;
	    	try{
	    		File file = new File(".");
        		// Builds a path under the working directory, such as /app/./resources/configure.ini;
        		// the "." stays in the path and resolves to the same folder.
        		String dir = file.getAbsolutePath() + "/resources/";
	        	// FileOutputStream replaces the file's contents as soon as it is opened.
	        	out = new FileOutputStream(dir + "configure.ini");

	            // Save the information
	        	Properties prop = new Properties();
	        	
	        	// Values are turned into strings with "" + value, so booleans become "true" or
	        	// "false" and floats use Java's default float formatting, which parseFloat reads
	        	// back.
	        	prop.put("is-S505-base", "" + AeroqualMainFrame.Parameter.isS505Base());
	        	prop.put("warn-max-ozone", "" + AeroqualMainFrame.Parameter.getUpLimited());
	        	prop.put("warn-min-ozone", "" + AeroqualMainFrame.Parameter.getBottomLimited());
	        	prop.put("warn-color-rgb", "" + AeroqualMainFrame.Parameter.getLimitColor().getRGB());
	        	prop.put("scale-ozone-max", "" + AeroqualMainFrame.Parameter.getScaleMax());
	            prop.put("scale-ozone-min", "" + AeroqualMainFrame.Parameter.getScaleMin());
	            prop.put("ozone-unit-name", AeroqualMainFrame.Parameter.getUnitName());
	            prop.put("temp-unit-name", AeroqualMainFrame.Parameter.getTempUnit());
	            prop.put("ozone-unit-number", "" + AeroqualMainFrame.Parameter.getUnit());
	            prop.put("time-unit-scale", "" + AeroqualMainFrame.Parameter.getTimeUnit());
	            prop.put("sample-rate", "" + AeroqualMainFrame.Parameter.getSampleRate());
	            prop.put("graph-in-line", "" + AeroqualMainFrame.Parameter.isLineGraph());
	            prop.put("graph-line-color", "" + AeroqualMainFrame.Parameter.getLineColor().getRGB());
	            prop.put("graph-back-color", "" + AeroqualMainFrame.Parameter.getBackColor().getRGB());
	            prop.put("graph-in-line-point", "" + AeroqualMainFrame.Parameter.isLineAndPointGraph());
	            prop.put("show-graph-average", "" + AeroqualMainFrame.Parameter.getShowAverage());
	            prop.put("graph-avline-color", "" + AeroqualMainFrame.Parameter.getAverageLineColor().getRGB());
	            prop.put("extnal-alarm-high", "" + AeroqualMainFrame.Parameter.getExtAlarmHi());
	            prop.put("extnal-alarm-low", "" + AeroqualMainFrame.Parameter.getExtAlarmLo());
	            prop.put("graph-ext-alarm-color", "" + AeroqualMainFrame.Parameter.getExtAlarmColor().getRGB());
	            prop.put("alarm-on", "" + AeroqualMainFrame.Parameter.getAlarmOn());
	            prop.put("show-alarm-line", "" + AeroqualMainFrame.Parameter.isShowAlarm());
	            prop.put("show-control-line", "" + AeroqualMainFrame.Parameter.isShowControl());

	            // Properties.store writes the given comment and a timestamp line before the key
	            // and value pairs.
	            prop.store(out, "Sensor Setting configration parameters");
	            out.close();
	    	}catch(Exception e){
	    		AeroqualMainFrame.logger.error(e.getMessage());
	    		// The stream is closed here as well, and an error while closing is ignored so the
	    		// original message is the one logged.
	    		if(out != null)
	    			try{out.close();}catch(Exception ce){}
	    	}
	    }
	    
	    /**
	     * Save changes to configuration
	     */
	    private void updateConfiguration()
	    {
	    	float up = (float)((Double)alarmMaxField.getValue()).doubleValue();
	    	float lo = (float)((Double)alarmMinField.getValue()).doubleValue();
	    	parent.Parameter.setUpLimited(up);
	    	parent.Parameter.setBottomLimited(lo);
	    	parent.Parameter.setUnitName((String) unitFieldBox.getSelectedItem());
	    	parent.Parameter.setTempUnit((String) tempUnitFieldBox.getSelectedItem());
	    	parent.Parameter.setSampleRate(getSampleRate());
	        
	    	parent.Parameter.setExtAlarmHi((float)((Double)extMaxField.getValue()).doubleValue());
	    	parent.Parameter.setExtAlarmLo((float)((Double)extMinField.getValue()).doubleValue());
	        parent.Parameter.setAlarmOn(!alarmEnableBox.isSelected());
	        if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V6_x){
		        parent.Parameter.setKeyMuted(keyMuteCheckBox.isSelected());
		        // The spinner models hold Integers from 1 to 99, so narrowing to short keeps the
		        // value.
		        parent.Parameter.setMonitorID((short)((Integer)motIDField.getValue()).intValue());
		        parent.Parameter.setLocationID((short)((Integer)locIDField.getValue()).intValue());
		        // The combo index equals the sensor index because makeSensorListPanel added names
		        // in sensor order.
		        parent.Parameter.setOuptSensorIndex((byte)SensorListBox.getSelectedIndex());
	        }
	        
	    }
	    
	    /**
	     * Build a configuration object from the dialog fields
	     * @return the configuration, or null if a field could not be read
	     */
	    private PreferenceData getConfiguration()
	    {
	    	try{
		    	float up = (float)((Double)alarmMaxField.getValue()).doubleValue();
		    	float lo = (float)((Double)alarmMinField.getValue()).doubleValue();
		    	PreferenceData prefer = new PreferenceData(up,
		                lo,  100, 0, Color.BLUE);
		    	prefer.setUnitName((String) unitFieldBox.getSelectedItem());
		    	prefer.setTempUnit((String) tempUnitFieldBox.getSelectedItem());
		    	prefer.setSampleRate(getSampleRate());
		    	
		    	prefer.setExtAlarmHi((float)((Double)extMaxField.getValue()).doubleValue());
		    	prefer.setExtAlarmLo((float)((Double)extMinField.getValue()).doubleValue());
		    	prefer.setAlarmOn(!alarmEnableBox.isSelected());
		    	// Unlike updateConfiguration, this includes the S505 flag so it travels with the
		    	// upload.
		    	prefer.setS505Base(s505CheckBox.isSelected());
		        if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V6_x){
			    	prefer.setMonitorID((short)((Integer)motIDField.getValue()).intValue());
			    	prefer.setLocationID((short)((Integer)locIDField.getValue()).intValue());
			    	prefer.setKeyMuted(keyMuteCheckBox.isSelected());
			    	prefer.setOuptSensorIndex((byte)SensorListBox.getSelectedIndex());
		        }
		        return prefer;
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return null;
	    	}
	    }
	    
	    /**
	     * Converts the minutes spinner to seconds; for example 15 minutes gives 900.
	     */
	    private int getSampleRate()
	    {
	    	return 60*((Integer)rateField.getValue()).intValue();
	    }


    /**
     * Ok button event handler
     * 
     * @param evt
     *            The action event
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) 
    {
        
    	// For S500_V5_x only, a checked box makes the sensor head hold 3 sensors, with indices 1
    	// and 2 replaced by TEMP and RH entries named after the head.
    	if(s505CheckBox.isSelected() && (AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V5_x)){
	    		parent.Parameter.setS505Base(s505CheckBox.isSelected());
				parent.SensorHead.setHasTempRhSensor(s505CheckBox.isSelected());
				parent.SensorHead.setSensorNum((byte)3);
				parent.SensorHead.setSensor(1, new SensorProperty(parent.SensorHead.getHeadName(),"TEMP", (byte)2, (float)1.0, (float)100.0));
				parent.SensorHead.setSensor(2, new SensorProperty(parent.SensorHead.getHeadName(),"RH", (byte)2, (float)1.0, (float)100.0));
    		
    	}else if(AeroqualMainFrame.monitorInfo.getS500Protocal() == MonitorInfoData.S500_V5_x){
	    		// Unchecked under S500_V5_x: the flag is cleared and the head count set to 1;
	    		// sensors at indices 1 and 2 are left in place.
	    		parent.Parameter.setS505Base(s505CheckBox.isSelected());
	    		parent.SensorHead.setHasTempRhSensor(s505CheckBox.isSelected());
				parent.SensorHead.setSensorNum((byte)1);
    	}
    	// The form values go into Parameter before the main view refreshes and before storeConfig,
    	// so both see the new values.
    	updateConfiguration();
        parent.refreshRealView();
        storeConfig();
        
    	dispose();
    }

    /**
     * Cancel button event handler
     * 
     * @param evt
     *            The action event
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) 
    {
        // Close the window
    	if(downloadWindow != null){
    		// Cancel discards the form without copying anything into Parameter, closes any
    		// progress window and then asks the download thread to stop.
    		downloadWindow.dispose();
    	}
        dispose (); 
        if(downloadThread != null)
        	downloadThread.setStop(true);
    }
    
    /**
     * Close the dialog
     * 
     * @param evt
     *            the window event
     */
    private void closeDialog (java.awt.event.WindowEvent evt) 
    {
        // Close the window
        setVisible (false);
        // Closing by the window frame only hides and disposes the dialog; unlike Cancel, it leaves
        // downloadWindow and downloadThread alone.
        dispose ();
    }
}
