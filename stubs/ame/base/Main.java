/*
 * Stand-in for AME_viewer, a separate program not in this
 * repository: it only opens an empty window.
 */
package ame.base;

public class Main {
	public static void run() {
		new ame.ui.MasterFrame().setVisible(true);
	}
}
