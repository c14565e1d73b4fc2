/*
 * Autocomplete widget for a CCombo: it passes a CCombo content adapter up to AutocompleteWidget
 * and builds a CCombo-specific proposal adapter.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo;

import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.custom.CCombo;

import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.AutocompleteWidget;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ExpeditContentProposalAdapter;

public abstract class AutocompleteCCombo extends AutocompleteWidget
{
    public AutocompleteCCombo(CCombo aCombo)
    {
        super(aCombo, new CComboContentAdapter());
    }

    @Override
	public CCombo getControl()
	{
		// Narrows the return type; the constructor only ever passes a CCombo to super.
		return (CCombo) super.getControl();
	}

    @Override
    protected ExpeditContentProposalAdapter getContentProposalAdapter(IControlContentAdapter contentAdapter)
    {
        // Builds the proposal adapter from the provider, activation keystroke and auto-activation
        // characters that the base class supplies.
        return new CComboContentProposalAdapter(getControl(), contentAdapter, getProvider(),
                getActivationKeystroke(), getAutoactivationChars());
    }
}
