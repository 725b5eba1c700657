package etool.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import etool.ui.MasterFrameTest;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command line: the codes that apply write their files; -CODE picks codes by their names. */
class MainTest {
	@TempDir
	static Path tmp;

	@BeforeAll
	static void settingsInTmp() {
		// Every code the toolkit can start keeps its own settings, so each one is pointed at the
		// temporary folder.
		Setup.load(tmp.toString());
		belrifen.main.Setup.load(tmp.toString());
		privavik.main.Setup.load(tmp.toString());
		torrabex.main.Setup.load(tmp.toString());
		glsc.main.Setup.load(tmp.toString());
	}

	/** runs the toolkit on the B- decay test file into a new folder; returns the files written there */
	static Set<String> written(String... options) throws Exception {
		// Each call gets a new folder, so the listing holds only what that call wrote.
		Path out = Files.createTempDirectory(tmp, "out");
		Path in = out.resolve("60ni_b.ens");
		Files.copy(Paths.get(MainTest.class.getResource("/etool/60ni_b.ens").toURI()), in);
		List<String> args = new ArrayList<>(List.of(in.toString(), out.toString()));
		args.addAll(List.of(options));
		Main.runByCommand(args.toArray(new String[0]));
		Set<String> names = new TreeSet<>(Arrays.asList(out.toFile().list()));
		// The input copied in beside the outputs is not one of them.
		names.remove("60ni_b.ens");
		return names;
	}

	// the files GLSC writes, as the toolkit's tree lists them
	static final Set<String> GLSC = Arrays.stream(EToolConfig.defaultCodeInfo).filter(row -> row[0].equals("GLSC"))
			.flatMap(row -> Arrays.stream(row).skip(1)).collect(Collectors.toCollection(TreeSet::new));
	static final String RAD = "RadiationReport.rpt";

	static Set<String> both() {
		Set<String> names = new TreeSet<>(GLSC);
		names.add(RAD);
		return names;
	}

	@Test
	void commandLineRunsTheCodesThatApply() throws Exception {
		assertEquals(both(), written("-ERRORLIMIT=99"));
	}

	@Test
	void codeOptionPicksCodesByTheirNames() throws Exception {
		// Lower case, a shortened name, an empty entry and an unknown name still give GLSC and
		// nothing else.
		assertEquals(GLSC, written("-CODE=gls;;nonsense"));
		// a later -CODE replaces an earlier one
		assertEquals(Set.of(RAD), written("-CODE=GLSC", "--code=Radiation-Report"));
		// TorraBex does not apply to a B- decay
		assertEquals(Set.of(), written("-CODE=ALP"));
	}

	static Frame visible(Class<?> type) {
		// Fails with NoSuchElementException when no window of that type is showing.
		return Arrays.stream(Frame.getFrames()).filter(f -> type.isInstance(f) && f.isVisible()).findFirst().get();
	}

	@Test
	void optionsAloneOpenTheWindowOrTheOneCode() throws Throwable {
		MasterFrameTest.edt(() -> {
			// With no input file, the toolkit window opens instead of a run.
			Main.runByCommand(new String[] {"-ERRORLIMIT=99"});
			Frame f = visible(etool.ui.MasterFrame.class);
			// the limit given is the one selected
			assertTrue(MasterFrameTest.button(f, "99").isSelected());
			f.dispose();
			// With one code picked and no file, that code's own window opens.
			Main.runByCommand(new String[] {"-CODE=GLSC", "-ERRORLIMIT=50"});
			visible(glsc.ui.MasterFrame.class).dispose();
		});
	}
}
