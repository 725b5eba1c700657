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
 * Shows a text file of the output folder (or one given by its full path), without wrapping its lines.
 */
public class TextFileDisplayPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final JTextPane textPane = new JTextPane() {
		private static final long serialVersionUID = 1L;

		// Tracks the viewport width only while the text fits, so long lines get a horizontal
		// scroll bar instead of wrapping.
		public boolean getScrollableTracksViewportWidth() {
			return getUI().getPreferredSize(this).width <= getParent().getWidth();
		}
	};

	private final String fileName;

	public TextFileDisplayPanel(String fileName) throws IOException {
		super(new BorderLayout());
		this.fileName = fileName;
		textPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textPane.setEditable(false);
		add(new JScrollPane(textPane));
		reload();
	}

	/** shows the file as it is now */
	public void reload() throws IOException {
		// Setup.outdir is read at each reload; an absolute fileName is used as it stands.
		textPane.setText(new String(Files.readAllBytes(Paths.get(Setup.outdir).resolve(fileName))));
		textPane.setCaretPosition(0);
	}

	public JTextPane getTextPane() {
		return textPane;
	}
}
