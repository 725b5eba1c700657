/*
 * Reads one alpha-decay dataset from its 80-column ENSDF records into the fields that
 * AlphaCalculator.calculate reads and fills. The first record gives the daughter NUCID and DSID,
 * the first P record the parent, T1/2 and Q, and N records the BR. Each A record becomes a Branch
 * at the energy of the latest level, and continuation records override these values by name. The
 * constructor ends with reset, which also sets message to empty so that calculate and report can
 * append to it.
 */
package torrabex.calc;

import ensdfparser.ensdf.Nucleus;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One alpha-decay dataset: the parent T1/2 and Q (P record), BR (N record) and the alpha branches
 * (A records under their daughter levels), continuation records "T=value unit unc", "QP=", "BR=",
 * "E=", "IA=" included, and the r0 given in a comment such as "r{-0}(237Np)=1.4729 {I15}" or
 * "R0=1.4729 15". AlphaCalculator.calculate fills in the results.
 */
public class AlphaEnsdfWrap {
	/**
	 * Group 1 is the value; the uncertainty is group 2 for "{I15}" or group 3 for bare digits,
	 * which must not be followed by a digit or a dot.
	 */
	private static final Pattern R0_PATTERN = Pattern.compile(
			"(?<![A-Z])R(?:\\{-0\\}|0)(?:\\([^)]*\\))?\\s*=\\s*(\\d*\\.?\\d+)\\s*(?:\\{I(\\d+)\\}|(\\d+)(?![\\d.]))?",
			Pattern.CASE_INSENSITIVE);

	static class Branch {
		String es, ias = "", dias = "";
		SDS2XDX tp, hf;
	}

	String dsid = "", daughter = "", parent = "", ts = "", dts = "", tunit = "", qs = "", dqs = "", brs = "", dbrs = "";
	int zp = -1, ap = -1;
	final Vector<Branch> branches = new Vector<>();
	private SDS2XDX inputR0 = null;
	private boolean isUseInputR0;

	// results of AlphaCalculator.calculate
	SDS2XDX q, calcR0, r0;
	String r0Source, message;
	final LinkedHashMap<String, SDS2XDX> neighbours = new LinkedHashMap<>();
	final LinkedHashMap<String, SDS2XDX> hfMap = new LinkedHashMap<>();

	public AlphaEnsdfWrap(Vector<String> lines) {
		String levES = null;
		for (String line : lines) {
			// Padding to 80 columns keeps the fixed-column substrings below in range on short
			// lines.
			String l = Str.fixLineLength(line.replaceAll("[\r\n]", ""), 80);
			String nucid = l.substring(0, 5).trim();
			char type = Character.toUpperCase(l.charAt(7));
			if (dsid.isEmpty()) {
				daughter = nucid;
				dsid = l.substring(9, 39).trim();
			} else if (l.charAt(6) != ' ' || l.charAt(5) != ' ') {
				Matcher m = R0_PATTERN.matcher(l.substring(9));
				if (inputR0 == null && m.find())
					inputR0 = new SDS2XDX(m.group(1), m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : "");
				if (l.charAt(6) != ' ')
					continue;
				for (String item : l.substring(9).split("\\$")) {
					int n = item.indexOf('=');
					if (n < 0)
						continue;
					// The key is the record type plus the name, so "T=2.5 M 3" on a P continuation
					// gives PT with ts=2.5, tunit=M and dts=3.
					String name = type + item.substring(0, n).trim().toUpperCase();
					// The appended space makes the split give at least two parts, so v[1] exists
					// when only a value is given.
					String[] v = (item.substring(n + 1).trim() + " ").split("\\s+", 3);
					String v1 = v.length > 1 ? v[1].trim() : "", v2 = v.length > 2 ? v[2].trim() : "";
					if (name.equals("PT")) {
						ts = v[0];
						tunit = v1;
						dts = v2;
					} else if (name.equals("PQP")) {
						qs = v[0];
						dqs = v1;
					} else if (name.equals("NBR")) {
						brs = v[0];
						dbrs = v1;
					} else if (name.equals("LE"))
						levES = v[0];
					else if (name.equals("AIA") && !branches.isEmpty()) {
						branches.lastElement().ias = v[0];
						branches.lastElement().dias = v1;
					}
				}
			} else if (type == 'P' && parent.isEmpty()) {
				parent = nucid;
				// Value and unit share columns 40-49; the appended space makes t[1] exist when no
				// unit is given.
				String[] t = (l.substring(39, 49).trim() + " ").split("\\s+", 2);
				ts = t[0];
				tunit = t[1].trim();
				dts = l.substring(49, 55).trim();
				qs = l.substring(64, 74).trim();
				dqs = l.substring(74, 76).trim();
			} else if (type == 'N') {
				brs = l.substring(31, 39).trim();
				dbrs = l.substring(39, 41).trim();
			} else if (type == 'L')
				levES = l.substring(9, 19).trim();
			else if (type == 'A' && levES != null) {
				Branch b = new Branch();
				b.es = levES;
				b.ias = l.substring(21, 29).trim();
				b.dias = l.substring(29, 31).trim();
				branches.add(b);
			}
		}
		try {
			// If the parent NUCID cannot be parsed, zp and ap stay -1, so isEvenEven returns
			// false.
			Nucleus nuc = new Nucleus(parent);
			zp = nuc.Z();
			ap = nuc.A();
		} catch (Exception e) {
		}
		// An r0 found in the dataset turns its use on even when the global setting is off.
		isUseInputR0 = AlphaControl.isUseInputR0 || inputR0 != null;
		reset();
	}

	/** Clears the results of the last calculation. */
	void reset() {
		q = calcR0 = r0 = null;
		r0Source = message = "";
		neighbours.clear();
		hfMap.clear();
		for (Branch b : branches)
			b.tp = b.hf = null;
	}

	public void setIsUseInputR0(boolean b) {
		isUseInputR0 = b;
	}

	public boolean isUseInputR0() {
		return isUseInputR0;
	}

	public SDS2XDX inputR0() {
		return inputR0;
	}

	/** Gives this dataset its own r0, used from then on. */
	public void setInputR0(SDS2XDX r0) {
		inputR0 = r0;
		isUseInputR0 = r0 != null;
	}

	public boolean isEvenEven() {
		return zp > 0 && zp % 2 == 0 && ap % 2 == 0;
	}

	/** HF of each branch by level energy (null where it could not be calculated) */
	public LinkedHashMap<String, SDS2XDX> calcHFMap() {
		// Branches to levels with the same energy text share one key, so only the later branch's
		// HF is kept.
		return hfMap;
	}

	private static String sds(SDS2XDX sx) {
		return sx == null ? "" : (sx.s() + " " + sx.ds()).trim();
	}

	/** The results as report lines. */
	public String report() {
		StringBuilder sb = new StringBuilder(String.format("*** %s: %s%n", daughter, dsid));
		sb.append(message);
		// q is null before calculate and when no Q was found, so the parent line is then left out;
		// a blank BR is shown as 1.
		if (q != null)
			sb.append(String.format("  parent %s: T1/2=%s %s %s, Q(alpha)=%s keV%s, BR=%s %s%n", parent, ts, tunit, dts, sds(q),
					AlphaControl.isUseQFromAME ? " (AME2020)" : "", brs.isEmpty() ? "1" : brs, dbrs));
		if (calcR0 != null)
			sb.append(String.format("  r0(%s)=%s fm from the g.s.-to-g.s. branch (HF=1)%n", daughter, sds(calcR0)));
		if (r0 != null)
			sb.append(String.format("  r0 used for HF: %s fm (%s)%n", sds(r0), r0Source));
		for (String nucid : neighbours.keySet())
			sb.append(String.format("      r0(%s)=%s%n", nucid, sds(neighbours.get(nucid))));
		sb.append(String.format("  %-12s%-12s%-24s%s%n", "E(level)", "IA(%)", "partial T1/2", "HF"));
		// The partial T1/2 is shown in the parent's T1/2 unit, because calculate converts to
		// seconds only inside the formulas.
		for (Branch b : branches)
			sb.append(String.format("  %-12s%-12s%-24s%s%n", b.es, (b.ias + " " + b.dias).trim(),
					b.tp == null ? "" : sds(b.tp) + " " + tunit, sds(b.hf)));
		return sb.toString();
	}
}
