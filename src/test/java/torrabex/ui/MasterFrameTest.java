/*
 * Works the TorraBex windows on the event thread as a user would. It finds components by type and
 * predicate, fires synthetic clicks and focus-loss events, and checks the report file or label
 * texts after each step. setUp sends output to a temporary folder and fixes the static error limit
 * and options. close disposes every window and resets the static AlphaControl and SDS2XDX state
 * the steps change, since it outlives each test. The timeout runs in a separate thread, so a
 * blocked dialog fails the test instead of hanging it.
 */
package torrabex.ui;

import static etool.ui.MasterFrameTest.edt;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ensdfparser.ensdf.SDS2XDX;

import torrabex.calc.AlphaControl;
import torrabex.main.Main;
import torrabex.main.Setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The windows as a user works them. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MasterFrameTest {
	@TempDir
	Path out;
	/**
	 * JUnit creates a new instance per test, so this captures the limit before setUp changes it.
	 */
	int limit = AlphaControl.errorLimit;

	@BeforeEach
	void setUp() {
		Setup.load(out.toString());
		AlphaControl.errorLimit = 35;
		AlphaControl.isUseMaxMinEP = false;
	}

	@AfterEach
	void close() {
		for (Window w : Window.getWindows())
			w.dispose();
		AlphaControl.userR0 = null;
		AlphaControl.isUseInputR0 = AlphaControl.isUseQFromAME = AlphaControl.isUseMaxMinEP = false;
		SDS2XDX.setIsUseNormEPByDefault(true);
		AlphaControl.errorLimit = limit;
	}

	/**
	 * Depth-first in component order. A child is tested before its descendants, the first match
	 * wins, and null means nothing matched anywhere below c.
	 */
	static <T> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container && find((Container) child, type, p) != null)
				return find((Container) child, type, p);
		}
		return null;
	}

	/**
	 * Only showing windows are searched, so dialogs and popup menus opened by earlier clicks are
	 * found while hidden or disposed windows are skipped.
	 */
	static <T> T findShowing(Class<T> type, Predicate<T> p) {
		for (Window w : Window.getWindows())
			if (w.isShowing() && find(w, type, p) != null)
				return find(w, type, p);
		return null;
	}

	static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	static void click(Component c, int button) {
		// Dispatched directly to the component, so listeners run before this returns. The
		// popup-trigger flag is set only for BUTTON3, letting a right click open a context menu.
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, button == MouseEvent.BUTTON3, button));
	}

	String report() throws Exception {
		return Files.readString(out.resolve("TorraBex.rpt"));
	}

	/** Load, Calculate, Calculate with Q from AME2020, a user r0, and max/min propagation in More */
	@Test
	void loadAndCalculate() throws Throwable {
		edt(() -> {
			Main.startUI();
			// The last frame is taken as the one startUI just opened, and the assertion confirms
			// it.
			Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
			assertTrue(frame instanceof MasterFrame && frame.isShowing());
			// the modal chooser runs this queued choice once it shows; the click returns when the files are loaded
			for (String file : new String[] { "226ra_a.ens", "241am_a.ens" }) { // user r0 after an even-even file
				SwingUtilities.invokeLater(() -> {
					JFileChooser fc = findShowing(JFileChooser.class, x -> true);
					fc.setSelectedFiles(new File[] { new File("src/test/resources/torrabex/" + file).getAbsoluteFile() });
					fc.approveSelection();
				});
				click(button(frame, "Load ENSDF File(s)"), MouseEvent.BUTTON1);
			}
			AbstractButton calculate = button(frame, "Calculate");
			click(calculate, MouseEvent.BUTTON1);
			// A plain Calculate uses the file's Q for 241Am, the second file loaded.
			assertTrue(report().contains("Q(alpha)=5637.82 12 keV, BR=1.0"), report());

			// The right click opens a menu, and the AME2020 item found among showing components is
			// pressed.
			click(calculate, MouseEvent.BUTTON3);
			findShowing(AbstractButton.class, b -> b.getText().equals("Calculate with Q from AME2020")).doClick();
			assertTrue(report().matches("(?s).*Q\\(alpha\\)=5637.8 16 keV \\(AME2020\\).*\n  59\\.5409 .* 1\\.199 27\n.*"), report());

			button(frame, "user input r0: ").doClick();
			// Fields are told apart by their tooltips, and r0 is kept for clearing later.
			JTextField r0 = find(frame, JTextField.class, f -> "value of r0 in ENSDF format".equals(f.getToolTipText()));
			r0.setText("1.50");
			find(frame, JTextField.class, f -> "uncertainty of r0 in ENSDF format".equals(f.getToolTipText())).setText("2");
			click(calculate, MouseEvent.BUTTON1);
			// With the box ticked, the typed 1.50(2) is reported as the r0 used, and Q is the
			// file's again.
			assertTrue(report().matches("(?s).*Q\\(alpha\\)=5637.82 12 keV,.*r0 used for HF: 1.50 2 fm \\(input\\).*"), report());

			button(frame, "More").doClick();
			findShowing(AbstractButton.class, b -> b.getText().startsWith("max/min")).doClick();
			click(calculate, MouseEvent.BUTTON1);
			// Max/min propagation gives the HF an asymmetric uncertainty.
			assertTrue(report().contains("510 4 Y                 1.3 +9-5"), report());
			r0.setText(""); // no stale r0 is used
			click(calculate, MouseEvent.BUTTON1);
			// With the field empty, r0 falls back to the neighbours' average even though the box
			// is still ticked.
			assertTrue(report().contains("fm (average of the 2020SI16 values of the neighbours)"), report());
		});
	}

	static void type(Container c, String tip, String text) {
		type(find(c, JTextField.class, x -> tip.equals(x.getToolTipText())), text);
	}

	/**
	 * setText fires no focus events, so focusLost is sent by hand to every listener, letting
	 * fields that read their text on focus loss take it up.
	 */
	static void type(JTextField f, String text) {
		f.setText(text);
		for (FocusListener l : f.getFocusListeners())
			l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
	}

	/** R0 and HF from typed values; "?" shows the references */
	@Test
	void simpleTool() throws Throwable {
		edt(() -> {
			SimpleTorraBexCalculatorFrame f = new SimpleTorraBexCalculatorFrame();
			f.setVisible(true);
			// Labels are found by their initial texts, before any calculation changes them, and
			// are held for the later checks.
			JLabel r0 = find(f, JLabel.class, l -> l.getText().equals("R0=")), hf = find(f, JLabel.class, l -> l.getText().equals("HF="));
			type(f, "name of alpha-decay parent, e.g., 164Os", "226Ra");
			type(f, "half-life value", "1600");
			type(f, "half-life uncertainty; asymmetric uncertainty is accpeted", "7");
			// The first combo box found is set to "y" for the 1600 half-life.
			find(f, javax.swing.JComboBox.class, x -> true).setSelectedItem("y");
			type(f, "alpha-decay branching in percentage", "100");
			type(f, "absolute alpha-decay intensity to ground state in percentage;", "93.84");
			button(f, "<HTML>calculate R<sub>0</sub></HTML>").doClick();
			// With no Q typed, Q comes from AME2020, and the result is shown beside the 2020SI16
			// value.
			assertTrue(r0.getText().matches(".*R<sub>0</sub>=1.5384\\(17\\) for <sup>222</sup>Rn<sup>86</sup> with Q=4870.7\\(27\\) \\(AME2020\\)--1.5384\\(2\\) in 2020SI16.*"), r0.getText());

			type(f, "alpha-decay Q-Value in keV. If left blank, QA will be taken from AME2020 if available.", "4870.70");
			type(f, "Q-Value uncertainty", "25");
			type(f, "level enegy in keV", "186.211");
			type(f, "absolute alpha-decay intensity to this level in percentage", "6.16");
			button(f, "<HTML>calculate HF</HTML>").doClick();
			// Typing Q and a level turns the same inputs into an HF for the 186.211 level.
			assertTrue(hf.getText().startsWith("<HTML>HF=0.786(6)"), hf.getText());

			type(f, "name of alpha-decay parent, e.g., 164Os", "244Cm"); // Q from AME2020, the input r0
			type(f, "half-life value", "18.11");
			type(f, "half-life uncertainty; asymmetric uncertainty is accpeted", "3");
			type(f, "alpha-decay Q-Value in keV. If left blank, QA will be taken from AME2020 if available.", "");
			type(f, "level enegy in keV", "42.824");
			type(f, "absolute alpha-decay intensity to this level in percentage", "23.1");
			type(f, "<HTML>radius parameter value; if not specified, known value for<br>even-even or interpolated value will be used otherwise", "1.4833");
			type(f, "radius parameter uncertainty", "8");
			button(f, "<HTML>calculate HF</HTML>").doClick();
			// An emptied Q field makes the HF use AME2020's QA, as the label says.
			assertTrue(hf.getText().matches("<HTML>HF=1.94\\(6\\) for .*<br>using QA=5901.6\\(16\\) from AME2020</HTML>"), hf.getText());

			type(f, "name of alpha-decay parent, e.g., 164Os", ""); // the parent from A and Z, and then from other A and Z
			// The A and Z fields are the ones without tooltips, taken in component order.
			List<JTextField> az = etool.ui.MasterFrameTest.find(f, JTextField.class).stream().filter(x -> x.getToolTipText() == null).toList();
			for (String a : new String[] { "226", "224" }) {
				type(az.get(0), a);
				type(az.get(1), "88");
				button(f, "<HTML>calculate R<sub>0</sub></HTML>").doClick();
			}
			// The label reflects the last A, 224, so the A and Z fields are read again on each
			// click rather than kept from the first.
			assertTrue(r0.getText().contains("<sup>220</sup>Rn<sup>86</sup> with Q=5788.9(26)"), r0.getText());

			click(find(f, JLabel.class, l -> l.getText().equals("?")), MouseEvent.BUTTON1);
			// Clicking "?" must open a showing window whose label lists the references.
			assertNotNull(findShowing(JLabel.class, l -> l.getText().contains("Preston")));
		});
	}
}
