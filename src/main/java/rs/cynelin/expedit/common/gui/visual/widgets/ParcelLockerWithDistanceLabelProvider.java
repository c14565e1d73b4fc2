/*
 * Supplies the text for one table column of parcel lockers with their distance. Each instance is
 * bound to one field when it is built, and getText picks the matching property from the row
 * element, which must be a ParcelLockerWithDistanceWrapper.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import rs.cynelin.expedit.exchange.parcelLocker.ParcelLockerWithDistanceWrapper;

public class ParcelLockerWithDistanceLabelProvider extends ColumnLabelProvider
{
	private final EParcelLockerWithDistanceField m_field;
	
	public ParcelLockerWithDistanceLabelProvider(EParcelLockerWithDistanceField field)
	{
		m_field = field;
	}

	public EParcelLockerWithDistanceField getField()
	{
		return m_field;
	}

	@Override
	public String getText(Object element)
	{
		String text = null;

		// The cast fails for any element that is not a ParcelLockerWithDistanceWrapper, so the
		// viewer's input must contain only these.
		ParcelLockerWithDistanceWrapper entry = (ParcelLockerWithDistanceWrapper) element;
		switch (m_field)
		{
			case PARCEL_LOCKER_COMPANY:
				text = entry.getParcelLocker().getCompany();
			break;

			case PARCEL_LOCKER_ADDRESS:
				// Joins street and house number with one space and trims, so an empty house number
				// gives "Street" with no trailing space.
				text = String.format("%s %s", entry.getParcelLocker().getAddress().getStreetAddress(), entry.getParcelLocker().getAddress().getHouseNumber()).trim();
			break;

			case PARCEL_LOCKER_CITY:
				text = entry.getParcelLocker().getAddress().getCity();
			break;

			case PARCEL_LOCKER_POSTAL_CODE:
				text = entry.getParcelLocker().getAddress().getPostalCode();
			break;

			case PARCEL_LOCKER_DISTANCE_FORMATTED:
				text = entry.getDistanceFormatted();
			break;

			default:
				// Any field constant not handled above shows "-".
				text = "-";
		}

		return text;
	}
}
