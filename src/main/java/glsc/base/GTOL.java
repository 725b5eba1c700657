/*
 * Fits the level energies of each dataset by weighted linear least squares to the energies of its
 * placed gammas, then writes a report and new ENSDF lines with the fitted energies. start runs
 * process on each loaded dataset. process resets the fit marks, fixes terminal levels, picks the
 * fit gammas and gives each a DEG from its own value or from the rules. It then solves through
 * fit, which builds the normal equations and inverts them with invert, and when enabled it
 * enlarges the DEG of poorly fitting gammas and refits. The fitE, fitDE, egCalc and degCalc stored
 * on the wraps then feed the report tables and applyFit.
 */
package glsc.base;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.XDX2SDS;
import ensdfparser.nds.ensdf.EnsdfUtil;
import ensdfparser.nds.util.Str;

import glsc.main.Setup;

import java.io.File;
import java.util.Vector;

/**
 * The level-energy fit: least squares of the free level energies to the placed gamma energies,
 * weighted by 1/DEG^2, with the nuclear recoil E(i)-E(f) = Eg + Eg^2/(2Mc^2).
 */
public class GTOL extends ENSDFBaseAppGLSC {
	/** atomic mass unit (keV) */
	private static final double AMU = 931494.10242;
	private static final String BAR = Str.repeat("=", 90);
	/** DEG rules {upper E(gamma) bound, DEG} in keV, bounds increasing; a gamma above every bound takes the last DEG */
	private final Vector<double[]> degRules = new Vector<double[]>();
	/**
	 * Column width of report entries; setEntryLen keeps it between 10 and 20.
	 */
	private int entryLen = 12;

	public GTOL() {
		outputFilename = "Java_GTOL.out";
		reportFilename = "Java_GTOL.rpt";
		makeDefaultDEGRules();
	}

	/** A gamma without DEG takes 1 keV. */
	public void makeDefaultDEGRules() {
		degRules.clear();
		degRules.add(new double[] { Double.POSITIVE_INFINITY, 1.0 });
	}

	public Vector<double[]> DEGRules() { return degRules; }

	/**
	 * The first rule whose bound exceeds eg wins, so bounds must increase. With rules {100, 0.5}
	 * and {inf, 1}, eg 80 gives 0.5 and eg 150 gives 1; a gamma exactly at a bound goes to the
	 * next rule. The list must not be empty, since lastElement throws NoSuchElementException on an
	 * empty Vector.
	 */
	private double ruleDEG(double eg) {
		for (double[] r : degRules)
			if (eg < r[0])
				return r[1];
		return degRules.lastElement()[1];
	}

	public void initGABS() {
		for (EnsdfWrapGTOL w : ensdfWrapsV)
			w.initGABS();
	}

	/** Sets or undoes (GLSCControl.resetQueRI) the reset intensities of the "?" gammas. */
	public void resetQueGamIntensity() {
		for (EnsdfWrapGTOL w : ensdfWrapsV)
			for (GammaWrapGTOL g : w.realGammaWrapsV())
				g.adjustIntensities(GLSCControl.resetQueRI);
	}

	/**
	 * Clamps the width: 5 becomes 10 and 25 becomes 20.
	 */
	public void setEntryLen(int len) { entryLen = Math.max(10, Math.min(20, len)); }
	public int entryLen() { return entryLen; }

	@Override
	public void start() {
		// Messages start fresh on each run. The report gets the declaration once and then one
		// section per dataset, and writeReport clears it after writing.
		clearMessage();
		printToReport("\n" + printDeclaration(" "));
		for (EnsdfWrapGTOL w : ensdfWrapsV)
			process(w);
		printToReport("\nEnd of report");
		writeReport();
		writeOutput();
	}

	@Override
	public void process(EnsdfWrapGTOL w) {
		ENSDF ens = w.getENSDF();
		Vector<LevelWrapGTOL> levs = w.levelWrapsV;
		// fitDE -1 marks each level as not fitted until fit sets it; the tables and applyFit test
		// fitDE > 0.
		for (LevelWrapGTOL l : levs)
			l.fitDE = -1;
		// checkTerminalLevels only ever sets fixed, never clears it, so levels fixed by an earlier
		// run stay fixed.
		w.checkTerminalLevels();
		Vector<GammaWrapGTOL> gams = w.fitGammasV();
		StringBuilder r = new StringBuilder("\n" + BAR + "\n   Least-squares fit of level energies for dataset: << " + ens.DSId0() + " >>\n" + BAR + "\n");
		// M c^2 = A u; with A of 0 or less it is infinite and the recoil term Eg^2/(2Mc^2) becomes
		// 0. For A = 100 and Eg = 1000 keV the recoil is 1e6/(2*93149410), about 0.0054 keV.
		double mc2 = ens.nucleus().A() > 0 ? ens.nucleus().A() * AMU : Double.POSITIVE_INFINITY;
		for (GammaWrapGTOL g : gams) {
			// A DEG of 0 or less counts as not given and comes from the rules; degFromRule is kept
			// so the report can mark it and spot growth later.
			g.degFromRule = g.degIn <= 0;
			g.deg = g.degFromRule ? ruleDEG(g.eg) : g.degIn;
		}
		// With no fit gammas f stays null, and the report says so instead of fitting.
		double[] f = gams.isEmpty() ? null : fit(levs, gams, mc2);
		// a gamma once more than NsigmaLimit sigma off keeps growing its DEG by 20% a step
		boolean[] poor = new boolean[gams.size()];
		int steps = 0, nPoor = 0;
		// Runs only with auto-adjust on, positive ndf and chi2/ndf above the limit, and for at
		// most 100 refits. E.g. chi2 20 with ndf 10 gives 2 > 1.5, so the poor gammas grow.
		while (f != null && GLSCControl.autoAdjustDEG && f[1] > 0 && f[0] / f[1] > GLSCControl.chi2Limit && steps < 100) {
			for (int k = 0; k < poor.length; k++)
				if (!poor[k] && Math.abs(gams.get(k).eg - gams.get(k).egCalc) > GLSCControl.NsigmaLimit * gams.get(k).deg) {
					poor[k] = true;
					nPoor++;
				}
			// nPoor counts every gamma marked so far, so this exit is taken only when none was
			// ever marked; otherwise the chi2 test or the 100-step cap ends the loop.
			if (nPoor == 0)
				break;
			for (int k = 0; k < poor.length; k++)
				gams.get(k).deg *= poor[k] ? 1.2 : 1;
			steps++;
			// Each refit rewrites fitE, fitDE, egCalc and degCalc on the wraps.
			f = fit(levs, gams, mc2);
		}
		if (f == null) {
			// f is null here either because there was nothing to fit or because invert found the
			// normal matrix singular; the dataset then gets no tables.
			printToReport(r + (gams.isEmpty() ? "   No gamma to fit.\n" : "   *** The fit failed (singular equations). ***\n"));
			return;
		}
		int w1 = entryLen + 4, w2 = entryLen;
		// Without the level comparison the two extra columns become plain %s with empty strings,
		// so the format still takes all four arguments.
		r.append(String.format("\n%" + w1 + "s%" + w1 + "s%" + (GLSCControl.compareLevelEnergy ? w2 + "s%8s" : "s%s") + "\n", "E(level)",
				"E(level) fit", GLSCControl.compareLevelEnergy ? "fit-input" : "", GLSCControl.compareLevelEnergy ? "#sigma" : ""));
		for (LevelWrapGTOL l : levs) {
			String s = String.format("%" + w1 + "s%" + w1 + "s", printSDSDefault(l.ES(), l.DES(), w1), l.fitDE > 0 ? energy(l) : "F ");
			if (GLSCControl.compareLevelEnergy && l.fitDE > 0)
				s += String.format("%" + w2 + ".3f", l.fitE - l.e) + (l.de > 0 ? String.format("%8.1f", (l.fitE - l.e) / l.de) : "");
			r.append(s).append("\n");
		}
		r.append("   F: held fixed\n\n").append(String.format("%" + w1 + "s%" + w1 + "s%9s%" + w1 + "s%" + w2 + "s%8s\n", "E(level)", "E(gamma)",
				"DEG used", "E(gamma) calc", "Eg-calc", "#sigma"));
		int nRule = 0, nGrown = 0;
		for (GammaWrapGTOL g : gams) {
			String mark = g.degFromRule ? "*" : " ";
			// The starting DEG is recomputed and compared with the one used; only the growth loop
			// can make them differ.
			if (g.deg != (g.degFromRule ? ruleDEG(g.eg) : g.degIn)) {
				mark += "+";
				nGrown++;
			} else
				mark += " ";
			nRule += g.degFromRule ? 1 : 0;
			// Uses the egCalc and degCalc stored on this gamma by the last call to fit.
			XDX2SDS c = new XDX2SDS(g.egCalc, g.degCalc, errorLimit);
			r.append(String.format("%" + w1 + "s%" + w1 + "s%9s%" + w1 + "s%" + w2 + ".3f%8.1f\n", levs.get(g.getGamma().ILI()).ES(),
					printSDSDefault(g.getGamma().ES(), g.getGamma().DES(), w1), num(g.deg, 3) + mark, c.s() + " " + c.ds(), g.eg - g.egCalc,
					(g.eg - g.egCalc) / g.deg));
		}
		r.append("   DEG: *from the DEG rules (" + nRule + " gammas), +enlarged to improve the fit (" + nGrown + " gammas)\n\n");
		// ndf is the gamma count less the free levels, so subtracting it gives back the free-level
		// count; 12 gammas and 8 free levels give ndf 4.
		r.append(String.format("   %d gammas, %d free levels: chi2 = %.2f, ndf = %d", gams.size(), gams.size() - (int) f[1], f[0], (int) f[1]));
		// chi2/ndf is printed only for positive ndf, so there is no division by zero when free
		// levels equal gammas.
		r.append(f[1] > 0 ? String.format(", chi2/ndf = %.2f\n", f[0] / f[1]) : "\n");
		if (GLSCControl.autoAdjustDEG)
			r.append("   DEG auto-adjustment: " + steps + " steps of +20% for the gammas more than " + GLSCControl.NsigmaLimit + " sigma off (chi2/ndf limit "
					+ GLSCControl.chi2Limit + ")\n");
		if (GLSCControl.compareGammaEnergy)
			r.append("\n   Comparison of E(gamma) with the differences of the input level energies:\n").append(egFromLevels(w, gams, mc2, false));
		if (GLSCControl.printTransitionMatrix)
			r.append(matrix(levs, gams));
		printToReport(r.toString());
	}

	/** Solves the normal equations for the free levels; returns {chi2, ndf}, or null when they are singular. */
	private double[] fit(Vector<LevelWrapGTOL> levs, Vector<GammaWrapGTOL> gams, double mc2) {
		// idx maps each level to its unknown's position, or -1 for a fixed level: levels fixed,
		// free, fixed, free give -1, 0, -1, 1.
		int n = 0;
		int[] idx = new int[levs.size()];
		for (int i = 0; i < idx.length; i++)
			idx[i] = levs.get(i).fixed ? -1 : n++;
		double[][] a = new double[n][n];
		double[] b = new double[n];
		for (GammaWrapGTOL g : gams) {
			int i = g.getGamma().ILI(), f = g.getGamma().FLI(), p = idx[i], q = idx[f];
			// Each gamma is one equation E(i) - E(f) = d, with weight 1/DEG^2 and d the gamma
			// energy plus recoil; DEG 0.5 keV gives weight 4. A gamma between two fixed levels
			// adds nothing to a or b but still counts in chi2 and ndf.
			double w = 1 / (g.deg * g.deg), d = g.eg + g.eg * g.eg / (2 * mc2);
			if (p >= 0) {
				a[p][p] += w;
				// A fixed final level's known energy moves to the right side, giving E(i) = d +
				// E(f).
				b[p] += w * (d + (q < 0 ? levs.get(f).e : 0));
			}
			if (q >= 0) {
				a[q][q] += w;
				// For the final level the sign of d flips, and a fixed initial level adds its
				// energy: E(f) = E(i) - d.
				b[q] += w * (-d + (p < 0 ? levs.get(i).e : 0));
			}
			// Only a gamma with both ends free couples two unknowns, giving the -w off-diagonal
			// terms.
			if (p >= 0 && q >= 0) {
				a[p][q] -= w;
				a[q][p] -= w;
			}
		}
		// With no free levels n is 0 and invert returns an empty matrix, so chi2 below comes from
		// the input energies alone.
		double[][] c = invert(a);
		if (c == null)
			return null;
		for (int i = 0; i < idx.length; i++) {
			LevelWrapGTOL l = levs.get(i);
			int p = idx[i];
			// Fixed levels keep their input energy as fitE, which egCalc below then uses.
			l.fitE = l.e;
			if (p >= 0) {
				l.fitE = 0;
				for (int k = 0; k < n; k++)
					l.fitE += c[p][k] * b[k];
				// The inverse of the normal matrix is the covariance of the fitted energies, so
				// fitDE is the square root of its diagonal.
				l.fitDE = Math.sqrt(c[p][p]);
			}
		}
		double chi2 = 0;
		for (GammaWrapGTOL g : gams) {
			int p = idx[g.getGamma().ILI()], q = idx[g.getGamma().FLI()];
			double dE = levs.get(g.getGamma().ILI()).fitE - levs.get(g.getGamma().FLI()).fitE;
			// First-order inverse of dE = Eg + Eg^2/(2Mc^2).
			g.egCalc = dE - dE * dE / (2 * mc2);
			// The variance of E(i)-E(f) is var(i) + var(f) - 2cov(i,f), with fixed levels adding
			// 0; the max with 0 keeps rounding from taking a square root of a negative number.
			g.degCalc = Math.sqrt(Math.max(0, (p >= 0 ? c[p][p] : 0) + (q >= 0 ? c[q][q] : 0) - (p >= 0 && q >= 0 ? 2 * c[p][q] : 0)));
			chi2 += Math.pow((g.eg - g.egCalc) / g.deg, 2);
		}
		return new double[] { chi2, gams.size() - n };
	}

	/** Gauss-Jordan inverse with partial pivoting; null when singular. */
	private static double[][] invert(double[][] a) {
		int n = a.length;
		double[][] m = new double[n][2 * n];
		// scale is the largest input diagonal, and a pivot no larger than 1e-12 times it counts as
		// zero.
		double scale = 0;
		for (int i = 0; i < n; i++) {
			System.arraycopy(a[i], 0, m[i], 0, n);
			m[i][n + i] = 1;
			scale = Math.max(scale, a[i][i]);
		}
		for (int c = 0; c < n; c++) {
			int p = c;
			// Partial pivoting: the row at or below c with the largest magnitude in column c is
			// swapped up.
			for (int r = c + 1; r < n; r++)
				if (Math.abs(m[r][c]) > Math.abs(m[p][c]))
					p = r;
			if (Math.abs(m[p][c]) <= 1e-12 * scale)
				return null;
			double[] t = m[p];
			m[p] = m[c];
			m[c] = t;
			double v = m[c][c];
			for (int k = 0; k < 2 * n; k++)
				m[c][k] /= v;
			// Column c is cleared in every other row, above and below, so after the last column
			// the left half is the identity and the right half the inverse.
			for (int r = 0; r < n; r++)
				if (r != c && m[r][c] != 0) {
					double f = m[r][c];
					for (int k = 0; k < 2 * n; k++)
						m[r][k] -= f * m[c][k];
				}
		}
		double[][] inv = new double[n][n];
		for (int i = 0; i < n; i++)
			System.arraycopy(m[i], n, inv[i], 0, n);
		return inv;
	}

	private String energy(LevelWrapGTOL l) {
		XDX2SDS x = new XDX2SDS(l.fitE, l.fitDE, errorLimit);
		// A non-empty offset label goes after a plus sign, between the value and its uncertainty.
		return x.s() + (l.lab.isEmpty() ? "" : "+" + l.lab) + " " + x.ds();
	}

	private static String num(double x, int nsig) {
		return Str.removeEndZeros(Str.roundByNsig(String.valueOf(x), nsig));
	}

	/** Table of E(gamma) against E(level,i)-E(level,f) less the recoil, from the input level energies. */
	private String egFromLevels(EnsdfWrapGTOL w, Vector<GammaWrapGTOL> gams, double mc2, boolean byGamma) {
		// The sort works on a copy, so the caller's list keeps its fit order.
		Vector<GammaWrapGTOL> v = new Vector<GammaWrapGTOL>(gams);
		if (byGamma)
			v.sort((x, y) -> Double.compare(x.eg, y.eg));
		int w1 = entryLen + 4;
		StringBuilder sb = new StringBuilder(String.format("%" + w1 + "s%" + w1 + "s%" + w1 + "s%" + w1 + "s%" + entryLen + "s\n", "E(level)",
				"E(final)", "E(gamma)", "E(gamma) calc", "Eg-calc"));
		for (GammaWrapGTOL g : v) {
			LevelWrapGTOL li = w.levelWrapAt(g.getGamma().ILI()), lf = w.levelWrapAt(g.getGamma().FLI());
			// Uses the input level energies, not the fitted ones; negative uncertainties count as
			// 0 in the quadrature sum, and with d at 0 the calc column shows the value alone.
			double dE = li.e - lf.e, eg = dE - dE * dE / (2 * mc2), d = Math.hypot(Math.max(li.de, 0), Math.max(lf.de, 0));
			XDX2SDS c = new XDX2SDS(eg, d, errorLimit);
			sb.append(String.format("%" + w1 + "s%" + w1 + "s%" + w1 + "s%" + w1 + "s%" + entryLen + ".3f\n", li.ES(), lf.ES(),
					printSDSDefault(g.getGamma().ES(), g.getGamma().DES(), w1), (c.s() + " " + (d > 0 ? c.ds() : "")).trim(), g.eg - eg));
		}
		return sb.toString();
	}

	/** E(gamma) calculated from the fitted level energies, by initial (rows) and final (columns) level. */
	private String matrix(Vector<LevelWrapGTOL> levs, Vector<GammaWrapGTOL> gams) {
		// Rows keep the order in which initial levels are first seen; only the columns are sorted
		// by level index.
		Vector<Integer> rows = new Vector<Integer>(), cols = new Vector<Integer>();
		for (GammaWrapGTOL g : gams) {
			if (!rows.contains(g.getGamma().ILI()))
				rows.add(g.getGamma().ILI());
			if (!cols.contains(g.getGamma().FLI()))
				cols.add(g.getGamma().FLI());
		}
		cols.sort(null);
		String f = "%" + entryLen + "s";
		StringBuilder sb = new StringBuilder("\n   E(gamma) calc matrix: initial level (rows) by final level (columns)\n" + String.format(f, "E(level)"));
		for (int c : cols)
			sb.append(String.format(f, levs.get(c).ES()));
		for (int r : rows) {
			sb.append("\n").append(String.format(f, levs.get(r).ES()));
			for (int c : cols) {
				String s = "";
				// A cell holds the last fit gamma from the row level to the column level, and is
				// blank when there is none.
				for (GammaWrapGTOL g : levs.get(r).realGammaWrapsV)
					if (gams.contains(g) && g.getGamma().FLI() == c)
						s = new XDX2SDS(g.egCalc, g.degCalc, errorLimit).s();
				sb.append(String.format(f, s));
			}
		}
		return sb.append("\n").toString();
	}

	/** Writes E(gamma) calculated from the input level energies, ordered by level ("L") or by E(gamma) ("G"). */
	public void calculateAndWriteEGFromEL(String sortOption) {
		clearMessage();
		// Any option not starting with G, an empty one included, orders by level.
		boolean byGamma = sortOption.toUpperCase().trim().startsWith("G");
		StringBuilder sb = new StringBuilder(title() + "\n E(gamma) from level-energy differences less the recoil, ordered by "
				+ (byGamma ? "E(gamma)" : "level") + "\n");
		for (EnsdfWrapGTOL w : ensdfWrapsV) {
			ENSDF ens = w.getENSDF();
			double mc2 = ens.nucleus().A() > 0 ? ens.nucleus().A() * AMU : Double.POSITIVE_INFINITY;
			// Fit gammas are picked again here from the current suppression settings, apart from
			// any earlier fit.
			sb.append("\n  Dataset: ").append(ens.DSId0()).append("\n").append(egFromLevels(w, w.fitGammasV(), mc2, byGamma));
		}
		write(Setup.outdir + File.separator + "Java_GTOL_EG.rpt", sb.toString());
	}

	/** The lines with the energies of the fitted levels replaced by the fit's. */
	public Vector<String> applyFit(Vector<String> lines, EnsdfWrapGTOL w) {
		Vector<String> out = new Vector<String>();
		int k = 0;
		for (String line : lines) {
			// Level lines are matched to level wraps by order: the k-th line with "  L" in columns
			// 6-8 gets the k-th wrap, and level lines beyond the last wrap pass through unchanged.
			if (line.length() > 8 && line.substring(5, 8).equals("  L") && k < w.levelWrapsV.size()) {
				LevelWrapGTOL l = w.levelWrapAt(k++);
				// Only fitted levels are rewritten; fixed ones keep their input line.
				if (l.fitDE > 0) {
					XDX2SDS x = new XDX2SDS(l.fitE, l.fitDE, errorLimit);
					line = EnsdfUtil.replaceEnergyOfRecordLine(line, x.s() + (l.lab.isEmpty() ? "" : "+" + l.lab), x.ds());
				}
			}
			out.add(line);
		}
		return out;
	}

	@Override
	public Vector<String> makeNewENSDFLines(EnsdfWrapGTOL w) {
		// Starts from the dataset's stored lines, so only the level energies change in the output.
		return applyFit(w.getENSDF().lines(), w);
	}

	@Override
	public String printDeclaration(String indent) {
		String s = indent + "Level energies are fitted by least squares to the energies of the placed gammas, each weighted\n";
		s += indent + "   by 1/DEG^2, with the nuclear recoil: E(level,i)-E(level,f) = Eg + Eg^2/(2Mc^2), M = A u.\n";
		s += indent + "Held fixed: the g.s. and X band heads, levels without fitted gammas, and the lowest level of any\n";
		s += indent + "   group of levels linked by gammas that has no fixed level.\n";
		s += indent + "Gammas without DEG take";
		// lo carries the previous bound, so each rule reads as a half-open range and the last one
		// as everything above its lower bound.
		double lo = 0;
		for (double[] r : degRules) {
			s += (r == degRules.lastElement() ? " DEG=" + num(r[1], 3) + " keV above " + num(lo, 6) + " keV"
					: " DEG=" + num(r[1], 3) + " keV for " + num(lo, 6) + "<=Eg<" + num(r[0], 6) + ",");
			lo = r[0];
		}
		s += "\n" + indent + "\"?\" gammas are " + (GLSCControl.surppressQueGam ? "left out" : "used") + ", \"S\" gammas are "
				+ (GLSCControl.surppressAssumedGam ? "left out" : "used") + ".\n";
		if (GLSCControl.autoAdjustDEG)
			s += indent + "DEG of gammas more than " + GLSCControl.NsigmaLimit + " sigma off grows until chi2/ndf < " + GLSCControl.chi2Limit + ".\n";
		return s;
	}

	@Override
	public String title() { return GLSCControl.title; }

	@Override
	public String version() { return GLSCControl.version; }

	@Override
	public String name() { return "GLSC"; }
}
