// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

import java.io.IOException;

/** A nuclide from an ENSDF NUCID or name (" 60CO", "164OS", "Co60"); A and Z are -1 when unknown. */
public class Nucleus {
	private static final String[] EL = ("Nn H He Li Be B C N O F Ne Na Mg Al Si P S Cl Ar K Ca Sc Ti V Cr Mn Fe Co Ni Cu Zn"
			+ " Ga Ge As Se Br Kr Rb Sr Y Zr Nb Mo Tc Ru Rh Pd Ag Cd In Sn Sb Te I Xe Cs Ba La Ce Pr Nd Pm Sm Eu Gd Tb Dy"
			+ " Ho Er Tm Yb Lu Hf Ta W Re Os Ir Pt Au Hg Tl Pb Bi Po At Rn Fr Ra Ac Th Pa U Np Pu Am Cm Bk Cf Es Fm Md No"
			+ " Lr Rf Db Sg Bh Hs Mt Ds Rg Cn Nh Fl Mc Lv Ts Og").split(" ");
	private int A = -1, Z = -1;
	private String en = "";

	public Nucleus() {}

	public Nucleus(String nucid) throws IOException {
		parse(nucid);
	}

	void parse(String s) {
		s = s == null ? "" : s.trim().toUpperCase();
		String d = s.replaceAll("[^0-9]", ""), l = s.replaceAll("[^A-Z]", "");
		A = d.isEmpty() || d.length() > 3 ? -1 : Integer.parseInt(d);
		Z = -1;
		en = l;
		for (int z = 0; z < EL.length; z++)
			if (EL[z].equalsIgnoreCase(l)) {
				Z = z;
				en = EL[z];
			}
	}

	public void setZA(int Z, int A) {
		this.Z = Z;
		this.A = A;
		en = Z >= 0 && Z < EL.length ? EL[Z] : "";
	}

	public int A() { return A; }
	public int Z() { return Z; }

	/** Element symbol ("Co"), "" when the NUCID has none. */
	public String En() { return en; }

	/** NUCID without leading blanks ("164OS"), "" when Z and A make no nuclide. */
	public String nameENSDF() {
		return A > 0 && Z >= 0 && Z < EL.length && A >= Z ? A + EL[Z].toUpperCase() : "";
	}
}
