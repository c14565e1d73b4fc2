/*
 * Supplies the rows of a flat JFace tree of parcels for one shipment, each showing one reference
 * field. getElements takes a Shipment and returns its stored packets that are not invalidated.
 * When the shipment has no stored packets, it builds transient Packet objects instead, pairing
 * tracking number reservations with entries split from the chosen reference cache. The result is
 * sorted by ordinal number. The reference field is fixed at construction and only decides which
 * cache is split.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.parcelreferences;

import e10.Packet;
import e10.Shipment;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.TrackingSerieEntry;
import rs.cynelin.expedit.datamodel.utils.CargoNetUtils;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ParcelReferenceContentProvider implements ITreeContentProvider
{

	//----------------------------------------------------------------------------------------------	

	private final EEditorFieldsShipment m_referenceField;

	//----------------------------------------------------------------------------------------------
	
	public ParcelReferenceContentProvider(final EEditorFieldsShipment referenceField) 
	{
		// Read by getElements through getReferenceField to choose the reference cache; it is never
		// reassigned.
		this.m_referenceField = referenceField;
	}
	
	//----------------------------------------------------------------------------------------------
	
	public void dispose() 
	{
	}

	//----------------------------------------------------------------------------------------------
	
	public Object[] getChildren(final Object parentElement) 
	{
		// No element has children, so the viewer shows the array from getElements as a flat list.
		return null;
	}

	//----------------------------------------------------------------------------------------------
	
	public Object[] getElements(final Object inputElement) 
	{
        // Filled by exactly one of the two branches below and sorted before it is returned.
        final List<Packet> packetsList = new ArrayList<Packet>();
		// try the packets first
		final Shipment shipment = (Shipment) inputElement;
        // The cast above throws ClassCastException for any input that is not a Shipment.
        final Packet[] packets = shipment.getPacketsArray();
        // if we have them, we are done
        if (packets != null && packets.length > 0)
        {
			for (final Packet packet : packets)
			{
				// Invalidated packets are dropped, so a shipment whose stored packets are all
				// invalidated yields an empty array and does not fall back to generated packets.
				if (packet.getInvalidated() == false)
				{
					packetsList.add(packet);
				}
			}
        }
        else
        {
        	final SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
            final DataProvider dataProvider = sessionDataProvider.getDataProvider();
        	final UserProfile userProfile = dataProvider.getUserProfile();
        	
        	// Only used in the REFERENCE_1 case below.
        	final boolean editorAutoIncrementRef1 = userProfile.getWorkspaceConfigurationProfile().getEditorAutoIncrementRef1();
            
    		final boolean remotePickupLabelsMailing = dataProvider.getUserLicence().getUseRemotePickupLabelsMailing();
    		// pickup orders without remote label mailing get no tracking codes
    		final boolean noTRKCodeShipment = 
    				WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)?false:
    				(
    				!remotePickupLabelsMailing && 
    				ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER));
    		
        	// The flag is false whenever the workspace is configured for B2C_PARTNER_SERBIA.
        	// Otherwise it is true only for a selected pickup order on a licence without remote
        	// pickup label mailing.
        	if (noTRKCodeShipment)
			{
				// Returns before any reservation lookup, so no packets are generated at all.
				return new Packet[0];
			}

			List<String> referencesList = null;
			switch (getReferenceField())
			{
				case REFERENCE_1:
					// Rebuilds the cache from reference 1 and the colli count and writes it back
					// onto the shipment before it is split, replacing whatever cache was stored.
					if (editorAutoIncrementRef1)
					{
						// regenerate the reference 1 cache from reference 1
						shipment.setReference1Cache(ShipmentUtils.createSimpleReferenceCache(shipment.getReference1(), shipment.getNumberOfCollis()));
					}
					// The cache is split on "#@%"; list entry i becomes the reference of the
					// packet with ordinal i + 1.
					referencesList = StringUtils.splitAsList(shipment.getReference1Cache(), "#@%", false, true);
					break;
				case REFERENCE_2:
					referencesList = StringUtils.splitAsList(shipment.getReference2Cache(), "#@%", false, true);
					break;
				case REFERENCE_3:
					referencesList = StringUtils.splitAsList(shipment.getReference3Cache(), "#@%", false, true);
					break;
				default:
					// Other fields have no cache, so every generated packet gets an empty
					// reference.
					referencesList = new ArrayList<String>();
			}
        	
        	
			final CargoNetUtils cargoNetUtils = new CargoNetUtils(shipment, dataProvider.getUserProfile());

			// Reservations are looked up by shipment UID and requested for the regular colli
			// count.
			final List<TrackingSerieEntry> reservations = dataProvider.getDBHandlerTrackingSeries().getNumberReservations(
					shipment.getUID(), shipment.getNumberOfCollis());
			
            // With no reservation list the generated list stays empty.
            if (reservations != null)
            {
            	// ord is declared outside both loops so the retoure loop continues numbering where
            	// the regular loop stopped. With 3 collis and 2 retoure collis, regular packets
            	// get ordinals 1 to 3 and retoure packets get ordinals 4 and 5.
            	int ord = 0;
            	for (; ord < shipment.getNumberOfCollis(); ord++)
                {
        			// A missing reference entry gives an empty reference rather than an exception.
        			final String ref = (referencesList.size() > ord)?referencesList.get(ord):"";
        			final TrackingSerieEntry trkEntry = (reservations.size() > ord)?reservations.get(ord):null;
        			// Stops at the first missing reservation, so fewer packets than collis can
        			// result, but ordinals never have gaps.
        			if (trkEntry == null)
        			{
        				break;
        			}

        			final String packetTrackingCodeBase = CargoNetUtils.getTrackingCodeBase(trkEntry.getNumberCode());
        			final String packetTrackingCodeCenter = CargoNetUtils.getTrackingCodeCenterFormatted(trkEntry.getServiceCenter());
        			final String packetTrackingCodeComplete = CargoNetUtils.getTrackingCodeComplete(trkEntry.getLandNumber(), trkEntry.getServiceCenter(), trkEntry.getNumberCode());
        			String packetMultifunctionalCode = cargoNetUtils.getMultifunctionalCode(trkEntry.getLandNumber(), trkEntry.getServiceCenter(), trkEntry.getNumberCode(), false);
        			String packetGlobalOrdinalNr = CargoNetUtils.getPacketGlobalOrdinalNr(trkEntry.getNumberCode());
                   
        			// Ordinals start at 1. The same ref fills all three reference slots. This call
        			// differs from the retoure call only in the false argument after the
        			// routing-label flag, which is true there.
        			final Packet packet = DataTypesFactory.createPacket(0, false, ord + 1, packetGlobalOrdinalNr, 0, packetMultifunctionalCode, 
                            packetTrackingCodeCenter, packetTrackingCodeBase, packetTrackingCodeComplete, 
                            null, 
                            ref, ref, ref, trkEntry.isCnetPrintsRoutingLabel(), false, null, "", "");
                    
                    packetsList.add(packet);
                    
                }
            	
            	// retoure packets follow the regular ones
            	for (; ord < shipment.getNumberOfCollis() + shipment.getNumberOfCollisRetoure(); ord++)
                {
        			// Reads reservation and reference indices from the regular colli count upward.
        			// Packets are produced only while the reservation list has entries at those
        			// positions.
        			final String ref = (referencesList.size() > ord)?referencesList.get(ord):"";
        			final TrackingSerieEntry trkEntry = (reservations.size() > ord)?reservations.get(ord):null;
        			if (trkEntry == null)
        			{
        				break;
        			}

        			final String packetTrackingCodeBase = CargoNetUtils.getTrackingCodeBase(trkEntry.getNumberCode());
        			final String packetTrackingCodeCenter = CargoNetUtils.getTrackingCodeCenterFormatted(trkEntry.getServiceCenter());
        			final String packetTrackingCodeComplete = CargoNetUtils.getTrackingCodeComplete(trkEntry.getLandNumber(), trkEntry.getServiceCenter(), trkEntry.getNumberCode());
        			// The trailing true requests the retoure form of the multifunctional code.
        			final String packetMultifunctionalCode = cargoNetUtils.getMultifunctionalCode(trkEntry.getLandNumber(), trkEntry.getServiceCenter(), trkEntry.getNumberCode(), true);
        			final String packetGlobalOrdinalNr = CargoNetUtils.getPacketGlobalOrdinalNr(trkEntry.getNumberCode());

        			final Packet packet = DataTypesFactory.createPacket(0, false, ord + 1, packetGlobalOrdinalNr, 0, packetMultifunctionalCode, 
                            packetTrackingCodeCenter, packetTrackingCodeBase, packetTrackingCodeComplete, 
                            null, 
                            ref, ref, ref, trkEntry.isCnetPrintsRoutingLabel(), true, null, "", "");
                    
                    packetsList.add(packet);
                }
            }
        }
        // sort them by ordinal number
        Collections.sort(packetsList, new Comparator<Packet>() {
            @Override
            public int compare(final Packet p1, final Packet p2)
            {
                // Ascending by ordinal. Stored packets are not assumed to arrive in order, and
                // generated ones already are.
                return new Integer(p1.getOrdinalNr()).compareTo(p2.getOrdinalNr());
            }
        });
        
		// Returns a typed Packet array, which is empty when nothing was collected.
		return packetsList.toArray(new Packet[packetsList.size()]);
	}

	//----------------------------------------------------------------------------------------------
	
	public Object getParent(final Object element) 
	{
		// Elements are all top-level, so none has a parent.
		return null;
	}

	//----------------------------------------------------------------------------------------------
	
	public boolean hasChildren(final Object element) 
	{
		// Matches getChildren returning null, so the viewer never tries to expand a row.
		return false;
	}

	//----------------------------------------------------------------------------------------------
	
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) 
	{
	}

	//----------------------------------------------------------------------------------------------
	
	public EEditorFieldsShipment getReferenceField() {
		// Returns the field given at construction.
		return m_referenceField;
	}

}
