// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

import ensdfparser.nds.util.Str;

/**
 * The N record (NR, NT, BR, NB) and PN record (NRBR, NTBR, NBBR) of a dataset, with the combined
 * factors GRen = NRBR or NR*BR, TIRen = NTBR or NT*BR, BMRen = NBBR or NB*BR (NB and BR count as 1
 * when blank). Other numbers are negative when absent.
 */
public class Normal {
	private final Record n, pn;
	/** {x, dx} and the uncertainty string of GRen, TIRen, BMRen */
	private final double[] gRen, tiRen, bmRen;
	private final String[] renDS = new String[3];

	Normal(String nLine, String pnLine) {
		n = new Record(nLine);
		pn = new Record(pnLine);
		gRen = renFactor(0, NRBRS(), DNRBRS(), NRS(), DNRS(), false);
		tiRen = renFactor(1, NTBRS(), DNTBRS(), NTS(), DNTS(), false);
		bmRen = renFactor(2, NBBRS(), DNBBRS(), NBS(), DNBS(), true);
	}

	public String NRS() { return n.f(10, 19); }
	public String DNRS() { return n.f(20, 21); }
	public String NTS() { return n.f(22, 29); }
	public String DNTS() { return n.f(30, 31); }
	/** BR and NB are 1.0 when not given, as ENSDF takes them. */
	public String BRS() { return n.f(32, 39).isEmpty() ? "1.0" : n.f(32, 39); }
	public String DBRS() { return n.f(40, 41); }
	public String NBS() { return n.f(42, 49).isEmpty() ? "1.0" : n.f(42, 49); }
	public String DNBS() { return n.f(50, 55); }
	public String NRBRS() { return pn.f(10, 19); }
	public String DNRBRS() { return pn.f(20, 21); }
	public String NTBRS() { return pn.f(22, 29); }
	public String DNTBRS() { return pn.f(30, 31); }
	String NBBRS() { return pn.f(42, 49); }
	String DNBBRS() { return pn.f(50, 55); }

	public double NRD() { return Record.num(NRS()); }
	public double DNRD() { return uncertainty(NRS(), DNRS()); }
	public double NTD() { return Record.num(NTS()); }
	public double DNTD() { return uncertainty(NTS(), DNTS()); }
	public double BRD() { return Record.num(BRS()); }
	public double DBRD() { return uncertainty(BRS(), DBRS()); }
	public double NRBRD() { return Record.num(NRBRS()); }
	public double NTBRD() { return Record.num(NTBRS()); }

	public double GRenD() { return gRen[0]; }
	public double DGRenD() { return gRen[1]; }
	/** Uncertainty of GRen: numeric, "", a limit code, or "NA" when two limits meet. */
	public String DGRenS() { return renDS[0]; }
	public double TIRenD() { return tiRen[0]; }
	public double DTIRenD() { return tiRen[1]; }
	public String DTIRenS() { return renDS[1]; }
	public double BMRenD() { return bmRen[0]; }
	public double DBMRenD() { return bmRen[1]; }

	public boolean isGRenUnity() { return gRen[0] == 1; }
	public boolean isTIRenUnity() { return tiRen[0] == 1; }
	public boolean isBMRenUnity() { return bmRen[0] == 1; }
	public boolean isBRUnity() { return BRD() == 1; }
	public boolean isNRUnity() { return NRD() == 1; }
	public boolean isNTUnity() { return NTD() == 1; }
	public boolean isNBUnity() { return Record.num(NBS()) == 1; }

	/** Absolute uncertainty of s with ENSDF uncertainty ds, 0 when not numeric. */
	private static double uncertainty(String s, String ds) {
		return Str.isNumeric(s) && ds.matches("[0-9]+|\\+[0-9]+-[0-9]+") ? new SDS2XDX(s, ds).dx() : 0;
	}

	private static boolean isLimit(String ds) {
		return !ds.isEmpty() && !ds.matches("[0-9]+|\\+[0-9]+-[0-9]+");
	}

	/** PN value p if given, else f*BR (BR counts as 1 when blank, f too if blankIsOne); sets renDS[k]. */
	private double[] renFactor(int k, String p, String dp, String f, String df, boolean blankIsOne) {
		renDS[k] = "";
		String br = n.f(32, 39), dbr = DBRS();
		if (!Str.isNumeric(p)) {
			if (!Str.isNumeric(f) && !blankIsOne)
				return new double[] { -1, 0 };
			if (!Str.isNumeric(br)) {
				p = f;
				dp = df;
			} else if (!Str.isNumeric(f)) {
				p = br;
				dp = dbr;
			} else {
				double x = Record.num(f) * Record.num(br);
				if (isLimit(df) || isLimit(dbr)) {
					renDS[k] = isLimit(df) && isLimit(dbr) && !df.equals(dbr) ? "NA" : isLimit(df) ? df : dbr;
					return new double[] { x, 0 };
				}
				if (df.isEmpty() && dbr.isEmpty())
					return new double[] { x, 0 };
				SDS2XDX r = new SDS2XDX(f, df.isEmpty() ? "0" : df).multiply(br, dbr.isEmpty() ? "0" : dbr);
				renDS[k] = r.ds();
				return new double[] { x, Math.max(r.dx(), 0) };
			}
		}
		if (!Str.isNumeric(p))
			return new double[] { 1, 0 };
		renDS[k] = dp;
		return new double[] { Record.num(p), uncertainty(p, dp) };
	}
}
