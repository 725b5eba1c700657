/*
 * Reads one branch from text fields, turns them into value-uncertainty pairs with BelriFen
 * helpers, and shows log f and log ft in a label when Calculate is pressed. calculate parses Z
 * first, takes the energy from Q less the level energy when Q is given and otherwise from the
 * endpoint field, then converts the half-life and the intensity times branching ratio and hands
 * all of it to BelriFen.logft. massOf supplies a mass number from Z alone.
 */
package belrifen.ui;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import belrifen.decay.BelriFen;

/**
 * log ft of a single branch through the engine's f: beta-, or EC+B+ (f = f(EC) + f(B+) with the
 * total EC+B+ intensity). Values may carry an ENSDF-style uncertainty, e.g. "317.9 1".
 */
public class SimpleLogftCalculatorFrame extends JFrame {
  private static final long serialVersionUID = 1L;

  final JComboBox<String> typeBox = new JComboBox<String>(new String[] { "B-", "B+", "EC" });
  final JTextField zField = new JTextField(), e0Field = new JTextField(), qField = new JTextField(),
      levelField = new JTextField(), t12Field = new JTextField(), brField = new JTextField("1.0"),
      iField = new JTextField("100");
  final JLabel resultLabel = new JLabel(" ");

  public SimpleLogftCalculatorFrame() {
    setTitle("Calculate a single logft");
    String[] labels = { "decay type", "Z of parent", "endpoint energy (keV; EC: decay energy)", "or Q (keV)",
        "and level energy (keV)", "T1/2 of parent (e.g. 5.2714 Y 5)", "branching ratio of this decay mode",
        "%I of branch (per 100 decays of this mode)" };
    // Must follow the order of labels: label i sits beside fields[i] in the two-column grid.
    JComponent[] fields = { typeBox, zField, e0Field, qField, levelField, t12Field, brField, iField };
    JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
    panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    for (int i = 0; i < labels.length; i++) {
      panel.add(new JLabel(labels[i]));
      panel.add(fields[i]);
    }
    JButton button = new JButton("Calculate");
    button.addActionListener(e -> calculate());
    panel.add(button);
    panel.add(resultLabel);
    getContentPane().add(panel);
    pack();
  }

  void calculate() {
    int z;
    try {
      z = Integer.parseInt(zField.getText().trim());
    } catch (NumberFormatException ex) {
      resultLabel.setText("Error: Z must be an integer");
      return;
    }
    // Index 0 is B-, 1 is B+ and 2 is EC; only B- goes to the engine as 'B', while B+ and EC both
    // go as 'E'.
    int type = typeBox.getSelectedIndex();
    // Q wins over the endpoint field: Q 1000 1 with level 200 1 gives 800 with uncertainty
    // hypot(1,1), about 1.41, and a blank level field leaves Q as it is. Only without Q is the
    // endpoint read, and for B+ it is raised by 2*ME.
    double[] e = value(qField);
    if (e != null) {
      double[] el = value(levelField);
      if (el != null)
        e = new double[] { e[0] - el[0], Math.hypot(e[1], el[1]) };
    } else if ((e = value(e0Field)) != null && type == 1)
      e[0] += 2 * BelriFen.ME;
    // "5.2714 Y 5" splits into three words: the first two joined give value and unit for t12, and
    // the third is the uncertainty. Fewer than two words leave t12 null.
    String[] w = t12Field.getText().trim().split("\\s+");
    double[] t12 = w.length < 2 ? null : BelriFen.t12(w[0] + " " + w[1], w.length > 2 ? w[2] : "");
    double[] lft = BelriFen.logft(type == 0 ? 'B' : 'E', z, massOf(z), e, 0, t12,
        BelriFen.mul(value(iField), value(brField)));
    // A null from logft, whatever input is missing, gets one generic error; otherwise log f is
    // recomputed from e[0] and shown before the formatted log ft.
    if (lft == null)
      resultLabel.setText("Error: missing or wrong input");
    else
      resultLabel.setText(String.format("log f=%.3f  log ft=", Math.log10(BelriFen.f(type == 0 ? 'B' : 'E', z,
          massOf(z), e[0], 0))) + BelriFen.fmt(lft));
  }

  /** "value [uncertainty]" of a field, null when empty or not a number */
  private static double[] value(JTextField field) {
    // The appended space makes the two-way split give the value as the first word and the rest as
    // the uncertainty: "317.9 1" gives {"317.9", "1 "}.
    String[] w = (field.getText().trim() + " ").split("\\s+", 2);
    return BelriFen.v(w[0], w.length > 1 ? w[1] : "");
  }

  /** mass number on the line of stability, Z = A/(1.98+0.0155 A^(2/3)), for the nuclear radius */
  static int massOf(int z) {
    // Starts from A = 2Z and applies A = Z(1.98+0.0155 A^(2/3)) six times. For Z = 20 the start 40
    // gives 20*(1.98+0.0155*11.70), about 43.2, and the next steps settle near 43.4.
    double a = 2 * z;
    for (int i = 0; i < 6; i++)
      a = z * (1.98 + 0.0155 * Math.pow(a, 2.0 / 3));
    // Rounded to the nearest integer, so Z = 20 gives 43; Z = 0 stays 0 through every step.
    return (int) Math.round(a);
  }
}
