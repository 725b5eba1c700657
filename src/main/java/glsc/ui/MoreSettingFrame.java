/*
 * Builds a one-column window of check boxes, each starting from the current value of a static
 * GLSCControl flag and writing its new state straight back to that flag whenever the user toggles
 * it. Nothing is applied later, so a change takes effect at once. Two boxes do more than set their
 * flag: the GABS box also switches the main window's g.s. sum fields, and the propagation box also
 * sets the SDS2XDX defaults.
 */
package glsc.ui;

import ensdfparser.ensdf.SDS2XDX;

import glsc.base.GLSCControl;

import java.awt.GridLayout;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Settings the main window lacks.
 */
public class MoreSettingFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private final JPanel panel = new JPanel(new GridLayout(0, 1));
	private final JCheckBox replaceIBCheckBox;

	public MoreSettingFrame(MasterFrame master) {
		setTitle("More settings");
		panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		// The main window's g.s. sum fields follow this box only while
		// master.otherNormOptionsFrame is null, and then only for a single dataset.
		box("calculate %IG and feedings (GABS) for decay datasets", GLSCControl.runGABS, b -> {
			GLSCControl.runGABS = b;
			if (master.otherNormOptionsFrame == null)
				master.setEnabledTiToGSFields(b && master.isSingleDataset);
		});
		replaceIBCheckBox = box("replace IB/IE by the calculated feedings in GLSC_combined.out", GLSCControl.replaceIBinCombinedOutput,
				b -> GLSCControl.replaceIBinCombinedOutput = b);
		box("write the calculated IB/IE without uncertainty", GLSCControl.suppressOutputDIB, b -> GLSCControl.suppressOutputDIB = b);
		box("print uncertainties in brackets in the feeding table", GLSCControl.isUncInBrackets, b -> GLSCControl.isUncInBrackets = b);
		// The two SDS2XDX defaults are always set as opposites, so exactly one propagation mode is
		// the default after each toggle.
		box("propagate uncertainties by max/min values (else in quadrature)", GLSCControl.isUseMaxMinEP, b -> {
			GLSCControl.isUseMaxMinEP = b;
			SDS2XDX.setIsUseMaxMinEPByDefault(b);
			SDS2XDX.setIsUseNormEPByDefault(!b);
		});
		getContentPane().add(panel);
		pack();
	}

	/**
	 * Boxes stack in the panel in call order. The listener is added after the box is built with
	 * its value, so the initial state triggers no action.
	 */
	private JCheckBox box(String text, boolean value, Consumer<Boolean> action) {
		JCheckBox box = new JCheckBox(text, value);
		box.addItemListener(e -> action.accept(box.isSelected()));
		panel.add(box);
		return box;
	}

	public void setReplaceIBCheckBoxEnabled(boolean b) {
		replaceIBCheckBox.setEnabled(b);
	}
}
