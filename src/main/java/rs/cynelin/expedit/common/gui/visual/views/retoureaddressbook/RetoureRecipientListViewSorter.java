/*
 * Orders rows of the retoure recipient table by the column label the base sorter currently holds,
 * starting from the label given to the constructor. doCompare casts both rows and compares the
 * chosen field as text, ignoring case.
 */
package rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook;

import e10.RetoureRecipient;

import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.datamodel.types.ECountryCode;

public class RetoureRecipientListViewSorter extends AbstractListViewSorter
{

    public RetoureRecipientListViewSorter(EColumnLabelsRetoureRecipient defaultPropertyIndex)
    {
        super( defaultPropertyIndex );
    }

    @Override
    public int doCompare( Object e1, Object e2 )
    {
        RetoureRecipient p1 = (RetoureRecipient) e1;
        RetoureRecipient p2 = (RetoureRecipient) e2;
        // The sort column is read from the base sorter on each call, so the same instance sorts
        // differently once that column changes.
        EColumnLabelsRetoureRecipient index = (EColumnLabelsRetoureRecipient) getPropertyIndex();

        switch( index )
        {
        case SELECTION:
            // SELECTION, and any label without a case, treats every pair as equal.
            return 0;
        case NAME:
            return p1.getName().compareToIgnoreCase( p2.getName() );
        case ADDRESS_AND_CITY:
            // The combined column sorts by city first and falls back to the street address. Postal
            // code is shown in that cell but plays no part in the order. Example: city "beograd"
            // sorts before "Novi Sad", and two rows in the same city are ordered by address.
            int cityCompare = p1.getCity().compareToIgnoreCase( p2.getCity() );
            if( 0 == cityCompare )
            {
                return p1.getAddress().compareToIgnoreCase( p2.getAddress() );
            }
            else
            {
                return cityCompare;
            }
        case ADDRESS:
            return p1.getAddress().compareToIgnoreCase( p2.getAddress() );
        case POSTAL_CODE:
            return p1.getPostalCode().compareToIgnoreCase( p2.getPostalCode() );
        case CITY:
            return p1.getCity().compareToIgnoreCase( p2.getCity() );
        case COUNTRY:
            // Countries compare by the same display name the label provider shows, not by code.
            String cc1 = ECountryCode.getValueOfSafely( p1.getCountryCode() ).getCountryName();
            String cc2 = ECountryCode.getValueOfSafely( p2.getCountryCode() ).getCountryName();
            return cc1.compareToIgnoreCase( cc2 );
        case CONTACT_PERSON:
            // Each field comparison is lexical and ignores case, so phone numbers compare as text:
            // "10" sorts before "9".
            return p1.getContactPerson().compareToIgnoreCase( p2.getContactPerson() );
        case PHONE:
            return p1.getPhoneNr().compareToIgnoreCase( p2.getPhoneNr() );
        case MOBILE:
            return p1.getGsmTel().compareToIgnoreCase( p2.getGsmTel() );
        case EMAIL:
            return p1.getEmail().compareToIgnoreCase( p2.getEmail() );
        default:
            return 0;
        }
    }

}
