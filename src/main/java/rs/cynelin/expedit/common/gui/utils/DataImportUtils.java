/*
 * Turns an import file into a grid of strings, one array per row. The file extension selects the
 * format and readFileContent dispatches to a reader for it. TXT, CSV and XLS are read in this
 * class, and further formats such as XLSX come from an optional platform extension that also does
 * the reading. normalizeData then drops blank rows and pads the rest to one width, so callers get
 * a rectangular table. Unknown formats, missing files and most read failures produce an empty 0×0
 * grid.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.ImportDataProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.BooleanCell;
import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;
import rs.cynelin.expedit.common.gui.visual.views.importer.IImportDataExtension;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.StringUtils;

// ================================================================================

public class DataImportUtils {

  // ==============================================================================
  //                                            F I E L D S
  // ==============================================================================

  // ==============================================================================
  //                                         P U B L I C   M E T H O D S
  // ==============================================================================
  public static final List<EExternalDataFormat> getSupportedImportFormats() {
    // The three built-in formats always come first and in this order, which decides which format
    // getFileTypeByName tries first.
    List<EExternalDataFormat> formats = new ArrayList<EExternalDataFormat>();
    formats.add(EExternalDataFormat.TXT);
    formats.add(EExternalDataFormat.CSV);
    formats.add(EExternalDataFormat.XLS);

    // Only the first registered configuration element is used; if none is registered, only the
    // built-in formats are offered.
    IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("rs.cynelin.expedit.extension.poi"); //$NON-NLS-1$
    if (configurationElements != null && configurationElements.length > 0) {
      try {
        // Instantiates the class named in the element's class attribute, which may throw
        // CoreException; that error is logged and the built-in list is still returned.
        Object extensionObj = configurationElements[0].createExecutableExtension("class"); //$NON-NLS-1$
        if (extensionObj instanceof IImportDataExtension) {
          final IImportDataExtension svcExt = (IImportDataExtension) extensionObj;
          final EExternalDataFormat[] dataFormats = svcExt.getSupportedFormats();
          for (EExternalDataFormat fmt : dataFormats) {
            // Formats the extension repeats are skipped, so the list holds no duplicates.
            if (!formats.contains(fmt)) {
              formats.add(fmt);
            }
          }
          return formats;
        }
      } catch (CoreException e) {
        AppUtils.getLogger().logException(e);
      }
    }

    return formats;
  }

  // ==============================================================================
  public static EExternalDataFormat getFileTypeByName(String filePath) {
    // Matching is done on a lower-cased path, and the first format in list order whose
    // dot-prefixed extension ends the path wins; for example "Orders.CSV" matches CSV. A null path
    // throws.
    for (EExternalDataFormat f : getSupportedImportFormats()) {
      if (filePath.toLowerCase().endsWith("." + f.getExtension())) { //$NON-NLS-1$
        return f;
      }
    }
    return null;
  }

  // ==============================================================================
  public static String[][] readFileContent(String filePath, ImportDataProfile profile) throws Exception {
    EExternalDataFormat format = getFileTypeByName(filePath);
    // An unsupported extension gives an empty grid, not an exception.
    if (format == null) {
      return new String[0][0];
    }

    try {
      File inputFile = new File(filePath);
      // A missing path or a directory also gives an empty grid.
      if (!inputFile.isFile()) {
        return new String[0][0];
      }
    } catch (Exception e) {
      AppUtils.getLogger().logError("[DIU001]: " + e.getMessage(), true); //$NON-NLS-1$
      return new String[0][0];
    }

    switch (format) {
      case TXT:
      case CSV:
        // The profile's separator is stored as a number and cast to a char. The code page is
        // resolved through getValueOfSafely before the file is opened.
        return DataImportUtils.readCSV(filePath, (char) profile.getSeparatorChar(), ECodePage.getValueOfSafely(profile.getCodePage()));
      case XLS:
        return DataImportUtils.readXLS(filePath);
      // XLSX is reached only when the extension listed it, because getFileTypeByName returns
      // supported formats only. This reader can return null, for example when no extension is
      // registered.
      case XLSX:
        return DataImportUtils.readXLSX(filePath);
      default:
        AppUtils.getLogger().logError("ILLEGAL IMPORT FORMAT: " + format.getEnumName() + ", INPUT FILE NAME: " + filePath, true);
        return new String[0][0];
    }
  }

  // ==============================================================================
  public static String[][] normalizeData(String[][] rawImportData) {
    // A null grid, such as the XLSX reader can return, becomes an empty grid.
    if (rawImportData == null) {
      return new String[0][0];
    }

    List<List<String>> rows = new ArrayList<List<String>>();

    boolean emptyLine = true;
    int maxLineWidth = 0;
    for (int i = 0; i < rawImportData.length; i++) {
      emptyLine = true;
      List<String> row = new ArrayList<String>();
      for (int c = 0; c < rawImportData[i].length; c++) {
        // Cells are trimmed before the emptiness test, so a row of blanks counts as empty. Every
        // cell must be non-null or trim throws.
        String cell = rawImportData[i][c].trim();
        if (cell.length() > 0) {
          emptyLine = false;
        }
        row.add(StringUtils.cleanUpString(cell));
      }
      if (!emptyLine) {
        rows.add(row);
        // The width is taken only from rows that are kept, so a wide blank row does not widen the
        // result.
        if (maxLineWidth < rawImportData[i].length) {
          maxLineWidth = rawImportData[i].length;
        }
      }
    }

    // Every slot is first set to "" so that shorter rows come out padded. For example, rows {" a
    // ",""}, {"",""}, {"b"} give two rows of width 2: the cleaned "a" and "", then the cleaned "b"
    // and "".
    String[][] result = new String[rows.size()][maxLineWidth];
    for (int r = 0; r < result.length; r++) {
      for (int c = 0; c < maxLineWidth; c++) {
        result[r][c] = ""; //$NON-NLS-1$
      }
    }
    for (int r = 0; r < rows.size(); r++) {
      List<String> row = rows.get(r);
      for (int c = 0; c < row.size(); c++) {
        result[r][c] = row.get(c);
      }
    }

    return result;
  }

  // ==============================================================================
  //                                      P R O T E C T E D   M E T H O D S
  // ==============================================================================

  // ==============================================================================
  //                                        P R I V A T E   M E T H O D S
  // ==============================================================================
  private static String[][] readCSV(String filePath, char separatorChar, ECodePage codePage) throws IOException {
    File file = new File(filePath);
    // The reader loads the whole file in readFile and is closed afterwards.
    CSVReader csvReader = new CSVReader(file, separatorChar, codePage);
    String[][] previewData = csvReader.readFile();
    csvReader.close();
    return previewData;
  }

  // ==============================================================================
  private static String[][] readXLS(String filePath) throws IOException, BiffException {
    File inputWorkbook = new File(filePath);
    Workbook workbook = null;
    try {
      workbook = Workbook.getWorkbook(inputWorkbook);
      Sheet sheet = workbook.getSheet(0); // We only use first sheet

      // The grid is sized to the sheet's used rows and columns. A row stays marked invalid unless
      // some cell has non-blank contents.
      String[][] data = new String[sheet.getRows()][sheet.getColumns()];
      boolean[] rowValid = new boolean[sheet.getRows()];
      for (int rr = 0; rr < sheet.getRows(); rr++) {
        rowValid[rr] = false;
        for (int cc = 0; cc < sheet.getColumns(); cc++) {
          Cell cell = sheet.getCell(cc, rr);
          if ((cell.getContents() != null) && (cell.getContents().trim().length() != 0)) {
            rowValid[rr] = true;
            CellType cellType = cell.getType();
            if (CellType.NUMBER == cellType) {
              double cellValue = ((NumberCell) cell).getValue();
              if (Double.isNaN(cellValue)) {
                data[rr][cc] = "";
              } else {
                // A value counts as integral when it equals its floor and is finite. For example,
                // 42.0 becomes "42", while 3.14159 takes the branch below and becomes "3.142";
                // String.format uses the default locale, so the decimal mark may be a comma.
                boolean isIntegerType = (cellValue == Math.floor(cellValue)) && !Double.isInfinite(cellValue);
                if (isIntegerType) {
                  final String cellString = String.format("%.0f", cellValue);
                  data[rr][cc] = cellString;
                } else {
                  // An infinite value fails the integral test above and ends up here as an empty
                  // string.
                  if (!Double.isNaN(cellValue) && !Double.isInfinite(cellValue)) {
                    data[rr][cc] = (String.format("%.3f", cellValue));
                  } else {
                    data[rr][cc] = "";
                  }
                }
              }
            } else if (CellType.DATE == cellType) {
              Date value = ((DateCell) cell).getDate();
              // Dates are written as text with the application's display date-time format.
              data[rr][cc] = (DateTimeUtils.DATETIMESECONDS_FORMAT_DISPLAY.format(value));
            } else if (CellType.BOOLEAN == cellType) {
              boolean value = ((BooleanCell) cell).getValue();
              data[rr][cc] = Boolean.toString(value);
            } else {
              // Labels and other cell types keep the text jxl shows for the cell.
              data[rr][cc] = cell.getContents();
            }
          } else {
            data[rr][cc] = "";
          }
        };
      }

      // drop empty rows
      int validCnt = 0;
      for (boolean valid : rowValid) {
        if (valid) {
          validCnt++;
        }
      }

      // A new array is built only when some rows were blank. Otherwise the original grid is
      // returned, so its row count equals the sheet's.
      if (validCnt < sheet.getRows()) {
        String[][] dataValid = new String[validCnt][sheet.getColumns()];
        int rowCnt = 0;
        for (int rr = 0; rr < sheet.getRows(); rr++) {
          if (rowValid[rr]) {
            for (int cc = 0; cc < sheet.getColumns(); cc++) {
              dataValid[rowCnt][cc] = data[rr][cc];
            }
            rowCnt++;
          }
        }

        return dataValid;
      }

      return data;

    } finally {
      if (workbook != null) {
        // The workbook is closed in finally, so its file is released even when reading a cell
        // throws.
        workbook.close();
      }
    }
  }

  // ==============================================================================
  private static String[][] readXLSX(String filePath) throws ExpeditException {
    // Stays null when no extension is registered or the extension has the wrong type;
    // readFileContent passes that null straight to its caller.
    String[][] data = null;
    IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("rs.cynelin.expedit.extension.poi"); //$NON-NLS-1$
    if (configurationElements != null && configurationElements.length > 0) {
      try {
        Object extensionObj = configurationElements[0].createExecutableExtension("class"); //$NON-NLS-1$
        if (extensionObj instanceof IImportDataExtension) {
          final IImportDataExtension svcExt = (IImportDataExtension) extensionObj;
          final File inputFile = new File(filePath);
          data = svcExt.getDataArray(inputFile);
        } else {
          // An extension class that does not implement IImportDataExtension is logged as an error
          // and yields null, not an exception.
          AppUtils.getLogger().logError("Configuration error, misconfigured extension: rs.cynelin.expedit.extension.poi", true);
        }
      } catch (CoreException e) {
        AppUtils.getLogger().logException(e);
        // A failure to instantiate the extension is logged and rethrown as ExpeditException with
        // the same message.
        throw new ExpeditException(e.getMessage());
      }
    }
    return data;
  }

  // ==============================================================================
  //                                        I N N E R   C L A S S E S
  // ==============================================================================
}
