/*
 * Queries a SOAP parcel-tracking service through an Axis2 RPC client built from its WSDL. It calls
 * getParcelStatus for one shipment, identified by three integers, and prints the newest status
 * parsed from the reply.
 */
package rs.cynelin.expedit.common.gui.trackandtrace;

import java.io.PrintStream;
import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;

class Axis2GetExchangeRateClient {

	public static void main(String[] args) {
		PrintStream out = System.out;
		try {
			final RPCServiceClient client = new RPCServiceClient(null, new URL("http://tracking.example/service_soap.php?wsdl"), new QName("urn:Shipments", "Webtrace"),
				"WebtracePort");
			final Options option = client.getOptions();
			// Sends the request body with a fixed length instead of HTTP chunked transfer
			// encoding.
			option.setProperty("__CHUNKED__", Boolean.FALSE);
			final Object[] inputArgs = new Object[3];
			inputArgs[0] = 703;
			inputArgs[1] = 10;
			inputArgs[2] = 43699447;
			final OMElement returnValues = client.invokeBlocking(new QName("urn:Shipments", "getParcelStatus"), inputArgs);
			ParcelStatusHistory parcelStatusHistory = new ParcelStatusHistory();
			// The reply XML is handed over as a string; when no last status results, nothing is
			// printed.
			parcelStatusHistory.parse(returnValues.toString());
			ParcelStatus lastParcelStatus = parcelStatusHistory.getLastParcelStatus();
			if(lastParcelStatus != null){
				System.out.println(lastParcelStatus.getDateTime().toString() + " --> " + lastParcelStatus.getStatusDescription());
			}
		} catch (Exception e) {
			// Any network, SOAP or parsing failure is only printed; main does not rethrow it.
			e.printStackTrace();
		}
	}

}
