/*
 * Base class for turning one auto-import CSV line into a new imported Shipment. The constructor
 * creates the shipment, marks it as auto-imported and sets the billing option to UNDEFINED.
 * processEntry has the subclass fill the CSV map and shipment fields, then adds a pickup order for
 * foreign shippers and normalizes postal codes. It then picks one service for each single-select
 * group that lacks one and writes the collected codes onto the shipment. The protected set_
 * methods feed the shared service list and billing option, and any failure sets the flag read by
 * isShipmentValid.
 */
package rs.cynelin.expedit.common.gui.autoimport;

import e10.Customer;
import e10.Service;
import e10.ServiceGroup;
import e10.Shipment;
import e10.ShipmentService;
import e10.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.exchange.cif.ICIFSpecification;

public abstract class AbstractAutoImportProcessorCIF implements IAutoImportLineProcessor
	{
		private final ShipmentEditorView_AutoImport m_shipmentEditorView;
		/**
		 * Filled by the subclass in fillCsvMap and exposed through getCsvMap.
		 */
		private final Map<ICIFSpecification, String> m_csvMap = new HashMap<ICIFSpecification, String>();
		/**
		 * Holds codes in insertion order without duplicates, because addService checks contains.
		 * Copied into the shipment's service array at the end of processEntry.
		 */
		private final List<EServiceCode> m_services = new ArrayList<EServiceCode>();
		private final Shipment m_shipment;
		/**
		 * Passed to the editor view to decide which services the billing policy disables. Only
		 * set_DIM_UNIT replaces the initial UNDEFINED.
		 */
		private EBillingOption m_selectedBillingOption;
		/**
		 * Only setError writes this flag, and processEntry never clears it, so a processor stays
		 * invalid after one failure.
		 */
		private boolean m_error = false;
		
		public AbstractAutoImportProcessorCIF(ShipmentEditorView_AutoImport shipmentEditorView)
		{
			m_shipmentEditorView = shipmentEditorView;
			m_shipment = AbstractShipmentEditorView.createNewShipmentRecord(m_shipmentEditorView.getServicesManager());
			getShipment().setImported(true);
			getShipment().setImportMethod(EShipmentImportMethod.AUTO_IMPORT.getNumValue());
			setSelectedBillingOption(EBillingOption.UNDEFINED);
		}
		
		abstract protected void fillCsvMap(String csvLine);
		
		abstract protected void fillShipmentProperties() throws Exception;

		/* (non-Javadoc)
		 * @see rs.cynelin.expedit.common.gui.autoimport.IAutoImportLineProcessor#getShipment()
		 */
		@Override
		public Shipment getShipment()
		{
			return m_shipment;
		}

		/* (non-Javadoc)
		 * @see rs.cynelin.expedit.common.gui.autoimport.IAutoImportLineProcessor#isShipmentValid()
		 */
		@Override
		public boolean isShipmentValid()
		{
			return !m_error;
		}
		
		/* (non-Javadoc)
		 * @see rs.cynelin.expedit.common.gui.autoimport.IAutoImportLineProcessor#processEntry(java.lang.Object)
		 */
		@Override
		public void processEntry(Object rawData)
		{
			try
			{
				if (rawData instanceof String)
				{
					fillCsvMap((String) rawData);
					// The subclass must finish filling the shipment before the shipper, reference
					// and postal data are read below.
					fillShipmentProperties();
					boolean pickupActivated = false;
					String shipperName = getShipment().getShipper().getName();
					// An empty shipper name leaves pickup off. A non-empty name other than the
					// logged-in profile's turns pickup on. The flag is set even when addService
					// drops PICKUP_ORDER because the view has it disabled.
					if (shipperName.length() > 0)
					{
						UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
						if (!userProfile.getName().equals(shipperName))
						{
							addService(EServiceCode.PICKUP_ORDER);
							pickupActivated = true;
						}
					}
					getShipment().setReference1Cache(ShipmentUtils.createSimpleReferenceCache(getShipment().getReference1(), getShipment().getNumberOfCollis()));
					
					// postavljaj postanski broj sa sufiksom
					Customer rcvr = getShipment().getReceiver();
					// On a match, city, postal code and subarea suffix are all replaced from the
					// lookup. On null the receiver keeps its imported values, and null is passed
					// to the billing-policy query below.
					PostalCode rcvrPostalCode = PostalCode.getPostalCode(rcvr.getPostalCode(), rcvr.getCity(), true);
					if (rcvrPostalCode != null)
					{
						rcvr.setCity(rcvrPostalCode.getCity());
						rcvr.setPostalCode(rcvrPostalCode.getPostalCode());
						rcvr.setPostalCodeWithSuffix(rcvrPostalCode.getSubareaCode());
					}
					
					if (pickupActivated)
					{						
						Customer sndr = getShipment().getShipper();
						PostalCode sndrPostalCode = PostalCode.getPostalCode(sndr.getPostalCode(), sndr.getCity(), true);
						if (sndrPostalCode != null)
						{
							sndr.setCity(sndrPostalCode.getCity());
							sndr.setPostalCode(sndrPostalCode.getPostalCode());
							sndr.setPostalCodeWithSuffix(sndrPostalCode.getSubareaCode());
						}
					}
					
					// Fill ServiceOptions!!!
					DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
					// Computed once per entry and reused for every service group.
					List<EServiceCode> servicesToDisableByBillingOptionPolicy = getShipmentEditorView().getServicesToDisableByBillingOptionPolicy(getSelectedBillingOption(), rcvrPostalCode);
					for (ServiceGroup serviceGroup : dataProvider.getServiceGroups())
					{
						boolean isMultipleSelect = serviceGroup.getMultipleSelect();
						
						if (isMultipleSelect) // Handle single select group!
							continue;
						
						EServiceCode firstEnabledCode = null;
						EServiceCode defaultCode = null;
						boolean found = false;
						// firstEnabledCode takes the first code in the group that is not on the
						// disable list. A disabled candidate is reset to null so the next service
						// is tried. defaultCode keeps the last selected-by-default code and is
						// cleared if that code is disabled. For example, with [A disabled, B, C
						// default and disabled], B remains and C is cleared.
						for (Service service : serviceGroup.getServiceArray())
						{
							if (firstEnabledCode == null)
								firstEnabledCode = EServiceCode.getValueOfSafely(service.getCode());
							
							for (EServiceCode code : servicesToDisableByBillingOptionPolicy)
							{
								if (firstEnabledCode.equals(code))
								{
									firstEnabledCode = null;
									break;
								}
							}
							
							if (service.getSelectedByDefault())
							{
								defaultCode = EServiceCode.getValueOfSafely(service.getCode());
								
								if (!defaultCode.equals(firstEnabledCode))
									for (EServiceCode code : servicesToDisableByBillingOptionPolicy)
									{
										if (defaultCode.equals(code))
										{
											defaultCode = null;
											break;
										}
									}
							}
							
							// found marks that some code of this group is already collected, so
							// the group needs no automatic pick.
							for (EServiceCode svc : m_services)
								if (svc.name().equals(service.getCode()))
								{
									found = true;
									break;
								}
						}
						
						if (!found)
						{
							// The default is preferred over the first enabled code. If neither
							// remains, only an error is logged and processing continues.
							// addService can still refuse the chosen code.
							if (defaultCode != null)
								addService(defaultCode);
							else if (firstEnabledCode != null)
								addService(firstEnabledCode);
							else
							{
								String errMsg = String.format(Messages.ImportShipmentComposite_11, "SEVAI001");
								AppUtils.getLogger().logError(errMsg);
							}
						}
					}
					
					List<ShipmentService> shipmentServices = new ArrayList<ShipmentService>();
					for (EServiceCode svc : m_services)
					{
						// Each collected code becomes a ShipmentService built from 0 and the
						// code's name. The resulting array replaces the shipment's service array.
						shipmentServices.add(DataTypesFactory.createShipmentService(0, svc.getName()));
					}
					getShipment().setShipmentServicesArray(shipmentServices.toArray(new ShipmentService[shipmentServices.size()]));
					return; 
				}
				AppUtils.getLogger().logError("Greska u formatu ulaznog podatka - not String! [AAIPCIF01]", true);
				setError(true);
			}
			catch (NumberFormatException e)
			{
				// A format error gets its own log text. Any other exception logs its message. Both
				// mark the shipment invalid.
				AppUtils.getLogger().logError("Greska u formatu fajla: " + e.getMessage(), true);
				setError(true);
			}
			catch (Exception e)
			{
				AppUtils.getLogger().logError(e.getMessage(), true);
				setError(true);
			}
		}
		
		public void setError(boolean error)
		{
			m_error = error;
		}
		
		/**
		 * @return the m_shipmentEditorView
		 */
		private ShipmentEditorView_AutoImport getShipmentEditorView()
		{
			return m_shipmentEditorView;
		}
		
		/**
		 * @return the m_csvMap
		 */
		public Map<ICIFSpecification, String> getCsvMap()
		{
			return m_csvMap;
		}
		
		/**
		 * @param selectedBillingOption the m_selectedBillingOption to set
		 */
		public void setSelectedBillingOption(EBillingOption selectedBillingOption)
		{
			m_selectedBillingOption = selectedBillingOption;
		}

		/**
		 * @return the m_selectedBillingOption
		 */
		public EBillingOption getSelectedBillingOption()
		{
			return m_selectedBillingOption;
		}

		public void addService(EServiceCode serviceCode)
		{
			// Codes the editor view reports as disabled are silently ignored, and repeated calls
			// add nothing.
			if (isServiceEnabled(serviceCode) && !m_services.contains(serviceCode))
				m_services.add(serviceCode);
		}
		
		public void removeService(EServiceCode serviceCode)
		{
			m_services.remove(serviceCode);
		}
		
		public boolean isServiceEnabled(EServiceCode serviceCode)
		{
			return getShipmentEditorView().isServiceEnabled(serviceCode);
		}

		protected void set_DIM_UNIT(String value)
		{
			// The value is matched case-insensitively against each option's external code. The
			// first match sets both the bill base type name and the selected option. No match
			// changes neither.
			for (EBillingOption option : EBillingOption.values())
				if (option.getExternalCode().equalsIgnoreCase(value))
				{
					getShipment().setBillBaseType(option.getName());
					setSelectedBillingOption(option);
					break;
				}
		}
		
		protected void set_DIM_CNT(String value)
		{
			// A null or blank value becomes 0. The value is rounded to two decimals, so 2.345
			// becomes Math.round(234.5)/100.0 = 2.35. Negative values are clamped to 0.
			double dimCntValue = ((value != null && value.trim().length() > 0) ? CommonUtils.parseDouble(value) : 0.0);
			dimCntValue = Math.round((dimCntValue*100))/100.0;
			if (dimCntValue < 0) dimCntValue = 0.0; // Can't be negative!
			getShipment().setBillBaseValue(dimCntValue);
			// This reads the bill base type, so set_DIM_UNIT must run first for the weight to be
			// set. A zero value falls back to the configured default weight times the colli count;
			// for example, 1.5 with 4 colli gives 6.0.
			if (EBillingOption.WEIGHT.getName().equalsIgnoreCase(getShipment().getBillBaseType()))
			{
				if (dimCntValue == 0.0)
					getShipment().setTotalWeight(AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportDefaultWeight() * getShipment().getNumberOfCollis());
				else
					getShipment().setTotalWeight(dimCntValue);
			}
		}
		
		protected void set_PARCEL_KG(String value)
		{
			double parcelKgValue = ((value != null && value.trim().length() > 0) ? CommonUtils.parseDouble(value) : 0.0);
			parcelKgValue = Math.round((parcelKgValue*100))/100.0;
			if (parcelKgValue < 0) parcelKgValue = 0.0; // Can't be negative!
			
			// Uses the same fallback as set_DIM_CNT, so the colli count must already be set.
			if (parcelKgValue == 0.0)
				getShipment().setTotalWeight(AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportDefaultWeight() * getShipment().getNumberOfCollis());
			else
				getShipment().setTotalWeight(parcelKgValue);
		}
		
		protected void set_EXPRESS_TYPE(String value)
		{
			// The value is compared with the decimal string of each service's integer value.
			// Anything else, including null or blank, selects STANDARD.
			if (Integer.toString(EServiceCode.UNTIL_1300.getIntegerValue()).equalsIgnoreCase(value))
				addService(EServiceCode.UNTIL_1300);
			else if (Integer.toString(EServiceCode.UNTIL_2100.getIntegerValue()).equalsIgnoreCase(value))
				addService(EServiceCode.UNTIL_2100);
			else
				addService(EServiceCode.STANDARD);
		}
		
		protected void set_EX_WORKS(String value)
		{
			List<EServiceCode> paymentOptions = new ArrayList<EServiceCode>();
			paymentOptions.add(EServiceCode.PAYMENT_BY_SENDER);
			paymentOptions.add(EServiceCode.PAYMENT_BY_RECEIVER);
			paymentOptions.add(EServiceCode.CASH_PREPAID);
			
			// Only the first matching payment option is added, and a value that matches none adds
			// nothing.
			for (EServiceCode code : paymentOptions)
				if (Integer.toString(code.getIntegerValue()).equalsIgnoreCase(value))
				{
					addService(code);
					break;
				}
		}
	}
