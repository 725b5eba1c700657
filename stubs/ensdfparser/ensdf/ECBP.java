// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

/** An E (EC/B+) record: IB cols 22-29, IE cols 32-39, TI cols 65-74. */
public class ECBP extends Decay {
	ECBP(String line, ENSDF ens) {
		super(line, ens);
	}

	String IES() { return f(32, 39); }
	String DIES() { return f(40, 41); }
	String TIS() { return f(65, 74); }

	/** Total EC+B+ feeding as given (TI, else IB+IE). */
	@Override
	public String ITS() { return altITS(); }

	public String altITS() { return alt()[0]; }
	public String altDITS() { return alt()[1]; }
	public String AITS() { return abs(altITS(), altDITS())[0]; }
	public String DAITS() { return abs(altITS(), altDITS())[1]; }

	/** TI and DTI when given, else IB+IE (a limit on either is kept as the uncertainty). */
	private String[] alt() {
		if (!TIS().isEmpty())
			return new String[] { TIS(), f(75, 76) };
		if (IES().isEmpty())
			return new String[] { RIS(), DRIS() };
		if (RIS().isEmpty())
			return new String[] { IES(), DIES() };
		SDS2XDX e = new SDS2XDX(IES(), DIES());
		SDS2XDX t = new SDS2XDX(RIS(), DRIS()).add(e.x(), e.dxu(), e.dxl());
		String d = isLimit(DRIS()) ? DRIS() : isLimit(DIES()) ? DIES() : t.ds();
		return new String[] { t.s(), d };
	}

	private static boolean isLimit(String ds) {
		return !ds.isEmpty() && !ds.matches("[0-9+\\-]+");
	}
}
