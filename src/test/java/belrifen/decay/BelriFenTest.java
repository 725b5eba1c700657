package belrifen.decay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import belrifen.main.Setup;
import ensdfparser.nds.ensdf.MassChain;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the report rests on: normalization, the reset of "?" intensities, omission, log ft. */
class BelriFenTest {
  @TempDir
  Path dir;

  static final String ID = " 60NI    60CO B- DECAY";
  static final String P = rec(" 60CO  P ", 10, "0.0", 40, "5.2714 Y", 50, "5", 65, "2822.81", 75, "21");
  static final String L = rec(" 60NI  L ", 10, "0.0");

  /**
   * Runs both before and after each test, so static settings changed in one test do not leak into
   * others.
   */
  @BeforeEach
  @AfterEach
  void defaults() {
    Setup.outdir = dir.toString();
    RADControl.errorLimit = 99;
    RADControl.resetQueRI = RADControl.surppessQueRadiation = RADControl.mergeSameParentDecays = false;
    RADControl.surppessAssumedRadiation = RADControl.omitWeakRadiation = true;
    RADControl.MIN_RI = 0.001f;
    RADControl.MAX_NGRID = 30;
  }

  /** an 80-column record: columns 1-9, then texts at the given columns */
  static String rec(String prefix, Object... texts) {
    // Pads to 80 columns, then overwrites at 1-based columns: column 10 is index 9.
    char[] l = String.format("%-80s", prefix).toCharArray();
    // texts are (column, text) pairs and must have an even count.
    for (int i = 0; i < texts.length; i += 2) {
      String t = (String) texts[i + 1];
      t.getChars(0, t.length(), l, (Integer) texts[i] - 1);
    }
    return new String(l);
  }

  /** the report of one dataset, the "?" resets applied as Main and the window do */
  static String report(String... lines) throws Exception {
    MassChain data = new MassChain();
    data.load(new Vector<>(Arrays.asList(lines)));
    BelriFen b = new BelriFen();
    b.load(data);
    // Same order as Main and the window: gamma "?" reset first, then decay intensities.
    b.resetQueGammaIntensity();
    b.resetQueDecayIntensity();
    // Reads the first report file the run returns.
    return Files.readString(Path.of(b.runBelriFen().get(0)));
  }

  /**
   * Report rows start with three spaces. Runs of two or more spaces become " | ", so "4.0 4" stays
   * one cell.
   */
  static String row(String report, String start) {
    for (String l : report.split("\n"))
      if (l.startsWith("   " + start + " "))
        return l.trim().replaceAll("\\s{2,}", " | ");
    return null;
  }

  @Test
  void normalization() throws Exception {
    // %Ig = RI*NR*BR, %Ib = IB*NB*BR, %Ia = IA*BR; NRBR of the PN record replaces NR*BR
    String n = rec(" 60NI  N ", 10, "0.5", 32, "0.8", 42, "2");
    String g = rec(" 60NI  G ", 10, "100", 22, "10", 30, "1"), b = rec(" 60NI  B ", 22, "10");
    String r = report(ID, P, n, L, b, g);
    // N record: NR=0.5, BR=0.8, NB=2. So %Ig = 10×0.5×0.8 = 4.0 and %Ib = 10×2×0.8 = 16.
    assertEquals("100 | 4.0 4", row(r, "100"));
    assertTrue(row(r, "0.0").contains(" | 16 | "), r);
    // With a PN record NRBR=0.3 replaces NR×BR: 10×0.3 = 3.0.
    assertEquals("100 | 3.0 3", row(report(ID, P, n, rec(" 60NI PN ", 10, "0.3"), L, g), "100"));
    String a = report(" 56FE    60CO A DECAY", P, rec(" 56FE  N ", 32, "0.5"), L, rec(" 56FE  A ", 10, "4000", 22, "40", 30, "2"));
    // Alpha: %Ia = IA×BR = 40×0.5 = 20, with no NR factor.
    assertEquals("4000 | 20 1 | 0.0", row(a, "4000"));
  }

  @Test
  void resetOfQueIntensities() throws Exception {
    // A "?" in column 80 marks an uncertain intensity.
    String g = rec(" 60NI  G ", 10, "100", 22, "10", 30, "2", 80, "?");
    String b = rec(" 60NI  B ", 22, "10", 30, "2", 80, "?");
    String r = report(ID, P, L, b, g);
    // With resetQueRI off the "?" intensities are kept as given, 10(2).
    assertEquals("100 | 10 2", row(r, "100"));
    assertTrue(row(r, "0.0").contains(" | 10 2 | "));
    RADControl.resetQueRI = true;
    r = report(ID, P, L, b, g);
    assertEquals("100 | 6 6", row(r, "100"));
    assertTrue(row(r, "0.0").contains(" | 6 6 | "));
  }

  @Test
  void omission() throws Exception {
    // 0.0005 is below MIN_RI=0.001, 0.002 is above it. The "S" and "?" records are switched by the
    // two suppression flags.
    String[] lines = { ID, P, L, rec(" 60NI  G ", 10, "100", 22, "0.0005"), rec(" 60NI  G ", 10, "200", 22, "0.002"),
        rec(" 60NI  G ", 10, "300", 22, "5", 80, "S"), rec(" 60NI  G ", 10, "400", 22, "7", 80, "?") };
    String r = report(lines);
    assertTrue(row(r, "100") == null && row(r, "200") != null && row(r, "300") == null && row(r, "400") != null);
    RADControl.surppessQueRadiation = true;
    RADControl.surppessAssumedRadiation = RADControl.omitWeakRadiation = false;
    r = report(lines);
    assertTrue(row(r, "100") != null && row(r, "300") != null && row(r, "400") == null);
  }

  @Test
  void logftAndMeanEnergy() {
    // 60Co to 2505.7 keV: E0=317.88 keV, <E>=95.77 keV; the log ft uncertainty from those of E0 and %I
    double[] t12 = BelriFen.t12("5.2714 Y", "5");
    assertEquals(95.77, new BelriFen.Spec(28, 60, 317.88, 0).mean(), 0.1);
    double[] lft = BelriFen.logft('B', 27, 60, new double[] { 317.88, 0.1 }, 0, t12, new double[] { 99.88, 0.03 });
    // Only the size of the log ft uncertainty is checked: above 0, below 0.002.
    assertTrue(lft[1] > 0 && lft[1] < 0.002);
    // 22Na to 1274.5 keV: EC/(EC+B+) = 9.6% (ENSDF); the EC part from K+L capture
    double fb = new BelriFen.Spec(-10, 22, 546.8, 0).f(), fe = BelriFen.fEC(11, 1568.8, 0);
    assertEquals(0.096, fe / (fe + fb), 0.005);
    // a first-unique shape raises the mean energy of 90Y (2280 keV) to 933 keV (ENSDF 932.4)
    assertEquals(933, new BelriFen.Spec(40, 90, 2280.1, 1).mean(), 3);
    // unique shapes normalized as ENSDF's log f1u t: at Z=0 the 1U spectrum is p W q^2 (q^2 + p^2)
    double w = 1.5, p = Math.sqrt(w * w - 1), q = 2 - w;
    assertEquals(p * w * q * q * (q * q + p * p), new BelriFen.Spec(0, 1, BelriFen.ME, 1).n(w), 1e-6);
    // Without a half-life no log ft is returned.
    assertNull(BelriFen.logft('B', 27, 60, new double[] { 317.88, 0.1 }, 0, null, new double[] { 99.88, 0.03 }));
  }
}
