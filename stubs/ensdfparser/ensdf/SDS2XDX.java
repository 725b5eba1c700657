// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ensdfparser.base.BaseControl;
import ensdfparser.nds.util.Str;

/**
 * An ENSDF value with its uncertainty: strings (uncertainty in units of the last digit, "+u-l", "",
 * or a code like LT, AP) to numbers, arithmetic that propagates the uncertainty, and numbers back to
 * strings rounded at the error limit. Strings given or set are returned as they are; results of
 * arithmetic are rendered from their numbers.
 */
public class SDS2XDX {
	private static final Pattern ASYM = Pattern.compile("\\+(\\d+)-(\\d+)");
	private static boolean maxMin;

	private double x, dxu = -1, dxl = -1;
	private String s, ds, code = "";
	/** significant digits of the value strings, used when there is no numeric uncertainty; 0 unknown */
	private int sig;
	private int limit = BaseControl.errorLimit;

	public SDS2XDX() {
	}

	public SDS2XDX(String s, String ds) {
		this.s = s = s == null ? "" : s.trim();
		this.ds = ds = ds == null ? "" : ds.trim();
		if (!Str.isNumeric(s))
			return;
		BigDecimal b = new BigDecimal(s);
		x = b.doubleValue();
		sig = b.signum() == 0 ? 1 : b.precision();
		BigDecimal unit = b.ulp();
		Matcher m = ASYM.matcher(ds);
		if (Str.isNumeric(ds))
			dxu = dxl = new BigDecimal(ds).multiply(unit).doubleValue();
		else if (m.matches()) {
			dxu = new BigDecimal(m.group(1)).multiply(unit).doubleValue();
			dxl = new BigDecimal(m.group(2)).multiply(unit).doubleValue();
		} else
			code = ds;
	}

	public SDS2XDX(String s, String ds, int errorLimit) {
		this(s, ds);
		limit = errorLimit;
	}

	/** Max/min (extreme-value) propagation when b, else normal (first-order, in quadrature). */
	public static void setIsUseMaxMinEPByDefault(boolean b) {
		maxMin = b;
	}

	public static void setIsUseNormEPByDefault(boolean b) {
		maxMin = !b;
	}

	public static boolean isUseMaxMinEPByDefault() {
		return maxMin;
	}

	/**
	 * {z, dzu, dzl} for z = a op b (op '+', '*' or '/') with the default propagation; also used by XDX
	 * and GammaBranchingCalculator.
	 */
	public static double[] ep(char op, double a, double au, double al, double b, double bu, double bl) {
		double z = apply(op, a, b);
		if (maxMin) {
			double hi = z, lo = z;
			for (double p : new double[] { a - al, a + au })
				for (double q : new double[] { b - bl, b + bu }) {
					hi = Math.max(hi, apply(op, p, q));
					lo = Math.min(lo, apply(op, p, q));
				}
			return new double[] { z, hi - z, z - lo };
		}
		double ga = op == '+' ? 1 : op == '*' ? b : 1 / b, gb = op == '+' ? 1 : op == '*' ? a : -a / (b * b);
		return new double[] { z, Math.hypot(ga >= 0 ? ga * au : -ga * al, gb >= 0 ? gb * bu : -gb * bl),
				Math.hypot(ga >= 0 ? ga * al : -ga * au, gb >= 0 ? gb * bl : -gb * bu) };
	}

	private static double apply(char op, double a, double b) {
		return op == '+' ? a + b : op == '*' ? a * b : a / b;
	}

	public void setErrorLimit(int limit) {
		this.limit = limit;
	}

	public void setValues(double x, double dx, int limit) {
		setValues(x, dx, dx, limit);
	}

	public void setValues(double x, double dxu, double dxl, int limit) {
		this.x = x;
		this.dxu = dxu;
		this.dxl = dxl;
		this.limit = limit;
		s = ds = null;
		code = "";
		sig = 0;
	}

	public void setX(double x) { this.x = x; }
	public void setDX(double dx) { dxu = dxl = dx; }
	public void setS(String s) { this.s = s; }
	public void setDS(String ds) { this.ds = ds; }

	public double x() { return x; }
	public double dx() { return dxu < 0 || dxl < 0 ? -1 : (dxu + dxl) / 2; }
	public double dxu() { return dxu; }
	public double dxl() { return dxl; }

	/** {s, ds, dsu, dsl}: the strings given or set, else rendered from the numbers. */
	private String[] out() {
		String[] r = XDX2SDS.render(x, dxu, dxl, limit, sig, code);
		if (s != null)
			r[0] = s;
		if (ds != null) {
			Matcher m = ASYM.matcher(ds);
			r[1] = ds;
			r[2] = m.matches() ? m.group(1) : ds;
			r[3] = m.matches() ? m.group(2) : ds;
		}
		return r;
	}

	public String s() { return out()[0]; }
	public String ds() { return out()[1]; }
	public String dsu() { return out()[2]; }
	public String dsl() { return out()[3]; }
	public String S() { return s(); }
	public String DS() { return ds(); }

	/** New result of this op b; it has no numeric uncertainty (and takes a code) when an operand has none. */
	private SDS2XDX op(char op, double b, double bu, double bl, String bcode, int bsig) {
		SDS2XDX r = new SDS2XDX();
		double[] z = ep(op, x, Math.max(dxu, 0), Math.max(dxl, 0), b, Math.max(bu, 0), Math.max(bl, 0));
		r.x = z[0];
		r.limit = limit;
		if (dxu < 0 || dxl < 0 || bu < 0 || bl < 0)
			r.code = code.isEmpty() ? bcode : code;
		else {
			r.dxu = z[1];
			r.dxl = z[2];
		}
		r.sig = op == '+' ? 0 : sig == 0 ? bsig : bsig == 0 ? sig : Math.min(sig, bsig);
		return r;
	}

	private SDS2XDX op(char op, String s, String ds) {
		SDS2XDX b = new SDS2XDX(s, ds);
		return op(op, b.x, b.dxu, b.dxl, b.code, b.sig);
	}

	// A negative numeric uncertainty passed in counts as 0.
	public SDS2XDX multiply(String s, String ds) { return op('*', s, ds); }
	public SDS2XDX multiply(double x, double dx) { return op('*', x, Math.max(dx, 0), Math.max(dx, 0), "", 0); }
	public SDS2XDX multiply(double x) { return op('*', x, 0, 0, "", 0); }
	public SDS2XDX divided(String s, String ds) { return op('/', s, ds); }
	public SDS2XDX divided(double x, double dx) { return op('/', x, Math.max(dx, 0), Math.max(dx, 0), "", 0); }
	public SDS2XDX divided(double x) { return op('/', x, 0, 0, "", 0); }
	public SDS2XDX add(double x, double dx) { return op('+', x, Math.max(dx, 0), Math.max(dx, 0), "", 0); }
	public SDS2XDX add(double x, double dxu, double dxl) { return op('+', x, Math.max(dxu, 0), Math.max(dxl, 0), "", 0); }
}
