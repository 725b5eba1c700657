/*
 * Stand-in for FormatCheck, a separate program not in this
 * repository: it only opens an empty window and prints its arguments.
 */
package formatcheck.main;

public class Main {
	public static void startUI() {
		new formatcheck.ui.FormatCheckFrame().setVisible(true);
	}

	public static void runByCommand(String[] args) {
		System.out.println("FormatCheck is not part of this build; arguments: " + String.join(" ", args));
	}
}
