package rs.cynelin.expedit.common.routing;

/** How the courier delivers on a route. */
public enum ERouteCourierType {
    VEHICLE,
    WALK,
}
