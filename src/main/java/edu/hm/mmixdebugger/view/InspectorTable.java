package edu.hm.mmixdebugger.view;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/** Builds the appropriate CellRenderer AND the non-editable table+header
 *
 */
public class InspectorTable extends JTable {

	// Flags
	private boolean debug = false;

	private DefaultTableCellRenderer renderer[]; 

	public InspectorTable(AbstractTableModel tm) {
		super(tm);
		if (debug) System.out.println("new InspectorTable -> "+getRowCount()+
				" new DefaultTableCellRenderer");				 
		// One renderer per row, sized to the model's row count at construction time.
		renderer = new DefaultTableCellRenderer[getRowCount()];
		for (int i=0; i<renderer.length; i++)
			renderer[i]=new DefaultTableCellRenderer();
	}
	/*
	 * Call every RESIZE / PLACE
	 */
	public void resizeRows() {
		// Must follow any change of the row count, because getCellRenderer indexes this array by
		// row. Old renderers are discarded.
		if (debug) System.out.println("Resize inspectorTable-Renderer to " + getRowCount());
		renderer = new DefaultTableCellRenderer[getRowCount()]; // new Buffer with current row count
		for (int i=0; i<renderer.length; i++)     // Fill with fresh renderers
			renderer[i]=new DefaultTableCellRenderer();
	}

	public TableCellRenderer getCellRenderer(int row, int column) {
		// Every column of a row shares one renderer.
		return renderer[row];
	}

}
