/*
 * Reads an ENSDF file or a list of lines, keeps the first dataset in an ENSDFWrap, and writes it
 * as a two-sheet workbook. A load must come before convertToExcel, which throws if no dataset is
 * held. Load errors are not thrown; they are appended to the message log, which callers read with
 * getMessage and reset with clearMessage.
 */
package privavik.ens2xls;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.nds.ensdf.MassChain;

import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.LevelWrap;

import excelapi.excel.Excel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Converts the first dataset of an ENSDF file to a workbook: a sheet "Header" with NUCID, DSID and
 * the DataControl settings (a name and value a row), and a sheet "Data" with a row per level and
 * per gamma and a column per record field.
 */
public class ENS2XLS {
	private ENSDFWrap ens = null;
	private Excel excel = null;
	private String decayType = "";
	private String message = "";

	public void loadENSDF(String ensPath) {
		try {
			MassChain data = new MassChain();
			data.load(new File(ensPath));
			load(data, ensPath);
		} catch (Exception e) {
			msg("Error: cannot read ENSDF file " + ensPath + ": " + e);
		}
	}

	public void loadENSDFLines(Vector<String> linesV) {
		try {
			MassChain data = new MassChain();
			data.load(linesV);
			load(data, "lines");
		} catch (Exception e) {
			msg("Error: cannot read ENSDF lines: " + e);
		}
	}

	private void load(MassChain data, String from) {
		// Only dataset 0 of the mass chain is used.
		ENSDF e = data.getENSDF(0);
		ens = new ENSDFWrap(e);
		decayType = e.decayTypeInDSID();
		msg("Loaded ENSDF dataset <" + ens.DSID() + "> from " + from);
	}

	public void convert(String ensPath, String xlsPath) throws Exception {
		loadENSDF(ensPath);
		convertToExcel(xlsPath);
	}

	public void convertToExcel(String xlsPath) throws Exception {
		if (ens == null)
			throw new Exception("Error: no ENSDF dataset is loaded");
		// A fresh DataControl, with only the decay type set, supplies the values written to the
		// Header sheet.
		DataControl control = new DataControl();
		control.setDecayType(decayType);
		Vector<Vector<String>> header = new Vector<>();
		header.add(row("NUCID", ens.NUCID()));
		header.add(row("DSID", ens.DSID()));
		// Reflection writes each non-static primitive or String field of DataControl as its
		// declared name and current value. A new field of that kind therefore appears in the
		// header with no change here.
		for (Field f : DataControl.class.getDeclaredFields())
			if (!Modifier.isStatic(f.getModifiers()) && (f.getType().isPrimitive() || f.getType() == String.class)) {
				f.setAccessible(true);
				header.add(row(f.getName(), String.valueOf(f.get(control))));
			}

		// Unplaced gammas come first, then each level followed by its own gammas, the same order
		// as ENSDFWrap.lines().
		Vector<LinkedHashMap<String, String>> recs = new Vector<>();
		for (GammaWrap g : ens.unpGammaWrapsV())
			recs.add(rec("G", g.fields));
		for (LevelWrap l : ens.levelWrapsV()) {
			recs.add(rec("L", l.fields));
			for (GammaWrap g : l.gammaWrapsV())
				recs.add(rec("G", g.fields));
		}
		// only the columns that hold a value
		Vector<String> cols = new Vector<>();
		// Columns keep the order of ENSDFWrap.COLUMNS but are dropped when every record leaves
		// them empty. With no A records, for example, IA, DIA, HF and DHF vanish. Type is set on
		// every record, so it stays whenever there is any record.
		for (String c : ENSDFWrap.COLUMNS.split(" "))
			if (recs.stream().anyMatch(r -> !r.getOrDefault(c, "").isEmpty()))
				cols.add(c);
		Vector<Vector<String>> data = new Vector<>();
		data.add(cols);
		for (LinkedHashMap<String, String> r : recs) {
			Vector<String> v = new Vector<>();
			for (String c : cols)
				v.add(r.getOrDefault(c, ""));
			data.add(v);
		}
		excel = new Excel();
		excel.setSheet("Header", header);
		excel.setSheet("Data", data);
		excel.write(xlsPath);
		// The gamma count is all records minus the levels, so it includes unplaced gammas.
		msg("Excel file written: " + xlsPath + " (" + ens.levelWrapsV().size() + " levels, " + (recs.size() - ens.levelWrapsV().size()) + " gammas)");
	}

	private void msg(String s) {
		// Messages are joined by newlines, with no leading newline before the first one.
		message += (message.isEmpty() ? "" : "\n") + s;
	}

	private static Vector<String> row(String... cells) {
		return new Vector<>(Arrays.asList(cells));
	}

	private static LinkedHashMap<String, String> rec(String type, LinkedHashMap<String, String> fields) {
		LinkedHashMap<String, String> r = new LinkedHashMap<>(fields);
		r.put("Type", type);
		return r;
	}

	public ENSDFWrap getENSDF() { return ens; }
	public Excel getExcel() { return excel; }
	public String getMessage() { return message; }
	public void clearMessage() { message = ""; }
}
