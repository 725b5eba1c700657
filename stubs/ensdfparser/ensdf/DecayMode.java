// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

import ensdfparser.nds.util.Str;

/** A decay mode of a level, e.g. %IT=50 5, from an L continuation record. */
public class DecayMode {
	final String s, ds;

	DecayMode(String s, String ds) {
		this.s = s;
		this.ds = ds;
	}

	/** Branching in percent, negative when not numeric. */
	public double doubleValue() { return Record.num(s); }

	/** Absolute uncertainty in percent, 0 when none is given as a number. */
	public double doubleUncertainty() {
		return Str.isNumeric(s) && Str.isNumeric(ds) ? Math.max(new SDS2XDX(s, ds).dx(), 0) : 0;
	}
}
