/*
 * Builds a Swing panel for picking a start and an end date-time, each in its own titled sub-panel
 * holding a text-editable date picker and, optionally, an HH:mm time spinner. The constructors set
 * two layout flags, then build both sub-panels, which keep the pickers, their calendar models and
 * the spinners in fields. The getters later merge the date from each calendar model with the time
 * from the matching spinner, and setDateRange pushes dates back into both. The horizontal flag
 * only changes insets and whether each spinner sits beside or below its picker.
 */
package com.braratec.app;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.border.TitledBorder;

import net.sourceforge.jdatepicker.impl.JDatePanelImpl;
import net.sourceforge.jdatepicker.impl.JDatePickerImpl;
import net.sourceforge.jdatepicker.impl.UtilCalendarModel;

public class DateRangePanel extends JPanel implements FocusListener 
{
	private JSpinner fromTimeField ;
	private JSpinner toTimeField ;
	private UtilCalendarModel fromCalendarModel;
	private UtilCalendarModel toCalendarModel;
	private JDatePickerImpl fromDateField, toDateField;
	/**
	 * Both flags are read by the builders during construction; withTimeField is also read on every
	 * getter call to choose how the result is combined.
	 */
	private boolean horizontal = false;
	private boolean withTimeField = true;
	/**
	 * Time spinners are shown, since withTimeField keeps its default of true.
	 */
	public DateRangePanel(boolean horizontal)
	{
		super();
		this.horizontal = horizontal;
		initComponent();
	}
	
	public DateRangePanel(boolean horizontal ,boolean withTime )
	{
		super();
		this.horizontal = horizontal;
		this.withTimeField = withTime;
		initComponent();
	}
	
	/**
	 * Puts the from-panel in row 0 and the to-panel in row 1 of a single column, each stretched
	 * horizontally; horizontal mode only adds 5-pixel side insets. An exception while building is
	 * printed and logged rather than thrown, so the constructor still returns.
	 */
	private void initComponent()
	{
		try
		{			
			this.setLayout(new GridBagLayout());
			if(horizontal){
				this.add(buildFromPanel(),new GridBagConstraints(0, 0, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
				this.add(buildToPanel(),new GridBagConstraints(0, 1, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			}
			else
			{
				this.add(buildFromPanel(),new GridBagConstraints(0, 0, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				this.add(buildToPanel(),new GridBagConstraints(0, 1, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			}			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			AeroqualMainFrame.logger.error(ex);
		}
	}
	
	private JPanel buildFromPanel()
	{
		//from panel
		JPanel fromPanel =  new JPanel();	
		fromPanel.setBorder(new TitledBorder(SplashWindow.resources.getString("FROM:")));
		fromPanel.setLayout(new GridBagLayout());
		
        // Kept in a field because getFromDateTime and setDateRange read and write the date through
        // this model, not through the picker's text.
        this.fromCalendarModel = new UtilCalendarModel(); 
        JDatePanelImpl  dateFromPanel   = new JDatePanelImpl(fromCalendarModel);
        dateFromPanel.setToolTipText(SplashWindow.resources.getString("DATE PICKER TO CHOOSE DATE"));
		fromDateField  = new JDatePickerImpl(dateFromPanel);
		fromDateField.setTextEditable(true);
		fromDateField.setPreferredSize(new Dimension(120,25));
		fromDateField.getJFormattedTextField().setToolTipText(SplashWindow.resources.getString("DATE PICKER TO CHOOSE DATE"));
		// default start date is one week ago
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -7);
		fromDateField.getJFormattedTextField().setValue(cal);
		
		// No minimum or maximum, and the arrows step by one hour; it starts at the current time,
		// and the HH:mm editor shows only hour and minute.
		fromTimeField = new JSpinner(new SpinnerDateModel(Calendar.getInstance().getTime(), null, null, Calendar.HOUR_OF_DAY));
		JSpinner.DateEditor editor = new JSpinner.DateEditor(fromTimeField, "HH:mm");
		editor.setAlignmentY(JComponent.TOP_ALIGNMENT);
		fromTimeField.setEditor(editor);
		fromTimeField.setAlignmentY(JComponent.TOP_ALIGNMENT);
		fromTimeField.setToolTipText(SplashWindow.resources.getString("FROM TIME FIELD"));
		
		// Horizontal puts the spinner in column 1 beside the picker, vertical puts it in row 1
		// below. Without the time field the spinner is still created but not added, so
		// setFunctionEnabled and setDateRange can use it without null checks.
		if(horizontal){			
			fromPanel.add(fromDateField,new GridBagConstraints(0, 0, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			if(withTimeField)
				fromPanel.add(fromTimeField,new GridBagConstraints(1, 0, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		}
		else{
			fromPanel.add(fromDateField,new GridBagConstraints(0, 0, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
			if(withTimeField)
				fromPanel.add(fromTimeField,new GridBagConstraints(0, 1, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		}
		return fromPanel;
		
	}
	
	private JPanel buildToPanel()
	{
		JPanel toPanel = new JPanel();
		toPanel.setBorder(new TitledBorder(SplashWindow.resources.getString("TO")));
		toPanel.setLayout(new GridBagLayout());					
		
		    this.toCalendarModel = new UtilCalendarModel(); 
	        JDatePanelImpl  datePanel   = new JDatePanelImpl(toCalendarModel);
	        datePanel.setToolTipText(SplashWindow.resources.getString("DATE PICKER TO CHOOSE DATE"));
			toDateField  = new JDatePickerImpl(datePanel);
			toDateField.setTextEditable(true);
			toDateField.setPreferredSize(new Dimension(120,25));
			toDateField.getJFormattedTextField().setToolTipText(SplashWindow.resources.getString("DATE PICKER TO CHOOSE DATE"));
			 // The end date defaults to today, so a fresh panel spans the past seven days.
			 Calendar cal = Calendar.getInstance();
			toDateField.getJFormattedTextField().setValue(cal);
		
		toTimeField = new JSpinner(new SpinnerDateModel(Calendar.getInstance().getTime(), null, null, Calendar.HOUR_OF_DAY));
		JSpinner.DateEditor editor = new JSpinner.DateEditor(toTimeField, "HH:mm");
		toTimeField.setEditor(editor);
		toTimeField.setToolTipText(SplashWindow.resources.getString("TO TIME FIELD"));
		
		if(horizontal){
			toPanel.add(toDateField,new GridBagConstraints(0, 0, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			if(withTimeField)
				toPanel.add(toTimeField,new GridBagConstraints(1, 0, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		}
		else{
			toPanel.add(toDateField,new GridBagConstraints(0, 0, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
			if(withTimeField)
				toPanel.add(toTimeField,new GridBagConstraints(0, 1, 1, 1, 1.0, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		}
		return toPanel;
	}
	
	
	@Override
	public void focusGained(FocusEvent e) {
		
	}

	@Override
	public void focusLost(FocusEvent e) {
		
	}
	
	/**
	 * Starts from the spinner's full Date, then overwrites year, month and day from the calendar
	 * model, so hour, minute and any seconds come from the spinner: a picked 3rd with 14:30 shown
	 * gives the 3rd at 14:30. Without the time field the result is midnight at the start of the
	 * picked day, milliseconds cleared.
	 */
	public Date getFromDateTime()
	{
		Calendar calendar = Calendar.getInstance();
		if(withTimeField)
		{
			// time from the spinner, date from the picker
			calendar.setTime((Date) fromTimeField.getValue());
			calendar.set(this.fromCalendarModel.getYear(),this.fromCalendarModel.getMonth(),this.fromCalendarModel.getDay());
		}
		else
		{
			calendar.set(this.fromCalendarModel.getYear(),this.fromCalendarModel.getMonth(),this.fromCalendarModel.getDay(),0,0,0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		return calendar.getTime();
	}
	
	/**
	 * Same merge as getFromDateTime, using the end picker's model and spinner.
	 */
	public Date getToDateTime()
	{
		Calendar calendar = Calendar.getInstance();
		if(withTimeField)
		{
			calendar.setTime((Date) toTimeField.getValue());
			calendar.set(this.toCalendarModel.getYear(),this.toCalendarModel.getMonth(),this.toCalendarModel.getDay());
		}
		else
		{
			calendar.set(this.toCalendarModel.getYear(),this.toCalendarModel.getMonth(),this.toCalendarModel.getDay(),0,0,0);
		}		
		return calendar.getTime();
	}
	
	/**
	 * Toggles each direct child of the two pickers rather than the picker containers, plus both
	 * spinners, even when the spinners were never added.
	 */
	public void setFunctionEnabled(boolean able)
	{
		Component[] from = fromDateField.getComponents();
		for (int i = 0; i < from.length; i++)
			from[i].setEnabled(able);
		Component[] to = toDateField.getComponents();
		for (int i = 0; i < to.length; i++)
			to[i].setEnabled(able);
		fromTimeField.setEnabled(able);
		toTimeField.setEnabled(able);
	}

	/**
	 * Writes each date to its calendar model, which backs the picker, and to its spinner, whose
	 * editor shows the time part, so the getters rebuild the same date-time. Both dates must be
	 * non-null, since Calendar.setTime dereferences them.
	 */
	public void setDateRange(Date fromDate,Date toDate)
	{
		Calendar from = Calendar.getInstance();
		from.setTime(fromDate);
		fromCalendarModel.setValue(from);
		Calendar to = Calendar.getInstance();
		to.setTime(toDate);
		toCalendarModel.setValue(to);
		fromTimeField.setValue(fromDate);
		toTimeField.setValue(toDate);
	}

}
