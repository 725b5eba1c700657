/*
 * Opens the main window on the event thread against a temporary settings folder and drives it as a
 * user would. One test drops a file onto the message area and then presses Calculate, checking the
 * report after each step. The other test opens each auxiliary frame from its control. All frames
 * are disposed after every test.
 */
package belrifen.ui;

import static etool.ui.MasterFrameTest.drop;
import static etool.ui.MasterFrameTest.edt;
import static etool.ui.MasterFrameTest.find;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belrifen.decay.RADControl;
import belrifen.main.Setup;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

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

  /**
   * Matching by prefix lets "More" find a button whose text goes on; the first match in component
   * order wins.
   */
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
      JTextArea messages = find(frame.getContentPane(), JTextArea.class).get(0);
      drop(messages, List.of(new File("src/test/resources/belrifen/co60.ens")));
      Path report = dir.resolve("RadiationReport.rpt");
      assertTrue(Files.readString(report).contains("99.85 3"));
      // Deleting the report first means the next check can pass only if Calculate writes it again.
      Files.delete(report);
      AbstractButton calculate = button("Calculate");
      // dispatchEvent delivers a MOUSE_CLICKED at (5,5), a single click of button 1, to the
      // control's mouse listeners; unlike doClick, it fires no action event.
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
      // The menu-item handlers are called directly with a null event, so they must not read it.
      frame.simpleLogftCalculatorItemActionPerformed(null);
      assertTrue(showing(SimpleLogftCalculatorFrame.class));
      frame.logftCalculatorItemActionPerformed(null);
      assertTrue(showing(LogftCalculatorFrame.class));
    });
  }
}
