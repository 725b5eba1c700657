/*
 * Stand-in for KeynumberCheck, a separate program not in this
 * repository: it keeps no settings here.
 */
package keynocheck.main;

public class Setup {
	public static void load(String dir) {
	}

	public static void setUserDirs(String filedir, String outdir) {
	}
}
