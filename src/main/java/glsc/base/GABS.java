/*
 * Computes absolute gamma intensities (%IG) for ENSDF datasets and the net feeding of each level
 * from gamma intensity balance, and writes both as reports and as rewritten dataset lines. For
 * each dataset, start() calls process(). process() runs calculateAbsoluteIG(), which deduces a
 * normalization factor NR from a set of normalizing gammas or takes the input NR, and stores that
 * NR on the dataset wrapper. It then prints the feeding tables from
 * printLevelFeedingsFromGammas(). calculateAbsoluteIG() leaves behind shared state: the two
 * branching calculators, the normalizing-gamma list, the target sum, and the %IG and absolute TI
 * strings it sets on every gamma wrapper. The feeding table and makeNewENSDFLines() read that
 * state back, so calculateAbsoluteIG() must run on a dataset before either of them. The flag
 * fields steer all three steps, and reset(EnsdfWrapGTOL) reloads them from a dataset wrapper.
 */
package glsc.base;

import ensdfparser.calc.GammaBranch;
import ensdfparser.calc.GammaBranchingCalculator;
import ensdfparser.calc.UncertaintyParser;
import ensdfparser.calc.XDX;
import ensdfparser.ensdf.Decay;
import ensdfparser.ensdf.DecayMode;
import ensdfparser.ensdf.ECBP;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.Normal;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.ensdf.XDX2SDS;
import ensdfparser.nds.ensdf.EnsdfUtil;
import ensdfparser.nds.util.Str;

import glsc.main.Setup;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Report application run by start(). It relies on the inherited file-path fields, the dataset list
 * ensdfWrapsV, the message buffer and the report/output writers of ENSDFBaseAppGLSC.
 */
public class GABS extends ENSDFBaseAppGLSC {
	
	/**
	 * All output goes under Setup.outdir with fixed file names. The other two constructors call
	 * this one first, so the dataset list and path list always exist.
	 */
	public GABS(){
		inputFilename = "Java_GABS.in";
		outputFilename = "Java_GABS.out";
		reportFilename = "Java_GABS.rpt";
		inputFilepath = Setup.outdir + File.separator + inputFilename;
		outputFilepath = Setup.outdir + File.separator + outputFilename;
		reportFilepath = Setup.outdir + File.separator + reportFilename;
		
		ensdfWrapsV = new Vector<EnsdfWrapGTOL>();
		filePaths = new Vector<String>();
	}
	
	/**
	 * Reads and parses the whole file as one input. Any failure is printed and swallowed, so the
	 * object can come back with no datasets and nFiles not set.
	 */
	public GABS(File file) throws IOException{
		this();
		try{
			inputFilepath = file.getAbsolutePath();
			load(Str.readFile(file));
			nFiles = 1;
			filePaths.add(inputFilepath);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the given wrappers and loads the normalization settings of the first one. An empty
	 * vector makes get(0) throw. start() reloads settings per dataset only when there is more than
	 * one.
	 */
	public GABS(Vector<EnsdfWrapGTOL> ensdfWrapsV){
		this();
		this.ensdfWrapsV.addAll(ensdfWrapsV);
		reset(ensdfWrapsV.get(0));
	}
	
	/**
	 * Target percentage that the summed intensity of the normalizing gammas must reach, e.g. 100
	 * for 100%. When null, calculateAbsoluteIG() derives it from the N record. The derived value
	 * stays in this field afterwards, so a later call without reset() treats it as user-supplied.
	 */
	private SDS2XDX sumIntensityNorm = null;
	/**
	 * NR produced by the last calculateAbsoluteIG() call: either deduced or copied from the input.
	 * process() stores it on the dataset wrapper, and makeNewENSDFLines() writes it into the N
	 * record from there.
	 */
	private SDS2XDX calcNR = null;
	/**
	 * When true, normalization sums total intensities TI (RI with conversion added). When false,
	 * it sums photon intensities RI only, and the RI-only calculator supplies the branchings.
	 */
	private boolean sumForTI = true;
	/**
	 * When true, absolute intensities are multiplied by BR from the N record. When false, the
	 * deduced NR is divided by BR instead.
	 */
	private boolean sumForCurrentBranch = true;
	/**
	 * Cascade mode: the target becomes 100% per selected gamma, e.g. 300 for three gammas,
	 * replacing any other target.
	 */
	private boolean isCascadeNormGammas = false;
	/**
	 * When set and no gammas are selected, calculateAbsoluteIG() picks gammas that feed levels
	 * with no unsuppressed gamma out. makeNewENSDFLines() marks normalizing gammas with 'N' only
	 * when this is false.
	 */
	private boolean useTiToGSForNorm = true;
	private boolean useInputNR = false; // set at reset()
	/**
	 * Only gates the replacement of decay-record intensities in makeNewENSDFLines(). reset()
	 * leaves it unchanged.
	 */
	private boolean isCombinedOutput = false;
	
	/**
	 * Gammas whose summed intensity is tied to the target. calculateAbsoluteIG() appends
	 * auto-picked gammas here. Because they stay until reset(), a later call finds the list
	 * non-empty and picks no more.
	 */
	private Vector<GammaWrapGTOL> normGammaWrapsV = new Vector<GammaWrapGTOL>();
	
	/**
	 * Branching calculators over the normalizing gammas: one with conversion coefficients, one
	 * with them forced to zero. They are rebuilt by calculateAbsoluteIG() and read by
	 * printLevelFeedingsFromGammas() for the normalized feeding.
	 */
	GammaBranchingCalculator calcNormByTI = null;
	GammaBranchingCalculator calcNormByRI = null;
	UncertaintyParser.UncParser uncParser = GLSCControl.uncParser;
	/**
	 * Turns a value string with a non-numeric uncertainty into an XDX, so that such feedings can
	 * still be added into the printed sums.
	 */
	UncertaintyParser.UncParser absDRIParser = GLSCControl.absDRIParser;
	
	/**
	 * Base width of one printed column. Every format string scales from it, and setEntryLen()
	 * keeps it within 10..20.
	 */
	private int entryLen = 12;
	
	/**
	 * Restores the flag defaults and drops the target and the selected gammas. isCombinedOutput,
	 * calcNR and the calculators are left as they are.
	 */
	public void reset(){
		sumForTI = true;
		sumForCurrentBranch = true;
		isCascadeNormGammas = false;
		useTiToGSForNorm = true;
		useInputNR = false;
		
		sumIntensityNorm = null;
		normGammaWrapsV.clear();
	}

	/**
	 * Loads the per-dataset choices from the wrapper on top of the defaults, appending that
	 * wrapper's selected gammas to the now-empty list.
	 */
	public void reset(EnsdfWrapGTOL ensWrap){
		reset();
		
		isCascadeNormGammas = ensWrap.isCascadeNormGammas();
		useTiToGSForNorm = ensWrap.isUseTiToGSForNorm();
		useInputNR = ensWrap.isUseInputNR();
		sumIntensityNorm = ensWrap.sumIntensityForNorm();
		normGammaWrapsV.addAll(ensWrap.normGammaWrapsV());
	}
	
	public void setSumIntensityForNorm(SDS2XDX s2x){
		this.sumIntensityNorm = s2x;
	}
	
	public void setIsSumForTI(boolean b){
		this.sumForTI = b;
	}
	
	public void setIsSumForCurrentBranch(boolean b){
		this.sumForCurrentBranch = b;
	}
	
	public void setIsCascadeNormGammas(boolean b){
		this.isCascadeNormGammas = b;
	}
	
	public void setIsUseTiToGSForNorm(boolean b){
		this.useTiToGSForNorm = b;
	}
	
	public void setIsUseInputNR(boolean b){
		this.useInputNR = b;
	}
	
	public void setIsCombinedOutput(boolean b){
		this.isCombinedOutput = b;
	}
	
	public boolean isSumForTI(){
		return sumForTI;
	}
	
	public boolean isSumForCurrentBranch(){
		return sumForCurrentBranch;
	}
	
	public boolean isCascadeNormGammas(){
		return isCascadeNormGammas;
	}
	
	public boolean isUseTiToGSForNorm(){
		return this.useTiToGSForNorm;
	}
	
	public boolean isUseInputNR(){
		return this.useInputNR;
	}
	
	public boolean isCombinedOutput(){
		return this.isCombinedOutput;
	}
	
	public SDS2XDX sumIntensityForNorm(){
		return sumIntensityNorm;
	}
	
	/**
	 * Returns the field itself, so a caller that edits the vector changes the selection used by
	 * the next calculation.
	 */
	public Vector<GammaWrapGTOL> normGammaWrapsV(){
		return normGammaWrapsV;
	}
	
	/**
	 * Single-mode %IG calculation. It always normalizes the TI sum of gammas feeding levels with
	 * no gammas out to the NB-based target. It builds its own calculator and leaves calcNR and the
	 * shared calculators untouched. It sets %IG on every gamma wrapper and returns the report
	 * text, or only a warning when the target conflicts with ground-state decay feeding.
	 */
	public String calculateAbsoluteIG_old(EnsdfWrapGTOL ensWrap) throws IOException {
		GammaBranchingCalculator calc = new GammaBranchingCalculator();
		calc.setTheoryDCC((float)GLSCControl.theoryDCC);
		calc.setTheoryDCCType(GLSCControl.theoryDCCType);
		
		String s = "";
		String report = "";
		String gamList = "";
		
		ENSDF ens = ensWrap.getENSDF();
		Vector<GammaWrapGTOL> normGamWrapsV = new Vector<GammaWrapGTOL>();
		Vector<GammaWrapGTOL> allGamWrapsV = new Vector<GammaWrapGTOL>();
		SDS2XDX tiToMS = ensWrap.sumIntensityForNorm();
		
		Normal norm = ens.norm();
		String NRBRS = norm.NRBRS();
		String DNRBRS = norm.DNRBRS();
		String NTBRS = norm.NTBRS();
		String DNTBRS = norm.DNTBRS();
		String BRS = norm.BRS();
		String DBRS = norm.DBRS();
		String NRS = norm.NRS();
		String DNRS = norm.DNRS();
		// An empty uncertainty on a factor flagged as unity becomes "0", so the factor enters
		// every product below as exact.
		if (DNRBRS.isEmpty() && norm.isGRenUnity()){
			DNRBRS = "0";
		}
		if (DNTBRS.isEmpty() && norm.isTIRenUnity()){
			DNTBRS = "0";
		}
		if (DBRS.isEmpty() && norm.isBRUnity()){
			DBRS = "0";
		}
		if (DNRS.isEmpty() && norm.isNRUnity()){
			DNRS = "0";
		}
		
		// Without a user target, NB from the N record times 100 is used, e.g. NB 0.98 gives 98.
		if (tiToMS == null){
			tiToMS = new SDS2XDX(ens.norm().NBS(), ens.norm().DNBS());
			tiToMS.setErrorLimit(GLSCControl.errorLimit);
			tiToMS = tiToMS.multiply(100f);
		}
		
		// check if sum(ig+ce)=100% is assumed by default while still g.s. feeding from parent
		try{
			// A 100% target contradicts a ground state that also has a decay intensity in its
			// first decay record, so the method stops here with the warning. Datasets without such
			// a record throw and fall through silently.
			Level gs = ens.firstLevel();
			if (gs.EF() == 0){
				Decay decay = ens.levelAt(0).DecaysV().get(0);
				if (tiToMS.x() == 100 && (!decay.RIS().isEmpty() || !decay.ITS().isEmpty())){
					report = report + " *Warning*: sum of g+ce feedings to g.s.=100% is assumed but IB(g.s.) is non-zero!\n";
					report = report + "            Please set a percentage for normalizing the sum of g+ce feedings.\n";
					return report;
				}
			}
		} catch (Exception e){
			// do nothing
		}
		
		// Every gamma goes to the per-gamma table, but only unsuppressed ones whose final level
		// has no gammas join the normalization. Adjusted intensities replace the input ones on
		// their branch. A gamma whose lookups throw is skipped.
		for (int i=0;i<ens.nLevels();i++){
			LevelWrapGTOL levWrap = ensWrap.levelWrapAt(i);
			Level lev = levWrap.getLevel();
			for (int j=0;j<lev.nGammas();j++){
				GammaWrapGTOL gamWrap = levWrap.realGammaWrapsV().get(j);
				Gamma gam = gamWrap.getGamma();
				allGamWrapsV.add(gamWrap);
				
				try {
					boolean isFLMetaStable = false;
					Level fLev = ens.levelAt(gam.FLI());
					if (fLev.nGammas() == 0){
						isFLMetaStable = true;
					}
					
					if (isFLMetaStable && !isSuppressGamma(gam) ){
						calc.addBranch(gam);
						normGamWrapsV.add(gamWrap);
						GammaBranch gb = calc.branchsV().lastElement();
						if (gamWrap.adjustedDRIS().length() > 0){
							gb.setIntensity(gamWrap.adjustedRI(), gamWrap.adjustedDRI());
						}
						if (gamWrap.adjustedDTIS().length() > 0){
							gb.setTotalIntensity(gamWrap.adjustedTI(), gamWrap.adjustedDTI());
						}
					}
				} catch (Exception e){
					
				}
			}
		}
		// Branchings come from RI here. sumTI is the summed total intensity of the chosen gammas,
		// with upper and lower uncertainties.
		calc.calculateBranchingsFromRI(false);
		XDX2SDS sumTI = new XDX2SDS(calc.sumTI(), calc.dsumTIU_ep(), calc.dsumTIL_ep(), GLSCControl.errorLimit);
		
		String RIS = "";
		String DRIS = "";
		String TIS = "";
		String DTIS = "";
		String CCS = "";
		String DCCS = "";
		
		// Columns widen with entryLen beyond 12. At 12 the offset is 0 and the row format is "%10s
		// %2s %10s %8s %3s%8s %2s %8s %3s". At 15 every offset column grows by 3.
		int offset = (entryLen > 12) ? entryLen - 12 : 0;
		String formatStr = "%" + (entryLen-2) + "s %" + (2+offset) + "s %" + (entryLen-2) + "s %" + (entryLen-4) + "s %" + (3+offset) + "s" + 
						"%" + (entryLen-4) + "s %" + (2+offset) + "s %" + (entryLen-4) + "s %" + (3+offset) + "s";
		for (int i=0;i<normGamWrapsV.size();i++){
			GammaWrapGTOL gamWrap = normGamWrapsV.get(i);
			Gamma gam = gamWrap.getGamma();
			Level lev = ens.levelAt(gam.ILI());
			GammaBranch gb = calc.branchAt(i);
			
			String markRI = " ";
			String markTI = " ";
			RIS = gam.RIS();
			DRIS = gam.DRIS();
			if (gamWrap.adjustedDRIS().length() > 0){
				RIS = gamWrap.adjustedRIS();
				DRIS = gamWrap.adjustedDRIS();
				markRI = "*";
			}
			TIS = gam.TIS();
			DTIS = gam.DTIS();
			if (gamWrap.adjustedDTIS().length() > 0){
				TIS = gamWrap.adjustedTIS();
				DTIS = gamWrap.adjustedDTIS();
				markTI = "*";
			}
			
			// TI is taken as given only when RI has a non-numeric uncertainty and TI a numeric
			// one. Otherwise a positive calculated RI is turned into TI = RI*(1+ICC), e.g. RI 10
			// with ICC 0.25 gives 12.5.
			boolean useTI = false;
			if (!Str.isNumeric(DRIS) && Str.isNumeric(DTIS)){
				useTI = true;
			}
			
			if (gb.ri > 0 && !useTI){
				XDX2SDS temp = new XDX2SDS(gb.ri, gb.dril, GLSCControl.errorLimit);
				SDS2XDX newTI = new SDS2XDX(temp.s(), temp.ds());
				newTI.setErrorLimit(GLSCControl.errorLimit);
				newTI = newTI.multiply((float)gb.cc+1, (float)gb.dccl);
				TIS = newTI.s();
				DTIS = newTI.ds();
			}
			
			XDX2SDS temp = new XDX2SDS(gb.cc, gb.dccl, GLSCControl.errorLimit);
			CCS = temp.s();
			DCCS = temp.ds();
			
			gamList += String.format(formatStr+"\n", gam.ES(), gam.DES(), lev.ES(), 
					RIS, DRIS+markRI, 
					CCS, DCCS, 
					TIS, DTIS+markTI);
			
			// A second row shows the input RI and TI in parentheses under any value that was
			// replaced by an adjusted one. The "*" mark on the first row flags that replacement.
			boolean extra = false;
			RIS = "";
			DRIS = "";
			if (markRI.trim().length() > 0){
				RIS = "(" + gam.RIS();
				DRIS = gam.DRIS() + ")";
				extra = true;
			}
			TIS = "";
			DTIS = "";
			if (markTI.trim().length() > 0){
				TIS = "(" + gam.TIS();
				DTIS = gam.DTIS() + ")";
				extra = true;
			}
			if (extra){
				gamList += String.format(formatStr+"\n", 
						"", "", "", 
						RIS, DRIS, 
						"", "", 
						TIS, DTIS);
			}
		}
		
		// Rule width grows 10 characters per extra unit of entryLen: 60 at 12, 80 at 14.
		int totalLen = 10*6 + (entryLen-12)*10;
		if (gamList.length() > 0){
			String header = "";
			formatStr = "%" + (entryLen + 1) + "s %" + (entryLen - 2) + "s %" + (entryLen - 1) + "s %" + (entryLen - 1) 
						+ "s %" + (entryLen - 1) + "s";
			header += "The following gammas are used to deduce the normalization factor NR:\n";
			header += Str.repeat("-", totalLen) + "\n";
			header += String.format(formatStr, "E(gamma)", "E(level)", Str.center(8, "RI"), 
					Str.center(11, "ICC"), Str.center(11, "TI")) + "\n";
			header += String.format(formatStr, Str.repeat("-", entryLen + 1), Str.repeat("-", entryLen - 2), Str.repeat("-", entryLen - 1), 
					Str.repeat("-", entryLen - 1), Str.repeat("-", entryLen - 1)) + "\n";
			gamList = header + gamList;
			gamList += "\n";
			gamList += String.format(formatStr, "", "", "", "Sum of TI=", 
					sumTI.s() + " " + sumTI.ds()) + "\n";
			gamList += Str.repeat("-", totalLen) + "\n";
			gamList += "NOTE: RI and TI values here are actual values used in normalization, with\n";
			gamList += "      adjustments for non-numerical uncertainties in input RI or TI values,\n";
			gamList += "      where applicable.\n";
			gamList += "      * indicates adjusted uncertainty and original one given under.\n";
			gamList += "\n";
		}
			
		report += gamList + "\n";
		report += Str.repeat("+", 72) + "\n";
		report += "Input BR in N record: " + norm.BRS() + " " + norm.DBRS() + "  (=1.0 if not given)" + "\n";
		report += "\n";
		
		String tempS = "";
		if (ensWrap.sumIntensityForNorm() != null){
			tempS = "(from user input)";
		} else {
			tempS = "(from NB in N record, =1.0 (100%) by default)";
		}
		report += "Input %(Ig+ce) to GS: " + tiToMS.S() + " " + tiToMS.DS() + " " + tempS + "\n";
		report += "   Net (Ig+ce) to GS: " + sumTI.S() + " " + sumTI.DS() + "\n";
		report += "\n";
		
		// NR = target / net sum, e.g. 100 / 80 gives 1.25. The input NR is only parsed alongside
		// for the printed comparison.
		SDS2XDX NR = tiToMS.divided(sumTI.xf(), sumTI.dxf());
		NR.setErrorLimit(GLSCControl.errorLimit);
		SDS2XDX inputNR = new SDS2XDX(norm.NRS(), norm.DNRS());
		inputNR.setErrorLimit(GLSCControl.errorLimit);
		
		report += "Input NR in N record: " + norm.NRS() + " " + norm.DNRS() + "\n";
		report += "              New NR: " + NR.S() + " " + NR.DS() + "\n";
		report += "\n";
		
		s = "";
		String line = "";
		// For each gamma, RI stays the input value and TI is RI*(1+ICC). AI is the %IG, AI1 is
		// RI*newNR*BR, and AI2 is RI*inputNR*BR.
		for (int i=0;i<allGamWrapsV.size();i++){
			GammaWrapGTOL gamWrap = allGamWrapsV.get(i);
			Gamma g = gamWrap.getGamma();
			
			String AI1S = "---";
			String DAI1S = "";
			String AI2S = "";
			String DAI2S = "";
			String AIS = "";
			String DAIS = "";
			TIS = "";
			DTIS = "";
			
			RIS = g.RIS();
			DRIS = g.DRIS();
			
			SDS2XDX TI = new SDS2XDX(RIS, DRIS);
			TI.setErrorLimit(GLSCControl.errorLimit);
			
			SDS2XDX AI;
			int index = normGamWrapsV.indexOf(gamWrap);
			
			boolean forceEmptyDRI = false;
			// A normalizing gamma with numeric DRI gets %IG straight from its branching fraction
			// times target and BR. This keeps the uncertainty of NR out of it. AI1 and AI2 are
			// still listed for comparison.
			if (index >= 0 && Str.isNumeric(g.DRIS())){
				GammaBranch gb = calc.branchAt(index);
				
				AI = tiToMS.multiply((float)gb.br(), (float)gb.dbru());
				AI = AI.multiply(BRS, DBRS);
				AI = AI.multiply(0.01f);
				
				if (!g.RIS().isEmpty()){
					SDS2XDX AI1 = NR.multiply(g.RIS(), g.DRIS());
					AI1.setErrorLimit(GLSCControl.errorLimit);
					AI1 = AI1.multiply(BRS, DBRS);
					AI1S = AI1.s();
					DAI1S = AI1.ds();
					
					SDS2XDX AI2 = new SDS2XDX(NRS, DNRS);
					AI2.setErrorLimit(GLSCControl.errorLimit);
					AI2 = AI2.multiply(g.RIS(), g.DRIS());
					AI2 = AI2.multiply(BRS, DBRS);
					AI2S = AI2.s();
					DAI2S = AI2.ds();
				}
				
				TI = TI.multiply((float)gb.cc()+1, (float)gb.dccu());
			} else {
				
				String tempRIS = g.RIS();
				String tempDRIS = g.DRIS();
				
				// A gamma with empty DRI but an adjusted one is computed with a placeholder
				// uncertainty of 1. The numeric uncertainties are blanked again below, so the
				// output keeps the empty input uncertainty.
				if (tempDRIS.trim().isEmpty() && gamWrap.adjustedDRIS().length() > 0){
					tempDRIS = "1";
					TI = new SDS2XDX(tempRIS, tempDRIS);
					TI.setErrorLimit(GLSCControl.errorLimit);
					forceEmptyDRI = true;
				}
				
				AI = NR.multiply(tempRIS, tempDRIS);
				AI = AI.multiply(BRS, DBRS);
				
				SDS2XDX AI2 = new SDS2XDX(NRS, DNRS);
				AI2.setErrorLimit(GLSCControl.errorLimit);
				AI2 = AI2.multiply(tempRIS, tempDRIS);
				AI2 = AI2.multiply(BRS, DBRS);
				AI2S = AI2.s();
				DAI2S = AI2.ds();
				
				// A one-branch calculator exists only to obtain this gamma's conversion
				// coefficient for TI.
				GammaBranchingCalculator tempCalc = new GammaBranchingCalculator();
				tempCalc.setTheoryDCC((float)GLSCControl.theoryDCC);
				tempCalc.setTheoryDCCType(GLSCControl.theoryDCCType);
				tempCalc.addBranch(g);
				GammaBranch gb = tempCalc.branchAt(0);
				TI = TI.multiply((float)gb.cc()+1, (float)gb.dccu());
			}
			TIS = TI.s();
			DTIS = TI.ds();
			
			AIS = AI.s();
			DAIS = AI.ds();
			
			if (forceEmptyDRI){
				if (Str.isNumeric(DAIS)){
					DAIS = "";
				}
				if (Str.isNumeric(DTIS)){
					DTIS = "";
				}
			}
			
			gamWrap.setAI(AIS, DAIS);
			
			// Fixed widths here do not follow entryLen, unlike the table above.
			line = String.format("%10s %2s %8s %2s %8s %2s     %10s %6s  %10s %6s  %10s %6s", 
					g.ES(), g.DES(), 
					RIS, DRIS, 
					TIS, DTIS, 
					AIS, DAIS,
					AI1S, DAI1S,
					AI2S, DAI2S);
			
			s += line + "\n";
		}
		
		if (s.length() > 0){
			String title = "";
			totalLen = 95;
			title += Str.repeat("-", totalLen) + "\n";
			title += String.format("%13s %11s %11s     %17s  %36s", 
					"E(gamma)", "RI   ", "TI   ", 
					"%IG  ", Str.center(36, "%IG from NR")) + "\n";
			title += String.format("%13s %11s %11s     %17s  %17s  %17s",
					"", "", "", "",
					Str.center(17, "   New NR*"), Str.center(17, "Input NR")) + "\n";
			title += Str.repeat("-", totalLen) + "\n";
			
			s = title + s;
			report += s;
			report += Str.repeat("-", totalLen) + "\n";
			
			String note = "";
			note += "      RI listed here are original values from the input file.\n";
			note += "      TI from input or deduced from RI if not given in the input file.\n";
			note += "      * %IG is present only for gammas used in normalization and\n";
			note += "            others are the same as those in %IG column.\n";
			note += "\n";
			String prefix = "NOTE: ";
			// The first six characters of the note are spaces, so swapping them for "NOTE: "
			// labels the first line without shifting the others.
			note = prefix + note.substring(prefix.length());
			report += note + "\n";
		} else {
			// With no gammas at all, the whole report, including the normalization part, collapses
			// to an empty string.
			report = "";
		}
		
		return report;
	}		
	
	/**
	 * Fills calcNR and the shared calculators and sets %IG (AI) and absolute TI (ATI) on every
	 * gamma wrapper, unplaced ones included. It returns a report of the normalizing gammas, the NR
	 * deduction and a per-gamma table. The result is empty when there are no gammas, and a
	 * one-line error when nothing could normalize.
	 */
	public String calculateAbsoluteIG(EnsdfWrapGTOL ensWrap) throws IOException {
		// Deduction needs either the input NR, auto-picking, or at least one selected gamma.
		// Without any of these, nothing is computed and the fields keep their old values.
		if (useInputNR == false && useTiToGSForNorm == false && normGammaWrapsV.size() == 0){
			return "Error: no gamma is selected for normalization";
		}
		
		// Fresh calculators on each call. printLevelFeedingsFromGammas() later reads these same
		// instances, so it reflects the most recent call.
		calcNormByTI = new GammaBranchingCalculator();
		calcNormByRI = new GammaBranchingCalculator();
		calcNormByTI.setTheoryDCC((float)GLSCControl.theoryDCC);
		calcNormByTI.setTheoryDCCType(GLSCControl.theoryDCCType);
		calcNormByRI.setTheoryDCC((float)GLSCControl.theoryDCC);
		calcNormByRI.setTheoryDCCType(GLSCControl.theoryDCCType);
		
		String s = "";
		String report = "";
		String gamList = "";
		
		ENSDF ens = ensWrap.getENSDF();
		Vector<GammaWrapGTOL> allGamWrapsV = new Vector<GammaWrapGTOL>();
		
		
		// Level order, each level's gammas in record order. The per-gamma table later adds the
		// unplaced gammas in front.
		for (int i=0;i<ens.nLevels();i++){
			LevelWrapGTOL levWrap = ensWrap.levelWrapAt(i);
			Level lev = levWrap.getLevel();
			for (int j=0;j<lev.nGammas();j++){
				GammaWrapGTOL gamWrap = levWrap.realGammaWrapsV().get(j);
				allGamWrapsV.add(gamWrap);
			}
		}
		
		Normal norm = ens.norm();
		String NRBRS = norm.NRBRS();
		String DNRBRS = norm.DNRBRS();
		String NTBRS = norm.NTBRS();
		String DNTBRS = norm.DNTBRS();
		String BRS = norm.BRS();
		String DBRS = norm.DBRS();
		String NRS = norm.NRS();
		String DNRS = norm.DNRS();
		// An empty uncertainty on a factor flagged as unity becomes "0", so the factor enters
		// every product below as exact.
		if (DNRBRS.isEmpty() && norm.isGRenUnity()){
			DNRBRS = "0";
		}
		if (DNTBRS.isEmpty() && norm.isTIRenUnity()){
			DNTBRS = "0";
		}
		if (DBRS.isEmpty() && norm.isBRUnity()){
			DBRS = "0";
		}
		if (DNRS.isEmpty() && norm.isNRUnity()){
			DNRS = "0";
		}
		
		String RIS = "";
		String DRIS = "";
		String TIS = "";
		String DTIS = "";
		String CCS = "";
		String DCCS = "";
		
		int totalLen = 10 * 6;
		
		// Cleared first so that a failure before assignment leaves no stale NR to be stored by
		// process().
		calcNR = null;
		SDS2XDX inputNR = new SDS2XDX(NRS, DNRS);
		inputNR.setErrorLimit(GLSCControl.errorLimit);
		
		if (!useInputNR){
			
			//---------- Set sumIntensityNorm if needed
			boolean isNormSumFromUserInput = true;
			// A target flagged by isBMRenUnity() is exactly 100. Otherwise it is NB*100, with NB's
			// uncertainty forced to 0 when NB is flagged as unity, e.g. NB 0.95 gives 95.
			if (sumIntensityNorm == null){
				String s1 = ens.norm().NBS();
				String ds1 = ens.norm().DNBS();
				if (ens.norm().isNBUnity()){
					ds1 = "0";
				}
				
				if (ens.norm().isBMRenUnity()){
					sumIntensityNorm = new SDS2XDX("100.0","0");
					sumIntensityNorm.setErrorLimit(GLSCControl.errorLimit);
				} else {
					sumIntensityNorm = new SDS2XDX(s1, ds1);
					sumIntensityNorm.setErrorLimit(GLSCControl.errorLimit);
					sumIntensityNorm = sumIntensityNorm.multiply(100f);
				}
				isNormSumFromUserInput = false;
			}
			
			// Cascade mode overwrites any target, including a user one, with 100 per selected
			// gamma.
			if (isCascadeNormGammas){
				sumIntensityNorm = new SDS2XDX("100.0","0");
				sumIntensityNorm.setErrorLimit(GLSCControl.errorLimit);
				sumIntensityNorm = sumIntensityNorm.multiply(normGammaWrapsV.size());
			}
			
			if (useTiToGSForNorm){ 				
				// Auto-pick only when nothing was selected. A gamma qualifies if it is not
				// suppressed itself and its final level has no gammas or only suppressed ones. The
				// picks are added to the shared list.
				if (normGammaWrapsV.size() == 0){
					// --add gammas feeding levels with no gammas out, or only suppressed ones
					for (GammaWrapGTOL gamWrap : allGamWrapsV){
						Gamma gam = gamWrap.getGamma();
						Level fLev = ens.levelAt(gam.FLI());
						
						if (isSuppressGamma(gam)){
							continue;
						}
						
						if (fLev.nGammas() == 0){
							normGammaWrapsV.add(gamWrap);
						} else {
							boolean isAllSuppressed = true;
							for (Gamma g : fLev.GammasV()){
								if (!isSuppressGamma(g)){
									isAllSuppressed = false;
									break;
								}
							}
							if (isAllSuppressed){
								normGammaWrapsV.add(gamWrap);
							}
						}
					}
				}
				
				// check if sum(ig+ce)=100% is assumed by default while still g.s./m.s. feeding from parent (EC)
				try {
					// Only an exact 100% target is checked. If any normalizing gamma ends on a
					// level whose first decay record has RI or IT, the target cannot hold, so a
					// warning is added, but the calculation goes on.
					if (sumIntensityNorm.x() == 100){
						boolean hasGammaToGSOnly = true;
						boolean hasGS = false;
						String FLS = "";
						boolean hasDecayToMS = false;
						for (GammaWrapGTOL gamWrap : normGammaWrapsV){
							Gamma gam = gamWrap.getGamma();
							Level fLev = ens.levelAt(gam.FLI());
							// EF 0 counts as ground state and any positive EF as an isomer. The
							// label lists "g.s.", "meta-stable" or both from all normalizing
							// gammas, not only the ones with decay feeding.
							if (fLev.EF() == 0){ //g.s.
								hasGS = true;
							} else if (fLev.EF() > 0){ // isomers
								hasGammaToGSOnly = false;
							}
							
							if (fLev.DecaysV().size() > 0){
								Decay decay = fLev.DecaysV().get(0);	
								if (!decay.RIS().isEmpty() || !decay.ITS().isEmpty()){
									hasDecayToMS = true;
								}
							}
						}
						if (hasDecayToMS){
							if (hasGS){
								FLS += "g.s.";
							}
							if (hasGammaToGSOnly == false){
								if (FLS.isEmpty()){
									FLS = "meta-stable";
								} else {
									FLS += "+meta-stable";
								}
							}
							
							report += " *Warning*: sum of g+ce feedings to " + FLS + "=100%"
								+ " (no decay feeding) is assumed by default" + "\n";
							report += "                but decay feeding to " + FLS + " is non-zero!" + "\n";
							report += "            Please set a percentage<100 for normalizing the sum of g+ce feedings" 
									+ "\n";
							report += "                or use other normalization options" + "\n";
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
			// Each normalizing gamma becomes one branch in both calculators at the same index.
			// This lets the per-gamma loop find its branch by the gamma's position in
			// normGammaWrapsV.
			boolean useTIForBranching = false;
			for (GammaWrapGTOL gamWrap : normGammaWrapsV){
				Gamma gam = gamWrap.getGamma();
				
				calcNormByTI.addBranch(gam);
				calcNormByRI.addBranch(gam);
				
				GammaBranch gb = calcNormByTI.branchsV().lastElement();
				GammaBranch gbByRI = calcNormByRI.branchsV().lastElement();
				// Zero conversion in the RI calculator makes its total-intensity results equal its
				// photon intensities. The RI-only normalization reads branch fractions from it.
				gbByRI.setConversionCoeff(0, 0);
				if (gamWrap.adjustedDRIS().length() > 0){
					gb.setIntensity(gamWrap.adjustedRI(), gamWrap.adjustedDRI());
					gbByRI.setIntensity(gamWrap.adjustedRI(), gamWrap.adjustedDRI());
				}
				if (gamWrap.adjustedDTIS().length() > 0){
					gb.setTotalIntensity(gamWrap.adjustedTI(), gamWrap.adjustedDTI());
					gbByRI.setTotalIntensity(gamWrap.adjustedTI(), gamWrap.adjustedDTI());
				}
				
				// One gamma with a numeric TI and a numeric or empty DTI is enough to switch the
				// TI calculator to TI-based branching for all.
				if (Str.isNumeric(gam.TIS()) && (Str.isNumeric(gam.DTIS()) || gam.DTIS().isEmpty())){
					useTIForBranching = true;
				}
			}
			
			if (useTIForBranching){
				calcNormByTI.calculateBranchingsFromTI(false);
			} else {
				calcNormByTI.calculateBranchingsFromRI(false); 
			}
			
			calcNormByRI.calculateBranchingsFromRI(false); 
			
			// Both sums are read from the TI calculator. sumTI is used when sumForTI is set, and
			// sumRI otherwise.
			XDX2SDS sumTI = new XDX2SDS(calcNormByTI.sumTI(), calcNormByTI.dsumTIU_ep(), calcNormByTI.dsumTIL_ep(), GLSCControl.errorLimit);
			XDX2SDS sumRI = new XDX2SDS(calcNormByTI.sumRI(), calcNormByTI.dsumRIU_ep(), calcNormByTI.dsumRIL_ep(), GLSCControl.errorLimit);
			
			for (int i=0;i<normGammaWrapsV.size();i++){
				GammaWrapGTOL gamWrap = normGammaWrapsV.get(i);
				Gamma gam = gamWrap.getGamma();
				
				Level lev = ens.levelAt(gam.ILI());
				GammaBranch gb = calcNormByTI.branchAt(i);
				
				String markRI = " ";
				String markTI = " ";
				RIS = gam.RIS();
				DRIS = gam.DRIS();
				if (gamWrap.adjustedDRIS().length() > 0){
					RIS = gamWrap.adjustedRIS();
					DRIS = gamWrap.adjustedDRIS();
					markRI = "*";
				}
				TIS = gam.TIS();
				DTIS = gam.DTIS();
				if (gamWrap.adjustedDTIS().length() > 0){
					TIS = gamWrap.adjustedTIS();
					DTIS = gamWrap.adjustedDTIS();
					markTI = "*";
				}
				
				// If the branch has RI but no TI, or TI has a non-numeric uncertainty while RI's
				// is numeric, the listed TI is RI*(1+ICC). In the mirrored case RI is TI/(1+ICC),
				// e.g. TI 12.5 with ICC 0.25 gives RI 10.
				if ( gb.ri > 0 && (gb.ti <= 0 || (!Str.isNumeric(DTIS) && Str.isNumeric(DRIS)) ) ){
					XDX2SDS temp = new XDX2SDS(gb.ri, gb.dril, GLSCControl.errorLimit);
					SDS2XDX newTI = new SDS2XDX(temp.s(), temp.ds());
					newTI.setErrorLimit(GLSCControl.errorLimit);
					newTI = newTI.multiply((float)gb.cc+1, (float)gb.dccl);
					TIS = newTI.s();
					DTIS = newTI.ds();
				} else if (gb.ti > 0 && (gb.ri <= 0 || (!Str.isNumeric(DRIS) && Str.isNumeric(DTIS)) )) {
					XDX2SDS temp = new XDX2SDS(gb.ti, gb.dtil, GLSCControl.errorLimit);
					SDS2XDX newRI = new SDS2XDX(temp.s(), temp.ds());
					newRI.setErrorLimit(GLSCControl.errorLimit);
					newRI = newRI.divided((float)gb.cc+1, (float)gb.dccl);
					RIS = newRI.s();
					DRIS = newRI.ds();
				}
				
				XDX2SDS temp = new XDX2SDS(gb.cc, gb.dccl, GLSCControl.errorLimit);
				CCS = temp.s();
				DCCS = temp.ds();
				
				
				// At entryLen 12 the row format is "%10s %2s %10s %8s %3s%8s %2s %8s %7s". The
				// wider last field leaves room for a TI uncertainty plus its "*" mark.
				int offset = (entryLen > 12) ? entryLen - 12 : 0;
				String formatStr = "%" + (entryLen-2) + "s %" + (2+offset) + "s %" + (entryLen-2) + "s %" + (entryLen-4) + "s %" + (3+offset) + "s" + 
						"%" + (entryLen-4) + "s %" + (2+offset) + "s %" + (entryLen-4) + "s %" + (7+offset) + "s";
				gamList += String.format(formatStr+"\n", gam.ES(), gam.DES(), lev.ES(), 
						RIS, DRIS+markRI, 
						CCS, DCCS, 
						TIS, DTIS+markTI);
				
				// Under an adjusted value, a second row repeats the input RI or TI in parentheses.
				boolean extra = false;
				RIS = "";
				DRIS = "";
				if (markRI.trim().length() > 0){
					RIS = "(" + gam.RIS();
					DRIS = gam.DRIS() + ")";
					extra = true;
				}
				TIS = "";
				DTIS = "";
				if (markTI.trim().length() > 0){
					TIS = "(" + gam.TIS();
					DTIS = gam.DTIS() + ")";
					extra = true;
				}
				if (extra){
					gamList += String.format(formatStr+"\n", 
							"", "", "", 
							RIS, DRIS, 
							"", "", 
							TIS, DTIS);
				}
			}
			
			if (gamList.length() > 0){
				String header = "";
				String formatStr = "%" + (entryLen + 1) + "s %" + (entryLen - 2) + "s %" + (entryLen + 0) + "s %" + (entryLen - 1) + "s %" + (entryLen + 4) + "s";
				// 66 characters at entryLen 12, growing 10 per extra unit.
				totalLen = 10*6 + 6 + (entryLen-12)*10;
				header += "The following gammas are used to deduce the normalization factor NR:\n";
				header += Str.repeat("-", totalLen) + "\n";
				header += String.format(formatStr, "E(gamma)", "E(level)", Str.center(8, "RI"), 
						Str.center(11, "ICC"), Str.center(16, "TI")) + "\n";
				header += String.format(formatStr, Str.repeat("-", entryLen + 1), Str.repeat("-", entryLen - 2), Str.repeat("-", entryLen + 0), 
						Str.repeat("-", entryLen - 1), Str.repeat("-", entryLen + 4)) + "\n";
				gamList = header + gamList;
				gamList += "\n";
				gamList += String.format(formatStr, "", "", "", "Sum of RI=", 
						sumRI.s() + " " + sumRI.ds()) + "\n";
				gamList += String.format(formatStr, "", "", "", "Sum of TI=", 
						sumTI.s() + " " + sumTI.ds()) + "\n";
				gamList += Str.repeat("-", totalLen) + "\n";
				gamList += "NOTE: RI and TI values here are actual values used in normalization, with\n";
				gamList += "      adjustments for non-numerical uncertainties in input RI or TI values,\n";
				gamList += "      where applicable.\n";
				gamList += "      * indicates adjusted uncertainty and original one given under.\n";
				gamList += "\n";
			}
				
			report += gamList + "\n";
			report += Str.repeat("+", 72) + "\n";
			report += "Input BR in N record: " + norm.BRS() + " " + norm.DBRS() + "  (=1.0 if not given)" + "\n";
			report += "\n";
			
			// The source of the target is named only outside cascade mode, because cascade mode
			// always replaces it.
			String tempS = "";
			if (!isCascadeNormGammas){
				if (isNormSumFromUserInput){
					tempS = "(from user input)";
				} else {
					tempS = "(from NB in N record, =1.0 (100%) by default)";
				}
			}
			
			String tempS0 = "";
			if (useTiToGSForNorm){
				tempS0 = " to GS";
			} else if (isCascadeNormGammas){
				tempS0 = " for selected cascade gammas";
			} else {
				tempS0 = " for selected gammas";
			}
			
			if (sumForTI){
				report += "Input %(Ig+ce)" + tempS0 + ": " + sumIntensityNorm.S() + " " + sumIntensityNorm.DS() + " " + tempS + "\n";
				report += "   Net (Ig+ce)" + tempS0 + ": " + sumTI.S() + " " + sumTI.DS() + "\n";
				report += "\n";
				// NR = target / net sum of the normalizing gammas, e.g. target 100 and TI sum 80
				// give 1.25.
				calcNR = sumIntensityNorm.divided(sumTI.xf(), sumTI.dxf());
			} else {
				report += "Input %Ig" + tempS0 + ": " + sumIntensityNorm.S() + " " + sumIntensityNorm.DS() + " " + tempS + "\n";
				report += "   Net Ig" + tempS0 + ": " + sumRI.S() + " " + sumRI.DS() + "\n";
				report += "\n";
				calcNR = sumIntensityNorm.divided(sumRI.xf(), sumRI.dxf());
			}
			
			// Dividing by BR here instead of multiplying %IG by it later gives the same absolute
			// scale, e.g. NR 1.25 with BR 0.5 becomes 2.5.
			if (!sumForCurrentBranch){
				// /BR
				calcNR = calcNR.divided(BRS, DBRS);
			}
			
			calcNR.setErrorLimit(GLSCControl.errorLimit);
			
			// The NR is rendered again with an error limit of 99. That form is shown in
			// parentheses when its value or either uncertainty string differs from the main
			// rendering, and nothing is shown otherwise.
			XDX2SDS tempNR = new XDX2SDS(calcNR.x(), calcNR.dxu(), calcNR.dxl(), 99);
			String s1 = tempNR.s() + " " + tempNR.ds();
			s1 = s1.trim();
			if (s1.length() > 0){
				if (!tempNR.s().equals(calcNR.s()) || !tempNR.dsu().equals(calcNR.dsu()) || !tempNR.dsl().equals(calcNR.dsl())){
					s1 = "(" + s1 + ")";
				} else {
					s1 = "";
				}
			}
			
			// When an NRBR value is present, the report says so. The report text states that NRBR
			// rather than NR then scales the absolute intensities.
			if (norm.NRBRD() > 0){
				report += "*Input NRBR instead of NR is used to calculate absolute intensities*" + "\n\n";
				report += "Input NRBR in PN record: " + norm.NRBRS() + " " + norm.DNRBRS() + "\n";
			} 
			report += "Input NR in N record: " + norm.NRS() + " " + norm.DNRS() + "\n";
			report += "              New NR: " + calcNR.S() + " " + calcNR.DS() + " " + s1 + "\n";
			report += "\n";
		} else {
			// Input-NR mode: no deduction and no normalizing table. calcNR is the N-record NR
			// itself, and %IG below comes from NRBR when present, else from NR*BR.
			if (norm.NRBRD() > 0){
				report += "*Input NRBR instead of NR is used to calculate absolute intensities*" + "\n\n";
				report += "Input NRBR in PN record: " + norm.NRBRS() + " " + norm.DNRBRS() + "\n";
			} else if (norm.NRD() > 0){
				report += "*Input NR is used to calculate absolute intensities*" + "\n\n";
				report += "Input NR in N record: " + norm.NRS() + " " + norm.DNRS() + "\n";
			}
			report += "Input BR in N record: " + norm.BRS() + " " + norm.DBRS() + "  (=1.0 if not given)" + "\n";
			report += "\n";	
			
			calcNR = inputNR;
		}
		
		
			
		s = "";
		String line = "";
		
		// Unplaced gammas are listed first and also receive %IG. They are never in
		// normGammaWrapsV, so they always take the formula path.
		allGamWrapsV.addAll(0, ensWrap.unpGammaWrapsV());
		
		for (int i=0;i<allGamWrapsV.size();i++){
			GammaWrapGTOL gamWrap = allGamWrapsV.get(i);
			Gamma g = gamWrap.getGamma();
			
			String AI1S = "---";
			String DAI1S = "";
			String AI2S = "";
			String DAI2S = "";
			String AIS = "";
			String DAIS = "";
			String ATIS = "";
			String DATIS = "";
			TIS = "";
			DTIS = "";
			
			RIS = g.RIS();
			DRIS = g.DRIS();
			
			// RI here is the raw input pair. TI below is built from it unless the gamma's own TI
			// record is used.
			SDS2XDX RI = new SDS2XDX(RIS, DRIS);
			RI.setErrorLimit(GLSCControl.errorLimit);
			SDS2XDX TI;
			SDS2XDX AI;
			SDS2XDX ATI = null;
			
			// Position in normGammaWrapsV, which is also the branch index in both calculators, or
			// -1 for a gamma outside the normalization.
			int index = normGammaWrapsV.indexOf(gamWrap);
			
			boolean forceEmptyDRI = false;
			if (index >= 0 && !useInputNR){
				GammaBranch gb = calcNormByTI.branchAt(index);
				
				float br = (float)gb.br();
				float dbr = (float)gb.dbru();
				
				// A normalizing gamma with empty DRI, a non-empty adjusted DRI and RI not exactly
				// 100 gets its numeric output uncertainties blanked at the end.
				if (DRIS.isEmpty() && gamWrap.adjustedDRIS().length() > 0 && g.RID() != 100.0){
					forceEmptyDRI = true;
				}
				
				// RI-only normalization: the branch fraction comes from the RI calculator. TI is
				// %IG*(1+ICC), with a negative ICC uncertainty treated as 0.
				if (!sumForTI){
					GammaBranch gbByRI = calcNormByRI.branchAt(index);
					
					br = (float)gbByRI.br();
					dbr = (float)gbByRI.dbru();
					
					float cc = (float)gb.cc();
					float dcc = (float)gb.dccu();
					if (dcc < 0){ // no uncertainty given
						dcc = 0f;
					}
					
					// use input RI with the new NR if the adjusted RI differs from it by more than 5%
					boolean useUserInputIntenstiy = (gamWrap.adjustedRIS().length() > 0) & (g.RID() > 0) & (Math.abs(gamWrap.adjustedRI() - g.RID()) > g.RID()*0.05);
					if (useUserInputIntenstiy){
						AI = calcNR.multiply(g.RIS(), g.DRIS()).multiply(100.0);
					} else {
						AI = sumIntensityNorm.multiply(br, dbr);
					}
					ATI = AI.multiply(cc+1.0, dcc);
				} else {
					// TI-based normalization: %IG uses the photon branch fraction and absolute TI
					// uses the total branch fraction, both scaled by the target.
					float tbr = (float)gb.tbr();
					float dtbr = (float)gb.dtbru();
					
					boolean useUserInputIntenstiy = (gamWrap.adjustedRIS().length() > 0) & (g.RID() > 0) & (Math.abs(gamWrap.adjustedRI() - g.RID()) > g.RID()*0.05);
					
					if (useUserInputIntenstiy){
						AI = calcNR.multiply(g.RIS(), g.DRIS()).multiply(100.0);
					} else {
						AI = sumIntensityNorm.multiply(br, dbr);
					}
					ATI = sumIntensityNorm.multiply(tbr, dtbr);
				}
				
				// BR is applied here only when it was not already folded into NR, matching the
				// division made during the NR deduction.
				if (sumForCurrentBranch){
					AI = AI.multiply(BRS, DBRS);
					ATI = ATI.multiply(BRS, DBRS);
				}
				// The target is in percent, so 0.01 converts these products back to the scale of
				// the other %IG values.
				AI = AI.multiply(0.01f);
				ATI = ATI.multiply(0.01f);
				
				// AI1 always multiplies by BR, even when NR already contains it. AI2 uses the
				// input NRBR alone, or the input NR times BR.
				if (!g.RIS().isEmpty()){
					
					SDS2XDX AI1 = calcNR.multiply(g.RIS(), g.DRIS());
					AI1.setErrorLimit(GLSCControl.errorLimit);
					AI1 = AI1.multiply(BRS, DBRS);
					AI1S = AI1.s();
					DAI1S = AI1.ds();
					
					SDS2XDX AI2;
					if (norm.NRBRD() > 0){
						AI2 = new SDS2XDX(NRBRS, DNRBRS);
						AI2.setErrorLimit(GLSCControl.errorLimit);
						AI2 = AI2.multiply(g.RIS(), g.DRIS());
					} else {
						AI2 = new SDS2XDX(NRS, DNRS);
						AI2.setErrorLimit(GLSCControl.errorLimit);
						AI2 = AI2.multiply(g.RIS(), g.DRIS());
						AI2 = AI2.multiply(BRS, DBRS);
					}
					AI2S = AI2.s();
					DAI2S = AI2.ds();
				} else {
					// Without an input RI, %IG is built from the empty input pair rather than from
					// the branch.
					AI = new SDS2XDX(g.RIS(), g.DRIS());
				}
				
				// Whether the listed TI is the gamma's own TI record or RI*(1+ICC) is decided by
				// GammaBranchingCalculator.useTIRecord() for the current sumForTI.
				if (!useTIRecord(g)){
					TI = RI.multiply((float)gb.cc()+1, (float)gb.dccu());
				} else {
					TI = new SDS2XDX(g.TIS(), g.DTIS());
					TI.setErrorLimit(GLSCControl.errorLimit);
				}
			} else {
				String tempRIS = g.RIS();
				String tempDRIS = g.DRIS();
				
				// A gamma outside the normalization gets the same blanking of numeric
				// uncertainties when its DRI is empty but adjusted and RI is not exactly 100. RI
				// is rebuilt from the same strings.
				if (tempDRIS.trim().isEmpty() && gamWrap.adjustedDRIS().length() > 0 && g.RID() != 100.0){
					RI = new SDS2XDX(tempRIS, tempDRIS);
					RI.setErrorLimit(GLSCControl.errorLimit);
					forceEmptyDRI = true;
				}
				
				// Input-NR mode with an NRBR present: %IG = NRBR*RI with no BR. A gamma with TI
				// but no RI gets absolute TI from NTBR if given, else NRBR. Adjusted %IG and
				// absolute TI are set only in that TI-only case.
				if (useInputNR && norm.NRBRD() > 0){
					AI = new SDS2XDX(NRBRS, DNRBRS);
					AI.setErrorLimit(GLSCControl.errorLimit);
					
					SDS2XDX temp = null;
					if (!g.TIS().isEmpty() && !g.DTIS().isEmpty() && g.RIS().isEmpty()){
						if (norm.NTBRD() > 0){
							temp = new SDS2XDX(NTBRS, DNTBRS);
						} else {
							temp = new SDS2XDX(NRBRS, DNRBRS);
						}
						temp.setErrorLimit(GLSCControl.errorLimit);
						ATI = temp.multiply(g.TIS(), g.DTIS());
					}
					
					if (!g.RIS().isEmpty()){
						AI = AI.multiply(g.RIS(), g.DRIS());
					} else {
						AI = new SDS2XDX(g.RIS(), g.DRIS());
					}
					
					if (gamWrap.adjustedDRIS().length() > 0 && temp != null){
						SDS2XDX adjustedAI = temp.multiply(gamWrap.adjustedRIS(), gamWrap.adjustedDRIS());
						gamWrap.setAdjustedAI(adjustedAI.s(), adjustedAI.ds());
					}
					
					if (gamWrap.adjustedDTIS().length() > 0 && temp != null){
						SDS2XDX adjustedATI = temp.multiply(gamWrap.adjustedTIS(), gamWrap.adjustedDTIS());
						gamWrap.setAdjustedATI(adjustedATI.s(), adjustedATI.ds());
					}
				} else {
					// All other cases scale by calcNR and BR. An empty RI keeps the empty pair as
					// %IG.
					if (!tempRIS.isEmpty()){
						AI = calcNR.multiply(tempRIS, tempDRIS);
						AI = AI.multiply(BRS, DBRS);
					} else {
						AI = new SDS2XDX(tempRIS, tempDRIS);
					}
					
					// A gamma given only by TI, with its uncertainty, gets absolute TI = NR*TI
					// without BR. For other gammas ATI stays null here and is filled from %IG
					// further down.
					if (!g.TIS().isEmpty() && !g.DTIS().isEmpty() && g.RIS().isEmpty()){
						ATI = calcNR.multiply(g.TIS(), g.DTIS());
					}
					
					// Adjusted intensities are scaled the same way as the input ones. The feeding
					// table later prefers these adjusted absolute values when they exist.
					if (gamWrap.adjustedDRIS().length() > 0){
						SDS2XDX adjustedAI = calcNR.multiply(gamWrap.adjustedRIS(), gamWrap.adjustedDRIS());
						adjustedAI = adjustedAI.multiply(BRS, DBRS);
						gamWrap.setAdjustedAI(adjustedAI.s(), adjustedAI.ds());
					}
					
					if (gamWrap.adjustedDTIS().length() > 0){
						SDS2XDX adjustedATI = calcNR.multiply(gamWrap.adjustedTIS(), gamWrap.adjustedDTIS());
						adjustedATI = adjustedATI.multiply(BRS, DBRS);
						gamWrap.setAdjustedATI(adjustedATI.s(), adjustedATI.ds());
					}
				}
				
				
				// The input-factor column: NRBR*RI, or NR*RI*BR without NRBR. An empty RI leaves
				// the empty input pair.
				SDS2XDX AI2;
				if (norm.NRBRD() > 0){
					AI2 = new SDS2XDX(NRBRS, DNRBRS);
					AI2.setErrorLimit(GLSCControl.errorLimit);
					if (tempRIS.isEmpty()){
						AI2 = new SDS2XDX(tempRIS, tempDRIS);
					} else {
						AI2 = AI2.multiply(tempRIS, tempDRIS);
					}
				} else {
					AI2 = new SDS2XDX(NRS, DNRS);
					AI2.setErrorLimit(GLSCControl.errorLimit);
					if (tempRIS.isEmpty()){
						AI2 = new SDS2XDX(tempRIS, tempDRIS);
					} else {
						AI2 = AI2.multiply(tempRIS, tempDRIS);
						AI2 = AI2.multiply(BRS, DBRS);
					}
				}
				
				AI2S = AI2.s();
				DAI2S = AI2.ds();
				
				
				GammaBranchingCalculator tempCalc = new GammaBranchingCalculator();
				tempCalc.setTheoryDCC((float)GLSCControl.theoryDCC);
				tempCalc.setTheoryDCCType(GLSCControl.theoryDCCType);
				tempCalc.addBranch(g);
				GammaBranch gb = tempCalc.branchAt(0);
				
				float cc = (float)gb.cc();
				float dcc = (float)gb.dccu();
				
				if (!useTIRecord(g)){
					TI = RI.multiply((float)gb.cc()+1, (float)gb.dccu());
				} else {
					TI = new SDS2XDX(g.TIS(), g.DTIS());
					TI.setErrorLimit(GLSCControl.errorLimit);
				}
				
				// Any gamma still without an absolute TI gets %IG*(1+ICC), with the conversion
				// coefficient from the one-branch calculator.
				if (ATI == null){
					ATI = AI.multiply(cc+1, dcc);
				}
			}
			
			TIS = TI.s();
			DTIS = TI.ds();
			AIS = AI.s();
			DAIS = AI.ds();
			ATIS = ATI.s();
			DATIS = ATI.ds();
			
			// A non-numeric input uncertainty, such as a limit, replaces the computed one, so
			// limits survive into %IG. It goes to the TI column too when there is no TI, and a
			// non-numeric DTI overrides the TI column.
			if (!Str.isNumeric(g.DRIS()) && !g.DRIS().isEmpty()){
				DAIS = g.DRIS();
				if (g.TIS().isEmpty()){
					DATIS = g.DRIS();
				}
			}
			
			if (!Str.isNumeric(g.DTIS()) && !g.DTIS().isEmpty()){
				DATIS = g.DTIS();
			}
			
			if (forceEmptyDRI){
				if (Str.isNumeric(DAIS)){
					DAIS = "";
				}
				if (Str.isNumeric(DATIS)){
					DATIS = "";
				}
				if (Str.isNumeric(DTIS)){
					DTIS = "";
				}
			}
			
			// These strings are the values that makeNewENSDFLines() writes as %IG and that the
			// feeding table reads as absolute TI.
			gamWrap.setAI(AIS, DAIS);
			gamWrap.setATI(ATIS, DATIS);
			
			// At entryLen 12 this is "%10s %2s %8s %2s %8s %6s     %10s %6s  %10s %6s  %10s %6s".
			// Every width grows with entryLen beyond 12.
			int offset = (entryLen > 12) ? entryLen - 12 : 0;
			String formatStr = "%" + (entryLen-2) + "s %" + (2+offset) + "s %" + (entryLen-4) + "s %" + (2+offset) + "s %" + (entryLen-4) + "s %" + (6+offset) + "s" + 
						"     %" + (entryLen-2) + "s %" + (6+offset) + "s  %" + (entryLen-2) + "s %" + (6+offset) + "s  %" + (entryLen-2) + "s %" + (6+offset) + "s";
			line = String.format(formatStr, 
					g.ES(), g.DES(), 
					RIS, DRIS, 
					TIS, DTIS, 
					AIS, DAIS,
					AI1S, DAI1S,
					AI2S, DAI2S);
			
			s += line + "\n";
		}
		
		if (s.length() > 0){
			String title = "";
			// 103 characters at entryLen 12, growing 12 per extra unit.
			totalLen = 103 + (entryLen-12)*12;
			title += Str.repeat("-", totalLen) + "\n";
			String formatStr1 = "%" + (entryLen + 1) + "s %" + (entryLen - 1) 
					+ "s %" + (entryLen + 3) + "s     %" + (entryLen + 5) + "s  %" + (2*entryLen + 12) + "s";
			String formatStr2 = "%" + (entryLen + 1) + "s %" + (entryLen - 1) 
					+ "s %" + (entryLen + 3) + "s     %" + (entryLen + 5) + "s  %" + (entryLen + 5) + "s  %" + (entryLen + 5) + "s";
			
			// The last column's heading names the input factor actually used: NRBR when the N
			// record has it, else NR.
			if (norm.NRBRD() > 0){
				if (useInputNR){
					title += String.format(formatStr1, 
							"E(gamma)", "RI   ", "TI   ", 
							"%IG  ", Str.center(36, "  %IG from NRBR")) + "\n";
					title += String.format(formatStr2,
							"", "", "", "",
							Str.center(17, "    New NR*"), Str.center(17, "    Input NRBR")) + "\n";
				} else {
					title += String.format(formatStr1, 
							"E(gamma)", "RI   ", "TI   ", 
							"%IG  ", Str.center(36, "%IG from NR or NRBR")) + "\n";
					title += String.format(formatStr2,
							"", "", "", "",
							Str.center(17, "    New NR*"), Str.center(17, "    Input NRBR")) + "\n";
				}
			} else {
				title += String.format(formatStr1, 
						"E(gamma)", "RI   ", "TI   ", 
						"%IG  ", Str.center(36, "  %IG from NR")) + "\n";
				title += String.format(formatStr2,
						"", "", "", "",
						Str.center(17, "    New NR*"), Str.center(17, "    Input NR")) + "\n";
			}
			title += Str.repeat("-", totalLen) + "\n";
			
			s = title + s;
			report += s;
			report += Str.repeat("-", totalLen) + "\n";
			
			String note = "";
			note += "      RI listed here are original values from the input file.\n";
			note += "      TI from input or deduced from RI if not given in the input file.\n";
			note += "      * %IG is present only for gammas used in normalization and\n";
			note += "            others are the same as those in %IG column.\n";
			note += "\n";
			String prefix = "NOTE: ";
			note = prefix + note.substring(prefix.length());
			report += note + "\n";
		} else {
			report = "";
		}
		
		
		return report;
	}
	
	/**
	 * Passes the current sumForTI so the TI-record choice follows the normalization mode.
	 */
	public boolean useTIRecord(Gamma g){
		return GammaBranchingCalculator.useTIRecord(g, sumForTI);
	}
	
	public String printLevelFeedingsFromGammas(EnsdfWrapGTOL ensWrap){
		return printLevelFeedingsFromGammas(ensWrap, "");
	}
	
	/**
	 * Builds the per-level feeding table: for each level, the TI and RI of unsuppressed gammas
	 * out, in, and net, the calculated net feeding, and the input decay intensity. It records each
	 * level's calculated feeding on its wrapper for makeNewENSDFLines(). Option "ABS" scales the
	 * RI and TI columns by the renormalization factor, and the normalized feeding needs
	 * calculateAbsoluteIG() to have run first.
	 */
	public String printLevelFeedingsFromGammas(EnsdfWrapGTOL ensWrap, String option){
		int PN = ensWrap.PN();
		// Datasets with PN 6 or 7 get no feeding table.
		if (PN == 6 || PN == 7){
			return "";
		}
		
		boolean useBrackets = GLSCControl.isUncInBrackets;
		
		option = option.toUpperCase().trim();
		
		GammaBranchingCalculator calc = new GammaBranchingCalculator();
		calc.setTheoryDCC((float)GLSCControl.theoryDCC);
		calc.setTheoryDCCType(GLSCControl.theoryDCCType);
		Vector<LevelFeeding> levelFeedings = new Vector<LevelFeeding>();
		
		ENSDF ens = ensWrap.getENSDF();
		int n1 = ens.nGamWI() + ens.nGamWTI();
		int n2 = ens.nGamWNonZeroFL() + ens.nGamGS();
		boolean hasDecayFeeding = ens.nBetWI()>0 || ens.nECBPWIB()>0 || ens.nECBPWIE()>0 || ens.nECBPWTI()>0;
		// No table without levels, or when there are no gammas with intensities or no gammas to a
		// final level while the dataset also has no decay-intensity records.
		if (ens.nLevels() <= 0 || (n1<=0 || n2<=0) && !hasDecayFeeding){
			return "";
		}
		
		StringBuilder output = new StringBuilder("");
		
		String s = "";
		
		Normal norm = ens.norm();
		double NRBR = norm.GRenD();
		double DNRBR = norm.DGRenD();
		double NTBR = norm.TIRenD();
		double DNTBR = norm.DTIRenD();
		double NBBR = norm.BMRenD();
		double DNBBR = norm.DBMRenD();
		double BR = norm.BRD();
		double DBR = norm.DBRD();
		
		// A missing NT (negative) falls back to NR.
		double NT = norm.NTD();
		double DNT = norm.DNTD();
		if (NT < 0){
			NT = norm.NRD();
			DNT = norm.DNRD();
		}
		
		String uncS = "";
		
		String NRBRS = norm.NRBRS();
		String DNRBRS = norm.DNRBRS();
		String NTBRS = norm.NTBRS();
		String DNTBRS = norm.DNTBRS();
		String BRS = norm.BRS();
		String DBRS = norm.DBRS();
		String NRS = norm.NRS();
		String DNRS = norm.DNRS();
		String NTS = norm.NTS();
		String DNTS = norm.DNTS();
		if (DNRBRS.isEmpty() && norm.isGRenUnity()){
			DNRBRS = "0";
		}
		if (DNTBRS.isEmpty() && norm.isTIRenUnity()){
			DNTBRS = "0";
		}
		if (DBRS.isEmpty() && norm.isBRUnity()){
			DBRS = "0";
		}
		if (DNRS.isEmpty() && norm.isNRUnity()){
			DNRS = "0";
		}
		if (DNTS.isEmpty() && norm.isNTUnity()){
			DNTS = "0";
		}
		
		// The TI renormalization factor falls back to the RI one when absent. If both are absent,
		// both become exactly 1, so absent factors never scale anything.
		if (NTBR > 0){
			uncS = norm.DTIRenS();
		} else if (NTBR < 0){
			NTBR = NRBR;
			DNTBR = DNRBR;
			
			NTBRS = NRBRS;
			DNTBRS = DNRBRS;
			uncS = norm.DGRenS();
		}
		
		if (NTBR < 0){
			NTBR = 1;
			DNTBR = 0;
			NRBR = 1;
			DNRBR = 0;
		}
		
		// A non-numeric factor uncertainty (e.g. a limit) is reused as the uncertainty of every
		// feeding row, unless it is empty and the factor is absent or about 1. Outside "ABS" and
		// input-NR mode, BR's uncertainty plays that role under the same rule.
		String commonUnc = "";
		boolean useCommonUnc = false;
		if (uncS != null && !uncS.equals("NA")){
			if (Str.isNumeric(uncS)){ // uncS is numeric
			} else {
				if (option.startsWith("ABS") || useInputNR) {
					if (uncS.trim().isEmpty() && (NTBR <= 0 || Math.abs(NTBR - 1) <= 0.0001)){
						// do nothing
					} else {
						useCommonUnc = true;
						commonUnc = uncS;
					}
				} else {
					if (Str.isNumeric(norm.DBRS()) || norm.DBRS().trim().isEmpty() && (BR <= 0 || Math.abs(BR - 1) <= 0.0001)){
						// do nothing
					} else {
						useCommonUnc = true;
						commonUnc = norm.DBRS();
					}
				}
			}
		} else {
			// "NA" or null for the factor uncertainty stops the table with this message.
			return "Normalization using %IG cannot be done due to too many limits in norm factors\n";
		}
		
		boolean useInputNRBR = false;
		if (useInputNR && norm.NRBRD() > 0){
			useInputNRBR = true;
		}
		
		// With an absolute RI scale there is no normalized feeding, and the renormalized net
		// balance is used instead.
		boolean isAbsoluteIG = norm.isGRenUnity();
		
		DecayIntensity intensity = null;
		
		String decayType = ens.decayTypeInDSID();
		// If NB is 1, or within its uncertainty of 1, the input column shows the decay record's
		// own intensity: the alternative IT of an EC/B+ record or RI of others. Otherwise the
		// absolute one is shown. EC/B+ datasets need ECBP decay records for the casts.
		if (NBBR == 1 || Math.abs(NBBR - 1) < DNBBR){
			if (decayType.equals("EC") || decayType.equals("B+") || decayType.equals("EC+B+")){
				intensity = (Decay decay) -> { return new SDS2XDX(((ECBP)decay).altITS(), ((ECBP)decay).altDITS()); };
			} else {
				intensity = (Decay decay) -> { return new SDS2XDX(decay.RIS(), decay.DRIS()); };
			}
		} else {
			if (decayType.equals("EC") || decayType.equals("B+") || decayType.equals("EC+B+")){
				intensity = (Decay decay) -> { return new SDS2XDX(((ECBP)decay).AITS(), ((ECBP)decay).DAITS()); };
			} else {
				intensity = (Decay decay) -> { return new SDS2XDX(decay.AIS(), decay.DAIS()); };
			}
		}
		
		
		// Running sums of the input and calculated feedings for the "Sum of Feedings" row. Only
		// positive values are added.
		SDS2XDX inputSumFeeding = new SDS2XDX("0","0");
		SDS2XDX calcSumFeeding = new SDS2XDX("0","0");
		inputSumFeeding.setErrorLimit(GLSCControl.errorLimit);
		calcSumFeeding.setErrorLimit(GLSCControl.errorLimit);
		
		SDS2XDX levelDecayOutTI = new SDS2XDX("0", "0");
		levelDecayOutTI.setErrorLimit(GLSCControl.errorLimit);
		
		// Row marks: "*" for an IT-corrected outgoing TI, "#" for a feeding whose range reaches
		// zero, and "@" for a negative or negligible feeding. Each mark that appears adds its note
		// line.
		String marker = "*";
		String limitMark = "#";
		String removeMark = "@";
		String markedNote = marker + " after correction: total TI(out)=TI(out)/%IT" + "\n";
		boolean hasMarkedNote = false;
		boolean hasLimitMark = false;
		boolean hasRemoveMark = false;
		// Each row is inserted at the front of the output, so the printed table still starts at
		// the ground state.
		for (int i=ens.nLevels()-1;i>=0;i--){ // loop from the highest level to ground state
			calc.reset();
			LevelWrapGTOL levWrap = ensWrap.levelWrapAt(i);
			Level lev = levWrap.getLevel();
			LevelFeeding levFeeding = new LevelFeeding();
			levelFeedings.add(levFeeding);
			
			XDX factor1 = new XDX(100, 0, 0);
			
			String tempMarker = " ";
			
			// A level that decays partly by IT (0 < IT < 100) has gamBR set to that percentage and
			// gets the "*" mark. LevelFeeding then uses it to correct outgoing TI.
			if (lev.nGammas()>0 && lev.nDecayModes()>0 && lev.hasDecayMode("IT")){
				DecayMode dm = lev.decayMode("IT");
				double br = dm.doubleValue();
				if (br > 0 && br < 100){
					levFeeding.gamBR.setValues(dm.doubleValue(), dm.doubleUncertainty());
					tempMarker = marker;
				}
			}
			
			// A level without gammas has no gamma branch at all.
			if (lev.nGammas() == 0){
				levFeeding.gamBR.x = 0;
			}
			
			boolean useTIForBranching = false;
			boolean hasOutLimit = false; // record if any gamma feeding has limit
			String outLimitOP = "";
			
			double tiOutWithAP = 0;
			double tiInWithAP = 0;
			
			boolean hasCA = false;
			boolean hasSY = false;
			boolean hasAP = false;
			
			// ---out feedings----
			for (int j=0;j<lev.nGammas();j++){
				GammaWrapGTOL gamWrap = levWrap.realGammaWrapsV.get(j);
				Gamma gam = gamWrap.getGamma();
				if (isSuppressGamma(gam)){
					continue;
				}
				levFeeding.outGammasV.add(gamWrap);
				
				calc.addBranch(gam);
				GammaBranch gb = calc.branchsV().lastElement();
				// Adjusted intensities replace the input ones. An input uncertainty starting with
				// "L" marks the level as limited, and that string is kept to print the feeding as
				// a limit.
				if (gamWrap.adjustedDRIS().length() > 0){
					gb.setIntensity(gamWrap.adjustedRI(), gamWrap.adjustedDRI());
					if (gam.DRIS().startsWith("L")){
						hasOutLimit = true;
						outLimitOP = gam.DRIS();
					}
				}
				
				if (gamWrap.adjustedDTIS().length() > 0){
					gb.setTotalIntensity(gamWrap.adjustedTI(), gamWrap.adjustedDTI());
					if (gam.DTIS().startsWith("L")){
						hasOutLimit = true;
						outLimitOP = gam.DTIS();
					}
				}
				
				if (Str.isNumeric(gam.TIS())){
					if (Str.isNumeric(gam.DTIS()) || gam.DTIS().isEmpty()){
						useTIForBranching = true;
						
						// This decides whether the IT correction is already contained in TI.
						// calcTI = RI*(1+CC)*100/IT. For RI 10, CC 0, IT 50, calcTI is 20. TI 20
						// gives f1 = 0, so TI counts as corrected and the mark is cleared. TI 10
						// gives f1 = -1 and f2 = 0, so the correction stays.
						if (levFeeding.gamBR.x > 0 && levFeeding.gamBR.x < 100 && levFeeding.gamBR.dxl > 0){
							if (Str.isNumeric(gam.RIS())){
								double calcTI = gam.RID()*(1+gam.CCF())*100/levFeeding.gamBR.x;
								double f1 =  1 - calcTI/gam.TID();
								double f2 = 1 - calcTI/(gam.TID()*100/levFeeding.gamBR.x);
								SDS2XDX s2x = new SDS2XDX(gam.TIS(), "1");
								// r is the relative precision of TI with an uncertainty of one
								// unit in its last digit, so the agreement tolerance is the larger
								// of 1% and that precision.
								double r = s2x.dx()/s2x.x();
								if ((Math.abs(f1) < Math.max(0.01,r)) || (f2 > Math.abs(f1))){
									levFeeding.gamBR.setValues(100, 0);
									
									tempMarker = " ";
								}
							}
						}
					}
					
					// When the TI and RI renormalization factors differ, the branch TI becomes the
					// absolute TI stored by calculateAbsoluteIG() (adjusted if present) times NT /
					// NR.
					if (NTBR > 0 && NRBR > 0 && NTBR != NRBR){
						SDS2XDX sx = null;
						if (gamWrap.adjustedDATIS().length() > 0){
							sx = new SDS2XDX(gamWrap.adjustedATIS(), gamWrap.adjustedDATIS());
						} else {
							sx = new SDS2XDX(gamWrap.ATIS(), gamWrap.DATIS());
						}
						sx = sx.multiply(NTS, DNTS);
						sx = sx.divided(norm.NRD());
						
						gb.setTotalIntensity(sx.x(), sx.dx());
					}
				}
			}
			if (calc.nBranches() > 0){
				boolean toCalc = false;
				if (useTIForBranching){
					calc.calculateBranchingsFromTI(false);
				} else {
					calc.calculateBranchingsFromRI(false);
				}
				levFeeding.tiOut.setValues(calc.sumTI(), calc.dsumTIU_ep(), calc.dsumTIL_ep());
				levFeeding.riOut.setValues(calc.sumRI(), calc.dsumRIU_ep(), calc.dsumRIL_ep());
				
				// Only branches whose uncertainty is AP, CA or SY are kept: on TI, or on RI when
				// TI is empty. Their summed TI, tiOutWithAP, is compared below with the net
				// uncertainty.
				for (int k=calc.nBranches()-1;k>=0;k--){
					GammaBranch gb = calc.branchAt(k);
					String tis = gb.dtis();
					String ris = gb.dris();
					tis = tis.isEmpty()?" ":tis;
					ris = ris.isEmpty()?" ":ris;
					if (!"AP,CA,SY".contains(tis) && !("AP,CA,SY".contains(ris) && gb.tis().isEmpty())){
						calc.branchsV().remove(gb);
					} else {
						String str = gb.dtis() + " " + gb.dris();
						hasAP = hasAP || str.contains("AP");
						hasCA = hasCA || str.contains("CA");
						hasSY = hasSY || str.contains("SY");
						toCalc = true;
					}
				}
				
				if (toCalc){
					if (useTIForBranching){
						calc.calculateBranchingsFromTI(false);
					} else {
						calc.calculateBranchingsFromRI(false);
					}
					
					tiOutWithAP = calc.sumTI();
				}
			}
			
			// ---in feedings----
			calc.reset();
			useTIForBranching = false;
			// Incoming gammas are the unsuppressed gammas of higher levels whose final level index
			// is this level. Their limits also flag the level.
			for (int j=i+1;j<ens.nLevels();j++){
				LevelWrapGTOL topLevWrap = ensWrap.levelWrapAt(j);
				Level topLev = topLevWrap.getLevel();
				
				for (int k=0;k<topLev.nGammas();k++){
					GammaWrapGTOL gamWrap = topLevWrap.realGammaWrapsV.get(k);
					Gamma gam = gamWrap.getGamma();
					if (isSuppressGamma(gam)){
						continue;
					}
					
					if (gam.FLI() == i){
						levFeeding.inGammasV.add(gamWrap);
						
						calc.addBranch(gam);
						
						GammaBranch gb = calc.branchsV().lastElement();
						if (gamWrap.adjustedDRIS().length() > 0){
							gb.setIntensity(gamWrap.adjustedRI(), gamWrap.adjustedDRI());
							if (gam.DRIS().startsWith("L")){
								hasOutLimit = true;
								outLimitOP = gam.DRIS();
							}
						}
						if (gamWrap.adjustedDTIS().length() > 0){
							gb.setTotalIntensity(gamWrap.adjustedTI(), gamWrap.adjustedDTI());
							if (gam.DTIS().startsWith("L")){
								hasOutLimit = true;
								outLimitOP = gam.DTIS();
							}
						}
						
						if (Str.isNumeric(gam.TIS())){
							if (Str.isNumeric(gam.DTIS()) || gam.DTIS().isEmpty()){
								useTIForBranching = true;
							}
							
							if (NTBR > 0 && NRBR > 0 && NTBR != NRBR){
								SDS2XDX sx = null;
								if (gamWrap.adjustedDATIS().length() > 0){
									sx = new SDS2XDX(gamWrap.adjustedATIS(), gamWrap.adjustedDATIS());
								} else {
									sx = new SDS2XDX(gamWrap.ATIS(), gamWrap.DATIS());
								}
								sx = sx.multiply(NTS, DNTS);
								sx = sx.divided(norm.NRD());
								
								gb.setTotalIntensity(sx.x(), sx.dx());
							}
						}
					}
				}
			}
			
			if (calc.nBranches() > 0){
				boolean toCalc = false;
				if (useTIForBranching){
					calc.calculateBranchingsFromTI(false);
				} else {
					calc.calculateBranchingsFromRI(false);
				}
				levFeeding.tiIn.setValues(calc.sumTI(), calc.dsumTIU_ep(), calc.dsumTIL_ep());
				levFeeding.riIn.setValues(calc.sumRI(), calc.dsumRIU_ep(), calc.dsumRIL_ep());
				for (int k=calc.nBranches()-1;k>=0;k--){
					GammaBranch gb = calc.branchAt(k);
					String tis = gb.dtis();
					String ris = gb.dris();
					tis = tis.isEmpty()?" ":tis;
					ris = ris.isEmpty()?" ":ris;
					if (!"AP,CA,SY".contains(tis) && !("AP,CA,SY".contains(ris) && gb.tis().isEmpty())){
						calc.branchsV().remove(gb);
					} else {
						String str = gb.dtis() + " " + gb.dris();
						hasAP = hasAP || str.contains("AP");
						hasCA = hasCA || str.contains("CA");
						hasSY = hasSY || str.contains("SY");
						toCalc = true;
					}
				}
				
				if (toCalc){
					if (useTIForBranching){
						calc.calculateBranchingsFromTI(false);
					} else {
						calc.calculateBranchingsFromRI(false);
					}
					
					tiInWithAP = calc.sumTI();
				} 
			}
			
			// Net feeding is derived inside LevelFeeding from the out and in sums and gamBR filled
			// above.
			levFeeding.calculateNetFeeding();
			
			String inputAIS = "";
			String inputDAIS = "";
			double inputAID = -1;
			double inputDAID = -1;
			// The input decay intensity comes from the first decay record only, through the
			// selector chosen above, and is kept only when positive.
			if (lev.DecaysV().size() > 0){
				Decay decay = lev.DecaysV().get(0);
				SDS2XDX s2x = intensity.v(decay);
				s2x.setErrorLimit(GLSCControl.errorLimit);
				if (s2x.x() > 0){
					inputAIS = s2x.s();
					inputDAIS = s2x.ds();
					inputAID = s2x.x();
					if (Str.isNumeric(inputDAIS)){
						inputDAID = s2x.dx();
					}
				}
			}
			
			// Accumulates other decay-out TI of excited levels. The ground state is excluded.
			if (levFeeding.otherOut.x > 0 && i>0){
				levelDecayOutTI = levelDecayOutTI.add((float)levFeeding.otherOut.x, (float)levFeeding.otherOut.dxu);
			}
			
			double tiNet = levFeeding.tiNet.x;
			double dtilNet = levFeeding.tiNet.dxl;
			double dtiuNet = levFeeding.tiNet.dxu;
			
			// The uncertainty is the larger side, or the mean of both when both are known and the
			// range does not cross zero. For example, +2/-1 gives 1.5.
			double calcID = tiNet;
			double calcDID = Math.max(dtilNet, dtiuNet);
			
			double tempDID = Math.max(levFeeding.tiNet.dxu0, levFeeding.tiNet.dxl0);
			if (dtiuNet >= 0 && dtilNet >= 0 && levFeeding.tiNet.isCrossZero()==false){
				calcDID = (dtilNet+dtiuNet)/2;
				
			}
			
			double NTBR1 = -1;
			double DNTBR1 = 0;
			String NTBR1S = "";
			String DNTBR1S = "";
			// Each level uses the TI renormalization factor when its in-gammas used TI branching,
			// otherwise the RI one, with its uncertainty zero when flagged as unity.
			if (useTIForBranching){
				NTBR1 = NTBR;
				DNTBR1 = DNTBR;
				uncS = norm.DTIRenS();
				NTBR1S = NTBRS;
				DNTBR1S = DNTBRS;
				
				if (DNTBRS.isEmpty() && norm.isTIRenUnity()){
					DNTBR1 = 0;
				}
			} else {
				NTBR1 = NRBR;
				DNTBR1 = DNRBR;
				uncS = norm.DGRenS();
				NTBR1S = NRBRS;
				DNTBR1S = DNRBRS;
				
				if (DNRBRS.isEmpty() && norm.isGRenUnity()){
					DNTBR1 = 0;
				}
			}
			
			// The common uncertainty is decided again per level for the factor just chosen. Here
			// only input-NR mode uses the factor's own uncertainty.
			useCommonUnc = false;
			commonUnc = "";
			if (uncS != null && !uncS.equals("NA")){
				if (Str.isNumeric(uncS)){ // uncS is numeric
				} else {
					if (useInputNR) {
						if (uncS.trim().isEmpty() && (NTBR1 <= 0 || Math.abs(NTBR1 - 1) <= 0.0001)){
							// do nothing
						} else {
							useCommonUnc = true;
							commonUnc = uncS;
						}
					} else {
						if (Str.isNumeric(norm.DBRS()) || norm.DBRS().trim().isEmpty() && (BR <= 0 || Math.abs(BR - 1) <= 0.0001)){
							// do nothing
						} else {
							useCommonUnc = true;
							commonUnc = norm.DBRS();
						}
					}
				}
			} else {
				return "Normalization cannot be done due to too many limits in norm factors" + "\n";
			}
			
			// A present factor scales the net feeding, e.g. a net of 12 with factor 0.5 gives 6,
			// and the uncertainty follows the same mean-or-max rule.
			if (NTBR1 > 0){
				XDX temp = new XDX(tiNet, dtiuNet, dtilNet);
				temp = temp.multiply(NTBR1, DNTBR1, DNTBR1, true);
				calcID = temp.x;
				calcDID = Math.max(temp.dxu, temp.dxl);
				tempDID = Math.max(temp.dxu0, temp.dxl0);
				if (temp.dxu >= 0 && temp.dxl >= 0 && !temp.isCrossZero){
					calcDID = (temp.dxu + temp.dxl)/2;
				}
			}
			
			
			// The calculator matching the normalization mode supplies the normalizing sum.
			GammaBranchingCalculator tempCalc = null;
			if (sumForTI){
				tempCalc = calcNormByTI;
			} else {
				tempCalc = calcNormByRI;
			}
			
			//Branch calculated basing on norm brs
			boolean hasCalc = false;
			// When NR was deduced and RI is not already absolute, the feeding is computed directly
			// from the normalizing gammas and target. This replaces the renormalized balance
			// whenever its value or both uncertainties are non-negative.
			if (!isUseInputNR() && sumIntensityNorm != null && !isAbsoluteIG && tempCalc != null){
				levFeeding.calculateNetFeedingNorm(normGammaWrapsV, sumIntensityNorm, tempCalc, sumForTI);
				hasCalc = true;
			}
			
			double tiNetNorm = levFeeding.tiNetNorm.x;
			double dtilNetNorm = levFeeding.tiNetNorm.dxl;
			double dtiuNetNorm = levFeeding.tiNetNorm.dxu;
			boolean isCrossZero = levFeeding.tiNetNorm.isCrossZero;
			if (hasCalc && ( (tiNetNorm>=0 || (dtiuNetNorm>=0 && dtilNetNorm>=0)) ) ){
				// BR from the N record is applied only when it was not folded into NR. A missing
				// or unity BR counts as exactly 1.
				if (sumForCurrentBranch){
					double BR1 = norm.BRD();
					double DBR1 = norm.DBRD();
					if (BR1 < 0 || norm.isBRUnity()){
						BR1 = 1;
						DBR1 = 0;
					}
					XDX temp = levFeeding.tiNetNorm.multiply(BR1, DBR1, DBR1, true);
					tiNetNorm = temp.x;
					dtiuNetNorm = temp.dxu;
					dtilNetNorm = temp.dxl;
					tempDID = Math.max(temp.dxu0, temp.dxl0);
					isCrossZero = temp.isCrossZero;
				}
				
				calcID = tiNetNorm;
				calcDID = Math.max(dtiuNetNorm, dtilNetNorm);
				
				if (dtiuNetNorm >= 0 && dtilNetNorm >= 0 && isCrossZero==false){
					calcDID = (dtiuNetNorm+dtilNetNorm)/2;
				}
			}
			
			XDX2SDS x2s = null;
			String calcIDS = "";
			String calcDIDS = "";
			boolean overideUseCommonUnc = false;
			// With no usable uncertainty but a known upper net uncertainty, a relative uncertainty
			// is assembled in quadrature from the net, NT, BR and the normalizing sum, then scaled
			// by |value|. For example, 0.1 and 0.05 combine to about 0.112.
			if (calcDID < 0 && dtiuNet > 0 && tiNet != 0){
				if (tempDID < 0){
					double tempDID1 = Math.max(dtiuNet,dtilNet)/tiNet;
					if (NT > 0 && DNT > 0){
						tempDID1 = Math.sqrt(tempDID1*tempDID1+DNT*DNT/(NT*NT));
					}
					if (DBR > 0 && BR > 0){
						tempDID1 = Math.sqrt(tempDID1*tempDID1+DBR*DBR/(BR*BR));
					}
					if (tempCalc.sumTI() > 0 && tempCalc.dsumTIU_ep() > 0){
						double sumTI = tempCalc.sumTI();
						double sumRI = tempCalc.sumRI();
						double sum = sumTI;
						double dsumTI = Math.max(tempCalc.dsumTIL_ep(), tempCalc.dsumTIU_ep());
						double dsumRI = Math.max(tempCalc.dsumRIL_ep(), tempCalc.dsumRIU_ep());
						double dsum = dsumTI;
						if (!sumForTI) {
							sum = sumRI;
							dsum = dsumRI;
						}
						tempDID1 = Math.sqrt(tempDID1*tempDID1+dsum*dsum/(sum*sum));
					}
					tempDID1 = Math.abs(calcID)*tempDID1;
					tempDID = tempDID1;
				}
				x2s = new XDX2SDS(calcID, tempDID, tempDID, GLSCControl.errorLimit);
				calcIDS = x2s.s();
				// A negative value, a value that rounds to its own uncertainty, or one below its
				// lower uncertainty keeps the derived uncertainty, and the common uncertainty no
				// longer overrides it.
				if (calcID < 0 || calcIDS.equals(x2s.dsl()) || (calcID < x2s.dxl() ) ){
					calcDIDS = x2s.ds();
					overideUseCommonUnc = true;
				}
			} else {
				x2s = new XDX2SDS(calcID, calcDID, calcDID, GLSCControl.errorLimit);
				calcIDS = x2s.s();
				calcDIDS = x2s.ds();
			}
			// A zero uncertainty string is printed as blank.
			if (calcDIDS.equals("0")) calcDIDS = "";
			
			
			// A value that rounds to zero drops its sign, so "-0" never appears.
			if (x2s.x() == 0 && calcIDS.startsWith("-")){
				calcIDS = calcIDS.substring(1);
			}
			
			String calcS = "";
			// A negative ground-state feeding with no renormalization factor is shown as "?"
			// alone, and the formatting below is skipped.
			if (i == 0 && calcID < 0 && !(NTBR1 > 0)){
				calcS = "?"; // not "(?)""
			}
			
			// A non-numeric uncertainty is parsed into bounds so that limits still add into the
			// sums.
			if (inputAID > 0){
				if (inputDAID > 0){
					inputSumFeeding = inputSumFeeding.add((float)inputAID, (float)inputDAID);
				} else {
					XDX ai = absDRIParser.get(inputAIS, inputDAIS);
					inputSumFeeding = inputSumFeeding.add(ai.x, ai.dxu, ai.dxl);
				}
			}
			if (calcID > 0){
				if (calcDID > 0){
					calcSumFeeding = calcSumFeeding.add((float)calcID, (float)calcDID);
				} else {
					XDX ci = absDRIParser.get(calcIDS, calcDIDS);
					calcSumFeeding = calcSumFeeding.add(ci.x, ci.dxu, ci.dxl);
				}
			}
			
			if (calcID > 0){
				// When the net value equals its symmetric uncertainty and a contributing gamma was
				// given as a limit, the feeding prints as value plus upper uncertainty, scaled by
				// the factor, with that gamma's limit string. Otherwise, if AP/CA/SY branches
				// exceed the net upper uncertainty, that label replaces it, CA first, then SY,
				// then AP.
				if (canBePrintedAsLimit(levFeeding.tiNet) && hasOutLimit){
					double netX = levFeeding.tiNet.x + levFeeding.tiNet.dxu;
					double dX = levFeeding.tiNet.dxu;
					if (NTBR1 > 0){
						netX *= NTBR1;
						dX *= NTBR1;
					}
					
					x2s = new XDX2SDS(netX, dX);
					calcIDS = x2s.s();
					calcDIDS = outLimitOP;
				} else if (calcDID > 0 && dtiuNet > 0){
					if (tiOutWithAP > dtiuNet || tiInWithAP > dtiuNet){
						uncS = "";
						if (hasCA){
							uncS = "CA";
						} else if (hasSY){
							uncS = "SY";
						} else {
							uncS = "AP";
						}
						
						calcDIDS = uncS;
					}
				}
			}
			
			if (calcS.isEmpty()){
				// The common uncertainty replaces the row's own unless the fallback above kept its
				// derived one.
				if (useCommonUnc && overideUseCommonUnc==false){
					calcDIDS = commonUnc;
					// At the ground state, limit direction flips, e.g. "LT" becomes "GT" and "GE"
					// becomes "LE".
					if (i == 0){
						if (commonUnc.startsWith("L")){
							calcDIDS = "G" + calcDIDS.substring(1);
						} else if (commonUnc.startsWith("G")){
							calcDIDS = "L" + calcDIDS.substring(1);
						}
					}
				}
				calcS = printSDSDefault(calcIDS, calcDIDS, 13, useBrackets);
			}
			
			// the note goes with the table when any row keeps the mark
			if (tempMarker.equals(marker)){
				hasMarkedNote = true;
			}
			
			String tempLimitMark = " ";
			
			// A range that reaches zero gets "#" when the uncertainty is numeric and the feeding,
			// or its upper end, is at least 0.01.
			if ( (calcDID > 0 && calcDID >= calcID) 
					&& (calcID > 0 || (calcID + calcDID >= 0.01))
					&& Str.isNumeric(calcDIDS)
					){
				hasLimitMark = true;
				tempLimitMark = limitMark;
			}
			
			// A non-positive feeding without "#" gets "@" when the level's first gamma has an
			// intensity.
			if (calcID <= 0 && tempLimitMark.trim().isEmpty() && lev.nGammas() > 0){
				Gamma firstG = lev.gammaAt(0);
				if (firstG.RID()>0 || firstG.TID()>0){
					hasRemoveMark = true;
					tempLimitMark = removeMark;
				}
			}
			
			// Nine columns. At entryLen 12 this is "%14s%12s%12s%12s%12s%12s%12s %13s%12s".
			String formatStr = "%" + (entryLen + 2) + "s%" + (entryLen ) + "s%" + (entryLen ) + "s%" + (entryLen) + "s%" + (entryLen) + "s%" + (entryLen) 
					+ "s%" + (entryLen) + "s %" + (entryLen + 1) + "s%" + (entryLen) + "s";
			
			// The "ABS" option multiplies the out, in and net columns by the chosen factor. When
			// its numeric uncertainty is negative, the factor is rebuilt from its strings.
			if (option.startsWith("ABS")){
				XDX f = null;
				if (DNTBR1 >= 0){
					f = new XDX(NTBR1, DNTBR1);
				} else {
					f = new XDX(NTBR1S, DNTBR1S);
				}
				
				s = String.format(formatStr, 
					printSDSDefault(levWrap.ES(), levWrap.DES(), entryLen + 2), 
					printXDXDefault(levFeeding.riOut.multiply(f), entryLen),
					printXDXDefault(levFeeding.riIn.multiply(f), entryLen),
					printXDXDefault(levFeeding.riNet.multiply(f, false, true), entryLen),
					printXDXDefault(levFeeding.tiOut.multiply(f), entryLen),
					printXDXDefault(levFeeding.tiIn.multiply(f), entryLen),
					printXDXDefault(levFeeding.tiNet.multiply(f, false, true), entryLen-1) + tempMarker,
					calcS + tempLimitMark,
					printSDSDefault(inputAIS, inputDAIS, entryLen, useBrackets)
				);
			} else {
				s = String.format(formatStr, 
						printSDSDefault(levWrap.ES(), levWrap.DES(), entryLen + 2), 
						printXDXDefault(levFeeding.riOut, entryLen),
						printXDXDefault(levFeeding.riIn, entryLen),
						printXDXDefault(levFeeding.riNet, entryLen),
						printXDXDefault(levFeeding.tiOut, entryLen),
						printXDXDefault(levFeeding.tiIn, entryLen),
						printXDXDefault(levFeeding.tiNet, entryLen-1) + tempMarker,
						calcS + tempLimitMark,
						printSDSDefault(inputAIS, inputDAIS, entryLen, useBrackets)
					);
			}
			
			SDS2XDX calcFeeding = null;
			// record the calculated feeding in the level wrap
			if (levFeeding != null){
				// The stored feeding keeps the printed strings but the unrounded value, and gets
				// the numeric uncertainty only when the printed one is numeric.
				calcFeeding = new SDS2XDX(calcIDS, calcDIDS);
				calcFeeding.setX(calcID);
				if (Str.isNumeric(calcDIDS)){
					calcFeeding.setDX(calcDID);
					String ds = "";
					String ris = "";
					double x = 0;
					
					double tiIn = levFeeding.tiIn.x;
					boolean useNewDS = false;
					// A contributing gamma that carries over 20% of the summed TI with a
					// non-numeric uncertainty supplies that uncertainty, in-gammas first, then
					// out-gammas. A bare RI of an exact power of ten starting with "100", such as
					// "100" or "1000" with no uncertainty, is exempt.
					for (GammaWrapGTOL gw : levFeeding.inGammasV){
						Gamma g = gw.getGamma();
						ris = g.RIS();
						ds = g.DRIS();
						x = g.RID();
						if (g.TIS().length() > 0 && g.TID() > 0){
							ds = g.DTIS();
							x = g.TID();
						}
						if (!Str.isNumeric(ds) && x > 0 && x/tiIn > 0.2){
							double d = Math.log10(x);
							if (!ds.isEmpty() || !ris.startsWith("100") || x%100 != 0 || d != (int)d){
								useNewDS = true;
								break;
							}
						}
					}
					
					if (!useNewDS){
						double tiOut = levFeeding.tiOut.x;
						for (GammaWrapGTOL gw : levFeeding.outGammasV){
							Gamma g = gw.getGamma();
							ris = g.RIS();
							ds = g.DRIS();
							x = g.RID();
							if (g.TIS().length() > 0 && g.TID() > 0){
								ds = g.DTIS();
								x = g.TID();
							}
							if (!Str.isNumeric(ds) && x > 0 && x/tiOut > 0.2){
								double d = Math.log10(x);
								if (!ds.isEmpty() || !ris.startsWith("100") || x%100 != 0 || d != (int)d){
									useNewDS = true;
									break;
								}
							}
						}
					}
					
					boolean hasSetDS = false;
					double f = calcFeeding.x();
					double dfu = calcFeeding.dxu();
					double dfl = calcFeeding.dxl();
					String fs = calcFeeding.s();
					String dfls = calcFeeding.ds();
					// Once a positive value with known bounds is stored, the gamma's uncertainty
					// is not applied.
					if (f > 0 && dfu >= 0 && dfl >= 0){
						SDS2XDX sx = new SDS2XDX(fs, dfls);
						hasSetDS = true;
						// A value no larger than its lower uncertainty, or one that rounds equal
						// to it, becomes an upper limit: value plus upper uncertainty, same
						// decimals, "LT". For example, 0.3 with +0.5/-0.4 becomes LT 0.8.
						if (f <= dfl || (sx.x() > 0 && sx.x()==sx.dx())){
							f += dfu;
							int n = Str.findNDigitsAfterDot(fs);
							fs = Str.roundToNDigitsAfterDot(f+"", n);
							calcFeeding.setS(fs);
							calcFeeding.setDS("LT");
						}
					}
					if (useNewDS && !hasSetDS){
						calcFeeding.setDS(ds);
					}
				}
				
				// makeNewENSDFLines() reads this feeding to rewrite or create the level's decay
				// record.
				levWrap.setCalcFeeding(calcFeeding);
			}
			
			output.insert(0, s + "\n");
			
		}
		
		
		if (output.length() > 0){
			// 113 characters at entryLen 12, growing 18 per extra unit.
			int totalLen = 113 + (entryLen-12)*18;
			s = "";
			s += Str.repeat("-", totalLen) + "\n";
			s += Str.center(totalLen, "Calculated Net Feeding from (gamma+ce) Intensity Balance at Each Level") + "\n";
			s += Str.repeat("-", totalLen) + "\n";
			String formatStr = "%" + (entryLen + 2) + "s%" + (entryLen ) + "s%" + (entryLen ) + "s%" + (entryLen ) + "s%" + (entryLen) + "s%" + (entryLen) 
					+ "s%" + (entryLen) + "s %" + (entryLen + 1 + entryLen) + "s";
			if (option.startsWith("ABS")){
				s += String.format(formatStr+"\n", 
						"Level", " RI(%)", " RI(%)", " RI(%)", " TI(%)", " TI(%)", " TI(%)", "Net Feeding (%)  ");
			} else {
				s += String.format(formatStr+"\n", 
						"Level", " RI  ", " RI ", " RI  ", " TI  ", " TI ", " TI  ", "Net Feeding (%)  ");
			}
			formatStr = "%" + (entryLen + 2) + "s%" + (entryLen ) + "s%" + (entryLen ) + "s%" + (entryLen ) + "s%" + (entryLen) + "s%" + (entryLen) 
					+ "s%" + (entryLen) + "s %" + (entryLen + 1) + "s%" + (entryLen) + "s";
			s += String.format(formatStr+"\n", 
					"     ", "(OUT)", "(IN)", "(NET)", "(OUT)", "(IN)", "(NET)", "CALC*", "INPUT");

			s += Str.repeat("-", totalLen) + "\n";
			output.insert(0, s);
			
			output.append("\n");
			
			String s1 = calcSumFeeding.s();
			String ds1 = calcSumFeeding.ds();
			// After the loop this flag holds the ground-state row's choice, which decides whether
			// the sum shows the common uncertainty.
			if (useCommonUnc) ds1 = commonUnc;
			
			
			formatStr = "%" + (entryLen + 2) + "s%" + (entryLen ) + "s%" + (entryLen ) + "s%" + (entryLen ) + "s%" + (entryLen) + "s%" + (entryLen+entryLen) 
					+ "s %" + (entryLen + 1) + "s%" + (entryLen) + "s";
			output.append(String.format(formatStr+"\n", 
					"", "", "", "", "",
					"Sum of Feedings=", 
					s1 + " " + ds1, 
					inputSumFeeding.s() + " " + inputSumFeeding.ds()));
			output.append(Str.repeat("-", totalLen) + "\n");
			
			String note = "";
			note += "Input normalization factors:" + "\n";
			note += "  NR=" + printSDSDefault(ens.norm().NRS(), ens.norm().DNRS(), 10 ) + "    For normalizing RI to per 100 parent decays via this branch" + "\n";
			note += "  NT=" + printSDSDefault(ens.norm().NTS(), ens.norm().DNTS(), 10 ) + "    For normalizing TI to per 100 parent decays via this branch" + "\n";
			note += "  BR=" + printSDSDefault(ens.norm().BRS(), ens.norm().DBRS(), 10 ) + "    Branching ratio of this decay branch among all decay branches" + "\n";
			note += "  NB=" + printSDSDefault(ens.norm().NBS(), ens.norm().DNBS(), 10 ) + "    For normalizing IB to per 100 parent decays via this branch" + "\n";
			note += "\n";
			if (norm.NRBRD() > 0){
				note += "NRBR=" + printSDSDefault(ens.norm().NRBRS(), ens.norm().DNRBRS(), 10 ) + "    For normalizing RI to per 100 parent decays" + "\n";
			}
			
			if (useInputNR){
				if (useInputNRBR){
					note += "* Calculated feedings are obtained using input NRBR in PN record." + "\n";
				} else {
					note += "* Calculated feedings are obtained using input NR if given." + "\n";
				}
			} else {
				note += "* Calculated feedings are obtained directly from the normalization process for deducing NR if applicable." + "\n";
			}
			
			if (option.startsWith("ABS")){
				note += "   RI(%) and TI(%) are calculated based in input NR or NT" + "\n";
			}
			
			// Each note line appears only when at least one row carries its mark.
			if (hasLimitMark){
				note += limitMark + " Value range overlaps with zero and will be presented as limit in GLSC_combined.out" + "\n";
			}
			if (hasRemoveMark){
				note += removeMark + " Negative or negligible (<0.01%) upper-bound of feeding; decay branch will be removed if existing" + "\n";
			}
			if (hasMarkedNote){
				output.append("  " + markedNote);
			}
			
			output.append(note);
		}
		
		return output.toString();
	}
	
	/**
	 * True when both uncertainties are known, equal within 0.01%, and the value equals the lower
	 * one within 0.1%. For example, 5 +5/-5 qualifies, so the range starts at zero and can print
	 * as an upper limit.
	 */
	private boolean canBePrintedAsLimit(XDX xdx){
		double x = xdx.x;
		double dxl = xdx.dxl;
		double dxu = xdx.dxu;
		
		if (dxl < 0 || dxu < 0) return false;
		if (Math.abs(dxl - dxu) <= 0.0001*dxl && Math.abs(x-dxl) <= 0.001*x) return true;
		
		return false;
		
	}
	
	public String printDeclaration(){
		
		return printDeclaration("");
	}
	
	/**
	 * Explanatory text for the report. Only the descriptive lines get the indent; the two bullet
	 * lines reflect GLSCControl's suppression flags for "?" and "S" gammas.
	 */
	@Override
	public String printDeclaration(String indent){
		String s = "";
		
		s += indent + "Normalization factor NR is a multiplier for converting photon intensities (RI)\n";
		s += indent + "   as given in the dataset to photons per 100 parent decays through the current\n";
		s += indent + "   decay branch." + "\n";
		s += indent + "NR in this analysis is determined by normalizing the sum of RI*(1+ICC) of all\n";
		s += indent + "   gammas to ground state, to the input value given in the NB record at col#42\n";
		s += indent + "   for %(Ig+ce) to GS through the current decay branch" + "\n";
		s += indent + "%IG and its uncertainty from this analysis is determined by %IG=RI*NR*BR, or\n";
		s += indent + "   %IG=RI*NRBR if NRBR in PN record is present, as photons per 100 parent decays\n";
		s += indent + "   (through all branches) for those gammas not involved in the deduction of NR." + "\n";
		s += indent + "   For those used for normalization, %IG is directly determined independent of\n";
		s += indent + "   NR to avoid over-estimation of uncertainty in the formula above, especially\n";
		s += indent + "   when the input uncertainty in RI is large." + "\n";
		
		if (GLSCControl.surppressQueGam){
			s += "\n";
			s += "   * All gammas marked by \"?\" are ignored in the fitting and intensity calculations" + "\n";
		} else {
			s += "\n";
			s += "   * Gammas marked by \"?\" are also used in the fitting and intensity calculations" + "\n";
		}
		if (GLSCControl.surppressAssumedGam){
			s += "   * All gammas marked by \"S\" are ignored in the fitting and intensity calculations" + "\n";
		} else {
			s += "   * Gammas marked by \"S\" are also used in the fitting and intensity calculations" + "\n";
		}
		
		return s;
	}
	
	/**
	 * Writes the settings and explanation once, processes every dataset in order, and then writes
	 * the report and output. The temporary force flag is cleared after the loop, so it covers all
	 * datasets of one run.
	 */
	@Override
	public void start() {

		printToReport("\n" + printUncertaintySettingsForRI(" "));
		printToReport("\n" + printDeclaration("** "));
		
		clearMessage();
		for (int i=0;i<ensdfWrapsV.size();i++){
			EnsdfWrapGTOL ensWrap = ensdfWrapsV.get(i);
			// With several datasets each starts from its own settings. A single one keeps those
			// the window set on this instance.
			if (ensdfWrapsV.size() > 1){
				reset(ensWrap);
			}
			process(ensWrap);
		}
		
		GLSCControl.forceRunGABSTemporary = false; // reset the flag
		
		printToReport("\nEnd of report\n");
		writeReport();
		writeOutput();
	}

	/**
	 * Runs only for datasets GLSCControl selects, or for all of them while the force flag is set.
	 * Output produced during processing is put after the previous message instead of replacing it.
	 */
	@Override
	public void process(EnsdfWrapGTOL ensWrap) {
		String prevMsg = message;
		clearMessage();
		ENSDF ens = ensWrap.getENSDF();
		String dsid = ens.DSId0();
		
		if (GLSCControl.isRunGABS(ens) || GLSCControl.forceRunGABSTemporary){
			;
		} else {
			// A skipped dataset leaves the message exactly as it was.
			message = prevMsg;
			return;
		}
		
		writeMessage("\n");
		writeMessageln("##########################################################################################");
		writeMessageln("        Report of gamma absolute intensities for dataset: << " + dsid + " >>");
		writeMessageln("##########################################################################################");
		writeMessage("\n");
		try {
			String report = calculateAbsoluteIG(ensWrap);
			// calcNR must be stored before the feeding tables and before makeNewENSDFLines(),
			// which reads it back from the wrapper.
			ensWrap.setCalcNR(calcNR);
			String gabsMsg = message;
			
			if (gabsMsg.length() > 0){
				printToReport(message);
			}
			
			if (report.length() > 0){
				printToReport(report);
			}
			
			String levelFeedings = printLevelFeedingsFromGammas(ensWrap);
			
			// The extra "ABS" table is added only when the option is on and the input RI are not
			// already absolute.
			if (GLSCControl.printFeedingsAsAbsolute && !checkIfAbsoluteInputIG(ensWrap)){
				levelFeedings += "\n" + "\n" + printLevelFeedingsFromGammas(ensWrap, "ABS");
			}
			if (levelFeedings.length() > 0){
				printToReport(levelFeedings);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		message = prevMsg + "\n" + message;  
	}
	
	/**
	 * Copies the dataset's lines with these changes: %IG entries are removed from gamma records,
	 * the N record gets the new NR, and each gamma gets a new %IG continuation and optionally an
	 * 'N' mark. With the combined-output options set, level decay records get the calculated
	 * feeding. Any failure returns the lines built so far and reports them as incomplete.
	 */
	@Override
	public Vector<String> makeNewENSDFLines(EnsdfWrapGTOL ensWrap) {
		Vector<String> newLinesV = new Vector<String>();
		try{
			ENSDF ens = ensWrap.getENSDF();
			String decayTypeInDSID = ens.decayTypeInDSID();
			String decayRecordType = ens.decayRecordType();
		
			String line = "";
			String IGLine = "";
			Vector<String> linesV = ens.lines();
			// True only for a non-blank decay record type that is "B" or "E". Only such datasets
			// get their decay intensities rewritten.
			boolean isBEDecay = !decayRecordType.trim().isEmpty() && "BE".contains(decayRecordType);
			
			Vector<GammaWrapGTOL> allGamWrapsV = ensWrap.realGammaWrapsV();
			boolean toMarkNormGam = false;
			// Normalizing gammas are marked only when they were chosen explicitly, not auto-picked
			// to the ground state.
			if (useTiToGSForNorm == false && normGammaWrapsV.size() > 0){
				toMarkNormGam = true;
			}
			
			GammaWrapGTOL currGam = null;
			LevelWrapGTOL currLev = null;
			String currEG = "";
			String AIS = "";
			String DAIS = "";
			String lineType = "";
			boolean isLevelRange = false;
			int ig = 0;
			int il = 0;
			double AI = -1;
			for (int i=0;i<linesV.size();i++){
				line = linesV.get(i);
				// Columns 6 to 8 of the record: continuation, comment and record-type characters.
				lineType = line.substring(5, 8);
				
				// Existing %IG entries are stripped from gamma continuation records, up to the
				// next "$" after them or the line end. A record left blank after column 9 is dropped.
				if (line.contains("%IG") && (lineType.substring(1).equals(" G"))){
					int n1 = line.indexOf("%IG");
					int n2 = line.indexOf("$", n1);
					// Without a later "$" the entry runs to the end of the line, e.g. "%IG=1.2 3$
					// CC=0.1" loses "%IG=1.2 3$".
					if (n2 < n1){
						n2 = line.length()-1;
					}
					
					String IGS = line.substring(n1, n2+1);
					line = line.replace(IGS, "");  
					
					if (!line.substring(9).trim().isEmpty()){
						newLinesV.add(line);
					}
					continue;
				}
				
				// The N record gets the dataset's new NR when it was deduced. An empty one writes
				// blanks.
				if (lineType.equals("  N") && useInputNR == false){
					String s = "";
					String ds = "";
					SDS2XDX calcNR = ensWrap.calcNR();
					if (calcNR != null){
						s = calcNR.s();
						ds = calcNR.ds();
					}
					// An uncertainty of "0" is written as blank.
					if (ds.equals("0")) ds = "";
					line = EnsdfUtil.replaceEnergyOfRecordLine(line, s, ds);
					newLinesV.add(line);
					continue;
				}
				
				// Column 8 'G' with a blank column 7 picks gamma records and their continuations
				// but not comments.
				if (line.charAt(7) == 'G' && line.charAt(6) == ' '){
					if (lineType.equals("  G")){
						currEG = line.substring(9, 19).trim();
						// Gamma records are matched to wrappers purely by order. The energy check
						// below reports a mismatch but does not stop.
						currGam = allGamWrapsV.get(ig);
						ig++;
						
						line = Str.fixLineLength(line, 80);
						
						// mark 'N' in column 79 for normalization gammas, blank otherwise
						char c = ' ';
						if (toMarkNormGam){
							if (normGammaWrapsV.contains(currGam)){
								c = 'N';
							}
						}
						// Column 79 is always overwritten: 'N' for a marked gamma, blank
						// otherwise.
						line = line.substring(0, 78) + c + line.substring(79);
						
						// The pending %IG line of the previous gamma is written before the next
						// gamma record, so it follows that gamma's continuation records.
						if (IGLine.isEmpty() == false){
							newLinesV.add(IGLine);
							IGLine = "";
						}
						
						AIS = currGam.AIS();
						DAIS = currGam.DAIS();
						AI = currGam.AI();
						
						// An empty input DRI keeps the %IG uncertainty empty when the
						// empty-uncertainty factor is negative.
						if (currGam.DRIS().isEmpty() && UncertaintyParser.getDRIfactorForEmpty() < 0){
							DAIS = "";
						}
						
						// Only a positive %IG gets a line. Without an uncertainty, the value is
						// cut to two significant digits.
						if (AIS.isEmpty() == false && AI > 0){
							if (DAIS.isEmpty()){
								AIS = Str.roundByNsig(AIS, 2);
							}
							
							IGLine = line.substring(0,5) + "2 G " + EnsdfUtil.printValueAsContinuation("%IG", AIS, DAIS, "");
						}
						
						if (currGam.getGamma().ES().equals(currEG) == false){
							message = message + "Something wrong when making new IG line for EG=" + currEG + "\n";
						}
					}
					
					newLinesV.add(line);
					
				} else {
					// A non-gamma record also closes the pending %IG line, so the new line stays
					// inside the gamma's block.
					if (IGLine.isEmpty() == false){
						newLinesV.add(IGLine);
						IGLine = "";
					}
					
					newLinesV.add(line);
					
					if (lineType.equals("  L")){
						// Level records are matched to level wrappers by order, like gammas.
						currLev = ensWrap.levelWrapsV.get(il);
						il++;
						
						isLevelRange = false;
						// The level's continuation records are copied first. i is then stepped
						// back so the main loop resumes at the record after them, which is line1.
						if (isBEDecay && GLSCControl.replaceIBinCombinedOutput && currLev.getCalcFeeding() != null && isCombinedOutput){
							i++;
							String line1 = linesV.get(i);
							String lineType1 = line1.substring(5, 8);
							
							while (line1.charAt(7) == 'L'  && !lineType1.substring(0,2).equals("  ")){
								newLinesV.add(line1);
								i++;
								if (i>= linesV.size()){
									line1 = "";
									lineType1 = "";
									break;
								}
								line1 = linesV.get(i);
								lineType1 = line1.substring(5, 8);
							}
							
							i--;
							
							// The following record's type letter, kept only when it is 'B' or 'E'.
							String decayType = " ";
							if (lineType1.isEmpty() == false){
								decayType = lineType1.substring(2, 3);
								if ("BE".contains(decayType) == false){
									decayType = " ";
								}
							}
							
							SDS2XDX calcID = currLev.getCalcFeeding();
							String s = calcID.s();
							String ds = calcID.ds();
							double x = calcID.x();
							double dx = calcID.dx();
							
							boolean remove = false;
							boolean uncertain = false;
							// An energy with "+X" and an 'R' in column 78 is left with its
							// existing intensity.
							if (currLev.ES().toUpperCase().contains("+X") && currLev.level.recordLine().charAt(77)=='R'){
								isLevelRange = true;
							} else if (x < 0 || dx < 0){
								uncertain = true;
								if (!(x > 0)){
									// A non-positive feeding whose upper end reaches at least 0.01
									// becomes an upper limit, e.g. -0.2 +0.5 gives LT 0.3. A
									// smaller upper end, or none on a level with gammas, removes
									// the decay record.
									if (dx > 0 && x + dx > 0) {
										if (x + dx >= 0.01){
											x = x + dx;
											dx = -1;
											XDX2SDS xs = new XDX2SDS(x, x*0.1);
											s = xs.s();
											ds = "LT";
											s = Str.removeEndZeros(s);
											s = Str.roundByNsig(s, 2);
										} else {
											remove = true;
										}
									} else if (currLev.level.nGammas() > 0){
										remove = true;
									}
								}
							} else if (x < dx && Str.isNumeric(ds)){
								x = x + dx;
								dx = -1;
								XDX2SDS xs = new XDX2SDS(x, x*0.1);
								s = xs.s();
								ds = "LT";
								s = Str.removeEndZeros(s);
								s = Str.roundByNsig(s, 2);
							}
							
							if (ds.equals("0")){
								ds = "";
							}
							
							// This option drops numeric and asymmetric uncertainties but keeps
							// limit strings such as "LT".
							if (GLSCControl.suppressOutputDIB && !ds.isEmpty()){
								if (Str.isNumeric(ds) || ds.contains("+") || ds.contains("-")){
									ds = "";
								}
							}
							
							// An existing decay record is either removed, together with every
							// following record of the same type letter, or has its intensity field
							// replaced when the level is not a range and the value is positive.
							if ("BE".contains(decayType) && lineType1.substring(0, 2).equals("  ")){
								if (remove){
									i++;
									line1 = "";
									if (i < linesV.size()){
										line1 = linesV.get(i);
										lineType1 = line1.substring(5, 8);
									}
									
									while (line1.charAt(7) == decayType.charAt(0)){
										i++;
										if (i>= linesV.size()){
											line1 = "";
											lineType1 = "";
											break;
										}
										line1 = linesV.get(i);
										lineType1 = line1.substring(5, 8);
									}
									
									i--;
								} else if (decayType.equals("B")){
									if (!isLevelRange && x > 0){
										line1 = EnsdfUtil.replaceRIOfRecordLine(line1, s, ds);
									}
									newLinesV.add(line1);
									i++;
								} else {
									if (!isLevelRange && x > 0){
										line1 = EnsdfUtil.replaceTIOfGammaLine(line1, s, ds);
									}
									newLinesV.add(line1);
									i++;
								}
							} else {
								// Without a decay record, a positive, certain feeding creates one:
								// 'B' for B- datasets and 'E' for B+ or EC datasets. It is
								// inserted right after the level's continuations.
								if (!remove && !uncertain){
									if (decayTypeInDSID.equals("B-")){
										decayType = "B";
									} else if (decayTypeInDSID.contains("B+") || decayTypeInDSID.contains("EC")){
										decayType = "E";
									}
									
									if (decayType.trim().isEmpty() == false){
										line1 = Str.makeENSDFLinePrefix(line1.substring(0, 5), decayType);
										line1 = Str.fixLineLength(line1, 80);
										if (decayType.equals("B")){
											line1 = EnsdfUtil.replaceRIOfRecordLine(line1, s, ds);
											newLinesV.add(line1);
										} else {
											line1 = EnsdfUtil.replaceTIOfGammaLine(line1, s, ds);
											newLinesV.add(line1);
										}
									}
								}
							}
						}
					}
					
				}
			}
			
			// A %IG line still pending at the end belongs to the last gamma.
			if (IGLine.isEmpty() == false){
				newLinesV.add(IGLine);
			}
			
		} catch (Exception e){
			e.printStackTrace();
			writeMessageln("Error: new lines of dataset " + ensWrap.getENSDF().DSId0() + " are incomplete: " + e);
		}
		
		return newLinesV;
	}
	
	/**********************
	 * Set the length for printing every entry in the output
	 * @param len The length
	 **********************/
	public void setEntryLen(int len){
		// Out-of-range widths are clamped, e.g. 8 gives 10 and 25 gives 20.
		if (len < 10){
			entryLen = 10;
		} else if (len > 20){
			entryLen = 20;
		} else {
			entryLen  = len;
		}
	}
	
	@Override
	public String title(){
		return "** Java program for fitting gammas&calculating feedings (version 11/11/2025) **";
	}
	
	@Override
	public String version(){
		return "11/11/2025";
	}
	
	@Override
	public String name(){
		return "GLSC";
	}

}
