package edu.hm.mmixdebugger.view;

import edu.hm.mmixdebugger.adapter.DisableListener;
import edu.hm.mmixdebugger.adapter.MMIXAdapter;
import edu.hm.mmixdebugger.adapter.ProgressListener;
import edu.hm.mmixdebugger.model.BreakpointManager;
import edu.hm.mmixdebugger.model.DataPresenter;
import edu.hm.mmixdebugger.model.DisassPresenter;
import edu.hm.mmixdebugger.model.ListFileParser;
import edu.hm.mmixdebugger.model.RegisterPresenter;
import edu.hm.mmixdebugger.model.SpecialRegPresenter;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This program builds and executes MMIX - programs within the framework of a
 * simple gui-based, Java Debugger. We use MMIXAL and MMIX for this purpose.
 * 
 */
public class MainWin extends JFrame implements ProgressListener,
		DisableListener {

	private static final long serialVersionUID = -3216577908689158925L;

	private MMIXAdapter mAdapt;

	private BreakpointManager breakMan;

	private MemViews mmixWin;

	private MEditor medit;

	// source file to use instead of asking the user
	private String sourceFile = null;
	// name of the configuration file which is used
	private String configFilename = "mmix.config";

	// name of the command line property
	private String CMDPROPID = "ComandLineArgs";

	// the path to the executables (including the "/")
	// as used for mmixal and mmix
	private String pathToExecutable = "";

	private Logger logger = Logger.getLogger(this.getClass()
			.getCanonicalName());

	private Properties config = null;

	/**
	 * Creates new form MainWin
	 */
	public MainWin() {

		initComponents();
		// config is still null at this point, so this call never sees a loaded file. init() loads
		// the stored bounds later.
		setBounds(WindowBoundConfig.loadBounds(config, "mainWin", new Rectangle(400, 300,
				470, 250)));
		show();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		jMenuBar1 = new javax.swing.JMenuBar();
		jMenuProject = new javax.swing.JMenu();
		jMenuNew = new javax.swing.JMenuItem();
		jMenuOpen = new javax.swing.JMenuItem();
		jMenuSave = new javax.swing.JMenuItem();
		jMenuDebug = new javax.swing.JMenu();
		jMenuRestart = new javax.swing.JMenuItem();
		jMenuIClear = new javax.swing.JMenuItem();
		jMenuOptions = new javax.swing.JMenu();
		jMenuAbout = new javax.swing.JMenu();
		jBuCont = new javax.swing.JButton();
		jBuNext = new javax.swing.JButton();
		jPanStat = new javax.swing.JPanel();
		jLabInst = new javax.swing.JLabel();
		jLabMem = new javax.swing.JLabel();
		jLabOop = new javax.swing.JLabel();
		jLabBad = new javax.swing.JLabel();
		jLabGood = new javax.swing.JLabel();
		jBuExit = new javax.swing.JButton();
		jLabIllegal = new javax.swing.JLabel();
		jLabPriv = new javax.swing.JLabel();
		jBuOver = new javax.swing.JButton();

		jMenuProject.setText("Project");
		jMenuNew.setText("New Project");
		jMenuNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuINewActionPerformed(evt);
			}
		});

		jMenuProject.add(jMenuNew);

		jMenuOpen.setText("Open Project");
		jMenuOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuOpenActionPerformed(evt);
			}
		});

		jMenuProject.add(jMenuOpen);

		jMenuSave.setText("Save Project");
		jMenuSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuSaveActionPerformed(evt);
			}
		});

		jMenuProject.add(jMenuSave);

		jMenuBar1.add(jMenuProject);

		jMenuDebug.setText("Debugger");
		jMenuRestart.setText("Restart");
		jMenuRestart.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuRestartActionPerformed(evt);
			}
		});

		jMenuDebug.add(jMenuRestart);

		jMenuIClear.setText("Clear all Breakpoints");
		jMenuIClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuClearActionPerformed(evt);
			}
		});

		jMenuDebug.add(jMenuIClear);

		jMenuBar1.add(jMenuDebug);

		jMenuOptions.setText("Options");
		jMenuOptions.addMenuListener(new javax.swing.event.MenuListener() {
			public void menuCanceled(javax.swing.event.MenuEvent evt) {
			}
			public void menuDeselected(javax.swing.event.MenuEvent evt) {
			}
			public void menuSelected(javax.swing.event.MenuEvent evt) {
				jMenuOptionsSelected(evt);
			}
		});

		jMenuBar1.add(jMenuOptions);

		jMenuAbout.setText("About");
		jMenuAbout.addMenuListener(new javax.swing.event.MenuListener() {
			public void menuCanceled(javax.swing.event.MenuEvent evt) {
			}
			public void menuDeselected(javax.swing.event.MenuEvent evt) {
			}
			public void menuSelected(javax.swing.event.MenuEvent evt) {
				jMenuAboutSelected(evt);
			}
		});

		jMenuBar1.add(jMenuAbout);

		getContentPane().setLayout(null);

		setTitle("MMIX Control Center");
		setResizable(false);
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentResized(java.awt.event.ComponentEvent evt) {
				formComponentResized(evt);
			}
			public void componentMoved(java.awt.event.ComponentEvent evt) {
				formComponentMoved(evt);
			}
		});

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
		});

		jBuCont.setText("Contiune");
		jBuCont.setName("jBuCont");
		jBuCont.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				execCont(evt);
				checkEnableBuStepOver();
			}
		});

		getContentPane().add(jBuCont);
		jBuCont.setBounds(350, 90, 100, 30);

		jBuNext.setText("Next");
		jBuNext.setName("jBuNext");
		jBuNext.setNextFocusableComponent(jBuOver);
		jBuNext.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				execNext(evt);
			}
		});

		getContentPane().add(jBuNext);
		jBuNext.setBounds(230, 90, 100, 30);

		jPanStat.setLayout(null);

		jLabInst.setText("0 instructions");
		jPanStat.add(jLabInst);
		jLabInst.setBounds(10, 10, 190, 20);

		jLabMem.setText("0 mems");
		jPanStat.add(jLabMem);
		jLabMem.setBounds(10, 70, 200, 20);

		jLabOop.setText("0 oops");
		jPanStat.add(jLabOop);
		jLabOop.setBounds(10, 40, 220, 20);

		jLabBad.setText("0 bad");
		jPanStat.add(jLabBad);
		jLabBad.setBounds(10, 130, 210, 20);

		jLabGood.setText("0 good guesses");
		jPanStat.add(jLabGood);
		jLabGood.setBounds(10, 100, 200, 20);

		getContentPane().add(jPanStat);
		jPanStat.setBounds(30, 10, 190, 150);

		jBuExit.setText("Exit");
		jBuExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				finish(evt);
			}
		});

		getContentPane().add(jBuExit);
		jBuExit.setBounds(350, 130, 100, 30);

		jLabIllegal.setText("There were Illegal Instruction(s)!");

		jLabPriv.setForeground(new java.awt.Color(204, 204, 204));
		jLabIllegal.setForeground(new java.awt.Color(204, 204, 204));
		getContentPane().add(jLabIllegal);
		jLabIllegal.setBounds(230, 20, 220, 20);

		jLabPriv.setText("There were Privileged Instruction(s)!");
		getContentPane().add(jLabPriv);
		jLabPriv.setBounds(230, 50, 220, 20);

		jBuOver.setText("Step Over");
		jBuOver.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				execOver(evt);
			}
		});

		getContentPane().add(jBuOver);
		jBuOver.setBounds(230, 130, 100, 30);

		setJMenuBar(jMenuBar1);

		// Step Over stays disabled until a step lands on an instruction that checkEnableBuStepOver
		// accepts.
		jBuOver.setEnabled(false);
	}

	private void jMenuOptionsSelected(javax.swing.event.MenuEvent evt) {
		// config must already be set by init(). A cancelled dialog returns null and keeps the old
		// arguments.
		String cmd = JOptionPane.showInputDialog(
				"Enter Commandline Arguments", config.getProperty(CMDPROPID));

		if (cmd != null) {
			config.setProperty(CMDPROPID, cmd);
		}
	}

	private void jMenuAboutSelected(javax.swing.event.MenuEvent evt) {
		JOptionPane.showMessageDialog(this,
				"Version of 1.11.2008 (dev@mmixdebugger.example)");
	}

	private void jMenuClearActionPerformed(java.awt.event.ActionEvent evt) {
		breakMan.removeAllBkpts();
	}

	private void jMenuRestartActionPerformed(java.awt.event.ActionEvent evt) {
		restart();
	}

	private void formComponentMoved(java.awt.event.ComponentEvent evt) {
		// Each move and resize writes the bounds into config. They reach the file only when the
		// project is saved.
		WindowBoundConfig.saveBounds(config, "mainWin", this.getBounds());
	}

	private void formComponentResized(java.awt.event.ComponentEvent evt) {
		WindowBoundConfig.saveBounds(config, "mainWin", this.getBounds());
	}

	private void execCont(java.awt.event.ActionEvent evt) {
		// Both commands are always sent, in this order. Step Over depends on this pairing through
		// execCont.
		mAdapt.next("c\n");
		mAdapt.next("s\n");
	}

	private void finish(java.awt.event.ActionEvent evt) {
		exitSimulator();
	}

	private void execOver(java.awt.event.ActionEvent evt) {
		// MMIX instructions are four bytes long, so this is the address right after the current
		// instruction. The breakpoint set there is cleared again once execution stops, so it never
		// outlasts this step. Example: at 0x1a4 the address sent is "1a8".
		String whereBreak = Long.toHexString(mAdapt.getCurrentLocation() + 4);
		mAdapt.next("bx" + whereBreak + "\n");
		execCont(evt);
		mAdapt.next("bz" + whereBreak + "\n");
		checkEnableBuStepOver();
	}

	private void execNext(java.awt.event.ActionEvent evt) {
		mAdapt.next("n\n");
		checkEnableBuStepOver();
	}

	private void checkEnableBuStepOver() {
		boolean enable = false;
		String instrAddress = Long.toHexString(mAdapt.getCurrentLocation());
		try {
			// The reply is "#" followed by the 16 hex digits of the aligned octabyte that holds
			// the current instruction. Anything shorter leaves the button disabled.
			String instructions = mAdapt.getData("M" + instrAddress, "#");
			if (instructions.length() >= 17) {
				// Bit 2 of the location picks the tetra. When it is set, the instruction is the
				// low tetra and its opcode is at characters 9-10. Example: location 0x104 reads
				// "#xxxxxxxxf3...", so the opcode is taken from index 9.
				String opcode = instructions.substring(9, 11);
				if ((mAdapt.getCurrentLocation() & 4L) == 0) {
					// When bit 2 is clear (for example location 0x100), the instruction is the
					// high tetra and its opcode comes right after the "#".
					opcode = instructions.substring(1, 3);
				}
				// Step Over is offered only for the two PUSHJ forms (f2, f3) and TRIP (ff). Every
				// other instruction is plain single-stepped.
				enable = (opcode.equals("ff") || opcode.equals("f2") || opcode
						.equals("f3"));
			}
		} catch (java.io.IOException e) {
			// If the read fails, the button keeps whatever state it had before.
			return;
		}
		jBuOver.setEnabled(enable);
	}

	private void jMenuSaveActionPerformed(java.awt.event.ActionEvent evt) {
		saveProject();
	}

	private void jMenuOpenActionPerformed(java.awt.event.ActionEvent evt) {
		JFileChooser chooser = new JFileChooser(config.getProperty("ProjectPath"));
		ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("config");
		filter.setDescription("MMIX Project Files");
		chooser.setFileFilter(filter);

		// Cancel keeps the running project.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		stop_simulation();
		setProgress("0 instructions", "0 mems", "0 oops", "0 good guesses",
				"0 bad");
		configFilename = chooser.getSelectedFile().getPath();
		init(false);
		runSimulation();
	}

	private void jMenuINewActionPerformed(java.awt.event.ActionEvent evt) {
		stop_simulation();
		setProgress("0 instructions", "0 mems", "0 oops", "0 good guesses",
				"0 bad");
		init(true);
		runSimulation();
	}

	/** Exit the Application */
	private void exitForm(java.awt.event.WindowEvent evt) {
		exitSimulator();
	}

	private void saveProject() {
		// Breakpoints are copied into config before it is written, so the saved file holds the
		// current breakpoints.
		breakMan.toProperties(config);
		try (FileOutputStream fos = new FileOutputStream(configFilename)) {
			config.store(fos, "MMIX Configuration");
		} catch (IOException e) {
			// A failed save is only logged. On exit the program still terminates.
			logger.log(Level.WARNING,
					"Sorry, but I could not save your Configuration");
		}
	}

	private void exitSimulator() {
		// Saving comes first because System.exit ends the process right away.
		saveProject();
		System.exit(0);
	}

	private javax.swing.JMenuBar jMenuBar1;

	private javax.swing.JMenu jMenuProject;

	private javax.swing.JMenuItem jMenuNew;

	private javax.swing.JMenuItem jMenuOpen;

	private javax.swing.JMenuItem jMenuSave;

	private javax.swing.JMenu jMenuDebug;

	private javax.swing.JMenuItem jMenuRestart;

	private javax.swing.JMenuItem jMenuIClear;

	private javax.swing.JMenu jMenuOptions;

	private javax.swing.JMenu jMenuAbout;

	private javax.swing.JButton jBuCont;

	private javax.swing.JButton jBuNext;

	private javax.swing.JPanel jPanStat;

	private javax.swing.JLabel jLabInst;

	private javax.swing.JLabel jLabMem;

	private javax.swing.JLabel jLabOop;

	private javax.swing.JLabel jLabBad;

	private javax.swing.JLabel jLabGood;

	private javax.swing.JButton jBuExit;

	private javax.swing.JLabel jLabIllegal;

	private javax.swing.JLabel jLabPriv;

	private javax.swing.JButton jBuOver;

	/**
	 * This will build and initialize all necessary components, but will not
	 * start the simulator it self. <BR>
	 * If the project does not exists or if the project is newly created, the
	 * user has to select the *.mms file which is to be used as input. In any
	 * case the source is then assembled with mmixal.
	 */
	public void init(boolean newProject) {

		// the project path which may have been in the configuration
		String projectPath = null;
		// same thing with the path to the mmix/mmixal executables
		String executablePath = "";

		// if we have a config already, save the project path and executable path
		if (config != null) {
			// These two values are read before config is replaced, so a new project opens the
			// chooser in the old directory and keeps the old executable path.
			projectPath = config.getProperty("ProjectPath");
			executablePath = config.getProperty("path");
		}

		config = new Properties();
		config.put("path", executablePath);

		// load the project config file, if any..
		try {
			// A new project deliberately skips the config file and reuses the file-chooser path
			// below, so it never loads stale settings.
			if (newProject) {
				throw new FileNotFoundException();
			}
			FileInputStream fis = new FileInputStream(configFilename);
			
			config.load(fis);
			fis.close();
			setBounds(WindowBoundConfig.loadBounds(config, "mainWin", new Rectangle(400, 300,
					470, 240)));

			// get the path where mmixal, etc can be found
			pathToExecutable = config.getProperty("path");
			// With no "path" entry, mmixal and mmix are looked up by bare name.
			if (pathToExecutable == null ) pathToExecutable = "";
			
		} catch (FileNotFoundException ex) {

			File file;

			// Get the Filename of the file to be compiled
			// either from sourceFile or from the filechooser dialog
			int status = JFileChooser.APPROVE_OPTION;

			if (sourceFile == null) {
				JFileChooser chooser = new JFileChooser(projectPath);

				ExtensionFileFilter filter = new ExtensionFileFilter();
				filter.addExtension("mms");
				filter.setDescription("MMIX Source Files");

				chooser.setFileFilter(filter);

				status = chooser.showOpenDialog(null);
				file = chooser.getSelectedFile();
			} else {
				file = new File(sourceFile);
			}

			// without a source file we cannot go on
			if ((status == JFileChooser.CANCEL_OPTION) || (file == null)) {

				logger.log(Level.SEVERE, "We need a Source-File...");
				// Cancelling the chooser, or choosing nothing, ends the whole application.
				System.exit(0);

			}

			// Save project-path, Source-filename etc.
			// into the new properties
			config.setProperty("ProjectPath", file.getPath().substring(0,
					file.getPath().lastIndexOf(File.separatorChar)));
			config.setProperty("SourceFile", file.getPath());
			// The object file is the path less the extension of the file name, and the list file
			// adds ".mml". Example: "/src/v1.2/hello.mms" gives "/src/v1.2/hello" and
			// "/src/v1.2/hello.mml". A name without an extension keeps the whole path, and its
			// object file is the one mmixal writes, "/src/hello" gives "/src/hello.mmo".
			int dot = file.getPath().lastIndexOf('.');
			boolean extension = dot > file.getPath().lastIndexOf(File.separatorChar);
			String base = extension ? file.getPath().substring(0, dot) : file.getPath();
			config.setProperty("ObjectFile", extension ? base : base + ".mmo");
			config.setProperty("ListFile", base + ".mml");

			logger.info("Used object file:"
					+ config.getProperty("ObjectFile"));
		} catch (Exception ex) {
			// Any other failure while loading the config is only printed, and assembling still
			// goes ahead with whatever config holds.
			ex.printStackTrace();
		}

		/*
		 * In any case the project is reassembled here using mmixal. If
		 * assembling fails, this method is invoked again recursively with a
		 * new project.
		 */
		try {

			// call mmixal and wait for it to finish
			List<String> mmixalCmd = new ArrayList<String>();
			mmixalCmd.add(pathToExecutable + "mmixal");
			mmixalCmd.add("-b");
			mmixalCmd.add("250");
			mmixalCmd.add("-x");
			mmixalCmd.add("-l");
			// mmixal writes the listing to ListFile, which runSimulation later hands to MEditor
			// and ListFileParser. Assembly must therefore finish before those are built.
			mmixalCmd.add(config.getProperty("ListFile"));
			mmixalCmd.add(config.getProperty("SourceFile"));

			Process mmixal = new ProcessBuilder(mmixalCmd).redirectOutput(
					ProcessBuilder.Redirect.DISCARD).start();

			// The error output is read to its end before waiting, so that mmixal never blocks on a
			// full pipe. It is shown only when the exit code is positive.
			InputStreamReader errStream = new InputStreamReader(new ByteArrayInputStream(mmixal
					.getErrorStream().readAllBytes()));

			int ec;
			if ((ec = mmixal.waitFor()) > 0) {
				logger.log(
						Level.SEVERE,
						"I had trouble assembling your program (error code "
								+ ec + ")");
				logger.log(Level.SEVERE, "Here is what I was told by the call:");
				int echr;
				while ((echr = errStream.read()) >= 0) {
					logger.log(Level.SEVERE, ((char) echr) + "");
				}
				// After a failed assembly the user is asked for a new source file, and everything
				// is assembled again. This repeats until assembly succeeds or the chooser is
				// cancelled.
				this.init(true);
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING, "", ex);
		}
	}

	/**
	 * initialize the simulation and prepare the simulator. <br>
	 * 
	 */
	public void runSimulation() {
		List<String> mmixCmd = new ArrayList<String>();

		try {
			medit = new MEditor(config, config.getProperty("SourceFile"),
					config.getProperty("ListFile"));
			medit.show();

			// start the mmix proxy
			logger.info("I am trying to use "
					+ config.getProperty("ObjectFile")
					+ " as object file");
			logger.info("The system path I am using happens to be: "
					+ System.getenv("PATH"));

			mmixCmd.add(pathToExecutable + "mmix");
			mmixCmd.add("-i");
			mmixCmd.add("-l");
			mmixCmd.add(config.getProperty("ObjectFile"));
			// maybe, we should add command-line arguments
			String cmdLineArgs = config.getProperty(CMDPROPID);
			// All the user's arguments are passed to mmix as one single argument, so spaces inside
			// them do not split them.
			if (cmdLineArgs != null)
				mmixCmd.add(cmdLineArgs);

			// The basic work is done by the MMIX-Adapter
			mAdapt = new MMIXAdapter(mmixCmd, this);

			// The breakpoint manager is used as a co-operator
			// to the adapter
			breakMan = new BreakpointManager(mAdapt);

			// the dataviews can be easily created using
			// the window generator
			mmixWin = new MemViews(config, mAdapt);
			mmixWin.addDataView(new DataPresenter(), "0", "Text_Segment", null,
					null);
			// The data view opens at the start of the MMIX data segment (#2000000000000000). The
			// code view opens at #100, where MMIX programs usually begin.
			mmixWin.addDataView(new DataPresenter(), "2000000000000000",
					"Data_Segment", null, null);
			mmixWin.addDataView(new RegisterPresenter(256, 1, "$", "#"), "0",
					"Registers", ListFileParser.parseSymbols(config
							.getProperty("ListFile")), null);
			mmixWin.addDataView(new RegisterPresenter(256, 1, "l", "#"), "0",
					"Reg-Stack", ListFileParser.parseSymbols(config
							.getProperty("ListFile")), null);
			mmixWin.addDataView(new SpecialRegPresenter("#"), "0",
					"Special Regs", null, null);
			mmixWin.addDataView(new DisassPresenter(), "100", "Code", null,
					breakMan);

			// Syncronize MMIXADAPTER and GUI
			mAdapt.setUpdateListener(mmixWin);

			// The source editor "listens" to the MMIXAdapter
			mAdapt.addLineNumberListener(medit);

			// the mainwin is the progress reporter
			mAdapt.setProgressListener(this);

			// the mainwin also has the disable buttons duty
			mAdapt.addDisableListener(this);

			// The breakpoint manager is known to the source editor,
			// and the memory views listen to its addresses
			medit.setBreakpointManager(breakMan);
			medit.addAddressListener(mmixWin);

			// add breakpoints
			breakMan.fromProperties(config);
			mmixWin.show();
		} catch (Exception e) {
			StringWriter sw = new StringWriter();

			e.printStackTrace(new PrintWriter(sw));
			JOptionPane.showMessageDialog(mmixWin, sw, "An Error Occured:",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * stop the simulator and all inline windows
	 */
	private void stop_simulation() {
		// Requires a prior runSimulation(), since mAdapt, mmixWin and medit are created there.
		mAdapt.stop();
		mmixWin.dispose();
		medit.dispose();
	}

	/**
	 * This method is called by the MMIXAdapter to indicate progress.
	 * 
	 * @param instr
	 *            Number of instructions run
	 * @param mems
	 *            Number of memory locations accessed
	 * @param oops
	 *            Number of illegal instructions encountered
	 * @param good
	 *            Number of hazards avoided
	 * @param bad
	 *            Number of mispredictions / BTbmisses.
	 */
	public void setProgress(String instr, String mems, String oops, String good,
			String bad) {

		// The adapter's counters may carry surrounding whitespace, so they are trimmed before
		// display.
		jLabInst.setText(instr.trim());
		jLabMem.setText(mems.trim());
		jLabOop.setText(oops.trim());
		jLabGood.setText(good.trim());
		jLabBad.setText(bad.trim());
	}

	public void disableControls() {
		jBuNext.setEnabled(false);
		jBuCont.setEnabled(false);

		// Only Next and Continue are disabled here. Step Over is governed by checkEnableBuStepOver
		// alone.
		mmixWin.disable();
	}

	public void setIllegal() {
		LetHear.bad();
		jLabIllegal.setForeground(Color.red);
	}

	public void setPrivileged() {
		LetHear.bad();
		jLabPriv.setForeground(Color.red);
	}

	public void restart() {
		// The project is saved first, so that init(false) finds its source file and the
		// arguments given in the Options menu even when it was never saved before.
		saveProject();
		stop_simulation();
		setProgress("0 instructions", "0 mems", "0 oops", "0 good guesses",
				"0 bad");
		// Restart keeps the existing config file, while "New Project" passes true and asks for a
		// new source file.
		init(false);
		runSimulation();
	}
}
