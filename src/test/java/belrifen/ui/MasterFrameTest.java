package belrifen.ui;

import static etool.ui.MasterFrameTest.edt;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belrifen.decay.RADControl;
import belrifen.main.Setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window as a user works it: dropping a file, Calculate, and the controls that open the frames. */
class MasterFrameTest {
  @TempDir
  Path dir;
  MasterFrame frame;

  @BeforeEach
  void open() throws Throwable {
    Setup.load(dir.toString());
    RADControl.errorLimit = 99;
    edt(() -> {
      frame = new MasterFrame();
      frame.setVisible(true);
    });
  }

  @AfterEach
  void close() {
    for (Frame f : Frame.getFrames())
      f.dispose();
  }

  static <T> List<T> find(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child))
        found.add(type.cast(child));
      if (child instanceof Container)
        found.addAll(find((Container) child, type));
    }
    return found;
  }

  AbstractButton button(String text) {
    for (AbstractButton b : find(frame.getContentPane(), AbstractButton.class))
      if (b.getText().startsWith(text))
        return b;
    throw new AssertionError(text);
  }

  static boolean showing(Class<?> type) {
    for (Frame f : Frame.getFrames())
      if (type.isInstance(f) && f.isShowing())
        return true;
    return false;
  }

  @Test
  void dropAndCalculateWriteTheReport() throws Throwable {
    edt(() -> {
      File ens = new File("src/test/resources/belrifen/co60.ens");
      Transferable files = new Transferable() {
        public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
        public boolean isDataFlavorSupported(DataFlavor f) { return f.equals(DataFlavor.javaFileListFlavor); }
        public Object getTransferData(DataFlavor f) { return List.of(ens); }
      };
      JTextArea messages = find(frame.getContentPane(), JTextArea.class).get(0);
      assertTrue(messages.getTransferHandler().importData(new TransferHandler.TransferSupport(messages, files)));
      Path report = dir.resolve("RadiationReport.rpt");
      assertTrue(Files.readString(report).contains("99.85 3"));
      Files.delete(report);
      AbstractButton calculate = button("Calculate");
      calculate.dispatchEvent(new MouseEvent(calculate, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
      assertTrue(Files.readString(report).contains("99.85 3"));
      assertTrue(messages.getText().contains("Report written: " + report));
    });
  }

  @Test
  void framesOpenFromTheirControls() throws Throwable {
    edt(() -> {
      button("More").doClick();
      assertTrue(showing(MoreSettingFrame.class));
      button("rules for limit values").doClick();
      assertTrue(showing(UncertaintySettingFrame.class));
      frame.simpleLogftCalculatorItemActionPerformed(null);
      assertTrue(showing(SimpleLogftCalculatorFrame.class));
      frame.logftCalculatorItemActionPerformed(null);
      assertTrue(showing(LogftCalculatorFrame.class));
    });
  }
}
