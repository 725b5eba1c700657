package privavik.xls2ens;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * An operation on every value of one column of the Data sheet, given in the header sheet as
 * "O= column operator number [uncertainty]" with operator +, -, * or /, e.g. "O= RI * 0.85 0.02".
 */
public class ColumnOperation {
	private final String column, op, x, dx;

	public ColumnOperation(String column, String op, String x, String dx) {
		this.column = column;
		this.op = op;
		this.x = x;
		this.dx = dx;
	}

	public String column() { return column; }

	/**
	 * The value s and its ENSDF-style uncertainty ds after the operation. With a numeric ds the
	 * uncertainty is propagated and both are rounded at limit; otherwise ds is kept and the result
	 * keeps the significant digits (for * and /) or the decimals (for + and -) of s.
	 */
	public String[] apply(String s, String ds, int limit) {
		// A value or operand that is not a number, such as a level energy "1500+X", is returned
		// unchanged.
		if (!Str.isNumeric(s) || !Str.isNumeric(x))
			return new String[] { s, ds };
		double y = Double.parseDouble(x), dy = Str.isNumeric(dx) ? Double.parseDouble(dx) : 0;
		// Only an integer ds (ENSDF style, in units of the last digit) is propagated; an empty,
		// real or "+upper-lower" ds is passed through unchanged.
		if (Str.isInteger(ds)) {
			SDS2XDX v = new SDS2XDX(s, ds);
			v.setErrorLimit(limit);
			// Any operator other than *, / and - is taken as +.
			v = op.equals("*") ? v.multiply(y, dy) : op.equals("/") ? v.divided(y, dy) : v.add(op.equals("-") ? -y : y, dy);
			return new String[] { v.s(), v.ds() };
		}
		BigDecimal a = new BigDecimal(s.trim()), b = new BigDecimal(x);
		// divide needs a MathContext, or a quotient without a finite expansion, such as 1/3,
		// throws.
		BigDecimal r = op.equals("*") ? a.multiply(b) : op.equals("/") ? a.divide(b, MathContext.DECIMAL64) : op.equals("-") ? a.subtract(b) : a.add(b);
		// Example: "12.3" * 0.85 = 10.455, kept at 3 significant digits, gives 10.5; "12.3" + 1
		// keeps one decimal and gives 13.3. A negative scale is taken as 0 so toPlainString gives
		// no exponent.
		r = "*/".contains(op) ? r.round(new MathContext(a.precision())) : r.setScale(Math.max(a.scale(), 0), RoundingMode.HALF_UP);
		return new String[] { r.toPlainString(), ds };
	}
}
