/*
 * Run chooses which evaluation codes apply to the loaded ENSDF datasets, writes datasets back to
 * disk and supplies the usage text. checkRunCodes(MassChain) calls checkRunCodes(ENSDF) for each
 * dataset, merges the names without duplicates and builds an exclusion list from what it saw
 * across all datasets. It returns the two lists to the caller, which runs the candidates that are
 * not excluded. The save methods build paths under Setup.outdir, in a folder named after the mass
 * number, hand the work to EnsdfUtil and print any message it returns. The filesV list must be set
 * with setFilesV before any check, because the per-dataset check reads its size.
 */
package etool.main;

import ensdfparser.base.BaseRun;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.nds.ensdf.EnsdfUtil;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * This class provides the run helpers for the toolkit: it selects the codes
 * to run for the loaded datasets, saves ENSDF files and prints the usage.
 *
 */
public class Run extends BaseRun<JTextArea> {
	/**
	 * Joined to Setup.outdir by getLogFilePath, so the log moves whenever the output folder
	 * changes.
	 */
	private String logFilename = "log.txt";
	FileOutputStream outputStream;
	Vector<File> filesV;
	
	/**
	 * Construct the run
	 */
	public Run() {
		// Both redirect flags are cleared before the base class init runs; Main clears file
		// redirection again after construction.
		redirectToFile = false;
		redirectToMessenger = false;

		super.init();
	}
	
	/**
	 * Checks run codes for all datasets in the MassChain object data (of the same mass number)
	 * @param data
	 * @return a vector of selected codes (their names); a vector of excluded code names
	 */
	public List<Vector<String>> checkRunCodes(final MassChain data) {
		// Union of every dataset's code names, kept in first-seen order.
		final Vector<String> codeNamesV = new Vector<String>();
		final Vector<String> excludedList = new Vector<String>();
		// Stays null when data is null or when an exception escapes the outer try, so a caller
		// must test for null as well as for an empty list.
		List<Vector<String>> codeGroupList = null;
		
		if (data == null) {
			return codeGroupList;
		}
		
	    try {
		    // Java_RULER stays allowed only while at most one non-Adopted dataset qualifies for
		    // it; for example, two qualifying decay datasets make the count 2, and Java_RULER is
		    // then excluded.
		    boolean isRunJavaRULER = true;
		    boolean hasAdopted = false;
		    boolean hasNonDecayDataset = false;
		    int runJavaRulerCount = 0;
		    
	    	for (int i=0; i<data.nENSDF(); i++) {
	    		// A failure in one dataset skips only that dataset: its codes are not merged, and
	    		// the other datasets are still checked.
	    		try {
					final ENSDF ens = data.getENSDF(i);
		    		final String dsid = ens.DSId0();
		    		final Vector<String> ensCodeNamesV = checkRunCodes(ens);
		    		// Adopted datasets count toward neither the RULER count nor the non-decay
		    		// flag, but their code names are still merged below.
		    		if (dsid.contains("ADOPTED")) {
		    			hasAdopted = true;
		    		} else {
		    			// This test matches "DECAY" with no leading space, while the per-dataset
		    			// check looks for " DECAY". Any one reaction or other non-decay dataset
		    			// excludes RadiationReport and TorraBex for the whole chain.
		    			if (dsid.contains("DECAY") == false) {
		    				hasNonDecayDataset = true;
		    			}
		    			
				    	if (ensCodeNamesV.contains("Java_RULER")) {
				    		runJavaRulerCount++;
				    		if (isRunJavaRULER && runJavaRulerCount > 1) {
				    			isRunJavaRULER = false;
				    		}
				    	}
		    		}
		    		
		    		for (final String s : ensCodeNamesV) {
		    			if (!codeNamesV.contains(s)) {
		    				codeNamesV.add(s);
		    			}
		    		}
					
	    		} catch (Exception e) {
	    			
	    		}
	    	}
			
			// These codes are never run by the command-line batch: Java_NDS and AME_viewer always,
			// PrivaVik always.
			excludedList.add("Java_NDS");
			excludedList.add("AME_viewer");
			if (isRunJavaRULER == false) {
				excludedList.add("Java_RULER");
			}
			excludedList.add("PrivaVik");
			if (hasNonDecayDataset) {
				excludedList.add("RadiationReport");
				excludedList.add("TorraBex");
			}
			
			// Fixed-size pair: index 0 holds the candidates and index 1 the excluded names; Main
			// reads both by index.
			codeGroupList = Arrays.asList(codeNamesV, excludedList);
			
	    } catch (final Exception e) {
	      e.printStackTrace();
	    }	
	    
		return codeGroupList;
	}
	
	/**
	 * Checks run codes for the given dataset ens
	 * @param ens
	 * @return a vector of code names
	 */
	public Vector<String> checkRunCodes(final ENSDF ens) {
		// When an exception is thrown partway through, the names gathered so far are still
		// returned.
		final Vector<String> codeNamesV = new Vector<String>();
		
	    try {
			codeNamesV.add("FormatCheck");
			codeNamesV.add("KeynumberCheck");
			codeNamesV.add("ConsistencyCheck");
			codeNamesV.add("Java_NDS");
			codeNamesV.add("AME_viewer");
			// Needs filesV to be set first; the five names above are listed for every dataset.
			if (filesV.size() == 1) codeNamesV.add("PrivaVik");
			final String dsid = ens.DSId0();
			final int nGamWFL = ens.nGamWFL();
			final int nLev = ens.nLevels();
			final int nLevWT = ens.nLevWT();
			boolean isBeta = false;
			boolean isECBP = false;
			boolean isAlpha = false;
			boolean isGoodForCalc = false;

			// Only decay datasets with at least one level go through this branch; decay types
			// other than B, E and A add nothing here.
			if (dsid.contains(" DECAY") && nLev > 0) {
				final String decayType = ens.decayRecordType().trim(); 
				if (decayType.equals("B")) {
					isBeta = true;
					// RadiationReport is added only when the count for the matching decay type is
					// positive.
					if (ens.nBetWI() > 0) isGoodForCalc = true;
				} else if (decayType.equals("E")) {
					isECBP = true;
					if (ens.nECBPWIB() > 0 || ens.nECBPWIE() > 0 || ens.nECBPWTI() > 0) isGoodForCalc = true;
				} else if (decayType.equals("A")) {
					isAlpha = true;
					if (ens.nAlpWI() > 0) {
						isGoodForCalc = true;
						// TorraBex is listed only for alpha decay with nAlpWI above zero.
						codeNamesV.add("TorraBex");
					}
				}
				
				if (isGoodForCalc) codeNamesV.add("RadiationReport");
			}
			
			// GLSC needs only nGamWFL above zero; Java_RULER also needs nLevWT and nGamWI above
			// zero, plus a matching level.
			if (nGamWFL > 0) {
				codeNamesV.add("GLSC");
				if (nLevWT > 0 && ens.nGamWI() > 0) {
					// Reset here so the RULER test does not depend on the decay result computed
					// above.
					isGoodForCalc = false;
					for (final Level lev : ens.levelsV()) {
						// A level qualifies when it has gammas, a non-empty T12S and a unit
						// accepted by EnsdfUtil.isHalflifeUnit. The scan stops at the first gamma
						// with RID or TID above zero whose MS contains E or M; for example, MS
						// "E2" with RID 5 qualifies.
						if (lev.nGammas() != 0 && !lev.T12S().isEmpty() && EnsdfUtil.isHalflifeUnit(lev.T12Unit())) {
							for (final Gamma gam : lev.GammasV()) {
								final String ms = gam.MS();
								if ((gam.RID() > 0 || gam.TID() > 0) &&
									(ms.contains("E") || ms.contains("M"))) {
									isGoodForCalc = true;
									break;
								}
							} //end for of Gammas
							
							// Leaves the level loop too, once one qualifying gamma has been found.
							if (isGoodForCalc) break;
						}
					}
					
					if (isGoodForCalc) codeNamesV.add("Java_RULER");
				}
			}
			
	    } catch (final Exception e) {
	      e.printStackTrace();
	    }	
	    
		return codeNamesV;
	}
	
	public void saveENSDF(final Vector<String> lines, final String filename) throws FileNotFoundException {
		String msg = EnsdfUtil.saveENSDF(lines, filename);
		if (!msg.isEmpty()) {
			printMessage(msg);
		}

	}

	public void saveENSDF(final ENSDF ens, final String filename) throws FileNotFoundException {
		saveENSDF(ens.lines(), filename);
	}
	
	public void saveENSDF(final ENSDF ens) throws FileNotFoundException {
		final String nucleus = ens.nucleus().En() + ens.nucleus().A() + "";
		// For example, a nucleus whose En gives a symbol and whose A is 60 gives that symbol
		// followed by "60", then "_", the DSID converted by EnsdfUtil.DSID2Filename, and ".ens".
		String filename = nucleus + "_" + EnsdfUtil.DSID2Filename(ens.DSId0()) + ".ens";
		String path = Setup.outdir;
		// The same "A<mass>_autosaved_datasets" folder naming is used by saveAllENSDF and
		// saveAllENSDFByNuclide.
		final String folderName = "A" + ens.nucleus().A() + "_autosaved_datasets";
		String s = dirSeparator;
		filename = path + s + folderName + s + filename;
		saveENSDF(ens, filename);
	}
	
	public void saveENSDF(final ENSDF ens, final String path, final String extension) throws FileNotFoundException {
		EnsdfUtil.saveENSDF(ens, path, extension);
	}

	public void saveAllENSDF(final MassChain data) throws FileNotFoundException {
		saveAllENSDF(data, "");
	}
	
	public void saveAllENSDF(final MassChain data, final String extension) throws FileNotFoundException {
		// The mass number comes from the whole chain rather than from a single dataset.
		final int A = data.getA();
		String path = Setup.outdir;
		final String folderName = "A" + A + "_autosaved_datasets";
		path += dirSeparator + folderName;
		saveAllENSDF(data, path, extension);
	}
	
	public void saveAllENSDF(final MassChain data, final String path, final String extension) throws FileNotFoundException {
		final String msg = EnsdfUtil.saveAllENSDF(data, path, extension);
		if (!msg.isEmpty()) {
			printMessage(msg);
		}
	}
	
	public void saveAllENSDFByNuclide(final MassChain data) throws FileNotFoundException {
		saveAllENSDFByNuclide(data, "");
	}
	
	public void saveAllENSDFByNuclide(final MassChain data, final String extension) throws FileNotFoundException {
		final int A = data.getA();
		String path = Setup.outdir;
		final String folderName = "A" + A + "_autosaved_datasets";
		path += dirSeparator + folderName;
		saveAllENSDFByNuclide(data, path, extension);
	}
	
	public void saveAllENSDFByNuclide(final MassChain data, final String path, final String extension) throws FileNotFoundException {
		final String msg = EnsdfUtil.saveAllENSDFByNuclide(data, path, extension); 
		if (!msg.isEmpty()) {
			printMessage(msg);
		}
	}
	
	public void setFilesV(final Vector<File> filesV) {
		this.filesV = filesV;
	}
	
	public Vector<File> filesV() {
		return filesV;
	}
	
	/**
	 * prints usage
	 * @return
	 */
	public String usage() {
		String s = "";
		s += "------------------------------------------------------------------------------------    \n";
		s += "To use EvaluationTool (for executable=EvaluationTool.jar) in a command line:            \n";
		s += "    java -jar EvaluationTool.jar PATH_TO_ENSDF_FILE OUTFILE_PATH [-OPTION1 -OPTION2 ...]\n";
		s += "        (to be implemented)                                                             \n";
		s += " or java -jar EvaluationTool.jar [-OPTION1 -OPTION2 ...] to open the program            \n";
		s += "                                                                                        \n";
		s += "-OPTION1, -OPTION2,..., are following:                                                  \n";
		s += "   -ERRORLIMIT=limit : to set a different limit for rounding uncertainty, default=35    \n";
		s += "                       limit must be an integer value                                   \n";
		s += "   -CODE=name        : to specify the code(s) to run, separated by \";\"                \n";
		s += "                       name=code name, e.g., \"-CODE=Java-NDS;GLSC\"                    \n";
		s += "                            or the first three letters (after \"Java\"), e.g., \"NDS\"  \n";
		s += "   -WORKDIR=path     : to set the working folder (output path) to be the given path     \n";
		s += "   -CURRDIR          : to set the working folder (output path) to be the current folder \n";
		s += "   -help             : to print usage                                                   \n";
		s += "   -usage            : same as -help                                                    \n";
		s += "------------------------------------------------------------------------------------    \n";
		return s;
	}
	
	@Override
	public String getLogFilePath() {
		// Same folder as the autosaved datasets' parent, so changing Setup.outdir moves the log as
		// well.
		return Setup.outdir + dirSeparator + logFilename;
	}

	public void debug(final String text) {
		Str.debug(text);
	}
	
	@Override
	public String title() {
		// Same text as the frame title set in Main.startUI.
		return "** Toolkit for ENSDF evaluation (update 11/11/2025) **\n";
	}

	@Override
	public String version() {
		return "11/11/2025";
	}

	@Override
	public void load(final Vector<String> lines) {
	}

	@Override
	public String printDeclaration(final String indent) {
	    return null;
	}

	@Override
	public String name() {
		return "EvaluationTool";
	}
	
  @Override
  public String outdir() {
	  return null;
  }

}
