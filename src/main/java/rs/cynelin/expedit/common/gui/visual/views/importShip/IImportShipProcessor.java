/*
 * Defines the import-processor contract: getFileType classifies a file, firstLineIsHeader reports
 * per type whether the first line is a header, and the parse methods turn one line into a Customer
 * or Shipment.
 */
package rs.cynelin.expedit.common.gui.visual.views.importShip;

import e10.Customer;
import e10.Shipment;

import java.io.File;

import rs.cynelin.expedit.common.ExpeditException;

public interface IImportShipProcessor {
	
	/**
	 * CP1250 is the Windows Central European code page, and AbstractImportShipProcessor reads
	 * files with it.
	 */
	public final static String FILE_ENCODING = "CP1250";
	
	public EImportShipFileType getFileType(final File file);
	
	public boolean firstLineIsHeader(final EImportShipFileType type);
	
	public Customer parseCustomerLine(final String line) throws ExpeditException;
	
	public Shipment parseShipmentLine(final String shipmentData, Shipment previous) throws ExpeditException;
}
