/*
 * Lets a user pick an ENSDF file, by Browse or by pressing Enter in the path field, and loads it
 * into a private BelriFen engine whose decay dataset IDs fill the combo box in load order.
 * Calculate passes the selected combo index straight to logftTable, which works because dsids()
 * lists datasets in the same order the engine stores them. The load message, the log ft table or
 * an error replaces the text area's contents.
 */
package belrifen.ui;

import ensdfparser.nds.ensdf.MassChain;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import belrifen.decay.BelriFen;
import belrifen.main.Setup;

/**
 * log ft of each B and E record of a decay dataset chosen from an ENSDF file, beside the LOGFT that
 * the record gives.
 */
public class LogftCalculatorFrame extends JFrame {
  private static final long serialVersionUID = 1L;

  final JTextField pathField = new JTextField(40);
  final JComboBox<String> datasetBox = new JComboBox<String>();
  final JTextArea textArea = new JTextArea(20, 100);
  /**
   * Separate from the engine in Run, so loading a file here leaves the report datasets alone.
   */
  private final BelriFen belriFen = new BelriFen();

  public LogftCalculatorFrame() {
    setTitle("Calculate logft of a dataset");
    JButton browseButton = new JButton("Browse"), calculateButton = new JButton("Calculate");
    browseButton.addActionListener(e -> browse());
    pathField.setToolTipText("ENSDF file; press Enter to load it");
    pathField.addActionListener(e -> load(new File(pathField.getText().trim())));
    calculateButton.addActionListener(e -> calculate());
    JPanel top = new JPanel(new GridLayout(2, 1));
    JPanel filePanel = new JPanel(new FlowLayout(FlowLayout.LEFT)), dsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    filePanel.add(new JLabel("ENSDF file:"));
    filePanel.add(pathField);
    filePanel.add(browseButton);
    dsPanel.add(new JLabel("decay dataset:"));
    dsPanel.add(datasetBox);
    dsPanel.add(calculateButton);
    top.add(filePanel);
    top.add(dsPanel);
    textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    textArea.setEditable(false);
    getContentPane().add(top, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
    pack();
  }

  private void browse() {
    JFileChooser fc = new JFileChooser(Setup.filedir);
    if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
      load(fc.getSelectedFile());
  }

  void load(File file) {
    try {
      MassChain data = new MassChain();
      data.load(file);
      // Clearing first keeps the combo box indices equal to the engine's dataset indices;
      // otherwise datasets of an earlier file would shift them.
      belriFen.clear();
      textArea.setText(belriFen.load(data));
      datasetBox.removeAllItems();
      for (String dsid : belriFen.dsids())
        datasetBox.addItem(dsid);
      // The path field is updated only after parsing and listing succeed, so it names the file
      // whose datasets are shown.
      pathField.setText(file.getAbsolutePath());
    } catch (Exception e) {
      textArea.setText("Error: cannot load " + file.getAbsolutePath() + "\n");
    }
  }

  void calculate() {
    // The index is -1 when nothing is listed; that case is caught before it can reach logftTable.
    int i = datasetBox.getSelectedIndex();
    textArea.setText(i < 0 ? "Load an ENSDF file with a decay dataset first.\n" : belriFen.logftTable(i));
  }
}
