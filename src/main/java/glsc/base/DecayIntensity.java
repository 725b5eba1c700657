package glsc.base;

import ensdfparser.ensdf.Decay;
import ensdfparser.ensdf.SDS2XDX;

/**
 * The feeding intensity GABS reads from a decay (B or E) record.
 */
@FunctionalInterface
public interface DecayIntensity {
	/**
	 * Picks which intensity value GABS takes from the record.
	 */
	SDS2XDX v(Decay decay);
}
