/*
 * Wraps one BelriFen engine in the BaseRun command-line frame. loadENSDFFile or loadENSDFLines
 * parse ENSDF input into a MassChain and hand it to the engine, and the engine's load message is
 * printed. runBelriFen then writes the reports and prints each path. Loads add to the engine's
 * datasets rather than replace them, so clear() is what empties it between runs. Title, version
 * and name come from RADControl, and the output and log locations come from Setup.outdir, which
 * has to be set before a run.
 */
package belrifen.main;

import ensdfparser.base.BaseRun;
import ensdfparser.nds.ensdf.MassChain;

import java.io.File;
import java.util.Vector;

import javax.swing.JTextArea;

import belrifen.decay.BelriFen;
import belrifen.decay.RADControl;

/**
 * main command line class: loads ENSDF files into the BelriFen engine and runs it
 *
 */
public class Run extends BaseRun<JTextArea> {
  /**
   * The one engine that every load, run and clear in this class acts on.
   */
  private final BelriFen belriFen = new BelriFen();
  private final Vector<String> infileNamesV = new Vector<String>();

  /**
   * The two redirect flags are assigned before super.init() is called, so init starts from these
   * values.
   */
  public Run() {
    redirectToFile = false;
    redirectToMessenger = false;
    super.init();
  }

  public void loadENSDFFile(String ensfilePath) throws Exception {
    MassChain data = new MassChain();
    data.load(new File(ensfilePath));
    // A single file counts as one input, so the report header states one file; any earlier
    // setNFiles value is overwritten here.
    belriFen.setNFiles(1);
    printMessage(belriFen.load(data));
  }

  /**
   * Unlike loadENSDFFile, this leaves the file count as it was, so callers passing lines merged
   * from several files set it through setNFiles.
   */
  public void loadENSDFLines(Vector<String> linesV) {
    MassChain data = new MassChain();
    data.load(linesV);
    printMessage(belriFen.load(data));
  }

  /** number of input files merged in the loaded lines */
  public void setNFiles(int n) {
    belriFen.setNFiles(n);
  }

  public Vector<String> infileNamesV() {
    return infileNamesV;
  }

  public BelriFen getBelriFen() {
    return belriFen;
  }

  /** writes a report file per decay dataset (or parent) into Setup.outdir and prints its path */
  public void runBelriFen() throws Exception {
    // The engine groups datasets, by parent when merging is on, and writes RadiationReport.rpt,
    // RadiationReport_2.rpt and so on; the names are fixed, so a new run overwrites the reports of
    // the previous one.
    for (String path : belriFen.runBelriFen())
      printMessage("Report written: " + path);
  }

  @Override
  public void clear() {
    // Empties the engine's datasets; without it a second load would be reported together with the
    // first.
    belriFen.clear();
  }

  public String usage() {
    String s = "";
    s+="--------------------------------------------------------------------------------------------\n";
    s+="To use RadiationReport (for executable=EvaluationTool.jar) in a command line:               \n";
    s+="    java -cp EvaluationTool.jar belrifen.main.Main PATH_TO_ENSDF_FILE [OUTDIR] [-OPTION1 ...]\n";
    s+=" or java -cp EvaluationTool.jar belrifen.main.Main [-OPTION1 -OPTION2 ...] to open the program\n";
    s+="                                                                                            \n";
    s+="-OPTION1, -OPTION2,..., are following:                                                      \n";
    s+="   -NOASSUMED             : to omit radiations marked by \"S\" (default)                      \n";
    s+="   -NOQUE                 : to omit radiations marked by \"?\"                                \n";
    s+="   -RESETQUE              : to reset intensities of \"?\" radiations so that min=0, 10(2)->6(6)\n";
    s+="   -MERGE                 : to write one report for the decays of the same parent           \n";
    s+="   -CONTINUA or -SPECTRA  : to calculate beta continua (default)                            \n";
    s+="   -IB or -BREMS          : to calculate internal bremsstrahlung (default)                  \n";
    s+="   -MINRI=value           : to omit radiations with %I<value, 0 to keep all, default=0.001  \n";
    s+="   -ERRORLIMIT=limit      : to set a different limit for rounding uncertainty, default=99   \n";
    s+="                            limit must be an integer value                                  \n";
    s+="   -THEORYDCC=value       : theory DCC (%) when a CC has no DCC; B=1.4 (BrIcc, default),    \n";
    s+="                            H=3 (HsIcc) or a number, e.g., -THEORYDCC=2 (same as -DCC=)     \n";
    s+="   -MAX_NGRID=n           : max number of bins of the continua, n>=30, default=30           \n";
    s+="   -EB_GRID_STEP=n        : starting bin size (keV) of B-/B+ continua, default=2            \n";
    s+="   -EIB_GRID_STEP=n       : starting bin size (keV) of IB continua, default=20              \n";
    s+="   -EB_GRID_MULTIPLIER=n  : bin-size multiplier of B-/B+ continua, default=10               \n";
    s+="   -EIB_GRID_MULTIPLIER=n : bin-size multiplier of IB continua, default=10                  \n";
    s+="   -WORKDIR=path          : to set the working folder (output path) to be the given path    \n";
    s+="   -CURRDIR               : to set the working folder (output path) to be the current folder\n";
    s+="   -help                  : to print usage                                                  \n";
    s+="   -usage                 : same as -help                                                   \n";
    s+="--------------------------------------------------------------------------------------------\n";
    return s;
  }

  @Override
  public String title() {
    return RADControl.title;
  }

  @Override
  public String version() {
    return RADControl.version;
  }

  @Override
  public String getLogFilePath() {
    // Built from Setup.outdir, so Setup.load or setUserDirs must have run before this is called.
    return Setup.outdir + dirSeparator + "log.txt";
  }

  @Override
  public void load(Vector<String> lines) {
    // Lines given through the base class take the same path as loadENSDFLines, so their load
    // message is printed too.
    loadENSDFLines(lines);
  }

  @Override
  public String printDeclaration(String indent) {
    return "";
  }

  @Override
  public String name() {
    return RADControl.name;
  }

  @Override
  public String outdir() {
    return Setup.outdir;
  }
}
