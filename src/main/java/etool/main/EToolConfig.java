package etool.main;

import belrifen.decay.BelriFen;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * The files each code writes into the output folder under fixed names: a row per code, its name
 * and then the file names. The stand-ins for the codes not in this repository write none.
 * updateCodeOutputNames puts a stem (the mass number or nuclide) in front of the names of a code's
 * row in updatedCodeInfo; updateReportNames lists as many reports as the loaded data gives.
 */
public class EToolConfig {
	/**
	 * Element 0 of each row is the code name that both updates match on; a row of one element
	 * lists no file.
	 */
	public static final String[][] defaultCodeInfo = {
		{"AME_viewer"},
		{"TorraBex", "TorraBex.rpt"},
		{"GLSC", "Java_GTOL.rpt", "Java_GTOL.out", "Java_GABS.rpt", "Java_GABS.out", "GLSC_combined.out"},
		{"ConsistencyCheck"},
		{"PrivaVik", "output.xls"},
		{"KeynumberCheck"},
		{"Java_RULER"},
		{"Java_NDS"},
		{"RadiationReport", "RadiationReport.rpt"},
		{"FormatCheck"}
	};

	/**
	 * Rows are copied, so the updates never touch defaultCodeInfo and each stem replaces the last:
	 * "A57" then "A58" gives "A58TorraBex.rpt".
	 */
	public static String[][] updatedCodeInfo = Arrays.stream(defaultCodeInfo).map(String[]::clone).toArray(String[][]::new);

	public static void updateCodeOutputNames(String code, String stem) {
		for (int i = 0; i < defaultCodeInfo.length; i++) {
			if (!defaultCodeInfo[i][0].equals(code)) continue;
			for (int j = 1; j < defaultCodeInfo[i].length; j++)
				updatedCodeInfo[i][j] = stem + defaultCodeInfo[i][j];
		}
	}

	/** the names of n reports, as RadiationReport gives them */
	public static void updateReportNames(String code, int n) {
		for (int i = 0; i < defaultCodeInfo.length; i++)
			if (defaultCodeInfo[i][0].equals(code))
				updatedCodeInfo[i] = IntStream.rangeClosed(0, n).mapToObj(k -> k == 0 ? code : BelriFen.reportName(k)).toArray(String[]::new);
	}
}
