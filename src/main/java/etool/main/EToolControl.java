/*
 * Registry and launcher for a set of separate evaluation tools, each known by one string key. One
 * run flag per key is read and written through string switches. A static initializer builds one
 * CodeStarter per tool and stores it in codeStarterMap under the same key, where getStarter finds
 * it. Each open loads that tool's setup from the working directory, replaces its directories with
 * the shared Setup.filedir and Setup.outdir, starts the tool, and then sets its windows to dispose
 * on close. makeDummyInputFile merges several dataset files into one file in the shared output
 * directory.
 */
package etool.main;

import ensdfparser.base.BaseControl;
import ensdfparser.nds.ensdf.EnsdfUtil;
import ensdfparser.nds.util.Str;

import formatcheck.ui.FormatCheckFrame;

import glsc.ui.MasterFrame;

import java.awt.Frame;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;

import belrifen.decay.RADControl;

public class EToolControl extends BaseControl {
	
	public static final String version = "11/11/2025";
	public static final String title = "** Toolkit for ENSDF evaluation (update 11/11/2025) **\n";
	public static final String name = "EvaluationTool";
	
	/**
	 * Three switches for how quenching energies are handled; the static block below turns on only
	 * the max/min mode.
	 */
	public static boolean isUseMaxMinEP;
	public static boolean isUseNormEP;
	public static boolean isUseMCEP;
	
	/* Settings */
	static {
    	/* common setting */
    	errorLimit = 35;
    	
		/* quenching energy */
		isUseMaxMinEP = true; // use max/min quenching energies
		isUseNormEP = false; // use normal quenching energy
		isUseMCEP = false; // use Monte-Carlo simulation of quenching energies
	}
	
	public static String dummyInputFilePath = "";
	
	/* flags telling which tools are to be run */
	public static boolean runGLSC = false;
	public static boolean runAME = false;
	public static boolean runTorraBex = false;
	public static boolean runConsistencyCheck = false;
	public static boolean runPrivaVik = false;
	public static boolean runFormatCheck = false;
	public static boolean runKeynumberCheck = false;
	public static boolean runJavaRuler = false;
	public static boolean runVelneTro = false;
	public static boolean runRadiationReport = false;
	
	/**
	 * Maps a tool key to its run flag; "Java_NDS" reads runVelneTro. Any unrecognised key yields
	 * false, and a null name throws NullPointerException because a switch on a String dereferences
	 * it.
	 */
	public static boolean isRunCode(String name)
	{
		switch(name)
		{
		case "AME_viewer": return runAME;
		case "TorraBex": return runTorraBex;
		case "GLSC": return runGLSC;
		case "ConsistencyCheck": return runConsistencyCheck;
		case "PrivaVik": return runPrivaVik;
		case "KeynumberCheck": return runKeynumberCheck;
		case "Java_RULER": return runJavaRuler;
		case "Java_NDS": return runVelneTro;
		case "RadiationReport": return runRadiationReport;
		case "FormatCheck": return runFormatCheck;
		}
		
		return false ;
	}
	
	/**
	 * Same mapping as isRunCode, but it returns the flag as the text "true" or "false". An
	 * unrecognised key gives an empty string, so callers can tell an unknown key apart from a
	 * false flag.
	 */
	public static String isRunCode_test(String name)
	{
		switch(name)
		{
		case "AME_viewer": return runAME+"";
		case "TorraBex": return runTorraBex+"";
		case "GLSC": return runGLSC+"";
		case "ConsistencyCheck": return runConsistencyCheck+"";
		case "PrivaVik": return runPrivaVik+"";
		case "KeynumberCheck": return runKeynumberCheck+"";
		case "Java_RULER": return runJavaRuler+"";
		case "Java_NDS": return runVelneTro+"";
		case "RadiationReport": return runRadiationReport+"";
		case "FormatCheck": return runFormatCheck+"";
		}
		
		return "";
	}
	
	/**
	 * Writes the flag that isRunCode reads for the same key; an unrecognised key changes nothing
	 * and reports no error.
	 */
	public static void setIsRunCode(String name, boolean b)
	{
		switch(name)
		{
		case "AME_viewer": runAME = b; break;
		case "TorraBex": runTorraBex=b; break;
		case "GLSC": runGLSC=b; break;
		case "ConsistencyCheck": runConsistencyCheck=b; break;
		case "PrivaVik": runPrivaVik=b; break;
		case "KeynumberCheck": runKeynumberCheck=b; break;
		case "Java_RULER": runJavaRuler=b; break;
		case "Java_NDS": runVelneTro=b; break;
		case "RadiationReport": runRadiationReport=b; break;
		case "FormatCheck": runFormatCheck=b; break;
		}
	}
	
	/**
	 * The ten keys here must be spelled exactly as in the three switch methods and the
	 * codeStarterMap registrations below; a new tool needs its key added in all of these places.
	 */
	public final static ArrayList<String> allCodeNamesV = new ArrayList<String> (Arrays.asList("AME_viewer","TorraBex","GLSC","ConsistencyCheck","PrivaVik","KeynumberCheck","Java_RULER","Java_NDS","RadiationReport","FormatCheck"));
	
	/**
	 * Each field is null until the static block below assigns it; code that reads these fields
	 * during class initialization before that block runs will see null.
	 */
	public static CodeStarter GLSC = null;
	public static CodeStarter AME = null;
	public static CodeStarter TorraBex = null;
	public static CodeStarter ConsistencyCheck = null;
	public static CodeStarter PrivaVik = null;
	public static CodeStarter FormatCheck = null;
	public static CodeStarter KeynumberCheck = null;
	public static CodeStarter JavaRuler = null;
	public static CodeStarter VelneTro = null;
	public static CodeStarter RadiationReport = null;

	/**
	 * Declared above the static block so it already exists when the block puts starters into it,
	 * because static initializers run in textual order.
	 */
	private static HashMap<String, CodeStarter> codeStarterMap = new HashMap<String, CodeStarter>();

	static
	{
		// The steps in open must stay in this order: the setup is loaded first, its directories
		// are then overridden with the shared ones, and only after the UI starts do the frames
		// exist for setDefaultCloseOperation to find. Any exception is printed and swallowed, so a
		// failed start returns normally.
		GLSC = new CodeStarter() {

			public void open() {
				try {
					glsc.main.Setup.load(System.getProperty("user.dir"));
					glsc.main.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					glsc.main.Main.startUI();
					setDefaultCloseOperation(MasterFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) { 
				try {
					glsc.main.Main.runByCommand(args); 
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			public String title()
			{
				return "** Java program for fitting gammas&calculating feedings (version 11/11/2025) **";
			}
		};
		// The map key matches the name used in allCodeNamesV and isRunCode.
		codeStarterMap.put("GLSC", GLSC);
		
		// Unlike the other tools, open here starts through ame.base.Main.run rather than startUI.
		AME = new CodeStarter() {

			public void open() {
				try {
					ame.base.Setup.load(System.getProperty("user.dir"));
					ame.base.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					ame.base.Main.run();
					setDefaultCloseOperation(ame.ui.MasterFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) {
			 
			}
			
			public String title()
			{
				return "** AME-NuBase viewer 11/11/2025**";
			}
		};
		// Registered as "AME_viewer", not "AME", to match the flag key.
		codeStarterMap.put("AME_viewer", AME);
		
		TorraBex = new CodeStarter() {

			public void open() {
				try {
					torrabex.main.Setup.load(System.getProperty("user.dir"));
					torrabex.main.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					torrabex.main.Main.startUI();
					setDefaultCloseOperation(torrabex.ui.MasterFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) { 
				try {
					torrabex.main.Main.runByCommand(args); 
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			public String title()
			{
				return "** Java program for calculating r0 and HF of alpha decay (update 11/11/2025) **";
			}

		};
		codeStarterMap.put("TorraBex", TorraBex);
		
		ConsistencyCheck = new CodeStarter() {
			
			public void open() {
				try {
					consistency.main.Setup.load(System.getProperty("user.dir"));
					consistency.main.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					consistency.main.Main.startUI();
					setDefaultCloseOperation(consistency.ui.MasterFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) { 
				try {
					consistency.main.Main.runByCommand(args); 
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			public String title()
			{
				return "** Program for checking ENSDF format and data consistency (update 11/11/2025) **";
			}

		}; 
        codeStarterMap.put("ConsistencyCheck", ConsistencyCheck);
        
		PrivaVik = new CodeStarter() {

			public void open() {
				try {
					privavik.main.Setup.load(System.getProperty("user.dir"));
					privavik.main.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					privavik.main.Main.startUI();
					setDefaultCloseOperation(privavik.ui.MasterFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) { 
				try {
					privavik.main.Main.runByCommand(args); 
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			public String title()
			{
				return "*** Excel and ENSDF converter 11/11/2025**";
			}

		};
        codeStarterMap.put("PrivaVik", PrivaVik);
        
		FormatCheck = new CodeStarter() {
			
			public void open() {
				try {
					formatcheck.main.Setup.load(System.getProperty("user.dir"));
					formatcheck.main.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					formatcheck.main.Main.startUI();
					setDefaultCloseOperation(FormatCheckFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) { 
				try {
					formatcheck.main.Main.runByCommand(args); 
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			public String title()
			{
				return "** Program for checking ENSDF format (update 11/11/2025) **";
			}

		};
        codeStarterMap.put("FormatCheck", FormatCheck);

		KeynumberCheck = new CodeStarter() {
			
			public void open() {
				try {
					keynocheck.main.Setup.load(System.getProperty("user.dir"));
					keynocheck.main.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					keynocheck.main.Main.startUI();
					setDefaultCloseOperation(keynocheck.ui.MasterFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) { 
				try {
					keynocheck.main.Main.runByCommand(args); 
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			public String title()
			{
				return "Java program for checking keynumbers (update 11/11/2025)";
			}

		}; 
        codeStarterMap.put("KeynumberCheck", KeynumberCheck);

		JavaRuler = new CodeStarter() {
			
			public void open() {
				try {
					ruler.main.Setup.load(System.getProperty("user.dir"));
					ruler.main.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					ruler.main.Main.startUI();
					setDefaultCloseOperation(ruler.ui.MasterFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) { 
				try {
					ruler.main.Main.runByCommand(args); 
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			public String title()
			{
				return "**Calculation of BXLW in ENSDF datasets 11/11/2025**";
			}

		}; 
        // The key is "Java_RULER", while the field is JavaRuler.
        codeStarterMap.put("Java_RULER", JavaRuler);

		VelneTro = new CodeStarter() {
			
			public void open() {
				try {
					velnetro.main.Setup.load(System.getProperty("user.dir"));
					velnetro.main.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					velnetro.main.Main.startUI();
					setDefaultCloseOperation(velnetro.ui.MasterFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) { 
				try {
					velnetro.main.Main.runByCommand(args); 
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			public String title()
			{
				return "McMaster-MSU JAVA-NDS v3.0 (update 11/11/2025) for generating pdf output for ENSDF dataset";
			}

		}; 
        // The field VelneTro and the flag runVelneTro sit under the key "Java_NDS".
        codeStarterMap.put("Java_NDS", VelneTro);
        
        RadiationReport = new CodeStarter() {
			
			public void open() {
				try {
					belrifen.main.Setup.load(System.getProperty("user.dir"));
					belrifen.main.Setup.setUserDirs(Setup.filedir, Setup.outdir);
					belrifen.main.Main.startUI();
					setDefaultCloseOperation(belrifen.ui.MasterFrame.class.getName());
				} catch(Exception e) { e.printStackTrace(); }
			}

			public void run(String[] args) { 
				try {
					belrifen.main.Main.runByCommand(args); 
				} catch(Exception e) { e.printStackTrace(); }
			}
			
			public String title()
			{
				// The title comes from RADControl rather than a literal, so it tracks that class's
				// value.
				return RADControl.title;
			}

		}; 
        codeStarterMap.put("RadiationReport", RadiationReport);


	}

	/**
	 * The class is resolved by name, then getConstructor() requires a public no-argument
	 * constructor, or else NoSuchMethodException ends the call before any frame is touched. Every
	 * open frame of that class or a subclass gets DISPOSE_ON_CLOSE, so closing one tool window
	 * frees it without closing the others. A class that is not a JFrame causes a
	 * ClassCastException on the cast; it is caught and printed.
	 */
	public static void setDefaultCloseOperation(String className) {
		try {
			Class<?> frameClass = Class.forName(className);
			frameClass.getConstructor();
			JFrame f = null;
			Frame frames[] = Frame.getFrames();
			for(int i = 0; i < frames.length; i++)
				if(frameClass.isInstance(frames[i])) {
					f = (JFrame)frames[i];
					f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				}
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	/* get a code starter by name */
	public static CodeStarter getStarter(String name) {
		// HashMap.get returns null for an unknown key, and also for a null name, so callers must
		// check the result before calling open or run.
		try { return codeStarterMap.get(name); }
		catch(Exception e) { return null; }
	}
	
	/* create a dummy input file by merging datasets */
	public static String makeDummyInputFile(Vector<File> filesV)
	{
		try
		{
			// The file name is fixed, so each call overwrites the merged file from the previous
			// call in the same output directory.
			String outfilepath = Setup.outdir + Str.dirSeparator() + "dummy_merged.ens";
			// Opening the PrintWriter creates or truncates the file before merging starts. If
			// mergeDatasets throws, the file is left empty and the method returns an empty string
			// instead of a path.
			try (PrintWriter out = new PrintWriter(new File(outfilepath))) {
				Vector<String> linesV = EnsdfUtil.mergeDatasets(filesV);
				// The try-with-resources block closes, and so flushes, the writer before the path
				// is returned, so a caller that reads the file at once sees the whole content.
				Str.write(out, linesV);
			}
			return outfilepath;
		}
		catch(Exception e) { e.printStackTrace(); return ""; }
	}
	
}
