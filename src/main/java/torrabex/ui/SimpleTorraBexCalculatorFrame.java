/*
 * Builds a fixed-size Swing window for alpha decay. It collects the parent nuclide (by name or by
 * A and Z), the half-life, the branching ratio, the Q-value, the ground-state and level
 * intensities and an optional radius parameter, then computes either R0 or the hindrance factor
 * (HF) to one daughter level. Each text field's focus listener copies its trimmed text into a
 * string field of the frame. Both calculate buttons call calculateButtonActionPerformed, which
 * reads only those strings plus A, Z, pNUCID, the half-life unit and the uncertainty style. That
 * method turns each value and uncertainty pair into an SDS2XDX through convertToENSDF, assembles
 * ENSDF-style record lines for parent, normalization, daughter levels and alpha records, loads
 * them into an AlphaCalculator and writes the HTML result into the matching label. The static
 * AlphaControl flags are changed only for the calculator run and are restored after it and in the
 * exception handler.
 */
package torrabex.ui;

import torrabex.calc.AlphaCalculator;
import torrabex.calc.AlphaConfig;
import torrabex.calc.AlphaControl;
import torrabex.calc.AlphaEnsdfWrap;

import ensdfparser.ensdf.Nucleus;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.EnsdfUtil;
import ensdfparser.nds.util.Str;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * A window whose state lives in plain fields, filled by focus listeners and read in one pass by
 * the calculate handler, so every input is taken from these fields rather than from the text
 * components at calculation time.
 */
public class SimpleTorraBexCalculatorFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private JPanel mainPanel;
	private JLabel nuclideLabel;
	private JPanel nuclidePanel;
	private JTextField nuclideTextField;
	private JLabel orLabel;
	private JTextField ATextField;
	private JLabel ZLabel;
	private JTextField ZTextField;
	private JPanel T12Panel;
	private JLabel T12Label;
	private JTextField T12TextField;
	private JTextField DTTextField;
	/**
	 * Holds the half-life units shown to the user; the text of the selected entry, upper-cased,
	 * becomes tunit.
	 */
	private JComboBox<Object> TUnitComboBox;
	private JPanel brPanel;
	private JLabel brLabel;
	private JTextField BRtextField;
	private JTextField DBRtextField;
	private JPanel QValuePanel;
	private JLabel QVLabel;
	private JTextField QATextField;
	private JTextField DQATextField;
	private JLabel QUnitLabel;
	private JLabel titleLabel;
	private JSeparator R0Separator;
	private JPanel R0Panel;
	private JPanel IA0Panel;
	private JLabel IA0Label;
	private JTextField IA0textField;
	private JTextField DIA0textField;
	private JLabel IANoteLabel;
	private JTextField ELtextField;
	private JTextField DELtextField;
	private JLabel IALabel;
	private JTextField IAtextField;
	private JTextField DIAtextField;
	/**
	 * Toggle buttons used as plain push buttons: each action runs the shared calculation with its
	 * option string, and their selected state is never read.
	 */
	private JToggleButton calculateHFButton;
	private JToggleButton calculateR0Button;
	private JPanel userR0Panel;
	private JLabel inputR0Label;
	private JTextField inputR0textField;
	private JTextField inputDR0textField;
	private JLabel inputR0UnitLabel;
	private JLabel calculatedHFLabel;
	private JSeparator separator;
	private JLabel calculatedR0Label;
	private JSeparator R0separator;
	private JSeparator HFseparator;

	Vector<String> linesV = new Vector<>();

	//uncertainty style panel
	private JPanel uncStylePanel;
	private JLabel uncStyyleLabel;
	private JSeparator uncStyleSeparator;
	private JRadioButton ENSDFStyleRadioButton;
	/**
	 * Set by the two radio buttons. When true, an uncertainty is read as digits in the last places
	 * of the value, as in 1.23(3); otherwise it is read as a plain number, as in 1.23(0.03). Both
	 * uncertaintyFieldFocusLost and convertToENSDF branch on it.
	 */
	private boolean isENSDFStyleUnc = true;

	/**
	 * Holds either the name produced by Nucleus.nameENSDF or the raw typed text when that text
	 * could not be parsed. An empty value tells the calculation to build the parent from A and Z
	 * instead.
	 */
	private String pNUCID = ""; // parent nuclide
	/**
	 * Set on each calculation from the parent's Z-2 and A-4; it names the daughter data set that
	 * all record lines belong to.
	 */
	private String dNUCID = ""; // daughter nuclide


	/**
	 * These strings hold the raw trimmed field texts captured on focus loss; convertToENSDF pairs
	 * each value string with its d-prefixed uncertainty string.
	 */
	private String ts = ""; // T1/2 string
	private String dts = ""; 
	/**
	 * Upper-case unit written into the parent record. It starts as S to match the combo box's
	 * first entry, because the combo listener only runs when the selection changes.
	 */
	private String tunit = "S"; // T1/2 unit 
	private String brs = "";  // BR string
	private String dbrs = "";
	private String ia0s = "";  // IA0 string 
	private String dia0s = "";
	private String qs = "";  // QA string
	private String dqs = "";
	private String els = "";  // level string 
	private String dels = "";
	private String ias = "";  // IA string 
	private String dias = "";
	private String inputR0s = "";  // inputR0 string
	private String inputDR0s = "";
	/**
	 * A value of -1 means not set. The name listener and the A and Z listeners all write these,
	 * and the calculation fills them from pNUCID when A is still unset.
	 */
	private int A = -1;
	private int Z = -1;
	private JRadioButton realStyleRadioButton;
	private ButtonGroup uncStyleButtonGroup;
	private JLabel queLabel;

	private int defaultWidth = 430;
	private int defaultHeight = 795;

	/**
	 * Create the frame.
	 */
	public SimpleTorraBexCalculatorFrame() {		
		// The frame cannot be resized, so the hand-tuned GroupLayout sizes below are the final
		// geometry. Closing disposes this frame rather than exiting the program.
		this.setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		mainPanel = new JPanel();

		titleLabel = new JLabel("<HTML>R<sub>0</sub> and HF calculator for &alpha decay</HTML>");
		titleLabel.setToolTipText("version: 11/11/2025");
		titleLabel.setFont(new Font("SansSerif", Font.BOLD, 14));

		uncStylePanel = new JPanel();
		uncStyyleLabel = new JLabel("Uncertainty Style:");
		uncStyyleLabel.setToolTipText("<HTML>set input  uncertainty style to be either ENSDF style,<br>like 1.23(3) or real-value style like 1.23(0.03)</HTML>");

		ENSDFStyleRadioButton = new JRadioButton("ENSDF");
		ENSDFStyleRadioButton.setToolTipText("ENSDF-style uncertainty, like 1.23(3)");
		ENSDFStyleRadioButton.setSelected(isENSDFStyleUnc);
		ENSDFStyleRadioButton.setEnabled(true);
		// Only the selection event acts. The deselection event fired on this button when the other
		// one is chosen is ignored, so the flag is set solely by the newly selected button.
		ENSDFStyleRadioButton.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if(((JRadioButton)e.getSource()).isSelected()) {
					isENSDFStyleUnc = true;
				}
			}
			
		});

		realStyleRadioButton = new JRadioButton("real-value");
		realStyleRadioButton.setToolTipText("real-value style uncertainty, like 1.23(0.03)");
		realStyleRadioButton.setSelected(!isENSDFStyleUnc);
		realStyleRadioButton.setEnabled(true);
		// Mirror of the ENSDF listener: selecting this button switches to the real-value style of
		// uncertainties.
		realStyleRadioButton.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if(((JRadioButton)e.getSource()).isSelected()) {
					isENSDFStyleUnc = false;
				}
			}
			
		});
		// The group makes the two style buttons mutually exclusive, so exactly one of the two
		// listeners has last set isENSDFStyleUnc.
		this.uncStyleButtonGroup = new ButtonGroup();
		uncStyleButtonGroup.add(ENSDFStyleRadioButton);
		uncStyleButtonGroup.add(realStyleRadioButton);

		// Places the label and both radio buttons on one row, with fixed widths for the first two;
		// the real-value button takes any spare width.
		GroupLayout gl_uncStylePanel = new GroupLayout(uncStylePanel);
		gl_uncStylePanel.setHorizontalGroup(
			gl_uncStylePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_uncStylePanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(uncStyyleLabel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
					.addGap(10)
					.addComponent(ENSDFStyleRadioButton, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(realStyleRadioButton, GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
					.addContainerGap())
		);
		gl_uncStylePanel.setVerticalGroup(
			gl_uncStylePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_uncStylePanel.createSequentialGroup()
					.addGroup(gl_uncStylePanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_uncStylePanel.createSequentialGroup()
							.addGap(2)
							.addComponent(uncStyyleLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_uncStylePanel.createSequentialGroup()
							.addGap(4)
							.addGroup(gl_uncStylePanel.createParallelGroup(Alignment.LEADING)
								.addComponent(realStyleRadioButton, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
								.addComponent(ENSDFStyleRadioButton, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))))
					.addContainerGap(-1, Short.MAX_VALUE))
		);
		uncStylePanel.setLayout(gl_uncStylePanel);
		uncStyleSeparator = new JSeparator();
		
		// A blue "?" label that acts as a link: clicking it opens the reference window next to
		// this frame.
		queLabel = new JLabel("?");
		queLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showReferenceFrame(e);
			}
		});
		queLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
		queLabel.setForeground(new Color(0, 0, 255));

		// Stacks the title row, the uncertainty-style row, a separator and the main panel from top
		// to bottom. The flexible gap before mainPanel absorbs any extra height.
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(1)
							.addComponent(mainPanel, 0, 0, Short.MAX_VALUE))
						.addGroup(groupLayout.createSequentialGroup()
							.addContainerGap()
							.addComponent(uncStylePanel, GroupLayout.PREFERRED_SIZE, 296, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(33)
							.addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, 234, GroupLayout.PREFERRED_SIZE)
							.addGap(30)
							.addComponent(queLabel, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)))
					.addGap(1))
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(5)
					.addComponent(uncStyleSeparator, GroupLayout.PREFERRED_SIZE, 298, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(titleLabel)
							.addComponent(queLabel))
						.addGap(4)
						.addComponent(uncStylePanel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(uncStyleSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(1))
			);
		

		//nuclide information panel
		nuclidePanel = new JPanel();

		nuclideLabel = new JLabel("<HTML>&alpha emitter: </HTML>");
		nuclideLabel.setToolTipText("name of alpha-decay parent, e.g., 164Os");

		nuclideTextField = new JTextField();
		nuclideTextField.setToolTipText("name of alpha-decay parent, e.g., 164Os");
		nuclideTextField.setColumns(10);
		// Enables A and Z only while the name field is blank, so the parent is given one way at a
		// time. This runs on every key release, so the other fields switch state while the user
		// types.
		nuclideTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(nuclideTextField != null) {
					if(nuclideTextField.getText().trim().isEmpty()) {
						ATextField.setEnabled(true);
						ZTextField.setEnabled(true);
					}else {
						ATextField.setEnabled(false);
						ZTextField.setEnabled(false);						
					}					
				}
			}
		});
		// On focus loss the typed name is parsed into A, Z and a canonical name. A blank name
		// clears A and Z and re-enables their fields.
		nuclideTextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String errMsg = "Error: invalid input for nuclide name!";
				try {
					String s = nuclideTextField.getText().trim();
					// pNUCID takes the raw text before parsing, so a name that fails below still
					// reaches the calculation, which checks it through the mass lookup.
					pNUCID = s;
					if(s.isEmpty()) {
						A = -1;
						Z = -1;
						ATextField.setEnabled(true);
						ZTextField.setEnabled(true);
					}else {
						ATextField.setEnabled(false);
						ZTextField.setEnabled(false);
						// The name is upper-cased before parsing, so 164Os is passed on as 164OS.
						s = s.toUpperCase();
						Nucleus nuc = new Nucleus(s);
						int nucA = nuc.A();
						int nucZ = nuc.Z();
						// Rejects results that cannot be a nucleus: Z must be positive and below
						// A, and A may not exceed 4Z. For example, A=164, Z=76 passes because 164
						// ≤ 304, while A=10, Z=2 fails because 10 > 8. On rejection pNUCID keeps
						// the typed text and A and Z keep their earlier values.
						if(nucA <= 0 || nucZ <= 0 || nucZ >= nucA || nucA > 4*nucZ) {
							return;
						}
						// On success the canonical name replaces the typed text and A and Z come
						// from the parsed nucleus.
						pNUCID = nuc.nameENSDF();
						A = nuc.A();
						Z = nuc.Z();
					}					
				}catch(Exception e1) {
					return;
				}
			}
		});

		orLabel = new JLabel("or A=");

		ATextField = new JTextField();
		// Disables the name field as soon as A or Z holds any text and re-enables it only when
		// both are blank.
		ATextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				try {
					if(ATextField.getText().trim().isEmpty() && ZTextField.getText().trim().isEmpty()) {
						nuclideTextField.setEnabled(true);
					}else {
						nuclideTextField.setEnabled(false);						
					}
				}catch(Exception e1) {}
			}
		});
		ATextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String errMsg = "Error: invalid input for A!";
				String s = ATextField.getText().trim();
				// A is reset first so an unparsable entry leaves -1, which the calculation
				// rejects; the parent's name is then built again from A and Z.
				A = -1;
				pNUCID = "";

				// The name field is disabled as soon as A has text; a non-numeric entry then
				// returns with A still -1.
				if(!s.isEmpty()) {
					nuclideTextField.setEnabled(false);
					try {
						A = Integer.parseInt(s);
					}catch(NumberFormatException e1) {
						return;
					}
				}else {
					// Clearing A re-enables the name field only if Z is blank too, matching the
					// key listener.
					if(ZTextField.getText().trim().isEmpty()) {
						nuclideTextField.setEnabled(true);
					}

				}
			}
		});
		ATextField.setColumns(10);

		ZLabel = new JLabel("Z=");

		ZTextField = new JTextField();
		ZTextField.setColumns(10);
		// Works like the A listener: Z resets to -1 and pNUCID is cleared, so the name is rebuilt
		// from A and Z on the next calculation. An unparsable entry leaves Z at -1, which the
		// calculation rejects.
		ZTextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				String errMsg = "Error: invalid input for Z!";
				String s = ZTextField.getText().trim();
				Z = -1; 
				pNUCID = "";
				if(!s.isEmpty()) {
					nuclideTextField.setEnabled(false);
					try {
						Z = Integer.parseInt(s);
					}catch(NumberFormatException e1) {
						return;
					}
				}else {
					// Clearing Z re-enables the name field only if A is blank too.
					if(ATextField.getText().trim().isEmpty()) {
						nuclideTextField.setEnabled(true);
					}

				}
			}
		});
		// The same key-release rule as on the A field, so typing in either field toggles the name
		// field identically.
		ZTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				try {
					if(ATextField.getText().trim().isEmpty() && ZTextField.getText().trim().isEmpty()) {
						nuclideTextField.setEnabled(true);
					}else {
						nuclideTextField.setEnabled(false);						
					}
				}catch(Exception e1) {}
			}
		});
		GroupLayout gl_nuclidePanel = new GroupLayout(nuclidePanel);
		gl_nuclidePanel.setHorizontalGroup(
				gl_nuclidePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_nuclidePanel.createSequentialGroup()
						.addContainerGap()
						.addComponent(nuclideLabel, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
						.addGap(1)
						.addComponent(nuclideTextField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addGap(10)
						.addComponent(orLabel)
						.addGap(1)
						.addComponent(ATextField, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						.addGap(1)
						.addComponent(ZLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
						.addGap(1)
						.addComponent(ZTextField, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(19, Short.MAX_VALUE))
				);
		gl_nuclidePanel.setVerticalGroup(
				gl_nuclidePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_nuclidePanel.createSequentialGroup()
						.addGroup(gl_nuclidePanel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_nuclidePanel.createSequentialGroup()
										.addGap(2)
										.addComponent(nuclideLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_nuclidePanel.createSequentialGroup()
										.addGap(1)
										.addGroup(gl_nuclidePanel.createParallelGroup(Alignment.BASELINE)
												.addComponent(nuclideTextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addComponent(orLabel)
												.addComponent(ATextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addComponent(ZLabel)
												.addComponent(ZTextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		nuclidePanel.setLayout(gl_nuclidePanel);

		T12Panel = new JPanel();

		T12Label = new JLabel("<HTML>T<sub>1/2</sub>=</HTML>");
		T12Label.setToolTipText("parent half-life");

		T12TextField = new JTextField();
		T12TextField.setToolTipText("half-life value");
		T12TextField.setColumns(10);
		// Stores the trimmed text whether or not it is a number; whether it is usable is decided
		// later by convertToENSDF and the x() <= 0 checks in the calculation.
		T12TextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				ts = valueFieldFocusLost(e, "T");
			}
		});

		DTTextField = new JTextField();
		DTTextField.setToolTipText("half-life uncertainty; asymmetric uncertainty is accpeted");
		DTTextField.setColumns(10);
		// The stored uncertainty is upper-cased text, such as AP or +3-2; the text itself is kept
		// even when it does not parse.
		DTTextField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				dts = uncertaintyFieldFocusLost(e, "T");
			}
		});

		TUnitComboBox = new JComboBox<Object>();
		// The micro-second entry is HTML so that the mu sign shows; its string therefore differs
		// from the plain unit code and is mapped by the listener.
		TUnitComboBox.setModel(new DefaultComboBoxModel<Object>(new String[] {"s", "ns", "<HTML>&mu;s", "ms", "m", "h", "d", "y"}));
		TUnitComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Upper-cases the shown entry to get the unit code, so ms becomes MS and m becomes
				// M. The HTML micro entry upper-cases to a string containing MU and is mapped to
				// US; no other entry contains MU.
				String s = (String)((JComboBox<?>)e.getSource()).getSelectedItem();
				s = s.toUpperCase();
				if(s.contains("MU"))
					tunit = "US";
				else
					tunit = s;
			}
		});
		GroupLayout gl_T12Panel = new GroupLayout(T12Panel);
		gl_T12Panel.setHorizontalGroup(
				gl_T12Panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_T12Panel.createSequentialGroup()
						.addGap(29)
						.addComponent(T12Label, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(T12TextField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(DTTextField, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(TUnitComboBox, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(42, Short.MAX_VALUE))
				);
		gl_T12Panel.setVerticalGroup(
				gl_T12Panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_T12Panel.createSequentialGroup()
						.addGroup(gl_T12Panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_T12Panel.createSequentialGroup()
										.addGap(1)
										.addGroup(gl_T12Panel.createParallelGroup(Alignment.BASELINE)
												.addComponent(T12TextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addComponent(DTTextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addComponent(TUnitComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
								.addGroup(gl_T12Panel.createSequentialGroup()
										.addGap(2)
										.addComponent(T12Label, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		T12Panel.setLayout(gl_T12Panel);

		brPanel = new JPanel();
		brLabel = new JLabel("<HTML>%&alpha</sub>=</HTML>");
		brLabel.setToolTipText("alpha-decay branching ratio");

		BRtextField = new JTextField();
		BRtextField.setToolTipText("alpha-decay branching in percentage");
		BRtextField.setColumns(10);
		// A numeric value above 100 brings up a warning dialog; brs holds the text either way.
		BRtextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				brs = valueFieldFocusLost(e, "BR");
				if(Str.isNumeric(brs) && Double.parseDouble(brs) > 100) {
					JOptionPane.showMessageDialog(null, "Error: wrong input branching ratio value>100");
					return;
				}
			}
		});

		DBRtextField = new JTextField();
		DBRtextField.setToolTipText("branching ratio uncertainty");
		DBRtextField.setColumns(10);
		DBRtextField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// The same 100 limit is shown for the uncertainty, tested only when the
				// upper-cased text is numeric.
				dbrs = uncertaintyFieldFocusLost(e, "BR");
				if(Str.isNumeric(dbrs) && Double.parseDouble(dbrs) > 100) {
					JOptionPane.showMessageDialog(null, "Error: wrong input branching ratio uncertainty>100");
					return;
				}
			}
		});
		GroupLayout gl_brPanel = new GroupLayout(brPanel);
		gl_brPanel.setHorizontalGroup(
				gl_brPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_brPanel.createSequentialGroup()
						.addGap(34)
						.addComponent(brLabel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(BRtextField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(DBRtextField, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(97, Short.MAX_VALUE))
				);
		gl_brPanel.setVerticalGroup(
				gl_brPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_brPanel.createSequentialGroup()
						.addGroup(gl_brPanel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_brPanel.createSequentialGroup()
										.addGap(1)
										.addGroup(gl_brPanel.createParallelGroup(Alignment.BASELINE)
												.addComponent(BRtextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addComponent(DBRtextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
								.addGroup(gl_brPanel.createSequentialGroup()
										.addGap(2)
										.addComponent(brLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		brPanel.setLayout(gl_brPanel);

		QValuePanel = new JPanel();
		QVLabel = new JLabel("<HTML>Q<sub>&alpha</sub>=</HTML>");
		QVLabel.setToolTipText("alpha-decay Q-value");

		QATextField = new JTextField();
		QATextField.setToolTipText("alpha-decay Q-Value in keV. If left blank, QA will be taken from AME2020 if available.");
		QATextField.setColumns(10);
		QATextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A blank Q-value leaves qs empty. The calculation treats that as a request for
				// the tabulated Q-value, not as a missing input.
				qs = valueFieldFocusLost(e, "QA");
			}
		});

		DQATextField = new JTextField();
		DQATextField.setToolTipText("Q-Value uncertainty");
		DQATextField.setColumns(10);
		DQATextField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// The uncertainty is kept as upper-cased text and paired with qs in
				// convertToENSDF.
				dqs = uncertaintyFieldFocusLost(e, "Q");
			}
		});
		QUnitLabel = new JLabel("keV");
		GroupLayout gl_QValuePanel = new GroupLayout(QValuePanel);
		gl_QValuePanel.setHorizontalGroup(
				gl_QValuePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_QValuePanel.createSequentialGroup()
						.addGap(37)
						.addComponent(QVLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(QATextField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addGap(6)
						.addComponent(DQATextField, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(QUnitLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(26, Short.MAX_VALUE))
				);
		gl_QValuePanel.setVerticalGroup(
				gl_QValuePanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_QValuePanel.createSequentialGroup()
						.addGroup(gl_QValuePanel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_QValuePanel.createSequentialGroup()
										.addGap(2)
										.addComponent(QVLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_QValuePanel.createSequentialGroup()
										.addGap(1)
										.addGroup(gl_QValuePanel.createParallelGroup(Alignment.LEADING)
												.addComponent(QATextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addGroup(gl_QValuePanel.createParallelGroup(Alignment.BASELINE)
														.addComponent(DQATextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
														.addComponent(QUnitLabel)))))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		QValuePanel.setLayout(gl_QValuePanel);

		R0Separator = new JSeparator();
		R0Panel = new JPanel();
		// Both section panels use titled borders only; they hold no state of their own.
		R0Panel.setBorder(new TitledBorder(null, "calculate/interpolate/extrapolate  R0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(59, 59, 59)));

		JPanel HFPanel = new JPanel();
		HFPanel.setBorder(new TitledBorder(null, "calculate HF to a level", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(59, 59, 59)));

		calculateHFButton = new JToggleButton();
		calculateHFButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs the HF path of the shared handler, which needs the level energy and the
				// level intensity besides the parent inputs.
				calculateButtonActionPerformed(e, "HF");
			}
		});
		calculateHFButton.setToolTipText("<HTML>calculate hindrance factor of alpha decay to this level</HTML>");
		calculateHFButton.setText("<HTML>calculate HF</HTML>");

		JPanel levelPanel = new JPanel();

		JLabel levelLabel = new JLabel("E(level)=");
		levelLabel.setToolTipText("daughter level energy in keV");

		ELtextField = new JTextField();
		ELtextField.setToolTipText("level enegy in keV");
		ELtextField.setColumns(10);
		ELtextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The level energy may be 0; the calculation only rejects a negative or unusable
				// value.
				els = valueFieldFocusLost(e, "E(level)");
			}
		});

		DELtextField = new JTextField();
		DELtextField.setToolTipText("energy uncertainty");
		DELtextField.setColumns(10);
		DELtextField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// Paired with els when the level record line is built.
				dels = uncertaintyFieldFocusLost(e, "E(level)");
			}
		});

		IALabel = new JLabel("<HTML>%I<sub>&alpha</sub>=</HTML>");
		IALabel.setToolTipText("<HTML>absolute alpha intensity of decay to this state per 100 decay through this decay branch");


		IAtextField = new JTextField();
		IAtextField.setToolTipText("absolute alpha-decay intensity to this level in percentage");
		IAtextField.setColumns(10);
		IAtextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A numeric value above 100 is reported in a dialog; ias keeps the text
				// regardless.
				ias = valueFieldFocusLost(e, "IA");
				if(Str.isNumeric(ias) && Double.parseDouble(ias) > 100) {
					JOptionPane.showMessageDialog(null, "Error: wrong input %IA value>100");
					return;
				}
			}
		});

		DIAtextField = new JTextField();
		DIAtextField.setToolTipText("intensity uncertainty");
		DIAtextField.setColumns(10);
		DIAtextField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// Tested against 100 only when the upper-cased uncertainty is numeric.
				dias = uncertaintyFieldFocusLost(e, "IA");
				if(Str.isNumeric(dias) && Double.parseDouble(dias) > 100) {
					JOptionPane.showMessageDialog(null, "Error: wrong input %IA uncertainty>100");
					return;
				}
			}
		});

		GroupLayout gl_levelPanel = new GroupLayout(levelPanel);
		gl_levelPanel.setHorizontalGroup(
				gl_levelPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_levelPanel.createSequentialGroup()
						.addGap(1)
						.addComponent(levelLabel)
						.addGap(1)
						.addComponent(ELtextField, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
						.addGap(1)
						.addComponent(DELtextField, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(IALabel, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
						.addGap(1)
						.addComponent(IAtextField, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
						.addGap(1)
						.addComponent(DIAtextField, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		gl_levelPanel.setVerticalGroup(
				gl_levelPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_levelPanel.createSequentialGroup()
						.addGroup(gl_levelPanel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_levelPanel.createSequentialGroup()
										.addGap(2)
										.addComponent(levelLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_levelPanel.createSequentialGroup()
										.addGap(1)
										.addGroup(gl_levelPanel.createParallelGroup(Alignment.LEADING)
												.addGroup(gl_levelPanel.createSequentialGroup()
														.addGap(1)
														.addComponent(IALabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
												.addComponent(IAtextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addComponent(DIAtextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addGroup(gl_levelPanel.createParallelGroup(Alignment.BASELINE)
														.addComponent(ELtextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
														.addComponent(DELtextField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		levelPanel.setLayout(gl_levelPanel);

		userR0Panel = new JPanel();

		inputR0Label = new JLabel("<HTML>input R<sub>0</sub>=</HTML>");
		inputR0Label.setToolTipText("<HTML>nuclear radius parameter for daughter nucleus");

		inputR0textField = new JTextField();
		// Optional input. When it is blank, convertToENSDF returns null and no R0 is attached to
		// the daughter before the HF calculation, so the calculator picks its own value.
		inputR0textField.setToolTipText("<HTML>radius parameter value; if not specified, known value for<br>even-even or interpolated value will be used otherwise");
		inputR0textField.setColumns(10);
		inputR0textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The text is stored as typed; if it is given but gives no positive value, the HF
				// path lists it as a wrong input.
				inputR0s = valueFieldFocusLost(e, "R0");
			}
		});

		inputDR0textField = new JTextField();
		inputDR0textField.setToolTipText("radius parameter uncertainty");
		inputDR0textField.setColumns(10);
		inputDR0textField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				inputDR0s = uncertaintyFieldFocusLost(e, "R0");
			}
		});

		inputR0UnitLabel = new JLabel("fm");
		inputR0UnitLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));

		GroupLayout gl_userR0Panel = new GroupLayout(userR0Panel);
		gl_userR0Panel.setHorizontalGroup(
				gl_userR0Panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_userR0Panel.createSequentialGroup()
						.addGap(1)
						.addComponent(inputR0Label, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addGap(1)
						.addComponent(inputR0textField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addGap(6)
						.addComponent(inputDR0textField, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
						.addGap(9)
						.addComponent(inputR0UnitLabel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(58, Short.MAX_VALUE))
				);
		gl_userR0Panel.setVerticalGroup(
				gl_userR0Panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_userR0Panel.createSequentialGroup()
						.addGroup(gl_userR0Panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_userR0Panel.createSequentialGroup()
										.addGap(1)
										.addGroup(gl_userR0Panel.createParallelGroup(Alignment.LEADING)
												.addComponent(inputR0textField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addGroup(gl_userR0Panel.createParallelGroup(Alignment.BASELINE)
														.addComponent(inputDR0textField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
														.addComponent(inputR0UnitLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))))
								.addGroup(gl_userR0Panel.createSequentialGroup()
										.addGap(2)
										.addComponent(inputR0Label, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		userR0Panel.setLayout(gl_userR0Panel);

		calculatedHFLabel = new JLabel("HF=");
		calculatedHFLabel.setForeground(new Color(30, 144, 255));
		HFseparator = new JSeparator();
		// Arranges the level row, the input-R0 row, the button, a separator and the result label
		// from top to bottom; the result label takes the spare height.
		GroupLayout gl_HFPanel = new GroupLayout(HFPanel);
		gl_HFPanel.setHorizontalGroup(
				gl_HFPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_HFPanel.createSequentialGroup()
						.addGroup(gl_HFPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(levelPanel, GroupLayout.PREFERRED_SIZE, 282, Short.MAX_VALUE)
								.addGroup(gl_HFPanel.createSequentialGroup()
										.addGap(1)
										.addGroup(gl_HFPanel.createParallelGroup(Alignment.LEADING)
												.addComponent(calculatedHFLabel, GroupLayout.PREFERRED_SIZE, 272, GroupLayout.PREFERRED_SIZE)
												.addComponent(userR0Panel, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE))))
						.addGap(0))
				.addGroup(gl_HFPanel.createSequentialGroup()
						.addGap(84)
						.addComponent(calculateHFButton, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(92, Short.MAX_VALUE))
				.addGroup(gl_HFPanel.createSequentialGroup()
						.addContainerGap()
						.addComponent(HFseparator, GroupLayout.PREFERRED_SIZE, 269, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(21, Short.MAX_VALUE))
				);
		gl_HFPanel.setVerticalGroup(
				gl_HFPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_HFPanel.createSequentialGroup()
						.addComponent(levelPanel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addGap(1)
						.addComponent(userR0Panel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(calculateHFButton, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(HFseparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(2)
						.addComponent(calculatedHFLabel, GroupLayout.DEFAULT_SIZE, 43, Short.MAX_VALUE)
						.addContainerGap())
				);
		HFPanel.setLayout(gl_HFPanel);

		// Aligns the nuclide, half-life, branching and Q rows to the left, then places the R0
		// panel and the HF panel below them at fixed widths.
		GroupLayout gl_mainPanel = new GroupLayout(mainPanel);
		gl_mainPanel.setHorizontalGroup(
				gl_mainPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_mainPanel.createSequentialGroup()
						.addContainerGap()
						.addGroup(gl_mainPanel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(QValuePanel, GroupLayout.PREFERRED_SIZE, 263, GroupLayout.PREFERRED_SIZE)
								.addComponent(brPanel, GroupLayout.PREFERRED_SIZE, 290, GroupLayout.PREFERRED_SIZE)
								.addComponent(T12Panel, GroupLayout.PREFERRED_SIZE, 291, GroupLayout.PREFERRED_SIZE)
								.addComponent(nuclidePanel, GroupLayout.PREFERRED_SIZE, 290, GroupLayout.PREFERRED_SIZE))
						.addGap(9))
				.addGroup(gl_mainPanel.createSequentialGroup()
						.addGap(1)
						.addComponent(HFPanel, GroupLayout.PREFERRED_SIZE, 307, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGroup(gl_mainPanel.createSequentialGroup()
						.addGap(4)
						.addComponent(R0Separator, GroupLayout.PREFERRED_SIZE, 298, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGroup(gl_mainPanel.createSequentialGroup()
						.addComponent(R0Panel, GroupLayout.PREFERRED_SIZE, 307, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(3, Short.MAX_VALUE))
				);
		// Rows are 26 pixels high with related gaps; the R0 panel is fixed at 150 and the HF panel
		// grows from 180.
		gl_mainPanel.setVerticalGroup(
				gl_mainPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_mainPanel.createSequentialGroup()
						.addGap(5)
						.addComponent(nuclidePanel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(T12Panel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(brPanel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(QValuePanel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(R0Separator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(R0Panel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(HFPanel, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
						.addGap(1))
				);

		IA0Panel = new JPanel();

		IA0Label = new JLabel("<HTML>%I<sub>&alpha</sub>(g.s.)=</HTML>");
		IA0Label.setToolTipText("<HTML>absolute alpha intensity of decay to ground state per 100 decay<br> through this decay branch; used for calculating even-even R0");

		IA0textField = new JTextField();
		IA0textField.setToolTipText("absolute alpha-decay intensity to ground state in percentage;");
		IA0textField.setColumns(10);
		IA0textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A numeric value above 100 brings up a dialog; the text is stored in ia0s either
				// way and is needed only on the R0 path.
				ia0s = valueFieldFocusLost(e, "IA0");
				if(Str.isNumeric(ia0s) && Double.parseDouble(ia0s) > 100) {
					JOptionPane.showMessageDialog(null, "Error: wrong input %IA0 value>100");
					return;
				}
			}
		});

		DIA0textField = new JTextField();
		DIA0textField.setToolTipText("intensity uncertainty");
		DIA0textField.setColumns(10);
		DIA0textField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// The same check for the ground-state intensity uncertainty.
				dia0s = uncertaintyFieldFocusLost(e, "IA0");
				if(Str.isNumeric(dia0s) && Double.parseDouble(dia0s) > 100) {
					JOptionPane.showMessageDialog(null, "Error: wrong input %IA0 uncertainty>100");
					return;
				}
			}
		});

		IANoteLabel = new JLabel("<HTML>per 100 &alpha decay</HTML>");
		IANoteLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GroupLayout gl_IA0Panel = new GroupLayout(IA0Panel);
		gl_IA0Panel.setHorizontalGroup(
				gl_IA0Panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_IA0Panel.createSequentialGroup()
						.addGap(5)
						.addComponent(IA0Label)
						.addGap(1)
						.addComponent(IA0textField, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
						.addGap(6)
						.addComponent(DIA0textField, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
						.addGap(9)
						.addComponent(IANoteLabel, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
						.addGap(3))
				);
		gl_IA0Panel.setVerticalGroup(
				gl_IA0Panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_IA0Panel.createSequentialGroup()
						.addGroup(gl_IA0Panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_IA0Panel.createSequentialGroup()
										.addGap(1)
										.addGroup(gl_IA0Panel.createParallelGroup(Alignment.LEADING)
												.addComponent(IA0textField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
												.addGroup(gl_IA0Panel.createParallelGroup(Alignment.BASELINE)
														.addComponent(DIA0textField, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
														.addComponent(IANoteLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))))
								.addGroup(gl_IA0Panel.createSequentialGroup()
										.addGap(2)
										.addComponent(IA0Label, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		IA0Panel.setLayout(gl_IA0Panel);

		calculateR0Button = new JToggleButton();
		calculateR0Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Runs the R0 path: for an even-even parent it computes R0 from the inputs, and
				// for any other parent it only interpolates from the table.
				calculateButtonActionPerformed(e, "R0");
			}
		});
		calculateR0Button.setToolTipText("<HTML>calculate R0 of even-even nuclide or interpolate R0 for others</HTML>");
		calculateR0Button.setText("<HTML>calculate R<sub>0</sub></HTML>");

		separator = new JSeparator();
		calculatedR0Label = new JLabel("R0=");
		calculatedR0Label.setForeground(new Color(30, 144, 255));
		R0separator = new JSeparator();
		// The R0 panel is laid out the same way as the HF panel: the input row, the button,
		// separators and then the result label.
		GroupLayout gl_R0Panel = new GroupLayout(R0Panel);
		gl_R0Panel.setHorizontalGroup(
				gl_R0Panel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_R0Panel.createSequentialGroup()
						.addGroup(gl_R0Panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_R0Panel.createSequentialGroup()
										.addContainerGap()
										.addComponent(separator, GroupLayout.PREFERRED_SIZE, 1, GroupLayout.PREFERRED_SIZE)
										.addGap(1)
										.addComponent(R0separator, GroupLayout.PREFERRED_SIZE, 269, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_R0Panel.createSequentialGroup()
										.addGap(84)
										.addComponent(calculateR0Button, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_R0Panel.createSequentialGroup()
										.addContainerGap()
										.addComponent(calculatedR0Label, GroupLayout.PREFERRED_SIZE, 272, GroupLayout.PREFERRED_SIZE))
								.addComponent(IA0Panel, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE))
						.addContainerGap())
				);
		gl_R0Panel.setVerticalGroup(
				gl_R0Panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_R0Panel.createSequentialGroup()
						.addComponent(IA0Panel, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(calculateR0Button, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(gl_R0Panel.createParallelGroup(Alignment.LEADING)
								.addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(R0separator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(calculatedR0Label, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
						.addContainerGap())
				);
		// Layouts are attached only after every component exists; pack then sizes the frame from
		// the preferred sizes given above.
		R0Panel.setLayout(gl_R0Panel);
		mainPanel.setLayout(gl_mainPanel);
		getContentPane().setLayout(groupLayout);
		pack();
	}

	/**
	 * Opens the reference window 2 pixels to the right of this frame with the top edges aligned.
	 * getLocationOnScreen needs this frame to be showing, which holds because the call comes from
	 * a click on it.
	 */
	protected void showReferenceFrame(MouseEvent e) {
		int width = 600;
		int height = this.defaultHeight;
		ReferenceFrame frame = new ReferenceFrame();
		frame.setLocation(getLocationOnScreen().x + getWidth() + 2, getLocationOnScreen().y);
	}

	/**
	 * Every path returns the trimmed text of the field that lost focus, so the stored string
	 * always matches what the user sees. A blank field returns an empty string, which the
	 * calculation treats as not specified.
	 */
	protected String valueFieldFocusLost(FocusEvent e, String name) {
		String errMsg = "Error: invalid input for " + name + " value!";
		String s = ((JTextField)e.getSource()).getText().trim();
		if(s.isEmpty()) {		
		}else {
			try {
				double d = Double.parseDouble(s);
			}catch(NumberFormatException e1) {
				return s;
			}
		}
		return s;
	}

	/**
	 * Returns the trimmed, upper-cased text on every path, so "ap" becomes AP and "+3-2" stays
	 * +3-2. The branches recognise a plain number, a two-letter qualifier and an asymmetric signed
	 * pair, and the final parse follows the chosen uncertainty style.
	 */
	protected String uncertaintyFieldFocusLost(FocusEvent e, String name) {
		String errMsg = "Error: invalid input for T uncertainty!";
		String ds = ((JTextField)e.getSource()).getText().trim();
		if(ds.isEmpty()) {
		}else {
			// Upper-casing lets lower-case qualifiers such as lt match the list below and gives
			// convertToENSDF the form it expects.
			ds = ds.toUpperCase();
			try {
				// The test against the comma-joined list accepts exactly LT, LE, GT, GE, AP or SY:
				// requiring length 2 and no comma rules out two-character pieces such as "T,".
				if(Str.isNumeric(ds)) {
				}else if(ds.length() == 2 && "LT,LE,GT,GE,AP,SY".contains(ds) && !ds.contains(",")) {					
				}
				else if(ds.contains("+") && ds.contains("-") && (ds.startsWith("+") || ds.startsWith("-"))){
					String ds1 = ds.substring(1).trim();
					String[] temp = ds1.split("[+-]");
			}
			double d = -1;
			if(isENSDFStyleUnc) {
				d = Integer.parseInt(ds);
			}else {
				d = Double.parseDouble(ds);
			}
			}catch(NumberFormatException e1) {
				return ds;
			}
		}
		return ds;
	}

	/**
	 * Turns a value string and its uncertainty into an SDS2XDX, or returns null when the value is
	 * blank. In ENSDF style both strings go straight to the string constructor. In real-value
	 * style the numbers are parsed here, and input that fits no accepted uncertainty form, or
	 * fails to parse, gives null, which the calculation's checks count as wrong input for required
	 * fields.
	 */
	SDS2XDX convertToENSDF(String s, String ds) {
		SDS2XDX sx = null;
		if(s.isEmpty()) {
			return null;
		}
		// Upper-casing here matches the qualifier list below even if the caller passed lower-case
		// text.
		ds = ds.toUpperCase();
		if(isENSDFStyleUnc){
			sx = new SDS2XDX(s, ds);
			sx.setErrorLimit(99);
			return sx;
		}
		//else: real-value style
		try {
			// A value that is not a number throws, and the catch leaves sx null.
			double x = Double.parseDouble(s);
			// A plain numeric uncertainty pairs directly with the value, as in 1.23 with 0.03.
			if(Str.isNumeric(ds)) {
				double dx = Double.parseDouble(ds);
				sx = new SDS2XDX();
				sx.setValues(x, dx, 99);
				return sx;
			} else if(ds.contains("+") && ds.contains("-") && (ds.startsWith("+") || ds.startsWith("-"))){
				String ds1 = ds.substring(1).trim();
				String[] temp = ds1.split("[+-]");
				// Exactly two parts are needed: "+0.3-0.2" loses its leading sign and splits into
				// 0.3 and 0.2, which become the upper and lower uncertainties.
				if(temp.length == 2 ) {
					if(Str.isNumeric(temp[0]) && Str.isNumeric(temp[1])) {
						double dxu = Double.parseDouble(temp[0]);
						double dxl = Double.parseDouble(temp[1]);
						// A leading minus means the lower uncertainty came first, so the two are
						// swapped: "-0.2+0.3" gives an upper value of 0.3 and a lower value of
						// 0.2.
						if(ds.startsWith("-")) {
							double tempDX = dxu;
							dxu = dxl;
							dxl = tempDX;
						}
						sx = new SDS2XDX();
						sx.setValues(x, dxu, dxl, 99);
					}
				}					
			}else if(ds.isEmpty() || (ds.length() == 2 && "LT,LE,GT,GE,AP,SY".contains(ds) && !ds.contains(","))) {
				sx = new SDS2XDX(s, ds);
				return sx;
			}

		}catch(Exception e) {
		}
		return sx;
	}
	
	/**
	 * Shared handler for both buttons; option "R0" or "HF" picks the path. It resolves parent and
	 * daughter, builds record lines for every entered quantity, and then does one of three things:
	 * interpolates R0 for a parent that is not even-even, falls back to a tabulated R0 or reports
	 * missing inputs, or runs AlphaCalculator on the assembled lines and shows R0 or HF in the
	 * matching label.
	 */
	protected void calculateButtonActionPerformed(ActionEvent e, String option) {
		// The static AlphaControl flags are saved here so that they can be put back after this run
		// changes them.
		boolean originalIsUseQAFromAME= AlphaControl.isUseQFromAME;
		boolean originalIsUseInputR0= AlphaControl.isUseInputR0;
		// Starts false and becomes true only when the Q-value is the single blank input.
		boolean isUseQAFromAME = false;
		Vector<String> linesV = new Vector<>();
		String prefix = "";
		boolean isEvenEven = false;
		if(this.pNUCID.isEmpty()) {
			// With no name given, A and Z must both be positive; the -1 left by an empty or
			// unparsable field fails this test.
			if(A <= 0 || Z <= 0) {
				JOptionPane.showMessageDialog(this, "Error: parent nuclide is not specified or invalid");
				return;
			}else {				
				Nucleus nuc = new Nucleus();
				nuc.setZA(Z, A);
				// The name built from Z and A is stored in pNUCID, so later clicks take the name
				// branch until A or Z is edited.
				pNUCID = nuc.nameENSDF();
				if(pNUCID == null || pNUCID.isEmpty()) {
					JOptionPane.showMessageDialog(this, "Error: wrong input A or Z!\nParent nuclide does not exist!");
					return;
				}
				// An alpha emitter needs A > 4 and Z > 2 so that the daughter at Z-2, A-4 has
				// positive numbers; for example, A=4, Z=2 is refused.
				if(A <= 4 || Z <= 2) {
					JOptionPane.showMessageDialog(this, "Error: wrong input A or Z!\nParent nuclide "+pNUCID+" is not an alpha emitter");
					return;
				}
			}
		}else {
			// With a name but no A, A and Z are parsed from the name; if that throws IOException,
			// the trace is printed and A and Z stay unset.
			if(A <= 0 ) {
				try {
					Nucleus nuc = new Nucleus(pNUCID);
					A = nuc.A();
					Z = nuc.Z();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}			
		}
		// The mass lookup also serves as an existence test for the parent; a null result stops the
		// run.
		if(AlphaConfig.getMass(pNUCID) == null) {
			JOptionPane.showMessageDialog(this, "Error: wrong nuclide input!\nParent nuclide"+pNUCID+" does not exist!");
			return;
		}
		// For example, A=164, Z=76 is even-even. This flag decides whether the R0 path calculates
		// R0 or only interpolates it.
		isEvenEven = (A % 2 == 0) && (Z % 2 == 0);
		// The daughter is the parent minus an alpha particle, so A=164, Z=76 gives A=160, Z=74.
		// This Nucleus object is kept, and its En() is used in the result labels below.
		Nucleus nuc = new Nucleus();
		nuc.setZA(Z-2, A-4);
		dNUCID = nuc.nameENSDF();	
		// The daughter must also be known to the mass table, or no data set can be named after it.
		if(AlphaConfig.getMass(dNUCID) == null) {
			JOptionPane.showMessageDialog(this, "Error: wrong input A or Z: parent nuclide does not exist!");
			return;				
		}
		//start to create ENSDF for a parent nucleus
		//get values first
		SDS2XDX T12 = null;		
		SDS2XDX QA = null;
		SDS2XDX BR = null;
		SDS2XDX IA0 = null;
		SDS2XDX R0 = null;
		SDS2XDX EL = null;
		SDS2XDX IA = null;
		SDS2XDX inputR0 = null;
		String s = ""; 
		String line = ""; 
		String pLine = ""; 
		String normLine = ""; 
		String lev0Line = ""; 
		String levLine = ""; 
		String alp0Line = ""; 
		String alpLine = "";
		//now for parent
		//ID line
		prefix = Str.makeENSDFLinePrefix(dNUCID, "   ");
		line = prefix + pNUCID+" A DECAY";
		linesV.add(line);
		//record line
		prefix = Str.makeENSDFLinePrefix(pNUCID, "  P");
		line = prefix + Str.repeat(" ", 71);
		//T1/2
		T12 = convertToENSDF(this.ts, this.dts);
		String pCRLine = "";
		// The parent record is built only when a half-life is given; an empty pLine stops the
		// calculation later.
		if(T12 != null) {
			pLine = EnsdfUtil.replaceEnergyOfRecordLine(line, "0", "");
			// The half-life field must hold the value, a space and the unit within 10 characters,
			// and the uncertainty within 6. For example, "1.23" with unit MS needs 4+2+1=7 and
			// fits; longer entries go to a continuation line as "T=value unit uncertainty".
			int n = T12.s().length() + tunit.length() + 1;
			if(n <= 10 && T12.ds().length() <= 6) 
				pLine = EnsdfUtil.replaceHalflifeOfLevelLine(pLine, T12.s(), T12.ds(), this.tunit);
			else {
				 pCRLine = "T="+T12.s()+" "+tunit+" "+T12.ds();
				 pCRLine = pCRLine.trim();
			}
		}
		//QA
		QA = convertToENSDF(this.qs, this.dqs);
		// The Q-value is written into the parent record only if that record exists and the value
		// fits in 10 characters with a 2-character uncertainty. Otherwise it becomes QP= on the
		// continuation line, joined to any T= entry with "$".
		if(QA != null && pLine.length()>0) {
			if(QA.s().length() <= 10 && QA.ds().length() <= 2) {
				pLine = EnsdfUtil.replaceC2SOfLevelLine(pLine, QA.s(), QA.ds());
			}else {
				if(pCRLine.isEmpty())
					pCRLine = "QP="+QA.s()+" "+QA.ds();
				else
					pCRLine = pCRLine+"$QP="+QA.s()+" "+QA.ds();
				pCRLine = pCRLine.trim();
			}
		}
		// The continuation line receives its "2 P" prefix only when something overflowed; an empty
		// pCRLine is skipped when lines are added.
		if(!pCRLine.isEmpty()) {
			prefix = Str.makeENSDFLinePrefix(pNUCID, "2 P");
			pCRLine = prefix+pCRLine;
		}
		//NORMALIZATION LINE
		prefix = Str.makeENSDFLinePrefix(dNUCID, "  N");
		line = prefix + Str.repeat(" ", 71);	
		String normCRLine = "";
		BR = convertToENSDF(brs, dbrs);
		// The normalization record is built only when a branching ratio is given; an empty
		// normLine stops the calculation later.
		if(BR != null) {
			normLine = EnsdfUtil.replaceEnergyOfRecordLine(line, "", "");
			// The branching ratio is entered in per cent and divided by 100 before it is written,
			// so 95 becomes 0.95.
			BR = BR.divided(100.0f);

			// The branching value must fit in 8 characters with a 2-character uncertainty;
			// otherwise it goes to a "BR=" continuation line with the "2 N" prefix.
			if(BR.s().length() <=8 && BR.ds().length() <=2) {
				normLine = EnsdfUtil.replaceIEOfECBPLine(normLine, BR.s(), BR.ds());
			}else {
				normCRLine = "BR="+BR.s()+" "+BR.ds();
				normCRLine = normCRLine.trim();
			}
		}
		if(!normCRLine.isEmpty()) {
			prefix = Str.makeENSDFLinePrefix(dNUCID, "2 N");
			normCRLine = prefix+normCRLine; 	
		}

		//now assign level for daughter
		prefix = Str.makeENSDFLinePrefix(dNUCID, "  L");
		line = prefix + Str.repeat(" ", 71);	
		// lev0Line is always a ground-state level at energy 0, used by the R0 path; levLine holds
		// the entered level for the HF path.
		lev0Line = EnsdfUtil.replaceEnergyOfRecordLine(line, "0", "");
		EL = convertToENSDF(this.els, this.dels);
		String levCRLine = "";
		if(EL != null) {

			// levLine first becomes a level with a blank energy, so it is non-empty whenever EL
			// exists. The energy is written in only when it fits in 10 characters with a
			// 2-character uncertainty; otherwise it goes to an "E=" continuation line.
			levLine = EnsdfUtil.replaceEnergyOfRecordLine(line, "", "");
			if(EL.s().length() <= 10 && EL.ds().length() <= 2) {
				levLine = EnsdfUtil.replaceEnergyOfRecordLine(line, EL.s(), EL.ds());				
			}else {
				levCRLine = "E="+EL.s()+" "+EL.ds();
				levCRLine = levCRLine.trim();
			}
		}
		if(!levCRLine.isEmpty()) {
			prefix = Str.makeENSDFLinePrefix(dNUCID, "2 L");
			levCRLine = prefix+levCRLine; 	
		}

		//now alpha line for level, if given
		prefix = Str.makeENSDFLinePrefix(dNUCID, "  A");
		// One blank alpha record serves as the template for both the ground-state alpha line and
		// the level alpha line.
		line = prefix + Str.repeat(" ", 71);	
		IA0 = convertToENSDF(this.ia0s,this.dia0s);
		String alp0CRLine = "";
		if(IA0 != null) {

			alp0Line = EnsdfUtil.replaceEnergyOfRecordLine(line, "", "");
			// The ground-state intensity goes into the intensity field if it fits in 8 characters
			// with a 2-character uncertainty, and otherwise into an "IA=" continuation line.
			if(IA0.s().length() <=8 && IA0.ds().length() <=2) {
				alp0Line = EnsdfUtil.replaceRIOfRecordLine(alp0Line, IA0.s(), IA0.ds());				
			}else {
				alp0CRLine = "IA="+IA0.s()+" "+IA0.ds();
				alp0CRLine = alp0CRLine.trim();
			}
		}
		if(!alp0CRLine.isEmpty()) {
			prefix = Str.makeENSDFLinePrefix(dNUCID, "2 A");
			alp0CRLine = prefix+alp0CRLine; 	
		}
		// The level intensity follows the same 8-character and 2-character rule as the
		// ground-state intensity.
		IA = convertToENSDF(this.ias, this.dias);
		String alpCRLine = "";
		if(IA != null) {

			alpLine = EnsdfUtil.replaceEnergyOfRecordLine(line, "", "");
			if(IA.s().length() <= 8 &&IA.ds().length() <= 2) {
				alpLine = EnsdfUtil.replaceRIOfRecordLine(alpLine, IA.s(), IA.ds());				
			}else {
				alpCRLine = "IA="+IA.s()+" "+IA.ds();
				alpCRLine = alpCRLine.trim();
			}	
		}
		if(!alpCRLine.isEmpty()) {
			prefix = Str.makeENSDFLinePrefix(dNUCID, "2 A");
			alpCRLine = prefix+alpCRLine; 	
		}
		// The result is null when no R0 was typed; it is attached to the daughter only on the HF
		// path.
		inputR0 = convertToENSDF(inputR0s, inputDR0s);
		//alpha calculation starts here
		try {
			AlphaCalculator calc = new AlphaCalculator();
			s = "";
			R0 = null;
			// getR0 fills this map with the neighbouring nuclides and R0 values used in the
			// interpolation, in the order it adds them.
			LinkedHashMap<String, SDS2XDX> neighborMap = new LinkedHashMap<>();
			// HTML label for the daughter: A-4 as a superscript, then the element symbol, then Z-2
			// as a trailing superscript, for example 160 before and 74 after the symbol.
			String htmlNUCID = "<sup>" + (A-4) + "</sup>"+nuc.En()+"<sup>" + (Z-2) + "</sup>";
			// For a parent that is not even-even, the R0 button only interpolates from the table.
			// No inputs beyond the nuclide are needed and the calculator is not run.
			if(option.equals("R0") && !isEvenEven) {
				//only need to interpolation
				R0 = AlphaConfig.getR0(dNUCID, neighborMap);
				if(R0 == null) {
					s = "<HTML>can't get R<sub>0</sub> for <sup>" + (A-4) + "</sup>"+nuc.En() + "</HTML>";					
				}else {					
					s = R0.s();
					if(!R0.ds().isEmpty())
						s += "(" + R0.ds() + ")";
					s = "<HTML>R<sub>0</sub>=" + s + " for "+htmlNUCID+" from interpolation</HTML>";
					// The tooltip lists each neighbour used, so the interpolated value can be
					// traced back to its inputs.
					if(!neighborMap.isEmpty()) {
						String msg = "";
						for(String nucid: neighborMap.keySet()) {
							SDS2XDX r = neighborMap.get(nucid);
							Nucleus tempNuc = new Nucleus(nucid);
							String tempS = r.s();
							if(r.ds().length() > 0)
								tempS += "(" +r.ds() + ")";
							// Each neighbour becomes one HTML line: A right-aligned in 3
							// characters, the symbol left-aligned in 2, Z in 3, then R0 with its
							// uncertainty in parentheses.
							msg += String.format("&nbsp;&nbsp; <sup>%3s</sup>%-2s<sup>%-3s</sup>=%s<br>", tempNuc.A()+"", tempNuc.En(), tempNuc.Z()+"", tempS);
						}
						if(msg.length()>0) {							
							msg = "<HTML>Interpolation of R0 values of following neighboring nuclei from 2020SI16:<br>" + msg +"</HTML>";
							this.calculatedR0Label.setToolTipText(msg);
						}
					}
				}
				calculatedR0Label.setText(s);
				return;
			}
			//errMsg check
			s = "";
			String s1 = "";
			if(this.ts.isEmpty()) {
				s += "parent T1/2";
			}else if(T12 == null || T12.x() <= 0){
				s1 += "parent T1/2";
			}
			if(this.qs.isEmpty()) {
				s += ", QA";
			}else if(QA == null || QA.x() <= 0) {
				s1 += ", QA";	
			}else 
				isUseQAFromAME = false;
			if(this.brs.isEmpty()) {
				s += ", BR";
			}else if(BR == null || BR.x() <= 0){
				s1 += ", BR";
			}
			// The R0 path needs the ground-state intensity. The HF path needs the level energy and
			// intensity, and checks inputR0 only if it was typed.
			if(option.equals("R0")) {
				if(this.ia0s.isEmpty()) {
					s += ", %IA0";
				}else if(IA0 == null || IA0.x() <= 0) {
					s1 += ", %IA0";
				}				
			}else {
				if(this.els.isEmpty()) {
					s += ", E(level)";
				}else if(EL == null || EL.x() < 0) {
					s1 += ", E(level)";
				}
				if(this.ias.isEmpty()) {
					s += ", %IA";
				}else if(IA == null || IA.x() <= 0) {
					s1 += ", %IA";
				}
				if(!this.inputR0s.isEmpty() && (inputR0 == null || inputR0.x() <= 0)) {
					s1 += ", inputR0";
				}
			}
			if(s.startsWith(","))
				s = s.substring(1).trim();
			if(s1.startsWith(","))
				s1 = s1.substring(1).trim();
			// A blank Q-value alone is not an error: s is cleared and the tabulated Q is used.
			// When other inputs are also blank, "QA," is removed from the list, so "QA, BR"
			// becomes " BR".
			if(s.equals("QA")) {
				s = "";
				isUseQAFromAME = true;
			}
			else {
				s = s.replace("QA,", ""); //remove QA from string
			}
				// Any blank or unusable input ends the run here. On the R0 path the tabulated R0
				// is shown instead, with a dialog naming any unusable inputs. On the HF path a
				// dialog names the blank inputs, or the unusable ones if nothing is blank.
				if(!s.isEmpty() || !s1.isEmpty()) {
				if(option.equals("R0")) {
					R0 = AlphaConfig.getR0(dNUCID);
					if(R0 != null && !(R0.x() <= 0)) {
						s = R0.s();
						if(!R0.ds().isEmpty())
							s += "(" + R0.ds() + ")";
						s = "<HTML>R<sub>0</sub>=" + s + " for "+htmlNUCID+" from 2020SI16</HTML>";
						if(!s1.isEmpty())
							JOptionPane.showMessageDialog(this, "Wrong input for " + s1 + "\nR0 is taken from 2020SI16.");
						calculatedR0Label.setText(s);
						calculatedR0Label.setToolTipText(null);
					}else {
						JOptionPane.showMessageDialog(this, "Error: can't find R0 for "+htmlNUCID+" from 2020SI16.\n"
								+ "Please try calculating it by giving all needed input values.");
					}
				}
				else {
					if(!s.isEmpty()) {
						JOptionPane.showMessageDialog(this, "Error: "+s+" not specified.");
					}
					else if(!s1.isEmpty()) {
						JOptionPane.showMessageDialog(this, "Error: wrong input for " + s1);
					}
				}
				return;
			}
			//continue with calculation
			if(pLine.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Error: something wrong with inputs for parent nuclide");
				return;
			}
			if(normLine.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Error: something wrong with inputs for alpha-decay branching ratio");
				return;
			}
			// The calculator receives lines in this order: ID line, parent record and its
			// continuation, normalization record and its continuation, then the level and alpha
			// records of the chosen path.
			linesV.add(pLine);
			if(pCRLine.length() > 0)
				linesV.add(pCRLine);
			linesV.add(normLine);
			if(normCRLine.length() > 0)
				linesV.add(normCRLine);
			
			if(option.equals("R0")) {//R0 calculation
				// The R0 path loads the ground-state level followed by its alpha record, since R0
				// is derived from ground-state decay.
				linesV.add(lev0Line);
				if(alp0Line.isEmpty()) {
					JOptionPane.showMessageDialog(this, "Error: something wrong with inputs for %IA0");
					return;
				}
				linesV.add(alp0Line);
				if(alp0CRLine.length() > 0)
					linesV.add(alp0CRLine);
				// The static Q flag is set just before load and calculate and restored once the
				// label is written.
				AlphaControl.isUseQFromAME = isUseQAFromAME;
				calc.load(linesV);
				// Only the first loaded data set is used; the lines above form a single data set.
				AlphaEnsdfWrap ensWrap = calc.ensdfWrapsV().get(0);
				calc.calculate(ensWrap);
				R0 = calc.calcR0();
				if(R0 == null || R0.x() <= 0) {
					s = "<HTML>can't calculate R<sub>0</sub> for " + htmlNUCID + "</HTML>";
				}else {
				s = R0.s();
				if(!R0.ds().isEmpty())
					s += "(" + R0.ds() + ")";
				// When the table also has an R0 for the daughter, it is shown after "--" for
				// comparison with the computed value.
				SDS2XDX refR0 = AlphaConfig.getR0(dNUCID);
				String s2 = "";
				if(refR0!=null && refR0.x() > 0) {
					s2 = refR0.s();
					if(!refR0.ds().isEmpty())
						s2 += "(" + refR0.ds() + ")";
					s2 += " in 2020SI16";
				}					
				s1 ="";
				// When the tabulated Q-value was used, its value is appended so the result shows
				// which Q went into it.
				if(isUseQAFromAME) {
					SDS2XDX sx = AlphaConfig.getQAFromAME(pNUCID);
					if(sx != null && sx.x()>0) {
						s1 = sx.s();
						if(!sx.ds().isEmpty())
							s1 += "(" + sx.ds() + ")";
					}
					if(s1.length()>0)
						s1 = "with Q=" + s1 + " (AME2020)";
				}
				s += " for " + htmlNUCID;
				if(s1.length()>0) s += " " + s1;
				if(s2.length() > 0)
					s = "<HTML>R<sub>0</sub>=" + s + "--"+s2+"</HTML>";
				else
					s = "<HTML>R<sub>0</sub>=" + s + "</HTML>";
				}
				calculatedR0Label.setText(s);
				AlphaControl.isUseQFromAME = originalIsUseQAFromAME;
				return;
			}
			else {//HF calculation
				// The HF path loads the entered level instead of the ground state, followed by its
				// alpha record.
				if(levLine.isEmpty()) {
					JOptionPane.showMessageDialog(this, "Error: something wrong with inputs for E(level)");
					return;
				}
				linesV.add(levLine);
				if(levCRLine.length() > 0)
					linesV.add(levCRLine);
				if(alpLine.isEmpty()) {
					JOptionPane.showMessageDialog(this, "Error: something wrong with inputs for %IA");
					return;
				}
				linesV.add(alpLine);
				if(alpCRLine.length() > 0)
					linesV.add(alpCRLine);
				AlphaControl.isUseQFromAME = isUseQAFromAME;
				// isUseInputR0 is turned off for this run; a typed R0 is passed to the data set
				// through setInputR0 instead.
				AlphaControl.isUseInputR0 = false;
				calc.load(linesV);
				AlphaEnsdfWrap ensWrap = calc.ensdfWrapsV().get(0);
				//if not empty, set input R0
				if(inputR0!=null) 
					ensWrap.setInputR0(inputR0);
				calc.calculate(ensWrap);
				// The first value in the HF map is taken as the hindrance factor for the entered
				// level.
				SDS2XDX HF = ensWrap.calcHFMap().values().iterator().next();
				if(HF == null || HF.x() <= 0) {
					s = "<HTML>can't get HF for " + htmlNUCID + "</HTML>";
				}else {
				s = HF.s();
				if(!HF.ds().isEmpty())
					s += "(" + HF.ds() + ")";
				
				s1 = "";
				if(isUseQAFromAME) {
					SDS2XDX sx = AlphaConfig.getQAFromAME(pNUCID);
					if(sx != null && sx.x()>0) {
						s1 = sx.s();
						if(!sx.ds().isEmpty())
							s1 += "(" + sx.ds() + ")";
					}
					// The tabulated Q used for the HF is shown on a second line of the label.
					if(s1.length()>0)
						s1 = "using QA=" + s1 + " from AME2020";
				}
				if(s1.length()>0)
					s = "<HTML>HF=" + s + " for "+htmlNUCID+"<br>"+s1 + "</HTML>";
				else
					s = "<HTML>HF=" + s + " for "+htmlNUCID + "</HTML>";
				}
				calculatedHFLabel.setText(s);
				// Both static flags go back to the values saved at entry.
				AlphaControl.isUseInputR0 = originalIsUseInputR0;
				AlphaControl.isUseQFromAME = originalIsUseQAFromAME;
				return;
			}
			//end of else

		} catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error: something wrong when loading inputs");
			AlphaControl.isUseInputR0 = originalIsUseInputR0;
			AlphaControl.isUseQFromAME = originalIsUseQAFromAME;
			return;
		}
	}
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e1) {
			try {
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
					if ("Nimbus".equals(info.getName())) {
						UIManager.setLookAndFeel(info.getClassName());
						break;
					}
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
			} catch (Exception e) {
			}
		}
		// Builds and shows the frame on the event dispatch thread, where Swing components must be
		// created.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				SimpleTorraBexCalculatorFrame frame = new SimpleTorraBexCalculatorFrame();
				frame.setVisible(true);
			}
		});
	}
}
