/*
 * Base editor view that keeps one record of type T on screen, with a working copy (m_record) and a
 * snapshot of it as last loaded or saved (m_loadedRecord) that reloadRecord reverts to. Incoming
 * records pass through loadRecord, which asks isApplicableType whether to replace the whole record
 * or merge a part. Subclasses then move data between record and widgets through
 * updateInterfaceFromRecord and updateRecordFromInterface. A shared dirty flag, changed only
 * through setDirty, drives the unsaved-changes prompt before loading, creating or defaulting a
 * record, and the toolbar enablement computed in updateToolbar. Saving goes through
 * isRecordCompleted, which checks required fields, and then the save command.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import e10.AbstractRecordType;
import e10.WorkspaceConfigurationProfile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.SaveDispather;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EYesNoCancel;
import rs.cynelin.expedit.common.gui.types.RecordValidateHelper;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;

public abstract class AbstractRecordEditorView<T extends AbstractRecordType> extends AbstractEditorView implements IExpeditRecordLoadListener<T> {

	/**
	 * Changed only by setDirty, and only when this view is the editor found by WorkbenchUtils;
	 * read by updateToolbar and by every save prompt.
	 */
	private boolean m_isDirty = false;

	/**
	 * Makes onPartActivatedFirstTime run once, on the first activation that happens while a user
	 * is logged in.
	 */
	private boolean m_isActivatedFirstTime = false;

	/**
	 * Working copy that the widgets edit; it is null until the first load, clear or default load.
	 */
	private T m_record;

	/**
	 * Separate clone of the record as last loaded, created or saved, so edits to m_record never
	 * reach it; reloadRecord restores from it.
	 */
	private T m_loadedRecord;

	/**
	 * Subclasses attach this to text widgets; changes made while the view is hidden do not set the
	 * dirty flag.
	 */
	private final ModifyListener m_dirtyTextListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			if (isThisViewVisible()) {
				setDirty(true);
			}
		};
	};

	/**
	 * Same visibility rule as the text listener, for buttons and other selectable widgets.
	 */
	private final SelectionListener m_dirtyButtonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (isThisViewVisible()) {
				setDirty(true);
			}
		};
	};

	/**
	 * Reset before each main load or reload; after the GUI is filled it reports whether loading
	 * changed the record and any validity error to warn about.
	 */
	private RecordValidateHelper m_validityChecker;


	public AbstractRecordEditorView() {
		m_validityChecker = new RecordValidateHelper();
	}

	public AbstractRecordEditorView(int minWidth, int minHeight) {
		super(minWidth, minHeight);
		m_validityChecker = new RecordValidateHelper();
	}

	protected final AbstractRecordEditorView<T> getInstance() {
		return this;
	}

	/**
	 * you can add your code here to be executed when user logs in<br>
	 * by default, this method does nothing
	 */
	protected void onUserLogin() {
	}

	/**
	 * Does nothing while no user is logged in, so the first-time hook is held back until an
	 * activation that follows login.
	 */
	protected final void onPartActivatedDo() {
		if (SessionDataProvider.getInstance().isUserLoggedIn()) {
			if (!m_isActivatedFirstTime) {
				m_isActivatedFirstTime = true;
				onPartActivatedFirstTime();
			}
			onPartActivated();
		}
	}

	public void onPartActivated() {
	}

	public void onPartActivatedFirstTime() {
	}

	/**
	 * this method is called when editor is closed
	 */
	public void onEditorClosed() {
	}

	/**
	 * you should implement this method to indicate clients code that this view
	 * can provide its own default record<br>
	 * <br>
	 * default is <b>false</b>
	 */
	public boolean providesDefaultRecord() {
		return false;
	}

	/**
	 * you can implement this method to provide a default record for your
	 * view<br>
	 * default is <b>null</b>
	 */
	protected T getDefaultRecord() {
		return null;
	}

	protected void registerCustomSelectionListener(String listPartID) {
		PartManager.getInstance().registerCustomSelectionListener(listPartID, getInstance());
	}

	/**
	 * Defaults to asking about unsaved changes before a main-type record replaces the current one.
	 */
	public void loadRecord(AbstractRecordType record) {
		loadRecord(record, true);
	}

	/**
	 * Incoming records are cloned before use, so the caller's object is never stored or changed by
	 * this view.
	 */
	public void loadRecord(AbstractRecordType record, boolean askForSave) {

		if (!isThisViewVisible()) {
			return;
		}

		// NOT_APPLICABLE records are ignored; MAIN_TYPE replaces the working record; PART_TYPE is
		// merged into it through updateRecordPart.
		EApplicableType applicableType = isApplicableType(record);

		if ((isThisViewVisible()) && (applicableType != EApplicableType.NOT_APPLICABLE)) {

			// check for any restrictions here
			if (applicableType == EApplicableType.MAIN_TYPE) {
				// The restriction hook and the save prompt apply only to main-type loads; part
				// merges skip both.
				if (!isRecordLoadingAllowed((T) record)) {
					return;
				}
				// A CANCEL answer, which saveRecord also returns when saving fails or fields are
				// missing, keeps the current record and drops the incoming one.
				if (askForSave) {
					if (isDirty() && savingAllowed(m_record)) {
						EYesNoCancel response = handleNonSavedContent();
						if (EYesNoCancel.CANCEL.equals(response)) {
							return;
						}
					}
				}
			}

			AbstractRecordType copy = DataTypesFactory.clone(record);

			// fill GUI
			if (applicableType == EApplicableType.MAIN_TYPE) {

				// The snapshot is cloned again so later edits to m_record do not reach it.
				m_record = (T) copy;
				m_loadedRecord = (T) DataTypesFactory.clone(copy);

				// Toolbar redraw is paused while widgets are filled, because each setDirty can
				// refresh toolbar items.
				getToolBar().setRedraw(false);
				getValidityChecker().reset();

				preloadRecordValidityCheck(m_record, applicableType);

				preRecordLoaded(m_record);
				updateInterfaceFromRecord(m_record, applicableType);

				// The record starts dirty if filling the GUI changed it, for example a value
				// corrected during load, so the user is asked to save it.
				setDirty(getValidityChecker().isRecordModified());
				if (!getValidityChecker().isRecordValid() && getValidityChecker().getErrorMessage() != null) {
					GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, getValidityChecker().getErrorMessage());
				}

				getToolBar().setRedraw(true);

				// Runs after redraw is back on; the default moves focus to the initial control.
				postRecordLoaded(m_record);
			}
			else if (applicableType == EApplicableType.PART_TYPE) {
				// The subclass merges the part into m_record and returns which refill to apply;
				// NOT_APPLICABLE means nothing changed and the dirty flag is left as it was.
				EApplicableType refillType = updateRecordPart(m_record, copy);
				if (refillType != EApplicableType.NOT_APPLICABLE) {
					getToolBar().setRedraw(false);

					updateInterfaceFromRecord(m_record, refillType);
					// A merged part always counts as an unsaved change.
					setDirty(true);

					getToolBar().setRedraw(true);
				}
			}
		}
	}

	/**
	 * this method allows to add restrictions on record that will be loaded into
	 * this editor<br>
	 * <br>
	 * if you return <code>FALSE</code> here, then the record you are trying to
	 * load <b>will not be loaded</b><br>
	 * <br>
	 * default implementation of this method always returns <code>TRUE</code>
	 */
	protected boolean isRecordLoadingAllowed(T incomingRecord) {
		return true;
	}

	protected void preRecordLoaded(T record) {
	}

	protected void postRecordLoaded(T record) {
		getInitialFocusControl().setFocus();
	}

	protected void postRecordSaved(T record) {
	}

	public void handleUserLoginEvent() {
		SessionDataProvider dataProvider = SessionDataProvider.getInstance();
		if (dataProvider.isUserLoggedIn()) {
			onUserLogin();
			setDirty(false);
		}
	}

	/**
	 * this method <b>should be implemented in subclasses</b> so that code in
	 * {@link AbstractRecordEditorView#isRecordCompleted(boolean, String)} will <br>
	 * be able to tell whether record is completed for save or not
	 */
	protected abstract List<String> _internalPopulateMissingRequiredFieldsList(T record);

	/**
	 * Refreshing the snapshot from the saved record makes a later reloadRecord revert to the saved
	 * state rather than the state first loaded.
	 */
	public final void handleRecordSaved() {
		setDirty(false);
		m_loadedRecord = DataTypesFactory.clone(m_record);

		postRecordSaved(m_record);
	}

	/**
	 * After clear, postRecordLoaded and setDirty(false) reset focus and dirty state, as a loaded
	 * record would.
	 */
	public final void createNewRecord(boolean askForSave) {

		if (askForSave) {
			if (isDirty() && savingAllowed(m_record)) {
				EYesNoCancel response = handleNonSavedContent();
				if (EYesNoCancel.CANCEL.equals(response)) {
					return;
				}
			}
		}

		clear();

		postRecordLoaded(m_record);

		setDirty(false);
	}

	public final EYesNoCancel loadDefaultRecord() {
		return loadDefaultRecord(true);
	}

	/**
	 * Returns CANCEL only when the user cancels the prompt or the save started from it fails;
	 * otherwise YES.
	 */
	public final EYesNoCancel loadDefaultRecord(boolean askForSave) {
		if (askForSave) {
			if (isDirty() && savingAllowed(m_record)) {
				EYesNoCancel response = handleNonSavedContent();
				if (EYesNoCancel.CANCEL.equals(response)) {
					return response;
				}
			}
		}

		T record = getDefaultRecord();
		// A null from getDefaultRecord falls back to a fresh record from the subclass.
		m_record = (record == null) ? _internalCreateRecord() : record;
		m_loadedRecord = DataTypesFactory.clone(m_record);

		getToolBar().setRedraw(false);

		preRecordLoaded(m_record);

		updateInterfaceFromRecord(m_record, EApplicableType.MAIN_TYPE);

		_internal_updateInterfaceState(m_record);

		getToolBar().setRedraw(true);

		// During shutdown the focus move and dirty reset are skipped, so no widget gets focus
		// while the workbench closes.
		if (!SessionDataProvider.isShutdownInProgress()) {
			postRecordLoaded(m_record);

			setDirty(false);
		}
		return EYesNoCancel.YES;
	}

	protected boolean savingAllowed(T record) {
		return true;
	}

	protected boolean isReadOnly(T record) {
		return false;
	}

	/**
	 * Only existing records with unsaved changes can be reverted, and only after the user
	 * confirms.
	 */
	public final void reloadRecord() {
		if (isExistingRecord() && isDirty()) {
			Shell shell = Display.getCurrent().getActiveShell();
			if (MessageDialog.openQuestion(shell, Messages._C_CANCEL_CHANGES, Messages.AbstractRecordEditorView_1)) {
				// The snapshot is cloned so it stays intact for later reverts.
				T loadedRecord = DataTypesFactory.clone(m_loadedRecord);
				getValidityChecker().reset();

				preloadRecordValidityCheck(loadedRecord, EApplicableType.MAIN_TYPE);

				updateInterfaceFromRecord(loadedRecord, EApplicableType.MAIN_TYPE);
				// m_record is not replaced; the snapshot is pushed into the widgets and then read
				// back into the working record.
				_internalUpdateRecordFromInterface(m_record);

				setDirty(getValidityChecker().isRecordModified());
				if (!getValidityChecker().isRecordValid() && getValidityChecker().getErrorMessage() != null) {
					GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, getValidityChecker().getErrorMessage());
				}
			}
		}
	}

	/**
	 * Asks about unsaved changes and then replaces the record with the default one, so the editor
	 * is left on a fresh record unless the user cancels.
	 */
	public EYesNoCancel askForSave() {
		return loadDefaultRecord();
	}

	/**
	 * Yes saves at once and returns the save result; No returns NO and lets the caller discard;
	 * any other dialog result, such as closing it, returns CANCEL.
	 */
	private EYesNoCancel handleNonSavedContent() {
		Shell shell = Display.getDefault().getActiveShell();
		String[] message = getCustomNonSavedContentMessage();

		MessageDialog dialog = new MessageDialog(
			shell,
			message[0],
			null,
			message[1],
			MessageDialog.QUESTION,
			new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, Messages._C_CANCEL },
			0);

		int optionIndex = dialog.open();

		if (optionIndex == 0) { // yes
			return saveRecord();
		}
		else if (optionIndex == 1) { // no
			return EYesNoCancel.NO;
		}
		else {
			return EYesNoCancel.CANCEL;
		}
	}

	public boolean preSaveRecordHints(T record) {
		// called before the record is checked for missing required fields
		// you can return false to prevent saving record from taking place
		return true;
	}

	/**
	 * 
	 * @param displayMissingFieldsMessages this flag determines whether messages for missing required fields should be displayed or not. If set to
	 *            false, no messages about missing fields will be displayed to user. If set to true, user will be warned about missing fields
	 *            returned by {@link #_internalPopulateMissingRequiredFieldsList(AbstractRecordType record)}
	 */
	public final boolean isRecordCompleted(boolean displayMissingFieldsMessages) {
		return isRecordCompleted(displayMissingFieldsMessages, null);
	}

	/**
	 * 
	 * @param displayMissingFieldsMessages this flag determines whether messages for missing required fields should be displayed or not. If set to
	 *            false, no messages about missing fields will be displayed to user. If set to true, user will be warned about missing fields
	 * @param customMessageHeader this is the string that is displayed along with the rest of a long message before the field names that are missing
	 */
	public final boolean isRecordCompleted(boolean displayMissingFieldsMessages, String customMessageHeader) {
		// Widget values are copied into m_record first, so the check sees what is on screen.
		_internalUpdateRecordFromInterface(m_record);

		boolean shouldContinue = preSaveRecordHints(m_record);
		if (!shouldContinue) {
			return false;
		}

		// An empty list means the record can be saved; the list must not be null.
		List<String> fieldsList = _internalPopulateMissingRequiredFieldsList(m_record);

		if (fieldsList.size() == 0) {
			return true;
		}

		if (displayMissingFieldsMessages) {
			// Duplicate field names are shown once; with fields "Name", "City", "Name" the list
			// reads "\n  1. Name\n  2. City", and whitespace runs inside a name become one space.
			List<String> displayedMessages = new ArrayList<String>();
			int cnt = 1;
			StringBuffer buffer = new StringBuffer();
			for (String string : fieldsList) {
				if (displayedMessages.contains(string)) {
					continue;
				}
				displayedMessages.add(string);
				buffer.append(String.format("\n  %d. %s", cnt++, string.replaceAll("\\s+", " "))); //$NON-NLS-1$ //$NON-NLS-2$
			}

			final String msg;
			if (customMessageHeader != null && customMessageHeader.trim().length() > 0) {
				msg = String.format("%s\n\n%s:%s", customMessageHeader, Messages.SaveRecordHandler_6, buffer.toString()); //$NON-NLS-1$
			}
			else {
				msg = String.format("%s\n\n%s:%s", Messages.SaveRecordHandler_5, Messages.SaveRecordHandler_6, buffer.toString()); //$NON-NLS-1$
			}

			// The warning is shown asynchronously, so false is returned before the dialog appears.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.SaveRecordHandler_7, msg);
				}
			});
			return false;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns YES or CANCEL from a Boolean command result, NO when the command returns anything
	 * else, and CANCEL when the record is incomplete or the command throws.
	 */
	private EYesNoCancel saveRecord() {
		boolean completed = isRecordCompleted(true);
		if (completed) {
			final Shell shell = Display.getDefault().getActiveShell();
			IHandlerService handlerService = getSite().getService(IHandlerService.class);
			try {
				Object response = handlerService.executeCommand(SaveDispather.ID, null);
				if (response instanceof Boolean) {
					return ((Boolean) response) ? EYesNoCancel.YES : EYesNoCancel.CANCEL;
				}
			}
			catch (Exception e) {
				AppUtils.getLogger().logException(e);
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						MessageDialog.openError(shell, Messages.Error_GeneralErrorTitle, Messages.AbstractRecordEditorView_5);
					}
				});
				return EYesNoCancel.CANCEL;
			}
			// Reached only when the command result is not a Boolean, including null.
			return EYesNoCancel.NO;
		}
		else {
			return EYesNoCancel.CANCEL;
		}
	}

	protected String[] getCustomNonSavedContentMessage() {
		String[] msg = new String[2];
		msg[0] = Messages.AbstractRecordEditorView_6;
		msg[1] = Messages.AbstractRecordEditorView_7;
		return msg;
	}

	public void updateInterfaceState() {
		if (m_record != null) {
			_internal_updateInterfaceState(m_record);
		}
	}

	private void _internal_updateInterfaceState(T record) {
		updateToolbar();
		updateInterfaceState(record);
	}

	public void updateInterfaceState(T record) {
	}

	public void onUserInteractionWithGUI() {
	}


	/**
	 * Resets both the working record and the snapshot to a new record and clears the dirty flag,
	 * with toolbar redraw paused for the refill.
	 */
	private final void clear() {
		getToolBar().setRedraw(false);

		m_record = _internalCreateRecord();
		m_loadedRecord = DataTypesFactory.clone(m_record);

		preRecordLoaded(m_record);

		updateInterfaceFromRecord(m_record, EApplicableType.MAIN_TYPE);

		_internal_updateInterfaceState(m_record);

		setDirty(false);

		getToolBar().setRedraw(true);
	}

	public final T getRecord() {
		return getRecord(true);
	}

	/**
	 * A missing record is created on demand, so this never returns null; with withGUIUpdates false
	 * the widgets are not read.
	 */
	public final T getRecord(boolean withGUIUpdates) {
		if (m_record == null) {
			clear();
		}
		else {
			if (withGUIUpdates) {
				_internalUpdateRecordFromInterface(m_record);
			}
		}
		return m_record;
	}

	/**
	 * Creates a record if there is none so that its runtime class can be returned.
	 */
	public final Class<? extends AbstractRecordType> getRecordClass() {
		if (m_record == null) {
			clear();
		}
		return m_record.getClass();
	}

	/**
	 * A UID of 0 marks a record not yet stored; widgets are not read, but a record is created if
	 * none exists.
	 */
	public final boolean isExistingRecord() {
		if (getRecord(false).getUID() != 0) {
			return true;
		}
		return false;
	}

	protected EApplicableType updateRecordPart(T currentRecord, AbstractRecordType incomingRecord) {
		return EApplicableType.NOT_APPLICABLE;
	}

	private void _internalUpdateRecordFromInterface(T record) {
		updateRecordFromInterface(record);
	}

	protected abstract void updateRecordFromInterface(T record);

	/**
	 * Runs after the checker has already been reset in loadRecord and reloadRecord; it also
	 * creates the checker if it is null.
	 */
	protected void preloadRecordValidityCheck(T record, EApplicableType refillType) {
		if (getValidityChecker() == null) {
			setValidityChecker(new RecordValidateHelper());
		}
		else {
			getValidityChecker().reset();
		}
	}

	protected abstract void updateInterfaceFromRecord(T record, EApplicableType refillType);

	protected abstract T _internalCreateRecord();

	public final boolean isDirty() {
		return m_isDirty;
	}

	/**
	 * Keys with no item in the toolbar map are skipped; any key not handled below is logged as an
	 * exception.
	 */
	protected void updateToolbar() {
		for (EToolBar key : EToolBar.values()) {
			ToolItem item = getToolbarItemsMap().get(key);
			if (item == null) {
				continue;
			}
			switch (key) {
			case NEW:
				item.setEnabled(true);
				break;
			case DELETE:
				// Only stored records that are not read-only can be deleted.
				item.setEnabled(isExistingRecord() && !isReadOnly(m_record));
				break;
			case SAVE:
			case SAVE_MULTI:
			case RESET:
				// Needs unsaved changes, and a stored record must also be writable; a new dirty
				// record can always be saved or reset.
				item.setEnabled(isDirty() && (!isExistingRecord() || (isExistingRecord() && !isReadOnly(m_record))));
				break;
			case PRINT:
				// A new record prints only when dirty; a stored one only when writable, dirty or
				// not.
				item.setEnabled((!isExistingRecord() && isDirty()) || (isExistingRecord() && !isReadOnly(m_record)));
				break;
			case IMPORT_RECORD:
				item.setEnabled(true);
				break;
			case EXPORT_RECORD:
				item.setEnabled(isExistingRecord() || isReadOnly(m_record));
				break;
			case CLONE:
				item.setEnabled(isExistingRecord() || isReadOnly(m_record));
				break;
			case SAVE_PASSWORD:
				item.setEnabled(true);
				break;
			case SAVE_PERSONAL_DATA:
				item.setEnabled(isDirty());
				break;
			case SAVE_RECEIVER:
				// Also requires the logged-in user's profile to allow editing the address book.
				item.setEnabled((isExistingRecord() || isDirty() || isReadOnly(m_record))
						&& SessionDataProvider.getInstance().getDataProvider().getUserProfile().getCanEditAddressBook());
				break;
			default:
				AppUtils.getLogger().logException(new ExpeditException(Messages.AbstractRecordEditorView_8));
				break;
			}
		}
	}

	protected abstract EApplicableType isApplicableType(AbstractRecordType record);

	/**
	 * A change is ignored unless the editor found by WorkbenchUtils has this view's ID; a
	 * successful change refreshes the toolbar and subclass interface state.
	 */
	public final void setDirty(boolean isDirty) {
		if (m_isDirty != isDirty) {
			IWorkbenchPart part = WorkbenchUtils.findEditorView();
			if (part != null) {
				// The found part is cast to this class, so it must be one of these editors.
				if (((AbstractRecordEditorView) part).getID().equals(getID())) {
					this.m_isDirty = isDirty;
					_internal_updateInterfaceState(m_record);
				}
			}
		}
		// Runs even when the flag is unchanged or the change was ignored, so subclasses see every
		// call.
		onUserInteractionWithGUI();
	}

	protected void setCursorBusy(boolean isBusy) {
		showBusy(isBusy);
	}

	public ModifyListener getDirtyTextListener() {
		return m_dirtyTextListener;
	}

	public SelectionListener getDirtyButtonListener() {
		return m_dirtyButtonListener;
	}

	/**
	 * Appends a question mark to the localized delete text.
	 */
	public String getDeleteQuestionCustomText() {
		return String.format("%s?", Messages.AbstractRecordEditorView_9); //$NON-NLS-1$
	}

	public String getCloneQuestionCustomText() {
		return Messages.AbstractRecordEditorView_11;
	}

	/**
	 * this method can be implemented to provide specific condition for deletion of the record in editor<br>
	 */
	public String canDeleteRecord() {
		return null;
	}

	/**
	 * This method can be overriden to implement custom save control.<br>
	 * By default its color reflects whether the entered data is complete<br>
	 */
	@SuppressWarnings("restriction")
	@Override
	protected void getFancySaveControl(final Composite parent, FormToolkitHelper toolkit) {
		// Builds a thin 10-pixel strip that acts as a keyboard-reachable save button when the user
		// profile enables fancy saving.
		final Composite saveBtnComposite = toolkit.createComposite(parent, SWT.NONE, 1, 10, 0, 0, 0, true, false);
		GridData layoutData = (GridData) (saveBtnComposite.getLayoutData());
		layoutData.heightHint = 10;
		final Color background = saveBtnComposite.getBackground();
		saveBtnComposite.addFocusListener(new FocusListener() {

			public void focusLost(FocusEvent e) {
				boolean useFancySaving = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile()
					.getEditorsUseFancySaving();
				if (useFancySaving) {
					saveBtnComposite.setBackground(background);
					saveBtnComposite.setData("error", null);
				}
			}

			// Checks completeness silently and colors the strip green or red, storing the outcome
			// under "error"; when fancy saving is off or nothing is dirty, focus moves on to the
			// next control.
			public void focusGained(FocusEvent e) {
				boolean useFancySaving = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile()
					.getEditorsUseFancySaving();
				if (useFancySaving && isDirty()) {
					boolean recordCompleted = isRecordCompleted(false);
					if (recordCompleted) {
						saveBtnComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
						saveBtnComposite.setData("error", Boolean.FALSE);
					}
					else {
						saveBtnComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
						saveBtnComposite.setData("error", Boolean.TRUE);
					}
				}
				else {
					saveBtnComposite.traverse(SWT.TRAVERSE_TAB_NEXT);
				}
			}
		});
		saveBtnComposite.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {

			}

			// Return is consumed with doit=false so it does not also trigger default handling.
			public void keyPressed(KeyEvent e) {
				boolean useFancySaving = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile()
					.getEditorsUseFancySaving();
				if (useFancySaving) {
					if (e.character == '\r') {
						e.doit = false;
						// A null flag means no check has been stored since focus was gained, so
						// Return does nothing.
						Boolean isError = (Boolean) saveBtnComposite.getData("error");
						if (isError == null) {
							return;
						}
						// When fields are missing, saveRecord shows the missing-fields warning and
						// saves nothing; when complete, askForSave prompts to save and then loads
						// the default record.
						if (isError.booleanValue()) {
							saveRecord();
						}
						else {
							askForSave();
						}
						// Focus goes back to the first control in the parent's tab list, which
						// must have at least one entry.
						parent.getTabList()[0].setFocus();
					}
				}
			}
		});
		saveBtnComposite.addMouseListener(new MouseListener() {

			public void mouseUp(MouseEvent e) {

			}

			public void mouseDown(MouseEvent e) {

			}

			// Double-click does the same as Return, using the flag stored when focus was gained.
			public void mouseDoubleClick(MouseEvent e) {
				WorkspaceConfigurationProfile configurationProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile()
					.getWorkspaceConfigurationProfile();
				boolean useFancySaving = configurationProfile.getEditorsUseFancySaving();
				if (useFancySaving) {
					Boolean isError = (Boolean) saveBtnComposite.getData("error");
					if (isError == null) {
						return;
					}
					if (isError.booleanValue()) {
						saveRecord();
					}
					else {
						askForSave();
					}
					parent.getTabList()[0].setFocus();
				}
			}
		});
	}

	private void setValidityChecker(RecordValidateHelper validityChecker) {
		m_validityChecker = validityChecker;
	}

	protected final RecordValidateHelper getValidityChecker() {
		return m_validityChecker;
	}

	/**
	 * Returns -1 when no record exists, unlike isExistingRecord, which would create one.
	 */
	public final int getCurrentRecordUID() {
		if (m_record == null) {
			return -1;
		}
		return m_record.getUID();
	}




	/**
	 * Returned by isApplicableType and updateRecordPart to choose between ignoring, replacing and
	 * merging an incoming record.
	 */
	public enum EApplicableType {
		NOT_APPLICABLE, MAIN_TYPE, PART_TYPE
	}
}
