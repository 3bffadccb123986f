package edu.hm.mmixdebugger.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.hm.mmixdebugger.StandIns;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * MainWin started as Mmdebug starts it, on a project file in a temporary folder that holds an
 * execution breakpoint on the PUSHJ of src/test/resources/jobs.mms.
 */
public class MainWinTest {

	/** The folder of the stand-ins, as the path entry of mmix.config names it. */
	private static final String STUBS = new File("stubs").getAbsolutePath() + File.separator;

	@Test
	public void continueToPushjOffersStepOverWhichRunsTheSubroutine() throws Exception {
		File source = StandIns.assemble("jobs.mms");
		Properties config = new Properties();
		config.setProperty("path", STUBS);
		config.setProperty("SourceFile", source.getPath());
		config.setProperty("ObjectFile", StandIns.listing(source).replace(".mml", ""));
		config.setProperty("ListFile", StandIns.listing(source));
		config.setProperty("break.0.address", "11c");
		config.setProperty("break.0.type", "x");
		File project = new File(source.getParentFile(), "mmix.config");
		try (FileOutputStream out = new FileOutputStream(project)) {
			config.store(out, null);
		}
		MainWin win = new MainWin();
		set(win, "configFilename", project.getPath());
		win.init(false);
		win.runSimulation();
		try {
			AbstractButton over = (AbstractButton) find(win.getContentPane(), "Step Over");
			// Clicks run on the event thread, as a user's do, after the views' own updates there.
			click((AbstractButton) find(win.getContentPane(), "Contiune"));
			assertNotNull(find(win.getContentPane(), "13 instructions"));
			assertTrue(over.isEnabled());
			click(over);
			// PUSHJ, ADD and POP ran, and the GET after the call is no call.
			assertNotNull(find(win.getContentPane(), "16 instructions"));
			assertFalse(over.isEnabled());
		} finally {
			Method stop = MainWin.class.getDeclaredMethod("stop_simulation");
			stop.setAccessible(true);
			stop.invoke(win);
			win.dispose();
		}
	}

	@Test(timeout = 60000)
	public void newProjectNamesObjectAndListingAfterTheFileNameOnly() throws Exception {
		File folder = Files.createDirectory(Files.createTempDirectory("mmix").resolve("v1.2")).toFile();
		File source = new File(folder, "jobs.mms");
		Files.copy(MainWinTest.class.getResourceAsStream("/jobs.mms"), source.toPath());
		Properties config = init(source, STUBS);
		assertEquals(new File(folder, "jobs").getPath(), config.getProperty("ObjectFile"));
		assertTrue(new File(folder, "jobs.mml").exists());

		// Without an extension, the object file is the one mmixal writes beside the source.
		File bare = new File(folder, "bare");
		Files.copy(source.toPath(), bare.toPath());
		config = init(bare, STUBS);
		assertEquals(bare.getPath() + ".mmo", config.getProperty("ObjectFile"));
		assertTrue(new File(config.getProperty("ObjectFile")).exists());
		assertEquals(bare.getPath() + ".mml", config.getProperty("ListFile"));
	}

	@Test(timeout = 30000)
	public void assemblerWithMoreMessagesThanAPipeHoldsIsWaitedFor() throws Exception {
		File source = new File(Files.createTempDirectory("mmix").toFile(), "jobs.mms");
		Files.copy(MainWinTest.class.getResourceAsStream("/jobs.mms"), source.toPath());
		File mmixal = new File(source.getParentFile(), "mmixal");
		Files.write(mmixal.toPath(), ("#!/bin/sh\nhead -c 300000 /dev/zero | tr '\\0' w >&2\nexec "
				+ new File("stubs/mmixal").getAbsolutePath() + " \"$@\"\n").getBytes());
		mmixal.setExecutable(true);
		init(source, source.getParent() + File.separator);
		assertTrue(new File(StandIns.listing(source)).exists());
	}

	/** Starts a new project on the source as MainWin.init does with no project file, and returns its config. */
	private static Properties init(File source, String executables) throws Exception {
		MainWin win = new MainWin();
		try {
			set(win, "configFilename", new File(source.getParentFile(), "none.config").getPath());
			set(win, "sourceFile", source.getPath());
			set(win, "pathToExecutable", executables);
			win.init(false);
			Field config = MainWin.class.getDeclaredField("config");
			config.setAccessible(true);
			return (Properties) config.get(win);
		} finally {
			win.dispose();
		}
	}

	private static void set(MainWin win, String field, String value) throws Exception {
		Field declared = MainWin.class.getDeclaredField(field);
		declared.setAccessible(true);
		declared.set(win, value);
	}

	private static void click(AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static Component find(Container parent, String text) {
		for (Component child : parent.getComponents()) {
			if ((child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
					|| (child instanceof JLabel && text.equals(((JLabel) child).getText())))
				return child;
			Component found = child instanceof Container ? find((Container) child, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
