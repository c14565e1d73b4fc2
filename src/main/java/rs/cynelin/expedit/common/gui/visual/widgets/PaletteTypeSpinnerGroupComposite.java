/*
 * Shows a labelled integer spinner for each of three palette types (EURO, COMMON, THERMO) in a
 * two-column grid and reads and writes their values as a map keyed by palette type. The
 * constructor builds the label/spinner pairs in a fixed order and records each spinner in
 * m_controlsMap. Every later method walks that map, so only those three types are ever read or
 * written. The same modify listeners are attached to every spinner, so a change in any one of them
 * reaches the caller.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.datamodel.types.EPaletteType;

public class PaletteTypeSpinnerGroupComposite extends Composite
{
	/**
	 * Holds exactly one spinner per palette type created in the constructor; HashMap order is
	 * unspecified, so screen order comes from the list below, not from this map.
	 */
	private Map<EPaletteType, SpinnerIntWrapper> m_controlsMap = new HashMap<EPaletteType, SpinnerIntWrapper>();

	public PaletteTypeSpinnerGroupComposite(Composite parent, ModifyListener dirtyTextListener)
	{
		// Wraps the single listener in a one-element fixed-size list so both constructors share
		// one build path.
		this(parent, Arrays.asList(new ModifyListener[] { dirtyTextListener }));
	}

	public PaletteTypeSpinnerGroupComposite(Composite parent, List<ModifyListener> modifyListeners)
	{
		super(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 2;
		setLayout(gridLayout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		

		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		
		SpinnerIntWrapper spinner;
		// This list fixes the on-screen order: label then spinner, row by row, because the grid
		// has two columns.
		List<EPaletteType> palleteTypes = new ArrayList<EPaletteType>();
		palleteTypes.add(EPaletteType.EURO);
		palleteTypes.add(EPaletteType.COMMON);
		palleteTypes.add(EPaletteType.THERMO);
		
		for (EPaletteType palleteType : palleteTypes)
		{
			toolkit.createLabel(this, palleteType.getLabel());
			
			// Every spinner gets the same listener list and the arguments 0 and 999.
			spinner = new SpinnerIntWrapper(this, 0, 999, modifyListeners, null, "");
			m_controlsMap.put(palleteType, spinner);
		}
	}

	/**
	 * Adds a listener after construction to the raw Spinner inside each wrapper, on top of the
	 * listeners given to the constructor.
	 */
	public void addModifyListener(ModifyListener listener)
	{
		for (EPaletteType key : m_controlsMap.keySet())
			m_controlsMap.get(key).getSpinner().addModifyListener(listener);
	}
	
	public void clear()
	{
		for (EPaletteType key : m_controlsMap.keySet())
			m_controlsMap.get(key).clear();		
	}

	/**
	 * Types absent from valuesMap, or mapped to null, keep their current spinner value rather than
	 * being reset; call clear() first for a full reload.
	 */
	public void setValues(Map<EPaletteType, Integer> valuesMap)
	{
		Integer value;
		for (EPaletteType key : m_controlsMap.keySet())
		{
			value = valuesMap.get(key);
			if (value != null)
				m_controlsMap.get(key).setValue(value);
		}
	}

	/**
	 * Finds the spinner by identity comparison of the enum key; a type not in the map, or null,
	 * changes nothing.
	 */
	public void setValue(EPaletteType palleteType, int value)
	{
		for (EPaletteType key : m_controlsMap.keySet())
		{
			if (key == palleteType)
				m_controlsMap.get(key).setValue(value);
		}
	}
	
	/**
	 * Returns a new map on each call, so the caller can change it without affecting the spinners.
	 */
	public Map<EPaletteType, Integer> getValues()
	{
		Map<EPaletteType, Integer> map = new HashMap<EPaletteType, Integer>();
		for (EPaletteType key : m_controlsMap.keySet())
			map.put(key, m_controlsMap.get(key).getValue());
		return map;
	}
	
	/**
	 * Sums all spinner values, e.g. EURO 3, COMMON 5, THERMO 0 gives 8.
	 */
	public int getTotal()
	{
		int total = 0;
		for (EPaletteType key : m_controlsMap.keySet())
			total += m_controlsMap.get(key).getValue();
		return total;
	}
}
