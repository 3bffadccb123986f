package edu.hm.mmixdebugger.model;

import edu.hm.mmixdebugger.adapter.MMIXAdapter;

import javax.swing.table.AbstractTableModel;

/**
 * <p/>
 * This class is the TableModel for the InspectorTable. It
 * administrates the address and the corresponding data, which
 * is reformatted by a DataPresenter.
 * <p/>
 * Can forward or backward the entries and even set the attributes of the DataPresenter directly.
 *
 * @see edu.hm.mmixdebugger.model.DataPresenter
 */


public class InspectorTableModel extends AbstractTableModel {


    private final String[] Headers = {"Address", "Content"};
    // Attribut

    private final DataPresenter presenter;
    //  Flags
    public boolean debug = false;

    // Tabellen Attribute
    public int num_rows;     // Anzahl der Zeilen der Tabelle
    public int num_cols;    // Anzahl der Spalten der Tabelle
    /**
     * Invariant: addr is one increment past the last shown row, so the first row shows addr -
     * num_rows * increment.
     */
    private long addr;           // aktuelle Start-Addresse (nach forward)
    private String[][] data;    // Daten, Speicherort der anzuzeigenden Zeichenketten
    // Attribute (sonst)
    private MMIXAdapter MAdapt;

    /**
     * Constructor, it needs a StartAddress and a DataPresenter, which reformats the returned data
     *
     * @see edu.hm.mmixdebugger.model.DataPresenter
     */
    public InspectorTableModel(MMIXAdapter adapt, DataPresenter pres, long startaddr) {
        super();
        MAdapt = adapt;
        presenter = pres;
        // Rounds down to a multiple of 8, e.g. 0x1F gives 0x18. Division truncates toward zero, so
        // -3 gives 0.
        addr = (startaddr / 8) * 8;
    }

    /**
     * initialises the data AND table SIZE to (rows, cols);
     *
     * @param rows           number of rows after this method is called
     * @param cols           number of columns after this method is called
     */
    public void resizeData(int rows, int cols) {
        String[][] tmp = new String[rows][cols];
        if (debug) System.out.println("Resize InspectorTableModel to " + rows + "*" + cols);
        if (data != null) {                        // optional: Copy old Table
            if (debug) System.out.println("with copy...");
            for (int r = 0; (r < num_rows) && (r < rows); r++)
                for (int c = 0; (c < num_cols) && (c < cols); c++)
                    tmp[r][c] = data[r][c];
            // Rewinds addr to the old first row so that forward(num_rows) reloads the same
            // addresses.
            addr -= num_rows * presenter.getIncrLength();
        }
        data = tmp;
        this.num_rows = rows;
        this.num_cols = cols;
        fireTableStructureChanged();
        // With n equal to num_rows, forward shifts nothing and rewrites columns 0 and 1 of every
        // row.
        forward(num_rows);
    }

    // Implementation of TableModel-Methods:
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int col) {
        return Headers[col];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return num_rows;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return num_cols;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public String getValueAt(int row, int col) {
        return data[row][col];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
     */
    public void setValueAt(Object value, int row, int col) {
        data[row][col] = value.toString();
        fireTableCellUpdated(row, col);
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }


    /**
     * Displays the next <n> entries
     *
     * @param n lines to scroll
     */
    public void forward(int n) {
        int i;
        // Repaint Data (lines and rows to address) for n lines
        for (i = 0; i < num_rows - n; i++) {
            for (int k = 0; k < num_cols; k++) {
                this.setValueAt(this.getValueAt(i + n, k), i, k);
            }
        }
        for (i = num_rows - n; i < num_rows; i++) {
            setValueAt(presenter.DAddress(addr), i, 0);
            try {
                setValueAt(presenter.filterData(MAdapt.getData(presenter.MAddress(addr), presenter.getDisplayType())), i, 1);
            } catch (Exception e) {
                setValueAt("", i, 1);
            }
            addr += presenter.getIncrLength();
        }

    }

    /**
     * goes <n> lines back
     *
     * @param n lines to scroll
     */
    public void backward(int n) {
        int i;
        // Bottom-up order, so rows move down without overwriting rows not yet copied. Only columns
        // 0 and 1 are moved.
        for (i = num_rows - 1; i >= n; i--)
            // Repaint Data (lines and rows to address) for n lines
            for (int k = 0; k < 2; k++)
                this.setValueAt(this.getValueAt(i - n, k), i, k);
        // Example with 10 rows, increment 8, n=3: subtract 104 to reach the address 3 rows before
        // the old first row.
        addr -= (num_rows + n) * presenter.getIncrLength();
        for (i = 0; i < n; i++) {
            setValueAt(presenter.DAddress(addr), i, 0);
            try {
                setValueAt(presenter.filterData(MAdapt.getData(presenter.MAddress(addr), presenter.getDisplayType())), i, 1);
            } catch (Exception e) {
                setValueAt("", i, 1);
            }
            addr += presenter.getIncrLength();
        }
        // Continuing the example: add 7*8 = 56, so addr again points just past the new last row.
        addr += (num_rows - n) * presenter.getIncrLength();
    }

    /**
     * Updates the whole table
     * Does not go backward!
     */
    public void update() {
        // Rewinds to the first row and rereads the same addresses in the presenter's current
        // format.
        addr -= num_rows * presenter.getIncrLength();
        forward(num_rows);
    }

    public void setDez() {
        presenter.setDez();
        update();
    }

    public void setHex() {
        presenter.setHex();
        update();
    }

    public void setFloat() {
        presenter.setFloat();
        update();
    }

    public void setChar() {
        presenter.setChar();
        update();
    }

    public boolean showModes() {
        return presenter.showModes();
    }
}
