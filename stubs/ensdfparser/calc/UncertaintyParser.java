// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.calc;

import ensdfparser.ensdf.SDS2XDX;

/** Numbers for the non-numeric ENSDF uncertainties (LT, LE, GT, GE, AP, CA, SY, empty). */
public class UncertaintyParser {
	/** Relative uncertainty assumed for an empty DRI; negative: none (gammas without DRI get no %IG uncertainty). */
	private static final double driFactorForEmpty = -1;
	/** Assumed uncertainties (percent) that each new UncParser starts with; the settings windows edit them. */
	public static double LT = 100, GT = 100, AP = 50, CA = 50, SY = 50;

	public static double getDRIfactorForEmpty() {
		return driFactorForEmpty;
	}

	public static class UncParser {
		/** Assumed uncertainties in percent of the value; a limit gets it on its open side only (LT/LE: lower, GT/GE: upper). */
		public double LT = UncertaintyParser.LT, GT = UncertaintyParser.GT, AP = UncertaintyParser.AP, CA = UncertaintyParser.CA,
				SY = UncertaintyParser.SY, empty = 0;

		public XDX get(String s, String ds) {
			SDS2XDX t = new SDS2XDX(s, ds);
			if (t.dx() >= 0)
				return new XDX(t.x(), t.dxu(), t.dxl());
			String c = ds == null ? "" : ds.trim().toUpperCase();
			boolean lt = c.startsWith("L"), gt = c.startsWith("G");
			double pc = lt ? LT : gt ? GT : c.equals("AP") ? AP : c.equals("CA") ? CA : c.equals("SY") ? SY : empty;
			double d = Math.abs(t.x()) * pc / 100;
			return new XDX(t.x(), lt ? 0 : d, gt ? 0 : d);
		}
	}
}
