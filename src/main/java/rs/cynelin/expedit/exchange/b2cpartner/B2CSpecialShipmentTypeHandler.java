package rs.cynelin.expedit.exchange.b2cpartner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;

/**
 * The B2C partner's catalogue of special shipment types, read once per run from its service
 * (GET .../websvc/getSpecialShipmentTypes, UTF-8 text, one "code;label" line per type) and then kept,
 * so that every call gives the same instances.
 */
public final class B2CSpecialShipmentTypeHandler {

    private static final String SERVICE_PATH = "://pricing.service.example/websvc/getSpecialShipmentTypes";
    private static final long RETRY_AFTER_MS = 60000;

    private static B2CSpecialShipmentType[] s_types;
    private static long s_lastFailure;

    private B2CSpecialShipmentTypeHandler() {
    }

    /** @throws IOException if the catalogue is not loaded yet and the partner's service cannot give it */
    public static synchronized B2CSpecialShipmentType[] getShipmentTypes() throws IOException {
        if (s_types == null) {
            try {
                s_types = parse(URLUtils.readURLtoStrings(NetworkUtils.getHttpProtocol() + SERVICE_PATH));
            } catch (final IOException e) {
                s_lastFailure = System.currentTimeMillis();
                throw e;
            }
        }
        return s_types.clone();
    }

    /** @return the type of that code from the catalogue, null if there is none (or the catalogue is unavailable) */
    public static synchronized B2CSpecialShipmentType getShipmentTypeByCode(final String code) {
        if (code == null || code.isBlank()) {
            return null;
        }
        if (s_types == null && System.currentTimeMillis() - s_lastFailure < RETRY_AFTER_MS) {
            return null;
        }
        try {
            for (final B2CSpecialShipmentType type : getShipmentTypes()) {
                if (type.getCode().equalsIgnoreCase(code.trim())) {
                    return type;
                }
            }
        } catch (final IOException e) {
            AppUtils.getLogger().logError("[B2CSTH001] " + e.getMessage(), true); //$NON-NLS-1$
        }
        return null;
    }

    private static B2CSpecialShipmentType[] parse(final List<String> lines) throws IOException {
        final List<B2CSpecialShipmentType> types = new ArrayList<B2CSpecialShipmentType>();
        for (final String line : lines) {
            final List<String> fields = StringUtils.splitAsList(line, ";", false, true);
            if (fields.isEmpty() || fields.get(0).isEmpty()) {
                continue;
            }
            if (fields.size() < 2) {
                throw new IOException("Wrong special shipment type line: " + line);
            }
            types.add(new B2CSpecialShipmentType(fields.get(0), fields.get(1)));
        }
        return types.toArray(new B2CSpecialShipmentType[0]);
    }
}
