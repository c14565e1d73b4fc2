/*
 * Builds the XML data (an XmlBeans ReportDocument) from which FO templates render delivery lists,
 * reports, protocols and parcel stickers for a list of shipments. The constructor takes a snapshot
 * of the current user profile as registration info. prepareTemplate then fills the report-wide
 * labels, flags, parties and totals once and caches them. getReportDocument adds a ShipmentInfo,
 * parcel rows and stickers for each shipment, and fillStickerData and the routing helpers write
 * route results back into the Shipment objects. Callers take either the whole document from
 * getFullInputStream or chunks from getNextStreamPart, whose cursor
 * calculateNumberOfShipmentsToStream sizes and rewind resets.
 */
package rs.cynelin.expedit.common.gui.print.fop;

import e10.Customer;
import e10.Packet;
import e10.ResellerProfile;
import e10.RetoureRecipient;
import e10.Service;
import e10.ServiceGroup;
import e10.Shipment;
import e10.ShipmentService;
import e10.ShippingMandatLabel;
import e10.UserLicence;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

import r10.PacketsInfo;
import r10.PacketsRow;
import r10.RegistrationInfo;
import r10.Report;
import r10.ReportAddressBox;
import r10.ReportDocument;
import r10.ReportLabelValuePair;
import r10.ResellerInfo;
import r10.ServiceInfo;
import r10.ShipmentInfo;
import r10.ShipmentsInfo;
import r10.Sticker;
import r10.StickersInfo;
import r10.StickersQuadRow;
import r10.StickersRow;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EOBDHandlerDescriptor;
import rs.cynelin.expedit.common.gui.types.EPrintableType;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.RoutingUtils;
import rs.cynelin.expedit.common.routing.ERouteCourierType;
import rs.cynelin.expedit.common.routing.ERouteLevelType;
import rs.cynelin.expedit.common.routing.ERoutingMethod;
import rs.cynelin.expedit.common.routing.IServiceCenter;
import rs.cynelin.expedit.common.routing.Route;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.CifUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECurrencyCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.ENotificationType;
import rs.cynelin.expedit.datamodel.types.EPaletteType;
import rs.cynelin.expedit.datamodel.types.EPalettesPolicy;
import rs.cynelin.expedit.datamodel.types.ERetoureRecipientMode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.datamodel.types.InternationalRoute;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.routing.simple.RoutingTable;
import rs.cynelin.expedit.routing.web.routes.RoutingTableWebRoutes;

/**
 * Provides template for FO generation
 * 
 */

public class 	FOTemplateProvider {
	//
	//	PRIVATE MEMBERS	
	//
	private final List<Shipment> 	m_shipmentsList = new ArrayList<Shipment>();
	/**
	 * Never null: the constructor substitutes a default FOConfiguration when null is passed.
	 */
	private final FOConfiguration 	m_foConfiguration;
	/**
	 * UTF-8 XML text of the whole shipment list, built on the first successful getFullInputStream
	 * call and reused afterwards; neither rewind nor streaming clears it.
	 */
	private	String					m_reportDocumentXMLFull = null;
	/**
	 * Report-wide template, built lazily by prepareTemplate and then shared by every document this
	 * provider produces; each getReportDocument call clears and refills its shipment and sticker
	 * sections in place.
	 */
	private ReportDocument			m_reportDocumentTemplate = null;
	/**
	 * Cursor into m_shipmentsList giving how many shipments getNextStreamPart has already handed
	 * out. It grows by the size of each part until rewind sets it back to zero.
	 */
	private int						m_totalShipmentsStreamed = 0;
	/**
	 * Built in the constructor from the current user profile; it also serves as the shipper when
	 * no shipper info is given.
	 */
	private final RegistrationInfo	m_registeredCustomerInfo;
	private final RegistrationInfo	m_shipperInfo;
	/**
	 * Defaults to the construction time and feeds the delivery-list date and reference. Because
	 * the template caches both, overrideReportDate only takes effect when called before the
	 * template is first built.
	 */
	private Date					m_reportDate = SQLUtils.createCalendar(System.currentTimeMillis()).getTime();
	
	/**
	 * Optional. When it is set and the palettes policy is EOBD_BASED, its pallet totals replace
	 * the per-shipment sums; it has to be set before prepareTemplate runs, because that runs only
	 * once.
	 */
	private EOBDHandlerDescriptor	m_eobdHandlerDescriptor = null;
	
	/**
	 * Creates a FO template provider for the given shipments
	 * 
	 * @param shipmentsList
	 * 			data supplied by the user
	 * @param foConfiguration
	 * 			FO generation parameters
	 */	
	public FOTemplateProvider(List<Shipment> shipmentsList, FOConfiguration foConfiguration) {
		// Passing null as the shipper makes the registered customer info act as the shipper as
		// well.
		this(null, shipmentsList , foConfiguration);
	}
	
	/**
	 * Creates a FO template provider for the given shipments
	 * @param shipperInfo
	 * @param shipmentsList
	 * 			data supplied by the user
	 * @param foConfiguration
	 * 			FO generation parameters
	 */	
	public FOTemplateProvider(RegistrationInfo shipperInfo, List<Shipment> shipmentsList, FOConfiguration foConfiguration) {
		final UserProfile 	userProfile = DataProvider.getInstance().getUserProfile();
		final ECountryCode	countryCodeUser = ECountryCode.getValueOfSafely(userProfile.getCountryCode());

		m_registeredCustomerInfo = RegistrationInfo.Factory.newInstance();
		
		getRegisteredCustomerInfo().setAccountType(EUserProfileType.getValueOfSafely(userProfile.getUserGroupName()).getLabelText());
		getRegisteredCustomerInfo().setUniqueServerUID(userProfile.getUniqueServerUID());
		getRegisteredCustomerInfo().setName(userProfile.getName());
		getRegisteredCustomerInfo().setContactPerson(userProfile.getContactPerson());
		getRegisteredCustomerInfo().setAddress(userProfile.getAddress());
		getRegisteredCustomerInfo().setCity(userProfile.getCity());
		getRegisteredCustomerInfo().setPostalCode(userProfile.getPostalCode());
		getRegisteredCustomerInfo().setCountryCode(countryCodeUser.getCountryCodeAbbrev());
		getRegisteredCustomerInfo().setCountryName(countryCodeUser.getCountryName());
		getRegisteredCustomerInfo().setLogoPathLabel("");
		getRegisteredCustomerInfo().setLogoPathReport("");
		getRegisteredCustomerInfo().setPhone(StringUtils.join(new String[]{userProfile.getPhoneNr(), userProfile.getGsmTel()}, ", ", true, true));
		getRegisteredCustomerInfo().setEmail(userProfile.getEmail());
		getRegisteredCustomerInfo().setHttpAddress("");
		
		final int	cargoNetID	= userProfile.getCargoNetID();				
		
		// A CargoNet ID of zero or more is zero-padded to seven digits, so 1234 becomes "0001234";
		// a negative ID such as -1 leaves the field empty.
		getRegisteredCustomerInfo().setCargoNetID(cargoNetID > -1 ? String.format("%07d", cargoNetID) : "");
		getRegisteredCustomerInfo().setShortDescription("");
		
		// Without an explicit shipper, one RegistrationInfo instance fills both the shipper and
		// the registered customer entries of the report.
		if(shipperInfo == null) {
			m_shipperInfo = getRegisteredCustomerInfo();
		} else { 
			m_shipperInfo = shipperInfo;
		}
		
		m_foConfiguration = foConfiguration != null ? foConfiguration : new FOConfiguration();
		// The shipments are copied into this provider's own list, so later changes to the caller's
		// list do not change what is streamed; the Shipment objects themselves are shared, and
		// routing results are written back into them.
		m_shipmentsList.addAll(shipmentsList);
	}
	
	/**
	 * Only the Date is kept. Call this before the first stream or full-document request, since
	 * prepareTemplate caches the date it reads.
	 */
	public void  overrideReportDate(Calendar calendar) {
		m_reportDate = calendar.getTime();
	}
	
	public RegistrationInfo getRegisteredCustomerInfo() {
		return m_registeredCustomerInfo;
	}
	
	private RegistrationInfo getShipperInfo() {
		return m_shipperInfo;
	}
		
	/**
	 * Returns the cached template itself, not a copy, after removing the shipment and sticker
	 * sections left from its previous use. The next call therefore changes any ReportDocument
	 * obtained earlier, so each part must be serialized before another one is requested.
	 */
	private ReportDocument  getDocumentTemplateCopy() throws XmlException {
		//
		//	generate template DOM if necessary
		//
		prepareTemplate();
		//
		//	clear shipment and sticker sections
		//
		m_reportDocumentTemplate.getReport().setShipmentsInfo(null);
		m_reportDocumentTemplate.getReport().setStickersInfo(null);
		return m_reportDocumentTemplate;
	}//getDocumentTemplateCopy
	
	/**
	 * Builds the report-level data on the first call only; later calls return at once. Profile,
	 * licence, configuration, report date, EOBD descriptor and shipment totals are read once here.
	 * They stay fixed for every later part, and the parcel and pallet totals always cover the
	 * whole shipment list rather than the current part.
	 */
	private void    prepareTemplate() {
		if(m_reportDocumentTemplate != null) {
			return;
		}
		//
		//	setup expedit globals
		//
		final DataProvider			dataProvider			= DataProvider.getInstance();
		final UserLicence 			userLicence 			= dataProvider.getUserLicence();
		final UserProfile 			userProfile 			= dataProvider.getUserProfile();
		final WorkspaceConfigurationProfile 	configurationProfile= userProfile.getWorkspaceConfigurationProfile();
		final ResellerProfile		resellerProfile 		= dataProvider.getResellerProfile(); 
		//
		//	prepare template
		//
		final ReportDocument	reportDocument = ReportDocument.Factory.newInstance();
		final Report			report = reportDocument.addNewReport();
		
		// The demo watermark is on when the configuration forces it; otherwise it is on exactly
		// when the licence type string equals the name of the DEMO constant.
		if(m_foConfiguration.isSetForceDemoWatermark()) {
			report.setDemo(true);
		} else {
			report.setDemo(EUserLicenceType.DEMO.name().equals(userLicence.getLicenceType()));
		}
		report.setDocumentSectionLast(false);
		report.setStartingPageNumber(1);
		report.setLblReportTitle(Messages.FOTemplateProvider_1);
		report.setLblDeliveryListReportTitle(Messages.FOTemplateProvider_32);
		report.setLblMiniReportTitle(Messages.FOTemplateProvider_7);
		// When the configuration turns off printing of the date or the center, a blank underline
		// takes its place for handwriting. The service center is zero-padded to three digits, so 5
		// becomes "005".
		report.setDatum(getLabelValuePair(Messages.FOTemplateProvider_3, m_foConfiguration.isSetPrintDeliveryListDate() ? DateTimeUtils.DATE_FORMAT_DISPLAY.format(m_reportDate) : "_______________"));
		report.setCenter(getLabelValuePair(Messages.FOTemplateProvider_8, m_foConfiguration.isSetPrintDeliveryListCenter() ? String.format("%03d", userProfile.getServiceCenter()) : "_______________"));
		
		report.setLblCurrierSignature(Messages.FOTemplateProvider_17);
		report.setLblSenderSignature(Messages.FOTemplateProvider_18);
		
		report.setLblPage(Messages.FOTemplateProvider_33);
		report.setLblPageOf(Messages.FOTemplateProvider_34);
		report.setLblFor(Messages.FOTemplateProvider_14);
		report.setLblNumberOfParcelsShort(Messages.FOTemplateProvider_35);
		report.setLblCourier(Messages.FOTemplateProvider_38);
		report.setLblRouteForDelivery(Messages.FOTemplateProvider_36);
		report.setLblPositions(Messages.FOTemplateProvider_40);
		report.setLblShipmentReceivedProperly(Messages.FOTemplateProvider_37);
		
		report.setLblOrdinalNr(Messages._LBL_ORDINALNR_ABBR);
		report.setLblReferenceNumbers(Messages._LBL_REF_NUMBER);

		// Under the SPS_SLOVAKIA configuration the first reference label carries no number.
		// Elsewhere it is the reference label followed by 1, matching the second and third labels
		// with 2 and 3.
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			report.setLblReferenceNr1(Messages._LBL_REF_NUMBER);
			report.setLblReferenceNr1Short(Messages._LBL_REF_NUMBER_ABBR);
		} else {
			report.setLblReferenceNr1(String.format("%s %d", Messages._LBL_REF_NUMBER, 1));
			report.setLblReferenceNr1Short(String.format("%s %d", Messages._LBL_REF_NUMBER_ABBR, 1));
		}
		report.setLblReferenceNr2(String.format("%s %d", Messages._LBL_REF_NUMBER, 2));
		report.setLblReferenceNr2Short(String.format("%s %d", Messages._LBL_REF_NUMBER_ABBR, 2));
		report.setLblReferenceNr3(String.format("%s %d", Messages._LBL_REF_NUMBER, 3));
		report.setLblReferenceNr3Short(String.format("%s %d", Messages._LBL_REF_NUMBER_ABBR, 3));
		report.setLblSender(Messages._F_SHIPPER);
		report.setLblContactPerson(Messages._F_CONTACT_PERSON);
		report.setLblContactPersonShort(Messages.FOTemplateProvider_45);
		
		report.setLblReceiver(Messages.FOTemplateProvider_11);
		report.setLblAddress(Messages._F_ADDRESS);
		report.setLblCity(Messages._F_CITY);
		report.setLblPhone(Messages._F_PHONE);
		report.setLblPostalCode(Messages._F_POSTALCODE);
		report.setLblPostalCodeAndCity(Messages._F_POSTALCODE_AND_CITY);
		report.setLblRemark(Messages._LBL_GOODS_DESCRIPTION);
		report.setLblCashOnDeliveryValue(Messages._LBL_COD_AMOUNT);
		report.setLblCashOnDeliveryValueAnswerPaid(Messages.FOTemplateProvider_23);
		report.setLblInsuranceValue(Messages.FOTemplateProvider_24);
		report.setLblBillBaseType(Messages.FOTemplateProvider_21);
		report.setLblParcelNumber(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA) ? Messages.ImportShipmentEntry_45 : Messages._LBL_PARCELS_TOTAL);
		report.setLblParcelsNumbers(Messages.FOTemplateProvider_16);
		report.setLblServices(Messages.FOTemplateProvider_0);
		report.setLblPickupRemark(Messages.ImportShipmentEntry_53);
		report.setLblDeliveryRemark(Messages.ImportShipmentEntry_54);
		report.setLblReturnShipment(Messages._F_RETOURE_SHIPMENT);
		
		report.setPrintLicenseeLogoOnLabel(false);
		report.setPrintLicenseeLogoOnReport(false);

		// Each sticker reference field prints either as text or as a barcode, never both, because
		// each text flag is the negation of its barcode flag.
		report.setPrintLabelsRotationDegrees(configurationProfile.getPrintStickersRotate180() ? 180 : 0);
		report.setPrintStickerRef1FldAsText		(!configurationProfile.getPrintStickerRef1FldAsBarcode());
		report.setPrintStickerRef1FldAsBarcode	(configurationProfile.getPrintStickerRef1FldAsBarcode());
		report.setPrintStickerRef2FldAsText		(!configurationProfile.getPrintStickerRef2FldAsBarcode());
		report.setPrintStickerRef2FldAsBarcode	(configurationProfile.getPrintStickerRef2FldAsBarcode());
		report.setPrintStickerRef3FldAsText		(!configurationProfile.getPrintStickerRef3FldAsBarcode());
		report.setPrintStickerRef3FldAsBarcode	(configurationProfile.getPrintStickerRef3FldAsBarcode());
		report.setPrintDelyListWithoutBarcodes	(configurationProfile.getPrintDelyListWithoutBarcodes());
		report.setPrintMiniReportWithoutBarcodes(configurationProfile.getPrintMiniReportWithoutBarcodes());
		
		//
		//	setup vehicle info
		//
		if(m_shipmentsList.size() > 0) {
			report.setPrintVehicleInfo(userProfile.getFeatureVehicleSelection());

			final String 		vehicle = Integer.toString(m_shipmentsList.get(0).getVehicleUID());
			report.setVehicleInfo(vehicle);

			if(userProfile.getFeatureVehicleSelection()) {
				// The reference is built from three parts. First comes the CargoNet ID padded to
				// six digits, then the report date as two-digit year, month and day, then a
				// three-digit vehicle number. For example, ID 1234 and vehicle 7 give "001234",
				// the yymmdd date, then "007". Without vehicle selection the last part is "000".
				report.setLblDeliveryListReportReference(String.format("%1$06d%2$ty%2$tm%2$td%3$03d", userProfile.getCargoNetID(), m_reportDate, Integer.valueOf(vehicle)));
			} else {
				report.setLblDeliveryListReportReference(String.format("%1$06d%2$ty%2$tm%2$td%3$03d", userProfile.getCargoNetID(), m_reportDate, 0));
			}
		} else {
				report.setPrintVehicleInfo(false);
				report.setVehicleInfo(Integer.toString(0));
		}
		
		// Pallet columns are printed only when pallet management is enabled for the user.
		report.setPrintPalettesInfo(userProfile.getFeaturePaletteManagementEnabled());
		//
		//	setup CIF
		//
		if(userLicence.getUse2DBarcode()) {
			// In demo mode a fixed text takes the place of the session CIF in the 2D barcode.
			final String cif = report.getDemo() ? "Expedit Demo - www.vendor-home.example" : SessionDataProvider.getInstance().getCIF();
			
			if(cif != null && cif.length() > 0) {
				// CifUtils splits the CIF into datamatrix parts, and their count is stored so
				// templates know how many barcodes to draw. A missing or empty CIF, or a licence
				// without 2D barcodes, gives a count of zero.
				final List<String>	datamatrixParts = CifUtils.produceDatamatrixParts(userProfile.getCargoNetID(), cif);
				
				report.setCifPartCount(datamatrixParts.size());
				
				for(String part : datamatrixParts) {
					report.addNewCifPart().setStringValue(part);
				}
			} else {
				report.setCifPartCount(0);
			}
		} else {
			report.setCifPartCount(0);			
		}
		
		// Shipper and registered customer may be the same object; see the constructor.
		report.setRegisteredCustomerInfo(getRegisteredCustomerInfo());
		report.setShipperInfo(getShipperInfo());
		
		// The application block holds the title with its version, a constant UID and a website.
		// Every other field is an empty string, so the XML always contains the element.
		final RegistrationInfo	expeditInfo = report.addNewExpeditInfo();
		
		expeditInfo.setName(String.format("%s %s", AppUtils.APPLICATION_TITLE, AppUtils.getVersionAsString(false, false)));
		expeditInfo.setUniqueServerUID("expedit");
		expeditInfo.setContactPerson("");
		expeditInfo.setAddress("");
		expeditInfo.setCity("");
		expeditInfo.setPostalCode("");
		expeditInfo.setCountryCode("");
		expeditInfo.setCountryName("");
		expeditInfo.setPhone("");
		expeditInfo.setEmail("");
		expeditInfo.setHttpAddress("www.vendor.example");
		expeditInfo.setCargoNetID("");
		expeditInfo.setShortDescription(Messages.FOTemplateProvider_41);
		expeditInfo.setLogoPathLabel("");
		expeditInfo.setLogoPathReport("");

		// The licensee block comes from the licence customer data, but its country comes from the
		// application default, not from the licence.
		final ECountryCode countryCodeLicensee = AppConfiguration.getInstance().getDefaultCountryCode();
		final RegistrationInfo	licenseeInfo = report.addNewLicenseeInfo();

		licenseeInfo.setUniqueServerUID("user_license");
		licenseeInfo.setName(userLicence.getCustomerName());
		licenseeInfo.setContactPerson(userLicence.getCustomerName());
		licenseeInfo.setAddress(userLicence.getCustomerAddress());
		licenseeInfo.setCity(userLicence.getCustomerCity());
		licenseeInfo.setPostalCode(userLicence.getCustomerPostalCode());
		licenseeInfo.setCountryCode(countryCodeLicensee.getCountryCodeAbbrev());
		licenseeInfo.setCountryName(countryCodeLicensee.getCountryName());
		licenseeInfo.setLogoPathLabel("");
		licenseeInfo.setLogoPathReport("");
		licenseeInfo.setPhone(userLicence.getCustomerPhone());
		licenseeInfo.setEmail("");
		licenseeInfo.setHttpAddress(userLicence.getCustomerWebSite());
		licenseeInfo.setCargoNetID("");
		licenseeInfo.setShortDescription(String.format("%s, %s, %s %s", userLicence.getCustomerName(), userLicence.getCustomerAddress(), userLicence.getCustomerPostalCode(), userLicence.getCustomerCity()));
		//
		//	shipping mandat branding overrides licensee info
		//
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA) || userLicence.getUseShippingMandatLabelSelection()) {
			final ShippingMandatLabel	shippingMandat = dataProvider.getCurrentUserShippingMandat(); 
			
			if(shippingMandat != null) {
				licenseeInfo.setName(shippingMandat.getLblTitle());
				licenseeInfo.setPhone(shippingMandat.getLblPhone());
				licenseeInfo.setHttpAddress(shippingMandat.getLblWebsite());
				licenseeInfo.setShortDescription(shippingMandat.getLblSignature());
				
				report.setLblAgreementText(String.format(Messages.FOTemplateProvider_19, shippingMandat.getLblTitle()));
				
				// The logo path is built from the mandat code, so code 3 gives
				// "resources/fop/logo_label_mandat_3.png", and looked up in the resources bundle.
				// The label-logo flag becomes true only when the resource exists and an image can
				// be created from it. A missing resource, a failed image or any logged exception
				// leaves it false.
				if(shippingMandat.getUseLogoOnLabel()) {
					try {
						final String	path = String.format("resources/fop/logo_label_mandat_%d.png", 
								Integer.valueOf(shippingMandat.getMandatCode()));
						final URL		url = Platform.getBundle("rs.cynelin.expedit.common.resources").getResource(path);
						
						if(url == null) {
							report.setPrintLicenseeLogoOnLabel(false);
						} else {
							final ImageDescriptor	imgDesc = ImageDescriptor.createFromURL(url);
							
							if(imgDesc != null && imgDesc.createImage() != null) {
								licenseeInfo.setLogoPathLabel(path);
								report.setPrintLicenseeLogoOnLabel(true);
							} else {
								report.setPrintLicenseeLogoOnLabel(false);							
							}
						}
					} catch(Exception ex) {
						AppUtils.getLogger().logError(ex.getMessage(), true);
						report.setPrintLicenseeLogoOnLabel(false);
					}
				}
			}
		}
		//
		//	add	reseller profile info
		//
		final ResellerInfo	resellerInfo = report.addNewResellerInfo();
		
		resellerInfo.setResellerID(resellerProfile.getResellerID());
		resellerInfo.setFirstName(resellerProfile.getFirstName());
		resellerInfo.setLastName(resellerProfile.getLastName());
		resellerInfo.setAddress(resellerProfile.getAddress());
		resellerInfo.setPostalCode(resellerProfile.getPostalCode());
		resellerInfo.setCity(resellerProfile.getCity());
		resellerInfo.setRegionName(resellerProfile.getRegionName());
		resellerInfo.setCountryName(resellerProfile.getCountryCode());
		resellerInfo.setPhone(resellerProfile.getPhoneNr());
		resellerInfo.setEmail(resellerProfile.getEmail());
		//
		//	set summary info
		//
		double 	totalWeight = 0;
		//
		//	parcels totals
		//
		int 	totalValidParcelsCount 			= 0;
		int 	totalValidPalettesCount_Euro 	= 0;
		int 	totalValidPalettesCount_Common 	= 0;
		int 	totalValidPalettesCount_Thermo 	= 0;
		//
		//	calculate total parcels and palettes for billing policy
		//
		final EPalettesPolicy	palettesPolicy = EPalettesPolicy.getPolicyForUserProfile(userProfile);
				
		for(Iterator<Shipment> iterator = m_shipmentsList.iterator(); iterator.hasNext(); ) {
			final Shipment		shipment = iterator.next();
			
			totalWeight += shipment.getTotalWeight();
			
			switch(palettesPolicy) {				
				case SHIPMENT_BASED:
					totalValidPalettesCount_Common 	+= shipment.getPalletsCommon();
					totalValidPalettesCount_Euro 	+= shipment.getPalletsEuro();
					totalValidPalettesCount_Thermo 	+= shipment.getPalletsThermo();

					if((shipment.getPalletsCommon() + shipment.getPalletsEuro() + shipment.getPalletsThermo()) == 0) {
						for(int i = 0; i < shipment.getPacketsArray().length; i++) {
							final Packet packet = shipment.getPacketsArray(i);
							
							if(!packet.getInvalidated()) {
								totalValidParcelsCount++;
							}
						}
					}
					break;
				default:
					for(int i = 0; i < shipment.getPacketsArray().length; i++) {
						final Packet packet = shipment.getPacketsArray(i);
						
						if(!packet.getInvalidated()) {
							totalValidParcelsCount++;
						}
					}
					break;
			}
		}
		//
		//	EOBD DATA
		//
		if(palettesPolicy == EPalettesPolicy.EOBD_BASED && getEobdHandlerDescriptor() != null) {
			totalValidPalettesCount_Euro 	= getEobdHandlerDescriptor().getTotalPalettesEuro();
			totalValidPalettesCount_Common 	= getEobdHandlerDescriptor().getTotalPalettesCommon();
			totalValidPalettesCount_Thermo	= getEobdHandlerDescriptor().getTotalPalettesThermo();
		}
		//
		//	setup totals
		//
		report.setNumberOfShipments(getLabelValuePair(Messages.FOTemplateProvider_47, Integer.toString(m_shipmentsList.size())));
		report.setNumberOfParcels(getLabelValuePair(Messages.FOTemplateProvider_20, Integer.toString(totalValidParcelsCount)));
		report.setNumberOfPalettesTotal(getLabelValuePair(Messages._LBL_PALETTES_TOTAL, Integer.toString(totalValidPalettesCount_Common + totalValidPalettesCount_Euro + totalValidPalettesCount_Thermo)));
		report.setNumberOfPalettesCommon(getLabelValuePair(EPaletteType.COMMON.getLabel(), Integer.toString(totalValidPalettesCount_Common)));
		report.setNumberOfPalettesEuro(getLabelValuePair(EPaletteType.EURO.getLabel(), Integer.toString(totalValidPalettesCount_Euro)));
		report.setNumberOfPalettesThermo(getLabelValuePair(EPaletteType.THERMO.getLabel(), Integer.toString(totalValidPalettesCount_Thermo)));
		
		report.setWeight(getLabelValuePair(Messages.FOTemplateProvider_9, String.format(Messages.FOTemplateProvider_10,  Double.valueOf(totalWeight))));

		// The template is cached only after every step above has succeeded, so an exception leaves
		// it unbuilt and the next call starts over.
		m_reportDocumentTemplate = reportDocument;		
	}//prepareTemplate
	
	/**
	 * Resets only the streaming cursor. The cached template, the cached full XML and any route
	 * data already written into the shipments stay as they are.
	 */
	public void 	rewind() {
		m_totalShipmentsStreamed = 0;
	}//rewind
	
	/**
	 * True while getNextStreamPart still has shipments left to hand out.
	 */
	public boolean	isMoreShipmentsToStream() {
		if(m_totalShipmentsStreamed < m_shipmentsList.size()) {
			return true;
		}
		return false;
	}//isMoreShipmentsToStream
	
	/**
	 * Returns how many shipments, counted from the cursor, the next part should hold, or -1 when
	 * none remain. Delivery lists and mini reports take at most 200. Installation and medical
	 * transport protocols take everything left. Stickers and all other types are sized by the
	 * rules below.
	 */
	private final int	calculateNumberOfShipmentsToStream(final EPrintableType printableType) {
		if(m_totalShipmentsStreamed >= m_shipmentsList.size()) {
			return -1;
		}
		
		final int 		shipmentsToProcess = m_shipmentsList.size() - m_totalShipmentsStreamed;
		//
		//	logic differs for DELIVERY_LIST_REPORT / MINI_REPORT and STICKERS
		//
		if(EPrintableType.DELIVERY_LIST_REPORT.equals(printableType)) {

			if(shipmentsToProcess > 200) {
				return 200;
			} else {
				return shipmentsToProcess;
			}

		} else if(EPrintableType.MINI_REPORT.equals(printableType)) {

			if(shipmentsToProcess > 200) {
				return 200;
			} else {
				return shipmentsToProcess;
			}

		} else if(EPrintableType.INSTALLATION_PROTOCOL.equals(printableType)) {

			// Integer.MAX_VALUE works here because getNextStreamPart stops at the end of the list,
			// so the protocol comes out as a single part.
			return Integer.MAX_VALUE;

		} else if(EPrintableType.MEDICAL_TRANSPORT_PROTOCOL.equals(printableType)) {

			return Integer.MAX_VALUE;

		} else if(EPrintableType.STICKER.equals(printableType)) {
			// Stickers are counted only for valid parcels of shipments that are unsealed or are
			// the seal master. The part ends with the shipment that pushes the count above 120:
			// with two stickers each, 60 shipments give 120 and the 61st gives 122, so 61 are
			// returned. Shipments with no printable sticker still count towards the part.
			int			shipments = 0;
			int			stickers = 0;
			
			for(int i = m_totalShipmentsStreamed; i < m_shipmentsList.size(); i++){
				final Shipment	shipment = m_shipmentsList.get(i);
				
				shipments++;

				final boolean	isPrintable	= !shipment.getSealed() || (shipment.getSealed() && shipment.getSealMaster());
				
				if(isPrintable) {
					for(Packet p : shipment.getPacketsArray()) {
						if(!p.getInvalidated()) {
							stickers++;
						}
					}
				}
				
				if(stickers > 120) {
					return shipments;
				}
			}

			return shipments;
		}
		//
		//	SHIPMENT REPORT - calculate number of shipment table rows
		//
		int			shipments = 0;
		int 		pages = 1;
		double		pageHeight = 0.0;
		
		for(int i = m_totalShipmentsStreamed; i < m_shipmentsList.size(); i++) {
			final Shipment	shipment 	= 	m_shipmentsList.get(i);
			int				stickers 	= 	0;
			
			for(Packet p : shipment.getPacketsArray()) {
				if(!p.getInvalidated()) {
					stickers++;
				}
			}
			
			// Row height depends only on the number of valid parcels, whatever the sealed state.
			final double	rowHeight	=	getRowHeight(stickers);
			
			// A single row taller than a page (23 or more valid parcels, see getRowHeight) ends
			// the part with that shipment, placed after the ones already counted.
			if(rowHeight > 17) {
				//
				//	very large shipment
				//
				return shipments + 1;
			}
			
			pageHeight += rowHeight;
			
			// A row that does not fit opens the next page, whose height starts with that row. With
			// 3.8 cm rows, four fit on a page: the fifth brings the height to 19 > 17 and starts
			// page 2.
			if(pageHeight > 17) {
				pages++;
				pageHeight = rowHeight;
			}
			
			// The part stops as soon as an eleventh page would begin. With 3.8 cm rows page 11
			// begins at the 41st shipment, when shipments is 40, so 39 are returned.
			if(pages > 10) {
				//
				//	page limit reached, stream the rest in the next part
				//
				return shipments - 1;
			}
			
			shipments++;
		}
		
		return shipments;
	}//calculateNumberOfShipmentsToStream
	
	/**
	 * Returns the row height in cm.
	 * @param numberOfLabels
	 * @return
	 */
	private double	getRowHeight(int numberOfLabels) {
		final double	labelSize = 4.5;
		final double	lineSize  = 1.4;
		
		if(numberOfLabels <= 4) {
			return 3.8;
		} else if(numberOfLabels <= 6) {
			return labelSize;
		}
		
		return labelSize + lineSize * Math.rint(0.25 + (numberOfLabels - 6) / 2.0);
	}
	
	/**
	 * Returns the next chunk as UTF-8 XML, or null when nothing is left, when the computed size is
	 * not positive, or when building the document fails. startingPageNumber lets the caller carry
	 * page numbering on across parts.
	 */
	public InputStream getNextStreamPart(final EPrintableType printableType, final int startingPageNumber) {
		if(!isMoreShipmentsToStream()) {
			return null;
		}
		
		final List<Shipment>	shipments = new ArrayList<>();

		final int	shipmentsToStream = calculateNumberOfShipmentsToStream(printableType);
		
		// A size of zero or less returns null and leaves the cursor where it is.
		if(shipmentsToStream <= 0) {
			return null;
		}
		
		int			shipmentsStreamed = 0;

		// Takes at most shipmentsToStream shipments from the cursor on; the loop also stops at the
		// end of the list, which bounds the Integer.MAX_VALUE case.
		for(int i = m_totalShipmentsStreamed; i < m_shipmentsList.size(); i++) {
			shipments.add(m_shipmentsList.get(i));
			
			if(++shipmentsStreamed >= shipmentsToStream) {
				break;
			}
		}
		
		// The cursor moves before the XML is built, so a part whose build throws still counts as
		// streamed.
		m_totalShipmentsStreamed += shipmentsStreamed;

		final XmlOptions 		options = new XmlOptions();
		final Map<String, String> 	map = new HashMap<String, String>();

		// Mapping the empty prefix to "r10" tells XmlBeans that namespace is already in scope, so
		// no declaration for it is written; setSaveOuter keeps the document element itself in the
		// output text.
		map.put("", "r10");
		options.setSaveImplicitNamespaces(map);
		options.setSaveOuter();
		options.setCharacterEncoding(ECodePage.UTF8.getCharsetID());
		
		try {
			final ReportDocument		reportDocument = getReportDocument(shipments);
			
			reportDocument.getReport().setStartingPageNumber(startingPageNumber);
			// Evaluated after the cursor has moved, so it is true exactly for the part holding the
			// last shipments, which tells the template that this section ends the document.
			reportDocument.getReport().setDocumentSectionLast(!isMoreShipmentsToStream());
			
			final String	reportDocumentXML = reportDocument.xmlText(options);

			return new ByteArrayInputStream(reportDocumentXML.getBytes(ECodePage.UTF8.getCharset()));
		} catch(Exception ex) {
			AppUtils.getLogger().logException(ex);
		}

		return null;
	}//getNextStreamPart

	/**
	 * Builds the whole list as one document on first use and caches the XML text; each call
	 * returns a fresh stream over the same text. A failure is logged and returns null, and leaves
	 * the cache empty so the next call tries again. The streaming cursor is neither read nor
	 * moved.
	 */
	public InputStream getFullInputStream() {
		if(m_reportDocumentXMLFull == null) {
			final XmlOptions 		options = new XmlOptions();
			final Map<String, String> 	map = new HashMap<String, String>();
	
			map.put("", "r10");
			
			options.setSaveImplicitNamespaces(map);
			options.setSaveOuter();
			options.setCharacterEncoding(ECodePage.UTF8.getCharsetID());
			
			try {
				m_reportDocumentXMLFull = getReportDocument(m_shipmentsList).xmlText(options);
			} catch(Exception ex) {
				AppUtils.getLogger().logException(ex);
				return null;
			}
		}
		
		return new ByteArrayInputStream(m_reportDocumentXMLFull.getBytes(ECodePage.UTF8.getCharset()));
	}//getFullInputStream
	
	/**
	 * Fills the shared template with one ShipmentInfo per shipment in list order, the parcel codes
	 * two per row, and every sticker, then returns the template itself. Ordinal numbers restart at
	 * 1 in each document, while sticker, sticker-row and quad-row UIDs run on across all shipments
	 * of the document.
	 */
	private ReportDocument	getReportDocument(final List<Shipment> shipmentsList) throws XmlException {
		//
		//	setup globals
		//
		final DataProvider			dataProvider = DataProvider.getInstance();
		final UserLicence 			userLicence = dataProvider.getUserLicence();
		final UserProfile 			userProfile = dataProvider.getUserProfile();
		final WorkspaceConfigurationProfile 	configurationProfile = userProfile.getWorkspaceConfigurationProfile();
		final ReportDocument 		reportDocument = getDocumentTemplateCopy();
		final ShipmentsInfo		shipmentsInfo = reportDocument.getReport().getShipmentsInfo();
		final StickersInfo		stickersInfo = reportDocument.getReport().getStickersInfo();

		//
		//	generate document data
		//
		PacketsRow				packetsRow = null;
		int 				shipmentCount = 0;
		int 				shipmentPrintableParcelsCount = 0;
		int				shipmentInvalidParcelsCount = 0;
		int				shipmentInvalidRetoureParcelsCount = 0;
		int				shipmentFirstValidParcelID = Integer.MAX_VALUE;
		//
		//	stickers
		//
		StickersQuadRow			stickersQuadRow = null;
		StickersRow				stickersRow = null;
		int				stickersValidPacketCnt = 0;					
		int 				stickersQuadRowCount = 0;
		int 				stickersRowCount = 0;
		//
		//	input customer parameters
		//
		final boolean			printReferenceNr1Vertical = configurationProfile.getPrintReferenceNr1();
		
		for(Shipment shipment : shipmentsList) {
			final Customer 	sender 	= shipment.getShipper();
			final Customer 	receiver= shipment.getReceiver();
			boolean			isParcelShopDelivery 	= false;
			boolean			isParcelLockerDelivery 	= false;

			final ECountryCode		senderCountryCode = ECountryCode.getValueOfSafely(sender.getCountryCode());
			final ECountryCode		receiverCountryCode = ECountryCode.getValueOfSafely(receiver.getCountryCode());
			final ShipmentInfo 		shipmentInfo = shipmentsInfo.addNewShipmentInfo();

			shipmentCount++;
			shipmentInfo.setOrdinalNr(shipmentCount);

			// The billing type label, the type name as its ID, and the value formatted for that
			// type by GUIUtils.
			final EBillingOption		billBaseType = EBillingOption.getValueOfSafely(shipment.getBillBaseType());
			
			shipmentInfo.setBillBaseType(billBaseType.getLabel());
			shipmentInfo.setBillBaseTypeID(billBaseType.getName());
			shipmentInfo.setBillBaseValue(GUIUtils.formatAsBillingValue(shipment.getBillBaseValue(), billBaseType));
			shipmentInfo.setWeight(String.format(Messages.FOTemplateProvider_10, shipment.getTotalWeight()));
			
			// For a receiver outside the application's default country, the COD amount is
			// formatted in the currency the shipment chose. That is EUR, the destination country's
			// currency, or the default currency format for any other code. Domestic receivers
			// always get the default format.
			if(receiverCountryCode != AppConfiguration.getInstance().getDefaultCountryCode()) {
				switch(ECashOnDeliveryCurrency.getValueByNumericCode(shipment.getCashOnDeliveryCurrency())) {
				case EUR:
					shipmentInfo.setCashOnDeliveryValue(GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), ECurrencyCode.EUR));
					break;
				case DESTINATION_COUNTRY:
					shipmentInfo.setCashOnDeliveryValue(GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), receiverCountryCode.getCurrency()));
					break;
				default:				
					shipmentInfo.setCashOnDeliveryValue(GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), true));
					break;
				}
			} else {
				shipmentInfo.setCashOnDeliveryValue(GUIUtils.formatAsCurrency(shipment.getCashOnDeliveryValue(), true));
			}
			shipmentInfo.setCashOnDeliveryPaymentOption(ECashOnDeliveryPaymentOption.getValueByNumericCode(shipment.getCashOnDeliveryPaymentOption()).getNumericValue());
			
			shipmentInfo.setContactPersonName(receiver.getContactPerson());
			shipmentInfo.setInsuranceValue(GUIUtils.formatAsCurrency(shipment.getInsuranceValue(), true));
			
			final ReportAddressBox	reportSenderBox = shipmentInfo.addNewSender();

			
			reportSenderBox.setName(StringUtils.removeNonPrintableChars(sender.getName()));
			reportSenderBox.setAddress(getFormattedAddress(sender));
			reportSenderBox.setPostalCode(sender.getPostalCode());
			reportSenderBox.setCity(sender.getCity());
			reportSenderBox.setCountryCode(senderCountryCode.getCountryCodeAbbrev());
			reportSenderBox.setCountryName(senderCountryCode.getCountryName());
			
			
			// Fixed and mobile numbers are stored separately, with null turned into an empty
			// string, and are also joined with ", " for the combined phone field.
			final String[] sndPhone = new String[]{sender.getPhoneNr(), sender.getGsmTel()};
			
			reportSenderBox.setPhoneFix(sndPhone[0] != null ? sndPhone[0] : "");
			reportSenderBox.setPhoneGSM(sndPhone[1] != null ? sndPhone[1] : "");
			reportSenderBox.setPhone(StringUtils.join(sndPhone, ", ", true, true));
			
			final ReportAddressBox	reportReceiverBox = shipmentInfo.addNewReceiver();
			
			reportReceiverBox.setName(StringUtils.removeNonPrintableChars(receiver.getName()));
			reportReceiverBox.setAddress(getFormattedAddress(receiver));
			reportReceiverBox.setPostalCode(receiver.getPostalCode());
			reportReceiverBox.setCity(receiver.getCity());
			reportReceiverBox.setCountryCode(receiverCountryCode.getCountryCodeAbbrev());
			reportReceiverBox.setCountryName(receiverCountryCode.getCountryName());

			final String[] rcvPhone = new String[]{receiver.getPhoneNr(), receiver.getGsmTel()};
			
			reportReceiverBox.setPhoneFix(rcvPhone[0] != null ? rcvPhone[0] : "");
			reportReceiverBox.setPhoneGSM(rcvPhone[1] != null ? rcvPhone[1] : "");
			reportReceiverBox.setPhone(StringUtils.join(rcvPhone, ", ", true, true));

			String reference1 = null;
			String[] reference1List = (String[])null;
			
			//
			//	REFERENCE 1
			//
			final boolean	reference1PerParcel = configurationProfile.getEditorShipmentReference1PerParcel();
			
			// With per-parcel references, reference1Cache holds the parcel values separated by
			// "#@%". The first entry serves as the shipment-level reference, and the plain
			// reference1 field is the fallback when the cache yields nothing. For example,
			// "A#@%B#@%C" gives "A" here, and A, B and C for the first three valid parcels below.
			if(reference1PerParcel) {
				reference1List = StringUtils.split(shipment.getReference1Cache(), "#@%", false, true);
				
				if(reference1List != null && reference1List.length > 0) {
					reference1 = reference1List[0];
				} else {
					reference1 = StringUtils.removeNonPrintableChars(shipment.getReference1());
				}
			} else {
				reference1 = StringUtils.removeNonPrintableChars(shipment.getReference1());
				
				// Only this path turns a null reference into an empty string, so later string
				// comparisons have a value.
				if(reference1 == null) {
					reference1 = "";
				}
			}
			
			// The barcode form is the ASCII transliteration from StringUtils.unicodeToAscii.
			// Stickers print reference 1 as a barcode only when it equals this form ignoring case;
			// see fillStickerData.
			final String reference1Barcode = StringUtils.unicodeToAscii(reference1, false, false);
			
			if(printReferenceNr1Vertical) {
				if(reference1Barcode != null && reference1.equalsIgnoreCase(reference1Barcode) && reference1Barcode.length() <= 14) {
					shipmentInfo.setReferenceNr1Barcode(reference1);
				} else {
					shipmentInfo.setReferenceNr1Barcode("");	
				}
			} else {
				shipmentInfo.setReferenceNr1Barcode("");
			}
			
			shipmentInfo.setReferenceNr1(reference1);
			shipmentInfo.setReferenceNr1Barcode(reference1Barcode);
			//
			//	REFERENCE 2
			//
			String reference2 = StringUtils.removeNonPrintableChars(shipment.getReference2());

			// Blank references 2 and 3 print as "-" in the shipment table; stickers read them from
			// the shipment again, without the dash.
			if(reference2 == null || reference2.trim().length() == 0) {
				reference2 = "-";
			}
			
			shipmentInfo.setReferenceNr2(reference2);

			//
			//	REFERENCE 3
			//
			String reference3 = StringUtils.removeNonPrintableChars(shipment.getReference3());

			if(reference3 == null || reference3.trim().length() == 0) {
				reference3 = "-";
			}
			
			shipmentInfo.setReferenceNr3(reference3);
			shipmentInfo.setRemark(getGoodsDescriptionRemark(shipment));
			//
			//	setup services
			//
			final String formattedServicesText = getFormattedServicesText(shipment, false, false);			

			shipmentInfo.setServicesDescriptor(formattedServicesText);
			//
			//	compile service groups for given service code
			//
			final List<String>	shipmentServices = new ArrayList<>();
			
			for(int i = 0; i < shipment.getShipmentServicesArray().length; i++) {
				shipmentServices.add(shipment.getShipmentServicesArray(i).getServiceCode());
			}
			
			// Every visible service of every group is listed, enabled or not, and the services
			// inside each group are ordered by print ordinal before they are written.
			final List<ServiceGroup>	serviceGroups = DataProvider.getInstance().getServiceGroups(); 
			
			boolean groupLeader = false;
			
			for(ServiceGroup serviceGroup : serviceGroups) {
				//
				//	sort service group entries
				//
				final List<Service> services = Arrays.asList(serviceGroup.getServiceArray());
				
				Collections.sort(services, new Comparator<Service>() {

					@Override
					public int compare(Service o1, Service o2) {
						final Integer p1 = Integer.valueOf(o1.getPrintOrdinalNr());
						final Integer p2 = Integer.valueOf(o2.getPrintOrdinalNr());

						return p1.compareTo(p2);
					}					
				});
				
				//
				//	populate output xbean
				//
				for(Service service : services) {
					final EServiceCode serviceCode	= EServiceCode.getValueOfSafely(service.getCode()); 
					
					// Hidden services are skipped before the group-leader flag is applied, so the
					// flag carries over to the next visible service.
					if(!service.getVisible()) {
						continue;
					}
					//
					//	process the service
					//
					final ServiceInfo	serviceInfo = shipmentInfo.addNewService();

					serviceInfo.setName(getCustomizedServiceLabel(shipment, serviceCode, false));
					
					final boolean enabled = shipmentServices.contains(service.getCode());
					serviceInfo.setEnabled(enabled); 
					
					// Parcel shop and locker delivery are detected only through visible, enabled
					// services, so a hidden PARCEL_SHOP or DROPBOX_DELIVERY service never sets
					// these flags.
					isParcelShopDelivery  |= enabled && serviceCode == EServiceCode.PARCEL_SHOP;
					isParcelLockerDelivery|= enabled && serviceCode == EServiceCode.DROPBOX_DELIVERY;
					
					serviceInfo.setPrintIfDisabled(false);
					// The first visible service of every group except the first is marked as group
					// leader: with groups [A, B] and [C], only C gets true. A group with no
					// visible service passes the mark on to the next group.
					serviceInfo.setGroupLeader(groupLeader);
					groupLeader = false;
				}

				groupLeader = true;
			}
			//
			//	finally WINE BOX
			//
			final EWineBox	wineBoxType = EWineBox.getSizeByCommonDimUnitcode(shipment.getWineBoxType());
			
			if(!wineBoxType.equals(EWineBox.NORMAL)) {
				final ServiceInfo	serviceInfo = shipmentInfo.addNewService();
				
				serviceInfo.setName(wineBoxType.getLabelText());
				serviceInfo.setEnabled(true);
			}
			//
			//	parcel shop / locker delivery uses the contact person as recipient name
			//
			String		forcedRecipientName = null;
					
			// Under CITY_EXPRESS_SERBIA, a parcel shop or locker delivery with a non-blank contact
			// person shows that person as the receiver in the table. The same name is forced onto
			// every sticker of the shipment, retoure stickers included.
			if(isParcelShopDelivery && WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
				final String	person = receiver.getContactPerson();

				if(person != null && person.trim().length() > 0) {
					reportReceiverBox.setName(receiver.getContactPerson());
					forcedRecipientName = receiver.getContactPerson();
				}
			}
			
			if(isParcelLockerDelivery && WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
				final String	person = receiver.getContactPerson();

				if(person != null && person.trim().length() > 0) {
					reportReceiverBox.setName(receiver.getContactPerson());
					forcedRecipientName = receiver.getContactPerson();
				}
			}
			
			final PacketsInfo	packetsInfo = shipmentInfo.addNewPacketsInfo();
			String			formattedTrackingCode = null;
			
			//
			//	normal packets
			//
			shipmentPrintableParcelsCount = 0;
			shipmentInvalidParcelsCount = 0;
			shipmentFirstValidParcelID = Integer.MAX_VALUE;

			for(int i = 0; i < shipment.getPacketsArray().length; i++) {
				final Packet packet = shipment.getPacketsArray(i);

				// Invalidated parcels are left out of the parcel list and the stickers, and only
				// reduce the parcel count.
				if(packet.getInvalidated()) {					
					shipmentInvalidParcelsCount++;
					continue;
				} else {
					if(shipmentFirstValidParcelID > i) {
						shipmentFirstValidParcelID = i;
					}
				}
				
				//
				//	setup tracking code
				//	
				if(formattedTrackingCode == null) {
					// The shipment tracking code comes from the first valid parcel: the sender's
					// numeric country code padded to three digits, then the parcel's center and
					// base codes, separated by spaces. A code of 5 gives "005 <center> <base>". A
					// shipment with no valid parcel shows "-".
					formattedTrackingCode = String.format("%03d %s %s", senderCountryCode.getNumericCountryCode(), packet.getTrackingCodeCenter(), packet.getTrackingCodeBase());
				}
				
				//
				//	setup parcels
				//

				//	check if parcel printing is enabled
				//
				final boolean	isParcelPrintable = !shipment.getSealed() || (shipment.getSealed() && shipment.getSealMaster() && (shipmentFirstValidParcelID == i));
				
				//
				//	check if per parcel REFERENCE NO 1
				//
				final String	reference1BarcodePerParcel;
				
				// The index is the number of valid parcels before this one, so invalidated parcels
				// use up no reference entry. When the list runs out, the shipment-level barcode is
				// used, while reference1 keeps the last value assigned to it.
				if(reference1PerParcel) {
					if(reference1List != null && reference1List.length > shipmentPrintableParcelsCount) {
						reference1 = reference1List[shipmentPrintableParcelsCount];
						reference1BarcodePerParcel = StringUtils.unicodeToAscii(reference1, false, false);
					} else {
						reference1BarcodePerParcel = reference1Barcode;
					}
				} else {
					reference1BarcodePerParcel = reference1Barcode;
				}

				//
				//	parcel list
				//
				if((shipmentPrintableParcelsCount++) % 2 == 0) {
					packetsRow = packetsInfo.addNewPacketsRow();
				}
				
				//
				//	stickers
				//
				if(stickersValidPacketCnt++ % 2 == 0) {
					if(stickersRowCount % 2 == 0) {
						stickersQuadRow = stickersInfo.addNewStickersQuadRow();
						stickersQuadRowCount++;
						stickersQuadRow.setUID(stickersQuadRowCount);
					}
					stickersRow = stickersQuadRow.addNewStickersRow();
					stickersRowCount++;
					stickersRow.setUID(stickersRowCount);
				}
				
				//
				//	packet list
				//
				packetsRow.addNewPacketCode().setStringValue(packet.getTrackingCodeComplete());
				
				//
				//	stickers list
				//
				final Sticker sticker = stickersRow.addNewSticker();
				
				// stickersValidPacketCnt has already been incremented, so sticker UIDs start at 1
				// and run on across shipments.
				fillStickerData(
						sticker,
						stickersValidPacketCnt,
						shipment,
						packet,
						senderCountryCode,
						receiverCountryCode,
						reference1,
						reference1BarcodePerParcel,
						configurationProfile,
						userLicence,
						forcedRecipientName,
						isParcelShopDelivery,
						isParcelLockerDelivery,
						userProfile.getAbroadShippingAllowed(),
						false //	isParcelRetoure
				);
			}

			shipmentInfo.setFormattedTrackingCode(formattedTrackingCode == null ? "-" : formattedTrackingCode);
			// Counts only the valid forward parcels; retoure parcels are counted separately below.
			shipmentInfo.setNumberOfParcels(shipment.getPacketsArray().length - shipmentInvalidParcelsCount);
			
			//
			//	retoure packets
			//
			shipmentInvalidRetoureParcelsCount = 0;

			// Retoure parcels use the same row and sticker layout as forward parcels but always
			// take the shipment-level reference 1 barcode. The reference1 text passed along is
			// whatever the forward loop left in it.
			for(int i = 0; i < shipment.getRetoureParcelsArray().length; i++) {
				final Packet packet = shipment.getRetoureParcelsArray(i);

				if(packet.getInvalidated()) {					
					shipmentInvalidRetoureParcelsCount++;
					continue;
				}
				//
				//	setup parcels
				//
				final String	reference1BarcodePerParcel = reference1Barcode;
				//
				//	parcel list
				//
				if((shipmentPrintableParcelsCount++) % 2 == 0) {
					packetsRow = packetsInfo.addNewPacketsRow();
				}
				
				//
				//	stickers
				//
				if(stickersValidPacketCnt++ % 2 == 0) {
					if(stickersRowCount % 2 == 0) {
						stickersQuadRow = stickersInfo.addNewStickersQuadRow();
						stickersQuadRowCount++;
						stickersQuadRow.setUID(stickersQuadRowCount);
					}
					stickersRow = stickersQuadRow.addNewStickersRow();
					stickersRowCount++;
					stickersRow.setUID(stickersRowCount);
				}
				
				//
				//	packet list
				//
				packetsRow.addNewPacketCode().setStringValue(packet.getTrackingCodeComplete());
				
				//
				//	stickers list
				//
				final Sticker sticker = stickersRow.addNewSticker();
				
				fillStickerData(
						sticker,
						stickersValidPacketCnt,
						shipment,
						packet,
						senderCountryCode,
						receiverCountryCode,
						reference1,
						reference1BarcodePerParcel,
						configurationProfile,
						userLicence,
						forcedRecipientName,
						isParcelShopDelivery,
						isParcelLockerDelivery,
						userProfile.getAbroadShippingAllowed(),
						true //	isParcelRetoure
				);
			}
			
			// Pallet counts are copied for each shipment whatever the palettes policy.
			shipmentInfo.setNumberOfRetoureParcels(shipment.getRetoureParcelsArray().length - shipmentInvalidRetoureParcelsCount);
			shipmentInfo.setPalettesCommon(shipment.getPalletsCommon());
			shipmentInfo.setPalettesEuro(shipment.getPalletsEuro());
			shipmentInfo.setPalettesThermo(shipment.getPalletsThermo());
		}

        return reportDocument;
	}//getReportDocument

	/**
	 * Fills sticker data
	 * 
	 * @param sticker
	 * @param shipment
	 * @param packet
	 * @param r1 Reference No. 1
	 */
	private void  fillStickerData(Sticker sticker,
			final int					stickerUID,
			final Shipment shipment, 
			final Packet packet, 
			final ECountryCode senderCountryCode, 
			final ECountryCode receiverCountryCode, 
			final String r1, 
			final String r1Barcode,
			final WorkspaceConfigurationProfile	configurationProfile,
			final UserLicence	userLicence,
			final String forcedRecipientName,
			final boolean isParcelShop,
			final boolean isParcelLocker,
			final boolean isAbroadShipment,
			final boolean isRetoureParcek
			) {
		
		// For a retoure parcel the roles swap: the original receiver becomes the sender. The
		// recipient is built from the selected retoure recipient or, in any other mode, from the
		// original shipper. Both built recipients get the application's default country, but the
		// country fields in the boxes below still come from the receiverCountryCode argument.
		final Customer sender    = isRetoureParcek ? shipment.getReceiver()   : shipment.getShipper();		
		final Customer receiver;
		//
		//	get retoure customer data
		//
		if(isRetoureParcek) {
			final ERetoureRecipientMode retoureRecipientMode = ERetoureRecipientMode.getValueOfSafely(shipment.getRetoureRecipientMode());

			switch(retoureRecipientMode) {
			case SELECTED_RETOURE_RECIPIENT:
				final RetoureRecipient retoureRecipient = shipment.getRetoureRecipient();

				receiver = DataTypesFactory.createCustomer(0, shipment.getShipper().getCargoNetID(), retoureRecipient.getName(), retoureRecipient.getName(), "", "", retoureRecipient.getContactPerson(), retoureRecipient.getAddress(), retoureRecipient.getPostalCode(), retoureRecipient.getPostalCode(), retoureRecipient.getCity(), AppConfiguration.getInstance().getDefaultCountryCode(), retoureRecipient.getPhoneNr(), "", "", retoureRecipient.getGsmTel(), retoureRecipient.getEmail(), "", ENotificationType.NONE, false, "", null, ""); 
				break;
			default:
				receiver = DataTypesFactory.createCustomer(0, shipment.getShipper().getCargoNetID(), shipment.getShipper().getName(), shipment.getShipper().getName(), "", "", shipment.getShipper().getContactPerson(), shipment.getShipper().getAddress(), shipment.getShipper().getPostalCode(), shipment.getShipper().getPostalCode(), shipment.getShipper().getCity(), AppConfiguration.getInstance().getDefaultCountryCode(), shipment.getShipper().getPhoneNr(), "", "", shipment.getShipper().getGsmTel(), shipment.getShipper().getEmail(), "", ENotificationType.NONE, false, "", null, ""); 
				break;
			}
		} else {
			receiver = shipment.getReceiver();
		}

		sticker.setUID(stickerUID);
		sticker.setParcelShop(isParcelShop);
		sticker.setParcelLocker(isParcelLocker);
		sticker.setIsRetoureParcel(isRetoureParcek);
		// The packet number combines the parcel ordinal with the shipment's colli count through
		// the message pattern.
		sticker.setFormattedPacketNumber(String.format(Messages.FOTemplateProvider_2, packet.getOrdinalNr(), shipment.getNumberOfCollis()));

		sticker.setDatum(DateTimeUtils.DATE_FORMAT_DISPLAY.format(packet.getPrintTimestamp().getTime()));
		
		sticker.setSenderContactPerson(StringUtils.toLowerCaseWords(sender.getContactPerson(), true));
		sticker.setReceiverContactPerson(StringUtils.toLowerCaseWords(receiver.getContactPerson(), true));
		sticker.setReferenceNr1(StringUtils.removeNonPrintableChars(r1));
		sticker.setReferenceNr2(StringUtils.removeNonPrintableChars(shipment.getReference2()));
		sticker.setReferenceNr3(StringUtils.removeNonPrintableChars(shipment.getReference3()));
		//
		//	Reference 1
		//
		if(r1.equalsIgnoreCase(r1Barcode)) {
			sticker.setReferenceNr1Barcode(r1);
		} else {
			sticker.setReferenceNr1Barcode("");	
		}
		//
		//	Reference 2
		//
		final String reference2Barcode = StringUtils.unicodeToAscii(shipment.getReference2(), false, false);
		
		sticker.setReferenceNr2Barcode(reference2Barcode);
		//
		//	Reference 3
		//
		final String reference3Barcode = StringUtils.unicodeToAscii(shipment.getReference3(), false, false);
		
		sticker.setReferenceNr3Barcode(reference3Barcode);
		sticker.setRemark(getGoodsDescriptionRemark(shipment));
		
		// Insurance uses German number formatting without grouping, so 1234.5 becomes "1234,50";
		// zero or negative values print as "0,00".
		if(shipment.getInsuranceValue() > 0) {
			sticker.setInsuranceValueFormatted(String.format(Locale.GERMANY, "%.2f", shipment.getInsuranceValue()));	
		} else {
			sticker.setInsuranceValueFormatted(String.format(Locale.GERMANY, "%.2f", 0.0d));
		}
		
		// An empty delivery remark prints as "-".
		if(shipment.getDeliveryRemark().length() > 0) {
			sticker.setDeliveryRemark(shipment.getDeliveryRemark());
		} else {
			sticker.setDeliveryRemark("-");
		}
		
		final int	cargoNetID2 = receiver.getCargoNetID();
		
		// Same seven-digit padding rule as for the registered customer; a negative ID leaves the
		// field empty.
		sticker.setReceiverCargoNetID(cargoNetID2 > -1 ? String.format("%07d", cargoNetID2) : "");			
		sticker.setTrackingCode(packet.getTrackingCodeComplete());
		sticker.setMultifunctionalCode(packet.getMultifunctionalCode());
		// The sticker weight is the shipment's total weight divided evenly by its colli count: 10
		// kg over 4 collis gives 2.5 kg per label.
		sticker.setWeight(String.format(Messages.FOTemplateProvider_10, shipment.getTotalWeight() / shipment.getNumberOfCollis()));
		// Compact services text; retoure parcels use the retoure service set and retoure colli
		// count.
		sticker.setServicesDescriptor(getFormattedServicesText(shipment, true, isRetoureParcek));
		sticker.setPrintVerticalReference1(configurationProfile.getPrintReferenceNr1());
		sticker.setPrintSmallLabels(configurationProfile.getPrintMiniLabels());
		sticker.setPrintSenderLogo(configurationProfile.getPrintShipperLogo());

		final ReportAddressBox	receiverBox = sticker.addNewReceiver();
		
		// A forced recipient name from parcel shop or locker delivery replaces the recipient's own
		// name.
		if(forcedRecipientName == null) {
			receiverBox.setName(receiver.getName());
		} else {
			receiverBox.setName(forcedRecipientName);
		}
			
		receiverBox.setAddress(getFormattedAddress(receiver));
		receiverBox.setPostalCode(receiver.getPostalCode());
		receiverBox.setCity(receiver.getCity());
		receiverBox.setCountryCode(receiverCountryCode.getCountryCodeAbbrev());
		receiverBox.setCountryName(receiverCountryCode.getCountryName());

		final String[] receiverPhones = new String[]{receiver.getPhoneNr(), receiver.getGsmTel()};
		
		receiverBox.setPhoneFix(receiverPhones[0] != null ? receiverPhones[0] : "");
		receiverBox.setPhoneGSM(receiverPhones[1] != null ? receiverPhones[1] : "");
		receiverBox.setPhone(StringUtils.join(receiverPhones, ", ", true, true));

		//	sender
		
		final ReportAddressBox	senderBox = sticker.addNewSender();
		
		// These two configurations show the sender's display name when it is non-empty.
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) || WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
			final String displayName = sender.getDisplayName(); 
			
			if(displayName != null && displayName.length() > 0) {
				senderBox.setName(displayName);
			} else {
				senderBox.setName(sender.getName());	
			}
		} else {
			senderBox.setName(sender.getName());
		}
		
		senderBox.setAddress(getFormattedAddress(sender));
		senderBox.setPostalCode(sender.getPostalCode());
		senderBox.setCity(sender.getCity());
		senderBox.setCountryCode(senderCountryCode.getCountryCodeAbbrev());
		senderBox.setCountryName(senderCountryCode.getCountryName());
		
		String[] senderPhones = new String[]{sender.getPhoneNr(), sender.getGsmTel()};
		
		senderBox.setPhoneFix(senderPhones[0] != null ? senderPhones[0] : "");
		senderBox.setPhoneGSM(senderPhones[1] != null ? senderPhones[1] : "");
		senderBox.setPhone(StringUtils.join(senderPhones, ", ", true, true));
		
		// Routing data is printed only when the licence enables the simple routing method and both
		// the sender's and the recipient's postal code and city resolve to a PostalCode. Otherwise
		// the routing label is emptied, except that SPS_SLOVAKIA still fills international routing
		// when the abroad flag is set.
		if(userLicence.getUseRoutingSimpleMethod()) {
			sticker.setPrintRoutingLabel(true);

			final PostalCode senderPostalCode = PostalCode.getPostalCode(sender.getPostalCode(), sender.getCity());
			final PostalCode delyPostalCode = PostalCode.getPostalCode(receiver.getPostalCode(), receiver.getCity());
			
			if(senderPostalCode != null && delyPostalCode != null) {
				//
				//	process routing with web access
				//
				final RoutingTableWebRoutes webRoutes = RoutingTableWebRoutes.getInstance(); 
				
				// With the web routing service enabled, the receiver's postal code is parsed as a
				// number, keeping -1 when it is not numeric, and the best vehicle route is looked
				// up for the address.
				if(webRoutes.isServiceEnabled()) {
					int postalCode = -1;
					
					try {
						postalCode = Integer.parseInt(receiver.getPostalCode());
					} catch(Exception ex) {}
					
					//
					//	Vehicle route
					//
					Route	route = RoutingUtils.getBestWebRoute(receiver.getAddress(), postalCode, receiver.getCity(),
							isParcelShop, isParcelLocker, delyPostalCode.getServiceCenter(), delyPostalCode.getRouteNr(),
							ERouteCourierType.VEHICLE
					);
					//
					//	City express -check for walking route
					//
					if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
						// A walking route is kept only when it is neither the default route nor of
						// another courier type.
						Route walkingRoute = RoutingUtils.getBestWebRoute(receiver.getAddress(), postalCode, receiver.getCity(), 
								isParcelShop, isParcelLocker, delyPostalCode.getServiceCenter(), delyPostalCode.getRouteNr(),
								ERouteCourierType.WALK
						);
						
						if(walkingRoute.isCnetDefaultRoute() || walkingRoute.getRouteCourierType() != ERouteCourierType.WALK) {
							walkingRoute = null;
						}
						
						final IServiceCenter srcServiceCenter = senderPostalCode.getServiceCenter();

						// A usable vehicle route fills the sticker and is also written back into
						// the Shipment as custom route data, so building a document changes the
						// shipments passed in. Otherwise the postal code's route number is printed
						// without center information.
						if(srcServiceCenter != null && !Route.IS_DUMMY_ROUTE(route)) {
							sticker.setRouteNumber(route.getRouteNumber());
							sticker.setRoutingSourceID(String.format("%03d", srcServiceCenter.getCenterID()));

							final String	routingMode = RoutingTable.getSourceCenterAbbr(srcServiceCenter.getCenterAbbr(), route.getCenter());
							
							// The source abbreviation gets an "AH " or "EX " prefix for the two
							// city-express routing methods.
							switch(route.getRoutingMethod()) {
							case ADDHELIX_CITY_EXPRESS:
								sticker.setRoutingSourceCenterAbbr(String.format("AH %s", routingMode));
								break;
							case CYNELIN_CITY_EXPRESS:
								sticker.setRoutingSourceCenterAbbr(String.format("EX %s", routingMode));
								break;
							default:
								sticker.setRoutingSourceCenterAbbr(routingMode);
								break;
							}
							
							sticker.setRoutingDestCenterAbbr(route.getCenter());
							
							//
							//	set web routing info
							//
							shipment.setCustomRouteNr(route.getRouteNumber());
							shipment.setCustomRouteCenterCode(route.getCenter());
							shipment.setCustomRouteCenterNr(route.getCenterNumber());
							shipment.setCustomRouteSourceNr(route.getRoutingMethod() != null ? route.getRoutingMethod().getMethodCodeCIF() : ERoutingMethod._UNDEFINED.getMethodCodeCIF());
							shipment.setCustomRouteGeoLon(route.getGeoLongitude());
							shipment.setCustomRouteGeoLat(route.getGeoLatitude());
						} else {
							sticker.setRouteNumber(delyPostalCode.getRouteNr());
							sticker.setRoutingSourceID("");
							sticker.setRoutingSourceCenterAbbr("");
							sticker.setRoutingDestCenterAbbr("");
						}
						
						// The walking route number and center are printed only when the sender's
						// center is known and the walking route passed the filter above.
						if(srcServiceCenter != null && !Route.IS_DUMMY_ROUTE(walkingRoute)) {
							sticker.setWalkRouteNumber(walkingRoute.getRouteNumber());
							sticker.setWalkRouteDestCenterAbbr(walkingRoute.getCenter());
						}
						
						sticker.setRoutingDestCountryAbbr(AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev());
						sticker.setRoutingBarCode("");
					}
					//
					//	use SK specific id codes
					//
					if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
						if(isAbroadShipment) {
							fillAbbroadRoutingLabelDataSK(sticker, shipment);
						} else {
							fillDomesticRoutingLabelDataSK(sticker, shipment, route);
						}
					}
				} else if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					if(isAbroadShipment) {
						fillAbbroadRoutingLabelDataSK(sticker, shipment);
					} else {
						fillDomesticRoutingLabelDataSK(sticker, shipment, null);
					}
				} else {
					//
					//	get routing records
					//
					final IServiceCenter srcServiceCenter = senderPostalCode.getServiceCenter();
					final IServiceCenter delyServiceCenter = delyPostalCode.getServiceCenter();
					
					sticker.setRouteNumber(delyPostalCode.getRouteNr());
					
					if(srcServiceCenter != null && delyServiceCenter != null) {
						sticker.setRoutingSourceID(String.format("%03d", srcServiceCenter.getCenterID()));
						sticker.setRoutingSourceCenterAbbr(RoutingTable.getSourceCenterAbbr(srcServiceCenter, delyServiceCenter));
						sticker.setRoutingDestCenterAbbr(delyServiceCenter.getCenterAbbr());
					} else {
						sticker.setRoutingSourceID("");
						sticker.setRoutingSourceCenterAbbr("");
						sticker.setRoutingDestCenterAbbr("");
					}
					
					sticker.setRoutingBarCode("");
					sticker.setRoutingDestCountryAbbr(AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev());
				}
			} else {
				if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					if(isAbroadShipment) {
						fillAbbroadRoutingLabelDataSK(sticker, shipment);
					} else {
						fillEmptyRoutingLabel(sticker);
					}
				} else {
					fillEmptyRoutingLabel(sticker);
				}
			}
		} else {
			fillEmptyRoutingLabel(sticker);
		}
	}//fillStickerData
	
	/**
	 * A non-blank shipment remark wins; otherwise the user's default goods description is used.
	 * Both are stripped of non-printable characters.
	 */
	private	String getGoodsDescriptionRemark(final Shipment shipment) {
		final String remark = shipment.getRemark(); 
		
		if(remark != null && remark.trim().length() > 0) {
			return StringUtils.removeNonPrintableChars(remark);
		}
		
		final UserProfile	userProfile = DataProvider.getInstance().getUserProfile();
		
		return StringUtils.removeNonPrintableChars(userProfile.getDefaultGoodsDescription());
	}//getGoodsDescriptionRemark
	
	/**
	 * Clears every routing field and turns the routing label off, so the template prints none.
	 */
	private void  fillEmptyRoutingLabel(final Sticker sticker) {
		sticker.setPrintRoutingLabel(false);
		sticker.setRouteNumber(0);
		sticker.setRoutingSourceID("");
		sticker.setRoutingSourceCenterAbbr("");
		sticker.setRoutingDestCenterAbbr("");
		sticker.setRoutingDestCountryAbbr("");
		sticker.setRoutingBarCode("");
	}//fillEmptyRoutingLabel
	
	/**
	 * Setup routing label for domestic delivery.
	 * 
	 * @param sticker
	 * @param shipment
	 */
	private void  fillDomesticRoutingLabelDataSK(final Sticker sticker, final Shipment shipment, final Route route) {
		// Resolves the sender and recipient service centers through their postal codes; an unknown
		// postal code simply leaves its center null.
		final Customer 	sender 	= shipment.getShipper();
		final Customer 	receiver= shipment.getReceiver();
		
		final ECountryCode		receiverCountryCode = ECountryCode.getValueOfSafely(receiver.getCountryCode());
		final PostalCode senderPostalCode = PostalCode.getPostalCode(sender.getPostalCode(), sender.getCity());
		final PostalCode delyPostalCode = PostalCode.getPostalCode(receiver.getPostalCode(), receiver.getCity());
		final IServiceCenter srcServiceCenter = senderPostalCode != null ? senderPostalCode.getServiceCenter() : null;
		final IServiceCenter delyServiceCenter = delyPostalCode != null ? delyPostalCode.getServiceCenter() : null;
		
		if(srcServiceCenter != null && delyServiceCenter != null) {
			sticker.setRoutingSourceID(String.format("%03d", srcServiceCenter.getCenterID()));
			sticker.setRoutingSourceCenterAbbr(RoutingTable.getSourceCenterAbbr(srcServiceCenter, delyServiceCenter));
			sticker.setRoutingDestCenterAbbr(delyServiceCenter.getCenterAbbr());
		} else {
			sticker.setRoutingSourceID("");
			sticker.setRoutingSourceCenterAbbr("");
			sticker.setRoutingDestCenterAbbr("");
		}
		//
		//  Domestic routing for SK
		//
		final int		routeNumber;

		// A street-level route is used as it is and written back into the shipment. A coarser
		// route supplies its number and center only when its number is positive; otherwise the
		// postal code's route number and the delivery center's abbreviation are used. The shipment
		// gets a custom route only when the chosen number differs from the postal code's. With no
		// route, the postal code's number is used, or 0 when it is unknown.
		if(route != null) {
			if(route.getRouteLevelType() == ERouteLevelType.STREET) {
				//
				//	detailed routing info
				//
				routeNumber = route.getRouteNumber();
				
				sticker.setRouteNumber(routeNumber);

				shipment.setCustomRouteNr(routeNumber);
				shipment.setCustomRouteCenterCode(route.getCenter());
				shipment.setCustomRouteCenterNr(route.getCenterNumber());
				shipment.setCustomRouteSourceNr(route.getRoutingMethod() != null ? route.getRoutingMethod().getMethodCodeCIF() : ERoutingMethod._UNDEFINED.getMethodCodeCIF());
			} else {
				//
				//	fallback info
				//
				final String centerCode;
				
				if(route.getRouteNumber() > 0) {
					centerCode = route.getCenter();
				} else if(delyServiceCenter != null) {
					centerCode = delyServiceCenter.getCenterAbbr();
				} else {
					centerCode = null;
				}
				
				routeNumber = route.getRouteNumber() > 0 ? route.getRouteNumber() : delyPostalCode.getRouteNr(); 
				
				final boolean	isCustomRoute = routeNumber != delyPostalCode.getRouteNr();
				
				sticker.setRouteNumber(routeNumber);

				if(isCustomRoute) {
					shipment.setCustomRouteNr(routeNumber);
					if(centerCode != null) {
						shipment.setCustomRouteCenterCode(centerCode);
					}
				}
			}
		} else {
			routeNumber = delyPostalCode != null ? delyPostalCode.getRouteNr() : 0;
			sticker.setRouteNumber(routeNumber);
		}
		
		// The routing barcode is "#", the recipient's country abbreviation, then the delivery
		// center ID and the route number, each padded to three digits. Country "SK", center 12 and
		// route 7 give "#SK012007"; an unknown delivery center contributes "000".
		final String codeString = String.format("#%s%03d%03d", 
				receiverCountryCode.getCountryCodeAbbrev(), 
				delyServiceCenter != null ? delyServiceCenter.getCenterID() : 0, 
				routeNumber
		);
		
		final String routingBarcodeString = codeString;

		sticker.setRoutingBarCode(routingBarcodeString);
		// Replaces the source abbreviation set above with the sender center's own abbreviation, or
		// an empty string.
		sticker.setRoutingSourceCenterAbbr(srcServiceCenter != null ? srcServiceCenter.getCenterAbbr() : "");
		sticker.setRoutingDestCountryAbbr(receiverCountryCode.getCountryCodeAbbrev());
	}//fillDomesticRoutingLabelDataSK
	
	
	/**
	 * Setup routing label for ABROAD delivery.
	 * 
	 * @param sticker
	 * @param shipment
	 */
	private void  fillAbbroadRoutingLabelDataSK(final Sticker sticker, final Shipment shipment) {
		final Customer 	sender 	= shipment.getShipper();
		final Customer 	receiver= shipment.getReceiver();
		final ECountryCode		senderCountryCode = ECountryCode.getValueOfSafely(sender.getCountryCode());
		final ECountryCode		receiverCountryCode = ECountryCode.getValueOfSafely(receiver.getCountryCode());
		final PostalCode senderPostalCode = PostalCode.getPostalCode(sender.getPostalCode(), sender.getCity());
		final IServiceCenter srcServiceCenter = senderPostalCode != null ? senderPostalCode.getServiceCenter() : null;
		// A configured international route supplies the country, delivery center and tour for the
		// barcode, so center 5 and tour 12 give "#<country>005012". Without one, the receiver's
		// country abbreviation, the fixed center 19 and the receiver's numeric country code are
		// used.
		final InternationalRoute intlRoute = InternationalRoute.getInternationalRoute(receiverCountryCode);
		//
		//	barcode: country, delivery center, delivery tour
		//
		final String	codeString = intlRoute != null ?
					String.format("#%s%03d%03d", 
							intlRoute.getCountryCode().getCountryCodeAbbrev(), 
							Integer.valueOf(intlRoute.getDeliveryCenter()),
							Integer.valueOf(intlRoute.getDeliveryTour())) :
					String.format("#%s%03d%03d", 
							receiverCountryCode.getCountryCodeAbbrev(), 
							Integer.valueOf(19), 
							Integer.valueOf(receiverCountryCode.getNumericCountryCode()));
		
		final String routingBarcodeString = codeString;

		sticker.setRoutingBarCode(routingBarcodeString);
		// An unknown sender center prints source ID "000" and falls back to the sender country's
		// abbreviation as source center. The destination center shows the receiver country's
		// abbreviation, and the route number is the tour or the numeric country code, matching the
		// barcode.
		sticker.setRoutingSourceID(String.format("%03d", Integer.valueOf(srcServiceCenter != null ? srcServiceCenter.getCenterID() : 0)));
		sticker.setRoutingSourceCenterAbbr(srcServiceCenter != null ? srcServiceCenter.getCenterAbbr() : senderCountryCode.getCountryCodeAbbrev());
		sticker.setRoutingDestCountryAbbr(receiverCountryCode.getCountryCodeAbbrev());
		sticker.setRoutingDestCenterAbbr(receiverCountryCode.getCountryCodeAbbrev());
		sticker.setRouteNumber(intlRoute != null ? intlRoute.getDeliveryTour() : receiverCountryCode.getNumericCountryCode());
	}//fillAbbroadRoutingLabelDataSK
	
	/**
	 * Creates a standalone label/value pair for the report setters.
	 */
	private ReportLabelValuePair getLabelValuePair(String label, String value) {
		final ReportLabelValuePair pair = ReportLabelValuePair.Factory.newInstance();
		
		pair.setLabel(label);
		pair.setValue(value);

		return pair;
	}//getLabelValuePair
	
	/**
	 * Only STANDARD under SPS_SLOVAKIA is customized. Receivers in SLOVAKIA keep the normal short
	 * code, and all others get "Export " plus the destination abbreviation, such as "Export CZ".
	 */
	private final String	getCustomizedShortServiceCode(final Shipment shipment, final EServiceCode serviceCode) {
		if(EServiceCode.STANDARD.equals(serviceCode) && WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			final ECountryCode	destCountry = ECountryCode.getValueOfSafely(shipment.getReceiver().getCountryCode());
			
			if(ECountryCode.SLOVAKIA == destCountry) {
				return serviceCode.getShortServiceCode();
			} else {
				return String.format("Export %s", destCountry.getCountryCodeAbbrev());
			}
		}

		return serviceCode.getShortServiceCode();
	}//getCustomizedShortServiceCode

	/**
	 * Chooses the printed service name for each workspace configuration. SPS_SLOVAKIA labels
	 * foreign STANDARD shipments as export and appends the VIAMO name or the credit-card label to
	 * cash on delivery. EXPRESS_ONE_BOSNIA appends the document format to EXPRESS_DOCUMENT_BA.
	 * CITY_EXPRESS_SERBIA shows the COD_RETURN_CASH_CRC option label in place of the COD label.
	 */
	private final String	getCustomizedServiceLabel(final Shipment shipment, final EServiceCode serviceCode, final boolean compact) {
		if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			if(EServiceCode.STANDARD.equals(serviceCode)) {
				final ECountryCode	destCountry = ECountryCode.getValueOfSafely(shipment.getReceiver().getCountryCode());
				
				if(ECountryCode.SLOVAKIA == destCountry) {
					return serviceCode.getLabel();
				} else {
					return String.format("Export %s", destCountry.getCountryCodeAbbrev());
				}
			} else if(EServiceCode.CASH_ON_DELIVERY.equals(serviceCode) && 
					shipment.getCashOnDeliveryPaymentOption() == ECashOnDeliveryPaymentOption.VIAMO.getNumericValue()) {
				return serviceCode.getLabel() + " " + ECashOnDeliveryPaymentOption.VIAMO.name();
			} else if(EServiceCode.CASH_ON_DELIVERY.equals(serviceCode) && 
					shipment.getCashOnDeliveryPaymentOption() == ECashOnDeliveryPaymentOption.CREDIT_CARD.getNumericValue()) {
				return serviceCode.getLabel() + " " + ECashOnDeliveryPaymentOption.CREDIT_CARD.getLabelText();
			} else {
				return serviceCode.getLabel();
			}
		} else if(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
			if(EServiceCode.EXPRESS_DOCUMENT_BA.equals(serviceCode)) {
				return serviceCode.getLabel() + " " + shipment.getExpressDocumentBAFormat();
			} else {
				return serviceCode.getLabel();
			}
		} else if(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
			if(EServiceCode.CASH_ON_DELIVERY.equals(serviceCode)) {
				final ECashOnDeliveryPaymentOption	option = ECashOnDeliveryPaymentOption.getValueByNumericCode(shipment.getCashOnDeliveryPaymentOption());
				
				if(option == ECashOnDeliveryPaymentOption.COD_RETURN_CASH_CRC) {
					return option.getLabelText();
				} else {
					return serviceCode.getLabel();
				}
			} else {
				return serviceCode.getLabel();
			}
		}
		
		return serviceCode.getLabel();
	}//getCustomizedServiceLabel
	
	
	/**
	 * Builds a comma-separated list of short service codes. The multicolli code comes first when
	 * the relevant colli count (retoure or forward) is above one. Codes inserted later at the
	 * front, STANDARD under SPS_SLOVAKIA and EXPRESS_DOCUMENT_BA under EXPRESS_ONE_BOSNIA, go
	 * before it. Each entry ends in ", ", and the last one is trimmed at the end.
	 */
	private final String getFormattedServicesText(final Shipment shipment, final boolean compact, final boolean isRetoureParcel) {
		final StringBuffer	buffer = new StringBuffer();

		if(isRetoureParcel) {
			if(shipment.getNumberOfCollisRetoure() > 1) {
				buffer.append(EServiceCode.MULTICOLLI.getShortServiceCode()).append(", ");
			}			
		} else {
			if(shipment.getNumberOfCollis() > 1) {
				buffer.append(EServiceCode.MULTICOLLI.getShortServiceCode()).append(", ");
			}
		}
		
		final ShipmentService[]	services = isRetoureParcel ? shipment.getShipmentRetoureServicesArray() : shipment.getShipmentServicesArray();
		for(ShipmentService service : services) {
			final EServiceCode serviceCode = EServiceCode.getValueOfSafely(service.getServiceCode());
			
			// Services whose code is not shortcut-printable are left out entirely. A MULTICOLLI
			// service entry adds nothing, because the colli count above already decides.
			if(serviceCode.isShortcutPrintable()) {
				if(EServiceCode.STANDARD.equals(serviceCode) && WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					final String shortServiceCode = getCustomizedShortServiceCode(shipment, serviceCode);
					
					if(shortServiceCode.length() > 0) {
						StringBuffer sb = new StringBuffer();
						sb.append(shortServiceCode).append(", ");						
						// Inserted at position 0, so with three collis the text starts with the
						// standard or export code, followed by the multicolli code.
						buffer.insert(0, sb.toString());
					}
				} else if(EServiceCode.MULTICOLLI.equals(serviceCode)) {
					//
					//	multicolli formatted on first place
					//
				} else if(EServiceCode.CASH_ON_DELIVERY.equals(serviceCode)) {
					if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
						// SPS_SLOVAKIA marks the payment option by appending "V" for VIAMO or "K"
						// for credit card directly to the COD code.
						if(shipment.getCashOnDeliveryPaymentOption() == ECashOnDeliveryPaymentOption.VIAMO.getNumericValue()) {
							buffer.append(serviceCode.getShortServiceCode()).append("V");
						} else if(shipment.getCashOnDeliveryPaymentOption() == ECashOnDeliveryPaymentOption.CREDIT_CARD.getNumericValue()) {
							buffer.append(serviceCode.getShortServiceCode()).append("K");
						} else {
							buffer.append(serviceCode.getShortServiceCode());	
						}
					} else if(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
						buffer.append(serviceCode.getShortServiceCode());
						buffer.append(' ');
						
						final double valuePerParcel = shipment.getCashOnDeliveryValue();
						
						// EXPRESS_ONE_BOSNIA adds the amount with two decimals and the currency
						// label of BOSNIA; 25.5 prints as 25.50 followed by the label, with the
						// decimal separator taken from the default locale.
						buffer.append(String.format("%.2f%s", Double.valueOf(valuePerParcel), ECountryCode.BOSNIA.getCurrency().getLabel()));
					} else {
						buffer.append(serviceCode.getShortServiceCode());
					}
					
					buffer.append(", ");
				} else if(EServiceCode.EXTRA_INSURANCE.equals(serviceCode)) {
					if(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
						buffer.append(serviceCode.getShortServiceCode());
						buffer.append(' ');
						
						final double valuePerParcel = shipment.getInsuranceValue();
						
						buffer.append(String.format("%.2f%s", Double.valueOf(valuePerParcel), ECountryCode.BOSNIA.getCurrency().getLabel()));
					} else {
						buffer.append(serviceCode.getShortServiceCode());
					}
					
					buffer.append(", ");
				} else if(EServiceCode.EXPRESS_DOCUMENT_BA.equals(serviceCode)) {
					if(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
						final String code = serviceCode.getShortServiceCode() + shipment.getExpressDocumentBAFormat();
						
						// Inserted at the front with a trailing space instead of a comma, so it
						// comes before everything else, multicolli included.
						buffer.insert(0, code + " ");
					} else {
						buffer.append(serviceCode.getShortServiceCode());
						buffer.append(", ");
					}					
				} else {
					// Any other printable service adds its trimmed short code, and blank codes are
					// skipped.
					final String shortServiceCode = serviceCode.getShortServiceCode().trim();
					
					if(shortServiceCode.length() > 0) {
						buffer.append(shortServiceCode).append(", ");						
					}
				}
			}
		}
		
		final EUserProfileType	profileType = EUserProfileType.getValueOfSafely(SessionDataProvider.getInstance().getDataProvider().getUserProfile().getUserGroupName());

		// Cash clients under SPS_SLOVAKIA get the CASH_PREPAID code appended; the profile type
		// here comes from the session's data provider.
		if(EUserProfileType.CASH_CLIENT == profileType && WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			buffer.append(EServiceCode.CASH_PREPAID.getShortServiceCode()).append(", ");
		}
	
		//
		//	wine box sticker label
		//
		final EWineBox wineBoxType = EWineBox.getSizeByCommonDimUnitcode(shipment.getWineBoxType());
		
		// A wine box type other than NORMAL adds its sticker label as the last entry.
		if(!wineBoxType.equals(EWineBox.NORMAL)) {
			buffer.append(wineBoxType.getStickerLabel()).append(", ");
		}
		//
		//	trim trailing ", " and return
		//
		if(buffer.length() > 2) {
			buffer.setLength(buffer.length() - 2);
		}
		
		return buffer.toString();
	}//getFormattedServicesText
	
	/**
	 * Non-printable characters are stripped. SPS_SLOVAKIA keeps the address as it is, and other
	 * configurations pass it through StringUtils.toLowerCaseWords.
	 */
	private String	getFormattedAddress(final Customer customer) {
    	String address = StringUtils.removeNonPrintableChars(customer.getAddress());

    	if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
    		return address;
    	} else {
    		return StringUtils.toLowerCaseWords(address, true);
    	}
	}//getFormattedAddress
	
	//
	//		EOBD DATA
	//
	public void	setEobdHandlerDescriptor(final EOBDHandlerDescriptor eobdHandlerDescriptor) {
		// To affect the pallet totals this must be called before the first document is built,
		// since prepareTemplate caches them.
		m_eobdHandlerDescriptor = eobdHandlerDescriptor;
	}
	
	public EOBDHandlerDescriptor	getEobdHandlerDescriptor() {
		return m_eobdHandlerDescriptor; 
	}
}
