/*
 * Stand-in for Java_RULER, a separate program not in this
 * repository: it only opens an empty window and prints its arguments.
 */
package ruler.main;

public class Main {
	public static void startUI() {
		new ruler.ui.MasterFrame().setVisible(true);
	}

	public static void runByCommand(String[] args) {
		System.out.println("Java_RULER is not part of this build; arguments: " + String.join(" ", args));
	}
}
