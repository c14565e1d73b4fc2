package rs.cynelin.expedit.common.gui.visual.views.importer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.part.ViewPart;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;

/**
 * View listing the errors found during an import
 * 
 */
public class ImportErrorLogView extends ViewPart {
  
  /**
   * Columns of the error log table
   */
  public enum EImportErrorViewLabels implements EColumnLabel {
    /* labels first, since constructor params must appear first */
    LINE(Messages.ImportErrorLogView_0, 65),
    DESCRIPTION(Messages.ImportErrorLogView_1, 850),
    ;

    /**
     * label string for the column
     */
    private final String m_lbl;

    
    /**
     * Initialize label string
     * 
     * @param lbl Text label for the specific label overview 
     * @param width Width of the column
     */
    EImportErrorViewLabels(String lbl, int width) {
      this.m_lbl = lbl;
      this.m_width = width;
    }

    @Override
    public String getLabelText() {
      return this.m_lbl;
    }

    private final int m_width;

    @Override
    public int getWidth() {
      return this.m_width;
    }

    @Override
    public boolean isResizable() {
      return true;
    }

    @Override
    public boolean isMoveable() {
      return false;
    }
  }

  /**
   * The view ID is the simple class name, "ImportErrorLogView".
   */
  public static final String ID = ImportErrorLogView.class.getSimpleName();

  /* private attributes ******************/
  
  /**
   * Viewer that displays the information of this view
   */
  private ColumnViewer m_viewer;

  /**
   * Calculates the labels displayed in the columns of the table
   */
  private StyledCellLabelProvider m_labelProvider;

  /* private methods *********************/
  
  /**
   * Create one table column per label
   */
  private void createTableViewerColumns() {
    // The cast holds because createPartControl always installs a TableViewer before calling this.
    TableViewer viewer = (TableViewer) getViewer();

    for (EColumnLabel field : getFieldsList()) {
      TableViewerColumn tableViewerColumn = new TableViewerColumn(viewer, SWT.NONE);
      TableColumn tableColumn = tableViewerColumn.getColumn();

      // collapse whitespace runs in the label into single spaces
      tableColumn.setText(field.getLabelText().replaceAll("\\s+", " ")); //$NON-NLS-1$ //$NON-NLS-2$
      tableColumn.setWidth(field.getWidth());
      tableColumn.setResizable(field.isResizable());
      tableColumn.setMoveable(field.isMoveable());
    }

    Table table = viewer.getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
  }
  
  /**
   * Returns the list of data fields to be displayed in this viewer
   * 
   * @return the list of fields
   */
  private List<EColumnLabel> getFieldsList() {
    List<EColumnLabel> list = new ArrayList<EColumnLabel>();
    // One column per constant, in declaration order.
    for (EImportErrorViewLabels field : EImportErrorViewLabels.values()) {
      list.add(field);
    }
    return list;
  }

  /* public methods **********************/
  /**
   * Create contents of the view part
   * 
   * @param parent
   */
  @Override
  public void createPartControl(Composite parent) {
    FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
    // create table viewer
    setViewer(new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION));

    // create other required structures
    createTableViewerColumns();

    // create label provider to set the columns' content
    // according to the lines' attributes
    setLabelProvider(new ImportErrorLogLabelProvider());

    // set content and label providers
    getViewer().setContentProvider(new GenericContentProvider<>());
    getViewer().setLabelProvider(getLabelProvider());

    // set layout data
    getViewer().getControl().setLayoutData(toolkit.createGridData(3, 1, true, true));
  }

  /**
   * Nothing to focus. The method is required by ViewPart.
   */
  @Override
  public void setFocus() {
  }

  /**
   * Refresh table viewer display
   */
  public void refresh() {
    // Returns null before createPartControl has run, so refresh must not be called earlier.
    getViewer().refresh();
  }

  /**
   * Set the viewer of data to display
   * 
   * @param viewer
   *          the viewer for data details
   */
  private void setViewer(ColumnViewer viewer) {
    this.m_viewer = viewer;
  }

  /**
   * Get the table viewer displaying data details
   * 
   * @return {@link ColumnViewer}
   */
  public ColumnViewer getViewer() {
    return this.m_viewer;
  }

  /**
   * Set the table label provider used to paint each cell
   * 
   * @param labelProvider {@link StyledCellLabelProvider}
   */
  private void setLabelProvider(StyledCellLabelProvider labelProvider) {
    this.m_labelProvider = labelProvider;
  }

  /**
   * Get the label provider used to paint each cell
   * 
   * @return {@link StyledCellLabelProvider} for each cell
   */
  public StyledCellLabelProvider getLabelProvider() {
    return this.m_labelProvider;
  }
}
