// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

import java.util.List;
import java.util.Vector;

/**
 * One dataset: the ID record, then N/PN, P, Q, L, G, B, E, A ... records in file order. G, B and E
 * records belong to the L record they follow; G records before the first L are unplaced. A gamma's
 * final level is the level given by an "FL=" continuation, else the level (with the same "+X"
 * offset) nearest to E(level)-E(gamma) within max(5 keV, 0.5% of E(gamma)). P, Q, A and all other
 * records are only kept in lines().
 */
public class ENSDF {
	private final Vector<String> lines = new Vector<>();
	private final Vector<Level> levels = new Vector<>();
	private final Vector<Gamma> unp = new Vector<>();
	private final Normal norm;
	private final Nucleus nucleus = new Nucleus();
	private String dsid = "", decayType = "", recType = "";
	private int nGamWI, nGamWTI, nGamWFL, nGamWNonZeroFL, nGamGS, nLevWT, nBetWI, nECBPWIB, nECBPWIE, nECBPWTI, nAlpWI;

	/** Parses the lines of one dataset (the first line is its ID record). */
	public ENSDF(List<String> dataset) {
		lines.addAll(dataset);
		String nLine = null, pnLine = null;
		Level lev = null;
		Gamma gam = null;
		boolean b = false, e = false, a = false;
		for (int i = 0; i < lines.size(); i++) {
			String p = Record.pad(lines.get(i));
			if (i == 0) {
				nucleus.parse(p.substring(0, 5));
				dsid = p.substring(9, 39).trim().toUpperCase();
				continue;
			}
			char c6 = p.charAt(5), t = p.charAt(7);
			if (c6 == ' ' && p.substring(6, 9).matches("PN.|.PN") && pnLine == null)
				pnLine = p;
			if (p.charAt(6) != ' ')
				continue;
			if (c6 != ' ') {
				if (t == 'L' && lev != null)
					lev.addDecayModes(p.substring(9));
				else if (t == 'G' && gam != null && p.contains("FL="))
					gam.fl = p.substring(p.indexOf("FL=") + 3).split("\\$")[0].trim();
				continue;
			}
			if (t == 'L') {
				levels.add(lev = new Level(p));
				if (!lev.T12S().isEmpty())
					nLevWT++;
			} else if (t == 'G') {
				gam = new Gamma(p);
				if (lev == null)
					unp.add(gam);
				else {
					gam.ili = levels.size() - 1;
					lev.gammas.add(gam);
				}
			} else if (t == 'B') {
				b = true;
				Decay d = new Decay(p, this);
				nBetWI += d.RIS().isEmpty() ? 0 : 1;
				if (lev != null)
					lev.decays.add(d);
			} else if (t == 'E') {
				e = true;
				ECBP d = new ECBP(p, this);
				nECBPWIB += d.RIS().isEmpty() ? 0 : 1;
				nECBPWIE += d.IES().isEmpty() ? 0 : 1;
				nECBPWTI += d.TIS().isEmpty() ? 0 : 1;
				if (lev != null)
					lev.decays.add(d);
			} else if (t == 'A') {
				a = true;
				nAlpWI += new Record(p).f(22, 29).isEmpty() ? 0 : 1;
			} else if (t == 'N' && nLine == null)
				nLine = p;
		}
		norm = new Normal(nLine, pnLine);
		recType = (b ? "B" : "") + (e ? "E" : "") + (a ? "A" : "");
		int k = dsid.indexOf(" DECAY");
		if (k > 0)
			decayType = dsid.substring(dsid.lastIndexOf(' ', k - 1) + 1, k);
		Vector<Gamma> all = new Vector<>(unp);
		for (Level l : levels) {
			for (Gamma g : l.gammas)
				g.fli = finalLevel(l, g);
			all.addAll(l.gammas);
		}
		for (Gamma g : all) {
			nGamWI += g.RIS().isEmpty() ? 0 : 1;
			nGamWTI += g.TIS().isEmpty() ? 0 : 1;
			if (g.fli >= 0) {
				nGamWFL++;
				if (levels.get(g.fli).EF() == 0)
					nGamGS++;
				else
					nGamWNonZeroFL++;
			}
		}
	}

	private int finalLevel(Level from, Gamma g) {
		double eg = g.ED(), target = from.en - eg;
		String lab = from.lab;
		if (g.fl != null) {
			Level f = new Level("         " + g.fl);
			target = f.en;
			lab = f.lab;
		} else if (eg < 0 || from.en < 0)
			return -1;
		int best = -1;
		double tol = Math.max(5, 0.005 * eg);
		for (int j = 0; j < levels.size(); j++) {
			Level l = levels.get(j);
			double d = Math.abs(l.en - target);
			if (l != from && l.en >= 0 && l.lab.equals(lab) && d <= tol) {
				tol = d;
				best = j;
			}
		}
		return best;
	}

	public Level levelAt(int i) { return levels.get(i); }
	public Level firstLevel() { return levels.firstElement(); }
	public Vector<Level> levelsV() { return levels; }
	public int nLevels() { return levels.size(); }
	public Vector<Gamma> unpGammas() { return unp; }
	public Gamma unpGammaAt(int j) { return unp.get(j); }

	/** DSID of the ID record (cols 10-39), upper case. */
	public String DSId0() { return dsid; }

	/** The word before " DECAY" in the DSID ("B-", "EC", "A", ...), "" for other datasets. */
	public String decayTypeInDSID() { return decayType; }

	/** Letters of the decay record types present, in the order B, E, A ("B", "E", "BE", "A", or ""). */
	public String decayRecordType() { return recType; }

	public Normal norm() { return norm; }
	public Nucleus nucleus() { return nucleus; }
	public Vector<String> lines() { return lines; }
	public int nGamWFL() { return nGamWFL; }
	public int nGamWI() { return nGamWI; }
	public int nGamWTI() { return nGamWTI; }
	public int nGamWNonZeroFL() { return nGamWNonZeroFL; }
	public int nGamGS() { return nGamGS; }
	public int nLevWT() { return nLevWT; }
	public int nBetWI() { return nBetWI; }
	public int nECBPWIB() { return nECBPWIB; }
	public int nECBPWIE() { return nECBPWIE; }
	public int nECBPWTI() { return nECBPWTI; }
	public int nAlpWI() { return nAlpWI; }
}
