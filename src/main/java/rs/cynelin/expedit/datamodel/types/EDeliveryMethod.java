package rs.cynelin.expedit.datamodel.types;

/**
 * How a tracking-number series reaches the client; a delayed method becomes its plain one once approved.
 */
public enum EDeliveryMethod {

    HTTP,
    SMTP,
    DELAYED_HTTP,
    DELAYED_SMTP
}
