/*
 * Stand-in for FormatCheck, a separate program not in this
 * repository: its window, which only says so.
 */
package formatcheck.ui;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class FormatCheckFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public FormatCheckFrame() {
		super("** Program for checking ENSDF format (update 11/11/2025) **");
		add(new JLabel("  FormatCheck is not part of this build."));
		setSize(520, 100);
	}
}
