package glsc.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import glsc.main.Setup;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The fit: weighted least squares, the recoil, the levels held fixed, the gammas left out and the DEG rules and adjustment. */
class GTOLTest {
	@TempDir
	Path dir;
	GTOL gtol = new GTOL();

	@BeforeEach
	void defaults() {
		Setup.outdir = dir.toString();
		// The settings are static and shared, so each test starts from the same ones.
		GLSCControl.autoAdjustDEG = false;
		GLSCControl.surppressAssumedGam = true;
		GLSCControl.surppressQueGam = false;
	}

	/** an 80-column L or G record of nucleus A: energy, its uncertainty and the column-80 flag */
	static String rec(int a, char type, String e, String de, String q) {
		// Fields fall at fixed columns: type in 8, energy in 10-19, DE in 20-21, and the flag
		// after 58 blanks in column 80.
		return String.format("%3dMO  %c %-10s%-2s%58s%s", a, type, e, de, "", q);
	}

	EnsdfWrapGTOL fit(int a, String... records) {
		Vector<String> lines = new Vector<String>();
		lines.add(String.format("%3dMO    ADOPTED LEVELS, GAMMAS", a));
		for (String r : records)
			lines.add(r);
		gtol.load(lines);
		gtol.start();
		return gtol.ensdfWrapsV().get(0);
	}

	double e(EnsdfWrapGTOL w, int i) {
		return w.levelWrapAt(i).fitE;
	}

	@Test
	void overDeterminedSchemeGivesWeightedLeastSquaresEnergies() {
		EnsdfWrapGTOL w = fit(100, rec(100, 'L', "0.0", "", ""), rec(100, 'L', "100.0", "1", ""), rec(100, 'G', "100.02", "3", ""),
				rec(100, 'L', "250.0", "2", ""), rec(100, 'G', "150.01", "3", ""), rec(100, 'G', "250.05", "5", ""), rec(100, 'G', "248.0", "1", "S"),
				rec(100, 'L', "400.0", "3", ""), rec(100, 'G', "149.97", "4", ""), rec(100, 'G', "299.9", "1", ""), rec(100, 'G', "400.1", "", ""));
		// solved by hand from the normal equations; the "S" gamma is left out, 400.1 takes DEG=1 keV from the default rule
		assertEquals(100.02561748, e(w, 1), 1e-6);
		assertEquals(250.03514658, e(w, 2), 1e-6);
		assertEquals(399.99449442, e(w, 3), 1e-6);
		assertEquals(0.04769851, w.levelWrapAt(3).fitDE, 1e-7);
		assertEquals(0.0, e(w, 0));
		assertEquals(-1, w.levelWrapAt(0).fitDE);
	}

	@Test
	void recoilIsAddedToTheGammaEnergy() {
		EnsdfWrapGTOL w = fit(10, rec(10, 'L', "0", "", ""), rec(10, 'L', "5000", "", ""), rec(10, 'G', "4998.66", "5", ""));
		// Recoil E^2/(2*A*931494.10242) is 1.341 keV here, so the level comes out at about
		// 5000.001.
		assertEquals(4998.66 + 4998.66 * 4998.66 / (2 * 10 * 931494.10242), e(w, 1), 1e-9);
	}

	@Test
	void floatingGroupHangsOnItsLowestLevel() {
		EnsdfWrapGTOL w = fit(100, rec(100, 'L', "0.0", "", ""), rec(100, 'L', "50+X", "", ""), rec(100, 'L', "150+X", "", ""),
				rec(100, 'G', "100.2", "1", ""), rec(100, 'L', "700", "", ""));
		// 50+X is the lowest level of its group and is held. 700 has no gamma and is held too.
		// 150+X then follows as 50 + 100.2.
		assertTrue(w.levelWrapAt(1).fixed && w.levelWrapAt(3).fixed);
		assertEquals(150.2, e(w, 2), 1e-3);
		assertEquals("100MO  L 150.2+X   1", gtol.makeNewENSDFLines(w).get(3).trim());
	}

	@Test
	void autoAdjustGrowsDEGOfThePoorGammaUntilChi2IsBelowTheLimit() {
		GLSCControl.autoAdjustDEG = true;
		GLSCControl.NsigmaLimit = 4;
		GLSCControl.chi2Limit = 1.5f;
		EnsdfWrapGTOL w = fit(100, rec(100, 'L', "0", "", ""), rec(100, 'L', "100", "", ""), rec(100, 'G', "100.00", "1", ""),
				rec(100, 'L', "250", "", ""), rec(100, 'G', "150.00", "1", ""), rec(100, 'G', "250.00", "1", ""), rec(100, 'L', "400", "", ""),
				rec(100, 'G', "150.00", "1", ""), rec(100, 'G', "300.00", "1", ""), rec(100, 'G', "400.30", "2", ""));
		// 12 sigma off at first; 11 steps of +20% bring chi2/ndf from 60 to 1.36 (solved by hand)
		assertEquals(0.02 * Math.pow(1.2, 11), w.levelWrapAt(3).realGammaWrapsV.get(2).deg, 1e-9);
		// The 300.00 gamma keeps its DEG of 0.01 keV.
		assertEquals(0.01, w.levelWrapAt(3).realGammaWrapsV.get(1).deg, 1e-12);
		assertEquals(400.00185057, e(w, 3), 1e-7);
	}
}
