package edu.hm.mmixdebugger;

import static org.junit.Assert.assertEquals;

import edu.hm.mmixdebugger.adapter.MMIXAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Assembles the test program with the assembler of stubs/ and starts the simulator of stubs/ on
 * it through MMIXAdapter, with the commands MainWin uses. Tests that extend it get the program
 * src/test/resources/jobs.mms running in a new simulator for each test.
 */
public class StandIns {

	protected static File source;

	protected MMIXAdapter adapter;

	@BeforeClass
	public static void assembleJobs() throws Exception {
		source = assemble("jobs.mms");
	}

	@Before
	public void startSimulator() throws Exception {
		adapter = start(source);
	}

	@After
	public void stopSimulator() {
		adapter.stop();
	}

	/** Assembles the resource in a new folder and returns the source file there. */
	public static File assemble(String resource) throws Exception {
		File source = new File(Files.createTempDirectory("mmix").toFile(), resource);
		Files.copy(StandIns.class.getResourceAsStream("/" + resource), source.toPath());
		Process mmixal = new ProcessBuilder(new File("stubs/mmixal").getAbsolutePath(), "-b", "250",
				"-x", "-l", listing(source), source.getPath()).inheritIO().start();
		assertEquals(0, mmixal.waitFor());
		return source;
	}

	public static String listing(File source) {
		return source.getPath().substring(0, source.getPath().indexOf('.')) + ".mml";
	}

	public static MMIXAdapter start(File source) throws IOException {
		return new MMIXAdapter(Arrays.asList(new File("stubs/mmix").getAbsolutePath(), "-i", "-l",
				source.getPath().substring(0, source.getPath().indexOf('.'))), null);
	}
}
