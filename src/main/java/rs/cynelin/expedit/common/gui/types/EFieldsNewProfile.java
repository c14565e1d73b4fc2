/*
 * Describes the fields of the new-profile form as enum constants, each carrying a display label,
 * and keeps a static table of per-country field settings that is filled once when the class is
 * initialized. The getters for required state, visibility, maximum length and panel number read
 * the country from AppConfiguration on every call and look up that country's entry for the
 * constant. The same constant can therefore answer differently when the configured default country
 * changes. The static block depends on its order: each country's inner map is registered before
 * any field is put into it. Width, resizing and moving are fixed and do not depend on the country.
 */
package rs.cynelin.expedit.common.gui.types;

import java.util.HashMap;
import java.util.Map;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EEditorField;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Implements both EColumnLabel and EEditorField, so one constant serves as a column label and as
 * an editor field description. The order of the constants below is their ordinal order, which is
 * also the order values() returns.
 */
public enum EFieldsNewProfile implements EColumnLabel, EEditorField {
    /**
     * Labels are read from Messages while the enum is initialized, so each constant keeps the text
     * present at that moment.
     */
    NAME(Messages.ProfilesView_21),
    /**
     * This label, like ACCEPT_BUSINESS_CONTRACT's, is a literal string and does not come from
     * Messages.
     */
    TYPE("Tip"),
    PIB(Messages._F_VAT),
    CLID1(Messages._F_CLID1),
    CLID2(Messages._F_CLID2),
    CONTACT_PERSON(Messages.ProfilesView_23),
    ADDRESS(Messages._F_ADDRESS),
    BANK_ACCOUNT_NR(Messages._F_BANK_ACCOUNT_NUMBER),
    PHONE(Messages._F_PHONE_NUMBER),
    MOBILE_PHONE(Messages._F_CELL_PHONE_NUMBER),
    FAX(Messages._F_FAX_NUMBER),
    EMAIL(Messages._F_EMAIL),
    /**
     * Built by appending a literal suffix to the EMAIL label, so it reads differently from EMAIL
     * in the form while sharing its base text.
     */
    EMAIL2(Messages._F_EMAIL + " izvj."),
    PASSWORD1(Messages.ProfilesView_27),
    PASSWORD2(Messages.ProfilesView_28),
    MANDAT_CENTER(Messages._LBL_CENTER),
    MANDAT_BILLING(Messages._LBL_MANDAT),
    ACCEPT_BUSINESS_CONTRACT("Prihvatam uslove poslovanja"),
    ;

    /**
     * Set once by the constructor and returned unchanged by getLabelText; it is the only
     * per-constant state, since every per-country setting lives in the shared static table.
     */
    private final String m_label;

    /**
     * Outer key is the country and inner key the field, and every country-dependent getter below
     * does this two-level lookup. A country that is not put below makes the outer get return null,
     * so the getters would throw NullPointerException for it. Each of the six registered countries
     * lists all eighteen constants, so the inner lookup finds an entry for every field of a
     * registered country.
     */
    private static final Map<ECountryCode, java.util.Map<EFieldsNewProfile, EFieldUserProfileProps>> M_PROPERTIES = new java.util.HashMap<ECountryCode, java.util.Map<EFieldsNewProfile, EFieldUserProfileProps>>();
    static {
        // The empty inner maps are created first because the puts below reach them through
        // M_PROPERTIES.get, and a put for a country whose map is not yet registered throws
        // NullPointerException. The block can name NAME and the other constants because enum
        // constants are created before the static block runs.
        M_PROPERTIES.put(ECountryCode._UNDEFINED, new java.util.HashMap<EFieldsNewProfile, EFieldUserProfileProps>());
        M_PROPERTIES.put(ECountryCode.SERBIA, new java.util.HashMap<EFieldsNewProfile, EFieldUserProfileProps>());
        M_PROPERTIES.put(ECountryCode.MONTENEGRO, new java.util.HashMap<EFieldsNewProfile, EFieldUserProfileProps>());
        M_PROPERTIES.put(ECountryCode.BOSNIA, new java.util.HashMap<EFieldsNewProfile, EFieldUserProfileProps>());
        M_PROPERTIES.put(ECountryCode.SLOVAKIA, new java.util.HashMap<EFieldsNewProfile, EFieldUserProfileProps>());
        M_PROPERTIES.put(ECountryCode.HUNGARY, new java.util.HashMap<EFieldsNewProfile, EFieldUserProfileProps>());
        // empty
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(NAME, new EFieldUserProfileProps(false, false, 0, 0));
        // Every _UNDEFINED entry is (false, false, 0, 0). With that country configured, each field
        // reports not required, not visible, a maximum length of 0 and panel 0.
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(TYPE, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(PIB, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(CLID1, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(CLID2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(CONTACT_PERSON, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(ADDRESS, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(BANK_ACCOUNT_NR, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(PHONE, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(MOBILE_PHONE, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(FAX, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EMAIL, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(EMAIL2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(PASSWORD1, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(PASSWORD2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(MANDAT_CENTER, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(MANDAT_BILLING, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode._UNDEFINED).put(ACCEPT_BUSINESS_CONTRACT, new EFieldUserProfileProps(false, false, 0, 0));

        // serbia
        M_PROPERTIES.get(ECountryCode.SERBIA).put(NAME, new EFieldUserProfileProps(true, true, 35, 0));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(TYPE, new EFieldUserProfileProps(false, false, 0, 0));
        // GUIUtils.getPIBMaxLength() is called once here, during class initialization, and the
        // resulting number is stored in the entry. Every later call to getMaxLenth returns that
        // stored number.
        M_PROPERTIES.get(ECountryCode.SERBIA).put(PIB, new EFieldUserProfileProps(true, true, GUIUtils.getPIBMaxLength(), 0));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(CLID1, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(CLID2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(CONTACT_PERSON, new EFieldUserProfileProps(false, true, 30, 0));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(ADDRESS, new EFieldUserProfileProps(true, true, 70, 0));
        // The third argument is the length of the Messages._GUI_FORMAT_BANK_ACCOUNT string, taken
        // at class initialization. Changing that format text therefore changes the number stored
        // for the bank account field in each country that uses this expression.
        M_PROPERTIES.get(ECountryCode.SERBIA).put(BANK_ACCOUNT_NR, new EFieldUserProfileProps(false, true, Messages._GUI_FORMAT_BANK_ACCOUNT.length(), 1));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(PHONE, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(MOBILE_PHONE, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(FAX, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(EMAIL, new EFieldUserProfileProps(true, true, 70, 1));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(EMAIL2, new EFieldUserProfileProps(false, false, 0, 0));
        // Worked case: with SERBIA configured, PASSWORD1 holds (true, true, 16, 2). Because both
        // flags are true, isRequired and isVisible both return true whichever flag each one reads.
        M_PROPERTIES.get(ECountryCode.SERBIA).put(PASSWORD1, new EFieldUserProfileProps(true, true, 16, 2));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(PASSWORD2, new EFieldUserProfileProps(true, true, 16, 2));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(MANDAT_CENTER, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(MANDAT_BILLING, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.SERBIA).put(ACCEPT_BUSINESS_CONTRACT, new EFieldUserProfileProps(false, false, 0, 0));

        // montenegro
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(NAME, new EFieldUserProfileProps(true, true, 35, 0));
        // Montenegro's entries repeat Serbia's value for value. They are separate objects, so
        // editing one country's rows does not change the other's.
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(TYPE, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(PIB, new EFieldUserProfileProps(true, true, GUIUtils.getPIBMaxLength(), 0));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(CLID1, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(CLID2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(CONTACT_PERSON, new EFieldUserProfileProps(false, true, 30, 0));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(ADDRESS, new EFieldUserProfileProps(true, true, 70, 0));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(BANK_ACCOUNT_NR, new EFieldUserProfileProps(false, true, Messages._GUI_FORMAT_BANK_ACCOUNT.length(), 1));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(PHONE, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(MOBILE_PHONE, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(FAX, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EMAIL, new EFieldUserProfileProps(true, true, 70, 1));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(EMAIL2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(PASSWORD1, new EFieldUserProfileProps(true, true, 16, 2));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(PASSWORD2, new EFieldUserProfileProps(true, true, 16, 2));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(MANDAT_CENTER, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(MANDAT_BILLING, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.MONTENEGRO).put(ACCEPT_BUSINESS_CONTRACT, new EFieldUserProfileProps(false, false, 0, 0));

        // bosna
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(NAME, new EFieldUserProfileProps(true, true, 35, 0));
        // Bosnia switches on fields that every other country leaves at (false, false): TYPE,
        // CLID1, EMAIL2 and ACCEPT_BUSINESS_CONTRACT. It also sets both flags on PHONE, where
        // Serbia sets only the second.
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(TYPE, new EFieldUserProfileProps(true, true, 20, 0));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(PIB, new EFieldUserProfileProps(true, true, GUIUtils.getPIBMaxLength(), 0));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(CLID1, new EFieldUserProfileProps(true, true, 13, 0));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(CLID2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(CONTACT_PERSON, new EFieldUserProfileProps(false, true, 30, 0));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(ADDRESS, new EFieldUserProfileProps(true, true, 70, 0));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(BANK_ACCOUNT_NR, new EFieldUserProfileProps(false, true, Messages._GUI_FORMAT_BANK_ACCOUNT.length(), 1));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(PHONE, new EFieldUserProfileProps(true, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(MOBILE_PHONE, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(FAX, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(EMAIL, new EFieldUserProfileProps(true, true, 70, 1));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(EMAIL2, new EFieldUserProfileProps(true, true, 70, 1));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(PASSWORD1, new EFieldUserProfileProps(true, true, 16, 2));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(PASSWORD2, new EFieldUserProfileProps(true, true, 16, 2));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(MANDAT_CENTER, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(MANDAT_BILLING, new EFieldUserProfileProps(false, false, 0, 1));
        // ACCEPT_BUSINESS_CONTRACT has both flags set but a 0 in the third slot. That is the same
        // number used for switched-off fields, so getMaxLenth returns 0 for it.
        M_PROPERTIES.get(ECountryCode.BOSNIA).put(ACCEPT_BUSINESS_CONTRACT, new EFieldUserProfileProps(true, true, 0, 1));
        
        // slovakia
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(NAME, new EFieldUserProfileProps(true, true, 35, 0));
        // Slovakia sets both passwords, BANK_ACCOUNT_NR and FAX to (false, false), so with this
        // country those fields are neither required nor visible. It sets MOBILE_PHONE's first flag
        // where Serbia leaves it off and gives PIB only its second flag. MANDAT_CENTER and
        // MANDAT_BILLING get their second flag true with a 0 in the third slot.
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(TYPE, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(PIB, new EFieldUserProfileProps(false, true, GUIUtils.getPIBMaxLength(), 0));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(CLID1, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(CLID2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(CONTACT_PERSON, new EFieldUserProfileProps(false, true, 30, 0));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(ADDRESS, new EFieldUserProfileProps(true, true, 70, 0));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(BANK_ACCOUNT_NR, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(PHONE, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(MOBILE_PHONE, new EFieldUserProfileProps(true, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(FAX, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EMAIL, new EFieldUserProfileProps(true, true, 70, 1));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(EMAIL2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(PASSWORD1, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(PASSWORD2, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(MANDAT_CENTER, new EFieldUserProfileProps(false, true, 0, 1));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(MANDAT_BILLING, new EFieldUserProfileProps(false, true, 0, 1));
        M_PROPERTIES.get(ECountryCode.SLOVAKIA).put(ACCEPT_BUSINESS_CONTRACT, new EFieldUserProfileProps(false, false, 0, 0));

        // hungary
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(NAME, new EFieldUserProfileProps(true, true, 35, 0));
        // Hungary matches Serbia entry for entry except BANK_ACCOUNT_NR, which is (false, false,
        // 0, 1) here.
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(TYPE, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(PIB, new EFieldUserProfileProps(true, true, GUIUtils.getPIBMaxLength(), 0));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(CLID1, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(CLID2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(CONTACT_PERSON, new EFieldUserProfileProps(false, true, 30, 0));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(ADDRESS, new EFieldUserProfileProps(true, true, 70, 0));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(BANK_ACCOUNT_NR, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(PHONE, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(MOBILE_PHONE, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(FAX, new EFieldUserProfileProps(false, true, 23, 1));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(EMAIL, new EFieldUserProfileProps(true, true, 70, 1));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(EMAIL2, new EFieldUserProfileProps(false, false, 0, 0));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(PASSWORD1, new EFieldUserProfileProps(true, true, 16, 2));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(PASSWORD2, new EFieldUserProfileProps(true, true, 16, 2));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(MANDAT_CENTER, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(MANDAT_BILLING, new EFieldUserProfileProps(false, false, 0, 1));
        M_PROPERTIES.get(ECountryCode.HUNGARY).put(ACCEPT_BUSINESS_CONTRACT, new EFieldUserProfileProps(false, false, 0, 0));
    }

    /**
     * The label is the only constructor argument, so every country gets the same label text for a
     * constant.
     */
    private EFieldsNewProfile(String label) {
        m_label = label;
    }

    /**
     * Returns the label fixed at construction; unlike the getters below, it does not consult the
     * configured country.
     */
    @Override
    public String getLabelText() {
        return m_label;
    }

    /**
     * Reads the configured default country on each call rather than caching it, then looks up this
     * constant's entry. Under _UNDEFINED this returns 0 for every field.
     */
    @Override
    public int getPanelOrdinalNr() {
        ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
        return M_PROPERTIES.get(countryCode).get(this).getPanelOrdinalNr();
    }

    /**
     * Same two-level lookup as getPanelOrdinalNr. A null country code, or one missing from
     * M_PROPERTIES, makes the outer get return null, and this line then throws
     * NullPointerException.
     */
    @Override
    public boolean isRequired() {
        ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
        return M_PROPERTIES.get(countryCode).get(this).isRequired();
    }

    public boolean isVisible() {
        if (isRequired()) {
            return true;
        }
        else {
            ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
            return M_PROPERTIES.get(countryCode).get(this).isVisible();
        }
    }

    /**
     * Width is not taken from the table and is 0 for every field and every country.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    /**
     * Looks up the maximum length stored in this constant's entry for the configured country.
     * Under _UNDEFINED every number is 0, so the result is 0 for each field; otherwise it is
     * whatever number the static block stored for that field.
     */
    @Override
    public int getMaxLenth() {
        ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
        return M_PROPERTIES.get(countryCode).get(this).getMaxLength();
    }

    /**
     * Resizing here, and moving below, are allowed for every constant regardless of the configured
     * country, since neither method consults M_PROPERTIES.
     */
    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public boolean isMoveable() {
        return true;
    }
}
