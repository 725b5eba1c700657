/*
 * Stand-in for Java_NDS, a separate program not in this
 * repository: it only opens an empty window and prints its arguments.
 */
package velnetro.main;

public class Main {
	public static void startUI() {
		new velnetro.ui.MasterFrame().setVisible(true);
	}

	public static void runByCommand(String[] args) {
		System.out.println("Java_NDS is not part of this build; arguments: " + String.join(" ", args));
	}
}
