// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.calc;

import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.SDS2XDX;

/**
 * One gamma of a GammaBranchingCalculator: RI, TI and CC with upper/lower uncertainties (negative: not
 * numeric), and the branching fractions the calculator fills in.
 */
public class GammaBranch {
	public double ri, dril, ti, dtil, cc, dccl;
	double driu, dtiu, dccu, br, dbru, tbr, dtbru;
	private final String tis, dtis, dris;

	/** A CC given without a numeric DCC gets DCC = theoryDCC*CC. */
	GammaBranch(Gamma g, double theoryDCC) {
		SDS2XDX r = new SDS2XDX(g.RIS(), g.DRIS()), t = new SDS2XDX(g.TIS(), g.DTIS()), c = new SDS2XDX(g.CCS(), g.DCCS());
		ri = r.x();
		driu = r.dxu();
		dril = r.dxl();
		ti = t.x();
		dtiu = t.dxu();
		dtil = t.dxl();
		cc = c.x();
		dccu = c.dx() >= 0 ? c.dxu() : theoryDCC * cc;
		dccl = c.dx() >= 0 ? c.dxl() : theoryDCC * cc;
		tis = g.TIS();
		dtis = g.DTIS();
		dris = g.DRIS();
	}

	public double cc() { return cc; }
	public double dccu() { return dccu; }
	public double br() { return br; }
	public double dbru() { return dbru; }
	public double tbr() { return tbr; }
	public double dtbru() { return dtbru; }
	public String tis() { return tis; }
	public String dtis() { return dtis; }
	public String dris() { return dris; }

	public void setIntensity(double ri, double dri) {
		this.ri = ri;
		driu = dril = dri;
	}

	public void setTotalIntensity(double ti, double dti) {
		this.ti = ti;
		dtiu = dtil = dti;
	}

	public void setConversionCoeff(double cc, double dcc) {
		this.cc = cc;
		dccu = dccl = dcc;
	}
}
