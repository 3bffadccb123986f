/*
 * Drives the simulator from stubs/ on jobs.mms through MMIXAdapter and BreakpointManager, with a
 * new simulator for each test from StandIns, and checks where each step or Continue stops and what
 * queries read afterwards. The @Before method hooks this instance in twice. As the line-number
 * listener, its calls fill lines. As the ProgressListener, its callbacks fill events in the order
 * they arrive, so each assertion compares the whole sequence the adapter reported. The last test
 * gives MMIXReader fixed byte streams instead of a simulator.
 */
package edu.hm.mmixdebugger.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.hm.mmixdebugger.StandIns;
import edu.hm.mmixdebugger.model.BreakpointManager;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * Stepping, breakpoints and statistics: MMIXAdapter and BreakpointManager driving the simulator
 * stand-in on src/test/resources/jobs.mms.
 */
public class MMIXAdapterTest extends StandIns implements ProgressListener {

	/**
	 * Source line numbers the adapter reports after each step, in order; JUnit makes a new
	 * instance for each test, so the list starts empty each time.
	 */
	private final List<Integer> lines = new ArrayList<Integer>();

	/**
	 * Every ProgressListener call in order: setProgress adds its five arguments as five entries,
	 * and each flag or restart adds one word.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void listen() {
		adapter.addLineNumberListener(lines::add);
		adapter.setProgressListener(this);
	}

	public void setProgress(String binary, String location, String instructionHex,
			String instruction, String registers) {
		events.addAll(Arrays.asList(binary, location, instructionHex, instruction, registers));
	}

	public void setIllegal() {
		events.add("illegal");
	}

	public void setPrivileged() {
		events.add("privileged");
	}

	public void restart() {
		events.add("restart");
	}

	@Test
	public void nextRunsOneInstructionAndShowsTheComputedValues() throws Exception {
		adapter.next("n\n");
		assertEquals(0x104, adapter.getCurrentLocation());
		assertEquals(0x0, adapter.getPreviousLocation());
		assertEquals(Arrays.asList(10), lines);
		assertEquals("7", adapter.getData("$1", MMIXAdapter.TYPE_DEC));
		assertEquals("#0000000000000007", adapter.getData("M2000000000000000", MMIXAdapter.TYPE_HEX));

		// A step after queries still reads its own output, not the prompt they left.
		adapter.next("n\n");
		assertEquals(0x108, adapter.getCurrentLocation());
		assertEquals(Arrays.asList(10, 11), lines);
		assertEquals("3", adapter.getData("$2", MMIXAdapter.TYPE_DEC));
	}

	@Test
	public void continueStopsAtABreakpointUntilItIsRemoved() throws Exception {
		BreakpointManager breakpoints = new BreakpointManager(adapter);
		// Kind x is an execution breakpoint; the address is hex without the # sign.
		breakpoints.setBreakpoint("x", "108");
		adapter.next("c\n");
		assertEquals(0x108, adapter.getCurrentLocation());
		// The second Continue stops at #108 again, so the program passes #108 once more, by then
		// with $1 grown from 7 to 14.
		adapter.next("c\n");
		assertEquals(0x108, adapter.getCurrentLocation());
		assertEquals("14", adapter.getData("$1", MMIXAdapter.TYPE_DEC));

		breakpoints.removeAllBkpts();
		assertFalse(breakpoints.isBreakpoint("108"));
		adapter.next("c\n");
		// Without the breakpoint it runs on to the privileged TRAP at #124.
		assertEquals(0x128, adapter.getCurrentLocation());
		// Continue gives no setProgress call, only the privileged flag; counts come only from the
		// s command, as the statistics test shows.
		assertEquals(Arrays.asList("privileged"), events);
		adapter.next("n\n");
		assertEquals(Arrays.asList("privileged", "illegal"), events);
	}

	@Test
	public void readBreakpointStopsAfterTheLoad() {
		// The read breakpoint on the data octabyte stops Continue right after the load at #100,
		// leaving the simulator at #104.
		new BreakpointManager(adapter).setBreakpoint("r", "2000000000000000");
		adapter.next("c\n");
		assertEquals(0x104, adapter.getCurrentLocation());
	}

	@Test
	public void breakpointsSurviveASavedProject() {
		BreakpointManager saved = new BreakpointManager(adapter);
		saved.setBreakpoint("x", "114");
		saved.setBreakpoint("w", "2000000000000008");
		Properties config = new Properties();
		// toProperties writes break.N.address and break.N.type entries, the layout the next test
		// builds by hand.
		saved.toProperties(config);
		// Because the saved manager is cleared first, the two stops below depend on fromProperties
		// setting both breakpoints again.
		saved.removeAllBkpts();

		BreakpointManager loaded = new BreakpointManager(adapter);
		loaded.fromProperties(config);
		assertEquals("x", loaded.getType("114"));
		assertEquals("w", loaded.getType("2000000000000008"));
		adapter.next("c\n");
		assertEquals(0x114, adapter.getCurrentLocation());
		// The write breakpoint stops Continue right after the store.
		adapter.next("c\n");
		assertEquals(0x118, adapter.getCurrentLocation());
	}

	@Test
	public void fromPropertiesStopsAtTheFirstGapAndSkipsEntriesWithoutType() {
		// Entry 0 has no type and is skipped, entry 1 is read, and the missing entry 2 ends the
		// scan, so entry 3 is never read.
		Properties config = new Properties();
		config.setProperty("break.0.address", "104");
		config.setProperty("break.1.address", "108");
		config.setProperty("break.1.type", "x");
		config.setProperty("break.3.address", "10c");
		config.setProperty("break.3.type", "x");
		BreakpointManager breakpoints = new BreakpointManager(adapter);
		breakpoints.fromProperties(config);
		assertFalse(breakpoints.isBreakpoint("104"));
		assertTrue(breakpoints.isBreakpoint("108"));
		assertFalse(breakpoints.isBreakpoint("10c"));
	}

	@Test
	public void statisticsReachTheProgressListenerAsFiveCounts() {
		// Continue runs to the privileged TRAP, so the counts cover the whole run: 18 instructions
		// with no multiply or divide give 18 oops, and the load at #100 and the store at #114 are
		// the 2 mems.
		adapter.next("c\n");
		adapter.next("s\n");
		// The five strings are the simulator's statistics line cut at its commas and semicolon,
		// each keeping the space that followed the cut.
		assertEquals(Arrays.asList("privileged", "18 instructions", " 2 mems", " 18 oops",
				" 2 good guesses", " 1 bad"), events);
	}

	@Test(timeout = 10000)
	public void readerStopsAtPromptInputRequestAndEndOfStream() throws Exception {
		// The stream holds a padded line ended by CR LF, the simulator's prompt, a program's text
		// followed by the StdIn prompt, and then ends.
		MMIXReader reader = new MMIXReader(new ByteArrayInputStream(
				" 1 instructions \r\nmmix> Your name? StdIn> ".getBytes()));
		assertEquals("1 instructions", reader.readLineSafe());
		// Each later call ends in an MMIXException whose message says why: the mmix> prompt, the
		// StdIn> request, then the end of the stream.
		assertEquals("Prompt encountered", thrown(reader));
		assertEquals("Input Required", thrown(reader));
		assertEquals("Program ended", thrown(reader));

		// A query's answer cut off by the end of the stream.
		reader = new MMIXReader(new ByteArrayInputStream("M100#=#00".getBytes()));
		try {
			// The cut answer gives EOFException instead of partial text.
			reader.readLine();
			fail();
		} catch (EOFException ended) {
		}
	}

	/**
	 * Returns the message of the MMIXException that readLineSafe throws, or null when it returns
	 * normally, so the comparison with the expected message then fails.
	 */
	private static String thrown(MMIXReader reader) throws Exception {
		try {
			reader.readLineSafe();
		} catch (MMIXException e) {
			return e.getMessage();
		}
		return null;
	}
}
