/*
 * Runs the end-of-batch step over every shipment held in the session DataProvider, not over the
 * viewer selection. viewerPreProcessAction counts the labels still to print and asks the user to
 * confirm, or, under the palette-based policy, collects palette counts in a wizard and stores them
 * in m_eobdHandlerDescriptor. executeCommand sorts the shipments into groups and then works
 * through them in order: it creates parcels for sealed non-master shipments, mails labels and a
 * report to pickup shippers, prints stickers with the stored descriptor, and finally sends
 * notification mails to recipients. A failure in any of the first three stages stops the chain and
 * is returned, while notification failures are only logged. viewerPostProcessAction clears the
 * selection of the standalone shipments list afterwards.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;
import e10.Customer;
import e10.MailSettings;
import e10.Packet;
import e10.Shipment;
import e10.ShippingMandatLabel;
import e10.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import r10.RegistrationInfo;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.ParcelManager;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.print.PrintJobManager;
import rs.cynelin.expedit.common.gui.print.StickerTemplateDescriptor;
import rs.cynelin.expedit.common.gui.print.fop.FOConfiguration;
import rs.cynelin.expedit.common.gui.types.EOBDHandlerDescriptor;
import rs.cynelin.expedit.common.gui.types.EPrintableType;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.utils.ShipmentGUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentsListViewStandalone;
import rs.cynelin.expedit.common.gui.wizards.eobdWithPalettes.EobdWithPalettesWizard;
import rs.cynelin.expedit.common.gui.wizards.eobdWithPalettes.EobdWithPalettesWizardDialog;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryCurrency;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECurrencyCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EPaletteType;
import rs.cynelin.expedit.datamodel.types.EPalettesPolicy;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.mail.MailUtils;

/**
 * The records passed in by the base class are never read; every stage works from the session's
 * full shipment list.
 */
public class EOBDHandler extends AbstractSelectionListRecordsHandler implements IHandler {
    /**
     * The simple class name, returned by getID.
     */
    public final static String ID = EOBDHandler.class.getSimpleName();

    /**
     * Palette counts chosen in the wizard, shared from viewerPreProcessAction to executeCommand;
     * null means executeCommand creates a default descriptor with no palette counts.
     */
    private EOBDHandlerDescriptor m_eobdHandlerDescriptor = null;

    public EOBDHandler() {
        // Skips the base class selection check, because the handler processes all session
        // shipments whether or not any row is selected.
        this.setIgnoreSelectionCheckOverride(true);
    }

    /**
     * Returns the first failing response among parcel creation and pickup mailing, otherwise the
     * print job's response. The dbHandler and records arguments are not used.
     */
    @SuppressWarnings("unused")
    @Override
    protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> records) {
        UserProfile profile = DataProvider.getInstance().getUserProfile();
        // Refreshes the profile's network flag and peer count before any work starts. If the peer
        // count query fails, the error is only logged and processing continues with the previous
        // count.
        if (AppConfiguration.getInstance().isNetworkMode()) {
            profile.setNetworkMode(true);
            try {
                int peersCount = DBDirect.getInstance().getPeersCount(profile);
                profile.setNetworkUsersCount(peersCount);
            } catch (Exception e) {
                AppUtils.getLogger().logError(e.getMessage(), true);
            }
        } else {
            profile.setNetworkMode(false);
        }

        // Each shipment lands in at most one of the print, pickup and sealing lists, while the
        // notification list is filled independently of them.
        List<Shipment> shipmentsToPrintStickers = new ArrayList<Shipment>();
        List<Shipment> shipmentsForPickup = new ArrayList<Shipment>();
        List<Shipment> shipmentsForPickupToCreateParcels = new ArrayList<Shipment>();
        List<Shipment> shipmentsForEmailNotificationRecipient = new ArrayList<Shipment>();
        List<Shipment> shipmentsForSealingNonMasters = new ArrayList<Shipment>();
        // Takes a snapshot array so that later parcel creation cannot change the collection while
        // it is being iterated.
        Shipment[] shipments = SessionDataProvider.getInstance().getDataProvider().getShipments().toArray(new Shipment[0]);
        for (Shipment shipment : shipments) {
            // Slanje obaveštenja primaocu pošiljke
            if (ServicesManager.isServiceSelected(shipment, EServiceCode.NOTIFICATION_RECEIVER_EMAIL)) {
                shipmentsForEmailNotificationRecipient.add(shipment);
            }

            // Uvek se vrši štampanje etiketa
            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
                if (!shipment.getPrinted()) shipmentsToPrintStickers.add(shipment);
            } else if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
                shipmentsForPickup.add(shipment);
                Packet[] packets = shipment.getPacketsArray();
                // A pickup shipment with no packets needs its parcels created before labels can be
                // generated for the shipper mail.
                if (packets == null || packets.length == 0) shipmentsForPickupToCreateParcels.add(shipment);
            } else if (profile.getCanPerformSeal()) {
                DataProvider.getInstance().getDBHandlerShipment().prepareSealedShipmentsForPrinting();
                if (!shipment.getPrinted() && ShipmentGUIUtils.isShipmentPrintable(shipment)) shipmentsToPrintStickers.add(shipment);
                // An unprinted sealed shipment that is not the seal master gets its parcels
                // created in the next step. The same shipment may also appear in the print list.
                if (!shipment.getPrinted() && shipment.getSealed() && !shipment.getSealMaster()) shipmentsForSealingNonMasters.add(shipment);
            } else if (!shipment.getPrinted()) shipmentsToPrintStickers.add(shipment);
        }

        // Runs before any mailing or printing, so a failure here returns without sending or
        // printing anything.
        DBResponse dbResponse = (new ParcelManager()).createParcels(shipmentsForSealingNonMasters);
        if (!dbResponse.isOK()) return dbResponse;

        // Poziv na preuzimanje (slanje etiketa i izveštaja pošiljaocu mailom)
        DBResponse pickupMailingResponse = doRemoteLabelPickupMailing(shipmentsForPickup, shipmentsForPickupToCreateParcels);
        if (pickupMailingResponse.isOK()) {
            // Reuses the descriptor left by viewerPreProcessAction when it is set; otherwise a
            // default descriptor without palette counts is used.
            if (m_eobdHandlerDescriptor == null) m_eobdHandlerDescriptor = new EOBDHandlerDescriptor(true);
            DBResponse printJobResponse = PrintUtils.wrapPrintJob(shipmentsToPrintStickers, m_eobdHandlerDescriptor);
            if (printJobResponse.isOK()) {
                // Slanje MAIL obaveštenja primaocu pošiljke
                DBResponse notificationMailingResponse = doEmailNotificationRecipient(shipmentsForEmailNotificationRecipient);
                // A failed notification is logged but does not change the returned print response,
                // since the labels were already printed.
                if (!notificationMailingResponse.isOK()) AppUtils.getLogger().logError(notificationMailingResponse.getMessage(), true);
            }

            // The print response is returned even when notification mailing failed.
            return printJobResponse;
        }
        return pickupMailingResponse;
    }

    /**
     * Sends each distinct pickup shipper one mail with a labels PDF and a report PDF covering all
     * of that shipper's pickup shipments. It returns OK without doing anything in debug mode or
     * when the licence does not enable remote pickup mailing.
     */
    private DBResponse doRemoteLabelPickupMailing(List<Shipment> shipmentsForPickup, List<Shipment> shipmentsForPickupToCreateParcels) {
        if (AppConfiguration.getInstance().isDebugMode()) return DBResponse.OK();

        if (DataProvider.getInstance().getUserLicence().getUseRemotePickupLabelsMailing()) {
            // Parcels are created first so the generated labels have packets to print. On failure,
            // nothing is mailed.
            DBResponse dbResponse = (new ParcelManager()).createParcels(shipmentsForPickupToCreateParcels);
            if (!dbResponse.isOK()) return dbResponse;

            final Map<String, RegistrationInfo> remoteShippersMap = new HashMap<String, RegistrationInfo>();
            final Map<String, List<Shipment>> recipientsShipmentsMap = new HashMap<String, List<Shipment>>();
            for (Shipment s : shipmentsForPickup) {
                Customer shipper = s.getShipper();
                String email = shipper.getEmail();
                // A shipper without an email address is skipped, so its shipments are never
                // mailed.
                if (email == null || email.length() == 0) continue;
                List<String> keyList = new ArrayList<String>();
                keyList.add(email);
                keyList.add(shipper.getName());
                keyList.add(shipper.getPhoneNr());
                keyList.add(shipper.getGsmTel());
                keyList.add(shipper.getPostalCode());
                // The grouping key joins email, name, phone, GSM and postal code with "###". Two
                // shipments from a shipper with identical details share one mail, while the same
                // address with a different phone number gets two separate mails.
                String key = StringUtils.join(keyList, "###", false, false);
                if (!remoteShippersMap.containsKey(key)) {
                    // The RegistrationInfo is built once per key from the first shipment's
                    // shipper, so it serves as the letterhead for every shipment in that group.
                    ECountryCode countryCodeUser = ECountryCode.getValueOfSafely(shipper.getCountryCode());
                    RegistrationInfo shipperInfo = RegistrationInfo.Factory.newInstance();
                    shipperInfo.setAccountType("");
                    shipperInfo.setName(shipper.getName());
                    shipperInfo.setContactPerson(shipper.getContactPerson());
                    shipperInfo.setAddress(shipper.getAddress());
                    shipperInfo.setCity(shipper.getCity());
                    shipperInfo.setPostalCode(shipper.getPostalCode());
                    shipperInfo.setCountryCode(countryCodeUser.getCountryCodeAbbrev());
                    shipperInfo.setCountryName(countryCodeUser.getCountryName());
                    shipperInfo.setEmail(shipper.getEmail());
                    shipperInfo.setPhone(StringUtils.join(new String[]{shipper.getPhoneNr(), shipper.getGsmTel()}, ", ", true, true));
                    shipperInfo.setHttpAddress("");
                    int cargoNetID = shipper.getCargoNetID();
                    // A cargo net ID of 1234 becomes "0001234". A negative ID leaves the field
                    // empty.
                    shipperInfo.setCargoNetID(cargoNetID > -1 ? String.format("%07d", cargoNetID) : "");
                    shipperInfo.setShortDescription("");
                    shipperInfo.setLogoPathLabel("");
                    shipperInfo.setLogoPathReport("");
                    remoteShippersMap.put(key, shipperInfo);
                }

                // Collects the shipments for the same key in encounter order; this list is what
                // the two PDFs are rendered from.
                if (recipientsShipmentsMap.containsKey(key))
                    recipientsShipmentsMap.get(key).add(s);
                else {
                    List<Shipment> list = new ArrayList<Shipment>();
                    list.add(s);
                    recipientsShipmentsMap.put(key, list);
                }
            }

            UserProfile profile = DataProvider.getInstance().getUserProfile();
            // The attachment names, subject and body are built once and are identical for every
            // shipper mailed in this run.
            String labelsFile = String.format("%s.pdf", Messages.EOBDHandler_LabelsFileName);
            String reportFile = String.format("%s.pdf", Messages.EOBDHandler_ReportFileName);
            ShippingMandatLabel shippingMandat = DataProvider.getInstance().getCurrentUserShippingMandat();
            // Falls back to the application title when the current user has no shipping mandat.
            String clientName = shippingMandat == null ? AppUtils.APPLICATION_TITLE : shippingMandat.getLblTitle();
            String mailSubject = String.format(Messages.EOBDHandler_RemotePickupMailSubject, clientName);
            String mailContent = String.format(Messages.EOBDHandler_RemotePickupMailContent, profile.getName(), profile.getAddress(), profile.getPostalCode(), profile.getCity(), profile.getPhoneNr(), profile.getEmail(), clientName);
            // A non-cancellable progress dialog with an indeterminate task stays open for the
            // whole mailing loop and is always closed in the finally block.
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
            dialog.setCancelable(false);
            dialog.open();
            final IProgressMonitor monitor = dialog.getProgressMonitor();
            monitor.beginTask(Messages.EOBDHandler_11, IProgressMonitor.UNKNOWN);

            try {
                // Each shipper gets two fresh temporary PDFs, marked for deletion when the JVM
                // exits.
                for (String key : remoteShippersMap.keySet()) {
                    // The TreeMap keeps the attachments ordered by file name.
                    Map<String, File> attachmentsMap = new TreeMap<String, File>();
                    attachmentsMap.put(labelsFile, File.createTempFile("expML", ".pdf"));
                    attachmentsMap.put(reportFile, File.createTempFile("expMR", ".pdf"));
                    attachmentsMap.get(labelsFile).deleteOnExit();
                    attachmentsMap.get(reportFile).deleteOnExit();

                    // The same configuration, with delivery-list center and date turned off, is
                    // used for both PDFs.
                    FOConfiguration foConfiguration = new FOConfiguration();
                    foConfiguration.setPrintDeliveryListCenter(false);
                    foConfiguration.setPrintDeliveryListDate(false);
                    // template
                    String stickersTemplateName = StickerTemplateDescriptor.getInstance().getTemplateName(EPrintStickersFormat.A4);

                    // etikete
                    boolean created1 = PrintJobManager.createPDF(remoteShippersMap.get(key), recipientsShipmentsMap.get(key), String.format(EPrintableType.STICKER.getXslTemplatePath(), stickersTemplateName), attachmentsMap.get(labelsFile), foConfiguration);
                    // The distinct codes tell the labels PDF and the report PDF apart. Returning
                    // here still runs the finally block, and any shippers handled before this one
                    // have already been mailed.
                    if (!created1) return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.EOBDHandler_21, "EOBDR001"));

                    // izveštaj
                    boolean created2 = PrintJobManager.createPDF(remoteShippersMap.get(key), recipientsShipmentsMap.get(key), String.format(EPrintableType.REPORT.getXslTemplatePath(), stickersTemplateName), attachmentsMap.get(reportFile), foConfiguration);
                    if (!created2) return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.EOBDHandler_21, "EOBDR002"));

                    // The recipient address is recovered as the first "###" segment of the
                    // grouping key.
                    String email = StringUtils.split(key, "###", false, false)[0];
                    String[] recipients = new String[]{email};
                    // actual pickup mailing...
                    MailUtils.sendMailWithFileAttachments(profile.getWorkspaceConfigurationProfile().getMailSettings(), recipients, mailSubject, mailContent, attachmentsMap);
                }
            } catch (Exception e) {
                // Any exception, such as a temp file or mail failure, stops the loop, so the
                // remaining shippers get no mail. The cause is logged and a generic error is
                // returned.
                AppUtils.getLogger().logError(e.getMessage());
                return new DBResponse(DBResponse.EDBResponseType.ERROR, Messages.EOBDHandler_12);
            } finally {
                monitor.done();
                dialog.close();
            }
        }

        // Also reached when the licence flag is off or there are no pickup shipments.
        return DBResponse.OK();
    }

    /**
     * @param shipmentsForEmailNotificationRecipient
     *         : List<Shipment>
     *         <p/>
     *         EMail notifikacija za primaoca pošiljke
     */
    private DBResponse doEmailNotificationRecipient(List<Shipment> shipmentsForEmailNotificationRecipient) {
        // Notifications are only sent for the one customer configuration tested here. Every path
        // returns OK, so the caller never logs an error from this method.
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
            DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
            UserProfile userProfile = dataProvider.getUserProfile();

            // Mail se šalje samo ako je dozvoljeno u korisničkom profilu
            boolean emailSendEnabled = userProfile.getEmailSendEnabled();
            // Returning OK instead of an error keeps a disabled setting from being logged as a
            // failure.
            if (!emailSendEnabled) return DBResponse.OK();

            // Mail notifikacija se šalje samo ako je korektno podešena
            MailSettings mailSettings = userProfile.getWorkspaceConfigurationProfile().getMailSettings();
            String smtpAddress = mailSettings.getSmtpAddress();
            String smtpHost = mailSettings.getSmtpHost();
            // Mail is skipped when the SMTP host or sender address is blank, or when the sender is
            // the fixed demo address, which is compared ignoring case.
            if (smtpHost == null || smtpHost.trim().length() == 0 || smtpAddress == null || smtpAddress.trim().length() == 0 || smtpAddress.equalsIgnoreCase("demo-sender@mail.example")) {
                return DBResponse.OK();
            }

            ShippingMandatLabel shippingMandat = dataProvider.getCurrentUserShippingMandat();
            if (shippingMandat == null) return DBResponse.OK();
            // A missing mandat or a mandat code of 2 also skips all notifications.
            if (shippingMandat.getMandatCode() == 2) return DBResponse.OK();
            // The mandat's label title becomes the text of the courier contact link placed in
            // every mail.
            String shippingCompanyContactFormatted = String.format("<a href=\"https://www.courier.example/branches/\">%s</a>", shippingMandat.getLblTitle());

            // The untrimmed receiver address is the grouping key, so the same address written with
            // extra spaces forms a separate group. Trimming is used only for the emptiness test.
            final Map<String, List<Shipment>> recipientsShipmentsMap = new HashMap<String, List<Shipment>>();
            for (Shipment s : shipmentsForEmailNotificationRecipient) {
                String email = s.getReceiver().getEmail();
                if (email == null || email.trim().length() == 0) continue;

                if (recipientsShipmentsMap.containsKey(email))
                    recipientsShipmentsMap.get(email).add(s);
                else {
                    List<Shipment> list = new ArrayList<Shipment>();
                    list.add(s);
                    recipientsShipmentsMap.put(email, list);
                }
            }

            // Each shipment gets its own mail; grouping only orders the sending by recipient.
            for (final String email : recipientsShipmentsMap.keySet()) {
                for (final Shipment s : recipientsShipmentsMap.get(email)) {

                    // The try block is per shipment, so one failing mail is logged and the loop
                    // moves on to the next shipment.
                    try {
                        Customer shipper = s.getShipper();
                        Customer receiver = s.getReceiver();

                        String senderNameFormatted = shipper.getName();
                        String mailSubject = String.format(Messages.EOBDHandler_NotificationRecipientMailSubject, senderNameFormatted);
                        String receiverDetailsFormatted = String.format("%s, %s, %s %s", receiver.getName(), receiver.getAddress(), receiver.getPostalCode(), receiver.getCity());

                        final List<String> trackingURL = new ArrayList<String>();
                        String senderPhoneFormatted, referenceNumberFormatted, trackingNumberFormatted, codFormatted, numberOfParcelsFormatted;

                        // Prefers the phone number, then the GSM number, then "-".
                        if (shipper.getPhoneNr() != null && shipper.getPhoneNr().trim().length() > 0)
                            senderPhoneFormatted = shipper.getPhoneNr();
                        else if (shipper.getGsmTel() != null && shipper.getGsmTel().trim().length() > 0)
                            senderPhoneFormatted = shipper.getGsmTel();
                        else
                            senderPhoneFormatted = "-";

                        if (s.getReference1() != null && s.getReference1().trim().length() > 0)
                            referenceNumberFormatted = s.getReference1();
                        else
                            referenceNumberFormatted = "-";

                        // Only the first packet's tracking code is used. Its first three and next
                        // three characters plus the base code form the three tracking link parts.
                        // A complete code shorter than six characters throws here, and the catch
                        // block skips that shipment's mail.
                        if (s.getPacketsArray() != null && s.getPacketsArray().length > 0) {
                            Packet packet = s.getPacketsArray(0);
                            if (packet != null && packet.getTrackingCodeComplete() != null && packet.getTrackingCodeComplete().trim().length() > 0) {
                                trackingNumberFormatted = packet.getTrackingCodeComplete();
                                trackingURL.add(trackingNumberFormatted.substring(0, 3));
                                trackingURL.add(trackingNumberFormatted.substring(3, 6));
                                trackingURL.add(packet.getTrackingCodeBase());
                            } else
                                trackingNumberFormatted = "-";
                        } else
                            trackingNumberFormatted = "-";

                        // The currency follows the shipment's setting: the receiver country's
                        // currency, euro, or the default formatting otherwise. A value of zero or
                        // less prints "-".
                        if (s.getCashOnDeliveryValue() > 0) {
                            if (s.getCashOnDeliveryCurrency() == ECashOnDeliveryCurrency.DESTINATION_COUNTRY.getNumericValue()) {
                                ECountryCode countryCode = ECountryCode.getValueOfSafely(s.getReceiver().getCountryCode());
                                codFormatted = GUIUtils.formatAsCurrency(s.getCashOnDeliveryValue(), countryCode.getCurrency());
                            } else if (s.getCashOnDeliveryCurrency() == ECashOnDeliveryCurrency.EUR.getNumericValue())
                                codFormatted = GUIUtils.formatAsCurrency(s.getCashOnDeliveryValue(), ECurrencyCode.EUR);
                            else
                                codFormatted = GUIUtils.formatAsCurrency(s.getCashOnDeliveryValue(), true);
                        } else
                            codFormatted = "-";

                        // Zero collis prints "-" rather than "0".
                        if (s.getNumberOfCollis() > 0)
                            numberOfParcelsFormatted = Integer.toString(s.getNumberOfCollis());
                        else
                            numberOfParcelsFormatted = "-";

                        String ttLink = "#";
                        // The link is built only when all three tracking parts exist; otherwise it
                        // stays "#". The billing center is padded to 3 digits and the cargo net ID
                        // to 6, so 7 becomes "007" and 42 becomes "000042".
                        if (trackingURL.size() == 3) {
                            ttLink = String.format("http://tracking.courier.example/result.php?cmd=SDG_SEARCH&sprache=SK&sdg_landnr=%s&sdg_mandnr=%s&sdg_lfdnr=%s&km_mandnr=%03d&kundenr=%06d", trackingURL.get(0), trackingURL.get(1), trackingURL.get(2), userProfile.getBillingCenter(), userProfile.getCargoNetID());
                        }
                        // The nine arguments are positional and must match the order of the
                        // placeholders in the message template.
                        String mailContentHTML = String.format(Messages._EMAIL_NOTIFICATION_RECIPIENT, senderNameFormatted, senderPhoneFormatted, trackingNumberFormatted, referenceNumberFormatted, receiverDetailsFormatted, codFormatted, numberOfParcelsFormatted, shippingCompanyContactFormatted, ttLink);

                        MailUtils.sendMailAsHTML(mailSettings, new String[]{email}, mailSubject, mailContentHTML);
                    } catch (Exception e) {
                        AppUtils.getLogger().logError(e.getMessage(), true);
                    }
                }
            }
        }

        return DBResponse.OK();
    }

    /**
     * Returning false cancels the command. It refuses an empty shipment list, otherwise it shows
     * either a confirmation dialog or the palette wizard, depending on the profile's palette
     * policy.
     */
    @Override
    protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> selection) {
        DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
        Shipment[] shipments = dataProvider.getShipments().toArray(new Shipment[0]);
        boolean vehicleSelection = dataProvider.getUserProfile().getFeatureVehicleSelection();
        int totalNumberOfLabelsToPrint = 0;

        // With no shipments there is nothing to process, so the user is warned and the command
        // stops.
        if (shipments == null || shipments.length == 0) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.EOBDHandler_6);
            return false;
        }

        // Prepares sealed shipments before the printable check, in the same order executeCommand
        // uses, so the count matches what will be printed.
        dataProvider.getDBHandlerShipment().prepareSealedShipmentsForPrinting();

        for (Shipment shipment : shipments) {
            if (ShipmentGUIUtils.isShipmentPrintable(shipment)) {
                // Counts collis, not shipments. Printable unprinted shipments with 2 and 1 collis,
                // plus a printed one with 4, give 3.
                if (!shipment.getPrinted()) totalNumberOfLabelsToPrint += shipment.getNumberOfCollis();
            }
        }

        String message;
        // With vehicle selection the message is a fixed total across all vehicles; otherwise a
        // page-count text is formatted. The message is shown only in the confirmation branch.
        if (vehicleSelection)
            message = new StringBuilder("Broj prevoznica ukupno za sva vozila: ").append(totalNumberOfLabelsToPrint).toString();
        else
            message = GUIUtils.getFormattedPrintPagesNumberInfo(totalNumberOfLabelsToPrint);

        EPalettesPolicy palettesPolicy = EPalettesPolicy.getPolicyForUserProfile(dataProvider.getUserProfile());
        // Under the palette-based policy the wizard replaces the confirmation dialog, and the
        // label count is not shown.
        if (palettesPolicy == EPalettesPolicy.EOBD_BASED) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            EobdWithPalettesWizard wizard = new EobdWithPalettesWizard();

            wizard.init(workbench, null);
            WizardDialog dialog = new EobdWithPalettesWizardDialog(workbench.getDisplay().getActiveShell(), wizard);
            dialog.create();

            // Cancelling the wizard returns false and leaves any previously stored descriptor
            // unchanged.
            boolean confirmed = dialog.open() == Window.OK;

            if (confirmed) {
                Map<EPaletteType, Integer> selectionMap = wizard.getPalettesSelectionMap();

                if (selectionMap != null) {
                    // A palette type missing from the map counts as zero. For example, only EURO=2
                    // yields counts of 2, 0 and 0.
                    int totalPalettesEuro = (selectionMap.get(EPaletteType.EURO) != null) ? selectionMap.get(EPaletteType.EURO) : 0;
                    int totalPalettesCommon = (selectionMap.get(EPaletteType.COMMON) != null) ? selectionMap.get(EPaletteType.COMMON) : 0;
                    int totalPalettesThermo = (selectionMap.get(EPaletteType.THERMO) != null) ? selectionMap.get(EPaletteType.THERMO) : 0;

                    m_eobdHandlerDescriptor = new EOBDHandlerDescriptor(true, totalPalettesEuro, totalPalettesCommon, totalPalettesThermo);
                } else {
                    // A confirmed wizard with no selection map clears the descriptor, so
                    // executeCommand falls back to the default one.
                    m_eobdHandlerDescriptor = null;
                }
            }

            return confirmed;
        } else {
            // Shows the fixed prompt followed by the label count message; the user's answer
            // decides whether the command runs.
            return MessageDialog.openConfirm(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, String.format("%s\n\n%s", Messages.EOBDHandler_7, message));
        }
    }

    @Override
    protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view) {
        // Only the standalone shipments list view is deselected and refocused; other views are
        // left as they are.
        if (view instanceof ShipmentsListViewStandalone) {
            ShipmentsListViewStandalone part = (ShipmentsListViewStandalone) view;
            part.deselectAll();
            part.setFocus();
        }
    }

	@Override
	protected String getID() {
		// Returns the simple class name held in ID.
		return ID;
	}

}
