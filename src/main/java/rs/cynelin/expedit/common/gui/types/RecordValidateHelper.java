/*
 * Mutable validation state for one record: valid and modified flags plus an error message, reset
 * together before the record is checked again.
 */
package rs.cynelin.expedit.common.gui.types;

public class RecordValidateHelper {
    private boolean m_isRecordValid = true;
    private boolean m_isRecordModified = false;
    private String m_errorMessage = null;
    
    public RecordValidateHelper() {}
    
    /**
     * Clears the message first, then restores the defaults; a null message leaves validity alone,
     * so the explicit setRecordValid(true) is what makes the record valid again.
     */
    public void reset() {
        this.setErrorMessage(null);
        this.setRecordModified(false);
        this.setRecordValid(true);
    }
    
    // Valid
    public void setRecordValid(final boolean isRecordValid) {
        m_isRecordValid = isRecordValid;
    }
    public boolean isRecordValid() { return m_isRecordValid; }
    
    // Modified
    public void setRecordModified(final boolean isRecordModified) {
        m_isRecordModified = isRecordModified;
    }
    public boolean isRecordModified() { return m_isRecordModified; }
    
    // Error message
    public void setErrorMessage(final String errorMessage) {
        m_errorMessage = errorMessage;
        if ( errorMessage != null )
            this.setRecordValid(false);
    }
    public String getErrorMessage() { return m_errorMessage; }    
}
