/*
 * Combo that keeps its own list for each of five listener types and ignores a second add of a
 * listener already in that list, so the listener is registered with the widget once. Removal takes
 * the listener out of both its list and the widget. checkSubclass is overridden so the class can
 * be created at all.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ExpeditCombo extends Combo
{
	/**
	 * These lists are used only to spot duplicate adds; the widget keeps its own registrations.
	 */
	final List<ModifyListener> m_modifyListeners = new ArrayList<ModifyListener>();
	final List<SelectionListener> m_selectionListeners = new ArrayList<SelectionListener>();
	final List<FocusListener> m_focusListeners = new ArrayList<FocusListener>();
	final List<KeyListener> m_keyListeners = new ArrayList<KeyListener>();
	final List<MouseListener> m_mouseListeners = new ArrayList<MouseListener>();

	public ExpeditCombo(Composite parent, int style)
	{
		super(parent, style);
	}

	/**
	 * Overriden method to avoid SWTException for not-subclassed from Combo
	 */
	@Override
	protected void checkSubclass()
	{
	}

	@Override
	public void addModifyListener(ModifyListener listener)
	{
		// contains uses the listener's equals, so an equal but separate listener instance is also
		// ignored.
		if (m_modifyListeners.contains(listener))
		{
			return;
		}
		m_modifyListeners.add(listener);
		super.addModifyListener(listener);
	}

	@Override
	public void removeModifyListener(ModifyListener listener)
	{
		// The remove is forwarded to the widget whether or not the listener was tracked.
		m_modifyListeners.remove(listener);
		super.removeModifyListener(listener);
	}

	@Override
	public void addSelectionListener(SelectionListener listener)
	{
		if (m_selectionListeners.contains(listener))
		{
			return;
		}
		m_selectionListeners.add(listener);
		super.addSelectionListener(listener);
	}

	@Override
	public void removeSelectionListener(SelectionListener listener)
	{
		m_selectionListeners.remove(listener);
		super.removeSelectionListener(listener);
	}

	@Override
	public void addFocusListener(FocusListener listener)
	{
		if (m_focusListeners.contains(listener))
		{
			return;
		}
		m_focusListeners.add(listener);
		super.addFocusListener(listener);
	}

	@Override
	public void removeFocusListener(FocusListener listener)
	{
		m_focusListeners.remove(listener);
		super.removeFocusListener(listener);
	}

	@Override
	public void addKeyListener(KeyListener listener)
	{
		if (m_keyListeners.contains(listener))
		{
			return;
		}
		m_keyListeners.add(listener);
		super.addKeyListener(listener);
	}

	@Override
	public void removeKeyListener(KeyListener listener)
	{
		m_keyListeners.remove(listener);
		super.removeKeyListener(listener);
	}

	@Override
	public void addMouseListener(MouseListener listener)
	{
		if (m_mouseListeners.contains(listener))
		{
			return;
		}
		m_mouseListeners.add(listener);
		super.addMouseListener(listener);
	}

	@Override
	public void removeMouseListener(MouseListener listener)
	{
		m_mouseListeners.remove(listener);
		super.removeMouseListener(listener);
	}
}
