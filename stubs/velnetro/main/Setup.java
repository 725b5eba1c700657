/*
 * Stand-in for Java_NDS, a separate program not in this
 * repository: it keeps no settings here.
 */
package velnetro.main;

public class Setup {
	public static void load(String dir) {
	}

	public static void setUserDirs(String filedir, String outdir) {
	}
}
