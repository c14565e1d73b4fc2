/*
 * Exports an address book (customers) or a shipment history to a file as comma CSV, semicolon CSV,
 * XLS, encrypted EIB or XML. The two public methods switch on the requested format. For the
 * tabular formats, a header builder and a matching row builder produce a list of column titles and
 * a list of string rows, and saveAsCSV or saveAsXLS writes them. Each header builder walks the
 * same enum, in the same order and with the same multi-column cases, as its row builder, so a
 * column added to one must be added to the other. EIB and XML instead wrap the records in a
 * RecordCollection built from the session's user profile.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.AbstractRecordType;
import e10.Customer;
import e10.Packet;
import e10.RecordCollection;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.commons.io.FileUtils;
import org.apache.xmlbeans.XmlOptions;
import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.EEditorFieldsAddressListView;
import rs.cynelin.expedit.common.gui.visual.views.importer.EImportShipmentConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportServiceCode;
import rs.cynelin.expedit.common.gui.visual.views.shipment.EEditorFieldsShipment;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBackupDataMode;
import rs.cynelin.expedit.datamodel.types.EBackupDataType;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class DataExportHelper {
	
	/**
	 * Cell text for a service flag column in the detailed shipment export when the service is
	 * present on the shipment; SERVICE_DISABLED is written when it is absent.
	 */
	private static String SERVICE_ENABLED = Messages._YES;
	private static String SERVICE_DISABLED = "-";
	
	/**
	 * Used as a filler cell, so that a field with no value still takes its column and later cells
	 * stay under the right header.
	 */
	private static String EMPTY_STRING = "";
	
	/**
	 * Picks the builders and the writer from dataFormat. CSV uses the visible address-list fields,
	 * a comma and UTF-8. CSV_WEBSHIP uses a fixed nine-column layout, a semicolon and CP1250. XLS
	 * uses the same columns as CSV. EIB and XML store the Customer records themselves. Any format
	 * not listed reaches the default case and writes nothing.
	 */
	public void exportAddressBook(Customer[] customers, File targetFile, EExternalDataFormat dataFormat, IProgressMonitor progressMonitor) throws IOException {
		switch(dataFormat) {
		case CSV: {
			List<String> headersCSV = getAddressBookExportHeaders();
			List<List<String>> entriesCSV = getAddressBookExportEntries(customers, progressMonitor);
			saveAsCSV(targetFile, headersCSV, entriesCSV, progressMonitor, ",", ECodePage.UTF8);

			break;
		}
		case CSV_WEBSHIP: {
			List<String> headersCSVWebShip = getAddressBookExportHeadersWebShip();
			List<List<String>> entriesCSVWebShip = getAddressBookExportEntriesWebShip(customers, progressMonitor);
			saveAsCSV(targetFile, headersCSVWebShip, entriesCSVWebShip, progressMonitor, ";", ECodePage.CP1250);

			break;
		}
		case XLS: {
			// The budget is two units per customer: getAddressBookExportEntries reports one per
			// customer while building rows, and saveAsXLS reports one per row while writing cells.
			progressMonitor.beginTask(Messages.DataExportHelper_0, 2 * customers.length);
			progressMonitor.subTask(Messages.DataExportHelper_3);

			List<String> headersXLS = getAddressBookExportHeaders();
			List<List<String>> entriesXLS = getAddressBookExportEntries(customers, progressMonitor);
			saveAsXLS(Messages.DataExportHelper_5, targetFile, headersXLS, entriesXLS, progressMonitor);

			break;
		}
		case EIB: {
			progressMonitor.beginTask(Messages.DataExportHelper_0, IProgressMonitor.UNKNOWN);
			// The address book has no date range, so both range bounds are passed as null to the
			// record collection.
			saveAsEIB(targetFile, customers, EBackupDataType.ADDRESS_BOOK, null, null);
			break;
		}
		case XML: {
			progressMonitor.beginTask(Messages.DataExportHelper_0, IProgressMonitor.UNKNOWN);
			saveAsXML(targetFile, customers, EBackupDataType.ADDRESS_BOOK, null, null);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * includeParcelDetails must select the header layout and the row builder together, because
	 * detailed and simplified exports have different columns. exportedDataFrom and exportedDataTo
	 * are only used by EIB and XML. CSV_WEBSHIP has no case here, so it falls to the default case
	 * and nothing is written.
	 */
	public void exportShipments(Shipment[] shipments, Calendar exportedDataFrom, Calendar exportedDataTo, File targetFile, EExternalDataFormat dataFormat, boolean includeParcelDetails, IProgressMonitor progressMonitor) throws IOException {
		switch(dataFormat) {
		case CSV: {
			List<String> headersCSV = getShipmentExportHeaders(includeParcelDetails);
			// The row builders call beginTask themselves, with three units per shipment for
			// detailed and two for simplified, so no task is begun here.
			List<List<String>> entriesCSV = includeParcelDetails ? getShipmentExportEntriesDetailed(shipments, progressMonitor) : getShipmentExportEntriesSimplified(shipments, progressMonitor);
			saveAsCSV(targetFile, headersCSV, entriesCSV, progressMonitor, ",", ECodePage.UTF8);

			break;
		}
		case XLS: {
			List<String> headersXLS = getShipmentExportHeaders(includeParcelDetails);
			List<List<String>> entriesXLS = includeParcelDetails ? getShipmentExportEntriesDetailed(shipments, progressMonitor) : getShipmentExportEntriesSimplified(shipments, progressMonitor);
			saveAsXLS(Messages.DataExportHelper_14, targetFile, headersXLS, entriesXLS, progressMonitor);

			break;
		}
		case EIB: {
			progressMonitor.beginTask(Messages.DataExportHelper_6, IProgressMonitor.UNKNOWN);
			saveAsEIB(targetFile, shipments, EBackupDataType.SHIPMENT_HISTORY, exportedDataFrom, exportedDataTo);
			break;
		}
		case XML: {
			progressMonitor.beginTask(Messages.DataExportHelper_6, IProgressMonitor.UNKNOWN);
			saveAsXML(targetFile, shipments, EBackupDataType.SHIPMENT_HISTORY, exportedDataFrom, exportedDataTo);
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * One header per visible address-list field, in enum order. ADDRESS expands to address, postal
	 * code and city, matching the three cells that getAddressBookExportEntries writes for it.
	 */
	private List<String> getAddressBookExportHeaders() {
		List<String> headers = new ArrayList<>();
		
		for (EEditorFieldsAddressListView key : EEditorFieldsAddressListView.values()) {
			if (key.isVisible()) {
				switch (key) {
				case ADDRESS: {
					headers.add(Messages._F_ADDRESS);
					headers.add(Messages._F_POSTALCODE);
					headers.add(Messages._F_CITY);

					break;
				}
				default: {
					headers.add(key.getLabelText());
					
					break;
				}
				}
			}
		}
		
		return headers;
	}

	/**
	 * Fixed order: name, contact, address, postal code, city, country abbreviation, cell phone,
	 * phone, email. It must match the nine cells added per customer in
	 * getAddressBookExportEntriesWebShip.
	 */
	private List<String> getAddressBookExportHeadersWebShip() {
		List<String> headers = new ArrayList<>();
		headers.add(Messages._F_NAME_COMPANY);
		headers.add(Messages._F_CONTACT_PERSON);
		headers.add(Messages._F_ADDRESS);
		headers.add(Messages._F_POSTALCODE);
		headers.add(Messages._F_CITY);
		headers.add(Messages._F_COUNTRY_ABBREV);
		headers.add(Messages._F_CELL_PHONE_NUMBER);
		headers.add(Messages._F_PHONE_NUMBER);
		headers.add(Messages._F_EMAIL);

		return headers;
	}

	/**
	 * The first columns are the modification date and the number of packets, plus a barcode column
	 * in detailed mode; both row builders start their rows with the same cells. After that,
	 * detailed mode follows the connectable import fields and simplified mode follows every
	 * shipment editor field.
	 */
	private List<String> getShipmentExportHeaders(boolean includeParcelDetails) {
		List<String> headers = new ArrayList<>();
		
		headers.add(Messages.DataExportHelper_4);
		headers.add(EImportShipmentConnectingField.NUMBER_OF_PACKETS.getLabelText());
		if (includeParcelDetails) {
			headers.add(Messages._BARCODE);
		}
		
		if (includeParcelDetails) {
			for (EImportShipmentConnectingField key : EImportShipmentConnectingField.getFields()) {
				if (!key.isConnectable()) {
					continue;
				}
			
				switch (key) {
				// These fields get no column: the combined postal-code-and-city fields and the
				// ordinal number are left out, and the packet count is already the second column.
				case ORDINAL_NR:
				case RECEIVER_POSTAL_CODE_AND_CITY:
				case NUMBER_OF_PACKETS:
				case SENDER_POSTAL_CODE_AND_CITY: {
					break;
				}
				// There is no break here on purpose. SERVICE_CODE adds an extra title, then falls
				// into the default block, where the inner switch adds its own label. That gives
				// two columns, matching the service label and import value written per row.
				case SERVICE_CODE:
					headers.add(Messages.DataExportHelper_11);
				default: {
					switch (key) {
					case BILL_BASE_TYPE: {
						headers.add(key.getLabelText());
						headers.add(Messages.DataExportHelper_7);

						break;
					}
					case BILL_BASE_VALUE: {
						headers.add(key.getLabelText());
						headers.add(Messages.DataExportHelper_8);

						break;
					}
					case SERVICE_PICKUP_ORDER:
					case SERVICE_CASH_ON_DELIVERY:
					case SERVICE_PAYMENT_BY_RECEIVER:
					case SERVICE_DELIVERY_ON_SATURDAY:
					case SERVICE_DOCUMENTS_RETURN:
					case SERVICE_PERSONAL_DELIVERY:
					case SERVICE_RETD_ON_DEMAND: {
						// Removes every question mark from the field label before formatting it
						// into the flag-column title.
						String lbl = String.format(Messages.DataExportHelper_12, key.getLabelText().replaceAll("\\?", EMPTY_STRING));
						headers.add(lbl);
						break;
					}
					default: {
						headers.add(key.getLabelText());
						break;
					}
					}
					
					break;
				}
				}
			}
		} else {
			// Every editor field is used here, not only visible ones. RECEIVER_ADDRESS takes three
			// columns, BILLING_OPTION takes two (label and value), and the listed fields take
			// none; this mirrors getShipmentExportEntriesSimplified.
			for (EEditorFieldsShipment key : EEditorFieldsShipment.values()) {
				switch (key) {
				case RECEIVER_ADDRESS: {
					headers.add(key.getLabelText());
					headers.add(Messages._F_POSTALCODE);
					headers.add(Messages._F_CITY);
					break;
				}
				case BILLING_OPTION: {
					headers.add(key.getLabelText());
					headers.add(Messages.DataExportHelper_10);

					break;
				}
				case DELIVERY_REMARK:
				case NUMBER_OF_PARCELS:
				case REFERENCE_2:
				case REFERENCE_3:
				case SENDER_ADDRESS:
				case SENDER_FAX:
				case SENDER_GSM:
				case SENDER_EMAIL:
				case PICKUP_REMARK: {
					break;
				}
				case SERVICES: {
					headers.add(key.getLabelText());

					break;
				}
				default: {
					headers.add(key.getLabelText());

					break;
				}
				}
			}
		}
		
		return headers;
	}

	/**
	 * Builds one row per customer from the visible fields, in enum order. ADDRESS fills three
	 * cells. A visible field with no case here adds an empty cell, so the row still lines up with
	 * getAddressBookExportHeaders.
	 */
	private List<List<String>> getAddressBookExportEntries(Customer[] customers, IProgressMonitor progressMonitor) {
		List<List<String>> entries = new ArrayList<>();
		
		for (Customer c : customers) {
			progressMonitor.worked(1);
			
			List<String> row = new ArrayList<>();
			entries.add(row);
			
			for (EEditorFieldsAddressListView key : EEditorFieldsAddressListView.values()) {
				if (key.isVisible()) {
					switch (key) {
					case CUSTOMER_NAME: {
						row.add(c.getName());
						break;							
					}
					case CUSTOMER_PIB: {
						row.add(c.getPIB());
						break;							
					}
					case CUSTOMER_COMPANY_NUMBER: {
						row.add(c.getCompanyNumber());
						break;							
					}
					case CONTACT_NAME: {
						row.add(c.getContactPerson());
						break;
					}
					case ADDRESS: {
						row.add(c.getAddress());
						row.add(c.getPostalCode());
						row.add(c.getCity());
						break;
					}
					case PHONE_NR: {
						row.add(c.getPhoneNr());
						break;
					}
					case GSM_TEL: {
						row.add(c.getGsmTel());
						break;
					}
					case EMAIL: {
						row.add(c.getEmail());
						break;
					}
					case FAX_NR: {
						row.add(c.getFaxNr());
						break;
					}
					case BANK_ACCOUNT_ID: {
						row.add(c.getBankAccoutID());
						break;
					}
					case INFO: {
						row.add(c.getDescription());
						break;
					}
					default: {
						row.add(EMPTY_STRING);
						break;
					}
					}
				}
			}
		}
		
		return entries;		
	}

	/**
	 * One fixed nine-cell row per customer; progress advances one unit per customer before the row
	 * is built.
	 */
	private List<List<String>> getAddressBookExportEntriesWebShip(Customer[] customers, IProgressMonitor progressMonitor) {
		List<List<String>> entries = new ArrayList<>();
		
		for (Customer c : customers) {
			progressMonitor.worked(1);
			
			ECountryCode countryCode;
			List<String> row = new ArrayList<>();
			entries.add(row);
			row.add(c.getName());
			row.add(c.getContactPerson());
			row.add(c.getAddress());
			row.add(c.getPostalCode());
			row.add(c.getCity());
			// An unrecognised country code resolves to _UNDEFINED and yields an empty cell rather
			// than that value's abbreviation.
			countryCode = ECountryCode.getValueOfSafely(c.getCountryCode());
			row.add(countryCode == ECountryCode._UNDEFINED ? "" : countryCode.getCountryCodeAbbrev());
			row.add(c.getGsmTel());
			row.add(c.getPhoneNr());
			row.add(c.getEmail());
		}
		
		return entries;		
	}

	/**
	 * Rows follow the connectable import fields. A shipment with several valid packets gets its
	 * main row followed by one sparse row per packet. The task budget is three units per shipment:
	 * one is used here per shipment, and the writer uses one per written row, which can include
	 * these packet rows.
	 */
	private List<List<String>> getShipmentExportEntriesDetailed(Shipment[] shipments, IProgressMonitor progressMonitor) {
		List<ShipmentService> services;
		Customer sender, receiver;

		progressMonitor.beginTask(Messages.DataExportHelper_6, 3 * shipments.length);
		progressMonitor.subTask(Messages.DataExportHelper_3);

		List<List<String>> entries = new ArrayList<>();
				
		for (Shipment s : shipments) {
			progressMonitor.worked(1);
			
			List<Packet> packetsList = new ArrayList<>();
			for (Packet p : s.getPacketsArray()) {
				// Invalidated packets are neither counted toward singleParcel nor given packet
				// rows.
				if (!p.getInvalidated()) { // add only valid packets
					packetsList.add(p);
				}
			}
			
			boolean isPickup, singleParcel;

			// When the workspace is configured for B2C_PARTNER_SERBIA, a selected pickup-order
			// service is not treated as a pickup.
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
				isPickup = false;
			} else {
				isPickup = ServicesManager.isServiceSelected(s, EServiceCode.PICKUP_ORDER);
			}
			// Example: a shipment that is not a pickup and has three valid packets gives
			// singleParcel false. Its barcode cell is empty and three packet rows follow. With
			// zero valid packets it is also false, but no packet rows are added.
			singleParcel = isPickup || packetsList.size() == 1;
			
			int posBarCode = 0, posReference1 = 0;
			sender = s.getShipper();
			receiver = s.getReceiver();
			services = Arrays.asList(s.getShipmentServicesArray());

			List<String> row = new ArrayList<>();
			entries.add(row);
			
			row.add(String.format(Messages._GUI_DATE_FORMAT_STANDARD, s.getDateLastModified()));
			row.add(Integer.toString(s.getNumberOfCollis()));
			if (isPickup) {
				row.add(EServiceCode.PICKUP_ORDER.getLabel());
			} else {
				row.add(singleParcel ? packetsList.get(0).getTrackingCodeComplete() : EMPTY_STRING);
			}
			// Always index 2 (date, packet count, barcode); packet rows write each tracking code
			// into this column.
			posBarCode = row.size() - 1;

			for (EImportShipmentConnectingField key : EImportShipmentConnectingField.getFields()) {
				if (!key.isConnectable()) {
					continue;
				}
				
				switch (key) {
				case ORDINAL_NR:
				case RECEIVER_POSTAL_CODE_AND_CITY:
				case NUMBER_OF_PACKETS:
				case SENDER_POSTAL_CODE_AND_CITY: {
					break;
				}
				case RECEIVER_NAME: {
					row.add(receiver.getName());
					break;
				}
				case RECEIVER_CONTACT_NAME: {
					row.add(receiver.getContactPerson());
					break;
				}
				case RECEIVER_ADDRESS: {
					row.add(receiver.getAddress());
					break;
				}
				case RECEIVER_CITY: {
					row.add(receiver.getCity());
					break;
				}
				case RECEIVER_POSTAL_CODE: {
					row.add(receiver.getPostalCode());
					break;
				}
				case RECEIVER_COUNTRY_CODE: {
					row.add(receiver.getCountryCode());
					break;
				}
				case RECEIVER_PHONE: {
					row.add(receiver.getPhoneNr());
					break;
				}
				case RECEIVER_FAX: {
					row.add(receiver.getFaxNr());
					break;
				}
				case RECEIVER_GSM_TEL: {
					row.add(receiver.getGsmTel());
					break;
				}
				case RECEIVER_EMAIL: {
					row.add(receiver.getEmail());
					break;
				}
				case RECEIVER_BANK_ACCOUNT: {
					row.add(receiver.getBankAccoutID());
					break;
				}
				case MERCHANDISE_DESCRIPTION: {
					row.add(s.getRemark());
					break;
				}
				case PERSONAL_DELIVERY_NAME: {
					row.add(s.getPersonalDeliveryName());
					break;
				}
				case CASH_ON_DELIVERY_VALUE: {
					// Formatted with the default locale to two decimals and followed by the local
					// currency abbreviation, e.g. 1500.0 becomes 1500.00 followed by the
					// abbreviation.
					row.add(String.format("%.2f %s", s.getCashOnDeliveryValue(), Messages.Common_LocalCurrency_Abbr));
					break;
				}
				case CASH_ON_PAYMENT_VIAMO: {
					// The cell holds the enum name VIAMO only when the stored numeric payment
					// option equals VIAMO's value; otherwise it is empty.
					row.add(s.getCashOnDeliveryPaymentOption() == ECashOnDeliveryPaymentOption.VIAMO.getNumericValue() ? ECashOnDeliveryPaymentOption.VIAMO.name() : EMPTY_STRING);
					break;
				}
				case REFERENCE_NR_1: {
					row.add(s.getReference1());
					// Remembers which column holds reference 1, so packet rows can put each
					// packet's own reference in the same column.
					posReference1 = row.size() - 1;

					break;
				}
				case REFERENCE_NR_2: {
					row.add(s.getReference2());
					break;
				}
				case REFERENCE_NR_3: {
					row.add(s.getReference3());
					break;
				}
				case INTERNATIONAL_REFERENCE: {
					row.add(s.getInternationalReference());
					break;
				}
				case WEIGHT: {
					row.add(String.format("%.2f %s", s.getTotalWeight(), EBillingOption.WEIGHT.getSuffix()));
					break;
				}
				case INSURANCE_VALUE: {
					row.add(String.format("%.2f %s", s.getInsuranceValue(), Messages.Common_LocalCurrency_Abbr));
					break;
				}
				case PICKUP_REMARK: {
					row.add(s.getPickupRemark());
					break;
				}
				case DELIVERY_REMARK: {
					row.add(s.getDeliveryRemark());
					break;
				}
				// Always adds exactly two cells, the service label and its import value, to fill
				// the two header columns.
				case SERVICE_CODE: {
					ImportServiceCode code;
					int rowSizeBefore = row.size();
					
					// only the first enabled service code is exported
					for (Iterator<ImportServiceCode> it = ImportDataUtils.getImportServiceCodes().iterator();it.hasNext();) {
						code = it.next();
						if (!isServiceEnabled(services, code.getServiceCode())) {
							continue;
						}
						
						row.add(code.getServiceCode().getLabel());
						row.add(code.getImportValue());
						break;
					}
					// No enabled service matched, so two empty cells keep the row aligned.
					if (row.size() == rowSizeBefore) {
						row.add(EMPTY_STRING);
						row.add(EMPTY_STRING);
					}
					
					break;
				}
				// The label and external code go under the two columns added for BILL_BASE_TYPE in
				// the header builder.
				case BILL_BASE_TYPE: {
					EBillingOption billingOption = EBillingOption.getValueOfSafely(s.getBillBaseType());

					row.add(billingOption.getLabel());
					row.add(billingOption.getExternalCode());
					
					break;
				}
				// The value is formatted to two decimals, and the billing option's unit suffix
				// goes in a separate second column.
				case BILL_BASE_VALUE: {
					EBillingOption billingOption = EBillingOption.getValueOfSafely(s.getBillBaseType());

					row.add(String.format("%.2f", s.getBillBaseValue()));
					row.add(billingOption.getSuffix());
					
					break;
				}
				// Each flag column is filled with SERVICE_ENABLED or SERVICE_DISABLED, according
				// to isServiceEnabled on the shipment's service list.
				case SERVICE_PICKUP_ORDER: {
					row.add(isServiceEnabled(services, EServiceCode.PICKUP_ORDER) ? SERVICE_ENABLED : SERVICE_DISABLED);
					
					break;
				}
				case SERVICE_CASH_ON_DELIVERY: {
					row.add(isServiceEnabled(services, EServiceCode.CASH_ON_DELIVERY) ? SERVICE_ENABLED : SERVICE_DISABLED);
					
					break;
				}
				case SERVICE_PAYMENT_BY_RECEIVER: {
					row.add(isServiceEnabled(services, EServiceCode.PAYMENT_BY_RECEIVER) ? SERVICE_ENABLED : SERVICE_DISABLED);
					
					break;
				}
				case SERVICE_DELIVERY_ON_SATURDAY: {
					row.add(isServiceEnabled(services, EServiceCode.DELIVERY_ON_SATURDAY) ? SERVICE_ENABLED : SERVICE_DISABLED);
					
					break;
				}
				case SERVICE_DOCUMENTS_RETURN: {
					row.add(isServiceEnabled(services, EServiceCode.DOCUMENT_COLLECTION) ? SERVICE_ENABLED : SERVICE_DISABLED);
					
					break;
				}
				case SERVICE_PERSONAL_DELIVERY: {
					row.add(isServiceEnabled(services, EServiceCode.PERSONAL_DELIVERY) ? SERVICE_ENABLED : SERVICE_DISABLED);
					
					break;
				}
				case SERVICE_RETD_ON_DEMAND: {
					row.add(isServiceEnabled(services, EServiceCode.RETD_ON_DEMAND) ? SERVICE_ENABLED : SERVICE_DISABLED);
					
					break;
				}
				case SENDER_NAME: {
					row.add(sender.getName());
					break;
				}
				case SENDER_CONTACT_NAME: {
					row.add(sender.getContactPerson());
					break;
				}
				case SENDER_ADDRESS: {
					row.add(sender.getAddress());
					break;
				}
				case SENDER_CITY: {
					row.add(sender.getCity());
					break;
				}
				case SENDER_POSTAL_CODE: {
					row.add(sender.getPostalCode());
					break;
				}
				case SENDER_COUNTRY_CODE: {
					row.add(sender.getCountryCode());
					break;
				}
				case SENDER_PHONE: {
					row.add(sender.getPhoneNr());
					break;
				}
				case SENDER_FAX: {
					row.add(sender.getFaxNr());
					break;
				}
				case SENDER_GSM_TEL: {
					row.add(sender.getGsmTel());
					break;
				}
				case SENDER_EMAIL: {
					row.add(sender.getEmail());
					break;
				}
				case SENDER_BANK_ACCOUNT: {
					row.add(sender.getBankAccoutID());
					break;
				}
				// A connectable field with no case here still takes a column, as an empty cell.
				default: {
					row.add(EMPTY_STRING);
					break;
				}
				}
			}
			
			// Each packet row is padded to the main row's width with empty cells. Only the barcode
			// and reference 1 columns are then filled, from that packet.
			if (!singleParcel) {
				List<String> prow;
				for (Packet p : packetsList) {
					prow = new ArrayList<>();
					entries.add(prow);
					for (int i = 0; i < row.size(); i++) {
						prow.add(EMPTY_STRING);
					}
					prow.set(posBarCode, p.getTrackingCodeComplete());
					prow.set(posReference1, p.getReference1());
				}
			}
		}
		
		return entries;		
	}
	
	/**
	 * Builds one row per shipment with no packet rows. Its columns follow every shipment editor
	 * field, and they must match the simplified branch of getShipmentExportHeaders. The budget is
	 * two units per shipment: one here, and one per row in the writer.
	 */
	private List<List<String>> getShipmentExportEntriesSimplified(Shipment[] shipments, IProgressMonitor progressMonitor) {
		Customer sender, receiver;

		progressMonitor.beginTask(Messages.DataExportHelper_6, 2 * shipments.length);
		progressMonitor.subTask(Messages.DataExportHelper_3);

		List<List<String>> entries = new ArrayList<>();
				
		for (Shipment s : shipments) {
			progressMonitor.worked(1);
			
			sender = s.getShipper();
			receiver = s.getReceiver();

			List<String> row = new ArrayList<>();
			entries.add(row);
			
			row.add(String.format(Messages._GUI_DATE_FORMAT_STANDARD, s.getDateLastModified()));
			row.add(Integer.toString(s.getNumberOfCollis()));
			
			for (EEditorFieldsShipment key : EEditorFieldsShipment.values()) {
				switch (key) {
				case RECEIVER_ADDRESS: {
					row.add(receiver.getAddress());
					row.add(receiver.getPostalCode());
					row.add(receiver.getCity());
					break;
				}
				case RECEIVER_CONTACT_PERSON: {
					row.add(receiver.getContactPerson());
					break;
				}
				case RECEIVER_PHONE: {
					row.add(receiver.getPhoneNr());
					break;
				}
				case RECEIVER_FAX: {
					row.add(receiver.getFaxNr());
					break;
				}
				case RECEIVER_GSM: {
					row.add(receiver.getGsmTel());
					break;
				}
				case RECEIVER_EMAIL: {
					row.add(receiver.getEmail());
					break;
				}
				case RECEIVER_NAME: {
					row.add(receiver.getName());
					break;
				}
				case PERSONAL_DELIVERY_NAME: {
					row.add(s.getPersonalDeliveryName());
					break;
				}
				case BILLING_OPTION: {
					EBillingOption billingOption = EBillingOption.getValueOfSafely(s.getBillBaseType());

					row.add(billingOption.getLabel());
					// The value and the unit suffix share one cell here, unlike the detailed
					// export, which splits them into two columns.
					row.add(String.format("%.2f %s", s.getBillBaseValue(), billingOption.getSuffix()));
					break;
				}
				case TOTAL_WEIGHT: {
					row.add(String.format("%.2f %s", s.getTotalWeight(), EBillingOption.WEIGHT.getSuffix()));
					break;
				}
				case MERCHANT_TYPE: {
					row.add(s.getRemark());
					break;
				}
				case REFERENCE_1: {
					row.add(s.getReference1());
					break;
				}
				// Joins the short code of every service with ", " and trims the trailing
				// separator. For services X and Y, "X, Y, " becomes "X, Y"; with no services the
				// cell is empty.
				case SERVICES: {
					StringBuffer sb = new StringBuffer();
					for(ShipmentService service : s.getShipmentServicesArray()) {
						EServiceCode code = EServiceCode.getValueOfSafely(service.getServiceCode());
						sb.append(code.getShortServiceCode());
						sb.append(", ");  //$NON-NLS-1$
					}
					if (sb.length() > 0) {
						sb.setLength(sb.length()-2);
					}
					row.add(sb.toString());
					break;
				}
				case SENDER_NAME: {
					row.add(sender.getName());
					break;
				}
				case SENDER_CONTACT_PERSON: {
					row.add(sender.getContactPerson());
					break;
				}
				case SENDER_PHONE: {
					row.add(sender.getPhoneNr());
					break;
				}
				case DELIVERY_REMARK:
				case NUMBER_OF_PARCELS:
				case REFERENCE_2:
				case REFERENCE_3:
				case SENDER_ADDRESS:
				case SENDER_FAX:
				case SENDER_GSM:
				case SENDER_EMAIL:
				case PICKUP_REMARK: {
					break;
				}
				default: {
					row.add(EMPTY_STRING);
					break;
				}
				}
			}
		}
		
		return entries;		
	}

	/**
	 * Builds a FULL-mode record collection for the session user's profile, the content type and
	 * the optional date range. Its XML text is then encrypted with CipherUtils and the bytes are
	 * written to the file. An ExpeditException from encryption is wrapped so callers only handle
	 * IOException.
	 */
	private void saveAsEIB(File targetFile, AbstractRecordType[] recordList, EBackupDataType contentType, Calendar exportedDataFrom, Calendar exportedDataTo) throws IOException {
		UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		
		RecordCollection rc = DataTypesFactory.createRecordCollection(userProfile, contentType, EBackupDataMode.FULL, null, exportedDataFrom, exportedDataTo);
		rc.setRecordArray(recordList);
		try {
			byte[] bytes = CipherUtils.encryptAsBytes(rc.xmlText());
			FileUtils.writeByteArrayToFile(targetFile, bytes);
			
		} catch (ExpeditException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Stores the same kind of record collection as saveAsEIB, unencrypted, as pretty-printed XML
	 * with aggressive namespace declarations.
	 */
	private void saveAsXML(File targetFile, AbstractRecordType[] recordList, EBackupDataType contentType, Calendar exportedDataFrom, Calendar exportedDataTo) throws IOException {
		XmlOptions options = new XmlOptions();
		options.setSavePrettyPrint();
		options.setSaveAggressiveNamespaces();

		UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		
		RecordCollection rc = DataTypesFactory.createRecordCollection(userProfile, contentType, EBackupDataMode.FULL, null, exportedDataFrom, exportedDataTo);
		rc.setRecordArray(recordList);
		
		rc.save(targetFile, options);
	}

	/**
	 * Header titles are wrapped in double quotes as they are. Each cell is wrapped too, with inner
	 * quotes doubled, so He said "hi" becomes "He said ""hi""". Fields are joined with the given
	 * separator, and lines are written in the code page's charset with FileUtils' default line
	 * ending. Progress advances one unit for the header and one for each row.
	 */
	private void saveAsCSV(File targetFile, List<String> headers, List<List<String>> entries, IProgressMonitor progressMonitor, String separator, ECodePage codePage) throws IOException {
		progressMonitor.subTask(Messages.DataExportHelper_0);
		List<String> lines = new ArrayList<String>();
		List<String> line = new ArrayList<String>();
		StringBuffer sb = new StringBuffer();
		for (String string : headers) {
			// The shared buffer is reset before every cell, so text from the previous cell is not
			// carried over.
			sb.setLength(0);
			line.add(sb.append('"').append(string).append('"').toString());
		}
		lines.add(StringUtils.join(line, separator, false, false));
		line.clear();
		progressMonitor.worked(1);
		
		for (List<String> list : entries) {
			for (String string : list) {
				sb.setLength(0);
				line.add(sb.append('"').append(String.valueOf(string).replace("\"", "\"\"")).append('"').toString());
			}
			lines.add(StringUtils.join(line, separator, false, false));
			line.clear();

			progressMonitor.worked(1);
		}
		
		FileUtils.writeLines(targetFile, codePage.getCharsetID(), lines);
	}

	/**
	 * Writes a single sheet named by title. Row 0 holds the headers in bold 10-point Arial on
	 * gold, with runs of whitespace collapsed to one space. Entry i goes to sheet row i + 1.
	 * Columns are auto-sized only after all cells exist. jxl write errors are rethrown as
	 * IOException, and a row-limit overflow is logged first.
	 */
	private void saveAsXLS(String title, File targetFile, List<String> headers, List<List<String>> entries, IProgressMonitor progressMonitor) throws IOException {
		progressMonitor.subTask(Messages.DataExportHelper_15);

		WritableWorkbook workbook = Workbook.createWorkbook(targetFile);
		WritableSheet sheet;
		WritableFont font;
		WritableCellFormat headerCellFormat;
		String string;
		List<String> entry;
		Label label;
		CellView autoSizeCellView;
		
		try {
			sheet = workbook.createSheet(title, 0);
			
			font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
			headerCellFormat = new WritableCellFormat(font);
			headerCellFormat.setBackground(Colour.GOLD);
			for (int col = 0; col < headers.size(); col++) {
				string = headers.get(col).replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
				label = new Label(col, 0, string, headerCellFormat);
				sheet.addCell(label);
			}

			for (int row = 0; row < entries.size(); row++) {
				progressMonitor.worked(1);
				
				entry = entries.get(row);
				for (int col = 0; col < entry.size(); col++) {
					label = new Label(col, row + 1, entry.get(col));
					sheet.addCell(label);
				}
			}
			
			autoSizeCellView = new CellView();
			autoSizeCellView.setAutosize(true);
			// getColumns reflects the columns that received cells, so this loop auto-sizes every
			// filled column.
			for (int i = 0; i < sheet.getColumns(); i++) {
				sheet.setColumnView(i, autoSizeCellView);
			}
			
			workbook.write();
			workbook.close();
		} catch (RowsExceededException e) {
			AppUtils.getLogger().logException(e);
			throw new IOException(e.getMessage());
		} catch (WriteException e) {
			throw new IOException(e.getMessage());
		}
		
	}

	/**
	 * Compares each service's stored code string with the enum constant's name; an empty list
	 * returns false.
	 */
	private boolean isServiceEnabled(List<ShipmentService> services, EServiceCode serviceCode) {
		for (ShipmentService service : services) {
			if (service.getServiceCode().equals(serviceCode.name())) {
				return true;
			}
		}
		return false;
	}

}
