/*
 * Autocomplete widget for a plain SWT Combo: it uses JFace's ComboContentAdapter and the standard
 * ExpeditContentProposalAdapter, and passes the proposals to ignore on to AutocompleteWidget.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.combo;

import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.widgets.Combo;

import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.AutocompleteWidget;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ExpeditContentProposalAdapter;

public abstract class AutocompleteCombo extends AutocompleteWidget
{
    public AutocompleteCombo(Combo aCombo, String[] ignoredProposals)
    {
        // ignoredProposals is passed through unchanged; this class does not use it.
        super(aCombo, ignoredProposals, new ComboContentAdapter());
    }

    @Override
	public Combo getControl()
	{
		// Narrows the return type to the Combo given to the constructor.
		return (Combo) super.getControl();
	}

    @Override
    protected ExpeditContentProposalAdapter getContentProposalAdapter(IControlContentAdapter contentAdapter)
    {
        // The same adapter arguments as the CCombo form, but with the base proposal adapter class.
        return new ExpeditContentProposalAdapter(getControl(), contentAdapter, getProvider(),
                getActivationKeystroke(), getAutoactivationChars());
    }
}
