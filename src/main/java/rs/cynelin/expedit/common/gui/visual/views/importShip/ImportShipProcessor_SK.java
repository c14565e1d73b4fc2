/*
 * Turns semicolon-separated text lines into address-book customers and shipments, mapping each
 * column to an enum constant by ordinal. parseCustomerLine builds a customer and rejects empty
 * names, duplicates of stored customers, disallowed foreign countries and unknown home postal
 * codes. parseShipmentLine reads one packet per line. A line at parcel position 1, or any line
 * when no shipment is in progress, starts a shipment filled from that line. Later lines only
 * append a packet to the shipment the caller passes back in. Packet lines of one shipment must
 * therefore arrive consecutively, first one first, with the returned shipment kept until it is
 * complete.
 */
package rs.cynelin.expedit.common.gui.visual.views.importShip;

import e10.Customer;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CountryCodeUtils;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;

/**
 * City Ship importer module.<br>
 * The first line is a header. Shipment lines describe one packet each; a
 * multi-packet shipment is built from consecutive lines, and a shipment is
 * complete once all of its packets have been read.
 */
public class ImportShipProcessor_SK extends AbstractImportShipProcessor
{

    /**
     * Optional numeric ID, followed by the name and further fields separated by ';'.
     */
    private final Pattern m_patternAddressLine = Pattern.compile("(ID:{0,1}[0-9]+){0,1};.+;.*");

    /**
     * A shipment line starts with a date followed by ';' and further fields.
     */
    private final Pattern m_patternShipmentLine = Pattern.compile("[0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{2,4};.+");

    /**
     * 16-digit parcel tracking number.
     */
    private final Pattern m_patternTRK = Pattern.compile("[0-9]{16}");

    /**
     * <pre>
     * Date format: 31.12.2009
     * </pre>
     */
    private final DateFormat m_dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Returns true for every file type, so the first line of any input counts as a header.
     */
    @Override
    public boolean firstLineIsHeader(EImportShipFileType fileType)
    {
        return true;
    }

    /**
     * Returns the same precompiled instance on every call; it is built once per processor.
     */
    @Override
    protected Pattern getPatternAddressLine()
    {
        return m_patternAddressLine;
    }

    /**
     * Returns the same precompiled instance on every call. Only the leading date and the first
     * separator are checked; the column count is not.
     */
    @Override
    protected Pattern getPatternShipmentLine()
    {
        return m_patternShipmentLine;
    }

    /**
     * Builds a new customer from one address line, or throws ExpeditException with a localized
     * message when the line cannot be accepted. Column i of the line feeds the address enum
     * constant with ordinal i, so reordering that enum shifts which column fills which property.
     * The stored customers are only read for the duplicate check; the returned customer is not
     * added to them here.
     */
    @Override
    public Customer parseCustomerLine(final String line) throws ExpeditException
    {
        // String.split drops trailing empty strings, so a line ending in ";;" yields fewer
        // elements than columns; the loop below pads the missing ones.
        String f[] = line.split(";");
        Map<EImportShipField_SK_Address, String> map = new HashMap<>();

        for (EImportShipField_SK_Address key : EImportShipField_SK_Address.values())
        {
            // Fields beyond the split length map to "" rather than null, so every later map.get
            // returns a non-null string. For example, "ID1;Name" yields ID and NAME, and every
            // other field becomes "".
            if (f.length > key.ordinal())
            {
                map.put(key, f[key.ordinal()].trim());
            }
            else
            {
                map.put(key, "");
            }
        }

        String name =  map.get(EImportShipField_SK_Address.NAME);

        // The name comes from a trimmed value, so a name of only spaces is also rejected. The
        // message shows the ID column to identify the line.
        if (name.length()==0)
        {
            throw new ExpeditException (String.format(Messages.ImportShipDataView_34, map.get(EImportShipField_SK_Address.ID)));
        }



        // Iterates over an array taken from the customer collection rather than the collection
        // itself. A customer counts as a duplicate only if all five fields match ignoring case. If
        // any one differs, for example the contact person, the line is accepted as a new customer.
        for (Customer c : SessionDataProvider.getInstance().getDataProvider().getCustomers().toArray(new Customer[0]))
        {
            if (c.getName().equalsIgnoreCase(name)
            && c.getAddress().equalsIgnoreCase(map.get(EImportShipField_SK_Address.ADDRESSS))
            && c.getPostalCode().equalsIgnoreCase(map.get(EImportShipField_SK_Address.POSTAL_CODE))
            && c.getCity().equalsIgnoreCase(map.get(EImportShipField_SK_Address.CITY))
            && c.getContactPerson().equalsIgnoreCase(map.get(EImportShipField_SK_Address.CONTACT_PERSON)))
            {
                throw new ExpeditException(String.format(Messages.ImportShipDataView_35, c.getName()));
            }
        }

        Customer c = DataTypesFactory.createCustomer();

        // Fields are visited in enum order, so COUNTRY_CODE is set before the postal-code check
        // that follows the loop.
        for (EImportShipField_SK_Address fld : EImportShipField_SK_Address.values())
        {
            String val = map.get(fld);

            switch (fld)
            {
                case NAME:
                    c.setName(val);
                    break;

                case CONTACT_PERSON:
                    c.setContactPerson(val);
                    break;

                case ADDRESSS:
                    c.setAddress(val);
                    break;

                case CITY:
                    c.setCity(val);
                    break;

                case POSTAL_CODE:
                {
                    try
                    {
                        // A NumberFormatException from the setter is turned into an
                        // ExpeditException naming the customer, so callers only handle the one
                        // exception type.
                        c.setPostalCode(val);
                    }
                    catch (NumberFormatException e)
                    {
                        throw new ExpeditException(String.format(Messages.ImportShipDataView_37, name));
                    }
                }

                break;

                case COUNTRY_CODE:
                    ECountryCode countryCode = CountryCodeUtils.getCountryCode(val);
                    // The configured default country is always accepted. Any other country is
                    // stored only if the user profile allows shipping abroad; otherwise the whole
                    // line is rejected.
                    if (countryCode == AppConfiguration.getInstance().getDefaultCountryCode())
                    {
                        c.setCountryCode(countryCode.name());
                    }
                    else
                    {
                        if(DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed())
                        {
                            c.setCountryCode(countryCode.name());
                        }
                        else
                        {
                            throw new ExpeditException(String.format(Messages.ImportShipDataView_33, name));
                        }

                    }
                    break;

                case PHONE_NR:
                    c.setPhoneNr(val);
                    break;

                case EMAIL_1:
                    c.setEmail(val);
                    break;

                case BANK_ACCOUNT_NR:
                    // An empty bank account column leaves the value the factory set untouched
                    // instead of overwriting it with "".
                    if (val.length() > 0)
                    {
                        c.setBankAccoutID(val);
                    }
                    break;

                case INFO:
                    c.setDescription(val);
                    break;
            }
        }

        // This runs after the loop because it needs both the country code and the postal code
        // already set. Only home-country customers must have a postal code and city pair known to
        // PostalCode; foreign ones skip the lookup.
        if (c.getCountryCode().equalsIgnoreCase(AppConfiguration.getInstance().getDefaultCountryCode().name()))
        {
            PostalCode code = PostalCode.getPostalCode(c.getPostalCode(), c.getCity());
            if(code == null) // do not allow undefined postal codes for the default country
            {
                throw new ExpeditException(String.format(Messages.ImportShipDataView_38, name));
            }
        }


        return c;
    }

    /**
     * Parses one packet line. It returns either a new shipment or currentShipment with one more
     * packet. Each call ends by comparing the packet count with the declared total and marking the
     * shipment complete when they match. The caller should keep passing the result back until
     * then.
     */
    @Override
    public Shipment parseShipmentLine(final String line, Shipment currentShipment) throws ExpeditException
    {
        String f[] = line.split(";");

        // At least the date column and one more field are required before any column is read.
        if (f.length < 2)
        {
            throw new ExpeditException(Messages.ImportShipDataView_40);
        }

        Map<EImportShipField_SK_Shipment, String> map = new HashMap<>();

        for (EImportShipField_SK_Shipment key : EImportShipField_SK_Shipment.values())
        {
            if (f.length > key.ordinal())
            {
                map.put(key, f[key.ordinal()].trim());
            }
            else
            {
                map.put(key, "");
            }
        }

        // Element 0 is used as this parcel's position and element 1 as the shipment's total parcel
        // count.
        int parcelsFraction[] = fractionToInteger(map.get(EImportShipField_SK_Shipment.PARCEL_TOTALPARCELS_FRACTIONAL_NR));

        // Both numbers must be present and at least 1. A missing, one-part or zero-valued fraction
        // rejects the line.
        if ((parcelsFraction == null) || (parcelsFraction.length != 2) || (parcelsFraction[0] < 1) || (parcelsFraction[1] < 1))
        {
            // mandatory field:
            throw new ExpeditException(Messages.ImportShipDataView_42);
        }

        // Position 1 always starts a new shipment even if one is still in progress. With parts
        // {1,3}, a shipment of 3 collis is created. {2,3} and {3,3} then each append a packet to
        // it.
        boolean newShipment = (currentShipment == null) || (parcelsFraction[0] == 1);
        Shipment s = (newShipment ? DataTypesFactory.createShipment() : currentShipment);

        if (newShipment)
        {
            // receiver contact data is taken from the shipment line
            Customer receiver = s.getReceiver();

            // The shipper and billing type come from session defaults, not from the line. Only the
            // sender's contact person is overwritten below.
            DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();

            s.setShipper(dataProvider.getDefaultSender());
            s.setBillBaseType(dataProvider.getDefaultBillingOption().getName());

            // The tracking number is read from the raw split array, untrimmed, and must be exactly
            // 16 digits to match.
            String parcelTRK = f[EImportShipField_SK_Shipment.PARCEL_TRK.ordinal()];

            if (!m_patternTRK.matcher(parcelTRK).matches())
            {
                throw new ExpeditException(Messages.ImportShipDataView_41);
            }

            Packet packet = createPacket(parcelsFraction[0], parcelTRK);

            // The timestamp starts as the new shipment's last-modified date and is replaced by the
            // parsed shipment date when SHIPMENT_DATE is read.
            packet.setPrintTimestamp(s.getDateLastModified());

            // The total comes from the fraction's second part. The completion check at the end
            // compares it with the packet array length.
            s.setNumberOfCollis(parcelsFraction[1]);
            s.setPacketsArray(new Packet[] {packet});

            // Service codes are collected here and turned into ShipmentService objects only after
            // every column has been read.
            List<EServiceCode> services = new ArrayList<EServiceCode>();

            for (EImportShipField_SK_Shipment fld : EImportShipField_SK_Shipment.values())
            {
                String val = map.get(fld);

                switch (fld)
                {
                    case SHIPMENT_DATE:
                    {
                        try
                        {
                            // Parsed with the dd.MM.yyyy format. The same calendar becomes the
                            // creation date, the last-modified date and the first packet's print
                            // time.
                            Date date = m_dateFormat.parse(val);
                            GregorianCalendar calendar = new GregorianCalendar();

                            calendar.setTime(date);
                            s.setDateCreated(calendar);
                            s.setDateLastModified(calendar);

                            packet.setPrintTimestamp(calendar);

                            break;
                        }
                        catch (ParseException e)
                        {
                            throw new ExpeditException(Messages.ImportShipDataView_46);
                        }
                    }

                    case RECEIVER_ADDRESS:
                        receiver.setAddress(val);
                        break;

                    case RECEIVER_CITY:
                        receiver.setCity(val);
                        break;

                    case RECEIVER_COUNTRY_CODE:
                        // Same country rule as for customers. The default country is always
                        // allowed, while others need abroad shipping in the user profile. The
                        // message here shows the raw country value instead of a name.
                        ECountryCode countryCode = CountryCodeUtils.getCountryCode(val);
                        if (countryCode == AppConfiguration.getInstance().getDefaultCountryCode())
                        {
                            receiver.setCountryCode(countryCode.name());
                        }
                        else
                        {
                            if(DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed())
                            {
                                receiver.setCountryCode(countryCode.name());
                            }
                            else
                            {
                                throw new ExpeditException(String.format(Messages.ImportShipDataView_33, val));
                            }

                        }

                        break;
                    case RECEIVER_CONTACT_PERSON:
                        receiver.setContactPerson(val);
                        break;

                    case RECEIVER_NAME:
                        receiver.setName(val);
                        break;

                    case RECEIVER_POSTAL_CODE:
                        receiver.setPostalCode(val);
                        break;

                    case RECEIVER_PHONE_GSM:
                        receiver.setGsmTel(val);
                        break;

                    case RECEIVER_PHONE_NR_1:
                        receiver.setPhoneNr(val);
                        break;

                    case REFERENCE_1:
                        s.setReference1(val);
                        break;

                    case SENDER_CONTACT_PERSON:
                        s.getShipper().setContactPerson(val);
                        break;

                    case MERCHANDISE_DESCRIPTION:
                        s.setRemark(val);
                        break;

                    case RANSOM_VALUE_EUR:
                        // Any NumberFormatException from the parser becomes a localized error. The
                        // currency is then set to EUR whenever this column is processed.
                        try
                        {
                            s.setCashOnDeliveryValue(CommonUtils.parseDouble(val));
                        }
                        catch (NumberFormatException e)
                        {
                            throw new ExpeditException(Messages.ImportShipDataView_51);
                        }

                        s.setCashOnDeliveryCurrency(ECashOnDeliveryCurrency.EUR.getNumericValue());

                        break;

                    case INSURANCE_VALUE_EUR_FRACTIONAL_NR:
                    {
                        // Null means the text could not be read and rejects the line. An empty
                        // result means no value, so insurance becomes 0.
                        double insuranceFraction[] = fractionToDouble(val);

                        if (insuranceFraction == null)
                        {
                            throw new ExpeditException(Messages.ImportShipDataView_48);
                        }

                        if (insuranceFraction.length == 0)
                        {
                            s.setInsuranceValue(0);
                            break;
                        }

                        // Only the last element of the parsed result is used as the insurance
                        // value.
                        double value = insuranceFraction[insuranceFraction.length - 1];

                        if ((value == Double.NaN) || (value < 0))
                        {
                            throw new ExpeditException(Messages.ImportShipDataView_49);
                        }

                        s.setInsuranceValue(value);

                        // A positive insurance value adds EXTRA_INSURANCE, at most once.
                        if ((value > 0) && !services.contains(EServiceCode.EXTRA_INSURANCE))
                        {
                            services.add(EServiceCode.EXTRA_INSURANCE);
                        }
                    }
                    break;

                    case SERVICE_DELIVERY_ON_SATURDAY:
                    {
                        if (getBoolean(val))
                        {
                            services.add(EServiceCode.DELIVERY_ON_SATURDAY);
                        }
                        break;
                    }

                    case SERVICE_EXPRESS_CODE:
                    {
                        // The column's text is not read. STANDARD is added once for every new
                        // shipment.
                        EServiceCode serviceCode = EServiceCode.STANDARD;

                        if (serviceCode == null)
                        {
                            throw new ExpeditException(Messages.ImportShipDataView_5);
                        }

                        if (!services.contains(serviceCode))
                        {
                            services.add(serviceCode);
                        }
                        break;
                    }

                    case SERVICE_PAYMENT_BY_RECEIVER:
                    {
                        // Exactly one of the two payment services is added. An empty or false
                        // value means the sender pays.
                        if (getBoolean(val))
                        {
                            services.add(EServiceCode.PAYMENT_BY_RECEIVER);
                        }
                        else
                        {
                            services.add(EServiceCode.PAYMENT_BY_SENDER);
                        }

                        break;
                    }

                    case SERVICE_DOCUMENT_COLLECTION:
                    {
                        if (getBoolean(val))
                        {
                            services.add(EServiceCode.DOCUMENT_COLLECTION);
                        }

                        break;
                    }

                    case SERVICE_RANSOM:
                    {
                        if (getBoolean(val))
                        {
                            services.add(EServiceCode.CASH_ON_DELIVERY);
                        }

                        break;
                    }

                    case WEIGHT_FRACTIONAL_NR:
                    {
                        // Same handling as insurance: null rejects the line, an empty result gives
                        // weight 0, and otherwise the last element is the total weight.
                        double weightFraction[] = fractionToDouble(val);

                        if (weightFraction == null)
                        {
                            throw new ExpeditException(Messages.ImportShipDataView_54);
                        }

                        if (weightFraction.length == 0)
                        {
                            s.setTotalWeight(0);
                            break;
                        }

                        double weight = weightFraction[weightFraction.length - 1];

                        if ((weight == Double.NaN) || (weight < 0))
                        {
                            throw new ExpeditException(Messages.ImportShipDataView_55);
                        }

                        s.setTotalWeight(weight);
                    }

                    break;

                }
            }

            // Placed after the loop because it needs REFERENCE_1 and the collis count from this
            // line already set.
            s.setReference1Cache(ShipmentUtils.createSimpleReferenceCache(
            s.getReference1(), s.getNumberOfCollis()));

            ShipmentService[] shipmentServices = new ShipmentService[services.size()];

            for (int i = 0; i < services.size(); i++)
            {
                // Each selected service becomes a ShipmentService with 0 as its first argument, in
                // the order the columns were visited.
                shipmentServices[i] = DataTypesFactory.createShipmentService(0, services.get(i).name());
            }

            s.setShipmentServicesArray(shipmentServices);

            // This must follow the loop because the weight is only known after
            // WEIGHT_FRACTIONAL_NR. For weight billing the bill base value equals the total
            // weight.
            if (EBillingOption.WEIGHT.name().equals(s.getBillBaseType()))
            {
                s.setBillBaseValue(s.getTotalWeight());
            }

            // Same rule as for customers: a home-country receiver needs a postal code and city
            // pair known to PostalCode, checked once the whole line is read.
            if (receiver.getCountryCode().equalsIgnoreCase(AppConfiguration.getInstance().getDefaultCountryCode().name()))
            {
                PostalCode code = PostalCode.getPostalCode(receiver.getPostalCode(), receiver.getCity());
                if(code == null) // do not allow undefined postal codes for the default country
                {
                	throw new ExpeditException(Messages.ImportShipDataView_39);
                }
            }
        }
        else
        {
            // For a follow-up line only the tracking number and position are used. Every other
            // column on the line is ignored.
            String parcelTRK = f[EImportShipField_SK_Shipment.PARCEL_TRK.ordinal()];

            if (!m_patternTRK.matcher(parcelTRK).matches())
            {
                throw new ExpeditException(Messages.ImportShipDataView_41);
            }

            Packet packet = createPacket(parcelsFraction[0], parcelTRK);

            // Follow-up packets get the shipment's last-modified date, which is the date parsed
            // from its first line.
            packet.setPrintTimestamp(s.getDateLastModified());

            Packet packets[] = s.getPacketsArray();
            // The packet array is replaced by a copy one element longer, with the new packet last.
            // Packets keep the order their lines arrived in.
            Packet morePackets[] = new Packet[packets.length + 1];

            for (int i = 0; i < packets.length; i++)
            {
                morePackets[i] = packets[i];
            }

            morePackets[morePackets.length - 1] = packet;

            s.setPacketsArray(morePackets);
        }

        // This runs for both new and continued shipments. With a total of 1, the first line
        // completes the shipment at once. With a total of 3, only the third packet sets these
        // flags.
        if (s.getNumberOfCollis() == s.getPacketsArray().length)
        {
            // A completed shipment is stored as an inactive import from the CITYSHIP_APP method.
            // It is already marked expedited and printed and not invalidated.
            s.setActive(false);
            s.setImported(true);

            s.setImportMethod(EShipmentImportMethod.CITYSHIP_APP.getNumValue());

            s.setExpedited(true);
            s.setPrinted(true);

            s.setInvalidated(false);
        }

        return s;
    }

}
