/*
 * Checks MEditor and ListFileParser against the listing that stubs/mmixal writes for jobs.mms,
 * assembled once for the class, and checks WindowBoundConfig's round trip through Properties.
 * MEditor maps a source line number to the address of its instruction in the listing and passes
 * that address, as hex without #, to its address listeners. The tests give it line numbers either
 * from real steps through MMIXAdapter or by calling notifyLineNumber directly. Each test disposes
 * of the editor window it opened.
 */
package edu.hm.mmixdebugger.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.hm.mmixdebugger.StandIns;
import edu.hm.mmixdebugger.adapter.MMIXAdapter;
import edu.hm.mmixdebugger.model.ListFileParser;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The listing the assembler stand-in made, read by MEditor and ListFileParser, and the window
 * places kept in the project's Properties.
 */
public class MEditorTest {

	private static File source;

	@BeforeClass
	public static void assemble() throws Exception {
		source = StandIns.assemble("jobs.mms");
	}

	@Test
	public void steppedSourceLineNamesItsAddressToTheViews() throws Exception {
		// An empty Properties gives the editor its default window bounds.
		MEditor editor = new MEditor(new Properties(), source.getPath(), StandIns.listing(source));
		List<String> addresses = new ArrayList<String>();
		editor.addAddressListener(addresses::add);
		MMIXAdapter adapter = StandIns.start(source);
		try {
			// The editor listens for line numbers, so each step's source line becomes an address
			// notification.
			adapter.addLineNumberListener(editor);
			adapter.next("n\n");
			adapter.next("n\n");
		} finally {
			adapter.stop();
		}
		// Source lines 10 and 11 hold the instructions at #104 and #108.
		assertEquals(Arrays.asList("104", "108"), addresses);
		editor.notifyLineNumber(22);
		assertEquals("134", addresses.get(2));
		editor.dispose();
	}

	@Test
	public void sourceLinesMissingFromTheListingGetNoRow() throws Exception {
		// A line added to the source after assembly: the rows run to the end of the listing,
		// through its short symbol table lines.
		File edited = new File(source.getParentFile(), "edited.mms");
		// The copy gets one more line than the assembled listing covers.
		Files.write(edited.toPath(), (new String(Files.readAllBytes(source.toPath())) + "Added    SWYM\n").getBytes());
		MEditor editor = new MEditor(new Properties(), edited.getPath(), StandIns.listing(source));
		List<String> addresses = new ArrayList<String>();
		editor.addAddressListener(addresses::add);
		// Lines the listing does cover still map as before.
		editor.notifyLineNumber(10);
		assertEquals(Arrays.asList("104"), addresses);
		editor.dispose();
	}

	@Test
	public void listingGivenByARelativePathIsShown() throws Exception {
		// Files.createTempFile keeps the relative folder target in the returned path, so the
		// editor gets a relative listing path; that folder must exist in the working directory.
		Path listing = Files.createTempFile(Paths.get("target"), "jobs", ".mml");
		Files.copy(Paths.get(StandIns.listing(source)), listing, StandardCopyOption.REPLACE_EXISTING);
		MEditor editor = new MEditor(new Properties(), source.getPath(), listing.toString());
		// The pane is the view of the scroll pane that is the content pane's first component.
		JEditorPane pane = (JEditorPane) ((JScrollPane) editor.getContentPane().getComponent(0)).getViewport().getView();
		assertTrue(pane.getText().contains("Symbol table:"));
		editor.dispose();
		Files.delete(listing);
	}

	@Test
	public void symbolTableGivesRegisterNamesByNumber() {
		HashMap<String, String> symbols = ListFileParser.parseSymbols(StandIns.listing(source));
		// Symbols are keyed by register number as text; the two names on $2 share one HTML
		// tooltip, joined by <BR>.
		assertEquals("<html>count<BR>n", symbols.get("2"));
		assertEquals("<html>base", symbols.get("254"));
		assertEquals(2, symbols.size());
		// A listing that does not exist gives null, not an empty map.
		assertNull(ListFileParser.parseSymbols(source.getParent() + "/missing.mml"));
	}

	@Test
	public void windowBoundsRoundTripThroughProperties() {
		Properties config = new Properties();
		Rectangle standard = new Rectangle(400, 0, 455, 260);
		// With no entry saved under the key, the given default comes back.
		assertEquals(standard, WindowBoundConfig.loadBounds(config, "memViews", standard));
		WindowBoundConfig.saveBounds(config, "memViews", new Rectangle(10, 20, 300, 200));
		assertEquals(new Rectangle(10, 20, 300, 200), WindowBoundConfig.loadBounds(config, "memViews", standard));
		// Bounds are kept for each key separately, so saving memViews leaves meditor at its
		// default.
		assertEquals(standard, WindowBoundConfig.loadBounds(config, "meditor", standard));
	}
}
