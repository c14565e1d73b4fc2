/*
 * Names the barcode types a barcode URI can ask for, each bound to a configuration file name and a
 * rotation in degrees. Some pairs share a file and differ only in name; SLBL and REF1 are the only
 * ones rotated, by -90.
 */
package rs.cynelin.expedit.common.gui.print.fop.barcode;

/**
 * List of available barcode types
 */
public enum EBarcodeType {
    
    MUL("cfg_multicode.xml", 0),
    PLZ("cfg_postalCode.xml", 0),
    RTI_SK("cfg_routingInfo_SK.xml", 0),
    RTIROT90_SK("cfg_routingInfo_SK.xml", 0),
    TRKS("cfg_trackingCodeSticker.xml", 0),
    TRKS_SK("cfg_trackingCodeSticker_SK.xml", 0),
    TRKR("cfg_trackingCodeReport.xml", 0),
    TRKR_RS("cfg_trackingCodeReport_RS.xml", 0),
    RCID("cfg_cargoIDReport.xml", 0),
    SLBL("cfg_sticker_smallLabel.xml", -90),
    REF1("cfg_sticker_reference1.xml", -90),
    RREF1("cfg_report_reference1.xml", 0),
    D2REF1("cfg_report_reference1.xml", 0);

    private final String m_configurationFile;
    private final int m_rotation;

    private EBarcodeType(String configurationFile, int rotation) {
        m_configurationFile = configurationFile;
        m_rotation = rotation;
    }

    public String getConfigurationFile() {
        return m_configurationFile;
    }

    public int getRotation() {
        return m_rotation;
    }

    /**
     * valueOf is exact and case-sensitive and throws on null or unknown names, so for example trks
     * or null both give MUL.
     */
    public static EBarcodeType getValueOfSafely(String value) {
        try {
            return EBarcodeType.valueOf(value);
        } catch (Exception e) {
            return MUL; // unknown or missing value falls back to the multicode type
        }
    }
}
