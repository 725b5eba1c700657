/*
 * Builds a window of six number spinners and one check box over static fields of RADControl. Each
 * spinner starts from its field's value, and on every change set copies the spinner's integer back
 * into that field and prints a line through the main window's run object. The spinner index ties
 * together the label in NAMES, the start and minimum arrays in the constructor and the switch case
 * in set, so all four must keep the same order.
 */
package belrifen.ui;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import belrifen.decay.RADControl;

/**
 * The RADControl settings that the main window has no control for. Like the main window's controls,
 * each writes its RADControl field at once; the change is noted in the main window's messages.
 */
public class MoreSettingFrame extends JFrame {
  private static final long serialVersionUID = 1L;

  /**
   * Labels in spinner order; a label's index is also its case number in set and its position in
   * the constructor's value and minimum arrays.
   */
  static final String[] NAMES = { "max order of unique forbidden shapes", "max number of bins of continua",
      "B-/B+ continua: starting bin size (keV)", "B-/B+ continua: bin-size multiplier",
      "IB continua: starting bin size (keV)", "IB continua: bin-size multiplier" };
  final JSpinner[] spinners = new JSpinner[NAMES.length];
  final JCheckBox ratioCheckBox = new JCheckBox("list B+/EC ratio (calculated)");
  private final MasterFrame master;

  public MoreSettingFrame(MasterFrame master) {
    this.master = master;
    setTitle("More settings");
    // Start values are read only once, when the frame is built, so the spinners do not follow
    // later changes to RADControl made elsewhere.
    int[] v = { RADControl.maxNUnique, RADControl.MAX_NGRID, RADControl.EB_GRID_STEP0,
        RADControl.EB_GRID_STEP_MULTIPLIER, RADControl.EIB_GRID_STEP0, RADControl.EIB_GRID_STEP_MULTIPLIER };
    // the smallest values Main accepts: 30 bins at least, positive steps and multipliers
    int[] min = { 0, 30, 1, 1, 1, 1 };
    JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
    panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    for (int i = 0; i < NAMES.length; i++) {
      final int k = i;
      // Every spinner steps by 1 and stops at 100000; a start value below its minimum or above
      // 100000 makes SpinnerNumberModel throw IllegalArgumentException.
      spinners[i] = new JSpinner(new SpinnerNumberModel(v[i], min[i], 100000, 1));
      // k is a final copy of i, because the lambda cannot capture the changing loop variable; each
      // listener thus sets its own field.
      spinners[i].addChangeListener(e -> set(k));
      panel.add(new JLabel(NAMES[i]));
      panel.add(spinners[i]);
    }
    ratioCheckBox.setSelected(RADControl.listBetaToECRatio);
    ratioCheckBox.setToolTipText("list f(B+)/f(EC) of each EC+B+ branch in the report");
    // The check box writes its field directly, with no line printed in the main window.
    ratioCheckBox.addItemListener(e -> RADControl.listBetaToECRatio = ratioCheckBox.isSelected());
    panel.add(ratioCheckBox);
    getContentPane().add(panel);
    pack();
  }

  private void set(int i) {
    // The model was built from int values, so getValue returns an Integer and the cast holds.
    int n = (Integer) spinners[i].getValue();
    switch (i) {
      case 0: RADControl.maxNUnique = n; break;
      case 1: RADControl.MAX_NGRID = n; break;
      case 2: RADControl.EB_GRID_STEP0 = n; break;
      case 3: RADControl.EB_GRID_STEP_MULTIPLIER = n; break;
      case 4: RADControl.EIB_GRID_STEP0 = n; break;
      // Index 5, and any other index, lands here.
      default: RADControl.EIB_GRID_STEP_MULTIPLIER = n;
    }
    master.run.printMessage(" ** " + NAMES[i] + " is set to be " + n + " **");
  }
}
