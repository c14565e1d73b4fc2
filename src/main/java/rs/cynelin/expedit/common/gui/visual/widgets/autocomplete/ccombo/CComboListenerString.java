/*
 * Search listener over plain strings, where each entry is its own display text.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo;

import java.util.List;

import org.eclipse.swt.custom.CCombo;

public class CComboListenerString extends AbstractCComboKeyMouseListener<String>
{
    public CComboListenerString(CCombo control, List<String> entries, String defaultTooltip)
    {
        super(control, entries, defaultTooltip);
    }

    @Override
    public String toDisplayString(String entry)
    {
        // Identity mapping, so getSelection matches the combo text against the strings themselves.
        return entry;
    }    
}
