/*
 * Checks that enough tracking numbers exist for a batch of shipments, then creates their parcels.
 * A shipment needs its colli plus return colli count. It needs zero when it was imported through
 * the label-print-only external method. The total need is compared with element 0 of the available
 * count plus any reservations already held. If the need is larger, an error returns before any
 * parcel is created. Otherwise parcels are created in list order.
 */
package rs.cynelin.expedit.common.gui;

import e10.Shipment;

import java.util.List;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;

public class ParcelManager
	{
		public DBResponse createParcels(final List<Shipment> shipmentsToCreateParcels)
		{
			final DBHandlerShipment dbHandlerShipment = DataProvider.getInstance().getDBHandlerShipment();
			DBHandlerTRKSeries dbHandlerTRKSeries = DataProvider.getInstance().getDBHandlerTrackingSeries();
			
			// The reload runs before any count is read, so both counts below come from the
			// reloaded series.
			if (AppConfiguration.getInstance().isNetworkMode())
				dbHandlerTRKSeries.reloadIfChangedRemotely();
			
			int requiredNumbersCount = 0;
			int availableNumbersCount = dbHandlerTRKSeries.getAvailableNumbersCount()[0];
			
			for (Shipment currentShipment : shipmentsToCreateParcels)
			{
				boolean shouldSkip = currentShipment.getImported() && currentShipment.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue();
				int requiredNumbersCountForShipment = (shouldSkip ? 0 : (currentShipment.getNumberOfCollis() + currentShipment.getNumberOfCollisRetoure()));
				requiredNumbersCount += requiredNumbersCountForShipment;
				List<TrackingSerieEntry> trackingSeriesEntries = dbHandlerTRKSeries.getNumberReservations(currentShipment.getUID(), requiredNumbersCountForShipment);
				// Reserved numbers count only when the reservation covers the shipment's whole
				// need. For example, a shipment needing 3 that gets back 2 entries adds nothing.
				if (trackingSeriesEntries != null && trackingSeriesEntries.size() == requiredNumbersCountForShipment)
					availableNumbersCount += trackingSeriesEntries.size();
			}
			
			if (availableNumbersCount < requiredNumbersCount)
				return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.PrintUtils_4, Messages._COMPANY_NAME, Messages._NUMBER_LIMIT_REACHED_PHONE_NR));
			
			for (Shipment currentShipment : shipmentsToCreateParcels)
			{
				DBResponse response = dbHandlerShipment.createParcels(currentShipment);
				// The first failing shipment ends the loop, and its response is returned.
				// Shipments before it keep their parcels, and cleanup is skipped.
				if (!response.isOK())
					return response;
			}
			
			dbHandlerTRKSeries.cleanup();
			return DBResponse.OK();
		}
		
	}
