package torrabex.calc;

import ensdfparser.ensdf.Nucleus;
import ensdfparser.ensdf.SDS2XDX;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The reference data shipped with the program, one nuclide a line ("NUCID value uncertainty"):
 * AME2020 mass excesses in keV (ame2020.txt) and the r0 values in fm of even-even nuclei from
 * 2020SI16 (r0_2020SI16.txt). A nuclide not in a file gives null.
 */
public class AlphaConfig {
	/**
	 * Each file is read on first use and kept; a failed read leaves an empty map, so every later
	 * lookup gives null.
	 */
	private static HashMap<String, double[]> masses = null;
	private static HashMap<String, double[]> r0s = null;

	private static HashMap<String, double[]> read(String fileName) {
		HashMap<String, double[]> map = new HashMap<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				AlphaConfig.class.getResourceAsStream("/torrabex/" + fileName)))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] t = line.trim().split("\\s+");
				// Only lines of exactly three tokens are kept, "#" lines skipped; keys are stored
				// upper case to match get.
				if (t.length == 3 && !t[0].startsWith("#"))
					map.put(t[0].toUpperCase(), new double[] { Double.parseDouble(t[1]), Double.parseDouble(t[2]) });
			}
		} catch (Exception e) {
			System.out.println("Error: cannot read " + fileName + ": " + e);
		}
		return map;
	}

	private static SDS2XDX get(HashMap<String, double[]> map, String nucid) {
		// The NUCID is trimmed and upper-cased before lookup.
		double[] v = nucid == null ? null : map.get(nucid.trim().toUpperCase());
		if (v == null)
			return null;
		SDS2XDX sx = new SDS2XDX();
		sx.setValues(v[0], v[1], AlphaControl.errorLimit);
		return sx;
	}

	/** AME2020 mass excess (keV) */
	public static SDS2XDX getMass(String nucid) {
		if (masses == null)
			masses = read("ame2020.txt");
		return get(masses, nucid);
	}

	/** Q(alpha) in keV from the AME2020 mass excesses of the parent, its alpha daughter and 4He */
	public static SDS2XDX getQAFromAME(String parent) {
		try {
			Nucleus p = new Nucleus(parent);
			Nucleus d = new Nucleus();
			d.setZA(p.Z() - 2, p.A() - 4);
			SDS2XDX mp = getMass(parent), md = getMass(d.nameENSDF()), ma = getMass("4HE");
			if (mp == null || md == null || ma == null)
				return null;
			SDS2XDX q = new SDS2XDX();
			// Q = mass excess of the parent - daughter - 4He, uncertainties added in quadrature.
			q.setValues(mp.x() - md.x() - ma.x(), Math.sqrt(mp.dx() * mp.dx() + md.dx() * md.dx() + ma.dx() * ma.dx()),
					AlphaControl.errorLimit);
			return q;
		} catch (Exception e) {
			return null;
		}
	}

	/** tabulated r0 (fm) of an even-even nuclide */
	public static SDS2XDX getR0(String daughter) {
		if (r0s == null)
			r0s = read("r0_2020SI16.txt");
		return get(r0s, daughter);
	}

	/**
	 * The tabulated r0, else for a nuclide with odd Z or odd N the average of the tabulated r0 of
	 * its even-even neighbours (Z+-1 for odd Z, N+-1 for odd N, both for odd-odd), which are put in
	 * neighbours.
	 */
	public static SDS2XDX getR0(String daughter, LinkedHashMap<String, SDS2XDX> neighbours) {
		SDS2XDX r0 = getR0(daughter);
		if (r0 != null)
			return r0;
		try {
			Nucleus d = new Nucleus(daughter);
			// dz and dn are 1 for odd Z or N; an even-even nuclide not in the table gives null.
			int z = d.Z(), n = d.A() - z, dz = z % 2, dn = n % 2;
			if (z < 0 || dz + dn == 0)
				return null;
			double sum = 0, sum2 = 0;
			int k = 0;
			// Odd Z tries Z-1 and Z+1, odd N tries N-1 and N+1, and odd-odd tries all four
			// combinations; missing neighbours are skipped.
			for (int i = -dz; i <= dz; i += 2)
				for (int j = -dn; j <= dn; j += 2) {
					Nucleus nb = new Nucleus();
					nb.setZA(z + i, z + i + n + j);
					SDS2XDX r = getR0(nb.nameENSDF());
					if (r == null)
						continue;
					neighbours.put(nb.nameENSDF(), r);
					k++;
					sum += r.x();
					sum2 += r.dx() * r.dx();
				}
			if (k == 0)
				return null;
			r0 = new SDS2XDX();
			// The uncertainty is that of a mean: two values with 0.002 each give about 0.0014.
			r0.setValues(sum / k, Math.sqrt(sum2) / k, AlphaControl.errorLimit);
			return r0;
		} catch (Exception e) {
			return null;
		}
	}
}
