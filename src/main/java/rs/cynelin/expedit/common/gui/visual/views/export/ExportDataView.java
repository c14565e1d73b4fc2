/*
 * Builds a two-column SWT view whose left side exports the address book or the current user's
 * shipment history to a chosen file format. Its right side loads a backup file (XML or encrypted
 * EIB) and then either imports the records into the database or saves them again as an Excel file.
 * Export reads every widget value on the UI thread, then runs the database query and the
 * DataExportHelper call inside a non-cancelable ProgressMonitorDialog. Import takes two steps: the
 * browse button first loads a file through readImportFileInfo, which stores the parsed
 * RecordCollection in m_importDataCollection, and the import and re-export buttons work only on
 * that stored collection. handleExportOptionsSelection keeps the export option widgets in line
 * with the chosen source and format.
 */
package rs.cynelin.expedit.common.gui.visual.views.export;

import e10.AbstractRecordType;
import e10.CollectionInfo;
import e10.Customer;
import e10.RecordCollection;
import e10.Shipment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.xmlbeans.XmlException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;
import rs.cynelin.expedit.common.gui.utils.DataExportHelper;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractEditorView;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.EBackupDataType;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class ExportDataView extends AbstractEditorView {

    public ExportDataView() {
        super(SWT.NONE, 0);
    }

    /**
     * Identifier equal to the simple class name, so it follows the class name automatically.
     */
    public static final String ID = ExportDataView.class.getSimpleName();

	/**
	 * Choices for the shipment range radio group: ALL exports every matching shipment, RANGE
	 * limits them to the From/To dates; getEnumName returns the constant name.
	 */
	private enum EXPORT_RANGE implements EEnumLabel {
		ALL(Messages.ExportDataView_4),
		RANGE(Messages.ExportDataView_5);

		private final String m_label;

		private EXPORT_RANGE(String label) {
			m_label = label;
		}

		@Override
		public String getLabelText() {
			return m_label;
		}

		@Override
		public String getEnumName() {
			return name();
		}
	}

	/**
	 * Selects what to export; its listener calls handleExportOptionsSelection so the dependent
	 * options are re-evaluated on every change.
	 */
	private RadioGroupWrapper m_radioGrpSource;

	private RadioGroupWrapper m_radioGrpRange;

	/**
	 * Holds the From/To labels and date pickers; it is enabled or disabled together with each of
	 * its children.
	 */
	private Composite m_groupFromTo;

	/**
	 * Only usable for shipment history in XLS format; it is forced off when shipment history is
	 * combined with any other format.
	 */
	private Button m_cbExportParcelDetails;

	private RadioGroupWrapper m_radioGrpFormat;

	/**
	 * Checked by default; its value chooses DESC or ASC ordering in the shipment query.
	 */
	private Button m_cbExportNewestFirst;
	/**
	 * Collection parsed from the last browsed backup file, or null when none is loaded or loading
	 * failed; written on the progress dialog's worker thread by readImportFileInfo and read by the
	 * import and re-export handlers.
	 */
	private RecordCollection m_importDataCollection = null;

	@Override
    protected void createPartControlContent(final Composite holder, FormToolkitHelper toolkit) throws ExpeditException {
		// Two equal-width columns: the export composite fills the left cell and the import
		// composite the right one, so the buttons created later on compositeMain fall into the
		// next row beneath them.
		Composite compositeMain = toolkit.createComposite(holder, SWT.BORDER, 2, 10, 10, 10, 10, true, true);
		final GridLayout layout = (GridLayout) compositeMain.getLayout();
		layout.makeColumnsEqualWidth = true;
		Composite compositeMainExport = toolkit.createComposite(compositeMain, SWT.NONE, 1, 0, 0, 10, 10, true, true);
		Composite compositeMainImport = toolkit.createComposite(compositeMain, SWT.NONE, 1, 0, 0, 10, 10, true, true);
		Composite groupExportSource =
				toolkit.createGroupWrappedComposite(compositeMainExport, Messages.ExportDataView_6, 1, 10, 10, 10, 2,
						true, false);
		Composite groupExportFormat =
				toolkit.createGroupWrappedComposite(compositeMainExport, Messages.ExportDataView_7, 1, 10, 10, 10, 2,
						true, false);
		Composite groupImport =
				toolkit.createGroupWrappedComposite(compositeMainImport, Messages.ExportDataView_18, 1, 10, 10, 10, 2,
						true, true);
		//
		// source ///////////////////////////////////////////////////////////////////////
		//
		final SelectionListener exportBtnListener = new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				handleExportOptionsSelection();
			}
		};
		// The source defaults to the address book, and the format group below shares the same
		// listener, so changing either radio group re-evaluates which options are enabled.
		m_radioGrpSource =
				new RadioGroupWrapper(groupExportSource, new SelectionListener[] { exportBtnListener },
						EBackupDataType.values(), EBackupDataType.ADDRESS_BOOK);
		//
		// range ///////////////////////////////////////////////////////////////////////
		//
		Composite groupExportRange =
				toolkit.createGroupWrappedComposite(compositeMainExport, Messages.ExportDataView_8, 1, 10, 10, 10, 10,
						true, true);
		// The range group gets no listener; its selection and the From/To pickers are read only
		// when Export is pressed.
		m_radioGrpRange = new RadioGroupWrapper(groupExportRange, null, EXPORT_RANGE.values(), EXPORT_RANGE.ALL);
		m_groupFromTo = toolkit.createComposite(groupExportRange, SWT.NONE, 2, 20, 0, 5, 5, true, false);
		final Calendar calendar = new GregorianCalendar();
		toolkit.createLabel(m_groupFromTo, Messages._LBL_TIME_FROM);
		final DateTime dateFrom = new DateTime(m_groupFromTo, SWT.DROP_DOWN | SWT.BORDER);
		toolkit.createLabel(m_groupFromTo, Messages._LBL_TIME_TO);
		final DateTime dateTo = new DateTime(m_groupFromTo, SWT.DROP_DOWN | SWT.BORDER);
		// The To picker shows today; the calendar is then moved back 30 days for the From picker,
		// so the default range covers the last 30 days.
		dateTo.setDate(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH),
				calendar.get(GregorianCalendar.DAY_OF_MONTH));
		calendar.add(GregorianCalendar.DAY_OF_MONTH, -30);
		dateFrom.setDate(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH),
				calendar.get(GregorianCalendar.DAY_OF_MONTH));
        // Empty label used as a spacer in the one-column range group.
        toolkit.createLabel(groupExportRange, "");
		m_cbExportNewestFirst = toolkit.createButton(groupExportRange, Messages.ExportDataView_20, SWT.CHECK);
		m_cbExportNewestFirst.setSelection(true);
		m_cbExportParcelDetails = toolkit.createButton(groupExportRange, Messages.ExportDataView_21, SWT.CHECK);
		//
		// format ///////////////////////////////////////////////////////////////////////
		//
		final List<EExternalDataFormat> supportedExportFormats = new ArrayList<EExternalDataFormat>();
		// Order of additions is the order of the radio buttons; the webship CSV variant appears
		// only when the workspace is configured for one particular customer.
		supportedExportFormats.add(EExternalDataFormat.TXT);
		supportedExportFormats.add(EExternalDataFormat.CSV);
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			supportedExportFormats.add(EExternalDataFormat.CSV_WEBSHIP);
		}
		supportedExportFormats.add(EExternalDataFormat.XLS);
		supportedExportFormats.add(EExternalDataFormat.EIB);
		supportedExportFormats.add(EExternalDataFormat.XML);
		final EEnumLabel[] supportedExportFormatsArray = supportedExportFormats.toArray(new EEnumLabel[0]);
		// EIB is the default format; with the default address book source,
		// handleExportOptionsSelection starts with all shipment-only options disabled.
		m_radioGrpFormat =
            new RadioGroupWrapper(groupExportFormat, new SelectionListener[] { exportBtnListener },
					    supportedExportFormatsArray, EExternalDataFormat.EIB);
		Button processExportBtn = toolkit.createButton(compositeMain, Messages.ExportDataView_11, SWT.PUSH);
        //
		// import ///////////////////////////////////////////////////////////////////////
        //
		Composite importBtnComposite = toolkit.createComposite(compositeMain, SWT.NONE, 2, 0, 0, 10, 0, true, false);
		Button processImportBtn = toolkit.createButton(importBtnComposite, Messages.ExportDataView_22, SWT.PUSH);
		Button processReexportXLSBtn =
				toolkit.createButton(importBtnComposite, String.format("%s %s", Messages._C_SAVE_AS, EExternalDataFormat.XLS.getLabelText()),
						SWT.PUSH);
		// Both import-side buttons stay disabled until a backup file has been loaded into a
		// non-null collection.
		processImportBtn.setEnabled(false);
		processReexportXLSBtn.setEnabled(false);
		processExportBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_EXPORT_32));
		processImportBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_IMPORT_32));
		processReexportXLSBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_REFRESH_32));
		processExportBtn.addSelectionListener(new SelectionAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
            public void widgetSelected(SelectionEvent e) {
				// Every widget value is read here, on the UI thread, before the runnable is built,
				// because the runnable runs on a worker thread where SWT widgets cannot be
				// accessed; cancelling the file dialog aborts before anything else happens.
				final EExternalDataFormat format = (EExternalDataFormat) m_radioGrpFormat.getSelectionField();
				final File file = getExportFile(format);
				if (file == null) {
					return;
				}
				final EBackupDataType selectionField = (EBackupDataType) m_radioGrpSource.getSelectionField();
				final EXPORT_RANGE range = (EXPORT_RANGE) m_radioGrpRange.getSelectionField();
				final GregorianCalendar calendarFrom =
						new GregorianCalendar(dateFrom.getYear(), dateFrom.getMonth(), dateFrom.getDay());
				// rounding time...
				calendarFrom.add(GregorianCalendar.SECOND, +1);
				calendarFrom.add(GregorianCalendar.SECOND, -1);
				final GregorianCalendar calendarTo =
						new GregorianCalendar(dateTo.getYear(), dateTo.getMonth(), dateTo.getDay());
				// rounding time...
				calendarTo.add(GregorianCalendar.DAY_OF_MONTH, +1);
				// Moves the To bound to the last second of the chosen day: adding one day gives
				// the next midnight and subtracting one second gives 23:59:59 of day D.
				calendarTo.add(GregorianCalendar.SECOND, -1);
				final boolean exportParcelDetails = m_cbExportParcelDetails.getSelection();
				final boolean newestFirst = m_cbExportNewestFirst.getSelection();
				// Runs on the dialog's worker thread; an IOException from the helper is wrapped so
				// dialog.run rethrows it as InvocationTargetException, which leads to the warning
				// dialog below.
				final IRunnableWithProgress runnable = new IRunnableWithProgress() {
					public void run(final IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
						final DataExportHelper exportHelper = new DataExportHelper();
						try {
                            DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
							switch (selectionField) {
								case ADDRESS_BOOK: {
									final Customer[] customers =
                                        dataProvider.getDBHandlerCustomer().getRecords().toArray(new Customer[0]);
									exportHelper.exportAddressBook(customers, file, format, monitor);
									break;
								}
								case SHIPMENT_HISTORY: {
									// Selects only the current user profile's rows with
									// invalidated = false and active = false; the date clauses
									// compare calendar days of lastEditTimestamp, so the time
									// parts of calendarFrom and calendarTo do not affect the
									// filter.
									StringBuffer buffer =
											new StringBuffer(String.format(
                                                    "SELECT * FROM Shipment WHERE invalidated = false AND active = false AND userProfile_UID = %d ",
													dataProvider.getUserProfile().getUID()));
									if (!EXPORT_RANGE.ALL.equals(range)) {
										buffer.append(String.format(" AND DATE(lastEditTimestamp) >= DATE('%s') ",
                                                SQLUtils.SQL_DATE_FORMAT.format(calendarFrom.getTime())));
										buffer.append(String.format(" AND DATE(lastEditTimestamp) <= DATE('%s') ",
                                                SQLUtils.SQL_DATE_FORMAT.format(calendarTo.getTime())));
									}
									buffer.append(" ORDER BY lastEditTimestamp ");
									// The checkbox value is used even when the checkbox is
									// disabled, so its last state still decides the order for
									// non-XLS formats.
									buffer.append(newestFirst ? "DESC" : "ASC");
									final Shipment[] shipments =
											dataProvider.getDBHandlerShipment().getShipmentsForQuery(buffer.toString()).toArray(
													new Shipment[0]);
									// only printed shipments and pickup orders are exported
									List<Shipment> filteredShipments = new ArrayList<Shipment>();
									for (Shipment s : shipments) {
										// A printed shipment is always kept; an unprinted one is
										// kept only when the workspace is not configured for a
										// particular customer and the pickup-order service is
										// selected on it.
										if (s.getPrinted()) {
											filteredShipments.add(s);
										} else if (!WorkspaceUtils.isConfiguredFor(null,
                                            ECustomer.B2C_PARTNER_SERBIA)
												&& ServicesManager.isServiceSelected(s,
                                                EServiceCode.PICKUP_ORDER)) {
											filteredShipments.add(s);
										}
									}
									// With ALL the helper receives null bounds; with RANGE it
									// receives the same bounds used in the query.
									if (EXPORT_RANGE.ALL.equals(range)) {
										exportHelper.exportShipments(filteredShipments.toArray(new Shipment[0]), null,
												null, file, format, exportParcelDetails, monitor);
									} else {
										exportHelper.exportShipments(filteredShipments.toArray(new Shipment[0]),
												calendarFrom, calendarTo, file, format, exportParcelDetails, monitor);
									}
									break;
								}
							}
						}
						catch (IOException e) {
							throw new InvocationTargetException(e);
						}
						monitor.done();
					}
				};
				final Shell shell = Display.getDefault().getActiveShell();
				try {
					final ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
					// fork=true runs the runnable off the UI thread and cancelable=false offers no
					// cancel; run blocks until the runnable finishes.
					dialog.run(true, false, runnable);
				}
				catch (InvocationTargetException ex) {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_GeneralErrorTitle,
							Messages.ExportDataView_23);
				}
				catch (InterruptedException ex) {
				}
			}
		});
		// Called once all export widgets exist, since it touches both radio groups, m_groupFromTo
		// and both checkboxes; this sets the initial enabled state for the default selections.
		handleExportOptionsSelection();
        //
		// import ///////////////////////////////////////////////////////////////////////
        //
		Composite compositeImportInner = toolkit.createComposite(groupImport, SWT.NONE, 1, 5, 5, 5, 5, true, true);
		toolkit.createLabel(compositeImportInner, Messages.ExportDataView_14);
		Composite compositePageFileBrowse =
				toolkit.createComposite(compositeImportInner, SWT.NONE, 2, 0, 0, 5, 5, true, false);
		Text txtImportFilePath = toolkit.createText(compositePageFileBrowse, true);
		Button browseBtn = toolkit.createButton(compositePageFileBrowse, Messages._BTN_BROWSE, SWT.PUSH);
        toolkit.createLabel(compositeImportInner, "");
		final Label lblImportFileInfoTitle = toolkit.createLabel(compositeImportInner, "");
		GUIUtils.setFontBold(lblImportFileInfoTitle);
		final Label lblImportFileInfo =
				toolkit.createLabel(compositeImportInner, SWT.WRAP, "", true, 2);
		GridData lblLayoutData = (GridData) lblImportFileInfo.getLayoutData();
		lblLayoutData.grabExcessHorizontalSpace = true;
		lblLayoutData.grabExcessVerticalSpace = true;
		// The path field is read-only; only the browse button sets its text.
		txtImportFilePath.setEditable(false);
		browseBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_OPENFILE_16));
		browseBtn.addSelectionListener(new SelectionAdapter() {
			// Remembers the parent folder of the last readable file chosen, across clicks, because
			// this listener instance lives as long as the button.
			private String m_defaultFolder = null;

			@Override
            public void widgetSelected(SelectionEvent e) {
				Shell activeShell = Display.getDefault().getActiveShell();
				// With no active shell a new one is created to parent the file dialog.
				if (activeShell == null) {
					activeShell = new Shell(Display.getDefault());
				}
				final FileDialog dialog = new FileDialog(activeShell, SWT.OPEN);
				dialog.setText(Messages.ImportDataEditorView_12);
				// Falls back to the workspace default folder when nothing is remembered yet or the
				// remembered folder no longer exists.
				if (m_defaultFolder == null || !new File(m_defaultFolder).exists()) {
					m_defaultFolder =
							SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile().getFilesDefaultFolder();
				}
				if (m_defaultFolder != null && m_defaultFolder.trim().length() > 0) {
					dialog.setFilterPath(m_defaultFolder);
				}
				// One filter entry covering both backup types; readImportFileInfo then decides how
				// to read the file by its suffix.
				final String[] filterExt = { "*.eib; *.xml" }; //$NON-NLS-1$
				dialog.setFilterExtensions(filterExt);
				final String path = dialog.open();
				if (path != null) {
					final File file = new File(path);
					if (file.canRead()) {
						m_defaultFolder = file.getParent();
						// Buttons are disabled before loading and re-enabled only if
						// readImportFileInfo left a collection; the label updates rely on the
						// returned list holding a title at index 0 and a body at index 1.
						processImportBtn.setEnabled(false);
						processReexportXLSBtn.setEnabled(false);
						txtImportFilePath.setText(path);
                        List<String> importFileInfo = readImportFileInfo(path);
						processImportBtn.setEnabled(getImportDataCollection() != null);
						processReexportXLSBtn.setEnabled(getImportDataCollection() != null);
						lblImportFileInfoTitle.setText(importFileInfo.get(0));
						lblImportFileInfo.setText(importFileInfo.get(1));
						// pack and layout(true) resize the labels and their parent to fit the new
						// text.
						lblImportFileInfoTitle.pack();
						lblImportFileInfo.pack();
						lblImportFileInfo.getParent().layout(true);
					}
				}
			}
		});

		processImportBtn.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				// Nothing happens without a loaded collection.
				if (getImportDataCollection() == null) {
					return;
				}
				processImportBtn.setEnabled(false);
				processReexportXLSBtn.setEnabled(false);
				try {
					final ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
					dialog.run(true, false, new IRunnableWithProgress() {
						public void run(final IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
							// Errors are printed, logged and wrapped so dialog.run rethrows them;
							// the outer catch shows the message asynchronously, and finally
							// re-enables both buttons whatever the outcome.
							try {
								processImport(monitor);
							}
							catch (Exception ex) {
								ex.printStackTrace();
								AppUtils.getLogger().logException(ex);
								throw new InvocationTargetException(ex);
							}
						}
					});
				}
				catch (Exception ex) {
					GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, ex.getMessage());
				}
				finally {
					processImportBtn.setEnabled(true);
					processReexportXLSBtn.setEnabled(true);
				}
			}
		});

		processReexportXLSBtn.addSelectionListener(new SelectionAdapter() {
			@Override
            public void widgetSelected(SelectionEvent e) {
				if (getImportDataCollection() == null) {
					return;
				}
				// An empty collection is ignored, so the progress total set below is at least 1.
				final int sizeOfRecordArray = getImportDataCollection().sizeOfRecordArray();
				if (sizeOfRecordArray == 0) {
					return;
				}
				processImportBtn.setEnabled(false);
				processReexportXLSBtn.setEnabled(false);
				try {
					final File file = getExportFile(EExternalDataFormat.XLS);
					if (file == null) {
						return;
					}
					// An existing target file is removed before the export writes a new one.
					if (file.exists()) {
						file.delete();
					}
					final ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
					dialog.run(true, false, new IRunnableWithProgress() {
						public void run(final IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException {
							try {
								// The main monitor counts one tick per parsed record, while the
								// helper reports through a sub-monitor worth 100 ticks of the
								// parent.
								monitor.beginTask(Messages.DataExportHelper_3, sizeOfRecordArray);
								final IProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor, 100);
								final DataExportHelper exportHelper = new DataExportHelper();
								final EBackupDataType dataType =
										EBackupDataType.getValueOfSafely(getImportDataCollection().getCollectionInfo().getContentType());
								switch (dataType) {
									case ADDRESS_BOOK: {
										final List<Customer> customers = new ArrayList<Customer>();
										for (AbstractRecordType rec : getImportDataCollection().getRecordArray()) {
											// Each record is reparsed from its XML into a Customer
											// with UID reset to 0, the same preparation
											// processImport does before saving.
											final Customer record = Customer.Factory.parse(rec.xmlText());
											record.setUID(0);
											customers.add(record);
											monitor.worked(1);
										}
										exportHelper.exportAddressBook(customers.toArray(new Customer[0]), file,
												EExternalDataFormat.XLS, subProgressMonitor);
										break;
									}
									case SHIPMENT_HISTORY: {
										final List<Shipment> shipments = new ArrayList<Shipment>();
										for (AbstractRecordType rec : getImportDataCollection().getRecordArray()) {
											// Shipments are reparsed with UID 0 and flagged as
											// imported from a backup, matching processImport, so
											// the Excel file shows them as they would be stored.
											final Shipment record = Shipment.Factory.parse(rec.xmlText());
											record.setUID(0);
											record.setImported(true);
											record.setImportMethod(EShipmentImportMethod.IMPORT_FROM_BACKUP.getNumValue());
											shipments.add(record);
											monitor.worked(1);
										}
										// Always includes parcel details and passes no date
										// bounds, so every record of the collection is written.
										exportHelper.exportShipments(shipments.toArray(new Shipment[0]), null, null,
												file, EExternalDataFormat.XLS, true, subProgressMonitor);
										break;
									}
								}
								monitor.done();
							}
							catch (Exception ex) {
								AppUtils.getLogger().logException(ex);
								throw new InvocationTargetException(ex);
							}
						}
					});
				}
				catch (Exception ex) {
					GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, ex.getMessage());
				}
				finally {
					processImportBtn.setEnabled(true);
					processReexportXLSBtn.setEnabled(true);
				}
			}
		});
    }

	/**
	 * Loads the given backup file and describes its content.
	 *
	 * @param path path of the backup file
	 * @return title and description of the file content
	 */
	protected List<String> readImportFileInfo(final String path) {
        // The list is filled by the worker thread; because dialog.run blocks until the runnable
        // ends, the caller sees its final content, and each handled path leaves exactly two
        // entries.
        final List<String> response = new ArrayList<String>();
		final ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
		try {
			dialog.run(true, false, new IRunnableWithProgress() {
				public void run(final IProgressMonitor monitor) throws InvocationTargetException,
						InterruptedException {
					monitor.beginTask(Messages.ExportDataView_16, IProgressMonitor.UNKNOWN);
					final File file = new File(path);
					try {
						// The reader is chosen by file name suffix: XML is parsed directly, EIB is
						// read whole, decrypted to text with CipherUtils and then parsed; any
						// other suffix clears the collection and returns an error pair.
						if (file.getName().endsWith(EExternalDataFormat.XML.getExtension())) {
							setImportDataCollection(RecordCollection.Factory.parse(file));
						} else if (file.getName().endsWith(EExternalDataFormat.EIB.getExtension())) {
							final byte[] byteArray = FileUtils.readFileToByteArray(file);
							final String decrypted = CipherUtils.decryptFromBytes(byteArray);
							setImportDataCollection(RecordCollection.Factory.parse(decrypted));
						} else {
							// file cannot be parsed
							response.clear();
							response.add(Messages.Error_GeneralErrorTitle);
							response.add(Messages.ExportDataView_26);
							setImportDataCollection(null);
							return;
						}
						// Body lines are content type, user name, export date and record count,
						// separated by newlines.
						final CollectionInfo collectionInfo = getImportDataCollection().getCollectionInfo();
						final StringBuffer sb = new StringBuffer();
						sb.append(String.format(
								Messages.ExportDataView_27,
								EBackupDataType.getValueOfSafely(collectionInfo.getContentType()).getLabelText()));
						sb.append("\n"); //$NON-NLS-1$
						sb.append(String.format(Messages.ExportDataView_29, collectionInfo.getUserName()));
						sb.append("\n"); //$NON-NLS-1$
						sb.append(String.format(Messages.ExportDataView_31, String.format(Messages._GUI_DATETIME_FORMAT_STANDARD, collectionInfo.getExportDate())));
						sb.append("\n"); //$NON-NLS-1$
						sb.append(String.format(Messages.ExportDataView_33,
								getImportDataCollection().getRecordArray().length));
						// A notice is appended when the collection's UUID equals the current
						// profile's unique server UID.
						if (SessionDataProvider.getInstance().getDataProvider().getUserProfile().getUniqueServerUID().equals(
								getImportDataCollection().getUUID())) {
							sb.append("\n\n").append(Messages._NOTICE).append(":\n"); //$NON-NLS-1$ //$NON-NLS-2$
							sb.append(Messages.ExportDataView_37);
						}
						response.clear();
						response.add(Messages.ExportDataView_24);
						response.add(sb.toString());
					}
					catch (IOException ex) {
						response.clear();
						response.add(Messages.Error_GeneralErrorTitle);
						response.add(Messages.ExportDataView_38);
						setImportDataCollection(null);
					}
					catch (XmlException ex) {
						response.clear();
						response.add(Messages.Error_GeneralErrorTitle);
						response.add(Messages.ExportDataView_39);
						setImportDataCollection(null);
					}
					catch (IllegalArgumentException ex) {
						response.clear();
						response.add(Messages.Error_GeneralErrorTitle);
						response.add(Messages.ExportDataView_38);
						setImportDataCollection(null);
					}
					catch (ExpeditException ex) {
						response.clear();
						response.add(Messages.Error_GeneralErrorTitle);
						response.add(Messages.ExportDataView_41);
						setImportDataCollection(null);
					}
					catch (Exception ex) {
						response.clear();
						response.add(Messages.Error_GeneralErrorTitle);
						response.add(Messages.ExportDataView_42);
						setImportDataCollection(null);
					}
					finally {
						// Ends the progress task on success, early return and failure alike.
						monitor.done();
					}
				}
			});
		}
		catch (Exception ex) {
			// Reached only when dialog.run itself throws; the exception's message becomes the
			// body.
			response.clear();
			response.add(Messages.Error_GeneralErrorTitle);
			response.add(ex.getMessage());
			setImportDataCollection(null);
		}
        return response;
	}

	@SuppressWarnings("hiding")
	protected File getExportFile(EExternalDataFormat format) {
		Shell activeShell = Display.getDefault().getActiveShell();
		if (activeShell == null) {
			activeShell = new Shell(Display.getDefault());
		}
		final FileDialog dialog = new FileDialog(activeShell, SWT.SAVE);
		dialog.setText(Messages.ExportDataView_12);
		dialog.setFilterExtensions(new String[] { String.format("*.%s", format.getExtension()) }); //$NON-NLS-1$
		dialog.setFilterNames(new String[] { format.getLabelText() });
		final String defaultFolder =
				SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile().getFilesDefaultFolder();
		if (defaultFolder != null && defaultFolder.length() > 0) {
			dialog.setFilterPath(defaultFolder);
		}
		final String path = dialog.open();
		// add extension if not present
		if (path != null && path.length() > 0) {
			final String extPath =
					path.endsWith(format.getExtension()) ? path : String.format("%s.%s", path, format.getExtension()); //$NON-NLS-1$
			return new File(extPath);
		}
		return null;
	}

	/**
	 * Shipment-only options are enabled only for the shipment history source, and newest-first and
	 * parcel details also need XLS, because the last two setEnabled calls override the earlier
	 * ones. Example: shipment history with CSV enables the range buttons and dates, disables both
	 * checkboxes and unchecks parcel details; address book disables them all without changing
	 * checkbox values.
	 */
	protected void handleExportOptionsSelection() {
		final boolean shipmentsSelected =
				EBackupDataType.SHIPMENT_HISTORY.equals(m_radioGrpSource.getSelectionField());
		m_radioGrpRange.getButton(EXPORT_RANGE.ALL).setEnabled(shipmentsSelected);
		m_radioGrpRange.getButton(EXPORT_RANGE.RANGE).setEnabled(shipmentsSelected);
		m_cbExportNewestFirst.setEnabled(shipmentsSelected);
		m_cbExportParcelDetails.setEnabled(shipmentsSelected);
		m_groupFromTo.setEnabled(shipmentsSelected);
		for (Control control : m_groupFromTo.getChildren()) {
			control.setEnabled(shipmentsSelected);
		}
		final boolean excelSelected = EExternalDataFormat.XLS.equals(m_radioGrpFormat.getSelectionField());
		if (shipmentsSelected && !excelSelected) {
			m_cbExportParcelDetails.setSelection(false);
		}
		m_cbExportNewestFirst.setEnabled(shipmentsSelected && excelSelected);
		m_cbExportParcelDetails.setEnabled(shipmentsSelected && excelSelected);
	}

	@Override
    protected void updateToolbar() {
	}

	/**
	 * Runs on the progress dialog's worker thread. Records are reparsed with UID 0 and saved
	 * through the handler in batches of 20, plus one final batch for the rest; 45 records are
	 * saved as 20 and 20 inside the loop and then 5 after it. An XmlException from parsing stops
	 * the loop and propagates, and batches already passed to saveRecords are not undone here.
	 */
	protected void processImport(IProgressMonitor monitor) throws XmlException {
		if (getImportDataCollection() == null) {
			return;
		}
		final int sizeOfRecordArray = getImportDataCollection().sizeOfRecordArray();
		if (sizeOfRecordArray == 0) {
			return;
		}
		// The task total equals the record count, one tick per parsed record.
		monitor.beginTask(String.format("%s...", Messages.ExportDataView_30), sizeOfRecordArray);
		int processed = 0;
		EBackupDataType dataType = EBackupDataType.getValueOfSafely(getImportDataCollection().getCollectionInfo().getContentType());
		switch (dataType) {
			case ADDRESS_BOOK: {
				final DBHandlerCustomer dbHandlerCustomer = SessionDataProvider.getInstance().getDataProvider().getDBHandlerCustomer();
				final List<Customer> customers = new ArrayList<Customer>();
				final List<DBResponse> responsesAddr = new ArrayList<DBResponse>();
				for (AbstractRecordType rec : getImportDataCollection().getRecordArray()) {
					Customer record = Customer.Factory.parse(rec.xmlText());
					record.setUID(0);
					customers.add(record);
					monitor.worked(1);
					processed++;
					if (processed % 20 == 0) {
						responsesAddr.addAll(dbHandlerCustomer.saveRecords(customers, false));
						customers.clear();
					}
				}
				monitor.done();
				if (customers.size() > 0) {
					responsesAddr.addAll(dbHandlerCustomer.saveRecords(customers, false));
				}
				displayResponse(responsesAddr, sizeOfRecordArray);
				// The viewer refresh is posted with asyncExec because this method runs off the UI
				// thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						PartManager.getInstance().refreshRecordViewers(Customer.class);
					}
				});
				break;
			}
			case SHIPMENT_HISTORY: {
				final DBHandlerShipment dbHandlerShipment = SessionDataProvider.getInstance().getDataProvider().getDBHandlerShipment();
				final List<Shipment> shipments = new ArrayList<Shipment>();
				final List<DBResponse> responsesShp = new ArrayList<DBResponse>();
				for (AbstractRecordType rec : getImportDataCollection().getRecordArray()) {
					Shipment record = Shipment.Factory.parse(rec.xmlText());
					// Shipments get the same UID reset plus the imported flag and the backup
					// import method before saving.
					record.setUID(0);
					record.setImported(true);
					record.setImportMethod(EShipmentImportMethod.IMPORT_FROM_BACKUP.getNumValue());
					shipments.add(record);
					monitor.worked(1);
					processed++;
					if (processed % 20 == 0) {
						responsesShp.addAll(dbHandlerShipment.saveRecords(shipments, false));
						shipments.clear();
					}
				}
				monitor.done();
				if (shipments.size() > 0) {
					responsesShp.addAll(dbHandlerShipment.saveRecords(shipments, false));
				}
				displayResponse(responsesShp, sizeOfRecordArray);
				// Posted to the UI thread like the address book branch, since this code runs on
				// the worker thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						PartManager.getInstance().refreshRecordViewers(Customer.class);
					}
				});
				break;
			}
		}
	}

	/**
	 * @param importDataCollection the collection to set
	 */
	public void setImportDataCollection(RecordCollection importDataCollection) {
		// Called from the worker thread in readImportFileInfo and read later by the UI handlers.
		m_importDataCollection = importDataCollection;
	}

	/**
	 * @return the collection
	 */
	public RecordCollection getImportDataCollection() {
		return m_importDataCollection;
	}

    /**
     * Builds the result message from all batch responses: when all are OK an info message is
     * shown, otherwise a warning with the success count and up to 10 error lines. The 11th error
     * appends ... once and later errors are only counted. Example: 13 failures with 50 records
     * gives 37 of 50, ten error lines, then ..., and the truncated-list note.
     */
    private void displayResponse(List<DBResponse> responses, int totalRecords) {
        boolean allOK = true;
        StringBuffer errMsgBuffer = new StringBuffer();
        int maxErrLines = 10;
        int totalErrors = 0;
        for (DBResponse rsp : responses) {
            boolean ok = rsp.isOK();
            allOK &= ok;
            if (!ok) {
				totalErrors++;
                if (maxErrLines > 0) {
                    errMsgBuffer.append("- ").append(rsp.getMessage()).append('\r').append('\n'); //$NON-NLS-1$
                    maxErrLines--;
                } else if (maxErrLines == 0) { // further errors are only marked as truncated
					errMsgBuffer.append("..."); //$NON-NLS-1$
                    maxErrLines--;
                }
            }
        }
        if (allOK) {
			GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.ImportShipDataView_25);
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append(Messages.ExportDataView_25).append('\r').append('\n');
			sb.append(String.format(Messages.ExportDataView_28, totalRecords - totalErrors, totalRecords));
			sb.append('\r').append('\n');
			sb.append('\r').append('\n');
			sb.append(Messages.ExportDataView_32);
			// The literal 10 matches the initial maxErrLines, so the note appears exactly when the
			// ... marker was appended.
			if (totalErrors > 10) {
				sb.append(" (").append(String.format(Messages.ExportDataView_36, 10)).append("):"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				sb.append(':');
			}
			sb.append('\r').append('\n');
			sb.append(errMsgBuffer);
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, sb.toString());
        }
    }
}
