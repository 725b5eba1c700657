// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import ensdfparser.base.BaseControl;
import ensdfparser.nds.util.Str;

/** Numbers to ENSDF value and uncertainty strings, rounded at an error limit. */
public class XDX2SDS {
	private final double x, dxu, dxl;
	private final String[] rendered;

	public XDX2SDS(double x, double dxu, double dxl, int errorLimit) {
		this.x = x;
		this.dxu = dxu;
		this.dxl = dxl;
		rendered = render(x, dxu, dxl, errorLimit, 0, "");
	}

	public XDX2SDS(double x, double dx, int errorLimit) {
		this(x, dx, dx, errorLimit);
	}

	public XDX2SDS(double x, double dx) {
		this(x, dx, dx, BaseControl.errorLimit);
	}

	public String s() { return rendered[0]; }
	public String ds() { return rendered[1]; }
	public String dsu() { return rendered[2]; }
	public String dsl() { return rendered[3]; }
	public String S() { return s(); }
	public String DS() { return ds(); }
	public double x() { return x; }
	public double dxl() { return dxl; }
	public float xf() { return (float) x; }
	public float dxf() { return (float) (dxu < 0 || dxl < 0 ? -1 : (dxu + dxl) / 2); }

	/**
	 * {s, ds, dsu, dsl}. With a numeric uncertainty the value is rounded at the finest decimal place where
	 * each uncertainty, in units of that place, rounds to at most limit; trailing zeros common to the
	 * value and both uncertainties are then dropped (0.900(50) is 0.90(5), 0.057(20) stays); a place
	 * left of the decimal point gives the value in E notation (1234(56) at limit 35 is 1.23E3(6)).
	 * "+u-l" when the rounded uncertainties differ. Zero uncertainties give ds "0", a negative one the
	 * code; the value then keeps sig significant digits (sig 0: at most 7 when exact, else 4).
	 */
	static String[] render(double x, double du, double dl, int limit, int sig, String code) {
		if (!Double.isFinite(x))
			return new String[] { "", code, code, code };
		if (!(du >= 0 && dl >= 0 && Double.isFinite(du + dl)) || du == 0 && dl == 0) {
			String d = du == 0 && dl == 0 ? "0" : code;
			return new String[] { digits(x, sig, d.equals("0") ? 7 : 4, code), d, d, d };
		}
		double max = Math.max(du, dl);
		int p = (int) Math.floor(Math.log10(max)) - 3;
		while (units(max, p) > Math.max(limit, 1))
			p++;
		long u = units(du, p), l = units(dl, p);
		while (p < 0 && u % 10 == 0 && l % 10 == 0 && units(Math.abs(x), p) % 10 == 0) {
			u /= 10;
			l /= 10;
			p++;
		}
		BigDecimal r = BigDecimal.valueOf(x).setScale(-p, RoundingMode.HALF_UP);
		String m = r.unscaledValue().abs().toString();
		String s = p <= 0 ? r.toPlainString()
				: (r.signum() < 0 ? "-" : "") + m.charAt(0) + (m.length() > 1 ? "." + m.substring(1) : "") + "E" + (m.length() - 1 + p);
		return new String[] { s, u == l ? "" + u : "+" + u + "-" + l, "" + u, "" + l };
	}

	private static long units(double d, int p) {
		return BigDecimal.valueOf(d).scaleByPowerOfTen(-p).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/** An upper limit (LT, LE) is rounded up and a lower limit (GT, GE) down, so that it still holds. */
	private static String digits(double x, int sig, int most, String code) {
		if (x == 0)
			return "0";
		BigDecimal b = BigDecimal.valueOf(x);
		RoundingMode mode = code.startsWith("L") ? RoundingMode.CEILING : code.startsWith("G") ? RoundingMode.FLOOR : RoundingMode.HALF_UP;
		if (sig <= 0)
			return Str.removeEndZeros(b.round(new MathContext(most, mode)).toPlainString());
		return b.setScale(sig - 1 - (int) Math.floor(Math.log10(Math.abs(x))), mode).toPlainString();
	}
}
