/*
 * Turns semicolon-separated import lines into domain objects: address lines become new Customer
 * records, and shipment lines become a Shipment with its packets. The constructor compiles the
 * line patterns, which the base class reads through the two getters. A caller parses a shipment as
 * a run of lines. The first line is passed with a null current shipment and builds the whole
 * shipment, including receiver, billing and services, around one packet. Each later line passes
 * the returned shipment back in and appends one more packet. When the packet count reaches the
 * declared number of packets, the shipment is flagged as expedited and printed.
 */
package rs.cynelin.expedit.common.gui.visual.views.importShip;

import e10.Customer;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.ImportDataUtils;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportServiceCode;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;

public class ImportShipProcessor_RS extends AbstractImportShipProcessor
{
    /**
     * Matches "ID", optional digits, a colon, at least one digit, a semicolon and then any
     * content; for example "ID:17;..." and "ID4:17;..." both match.
     */
    private final Pattern m_patternAddressLine;
    /**
     * Matches two 16-digit tracking numbers, the shipment number and then the parcel number,
     * followed by at least one more character.
     */
    private final Pattern m_patternShipmentLine;
    /**
     * Used with matches(), so the whole field must be exactly 16 digits, with no spaces or signs.
     */
    private final Pattern m_patternTRK;
    private final DateFormat m_dateFormat;
    
    public ImportShipProcessor_RS()
    {
        super();
        
        m_patternAddressLine = Pattern.compile("ID[0-9]*:[0-9]+;.+");
        m_patternShipmentLine = Pattern.compile("[0-9]{16};[0-9]{16};.+");
        m_patternTRK = Pattern.compile("[0-9]{16}");
        // Expects day, month and four-digit year separated by dots; the DATE column is parsed with
        // this format.
        m_dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    }

    @Override
    public boolean firstLineIsHeader(EImportShipFileType fileType)
    {
        // None of the file types handled here have a header row, so every line is treated as data.
        return false;
    }

    @Override
    protected Pattern getPatternAddressLine()
    {
        return m_patternAddressLine;
    }

    @Override
    protected Pattern getPatternShipmentLine()
    {
        return m_patternShipmentLine;
    }
    
    @Override
    public Customer parseCustomerLine(String addrLine) throws ExpeditException
    {
        // String.split drops trailing empty strings, so a line can have fewer fields than there
        // are enum values; the length check in the loop covers that case.
        String[] fields = addrLine.split(";");
        
        // name
        String name = fields[EImportShipField_RS_Address.NAME.ordinal()].trim();
        // The name is checked before anything else, and the rejection message quotes the ID column
        // so the bad line can be found.
        if(name.length()==0)
            throw new ExpeditException(String.format(Messages.ImportShipDataView_34, fields[EImportShipField_RS_Address.ID.ordinal()].trim()));
        
        // Rejects the line if any existing customer has exactly this trimmed name; the comparison
        // is case-sensitive.
        for(Customer c : SessionDataProvider.getInstance().getDataProvider().getCustomers().toArray(new Customer[0]))
            if(c.getName().equals(name))
                throw new ExpeditException(String.format(Messages.ImportShipDataView_35, name));
        
		Customer c = DataTypesFactory.createCustomer();
		
		// Each enum constant's ordinal is its column index, so the enum's declaration order must
		// match the file's column order.
		for(EImportShipField_RS_Address fld : EImportShipField_RS_Address.values())
		{
		    int ordinal = fld.ordinal();
		    
			// Missing trailing columns leave the matching customer property unset instead of
			// failing.
			if(fields.length> ordinal)
			{
				String val = fields[ordinal].trim(); 
				switch(fld)
				{				
					case NAME:
						c.setName(val);
						break;
					case CONTACT_PERSON:
						c.setContactPerson(val);
						break;
					case ADDRESSS:
						c.setAddress(val);
						break;
					case CITY:
						c.setCity(val);
						break;
					case POSTAL_CODE:
						// The break inside the try leaves the switch on success, and the catch
						// always throws, so control never falls through into COUNTRY_CODE.
						try
						{
							c.setPostalCode(val);
							break;				
						}
						catch(NumberFormatException e)
						{
							throw new ExpeditException(String.format(Messages.ImportShipDataView_37, name));
						}						
					case COUNTRY_CODE:
						c.setCountryCode(val);
						break;			
					case PHONE_NR:
						c.setPhoneNr(val);
						break;
					case EMAIL_1:
						c.setEmail(val);
						break;
					case BANK_ACCOUNT_NR:
						// An empty bank account is skipped. A non-empty account that fails
						// validation is also dropped without an error.
						if (val.length() > 0)
						{
							boolean accountValid = CommonUtils.checkBankAccountNr(val);

							if (accountValid)
								c.setBankAccoutID(val);
						}
						break;
					case INFO:
						c.setDescription(val);	
						break;
				}
			}
		}
		
		// The postal code and city together must resolve to a known PostalCode. This runs after
		// all fields are set, so a wrong city is rejected even when the code parsed.
		PostalCode code = PostalCode.getPostalCode(c.getPostalCode(), c.getCity());
		if(code==null)
			throw new ExpeditException(String.format(Messages.ImportShipDataView_38, name));
		
		return c;
	}

    @Override
	public Shipment parseShipmentLine(String shipLine, Shipment currentShipment) throws ExpeditException
	{
	    String[] fields = shipLine.split(";");
	    // Both tracking-number columns are read just below, so at least two fields are required
	    // before indexing them.
	    if(fields.length<2)
	        throw new ExpeditException(Messages.ImportShipDataView_40);
	    
	    // A null current shipment marks the line that starts a shipment; any other value means
	    // this line adds a packet to it.
	    boolean newShipment = currentShipment==null;
	    String shipmentTRK = fields[EImportShipField_RS_Shipment.SHIPMENT_TRK.ordinal()];
	    String parcelTRK = fields[EImportShipField_RS_Shipment.PARCEL_TRK.ordinal()];
	    
	    if(!m_patternTRK.matcher(shipmentTRK).matches() || !m_patternTRK.matcher(parcelTRK).matches())
	        throw new ExpeditException(Messages.ImportShipDataView_41);
	    
	    // Equal shipment and parcel numbers are accepted only on the starting line, not on the
	    // lines that add packets.
	    if(shipmentTRK.equals(parcelTRK) && !newShipment)
	        throw new ExpeditException(Messages.ImportShipDataView_42);
	    
	    Shipment s = newShipment ? DataTypesFactory.createShipment() : currentShipment;
	    if(newShipment)
		{
	        // Receiver columns are written into the receiver object that the newly created
	        // shipment already holds.
	        Customer receiver = s.getReceiver();	        
		    DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
		    s.setShipper(dataProvider.getDefaultSender());
		    // This billing type is only the default; the BILLBASE_TYPE_CODE column replaces it
		    // when present.
		    s.setBillBaseType(dataProvider.getDefaultBillingOption().getName()); //the default way of billing
		    // Services are collected here while columns are read and turned into ShipmentService
		    // objects after the loop.
		    List<EServiceCode> services = new ArrayList<EServiceCode>();
		    
		    // The starting line's parcel always becomes packet number 1.
		    Packet packet = createPacket(1, parcelTRK);
		    s.setPacketsArray(new Packet[]{packet});
		    			
			for(EImportShipField_RS_Shipment fld : EImportShipField_RS_Shipment.values())
			{
			    int ordinal = fld.ordinal();
			    
				if(fields.length> ordinal)
				{
					String val = fields[ordinal].trim();
					switch(fld)
					{
						case RECEIVER_NAME:
							receiver.setName(val);
							break;
						case RECEIVER_CONTACT_PERSON:
							receiver.setContactPerson(val);
							break;
						case RECEIVER_ADDRESS:
							receiver.setAddress(val);
							break;
						case RECEIVER_CITY:
							receiver.setCity(val);
							break;
						case RECEIVER_POSTAL_CODE:
							try
							{
								receiver.setPostalCode(val);
								break;				
							}
							catch(NumberFormatException e)
							{
								throw new ExpeditException(Messages.ImportShipDataView_52);
							}
						
						case RECEIVER_PHONE_NR_1:
							receiver.setPhoneNr(val);
							break;
						case MERCHANDISE_DESCRIPTION:
							s.setRemark(val);
							break;
						
						// This count later decides when the shipment is complete.
						case NUMBER_OF_PACKETS:
							try
							{
								s.setNumberOfCollis(Integer.parseInt(val));
							}
							catch(NumberFormatException e)
							{
								throw new ExpeditException(Messages.ImportShipDataView_50);
							}
							break;
						case RANSOM_VALUE:
							try 
							{
								s.setCashOnDeliveryValue(CommonUtils.parseDouble(val));
							}
							catch (NumberFormatException e) 
							{
								throw new ExpeditException(Messages.ImportShipDataView_51);
							}
							break;
						
			            case REFERENCE_1:
			            	s.setReference1(val);
			            	break;
			            	
						// For "a/b" the part after the slash is used, and a single value is used
						// as it is. For example, "2/12.5" gives 12.5 and "12.5" gives 12.5. A
						// value of "/" splits into an empty array, which gives 0, and three or
						// more parts are rejected.
						case WEIGHT_FRACTIONAL_NR:
						{
							try 
							{
								String[] fraction2 = val.split("/");
								if (fraction2 == null || fraction2.length == 0)
								{
									s.setTotalWeight(0);
								}						
								else if (fraction2.length == 1)
								{
									String value = fraction2[0].trim();							
									s.setTotalWeight(value.length() > 0 ? CommonUtils.parseDouble(value) : 0);
								}
								else if (fraction2.length > 2)
									throw new ExpeditException(Messages.ImportShipDataView_54);
								else
								{
									String val3 = fraction2.length == 2 ? fraction2[1] : fraction2[0];							
									s.setTotalWeight(val3.length() > 0 ? CommonUtils.parseDouble(val3) : 0);
								}
								
								// As in the postal code case, break is reached only on success,
								// and the catch rethrows, so control never falls through into the
								// next case.
								break;
							}
							catch (NumberFormatException e) 
							{
								throw new ExpeditException(Messages.ImportShipDataView_55);
							}
						}
						case INSURANCE_VALUE_FRACTIONAL_NR:
						{
							try 
							{
								// This follows the same "a/b" rule as weight, but commas become
								// dots in the two-part form, so "1/250,5" gives 250.5. Negative
								// results are stored as 0.
								String[] fraction1 = val.split("/");
								if (fraction1 == null || fraction1.length == 0)
								{
									s.setInsuranceValue(0);
								}						
								else if (fraction1.length == 1)
								{
									String value = fraction1[0].trim();							
									double insuranceValue = value.length() > 0 ? CommonUtils.parseDouble(value) : 0;									
									s.setInsuranceValue(insuranceValue < 0 ? 0 : insuranceValue);
									
									// Any positive insurance value adds EXTRA_INSURANCE, and the
									// contains check keeps it to one entry.
									if (insuranceValue > 0 && !services.contains(EServiceCode.EXTRA_INSURANCE))
										services.add(EServiceCode.EXTRA_INSURANCE);
								}
								else if (fraction1.length > 2)
									throw new ExpeditException(Messages.ImportShipDataView_48);
								else
								{
									String val3 = fraction1.length == 2 ? fraction1[1].trim().replace(',', '.') : fraction1[0].trim().replace(',', '.');
									double insuranceValue = val3.length() > 0 ? CommonUtils.parseDouble(val3) : 0;									
									s.setInsuranceValue(insuranceValue < 0 ? 0 : insuranceValue);
									
									if (insuranceValue > 0 && !services.contains(EServiceCode.EXTRA_INSURANCE))
										services.add(EServiceCode.EXTRA_INSURANCE);
								}
								
								break;
							}
							catch (NumberFormatException e) 
							{
								throw new ExpeditException(Messages.ImportShipDataView_49);
							}
						}
						case SERVICE_PAYMENT_BY_RECEIVER:
						{
							// Exactly one of the two payment services is always added, whatever
							// the flag says.
							if(getBoolean(val))
								services.add(EServiceCode.PAYMENT_BY_RECEIVER);
							else
								services.add(EServiceCode.PAYMENT_BY_SENDER);
							break;
						}
						case SERVICE_EXPRESS_CODE:
						{
							// A code that cannot be classified rejects the whole line; a service
							// that is already listed is not added twice.
							ImportServiceCode importServiceCode = ImportDataUtils.classifyServiceCode(val);
							if(importServiceCode==null)
									throw new ExpeditException(Messages.ImportShipDataView_5);

							if(!services.contains(importServiceCode.getServiceCode()))
								services.add(importServiceCode.getServiceCode());
							
							break;
						}
						case SERVICE_DELIVERY_ON_SATURDAY:
							if(getBoolean(val))
								services.add(EServiceCode.DELIVERY_ON_SATURDAY);
							break;
						case SERVICE_RANSOM:
							if(getBoolean(val))
								services.add(EServiceCode.CASH_ON_DELIVERY);
							break;
						case DATE:
							try
							{
								// The created date, the last-modified date and the first packet's
								// print timestamp all get the same calendar object.
								Date date = m_dateFormat.parse(val);
								GregorianCalendar calendar = new GregorianCalendar();
								calendar.setTime(date);
								s.setDateCreated(calendar);
								s.setDateLastModified(calendar);
								packet.setPrintTimestamp(calendar);							
							}
							catch(ParseException e)
							{
								throw new ExpeditException(Messages.ImportShipDataView_46);
							}
							break;
						case LABELS_PRINTED:
						{
							// A shipment whose labels flag is false is rejected, because only
							// already-printed shipments are imported.
							if(!getBoolean(val))
								throw new ExpeditException(Messages.ImportShipDataView_43);
							break;
						}
						case BILLBASE_VALUE:
							try
							{
								// An empty bill base value means 0, not a parse error.
								if(val.length()==0)
								{
									s.setBillBaseValue(0);
								}
								else
									s.setBillBaseValue(CommonUtils.parseDouble(val));
									
							}
							catch(NumberFormatException e)
							{
								throw new ExpeditException(Messages.ImportShipDataView_45);
							}
							break;
						case BILLBASE_TYPE_CODE:
							EBillingOption userBillBaseType = null;
							// The column holds the option's external code, but the shipment stores
							// the option's enum name.
							for(EBillingOption value : EBillingOption.values())
							{
								if(value.getExternalCode().equals(val))
								{
									userBillBaseType = value;
									break;
								}
							}
							if(userBillBaseType==null)
								throw new ExpeditException(Messages.ImportShipDataView_44);

							s.setBillBaseType(userBillBaseType.name());
							break;
						case SERVICE_DOCUMENT_COLLECTION:
							if(getBoolean(val))
								services.add(EServiceCode.DOCUMENT_COLLECTION);
							break;
						case SERVICE_PERSONAL_DELIVERY:
							if(getBoolean(val))
								services.add(EServiceCode.PERSONAL_DELIVERY);
							break;
					}
				}
			}
			
			// The reference cache is built from the reference and the packet count, after both
			// columns have been read.
			s.setReference1Cache(ShipmentUtils.createSimpleReferenceCache(s.getReference1(), s.getNumberOfCollis()));		   
			
			ShipmentService[] shipmentServices = new ShipmentService[services.size()];
			for(int i=0; i<services.size(); i++)
			{
				shipmentServices[i] = DataTypesFactory.createShipmentService(0, services.get(i).name());
			}
			s.setShipmentServicesArray(shipmentServices);
			
			
		    // Weight billing overrides any BILLBASE_VALUE column with the total weight, whatever
		    // the column order.
		    if(EBillingOption.WEIGHT.name().equals(s.getBillBaseType()))
		    	s.setBillBaseValue(s.getTotalWeight());
			
			// The receiver's postal code and city must resolve just as for customer lines, or the
			// shipment is rejected.
			PostalCode code = PostalCode.getPostalCode(receiver.getPostalCode(), receiver.getCity());
			if(code==null)
				throw new ExpeditException(Messages.ImportShipDataView_39);
		}
	    else
	    {	        
	        // On a line that adds a packet, only the packet number and the parcel tracking number
	        // are read; the other columns are ignored.
	        Packet[] packets = s.getPacketsArray();	   
	        Packet packet = null;
	        
	        try
			{	 
				int ordinal = Integer.parseInt(fields[EImportShipField_RS_Shipment.PACKET_ORDINAL_NR.ordinal()]);
				packet = createPacket(ordinal, parcelTRK);
			}
			catch(NumberFormatException e)
			{
				throw new ExpeditException(Messages.ImportShipDataView_56);
			}
	        // The new packet's print timestamp reuses the last-modified date taken from the
	        // starting line's DATE column.
	        packet.setPrintTimestamp(s.getDateLastModified());
			
	        // The packet array is rebuilt one slot longer, and the new packet goes last.
	        Packet[] morePackets = new Packet[packets.length + 1];
	        for(int i=0; i<packets.length; i++)
                morePackets[i] = packets[i];
	        morePackets[morePackets.length - 1] = packet;
		    s.setPacketsArray(morePackets);
	    }
	    
	    // all packets of the shipment have been read
	    if(s.getNumberOfCollis() == s.getPacketsArray().length)
	    {
	        // For example, with three packets declared, the starting line gives one packet and two
	        // more lines bring the count to three, which sets these flags. If the count never
	        // matches, the flags are left as created.
	        s.setActive(false);
	        s.setExpedited(true);
	        s.setPrinted(true);
	        s.setInvalidated(false);
	    }
	    
	    return s;
	}

}
