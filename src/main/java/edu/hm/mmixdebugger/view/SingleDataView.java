/*
 * Shows a scrollable window of rows from an InspectorTableModel, colours each row by its
 * breakpoint type, highlights the current address, and lets the user page through the data and
 * choose a display mode. The constructor builds the components and then registers the view with
 * the breakpoint manager. Breakpoint set or unset notifications, address notifications, paging and
 * resizing all end in markData, which reads column 0 of every row as the address key. Data refresh
 * goes through update: while the panel is hidden it only records that it is dirty, and it
 * refreshes when it is shown again. A popup trigger on the table stores the clicked row, which the
 * popup's menu actions later read to choose the address they pass to the breakpoint manager.
 */
package edu.hm.mmixdebugger.view;

import edu.hm.mmixdebugger.adapter.AddressListener;
import edu.hm.mmixdebugger.model.BreakpointListener;
import edu.hm.mmixdebugger.model.BreakpointManager;
import edu.hm.mmixdebugger.model.InspectorTableModel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class SingleDataView extends javax.swing.JPanel implements
        BreakpointListener, AddressListener {

    /** Creates new form SingleDataView */
    public SingleDataView(InspectorTableModel memTabModel, HashMap tooltips,
            BreakpointManager bMan, String name) {
        this.memTabModel = memTabModel;
        this.tooltips = tooltips;

        this.name = name;
        breakpointMan = bMan;
        // The model must be assigned before this call, because the table is built from it here.
        // The call must also come before the code below, which uses jPanelRadMemFormat, and that
        // panel is created only here.
        initComponents();
        // Without a breakpoint manager the popup never opens and markData sets only the tooltips,
        // so the menu actions never reach a null manager.
        if (bMan == null)
            jPanelRadMemFormat.setVisible(true);
        else {
            // Registering makes this view receive setBreakpointNotification and
            // unsetBreakpointNotification, and both of them re-run markData.
            breakpointMan.addListener(this);
        }

        // Starts clean, so the first componentShown event returns without refreshing the model.
        dirty = false;

        // the format selection is only shown if the model supports display modes
        jPanelRadMemFormat.setVisible(memTabModel.showModes());

    }

    // Gibt die Tabellendaten update weiter!
    public void update() {

        // Refreshes only a visible panel. A hidden one sets dirty instead, and formComponentShown
        // calls update again once the panel appears.
        if (isVisible()) {
            if (debug)
                System.out.println("Panel " + name + " is Visible! -> update");
            memTabModel.update();
        } else {
            if (debug)
                System.out.println("Panel " + name
                        + " is IN-visible! -> dirty");
            dirty = true;
        }
    }

    /**
     * Column 0 holds the address string. It is the key for both breakpoint lookup and tooltips.
     * With a breakpoint manager, a row with no breakpoint gets a white background, and the row at
     * currentAddress gets a yellow foreground.
     */
    private void markData() {
        // Loops over the model's num_rows field, not over getRowCount, so the marking follows the
        // row count the model holds at this moment.
        for (int i = 0; i < memTabModel.num_rows; i++) {

            String thisAddress = memTabModel.getValueAt(i, 0);

            // Fetches the renderer for column 0 of row i. The tooltip and colours below are set on
            // this renderer, so this must stay a DefaultTableCellRenderer for the cast to succeed.
            DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) jTabMem
                    .getCellRenderer(i, 0);

            // A null tooltips map skips tooltips entirely. An address missing from the map yields
            // null, and passing null to setToolTipText turns the tooltip off for that renderer.
            if (tooltips != null)
                renderer.setToolTipText((String) tooltips.get(thisAddress));

            // Without a breakpoint manager the row keeps its colours.
            if (breakpointMan == null)
                continue;
            String type = breakpointMan.getType(thisAddress);

            Color markCol;
            // A type string such as "x", "r" or "w" is stored by the popup actions and mapped to a
            // colour by the manager. An address with no breakpoint gets a null type and falls back
            // to white.
            if (type != null)
                markCol = breakpointMan.getTypeColor(type);
            else
                markCol = markWhite;

            renderer.setBackground(markCol);

            // currentAddress stays null until the first addressNotification, so no row gets the
            // yellow foreground before that.
            if ((currentAddress != null) && (thisAddress.equals(currentAddress)))
                renderer.setForeground(markLine);
            else
                renderer.setForeground(markBlack);

        }

    }

    /**
     * Stores the address that addressNotification reports and re-marks every row, so the yellow
     * foreground moves to the row that now matches.
     */
    public void addressNotification(String address) {
        currentAddress = address;
        markData();
    }

    /**
     * Creates every component, wires each listener to a private handler, and lays out the panel:
     * the table in a scroll pane, plus a controls column holding the move buttons and the mode
     * selector.
     */
    private void initComponents() {
        jPopupBreak = new JPopupMenu();
        MenuBX = new JMenuItem();
        MenuBR = new JMenuItem();
        MenuBW = new JMenuItem();
        MenuRM = new JMenuItem();
        jScrollPaneMem = new JScrollPane();
        jTabMem = new InspectorTable(memTabModel);
        jPanelControls = new JPanel();
        jPanelMove = new JPanel();
        jButForward = new JButton();
        jButFForward = new JButton();
        jButBack = new JButton();
        jButFBack = new JButton();
        bg = new ButtonGroup();
        jPanelRadMemFormat = new JPanel();

        jPanelRadMemFormat.setBorder(new TitledBorder("Select Mode"));

        jRadDez = new JRadioButton();
        jRadHex = new JRadioButton();
        jRadChar = new JRadioButton();
        jRadFloat = new JRadioButton();

        // The four popup items map to breakpoint types "x", "r" and "w", plus a removal action.
        // Each one acts on the address in the last clicked row.
        MenuBX.setText("Break on Execution");
        MenuBX.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuBXActionPerformed(evt);
            }
        });

        jPopupBreak.add(MenuBX);

        MenuBR.setText("Break on Read");
        MenuBR.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuBRActionPerformed(evt);
            }
        });

        jPopupBreak.add(MenuBR);

        MenuBW.setText("Break on write");
        MenuBW.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuBWActionPerformed(evt);
            }
        });

        jPopupBreak.add(MenuBW);

        MenuRM.setText("remove Breakpoint");
        MenuRM.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuRMActionPerformed(evt);
            }
        });

        jPopupBreak.add(MenuRM);

        setLayout(new GridBagLayout());

        setName("");
        addComponentListener(new java.awt.event.ComponentAdapter() {

            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        // The resize handler listens on the scroll pane but computes the number of rows from this
        // panel's height.
        jScrollPaneMem
                .addComponentListener(new java.awt.event.ComponentAdapter() {

                    public void componentResized(java.awt.event.ComponentEvent evt) {
                        jScrollPaneMemComponentResized(evt);
                    }
                });

        // Style 1 is Font.BOLD, and a monospaced font keeps the columns aligned.
        jTabMem.setFont(new java.awt.Font("Courier New", 1, 14));
        jTabMem.setToolTipText("Speicherinhalt");
        jTabMem.setPreferredScrollableViewportSize(new java.awt.Dimension(300,
                160));
        jTabMem.setTableHeader(jTabMem.getTableHeader());
        // Both press and release are checked, because Swing reports isPopupTrigger on press on
        // some platforms and on release on others.
        jTabMem.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTabMemMousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTabMemMouseReleased(evt);
            }
        });

        jScrollPaneMem.setViewportView(jTabMem);

        // Both weights are 1 and the fill is BOTH, so the scroll pane takes all extra space. The
        // controls panel, added later with default constraints, sits to its right at its preferred
        // size.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jScrollPaneMem, gridBagConstraints1);

        jPanelControls.setLayout(new GridBagLayout());

        // The grid has two columns and the buttons are added in the order >, >>, <, <<, so forward
        // moves fill the first row and backward moves the second.
        jPanelMove.setLayout(new GridLayout(0, 2));

        jPanelMove.setBorder(new TitledBorder("Move View"));

        jButForward.setText(">");
        jButForward.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advanceF(evt);
            }
        });

        jPanelMove.add(jButForward);

        jButFForward.setText(">>");
        jButFForward.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advanceFF(evt);
            }
        });

        jPanelMove.add(jButFForward);

        jButBack.setText("<");
        jButBack.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advanceB(evt);
            }
        });

        jPanelMove.add(jButBack);

        jButFBack.setText("<<");
        jButFBack.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advanceFB(evt);
            }
        });

        jPanelMove.add(jButFBack);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        jPanelControls.add(jPanelMove, gridBagConstraints2);

        jPanelRadMemFormat.setLayout(new GridLayout(0, 2));

        // The ButtonGroup makes the four modes mutually exclusive.
        bg.add(jRadDez);
        bg.add(jRadHex);
        bg.add(jRadFloat);
        bg.add(jRadChar);

        jRadDez.setText("Dez");
        jRadDez.setActionCommand("jRadDez");
        jRadDez.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SetDez(evt);
            }
        });

        jPanelRadMemFormat.add(jRadDez);

        // setSelected fires no ActionEvent, so setHex is not called here and the model's starting
        // mode is whatever the model itself begins with.
        jRadHex.setSelected(true);
        jRadHex.setText("Hex");
        jRadHex.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setHex(evt);
            }
        });

        jPanelRadMemFormat.add(jRadHex);

        jRadChar.setText("Char");
        jRadChar.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setChar(evt);
            }
        });

        jPanelRadMemFormat.add(jRadChar);

        jRadFloat.setText("Float");
        jRadFloat.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setFloat(evt);
            }
        });

        jPanelRadMemFormat.add(jRadFloat);

        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        jPanelControls.add(jPanelRadMemFormat, gridBagConstraints2);

        gridBagConstraints1 = new GridBagConstraints();
        add(jPanelControls, gridBagConstraints1);

    }

    /**
     * clickedRow is the row stored by the last popup trigger. Column 0 of that row gives the
     * address whose breakpoint is removed.
     */
    private void MenuRMActionPerformed(java.awt.event.ActionEvent evt) {
        breakpointMan.unsetBreakpoint(memTabModel.getValueAt(clickedRow, 0));
    }

    private void jTabMemMousePressed(java.awt.event.MouseEvent evt) {
        checkBreakPopupTrigger(evt);
    }

    /**
     * Refreshes only if an update arrived while the panel was hidden.
     */
    private void formComponentShown(java.awt.event.ComponentEvent evt) {

        if (debug)
            System.out.println("singleDataView " + name + " is shown!");
        if (!dirty) {
            if (debug)
                System.out.println(" -> it's clean!");
            return;
        }
        if (debug)
            System.out.println(" -> update (dirty)");
        update();

    }

    private void jScrollPaneMemComponentResized(
            java.awt.event.ComponentEvent evt) {

        // Fits as many rows as the panel height allows, minus one. For example, a height of 200
        // with rows 20 high gives 200 / 20 - 1 = 9.
        int new_rows = this.getHeight() / jTabMem.getRowHeight() - 1;
        if (debug)
            System.out.println("singleDataView " + name + " resized to "
                    + this.getBounds() + "...rows: " + new_rows);

        // Returns early when the count is unchanged, which avoids resizing the model and
        // re-marking on every pixel change.
        if (new_rows == memTabModel.getRowCount()) {
            if (debug)
                System.out.println("Row-Count not changed...");
            return;
        }

        if (debug)
            System.out.println("Hoehe: " + this.getHeight() + " Zeilenhoehe: "
                    + jTabMem.getRowHeight() + " Zeilen: " + new_rows);

        // The model is resized first, then the table's rows are adjusted, then the marks are
        // reapplied to the new set of rows.
        memTabModel.resizeData(new_rows, 2);
        ((InspectorTable) jTabMem).resizeRows();
        markData();
    }

    /**
     * Pages back by one less than the visible row count. For example, 10 rows gives backward(9).
     * The forward counterpart does the same with forward.
     */
    private void advanceFB(java.awt.event.ActionEvent evt) {
        memTabModel.backward(memTabModel.getRowCount() - 1);
        markData();
    }

    private void advanceB(java.awt.event.ActionEvent evt) {
        memTabModel.backward(1);
        markData();
    }

    private void advanceFF(java.awt.event.ActionEvent evt) {
        memTabModel.forward(memTabModel.getRowCount() - 1);
        markData();
    }

    private void advanceF(java.awt.event.ActionEvent evt) {
        memTabModel.forward(1);
        markData();
    }

    private void MenuBXActionPerformed(java.awt.event.ActionEvent evt) {
        // Reads column 0 of the clicked row and sets an execution breakpoint there, then re-marks
        // the rows.
        breakpointMan.setBreakpoint("x", memTabModel.getValueAt(clickedRow, 0));
        markData();
    }

    private void MenuBRActionPerformed(java.awt.event.ActionEvent evt) {
        breakpointMan.setBreakpoint("r", memTabModel.getValueAt(clickedRow, 0));
    }

    private void MenuBWActionPerformed(java.awt.event.ActionEvent evt) {
        breakpointMan.setBreakpoint("w", memTabModel.getValueAt(clickedRow, 0));
    }

    /**
     * Re-marks all rows instead of only the given address. The address is used just for debug
     * output.
     */
    public void unsetBreakpointNotification(String address) {
        if (debug)
            System.out.println("CV: received unset Breakpoint at address "
                    + address);
        markData();
    }

    public void setBreakpointNotification(String type, String address) {
        if (debug)
            System.out.println("CV: received set Breakpoint at address "
                    + address + " with type " + type);
        markData();
    }

    private void jTabMemMouseReleased(java.awt.event.MouseEvent evt) {
        checkBreakPopupTrigger(evt);
    }

    private void checkBreakPopupTrigger(MouseEvent evt) {
        // Without a breakpoint manager the popup is never shown and clickedRow is left unchanged.
        if (evt.isPopupTrigger() && breakpointMan != null) {
            jPopupBreak.show(jTabMem, evt.getX(), evt.getY());
            // Derives the row from the click's y coordinate in table space. For example, y = 45
            // with rows 20 high gives 45 / 20 = 2, the third row.
            clickedRow = evt.getY() / jTabMem.getRowHeight();

        }

    }

    /**
     * Each mode handler only forwards the choice to the model. The handlers here do not re-mark
     * rows.
     */
    private void setFloat(java.awt.event.ActionEvent evt) {
        memTabModel.setFloat();
    }

    private void setChar(java.awt.event.ActionEvent evt) {
        memTabModel.setChar();
    }

    private void setHex(java.awt.event.ActionEvent evt) {
        memTabModel.setHex();
    }

    private void SetDez(java.awt.event.ActionEvent evt) {
        memTabModel.setDez();
    }

    /**
     * Replaces Component.disable. It turns off the mode radio buttons and the four move buttons,
     * but leaves the table and its breakpoint popup enabled.
     */
    public void disable() {

        jRadDez.setEnabled(false);
        jRadHex.setEnabled(false);
        jRadChar.setEnabled(false);
        jRadFloat.setEnabled(false);
        jButForward.setEnabled(false);
        jButFForward.setEnabled(false);
        jButBack.setEnabled(false);
        jButFBack.setEnabled(false);

    }

    /**
     * Used only in debug output, to tell panels apart.
     */
    private String name = "none";
    private String currentAddress = null;
    /**
     * Written by checkBreakPopupTrigger and read by the popup menu actions. It holds no meaningful
     * row until the first popup trigger.
     */
    private int clickedRow;
    /**
     * Set when update runs while the panel is hidden, and tested in formComponentShown.
     */
    private boolean dirty;

    // Variables declaration - do not modify

    private javax.swing.JMenuItem MenuBX;
    private javax.swing.JMenuItem MenuBR;
    private javax.swing.JMenuItem MenuBW;
    private javax.swing.JMenuItem MenuRM;
    private javax.swing.JPopupMenu jPopupBreak;
    private javax.swing.JButton jButForward;
    private javax.swing.JButton jButFForward;
    private javax.swing.JButton jButBack;
    private javax.swing.JButton jButFBack;
    private javax.swing.JRadioButton jRadChar;
    private javax.swing.JRadioButton jRadDez;
    private javax.swing.JRadioButton jRadHex;
    private javax.swing.JRadioButton jRadFloat;
    private javax.swing.JPanel jPanelControls;
    private javax.swing.JPanel jPanelMove;
    private javax.swing.JPanel jPanelRadMemFormat;
    private javax.swing.JScrollPane jScrollPaneMem;
    /**
     * Declared as a JTable but built as an InspectorTable, which the resize handler relies on when
     * it casts to call resizeRows.
     */
    private javax.swing.JTable jTabMem;

    private javax.swing.ButtonGroup bg;

    private InspectorTableModel memTabModel;

    /**
     * May be null. In that case the popup never opens and markData sets only tooltips.
     */
    private BreakpointManager breakpointMan;

    private boolean debug = false; // Debug Ausgaben

    private final java.awt.Color markWhite = new java.awt.Color(255, 255, 255);

    private final java.awt.Color markBlack = new java.awt.Color(0, 0, 0);

    private final java.awt.Color markLine = new java.awt.Color(255, 255, 0);

    /**
     * Maps address strings from column 0 to tooltip text. It may be null.
     */
    private final HashMap tooltips;

}
