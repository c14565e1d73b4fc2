/*
 * An SWT composite that lets the user pick a drop box machine, optionally after choosing a
 * country. The constructor builds a country combo viewer and an address combo. The country combo
 * stays logically hidden until initialize receives countries. The address combo always starts with
 * the "undefined" entry, followed by the default country's machines. Caller modify listeners are
 * kept in m_modifyListeners and attached to both combos, and they are detached while either combo
 * is refilled. Editing the address looks the machine up through getAddress and shows it on the map
 * view if that view is open.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.map.ExpeditMapView;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.DropBoxMachine;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * 
 * Class for displaying drop box address in the given country.
 * 
 */
public class AddressDropBoxComposite extends Composite {

	/**
	 * Holds the country label and combo; initialize excludes it from layout and hides it when no
	 * countries are given.
	 */
	private final Composite m_countryComposite;
	private final ComboViewer m_countryField;
	private final Combo m_addressFieldWithProposals;
	/**
	 * Set only by initialize. While false, getAddress uses the configured default country,
	 * getCountrySelection returns null, and the country selection listener does nothing.
	 */
	private boolean m_countriesFieldDisplayed = false;
	/**
	 * Own copy of the caller's listeners, so they can be removed and re-added around every refill
	 * of either combo.
	 */
	private final List<ModifyListener> m_modifyListeners = new ArrayList<ModifyListener>();

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param modifyListeners
	 * @param fieldsRequired
	 */
	public AddressDropBoxComposite(Composite parent, List<ModifyListener> modifyListeners, boolean fieldsRequired) {
		// Delegates with SWT.NONE and a full-width postal code field.
		this(parent, SWT.NONE, modifyListeners, true, fieldsRequired);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param modifyListeners
	 * @param postalCodeFullWidth
	 * @param fieldsRequired
	 */
	public AddressDropBoxComposite(Composite parent, List<ModifyListener> modifyListeners,
			boolean postalCodeFullWidth, boolean fieldsRequired) {
		this(parent, SWT.NONE, modifyListeners, postalCodeFullWidth, fieldsRequired);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 * @param style
	 * @param modifyListeners
	 * @param postalCodeFullWidth
	 * @param fieldsRequired
	 */
	public AddressDropBoxComposite(Composite parent, int style, List<ModifyListener> modifyListeners,
			boolean postalCodeFullWidth, boolean fieldsRequired) {
		super(parent, style);

		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		setLayout(layout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		final FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		// Country selection
		m_countryComposite = toolkit.createComposite(this, SWT.NONE, 1, 0, 0, 0, 1, true, false);
		createLabel(toolkit, m_countryComposite, Messages._F_COUNTRY, fieldsRequired);
		m_countryField = toolkit.createComboViewer(m_countryComposite, true, postalCodeFullWidth ? 1 : 2);
		m_countryField.setContentProvider(ArrayContentProvider.getInstance());

		m_countryField.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				// Elements are the ECountryCode values set by initialize; anything else falls back
				// to the LabelProvider text.
				if (element instanceof ECountryCode) {
					return ((ECountryCode) element).getCountryName();
				}
				return super.getText(element);
			}
		});

		// postal code selection
		final Composite boxHolderComposite = toolkit.createComponentHolderComposite(this,
				postalCodeFullWidth ? 1 : 2);

		final Composite boxHolderCompositeInner = toolkit.createComponentHolderComposite(boxHolderComposite, 1);
		final Composite addressComposite = toolkit.createComposite(boxHolderCompositeInner, SWT.NONE, 1, 0, 0, 0, 1,
				true, false);
		createLabel(toolkit, addressComposite, Messages.ShipmentEditorView_POBox, fieldsRequired);
		m_addressFieldWithProposals = toolkit.createCombo(addressComposite, true, true);

		// Without full width the holder is given two columns, so an empty label takes the second
		// cell.
		if (!postalCodeFullWidth) {
			toolkit.createLabel(boxHolderComposite, "");//$NON-NLS-1$
		}
		// add all box codes
		m_addressFieldWithProposals.removeAll();
		// Index 0 is always this undefined entry, and getAddress reads index 0 as "no address".
		m_addressFieldWithProposals.add(Messages.Common_PostalCode_Undefined);
		// The first fill uses the configured default country; choosing a country later rebuilds
		// this list.
		final List<DropBoxMachine> boxMachines = DropBoxMachine.getDropBoxMachines(AppConfiguration.getInstance()
				.getDefaultCountryCode());
		if (boxMachines != null) {
			for (DropBoxMachine machine : boxMachines) {
				m_addressFieldWithProposals.add(machine.getDisplayFormat());
			}
		}
		m_addressFieldWithProposals.select(0);

		// Each listener is remembered and attached to both the country combo and the address
		// combo.
		if (modifyListeners != null && modifyListeners.size() > 0) {
			for (ModifyListener listener : modifyListeners) {
				m_modifyListeners.add(listener);
				m_countryField.getCombo().addModifyListener(listener);
				m_addressFieldWithProposals.addModifyListener(listener);
			}
		}

		// display location if selected
		m_addressFieldWithProposals.addModifyListener(new ModifyListener() {

			public void modifyText(final ModifyEvent e) {
				// getAddress returns null for the undefined entry or unmatched text, so the map is
				// only moved for a real machine.
				final DropBoxMachine address = getAddress();
				// Update map pins
				if (address != null) {
					// Any exception from the workbench lookup or the map call is swallowed by the
					// empty handleException, so a failure never reaches the combo.
					SafeRunner.run(new ISafeRunnable() {

						public void run() throws Exception {
							final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
									.getActivePage();
							// findView only returns a view that is already open; if none is,
							// nothing happens.
							final IViewPart view = activePage.findView(ExpeditMapView.ID);
							if (view != null) {
								((ExpeditMapView) view).showMap(address);
							}
						}

						public void handleException(Throwable exception) {
							// do nothing
						}
					});
				}
			}
		});

		m_countryField.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// Ignores selection events until initialize has marked the country field as
				// displayed.
				if (!isCountriesFieldDisplayed()) {
					return;
				}
				// Caller listeners are detached so that any modify events raised by removeAll, add
				// and select during the rebuild don't reach them. They are reattached at the end,
				// while the map listener stays attached throughout.
				for (ModifyListener listener : m_modifyListeners) {
					m_addressFieldWithProposals.removeModifyListener(listener);
				}
				m_addressFieldWithProposals.removeAll();
				m_addressFieldWithProposals.add(Messages.Common_PostalCode_Undefined);
				ECountryCode countryCode = (ECountryCode) ((IStructuredSelection) m_countryField.getSelection())
						.getFirstElement();
				final List<DropBoxMachine> dropBoxMachines = DropBoxMachine.getDropBoxMachines(countryCode);
				if (dropBoxMachines != null) {
					for (DropBoxMachine machine : dropBoxMachines) {
						m_addressFieldWithProposals.add(machine.getDisplayFormat());
					}
				}
				// Resets to the undefined entry, so a previous machine from another country never
				// stays selected.
				m_addressFieldWithProposals.select(0);
				for (ModifyListener listener : m_modifyListeners) {
					m_addressFieldWithProposals.addModifyListener(listener);
				}
			}
		});

	}

	/**
	 * Initializes Country selection field. Must be called after form is created and before editing or displaying of any
	 * address.
	 * 
	 * @param countries
	 *            - list of countries which participates in address codes.
	 */
	public void initialize(Country[] countries) {
		// Detached so that setInput and setSelection below don't notify caller listeners;
		// reattached at the end.
		for (ModifyListener lst : m_modifyListeners) {
			m_countryField.getCombo().removeModifyListener(lst);
		}
		// A null or empty array hides the country field, leaving the composite in default-country
		// mode.
		if (countries == null || countries.length == 0) {
			m_countryField.setInput(new ECountryCode[0]);
			setCountriesFieldDisplayed(false);
		} else {
			ECountryCode defaultCountry = null;
			final List<ECountryCode> codes = new ArrayList<ECountryCode>();
			for (Country country : countries) {
				// Only defined codes that also appear among the drop box active countries are
				// offered. If several countries are flagged default, the last one wins.
				ECountryCode code = ECountryCode.getValueOfSafely(country.getCode());
				if (!ECountryCode._UNDEFINED.equals(code)
						&& DropBoxMachine.getActiveCountries().contains(code)) {
					codes.add(code);
					if (country.getDefault()) {
						defaultCountry = code;
					}
				}
			}

			// Countries are sorted by display name, ignoring case.
			Collections.sort(codes, new Comparator<ECountryCode>() {

				public int compare(ECountryCode o1, ECountryCode o2) {
					return o1.getCountryName().compareToIgnoreCase(o2.getCountryName());
				}
			});
			m_countryField.setInput(codes.toArray(new ECountryCode[codes.size()]));

			// Must come before setSelection: the selection listener returns early while the flag
			// is false, and the address list would then not be rebuilt for the default country.
			setCountriesFieldDisplayed(true);
			if (defaultCountry != null) {
				m_countryField.setSelection(new StructuredSelection(defaultCountry));
			}
		}

		((GridData) m_countryComposite.getLayoutData()).exclude = !isCountriesFieldDisplayed();
		// Excluding the composite from layout, together with hiding it, keeps it from leaving an
		// empty row.
		m_countryComposite.setVisible(isCountriesFieldDisplayed());

		for (ModifyListener lst : m_modifyListeners) {
			m_countryField.getCombo().addModifyListener(lst);
		}
	}

	/**
	 * Sets information. If given information doesn't match it will display information as undefined
	 * 
	 * @param dropBoxCode
	 * @param countryCode
	 */
	public void setValues(String dropBoxCode, ECountryCode countryCode) {
		// A null, _UNDEFINED or default country selects the configured default. The selection
		// change fires the country listener, which refills the address list before the text is set
		// below.
		if (isCountriesFieldDisplayed()) {
			if (countryCode == null
					|| countryCode == ECountryCode._UNDEFINED
					|| countryCode == AppConfiguration.getInstance().getDefaultCountryCode()) {
				m_countryField.setSelection(new StructuredSelection(AppConfiguration.getInstance()
						.getDefaultCountryCode()), true);
			} else {
				m_countryField.setSelection(new StructuredSelection(countryCode), true);
			}
		}
		// The lookup uses the countryCode as passed, not the one just selected in the combo.
		final DropBoxMachine machine = getDropBoxMachine(dropBoxCode, countryCode);
		if (machine != null) {
			m_addressFieldWithProposals.setText(machine.getDisplayFormat());
		} else {
			// An unknown code or country shows the undefined text; clear relies on this.
			m_addressFieldWithProposals.setText(Messages.Common_PostalCode_Undefined);
		}
	}

	/**
	 * Gets country which is selected in composite. This call makes sense only if {@link #isCountriesFieldDisplayed()}
	 * returns true
	 * 
	 * @return
	 */
	public ECountryCode getCountrySelection() {
		// Null whenever the country field is hidden, and also when nothing is selected.
		if (isCountriesFieldDisplayed()) {
			return (ECountryCode) ((IStructuredSelection) m_countryField.getSelection()).getFirstElement();
		}
		return null;
	}

	/**
	 * Gets address selected in composite. If no country is displayed then a default country is used
	 * 
	 * @return {@link DropBoxMachine} address and country selected in composite or null if address fields values are
	 *         undefined.
	 */
	public DropBoxMachine getAddress() {
		ECountryCode countryCode;
		if (isCountriesFieldDisplayed()) {
			countryCode = (ECountryCode) ((IStructuredSelection) m_countryField.getSelection()).getFirstElement();
		} else {
			countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
		}
		// Index 0 is the undefined entry. Typed text that matches no item gives -1, which falls
		// through to the text match below.
		final int index = m_addressFieldWithProposals.getSelectionIndex();
		if (index == 0) {
			return null;
		}
		// Compares display text case-insensitively with the machines of the chosen country; the
		// first match is returned.
		final String text = m_addressFieldWithProposals.getText();
		final List<DropBoxMachine> boxMachines = DropBoxMachine.getDropBoxMachines(countryCode);
		if (boxMachines != null) {
			for (DropBoxMachine dbm : boxMachines) {
				if (dbm.getDisplayFormat().equalsIgnoreCase(text)) {
					return dbm;
				}
			}
		}
		return null;
	}

	/**
	 * Finds dropbox machine for the given parameters. If such does not exists then return null
	 * 
	 * @param dropBoxCode
	 * @param countryCode
	 * @return
	 */
	public DropBoxMachine getDropBoxMachine(String dropBoxCode, ECountryCode countryCode) {
		// Codes are compared case-insensitively, and the first match wins. A null dropBoxCode
		// never matches, because equalsIgnoreCase returns false for null.
		final List<DropBoxMachine> boxMachines = DropBoxMachine.getDropBoxMachines(countryCode);
		if (boxMachines != null) {
			for (DropBoxMachine dbm : boxMachines) {
				if (dbm.getCode().equalsIgnoreCase(dropBoxCode)) {
					return dbm;
				}
			}
		}
		return null;
	}

	/**
	 * Creates a label
	 * 
	 * @param toolkit
	 * @param parent
	 * @param label
	 * @param fieldsRequired
	 */
	private final void createLabel(final FormToolkitHelper toolkit, final Composite parent, final String label,
			boolean fieldsRequired) {
		final Label lbl = toolkit.createLabel(parent, label);
		// Required fields are marked by a bold label.
		if (fieldsRequired) {
			GUIUtils.setFontBold(lbl);
		}
	}

	public void clear() {
		// Selects the default country and puts the address back to undefined.
		setValues("", AppConfiguration.getInstance().getDefaultCountryCode());
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the two combos are toggled; the composite itself keeps its enabled state.
		m_addressFieldWithProposals.setEnabled(enabled);
		if (m_countryField != null) {
			m_countryField.getCombo().setEnabled(enabled);
		}
	}

	public void setEditable(boolean editable) {
		setEnabled(editable);
		// Also disables the composite itself, unlike setEnabled.
		super.setEnabled(editable);
	}

	/**
	 * Only initialize changes this flag.
	 */
	private void setCountriesFieldDisplayed(boolean isDisplayed) {
		this.m_countriesFieldDisplayed = isDisplayed;
	}

	/**
	 * @return true if {@link AddressDropBoxComposite} is configured for edit/display of multiple countries
	 */
	public boolean isCountriesFieldDisplayed() {
		return m_countriesFieldDisplayed;
	}

}
