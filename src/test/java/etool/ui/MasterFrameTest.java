package etool.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import etool.main.EToolControl;
import etool.main.Setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/** The toolkit window as a user works it: load, run, tree, tabs, icons, More Settings, Other Tools. */
public class MasterFrameTest {
	@TempDir
	Path out;
	MasterFrame frame;

	@BeforeEach
	void open() throws Throwable {
		// settings files go to the temporary folder, which is also the output folder
		Setup.load(out.toString());
		belrifen.main.Setup.load(out.toString());
		privavik.main.Setup.load(out.toString());
		torrabex.main.Setup.load(out.toString());
		glsc.main.Setup.load(out.toString());
		EToolControl.errorLimit = 35; // as the toolkit starts
		// The window is built on the event thread like every other Swing call here.
		edt(() -> frame = new MasterFrame());
	}

	@AfterEach
	void close() {
		frame.dispose();
	}

	/** runs r on the event dispatch thread, as Swing requires, and throws what it throws */
	public static void edt(Executable r) throws Throwable {
		// The one-slot array carries the throwable out of the lambda. Rethrowing it on the test
		// thread makes JUnit see the original assertion error and not an
		// InvocationTargetException.
		Throwable[] t = new Throwable[1];
		SwingUtilities.invokeAndWait(() -> { try { r.execute(); } catch (Throwable x) { t[0] = x; } });
		if (t[0] != null) throw t[0];
	}

	/**
	 * Depth first; a matching container is still searched into.
	 */
	public static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}

	public static AbstractButton button(Container c, String text) {
		// Tooltips count too, so icon-only buttons such as "open Java_RULER" are found. get()
		// fails the test when none matches.
		return find(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText()) || text.equals(b.getToolTipText()))
				.findFirst().get();
	}

	/** drops ENSDF files of the test data on the tree, as a user loads them */
	void load(String... names) throws Exception {
		List<File> files = new ArrayList<>();
		for (String name : names) {
			// Only the file name is kept, so "../belrifen/na22.ens" lands directly in the output
			// folder.
			Path f = out.resolve(Paths.get(name).getFileName());
			Files.copy(Paths.get(getClass().getResource("/etool/" + name).toURI()), f);
			files.add(f.toFile());
		}
		drop(find(frame.getContentPane(), JTree.class).get(0), files);
	}

	/** drops the files on c, as a user drags them there */
	public static void drop(JComponent c, List<File> files) {
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
			public boolean isDataFlavorSupported(DataFlavor f) { return f.equals(DataFlavor.javaFileListFlavor); }
			public Object getTransferData(DataFlavor f) { return files; }
		};
		// Goes straight through the transfer handler with no real drag. A refused import fails
		// here.
		assertTrue(c.getTransferHandler().importData(new TransferHandler.TransferSupport(c, t)));
	}

	@Test
	void loadRunAndShowTheOutputs() throws Throwable {
		edt(() -> {
			load("60ni_b.ens", "60ni_adopted.ens", "../belrifen/na22.ens");
			// Several files loaded at once are merged into one input.
			assertTrue(new File(Setup.outdir, "dummy_merged.ens").exists());
			// a file edited and reloaded: the merged input is rebuilt
			Files.writeString(out.resolve("60ni_b.ens"), Files.readString(out.resolve("60ni_b.ens")).replace("1173.228", "1173.229"));
			AbstractButton loadButton = button(frame.getContentPane(), "Load ENSDF");
			// A right click: BUTTON3, one click, popup trigger set.
			MouseEvent rightClick = new MouseEvent(loadButton, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3);
			frame.setVisible(true); // after MouseEvent's first use, which would wait on the X events of a shown window
			loadButton.dispatchEvent(rightClick);
			// The popup menu shows in a window of its own, so all showing windows are searched.
			Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(w -> find(w, AbstractButton.class).stream())
					.filter(b -> "reload last file".equals(b.getText())).findFirst().get().doClick();
			assertTrue(Files.readString(out.resolve("dummy_merged.ens")).contains("1173.229"));
			// the limit field takes input only with "other" selected
			assertTrue(find(frame.getContentPane(), JTextField.class).stream().noneMatch(f -> f.getText().isEmpty() && f.isEnabled()));
			// Only these six codes are ticked to run for the three files loaded.
			for (String code : EToolControl.allCodeNamesV)
				assertEquals(Arrays.asList("GLSC", "ConsistencyCheck", "KeynumberCheck", "Java_RULER", "RadiationReport", "FormatCheck").contains(code),
						EToolControl.isRunCode(code), code);
			EToolControl.errorLimit = 99; // as RADControl's initializer leaves it after a first Run
			button(frame.getContentPane(), "Run").doClick();
			// the limit selected, 35, is the one passed
			assertTrue(Files.readString(out.resolve("RadiationReport.rpt")).contains("rounding limit=35"));
			JTree tree = find(frame.getContentPane(), JTree.class).get(0);
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			List<String> codes = new ArrayList<>();
			for (int i = 0; i < root.getChildCount(); i++) codes.add(root.getChildAt(i).toString());
			// Only codes that wrote output show in the tree, in this order.
			assertEquals(List.of("GLSC", "RadiationReport"), codes);
			// a report per decay dataset, each opened in its tab
			TreeNode rad = root.getChildAt(1);
			// The second decay dataset's report gets the suffix _2.
			assertEquals("[RadiationReport.rpt, RadiationReport_2.rpt]", Collections.list(rad.children()).toString());
			// Selecting a file node opens it in a tab, so two selections give two tabs.
			for (int i = 0; i < 2; i++) tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) rad.getChildAt(i)).getPath()));
			CloseableTabbedPane tabs = find(frame.getContentPane(), CloseableTabbedPane.class).get(0);
			assertEquals(2, tabs.getTabCount());
			TextFileDisplayPanel panel = (TextFileDisplayPanel) tabs.getComponentAt(0);
			assertEquals(Files.readString(out.resolve("RadiationReport.rpt")), panel.getTextPane().getText());
			// another limit, Run again: the tab still open shows the file as it is now
			button(frame.getContentPane(), "99").doClick();
			button(frame.getContentPane(), "Run").doClick();
			// The node is looked up again from the current root, not taken from before this Run.
			rad = ((TreeNode) tree.getModel().getRoot()).getChildAt(1);
			tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) rad.getChildAt(0)).getPath()));
			// The same panel object now holds the new text, so the open tab was refreshed, not
			// replaced.
			assertTrue(panel.getTextPane().getText().contains("rounding limit=99"));
			// The tab's close button is labelled "x".
			button(tabs, "x").doClick();
			assertEquals(1, tabs.getTabCount());
			// a file dropped from another folder shows in its own tab
			Path note = Files.writeString(Files.createDirectory(out.resolve("elsewhere")).resolve("note.txt"), "dropped");
			// The drop target is a tab's text pane, not the tree.
			drop(((TextFileDisplayPanel) tabs.getComponentAt(0)).getTextPane(), List.of(note.toFile()));
			assertEquals("dropped", ((TextFileDisplayPanel) tabs.getSelectedComponent()).getTextPane().getText());
		});
	}

	@Test
	void iconOpensTheCodesWindow() throws Throwable {
		edt(() -> {
			button(frame.getContentPane(), "open Java_RULER").doClick();
			JFrame opened = (JFrame) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ruler.ui.MasterFrame && f.isVisible()).findFirst().get();
			// Closing a code's window must not end the toolkit.
			assertEquals(JFrame.DISPOSE_ON_CLOSE, opened.getDefaultCloseOperation());
			opened.dispose();
		});
	}

	/** the choice reaches the codes: TorraBex's HF with normal, then max/min propagation */
	@Test
	void moreSettingsChoosesTheErrorPropagation() throws Throwable {
		edt(() -> {
			load("../torrabex/241am_a.ens");
			button(frame.getContentPane(), "More Settings").doClick();
			String[] rpt = new String[2];
			for (int i = 0; i < 2; i++) {
				button(frame.moreSettingFrame.getContentPane(), i == 0 ? "normal (Taylor expansion)" : "max/min values of the variables").doClick();
				button(frame.getContentPane(), "Run").doClick();
				rpt[i] = Files.readString(out.resolve("TorraBex.rpt"));
			}
			// Only the max/min propagation gives " 1.199 13".
			assertTrue(!rpt[0].contains(" 1.199 13\n") && rpt[1].contains(" 1.199 13\n"), rpt[1]);
			frame.moreSettingFrame.dispose();
		});
	}

	@Test
	void otherToolsSaveTheLoadedDatasets() throws Throwable {
		edt(() -> {
			load("60ni_b.ens");
			button(frame.getContentPane(), "<HTML>Other<br>Tools</HTML>").doClick();
			button(frame.moreToolFrame.getContentPane(), "Save all datasets").doClick();
			// The first save writes one file and the save by nuclide adds one more, giving two.
			assertEquals(1, new File(Setup.outdir, "A60_autosaved_datasets").list().length);
			button(frame.moreToolFrame.getContentPane(), "Save datasets by nuclide").doClick();
			assertEquals(2, new File(Setup.outdir, "A60_autosaved_datasets").list().length);
			frame.moreToolFrame.dispose();
		});
	}
}
