/*
 * Subclasses the JFace content proposal adapter and passes all five arguments unchanged to the
 * superclass constructor. It adds no behaviour of its own and serves as the common base type for
 * this program's auto-completing widgets.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Content proposal adapter of the auto-completing widgets.
 */
public class ExpeditContentProposalAdapter extends ContentProposalAdapter {

    public ExpeditContentProposalAdapter(final Control control, final IControlContentAdapter controlContentAdapter,
            final IContentProposalProvider proposalProvider, final KeyStroke keyStroke,
            final char[] autoActivationCharacters) {
        super(control, controlContentAdapter, proposalProvider, keyStroke, autoActivationCharacters);
    }
}
