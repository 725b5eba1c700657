package glsc.base;

import ensdfparser.calc.XDX;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.ensdf.XDX2SDS;
import ensdfparser.nds.util.Str;

/**
 * A gamma with the intensities GLSC uses in place of the input ones (adjusted for non-numeric
 * uncertainties or a "?" reset), the absolute intensities from GABS and the energy used in the fit.
 */
public class GammaWrapGTOL {
	private final Gamma gamma;
	private String adjustedRIS = "", adjustedDRIS = "", adjustedTIS = "", adjustedDTIS = "";
	private double adjustedRI, adjustedDRI, adjustedTI, adjustedDTI;
	private String AIS = "", DAIS = "", ATIS = "", DATIS = "";
	private String adjustedATIS = "", adjustedDATIS = "";

	/** input E(gamma) and DEG (-1 when not numeric); deg is the one used in the fit */
	final double eg, degIn;
	double deg = -1, egCalc, degCalc;
	boolean degFromRule;

	public GammaWrapGTOL(Gamma g) {
		gamma = g;
		SDS2XDX e = new SDS2XDX(g.ES(), g.DES());
		// A non-numeric ES gives eg = -1, so the gamma has no energy for the fit.
		eg = Str.isNumeric(g.ES()) ? e.x() : -1;
		// Only a positive DEG is kept; zero, negative or unparsable gives -1.
		degIn = e.dx() > 0 ? e.dx() : -1;
		adjustIntensities(false);
	}

	/**
	 * A numeric RI (TI) with a non-numeric uncertainty takes the middle of the range that
	 * GLSCControl.uncParser gives it, e.g. 10 LT gives 5(5); with resetQue a "?" gamma takes the
	 * middle of 0..x+dx.
	 */
	void adjustIntensities(boolean resetQue) {
		double[] r = adjusted(gamma.RIS(), gamma.DRIS(), resetQue), t = adjusted(gamma.TIS(), gamma.DTIS(), resetQue);
		adjustedRI = r[0];
		adjustedDRI = r[1];
		adjustedTI = t[0];
		adjustedDTI = t[1];
		String[] rs = toStrings(r), ts = toStrings(t);
		adjustedRIS = rs[0];
		adjustedDRIS = rs[1];
		adjustedTIS = ts[0];
		adjustedDTIS = ts[1];
	}

	private double[] adjusted(String s, String ds, boolean resetQue) {
		// The "?" reset applies only when resetQue is set and the gamma's q field is exactly "?".
		boolean que = resetQue && gamma.q().equals("?");
		// A non-numeric value, or a numeric uncertainty on a gamma without the "?" reset, is not
		// adjusted and gives {0, -1}.
		if (!Str.isNumeric(s) || Str.isNumeric(ds) && !que)
			return new double[] { 0, -1 };
		XDX a = GLSCControl.uncParser.get(s, ds);
		// Negative range ends count as 0. With the "?" reset, the range starts at 0: RI 10(2)
		// gives hi 12, lo 0, so 6(6).
		double hi = a.x + Math.max(a.dxu, 0), lo = que ? 0 : a.x - Math.max(a.dxl, 0);
		// A zero-width range is treated like no adjustment.
		return hi - lo > 0 ? new double[] { (hi + lo) / 2, (hi - lo) / 2 } : new double[] { 0, -1 };
	}

	private static String[] toStrings(double[] v) {
		// A non-positive uncertainty yields empty strings. LevelFeeding.ti reads an empty adjusted
		// DTIS or DRIS as "not adjusted".
		if (v[1] <= 0)
			return new String[] { "", "" };
		XDX2SDS x = new XDX2SDS(v[0], v[1], GLSCControl.errorLimit);
		return new String[] { x.s(), x.ds() };
	}

	public Gamma getGamma() { return gamma; }
	public String DRIS() { return gamma.DRIS(); }

	public double adjustedRI() { return adjustedRI; }
	public double adjustedDRI() { return adjustedDRI; }
	public double adjustedTI() { return adjustedTI; }
	public double adjustedDTI() { return adjustedDTI; }
	public String adjustedRIS() { return adjustedRIS; }
	public String adjustedDRIS() { return adjustedDRIS; }
	public String adjustedTIS() { return adjustedTIS; }
	public String adjustedDTIS() { return adjustedDTIS; }

	/** %IG and %(IG+ce) from GABS */
	public void setAI(String s, String ds) {
		AIS = s;
		DAIS = ds;
	}

	public void setATI(String s, String ds) {
		ATIS = s;
		DATIS = ds;
	}

	/** GABS hands over the adjusted %IG too, which nothing reads. */
	public void setAdjustedAI(String s, String ds) {
	}

	public void setAdjustedATI(String s, String ds) {
		adjustedATIS = s;
		adjustedDATIS = ds;
	}

	public String AIS() { return AIS; }
	public String DAIS() { return DAIS; }
	/**
	 * An AIS that is not numeric gives -1.
	 */
	public double AI() { return Str.isNumeric(AIS) ? Double.parseDouble(AIS) : -1; }
	public String ATIS() { return ATIS; }
	public String DATIS() { return DATIS; }
	public String adjustedATIS() { return adjustedATIS; }
	public String adjustedDATIS() { return adjustedDATIS; }
}
