/*
 * Plots each sensor's readings as a colored line over a time window, with a legend below the plot
 * in which every sensor has a color box and a full-scale box. The table of per-sensor reading
 * lists is built from the sensor list, filled by addNewPoint and setGasDataBySensor, and walked on
 * every repaint. drawSensorLabels stores each box's bounds on its sensor, and mouseClicked
 * hit-tests clicks against those bounds, so clicks only work after a paint. A reading past the
 * window end empties all lists and starts a new two-hour window at that reading's time.
 */
package com.braratec.app.util;

import com.braratec.app.SplashWindow;
import com.braratec.util.ReadingData;
import com.braratec.util.SensorProperty;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * GroupGraphicsPanel draws one line per sensor of a group.  Clicking a
 * sensor's label box changes its color, clicking its scale box changes
 * its full scale.
 */

public class GroupGraphicsPanel extends GraphicsPanel {

    private Vector<SensorProperty> sensorList;
    /**
     * Maps each SensorProperty from the current sensor list to a Vector of its ReadingData.
     */
    private Hashtable dataTable;
    private JFrame parent;

  /**
   *
   * @param frame JFrame
   * @param maxX long: x axe max value
   * @param minX long: x axe min value
   * @param xUnit long
   * @param maxY float
   * @param minY float
   * @param yUnit float
   * @param sensorList Vector
   */
    public GroupGraphicsPanel(JFrame frame, long maxX, long minX,
                              long xUnit, float maxY, float minY, float yUnit,
                              Vector sensorList) {
        super(frame, maxX, minX, xUnit, maxY, minY, yUnit,
              10000f, 10000f);
        parent = frame;
        this.sensorList = sensorList;
        dataTable = new Hashtable();
        for(int i=0; i < sensorList.size(); i++)
           dataTable.put(sensorList.elementAt(i), new Vector());
        // Sets the plot bottom at 310 px so the legend rows, drawn from Y_BASE+25 down, fit below
        // it.
        Y_BASE = 310;
    }

  protected void drawOzoneGraph(Graphics2D g2, boolean print) {
    drawSelectArea(g2);
    drawAxis(g2, 0,0);
    drawAverageLine(g2);
    drawLabels(g2, 0, 0, print);
    drawSensorLabels(g2);
  }

  protected void drawAverageLine(Graphics2D g) {

    int preX = X_LEFT;
    int k;
    int preY = Y_BASE;

    Enumeration keys = dataTable.keys();
    while(keys.hasMoreElements()) {
       SensorProperty sensor = (SensorProperty)keys.nextElement();
       Vector dataLine = (Vector)dataTable.get(sensor);
       g.setColor(sensor.getGraphColor());
       // Draws one segment between points k and k+1, so a list with fewer than two readings draws
       // nothing.
       for (k = 0; k < dataLine.size()-1; k++) {
         ReadingData ozone1 = (ReadingData)dataLine.elementAt(k);
         if((k+1) < dataLine.size()) {
           ReadingData ozone2 = (ReadingData)dataLine.elementAt(k+1);

           float y0 = ozone1.getConcentration();
           y0 = convertByUnitName(sensor,y0);
           // Linear map into pixels, rounded by adding .5: with minY 0, maxY 100, Y_TOP 10 and y0
           // 50, preY = 310 - (int)(150.5) = 160.
           preY = Y_BASE -
             (int) ((y0 - minY) / (maxY - minY) * (Y_BASE - Y_TOP) + .5);
           long x0 = ozone1.getTimeStamp();
           preX = (int) ( (float) (x0 - minX) / (maxX - minX) *
                         (X_RIGHT - X_LEFT) + .5) + X_LEFT;
           // Only the left edge is clamped, so a start point before minX begins at the axis.
           if(preX < X_LEFT)
             preX = X_LEFT;

           long x = ozone2.getTimeStamp();
           float y = ozone2.getConcentration();
           y = convertByUnitName(sensor,y);
           int px = X_LEFT +
               (int) ( (double) (X_RIGHT - X_LEFT) / (maxX - minX) * (x - minX) +
                      .5);
           int py = Y_BASE -
               (int) ( (double) (Y_BASE - Y_TOP) / (maxY - minY) * (y - minY) +
                      .5);

           // Segments whose end point lies outside the plot horizontally are skipped; the start
           // point is recomputed on the next pass anyway.
           if(px < X_LEFT || px > X_RIGHT) //only draw inside the boundary
              continue;
           g.drawLine(preX, preY, px, py);
           preX = px;
           preY = py;
        }
      }
    }
  }

  /**
   * Side length in pixels of each legend color box.
   */
  int SIZE = 10;
  private void drawSensorLabels(Graphics2D g) {
    Font font = new Font("SansSerif", Font.PLAIN, 12);
    FontMetrics metrics = g.getFontMetrics(font);
    g.setFont(font);

    int p = 0;
    int pos = 0;
    String fs = "(FS=";
    int width = 0;
    int scaleW = 0;
    for(int i=0; i < sensorList.size(); i++) {
       SensorProperty sensor = sensorList.elementAt(i);
       g.setColor(sensor.getGraphColor());
       // Even indexes go in the left column and odd ones at half the panel width, with row p =
       // i/2; a row's box top is Y_BASE+30+15p, so i=3 gives the right column at Y_BASE+45.
       if(i%2 == 1) { //odd
         p = i / 2;
         pos = getWidth() / 2;
       }
       else {
         p = i / 2;
         pos= 0;
       }
       // These bounds are what isChooseLabelColor later tests clicks against.
       sensor.setLabelBounds(X_LEFT+pos, Y_BASE + 25 + 10*p + 5*(p+1), SIZE, SIZE);
       g.fillRect(X_LEFT+pos, Y_BASE + 25 + 10*p + 5*(p+1), SIZE, SIZE);
       g.setColor(Color.black);
       g.drawRect(X_LEFT+pos, Y_BASE + 25 + 10*p + 5*(p+1), SIZE, SIZE);
       g.drawString(sensor.toString(), X_LEFT+20+pos, Y_BASE + 25 + 10*p + SIZE + 5*(p+1));

       width = metrics.stringWidth(fs);
       g.drawString(fs, X_LEFT+100+pos, Y_BASE + 25 + 10*p+10 + 5*(p+1));
       // The scale box is as wide as the text "2000" plus 2 px, and 4 px taller than the color
       // box, starting 2 px higher.
       scaleW = metrics.stringWidth("2000");
       sensor.setScaleBounds(X_LEFT+100+pos+width, Y_BASE + 23 + 10*p + 5*(p+1), scaleW+2, SIZE+4);
       g.setBackground(Color.lightGray);
       g.clearRect(X_LEFT+100+pos+width, Y_BASE + 23 + 10*p + 5*(p+1), scaleW+2, SIZE+4);
       g.drawString(sensor.getScaleString(yLabelName), X_LEFT+100+pos+width, Y_BASE + 25 + 10*p+10 + 5*(p+1));
       g.drawString(sensor.toScaleString(yLabelName), X_LEFT+100+pos+width+scaleW, Y_BASE + 25 + 10*p+10 + 5*(p+1));
     }
  }

  /**
   * Rebuilds the table, so all plotted readings are discarded.
   */
  public void setSensorList(Vector list) {
    sensorList = list;
    dataTable = new Hashtable();
    for(int i=0; i < sensorList.size(); i++)
       dataTable.put(sensorList.elementAt(i), new Vector());
    validate();
    repaint();
  }

  /**
   * Applied at draw time for the "mg/m3" unit only, leaving stored readings unchanged.
   */
  protected float convertByUnitName(SensorProperty sensor, float y) {
      float value = y;
      if(yLabelName.equals("mg/m3"))
         value *= sensor.getConvertFactor();
      return value;
  }

  /**
   * Readings are matched to sensors by name; a reading with no matching sensor is dropped, though
   * the panel still repaints.
   */
  public void addNewPoint(ReadingData data) {
     if(data.getTimeStamp() > defaultMaxX) {
        resetGraph(data.getTimeStamp());
     }

     Enumeration keys = dataTable.keys();
     while(keys.hasMoreElements()) {
       SensorProperty sensor = (SensorProperty)keys.nextElement();
       if(data.getSensorName().equals(sensor.getSensorName())) {
         // The clone keeps the caller's reading intact while its concentration is divided by the
         // full scale, e.g. 0.5 with scale 2 stores 0.25.
         ReadingData dataCloned = (ReadingData)data.clone();
         dataCloned.setConcentration(data.getConcentration()/sensor.getGraphScale());
         ((Vector)dataTable.get(sensor)).addElement(dataCloned);
         break;
       }
    }
    repaint();
  }

  /**
   * Stores the given Vector itself, without dividing by full scale, so later addNewPoint calls
   * append to the caller's vector.
   */
  public void setGasDataBySensor(Vector data, String name) {
    Enumeration keys = dataTable.keys();
    while(keys.hasMoreElements()) {
      SensorProperty sensor = (SensorProperty)keys.nextElement();
      if(name.equals(sensor.getSensorName())) {
        dataTable.put(sensor, data);
        break;
      }
    }
    repaint();
  }

  /**
   * Puts fresh vectors in, leaving previously stored vectors untouched, unlike resetGraph, which
   * empties them in place.
   */
  public void clearGraphData() {
    Enumeration keys = dataTable.keys();
    while(keys.hasMoreElements()) {
      SensorProperty sensor = (SensorProperty)keys.nextElement();
      dataTable.put(sensor, new Vector());
    }
    repaint();
  }

  protected void resetGraph(long x) {
    Enumeration keys = dataTable.keys();
    while(keys.hasMoreElements()) {
      SensorProperty sensor = (SensorProperty)keys.nextElement();
      ((Vector)dataTable.get(sensor)).removeAllElements();
    }
    defaultMinX = x;
    minX = x;
    // Two hours in milliseconds, 7,200,000.
    defaultMaxX = x + 2 * 60 * 60 * 1000L;
    maxX = defaultMaxX;
  }

  protected void doReconfig() {
  }

  /**
   * The first sensor whose color box contains the click wins, and its color box is tested before
   * its scale box.
   */
  public void mouseClicked(MouseEvent e) {
      Point click = e.getPoint();
      for(int i=0; i < sensorList.size(); i++) {
         SensorProperty sensor = sensorList.elementAt(i);
         if(sensor.isChooseLabelColor(click)) {
            showColorChooser(sensor);
            break;
         }
         if(sensor.isChooseScale(click)) {
            showScaleChanger(sensor);
            break;
         }
      }
   }

   private void showColorChooser(SensorProperty sensor) {
      // Returns null when the dialog is cancelled, which keeps the old color.
      Color newColor = JColorChooser.showDialog(this, "Graph Color", sensor.getGraphColor());
      if(newColor == null)
        return;
      sensor.setGraphColor(newColor);
      repaint();
   }

   /**
    * A new full scale affects only readings added afterwards, since addNewPoint divides when each
    * reading is stored.
    */
   private void showScaleChanger(SensorProperty sensor) {
      String message = sensor.getSensorName();
      message += SplashWindow.resources.getString("GRAPH FULL SCALE");
      // A null result means the dialog was cancelled, and the scale stays as it was; so does a
      // value that is not a number.
      String scale = JOptionPane.showInputDialog(parent,message, sensor.getGraphScale()+"");
      if(scale == null)
        return;
      try {
        sensor.setGraphScale(Float.parseFloat(scale));
      } catch(NumberFormatException e) {
        return;
      }
      repaint();
   }
}
