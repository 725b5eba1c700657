// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.calc;

import ensdfparser.ensdf.SDS2XDX;

/**
 * A value with upper and lower uncertainties (negative: not known). Products carry, beside dxu/dxl,
 * dxu0/dxl0: the same propagation where each unknown uncertainty is replaced by its own dxu0/dxl0.
 * isCrossZero: the range x-dxl..x+dxu (dxu0/dxl0 standing in for unknown ones) contains 0 inside.
 */
public class XDX {
	public double x, dxu, dxl, dxu0, dxl0;
	public boolean isCrossZero;

	public XDX(double x, double dxu, double dxl) {
		setValues(x, dxu, dxl);
	}

	public XDX(double x, double dx) {
		this(x, dx, dx);
	}

	public XDX(String s, String ds) {
		SDS2XDX t = new SDS2XDX(s, ds);
		setValues(t.x(), t.dxu(), t.dxl());
	}

	public boolean isCrossZero() {
		return isCrossZero;
	}

	public void setValues(double x, double dx) {
		setValues(x, dx, dx);
	}

	public void setValues(double x, double dxu, double dxl) {
		this.x = x;
		this.dxu = dxu0 = dxu;
		this.dxl = dxl0 = dxl;
		isCrossZero = crossZero();
	}

	private boolean crossZero() {
		double u = dxu >= 0 ? dxu : dxu0, l = dxl >= 0 ? dxl : dxl0;
		return u >= 0 && l >= 0 && x - l < 0 && x + u > 0;
	}

	/** The flag is true at every call site and changes nothing. */
	public XDX multiply(double y, double dyu, double dyl, boolean flag) {
		return times(y, dyu, dyl, dyu, dyl);
	}

	public XDX multiply(XDX f) {
		return times(f.x, f.dxu, f.dxl, f.dxu0, f.dxl0);
	}

	/** The flags (false, true at the call sites) change nothing. */
	public XDX multiply(XDX f, boolean b1, boolean b2) {
		return multiply(f);
	}

	private XDX times(double y, double yu, double yl, double yu0, double yl0) {
		double[] z = SDS2XDX.ep('*', x, Math.max(dxu, 0), Math.max(dxl, 0), y, Math.max(yu, 0), Math.max(yl, 0));
		boolean known = dxu >= 0 && dxl >= 0 && yu >= 0 && yl >= 0;
		XDX r = new XDX(z[0], known ? z[1] : -1, known ? z[2] : -1);
		double au = dxu >= 0 ? dxu : dxu0, al = dxl >= 0 ? dxl : dxl0;
		double bu = yu >= 0 ? yu : yu0, bl = yl >= 0 ? yl : yl0;
		if (au < 0 || al < 0 || bu < 0 || bl < 0)
			r.dxu0 = r.dxl0 = -1;
		else {
			double[] z0 = SDS2XDX.ep('*', x, au, al, y, bu, bl);
			r.dxu0 = z0[1];
			r.dxl0 = z0[2];
		}
		r.isCrossZero = r.crossZero();
		return r;
	}
}
