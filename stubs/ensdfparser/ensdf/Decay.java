// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

/** A B record feeding the level it follows (E records are ECBP). */
public class Decay extends Record {
	final ENSDF ens;

	Decay(String line, ENSDF ens) {
		super(line);
		this.ens = ens;
	}

	/** IB as given (cols 22-29). */
	public String RIS() { return f(22, 29); }
	public String DRIS() { return f(30, 31); }

	/** Total feeding as given: IB for a B record. */
	public String ITS() { return RIS(); }

	/** IB per 100 parent decays (times NB*BR, or NBBR of the PN record). */
	public String AIS() { return abs(RIS(), DRIS())[0]; }
	public String DAIS() { return abs(RIS(), DRIS())[1]; }

	/** s, ds scaled by the B/E normalization; unchanged when no factor is given. */
	String[] abs(String s, String ds) {
		Normal n = ens.norm();
		String[] f = !n.NBBRS().isEmpty() ? new String[] { n.NBBRS(), n.DNBBRS() } : new String[] { n.NBS(), n.DNBS(), n.BRS(), n.DBRS() };
		SDS2XDX r = null;
		for (int i = 0; i < f.length && !s.isEmpty(); i += 2)
			if (!f[i].isEmpty() && !(num(f[i]) == 1 && num("0" + f[i + 1]) == 0))
				r = (r == null ? new SDS2XDX(s, ds) : r).multiply(f[i], f[i + 1].isEmpty() ? "0" : f[i + 1]);
		return r == null ? new String[] { s, ds } : new String[] { r.s(), r.ds() };
	}
}
