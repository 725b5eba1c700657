package privavik.xls2ens;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.ensdf.XDX2SDS;
import ensdfparser.nds.util.Str;

import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.LevelWrap;

import excelapi.excel.Excel;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

/**
 * Converts a workbook to an ENSDF dataset. The header sheet sets NUCID, DSID and the DataControl
 * settings by field name, and holds the lines "A= column name" (the column's name in the data
 * sheet), "U= column unit", "B column format|limit" (uncertainty format REAL, ENSDF or MIXED,
 * rounding limit), "K= column keynumber" and "O= column operator number [uncertainty]". The data
 * sheet has the column names in its first row and then a row per record: Type L for a level, any
 * other for a gamma, which goes under the level above it (unplaced before the first level).
 */
public class XLS2ENS {
	/**
	 * Starts with a space so it can be appended to ENSDFWrap.COLUMNS; these names are matched in
	 * any case as well.
	 */
	private static final String MORE_COLUMNS = " Comment A2 DA2 DCO DDCO POL DPOL";
	private Excel excel = null;
	private ENSDFWrap ens = null;
	private ENSDFWrap reference = null;
	private DataControl control = new DataControl();
	private String headerSheetName = "Header", dataSheetName = "Data";
	private String nucid = "", dsid = "";
	private String message = "";

	/** Reads the workbook and makes the dataset with the settings of its header sheet. */
	public void loadExcel(String xlsPath) {
		try {
			excel = new Excel(xlsPath);
			writeMessage("Loaded Excel file " + xlsPath);
			// read here only when there: the command line may name other sheets
			if (excel.getSheet(headerSheetName) != null)
				readHeaderSheet(headerSheetName);
			if (excel.getSheet(dataSheetName) != null)
				readDataSheet(dataSheetName);
		} catch (Exception e) {
			writeMessage("Error: cannot read Excel file " + xlsPath + ": " + e);
		}
	}

	public void readHeaderSheet(String name) {
		// Starts from defaults each time, so settings of an earlier header sheet or setControl do
		// not carry over.
		control = new DataControl();
		Vector<Vector<String>> rows = excel == null ? null : excel.getSheet(name);
		if (rows == null) {
			writeMessage("Warning: no sheet <" + name + ">, default settings are used");
			return;
		}
		for (Vector<String> row : rows) {
			// "O=RI * 0.85" becomes "O= RI * 0.85" so the key and the column split into separate
			// tokens.
			String line = String.join(" ", row).trim().replaceFirst("^([AUKO]=)", "$1 ");
			String[] t = line.split("\\s+");
			if (t.length < 2)
				continue;
			// v is everything after the key, so a NUCID or DSID containing spaces is kept whole.
			String k = t[0], col = column(t[1]), v = line.substring(k.length()).trim();
			if (k.equals("A=") && t.length > 2)
				control.nameDict().put(col, t[2]);
			else if (k.equals("U=") && t.length > 2)
				control.unitDict().put(col, t[2]);
			else if (k.equals("K=") && t.length > 2)
				control.keynumberDict().put(col, t[2]);
			else if (k.equals("O=") && t.length > 3)
				control.columnOperationsV().add(new ColumnOperation(col, t[2], t[3], t.length > 4 ? t[4] : ""));
			else if (k.equalsIgnoreCase("B"))
				for (int i = 2; i < t.length; i++) {
					// Tokens of a B line may come in any order; integers set the limit, format
					// words set the format, and the last of each wins.
					if (Str.isInteger(t[i]))
						control.columnErrorLimitMap().put(col, Integer.parseInt(t[i]));
					else if (t[i].toUpperCase().matches("REAL|ENSDF|MIXED"))
						control.columnErrorFormatMap().put(col, t[i].toUpperCase());
				}
			else if (k.equalsIgnoreCase("NUCID"))
				nucid = v;
			else if (k.equalsIgnoreCase("DSID"))
				dsid = v;
			else
				set(k.equalsIgnoreCase("errorLimit") ? "currErrorLimit" : k, v);
		}
	}

	/** Sets the DataControl field of that name (any case) and notes it in newLineMap. */
	private void set(String name, String v) {
		for (Field f : DataControl.class.getDeclaredFields())
			if (f.getName().equalsIgnoreCase(name) && !Modifier.isStatic(f.getModifiers()))
				try {
					Class<?> c = f.getType();
					f.setAccessible(true);
					// A boolean is true for true, yes, y or 1 in any case, and false for anything
					// else. A bad int or float is reported as a warning and leaves the field as it
					// was.
					f.set(control, c == boolean.class ? (Object) v.matches("(?i)true|yes|y|1") : c == int.class ? (Object) Integer.valueOf(v)
							: c == float.class ? (Object) Float.valueOf(v) : v);
					// newLineMap records which settings the header sheet gave.
					control.newLineMap().put(f.getName(), true);
				} catch (Exception e) {
					writeMessage("Warning: wrong value <" + v + "> of " + name + " in the header sheet");
				}
	}

	/** The known spelling of a column name given in any case; other names as given. */
	private static String column(String name) {
		for (String c : (ENSDFWrap.COLUMNS + MORE_COLUMNS).split(" "))
			if (c.equalsIgnoreCase(name))
				return c;
		return name;
	}

	/** Makes the dataset from the rows of the data sheet ("" for the one set by setDataSheetName, by default "Data"). */
	public void readDataSheet(String name) {
		if (name.isEmpty())
			name = dataSheetName;
		Vector<Vector<String>> rows = excel == null ? null : excel.getSheet(name);
		if (rows == null || rows.isEmpty()) {
			writeMessage("Error: no sheet <" + name + "> with data in the Excel file");
			return;
		}
		// These defaults are static in SDS2XDX, so they also apply to every later SDS2XDX
		// calculation in the process.
		SDS2XDX.setIsUseMaxMinEPByDefault(control.isUseMaxMinEP);
		SDS2XDX.setIsUseNormEPByDefault(!control.isUseMaxMinEP);
		Vector<String> cols = new Vector<>();
		// A header matching a value of an A= line takes that line's column name, overriding the
		// built-in spelling.
		for (String h : rows.get(0)) {
			String c = column(h);
			for (Map.Entry<String, String> e : control.nameDict().entrySet())
				if (e.getValue().equalsIgnoreCase(h))
					c = e.getKey();
			cols.add(c);
		}
		ens = new ENSDFWrap(nucid, dsid);
		// One comment per keynumber, naming every field of that record type that comes from it,
		// e.g. Energy and RI with the same key give "E,RI$From key".
		for (String type : new String[] { "L", "G" }) {
			LinkedHashMap<String, String> keyFields = new LinkedHashMap<>();
			String[] s = ENSDFWrap.spec(type);
			for (int i = 0; i < s.length; i += 3)
				if (!control.getKeynumber(s[i]).isEmpty())
					keyFields.merge(control.getKeynumber(s[i]), s[i].equals("Energy") ? "E" : s[i], (a, b) -> a + "," + b);
			keyFields.forEach((key, f) -> ens.commentLinesV().addAll(comment(type, f + "$From " + key)));
		}
		String d = control.decayType().toUpperCase();
		// "B-" is checked before "EC" or "B+", so "EC+B+" gives E; with no match, no decay fields
		// are read.
		String decay = d.contains("B-") ? "B" : d.contains("EC") || d.contains("B+") ? "E" : d.startsWith("A") ? "A" : "";
		LevelWrap lev = null;
		int nGammas = 0;
		for (int i = 1; i < rows.size(); i++) {
			HashMap<String, String> r = new HashMap<>();
			// A row shorter than the header leaves its last columns unset, and cells past the
			// header are ignored.
			for (int j = 0; j < cols.size() && j < rows.get(i).size(); j++)
				r.put(cols.get(j), rows.get(i).get(j));
			// Rows with every cell empty are skipped.
			if (String.join("", r.values()).isEmpty())
				continue;
			// Any Type other than L, including a missing one, makes a gamma.
			String type = r.getOrDefault("Type", "").equalsIgnoreCase("L") ? "L" : "G";
			Vector<String> more;
			if (type.equals("L")) {
				ens.levelWrapsV().add(lev = new LevelWrap(ens.NUCID(), fields(r, "L")));
				LinkedHashMap<String, String> df = decay.isEmpty() ? new LinkedHashMap<>() : fields(r, decay);
				// The decay record type is set only on levels that have some decay field filled.
				if (!String.join("", df.values()).isEmpty()) {
					lev.fields.putAll(df);
					lev.decay = decay;
				}
				more = lev.moreLinesV();
			} else {
				GammaWrap g = new GammaWrap(ens.NUCID(), fields(r, "G"));
				(lev == null ? ens.unpGammaWrapsV() : lev.gammaWrapsV()).add(g);
				more = g.moreLinesV();
				nGammas++;
			}
			// A2, DCO and POL go to a continuation record, or to a comment when so set
			Vector<String> cont = new Vector<>(), com = new Vector<>();
			String[] q = { "A2", "DCO", "POL" };
			boolean[] inComment = { control.isA2InComment(), control.isDCOInComment(), control.isPOLInComment() };
			for (int k = 0; k < q.length; k++) {
				String[] v = value(q[k], r.getOrDefault(q[k], ""), r.getOrDefault("D" + q[k], ""));
				if (!v[0].isEmpty())
					(inComment[k] ? com : cont).add(q[k] + "=" + (v[0] + " " + v[1]).trim());
			}
			if (!cont.isEmpty())
				more.add(Str.fixLineLength(Str.makeENSDFLinePrefix(ens.NUCID(), "2 " + type) + String.join("$", cont), 80));
			if (!r.getOrDefault("Comment", "").isEmpty())
				com.add(0, r.get("Comment"));
			// With isAllNewCommentLine off, all texts become one comment joined by "; ".
			if (!control.isAllNewCommentLine() && com.size() > 1) {
				String all = String.join("; ", com);
				com.clear();
				com.add(all);
			}
			for (String c : com)
				more.addAll(comment(type, c));
		}
		writeMessage("Read sheet <" + name + ">: " + ens.levelWrapsV().size() + " levels, " + nGammas + " gammas");
		// Placement by the reference runs after each read, so it overrides the order of the sheet.
		if (reference != null)
			place();
	}

	/** The fields of a record of the given type from a row, each value with its uncertainty column. */
	private LinkedHashMap<String, String> fields(Map<String, String> r, String type) {
		LinkedHashMap<String, String> f = new LinkedHashMap<>();
		String[] s = ENSDFWrap.spec(type);
		for (int i = 0; i < s.length; i += 3)
			if (!f.containsKey(s[i])) {
				// The next spec entry is this field's uncertainty if it starts with D; containsKey
				// then skips that entry when the loop reaches it.
				String u = i + 3 < s.length && s[i + 3].startsWith("D") ? s[i + 3] : null;
				String[] v = value(s[i], r.getOrDefault(s[i], ""), u == null ? "" : r.getOrDefault(u, ""));
				f.put(s[i], v[0]);
				if (u != null)
					f.put(u, v[1]);
			}
		return f;
	}

	/**
	 * A value of the column and its uncertainty as ENSDF strings. The uncertainty is read as
	 * ENSDF style (units of the last digit) or as a real number: real for all with
	 * isRealUncForAll, where it has a decimal point with isMixedUncFormat, else as the column's
	 * B line says, else ENSDF style (mixed when isENSDFUncForAll is off). A real one, also as
	 * "+upper-lower", is rounded at the column's limit. Then the column operations and unit apply:
	 * MEV and EV scale energies to keV, a unit of T is written after the value.
	 */
	String[] value(String col, String s, String ds) {
		int limit = control.errorLimit(col);
		String format = control.isRealUncForAll() ? "REAL" : control.isMixedUncFormat() ? "MIXED"
				: control.columnErrorFormatMap().getOrDefault(col, control.isENSDFUncForAll() ? "ENSDF" : "MIXED");
		// "+0.3-0.2" gives an upper uncertainty of 0.3 and a lower one of 0.2; any other ds counts
		// for both.
		String[] d = ds.matches("\\+[^-]+-.+") ? ds.substring(1).split("-", 2) : new String[] { ds, ds };
		// In MIXED format a decimal point marks a real uncertainty, e.g. "0.3"; "3" stays ENSDF
		// style.
		if (Str.isNumeric(s) && Str.isNumeric(d[0]) && Str.isNumeric(d[1]) && (format.equals("REAL") || format.equals("MIXED") && ds.contains("."))) {
			XDX2SDS x = new XDX2SDS(Double.parseDouble(s), Double.parseDouble(d[0]), Double.parseDouble(d[1]), limit);
			s = x.s();
			ds = x.ds();
		}
		String unit = control.getUnit(col).toUpperCase();
		Vector<ColumnOperation> ops = new Vector<>();
		for (ColumnOperation o : control.columnOperationsV())
			if (o.column().equals(col))
				ops.add(o);
		// The unit scaling runs after the O= operations, so those work in the sheet's unit.
		// Example: 1.2345 MeV with ds 5 becomes about 1234.5 keV. T keeps its value and gets the
		// unit appended instead.
		if (unit.matches("MEV|EV") && !col.equals("T"))
			ops.add(new ColumnOperation(col, "*", unit.equals("MEV") ? "1000" : "0.001", ""));
		for (ColumnOperation o : ops) {
			String[] a = o.apply(s, ds, limit);
			s = a[0];
			ds = a[1];
		}
		// Example: "2.5" with unit "ms" gives "2.5 MS".
		if (col.equals("T") && Str.isNumeric(s) && !unit.isEmpty())
			s += " " + unit;
		return new String[] { s, ds };
	}

	/** Comment records of the record type, "c" and the text as given, or "C" and upper case, continued past 80 columns. */
	private Vector<String> comment(String type, String text) {
		Vector<String> v = new Vector<>();
		String c = control.isLowerCase() ? "c" : "C";
		text = control.isLowerCase() ? text.trim() : text.trim().toUpperCase();
		while (!text.isEmpty()) {
			// The text is cut at the last space within 71 characters, or hard at 71 if none; the
			// prefix and text are then fixed to 80 columns.
			int n = text.length() <= 71 ? text.length() : text.lastIndexOf(' ', 71) > 0 ? text.lastIndexOf(' ', 71) : 71;
			v.add(Str.fixLineLength(Str.makeENSDFLinePrefix(ens.NUCID(), (v.isEmpty() ? " " : "" + (v.size() + 1)) + c + type) + text.substring(0, n), 80));
			text = text.substring(n).trim();
		}
		return v;
	}

	/**
	 * Places gammas by the reference dataset: each gamma (only the unplaced ones unless
	 * isOverridePlacement) goes under the level from which the reference gamma nearest in energy
	 * within deltaEGForMatching() keV comes; unless isExactMatchDEG that window is widened by both
	 * energy uncertainties. A level not in this dataset is added from the reference (E, DE, J).
	 */
	private void place() {
		// This is a copy, because the loop removes each gamma from the list it came from.
		Vector<GammaWrap> gammas = new Vector<>(ens.unpGammaWrapsV());
		if (control.isOverridePlacement())
			for (LevelWrap l : ens.levelWrapsV())
				gammas.addAll(l.gammaWrapsV());
		int n = 0;
		for (GammaWrap g : gammas) {
			double[] e = energy(g.fields);
			LevelWrap from = null;
			double dmin = Double.MAX_VALUE;
			for (LevelWrap rl : reference.levelWrapsV())
				for (GammaWrap rg : rl.gammaWrapsV()) {
					double[] re = energy(rg.fields);
					double d = Math.abs(e[0] - re[0]);
					// Both energies must be numeric. Example: a 1 keV window with DE 0.5 and 0.3
					// widens to 1.8 keV. The strict < keeps the first of equally near gammas.
					if (e[0] >= 0 && re[0] >= 0 && d < dmin && d <= control.deltaEGForMatching() + (control.isExactMatchDEG() ? 0 : e[1] + re[1])) {
						dmin = d;
						from = rl;
					}
				}
			if (from == null) {
				writeMessage("  no gamma in the reference dataset matches E=" + g.fields.get("Energy"));
				continue;
			}
			LevelWrap lev = null;
			double ef = energy(from.fields)[0];
			dmin = Double.MAX_VALUE;
			for (LevelWrap l : ens.levelWrapsV()) {
				// a level energy that is not a number (1500+X) matches only the same text
				double el = energy(l.fields)[0], d = el < 0 || ef < 0 ? (from.fields.get("Energy").equals(l.fields.get("Energy")) ? 0 : Double.MAX_VALUE) : Math.abs(el - ef);
				// Levels are matched with the same window as gammas, without widening.
				if (d <= control.deltaEGForMatching() && d < dmin) {
					dmin = d;
					lev = l;
				}
			}
			if (lev == null) {
				LinkedHashMap<String, String> f = new LinkedHashMap<>();
				for (String k : new String[] { "Energy", "DE", "J" })
					f.put(k, from.fields.get(k));
				// The new level gets only E, DE and J and is inserted in energy order.
				insert(ens.levelWrapsV(), lev = new LevelWrap(ens.NUCID(), f), l -> l.fields);
			}
			// The gamma is removed from every list first, so it is never held under two levels.
			ens.unpGammaWrapsV().remove(g);
			for (LevelWrap l : ens.levelWrapsV())
				l.gammaWrapsV().remove(g);
			insert(lev.gammaWrapsV(), g, x -> x.fields);
			n++;
		}
		writeMessage(n + " gammas placed by the reference dataset <" + reference.DSID() + ">");
	}

	/** Energy and its absolute uncertainty, -1 when not numeric. */
	private static double[] energy(Map<String, String> f) {
		String s = f.getOrDefault("Energy", ""), ds = f.getOrDefault("DE", "");
		if (!Str.isNumeric(s))
			return new double[] { -1, 0 };
		// DE is in units of the last digit: "1234.5" with "3" gives 0.3. A non-integer DE counts
		// as 0.
		return new double[] { Double.parseDouble(s), Str.isInteger(ds) ? new SDS2XDX(s, ds).dx() : 0 };
	}

	/** Inserts x before the first element of higher energy, an energy that is not a number (1500+X) counting as highest. */
	private static <T> void insert(Vector<T> v, T x, Function<T, Map<String, String>> fields) {
		int k = 0;
		Function<T, Double> e = y -> energy(fields.apply(y))[0] < 0 ? Double.MAX_VALUE : energy(fields.apply(y))[0];
		// <= puts x after elements of equal energy, so ties keep their arrival order.
		while (k < v.size() && e.apply(v.get(k)) <= e.apply(x))
			k++;
		v.add(k, x);
	}

	public void convert(String xlsPath, String ensPath) throws Exception {
		loadExcel(xlsPath);
		convertToENSDF(ensPath);
	}

	public void convertToENSDF(String ensPath) throws Exception {
		// Without a loaded workbook ens stays null and the exception below is thrown.
		if (ens == null)
			readDataSheet("");
		if (ens == null)
			throw new Exception("Error: no data to convert");
		try (PrintWriter out = new PrintWriter(new File(ensPath))) {
			for (String line : ens.lines())
				out.write(line + "\n");
		}
		writeMessage("ENSDF file written: " + ensPath);
	}

	/** With a dataset made already, it is made again so that the placements follow the reference (or the workbook, when unset). */
	public void setReferenceDataset(ENSDFWrap ref) {
		// Compared by identity; the dataset is made again only if one exists and the reference
		// object changed.
		boolean redo = ens != null && ref != reference;
		reference = ref;
		if (redo)
			readDataSheet("");
	}

	public ENSDFWrap getReferenceDataset() { return reference; }
	public ENSDFWrap getENSDF() { return ens; }
	public Excel getExcel() { return excel; }
	public DataControl getControl() { return control; }
	public void setControl(DataControl control) { this.control = control; }
	public void resetENSDF() { ens = null; }
	public void setHeaderSheetName(String name) { headerSheetName = name; }
	public void setDataSheetName(String name) { dataSheetName = name; }
	public String getMessage() { return message; }
	public void clearMessage() { message = ""; }

	public void writeMessage(String s) {
		// Messages pile up, one per line, until clearMessage.
		message += (message.isEmpty() ? "" : "\n") + s;
	}
}
