/*
 * Checks two Route rules through a small factory. IS_DUMMY_ROUTE accepts null and treats a route
 * as dummy when its number is 0 or its center text is empty. A route built with a null fourth
 * argument reports _UNDEFINED as its routing method.
 */
package rs.cynelin.expedit.common.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RouteTest {

    @Test
    public void aRouteWithoutNumberOrDepotIsDummy() {
        assertTrue(Route.IS_DUMMY_ROUTE(null));
        assertTrue(Route.IS_DUMMY_ROUTE(route(0, "BG")));
        assertTrue(Route.IS_DUMMY_ROUTE(route(12, "")));
        assertFalse(Route.IS_DUMMY_ROUTE(route(12, "BG")));
    }

    @Test
    public void aMissingRoutingMethodIsUndefined() {
        assertEquals(ERoutingMethod._UNDEFINED, route(12, "BG").getRoutingMethod());
    }

    /**
     * Only the number and center vary between calls; the other seven arguments are fixed,
     * including the null in fourth place.
     */
    private static Route route(final int number, final String center) {
        return new Route(number, center, 1, null, ERouteLevelType.STREET, ERouteCourierType.VEHICLE, false, 44.8, 20.4);
    }
}
