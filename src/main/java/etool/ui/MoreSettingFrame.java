/*
 * Offers three radio buttons in one group for the uncertainty-propagation mode. Picking one sets
 * EToolControl's three flags to that button's pattern, sets the two SDS2XDX defaults and prints
 * the choice through the parent's run object. The Monte-Carlo button is built but disabled.
 */
package etool.ui;

import ensdfparser.ensdf.SDS2XDX;

import etool.main.EToolControl;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * The choice of uncertainty (error) propagation that the codes run from the toolkit use.
 */
public class MoreSettingFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private final JPanel panel = new JPanel(new GridLayout(0, 1));
	private final ButtonGroup group = new ButtonGroup();
	private final MasterFrame parent;

	public MoreSettingFrame(MasterFrame parent) {
		super("More Settings");
		this.parent = parent;
		panel.setBorder(new TitledBorder("Uncertainty propagation"));
		addChoice("max/min values of the variables", true, false, false);
		addChoice("normal (Taylor expansion)", false, true, false);
		addChoice("Monte-Carlo simulation", false, false, true).setEnabled(false);
		add(panel);
		pack();
	}

	private JRadioButton addChoice(final String text, final boolean maxMin, final boolean norm, final boolean mc) {
		// A button starts selected only when all three EToolControl flags equal its pattern; if
		// the flags match no pattern, no button starts selected.
		JRadioButton button = new JRadioButton(text, EToolControl.isUseMaxMinEP == maxMin
				&& EToolControl.isUseNormEP == norm && EToolControl.isUseMCEP == mc);
		button.addActionListener(e -> {
			EToolControl.isUseMaxMinEP = maxMin;
			EToolControl.isUseNormEP = norm;
			EToolControl.isUseMCEP = mc;
			// SDS2XDX gets only two flags: max/min as chosen, and normal as its negation.
			SDS2XDX.setIsUseMaxMinEPByDefault(maxMin);
			SDS2XDX.setIsUseNormEPByDefault(!maxMin);
			parent.run.printMessage("Uncertainty propagation: " + text);
		});
		group.add(button);
		panel.add(button);
		return button;
	}
}
