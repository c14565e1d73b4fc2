/*
 * Carries the options and listeners that customize one service's controls: a parent composite, a
 * flag to auto-activate the service and hide its activator check box, an optional label, and
 * listeners for the main selection. It also keeps listeners grouped by suboption label text or by
 * subcontrol field name. Callers fill it through the constructors and add methods and read the
 * listeners back as new arrays. Every add method ignores a listener already present in its list.
 */
package rs.cynelin.expedit.common.gui.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.listeners.CheckBoxTooltipSelectionListener;

public class ServiceCustomizationDescriptor {
    
    private Composite m_parentComposite = null;
    private boolean m_autoactivateServiceAndHideActivatorCheckBox = false;
    private String m_customLabel = null;
    private final List<SelectionListener> m_selectionListeners = new ArrayList<SelectionListener>();
    /**
     * Suboption selection listeners keyed by label text; a key gets its list on its first add and
     * is never removed.
     */
    private final Map<String, List<SelectionListener>> m_suboptionSelectionListeners = new HashMap<String, List<SelectionListener>>();
    /**
     * Subcontrol modify listeners keyed by field name, filled the same way as the suboption map.
     */
    private final Map<String, List<ModifyListener>> m_subcontrolModifyListeners = new HashMap<String, List<ModifyListener>>();

    public ServiceCustomizationDescriptor() {
        // Delegates with an empty list, giving no listeners, no parent, no label and
        // auto-activation off.
        this(null, false, null, new ArrayList<SelectionListener>());
    }

    public ServiceCustomizationDescriptor(SelectionListener selectionListener) {
        // The argument is typed SelectionListener, so this resolves to the single-listener
        // constructor; a null listener leaves the list empty.
        this(null, false, null, selectionListener);
    }

    public ServiceCustomizationDescriptor(Composite parentComposite, final boolean autoactivateServiceAndHideActivatorCheckBox, final String customLabel, final List<SelectionListener> selectionListeners) {
        this.setParentComposite(parentComposite);
        this.setAutoactivateServiceAndHideActivatorCheckBox(autoactivateServiceAndHideActivatorCheckBox);
        this.setCustomLabel(customLabel);
        // The given list is copied into this object's own list, so later changes to the caller's
        // list do not reach it, and null means no listeners. Duplicates inside the given list are
        // kept, unlike with addSelectionListener.
        if (selectionListeners != null) {
            m_selectionListeners.addAll(selectionListeners);
        }
    }

    public ServiceCustomizationDescriptor(Composite parentComposite, final boolean autoactivateServiceAndHideActivatorCheckBox, final String customLabel, final SelectionListener selectionListener) {
        this.setParentComposite(parentComposite);
        this.setAutoactivateServiceAndHideActivatorCheckBox(autoactivateServiceAndHideActivatorCheckBox);
        this.setCustomLabel(customLabel);
        if (selectionListener != null) {
            m_selectionListeners.add(selectionListener);
        }
    }

    public SelectionListener[] getSelectionListeners() {
        // Returns a new array on each call, so changing the array does not change the stored list.
        return m_selectionListeners.toArray(new SelectionListener[m_selectionListeners.size()]);
    }

    public SelectionListener[] getSuboptionSelectionListeners(final String labelText) {
        List<SelectionListener> list = m_suboptionSelectionListeners.get(labelText);
        // An unknown label gives an empty array, never null.
        return list == null ? new SelectionListener[0] : list.toArray(new SelectionListener[list.size()]);
    }

    public ModifyListener[] getSubcontrolModifyListeners(final String fieldName) {
        List<ModifyListener> list = m_subcontrolModifyListeners.get(fieldName);
        return list == null ? new ModifyListener[0] : list.toArray(new ModifyListener[list.size()]);
    }

    public void addSelectionListener(SelectionListener selectionListener) {
        // contains uses equals, so adding the same listener twice keeps it once, at its first
        // position.
        if (!m_selectionListeners.contains(selectionListener)) {
            m_selectionListeners.add(selectionListener);
        }
    }

    /**
     * The parameter type is narrower than the map's SelectionListener type; the listener is stored
     * and returned as a plain SelectionListener.
     */
    public void addSuboptionSelectionListener(final String labelText, CheckBoxTooltipSelectionListener selectionListener) {
        List<SelectionListener> list = m_suboptionSelectionListeners.get(labelText);
        if (list == null) {
            list = new ArrayList<SelectionListener>();
            list.add(selectionListener);
            m_suboptionSelectionListeners.put(labelText, list);
        }
        else if (!list.contains(selectionListener)) {
            list.add(selectionListener);
        }
    }

    /**
     * Same pattern as addSuboptionSelectionListener: the list is created on the first listener for
     * a field name, and later listeners are added only if not already present.
     */
    public void addSubcontrolModifyListener(final String fieldName, ModifyListener modifyListener) {
        List<ModifyListener> list = m_subcontrolModifyListeners.get(fieldName);
        if (list == null) {
            list = new ArrayList<ModifyListener>();
            list.add(modifyListener);
            m_subcontrolModifyListeners.put(fieldName, list);
        }
        else if (!list.contains(modifyListener)) {
            list.add(modifyListener);
        }
    }

    public void setParentComposite(Composite parentComposite) {
        m_parentComposite = parentComposite;
    }

    public Composite getParentComposite() {
        return m_parentComposite;
    }

    public void setAutoactivateServiceAndHideActivatorCheckBox(boolean autoactivateServiceAndHideActivatorCheckBox) {
        m_autoactivateServiceAndHideActivatorCheckBox = autoactivateServiceAndHideActivatorCheckBox;
    }

    public boolean isAutoactivateServiceAndHideActivatorCheckBox() {
        return m_autoactivateServiceAndHideActivatorCheckBox;
    }

    public void setCustomLabel(String customLabel) {
        m_customLabel = customLabel;
    }

    public String getCustomLabel() {
        return m_customLabel;
    }
    
}
