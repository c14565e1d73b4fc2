package rs.cynelin.expedit.common.gui.visual.views.importer;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

public class ImportErrorLogLabelProvider extends StyledCellLabelProvider {
  public ImportErrorLogLabelProvider() {
    super();
  }

  @Override
  public void update(ViewerCell cell) {
    // define data column 
    Pair<String, IImportDataEntry> element = (Pair<String, IImportDataEntry>) cell.getElement();
    int index= cell.getColumnIndex();
    
    // define label column
    ImportErrorLogView.EImportErrorViewLabels label = ImportErrorLogView.EImportErrorViewLabels.values()[index]; 
    
    // Provide default text if a data cell attribute has null values
    String cellText = setCellText(element, label);
    // Null or empty text is shown as "-".
    if (cellText != null && cellText.length() != 0) 
      cell.setText(cellText);
    else 
      cell.setText("-");
  }

  /**
   * Define cell text from a data cell entry
   * 
   * @param element cell object
   * @param label column label
   * @return string to display in given cell column
   */
  private String setCellText(Pair<String, IImportDataEntry> element, ImportErrorLogView.EImportErrorViewLabels label) {
    switch (label) {
      case LINE:
        return String.format("%d.", element.getRight().getOrdinalNr());
      case DESCRIPTION:
        return element.getLeft();
      default:
        // Each enum constant needs a case here, or rendering that column throws.
        throw new RuntimeException("[IELLP001] Unknown EImportErrorViewLabels");
    }
  }
}
