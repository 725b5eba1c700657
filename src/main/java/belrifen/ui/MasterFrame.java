/*
 * Builds the main Swing window that loads ENSDF input, picks an output folder and starts runs
 * through one Run instance, whose messages appear in the text area. Files reach loadENSDFFiles
 * from the chooser, a drop onto the message area or the reload popup. That method records their
 * paths in the Run's infileNamesV list and sets isENSDFFileLoaded. calculate() checks that flag,
 * the other-DCC text and the output folder before calling runBelriFen. Output-path edits raise
 * RADControl.isNewOutpath and each calculate() clears it; right-click popups open the logft
 * calculators and settings windows.
 */
package belrifen.ui;

import ensdfparser.nds.util.Str;
import ensdfparser.ui.RestrictedFileSystemView;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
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
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultCaret;

import belrifen.decay.RADControl;
import belrifen.main.Run;
import belrifen.main.Setup;

/**
 * Main BelriFen window. Every option control writes straight into static RADControl fields when
 * toggled, so settings take effect on the next calculate() without an apply step. The path field
 * and output browser likewise write Setup.outdir and save it at once.
 */
public class MasterFrame extends javax.swing.JFrame{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set true only at the end of loadENSDFFiles. The drop handler, reloadLastFile and
	 * loadDataFileBrowser each clear it before loading, so a failed or cancelled load leaves
	 * calculate() refusing to run.
	 */
	boolean isENSDFFileLoaded = false;
	/**
	 * Absolute path from the last single-file load. Multi-file loads leave it unchanged and keep
	 * their paths only in the Run's infileNamesV list.
	 */
	private String ensfilePath = "";
	
	Run run; //create Run to launch BelriFen:
	private JToggleButton loadButton;
	private javax.swing.JTextField pathField;
	private javax.swing.JLabel pathLabel;
	private JToggleButton calculateButton;
	private JScrollPane scrollPane;
	private JTextArea textArea;

	private javax.swing.JButton browserButton;
	private javax.swing.JCheckBox continuaCheckBox;
	private javax.swing.JCheckBox mergeCheckBox;
	/**
	 * Rebuilt on each right-click in frameMouseClicked; that menu's warning dialog uses it as its
	 * parent.
	 */
	private JPopupMenu popupMenu;
	/**
	 * Rebuilt by iccCheckBoxMouseClicked. The hover listeners read this field when they fire, so
	 * they act on the newest menu.
	 */
	private JPopupMenu iccPopupMenu;
	private JLabel DCCLabel;

	
	/** Creates new form MasterFrame */
	public MasterFrame() {
        // Must come first, because the lines below use pathField and textArea, which it creates.
        initComponents();
        
        // Created after the components. Listeners that use it only fire on user events, and by
        // then it is set.
        run = new Run();

    	/* display output path  */
        pathField.setText(Setup.outdir);
        textArea.setFont(new Font("Courier New", Font.PLAIN, 12)); 
        // A custom transfer handler, so dropping files onto the message area loads them and starts
        // a calculation at once, with no click on Calculate.
        textArea.setTransferHandler(new TransferHandler(){
			private static final long serialVersionUID = 1L;

			@Override
			public boolean canImport(TransferHandler.TransferSupport support) {
				// Only a file-list flavor is accepted, so dropped plain text is refused before
				// importData runs.
				if(!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)){
					  return false;
				}
				return true;
			}
			
			@Override
			public boolean importData(TransferHandler.TransferSupport support) {
				// The flavor check is repeated so the cast below never meets data of another
				// flavor.
				if (!canImport(support)) {
					return false;
				}

				Transferable t = support.getTransferable();
				try {
					// Unchecked cast. Under the AWT contract, javaFileListFlavor data is a
					// java.util.List of File.
					List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
					// Remembers the first dropped file's absolute path as the input location and
					// saves the settings before anything is loaded.
					Setup.filedir=fileList.get(0).getAbsolutePath();
					Setup.save(); 
					// Cleared before loading. If loadENSDFFiles throws, the flag stays false and
					// the catch below returns false.
					isENSDFFileLoaded = false;
					run.clear();
					File[] files=new File[fileList.size()];
					fileList.toArray(files);
					
					loadENSDFFiles(files);
					
					// calculate() runs its own checks, so a drop with an empty or missing output
					// path loads the data but stops at the path warning.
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
        
        // The greeting below is printed after the messenger is set.
        run.setMessenger(textArea);
        
        run.printMessage("   Run in current folder: "+System.getProperty("user.dir"));  
    }

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
    	
        pathLabel = new javax.swing.JLabel();
        pathField = new javax.swing.JTextField();
        
        // Closing this window exits the JVM, which closes any open calculator or settings windows
        // with it.
        setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

        pathLabel.setText("Output path:");

        pathField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                pathFieldPropertyChange(evt);
            }
        });
        // Each key release in the path field may write the text to Setup.outdir and save it; see
        // pathFieldKeyReleased.
        pathField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
            	pathFieldKeyReleased(evt);
            }
        });

		scrollPane = new JScrollPane();
		scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "message")); 
		scrollPane.setToolTipText("display the processing status and message.");

        browserButton = new javax.swing.JButton("Browse");
        // A mouse listener is used rather than an action listener so the handler can tell left
        // from right clicks and show a popup on a right-click.
        browserButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
            	browseButtonMouseClicked(evt);
            }
        });
        
		loadButton = new JToggleButton();
		loadButton.setText("Load ENSDF File(s)");
		loadButton.setToolTipText("load a single file of multiple ENSDFs or load multiple files");

		calculateButton = new JToggleButton();
		calculateButton.setText("Calculate");
		calculateButton.setToolTipText("<HTML>"
				+ "calculate BXLW values in input ENSDF datasets and write detailed reports." +
				  "</HTML>");
        calculateButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
            	calculateButtonMouseClicked(evt);
            }
        });
		loadButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                loadButtonMouseClicked(evt);
            }
        });
		
		continuaCheckBox = new javax.swing.JCheckBox("calculate continua spectrum & LOGFT");
		continuaCheckBox.setToolTipText("<HTML>"
				+ "calculate the continua of all decay spectra including internal bremsstrahlung." +
				  "</HTML>");
		// The box is set from the current RADControl value before its listener is added, so this
		// startup state fires no listener and leaves RADControl untouched.
		continuaCheckBox.setSelected(RADControl.calculateContinua);
        continuaCheckBox.addItemListener(new java.awt.event.ItemListener() {
        	@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// One box drives two flags: continua and bremsstrahlung are switched on and off
				// together.
				if (((JCheckBox)e.getSource()).isSelected()) {
					RADControl.calculateContinua=true;
					RADControl.calculateBremsstrahlung=true;
				}else{
					RADControl.calculateContinua=false;
					RADControl.calculateBremsstrahlung=false;
				}
			}
        });
        
        
		mergeCheckBox = new javax.swing.JCheckBox("merge decays of same parent");
        mergeCheckBox.setToolTipText("merge the outputs of different decays with the same parent nucleus");
        mergeCheckBox.setSelected(RADControl.mergeSameParentDecays);
        mergeCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (((JCheckBox)e.getSource()).isSelected()) {
					RADControl.mergeSameParentDecays=true;
				}else{
					RADControl.mergeSameParentDecays=false;
				}
			}
        });
        

		omitCheckBox = new JCheckBox("omit radiation with %I <");
		omitCheckBox.setToolTipText("<HTML>"
				+ "omit any weak radiation (gamma, beta, alpha, CE, X-ray with absolute intensity less than the given cutoff value." +
				  "</HTML>");
        omitCheckBox.setSelected(RADControl.omitWeakRadiation);
        omitCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (((JCheckBox)e.getSource()).isSelected()) {
					RADControl.omitWeakRadiation=true;
				}else{
					RADControl.omitWeakRadiation=false;
				}
				// The cutoff field is editable only while omission is on. RADControl.MIN_RI keeps
				// its value either way.
				minRItextField.setEnabled(RADControl.omitWeakRadiation);
			}
        });
        
        minRItextField = new javax.swing.JTextField();
    	// Parses on each key release, so RADControl.MIN_RI follows the text as it is typed. See
    	// minRIFieldReleased for how bad input is handled.
    	minRItextField.addKeyListener(new java.awt.event.KeyAdapter() {
          public void keyReleased(java.awt.event.KeyEvent e) {
          	minRIFieldReleased(e);
          }
          });
        minRItextField.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 10)); 
        // Starts enabled or disabled to match the omit flag, the same rule the omit listener
        // applies later.
        minRItextField.setEnabled(RADControl.omitWeakRadiation);
        minRItextField.setColumns(10);
        // Shows the stored cutoff as text, which minRIFieldReleased parses back with
        // Float.parseFloat.
        minRItextField.setText(RADControl.MIN_RI+"");
        
		omitQueCheckBox = new JCheckBox("omit \"?\" radiation");
		omitQueCheckBox.setToolTipText("<HTML>"
				+ "omit all gammas and decays marked by ?" +
				  "</HTML>");
        omitQueCheckBox.setSelected(RADControl.surppessQueRadiation);
        omitQueCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (((JCheckBox)e.getSource()).isSelected()) {
					RADControl.surppessQueRadiation=true;
					// While "?" radiation is omitted, the reset box is disabled.
					// RADControl.resetQueRI keeps whatever value it had.
					resetQueRICheckBox.setEnabled(false);
				}else{
					RADControl.surppessQueRadiation=false;
					resetQueRICheckBox.setEnabled(true);
				}
			}
        });
        
        
		omitAssumedCheckBox = new JCheckBox("omit \"S\" radiation");
		omitAssumedCheckBox.setToolTipText("<HTML>"
				+ "omit all assumed gammas and decays marked by \"S\"" +
				  "</HTML>");
        omitAssumedCheckBox.setSelected(RADControl.surppessAssumedRadiation);
        omitAssumedCheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (((JCheckBox)e.getSource()).isSelected()) {
					RADControl.surppessAssumedRadiation=true;
				}else{
					RADControl.surppessAssumedRadiation=false;
				}
			}
        });

        

        
		resetQueRICheckBox = new JCheckBox("reset \"?\" intensity (min=0)");
		resetQueRICheckBox.setToolTipText("<HTML>"
				+ "reset intensity of radiations marked by \"?\" so that its minimum=0<br>eg, 10(2) reset as 6(6)" +
				  "</HTML>");
		resetQueRICheckBox.setSelected(RADControl.resetQueRI);
		resetQueRICheckBox.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (((JCheckBox)e.getSource()).isSelected()) {
					RADControl.resetQueRI=true;
				}else{
					RADControl.resetQueRI=false;
				}
			}
        });
		
		DCCLabel = new JLabel("<HTML><center>add<br>theory<br>&Delta;CC</center></HTML>");
		DCCLabel.setToolTipText("<HTML>" + "assumed DCC uncertainty if DCC not given" + "</HTML>");
		
        BriccDCCRadioButton = new javax.swing.JRadioButton("Bricc-1.4%");
        BriccDCCRadioButton.setToolTipText("<HTML>"
				+ "assumed uncertainty if DCC not given. <br>1.4% is the default uncertainty in Bricc results."
				+ "</HTML>");
        BriccDCCRadioButton.setSelected(RADControl.theoryDCCType.equals("B"));
        BriccDCCRadioButton.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // Acts only on selection. The buttons share buttonGroup, so when another
                        // radio is chosen, that radio's listener overwrites theoryDCC and
                        // theoryDCCType.
                        if (((JRadioButton) e.getSource()).isSelected()) {
                            //set value:
                        	RADControl.theoryDCC=0.014f;
                            // theoryDCC holds a fraction, so 1.4 percent is stored as 0.014. The
                            // letter B records which preset is in force.
                            RADControl.theoryDCCType="B";
                        }
                    }
                });
        buttonGroup.add(BriccDCCRadioButton);
        
		HsiccDCCRadioButton = new javax.swing.JRadioButton("Hsicc-3%");
		HsiccDCCRadioButton.setToolTipText("additional uncertainty to be added");
		HsiccDCCRadioButton.setSelected(RADControl.theoryDCCType.equals("H"));
		HsiccDCCRadioButton.addItemListener(new ItemListener() {
					@Override
					public void itemStateChanged(ItemEvent e) {
						if (((JRadioButton) e.getSource()).isSelected()) {
							// The 3 percent preset is stored as the fraction 0.03, with type
							// letter H.
							RADControl.theoryDCC=0.03f;
							RADControl.theoryDCCType="H";
						}
					}
				});
		buttonGroup.add(HsiccDCCRadioButton);
		
        otherDCCRadioButton = new javax.swing.JRadioButton("other");
        // Unlike the preset radios, this listener also handles deselection. It disables the
        // percentage field, so the field is editable only while "other" is chosen.
        otherDCCRadioButton.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        if (((JRadioButton) e.getSource()).isSelected()) {
                        	otherDCCTextField.setEnabled(true);
                            RADControl.theoryDCCType="O";
                            // Uses the typed percentage if numeric, so "2.5" gives 0.025. If the
                            // field is empty or not numeric, theoryDCC keeps the previous choice's
                            // value, and calculate() refuses to run while the field is empty.
                            String s=otherDCCTextField.getText().trim();
                            if(Str.isNumeric(s))
                            	RADControl.theoryDCC=Float.parseFloat(s)/100f;
                        }else{
                            otherDCCTextField.setEnabled(false);
                        }
                    }
                });
        buttonGroup.add(otherDCCRadioButton);
        
        otherDCCTextField = new JTextField();
        // Each key release reparses the field; see DCCFieldKeyReleased.
        otherDCCTextField.addKeyListener(new KeyAdapter() {
        	@Override
        	public void keyReleased(KeyEvent event) {
        		DCCFieldKeyReleased(event);
        	}
        });

        otherDCCTextField.setColumns(10);
        otherDCCTextField.setEnabled(false);
        
        dccPercentLabel = new JLabel("%");
		
        
        // Selected only after otherDCCTextField exists, because selecting it here fires the
        // listener above, which enables and reads that field.
        otherDCCRadioButton.setSelected(RADControl.theoryDCCType.equals("O"));
        if (RADControl.theoryDCCType.equals("O")) {
        	otherDCCTextField.setText(RADControl.theoryDCC+"");
        }
		
        
        // Right-clicks that reach the frame itself open the settings popup built in
        // frameMouseClicked.
        addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseClicked(MouseEvent evt) {
        		frameMouseClicked(evt);
        	}
        });
        
		panel = new JPanel();
		// The options panel has its own right-click popup listing the two logft calculators.
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				mainPanelMouseClicked(event);
			}
		});

		
        GroupLayout groupLayout = new GroupLayout(getContentPane());
        // Horizontally, the options panel, pathField and the message area stretch with the window.
        // The label and the Browse button keep fixed widths of 85 and 94.
        groupLayout.setHorizontalGroup(
        	groupLayout.createParallelGroup(Alignment.LEADING)
        		.addGroup(groupLayout.createSequentialGroup()
        			.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
        				.addGroup(groupLayout.createSequentialGroup()
        					.addGap(1)
        					.addComponent(panel, 0, 0, Short.MAX_VALUE))
        				.addGroup(groupLayout.createSequentialGroup()
        					.addGap(12)
        					.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
        					.addGap(1)
        					.addComponent(pathField, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE)
        					.addPreferredGap(ComponentPlacement.RELATED)
        					.addComponent(browserButton, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE))
        				.addGroup(groupLayout.createSequentialGroup()
        					.addGap(1)
        					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 637, Short.MAX_VALUE)
        					.addGap(1)))
        			.addGap(1))
        );
        // Vertically, the options panel is fixed at 130 pixels. The message area takes all extra
        // height, starting from a preferred 265.
        groupLayout.setVerticalGroup(
        	groupLayout.createParallelGroup(Alignment.LEADING)
        		.addGroup(groupLayout.createSequentialGroup()
        			.addContainerGap()
        			.addComponent(panel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
        			.addGap(2)
        			.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
        				.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
        				.addComponent(browserButton)
        				.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
        			.addContainerGap())
        );
        
		setUncertaintyButton = new JToggleButton();
		// Opens a new UncertaintySettingFrame on each press, the same action as the frame popup's
		// "Set assumed uncertainties" item.
		setUncertaintyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				uncertaintySettingMenuItemActionPerformed(e);
			}
		});
		setUncertaintyButton.setToolTipText("<HTML>"
				+ "calculate BXLW values in input ENSDF datasets and write detailed reports." +
				  "</HTML>");
		setUncertaintyButton.setText("rules for limit values");
		
		supDLOGFTcheckBox = new JCheckBox("<HTML>suppress &Delta;LOGFT</HMTL>");
		supDLOGFTcheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if(((JCheckBox)event.getSource()).isSelected()){
					RADControl.suppressLogftUncertainty=true;
				}else{
					RADControl.suppressLogftUncertainty=false;
				}
			}
		});
		supDLOGFTcheckBox.setToolTipText("<HTML>check to not print logft uncertainty in output</HTML>");
		// Starts unchecked whatever the current RADControl.suppressLogftUncertainty is. The flag
		// changes only when the user toggles the box.
		supDLOGFTcheckBox.setSelected(false);
		
		
		moreButton = new JButton("More");
		// The More button reuses one MoreSettingFrame; see moreSettingButtonActionPerformed.
		moreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moreSettingButtonActionPerformed(e);
			}
		});
		
		GroupLayout gl_panel = new GroupLayout(panel);
		// The panel has three column groups: the load and calculate buttons above the LOGFT box,
		// the option check boxes, and the DCC radios with the limit-rules button beneath them.
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
								.addComponent(loadButton, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
								.addComponent(calculateButton, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
							.addGap(16))
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(supDLOGFTcheckBox, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
							.addGap(18))
						)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
								.addGroup(gl_panel.createSequentialGroup()
									.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
										.addGroup(gl_panel.createSequentialGroup()
											.addComponent(omitCheckBox, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
											.addGap(1)
											.addComponent(minRItextField, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE)
											.addGap(16))
										.addComponent(mergeCheckBox, GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE))
									.addGap(27))
								.addComponent(continuaCheckBox, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 241, GroupLayout.PREFERRED_SIZE))
							.addGap(25))
						.addGroup(gl_panel.createSequentialGroup()
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING, false)
								.addGroup(gl_panel.createSequentialGroup()
									.addComponent(resetQueRICheckBox, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(moreButton))
								.addGroup(gl_panel.createSequentialGroup()
									.addComponent(omitQueCheckBox, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
									.addGap(1)
									.addComponent(omitAssumedCheckBox, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)))
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						)
					.addGap(1)
					.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING, false)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(DCCLabel, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(HsiccDCCRadioButton)
								.addGroup(gl_panel.createSequentialGroup()
									.addComponent(otherDCCRadioButton, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(otherDCCTextField, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
									.addGap(6)
									.addComponent(dccPercentLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
									.addGap(14))
								.addComponent(BriccDCCRadioButton, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
							.addGap(1))
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(setUncertaintyButton, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addGap(30)))
					.addContainerGap())
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(7)
							.addGroup(gl_panel.createParallelGroup(Alignment.TRAILING)
								.addGroup(gl_panel.createSequentialGroup()
									.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
										.addGroup(gl_panel.createSequentialGroup()
											.addComponent(loadButton)
											.addGap(14)
											.addComponent(calculateButton))
										.addGroup(gl_panel.createSequentialGroup()
											.addComponent(continuaCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
											.addGap(1)
											.addComponent(mergeCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
											.addGap(1)
											.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
												.addComponent(omitCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
												.addComponent(minRItextField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
											.addGap(1)
											.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
												.addComponent(omitQueCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
												.addComponent(omitAssumedCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))))
									.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
										.addGroup(gl_panel.createSequentialGroup()
											.addGap(1)
											.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
												.addComponent(resetQueRICheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
												.addComponent(supDLOGFTcheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
										.addGroup(gl_panel.createSequentialGroup()
											.addGap(2)
											.addComponent(moreButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))))
								.addGroup(gl_panel.createSequentialGroup()
									.addComponent(setUncertaintyButton)
									.addGap(2))))
						.addGroup(gl_panel.createSequentialGroup()
							.addContainerGap()
							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panel.createSequentialGroup()
									.addComponent(BriccDCCRadioButton)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(HsiccDCCRadioButton)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
										.addGroup(gl_panel.createSequentialGroup()
											.addGap(2)
											.addComponent(otherDCCRadioButton))
										.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
											.addComponent(otherDCCTextField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
											.addComponent(dccPercentLabel))))
								.addGroup(gl_panel.createSequentialGroup()
									.addGap(12)
									.addComponent(DCCLabel, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)))))
					.addContainerGap(9, Short.MAX_VALUE))
		);
        
		panel.setLayout(gl_panel);
        // With visibility not honoured, a hidden component keeps its space in the layout instead
        // of collapsing it.
        groupLayout.setHonorsVisibility(false);

		
		textArea = new JTextArea();
		textArea.setMargin(new Insets(5, 5, 5, 5));
		textArea.setEditable(false);

		// auto-scrolls the text area
		DefaultCaret caret = (DefaultCaret) textArea.getCaret();
		caret.setUpdatePolicy(8);

		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED); 
		scrollPane.add(textArea);
		scrollPane.setViewportView(textArea);

        getContentPane().setLayout(groupLayout);

        // pack sizes the window from the layouts' preferred sizes, so it must follow the
        // content-pane layout being set.
        pack();
        
        textArea.setVisible(true);
        scrollPane.setVisible(true);
    }                     

	private void mainPanelMouseClicked(MouseEvent e) {
		// Only the right button opens the popup. A new menu is built on each click, so nothing is
		// kept between clicks.
		if (e.getButton()==MouseEvent.BUTTON3) { 

			JPopupMenu popupMenu=new JPopupMenu();
			popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
			popupMenu.setForeground(SystemColor.windowText);
			popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
			
			JMenuItem simpleLogftCalculatorItem = new JMenuItem("open simple LOGFT calculator ");
			simpleLogftCalculatorItem.setToolTipText("Open the simple LOGFT calculator for individual logft calculations");
			simpleLogftCalculatorItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					simpleLogftCalculatorItemActionPerformed(evt);
				}
			});
			
			popupMenu.add(simpleLogftCalculatorItem);

			
			JMenuItem logftCalculatorItem = new JMenuItem("open LOGFT calculator for ENSDF");
			logftCalculatorItem.setToolTipText("Open the LOGFT calculator for calculating logft values of an input ENSDF decay dataset");
			logftCalculatorItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					logftCalculatorItemActionPerformed(evt);
				}
			});
			
			popupMenu.add(logftCalculatorItem);
			

			popupMenu.show(e.getComponent(),e.getX(),e.getY()); 
		}	
	}

	/**
	 * Looks for an open window with the same title before making a new one, so repeated clicks
	 * bring back the same calculator.
	 */
	protected void simpleLogftCalculatorItemActionPerformed(ActionEvent evt) {
		try {
			String title = "Calculate a single logft";
			SimpleLogftCalculatorFrame frame = null;
			Frame[] frames = JFrame.getFrames();
			for(int i=0;i<frames.length;i++) {
				// The title works as a lookup key, so the title set below must stay equal to the
				// one searched for here.
				if(frames[i].getTitle().equals(title)) {
					frame = (SimpleLogftCalculatorFrame) frames[i];
				}
			}
			if(frame==null) {
				frame = new SimpleLogftCalculatorFrame();
				// Placed 5 pixels right of this window's right edge and 5 below its top. A main
				// window at x=100 with width 640 puts it at x=745.
				frame.setLocation(this.getX()+this.getWidth()+5,this.getY()+5);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.setResizable(false);
				frame.setTitle(title);
			}
			frame.setVisible(true);
		}catch(Exception e) {
			run.printMessage("Error when calculating logft.\n");
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the same lookup-or-create steps as the simple calculator, keyed by its own title.
	 */
	protected void logftCalculatorItemActionPerformed(ActionEvent evt) {
		try {
			String title = "Calculate logft of a dataset";
			LogftCalculatorFrame frame = null;
			Frame[] frames = JFrame.getFrames();
			for(int i=0;i<frames.length;i++) {
				if(frames[i].getTitle().equals(title)) {
					frame = (LogftCalculatorFrame) frames[i];
				}
			}
			if(frame==null) {
				frame = new LogftCalculatorFrame();
				frame.setLocation(this.getX()+this.getWidth()+5,this.getY()+5);
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.setResizable(false);
				frame.setTitle(title);
			}
			frame.setVisible(true);
		}catch(Exception e) {
			run.printMessage("Error when calculating logft.\n");
			e.printStackTrace();
		}
		
	}
	

	////////////////// LOAD FILE //////////////
	private void reloadLastFile() { 
		try{
			// Works from the paths the last load recorded in infileNamesV. Choosing to load files
			// clears that list before the chooser opens, so cancelling leaves nothing to reload.
			if(run.infileNamesV().size()==0){
				run.printMessage("Warning: no file to be reloaded. Please load a file first");
				return;
			}
			// The paths are copied out before the reload, because loadENSDFFiles begins by
			// clearing infileNamesV and then refills it.
			File[] files=new File[run.infileNamesV().size()];
			for(int i = 0; i<run.infileNamesV().size(); i++)
				files[i]=new File(run.infileNamesV().get(i));
			
			isENSDFFileLoaded = false;
			run.clear();
			run.printMessage("Reloading...");
			// Unlike a drop, a reload does not start a calculation.
			loadENSDFFiles(files);
			
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(MasterFrame.this, e);
		}
	}
	private void loadButtonMouseClicked(MouseEvent evt) {
		// A left click opens the file chooser. A right click offers the reload popup instead of
		// loading.
		if (evt.getButton()==MouseEvent.BUTTON1) {
			loadDataFileBrowser();
			
		}else if(evt.getButton()==MouseEvent.BUTTON3){
    		JPopupMenu popupMenu=new JPopupMenu();
    		popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
    		popupMenu.setForeground(SystemColor.windowText); 
    		popupMenu.setBackground(UIManager.getColor("ArrowButton.background")); 
			
			
			JMenuItem reloadLastFileMenuItem = new JMenuItem("reload last file");
			reloadLastFileMenuItem.setToolTipText("reload last-loaded file or files");
			reloadLastFileMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					reloadLastFile();
				}
			});
			popupMenu.add(reloadLastFileMenuItem);
			
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}
    
    private void loadDataFileBrowser() {
        // The flag, the Run data and the name list are all cleared before the dialog opens.
        // Cancelling therefore leaves no data loaded, and calculate() refuses to run.
        isENSDFFileLoaded = false;
        try{   
            //1, clear old data Cache       
            run.clear();
            
            JFileChooser fc=null;
            try{
            	// If the default chooser can't be built, a chooser with a restricted file-system
            	// view is tried instead.
            	fc=new JFileChooser(".");
            }catch(Exception e){
            	fc=new JFileChooser(".",new RestrictedFileSystemView());
            }
            // Starts in the last input folder when one has been saved.
            if(Setup.filedir!=null) fc.setCurrentDirectory(new java.io.File( Setup.filedir ));
        
            fc.setMultiSelectionEnabled(true);
            run.infileNamesV().clear();
            int ret = fc.showOpenDialog(MasterFrame.this); //this refers to the frame
            if(ret==JFileChooser.APPROVE_OPTION ){
            	// Remembers the folder the chooser ended in, not the chosen files, as the start
            	// for the next load.
            	Setup.filedir=fc.getCurrentDirectory().toString();
            	Setup.save();
            	
            	File[] files=fc.getSelectedFiles();                
                loadENSDFFiles(files);
            }               
        }catch(Exception e){ 
        	e.printStackTrace();
            String msg = "*Error*: loading failed. Please check the file!\n";
            JOptionPane.showMessageDialog(MasterFrame.this, msg);            
        }
    }
	private void loadENSDFFiles(File[] files) throws Exception {
    	// Rebuilt on each load, so reloadLastFile repeats exactly this set of files.
    	run.infileNamesV().clear();
        // A single file is loaded by path. Several files are read as text and passed on as one
        // combined line list; an empty array loads nothing.
        if(files.length==1){ 
        	File dataFile = files[0];
            ensfilePath = dataFile.getAbsolutePath();
            run.printMessage("Loading ENSDF file: "+ensfilePath);
            run.loadENSDFFile(this.ensfilePath); 
            run.infileNamesV().add(this.ensfilePath);
        }else if(files.length>1){
        	Vector<String> lines=new Vector<String>();
        	run.printMessage("Loading ENSDF files:");
        	for(int i=0;i<files.length;i++){
        		run.printMessage("    "+files[i].getAbsolutePath());
        		run.infileNamesV().add(files[i].getAbsolutePath());
        		lines.addAll(Str.readFile(files[i]));
        		// A file whose last line is not blank gets a spacer line, so datasets from
        		// adjacent files stay apart. For example, files of 10 and 12 lines, the first not
        		// ending blank, give 23 lines in all.
        		if(!lines.lastElement().trim().isEmpty())
        			lines.addElement("    \n");
        	}
        	run.loadENSDFLines(lines);
        	
        	// The file count is passed to Run only on the multi-file path.
        	run.setNFiles(files.length);
        }
        
        run.printMessage("Done loading\n");
        // Reached only if every file loaded without an exception. Otherwise the flag stays false,
        // as the callers left it.
        isENSDFFileLoaded=true; 
	}

	
	
	
	
	///
	///////////////// CALCULATION ////////////////////
	private void calculateButtonActionPerformed(java.awt.event.ActionEvent evt) {                                              
		// Same entry point as a left click on Calculate.
		calculate();
	}                
	private void calculateButtonMouseClicked(MouseEvent evt) {
		// A left click runs calculate(). A right click shows a popup whose one item prints a note
		// and then calls the same calculate().
		if (evt.getButton()==MouseEvent.BUTTON1) {
			calculate();
			
		}else if(evt.getButton()==MouseEvent.BUTTON3){
    		JPopupMenu popupMenu=new JPopupMenu();
    		popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
    		popupMenu.setForeground(SystemColor.windowText); 
    		popupMenu.setBackground(UIManager.getColor("ArrowButton.background")); 
			
			JMenuItem itemForAdoptedOnly = new JMenuItem("Calculate Adopted Only");
			itemForAdoptedOnly.setToolTipText("Calculate for Adopted dataset only");
			itemForAdoptedOnly.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					run.printMessage("Only Adopted dataset will be processed.\n");
					calculate();
				}
			});
			popupMenu.add(itemForAdoptedOnly);
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}
	private void calculate() {
		//check if ENSDF file is loaded:
		if(!isENSDFFileLoaded){
			// The checks run in order: loaded data, other-DCC text, then output path. The first
			// failure shows a dialog and returns before any RADControl flag is touched.
			JOptionPane.showMessageDialog(MasterFrame.this, "You haven't loaded any ENSDF files!");	
			return; 
		} 
		
		//check DCC text entered when theoretical BrICC other is selected:
		if(otherDCCRadioButton.isSelected() && otherDCCTextField.getText().isEmpty()){
			// Only emptiness is checked here. Non-numeric text is handled by the radio listener
			// and DCCFieldKeyReleased, which leave theoryDCC unchanged.
			JOptionPane.showMessageDialog(MasterFrame.this, "You haven't typed a percentage value for tehory DCC!");	
			return; 
		}
		
		//check path
		boolean validOutdir=true;
		String message="";
		// A path of only spaces counts as empty. For example, "  " trims to length 0 and gives the
		// message "Error: output path is empty. Please specify output path."
		if(Setup.outdir.trim().length()==0){
			message="Error: output path is empty. "; 
			validOutdir=false; 
		}else{
			// Only existence is tested, on the trimmed path.
			File f=new File(Setup.outdir.trim());
			if(!f.exists()){
				message="Error: output path does not exist. ";
				validOutdir=false;
			}
		}
		if(!validOutdir){
			message+="Please specify output path.";
			run.printMessage(message);
			JOptionPane.showMessageDialog(MasterFrame.this, message);
			return; 
		}
		
		

		
		try{
			//set-up check resettings
			run.getBelriFen().resetQueGammaIntensity();
			run.getBelriFen().resetQueDecayIntensity();
			RADControl.hasResetQueRI=RADControl.resetQueRI;
			// Cleared here, so the flag records only path changes made since the last calculation
			// started.
			RADControl.isNewOutpath=false;
			
			//calculate:  
			run.runBelriFen();
			
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(MasterFrame.this, "Something wrong in processing the file. Please check the file or report this issue.");	
		} 
	}
	
	
	////////////////// BROWSE MENU/////////////////
	private void browseButtonMouseClicked(MouseEvent evt) { 
		// The whole modifier mask is compared. A click with Shift, Ctrl or Alt held matches
		// neither branch and does nothing.
		if(evt.getModifiers() == InputEvent.BUTTON1_MASK){
			loadOutputBrowser();
			
		}else if(evt.getModifiers() == InputEvent.BUTTON3_MASK){
			JPopupMenu popupMenu=new JPopupMenu();
			popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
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
			
			popupMenu.show(evt.getComponent(),evt.getX(),evt.getY());		
		}
	}


	/**
	 * Uses the folder the program was started in, the same one the constructor reports in its
	 * greeting.
	 */
	protected void setOutpathAsCurrentActionPerformed(ActionEvent evt) {
		setOutpath(System.getProperty("user.dir"));
	}
	protected void setOutpath(String outdir) { 
		try {
			// Unlike loadOutputBrowser and the key handler, this path change leaves
			// RADControl.isNewOutpath unchanged.
			Setup.outdir=outdir;
			run.updateRedirectOutput(); 
			System.out.println();
			
			Setup.save();
			// setText fires no key event, so pathFieldKeyReleased does not save the path a second
			// time.
			pathField.setText(outdir);
			
		} catch (Exception e) { 
			e.printStackTrace();
			String message="Error when setting output path!";
			JOptionPane.showMessageDialog(MasterFrame.this, message);
			run.printMessage(message);
		}
	}
	private void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Same chooser as a plain left click on Browse.
		loadOutputBrowser(); 
	}

	private void loadOutputBrowser() {
		try{   
            JFileChooser fc=null;
            try{
            	fc=new JFileChooser(".");
            }catch(Exception e){
            	fc=new JFileChooser(".",new RestrictedFileSystemView());
            }
            // Only folders can be chosen, because the result becomes Setup.outdir.
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setApproveButtonText("Select");
            fc.setApproveButtonToolTipText("Select this directory");
            if(Setup.outdir!=null) fc.setCurrentDirectory(new java.io.File( Setup.outdir));
            
		    int ret = fc.showOpenDialog(MasterFrame.this); //this refers to the frame
            if(ret==JFileChooser.APPROVE_OPTION ){ 
            	File file=fc.getSelectedFile();
            	// Setup.outdir is replaced before the test below, which compares the new folder
            	// with the text the field still shows. A field showing "runA" with a choice of
            	// "runA" leaves isNewOutpath false; a choice of "runB" sets it true.
            	Setup.outdir=file.getAbsolutePath();
            	Setup.save();
            	if(Setup.outdir.equals(pathField.getText()))
            		RADControl.isNewOutpath=false;
            	else 
            		RADControl.isNewOutpath=true;
            	pathField.setText(Setup.outdir);
            }  
		}catch(Exception e){ 
			String message="Error when selecting output path!";
			JOptionPane.showMessageDialog(MasterFrame.this, message);
			run.printMessage(message);
        }                 
	}
	
	
	//////// BROWSER MENU /////////
	private void pathFieldPropertyChange(java.beans.PropertyChangeEvent evt) {
	}
	private void pathFieldKeyReleased(KeyEvent evt) {                                  
		// Runs on every key release, so the settings file is saved once for each keystroke that
		// changes the text. An emptied field shows an error and keeps the last non-empty path in
		// Setup.outdir.
		if(pathField.getText().isEmpty()){
			JOptionPane.showMessageDialog(MasterFrame.this, "Error: empty output path!");
			return;
		} 
		
		// A key that leaves the text as saved (an arrow, Enter or Shift) changes nothing, so
		// isNewOutpath stays as the last edit set it.
		if(Setup.outdir.equals(pathField.getText()))
    		return;
		RADControl.isNewOutpath=true;
    	
		Setup.outdir=pathField.getText(); 
		Setup.save();
	}




	protected void minRIFieldReleased(KeyEvent e) {
		try{
			// Parsed on each key release, so partial text such as "-" or an empty field raises the
			// dialog while the old MIN_RI stays in force. Typing "0.5" sets it to 0.5.
			RADControl.MIN_RI=Float.parseFloat(minRItextField.getText());
		}catch(NumberFormatException ex){
			JOptionPane.showMessageDialog(MasterFrame.this, "Error: invalid input for cut-off %I limit! Please re-type a value<100.");
		}
	}


	private void DCCFieldKeyReleased(KeyEvent evt) { 
		try{
			// The field holds a percentage and theoryDCC a fraction, so typing "5" stores 0.05. On
			// bad input, theoryDCC and theoryDCCType both keep their previous values.
			RADControl.theoryDCC=Float.parseFloat(otherDCCTextField.getText())/100f;
			RADControl.theoryDCCType="O";
		}catch(NumberFormatException e){
			JOptionPane.showMessageDialog(MasterFrame.this, "Error: wrong input for DCC! Please re-type a percentage integer.");
		}
	}

    private void frameMouseClicked(MouseEvent e) {
        // Only the right button opens the menu. It is rebuilt into the popupMenu field on each
        // click, so the listener below can use it as the dialog parent.
        if (e.getButton() == MouseEvent.BUTTON3) {
            
            popupMenu = new JPopupMenu();
            popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, 
            			SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
            popupMenu.setForeground(SystemColor.windowText);
            popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));

            JMenuItem updateBriccs = new JMenuItem("Update BrIccs in output path");
            updateBriccs.setToolTipText("Updating BrIccs files in output path with those in the package");
            updateBriccs.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        try { 
                        	if(pathField.getText().isEmpty()){
                        		JOptionPane.showMessageDialog(popupMenu, "You haven't specify the output path.");
                        		return;
                        	}
                        	
                        	run.printMessageAsIs("Updating BrIccs files in output path with those in the package ... ");
                        	run.printMessageAsIs("Done!\n\n");
                        } catch (Exception e) { 
                            e.printStackTrace(); 
                            run.printMessage("Error when updating BrIccs files in output path with those in the package.\n\n");
                        }
                    }
                });
            popupMenu.add(updateBriccs);
            

            JMenuItem setUncertainties = new JMenuItem("Set assumed uncertainties");
            setUncertainties.setToolTipText("Make assumptions of percentage uncertainties for non-numerical uncertainties like \"LT\",\"AP\"");
            setUncertainties.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {

                	// Same action as the "rules for limit values" button.
                	uncertaintySettingMenuItemActionPerformed(evt);
                    
                }
            });
            popupMenu.add(setUncertainties);
            
            
            JMenuItem setErrorPropagationLimit = new JMenuItem("Set error-propagation limit");
            setErrorPropagationLimit.setToolTipText("<HTML>Set the relative uncertainty upper limit for using normal (Tayler expansion) error<br>propagation. It is 10% by default and if any of variables has dx/x greater than the<br>limit then use mininum and maximum values of variables to deduce final uncertainty.</HTML>");
            setErrorPropagationLimit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                }
            });
            popupMenu.add(setErrorPropagationLimit);
            
            

            JMenuItem setNPSample = new JMenuItem("Set number of samples for MCEP");
            setNPSample.setToolTipText("<HTML>Set the number of sample points for Monte-Carlo Error Propagation.<br>It is 10,000 by default.</HTML>");
            setNPSample.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {

                	
                }
            });
            popupMenu.add(setNPSample);
            
            
            JMenuItem setENSDFuncertaintyLimit = new JMenuItem("Set uncertainty limit for rounding");
            setENSDFuncertaintyLimit.setToolTipText("<HTML>Set the uncertainty upper limit for rounding-up.<br>Default limit=50.</HTML>");
            setENSDFuncertaintyLimit.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {

                	
                }
            });
            popupMenu.add(setENSDFuncertaintyLimit);
            

            JMenuItem MCEPDisplay = new JMenuItem("Open display of MCEP plots");
            MCEPDisplay.setToolTipText("<HTML>Open the window for displaying plots of Monte-Carlo Error Propagation.</HTML>");
            MCEPDisplay.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {

                	
                }
            });
            popupMenu.add(MCEPDisplay);
            
       
            JMenuItem calcT12MR = new JMenuItem("Open calculator of T12 and MR");
            calcT12MR.setToolTipText("<HTML>Open the window for calculating T12 or mixing ratio from measured transition strengths</HTML>");
            calcT12MR.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {

                	
                }
            });
            popupMenu.add(calcT12MR);
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
            
        }
        
    }

    /**
     * Builds a new window on each call and overwrites the field, so several uncertainty windows
     * can be open at once.
     */
    private void uncertaintySettingMenuItemActionPerformed(ActionEvent evt) {
    	uncertaintySettingFrame = new UncertaintySettingFrame();
    	// Placed flush against this window's right edge, level with its top.
    	uncertaintySettingFrame.setLocation(this.getX()+this.getWidth(),this.getY());
    	uncertaintySettingFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    	uncertaintySettingFrame.setVisible(true);
	}

	private void moreSettingButtonActionPerformed(ActionEvent evt) {
		// Created once and kept, so later presses show the same window. Closing disposes it, and a
		// disposed Swing window can be shown again with setVisible.
		if (moreSettingFrame == null) {
			moreSettingFrame = new MoreSettingFrame(this);
			moreSettingFrame.setLocation(this.getX()+this.getWidth(),this.getY());
			moreSettingFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}
		moreSettingFrame.setVisible(true);
	}
	
	private void iccCheckBoxMouseClicked(MouseEvent e) {
		// A right-click on a selected check box shows a one-item popup. The popup stays open while
		// the pointer is over its own check box or inside the continua box.
		if(((JCheckBox)e.getSource()).isSelected() && e.getButton()==MouseEvent.BUTTON3){
	    	iccPopupMenu=new JPopupMenu();
	    	iccPopupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED,SystemColor.windowText, UIManager.getColor("ArrowButton.background")));
	    	iccPopupMenu.setForeground(SystemColor.windowText);
	    	iccPopupMenu.setBackground(UIManager.getColor("ArrowButton.background")); 
	    	
	    	// A fresh check box and menu are made on each right-click.
	    	largeCCcheckBox = new javax.swing.JCheckBox("Only calculate large CC>"){
	    		private static final long serialVersionUID = 1L;

				@Override
	    	      public void updateUI() {
	    	         super.updateUI();
	    	         this.setFocusPainted(false);
	    	      }
	    		@Override
	    	      public Dimension getMinimumSize() {
					// Reports a minimum width of Short.MAX_VALUE with its preferred height. Any
					// layout that honours minimum sizes therefore gives it as much width as it
					// can.
					Dimension d=getPreferredSize();
					d.width=Short.MAX_VALUE; 
	    	         return d;
	    	      }
	    	};
			largeCCcheckBox.setToolTipText("<HTML>"
					+ "Only calculate large CC> or CC not given;<br> use input CC otherwise."
					+ "</HTML>");
	        largeCCcheckBox.setSelected(false);
	        largeCCcheckBox.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					((JCheckBox)evt.getSource()).isSelected();
				}
	        }); 
	        
	        // Hovering decides visibility: leaving the box hides the popup and entering it shows
	        // it again.
	        largeCCcheckBox.addMouseListener(new java.awt.event.MouseAdapter() {
	        	@Override
	            public void mouseExited(java.awt.event.MouseEvent e) {
	        		iccPopupMenu.setVisible(false);
	            }
	        	
	        	@Override
	            public void mouseEntered(java.awt.event.MouseEvent e) {
	        		iccPopupMenu.setVisible(true);
	            }
	        });
	        
	        continuaCheckBox.addMouseListener(new java.awt.event.MouseAdapter() {
	        	@Override
	            public void mouseExited(java.awt.event.MouseEvent e) {
	        	    double x = e.getX(), y = e.getY(); 
	        	    double w = continuaCheckBox.getWidth(),h = continuaCheckBox.getHeight(); 
	        	    // x*(x-w) is negative only when 0<x<w, so f1>=0 or f2>=0 means the pointer
	        	    // left across an edge. With w=241, x=250 gives 250*9=2250 and hides the menu,
	        	    // while x=100 gives -14100 and keeps it.
	        	    double f1 = x*(x-w); 
	        	    double f2 = y*(y-h); 
	        		if(f1>=0 || f2>=0)
	        			iccPopupMenu.setVisible(false);
	            }
	        });
	       
	        iccPopupMenu.add(largeCCcheckBox);

			iccPopupMenu.show(e.getComponent(),e.getX(),e.getY()); //show the menu at the clicked position
		}
	}
	
	 public static void main(String args[]) {
	        // Builds the window on the event dispatch thread, as Swing requires for creating
	        // components.
	        java.awt.EventQueue.invokeLater(new Runnable() {

	            public void run() {
	                   new MasterFrame().setVisible(true);
	            }
	        });
	    }
	
	

	/**
	 * Initialized with the object, before the constructor body calls initComponents, which adds
	 * the three DCC radios to it.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JTextField otherDCCTextField;
	private JLabel dccPercentLabel;
	private JRadioButton BriccDCCRadioButton;
	private JRadioButton HsiccDCCRadioButton;
	private JRadioButton otherDCCRadioButton;
	private JCheckBox omitCheckBox;
	private JCheckBox omitQueCheckBox;
	private JCheckBox largeCCcheckBox;
	/**
	 * Holds only the most recently opened uncertainty window.
	 */
	private UncertaintySettingFrame uncertaintySettingFrame;
	private JTextField minRItextField;
	private JToggleButton setUncertaintyButton;
	private JCheckBox resetQueRICheckBox;
	private JCheckBox omitAssumedCheckBox;
	private JCheckBox supDLOGFTcheckBox;
	private JPanel panel;
	private JButton moreButton;
	/**
	 * Null until the More button is first pressed, then kept for reuse.
	 */
	MoreSettingFrame moreSettingFrame;
}
