package etool.ui;

import ensdfparser.nds.ensdf.MassChain;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Other tools on the loaded datasets: save them all, one file each, or one file per nuclide, into
 * the folder A<mass>_autosaved_datasets of the output folder.
 */
public class MoreToolFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private final MassChain data;
	private final MasterFrame parent;

	/**
	 * data is the chain given here; each button saves that object.
	 */
	public MoreToolFrame(MassChain data, MasterFrame parent) {
		super("Other Tools");
		this.data = data;
		this.parent = parent;
		setLayout(new GridLayout(0, 1));
		addTool("Save all datasets", false);
		addTool("Save datasets by nuclide", true);
		pack();
	}

	private void addTool(String text, final boolean byNuclide) {
		JButton button = new JButton(text);
		button.addActionListener(e -> {
			// Checked at each click, so files loaded after the frame opened are saved.
			if (!parent.isFileLoaded) {
				JOptionPane.showMessageDialog(this, "You haven't loaded any ENSDF file!");
				return;
			}
			try {
				if (byNuclide) parent.run.saveAllENSDFByNuclide(data);
				else parent.run.saveAllENSDF(data);
			} catch (Exception ex) {
				// Any failure is shown in a dialog; nothing is rethrown.
				JOptionPane.showMessageDialog(this, ex);
			}
		});
		add(button);
	}
}
