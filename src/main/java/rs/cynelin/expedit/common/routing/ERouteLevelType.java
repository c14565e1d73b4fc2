package rs.cynelin.expedit.common.routing;

/** How precisely a route was found: by street, else only by postal code or by depot. */
public enum ERouteLevelType {
    STREET,
    POSTAL_CODE,
    CENTER,
}
