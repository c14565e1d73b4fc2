/*
 * Checks the two export formats of DataExportHelper. The address book goes out as XML that parses
 * straight back into a RecordCollection holding the customer. A shipment goes out as an XLS sheet,
 * which is read back with the jxl library. In the plain layout, the receiver is in the row under
 * the header. In the detailed layout, the shipper's value must sit in the column whose header is
 * the sender name label.
 */
package rs.cynelin.expedit.common.gui.utils;

import static org.junit.Assert.assertEquals;

import e10.Customer;
import e10.RecordCollection;
import e10.Shipment;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.AbstractJobTest;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;
import rs.cynelin.expedit.common.gui.visual.views.importer.EImportShipmentConnectingField;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

public class DataExportRulesTest extends AbstractJobTest {

    /** The XML export is a backup the restore parses as it is; the Excel export (without parcel details) has a header row and one row per shipment. */
    @Test
    public void xmlExportParsesBackAndExcelExportListsTheShipments() throws Exception {
        startSession(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final Customer customer = DataTypesFactory.createCustomer();
        customer.setName("Jana Kovac");
        final File xml = m_folder.newFile("book.xml");
        // The customer is never saved; the export works only on the array it is given.
        new DataExportHelper().exportAddressBook(new Customer[] { customer }, xml, EExternalDataFormat.XML, new NullProgressMonitor());
        // The file is parsed with no decryption step, unlike the backup files, so the XML export
        // is written as readable XML.
        final RecordCollection collection = RecordCollection.Factory.parse(xml);
        assertEquals("Jana Kovac", Customer.Factory.parse(collection.getRecordArray(0).xmlText()).getName());

        final Shipment shipment = DataTypesFactory.createShipment();
        shipment.getReceiver().setName("Peter Novak");
        final File xls = m_folder.newFile("history.xls");
        // The two nulls are passed as they stand. The false flag leaves out the parcel details,
        // unlike the second test.
        new DataExportHelper().exportShipments(new Shipment[] { shipment }, null, null, xls, EExternalDataFormat.XLS, false, new NullProgressMonitor());
        final Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // Two rows: the header at row 0 and the single shipment at row 1, which the next line
        // confirms through the row of the found cell.
        assertEquals(2, sheet.getRows());
        assertEquals(1, sheet.findCell("Peter Novak").getRow());
    }

    /** With parcel details, a shipment without a coded service still has each value under its own header. */
    @Test
    public void detailedExportKeepsValuesUnderTheirHeaders() throws Exception {
        startSession(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final Shipment shipment = DataTypesFactory.createShipment();
        shipment.getShipper().setName("Jana Kovac");
        final File xls = m_folder.newFile("details.xls");
        new DataExportHelper().exportShipments(new Shipment[] { shipment }, null, null, xls, EExternalDataFormat.XLS, true, new NullProgressMonitor());
        final Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // The label text may hold line breaks or repeated spaces. Collapsing each run of
        // whitespace to one space gives the form the header cell must match.
        assertEquals(EImportShipmentConnectingField.SENDER_NAME.getLabelText().replaceAll("\\s+", " "),
                sheet.getCell(sheet.findCell("Jana Kovac").getColumn(), 0).getContents());
    }
}
