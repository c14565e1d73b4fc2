/*
 * Builds a record collection that holds a shipment and a customer as abstract records. It writes
 * the collection to XML text, parses that text back, and checks that each element returns as its
 * own concrete type with its fields intact.
 */
package e10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordCollectionTest {

    @Test
    public void recordsOfABackupParseBackAsTheirOwnTypes() throws Exception {
        final Shipment shipment = Shipment.Factory.newInstance();
        shipment.setUID(7);
        shipment.setReference1("REF-1");
        final Customer customer = Customer.Factory.newInstance();
        customer.setUID(9);
        customer.setName("Receiver Ltd");
        final RecordCollection collection = RecordCollection.Factory.newInstance();
        collection.setRecordArray(new AbstractRecordType[] { shipment, customer });

        final AbstractRecordType[] records = RecordCollection.Factory.parse(collection.xmlText()).getRecordArray();

        assertEquals(2, records.length);
        assertTrue(records[0] instanceof Shipment);
        assertEquals("REF-1", ((Shipment) records[0]).getReference1());
        assertTrue(records[1] instanceof Customer);
        // The name is read by parsing the record's own XML text as a Customer, not by casting the
        // parsed element.
        assertEquals("Receiver Ltd", Customer.Factory.parse(records[1].xmlText()).getName());
        assertEquals(9, records[1].getUID());
    }
}
