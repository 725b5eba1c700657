/*
 * Runs the GLSC command line on the test ENSDF files and checks what lands in a temporary output
 * folder. The decay file gets the level fit, GABS intensities and feedings, and a combined output.
 * The adopted file, run with -ERRORLIMIT=99, gets only the fit output.
 */
package glsc.main;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import glsc.base.GLSCControl;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line on a decay dataset (fit and GABS) and on an adopted one (fit alone). */
class MainTest {
	@TempDir
	Path dir;

	@BeforeEach
	void defaults() {
		// The GLSCControl fields are static and outlive a test, so each test resets them; runGABS
		// must be true for the decay run to write any Java_GABS file.
		Setup.load(dir.toString());
		GLSCControl.errorLimit = 35;
		GLSCControl.runGABS = true;
	}

	String read(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void decayDatasetGetsFitNRIntensitiesAndFeedings() throws Exception {
		Main.runByCommand(new String[] { "src/test/resources/glsc/decay.ens", dir.toString() });
		assertTrue(read("Java_GTOL.rpt").contains("chi2/ndf = 0.09"));
		assertTrue(read("Java_GTOL.out").contains("100MO  L 100.024   272+"));
		// (?s) lets each .* run across line breaks, so this regex checks that the three values
		// appear in this order anywhere in the report.
		assertTrue(read("Java_GABS.rpt").matches("(?s).*to GS: 100\\.0 0 \\(from NB in N record.*100\\.0 1 .* 61\\.5 26 .*"));
		assertTrue(read("Java_GABS.out").contains("100MO2 G %IG="));
		String combined = read("GLSC_combined.out");
		assertTrue(combined.contains("100MO  L 250.039   32") && combined.contains("100MO  B             38.5    26"));
	}

	@Test
	void adoptedDatasetIsOnlyFitted() throws Exception {
		Main.runByCommand(new String[] { "src/test/resources/glsc/adopted.ens", dir.toString(), "-ERRORLIMIT=99" });
		assertTrue(Files.exists(dir.resolve("Java_GTOL.out")));
		assertFalse(Files.exists(dir.resolve("Java_GABS.rpt")));
		assertFalse(Files.exists(dir.resolve("GLSC_combined.out")));
	}
}
