package rs.cynelin.expedit.exchange.cif;

/**
 * CIF version 10: the columns of version 6 in the same order, then the shipment's date and parcels.
 * SURCHARGE_FLAG_LIST holds one '+' or '-' per surcharge: business to customer, document collection,
 * phone notice to the receiver, hypermarket delivery.
 */
public enum ECIFSpecification_V10 implements ICIFSpecification {
    REF1_AND_SHIPMT_ID,
    NUMBER_OF_COLIS,
    DIM_UNIT,
    DIM_CNT,
    PARCEL_KG,
    S_NAME,
    S_STR,
    S_PLZ,
    S_ORT,
    S_TEL,
    S_FAX,
    S_NOTIFICATION_GSM,
    S_NOTIFICATION_EMAIL,
    C_NAME,
    C_STR,
    C_PLZ,
    C_ORT,
    C_TEL,
    C_FAX,
    C_NOTIFICATION_GSM,
    C_NOTIFICATION_EMAIL,
    C_NOTIFICATION_TYPE,
    INTL_REF,
    REF2,
    REF3,
    EXPRESS_TYP,
    EXW,
    COD_VALUE,
    SURCHARGE_FLAG_LIST,
    /** two-letter country code of the receiver, empty for the program's country */
    C_COUNTRY,
    /** date the shipment was made, yyyyMMdd */
    SHIPMENT_DATE,
    /** complete tracking codes of the parcels, ','-separated; a cancelled parcel (kept only if asked) starts with '-' */
    PARCEL_NUMBERS,
    /** the same for the return parcels */
    RETOURE_PARCEL_NUMBERS,
    INSURANCE_VALUE,
    /** A: active, S: cancelled (kept only if asked) */
    STATUS,
}
