package privavik.ensdf;

import java.util.LinkedHashMap;
import java.util.Vector;

/** A gamma: the fields of its G record and its records after it. */
public class GammaWrap {
	public final LinkedHashMap<String, String> fields;
	private final String nucid;
	private final Vector<String> moreLinesV = new Vector<>();

	public GammaWrap(String nucid, LinkedHashMap<String, String> fields) {
		this.nucid = nucid;
		this.fields = fields;
	}

	/** continuation and comment records printed after the G record */
	public Vector<String> moreLinesV() { return moreLinesV; }

	/** The 80-column G record; with all, followed by its continuation and comment records. */
	public String printRecordLine(boolean all) {
		String s = ENSDFWrap.print(nucid, "G", fields);
		if (all)
			for (String line : moreLinesV)
				s += "\n" + line;
		return s;
	}
}
