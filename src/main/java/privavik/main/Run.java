/*
 * Converts nuclear-data records between ENSDF text and Excel workbooks for a command-line or
 * text-area front end. Each load or convert call builds a fresh ENS2XLS or XLS2ENS, takes its
 * ENSDFWrap and Excel, prints the converter's queued messages and then clears them so they are not
 * printed again. A reference dataset stored here is passed to every new XLS2ENS. convertToExcel
 * and convertToENSDF reuse whatever converter an earlier call left behind. writeENSDF(ENSDFWrap,
 * String) re-reads the file at infilePath and swaps in level and gamma lines from the wrapped
 * dataset.
 */
package privavik.main;

import ensdfparser.base.BaseRun;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;

import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.LevelWrap;
import privavik.xls2ens.XLS2ENS;

import excelapi.excel.Excel;

import java.io.File;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * main command line class
 *
 */
public class Run  extends BaseRun<JTextArea> {

	/**
	 * Set by loadENSDF and loadExcel. writeENSDF(ENSDFWrap, String) re-reads this file, so the
	 * file's records must line up with the dataset being written.
	 */
	private String infilePath = "";
	private String infileDir = "";
	private String outfilePath = "";
	private String outfileDir = "";
	private String reportFilePath = "";

	/**
	 * A call replaces only one of the two converters, and the other keeps its earlier value; ens
	 * and xls always come from the converter that ran last.
	 */
	private XLS2ENS x2e = null;
	private ENS2XLS e2x = null;
	private ENSDFWrap ens = null;
	private Excel xls = null;
	
	// reference dataset
	private ENSDFWrap referenceEnsdf;



	/**
	 * Both redirection flags are cleared before super.init(), so init runs with them off.
	 */
	public Run(){ 
		redirectToFile = false;
		redirectToMessenger = false;
		super.init();
	}

	/**
	 * The dataset is stored even when no XLS2ENS exists yet; a later loadExcel or convertPrivaVik
	 * passes it on. The "unset" message appears only when the converter had a reference before.
	 */
	public void setReferenceDataset(ENSDFWrap ens) {
		referenceEnsdf = ens;
		if(x2e!=null) {
			if(ens!=null) printMessage("Set dataset <"+ens.DSID()+"> as reference dataset.");
			else if(x2e.getReferenceDataset() != null)
				printMessage("Unset reference dataset. Original placements in the input Excel will be used.");
			x2e.setReferenceDataset(ens);
		}

	}
	public ENSDFWrap getReferenceDataset() {
		return this.referenceEnsdf;
	}

	/**
	 * initialize control from the Excel file of a Header sheet
	 *
	 */
	public void initializeControlFromExcelHeader(DataControl control, String headerSheetName) {

		// The control is reset first. If the header read throws, for example because x2e is still
		// null, the control stays reset and the exception is swallowed.
		control.reset();
		// run separately, a submessage is avoided showing in this function
		try {
			// Any pending message is saved here and restored after the read. Messages raised by
			// readHeaderSheet are dropped, and earlier ones survive.
			String msg = x2e.getMessage();
			x2e.readHeaderSheet(headerSheetName);
			control.copyFrom(x2e.getControl());
			x2e.clearMessage();
			x2e.writeMessage(msg);
		}catch(Exception ex) {
			// nothing for not-loaded Excel file
		}
	}


	/**
	 * load ENSDF file
	 *
	 * @param ensfilePath
	 */
	public void loadENSDF(String ensfilePath) {

		e2x = new ENS2XLS();
		e2x.loadENSDF(ensfilePath);
		ens = e2x.getENSDF();
		xls = e2x.getExcel();
		printMessage(e2x.getMessage());
		e2x.clearMessage();
		// The path is recorded so writeENSDF can re-read the source. loadENSDFLines has no path
		// and leaves infilePath unchanged.
		setInfilePath(ensfilePath);
	}

	public void loadENSDFLines(Vector<String> linesV) {


		e2x = new ENS2XLS();
		e2x.loadENSDFLines(linesV);
		ens = e2x.getENSDF();
		xls = e2x.getExcel();
		printMessage(e2x.getMessage());
		e2x.clearMessage();

	}

	/**
	 * load Excel file
	 *
	 * @param xlsfilePath
	 */
	public void loadExcel(String xlsfilePath) {

		x2e = new XLS2ENS();
		x2e.loadExcel(xlsfilePath);
		ens = x2e.getENSDF();
		xls = x2e.getExcel();
		printMessage(x2e.getMessage());
		x2e.clearMessage();
		setInfilePath(xlsfilePath);
		// The reference is applied after loading here. In convertPrivaVik it is applied before
		// convert runs.
		x2e.setReferenceDataset(referenceEnsdf);
	}


	/**
	 * convert ENSDF to Excel
	 *
	 * @param ensfilePath
	 */
	public void convertENSDF2Excel(String ensfilePath, String xlsfilePath){

		// ens and xls are read from the new converter before convert runs. infilePath is not
		// updated by this path.
		e2x = new ENS2XLS();
		ens = e2x.getENSDF();
		xls = e2x.getExcel();
		try {
			e2x.convert(ensfilePath, xlsfilePath);
			printMessage(e2x.getMessage());
			e2x.clearMessage();
		}catch(Exception ex) {

			// On failure, the converter's partial messages are printed before the exception text.
			printMessage(e2x.getMessage());
			e2x.clearMessage();
			printMessage(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * e2x must already come from loadENSDF, loadENSDFLines or convertENSDF2Excel.
	 */
	public void convertToExcel(String xlsfilePath){

		try {
			e2x.convertToExcel(xlsfilePath);
			printMessage(e2x.getMessage());
			e2x.clearMessage();
		}catch(Exception ex){
			printMessage(e2x.getMessage());
			e2x.clearMessage();
			printMessage(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * convert Excel to ENSDF
	 *
	 * @param ensfilePath
	 */
	public void convertPrivaVik(String xlsfilePath, String ensfilePath){

		x2e = new XLS2ENS();
		x2e.setReferenceDataset(referenceEnsdf);
		ens = x2e.getENSDF();
		xls = x2e.getExcel();
		try {
			x2e.convert(xlsfilePath, ensfilePath);
			printMessage(x2e.getMessage());
			x2e.clearMessage();
		}catch(Exception ex) {
			printMessage(x2e.getMessage());
			x2e.clearMessage();
			printMessage(ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * This needs an XLS2ENS from an earlier loadExcel or convertPrivaVik call.
	 */
	public void convertToENSDF(String ensfilePath){
		try {
			x2e.convertToENSDF(ensfilePath);
			printMessage(x2e.getMessage());
			x2e.clearMessage();
		}catch(Exception ex){
			ex.printStackTrace();
			printMessage(x2e.getMessage());
			x2e.clearMessage();
			printMessage(ex.getMessage());
		}
	}

	
	public ENSDFWrap getENSDF() {
		return this.ens;
	}
	
	public Excel getExcel() {
		return this.xls;
	}
	
	public XLS2ENS getXLS2ENS() {
		return this.x2e;
	}
	
	public ENS2XLS getENS2XLS() {
		return this.e2x;
	}
	
	
	/**
	 * write the ensdfWrap to output ENSDF file
	 *
	 */
	public void writeENSDF(ENSDFWrap ensWrap, String outfilePath){

		// The try-with-resources closes the writer even when an exception ends the loop.
		try (PrintWriter out = new PrintWriter(new File(outfilePath))) {

			// load ENSDFData for Ens to look back old information
			MassChain data = new MassChain();
			// Only the first ENSDF block of the file is used as the old dataset, through
			// getENSDF(0).
			File f = new File(infilePath);
			data.load(f);
			ENSDF ens = data.getENSDF(0);	
			
			Vector<String> linesV;

			// The same file is read again as raw lines, so that every non-record line is copied
			// through unchanged.
			linesV = Str.readFile(new File(infilePath));
			String line = "";
			String lineType = "";
			int levIndex = -1;
			int gamIndex = -1;
			Level oldLev = null;
			Gamma oldGam = null;

			LevelWrap newLevWrap = null;
			GammaWrap newGamWrap = null;
			String oldRecordLine = "";

			for(int i=0; i<linesV.size(); ++i) {
				line = linesV.get(i);
				// The line is fixed to 80 characters, which keeps substring(5,8) and the
				// charAt(76) check below in range.
				line = Str.fixLineLength(line, 80);

				lineType = line.substring(5,8);
				if(lineType.equals("  L")) {
					// The n-th L line is matched to the n-th level in both the old ENSDF and
					// ensWrap, so both must list levels in file order. gamIndex restarts so that
					// gammas are counted within each level.
					++levIndex;
					oldLev  = ens.levelAt(levIndex);
					newLevWrap = ensWrap.levelWrapsV().get(levIndex);
					oldRecordLine = oldLev.recordLine();
					line = newLevWrap.printRecordLine(false);
					gamIndex = -1;
				}else if(lineType.equals("  G")) {
					++gamIndex;
					if(oldLev != null && newLevWrap != null) {
						oldGam = oldLev.gammaAt(gamIndex);
						newGamWrap = newLevWrap.gammaWrapsV().get(gamIndex);
					}else {
						// Gammas read before any level are treated as unplaced and matched by
						// position. If the file has two such G lines but ens holds one unplaced
						// gamma, only the first is replaced and the second is written as read.
						if(gamIndex < ens.unpGammas().size()) {
							oldGam = ens.unpGammaAt(gamIndex);
							newGamWrap = ensWrap.unpGammaWrapsV().get(gamIndex);
						}else {
							newGamWrap = null;
						}
					}
					if(newGamWrap != null) {
						oldRecordLine = oldGam.recordLine();
						line = newGamWrap.printRecordLine(false);
					}

				} else if (line.contains(" FLAG=") && oldRecordLine.charAt(76)==' ') {
					String newLine = "";
					int p1 = line.indexOf(" FLAG=");
					int p2;
					String s = line.substring(p1+6).replace("$", "").trim();
					// lines with an empty or single-character flag are dropped
					if(s.isEmpty() || s.length() == 1) continue;

					// The flag value runs up to the next "$", or to the end of the line, and its
					// first character is removed. For " FLAG=AB$", s becomes "AB", then "B", and
					// the line becomes " FLAG=B$".
					p2 = line.indexOf("$", p1);
					if(p2<0) p2 = line.length();
					s = line.substring(p1+6, p2).trim();
					s = s.substring(1);
					line = line.substring(0,p1+6) + s + line.substring(p2);						

				}
				// A newline is appended only when missing, so each output line ends in exactly
				// one.
				if(line.endsWith("\n")) out.write(line);
				else out.write(line + "\n");

			}

			out.flush();
			out.close();

		}catch(Exception ex) {
			ex.printStackTrace();
			printMessage("Error: something wrong when writing ENSDF to the output file");
		}
	}


	/**
	 * The lines are written exactly as given, with no record substitution.
	 */
	public void writeENSDF(Vector<String> linesV, String outfilePath) {

		try{
			PrintWriter out = new PrintWriter(new File(outfilePath));

			for(String line : linesV) {
				if(line.endsWith("\n")) out.write(line);
				else out.write(line + "\n");
			}
			out.flush();
			out.close();

		}catch(Exception ex) {
			ex.printStackTrace();
			printMessage("Error: something wrong when writing lines to the output file");
		}

	}


	public String getOutfileDir() {
		return outfileDir;
	}

	public String getInfileDir() {
		return infileDir;
	}

	public String getOutfilePath() {
		return outfilePath;
	}

	public String getInfilePath() {
		return infilePath;
	}

	public String getReportFilePath( ) {
		return reportFilePath;
	}

	public void setInfileDir(String s) {
		infileDir = s;
	}

	public void setOutfileDir(String s) {
		outfileDir = s; 
	}

	public void setOutfilePath(String s) {
		outfilePath = s; 		
	}

	public void setInfilePath(String s) {
		infilePath = s;
	}

	public void setReportFilePath(String s) {
		reportFilePath = s;
	}



	/**
	 * Only returns fixed help text; nothing in this class reads the listed options.
	 */
	public String usage() {
		String s = "";
		s+="--------------------------------------------------------------------------------------------\n";
		s+="To use PrivaVik (for executable=PrivaVik.jar) in a command line:                      \n";
		s+="    java -jar PrivaVik.jar PATH_TO_ENSDF_FILE OUTFILE_PATH [-OPTION1 -OPTION2 ...]       \n";
		s+=" or java -jar PrivaVik.jar [-OPTION1 -OPTION2 ...] to open the program                   \n";
		s+="                                                                                            \n";
		s+="-OPTION1, -OPTION2,..., are following:                                                      \n";
		s+="   -HEADERSHEET=sheetname : to set header sheet, default name=\"Header\" if not set         \n";
		s+="   -DATASHEET=sheetname   : to set data sheet, default name=\"Data\" if not set             \n";
		s+="   -LOWERCASE             : to set output ENSDF comment in lower-case style                 \n";
		s+="   -UPPERCASE             : to set output ENSDF comment in upper-case style                 \n";
		s+="   -REALUNC               : to use all input uncertainties as real value (not ENSDF-style)  \n";
		s+="   -ENSDFUNC              : to use all input uncertainties as ENSDF-tyle                    \n";
		s+="   -UPPERCASE             : to set output ENSDF comment in upper-case style                 \n";
		s+="   -UPPERCASE             : to set output ENSDF comment in upper-case style                 \n";
		s+="   -ERRORLIMIT=limit      : to set a different limit for rounding uncertainty, default=35   \n";
		s+="                            limit must be an integer value                                  \n";
		s+="   -EPMETHOD=name         : to set uncertainty-propagation method                           \n";
		s+="                            method 1) NORM or TAYLOR; 2) MAX or MIN or EXETREME             \n";
		s+="   -WORKDIR=path          : to set the working folder (output path) to be the given path    \n";
		s+="   -CURRDIR               : to set the working folder (output path) to be the current folder\n";
		s+="   -help                  : to print usage                                                  \n";
		s+="   -usage                 : same as -help                                                   \n";
		s+="--------------------------------------------------------------------------------------------\n";
		return s;
	}

	
	/**
	 * Setup.outdir is a static field that is saved through Setup.save, and outdir() reads the same
	 * field, so the change is shared.
	 */
	public void setOutputDir(String path) {
		Setup.outdir = path;
		Setup.save();
	}
	
	@Override
	public String title() {		
		return "*** Excel and ENSDF converter 11/11/2025**";				
	}
	
	@Override
	public String version() {
		return "11/11/2025";
	}
	
	@Override
	public String getLogFilePath() {
		return "";
	}

	/**
	 * Does nothing. Datasets are loaded through loadENSDF, loadENSDFLines or loadExcel instead.
	 */
	@Override
	public void load(Vector<String> lines) {
		
	}

	@Override
	public String printDeclaration(String indent) {
		return "";
	}

	@Override
	public String name() {
		return "PrivaVik";
	}
	
	@Override
	public String outdir() {
		return Setup.outdir;
	}

}
