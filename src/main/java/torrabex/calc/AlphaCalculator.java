package torrabex.calc;

import ensdfparser.calc.UncertaintyParser;
import ensdfparser.calc.XDX;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;

import java.util.Vector;
import java.util.function.ToDoubleFunction;

/**
 * Calculates r0 and the hindrance factors (HF) of the loaded alpha-decay datasets.
 */
public class AlphaCalculator {
	/**
	 * Energies here are in MeV and lengths in fm; calculate passes q and el in keV.
	 */
	static final double HC = 197.3269804; // hbar*c, MeV fm
	static final double E2 = 1.43996448; // e^2, MeV fm
	static final double AMU = 931.49410242; // MeV
	static final double M_ALPHA = 4.001506179; // u
	static final double C = 2.99792458e23; // fm/s

	private final Vector<AlphaEnsdfWrap> ensdfWrapsV = new Vector<>();
	private AlphaEnsdfWrap current = null;

	/** Keeps the alpha-decay datasets (DSID with "A DECAY") of the lines. */
	public void load(Vector<String> lines) {
		ensdfWrapsV.clear();
		MassChain data = new MassChain();
		data.load(lines);
		for (int i = 0; i < data.nENSDF(); i++)
			if (data.getENSDF(i).DSId0().contains("A DECAY"))
				ensdfWrapsV.add(new AlphaEnsdfWrap(data.getENSDF(i).lines()));
	}

	public Vector<AlphaEnsdfWrap> ensdfWrapsV() {
		return ensdfWrapsV;
	}

	/** Clears the results of every dataset, e.g. before calculating with another Q. */
	public void resetENSDF() {
		for (AlphaEnsdfWrap w : ensdfWrapsV)
			w.reset();
	}

	/** r0 from the g.s.-to-g.s. branch of the dataset last calculated; null if none */
	public SDS2XDX calcR0() {
		return current == null ? null : current.calcR0;
	}

	/**
	 * For each branch the partial half-life T1/2/(BR*IA/100); for an even-even emitter r0 from
	 * its g.s.-to-g.s. branch (HF=1); then HF = partial/theoretical half-life with the r0 in use:
	 * the input r0, else the emitter's own r0, else the tabulated or interpolated r0 of the daughter.
	 */
	public void calculate(AlphaEnsdfWrap w) {
		current = w;
		w.reset();
		int zd = w.zp - 2, ad = w.ap - 4;
		// t stays in the file's unit; f converts it to seconds inside the formulas. An unknown
		// unit gives f = -1, so t is null and no branch gets results.
		double f = secondsOf(w.tunit);
		SDS2XDX t = Str.isNumeric(w.ts) && f > 0 ? value(w.ts, w.dts) : null;
		if (AlphaControl.isUseQFromAME) {
			w.q = AlphaConfig.getQAFromAME(w.parent);
			if (w.q == null)
				w.message += "  Error: no AME2020 masses for " + w.parent + " and its daughter\n";
		} else if (Str.isNumeric(w.qs))
			w.q = value(w.qs, w.dqs);
		else
			w.message += "  Error: no Q(alpha) in the P record\n";
		if (t == null)
			w.message += "  Error: no parent T1/2 in the P record\n";
		for (AlphaEnsdfWrap.Branch b : w.branches) {
			// A null entry is put first, so every branch appears in hfMap in file order even
			// without a result.
			w.hfMap.put(b.es, null);
			if (t == null || !Str.isNumeric(b.ias) || !Str.isNumeric(b.es))
				continue;
			SDS2XDX ia = value(b.ias, b.dias);
			b.tp = t;
			if (Str.isNumeric(w.brs)) {
				SDS2XDX br = value(w.brs, w.dbrs);
				b.tp = b.tp.divided(br.x(), br.dx());
			}
			// Example: T1/2 = 10 s, BR = 1, IA = 50 (%) gives a partial T1/2 of 20 s. A missing BR
			// counts as 1.
			b.tp = b.tp.divided(ia.x(), ia.dx()).multiply(100);
			// Only the first even-even g.s. branch sets r0, and only with a known Q.
			if (w.q != null && zd > 0 && w.isEvenEven() && w.calcR0 == null && Double.parseDouble(b.es) == 0)
				w.calcR0 = propagate(v -> solveR0(v[0] * f, v[1], zd, ad), b.tp, w.q);
		}
		if (w.isUseInputR0() && w.inputR0() != null) {
			w.r0 = w.inputR0();
			w.r0Source = "input";
		} else if (w.calcR0 != null) {
			w.r0 = w.calcR0;
			w.r0Source = "from the g.s. branch";
		} else {
			w.r0 = AlphaConfig.getR0(w.daughter, w.neighbours);
			w.r0Source = w.neighbours.isEmpty() ? "2020SI16" : "average of the 2020SI16 values of the neighbours";
			if (w.r0 == null)
				w.message += "  Error: no r0 for " + w.daughter + " in 2020SI16 or from its neighbours\n";
		}
		if (w.q == null || w.r0 == null)
			return;
		for (AlphaEnsdfWrap.Branch b : w.branches) {
			if (b.tp == null)
				continue;
			double el = Double.parseDouble(b.es);
			// Identity test: HF is fixed at 1 only where r0 came from this dataset's own g.s.
			// branch.
			if (w.r0 == w.calcR0 && el == 0)
				b.hf = new SDS2XDX("1.0", "");
			else
				b.hf = propagate(v -> v[0] * f / halflife(v[1], el, zd, ad, v[2]), b.tp, w.q, w.r0);
			w.hfMap.put(b.es, b.hf);
		}
	}

	/** s with its uncertainty ds; a non-numeric ds (LT, GT, AP, CA, SY) by the rules set in the window */
	static SDS2XDX value(String s, String ds) {
		SDS2XDX sx = new SDS2XDX(s, ds, AlphaControl.errorLimit);
		// A negative dx means ds was not read as a number, so it is parsed as a limit or an
		// asymmetric form.
		if (sx.dx() < 0 && !ds.trim().isEmpty()) {
			XDX v = new UncertaintyParser.UncParser().get(s, ds);
			sx.setValues(v.x, v.dxu, v.dxl, AlphaControl.errorLimit);
		}
		return sx;
	}

	static double secondsOf(String unit) {
		String[] units = { "Y", "D", "H", "M", "S", "MS", "US", "NS", "PS", "FS", "AS" };
		double[] seconds = { 365.2422 * 86400, 86400, 3600, 60, 1, 1e-3, 1e-6, 1e-9, 1e-12, 1e-15, 1e-18 };
		for (int i = 0; i < units.length; i++)
			if (units[i].equalsIgnoreCase(unit))
				return seconds[i];
		// Any other unit gives -1.
		return -1;
	}

	/**
	 * Theoretical half-life (s) from Preston's spin-independent barrier-penetration formula
	 * (M.A. Preston, Phys. Rev. 71, 865 (1947)), as used for ENSDF hindrance factors: an l=0 alpha
	 * particle in a square well of radius R = r0*A_d^(1/3) inside the Coulomb barrier 2*Z_d*e^2/r,
	 * lambda = 2*hbar/(m*R) * K^2*kappa/(K^2+kappa^2) * exp(-2G), with K^2 = 2*m*E/hbar^2,
	 * kappa^2 = 2*m*(2*Z_d*e^2/R - E)/hbar^2 and G = (2*m*E)^(1/2)/hbar * b*(arccos(x^(1/2)) -
	 * (x*(1-x))^(1/2)), b = 2*Z_d*e^2/E, x = R/b. m and E are the alpha particle's mass and energy
	 * (q-el)*A_d/(A_d+m_alpha), the daughter at rest, E plus the electron-screening correction
	 * 65.3*Z_d^(7/5) - 80*Z_d^(2/5) eV; q and el in keV.
	 */
	static double halflife(double q, double el, int zd, int ad, double r0) {
		// (q - el) is in keV, the recoil share leaves the alpha energy in MeV, and the screening
		// term in eV is converted by 1e-6.
		double e = (q - el) * ad / (ad + M_ALPHA) / 1000 + (65.3 * Math.pow(zd, 1.4) - 80 * Math.pow(zd, 0.4)) * 1e-6;
		double m = M_ALPHA * AMU, r = r0 * Math.cbrt(ad), b = 2 * zd * E2 / e, x = r / b;
		// With R at or past the turning point there is no barrier; 0 makes HF infinite, which
		// propagate turns into null.
		if (x >= 1)
			return 0;
		double k2 = 2 * m * e / (HC * HC), kappa2 = k2 * (b / r - 1);
		double g = Math.sqrt(k2) * b * (Math.acos(Math.sqrt(x)) - Math.sqrt(x * (1 - x)));
		// m is the rest energy in MeV, so hbar/(m*R) is written as hbar*c*c/(m*c^2*R) and gives
		// 1/s with k in 1/fm.
		return Math.log(2) / (2 * HC * C / (m * r) * k2 * Math.sqrt(kappa2) / (k2 + kappa2) * Math.exp(-2 * g));
	}

	/** r0 (fm) for which the theoretical half-life of the g.s. branch equals tp (s); NaN if none in 0.5-3 fm */
	static double solveR0(double tp, double q, int zd, int ad) {
		double lo = 0.5, hi = 3;
		// The half-life falls as r0 rises, so lo and hi must bracket tp; NaN makes propagate
		// return null.
		if (!(halflife(q, 0, zd, ad, lo) >= tp && halflife(q, 0, zd, ad, hi) <= tp))
			return Double.NaN;
		// Bisection on 2.5 fm down to 1e-7 fm takes about 25 steps.
		while (hi - lo > 1e-7) {
			double m = (lo + hi) / 2;
			if (halflife(q, 0, zd, ad, m) > tp)
				lo = m;
			else
				hi = m;
		}
		return (lo + hi) / 2;
	}

	/**
	 * f of the values with the uncertainty propagated as the SDS2XDX default: from the extremes of
	 * the variables (max/min) or in quadrature (normal); null when f gives no number.
	 */
	static SDS2XDX propagate(ToDoubleFunction<double[]> f, SDS2XDX... v) {
		int n = v.length;
		double[] x = new double[n], du = new double[n], dl = new double[n];
		boolean hasUnc = false;
		for (int i = 0; i < n; i++) {
			x[i] = v[i].x();
			du[i] = Math.max(v[i].dxu(), 0);
			dl[i] = Math.max(v[i].dxl(), 0);
			// A negative uncertainty means there is none and is counted as 0; the result has an
			// uncertainty if any input has one.
			hasUnc |= v[i].dxu() >= 0 && v[i].dxl() >= 0;
		}
		double z = f.applyAsDouble(x), up = 0, low = 0;
		if (!Double.isFinite(z))
			return null;
		// Max/min varies all variables together over 2^n corners (8 for n = 3); normal varies each
		// one alone and adds the deviations in quadrature.
		if (SDS2XDX.isUseMaxMinEPByDefault()) {
			double[] d = range(f, x, du, dl, 0, n, z);
			up = d[0] * d[0];
			low = d[1] * d[1];
		} else
			for (int i = 0; i < n; i++) {
				double[] d = range(f, x, du, dl, i, i + 1, z);
				up += d[0] * d[0];
				low += d[1] * d[1];
			}
		SDS2XDX r = new SDS2XDX();
		// -1 marks "no uncertainty".
		r.setValues(z, hasUnc ? Math.sqrt(up) : -1, hasUnc ? Math.sqrt(low) : -1, AlphaControl.errorLimit);
		return r;
	}

	/** {max - z, z - min} of f over the corners of the uncertainty box of the variables from..to-1 */
	private static double[] range(ToDoubleFunction<double[]> f, double[] x, double[] du, double[] dl, int from, int to, double z) {
		// max and min start at z, so neither deviation is negative and non-finite corners are
		// skipped.
		double max = z, min = z;
		for (int k = 0; k < 1 << (to - from); k++) {
			double[] y = x.clone();
			for (int i = from; i < to; i++)
				y[i] += (k >> (i - from) & 1) == 1 ? du[i] : -dl[i];
			double fy = f.applyAsDouble(y);
			if (Double.isFinite(fy)) {
				max = Math.max(max, fy);
				min = Math.min(min, fy);
			}
		}
		return new double[] { max - z, z - min };
	}
}
