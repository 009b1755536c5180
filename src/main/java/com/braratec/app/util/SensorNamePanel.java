/*
 * Panel that shows and edits the connected sensor head described by the shared
 * AeroqualMainFrame.SensorHead. It shows the head name, which can be edited, and the version,
 * which is read-only. When the head has exactly one sensor it also shows the conversion factor,
 * display range and graph scale of sensor 0. Update confirms, parses the factor, writes name and
 * factor into SensorHead and starts UpdateSensorHeadThread on the comm port behind a progress
 * window; updateSucess closes that window and writes the values again. View starts
 * SensorNameRequester, which reads the head over the port and then calls refreshView.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.ProgressWindow;
import com.braratec.app.SplashWindow;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SensorNamePanel extends JPanel {
  private AeroqualMainFrame parent;
  /**
   * Shared by the constructor and refreshView, so the one-fraction-digit minimum set while
   * building applies to both. It uses the default locale, so the decimal separator may be a comma.
   */
  private NumberFormat nf = NumberFormat.getInstance();
  //view fields.
  private JTextField nameField, versionField, displayField, rangeField, factorField;

  private ProgressWindow progressWin;

  /**
   * Any exception while building the fields is logged by message only, which can leave the panel
   * partly filled and some fields null.
   */
  public SensorNamePanel(AeroqualMainFrame parent) {
    try {
      this.parent = parent;
      initComp();
    }
    catch (Exception e) {
      AeroqualMainFrame.logger.error(e.getMessage());
    }
  }

  private void initComp() throws Exception {
    setLayout(new GridBagLayout());

    add(makePropertiesPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    add(makeButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 5, 20, 5), 0, 0));
  }

  private JPanel makePropertiesPanel() throws Exception {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    JLabel label = new JLabel("Sensor head name:");
    nameField = new UpperCaseField(10);
    nameField.setText(AeroqualMainFrame.SensorHead.getHeadName());
    panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    label = new JLabel(SplashWindow.resources.getString("sensor.version"));
    versionField = new JTextField();
    versionField.setColumns(5);
    versionField.setEditable(false);
    nf.setMinimumFractionDigits(1);
    // The version is kept in tenths: 15 shows as 1.5, and 10 shows as 1.0 because of the minimum
    // fraction digits.
    versionField.setText(nf.format(AeroqualMainFrame.SensorHead.getVersion() / 10.0));
    panel.add(label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(versionField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    // The factor, display and range fields exist only for a single-sensor head. refreshView skips
    // them otherwise; updateSensorHead reads the factor field, so it assumes this case.
    if (AeroqualMainFrame.SensorHead.getSensorNum() == 1) {
      label = new JLabel(SplashWindow.resources.getString("sensor.conversion"));
      NumberFormat format = NumberFormat.getNumberInstance();
      ((DecimalFormat) format).setPositiveSuffix(" ");
      format.setMinimumFractionDigits(1);
      factorField = new JTextField();
      // Shown through float-to-string conversion, so a factor of 1 appears as "1.0".
      factorField.setText(AeroqualMainFrame.SensorHead.getSensor(0).getConvertFactor() + "");
      panel.add(label, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(factorField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

      label = new JLabel(SplashWindow.resources.getString("sensor.display"));
      displayField = new JTextField();
      displayField.setColumns(12);
      displayField.setEditable(false);
      displayField.setText(getDisplayRange(AeroqualMainFrame.SensorHead.getSensor(0).getDisplayType()));
      panel.add(label, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(displayField, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

      label = new JLabel(SplashWindow.resources.getString("sensor.range"));
      rangeField = new JTextField();
      rangeField.setColumns(12);
      rangeField.setEditable(false);
      rangeField.setText(AeroqualMainFrame.SensorHead.getSensor(0).getGraphScale() + "");
      panel.add(label, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      panel.add(rangeField, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    return panel;
  }

  private JPanel makeButtonPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    JButton button = new JButton("Update");
    button.setToolTipText("Update connected sensor settings.");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateSensorHead();
      }
    });
    panel.add(button, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    button = new JButton("View");
    button.setToolTipText("View connected sensor settings.");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        viewSensorHead();
      }
    });
    panel.add(button, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

    return panel;
  }

  /**
   * Name and factor taken at the last Update, kept so updateSucess can write them into SensorHead
   * again.
   */
  private String sensorName = "O3 LOW";
  private float factor = 1.0f;

  private void updateSensorHead() {
    // Without an open comm port the button does nothing and shows no message.
    if (!parent.isCommPortCreated()) return;
    int op = JOptionPane.showConfirmDialog(this, "Are you sure you wish to update sensor information?",
                                           "Warning", JOptionPane.YES_NO_OPTION,
                                           JOptionPane.WARNING_MESSAGE);
    // YES_OPTION and OK_OPTION share the value 0 in JOptionPane, so the Yes answer passes this
    // check.
    if (op != JOptionPane.OK_OPTION) return;

    sensorName = nameField.getText().trim();
    try {
      String text = factorField.getText().trim();
      // Accepts a comma as the decimal separator, so "1,5" parses as 1.5.
      text = text.replace(',', '.');
      // An empty or non-numeric entry throws here, before SensorHead is touched. With more than
      // one sensor the factor field was never built, and the resulting exception takes the same
      // path.
      factor = Float.parseFloat(text);
      // SensorHead takes the new values at once, before the update thread has run.
      AeroqualMainFrame.SensorHead.setHeadName(sensorName);
      AeroqualMainFrame.SensorHead.getSensor(0).setConvertFactor(factor);
    }
    catch (Exception e) {
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(parent, "Convert factor input value was wrang!!");
      return;
    }


    // Kept in a field so updateSucess can dispose it.
    progressWin = new ProgressWindow(parent, "Update sensor head, please wait...");
    new UpdateSensorHeadThread(this, parent.getCommPort()).start();
  }

  /**
   * Closes the progress window if one exists and writes the name and factor stored by
   * updateSensorHead into SensorHead and its sensor 0 again.
   */
  public void updateSucess() {
    if (progressWin != null)
      progressWin.dispose();
    AeroqualMainFrame.SensorHead.setHeadName(sensorName);
    AeroqualMainFrame.SensorHead.getSensor(0).setConvertFactor(factor);
  }

  private void viewSensorHead() {
    if (!parent.isCommPortCreated()) return;
    // The requester runs on its own thread, so this repaint comes before any reply; new values
    // appear only when the requester calls refreshView.
    new SensorNameRequester(this, parent.getCommPort()).start();
    this.repaint();
  }

  /**
   * Rereads every shown value from SensorHead; the requester thread calls it after a successful
   * read.
   */
  public void refreshView() {
    nameField.setText(AeroqualMainFrame.SensorHead.getHeadName());
    versionField.setText(nf.format(AeroqualMainFrame.SensorHead.getVersion() / 10.0f));
    // The factor, display and range fields exist only for a single-sensor head.
    if (factorField != null) {
      factorField.setText(AeroqualMainFrame.SensorHead.getSensor(0).getConvertFactor() + "");
      displayField.setText(getDisplayRange(AeroqualMainFrame.SensorHead.getSensor(0).getDisplayType()));
      rangeField.setText(AeroqualMainFrame.SensorHead.getSensor(0).getGraphScale() + "");
    }
  }

  /**
   * Maps a display type to the digit range shown: types 1 to 4 give four digits with three down to
   * no decimals, so type 3 gives "0.0-999.9". Any other value falls back to type 1's range.
   */
  private String getDisplayRange(byte type) {
    String range = "";
    switch (type) {
      case 1:
        range = "0.000-9.999";
        break;
      case 2:
        range = "0.00-99.99";
        break;
      case 3:
        range = "0.0-999.9";
        break;
      case 4:
        range = "0-9999";
        break;
      default:
        range = "0.000-9.999";
        break;
    }
    return range;
  }

}
