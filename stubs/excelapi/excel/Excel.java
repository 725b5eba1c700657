/*
 * Replaces the outside excelapi library (outside code that cannot be had): a workbook held as
 * sheets of text rows, read and written through Apache POI (HSSF for .xls, XSSF for .xlsx).
 * Only the members that PrivaVik's ENS2XLS and XLS2ENS call.
 */
package excelapi.excel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Excel {
	private final LinkedHashMap<String, Vector<Vector<String>>> sheets = new LinkedHashMap<>();

	public Excel() {
	}

	/** Reads every sheet of the workbook at path; each cell as Excel displays it, formulas evaluated. */
	public Excel(String path) throws Exception {
		try (InputStream in = new FileInputStream(path);
				Workbook wb = path.toLowerCase().endsWith(".xlsx") ? new XSSFWorkbook(in) : new HSSFWorkbook(in)) {
			DataFormatter fmt = new DataFormatter();
			FormulaEvaluator ev = wb.getCreationHelper().createFormulaEvaluator();
			for (Sheet sh : wb) {
				Vector<Vector<String>> rows = new Vector<>();
				for (int r = 0; r <= sh.getLastRowNum(); r++) {
					Vector<String> cells = new Vector<>();
					Row row = sh.getRow(r);
					for (int c = 0; row != null && c < row.getLastCellNum(); c++)
						cells.add(row.getCell(c) == null ? "" : fmt.formatCellValue(row.getCell(c), ev).trim());
					rows.add(cells);
				}
				sheets.put(sh.getSheetName(), rows);
			}
		}
	}

	/** The rows of the named sheet, null when there is none. */
	public Vector<Vector<String>> getSheet(String name) {
		return sheets.get(name);
	}

	public void setSheet(String name, Vector<Vector<String>> rows) {
		sheets.put(name, rows);
	}

	/** Writes all sheets, every cell as text so that ENSDF values keep their digits. */
	public void write(String path) throws Exception {
		try (Workbook wb = path.toLowerCase().endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
				OutputStream out = new FileOutputStream(path)) {
			for (String name : sheets.keySet()) {
				Sheet sh = wb.createSheet(name);
				Vector<Vector<String>> rows = sheets.get(name);
				for (int r = 0; r < rows.size(); r++) {
					Row row = sh.createRow(r);
					for (int c = 0; c < rows.get(r).size(); c++)
						row.createCell(c).setCellValue(rows.get(r).get(c));
				}
			}
			wb.write(out);
		}
	}
}
