package etool.main;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

/**
 * The input and output folders, kept in a plain settings file in the folder given to load().
 */
public class Setup {
	public static String filedir = null;
	public static String outdir = null;

	private static final String fileName = "EvaluationTool.setup";
	private static String setupPath = System.getProperty("user.dir") + File.separator + fileName;

	public static void load() {
		load(System.getProperty("user.dir"));
	}

	public static void load(String dir) {
		// save() later writes to this same folder.
		setupPath = dir + File.separator + fileName;
		Properties p = new Properties();
		try (FileReader in = new FileReader(setupPath)) {
			p.load(in);
		} catch (Exception e) {
			// no settings saved yet: both folders are the given one
		}
		filedir = p.getProperty("filedir", dir);
		outdir = p.getProperty("outdir", dir);
	}

	public static void save() {
		Properties p = new Properties();
		// Properties cannot hold null, so an unset folder is left out of the file.
		if (filedir != null)
			p.setProperty("filedir", filedir);
		if (outdir != null)
			p.setProperty("outdir", outdir);
		try (FileWriter out = new FileWriter(setupPath)) {
			p.store(out, null);
		} catch (Exception e) {
			// A failed save is only reported; the folders in memory stay as they are.
			System.out.println("Warning: cannot save settings to " + setupPath);
		}
	}
}
