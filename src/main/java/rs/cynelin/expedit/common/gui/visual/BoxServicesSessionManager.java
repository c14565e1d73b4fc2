/*
 * Keeps box-service address records in memory, grouped by service code and then by destination
 * country, behind one shared instance. Imports append to or replace a group's records and then
 * re-sort that group by code. Lookups hand back the stored list itself rather than a copy, and
 * looking up a missing group registers a new empty list for it.
 */
package rs.cynelin.expedit.common.gui.visual;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

public class BoxServicesSessionManager {
	
	private static BoxServicesSessionManager INSTANCE = null;
	
	/**
	 * Outer key is the service code and inner key the destination country; each inner list is
	 * re-sorted by record code after every import.
	 */
	private Map<EServiceCode, Map<ECountryCode,List<BoxServiceAddressRecord>>> m_addressRecords = new HashMap<EServiceCode, Map<ECountryCode,List<BoxServiceAddressRecord>>>();

	/**
	 * The instance is created on the first call and returned as is on later calls.
	 */
	public static BoxServicesSessionManager getInstance() {
		if (INSTANCE == null) {
			synchronized (SessionDataProvider.class) {
				INSTANCE = new BoxServicesSessionManager();
			}
		}
		return INSTANCE;		
	}
	
	public List<BoxServiceAddressRecord> getBoxMachines(EServiceCode serviceCode,ECountryCode destinationCountryCode ) {
		// A null or undefined country yields null; any other country yields the stored list,
		// created empty if it is absent.
		if (destinationCountryCode == null || destinationCountryCode == ECountryCode._UNDEFINED)
			return null;
		else
			return getRecords(serviceCode,destinationCountryCode);
	}
	
	public List<ECountryCode> getDestinationCountries(EServiceCode serviceCode) {
		List<ECountryCode> codes = new ArrayList<ECountryCode>();
		Map<ECountryCode, List<BoxServiceAddressRecord>> map = m_addressRecords.get(serviceCode);
		if (map != null) {
			// Key order follows the inner HashMap and is unspecified; countries with an empty list
			// are still included.
			for (ECountryCode code : map.keySet()) {
				codes.add(code);
			}
			return codes;
		} else 
			return codes;
	}
	
	private List<BoxServiceAddressRecord> getRecords(EServiceCode serviceCode,ECountryCode destinationCountryCode) {
		Map<ECountryCode, List<BoxServiceAddressRecord>> map = m_addressRecords.get(serviceCode);
		// Missing levels are created and stored before returning, so records added to the returned
		// list persist.
		if (map == null) {
			 Map<ECountryCode, List<BoxServiceAddressRecord>> newMap = new HashMap<ECountryCode, List<BoxServiceAddressRecord>>();
			 m_addressRecords.put(serviceCode, newMap);
			 List<BoxServiceAddressRecord> list = new ArrayList<BoxServiceAddressRecord>();
			 newMap.put(destinationCountryCode, list);
			 return list;
		} else {
			List<BoxServiceAddressRecord> list = map.get(destinationCountryCode);
			if (list == null) {
				list = new ArrayList<BoxServiceAddressRecord>();
				map.put(destinationCountryCode, list);
				return list;
			} else 
				return list;
		}		
	}
	
	public void importRecords(BoxServiceAddressRecord[] boxMachines,IBoxServiceSourceDescriptor descriptor,boolean deleteExisting) {
		// A null or empty array changes nothing, so deleteExisting does not clear the list in that
		// case.
		if (boxMachines != null && boxMachines.length > 0) {
			List<BoxServiceAddressRecord> list = getRecords(descriptor.getServiceCode(),descriptor.getDestinationCountryCode());
			if (deleteExisting) 
				list.clear();
			for (BoxServiceAddressRecord record : boxMachines) 
				list.add(record);
			// Sorting after appending keeps the whole list ordered, and duplicates are kept: for
			// example, existing [B] plus imported [A] gives [A, B].
			Collections.sort(list, new Comparator<BoxServiceAddressRecord>() {
				public int compare(BoxServiceAddressRecord o1, BoxServiceAddressRecord o2) {
					return o1.getCode().compareTo(o2.getCode());
				}
			});
		}
	}
	
}
