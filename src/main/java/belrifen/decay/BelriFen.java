package belrifen.decay;

import ensdfparser.calc.UncertaintyParser;
import ensdfparser.calc.XDX;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Record;
import ensdfparser.ensdf.XDX2SDS;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.DoubleUnaryOperator;

import belrifen.main.Setup;

/**
 * The RadiationReport engine: holds the loaded decay datasets and writes, per dataset (or per parent
 * when merging), the report of gammas, conversion electrons, beta-, beta+/EC and alpha branches with
 * mean beta energies, log ft values, beta continua and internal bremsstrahlung. Values are pairs
 * {x, dx}; energies are in keV and half-lives in seconds. X-rays and Auger electrons are not computed:
 * no atomic data ships with the program.
 */
public class BelriFen {
  /**
   * Electron rest energy in keV. The physics code divides by it to work in units of mc^2.
   */
  public static final double ME = 510.99895;
  static final double FINE_STRUCTURE = 1 / 137.035999;
  /**
   * UNITS and SECONDS run in parallel: UNITS[i] converts with SECONDS[i], so both must keep the
   * same order and length.
   */
  private static final String[] UNITS = { "Y", "D", "H", "M", "S", "MS", "US", "NS", "PS", "FS" };
  private static final double[] SECONDS = { 31556926, 86400, 3600, 60, 1, 1e-3, 1e-6, 1e-9, 1e-12, 1e-15 };

  private final Vector<DS> datasets = new Vector<DS>();
  /**
   * Both stay false until the reset methods copy RADControl.resetQueRI. intensity() reads them for
   * each record.
   */
  private boolean queGammaReset = false, queDecayReset = false;
  /**
   * Printed only in the report header.
   */
  private int nFiles = 1;

  /** A primary record; lev is the L record it follows (null before the first level). */
  static class Rec extends Record {
    final char type;
    final Rec lev;

    Rec(String line, Rec lev) {
      super(line);
      // load() builds a Rec only when padded columns 6-8 end in P, N, L, G, B, E or A, so the line
      // reaches column 8 and charAt(7) exists.
      this.type = line.charAt(7);
      this.lev = lev;
    }

    String s(int a, int b) {
      return f(a, b);
    }
  }

  /** A decay dataset: its P, N and PN records, the gammas and the B, E, A records. */
  static class DS {
    String dsid, nucid;
    int z, a;
    Rec p, n, pn;
    /**
     * Gammas and decay records keep file order, and each one keeps the L record it follows.
     */
    final Vector<Rec> gams = new Vector<Rec>(), decs = new Vector<Rec>();
    // set by numbers()
    double[] ep, q, t12, br, gN, bN;
  }

  /** The results for one B or E record. */
  static class Branch {
    /**
     * e is the decay energy and e0 the endpoint. ib, ie and it are per 100 parent decays. ratio is
     * f(B+)/f(EC), and 0 when it is not computed.
     */
    double[] e, e0, mean, ib, ie, it, lft;
    double ratio;
    Spec spec;
  }

  public void clear() {
    datasets.clear();
  }

  public void setNFiles(int n) {
    nFiles = n;
  }

  /** Keeps the decay datasets of data and returns a message naming each dataset kept or skipped. */
  public String load(MassChain data) {
    String msg = "";
    for (int i = 0; i < data.nENSDF(); i++) {
      ENSDF ens = data.getENSDF(i);
      // Only datasets whose DSID contains " DECAY" are kept. Every other dataset is named in the
      // message as skipped.
      if (!ens.DSId0().contains(" DECAY")) {
        msg += "  Skipped (not a decay dataset): " + ens.DSId0() + "\n";
        continue;
      }
      DS d = new DS();
      d.dsid = ens.DSId0();
      d.nucid = ens.nucleus().nameENSDF();
      d.z = ens.nucleus().Z();
      d.a = ens.nucleus().A();
      Rec lev = null;
      for (String l : ens.lines()) {
        // The line is padded to 80 first, so substring(5, 8) cannot throw on a short line.
        String t = Str.fixLineLength(l, 80).substring(5, 8);
        // Only the first P record is kept. A later N or PN record replaces an earlier one.
        if (t.equals("  P") && d.p == null)
          d.p = new Rec(l, null);
        else if (t.equals("  N"))
          d.n = new Rec(l, null);
        else if (t.equals(" PN"))
          d.pn = new Rec(l, null);
        else if (t.equals("  L"))
          lev = new Rec(l, null);
        else if (t.equals("  G"))
          d.gams.add(new Rec(l, lev));
        else if (t.equals("  B") || t.equals("  E") || t.equals("  A"))
          d.decs.add(new Rec(l, lev));
      }
      datasets.add(d);
      msg += "  Loaded decay dataset: " + d.dsid + "\n";
    }
    return msg;
  }

  public Vector<String> dsids() {
    Vector<String> v = new Vector<String>();
    for (DS d : datasets)
      v.add(d.dsid);
    return v;
  }

  /** Applies RADControl.resetQueRI to the intensities of the "?" gammas. */
  public void resetQueGammaIntensity() {
    queGammaReset = RADControl.resetQueRI;
  }

  /** Applies RADControl.resetQueRI to the intensities of the "?" B, E and A records. */
  public void resetQueDecayIntensity() {
    queDecayReset = RADControl.resetQueRI;
  }

  /** Writes the reports into Setup.outdir and returns their paths. */
  public Vector<String> runBelriFen() throws Exception {
    LinkedHashMap<String, List<DS>> groups = new LinkedHashMap<String, List<DS>>();
    for (int i = 0; i < datasets.size(); i++) {
      DS d = datasets.get(i);
      // When merging, datasets with the same parent nucid and parent level energy share a key.
      // Otherwise "#"+i keeps each dataset on its own. LinkedHashMap keeps first-seen order, so
      // reports are numbered in load order.
      String key = RADControl.mergeSameParentDecays && d.p != null ? d.p.s(1, 5) + "@" + d.p.s(10, 19) : "#" + i;
      groups.computeIfAbsent(key, k -> new ArrayList<DS>()).add(d);
    }
    Vector<String> paths = new Vector<String>();
    for (List<DS> g : groups.values()) {
      // A file with the same name in Setup.outdir is overwritten, because PrintWriter truncates
      // it.
      File f = new File(Setup.outdir, reportName(paths.size() + 1));
      try (PrintWriter out = new PrintWriter(f)) {
        out.print(report(g));
      }
      paths.add(f.getAbsolutePath());
    }
    return paths;
  }

  /** the fixed name of the k-th report, which the toolkit lists: RadiationReport.rpt, then RadiationReport_2.rpt, ... */
  public static String reportName(int k) {
    // k=1 gives RadiationReport.rpt and k=2 gives RadiationReport_2.rpt.
    return "RadiationReport" + (k == 1 ? "" : "_" + k) + ".rpt";
  }

  /** The report of the datasets of one group. */
  String report(List<DS> group) {
    StringBuilder head = new StringBuilder(RADControl.title + "\nRadiations per 100 decays of the parent; input files: "
        + nFiles + "\n");
    StringBuilder gam = new StringBuilder(), ce = new StringBuilder(), bm = new StringBuilder(), bp = new StringBuilder(),
        al = new StringBuilder(), cont = new StringBuilder();
    // Rows of every dataset in a group are collected into the same sections, so a merged report
    // has one table per radiation type.
    for (DS d : group) {
      // numbers() must run before any gN, bN or br is used, and before branch().
      numbers(d);
      head.append("\nDataset: " + d.nucid + ": " + d.dsid + "\n");
      if (d.p != null)
        head.append(RADControl.indent + "Parent " + d.p.s(1, 5) + ": E=" + d.p.s(10, 19) + " " + d.p.s(20, 21) + "  J="
            + d.p.s(22, 39) + "  T1/2=" + d.p.s(40, 49) + " " + d.p.s(50, 55) + "  Q=" + d.p.s(65, 74) + " "
            + d.p.s(75, 76) + "\n");
      head.append(RADControl.indent + "%Ig=RI*" + fmt(d.gN) + ", %Ib=IB*" + fmt(d.bN) + ", %Ia=IA*" + fmt(d.br)
          + (d.pn != null ? " (PN record)" : "") + "\n");
      for (Rec r : d.gams) {
        // %Ig = RI * gN. For example, RI=50 with NR*BR=0.8 gives 40.
        double[] ig = mul(intensity(r, 22, 29, 30, 31), d.gN);
        if (RADControl.isSuppress(r) || omitted(ig))
          continue;
        String e = (r.s(10, 19) + " " + r.s(20, 21)).trim();
        gam.append(row(e, fmt(ig)));
        double[] cc = v(r.s(56, 62), r.s(63, 64));
        // A CC with no DCC takes the theory fraction. With theoryDCC=0.014 (shown as 1.4%),
        // CC=0.020 gets DCC 0.00028.
        if (cc != null && r.s(63, 64).isEmpty())
          cc[1] = RADControl.theoryDCC * cc[0];
        // mul returns null when either factor is null, so a gamma without CC adds no
        // conversion-electron row.
        double[] ice = mul(ig, cc);
        if (ice != null && ice[0] > 0 && !omitted(ice))
          ce.append(row(e, fmt(cc), fmt(ice)));
      }
      for (Rec r : d.decs) {
        if (RADControl.isSuppress(r))
          continue;
        String lev = r.lev == null ? "" : r.lev.s(10, 19);
        if (r.type == 'A') {
          // Alpha intensities are scaled by the N-record BR only, not by NB or a PN record.
          double[] ia = mul(intensity(r, 22, 29, 30, 31), d.br);
          if (!omitted(ia))
            al.append(row((r.s(10, 19) + " " + r.s(20, 21)).trim(), fmt(ia), lev));
          continue;
        }
        Branch b = branch(d, r);
        // weakE is always true for B records, so a beta- branch is dropped only when %Ib is
        // omitted. An E record stays if either %Ib+ or %Iec remains.
        boolean weakB = omitted(b.ib), weakE = r.type == 'B' || omitted(b.ie);
        if (weakB && weakE)
          continue;
        // A zero uncertainty makes fmt print the value alone, without an uncertainty.
        String lft = b.lft == null ? "" : fmt(RADControl.suppressLogftUncertainty ? new double[] { b.lft[0], 0 } : b.lft);
        if (r.type == 'B')
          bm.append(row(lev, fmt(b.e0), fmt(b.mean), fmt(b.ib), lft, r.s(78, 79)));
        else
          bp.append(row(lev, weakB ? "" : fmt(b.e0), weakB ? "" : fmt(b.mean), weakB ? "" : fmt(b.ib),
              weakE ? "" : fmt(b.ie), lft, RADControl.listBetaToECRatio && b.ratio > 0 ? String.format("%.4g", b.ratio) : ""));
        // A spectrum exists only for a positive endpoint. When weakB is false, b.ib is non-null.
        if (!weakB && b.spec != null)
          cont.append(continua((r.type == 'B' ? "Beta-" : "Beta+") + " to level " + lev + " (E0=" + fmt(b.e0) + " keV)",
              b.spec, b.ib[0]));
      }
    }
    // section() drops empty tables. The continua follow all tables.
    return head + settings()
        + section("Gamma rays", gam, "E(keV)", "%Ig")
        + section("Conversion electrons (all shells, %Ice=%Ig*CC)", ce, "E(gamma)", "CC", "%Ice")
        + section("Beta- branches", bm, "E(level)", "E0(keV)", "<E>(keV)", "%Ib", "log ft", "UN")
        + section("Beta+ and EC branches", bp, "E(level)", "E0(B+)", "<E>(B+)", "%Ib+", "%Iec", "log ft",
            RADControl.listBetaToECRatio ? "Ib+/Iec" : "")
        + section("Alpha", al, "E(keV)", "%Ia", "E(level)") + cont
        + "\nX-rays and Auger electrons are not computed: no atomic data ships with the program.\n";
  }

  private static String settings() {
    String s = "\nSettings: uncertainty rounding limit=" + RADControl.errorLimit + "; theory DCC="
        + Str.removeEndZeros(String.format("%.3f", RADControl.theoryDCC * 100)) + "% (" + RADControl.theoryDCCType + ")";
    if (RADControl.omitWeakRadiation)
      s += "; omitted: %I<" + RADControl.MIN_RI;
    if (RADControl.surppessAssumedRadiation)
      s += "; \"S\" records omitted";
    if (RADControl.surppessQueRadiation)
      s += "; \"?\" records omitted";
    else if (RADControl.hasResetQueRI)
      s += "; \"?\" intensities x(dx) reset to (x+dx)/2((x+dx)/2)";
    return s + "\n";
  }

  /** P and N record numbers: parent level, Q, T1/2 and the normalizations of gammas and B/E records. */
  private static void numbers(DS d) {
    double[] one = { 1, 0 };
    // A blank parent level energy counts as 0, so ep is non-null whenever p is. branch() relies on
    // this when q is set.
    d.ep = d.p == null ? null : or(v(d.p.s(10, 19), d.p.s(20, 21)), new double[] { 0, 0 });
    d.q = d.p == null ? null : v(d.p.s(65, 74), d.p.s(75, 76));
    d.t12 = d.p == null ? null : t12(d.p.s(40, 49), d.p.s(50, 55));
    // Each N-record factor falls back to 1 when its field is not numeric.
    double[] nr = d.n == null ? one : or(v(d.n.s(10, 19), d.n.s(20, 21)), one);
    d.br = d.n == null ? one : or(v(d.n.s(32, 39), d.n.s(40, 41)), one);
    double[] nb = d.n == null ? one : or(v(d.n.s(42, 49), d.n.s(50, 55)), one);
    // A PN record's values replace the products NR*BR and NB*BR, together with their
    // uncertainties.
    d.gN = or(d.pn == null ? null : v(d.pn.s(10, 19), d.pn.s(20, 21)), mul(nr, d.br));
    d.bN = or(d.pn == null ? null : v(d.pn.s(42, 49), d.pn.s(50, 55)), mul(nb, d.br));
  }

  /**
   * E0, mean energy, %I (per 100 parent decays) and log ft of a B or E record. The decay energy is
   * Q + E(parent level) - E(daughter level) with the uncertainty of Q (else the record's E, for E
   * records plus 2mc^2). With only TI on an E record, TI is split by the computed f(B+) and f(EC);
   * with only IB, IE = IB*f(EC)/f(B+).
   */
  private Branch branch(DS d, Rec r) {
    Branch b = new Branch();
    boolean ec = r.type == 'E';
    double[] el = r.lev == null ? null : v(r.lev.s(10, 19), r.lev.s(20, 21));
    // With Q and a daughter level, e = Q + E(parent) - E(level), carrying Q's uncertainty only.
    // For example, Q=1000, parent level 0 and level 300 give e=700.
    if (d.q != null && el != null)
      b.e = new double[] { d.q[0] + d.ep[0] - el[0], d.q[1] };
    else if ((b.e = v(r.s(10, 19), r.s(20, 21))) != null && ec)
      b.e[0] += 2 * ME;
    String un = r.s(78, 79);
    // Only "nU" with n <= maxNUnique is treated as unique. Blank, forbidden or larger orders use
    // the allowed shape (nu=0).
    int nu = un.matches("\\dU") && un.charAt(0) - '0' <= RADControl.maxNUnique ? un.charAt(0) - '0' : 0;
    // zp is the parent charge. z is the daughter charge, negated for B+ as Spec expects.
    int zp = ec ? d.z + 1 : d.z - 1, z = ec ? -d.z : d.z;
    // The B+ endpoint is the decay energy minus 2mc^2 (1021.998 keV). For e=700 it is negative, so
    // no spectrum is built and only EC remains.
    b.e0 = b.e == null ? null : new double[] { b.e[0] - (ec ? 2 * ME : 0), b.e[1] };
    if (b.e0 != null && b.e0[0] > 0) {
      b.spec = new Spec(z, d.a, b.e0[0], nu);
      // The mean energy is recomputed at e0±de to get its uncertainty.
      b.mean = pm(x -> new Spec(z, d.a, x, nu).mean(), b.e0);
    }
    // ti starts as ib, so for B records the total is %Ib.
    double[] ib = intensity(r, 22, 29, 30, 31), ie = ec ? intensity(r, 32, 39, 40, 41) : null, ti = ib;
    if (ec && b.e != null) {
      // With no B+ spectrum fb is 0, so a TI split gives everything to EC.
      double fb = b.spec == null ? 0 : b.spec.f(), fe = fEC(zp, b.e[0], nu);
      b.ratio = fe > 0 ? fb / fe : 0;
      ti = intensity(r, 65, 74, 75, 76);
      // TI is split by f. For example, fb=1, fe=3 and TI=40 give IB=10 and IE=30.
      if (ib == null && ie == null && ti != null && fb + fe > 0) {
        ib = new double[] { ti[0] * fb / (fb + fe), ti[1] * fb / (fb + fe) };
        ie = new double[] { ti[0] * fe / (fb + fe), ti[1] * fe / (fb + fe) };
      } else if (ti == null && ie == null && ib != null && fb > 0) {
        ie = new double[] { ib[0] * fe / fb, ib[1] * fe / fb };
        ti = new double[] { ib[0] + ie[0], ib[1] + ie[1] };
      } else if (ti == null)
        ti = ib == null ? ie : ie == null ? ib : new double[] { ib[0] + ie[0], Math.hypot(ib[1], ie[1]) };
    }
    // Null intensities stay null after normalization.
    b.ib = mul(ib, d.bN);
    b.ie = mul(ie, d.bN);
    b.it = mul(ti, d.bN);
    // log ft uses the total intensity of the branch.
    b.lft = logft(r.type, zp, d.a, b.e, nu, d.t12, b.it);
    return b;
  }

  /** log ft of each B and E record of dataset i, beside the LOGFT the record gives. */
  public String logftTable(int i) {
    DS d = datasets.get(i);
    // Recomputed here because the table can be asked for without running a report.
    numbers(d);
    StringBuilder s = new StringBuilder();
    for (Rec r : d.decs)
      if (r.type != 'A') {
        Branch b = branch(d, r);
        s.append(row(r.type == 'B' ? "B-" : "EC+B+", r.lev == null ? "" : r.lev.s(10, 19), fmt(b.e), fmt(b.it),
            fmt(b.lft), (r.s(42, 49) + " " + r.s(50, 55)).trim()));
      }
    if (s.length() == 0)
      return "No B or E records in " + d.dsid + "\n";
    return d.dsid + "  (T1/2=" + (d.p == null ? "" : d.p.s(40, 49) + " " + d.p.s(50, 55)) + ")\n"
        + row("type", "E(level)", "E(decay)", "%I", "log ft", "LOGFT given") + s;
  }

  private String continua(String title, Spec sp, double pct) {
    String s = "";
    if (RADControl.calculateContinua) {
      double[] g = grid(RADControl.EB_GRID_STEP0, RADControl.EB_GRID_STEP_MULTIPLIER, sp.e0);
      double f = sp.f();
      s += "\n" + title + ": continuum\n" + row("E1-E2(keV)", "%I");
      for (int i = 0; i + 1 < g.length; i++)
        s += row(num(g[i]) + "-" + num(g[i + 1]), String.format("%.4g", pct * sp.sum(g[i], g[i + 1], 0) / f));
    }
    if (RADControl.calculateBremsstrahlung) {
      double[] g = grid(RADControl.EIB_GRID_STEP0, RADControl.EIB_GRID_STEP_MULTIPLIER, sp.e0);
      s += "\n" + title + ": internal bremsstrahlung\n" + row("Eg1-Eg2(keV)", "photons/100 decays");
      // The bin that starts at 0 keV is not listed for internal bremsstrahlung.
      for (int i = 1; i + 1 < g.length; i++)
        s += row(num(g[i]) + "-" + num(g[i + 1]), String.format("%.4g", pct * sp.ib(g[i], g[i + 1])));
    }
    return s;
  }

  /**
   * Bin edges (keV) from 0 up to emax: steps of step0, the step multiplied by mult whenever an edge
   * reaches step*mult; at most RADControl.MAX_NGRID bins, the last one ending at emax.
   */
  static double[] grid(int step0, int mult, double emax) {
    // Example: step0=2, mult=10, emax=100 gives edges 0,2,...,20, then 40,60,80,100. The step
    // becomes 20 once an edge reaches 20. When emax <= step0 only {0, emax} is returned.
    List<Double> g = new ArrayList<Double>(Arrays.asList(0.0));
    double s = step0, e = 0;
    // The size test runs first, so e is not advanced once MAX_NGRID edges exist.
    while (g.size() < RADControl.MAX_NGRID && (e += s) < emax) {
      g.add(e);
      if (e >= s * mult)
        s *= mult;
    }
    g.add(emax);
    return g.stream().mapToDouble(Double::doubleValue).toArray();
  }

  private static String section(String title, StringBuilder rows, String... cols) {
    return rows.length() == 0 ? "" : "\n" + title + "\n" + row(cols) + rows;
  }

  private static String row(String... cols) {
    String s = RADControl.indent;
    for (String c : cols)
      s += String.format("%-16s", c);
    // A row of blanks becomes "", so section() sees it as empty. Trailing blanks are cut.
    return s.trim().isEmpty() ? "" : s.replaceAll("\\s+$", "") + "\n";
  }

  private static String num(double x) {
    return Str.removeEndZeros(String.format("%.1f", x));
  }

  private static boolean omitted(double[] v) {
    // A null intensity counts as omitted, so records without an intensity are never printed.
    return v == null || RADControl.omitWeakRadiation && v[0] < RADControl.MIN_RI;
  }

  /** The intensity in the given columns; that of a "?" record x(dx) becomes (x+dx)/2((x+dx)/2) when reset. */
  private double[] intensity(Rec r, int a, int b, int c, int d) {
    double[] x = v(r.s(a, b), r.s(c, d));
    // Example: 10(2) becomes 6(6).
    if (x != null && r.q().equals("?") && (r.type == 'G' ? queGammaReset : queDecayReset))
      x[0] = x[1] = (x[0] + x[1]) / 2;
    return x;
  }

  // ---- numbers ----

  /** An ENSDF value and uncertainty as {x, dx}; LT, GT, AP, CA, SY through UncertaintyParser (a limit as the middle of its range); null when s is not a number. */
  public static double[] v(String s, String ds) {
    if (!Str.isNumeric(s))
      return null;
    XDX x = new UncertaintyParser.UncParser().get(s.trim(), ds.trim());
    // An asymmetric range moves x to its middle. For example, x=10, dxu=3, dxl=1 gives {11, 2},
    // while a symmetric dx leaves x unchanged.
    return new double[] { x.x + (x.dxu - x.dxl) / 2, (x.dxu + x.dxl) / 2 };
  }

  /** A half-life "5.2714 Y" with its uncertainty, in seconds; null when not a time. */
  public static double[] t12(String t, String dt) {
    String[] w = t.trim().split("\\s+");
    // Only "value unit" with a listed unit converts. Anything else gives null, and then there is
    // no log ft.
    int i = w.length == 2 ? Arrays.asList(UNITS).indexOf(w[1].toUpperCase()) : -1;
    double[] x = i < 0 ? null : v(w[0], dt);
    return x == null ? null : new double[] { x[0] * SECONDS[i], x[1] * SECONDS[i] };
  }

  static double[] or(double[] a, double[] b) {
    return a != null ? a : b;
  }

  public static double[] mul(double[] a, double[] b) {
    if (a == null || b == null)
      return null;
    double x = a[0] * b[0];
    // Relative uncertainties add in quadrature. For example, {2,0.2}*{3,0.3} gives {6, 0.85}.
    return new double[] { x, Math.hypot(a[1] * b[0], b[1] * a[0]) };
  }

  /** x rounded with its uncertainty at RADControl.errorLimit ("99.88 3"); 4 significant digits without one. */
  public static String fmt(double[] v) {
    if (v == null)
      return "";
    // A zero uncertainty is passed as -1.
    XDX2SDS x = new XDX2SDS(v[0], v[1] > 0 ? v[1] : -1, RADControl.errorLimit);
    return (x.s() + " " + x.ds()).trim();
  }

  /** {g(e), |g(e+de)-g(e-de)|/2} */
  private static double[] pm(DoubleUnaryOperator g, double[] e) {
    // Central difference. It is 0 when de is 0 or not below e, so g is never evaluated at a
    // nonpositive energy.
    double d = e[1] > 0 && e[0] > e[1] ? Math.abs(g.applyAsDouble(e[0] + e[1]) - g.applyAsDouble(e[0] - e[1])) / 2 : 0;
    return new double[] { g.applyAsDouble(e[0]), d };
  }

  // ---- physics (units of mc^2 inside) ----

  /**
   * f of a branch: type 'B' (beta-, e = endpoint energy) or 'E' (EC+B+, e = decay energy
   * Q+E(parent)-E(level), f = f(EC) + f(B+)), parent charge zp, mass a, unique order nu (0: allowed).
   */
  public static double f(char type, int zp, int a, double e, int nu) {
    // zp+1 is the beta- daughter charge.
    if (type == 'B')
      return new Spec(zp + 1, a, e, nu).f();
    // The B+ part counts only above 2mc^2. Its daughter charge is zp-1, passed negated as 1-zp.
    return fEC(zp, e, nu) + (e > 2 * ME ? new Spec(1 - zp, a, e - 2 * ME, nu).f() : 0);
  }

  /** {log ft, dlog ft} from the decay energy e, the parent half-life t12 (s) and %I per 100 parent decays. */
  public static double[] logft(char type, int zp, int a, double[] e, int nu, double[] t12, double[] pct) {
    if (e == null || t12 == null || pct == null || pct[0] <= 0 || e[0] <= 0)
      return null;
    double[] f = pm(x -> f(type, zp, a, x, nu), e);
    if (f[0] <= 0)
      return null;
    double r = Math.sqrt(Math.pow(f[1] / f[0], 2) + Math.pow(t12[1] / t12[0], 2) + Math.pow(pct[1] / pct[0], 2));
    // log ft = log10(f * T1/2 * 100 / %I). For example, f=10, T=100 s and %I=10 give 4. dlog ft =
    // relative uncertainty / ln 10.
    return new double[] { Math.log10(f[0] * t12[0] * 100 / pct[0]), r / Math.log(10) };
  }

  /**
   * EC f from hydrogen-like K and L1 electron densities at the nucleus with Slater-screened charges
   * (Z-0.3 and Z-4.15), the L1 density 1/8 of the hydrogenic K one: f = 2pi*sum (aZ_x)^3/n^3 * q_x^2,
   * q_x = (e - B_x)/mc^2 with binding B_x = 13.6 eV*Z_x^2/n^2; times q_x^(2nu) for a unique order nu.
   */
  static double fEC(int zp, double e, int nu) {
    double f = 0;
    for (int n = 1; n <= 2; n++) {
      // For zp=20 in the K shell: zx=19.7, so the binding energy is about 5.28 keV.
      double zx = zp - (n == 1 ? 0.3 : 4.15), q = (e - 13.6057e-3 * zx * zx / (n * n)) / ME;
      // Shells with zx <= 0, or with e below binding, add nothing, so fEC can be 0.
      if (zx > 0 && q > 0)
        f += 2 * Math.PI * Math.pow(FINE_STRUCTURE * zx, 3) / (n * n * n) * Math.pow(q, 2 * nu + 2);
    }
    return f;
  }

  /**
   * A beta spectrum: daughter charge z (negative for B+), mass a, endpoint e0 (keV), shape of unique
   * order nu: N(W) = p W q^2 F0(z,W) C(W), with the relativistic point-nucleus Fermi function
   * F0 = 2(1+g)(2pR)^(2g-2) exp(pi*y) |Gamma(g+iy)|^2 / Gamma(2g+1)^2, g = sqrt(1-(aZ)^2), y = aZW/p,
   * R = 1.2 A^(1/3) fm, and C = (2nu+1)! sum_k=1..nu+1 L_k p^(2k-2) q^(2nu-2k+2) / ((2k-1)! (2nu-2k+3)!)
   * (1 when allowed; normalized as ENSDF's log f(nu)u t, q^2 + L_2 p^2 for 1U), L_k = F_k-1/F0 (k+g_k)/(k(1+g))
   * the point-nucleus Coulomb functions, g_k = sqrt(k^2-(aZ)^2),
   * F_k-1 = (k(2k-1)!!)^2 4^k (2pR)^(2g_k-2k) exp(pi*y) |Gamma(g_k+iy)|^2 / Gamma(2g_k+1)^2.
   */
  static class Spec {
    final int z, nu;
    final double a, e0, w0;

    Spec(int z, double a, double e0, int nu) {
      this.z = z;
      this.a = a;
      this.e0 = e0;
      this.nu = nu;
      // The total endpoint energy, in mc^2.
      w0 = 1 + e0 / ME;
    }

    double n(double w) {
      double p = Math.sqrt(w * w - 1), q = w0 - w, c = 0;
      // pr is the 2pR of the class comment, with R converted from fm into the same units as p.
      double az = FINE_STRUCTURE * z, g = Math.sqrt(1 - az * az), y = az * w / p, pr = 2 * p * 1.2 * Math.cbrt(a) / 386.15926796;
      for (int k = 1; k <= nu + 1; k++) {
        double gk = Math.sqrt(k * k - az * az), df = 1;
        // df = (2k-1)!!. For k=2 it is 3.
        for (int i = 2 * k - 1; i > 1; i -= 2)
          df *= i;
        // lambda=1 for k=1, so with nu=0 the sum gives C=1.
        double lambda = k == 1 ? 1 : Math.pow(k * df, 2) * Math.pow(4, k - 1) * Math.pow(pr, 2 * (gk - k - g + 1))
            * Math.exp(2 * (lnGamma(gk, y) - lnGamma(g, y) + lnGamma(1 + 2 * g, 0) - lnGamma(1 + 2 * gk, 0)))
            * (k + gk) / (k * (1 + g));
        c += lambda * Math.pow(p, 2 * k - 2) * Math.pow(q, 2 * (nu - k + 1)) * fact(2 * nu + 1)
            / (fact(2 * k - 1) * fact(2 * nu - 2 * k + 3));
      }
      // Exponentiating summed logs keeps the Gamma terms from overflowing.
      return p * w * q * q * c * 2 * (1 + g) * Math.pow(pr, 2 * g - 2)
          * Math.exp(Math.PI * y + 2 * lnGamma(g, y) - 2 * lnGamma(2 * g + 1, 0));
    }

    /** integral of N(W) (W-1)^pow dW over e1..e2 keV (midpoints, about 1 per 0.25 keV, 40..800) */
    double sum(double e1, double e2, int pow) {
      // For example, 100 keV gives 400 points. The count is clamped to 40..800.
      int m = (int) Math.min(800, Math.max(40, (e2 - e1) * 4));
      double h = (e2 - e1) / ME / m, s = 0;
      for (int i = 0; i < m; i++) {
        // Midpoints keep w > 1, so p > 0 and y stays finite.
        double w = 1 + e1 / ME + (i + 0.5) * h;
        s += n(w) * Math.pow(w - 1, pow) * h;
      }
      return s;
    }

    double f() {
      return sum(0, e0, 0);
    }

    double mean() {
      // pow=1 weights by W-1, giving the mean kinetic energy in keV.
      return sum(0, e0, 1) / f() * ME;
    }

    /**
     * Internal-bremsstrahlung photons per beta with energies k1..k2 keV, from the
     * Knipp-Uhlenbeck-Bloch formula Phi(W,k) = a p'/(pi k p) [(W^2+W'^2)/(W p') ln(W'+p') - 2],
     * W' = W-k, averaged over the spectrum.
     */
    double ib(double k1, double k2) {
      int m = 400, nk = 8;
      // 400 electron steps × 8 photon steps, whatever the bin width.
      double h = (w0 - 1) / m, dk = (k2 - k1) / ME / nk, s = 0, tot = 0;
      double[] nw = new double[m];
      for (int j = 0; j < m; j++)
        tot += (nw[j] = n(1 + (j + 0.5) * h)) * h;
      for (int i = 0; i < nk; i++) {
        double k = k1 / ME + (i + 0.5) * dk;
        for (int j = 0; j < m; j++) {
          double w = 1 + (j + 0.5) * h, w1 = w - k;
          // A photon cannot take more than the electron's kinetic energy. Skipping w1 <= 1 also
          // avoids the square root of a negative number.
          if (w1 <= 1)
            continue;
          double p = Math.sqrt(w * w - 1), p1 = Math.sqrt(w1 * w1 - 1);
          s += nw[j] * h * dk * FINE_STRUCTURE * p1 / (Math.PI * k * p) * ((w * w + w1 * w1) / (w * p1) * Math.log(w1 + p1) - 2);
        }
      }
      // Dividing by the spectrum total gives photons per beta. The caller multiplies by %Ib.
      return s / tot;
    }
  }

  private static double fact(int n) {
    return n <= 1 ? 1 : n * fact(n - 1);
  }

  /** Re ln Gamma(x+iy) for x > 0: recurrence up to x >= 8, then the Stirling series. */
  static double lnGamma(double x, double y) {
    double s = 0;
    // Gamma(z+1) = z Gamma(z), so each step subtracts ln|z|. This needs x > 0 so that |z| > 0.
    for (; x < 8; x++)
      s -= 0.5 * Math.log(x * x + y * y);
    double r2 = x * x + y * y, re3 = (x * x * x - 3 * x * y * y) / (r2 * r2 * r2);
    double re5 = (Math.pow(x, 5) - 10 * Math.pow(x, 3) * y * y + 5 * x * Math.pow(y, 4)) / Math.pow(r2, 5);
    return s + (x - 0.5) * 0.5 * Math.log(r2) - y * Math.atan2(y, x) - x + 0.5 * Math.log(2 * Math.PI) + x / (12 * r2)
        - re3 / 360 + re5 / 1260;
  }
}
