// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.calc;

import java.util.Vector;

import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

/**
 * Branching of a set of gammas in %: br = 100*RI_i/sum(TI), tbr = 100*TI_i/sum(TI), and both sums, with
 * upper and lower uncertainties propagated by SDS2XDX's default method (a non-numeric uncertainty counts as 0).
 * A branch's RI is its RI, or TI/(1+CC) when it has TI alone; its TI is RI*(1+CC), or its TI field when
 * it has no RI or (calculateBranchingsFromTI) the TI field is given.
 */
public class GammaBranchingCalculator {
	private final Vector<GammaBranch> branchs = new Vector<>();
	private double theoryDCC = 0.014;
	private double sumRI, dsumRIU, dsumRIL, sumTI, dsumTIU, dsumTIL;

	/** Relative DCC for a CC given without DCC. */
	public void setTheoryDCC(float fraction) {
		theoryDCC = fraction;
	}

	/** Only names where setTheoryDCC's value comes from ("B", "H", "O"); the calculation needs the value alone. */
	public void setTheoryDCCType(String type) {
	}

	public void addBranch(Gamma g) {
		branchs.add(new GammaBranch(g, theoryDCC));
	}

	public Vector<GammaBranch> branchsV() { return branchs; }
	public GammaBranch branchAt(int i) { return branchs.get(i); }
	public int nBranches() { return branchs.size(); }

	public void reset() {
		branchs.clear();
	}

	/** The flag (false at every call site) changes nothing. */
	public void calculateBranchingsFromRI(boolean b) {
		calculate(false);
	}

	public void calculateBranchingsFromTI(boolean b) {
		calculate(true);
	}

	public double sumTI() { return sumTI; }
	public double dsumTIU_ep() { return dsumTIU; }
	public double dsumTIL_ep() { return dsumTIL; }
	public double sumRI() { return sumRI; }
	public double dsumRIU_ep() { return dsumRIU; }
	public double dsumRIL_ep() { return dsumRIL; }

	/** The TI field is used when it is numeric and RI is not, or when sums are of TI and DTI is numeric or empty. */
	public static boolean useTIRecord(Gamma g, boolean sumForTI) {
		return Str.isNumeric(g.TIS()) && (!Str.isNumeric(g.RIS()) || sumForTI && (Str.isNumeric(g.DTIS()) || g.DTIS().isEmpty()));
	}

	private void calculate(boolean fromTI) {
		int n = branchs.size();
		double[][] R = new double[n][], T = new double[n][], K = new double[n][];
		for (int i = 0; i < n; i++) {
			GammaBranch b = branchs.get(i);
			double ru = Math.max(b.driu, 0), rl = Math.max(b.dril, 0), tu = Math.max(b.dtiu, 0), tl = Math.max(b.dtil, 0);
			double cu = Math.max(b.dccu, 0), cl = Math.max(b.dccl, 0);
			boolean rGiven = b.ri > 0 || b.ti <= 0, tGiven = b.ti > 0 && (fromTI || b.ri <= 0);
			R[i] = rGiven ? new double[] { b.ri, ru, rl } : SDS2XDX.ep('/', b.ti, tu, tl, 1 + b.cc, cu, cl);
			T[i] = tGiven ? new double[] { b.ti, tu, tl } : SDS2XDX.ep('*', b.ri, ru, rl, 1 + b.cc, cu, cl);
			// TI_i/RI_i: 1+CC, unless both come from the record
			K[i] = rGiven && tGiven ? SDS2XDX.ep('/', b.ti, tu, tl, b.ri, ru, rl) : new double[] { 1 + b.cc, cu, cl };
		}
		double[] sr = sum(R, -1), st = sum(T, -1);
		sumRI = sr[0];
		dsumRIU = sr[1];
		dsumRIL = sr[2];
		sumTI = st[0];
		dsumTIU = st[1];
		dsumTIL = st[2];
		for (int i = 0; i < n; i++) {
			GammaBranch b = branchs.get(i);
			double[] q = fraction(R, T, i, K[i]), t = fraction(T, T, i, new double[] { 1, 0, 0 });
			b.br = 100 * q[0];
			b.dbru = 100 * q[1];
			b.tbr = 100 * t[0];
			b.dtbru = 100 * t[1];
		}
	}

	private static double[] sum(double[][] v, int skip) {
		double[] s = { 0, 0, 0 };
		for (int j = 0; j < v.length; j++)
			if (j != skip)
				s = SDS2XDX.ep('+', s[0], s[1], s[2], v[j][0], v[j][1], v[j][2]);
		return s;
	}

	/**
	 * v_i/sum(t), with t_i = k*v_i, written as 1/(k+others/v_i), so that v_i counts once in the
	 * propagation.
	 */
	private static double[] fraction(double[][] v, double[][] t, int i, double[] k) {
		if (v[i][0] <= 0)
			return new double[] { 0, 0, 0 };
		double[] o = sum(t, i);
		double[] q = SDS2XDX.ep('/', o[0], o[1], o[2], v[i][0], v[i][1], v[i][2]);
		q = SDS2XDX.ep('+', k[0], k[1], k[2], q[0], q[1], q[2]);
		return SDS2XDX.ep('/', 1, 0, 0, q[0], q[1], q[2]);
	}
}
