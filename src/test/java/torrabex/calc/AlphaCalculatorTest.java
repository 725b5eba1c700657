/*
 * Checks AlphaCalculator on alpha-decay datasets. load reads a resource file plus any extra
 * records, takes the first dataset and calculates it. The tests compare partial half-lives, Q, r0
 * and hindrance factors as value-and-uncertainty strings built by s. AlphaControl and SDS2XDX
 * settings are static and shared across tests, so reset fixes the error limit at 35 and turns
 * options off before each test, and restore puts the saved limit back after it.
 */
package torrabex.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import ensdfparser.calc.UncertaintyParser;
import ensdfparser.ensdf.SDS2XDX;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AlphaCalculatorTest {
	AlphaCalculator calc = new AlphaCalculator();
	/**
	 * JUnit makes a new instance for each test method, so this holds the limit as it stood before
	 * reset changed it.
	 */
	int limit = AlphaControl.errorLimit;

	@BeforeEach
	void reset() {
		AlphaControl.errorLimit = 35;
		AlphaControl.isUseInputR0 = AlphaControl.isUseQFromAME = AlphaControl.isUseMaxMinEP = false;
	}

	@AfterEach
	void restore() {
		AlphaControl.errorLimit = limit;
		AlphaControl.isUseQFromAME = AlphaControl.isUseMaxMinEP = false;
		SDS2XDX.setIsUseNormEPByDefault(true);
	}

	AlphaEnsdfWrap load(String file, String... more) throws Exception {
		Vector<String> lines = new Vector<>(Files.readAllLines(Paths.get("src/test/resources/torrabex/" + file)));
		lines.addAll(List.of(more));
		calc.load(lines);
		AlphaEnsdfWrap w = calc.ensdfWrapsV().get(0);
		calc.calculate(w);
		return w;
	}

	static String s(SDS2XDX x) {
		return x.s() + " " + x.ds();
	}

	/** T1/2/(BR*IA/100) in the unit of T1/2, from primary and continuation records; AP by the window's rule */
	@Test
	void partialHalfLife() throws Exception {
		// Worked from the records: T1/2 10.0 D and BR 0.50. IA 40 gives 10/(0.5*0.40) = 50. IA=20,
		// from the continuation record of the 44.9 level, gives 100, and IA 10 gives 200.
		calc.load(new Vector<>(List.of("238U     242PU A DECAY", "242PU  P 0.0                           10.0 D    2",
				"242PU2 P QP=4984.5 10", "238U   N                       0.50    5", "238U   L 0.0", "238U   A             40      4",
				"238U   L 44.9", "238U   A", "238U 2 A IA=20 2", "238U   L 100", "238U   A             10      AP")));
		AlphaEnsdfWrap w = calc.ensdfWrapsV().get(0);
		double ap = UncertaintyParser.AP;
		// The AP intensity is evaluated with UncertaintyParser.AP at 10. The finally block
		// restores the static value even if calculate throws.
		UncertaintyParser.AP = 10;
		try {
			calc.calculate(w);
		} finally {
			UncertaintyParser.AP = ap;
		}
		assertEquals("50 7", s(w.branches.get(0).tp));
		assertEquals("100 14", s(w.branches.get(1).tp));
		assertEquals("200 29", s(w.branches.get(2).tp));
		assertEquals("4984.5 10", s(w.q));
	}

	/** input r0 when in use, else the emitter's own r0 (even-even), else the neighbours' average */
	@Test
	void r0Choice() throws Exception {
		// The appended comment record supplies the input r0 1.5000(20).
		AlphaEnsdfWrap w = load("241am_a.ens", "237NP cA HF$Using r{-0}(237Np)=1.5000 {I20}");
		assertEquals("1.5000 20", s(w.r0));
		assertEquals("1.32 7", s(w.calcHFMap().get("59.5409")));
		w.setIsUseInputR0(false);
		calc.calculate(w);
		// With input r0 off, the value equals what interpolation gives for 237NP from its
		// neighbours.
		assertEquals("1.49625 7", s(w.r0));

		w = load("226ra_a.ens");
		// For the even-even emitter the r0 in use is the one calculated from its own data, and the
		// ground-state HF is exactly 1.0.
		assertEquals(w.calcR0, w.r0);
		assertEquals("1.0", w.calcHFMap().get("0.0").s());
		w.setInputR0(AlphaConfig.getR0("208PB"));
		calc.calculate(w);
		assertEquals("1.4700 3", s(w.r0));
		// calcR0 still returns the emitter's own r0 even while the 208PB input r0 is in use.
		assertEquals("1.53843 24", s(calc.calcR0()));
	}

	@Test
	void interpolation() {
		LinkedHashMap<String, SDS2XDX> nb = new LinkedHashMap<>();
		// getR0 records in the map the neighbours it averaged, in insertion order.
		assertEquals("1.49625 7", s(AlphaConfig.getR0("237NP", nb))); // odd Z
		assertEquals("[236U, 238PU]", nb.keySet().toString());
		nb.clear();
		assertEquals("1.49625 7", s(AlphaConfig.getR0("236NP", nb))); // odd-odd: 234U, 236U, 236PU, 238PU
		assertEquals("[236U, 238PU]", nb.keySet().toString());
		assertEquals("1.5097 1", s(AlphaConfig.getR0("235U", new LinkedHashMap<>()))); // odd N: 234U, 236U
		assertEquals("1.5384 2", s(AlphaConfig.getR0("222RN", new LinkedHashMap<>())));
		// No r0 and null returned, rather than an exception, for these emitters.
		assertNull(AlphaConfig.getR0("232TH", new LinkedHashMap<>()));
		assertNull(AlphaConfig.getR0("215PO", new LinkedHashMap<>()));
	}

	/** Q from AME2020; max/min propagation gives the extremes, to r0 and HF too */
	@Test
	void qFromAMEAndMaxMin() throws Exception {
		assertEquals("5637.8 16", s(AlphaConfig.getQAFromAME("241AM")));
		// A nuclide with no AME entry yields null.
		assertNull(AlphaConfig.getQAFromAME("250AM"));
		AlphaControl.isUseQFromAME = true;
		// With Q from AME and max/min propagation, the 59.5409 HF is 1.20 4 rather than the 1.32 7
		// obtained with the file's Q and the input r0.
		SDS2XDX.setIsUseMaxMinEPByDefault(true); // the one setting that TorraBex's and the toolkit's More frames set
		AlphaEnsdfWrap w = load("241am_a.ens");
		assertEquals("5637.8 16", s(w.q));
		assertEquals("1.20 4", s(w.calcHFMap().get("59.5409")));
	}
}
