/*
 * Search listener over RetoureRecipient entries; each entry is shown as one line with its name,
 * address, city, contact person and phone numbers.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.autocomplete.ccombo;

import e10.RetoureRecipient;

import java.util.List;

import org.eclipse.swt.custom.CCombo;

public class CComboListenerRetoureRecipient extends AbstractCComboKeyMouseListener<RetoureRecipient>
{
    public CComboListenerRetoureRecipient(CCombo control, List<RetoureRecipient> entries, String defaultTooltip)
    {
        super(control, entries, defaultTooltip);
    }

    @Override
    public String toDisplayString(RetoureRecipient retoureRecipient)
    {
        // Example layout: "Name, Street 1, 1000 City / Contact [phone, gsm]". getSelection depends
        // on this exact text, so changing it changes which entry a combo text resolves to.
        return String.format("%s, %s, %s %s / %s [%s, %s]", retoureRecipient.getName(),
                retoureRecipient.getAddress(), retoureRecipient.getPostalCode(),
                retoureRecipient.getCity(), retoureRecipient.getContactPerson(),
                retoureRecipient.getPhoneNr(), retoureRecipient.getGsmTel());
    }
}
