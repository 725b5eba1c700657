/*
 * Replacement for the ensdfparser library (outside code that cannot be had), written from its
 * callers. The ENSDF-to-LaTeX translator is used only by Java-NDS, which is not in this build;
 * the programs here call only init() and hasInit(), so there are no tables to load.
 */
package ensdfparser.nds.latex;

public class Translator {
	private static boolean initialized = false;

	public static void init() {
		initialized = true;
	}

	public static boolean hasInit() {
		return initialized;
	}
}
