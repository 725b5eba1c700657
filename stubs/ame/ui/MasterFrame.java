/*
 * Stand-in for AME_viewer, a separate program not in this
 * repository: its window, which only says so.
 */
package ame.ui;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class MasterFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public MasterFrame() {
		super("** AME-NuBase viewer 11/11/2025**");
		add(new JLabel("  AME_viewer is not part of this build."));
		setSize(520, 100);
	}
}
