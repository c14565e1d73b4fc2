package rs.cynelin.expedit.datamodel.types;

/**
 * How an imported shipment came in; records store the numeric value (0 for a shipment entered in the editor).
 */
public enum EShipmentImportMethod {

    REGULAR_IMPORT(1),
    AUTO_IMPORT(2),
    IMPORT_FROM_BACKUP(3),
    CITYSHIP_APP(4),
    EXTERNAL_API_LABEL_PRINT_ONLY(5);

    private final int m_numValue;

    EShipmentImportMethod(final int numValue) {
        m_numValue = numValue;
    }

    public int getNumValue() {
        return m_numValue;
    }
}
