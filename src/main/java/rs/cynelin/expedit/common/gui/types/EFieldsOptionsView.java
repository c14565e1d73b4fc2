package rs.cynelin.expedit.common.gui.types;

import java.text.MessageFormat;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.ELabel;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Field names for the options editor view.
 */
public enum EFieldsOptionsView implements ELabel {
    // Printing
    PRINTING_PAUSE_BETWEEN(Messages.OptionsEditorView_4), // Pause between jobs
    PRINTING_CANCEL_IF_NOT_SUPPORTED(Messages.OptionsEditorView_5), // Cancel if feature is not supported
    PRINTING_INFORM_AT_END(Messages.OptionsEditorView_6), // Inform me at the end
    /**
     * The three manual-settings constants share one label, so a label does not identify a single
     * constant.
     */
    PRINT_STICKERS_MANUAL_SETTINGS(Messages._LBL_USER_WILL_DEFINE_PRINT_OPTIONS_MANUALLY),
    PRINT_REPORT_MANUAL_SETTINGS(Messages._LBL_USER_WILL_DEFINE_PRINT_OPTIONS_MANUALLY),
    PRINT_MINIREPORT_MANUAL_SETTINGS(Messages._LBL_USER_WILL_DEFINE_PRINT_OPTIONS_MANUALLY),
    PRINTING_GROUP_PRINTER_STICKERS(Messages.OptionsEditorView_7), // Sticker printer
    PRINTING_GROUP_PRINTER_REPORT(Messages.OptionsEditorView_8), // Report printer
    PRINTING_GROUP_PRINTER_MINI_REPORT(Messages.OptionsEditorView_9), // Mini-Report printer
    PRINTING_FORMAT(Messages.OptionsEditorView_10), // Printer format
    PRINTING_PRINT_LABELS_ROTATE180(Messages.OptionsEditorView_RotateLabels180),
    /**
     * Labels are computed once, when the enum class loads. A language or configuration change
     * after that is not reflected. The index 1 to 3 fills the placeholder in the shared message.
     */
    PRINTING_PRINT_LABELS_REF1_AS_BARCODE(String.format(Messages.OptionsEditorView_PrintRefnAsBarcode, 1)),
    PRINTING_PRINT_LABELS_REF2_AS_BARCODE(String.format(Messages.OptionsEditorView_PrintRefnAsBarcode, 2)),
    PRINTING_PRINT_LABELS_REF3_AS_BARCODE(String.format(Messages.OptionsEditorView_PrintRefnAsBarcode, 3)),
    PRINTING_GROUP_MEDIA(Messages.OptionsEditorView_11), // Media
    PRINTING_PRINT_REFERENCE1(Messages.OptionsEditorView_12), // Print reference 1
    PRINTING_PRINT_MINI_LABELS(Messages.OptionsEditorView_51), // Print mini-labels
    PRINTING_PRINT_MINI_REPORT(Messages.OptionsEditorView_13), // Print mini-report
    PRINTING_PRINT_SHIPPING_LIST_COPIES(Messages.NumberOfCopiesToPrint), 
    PRINT_SHIPPER_LOGO(Messages.OptionsEditorView_49), 
    // Editing
    EDITING_COMMON_HIGHLIGHT_ACTIVE_FIELD(Messages.OptionsEditorView_14), // Highlight active field
    EDITING_COMMON_USE_ENTER_AS_TAB(Messages.OptionsEditorView_15), // Use Enter as TAB
    EDITING_COMMON_USE_FANCY_SAVING(Messages.OptionsEditorView_32), // Use fancy saving

    // Customer
    EDITING_EDITOR_CUSTOMER_SAVE_OPENS_NEW(Messages.OptionsEditorView_18), // "Save" - open new record
    /**
     * A colon is appended to the message text, so the label ends in ":".
     */
    EDITING_EDITOR_CUSTOMER_PASSWORD(Messages.ChangesArePasswordProtected + ":"),
    EDITING_EDITOR_CUSTOMER_PASSWORD_EDIT_HYPERLINK(Messages.ImportDataEditorView_5), // Edit
    
    EDITING_EDITOR_SHIPMENT_REFERENCE1_PER_PARCEL(Messages.OptionsEditorShipmentReference1PerParcel),

    // Shipment
    EDITING_EDITOR_SHIPMENT_SAVE_OPENS_NEW(Messages.OptionsEditorView_17), // "Save" - open new record
    EDITING_EDITOR_SHIPMENT_SAVE_PRINTS_STICKER(Messages.OptionsEditorView_28), // "Save" - print sticker
    EDITING_EDITOR_SHIPMENT_KEEP_RECEIVER(Messages.OptionsEditorView_30), // "Save" - keep receiver
    /**
     * For SPS_SLOVAKIA the label has no " 1" suffix. This is decided once, at class
     * initialisation, from the workspace configuration at that moment.
     */
    EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE1(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) ? Messages._LBL_REF_NUMBER : Messages._LBL_REF_NUMBER + " 1"),
    EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE2(Messages._LBL_REF_NUMBER + " 2"),
    EDITING_EDITOR_SHIPMENT_KEEP_REFERENCE3(Messages._LBL_REF_NUMBER + " 3"),
    EDITING_EDITOR_SHIPMENT_KEEP_SERVICES(Messages.OptionsEditorView_44), // "Save" - keep services
    EDITING_EDITOR_SHIPMENT_KEEP_SERVICES_LIST(Messages.OptionsEditorView_45), // "Save" - keep services: list of selected services (expEDIT specific)
    EDITING_EDITOR_SHIPMENT_AUTOACTIVATE_COD(String.format(Messages.OptionsEditorView_1, EServiceCode.CASH_ON_DELIVERY.getLabel())), // auto activate service / feature (e.g. "auto-activate Age check")
    EDITING_EDITOR_SHIPMENT_KEEP_NUMBER_OF_PACKETS(Messages._LBL_NUMBER_OF_PARCELS), // "Save" - keep number of packets
    EDITING_EDITOR_SHIPMENT_KEEP_BILLBASE_TYPE(Messages.OptionsEditorView_31), // "Save" - keep billbase type
    EDITING_EDITOR_SHIPMENT_KEEP_BILLBASE_DATA(Messages.OptionsEditorView_47), // "Save" - keep billbase data
    EDITING_EDITOR_SHIPMENT_KEEP_GOODS_DESCRIPTION(Messages._LBL_GOODS_DESCRIPTION), // "Save" - keep goods description
    EDITING_EDITOR_SHIPMENT_SHOW_NEXT_WORKING_DAY_INFO(Messages._LBL_SHOW_NEXT_WORKING_DAY_INFO), 
    EDITING_EDITOR_SHIPMENT_AUTOFILL_REFERENCE2(String.format(Messages.OptionsEditorView_59, Messages._LBL_REF_NUMBER + " 2")),
    /**
     * The leading empty string makes this string concatenation. The result reads "<activate> <ref
     * number> + 1".
     */
    EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT(""+Messages._C_ACTIVATE + " " + Messages._LBL_REF_NUMBER + " + 1"),
    EDITING_EDITOR_SHIPMENT_REF1_AUTO_INCREMENT_FORMAT(""+Messages._LBL_REF_NUMBER + " format"),
    EDITING_EDITOR_SHIPMENT_COD_KEEP_VALUE(Messages._KEEP_COD_VALUE),
    EDITING_EDITOR_SHIPMENT_COD_KEEP_PAYMENT_METHOD(Messages._KEEP_COD_PAYMENT_METHOD),

    // Files
    FILES_ASK_USER_ALWAYS(Messages.OptionsEditorView_37), // Ask user for each origin / destination
    FILES_DEFAULT_DIRECTORY(Messages.OptionsEditorView_38), // Default directory (server)
    
    BACKUP_TYPES(Messages.OptionsEditorView_63),
    BACKUP_TIME(Messages.OptionsEditorView_64),
    /**
     * The message is split on "#" around the days input. Part 0 is the text before the field and
     * part 1 the text after it.
     */
    BACKUP_HISTORY_DAYS(StringUtils.split(Messages.ShipmentHistoryBackupDays, "#", false, false)[0]),
    /**
     * The message needs at least one "#". With fewer than two parts, the index [1] throws during
     * enum initialisation, and then no constant of this enum can be used.
     */
    BACKUP_HISTORY_DAYS_SUFFIX(StringUtils.split(Messages.ShipmentHistoryBackupDays, "#", false, false)[1]),
    /**
     * This uses the same label as FILES_DEFAULT_DIRECTORY.
     */
    BACKUP_DEFAULT_DIRECTORY(Messages.OptionsEditorView_38), // Default directory (server)

    // Mail
    MAIL_SENDING_DISABLED(String.format(Messages._LBL_DISABLE_EMAIL_SENDING, EServiceCode.NOTIFICATION_RECEIVER_EMAIL.getLabel())),
    MAIL_SMTP_HOST(String.format(Messages._LBL_MAIL_SERVER, "SMTP")), // SMTP Server / IP
    MAIL_IMAP_HOST(String.format(Messages._LBL_MAIL_SERVER, "IMAP")), // IMAP Server / IP (remote server, e.g. gmail.com)
    MAIL_SMTP_PORT(Messages._LBL_MAIL_SMTP_PORT), // SMTP PORT
    MAIL_IMAP_PORT(Messages._LBL_MAIL_IMAP_PORT), // IMAP PORT
    MAIL_SMTP_STARTTLS(Messages._LBL_MAIL_STARTTLS), // Use STARTTLS
    MAIL_SMTP_SSLTLS(Messages._LBL_MAIL_SSLTLS), // Use SSL/TLS
    MAIL_SMTP_AUTH(Messages._LBL_MAIL_SMTP_AUTH), // Authentication required
    MAIL_SMTP_USER(Messages._LBL_USERNAME),
    MAIL_SMTP_PASS(Messages._LBL_PASSWORD),
    MAIL_SMTP_ADDRESS(Messages._F_EMAIL_ADDRESS), // Email address
    MAIL_SMTP_FROM(Messages._LBL_MAIL_FROM), // From
    MAIL_SMTP_ADDRESSFROM_LABEL(""), // address label for e-mail
    MAIL_SMTP_TESTADDRESS(Messages.MailConfiguration_1), // Email address (for testing - separated by comma)

    // Preferences for the last import profile
    AUTOIMPORT_METHOD(Messages._LBL_AUTOIMPORT_METHOD),
    AUTOIMPORT_PROFILE(Messages._LBL_AUTOIMPORT_PROFILE),
    AUTOIMPORT_INPUT_FILES_PATH(Messages._LBL_AUTOIMPORT_INPUT_FILES_PATH),

    // Automation
    AUTOMATION_MERGE_SHIPMENTS(Messages.OptionsAutomation_MergeShipments),

    /**
     * This uses MessageFormat ({0}-style placeholders), unlike the String.format calls above. The
     * seal label is lower-cased with the default locale.
     */
    RCOD_VALUE_FIELD(MessageFormat.format(Messages._LBL_FIELD_FOR_PARAMNAME, Messages._LBL_RCOD_SEAL.toLowerCase())),
    
    /**
     * This semicolon ends the constant list, so new constants go above it.
     */
    ;

    private final String m_label;
    
    EFieldsOptionsView(final String label) {
        m_label = label;
    }
    
    /**
     * Returns the label fixed when the class was initialised.
     */
    @Override
    public String getLabelText() {
        return m_label;
    }
}
