package glsc.ui;

import ensdfparser.nds.util.Str;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The DEG rules for gammas given without DEG: a gamma below an upper E(gamma) bound takes the DEG
 * of the first such row; a blank bound means any energy.
 */
public class GTOLSettingsFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private final MasterFrame master;
	private final DefaultTableModel model = new DefaultTableModel(new String[] { "E(gamma) below (keV)", "DEG (keV)" }, 0);
	final JTable table = new JTable(model);

	public GTOLSettingsFrame(MasterFrame master) {
		this.master = master;
		master.run.getGTOL().makeDefaultDEGRules();
		for (double[] r : master.run.getGTOL().DEGRules())
			model.addRow(new Object[] { Double.isInfinite(r[0]) ? "" : "" + r[0], "" + r[1] });
		for (int i = model.getRowCount(); i < 8; i++)
			model.addRow(new Object[] { "", "" });
		getContentPane().add(new JLabel("<HTML>&Delta;E&gamma; for gammas without &Delta;E&gamma; in the fit (rows in any order)</HTML>"),
				BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new java.awt.Dimension(320, 170));
		getContentPane().add(sp, BorderLayout.CENTER);
	}

	/** Hands the valid rows, by increasing bound, to the fit; with none the default rules apply. */
	public void makeInputDEGRules() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		Vector<double[]> rules = master.run.getGTOL().DEGRules();
		rules.clear();
		for (int i = 0; i < model.getRowCount(); i++) {
			String e = ("" + model.getValueAt(i, 0)).trim(), d = ("" + model.getValueAt(i, 1)).trim();
			if (Str.isNumeric(d) && Double.parseDouble(d) > 0 && (e.isEmpty() || Str.isNumeric(e)))
				rules.add(new double[] { e.isEmpty() ? Double.POSITIVE_INFINITY : Double.parseDouble(e), Double.parseDouble(d) });
		}
		rules.sort((a, b) -> Double.compare(a[0], b[0]));
		if (rules.isEmpty())
			master.run.getGTOL().makeDefaultDEGRules();
	}
}
