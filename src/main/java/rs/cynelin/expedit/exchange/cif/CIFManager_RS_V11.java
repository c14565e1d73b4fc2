package rs.cynelin.expedit.exchange.cif;

import e10.EndOfTheDayReport;
import e10.Shipment;

import java.util.List;

import rs.cynelin.expedit.datamodel.types.EServiceCode;

/**
 * CIF version 11 of City Express Serbia: the columns of version 10, then those of {@link EColumnV11}
 * (column index = number of version 10 columns + ordinal), with the route worked out for the label.
 */
public class CIFManager_RS_V11 extends AbstractCIFManager {

    /** The columns version 11 adds after those of version 10. */
    public enum EColumnV11 implements ICIFSpecification {
        /** route number, 0 if the postal code's default route was printed */
        ROUTE_NR,
        ROUTE_CENTER_CODE,
        ROUTE_CENTER_NR,
        /** ERoutingMethod CIF code of who found the route */
        ROUTE_SOURCE,
        /** ECashOnDeliveryPaymentOption and ECashOnDeliveryCurrency values, empty without cash on delivery */
        COD_PAYMENT_OPTION,
        COD_CURRENCY,
        PERSONAL_DELIVERY_NAME,
    }

    public CIFManager_RS_V11(final EndOfTheDayReport report, final CIFManagerDescriptor descriptor) {
        super(report, descriptor);
    }

    @Override
    protected int getVersion() {
        return 11;
    }

    @Override
    protected List<String> getColumns(final Shipment s) {
        final List<String> columns = getColumnsV10(s);
        final boolean cod = hasService(s, EServiceCode.CASH_ON_DELIVERY);
        for (final EColumnV11 column : EColumnV11.values()) {
            switch (column) {
                case ROUTE_NR: columns.add(Integer.toString(s.getCustomRouteNr())); break;
                case ROUTE_CENTER_CODE: columns.add(clean(s.getCustomRouteCenterCode())); break;
                case ROUTE_CENTER_NR: columns.add(Integer.toString(s.getCustomRouteCenterNr())); break;
                case ROUTE_SOURCE: columns.add(Integer.toString(s.getCustomRouteSourceNr())); break;
                case COD_PAYMENT_OPTION: columns.add(cod ? Integer.toString(s.getCashOnDeliveryPaymentOption()) : ""); break;
                case COD_CURRENCY: columns.add(cod ? Integer.toString(s.getCashOnDeliveryCurrency()) : ""); break;
                case PERSONAL_DELIVERY_NAME: columns.add(clean(s.getPersonalDeliveryName())); break;
                default: throw new IllegalStateException(column.name());
            }
        }
        return columns;
    }
}
