package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.AbstractRecordType;
import e10.impl.AbstractRecordTypeImpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;

/**
 * One row of imported data: the text value of each connected field, with its error state. It is a record type so that
 * the import editor can list it like records; it is never stored, and its UID is kept here rather than in XML.
 */
public abstract class AbstractImportDataEntry extends AbstractRecordTypeImpl implements IImportDataEntry {

	private final Map<EImportConnectingField, String> m_fieldsMap = new LinkedHashMap<EImportConnectingField, String>();
	private final Map<EImportConnectingField, EDataErrorState> m_fieldStates = new HashMap<EImportConnectingField, EDataErrorState>();
	private final Map<EImportConnectingField, String> m_originalDisplayTexts = new HashMap<EImportConnectingField, String>();
	private int m_ordinalNr;
	private int m_uid;

	public AbstractImportDataEntry() {
		super(AbstractRecordType.type);
	}

	public Map<EImportConnectingField, String> getFieldsMap() {
		return m_fieldsMap;
	}

	@Override
	public void setFieldValue(final EImportConnectingField field, final String value) {
		m_fieldsMap.put(field, value == null ? "" : value); //$NON-NLS-1$
	}

	/** @return the trimmed value, cut to the field's maximum length */
	public String getStrValue(final EImportConnectingField field) {
		return getStrValue(field, true);
	}

	/**
	 * @param trimToMaxLength whether to cut the value to the field's maximum length (if it has one)
	 */
	public String getStrValue(final EImportConnectingField field, final boolean trimToMaxLength) {
		final String value = m_fieldsMap.get(field);
		final String text = value == null ? "" : value.trim(); //$NON-NLS-1$
		final int maxLength = field.getMaxLength();
		return trimToMaxLength && maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength).trim() : text;
	}

	/** @return the whole number of the value, 0 when it is none */
	public int getIntValue(final EImportConnectingField field) {
		final double value = getDoubleValue(field);
		return Double.isNaN(value) ? 0 : (int) Math.round(value);
	}

	/** @return the number of the value (decimal comma or point), NaN when it is none */
	public double getDoubleValue(final EImportConnectingField field) {
		final String text = getStrValue(field, false).replace(" ", "").replace(',', '.'); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			return text.isEmpty() ? Double.NaN : Double.parseDouble(text);
		} catch (final NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** @return the postal code as written, without the decimals a spreadsheet adds; empty for none ("0") */
	public String getPostalCodeStringValue(final EImportConnectingField field) {
		final String text = getStrValue(field, false).replaceFirst("^(\\d+)[.,]0+$", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
		return text.matches("0*") ? "" : text; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public EDataErrorState getFieldState(final EImportConnectingField field) {
		final EDataErrorState state = m_fieldStates.get(field);
		return state == null ? EDataErrorState.NO_ERROR : state;
	}

	/**
	 * @param keepAutofixed whether a field fixed automatically keeps that mark when it is found free of errors
	 */
	public void setFieldState(final EImportConnectingField field, final EDataErrorState state, final boolean keepAutofixed) {
		if (keepAutofixed && state == EDataErrorState.NO_ERROR && getFieldState(field) == EDataErrorState.AUTOFIXED) {
			return;
		}
		m_fieldStates.put(field, state == null ? EDataErrorState.NO_ERROR : state);
		if (state != EDataErrorState.AUTOFIXED) {
			m_originalDisplayTexts.remove(field);
		}
	}

	/** Keeps the text the field showed before it was fixed automatically. */
	public void setOriginalDisplayText(final EImportConnectingField field, final String text) {
		m_originalDisplayTexts.put(field, text);
	}

	/** @return the formatted value; a field fixed automatically also shows the text it had before */
	@Override
	public String getDisplayFormattedField(final EImportConnectingField field) {
		final String formatted = getFormattedField(field);
		final String original = m_originalDisplayTexts.get(field);
		return original == null || original.equals(formatted) ? formatted : String.format("%s (%s: %s)", formatted, Messages.ImportData_AutofixDisplayFormat, original); //$NON-NLS-1$
	}

	@Override
	public void setOrdinalNr(final int ordinalNr) {
		m_ordinalNr = ordinalNr;
	}

	@Override
	public int getOrdinalNr() {
		return m_ordinalNr;
	}

	@Override
	public int getUID() {
		return m_uid;
	}

	@Override
	public void setUID(final int uid) {
		m_uid = uid;
	}

	@Override
	public boolean isSetUID() {
		return m_uid != 0;
	}

	@Override
	public void unsetUID() {
		m_uid = 0;
	}
}
