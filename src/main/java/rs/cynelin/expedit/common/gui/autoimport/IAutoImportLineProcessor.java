/*
 * Parses one raw auto-import entry into a Shipment and reports its validity; processEntry runs
 * first.
 */
package rs.cynelin.expedit.common.gui.autoimport;

import e10.Shipment;

public interface IAutoImportLineProcessor {
	public void processEntry(Object p_rawData);
	
	public Shipment getShipment();
	
	public boolean isShipmentValid();
}
