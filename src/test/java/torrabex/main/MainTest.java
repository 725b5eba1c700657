/*
 * Runs TorraBex from the command line, with the temporary folder as the output argument, and
 * checks the TorraBex.rpt it writes there. The error limit is static and shared, so the test sets
 * 35 and restores the saved value in finally.
 */
package torrabex.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import torrabex.calc.AlphaControl;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	@TempDir
	Path dir;

	String run(String file) throws Exception {
		Main.runByCommand(new String[] { "src/test/resources/torrabex/" + file, dir.toString() });
		return Files.readString(dir.resolve("TorraBex.rpt"));
	}

	/** r0 and HF of each branch, for an even-even and an odd-A emitter */
	@Test
	void commandLineWritesR0AndHF() throws Exception {
		// Sends settings into the temporary folder before the runs.
		Setup.load(dir.toString());
		int limit = AlphaControl.errorLimit;
		AlphaControl.errorLimit = 35;
		try {
			String rpt = run("226ra_a.ens");
			assertTrue(rpt.contains("r0(222RN)=1.53843 24 fm from the g.s.-to-g.s. branch"), rpt);
			// (?s) lets .* span lines. The pattern pins two consecutive branch rows of 226Ra, each
			// starting with the level energy and ending with its HF.
			assertTrue(rpt.matches("(?s).*\n  0\\.0 +93\\.84 5 +1705 8 Y +1\\.0\n  186\\.211 +6\\.16 5 +2\\.597E4 24 Y +0\\.786 9\n.*"), rpt);
			rpt = run("241am_a.ens");
			// For odd-A 241Am, r0 is the neighbours' average.
			assertTrue(rpt.contains(" fm (average of the 2020SI16 values of the neighbours)"), rpt);
			assertTrue(rpt.matches("(?s).*\n  59\\.5409 +84\\.8 5 +510\\.1 31 Y +1\\.199 8\n  102\\.959 .* 4\\.29 10\n  158\\.497 .* 15\\.68 19\n.*"), rpt);
		} finally {
			AlphaControl.errorLimit = limit;
		}
	}
}
