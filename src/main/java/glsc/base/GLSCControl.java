package glsc.base;

import ensdfparser.base.BaseControl;
import ensdfparser.calc.UncertaintyParser;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;

/**
 * Settings of GLSC, shared by the window, the command line, the fit (GTOL) and GABS.
 */
public class GLSCControl extends BaseControl {
	public static final String version = "11/11/2025";
	/**
	 * Built from version, so the title changes with it.
	 */
	public static final String title = "** Java program for fitting gammas&calculating feedings (version " + version + ") **";

	public static boolean runGABS = true;
	public static boolean runGABSOnly = false;
	/** set by "Force to run GABS"; GABS.start() clears it */
	public static boolean forceRunGABSTemporary = false;

	public static boolean surppressQueGam = false;
	public static boolean surppressAssumedGam = true;
	/** "?" intensities become (x+dx)/2 with uncertainty (x+dx)/2: 10(2) gives 6(6) */
	public static boolean resetQueRI = false;
	public static boolean hasResetQueRI = false;

	/** DEG of poor-fit gammas (more than NsigmaLimit sigma off) grows until chi2/ndf is below chi2Limit */
	public static boolean autoAdjustDEG = false;
	public static int NsigmaLimit = 4;
	/**
	 * Used only while autoAdjustDEG is on.
	 */
	public static float chi2Limit = 1.5f;

	public static boolean compareLevelEnergy = true;
	public static boolean compareGammaEnergy = false;
	public static boolean printTransitionMatrix = false;

	/** relative DCC assumed for a CC without DCC, and its source: B(ricc), H(sicc) or O(ther) */
	public static double theoryDCC = 0.014;
	public static String theoryDCCType = "B";
	/** max/min (extreme-value) propagation of uncertainties, else first-order in quadrature */
	public static boolean isUseMaxMinEP = false;

	public static boolean printFeedingsAsAbsolute = false;
	public static boolean isUncInBrackets = false;
	public static boolean replaceIBinCombinedOutput = true;
	public static boolean suppressOutputDIB = false;
	public static boolean isNewOutpath = false;

	/** numbers for non-numeric uncertainties of relative (RI, TI) and absolute intensities */
	public static UncertaintyParser.UncParser uncParser = new UncertaintyParser.UncParser();
	/**
	 * Kept apart from uncParser, so absolute intensities can take other numbers.
	 */
	public static UncertaintyParser.UncParser absDRIParser = new UncertaintyParser.UncParser();

	/** GABS runs on decay datasets while runGABS is on. */
	public static boolean isRunGABS(ENSDF ens) {
		// The leading space makes DECAY match as a word after another, e.g. "57CO EC DECAY".
		return runGABS && ens.DSId0().contains(" DECAY");
	}

	public static boolean isSuppressGamma(Gamma g) {
		// && binds tighter than ||, so each flag governs only its own mark.
		return surppressQueGam && g.q().equals("?") || surppressAssumedGam && g.q().equals("S");
	}
}
