/*
 * Provides an Eclipse view that imports customers and shipments from text files in a chosen folder
 * and reports the outcome row by row in a log table. The constructor picks a per-customer
 * processor, and a null processor disables browsing, listing and processing. Folder selection
 * fills m_folderContentMap with the processable .txt files, loadProfilesTable mirrors that map
 * into the checkbox table, and checking rows records file names in m_filesToProcess. The process
 * button then runs processFile for each checked name in check order, and processFile parses lines
 * through the processor and saves records through the data provider's DB handlers. The log helpers
 * read the shared m_currentFileName and m_lineCnt, so both must be set before anything is logged
 * for a file.
 */
package rs.cynelin.expedit.common.gui.visual.views.importShip;

import e10.Customer;
import e10.Shipment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.part.ViewPart;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.registry.RegistryUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * View for importing of data from files created by Patris Ship application.
 */
public class ImportShipDataView extends ViewPart {

  /**
   * View id.
   */
  public static final String ID = ImportShipDataView.class.getSimpleName();

  /**
   * Maps each listed file to the type the processor gave it, holding only processable types; the
   * TreeMap keeps the files in File ordering, which is also the row order of the files table.
   */
  private final Map<File, EImportShipFileType> m_folderContentMap = new TreeMap<File, EImportShipFileType>();
  /**
   * Names of checked rows, kept in the order they were checked and free of duplicates; the process
   * handler matches them back to map keys by name.
   */
  private final List<String> m_filesToProcess = new ArrayList<String>();

  private Table m_filesTable;
  /**
   * Line currently being processed (1-based), read by log for the line column; it is 0 right after
   * processFile starts a file, which log shows as "-".
   */
  private int m_lineCnt = 0;
  private Table m_logView;

  /**
   * File name written into every log row; set by the process handler just before each processFile
   * call.
   */
  protected String m_currentFileName = null;

  private Color m_colorInfo = null;
  private Color m_colorWarning = null;
  private Color m_colorError = null;

  private Button m_btnStopOnErrors;
  private Button m_btnReworkShipper;

  /**
   * Null when the configured customer has no processor; every entry point checks getProcessor()
   * before doing work.
   */
  private final IImportShipProcessor m_processor;

  /**
   * Constructor.
   */
  public ImportShipDataView() {
    super();

    // Any customer other than the two handled falls to default and leaves the processor null,
    // which disables the import features of the view.
    switch (AppConfiguration.getInstance().getCustomer()) {
      case CITY_EXPRESS_SERBIA:
        m_processor = new ImportShipProcessor_RS();
        break;
      case SPS_SLOVAKIA:
        m_processor = new ImportShipProcessor_SK();
        break;
      default:
        m_processor = null;
        break;
    }
  }

  @Override
  public final void createPartControl(final Composite parent) {
    final Display display = parent.getDisplay();

    m_colorInfo = display.getSystemColor(SWT.COLOR_DARK_GREEN);
    m_colorWarning = display.getSystemColor(SWT.COLOR_DARK_BLUE);
    m_colorError = display.getSystemColor(SWT.COLOR_RED);

    FormToolkitHelper toolkit = new FormToolkitHelper(display);

    final Composite mainHolder = toolkit.createComposite(parent, SWT.NONE, 1, 5, 5,
        10, 5, true, true);

    final Composite compositePath = toolkit.createComposite(mainHolder, SWT.NONE, 2,
        2, 2, 5, 0, true, false);
    toolkit.createLabel(compositePath, Messages.ImportShipDataView_8);
    toolkit.createLabel(compositePath, ""); //$NON-NLS-1$
    final Text txtFilePath = toolkit.createText(compositePath, true);
    String defaultPath = null;
    // A registry lookup failure is only logged, so defaultPath stays null and the all-users data
    // folder below is used instead.
    try {
      defaultPath = (new RegistryUtils()).getValue(
          "HKEY_LOCAL_MACHINE\\SOFTWARE\\Patris\\Ship\\SSettings\\Instal", "AppDataPath"); //$NON-NLS-1$ //$NON-NLS-2$
    } catch (final SecurityException e) {
      AppUtils.getLogger().logException(e);
    } catch (final NoSuchMethodException e) {
      AppUtils.getLogger().logException(e);
    }
    if (defaultPath != null) {
      txtFilePath.setText(defaultPath);
      // Only the map is filled at this point because m_filesTable does not exist yet;
      // loadProfilesTable further down copies the map into the table once it is built.
      loadContentMap(defaultPath);
    } else {
      final String path = WorkspaceUtils.getAllUsersDataFolder().getAbsolutePath();
      txtFilePath.setText(path);
      loadContentMap(path);
    }
    txtFilePath.setEditable(false);

    final Button browseBtn = toolkit.createButton(compositePath,
        Messages._BTN_BROWSE, SWT.PUSH);
    browseBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_OPENFILE_16));
    browseBtn.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(final SelectionEvent e) {

        // Without a processor loadContentMap would list nothing anyway, so the user is warned
        // instead of being shown an empty folder.
        if (ImportShipDataView.this.getProcessor() == null) {
          MessageDialog.openWarning(Display.getDefault().getActiveShell(),
              AppUtils.APPLICATION_TITLE, "Not enabled");
          return;
        }

        // DirectoryDialog needs a parent shell; when no shell is active, a new one on the default
        // display is used.
        Shell activeShell = Display.getDefault().getActiveShell();
        if (activeShell == null) {
          activeShell = new Shell(Display.getDefault());
        }
        final DirectoryDialog dialog = new DirectoryDialog(activeShell);
        dialog.setText(Messages.ImportDataEditorView_12);
        dialog.setFilterPath(txtFilePath.getText());
        final String path = dialog.open();
        // open() returns null when the dialog is cancelled, which leaves the current folder and
        // its list unchanged.
        if (path != null && path.length() > 0) {
          txtFilePath.setText(path);
          // loadContentMap also empties m_filesToProcess, and the rebuilt table starts with all
          // rows unchecked, so the list and the check marks stay in step.
          loadContentMap(path);
          loadProfilesTable();
          if (m_folderContentMap.size() == 0) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                AppUtils.APPLICATION_TITLE, String.format(Messages.OptionsEditorView_57, path));
          }
        }
      }
    });

    final Composite compositeData = toolkit.createComposite(mainHolder, SWT.NONE, 2,
        2, 2, 10, 5, true, false);

    final String[] filesTableColumnTitles = { Messages.ImportShipDataView_12, Messages.ImportShipDataView_13 };

    // SWT.CHECK gives each row a checkbox, whose toggles arrive as Selection events with detail
    // SWT.CHECK.
    m_filesTable = new Table(compositeData, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
    final GridData layoutData = new GridData();
    layoutData.heightHint = 88;
    m_filesTable.setLayoutData(layoutData);
    m_filesTable.setHeaderVisible(true);
    m_filesTable.setLinesVisible(false);

    for (int i = 0; i < filesTableColumnTitles.length; i++) {
      new TableColumn(m_filesTable, SWT.NONE).setText(filesTableColumnTitles[i]);
    }

    m_filesTable.getColumn(0).setWidth(370);
    m_filesTable.getColumn(1).setWidth(250);
    m_filesTable.setSize(591, 100);

    m_filesTable.addListener(SWT.Selection, new Listener() {

      @Override
      public void handleEvent(final Event event) {
        // only check box toggles change the set of files to process
        if (event.detail == SWT.CHECK) {
          final Widget item = event.item;
          if (item != null && item instanceof TableItem) {
            @SuppressWarnings("hiding")
            final TableItem tableItem = (TableItem) item;
            final String name = tableItem.getText(0);
            if (tableItem.getChecked()) {
              // The contains check stops the same name from being processed twice if a check event
              // repeats.
              if (!m_filesToProcess.contains(name)) {
                m_filesToProcess.add(name);
              }
              // The row is selected asynchronously, after the current event has been handled.
              Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                  m_filesTable.setSelection(tableItem);
                }
              });
            } else {
              // Unchecking removes the name, so it is skipped by the next process run.
              m_filesToProcess.remove(name);
            }
          }
        }
      }
    });
    loadProfilesTable();

    final Composite compositeRight = toolkit.createComposite(compositeData, SWT.NONE, 1, 0, 0, 7, 7, true, false);

    final Composite optionsComposite = toolkit.createGroupWrappedComposite(compositeRight, Messages.ImportShipDataView_14, 1, 5, 5, 5, 5, true, false, 1, 1);
    m_btnStopOnErrors = toolkit.createButton(optionsComposite, Messages.ImportShipDataView_15, SWT.CHECK);
    m_btnReworkShipper = toolkit.createButton(optionsComposite, String.format(Messages.ImportShipDataView_16, SessionDataProvider.getInstance().getDataProvider().getUserProfile().getName()), SWT.CHECK);
    // The shipper option is always shown as selected and is disabled, so the user cannot change
    // it.
    m_btnReworkShipper.setSelection(true);
    m_btnReworkShipper.setEnabled(false);

    final Button processBtn = toolkit.createButton(compositeRight, Messages.ImportShipDataView_17, SWT.PUSH);

    final Composite compositeLog = toolkit.createComposite(mainHolder, SWT.NONE, 1,
        5, 5, 5, 5, true, true);
    toolkit.createLabel(compositeLog, Messages.ImportShipDataView_18);

    m_logView = new Table(compositeLog, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
    final GridData layoutDataLog = new GridData(SWT.FILL, SWT.FILL, true, true);
    m_logView.setLayoutData(layoutDataLog);
    m_logView.setHeaderVisible(true);
    m_logView.setLinesVisible(false);

    final TableColumn columnNo = new TableColumn(m_logView, SWT.NONE);
    columnNo.setText(Messages.ImportShipDataView_19);
    final TableColumn columnFile = new TableColumn(m_logView, SWT.NONE);
    columnFile.setText(Messages.ImportShipDataView_20);
    final TableColumn columnLineNo = new TableColumn(m_logView, SWT.NONE);
    columnLineNo.setText(Messages.ImportShipDataView_21);
    final TableColumn columnReturnCode = new TableColumn(m_logView, SWT.NONE);
    columnReturnCode.setText(Messages.ImportShipDataView_22);
    final TableColumn columnDescription = new TableColumn(m_logView, SWT.NONE);
    columnDescription.setText(Messages.ImportShipDataView_23);

    m_logView.getColumn(0).setWidth(40);
    m_logView.getColumn(1).setWidth(200);
    m_logView.getColumn(2).setWidth(80);
    m_logView.getColumn(3).setWidth(100);
    m_logView.getColumn(4).setWidth(550);

    final ProgressBar progressBar = new ProgressBar(compositeLog, 67588);
    final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
    progressBar.setLayoutData(data);

    processBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_REFRESH_32));
    processBtn.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(final SelectionEvent e) {
        try {
          if (ImportShipDataView.this.getProcessor() == null) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                AppUtils.APPLICATION_TITLE, "Not enabled");
            return;
          }
          if (m_filesToProcess.size() == 0) {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                AppUtils.APPLICATION_TITLE, Messages.ImportShipDataView_24);
            return;
          }
          boolean errors = false;
          // clearAll only blanks the rows, so they are disposed as well; that empties the table,
          // and log numbering restarts at 1 for each run.
          m_logView.clearAll();
          for (final TableItem item : m_logView.getItems()) {
            item.dispose();
          }
          // Files run in the order they were checked; each name is compared with every map key,
          // and since all keys were listed from one folder, at most one file matches.
          for (final String name : m_filesToProcess) {
            for (final File file : m_folderContentMap.keySet()) {
              if (file.getName().equals(name)) {
                m_currentFileName = file.getName();
                // processFile returns false only when a save error or an I/O error stops a file;
                // for example, a parse error logged without "stop on errors" still returns true,
                // so the success dialog appears.
                errors |= !ImportShipDataView.this.processFile(progressBar, file,
                    m_folderContentMap.get(file));
              }
            }
          }
          if (!errors) {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                Messages._INFORMATION, Messages.ImportShipDataView_25);
          }
        } catch (final ExpeditException e1) {
          MessageDialog.openError(Display.getDefault().getActiveShell(),
              Messages.Error_GeneralErrorTitle, String.format(Messages.ImportShipDataView_26,
                  e1.getMessage()));
          logInfo(Messages.ImportShipDataView_4);
        } catch (final Exception e2) {
          MessageDialog.openError(Display.getDefault().getActiveShell(),
              Messages.Error_GeneralErrorTitle, String.format(Messages.ImportShipDataView_27,
                  e2.getMessage()));
        }
      }
    });
  }

  @Override
  public void setFocus() {
    //none
  }

  /**
   * Rebuilds both shared collections for a folder; a path that is not a directory, or a null
   * processor, leaves them empty.
   */
  private void loadContentMap(final String dataFolderPath) {
    final File dataFolder = new File(dataFolderPath);
    // matches() must cover the whole name, so at least one character has to come before a
    // case-sensitive ".txt": "a.txt" is accepted, while ".txt" and "A.TXT" are rejected.
    final Pattern pattern = Pattern.compile(".+\\.txt"); //$NON-NLS-1$
    m_folderContentMap.clear();
    m_filesToProcess.clear();
    if (dataFolder.isDirectory() && getProcessor() != null) {
      final File[] listOfFiles = dataFolder.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String name) {
          return pattern.matcher(name).matches();
        }
      });
      for (int i = 0; i < listOfFiles.length; i++) {
        if (listOfFiles[i].isFile()) {
          final EImportShipFileType type = getProcessor().getFileType(listOfFiles[i]);
          // Files the processor types as not processable are left out of the map, so they never
          // appear in the table.
          if (type.isProcessable()) {
            m_folderContentMap.put(listOfFiles[i], type);
          }
        }
      }
    }
  }

  /**
   * Rebuilds the files table from m_folderContentMap, with the name in column 0 and the type
   * description in column 1; redraw stays off while the rows are replaced.
   */
  private void loadProfilesTable() {
    m_filesTable.setRedraw(false);
    m_filesTable.clearAll();
    for (final TableItem item : m_filesTable.getItems()) {
      item.dispose();
    }
    for (final File file : m_folderContentMap.keySet()) {
      final TableItem item = new TableItem(m_filesTable, SWT.NONE);
      item.setText(0, file.getName());
      item.setText(1, m_folderContentMap.get(file).getDescription());
    }
    m_filesTable.setRedraw(true);
  }

  /**
   * Returns true once every line is handled, even if some were logged as errors; returns false
   * after a save error or an I/O error; throws ExpeditException for an unreadable file or when
   * logError stops the run.
   */
  private boolean processFile(final ProgressBar progressBar, final File file, final EImportShipFileType type) throws ExpeditException {
    if (!file.canRead()) {
      throw new ExpeditException(Messages.ImportShipDataView_29);
    }

    // Set to false before each false return, so the finally block skips the "finished" message for
    // a file that was aborted.
    boolean processingRegular = true;

    try {
      // The whole file is read into memory using the CP1250 charset; the progress maximum is set
      // to its line count.
      final List<String> lines = FileUtils.readLines(file, "CP1250"); //$NON-NLS-1$
      m_lineCnt = 0;
      progressBar.setMinimum(0);
      progressBar.setMaximum(lines.size());
      this.logInfo(String.format(Messages.ImportShipDataView_30, file.getName()));

      // The data provider supplies the DB handlers that the customer and shipment cases save
      // through.
      final SessionDataProvider sessionProvider = SessionDataProvider.getInstance();
      final DataProvider dataProvider = sessionProvider.getDataProvider();

      Shipment currentShipment = null;
      // True when the next shipment line must start a new shipment rather than extend
      // currentShipment.
      boolean shipmentFinished = true;

      for (final String line : lines) {

        // skip the header line (if the processor expects one) and empty lines
        if (m_lineCnt++ == 0 && getProcessor().firstLineIsHeader(type) || line.trim().length() == 0) {
          continue;
        }

        switch (type) {

          case FILETYPE_ADDRESS:
            Customer customer = null;
            // A parse failure is logged and the line skipped; when "stop on errors" is on,
            // logError throws out of processFile instead.
            try {
              customer = getProcessor().parseCustomerLine(line);
            } catch (ExpeditException e) {
              customer = null;
              logError(e.getMessage());
            }
            if (customer != null) {
              DBResponse response = dataProvider.getDBHandlerCustomer()
                  .saveRecord(customer);
              // A warning response is logged and processing goes on, while any other failed
              // response shows an error dialog and abandons the rest of the file.
              if (response.isOK() == false) {
                if (DBResponse.EDBResponseType.WARNING.equals(response.getResponseType()) == true) {
                  logWarning(response.getMessage());
                } else {
                  MessageDialog.openError(Display.getDefault().getActiveShell(),
                      Messages.Error_GeneralErrorTitle, String.format(Messages.Error_InternalErrorMessageWithExceptionMessage,
                          response.getMessage()));
                  processingRegular = false;
                  return false;
                }
              }
            }
            break;

          case FILETYPE_SHIPMENTS:
            try {
              // A shipment can span several lines, so the previous shipment is passed back in
              // until it is finished, and null starts a new one.
              currentShipment = getProcessor().parseShipmentLine(line, shipmentFinished ? null : currentShipment);
              shipmentFinished = false;
            } catch (final ExpeditException e) {
              // A parse error discards the partial shipment, so the next line starts afresh.
              currentShipment = null;
              shipmentFinished = true;
              logError(e.getMessage());
            }
            // Only an inactive, printed shipment is complete; it is marked as imported with its
            // import method and saved, and any other result keeps collecting lines.
            if (currentShipment != null && currentShipment.getActive() == false && currentShipment.getPrinted()) {
              shipmentFinished = true;
              currentShipment.setImported(true);
              currentShipment.setImportMethod(EShipmentImportMethod.CITYSHIP_APP.getNumValue());
              final DBResponse response = dataProvider.getDBHandlerShipment().saveRecord(currentShipment);
              if (response.isOK() == false) {
                if (DBResponse.EDBResponseType.WARNING.equals(response.getResponseType()) == true) {
                  logWarning(response.getMessage());
                } else {
                  MessageDialog.openError(Display.getDefault().getActiveShell(),
                      Messages.Error_GeneralErrorTitle, String.format(Messages.Error_InternalErrorMessageWithExceptionMessage,
                          response.getMessage()));
                  processingRegular = false;
                  return false;
                }
              } else {
                logInfo(Messages.ImportShipDataView_31);
              }
            }
            break;
          default:
            break;
        }
        progressBar.setSelection(progressBar.getMaximum());
      }

      return true;

    } catch (final IOException e) {
      MessageDialog.openError(Display.getDefault().getActiveShell(),
          Messages.Error_GeneralErrorTitle, Messages.ImportShipDataView_29);
      processingRegular = false;
      return false;
    } finally {
      progressBar.setSelection(progressBar.getMaximum());
      if (processingRegular) {
        logInfo(String.format(Messages.ImportShipDataView_32, file.getName()));
      }
    }
  }

  private void logInfo(final String s) {
    this.log(s, ELogEntryType.INFO);
  }

  private void logWarning(final String s) {
    this.log(s, ELogEntryType.WARNING);
  }

  /**
   * The row is added before the throw, so the error that stops the run is visible in the log.
   */
  private void logError(final String s) throws ExpeditException {
    this.log(s, ELogEntryType.ERROR);
    if (m_btnStopOnErrors.getSelection()) {
      throw new ExpeditException(s);
    }
  }

  /**
   * Appends one row to the log table; column 0 is the item count after adding, which gives 1-based
   * numbering, column 1 the current file and column 2 the current line.
   */
  private void log(final String s, final ELogEntryType logType) {
    m_logView.setRedraw(false);
    final TableItem item = new TableItem(m_logView, SWT.NONE);
    item.setText(0, String.format("%d.", m_logView.getItemCount())); //$NON-NLS-1$
    item.setText(1, m_currentFileName);
    item.setText(2, m_lineCnt == 0 ? "-" : String.format(Messages.ImportShipDataView_60, m_lineCnt)); //$NON-NLS-1$

    // INFO and any other type fall to default and use the info color and label.
    switch (logType) {
      case WARNING:
        item.setForeground(3, m_colorWarning);
        item.setForeground(4, m_colorWarning);
        item.setText(3, Messages.ImportShipDataView_61);
        break;
      case ERROR:
        item.setForeground(3, m_colorError);
        item.setForeground(4, m_colorError);
        item.setText(3, Messages.ImportShipDataView_62);
        break;
      default:
        item.setForeground(3, m_colorInfo);
        item.setForeground(4, m_colorInfo);
        item.setText(3, Messages.ImportShipDataView_63);
        break;
    }

    item.setText(4, s);
    m_logView.setRedraw(true);
    // Processing runs inside the button handler on the UI thread, so update() paints the new row
    // before the loop goes on.
    m_logView.update();
  }

  /**
   * May return null; callers check for that before using the processor.
   */
  public IImportShipProcessor getProcessor() {
    return m_processor;
  }
}
