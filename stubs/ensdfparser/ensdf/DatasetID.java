// Part of the replacement for the ensdfparser library (outside code that cannot be had), written from its callers.
package ensdfparser.ensdf;

/** The identification record of a dataset: NUCID (cols 1-5) and DSID (cols 10-39), both trimmed. */
public class DatasetID {
	public String nucid, dsid;

	public DatasetID(String idLine) {
		Record r = new Record(idLine);
		nucid = r.f(1, 5);
		dsid = r.f(10, 39);
	}
}
