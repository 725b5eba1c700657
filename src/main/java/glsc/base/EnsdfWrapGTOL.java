package glsc.base;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Normal;
import ensdfparser.ensdf.SDS2XDX;

import java.util.Vector;

/**
 * A dataset with its level and gamma wraps, the levels held fixed in the fit and the normalization
 * choices GABS starts from.
 */
public class EnsdfWrapGTOL {
	private final ENSDF ens;
	public Vector<LevelWrapGTOL> levelWrapsV = new Vector<LevelWrapGTOL>();
	private final Vector<GammaWrapGTOL> unpGammaWrapsV = new Vector<GammaWrapGTOL>();
	private final Vector<GammaWrapGTOL> normGammaWrapsV = new Vector<GammaWrapGTOL>();
	private SDS2XDX sumIntensityForNorm = null;
	private boolean useTiToGSForNorm = true;
	private SDS2XDX calcNR = null;

	public EnsdfWrapGTOL(ENSDF ens) {
		this.ens = ens;
		for (int i = 0; i < ens.nLevels(); i++)
			levelWrapsV.add(new LevelWrapGTOL(ens.levelAt(i)));
		for (Gamma g : ens.unpGammas())
			unpGammaWrapsV.add(new GammaWrapGTOL(g));
		// Order matters: the reset comes first, since checkTerminalLevels only adds fixed marks.
		restoreInitialFixedLevels();
		checkTerminalLevels();
	}

	public ENSDF getENSDF() { return ens; }
	public LevelWrapGTOL levelWrapAt(int i) { return levelWrapsV.get(i); }
	public Vector<GammaWrapGTOL> unpGammaWrapsV() { return unpGammaWrapsV; }

	/** All gammas in file order: the unplaced ones, then those of each level. */
	public Vector<GammaWrapGTOL> realGammaWrapsV() {
		// A new vector, so adding to it leaves the wraps' own lists alone.
		Vector<GammaWrapGTOL> v = new Vector<GammaWrapGTOL>(unpGammaWrapsV);
		for (LevelWrapGTOL l : levelWrapsV)
			v.addAll(l.realGammaWrapsV);
		return v;
	}

	/** Option of the PN record (column 78), 0 when none. */
	public int PN() {
		for (String l : ens.lines())
			if (l.length() > 77 && l.charAt(5) == ' ' && l.substring(6, 9).matches("PN.|.PN") && Character.isDigit(l.charAt(77)))
				return l.charAt(77) - '0';
		return 0;
	}

	public Vector<GammaWrapGTOL> normGammaWrapsV() { return normGammaWrapsV; }
	public boolean isCascadeNormGammas() { return false; }
	public boolean isUseTiToGSForNorm() { return useTiToGSForNorm; }
	public boolean isUseInputNR() { return false; }
	public SDS2XDX sumIntensityForNorm() { return sumIntensityForNorm; }
	public void setSumIntensityForNorm(SDS2XDX s) { sumIntensityForNorm = s; }
	/** The NR GABS deduced for this dataset, which its N record gets. */
	public SDS2XDX calcNR() { return calcNR; }
	public void setCalcNR(SDS2XDX s) { calcNR = s; }

	/**
	 * The dataset's own normalization: %(IG+ce) to g.s. = 100*NB when NB is given, and the gammas
	 * flagged "N" in column 79 (as GABS writes them) as the normalizing gammas.
	 */
	public void initGABS() {
		Normal n = ens.norm();
		if (!n.NBS().isEmpty()) {
			// Without DNB, a unity NB gets uncertainty 0; NB 0.5 gives 50.
			sumIntensityForNorm = new SDS2XDX(n.NBS(), n.DNBS().isEmpty() && n.isNBUnity() ? "0" : n.DNBS()).multiply(100.0);
			sumIntensityForNorm.setErrorLimit(GLSCControl.errorLimit);
		}
		normGammaWrapsV.clear();
		for (GammaWrapGTOL g : realGammaWrapsV())
			if (g.getGamma().recordLine().charAt(78) == 'N')
				normGammaWrapsV.add(g);
		// TI to the g.s. is used only when no gamma is flagged.
		useTiToGSForNorm = normGammaWrapsV.isEmpty();
	}

	/** Placed gammas with a numeric energy between levels of the same offset, less the suppressed ones. */
	Vector<GammaWrapGTOL> fitGammasV() {
		Vector<GammaWrapGTOL> v = new Vector<GammaWrapGTOL>();
		for (LevelWrapGTOL l : levelWrapsV)
			for (GammaWrapGTOL g : l.realGammaWrapsV) {
				int f = g.getGamma().FLI();
				// A final level must exist, both energies must be numeric and both levels must
				// share the offset label, so their difference is a number.
				if (f >= 0 && g.eg > 0 && !GLSCControl.isSuppressGamma(g.getGamma()) && l.e >= 0 && levelWrapAt(f).e >= 0
						&& l.lab.equals(levelWrapAt(f).lab))
					v.add(g);
			}
		return v;
	}

	/** Held fixed from the start: the g.s. and "X" band heads (energy 0) and levels without a numeric energy. */
	public void restoreInitialFixedLevels() {
		for (LevelWrapGTOL l : levelWrapsV)
			l.fixed = l.e <= 0;
	}

	/**
	 * Levels without fitted gammas are held fixed, and so is the lowest (terminal) level of each
	 * group of levels linked by gammas that has no fixed level, since gammas give only differences.
	 */
	public void checkTerminalLevels() {
		int n = levelWrapsV.size();
		// Union-find over level indices; low holds each group's lowest-energy level.
		int[] root = new int[n], low = new int[n];
		boolean[] linked = new boolean[n], anchored = new boolean[n];
		for (int i = 0; i < n; i++) {
			root[i] = i;
			low[i] = -1;
		}
		for (GammaWrapGTOL g : fitGammasV()) {
			int a = find(root, g.getGamma().ILI()), b = find(root, g.getGamma().FLI());
			root[a] = b;
			linked[g.getGamma().ILI()] = linked[g.getGamma().FLI()] = true;
		}
		for (int i = 0; i < n; i++) {
			LevelWrapGTOL l = levelWrapsV.get(i);
			int r = find(root, i);
			l.fixed |= !linked[i];
			anchored[r] |= l.fixed;
			// On equal energies the first index stays.
			if (low[r] < 0 || l.e < levelWrapsV.get(low[r]).e)
				low[r] = i;
		}
		// Only roots have low set. Levels at 100, 250 and 400 keV linked only to each other get
		// 100 fixed.
		for (int r = 0; r < n; r++)
			if (low[r] >= 0 && !anchored[r])
				levelWrapsV.get(low[r]).fixed = true;
	}

	private static int find(int[] root, int i) {
		while (root[i] != i)
			i = root[i] = root[root[i]];
		return i;
	}
}
