/*
 * Builds a single shipment from tabular import data using a stored import data profile that maps
 * external columns to fields. The constructor creates a fresh shipment record marked as
 * auto-imported. processEntry normalizes the rows, turns each profile connection into a field
 * mapping, maps every row and fills the shipment from the first mapped row only. isShipmentValid
 * reads a flag that processEntry sets on success, on a wrong input type and on any exception.
 */
package rs.cynelin.expedit.common.gui.autoimport;

import e10.ImportDataProfile;
import e10.ImportDataProfileConnection;
import e10.Shipment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.types.ImportDataConnectionEntry;
import rs.cynelin.expedit.common.gui.utils.DataImportUtils;
import rs.cynelin.expedit.common.gui.utils.ImportDataUtils;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.importer.EImportShipmentConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportShipmentCreator;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportShipmentEntry;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;

public class AutoImportProcessorImportProfile implements IAutoImportLineProcessor {

	// ################################################################################
	// attributes
	// ################################################################################
	private final ShipmentEditorView_AutoImport m_shipmentEditorView;
	private final Shipment m_shipment;
	
	/**
	 * Starts true, so isShipmentValid reports true until processEntry has run and set it from the
	 * outcome.
	 */
	private boolean m_isShipmentDataValid = true;
	
	private final ImportDataProfile m_importDataProfile;
	
	
	// ################################################################################
	// c'tor
	// ################################################################################
	public AutoImportProcessorImportProfile(ShipmentEditorView_AutoImport shipmentEditorView, ImportDataProfile importDataProfile) {
		m_shipmentEditorView = shipmentEditorView;
		m_importDataProfile = importDataProfile;
		// Created once per processor, so repeated processEntry calls write into the same record.
		m_shipment = AbstractShipmentEditorView.createNewShipmentRecord(m_shipmentEditorView.getServicesManager());
		getShipment().setImported(true);
		getShipment().setImportMethod(EShipmentImportMethod.AUTO_IMPORT.getNumValue());
	}
	
	
	// ################################################################################
	// IAutoImportLineProcessor - interface
	// ################################################################################
	@Override
	public void processEntry(Object rawData) {
		try {
			// Any other input type is logged and marks the shipment invalid without touching it.
			if (rawData instanceof String[][]) {
				// normalize import data
				final String[][] normalizedData = DataImportUtils.normalizeData((String[][]) rawData);
				
				// Filled in the same order as the connection entries, so both lists describe the
				// profile's connections one to one.
				final List<EImportConnectingField> importConnectingFields = new ArrayList<EImportConnectingField>();

				final List<ImportDataConnectionEntry> importDataConnectionEntries = new ArrayList<>();
				for (ImportDataProfileConnection connection : getImportDataProfile().getConnectionArray()) {
					final EImportShipmentConnectingField importShipmentConnectingField = EImportShipmentConnectingField.getValueOfSafely(connection.getExpeditFieldID());
					importConnectingFields.add(importShipmentConnectingField);
					// The external field ID is parsed as the column ordinal; a non-numeric ID
					// throws, is caught below and makes the shipment invalid.
					importDataConnectionEntries.add(new ImportDataConnectionEntry(
							connection.getExternalFieldTitle(),				// externalFieldTitle
							Integer.parseInt(connection.getExternalFieldID()),	// externalFieldOrdinal
							importShipmentConnectingField,					// expeditConnectingField
							connection.getVirtualColumn(),					// virtualColumn
							connection.getVirtualColumnValue() 				// virtualColumnValue
							));
				}
				
				// fill values with external fields
				final ImportDataUtils importDataUtils = new ImportDataUtils(getImportDataProfile(), importDataConnectionEntries);
				final List<Map<EImportConnectingField, String>> connectedDataList = importDataUtils.getConnectedDataList(normalizedData, importConnectingFields);
				
				// create a list of import shipment entries
				final List<ImportShipmentEntry> list = new ArrayList<>();
				// Ordinals start at 1: the first mapped row gets ordinal 1 and ORDINAL_NR "1".
				int ord = 0;
				for (Map<EImportConnectingField, String> map : connectedDataList) {
					final ImportShipmentEntry entry = new ImportShipmentEntry();
					list.add(entry);
					
					entry.setOrdinalNr(++ord);
					entry.setFieldValue(EImportShipmentConnectingField.ORDINAL_NR, Integer.toString(ord));
					for (EImportConnectingField fld : map.keySet()) {
						entry.setFieldValue(fld, map.get(fld));
					}
				}
								
				// fill shipment data with data from the first import shipment entry
				final ImportShipmentCreator shipmentCreator = new ImportShipmentCreator();
				// Only list.get(0) is used, so extra rows are mapped but ignored. An empty list
				// throws IndexOutOfBoundsException, which the catch turns into an invalid
				// shipment.
				shipmentCreator.fillShipmentTemplate(
						m_shipment, 
						list.get(0), 
						importConnectingFields, 
						EShipmentImportMethod.AUTO_IMPORT
						);
				m_isShipmentDataValid = shipmentCreator.isShipmentDataValid();
			} else {
				AppUtils.getLogger().logError("Greska u formatu ulaznog podatka - not String[][]! [AIPIP01]", true);
				m_isShipmentDataValid = false;
			}
		} catch (Exception e) {
			// Every failure is reduced to its message in the log and a false validity flag, and
			// the exception is not rethrown.
			AppUtils.getLogger().logError(e.getMessage(), true);
			m_isShipmentDataValid = false;
		}
	}
	
	
	@Override
	public Shipment getShipment() {
		return m_shipment;
	}
	
	
	@Override
	public boolean isShipmentValid() {
		return m_isShipmentDataValid;
	}
	

	// ################################################################################
	// public - API
	// ################################################################################
	public ImportDataProfile getImportDataProfile() {
		return m_importDataProfile;
	}
	
}
