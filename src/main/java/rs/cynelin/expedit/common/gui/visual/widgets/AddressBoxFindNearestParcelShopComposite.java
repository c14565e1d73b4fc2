/*
 * Builds a collapsible panel that finds parcel shops near an entered address and passes the chosen
 * shop to the owning remote-delivery composite. The constructor creates a collapsed header holder
 * and an expanded holder with address fields, a distance combo, a search button and a results
 * table. It then schedules a UI job that expands the panel. performSearch converts the combo index
 * to metres and puts ParcelShop's result list into the table. Double-clicking a row looks up a
 * compatible box service record and, if one is found, fires SWT.SetData on the owning composite
 * with that record as event data.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.exchange.parcelShop.ParcelShop;
import rs.cynelin.expedit.exchange.parcelShop.ParcelShopWithDistanceWrapper;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * <p>
 * UI component used for finding nearest {@link ParcelShop}
 */
public class AddressBoxFindNearestParcelShopComposite extends Composite implements INearestDeliveryLocationComposite {
	
	/**
	 * Service code used when a selected shop is matched against box machine records.
	 */
	private final EServiceCode m_serviceCode;

	private TableViewer m_resultsTableViewer;

	/**
	 * Slot 0 is the collapsed header with the open button; slot 1 is the expanded panel with the
	 * close button, address input and results. handleOpenClose keeps them at opposite visibility.
	 */
	private Composite[] m_containerComposite = new Composite[2];

	/**
	 * Receives the SetData event for a chosen shop; its parent is the composite re-laid out on
	 * open and close.
	 */
	private final Composite m_addressBoxRemoteDelyServicesComposite;

	private AddressComposite m_addressFld;

	private Combo m_maxDistanceCombo;

	private Button m_findButton;

	/**
	 * False at start, so the startup job's handleOpenClose(true) counts as a change and switches
	 * the panels.
	 */
	private boolean m_isSearchCompositeVisible = false;

	public AddressBoxFindNearestParcelShopComposite(AddressBoxRemoteDelyServicesComposite addressBoxRemoteDelyServicesComposite, Composite parent, final EServiceCode serviceCode) {
		this(addressBoxRemoteDelyServicesComposite, parent, serviceCode, SWT.NONE, true);
	}

	public AddressBoxFindNearestParcelShopComposite(AddressBoxRemoteDelyServicesComposite addressBoxRemoteDelyServicesComposite, Composite parent, final EServiceCode serviceCode, int style,
			boolean postalCodeFullWidth) {
		super(parent, style);
		m_addressBoxRemoteDelyServicesComposite = addressBoxRemoteDelyServicesComposite;

		m_serviceCode = serviceCode;

		// create UI
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		setLayout(toolkit.createGridLayout(1, false, 0, 0, 2, 2));
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		m_containerComposite[0] = toolkit.createComponentHolderComposite(this, 1);
		m_containerComposite[1] = toolkit.createComponentHolderComposite(this, 1);

		// The header button expands the panel (up arrow) and the panel button collapses it (down
		// arrow); each hands its flag to handleOpenClose.
		getOpenCloseComposite(m_containerComposite[0], "Pronadjite Paket shop po adresi primaoca", true);
		getOpenCloseComposite(m_containerComposite[1], "Unesite adresu i izaberite Paket shop", false);

		Composite addressComposite = toolkit.createComposite(m_containerComposite[1], SWT.NONE, 2, 2, 2, 2, 2, true, false, 1, 1, true);
		Composite resultComposite = toolkit.createComposite(m_containerComposite[1], SWT.NONE, 1, 5, 2, 2, 2, true, false);

		m_addressFld = new rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite(toolkit.createComponentHolderComposite(addressComposite, 1, 2), SWT.NONE, null, true, true, false, false);

		m_maxDistanceCombo = toolkit.createCombo(addressComposite, true, true);
		m_maxDistanceCombo.add("Udaljenost do: 1 km");
		m_maxDistanceCombo.add("Udaljenost do: 2 km");
		m_maxDistanceCombo.add("Udaljenost do: 5 km");
		m_maxDistanceCombo.add("Udaljenost do: 10 km");
		m_maxDistanceCombo.add("Udaljenost do: 25 km");
		// Preselects index 1, which is 2 km. maxDistanceComboToMeters depends on the entries
		// staying in this order.
		m_maxDistanceCombo.select(1);

		m_findButton = toolkit.createButton(addressComposite, "Pretraga", SWT.PUSH);
		m_findButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_findButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				performSearch();
			}
		});

		createResultsTableViewer(resultComposite);

		// set default UI state: open the search panel asynchronously, once the composite has been built
		final Job job = new UIJob(getDisplay(), "") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {

				handleOpenClose(true);

				return Status.OK_STATUS;
			}
		};

		job.setUser(false);
		job.setSystem(false);
		job.setPriority(Job.DECORATE);
		// Scheduled from the constructor on the UI thread, the job runs only after construction
		// ends, when the containers and the owner's parent are ready.
		job.schedule();

	}

	private void performSearch() {
		// Returns early while any of the three widgets is missing, and skips the search when city
		// or street is null; postal code is optional here.
		if (m_addressFld == null || m_maxDistanceCombo == null || m_findButton == null) {
			return;
		}

		final Address address = m_addressFld.getAddress();
		boolean addressCorrect = address.getCity() != null && address.getStreetAddress() != null;

		if (addressCorrect) {

			// Disabled for one second: the job scheduled with a 1000 ms delay turns it back on,
			// blocking double submissions in that window.
			m_findButton.setEnabled(false);

			// For example, choosing "Udaljenost do: 10 km", index 3, passes 10000 metres.
			List<ParcelShopWithDistanceWrapper> nearestParcelShops = ParcelShop.getNearestParcelShops(address, maxDistanceComboToMeters(m_maxDistanceCombo.getSelectionIndex()));

			// Each wrapper in the list becomes one table row through ArrayContentProvider.
			m_resultsTableViewer.setInput(nearestParcelShops);

			// re-enable the search button after a short delay
			new UIJob("") {

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {

					m_findButton.setEnabled(true);

					return Status.OK_STATUS;
				}
			}.schedule(1000);
		}
	}

	/**
	 * Positions 1 to 4 give 2000, 5000, 10000 and 25000 metres. Position 0, and any unexpected
	 * index such as -1, gives 1000.
	 */
	private int maxDistanceComboToMeters(int maxDistanceComboSelectionIndex) {
		if (maxDistanceComboSelectionIndex == 1) {
			return 2000;
		}
		if (maxDistanceComboSelectionIndex == 2) {
			return 5000;
		}
		if (maxDistanceComboSelectionIndex == 3) {
			return 10000;
		}
		if (maxDistanceComboSelectionIndex == 4) {
			return 25000;
		}

		return 1000;
	}

	/**
	 * Creates a holder under parent with a single flat button that carries the label and an arrow
	 * icon, and wires the button to handleOpenClose.
	 */
	private Composite getOpenCloseComposite(Composite parent, String text, final boolean btnActionOpen) {
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());

		// create composite to hold open and
		// close actions (this composite will be returned by function)
		Composite cmpsOpenCloseAction = toolkit.createComponentHolderComposite(parent, SWT.NONE, 1, false, 1, false);

		// create Hide/Show button
		Button actionButton = toolkit.createButton(cmpsOpenCloseAction, text, SWT.PUSH | SWT.FLAT);
		actionButton.setImage(btnActionOpen ? ImagesProvider.getImage(EExpeditImage.ICON_ARROW_UP_16) : ImagesProvider.getImage(EExpeditImage.ICON_ARROW_DOWN_16));
		actionButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		actionButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				handleOpenClose(btnActionOpen);
			}
		});
		return cmpsOpenCloseAction;
	}

	/**
	 * handle open close action
	 * 
	 * @param openIt
	 */
	protected void handleOpenClose(boolean openIt) {
		// is this already hidden/visible ?
		if (m_isSearchCompositeVisible != openIt) {
			m_isSearchCompositeVisible = openIt;

			// Opening shows slot 1 and hides slot 0; closing swaps them. Calls that repeat the
			// current state are filtered out by the check above.
			GUIUtils.setControlVisible(m_containerComposite[0], !openIt);

			GUIUtils.setControlVisible(m_containerComposite[1], openIt);

			// Re-laying out the owner's parent, not this widget, lets the size change spread to
			// the enclosing form.
			this.m_addressBoxRemoteDelyServicesComposite.getParent().layout();
		}
	}

	private void createResultsTableViewer(Composite parent) {
		// The holder and the table share a 120-pixel height hint. Columns follow the array order:
		// distance, company, address, postal code, city.
		parent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		((GridData) parent.getLayoutData()).heightHint = 120;

		final EParcelShopWithDistanceField[] columnTitles = new EParcelShopWithDistanceField[] { EParcelShopWithDistanceField.PARCEL_SHOP_DISTANCE_FORMATTED,
				EParcelShopWithDistanceField.PARCEL_SHOP_COMPANY, EParcelShopWithDistanceField.PARCEL_SHOP_ADDRESS, EParcelShopWithDistanceField.PARCEL_SHOP_POSTAL_CODE,
				EParcelShopWithDistanceField.PARCEL_SHOP_CITY };

		m_resultsTableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

		Table tableResult = m_resultsTableViewer.getTable();
		tableResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableResult.setHeaderVisible(true);
		((GridData) tableResult.getLayoutData()).heightHint = 120;

		tableResult.setHeaderVisible(true);
		tableResult.setLinesVisible(true);

		for (EParcelShopWithDistanceField label : columnTitles) {
			TableViewerColumn viewerColumn = new TableViewerColumn(m_resultsTableViewer, SWT.NONE);
			TableColumn col = viewerColumn.getColumn();
			col.setText(label.getLabel());
			col.setWidth(label.getDefaultFieldWidth());
			col.setResizable(true);
			col.setMoveable(false);
			// The label provider takes the column's field, so each cell shows that field of its
			// shop wrapper.
			viewerColumn.setLabelProvider(new ParcelShopWithDistanceLabelProvider(label));
		}

		m_resultsTableViewer.setContentProvider(ArrayContentProvider.getInstance());

		m_resultsTableViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				ISelection selection = m_resultsTableViewer.getSelection();
				if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
					// Only the first selected element matters; anything other than a shop wrapper
					// is ignored.
					final Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
					if (selectedElement instanceof ParcelShopWithDistanceWrapper) {

						final ParcelShopWithDistanceWrapper ps = (ParcelShopWithDistanceWrapper) selectedElement;

						// Exceptions from the lookup or from SetData listeners are caught by
						// SafeRunner and logged by handleException.
						SafeRunner.run(new ISafeRunnable() {

							@Override
							public void handleException(Throwable e) {
								AppUtils.getLogger().logException(e);
							}

							@Override
							public void run() throws Exception {

								BoxServiceAddressRecord boxServiceAddressRecord = findCompatibleBoxServiceAddressRecord(ps.getParcelShop());
								// Without a matching record nothing is sent to the owner.
								if (boxServiceAddressRecord != null) {
									Event event = new Event();

									event.data = boxServiceAddressRecord;

									m_addressBoxRemoteDelyServicesComposite.notifyListeners(SWT.SetData, event);
								}
							}

						});
					}
				}
			}
		});

	}

	/**
	 * Fetches box machines for the service code and the default country from the configuration,
	 * then asks the shop for the record compatible with it. The caller treats null as no match.
	 */
	public BoxServiceAddressRecord findCompatibleBoxServiceAddressRecord(ParcelShop parcelShop) {
		List<BoxServiceAddressRecord> boxServiceAddressRecords = BoxServicesSessionManager.getInstance().getBoxMachines(getServiceCode(),
				AppConfiguration.getInstance().getDefaultCountryCode());
		return parcelShop.toCompatibleBoxServiceAddressRecord(boxServiceAddressRecords);
	}

	public EServiceCode getServiceCode() {
		return m_serviceCode;
	}

	@Override
	public void doSearchBy(String streetAdress, String postalCode, String city) {
		// Fills street, postal code and city, then runs the same search as the button. The panel's
		// open or closed state is left as it is.
		this.m_addressFld.setValues(streetAdress, postalCode, city, null);
		this.performSearch();
	}
}
