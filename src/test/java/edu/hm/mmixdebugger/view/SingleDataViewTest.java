/*
 * Builds the Registers view over four hex register rows, with the listing's symbol map and no
 * breakpoint manager. It then reads a row's tooltip and the renderer's colour to check that names
 * are shown and that a register number is not taken for the current address.
 */
package edu.hm.mmixdebugger.view;

import static org.junit.Assert.assertEquals;

import edu.hm.mmixdebugger.StandIns;
import edu.hm.mmixdebugger.model.InspectorTableModel;
import edu.hm.mmixdebugger.model.ListFileParser;
import edu.hm.mmixdebugger.model.RegisterPresenter;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

/** The Registers view as MainWin builds it: a symbol map and no breakpoint manager. */
public class SingleDataViewTest extends StandIns {

	@Test
	public void registerRowsShowTheirNamesAndNoCurrentAddress() {
		// Four rows, $0 to $3, shown in hex.
		InspectorTableModel registers = new InspectorTableModel(adapter, new RegisterPresenter(256, 1, "$", "#"), 0);
		registers.resizeData(4, 2);
		SingleDataView view = new SingleDataView(registers, ListFileParser.parseSymbols(listing(source)), null, "Registers");
		view.addressNotification("2");
		JTable table = (JTable) ((JScrollPane) view.getComponent(0)).getViewport().getView();
		// Row 2 is $2, named count and n in the listing; row 1 has no symbol and gets the view's
		// default tooltip text.
		assertEquals("<html>count<BR>n", toolTip(table, 2));
		assertEquals("Speicherinhalt", toolTip(table, 1));
		// Row 2 is not marked as the current line, though its number equals the address.
		assertEquals(table.getForeground(), table.prepareRenderer(table.getCellRenderer(2, 0), 2, 0).getForeground());
	}

	/**
	 * Builds a mouse move one pixel inside the cell's top-left corner and asks JTable for the
	 * tooltip there.
	 */
	private static String toolTip(JTable table, int row) {
		Rectangle cell = table.getCellRect(row, 0, true);
		return table.getToolTipText(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0,
				cell.x + 1, cell.y + 1, 0, false));
	}
}
