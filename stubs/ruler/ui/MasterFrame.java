/*
 * Stand-in for Java_RULER, a separate program not in this
 * repository: its window, which only says so.
 */
package ruler.ui;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class MasterFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public MasterFrame() {
		super("**Calculation of BXLW in ENSDF datasets 11/11/2025**");
		add(new JLabel("  Java_RULER is not part of this build."));
		setSize(520, 100);
	}
}
