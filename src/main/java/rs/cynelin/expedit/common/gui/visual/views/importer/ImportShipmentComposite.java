/*
 * Turns rows of mapped import fields into shipment entries, shows them in a checkable, sortable
 * table, and saves them as shipments. adapt builds the entries and numbers them from 1. loadData
 * builds m_viewer, and hasErrors, checkForDuplicates and importData all read it, so loadData must
 * run before any of them. Each column's popup menu offers fixed conversion values for that
 * column's field. importData can first resolve parcel-shop receivers; it then saves each valid
 * shipment, registers new merchandise descriptions and returns error pairs with duplicates
 * removed, after showing a summary message.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.BillingOption;
import e10.MerchandiseType;
import e10.Service;
import e10.Shipment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.MutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.menus.TableColumnPopupMenuManager;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.ImportDataUtils;
import rs.cynelin.expedit.common.gui.utils.ShipmentGUIUtils;
import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerMerchandiseType;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.parcelShop.ParcelShop;

public class ImportShipmentComposite extends AbstractImportComposite implements IImportDataComposite 
{
	/**
	 * The viewer that holds the current entries. It stays null until loadData first runs, and each
	 * loadData call disposes the old control and builds a new viewer.
	 */
	private ImportShipmentTableViewer m_viewer = null;
	
	public ImportShipmentComposite(Composite parent, int style) 
	{
		super(parent, style);
	}

	@Override
	public Class<? extends AbstractImportDataEntry> getEntryClass() 
	{
		return ImportShipmentEntry.class;
	}

	@Override
	public AbstractImportTableViewer getViewer()
	{
		return m_viewer;
	}

	@Override
	public List<IImportDataEntry> adapt(List<Map<EImportConnectingField, String>> dataMap) 
	{
		// Each input map becomes one entry, in the same order. Ordinals start at 1 and are stored
		// both as the entry's ordinal and as the ORDINAL_NR field, so the column can show and sort
		// by them. For example, three maps give ordinals 1, 2 and 3. An empty input list gives an
		// empty result.
		List<IImportDataEntry> list = new ArrayList<IImportDataEntry>();
		
		int ord = 0;
		for(Map<EImportConnectingField, String> map : dataMap)
		{
			ImportShipmentEntry entry = new ImportShipmentEntry();
			list.add(entry);
			
			ord++;
			entry.setOrdinalNr(ord);
			entry.setFieldValue(EImportShipmentConnectingField.ORDINAL_NR, Integer.toString(ord));

			// Every mapped value is copied unchanged. Because this copy runs after the ordinal is
			// written, a map that holds an ORDINAL_NR key would overwrite the number set just
			// above.
			for(EImportConnectingField fld: map.keySet())
			{
				entry.setFieldValue(fld, map.get(fld));
			}
		}
		
		return list;
	}

    @Override
    public void loadData(List<EImportConnectingField> fieldList, List<IImportDataEntry> data) 
    {
    	// The previous table control is disposed before the field list is checked. A call with a
    	// null or empty list therefore leaves no table, while m_viewer still refers to the
    	// disposed viewer.
    	if(m_viewer!=null)
    	{
    		m_viewer.getControl().dispose();
    	}
    	if((fieldList==null)||(fieldList.size()==0))
    	{
    		return;
    	}
    	
    	// Postal code and city are merged into one column only when both are selected; if only one
    	// of them is selected, it stays a separate column.
    	boolean mergeReceiverPlzAndCity = fieldList.contains(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE)
		  &&fieldList.contains(EImportShipmentConnectingField.RECEIVER_CITY);
    	boolean mergeSenderPlzAndCity = fieldList.contains(EImportShipmentConnectingField.SENDER_POSTAL_CODE)
  		  &&fieldList.contains(EImportShipmentConnectingField.SENDER_CITY);
    	
    	List<EImportShipmentConnectingField> modifiedFieldList = new ArrayList<EImportShipmentConnectingField>();
       	// The ordinal column always comes first, whatever fieldList contains.
       	modifiedFieldList.add(EImportShipmentConnectingField.ORDINAL_NR);
        // Columns follow the order of getFields(), not the order of fieldList. For example, if
        // both receiver postal code and receiver city are chosen, the city is skipped and the
        // postal code's place goes to RECEIVER_POSTAL_CODE_AND_CITY, so the merged column appears
        // where the postal code would have been.
        for (EImportShipmentConnectingField fld : EImportShipmentConnectingField.getFields()) 
        {
            if (!fieldList.contains(fld)) 
            {
                continue;
            }
            if (mergeReceiverPlzAndCity
        		    &&EImportShipmentConnectingField.RECEIVER_CITY.equals(fld))
            {
            	continue;
            }

            if (mergeReceiverPlzAndCity
            		&&EImportShipmentConnectingField.RECEIVER_POSTAL_CODE.equals(fld))
            {
            	modifiedFieldList.add(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE_AND_CITY);
            	continue;
            }

            if (mergeSenderPlzAndCity
        		    &&EImportShipmentConnectingField.SENDER_CITY.equals(fld))
            {
            	continue;
            }

            if (mergeSenderPlzAndCity
            		&&EImportShipmentConnectingField.SENDER_POSTAL_CODE.equals(fld))
            {
            	modifiedFieldList.add(EImportShipmentConnectingField.SENDER_POSTAL_CODE_AND_CITY);
            	continue;
            }
            
            modifiedFieldList.add(fld);
            
        }
        // The viewer receives modifiedFieldList, and SWT.CHECK gives each row a checkbox.
        m_viewer = new ImportShipmentTableViewer(this, modifiedFieldList, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
		// The initial sort is by ordinal, so rows first appear in input order.
		m_viewer.setSorter(new ImportShipmentSorter(EImportShipmentConnectingField.ORDINAL_NR));

		// Columns are created in the same order as modifiedFieldList, so a column's position
		// matches that field's index in the list given to the viewer.
		for(final EImportShipmentConnectingField fld: modifiedFieldList)
		{
	        TableViewerColumn viewerColumn = new TableViewerColumn(m_viewer, SWT.NONE);
	        final TableColumn column = viewerColumn.getColumn();
	        column.setResizable(fld.isResizable());
	        column.setMoveable(fld.isMoveable());
	        column.setAlignment(EImportShipmentConnectingField.ORDINAL_NR.equals(fld) ? SWT.RIGHT : SWT.LEFT);
	        column.setText(fld.getLabelText());
	        viewerColumn.setLabelProvider(new ImportShipmentTableLabelProvider(fld));
	        viewerColumn.setEditingSupport(new ImportShipmentTableEditingSupport(m_viewer, fld));
			
	        // Clicking the header of the current sort column flips the direction between UP and
	        // DOWN; clicking any other column starts at DOWN. The sorter's field is set before
	        // refresh, so the refresh sorts by the clicked field.
	        column.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) 
				{
					((AbstractListViewSorter)m_viewer.getSorter()).setColumn(fld);
					int dir = m_viewer.getTable().getSortDirection();
	                if (m_viewer.getTable().getSortColumn() == column) 
	                {
	                    dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
	                }
	                else 
	                {
	                    dir = SWT.DOWN;
	                }

	                m_viewer.getTable().setSortDirection(dir);
	                m_viewer.getTable().setSortColumn(column);
	                m_viewer.refresh();
					
				}
			});
		}
		
		Table table = m_viewer.getTable();
		
		@SuppressWarnings("unused")
		TableColumnPopupMenuManager menuManager = new TableColumnPopupMenuManager(m_viewer)
		{
			@Override
			public boolean adaptMenu()
			{
				return adaptPopupMenuManager(this);
			}
		};
		
        // ArrayContentProvider takes the list directly as input, and it has to be set before
        // setInput is called below.
        getViewer().setContentProvider(new ArrayContentProvider());
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
		m_viewer.setInput(data);
		
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		m_viewer.getControl().setLayoutData(toolkit.createGridData(1, 1, true, true));
		// Layout and refresh happen before the columns are packed, so each packed width fits the
		// content as it is actually rendered.
		this.layout(true, true);
		m_viewer.refresh();

        for(TableColumn col: table.getColumns())
        {
            col.pack();
        }
        
        redraw();
    }
    
    /**
     * Returns false without changes when no rows are selected. Otherwise it finds the clicked
     * column's field by menu index in the viewer's field list, clears the menu and adds conversion
     * actions, each carrying the value to write and the label to show. A field with no conversions
     * returns false after the menu has already been cleared.
     */
    protected boolean adaptPopupMenuManager(TableColumnPopupMenuManager menuManager)
    {
		if(!anyTableItemsSelected())
		{
			return false;
		}

		EImportShipmentConnectingField field = (EImportShipmentConnectingField)m_viewer.getFieldList().get(menuManager.getIndex());

		menuManager.removeAll();
        switch(field)
        {
        case BILL_BASE_TYPE:
        	// Only enabled billing options are offered; the value written is the external code of
        	// the matching EBillingOption.
        	for(BillingOption option: DataProvider.getInstance().getBillingOptions(true))
    		{
        		if(option.getEnabled())
        		{
        			EBillingOption value = EBillingOption.getValueOfSafely(option.getCode());
    				menuManager.add(new ImportMenuActionConvertTo(getViewer(), field, value.getExternalCode(), value.getLabel()));
        		}
    		}
            break;
        case NUMBER_OF_PACKETS:
			// The only conversion offered for the packet count is 1.
			menuManager.add(new ImportMenuActionConvertTo(getViewer(), field, "1", "1"));
            break;
        // These yes/no fields convert to "1" for yes and "0" for no.
        case IS_DOCUMENT:
    	case SERVICE_PICKUP_ORDER:
    	case SERVICE_CASH_ON_DELIVERY:
    	case SERVICE_PAYMENT_BY_RECEIVER:
    	case SERVICE_DELIVERY_ON_SATURDAY:
    	case SERVICE_DOCUMENTS_RETURN:
    	case SERVICE_PERSONAL_DELIVERY:
    	case SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO:
    	case SERVICE_NOTIFICATION_RECEIVER_SMS:
    	case SERVICE_NOTIFICATION_RECEIVER_EMAIL:
    	case SERVICE_NOTIFICATION_SENDER_SMS:
    	case SERVICE_NOTIFICATION_SENDER_EMAIL:
    	case SERVICE_RETD_ON_DEMAND:
    	case SERVICE_B2CPARTNER_CONNECTED_SHIPMENT:
    	case SERVICE_B2CPARTNER_SEPARATE_SHIPMENT:
        case CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY:
            menuManager.add(new ImportMenuActionConvertTo(getViewer(), field, "1", Messages._YES));
            menuManager.add(new ImportMenuActionConvertTo(getViewer(), field, "0", Messages._NO));
            break;
    	case SERVICE_CODE:
    		for(Service service: DataProvider.getInstance().getServices())
        	{
    			// Only enabled services in the GRP_DELIVERY_OPTION group are offered, and only
    			// those whose code classifyServiceCode maps to a non-null value.
    			if("GRP_DELIVERY_OPTION".equals(service.getServiceGroupName())&&service.getEnabled())
    			{
    				ImportServiceCode sc = ImportDataUtils.classifyServiceCode(service.getCode());
    				if(sc!=null)
    				{
    					menuManager.add(new ImportMenuActionConvertTo(getViewer(), field, sc.getImportValue(), sc.getServiceCode().getLabel()));
    				}
    			}
        	}
    		break;
    	default:
    		return false;
        }
		return true;
    }
    
    @Override
    public boolean hasErrors()
    {
    	// This delegates to the viewer, so it needs loadData to have created one.
    	return this.m_viewer.hasErrorsInData();
    }
    
    @Override
    public Map<String,List<Integer>> checkForDuplicates(boolean checkActiveRecords)
    {
    	// Checks run only for one customer configuration and only when the option that prohibits
    	// duplicate reference 1 is set; otherwise null is returned. The result maps each reference
    	// 1 value that occurs more than once to the positions where it occurs.
    	if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
    	{
    		boolean isSetImportOptionProhibitDuplicateRef1 = DataProvider.getInstance().
    			getUserProfile().getWorkspaceConfigurationProfile().
    				getImportOptionProhibitDuplicateRef1();
    		if(!isSetImportOptionProhibitDuplicateRef1)
    		{
    			return null; //not used
    		}
    		
    		boolean isReference1PerParcel = DataProvider.getInstance().
    			    getUserProfile().getWorkspaceConfigurationProfile().
    				    getEditorShipmentReference1PerParcel();
        	Map<String,List<Integer>> duplicateReference1Map = new HashMap<String,List<Integer>>();
    		// Each stored shipment adds at most one Integer.MIN_VALUE marker per reference, so one
    		// existing shipment plus one matching import row is enough to report a duplicate. For
    		// example, a stored "A1" and row 3 with "A1" give {"A1": [MIN_VALUE, 3]}.
    		if(checkActiveRecords)
    		{
    			for(Shipment shipment: SessionDataProvider.getInstance().getDataProvider().getShipments().toArray(new Shipment[0]))
    			{
    				String reference = shipment.getReference1();
    				if(reference!=null&&(reference.length()>0))
    				{
    					List<Integer> list = duplicateReference1Map.get(reference);
    					if(list==null)
    					{
    						list = new ArrayList<Integer>();
    						duplicateReference1Map.put(reference, list);
    					}
    					if(!list.contains(Integer.MIN_VALUE))
    					{
    						list.add(Integer.MIN_VALUE);
    					}
    				}
    			}
    		}
        	List<ImportShipmentEntry> input = this.m_viewer.getInputSorted();
        	// Line numbers are 1-based positions in the order returned by getInputSorted, not the
        	// entries' ordinal numbers.
        	int lineOrd = 1;
        	for(ImportShipmentEntry entry: input)
        	{
        		String reference = entry.getFormattedField(EImportShipmentConnectingField.REFERENCE_NR_1).trim();
        		// When references are kept per parcel, only the first element of the comma split
        		// is compared, trimmed to the field's maximum length. For example, "R1,R2" is
        		// compared as "R1".
        		if(isReference1PerParcel)
        		{
        			List<String> list = StringUtils.splitAsList(reference, ",", false, true);
        			if((list!=null)&&(list.size()>0))
        			{
        				reference = StringUtils.trimToMaxLength(list.get(0), EImportShipmentConnectingField.REFERENCE_NR_1.getMaxLength());
        			}
        		}
				// Empty references are never counted, but they still advance lineOrd so later
				// positions stay aligned.
				if(reference.length()>0)
				{
					List<Integer> list = duplicateReference1Map.get(reference);
					if(list==null)
					{
						list = new ArrayList<Integer>();
						duplicateReference1Map.put(reference, list);
					}
					list.add(lineOrd);
				}
        		lineOrd++;
        	}
        	// References seen only once are dropped, so the result holds duplicates only.
        	Map<String,List<Integer>> resultMap = new HashMap<String,List<Integer>>();
        	for(String key: duplicateReference1Map.keySet())
        	{
        		List<Integer> list = duplicateReference1Map.get(key);
        		if(list.size()>1)
        		{
            		resultMap.put(key, list);
        		}
        	}
			return resultMap;
    	}
    	else
    	{
    		return null;
    	}
    }

	/* (non-Javadoc)
	 * @see rs.cynelin.expedit.common.gui.visual.views.importer.AbstractImportComposite#importData(org.eclipse.core.runtime.IProgressMonitor, java.util.List)
	 */
	@Override
	public List<Pair<String, IImportDataEntry>> importData(IProgressMonitor monitor, List<EImportConnectingField> fields)
	{
    	// The task is sized at one unit more than the number of entries. worked(1) is called only
    	// for entries that reach the end of the save loop, and done() closes the task.
    	List<ImportShipmentEntry> input = this.m_viewer.getInputSorted();
    	int totalWork = input.size()+1; 
        monitor.beginTask(Messages.ExportDataView_30, totalWork);
		List<Address> addresses = new ArrayList<Address>();
		
		// Parcel-shop resolution runs only for one customer configuration and only when the
		// parcel-shop field was mapped. The first pass gathers the distinct addresses that need
		// resolving, so resolveAddressesToParcelShops is called once for the whole batch; the
		// second pass writes the results into the entries.
		boolean hasRemoteParcelShopService = WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)&&fields.contains(EImportShipmentConnectingField.SERVICE_PARCEL_SHOP);
		if(hasRemoteParcelShopService)
		{
			List<BoxServiceAddressRecord> boxServiceAddressRecordsParcelShop = 
				BoxServicesSessionManager.getInstance().getBoxMachines(EServiceCode.PARCEL_SHOP, AppConfiguration.getInstance().getDefaultCountryCode());
			for(ImportShipmentEntry entry: input)
			{
				boolean svcParcelShopActivated = getBooleanValue(entry.getFormattedField(EImportShipmentConnectingField.SERVICE_PARCEL_SHOP));
				if(svcParcelShopActivated)
				{
					boolean isCodeProvided = false;
					String rcptName = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_NAME);
					if((rcptName!=null)&&(rcptName.trim().length()>0))
					{
						for(BoxServiceAddressRecord record: boxServiceAddressRecordsParcelShop)
						{
							// A receiver name that matches a parcel-shop code, ignoring case,
							// counts as an explicit choice, and that row needs no address lookup.
							if(rcptName.equalsIgnoreCase(record.getCode()))
							{
								isCodeProvided = true;
								break;
							}
						}
					}
					
					if(!isCodeProvided)
					{
						String rcptAddress = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_ADDRESS);
						String rcptCity = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_CITY);
						String rcptPostalCode = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE);
						Address address = new Address(rcptAddress, rcptPostalCode, rcptPostalCode, rcptCity, null);
						// Duplicates are judged by Address equality, and repeated addresses are
						// left out so each one is resolved only once.
						if(!addresses.contains(address))
						{
							addresses.add(address);
						}
					}
				}
			}
			
			monitor.subTask(Messages._MSG_LOOKING_FOR_NEAREST_PARCEL_SHOPS);
			Map<Address,ParcelShop> psMap = ParcelShop.resolveAddressesToParcelShops(addresses);
			for(ImportShipmentEntry entry: input)
			{
				boolean svcParcelShopActivated = getBooleanValue(entry.getFormattedField(EImportShipmentConnectingField.SERVICE_PARCEL_SHOP));
				if(svcParcelShopActivated)
				{
					boolean isCodeProvided = false;
					String rcptName = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_NAME);
					if((rcptName!=null)&&(rcptName.trim().length()>0))
					{
						for(BoxServiceAddressRecord boxServiceAddressRecord: boxServiceAddressRecordsParcelShop)
						{
							if(rcptName.equalsIgnoreCase(boxServiceAddressRecord.getCode()))
							{
								// The matched record's own code replaces the typed name, and the
								// receiver's address, postal code and city are overwritten from
								// the record.
								entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_NAME, boxServiceAddressRecord.getCode());
								entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_ADDRESS, boxServiceAddressRecord.getAddress());
								entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE, boxServiceAddressRecord.getPostalCode());
								entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_CITY, boxServiceAddressRecord.getCity());
								isCodeProvided = true;
								break;
							}
						}
					}
					if(!isCodeProvided)
					{
						String rcptAddress = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_ADDRESS);
						String rcptCity = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_CITY);
						String rcptPostalCode = entry.getFormattedField(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE);
						// The key is built exactly as in the first pass so that it finds the entry
						// stored in psMap. If no parcel shop is found, or it has no compatible
						// record, the entry is left unchanged.
						Address address = new Address(rcptAddress, rcptPostalCode, rcptPostalCode, rcptCity, null);
						ParcelShop parcelShop = psMap.get(address);
						if(parcelShop!=null)
						{
							BoxServiceAddressRecord boxServiceAddressRecord = parcelShop.toCompatibleBoxServiceAddressRecord(boxServiceAddressRecordsParcelShop);
							if(boxServiceAddressRecord!=null)
							{
								entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_NAME, boxServiceAddressRecord.getCode());
								entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_ADDRESS, boxServiceAddressRecord.getAddress());
								entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_POSTAL_CODE, boxServiceAddressRecord.getPostalCode());
								entry.setFieldValue(EImportShipmentConnectingField.RECEIVER_CITY, boxServiceAddressRecord.getCity());
							}
						}
					}
				}
			}
		}

        monitor.subTask(Messages._MSG_PROCESSING_DATA); 

        List<Pair<String, IImportDataEntry>> errorsEntries = new ArrayList<Pair<String, IImportDataEntry>>();
		DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		DBHandlerShipment dbHandlerShipment = dataProvider.getDBHandlerShipment();
		boolean shouldImportShipment = true;
		
    	// The last enabled option marked as default wins. If there is none, the last enabled
    	// option is used, and if no option is enabled the value stays UNDEFINED.
    	EBillingOption defaultBillingOption = EBillingOption.UNDEFINED;
    	List<BillingOption> billingOptions = SessionDataProvider.getInstance().getDataProvider().getBillingOptions(true);
    	for(BillingOption type: billingOptions)
        {
    		if(type.getEnabled()&&type.getSelectedByDefault())
    		{
    			defaultBillingOption = EBillingOption.getValueOfSafely(type.getCode());
    		}
        }
    	if(EBillingOption.UNDEFINED.equals(defaultBillingOption))
    	{
        	for(BillingOption type: billingOptions)
            {
        		if(type.getEnabled())
        		{
        			defaultBillingOption = EBillingOption.getValueOfSafely(type.getCode());
        		}
            }
    	}

    	// Only services that are both visible and enabled are kept; a later service with the same
    	// code replaces an earlier one.
    	Map<EServiceCode,Service> enabledServicesMap = new HashMap<EServiceCode,Service>();
    	for(Service service: SessionDataProvider.getInstance().getDataProvider().getServices())
    	{
    		if(service.getVisible()&&service.getEnabled())
    		{
    			EServiceCode code = EServiceCode.getValueOfSafely(service.getCode());
    			enabledServicesMap.put(code, service);
    		}
    	}
    	
    	boolean hasParcelOverweight30kg = false;
    	// One creator is reused for all entries, and after the loop it supplies the accumulated
    	// errors and merchandise descriptions.
    	ImportShipmentCreator shipmentCreator = new ImportShipmentCreator();
    	for(ImportShipmentEntry entry: input)
    	{
    		shipmentCreator.createShipment(entry, fields, EShipmentImportMethod.REGULAR_IMPORT);
    		// Entries whose shipment data is invalid are not saved here.
    		shouldImportShipment = shipmentCreator.isShipmentDataValid();
    		if(shouldImportShipment)
    		{
    			Shipment currentShipment = shipmentCreator.getCurrentShipment();
    			DBResponse response = dbHandlerShipment.saveRecord(currentShipment);
    			// A failed save pairs the database message with the entry. The continue skips
    			// monitor.worked(1) for that entry.
    			if(!response.isOK())
    			{
    				String errMsg = response.getMessage();
    				errorsEntries.add(new MutablePair<String, IImportDataEntry>(errMsg, entry));
    				
    				shouldImportShipment = false;
    				continue;
    			}
    			else
    			{
        			// Each saved shipment is queued for routing. A total weight of 30.0 or more,
        			// exactly 30.0 included, sets the overweight flag.
        			ShipmentGUIUtils.addToRoutingQueue(currentShipment);
        			if(currentShipment.getTotalWeight()>=30.0)
        			{
        				hasParcelOverweight30kg = true;
        			}
    			}
    		}
        	monitor.worked(1);
    	}

    	monitor.done();

    	errorsEntries.addAll(shipmentCreator.getAllErrorsEntries());

    	// Listeners for shipments are informed once, after the loop, whether or not anything was
    	// saved.
    	GlobalListenersManager.getInstance().informListeners(Shipment.class);
        
        // shouldImportShipment holds the value left by the last entry processed in the loop.
        if(shouldImportShipment)
        {
		    List<MerchandiseType> merchandiseTypes = dataProvider.getMerchandiseTypes();
		    DBHandlerMerchandiseType dbHandlerMerchandiseType = dataProvider.getDBHandlerMerchandiseType();
		    // Each description that matches no known type, ignoring case, is saved as a new
		    // merchandise type, and listeners are informed after each successful save.
		    for(String newType: shipmentCreator.getCurrentShipmentMerchandiseDesc())
        	{
        		boolean found = false;
        		for(MerchandiseType type: merchandiseTypes)
        		{
        			if(type.getName().equalsIgnoreCase(newType))
        			{
        				found = true;
        				break;
        			}
        		}
        		if(!found)
        		{
        			MerchandiseType type = DataTypesFactory.createMerchandiseType(0, newType, false, "");
        			DBResponse response = dbHandlerMerchandiseType.saveRecord(type);
        			if(response.isOK())
        			{
            	    	GlobalListenersManager.getInstance().informListeners(MerchandiseType.class);
        			}
        		}
        	}
        }
        
        // The LinkedHashSet removes repeated pairs while keeping the order in which they were
        // first seen.
        Set<Pair<String, IImportDataEntry>> set = new LinkedHashSet<Pair<String, IImportDataEntry>>(errorsEntries);
        errorsEntries.clear();
        errorsEntries.addAll(set);
        
        // No errors shows an info message, as many errors as input rows shows an error, and
        // anything in between shows a warning. For example, 10 rows with 3 errors give a warning.
        if(errorsEntries.size()==0)
        {
    		GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.ImportShipmentComposite_12, Messages.ImportShipmentComposite_13);  
        }
        else if(errorsEntries.size()==input.size())
        {
        	GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, Messages.ImportShipmentComposite_14);
        }
        else
        {
    		GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.ImportShipmentComposite_12, Messages.ImportShipmentComposite_15);  
        }

		// The overweight notice appears only for one customer configuration, and only when at
		// least one saved shipment weighed 30.0 or more.
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)&&hasParcelOverweight30kg)
		{
	        GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.AbstractShipmentEditorView_OverweightNotice30kg);
		}
        
        return errorsEntries;
	}

}
