package rs.cynelin.expedit.datamodel;

/**
 * Criteria by which one day report takes in several end-of-day reports.
 */
public enum EMultiReportCriteria {

    CIF_AND_TIF
}
