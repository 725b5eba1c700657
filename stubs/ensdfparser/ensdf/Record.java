// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

import ensdfparser.nds.util.Str;

/** One primary 80-column ENSDF record; fields are read by their ENSDF-manual columns (1-based). */
public class Record {
	protected final String line;

	protected Record(String line) {
		this.line = pad(line);
	}

	public String recordLine() {
		return line;
	}

	/** Column-80 flag ("S", "?" or ""), never null. */
	public String q() {
		return f(80, 80);
	}

	/** Trimmed text of columns a..b. */
	protected String f(int a, int b) {
		return line.substring(a - 1, b).trim();
	}

	static String pad(String s) {
		if (s == null)
			s = "";
		if (s.length() >= 80)
			return s;
		return s + " ".repeat(80 - s.length());
	}

	/** Number in s, or -1 when s is empty or not numeric. */
	static double num(String s) {
		return Str.isNumeric(s) ? Double.parseDouble(s.trim()) : -1;
	}
}
