/*
 * Stand-in for ConsistencyCheck, a separate program not in this
 * repository: its window, which only says so.
 */
package consistency.ui;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class MasterFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public MasterFrame() {
		super("** Program for checking ENSDF format and data consistency (update 11/11/2025) **");
		add(new JLabel("  ConsistencyCheck is not part of this build."));
		setSize(520, 100);
	}
}
