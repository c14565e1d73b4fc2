/*
 * Accumulates counters while a report document is filled, shipment by shipment. It takes the user
 * profile, licence and workspace configuration from the DataProvider singleton at construction. It
 * hands out new shipment entries, each appended to the report's shipments info. Callers call
 * startNextShipment before each shipment so that the per-shipment counts start from zero.
 */
package rs.cynelin.expedit.common.gui.print;

import e10.UserLicence;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import r10.PacketsRow;
import r10.ReportDocument;
import r10.ShipmentInfo;
import r10.ShipmentsInfo;
import r10.StickersInfo;
import r10.StickersQuadRow;
import r10.StickersRow;

import rs.cynelin.expedit.datamodel.DataProvider;

@Deprecated
public class FopReportDocumentDescriptor {

	private PacketsRow packetsRow = null;
	private StickersQuadRow stickersQuadRow = null;
	private StickersRow stickersRow = null;
	private int m_shipmentCount = 0;
	private int m_shipmentPrintableParcelsCount = 0;
	private int m_shipmentInvalidParcelsCount = 0;
	private int m_shipmentInvalidRetoureParcelsCount = 0;
	/**
	 * Integer.MAX_VALUE marks that no valid parcel has been recorded for the current shipment yet.
	 */
	private int m_shipmentFirstValidParcelID = Integer.MAX_VALUE;
	private int m_stickersValidPacketCnt = 0;
	private int m_stickersQuadRowCount = 0;
	private int m_stickersRowCount = 0;
	private final boolean m_printReferenceNr1Vertical; 
	private final UserProfile m_userProfile;
	private final UserLicence m_userLicence;
	private final ReportDocument m_reportDocument;
	private final ShipmentsInfo m_shipmentsInfo;
	private final StickersInfo m_stickersInfo;
	private final WorkspaceConfigurationProfile m_configurationProfile;
	
	/**
	 * Requires the DataProvider to already hold a user profile with a workspace configuration
	 * profile, and the document to carry a report, since each is dereferenced here.
	 */
	public FopReportDocumentDescriptor(final ReportDocument reportDocument) {
		this.m_reportDocument = reportDocument;
		DataProvider dataProvider = DataProvider.getInstance();
		this.m_userProfile = dataProvider.getUserProfile();
		this.m_userLicence = dataProvider.getUserLicence();
		m_configurationProfile = this.getUserProfile().getWorkspaceConfigurationProfile();
		m_printReferenceNr1Vertical = this.getConfigurationProfile().getPrintReferenceNr1();
		m_shipmentsInfo = reportDocument.getReport().getShipmentsInfo();
		m_stickersInfo = reportDocument.getReport().getStickersInfo();
	}
	
	public void incInvalidParcelsCount() {
		m_shipmentInvalidParcelsCount++;
	}
	
	public int getInvalidParcelsCount() {
		return m_shipmentInvalidParcelsCount;
	}

	public void incShipmentPrintableParcelsCount() {
		m_shipmentPrintableParcelsCount++;
	}
		
	public int getShipmentPrintableParcelsCount() {
		return m_shipmentPrintableParcelsCount;
	}
		
	/**
	 * Leaves m_shipmentCount untouched, so ordinal numbers keep rising across all shipments of the
	 * report.
	 */
	public void startNextShipment() {
		m_shipmentPrintableParcelsCount = 0;
		m_shipmentInvalidParcelsCount = 0;
		this.setShipmentFirstValidParcelID(Integer.MAX_VALUE);
	}
	
	public boolean isPrintReferenceNr1Vertical() {
		return m_printReferenceNr1Vertical;
	}
	
	/**
	 * Increments before returning, so the first call returns 1, the second 2, and so on; every
	 * call consumes a number.
	 */
	public int getNextShipmentOrdinalNumber() {
		m_shipmentCount++;
		return m_shipmentCount;
	}
	
	public UserProfile getUserProfile() {
		return m_userProfile;
	}
	
	public UserLicence getUserLicence() {
		return m_userLicence;
	}
	
	public ReportDocument getReportDocument() {
		return m_reportDocument;
	}
		
	/**
	 * Each call appends a new entry to the report's shipments info and returns it for the caller
	 * to fill.
	 */
	public ShipmentInfo createNewShipmentInfo() {
		return m_shipmentsInfo.addNewShipmentInfo();
	}
	
	public WorkspaceConfigurationProfile getConfigurationProfile() {
		return m_configurationProfile;
	}
	
	public void setShipmentFirstValidParcelID(final int shipmentFirstValidParcelID) {
		this.m_shipmentFirstValidParcelID = shipmentFirstValidParcelID;
	}
	
	public int getShipmentFirstValidParcelID() {
		return m_shipmentFirstValidParcelID;
	}
}
