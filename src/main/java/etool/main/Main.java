package etool.main;

import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.latex.Translator;
import ensdfparser.nds.util.Str;

import etool.ui.MasterFrame;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * Starts the toolkit for ENSDF evaluation; either a GUI, or
 * run with input/output file paths, or run any other specific tools in the
 * toolkit package.
 * 
 */
public class Main {
	/**
	 * Starts a GUI or runs by arguments: use command: java -jar EvaluationTool.jar -help
	 * to get help
	 *
	 * @param args
	 * @throws Exception
	 */
	public static void main(final String[] args) throws Exception {
		// load settings
		Setup.load();
		// Settings are loaded and the translator initialised before either path, so the GUI and
		// the command-line run both start from the saved output and input folders.
		Translator.init();

		// Any argument at all, even a lone option, takes the command-line path; that path can
		// still open the GUI when the first argument starts with '-'.
		if (args.length == 0) {
			// no arguments; then open GUI
			startUI();
		} else {
			// run by arguments
			runByCommand(args);
		}
	}

	public static void startUI() throws Exception {
		// start the program (using Nimbus look-and-feel if available)
		try {
			// If this class name cannot be loaded, the installed look-and-feels are searched by
			// name instead.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (final Exception e) {
			try {
				// Each entry that is not Nimbus sets the system look-and-feel, so the system one
				// stays in place only when Nimbus is not installed.
				for (final javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
					if ("Nimbus".equals(info.getName())) {
						javax.swing.UIManager.setLookAndFeel(info.getClassName());
						break;
					} else {
						// use default System look and feel
						UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
					}
				}
			} catch (Exception ex) {
				// keep current look and feel
			}

		}

		// start the GUI
		final MasterFrame frame = new MasterFrame();
		// This title text is repeated in Run.title(); change both together.
		frame.setTitle("** Toolkit for ENSDF evaluation (update 11/11/2025) **\n");
		frame.setVisible(true);
		frame.setResizable(true);
	}

	/**
	 * Runs by command arguments
	 * 
	 * @param args
	 * @throws Exception
	 */
	static void runByCommand(final String[] args) throws Exception {
		// run by command arguments
		// arguments: filePath outDir [-options]
		// options: -errorLimit=val -code=NDS;RULER

		final Run run = new Run();
		run.setRedirectOutputToFile(false);
		System.out.println("Start runing EvaluationTool(args): for usage, run with -USAGE argument");

		// Reached only through a direct call, since main sends an empty array to the GUI.
		if (args.length == 0) {
			System.out.println("Error: no ENSDF file path is given!");
			return;
		}

		String s = args[0].toUpperCase();
		// Help is printed here only when it is the single argument; with more arguments it is
		// handled in the option loop.
		if (args.length == 1 && (s.contains("-HELP") || s.contains("-USAGE"))) {
			System.out.println(run.usage());
			return;
		}

		boolean openGUI = false;
		boolean runUserSelected = false;
		String outputDir = "";
		String inputDir = "";
		String inputfilePath = "";
		// Counts the positional arguments used (input file, then output folder), so option parsing
		// starts after them.
		int count = 0;
		MassChain data = null;

		// A leading '-' means no input file was given; options are still parsed, and the GUI or a
		// single chosen code is opened afterwards.
		if (args[0].charAt(0) == '-') {
			System.out.println("No input ENSDF file is specified! The GUI will open\n");
			openGUI = true;
		} else {
			// check file is valid
			final File f = new File(args[0]);
			if (f.exists() == false) {
				System.out.println("Error: ENSDF file does not exist or wrong file path:");
				System.out.println(" " + f.getAbsolutePath());
				return;
			}
			
			inputfilePath = args[0];
			count++;
			// A relative path with no folder part has no parent until it is made absolute; the
			// null check is still kept and falls back to ".".
			final File parentFile = f.getAbsoluteFile().getParentFile();
			if (parentFile == null) {
				inputDir = ".";
			} else {
				inputDir = parentFile.getAbsolutePath();
			}

			// Output goes next to the input file unless a second positional argument or
			// WORKDIR/CURRDIR overrides it.
			outputDir = inputDir;
			
			data = new MassChain();
			data.load(f);
			
			final Vector<File> filesV = new Vector<File>();
			filesV.add(f);
			// Run.checkRunCodes(ENSDF) reads this list and offers PrivaVik only when it holds
			// exactly one file.
			run.setFilesV(filesV);

			// given output dir
			if (args.length > 1 && !args[1].trim().isEmpty() && args[1].trim().charAt(0) != '-') {
				outputDir = args[1];
				final File fout = new File(outputDir);
				if (!fout.exists()) {
					System.out.println("Warning: output path does not exist and will be created.:");
					System.out.println("  " + fout.getAbsolutePath());
					System.out.flush();
					// mkdirs also makes the missing parent folders.
					fout.mkdirs();
				}

				count++;
			}
		}

		// check option arguments
		int n;
		int i;
		final Vector<String> userCodeNamesV = new Vector<String>();
		// EToolControl's initializer sets the shared errorLimit; it runs before the options are
		// parsed, so that -ERRORLIMIT= keeps the value given.
		Class.forName(EToolControl.class.getName());

		for (i=count; i<args.length; i++) {
			s = args[i].trim();
			// Empty arguments and those without a leading '-' are skipped, so extra positional
			// arguments are ignored quietly.
			if (s.isEmpty() || s.charAt(0) != '-') {
				continue;
			}

			// Any number of leading dashes is allowed, so "--code=x" works like "-code=x".
			while (s.length()>0 && s.charAt(0) == '-') {
				s = s.substring(1);
			}

			s = s.trim();
			if (s.length() == 0) {
				continue;
			}

			// get option
			final String original = s;
			s = s.toUpperCase();
			if (s.startsWith("ERRORLIMIT=")) {
				// uncertainty limit
				n = s.indexOf("=");
				final String limitS = s.substring(n+1).trim();
				if (Str.isInteger(limitS)) {
					EToolControl.errorLimit = Integer.parseInt(limitS);
				} else {
					System.out.println("Warning: wrong uncertainty limit setting! Default value (" + EToolControl.errorLimit + ") will be used.");
				}
			} else if (s.startsWith("WORKDIR=") || s.startsWith("CURR")) {
				// set working directory
				String dir = "";
				if (s.startsWith("WORKDIR")) {
					n = original.indexOf("=");
					dir = original.substring(n+1).trim();
				}
				
				File workDirFile = null;
				if (dir.isEmpty()) {
					workDirFile = new File(System.getProperty("user.dir"));
				} else {
					workDirFile = new File(dir);
				}
				
				dir = workDirFile.getAbsolutePath();
				if (workDirFile.exists() == false) {
					System.out.println("Error: dir=" + dir + " does not exist!");
					// An invalid working folder ends the whole run, unlike a bad error limit,
					// which only gives a warning.
					return;
				}

				EToolControl.workdir = dir;
				outputDir = dir;
			} else if (s.startsWith("CODE=")) {
				// A later CODE= option replaces the names from an earlier one instead of adding to
				// them.
				userCodeNamesV.clear();
				n = original.indexOf("=");
				final String names = s.substring(n+1).trim();
				// Empty names from repeated or trailing ';' are dropped, e.g. "NDS;;GLSC;" gives
				// two names.
				final String[] nameArray = names.split("[;]+");
				for (int j=0; j<nameArray.length; j++) {
					final String name = nameArray[j].trim().toUpperCase();
					if (name.isEmpty()) {
						continue;
					}
					
					// Names are mapped to the fixed code names used by Run.checkRunCodes and
					// EToolControl.getStarter; they must match those strings exactly.
					if (name.equals("NDS") || name.equals("JAVA-NDS") || name.equals("JAVA_NDS")) {
						userCodeNamesV.add("Java_NDS");
					} else if (name.startsWith("RUL") || name.equals("JAVA-RULER") || name.equals("JAVA_RULER")) {
						userCodeNamesV.add("Java_RULER");
					} else if (name.startsWith("CON") || name.equals("CONSISTENCY-CHECK")
							|| name.equals("CONSISTENCYCHECK") || name.equals("CONSISTENCY_CHECK")) {
						userCodeNamesV.add("ConsistencyCheck");
					} else if (name.startsWith("GLS") || name.equals("GLSC")) {
						userCodeNamesV.add("GLSC");
					} else if (name.startsWith("KEY") 
							|| name.equals("KEYNUMBER-CHECK") || name.equals("KEYNUMBERCHECK") || name.equals("KEYNUMBER_CHECK")) {
						userCodeNamesV.add("KeynumberCheck");
					} else if (name.startsWith("FOR") 
							|| name.equals("FORMAT-CHECK") || name.equals("FORMATCHECK") || name.equals("FORMAT_CHECK")) {
						userCodeNamesV.add("FormatCheck");
					} else if (name.equals("EXE") || name.equals("PRIVAVIK") || name.startsWith("E2X")) {
						userCodeNamesV.add("PrivaVik");
					} else if (name.equals("RAD") || name.equals("RADIATIONREPORT") || name.startsWith("RADIATION-REPORT") || name.equals("RADIATION_REPORT")) {
						userCodeNamesV.add("RadiationReport");
					} else if (name.equals("ALP") || name.equals("TORRABEX")) {
						userCodeNamesV.add("TorraBex");
					} else if (name.equals("AME")) {
						userCodeNamesV.add("AME_viewer");
					} else {
						System.out.println(" ** incorrect code name=" + name + " ignored");
						continue;
					}
				}
				
				// Unknown names are dropped one by one; if none is left, the default selection
				// from checkRunCodes is used.
				if (names.length() > 0 && userCodeNamesV.size() == 0) {
					System.out.println(" ** No correct name has been specified; defacult codes will be selected");
				}
				
			} else if (s.contains("HELP") || s.contains("USAGE")) {
				System.out.println(run.usage());
				return;
			} else {
				System.out.println("Error: invalid argument: " + original);
				return;
			}
		}
		
		
		final File dir = new File(outputDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		
		// With no input file and no WORKDIR/CURRDIR, outputDir stays empty and the saved settings
		// are kept; with no input file the saved input folder is kept.
		if (!outputDir.isEmpty()) {
			if (!inputDir.isEmpty()) Setup.filedir = inputDir;
			Setup.outdir = outputDir;
			Setup.save(); //save settings
		}
		
		if (openGUI == false) {
			// An input file with no dataset runs no code.
			final String mDir = data.nENSDF() == 0 ? Setup.outdir : Setup.outdir + File.separator + Integer.toString(data.getENSDF(0).nucleus().A());
			final List<Vector<String>> codeGroupList = run.checkRunCodes(data);
			if (codeGroupList == null || codeGroupList.isEmpty()) return;
			
			final Vector<String> codeNamesV = codeGroupList.get(0);
			// Index 1 exists because checkRunCodes returns either null or a two-element list.
			final Vector<String> excludedList = codeGroupList.get(1);
			
		    // Run all codes, or only selected codes by using the run arguments
		    boolean hasRun = false;
		    
		    final Vector<String> runCodeNamesV = new Vector<String>();
		    for (final String codeName : codeNamesV) {
		    	if (excludedList.contains(codeName)) continue;
		    	runCodeNamesV.add(codeName);
		    }
		    
		    if (userCodeNamesV.size() > 0) {
			    // Goes backward so removals do not shift the elements not yet visited.
			    for (int j=runCodeNamesV.size()-1; j>=0; j--) {
			    	final String name = runCodeNamesV.get(j);
			    	if (userCodeNamesV.contains(name) == false) {
			    		runCodeNamesV.remove(name);
			    	}
			    }
		    }
		    
		    if (runCodeNamesV.size() > 0) {
			    // Fewer runnable codes than requested means some requested codes do not apply to
			    // the data.
			    if (runCodeNamesV.size() < userCodeNamesV.size()) {
			    	run.printMessage("*** only following code(s) will be run: ");
			    } else {
			    	run.printMessage("*** following code(s) will be run: ");
			    }
	    		
			    for (final String name : runCodeNamesV) {
			    	run.printMessage("    --> " + name);
			    }
	    		
	    		run.printMessage("");
		    } else if (userCodeNamesV.size() > 0) {
		    	run.printMessage("*** Specified code(s) not applicable to the input dataset");
		    }
		    
		    final String errorLimitS = "-ERRORLIMIT=" + EToolControl.errorLimit;
		    // Every code gets the same input path, output folder and error limit as its
		    // command-line arguments.
		    final String[] codeArgs = {inputfilePath, Setup.outdir, errorLimitS};
		    
			for (final String codeName : runCodeNamesV) {
				final etool.main.CodeStarter cs = EToolControl.getStarter(codeName);
				run.printMessageAsIs("*** Running " + codeName + " ...");
				cs.run(codeArgs);
				hasRun = true;
				run.printMessage("*** Done running " + codeName);
				run.printMessage("######################################\n");
			}
			
			if (hasRun) {
				run.printMessage("*** Done running all selected codes");
			} else {
				run.printMessage("*** No code has been run");
			}
			
		} else {
			// open GUI
			if (userCodeNamesV.size() == 1) {
				final String codeName = userCodeNamesV.get(0);
				final etool.main.CodeStarter cs = EToolControl.getStarter(codeName);
				run.printMessageAsIs("*** openning " + codeName + " ...");
				final String errorLimitS = "-ERRORLIMIT=" + EToolControl.errorLimit;
				final String[] codeArgs = {"-WORKDIR=" + Setup.outdir, errorLimitS};
				cs.run(codeArgs);

			} else {
				startUI();
			}
		}
	}
}
