/*
 * Supplies JFace field-assist proposals from a replaceable array of strings, dropping any string
 * that matches an entry of the ignore list, ignoring case. getProposals passes the whole array and
 * the typed contents to getMatchingProposals, which asks matches for the matching strings and
 * wraps each one as a proposal whose content and label are the string itself. With extensive
 * search on, matching is delegated to CommonUtils.getMatches; otherwise a case-insensitive prefix
 * test is used.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

import rs.cynelin.expedit.common.utils.CommonUtils;

/**
 * A simple content proposal provider that will filter its items using a pattern.
 */
public class AutocompleteContentProposalProvider implements IContentProposalProvider
{
	private String[]		m_proposals	= null;
	/**
	 * May be null, meaning nothing is ignored.
	 */
	private String[]		m_proposalsToIgnore = null;

	private final boolean	m_useExtensiveSearch;

	/**
	 * @param proposals
	 */
	public AutocompleteContentProposalProvider(final String[] proposals, final String[] ignoredContentItems, final boolean useExtensiveSearch)
	{
		m_proposals = proposals;
		m_proposalsToIgnore = ignoredContentItems;
		m_useExtensiveSearch = useExtensiveSearch;
	}

	/** {@inheritDoc} */
	public IContentProposal[] getProposals(final String contents, final int position)
	{
		// The cursor position is not used; matching depends only on the whole contents.
		List<IContentProposal> contentProposals = getMatchingProposals(m_proposals, contents);
		return contentProposals.toArray(new IContentProposal[contentProposals.size()]);
	}

	/**
	 * Set the object's proposals, ignoring the old ones.
	 *
	 * @param items
	 */
	public void setProposals(final String[] items)
	{
		m_proposals = items;
	}

	/**
	 * Return the array of Strings that are used to calculate the most relevant proposals.
	 *
	 * @return the proposals
	 */
	public String[] getProposals()
	{
		return m_proposals;
	}

	protected List<IContentProposal> getMatchingProposals(final String[] proposals, final String contents)
	{
        final List<IContentProposal> contentProposals = new ArrayList<IContentProposal>();

		final String[] matchingProposals = matches(proposals, contents);

		for (int i = 0; i < matchingProposals.length; i++)
		{
			final String proposal = matchingProposals[i];

			// Ignored items are filtered here as well, so the rule still holds when a subclass
			// overrides matches.
			if (!isIgnored(proposal))
			{
				IContentProposal contentProposal = new IContentProposal()
				{
					public String getContent()
					{
						return proposal;
					}

					public String getDescription()
					{
						return null;
					}

					public String getLabel()
					{
						return proposal;
					}

					public int getCursorPosition()
					{
						// Places the cursor after the inserted text.
						return proposal.length();
					}
				};

				contentProposals.add(contentProposal);
			}
		}

        return contentProposals;
	}

	protected String[] matches(final String[] items, final String prefix)
	{
		if (m_useExtensiveSearch)
		{
			// Without an ignore list the items go to getMatches unfiltered; otherwise ignored
			// items are removed first so they cannot appear in its result.
			if (m_proposalsToIgnore == null) {
				return CommonUtils.getMatches(items, prefix);
			}

			final List<String> filteredItems = new ArrayList<String>();
			for (String item : items) {
				if (!isIgnored(item)) {
					filteredItems.add(item);
				}
			}

            final String[] entries = filteredItems.toArray(new String[0]);
			return CommonUtils.getMatches(entries, prefix);
		}

		final List<String> matches = new ArrayList<String>();

		for (int i = 0; i < items.length; i++)
		{
			final String item = items[i];

			// For example, the prefix "ab" matches "Abacus" and "ABC" but not "cab".
			if (!isIgnored(item) && startsWithIgnoreCase(item, prefix))
			{
				matches.add(item);
			}
		}

		return (matches.toArray(new String[matches.size()]));
	}

	protected boolean startsWithIgnoreCase(String string, String prefix) {
		return string.toLowerCase().startsWith(prefix.toLowerCase());
	}

	/**
	 * Compares ignoring case, so with an ignore list of {"Abc"} the item "aBC" is dropped.
	 */
	private boolean isIgnored(final String item)
	{
		if (m_proposalsToIgnore == null) {
			return false;
		}

		for (String entry : m_proposalsToIgnore)
		{
			if (item.equalsIgnoreCase(entry))
			{
				return true;
			}
		}

		return false;
	}
}
