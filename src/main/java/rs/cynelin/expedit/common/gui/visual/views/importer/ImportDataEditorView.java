/*
 * Drives a two-stage import of external files. The user picks a file, which is read into a preview
 * table, and after connecting columns to import fields the rows move into a shipment or address
 * editor composite for checking, auto-fixing and importing. Two sibling composites share one
 * parent, and openPreviewComposite switches which one is shown. The flags m_fileLoaded,
 * m_editorLoaded and m_editorVisible are shared by every action and decide which toolbar items
 * updateToolbar enables. The usual order is reloadPreview, then loadDataEditorView, then
 * doDataImport; that last call itself calls loadDataEditorView and then either reloads the failed
 * entries or clears the view.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.AbstractRecordType;
import e10.ImportDataProfile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.ExpeditGUIException;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;
import rs.cynelin.expedit.common.gui.utils.DataImportUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EEditorField;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.EImportProfileType;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.gui.visual.widgets.ImportPreviewTableComposite;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.OS;
import rs.cynelin.expedit.common.utils.OSUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Also serves as a selectable record viewer: selection means the checked rows of the current
 * editor table, and only DELETE is permitted on them.
 */
public class ImportDataEditorView extends AbstractEditorView implements IExpeditRecordViewerSelectable<AbstractImportDataEntry> {

	/**
	 * Built from the simple class name, the same form as ImportErrorLogView.ID, which is passed to
	 * PartManager.getWorkbenchPart.
	 */
	public final static String ID = ImportDataEditorView.class.getSimpleName();

	/**
	 * Index 0 holds the file row and preview table; index 1 holds the editor composite as its only
	 * child. Exactly one of the two is visible after openPreviewComposite.
	 */
	private Composite[] m_viewComposites;
	/**
	 * Set true only after reloadPreview reads and normalizes a file without error; clear resets
	 * it. It gates doDataImport and the import and edit toolbar items.
	 */
	private boolean m_fileLoaded = false;
	/**
	 * Together with m_separatorChar and m_codePage, a snapshot of the profile settings used for
	 * the last load, compared by isFileReloadRequired.
	 */
	private boolean m_firstRowIsHeader = false;
	private char m_separatorChar = ';';
	
	private ECodePage m_codePage = null;
	
	/**
	 * True once the editor composite holds data adapted from the current preview. It is reset when
	 * the file is reread or the editor composite is replaced.
	 */
	private boolean m_editorLoaded = false;
	private boolean m_editorVisible = false;
	/**
	 * Records which editor class is the current child of m_viewComposites[1], so getDataEditorView
	 * can reuse it or replace it.
	 */
	private boolean m_editorTypeAddress = true;
	
	private boolean m_importWithErrors = false;
	
	/**
	 * Path and modification time of the last file read. The timestamp stays 0 until reloadPreview
	 * first records it.
	 */
	private String m_filePath = "";
	private long m_fileLastEditTimestamp = 0;
	private boolean m_fileTypeXLS = false;

	/**
	 * Registers the commands this view offers in the toolbar map; SEPARATOR_1 is put with a null
	 * item.
	 */
	public ImportDataEditorView() {
		
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();

		toolbarItemsMap.put(EToolBar.IMPORT_DATA,
				new CommandToolbarItem(Messages.ImportDataEditorView_3, Messages.ImportDataEditorView_4));
		toolbarItemsMap.put(EToolBar.IMPORT_EDIT,
				new CommandToolbarItem(Messages.ImportDataEditorView_5, Messages.ImportDataEditorView_6));
		
		toolbarItemsMap.put(EToolBar.IMPORT_AUTOFIX,
				new CommandToolbarItem(Messages.ImportDataEditorView_7, Messages.ImportDataEditorView_8));
		toolbarItemsMap.put(EToolBar.IMPORT_CANCEL,
				new CommandToolbarItem(Messages._C_CANCEL, Messages.ImportDataEditorView_10));
		
		toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);
		
		toolbarItemsMap.put(EToolBar.SELECT_ALL, new CommandToolbarItem(Messages._SELECT_ALL,
				Messages.ImportDataEditorView_2));
		toolbarItemsMap.put(EToolBar.DESELECT_ALL, new CommandToolbarItem(Messages._DESELECT_ALL,
				Messages.ImportDataEditorView_13));
		toolbarItemsMap.put(EToolBar.DELETE_SELECTED_IMPORT_ROWS, new CommandToolbarItem(Messages._C_DELETE,
				Messages.ImportDataEditorView_15));
	}
	
	public boolean isImportWithErrors() {
		return m_importWithErrors;
	}
	
	/**
	 * Builds both composites, the file row (label, read-only path field, optional recent-file
	 * button, browse button) and the preview table. It then registers the path field and table
	 * under EFIELDS keys and ends in preview mode.
	 */
	@Override
	public void createPartControlContent(Composite parent, FormToolkitHelper toolkit) {
		
		/* data holder */
		Composite dataHolder = toolkit.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0, true, true);
		
		/* Composite for things to hide/display when editor is active */
		m_viewComposites = new Composite[2];
		m_viewComposites[0] = toolkit.createComposite(dataHolder, SWT.BORDER, 1, 5, 5, 5, 10, true,
				true);
		m_viewComposites[1] = toolkit.createComposite(dataHolder, SWT.NONE, 1, 0, 0, 0, 0, true, true);

		/* First Composite */
		boolean lastFileReloadOptionAvailable = WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
		
		Composite compositePageFileBrowse = toolkit.createComposite(m_viewComposites[0], SWT.NONE, lastFileReloadOptionAvailable ? 4 : 3, 5, 5, 5, 5, true, false);
		// path field
		toolkit.createLabel(compositePageFileBrowse, EFIELDS.PATH.getLabelText());
		Text txtFilePath = toolkit.createText(compositePageFileBrowse, true);
		// Read-only, so the path changes only through the two buttons, and each of them calls
		// reloadPreview afterwards.
		txtFilePath.setEditable(false);
		
		if(lastFileReloadOptionAvailable) {
			// last file used for import
			Button lastFileBtn = toolkit.createButton(compositePageFileBrowse, Messages._LBL_RECENT_FILE,
					SWT.PUSH);
			lastFileBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_IMPORT_16));
			lastFileBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					
					DataProvider dataProvider = DataProvider.getInstance();
					// Read at click time, so a path stored later by the browse button is picked
					// up.
					String filePath = dataProvider.getUserProfile().getWorkspaceConfigurationProfile().getImportLastImportFilePath();
					
					/* if file exists */
					if(filePath != null && new File(filePath).isFile()) {
						((Text) getPageControls().get(EFIELDS.PATH)).setText(filePath);
						reloadPreview(dataProvider.getCurrentImportDataProfile());
					}
				}
			});
			
			// The enabled state is decided once, when the view is built, and uses exists(). The
			// click handler checks isFile() again before using the path.
			String lastImportFilePath = DataProvider.getInstance().getUserProfile().getWorkspaceConfigurationProfile().getImportLastImportFilePath();
			if(lastImportFilePath != null) {
				lastFileBtn.setEnabled(new File(lastImportFilePath).exists());
			}
			else {
				lastFileBtn.setEnabled(false);
			}
			
		}
		
		// browse button
		Button browseBtn = toolkit.createButton(compositePageFileBrowse, Messages._BTN_BROWSE,
				SWT.PUSH);
		browseBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_OPENFILE_16));
		browseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// display file selection dialog
				FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
				dialog.setText(Messages.ImportDataEditorView_12);

				List<String> filterExt = new ArrayList<String>();
				List<EExternalDataFormat> supportedFormats = DataImportUtils.getSupportedImportFormats();
				
				/* set supported extensions */
				if (OS.WINDOWS.equals(OSUtils.getOS())) {
					StringBuffer sb = new StringBuffer();
					for (EExternalDataFormat format : supportedFormats) {
						sb.append("*.").append(format.getExtension()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if (sb.length() >= 2) {
						sb.setLength(sb.length() - 2);
					}
					filterExt.add(sb.toString());
				} else {
					for (EExternalDataFormat format : supportedFormats) {
						filterExt.add("*." + format.getExtension()); //$NON-NLS-1$
					}
				}
				dialog.setFilterExtensions(filterExt.toArray(new String[filterExt.size()]));
				String path = dialog.open();
				
				// open() returns null when the dialog is cancelled, which leaves the current file
				// untouched.
				if (path != null && path.length() > 0) {
					((Text) getPageControls().get(EFIELDS.PATH)).setText(path);
					DataProvider dataProvider = DataProvider.getInstance();
					// Stored before the preview is loaded, so the recent-file button offers this
					// path even if reading it fails.
					dataProvider.getUserProfile().getWorkspaceConfigurationProfile().setImportLastImportFilePath(path);
					reloadPreview(dataProvider.getCurrentImportDataProfile());
				}
			}
		});
		
		// preview data table
		ImportPreviewTableComposite previewTableComposite = new ImportPreviewTableComposite(m_viewComposites[0]);
		
		// add controls to the map
		getPageControls().put(EFIELDS.PATH, txtFilePath);
		getPageControls().put(EFIELDS.DATA_PREVIEW, previewTableComposite);
		
		// The view always starts in preview mode with the editor composite excluded from layout.
		openPreviewComposite(true);
	}
	
	/**
	 * Tells whether the file must be read again or the preview only refreshed, and updates the
	 * snapshot as it goes. For example, a csv first loaded with ';' and then asked for with ',' as
	 * separator returns true. The path and timestamp are recorded by reloadPreview, not here.
	 */
	private boolean isFileReloadRequired(String filePath, ImportDataProfile profile) {
		
		// Needs a dot after the first character: "data.xls" passes, ".xls" and "data" do not, so
		// such names are never handled as spreadsheets.
		boolean regularWindowsFileName = filePath.lastIndexOf('.') > 0;
		EExternalDataFormat format = DataImportUtils.getFileTypeByName(filePath);
		
		/* the first load */
		if(!m_fileLoaded) {
			// With no file loaded, the snapshot is taken and a read is always required.
			m_filePath = filePath;
			m_fileTypeXLS = regularWindowsFileName && (EExternalDataFormat.XLS.equals(format) || EExternalDataFormat.XLSX.equals(format));
			m_codePage = ECodePage.getValueOfSafely(profile.getCodePage());
			m_separatorChar = (char) profile.getSeparatorChar();
			m_firstRowIsHeader = profile.getFirstRowIsHeader();
			
			return true;
		}
		
		
		// XOR is true only when the header setting differs from the last call.
		boolean isHeaderChanged = (m_firstRowIsHeader ^ profile.getFirstRowIsHeader());
		// Updated before the branch, so both the spreadsheet and csv paths keep the new header
		// setting.
		m_firstRowIsHeader = profile.getFirstRowIsHeader();
		
		boolean isXlsFile = regularWindowsFileName && (EExternalDataFormat.XLS.equals(format) || EExternalDataFormat.XLSX.equals(format));
		
		/* for xls data code page and separator are ignored */
		if(isXlsFile) {
			
			// A switch from csv to a spreadsheet forces a read, as do a new path, a changed
			// timestamp or a changed header flag.
			boolean reload = !m_fileTypeXLS;
			reload |= !OSUtils.isSamePath(m_filePath, filePath);
			reload |= (m_fileLastEditTimestamp != new File(filePath).lastModified());
			reload |= isHeaderChanged;
			
			m_fileTypeXLS = true;
			
			return reload;
		}
		
		/* for csv data */
		ECodePage codePage = ECodePage.getValueOfSafely(profile.getCodePage());
		// A switch from a spreadsheet to csv forces a read; code page and separator count only
		// here.
		boolean reload = m_fileTypeXLS;
		
		reload |= !OSUtils.isSamePath(m_filePath, filePath);
		reload |= m_fileLastEditTimestamp != new File(filePath).lastModified();
		reload |= (m_separatorChar != profile.getSeparatorChar());
		reload |= !codePage.equals(m_codePage);
		reload |= isHeaderChanged;

		m_fileTypeXLS = false;
		m_codePage =codePage;
		m_separatorChar = (char) profile.getSeparatorChar();
		
		return reload;
	}
	
	/**
	 * Returns the view to an empty preview: blank path, table cleared for the current profile,
	 * flags reset and the error log emptied. The profile snapshot is kept, but with m_fileLoaded
	 * false the next isFileReloadRequired takes the first-load branch anyway.
	 */
	public void clear() {
		
		((Text) getPageControls().get(EFIELDS.PATH)).setText(""); //$NON-NLS-1$
		
		ImportDataProfile profile = SessionDataProvider.getInstance().getDataProvider().getCurrentImportDataProfile();
		
		((ImportPreviewTableComposite) getPageControls().get(EFIELDS.DATA_PREVIEW)).clear(profile);
		
		openPreviewComposite(true);
		
		m_filePath = "";
		
		m_fileLoaded = false;
		m_editorLoaded = false;
		m_editorVisible = false;

		updateToolbar();
		
		/* clear error messages */
		ImportErrorLogView errorView = (ImportErrorLogView)PartManager.getInstance().getWorkbenchPart(ImportErrorLogView.ID);
		// The error log part may not be open, in which case only this view is reset.
		if(errorView!=null) {
			errorView.getViewer().setInput(new ArrayList<IImportDataEntry>());
			errorView.getViewer().refresh();
		}
	}
	
	/**
	 * 
	 * @param continueOnErrors - do import even if there are some errors in import data; 
	 */
	public void doDataImport(boolean continueOnErrors) {
		
		/* do nothing if file is not loaded */ 
		if(!m_fileLoaded) return;
		
		/* do nothing if required columns are not connected */
		if(!isConnectedProperly()) return;

		// Connected fields are taken from the preview, so the import uses the column mapping shown
		// there.
		ImportPreviewTableComposite p = (ImportPreviewTableComposite) getPageControls().get(EFIELDS.DATA_PREVIEW);
		final List<EImportConnectingField> fieldList = p.getConnectedFieldList();
		// Fetched before loadDataEditorView. Both calls see the same profile type, so the second
		// getDataEditorView returns this same composite.
		final IImportDataComposite editor = getDataEditorView();
		
		// Returns false when connections are invalid or there is no data; otherwise it also
		// switches to the editor.
		boolean dataLoaded = loadDataEditorView();
		// load data
		if(dataLoaded) {
			
			editor.checkForErrors();
			// Errors block the import unless the caller asks to continue, and the editor stays
			// open so they can be fixed.
			if(!continueOnErrors && editor.hasErrors()) {
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.ImportDataEditorView_18, Messages.ImportDataEditorView_19);
				openPreviewComposite(false);
			}
			else {
				/* check for duplicates if configured for the customer */ 
				if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {

					// Maps each reference number to row numbers; an Integer.MIN_VALUE entry marks
					// a duplicate of an existing record and is not printed as a row.
					Map<String, List<Integer>> map = editor.checkForDuplicates(true);
					if(map!=null && map.size()>0) {
						
						StringBuffer sb = new StringBuffer(Messages.ImportDataEditorView_Dupl1);
						sb.append('\r').append('\n').append('\r').append('\n');
						
						// cntRows limits the message to 6 reference numbers and cntEntries limits
						// each one to 11 row numbers.
						int cntRows = 0;
						int cntEntries = 0;
						
						/* loop through map */
						for(String key:map.keySet()) {
							boolean activeRecordDuplicate = false;
							sb.append(String.format("%s '%s': %s ", Messages._LBL_REF_NUMBER, key, Messages._LBL_ROW)); //$NON-NLS-1$ 
							List<Integer> list = map.get(key);
							cntEntries = 0;
							for(Integer i:list) {
								if(i.equals(Integer.MIN_VALUE)) {
									activeRecordDuplicate = true;
									continue;
								}
								sb.append(i);
								cntEntries++;
								
								// True after the 11th number. The "...  " ends with two spaces so
								// the two-character trim below removes them instead of a ", ".
								if(cntEntries>10) {
									sb.append("...  ");  //$NON-NLS-1$
									break;
								}
								
								sb.append(", ");  //$NON-NLS-1$
							}
							
							/* remove trailing comma and space */
							if(sb.length()>2) {
								// Removes the trailing ", " (or the two padding spaces) after the
								// last number.
								sb.setLength(sb.length() - 2);
							}
							
							if(activeRecordDuplicate) {
								sb.append(" (").append(Messages._LBL_DUPLICATE_OF_EXISTING_RECORD).append(')'); //$NON-NLS-1$
							}
							
							/* add line break */
							sb.append('\r').append('\n');
							
							/* break after 5 lines */
							cntRows++;
							// After the 6th reference the list stops. The remaining count is shown
							// only above 10: with 20 references "+14" is added, with 12 only
							// "...".
							if(cntRows>5) {
								sb.append("...\r\n");  //$NON-NLS-1$
								
								int more = map.size() - cntRows;
								if(more>10) {
									sb.append('+').append(more).append('\r').append('\n');
								}
								
								break;
							}
						}
						
						/* prompt */
						boolean toContinue = false;
						sb.append('\r').append('\n');
						sb.append(Messages.ImportDataEditorView_Dupl2);
						sb.append('\r').append('\n').append('\r').append('\n');
						sb.append(Messages._Q_DoYouWantToContinue);
						toContinue = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages._WARNING, sb.toString());
						// Declining leaves the editor open with nothing imported.
						if(!toContinue) {
							openPreviewComposite(false);
							updateToolbar();
							
							return;
						}
					}
				}
				
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
				try {
					// fork=false runs the import in the UI thread and cancelable=false hides the
					// cancel button, so editor and view calls inside the runnable stay on the
					// display thread.
					dialog.run(false, false, new IRunnableWithProgress() {
	
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							// Each pair holds an error message and the entry that failed; an empty
							// list means every entry was imported.
							List<Pair<String,IImportDataEntry>> errorDataList = editor.importData(monitor, fieldList);
							
							/* reload set items or clear the screen if everything is OK */
							if(errorDataList.size()!=0) {
								
								/* reload the loaded data */
								
								List<IImportDataEntry> list = new ArrayList<IImportDataEntry>();
								// An entry may fail several times, so it is added once; contains
								// relies on the entry's equals.
								for(Pair<String,IImportDataEntry> pair:errorDataList) {
									IImportDataEntry entry = pair.getRight();
									if(!list.contains(entry)) {
										list.add(entry);
									}
								}
								
								// The editor keeps only failed entries for correction and a retry,
								// while the error log gets every message pair.
								editor.loadData(fieldList, list);
								
								// get the refference
								ImportErrorLogView errorView = (ImportErrorLogView)PartManager.getInstance().getWorkbenchPart(ImportErrorLogView.ID);
								if(errorView!=null) {
									errorView.getViewer().setInput(errorDataList);
									errorView.getViewer().refresh();
								}
							}
							else {
								clear();
							}
						}
					});
				} catch (Exception e) {
					// Any failure from the runnable, including InvocationTargetException, is shown
					// as a warning holding its message.
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.ImportDataEditorView_18, String.format(Messages
							.ImportDataEditorView_21, e.getMessage()));
				}
				finally {
					dialog.close();
				}
			}
		}
		// Runs after both the error path and a finished import; the declined-duplicates path
		// updates the toolbar itself before returning.
		updateToolbar();
	}
	
	
	/**
	 * Shows the preview and, for a non-empty path, either rereads the file or only refreshes the
	 * table with the profile, depending on isFileReloadRequired. On a read failure it logs, shows
	 * an error and clears the view.
	 */
	public void reloadPreview(ImportDataProfile profile) {
		
		/* display data table */
		openPreviewComposite(true);
		
		String filePath = ((Text) getPageControls().get(EFIELDS.PATH)).getText();
		if(filePath.length()==0) {
			return;
		}
		
		/* if reload is required */
		if(isFileReloadRequired(filePath, profile)) {
			
			// Path and timestamp are recorded only after a reload decision, so the next comparison
			// uses this file.
			m_filePath = filePath;

			m_fileLastEditTimestamp = new File(filePath).lastModified();
			// New file content makes the editor's rows stale, so the next loadDataEditorView
			// adapts them again.
			m_editorLoaded = false;
			
			String[][] previewData = null;
			try {
				String[][] rawInportData = _internalReadFileContent(filePath, profile);
				
				// Read and normalize share one try, so a failure in either leaves the table
				// untouched before clear runs.
				previewData = DataImportUtils.normalizeData(rawInportData);
			} catch (Exception e) {
				AppUtils.getLogger().logException(e);
				// The dialog is posted with asyncExec and opens after this handler returns, while
				// clear runs at once.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openError(Display.getDefault().getActiveShell(),
								Messages.Error_GeneralErrorTitle,
								String.format(Messages.ImportDataEditorView_23, e.getMessage()));
					}
				});
				
				clear();
				
				return;
			}
			
			
			// add data to preview table
			((ImportPreviewTableComposite) getPageControls().get(EFIELDS.DATA_PREVIEW)).importData(previewData,
					profile);
			m_fileLoaded = true;
		}
		else {
			((ImportPreviewTableComposite) getPageControls().get(EFIELDS.DATA_PREVIEW)).refreshData(profile);
		}
		updateToolbar();
	}
	
	/**
	 * Adapts the connected preview rows into editor entries once per load, then shows the editor.
	 * It returns false only when loading was needed and the connections failed validation or the
	 * preview had no data.
	 */
	public boolean loadDataEditorView() {
		
		if(!m_editorLoaded) {
			
			if(!isConnectedProperly()) return false;

			ImportPreviewTableComposite p = (ImportPreviewTableComposite) getPageControls().get(EFIELDS.DATA_PREVIEW);
			
			// get fields and data
			List<EImportConnectingField> fieldList = p.getConnectedFieldList();
			List<Map<EImportConnectingField, String>> dataMap = p.getConnectedDataList();
			
			if(dataMap==null) return false;
			
			// May replace the composite and reset m_editorLoaded; the flag is set true only after
			// the new data is loaded.
			IImportDataComposite view = getDataEditorView();
			// load data:
			List<IImportDataEntry> list = view.adapt(dataMap);
			view.loadData(fieldList, list);

			m_editorLoaded = true;
		}
		
		// open editor view
		openPreviewComposite(false);
		updateToolbar();
		
		return true;
	}
	
	/**
	 * Chooses the editor class from the profile type. It reuses the existing child when its type
	 * matches; otherwise it disposes the child, creates the other composite and marks it unloaded.
	 * Any other profile type yields null.
	 */
	public IImportDataComposite getDataEditorView() {
		
		boolean controlCreated = m_viewComposites[1].getChildren().length>0;
		
		ImportDataProfile profile = SessionDataProvider.getInstance().getDataProvider().getCurrentImportDataProfile();
		EImportProfileType profileType = EImportProfileType.getValueOfSafely(profile.getProfileType());
		
		switch (profileType) {
		case SHIPMENT:
			
			if(controlCreated && !m_editorTypeAddress) {
				return (IImportDataComposite) m_viewComposites[1].getChildren()[0];
			}
			
			if(controlCreated) {
				m_viewComposites[1].getChildren()[0].dispose();
			}
			
			IImportDataComposite shipmentComposite = new ImportShipmentComposite(m_viewComposites[1], SWT.NONE);
			// layout(true) sizes the newly created child inside the editor composite.
			m_viewComposites[1].layout(true); // layout
			m_editorTypeAddress = false;
			m_editorLoaded = false;
			
			return shipmentComposite;
		case ADDRESS:
			
			if(controlCreated && m_editorTypeAddress) {
				return (IImportDataComposite) m_viewComposites[1].getChildren()[0];
			}
			
			if(controlCreated) {
				m_viewComposites[1].getChildren()[0].dispose();
			}
			
			IImportDataComposite addressComposite = new ImportAddressComposite(m_viewComposites[1], SWT.NONE);
			m_viewComposites[1].layout(true); // layout
			m_editorTypeAddress = true;
			m_editorLoaded = false;
			
			return addressComposite;
			
		default:
			return null;
		}
	}
	
	/**
	 * Only acts when the editor is both shown and filled, matching the enabled state of the
	 * autofix item.
	 */
	public void autofixDataErrors() {
		if(!m_editorVisible || !m_editorLoaded) {
			return;
		}
		getDataEditorView().autoFixValues();
		updateToolbar();
	}
	
	// internal functions
	private String[][] _internalReadFileContent(String filePath, ImportDataProfile profile) throws ExpeditGUIException {
		
		String[][] rawInportData= null;
		
		try {
			
			rawInportData = DataImportUtils.readFileContent(filePath, profile);
		} 
		catch (Exception e) {
			// Any read failure becomes an ExpeditGUIException carrying only the original message,
			// which reloadPreview catches and reports.
			throw new ExpeditGUIException(e.getMessage());
		}
		
		return rawInportData;
	}
	
	/**
	 * Checks that every required, connectable field of the profile type is connected and that no
	 * field is connected twice, showing a warning and returning false at the first problem. Other
	 * profile types skip the required check.
	 */
	private boolean isConnectedProperly() {
		ImportPreviewTableComposite p = (ImportPreviewTableComposite) getPageControls().get(EFIELDS.DATA_PREVIEW);
		List<EImportConnectingField> fieldList = p.getConnectedFieldList();
		
		List<EImportConnectingField> notConnectedFieldList = new ArrayList<EImportConnectingField>();
		
		ImportDataProfile profile = SessionDataProvider.getInstance().getDataProvider().getCurrentImportDataProfile();
		EImportProfileType profileType = EImportProfileType.getValueOfSafely(profile.getProfileType());
		switch (profileType) {
		case SHIPMENT:
			
			for(EImportShipmentConnectingField field : EImportShipmentConnectingField.getFields()) {
				if(field.isRequired() && field.isConnectable() && !fieldList.contains(field)) {
					notConnectedFieldList.add(field);
				}
			}
			break;
		case ADDRESS:

			for(EImportAddressConnectingField field : EImportAddressConnectingField.getFields()) {
				if(field.isRequired() && field.isConnectable() && !fieldList.contains(field)) {
					notConnectedFieldList.add(field);
				}
			}
			break;

		default:
			break;
		}
		
		if(notConnectedFieldList.size()>0) {
			
			StringBuffer buffer = new StringBuffer();
			
			// Several missing fields use the list message. Fields A and B give "\n   - A\n   - B"
			// once the last ", " is cut, while a single field uses its own message.
			if(notConnectedFieldList.size()!=1) {
				
				StringBuffer subBuffer = new StringBuffer();
				
				for(EImportConnectingField field:notConnectedFieldList) {
					subBuffer.append(String.format("\n   - %s, ", field.getLabelText())); //$NON-NLS-1$
				}
				subBuffer.setLength(subBuffer.length()-2);
				buffer.append(String.format(Messages.ImportDataEditorView_26, subBuffer.toString()));
			}
			else {
				buffer.append(String.format(Messages.ImportDataEditorView_24, notConnectedFieldList.get(0).getLabelText()));
			}
			
			buffer.append(" ");  //$NON-NLS-1$
			buffer.append(Messages.ImportDataEditorView_28);

			MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.ImportDataEditorView_29, buffer.toString());
			return false;
		}
		
		/* check for duplicates */
		EImportConnectingField duplicatedConnection = p.getFirstDuplicatedConnection();
		if(duplicatedConnection!=null) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.ImportDataEditorView_29, String.format(Messages.ImportDataEditorView_31, duplicatedConnection.getLabelText()));

			return false;
		}
		
		return true;
	}
	
	/**
	 * Besides toggling visibility, sets GridData.exclude so the hidden composite takes no space,
	 * then lays out the shared parent. Both composites must carry GridData.
	 */
	private void openPreviewComposite(boolean showPreview) {
		/* display data table */
		m_viewComposites[0].setVisible(showPreview);
		m_viewComposites[1].setVisible(!showPreview);
		
		GridData data0 =(GridData)m_viewComposites[0].getLayoutData();
		GridData data1 =(GridData)m_viewComposites[1].getLayoutData();
		
		data0.exclude = !showPreview;
		data1.exclude = showPreview;
		
		m_viewComposites[0].getParent().layout();
		m_editorVisible = !showPreview;
	}
	
	/**
	 * Enables each toolbar item present in the map from the three state flags. Editor actions need
	 * the editor both visible and loaded, and any unexpected key that has an item is logged as an
	 * exception.
	 */
	@Override
	protected void updateToolbar() {
		for(EToolBar key:EToolBar.values()) {
			ToolItem item = getToolbarItemsMap().get(key);
			if(item==null) continue;
			
			switch (key) {
			case IMPORT_DATA:
				item.setEnabled(m_fileLoaded);
				break;
			case IMPORT_EDIT:
				item.setEnabled(m_fileLoaded && !m_editorVisible);
				break;
			case IMPORT_GUESS_COLUMN_CONNECTION:
				break;

			case DELETE_SELECTED_IMPORT_ROWS:
			case IMPORT_AUTOFIX:
			case IMPORT_CANCEL:
			case SELECT_ALL:
			case DESELECT_ALL:
				item.setEnabled(m_editorVisible && m_editorLoaded);
				break;
			default:
				AppUtils.getLogger().logException(new ExpeditException(Messages.AbstractRecordEditorView_8));
			}
		}
	}
	
	public boolean isEditorVisible() {
		return m_editorVisible;
	}

	public void selectAll() {
		setSelectionAll(true);
	}

	public void deselectAll() {
		setSelectionAll(false);
	}

	/**
	 * Collects the checked rows of the editor table. It goes through getDataEditorView, which
	 * replaces the editor composite if the profile type has changed.
	 */
	public List<AbstractImportDataEntry> getSelection() {
		List<AbstractImportDataEntry> list = new ArrayList<AbstractImportDataEntry>();
		for(TableItem item:((TableViewer) getDataEditorView().getViewer()).getTable().getItems()) {
			if(item.getChecked()) {
				list.add((AbstractImportDataEntry) item.getData());
			}
		}
		return list;
	}

	private void setSelectionAll(boolean selected) {
		for(TableItem item:((TableViewer) getDataEditorView().getViewer()).getTable().getItems()) {
			item.setChecked(selected);
		}
	}
	
	/** ---------- fields enum ---------- */
	private enum EFIELDS implements EEditorField {
		// fields
		PATH(Messages.ImportDataEditorView_0, false),
		DATA_PREVIEW("", false); //$NON-NLS-1$
		
		// fields
		private final String m_lbl;
		private final boolean m_required;

		// constructor
		private EFIELDS(String lbl, boolean required) {
			m_lbl = lbl;
			m_required = required;
		}

		// interface methods
		public String getLabelText() {
			return m_lbl;
		}

		public boolean isRequired() {
			return m_required;
		}

		/**
		 * Both fields report a fixed panel ordinal and maximum length of 0.
		 */
		public int getPanelOrdinalNr() {
			return 0;
		}

		public int getMaxLenth() {
			return 0;
		}
	}
	
	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable#getRecordType()
	 */
	@Override
	public Class<AbstractImportDataEntry> getRecordType() {
		return AbstractImportDataEntry.class;
	}
	
	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable#setActionPermitParams(rs.cynelin.expedit.common.gui
	 * .types.ActionPermit.TYPE, java.util.List)
	 */
	@Override
	public ActionPermit setActionPermitParams(ActionPermit.TYPE actionType, List<? extends AbstractRecordType> records) {
		ActionPermit deletePermit = null;
		switch (actionType) {
		case DELETE:

			deletePermit = new ActionPermit();
			deletePermit.setActionPermitted(true);
			deletePermit.setActionQuestion(actionType, Messages.ImportDataEditorView_16);

			break;

		default:

			deletePermit = new ActionPermit(false);
			break;
		}

		return deletePermit;
	}
}
