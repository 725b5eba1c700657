/*
 * Shows one text field per non-numerical uncertainty kind, each starting from its static field in
 * UncertaintyParser, and copies the field's number back to that static on every edit. The document
 * listener calls set with the field's index, and set ignores text that is not a non-negative
 * number, so the static keeps its last valid value while the user types.
 */
package belrifen.ui;

import ensdfparser.calc.UncertaintyParser;
import ensdfparser.nds.util.Str;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The assumed uncertainties, in percent of the value, that UncertaintyParser gives the non-numerical
 * ENSDF uncertainties LT, GT, AP, CA and SY. A field writes its number as soon as it is a number >= 0;
 * parsers made afterwards use it.
 */
public class UncertaintySettingFrame extends JFrame {
  private static final long serialVersionUID = 1L;

  /**
   * Index i picks the label, the start value in the constructor and the case in set; the order
   * must stay the same in all three.
   */
  static final String[] LABELS = { "LT, LE (lower side)", "GT, GE (upper side)", "AP", "CA", "SY" };
  final JTextField[] fields = new JTextField[LABELS.length];

  public UncertaintySettingFrame() {
    setTitle("Assumed uncertainties (% of value)");
    double[] v = { UncertaintyParser.LT, UncertaintyParser.GT, UncertaintyParser.AP, UncertaintyParser.CA,
        UncertaintyParser.SY };
    JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
    panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    panel.setToolTipText("<HTML>a limit gets the uncertainty on its open side only:<br>"
        + "LT 10 with 100% covers 0 to 10</HTML>");
    for (int i = 0; i < LABELS.length; i++) {
      final int k = i;
      fields[i] = new JTextField(Str.removeEndZeros(v[i] + ""), 6);
      // Added after the initial text is set, so building the frame writes nothing. All three
      // events call set, so each insertion or deletion re-reads the whole field.
      fields[i].getDocument().addDocumentListener(new DocumentListener() {
        public void insertUpdate(DocumentEvent e) { set(k); }
        public void removeUpdate(DocumentEvent e) { set(k); }
        public void changedUpdate(DocumentEvent e) { set(k); }
      });
      panel.add(new JLabel(LABELS[i]));
      panel.add(fields[i]);
    }
    getContentPane().add(panel);
    pack();
  }

  private void set(int i) {
    String s = fields[i].getText().trim();
    // Text that fails the numeric test, or parses below zero, returns without any change; e.g.
    // "-5" is rejected by the second test.
    if (!Str.isNumeric(s) || Double.parseDouble(s) < 0)
      return;
    double d = Double.parseDouble(s);
    switch (i) {
      case 0: UncertaintyParser.LT = d; break;
      case 1: UncertaintyParser.GT = d; break;
      case 2: UncertaintyParser.AP = d; break;
      case 3: UncertaintyParser.CA = d; break;
      // Index 4, or any higher index, sets SY.
      default: UncertaintyParser.SY = d;
    }
  }
}
