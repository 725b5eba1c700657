package glsc.base;

import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import java.util.Vector;

/**
 * A level with its gammas, the feeding GABS calculates for it and its energy in the fit.
 */
public class LevelWrapGTOL {
	public Level level;
	public Vector<GammaWrapGTOL> realGammaWrapsV = new Vector<GammaWrapGTOL>();
	private SDS2XDX calcFeeding = null;

	/** numeric part and offset label of the input energy ("1234.5+X": 1234.5 and "X"); e<0: no number */
	final double e, de;
	final String lab;
	boolean fixed;
	/** fitted energy; fitDE<0 when the level was not fitted */
	double fitE, fitDE = -1;

	public LevelWrapGTOL(Level lev) {
		level = lev;
		for (Gamma g : lev.GammasV())
			realGammaWrapsV.add(new GammaWrapGTOL(g));
		double x = 0;
		String l = "", num = "";
		// Numeric parts are summed and other parts are joined into the label. "X+1234.5" also
		// gives 1234.5 and "X".
		for (String p : lev.ES().split("\\+")) {
			if (Str.isNumeric(p))
				x += Double.parseDouble(num = p.trim());
			else
				l += p.trim();
		}
		// An empty ES, or a label holding anything but letters, gives e = -1.
		e = lev.ES().isEmpty() || !l.matches("[A-Za-z]*") ? -1 : x;
		lab = l;
		// DE applies to the last numeric part; without any number, de is -1.
		de = num.isEmpty() ? -1 : new SDS2XDX(num, DES()).dx();
	}

	public Level getLevel() { return level; }
	public Vector<GammaWrapGTOL> realGammaWrapsV() { return realGammaWrapsV; }
	public String ES() { return level.ES(); }
	/**
	 * DE sits in columns 20-21 of the ENSDF level record.
	 */
	public String DES() { return level.recordLine().substring(19, 21).trim(); }
	public SDS2XDX getCalcFeeding() { return calcFeeding; }
	public void setCalcFeeding(SDS2XDX s) { calcFeeding = s; }
}
