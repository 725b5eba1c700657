package etool.ui;

import etool.main.Setup;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Shows a text file of the output folder, without wrapping its lines.
 */
public class TextFileDisplayPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JTextPane textPane = new JTextPane() {
		private static final long serialVersionUID = 1L;

		public boolean getScrollableTracksViewportWidth() {
			return getUI().getPreferredSize(this).width <= getParent().getWidth();
		}
	};

	public TextFileDisplayPanel(String fileName) throws IOException {
		super(new BorderLayout());
		textPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textPane.setText(new String(Files.readAllBytes(Paths.get(Setup.outdir, fileName))));
		textPane.setEditable(false);
		textPane.setCaretPosition(0);
		add(new JScrollPane(textPane));
	}

	public JTextPane getTextPane() {
		return textPane;
	}
}
