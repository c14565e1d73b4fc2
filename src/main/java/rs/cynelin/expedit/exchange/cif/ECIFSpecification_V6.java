package rs.cynelin.expedit.exchange.cif;

/**
 * CIF version 6: one shipment a line, ';'-separated, ordinal = column index. A version 6 file may have no
 * VERSION line. SURCHARGE_FLAG_LIST holds one '+' or '-' per surcharge: business to customer, document collection.
 */
public enum ECIFSpecification_V6 implements ICIFSpecification {
    REF1_AND_SHIPMT_ID,
    NUMBER_OF_COLIS,
    /** EBillingOption external code */
    DIM_UNIT,
    /** billing base value */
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
    /** ENotificationType numeric value: 0 none, 1 GSM, 2 e-mail, 3 both */
    C_NOTIFICATION_TYPE,
    INTL_REF,
    REF2,
    REF3,
    /** EServiceCode integer value of UNTIL_1300 or UNTIL_2100, else STANDARD */
    EXPRESS_TYP,
    /** EServiceCode integer value of PAYMENT_BY_SENDER, PAYMENT_BY_RECEIVER or CASH_PREPAID */
    EXW,
    COD_VALUE,
    SURCHARGE_FLAG_LIST,
}
