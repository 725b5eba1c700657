/*
 * Provides the main window of the alpha-decay tool, which loads ENSDF input, collects r0 and
 * uncertainty-limit options, and starts the calculation. Files arrive through a file chooser, a
 * reload from the load button's popup, or a drop onto the message area, and each route goes
 * through loadENSDFFiles, which fills the shared Run and sets isENSDFFileLoaded. The chooser and
 * reload routes then call initSettings, which reads the AlphaCalculator built by Run and enables
 * or fills the r0 controls from the loaded datasets. calculate refuses to run until a load has
 * succeeded and the output path exists, then hands the user r0 to AlphaControl and runs Run.
 * Options are shared as static fields of AlphaControl and Setup, and Setup.save persists the input
 * and output folders whenever they change.
 */
package torrabex.ui;

import torrabex.calc.AlphaCalculator;
import torrabex.calc.AlphaControl;
import torrabex.calc.AlphaEnsdfWrap;
import torrabex.main.Run;
import torrabex.main.Setup;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;
import ensdfparser.ui.RestrictedFileSystemView;

import belrifen.ui.UncertaintySettingFrame;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultCaret;

public class MasterFrame extends JFrame {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Cleared at the start of each load route and set to true at the end of loadENSDFFiles only if
	 * the loading calls return without throwing, so calculate stays blocked after a failed load.
	 */
	boolean isENSDFFileLoaded = false;
	
	/**
	 * Absolute path of the most recent single-file load; a multi-file load does not change it.
	 */
	private String ensfilePath="";
	/**
	 * Holds the loaded input, the list of loaded file names used by reloadLastFile, and the
	 * message output that the constructor connects to the text area.
	 */
	Run run = new Run();
	/**
	 * Taken from run by initSettings after a chooser load or a reload; stays null until then, and
	 * the drop route does not update it.
	 */
	AlphaCalculator alphaCalc = null;
	
	public MasterFrame() {
		// Has to come first because it creates pathField and textArea, which the following lines
		// use.
		initComponents();
		pathField.setText(Setup.outdir);
		textArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		
		// A drop of files onto the message area loads them all and calculates at once, without
		// passing through the file chooser.
		textArea.setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;
			@Override
			public boolean canImport(TransferSupport support) {
				// Accepts only a Java file list, the flavor used when files are dragged from a
				// desktop file manager, so a dragged piece of text is refused.
				if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
					return false;
				return true;
			}

			@SuppressWarnings("unchecked")
			@Override
			public boolean importData(TransferSupport support) {
				if (!canImport(support)) {
					return false;
				}
				Transferable t = support.getTransferable();
				try {
					List<File> fileList = (List<File>) t
							.getTransferData(DataFlavor.javaFileListFlavor);
					// Stores the first dropped file's own path, not its folder; when JFileChooser
					// is given a file as its current directory it opens the file's parent, so the
					// chooser later starts beside that file.
					Setup.filedir = fileList.get(0).getAbsolutePath();
					Setup.save();
					// The flag and run are reset before loading, so if loading throws, the flag
					// stays false and calculate refuses to run on partial data.
					isENSDFFileLoaded = false;
					run.clear();
					File[] files = new File[fileList.size()];
					fileList.toArray(files);
					loadENSDFFiles(files);
					// Calculates straight after the drop; calculate still checks the loaded flag
					// and the output path, and initSettings is not called on this route.
					calculate();
					return true;
				} catch (UnsupportedFlavorException e) {
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		});
		// Messages go to the text area only after this call, so the folder message on the next
		// line is the first text shown.
		run.setMessenger(textArea);
		run.printMessage("   Run in current folder: "	+ System.getProperty("user.dir"));
	}// MasterFrame

	private void initComponents() {
		pathLabel = new JLabel();
		pathLabel.setToolTipText("Current run folder=" + System.getProperty("user.dir"));
		pathField = new JTextField();
		// Closing this window ends the whole program, including any helper frames it opened.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		pathLabel.setText("Output path:");

		pathField.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				pathFieldPropertyChange(evt);
			}
		});
		pathField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				pathFieldKeyReleased(evt);
			}
		});

		scrollPane = new JScrollPane();
		scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(BevelBorder.LOWERED), "message"));
		scrollPane.setToolTipText("display the processing status and message.");

		browserButton = new JButton("Browse");
		// A mouse listener is used instead of an action listener so that the handler can tell a
		// left click (folder chooser) from a right click (popup).
		browserButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				browseButtonMouseClicked(arg0);
			}
		});
		loadButton = new JToggleButton();
		loadButton.setText("Load ENSDF File(s)");
		loadButton.setToolTipText("load a single file of multiple ENSDFs or load multiple files");
		calculateButton = new JToggleButton();
		calculateButton.setText("Calculate");
		calculateButton.setToolTipText("<HTML>calculate r0 (daughter nucleus) and HF of alpha decay.</HTML>");

		// As with the browse button, the mouse listener lets a right click open a popup menu
		// instead of calculating.
		calculateButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent evt) {
				calculateButtonMouseClicked(evt);
			}
		});
		loadButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				loadButtonMouseClicked(arg0);
			}
		});
		userR0CheckBox = new JCheckBox("user input r0: ");
		userR0CheckBox.setToolTipText("<HTML>use input r0 value set here or given in the input file<br> for calculating HF for nuclides not even-even </HTML>");
		// The check box starts from the static flag, but the two r0 text fields below start
		// disabled whatever its state.
		userR0CheckBox.setSelected(AlphaControl.isUseInputR0);
		userR0CheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent arg0) {
				// Keeps the static flag in step with the box and enables both r0 fields to match,
				// so the fields are editable exactly when the box is ticked.
				if (((JCheckBox) arg0.getSource()).isSelected()) AlphaControl.isUseInputR0 = true;
				else AlphaControl.isUseInputR0 = false;
				
				userR0TextField.setEnabled(AlphaControl.isUseInputR0);
				userDR0TextField.setEnabled(AlphaControl.isUseInputR0);

				// Pushes the new choice into every dataset wrapper already loaded, so the change
				// takes effect without a reload.
				if (alphaCalc != null) {
					for (AlphaEnsdfWrap ensWrap : alphaCalc.ensdfWrapsV())
						ensWrap.setIsUseInputR0(AlphaControl.isUseInputR0);
				}// if

			}
		});

		userR0TextField = new JTextField();
		userR0TextField.setToolTipText("value of r0 in ENSDF format");
		userR0TextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				userR0FieldReleased(e);
			}
		});

		// set smaller font of user-input R0 text field
		userR0TextField.setFont(new Font("SansSerif", Font.PLAIN, 10));
		// Enabled later by the check box listener or by initSettings.
		userR0TextField.setEnabled(false);
		userR0TextField.setColumns(10);
		userR0TextField.setText("");

		userDR0TextField = new JTextField();
		userDR0TextField.setToolTipText("uncertainty of r0 in ENSDF format");
		userDR0TextField.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				userDR0FieldReleased(e);
			}
		});
		// The uncertainty field mirrors the r0 value field: same font, disabled start and empty
		// text.
		userDR0TextField.setFont(new Font("SansSerif", Font.PLAIN, 10));
		userDR0TextField.setEnabled(false);
		userDR0TextField.setColumns(10);
		userDR0TextField.setText("");
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				frameMouseClicked(evt);
			}
		});
		JPanel panel = new JPanel();
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// The content pane stacks three rows: the option panel, the output-path row (label, field,
		// Browse), and the message pane.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(1)
							.addComponent(panel, 0, 0, Short.MAX_VALUE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(12)
							.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addComponent(pathField, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(browserButton, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(1)
							.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 637, Short.MAX_VALUE)
							.addGap(1)))
					.addGap(1))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(7)
					.addComponent(panel, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
					.addGap(4)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
						.addComponent(browserButton)
						.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 265, GroupLayout.PREFERRED_SIZE)
					.addGap(1))
		);
		
		setUncertaintyButton = new JToggleButton();
		// Each click opens a fresh uncertainty-rules window.
		setUncertaintyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				uncertaintySettingMenuItemActionPerformed(e);
			}
		});
		setUncertaintyButton.setToolTipText("<HTML>assign uncertainties for those given as non-numerical uncertainties</HTML>");
		setUncertaintyButton.setText("rules for non-numerical uncertainty");
		
		lbluncertaintylimit = new JLabel("<HTML><center>Uncertainty<br>Limit</center></HTML>");
		lbluncertaintylimit.setHorizontalAlignment(SwingConstants.CENTER);
		lbluncertaintylimit.setToolTipText("<HTML>choose ENSDF uncertainty limit for rounding-up in output</HTML>");
		
		limit35RadioButton = new JRadioButton("35");	
		limit35RadioButton.setToolTipText("default ENSDF uncertainty limit");
		// A selected 35 button sets the limit directly; no text field is involved.
		limit35RadioButton.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton) e.getSource()).isSelected()) AlphaControl.errorLimit = 35;
			}
			
		});
		// The limit is set here as well as through the listener so that AlphaControl.errorLimit
		// holds 35 from start-up; the setSelected call on the next line also fires the listener,
		// which sets the same value.
		AlphaControl.errorLimit = 35;
		limit35RadioButton.setSelected(true);
		// The three limit buttons share one ButtonGroup, so selecting one deselects the others and
		// fires their deselect events.
		limitButtonGroup.add(limit35RadioButton);
		
		limit99RadioButton = new JRadioButton("99");
		limit99RadioButton.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (((JRadioButton) e.getSource()).isSelected()) AlphaControl.errorLimit = 99;
			}
		});
		limitButtonGroup.add(limit99RadioButton);
		
		otherLimitRadioButton = new JRadioButton("other");
		// Selecting "other" enables the free-entry field and applies any value already typed
		// there.
		otherLimitRadioButton.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				otherLimitItemStateChanged(e);
			}
		});
		limitButtonGroup.add(otherLimitRadioButton);
		
		uncLimitTextField = new JTextField();
		// Stays disabled until "other" is selected.
		uncLimitTextField.setEnabled(false);
		uncLimitTextField.setColumns(10);
		// The typed limit is parsed on each key release, not on Enter.
		uncLimitTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				uncLimitFieldKeyReleased(arg0);
			}
		});
		
		openToolButton = new JButton("simple tool");
		openToolButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openSimpleCalculatorFrame(e);
			}
		});
		
		// set default for output
		SDS2XDX.setIsUseMaxMinEPByDefault(AlphaControl.isUseMaxMinEP);
		SDS2XDX.setIsUseNormEPByDefault(!AlphaControl.isUseMaxMinEP);
		
		moreSettingButton = new JButton("More");
		moreSettingButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				moreSettingButtonActionPerformed(e);
			}
		});
		// The option panel has load and calculate buttons on the left, the r0 inputs and tool
		// buttons in the middle, and the limit choices on the right.
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(loadButton, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						.addComponent(calculateButton, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
					.addGap(10)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(userR0CheckBox, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
							.addGap(2)
							.addComponent(userR0TextField, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
							.addGap(2)
							.addComponent(userDR0TextField, 0, 65, Short.MAX_VALUE)
							.addGap(35)
							.addComponent(lbluncertaintylimit, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
							.addGap(1))
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(setUncertaintyButton)
							.addGap(4)
							.addComponent(openToolButton, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)))
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(limit35RadioButton, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(moreSettingButton, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addComponent(limit99RadioButton, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(otherLimitRadioButton, GroupLayout.DEFAULT_SIZE, 60, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(uncLimitTextField, GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE)
							.addPreferredGap(ComponentPlacement.RELATED)))
					.addGap(2))
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING, false)
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
								.addComponent(loadButton)
								.addComponent(userR0CheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
								.addComponent(userR0TextField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
								.addComponent(userDR0TextField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
							.addGap(14)
							.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
								.addComponent(calculateButton)
								.addComponent(setUncertaintyButton)
								.addComponent(openToolButton)))
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
								.addGroup(gl_panel.createSequentialGroup()
									.addComponent(limit35RadioButton)
									.addGap(10)
									.addComponent(limit99RadioButton))
								.addGroup(gl_panel.createSequentialGroup()
									.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
										.addComponent(lbluncertaintylimit, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
										.addComponent(moreSettingButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
									.addPreferredGap(ComponentPlacement.RELATED)))
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panel.createSequentialGroup()
									.addGap(10)
									.addComponent(otherLimitRadioButton))
								.addGroup(gl_panel.createSequentialGroup()
									.addGap(7)
									.addComponent(uncLimitTextField, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))))
					.addContainerGap(9, Short.MAX_VALUE))
		);
		panel.setLayout(gl_panel);
		// With this false, GroupLayout lays out hidden components as if they were visible, so the
		// layout keeps its shape if any component is hidden.
		groupLayout.setHonorsVisibility(false);
		
		textArea = new JTextArea();
		textArea.setMargin(new Insets(5, 5, 5, 5));
		// Read-only: it shows messages from run and acts as the drop target for input files.
		textArea.setEditable(false);
		DefaultCaret caret = (DefaultCaret) textArea.getCaret();
		caret.setUpdatePolicy(8);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.add(textArea);
		// The viewport view is what the scroll pane actually displays.
		scrollPane.setViewportView(textArea);

		getContentPane().setLayout(groupLayout);

		// Sizes the frame from the preferred sizes given in the layouts above.
		pack();
		
		textArea.setVisible(true);
		scrollPane.setVisible(true);
	}// end initComponents

	protected void openSimpleCalculatorFrame(ActionEvent e) {
		// A new calculator window opens on each click; it is placed 2 pixels to the right of this
		// frame, level with its top.
		SimpleTorraBexCalculatorFrame frame = new SimpleTorraBexCalculatorFrame();
		frame.setVisible(true);
		frame.setLocation(getLocationOnScreen().x+getWidth()+2, getLocationOnScreen().y);
	}

	private void uncLimitFieldKeyReleased(KeyEvent evt) {
		try {
			// The whole field is parsed on every key release, so typing "5" then "0" sets the
			// limit to 5 and then to 50. Text that does not parse, including an emptied field or
			// surrounding spaces, shows the dialog and leaves the previous limit unchanged.
			AlphaControl.errorLimit = Integer.parseInt(uncLimitTextField.getText());			
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(this,
					"Error: wrong input for error limit! Please re-type a integer <100.");
			
		}		
	}

	/**
	 * On selection, the field is enabled and any existing trimmed text is applied; with an empty
	 * field, the limit stays at whatever the previously selected button set. On deselection, the
	 * field is disabled, its text is kept, and the newly selected button's listener sets its own
	 * limit.
	 */
	private void otherLimitItemStateChanged(ItemEvent e) {
		if (((JRadioButton) e.getSource()).isSelected()) {
			uncLimitTextField.setEnabled(true);
			
			try {
				String text = uncLimitTextField.getText().trim();
				if (!text.isEmpty())
					AlphaControl.errorLimit = Integer.parseInt(text);

			} catch (NumberFormatException e1) {
				JOptionPane.showMessageDialog(this,
						"Error: wrong input for error limit! Please re-type a integer <100.");
			}
		} // if

		else
			uncLimitTextField.setEnabled(false);

	}
	
	/**
	 * Clears the user r0. setSelected(false) fires the check box listener only if the box was
	 * ticked; in that case the listener also clears AlphaControl.isUseInputR0, disables both
	 * fields and updates the wrappers of the current calculator.
	 */
	private void resetIsUserR0CheckBox() {
		try {
			AlphaControl.userR0 = null;
			userR0CheckBox.setSelected(false);
			userR0TextField.setText("");
			userDR0TextField.setText("");
		} catch (Exception e) {}
	}
	
	private void reloadLastFile() {
		try {
			if (run.infileNamesV().size()==0) {
				run.printMessage("Warning: no file to be reloaded. Please load a file first");
				return;
			}
			// The file list is copied into an array first because loadENSDFFiles clears run's name
			// list before it reads any files.
			File[] files = new File[run.infileNamesV().size()];
			for (int i=0; i<run.infileNamesV().size(); i++)
				files[i] = new File(run.infileNamesV().get(i));
			// Unlike the chooser route, a reload does not reset the user r0 controls; initSettings
			// below then adjusts them to the reloaded datasets.
			isENSDFFileLoaded = false;
			run.clear();
			run.printMessage("Reloading...");
			loadENSDFFiles(files);
			// Settings are left alone if the load added no file names.
			if (run.infileNamesV().size()==0) return;
			initSettings();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}
	
	/**
	 * Display for settings, all related initial settings
	 */
	private void initSettings() {
		try {
			// Rebuilds the r0 controls from the datasets just loaded. It counts them, collects any
			// r0 given in the input, and notes whether any dataset is not even-even.
			alphaCalc = run.getAlphaCalculator();
			if (alphaCalc !=null) {
				
				// set default user-input of r0 if any, when loading input file
				Vector<SDS2XDX> inputR0s = new Vector<>();
				int nDatasets=0;
				boolean isAllEvenEven = true;
				for (AlphaEnsdfWrap ensWrap : alphaCalc.ensdfWrapsV()) {
					nDatasets++;
					if (ensWrap.inputR0() != null) {
						inputR0s.add(ensWrap.inputR0());
					}
					if(!ensWrap.isEvenEven())
						isAllEvenEven = false;
				}
				// The check box is enabled whenever some dataset is not even-even; this method
				// disables it only in the all-even-even, no-input-r0 case below.
				if (!isAllEvenEven)
					userR0CheckBox.setEnabled(true);

				if (inputR0s.size() > 0) {
					// Ticking the box fires its listener, which enables both fields; the branches
					// below then set the final enabled state, so their settings override it.
					userR0CheckBox.setSelected(true);
					// The input r0 is shown for editing only when there is a single dataset that
					// is not even-even. Example: one odd-A dataset carrying r0 fills both fields
					// from it, while two datasets leave the fields blank and disabled, so
					// calculate then sets no user r0.
					if (nDatasets==1 && !isAllEvenEven) {
						SDS2XDX R0 = inputR0s.get(0);
						userR0TextField.setEnabled(true);
						userDR0TextField.setEnabled(true);
						userR0TextField.setText(R0.s());
						userDR0TextField.setText(R0.ds());
					}
					else {
						userR0TextField.setEnabled(false);
						userDR0TextField.setEnabled(false);
						userR0TextField.setText("");
						userDR0TextField.setText("");		
					}
				} else {
					// With no input r0, a single non-even-even dataset gets empty editable fields;
					// any other combination gets cleared, disabled fields.
					if (nDatasets==1 && !isAllEvenEven){
						userR0TextField.setEnabled(true);
						userDR0TextField.setEnabled(true);
					} else {
						userR0TextField.setEnabled(false);
						userDR0TextField.setEnabled(false);
						userR0TextField.setText("");
						userDR0TextField.setText("");
						
						// all even-even and no input r0: no user r0 is needed
						if (isAllEvenEven) {
							// Also reached with zero datasets, since isAllEvenEven starts true and
							// nothing sets it false.
							userR0CheckBox.setSelected(false);
							userR0CheckBox.setEnabled(false);
						}
					}

				}// if-else

			} else { // alphaCalc==null
				String msg = "*Error*: loading failed. Please check the file!\n";
				run.printMessage(msg);
				JOptionPane.showMessageDialog(this, msg);
			}
		} catch (Exception e1) {
		}

	}

	private void loadButtonMouseClicked(MouseEvent evt) {
		// A left click opens the chooser; a right click offers a reload of the last files; other
		// buttons do nothing.
		if (evt.getButton() == MouseEvent.BUTTON1) {
			// main operation to read in file goes here
			loadDataFileBrowser();
		} else if (evt.getButton() == MouseEvent.BUTTON3) {
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
			
			JMenuItem reloadLastFileMenuItem = new JMenuItem("reload last file");
			reloadLastFileMenuItem.setToolTipText("reload last-loaded file or files");
			reloadLastFileMenuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					reloadLastFile();
				}
			});
			popupMenu.add(reloadLastFileMenuItem);
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	private void loadDataFileBrowser() {
		
		// The r0 controls, the loaded flag and run are all reset before the dialog opens, so
		// cancelling it still leaves nothing loaded and calculate refuses to run.
		resetIsUserR0CheckBox();
		
		isENSDFFileLoaded = false;
		
		try {
			// init
			run.clear();
			
			JFileChooser fc;
			try {
				fc = new JFileChooser(".");
			} catch (Exception e) {
				// If the default chooser cannot be built, it is retried with
				// RestrictedFileSystemView.
				fc = new JFileChooser(".", new RestrictedFileSystemView());

			}

			if (Setup.filedir != null) {
				fc.setCurrentDirectory(new File(Setup.filedir));
			}

			// setting the ability of choosing more than one file
			fc.setMultiSelectionEnabled(true);
			
			// reset loading
			run.infileNamesV().clear();
			
			int ret = fc.showOpenDialog(this);
			if (ret == JFileChooser.APPROVE_OPTION) {
				// Saves the folder the chooser ended in, not a file path as the drop route does.
				Setup.filedir = fc.getCurrentDirectory().toString();	
				
				Setup.save();
				
				File[] files = fc.getSelectedFiles();
				
				loadENSDFFiles(files);
								
				// Set initial settings
				initSettings();

			}
		} catch (Exception e1) {
			e1.printStackTrace();
			String msg = "*Error*: loading failed. Please check the file!\n";
			run.printMessage(msg);
			JOptionPane.showMessageDialog(this, msg);		
		}
	}

	/**
	 * load ENSDF files
	 * @param files to be loaded
	 * @throws Exception 
	 */
	private void loadENSDFFiles(File[] files) throws Exception {
		// init
		run.infileNamesV().clear();
		
		// A single file is passed to run by path and may contain one or more ENSDF datasets. Its
		// name is added only after loadENSDFFile returns, so a failed load leaves the list empty.
		if (files.length ==1) { // a single file: may be multiple or single ENSDF
			
			File dataFile = files[0];
			ensfilePath = dataFile.getAbsolutePath();				
			
			run.printMessage("Loading ENSDF file: " + ensfilePath);
			
			run.loadENSDFFile(ensfilePath);
			run.infileNamesV().add(ensfilePath);
		} else if (files.length >1) { // multiple files
			// Several files are merged into one line list and loaded in a single call.
			Vector<String> lines = new Vector<String>();
			run.printMessage("Loading ENSDF files:");
			for (int i=0; i<files.length; i++) {
				run.printMessage("    "+files[i].getAbsolutePath());
				run.infileNamesV().add(files[i].getAbsolutePath());
				lines.addAll(Str.readFile(files[i]));
				// ENSDF ends each data set with a blank record. If the merged list so far ends
				// with a non-blank line, a blank line is appended so the next file's first dataset
				// does not run into this one. Example: a file ending in a data line gets a
				// separator, while a file ending in a blank line does not.
				if (!lines.isEmpty() && !lines.lastElement().trim().isEmpty()) 
					lines.addElement("    \n");
			}
			run.loadENSDFLines(lines);
			// The file count is passed to run only on this multi-file route.
			run.setNFiles(files.length);
		}
		// With an empty array neither branch runs, yet the message prints and the flag is still
		// set to true. Any exception thrown above skips both lines and propagates to the caller.
		run.printMessage("Done loading\n");
		isENSDFFileLoaded = true;
	}

	private void calculateButtonActionPerformed(ActionEvent evt) {
		calculate();
	}

	private void calculateButtonMouseClicked(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON1) {
			// A plain left click clears the Q-source flag, so a choice made earlier from the
			// right-click menu does not carry over.
			AlphaControl.isUseQFromAME = false;
			calculate();
		} else if (evt.getButton()==MouseEvent.BUTTON3){
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
			
			JMenuItem itemForUsingAME = new JMenuItem("Calculate with Q from AME2020");
			itemForUsingAME.setToolTipText("Calculate using Q value from AME2020 instead of from Q in dataset");
			itemForUsingAME.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// The flag is set and the calculator's ENSDF state is reset before
					// calculating, if a calculator exists.
					AlphaControl.isUseQFromAME = true;
					if (alphaCalc != null)
						alphaCalc.resetENSDF();
					calculate();
				}
			});
			popupMenu.add(itemForUsingAME);
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	private void calculate() {
						
		// Guard order: loaded input first, then the output path, then the user r0.
		if (!isENSDFFileLoaded) {
			JOptionPane.showMessageDialog(this, "You haven't loaded any ENSDF files!");
			return;
		}
		
		boolean validOutdir = true;
		String message = "";
		// The path is trimmed for these checks, and an existing path passes even if it names a
		// file rather than a folder.
		if (Setup.outdir.trim().length() == 0) {
			message = "Error: output path is empty. ";
			validOutdir = false;
		} else {
			File f = new File(Setup.outdir.trim());
			if (!f.exists()) {
				message = "Error: output path does not exist. ";
				validOutdir = false;
			}
		}
		
		if (!validOutdir) {
			message +="Please specify output path.";
			run.printMessage(message);
			JOptionPane.showMessageDialog(this, message);
			return;
		}
		
		try {
			// Cleared before every run so a value from an earlier run is not reused when the box
			// is now unticked or the field is empty.
			AlphaControl.userR0 = null;
			if (userR0CheckBox.isSelected()) {
					String s = userR0TextField.getText().trim();
					String ds = userDR0TextField.getText().trim();
					// The user r0 is built only from a non-empty value; the uncertainty may be
					// empty. Example: with the box ticked, "1.52" and "3" give new SDS2XDX("1.52",
					// "3", errorLimit) at the limit currently selected.
					if (!s.isEmpty()) {
						AlphaControl.userR0 = new SDS2XDX(s, ds, AlphaControl.errorLimit);						
					}
			}

			run.runAlphaCalculator();

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,				
					"Something wrong in processing the file. Please check the file or report this issue.");
		}
	}

	/**
	 * Select Output Directory
	 */
	private void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {
		loadOutputBrowser();
	}
	
	private void browseButtonMouseClicked(MouseEvent evt) {
		// The masks are compared for equality, so a click made while another modifier key is held
		// matches neither branch.
		if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
			loadOutputBrowser();
		} else if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
			
			JPopupMenu popupMenu = new JPopupMenu();
			
			popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
	
			JMenuItem useCurrentFolder = new JMenuItem("Use Current Folder");
			useCurrentFolder.setToolTipText("set output path to be the current working folder where the code is started");
			useCurrentFolder.addActionListener(new ActionListener() {
				@Override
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
	
	protected void setOutpathAsCurrentActionPerformed(ActionEvent arg0) {		
			// Uses the folder the program was started in.
			setOutpath(System.getProperty("user.dir"));
	}

	protected void setOutpath(String outdir) {
		try {
			Setup.outdir = outdir;
			
			// run is told about the change after Setup.outdir is updated and before the setting is
			// saved; the field text changes last, only if nothing threw.
			run.updateRedirectOutput();
			System.out.println();

			Setup.save();
			pathField.setText(outdir);			
		} catch (Exception e) {
			e.printStackTrace();
			String message = "Error when setting output path!";
			JOptionPane.showMessageDialog(this, message);
			run.printMessage(message);
		}
		
	}
	
	private void loadOutputBrowser() {
		try {
			JFileChooser fc;
			try {
				fc = new JFileChooser(".");
			} catch (Exception e) {
				fc = new JFileChooser(".", new RestrictedFileSystemView());

			}
			// Only folders can be chosen, and the chooser opens at the current output folder.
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
				// The new folder is compared with the field before the field is updated. Example:
				// choosing the folder already shown sets isNewOutpath false, while choosing a
				// different one sets it true. Cancelling changes nothing.
				if (Setup.outdir.equals(pathField.getText()))
					AlphaControl.isNewOutpath = false;
				else
					AlphaControl.isNewOutpath = true;
				
				pathField.setText(Setup.outdir);

			}
		} catch (Exception e) {
			String message = "Error when selecting output path!";
			JOptionPane.showMessageDialog(this, message);
			run.printMessage(message);
		}

	}

	private void pathFieldPropertyChange(java.beans.PropertyChangeEvent evt) {
	}

	private void pathFieldKeyReleased(java.awt.event.KeyEvent evt) {
		// The dialog appears on every key release while the field is empty, and Setup.outdir keeps
		// its previous value.
		if (pathField.getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Error: empty output path!");
			return;
		}

		// A key that leaves the text as saved (an arrow, Enter or Shift) changes nothing, so
		// isNewOutpath stays as the last edit set it.
		if (Setup.outdir.equals(pathField.getText()))
			return;

		AlphaControl.isNewOutpath = true;

		// The raw text is stored and saved on each changing keystroke, so partial paths are
		// persisted while typing; calculate trims it when checking.
		Setup.outdir = pathField.getText();

		Setup.save();

	}

	protected void userR0FieldReleased(KeyEvent e) {
		
		try {
			// Only validates; the value is read from the field again when calculate runs. An
			// emptied field also triggers the dialog.
			Float.parseFloat(userR0TextField.getText());
		} catch (NumberFormatException e1) {
			JOptionPane.showMessageDialog(this, "Error: invalid input for R0 value!");
		}
	}

	protected void userDR0FieldReleased(KeyEvent e) {
	
		try {
			// The uncertainty must be a whole number, matching the ENSDF style named in the
			// field's tooltip.
			Integer.parseInt(userDR0TextField.getText());
		} catch (NumberFormatException e1) {
			JOptionPane.showMessageDialog(this, "Error: invalid input for R0 uncertainty in ENSDF style!");
		}
	
	}
	
	
	private void frameMouseClicked(MouseEvent e) {
		e.getButton();
	}
	
	private void moreSettingButtonActionPerformed(ActionEvent evt) {
		// Created once, then reused; its location is set only at creation. Closing it disposes it,
		// and the next click makes the same instance visible again.
		if (moreSettingFrame == null) {
			moreSettingFrame = new MoreSettingFrame(this);
			moreSettingFrame.setLocation(getX()+getWidth(), getY());
			moreSettingFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		moreSettingFrame.setVisible(true);
	}
	
	private void uncertaintySettingMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
		// A new window is created on each click, and the field keeps only the latest one.
		uncertaintySettingFrame = new UncertaintySettingFrame();
		uncertaintySettingFrame.setLocation(getX()+getWidth(), getY());
		uncertaintySettingFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		uncertaintySettingFrame.setVisible(true);
	}
	

	public static void main(String args[]) {

		// The frame is built and shown on the Swing event thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new MasterFrame().setVisible(true); 
			}
		});
	}

	private JToggleButton loadButton;
	private JTextField pathField;
	private JLabel pathLabel;
	private JToggleButton calculateButton;
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private JButton browserButton;
	private JPopupMenu popupMenu;	
	/**
	 * Holds the 35, 99 and other buttons so that only one limit choice is selected at a time.
	 */
	private final ButtonGroup limitButtonGroup = new ButtonGroup();
	private JCheckBox userR0CheckBox;
	private UncertaintySettingFrame uncertaintySettingFrame;
	private JTextField userR0TextField;
	private JTextField userDR0TextField;
	private JToggleButton setUncertaintyButton;
	private JTextField uncLimitTextField;
	private JRadioButton limit35RadioButton;	
	private JRadioButton otherLimitRadioButton;
	private JRadioButton limit99RadioButton;
	private JLabel lbluncertaintylimit;
	private JButton openToolButton;
	private JButton moreSettingButton; 
	MoreSettingFrame moreSettingFrame;

}
