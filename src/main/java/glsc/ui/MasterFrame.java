/*
 * Builds and runs the main Swing window that loads ENSDF files, picks an output folder, edits run
 * options and starts the GTOL and GABS processing held by a Run object. Most controls write
 * straight into static fields of GLSCControl and Setup, which other classes read, so the window
 * keeps little state of its own. Files arrive through the file chooser, by drag-and-drop onto the
 * message area, or by reloading the last names, and each of these routes ends in loadFiles. The
 * Run button works only after a load has finished and a valid output folder is set. runGLSC then
 * applies the normalization input, resets level state, builds ΔEγ rules and calls run.runGLSC.
 */
package glsc.ui;

import ensdfparser.ensdf.Decay;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.ensdf.XDX2SDS;
import ensdfparser.nds.ensdf.EnsdfUtil;
import ensdfparser.nds.util.Str;
import ensdfparser.ui.RestrictedFileSystemView;

import glsc.base.EnsdfWrapGTOL;
import glsc.base.GLSCControl;
import glsc.base.GammaWrapGTOL;
import glsc.main.Run;
import glsc.main.Setup;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultCaret;

/**
 * Top-level frame of the program. Its settings, normalization and more-settings windows are
 * created on first use and kept in fields, so later clicks show the same instance with the values
 * entered earlier.
 */
public class MasterFrame extends javax.swing.JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * Cleared before every load attempt and set true only at the end of loadFiles.
	 * runGTOLButtonMouseClicked refuses to run while it is false, so a cancelled file dialog or a
	 * load that throws leaves the Run button blocked.
	 */
	boolean isENSDFFileLoaded;
	/**
	 * True only when one file was loaded and it holds exactly one dataset. With several files it
	 * is false even if they hold one dataset in total. Together with GLSCControl.runGABS it
	 * decides whether the g.s. intensity inputs and the other-normalization button are enabled.
	 */
	boolean isSingleDataset;
	/**
	 * Absolute path of the file from the last single-file load. Multi-file loads leave it as it
	 * was.
	 */
	private String ensfilePath = "";

	/**
	 * Holds the loaded datasets, the GTOL and GABS objects and the list of input file names. Once
	 * setMessenger has been called it writes its messages into textArea.
	 */
	Run run;
	/**
	 * Created on the first click of the ΔEγ settings button and not cleared in this class. While
	 * it exists, runGLSC takes the ΔEγ rules from it instead of GTOL's defaults.
	 */
	GTOLSettingsFrame GTOLsettingsFrame = null;
	/**
	 * Once set, loadFiles stops changing the enabled state of the g.s. intensity inputs and the
	 * normalization button, leaving normalization choices to that window.
	 */
	NormOptionsFrame otherNormOptionsFrame = null;

	private JToggleButton loadButton;
	private JTextField pathField;
	private JLabel pathLabel;
	private JToggleButton runGTOLButton;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JButton browserButton;
	private JPopupMenu popupMenu;
	
	private JToggleButton settingsButton;
	private JLabel DCCLabel;
	
	/**
	 * The flags start false, so the Run button refuses to run until a load completes.
	 */
	public MasterFrame() {
		isENSDFFileLoaded = false;
		isSingleDataset = false;
		GLSCControl.forceRunGABSTemporary = false;
		
		// GLSCControl.isUseMaxMinEP is pushed into SDS2XDX as two opposite defaults, so exactly
		// one of the two modes is on. This happens before any control is built and before any
		// value is parsed.
		SDS2XDX.setIsUseMaxMinEPByDefault(GLSCControl.isUseMaxMinEP);
		SDS2XDX.setIsUseNormEPByDefault(!GLSCControl.isUseMaxMinEP);
		
		initComponents();
		
		// The output folder field starts from the saved Setup.outdir. The monospaced Courier New
		// font keeps the columns of printed tables aligned in the message area.
		run = new Run();
		pathField.setText(Setup.outdir);
		textArea.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 12));

		// The message area doubles as the drop target for ENSDF files.
		textArea.setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			// A drop is accepted only when it offers the platform file-list flavor. Dropped text
			// or other data is refused, so importData always receives a list of files.
			public boolean canImport(TransferHandler.TransferSupport support) {
				if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					return false;
				}
				return true;
			}

			@SuppressWarnings("unchecked")
			public boolean importData(TransferHandler.TransferSupport support) {
				if (!canImport(support)) {
					return false;
				}
				Transferable t = support.getTransferable();
				try {
					// The javaFileListFlavor contract delivers a java.util.List of File, which is
					// why this unchecked cast holds.
					List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
					
					// The first dropped file's absolute path is saved as the remembered location.
					// When JFileChooser is later pointed at a plain file, it opens in that file's
					// parent folder.
					Setup.filedir = fileList.get(0).getAbsolutePath();
					Setup.save();
					// The loaded flag and the run are cleared before loadFiles. If loading throws,
					// nothing is marked as loaded, the trace is printed and the drop is reported
					// as not imported.
					isENSDFFileLoaded = false;
					run.clear();
					File[] files = new File[fileList.size()];
					fileList.toArray(files);
					loadFiles(files);
					
					return true;
				} catch (UnsupportedFlavorException e) {
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		});

		// From here on, run.printMessage output appears in textArea. The first line shows the
		// working folder the program was started in.
		run.setMessenger(textArea);
		run.printMessage("   Run in current folder: " + System.getProperty("user.dir"));
	}

	
	/**
	 * The label and the value and uncertainty fields of the g.s. intensity input are always
	 * switched on or off together.
	 */
	void setEnabledTiToGSFields(boolean b) {
		tiToGSLabel.setEnabled(b);
		tiToGSField.setEnabled(b);
		dtiToGSField.setEnabled(b);
	}

	/**
	 * Builds every control, wires each listener to a handler in this class and lays everything out
	 * with GroupLayout. From top to bottom: the button panel, the ΔEγ auto-adjust row, the
	 * normalization/DCC/uncertainty panel, the output path row and the message area. Most
	 * listeners write their value into GLSCControl as soon as the control changes, so there is no
	 * separate apply step.
	 */
	private void initComponents() {
		pathLabel = new JLabel();
		// The tooltip shows the working folder as read when the window is built.
		pathLabel.setToolTipText("Current run folder="+System.getProperty("user.dir"));
		pathField = new JTextField();

		setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

		pathLabel.setText("Output path:");
		pathField.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				pathFieldPropertyChange(evt);
			}
		});
		// Every key release in the path field saves the field text as the output folder, through
		// pathFieldKeyReleased.
		pathField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				pathFieldKeyReleased(evt);
			}
		});

		scrollPane = new JScrollPane();
		scrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "message"));
		scrollPane.setToolTipText("display the processing status and message.");

		browserButton = new JButton("Browse");
		// The browse, load and run buttons listen for mouse clicks rather than actions. This lets
		// their handlers tell the left button from the right one and show a popup menu on a right
		// click.
		browserButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				browseButtonMouseClicked(arg0);
			}
		});

		loadButton = new JToggleButton();
		loadButton.setText("Load files");
		loadButton.setToolTipText("Load a file of ENSDF datasets or multiple files.");
		loadButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				loadButtonMouseClicked(arg0);
			}
		});

		runGTOLButton = new JToggleButton();
		runGTOLButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				runGTOLButtonMouseClicked(arg0);
			}
		});
		runGTOLButton.setToolTipText("<HTML>Run fitting to gammas with customized EG uncertainties where not available.<br>Also calculate Gamma ABSolute intensities (GABS) for decay dataset</HTML>");
		runGTOLButton.setText("Run");
		 
		// A right click on an empty spot of the top panel opens a small popup with an extra print
		// option.
		final JPanel buttonPanel = new JPanel();
		buttonPanel.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent e) {
				buttonPanelMouseClicked(e);
			}

		});
		
		final JPanel panel = new JPanel();
		
	
		separator1 = new JSeparator();
		chi2LimitTextField = new JTextField();
		NSigmaLabel = new JLabel("Max good-fit #sigma:");
		NSigmaLabel.setToolTipText("Maximum #sigma for deviation that can be accpeted in a good fit");
		// The field shows NsigmaLimit minus one, and NSigmaLimitFieldKeyReleased stores the typed
		// number plus one. A stored limit of 4 therefore appears as 3. The field is enabled only
		// while ΔEγ auto-adjust is on.
		NSigmaLimitTextField = new JTextField();
		NSigmaLimitTextField.setEnabled(GLSCControl.autoAdjustDEG);
		NSigmaLimitTextField.setText(""+(GLSCControl.NsigmaLimit-1));
		NSigmaLimitTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent arg0) {
				NSigmaLimitFieldKeyReleased(arg0);
			}
		});
		NSigmaLimitTextField.setColumns(5);
		
		autoAdjustDEGCheckBox = new JCheckBox("<HTML>auto-adjust &Delta;E&gamma; of poor-fit E&gamma; to reduce &chi&sup2;/ndf to less than</HTML>");  
		// Toggling auto-adjust sets GLSCControl.autoAdjustDEG and enables the χ²/ndf field and the
		// #sigma label and field only while it is on. Their values stay in GLSCControl while they
		// are disabled.
		autoAdjustDEGCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if (((JCheckBox) arg0.getSource()).isSelected()) {
					GLSCControl.autoAdjustDEG = true;
				}
				else {
					GLSCControl.autoAdjustDEG= false;
				}
				chi2LimitTextField.setEnabled(GLSCControl.autoAdjustDEG);
				NSigmaLabel.setEnabled(GLSCControl.autoAdjustDEG);
				NSigmaLimitTextField.setEnabled(GLSCControl.autoAdjustDEG);
			}
		});
		autoAdjustDEGCheckBox.setToolTipText("Automatically adjust uncertainties of poor-fit gamma energies");
		separator0 = new JSeparator();
		// The χ²/ndf field starts from GLSCControl.chi2Limit. Its enabled state follows
		// autoAdjustDEG as read when the window is built.
		chi2LimitTextField.setEnabled(GLSCControl.autoAdjustDEG);
		chi2LimitTextField.setText(""+GLSCControl.chi2Limit);
		chi2LimitTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent arg0) {
				chi2LimitFieldKeyReleased(arg0);
			}
		});
		chi2LimitTextField.setColumns(10);
		
		// GroupLayout needs each component placed in both the horizontal and the vertical group.
		// Adding a control to one group but not the other makes the layout fail.
		GroupLayout gl_contentPane = new GroupLayout(getContentPane());
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addContainerGap()
							.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 480, GroupLayout.PREFERRED_SIZE)
							.addGap(18)
							.addComponent(browserButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGap(15)
							.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
								.addComponent(separator1, GroupLayout.PREFERRED_SIZE, 672, GroupLayout.PREFERRED_SIZE)
								.addComponent(panel, GroupLayout.PREFERRED_SIZE, 681, GroupLayout.PREFERRED_SIZE)
								.addGroup(gl_contentPane.createSequentialGroup()
									.addComponent(autoAdjustDEGCheckBox, GroupLayout.PREFERRED_SIZE, 383, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(chi2LimitTextField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
									.addGap(24)
									.addComponent(NSigmaLabel, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(NSigmaLimitTextField, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
									.addGap(12))
								.addComponent(separator0, GroupLayout.PREFERRED_SIZE, 672, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED))
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGap(2)
							.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 695, Short.MAX_VALUE)))
					.addGap(2))
				.addGroup(Alignment.LEADING, gl_contentPane.createSequentialGroup()
					.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE)
					.addContainerGap())
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(4)
					.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(separator0, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(2)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(autoAdjustDEGCheckBox)
						.addComponent(chi2LimitTextField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addComponent(NSigmaLabel)
						.addComponent(NSigmaLimitTextField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
					.addGap(2)
					.addComponent(separator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(1)
					.addComponent(panel, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGap(3)
							.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGap(10)
							.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGap(4)
							.addComponent(browserButton)))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
					.addGap(2))
		);
		
		DCCLabel = new JLabel("<HTML><center> &Delta;CC<br> Theory </center></HTML>");
		DCCLabel.setToolTipText("<HTML>assumed DCC uncertainty if DCC not given <br>for using CC from datasets.</HTML>");
		// Bricc is selected before its listener is attached, so no item event fires here. The
		// starting theoryDCC and theoryDCCType therefore stay at GLSCControl's initial values. The
		// listener writes 0.014 and "B" only when the user picks this button later.
		BriccDCCRadioButton = new JRadioButton("Bricc-1.4%");
		BriccDCCRadioButton.setToolTipText("assumed uncertainty if DCC not given");
		BriccDCCRadioButton.setSelected(true);
		BriccDCCRadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton)e.getSource()).isSelected()) {					
					GLSCControl.theoryDCC= 0.014f;
					GLSCControl.theoryDCCType = "B";
				}
			}
		});
		dccButtonGroup.add(BriccDCCRadioButton);
		
		HsiccDCCRadioButton = new JRadioButton("Hsicc-3%");
		HsiccDCCRadioButton.setToolTipText("additional uncertainty to be added");
		// Selecting Hsicc stores a 3% theory uncertainty as the fraction 0.03, with type "H".
		// Deselection is ignored, because the button group fires a selection event on the newly
		// chosen button.
		HsiccDCCRadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton)e.getSource()).isSelected()) {					
					GLSCControl.theoryDCC= 0.03f;
					GLSCControl.theoryDCCType = "H";
				}
			}
		});
		dccButtonGroup.add(HsiccDCCRadioButton);

		otherDCCRadioButton = new JRadioButton("other");
		// Choosing "other" only enables the percentage field. theoryDCC keeps the previous
		// button's value until a key is released in that field; DCCFieldKeyReleased then stores
		// the new value and type "O".
		otherDCCRadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton)e.getSource()).isSelected()) {					
					otherDCCTextField.setEnabled(true);
				}
				else {
					otherDCCTextField.setEnabled(false);
				}
			}
		});
		dccButtonGroup.add(otherDCCRadioButton);
		
		otherDCCTextField = new JTextField();
		
		otherDCCTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent arg0) {
				DCCFieldKeyReleased(arg0);
			}
		});
		otherDCCTextField.setColumns(10);
		otherDCCTextField.setEnabled(false);
		
		dccPercentLabel = new JLabel("%");
		
		lbluncertaintylimit = new JLabel("<HTML><center>Uncertainty<br>Limit</center></HTML>");
		lbluncertaintylimit.setToolTipText("<HTML>choose ENSDF uncertainty limit for rounding-up in output</HTML>");
		limit35RadioButton = new JRadioButton("35");
		limit35RadioButton.setToolTipText("default ENSDF uncertainty limit");
		// This listener is attached before setSelected(true) below. That call fires it, repeating
		// the direct assignment and updatePrintSetting call that come just before.
		limit35RadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton) e.getSource()).isSelected()) {
					GLSCControl.errorLimit = 35;
					updatePrintSetting();
				}
			}
		});
		// The limit of 35 is written and pushed to the output settings once directly, and once
		// more when the selection below fires the listener.
		GLSCControl.errorLimit = 35;
		updatePrintSetting();
		
		limit35RadioButton.setSelected(true);
		limitButtonGroup.add(limit35RadioButton);
		
		limit99RadioButton = new JRadioButton("99");
		limit99RadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton) e.getSource()).isSelected()) {
					GLSCControl.errorLimit = 99;
					updatePrintSetting();
				}
			}
		});
		limitButtonGroup.add(limit99RadioButton);

		otherLimitRadioButton = new JRadioButton("other");
		// Selection and deselection are handled in otherLimitItemStateChanged, which also applies
		// any text already in the field.
		otherLimitRadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				otherLimitItemStateChanged(e);
			}
		});
		limitButtonGroup.add(otherLimitRadioButton);
		
		// Stays disabled until "other" is chosen. After that, each key release parses the field as
		// an integer limit.
		uncLimitTextField = new JTextField();
		uncLimitTextField.setEnabled(false);
		uncLimitTextField.setColumns(10);
		uncLimitTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent arg0) {
				uncLimitFieldKeyReleased(arg0);
			}
		});

        // The g.s. intensity inputs start disabled, with the value 100. loadFiles enables them
        // only for a single dataset with runGABS on, and fills them from that dataset's own sum
        // when it has one.
        tiToGSLabel = new JLabel("<HTML><center>Set &Sigma;%I(&gamma;+ce to g.s.) for normalization of I&gamma;(rel)<br>in ENSDF format (value & uncern.)</center></HTML>");
        tiToGSLabel.setLabelFor(this);
        tiToGSLabel.setFont(new java.awt.Font("DejaVu Sans", java.awt.Font.PLAIN, 11));
        tiToGSLabel.setToolTipText("<HTML>Set the total %(I&gamma;+ce) carried by all gammas to g.s. and levels with<br>no gamma used for normalization in GABS for a single input dataset,<br>per 100 decays through the current decay branch.</HTML>");
        tiToGSLabel.setEnabled(false);
        
		tiToGSField = new JTextField();
		tiToGSField.setText("100");
		tiToGSField.setToolTipText("value in ENSDF format");
		tiToGSField.setEnabled(false);
		tiToGSField.setColumns(10);
        
		dtiToGSField = new JTextField();
		dtiToGSField.setToolTipText("uncertainty in ENSDF format");
		dtiToGSField.setEnabled(false);
		dtiToGSField.setColumns(10);
        
		verticalSeparator1 = new JSeparator();
		verticalSeparator1.setOrientation(SwingConstants.VERTICAL);
		
		verticalSeparator2 = new JSeparator();
		verticalSeparator2.setOrientation(SwingConstants.VERTICAL);
		
		// Stays disabled until loadFiles finds a single dataset with runGABS on. Opening the
		// window it starts also disables the g.s. intensity inputs in this frame.
		otherNormOptionsButton = new JToggleButton();
		otherNormOptionsButton.setEnabled(false);
		otherNormOptionsButton.setText("other normalization options");
		otherNormOptionsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				otherNormOptionsButtonActionPerformed(arg0);
			}
		});

        GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panel.createSequentialGroup()
									.addGap(1)
									.addComponent(tiToGSLabel, GroupLayout.PREFERRED_SIZE, 252, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_panel.createSequentialGroup()
									.addGap(57)
									.addComponent(tiToGSField, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(dtiToGSField, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(verticalSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(9)
							.addComponent(DCCLabel, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panel.createSequentialGroup()
							.addContainerGap()
							.addComponent(otherNormOptionsButton, GroupLayout.PREFERRED_SIZE, 235, GroupLayout.PREFERRED_SIZE)))
					.addGap(1)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(BriccDCCRadioButton, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(otherDCCRadioButton, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addComponent(otherDCCTextField, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(dccPercentLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
						.addComponent(HsiccDCCRadioButton, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
					.addGap(1)
					.addComponent(verticalSeparator2, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
					.addGap(9)
					.addComponent(lbluncertaintylimit, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(6)
							.addComponent(limit35RadioButton, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(6)
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panel.createSequentialGroup()
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(otherLimitRadioButton, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
									.addGap(1)
									.addComponent(uncLimitTextField, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
								.addComponent(limit99RadioButton, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))))
					.addContainerGap(10, Short.MAX_VALUE))
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(2)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(verticalSeparator2, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
						.addComponent(verticalSeparator1, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(tiToGSLabel, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
							.addGap(3)
							.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
								.addComponent(tiToGSField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
								.addComponent(dtiToGSField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(otherNormOptionsButton))
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
								.addComponent(BriccDCCRadioButton, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
								.addGroup(gl_panel.createSequentialGroup()
									.addGap(4)
									.addComponent(limit35RadioButton)
									.addPreferredGap(ComponentPlacement.RELATED)))
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panel.createSequentialGroup()
									.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
										.addGroup(gl_panel.createSequentialGroup()
											.addGap(5)
											.addComponent(HsiccDCCRadioButton)
											.addPreferredGap(ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
											.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
												.addGroup(gl_panel.createSequentialGroup()
													.addGap(2)
													.addComponent(otherDCCRadioButton))
												.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
													.addComponent(otherDCCTextField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
													.addComponent(dccPercentLabel))))
										.addGroup(gl_panel.createSequentialGroup()
											.addGap(23)
											.addComponent(uncLimitTextField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
									.addGap(13))
								.addGroup(Alignment.TRAILING, gl_panel.createSequentialGroup()
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(otherLimitRadioButton)
									.addGap(17))))
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(12)
							.addComponent(DCCLabel, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
							.addGap(33)))
					.addGap(13))
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(34)
					.addComponent(limit99RadioButton)
					.addContainerGap(60, Short.MAX_VALUE))
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(19)
					.addComponent(lbluncertaintylimit, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(36, Short.MAX_VALUE))
		);
		panel.setLayout(gl_panel);
		
		
		// Opens the ΔEγ rule window. Rules entered there are used by runGLSC on later runs.
		settingsButton = new JToggleButton();
		settingsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				settingsButtonActionPerformed(arg0);
			}
		});
		settingsButton.setToolTipText("Uncertainty settings for running GTOL");
		settingsButton.setText("<HTML>set &Delta;E&gamma;</HTML>");

		// The checkbox starts from GLSCControl.surppressQueGam. It is set before its listener is
		// attached, so no event fires at start.
		ignoreQueGamCheckBox = new JCheckBox("ignore \"?\" gamma");
		ignoreQueGamCheckBox.setSelected(GLSCControl.surppressQueGam);
		// Ignoring "?" gammas and resetting their intensities exclude each other. Checking ignore
		// clears and disables the reset box; unchecking it re-enables the box but leaves it
		// cleared, so the user must check it again. Clearing a checked box fires its own listener,
		// which sets resetQueRI false.
		ignoreQueGamCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				
				if (((JCheckBox) arg0.getSource()).isSelected()) {
					resetQueRICheckBox.setSelected(false);
					resetQueRICheckBox.setEnabled(false);
					GLSCControl.surppressQueGam = true;
				}
				else {
					resetQueRICheckBox.setEnabled(true);
					resetQueRICheckBox.setSelected(false);
					GLSCControl.surppressQueGam = false;
				}
			}
		});
		ignoreQueGamCheckBox.setToolTipText("Ignore gamma with \"?\" mark in the fitting and in the calculations of intensity balance at each level");

		ignoreAssumedGamCheckBox = new JCheckBox("ignore \"S\" gamma");
		ignoreAssumedGamCheckBox.setSelected(GLSCControl.surppressAssumedGam);
		ignoreAssumedGamCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if (((JCheckBox) arg0.getSource()).isSelected()) {
					GLSCControl.surppressAssumedGam = true;
				}
				else {
					GLSCControl.surppressAssumedGam = false;
				}
			}
		});
		ignoreAssumedGamCheckBox.setToolTipText("Ignore gamma with \"S\" mark in the fitting and in the calculations of intensity balance at each level");
		
		
		// The flag written here is copied into GLSCControl.hasResetQueRI at the start of each run,
		// right after GTOL's resetQueGamIntensity call.
		resetQueRICheckBox = new JCheckBox("<HTML>reset \"?\" I&gamma;(min=0)</HTML>");
		resetQueRICheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if (((JCheckBox) arg0.getSource()).isSelected()) {
					GLSCControl.resetQueRI = true;
				}
				else {
					GLSCControl.resetQueRI = false;
				}
			}
		});
		resetQueRICheckBox.setToolTipText("<HTML>reset I&gamma; of \"?\" gamma so that its minimum=0<br>eg, 10(2) reset as 6(6).</HTML>");

		compareLevelEnergyCheckBox = new JCheckBox("compare E(level) in report");
		compareLevelEnergyCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if (((JCheckBox) arg0.getSource()).isSelected()) {
					GLSCControl.compareLevelEnergy = true;
				}
				else {
					GLSCControl.compareLevelEnergy = false;
				}
			}
		});
		// The selection is set after the listener is attached. When the stored value is true this
		// fires the listener, which only writes the same value back. The same holds for the two
		// report checkboxes below.
		compareLevelEnergyCheckBox.setSelected(GLSCControl.compareLevelEnergy);
		compareLevelEnergyCheckBox.setToolTipText("print comparisons of input E(level) with new E(level) from GTOL");

		compareGammaEnergyCheckBox = new JCheckBox("compare E(gamma) in report");
		compareGammaEnergyCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if (((JCheckBox) arg0.getSource()).isSelected()) {
					GLSCControl.compareGammaEnergy = true;
				}
				else {
					GLSCControl.compareGammaEnergy = false;
				}
			}
		});
		compareGammaEnergyCheckBox.setSelected(GLSCControl.compareGammaEnergy);
		compareGammaEnergyCheckBox.setToolTipText("print comparisons of input E(gamma) with new E(gamma) from GTOL");

		printGammaMatrixCheckBox = new JCheckBox("print E(gamma) matrix in report");		
		printGammaMatrixCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if (((JCheckBox) arg0.getSource()).isSelected()) {
					GLSCControl.printTransitionMatrix = true;
				}
				else {
					GLSCControl.printTransitionMatrix = false;
				}
			}
		});
		printGammaMatrixCheckBox.setSelected(GLSCControl.printTransitionMatrix);
		printGammaMatrixCheckBox.setToolTipText("print matrix of calculated E(gamma) from level-energy differences in report");
		
		// Opens the MoreSettingFrame. It is created once and then reshown.
		moreSettingButton = new JButton("More");
		moreSettingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moreSettingButtonActionPerformed(e);
			}
		});
		
		// Inside the button panel, load and settings are stacked on the left, Run is in the
		// middle, and the option checkboxes fill two columns on the right.
		GroupLayout gl_buttonPanel = new GroupLayout(buttonPanel);
		gl_buttonPanel.setHorizontalGroup(
			gl_buttonPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_buttonPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_buttonPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(settingsButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
						.addComponent(loadButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addComponent(runGTOLButton, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
					.addGap(18)
					.addGroup(gl_buttonPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(ignoreQueGamCheckBox, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
						.addComponent(resetQueRICheckBox, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
						.addComponent(ignoreAssumedGamCheckBox, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_buttonPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_buttonPanel.createSequentialGroup()
							.addComponent(compareLevelEnergyCheckBox, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE)
							.addGap(15)
							.addComponent(moreSettingButton, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
						.addComponent(printGammaMatrixCheckBox, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE)
						.addComponent(compareGammaEnergyCheckBox, GroupLayout.PREFERRED_SIZE, 203, GroupLayout.PREFERRED_SIZE))
					.addGap(8))
		);
		gl_buttonPanel.setVerticalGroup(
			gl_buttonPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_buttonPanel.createSequentialGroup()
					.addGroup(gl_buttonPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_buttonPanel.createSequentialGroup()
							.addContainerGap()
							.addComponent(loadButton, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(settingsButton, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_buttonPanel.createSequentialGroup()
							.addContainerGap()
							.addGroup(gl_buttonPanel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_buttonPanel.createSequentialGroup()
									.addGroup(gl_buttonPanel.createParallelGroup(Alignment.BASELINE)
										.addComponent(ignoreAssumedGamCheckBox)
										.addComponent(compareLevelEnergyCheckBox))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(gl_buttonPanel.createParallelGroup(Alignment.BASELINE)
										.addComponent(ignoreQueGamCheckBox)
										.addComponent(compareGammaEnergyCheckBox)))
								.addComponent(moreSettingButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_buttonPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(printGammaMatrixCheckBox)
								.addComponent(resetQueRICheckBox)))
						.addGroup(gl_buttonPanel.createSequentialGroup()
							.addGap(18)
							.addComponent(runGTOLButton, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(5, Short.MAX_VALUE))
		);
		buttonPanel.setLayout(gl_buttonPanel);
		// With honorsVisibility off, hidden components keep their space in the content layout, so
		// hiding one does not shift the others.
		gl_contentPane.setHonorsVisibility(false);

		// The message area is read-only. Text reaches it only through run's messenger, set in the
		// constructor.
		textArea = new JTextArea();
		textArea.setMargin(new Insets(5,5,5,5));
        textArea.setEditable(false);
        DefaultCaret caret = (DefaultCaret)textArea.getCaret();
        caret.setUpdatePolicy(8);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.add(textArea);

		// Making the text area the scroll pane's viewport view is what puts it on screen inside
		// the pane.
		scrollPane.setViewportView(textArea);
		getContentPane().setLayout(gl_contentPane);
		
		// pack sizes the frame from the preferred sizes given in the layouts above.
		pack();
		
		textArea.setVisible(true);
		scrollPane.setVisible(true);
	}
	

	/**
	 * A right click builds a new popup each time, so its checkbox always reflects the current
	 * GLSCControl.printFeedingsAsAbsolute. The popup is kept in the popupMenu field.
	 */
	protected void buttonPanelMouseClicked(MouseEvent e) {
		if(e.getButton()==MouseEvent.BUTTON1 && e.isControlDown() && e.getClickCount() >= 2) {
		}
		else if (e.getButton() == MouseEvent.BUTTON3) {
			popupMenu  = new JPopupMenu();
			popupMenu.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED, 
											SystemColor.windowText,
											UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
			
			JCheckBox printFeedingsAsAbsolute = new JCheckBox("Print level feedings in percentage");
			printFeedingsAsAbsolute.setPreferredSize(new Dimension(220, 20));
			printFeedingsAsAbsolute.setToolTipText("<HTML>Print a table of level feedings in percentage</HTML>");
			printFeedingsAsAbsolute.setSelected(GLSCControl.printFeedingsAsAbsolute);
			// The option is written the moment the box is toggled. There is no OK step, and
			// closing the popup keeps the change.
			printFeedingsAsAbsolute.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					if (((JCheckBox)evt.getSource()).isSelected()){
						GLSCControl.printFeedingsAsAbsolute = true;
					}
					else {
						GLSCControl.printFeedingsAsAbsolute = false;
					}
				}
			});
			popupMenu.add(printFeedingsAsAbsolute);
			
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * The settings window is created once, placed against the right edge of the main window
	 * slightly above its top, and kept in GTOLsettingsFrame. It closes with DISPOSE_ON_CLOSE and
	 * the field is not cleared, so later clicks show the same instance again with its earlier
	 * rules. Any exception is reported in the message area and printed.
	 */
	protected void settingsButtonActionPerformed(ActionEvent arg0) {
		try {
			if(GTOLsettingsFrame==null) {
				GTOLsettingsFrame = new GTOLSettingsFrame(this);
				GTOLsettingsFrame.setTitle("GTOL settings");

				GTOLsettingsFrame.setLocation(this.getX()+this.getWidth(),this.getY()-10);
				GTOLsettingsFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			}
			GTOLsettingsFrame.setVisible(true);
			GTOLsettingsFrame.pack();
			GTOLsettingsFrame.setResizable(false);
			GTOLsettingsFrame.requestFocus();
		} catch (Exception e) {
			run.printMessage("Error when openning GTOL settings window.\n");
			e.printStackTrace();
		}
	}
	
	protected void otherNormOptionsButtonActionPerformed(ActionEvent arg0) {
		try {
			String title = "Gamma intensity normalization";
			// An open frame with exactly this title is looked up through Frame.getFrames and
			// reused. If several frames match, the last one in the array wins.
			Frame[] frames = Frame.getFrames();
			for (int i=0; i<frames.length;i++) {
				if (frames[i].getTitle().equals(title)){
					otherNormOptionsFrame = (NormOptionsFrame) frames[i];
				}
			}
			// A new NormOptionsFrame is built beside the main window only when the lookup found
			// nothing and the field is still null.
			if(otherNormOptionsFrame==null) {
				otherNormOptionsFrame = new NormOptionsFrame(this);
				otherNormOptionsFrame.setTitle(title);
				otherNormOptionsFrame.setLocation(this.getX()+this.getWidth(),this.getY()-10);
				otherNormOptionsFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				otherNormOptionsFrame.setVisible(true);
				otherNormOptionsFrame.pack();
				otherNormOptionsFrame.setResizable(false);
			}
			otherNormOptionsFrame.setVisible(true);
			otherNormOptionsFrame.requestFocus();
			
			// Once the options window has been opened, the g.s. intensity inputs here are
			// disabled. loadFiles does not re-enable them, because otherNormOptionsFrame is no
			// longer null.
			tiToGSLabel.setEnabled(false);
			tiToGSField.setEnabled(false);
			dtiToGSField.setEnabled(false);
		} catch (Exception e) {
			run.printMessage("Error when openning the window for other normalization options.\n");
			e.printStackTrace();
		}
	}


	/**
	 * Reloads the files named in run.infileNamesV(). With no stored names it only prints a
	 * warning. initSettings runs only when loadFiles has stored at least one name again. Any
	 * exception is printed and shown in a dialog.
	 */
	private void reloadLastFile() {
		try {
			if (run.infileNamesV().size()==0) {
				run.printMessage("Warning: no file to be reloaded. Please load a file first");
				return;
			}
			// The names are copied into a File array first, because loadFiles empties
			// run.infileNamesV() before it loads. Reading the list after that point would find
			// nothing.
			File[] files = new File[run.infileNamesV().size()];
			for (int i=0; i<run.infileNamesV().size(); i++){
				files[i] = new File(run.infileNamesV().get(i));
			}
			isENSDFFileLoaded = false;
			run.clear();
			run.printMessage("Reloading...");
			loadFiles(files);
			if (run.infileNamesV().size()==0) {
				return;
			}
			initSettings();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}

	/**
	 * Refreshes windows that depend on the loaded data: the normalization table, and the
	 * replace-IB option of the more-settings window. Errors outside the inner try are shown in a
	 * dialog, in the message area and as a trace.
	 */
	private void initSettings() {
		try {
			if (otherNormOptionsFrame!=null) {
				otherNormOptionsFrame.updateTableModel();
			}
			if(moreSettingFrame!=null) {
				try {
					// Replace-IB is enabled only when the first dataset's decay record type is
					// non-empty and a substring of "BE". "B", "E" and "BE" enable it, and any
					// other type disables it. If no dataset is loaded, the exception is dropped
					// and the checkbox keeps its state.
					ENSDF ens = run.getGTOL().ensdfWrapsV().get(0).getENSDF();
					String decayType = ens.decayRecordType();
					moreSettingFrame.setReplaceIBCheckBoxEnabled(!decayType.isEmpty() && "BE".contains(decayType));
				} catch (Exception e) {
				}
			}
			
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
			run.printMessage("***"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void loadButtonMouseClicked(MouseEvent evt) {
		// A left click opens the file chooser and a right click offers "reload last file". Other
		// buttons do nothing.
		if(evt.getButton()==MouseEvent.BUTTON1) {
			loadDataFileBrowser();
		}
		else if (evt.getButton()==MouseEvent.BUTTON3) {
				JPopupMenu popupMenu = new JPopupMenu();

				popupMenu.setBorder(BorderFactory
						.createEtchedBorder(EtchedBorder.RAISED, 
												SystemColor.windowText,
												UIManager.getColor("ArrowButton.background")));
				popupMenu.setForeground(SystemColor.windowText);
				popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));

				JMenuItem reloadLastFileMenuItem = new JMenuItem("reload last file");
				reloadLastFileMenuItem.setToolTipText("reload last-loaded file or files");
				reloadLastFileMenuItem.addActionListener(new ActionListener () {
					public void actionPerformed(ActionEvent evt) {
						reloadLastFile();
					}
				});
				popupMenu.add(reloadLastFileMenuItem);
				
				popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	private void loadDataFileBrowser() {
		// forceRunGABSTemporary and hasResetQueRI are reset, the loaded flag is cleared and run is
		// emptied before the dialog opens. Cancelling the dialog therefore leaves no data loaded,
		// and the Run button will refuse to run.
		GLSCControl.hasResetQueRI = false;
		GLSCControl.forceRunGABSTemporary = false;
		
		isENSDFFileLoaded = false;
		try {
			run.clear();
			JFileChooser fc;
			// If JFileChooser cannot be built with the default file-system view, construction is
			// retried with RestrictedFileSystemView.
			try { 
				 fc = new JFileChooser(".");
			} catch (Exception e) {
				 fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			if(Setup.filedir!=null){
				fc.setCurrentDirectory(new File(Setup.filedir));
			}
			fc.setMultiSelectionEnabled(true);
			
			// Several files may be selected. One file is loaded by path, while several are merged
			// into one stream of lines by loadFiles. The chosen folder is saved to Setup.filedir
			// for the next dialog.
			int ret = fc.showOpenDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {
				Setup.filedir = fc.getCurrentDirectory().toString();
				Setup.save();
				
				File[] files = fc.getSelectedFiles();
				loadFiles(files);
				initSettings();
			}
		} catch (IOException e) {
			// An IOException is shown in a dialog and in the message area. Other exceptions are
			// only printed, so the user sees only that "Done loading" never appears.
			JOptionPane.showMessageDialog(this, e.getMessage());
			run.printMessage("***"+e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces run's file list with the given files and loads them. With an empty array neither
	 * branch runs, yet "Done loading" is printed and the loaded flag is set, while isSingleDataset
	 * keeps its earlier value. An exception from the loader leaves the loaded flag false.
	 */
	private void loadFiles(File[] files) throws Exception {
		run.infileNamesV().clear();
		// A single file is loaded by path. Only this branch can find a single dataset and prefill
		// the g.s. sum fields.
		if (files.length==1){
			File dataFile = files[0];
			ensfilePath = dataFile.getAbsolutePath();
			run.infileNamesV().add(ensfilePath);

			run.printMessage("Loading ENSDF file: " + ensfilePath);
			run.loadENSDFFile(ensfilePath);
			isSingleDataset = run.getGTOL().nENSDF() == 1;
			if(isSingleDataset) {
				EnsdfWrapGTOL ensWrap = run.getGTOL().ensdfWrapsV().get(0);

				// For a single dataset, GABS is set up right after the load so that the dataset's
				// own normalization sum, when present, can fill the value and uncertainty fields
				// as ENSDF strings. Without that sum the fields keep their earlier text.
				run.getGTOL().initGABS();
				if (ensWrap.sumIntensityForNorm()!=null){
					tiToGSField.setText(ensWrap.sumIntensityForNorm().s());
					dtiToGSField.setText(ensWrap.sumIntensityForNorm().ds());
				}
			}
		}
		else if (files.length>1) {
			isSingleDataset = false;
			// Several files are read as raw lines and passed together in one loadENSDFLines call.
			// run.setNFiles records how many files went in.
			Vector<String> lines = new Vector<String>();
			run.printMessage("Loading ENSDF files:");
			for (int i=0; i<files.length; i++){
				run.printMessage("    "+ files[i].getAbsolutePath());
				run.infileNamesV().add(files[i].getAbsolutePath());
				
				lines.addAll(Str.readFile(files[i]));
				// After each file whose last line is not blank, a blank line is appended so
				// datasets from consecutive files stay separate. An empty file adds no lines, so
				// the check then sees the previous file's last line, or none.
				if (!lines.isEmpty() && !lines.lastElement().trim().isEmpty()) {
					lines.addElement("    \n");
				}
			}
			run.loadENSDFLines(lines);
			run.setNFiles(files.length);
		}
		run.printMessage("Done loading\n");
		isENSDFFileLoaded = true;

		// Example: a single dataset with runGABS on enables both the g.s. inputs and the options
		// button, while two datasets disable both. Nothing changes here once the normalization
		// window exists.
		if (otherNormOptionsFrame == null) {
			setEnabledTiToGSFields(isSingleDataset && GLSCControl.runGABS);
			otherNormOptionsButton.setEnabled(isSingleDataset && GLSCControl.runGABS);
		}
	}

	/**
	 * Runs the processing with the current settings in a fixed order. First it resets "?" gamma
	 * intensities and records whether a reset was asked for. Then it applies the g.s.
	 * normalization input, prepares each dataset's levels, picks the ΔEγ rules and finally calls
	 * run.runGLSC. Any exception ends the run with a dialog.
	 */
	private void runGLSC() {
		try {
			run.getGTOL().resetQueGamIntensity();
			GLSCControl.hasResetQueRI = GLSCControl.resetQueRI;

			try {	
				// The normalization input is applied when GABS already uses it or the inputs are
				// enabled. Errors from this step are dropped so they do not stop the fit.
				// setTiToGSForGABS still sees runGABSOnly as it was before the reset below.
				if (run.getGABS().isUseTiToGSForNorm() || tiToGSField.isEnabled()) {
					setTiToGSForGABS();
				}
			} catch (Exception e) {
			}
			
			// Every dataset wrapper restores its initial fixed levels and rechecks terminal levels
			// before each run, not only after a load.
			for (EnsdfWrapGTOL ensWrap : run.getGTOL().ensdfWrapsV()) {
				ensWrap.restoreInitialFixedLevels();
				ensWrap.checkTerminalLevels();
			}
			GLSCControl.runGABSOnly = false;
			// The ΔEγ rules come from the settings window if it has been opened, otherwise from
			// GTOL's defaults.
			if(GTOLsettingsFrame!=null)
				GTOLsettingsFrame.makeInputDEGRules();
			else
				run.getGTOL().makeDefaultDEGRules();

			run.runGLSC();
			
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}

	@SuppressWarnings("deprecation")
	protected void runGTOLButtonMouseClicked(MouseEvent evt) {
		// Runs or shows extra run options only after a completed load and with an output folder
		// that exists.
		if (!isENSDFFileLoaded) {
			JOptionPane.showMessageDialog(this, "You haven't loaded an ENSDF file!");
			return;
		}
		
		boolean validOutdir = true;
		String message = "";
		if(Setup.outdir.trim().length()==0) {
			message = "Error: output path is empty. ";
			validOutdir = false;
		}
		else {
			// The trimmed path only has to exist; an existing file passes this check as well as a
			// folder.
			File f = new File(Setup.outdir.trim());
			if(!f.exists()) {
				message = "Error: output path does not exist. ";
				validOutdir = false;
			}
		}
		if(!validOutdir) {
			message += "Please specify output path.";
			run.printMessage(message);
			JOptionPane.showMessageDialog(this, message);
			return;
		}
		
		// getModifiers must equal the button mask exactly. A left click with Shift or Ctrl held
		// gives BUTTON1_MASK combined with that key's mask, matches neither branch and does
		// nothing.
		if(evt.getModifiers()==MouseEvent.BUTTON1_MASK) {
			runGLSC();
		}
		else if(evt.getModifiers()==MouseEvent.BUTTON3_MASK) {
			JPopupMenu popupMenuForRunButton = new JPopupMenu();
			popupMenuForRunButton.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED, 
											SystemColor.windowText,
											UIManager.getColor("ArrowButton.background")));
			popupMenuForRunButton.setForeground(SystemColor.windowText);
			popupMenuForRunButton.setBackground(UIManager.getColor("ArrowButton.background"));
			JMenuItem itemCalculateEGOrderByLevel = new JMenuItem("Calculate EG from EL (level order)");
			itemCalculateEGOrderByLevel.setToolTipText("<HTML>Calculate EG from level-energy difference and writ a new output</HTML>.");
			itemCalculateEGOrderByLevel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calculatedEGActionPerformed(e, "L");
				}
			});
			popupMenuForRunButton.add(itemCalculateEGOrderByLevel);

			JMenuItem itemCalculateEGOrderByGamma = new JMenuItem("Calculate EG from EL (gamma order)");
			itemCalculateEGOrderByGamma.setToolTipText("<HTML>Calculate EG from level-energy difference and writ a new output</HTML>.");
			itemCalculateEGOrderByGamma.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calculatedEGActionPerformed(e, "G");
				}
			});
			popupMenuForRunButton.add(itemCalculateEGOrderByGamma);

			// Runs GABS on a non-decay dataset by raising forceRunGABSTemporary before the run.
			JMenuItem itemForceRunGABS = new JMenuItem("Force to run GABS");
			itemForceRunGABS.setToolTipText("<HTML>Force to run GABS on non-decay dataset to calculate <br>intensity balance at each level if applicable</HTML>.");
			itemForceRunGABS.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// This class clears the flag only in the constructor and in
					// loadDataFileBrowser. After a drag-and-drop load or a reload it stays on for
					// later normal runs.
					GLSCControl.forceRunGABSTemporary = true;
					runGLSC();
				}
			});
			popupMenuForRunButton.add(itemForceRunGABS);
			
			popupMenuForRunButton.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}
	
	/**
	 * A sortOption starting with "G" in any case, after trimming, gives a report ordered by gamma;
	 * anything else gives level order. The option string is passed unchanged to
	 * calculateAndWriteEGFromEL. A failure prints a single line, with no trace.
	 */
	private void calculatedEGActionPerformed(ActionEvent e, String sortOption) {
		try {
			String s = "Start calculating EG from level-energy difference";
			if (sortOption.toUpperCase().trim().startsWith("G")) {
				s += " (report ordered by gamma)";
			}
			else {
				s += " (report ordered by level)";
			}

			run.printMessage("\n"+s);
			run.getGTOL().calculateAndWriteEGFromEL(sortOption);
			run.printMessage(run.getGTOL().getMessage());
			run.printMessage("Done");
			
		} catch (Exception e1) {
			run.printMessage(" *** error in writing calculated EG from E(level) ***");
		}
	}
	
	private void setTiToGSForGABS() {
		// Does nothing unless GABS is to run in some form.
		if (!GLSCControl.runGABS &&  !GLSCControl.runGABSOnly) return;
		try {
			// Before the fields are read, GABS gets the first dataset's own sum. An empty value
			// field, or any early return for bad input, then leaves that dataset value in place.
			// If GABS holds no dataset, get(0) throws an exception not caught here, and runGLSC's
			// inner catch drops it.
			run.getGABS().setSumIntensityForNorm(run.getGABS().ensdfWrapsV().get(0).sumIntensityForNorm());
			
			String s = tiToGSField.getText().trim();
			String ds = dtiToGSField.getText().trim();
			
			// The value must be present, numeric and at most 100; the uncertainty, if given, must
			// be numeric and at most 100. For example, "101" is rejected and "100" is accepted. A
			// missing value with an uncertainty present gives a dialog, and the method then
			// returns with the dataset sum kept.
			if (s.isEmpty()){
				if (!ds.isEmpty()){
					JOptionPane.showMessageDialog(this, "Error: %(Ig+ce): uncertainty is present but value is empty!.");
				}
				return;
			}
			else if (!Str.isNumeric(s) || Float.parseFloat(s)>100) {
				JOptionPane.showMessageDialog(this, "Error: Wrong input for %(Ig+ce) value! Please re-type a value<=100.");
				return;
			}
			else if (!ds.isEmpty() && (!Str.isNumeric(ds) || Float.parseFloat(ds)>100)) {
				JOptionPane.showMessageDialog(this, "Error: Wrong input for %(Ig+ce) uncertainty! Please re-type an integer (ENSDF format).");
				return;
			}

			String tiToGS_s = "";
			String dtiToGS_s = "";
			
			// A decimal uncertainty such as "1.5" marks a plain number pair, which XDX2SDS turns
			// into ENSDF value and uncertainty strings using the current error limit. An integer
			// or empty uncertainty is already in ENSDF form and is kept as typed.
			if (ds.contains(".")) {
				double x = Double.parseDouble(s);
				double dx = Double.parseDouble(ds);
				XDX2SDS xs = new XDX2SDS(x, dx, GLSCControl.errorLimit);
				tiToGS_s = xs.s();
				dtiToGS_s = xs.ds();
			}
			else if (Str.isInteger(ds) || ds.isEmpty()){
				SDS2XDX sx = new SDS2XDX(s, ds);
				sx.setErrorLimit(GLSCControl.errorLimit);

				// Dividing by 100 turns the percentage into a fraction. When x() reads 100 this
				// gives "1.0", which is the string isUnity tests.
				String s1 = String.valueOf(sx.x()/100.0);
				if (ds.isEmpty() && (EnsdfUtil.isUnity(s1, ds))){
					// empty uncertainty on a unity value is taken as exact
					ds = "0";
				}
				tiToGS_s = s;
				dtiToGS_s = ds;
			}					
			else {
				JOptionPane.showMessageDialog(this, "Error: wrong input for %(Ig+ce) uncertainty! Please re-type an integer (ENSDF format).");
				return;
			}
				
			// The entered pair replaces GABS's normalization sum only when exactly one dataset is
			// loaded. With several datasets the sum taken from the first dataset above stays.
			if (run.getGTOL().nENSDF() == 1) {
				EnsdfWrapGTOL ensWrap = run.getGTOL().ensdfWrapsV().get(0);
				
				SDS2XDX s2x = new SDS2XDX(tiToGS_s, dtiToGS_s);
				run.getGABS().setSumIntensityForNorm(s2x);
				
				ENSDF ens = ensWrap.getENSDF();
				try {
					// When the value is exactly 100, each normalizing gamma's final level is
					// checked. A final level at energy 0 counts as g.s., and any final level above
					// 0 means not all gammas go to g.s. A final level whose first decay record has
					// a non-empty RIS or ITS counts as having decay feeding.
					if (s2x.x() == 100d) {
						boolean hasGammaToGSOnly = true;
						boolean hasGS = false, hasDecayToMS = false;
						String FLS = "";
						for (GammaWrapGTOL gamWrap : ensWrap.normGammaWrapsV()) {
							Gamma gam = gamWrap.getGamma();
							Level fLev = ens.levelAt(gam.FLI());
							if (fLev.EF() == 0f) {
								hasGS = true;
							} else if (fLev.EF() > 0f) {
								hasGammaToGSOnly = false;
							}
							if(fLev.DecaysV().size()>0) {
								Decay decay = fLev.DecaysV().get(0);
								if (!decay.RIS().isEmpty() || !decay.ITS().isEmpty())
								{
									hasDecayToMS = true;
								}
							}
						}
						
						// FLS names the final levels for the warning: g.s. only gives "g.s.",
						// excited levels only give "metastable", and both give "g.s.+metastable".
						// Example: gammas to levels at 0 and 150 keV, where the 150 keV level has
						// a decay record with RI, give "g.s.+metastable". The warning is only
						// shown, and the run goes on with 100.
						if(hasDecayToMS) {
							if(hasGS) FLS += "g.s.";
							if(!hasGammaToGSOnly) {
								if (FLS.isEmpty()) FLS = "metastable";
								else FLS += "+metastable";
							}
									
							String msg = "";
							msg += "*** Please ignore this warning message and normalization results in the report\n";
							msg += "       if Ig normalization is not needed (e.g., Ig already absolute)\n";
							msg += "Warning: sum of g+ce feedings to "+FLS+"=100% (no decay feeding) is assumed\n";
							msg += "         by default for normalization, but decay feeding to "+FLS+" is non-zero!\n";
							msg += "*** Please set a percentage<100 for normalizing the sum of g+ce feedings\n";
							msg += "       or use other normalization options.\n";
							JOptionPane.showMessageDialog(this, msg);
						}
					}
				}
				catch (Exception e) {
					// A failure while scanning levels is only printed, and the normalization
					// already set stays.
					e.printStackTrace();
				}
			}
		} catch (NumberFormatException e) {
			// Text that passes Str.isNumeric but fails Float or Double parsing ends up here with a
			// general error dialog.
			JOptionPane.showMessageDialog(this, "Error: wrong input for %(Ig+ce)! Please check.");
		}
	}
	
	@SuppressWarnings("deprecation")
	private void browseButtonMouseClicked(MouseEvent evt) {
		// Same exact-modifier rule as the Run button: a left click opens the folder chooser, a
		// right click offers the working folder.
		if(evt.getModifiers()==MouseEvent.BUTTON1_MASK) {
			loadOutputBrowser();
		}
		else if(evt.getModifiers()==MouseEvent.BUTTON3_MASK) {
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED, 
											SystemColor.windowText,
											UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
			JMenuItem useCurrentFolder = new JMenuItem("Use Current Folder");
			useCurrentFolder.setToolTipText("set output path to be the current working folder where the code is started");
			useCurrentFolder.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						setOutpathAsCurrentActionPerformed(evt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			popupMenu.add(useCurrentFolder);
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}
		
	
	protected void setOutpathAsCurrentActionPerformed(ActionEvent arg0){
		// user.dir is the folder the program was started in.
		setOutpath(System.getProperty("user.dir"));
	}
	
	/**
	 * Stores the folder, asks run to update its output redirection, saves Setup and shows the
	 * path. If any step throws, the error goes to a dialog and the message area, and the field is
	 * not updated.
	 */
	protected void setOutpath(String outdir){
		try{			
			Setup.outdir = outdir;
			run.updateRedirectOutput();
			System.out.println();
			
			Setup.save();
			pathField.setText(outdir);
		}catch(Exception e){
			e.printStackTrace();
			String message = "Error when setting output path!";
			JOptionPane.showMessageDialog(this, message);			
			run.printMessage(message);
		}
	}

	private void browseButtonActionPerformed(ActionEvent evt) {
		loadOutputBrowser();
	}
	
	/**
	 * Opens a folders-only chooser at the current Setup.outdir. isNewOutpath compares the chosen
	 * path with the field text before the field is updated. With the field at "/a", choosing "/a"
	 * gives false and choosing "/b" gives true. Cancelling changes nothing, and any exception only
	 * shows a message.
	 */
	private void loadOutputBrowser() {
		try {
			JFileChooser fc;
			try { 
				fc = new JFileChooser(".");
		   	} catch (Exception e) {
				 fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setApproveButtonText("Select");
			fc.setApproveButtonToolTipText("Select this directory");
			if (Setup.outdir != null) {
				fc.setCurrentDirectory(new File(Setup.outdir));
			}
			int ret = fc.showOpenDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				Setup.outdir = file.getAbsolutePath();
				Setup.save();
				if (Setup.outdir.equals(pathField.getText())){
					GLSCControl.isNewOutpath = false;
				}
				else { 
					GLSCControl.isNewOutpath = true;				
				}
				pathField.setText(Setup.outdir);
			}
		}catch (Exception e) {
			String message = "Error when selecting output path!";
			JOptionPane.showMessageDialog(this, message);			
			run.printMessage(message);
		}
	}
	
	private void pathFieldPropertyChange(PropertyChangeEvent evt) {

	}

	/**
	 * Runs on every key release. Empty text shows an error and keeps the previous Setup.outdir.
	 * Each key stores the text, so the comparison is against the text after the previous key:
	 * typing "x" sets isNewOutpath true, while an arrow key that changes nothing sets it false.
	 * The result is saved each time.
	 */
	private void pathFieldKeyReleased(KeyEvent evt) {
		if (pathField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Error: empty output path!");
			return;
		}
		GLSCControl.isNewOutpath = true;				
		
		if (Setup.outdir.equals(pathField.getText())){
			GLSCControl.isNewOutpath = false;
		}
		Setup.outdir = pathField.getText();
		Setup.save();
	}
	
	private void frameMouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			popupMenu  = new JPopupMenu();

			popupMenu.setBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED, 
											SystemColor.windowText,
											UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
			
			JMenuItem writeICCByLevel = new JMenuItem("write ICC by Level");
			writeICCByLevel.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent evt) {
					try {
						if(pathField.getText().isEmpty()){
							JOptionPane.showMessageDialog(popupMenu, "You haven't specify the output path.");
							return;
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			popupMenu.add(writeICCByLevel);
			JMenuItem writeICCByGamma = new JMenuItem("write ICC by Gamma");
			writeICCByGamma.addActionListener(new ActionListener () {
				public void actionPerformed(ActionEvent evt) {
					try {
						if(pathField.getText().isEmpty()){
							JOptionPane.showMessageDialog(popupMenu, "You haven't specify the output path.");
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						run.printMessage("\nError when writing ICC values.\n\n");
					}
				}
			});
			popupMenu.add(writeICCByGamma);

			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}


	/**
	 * Typing "3" stores 4. The warning appears from a stored 5, that is, a typed 4 or more. Text
	 * that is not an integer, including an empty field while retyping, shows the error on every
	 * key release and keeps the previous limit.
	 */
	private void NSigmaLimitFieldKeyReleased(KeyEvent evt) {
		try{
			GLSCControl.NsigmaLimit = Integer.parseInt(NSigmaLimitTextField.getText())+1;
			if (GLSCControl.NsigmaLimit>=5) {
				JOptionPane.showMessageDialog(this, "Warning: #sigma limit="+(GLSCControl.NsigmaLimit-1)+" is set too large (>3)!");
			}
		}
		catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Error: wrong input for #sigma limit! Please re-type a valid integar number>0.");
		}
	}

	
	/**
	 * Parsed on each key release with no range check. Text that does not parse keeps the previous
	 * limit and shows an error.
	 */
	private void chi2LimitFieldKeyReleased(KeyEvent evt) {
        try{
    		GLSCControl.chi2Limit = Float.parseFloat(chi2LimitTextField.getText());
        }
        catch (NumberFormatException e) {
		JOptionPane.showMessageDialog(this, "Error: wrong input for chi2/dof limit! Please re-type a valid number.");
        }
        
	}
	
	/**
	 * Typed as a percentage and stored as a fraction: "2" becomes 0.02 and "2.5" becomes 0.025.
	 * Every successful parse also sets type "O".
	 */
	private void DCCFieldKeyReleased(KeyEvent evt) {
        try{
        	GLSCControl.theoryDCC = Float.parseFloat(otherDCCTextField.getText())/100;
        	GLSCControl.theoryDCCType="O";
        }
        catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this, "Error: wrong input for DCC! Please re-type a percentage integer.");
        }
        
	}
	
	/**
	 * Parsed as an integer on each key release and pushed to GTOL and GABS through
	 * updatePrintSetting. There is no range check here, so "350" is accepted and widens the output
	 * entries.
	 */
	private void uncLimitFieldKeyReleased(KeyEvent evt) {
        try{
    		GLSCControl.errorLimit = Integer.parseInt(uncLimitTextField.getText());
    		updatePrintSetting();
        }
        catch (NumberFormatException e) {
		JOptionPane.showMessageDialog(this, "Error: wrong input for error limit! Please re-type a integer <100.");
        }
	}

	private void tiToGSValueFieldKeyReleased(KeyEvent evt) {
        try{
        	String ds = dtiToGSField.getText().trim();
			if (!ds.isEmpty() && (!Str.isNumeric(ds) || Float.parseFloat(ds)>100)) {
				JOptionPane.showMessageDialog(this, "Error: Wrong input for %(Ig+ce) uncertainty! Please re-type an integer (ENSDF format).");
				return;
			}
    		String s = tiToGSField.getText().trim();
			if (s.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Error: no input for %(Ig+ce) value! Please re-type a value <100.");
				return;
			}
			else if (!Str.isNumeric(s) || Float.parseFloat(s)>100) {
				JOptionPane.showMessageDialog(this, "Error: Wrong input for %(Ig+ce) value! Please re-type a value<100.");
				return;
			}

			String tiToGS_s = "";
			String dtiToGS_s = "";
			
			if (ds.contains(".")) {
				double x = Double.parseDouble(s);
				double dx = Double.parseDouble(ds);
				XDX2SDS xs = new XDX2SDS(x, dx, GLSCControl.errorLimit);
				tiToGS_s = xs.s();
				dtiToGS_s = xs.ds();
			}
			else if (Str.isInteger(ds) || ds.isEmpty()){
				SDS2XDX sx = new SDS2XDX(s, ds);
				sx.setErrorLimit(GLSCControl.errorLimit);
				tiToGS_s = s;
				dtiToGS_s = ds;
				
				String s1 = String.valueOf(sx.x()/100.0);
				if (ds.isEmpty() && (EnsdfUtil.isUnity(s1, ds))){
					ds = "0";
				}
			}
			else {
				JOptionPane.showMessageDialog(this, "Error: wrong input for %(Ig+ce) value! Please re-type a value <100.");
				return;
			}

			if (run.getGTOL().nENSDF() == 1) {
				EnsdfWrapGTOL ensWrap = run.getGTOL().ensdfWrapsV().get(0);
				ensWrap.setSumIntensityForNorm(new SDS2XDX(tiToGS_s, dtiToGS_s));
			}
       }
        catch (NumberFormatException e) {
		JOptionPane.showMessageDialog(this, "Error: wrong input for %(Ig+ce) value! Please re-type a value <100.");
        }
	}
	
	private void dtiToGSUncertaintyFieldKeyReleased(KeyEvent evt) {
        try{
    		String s = tiToGSField.getText().trim();
			if (s.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Error: Empty field for %(Ig+ce) value! Please type it first.");
				return;
			}
			else if (!Str.isNumeric(s) || Float.parseFloat(s)>100) {
				JOptionPane.showMessageDialog(this, "Error: Wrong input for %(Ig+ce) value! Please re-type a value<100.");
				return;
			}
        	String ds = dtiToGSField.getText().trim();
			if (ds.isEmpty()){
				JOptionPane.showMessageDialog(this, "Warning: no input for %(Ig+ce) uncertainty! Assumed number will be used.");
			}
			else if (!Str.isNumeric(ds) || Float.parseFloat(ds)>100) {
				JOptionPane.showMessageDialog(this, "Error: Wrong input for %(Ig+ce) uncertainty! Please re-type an integer (ENSDF format).");
				return;
			}

			String tiToGS_s = "";
			String dtiToGS_s = "";
			
			if (ds.contains(".")) {
				double x = Double.parseDouble(s);
				double dx = Double.parseDouble(ds);
				XDX2SDS xs = new XDX2SDS(x, dx, GLSCControl.errorLimit);
				tiToGS_s = xs.s();
				dtiToGS_s = xs.ds();
			}
			else if (Str.isInteger(ds) || ds.isEmpty()){
				SDS2XDX sx = new SDS2XDX(s, ds);
				sx.setErrorLimit(GLSCControl.errorLimit);
				tiToGS_s = s;
				dtiToGS_s = ds;

				String s1 = String.valueOf(sx.x()/100.0);
				if (ds.isEmpty() && (EnsdfUtil.isUnity(s1, ds))){
					ds = "0";
				}
			}					
			else {
				JOptionPane.showMessageDialog(this, "Error: wrong input for %(Ig+ce) uncertainty! Please re-type an integer (ENSDF format).");
				return;
			}

			if (run.getGTOL().nENSDF() == 1) {
				EnsdfWrapGTOL ensWrap = run.getGTOL().ensdfWrapsV().get(0);
				ensWrap.setSumIntensityForNorm(new SDS2XDX(tiToGS_s, dtiToGS_s));
			}
       }
        catch (NumberFormatException e) {
		JOptionPane.showMessageDialog(this, "Error: wrong input for %(Ig+ce) uncertainty! Please re-type an integer (ENSDF format).");
        }
	}

	/**
	 * Sends the current error limit to GTOL and GABS and sets their entry length to match. Any
	 * exception from these calls is caught and dropped.
	 */
	private void updatePrintSetting() {
		try {
			run.getGTOL().setErrorLimit(GLSCControl.errorLimit);
			run.getGABS().setErrorLimit(GLSCControl.errorLimit);
			String s = String.valueOf(GLSCControl.errorLimit);				
			int len = s.length(); 
			// widen output entries for limits with more than two digits
        	if (len > 2) {
        		// The entry length grows by one for each digit past two. A limit of 350 gives
        		// 12+1=13. For one- or two-digit limits it is 12.
        		int offset = len-2;
        		run.getGTOL().setEntryLen(12+offset);
        		run.getGABS().setEntryLen(12+offset);
        	} else {
        		run.getGTOL().setEntryLen(12);
        		run.getGABS().setEntryLen(12);
        	}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Selecting "other" enables the field and applies any text already in it at once; a leftover
	 * "50" makes the limit 50. An empty field keeps the previous limit until the user types.
	 * Deselecting disables the field but keeps its text.
	 */
	private void otherLimitItemStateChanged(ItemEvent e) {
		if (((JRadioButton) e.getSource()).isSelected()) {
			uncLimitTextField.setEnabled(true);
			try {
				String text = uncLimitTextField.getText().trim();
				if(!text.isEmpty()){
					GLSCControl.errorLimit = Integer.parseInt(text);
					updatePrintSetting();
				}					
			} catch (NumberFormatException e1) {
				JOptionPane.showMessageDialog(this, "Error: wrong input for error limit! Please re-type a integer <100.");						
			}
		}
		else {
			uncLimitTextField.setEnabled(false);
		}
	}
	
	/**
	 * The frame is created once and placed level with the top of the main window, at its right
	 * edge. The replace-IB rule is the same as in initSettings. If nothing is loaded the exception
	 * is dropped, and initSettings updates the checkbox after later loads.
	 */
	private void moreSettingButtonActionPerformed(ActionEvent evt) {
		if(moreSettingFrame==null) {
				moreSettingFrame = new MoreSettingFrame(this);
				moreSettingFrame.setLocation(this.getX()+this.getWidth(),this.getY());
				moreSettingFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

				try {
					ENSDF ens = run.getGTOL().ensdfWrapsV().get(0).getENSDF();
					String decayType = ens.decayRecordType();
					moreSettingFrame.setReplaceIBCheckBoxEnabled(!decayType.isEmpty() && "BE".contains(decayType));
				} catch (Exception e) {
				}
			}			
			moreSettingFrame.setVisible(true);
	}
	
	public static void main(String args[]) {
		// The frame is built and shown on the Swing event thread through invokeLater, as Swing
		// requires for creating components.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new MasterFrame().setVisible(true);
			}
		});
	}

	/**
	 * The button groups are initialized in their field declarations, which run before the
	 * constructor body, so they exist when initComponents adds the radio buttons. Each group
	 * allows one selected button.
	 */
	private ButtonGroup dccButtonGroup = new ButtonGroup();
	private final ButtonGroup limitButtonGroup = new ButtonGroup();
	private JRadioButton BriccDCCRadioButton;
	private JRadioButton HsiccDCCRadioButton;
	private JRadioButton otherDCCRadioButton;
	private JTextField otherDCCTextField;
	private JLabel dccPercentLabel;
	private JTextField uncLimitTextField;
	private JRadioButton limit35RadioButton;
	private JLabel lbluncertaintylimit;
	private JRadioButton limit99RadioButton;
	private JRadioButton otherLimitRadioButton;
	private JLabel tiToGSLabel;
	/**
	 * setTiToGSForGABS reads this value field, and dtiToGSField below, as ENSDF strings; loadFiles
	 * fills them from the dataset's sum.
	 */
	private JTextField tiToGSField;
	private JTextField dtiToGSField;
	private JCheckBox ignoreQueGamCheckBox;
	private JCheckBox ignoreAssumedGamCheckBox;
	private JCheckBox resetQueRICheckBox;
	private JSeparator verticalSeparator1;
	private JCheckBox compareLevelEnergyCheckBox;
	private JSeparator verticalSeparator2;
	private JCheckBox compareGammaEnergyCheckBox;
	private JCheckBox printGammaMatrixCheckBox;
	private JSeparator separator0;
	private JSeparator separator1;
	private JCheckBox autoAdjustDEGCheckBox;
	private JTextField chi2LimitTextField;
	private JToggleButton otherNormOptionsButton;
	private JLabel NSigmaLabel;
	private JTextField NSigmaLimitTextField;
	private JButton moreSettingButton;

	/**
	 * Created by the More button. After each load initSettings refreshes it, if it exists.
	 */
	MoreSettingFrame moreSettingFrame;
}
