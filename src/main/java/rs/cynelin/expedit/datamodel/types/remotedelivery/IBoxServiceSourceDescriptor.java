package rs.cynelin.expedit.datamodel.types.remotedelivery;

import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/** Where a list of parcel shops or lockers belongs: the service and the destination country. */
public interface IBoxServiceSourceDescriptor {

    EServiceCode getServiceCode();

    ECountryCode getDestinationCountryCode();
}
