/*
 * Lists the editable retoure recipient fields with their localized labels and maximum text
 * lengths, and decides for each field whether it is required and visible. Requiredness and
 * visibility come from a static table keyed by the application's default country code.
 * getPropsObject looks up that country's entry on every call and falls back to a default with both
 * flags false when the country or the field is absent. isVisible is derived from isRequired, so a
 * required field is always shown.
 */
package rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EEditorField;
import rs.cynelin.expedit.common.gui.visual.widgets.EEditorFieldProps;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/***
 * Editor fields for the "retoure recipients" view + requiredness for different countries
 *
 */
public enum EEditorFieldsRetoureRecipientListView implements EEditorField {
	
	NAME(Messages._F_RECIPIENT_NAME, 35),
	CONTACT_NAME(Messages._F_CONTACT_PERSON , 35),
	ADDRESS(Messages._F_RECIPIENT_ADDRESS, 70),
	PHONE_NR(Messages._F_PHONE_NUMBER, 30),
	GSM_TEL(Messages._F_CELL_PHONE_NUMBER, 35),
	EMAIL(Messages._F_EMAIL_ADDRESS, 70);
	
	private final String m_lbl;	
	private final int m_maxLength;	
	
	private EEditorFieldsRetoureRecipientListView(String lbl, int maxLength) {
		this.m_lbl = lbl;		
		this.m_maxLength = maxLength;
	}
	
	/**
	 * Only Serbia has entries here, and among them only NAME and ADDRESS differ from the rest in
	 * their first flag. Any other default country gets the shared default for every field, so no
	 * field is required or visible.
	 */
	private final static Map<ECountryCode, Map<EEditorFieldsRetoureRecipientListView, EEditorFieldProps>> M_PROPERTIES;
	static {
		M_PROPERTIES = new HashMap<>();
		
		//SERBIA		
		M_PROPERTIES.put(ECountryCode.SERBIA, new HashMap<>());
		M_PROPERTIES.get(ECountryCode.SERBIA).put(NAME, new EEditorFieldProps(true, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(CONTACT_NAME, new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(ADDRESS, new EEditorFieldProps(true, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(PHONE_NR, new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(GSM_TEL, new EEditorFieldProps(false, true, 1));
		M_PROPERTIES.get(ECountryCode.SERBIA).put(EMAIL, new EEditorFieldProps(false, true, 1));
	}	
	
	/**
	 * A new props object is built on each call, so callers never share or mutate a common default
	 * instance.
	 */
	private static EEditorFieldProps DEFAULT() {
		return new EEditorFieldProps(false, false, 1);
	} 
	
	private EEditorFieldProps getPropsObject() {
		ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
		Map<EEditorFieldsRetoureRecipientListView, EEditorFieldProps> map = M_PROPERTIES.get(countryCode);
		
		if (map == null) {
			return DEFAULT();
		}
		
		EEditorFieldProps props = map.get(this);
		
		return props != null ? props : DEFAULT();
	}
	
	@Override
	public String getLabelText() {		
		return m_lbl;
	}
	
	@Override
	public boolean isRequired() {		
		return getPropsObject().isRequired();
	}
	
	/**
	 * All fields sit on the same panel, index 0.
	 */
	@Override
	public int getPanelOrdinalNr() {		
		return 0;
	}
	
	@Override
	public int getMaxLenth() {		
		return m_maxLength;
	}
	
	/**
	 * A required field is shown even if its props mark it invisible.
	 */
	public boolean isVisible() {
		if (isRequired()) {
			return true;
		}
		return getPropsObject().isVisible(); 
	}
}
