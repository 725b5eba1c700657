package belrifen.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belrifen.decay.BelriFen;
import belrifen.decay.RADControl;
import ensdfparser.calc.UncertaintyParser;

import java.awt.Frame;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each of the four frames doing its job. */
class FramesTest {
  @BeforeEach
  void limit() {
    RADControl.errorLimit = 99;
  }

  @AfterEach
  void close() {
    for (Frame f : Frame.getFrames())
      f.dispose();
  }

  @Test
  void simpleLogftCalculator() throws Throwable {
    MasterFrameTest.edt(() -> {
      // 60Co to the 2505.753 level from Q and the level energy: log ft 7.51 (ENSDF 7.512)
      SimpleLogftCalculatorFrame f = new SimpleLogftCalculatorFrame();
      f.zField.setText("27");
      f.qField.setText("2822.81 21");
      f.levelField.setText("2505.753 4");
      f.t12Field.setText("5.2714 Y 5");
      f.iField.setText("99.88 3");
      f.calculate();
      assertTrue(f.resultLabel.getText().matches("log f=-0\\.70\\d  log ft=7\\.51\\d+ \\d+"), f.resultLabel.getText());
      // 22Na to 1274.5 keV given the B+ endpoint: f(EC)+f(B+) and the EC+B+ intensity (ENSDF 7.42)
      f.typeBox.setSelectedIndex(1);
      f.zField.setText("11");
      f.qField.setText("");
      f.e0Field.setText("546.79 13");
      f.t12Field.setText("2.6018 Y 22");
      f.iField.setText("99.92 13");
      f.calculate();
      assertTrue(f.resultLabel.getText().contains("log ft=7.40"), f.resultLabel.getText());
    });
  }

  @Test
  void logftCalculatorOfADataset() throws Throwable {
    MasterFrameTest.edt(() -> {
      LogftCalculatorFrame f = new LogftCalculatorFrame();
      f.load(new File("src/test/resources/belrifen/na22.ens"));
      assertEquals("22NA EC DECAY (2.6018 Y)", f.datasetBox.getSelectedItem());
      f.calculate();
      String[] rows = f.textArea.getText().split("\n");
      assertEquals(4, rows.length, f.textArea.getText());
      assertArrayEquals(new String[] { "EC+B+", "1274.537", "1568.78 13", "99.596 99" },
          java.util.Arrays.copyOf(rows[3].trim().split("\\s{2,}"), 4));
      assertTrue(rows[3].matches(".* 7\\.40\\d+ \\d+ +7\\.42 1"), rows[3]);
    });
  }

  @Test
  void uncertaintySettings() throws Throwable {
    MasterFrameTest.edt(() -> {
      UncertaintySettingFrame f = new UncertaintySettingFrame();
      try {
        f.fields[2].setText("20");
        f.fields[0].setText("50");
        // AP 20%: 10(2); LT 50% on the lower side: 10 -5 is 7.5(25)
        assertArrayEquals(new double[] { 10, 2 }, BelriFen.v("10", "AP"), 1e-9);
        assertArrayEquals(new double[] { 7.5, 2.5 }, BelriFen.v("10", "LT"), 1e-9);
        f.fields[2].setText("x");
        assertEquals(20, UncertaintyParser.AP);
      } finally {
        f.fields[0].setText("100");
        f.fields[2].setText("50");
      }
    });
  }

  @Test
  void moreSettings() throws Throwable {
    MasterFrameTest.edt(() -> {
      MoreSettingFrame f = new MoreSettingFrame(new MasterFrame());
      int[] values = { 2, 40, 5, 4, 50, 2 };
      for (int i = 0; i < values.length; i++)
        f.spinners[i].setValue(values[i]);
      f.ratioCheckBox.setSelected(true);
      assertArrayEquals(values, new int[] { RADControl.maxNUnique, RADControl.MAX_NGRID, RADControl.EB_GRID_STEP0,
          RADControl.EB_GRID_STEP_MULTIPLIER, RADControl.EIB_GRID_STEP0, RADControl.EIB_GRID_STEP_MULTIPLIER });
      assertTrue(RADControl.listBetaToECRatio);
      int[] defaults = { 4, 30, 2, 10, 20, 10 };
      for (int i = 0; i < defaults.length; i++)
        f.spinners[i].setValue(defaults[i]);
      f.ratioCheckBox.setSelected(false);
    });
  }
}
