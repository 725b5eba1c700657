package privavik.ensdf;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.nds.util.Str;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A dataset's levels and gammas as read from ENSDF or from a workbook. Each record keeps its
 * fields by the column names of the workbook's Data sheet and prints them back as an 80-column
 * record.
 */
public class ENSDFWrap {
	/** all columns of the Data sheet, in the order they are written */
	public static final String COLUMNS = "Type Energy DE J T DT L S DS RI DRI M MR DMR CC DCC TI DTI "
			+ "EDEC DEDEC IB DIB IE DIE LOGFT DFT IA DIA HF DHF CDEC UN QDEC C MS COIN Q";
	/** the fields of each record type as column name, first and last ENSDF column; a field named D... is the uncertainty of the one before */
	private static final HashMap<String, String[]> SPECS = new HashMap<>();
	static {
		SPECS.put("L", "Energy 10 19 DE 20 21 J 22 39 T 40 49 DT 50 55 L 56 64 S 65 74 DS 75 76 C 77 77 MS 78 79 Q 80 80".split(" "));
		SPECS.put("G", ("Energy 10 19 DE 20 21 RI 22 29 DRI 30 31 M 32 41 MR 42 49 DMR 50 55 CC 56 62 DCC 63 64 "
				+ "TI 65 74 DTI 75 76 C 77 77 COIN 78 78 Q 80 80").split(" "));
		SPECS.put("B", "EDEC 10 19 DEDEC 20 21 IB 22 29 DIB 30 31 LOGFT 42 49 DFT 50 55 CDEC 77 77 UN 78 79 QDEC 80 80".split(" "));
		SPECS.put("E", ("EDEC 10 19 DEDEC 20 21 IB 22 29 DIB 30 31 IE 32 39 DIE 40 41 LOGFT 42 49 DFT 50 55 TI 65 74 DTI 75 76 "
				+ "CDEC 77 77 UN 78 79 QDEC 80 80").split(" "));
		SPECS.put("A", "EDEC 10 19 DEDEC 20 21 IA 22 29 DIA 30 31 HF 32 39 DHF 40 41 CDEC 77 77 QDEC 80 80".split(" "));
	}

	private final String nucid, dsid;
	private final Vector<String> commentLinesV = new Vector<>();
	private final Vector<LevelWrap> levelWrapsV = new Vector<>();
	private final Vector<GammaWrap> unpGammaWrapsV = new Vector<>();

	public ENSDFWrap(String nucid, String dsid) {
		this.nucid = nucid;
		this.dsid = dsid;
	}

	/** G records before the first L record are unplaced; B, E and A records go with the level above. */
	public ENSDFWrap(ENSDF ens) {
		this(Str.fixLineLength(ens.lines().get(0), 80).substring(0, 5).trim(), Str.fixLineLength(ens.lines().get(0), 80).substring(9, 39).trim());
		LevelWrap lev = null;
		for (String line : ens.lines()) {
			String t = Str.fixLineLength(line, 80).substring(5, 8);
			if (t.equals("  L"))
				levelWrapsV.add(lev = new LevelWrap(nucid, parse(line, "L")));
			else if (t.equals("  G"))
				(lev == null ? unpGammaWrapsV : lev.gammaWrapsV()).add(new GammaWrap(nucid, parse(line, "G")));
			else if (lev != null && t.matches("  [BEA]")) {
				lev.decay = t.trim();
				lev.fields.putAll(parse(line, lev.decay));
			}
		}
	}

	public String NUCID() { return nucid; }
	public String DSID() { return dsid; }
	/** general comment records written after the ID record */
	public Vector<String> commentLinesV() { return commentLinesV; }
	public Vector<LevelWrap> levelWrapsV() { return levelWrapsV; }
	public Vector<GammaWrap> unpGammaWrapsV() { return unpGammaWrapsV; }

	/** The dataset as ENSDF lines: ID record, general comments, unplaced gammas, each level with its gammas, a blank end line. */
	public Vector<String> lines() {
		Vector<String> v = new Vector<>();
		v.add(Str.fixLineLength(Str.makeENSDFLinePrefix(nucid, "") + dsid, 80));
		v.addAll(commentLinesV);
		for (GammaWrap g : unpGammaWrapsV)
			v.add(g.printRecordLine(true));
		for (LevelWrap l : levelWrapsV) {
			v.add(l.printRecordLine(true));
			for (GammaWrap g : l.gammaWrapsV())
				v.add(g.printRecordLine(true));
		}
		v.add("");
		return v;
	}

	/** The fields of record type L, G, B, E or A as column name, first column, last column, ... */
	public static String[] spec(String type) {
		return SPECS.get(type);
	}

	static LinkedHashMap<String, String> parse(String line, String type) {
		LinkedHashMap<String, String> f = new LinkedHashMap<>();
		String[] s = SPECS.get(type);
		line = Str.fixLineLength(line, 80);
		for (int i = 0; i < s.length; i += 3)
			f.put(s[i], line.substring(Integer.parseInt(s[i + 1]) - 1, Integer.parseInt(s[i + 2])).trim());
		return f;
	}

	/** The 80-column record of the given type; a value longer than its field is cut. */
	static String print(String nucid, String type, Map<String, String> f) {
		char[] c = Str.fixLineLength(Str.makeENSDFLinePrefix(nucid, type), 80).toCharArray();
		String[] s = SPECS.get(type);
		for (int i = 0; i < s.length; i += 3) {
			String v = f.getOrDefault(s[i], "");
			for (int k = 0, a = Integer.parseInt(s[i + 1]) - 1; k < v.length() && a + k < Integer.parseInt(s[i + 2]); k++)
				c[a + k] = v.charAt(k);
		}
		return new String(c);
	}
}
