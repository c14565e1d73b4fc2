/*
 * Mouse listener for CCombo widgets that opens the drop-down list on mouse release. When it is
 * built with a code array, it first replaces the combo's items with those codes and starts the key
 * listener's search on the combo.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo.CComboPLZKeyListener;

@Deprecated
public class CComboMouseListener implements MouseListener {

	private final String[] m_plzCodes;
	
	public CComboMouseListener(String[] plzCodes) {
		m_plzCodes = plzCodes;
	}
	
	public CComboMouseListener() {
		m_plzCodes = null;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent mouseevent) {
	}

	@Override
	public void mouseDown(MouseEvent mouseevent) {
	}

	@Override
	public void mouseUp(MouseEvent mouseevent) {
		// The cast assumes the listener is registered only on CCombo widgets.
		CCombo combo = (CCombo)mouseevent.widget;
		if (m_plzCodes != null) {
			combo.setItems(m_plzCodes);
			CComboPLZKeyListener.initSearch(combo);
		}
		combo.setListVisible(true);
	}

}
