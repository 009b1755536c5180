package com.braratec.app.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model in sorted order. Row i of the view is row
 * rowMap[i] of the wrapped model. Values compare as numbers when both parse as numbers, otherwise
 * as text.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private TableModel model;
	private Integer[] rowMap;
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		buildRowMap();
	}

	private void buildRowMap() {
		rowMap = new Integer[model.getRowCount()];
		for (int i = 0; i < rowMap.length; i++)
			rowMap[i] = i;
		if (sortColumn >= 0)
			Arrays.sort(rowMap, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return ascending ? compareRows(a, b) : compareRows(b, a);
				}
			});
	}

	private int compareRows(int row1, int row2) {
		Object v1 = model.getValueAt(row1, sortColumn);
		Object v2 = model.getValueAt(row2, sortColumn);
		if (v1 == null || v2 == null)
			return (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
		String s1 = v1.toString().trim(), s2 = v2.toString().trim();
		try {
			return Double.compare(Double.parseDouble(s1), Double.parseDouble(s2));
		} catch (NumberFormatException e) {
			return s1.compareTo(s2);
		}
	}

	public void sortByColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		buildRowMap();
		fireTableDataChanged();
	}

	/**
	 * A click on a column header sorts by that column, ascending; with Shift held, descending.
	 */
	public void addMouseListenerToHeaderInTable(final JTable table) {
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
				if (viewColumn >= 0)
					sortByColumn(table.convertColumnIndexToModel(viewColumn), !e.isShiftDown());
			}
		});
	}

	/**
	 * Rebuilds the row map, which also keeps the current sort, and passes the change on.
	 */
	public void tableChanged(TableModelEvent e) {
		buildRowMap();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
	}

	public int getRowCount() {
		return rowMap.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(rowMap[row], column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(rowMap[row], column);
	}
}
