/*
 * Lists the placed gammas of the first loaded dataset in a table with a tick column, beside four
 * exclusive mode buttons and sum options. The run's GABS object changes only when Apply is
 * pressed. updateTableModel reads GABS into the widgets, and apply writes the widgets back into
 * GABS. Table rows and the gammas vector are filled together, so row i always shows gammas.get(i),
 * which apply relies on to map ticks back to gammas. updateEnabled keeps the editable fields in
 * line with the chosen mode.
 */
package glsc.ui;

import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import glsc.base.EnsdfWrapGTOL;
import glsc.base.GABS;
import glsc.base.GammaWrapGTOL;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * GABS's normalization options for a single dataset: which gammas normalize (those to the g.s., the
 * selected ones, the selected ones of one cascade, or none with the input NR), sums of TI or RI, for
 * this decay branch or all, and the % the sum stands for.
 */
public class NormOptionsFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private final MasterFrame master;
	final JRadioButton gsButton = new JRadioButton("gammas to the g.s. and to levels without gammas (% in the main window)");
	final JRadioButton selButton = new JRadioButton("the gammas selected below, their sum in % =");
	final JRadioButton cascadeButton = new JRadioButton("the gammas selected below, all in one cascade (100% each)");
	final JRadioButton inputNRButton = new JRadioButton("none: use the input NR of the N record");
	final JCheckBox sumForTIBox = new JCheckBox("sum of TI (gamma+ce), else of RI");
	final JCheckBox sumForBranchBox = new JCheckBox("the % is per 100 decays through this branch, else through all");
	final JTextField sumField = new JTextField(6), dsumField = new JTextField(4);
	/**
	 * The tick column is typed Boolean so JTable draws it as a check box. It is the only editable
	 * column; the rest are display strings.
	 */
	final DefaultTableModel model = new DefaultTableModel(new String[] { "use", "E(level)", "E(gamma)", "RI", "TI", "E(final)" }, 0) {
		private static final long serialVersionUID = 1L;

		public Class<?> getColumnClass(int c) { return c == 0 ? Boolean.class : String.class; }

		public boolean isCellEditable(int r, int c) { return c == 0; }
	};
	private final JTable table = new JTable(model);
	private Vector<GammaWrapGTOL> gammas = new Vector<GammaWrapGTOL>();

	public NormOptionsFrame(MasterFrame master) {
		this.master = master;
		JPanel top = new JPanel(new GridLayout(0, 1));
		ButtonGroup group = new ButtonGroup();
		top.add(new JLabel(" Normalize the intensities by:"));
		for (JRadioButton b : new JRadioButton[] { gsButton, selButton, cascadeButton, inputNRButton }) {
			group.add(b);
			// Any change of mode refreshes which fields can be edited.
			b.addItemListener(e -> updateEnabled());
			if (b == selButton) {
				JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
				p.add(b);
				p.add(sumField);
				p.add(dsumField);
				top.add(p);
			} else
				top.add(b);
		}
		top.add(sumForTIBox);
		top.add(sumForBranchBox);
		JButton apply = new JButton("Apply");
		apply.addActionListener(e -> apply());
		JPanel bottom = new JPanel();
		bottom.add(apply);
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new Dimension(560, 220));
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		// Fills the table and widgets from GABS before the window is first shown.
		updateTableModel();
	}

	/** Shows the placed gammas of the (first) loaded dataset and GABS's current options. */
	public void updateTableModel() {
		// Rows and gammas are cleared together to keep them aligned.
		model.setRowCount(0);
		gammas.clear();
		GABS gabs = master.run.getGABS();
		if (master.run.getGTOL().nENSDF() > 0) {
			EnsdfWrapGTOL w = master.run.getGTOL().ensdfWrapsV().get(0);
			for (GammaWrapGTOL gw : w.realGammaWrapsV()) {
				Gamma g = gw.getGamma();
				// A gamma with a negative FLI is skipped, so levelWrapAt(g.FLI()) below is only
				// reached with a non-negative index.
				if (g.FLI() < 0)
					continue;
				gammas.add(gw);
				model.addRow(new Object[] { gabs.normGammaWrapsV().contains(gw), w.levelWrapAt(g.ILI()).ES(), g.ES(), (g.RIS() + " " + g.DRIS()).trim(),
						(g.TIS() + " " + g.DTIS()).trim(), w.levelWrapAt(g.FLI()).ES() });
			}
		}
		(gabs.isUseInputNR() ? inputNRButton : gabs.isCascadeNormGammas() ? cascadeButton : gabs.isUseTiToGSForNorm() ? gsButton : selButton).setSelected(true);
		sumForTIBox.setSelected(gabs.isSumForTI());
		sumForBranchBox.setSelected(gabs.isSumForCurrentBranch());
		SDS2XDX s = gabs.sumIntensityForNorm();
		// The sum fields stay blank when no sum is stored or when g.s. normalization is on.
		sumField.setText(s == null || gabs.isUseTiToGSForNorm() ? "" : s.s());
		dsumField.setText(s == null || gabs.isUseTiToGSForNorm() ? "" : s.ds());
		updateEnabled();
	}

	private void updateEnabled() {
		// The table serves both selection modes, but only the plain selection takes a typed sum;
		// the cascade mode has a fixed 100% each.
		boolean sel = selButton.isSelected() || cascadeButton.isSelected();
		table.setEnabled(sel);
		sumField.setEnabled(selButton.isSelected());
		dsumField.setEnabled(selButton.isSelected());
		sumForTIBox.setEnabled(!inputNRButton.isSelected());
		sumForBranchBox.setEnabled(!inputNRButton.isSelected());
	}

	/** Hands the choices to GABS; the g.s. sum fields of the main window are on only for the first choice. */
	void apply() {
		// A tick still being edited is committed first; otherwise getValueAt would return the old
		// value for that cell.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		GABS gabs = master.run.getGABS();
		// Each mode flag comes from its own button. Selected-gammas mode therefore leaves all
		// three flags false, and cascade mode also counts as a selection.
		boolean sel = selButton.isSelected() || cascadeButton.isSelected();
		gabs.setIsUseTiToGSForNorm(gsButton.isSelected());
		gabs.setIsCascadeNormGammas(cascadeButton.isSelected());
		gabs.setIsUseInputNR(inputNRButton.isSelected());
		gabs.setIsSumForTI(sumForTIBox.isSelected());
		gabs.setIsSumForCurrentBranch(sumForBranchBox.isSelected());
		// The list is always rebuilt. In g.s. or input NR mode it stays empty, because sel is
		// false and the loop stops at once.
		gabs.normGammaWrapsV().clear();
		for (int i = 0; sel && i < gammas.size(); i++)
			if (Boolean.TRUE.equals(model.getValueAt(i, 0)))
				gabs.normGammaWrapsV().add(gammas.get(i));
		String s = sumField.getText().trim(), ds = dsumField.getText().trim();
		// The stored sum changes only in plain selection mode, and a non-numeric entry clears it
		// to null: for example, an empty field gives null. Other modes keep the old sum.
		if (selButton.isSelected())
			gabs.setSumIntensityForNorm(Str.isNumeric(s) ? new SDS2XDX(s, ds) : null);
		master.setEnabledTiToGSFields(gsButton.isSelected());
		master.run.printMessage("Normalization set: " + (gsButton.isSelected() ? "gammas to g.s." : inputNRButton.isSelected() ? "input NR"
				: gabs.normGammaWrapsV().size() + " selected gammas" + (cascadeButton.isSelected() ? " in a cascade" : "")));
	}
}
