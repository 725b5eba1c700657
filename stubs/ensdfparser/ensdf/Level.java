// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

import java.util.LinkedHashMap;
import java.util.Vector;

import ensdfparser.nds.util.Str;

/** One L record with its "%..." decay modes, the gammas under it and the B/E records that follow it. */
public class Level extends Record {
	final Vector<Gamma> gammas = new Vector<>();
	final Vector<Decay> decays = new Vector<>();
	final LinkedHashMap<String, DecayMode> modes = new LinkedHashMap<>();
	/** numeric part and offset label of the energy, e.g. 1234.5 and "X" for "1234.5+X" */
	double en;
	String lab = "";

	Level(String line) {
		super(line);
		en = ES().isEmpty() ? -1 : 0;
		for (String p : ES().split("\\+")) {
			if (Str.isNumeric(p))
				en += num(p);
			else
				lab += p.trim();
		}
	}

	public String ES() { return f(10, 19); }

	/** Energy as a number, negative when not numeric (e.g. "X", "1234+X"). */
	public float EF() { return (float) num(ES()); }

	/** Half-life value (cols 40-49 without the unit). */
	public String T12S() {
		String t = f(40, 49);
		int i = t.lastIndexOf(' ');
		return i < 0 ? t : t.substring(0, i).trim();
	}

	/** Unit of the half-life (last word of cols 40-49), "" when none. */
	public String T12Unit() {
		String t = f(40, 49);
		int i = t.lastIndexOf(' ');
		return i < 0 ? "" : t.substring(i + 1);
	}

	public int nGammas() { return gammas.size(); }
	public Gamma gammaAt(int j) { return gammas.get(j); }
	public Vector<Gamma> GammasV() { return gammas; }
	public Vector<Decay> DecaysV() { return decays; }
	public int nDecayModes() { return modes.size(); }
	public boolean hasDecayMode(String mode) { return modes.containsKey(mode); }
	public DecayMode decayMode(String mode) { return modes.get(mode); }

	private static final String[] OPS = { "<=", "LE", ">=", "GE", "<", "LT", ">", "GT", "=", "" };

	/** Reads the "%NAME=value unc", "%NAME<value", "%NAME AP value" entries of a continuation text. */
	void addDecayModes(String text) {
		for (String p : text.split("\\$")) {
			p = p.trim();
			if (!p.startsWith("%"))
				continue;
			int i = 0;
			while (i < p.length() && (Character.isLetterOrDigit(p.charAt(i)) || "%+-".indexOf(p.charAt(i)) >= 0))
				i++;
			String name = p.substring(0, i).replace("%", ""), rest = p.substring(i).trim(), op = null, v, d;
			for (int k = 0; k < OPS.length && op == null; k += 2)
				if (rest.startsWith(OPS[k])) {
					rest = rest.substring(OPS[k].length()).trim();
					op = OPS[k + 1];
				}
			String[] w = rest.split("\\s+");
			if (op == null) { // "AP 10", "LT 10"
				v = w.length > 1 ? w[1] : "";
				d = w[0];
			} else {
				v = w[0];
				d = op.isEmpty() && w.length > 1 ? w[1] : op;
			}
			modes.put(name, new DecayMode(v, d));
		}
	}
}
