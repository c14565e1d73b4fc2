/*
 * Keeps one map of routes per courier type, keyed by address descriptor. A daemon worker fills it
 * from queued addresses, asking the service for each courier type not yet cached. getRoute also
 * asks synchronously for a route that is not yet cached. Until enableService is called, addToQueue
 * ignores addresses and getRoute answers only from the cache or with the default route. After a
 * failed request, every lookup skips the service for a minute.
 */
package rs.cynelin.expedit.routing.web.routes;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.routing.ERouteCourierType;
import rs.cynelin.expedit.common.routing.ERouteLevelType;
import rs.cynelin.expedit.common.routing.ERoutingMethod;
import rs.cynelin.expedit.common.routing.Route;
import rs.cynelin.expedit.common.routing.RoutePerAddressDescriptor;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;

/**
 * Street-level delivery routes from the online routing service, resolved in the background for the addresses
 * queued and kept for the run. The service: GET .../route?address=&postalCode=&city=&parcelShop=&parcelLocker=
 * &center=&centerNr=&route=(default route)&courier=VEHICLE|WALK, answered in UTF-8 text by one line
 * "routeNr;centerAbbr;centerNr;ERoutingMethod;ERouteLevelType;ERouteCourierType;lat;lon", or by nothing when the
 * address has no route. Without an answer the postal code's default route is used.
 */
public final class RoutingTableWebRoutes {

    private static final String SERVICE_PATH = "://routing.example/route";
    /** After a failed request the service is not asked again for this long. */
    private static final long RETRY_AFTER_MS = 60000;

    private static final RoutingTableWebRoutes INSTANCE = new RoutingTableWebRoutes();

    /**
     * The constructor creates one map for every courier type, so m_cache.get(type) never returns
     * null. An address counts as resolved only when every map holds it.
     */
    private final Map<ERouteCourierType, Map<RoutePerAddressDescriptor, Route>> m_cache = new ConcurrentHashMap<>();
    private final LinkedBlockingQueue<RoutePerAddressDescriptor> m_queue = new LinkedBlockingQueue<>();
    private final Set<RoutePerAddressDescriptor> m_queued = ConcurrentHashMap.newKeySet();
    /**
     * Rises only when m_queued accepts a descriptor and falls only when the worker removes that
     * descriptor again, so isReady waits for exactly the addresses still queued; disableService
     * resets both.
     */
    private final AtomicInteger m_pending = new AtomicInteger();
    private volatile boolean m_enabled;
    /**
     * Stays 0 until a request fails.
     */
    private volatile long m_lastFailure;
    private Thread m_worker;

    private RoutingTableWebRoutes() {
        for (final ERouteCourierType type : ERouteCourierType.values()) {
            m_cache.put(type, new ConcurrentHashMap<RoutePerAddressDescriptor, Route>());
        }
    }

    public static RoutingTableWebRoutes getInstance() {
        return INSTANCE;
    }

    public synchronized void enableService() {
        m_enabled = true;
        if (m_worker == null || !m_worker.isAlive()) {
            m_worker = new Thread(this::work, "Expedit routing");
            m_worker.setDaemon(true);
            m_worker.start();
        }
    }

    /** Stops the background work; queued addresses are dropped, resolved routes kept. */
    public synchronized void disableService() {
        m_enabled = false;
        m_queue.clear();
        m_queued.clear();
        m_pending.set(0);
        if (m_worker != null) {
            // The interrupt wakes the worker from m_queue.take(), and the resulting
            // InterruptedException ends work.
            m_worker.interrupt();
            m_worker = null;
        }
    }

    public boolean isServiceEnabled() {
        return m_enabled;
    }

    /** @return true when no queued address is waiting for its routes */
    public boolean isReady() {
        return m_pending.get() <= 0;
    }

    /** Queues the address so that its routes (both courier types) are at hand when printing. */
    public void addToQueue(final RoutePerAddressDescriptor descriptor) {
        // An address already cached for every courier type, or already queued (m_queued.add
        // returns false), is skipped, so the pending count rises once per address.
        if (!m_enabled || descriptor == null || isResolved(descriptor) || !m_queued.add(descriptor)) {
            return;
        }
        m_pending.incrementAndGet();
        m_queue.add(descriptor);
    }

    /** @return the route found for the address, or the postal code's default route; never null */
    public Route getRoute(final RoutePerAddressDescriptor descriptor, final ERouteCourierType courierType) {
        final Route cached = m_cache.get(courierType).get(descriptor);
        if (cached != null) {
            return cached;
        }
        // A missing route is asked on the caller's thread. A failed or skipped request is not
        // cached, so a later call tries again once the retry delay is over.
        final Route route = m_enabled ? resolve(descriptor, courierType) : null;
        return (route != null) ? route : getDefaultRoute(descriptor, courierType);
    }

    private boolean isResolved(final RoutePerAddressDescriptor descriptor) {
        for (final Map<RoutePerAddressDescriptor, Route> routes : m_cache.values()) {
            if (!routes.containsKey(descriptor)) {
                return false;
            }
        }
        return true;
    }

    private void work() {
        while (m_enabled && !Thread.currentThread().isInterrupted()) {
            try {
                final RoutePerAddressDescriptor descriptor = m_queue.take();
                try {
                    for (final ERouteCourierType type : ERouteCourierType.values()) {
                        // Only courier types not yet cached are asked. For example, if getRoute
                        // already fetched VEHICLE, only WALK is left to ask.
                        if (!m_cache.get(type).containsKey(descriptor)) {
                            resolve(descriptor, type);
                        }
                    }
                } finally {
                    // The finally lowers the count even when resolve throws. remove returns false
                    // if disableService cleared the set meanwhile, so the reset count is not
                    // lowered again.
                    if (m_queued.remove(descriptor)) {
                        m_pending.decrementAndGet();
                    }
                }
            } catch (final InterruptedException e) {
                return;
            }
        }
    }

    /** @return the service's route (kept), null if the service could not be asked */
    private Route resolve(final RoutePerAddressDescriptor d, final ERouteCourierType courierType) {
        // With m_lastFailure still 0, the difference is the whole current time, so the first
        // request is never skipped.
        if (System.currentTimeMillis() - m_lastFailure < RETRY_AFTER_MS) {
            return null;
        }
        try {
            final String url = NetworkUtils.getHttpProtocol() + SERVICE_PATH + "?address=" + encode(d.getRawAddress())
                    + "&postalCode=" + d.getPostalCode() + "&city=" + encode(d.getCity())
                    + "&parcelShop=" + d.isParcelShopAddress() + "&parcelLocker=" + d.isParcelLockerAddress()
                    + "&center=" + encode(d.getCenterAbbr()) + "&centerNr=" + d.getCenterID()
                    + "&route=" + d.getDefaultRouteNumber() + "&courier=" + courierType.name();
            final List<String> lines = URLUtils.readURLtoStrings(url);
            final String answer = lines.isEmpty() ? "" : lines.get(0).trim();
            // An empty answer means the address has no route. Its default route is cached, so the
            // service is not asked about that address again.
            final Route route = answer.isEmpty() ? getDefaultRoute(d, courierType) : parseRoute(answer);
            m_cache.get(courierType).put(d, route);
            return route;
        } catch (final IOException | IllegalArgumentException e) {
            m_lastFailure = System.currentTimeMillis();
            AppUtils.getLogger().logError("[RTWR001] " + e.getMessage(), true); //$NON-NLS-1$
            return null;
        }
    }

    private static Route parseRoute(final String line) {
        final List<String> f = StringUtils.splitAsList(line, ";", false, true);
        if (f.size() != 8) {
            throw new IllegalArgumentException("Wrong routing service answer: " + line);
        }
        // The level is parsed first because it also sets the flag argument, which is true for
        // every level except STREET.
        final ERouteLevelType level = ERouteLevelType.valueOf(f.get(4));
        return new Route(Integer.parseInt(f.get(0)), f.get(1), Integer.parseInt(f.get(2)), ERoutingMethod.valueOf(f.get(3)),
                level, ERouteCourierType.valueOf(f.get(5)), level != ERouteLevelType.STREET,
                Double.parseDouble(f.get(6)), Double.parseDouble(f.get(7)));
    }

    private static Route getDefaultRoute(final RoutePerAddressDescriptor d, final ERouteCourierType courierType) {
        return new Route(d.getDefaultRouteNumber(), d.getCenterAbbr(), d.getCenterID(), ERoutingMethod._UNDEFINED,
                ERouteLevelType.POSTAL_CODE, courierType, true, 0d, 0d);
    }

    private static String encode(final String value) {
        return URLEncoder.encode(value == null ? "" : value.trim(), StandardCharsets.UTF_8);
    }
}
