package glsc.base;

import ensdfparser.calc.GammaBranch;
import ensdfparser.calc.GammaBranchingCalculator;
import ensdfparser.calc.XDX;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.SDS2XDX;

import java.util.Vector;

/**
 * The (gamma+ce) intensity balance of one level: out, in and net, in relative units (riX, tiX) and,
 * from the normalization branchings, the net feeding per 100 decays (tiNetNorm).
 */
public class LevelFeeding {
	/** share (%) of the level's decay that goes by gammas (%IT); 100 by default */
	public XDX gamBR = new XDX(100, 0, 0);
	public XDX tiOut = new XDX(0, 0, 0), riOut = new XDX(0, 0, 0), tiIn = new XDX(0, 0, 0), riIn = new XDX(0, 0, 0);
	public XDX tiNet = new XDX(0, 0, 0), riNet = new XDX(0, 0, 0), tiNetNorm = new XDX(0, 0, 0), otherOut = new XDX(0, 0, 0);
	public Vector<GammaWrapGTOL> outGammasV = new Vector<GammaWrapGTOL>(), inGammasV = new Vector<GammaWrapGTOL>();

	/** TI(out) is first divided by %IT/100 when the level also decays otherwise; otherOut is that other part. */
	public void calculateNetFeeding() {
		// Example: %IT 80 and TI(out) 40 give out 50, so otherOut is 10.
		XDX out = totalOut(tiOut);
		otherOut = add(out, tiOut, -1);
		tiNet = add(out, tiIn, -1);
		// RI balance is not scaled by %IT.
		riNet = add(riOut, riIn, -1);
	}

	/**
	 * Net feeding in % from the normalization: a normalizing gamma carries sum*(branching in %)/100 of the
	 * normalization sum, any other gamma its TI times NR = sum/(sum of the normalizing gammas' TI, or
	 * RI when !sumForTI).
	 */
	public void calculateNetFeedingNorm(Vector<GammaWrapGTOL> normGammaWrapsV, SDS2XDX sum, GammaBranchingCalculator calc, boolean sumForTI) {
		// Negative (unknown) uncertainties of the sum and of the branch total count as 0.
		double s = sum.x(), ds = Math.max(sum.dx(), 0), t = sumForTI ? calc.sumTI() : calc.sumRI();
		double dt = Math.max(sumForTI ? calc.dsumTIU_ep() : calc.dsumRIU_ep(), 0);
		XDX[] io = { new XDX(0, 0, 0), new XDX(0, 0, 0) };
		for (int k = 0; k < 2; k++)
			for (GammaWrapGTOL gw : k == 0 ? outGammasV : inGammasV) {
				Gamma g = gw.getGamma();
				// The branch index is the gamma's position in normGammaWrapsV, so calc must list
				// its branches in that same order.
				int i = normGammaWrapsV.indexOf(gw);
				double x, dx;
				if (i >= 0) {
					GammaBranch b = calc.branchAt(i);
					// With RI branchings, the factor 1+CC turns the gamma branch into a gamma+ce
					// branch.
					double f = (sumForTI ? b.tbr() : b.br() * (1 + g.CCF())) / 100, df = (sumForTI ? b.dtbru() : b.dbru() * (1 + g.CCF())) / 100;
					x = s * f;
					dx = Math.hypot(ds * f, s * df);
				} else {
					double[] ti = ti(gw);
					// With no positive normalizing total, a non-normalizing gamma contributes 0.
					x = t > 0 ? ti[0] * s / t : 0;
					// The relative uncertainties of TI, the sum and the total add in quadrature.
					dx = x == 0 ? 0 : Math.abs(x) * Math.sqrt(sq(ti[1] / ti[0]) + sq(ds / s) + sq(dt / t));
				}
				// Every contribution carries a symmetric uncertainty.
				io[k] = add(io[k], new XDX(x, dx, dx), 1);
			}
		// Only the outgoing side is scaled by %IT.
		tiNetNorm = add(totalOut(io[0]), io[1], -1);
	}

	/** {TI, DTI} of a gamma in relative units: adjusted or given TI, else RI*(1+CC). */
	private static double[] ti(GammaWrapGTOL gw) {
		Gamma g = gw.getGamma();
		// Priority is the adjusted TI first, then the given TI, then RI (adjusted if possible)
		// times 1+CC.
		if (!gw.adjustedDTIS().isEmpty())
			return new double[] { gw.adjustedTI(), gw.adjustedDTI() };
		if (g.TID() > 0)
			return new double[] { g.TID(), Math.max(new SDS2XDX(g.TIS(), g.DTIS()).dx(), 0) };
		double ri = g.RID(), dri = Math.max(new SDS2XDX(g.RIS(), g.DRIS()).dx(), 0);
		if (!gw.adjustedDRIS().isEmpty()) {
			ri = gw.adjustedRI();
			dri = gw.adjustedDRI();
		}
		return ri > 0 ? new double[] { ri * (1 + g.CCF()), dri * (1 + g.CCF()) } : new double[] { 0, 0 };
	}

	private XDX totalOut(XDX out) {
		// %IT of 0, of 100 (the default) or above 100 leaves the out intensity unscaled.
		if (gamBR.x <= 0 || gamBR.x >= 100)
			return out;
		// Example: %IT 50(5) gives r 2 and dr 2*5/50 = 0.2.
		double r = 100 / gamBR.x, dr = r * Math.max(gamBR.dxu, 0) / gamBR.x;
		return out.multiply(r, dr, dr, true);
	}

	/** a + sign*b with uncertainties in quadrature; an unknown (negative) one makes the result's unknown too. */
	private static XDX add(XDX a, XDX b, int sign) {
		// Subtracting b swaps its upper and lower uncertainties.
		double u1 = sign > 0 ? b.dxu : b.dxl, l1 = sign > 0 ? b.dxl : b.dxu, u10 = sign > 0 ? b.dxu0 : b.dxl0, l10 = sign > 0 ? b.dxl0 : b.dxu0;
		XDX r = new XDX(a.x + sign * b.x, inQuadrature(a.dxu, u1), inQuadrature(a.dxl, l1));
		// The *0 fields carry the quadrature sum of known values even when the main uncertainty is
		// unknown.
		r.dxu0 = inQuadrature(a.dxu >= 0 ? a.dxu : a.dxu0, u1 >= 0 ? u1 : u10);
		r.dxl0 = inQuadrature(a.dxl >= 0 ? a.dxl : a.dxl0, l1 >= 0 ? l1 : l10);
		double u = r.dxu >= 0 ? r.dxu : r.dxu0, l = r.dxl >= 0 ? r.dxl : r.dxl0;
		// Crossing zero is only flagged when both sides are known.
		r.isCrossZero = u >= 0 && l >= 0 && r.x - l < 0 && r.x + u > 0;
		return r;
	}

	private static double inQuadrature(double a, double b) {
		// -1 marks an unknown uncertainty and propagates.
		return a < 0 || b < 0 ? -1 : Math.hypot(a, b);
	}

	private static double sq(double x) {
		// Non-finite ratios, such as a division by 0, add nothing.
		return Double.isFinite(x) ? x * x : 0;
	}
}
