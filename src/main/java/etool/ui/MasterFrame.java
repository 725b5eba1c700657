/*
 * Main Swing window of the toolkit: it loads ENSDF input files into a MassChain, works out which
 * codes may run on them, runs the selected codes, and lists and shows their output files. Files
 * come in through the Load dialog, the Load button's right-click reload, or a drop onto the output
 * tree. Each of these paths goes through loadFiles, a merge into one dummy file when several files
 * are accepted, and checkRunCodes. Run needs isFileLoaded and an existing output folder. Static
 * fields in Setup and EToolControl carry the folders, the error limit and the merged-file path
 * between these steps.
 */
package etool.ui;

import consistency.base.EnsdfGroup;

import ensdfparser.ensdf.DatasetID;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Nucleus;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;
import ensdfparser.ui.RestrictedFileSystemView;

import etool.main.CodeStarter;
import etool.main.EToolConfig;
import etool.main.EToolControl;
import etool.main.Run;
import etool.main.Setup;

import java.awt.Color;
import java.awt.Component;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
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
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Owns the Run helper, the loaded MassChain and the list of accepted input files. Codes are
 * started synchronously inside the Run button's listener, one after another, and their messages go
 * to the status text area.
 */
public class MasterFrame extends javax.swing.JFrame {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Name last passed to setCurrentDisplayFile; it is reset to empty when the tree selection is
	 * not an output file or when showing the file throws.
	 */
	String currFileName;
	DefaultTreeModel treeModel;
	/**
	 * Helper that prints to the status area, decides which codes fit the loaded data and is
	 * cleared at the start of each new load.
	 */
	Run run;
	/**
	 * Datasets of the accepted input files. It is created once in the constructor and then cleared
	 * and refilled on every load, so frames given this object keep seeing the current data.
	 */
	MassChain data;
	/**
	 * Gate for the Run button: every load path sets it false first, and only loadFiles sets it
	 * true, after at least one file is accepted and loaded.
	 */
	boolean isFileLoaded;
	/**
	 * Accepted input files of the last load. With one entry that file itself is the run input;
	 * with more, the merged dummy file made by EToolControl is used instead.
	 */
	Vector<File> filesV;
	Vector<EnsdfGroup> ensdfGroupsV;
	Style messengerStyle = null;
	String dataType = "E";
	String currResults = "";
	private final static String newline = "\n";
	/**
	 * Code name to its check box. It is filled in initComponents and read by the enable and select
	 * helpers, which ignore names that are not in the map.
	 */
	HashMap<String,CodeCheckBox> codeCheckBoxMap = new HashMap<String,CodeCheckBox>();
	/**
	 * Milliseconds at which the last run started; after a run, the output tree hides files last
	 * modified before this time.
	 */
	long runStartTime = 0;

	
	/**
	 * constructor
	 */
	public MasterFrame() {
		// The flag starts false so Run refuses until a load succeeds; runStartTime 0 means no run
		// has happened yet.
		isFileLoaded = false;
		runStartTime = 0;
		setTitle("ENSDF Evaluation Toolkit");
		// initComponents must come first: createCodeTree needs fileTree, the enable loop needs
		// codeCheckBoxMap filled, and pathField and textArea are used below. All boxes start
		// enabled until a load narrows them down.
		initComponents();
		setAllCodeCheckBoxEnabled(true);
		run = new Run();
		createCodeTree();
		// A missing output folder falls back to an out folder under the start folder. The tree
		// built just above does not depend on it, because it was not filtered by file time.
		if(Setup.outdir==null) Setup.outdir = System.getProperty("user.dir") + "//out";
		pathField.setText(Setup.outdir);
		data = new MassChain();
		filesV = new Vector<File>();
		run.setFilesV(filesV);
		messengerStyle = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);
		textArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		// The messenger is attached before the first printMessage so the start-folder line reaches
		// the status area.
		run.setMessenger(textArea);
		run.printMessage("   Run in current folder: " + System.getProperty("user.dir"));
	}

	/**
	 * Builds the tree from the default code table; any exception is discarded, so the constructor
	 * goes on even if the tree could not be built.
	 */
	private void createCodeTree(){
		try{ createCodeTree(EToolConfig.defaultCodeInfo); }
		catch(Exception e){}
	}
	private void createCodeTree(String[][] codeInfo){
		createCodeTree(codeInfo,false);
	}
	/**
	 * Rebuilds the output tree from a table whose rows hold a code name at index 0 followed by
	 * output file names. Codes rejected by EToolControl.isRunCode are left out, and a code node is
	 * added only when at least one of its files passes the filters. With showUpdatedOnly set, a
	 * file is kept only if it exists under Setup.outdir and was not modified before runStartTime.
	 */
	private void createCodeTree(String[][] codeInfo, boolean showUpdatedOnly){
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("");
		String fileDir = Setup.outdir+File.separator;
		for(int i = 0; i<codeInfo.length; i++){
			String codeName = codeInfo[i][0];
			if(EToolControl.isRunCode(codeName)){
				DefaultMutableTreeNode codeNode = new DefaultMutableTreeNode(codeName);
				codeNode.setAllowsChildren(true);
				boolean hasChild = false;
				for(int j = 1; j<codeInfo[i].length; j++){
					String outfileName = codeInfo[i][j];
					// An empty entry ends the row, so names after it are never shown: a row {"X",
					// "a.out", "", "b.out"} lists only a.out.
					if(outfileName.isEmpty()) break;
					// PDF names and any name containing .xls (so .xlsx too) are not listed;
					// loadFiles refuses the same names as input.
					if(outfileName.endsWith(".pdf")) continue;
					if(outfileName.contains(".xls")) continue;
					boolean toAddChild = true;
					if(showUpdatedOnly){
						File f = new File(fileDir+outfileName);
						long fileTime = 0;
						if(f.exists()){
							fileTime = f.lastModified();
							// Worked case: with runStartTime at 1000 ms, a file last modified at
							// 900 ms is hidden, while one modified at 1000 ms or later is shown.
							if(fileTime<runStartTime) toAddChild = false;
						}
						else toAddChild = false;
					}
					
					
					if(toAddChild){
					hasChild = true;
					DefaultMutableTreeNode outfileNode = new DefaultMutableTreeNode(outfileName);
					outfileNode.setAllowsChildren(false);
					codeNode.add(outfileNode);
					}
				}
				if(hasChild) top.add(codeNode);
			}
		}
		treeModel = new DefaultTreeModel(top);
		fileTree.setModel(treeModel);
		// getRowCount grows as rows expand, so this loop also reaches rows revealed by earlier
		// expansions and leaves every code node open.
		for (int i = 0; i < fileTree.getRowCount(); i++) fileTree.expandRow(i);
		fileTree.setRootVisible(false);
		fileTree.setShowsRootHandles(true);
		fileTree.updateUI();
		fileTree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value,
					boolean sel, boolean expanded, boolean leaf, int row,
					boolean hasFocus) {
				Component c = super.getTreeCellRendererComponent(tree, value, sel,
						expanded, leaf, row, hasFocus);
				// Any node whose text contains a dot, which here means the file names, is drawn
				// red italic; code names are drawn plain black.
				if (value.toString().contains(".")) {
					// highlight content files
					c.setFont(new Font("Monospaced", Font.ITALIC,	12));
					c.setForeground(Color.RED);
				} else {
					c.setFont(new Font("Monospaced", Font.PLAIN, 12));
					c.setForeground(Color.BLACK);
				}
				return c;
			}
		});
		// The icons are cleared on the renderer installed just above. Doing this before
		// setCellRenderer would change only the old renderer, which is then replaced.
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) fileTree.getCellRenderer();
        renderer.setLeafIcon(null);
		renderer.setClosedIcon(null);
		renderer.setOpenIcon(null);
	}
	
	public String getCurrentFileName() {
		return this.currFileName;
	}

	/**
	 * display the specified file in the {@link #tabbedPane}
	 * @param fileName file name on the output folder
	 */
	public void setCurrentDisplayFile(String fileName) {
		// Stored before display, so getCurrentFileName reports the selection even when displayFile
		// fails and only prints the stack trace.
		currFileName = fileName;
		displayFile(currFileName);
	}

	/**
	 * display the specified file in a new tab pane
	 * @param fileName file name on the output folder, or the full path of a file elsewhere
	 */
	private void displayFile(String fileName) {
		// Tabs are keyed by the name string as given. An existing tab with the same name is
		// reloaded and selected instead of a second one being opened. A file opened from the tree
		// by its short name and then dropped with its full path therefore gets two tabs.
		try{
			String panelName = fileName;
			TextFileDisplayPanel panel = null;
			Component[] panels = tabbedPane.getComponents();
			for (int i = 0; i < panels.length; i++) {
				// Every tab component is expected to be a JPanel. Any other type throws
				// ClassCastException, which the catch prints, and the file is not shown.
				JPanel p = (JPanel) panels[i];
				if(p instanceof TextFileDisplayPanel){
				if(p.getName().equals(panelName)) panel = (TextFileDisplayPanel) p;
				}
			}
			if(panel==null){
				panel = new TextFileDisplayPanel(fileName);
				panel.setName(panelName);
				tabbedPane.add(panelName,panel); // add a panel into the tabbed pane
				// set transfer handler for the new panel
				panel.getTextPane().setTransferHandler(new DisplayFileImportTransferHandler());
			}
			else panel.reload();
			panel.setVisible(true);
			panel.requestFocus();
			tabbedPane.setSelectedComponent(panel);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Creates and lays out every component and wires their listeners. The constructor relies on
	 * fileTree, pathField, textArea, tabbedPane and codeCheckBoxMap all existing once this
	 * returns.
	 */
	private void initComponents() {
		optionButtonGroup = new ButtonGroup();
		ButtonGroup checkBoxGroup = new ButtonGroup();
		splitPane = new javax.swing.JSplitPane();
		leftPanel = new javax.swing.JPanel();
		treeScrollPane = new javax.swing.JScrollPane();
		fileTree = new javax.swing.JTree();
		rightPanel = new javax.swing.JPanel();
		tabbedPane = new CloseableTabbedPane();
		tabbedPane.setForeground(Color.BLUE); // Web safe color
		tabbedPane.setBorder(null);

		// Closing the window ends the program.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});
		
		// add a transfer handler in the main frame
		this.setTransferHandler(new DisplayFileImportTransferHandler());

		// The two drop targets act differently. A drop on the frame or on a display pane opens
		// files for viewing only. A drop on this tree loads the files as ENSDF input, replacing
		// the current data and the enabled codes.
		fileTree.setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			public boolean canImport(TransferHandler.TransferSupport support) {
				// Check for file flavor
				if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					return false;
				}
				return true;
			}

			public boolean importData(TransferHandler.TransferSupport support) {
				if (!canImport(support)) {
					return false;
				}
				Transferable t = support.getTransferable();
				try {
					List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
					// Same reset, load, merge and check sequence as loadDataFileBrowser, so a drop
					// and the Load dialog leave the frame in the same state.
					isFileLoaded = false; // reset isFileLoaded
					run.clear();
					EToolControl.dummyInputFilePath = ""; // reset dummy input file path
					File[] files = new File[fileList.size()];
					fileList.toArray(files);
					data.clear();
					loadFiles(files);
					// No file was accepted, so the drop fails and isFileLoaded stays false from
					// the reset above.
					if(filesV.size()==0) return false;
					if(filesV.size()>1) {
						// merge files into one using makeDummyInputFile()
						EToolControl.dummyInputFilePath = EToolControl.makeDummyInputFile(filesV);
						run.printMessage("*** All input files are merged to a single file for processing:");
						run.printMessage("  "+EToolControl.dummyInputFilePath);
					}
					checkRunCodes();
					// The parent of the first dropped file is saved as the start folder of the
					// next Load dialog.
					Setup.filedir = filesV.get(0).getParentFile().getAbsolutePath();
					Setup.save();
					return true;
				} catch (UnsupportedFlavorException e) {
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		});

		GroupLayout gl_rightPanel = new GroupLayout(rightPanel);
		gl_rightPanel.setHorizontalGroup(
			gl_rightPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_rightPanel.createSequentialGroup()
					.addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 895, Short.MAX_VALUE)
					.addGap(1))
		);
		gl_rightPanel.setVerticalGroup(
			gl_rightPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_rightPanel.createSequentialGroup()
					.addGap(3)
					.addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 569, Short.MAX_VALUE)
					.addGap(3))
		);
		rightPanel.setLayout(gl_rightPanel);
		
		// Initial pixel width of the tree side, left of the tabbed display pane.
		splitPane.setDividerLocation(180);

		fileTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
				fileTreeValueChanged(evt);
			}
		});
		treeScrollPane.setViewportView(fileTree);
		
		outputListLabel = new javax.swing.JLabel("Relevant output files:");
	
		GroupLayout gl_leftPanel = new GroupLayout(leftPanel);
		gl_leftPanel.setHorizontalGroup(
			gl_leftPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_leftPanel.createSequentialGroup()
					.addGroup(gl_leftPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(treeScrollPane, GroupLayout.DEFAULT_SIZE, 179, Short.MAX_VALUE)
						.addGroup(gl_leftPanel.createSequentialGroup()
							.addGap(4)
							.addComponent(outputListLabel, GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)))
					.addGap(0))
		);
		gl_leftPanel.setVerticalGroup(
			gl_leftPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_leftPanel.createSequentialGroup()
					.addGap(7)
					.addComponent(outputListLabel)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(treeScrollPane, GroupLayout.DEFAULT_SIZE, 696, Short.MAX_VALUE)
					.addGap(1))
		);
		leftPanel.setLayout(gl_leftPanel);

		splitPane.setLeftComponent(leftPanel);

		splitPane.setRightComponent(rightPanel);

		topPanel = new javax.swing.JPanel();
		separator = new javax.swing.JSeparator();
		bottomPanel = new javax.swing.JPanel();
		messageScrollPane = new JScrollPane();
		messageScrollPane.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "status message", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(59, 59, 59)));
		messageScrollPane.setToolTipText("display the processing status and message.");

		GroupLayout layout = new GroupLayout(getContentPane());
		layout.setHorizontalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGap(3)
					.addComponent(separator, GroupLayout.PREFERRED_SIZE, 1082, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addGroup(layout.createSequentialGroup()
					.addGap(18)
					.addComponent(bottomPanel, GroupLayout.DEFAULT_SIZE, 1056, Short.MAX_VALUE)
					.addGap(9))
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(messageScrollPane, GroupLayout.DEFAULT_SIZE, 1079, Short.MAX_VALUE)
					.addContainerGap())
				.addGroup(layout.createSequentialGroup()
					.addGap(3)
					.addComponent(splitPane, GroupLayout.PREFERRED_SIZE, 1087, Short.MAX_VALUE)
					.addGap(1))
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(topPanel, GroupLayout.PREFERRED_SIZE, 1079, Short.MAX_VALUE)
					.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGap(2)
					.addComponent(topPanel, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(separator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(1)
					.addComponent(splitPane, GroupLayout.PREFERRED_SIZE, 580, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
					.addGap(1)
					.addComponent(messageScrollPane, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		textArea = new JTextArea();
		textArea.setMargin(new Insets(2, 2, 2, 2));
		textArea.setEditable(false);
		DefaultCaret caret = (DefaultCaret) textArea.getCaret();
		caret.setUpdatePolicy(8); // auto scroll-down
		messageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		messageScrollPane.add(textArea);
		messageScrollPane.setViewportView(textArea);
		textArea.setVisible(true);

		outputPathLabel = new javax.swing.JLabel();
		outputPathLabel.setToolTipText("Current run folder=" + System.getProperty("user.dir"));
		outputPathLabel.setText("Output path:");
		pathField = new javax.swing.JTextField();
		// Every key release in the path field writes its text into the saved setup through
		// pathFieldKeyReleased.
		pathField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				pathFieldKeyReleased(e);
			}
		});
		pathField.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				pathFieldPropertyChange(evt);
			}
		});
		browseButton = new javax.swing.JButton("Browse");
		// A mouse listener rather than an action listener, so the handler can tell a left click
		// from a right click.
		browseButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				browseButtonMouseClicked(arg0);
			}
		});
		setOutpathAsCodeButton = new JButton("Use Current Folder");
		setOutpathAsCodeButton.setToolTipText("Set output path to be the current working folder where the tool is started");
		setOutpathAsCodeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setOutpathAsCodeButtonActionPerformed(arg0);
			}
		});
		GroupLayout gl_bottomPanel = new GroupLayout(bottomPanel);
		gl_bottomPanel.setHorizontalGroup(
			gl_bottomPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_bottomPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(outputPathLabel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
					.addGap(1)
					.addComponent(pathField, GroupLayout.DEFAULT_SIZE, 739, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(browseButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(setOutpathAsCodeButton, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE))
		);
		gl_bottomPanel.setVerticalGroup(
			gl_bottomPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_bottomPanel.createSequentialGroup()
					.addGap(3)
					.addGroup(gl_bottomPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_bottomPanel.createSequentialGroup()
							.addGap(7)
							.addComponent(outputPathLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_bottomPanel.createParallelGroup(Alignment.BASELINE)
							.addComponent(pathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(setOutpathAsCodeButton)
							.addComponent(browseButton)))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		bottomPanel.setLayout(gl_bottomPanel);

		loadButton = new javax.swing.JButton("Load ENSDF");
		// As with Browse, the mouse listener lets a left click open the file dialog and a right
		// click offer a reload of the previous files.
		loadButton.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent arg0) {
				loadButtonMouseClicked(arg0);
			}
		});
		runButton = new javax.swing.JButton("Run");
		runButton.setToolTipText("<HTML>run all selected codes on the input dataset or datasets</HTML>");
		runButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				runButtonActionPerformed(e);
			}
		});
		codeOptionPanel = new JPanel();
		otherOptionPanel = new JPanel();
		topPanelVerticalSeparator1 = new JSeparator();
		topPanelVerticalSeparator1.setOrientation(SwingConstants.VERTICAL);
		GroupLayout gl_topPanel = new GroupLayout(topPanel);
		gl_topPanel.setHorizontalGroup(
			gl_topPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_topPanel.createSequentialGroup()
					.addGap(16)
					.addGroup(gl_topPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(loadButton)
						.addComponent(runButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addComponent(codeOptionPanel, GroupLayout.PREFERRED_SIZE, 600, GroupLayout.PREFERRED_SIZE)
					.addGap(5)
					.addComponent(topPanelVerticalSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(otherOptionPanel, GroupLayout.PREFERRED_SIZE, 349, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		gl_topPanel.setVerticalGroup(
			gl_topPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_topPanel.createSequentialGroup()
					.addGap(5)
					.addGroup(gl_topPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(codeOptionPanel, 0, 0, Short.MAX_VALUE)
						.addGroup(gl_topPanel.createSequentialGroup()
							.addGroup(gl_topPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(otherOptionPanel, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
								.addComponent(topPanelVerticalSeparator1, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE))
							.addContainerGap())))
				.addGroup(gl_topPanel.createSequentialGroup()
					.addGap(27)
					.addComponent(loadButton)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(runButton)
					.addContainerGap(38, Short.MAX_VALUE))

		);

		uncLimitLabel = new JLabel("<HTML><center>Uncertainty<br>Limit<br>for Rounding</center></HTML>");
		uncLimitLabel.setToolTipText("<HTML>choose ENSDF uncertainty limit for rounding-up in output</HTML>");
		limit35RadioButton = new JRadioButton("35");
		// Each limit button writes EToolControl.errorLimit when it becomes selected. Deselection
		// also fires the listener, but the isSelected test makes it ignore that event.
		limit35RadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(((JRadioButton)e.getSource()).isSelected()) EToolControl.errorLimit = 35;
			}
		});
		limit35RadioButton.setToolTipText("default ENSDF uncertainty limit");
		// Selecting after the listener is attached fires it, which writes the same 35 back into
		// errorLimit.
		limit35RadioButton.setSelected(EToolControl.errorLimit == 35);
		// limitButtonGroup comes from its field initializer, which runs before the constructor
		// body, so it already exists when initComponents reaches this line.
		limitButtonGroup.add(limit35RadioButton);
		limit99RadioButton = new JRadioButton("99");
		limit99RadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(((JRadioButton)e.getSource()).isSelected()) EToolControl.errorLimit = 99;
			}
		});
		limitButtonGroup.add(limit99RadioButton);
		otherLimitRadioButton = new JRadioButton("");
		otherLimitRadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				otherLimitItemStateChanged(e);
			}
		});
		limitButtonGroup.add(otherLimitRadioButton);
		uncLimitTextField = new JTextField();
		uncLimitTextField.setColumns(10);
		uncLimitTextField.setEnabled(false); // enabled while "other" is selected
		uncLimitTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				uncLimitFieldKeyReleased(arg0);
			}
		});
		// A limit given on the command line (-ERRORLIMIT=) is the one selected.
		if (EToolControl.errorLimit == 99) limit99RadioButton.setSelected(true);
		else if (EToolControl.errorLimit != 35) {
			// The text is set before the radio button is selected, because selection runs
			// otherLimitItemStateChanged, which reads the field. With a limit of 50, the field
			// shows 50 and errorLimit stays 50.
			uncLimitTextField.setText("" + EToolControl.errorLimit);
			otherLimitRadioButton.setSelected(true);
		}
		topPanelVerticalSeparator2 = new JSeparator();
		topPanelVerticalSeparator2.setOrientation(SwingConstants.VERTICAL);
		
		otherOptionButton = new JButton("<HTML>Other<br>Tools</HTML>");
		otherOptionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moreToolButtonActionPerformed(e);
			}
		});
		// The two defaults are set from opposite values of isUseMaxMinEP, so exactly one of them
		// is true.
		SDS2XDX.setIsUseMaxMinEPByDefault(EToolControl.isUseMaxMinEP);
		SDS2XDX.setIsUseNormEPByDefault(!EToolControl.isUseMaxMinEP);
		moreSettingButton = new JButton("More Settings");
		moreSettingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moreSettingButtonActionPerformed(e);
			}
		});
		GroupLayout gl_otherOptionPanel = new GroupLayout(otherOptionPanel);
		gl_otherOptionPanel.setHorizontalGroup(
			gl_otherOptionPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_otherOptionPanel.createSequentialGroup()
					.addGap(7)
					.addComponent(uncLimitLabel, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
					.addGap(6)
					.addGroup(gl_otherOptionPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(limit35RadioButton, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
						.addComponent(limit99RadioButton, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_otherOptionPanel.createSequentialGroup()
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(otherLimitRadioButton, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addGap(1)
							.addComponent(uncLimitTextField, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(topPanelVerticalSeparator2, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
					.addGap(12)
					.addGroup(gl_otherOptionPanel.createParallelGroup(Alignment.LEADING, false)
						.addComponent(moreSettingButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(otherOptionButton, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE))
					.addContainerGap(27, Short.MAX_VALUE))
		);
		gl_otherOptionPanel.setVerticalGroup(
			gl_otherOptionPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_otherOptionPanel.createSequentialGroup()
					.addGap(0, 0, Short.MAX_VALUE)
					.addGroup(gl_otherOptionPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_otherOptionPanel.createParallelGroup(Alignment.LEADING)
							.addGroup(gl_otherOptionPanel.createSequentialGroup()
								.addGap(12)
								.addComponent(otherOptionButton, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
								.addGap(26)
								.addComponent(moreSettingButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
							.addComponent(topPanelVerticalSeparator2, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE))
						.addGroup(gl_otherOptionPanel.createSequentialGroup()
							.addGap(15)
							.addGroup(gl_otherOptionPanel.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_otherOptionPanel.createSequentialGroup()
									.addGap(13)
									.addComponent(uncLimitLabel, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_otherOptionPanel.createSequentialGroup()
									.addComponent(limit35RadioButton)
									.addGap(10)
									.addComponent(limit99RadioButton)
									.addGroup(gl_otherOptionPanel.createParallelGroup(Alignment.LEADING)
										.addGroup(gl_otherOptionPanel.createSequentialGroup()
											.addGap(10)
											.addComponent(uncLimitTextField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
										.addGroup(gl_otherOptionPanel.createSequentialGroup()
											.addGap(12)
											.addComponent(otherLimitRadioButton)
											))))))
					.addGap(16))
		);
		otherOptionPanel.setLayout(gl_otherOptionPanel);
		// Each box is stored under the name it is built with. These keys must match the names in
		// EToolControl.allCodeNamesV, or checkRunCodes cannot enable or tick the box.
		JavaRULERCheckBox = new CodeCheckBox("Java_RULER");
		codeCheckBoxMap.put("Java_RULER", JavaRULERCheckBox);
		VelneTroCheckBox = new CodeCheckBox("Java_NDS");
		codeCheckBoxMap.put("Java_NDS", VelneTroCheckBox);
		ConsistencyCheckCheckBox = new CodeCheckBox("ConsistencyCheck");
		codeCheckBoxMap.put("ConsistencyCheck", ConsistencyCheckCheckBox);
		GLSCCheckBox = new CodeCheckBox("GLSC");
		codeCheckBoxMap.put("GLSC", GLSCCheckBox);
		KeynumberCheckCheckBox = new CodeCheckBox("KeynumberCheck");
		codeCheckBoxMap.put("KeynumberCheck", KeynumberCheckCheckBox);
		RadiationReportCheckBox = new CodeCheckBox("RadiationReport");
		codeCheckBoxMap.put("RadiationReport", RadiationReportCheckBox);
		TorraBexCheckBox = new CodeCheckBox("TorraBex");
		codeCheckBoxMap.put("TorraBex", TorraBexCheckBox);
		PrivaVikCheckBox = new CodeCheckBox("PrivaVik");
		codeCheckBoxMap.put("PrivaVik", PrivaVikCheckBox);
		AMECheckBox = new CodeCheckBox("AME_viewer");
		codeCheckBoxMap.put("AME_viewer", AMECheckBox);
		FormatCheckCheckBox = new CodeCheckBox("FormatCheck");
		codeCheckBoxMap.put("FormatCheck", FormatCheckCheckBox);
		// If getResource finds no icon it returns null, and the concatenation then puts the text
		// null into the image tag.
		URL url = this.getClass().getResource("open_icon.png");
		topNoteLabel = new JLabel("<HTML>All codes use default settings. To view/change, click <img src=\""+url+"\"> to open/run an individual code</HTML>");
		topNoteLabel.setVerticalAlignment(SwingConstants.TOP);
		topNoteLabel.setForeground(Color.BLUE); // web color
		GroupLayout gl_codeOptionPanel = new GroupLayout(codeOptionPanel);
		gl_codeOptionPanel.setHorizontalGroup(
			gl_codeOptionPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_codeOptionPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_codeOptionPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(topNoteLabel, GroupLayout.PREFERRED_SIZE, 597, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_codeOptionPanel.createSequentialGroup()
							.addGroup(gl_codeOptionPanel.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(GLSCCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(JavaRULERCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(VelneTroCheckBox, GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_codeOptionPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(FormatCheckCheckBox, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
								.addComponent(KeynumberCheckCheckBox, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
								.addComponent(ConsistencyCheckCheckBox, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_codeOptionPanel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(TorraBexCheckBox, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(RadiationReportCheckBox, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_codeOptionPanel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(AMECheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(PrivaVikCheckBox, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE))
							.addGap(29)))
					.addContainerGap())
		);
		gl_codeOptionPanel.setVerticalGroup(
			gl_codeOptionPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_codeOptionPanel.createSequentialGroup()
					.addComponent(topNoteLabel)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_codeOptionPanel.createParallelGroup(Alignment.TRAILING)
						.addComponent(JavaRULERCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(ConsistencyCheckCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(TorraBexCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(PrivaVikCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_codeOptionPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(VelneTroCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(KeynumberCheckCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(RadiationReportCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(AMECheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_codeOptionPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(GLSCCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(FormatCheckCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		codeOptionPanel.setLayout(gl_codeOptionPanel);
		
		topPanel.setLayout(gl_topPanel);
		getContentPane().setLayout(layout);
		setResizable(true);
		this.pack();
		
		// Gives every check box a reference to this frame, after all boxes are in the map and the
		// window is packed.
		for(CodeCheckBox box:codeCheckBoxMap.values()){
			box.setParentFrame(this);
		}
	}

	/**
	 * Checks stop at the first failure: no loaded file, an empty custom limit, then an empty or
	 * missing output folder. Each failure is reported in a dialog, and the folder errors also go
	 * to the status area.
	 */
	protected void runButtonActionPerformed(ActionEvent e) {
		if (!isFileLoaded){
			JOptionPane.showMessageDialog(this, "You haven't loaded any ENSDF file!");
			return;
		}
		if (otherLimitRadioButton.isSelected() && uncLimitTextField.getText().isEmpty()){
			JOptionPane.showMessageDialog(this, "You haven't specified the uncertainty limit!");
			return;
		}
		boolean validOutdir = true;
		String message = "";
		// Example: a path of "  " trims to length 0 and reports an empty path, while "/no/such"
		// reports a path that does not exist. Both messages end with the request to specify a
		// path.
		if(Setup.outdir.trim().length()==0){
			message = "Error: output path is empty. ";
			validOutdir = false;
		}
		else{
			File f = new File(Setup.outdir.trim());
			if (!f.exists()) {
				message = "Error: output path does not exist. ";
				validOutdir = false;
			}
		}		
		if(!validOutdir){
			message += "Please specify output path.";
			run.printMessage(message);
			JOptionPane.showMessageDialog(this,	message);
			return;
		}
		try {
			String filePath = "";
			// Taken before any code starts; the tree filter at the end compares output file times
			// against it.
			runStartTime = System.currentTimeMillis();
			if(filesV.size()==1) filePath = filesV.get(0).getAbsolutePath();
			else filePath = EToolControl.dummyInputFilePath;
			// With the custom button, field text " 50 " gives -ERRORLIMIT=50. Text that is not an
			// integer throws NumberFormatException, which the catch below reports in a dialog
			// before any code runs.
			String errorLimitS = "-ERRORLIMIT=" + (limit35RadioButton.isSelected() ? 35 : limit99RadioButton.isSelected() ? 99
					: Integer.parseInt(uncLimitTextField.getText().trim()));
			// Every code gets the same three arguments: the input path, the output folder and the
			// limit option.
			String[] args = new String[] {filePath,	Setup.outdir, errorLimitS};
			// Codes run in allCodeNamesV order, each only if EToolControl.isRunCode accepts its
			// name. An exception from one code skips the remaining codes and the tree refresh.
			for (int i = 0; i < EToolControl.allCodeNamesV.size(); i++) {
				String name = EToolControl.allCodeNamesV.get(i);
				if (EToolControl.isRunCode(name)) {
					CodeStarter cs = EToolControl.getStarter(name);
					run.printMessageAsIs("*** Running " + name + " ...");
					cs.run(args);
					run.printMessage("Done");
				}
			}
			run.printMessage("*** Done running all selected codes");
			// Rebuilt from the updated table with the time filter on, so only files written since
			// runStartTime are listed.
			createCodeTree(EToolConfig.updatedCodeInfo,true);
		} catch (Exception e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(this, e1);
		}
	}

	protected void codeCheckBoxMouseClicked(MouseEvent e, String codeName) {
		try {
			boolean openApp = false;
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 2) openApp = true;
			} else if (e.getButton() == MouseEvent.BUTTON3)	openApp = false;

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Only a leaf shows a file; the leaf holds the bare output file name as built by
	 * createCodeTree. A code node, an empty selection or a node of another class clears
	 * currFileName instead.
	 */
	private void fileTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {
		if(fileTree!=null && fileTree.getSelectionPath()!=null){
		TreePath tp = fileTree.getSelectionPath();
		Object o = tp.getLastPathComponent();
		// Compares the class exactly, not with instanceof, so subclasses of DefaultMutableTreeNode
		// are not treated as file nodes.
		if (o != null && o.getClass() == DefaultMutableTreeNode.class) {
			// here root is fileTree, leaf is output file
			if (((DefaultMutableTreeNode) o).isLeaf()) {
				try {
					String fileName = (String) ((DefaultMutableTreeNode) o).getUserObject();
					setCurrentDisplayFile(fileName);
				} catch (Exception e) {
					e.printStackTrace();
					this.currFileName = "";
				}

			}else{
			this.currFileName = "";
			}
		}else{
			this.currFileName = "";
		}
		}else{
			this.currFileName = "";
		}
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
	}
	
	/**
	 * Loads the last accepted files again without a dialog, repeating the reset, load, merge and
	 * code-check steps.
	 */
	private void reloadLastFile(){
		try{
			if(filesV.size()==0){
				run.printMessage("Warning: no file to be reloaded. Please load a file first");
				return;
			}
			// Copied into an array first because loadFiles clears filesV before it reads its
			// argument.
			File[] files = new File[filesV.size()];
			for(int i = 0; i<filesV.size(); i++){
				File f = filesV.get(i);
				files[i] = new File(f.getAbsolutePath());
			}
			isFileLoaded = false;
			run.clear();
			data.clear();
			run.printMessage("Reloading...");
			loadFiles(files);
			if(filesV.size()==0) return;
			// A reload of several files writes a new merged file, so the run input matches the
			// files' current contents.
			if(filesV.size()>1) EToolControl.dummyInputFilePath = EToolControl.makeDummyInputFile(filesV);
			checkRunCodes();
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}
	
	private void loadButtonMouseClicked(MouseEvent evt) {
    	// Left click opens the file dialog; right click shows a one-item menu that reloads the
    	// previous files instead.
    	if (evt.getButton() == MouseEvent.BUTTON1){
    		loadDataFileBrowser();
    	} else if (evt.getButton() == MouseEvent.BUTTON3){
    		// when right click is pressed,
    		// a pop-up menu appears, letting the user whether
    		// to open a new dataset or simply reload its previous dataset
	        JPopupMenu popupMenu = new javax.swing.JPopupMenu();
	        popupMenu.setBorder(javax.swing.BorderFactory.createEtchedBorder(EtchedBorder.RAISED, 
	        		SystemColor.windowText, 
	        		UIManager.getColor("ArrowButton.background")));
	        popupMenu.setForeground(SystemColor.windowText);
	        popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
	        JMenuItem reloadLastFileMenuItem = new JMenuItem("reload last file");
	        reloadLastFileMenuItem.setToolTipText("reload last-loaded file or files");
	        reloadLastFileMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
	                reloadLastFile();
	            }
	        });
	        popupMenu.add(reloadLastFileMenuItem);
	        popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	    }	
	}
	
	private void loadButtonActionPerformed(ActionEvent evt) {
		loadDataFileBrowser();
	}
	
	private void loadDataFileBrowser() {
		// The flag, the run state and the merged-file path are all reset before the dialog opens.
		// Cancelling therefore leaves no file loaded, and Run asks for one again.
		isFileLoaded = false;
		try {
			run.clear();
			EToolControl.dummyInputFilePath = ""; // reset dummy input file path
			JFileChooser fc = null;
			try {
				// If the default chooser cannot be built, a chooser with RestrictedFileSystemView
				// is tried instead.
				fc = new JFileChooser(".");
			} catch (Exception e) {
				fc = new JFileChooser(".", new RestrictedFileSystemView());
			}
			if (Setup.filedir != null) fc.setCurrentDirectory(new File(Setup.filedir));
			fc.setMultiSelectionEnabled(true);
			int ret = fc.showOpenDialog(this);
			if (ret != JFileChooser.APPROVE_OPTION) return;
			// The folder the dialog ended in is saved as the next start folder, even if none of
			// the chosen files is accepted later.
			Setup.filedir = fc.getCurrentDirectory().toString();
			Setup.save();
			data.clear();
			File[] files = fc.getSelectedFiles();
			loadFiles(files);
			if(filesV.size()==0) return;
			// Several accepted files are merged into one file by EToolControl, and its path is
			// printed. With a single file, that file itself is the run input.
			if(filesV.size()>1) {
				// merge files into one using makeDummyInputFile()
				EToolControl.dummyInputFilePath = EToolControl.makeDummyInputFile(filesV);
				run.printMessage("*** All input files are merged to a single file for processing:");
				run.printMessage("  "+EToolControl.dummyInputFilePath);
			}
			checkRunCodes();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}
	
	/**
	 * check which codes can be run based on the loaded dataset
	 */
	private void checkRunCodes(){
		// run.checkRunCodes returns two lists: index 0 holds the codes to enable, and index 1 the
		// names to leave unticked. Each name in allCodeNamesV is then enabled and ticked, enabled
		// but unticked, or unticked and disabled. A null or empty result changes no box and leaves
		// the tree as it was.
		try{
			if(data==null) return; // do nothing if data is null.
			List<Vector<String>> codeGroupList = run.checkRunCodes(data);
			if(codeGroupList==null || codeGroupList.isEmpty()) return;
			Vector<String> codeNamesV = codeGroupList.get(0);
			// A non-empty result must hold both lists; with only one, get(1) throws and the catch
			// shows the exception in a dialog.
			Vector<String> excludedList = codeGroupList.get(1);
			for(String name:EToolControl.allCodeNamesV){
				if(codeNamesV.contains(name)){
					setCodeCheckBoxEnabled(name,true);
					if(excludedList.contains(name)) setCodeCheckBoxSelected(name,false);
					else setCodeCheckBoxSelected(name,true);
					// for ConsistencyCheck and Java_NDS, the output name depends on the nucleus of the first dataset
					if(name.equals("ConsistencyCheck")){
						// Output names depend on dataset 0. ConsistencyCheck uses A() alone, so an
						// A() of 60 gives the name "60".
						String fileName = Integer.toString(data.getENSDF(0).nucleus().A());
						EToolConfig.updateCodeOutputNames(name, fileName);
					}
					else if(name.equals("Java_NDS")){
						// A() is an int and En() a String, so + joins them as text: an A() of 60
						// gives "60" followed by the En() text.
						String fileName = data.getENSDF(0).nucleus().A()+data.getENSDF(0).nucleus().En();
						EToolConfig.updateCodeOutputNames(name, fileName);
					}
					else if(name.equals("RadiationReport")){
						// one report per decay dataset
						int n = 0;
						// Example: with three datasets, two whose DSId0 contains " DECAY" and one
						// that does not, n is 2. The leading space means the word must follow a
						// space to count.
						for(int k = 0; k < data.nENSDF(); k++) if(data.getENSDF(k).DSId0().contains(" DECAY")) n++;
						EToolConfig.updateReportNames(name, n);
					}
				}
				else{
					// Unticked before being disabled, so a disabled box is never left selected.
					setCodeCheckBoxSelected(name,false);
					setCodeCheckBoxEnabled(name,false);
				}
			}
			// Not filtered by time: after a load, the tree lists every output file the enabled
			// codes may write.
			createCodeTree(EToolConfig.updatedCodeInfo);
		}catch(Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e);
		}
	}
	
	/**
	 * check which codes can be run based on the loaded dataset
	 */
	private Vector<String> checkRunCodes(ENSDF ens){
		// Adds to the vector that run returns for the single dataset.
		Vector<String> codeNamesV = run.checkRunCodes(ens);
		// PrivaVik is offered only when exactly one file is loaded.
		if(filesV.size()==1) codeNamesV.add("PrivaVik"); // add PrivaVik
		return codeNamesV;
	}
	
	private void setAllCodeCheckBoxEnabled(boolean b){
		for(String name:codeCheckBoxMap.keySet()){
			setCodeCheckBoxEnabled(name,b);
		}
	}
	
	private void setCodeCheckBoxEnabled(String name, boolean b){
		try{
			// A name missing from the map causes a NullPointerException that is swallowed, so
			// unknown names are silently ignored.
			codeCheckBoxMap.get(name).setEnabled(b);
		}catch(Exception e){}
	}
	
	private void setCodeCheckBoxSelected(String name, boolean b){
		try{
			codeCheckBoxMap.get(name).setSelected(b);
		}catch(Exception e){}
	}
	
	/**
	 * load files to {@link #filesV}
	 * @param files file array
	 */
	private void loadFiles(File[] files) throws Exception{
		// Filters the files by their first non-empty line, loads the ones that pass into data and
		// records them in filesV. A null or empty array returns before filesV is cleared, so the
		// previous list stays. If no file passes, filesV ends empty, isFileLoaded keeps its value
		// and an error dialog is shown.
		if(files==null || files.length==0) return;
		filesV.clear();
		Vector<File> goodFilesV = new Vector<File>();
		for (int i = 0; i < files.length; i++) { // check the first line to avoid
													// wrong file type
			File f = files[i];
			String filename = f.getName();
			if(filename.endsWith(".pdf")) continue;
			if(filename.contains(".xls")) continue;
			String line0 = Str.readFirstNotEmptyLineOfFile(f);
			// A first line shorter than 17 characters is refused. Characters 5 to 8 must be blank,
			// so a line with text at index 6, for example, is refused.
			if(line0==null || line0.length()<17) continue;
			if (line0.substring(5, 9).trim().length() > 0) continue;
			// The line is parsed as a dataset ID. The file is kept only if A() is positive and the
			// dataset ID text is not blank, and, when En() is non-empty, only if Z() is not
			// negative.
			DatasetID datasetID = new DatasetID(line0);
			Nucleus nuc = new Nucleus(datasetID.nucid);
			if (nuc.A() <= 0) continue;
			String dsid = datasetID.dsid.trim();
			if (nuc.En().isEmpty()) {
				if(dsid.length()>0) goodFilesV.add(f);
			} else {
				if (nuc.Z() < 0) continue;
				if(dsid.length()>0) goodFilesV.add(f);
			}
		}
		if(goodFilesV.size()>0){
			files = new File[goodFilesV.size()];
			goodFilesV.toArray(files);
			// A single file is loaded directly; several files are read as text lines and loaded
			// together as one list.
			if (files.length == 1) {
				// only one file loaded
				File dataFile = files[0];
				run.printMessage("Loading file: "+dataFile.getAbsolutePath());
				data.load(dataFile);
			} else if (files.length > 1) {
				Vector<String> lines = new Vector<String>();
				run.printMessage("Loading files:");
				for (int i = 0; i < files.length; i++) {
					run.printMessage("    " + files[i].getAbsolutePath());
					lines.addAll(Str.readFile(files[i]));
					// When the lines gathered so far end in a non-blank line, a blank line is
					// added, so the next file's first line always follows a separator.
					if(!lines.lastElement().trim().isEmpty()){
						lines.addElement("    "+newline); // make sure each file has at least one blank line
					} 
				}
				data.load(lines);
			}
			run.printMessage("Done loading");
			// filesV receives only the accepted files, in the order they were given.
			for (int i = 0; i < files.length; i++) filesV.add(files[i]);
			isFileLoaded = true;
		}else{
			JOptionPane.showMessageDialog(this, "Error: wrong type of files for ENSDF input! Please check.");
		}
	}
	
	private void browseButtonMouseClicked(MouseEvent evt) {
	    // The modifiers must equal the button mask exactly, so a click with Shift or Ctrl held
	    // matches neither branch and does nothing.
	    if (evt.getModifiers() == InputEvent.BUTTON1_MASK) loadOutputBrowser();
	    else if (evt.getModifiers() == InputEvent.BUTTON3_MASK){
	    	JPopupMenu popupMenu = new javax.swing.JPopupMenu();
	        popupMenu.setBorder(javax.swing.BorderFactory.createEtchedBorder(EtchedBorder.RAISED, 
	        		SystemColor.windowText, 
	        		UIManager.getColor("ArrowButton.background")));
	        popupMenu.setForeground(SystemColor.windowText);
	        popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
	        JMenuItem useCurrentFolder = new JMenuItem("Use Current Folder");
	        useCurrentFolder.setToolTipText("set output path to be the current working folder where the code is started");
	        useCurrentFolder.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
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
		setOutpath(System.getProperty("user.dir"));
	}

	/**
	 * Stores the folder, asks run to redirect its output there, then saves the setup and shows the
	 * path. Any exception is reported both in a dialog and in the status area.
	 */
	protected void setOutpath(String outdir) {
		try {
			Setup.outdir = outdir;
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

	private void browseButtonActionPerformed(ActionEvent evt) {
		loadOutputBrowser();
	}
	
	/**
	 * Directory-only chooser that starts at the current output folder. On Select it applies the
	 * same steps as setOutpath; cancelling changes nothing, and an exception is reported without a
	 * stack trace.
	 */
	private void loadOutputBrowser() {
		try {
			JFileChooser fc = null;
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
				run.updateRedirectOutput();
				System.out.println();
				Setup.save();
				pathField.setText(Setup.outdir);
			}
		} catch (Exception e) {
			String message = "Error when selecting output path!";
			JOptionPane.showMessageDialog(this, message);
			run.printMessage(message);
		}
	}
	
	/**
	 * Same steps as setOutpath, using the folder the program was started in.
	 */
	protected void setOutpathAsCodeButtonActionPerformed(ActionEvent arg0) {
		try {
			String outdir = System.getProperty("user.dir"); // set current path
																// as outpath
			Setup.outdir = outdir;
			run.updateRedirectOutput();
			System.out.println();
			Setup.save();
			pathField.setText(Setup.outdir);
		} catch (Exception e) {
			String message = "Error when setting output path!";
			JOptionPane.showMessageDialog(this, message);
			run.printMessage(message);
		}
	}
	
	private void pathFieldPropertyChange(PropertyChangeEvent evt) {
	}
	
	/**
	 * Every key release stores the field text as the output folder and saves it. Browse and the
	 * current-folder button also call run.updateRedirectOutput, but this does not. Whether the
	 * folder exists is checked only when Run is pressed.
	 */
	private void pathFieldKeyReleased(KeyEvent evt) {
		Setup.outdir = pathField.getText();
		Setup.save();
	}
	
	/**
	 * Parses the whole field on every key release. Text that is not an int, including a field
	 * emptied by deleting its digits, shows the dialog and leaves errorLimit unchanged. Typing 4
	 * then a sets 4 first, then shows the dialog.
	 */
	private void uncLimitFieldKeyReleased(KeyEvent evt) {
		try{
			EToolControl.errorLimit = Integer.parseInt(uncLimitTextField.getText());
		}catch(NumberFormatException e){
			JOptionPane.showMessageDialog(this, "Error: wrong input for error limit! Please re-type a integer <100.");
		}
	}
	
	/**
	 * Enables the text field only while the custom button is selected, and applies non-empty text
	 * at once. An empty field is left for runButtonActionPerformed to refuse.
	 */
	private void otherLimitItemStateChanged(ItemEvent e) {
		if(((JRadioButton)e.getSource()).isSelected()){
			uncLimitTextField.setEnabled(true);
			try{
				String text = uncLimitTextField.getText().trim();
				if(!text.isEmpty()) EToolControl.errorLimit = Integer.parseInt(text);
			}catch(NumberFormatException e1){
				JOptionPane.showMessageDialog(this, "Error: wrong input for error limit! Please re-type a integer <100.");
			}
		}else{
			uncLimitTextField.setEnabled(false);
		}
		
	}

	private void moreSettingButtonActionPerformed(ActionEvent evt) {
		// Created once and reused; it opens next to this frame's right edge.
		if(moreSettingFrame==null){
			moreSettingFrame = new MoreSettingFrame(this);
			moreSettingFrame.setLocation(this.getX()+this.getWidth(), this.getY());
			moreSettingFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		}
		moreSettingFrame.setVisible(true);
	}

	private void moreToolButtonActionPerformed(ActionEvent evt) {
		// Created once with the MassChain held by this frame. Loads clear and refill that same
		// object rather than replacing it, so the tool window keeps seeing the current data.
		if(moreToolFrame==null){
			moreToolFrame = new MoreToolFrame(data, this);
			moreToolFrame.setLocation(this.getX()+this.getWidth(), this.getY());
			moreToolFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		}
		moreToolFrame.setVisible(true);
	}

	// Variables declaration
	private ButtonGroup limitButtonGroup = new ButtonGroup();
	private JRadioButton limit35RadioButton;
	private JRadioButton limit99RadioButton;
	private JRadioButton otherLimitRadioButton;
	private JSeparator topPanelVerticalSeparator2;
	private JButton otherOptionButton;
	private javax.swing.JPanel bottomPanel;
	private javax.swing.JPanel leftPanel;
	private javax.swing.JPanel rightPanel;
	private javax.swing.JPanel topPanel;
	private javax.swing.JSplitPane splitPane;
	private ButtonGroup optionButtonGroup;
	private CloseableTabbedPane tabbedPane;
	private javax.swing.JScrollPane treeScrollPane;
	private javax.swing.JTree fileTree;
	private javax.swing.JLabel outputPathLabel;
	private JTextField pathField;
	private javax.swing.JButton browseButton;
	private javax.swing.JButton runButton;
	private JLabel outputListLabel;
	private JTextField uncLimitTextField;
	private JSeparator separator;
	private JScrollPane messageScrollPane;
	private JTextArea textArea;
	private JLabel topNoteLabel;
	private JPanel codeOptionPanel;
	private CodeCheckBox JavaRULERCheckBox;
	private CodeCheckBox VelneTroCheckBox;
	private CodeCheckBox ConsistencyCheckCheckBox;
	private CodeCheckBox GLSCCheckBox;
	private CodeCheckBox KeynumberCheckCheckBox;
	private CodeCheckBox RadiationReportCheckBox;
	private CodeCheckBox TorraBexCheckBox;
	private CodeCheckBox PrivaVikCheckBox;
	private CodeCheckBox FormatCheckCheckBox;
	private JSeparator topPanelVerticalSeparator1;
	private JButton loadButton;
	MoreToolFrame moreToolFrame;
	private JButton moreSettingButton;
	private JPanel otherOptionPanel;
	MoreSettingFrame moreSettingFrame;
	private JLabel uncLimitLabel;
	private JButton setOutpathAsCodeButton;
	private CodeCheckBox AMECheckBox;
	// End of variables declaration
	
	class DisplayFileImportTransferHandler extends TransferHandler {
		/**
		 * Drop handler for viewing files. Each dropped file that exists and whose upper-cased name
		 * matches none of the excluded extensions opens in its own tab through displayFile.
		 */
		private static final long serialVersionUID = 1L;
		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			// return true if the transfer data can be imported
			// Check for file flavor
			if (!support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return false;
			}
			return true;
		}

		@Override
		public boolean importData(TransferHandler.TransferSupport support) {
			// import the data and return true if successful, return false
			// otherwise
			if (!canImport(support)) {
				return false;
			}
			// Names are upper-cased before matching, so both report.pdf and REPORT.PDF are
			// skipped.
			ArrayList<String> excludedExtensions = new ArrayList<String>(Arrays.asList(
					new String[]{".PDF",".XLS",".EXE",".BAT",".SH",".JAR"}));
			// Fetch the Transferable and its data
			Transferable t = support.getTransferable();
			String errMsg = "*Error*: loading file failed. Please check the file!\n";
			try {
				List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);

				// get all files
				for(int i = 0; i<fileList.size(); i++){
					File f = fileList.get(i);
					String name = f.getName().toUpperCase();
					// Missing files and excluded types are skipped without a message, and the drop
					// still returns true.
					if (!f.exists()) continue;
					if(Str.containAnyPattern(name,excludedExtensions)) continue;
					displayFile(f.getAbsolutePath());
				}
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(messenger, "*Error*: unsupported file!",
						"Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(messenger, "*Error*: loading failed. Please check the file!",
						"Error",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}

	/**
	 * Parent component for the drop-error dialogs of DisplayFileImportTransferHandler.
	 */
	private JTextPane messenger;
}
