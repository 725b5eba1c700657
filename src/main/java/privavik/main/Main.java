package privavik.main;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.latex.Translator;
import ensdfparser.nds.util.Str;

import privavik.ensdf.DataControl;
import privavik.ui.MasterFrame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.UIManager;

/**
 * The Main class to launch the GUI whenn there is no command-line argument, 
 * otherwise it parse the command-line input and  convert 1) XLS->ENS; 2) ENS->XLS.
 * The latter takes one or two command-line parameters.
 * The first parameter is path of input file and it may be ENS or XLS.
 * The second optional parameter is path of output file and is only needed 
 * when 1st parameter is XLS. If second parameter is not given, the output
 * will be written in a default file outfile.ens in the same directory 
 * where XLS exists
 * 
 *  
 */
public class Main {
	
	public static void main(String[] args) throws Exception {		
		Setup.load();
		Translator.init();
		
		if (args.length == 0) {//Launch GUI only when there is no args
			startUI();
			
		} else {//when args.length > 0
			
			runByCommand(args);			
		}
	}
	
	public static void startUI() throws IOException
	{
		// Checked again because startUI is public and can be called without main's init.
		if (!Translator.hasInit()) {
            Translator.init();
        }

		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception ex) {
			try{
				// Ends on Nimbus if it is installed. Otherwise each non-Nimbus entry sets the
				// system look, so that is the one left.
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
	                if ("Nimbus".equals(info.getName())) {
	                    UIManager.setLookAndFeel(info.getClassName());
	                    break;
	                }
	                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	            }
			}
			catch (Exception e) {
				// the LookAndFeel is not found.
			}
		}
		
		MasterFrame frame = new MasterFrame();
		// This version text is not taken from DataControl.version, so changing one leaves the
		// other as it is.
		frame.setTitle(" Excel and ENSDF converter (version 11/11/2025)");
		frame.setVisible(true);
		frame.setResizable(false);		
	}
	
	public static void runByCommand(String[] args) throws Exception {
		boolean isENSDF = false;
		boolean isExcel = false;
		
		Run run = new Run();
		run.setRedirectOutputToFile(false);
		DataControl control = new DataControl();
		
		System.out.println("---------------------------------------------------------------------------");
		System.out.println(run.version());
		System.out.println("Start running PrivaVik (args): for usage, run with -USAGE argument");
		// Cannot happen from main, which starts the GUI when there are no arguments, but
		// runByCommand is public.
		if (args.length == 0) {
			System.out.println("Error: no path of input file is given!");;
			return;
		}
		
		String s = args[0].toUpperCase();
		// Help is given only when it is the sole argument. The test is a case-free substring
		// match.
		if ((args.length == 1) && 
			(s.contains("-HELP") || s.contains("-USAGE"))) {
			System.out.println(run.usage());
			return;
		}
		
		int i = 0;
		boolean openGUI = false;
		String inputDir = "";
		String outputDir = "";
		
		String infilename = "";
		String infilepath = "";
		String outfilename = "";
		String outfilepath = "";
		
		//-----------------------------------------------------------
		//p1: check 1st parameter: should be Excel file or ENSDF file
		//-----------------------------------------------------------
		int count = 0;
		File f = null;
		// A leading '-' means there is no input file. f stays null and count stays 0, so the
		// option loop below reads args[0] too, and the GUI opens after the options are applied.
		if (args[0].charAt(0) == '-') { 
			System.out.println("No input ENSDF file is specified! The GUI will open\n");
		    openGUI = true;
		} else { 
			f = new File(args[0]);
			if (!f.exists()) {
				System.out.println("Error: input file does not exist or wrong file path:\n");
				System.out.println("  " + f.getAbsolutePath());
				return;
			}
			count++; 
			File parentFile = f.getAbsoluteFile().getParentFile();
			if (parentFile == null) {
				inputDir = ".";
			} else {
				inputDir = parentFile.getAbsolutePath();
			}
			outputDir = inputDir;
			
			infilepath = f.getAbsolutePath();
			infilename = f.getName();
			// Any name containing ".xls", e.g. a.xlsx, counts as Excel; every other file is read
			// as ENSDF.
			if (infilename.contains(".xls")) {
				isExcel = true;
				isENSDF = false;
			} else {
				isENSDF = true;
				isExcel = false;
			}
			outputDir = inputDir;

			//------------------------------------------------------------
			// p2: read second parameter: can be outputFile or first command line flag
			// The second parameter without - in front is intepreted as output file which is optional
			//------------------------------------------------------------
			if ((args.length > 1) && !args[1].trim().isEmpty() && ((args[1].trim().charAt(0) != '-'))) {
				// A second argument without a leading '-' is the output. It may be a file or an
				// existing folder.
				outfilename = args[1];
				count++;
				File fout = new File(outfilename);
				
				File parentDir = fout.getAbsoluteFile().getParentFile();
				if (parentDir != null) {
					outputDir = parentDir.getAbsolutePath();
					outfilename = fout.getName();
				}
				outfilepath = fout.getAbsolutePath();
				// an existing folder is the output folder, and the output keeps its default name
				if (fout.isDirectory()) { outputDir = outfilepath; outfilename = ""; }
			}
			
			//when output fullpath is not given
			if (outfilename.length() == 0) {
				// Default names depend on the direction: "/data/a.xls" gives "/data/outfile.ens",
				// and an ENSDF input gives output.xls in its own folder.
				String dirSeparator = run.dirSeparator(); 
				if (isExcel) outfilename = "outfile.ens"; else outfilename = "output.xls";
				outfilepath = outputDir + dirSeparator + outfilename; 
			}
		}
		
	    //---------------------------------------------------------------------------	
		//p3: other arguments, first remove leading - and then check if the rest is in DataControl 
		//map = dict of additional arguments stored in a map  arg=value
		//---------------------------------------------------------------------------
		String headerSheetName =""; 
		String dataSheetName = ""; 
		HashMap<String, String> argsMap = new HashMap<>();
		// Starts after the positional arguments. Later arguments without a leading '-' are
		// ignored.
		for (i = count; i < args.length; i++) {
			s = args[i].trim();

			if (s.startsWith("-")) {
			      // All leading dashes are dropped, so "--ERRORLIMIT=5" becomes key ERRORLIMIT
			      // with value 5. Only the text between the first and second '=' is kept, and
			      // "KEY=" gives "".
			      while (s.length() > 0 && s.charAt(0) == '-') {
			    	  s = s.substring(1);
			      }
			      
			      s = s.trim();
			      if (s.length() > 0) {
			    	  String[] parts = Str.trimArray(s.split("="));
			    	  if (parts.length > 1)
			    		  argsMap.put(parts[0], parts[1]);
			    	  else 
			    		  argsMap.put(parts[0], "");
			      }				
			}
		}
		  
		// when running with command line options, read the Header sheet always 
		if (isExcel) {
			//----- prepare run ----------------------------
			
			//get and remove HEADERSHEET settings
			String[] keys = {"HEADERSHEET"};
			// The key is looked up in this exact case before keys are upper-cased below, so
			// -headersheet=X is not seen here and is later rejected as invalid. For ENSDF input
			// HEADERSHEET is never removed, so it is rejected too.
			for (String k : keys) {
				s = k;
				try {
				  headerSheetName = argsMap.get(s);
				  // An absent key gives null, so isEmpty throws and the catch uses "Header", as
				  // for an empty value.
				  if (headerSheetName.isEmpty()) {
				    headerSheetName = "Header";
				  }
				  argsMap.remove(s);
				} catch (Exception e) {
					headerSheetName = "Header";
				}
			}
		    // The header is read into control before the options loop, so command-line settings
		    // override those from the Header sheet.
		    run.loadExcel(infilepath);
			run.initializeControlFromExcelHeader(control, headerSheetName);
		}
		
		
		//---- update control from command line settings
		for (String k : argsMap.keySet()) {
			s = k;
		    String v = argsMap.get(k);
			
		    // HashMap order is unspecified, so when both -LOWERCASE and -UPPERCASE are given,
		    // which one wins is not fixed.
		    k = k.toUpperCase();
		    // DATASHEET must begin the key, while the case and uncertainty options below match
		    // anywhere in it.
		    if (k.indexOf("DATASHEET") == 0) {
		    	if (v.length() > 0) {
		    		dataSheetName = v;
		    	}	    	
		    }
		    else if (k.indexOf("LOWERCASE") >= 0)  {
		    	control.setLowerCase(true);
		    }
		    else if (k.indexOf("UPPERCASE") >= 0)  {
		    	control.setLowerCase(false);
		    }
		    else if (k.indexOf("REALUNC") >= 0)  {
		    	control.setRealUncForAll(true);
		    	control.setENSDFUncForAll(false);
		    }
		    else if (k.indexOf("ENSDFUNC") >= 0)  {
		    	control.setRealUncForAll(false);
		    	control.setENSDFUncForAll(true);
		    }
		    else if (k.equals("ERRORLIMIT")) {
		    	if (v.length() > 0) {
		    		int limit;
		    		try {
		    			limit = Integer.parseInt(v);
				    	control.setErrorLimit(limit);
				    	// Also sets the static limit shared by all DataControl objects, not only
				    	// this control.
				    	DataControl.errorLimit = limit;
		    		} catch (Exception e) {
		    			// On a non-numeric value, control keeps the limit it got from the header
		    			// or from reset().
		    			System.out.println("Warning: wrong uncertainty limit setting! Default value (" + control.errorLimit() + ") will be used.");
		    		}	
		    	} 
		    }
		    else if (k.equals("EPMETHOD")) {
		    	//EPMETHOD= TaylorApproimation, NormalMC, MaxMC, MinMC
		    	if (v.length() > 0) {
		    		try {
		    			// Only the prefixes below are acted on. Any other value is ignored without
		    			// a message, and the MC method cannot be chosen here.
		    			v = v.toUpperCase().trim();
		    			if (v.startsWith("NORM") || v.startsWith("TAYLOR") ) {
		    				control.isUseNormEP = true;
		    				control.isUseMaxMinEP = false;
		    				control.isUseMCEP = false;
		    				SDS2XDX.setIsUseNormEPByDefault(true);
		    			} else if (v.startsWith("MAX") || v.startsWith("MIN") || v.startsWith("EXETREME")) {
		    				control.isUseMaxMinEP = true;
		    				control.isUseMCEP = false;
		    				control.isUseNormEP = false;
		    				SDS2XDX.setIsUseMaxMinEPByDefault(true);
		    			}
		    		} catch (Exception e) { }	
		    	} 
		    }
		    else if ((k.startsWith("WORKDIR")) || (k.startsWith("CURR"))) {
		    	// A CURR... key takes the current working directory, and WORKDIR with no value
		    	// does the same. A folder that does not exist stops the run.
		    	String dir = "";
				if (k.startsWith("WORKDIR")) {
			        // the value after "=" is already split off into v
			        dir = v.trim();				        
				} 
				File f1 = null;
				if (dir.isEmpty()) {
					f1 = new File(System.getProperty("user.dir"));
				} else {
					f1 = new File(dir);
				}
				dir = f1.getAbsolutePath();
				if (!f1.exists()) {
					System.out.println("Error: dir=" + dir + " does "+
							"not exist!");
					return;
				}
				outputDir = dir;
				// Only the output file name is kept; any folder given with the second argument is
				// replaced.
				outfilepath = dir + run.dirSeparator() + outfilename;
		    }
		    else { //invlaid argument
		    	// The first unknown key ends the run before any conversion, even though an Excel
		    	// header has already been loaded.
		    	if (k.contains("HELP") || k.contains("USAGE")) {
		    		System.out.println(run.usage());
		    		return;
		    	} else {
		    		System.out.println("Error: invalid argument: " + s);
		    		return;
		    	}
		    }
		}
		
		//runtime setting for run	    	          		  
		File dir = new File(outputDir);
		// The folder is created only when an input file was given.
		if (!dir.exists() && f != null) {
			System.out.println("Warning: output path does not exist and will be created.:");
			System.out.println("  " + dir.getAbsolutePath());
			System.out.flush();
			dir.mkdirs();
		}
		// Directories are stored only when an output folder is known. With no input file,
		// outputDir is still empty here unless WORKDIR or CURR set it.
		if (!outputDir.isEmpty()) {
			if (!inputDir.isEmpty())
				Setup.filedir = inputDir;
			Setup.outdir = outputDir;
			Setup.save();
		}
		run.setOutputDir(outputDir);
		
		if (openGUI) {
			// control is not passed to the GUI.
			Main.startUI();
			return;
		}
		
		ArrayList<String> list = new ArrayList<>();		
		list.addAll(Str.readFile(f));
		
		
	    
	    if (isExcel) {
	    	// read data from Header to Data sheets
	    	run.getXLS2ENS().resetENSDF();
	    	run.getXLS2ENS().setHeaderSheetName(headerSheetName);
			run.getXLS2ENS().readHeaderSheet(headerSheetName);
			run.getXLS2ENS().setControl(control);
			// The data sheet name is set only when given; otherwise readDataSheet receives an
			// empty name.
			if (!dataSheetName.isEmpty()) {
				run.getXLS2ENS().setDataSheetName(dataSheetName);
			}
			run.getXLS2ENS().readDataSheet(dataSheetName);
			// These messages only inform the user. The settings themselves were already applied to
			// control above.
			if (control.isRealUncForAll()) {
				run.printMessage("All uncertainties will be read in format=real and\n"
						+"format settings in Header sheet will be overwritten.\n");
		
		    } else if (control.isMixedUncFormat()) {
			    run.printMessage("Uncertainties will be read in format=real if there\n"
					+"is decimal point otherise format=ENSDF.\n");
			
			} 
	    	run.convertToENSDF(outfilepath);	    	
			
		} else if (isENSDF) {
			run.convertENSDF2Excel(infilepath, outfilepath);
		}
	}
}
