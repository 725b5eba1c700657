package etool.ui;

import etool.main.EToolControl;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A code's check box, whose state tells the Run button to run that code, and its open icon, which
 * opens the code's own window. Disabling it disables the check box only.
 */
public class CodeCheckBox extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JCheckBox checkBox;
	private MasterFrame parentFrame;

	public CodeCheckBox(final String code) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JButton openButton = new JButton(new ImageIcon(getClass().getResource("open_icon.png")));
		openButton.setPreferredSize(new Dimension(20, 18));
		openButton.setToolTipText("open " + code);
		// The starter is looked up at each click.
		openButton.addActionListener(e -> EToolControl.getStarter(code).open());
		checkBox = new JCheckBox(code);
		// This also fires for setSelected, so selecting from code updates EToolControl too.
		checkBox.addItemListener(e -> EToolControl.setIsRunCode(code, checkBox.isSelected()));
		checkBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicks before setParentFrame are ignored.
				if (parentFrame != null) parentFrame.codeCheckBoxMouseClicked(e, code);
			}
		});
		add(openButton);
		add(checkBox);
	}

	public void setParentFrame(MasterFrame frame) {
		parentFrame = frame;
	}

	/**
	 * The open button stays enabled, so a code's window can be opened while its check box is off.
	 */
	@Override
	public void setEnabled(boolean b) {
		checkBox.setEnabled(b);
	}

	public void setSelected(boolean b) {
		checkBox.setSelected(b);
	}
}
