/*
 * Runs each auxiliary frame on the Swing event thread through edt and checks its visible result:
 * the simple log ft calculator, the log ft table of a dataset, the uncertainty rules and the extra
 * settings. The settings tests change static state, so each sets values inside try and puts the
 * defaults back in finally. The error limit is reset before each test, and every frame is disposed
 * after it.
 */
package belrifen.ui;

import static etool.ui.MasterFrameTest.edt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belrifen.decay.BelriFen;
import belrifen.decay.RADControl;
import belrifen.main.Main;
import ensdfparser.calc.UncertaintyParser;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each of the four frames doing its job. */
class FramesTest {
  @BeforeEach
  void limit() {
    RADControl.errorLimit = 99;
  }

  @AfterEach
  void close() {
    // Frame.getFrames lists every frame made in this JVM, so disposing them all keeps one test's
    // frames out of the next.
    for (Frame f : Frame.getFrames())
      f.dispose();
  }

  @Test
  void simpleLogftCalculator() throws Throwable {
    edt(() -> {
      // 60Co to the 2505.753 level from Q and the level energy
      SimpleLogftCalculatorFrame f = new SimpleLogftCalculatorFrame();
      // Here E0 comes from Q minus the level energy: 2822.81 - 2505.753 = 317.057 keV.
      f.zField.setText("27");
      f.qField.setText("2822.81 21");
      f.levelField.setText("2505.753 4");
      f.t12Field.setText("5.2714 Y 5");
      f.iField.setText("99.88 3");
      f.calculate();
      assertTrue(f.resultLabel.getText().startsWith("log f=-0.70"), f.resultLabel.getText());
      // 22Na to 1274.5 keV given the B+ endpoint: f(EC)+f(B+)
      f.typeBox.setSelectedIndex(1);
      f.zField.setText("11");
      f.qField.setText("");
      f.e0Field.setText("546.79 13");
      f.t12Field.setText("2.6018 Y 22");
      f.iField.setText("99.92 13");
      f.calculate();
      assertTrue(f.resultLabel.getText().startsWith("log f=-0.507"), f.resultLabel.getText());
    });
  }

  @Test
  void logftCalculatorOfADataset() throws Throwable {
    edt(() -> {
      LogftCalculatorFrame f = new LogftCalculatorFrame();
      f.load(new File("src/test/resources/belrifen/na22.ens"));
      assertEquals("22NA EC DECAY (2.6018 Y)", f.datasetBox.getSelectedItem());
      f.calculate();
      String[] rows = f.textArea.getText().split("\n");
      // Four lines are expected in all; only the first four columns of the last row are compared
      // exactly, and the log ft at its end is checked separately.
      assertEquals(4, rows.length, f.textArea.getText());
      assertArrayEquals(new String[] { "EC+B+", "1274.537", "1568.78 13", "99.596 99" },
          java.util.Arrays.copyOf(rows[3].trim().split("\\s{2,}"), 4));
      assertTrue(rows[3].endsWith(" 7.42 1"), rows[3]);
    });
  }

  @Test
  void uncertaintySettings() throws Throwable {
    edt(() -> {
      UncertaintySettingFrame f = new UncertaintySettingFrame();
      try {
        f.fields[2].setText("20");
        f.fields[0].setText("50");
        // AP 20%: 10(2); LT 50% on the lower side: 10 -5 is 7.5(25)
        assertArrayEquals(new double[] { 10, 2 }, BelriFen.v("10", "AP"), 1e-9);
        assertArrayEquals(new double[] { 7.5, 2.5 }, BelriFen.v("10", "LT"), 1e-9);
        // A non-numeric entry must leave the AP percentage at the last valid value, 20.
        f.fields[2].setText("x");
        assertEquals(20, UncertaintyParser.AP);
      } finally {
        // Restores the defaults, 100 for field 0 and 50 for field 2, so later tests see the usual
        // rules.
        f.fields[0].setText("100");
        f.fields[2].setText("50");
      }
    });
  }

  /** the settings take effect on the report: continuum bins, the B+/EC ratio */
  @Test
  void moreSettings(@TempDir Path dir) throws Throwable {
    // The settings folder is the temporary folder, and the report is expected there too.
    belrifen.main.Setup.load(dir.toString());
    edt(() -> {
      MoreSettingFrame f = new MoreSettingFrame(new MasterFrame());
      try {
        f.spinners[2].setValue(5);
        f.spinners[3].setValue(4);
        f.spinners[4].setValue(50);
        f.spinners[5].setValue(2);
        f.ratioCheckBox.setSelected(true);
        Main.runByCommand(new String[] { "src/test/resources/belrifen/na22.ens", dir.toString() });
        String r = Files.readString(dir.resolve("RadiationReport.rpt"));
        // The 20-40 and 200-400 bins and the Ib+/Iec column show that the spinner and check-box
        // values reached the command-line run.
        assertTrue(r.contains("Ib+/Iec") && r.contains("\n   20-40 ") && r.contains("\n   200-400 "), r);
      } finally {
        f.spinners[2].setValue(2);
        f.spinners[3].setValue(10);
        f.spinners[4].setValue(20);
        f.spinners[5].setValue(10);
        f.ratioCheckBox.setSelected(false);
      }
    });
  }
}
