/*
 * Replacement for the ensdfparser library (outside code that cannot be had), written from its
 * callers: the settings shared by every program's Control class.
 */
package ensdfparser.base;

public class BaseControl {
	/** largest uncertainty, in units of the last digit, that rounding leaves (35: the ENSDF default) */
	public static int errorLimit = 35;
	/** working folder chosen by -WORKDIR= or -CURRDIR */
	public static String workdir = "";
}
