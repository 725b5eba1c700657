/*
 * Stand-in for KeynumberCheck, a separate program not in this
 * repository: its window, which only says so.
 */
package keynocheck.ui;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class MasterFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public MasterFrame() {
		super("Java program for checking keynumbers (update 11/11/2025)");
		add(new JLabel("  KeynumberCheck is not part of this build."));
		setSize(520, 100);
	}
}
