/*
 * A Swing panel that plots time-stamped sensor readings as a line, as points or as both inside a
 * fixed pixel frame. It also shows a min/max/average summary, an optional moving-average line,
 * tooltips, drag-to-zoom and a popup menu to reconfigure, reset, save a JPEG or print. Readings
 * arrive one at a time through addNewPoint or all at once through setXYValues, and are kept in the
 * parallel vectors xValue, yValue and bars, which must stay the same length index by index. Every
 * drawing and summary path passes raw readings through convertByUnitName, so the sensor and
 * yLabelName decide the shown unit. configure must be set through setDefaultConfig or setConfigure
 * before painting or adding points, because both dereference it.
 */
package com.braratec.app.util;

import com.braratec.app.AeroqualMainFrame;
import com.braratec.app.SplashWindow;
import com.braratec.util.SensorProperty;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Draws itself in paintComponent and in print, and listens to its own mouse events for zooming,
 * tooltips and the popup menu.
 */
public class GraphicsPanel extends JPanel implements Printable, MouseListener, MouseMotionListener {
	protected JPopupMenu popup;
	protected NumberFormat yNumberFormat = null;
	protected SimpleDateFormat xNumberFormat = null;
	protected SimpleDateFormat dateFormat = null;
	protected Color color = Color.blue;
	protected Color defaultColor = Color.blue;
	protected Color limitColor = Color.red;
	protected Color defaultLimitColor = Color.red;
	protected Color backColor = new Color(204, 204, 204);
	protected Color defaultBackColor = new Color(204, 204, 204);

	/**
	 * Current visible vertical range, in the displayed unit; zooming and the scale setters change
	 * it.
	 */
	protected float maxY;
	protected float minY;
	protected float upLimited;
	protected float loLimited;
	protected float yUnit;
	protected Point[] point;

	/**
	 * Running sum of the raw readings since the last clear or resetGraph; feeds the average label
	 * and getAverageValue.
	 */
	protected double totolSum = 0.0;
	/**
	 * Tick length in pixels for both axes.
	 */
	protected final int UNIT_L = 5;
	protected String graphName = SplashWindow.resources.getString("SCALED READINGS");
	protected String xLabelName = "";
	protected String yLabelName = "";
	/**
	 * One Rectangle per reading, at the same index as xValue and yValue; drawPoints positions them
	 * and getToolTipText hit-tests them.
	 */
	protected Vector bars = new Vector();
	protected boolean isLineGraph = true;
	protected boolean enableAlarm = false;
	/**
	 * Epoch milliseconds as Long, matched index by index with the Float readings in yValue.
	 */
	private Vector xValue;
	private Vector yValue;
	String minTemp = SplashWindow.resources.getString("MIN");
	String maxTemp = SplashWindow.resources.getString("MAX");
	String averTemp = SplashWindow.resources.getString("AVERAGE");
	public PreferenceData defaultConfig;
	protected PreferenceData configure;
	protected JFrame owner;
	protected byte displayType = 1;

	/**
	 * Stores the ranges before calling autoSetXLabelName, which picks xUnit from the span maxX -
	 * minX, so the horizontal_unit passed in is replaced before the first paint.
	 */
	public GraphicsPanel(JFrame owner, long horizontal_max, long horizontal_min, long horizontal_unit, float vertical_max, float vertical_min, float vertical_unit, float upLimited, float loLimited) {
		this.owner = owner;
		// Summary labels start at zero until data arrives.
		minTemp = SplashWindow.resources.getString("label.min") + ": 0";
		maxTemp = SplashWindow.resources.getString("label.max") + ": 0";
		averTemp = SplashWindow.resources.getString("label.average") + ": 0";
		defaultMaxX = maxX = horizontal_max;
		defaultMinX = minX = horizontal_min;
		xUnit = horizontal_unit;
		defaultMaxY = maxY = vertical_max;
		defaultMinY = minY = vertical_min;
		defaultYUnit = yUnit = vertical_unit;
		this.upLimited = upLimited;
		this.loLimited = loLimited;
		xValue = new Vector();
		yValue = new Vector();
		initProperty();
		buildPopupMenu();
		addMouseListener(this);
		addMouseMotionListener(this);

		autoSetXLabelName();
	}

	protected void initProperty() {
		// Uses the field initialisers (550 x 500), which run before the constructor body; later
		// setGraphWidth or setGraphHeight calls do not resize the panel.
		setPreferredSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
		setMaximumSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
		setMinimumSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
		initResources();
	}

	/**
	 * Linear scan for the largest Float; an empty vector throws on elementAt(0).
	 */
	protected float getMaxValue(Vector values) {
		float max = ((Float) values.elementAt(0)).floatValue();
		for (int i = 1; i < values.size(); i++) {
			float value = ((Float) values.elementAt(i)).floatValue();
			if (max < value)
				max = value;
		}
		return max;
	}

	protected void initResources() {
		Locale locale = Locale.getDefault();
		// Time labels show HH:mm, with a dd/MM row added below only for units of a day or more; y
		// values get exactly three decimals.
		xNumberFormat = new SimpleDateFormat("HH:mm");
		dateFormat = new SimpleDateFormat("dd/MM");
		yNumberFormat = NumberFormat.getInstance(locale);
		yNumberFormat.setMaximumFractionDigits(3);
		yNumberFormat.setMinimumFractionDigits(3);
	}

	/**
	 * Returns the first reading whose point rectangle holds the mouse. Rectangles that drawPoints
	 * never placed, or emptied because they were off-frame, have zero size and never match, so
	 * tooltips appear only in point modes.
	 */
	public String getToolTipText(MouseEvent event) {
		for (int i = 0; i < bars.size(); i++) {
			Rectangle shape = (Rectangle) bars.elementAt(i);
			if (shape.contains(event.getX(), event.getY())) {
				String x = xNumberFormat.format(new Date(((Long) xValue.elementAt(i)).longValue()));
				String y = yNumberFormat.format(convertByUnitName(((Float) yValue.elementAt(i)).floatValue()));
				return "(" + x + ", " + y + ")";
			}
		}
		return null;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		drawOzoneGraph(g2, false);
	}

	/**
	 * The selection is filled first so axes and data sit on top of it. Labels come after the data
	 * because, on screen, drawLabels fills the margins with the background colour and so hides
	 * line segments that run outside the frame.
	 */
	protected void drawOzoneGraph(Graphics2D g2, boolean print) {
		drawSelectArea(g2);
		drawAxis(g2, 0, 0);
		// The line-and-point setting overrides isLineGraph.
		if (configure.isLineAndPointGraph()) {
			drawPoints(g2, 0, 0);
			drawLines(g2, 0, 0);
		} else {
			if (isLineGraph) {
				drawLines(g2, 0, 0);
			} else
				drawPoints(g2, 0, 0);
		}
		if (configure.getShowAverage())
			drawAverageLine(g2);
		drawLabels(g2, 0, 0, print);
		drawAnalysis(g2, 0, 0);
	}

	/**
	 * The fill runs from the press point to the drag point; a drag up or to the left gives a
	 * negative size, which fillRect draws as nothing.
	 */
	protected void drawSelectArea(Graphics2D g) {
		if (!drawSelectedArea)
			return;
		g.setColor(Color.yellow);
		g.fillRect(leftTop.x, leftTop.y, rightBottom.x - leftTop.x, rightBottom.y - leftTop.y);
	}

	protected void drawAxis(Graphics2D g, int x0, int y0) {
		g.translate(x0, y0);
		// draw scales
		// vertical
		int unitNo = (int) ((maxY - minY) / yUnit);
		g.setColor(Color.black);
		for (int i = 1; i <= unitNo; i++) {
			int y = Y_BASE - (int) (((Y_BASE - Y_TOP) / (maxY - minY)) * (i * yUnit));
			g.drawLine(X_LEFT, y, X_LEFT + UNIT_L, y);
		}
		// horizontal
		unitNo = (int) ((maxX - minX) / xUnit);
		for (int i = 1; i <= unitNo; i++) {
			int x = X_LEFT + (int) (((double) (X_RIGHT - X_LEFT) / (maxX - minX)) * (i * xUnit));
			g.drawLine(x, Y_BASE, x, Y_BASE - UNIT_L);
		}
		// draw axis
		g.drawLine(X_LEFT, Y_BASE, X_RIGHT + 2, Y_BASE);
		g.drawLine(X_LEFT, Y_TOP - 2, X_LEFT, Y_BASE);

		g.translate(-x0, -y0);
	}

	protected void drawLabels(Graphics2D g, int x0, int y0, boolean print) {
		g.translate(x0, y0);
		g.setColor(configure.getBackColor());
		// Margin fills are skipped when printing so the page stays white.
		if (!print) {
			g.fillRect(0, Y_BASE + 2, X_RIGHT, MAX_HEIGHT - Y_BASE);
			g.fillRect(0, Y_TOP, X_LEFT - 2, Y_BASE - Y_TOP);
			g.fillRect(0, 0, X_RIGHT, Y_TOP);
		}

		Font font = new Font("SansSerif", Font.BOLD, 16);
		FontMetrics metrix = getFontMetrics(font);
		int width = metrix.stringWidth(graphName);
		// draw label string
		g.setColor(Color.black);
		g.setFont(font);
		// Title centred across the full width, baseline at 20.
		g.drawString(graphName, (MAX_WIDTH - width) / 2, 20);
		if (enableAlarm) {
			drawDateLabel(g);
		} else {
			drawDateRangeLabel(g);
		}
		// for x label
		font = new Font("Dialog", Font.PLAIN, 10);
		metrix = getFontMetrics(font);
		g.setFont(font);
		int xUnitNo = (int) ((maxX - minX) / xUnit);
		// draw the edge x label when there is no grid
		if (xUnitNo == 0) {
			g.drawString(xNumberFormat.format(new java.util.Date(minX)), X_LEFT, Y_BASE + 15);
		}
		// One label per tick, including the origin at minX.
		for (int i = 0; i <= xUnitNo; i++) {
			String xLabel = xNumberFormat.format(new java.util.Date(minX + xUnit * i));
			int x = X_LEFT + (int) (((double) (X_RIGHT - X_LEFT) / (maxX - minX) * (i * xUnit)));
			g.drawString(xLabel, x, Y_BASE + 15);
			// draw the date
			if (xUnit >= 86400000L) {
				xLabel = dateFormat.format(new java.util.Date(minX + xUnit * i));
				g.drawString(xLabel, x, Y_BASE + 25);
			}
		}
		// Pixel position of the last tick. The end label at maxX is drawn only when it is more
		// than 22 px away, so the two labels do not overlap. For example, a 5.5 h span with 1 h
		// units puts the last tick at 50 + 418 = 468, a 42 px gap, so maxX is labelled.
		int xl = X_LEFT + (int) (((double) (X_RIGHT - X_LEFT) / (maxX - minX) * (xUnitNo * xUnit)));

		if (X_RIGHT - xl > 22) {// draw right end label 
			g.drawLine(X_RIGHT, Y_BASE, X_RIGHT, Y_BASE - UNIT_L);
			g.drawString(xNumberFormat.format(new java.util.Date(maxX)), X_RIGHT, Y_BASE + 15);
			// draw the date
			if (xUnit >= 86400000L) {
				g.drawString(this.dateFormat.format(new java.util.Date(maxX)), X_RIGHT, Y_BASE + 25);
			}
		}
		// draw x label name
		g.setFont(new Font("Dialog", Font.BOLD, 10));
		metrix = getFontMetrics(new Font("Dialog", Font.BOLD, 10));
		int xLabelW = metrix.stringWidth(xLabelName);
		// Axis name centred under the plot frame.
		g.drawString(xLabelName, (X_RIGHT - X_LEFT) / 2 - xLabelW / 2 + X_LEFT, Y_BASE + 35);
		// for y label

		metrix = getFontMetrics(font);
		g.setFont(font);
		int yUnitNo = (int) ((maxY - minY) / yUnit);
		// draw edge grid
		// draw minY
		if (yUnitNo == 0) {
			g.drawString(yNumberFormat.format(minY), X_LEFT - metrix.stringWidth(yNumberFormat.format(minY)) - 2, Y_BASE);
		}
		// draw content
		for (int i = 0; i <= yUnitNo; i++) {
			String num = yNumberFormat.format((minY + i * yUnit));
			int y = Y_BASE - (int) (((Y_BASE - Y_TOP) / (maxY - minY)) * (i * yUnit));
			int labelW = metrix.stringWidth(num);
			g.drawString(num, X_LEFT - labelW - 2, y);
		}
		// draw end unit
		// draw_max_Y
		if (maxY - minY - yUnitNo * yUnit > 0.01) {
			g.drawString(yNumberFormat.format(maxY), X_LEFT - metrix.stringWidth(yNumberFormat.format(maxY)) - 2, Y_TOP);
		}
		// Unit name drawn rotated beside the y axis at mid-height.
		drawCenceLabel(g, 13, MAX_HEIGHT / 2, true);
		g.translate(-x0, -y0);
	}

	/**
	 * Used in alarm mode; shows today's date from the system clock instead of the stored range.
	 */
	protected void drawDateLabel(Graphics2D g) {
		g.setColor(Color.black);
		//draw current date
		Font font = new Font("SansSerif", Font.PLAIN, 12);
		FontMetrics metrix = getFontMetrics(font);
		SimpleDateFormat formater = new SimpleDateFormat("EEE dd MMM yyyy");
		Date date = Calendar.getInstance().getTime();
		String dateString = formater.format(date);
		int dateW = metrix.stringWidth(dateString);
		int dx = (MAX_WIDTH - dateW) / 2;
		g.setFont(font);
		g.drawString(dateString, dx, 35);
	}

	/**
	 * Set through setDateRange by zoom and reset; empty until then, so nothing shows.
	 */
	protected String dateRangeString = "";

	public void setDateRange(String dateRangeString) {
		this.dateRangeString = dateRangeString;
	}

	protected void drawDateRangeLabel(Graphics2D g) {
		g.setColor(Color.black);
		//draw date range
		Font font = new Font("Dialog", Font.PLAIN, 12);
		FontMetrics metrix = getFontMetrics(font);
		int dateW = metrix.stringWidth(dateRangeString);
		int dx = (MAX_WIDTH - dateW) / 2;
		g.setFont(font);
		g.drawString(dateRangeString, dx, 35);
	}

	/**
	 * Starts from the first reading's own position, so the first segment has zero length. A
	 * segment is drawn only when its end lies between X_LEFT and X_RIGHT, but the previous point
	 * always advances. Only the first x is clamped to X_LEFT, and y is not clipped, because
	 * drawLabels later covers the margins.
	 */
	protected void drawLines(Graphics2D g, int xOff, int yOff) {
		g.translate(xOff, yOff);
		// draw data point
		int preX = X_LEFT;
		int preY = Y_BASE;
		if (!xValue.isEmpty()) {
			float y0 = ((Float) yValue.elementAt(0)).floatValue();
			y0 = convertByUnitName(y0);
			preY = Y_BASE - (int) (((y0 - minY) / (maxY - minY)) * (Y_BASE - Y_TOP) + 0.5);
			long x0 = ((Long) xValue.elementAt(0)).longValue();
			preX = (int) (((float) (x0 - minX) / (maxX - minX)) * (X_RIGHT - X_LEFT) + 0.5) + X_LEFT;
			if (preX < X_LEFT)
				preX = X_LEFT;
		}
		g.setColor(color);
		for (int i = 0; i < xValue.size(); i++) {
			long x = ((Long) xValue.elementAt(i)).longValue();
			float y = ((Float) yValue.elementAt(i)).floatValue();
			y = convertByUnitName(y);
			// Maps time linearly onto X_LEFT..X_RIGHT and rounds with +0.5; y is inverted because
			// screen y grows downward.
			int px = (int) (((float) (x - minX) / (maxX - minX)) * (X_RIGHT - X_LEFT) + 0.5) + X_LEFT;
			int py = Y_BASE - (int) (((y - minY) / (maxY - minY)) * (Y_BASE - Y_TOP) + 0.5);
			if (px >= X_LEFT && px <= X_RIGHT) {
				g.drawLine(preX, preY, px, py);
			}
			preX = px;
			preY = py;
		}
		g.translate(-xOff, -yOff);
	}

	/**
	 * Draws a 4 px square per reading and records it in bars for tooltips. A reading outside the
	 * frame on either axis gets an empty rectangle, so bars must hold at least as many entries as
	 * xValue.
	 */
	protected void drawPoints(Graphics2D g, int x0, int y0) {
		g.translate(x0, y0);
		g.setColor(color);
		// draw data point
		for (int i = 0; i < xValue.size(); i++) {
			long x = ((Long) xValue.elementAt(i)).longValue();
			float y = ((Float) yValue.elementAt(i)).floatValue();
			y = convertByUnitName(y);
			int px = X_LEFT + (int) (((double) (X_RIGHT - X_LEFT) / (maxX - minX)) * (x - minX) + 0.5);
			int py = Y_BASE - (int) (((double) (Y_BASE - Y_TOP) / (maxY - minY)) * (y - minY) + 0.5);
			if (px >= X_LEFT && px <= X_RIGHT && py >= Y_TOP && py <= Y_BASE) {
				((Rectangle) bars.elementAt(i)).setBounds(px - POINT_SIZE / 2, py - POINT_SIZE / 2, POINT_SIZE, POINT_SIZE);
				g.fillRect(px - POINT_SIZE / 2, py - POINT_SIZE / 2, POINT_SIZE, POINT_SIZE);
			} else {
				((Rectangle) bars.elementAt(i)).setBounds(0, 0, 0, 0);
			}
		}
		g.translate(-x0, -y0);
	}

	/**
	 * Draws no translation offset. The previous point moves only on in-range points, so a run of
	 * out-of-range entries is bridged by one segment. avLineX and avLineY must be the same length.
	 */
	protected void drawAverageLine(Graphics2D g) {
		// draw data point
		int preX = X_LEFT;
		int preY = Y_BASE;
		if (!avLineX.isEmpty()) {
			float y0 = ((Float) yValue.elementAt(0)).floatValue();
			y0 = convertByUnitName(y0);
			preY = Y_BASE - (int) (((y0 - minY) / (maxY - minY)) * (Y_BASE - Y_TOP) + 0.5);
			long x0 = ((Long) xValue.elementAt(0)).longValue();
			preX = (int) (((float) (x0 - minX) / (maxX - minX)) * (X_RIGHT - X_LEFT) + 0.5) + X_LEFT;
			if (preX < X_LEFT)
				preX = X_LEFT;
		}
		g.setColor(configure.getAverageLineColor());
		for (int i = 0; i < avLineX.size(); i++) {
			long x = ((Long) avLineX.elementAt(i)).longValue();
			float y = ((Float) avLineY.elementAt(i)).floatValue();
			// convert unit
			y = convertByUnitName(y);
			int px = X_LEFT + (int) (((double) (X_RIGHT - X_LEFT) / (maxX - minX)) * (x - minX) + 0.5);
			int py = Y_BASE - (int) (((double) (Y_BASE - Y_TOP) / (maxY - minY)) * (y - minY) + 0.5);
			if (px >= X_LEFT && px <= X_RIGHT) {
				g.drawLine(preX, preY, px, py);
				preX = px;
				preY = py;
			}
		}
	}

	/**
	 * Converts a raw reading to the unit currently shown on the y axis.
	 */
	protected float convertByUnitName(float y) {
		float value = y;
		if (sensor != null) {
			if (sensor.getSensorName().equals("TEMP") || sensor.getSensorName().equals("ITEMP")) {
				if (!AeroqualMainFrame.SensorHead.isCelsiusTemp()) {
					value = MonitorCommand.tempCToF(value);
					return value;
				} else {
					return value;
				}
			} else if (sensor.getSensorName().equals("RH")) {
				return value;
			} else {
				convertFactor = sensor.getConvertFactor();
			}
		}
		if (yLabelName.equals("mg/m3"))
			value = value * convertFactor;
		return value;
	}

	public void setConvertFactor(float factor) {
		this.convertFactor = factor;
	}

	/**
	 * Draws the min, max and average summary below the graph.
	 */
	protected void drawAnalysis(Graphics2D g, int x0, int y0) {
		g.translate(x0, y0);
		g.setColor(Color.black);
		Font font = new Font("Dialog", Font.BOLD, 12);
		FontMetrics metrix = getFontMetrics(font);
		int wMin = metrix.stringWidth(minTemp);
		int wMax = metrix.stringWidth(maxTemp);
		int wAver = metrix.stringWidth(averTemp);
		int cw = getTempLabelWidth();
		int free = MAX_WIDTH - wMin - wMax - wAver - 3 * cw - 6;
		int x = free / 4;
		int y = Y_BASE + 52;
		g.setFont(font);
		g.drawString(minTemp, x, y);
		x += wMin;
		drawCenceLabel(g, x, y, false);
		x += free / 4 + cw;
		g.drawString(maxTemp, x, y);
		x += wMax;
		drawCenceLabel(g, x, y, false);
		x += free / 4 + cw;
		g.drawString(averTemp, x, y);
		x += wAver;
		drawCenceLabel(g, x, y, false);
		g.translate(-x0, -y0);
	}

	/**
	 * With rot, rotates -90 degrees about (x + 2, y) and rotates back afterwards so later drawing
	 * is upright. For C or F, a small raised "o" serves as the degree sign and the unit shifts 8
	 * px right.
	 */
	protected void drawCenceLabel(Graphics2D g, int x, int y, boolean rot) {
		Font font = new Font("Dialog", Font.BOLD, 12);
		if (rot)
			g.rotate(-Math.PI / 2, x + 2, y);
		// draw degree sign for temperature units
		if (yLabelName.equals("C") || yLabelName.equals("F")) {
			g.setFont(new Font("Dialog", Font.PLAIN, 8));
			g.drawString("o", x + 2, y - 5);
			g.setFont(font);
			g.drawString(yLabelName, x + 8, y);
		} else {
			g.setFont(font);
			g.drawString(yLabelName, x + 2, y);
		}
		if (rot)
			g.rotate(Math.PI / 2, x + 2, y);
	}

	/**
	 * The added 2 px matches the offset drawCenceLabel uses before the unit text.
	 */
	protected int getTempLabelWidth() {
		Font font = new Font("Dialog", Font.BOLD, 12);
		FontMetrics metrix = getFontMetrics(font);
		int width = metrix.stringWidth(yLabelName);
		return width + 2;
	}

	/**
	 * Extremes go back to opposite sentinels, so the first addNewPoint sets both. Until then the
	 * getters return -Float.MAX_VALUE and Float.MAX_VALUE.
	 */
	public void clearGraphData() {
		xValue.clear();
		yValue.clear();
		bars.clear();
		totolSum = 0.0;
		maximumValue = -Float.MAX_VALUE;
		minimumValue = Float.MAX_VALUE;
		avLineX.clear();
		avLineY.clear();
	}

	/**
	 * Extremes and the sum use the raw y, while the stored value is rounded to three decimals. A
	 * time past defaultMaxX first calls resetGraph, which moves the window. The running extremes
	 * are not reset by that call.
	 */
	public void addNewPoint(long x, float y) {
		if (y > maximumValue)
			maximumValue = y;
		if (y < minimumValue)
			minimumValue = y;
		minTemp = SplashWindow.resources.getString("label.min") + ": " + yNumberFormat.format(convertByUnitName(minimumValue));
		maxTemp = SplashWindow.resources.getString("label.max") + ": " + yNumberFormat.format(convertByUnitName(maximumValue));
		if (x > defaultMaxX)
			resetGraph(x, y);
		totolSum += y;
		xValue.addElement(new Long(x));
		yValue.addElement(new Float(roundVlaue(y)));
		bars.addElement(new java.awt.Rectangle());
		// Average over all stored readings, the new one included.
		averTemp = SplashWindow.resources.getString("label.average") + ": " + yNumberFormat.format(convertByUnitName((float) totolSum / yValue.size()));
		// The moving average is extended only while the setting is on.
		if (configure.getShowAverage()) {
			calculateAvLine(xValue, yValue);
		}
		this.repaint();
	}

	// moving average line
	private Vector avLineX = new Vector();
	private Vector avLineY = new Vector();

	/**
	 * Adopts the given vectors as its own storage by reference, rebuilds one empty rectangle per
	 * reading and recomputes the labels and the centred average. totolSum and the running extremes
	 * are left as they were.
	 */
	public void setXYValues(Vector xValue, Vector yValue) {
		this.xValue = xValue;
		this.yValue = yValue;
		this.bars.clear();
		for (int i = 0; i < xValue.size(); i++) {
			bars.addElement(new java.awt.Rectangle());
		}
		findMinMaxData();
		calculateAvLineForAll(xValue, yValue);
	}

	/**
	 * calculate (5) average value line over all values
	 */
	protected void calculateAvLineForAll(Vector xV, Vector yV) {
		avLineX.clear();
		avLineY.clear();
		for (int i = 0; i < xV.size(); i++) {
			avLineX.addElement(xV.elementAt(i));
			float sum = 0.0f;
			int count = 0;
			for (int j = i - 2; j < i + 3; j++) {
				if ((j >= 0) && (j < xV.size())) {
					count++;
					sum += ((Float) yV.elementAt(j)).floatValue();
				}
			}
			avLineY.addElement(new Float(sum / count));
		}
	}

	/**
	 * Window length for the trailing average, and the number of readings resetGraph keeps.
	 */
	int averageLength = 5;

	/**
	 * calculate (5) average value line for the newest value
	 */
	private void calculateAvLine(Vector xV, Vector yV) {
		avLineX.addElement(xV.elementAt(xV.size() - 1));
		float sum = 0.0f;
		int count = 0;
		for (int i = yV.size() - 1; i > (xV.size() - 1 - averageLength); i--) {
			if (i >= 0) {
				count++;
				sum += ((Float) yV.elementAt(i)).floatValue();
			}
		}
		avLineY.addElement(new Float(sum / count));
	}

	/**
	 * Min, max and average over every stored reading, converted only after the scan; an empty set
	 * shows zeros.
	 */
	private void findMinMaxData() {
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		float sum = 0f;
		float data;
		for (int i = 0; i < yValue.size(); i++) {
			data = ((Float) yValue.elementAt(i)).floatValue();
			sum += data;
			if (data > max)
				max = data;
			if (data < min)
				min = data;
		}
		float av = 0.0f;
		if (yValue.isEmpty()) {
			min = 0.0f;
			max = 0.0f;
		} else {
			av = sum / yValue.size();
		}
		min = convertByUnitName(min);
		max = convertByUnitName(max);
		av = convertByUnitName(av);
		maxTemp = SplashWindow.resources.getString("label.max") + ": " + yNumberFormat.format(max);
		minTemp = SplashWindow.resources.getString("label.min") + ": " + yNumberFormat.format(min);
		averTemp = SplashWindow.resources.getString("label.average") + ": " + yNumberFormat.format(av);
	}

	/**
	 * Same summary restricted to readings timed within minX..maxX inclusive; the first match seeds
	 * both min and max, and no match shows zeros.
	 */
	private void findMinMaxDataInViewRang() {
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		float sum = 0f;
		float data;
		int count = 0;
		for (int i = 0; i < yValue.size(); i++) {
			long time = ((Long) xValue.elementAt(i)).longValue();
			if ((time >= minX) && (time <= maxX)) {
				data = ((Float) yValue.elementAt(i)).floatValue();
				sum += data;
				count++;
				if (count == 1) {
					min = data;
					max = data;
				}
				if (data > max) {
					max = data;
				} else if (data < min) {
					min = data;
				}
			}
		}
		float av = 0f;
		if (count == 0) {
			min = 0.0f;
			max = 0.0f;
		} else {
			av = sum / count;
		}
		min = convertByUnitName(min);
		max = convertByUnitName(max);
		av = convertByUnitName(av);
		maxTemp = SplashWindow.resources.getString("label.max") + ": " + yNumberFormat.format(max);
		minTemp = SplashWindow.resources.getString("label.min") + ": " + yNumberFormat.format(min);
		averTemp = SplashWindow.resources.getString("label.average") + ": " + yNumberFormat.format(av);
	}

	//warning thread
	private Thread warningThread = null;

	//warning display time
	private int warnAgainTime = -1;
	private SensorProperty sensor;
	/**
	 * Press point clamped to the plot frame; rightBottom is the drag point, clamped only at the
	 * bottom and right edges.
	 */
	protected Point leftTop;
	protected Point rightBottom;

	public void setWarningTime(int time) {
		this.warnAgainTime = time;
	}

	public void killThread() {
		if (warningThread != null) {
			warningThread.interrupt();
		}
		warningThread = null;
	}

	/**
	 * Collects the newest averageLength readings newest-first, then replays them backwards to
	 * restore time order. For example, t1..t7 keeps t3..t7. totolSum is rebuilt from the kept
	 * readings only.
	 */
	protected void resetGraph(long x, float y) {
		Vector lastX = new Vector();
		Vector lastY = new Vector();
		for (int i = xValue.size() - 1; ((i >= 0) && (i > (xValue.size() - 1 - averageLength))); i--) {
			lastX.addElement(xValue.elementAt(i));
			lastY.addElement(yValue.elementAt(i));
		}
		xValue.clear();
		yValue.clear();
		bars.clear();
		totolSum = 0;
		for (int i = lastX.size() - 1; i >= 0; i--) {
			xValue.addElement(lastX.elementAt(i));
			yValue.addElement(lastY.elementAt(i));
			bars.addElement(new java.awt.Rectangle());
			totolSum += ((Float) lastY.elementAt(i)).floatValue();
		}
		defaultMinX = minX = x;
		// The new window starts at x and spans 8 * 3600000 = 28,800,000 ms, 8 hours; xUnit is not
		// recomputed here.
		defaultMaxX = maxX = x + 8 * 3600000;
	}

	/**
	 * Raw running extremes from addNewPoint, in sensor units, not converted.
	 */
	protected float maximumValue = -Float.MAX_VALUE;

	protected float minimumValue = Float.MAX_VALUE;

	public float getMaximumValue() {
		return maximumValue;
	}

	public float getMinimumValue() {
		return minimumValue;
	}

	public float getAverageValue() {
		if (yValue.isEmpty()) {
			return 0f;
		} else {
			return (float) (totolSum / yValue.size());
		}
	}

	/**
	 * Used by convertByUnitName when no sensor is set; replaced by the sensor's factor otherwise.
	 */
	protected float convertFactor = 2.0f;

	/**
	 * Rounds the value to three decimal places.
	 */
	public float roundVlaue(float value) {
		float result = 0.0f;
		int temp = 0;
		int digit = 3;
		float round = 0.0005f;
		temp = (int) ((value + round) * Math.pow(10, digit));
		result = (float) (temp / Math.pow(10, digit));
		return result;
	}

	/**
	 * Stores the type, and whatever the type, switches the current y formatter to whole numbers.
	 */
	public void setDisplayType(byte type) {
		this.displayType = type;
		int digit = 0;
		yNumberFormat.setMaximumFractionDigits(digit);
		yNumberFormat.setMinimumFractionDigits(digit);
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Home time window, restored by doReset and checked by addNewPoint.
	 */
	protected long defaultMaxX, defaultMinX;

	/**
	 * Also sets the home maximum and re-picks xUnit from the span. setMinX does not re-pick, so
	 * call setMinX before setMaxX.
	 */
	public void setMaxX(long maxX) {
		this.defaultMaxX = maxX;
		this.maxX = maxX;
		autoSetXLabelName();
	}

	/**
	 * Picks ticks from the span: more than 60 days gives 30-day units; more than 14 days gives
	 * weeks; at least 12 h gives days; at least 4 h gives hours; at least 15 min gives quarters;
	 * anything shorter gives minutes. For example, an 8 h span gives 8 hourly ticks.
	 */
	public void autoSetXLabelName() {
		if (maxX - minX > 5184000000L) {
			setXUnit(2592000000L);//one month
			xLabelName = "Months";
		} else if (maxX - minX > 1209600000) {
			setXUnit(604800000);// one week
			xLabelName = "Weeks";
		} else if (maxX - minX >= 43200000) {
			setXUnit(86400000);//one day
			xLabelName = "Days";
		} else if (maxX - minX >= 14400000) {
			setXUnit(3600000);//one hour
			xLabelName = "Hours";
		} else if (maxX - minX >= 900000) {
			setXUnit(900000);//15 minutes
			xLabelName = "Quarters";
		} else {
			setXUnit(60000);//one minute
			xLabelName = "Minutes";
		}
		repaint();
	}

	public void setMinX(long minX) {
		this.defaultMinX = minX;
		this.minX = minX;
	}

	/**
	 * Either bound resets yUnit to a tenth of the range, so the axis shows ten steps; for example,
	 * 0..50 gives 5.
	 */
	public void setMaxY(float maxY) {
		this.maxY = maxY;
		setYUnit((maxY - minY) / 10);
		repaint();
	}

	public void setMinY(float minY) {
		this.minY = minY;
		setYUnit((maxY - minY) / 10);
		repaint();
	}

	public void setXUnit(long xUnit) {
		this.xUnit = xUnit;
	}

	protected long maxX, minX;
	protected long xUnit;

	/**
	 * default vertical scale
	 */
	protected float defaultMaxY, defaultMinY, defaultYUnit;

	public void setYUnit(float yUnit) {
		this.yUnit = yUnit;
	}

	/**
	 * Keeps a clone as the reset snapshot but stores the passed object itself as configure, so
	 * zoom writes into the caller's object. setMaxY runs before setMinY, and each recomputes
	 * yUnit.
	 */
	public void setDefaultConfig(PreferenceData defaultConfig) {
		this.defaultConfig = defaultConfig.myClone();
		configure = defaultConfig;

		limitColor = this.defaultConfig.getLimitColor();
		setMaxY(this.defaultConfig.getScaleMax());
		setMinY(this.defaultConfig.getScaleMin());
		color = this.defaultConfig.getLineColor();
		backColor = this.defaultConfig.getBackColor();
		this.setBackground(backColor);
		isLineGraph = this.defaultConfig.isLineGraph();
		repaint();
	}

	/**
	 * Recomputes the summary for the visible window only.
	 */
	public void setConfigure(PreferenceData config) {
		this.configure = config;
		this.color = configure.getLineColor();
		backColor = configure.getBackColor();
		this.setBackground(backColor);
		yUnit = (maxY - minY) / 10;
		isLineGraph = configure.isLineGraph();
		findMinMaxDataInViewRang();
		repaint();
	}

	public PreferenceData getConfigure() {
		return configure;
	}

	/**
	 * Frame geometry in pixels: the plot spans x 50..510 and y 50..400.
	 */
	protected int MAX_HEIGHT = 500, MAX_WIDTH = 550;
	protected final int POINT_SIZE = 4;
	protected int Y_TOP = 50, Y_BASE = 400, X_LEFT = 50, X_RIGHT = 510;

	/**
	 * Needs defaultConfig already set through setDefaultConfig. Sets the scale to 0..graphScale
	 * with ten steps and titles the graph with the sensor name, which refreshYLabelName later
	 * tests.
	 */
	public void setSensorProperty(SensorProperty sensorProperty) {
		this.sensor = sensorProperty;
		defaultConfig.setScaleMax(sensorProperty.getGraphScale());
		setMaxY(sensorProperty.getGraphScale());
		defaultConfig.setScaleMin(0);
		setMinY(0);
		setYNumberFormat(sensorProperty.getFormater());
		setYUnit(sensorProperty.getGraphScale() / 10);
		defaultConfig.setUnit(sensorProperty.getGraphScale() / 10);
		setGraphName(sensorProperty.getSensorName());

	}

	public SensorProperty getSensorProperty() {
		return sensor;
	}

	/**
	 * Needs a sensor to have been set.
	 */
	public boolean isThisSensorData(String sensorName) {
		return sensor.isSensorNameSame(sensorName);
	}

	public void setYNumberFormat(NumberFormat format) {
		yNumberFormat = format;
	}

	public void setXNumberFormat(SimpleDateFormat format) {
		xNumberFormat = format;
	}

	public void setGraphWidth(int width) {
		MAX_WIDTH = width;
	}

	public void setGraphHeight(int height) {
		MAX_HEIGHT = height;
	}

	public void setLeftMargin(int lm) {
		X_LEFT = lm;
	}

	/**
	 * Computed from MAX_WIDTH at call time, so setGraphWidth must come first.
	 */
	public void setRightMargin(int rm) {
		X_RIGHT = MAX_WIDTH - rm;
	}

	public void setUpLimited(float upLimited) {
		this.upLimited = upLimited;
		repaint();
	}

	public void setLoLimited(float loLimited) {
		this.loLimited = loLimited;
		repaint();
	}

	public void setLimitColor(Color c) {
		limitColor = c;
		repaint();
	}

	public void setYLabelName(String label) {
		yLabelName = label;
		repaint();
	}

	/**
	 * Sets the y axis unit label from the graph name and the current unit settings.
	 */
	public void refreshYLabelName() {
		// Chooses the unit by the graph title, ignoring case.
		if (getGraphName().equalsIgnoreCase("TEMP") || getGraphName().equalsIgnoreCase("ITEMP")) {
			if (AeroqualMainFrame.SensorHead.isCelsiusTemp()) {
				yLabelName = "C";
			} else {
				yLabelName = "F";
				// The conversion starts from the sensor's own scale, so repeated calls give the same
				// max.
				defaultConfig.setScaleMax(MonitorCommand.tempCToF(sensor.getGraphScale()));
				setMaxY(defaultConfig.getScaleMax());
			}
		}

		else if (getGraphName().equalsIgnoreCase("RH")) {
			yLabelName = "%";
		} else {
			// A ppm unit leaves the scale as it is.
			if (AeroqualMainFrame.Parameter.getUnitName().equals("ppm")) {
				yLabelName = "ppm";
			} else {
				// The label is set before setMaxY, so convertByUnitName scales readings
				// afterwards; for example, scale 10 with factor 2 gives a maximum of 20.
				yLabelName = "mg/m3";
				if (sensor != null) {
					// The sensor's own scale is multiplied by its factor.
					defaultConfig.setScaleMax(sensor.getGraphScale() * sensor.getConvertFactor());
				}
				setMaxY(defaultConfig.getScaleMax());
			}

		}
		repaint();
	}

	public String getYLabelName() {
		return yLabelName;
	}

	public void setGraphInLine(boolean lineG) {
		isLineGraph = lineG;
	}

	public void setAlarmEnabled(boolean enable) {
		enableAlarm = enable;
	}

	public void setGraphName(String graphName) {
		this.graphName = graphName;
	}

	public String getGraphName() {
		return graphName;
	}

	/**
	 * Renders the whole component offscreen at its current size, in screen mode, and encodes it as
	 * a JPEG. A panel that is not displayed has zero size, and the BufferedImage constructor
	 * throws.
	 */
	public void save(String fileName) throws IOException {
		int w = getWidth();
		int h = getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		paint(g2);
		g2.dispose();
		OutputStream out = new FileOutputStream(fileName);
		JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
		encoder.encode(image);
		out.flush();
		out.close();
		image.flush();
	}

	/**
	 * Each menu item forwards to one do* method; the invoker is set so the menu is tied to this
	 * panel.
	 */
	protected void buildPopupMenu() {
		popup = new JPopupMenu();
		JMenuItem configMenu = new JMenuItem();
		configMenu.setText(SplashWindow.resources.getString("graph.popup.menuitem.reconfigure"));
		popup.add(configMenu);
		configMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doReconfig();
			}
		});

		JMenuItem resetItem = new JMenuItem();
		resetItem.setText(SplashWindow.resources.getString("graph.popup.menuitem.reset"));
		resetItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doReset();
			}
		});
		popup.add(resetItem);

		popup.addSeparator();
		JMenuItem saveItem = new JMenuItem(SplashWindow.resources.getString("graph.popup.menuitem.saveas"));
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doSaveAs();
			}
		});
		popup.add(saveItem);

		JMenuItem printItem = new JMenuItem(SplashWindow.resources.getString("PRINT IMAGE"));
		printItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doPrintImage();
			}
		});
		popup.add(printItem);

		popup.setInvoker(this);
	}

	/**
	 * Hands this panel to a GraphPrintThread and starts that thread.
	 */
	protected void doPrintImage() {
		GraphPrintThread gpt = new GraphPrintThread(this);
		gpt.start();
	}

	/**
	 * Single page only; shifts to the printable area and draws in print mode, so the margins are
	 * not filled.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex >= 1) {
			return Printable.NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		drawOzoneGraph(g2, true);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Opens GraphConfigureDialog for this panel and places it with ComponentHelper.
	 */
	protected void doReconfig() {
		JDialog dialog = new GraphConfigureDialog(owner, this);
		ComponentHelper.setComponentLocation(dialog);
	}

	protected void doSaveAs() {
		try {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new JPEGFileFilter());
			chooser.setDialogTitle(SplashWindow.resources.getString("graph.filechooser.title"));
			chooser.setApproveButtonText(SplashWindow.resources.getString("button.save"));
			int value = chooser.showOpenDialog(this);
			if (value == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				String fileName = chooser.getCurrentDirectory().getPath();
				// Appends .jpg when the name lacks .jpg or .jpeg; the check is case-sensitive.
				if (!file.getName().endsWith(".jpg") && !file.getName().endsWith(".jpeg"))
					file = new File(file.getName() + ".jpg");
				// Path is the chooser's current directory joined to the file name with "/".
				fileName = fileName + "/" + file.getName();
				save(fileName);
			}
		} catch (Exception e) {
			// Failures are only printed; the user gets no message.
			e.printStackTrace();
		}
	}

	/**
	 * Restores the snapshot scale and the home time window, rebuilds the range text and summarises
	 * the visible readings.
	 */
	protected void doReset() {
		setDefaultConfig(defaultConfig);
		maxX = defaultMaxX;
		minX = defaultMinX;

		autoSetXLabelName();
		String from = SplashWindow.resources.getString("label.from");
		String to = SplashWindow.resources.getString("label.to");
		String range = from + df.format(new Date(minX)) + " " + to + df.format(new Date(maxX));
		setDateRange(range);
		findMinMaxDataInViewRang();
	}

	protected void doMouseRightClick(MouseEvent ev) {
		Point clickPosition = ev.getPoint();
		Point popLocation = getPopLocation(clickPosition);
		popup.show(this, popLocation.x, popLocation.y);
	}

	/**
	 * Flips the menu left or up when it would cross MAX_WIDTH or MAX_HEIGHT.
	 */
	protected Point getPopLocation(Point p) {
		Point location = new Point();
		Dimension dim = popup.getSize();
		if (p.x + dim.width > MAX_WIDTH) {
			location.x = p.x - dim.width;
		} else {
			location.x = p.x;
		}

		if (p.y + dim.height > MAX_HEIGHT) {
			location.y = p.y - dim.height;
		} else {
			location.y = p.y;
		}
		return location;
	}

	protected boolean drawSelectedArea = false;
	/**
	 * Format for the "from ... to ..." range text.
	 */
	protected java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("dd MMM yy HH:mm");

	/**
	 * Ends a drag-zoom. Selections under 10 px wide or 20 px tall are cancelled, as are presses on
	 * the bottom or right edge. minX is overwritten first, so preMinx keeps the old origin for the
	 * maxX mapping. When the drag reaches X_RIGHT, maxX stays as it was.
	 */
	public void mouseReleased(MouseEvent event) {
		Point rb = event.getPoint();
		drawSelectedArea = false;
		if (rb.x - leftTop.x < 10 || rb.y - leftTop.y < 20) {
			this.repaint();
			return;
		}
		if (rightBottom == null || leftTop.y == Y_BASE || leftTop.x == X_RIGHT)
			return;
		long preMinx = minX;
		float preMiny = minY;
		// Maps pixels back to time. For example, with a 0..8 h window, x 165 gives 115 * 28.8M /
		// 460 = 7.2M ms (2 h), and x 280 gives 4 h.
		minX = (long) ((float) (leftTop.x - X_LEFT) * (maxX - minX) / (X_RIGHT - X_LEFT)) + minX;
		if (rightBottom.x != X_RIGHT) {
			maxX = (long) ((float) (rightBottom.x - X_LEFT) * (maxX - preMinx) / (X_RIGHT - X_LEFT)) + preMinx;
		}
		// Bottom edge becomes minY and top edge becomes maxY. With range 0..10, y 330 gives 70 *
		// 10 / 350 = 2 and y 120 gives 8.
		minY = (((Y_BASE - rightBottom.y) * (maxY - minY) / (Y_BASE - Y_TOP)) + minY);
		maxY = (((Y_BASE - leftTop.y) * (maxY - preMiny) / (Y_BASE - Y_TOP)) + preMiny);
		// Writes the zoomed scale into configure, which may be the caller's object.
		configure.setScaleMin(minY);
		configure.setScaleMax(maxY);
		configure.setUnit((maxY - minY) / 10);
		yUnit = (maxY - minY) / 10;
		autoSetXLabelName();
		String from = SplashWindow.resources.getString("label.from");
		String to = SplashWindow.resources.getString("label.to");
		String range = from + df.format(new Date(minX)) + " " + to + df.format(new Date(maxX));
		setDateRange(range);
		findMinMaxDataInViewRang();
		repaint();
		return;
	}

	public void mouseEntered(MouseEvent ev) {
	}

	public void mouseClicked(MouseEvent event) {
	}

	/**
	 * Clamps the press point to the frame; a right button or popup trigger opens the menu at the
	 * press position.
	 */
	public void mousePressed(MouseEvent ev) {
		leftTop = ev.getPoint();
		if (leftTop.x < X_LEFT) {
			leftTop.x = X_LEFT;
		} else if (leftTop.x > X_RIGHT) {
			leftTop.x = X_RIGHT;
		}

		if (leftTop.y < Y_TOP) {
			leftTop.y = Y_TOP;
		} else if (leftTop.y > Y_BASE) {
			leftTop.y = Y_BASE;
		}
		if (ev.isPopupTrigger() || (ev.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			doMouseRightClick(ev);
		}
	}

	public void mouseExited(MouseEvent event) {
	}

	/**
	 * Clamps only the bottom and right, matching the drag direction drawSelectArea can fill.
	 */
	public void mouseDragged(MouseEvent ev) {
		drawSelectedArea = true;
		rightBottom = ev.getPoint();
		if (rightBottom.y > Y_BASE) {
			rightBottom.y = Y_BASE;
		}
		if (rightBottom.x > X_RIGHT) {
			rightBottom.x = X_RIGHT;
		}
		this.repaint();
	}

	/**
	 * Refreshes the tooltip on every move from the point rectangles.
	 */
	public void mouseMoved(MouseEvent ev) {
		this.setToolTipText(this.getToolTipText(ev));
	}

}
