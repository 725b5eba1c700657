/*
 * Checks how XLS2ENS turns a workbook into ENSDF text. load writes a small workbook to a temporary
 * file and reads it back: a Header sheet starting with a NUCID row, plus the caller's rows. text
 * flattens the produced records, and each test looks for record substrings. Rows given before "|"
 * join the Header sheet as settings. They choose uncertainty formats, header and comment records,
 * and how gammas are matched to a reference dataset's levels.
 */
package privavik.xls2ens;

import static org.junit.jupiter.api.Assertions.*;

import excelapi.excel.Excel;

import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.LevelWrap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XLS2ENSTest {
	@TempDir
	Path dir;

	/** A converter loaded with a workbook: header rows, then "|", then data rows; cells split at ";". */
	XLS2ENS load(String... rows) throws Exception {
		// data starts as the header vector itself, so every row before "|" is added to the Header
		// sheet after the NUCID row, and a call with no "|" writes no Data sheet at all.
		Vector<Vector<String>> header = new Vector<>(), data = header;
		header.add(new Vector<>(List.of("NUCID", "60NI")));
		Excel x = new Excel();
		x.setSheet("Header", header);
		// A "|" row swaps in a fresh vector named as the Data sheet. Other rows are split with
		// limit -1, which keeps trailing empty cells, so "a;b;" gives three cells where a plain
		// split would give two.
		for (String r : rows)
			if (r.equals("|"))
				x.setSheet("Data", data = new Vector<>());
			else
				data.add(new Vector<>(Arrays.asList(r.split(";", -1))));
		String path = dir.resolve("x.xlsx").toString();
		x.write(path);
		XLS2ENS x2e = new XLS2ENS();
		x2e.loadExcel(path);
		return x2e;
	}

	static String text(XLS2ENS x2e) {
		// The regex removes runs of spaces before each newline and at the end, so an assertion can
		// end a record at its last nonblank character, as in "5.0       5\n".
		return String.join("\n", x2e.getENSDF().lines()).replaceAll(" +(\n|$)", "$1");
	}

	@Test
	void uncertaintyFormats() throws Exception {
		String[] data = { "|", "Type;Energy;DE;RI;DRI;TI;DTI;MR;DMR", "G;1332.49;0.04;12;3;5.0;0.5", "G;100.0;3;12.3;0.25;5.0;12",
				"G;200;;;;;;1.2;+0.21-0.12" };
		// ENSDF style (default): as given
		String s = text(load(data));
		assertTrue(s.contains(" 60NI  G 100.0     3 12.3    0."), s);
		// real for all, rounded at the limit
		s = text(load(concat(new String[] { "isRealUncForAll;true", "errorLimit;15" }, data)));
		// Worked from the rows: 1332.49 with DE 0.04 prints DE 4, 100.0 with DE 3 loses its
		// decimal and prints "100 3", and MR 1.2 +0.21-0.12 prints "+2-1".
		assertTrue(s.contains(" 60NI  G 1332.49   4 12      3 ") && s.contains(" 60NI  G 100       3 12.3    3 ") && s.contains("1.2     +2-1"), s);
		// mixed: real where the uncertainty has a decimal point
		s = text(load(concat(new String[] { "isMixedUncFormat;true" }, data)));
		// Under the mixed rule, RI 12.3 with DRI 0.25 becomes "12.30 25" and MR 1.2 +0.21-0.12
		// becomes "1.20 +21-12", where the default kept them as typed.
		assertTrue(s.contains(" 60NI  G 1332.49   4 12      3 ") && s.contains(" 60NI  G 100.0     3 12.30   25") && s.contains("1.20    +21-12"), s);
		// B lines: format and limit of one column; mixed when isENSDFUncForAll is off
		s = text(load(concat(new String[] { "B;RI;REAL;15", "isENSDFUncForAll;false" }, data)));
		assertTrue(s.contains(" 60NI  G 1332.49   4 12      3  ") && s.contains(" 60NI  G 100.0     3 12.3    3 "), s);
		// The B line touches only RI. TI follows the mixed rule: DTI 0.5 has a decimal point and
		// prints 5, while DTI 12 has none and stays 12.
		assertTrue(s.contains("5.0       5\n") && s.contains("5.0       12"), s);
	}

	/**
	 * Settings arrays go first, so their rows precede "|" and land in the Header sheet.
	 */
	static String[] concat(String[] a, String[] b) {
		String[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	@Test
	void headerLinesAndSettings() throws Exception {
		// EL is in MeV by the U= row and T in NS. IB and DIB on the level row form a B record. A2,
		// DCO and the comment column feed comment and continuation records.
		String s = text(load("A=;Energy;EL", "U=;Energy;MeV", "U=;T;NS", "K=;RI;2020AB12", "O=;RI;*;2", "decayType;B-", "isLowerCase;false",
				"isA2InComment;true", "|", "type;EL;DE;T;RI;DRI;IB;DIB;A2;DA2;DCO;DDCO;Comment", "L;1.3325;4;12.5;;;20;2",
				"G;1.3325;4;;10.5;3;;;0.25;3;1.1;2;from singles"));
		assertTrue(s.contains(" 60NI CG RI$FROM 2020AB12"), s);
		assertTrue(s.contains(" 60NI  L 1332.5    4                   12.5 NS"), s);
		// The level's IB 20 and DIB 2 come out on a B record of their own under the level.
		assertTrue(s.contains(" 60NI  B             20      2"), s);
		// RI 10.5 with DRI 3 comes out as 21.0 6, twice the workbook values, in line with the O=
		// row's "*" and 2.
		assertTrue(s.contains(" 60NI  G 1332.5    4 21.0    6"), s);
		assertTrue(s.contains(" 60NI2 G DCO=1.1 2"), s);
		// With isLowerCase false the comment text is upper-cased, and A2 joins the same comment
		// record after "; ".
		assertTrue(s.contains(" 60NI CG FROM SINGLES; A2=0.25 3"), s);
		s = text(load("isAllNewCommentLine;yes", "isA2InComment;true", "|", "Type;Energy;A2;DA2;Comment", "G;100;0.25;3;from singles"));
		// isAllNewCommentLine puts the comment and A2 on separate records, and without isLowerCase
		// false the text keeps its case.
		assertTrue(s.contains(" 60NI cG from singles\n 60NI cG A2=0.25 3"), s);
	}

	/**
	 * Energy texts of the gammas, in vector order.
	 */
	static List<String> energies(Vector<GammaWrap> v) {
		return v.stream().map(g -> g.fields.get("Energy")).collect(Collectors.toList());
	}

	@Test
	void placementByReferenceDataset() throws Exception {
		ENS2XLS e2x = new ENS2XLS();
		Vector<String> lines = new Vector<>(Files.readAllLines(Path.of(getClass().getResource("/privavik/a.ens").toURI())));
		e2x.loadENSDFLines(lines);
		ENSDFWrap ref = e2x.getENSDF();
		// By the workbook alone, 1173.5, 826.0 and 999 precede any L row, so they are unplaced.
		// 2158.5 sits under 2158.6 and 1332.4 under 3000.
		String[] data = { "|", "Type;Energy;DE", "G;1173.5", "G;826.0;1", "G;999", "L;2158.6", "G;2158.5", "L;3000", "G;1332.4" };
		XLS2ENS x2e = load(data);
		x2e.setReferenceDataset(ref);
		// 1173.5 is under a new level 2505.753 from the reference, 826.0 under 2158.6 (within 1 keV of 2158.632)
		Vector<LevelWrap> levs = x2e.getENSDF().levelWrapsV();
		// Levels come out in energy order, and the reference-only level is inserted with its J.
		assertEquals(List.of("2158.6", "2505.753", "3000"), levs.stream().map(l -> l.fields.get("Energy")).collect(Collectors.toList()));
		assertEquals("4+", levs.get(1).fields.get("J"));
		assertEquals(List.of("826.0", "2158.5"), energies(levs.get(0).gammaWrapsV()));
		assertEquals(List.of("1173.5"), energies(levs.get(1).gammaWrapsV()));
		assertEquals(List.of("999"), energies(x2e.getENSDF().unpGammaWrapsV()));
		// the workbook's placement of 1332.4 stands unless overridden
		assertEquals(List.of("1332.4"), energies(levs.get(2).gammaWrapsV()));
		x2e = load(concat(new String[] { "overridePlacement;true" }, data));
		x2e.setReferenceDataset(ref);
		// With overridePlacement, the reference moves 1332.4 to its level 1332.514, which becomes
		// a fourth level ahead of the others.
		assertEquals(4, x2e.getENSDF().levelWrapsV().size());
		assertEquals(List.of("1332.4"), energies(x2e.getENSDF().levelWrapsV().get(0).gammaWrapsV()));
		assertEquals("1332.514", x2e.getENSDF().levelWrapsV().get(0).fields.get("Energy"));
		// exact window 0.05 keV: 826.0(1) no longer matches 826.10(3), which it does when widened by both uncertainties
		x2e = load(concat(new String[] { "deltaEGForMatching;0.05", "exactMatchDEG;true" }, data));
		x2e.setReferenceDataset(ref);
		assertEquals(List.of("1173.5", "826.0", "999"), energies(x2e.getENSDF().unpGammaWrapsV()));
		x2e = load(concat(new String[] { "deltaEGForMatching;0.05" }, data));
		x2e.setReferenceDataset(ref);
		assertEquals(List.of("1173.5", "999"), energies(x2e.getENSDF().unpGammaWrapsV()));
		// unset: the workbook's placements again
		x2e.setReferenceDataset(null);
		// Setting null drops the reference, so placements fall back to the workbook's.
		assertEquals(List.of("1173.5", "826.0", "999"), energies(x2e.getENSDF().unpGammaWrapsV()));
		// a level energy that is not a number (3000+X) matches only the same text, and goes last
		lines.addAll(11, List.of(" 60NI  L 3000+X", " 60NI  G 500.0"));
		e2x.loadENSDFLines(lines);
		x2e = load("|", "Type;Energy", "G;500.0", "L;0.0", "L;3000");
		x2e.setReferenceDataset(e2x.getENSDF());
		levs = x2e.getENSDF().levelWrapsV();
		assertEquals(List.of("0.0", "3000", "3000+X"), levs.stream().map(l -> l.fields.get("Energy")).collect(Collectors.toList()));
		// The workbook's 500.0 is unplaced, and it ends up under 3000+X rather than under the
		// numeric 3000.
		assertEquals(List.of("500.0"), energies(levs.get(2).gammaWrapsV()));
	}
}
