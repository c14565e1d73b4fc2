/*
 * Shows a shipment form's sender block: a green banner shown only for remote pickup, a wrapped
 * address label, and a contact-person field that is a read-only Label for remote pickup and an
 * editable Combo otherwise. init reads the session's default sender, or uses blanks for remote
 * pickup, and hands the values to setValues. setValues first swaps the contact control, then fills
 * it and the address text, and re-lays out this composite and the outer parent. onRecordChanged
 * rebuilds the combo's choices from the data provider's sender contacts and writes the chosen
 * default back into the default sender profile.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.Customer;
import e10.SenderContact;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.gui.IExpeditRecordChangeListener;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.PostalCode;

/**
 * A composite showing the default sender's details and contact person,
 * taken from the {@linkplain SessionDataProvider}.
 * 
 */
public class SenderComposite extends Composite implements IExpeditRecordChangeListener {

	private final static String PICKUP_ORDER_ACTIVE = Messages.SenderComposite_0;
	private static final String CONTACT = Messages._F_CONTACT_PERSON;
	private static final String EMPTY = "";

    private final Label m_addressField;
    /**
     * Not final because setLayout disposes and replaces it. It always holds either a Label or a
     * Combo, so callers branch on instanceof.
     */
    private Control m_contactField;
    /**
     * Choice list rebuilt on each onRecordChanged: contact names in data-provider order, then the
     * default sender's own contact person if it is not already present.
     */
    private final List<String> m_senderContacts = new ArrayList<String>();
    /**
     * May be null; every add or remove is guarded. It is detached during programmatic combo
     * updates so those updates do not fire it.
     */
    private final ModifyListener m_dirtyTextListener;
    private final Composite m_remotePickupWarning;
    private final Composite m_contactHolderComposite;
    /**
     * Laid out at the end of setValues, because the address text and the banner's visibility
     * change this composite's size.
     */
    private final Composite m_superParent;

    public SenderComposite(Composite superParent, Composite parent, ModifyListener dirtyTextListener, boolean fieldsRequired) {
        this(superParent, parent, SWT.NONE, dirtyTextListener, fieldsRequired);
    }


	/**
	 * Two-column grid: the banner and address span both columns, and the contact caption and its
	 * holder share the last row. The contact field starts as a Label, and the first non-remote
	 * setValues turns it into a Combo.
	 */
	public SenderComposite(Composite superParent, Composite parent, int style, ModifyListener dirtyTextListener, boolean fieldsRequired) {
		super(parent, style);
		this.m_superParent = superParent;
		this.m_dirtyTextListener = dirtyTextListener;

		final GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 8;
		layout.verticalSpacing = 5;

		setLayout(layout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		final FormToolkitHelper	toolkit = new FormToolkitHelper(getDisplay());

		// setLayout later casts this banner's layout data to GridData to toggle exclude, so the
		// toolkit must give it GridData.
		m_remotePickupWarning = toolkit.createComposite(this, SWT.NONE, 1, SWT.NONE, 3, SWT.NONE, SWT.NONE, true, false, 2, 1);
		m_remotePickupWarning.setBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
		final Label lbl = toolkit.createLabel(m_remotePickupWarning, PICKUP_ORDER_ACTIVE);
		lbl.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		lbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		GUIUtils.setFontBold(lbl);

		m_addressField = toolkit.createLabel(this, EMPTY, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		m_addressField.setLayoutData(data);

		createLabel(toolkit, String.format("%s:", CONTACT), fieldsRequired); //$NON-NLS-1$

		m_contactHolderComposite = toolkit.createComponentHolderComposite(this,  1);
		// Later contact controls are created in this same holder, which keeps their position in
		// the grid when the control type is swapped.
		m_contactField = toolkit.createLabel(m_contactHolderComposite, "");
	}


    public void init(final boolean remotePickup) {
        if (remotePickup) {
            // Blank values make setValues show placeholders: "<...>" for name and address, and
            // "Tel:  -" for the phones.
            setValues(remotePickup, "", "", "", "", "", "", "");
        }else {
            final Customer profile = SessionDataProvider.getInstance().getDataProvider().getDefaultSender();

            final String name = profile.getName();
            final String contactPerson = profile.getContactPerson();
            final String address = profile.getAddress();
            final String postalCode = profile.getPostalCode();
            final String city = profile.getCity();
            final String phone1 = profile.getPhoneNr();
            final String phone2 = profile.getGsmTel();

            setValues(remotePickup, name, contactPerson, address, postalCode, city, phone1, phone2);
        }
    }


    /**
     * name and address must not be null, because trim is called on both. The swap in setLayout
     * runs first, so the contact text goes into the control that stays on screen.
     */
    public void setValues(final boolean remotePickup, final String name, final String contactPerson, final String address,
            final String postalCode, final String city, final String phone, final String mobilePhone) {

        setLayout(remotePickup);

        if (m_contactField instanceof Label) {
            ((Label)m_contactField).setText(contactPerson);
            ((Label)m_contactField).pack();
        }

        if (m_contactField instanceof Combo) {
            ((Combo)m_contactField).setText(contactPerson);
        }

        // If the postal code and city cannot be resolved, the city part shows the
        // undefined-postal-code message instead.
        final PostalCode code = PostalCode.getPostalCode(postalCode, city);
        final String cityInfo;
        if (code != null) {
            cityInfo = PostalCode.getPostalCodeCityFormatted(code.getPostalCode(), code.getCity());

        }else {
            cityInfo = Messages.Common_PostalCode_Undefined;
        }

        final String intName = (name.trim().length() > 0) ? name : String.format("<%s>",Messages.SenderComposite_5); //$NON-NLS-1$
        final String intAddress = (address.trim().length() > 0) ? address : String.format("<%s>",Messages.SenderComposite_7); //$NON-NLS-1$
		final String phones = StringUtils.join(new String[] {phone, mobilePhone}, ", ", true, true);
		// Example: phone "011 123" and mobile "064 555" give "Tel:  011 123, 064 555". If the
		// joined result is empty, the line is "Tel:  -".
		final String intPhones = String.format("Tel:  %s", phones.length() > 0 ? phones : "-"); //$NON-NLS-1$ //$NON-NLS-2$

        // Three lines: the name, then "address, city", then the phones line.
        m_addressField.setText(String.format("%s\n%s, %s\n%s",intName, intAddress, cityInfo, intPhones)); //$NON-NLS-1$
        m_addressField.pack();

        layout();
        m_superParent.layout();
    }


    public String getContactPerson() {

        if (m_contactField instanceof Label) {
            return ((Label)m_contactField).getText();
        }

        if (m_contactField instanceof Combo) {
            return ((Combo)m_contactField).getText();
        }

        // Fallback only; the field is always a Label or a Combo.
        return EMPTY;
    }


    private final void createLabel(final FormToolkitHelper toolkit, final String label, final boolean fieldsRequired) {

        final Label lbl = toolkit.createLabel(this, label);

        // Bold marks the caption as a required field.
        if (fieldsRequired) {
            GUIUtils.setFontBold(lbl);
        }
    }

    /**
     * Clears only the address text; the contact field and banner keep their state.
     */
    public void clear() {

        m_addressField.setText(EMPTY);
    }

    /**
     * Replaces the contact control only when its type is wrong for the mode, so repeated calls in
     * the same mode keep the existing control and its text.
     */
    private void setLayout(final boolean remotePickup) {

        if (remotePickup) {
            if (m_contactField instanceof Combo) {

                // Detach the listener before dispose, so the shared listener is no longer
                // referenced by the discarded combo.
                if (m_dirtyTextListener != null){
                    ((Combo)m_contactField).removeModifyListener(m_dirtyTextListener);
                }

                m_contactField.dispose();

                final FormToolkitHelper	toolkit = new FormToolkitHelper(getDisplay());
                m_contactField = toolkit.createLabel(m_contactHolderComposite, EMPTY);
                m_contactField.pack();
            }

        }else {
            if (m_contactField instanceof Label) {
                m_contactField.dispose();

                final FormToolkitHelper	toolkit = new FormToolkitHelper(getDisplay());
                m_contactField = toolkit.createCombo(m_contactHolderComposite, false, true);
                ((Combo)m_contactField).setTextLimit(EEditorFieldsShipment.SENDER_CONTACT_PERSON.getMaxLenth());
                // Fills the new combo and attaches the dirty listener; the combo starts without
                // it, so the removal in onRecordChanged has no effect here.
                onRecordChanged();
            }
        }

        m_remotePickupWarning.setVisible(remotePickup);
        final GridData data = (GridData)m_remotePickupWarning.getLayoutData();
        // exclude takes the hidden banner out of the grid so it reserves no space. The change
        // takes effect on the layout() call in setValues.
        data.exclude = !remotePickup;
    }

    // -------- Update data --------

    @Override
    public void onRecordChanged() {
        // Example: contacts A and B, with B flagged as default, and a sender contact C give the
        // list [A, B, C] and the default B. With no flag and sender contact A, the list is [A, B]
        // and the default is A.
        m_senderContacts.clear();
        String defaultContact = null;

        final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();

        // get contacts
        final List<SenderContact> contacts = dataProvider.getSenderContacts();
        for (SenderContact senderContact : contacts) {
            m_senderContacts.add(senderContact.getName());

            // If several contacts are flagged, the last one wins.
            if (senderContact.getIsDefaultOption()) {
                defaultContact = senderContact.getName();
            }
        }

        // get default sender
        final String userContactPerson = dataProvider.getDefaultSender().getContactPerson();
        if (!m_senderContacts.contains(userContactPerson)) {
            m_senderContacts.add(userContactPerson);
        }

        if (defaultContact == null) {
            defaultContact = userContactPerson;
        }

        // updates the combo
        if (m_contactField instanceof Combo) {
            final Combo c = (Combo)m_contactField;

            if (m_dirtyTextListener != null) {
                c.removeModifyListener(m_dirtyTextListener);
            }

            c.removeAll();
            for (String contact : m_senderContacts) {
                c.add(contact);
            }

            // An empty default leaves the combo's current text as it is.
            if (defaultContact != null && defaultContact.length() > 0) {
                c.setText(defaultContact);
            }

            if (m_dirtyTextListener != null) {
                c.addModifyListener(m_dirtyTextListener);
            }

            c.layout();
        }

        // if the default contact exists, change it in sender
        if (defaultContact != null && defaultContact.length() > 0) {
            final Customer profile = SessionDataProvider.getInstance().getDataProvider().getDefaultSender();
            profile.setContactPerson(defaultContact);
        }
    }

}
