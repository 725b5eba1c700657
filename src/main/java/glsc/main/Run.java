/*
 * One GTOL holds the loaded datasets, and the GABS built on them is cached. Each load or clear
 * sets that cache back to null, so the next getGABS builds it again from the current datasets.
 * runGLSC fits the level energies, runs GABS if it is forced or any dataset qualifies, and writes
 * every dataset into GLSC_combined.out in Setup.outdir. Progress and errors go through the base
 * class's printMessage.
 */
package glsc.main;

import ensdfparser.base.BaseRun;
import ensdfparser.nds.util.Str;

import glsc.base.EnsdfWrapGTOL;
import glsc.base.GABS;
import glsc.base.GLSCControl;
import glsc.base.GTOL;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * Loads ENSDF files and runs the level-energy fit (GTOL) and, on decay datasets, GABS.
 */
public class Run extends BaseRun<JTextArea> {
	private final Vector<String> infileNamesV = new Vector<String>();
	private final GTOL gtol = new GTOL();
	private GABS gabs = null;
	private int nFiles = 0;

	public Run() {
		redirectToFile = false;
		redirectToMessenger = false;
		super.init();
	}

	/** Drops the loaded datasets (the file names stay for "reload last file"). */
	@Override
	public void clear() {
		// The datasets vector inside GTOL is emptied in place rather than replaced.
		gtol.ensdfWrapsV().clear();
		gabs = null;
		nFiles = 0;
	}

	public Vector<String> infileNamesV() { return infileNamesV; }

	public void loadENSDFFile(String path) throws Exception {
		loadENSDFLines(Str.readFile(new File(path)));
		// loadENSDFLines on its own leaves nFiles unchanged; callers that combine several files
		// set the count with setNFiles.
		nFiles = 1;
	}

	public void loadENSDFLines(Vector<String> lines) {
		gtol.load(lines);
		// The cached GABS was built on the earlier datasets, so it is dropped here.
		gabs = null;
		printMessage(gtol.nENSDF() + " dataset(s) loaded");
	}

	public void setNFiles(int n) { nFiles = n; }
	public GTOL getGTOL() { return gtol; }

	/** GABS on the loaded datasets, made at the first call after a load. */
	public GABS getGABS() {
		if (gabs == null) {
			// With no datasets an empty GABS is made. The entry length is copied from GTOL only
			// when GABS is created, so it must be rebuilt if that changes.
			gabs = gtol.nENSDF() > 0 ? new GABS(gtol.ensdfWrapsV()) : new GABS();
			gabs.setEntryLen(gtol.entryLen());
		}
		return gabs;
	}

	/**
	 * The fit on every dataset (unless runGABSOnly), then GABS where GLSCControl.isRunGABS or the
	 * force flag says, and then GLSC_combined.out: the datasets with the fitted level energies and
	 * GABS's NR, %IG and feedings.
	 */
	public void runGLSC() {
		Vector<EnsdfWrapGTOL> wraps = gtol.ensdfWrapsV();
		printMessage("Running GLSC on " + wraps.size() + " dataset(s) from " + nFiles + " file(s)");
		// When runGABSOnly is set the fit is skipped, and further down the GABS lines are written
		// without applyFit.
		if (!GLSCControl.runGABSOnly) {
			gtol.start();
			printMessage(gtol.getMessage());
		}
		// any starts from the force flag and is switched on by any single dataset that qualifies.
		// For example, three datasets with one qualifying decay still run GABS on all of them, but
		// only that one gets GABS lines in the file.
		boolean force = GLSCControl.forceRunGABSTemporary, any = force;
		for (EnsdfWrapGTOL w : wraps)
			any |= GLSCControl.isRunGABS(w.getENSDF());
		// Returns before GABS runs, so GLSC_combined.out is not written when GABS is not needed or
		// nothing is loaded.
		if (!any || wraps.isEmpty())
			return;
		GABS g = getGABS();
		g.start();
		printMessage(g.getMessage());
		String path = Setup.outdir + File.separator + "GLSC_combined.out";
		// The combined-output flag is set only while this file is written. It is cleared
		// afterwards even when writing fails, because the catch block does not rethrow.
		g.setIsCombinedOutput(true);
		try (PrintWriter out = new PrintWriter(path)) {
			for (EnsdfWrapGTOL w : wraps) {
				// A dataset gets GABS's rewritten lines when forced or when it qualifies,
				// otherwise its own lines. Fitted energies are then applied unless runGABSOnly is
				// set, and a blank line separates datasets.
				Vector<String> lines = force || GLSCControl.isRunGABS(w.getENSDF()) ? g.makeNewENSDFLines(w) : w.getENSDF().lines();
				Str.write(out, GLSCControl.runGABSOnly ? lines : gtol.applyFit(lines, w));
				out.println();
			}
			printMessage("Written: " + path);
		} catch (Exception e) {
			// An exception while opening or writing skips all remaining datasets; only this
			// message reports it.
			printMessage("Error: cannot write " + path);
		}
		g.setIsCombinedOutput(false);
	}

	public String usage() {
		String s = "";
		s += "--------------------------------------------------------------------------------------------\n";
		s += "To use GLSC in a command line:                                                              \n";
		s += "    java -cp EvaluationTool.jar glsc.main.Main PATH_TO_ENSDF_FILE [OUTPUT_FOLDER] [-OPTION ...]\n";
		s += " or java -cp EvaluationTool.jar glsc.main.Main to open the program                         \n";
		s += "                                                                                            \n";
		s += "It fits the level energies to the gamma energies (Java_GTOL.rpt, Java_GTOL.out) and, for     \n";
		s += "decay datasets, calculates NR, %IG and level feedings (Java_GABS.rpt, Java_GABS.out) and     \n";
		s += "writes both into GLSC_combined.out, all in the output folder (default: the input's folder).  \n";
		s += "                                                                                            \n";
		s += "-OPTION is one of:                                                                          \n";
		// The quoted default is fixed text and is not read from GLSCControl.errorLimit.
		s += "   -ERRORLIMIT=limit      : to set a different limit for rounding uncertainty, default=35   \n";
		s += "   -WORKDIR=path          : to set the working folder (output path) to be the given path    \n";
		s += "   -CURRDIR               : to set the working folder (output path) to be the current folder\n";
		s += "   -help                  : to print usage                                                  \n";
		s += "   -usage                 : same as -help                                                   \n";
		s += "--------------------------------------------------------------------------------------------\n";
		return s;
	}

	@Override
	public String title() { return GLSCControl.title; }

	@Override
	public String version() { return GLSCControl.version; }

	/**
	 * An empty path is returned, so no log file path is given to the base class.
	 */
	@Override
	public String getLogFilePath() { return ""; }

	@Override
	public void load(Vector<String> lines) { loadENSDFLines(lines); }

	@Override
	public String printDeclaration(String indent) { return gtol.printDeclaration(indent); }

	@Override
	public String name() { return "GLSC"; }

	@Override
	public String outdir() { return Setup.outdir; }
}
