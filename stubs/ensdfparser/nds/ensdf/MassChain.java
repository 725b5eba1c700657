// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.nds.ensdf;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.nds.util.Str;

/** The datasets of an ENSDF file or line list; datasets are separated by blank lines. */
public class MassChain {
	private final Vector<ENSDF> ensdfs = new Vector<>();

	public MassChain() {}

	/** Adds the datasets of an ENSDF file. */
	public void load(File f) throws IOException {
		load(Str.readFile(f));
	}

	/** Adds the datasets in lines. */
	public void load(Vector<String> lines) {
		Vector<String> ds = new Vector<>();
		for (String l : lines) {
			l = l.replace("\r", "").replace("\n", "");
			if (!l.trim().isEmpty())
				ds.add(l);
			else if (!ds.isEmpty()) {
				ensdfs.add(new ENSDF(ds));
				ds.clear();
			}
		}
		if (!ds.isEmpty())
			ensdfs.add(new ENSDF(ds));
	}

	public void clear() { ensdfs.clear(); }
	public int nENSDF() { return ensdfs.size(); }
	public ENSDF getENSDF(int i) { return ensdfs.get(i); }

	/** Mass number of the first dataset, -1 when none. */
	public int getA() { return ensdfs.isEmpty() ? -1 : ensdfs.get(0).nucleus().A(); }
}
