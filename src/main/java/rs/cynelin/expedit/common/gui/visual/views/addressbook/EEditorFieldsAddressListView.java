/*
 * Defines the fields of the address list editor as enum constants, each carrying a fixed label and
 * maximum length, and resolves whether a field is required or visible through a static table keyed
 * first by country code and then by field. isRequired and isVisible read the default country code
 * from the AppConfiguration singleton on every call, so they follow whatever country is configured
 * at that moment rather than a cached one. The table is filled once in the static initializer,
 * which runs after the constants are initialized, and is only read afterwards.
 */
package rs.cynelin.expedit.common.gui.visual.views.addressbook;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.EEditorField;
import rs.cynelin.expedit.common.gui.visual.widgets.EEditorFieldProps;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Every constant must have an entry in each country map of M_PROPERTIES; a constant added here
 * without matching put calls makes isRequired and isVisible throw NullPointerException, because
 * the inner get returns null and isRequired() or isVisible() is then called on it.
 */
public enum EEditorFieldsAddressListView implements EEditorField {
	CUSTOMER_NAME(Messages._F_RECIPIENT_NAME, 35),
	/**
	 * The PIB limit is taken from GUIUtils once, when the enum class initializes, so later changes
	 * to what getPIBMaxLength returns do not reach this constant.
	 */
	CUSTOMER_PIB(Messages._F_VAT, GUIUtils.getPIBMaxLength()),
	CUSTOMER_COMPANY_NUMBER(Messages.EColumnLabelsAddress_0, 35),
	CONTACT_NAME(Messages._F_CONTACT_PERSON, 35),
	CARGONET_ID(Messages._CARGONET_ID, 35),
	RECEIVER_SERVICES(Messages._SVCGROUPTITLE_TYPE_OF_RECIPIENT, 30),
	ADDRESS(Messages._F_RECIPIENT_ADDRESS, 70),
	PHONE_NR(Messages._F_PHONE_NUMBER, 30),
	/**
	 * Reuses the first phone label with " 2" appended, so the two phone fields differ only by that
	 * suffix; EMAIL2 below is built the same way.
	 */
	PHONE_NR2(Messages._F_PHONE_NUMBER + " 2", 30),
	GSM_TEL(Messages._F_CELL_PHONE_NUMBER, 35),
	EMAIL(Messages._F_EMAIL_ADDRESS, 70),
	EMAIL2(Messages._F_EMAIL_ADDRESS + " 2", 70),
	/**
	 * The label is the message text followed by a question mark, e.g. a message "X" yields "X?".
	 * This constant and INFO are the only ones passing 0 as maximum length.
	 */
	COD_ONLY(String.format("%s?", Messages._LBL_COD_ONLY), 0),
	FAX_NR(Messages._F_FAX_NUMBER, 30),
	BANK_ACCOUNT_ID(Messages._F_BANK_ACCOUNT_NUMBER, 22),
	INFO(Messages.AddressEditorView_InterneInformacije, 0);
	
	/**
	 * Label text fixed at construction; getLabelText returns it unchanged.
	 */
	private final String m_lbl;
	/**
	 * Per-field length limit returned by getMaxLenth; it is independent of the country props
	 * table.
	 */
	private final int m_maxLength;
	
	/**
	 * Only the constants above call this constructor, and it stores both values as given.
	 */
	private EEditorFieldsAddressListView(String lbl, int maxLength) {
		m_lbl = lbl;
		m_maxLength = maxLength;
	}
	
	/**
	 * Returns the label stored by the constructor; it does not depend on the configured country.
	 */
	@Override
	public String getLabelText() {
		return m_lbl;
	}
	
	/**
	 * Looks up the current default country in M_PROPERTIES, then this constant's props, and
	 * delegates to their isRequired(). The country must be one of the six keys put in the static
	 * initializer; any other code, or null, makes the outer get return null and the call fails
	 * with NullPointerException.
	 */
	@Override
	public boolean isRequired() {
		ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
		return M_PROPERTIES.get(countryCode).get(this).isRequired();
	}
	
	/**
	 * All fields report panel 0, independent of country or props.
	 */
	@Override
	public int getPanelOrdinalNr() {
		return 0;
	}
	
	/**
	 * Returns the length given in the constructor, for example 70 for ADDRESS and 22 for
	 * BANK_ACCOUNT_ID.
	 */
	@Override
	public int getMaxLenth() {
		return m_maxLength;
	}
	
	/**
	 * Visibility is derived in two steps, so a required field is shown even if its props would
	 * report it as not visible.
	 */
	public boolean isVisible() {
		// Checking isRequired first reads the configuration and table once; a non-required field
		// then reads both again below, so the country is looked up twice per call.
		if(isRequired()) {
			return true;
		}
		// Same lookup as isRequired; reached only when the field is not required.
		ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
		return M_PROPERTIES.get(countryCode).get(this).isVisible();
	}
	
	/**
	 * Outer key is the country code, inner key is the field; each inner map holds one
	 * EEditorFieldProps per constant. It is declared after the methods but assigned in the static
	 * block, and since the enum constants are initialized before this block runs, the put calls
	 * below see fully built constants.
	 */
	private static final Map<ECountryCode, Map<EEditorFieldsAddressListView, EEditorFieldProps>> M_PROPERTIES;
	static {
		// Plain HashMaps are used and filled once here; nothing in the enum changes them
		// afterwards.
		M_PROPERTIES = new HashMap<>();
		
		// The six inner maps are created before any put below, because each put fetches its inner
		// map with get and would fail on a missing country.
		M_PROPERTIES.put(ECountryCode._UNDEFINED, new HashMap<EEditorFieldsAddressListView, EEditorFieldProps>());
		M_PROPERTIES.put(ECountryCode.SERBIA, new HashMap<EEditorFieldsAddressListView, EEditorFieldProps>());
		M_PROPERTIES.put(ECountryCode.MONTENEGRO, new HashMap<EEditorFieldsAddressListView, EEditorFieldProps>());
		M_PROPERTIES.put(ECountryCode.BOSNIA, new HashMap<EEditorFieldsAddressListView, EEditorFieldProps>());
		M_PROPERTIES.put(ECountryCode.SLOVAKIA, new HashMap<EEditorFieldsAddressListView, EEditorFieldProps>());
		M_PROPERTIES.put(ECountryCode.HUNGARY, new HashMap<EEditorFieldsAddressListView, EEditorFieldProps>());
		
		/*
		 *  default
		 */
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(CUSTOMER_NAME, 					new EEditorFieldProps(false, false, 1));
		// Every _UNDEFINED entry, like the one above, passes the same arguments (false, false, 1),
		// so all fields get identical props for that code.
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(CUSTOMER_PIB, 					new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(CUSTOMER_COMPANY_NUMBER, 			new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(CONTACT_NAME, 					new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(CARGONET_ID, 						new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(RECEIVER_SERVICES, 				new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(ADDRESS, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(PHONE_NR, 						new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(PHONE_NR2, 						new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(FAX_NR, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(GSM_TEL, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EMAIL, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EMAIL2, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(COD_ONLY, 						new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(BANK_ACCOUNT_ID, 					new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode._UNDEFINED).put(INFO, 							new EEditorFieldProps(false, false, 1));
		
		/*
		 * Serbia
		 */
		M_PROPERTIES.get(ECountryCode.SERBIA).put(CUSTOMER_NAME, 						new EEditorFieldProps(true, true, 1));
		// Serbia, Montenegro and Hungary have identical tables: in all three, CUSTOMER_NAME and
		// ADDRESS use (true, true, 1), CARGONET_ID, RECEIVER_SERVICES, PHONE_NR2, EMAIL2 and
		// COD_ONLY use (false, false, 1), and the rest use (false, true, 1).
		M_PROPERTIES.get(ECountryCode.SERBIA).put(CUSTOMER_PIB, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(CUSTOMER_COMPANY_NUMBER, 				new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(CONTACT_NAME, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(CARGONET_ID, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(RECEIVER_SERVICES, 					new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(ADDRESS, 								new EEditorFieldProps(true, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(PHONE_NR, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(PHONE_NR2, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(FAX_NR, 								new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(GSM_TEL, 								new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EMAIL, 								new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EMAIL2, 								new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(COD_ONLY, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(BANK_ACCOUNT_ID, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(INFO, 								new EEditorFieldProps(false, true, 1));
		
		/*
		 * Montenegro
		 */
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(CUSTOMER_NAME, 					new EEditorFieldProps(true, true, 1));
		// Same arguments as the Serbia block, entry for entry.
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(CUSTOMER_PIB, 					new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(CUSTOMER_COMPANY_NUMBER, 			new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(CONTACT_NAME, 					new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(CARGONET_ID, 						new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(RECEIVER_SERVICES, 				new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(ADDRESS, 							new EEditorFieldProps(true, true, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(PHONE_NR, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(PHONE_NR2, 						new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(FAX_NR, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(GSM_TEL, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EMAIL, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EMAIL2, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(COD_ONLY, 						new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(BANK_ACCOUNT_ID, 					new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(INFO, 							new EEditorFieldProps(false, true, 1));
		
		/*
		 * Bosnia
		 */
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(CUSTOMER_NAME, 						new EEditorFieldProps(true, true, 1));
		// Bosnia differs from Serbia in two entries only: RECEIVER_SERVICES and PHONE_NR both use
		// (true, true, 1).
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(CUSTOMER_PIB, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(CUSTOMER_COMPANY_NUMBER, 				new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(CONTACT_NAME, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(CARGONET_ID, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(RECEIVER_SERVICES, 					new EEditorFieldProps(true, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(ADDRESS, 								new EEditorFieldProps(true, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(PHONE_NR, 							new EEditorFieldProps(true, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(PHONE_NR2, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(FAX_NR, 								new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(GSM_TEL, 								new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EMAIL, 								new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(EMAIL2, 								new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(COD_ONLY, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(BANK_ACCOUNT_ID, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.BOSNIA).put(INFO, 								new EEditorFieldProps(false, true, 1));

			
		/*
		 *  Slovakia target
		 */
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(CUSTOMER_NAME,						new EEditorFieldProps(true, true, 1));
		// Compared with Serbia, CUSTOMER_PIB, CUSTOMER_COMPANY_NUMBER, FAX_NR and BANK_ACCOUNT_ID
		// become (false, false, 1), while CARGONET_ID, PHONE_NR2, EMAIL2 and COD_ONLY become
		// (false, true, 1); the other entries match.
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(CUSTOMER_PIB, 						new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(CUSTOMER_COMPANY_NUMBER, 			new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(CONTACT_NAME, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(CARGONET_ID, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(RECEIVER_SERVICES, 					new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(ADDRESS, 							new EEditorFieldProps(true, true, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(PHONE_NR, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(PHONE_NR2, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(FAX_NR, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(GSM_TEL, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EMAIL, 								new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EMAIL2, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(COD_ONLY, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(BANK_ACCOUNT_ID, 					new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(INFO, 								new EEditorFieldProps(false, true, 1));

		
		/*
		 *  Hungary target
		 */
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(CUSTOMER_NAME,						new EEditorFieldProps(true, true, 1));
		// Matches the Serbia block entry for entry.
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(CUSTOMER_PIB, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(CUSTOMER_COMPANY_NUMBER, 			new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(CONTACT_NAME, 						new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(CARGONET_ID, 						new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(RECEIVER_SERVICES, 					new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(ADDRESS, 							new EEditorFieldProps(true, true, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(PHONE_NR, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(PHONE_NR2, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(FAX_NR, 								new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(GSM_TEL, 							new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EMAIL, 								new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(EMAIL2, 								new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(COD_ONLY, 							new EEditorFieldProps(false, false, 1));
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(BANK_ACCOUNT_ID, 					new EEditorFieldProps(false, true, 1));
		// Across every country block of this table, no entry has true as its first argument with
		// false as its second, and every third argument is 1.
		M_PROPERTIES.get(ECountryCode.HUNGARY).put(INFO, 								new EEditorFieldProps(false, true, 1));
	}
}
