/*
 * Holds one loaded set of alpha-decay datasets and turns it into a single text report. A load
 * replaces the calculator, so datasets from an earlier load are dropped. runAlphaCalculator then
 * works through each dataset, writes the report to Setup.outdir and echoes it through
 * printMessage. nFiles and the file-name list decide how the input is named in the report header,
 * and clear() resets all of this state.
 */
package torrabex.main;

import ensdfparser.base.BaseRun;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import torrabex.calc.AlphaCalculator;
import torrabex.calc.AlphaControl;
import torrabex.calc.AlphaEnsdfWrap;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * Loads the ENSDF files, runs the r0 and HF calculation and writes its report to Setup.outdir.
 */
public class Run extends BaseRun<JTextArea> {
	private static final String reportFileName = "TorraBex.rpt";

	private final Vector<String> infileNamesV = new Vector<>();
	private String infilePath = "";
	private int nFiles = 0;
	private AlphaCalculator alphaCalc = null;

	public Run() {
		// Both output flags are set before super.init() is called.
		redirectToFile = false;
		redirectToMessenger = false;
		super.init();
	}

	@Override
	public void clear() {
		infileNamesV.clear();
		infilePath = "";
		nFiles = 0;
		alphaCalc = null;
	}

	public Vector<String> infileNamesV() {
		return infileNamesV;
	}

	public void loadENSDFFile(String path) throws Exception {
		// The file is read before anything is replaced, so a read failure leaves the earlier
		// datasets and path in place.
		loadENSDFLines(Str.readFile(new File(path)));
		infilePath = path;
		nFiles = 1;
	}

	public void loadENSDFLines(Vector<String> lines) {
		// A new calculator is made each time, so loading never appends to earlier datasets.
		alphaCalc = new AlphaCalculator();
		alphaCalc.load(lines);
		printMessage("  " + alphaCalc.ensdfWrapsV().size() + " alpha-decay dataset(s) loaded");
	}

	public void setNFiles(int n) {
		nFiles = n;
	}

	public AlphaCalculator getAlphaCalculator() {
		return alphaCalc;
	}

	/** Calculates every loaded dataset (with the r0 typed in the window, if any) and writes the report. */
	public void runAlphaCalculator() throws Exception {
		// With no dataset loaded, nothing is written and an older report file stays as it was.
		if (alphaCalc == null || alphaCalc.ensdfWrapsV().isEmpty()) {
			printMessage("Error: no alpha-decay dataset is loaded");
			return;
		}
		StringBuilder sb = new StringBuilder(title() + "\n");
		// With more than one file, the names in infileNamesV are joined, e.g. "a.ens, b.ens";
		// otherwise the single path given to loadENSDFFile is shown.
		sb.append("input: " + (nFiles > 1 ? String.join(", ", infileNamesV) : infilePath) + "\n");
		for (AlphaEnsdfWrap w : alphaCalc.ensdfWrapsV()) {
			// the r0 typed in the window serves this run only; the dataset keeps its own
			SDS2XDX inputR0 = w.inputR0();
			boolean isUseInputR0 = w.isUseInputR0();
			// A null userR0 means no r0 was typed, so the dataset's own r0 is used.
			if (AlphaControl.userR0 != null)
				w.setInputR0(AlphaControl.userR0);
			alphaCalc.calculate(w);
			sb.append("\n" + w.report());
			// Restoring both saved values after calculate keeps the typed r0 from sticking to the
			// dataset across runs; if calculate throws, they are not restored.
			w.setInputR0(inputR0);
			w.setIsUseInputR0(isUseInputR0);
		}
		// The report has a fixed name, so each run overwrites the previous TorraBex.rpt in that
		// folder.
		String path = outdir() + dirSeparator + reportFileName;
		// try-with-resources closes the writer, which flushes the text before the path is
		// announced.
		try (PrintWriter out = new PrintWriter(path)) {
			out.print(sb);
		}
		printMessage(sb.toString());
		printMessage("Report written to " + path);
	}

	public String usage() {
		String s = "";
		s+="--------------------------------------------------------------------------------------------\n";
		s+="To use TorraBex (r0 and HF of alpha decay) in a command line:                               \n";
		s+="    java -cp EvaluationTool.jar torrabex.main.Main PATH_TO_ENSDF_FILE [OUTPUT_PATH] [-OPTION1 ...]\n";
		s+=" or java -cp EvaluationTool.jar torrabex.main.Main [-OPTION1 -OPTION2 ...] to open the program\n";
		s+="                                                                                            \n";
		s+="The report " + reportFileName + " is written to OUTPUT_PATH (default: the folder of the ENSDF file)\n";
		s+="-OPTION1, -OPTION2,..., are following:                                                      \n";
		s+="   -ERRORLIMIT=limit      : to set a different limit for rounding uncertainty, default=35   \n";
		s+="                            limit must be an integer value                                  \n";
		s+="   -WORKDIR=path          : to set the working folder (output path) to be the given path    \n";
		s+="   -CURRDIR               : to set the working folder (output path) to be the current folder\n";
		s+="   -help                  : to print usage                                                  \n";
		s+="   -usage                 : same as -help                                                   \n";
		s+="--------------------------------------------------------------------------------------------\n";
		return s;
	}

	@Override
	public String title() {
		return AlphaControl.title;
	}

	@Override
	public String version() {
		return AlphaControl.version;
	}

	@Override
	public String getLogFilePath() {
		return "";
	}

	@Override
	public void load(Vector<String> lines) {
		loadENSDFLines(lines);
	}

	@Override
	public String printDeclaration(String indent) {
		return "";
	}

	@Override
	public String name() {
		return AlphaControl.name;
	}

	@Override
	public String outdir() {
		return Setup.outdir;
	}
}
