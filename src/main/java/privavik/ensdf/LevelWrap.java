package privavik.ensdf;

import java.util.LinkedHashMap;
import java.util.Vector;

/** A level: the fields of its L record and of the decay record feeding it, its records after the L record, its gammas. */
public class LevelWrap {
	public final LinkedHashMap<String, String> fields;
	/** type of the decay record feeding the level (B, E or A), "" for none */
	public String decay = "";
	private final String nucid;
	private final Vector<String> moreLinesV = new Vector<>();
	private final Vector<GammaWrap> gammaWrapsV = new Vector<>();

	public LevelWrap(String nucid, LinkedHashMap<String, String> fields) {
		this.nucid = nucid;
		this.fields = fields;
	}

	/** continuation and comment records printed after the L record */
	public Vector<String> moreLinesV() { return moreLinesV; }
	public Vector<GammaWrap> gammaWrapsV() { return gammaWrapsV; }

	/** The 80-column L record; with all, followed by its continuation and comment records and its decay record. */
	public String printRecordLine(boolean all) {
		String s = ENSDFWrap.print(nucid, "L", fields);
		if (all) {
			for (String line : moreLinesV)
				s += "\n" + line;
			if (!decay.isEmpty())
				s += "\n" + ENSDFWrap.print(nucid, decay, fields);
		}
		return s;
	}
}
