/*
 * Adapts a CCombo for content proposals. The constructor narrows the arguments of its superclass:
 * the control must be a CCombo and the provider an AutocompleteContentProposalProvider. Everything
 * else is inherited unchanged.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.custom.CCombo;

import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.AutocompleteContentProposalProvider;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ExpeditContentProposalAdapter;

/**
 * Content proposal adapter for a {@link CCombo}.
 */
public class CComboContentProposalAdapter extends ExpeditContentProposalAdapter {

    public CComboContentProposalAdapter(final CCombo combo, final IControlContentAdapter controlContentAdapter,
            final AutocompleteContentProposalProvider proposalProvider, final KeyStroke keyStroke,
            final char[] autoActivationCharacters) {
        super(combo, controlContentAdapter, proposalProvider, keyStroke, autoActivationCharacters);
    }
}
