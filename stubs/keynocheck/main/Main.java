/*
 * Stand-in for KeynumberCheck, a separate program not in this
 * repository: it only opens an empty window and prints its arguments.
 */
package keynocheck.main;

public class Main {
	public static void startUI() {
		new keynocheck.ui.MasterFrame().setVisible(true);
	}

	public static void runByCommand(String[] args) {
		System.out.println("KeynumberCheck is not part of this build; arguments: " + String.join(" ", args));
	}
}
