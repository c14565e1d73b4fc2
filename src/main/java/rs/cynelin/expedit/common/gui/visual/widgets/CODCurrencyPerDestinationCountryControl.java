package rs.cynelin.expedit.common.gui.visual.widgets;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECurrencyCode;

/**
 * Displays control for setting Cash On Delivery values per destination country.
 * Countries for which values are displayed are defined by {@link CODCurrencyPerDestinationCountryControl#m_countryCodes} field.
 * <p>
 * Default selected COD value is defined by {@link CODCurrencyPerDestinationCountryControl#m_defaultCODOption} field.
 * <p>
 * User can change values by setting radio buttons for disired COD value.
 * <p>
 * {@link SelectionListener} can be added to handle situations where is necessary to react on values change.
 * 
 * @see ECashOnDeliveryCurrency
 * @see ECountryCode
 */
public class CODCurrencyPerDestinationCountryControl extends Composite {
	
	//
	// Local fields
	//
	
	private final List<ECountryCode> m_countryCodes;
	private final ECashOnDeliveryCurrency m_defaultCODOption;
	/**
	 * LinkedHashMap keeps the constructor's country order, so getDataStringFromControl always
	 * writes entries in the same order as the countries passed in.
	 */
	private final Map<ECountryCode, Pair<Button, Button>> m_buttonsMap = new LinkedHashMap<ECountryCode, Pair<Button, Button>>();
	
	
	//
	// Methods
	//
	
	public CODCurrencyPerDestinationCountryControl(Composite parent, List<ECountryCode> countryCodes, ECashOnDeliveryCurrency defaultCODOption, SelectionListener[] selectionListeners) {
		super(parent, SWT.NONE);
		
		m_countryCodes = countryCodes;
		m_defaultCODOption = defaultCODOption;
		
		// Set layout
		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.horizontalSpacing = 15;
		layout.verticalSpacing = 2;
		setLayout(layout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
		
		// Create COD components for each destination country
		for (ECountryCode code : getCountryCodes()) {
			// Every country starts on the default option. Only EUR selects the euro button; any
			// other default selects the destination-country button.
			boolean defaultIsEUR = getDefaultCODOption() == ECashOnDeliveryCurrency.EUR;
			Label label = toolkit.createLabel(this, code.getCountryName());
			Composite composite = toolkit.createComposite(this, SWT.NONE, 2, 0, 0, 10, 1, false, false);
			Button btnEur = toolkit.createRadioButton(composite, String.format("%s: %s", Messages._LBL_EURO, ECurrencyCode.EUR.getLabel()), false, defaultIsEUR);
			Button btnNational = toolkit.createRadioButton(composite, String.format("%s: %s", Messages._LBL_DESTINATION_COUNTRY, code.getCurrency().getLabel()), false, !defaultIsEUR);
			
			// Disable values for countries whose currency is EUR
			if (code.getCurrency() == ECurrencyCode.EUR) {
				label.setEnabled(false);
				btnEur.setEnabled(false);
				btnNational.setEnabled(false);
			} else {
				if (selectionListeners != null && selectionListeners.length > 0) {
					for (SelectionListener listener : selectionListeners) {
						btnEur.addSelectionListener(listener);
						btnNational.addSelectionListener(listener);
					}
				}
			}
			
			// Disabled countries are stored too, so the data string always holds one entry per
			// country.
			getButtonsMap().put(code, new MutablePair<Button, Button>(btnEur, btnNational));
		}
	}
	
	public List<ECountryCode> getCountryCodes() {
		return m_countryCodes;
	}
	
	/**
	 * Loads COD values for each country into control.
	 * 
	 * @param codDataString
	 *                    data string in next format: [COUNTRY_CODE_IN_ABBREVIATED_FORM]:[COD_CURRENCY_IDENTIFIER];[IF_SET_AND_REPEATED]
	 * 
	 * @see ECountryCode#getCountryCodeAbbrev()
	 * @see ECashOnDeliveryCurrency#getNumericValue()
	 */
	public void loadDataToControl(String codDataString) {
		// A null or blank string resets every editable country to the default option. Otherwise
		// only the countries listed in the string change, and the rest keep their current
		// selection.
		if (codDataString != null && codDataString.trim().length() != 0) {
			// Load COD values for destination countries
			List<String> list = StringUtils.splitAsList(codDataString, ";", true, true);
			for (String pair : list) {
				String[] strings = StringUtils.split(pair, ":", true, true);
				// An entry without exactly two parts around ':' is skipped silently. So is an
				// entry whose country has no buttons here or whose buttons are disabled.
				if (strings.length == 2) {
					ECountryCode code = ECountryCode.getCountryByAbbrevCode(strings[0]);
					Pair<Button, Button> buttonsPair = getButtonsMap().get(code);
					if (buttonsPair != null && buttonsPair.getLeft().isEnabled() && buttonsPair.getRight().isEnabled()) {
						// A non-numeric identifier or a failed lookup is logged and only that
						// entry is skipped. Any currency other than EUR selects the
						// destination-country button.
						try {
							int numericValue = Integer.parseInt(strings[1]);
							ECashOnDeliveryCurrency currency = ECashOnDeliveryCurrency.getValueByNumericCode(numericValue);
							boolean isEUR = currency == ECashOnDeliveryCurrency.EUR;
							buttonsPair.getLeft().setSelection(isEUR);
							buttonsPair.getRight().setSelection(!isEUR);
						} catch(Exception e) {
							AppUtils.getLogger().logError(e.getMessage(), true);
						}
					}
				}
			}
		} else {
			// Set default values for all destination countries
			for (ECountryCode code : getButtonsMap().keySet()) {
				Pair<Button, Button> pair = getButtonsMap().get(code);
				if (pair.getLeft().isEnabled() && pair.getRight().isEnabled()) {
					boolean defaultIsEUR = getDefaultCODOption() == ECashOnDeliveryCurrency.EUR;
					pair.getLeft().setSelection(defaultIsEUR);
					pair.getRight().setSelection(!defaultIsEUR);
				}
			}
		}
	}
	
	/**
	 * Reads set COD values for each country from control in next format:
	 * <p>
	 * [COUNTRY_CODE_IN_ABBREVIATED_FORM]:[COD_CURRENCY_IDENTIFIER];[IF_SET_AND_REPEATED]
	 * 
	 * @see ECountryCode#getCountryCodeAbbrev()
	 * @see ECashOnDeliveryCurrency#getNumericValue()
	 */
	public String getDataStringFromControl() {
		StringBuffer sb = new StringBuffer();
		
		for (ECountryCode code : getButtonsMap().keySet()) {
			Pair<Button, Button> pair = getButtonsMap().get(code);
			// Only two outcomes exist: the left button selected means EUR, and anything else means
			// DESTINATION_COUNTRY.
			ECashOnDeliveryCurrency currency = pair.getLeft().getSelection() ? ECashOnDeliveryCurrency.EUR : ECashOnDeliveryCurrency.DESTINATION_COUNTRY;
			sb.append(code.getCountryCodeAbbrev()).append(':').append(currency.getNumericValue()).append(';');
		}
		
		// Drops the trailing ';', so two countries give "A:x;B:y". With no countries the result is
		// an empty string, which loadDataToControl treats as "use defaults".
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		
		return sb.toString();
	}
	
	/**
	 * Default selected COD option from control.
	 * 
	 * @see ECashOnDeliveryCurrency
	 */
	public ECashOnDeliveryCurrency getDefaultCODOption() {
		return m_defaultCODOption;
	}
	
	
	//
	// Getters, setters
	//
	
	private Map<ECountryCode, Pair<Button, Button>> getButtonsMap() {
		return m_buttonsMap;
	}
}
