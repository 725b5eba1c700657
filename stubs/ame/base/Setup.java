/*
 * Stand-in for AME_viewer, a separate program not in this
 * repository: it keeps no settings here.
 */
package ame.base;

public class Setup {
	public static void load(String dir) {
	}

	public static void setUserDirs(String filedir, String outdir) {
	}
}
