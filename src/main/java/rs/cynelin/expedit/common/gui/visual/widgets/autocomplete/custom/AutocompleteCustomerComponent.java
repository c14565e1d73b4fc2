/*
 * Text field that proposes customers by a one-line label and hands the chosen customer to a
 * record-load listener. Labels are rebuilt from the session's customer list at construction and
 * again on each global customer-change event. A customer is loaded either when a proposal is
 * accepted, or when focus leaves the text for the open popup; in that case the text gets focus
 * back and the popup is closed.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.custom;

import e10.AbstractRecordType;
import e10.Customer;

import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordLoadListener;
import rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.text.AutocompleteText;

public class AutocompleteCustomerComponent extends AutocompleteText implements IExpeditRecordChangeListener
{
    /**
     * Label-to-customer lookup; the TreeMap keeps the proposals sorted, and customers with the
     * same label collapse to the last one put.
     */
    private final TreeMap<String, Customer> m_map;

    private final IExpeditRecordLoadListener<? extends AbstractRecordType> m_loadListener;

    /**
     * Looks up the accepted proposal's content in the map; nothing happens without a load listener
     * or when the label is not in the map.
     */
    private final IContentProposalListener m_proposalListener = new IContentProposalListener()
    {
        @Override
        public void proposalAccepted(IContentProposal proposal)
        {
            if (m_loadListener != null)
            {
                Customer customer = m_map.get(proposal.getContent());
                if (customer != null)
                {
                    m_loadListener.loadRecord(customer);
                }
            }
        }
    };

    private final FocusListener m_focusListener = new FocusListener()
    {
        @Override
        public void focusLost(FocusEvent e)
        {
            // Runs only while the popup is open; the rest is deferred with asyncExec so that it
            // runs after focus has moved.
            if (getAdapter().isProposalPopupOpen())
            {
            	Display.getDefault().asyncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// True when the user clicked into the popup: the highlighted customer is
						// loaded, then focus returns to the text with the caret at the end.
						if (getAdapter().hasProposalPopupFocus())
						{
							if (m_loadListener != null)
							{
								String selection = getPopupSelection();
								if (selection != null)
								{
									Customer customer = m_map.get(selection);
									if (customer != null)
									{
										m_loadListener.loadRecord(customer);
									}
								}
							}
							getControl().setFocus();
							getControl().setSelection(getControl().getText().length());
						}
						// The popup is closed in both cases, also when focus went elsewhere.
						getAdapter().closeProposalPopup();
					}
				});
            }
        }

        @Override
        public void focusGained(FocusEvent e)
        {
            // do nothing
        }
    };

    public AutocompleteCustomerComponent(Text text, IExpeditRecordLoadListener<? extends AbstractRecordType> loadListener)
    {
        // Starts with an empty ignore list; the real proposals come from update.
        super(text, new String[0]);
        // The map must exist before update runs on the next line.
        m_map = new TreeMap<String, Customer>();
        m_loadListener = loadListener;
        update();
        getAdapter().addContentProposalListener(m_proposalListener);
        getControl().addFocusListener(m_focusListener);
        // Subscribes to customer changes so onRecordChanged rebuilds the proposals.
        GlobalListenersManager.getInstance()
                .registerRecordChangeListener(GlobalListenersManager.RecordChangeListenerType.CUSTOMERS, this);
    }

    public final void update()
    {
        // Cleared first, so customers removed from the session drop out; when no user is logged
        // in, the proposal list ends up empty.
        m_map.clear();
        if (SessionDataProvider.getInstance().isUserLoggedIn())
        {
            for (Customer c : SessionDataProvider.getInstance().getDataProvider().getCustomers()
                    .toArray(new Customer[0]))
            {
                // Label such as "Name, Street 1, 1000 City", which is also the key used when a
                // proposal is accepted.
                m_map.put(String.format("%s, %s, %s %s", c.getName(), c.getAddress(), c.getPostalCode(),
                        c.getCity()), c);
            }
        }
        Set<String> keySet = m_map.keySet();
        // Proposals are given in the map's sorted key order.
        getProvider().setProposals(keySet.toArray(new String[keySet.size()]));
    }

	@Override
	public void onRecordChanged()
	{
		update();
	}
}
