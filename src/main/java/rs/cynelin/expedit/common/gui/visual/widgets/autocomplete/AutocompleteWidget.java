/*
 * Binds a content-proposal popup to a control. The constructors build an
 * AutocompleteContentProposalProvider with extensive search enabled and an
 * ExpeditContentProposalAdapter that replaces the control's text with the chosen proposal. For a
 * Combo or CCombo the proposals are the combo's current items, while a plain Text gets its own
 * array and sees at most ten matches. The popup opens on Ctrl+Space or on the letters and digits
 * from the message bundles plus space and backspace, all taken from overridable getters.
 * getPopupSelection reads the highlighted row from the open popup.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.i18n.Messages;

/**
 * AutocompleteWidget - a simple wrapper class which is used for auto-completion with substring search
 */
public abstract class AutocompleteWidget
{
	private final Control m_control;
	private final AutocompleteContentProposalProvider m_provider;
	private final ExpeditContentProposalAdapter m_adapter;
	/**
	 * Cap on the number of proposals offered, applied only by the Text constructor.
	 */
	private static final int MAX_TEXT_MATCHING_PROPOSALS = 10;

	public AutocompleteWidget(Control control, String[] ignoredContentItems, IControlContentAdapter contentAdapter) {
		Assert.isNotNull(control, "EXPEDIT_ACW001: Control cannot be null");
		m_control = control;

		// Controls other than Combo and CCombo start with no proposals until setProposals on the
		// provider supplies some.
		String[] proposals = new String[0];

		if (control instanceof Combo)
		{
			proposals = ((Combo) control).getItems();
		}
		else if (control instanceof CCombo)
		{
			proposals = ((CCombo) control).getItems();
		}

		m_provider = new AutocompleteContentProposalProvider(proposals, ignoredContentItems, true);
		// The provider must already exist because the adapter receives m_provider. This call runs
		// during construction, so an override sees subclass fields that are not yet set.
		m_adapter = getContentProposalAdapter(contentAdapter);
		m_adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
	}

	public AutocompleteWidget(Control control, IControlContentAdapter contentAdapter) {
		this(control, null, contentAdapter);
	}

	public AutocompleteWidget(Text control, IControlContentAdapter contentAdapter, String[] proposals) {
		super();

		{
			Assert.isNotNull(control, "EXPEDIT_ACW002: Control cannot be null");
			m_control = control;

			// Trims matching so a Text shows only the first ten matches in match order; for
			// example, 25 matches are cut to the first 10.
			m_provider = new AutocompleteContentProposalProvider(proposals, null, true)
			{
				@Override
				protected List<IContentProposal> getMatchingProposals(String[] proposals, String contents)
				{
					List<IContentProposal> matchingProposals = super.getMatchingProposals(proposals, contents);

					if (matchingProposals.size() <= MAX_TEXT_MATCHING_PROPOSALS) {
						return matchingProposals;
					}

					final List<IContentProposal> condensedMatchingProposals = new ArrayList<IContentProposal>();
					for (int i = 0; i < MAX_TEXT_MATCHING_PROPOSALS; i++) {
						condensedMatchingProposals.add(matchingProposals.get(i));
					}

					return condensedMatchingProposals;
				}
			};

			// getControl() can be used here because m_control is assigned above.
			m_adapter = new ExpeditContentProposalAdapter(getControl(), contentAdapter, m_provider, getActivationKeystroke(), getAutoactivationChars());
			m_adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		}
	}

	protected ExpeditContentProposalAdapter getContentProposalAdapter(IControlContentAdapter contentAdapter) {
		return new ExpeditContentProposalAdapter(getControl(), contentAdapter, m_provider, getActivationKeystroke(), getAutoactivationChars());
	}

	protected char[] getAutoactivationChars() {
		// Both letter sets and the digits come from message bundles, so the triggering characters
		// follow the localised alphabet.
		final String lowercaseLetters = Messages.Common_LettersLowercase;
		final String uppercaseLetters = lowercaseLetters.toUpperCase();
		final String numbers = rs.cynelin.expedit.common.gui.i18n.Messages.Common_Numbers;
		// Backspace is included so that deleting a character also triggers the popup.
		final String delete = new String(new char[] { '\b' });

		final String allChars = lowercaseLetters + uppercaseLetters + numbers + " " + delete;
		return allChars.toCharArray();
	}

	protected KeyStroke getActivationKeystroke() {
		return KeyStroke.getInstance(SWT.CTRL, ' ');
	}

	/**
	 * AutocompleteContentProposalProvider which is used
	 * @return the provider
	 */
	public AutocompleteContentProposalProvider getProvider() {
		return m_provider;
	}

	/**
	 * Adapter which handles auto-completions
	 * @return the adapter
	 */
	public ExpeditContentProposalAdapter getAdapter() {
		return m_adapter;
	}

	/**
	 * @return the control
	 */
	public Control getControl() {
		return m_control;
	}

	/**
	 * Utility method to find the content proposal popup selection.
	 * @return the selected string or <code>null</code> if there is no selection.
	 */
	public String getPopupSelection()
	{
		// Looks for a selection only when the proposal popup holds focus; otherwise the method
		// returns null.
		if (getAdapter().hasProposalPopupFocus())
		{
			final Display display = Display.getDefault();
			Shell activeShell = display.getActiveShell();

			// A new Shell carries no data, so in that case the lookup below finds no PopupDialog
			// and returns null.
			if (activeShell == null) {
				activeShell = new Shell(display);
			}

			final Object ctl = activeShell.getData();
			if (ctl != null && ctl instanceof PopupDialog)
			{
				// Searches two levels below the popup shell for a Table, and the first Table found
				// decides the result. A focused Table returns the text of its first selected row,
				// while an unfocused one returns null. A focused Table with no selection lets the
				// search continue.
				for (final Control c1 : ((PopupDialog) ctl).getShell().getChildren())
				{
					if (c1 instanceof Composite)
					{
						for (final Control c2 : ((Composite) c1).getChildren())
						{
							if (c2 instanceof Table)
							{
								if (((Table) c2).isFocusControl())
								{
									final TableItem[] selection = ((Table) c2).getSelection();
									if (selection.length > 0) {
										return selection[0].getText();
									}
								}
								else
								{
									return null;
								}
							}
						}
					}
				}
			}
		}

		return null;
	}
}
