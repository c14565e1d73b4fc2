/*
 * Lists the status bar fields, each tied to a fixed dotted key string that getFieldName returns.
 * The e-mail settings item uses EMAIL_SETTINGS_INFO as the session key that marks its warning as
 * already shown.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

public enum EStatusBarField
{
    COOPERANTS_INFO_TOTAL("list.cooperants.info.total"),
    COOPERANTS_VIEW_DROPDOWN("list.cooperants.dropdown"),

    TRKSERIE_INFO("editor.shipment.trkserie"),

    SHIPMENT_PRINTSHEETS_INFO_SELECTION("editor.shipment.printsheets.selection.info"),
    SHIPMENT_PRINTSHEETS_INFO_TOTAL("editor.shipment.printsheets.total.info"),

    WEBBROWSER_PAGE_INFO("webbrowser.page.info"),

    STATUS_INFO_INTERNET_CONNECTION("status.info.internetconnection"),
    STATUS_INFO_CUTOFF_TIME("status.info.cutofftime"),
    
    EMAIL_SETTINGS_INFO("email.settings.info"),
    ;
    
    private final String m_fieldName;
    
    /**
     * Each constant passes its key string here, and the key never changes after that.
     */
    EStatusBarField(String fieldName)
    {
        m_fieldName = fieldName;
    }
    
    public String getFieldName()
    {
        return m_fieldName;
    }
}
