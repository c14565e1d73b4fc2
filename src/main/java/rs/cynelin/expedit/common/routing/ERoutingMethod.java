package rs.cynelin.expedit.common.routing;

/** Who worked out a route; its code goes into the CIF (Shipment customRouteSourceNr). */
public enum ERoutingMethod {
    _UNDEFINED(0),
    ADDHELIX_CITY_EXPRESS(1),
    CYNELIN_CITY_EXPRESS(2),
    ;
    private final int m_methodCodeCIF;

    private ERoutingMethod(final int methodCodeCIF) {
        m_methodCodeCIF = methodCodeCIF;
    }

    public int getMethodCodeCIF() {
        return m_methodCodeCIF;
    }
}
