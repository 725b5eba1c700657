/*
 * Stand-in for Java_NDS, a separate program not in this
 * repository: its window, which only says so.
 */
package velnetro.ui;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class MasterFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public MasterFrame() {
		super(velnetro.main.VelneTroControl.title);
		add(new JLabel("  Java_NDS is not part of this build."));
		setSize(520, 100);
	}
}
