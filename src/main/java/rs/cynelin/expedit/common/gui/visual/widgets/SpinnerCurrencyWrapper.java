package rs.cynelin.expedit.common.gui.visual.widgets;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolTip;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.CurrencySet;
import rs.cynelin.expedit.common.gui.types.CurrencySetLabelProvider;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECurrencyCode;

/**
 * The Class SpinnerCurrencyWrapper.
 */
public class SpinnerCurrencyWrapper extends Composite {

	/** lokalna valuta */
	private static final ECurrencyCode LOCAL_CURRENCY = AppConfiguration.getInstance().getDefaultCountryCode().getCurrency(); 
	
	/** m_spinner value. */
	private final Spinner m_spinnerValue;

	/** m_combo viewer valuta. */
	private final ComboViewer m_comboViewerValuta;
	
	/** m_label currency */
	private final Label m_labelValuta;
	
	/** min vrijednost */
	private int m_minValue = 0;
	/** max vrijednost */
	private int m_maxValue = Integer.MAX_VALUE;
	
	/** tool tip error message */
	private final ToolTip m_toolTip;
	
	/** use "toolTip.setVisible(true)" */
	private final boolean m_useTooltips;
	
	/** warnings related to mandatsShipping */
	private final Map<EMandatsShipping, Pair<Integer, String>> m_warningLevels = new HashMap<>();
	
	/**
	 * Instantiates a new spinner currency wrapper.
	 *
	 * @param parent the parent
	 * @param dirtyTextListener listener added to the spinner and the currency combo (may be null)
	 * @param useTooltips true when validation messages should be shown in a tooltip
	 */
	public SpinnerCurrencyWrapper(Composite parent, ModifyListener dirtyTextListener, boolean useTooltips) {
		this (parent, null, dirtyTextListener, useTooltips);
	}

	/**
	 * Instantiates a new spinner currency wrapper (if currencySets==NULL only default currency will be added)
	 * @param parent the parent
	 * @param currencySets the currency sets
	 * @param dirtyTextListener listener added to the spinner and the currency combo (may be null)
	 * @param useTooltips true when validation messages should be shown in a tooltip
	 */
	public SpinnerCurrencyWrapper(Composite parent, List<CurrencySet> currencySets, ModifyListener dirtyTextListener, boolean useTooltips) {
		super(parent, SWT.NONE);
		
		m_useTooltips = useTooltips;
		
		final GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 1;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		FormToolkitHelper toolkit = new FormToolkitHelper(this.getDisplay());
		
		// The spinner holds amounts in hundredths: getValue divides its selection by 100 and
		// setValue multiplies by 100. In the subclass, getMaxValue is overridden but returns the
		// base maximum here, because the checkbox does not exist yet.
		m_spinnerValue = toolkit.createSpinner(this, true, getMinValue(), getMaxValue(), getMinValue(), 100, 2000, 2);
		m_spinnerValue.addModifyListener(m_valueModifyListener);
		m_spinnerValue.addKeyListener(m_keyListener);
		
		m_labelValuta = toolkit.createLabel(this, LOCAL_CURRENCY.getLabel());
		m_comboViewerValuta = new ComboViewer(this);
		m_comboViewerValuta.getControl().setLayoutData(new GridData());
		getComboViewerValuta().setContentProvider(new GenericContentProvider<CurrencySet>());
		getComboViewerValuta().setLabelProvider(new CurrencySetLabelProvider());
		
		// Sets the currency, the combo input and the min/max range before clear() resets the value
		// to the new minimum.
		switchCurrencies(null, currencySets);
		clear();
		
		if (dirtyTextListener != null) { 
			getSpinner().addModifyListener(dirtyTextListener);
			getComboViewerValuta().getCombo().addModifyListener(dirtyTextListener);
		}
		
		if (useTooltips()) {
			m_toolTip = new ToolTip(getShell(), SWT.BALLOON | SWT.ICON_WARNING);
			getToolTip().setText(Messages._WARNING);
		}
		else {
			m_toolTip = null;
		}
	}
	
	/** 
	 * podesi warning level na osnovu warning amount
	 * ili ukloni warning level ukoliko je warningAmount <= 0
	 */
	public void setWarningLevel(EMandatsShipping mandatsShipping, double warningAmount, String warningMessage) { 
		if(warningAmount > 0) { 
			// Stored in hundredths, the same unit as the spinner; for example 1500.25 is stored as
			// 150025.
			Pair<Integer, String> pair = new MutablePair<Integer, String>((int) Math.round(warningAmount * 100), warningMessage);
			m_warningLevels.put(mandatsShipping, pair);
		}
		else { 
			// A non-positive amount removes the warning for that shipping mode.
			m_warningLevels.remove(mandatsShipping);
		} 
	} 
	
	/**
	 * switch currencies if countryCode==NULL only default currency countryCode will be used 
	 *
	 * @param countryCode the country code
	 * @param currencySets the currency sets
	 */
	public void switchCurrencies(ECountryCode countryCode, List<CurrencySet> currencySets) {
		
		//
		// active currency sets
		//
		if (countryCode == null) { 
			m_activeCountryCode = AppConfiguration.getInstance().getDefaultCountryCode();
		}
		else { 
			m_activeCountryCode = countryCode;
		}
		
		List<CurrencySet> sets = new ArrayList<CurrencySet>();
		List<ECurrencyCode> codes = new ArrayList<ECurrencyCode>();
		if (currencySets != null) {
			for (CurrencySet set : currencySets) {
				final ECurrencyCode currency = set.getCurrencyCode();
				// Only the first set for each currency code is kept; later duplicates are dropped.
				if (codes.contains(currency))
					continue;
				codes.add(currency);
				sets.add(set);
			}
		}
		
		// Detached so that replacing the input does not recompute the range from a stale
		// selection.
		getComboViewerValuta().removePostSelectionChangedListener(m_valutaPostSelectionChangedListener);
		
		StructuredSelection selection = null;
		if (sets.size() == 0) { // default
			List<CurrencySet> list = new ArrayList<CurrencySet>();
			// With no sets, one default set from 0 to Double.MAX_VALUE is used. The selection
			// listener caps that maximum at Integer.MAX_VALUE hundredths.
			list.add(new CurrencySet(0, Double.MAX_VALUE, AppConfiguration.getInstance().getDefaultCountryCode().getCurrency()));
			getComboViewerValuta().setInput(list);

			selection = new StructuredSelection(list.get(0));
			getLabelValuta().setText(list.get(0).getCurrencyCode().getLabel());
			getLabelValuta().pack();
			m_currencyCode = list.get(0).getCurrencyCode();
		}
		else {
			getComboViewerValuta().setInput(sets);
			
			selection = new StructuredSelection(sets.get(0));
			getLabelValuta().setText(sets.get(0).getCurrencyCode().getLabel());
			getLabelValuta().pack();
			m_currencyCode = sets.get(0).getCurrencyCode();
		}
		
		// Re-attached before setSelection so that selecting the first set applies its min/max
		// range and re-validates the current value.
		getComboViewerValuta().addPostSelectionChangedListener(m_valutaPostSelectionChangedListener);
		getComboViewerValuta().setSelection(selection);
		
		// A single currency is shown as a plain label; the combo is shown only when there are two
		// or more currencies to choose from.
		m_currencySelectable = sets.size() > 1;
		GUIUtils.setControlVisible(getLabelValuta(), !m_currencySelectable);
		GUIUtils.setControlVisible(getComboViewerValuta().getControl(), m_currencySelectable);
		
		layout();
	}
	
	/**
	 * Check value.
	 */
	private void checkValue() {
		// Text that cannot be parsed yields NaN.
		final double value = CommonUtils.parseDoubleSafely(this.getSpinner().getText(), 0, Double.NaN);
		if (Double.isNaN(value)) { // ako je uneseni iznos string, npr. onda je value == Double.NaN
			// The listener is detached while resetting, so setSelection does not re-enter
			// checkValue.
			getSpinner().removeModifyListener(m_valueModifyListener);
			getSpinner().setSelection(this.getMinValue());
			getSpinner().addModifyListener(m_valueModifyListener);

			if (useTooltips()) {
				GC gc = new GC(this.getSpinner());
				Point pt = gc.textExtent(this.getSpinner().getText());
				gc.dispose();
				
				Toolkit.getDefaultToolkit().beep();
				getToolTip().setMessage(String.format(Messages._LBL_INVALID_VALUE, this.getSpinner().getText()));
				getToolTip().setLocation(this.getSpinner().toDisplay(pt.x, pt.y + 3));
				getToolTip().setVisible(true);
			}
			return;
		}

		Pair<String, ELogEntryType> errorMessage = checkValueWithCustomErrorMessage(value);
		if (errorMessage != null) { 
			// Errors clamp the value to the nearer bound. Warnings leave the typed value in place
			// and only show the message.
			if(errorMessage.getRight() != ELogEntryType.WARNING) { // error, internal etc. 
				getSpinner().removeModifyListener(m_valueModifyListener);
				getSpinner().setSelection(value < getMinValue() / 100. ? this.getMinValue() : this.getMaxValue());
				getSpinner().addModifyListener(m_valueModifyListener); 
			}
			
			// No tooltip or beep during shutdown.
			if (useTooltips() && !SessionDataProvider.isShutdownInProgress()) { 
				GC gc = new GC(this.getSpinner());
				Point pt = gc.textExtent(this.getSpinner().getText());
				gc.dispose();
				
				getToolTip().setMessage(errorMessage.getLeft());
				getToolTip().setLocation(this.getSpinner().toDisplay(pt.x, pt.y + 3)); 
				getToolTip().setVisible(true);
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	
	/** za overrideovanje U podklasama */
	protected Pair<String, ELogEntryType> checkValueWithCustomErrorMessage(double newValue) {
		// Bounds are stored in hundredths; for example a min of 500 means 5.00.
		final double minValue = getMinValue() / 100.;
		if (newValue < minValue) {
			final String message = String.format(Messages._LBL_INVALID_VALUE, String.format("%.2f", newValue));
			return new MutablePair<String, ELogEntryType>(message, ELogEntryType.ERROR);
		}
		final double maxValue = getMaxValue() / 100.;
		if (newValue > maxValue) {
			// After switchCurrencies the combo always has a selection, so the first element is a
			// CurrencySet.
			CurrencySet set = (CurrencySet) ((IStructuredSelection) getComboViewerValuta().getSelection()).getFirstElement();
			ECurrencyCode currency = set.getCurrencyCode();

			final String message;
			// The country name is prefixed only when the active country differs from the
			// configured default.
			if (m_activeCountryCode != AppConfiguration.getInstance().getDefaultCountryCode()) {
				message = String.format("%s: %s %.2f %s (%s)", 
						m_activeCountryCode.getCountryName(), Messages._LBL_MAX_ALLOWED_VALUE_IS,
						getMaxValue() / 100., 
						currency.getLabel(), currency.name());
			}
			else {
				message = String.format("%s %.2f %s (%s)", Messages._LBL_MAX_ALLOWED_VALUE_IS, getMaxValue() / 100., 
						currency.getLabel(), currency.name());
			}
			return new MutablePair<String, ELogEntryType>(message, ELogEntryType.ERROR);
		}
		
		// Warnings apply only to a logged-in user. The level is chosen by that user's
		// abroad-shipping flag: NATIONAL_INTERNATIONAL if set, otherwise NATIONAL.
		if (SessionDataProvider.getInstance().isUserLoggedIn()) {
			boolean abroadShipping = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getAbroadShippingAllowed();
			Pair<Integer, String> pair = m_warningLevels.get(abroadShipping ? EMandatsShipping.NATIONAL_INTERNATIONAL : EMandatsShipping.NATIONAL); 
			if (pair != null) { 
				int warningValue = pair.getLeft();
				String warningMessage = pair.getRight();
				if (warningValue > 0 && warningMessage != null) { 
					double warnValue = warningValue / 100.;
					if (newValue > warnValue) { 
						return new MutablePair<String, ELogEntryType>(warningMessage, ELogEntryType.WARNING);
					}
				}
			} 
		}
		return null;
	} 
	
	/** m_value modify listener. */
	private final ModifyListener m_valueModifyListener = new ModifyListener() {
		@Override
		public void modifyText(final ModifyEvent e) {
			checkValue();
		}
	};
	
	/** Keyboard keys filtering */
	private final KeyListener m_keyListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			// Keystrokes are swallowed while the warning tooltip is showing. The useTooltips check
			// comes first because the tooltip is null when tooltips are off.
			if (useTooltips() && getToolTip().isVisible())
				e.doit = false;
		}
	};
	
	/**
	 * Gets the tool tip.
	 *
	 * @return the tool tip
	 */
	private ToolTip getToolTip() {
		return m_toolTip;
	}
	
	/**
	 * Should we use tooltips.
	 *
	 * @return true, if tooltips are used
	 */
	private boolean useTooltips() { return m_useTooltips; }

	/**
	 * Gets the spinner.
	 *
	 * @return the spinner
	 */
	private Spinner getSpinner() {
		return m_spinnerValue;
	}

	/**
	 * Gets the combo viewer valuta.
	 *
	 * @return the combo viewer valuta
	 */
	private ComboViewer getComboViewerValuta() {
		return m_comboViewerValuta;
	}
	
	/** naziv valute */
	private Label getLabelValuta() { return m_labelValuta; }

	/** min iznos */
	private int getMinValue() {
		return m_minValue;
	}
	
	/**
	 * Ignored unless greater than the current minimum. The next currency selection overwrites it.
	 * The checkbox subclass overrides getMaxValue, so there it has no effect.
	 */
	public void setCustomMaxValue(int maxValue) {
		if(maxValue > getMinValue()) {
			m_maxValue = maxValue;
		}
	}
	
	/** max iznos */
	protected int getMaxValue() {
		return m_maxValue;
	}

	/**
	 * Sets the value.
	 *
	 * @param amount the new value
	 * @param currencyCode the currency code - if not equal to null new value is set for currencyCode
	 */
	public void setValue(double amount, ECurrencyCode currencyCode) {
		if ((currencyCode != null)) {
			// Stored even when the currency is not selectable. If the code is not in the combo
			// input, the combo selection is left unchanged.
			m_currencyCode = currencyCode;
			if(m_currencySelectable) { 
				@SuppressWarnings("unchecked")
				List<CurrencySet> sets = (List<CurrencySet>) getComboViewerValuta().getInput();
				for (CurrencySet set : sets) {
					if (set.getCurrencyCode() == currencyCode) {
						// Selecting the set fires the post-selection listener, which updates
						// min/max before the amount is clamped below.
						getComboViewerValuta().setSelection(new StructuredSelection(set), true);
						break;
					}
				}
			}
		}
		
		// Converted to hundredths and clamped to the current range; for example 19.99 becomes
		// 1999.
		final int value = (int) Math.round(amount * 100);
		if (value < getMinValue())
			getSpinner().setSelection(getMinValue());
		else if (value > getMaxValue())
			getSpinner().setSelection(getMaxValue());
		else
			getSpinner().setSelection(value);
	}
	
	/** true kada je ponudjeno vise valuta za izbor */
	private boolean m_currencySelectable = false; 
	/** valuta koja se koristi kada m_currencySelectable nije true */
	private ECurrencyCode m_currencyCode = LOCAL_CURRENCY;
	/** aktivna zemlja */
	private ECountryCode m_activeCountryCode = AppConfiguration.getInstance().getDefaultCountryCode();
	
	/**
	 * Gets the currency code.
	 * 
	 * @return the selected currency code, or the current currency code when the currency is not selectable
	 */
	public ECurrencyCode getCurrencyCode() {
		ECurrencyCode currencyCode = null;
		// When selectable, the combo selection is authoritative; otherwise m_currencyCode is
		// returned.
		if(m_currencySelectable) {
			CurrencySet set = (CurrencySet) ((IStructuredSelection) getComboViewerValuta().getSelection()).getFirstElement();
			currencyCode = set.getCurrencyCode();
		}
		else { 
			currencyCode = m_currencyCode; 
		}
		return currencyCode;
	}
	
	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public double getValue() {
		return getSpinner().getSelection() / 100.;
	}
	
	/**
	 * Clear. 
	 * postavlja minimalni iznos i prvu valutu
	 */
	public void clear() {
		this.getSpinner().setSelection(this.getMinValue());
		// Resets to the current minimum and selects the first currency in the combo.
		this.getComboViewerValuta().getCombo().select(0);
	}
	
	/** m_valuta post selection changed listener. */
	final ISelectionChangedListener m_valutaPostSelectionChangedListener = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(final SelectionChangedEvent event) {
			final CurrencySet set = (CurrencySet) ((IStructuredSelection) getComboViewerValuta().getSelection()).getFirstElement();
			
			// min and max range
			final long lmin = Math.round(set.getMinValue() * 100);
			// Rounded to hundredths as long to avoid int overflow. For example, a set of 5 to 1000
			// gives 500 to 100000. Double.MAX_VALUE * 100 is infinite and rounds to
			// Long.MAX_VALUE.
			final long lmax = Math.round(set.getMaxValue() * 100);
			
			long lmin2 = lmin;
			long lmax2 = lmax;
			// A reversed set is swapped rather than rejected.
			if (lmin2 > lmax2) {
				final long tmp = lmax2;
				lmax2 = lmin2;
				lmin2 = tmp;
			}
			
			// Bounds are clamped to 0..Integer.MAX_VALUE so the int casts below cannot overflow or
			// go negative.
			if (lmin2 < 0) lmin2 = 0;
			if (lmax2 < 0) lmax2 = 0;

			if (lmin2 > Integer.MAX_VALUE) lmin2 = Integer.MAX_VALUE;
			if (lmax2 > Integer.MAX_VALUE) lmax2 = Integer.MAX_VALUE;
			
			m_minValue = (int)lmin2;
			m_maxValue = (int)lmax2;
			
			// Re-validates the current value against the new range.
			checkValue();
		}
	};
}
