/*
 * Offers two mutually exclusive radio buttons for how uncertainties are propagated, with the one
 * matching AlphaControl.isUseMaxMinEP selected at start. Choosing one sets that flag and the two
 * SDS2XDX defaults, always opposite to each other, and reports the choice through the parent
 * window's run.
 */
package torrabex.ui;

import ensdfparser.ensdf.SDS2XDX;

import torrabex.calc.AlphaControl;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * The choice of uncertainty (error) propagation for r0 and HF.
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
		addChoice("max/min values of the variables", true);
		addChoice("normal (Taylor expansion)", false);
		add(panel);
		pack();
	}

	private void addChoice(final String text, final boolean maxMin) {
		JRadioButton button = new JRadioButton(text, AlphaControl.isUseMaxMinEP == maxMin);
		button.addActionListener(e -> {
			AlphaControl.isUseMaxMinEP = maxMin;
			SDS2XDX.setIsUseMaxMinEPByDefault(maxMin);
			SDS2XDX.setIsUseNormEPByDefault(!maxMin);
			parent.run.printMessage("Uncertainty propagation: " + text);
		});
		// Grouping the buttons makes selecting one deselect the other.
		group.add(button);
		panel.add(button);
	}
}
