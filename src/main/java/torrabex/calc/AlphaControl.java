package torrabex.calc;

import ensdfparser.base.BaseControl;
import ensdfparser.ensdf.SDS2XDX;

/**
 * Settings of the r0 and HF calculation, set by the windows and the command line.
 */
public class AlphaControl extends BaseControl {
	/**
	 * All settings are static and shared by every dataset; isUseInputR0 is read when an
	 * AlphaEnsdfWrap is made, so changing it affects only datasets loaded after.
	 */
	public static final String version = "11/11/2025";
	public static final String title = "** Java program for calculating r0 and HF of alpha decay (update " + version + ") **";
	public static final String name = "TorraBex";

	/** use the r0 given in the input file or typed in the window instead of the tabulated one */
	public static boolean isUseInputR0 = false;
	/** take Q(alpha) from the AME2020 masses instead of the P record */
	public static boolean isUseQFromAME = false;
	/** r0 typed in the window; null when none */
	public static SDS2XDX userR0 = null;
	public static boolean isNewOutpath = true;
	/** max/min (extreme-value) uncertainty propagation when true, else normal (Taylor) */
	public static boolean isUseMaxMinEP = false;
}
