package etool.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ensdfparser.nds.ensdf.MassChain;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Which codes apply to which dataset, and which the command line leaves out for a chain. */
class RunRulesTest {
	// datasets of rules.ens: 0 = B- decay, 1 = alpha decay, 2 = (P,P'), 3 = adopted levels
	private static MassChain chain(int... which) throws Exception {
		List<String> all = Files.readAllLines(Paths.get(RunRulesTest.class.getResource("/etool/rules.ens").toURI()));
		List<List<String>> blocks = new ArrayList<>();
		List<String> block = new ArrayList<>();
		// Blank lines end a dataset. A block is kept only when a blank line follows it, so
		// rules.ens must end with one.
		for (String line : all) {
			if (line.trim().isEmpty()) {
				blocks.add(block);
				block = new ArrayList<>();
			} else block.add(line);
		}
		Vector<String> lines = new Vector<>();
		for (int i : which) {
			lines.addAll(blocks.get(i));
			// The blank line keeps the chosen datasets apart for MassChain.load.
			lines.add("");
		}
		MassChain data = new MassChain();
		data.load(lines);
		return data;
	}

	private static Run run(int nFiles) {
		Run run = new Run();
		Vector<File> files = new Vector<>();
		// Only the number of files varies between runs; the one-file rule of PrivaVik depends on
		// it.
		for (int i = 0; i < nFiles; i++) files.add(new File("f" + i));
		run.setFilesV(files);
		return run;
	}

	private static final List<String> ALWAYS = List.of("FormatCheck", "KeynumberCheck", "ConsistencyCheck", "Java_NDS", "AME_viewer");

	private static List<String> always(String... more) {
		List<String> v = new ArrayList<>(ALWAYS);
		v.addAll(List.of(more));
		return v;
	}

	@Test
	void codesThatApplyToEachKindOfDataset() throws Exception {
		MassChain data = chain(0, 1, 2, 3);
		assertEquals(always("PrivaVik", "RadiationReport", "GLSC", "Java_RULER"), run(1).checkRunCodes(data.getENSDF(0)));
		assertEquals(always("PrivaVik", "TorraBex", "RadiationReport"), run(1).checkRunCodes(data.getENSDF(1)));
		assertEquals(always("PrivaVik", "GLSC", "Java_RULER"), run(1).checkRunCodes(data.getENSDF(2)));
		// PrivaVik takes one file only
		assertEquals(always("GLSC", "Java_RULER"), run(2).checkRunCodes(data.getENSDF(3)));
	}

	@Test
	void chainLeavesOutCodesTheCommandLineDoesNotRun() throws Exception {
		// one decay dataset beside the adopted one: RULER and the decay codes stay
		List<Vector<String>> groups = run(1).checkRunCodes(chain(0, 3));
		assertEquals(always("PrivaVik", "RadiationReport", "GLSC", "Java_RULER"), groups.get(0));
		assertEquals(List.of("Java_NDS", "AME_viewer", "PrivaVik"), groups.get(1));
		// RULER applies to two non-adopted datasets, and one is not a decay
		groups = run(1).checkRunCodes(chain(0, 1, 2));
		// The lists are compared in order, so the order of the left-out codes is part of the rule.
		assertEquals(List.of("Java_NDS", "AME_viewer", "Java_RULER", "PrivaVik", "RadiationReport", "TorraBex"), groups.get(1));
	}
}
