// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

/** One G record; ILI/FLI are indices into ENSDF.levelAt() (-1 when not placed). */
public class Gamma extends Record {
	int ili = -1, fli = -1;
	/** final level from an "FL=" continuation, null when none */
	String fl;

	Gamma(String line) {
		super(line);
	}

	public String ES() { return f(10, 19); }
	public String DES() { return f(20, 21); }
	public String RIS() { return f(22, 29); }
	public String DRIS() { return f(30, 31); }
	public String MS() { return f(32, 41); }
	public String CCS() { return f(56, 62); }
	public String DCCS() { return f(63, 64); }
	public String TIS() { return f(65, 74); }
	public String DTIS() { return f(75, 76); }

	/** E(gamma) as a number, -1 when not numeric. */
	double ED() { return num(ES()); }
	public double RID() { return num(RIS()); }
	public double TID() { return num(TIS()); }

	public float CCF() {
		double cc = num(CCS());
		return cc > 0 ? (float) cc : 0f;
	}

	public int FLI() { return fli; }
	public int ILI() { return ili; }
}
