/*
 * Supplies the text for one table column of parcel shops with their distance. Each instance is
 * bound to one field at construction, and getText reads that property from a
 * ParcelShopWithDistanceWrapper row.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import rs.cynelin.expedit.exchange.parcelShop.ParcelShopWithDistanceWrapper;

public class ParcelShopWithDistanceLabelProvider extends ColumnLabelProvider
{
	private final EParcelShopWithDistanceField m_field;
	
	public ParcelShopWithDistanceLabelProvider(EParcelShopWithDistanceField field)
	{
		m_field = field;
	}

	public EParcelShopWithDistanceField getField()
	{
		return m_field;
	}

	@Override
	public String getText(Object element)
	{
		String text = null;

		// Any other element type throws ClassCastException here, so the viewer must be fed only
		// ParcelShopWithDistanceWrapper rows.
		ParcelShopWithDistanceWrapper entry = (ParcelShopWithDistanceWrapper) element;
		switch (m_field)
		{
			case PARCEL_SHOP_COMPANY:
				text = entry.getParcelShop().getCompany();
			break;

			case PARCEL_SHOP_ADDRESS:
				// Street and house number are joined with a space and trimmed, so a blank house
				// number leaves no trailing space.
				text = String.format("%s %s", entry.getParcelShop().getAddress().getStreetAddress(), entry.getParcelShop().getAddress().getHouseNumber()).trim();
			break;

			case PARCEL_SHOP_CITY:
				text = entry.getParcelShop().getAddress().getCity();
			break;

			case PARCEL_SHOP_POSTAL_CODE:
				text = entry.getParcelShop().getAddress().getPostalCode();
			break;

			case PARCEL_SHOP_DISTANCE_FORMATTED:
				text = entry.getDistanceFormatted();
			break;

			default:
				// Field constants without a case render as "-".
				text = "-";
		}

		return text;
	}
}
