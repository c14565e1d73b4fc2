package rs.cynelin.expedit.routing.simple;

import java.util.Map;

import rs.cynelin.expedit.common.routing.IServiceCenter;
import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * The line haul between service centers, for the routing label: a parcel goes from its source center straight to
 * the destination center when one of them is the country's hub, else through the hub.
 */
public final class RoutingTable {

    /** Hub center of each country variant, by two-letter country code. */
    private static final Map<String, String> HUBS = Map.of("RS", "BG", "SK", "BA", "BA", "SA", "ME", "PG", "HU", "BU");

    private RoutingTable() {
    }

    /**
     * @return the source center, and after a '-' the next center on the way: "BG" for delivery within BG, "NS-BG"
     *         from NS to BG or through it, "BG-NI" from the hub BG to NI; "" without a source center
     */
    public static String getSourceCenterAbbr(final String srcCenterAbbr, final String destCenterAbbr) {
        if (srcCenterAbbr == null || srcCenterAbbr.isBlank()) {
            return "";
        }
        final String src = srcCenterAbbr.trim();
        if (destCenterAbbr == null || destCenterAbbr.isBlank() || src.equalsIgnoreCase(destCenterAbbr.trim())) {
            return src;
        }
        final String dest = destCenterAbbr.trim();
        final String hub = HUBS.get(AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev());
        final boolean direct = hub == null || hub.equalsIgnoreCase(src) || hub.equalsIgnoreCase(dest);
        return src + "-" + (direct ? dest : hub);
    }

    public static String getSourceCenterAbbr(final IServiceCenter srcCenter, final IServiceCenter destCenter) {
        return getSourceCenterAbbr(srcCenter == null ? null : srcCenter.getCenterAbbr(),
                destCenter == null ? null : destCenter.getCenterAbbr());
    }
}
