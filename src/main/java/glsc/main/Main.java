/*
 * With no arguments the Swing window opens; otherwise runByCommand reads an ENSDF file path, an
 * optional output folder and dash options, then runs the fit and GABS on that file. Setup and the
 * LaTeX translator are loaded first, so both paths start with saved folders and a ready
 * translator. The options change GLSCControl.errorLimit and workdir, and the chosen folders are
 * saved back through Setup before anything runs. A first argument that starts with '-' is taken as
 * an option, and the window opens after the options are read.
 */
package glsc.main;

import ensdfparser.nds.latex.Translator;
import ensdfparser.nds.util.Str;

import glsc.base.EnsdfWrapGTOL;
import glsc.base.GLSCControl;
import glsc.base.GTOL;
import glsc.ui.MasterFrame;

import java.io.File;

import javax.swing.UIManager;

/**
 * Opens the window with no argument, else runs on the ENSDF file given.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		Setup.load();
		Translator.init();

		if (args.length == 0)
			startUI();
		else
			runByCommand(args);
	}

	public static void startUI() throws Exception {
		// startUI is public and can be called without main, so it sets up the translator itself
		// when that has not been done yet.
		if (!Translator.hasInit())
			Translator.init();

		try {
			// If Nimbus cannot be loaded by class name, the installed look-and-feels are tried
			// instead; any failure there is ignored and Swing keeps its current look.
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
		frame.setTitle(GLSCControl.title);
		frame.setVisible(true);
		frame.setResizable(false);
	}

	public static void runByCommand(String[] args) throws Exception {
		boolean openGUI = false;
		Run run = new Run();
		run.setRedirectOutputToFile(false);
		System.out.println("Start running GLSC(args): for usage, run with -USAGE argument");
		if (args.length == 0) {
			System.out.println("Error: no ENSDF file path is given!");
			return;
		}

		// Upper-cased so that -help, -Help and -USAGE all match; this check only applies when
		// there is a single argument.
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
		// No input file is given here, so count stays 0 and the option loop reads every argument
		// from index 0.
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
			// Output goes to the input file's folder unless a second argument or WORKDIR/CURRDIR
			// says otherwise.
			File parentFile = f.getAbsoluteFile().getParentFile();
			if (parentFile == null)
				inputDir = ".";
			else
				inputDir = parentFile.getAbsolutePath();
			outputDir = inputDir;

			// A second argument counts as the output folder only when it is non-blank and does not
			// start with '-'. For "a.ens out -ERRORLIMIT=25", out becomes the folder and count=2,
			// so option parsing starts at index 2.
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

		// Arguments without a leading '-' are skipped without a message, and every leading dash is
		// removed, so "--currdir" and "-CURRDIR" work the same way. s0 keeps the original case for
		// paths.
		for (int i = count; i < args.length; i++) {
			s = args[i].trim();
			if (s.isEmpty() || s.charAt(0) != '-')
				continue;
			while (s.length() > 0 && s.charAt(0) == '-')
				s = s.substring(1);
			s = s.trim();
			if (s.length() == 0)
				continue;
			String s0 = s;
			s = s.toUpperCase();

			if (s.startsWith("ERRORLIMIT=")) {
				String limitS = s.substring(s.indexOf("=") + 1).trim();
				// "-ERRORLIMIT=25" sets the rounding limit to 25; a value that is not an integer
				// keeps the current limit and prints a warning.
				if (Str.isInteger(limitS))
					GLSCControl.errorLimit = Integer.parseInt(limitS);
				else
					System.out.println("Warning: wrong uncertainty limit setting! Default value (" + GLSCControl.errorLimit + ") will be used.");
			} else if (s.startsWith("WORKDIR=") || s.startsWith("CURR")) {
				// The path is taken from s0 so its case is kept. CURR… or an empty WORKDIR= falls
				// back to user.dir. A folder that does not exist stops the whole run.
				String dir = "";
				if (s.startsWith("WORKDIR"))
					dir = s0.substring(s0.indexOf("=") + 1).trim();
				File f1 = new File(dir.isEmpty() ? System.getProperty("user.dir") : dir);
				dir = f1.getAbsolutePath();
				if (!f1.exists()) {
					System.out.println("Error: dir=" + dir + " does not exist!");
					return;
				}
				GLSCControl.workdir = dir;
				outputDir = dir;
			} else {
				// Any other option ends the run: usage is printed if it mentions HELP or USAGE,
				// otherwise an error.
				if (s.contains("HELP") || s.contains("USAGE")) {
					System.out.println(run.usage());
					return;
				}
				System.out.println("Error: invalid argument: " + s0);
				return;
			}
		}

		// outputDir is empty only when there is no input file and no WORKDIR/CURRDIR; in that case
		// nothing is saved to Setup.
		if (!outputDir.isEmpty()) {
			if (!inputDir.isEmpty())
				Setup.filedir = inputDir;
			Setup.outdir = outputDir;
			Setup.save();
		}

		if (openGUI) {
			startUI();
		} else {
			// as MasterFrame.runGLSC() does
			run.loadENSDFFile(inputfilePath);
			GTOL gtol = run.getGTOL();
			gtol.setErrorLimit(GLSCControl.errorLimit);
			if (gtol.nENSDF() == 1) {
				gtol.initGABS();
				// No field holds a typed sum here, so GABS takes it from NB and says so.
				gtol.ensdfWrapsV().get(0).setSumIntensityForNorm(null);
			}
			gtol.resetQueGamIntensity();
			// Records the resetQueRI setting that was in force when the "?" intensities were reset
			// just above.
			GLSCControl.hasResetQueRI = GLSCControl.resetQueRI;
			for (EnsdfWrapGTOL ensWrap : gtol.ensdfWrapsV()) {
				ensWrap.restoreInitialFixedLevels();
				ensWrap.checkTerminalLevels();
			}
			// Cleared so that runGLSC does the level fit before GABS instead of skipping it.
			GLSCControl.runGABSOnly = false;
			gtol.makeDefaultDEGRules();
			run.runGLSC();
		}
	}
}
