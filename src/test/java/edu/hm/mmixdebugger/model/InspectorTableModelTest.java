/*
 * Builds InspectorTableModel windows over the simulator from stubs/ with each presenter and checks
 * the address and content columns of their rows. Moving with forward and backward shifts the
 * window by rows, and update reads it again after the program has run. A read that fails leaves
 * its row empty rather than reusing another row's text.
 */
package edu.hm.mmixdebugger.model;

import static org.junit.Assert.assertEquals;

import edu.hm.mmixdebugger.StandIns;

import java.io.IOException;

import org.junit.Test;

/**
 * The memory views: InspectorTableModel rows read from the simulator stand-in through each
 * presenter, as MainWin sets them up.
 */
public class InspectorTableModelTest extends StandIns {

	/**
	 * Column 0 holds the row's address or register name, and column 1 holds its content as the
	 * presenter formats it.
	 */
	private static void assertRow(InspectorTableModel model, int row, String address, String content) {
		assertEquals(address, model.getValueAt(row, 0));
		assertEquals(content, model.getValueAt(row, 1));
	}

	@Test
	public void dataRowsMoveForwardAndBackwardAndFollowTheProgram() {
		// The start address is rounded down to an octabyte.
		InspectorTableModel data = new InspectorTableModel(adapter, new DataPresenter(), 0x2000000000000003L);
		data.resizeData(2, 2);
		assertRow(data, 0, "2000000000000000", "#0000000000000007");
		assertRow(data, 1, "2000000000000008", "#0000000000000000");
		// One data row is one octabyte, so forward(1) moves the window 8 bytes up.
		data.forward(1);
		assertRow(data, 0, "2000000000000008", "#0000000000000000");
		assertRow(data, 1, "2000000000000010", "#0000000000000000");
		data.backward(1);
		assertRow(data, 0, "2000000000000000", "#0000000000000007");

		new BreakpointManager(adapter).setBreakpoint("x", "118");
		adapter.next("c\n");
		// Continue stopped before #118, after the store at #114 wrote #38 into the second
		// octabyte, and update reads the rows again.
		data.update();
		assertRow(data, 1, "2000000000000008", "#0000000000000038");
		// setDez switches the content to decimal: #38 is 56.
		data.setDez();
		assertRow(data, 1, "2000000000000008", "56");
	}

	@Test(timeout = 30000)
	public void rowsWhoseReadFailsShowNoOtherRowsContent() {
		InspectorTableModel data = new InspectorTableModel(adapter, new DataPresenter(), 0x2000000000000000L);
		data.resizeData(2, 2);
		try {
			// The q query makes the simulator quit, so getData ends in an IOException.
			adapter.getData("q", "");
		} catch (IOException ended) {
			// The simulator has quit, so every further read fails.
		}
		data.backward(1);
		// Going back one row from #2000000000000000 reads #1ffffffffffffff8, which fails and shows
		// empty, while the row shifted down keeps the 7 it read before the quit.
		assertRow(data, 0, "1ffffffffffffff8", "");
		assertRow(data, 1, "2000000000000000", "#0000000000000007");
		data.forward(1);
		assertRow(data, 1, "2000000000000008", "");
	}

	@Test
	public void registerRowsWrapAroundBelowZero() {
		InspectorTableModel registers = new InspectorTableModel(adapter, new RegisterPresenter(256, 1, "$", "!"), 0);
		registers.resizeData(2, 2);
		assertRow(registers, 0, "0", "1");
		// $0 is the argument count 1 and $1 is the argv pointer #4000000000000008, which is
		// 4611686018427387912 in decimal.
		assertRow(registers, 1, "1", "4611686018427387912");
		registers.backward(1);
		// Rows wrap modulo the 256 registers, so going back from $0 shows $255, a global that is
		// still 0.
		assertRow(registers, 0, "255", "0");
		assertRow(registers, 1, "0", "1");
	}

	@Test
	public void specialRegistersAndRegisterStackAfterPushj() {
		// The stop at #130 lies in the subroutine after the PUSHJ at #11c, so rJ holds #120, the
		// address following that PUSHJ.
		new BreakpointManager(adapter).setBreakpoint("x", "130");
		adapter.next("c\n");
		InspectorTableModel special = new InspectorTableModel(adapter, new SpecialRegPresenter("#"), 0);
		special.resizeData(12, 2);
		assertRow(special, 9, "rJ", "#0000000000000120");
		assertRow(special, 11, "rL", "#0000000000000001");
		// The callee's $0 is local register 5 of the ring, where the caller put 56.
		InspectorTableModel stack = new InspectorTableModel(adapter, new RegisterPresenter(256, 1, "l", "!"), 0);
		stack.resizeData(6, 2);
		// Ring entry 4 is the hole left by PUSHJ $4 and holds 4, the number of caller registers
		// kept below it.
		assertRow(stack, 4, "4", "4");
		assertRow(stack, 5, "5", "56");
	}

	@Test
	public void codeRowsAreDisassembledFromBothTetrabytes() {
		InspectorTableModel code = new InspectorTableModel(adapter, new DisassPresenter(), 0x100);
		code.resizeData(2, 2);
		assertRow(code, 0, "100", "LDOI    $1,$254,0");
		assertRow(code, 1, "104", "SETL    $2,3");
	}
}
