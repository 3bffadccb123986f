package edu.hm.mmixdebugger.view;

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
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * MainWin started as Mmdebug starts it, on a project file in a temporary folder that holds an
 * execution breakpoint on the PUSHJ of src/test/resources/jobs.mms.
 */
public class MainWinTest {

	@Test
	public void continueToPushjOffersStepOverWhichRunsTheSubroutine() throws Exception {
		File source = StandIns.assemble("jobs.mms");
		Properties config = new Properties();
		config.setProperty("path", new File("stubs").getAbsolutePath() + File.separator);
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
		Field configFilename = MainWin.class.getDeclaredField("configFilename");
		configFilename.setAccessible(true);
		configFilename.set(win, project.getPath());
		win.init(false);
		win.runSimulation();
		try {
			AbstractButton over = (AbstractButton) find(win.getContentPane(), "Step Over");
			((AbstractButton) find(win.getContentPane(), "Contiune")).doClick();
			assertNotNull(find(win.getContentPane(), "13 instructions"));
			assertTrue(over.isEnabled());
			over.doClick();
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
