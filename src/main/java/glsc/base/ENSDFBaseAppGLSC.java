package glsc.base;

import ensdfparser.calc.UncertaintyParser;
import ensdfparser.calc.XDX;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.XDX2SDS;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;

import glsc.main.Setup;

import java.io.File;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;
import java.util.Vector;

/**
 * Common base of the fit (GTOL) and GABS: the loaded datasets, the report and output files in
 * Setup.outdir, messages and the printing of values.
 */
public abstract class ENSDFBaseAppGLSC {
	protected String inputFilename = "", outputFilename = "", reportFilename = "";
	protected String inputFilepath = "", outputFilepath = "", reportFilepath = "";
	protected Vector<EnsdfWrapGTOL> ensdfWrapsV = new Vector<EnsdfWrapGTOL>();
	protected Vector<String> filePaths = new Vector<String>();
	protected int nFiles = 0;
	/**
	 * Copied at construction; later changes to GLSCControl.errorLimit need setErrorLimit.
	 */
	protected int errorLimit = GLSCControl.errorLimit;
	protected String message = "";
	private StringBuilder report = new StringBuilder();

	public abstract void start();

	public abstract void process(EnsdfWrapGTOL ensWrap);

	/** The dataset's lines as written to the output file. */
	public abstract Vector<String> makeNewENSDFLines(EnsdfWrapGTOL ensWrap);

	public abstract String printDeclaration(String indent);

	public abstract String title();

	public abstract String version();

	public abstract String name();

	/** Replaces the datasets by those in the lines. */
	public void load(Vector<String> lines) {
		MassChain chain = new MassChain();
		chain.load(lines);
		// Earlier datasets are dropped; each new wrap fixes its levels when it is made.
		ensdfWrapsV.clear();
		for (int i = 0; i < chain.nENSDF(); i++)
			ensdfWrapsV.add(new EnsdfWrapGTOL(chain.getENSDF(i)));
	}

	public Vector<EnsdfWrapGTOL> ensdfWrapsV() { return ensdfWrapsV; }
	public int nENSDF() { return ensdfWrapsV.size(); }
	public void setErrorLimit(int n) { errorLimit = n; }

	public String getMessage() { return message; }
	public void clearMessage() { message = ""; }
	public void writeMessage(String s) { message += s; }
	public void writeMessageln(String s) { message += s + "\n"; }

	public void printToReport(String s) {
		// A line break is added only when missing, so lines never run together.
		report.append(s.endsWith("\n") ? s : s + "\n");
	}

	/** Writes the report gathered so far to Setup.outdir and starts a new one. */
	public void writeReport() {
		reportFilepath = Setup.outdir + File.separator + reportFilename;
		write(reportFilepath, title() + "\n" + "  run on " + new Date() + "\n" + report);
		// Cleared even when the write failed.
		report = new StringBuilder();
	}

	/** Writes every dataset's new lines to Setup.outdir, datasets separated by a blank line. */
	public void writeOutput() {
		StringBuilder sb = new StringBuilder();
		for (EnsdfWrapGTOL w : ensdfWrapsV) {
			for (String l : makeNewENSDFLines(w))
				sb.append(l).append("\n");
			// Every dataset ends with a blank line, the last one too.
			sb.append("\n");
		}
		outputFilepath = Setup.outdir + File.separator + outputFilename;
		write(outputFilepath, sb.toString());
	}

	protected void write(String path, String text) {
		// PrintWriter creates or truncates the file; any failure becomes a message and nothing is
		// thrown.
		try (PrintWriter out = new PrintWriter(path)) {
			out.print(text);
			writeMessageln("Written: " + path);
		} catch (Exception e) {
			writeMessageln("Error: cannot write " + path);
		}
	}

	public boolean isSuppressGamma(Gamma g) {
		return GLSCControl.isSuppressGamma(g);
	}

	/** The input %IG is already absolute when NR*BR (or NRBR) is 1. */
	public boolean checkIfAbsoluteInputIG(EnsdfWrapGTOL ensWrap) {
		return ensWrap.getENSDF().norm().isGRenUnity();
	}

	public String printSDSDefault(String s, String ds, int len) {
		return printSDSDefault(s, ds, len, false);
	}

	/** "s ds" right-justified in len columns; "s(ds)" for a numeric ds when useBrackets. */
	public String printSDSDefault(String s, String ds, int len, boolean useBrackets) {
		String v = s.trim(), d = ds.trim();
		if (!v.isEmpty() && !d.isEmpty())
			v += useBrackets && d.matches("[0-9+-]+") ? "(" + d + ")" : " " + d;
		return String.format("%" + len + "s", v);
	}

	/** The value with its uncertainty rounded at the error limit, or 4 significant digits when it has none. */
	public String printXDXDefault(XDX x, int len) {
		String s;
		// Both sides must be positive; otherwise e.g. 0.0123456 prints as 0.01235.
		if (x.dxu > 0 && x.dxl > 0) {
			XDX2SDS v = new XDX2SDS(x.x, x.dxu, x.dxl, errorLimit);
			s = v.s() + " " + v.ds();
		} else
			s = x.x == 0 ? "0" : Str.removeEndZeros(new BigDecimal(x.x).round(new MathContext(4)).toPlainString());
		return String.format("%" + len + "s", s);
	}

	/** The numbers assumed for non-numeric uncertainties of RI and TI. */
	public String printUncertaintySettingsForRI(String indent) {
		UncertaintyParser.UncParser p = GLSCControl.uncParser;
		// Reads the parser as it is when printed.
		return indent + "Non-numeric uncertainties of RI and TI are taken as (% of the value): LT,LE " + p.LT + " (below), GT,GE "
				+ p.GT + " (above), AP " + p.AP + ", CA " + p.CA + ", SY " + p.SY + ", blank " + p.empty + "\n" + indent
				+ "and the intensity as the middle of that range, e.g. 10 LT as 5(5).\n";
	}
}
