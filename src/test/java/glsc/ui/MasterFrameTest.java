/*
 * Works the GLSC window on the event dispatch thread as a user would. A file is dropped onto the
 * first text area, and Run is clicked with a made-up mouse event so that the left or right button
 * can be chosen. Menu items and settings buttons are found by the start of their text among the
 * showing windows. Each test then reads the reports and outputs written into the temporary folder.
 * The static flags runGABS and replaceIBinCombinedOutput are set before each test and again after
 * it, and every frame is disposed so no window carries over.
 */
package glsc.ui;

import static etool.ui.MasterFrameTest.edt;
import static etool.ui.MasterFrameTest.find;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import glsc.base.GLSCControl;
import glsc.main.Setup;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window as a user works it: a dropped file, Run, its right-click menu, the g.s. sum and the settings frames. */
class MasterFrameTest {
	@TempDir
	Path dir;
	MasterFrame frame;

	@BeforeEach
	void open() throws Throwable {
		Setup.load(dir.toString());
		GLSCControl.runGABS = true;
		GLSCControl.replaceIBinCombinedOutput = true;
		edt(() -> {
			frame = new MasterFrame();
			// The frame is shown so that button(), which skips windows that are not showing, can
			// find its buttons.
			frame.setVisible(true);
		});
	}

	@AfterEach
	void close() {
		// Menu items clicked in a test can change these static flags, so they are put back for the
		// next test class.
		GLSCControl.runGABS = true;
		GLSCControl.replaceIBinCombinedOutput = true;
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	/** the button or menu item whose text starts with text, in any window */
	static AbstractButton button(String text) {
		// The search covers every window, popup menus included, and returns the first button whose
		// text starts with the given text, so a short prefix may match an earlier button. It
		// throws an AssertionError naming the text when nothing matches.
		for (Window w : Window.getWindows())
			for (AbstractButton b : find(w, AbstractButton.class))
				if (w.isShowing() && b.getText() != null && b.getText().startsWith(text))
					return b;
		throw new AssertionError(text);
	}

	static <T> T frameOf(Class<T> type) {
		for (Frame f : Frame.getFrames())
			if (type.isInstance(f) && f.isShowing())
				return type.cast(f);
		throw new AssertionError(type);
	}

	/**
	 * Matches the tooltip exactly and searches only the main frame's content pane.
	 */
	JTextField field(String tip) {
		for (JTextField f : find(frame.getContentPane(), JTextField.class))
			if (tip.equals(f.getToolTipText()))
				return f;
		throw new AssertionError(tip);
	}

	void drop(String name) {
		// The path is relative to the working directory, so these tests expect to run from the
		// project root.
		etool.ui.MasterFrameTest.drop(find(frame.getContentPane(), JTextArea.class).get(0), List.of(new File("src/test/resources/glsc/" + name)));
	}

	/** a click on Run, with the left (run) or right (menu) button */
	void clickRun(int mask) {
		AbstractButton run = button("Run");
		// Any mask other than BUTTON1_MASK becomes the right button. doClick fires an action with
		// no mouse button, so the right-click menu can only be reached this way.
		int b = mask == InputEvent.BUTTON1_MASK ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3;
		run.dispatchEvent(new MouseEvent(run, MouseEvent.MOUSE_CLICKED, 0, mask, 5, 5, 1, false, b));
	}

	String read(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void runTakesTheGroundStateSumFromItsFields() throws Throwable {
		edt(() -> {
			drop("decay.ens");
			assertTrue(field("value in ENSDF format").isEnabled());
			// The two fields give the %(Ig+ce) to the g.s. as 90(5), which the GABS report echoes
			// and the combined N record turns into 0.69(5).
			field("value in ENSDF format").setText("90");
			field("uncertainty in ENSDF format").setText("5");
			clickRun(InputEvent.BUTTON1_MASK);
			assertTrue(read("Java_GTOL.rpt").contains("100.024 27"));
			assertTrue(read("Java_GABS.rpt").contains("Input %(Ig+ce) to GS: 90 "));
			assertTrue(read("GLSC_combined.out").contains("100MO  N 0.69      5 "));
		});
	}

	@Test
	void menuForcesGABSAndCalculatesEGFromLevels() throws Throwable {
		edt(() -> {
			drop("decay.ens");
			button("More").doClick();
			button("calculate %IG and feedings").doClick();
			clickRun(InputEvent.BUTTON1_MASK);
			// With "calculate %IG and feedings" toggled in the More menu, a plain Run writes no
			// GABS report, while the right-click "Force to run GABS" writes one anyway.
			assertFalse(Files.exists(dir.resolve("Java_GABS.rpt")));
			clickRun(InputEvent.BUTTON3_MASK);
			button("Force to run GABS").doClick();
			assertTrue(Files.exists(dir.resolve("Java_GABS.rpt")));
			drop("adopted.ens");
			clickRun(InputEvent.BUTTON3_MASK);
			button("Calculate EG from EL (gamma order)").doClick();
			String eg = read("Java_GTOL_EG.rpt");
			// Only the order is checked: 149.97 comes before 150.01, and 250.05 comes before
			// 299.9.
			assertTrue(eg.indexOf("149.97 4") < eg.indexOf("150.01 3") && eg.indexOf("250.05") < eg.indexOf("299.9"));
			assertTrue(eg.contains("400.0           250.0        149.97 4         150.0 4      -0.030"));
		});
	}

	@Test
	void settingsFramesTakeEffect() throws Throwable {
		edt(() -> {
			drop("decay2.ens");
			button("<HTML>set &Delta;E&gamma;").doClick();
			GTOLSettingsFrame deg = frameOf(GTOLSettingsFrame.class);
			// Row 0, column 1 of the DEG table sets the DEG for gammas without one, which the GTOL
			// report then names as 0.5 keV.
			deg.table.setValueAt("0.5", 0, 1);
			button("other normalization options").doClick();
			NormOptionsFrame norm = frameOf(NormOptionsFrame.class);
			norm.inputNRButton.doClick();
			button("Apply").doClick();
			// Once the input-NR option is applied, the g.s. sum fields are disabled.
			assertFalse(field("value in ENSDF format").isEnabled());
			button("More").doClick();
			button("replace IB/IE").doClick();
			clickRun(InputEvent.BUTTON1_MASK);
			assertTrue(read("Java_GTOL.rpt").contains("without DEG take DEG=0.5 keV"));
			assertTrue(read("Java_GABS.rpt").contains("*Input NR is used to calculate absolute intensities*"));
			assertTrue(read("Java_GABS.out").contains("100MO2 G %IG=50 30"));
			assertTrue(read("GLSC_combined.out").contains("100MO  B             30      3"));
		});
	}
}
