package belrifen.main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import belrifen.decay.RADControl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line report of a beta-, an EC/B+ and an alpha decay, and the options. */
class MainTest {
  @TempDir
  Path dir;

  @BeforeEach
  void defaults() {
    // Keeps the settings file in the temporary folder, not the working folder.
    Setup.load(dir.toString());
    RADControl.errorLimit = 99;
    RADControl.MIN_RI = 0.001f;
    RADControl.omitWeakRadiation = true;
    RADControl.mergeSameParentDecays = false;
    RADControl.EB_GRID_STEP0 = 2;
    RADControl.EB_GRID_STEP_MULTIPLIER = 10;
  }

  /** runs the command line on a test file and returns the single report it writes */
  String run(String file, String... options) throws Exception {
    // The temporary folder is the output folder, so every report of the run lands there.
    List<String> args = new ArrayList<>(List.of("src/test/resources/belrifen/" + file, dir.toString()));
    args.addAll(Arrays.asList(options));
    Main.runByCommand(args.toArray(new String[0]));
    try (Stream<Path> s = Files.list(dir)) {
      List<Path> reports = s.filter(p -> p.toString().endsWith(".rpt")).collect(Collectors.toList());
      // Exactly one report, so leftovers from other runs would fail the test.
      assertEquals(1, reports.size());
      return Files.readString(reports.get(0));
    }
  }

  /** the columns of row i (0: the column titles) under a section title */
  static String[] row(String report, String title, int i) {
    // Row i is counted from the line after the first line starting with the title; row 0 is the
    // column titles.
    String[] lines = report.split("\n");
    for (int k = 0; k < lines.length; k++)
      if (lines[k].startsWith(title))
        return lines[k + 1 + i].trim().split("\\s{2,}");
    fail(title + " not in\n" + report);
    return null;
  }

  @Test
  void betaMinusReport() throws Exception {
    String r = run("co60.ens");
    assertArrayEquals(new String[] { "1173.228 3", "99.85 3" }, row(r, "Gamma rays", 4));
    assertArrayEquals(new String[] { "1173.228 3", "0.0001680 24", "0.01677 23" }, row(r, "Conversion", 2));
    // E0 = Q - E(level) = 317.06(21); mean energy and log ft of the allowed branch (ENSDF: 95.77, 7.512)
    String[] b = row(r, "Beta- branches", 2);
    // 2822.81 - 2505.753 = 317.057, rounded to 317.06.
    assertEquals("317.06 21", b[1]);
    assertTrue(b[2].startsWith("95.4") && b[4].startsWith("7.51"), r);
    assertEquals("2U", row(r, "Beta- branches", 1)[5]);
    assertTrue(r.contains("(E0=317.06 21 keV): continuum") && r.contains("(E0=317.06 21 keV): internal bremsstrahlung"));
  }

  @Test
  void ecBetaPlusReport() throws Exception {
    // level 1274.537: E0(B+) = Q - E - 2mc^2, <E(B+)>, %Ib+, %Iec = %Ib+*f(EC)/f(B+) as only IB is given,
    // log ft (ENSDF: 215.5 keV, IE 9.62, 7.42)
    String[] b = row(run("na22.ens", "-MINRI=0"), "Beta+ and EC branches", 2);
    assertEquals("546.79 13", b[1]);
    assertTrue(b[2].startsWith("216."), b[2]);
    assertArrayEquals(new String[] { "90.30 9", "9.2964 93" }, new String[] { b[3], b[4] });
    assertTrue(b[5].startsWith("7.409"), b[5]);
  }

  @Test
  void alphaReport() throws Exception {
    String r = run("po210.ens");
    assertArrayEquals(new String[] { "5304.33 7", "99.99896 4", "0.0" }, row(r, "Alpha", 1));
    assertArrayEquals(new String[] { "4516.58 24", "0.00104 4", "803.049" }, row(r, "Alpha", 2));
  }

  /** -ERRORLIMIT as the first option, in a new run where nothing has loaded RADControl yet */
  @Test
  void errorLimitAsTheFirstOption() throws Exception {
    // A separate JVM, so RADControl is first loaded while this option is parsed. Running in the
    // temporary folder keeps the settings file there.
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        System.getProperty("java.class.path"), Main.class.getName(), Path.of("src/test/resources/belrifen/co60.ens")
            .toAbsolutePath().toString(), dir.toString(), "-ERRORLIMIT=10").directory(dir.toFile()).inheritIO().start();
    // A nonzero exit code means the run failed.
    assertEquals(0, p.waitFor());
    assertTrue(Files.readString(dir.resolve("RadiationReport.rpt")).contains("rounding limit=10"));
  }

  /** one report for the B- and A decays of 214Bi, the weak alpha left out, bins and rounding as set */
  @Test
  void optionsTakeEffect() throws Exception {
    // MERGE puts the B- and A decays of the same parent into one report.
    String r = run("bi214.ens", "-MERGE", "-MINRI=0.01", "-ERRORLIMIT=25", "-EB_GRID_STEP=5", "-EB_GRID_MULTIPLIER=4");
    assertTrue(r.contains("214BI B- DECAY") && r.contains("214BI A DECAY"));
    assertEquals("5452 4", row(r, "Alpha", 1)[0]);
    assertEquals("0.309 5", row(r, "Conversion", 1)[2]);
    assertTrue(r.contains("\n   15-20 ") && r.contains("\n   20-40 ") && r.contains("\n   80-160 "), r);
  }
}
