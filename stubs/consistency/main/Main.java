/*
 * Stand-in for ConsistencyCheck, a separate program not in this
 * repository: it only opens an empty window and prints its arguments.
 */
package consistency.main;

public class Main {
	public static void startUI() {
		new consistency.ui.MasterFrame().setVisible(true);
	}

	public static void runByCommand(String[] args) {
		System.out.println("ConsistencyCheck is not part of this build; arguments: " + String.join(" ", args));
	}
}
