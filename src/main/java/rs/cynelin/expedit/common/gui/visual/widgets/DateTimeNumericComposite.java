package rs.cynelin.expedit.common.gui.visual.widgets;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;

/**
 * Displays control with collection of spinners for choosing numeric value for date and time.
 * <p>
 * Control is consisted of group with multiple spinners for date and time:
 * <ul>
 *   <li>Day</li>
 *   <li>Month</li>
 *   <li>Year</li>
 *   <li>Hour</li>
 *   <li>Minute</li>
 * </ul>
 * Associated labels also is displayed to separate spinners ("." and ":").
 * <p>
 * Initially the next working day at 8:00 is set.
 * 
 * @see Spinner
 */
public class DateTimeNumericComposite extends Composite {
	
	//
	// Local fields
	//
	
	private Spinner m_day;
	private Spinner m_month;
	private Spinner m_year;
	private Spinner m_hour;
	private Spinner m_minute;
	
	private final List<ModifyListener> m_modifyListeners = new ArrayList<ModifyListener>();
	
	
	//
	// Methods
	//
	
	/**
	 * Constructs {@link DateTimeNumericComposite} with single listener.
	 * 
	 * @param parent
	 *            parent composite.
	 * @param modifyListener
	 *            listener for handling same functionalities for all spinners.
	 */
	public DateTimeNumericComposite(Composite parent, ModifyListener modifyListener, boolean fieldRequired) {
		this(parent, Arrays.asList(new ModifyListener[]{modifyListener}), fieldRequired);
	}
	
	/**
	 * Constructs {@link DateTimeNumericComposite} with multiple listeners for every spinner.
	 * 
	 * @param parent
	 *            parent composite.
	 * @param modifyListeners
	 *            list of listeners to handle same functionalities for all spinners.
	 *            List can be null.
	 */
	public DateTimeNumericComposite(Composite parent, List<ModifyListener> modifyListeners, boolean fieldRequired) {
		super(parent, SWT.NONE);
		
		if (modifyListeners != null) {
			m_modifyListeners.addAll(modifyListeners);
		}
		
		// Set layout
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 2;
		layout.verticalSpacing = 2;
		setLayout(layout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		// Create initial data for spinners
		Calendar nextDay = SQLUtils.createNextWorkingDayCalendar(false, 8, 0);
		
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		
		createLabel(toolkit, this, "Datum/vreme", fieldRequired);
		Composite dateComposite = toolkit.createComponentHolderComposite(this, SWT.NONE, 5, false, 1, false);
		Composite timeComposite = toolkit.createComponentHolderComposite(this, SWT.NONE, 3, false, 1, false);
		
		// Create Spinner for Day
		m_day = toolkit.createSpinner(dateComposite, true, 1, 31, 1, 1, 5, 0);
		toolkit.createLabel(dateComposite, ".");
		
		// Create Spinner for Month
		m_month = toolkit.createSpinner(dateComposite, true, 1, 12, 1, 1, 3, 0);
		toolkit.createLabel(dateComposite, ".");
		
		// Create Spinner for Year
		m_year = toolkit.createSpinner(dateComposite, true, nextDay.get(Calendar.YEAR), nextDay.get(Calendar.YEAR) + 1, nextDay.get(Calendar.YEAR), 1, 1, 0);
		
		// Create Spinner for Hours
		m_hour = toolkit.createSpinner(timeComposite, true, 8, 20, 8, 1, 2, 0);
		toolkit.createLabel(timeComposite, ":");
		
		// Create Spinner for Minutes
		m_minute = toolkit.createSpinner(timeComposite, true, 0, 45, 0, 15, 15, 0);
		
		setValue(nextDay);
		addModifyListeners();
	}
	
	/**
	 * Sets certain {@link Calendar} object to spinners.
	 * 
	 * @param calendar
	 *            {@link Calendar} object to set to spinners.
	 */
	public void setValue(Calendar calendar) {
		if (calendar != null) {
			removeModifyListeners();
			m_day.setSelection(calendar.get(Calendar.DAY_OF_MONTH));
			m_month.setSelection(calendar.get(Calendar.MONTH) + 1);
			m_year.setSelection(calendar.get(Calendar.YEAR));
			m_hour.setSelection(calendar.get(Calendar.HOUR_OF_DAY));
			m_minute.setSelection(calendar.get(Calendar.MINUTE));
			addModifyListeners();			
		}
	}
	
	/**
	 * Gets {@link Calendar} object which is created with selections set by spinners.
	 * 
	 * @return {@link Calendar} containing date and time based on values set to spinners.
	 */
	public Calendar getValue() {
		Calendar calendar = SQLUtils.createNullCalendar();
		calendar.set(Calendar.YEAR, m_year.getSelection());
		calendar.set(Calendar.MONTH, m_month.getSelection() - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(m_day.getSelection(), YearMonth.of(m_year.getSelection(), m_month.getSelection()).lengthOfMonth()));
		calendar.set(Calendar.HOUR_OF_DAY, m_hour.getSelection());
		calendar.set(Calendar.MINUTE, m_minute.getSelection());
		return calendar;
	}
	
	
	//
	// Form methods
	//
	
	/**
	 * Adds listeners to the controls
	 */
	private void addModifyListeners() {
		removeModifyListeners();
		for (ModifyListener listener : m_modifyListeners) {
			m_day.addModifyListener(listener);
			m_month.addModifyListener(listener);
			m_year.addModifyListener(listener);
			m_hour.addModifyListener(listener);
			m_minute.addModifyListener(listener);
		}
	}
	
	/**
	 * Removes listeners from the controls
	 */
	private void removeModifyListeners() {
		for (ModifyListener listener : m_modifyListeners) {
			m_day.removeModifyListener(listener);
			m_month.removeModifyListener(listener);
			m_year.removeModifyListener(listener);
			m_hour.removeModifyListener(listener);
			m_minute.removeModifyListener(listener);
		}
	}
	
	/**
	 * Creates label
	 */
	private final void createLabel(FormToolkitHelper toolkit, Composite parent, String label, boolean fieldsRequired) {
		Label lbl = toolkit.createLabel(parent, label);
		if (fieldsRequired) {
			GUIUtils.setFontBold(lbl);
		}
	}	
}
