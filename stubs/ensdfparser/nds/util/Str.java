// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.nds.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Vector;

public class Str {
	public static boolean isNumeric(String s) {
		return s != null && s.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	}

	public static boolean isInteger(String s) {
		return s != null && s.trim().matches("[-+]?\\d+");
	}

	public static String repeat(String s, int n) {
		return n > 0 ? s.repeat(n) : "";
	}

	public static String center(int width, String s) {
		int n = width - s.length();
		return n <= 0 ? s : repeat(" ", n / 2) + s + repeat(" ", n - n / 2);
	}

	/** Columns 1-9: NUCID (mass right-justified in 1-3, symbol in 4-5), record type right-justified in 6-8, blank 9. */
	public static String makeENSDFLinePrefix(String nucid, String type) {
		String n = nucid.trim().toUpperCase();
		int i = 0;
		while (i < n.length() && Character.isDigit(n.charAt(i)))
			i++;
		return String.format("%3s%-2s%3s ", n.substring(0, i), n.substring(i), type);
	}

	public static Vector<String> readFile(File f) throws IOException {
		return new Vector<>(Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	public static String readFirstNotEmptyLineOfFile(File f) throws IOException {
		for (String line : readFile(f))
			if (!line.trim().isEmpty())
				return line;
		return null;
	}

	public static String fixLineLength(String line, int n) {
		return line.length() >= n ? line.substring(0, n) : line + repeat(" ", n - line.length());
	}

	public static String roundByNsig(String value, int nsig) {
		if (!isNumeric(value))
			return value;
		return new BigDecimal(value.trim()).round(new MathContext(nsig, RoundingMode.HALF_UP)).toPlainString();
	}

	/** Trailing zeros after the decimal point are dropped, and the point too when nothing follows it. */
	public static String removeEndZeros(String s) {
		if (!s.contains(".") || s.toUpperCase().contains("E"))
			return s;
		s = s.replaceAll("0+$", "");
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}

	public static int findNDigitsAfterDot(String s) {
		String t = s.trim().toUpperCase();
		int e = t.indexOf('E'), d = t.indexOf('.');
		if (e >= 0)
			t = t.substring(0, e);
		return d < 0 ? 0 : t.length() - d - 1;
	}

	public static String roundToNDigitsAfterDot(String value, int n) {
		if (!isNumeric(value))
			return value;
		return new BigDecimal(value.trim()).setScale(n, RoundingMode.HALF_UP).toPlainString();
	}

	public static String[] trimArray(String[] a) {
		String[] out = new String[a.length];
		for (int i = 0; i < a.length; i++)
			out[i] = a[i].trim();
		return out;
	}

	public static String dirSeparator() {
		return File.separator;
	}

	public static void write(PrintWriter out, Vector<String> lines) {
		for (String line : lines)
			out.println(line);
	}

	public static void debug(String s) {
		System.out.println(s);
	}

	public static boolean containAnyPattern(String s, Collection<String> patterns) {
		for (String p : patterns)
			if (s.contains(p))
				return true;
		return false;
	}
}
