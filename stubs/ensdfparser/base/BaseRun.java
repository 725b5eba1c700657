/*
 * Replacement for the ensdfparser library (outside code that cannot be had), written from its
 * callers: the base of the programs' Run classes, printing messages to the console, to a text-area
 * messenger or to the log file.
 */
package ensdfparser.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JTextArea;

public abstract class BaseRun<T extends JTextArea> {
	private static final PrintStream consoleOut = System.out;
	private static final PrintStream consoleErr = System.err;

	protected boolean redirectToFile = true;
	protected boolean redirectToMessenger = true;
	protected String dirSeparator = File.separator;
	protected T messenger = null;

	protected void init() {
		try {
			updateRedirectOutput();
		} catch (Exception e) {
			consoleOut.println("Warning: cannot redirect output: " + e);
		}
	}

	/** Points System.out and System.err at the log file, the messenger or the console. */
	public void updateRedirectOutput() throws Exception {
		PrintStream ps = consoleOut, pe = consoleErr;
		String path = redirectToFile ? getLogFilePath() : null;
		if (path != null && !path.isEmpty()) {
			ps = new PrintStream(new FileOutputStream(path, true), true);
			pe = ps;
		} else if (redirectToMessenger && messenger != null) {
			ps = new PrintStream(new OutputStream() {
				public void write(int b) {
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) {
					appendToMessenger(new String(b, off, len));
				}
			}, true);
			pe = ps;
		}
		System.setOut(ps);
		System.setErr(pe);
	}

	public void setRedirectOutputToFile(boolean b) throws Exception {
		redirectToFile = b;
		updateRedirectOutput();
	}

	public String dirSeparator() {
		return dirSeparator;
	}

	public void setMessenger(T messenger) {
		this.messenger = messenger;
		init();
	}

	private void appendToMessenger(String s) {
		messenger.append(s);
		messenger.setCaretPosition(messenger.getDocument().getLength());
	}

	public void printMessage(String s) {
		printMessageAsIs(s + "\n");
	}

	public void printMessageAsIs(String s) {
		if (messenger != null)
			appendToMessenger(s);
		else {
			System.out.print(s);
			System.out.flush();
		}
	}

	/** Resets the loaded input; the programs that hold input override it. */
	public void clear() throws Exception {
	}

	public abstract String title();

	public abstract String version();

	public abstract String getLogFilePath();

	public abstract void load(Vector<String> lines) throws Exception;

	public abstract String printDeclaration(String indent);

	public abstract String name();

	public abstract String outdir();
}
