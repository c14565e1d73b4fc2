/*
 * Supplies the text and the icon for each cell of the retoure recipient table. The base label
 * provider turns a column index into a column label through getEnumIndex, then asks setCellText
 * and setCellImage for that label's content. Column order comes from m_fields, which holds either
 * every label of the enum or a copy of a given list.
 */
package rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook;

import e10.RetoureRecipient;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewLabelProvider;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditLabelProvider;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class RetoureRecipientListViewLabelProvider extends AbstractListViewLabelProvider<RetoureRecipient> implements IExpeditLabelProvider
{
    /**
     * Loaded once when the class is initialised and shared by every instance.
     */
    private final static Image CUSTOMER = ImagesProvider.getImage( EExpeditImage.ICON_CLIENT_16 );
    /**
     * Maps a column index to a column label: position i holds the label for table column i.
     */
    private final List<EColumnLabel> m_fields = new ArrayList<EColumnLabel>();


    public RetoureRecipientListViewLabelProvider()
    {
        super();
        // Without a list, every label of the enum becomes a column in declaration order, including
        // SELECTION and the separate address parts.
        for( EColumnLabel fld : EColumnLabelsRetoureRecipient.values() )
        {
            m_fields.add( fld );
        }
    }

    public RetoureRecipientListViewLabelProvider(List<EColumnLabel> fields)
    {
        super();
        // The entries are copied, so later changes to the caller's list, such as loadColumnLabels
        // clearing it, leave this provider's columns unchanged.
        for( EColumnLabel fld : fields )
        {
            m_fields.add( fld );
        }
    }

    @Override
    protected EColumnLabelsRetoureRecipient getEnumIndex( int columnIndex )
    {
        // An index outside 0 to size minus one gives null instead of an exception; with seven
        // columns, index 7 returns null.
        if( columnIndex >= m_fields.size() || columnIndex < 0 )
        {
            return null;
        }
        return (EColumnLabelsRetoureRecipient) m_fields.get( columnIndex );
    }

    @Override
    protected String setCellText( RetoureRecipient element, EColumnLabel columnIndex )
    {
        // The cast throws ClassCastException if a label from another enum is passed.
        EColumnLabelsRetoureRecipient index = (EColumnLabelsRetoureRecipient) columnIndex;
        switch( index )
        {
        case SELECTION:
            return "";
        case NAME:
            return element.getName();
        case ADDRESS_AND_CITY:
            // Only the two-character CRLF sequence becomes a space, and a lone line feed stays.
            // Example: address "Main 1\r\nFloor 2", postal code "11000" and city "Beograd" give
            // "Main 1 Floor 2, 11000 Beograd".
            String address = element.getAddress().replaceAll( "\r\n", " " );
            return String.format( "%s, %s %s", address, element.getPostalCode(), element.getCity() );
        case ADDRESS:
            return element.getAddress().replaceAll( "\r\n", " " );
        case POSTAL_CODE:
            return element.getPostalCode();
        case CITY:
            return element.getCity();
        case COUNTRY:
            // The stored country code is shown as a country name looked up through the country
            // enum, not as the raw code.
            return ECountryCode.getValueOfSafely( element.getCountryCode() ).getCountryName();
        case CONTACT_PERSON:
            return element.getContactPerson();
        case PHONE:
            return element.getPhoneNr();
        case MOBILE:
            return element.getGsmTel();
        case EMAIL:
            return element.getEmail();
        default:
            // A label with no case above fails here with a coded message.
            throw new RuntimeException( "[RRLVLP001] Unknown EColumnLabelsRetoureRecipient" );
        }
    }

    @Override
    protected Image setCellImage( RetoureRecipient element, EColumnLabel columnIndex )
    {
        Image image = null;
        // Only the name column gets the shared client icon; each other column gets no image.
        if( EColumnLabelsRetoureRecipient.NAME.equals( columnIndex ) )
        {
            image = CUSTOMER;
        }
        return image;
    }
}
