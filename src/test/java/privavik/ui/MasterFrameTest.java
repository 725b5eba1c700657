/*
 * Drives the privavik main window on the event thread through a round trip. An ENSDF file copied
 * into the temporary folder is loaded, written out as output.xls, read back and converted to
 * outfile.ens, whose records must equal the input's. Setup.load points output at that folder.
 */
package privavik.ui;

import static etool.ui.MasterFrameTest.edt;
import static org.junit.jupiter.api.Assertions.*;

import privavik.main.MainTest;
import privavik.main.Setup;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs a display (xvfb-run). */
class MasterFrameTest {
	@TempDir
	Path dir;

	@Test
	void windowActions() throws Throwable {
		Setup.load(dir.toString());
		Path ens = dir.resolve("a.ens");
		Files.copy(getClass().getResourceAsStream("/privavik/a.ens"), ens);
		edt(() -> {
			MasterFrame frame = new MasterFrame();
			try {
				frame.loadENSDF(ens.toFile());
				assertTrue(frame.referenceCheckBox.isEnabled());
				frame.convertToExcel();
				assertTrue(Files.exists(dir.resolve("output.xls")));
				frame.loadExcel(dir.resolve("output.xls").toFile());
				frame.referenceCheckBox.setSelected(true);
				// Ticking the reference box must hand this same loaded dataset object to the
				// Excel-to-ENSDF converter, and unticking clears it again.
				assertSame(frame.ensdfWrap, frame.run.getXLS2ENS().getReferenceDataset());
				frame.convertToENSDF();
				assertEquals(MainTest.records(ens), MainTest.records(dir.resolve("outfile.ens")));
				frame.referenceCheckBox.setSelected(false);
				assertNull(frame.run.getXLS2ENS().getReferenceDataset());
			} finally {
				// Runs even when an assertion fails, so no window outlives the test.
				frame.dispose();
			}
		});
	}
}
