/*
 * Prints end-of-day shipping documents (stickers, shipping reports, delivery lists and mini
 * reports) and runs the end-of-day closing, which builds a day report, stores an encrypted CIF in
 * the session and sends the report to the server. wrapPrintJob is the entry point: it may split
 * shipments into batches by vehicle, and it hands each batch to doInternalWrapPrintJob. That
 * method creates parcels, prints stickers through doPrintStickers, collects shipments, prints
 * reports and, when everything succeeds, calls doSendEobdReport and schedules a mail confirmation.
 * The print*Copy methods reprint documents for an already saved report using
 * getNonPickupShipmentsForReport. Shared state lives in the session's DataProvider and in the CIF
 * slot of SessionDataProvider, which each pass clears first.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;
import e10.Packet;
import e10.ServerMessage;
import e10.Shipment;
import e10.UserLicence;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.ParcelManager;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.jobs.SendEOBDmailConfirmationJob;
import rs.cynelin.expedit.common.gui.print.PrintJobManager;
import rs.cynelin.expedit.common.gui.print.PrintServiceWrapper;
import rs.cynelin.expedit.common.gui.types.EOBDHandlerDescriptor;
import rs.cynelin.expedit.common.gui.types.EPrintableType;
import rs.cynelin.expedit.common.gui.types.ShipmentBarcodeComparator;
import rs.cynelin.expedit.common.gui.types.ShipmentPrintSortComparator_BA;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.OS;
import rs.cynelin.expedit.common.utils.CifUtils;
import rs.cynelin.expedit.common.utils.OSUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMultiReportCriteria;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECIFFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EPalettesPolicy;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EShipmentImportMethod;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.cif.AbstractCIFManager;
import rs.cynelin.expedit.exchange.cif.CIFManagerDescriptor;
import rs.cynelin.expedit.exchange.cif.CIFManager_RS_V11;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import rs.cynelin.expedit.routing.web.routes.RoutingTableWebRoutes;

/**
 * Static-only helper; the private constructor below prevents instances.
 */
public class PrintUtils
{

    /**
     * Resolved once when the class loads and null if SWT throws, for example when no printer is
     * installed; getDefaultPrinterData returns this cached value on systems other than Windows.
     */
    private static final PrinterData DEFAULT_PRINTER_DATA = getDefaultPrinterDataSafely();

    /**
     * Looked up once at class load through the Java Print Service API; it is null when the system
     * has no default print service. lookupDefaultPrintService returns this cached value on systems
     * other than Windows.
     */
    private static final PrintService DEFAULT_PRINT_SERVICE = PrintServiceLookup.lookupDefaultPrintService();

    private PrintUtils()
    {
    }

    /**
     * On Windows the printer data is queried again on every call, so the current default is
     * returned; on other systems the value cached at class load is returned. Either path may
     * return null.
     */
    public static PrinterData getDefaultPrinterData()
    {
        if (OSUtils.getOS() == OS.WINDOWS)
        {
            return getDefaultPrinterDataSafely();
        }
        else
        {
            return DEFAULT_PRINTER_DATA;
        }
    }

    /**
     * Turns any exception from SWT's default-printer lookup into null, so callers must handle a
     * null result rather than a thrown error.
     */
    public static PrinterData getDefaultPrinterDataSafely()
    {
        try
        {
            return Printer.getDefaultPrinterData();
        }
        catch (Exception e)
        {
            // Ignore - no printer available on machine
            return null;
        }
    }

    /**
     * Collects the shipments of a saved day report for reprinting and drops those with the
     * pickup-order service selected, unless the workspace is configured for the one customer that
     * keeps every shipment. The result is a new list, which may be empty.
     */
    private static List<Shipment> getNonPickupShipmentsForReport(EndOfTheDayReport dayReport)
    {
        final List<Shipment> eobdShipments = new ArrayList<Shipment>();
        final List<Shipment> eobdShipmentsFiltered = new ArrayList<Shipment>();

        // The in-memory shipment array is used when it has entries; otherwise the report's
        // non-invalidated shipments are loaded from the database by the report UID.
        if (dayReport.getShipmentArray().length != 0)
        {
            for (final Shipment shipment : dayReport.getShipmentArray())
            {
                eobdShipments.add(shipment);
            }
        }
        else
        {
            final List<Shipment> shipmentsForQuery = SessionDataProvider.getInstance().getDataProvider().getDBHandlerShipment()
                    .getShipmentsForQuery("SELECT * FROM Shipment WHERE INVALIDATED=false AND EOBD_UID=" + dayReport.getUID());
            eobdShipments.addAll(shipmentsForQuery);
        }

        for (final Shipment shipment : eobdShipments)
        {
            // For this customer configuration every shipment passes, pickup orders included; the
            // check does not depend on the shipment, so the outcome is the same for the whole
            // list.
            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA))
            {
                eobdShipmentsFiltered.add(shipment);
                continue;
            }
            if (!ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER))
            {
                eobdShipmentsFiltered.add(shipment);
            }
        }

        return eobdShipmentsFiltered;
    }

    /**
     * Reprints one copy of the stickers, sorted by barcode, with the template date overridden by
     * the report's print timestamp so the copy shows when the report was printed. It returns false
     * only when no sticker print service is found; an empty list shows a warning and still returns
     * true.
     */
    public static boolean printStickersCopy(EndOfTheDayReport dayReport, IProgressMonitor monitor)
    {
        final List<Shipment> eobdShipments = getNonPickupShipmentsForReport(dayReport);
        if (eobdShipments.size() > 0)
        {
            Collections.sort(eobdShipments, new ShipmentBarcodeComparator());
            final PrintJobManager printReportManager = new PrintJobManager(eobdShipments, true);
            printReportManager.getFOTemplateProvider().overrideReportDate(dayReport.getPrintTimestamp());
            final PrintServiceWrapper printServiceWrapper = printReportManager.findPrintService(EPrintableType.STICKER, true);
            if (printServiceWrapper == null) return false;
            printReportManager.printStickers(monitor, printServiceWrapper, 1);
        }
        else
        {
            GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.PrintSelectedShipmentsHandler_2);
        }
        return true;
    }

    /**
     * Reprints one copy of the shipping report in barcode order and stamps it with the report's
     * print timestamp. It returns false only when no report print service is found; an empty list
     * gives a warning and true.
     */
    public static boolean printReportCopy(EndOfTheDayReport dayReport, IProgressMonitor monitor)
    {
        final List<Shipment> eobdShipments = getNonPickupShipmentsForReport(dayReport);
        if (eobdShipments.size() > 0)
        {
            Collections.sort(eobdShipments, new ShipmentBarcodeComparator());
            final PrintJobManager printReportManager = new PrintJobManager(eobdShipments, true);
            printReportManager.getFOTemplateProvider().overrideReportDate(dayReport.getPrintTimestamp());
            final PrintServiceWrapper printServiceWrapper = printReportManager.findPrintService(EPrintableType.REPORT, true);
            if (printServiceWrapper == null) return false;
           printReportManager.printReport(monitor, printServiceWrapper, 1);
        }
        else
        {
            GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.PrintSelectedShipmentsHandler_2);
        }
        return true;
    }

    /**
     * When delivery-list printing is disabled, this returns true at once, so callers treat it as
     * done. Unlike the sticker and report copies, the list is not re-sorted and keeps the order
     * from getNonPickupShipmentsForReport.
     */
    public static boolean printDeliveryListReportCopy(EndOfTheDayReport dayReport, IProgressMonitor monitor)
    {
        if (!AppConfiguration.getInstance().isDeliveryListPrintingEnabled()) return true; // nothing to print

        final List<Shipment> eobdShipments = getNonPickupShipmentsForReport(dayReport);
        if (eobdShipments.size() > 0)
        {
            final PrintJobManager printReportManager = new PrintJobManager(eobdShipments, true);
            printReportManager.getFOTemplateProvider().overrideReportDate(dayReport.getPrintTimestamp());
            final PrintServiceWrapper printServiceWrapper = printReportManager.findPrintService(EPrintableType.DELIVERY_LIST_REPORT, true);
            if (printServiceWrapper == null) return false;
            printReportManager.printDeliveryListReport(monitor, printServiceWrapper, 1);
        }
        else
        {
            GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.PrintSelectedShipmentsHandler_2);
        }
        return true;
    }

    /**
     * Reprints one mini-report copy with the report's print timestamp. The list is not re-sorted,
     * and the return rules match the other copy methods.
     */
    public static boolean printMiniReportCopy(EndOfTheDayReport dayReport, IProgressMonitor monitor)
    {
        final List<Shipment> eobdShipments = getNonPickupShipmentsForReport(dayReport);
        if (eobdShipments.size() > 0)
        {
            final PrintJobManager printReportManager = new PrintJobManager(eobdShipments, true);
            printReportManager.getFOTemplateProvider().overrideReportDate(dayReport.getPrintTimestamp());
            final PrintServiceWrapper printServiceWrapper = printReportManager.findPrintService(EPrintableType.MINI_REPORT, true);
            if (printServiceWrapper == null) return false;
            printReportManager.printMiniReport(monitor, printServiceWrapper, 1);
        }
        else
        {
            GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.PrintSelectedShipmentsHandler_2);
        }
        return true;
    }

    /**
     * Prints stickers for the given shipments and, if the descriptor asks for it, closes the day.
     * A null descriptor is replaced by new EOBDHandlerDescriptor(false). Without vehicle
     * selection, all shipments go in one call with vehicle -1. With it, shipments are grouped by
     * vehicle UID and processed in ascending order, and the first non-OK response stops the loop
     * and is returned.
     */
    public static DBResponse wrapPrintJob(List<Shipment> shipmentsToPrintStickers, EOBDHandlerDescriptor eobdHandlerDescriptor)
    {
        final EOBDHandlerDescriptor myEOBDdescriptor = (eobdHandlerDescriptor != null) ? eobdHandlerDescriptor : new EOBDHandlerDescriptor(false);
        final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
        final UserProfile userProfile = dataProvider.getUserProfile();
        if (userProfile.getFeatureVehicleSelection())
        {
            // The TreeMap keeps keys sorted, so batches run in ascending vehicle order and lastKey
            // marks the final batch. Pre-filling keys 1 to the maximum gives every configured
            // vehicle a batch, even an empty one.
            final TreeMap<Integer, List<Shipment>> multiShipmentToPrintStickersMap = new TreeMap<Integer, List<Shipment>>();

            for (int i = 1; i <= AppConfiguration.FEATURE_SHIPMENT_VEHICLE_MAX_VEHICLES; i++)
            {
                multiShipmentToPrintStickersMap.put(i, new ArrayList<Shipment>());
            }

            for (final Shipment sh : shipmentsToPrintStickers)
            {
                final int vehicleUID = sh.getVehicleUID();
                // A vehicle UID outside the pre-filled range, such as 0, gets a batch created on
                // demand; 0 then sorts before vehicle 1, and a UID above the maximum becomes the
                // last key.
                List<Shipment> list = multiShipmentToPrintStickersMap.get(vehicleUID);
                if (list == null)
                {
                    list = new ArrayList<Shipment>();
                    multiShipmentToPrintStickersMap.put(vehicleUID, list);
                }
                list.add(sh);
            }

            for (final Integer key : multiShipmentToPrintStickersMap.keySet())
            {
                final List<Shipment> list = multiShipmentToPrintStickersMap.get(key);
                // Only the highest key is last, and it is passed as quietInfo=false, so only the
                // final batch shows the send-result message. Example: a maximum of 3 gives keys 1,
                // 2 and 3; keys 1 and 2 run quietly and key 3 reports.
                final boolean isLast = (key.intValue() == multiShipmentToPrintStickersMap.lastKey().intValue());
                // When closing, every batch runs even if empty, because doInternalWrapPrintJob
                // still collects that vehicle's already printed shipments for its report. Without
                // closing, empty batches are skipped because they have nothing to print.
                if (myEOBDdescriptor.getPerformEOBD())
                {
                    final DBResponse dbResponse = doInternalWrapPrintJob(list, myEOBDdescriptor, key, isLast ? false : true);
                    if (!dbResponse.isOK())
                    {
                        return dbResponse;
                    }
                    if (!isLast)
                    {
                        try
                        {
                            // Waits 1200 ms before the next vehicle's batch; an interruption is
                            // only logged and the loop goes on.
                            Thread.sleep(1200);
                        }
                        catch (InterruptedException e)
                        {
                            AppUtils.getLogger().logError(e.getMessage(), true);
                        }
                    }
                }
                else if (list.size() > 0)
                {
                    final DBResponse dbResponse = doInternalWrapPrintJob(list, myEOBDdescriptor, key, isLast ? false : true);
                    if (!dbResponse.isOK())
                    {
                        return dbResponse;
                    }
                    if (!isLast)
                    {
                        try
                        {
                            Thread.sleep(1200);
                        }
                        catch (InterruptedException e)
                        {
                            AppUtils.getLogger().logError(e.getMessage(), true);
                        }
                    }
                }
            }
            return DBResponse.OK();
        }
        else
        {
            // Passing -1 keeps the vehicle filter off, since that filter needs a positive UID;
            // false lets the send result be shown to the user.
            return doInternalWrapPrintJob(shipmentsToPrintStickers, myEOBDdescriptor, -1, false);
        }
    }

    /**
     * Auto-merges shipments before a closing, but only for one customer configuration and only
     * when the workspace profile enables auto merge. The current shipments are pre-grouped by key,
     * and each group is copied and merged if fastCheckMergeable accepts it. A failed merge is
     * logged, and the remaining groups are still tried.
     */
    private static void doInternalMergeShipmentsJob()
    {
        if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
        {
            return;
        }

        final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
        final UserProfile userProfile = dataProvider.getUserProfile();

        if (!userProfile.getWorkspaceConfigurationProfile().getAutoMergeShipments())
        {
            return;
        }

        final ShipmentGUIUtils utils = new ShipmentGUIUtils();
        final DBHandlerShipment dbHandler = SessionDataProvider.getInstance().getDataProvider().getDBHandlerShipment();
        final Map<String, List<Shipment>> candidates = utils.presortMergeableCandidates(dataProvider.getShipments(), true);
        for (final String key: candidates.keySet())
        {
            final List<Shipment> list = new ArrayList<Shipment>();
            list.addAll(candidates.get(key));
            if (utils.fastCheckMergeable(list))
            {
                try
                {
                    dbHandler.mergeRecords(list);    
                }
                catch (Exception e)
                {
                    AppUtils.getLogger().logException(e);
                }
            }
        }
    }

    /**
     * Runs one print-and-close pass inside a non-cancellable progress dialog of 4 work units. The
     * order is: clear the session CIF; create parcels and print stickers; if closing and the
     * stickers printed, merge, collect shipments, build the report and CIF, and print reports;
     * show result dialogs; then send the report. It returns the parcel-creation response when that
     * fails and OK otherwise; print and send failures are shown in dialogs, not in the return
     * value.
     */
    private static DBResponse doInternalWrapPrintJob(List<Shipment> shipmentsToPrintStickers, EOBDHandlerDescriptor eobdHandlerDescriptor, int vehicleUID, boolean quietInfo)
    {
        final EOBDHandlerDescriptor myEOBDdescriptor = (eobdHandlerDescriptor != null) ? eobdHandlerDescriptor : new EOBDHandlerDescriptor(false);

        EndOfTheDayReport dayReport = null;
        boolean printErrorOccured_stickers = false;
        boolean printErrorOccured_report = false;
        boolean printErrorOccured_miniReport = false;
        boolean newTRKRequestIncluded = false;
        boolean containsRemotePickupShipments = false;
        final List<Shipment> eobdShipments = new ArrayList<Shipment>();
        boolean hasPickupShipments = false;

        // Clears any CIF from an earlier pass, so the session holds no CIF unless this pass builds
        // a new report.
        SessionDataProvider.getInstance().unsetCIF();

        final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
        final UserProfile userProfile = dataProvider.getUserProfile();
        final DBHandlerUserProfile dbHandlerUserProfile = dataProvider.getDBHandlerUserProfile();
        // Creating and opening the dialog uses SWT widgets, so this method must run on the display
        // thread, as must the message dialogs below.
        final ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
        dialog.setCancelable(false);
        dialog.open();
        final IProgressMonitor monitor = dialog.getProgressMonitor();
        // The task label depends on whether the day is being closed.
        monitor.beginTask(myEOBDdescriptor.getPerformEOBD() ? Messages.PrintUtils_0 : Messages.EOBDHandler_0, 4);

        // The vehicle filter applies only when vehicle selection is on and a positive UID was
        // passed; the -1 used without vehicle selection leaves it off.
        final boolean useVehicleFilter = userProfile.getFeatureVehicleSelection() && (vehicleUID > 0);

        try
        {
            int totalNumberOfParcelsValid = 0;
            int totalNumberOfParcelsInvalid = 0;

            final DBHandlerTRKSeries dbHandlerTRKSeries = dataProvider.getDBHandlerTrackingSeries();

            if (shipmentsToPrintStickers.size() > 0)
            {
                monitor.subTask(Messages.PrintUtils_6);
                monitor.worked(1);
                // Parcels must exist before stickers print. If creating them fails, the response
                // is returned at once; the finally block still closes the dialog and saves the
                // user profile, while dayReport is still null and so is not saved.
                DBResponse dbResponse = new ParcelManager().createParcels(shipmentsToPrintStickers);
                if (!dbResponse.isOK())
                {
                    return dbResponse;
                }

                monitor.subTask(Messages.EOBDHandler_1);
                monitor.worked(1);

                final boolean printed;

                printed = doPrintStickers(shipmentsToPrintStickers, monitor);

                // A sticker failure, including a missing print service, skips the whole closing
                // branch below and later blocks sending.
                printErrorOccured_stickers = !printed;
            }

            final WorkspaceConfigurationProfile configurationProfile = userProfile.getWorkspaceConfigurationProfile();
            if (myEOBDdescriptor.getPerformEOBD() && !printErrorOccured_stickers)
            {
                // When enabled, an information dialog blocks until the user dismisses it before
                // any report is built; it only appears if stickers were printed in this pass.
                if (shipmentsToPrintStickers.size() > 0 && configurationProfile.getPrintPauseAfterStickers())
                {
                    MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.EOBDHandler_8);
                }

                // Merging runs before shipments are collected, so the report and CIF see the
                // merged records.
                doInternalMergeShipmentsJob();

                final List<Shipment> cifShipments = new ArrayList<Shipment>();

                // active AND successfull previously printed shipments
                for (final Shipment shipment: dataProvider.getShipments().toArray(new Shipment[0]))
                {
                	if (useVehicleFilter)
                	{
                		if (shipment.getVehicleUID() == vehicleUID)
                		{
                			cifShipments.add(shipment);
                		}
                	}
                	else
                	{
                		cifShipments.add(shipment);
                	}

                    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA))
                    {
                        if (!useVehicleFilter || shipment.getVehicleUID() == vehicleUID)
                        {
                            eobdShipments.add(shipment);
                        }
                    }
                    else
                    {
                        if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER))
                        {
                            hasPickupShipments = true;
                        }
                        else
                        {
                            if (useVehicleFilter)
                            {
                                if (shipment.getVehicleUID() == vehicleUID)
                                {
                                    eobdShipments.add(shipment);
                                }
                            }
                            else
                            {
                                eobdShipments.add(shipment);
                            }
                        }
                    }
                } // for

                // * if defined that way, add deleted, but printed shipments
                if (!AppConfiguration.getInstance().isSetCIFExcludeInvalidatedShipments())
                {
                    // inactive AND successfull previously printed shipments
                    for (final Shipment shipment : dataProvider.getDBHandlerShipment().getAllActivePrintedInvalidatedShipments())
                    {
                        // Shipments imported through the label-print-only external API method are
                        // never added back, even if printed and invalidated.
                        if (shipment.getImported() && (shipment.getImportMethod() == EShipmentImportMethod.EXTERNAL_API_LABEL_PRINT_ONLY.getNumValue()))
                        {
                            continue;
                        }

                        if (useVehicleFilter)
                        {
                            if (shipment.getVehicleUID() == vehicleUID)
                            {
                                cifShipments.add(shipment); // add it for 'total report' section
                            }
                        }
                        else
                        {
                            cifShipments.add(shipment); // add it for 'total report' section
                        }
                    }
                }

                // in network mode, remove duplicates by UID
                if (AppConfiguration.getInstance().isNetworkMode())
                {
                    // Keyed by UID, so a later duplicate replaces an earlier one. The rebuilt list
                    // follows HashMap order, which does not matter because the list is sorted by
                    // barcode further down.
                    final Map<Integer, Shipment> nonDuplicatesMap = new HashMap<Integer, Shipment>();
                    for (final Shipment shipment: cifShipments)
                    {
                        nonDuplicatesMap.put(shipment.getUID(), shipment);
                    }
                    cifShipments.clear();
                    for (final Integer key : nonDuplicatesMap.keySet())
                    {
                        final Shipment shipment = nonDuplicatesMap.get(key);
                        if (null != shipment)
                        {
                            cifShipments.add(shipment);
                        }
                    }
                }

                // build dayReport
                dayReport = DataTypesFactory.createEndOfTheDayReport();

                // The new report gets UID 0 and the current time as its print timestamp before any
                // save.
                dayReport.setUID(0);
                dayReport.setUserProfile(userProfile);
                dayReport.setPrintTimestamp(new GregorianCalendar());

                // The first element of the available-numbers counts becomes the report's range
                // figure. The warning is reached when the warning level is at least that count;
                // for example, level 500 with 480 available numbers sets the flag, and
                // newTRKRequestIncluded later adds a line to the success message.
                int warningNumbersLevel = dbHandlerTRKSeries.getWarningNumbersLevel();
                dayReport.setTotalWarningLevel(warningNumbersLevel);
                int[] availableNumbersCount = dbHandlerTRKSeries.getAvailableNumbersCount();

                dayReport.setRangeAvailableNumbers(availableNumbersCount[0]);
                final boolean rangeWarningLevelReached = warningNumbersLevel >= availableNumbersCount[0];
                if (rangeWarningLevelReached) newTRKRequestIncluded = true;
                dayReport.setRangeWarningLevelReached(rangeWarningLevelReached);

                // tif report or ecif if needed
                if (userProfile.getCanPerformSeal() && dataProvider.getDBHandlerShipment().hasSealedShipments())
                {
                    // A multi report with CIF and TIF criteria is requested only when the user may
                    // seal and the shipment handler reports sealed shipments.
                    dayReport.setMultiReport(true);
                    dayReport.setMultiReportCriteria(EMultiReportCriteria.CIF_AND_TIF.name());
                }

                for (final Shipment shipment: cifShipments)
                {
                    // Set if any report shipment, re-added invalidated ones included, is a pickup
                    // order; it later adds a cancellation note for one customer configuration.
                    if (ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER))
                        containsRemotePickupShipments |= true;

                    // packets/parcels
                    final Packet[] packets = shipment.getPacketsArray();
                    // Counts are totalled over all report shipments. For example, two shipments
                    // with three parcels in all, one of them invalidated, give 2 valid and 1
                    // invalid.
                    for (final Packet p : packets)
                    {
                        if (p.getInvalidated())
                            totalNumberOfParcelsInvalid++;
                        else
                            totalNumberOfParcelsValid++;
                    }

                    // sort packets/parcels
                    Arrays.sort(packets, new Comparator<Packet>()
                    {
                        // Orders parcels by the numeric value of their tracking-code base, so "9"
                        // comes before "10", which plain string order would reverse. If either
                        // base is not a number, the pair compares as equal.
                        @Override
                        public int compare(Packet a, Packet b)
                        {
                            try
                            {
                                final Integer nr1 = Integer.parseInt(a.getTrackingCodeBase());
                                final Integer nr2 = Integer.parseInt(b.getTrackingCodeBase());
                                return nr1.compareTo(nr2);
                            }
                            catch (NumberFormatException e)
                            {
                                return 0;
                            }
                        }
                    });

                    // The sorted array is written back, so the shipment carries the sorted parcel
                    // order into the CIF and the report.
                    shipment.setPacketsArray(packets);
                } // for || shipments

                // sort shipments by barcode
                Collections.sort(cifShipments, new ShipmentBarcodeComparator(false));

                // The array length becomes the report's shipment count, so the duplicate removal
                // above changes that number in network mode.
                final Shipment[] shipments = cifShipments.toArray(new Shipment[cifShipments.size()]);

                dayReport.setShipmentArray(shipments);
                dayReport.setNumberOfShipments(shipments.length);
                dayReport.setNumberOfParcelsValid(totalNumberOfParcelsValid);
                dayReport.setNumberOfParcelsInvalidated(totalNumberOfParcelsInvalid);

                // Pallet totals come from the descriptor only under the EOBD_BASED policy; under
                // any other policy they are set to zero.
                final EPalettesPolicy palettesPolicy = EPalettesPolicy.getPolicyForUserProfile(userProfile);
                if (palettesPolicy == EPalettesPolicy.EOBD_BASED)
                {
                    dayReport.setTotalPalettesEuro(myEOBDdescriptor.getTotalPalettesEuro());
                    dayReport.setTotalPalettesCommon(myEOBDdescriptor.getTotalPalettesCommon());
                    dayReport.setTotalPalettesThermo(myEOBDdescriptor.getTotalPalettesThermo());
                }
                else
                {
                    dayReport.setTotalPalettesEuro(0);
                    dayReport.setTotalPalettesCommon(0);
                    dayReport.setTotalPalettesThermo(0);
                }

                dayReport.setDeliveryTimestamp(new GregorianCalendar());

                final UserLicence userLicence = DataProvider.getInstance().getUserLicence();
                // The licence type is compared by name, and the resulting demo flag is passed to
                // the CIF descriptor.
                final boolean demoVersion = EUserLicenceType.DEMO.name().equals(userLicence.getLicenceType());

                // generate CIF (csv)
                final CIFManagerDescriptor cifManagerDescriptor = new CIFManagerDescriptor();
                cifManagerDescriptor.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode());
                cifManagerDescriptor.setCustomer(AppConfiguration.getInstance().getCustomer());
                cifManagerDescriptor.setServiceCenter(userProfile.getServiceCenter());
                cifManagerDescriptor.setBillingCenter(userProfile.getBillingCenter());
                // Deleted parcels are stored exactly when invalidated shipments were added back
                // above, because both depend on the same setting.
                cifManagerDescriptor.setStoreDeletedParcels(!AppConfiguration.getInstance().isSetCIFExcludeInvalidatedShipments());
                cifManagerDescriptor.setDemoVersion(demoVersion);

                // A null manager leaves the session CIF empty. Otherwise the CSV is packed with
                // its file name and encrypted; if encryption fails, the error is logged and the
                // CIF stays unset from the start of the pass.
                AbstractCIFManager cifManager = AbstractCIFManager.getInstance(dayReport, cifManagerDescriptor);
                if (cifManager != null)
                {
                    final String cif = cifManager.getCIF(ECIFFormat.CSV, false);

                    final String fileName = AbstractCIFManager.createFileName(dayReport, ECIFFormat.CSV);

                    final String namedCIF = CifUtils.packNamedCIF(fileName, cif);

                    try
                    {
                        SessionDataProvider.getInstance().setCIF(CipherUtils.encrypt(namedCIF));
                    }
                    catch (ExpeditException e)
                    {
                        AppUtils.getLogger().logException(e);
                    }
                }
                else
                {
                    SessionDataProvider.getInstance().setCIF("");
                }

                // print shipping reports
                if (eobdShipments.size() > 0)
                {
                    // One customer configuration uses its own print order; all others print in
                    // barcode order.
                    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
                    {
                        Collections.sort(eobdShipments, new ShipmentPrintSortComparator_BA());
                    }
                    else
                    {
                        Collections.sort(eobdShipments, new ShipmentBarcodeComparator());
                    }
                    // One manager serves all three report kinds, and isPrintErrorOccured is read
                    // after each print to pick up that print's result.
                    final PrintJobManager printReportManager = new PrintJobManager(eobdShipments, false);
                    printReportManager.getFOTemplateProvider().setEobdHandlerDescriptor(myEOBDdescriptor);
                    final PrintServiceWrapper printServiceReport = printReportManager.findPrintService(EPrintableType.REPORT, false);
                    if (printServiceReport == null)
                    {
                        printErrorOccured_report = true;
                    }
                    else
                    {
                        // The copy count comes from the application configuration. One customer
                        // configuration takes it from the workspace profile instead, and another
                        // always gets 1.
                        int numberOfCopies = AppConfiguration.getInstance().getPrintReportCopies();
                        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
                        {
                            numberOfCopies = configurationProfile.getPrintShippingListCopiesNr();
                        }
                        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA))
                        {
                            numberOfCopies = 1;
                        }

                        printReportManager.printReport(monitor, printServiceReport, numberOfCopies);
                        printErrorOccured_report = printReportManager.isPrintErrorOccured();
                    }

                    // The delivery list prints only when enabled and when the shipping report
                    // printed; its failure is stored as a report error, which blocks sending the
                    // day report.
                    if (AppConfiguration.getInstance().isDeliveryListPrintingEnabled())
                    {
                        if (!printErrorOccured_report)
                        {
                            PrintServiceWrapper printService = printReportManager.findPrintService(EPrintableType.DELIVERY_LIST_REPORT, false);
                            if (printService == null)
                            {
                                printErrorOccured_report = true;
                            }
                            else
                            {
                                printReportManager.printDeliveryListReport(monitor, printService, AppConfiguration.getInstance().getPrintDeliveryListCopies());
                                printErrorOccured_report = printReportManager.isPrintErrorOccured();
                            }
                        }
                    }

                    // The mini report prints only after a successful report and when the profile
                    // enables it. Its failure only triggers the error dialog and does not block
                    // sending.
                    if (!printErrorOccured_report && configurationProfile.getPrintMiniReport())
                    {
                        PrintServiceWrapper printServiceMiniReport = printReportManager.findPrintService(EPrintableType.MINI_REPORT, false);
                        if (printServiceMiniReport == null)
                        {
                            printErrorOccured_miniReport = true;
                        }
                        else
                        {
                            printReportManager.printMiniReport(monitor, printServiceMiniReport, 1);
                            printErrorOccured_miniReport = printReportManager.isPrintErrorOccured();
                        }
                    }
                } // if
            } // if

            // For one customer configuration, a medical transport protocol is printed for report
            // shipments with that service. This also runs when not closing, when the list is
            // empty, or after a print error.
            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
            {
                final List<Shipment> shipmentsWithMedicalTransport = new ArrayList<Shipment>();
                for (final Shipment shipment : eobdShipments)
                {
                    if (ServicesManager.isServiceSelected(shipment, EServiceCode.MEDICAL_TRANSPORT_BA))
                    {
                        shipmentsWithMedicalTransport.add(shipment);
                    }
                }
                PrintJobManager.printMedicalTransportProtocol(shipmentsWithMedicalTransport);
            }

            // Any of the three print errors shows a single error dialog. Otherwise a completion
            // notice appears only if something was printed and the profile asks for it.
            if (printErrorOccured_stickers || printErrorOccured_report || printErrorOccured_miniReport)
            {
                MessageDialog.openError(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.EOBDHandler_9);
            }
            else
            {
                if ((shipmentsToPrintStickers.size() > 0 || eobdShipments.size() > 0) && configurationProfile.getPrintInformUserWhenFinished())
                {
                    MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.PrintJobManager_14);
                }
            }

            if (myEOBDdescriptor.getPerformEOBD())
            {
                // Sending needs a closing, successful stickers and reports, and a built report,
                // plus at least one report shipment or pickup order. The mail confirmation follows
                // a sent report, or any send attempt in debug mode.
                if (!printErrorOccured_stickers && !printErrorOccured_report && dayReport != null)
                {
                    // send report
                    if (eobdShipments.size() > 0 || hasPickupShipments)
                    {
                        final boolean reportSent = doSendEobdReport(dayReport, newTRKRequestIncluded, containsRemotePickupShipments, monitor, quietInfo);

                        if (reportSent || AppConfiguration.getInstance().isDebugMode())
                        {
                            doSendMailConfirmation(dayReport, userProfile);
                        }
                    }
                } // if
            }
        }
        finally
        {
            // The finally block runs even on early return or exception. It closes the dialog, then
            // saves the day report again so the delivery flags set after doSendEobdReport's first
            // save are stored, and saves the user profile with its last-sent statistic.
            monitor.done();
            dialog.close();

            if (dayReport != null)
            {
                // merge
                dataProvider.getDBHandlerEOBD().saveRecord(dayReport);
            }
            if (userProfile !=null)
            {
                // merge
                dbHandlerUserProfile.saveRecord(userProfile);
            }
        }

        return DBResponse.OK();
    }

    /**
     * Schedules an Eclipse job and returns at once; the mail is sent in the background.
     */
    private static void doSendMailConfirmation(final EndOfTheDayReport dayReport, final UserProfile userProfile)
    {
        new SendEOBDmailConfirmationJob(dayReport, userProfile).schedule();
    }

    /**
     * Returns false without printing if no sticker print service is found. If the routing service
     * is enabled, it polls readiness every 250 ms and prints anyway once the wait runs out. For
     * users who may seal, sealed shipments are prepared before printing. It returns true when the
     * manager reports no print error.
     */
    private static final boolean doPrintStickers(List<Shipment> shipments, IProgressMonitor monitor)
    {
        final PrintJobManager printStickersManager = new PrintJobManager(shipments, false);
        final PrintServiceWrapper printService = printStickersManager.findPrintService(EPrintableType.STICKER, false);
        if (printService == null) return false;

        // wait up to 30 seconds for the routing service to become ready
        if (RoutingTableWebRoutes.getInstance().isServiceEnabled())
        {
            try
            {
                long elapsedTime = 0;
                // The check runs at 0, 250, and so on up to 30000 ms elapsed, 121 checks with
                // about 30.25 s of sleep at most. Any exception, an interrupt included, ends the
                // wait silently.
                while (elapsedTime <= 30000)
                {
                    if (RoutingTableWebRoutes.getInstance().isReady()) break;

                    Thread.sleep(250);
                    elapsedTime += 250;
                }
            }
            catch (Exception e)
            {
                // ignore
            }
        }

        if (DataProvider.getInstance().getUserProfile().getCanPerformSeal())
        {
            DataProvider.getInstance().getDBHandlerShipment().prepareSealedShipmentsForPrinting();
        }

        printStickersManager.printStickers(monitor, printService, 1);

        return !printStickersManager.isPrintErrorOccured();
    }

    /**
     * Saves the day report first and sends it only if the save succeeds. The save failure message
     * is shown unless quietInfo is set. Return value by case: online with DELIVERY_CONFIRMED, true
     * and confirmed; online and saved to file, false; any other online code, true but unconfirmed;
     * offline with OK_RESPONSE, true but unconfirmed; any other offline code, a response that is
     * not a ServerMessage, or a failed save, false.
     */
    public static final boolean doSendEobdReport(final EndOfTheDayReport dayReport, boolean newTRKRequestIncluded, boolean containsRemotePickupShipments, IProgressMonitor monitor, boolean quietInfo)
    {
        boolean reportSent = false;

        // A null monitor becomes a NullProgressMonitor, so the subTask and worked calls below need
        // no null checks.
        IProgressMonitor monitor_internal = (monitor == null) ? new NullProgressMonitor() : monitor;
        monitor_internal.subTask(Messages.EOBDHandler_5);

        final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
        final UserProfile userProfile = dataProvider.getUserProfile();
        final DBHandlerShipment dbHandlerShipment = dataProvider.getDBHandlerShipment();
        final DBHandlerEOBD dbHandlerEOBD = dataProvider.getDBHandlerEOBD();

        // Shipments leave the in-memory model only after the report is stored; on a failed save
        // they stay in the model.
        DBResponse dbResponse = dbHandlerEOBD.saveRecord(dayReport);
        if (dbResponse.isOK())
        {
            // success - remove shipments from model
            for (final Shipment sh : dayReport.getShipmentArray())
            {
                final int uid = sh.getUID();

                // remove shipment from list of records
                for (Iterator<Shipment> shIt = dbHandlerShipment.getRecords().iterator(); shIt.hasNext();)
                {
                    Shipment shp = shIt.next();
                    if (shp.getUID() == uid)
                    {
                        shIt.remove();
                    }
                }

                // remove shipment from map of most recent modified records
                for (Iterator<Shipment> shMRIt = dbHandlerShipment.getMostRecentModifiedRecords().iterator(); shMRIt.hasNext();)
                {
                    Shipment shp = shMRIt.next();
                    if (shp.getUID() == uid)
                    {
                        shMRIt.remove();
                    }
                }
            }

            // refresh display with current values
            PartManager.getInstance().refreshRecordViewers(Shipment.class);

            // The name follows the pattern exp-year.month.day-hour.minute.second.eit from the
            // current time. It names the request and appears in the offline message and the log
            // entries.
            final String fileName = String.format("exp-%1$tY.%1$tm.%1$td-%1$tH.%1$tM.%1$tS.eit", new GregorianCalendar());

            final String request = CommunicationDataManager.prepareRequest(ECommunicationActionCode.EOBD, dayReport);

            // debug mode, backup CIF
            if (AppConfiguration.getInstance().isDebugMode())
            {
                try
                {
                    final ECustomer customer = AppConfiguration.getInstance().getCustomer();
                    final File folder = WorkspaceUtils.getBackupsFolder();
                    switch (customer)
                    {
                        case CITY_EXPRESS_SERBIA:
                            {
                                final CIFManagerDescriptor cifManagerDescriptor = new CIFManagerDescriptor();
                                cifManagerDescriptor.setCountryCode(ECountryCode.SERBIA);
                                cifManagerDescriptor.setCustomer(ECustomer.CITY_EXPRESS_SERBIA);
                                cifManagerDescriptor.setServiceCenter(1);
                                cifManagerDescriptor.setBillingCenter(1);
                                final AbstractCIFManager cifManager = new CIFManager_RS_V11(dayReport, cifManagerDescriptor);
                                cifManager.saveCIF(folder, ECIFFormat.CSV, false);
                            }
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception e)
                {
                    AppUtils.getLogger().logException(e);
                }

            } // if

            // send request
            final AbstractRecordType response = CommunicationUtils.manageRequest(request, fileName, monitor_internal);
            // response may be 'data accepted' or message
            if (response instanceof ServerMessage)
            {
                final ServerMessage serverMessage = (ServerMessage) response;
                final String code = serverMessage.getCode();
                // The expected codes depend on connectivity: online checks for delivery
                // confirmation or saved-to-file, offline only for OK_RESPONSE.
                if (ProxySettings.getInstance().hasInternetConnection())
                {
                    if (ECommunicationActionCode.DELIVERY_CONFIRMED.name().equals(code))
                    {
                        String msg = Messages.PrintUtils_1;
                        if (containsRemotePickupShipments && WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
                        {
                            msg += "\r\n\r\n" + Messages._MSG_NOT_SENT_PICKUPS_WILL_BE_CANCELED; //$NON-NLS-1$
                        }
                        if (newTRKRequestIncluded)
                        {
                            msg += "\r\n\r\n" + Messages.PrintUtils_11;
                        }
                        if (!quietInfo)
                        {
                            GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, msg);
                        }
                        dayReport.setDeliveredToServer(true);
                        dayReport.setServerConfirmed(true);
                        reportSent = true;
                        // The last-sent timestamp is set on the session profile; it is persisted
                        // when doInternalWrapPrintJob saves the profile in its finally block.
                        userProfile.setStatsLastReportSent(SQLUtils.createCalendar());
                    }
                    else if (ECommunicationActionCode.NOT_SEND_SAVED_TO_FILE.name().equals(code))
                    {
                        dayReport.setDeliveredToServer(false);
                        dayReport.setServerConfirmed(false);
                        reportSent = false;
                        AppUtils.getLogger().logWarning(String.format(Messages.PrintUtils_7, userProfile.getName(), fileName));
                    }
                    else
                    {
                        GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.PrintUtils_5);
                        dayReport.setDeliveredToServer(true);
                        dayReport.setServerConfirmed(false);
                        reportSent = true;
                        AppUtils.getLogger().logWarning(String.format("%s [%s]", Messages.PrintUtils_5, fileName));
                    }
                } // without internet connection
                else
                {
                    if (ECommunicationActionCode.OK_RESPONSE.name().equals(code))
                    {
                        String msg = Messages.PrintUtils_2;
                        if (newTRKRequestIncluded)
                        {
                            msg += "\r\n\r\n" + Messages.PrintUtils_11;
                        }

                        // If the user is asked for a folder every time, only the file name is
                        // shown; otherwise the default folder is appended in parentheses. The
                        // result fills the message's format placeholder.
                        String path = fileName;
                        // add directory if under ws context
                        final WorkspaceConfigurationProfile configurationProfile = userProfile.getWorkspaceConfigurationProfile();
                        if (!configurationProfile.getFilesAskUserAlways())
                        {
                            path = String.format("%s (%s)", fileName, configurationProfile.getFilesDefaultFolder());
                        }

                        GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, String.format(msg, path));
                        dayReport.setDeliveredToServer(true);
                        dayReport.setServerConfirmed(false);
                        reportSent = true;
                        userProfile.setStatsLastReportSent(SQLUtils.createCalendar());
                        AppUtils.getLogger().logInfo(String.format(Messages.PrintUtils_9, userProfile.getName(), path));
                    }
                }
            }

            // refresh display with current values
            PartManager.getInstance().refreshRecordViewers(EndOfTheDayReport.class);

        } // if - processEOBD, saving EOBD into db
        else
        {
            // With quietInfo set, a failed save is silent and only the false result reports it.
            if (!quietInfo)
            {
                GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, dbResponse.getMessage());
            }
            reportSent = false;
        } // else - not processEOBD, saving EOBD into db

        // One unit of work is recorded in every outcome, including a failed save.
        monitor_internal.worked(1);

        return reportSent;
    }

    /**
     * Asks SWT for the installed printers on every call; no value is cached.
     */
    public static PrinterData[] getPrintersList()
    {
        return Printer.getPrinterList();
    }

    /**
     * The Java Print Service counterpart of getDefaultPrinterData: Windows looks up the default
     * service again on each call, and other systems return the one found at class load, which may
     * be null.
     */
    public static PrintService lookupDefaultPrintService()
    {
        if (OSUtils.getOS() == OS.WINDOWS)
        {
            return PrintServiceLookup.lookupDefaultPrintService();
        }
        else
        {
            return DEFAULT_PRINT_SERVICE;
        }
    }

}
