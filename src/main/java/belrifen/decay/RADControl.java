package belrifen.decay;

import ensdfparser.base.BaseControl;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Record;

/**
 *
 * <p>Title: RADControl</p>
 * <p>Description: Control settings for decay radiation report generation</p>
 *
 */
public class RADControl extends BaseControl {
  static {
    // Writes the same static errorLimit as other BaseControl subclasses. The -ERRORLIMIT= option
    // in Main can overwrite it.
    errorLimit = 99;
  }
  public static String version = "11/11/2025";
  /**
   * title is built once at class initialization, so reassigning version later changes only
   * version. Main's window title reads version directly.
   */
  public static final String title =
      "** Java program for calculating and reporting decay radiations (update " + version + ") **";
  public static final String name = "RadiationReport";

  /**
   * Main rejects command-line values below 30, so the default is also the smallest value accepted.
   */
  public static int MAX_NGRID = 30;
  public static int EB_GRID_STEP0 = 2;   //B+/B- spectrum, starting grid step or bin-size
  public static int EIB_GRID_STEP0 = 20; //bremsstrahlung (IB) spectrum
  public static int EB_GRID_STEP_MULTIPLIER = 10;   //B+/B- spectrum, bin-size increase multiplier
  public static int EIB_GRID_STEP_MULTIPLIER = 10;  //bremsstrahlung (IB) spectrum

  //the following settings are for report generation
  public static String indent = "   ";

  /**
   * Main turns omitWeakRadiation on for a positive MIN_RI and off for zero or a negative MIN_RI.
   */
  public static float MIN_RI = 0.001f; //intensity threshold for omitting weak radiations
  public static int maxNUnique = 4;
  /**
   * Stored as a fraction: DCC=1.4 on the command line becomes 0.014, which is the "B" preset. "H"
   * gives 0.03.
   */
  public static double theoryDCC = 0.014; //theoretical DCC as a fraction (input is given in %)
  public static String theoryDCCType = "B";//O: user-given; B: 0.014; H: 0.03

  public static boolean isNewOutpath = true;
  public static boolean omitWeakRadiation = true;
  public static boolean mergeSameParentDecays = false; //if true, decays from same parent are merged to one
  public static boolean suppressLogftUncertainty = false; // if true, do not report uncertainties on logft
  public static boolean calculateContinua = true;
  public static boolean calculateBremsstrahlung = true;
  public static boolean resetQueRI = false;
  /**
   * Main copies resetQueRI into this just before running the report.
   */
  public static boolean hasResetQueRI = false;
  public static boolean surppessQueRadiation = false;
  public static boolean surppessAssumedRadiation = true;
  public static boolean listBetaToECRatio = false;

  public static boolean  isSuppressGamma(Gamma gam){
    return isSuppress(gam);
  }

  /**
   * "S" records are suppressed by default and "?" records only on request. q() must not return
   * null, or equals throws.
   */
  public static boolean isSuppress(Record rec){
    if ( (rec.q().equals("S") && surppessAssumedRadiation) || (rec.q().equals("?") && surppessQueRadiation) )
     return true;
    else return false;
  }

}
