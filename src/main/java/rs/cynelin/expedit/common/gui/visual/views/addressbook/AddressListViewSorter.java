/*
 * Orders two Customer rows by the column that getPropertyIndex() reports, following the usual
 * contract of returning a negative number, zero or a positive number. Text columns compare the
 * stored strings ignoring case, while the CargoNet ID and cash-on-delivery columns compare their
 * numeric and boolean values. Labels without their own case leave the two rows equal.
 */
package rs.cynelin.expedit.common.gui.visual.views.addressbook;

import e10.Customer;

import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * Address list viewer sorter.
 * 
 */
public class AddressListViewSorter extends AbstractListViewSorter {

    public AddressListViewSorter(final EColumnLabelsAddress defaultPropertyIndex) {
        super(defaultPropertyIndex);
    }


    @Override
    public int doCompare(final Object e1, final Object e2) {
        // Both casts assume the viewer holds only Customer objects; anything else throws
        // ClassCastException.
        final Customer p1 = (Customer) e1;
        final Customer p2 = (Customer) e2;

        final EColumnLabelsAddress index = (EColumnLabelsAddress) getPropertyIndex();

        switch (index) {
        case SELECTION:
            return 0;
        case NAME:
            // Case is ignored, so "abc" sorts before "ABD".
            return p1.getName().compareToIgnoreCase(p2.getName());

        case CARGONET_ID:
            // Compared as numbers, so ID 9 sorts before ID 10, which a plain text comparison would
            // reverse.
            return new Integer(p1.getCargoNetID()).compareTo(p2.getCargoNetID());

        case PIB:
            return p1.getPIB().compareToIgnoreCase(p2.getPIB());
        case COMPANY_NUMBER:
            return p1.getCompanyNumber().compareToIgnoreCase(p2.getCompanyNumber());

        case COD_ONLY:
            // The order of false and true is set by CommonUtils.compareBooleans.
            return CommonUtils.compareBooleans(p1.getCashOnDeliveryOnly(), p2.getCashOnDeliveryOnly());


        case ADDRESS_AND_CITY:
            // City decides first and the address only breaks ties, although the cell text begins
            // with the address: "Z St, Amsterdam" sorts before "A St, Zagreb".
            final int cityCompare = p1.getCity().compareToIgnoreCase(p2.getCity());

            return (cityCompare == 0) ? p1.getAddress().compareToIgnoreCase(p2.getAddress()) : cityCompare;


        case ADDRESS:
            return p1.getAddress().compareToIgnoreCase(p2.getAddress());

        case POSTAL_CODE:
            return p1.getPostalCode().compareToIgnoreCase(p2.getPostalCode());

        case CITY:
            return p1.getCity().compareToIgnoreCase(p2.getCity());

        case COUNTRY:
            // Sorting uses the shown country names rather than the codes, so the order matches
            // what the user sees.
            final String cc1 = ECountryCode.getValueOfSafely(p1.getCountryCode()).getCountryName();
            final String cc2 = ECountryCode.getValueOfSafely(p2.getCountryCode()).getCountryName();
            return cc1.compareToIgnoreCase(cc2);

        case RECEIVER_SERVICES:
            // The raw ";"-separated codes are compared, not the service labels shown in the cell,
            // so the order can differ from the displayed text.
            return p1.getReceiverServices().compareToIgnoreCase(p2.getReceiverServices());


        case CONTACT_PERSON:
            return p1.getContactPerson().compareToIgnoreCase(p2.getContactPerson());

        case PHONE:
            return p1.getPhoneNr().compareToIgnoreCase(p2.getPhoneNr());
        case PHONE2:
            return p1.getPhoneNr2().compareToIgnoreCase(p2.getPhoneNr2());
        case MOBILE:
            return p1.getGsmTel().compareToIgnoreCase(p2.getGsmTel());
        case FAX:
            return p1.getFaxNr().compareToIgnoreCase(p2.getFaxNr());
        case EMAIL:
            return p1.getEmail().compareToIgnoreCase(p2.getEmail());

        case EMAIL2:
            return p1.getEmail2().compareToIgnoreCase(p2.getEmail2());

        case DESCRIPTION:
            return p1.getDescription().compareToIgnoreCase(p2.getDescription());


        default:
            // Labels without a case compare as equal, leaving those rows in their order.
            return 0;
        }
    }

}
