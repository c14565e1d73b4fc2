package rs.cynelin.expedit.common.gui.visual.views.importer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.datamodel.types.PostalCode;

/**
 * Abstract superclass for all import table viewers
 *
 */

public abstract class AbstractImportTableViewer extends TableViewer {

	/**
	 * The greedy prefix captures the last five-digit run, e.g. "12345678" gives "45678". Input
	 * with line breaks never matches.
	 */
	private static final Pattern PATTERN = Pattern.compile(".*([0-9]{5}).*");
	private final List<EImportConnectingField> m_fieldList = new ArrayList<EImportConnectingField>();
	private boolean m_errorsInData = false;
	
	public AbstractImportTableViewer(Composite parent, EImportConnectingField[] connectingFields, int style) {
		super(parent, style);
		// Keeps the order of the given array. A null array throws.
		for(EImportConnectingField field : connectingFields) {
			m_fieldList.add(field);
		}

	}

	@Override
	public void refresh() {
		// Commits the active edit before validating, so the error check sees it. Validation only
		// flags and does not fix, then the table repaints with the new state.
		applyEditorValue();
		checkForErrors(false);
		super.refresh();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ColumnViewer#applyEditorValue()
	 */
	@Override
	public void applyEditorValue() {
		// Without an open editor there is nothing to commit, so the superclass call is skipped.
		if(isCellEditorActive()) {
			super.applyEditorValue();
		}
	}

	/**
	 * Checks for errors in data in table and 
	 * if fix flag is set - fixes them
	 * 
	 * @return
	 */
	public abstract boolean checkForErrors(boolean fix);
	/**
	 * Validates value against connecting field type
	 * 
	 * IMPORTANT: Implement for all field types that viewer has
	 * 
	 * @param valueCandidate
	 * @param field
	 * @return
	 */
	protected abstract boolean isValueAcceptable(final IImportDataEntry valueCandidate, final EImportConnectingField field);
	protected PostalCode getPostalCodeSuggestion(String valueCandidate) {
		Matcher matcher = PATTERN.matcher(valueCandidate);
		// Returns null when no five-digit run exists.
		if (matcher.matches()) {
			return PostalCode.getPostalCodeObject(matcher.group(1));
		}
		return null;
	}
	public boolean hasErrorsInData() {
		return m_errorsInData;
	}
	public void setErrorsInData(boolean errorsInData) {
		this.m_errorsInData = errorsInData;
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List<EImportConnectingField> getFieldList() {
		return m_fieldList;
	}
}
