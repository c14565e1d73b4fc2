package rs.cynelin.expedit.common.routing;

/** A delivery route for an address, as the routing service or the postal-code table gives it. */
public class Route {

    private final int m_routeNumber;
    private final String m_center;
    private final int m_centerNumber;
    private final ERoutingMethod m_routingMethod;
    private final ERouteLevelType m_routeLevelType;
    private final ERouteCourierType m_routeCourierType;
    private final boolean m_cnetDefaultRoute;
    private final double m_geoLatitude;
    private final double m_geoLongitude;

    /**
     * @param center the depot's abbreviation
     * @param routingMethod null means {@link ERoutingMethod#_UNDEFINED}
     * @param cnetDefaultRoute the route is the postal code's default one, not one found for the street
     */
    public Route(final int routeNumber, final String center, final int centerNumber,
            final ERoutingMethod routingMethod, final ERouteLevelType routeLevelType,
            final ERouteCourierType routeCourierType, final boolean cnetDefaultRoute, final double geoLatitude,
            final double geoLongitude) {
        m_routeNumber = routeNumber;
        m_center = center;
        m_centerNumber = centerNumber;
        m_routingMethod = (routingMethod == null) ? ERoutingMethod._UNDEFINED : routingMethod;
        m_routeLevelType = routeLevelType;
        m_routeCourierType = routeCourierType;
        m_cnetDefaultRoute = cnetDefaultRoute;
        m_geoLatitude = geoLatitude;
        m_geoLongitude = geoLongitude;
    }

    /** @return true if there is no route, or it lacks a route number or a depot, so it cannot be printed */
    public static boolean IS_DUMMY_ROUTE(final Route route) {
        return route == null || route.getRouteNumber() <= 0 || route.getCenter() == null
                || route.getCenter().isBlank();
    }

    public int getRouteNumber() {
        return m_routeNumber;
    }

    public String getCenter() {
        return m_center;
    }

    public int getCenterNumber() {
        return m_centerNumber;
    }

    public ERoutingMethod getRoutingMethod() {
        return m_routingMethod;
    }

    public ERouteLevelType getRouteLevelType() {
        return m_routeLevelType;
    }

    public ERouteCourierType getRouteCourierType() {
        return m_routeCourierType;
    }

    public boolean isCnetDefaultRoute() {
        return m_cnetDefaultRoute;
    }

    public double getGeoLatitude() {
        return m_geoLatitude;
    }

    public double getGeoLongitude() {
        return m_geoLongitude;
    }
}
