/*
 * Tracks the parts of the open workbench window and acts as a hub through which views reach one
 * another. Once initialize installs it as part and perspective listener, it adds parts to a shared
 * list when they open or activate and drops them when they close. Registration also feeds a
 * logged-in user's data to list views and attaches selection listeners waiting in a pending map
 * keyed by view ID. Perspective switches run on the UI thread to activate an editor, release
 * reserved tracking numbers, refresh list views and record the active perspective ID. Other code
 * looks parts up by class simple name or site ID and asks for refreshes or import-data updates.
 */
package rs.cynelin.expedit.common.gui.visual;

import e10.AbstractRecordType;
import e10.ImportDataProfile;
import e10.ResellerProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.ImportDataConnectionEntry;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.dialogs.LoginResellerDialog;
import rs.cynelin.expedit.common.gui.visual.dialogs.WhatsNewInThisVersionDialog;
import rs.cynelin.expedit.common.gui.visual.perspectives.ImportAutomaticPerspective;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordLoadListener;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportDataEditorView;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportProfileEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Klasa zaduzena za upravljanje instancama WorkbenchPart, a ujedno i tacka za
 * komuniciranje izmedju View-ova
 * 
 * 
 */
public class PartManager implements IPartListener, IPerspectiveListener {
	
	// STATIC/TEMPLATE ************************************************************
	private static PartManager INSTANCE = null;
	//

	// PRIVATE ********************************************************************
	private IWorkbenchPart		 	m_activePart 		= null;
	/**
	 * Set only from the deferred perspective-activation task, so it stays null until the first
	 * perspective activation has been processed.
	 */
	private String					m_activePerspectiveID = null;
	//
	private final List<IWorkbenchPart> 	m_partList 		= new ArrayList<IWorkbenchPart>();
	/**
	 * Selection listeners waiting for a list view, keyed by the ID passed to
	 * registerCustomSelectionListener; entries are appended and never removed, and each replay
	 * attaches the whole list for that ID.
	 */
	private final Map<String, List<IExpeditRecordLoadListener<? extends AbstractRecordType>>>  
									m_pendingListeners 	= new HashMap<String, List<IExpeditRecordLoadListener<? extends AbstractRecordType>>>();
	// ****************************************************************************

	private PartManager() {		
	}

	/**
	 * Dohvata instancu
	 * 
	 * @return PartManager
	 */
	public static PartManager getInstance() {
		// Creates the single instance on first call; the lock is only taken while the field is
		// still null.
		if (INSTANCE == null) {
			synchronized (PartManager.class) {
				INSTANCE = new PartManager();
			}
		}
		return INSTANCE;
	}

	/**
	 * Uradi inicijalizaciju
	 */
	public void initialize() {
		// Deferred to the display thread because it touches the active window, page and dialogs,
		// so the wiring below runs after the current UI event finishes.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				try {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// With no active window, no listener is installed and no part is registered.
					if (window != null) {
						// registruj listener
						window.getActivePage().addPartListener(PartManager.getInstance());
						// INSTANCE is the same object registered as part listener on the previous
						// line.
						window.addPerspectiveListener(INSTANCE);

						//
						if (AppUtils.isClient() && WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
							// Only for a client configured for this customer: without reseller
							// profiles and with the override disallowed, the reseller login dialog
							// opens; otherwise the what's-new dialog may appear.
							final List<ResellerProfile> profileList = SessionDataProvider.getInstance().getDataProvider().getResellerProfiles(); 
							// An empty profile list with override disallowed forces the reseller
							// login dialog before the initial perspective is shown.
							if (profileList.size() == 0 && !AppConfiguration.getInstance().isResellerAuthOverrideAllowed()) {
								final LoginResellerDialog dlg = new LoginResellerDialog(false);
								dlg.open();
								
								WorkbenchUtils.showPerspective(GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID);
							}
							else {
								WorkbenchUtils.showPerspective(GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID);
								
								// prikazi vesti o novoj verziji ako jos nisu prikazane
								Boolean showNews = DBHandlerSysVars.getSysVarAsBoolean(SYSVARS.SHOW_INTRO_NEWS);
								// A missing system variable counts as true, so the news dialog
								// shows on first run; saving "false" afterward keeps it from
								// showing again.
								if (showNews == null || showNews == true) {
									// show new dialog
									new WhatsNewInThisVersionDialog().open();
									//
									DBHandlerSysVars.saveVar(SYSVARS.SHOW_INTRO_NEWS, Boolean.FALSE.toString());
								}
							}
						}
						else {
							WorkbenchUtils.showPerspective(GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID);
						}
						// aktivni part
						m_activePart = window.getActivePage().getActivePart();
						// Registers the active part and refreshes it if it is a record list view;
						// a null active part is ignored by partActivated.
						partActivated(m_activePart);
						//
						// zatim svakome ko je aktivno startuj
						IViewReference[] viewReferences = window.getActivePage().getViewReferences();
						for (IViewReference ref : viewReferences) {
							// Views not found by this lookup are skipped.
							IWorkbenchPart part = WorkbenchUtils.findPartInCurrentPerspective(ref.getId(), false);
							if (part != null) {
								registerPart(part);
							}
						}
						// i vec instancirani view-ovi
						IViewReference[] partReferences = window.getActivePage().getViewReferences();
						for (IViewReference partReference : partReferences) {
							// Passing false yields null for views not yet instantiated, so only
							// views already created are registered; registerPart ignores those
							// already added above.
							IViewPart part = partReference.getView(false);
							if (part != null) {
								registerPart(part);
							}
						}
						//
						IEditorReference[] editorReferences = window.getActivePage().getEditorReferences();
						for (IEditorReference partReference : editorReferences) {
							// Same rule for editors: only already created editors are registered.
							IWorkbenchPart part = partReference.getEditor(false);
							if (part != null) {
								registerPart(part);
							}
						}
						
						// sad tek da vidimo da li je konekcija uzela
						if (DataSourceManager.getDataSource().isDataSourceErrorOccured()) {
							// Checked last, after all parts are registered, so the error dialog
							// opens over the fully set up window.
							MessageDialog.openError(Display.getDefault().getActiveShell(),
									Messages.Error_FatalErrorTitle, Messages._SeriousDatabaseError);
						}						
					}
				}
				catch (Exception e) {
					// Any exception during setup is logged and swallowed, leaving the remaining
					// steps undone.
					AppUtils.getLogger().logException(e);
				}
			}
		});
	}

	public IWorkbenchPart getWorkbenchPart(String partID) {
		for (IWorkbenchPart part : m_partList) {
			// Matches on the runtime class's simple name, not the site ID; the first registered
			// match wins, and null means none is registered.
			if (part.getClass().getSimpleName().equals(partID)) {
				return part;
			}
		}
		return null;
	}
	
	/**
	 * Dohvata sve registrovane parts
	 */
	public IWorkbenchPart[] getWorkbenchParts() {
		// Returns a copy array, so callers can iterate while parts register or close.
		return m_partList.toArray(new IWorkbenchPart[m_partList.size()]);
	}
	
	/**
	 * Dohvata persp ID po ID-u view-a
	 */
	public String getPerspectiveID(String viewID) {
		for (IWorkbenchPart part : m_partList) {
			// Compares against the site ID; the first registered part with that ID decides which
			// perspective is returned.
			if (part.getSite().getId().equals(viewID)) {
				return part.getSite().getPage().getPerspective().getId();
			}
		}
		return null;
	}
	
	/**
	 * Uzmi trenutno aktivni partwindow
	 * 
	 * @return IWorkbenchPart
	 */
	public IWorkbenchPart getActivePart() {
		if (m_activePart == null) {
			// Falls back to the workbench's active part only while none has been recorded;
			// partClosed does not reset the recorded part.
			m_activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart(); 
		}
		return m_activePart;
	}

	public void refreshActiveView() {
		// Acts on the part last recorded as active, not the workbench's current one; other part
		// types are ignored.
		if (m_activePart instanceof AbstractRecordEditorView) {
			AbstractRecordEditorView<?> view = ((AbstractRecordEditorView<?>)m_activePart);

			view.onPartActivatedFirstTime();
		}
	}
	
	// INTERFACE IMPLEMENTATIONS **************************************************

	@Override
	public void partActivated(IWorkbenchPart part) {
		// A null part, as passed from initialize when nothing is active, is ignored.
		if (part != null) {
			registerPart(part);
			//
			m_activePart = part;

			// List views refresh on every activation, not only the first.
			if (part instanceof IExpeditRecordListView) {
				IExpeditRecordListView<?> recordListView = (IExpeditRecordListView<?>) part;
				
				recordListView.refresh();
			}
		}
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
		// ne izvrsava registrator
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		// Only removes the part from the list; the recorded active part and pending listeners stay
		// as they are.
		unregisterPart(part);
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		// close editor if not in current perspective anymore
		if (part instanceof AbstractRecordEditorView) {
			final AbstractRecordEditorView<?> view = (AbstractRecordEditorView<?>) part;
			
			// When the deactivated editor is no longer found in the current perspective, its
			// closed handler runs; with no perspective on the page nothing happens.
			final IPerspectiveDescriptor perspective = part.getSite().getPage()
					.getPerspective();
			if (perspective != null) {
				IWorkbenchPart stilHere = WorkbenchUtils.findPartInCurrentPerspective(view.getID());
				//
				if (stilHere == null) {
					view.onEditorClosed();
				}
			}
		}
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
		// Opening both registers the part and, for record list views, restores their saved state.
		registerPart(part);
		//
		if (part instanceof AbstractRecordListView) {
			// vrati snimljeno
			AbstractRecordListView<?> view = (AbstractRecordListView<?>)part;
			//
			WorkbenchUtils.restoreViewState(view);
		}
	}

	@Override
	public void perspectiveActivated(final IWorkbenchPage page, final IPerspectiveDescriptor perspective) {
		
		// ako je u toku da se APP zatvara, tada nista
		if (SessionDataProvider.isShutdownInProgress()) {
			// Checked here and again inside the deferred task, since shutdown may start between
			// posting and running.
			return;
		}

		PlatformUI.getWorkbench().getDisplay()
		.asyncExec(new Runnable() {
			@Override
			public void run() {
				// ako je u toku da se APP zatvara, tada nista
				if (SessionDataProvider.isShutdownInProgress()) {
					return;
				}

				// Recorded first, so code run by the later steps sees the new perspective ID.
				setActivePerspectiveID(perspective.getId());
				// 
				AbstractRecordEditorView<?> editorView = WorkbenchUtils.findEditorView();
				if (editorView != null) {
					page.activate(editorView);
					// ako je to bio import profila automsatski, onda izbrisi preview
					if (editorView instanceof ImportProfileEditorView) {
						// Switching with the import profile editor present clears the import data
						// preview; the lookup goes through getWorkbenchPart, which matches class
						// simple names.
						final ImportDataEditorView part = (ImportDataEditorView)PartManager.this.getWorkbenchPart(ImportDataEditorView.ID);
						if (part != null) {
							part.clear();
						}
					}
					// ako nije shipment povadi rezervisane brojeve!
					if (!(editorView instanceof AbstractShipmentEditorView)) {
						// Reserved tracking numbers are released whenever the found editor is not
						// a shipment editor, and also when there is no editor; a null handler
						// skips the release.
						final DBHandlerTRKSeries dbHandler = DataProvider.getInstance().getDBHandlerTrackingSeries();
						if (dbHandler != null) {
							dbHandler.releaseReservedNumbers(0);
						}
					}
				}
				else {
					// nema editora, povadi rezervisane brojeve
					final DBHandlerTRKSeries dbHandler = DataProvider.getInstance().getDBHandlerTrackingSeries();
					if (dbHandler != null) {
						dbHandler.releaseReservedNumbers(0);
					}
				}
				// osvezi sve list view-ove
				final List<AbstractRecordListView<?>> list = WorkbenchUtils.findListViews();
				for (AbstractRecordListView<?> view : list) {
					view.refresh();
				}
				
				final ILoginView loginView = WorkbenchUtils.findLoginView();
				if (loginView != null && AppUtils.isServerGUIApllication()) {
					// Posted again so the login view reloads and takes focus after this task ends;
					// only in the server GUI application.
					Display.getDefault().asyncExec(new Runnable() {  
						@Override
						public void run() {
							//
							loginView.reloadProfilesTable();
							loginView.setFocus();
						} 
					});
				}
				
				// ako je aktivan auto import, onda
				final boolean active = ImportAutomaticPerspective.ID.equalsIgnoreCase(perspective.getId());
				// The flag is true only when the perspective ID equals the auto import perspective
				// ID, ignoring case, and false for every other perspective.
				SessionDataProvider.getInstance().setAutoImportPerspectiveActive(active);
			}
		});
	}

	/**
	 * Perspective changes within a page are ignored.
	 */
	@Override
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
	}

	
	// ****************************************************************************

	/**
	 * Vraca trenutne registrirane parts
	 * 
	 * @return IWorkbenchPart[]
	 */
	public IWorkbenchPart[] getRegisterdParts() {
		// Same copy as getWorkbenchParts.
		return m_partList.toArray(new IWorkbenchPart[m_partList.size()]);
	}

	// PRIVATE ********************************************************************
	private void registerPart(final IWorkbenchPart part) {
		// Guards the list against concurrent registration; the contains check means repeated
		// activations and openings run the setup below once per part until it closes.
		synchronized (this) {
			//
			if (!m_partList.contains(part)) {
				// add
				m_partList.add(part);
				//
				if (part instanceof IViewPart) {
					// Views that are both log and list views get their input source even without a
					// logged-in user; with a user, loader views get the login event and list views
					// get input and pending listeners; without one, a login view gets focus.
					final IViewPart view = (IViewPart) part;
					//
					if (part instanceof ILogView && part instanceof IExpeditRecordListView) {
						((IExpeditRecordListView<?>) view).setInputSource();
					}
					// ako se kojim slucajem uloguje ranije postavljaj input source
					if (SessionDataProvider.getInstance().isUserLoggedIn()) {
						//
						if (view instanceof IExpeditRecordLoadListener) {
							// inicijalno handle
							((IExpeditRecordLoadListener<?>) view).handleUserLoginEvent();
						}
						// set dataproviders
						if (view instanceof IExpeditRecordListView) {
							// Pending selection listeners waiting for this view's ID are attached
							// once the view is registered.
							final IExpeditRecordListView<?> expeditPart = (IExpeditRecordListView<?>) view;
							//
							expeditPart.setInputSource();
							// i pored ovoga registriraj nenotifikovane
							_internalRegisterPendingListeners(expeditPart);
						}
					}
					else if (view instanceof ILoginView) {
						// ako nema usera, uradi nesto lepo, tj Postavi focus na
						// login
						final ILoginView loginView = (ILoginView) view;
						// Deferred so focus is set after registration returns.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								loginView.setFocus();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Synchronized on the same monitor as registerPart.
	 */
	private synchronized void unregisterPart(IWorkbenchPart part) {
		m_partList.remove(part);
	}

	// ----------------------------------------------------------------------------

	private void _internalRegisterPendingListeners(final IExpeditRecordListView<? extends AbstractRecordType> view) {
		// The check runs now but the list is read when the deferred task runs, so listeners added
		// in between are attached too.
		if (m_pendingListeners.containsKey(view.getID())) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					final List<IExpeditRecordLoadListener<? extends AbstractRecordType>> list = m_pendingListeners
							.get(view.getID());
					for (IExpeditRecordLoadListener<? extends AbstractRecordType> listener : list) {
						((IExpeditRecordListView) view).addCustomSelectionListener(listener);
					}
				}
			});
		}
	}

	/**
	 * Appends to the existing list for the ID or creates a one-element list; the same listener
	 * passed twice is stored twice.
	 */
	private void _internalPutListenerOnPending(String listPartID, IExpeditRecordLoadListener<? extends AbstractRecordType> listener) {
		if (m_pendingListeners.containsKey(listPartID)) {
			final List<IExpeditRecordLoadListener<? extends AbstractRecordType>> list = m_pendingListeners.get(listPartID);
			list.add(listener);
		}
		else {
			final List<IExpeditRecordLoadListener<? extends AbstractRecordType>> listA = new ArrayList<IExpeditRecordLoadListener<? extends AbstractRecordType>>();
			listA.add(listener);
			m_pendingListeners.put(listPartID, listA);
		}
	}

	public void registerCustomSelectionListener(String selectionProducerPartID, IExpeditRecordLoadListener<? extends AbstractRecordType> listener) {
		// A null producer ID drops the listener without storing it.
		if (selectionProducerPartID == null) {
			return;
		}

		// If a registered list view already has this ID, the listener is queued and the whole
		// pending list is attached at once; otherwise it waits until a view with that ID registers
		// while a user is logged in.
		for (IWorkbenchPart part : m_partList) {
			if (part instanceof IExpeditRecordListView<?>) {
				final IExpeditRecordListView<?> view = (IExpeditRecordListView<?>) part;
				//
				if (selectionProducerPartID.equals(view.getID())) {
					_internalPutListenerOnPending(selectionProducerPartID, listener);
					_internalRegisterPendingListeners(view);
					return;
				}
			}
		}
		// do this earlier as not found
		_internalPutListenerOnPending(selectionProducerPartID, listener);
	}

	public void handleSessionChanged() {

		// Applies the per-view steps registerPart uses for a logged-in user to every registered
		// view, but without attaching pending listeners.
		for (IWorkbenchPart part : m_partList) {
			if (part instanceof IViewPart) {
				final IViewPart view = (IViewPart) part;
				
				if (view instanceof IExpeditRecordLoadListener) {
					// inicijalno handle
					((IExpeditRecordLoadListener<?>) view).handleUserLoginEvent();
				}

				// set dataproviders
				if (view instanceof IExpeditRecordListView) {
					final IExpeditRecordListView<?> expeditPart = (IExpeditRecordListView<?>) view;
					//
					expeditPart.setInputSource();
				}
			}
		}
	}
	
	// IMPORT DATA -----------------------------------------------------------------------------------------------
	private boolean m_importDataInterfaceUpdateRunning = false;
	
	/**
	 * Shares the running flag with importData_updateDataEditor, so a call made while either update
	 * runs returns at once; finally resets the flag even if the update throws.
	 */
	public void importData_updateProfileConnectionsInterface(final List<ImportDataConnectionEntry> connectionsList) {
		//
		if (m_importDataInterfaceUpdateRunning) {
			return;
		}
		
		try {
			m_importDataInterfaceUpdateRunning = true;
			final ImportProfileEditorView part = (ImportProfileEditorView) PartManager.getInstance().getWorkbenchPart(ImportProfileEditorView.ID);
			part.updateConnectionsMap(connectionsList);
		}
		finally {
			m_importDataInterfaceUpdateRunning = false;
		}
	}

	public void importData_updateDataEditor(final ImportDataProfile profile) {
	
		//
		if (m_importDataInterfaceUpdateRunning) {
			return;
		}
		
		try {
			m_importDataInterfaceUpdateRunning = true;
			//
			final ImportDataEditorView part = (ImportDataEditorView) PartManager.getInstance().getWorkbenchPart(ImportDataEditorView.ID);
			// If the data editor is not registered, the preview is not reloaded.
			if (part != null) {
				part.reloadPreview(profile);
			}
		}
		finally {
			m_importDataInterfaceUpdateRunning = false;
		}
	}
	
	public boolean importData_isDataEditorActivated() {
		final ImportDataEditorView part = (ImportDataEditorView) PartManager.getInstance().getWorkbenchPart(ImportDataEditorView.ID);
		// False both when the editor is unregistered and when it is registered but not visible.
		return part != null && part.isEditorVisible();
	}
	
	
	// OTHERS -----------------------------------------------------------------------------------------------
	
	/**
	 * Metoda koja refrešuje sve parte koji jesu ExpeditRecordListView
	 */
	public void refreshRecordViewers() {
		// Iterates over a copy, so parts registered or closed during a refresh do not disturb the
		// loop.
		for (final IWorkbenchPart part : getWorkbenchParts()) {
			if (part instanceof IExpeditRecordListView) {
				final IExpeditRecordListView<?> recordListView = (IExpeditRecordListView<?>) part;
				recordListView.refresh();
			}
		}
	}
	
	/**
	 * Metoda koja refrešuje sve parte koji jesu ExpeditRecordListView koja su naznacena klasom
	 * 
	 * @param clazz
	 */
	public void refreshRecordViewers(Class<? extends AbstractRecordType> clazz) {
		// Every record list view refreshes regardless of clazz; the class is passed only to the
		// global listeners manager afterward.
		refreshRecordViewers();
		//
		
		// inform listeners
		GlobalListenersManager.getInstance().informListeners(clazz);
	}
	
	private void setActivePerspectiveID(String activePerspectiveID) {
		m_activePerspectiveID = activePerspectiveID;
	}
	
	/**
	 * Null until the first perspective-activation task has run.
	 */
	public String getActivePerspectiveID() {
		return m_activePerspectiveID;
	}
}
