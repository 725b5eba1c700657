/*
 * Starts the program: settings are loaded first, then with no arguments the Swing window opens.
 * Otherwise the arguments are parsed into an input ENSDF file, an output folder and options. The
 * parsed folders are stored in Setup and saved before either the window opens or Run loads the
 * file and writes the report, so the next start reuses them. Options write straight into
 * AlphaControl's static fields.
 */
package torrabex.main;

import ensdfparser.nds.util.Str;

import java.io.File;

import javax.swing.UIManager;

import torrabex.calc.AlphaControl;
import torrabex.ui.MasterFrame;

/**
 * <p>Title: Main</p>
 * <p>Description: main entry and user interface generation </p>
 *
 */
public class Main {
	public Main() {
	}

	public static void main(String[] args) throws Exception {
		// Setup.load must run before anything reads Setup.filedir or Setup.outdir; runByCommand
		// may then overwrite and save them.
		Setup.load();

		if (args.length == 0)
			startUI();
		else
			runByCommand(args); //getting argument from command line
	}

	/**
	 * set user interface and start; the frame is built on the calling thread
	 */
	public static void startUI() throws Exception {
		try {
			// Nimbus is tried by this class name first; if that fails, the installed
			// look-and-feels are searched, and errors there are ignored so the window still opens.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			try {
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
					if ("Nimbus".equals(info.getName())) {
						UIManager.setLookAndFeel(info.getClassName());
						break;
					}
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
			} catch (Exception ei) {
			}
		}
		MasterFrame frame = new MasterFrame();
		frame.setTitle("TorraBex: r0 and HF of alpha decay (version " + AlphaControl.version + ")");
		frame.setVisible(true);
		frame.setResizable(false);
	}

	public static void runByCommand(String[] args) throws Exception { //run with command line arguments
		boolean openGUI = false;
		Run run = new Run();
		run.setRedirectOutputToFile(false);
		System.out.println("Start running TorraBex(args): for usage, run with -USAGE argument");
		if (args.length == 0) {
			System.out.println("Error: no ENSDF file path is given!");
			return;
		}

		// This upper-cased copy serves only the single-argument help check; contains() lets both
		// "--help" and "-usage" match.
		String s = args[0].toUpperCase();
		if (args.length == 1) {
			if (s.contains("-HELP") || s.contains("-USAGE")) {
				System.out.println(run.usage());
				return;
			}
		}

		String outputDir = "";
		String inputDir = "";
		String inputfilePath = "";
		int count = 0;
		// A leading '-' means no file was given, so every argument is read as an option from index
		// 0 and the window opens afterwards.
		if (args[0].charAt(0) == '-') {
			System.out.println("No input ENSDF file is specified! The GUI will open\n");
			openGUI = true;
		} else {
			File f = new File(args[0]);
			if (!f.exists()) {
				System.out.println("Error: ENSDF file does not exist or wrong file path:");
				System.out.println(" " + f.getAbsolutePath());
				return;
			}
			inputfilePath = args[0];
			count = 1;
			// The absolute file's parent is used so that a bare name such as co60.ens yields the
			// current folder; "." covers a file with no parent.
			File parentFile = f.getAbsoluteFile().getParentFile();
			if (parentFile == null)
				inputDir = ".";
			else
				inputDir = parentFile.getAbsolutePath();
			outputDir = inputDir; // default outdir is from the same dir as ENSDF files

			// A second argument that does not start with '-' is the output folder. It is created
			// if absent, and option parsing then starts at index 2.
			if (args.length > 1 && !args[1].trim().isEmpty() && args[1].trim().charAt(0) != '-') {
				outputDir = args[1];
				f = new File(outputDir);
				if (!f.exists()) {
					System.out.println("Warning: output path does not exist and will be created.:");
					System.out.println("  " + f.getAbsolutePath());
					System.out.flush();
					f.mkdirs();
				}
				count = 2;
			}
		}

		// count is the index of the first option: 0, 1 or 2.
		for (int i = count; i < args.length; i++) {
			s = args[i];
			s = s.trim();
			if (s.isEmpty() || s.charAt(0) != '-') continue; // ignore empty strings and others without beginning "-"

			// "--WORKDIR=x" and "-WORKDIR=x" are read the same way.
			while (s.length() > 0 && s.charAt(0) == '-') //remove all leading "-"
				s = s.substring(1);

			s = s.trim();
			if (s.length() == 0) continue;
			// s0 keeps the original case, which the WORKDIR path needs; s is upper-cased only for
			// matching.
			String s0 = s;
			s = s.toUpperCase();

			if (s.startsWith("ERRORLIMIT=")) {
				int n = s.indexOf("=");
				String limitS = s.substring(n + 1).trim();
				// A non-integer such as "ERRORLIMIT=3.5" keeps the current limit and only prints a
				// warning.
				if (Str.isInteger(limitS)) {
					AlphaControl.errorLimit = Integer.parseInt(limitS);
				} else
					System.out.println("Warning: wrong uncertainty limit setting! Default value (" +
							AlphaControl.errorLimit + ") will be used.");
			} else if (s.startsWith("WORKDIR=") || s.startsWith("CURR")) {
				String dir = "";
				// An option starting with CURR (e.g. -CURRDIR) leaves dir empty, so the process's
				// working folder is used; "WORKDIR=" with nothing after it does the same.
				if (s.startsWith("WORKDIR")) {
					int n = s0.indexOf("=");
					dir = s0.substring(n + 1).trim();
				}
				File f1 = null;
				if (dir.isEmpty()) {
					f1 = new File(System.getProperty("user.dir"));
				} else {
					f1 = new File(dir);
				}

				dir = f1.getAbsolutePath();
				if (!f1.exists()) {
					System.out.println("Error: dir=" + dir + " does not exist!");
					return;
				}
				// A WORKDIR or CURRDIR option overrides the output folder given as the second
				// argument.
				AlphaControl.workdir = dir;
				outputDir = dir; //default output directory
			} else {
				// Any other option ends the run with no report, except one containing HELP or
				// USAGE, which prints usage instead.
				if (s.contains("HELP") || s.contains("USAGE")) {
					System.out.println(run.usage());
					return;
				}
				System.out.println("Error: invalid argument: " + s0);
				return;
			}
		}

		// outputDir is empty only when neither a file nor WORKDIR/CURRDIR was given, and then
		// nothing is saved; inputDir is non-empty only when a file was given.
		if (!outputDir.isEmpty()) {
			if (!inputDir.isEmpty())
				Setup.filedir = inputDir; //input file dir
			Setup.outdir = outputDir;
			Setup.save();
		}

		if (openGUI) {
			startUI();
		} else {
			run.loadENSDFFile(inputfilePath);
			run.runAlphaCalculator();
		}
	}
}
