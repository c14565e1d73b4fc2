/*
 * Builds a picker for a box-service pickup location (a parcel shop or a locker machine) for one
 * service code, with an optional country combo above it. The constructor fills the location combo
 * from BoxServicesSessionManager for the default country. When the workspace configuration allows,
 * it also wires autocomplete and a nearest-location search, and it attaches a modify listener that
 * resolves the combo text to a BoxServiceAddressRecord, shows it on the map and lists its working
 * hours. initialize() decides whether the country combo is shown, and once it is shown, a country
 * change reloads the locations. Programmatic changes to the address combo detach the registered
 * modify listeners around the change, and index 0 of the combo holds the undefined placeholder, so
 * real records start at index 1.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.AlternateAddress;
import e10.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.map.ExpeditParcelShopMapView;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.custom.AutocompletePostalCodeComponent;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Prikazuje polje za izbor adrese DropBox masine tj. parcel lokacije
 */

public class AddressBoxRemoteDelyServicesComposite extends Composite {

	/**
	 * Holds the country label and combo; initialize toggles its GridData exclude flag and
	 * visibility together so that, when hidden, it takes no layout space.
	 */
	private final Composite             m_countryComposite;
	private final ComboViewer           m_countryField;
	private final Combo                 m_addressFieldWithProposals;	// jedinstveno polje za autosugestije/autopopunu mesta (moze da se iskljuci pa ce da radi kao obican kombo)
	/**
	 * Shows the header plus at most six working-day lines of the selected location; hidden when
	 * the record has no working days or the selection is reset.
	 */
	private final Label                 m_workHours;
	
	private final boolean				m_useAutocomplete;  // bice false za sve klijente osim Cityexpress Serbia i SPS Slovakia
	private final boolean				m_useSearchForParcelShopByRecipientAddress;
	private final boolean				m_useSearchForParcelLockerByRecipientAddress;
	/**
	 * Assigned only when the constructor enables parcel shop or parcel locker search; while it is
	 * null, searchBy does nothing.
	 */
	private INearestDeliveryLocationComposite m_nearestDeliveryLocationComposite = null;
	
	/**
	 * Set only by initialize; decides whether lookups use the country combo selection or the
	 * configured default country.
	 */
	private boolean                m_countriesFieldDisplayed = false;

	/**
	 * Holds the caller listeners plus the internal map and working-hours listener; all of them are
	 * removed and re-added around programmatic edits of the address combo so they are not
	 * notified.
	 */
	private final List<ModifyListener>  m_modifyListenersAddressField = new ArrayList<ModifyListener>();
	/**
	 * Holds caller listeners only; initialize detaches them while it replaces the country input.
	 */
	private final List<ModifyListener>  m_modifyListenersCountryField = new ArrayList<ModifyListener>();
	
	private final EServiceCode          m_serviceCode;
	/**
	 * Maps a service code to the location field caption; it is filled only for dropbox delivery
	 * and parcel shop, so any other code gets an empty caption.
	 */
	private final Map<EServiceCode, String> m_labelMap = new HashMap<EServiceCode, String>();
	
	public AddressBoxRemoteDelyServicesComposite(final Composite a_parent, EServiceCode serviceCode, final List<ModifyListener> modifyListeners, boolean requiredFields) {
		// Uses the default style and the full-width layout, so the country combo and the holder
		// each span one column.
		this(a_parent, serviceCode, SWT.NONE, modifyListeners, true, requiredFields);
	}

	public AddressBoxRemoteDelyServicesComposite(final Composite a_parent, final EServiceCode serviceCode, final int style, final List<ModifyListener> a_modifyListeners, boolean postalCodeFullWidth, boolean requiredFields) {
		super(a_parent, style);
		
		// Computed first because the combo created below and the reset logic both branch on it.
		m_useAutocomplete = WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);
		m_useSearchForParcelShopByRecipientAddress = WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) && serviceCode == EServiceCode.PARCEL_SHOP; 
		m_useSearchForParcelLockerByRecipientAddress = WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) && serviceCode == EServiceCode.DROPBOX_DELIVERY; 
		
		initServicesMap();
		// Must be assigned before getBoxLabel and getBoxMachines run further down, since both read
		// getServiceCode.
		m_serviceCode = serviceCode;
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());

		setLayout (toolkit.createGridLayout(1, false, 0, 0, 2, 2));
		setBackground (a_parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		m_countryComposite = toolkit.createComposite(this, SWT.NONE, 1, 0, 0, 0, 1, true, false);

		createLabel(toolkit, m_countryComposite, Messages._F_COUNTRY, requiredFields);
		m_countryField = toolkit.createComboViewer(m_countryComposite, true, postalCodeFullWidth ? 1 : 2);
		m_countryField.setContentProvider(ArrayContentProvider.getInstance());
		m_countryField.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(Object a_element)
			{
				if (a_element instanceof ECountryCode)
					return ((ECountryCode) a_element).getCountryName();
				return super.getText(a_element);
			}
		});
		
		Composite boxHolderComposite = toolkit.createComponentHolderComposite(this, postalCodeFullWidth ? 1 : 2);
		Composite boxHolderCompositeInner = toolkit.createComponentHolderComposite(boxHolderComposite, 1);
		Composite innerPostalCityComposite = toolkit.createComposite(boxHolderCompositeInner, SWT.NONE, 1, 0, 0, 0, 1, true, false);
		createLabel(toolkit, innerPostalCityComposite, getBoxLabel(), requiredFields);
		m_addressFieldWithProposals = toolkit.createCombo(innerPostalCityComposite, !m_useAutocomplete, true);
		m_workHours = toolkit.createLabel(innerPostalCityComposite, "", SWT.WRAP | SWT.LEFT);
		m_workHours.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GUIUtils.setControlVisible (m_workHours, false);

		if (!postalCodeFullWidth) {
			toolkit.createLabel(boxHolderComposite, ""); // treba nam prazna labela, da bi se desno razmaklo, uskladilo sa ostalim poljima vezanim za desne kombo-e 	
		}
		
		// Index 0 is the undefined placeholder; resetAddressSelection selects it, and autocomplete
		// is told to ignore it.
		m_addressFieldWithProposals.removeAll();
		m_addressFieldWithProposals.add(Messages.Common_PostalCode_Undefined);

		// Uses the default country because initialize has not run yet; reloadBoxMachines replaces
		// this list once a country is chosen.
		List<BoxServiceAddressRecord> machines = BoxServicesSessionManager.getInstance().getBoxMachines(getServiceCode(), AppConfiguration.getInstance().getDefaultCountryCode());
		if (machines != null) {
			for(BoxServiceAddressRecord machine: machines)  {
				m_addressFieldWithProposals.add(machine.getDisplayFormat());
			}
		}
		
		// Runs before any modify listener is attached, so nobody is notified of this initial
		// selection.
		resetAddressSelection();
		
		if (m_useAutocomplete) {
			final String[] ignoredEntries = new String[] {Messages.Common_PostalCode_Undefined}; 
			new AutocompletePostalCodeComponent(m_addressFieldWithProposals, ignoredEntries);
		}
		
		// At most one of the two search variants applies, because each requires a different
		// service code, and whichever applies sets m_nearestDeliveryLocationComposite.
		if (m_useSearchForParcelShopByRecipientAddress) {
			m_nearestDeliveryLocationComposite = new AddressBoxFindNearestParcelShopComposite(this, innerPostalCityComposite, serviceCode);
			// dogadjaj izbora lokacije iz pretrage najblize lokacije
			addListener(36, new Listener() {
                       public void handleEvent(Event event) {
                        	try {
                        		// event.data is expected to be a record; setText fires the modify
                        		// listeners, so the map and working hours refresh as for a user
                        		// choice. A failed cast is only logged.
                        		BoxServiceAddressRecord record = (BoxServiceAddressRecord) event.data;
                        		if (record != null) {
                        			m_addressFieldWithProposals.setText(record.getDisplayFormat());
                        		}
                        	}
                        	catch (Exception e) {
                        		AppUtils.getLogger().logException(e);
                        	}
                       		
                       }
			});
		}
		
		if (m_useSearchForParcelLockerByRecipientAddress) {
			m_nearestDeliveryLocationComposite = new AddressBoxFindNearestParcelLockerComposite(this, innerPostalCityComposite, serviceCode);
			// dogadjaj izbora lokacije iz pretrage najblize lokacije
			addListener(36, new Listener() {
                       public void handleEvent(Event event) {
                        	try {
                        		// Same handling as the parcel shop branch: the chosen record's
                        		// display text is written into the combo with its listeners
                        		// attached.
                        		BoxServiceAddressRecord record = (BoxServiceAddressRecord) event.data;
                        		if (record != null) {
                        			m_addressFieldWithProposals.setText(record.getDisplayFormat());
                        		}
                        	}
                        	catch (Exception e) {
                        		AppUtils.getLogger().logException(e);
                        	}
                       		
                       }
			});
		}
		
		// Starts with the country combo hidden and an empty input until a caller passes countries
		// to initialize.
		initialize(null);

	    if (a_modifyListeners != null && a_modifyListeners.size() > 0)	    // dodavanje slusaoca na ovu celu kompozita (tzv. daisy-chaining)
	    {
	        // Each caller listener goes into both lists as well as onto both widgets, so later
	        // programmatic updates can detach it.
	        for (ModifyListener lst : a_modifyListeners) { 
	        	m_modifyListenersAddressField.add(lst);
	        	m_modifyListenersCountryField.add(lst);
	            m_countryField.getCombo().addModifyListener(lst);
	            m_addressFieldWithProposals.addModifyListener(lst);
	        }
	    }
        
	    ModifyListener mainAddressModifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// getAddress returns null for the placeholder or for text that matches no record
				// display format.
				final BoxServiceAddressRecord address = getAddress();
				if (address != null) {
					ExpeditParcelShopMapView.SHOW_MAP(address);
					
					SafeRunner.run(new ISafeRunnable() {

						@Override
						public void run() throws Exception {
							String [] workingDaysFormatted = address.getWorkingDaysFormatted();
							if (workingDaysFormatted != null && workingDaysFormatted.length > 0) {
								GUIUtils.setControlVisible(m_workHours, true);
								final StringBuffer sb = new StringBuffer();
								sb.append(String.format("%s:%n", Messages._LBL_WORK_HOURS));
								int cnt = 0;
								for(String day: workingDaysFormatted) {
									sb.append(String.format("%s%n", day));
									// cnt is incremented before the check, so with seven days,
									// days one through six are appended (cnt reaches 6 > 5) and
									// the seventh is dropped.
									if (++cnt > 5) {
										break;
									}
								}
								m_workHours.setText(sb.toString());
							}
							else {
								GUIUtils.setControlVisible(m_workHours, false);
							}
							// Relayout is needed because showing or hiding the label and changing
							// its text alter the composite height.
							getParent().layout();
						}

						@Override
						public void handleException(Throwable exception) {
						}
						
					});
				}
				else {
					// Without autocomplete, an unmatched selection snaps back to the placeholder;
					// with autocomplete, partial typed text is left in place.
					if (!m_useAutocomplete) {
						resetAddressSelection();
					}
				}
			}
		};
		// Adding it to the list means the same detach and reattach rules apply to it as to the
		// caller listeners.
		m_modifyListenersAddressField.add(mainAddressModifyListener);
		m_addressFieldWithProposals.addModifyListener(mainAddressModifyListener);
	    m_countryField.addSelectionChangedListener(new ISelectionChangedListener()
	    {
			public void selectionChanged(SelectionChangedEvent a_evt) {
				// A selection change is ignored while the country combo is hidden, so the
				// default-country list stays.
				if (isCountriesFieldDisplayed()) {
					// Passes false because the new country has a different list, so the selection
					// goes back to the placeholder.
					reloadBoxMachines(false);
				}
			}
	    });
	    
	    // Shown only under one customer configuration; the link text and launch target are chosen
	    // by service code, and neither is set for other codes.
	    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
	    	Link link = new Link(this, SWT.NONE);
	    	if (getServiceCode() == EServiceCode.PARCEL_SHOP) {
	    		link.setText("Preuzmite <a href=\"https://support.example/documentation#usluga_paket_shop\">Excel tabelu</a> svih Paket Shop lokacija");
	    	}
	    	if (getServiceCode() == EServiceCode.DROPBOX_DELIVERY) {
	    		link.setText("Preuzmite <a href=\"https://support.example/documentation#usluga_paketomat\">Excel tabelu</a> svih Paketomat lokacija");
	    	}
	    	link.setBackground(getBackground());
	        link.addSelectionListener(new SelectionAdapter() {
	        public void widgetSelected(SelectionEvent e) {
	    		if (getServiceCode() == EServiceCode.PARCEL_SHOP) {
	    			Program.launch("https://support.example/documentation#usluga_paket_shop");
	    		}
	    		if (getServiceCode() == EServiceCode.DROPBOX_DELIVERY) {
	    			Program.launch("https://support.example/documentation#usluga_paketomat");
	    		}
	           }
	        });
	    }
	}
	


	private void initServicesMap() {
		// The size check makes repeated calls add nothing.
		if (m_labelMap.size() == 0) {
			m_labelMap.put(EServiceCode.DROPBOX_DELIVERY, EServiceCode.DROPBOX_DELIVERY.getLabel());
			m_labelMap.put(EServiceCode.PARCEL_SHOP, EServiceCode.PARCEL_SHOP.getLabel());
		}
	}
	
	private String getBoxLabel() {
		String label = m_labelMap.get(getServiceCode());
		return label == null ? "" : label;
	}
	
	// ponovo puni listu masina za izabranu drzavu
	public void reloadBoxMachines(boolean keepSelectionIfPossible) {
		
		// Captured before removeAll clears the combo text.
		String selectionOld = m_addressFieldWithProposals.getText();
		// 0 means no match, since real entries start at position 1 after the placeholder.
		int posSelection = 0; 
		
		
		ECountryCode countryCode;
		if (isCountriesFieldDisplayed()) {
			// Takes the first selected country; this can be null if the combo has input but
			// nothing is selected.
			countryCode = (ECountryCode) ((IStructuredSelection)m_countryField.getSelection()).getFirstElement();
		}
		else {
			countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
		}
		
		// Detaching first keeps removeAll, add and select from notifying the listeners.
		for (ModifyListener listener: m_modifyListenersAddressField) {
			m_addressFieldWithProposals.removeModifyListener(listener);
		}
		
		m_addressFieldWithProposals.removeAll();
		m_addressFieldWithProposals.add(Messages.Common_PostalCode_Undefined);
		
		List<BoxServiceAddressRecord> machines = BoxServicesSessionManager.getInstance().getBoxMachines(getServiceCode(), countryCode);
		if (machines != null) { // samo ukoliko postoje definisane masine za zadato drzavu
			int pos = 1;
			for(BoxServiceAddressRecord machine: machines)  {
				String displayFormat = machine.getDisplayFormat();
				m_addressFieldWithProposals.add(displayFormat);
				// Example: if the old text equals the third machine, posSelection becomes 3, and
				// select(3) picks it past the placeholder. With duplicate display texts, the last
				// match wins.
				if (keepSelectionIfPossible && displayFormat.equals(selectionOld)) {
					posSelection = pos;
				}
				pos++;
			}
		}
		
		if (keepSelectionIfPossible) {
			if (posSelection == 0) {
				resetAddressSelection();
			}
			else {
				m_addressFieldWithProposals.select(posSelection);
			}
		}
		else {
			resetAddressSelection();
		}
		
		for (ModifyListener listener: m_modifyListenersAddressField) {
			m_addressFieldWithProposals.removeModifyListener(listener);
			m_addressFieldWithProposals.addModifyListener(listener);
		}

	}
	
	// vraca izbor na nedefinisanu stavku (bez pokretanja slusalaca) i skriva radno vreme
	private void resetAddressSelection() {
		
		// In autocomplete mode, the typed text and the working-hours label are left untouched.
		if (m_useAutocomplete) return;
		
		if (m_addressFieldWithProposals.getSelectionIndex() != 0) {	// GTK javlja izbor kasnije, pa bi slusalac vracen usred dogadjaja bio pozvan ponovo, bez kraja
			for (ModifyListener listener: m_modifyListenersAddressField) {
				m_addressFieldWithProposals.removeModifyListener(listener);
			}
			
			m_addressFieldWithProposals.select(0);
			
			for (ModifyListener listener: m_modifyListenersAddressField) {
				m_addressFieldWithProposals.addModifyListener(listener);
			}
		}
		
		// The label is cleared and hidden even when index 0 was already selected.
		m_workHours.setText("");
		SafeRunner.run(new ISafeRunnable() {

			@Override
			public void run() throws Exception {
				GUIUtils.setControlVisible(m_workHours, false);
				getParent().layout();
			}

			@Override
			public void handleException(Throwable exception) {
			}
		});
	}
	
	
	public void initialize(Country[] a_countries) {

		// Caller listeners are detached while the input and selection are replaced, and reattached
		// at the end.
		for (ModifyListener lst : m_modifyListenersCountryField) {
			m_countryField.getCombo().removeModifyListener(lst);
		}
		
		// Null or empty input hides the combo, and lookups then fall back to the default country.
		if (a_countries == null || a_countries.length == 0) {
			m_countryField.setInput(new ECountryCode[0]);
			setCountriesFieldDisplayed(false);
		} 
		else {
			ECountryCode defaultCountry = null;
			List<ECountryCode> codes = new ArrayList<ECountryCode>();
			for (Country country : a_countries) {
				// Codes that map to _UNDEFINED, and codes not among the service's destination
				// countries, are dropped.
				ECountryCode code = ECountryCode.getValueOfSafely(country.getCode());
				if (!ECountryCode._UNDEFINED.equals(code)) 
				{
					if (BoxServicesSessionManager.getInstance().getDestinationCountries(getServiceCode()).contains(code))  // zadrzavamo samo drzave koje servis podrzava
					{
						codes.add(code);
						// If several countries are flagged default, the last kept one wins; if
						// none is, nothing is selected and getCountrySelection returns null.
						if (country.getDefault()) {
							defaultCountry = code;
						}
					}
				}
			}
			// sortiramo po nazivu drzave
			Collections.sort(codes, new Comparator<ECountryCode>() {

				@Override
				public int compare(ECountryCode o1, ECountryCode o2) {
					// Sorts case-insensitively by display name, so the order does not depend on
					// capitalization.
					return o1.getCountryName().compareToIgnoreCase(o2.getCountryName());
				}
			});

			m_countryField.setInput(codes.toArray(new ECountryCode[codes.size()]));
			if (defaultCountry != null) {
				m_countryField.setSelection(new StructuredSelection(defaultCountry));
			}
			setCountriesFieldDisplayed(true);
		}
		
		((GridData) m_countryComposite.getLayoutData()).exclude = !isCountriesFieldDisplayed();
		// Visibility follows the flag set just above, so hidden means no space and no rendering.
		m_countryComposite.setVisible(isCountriesFieldDisplayed());
		
		for (ModifyListener lst : m_modifyListenersCountryField) {
			m_countryField.getCombo().addModifyListener(lst);
		}
	}

	public void setValues(final String a_code, final ECountryCode a_country) {

		if (isCountriesFieldDisplayed()) {
			// A null, undefined or default country all select the default country; the selection
			// change also triggers reloadBoxMachines through the listener added in the
			// constructor.
			if (a_country == null || a_country == ECountryCode._UNDEFINED || a_country == AppConfiguration.getInstance().getDefaultCountryCode()) {
				// ako drzava nije zadata, bira se podrazumevana drzava
				m_countryField.setSelection(new StructuredSelection(AppConfiguration.getInstance().getDefaultCountryCode()), true);
			} else {
				m_countryField.setSelection(new StructuredSelection(a_country), true);
			}
			
		}
		
		// Looked up with the country as passed, not with the combo selection.
		BoxServiceAddressRecord machine = getDropBoxMachine(a_code, a_country);

		for (ModifyListener listener: m_modifyListenersAddressField) {
			m_addressFieldWithProposals.removeModifyListener(listener);
		}
		
		if (machine != null) {
			// The listeners are detached here, so setting the text does not refresh the map or the
			// working hours.
			m_addressFieldWithProposals.setText(machine.getDisplayFormat());
		}
		else {
			// An unknown code falls back to the placeholder text.
			m_addressFieldWithProposals.setText(Messages.Common_PostalCode_Undefined);
		}

		for (ModifyListener listener: m_modifyListenersAddressField) {
			m_addressFieldWithProposals.addModifyListener(listener);
		}
		
	}

	public ECountryCode getCountrySelection()
	{
		// Returns null when the combo is hidden, and callers must then apply the default country
		// themselves.
		if (isCountriesFieldDisplayed()) {
			return (ECountryCode) ((IStructuredSelection)m_countryField.getSelection()).getFirstElement();
		}
		return null;
	}

	/**
	 * Vraca zapis izabrane lokacije ili null ako nije izabrana
	 */
	public BoxServiceAddressRecord getAddress() {
		ECountryCode countryCode;
		if (isCountriesFieldDisplayed()) {
			countryCode = (ECountryCode) ((IStructuredSelection)m_countryField.getSelection()).getFirstElement();	
		}
		else {
			countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
		}
		
		// Without autocomplete, a missing selection index yields null; with autocomplete, the
		// typed text is matched directly.
		if (!m_useAutocomplete) {
			int index = m_addressFieldWithProposals.getSelectionIndex();
			if (index < 0) return null;
		}

		String text = m_addressFieldWithProposals.getText();
		List<BoxServiceAddressRecord> machines = BoxServicesSessionManager.getInstance().getBoxMachines(getServiceCode(), countryCode);
		if (machines != null) {
			for(BoxServiceAddressRecord dbm: machines) {
				// Matching ignores case and returns the first record whose display text equals the
				// combo text.
				if (dbm.getDisplayFormat().equalsIgnoreCase(text)) {
					return dbm;
				}
			}
		}
		return null;
	}

	public BoxServiceAddressRecord getDropBoxMachine(String code, ECountryCode countryCode) {
		
		List<BoxServiceAddressRecord> machines = BoxServicesSessionManager.getInstance().getBoxMachines(getServiceCode(), countryCode);
		if (machines != null) {
			for(BoxServiceAddressRecord dbm: machines) {
				// Matches by record code, ignoring case, in the given country's list; the first
				// hit is returned.
				if (dbm.getCode().equalsIgnoreCase(code)) {
					return dbm;
				}
			}
		}
		return null;
	}


	/**
	 * The bold flag comes from requiredFields, which marks mandatory captions.
	 */
	private final void createLabel(FormToolkitHelper a_toolkit, Composite a_parent, String a_caption, boolean bold) {
		Label lbl = a_toolkit.createLabel(a_parent, a_caption);
		if (bold)
			GUIUtils.setFontBold(lbl); 
	}

	public void clear() {  
		// Resets to the default country and the placeholder without notifying the address
		// listeners, because setValues detaches them.
		setValues("", AppConfiguration.getInstance().getDefaultCountryCode());
	}

	/**
	 * Schedules a UI job that posts a synthetic key-down and key-up per character to the address
	 * combo, only in autocomplete mode. The sleeps hold the UI thread about 70 ms per character,
	 * so ten characters take roughly 700 ms.
	 */
	public void robotType(final String content) {

		UIJob uiJob = new UIJob("") {
			
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				
				if (m_useAutocomplete) {
					
					for (int i=0; i < content.length(); i++) {
	
						char ch = content.charAt(i);
						
						Event e1 = new Event();
						e1.type = SWT.KeyDown;
						e1.character = ch;
						e1.keyCode = ch;
						// Focus is forced before each post so the synthetic key lands on the
						// address combo rather than wherever focus went.
						m_addressFieldWithProposals.forceFocus();
						Display.getCurrent().post(e1);
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						Event e2 = new Event();
						e2.type = SWT.KeyUp;
						e2.character = ch;
						e2.keyCode = ch;
						m_addressFieldWithProposals.forceFocus();
						Display.getCurrent().post(e2);
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
				return Status.OK_STATUS;
			}
		};
		uiJob.schedule();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		m_addressFieldWithProposals.setEnabled(enabled);
		if (m_countryField != null) m_countryField.getCombo().setEnabled(enabled);
		if (!enabled) GUIUtils.setControlVisible (m_workHours, false);
	}

	public void setEditable(boolean editable) {
		// Unlike setEnabled, this also toggles the composite through super.
		setEnabled(editable);
		super.setEnabled(editable);
	}
	
	private void setCountriesFieldDisplayed(boolean res) {
		m_countriesFieldDisplayed = res;
	}

	public boolean isCountriesFieldDisplayed() {
		return m_countriesFieldDisplayed;
	}
	
	public EServiceCode getServiceCode() {
		return m_serviceCode;
	}
	
	public void searchBy(AlternateAddress address) {
		// Delegates to the search composite when one was created; the address argument must be
		// non-null.
		if (m_nearestDeliveryLocationComposite != null) {
			m_nearestDeliveryLocationComposite.doSearchBy(address.getAddress(), address.getPostalCode(), address.getCity());
		}
	}
}
