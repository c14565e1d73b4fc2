/*
 * Contract for converting one CIF data line into a checked shipment.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.Shipment;

public interface IAutoImportCIFLineProcessor {

    void processEntry(String entryLine);

    Shipment getShipment();

    boolean isShipmentValid();
}
