/*
 * Builds an SWT form section for entering a postal address: a street field (optionally split into
 * street and house number), an optional country combo, and two alternative postal-code inputs that
 * are shown one at a time. The local-country input is a combo filled with proposals from
 * PostalCode, and the input for other countries is a free-text postal code plus city pair.
 * initialize decides whether the country combo is shown, and the combo's selection listener then
 * swaps the two postal inputs. setValues fills the fields, and getAddress reads back whichever
 * input matches the current country. m_countriesFieldDisplayed is shared state that every one of
 * these paths checks first.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.listeners.NumbersOnlyVerifyListener;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.custom.AutocompletePostalCodeComponent;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.types.PostalCodeFormat;

public class AddressComposite extends Composite {

	private final Text m_addressField;
	private final Text m_addressHouseNumberField;
	/**
	 * Slot 0 holds the country label and combo, slot 1 the local postal-code combo, and slot 2 the
	 * remote postal-code and city texts; slots 1 and 2 are always toggled so exactly one of them
	 * is visible.
	 */
	private final Composite[] m_plzCityHolderComposite = new Composite[3];
	private final Text m_postalCodeFieldRemote;
	private final Text m_cityFieldRemote;
	private final Combo m_postalCodeFieldWithProposals;
	private final ComboViewer m_countryField;
	/**
	 * Starts false and is only changed through setCountriesFieldDisplayed, which initialize calls;
	 * while false, the country selection listener does nothing and setValues and getAddress use
	 * only the local postal combo.
	 */
	private boolean m_countriesFieldDisplayed = false;
	/**
	 * Keeps the constructor's listeners so initialize can detach them from the country combo while
	 * it repopulates it and reattach them afterwards.
	 */
	private final List<ModifyListener> m_modifyListeners = new ArrayList<ModifyListener>();
	/**
	 * Fixed at construction; when false, the house number text still exists but is hidden, and
	 * getAddress reports an empty house number.
	 */
	private final boolean m_separateHouseNumber;

	public AddressComposite(final Composite parent, final List<ModifyListener> modifyListeners, final boolean fieldsRequired) {
		this(parent, SWT.NONE, modifyListeners, false, false, fieldsRequired, false);
	}

	public AddressComposite(final Composite parent, final List<ModifyListener> modifyListeners, final boolean postalCodeFullWidth, final boolean fieldsRequired) {
		this(parent, SWT.NONE, modifyListeners, postalCodeFullWidth, false, fieldsRequired, false);
	}

	public AddressComposite(final Composite parent, final List<ModifyListener> modifyListeners, final boolean postalCodeFullWidth, final boolean fieldsRequired, final boolean separateHouseNumber) {
		this(parent, SWT.NONE, modifyListeners, postalCodeFullWidth, false, fieldsRequired, separateHouseNumber);
	}

	/**
	 * The other constructors delegate here with SWT.NONE and tinyAddressField false.
	 */
	public AddressComposite(final Composite parent, final int style, final List<ModifyListener> modifyListeners,
			final boolean postalCodeFullWidth, final boolean tinyAddressField, final boolean fieldsRequired, final boolean separateHouseNumber) {
		super(parent, style);

		m_separateHouseNumber = separateHouseNumber;

		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		setLayout(layout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		final FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());

		createLabel(toolkit, this, ADDRESS, fieldsRequired);

		// Only the single text-area layout in the else branch uses this height.
		final int addressFldHeight =  tinyAddressField ? 30 : 60;
		if(m_separateHouseNumber){
			Composite cc = toolkit.createComposite(this, SWT.NONE, 4, 0, 0, 6, 0, true, false, 1, 1, false);

			toolkit.createLabel(cc, "Ulica:");
			m_addressField = toolkit.createText(cc, true);
			toolkit.createLabel(cc, "Broj:");
			m_addressHouseNumberField = toolkit.createText(cc, false);
		}else{
			m_addressField = toolkit.createTextArea(this, true, addressFldHeight, 70, true);
			// Created even though it is hidden, so the final field is never null and setValues can
			// clear it unconditionally.
			m_addressHouseNumberField = toolkit.createText(this, false);
			GUIUtils.setControlVisible(m_addressHouseNumberField, false);
		}

		m_plzCityHolderComposite[0] = toolkit.createComposite(this, SWT.NONE, 1, 0, 0, 0, 1, true, false ); // Countries
		createLabel(toolkit, m_plzCityHolderComposite[0], COUNTRY, fieldsRequired); // _F_COUNTRY
		// The combo spans 2 columns unless the postal code is full width, matching the column
		// count of postalHolderComposite below.
		m_countryField = toolkit.createComboViewer(m_plzCityHolderComposite[0], true, postalCodeFullWidth ? 1 : 2);
		m_countryField.setContentProvider(ArrayContentProvider.getInstance());
		m_countryField.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				if (element instanceof ECountryCode) {
					final ECountryCode country = (ECountryCode) element;
					return String.format("%s  [ %s ]", country.getCountryName(), country.getCountryCodeAbbrev());
				}
				return super.getText(element);
			}
		});

		// With 2 columns, the empty label added further down fills the second cell so the postal
		// inputs keep half the width.
		final Composite postalHolderComposite = toolkit
				.createComponentHolderComposite(this, postalCodeFullWidth ? 1 : 2);

		final Composite postalHolderCompositeInner = toolkit.createComponentHolderComposite(postalHolderComposite, 1);
		m_plzCityHolderComposite[1] = toolkit.createComposite(postalHolderCompositeInner, SWT.NONE, 1, 0, 0, 0, 1, true, false ); // Local country, postal code chosen from proposals
		m_plzCityHolderComposite[2] = toolkit.createComposite(postalHolderCompositeInner, SWT.NONE, 2, 0, 0, 5, 1, true, false ); // For other countries

		createLabel(toolkit, m_plzCityHolderComposite[1], POSTAL_CODE_AND_CITY, fieldsRequired);
		m_postalCodeFieldWithProposals = toolkit.createCombo(m_plzCityHolderComposite[1], false, true);

		createLabel(toolkit, m_plzCityHolderComposite[2], Messages._F_POSTALCODE_ABBREV, fieldsRequired);
		createLabel(toolkit, m_plzCityHolderComposite[2], Messages._F_CITY, fieldsRequired);
		m_postalCodeFieldRemote = toolkit.createText(m_plzCityHolderComposite[2], false);
		// The remote postal code accepts at most 8 characters, whatever the country's format.
		m_postalCodeFieldRemote.setTextLimit(8);
		m_cityFieldRemote = toolkit.createText(m_plzCityHolderComposite[2], true);

		if (postalCodeFullWidth == false) {
			toolkit.createLabel(postalHolderComposite, "");
		}

		m_postalCodeFieldWithProposals.setItems(prepareProposals());
		m_postalCodeFieldWithProposals.setText(Messages.Common_PostalCode_Undefined);
		final String[] ignoredEntries = new String[] { Messages.Common_PostalCode_Undefined };
		// The placeholder entry is passed as ignored, so the autocomplete does not treat it as a
		// real postal code.
		new AutocompletePostalCodeComponent(m_postalCodeFieldWithProposals, ignoredEntries);

		// Runs with no countries so the widget starts with the country combo hidden and the local
		// postal combo shown, before any listeners are attached.
		initialize(null);

		if (modifyListeners != null && modifyListeners.size() > 0) {
			for (final ModifyListener listener : modifyListeners) {
				m_modifyListeners.add(listener);
				m_addressField.addModifyListener(listener);
				m_countryField.getCombo().addModifyListener(listener);
				m_postalCodeFieldWithProposals.addModifyListener(listener);
				m_postalCodeFieldRemote.addModifyListener(listener);
				m_cityFieldRemote.addModifyListener(listener);
			}
		}

		// Switch the postal code input between the local country and other countries
		m_countryField.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				// Before initialize has received countries this listener is inert, so calls to
				// setSelection during setup do not toggle the layout.
				if (isCountriesFieldDisplayed()) {
					AddressComposite.this.setRedraw(false);
					final ECountryCode country = (ECountryCode) ((IStructuredSelection) event.getSelection())
							.getFirstElement();
					final boolean isLocal = country != null
							&& country.equals(AppConfiguration.getInstance().getDefaultCountryCode());
					((GridData) m_plzCityHolderComposite[1].getLayoutData()).exclude = !isLocal;
					((GridData) m_plzCityHolderComposite[2].getLayoutData()).exclude = isLocal;
					m_plzCityHolderComposite[1].setVisible(isLocal);
					m_plzCityHolderComposite[2].setVisible(!isLocal);
					postalHolderCompositeInner.layout();
					m_postalCodeFieldRemote.setEnabled(country != null && country.countryHasPostalCodes());
					AddressComposite.this.setRedraw(true);

					// The numeric filter is stored under the "verifyListener" data key so the next
					// country change can find and remove it; without this, filters from earlier
					// selections would pile up.
					final VerifyListener verifyListener = (VerifyListener) m_postalCodeFieldRemote.getData("verifyListener");
					if (verifyListener != null) {
						m_postalCodeFieldRemote.removeVerifyListener(verifyListener);
					}
					m_postalCodeFieldRemote.setData("verifyListener", null);

					// With no country selected, the old filter is already gone and no format check
					// is possible, so nothing more is done.
					if (country == null) {
						return;
					}

					final PostalCodeFormat codeFormat = new PostalCodeFormat(country);
					// Text typed for the previous country is cleared if it does not fit the new
					// country's format.
					if (!codeFormat.isFormatCorrect(m_postalCodeFieldRemote.getText())) {
						m_postalCodeFieldRemote.setText("");
					}

					// A numbers-only filter is installed only for numeric formats; any other
					// format leaves the field unfiltered.
					if (codeFormat.isCodeNumeric()) {
						final VerifyListener numbersOnlyVerifyListener = new NumbersOnlyVerifyListener();
						m_postalCodeFieldRemote.addVerifyListener(numbersOnlyVerifyListener);
						m_postalCodeFieldRemote.setData("verifyListener", numbersOnlyVerifyListener);
					}
				}
			}
		});
	}

	/**
	 * Initialize this view with available countries. Passing no countries hides the Countries composite.
	 * @param m_countries
	 */
	public void initialize(final Country[] m_countries) {

		// Removing the listeners first keeps the setInput and setSelection calls below from being
		// reported to callers as user edits.
		for (final ModifyListener lst : m_modifyListeners) {
			m_countryField.getCombo().removeModifyListener(lst);
		}

		setRedraw(false);

		// A null or empty array hides the country combo and empties its input.
		if (m_countries == null || m_countries.length == 0) {
			m_countryField.setInput(new ECountryCode[0]);
			setCountriesFieldDisplayed(false);
		} else {

			ECountryCode defaultCountry = null;
			final List<ECountryCode> codes = new ArrayList<ECountryCode>();
			for (final Country country : m_countries) {
				// Codes that resolve to _UNDEFINED are skipped entirely, so they can neither be
				// listed nor become the default; if several countries are flagged default, the
				// last one wins.
				final ECountryCode code = ECountryCode.getValueOfSafely(country.getCode());
				if (!ECountryCode._UNDEFINED.equals(code)) {
					codes.add(code);
					if (country.getDefault()) {
						defaultCountry = code;
					}
				}
			}
			// Sorted by country name, ignoring case, so the combo order does not depend on the
			// order of the input array.
			Collections.sort(codes, new Comparator<ECountryCode>() {
				@Override
				public int compare(final ECountryCode o1, final ECountryCode o2) {
					return o1.getCountryName().compareToIgnoreCase(o2.getCountryName());
				}
			});
			m_countryField.setInput(codes.toArray(new ECountryCode[codes.size()]));

			// Selects the default country, or falls back to the first name alphabetically; the
			// selection stays empty only if every code was skipped.
			if (defaultCountry != null) {
				m_countryField.setSelection(new StructuredSelection(defaultCountry));
			} else if (codes.size() > 0) {
				m_countryField.setSelection(new StructuredSelection(codes.get(0)));
			}

			// If no default country was found, the remote postal field's enabled state is left as
			// it was.
			if (defaultCountry != null) {
				m_postalCodeFieldRemote.setEnabled(defaultCountry.countryHasPostalCodes());
			}

			setCountriesFieldDisplayed(true);
		}

		((GridData) m_plzCityHolderComposite[0].getLayoutData()).exclude = !isCountriesFieldDisplayed();
		m_plzCityHolderComposite[0].setVisible(isCountriesFieldDisplayed());

		final ECountryCode selectedCountry = (ECountryCode) ((IStructuredSelection) m_countryField.getSelection())
				.getFirstElement();
		// The visible postal input is recomputed here rather than left to the selection listener,
		// because on a first call the flag is still false when setSelection fires. Example:
		// countries RS and DE with DE selected and RS as the configured default gives showLocal
		// false, so slot 2 is shown.
		final boolean showLocal = !isCountriesFieldDisplayed() || (selectedCountry != null
				&& selectedCountry.equals(AppConfiguration.getInstance().getDefaultCountryCode()));
		((GridData) m_plzCityHolderComposite[1].getLayoutData()).exclude = !showLocal;
		((GridData) m_plzCityHolderComposite[2].getLayoutData()).exclude = showLocal;
		m_plzCityHolderComposite[1].setVisible(showLocal);
		m_plzCityHolderComposite[2].setVisible(!showLocal);

		// The parent is laid out because showing or hiding the country row changes this
		// composite's preferred height.
		getParent().layout();

		setRedraw(true);

		for (final ModifyListener lst : m_modifyListeners) {
			m_countryField.getCombo().addModifyListener(lst);
		}
	}

	/**
	 * The house number is always cleared. When the country combo is shown, a null, _UNDEFINED or
	 * default country is treated as local. setSelection with reveal true fires the selection
	 * listener, which switches the visible postal input before the fields below are filled.
	 */
	public void setValues(final String address, final String postalCode, final String city, final ECountryCode countryCode) {
		m_addressField.setText(address);
		m_addressHouseNumberField.setText("");

		if (isCountriesFieldDisplayed()) {

			final ECountryCode myCountryCode;
			final boolean isLocal;
			if (countryCode == null || countryCode == ECountryCode._UNDEFINED
					|| countryCode == AppConfiguration.getInstance().getDefaultCountryCode()) {
				myCountryCode = AppConfiguration.getInstance().getDefaultCountryCode();
				isLocal = true;
			} else {
				myCountryCode = countryCode;
				isLocal = false;
			}

			m_countryField.setSelection(new StructuredSelection(myCountryCode), true);

			if (isLocal) {
				// The postal code and city pair is matched against known codes; an unknown pair
				// shows the placeholder, and the remote fields are cleared so stale values from
				// another country do not remain.
				final PostalCode code = PostalCode.getPostalCode(postalCode, city);
				if (code != null) {
					m_postalCodeFieldWithProposals.setText(code.getPostalCodeCityFormatted());
				} else {
					m_postalCodeFieldWithProposals.setText(Messages.Common_PostalCode_Undefined);
				}
				m_postalCodeFieldRemote.setText("");
				m_cityFieldRemote.setText("");
			} else {
				m_postalCodeFieldRemote.setText(postalCode);
				m_cityFieldRemote.setText(city);
				m_postalCodeFieldWithProposals.setText(Messages.Common_PostalCode_Undefined);
			}
		} else {
			// Without the country combo, only the local proposal combo is filled, using the same
			// formatting as the proposals so the text matches an entry.
			final PostalCode code = PostalCode.getPostalCode(postalCode, city);
			if (code != null) {
				m_postalCodeFieldWithProposals.setText(PostalCode.getPostalCodeCityFormatted(code.getPostalCode(),
						code.getCity()));
			} else {
				m_postalCodeFieldWithProposals.setText(Messages.Common_PostalCode_Undefined);
			}
		}
	}

	/**
	 * Reads only the input that matches the selected country. Local combo text is parsed back into
	 * a PostalCode, and unrecognised text, including the placeholder, yields empty postal and city
	 * values. For other countries, a postal code is kept only if the country has postal codes and
	 * the text passes the format check. The formatted code is then passed in both the postal and
	 * the subarea positions.
	 */
	public Address getAddress() {
		final String streetAddress = m_addressField.getText().trim();
		final String houseNumber = m_separateHouseNumber ? m_addressHouseNumberField.getText().trim() : "";

		if (isCountriesFieldDisplayed()) {
			final ECountryCode countryCode = (ECountryCode) ((IStructuredSelection) m_countryField.getSelection())
					.getFirstElement();

			final boolean isLocal = countryCode != null
					&& countryCode.equals(AppConfiguration.getInstance().getDefaultCountryCode());
			if (isLocal) {
				final PostalCode code = PostalCode.getPostalCode(m_postalCodeFieldWithProposals.getText());

				if (code == null) {
					return new Address(streetAddress, houseNumber, "", "", "", AppConfiguration.getInstance()
							.getDefaultCountryCode());
				} else {
					return new Address(streetAddress, houseNumber, code.getPostalCode(),
							code.getSubareaCode(), code.getCity(), AppConfiguration.getInstance()
									.getDefaultCountryCode());
				}
			} else {
				final String postalCode = m_postalCodeFieldRemote.getText().trim();
				final String city = m_cityFieldRemote.getText().trim();

				// With no country selected, the city is still kept, but the postal code is dropped
				// and the country becomes _UNDEFINED.
				if (countryCode == null) {
					return new Address(streetAddress, houseNumber, "", "", city,
							ECountryCode._UNDEFINED);
				} else {
					if (!countryCode.countryHasPostalCodes()) {
						return new Address(streetAddress, houseNumber, "", "", city, countryCode);
					}

					final PostalCodeFormat codeFormat = new PostalCodeFormat(countryCode);
					if (codeFormat.isFormatCorrect(postalCode)) {
						final String code = codeFormat.format(postalCode);
						return new Address(streetAddress, houseNumber, code, code, city, countryCode);
					}

					return new Address(streetAddress, houseNumber, "", "", city, countryCode);
				}
			}
		} else {
			final PostalCode code = PostalCode.getPostalCode(m_postalCodeFieldWithProposals.getText());

			if (code == null) {
				return new Address(streetAddress, houseNumber, "", "", "", AppConfiguration.getInstance()
						.getDefaultCountryCode());
			} else {
				return new Address(streetAddress, houseNumber, code.getPostalCode(), code.getSubareaCode(),
						code.getCity(), AppConfiguration.getInstance().getDefaultCountryCode());
			}
		}
	}

	/**
	 * Required fields are signalled only by a bold label.
	 */
	private final void createLabel(final FormToolkitHelper toolkit, final Composite parent, final String label,
			final boolean fieldsRequired) {
		final Label lbl = toolkit.createLabel(parent, label);
		if (fieldsRequired) {
			GUIUtils.setFontBold(lbl);
		}
	}

	/**
	 * Proposals follow the order of PostalCode.getPostalCodes and use the same "code city"
	 * formatting that setValues writes, so programmatic text lines up with a list entry.
	 */
	private final String[] prepareProposals() {
		final List<PostalCode> postalCodes = PostalCode.getPostalCodes();
		final List<String> itemsList = new ArrayList<String>();
		for (final PostalCode pc : postalCodes) {
			final String formattedEntry = PostalCode.getPostalCodeCityFormatted(pc.getPostalCode(), pc.getCity());
			itemsList.add(formattedEntry);
		}
		return itemsList.toArray(new String[itemsList.size()]);
	}

	/**
	 * Resets through setValues with empty strings and the default country, so the local postal
	 * input is selected whenever the country combo is shown.
	 */
	public void clear() {
		setValues("", "", "", AppConfiguration.getInstance().getDefaultCountryCode());
	}

	/**
	 * Affects only the address text, the postal combo and the country combo, not the composite
	 * itself; setEditable also calls the superclass to cover that.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		m_addressField.setEnabled(enabled);
		m_postalCodeFieldWithProposals.setEnabled(enabled);
		if (m_countryField != null) {
			m_countryField.getCombo().setEnabled(enabled);
		}
	}

	public void setEditable(final boolean editable) {
		setEnabled(editable);
		super.setEnabled(editable);
	}

	/**
	 * Only stores the flag; visibility is applied by initialize, which calls this before updating
	 * the layout.
	 */
	public void setCountriesFieldDisplayed(final boolean isDisplayed) {
		m_countriesFieldDisplayed = isDisplayed;
	}

	public boolean isCountriesFieldDisplayed() {
		return m_countriesFieldDisplayed;
	}

	/**
	 * These label texts are read from Messages once, when the class is initialised.
	 */
	public static final String ADDRESS = Messages.AddressComposite_1;
	public static final String POSTAL_CODE_AND_CITY = Messages._F_POSTALCODE_AND_CITY;
	public static final String COUNTRY = Messages._F_COUNTRY;
}
