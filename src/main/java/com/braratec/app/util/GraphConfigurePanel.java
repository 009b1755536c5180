/*
 * Builds a Swing panel for graph display settings: colour swatches that open a colour chooser,
 * scale and unit spinners, a time-unit combo box, drawing-style radio buttons and line checkboxes.
 * The constructor reads the first sensor's step size and the saved unit name, then builds every
 * control in initComponent. Any failure there is logged, and the panel stays partly built.
 * setConfiguration copies a PreferenceData into the controls, and updateConfiguration writes the
 * drawing style and the line and background colours back into the shared
 * AeroqualMainFrame.Parameter. Each colour setting lives only as a swatch's background colour: the
 * pickers set it and both sync methods read or write it.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.PreferenceDialog;
import com.braratec.app.SplashWindow;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class GraphConfigurePanel extends JPanel {
	/**
	 * Each colour field is a non-editable swatch whose background colour is the setting itself.
	 */
	private JTextField colorField;
	private JTextField graphColorField;
	private JTextField backgroundColorField;
	private JTextField avLineColorField;
	private JTextField extAlarmColorField;
	private JSpinner unitField;
	private JComboBox unitFieldBox;
	private JComboBox timeUnitBox;
	private ButtonGroup rbGroup;
	private JRadioButton lineGraphRB;
	private JRadioButton pointGraphRB;
	private JRadioButton pointLineRB;
	private JSpinner ozoneUpLevelField;
	private JSpinner ozoneLowLevelField;
	private JCheckBox showAverageLine;
	private JCheckBox showAlarmCheckBox;
	private JCheckBox showControlCheckBox;
	private JLabel avLineColorLabel;
	/**
	 * Kept in a field so that performShowAvLine can remove and re-add this same listener instance.
	 */
	private MouseAdapter mouseLis;
	/**
	 * Increment for the three spinners, replaced in the constructor by the first sensor's step.
	 */
	private double changeStep = 0.001;
	/**
	 * Replaced by the saved preference's unit name when loading it succeeds.
	 */
	private String concUnit = "ppm";

	public GraphConfigurePanel() {
		try {
			// An exception here jumps to the outer catch and skips initComponent, so the panel
			// stays empty and every component field stays null.
			changeStep = AeroqualMainFrame.SensorHead.getSensor(0).getStep();
			// The inner try keeps a preference-loading failure from skipping the UI build;
			// concUnit then stays "ppm".
			try {
				concUnit = com.braratec.app.PreferenceDialog.loadPreference().getUnitName();
			} catch (Exception ee) {
				AeroqualMainFrame.logger.error(ee.getMessage());
			}
			initComponent();
		} catch (Exception e) {
			AeroqualMainFrame.logger.error(e.getMessage());
		}
	}

	private void initComponent() {
		// Each label and field pair shares one GridBag row, and the row++ on the second add moves
		// the next pair down.
		int row = 0;
		setLayout(new java.awt.GridBagLayout());
		JLabel upperScaleLabel = new JLabel();
		upperScaleLabel.setText(SplashWindow.resources.getString("graph.ozone.upper.scale.label"));
		ozoneUpLevelField = new JSpinner(
				new SpinnerNumberModel(10.00f, 0.0f, 10000.0f, changeStep));
		JLabel lowerScaleLabel = new JLabel();
		lowerScaleLabel.setText(SplashWindow.resources.getString("graph.ozone.lower.scale.label"));
		ozoneLowLevelField = new JSpinner(new SpinnerNumberModel(1.00f, 0.0f, 10000.0f, changeStep));
		JLabel unitLabel = new JLabel(
				SplashWindow.resources.getString("graph.ozone.unit.scale.label"));
		// The minimum of 0.001 keeps the axis unit from being set to zero.
		unitField = new JSpinner(new SpinnerNumberModel(1.0f, 0.001, 1000.0f, changeStep));
		JLabel timeUnitLabel = new JLabel(SplashWindow.resources.getString("graph.time.unit.label"));
		timeUnitBox = new JComboBox();
		timeUnitBox.addItem(SplashWindow.resources.getString("label.days"));
		timeUnitBox.addItem(SplashWindow.resources.getString("label.hours"));
		timeUnitBox.addItem(SplashWindow.resources.getString("label.quarters"));
		// getTimeUnit and convertToIndex map by position 0 to 3, so any reordering or insertion
		// here must be mirrored in both.
		timeUnitBox.addItem("Minutes");

		JLabel graphColorLabel = new JLabel(SplashWindow.resources.getString("graph.line.color.label"));
		graphColorField = new JTextField();
		graphColorField.setBackground(java.awt.Color.blue);
		graphColorField.setEditable(false);
		graphColorField.setColumns(3);
		graphColorField.setToolTipText(SplashWindow.resources.getString("graph.line.color.tooltip"));
		graphColorField.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				doSelectGraphColor();
			}
		});
		// The label takes column 0 with no extra width, and the field in column 1 gets weightx 1
		// and fills horizontally.
		add(graphColorLabel, new java.awt.GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE,
				new java.awt.Insets(5, 15, 0, 5), 0, 0));
		add(graphColorField, new java.awt.GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
				new java.awt.Insets(5, 10, 0, 15), 0, 0));

		JLabel graphBackColorLabel = new JLabel(
				SplashWindow.resources.getString("graph.background.color.label"));
		backgroundColorField = new JTextField();
		backgroundColorField.setBackground(java.awt.Color.lightGray);
		backgroundColorField.setEditable(false);
		backgroundColorField.setColumns(3);
		backgroundColorField
				.setToolTipText(SplashWindow.resources.getString("graph.background.color.tooltip"));
		backgroundColorField.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				doSelectGraphBackColor();
			}
		});
		add(graphBackColorLabel, new java.awt.GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.NONE,
				new java.awt.Insets(5, 15, 0, 5), 0, 0));
		add(backgroundColorField, new java.awt.GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
				new java.awt.Insets(5, 10, 0, 15), 0, 0));

		JLabel colorLabel = new JLabel(
				SplashWindow.resources.getString("graph.alarm.line.color.label"));
		colorField = new JTextField();
		colorField.setBackground(java.awt.Color.red);
		colorField.setEditable(false);
		colorField.setColumns(3);
		colorField.setToolTipText(SplashWindow.resources.getString("graph.alarm.line.color.tooltip"));
		colorField.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				doSelectWarnColor();
			}
		});
		// The alarm line starts shown, while the control line checkbox below starts unchecked.
		showAlarmCheckBox = new JCheckBox("Show Alarm Set Point Line");
		showAlarmCheckBox.setSelected(true);

		// colorLabel is reused for the external control line label.
		colorLabel = new JLabel(
				SplashWindow.resources.getString("graph.external.control.line.color.label"));
		extAlarmColorField = new JTextField();
		extAlarmColorField.setBackground(java.awt.Color.orange);
		extAlarmColorField.setEditable(false);
		extAlarmColorField.setColumns(3);
		extAlarmColorField.setToolTipText(
				SplashWindow.resources.getString("graph.external.control.line.color.tooltip"));
		extAlarmColorField.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				doSelectExtAlarmColor();
			}
		});
		showControlCheckBox = new JCheckBox("Show Control Set Point Line");

		lineGraphRB = new JRadioButton(SplashWindow.resources.getString("graph.drawing.lines.label"));
		pointGraphRB = new JRadioButton(
				SplashWindow.resources.getString("graph.drawing.points.label"));
		pointLineRB = new JRadioButton(
				SplashWindow.resources.getString("graph.drawing.linespoints.label"));
		// The group makes the three drawing styles mutually exclusive, with points as the default.
		rbGroup = new ButtonGroup();
		rbGroup.add(lineGraphRB);
		rbGroup.add(pointGraphRB);
		rbGroup.add(pointLineRB);
		pointGraphRB.setSelected(true);
		// Points and lines share one row, and lines-with-points spans both columns on the next
		// row.
		add(pointGraphRB, new java.awt.GridBagConstraints(0, row, 1, 1, 1.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
				new java.awt.Insets(5, 15, 0, 5), 0, 0));
		add(lineGraphRB, new java.awt.GridBagConstraints(1, row++, 1, 1, 1.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
				new java.awt.Insets(5, 15, 0, 5), 0, 0));
		add(pointLineRB, new java.awt.GridBagConstraints(0, row++, 2, 1, 1.0, 0.0,
				java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.HORIZONTAL,
				new java.awt.Insets(0, 15, 0, 5), 0, 0));

		showAverageLine = new JCheckBox(
				SplashWindow.resources.getString("graph.show.average.line.label"));
		showAverageLine.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performShowAvLine();
			}
		});

		avLineColorLabel = new JLabel(
				SplashWindow.resources.getString("graph.average.line.color.label"));
		avLineColorField = new JTextField();
		avLineColorField.setEditable(false);
		avLineColorField.setBackground(java.awt.Color.green);
		// Not attached here; performShowAvLine attaches it only while the average-line box is
		// checked, so until then clicks on the swatch do nothing.
		mouseLis = new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent evt) {
				doSelectAvLineColor();
			}
		};
	}

	/**
	 * Syncs the average-line label and swatch with the checkbox. Removing before adding means
	 * repeated calls never register the listener twice, which would open the chooser twice per
	 * click.
	 */
	private void performShowAvLine() {
		boolean enable = showAverageLine.isSelected();
		avLineColorLabel.setEnabled(enable);
		avLineColorField.setEnabled(enable);
		if (enable) {
			avLineColorField.removeMouseListener(mouseLis);
			avLineColorField.addMouseListener(mouseLis);
		} else {
			avLineColorField.removeMouseListener(mouseLis);
		}
	}

	private void doSelectAvLineColor() {
		// getSelectedColor returns null on cancel, so the null check keeps the current colour.
		Color color = getSelectedColor(avLineColorField.getBackground());
		if (color != null)
			avLineColorField.setBackground(color);
	}

	private void doSelectGraphColor() {
		Color color = getSelectedColor(graphColorField.getBackground());
		if (color != null)
			graphColorField.setBackground(color);
	}

	private void doSelectGraphBackColor() {
		// The chooser opens on a fixed grey (204, 204, 204) rather than on the swatch's current
		// colour.
		Color color = getSelectedColor(new Color(204, 204, 204));
		
		if (color != null)
			backgroundColorField.setBackground(color);
	}

	private void doSelectWarnColor() {
		Color color = getSelectedColor(colorField.getBackground());
		if (color != null)
			colorField.setBackground(color);
	}

	private void doSelectExtAlarmColor() {
		Color color = getSelectedColor(extAlarmColorField.getBackground());
		if (color != null)
			extAlarmColorField.setBackground(color);
	}

	/**
	 * JColorChooser.showDialog is modal and returns null when the user cancels.
	 */
	private Color getSelectedColor(java.awt.Color defColor) {
		return JColorChooser.showDialog(this,
				SplashWindow.resources.getString("graph.color.chooser.title"), defColor);
	}

	/**
	 * Index to milliseconds: 0 is a day (24 × 3,600,000 = 86,400,000), 1 an hour, 2 a quarter hour
	 * (15 × 60,000 = 900,000) and 3 a minute; no selection (-1) falls back to an hour.
	 */
	private int getTimeUnit() {
		int index = timeUnitBox.getSelectedIndex();
		switch (index) {
		case 0: // days
			return 86400000;
		case 1: // hours
			return 3600000;
		case 2: // 15 mins
			return 900000;
		case 3: // minutes
			return 60000 ;
		default:
			return 3600000;
		}
	}

	/**
	 * Inverse of getTimeUnit; any value not listed keeps index 0, so for example 120000 selects
	 * Days.
	 */
	private int convertToIndex(int timeUnit) {
		int index = 0;
		switch (timeUnit) {
		case 86400000:
			// day
			index = 0;
			break;
		case 3600000:
			// hours
			index = 1;
			break;
		case 900000:
			// 15 mins
			index = 2;
			break;
		case 60000: 
			index = 3; 
			break;
		}
		return index;
	}

	/**
	 * Values are wrapped as Double to match the spinners' double models.
	 */
	public void setConfiguration(PreferenceData preference) {
		ozoneUpLevelField.setValue(new Double(preference.getScaleMax()));
		ozoneLowLevelField.setValue(new Double(preference.getScaleMin()));
		graphColorField.setBackground(preference.getLineColor());
		unitField.setValue(new Double(preference.getUnit()));
		colorField.setBackground(preference.getLimitColor());
		this.backgroundColorField.setBackground(preference.getBackColor());
		this.avLineColorField.setBackground(preference.getAverageLineColor());
		extAlarmColorField.setBackground(preference.getExtAlarmColor());
		showAlarmCheckBox.setSelected(preference.isShowAlarm());
		showControlCheckBox.setSelected(preference.isShowControl());
		// Line-and-point is tested first, so it wins when both flags are set; with neither flag
		// set, the points style is chosen.
		if (preference.isLineAndPointGraph()) {
			pointLineRB.setSelected(true);
		} else if (preference.isLineGraph()) {
			lineGraphRB.setSelected(true);
		} else
			pointGraphRB.setSelected(true);

		showAverageLine.setSelected(preference.getShowAverage());
		// setSelected fires no ActionListener, so the enabled state and the mouse listener must be
		// resynced explicitly.
		performShowAvLine();
		timeUnitBox.setSelectedIndex(convertToIndex(preference.getTimeUnit()));
	}

	/**
	 * When lines-with-points is selected, only the line-and-point flag changes and graphInLine
	 * keeps its previous value; exceptions are logged and end the update early.
	 */
	public void updateConfiguration() {
		try {
			boolean lineAndPoints = pointLineRB.isSelected();
			AeroqualMainFrame.Parameter.setLineAndPointGraph(lineAndPoints);
			if (pointGraphRB.isSelected()) {
				AeroqualMainFrame.Parameter.setGraphInLine(false);
			} else if (lineGraphRB.isSelected()) {
				AeroqualMainFrame.Parameter.setGraphInLine(true);
			}
			AeroqualMainFrame.Parameter.setLineColor(graphColorField.getBackground());
			AeroqualMainFrame.Parameter.setBackColor(backgroundColorField.getBackground());
		} catch (Exception ee) {
			AeroqualMainFrame.logger.error(ee.getMessage());
		}
	}
}
