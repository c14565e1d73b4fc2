/*
 * Shows a password-change form for the logged-in user's profile and, on the client, a read-only
 * summary of that profile's personal data. createPartControlContent builds three masked Text
 * fields and registers them in getPageControls under EFIELDS keys. The validation, focus, clearing
 * and getPlainNewPassword methods all read those same controls back, so it must run before them.
 * Validation returns messages rather than editing the record, and postRecordSaved empties the
 * fields after a save.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import e10.AbstractRecordType;
import e10.UserLicence;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EEditorField;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;

public class PasswordEditorView extends
		AbstractRecordEditorView<UserProfile> {

	public final static String ID = PasswordEditorView.class.getSimpleName();

	public PasswordEditorView() {
		// Adds the save-password command to the map the base view uses for enabled toolbar items;
		// updateToolbar is called once the form is built.
		final Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
		toolbarItemsMap.put(EToolBar.SAVE_PASSWORD, new CommandToolbarItem(
				Messages.PersonalDataEditorView_7,
				Messages.PersonalDataEditorView_8));
	}

	@Override
	protected void createPartControlContent(final Composite holder,
			final FormToolkitHelper toolkit) throws ExpeditException {
		final UserProfile userProfile = SessionDataProvider.getInstance()
				.getDataProvider().getUserProfile();
		// Two columns on the client, where a second group is added, and one column otherwise.
		Composite composite = toolkit.createComposite(holder, SWT.BORDER,
				AppUtils.isClient() ? 2 : 1, 10, 10, 10, 5, true, true);
		Composite passwordComposite = toolkit.createGroupWrappedComposite(
				composite, String.format("%s - %s", userProfile.getName(),
						Messages.PersonalDataEditorView_0), 2, 15, 15, 10, 8,
				true, true);
		Label label = null;
		for (EFIELDS field : EFIELDS.values()) {
			label = toolkit.createLabel(passwordComposite,
					field.getLabelText() + ":");
			final Text text = toolkit.createText(passwordComposite,
					SWT.PASSWORD, true);
			// Caps typing at 16 characters, the same upper bound the validation checks.
			text.setTextLimit(16);
			getPageControls().put(field, text);
			GUIUtils.setFontBold(label);
		}

		// za klijenta prikazati i ostale podatke
		if (AppUtils.isClient()) {
			final UserLicence licence = DataProvider.getInstance()
					.getUserLicence();
			final Boolean useShippingMandats = licence.getUseShippingMandats();
			final Boolean useCenterMandats = licence.getUseCenterMandats();

			Composite personalDataComposite = toolkit
					.createGroupWrappedComposite(composite,
							Messages.PersonalDataEditorView_9, 2, 15, 15, 10, 8,
							true, true);

			label = toolkit.createLabel(personalDataComposite,
					Messages._CARGONET_ID);
			// Zero-padded to seven digits, so 42 shows as 0000042.
			toolkit.createLabel(personalDataComposite,
					String.format("%07d", userProfile.getCargoNetID()));

			for (EFieldsNewProfile field : EFieldsNewProfile.values()) {
				String value = null;
				switch (field) {
				case NAME:
					value = userProfile.getName();
					break;
				case PIB:
					value = userProfile.getPIB();
					break;
				case CONTACT_PERSON:
					value = userProfile.getContactPerson();
					break;
				case ADDRESS:
					value = String.format("%s\n%s %s", userProfile.getAddress(),
							userProfile.getPostalCode(), userProfile.getCity());
					break;
				case PHONE:
					value = userProfile.getPhoneNr();
					break;
				case MOBILE_PHONE:
					value = userProfile.getGsmTel();
					break;
				case FAX:
					value = userProfile.getFaxNr();
					break;
				case EMAIL:
					value = userProfile.getEmail();
					break;
				case MANDAT_CENTER:
					// These rows appear only when the licence enables that mandate kind; for
					// example, service center 5 shows as 005.
					value = (useCenterMandats ? String.format("%03d",
							userProfile.getServiceCenter()) : null);
					break;
				case MANDAT_BILLING:
					value = (useShippingMandats ? EMandatsShipping
							.getValueByCode(userProfile.getBillingCenter())
							.getDescription() : null);
					break;
				default:
					break;
				}
				// A null value omits the whole row, while blank text still gets a row showing "-".
				if (value != null) {
					label = toolkit
							.createLabel(personalDataComposite, field.getLabelText());
					if (value.trim().length() == 0) {
						value = "-";
					}
					toolkit.createLabel(personalDataComposite, value);
				}
			}
		}

		updateToolbar();
	}

	@Override
	protected List<String> _internalPopulateMissingRequiredFieldsList(
			final UserProfile record) {
		// Each rule below adds its own message and no check stops the others, so an empty list
		// means the input is valid.
		final List<String> list = new ArrayList<String>();

		final String oldPassword = ((Text) getPageControls().get(
				EFIELDS.OLD_PASSWORD)).getText();
		final String newPassword1 = ((Text) getPageControls().get(
				EFIELDS.NEW_PASSWORD_1)).getText();
		final String newPassword2 = ((Text) getPageControls().get(
				EFIELDS.NEW_PASSWORD_2)).getText();

		// 1) provera stare sifre
		final boolean passwordMatch = CipherUtils.passwordMatch(oldPassword,
				SessionDataProvider.getInstance().getDataProvider()
						.getUserProfile().getPassword());
		if (!passwordMatch) {
			// The typed old password is checked against the stored password of the session's
			// profile through CipherUtils.passwordMatch.
			list.add(Messages.PersonalDataEditorView_16);
		}

		// 2) provera sadrzaja i duzine nove sifre
		if (newPassword1.length() < 4 || newPassword1.length() > 16) {
			// Length must be 4 to 16. For example, "ab1" gets only this message, while an empty
			// entry also gets the pattern message next, since [a-zA-Z0-9]+ needs at least one
			// ASCII letter or digit.
			list.add(Messages.PersonalDataEditorView_17);
		}
		if (!newPassword1.matches("[a-zA-Z0-9]+")) {
			list.add(Messages.PersonalDataEditorView_19);
		}

		// 3) provera podudaranja nove sifre
		if (!newPassword1.equals(newPassword2)) {
			// The message template receives both new-password labels so it can name the pair that
			// differs.
			list.add(String.format(Messages.PersonalDataEditorView_20,
					EFIELDS.NEW_PASSWORD_1.getLabelText(),
					EFIELDS.NEW_PASSWORD_2.getLabelText()));
		}

		return list;
	}

	/**
	 * The form does not change the record; the new password is read raw through
	 * getPlainNewPassword instead.
	 */
	@Override
	protected void updateRecordFromInterface(final UserProfile record) {
		// not applicable here
	}

	@Override
	protected void updateInterfaceFromRecord(final UserProfile record,
			final EApplicableType refillType) {
		// not applicable here
	}

	@Override
	protected UserProfile _internalCreateRecord() {
		// Creating a record returns the session's current profile, the same source
		// getDefaultRecord uses.
		return getDefaultRecord();
	}

	@Override
	public boolean providesDefaultRecord() {
		return true;
	}

	@Override
	protected UserProfile getDefaultRecord() {
		return SessionDataProvider.getInstance().getDataProvider()
				.getUserProfile();
	}

	@Override
	protected void postRecordSaved(final UserProfile record) {
		// Every EFIELDS constant is a password field, so all three entries are emptied before
		// focus returns to the old-password field.
		for (EFIELDS field : EFIELDS.values()) {
			switch (field) {
			case OLD_PASSWORD:
			case NEW_PASSWORD_1:
			case NEW_PASSWORD_2:
				((Text) getPageControls().get(field)).setText("");
				break;
			default:
				break;
			}

		}

		setFocus();
	}

	@Override
	public void setFocus() {
		// Puts the caret in the old-password field before the base view takes its own focus step.
		getPageControls().get(EFIELDS.OLD_PASSWORD).setFocus();
		super.setFocus();
	}

	public String getPlainNewPassword() {
		// Returns the unencrypted text of the first new-password field as typed, so after
		// postRecordSaved it is empty until the user types again.
		return ((Text) getPageControls().get(EFIELDS.NEW_PASSWORD_1))
				.getText();
	}

	@Override
	protected EApplicableType isApplicableType(AbstractRecordType object) {
		// UserProfile records are this view's main type, and anything else is not applicable.
		return (object instanceof UserProfile ? EApplicableType.MAIN_TYPE
				: EApplicableType.NOT_APPLICABLE);
	}

	private static enum EFIELDS implements EEditorField {

		OLD_PASSWORD(Messages.PersonalDataEditorView_4), NEW_PASSWORD_1(
				Messages.PersonalDataEditorView_5), NEW_PASSWORD_2(
				Messages.PersonalDataEditorView_6);
		private final String m_label;

		private EFIELDS(final String label) {
			this.m_label = label;
		}

		@Override
		public String getLabelText() {
			// za edit polja pri unosu - bez * na kraju
			return m_label;
		}

		/**
		 * No field reports as required and the maximum length is 0; the 16-character limit and all
		 * checks are applied in the view itself.
		 */
		@Override
		public boolean isRequired() {
			return false;
		}

		@Override
		public int getPanelOrdinalNr() {
			return 0;
		}

		@Override
		public int getMaxLenth() {
			return 0;
		}
	}

}
