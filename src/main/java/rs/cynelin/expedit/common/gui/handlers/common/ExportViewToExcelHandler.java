/*
 * Exports the rows currently shown in the active record list view to an Excel 97-2003 workbook.
 * executeCommand checks that the active part is a list view, asks for a target path, then
 * schedules a UI job. The job reads the visible columns in their on-screen order, keeps only items
 * accepted by the view's active filter, and renders each cell through the view's label provider.
 * It hands the header and row strings to saveAsXLS, which writes a single sheet, and then opens
 * the file. Every path out of executeCommand returns DBResponse.OK; failures are only logged or
 * shown as messages.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditLabelProvider;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Export shown content view to Excel XLS file. Excel 97-2003 format (BIFF8).
 */
public class ExportViewToExcelHandler extends AbstractSelectionListRecordsHandler {

  // --- public section ---
  // constants
  public static final String ID = ExportViewToExcelHandler.class.getSimpleName();

  // methods

  /**
   * Constructs a new instance.
   */
  public ExportViewToExcelHandler() {
    // ignore the selection check so the handler works without selected records
    setIgnoreSelectionCheckOverride(true);
  }


  @Override
  protected String getID() {
    return ID;
  }


  @Override
  protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> records) {
    try {
      IWorkbenchPart activePart = PartManager.getInstance().getActivePart();

      // only list views can be exported
      if (activePart == null || !(activePart instanceof AbstractRecordListView<?>)) {
        // Returning OK rather than an error keeps the command quiet when it is invoked from a part
        // that is not a list view.
        return DBResponse.OK();
      }
      // ask for file name using standard dialog
      Shell shell = Display.getDefault().getActiveShell();
      // With no focused window the active shell is null, so a new shell on the default display
      // parents the dialog and also supplies the display for the job below.
      if (shell == null) {
        shell = new Shell(Display.getDefault());
      }
      FileDialog dialog = new FileDialog(shell, SWT.SAVE);
      dialog.setText(Messages.CommunicationUtils_5);
      dialog.setFilterExtensions(new String[] { "*.xls" }); //$NON-NLS-1$

      UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
      WorkspaceConfigurationProfile workspaceProfile = userProfile.getWorkspaceConfigurationProfile();

      // A file name is suggested only when a default folder is configured: the part title "Orders"
      // gives "Orders_", then the current date in the internal date format, then ".xls".
      String folder = workspaceProfile.getFilesDefaultFolder();
      if (folder != null && folder.length() > 0) {
        dialog.setFilterPath(folder);
        dialog.setFileName(String.format("%s_%s.xls", //$NON-NLS-1$
            activePart.getTitle(), DateTimeUtils.DATE_FORMAT_INTERNAL.format(new Date())));
      }
      final String path = dialog.open();
      // A null path means the dialog was cancelled; an empty path is treated the same way.
      if (path == null || path.length() == 0) {
        // user cancelled the dialog
        return DBResponse.OK();
      } else {
        // run export as a UI job
        Job job = new UIJob(shell.getDisplay(), Messages._LBL_TABLE) {
          // Runs on the UI thread because it reads SWT widgets (column order and widths) and the
          // viewer input, and SWT only allows widget access from that thread.
          public IStatus runInUIThread(IProgressMonitor monitor) {
            monitor.beginTask(Messages._LBL_PROCESSING_PLEASE_WAIT, IProgressMonitor.UNKNOWN);
            try {
              ColumnViewer viewer = ((AbstractRecordListView<?>) activePart).getViewer();
              List<EColumnLabel> fieldsList = ((AbstractRecordListView<?>) activePart).getFieldsList();

              // Receives the exported fields in display order; it stays empty if the viewer is
              // neither a table nor a tree, in which case every exported row is empty.
              List<EColumnLabel> activeFields = new ArrayList<EColumnLabel>();

              // collect column order and widths of the table or tree viewer
              int[] tableColumnsOrder = null;
              int[] tableColumnsWidth = null;
              if (viewer instanceof TableViewer) {
                TableViewer tableViewer = (TableViewer) viewer;
                // getColumnOrder lists creation indices in the order the user sees them, so
                // columns the user has dragged are exported in their new positions.
                tableColumnsOrder = tableViewer.getTable().getColumnOrder();

                TableColumn[] tableColumns = tableViewer.getTable().getColumns();
                tableColumnsWidth = new int[tableColumns.length];
                for (int index = 0; index < tableColumns.length; index++) {
                  tableColumnsWidth[index] = tableColumns[index].getWidth();
                }
              }
              // Tree viewers are handled the same way through their Tree widget.
              if (viewer instanceof TreeViewer) {
                TreeViewer treeViewer = (TreeViewer) viewer;
                tableColumnsOrder = treeViewer.getTree().getColumnOrder();

                TreeColumn[] treeColumns = treeViewer.getTree().getColumns();
                tableColumnsWidth = new int[treeColumns.length];
                for (int index = 0; index < treeColumns.length; index++) {
                  tableColumnsWidth[index] = treeColumns[index].getWidth();
                }
              }

              // Both arrays are indexed by column creation index, which is also used as the index
              // into fieldsList.
              if (tableColumnsOrder != null
                  && tableColumnsWidth != null) {
                // add visible fields in the displayed column order
                for (int index = 0; index < tableColumnsOrder.length; index++) {
                  // With order [2, 0, 1] and widths [80, 0, 120], fields 2 and then 1 are
                  // exported, because column 0 has zero width and counts as hidden.
                  int columnIndex = tableColumnsOrder[index];

                  // skip hidden (zero width) columns
                  if (tableColumnsWidth[columnIndex] != 0) {
                    // Skips viewer columns that have no matching entry in fieldsList.
                    if (fieldsList.size() > columnIndex) {
                      EColumnLabel columnLabel = fieldsList.get(columnIndex);
                      // skip the selection column
                      if (!columnLabel.getLabelText().equalsIgnoreCase(Messages._SELECTION)) {
                        activeFields.add(columnLabel);
                      }
                    }
                  }
                }
              }
              AbstractViewFilter abstractViewFilter = ((AbstractRecordListView<?>) activePart)
                  .getActiveFilter();

              StyledCellLabelProvider labelProvider = ((AbstractRecordListView<?>) activePart).getLabelProvider();
              // Without an IExpeditLabelProvider no cell texts can be produced, so nothing is
              // written and no file is opened.
              if (labelProvider instanceof IExpeditLabelProvider) {
                // get items from view and export them to Excel.
                IExpeditLabelProvider expeditLabelProvider = (IExpeditLabelProvider) labelProvider;
                // The viewer input is taken as the full record list; the filter below reduces it
                // to the records the view shows.
                @SuppressWarnings("unchecked")
                List<AbstractRecordType> viewItems = (List<AbstractRecordType>) viewer.getInput();

                List<String> headers = new ArrayList<String>();
                List<List<String>> rows = new ArrayList<List<String>>();
                for (EColumnLabel field : activeFields) {
                  headers.add(field.getLabelText());
                }
                int itemIndex = 0;
                for (AbstractRecordType item : viewItems) {
                  // The active filter is applied here because the input holds all records, not
                  // only the displayed ones; a null parent element is passed.
                  boolean isItemSelected = abstractViewFilter.select(viewer, null, item);
                  if (isItemSelected) {
                    ArrayList<String> row = new ArrayList<String>();
                    for (EColumnLabel column : activeFields) {
                      String cellText = expeditLabelProvider.getCellText(item, column);
                      // Null cell texts become empty strings, so each row has one string per
                      // active field.
                      row.add(cellText != null ? cellText : "");
                    }
                    rows.add(row);
                    // itemIndex counts only exported rows and is compared before it is
                    // incremented, so the loop stops after the 64002nd row. Together with the
                    // header, this stays under the 65536-row limit of BIFF8.
                    if (itemIndex++ > 64000) {
                      // stop after about 64000 rows
                      break;
                    }
                  }
                }
                File destinationFile = new File(path);
                // A NullProgressMonitor is passed, so progress calls inside saveAsXLS report
                // nowhere; the job's own monitor shows only the indeterminate task.
                saveAsXLS(activePart.getTitle(), destinationFile, headers, rows, new NullProgressMonitor());
                // Opens the written file in the program registered for .xls files.
                GUIUtils.openFileWithDefaultProgram(destinationFile);
              }
            } catch (IOException e) {
              // Write failures, including a WriteException that saveAsXLS has wrapped, are shown
              // to the user and logged; the job still ends with OK status.
              GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
              AppUtils.getLogger().logError(e.getMessage(), true);
            }
            monitor.done();
            return Status.OK_STATUS;
          }
        };
        // Marks the job as user-initiated so the platform shows its progress to the user.
        job.setUser(true);
        job.schedule();
      }
    } catch (Exception e) {
      // Any unexpected failure before the job is scheduled, such as a missing user profile, is
      // logged, and the command still returns OK.
      AppUtils.getLogger().logException(e);
    }

    return DBResponse.OK();
  }


  // --- private ---
  // methods
  /**
   * Exports given data to Excel sheet compatible with BIFF8 (Excel 97-2003).
   * @param tabName is name of data sheet.
   * @param file to save
   * @param header containing column names
   * @param xlsData rows to export
   * @param monitor used for status change
   * @throws IOException if writing to sheet fails.
   */
  private void saveAsXLS(final String tabName, final File file, final List<String> header,
        final List<List<String>> xlsData, final IProgressMonitor monitor) throws IOException {
    monitor.subTask(Messages.DataExportHelper_15);
    WritableWorkbook workbook = Workbook.createWorkbook(file);
    try {
      // The sheet takes the part title as its name and is the only sheet, at index 0.
      WritableSheet xlsTab = workbook.createSheet(tabName, 0);

      // create headers
      WritableFont headerFont = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
      WritableCellFormat headerFormat = new WritableCellFormat(headerFont);

      // special format for header to define background color
      headerFormat.setBackground(Colour.GOLD);
      for (int col = 0; col < header.size(); col++) {
        // Runs of whitespace, including line breaks, collapse to one space, so the label "Due\n
        // date" becomes "Due date" and the header row stays one line high.
        String cellValue = header.get(col).replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
        Label headerLabel = new Label(col, 0, cellValue, headerFormat);
        xlsTab.addCell(headerLabel);
      }

      // add content from rows, start from row "2" becase first row has headers
      for (int row = 0; row < xlsData.size(); row++) {
        monitor.worked(1);
        List<String> rows = xlsData.get(row);

        for (int col = 0; col < rows.size(); col++) {
          // Data row n goes to sheet row n + 1 because row 0 holds the headers; cells line up with
          // the headers because both come from the same activeFields list.
          Label dataCell = new Label(col, row + 1, rows.get(col));
          xlsTab.addCell(dataCell);
        }
      }

      // auto-size columns
      CellView cellView = new CellView();
      cellView.setAutosize(true);
      // getColumns counts the columns that hold cells, so every written column, headers included,
      // is auto-sized.
      for (int col = 0; col < xlsTab.getColumns(); col++) {
        xlsTab.setColumnView(col, cellView);
      }

      // write must come before close, because the sheet content is produced only by write.
      workbook.write();
      workbook.close();
    } catch (RowsExceededException e) {
      AppUtils.getLogger().logException(e);
    } catch (WriteException e) {
      // A WriteException is rethrown as an IOException carrying only its message, to match the
      // method's declared exception.
      throw new IOException(e.getMessage());
    }
  } // saveAsXLS()

} // class ExportViewToExcelHandler
