/*
 * Builds a small window that shows a fixed HTML text: the HF and r0 definitions and the references
 * for them and for the masses. The constructor sizes the window to the label and makes it visible,
 * so creating an instance is enough to show it. Closing it disposes only this window.
 */
package torrabex.ui;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The references that the calculator's labels cite; it shows itself when created.
 */
public class ReferenceFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public ReferenceFrame() {
		super("References");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JLabel label = new JLabel("<HTML>"
				+ "<b>HF</b> = partial T<sub>1/2</sub> / theoretical T<sub>1/2</sub>, partial T<sub>1/2</sub>"
				+ " = T<sub>1/2</sub>/(BR&times;I<sub>&alpha;</sub>/100);<br>"
				+ "theoretical T<sub>1/2</sub> from the spin-independent barrier-penetration formula of<br>"
				+ "&nbsp;&nbsp;M.A. Preston, Phys. Rev. 71, 865 (1947), with R = r<sub>0</sub>A<sup>1/3</sup> of the daughter.<br><br>"
				+ "<b>R<sub>0</sub></b> of an even-even emitter: from its g.s.-to-g.s. branch (HF=1);<br>"
				+ "&nbsp;&nbsp;tabulated r<sub>0</sub> of even-even nuclei, and their average for neighbouring<br>"
				+ "&nbsp;&nbsp;nuclei with odd Z or N: NSR keynumber 2020SI16.<br><br>"
				+ "<b>AME2020</b> masses, for Q<sub>&alpha;</sub>: W.J. Huang et al., Chin. Phys. C 45, 030002 (2021);<br>"
				+ "&nbsp;&nbsp;M. Wang et al., Chin. Phys. C 45, 030003 (2021).</HTML>");
		// The empty border leaves a 10-pixel margin on each side.
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(label);
		pack();
		setVisible(true);
	}
}
