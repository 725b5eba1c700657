/*
 * Holds the settings for one conversion run: text and boolean options, an uncertainty limit, a
 * matching tolerance, and per-column maps and a vector that callers fill through the accessors.
 * Setters that call mark record the changed field by reflection in updatedFields, and
 * copyUpdatedFieldsFrom later copies only those recorded fields from another instance. reset
 * restores the defaults and empties every collection; the constructor runs it, while copyFrom
 * copies the option values and collection contents wholesale. Per-column lookups fall back to an
 * empty string, or to the instance limit, when a column has no entry.
 */
package privavik.ensdf;

import ensdfparser.base.BaseControl;

import privavik.xls2ens.ColumnOperation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Vector;

/**
 * In this class the various properties of an ENSDF file in Excel format are
 * defined and variables to keep track of user setting. Also all
 * format-conversion-related controls are defined here.
 * 
 */
public class DataControl extends BaseControl {
	
	public static final String version = "11/11/2025"; 
    public static final String title = "*** Excel and ENSDF converter " + version + "**";
    public static final String name = "PrivaVik";

	/**
	 * Starts from the inherited static errorLimit, which the static block sets to 99 when the
	 * class loads; the constructor's reset then sets it to 35, so a new instance reports 35 until
	 * setErrorLimit is called.
	 */
	private int currErrorLimit = errorLimit;
	static { errorLimit = 99;}
	/**
	 * Static, so one value is shared by every instance, and any instance's reset sets it back to
	 * true for all of them.
	 */
	public static boolean isNewOutpath = true;
	public boolean isUseMaxMinEP = false;
	public boolean isUseNormEP = true;
	public boolean isUseMCEP = false;

	private String decayType = "";
	private String delayType = "";

	private boolean isAllNewCommentLine = false;
	private boolean isLowerCase = true;   
	private boolean isENSDFUncForAll = true;   
	private boolean isRealUncForAll = false;
	private boolean isMixedUncFormat = false;
	private float deltaEGForMatching = 1.0f;
	private boolean overridePlacement = false;
	private boolean exactMatchDEG = false;
	private boolean isA2InComment = false;
	private boolean isDCOInComment = false;
	private boolean isPOLInComment = false;
	private boolean isPrintLUDDFirst = false; 
	private boolean isPrintGUDDFirst = false; 
	private boolean isPrintDUDDFirst = false; 
	private boolean isPrintPUDDFirst = false; 
	
	/**
	 * This map stores field=true if a field of this class is listed in xls header
	 */
	private HashMap<String, Boolean> newLineMap = new HashMap<>();
	/**
	 * This map stores: columnName=altName if A= line is present in the header of the xls input file
	 */
	private HashMap<String, String> nameDict = new HashMap<>();
	/**
	 * This map stores: columnName=unit if U= line is present in the header of the xls input file
	 */
	private HashMap<String, String> unitDict = new HashMap<>();
	/**
	 * Read through getKeynumber, which turns a missing column into an empty string.
	 */
	private HashMap<String, String> keynumberDict = new HashMap<>();
	/**
	 * this map defines errorformat for columns in xls file: column=format, e.g., Energy=REAL 
     * Defined by B line in xls header: B    Energy REAL	
	 */
	private HashMap<String, String> columnErrorFormatMap = new HashMap<>();
	/**
	 * this map defines errorlimit for columns in xls file: column=errorlimit, e.g., Energy=3   
	 * Defined by B line in xls header: B    Energy 1 or B    Energy 1 DEFAULT
	 */
	private HashMap<String, Integer> columnErrorLimitMap = new HashMap<>();
	
	/**
	 * copyFrom shares these ColumnOperation objects between instances rather than creating new
	 * ones.
	 */
	private Vector<ColumnOperation> columnOperationsV = new Vector<>();

	/**
	 * Holds the Field objects that mark recorded; isFieldUpdated and copyUpdatedFieldsFrom read
	 * it, and copyFrom leaves it untouched.
	 */
	private Vector<Field> updatedFields = new Vector<>();
	
	public DataControl() {
		reset();
	}

	public void reset() {
		decayType = "";
		delayType = "";
		isAllNewCommentLine = false;
		isLowerCase = true;
		isENSDFUncForAll = true;   
		isRealUncForAll = false;
		isMixedUncFormat = false;
		// Uses the fixed default of 35, not the static errorLimit.
		currErrorLimit = 35;
		isUseMaxMinEP = false;
		isUseNormEP = true;
		isUseMCEP = false;
		deltaEGForMatching = 1.0f;
		overridePlacement = false;
		exactMatchDEG = false;
		isA2InComment = false;
		isDCOInComment = false;
		isPOLInComment = false;
		isPrintLUDDFirst = false;
		isPrintGUDDFirst = false;
		isPrintDUDDFirst = false;
		isPrintPUDDFirst = false;
		
		newLineMap.clear();
		nameDict.clear();
		unitDict.clear();
		keynumberDict.clear();
		columnErrorFormatMap.clear();
		columnErrorLimitMap.clear();
		columnOperationsV.clear();
		isNewOutpath = true;
		// With the history empty, copyUpdatedFieldsFrom reading from this instance copies nothing
		// until a marking setter runs again.
		updatedFields.clear();
	}
	
	private void mark(String fieldName) {
		addToUpdatedFields(fieldName);
	}
	
	/**
	 * The name must exactly match a field declared on the runtime class, for example
	 * "currErrorLimit" rather than "errorLimit". A name that does not match throws, the exception
	 * is swallowed, and nothing is recorded.
	 */
	private void addToUpdatedFields(String fieldName) {
		try {
			Field f = this.getClass().getDeclaredField(fieldName);
			// Field equality compares declaring class, name and type, so setting the same option
			// twice records it only once.
			if (!this.updatedFields.contains(f))
			  this.updatedFields.add(f);
		} catch (NoSuchFieldException|SecurityException e) {}
		  catch (Exception e) {}
	}
	
	/**
	 * A linear scan by name, which is enough for the small number of recorded fields.
	 */
	public boolean isFieldUpdated(String fieldName) {
		for (Field f : this.updatedFields)
			if (f.getName().equals(fieldName))
				return true;
		return false;
	}

	public String decayType() { return decayType; }
	public String delayType() { return delayType; }
	public boolean isAllNewCommentLine() { return isAllNewCommentLine; }
	public boolean isLowerCase() { return isLowerCase; }
	public boolean isENSDFUncForAll() { return isENSDFUncForAll; }
	public boolean isRealUncForAll() { return isRealUncForAll; }
	public boolean isMixedUncFormat() { return isMixedUncFormat; }
	/**
	 * Returns the instance value; the static errorLimit is read only when this field is first
	 * initialised.
	 */
	public int errorLimit() { return currErrorLimit;}
	public boolean isOverridePlacement() {return overridePlacement;}
	public boolean isExactMatchDEG() { return this.exactMatchDEG; }
	public float deltaEGForMatching() { return deltaEGForMatching;}
	public void setDecayType(String type) {decayType = type; mark("decayType");}
	public void setDelayType(String type) {delayType = type; mark("delayType");}
	public void setAllNewCommentLine(boolean value) {isAllNewCommentLine = value; mark("isAllNewCommentLine");}
	public void setLowerCase(boolean value) {isLowerCase = value; mark("isLowerCase");}
	public void setENSDFUncForAll(boolean value) {isENSDFUncForAll = value; mark("isENSDFUncForAll");} 
	public void setRealUncForAll(boolean value) {isRealUncForAll = value; mark("isRealUncForAll");}
	public void setIsMixedUncFormat(boolean value) {isMixedUncFormat = value; mark("isMixedUncFormat");}
	public void setErrorLimit(int limit) {currErrorLimit = limit; mark("currErrorLimit");}
	public void setDeltaEGForMatching(float deltaEG) {deltaEGForMatching = deltaEG; mark("deltaEGForMatching");} 
	public void setOverridePlacement(boolean value) {overridePlacement = value; mark("overridePlacement");}
	/**
	 * This setter and the comment and print-order setters below do not call mark, so
	 * copyUpdatedFieldsFrom never carries these options over.
	 */
	public void setExactMatchDEG(boolean value) { exactMatchDEG = value; }
	
	
	public boolean isA2InComment() { return isA2InComment; }
	public boolean isDCOInComment() { return isDCOInComment; }
	public boolean isPOLInComment() { return isPOLInComment; }
	public void setIsA2InComment(boolean value) { isA2InComment = value;}
	public void setIsDCOInComment( boolean value) { isDCOInComment = value;}
	public void setIsPOLInComment(boolean value) { isPOLInComment = value; }
	public void setIsPrintLUDDFirst(boolean value) { isPrintLUDDFirst = value;}
	public void setIsPrintGUDDFirst(boolean value) { isPrintGUDDFirst = value;}
	public void setIsPrintDUDDFirst(boolean value) { isPrintDUDDFirst = value;}
	public void setIsPrintPUDDFirst(boolean value) { isPrintPUDDFirst = value;}
	public boolean isPrintLUDDFirst() { return isPrintLUDDFirst; }
	public boolean isPrintGUDDFirst() { return isPrintGUDDFirst; }
	public boolean isPrintDUDDFirst() { return isPrintDUDDFirst; }
	public boolean isPrintPUDDFirst() { return isPrintPUDDFirst; }
	
	/**
	 * These accessors return the live collections; callers fill them in place, and such changes
	 * are not recorded in updatedFields.
	 */
	public HashMap<String, Boolean> newLineMap() { return newLineMap; }
	public HashMap<String, String> nameDict(){ return nameDict; }
	public HashMap<String, String> unitDict(){ return unitDict; }
	public HashMap<String, String> keynumberDict(){ return keynumberDict; }
	public HashMap<String, String> columnErrorFormatMap(){ return columnErrorFormatMap; }
	public HashMap<String, Integer> columnErrorLimitMap(){ return columnErrorLimitMap; }
	public Vector<ColumnOperation> columnOperationsV() {return columnOperationsV;}
	
	@Override
	public DataControl clone() {
		try {
			DataControl c = new DataControl();
			c.copyFrom(this);
			return c;
		} catch (Exception e) {
			System.out.println("Cloning not allowed.");
			return this;
		}
	}
	/**
	 * fast copy values. for all not primitive object a simple reference is copied
	 * @param c DataControl object to be copied
	 */
	public void copyFrom(DataControl c) {
		// isNewOutpath and updatedFields are not copied; the maps receive the other instance's
		// entries, but the keys and values themselves are shared.
		try {
			decayType	 = c.decayType;
			delayType    = c.delayType;
			isAllNewCommentLine  = c.isAllNewCommentLine;
			isLowerCase          = c.isLowerCase;
			isENSDFUncForAll     = c.isENSDFUncForAll;   
			isRealUncForAll      = c.isRealUncForAll;   
			isMixedUncFormat     = c.isMixedUncFormat;
			currErrorLimit       = c.currErrorLimit;   
			isUseMaxMinEP        = c.isUseMaxMinEP;
			isUseNormEP          = c.isUseNormEP;
			isUseMCEP            = c.isUseMCEP;
			deltaEGForMatching   = c.deltaEGForMatching;
			overridePlacement    = c.overridePlacement;
		    exactMatchDEG        = c.exactMatchDEG;
		    isA2InComment        = c.isA2InComment;              
			isDCOInComment       = c.isDCOInComment;
		    isPOLInComment       = c.isPOLInComment;
		    isPrintLUDDFirst	 = c.isPrintLUDDFirst;
		    isPrintGUDDFirst	 = c.isPrintGUDDFirst;
		    isPrintDUDDFirst	 = c.isPrintDUDDFirst;
		    isPrintPUDDFirst	 = c.isPrintPUDDFirst;

			// Clearing first removes keys that exist only in this instance, so afterwards each map
			// holds exactly the other instance's entries.
			newLineMap        .clear();
			nameDict          .clear();
			unitDict          .clear();
			keynumberDict     .clear();
		
			newLineMap        .putAll(c.newLineMap);
			nameDict          .putAll(c.nameDict);
			unitDict          .putAll(c.unitDict);
			keynumberDict     .putAll(c.keynumberDict);
			columnErrorFormatMap.clear();
			columnErrorLimitMap .clear();
			columnOperationsV   .clear();
			columnErrorFormatMap.putAll(c.columnErrorFormatMap);
			columnErrorLimitMap .putAll(c.columnErrorLimitMap);
			columnOperationsV   .addAll(c.columnOperationsV);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every value is read as a boxed object and compared with equals. A null current value throws,
	 * and the catch ends the loop, keeping any fields already copied.
	 */
	public void copyUpdatedFieldsFrom(DataControl c) {
		try {
		  for (Field f : c.updatedFields) {
			  // Example: c recorded isLowerCase=false while this holds true, so the value is
			  // copied and recorded here as well. Had both been false, the field would be skipped
			  // and left unrecorded.
			  if (!f.get(this).equals(f.get(c))) {
				  f.set(this, f.get(c));
				  this.addToUpdatedFields( f.getName());
			  }
		  }
		}
		catch (Exception e) {
			
		}		
	}
		
	/**
	 * Returns an empty string, never null, when no alternative name is stored for the column.
	 */
	public String getAltName(String colName) {
		String name = nameDict.get(colName);
		if (name == null) return "";
		return name;
	}

	public String getKeynumber(String colName) {
		String keynumber = keynumberDict.get(colName);
		if (keynumber == null) return "";
		return keynumber;
	}

	public String getUnit(String colName) {
		String unit = unitDict.get(colName);
		if (unit == null) return "";
		return unit;
	}

	/**
	 * A missing column makes get return null, and unboxing that null throws NullPointerException.
	 * Example: with {Energy=3}, errorLimit("Energy") gives 3, while errorLimit("Intensity") falls
	 * back to currErrorLimit, which is 35 after reset.
	 */
	public int errorLimit(String colName) {
		try {
		    return  columnErrorLimitMap.get(colName);
		} catch (Exception e) {
			return currErrorLimit;
		}
		
	}


}
