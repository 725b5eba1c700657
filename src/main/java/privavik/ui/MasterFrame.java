/*
 * Builds the main window and hands each button to the Run object, which does the loading and
 * converting and reports to the message area. Loading sets isENSDFFileLoaded or isExcelFileLoaded.
 * Each convert button acts only once its flag is set and the output folder exists, and it writes
 * to the fixed name output.xls or outfile.ens in Setup.outdir. Input and output folders live in
 * Setup's static fields and are saved to its settings file at each change. The reference box
 * passes the last loaded ENSDF dataset to Run, or null when cleared.
 */
package privavik.ui;

import ensdfparser.ui.RestrictedFileSystemView;

import privavik.ensdf.ENSDFWrap;
import privavik.main.Run;
import privavik.main.Setup;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Main PrivaVik window: loads an ENSDF file or a workbook and converts it into the output folder
 * (output.xls or outfile.ens, as from the command line); the loaded ENSDF dataset can serve as
 * the reference dataset that places the workbook's gammas.
 */
public class MasterFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the load methods; they gate the two convert actions.
	 */
	boolean isENSDFFileLoaded = false;
	boolean isExcelFileLoaded = false;
	/** the dataset of the last loaded ENSDF file, offered as reference dataset */
	ENSDFWrap ensdfWrap = null;

	Run run;
	private JTextField pathField;
	private JLabel pathLabel;
	private JButton browserButton;
	private JButton loadENSDFButton;
	private JButton loadExcelButton;
	private JButton toExcelButton;
	private JButton toENSDFButton;
	JCheckBox referenceCheckBox;
	private JScrollPane scrollPane;
	private JTextArea textArea;

	public MasterFrame() {
		initComponents();
		run = new Run();
		// The path field starts from Setup.outdir as it stands when the window is made.
		pathField.setText(Setup.outdir);
		textArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		// Run's messages go to the text area from here on.
		run.setMessenger(textArea);
		run.printMessage("   Run in current folder: " + System.getProperty("user.dir"));
	}

	private void initComponents() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		pathLabel = new JLabel("Output path:");
		pathLabel.setToolTipText("Current run folder=" + System.getProperty("user.dir"));
		pathField = new JTextField();
		pathField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				pathFieldKeyReleased(evt);
			}
		});
		browserButton = new JButton("Browse");
		browserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadOutputBrowser();
			}
		});

		loadENSDFButton = new JButton("Load ENSDF");
		loadENSDFButton.setToolTipText("load an ENSDF file (its first dataset)");
		loadENSDFButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				File f = chooseInputFile();
				if (f != null)
					loadENSDF(f);
			}
		});
		loadExcelButton = new JButton("Load Excel");
		loadExcelButton.setToolTipText("load an Excel file with a Header and a Data sheet");
		loadExcelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				File f = chooseInputFile();
				if (f != null)
					loadExcel(f);
			}
		});
		toExcelButton = new JButton("Convert to Excel");
		toExcelButton.setToolTipText("write the loaded ENSDF dataset to output.xls in the output path");
		toExcelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				convertToExcel();
			}
		});
		toENSDFButton = new JButton("Convert to ENSDF");
		toENSDFButton.setToolTipText("write the loaded Excel file to outfile.ens in the output path");
		toENSDFButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				convertToENSDF();
			}
		});
		referenceCheckBox = new JCheckBox("use loaded ENSDF as reference dataset");
		referenceCheckBox.setToolTipText("<HTML>place the gammas of the Excel file as the gammas of the same energy<br>in the loaded ENSDF dataset</HTML>");
		// Disabled until an ENSDF load yields a dataset, so ticking always has a dataset to offer.
		referenceCheckBox.setEnabled(false);
		referenceCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Ticking passes the current ensdfWrap to Run; clearing passes null.
				run.setReferenceDataset(referenceCheckBox.isSelected() ? ensdfWrap : null);
			}
		});

		textArea = new JTextArea();
		textArea.setEditable(false);
		scrollPane = new JScrollPane(textArea);
		scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "message"));
		scrollPane.setToolTipText("display the processing status and message.");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);
		// Horizontal and vertical groups list the same components, as GroupLayout requires each in
		// both. The path field and message area stretch, and their minimum and preferred sizes set
		// the starting window size through pack().
		layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addComponent(pathLabel).addComponent(pathField, 300, 440, Short.MAX_VALUE).addComponent(browserButton))
				.addGroup(layout.createSequentialGroup().addComponent(loadENSDFButton).addComponent(loadExcelButton).addComponent(toExcelButton).addComponent(toENSDFButton))
				.addComponent(referenceCheckBox)
				.addComponent(scrollPane, 600, 640, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(pathLabel).addComponent(pathField).addComponent(browserButton))
				.addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(loadENSDFButton).addComponent(loadExcelButton).addComponent(toExcelButton).addComponent(toENSDFButton))
				.addComponent(referenceCheckBox)
				.addComponent(scrollPane, 250, 300, Short.MAX_VALUE));
		pack();
	}

	/**
	 * The default chooser is tried first; if building it throws, one with RestrictedFileSystemView
	 * is used instead. On approval the chosen file's folder becomes Setup.filedir and is saved at
	 * once. Cancel returns null and changes nothing.
	 */
	private File chooseInputFile() {
		JFileChooser fc = null;
		try {
			fc = new JFileChooser(".");
		} catch (Exception e) {
			fc = new JFileChooser(".", new RestrictedFileSystemView());
		}
		if (Setup.filedir != null)
			fc.setCurrentDirectory(new File(Setup.filedir));
		if (fc.showOpenDialog(MasterFrame.this) != JFileChooser.APPROVE_OPTION)
			return null;
		Setup.filedir = fc.getCurrentDirectory().toString();
		Setup.save();
		return fc.getSelectedFile();
	}

	void loadENSDF(File f) {
		run.printMessage("Loading ENSDF file: " + f.getAbsolutePath());
		run.loadENSDF(f.getAbsolutePath());
		ensdfWrap = run.getENSDF();
		// The loaded flag and the reference box follow whether Run returns a dataset, so a load
		// that yields none also disables the box.
		isENSDFFileLoaded = ensdfWrap != null;
		referenceCheckBox.setEnabled(isENSDFFileLoaded);
		// a new dataset replaces a reference taken from the one loaded before
		if (referenceCheckBox.isSelected())
			run.setReferenceDataset(ensdfWrap);
	}

	void loadExcel(File f) {
		run.printMessage("Loading Excel file: " + f.getAbsolutePath());
		run.loadExcel(f.getAbsolutePath());
		// The Excel flag is true only if the converter holds a workbook after this call.
		isExcelFileLoaded = run.getXLS2ENS().getExcel() != null;
	}

	void convertToExcel() {
		// The missing-file dialog takes precedence; the output folder is checked only when a
		// dataset is loaded.
		if (!isENSDFFileLoaded)
			JOptionPane.showMessageDialog(MasterFrame.this, "You haven't loaded any ENSDF file!");
		else if (isValidOutdir())
			run.convertToExcel(Setup.outdir + File.separator + "output.xls");
	}

	void convertToENSDF() {
		if (!isExcelFileLoaded)
			JOptionPane.showMessageDialog(MasterFrame.this, "You haven't loaded any Excel file!");
		else if (isValidOutdir())
			run.convertToENSDF(Setup.outdir + File.separator + "outfile.ens");
	}

	private boolean isValidOutdir() {
		// A null path and a path that is not a folder both fail, with the error shown in the
		// message area and in a dialog.
		if (Setup.outdir != null && new File(Setup.outdir.trim()).isDirectory())
			return true;
		String message = "Error: output path does not exist. Please specify output path.";
		run.printMessage(message);
		JOptionPane.showMessageDialog(MasterFrame.this, message);
		return false;
	}

	private void loadOutputBrowser() {
		JFileChooser fc = null;
		try {
			fc = new JFileChooser(".");
		} catch (Exception e) {
			fc = new JFileChooser(".", new RestrictedFileSystemView());
		}
		// Only folders can be picked. A chosen folder is saved at once and shown in the path
		// field.
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setApproveButtonText("Select");
		if (Setup.outdir != null)
			fc.setCurrentDirectory(new File(Setup.outdir));
		if (fc.showOpenDialog(MasterFrame.this) == JFileChooser.APPROVE_OPTION) {
			Setup.outdir = fc.getSelectedFile().getAbsolutePath();
			Setup.save();
			pathField.setText(Setup.outdir);
		}
	}

	/**
	 * Each key release stores and saves the field as typed, so partly typed paths are saved too;
	 * isValidOutdir checks the folder only when converting.
	 */
	private void pathFieldKeyReleased(KeyEvent evt) {
		// an empty field leaves the output path as it was
		if (pathField.getText().isEmpty())
			return;
		Setup.outdir = pathField.getText();
		Setup.save();
	}
}
