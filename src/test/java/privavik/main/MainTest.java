/*
 * Checks the PrivaVik command line between ENSDF and Excel. The test file a.ens becomes
 * output.xls, and that workbook converts back to outfile.ens with the same L, G and B records. A
 * folder given as the second argument takes the output. A workbook built in code, with a header
 * sheet and a data sheet, shows how each option changes the ENSDF written. Before each test,
 * Setup.load points the settings at a fresh temporary folder, and a.ens is copied into it.
 */
package privavik.main;

import static org.junit.jupiter.api.Assertions.*;

import excelapi.excel.Excel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MainTest {
	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		Setup.load(dir.toString());
		Files.copy(MainTest.class.getResourceAsStream("/privavik/a.ens"), dir.resolve("a.ens"));
	}

	/** the L, G and B records of an ENSDF file, trailing blanks cut */
	public static List<String> records(Path p) throws Exception {
		// Five characters, two blanks, then L, G or B keeps only the main records: " 60NI  L 110"
		// matches, but " 60NI cG From singles" fails on the c in column 7.
		return Files.readAllLines(p).stream().filter(l -> l.matches(".{5}  [LGB].*")).map(String::stripTrailing).collect(Collectors.toList());
	}

	@Test
	void ensdfToExcelAndBack() throws Exception {
		Main.runByCommand(new String[] { dir.resolve("a.ens").toString() });
		assertTrue(Files.exists(dir.resolve("output.xls")));
		Main.runByCommand(new String[] { dir.resolve("output.xls").toString() });
		List<String> in = records(dir.resolve("a.ens"));
		assertEquals(10, in.size());
		assertEquals(in, records(dir.resolve("outfile.ens")));
	}

	/** The toolkit runs every code as {file, outdir, -ERRORLIMIT=n}. */
	@Test
	void folderAsSecondArgumentIsTheOutputFolder() throws Exception {
		Path out = Files.createDirectory(dir.resolve("out"));
		Main.runByCommand(new String[] { dir.resolve("a.ens").toString(), out.toString(), "-ERRORLIMIT=25" });
		assertTrue(Files.isRegularFile(out.resolve("output.xls")));
	}

	static Vector<String> row(String... cells) {
		return new Vector<>(Arrays.asList(cells));
	}

	/** the header sheet's choice of max/min propagation */
	String maxMinEP = "false";

	/** ENSDF from a workbook with sheets "Hdr" and "Tbl", run with the options; "" when nothing is written */
	String convert(boolean realUnc, String... options) throws Exception {
		Excel x = new Excel();
		x.setSheet("Hdr", new Vector<>(List.of(row("NUCID", "60NI"), row("DSID", "60CO B- DECAY"), row("isRealUncForAll", "" + realUnc),
				row("B", "RI", "REAL"), row("O=", "Energy", "+", "10", "4"), row("isUseMaxMinEP", maxMinEP))));
		x.setSheet("Tbl", new Vector<>(List.of(row("Type", "Energy", "DE", "RI", "DRI", "Comment"), row("L", "100.0", "3"),
				row("G", "100.0", "3", "99.98", "0.25", "From singles"))));
		Path xls = dir.resolve("x.xls"), ens = dir.resolve("outfile.ens");
		x.write(xls.toString());
		// An outfile left by an earlier call is deleted first, so a run that writes nothing
		// returns "" rather than old text.
		Files.deleteIfExists(ens);
		String[] args = new String[options.length + 1];
		args[0] = xls.toString();
		System.arraycopy(options, 0, args, 1, options.length);
		Main.runByCommand(args);
		return Files.exists(ens) ? String.join("\n", Files.readAllLines(ens)) : "";
	}

	@Test
	void everyOptionTakesEffect() throws Exception {
		// Energy 100.0 with ENSDF-style uncertainty 3 (0.3) or real 3, plus 10(4); RI read as real by its B line
		String s = convert(false, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl");
		// 100.0 with ENSDF-style uncertainty 3 means 0.3; adding 10(4) gives 110 and
		// sqrt(0.09+16), about 4. Read as a real 3, it gives sqrt(9+16) = 5.
		assertTrue(s.contains(" 60NI  L 110       4"), s);
		assertTrue(s.contains(" 60NI  G 110       4 99.98   25"), s);
		assertTrue(s.contains(" 60NI cG From singles"), s);
		// Without -HEADERSHEET the sheet Header is sought, and the workbook has none.
		assertFalse(convert(false, "-DATASHEET=Tbl").contains("60NI"), "header sheet Header is missing");
		assertEquals("", convert(false, "-HEADERSHEET=Hdr"), "data sheet Data is missing");
		assertTrue(convert(false, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl", "-REALUNC").contains(" 60NI  G 110       5 99.98   25"));
		assertTrue(convert(true, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl").contains(" 60NI  G 110       5 99.98   25"));
		assertTrue(convert(true, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl", "-ENSDFUNC").contains(" 60NI  G 110       4 99.98   25"));

		s = convert(true, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl", "-UPPERCASE", "-ERRORLIMIT=15", "-EPMETHOD=MAX");
		// Under -EPMETHOD=MAX the uncertainty is 7, the sum 3+4, and -ERRORLIMIT=15 writes RI
		// 99.98(25) as 100.0(3).
		assertTrue(s.contains(" 60NI  G 110       7 100.0   3"), s);
		assertTrue(s.contains(" 60NI CG FROM SINGLES"), s);
		// With both case options given, the comment keeps its input case.
		s = convert(true, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl", "-UPPERCASE", "-LOWERCASE", "-EPMETHOD=NORM");
		assertTrue(s.contains(" 60NI  G 110       5 99.98   25"), s);
		assertTrue(s.contains(" 60NI cG From singles"), s);
		maxMinEP = "true"; // as -EPMETHOD=MAX
		assertTrue(convert(true, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl", "-ERRORLIMIT=15").contains(" 60NI  G 110       7 100.0   3"));
		maxMinEP = "false";

		Path work = Files.createDirectory(dir.resolve("work"));
		convert(false, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl", "-WORKDIR=" + work);
		assertTrue(Files.exists(work.resolve("outfile.ens")));
		Path cur = Files.createDirectory(dir.resolve("cur"));
		String userDir = System.getProperty("user.dir");
		// user.dir is restored in finally so later tests see the original value even if the run
		// throws.
		try {
			System.setProperty("user.dir", cur.toString());
			convert(false, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl", "-CURRDIR");
		} finally {
			System.setProperty("user.dir", userDir);
		}
		assertTrue(Files.exists(cur.resolve("outfile.ens")));
		// -help writes no outfile.ens, so convert returns "".
		assertEquals("", convert(false, "-HEADERSHEET=Hdr", "-DATASHEET=Tbl", "-help"));
	}
}
