package rs.cynelin.expedit.common.gui.visual.widgets;

import java.util.List;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.CurrencySet;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.logger.ELogEntryType;

/**
 * The Class SpinnerCurrencyWrapperWithCheckBox.
 */
public class SpinnerCurrencyWrapperWithCheckBox extends SpinnerCurrencyWrapper {

	/** m_checkbox extra - activate 500 000 KM */
	private final Button m_extraButton;
	
	/**
	 * Instantiates a new spinner currency wrapper.
	 *
	 * @param parent the parent
	 * @param dirtyTextListener listener added to the spinner and the currency combo (may be null)
	 * @param useTooltips true when validation messages should be shown in a tooltip
	 */
	public SpinnerCurrencyWrapperWithCheckBox(Composite parent, ModifyListener dirtyTextListener, boolean useTooltips) {
		this(parent, null, dirtyTextListener, useTooltips);
	}
	
	/**
	 * Instantiates a new spinner currency wrapper.
	 *
	 * @param parent the parent
	 * @param currencySets the currency sets
	 * @param dirtyTextListener listener added to the spinner and the currency combo (may be null)
	 * @param useTooltips true when validation messages should be shown in a tooltip
	 */
	public SpinnerCurrencyWrapperWithCheckBox(Composite parent, List<CurrencySet> currencySets,
			ModifyListener dirtyTextListener, boolean useTooltips) {
		super(parent, currencySets, dirtyTextListener, useTooltips);
		
		FormToolkitHelper toolkit = new FormToolkitHelper(this.getDisplay());
		// Created after the super constructor has run, so m_extraButton is null for anything
		// triggered during that constructor.
		m_extraButton = toolkit.createButton(this, "Potvrda iznosa", SWT.CHECK);		
	}
	
	/** checkbox za potvrdu iznosa */
	public Button getExtraButton() { return m_extraButton; }
	
	/** podesi stanje checkboxa */
	public void setCheckboxState(boolean selected) { 
		m_extraButton.setSelection(selected);
	} 
	
	@Override
	protected int getMaxValue() {
		// called from the super constructor before the button exists
		if(m_extraButton == null) { 
			return super.getMaxValue();
		}
		
		// The limit is in KM, converted to hundredths: 2_000 becomes 200_000 and 500_000 becomes
		// 50_000_000, both within int range.
		final int maxValueInKM = m_extraButton.getSelection() ? 500_000 : 2_000;
		return maxValueInKM * 100;
	} 
	
	/** max iznos zavisi od stanja checkboxa */
	@Override
	protected Pair<String, ELogEntryType> checkValueWithCustomErrorMessage(double newValue) {
		// A null button means the super constructor is still running; the base checks apply until
		// then.
		if(m_extraButton == null) { 
			return super.checkValueWithCustomErrorMessage(newValue);
		}
		
		// This replaces the base checks entirely. Once the button exists, only the upper limit set
		// by the checkbox is reported; minimum and warning levels are not checked here.
		final double maxValue = m_extraButton.getSelection() ? 500_000. : 2_000.;
		if (newValue > maxValue) { 
			final String message;
			if (m_extraButton.getSelection()) { 
				message = String.format("%s %.2f KM", Messages._LBL_MAX_ALLOWED_VALUE_IS, maxValue);
			} 
			else {
				message = String.format("%s %.2f KM. Aktivirajte 'Potvrda iznosa' " 
						+ "za vrijednosti preko 2000 KM (dodatno se naplacuje).", Messages._LBL_MAX_ALLOWED_VALUE_IS, maxValue);
			}
			return new MutablePair<String, ELogEntryType>(message, ELogEntryType.ERROR);
		}
		return null;
	} 
}
