/*
 * Fetches track-and-trace status for a shipment from a SOAP service and writes it onto the
 * shipment and its first valid packet. feedShipmentTTInfo picks that packet and calls
 * feedParcelTTInfo. That method resolves the service address and applies the proxy settings. It
 * then calls getShipmentDet and getParcelStatusDet with the same arguments and stores the results
 * on the packet. The ParcelStatus it returns sets the shipment's last-check time, delivery date
 * and status code.
 */
package rs.cynelin.expedit.common.gui.trackandtrace;

import e10.Packet;
import e10.Shipment;
import e10.UserProfile;

import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.apache.axis2.transport.http.HttpTransportProperties;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class TrackAndTraceFeed {
	private static final String TNS = "urn:Shipments";
	private static final String SERVICE_NAME = "Webtrace";
	private static final String PORT_NAME = "WebtracePort";

	/**
	 * Returns the Track&Trace status service address for the configured
	 * customer, or null if the customer has none
	 */
	private String getService() {
		String protocol = NetworkUtils.getHttpProtocol();

		// Every customer except SPS_SLOVAKIA gets null, so feedParcelTTInfo returns null and the
		// shipment is left unchanged.
		switch (AppConfiguration.getInstance().getCustomer()) {
		case SPS_SLOVAKIA: {
			return new StringBuilder(protocol).append(
					"://tt.courier.example/service_soap.php?wsdl").toString();
		}

		default: {
			return null;
		}
		}
	}

	/**
	 * Feeds shipment track & trace status data (if available from server),
	 * using the status of the first valid parcel
	 */
	public void feedShipmentTTInfo(Shipment shipment) {
		if (shipment.getPacketsArray() == null) {
			return;
		}

		// Only the first packet that is not invalidated is queried. A null result returns at once;
		// otherwise the loop breaks after one pass.
		for (Packet p : shipment.getPacketsArray()) {
			if (p.getInvalidated()) {
				continue;
			}

			ParcelStatus tt = feedParcelTTInfo(shipment, p);
			if (tt == null) {
				return;
			}

			// The check time is stamped only once a status has been obtained, so a failed lookup
			// keeps the previous time.
			Calendar lastCheck = Calendar.getInstance();
			shipment.setTtLastCheck(lastCheck);

			// The delivery date is copied only for DELY. In feedParcelTTInfo's fallback case, this
			// is the all-zero calendar it built.
			if (tt.getStatusCode() == ETTShipmentStatusCode.DELY
					.getNumericStatus()) {
				Calendar lastStatus = Calendar.getInstance();
				lastStatus.setTime(tt.getDateTime());
				shipment.setTtDelyDate(lastStatus);
			}

			ETTShipmentStatusCode code = ETTShipmentStatusCode.toCode(tt
					.getStatusCode());
			// Both branches store the code name. The server's description is copied to the
			// shipment only when the code maps to _UNKNOWN.
			if (code != ETTShipmentStatusCode._UNKNOWN) {
				shipment.setTtStatusCode(code.name());
			} else {
				shipment.setTtStatusCode(code.name());
				shipment.setTtStatusDescription(tt.getStatusDescription());
			}

			break;
		}
	}

	public ParcelStatus feedParcelTTInfo(Shipment shipment, Packet p) {
		String service = this.getService();
		// If service is unavailable parcel status info cannot be retrieved
		if (service == null) {
			return null;
		}

		try {
			// Center code is taken from the complete tracking code when
			// available, otherwise the user's service center is used
			UserProfile up = DataProvider.getInstance().getUserProfile();
			int mandat = up.getServiceCenter();
			// When the complete tracking code has more than six characters, characters 3 to 5 give
			// the center: "1230451234" gives 45, written as "045". Shorter codes use the user's
			// service center. A non-numeric slice throws, and the method returns null.
			int offices = (p.getTrackingCodeComplete().length() > 6) ? Integer
					.parseInt(p.getTrackingCodeComplete().substring(3, 6))
					: mandat;
			String officesStr = String.format("%03d", offices);

			String trackingCodeBase = p.getTrackingCodeBase();

			// Apply current proxy settings
			ProxySettings propertiesSelector = ProxySettings.getInstance();
			propertiesSelector.enableProxyOnSystem();

			RPCServiceClient client = new RPCServiceClient(null, new URL(
					service), new QName(TNS, SERVICE_NAME), PORT_NAME);
			Options options = client.getOptions();
			options.setProperty("__CHUNKED__", false);

			// The proxy host, port and credentials also go into the Axis2 options. The same user
			// and password are reused for NTLM, digest or basic authentication.
			if (propertiesSelector.isProxyEnabled()) {
				// initialize proxy
				HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();
				proxyProperties.setDomain(propertiesSelector.getProxyHost());
				proxyProperties.setProxyName(propertiesSelector.getProxyHost());
				proxyProperties.setUserName(propertiesSelector
						.getProxyUsername());
				proxyProperties.setPassWord(propertiesSelector
						.getProxyPassword());
				proxyProperties.setProxyPort(propertiesSelector.getProxyPort());
				options.setProperty("PROXY", proxyProperties);

				// initialize credentials
				HttpTransportProperties.Authenticator auth = new HttpTransportProperties.Authenticator();
				auth.setUsername(propertiesSelector.getProxyUsername());
				auth.setPassword(propertiesSelector.getProxyPassword());
				options.setProperty("_NTLM_DIGEST_BASIC_AUTHENTICATION_", auth);
			}

			// Invoke service and retrieve status values
			Object[] inputArgs;
			// The SPS_SLOVAKIA call sends seven arguments, with the center padded to three digits.
			// The other branch sends three and uses the service center as a plain number instead
			// of officesStr.
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
				inputArgs = new Object[] {
						AppConfiguration.getInstance().getDefaultCountryCode()
								.getNumericCountryCode(), // country code
						officesStr, // center code
						trackingCodeBase, // shipment base tracking code
						ECountryCode.SLOVAKIA.getCountryCodeAbbrev(), // country abbreviation
						String.format("%03d", up.getBillingCenter()), // billing center
						String.format("%06d", up.getCargoNetID()), // Cargonet ID
						"" // language
				};
			} else {
				inputArgs = new Object[] {
						AppConfiguration.getInstance().getDefaultCountryCode()
								.getNumericCountryCode(), // country code
						mandat, // center code
						trackingCodeBase, // shipment tracking code
				};
			}

			OMElement getShipmentStatus = client.invokeBlocking(new QName(TNS,
					"getShipmentDet"), inputArgs);
			ShipmentStatus shipmentStatus = ShipmentStatus
					.toShipmentStatus(getShipmentStatus.toString());
			// A failed shipment-level parse returns null before the recipient name or any packet
			// field is set.
			if (shipmentStatus == null) {
				return null;
			}

			// Store recipient name on the shipment
			shipment.setTtRecipientName(shipmentStatus.getNameOfReceiver());

			// Parcel tracking
			OMElement returnValues = client.invokeBlocking(new QName(TNS,
					"getParcelStatusDet"), inputArgs);

			// The recipient name is already stored at this point, so a later failure returns null
			// but leaves the name on the shipment.
			ParcelStatusHistory parcelStatusHistory = new ParcelStatusHistory();
			parcelStatusHistory.parse(returnValues.toString());

			ParcelStatus lastParcelStatus = parcelStatusHistory
					.getLastParcelStatus();
			if (lastParcelStatus != null) {
				// Fill in package with appropriate status values and date
				p.setTtDelyDate(SQLUtils.createCalendar(lastParcelStatus
						.getDateTime().getTime()));
				p.setTtStatusCode(ETTShipmentStatusCode.toCode(
						lastParcelStatus.getStatusCode()).name());

				p.setTtStatusDescription(lastParcelStatus
						.getStatusDescription());

				return lastParcelStatus;
			} else {
				// With no parcel history, the packet gets a calendar with all fields zero plus the
				// shipment-level status. A ParcelStatus is built from the same values, so the
				// caller handles both paths alike.
				GregorianCalendar calendar = new GregorianCalendar(0, 0, 0, 0,
						0, 0);
				ETTShipmentStatusCode code = ETTShipmentStatusCode
						.toCode(shipmentStatus.getStatusCode());
				p.setTtDelyDate(calendar);
				p.setTtStatusCode(code.name());
				p.setTtStatusDescription(shipmentStatus.getStatusDescription());

				ParcelStatus ps = new ParcelStatus();
				ps.setCenter("");
				ps.setDateTime(calendar.getTime());
				ps.setRemark("");
				// Stores the numeric value of the code after toCode mapping, not the raw code from
				// the reply.
				ps.setStatusCode(code.getNumericStatus());
				ps.setStatusDescription(shipmentStatus.getStatusDescription());
				ps.setTrackingCodeBase(shipmentStatus.getTrackingCodeBase());

				return ps;
			}

		} catch (final Exception ex) {
			// Any network, proxy or parse error is logged and gives null, which feedShipmentTTInfo
			// treats as no status.
			AppUtils.getLogger().logException(ex);
			return null;
		}
	}
}
