// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.nds.ensdf;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.nds.util.Str;

/** ENSDF record editing and dataset files. */
public class EnsdfUtil {
	private static final List<String> T_UNITS = Arrays.asList("YY", "ZY", "EY", "PY", "TY", "GY", "MY", "KY", "Y", "D", "H",
			"M", "S", "MS", "US", "NS", "PS", "FS", "AS", "ZS", "YS");

	/** line (padded to 80 columns) with s left-justified in columns a..b and ds in c..d. */
	private static String put(String line, int a, int b, String s, int c, int d, String ds) {
		StringBuilder sb = new StringBuilder(String.format("%-80s", line == null ? "" : line));
		sb.replace(a - 1, b, String.format("%-" + (b - a + 1) + "." + (b - a + 1) + "s", s));
		sb.replace(c - 1, d, String.format("%-" + (d - c + 1) + "." + (d - c + 1) + "s", ds));
		return sb.toString();
	}

	/** Cols 10-19 / 20-21 (E of L, G, P, A records; NR of N). */
	public static String replaceEnergyOfRecordLine(String line, String s, String ds) { return put(line, 10, 19, s, 20, 21, ds); }

	/** Cols 22-29 / 30-31 (RI, IB, IA). */
	public static String replaceRIOfRecordLine(String line, String s, String ds) { return put(line, 22, 29, s, 30, 31, ds); }

	/** Cols 65-74 / 75-76 (TI of G and E records). */
	public static String replaceTIOfGammaLine(String line, String s, String ds) { return put(line, 65, 74, s, 75, 76, ds); }

	/** Cols 32-39 / 40-41 (IE of E, BR of N). */
	public static String replaceIEOfECBPLine(String line, String s, String ds) { return put(line, 32, 39, s, 40, 41, ds); }

	/** Cols 40-49 "value unit" / 50-55 (T of L and P records). */
	public static String replaceHalflifeOfLevelLine(String line, String s, String ds, String unit) {
		return put(line, 40, 49, (s + " " + unit).trim(), 50, 55, ds);
	}

	/** Cols 65-74 / 75-76 (S of L, QP of P). */
	public static String replaceC2SOfLevelLine(String line, String s, String ds) { return put(line, 65, 74, s, 75, 76, ds); }

	/** Continuation text, e.g. "%IG=1.2 3", "%IG<1.2" for LT, "%IG AP 1.2"; extra (a unit) follows the value. */
	public static String printValueAsContinuation(String name, String s, String ds, String extra) {
		String v = extra == null || extra.isEmpty() ? s : s + " " + extra;
		int k = Arrays.asList("LT", "GT", "LE", "GE", "AP").indexOf(ds);
		if (k >= 0)
			return name + new String[] { "<", ">", "<=", ">=", " AP " }[k] + v;
		return name + "=" + v + (ds == null || ds.isEmpty() ? "" : " " + ds);
	}

	/** True for a value of 1 ("1", "1.0") with no uncertainty. */
	public static boolean isUnity(String s, String ds) {
		return s != null && s.trim().matches("\\+?(\\d+\\.?\\d*|\\.\\d+)") && Double.parseDouble(s.trim()) == 1 && (ds == null || ds.trim().isEmpty());
	}

	public static boolean isHalflifeUnit(String unit) {
		return unit != null && T_UNITS.contains(unit.trim().toUpperCase());
	}

	/** DSID made safe as a file name: blanks, commas, slashes etc. become "_", parentheses go. */
	public static String DSID2Filename(String dsid) {
		return dsid.trim().replaceAll("[()\\[\\]]", "").replaceAll("[\\s,;:/\\\\*?\"<>|]+", "_").replaceAll("^_+|_+$", "");
	}

	/** All lines of the files, with a blank line between files. */
	public static Vector<String> mergeDatasets(Vector<File> files) throws IOException {
		Vector<String> out = new Vector<>();
		for (File f : files) {
			if (!out.isEmpty() && !out.lastElement().trim().isEmpty())
				out.add("");
			out.addAll(Str.readFile(f));
		}
		return out;
	}

	/** Writes lines to filename, creating its folder; returns "" (nothing to report). */
	public static String saveENSDF(Vector<String> lines, String filename) throws FileNotFoundException {
		File f = new File(filename);
		if (f.getAbsoluteFile().getParentFile() != null)
			f.getAbsoluteFile().getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.ISO_8859_1))) {
			Str.write(out, lines);
		}
		return "";
	}

	/** Saves ens as path/&lt;El&gt;&lt;A&gt;_&lt;DSID&gt;.ens (or the given extension). */
	public static String saveENSDF(ENSDF ens, String path, String extension) throws FileNotFoundException {
		return saveENSDF(ens.lines(), path + File.separator + name(ens) + ext(extension));
	}

	/** Saves each dataset of the chain as its own file in path. */
	public static String saveAllENSDF(MassChain data, String path, String extension) throws FileNotFoundException {
		HashSet<String> used = new HashSet<>();
		for (int i = 0; i < data.nENSDF(); i++) {
			String n = name(data.getENSDF(i)), m = n;
			for (int k = 2; !used.add(m); k++)
				m = n + "_" + k;
			saveENSDF(data.getENSDF(i).lines(), path + File.separator + m + ext(extension));
		}
		return data.nENSDF() + " datasets saved in " + path;
	}

	/** Saves the datasets of each nuclide into one file path/&lt;El&gt;&lt;A&gt;.ens. */
	public static String saveAllENSDFByNuclide(MassChain data, String path, String extension) throws FileNotFoundException {
		LinkedHashMap<String, Vector<String>> map = new LinkedHashMap<>();
		for (int i = 0; i < data.nENSDF(); i++) {
			ENSDF ens = data.getENSDF(i);
			Vector<String> v = map.computeIfAbsent(ens.nucleus().En() + ens.nucleus().A(), x -> new Vector<>());
			if (!v.isEmpty())
				v.add("");
			v.addAll(ens.lines());
		}
		for (String n : map.keySet())
			saveENSDF(map.get(n), path + File.separator + n + ext(extension));
		return map.size() + " nuclide files saved in " + path;
	}

	private static String name(ENSDF ens) {
		return ens.nucleus().En() + ens.nucleus().A() + "_" + DSID2Filename(ens.DSId0());
	}

	private static String ext(String e) {
		return e == null || e.isEmpty() ? ".ens" : e.startsWith(".") ? e : "." + e;
	}
}
