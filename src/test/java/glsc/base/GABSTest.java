package glsc.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ensdfparser.nds.util.Str;

import glsc.main.Setup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GABS on the wraps: NR, %IG and feedings worked by hand, adjusted TI, NT, and the "?" reset. */
class GABSTest {
	@TempDir
	Path dir;
	GTOL gtol = new GTOL();

	@BeforeEach
	void defaults() {
		Setup.outdir = dir.toString();
		// These settings are static and shared with other tests, so each test sets them again.
		GLSCControl.errorLimit = 35;
		GLSCControl.runGABS = true;
		GLSCControl.resetQueRI = false;
	}

	GABS run(String file) throws Exception {
		// The path is relative, so the tests must run from the project root.
		gtol.load(Str.readFile(new File("src/test/resources/glsc/" + file)));
		// initGABS comes before the GABS is built on the wraps.
		gtol.initGABS();
		GABS gabs = new GABS(gtol.ensdfWrapsV());
		gabs.start();
		return gabs;
	}

	@Test
	void nrIntensitiesAndFeedingsOfASmallScheme() throws Exception {
		run("decay.ens");
		EnsdfWrapGTOL w = gtol.ensdfWrapsV().get(0);
		// gammas to the g.s. 100(5) and 30(3) carry 100%: NR=100/130, the 150-keV gamma 20(2)*NR
		Vector<GammaWrapGTOL> g = w.realGammaWrapsV();
		// 100*100/130 = 76.9, 20*100/130 = 15.4 and 30*100/130 = 23.1. The uncertainties are in
		// units of the last digit.
		assertEquals("76.9 20|15.4 17|23.1 20", g.get(0).AIS() + " " + g.get(0).DAIS() + "|" + g.get(1).AIS() + " " + g.get(1).DAIS() + "|"
				+ g.get(2).AIS() + " " + g.get(2).DAIS());
		// feedings: 250 level 50*NR, 100 level (100-20)*NR, uncertainties from the branchings and NR
		assertEquals(50 * 100 / 130.0, w.levelWrapAt(2).getCalcFeeding().x(), 1e-9);
		// 80*100/130 = 61.54.
		assertEquals(80 * 100 / 130.0, w.levelWrapAt(1).getCalcFeeding().x(), 1e-9);
		assertEquals(Math.hypot(100 * 0.0335410 / 1.69, 20 * 100 / 130.0 * Math.hypot(0.1, Math.sqrt(34) / 130)),
				w.levelWrapAt(1).getCalcFeeding().dx(), 1e-5);
	}

	@Test
	void adjustedTIIsMarkedAndCarriedIntoTheFeedingsRescaledByNTOverNR() throws Exception {
		run("decay2.ens");
		String rpt = Files.readString(dir.resolve("Java_GABS.rpt"));
		// 250.05 has RI 30(3) and TI 30 AP (taken as 30(15)): the star and the input go with TI
		assertTrue(rpt.contains("250.05  5      250.0       30  3        0  0       30     15*\n"));
		assertTrue(rpt.contains("(30     AP)"));
		// TI 20 AP of 150.01 in 100-level IN: %TI 15(8) times NT/NR = 0.25(2)/0.5 gives 8(4)
		assertTrue(rpt.contains("100.0 1       100 5         8 4        93 6       100 5         8 4       93 6"));
	}

	@Test
	void blankBRAndNBCountAsOneAndAConvertedGammaTakesItsShareOfTheTotal() throws Exception {
		// after decay.ens in the same file, and so normalized on its own
		Vector<String> lines = Str.readFile(new File("src/test/resources/glsc/decay.ens"));
		lines.add("");
		lines.add("100MO    100NB B- DECAY");
		lines.add("100MO  N");
		lines.add("100MO  L 0.0");
		lines.add("100MO  L 100.0");
		// The widths 21, 8 and 26 put "1.0" at column 56, the conversion coefficient field, so
		// this gamma counts 100*(1+1.0) = 200 in the total.
		lines.add(String.format("%-21s%-8s%-26s%s", "100MO  G 100.02    3", "100", "5", "1.0"));
		lines.add("100MO  L 250.0");
		lines.add("100MO  G 150.01    3 20      2");
		lines.add("100MO  G 250.05    5 30      3");
		// The continuation record carries an old %IG that the output must drop.
		lines.add("100MO2 G KC=0.01$%IG=13 1$LC=0.002");
		gtol.load(lines);
		new GABS(gtol.ensdfWrapsV()).start();
		// 100% to the g.s. over RI*(1+CC) = 200 + 30: %IG = 100*RI/230, and NR = 100/230 for 150.01
		Vector<GammaWrapGTOL> g = gtol.ensdfWrapsV().get(1).realGammaWrapsV();
		assertEquals(100 * 100 / 230.0, Double.parseDouble(g.get(0).AIS()), 0.05);
		assertEquals(20 * 100 / 230.0, Double.parseDouble(g.get(1).AIS()), 0.05);
		assertEquals(30 * 100 / 230.0, Double.parseDouble(g.get(2).AIS()), 0.05);
		// while decay.ens's N record keeps its own NR
		String out = Files.readString(dir.resolve("Java_GABS.out"));
		assertTrue(out.contains("100MO  N 0.769     35"));
		// the old %IG goes, the fields around it stay
		assertTrue(out.contains("100MO2 G KC=0.01$LC=0.002\n"), out);
	}

	@Test
	void resetQueIntensityTakesTheMiddleOfZeroToUpperLimit() {
		Vector<String> lines = new Vector<String>();
		lines.add("100MO    ADOPTED LEVELS, GAMMAS");
		lines.add("100MO  L 0.0");
		lines.add("100MO  L 100.0");
		// The widths 21, 8, 2 and 48 put "?" in column 80, with RI 10 and DRI 2.
		lines.add(String.format("%-21s%-8s%-2s%48s?", "100MO  G 100.0", "10", "2", ""));
		gtol.load(lines);
		GammaWrapGTOL g = gtol.ensdfWrapsV().get(0).levelWrapAt(1).realGammaWrapsV.get(0);
		GLSCControl.resetQueRI = true;
		gtol.resetQueGamIntensity();
		// Half of 10+2 = 12, either way: 6(6).
		assertEquals("6 6", g.adjustedRIS() + " " + g.adjustedDRIS());
		GLSCControl.resetQueRI = false;
		// Once the option is off, a second reset leaves no adjusted value.
		gtol.resetQueGamIntensity();
		assertEquals("", g.adjustedRIS());
	}
}
