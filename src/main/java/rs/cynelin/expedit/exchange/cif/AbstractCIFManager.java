/*
 * Turns an end-of-day report into CIF text and saves it as a file. getInstance picks the concrete
 * writer from the descriptor's customer. getCIF filters the report's shipments, optionally writes
 * the header, then asks the subclass's getColumns for each shipment line. saveCIF writes that text
 * under createFileName. Version 10 lines come from getColumnsV10, which maps each
 * ECIFSpecification_V10 column through getValue and cleans each value. The report and descriptor
 * are kept by reference and read on every call, so a descriptor changed after construction changes
 * later output.
 */
package rs.cynelin.expedit.exchange.cif;

import e10.Customer;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/**
 * Writer of the CIF, the end-of-day report's shipments as a ';'-separated text file (CP1250, lines ended by "\n"):
 * a header line "VERSION=n;customer;country;serviceCenter;billingCenter;cargoNetID;yyyyMMddHHmmss;shipments;DEMO"
 * (DEMO empty for a licensed program), then one line per shipment in the layout of version n.
 * Cancelled shipments and parcels are left out unless the descriptor asks to keep them.
 */
public abstract class AbstractCIFManager {

    private final EndOfTheDayReport m_report;
    private final CIFManagerDescriptor m_descriptor;

    protected AbstractCIFManager(final EndOfTheDayReport report, final CIFManagerDescriptor descriptor) {
        m_report = report;
        m_descriptor = descriptor;
    }

    /** @return the writer for the descriptor's customer: RS version 11 for City Express Serbia, else version 10 */
    public static AbstractCIFManager getInstance(final EndOfTheDayReport report, final CIFManagerDescriptor descriptor) {
        // An undefined customer gives null rather than a writer, so callers must check the result;
        // a descriptor whose customer was never set is _UNDEFINED.
        switch (descriptor.getCustomer()) {
            case CITY_EXPRESS_SERBIA:
                return new CIFManager_RS_V11(report, descriptor);
            case _UNDEFINED:
                return null;
            default:
                return new CIFManagerV10(report, descriptor);
        }
    }

    /** @return e.g. "CIF_001234_20240131_174501.csv": the user's cargoNet ID and the report's print time */
    public static String createFileName(final EndOfTheDayReport report, final ECIFFormat format) {
        // A report without a user profile gives ID 0, i.e. "CIF_000000_..."; %06d pads to six
        // digits but prints longer IDs in full.
        final int cargoNetID = (report.getUserProfile() == null) ? 0 : report.getUserProfile().getCargoNetID();
        // The indexed arguments let one Calendar supply all six date and time fields. The
        // extension is lower-cased under Locale.ROOT so the user's locale cannot alter the
        // letters.
        return String.format("CIF_%06d_%2$tY%2$tm%2$td_%2$tH%2$tM%2$tS.%3$s", cargoNetID, printTime(report),
                format.name().toLowerCase(Locale.ROOT));
    }

    /** @param skipHeader leave out the VERSION line, giving the shipment lines only */
    public String getCIF(final ECIFFormat format, final boolean skipHeader) {
        final StringBuilder cif = new StringBuilder();
        final List<Shipment> shipments = new ArrayList<Shipment>();
        for (final Shipment shipment : m_report.getShipmentArray()) {
            // Filtering comes before the header is built, so the header's shipment count always
            // equals the number of shipment lines written.
            if (m_descriptor.isStoreDeletedParcels() || !shipment.getInvalidated()) {
                shipments.add(shipment);
            }
        }
        if (!skipHeader) {
            final ECustomer customer = m_descriptor.getCustomer();
            final int cargoNetID = (m_report.getUserProfile() == null) ? 0 : m_report.getUserProfile().getCargoNetID();
            // Centres are zero-padded to three digits, e.g. 7 becomes "007". For a licensed
            // program the last field is empty, so the header then ends in ';'.
            cif.append(String.format("VERSION=%d;%s;%s;%03d;%03d;%d;%7$tY%7$tm%7$td%7$tH%7$tM%7$tS;%8$d;%9$s\n",
                    getVersion(), customer.name(), m_descriptor.getCountryCode().getCountryCodeAbbrev(),
                    m_descriptor.getServiceCenter(), m_descriptor.getBillingCenter(), cargoNetID, printTime(m_report),
                    shipments.size(), m_descriptor.isDemoVersion() ? "DEMO" : ""));
        }
        for (final Shipment shipment : shipments) {
            // Values are joined without escaping, so getColumns must already have removed ';' and
            // line breaks, as clean does.
            cif.append(String.join(";", getColumns(shipment))).append('\n');
        }
        return cif.toString();
    }

    /** Writes the CIF into the folder under {@link #createFileName(EndOfTheDayReport, ECIFFormat)}. */
    public void saveCIF(final File folder, final ECIFFormat format, final boolean skipHeader) throws IOException {
        // Missing parent folders are created, and an existing folder is accepted.
        Files.createDirectories(folder.toPath());
        // Saving twice in the same folder for the same print second gives the same name and
        // overwrites the earlier file. Characters that CP1250 cannot encode become the charset's
        // replacement byte.
        Files.write(new File(folder, createFileName(m_report, format)).toPath(),
                getCIF(format, skipHeader).getBytes(ECodePage.CP1250.getCharset()));
    }

    protected abstract int getVersion();

    /** @return the values of the shipment's line, in column order */
    protected abstract List<String> getColumns(Shipment shipment);

    /** @return the values of the version 10 columns */
    protected List<String> getColumnsV10(final Shipment s) {
        // A missing shipper or receiver becomes an empty Customer so getValue can call its getters
        // without null checks; whatever they return then passes through clean.
        final Customer shipper = (s.getShipper() == null) ? Customer.Factory.newInstance() : s.getShipper();
        final Customer receiver = (s.getReceiver() == null) ? Customer.Factory.newInstance() : s.getReceiver();
        final List<String> columns = new ArrayList<String>();
        // The file's column order is the enum's declaration order, so reordering
        // ECIFSpecification_V10 changes the layout.
        for (final ECIFSpecification_V10 column : ECIFSpecification_V10.values()) {
            columns.add(clean(getValue(column, s, shipper, receiver)));
        }
        return columns;
    }

    private static String number(final double value) {
        // Locale.US fixes '.' as the decimal point whatever the user's locale, e.g. 3.5 becomes
        // "3.50".
        return String.format(Locale.US, "%.2f", value);
    }

    /** A value cannot hold the separator or a line break. */
    protected static String clean(final String value) {
        // A ';' becomes ',' and each run of CR, LF or tab becomes one space, e.g. "A;B\r\nC"
        // becomes "A,B C"; null gives an empty column.
        return (value == null) ? "" : value.replace(';', ',').replaceAll("[\\r\\n\\t]+", " ").trim();
    }

    /**
     * A service counts as selected when its name equals, case-sensitively, one of the shipment's
     * service codes.
     */
    protected static boolean hasService(final Shipment shipment, final EServiceCode service) {
        for (final ShipmentService selected : shipment.getShipmentServicesArray()) {
            if (service.getName().equals(selected.getServiceCode())) {
                return true;
            }
        }
        return false;
    }

    private String getValue(final ECIFSpecification_V10 column, final Shipment s, final Customer shipper,
            final Customer receiver) {
        switch (column) {
            case REF1_AND_SHIPMT_ID: return s.getReference1();
            case NUMBER_OF_COLIS: return Integer.toString(s.getNumberOfCollis());
            case DIM_UNIT: return EBillingOption.getValueOfSafely(s.getBillBaseType()).getExternalCode();
            case DIM_CNT: return number(s.getBillBaseValue());
            case PARCEL_KG: return number(s.getTotalWeight());
            case S_NAME: return shipper.getName();
            case S_STR: return shipper.getAddress();
            case S_PLZ: return shipper.getPostalCode();
            case S_ORT: return shipper.getCity();
            case S_TEL: return shipper.getPhoneNr();
            case S_FAX: return shipper.getFaxNr();
            case S_NOTIFICATION_GSM: return hasService(s, EServiceCode.NOTIFICATION_SENDER_SMS) ? s.getSenderNotificationGSM() : "";
            case S_NOTIFICATION_EMAIL: return hasService(s, EServiceCode.NOTIFICATION_SENDER_EMAIL) ? s.getSenderNotificationEmail() : "";
            case C_NAME: return receiver.getName();
            case C_STR: return receiver.getAddress();
            case C_PLZ: return receiver.getPostalCode();
            case C_ORT: return receiver.getCity();
            case C_TEL: return receiver.getPhoneNr();
            case C_FAX: return receiver.getFaxNr();
            case C_NOTIFICATION_GSM: return receiver.getGsmTel();
            case C_NOTIFICATION_EMAIL: return receiver.getEmail();
            // No receiver notification gives "0"; SMS plus e-mail gives 1 | 2 = "3".
            case C_NOTIFICATION_TYPE:
                // the numeric values of ENotificationType: GSM 1, e-mail 2, both 3
                return Integer.toString((hasService(s, EServiceCode.NOTIFICATION_RECEIVER_SMS) ? 1 : 0)
                        | (hasService(s, EServiceCode.NOTIFICATION_RECEIVER_EMAIL) ? 2 : 0));
            case INTL_REF: return s.getInternationalReference();
            case REF2: return s.getReference2();
            case REF3: return s.getReference3();
            // STANDARD is checked first and is also the fallback, so it wins over the timed
            // services when several are selected.
            case EXPRESS_TYP: return Integer.toString(firstService(s, EServiceCode.STANDARD, EServiceCode.UNTIL_1300,
                    EServiceCode.UNTIL_2100).getIntegerValue());
            case EXW: {
                // The null fallback leaves the column empty when no payment service is selected.
                final EServiceCode payment = firstService(s, null, EServiceCode.PAYMENT_BY_SENDER,
                        EServiceCode.PAYMENT_BY_RECEIVER, EServiceCode.CASH_PREPAID);
                return (payment == null) ? "" : Integer.toString(payment.getIntegerValue());
            }
            case COD_VALUE: return hasService(s, EServiceCode.CASH_ON_DELIVERY) ? number(s.getCashOnDeliveryValue()) : "";
            case SURCHARGE_FLAG_LIST: return flags(s, EServiceCode.BUSINESS_TO_CUSTOMER, EServiceCode.DOCUMENT_COLLECTION,
                    EServiceCode.NOTIFICATION_RECEIVER_PHONE_AVISO, EServiceCode.HYPERMARKET);
            case C_COUNTRY: return receiver.getCountryCode();
            // A shipment without a creation date is dated with the report's print time.
            case SHIPMENT_DATE: return String.format("%1$tY%1$tm%1$td",
                    (s.getDateCreated() == null) ? printTime(m_report) : s.getDateCreated());
            case PARCEL_NUMBERS: return parcelNumbers(s.getPacketsArray());
            case RETOURE_PARCEL_NUMBERS: return parcelNumbers(s.getRetoureParcelsArray());
            case INSURANCE_VALUE: return hasService(s, EServiceCode.EXTRA_INSURANCE) ? number(s.getInsuranceValue()) : "";
            // "S" can only appear when the descriptor keeps cancelled shipments, since getCIF
            // drops them otherwise.
            case STATUS: return s.getInvalidated() ? "S" : "A";
            // Reached only if a constant is added to ECIFSpecification_V10 without a case here;
            // the whole CIF then fails.
            default: throw new IllegalStateException(column.name());
        }
    }

    private String parcelNumbers(final Packet[] parcels) {
        final List<String> numbers = new ArrayList<String>();
        for (final Packet parcel : parcels) {
            if (!parcel.getInvalidated()) {
                numbers.add(clean(parcel.getTrackingCodeComplete()));
            } else if (m_descriptor.isStoreDeletedParcels()) {
                numbers.add("-" + clean(parcel.getTrackingCodeComplete()));
            }
        }
        // A shipment with no listed parcels gives an empty column.
        return String.join(",", numbers);
    }

    /**
     * The services are tried in argument order and the first selected one is returned, so their
     * order sets the priority; none is returned when nothing matches.
     */
    private static EServiceCode firstService(final Shipment shipment, final EServiceCode none,
            final EServiceCode... services) {
        for (final EServiceCode service : services) {
            if (hasService(shipment, service)) {
                return service;
            }
        }
        return none;
    }

    private static String flags(final Shipment shipment, final EServiceCode... services) {
        final StringBuilder flags = new StringBuilder();
        for (final EServiceCode service : services) {
            // One character per service in argument order, e.g. only document collection selected
            // gives "-+--".
            flags.append(hasService(shipment, service) ? '+' : '-');
        }
        return flags.toString();
    }

    private static Calendar printTime(final EndOfTheDayReport report) {
        // Without a print timestamp, each call gives the current time, so the header and the file
        // name may differ by a second.
        return (report.getPrintTimestamp() == null) ? new GregorianCalendar() : report.getPrintTimestamp();
    }

    /** The generic writer, for every customer but City Express Serbia. */
    private static final class CIFManagerV10 extends AbstractCIFManager {

        CIFManagerV10(final EndOfTheDayReport report, final CIFManagerDescriptor descriptor) {
            super(report, descriptor);
        }

        @Override
        protected int getVersion() {
            return 10;
        }

        @Override
        protected List<String> getColumns(final Shipment shipment) {
            // Version 10 writes exactly the ECIFSpecification_V10 columns, with nothing after
            // them.
            return getColumnsV10(shipment);
        }
    }
}
