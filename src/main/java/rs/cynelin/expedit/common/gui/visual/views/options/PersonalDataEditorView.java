/*
 * Shows the signed-in user's own profile as a form whose rows come from EFieldsNewProfile, and
 * lets the user edit its contact details. createPartControlContent builds read-only labels for
 * identity fields and Text or AddressComposite controls for contact fields, storing each in
 * getPageControls keyed by its field. updateInterfaceFromRecord copies profile values into those
 * controls and updateRecordFromInterface copies them back, both finding controls through that same
 * map. _internalPopulateMissingRequiredFieldsList reports empty required fields and malformed
 * e-mail addresses, and the record being edited is the session's profile returned by
 * getDefaultRecord.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import e10.AbstractRecordType;
import e10.UserLicence;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Forma za unos licnih podataka oddredjene vrste...
 */
public class PersonalDataEditorView extends AbstractRecordEditorView<UserProfile>
{
	/**
	 * Holds the simple class name, so the value is "PersonalDataEditorView".
	 */
	public static final String ID = PersonalDataEditorView.class.getSimpleName();
	
	public PersonalDataEditorView()
	{
		super();
		
		// Adds the save command to the map returned by getToolbarEnabledItemsMap, using the same
		// message for both CommandToolbarItem arguments.
		Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
		toolbarItemsMap.put(EToolBar.SAVE_PERSONAL_DATA, new CommandToolbarItem(
				Messages._C_SAVE, Messages._C_SAVE));
	}

	@Override
	public void onPartActivated()
	{
		// Reloads the default record on every activation, so the form shows the session profile as
		// it currently stands.
		loadDefaultRecord();
	}

	@Override
	protected void createPartControlContent(final Composite holder, final FormToolkitHelper toolkit)
			throws ExpeditException
	{
		// These two licence flags decide, further down, whether the service-center and billing
		// mandate rows are visible.
		final UserLicence licence = DataProvider.getInstance().getUserLicence();
		final Boolean useShippingMandats = licence.getUseShippingMandats();
		final Boolean useCenterMandats = licence.getUseCenterMandats();
		
		final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		
		final Composite composite = toolkit.createComposite(holder, SWT.BORDER, 1, 10, 10, 10, 5, true, true);
		
		final Composite personalDataComposite = toolkit.createGroupWrappedComposite(composite, 
				Messages.PersonalDataEditorView_9, 2, 15, 15, 10, 8, true, true);
		
		// The caption of the ID row depends on which customer the workspace is configured for.
		toolkit.createLabel(personalDataComposite, (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) ? 
					"User ID" : "CargoID") + ":");
		// Zero-pads the ID to seven digits, so 4521 is shown as "0004521".
		toolkit.createLabel(personalDataComposite, String.format("%07d", userProfile.getCargoNetID()));
		
		Label lbl;
		Control ctl;
		// One pass over every field value; each case yields a label and a control, and fields with
		// no case produce nothing.
		for(final EFieldsNewProfile field : EFieldsNewProfile.values())
		{
			// Both are reset so that a field without a case is not registered with the previous
			// field's controls.
			lbl = null;
			ctl = null;
			switch (field)
			{
			case NAME:
				lbl = toolkit.createLabel(personalDataComposite, field.getLabelText());
				ctl = toolkit.createLabel(personalDataComposite, userProfile.getName());
				break;
				
			case PIB:
				lbl = toolkit.createLabel(personalDataComposite, field.getLabelText());
				ctl = toolkit.createLabel(personalDataComposite, userProfile.getPIB());
				break;
				
			case CONTACT_PERSON:
			case EMAIL:
				lbl = toolkit.createLabel(personalDataComposite, field.getLabelText());
				ctl = toolkit.createText(personalDataComposite, SWT.MULTI);
				break;
				
			case ADDRESS:
				// The address label is created through a different createLabel overload, because
				// the address editor beside it is taller than a single text row.
				lbl = toolkit.createLabel(personalDataComposite, SWT.NONE, field.getLabelText(), true, 5);
				// AddressComposite is not a Text, so it misses the listener hookup further down;
				// the dirty listener is passed into it here instead.
				final List<ModifyListener> listenersReceiver = new ArrayList<ModifyListener>();
				listenersReceiver.add(getDirtyTextListener());
				ctl = new AddressComposite(personalDataComposite, listenersReceiver, true);
				break;
				
			case PHONE:
			case MOBILE_PHONE:
			case FAX:
				lbl = toolkit.createLabel(personalDataComposite, field.getLabelText());	
				ctl = toolkit.createText(personalDataComposite, 3);
				break;
				
			case EMAIL2:
				lbl = toolkit.createLabel(personalDataComposite, field.getLabelText());
				ctl = toolkit.createText(personalDataComposite, SWT.MULTI);
				
				// the second e-mail is shown only for this customer
				if(!WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
				{
					GUIUtils.setControlVisible(lbl, false);
					GUIUtils.setControlVisible(ctl.getParent(), false);
				}
				break;
				
			case MANDAT_CENTER:
				lbl = toolkit.createLabel(personalDataComposite, field.getLabelText());
				// Pads the service center to three digits, so 7 is shown as "007".
				ctl = toolkit.createLabel(personalDataComposite, String.format("%03d", userProfile.getServiceCenter()));
				
				GUIUtils.setControlVisible(lbl, useCenterMandats);
				GUIUtils.setControlVisible(ctl, useCenterMandats);
				break;
				
			case MANDAT_BILLING:
				lbl = toolkit.createLabel(personalDataComposite, field.getLabelText());
				// The stored billing center code is shown as the description of the matching
				// EMandatsShipping value.
				ctl = toolkit.createLabel(personalDataComposite, EMandatsShipping.getValueByCode(userProfile.getBillingCenter()).getDescription());
				
				GUIUtils.setControlVisible(lbl, useShippingMandats);
				GUIUtils.setControlVisible(ctl, useShippingMandats);
				break;
				
			default:
				break;
			}
			
			// Only fields that produced both a label and a control are styled and registered.
			if(lbl != null && ctl != null)
			{
				if(field.isRequired())
				{
					GUIUtils.setFontBold(lbl);
				}
				
				// Edits to Text controls mark the view dirty; a text limit is applied only when
				// the field's getMaxLenth is positive.
				if(ctl instanceof Text)
				{
					((Text)ctl).addModifyListener(getDirtyTextListener());
					
					if(field.getMaxLenth() > 0)
					{
						((Text)ctl).setTextLimit(field.getMaxLenth());
					}
				}
				
				// This map is the only way the record-sync methods find controls; NAME, PIB and
				// the mandate rows are stored as Labels, so those methods pass over them.
				getPageControls().put(field, ctl);
			}
		}
		
		// Called once all controls exist, so the toolbar state reflects the finished form.
		updateToolbar();
	}

	@Override
	protected List<String> _internalPopulateMissingRequiredFieldsList(final UserProfile profile)
	{
		final List<String> list = new ArrayList<String>();
		
		// Builds one message per problem, looking only at fields marked as required.
		for(final EFieldsNewProfile fld : EFieldsNewProfile.values())
		{
			if(fld.isRequired())
			{
				boolean checked = false;
				String value = null;
				
				switch (fld)
				{
				case CONTACT_PERSON:
					value = profile.getContactPerson();
					break;
					
				case ADDRESS:
					// The address can add up to three entries, one per missing part; with an empty
					// postal code and an empty country, it adds the postal-code-and-city entry and
					// the country entry.
					if(profile.getAddress().length() == 0)
					{
						list.add(String.format("%s: %s", fld.getLabelText(), AddressComposite.ADDRESS));
					}
					
					if(profile.getPostalCode().length() == 0 || profile.getCity().length() == 0)
					{
						list.add(String.format("%s: %s", fld.getLabelText(), AddressComposite.POSTAL_CODE_AND_CITY));
					}
					
					if(profile.getCountryCode().length() == 0)
					{
						list.add(String.format("%s: %s", fld.getLabelText(), AddressComposite.COUNTRY));
					}
					
					// Marking the address as checked stops it from also being reported as missing
					// by its bare label.
					checked = true;
					break;
				
				case PHONE:
					value = profile.getPhoneNr();
					break;
					
				case MOBILE_PHONE:
					value = profile.getGsmTel();
					break;
				
				case FAX:
					value = profile.getFaxNr();
					break;
					
				case EMAIL:
					value = profile.getEmail();
					
					// A non-empty address is parsed and validated; a failure is reported as
					// "label: value". An empty one leaves checked false, so it falls through to
					// the plain missing check.
					if(value != null && value.length() > 0)
					{
						try
						{
							final InternetAddress emailAddr = new InternetAddress(value);
							emailAddr.validate();
						}
						catch (final AddressException e)
						{
							list.add(String.format("%s: %s", fld.getLabelText(), value));
						}
						
						checked = true;
					}
					
					break;
				
				case EMAIL2:
					value = profile.getEmail2();
					
					if(value != null && value.length() > 0)
					{
						try
						{
							final InternetAddress emailAddr = new InternetAddress(value);
							emailAddr.validate();
						}
						catch (final AddressException e)
						{
							list.add(String.format("%s: %s", fld.getLabelText(), value));
						}
						
						checked = true;
					}
					break;
					
				// Required fields without their own case, such as the read-only ones, are treated
				// as satisfied.
				default:
					checked = true;
					break;
				}
				
				// Fields that only set a value pass when it is non-null and non-empty; otherwise
				// the bare label is listed.
				if(!checked)
				{
					checked = value != null && value.length() > 0;
				}
				
				if(!checked)
				{
					list.add(fld.getLabelText());
				}
			}
		}
		
		return list;
	}

	@Override
	protected UserProfile _internalCreateRecord()
	{
		// A "new" record is the session profile itself, not a fresh instance.
		return getDefaultRecord();
	}

	@Override
	public boolean providesDefaultRecord()
	{
		return true;
	}

	@Override
	protected UserProfile getDefaultRecord()
	{
		return SessionDataProvider.getInstance().getDataProvider().getUserProfile();
	};

	@Override
	protected EApplicableType isApplicableType(final AbstractRecordType object)
	{
		// Only UserProfile objects are handled as this view's main type.
		return object instanceof UserProfile ? EApplicableType.MAIN_TYPE : EApplicableType.NOT_APPLICABLE;
	}

	@Override
	protected void updateInterfaceFromRecord(final UserProfile profile, final EApplicableType type)
	{
		// Records of any other applicability are ignored, leaving the controls as they are.
		if(!EApplicableType.MAIN_TYPE.equals(type))
		{
			return;
		}
		
		// The array is reused across fields and cleared on every pass, so one field's values never
		// leak into the next.
		String[] strValue = new String[3];
		
		for(final EFieldsNewProfile field : EFieldsNewProfile.values())
		{
			strValue[0] = EMPTY_STRING;
			strValue[1] = EMPTY_STRING;
			strValue[2] = EMPTY_STRING;
			
			switch (field)
			{
			case CONTACT_PERSON:
				strValue[0] = profile.getContactPerson();
				break;
				
			case ADDRESS:
				strValue[0] = profile.getAddress();
				strValue[1] = profile.getPostalCode();
				strValue[2] = profile.getCity();
				break;
				
			case PHONE:
				strValue[0] = profile.getPhoneNr();
				break;
				
			case MOBILE_PHONE:
				strValue[0] = profile.getGsmTel();
				break;
					
			case FAX:
				strValue[0] = profile.getFaxNr();
				break;
				
			case EMAIL:
				strValue[0] = profile.getEmail();
				break;
			
			case EMAIL2:
				strValue[0] = profile.getEmail2();
				break;
			
			default:
				break;
			}
			
			final Control control = getPageControls().get(field);
			
			// A Text takes only the first slot, while the address editor takes street, postal code
			// and city plus a country code parsed from the profile's code string.
			if(control instanceof Text)
			{
				final Text fld = (Text) control;
				fld.setText(strValue[0]);
			}
			else if(control instanceof AddressComposite)
			{
				final ECountryCode countryCode = ECountryCode.getValueOfSafely(profile.getCountryCode());
				
				final AddressComposite fld = (AddressComposite) control;
				fld.setValues(strValue[0], strValue[1], strValue[2], countryCode);
			}
		}
		
		// Puts the cursor in the contact person field after the controls are filled.
		getPageControls().get(EFieldsNewProfile.CONTACT_PERSON).setFocus();
	}

	@Override
	protected void updateRecordFromInterface(final UserProfile record)
	{
		// Five slots are needed because the address returns street, postal code, postal code with
		// suffix, city and country.
		String[] strValue = new String[5];
		
		for(final EFieldsNewProfile field : EFieldsNewProfile.values())
		{
			strValue[0] = EMPTY_STRING;
			strValue[1] = EMPTY_STRING;
			strValue[2] = EMPTY_STRING;
			strValue[3] = EMPTY_STRING;
			strValue[4] = EMPTY_STRING;
			
			final Control control = getPageControls().get(field);
			
			if(control instanceof Text)
			{
				final Text fld = (Text) control;
				strValue[0] = fld.getText();
			}
			else if(control instanceof AddressComposite)
			{
				final AddressComposite fld = (AddressComposite) control;
				final Address address = fld.getAddress();
				strValue[0] = address.getStreetAddress();
				strValue[1] = address.getPostalCode();
				strValue[2] = address.getPostalCodeWithSuffix();
				strValue[3] = address.getCity();
				// The country is stored on the record as the name of the enum constant.
				strValue[4] = address.getCountryCode().name();
			}
			
			// Each field writes only the slots its own control filled; fields with no case leave
			// the record untouched.
			switch (field)
			{
			case CONTACT_PERSON:
				record.setContactPerson(strValue[0]);
				break;
				
			case ADDRESS:
				record.setAddress(strValue[0]);
				record.setPostalCode(strValue[1]);
				record.setPostalCodeWithSuffix(strValue[2]);
				record.setCity(strValue[3]);
				record.setCountryCode(strValue[4]);
				break;
				
			case PHONE:
				record.setPhoneNr(strValue[0]);
				break;
				
			case MOBILE_PHONE:
				record.setGsmTel(strValue[0]);
				break;
					
			case FAX:
				record.setFaxNr(strValue[0]);
				break;
				
			case EMAIL:
				record.setEmail(strValue[0]);
				break;
				
			case EMAIL2:
				record.setEmail2(strValue[0]);
				break;
				
			default:
				break;
			}
		}
	}
}
