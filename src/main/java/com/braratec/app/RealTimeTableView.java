/*
 * Shows live sensor readings in an internal frame whose JTable is driven by a RealTimeTableModel
 * built from the parent main frame. Readings arrive through addGasData, which appends each one to
 * the matching sensor in AeroqualMainFrame.SensorHead and then fires a data change so the table
 * redraws. Clearing empties the reading list of every sensor and fires the same change. Both the
 * frame's own close event and the Close button go through performClose, which clears the readings
 * and removes this frame from the parent's window menu.
 */
package com.braratec.app;

import com.braratec.util.ReadingData;
import com.braratec.util.SensorProperty;
import com.galtanex.scrollabledesktop.BaseInternalFrame;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class RealTimeTableView extends BaseInternalFrame 
{
	private JTable dataTable;
	private RealTimeTableModel model;
	private AeroqualMainFrame parent;
	private TableColumn lastColumn;

	/**
	 * Errors raised while building the frame are printed and logged instead of thrown, so a
	 * failure still returns a frame, possibly without its content.
	 */
	public RealTimeTableView(AeroqualMainFrame parent)
	{
		super("",true,true,true,true);
		this.parent = parent;
		try
		{
			initComponent();
			setSize(600,568); 
			show();        
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AeroqualMainFrame.logger.error(e);
		}
	}

	private void initComponent()
	{
		setTitle(SplashWindow.resources.getString("REAL TIME TABLE VIEW"));
		ImageIcon icon = new ImageIcon(this.getClass().getResource("/resources/table_16x16.png"));
		setFrameIcon(icon);
		// Closing the frame clears every sensor's readings, and activating it marks it selected.
		addInternalFrameListener(new InternalFrameAdapter()
		{
			public void internalFrameClosing(InternalFrameEvent e)
			{
				performClose();
			}
			public void internalFrameActivated(InternalFrameEvent e)
			{
				setFrameSelected(true);
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buildTablePanel(), BorderLayout.CENTER);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
		pack();
	}
	
	private JPanel buildTablePanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(SplashWindow.resources.getString("main.frame.menu.view.log")));
    	panel.setLayout(new BorderLayout());
    	dataTable = new JTable();
    	// With automatic column creation off, the columns built in the loop below are the only
    	// ones the table has, and later structure changes from the model keep them instead of
    	// rebuilding them.
    	dataTable.setAutoCreateColumnsFromModel(false);
    	model = new RealTimeTableModel(parent);
    	
    	
    	dataTable.setModel(model);
   		panel.add(new JScrollPane(dataTable), BorderLayout.CENTER);
   		
   		dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   		
   		// Column 0 gets 50 px and right alignment, column 1 keeps 80 px and the default alignment,
   		// and every later column gets 100 px and right alignment; with four model columns the
   		// widths are 50, 80, 100, 100.
   		for(int k=0; k<model.getColumnCount(); k++)
   		{
   			DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
   			int width = 80;
   			if(k==0) 
   			{
   				width = 50;
   				renderer.setHorizontalAlignment(SwingConstants.RIGHT);
   			}
   			else if(k>=2)
   			{
   				width = 100;
   				renderer.setHorizontalAlignment(SwingConstants.RIGHT);
   			}
   			// The null editor lets the table fall back to its default editor for the column's
   			// class.
   			lastColumn = new TableColumn(k, width, renderer, null);
   			dataTable.addColumn(lastColumn);
   		}
   		
   		JTableHeader header = dataTable.getTableHeader();
   		header.setUpdateTableInRealTime(true);
		return panel;
	}

	private JPanel buildButtonPanel()
	{
		JPanel panel = new JPanel();
    	panel.setLayout(new GridBagLayout());
    	
    	JButton deleteButton = new JButton(SplashWindow.resources.getString("CLEAR"));
    	deleteButton.setToolTipText(SplashWindow.resources.getString("CLEAR THE TABLE DATA VIEW"));
    	deleteButton.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent e)
    		{
    			doClearTable();
    		}
    	});
    	
    	JButton cancelButton = new JButton(SplashWindow.resources.getString("button.close"));
    	cancelButton.setToolTipText(SplashWindow.resources.getString("button.close.tooltip"));
	    cancelButton.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		performClose();
	    		dispose();
	    	}
	    });
	    
	    panel.add(deleteButton,new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	    panel.add(cancelButton,new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
	}
	
	/**
	 * Only the first sensor whose name matches receives the reading. If none matches, the reading
	 * is dropped, but the table is still refreshed.
	 */
	public void addGasData(ReadingData data)
	{
		for(int i=0; i<AeroqualMainFrame.SensorHead.getSensorNum(); i++)
		{
			SensorProperty sensor = AeroqualMainFrame.SensorHead.getSensor(i);
			if(sensor.isSensorNameSame(data.getSensorName()))
			{
				// the whole table is cleared once a sensor holds 50 readings
				if(sensor.getReadings().size()>=50)
					doClearTable();
					
				// After a clear, this reading becomes the first entry of the matching sensor.
				sensor.addReading(data);
				break;
			}
		}
					
		model.fireTableDataChanged();
		dataTable.validate();
		dataTable.repaint();
		this.repaint();
	}
	
	/**
	 * The header array from the model is indexed by view column, so it must hold at least as many
	 * entries as the table has columns.
	 */
	public void updatePreferenceData()
	{
		String[] headers = model.updateTableStructure();
		for(int i=0; i<dataTable.getColumnCount(); i++)
		{
			dataTable.getColumnModel().getColumn(i).setHeaderValue(headers[i]);
		}
		
		// Because columns are not recreated from the model, the headers set just above survive
		// this structure change.
		model.fireTableStructureChanged();
		dataTable.validate();
		dataTable.repaint();
		this.repaint();
	}
	
	/**
	 * Empties the readings of every sensor, not just the one that filled up.
	 */
	private void doClearTable()
	{
		for(int i=0; i<AeroqualMainFrame.SensorHead.getSensorNum(); i++)
		{
			SensorProperty sensor = AeroqualMainFrame.SensorHead.getSensor(i);
			sensor.getReadings().removeAllElements();
		}
		model.fireTableDataChanged();
		dataTable.validate();
		dataTable.repaint();
	}

	/**
	 * Does not dispose the frame. The Close button disposes it right after this call.
	 */
	public void performClose()
	{
		doClearTable();
		parent.removeFrameFromWindowMenu(this);
	}
	
	/**
	 * setSelected may be vetoed; the exception is only printed, so a refused selection leaves the
	 * frame as it was.
	 */
	public void setFrameSelected(boolean select)
	{
		try
        {
            this.setSelected(select);  
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
	}
}
