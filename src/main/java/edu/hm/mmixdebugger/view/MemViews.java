/*
 * Shows a window of tabs, each a SingleDataView over an InspectorTableModel that reads memory
 * through the shared adapter from a given hexadecimal start address. New tabs come from
 * addDataView, called directly or from the DialogAdd form opened by the right-click "Add View"
 * popup. update, addressNotification and disable pass each call on to every view held in allViews.
 * The window's bounds are loaded from the shared Properties at construction and written back under
 * the same "memViews" key on every move or resize.
 */
package edu.hm.mmixdebugger.view;

import edu.hm.mmixdebugger.adapter.MMIXAdapter;
import edu.hm.mmixdebugger.adapter.UpdateListener;
import edu.hm.mmixdebugger.model.BreakpointManager;
import edu.hm.mmixdebugger.model.DataPresenter;
import edu.hm.mmixdebugger.model.InspectorTableModel;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * JFrame for the memory inspection.
 * Shows a set of tabs which each shows the memory from a certain address
 */
public class MemViews extends javax.swing.JFrame implements UpdateListener, edu.hm.mmixdebugger.adapter.AddressListener {
	
	private static final long serialVersionUID = 8079310498948485038L;
	/**
	 * Shared settings object that this frame both loads its bounds from and saves them into.
	 */
	private Properties config;
    /**
     * Creates new form MemViews
     */
    public MemViews(Properties config, MMIXAdapter adapt) {
        this.adapt = adapt;
        // Assigned before initComponents registers the move and resize handlers, because those
        // handlers save bounds into this object.
        this.config = config;
        initComponents();
		// The rectangle is passed to loadBounds as the default bounds for the "memViews" key.
		setBounds(WindowBoundConfig.loadBounds(config, "memViews", new Rectangle(400, 0, 455, 260)));
    }
    
    /**
     * Refreshes all inspector views.
     */
    public void update() {
    	// allViews is in insertion order, while tabs are inserted at index 0, so the list order is
    	// the reverse of the tab order.
    	for(int i = 0; i < allViews.size(); i++) {
    		allViews.get(i).update();
    	}
    }
    
    public void addressNotification(String address) {
    	for(int i = 0; i < allViews.size(); i++) {
    		allViews.get(i).addressNotification(address);
    	}
    }
    
    /**
     * Forwards to each view and does not call the superclass, so the frame itself stays enabled.
     */
    @Override
    public void disable() {
    	for(int i = 0; i < allViews.size(); i++) {
    		allViews.get(i).disable();
    	}
    }
    
    public void addDataView(DataPresenter presenter, String start, String title, HashMap tooltips, BreakpointManager bMan) throws Exception {
    	// The start address is parsed as hexadecimal, so "100" starts at 256. Text that is not
    	// hex, or a value above 7FFFFFFFFFFFFFFF such as "8000000000000000", makes parseLong throw
    	// before any tab is added.
    	SingleDataView sdv = new SingleDataView(new InspectorTableModel(adapt, presenter, Long.parseLong(start, 16)), tooltips, bMan, title);
    	// Inserting at index 0 puts the newest view first; the title also serves as the tab's
    	// tooltip.
    	JTabMemViews.insertTab(title, null, sdv, title, 0);
    	allViews.add(sdv);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {//GEN-BEGIN:initComponents
        jPopupConfig = new JPopupMenu();
        jMenuAddView = new JMenuItem();
        JTabMemViews = new JTabbedPane();

        jPopupConfig.setName("jPopupConfig");
        jMenuAddView.setText("Add View");
        jMenuAddView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuAddViewActionPerformed(evt);
            }
        });

        jPopupConfig.add(jMenuAddView);

        // One row with any number of columns, so the single tabbed pane fills the whole content
        // pane.
        getContentPane().setLayout(new GridLayout(1, 0));

        setTitle("MMIX Memory Inspector");
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        JTabMemViews.setName("Inspected Memory Contents");
        JTabMemViews.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                JTabMemViewsMousePressed(evt);
            }
        });

        getContentPane().add(JTabMemViews);

    }//GEN-END:initComponents

	private void JTabMemViewsMousePressed(MouseEvent evt) {//GEN-FIRST:event_JTabMemViewsMousePressed
		// Only the right mouse button opens the popup, at the click point in the tabbed pane's
		// coordinates.
		if(evt.getButton() == MouseEvent.BUTTON3)
		    jPopupConfig.show(JTabMemViews, evt.getX(), evt.getY());
	}//GEN-LAST:event_JTabMemViewsMousePressed
    
    private void formMousePressed(MouseEvent evt) {//GEN-FIRST:event_formMousePressed
        // Presses on the frame outside the tabs open the popup only when the platform treats the
        // press as a popup trigger.
        if (evt.isPopupTrigger()) {
            jPopupConfig.show(this, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_formMousePressed
    
    private void formComponentMoved(ComponentEvent evt) {//GEN-FIRST:event_formComponentMoved
    	WindowBoundConfig.saveBounds(config, "memViews", getBounds());
    }//GEN-LAST:event_formComponentMoved
    
    private void formComponentResized(ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        WindowBoundConfig.saveBounds(config, "memViews", getBounds());
    }//GEN-LAST:event_formComponentResized
    
    private void jMenuAddViewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuAddViewActionPerformed
        // The dialog lays itself out and shows itself in its constructor, so no reference needs to
        // be kept.
        new DialogAdd(this);
    }//GEN-LAST:event_jMenuAddViewActionPerformed
    
    /** Exit the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        // Closing this window ends the whole program, not just the inspector.
        System.exit(0);
    }//GEN-LAST:event_exitForm
    
 // Variables declaration//GEN-BEGIN:variables
    private JMenuItem jMenuAddView;
    private JPopupMenu jPopupConfig;
    private javax.swing.JTabbedPane JTabMemViews;
    // End of variables declaration//GEN-END:variables
    
    private class DialogAdd extends JDialog {
    	protected JTextField JTextName;
		protected JTextField JTextStart;
		protected JLabel JLabName = new JLabel("Title");
		protected JLabel JLabStart = new JLabel("Start address");
		protected JButton jButOk;
		protected JButton jButCancel;
    	public DialogAdd(JFrame parent) {
    		super(parent, "What do you like to display?");
    		this.getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
			// Three rows of two cells with a 20-pixel column gap: title label and field, start
			// label and field, then Cancel and OK.
			JPanel panel = new JPanel(new GridLayout(3, 2, 20, 2));
			JTextName = new JTextField();
			JTextStart = new JTextField();
			JTextStart.setSize(new Dimension(50, 15));
			panel.add(JLabName);
			panel.add(JTextName);
			panel.add(JLabStart);
			panel.add(JTextStart);
			jButCancel = new JButton("Cancel");
			ActionListener cancelListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogAdd.this.dispose();
				}
			};
			jButCancel.addActionListener(cancelListener);
			panel.add(jButCancel);
			jButOk = new JButton("OK");
			ActionListener okListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Both fields must be non-empty; otherwise no view is added, yet the
						// dialog still closes. Views added here get no tooltips and no breakpoint
						// manager.
						if(JTextStart.getText() != null && !JTextStart.getText().isEmpty() && JTextName.getText() != null && !JTextName.getText().isEmpty())
							addDataView(new DataPresenter(), JTextStart.getText(), JTextName.getText(), null, null);
					} catch (Exception exc) {
						// A bad address is printed and shown, and the dialog still closes below.
						exc.printStackTrace();
						JOptionPane.showMessageDialog(DialogAdd.this, "Not a start address: " + JTextStart.getText());
					}
					DialogAdd.this.dispose();
				}
			};
			jButOk.addActionListener(okListener);
			panel.add(jButOk);
			this.getContentPane().add(panel);
			this.pack();
			// The dialog is shown non-modal, so the inspector window stays usable while it is
			// open.
			this.show();
    	}
    }
    
    /**
     * The one adapter that every InspectorTableModel created by addDataView reads memory through.
     */
    protected final MMIXAdapter adapt;
    /**
     * Holds the views in the order they were added, so the fan-out methods above can reach every
     * tab.
     */
    private ArrayList<SingleDataView> allViews = new ArrayList<SingleDataView>();
    private final int def_rows = 10;

    private final int def_cols = 2;
}
