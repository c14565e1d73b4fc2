/*
 * Turns one Customer into the text and icon of each address list column. The constructor copies
 * the column list it is given, and getEnumIndex maps a table column number to the label at that
 * position in the copy. setCellText picks the text for a label through a switch over all address
 * labels, and setCellImage gives an icon to the NAME column only.
 */
package rs.cynelin.expedit.common.gui.visual.views.addressbook;

import e10.Customer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewLabelProvider;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditLabelProvider;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Address (book) list label provider.
 * 
 */
public class AddressListViewLabelProvider extends AbstractListViewLabelProvider<Customer> implements IExpeditLabelProvider {

    /**
     * A single image is loaded when the class is initialized and shared by every instance.
     */
    private static final Image CUSTOMER = ImagesProvider.getImage(EExpeditImage.ICON_CLIENT_16);

    private final List<EColumnLabel> m_fields = new ArrayList<EColumnLabel>();


    /**
     * The copy keeps this provider's column mapping fixed even if the caller's list is later
     * cleared or refilled.
     */
    public AddressListViewLabelProvider(final List<EColumnLabel> fields) {
        for (final EColumnLabel fld : fields) {
            m_fields.add(fld);
        }
    }


    @Override
    protected EColumnLabelsAddress getEnumIndex(final int columnIndex) {

        // An index that is negative or not below the column count yields null; the cast assumes
        // every stored label is an EColumnLabelsAddress.
        if ((columnIndex < m_fields.size()) && (columnIndex >= 0)) {
            return (EColumnLabelsAddress) m_fields.get(columnIndex);
        }
        return null;
    }


    @Override
    protected String setCellText(final Customer element, final EColumnLabel columnIndex) {

        final String text;
        // A null label makes the switch throw a NullPointerException.
        final EColumnLabelsAddress index = (EColumnLabelsAddress) columnIndex;

        switch (index) {
        case SELECTION:
            text = "";
            break;
        case NAME:
            text = element.getName();
            break;

        case CARGONET_ID:
            final int locCargoNetId = element.getCargoNetID();
            // Positive IDs are zero-padded to seven digits, e.g. 4521 becomes "0004521"; zero or a
            // negative ID shows "-".
            text = (locCargoNetId > 0) ? String.format("%07d", locCargoNetId) : "-";
            break;

        case PIB:
            text = element.getPIB();
            break;
        case COMPANY_NUMBER:
            text = element.getCompanyNumber();
            break;
        case COD_ONLY:
            text = (element.getCashOnDeliveryOnly()) ? Messages._YES : Messages._NO;
            break;
        case ADDRESS_AND_CITY:

            // CRLF line breaks become spaces so a multi-line address fits one row, e.g. "Main St
            // 1\r\nFloor 2" with "11000" and "Springfield" gives "Main St 1 Floor 2, 11000
            // Springfield"; a lone LF is not replaced.
            final String address = element.getAddress().replaceAll("\r\n", " ");
            text = String.format("%s, %s %s", address, element.getPostalCode(), element.getCity());
            break;

        case ADDRESS:
            text = element.getAddress().replaceAll("\r\n", " ");
            break;

        case POSTAL_CODE:
            text = element.getPostalCode();
            break;

        case CITY:
            text = element.getCity();
            break;

        case COUNTRY:
            // The stored country code is shown as its country name.
            text = ECountryCode.getValueOfSafely(element.getCountryCode()).getCountryName();
            break;

        case RECEIVER_SERVICES:
            final List<String> receiverServices = new ArrayList<String>();
            // The stored value is a ";"-separated list of service codes; each is shown by its
            // EServiceCode label, and the labels are joined with ", ", e.g. codes "A;B" give
            // "label A, label B".
            for (final String entry : StringUtils.splitAsList(element.getReceiverServices(), ";", true, true)) {
                final EServiceCode code = EServiceCode.getValueOfSafely(entry);
                receiverServices.add(code.getLabel());
            }

            text = StringUtils.join(receiverServices, ", ", false, false);
            break;

        case CONTACT_PERSON:
            text = element.getContactPerson();
            break;

        case PHONE:
            text = element.getPhoneNr();
            break;
        case PHONE2:
            text = element.getPhoneNr2();
            break;
        case MOBILE:
            text = element.getGsmTel();
            break;
        case FAX:
            text = element.getFaxNr();
            break;
        case EMAIL:
            text = element.getEmail();
            break;

        case EMAIL2:
            text = element.getEmail2();
            break;

        case DESCRIPTION:
            text = element.getDescription();
            break;


        default:
            // Any label without a case here fails with the ALVLP001 message.
            throw new RuntimeException("[ALVLP001] Unknown EColumnLabelsAddress");
        }
        return text;
    }


    @Override
    protected Image setCellImage(final Customer element, final EColumnLabel columnIndex) {

        if (EColumnLabelsAddress.NAME.equals(columnIndex)) {
            return CUSTOMER;
        }
        return null;
    }

}
