/*
 * Periodically gathers active shipments that carry a pickup-order service and, when online, sends
 * them in a separate end-of-day report, then refreshes open shipment viewers. runInUIThread is the
 * entry point: it waits for the session data provider, calls executeNow, and reschedules itself,
 * so one scheduled instance keeps running until shutdown. executeNow picks the shipments: under
 * the EXPRESS_ONE_BOSNIA workspace configuration every pickup-order shipment qualifies, otherwise
 * only those whose shipper postal code has a pickup deadline that has already passed. When offline
 * it instead queues an information dialog, and m_offlineUserInformed keeps that dialog from being
 * queued again.
 */
package rs.cynelin.expedit.common.gui.jobs;

import e10.Customer;
import e10.EndOfTheDayReport;
import e10.Shipment;
import e10.ShipmentService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.InternetAccessInfoStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

	/**
	 * As a UIJob, runInUIThread runs on the display thread, so the scan and the report send both
	 * happen there.
	 */
	public class PickupDeadlineJob extends UIJob {

	    /**
	     * Kept so runInUIThread can pass it to beginTask as the progress task name.
	     */
	    private final String m_jobName;
	    /**
	     * Stays false until the offline dialog has actually been opened; it is set inside the
	     * queued runnable, so a cancelled or monitor-less run leaves it false and a later run may
	     * queue the dialog again.
	     */
	    private boolean m_offlineUserInformed = false;
	    
		public PickupDeadlineJob(final String name) {
		    super(name);
		    m_jobName = name;
		}

		/**
		 * Returns without sending in debug mode, when no user is logged in, or under
		 * EXPRESS_ONE_BOSNIA when the dynamic network status reports no access; the monitor may be
		 * null, and then cancellation is never checked.
		 */
		public void executeNow(final IProgressMonitor monitor) {
		    
	        if (AppConfiguration.getInstance().isDebugMode()) {
	            return;
	        }

	        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
	            if (!InternetAccessInfoStatusLineContributionItem.GET_DYNAMIC_NETWORK_AVAILABILITY_STATUS()) {
	                return;
	            }
	        }

	        // Taken once, so every shipper deadline in this run is compared against the same
	        // moment.
	        final Calendar now = Calendar.getInstance();
	        
	        final List<Shipment> deadlinePickups = new ArrayList<Shipment>();
	        
		    if (SessionDataProvider.getInstance().isUserLoggedIn()) {

	            final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();

	            // -1 stands for no shipment being edited; it is replaced only when the active part
	            // is a shipment editor.
	            int currentRecordUID = -1;
		        
		        // obtain uid of the shipment which is currently edited
        	    final IWorkbenchPart activePart = PartManager.getInstance().getActivePart();
        	    
        	    if (activePart instanceof AbstractShipmentEditorView) {
        	        
        	        currentRecordUID = ((AbstractShipmentEditorView)activePart).getCurrentRecordUID();
        	    }

	            // Iterates over an array copy of the shipment collection rather than the
	            // collection itself.
	            for (Shipment shipment : dataProvider.getShipments().toArray(new Shipment[0])) {
	                
			        if (monitor != null) {
	
			            // Cancellation is checked once per shipment; returning here drops whatever
			            // was collected, so nothing is sent.
			            if (monitor.isCanceled()) {
			                
			                return;
	                    }
			        }

	                if (shipment.getActive()) {
	                    
	                    // The shipment open in the active editor is left out of the report.
	                    if (shipment.getUID() == currentRecordUID) {
	                        
	                        continue;
	                        
	                    }
	                    
        	            for (final ShipmentService service : shipment.getShipmentServicesArray()) {
		                    
		                    // Matches when the service code string equals the name of
		                    // PICKUP_ORDER.
		                    if (EServiceCode.PICKUP_ORDER.getName().equals(service.getServiceCode())) {
            	                    
		                        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {

		                            // ignore pickup deadline check for ECustomer.EXPRESS_ONE_BOSNIA
		                            deadlinePickups.add(shipment);
		                            
		                        } else {

			                        final Customer shipper = shipment.getShipper();
				                    // Looked up from the shipper's postal code and city; a null
				                    // result means the shipment is never added.
				                    final PostalCode shipperPostalCode = PostalCode.getPostalCode(shipper.getPostalCode(), shipper.getCity(), true);
		                    
				                    if (shipperPostalCode != null) {
				                        
				                        // Example: a deadline at 14:00 compared with now at 14:05
				                        // on the same day gives before(now) true and the shipment
				                        // is added; at 13:55 it waits for a later run.
				                        if (shipperPostalCode.getPickupDeadlineTime().before(now)) {
				        		                                
			        		                deadlinePickups.add(shipment);
				                        }
				                    }
		                        }
		                    }
	        	       }
	                }
	            }
	            
			    if (deadlinePickups.size() > 0) {

                    // This internet check is separate from the dynamic status tested at the top;
                    // when it fails no report is built or saved.
                    if (ProxySettings.getInstance().hasInternetConnection()) {
                        
                        //
                        // create and send EOBD with pickup request separately from user EOBD
                        //
                        final EndOfTheDayReport report = DataTypesFactory.createEndOfTheDayReport();
                        
                        report.setUID(0);
                        report.setUserProfile(dataProvider.getUserProfile());
                        report.setPrintTimestamp(new GregorianCalendar());
                        report.setDeliveryTimestamp(new GregorianCalendar());
    
                        int warningNumbersLevel = dataProvider.getDBHandlerTrackingSeries().getWarningNumbersLevel();
    
                        report.setTotalWarningLevel(warningNumbersLevel);
    
                        // Only element 0 of the returned counts goes into the report.
                        int[] availableNumbersCount = dataProvider.getDBHandlerTrackingSeries().getAvailableNumbersCount();
    
                        report.setRangeAvailableNumbers(availableNumbersCount[0]);
                        report.setRangeWarningLevelReached(false);
    
                        // The report carries exactly the collected shipments, and its shipment
                        // count is their number.
                        final Shipment[] reportShipments = deadlinePickups.toArray(new Shipment[deadlinePickups.size()]);
                        
                        report.setShipmentArray(reportShipments);
                        report.setNumberOfShipments(reportShipments.length);
                        report.setNumberOfParcelsValid(0);          // set to default
                        report.setNumberOfParcelsInvalidated(0);    // set to default
                        
                        // The report is saved only after this call returns; an exception here
                        // skips the save and reaches the catch in runInUIThread.
                        PrintUtils.doSendEobdReport(report, false, true, null, true);
                        dataProvider.getDBHandlerEOBD().saveRecord(report); // keeps whether the server confirmed it
                        
                        //
                        // refresh shipment rows after sending
                        //
                        Display.getDefault().asyncExec(new Runnable() {
                           
                            @Override
                            public void run() {
                                
                                // Skips the refresh when no monitor was passed or the run was
                                // cancelled in the meantime.
                                if (monitor == null || monitor.isCanceled()) {
                                        
                                    return;
                                }
                                
                                // update records in all open Shipment viewers
                                PartManager.getInstance().refreshRecordViewers(Shipment.class);
                            }
                        });
                    
                    } else {
                        
                        // Once a dialog has been opened, later offline runs queue nothing.
                        if (!m_offlineUserInformed) {
                            
                            Display.getDefault().asyncExec(new Runnable() {
                                
                                @Override
                                public void run() {

                                    // Same guard as the refresh: with a null or cancelled monitor
                                    // the dialog is not shown and the flag stays false.
                                    if (monitor == null || monitor.isCanceled()) {
                                            
                                        return;
                                    }

                                    m_offlineUserInformed = true;

                                    MessageDialog.openInformation(
                                            Display.getDefault().getActiveShell(),
                                            AppUtils.APPLICATION_TITLE, 
                                            Messages.PickupDeadlineJob_0);
                                }
                            });                        
                        }
                    }
			    }
		    }
		}
		
	    /**
	     * Returns CANCEL_STATUS without rescheduling only when shutdown is in progress; every
	     * other path schedules the job again.
	     */
	    public IStatus runInUIThread(IProgressMonitor monitor) {
	        
            if (SessionDataProvider.isShutdownInProgress()) {
                
                return Status.CANCEL_STATUS;
            }

            // This path returns before the try block, so the finally block's rescheduling does not
            // run here; the 1000 ms delay alone brings the job back.
            if (!SessionDataProvider.isSessionDataProviderCreated()) {
                
                // wait till session data provider is ready
                schedule(1000);
                
                return Status.OK_STATUS;
            }

	        try {
	            
	            // The total work is unknown, so the monitor shows indeterminate progress.
	            monitor.beginTask(m_jobName, IProgressMonitor.UNKNOWN);
	            
	            executeNow(monitor);
	            
			} catch(final Exception e) {
				
				// The finally block still runs before this CANCEL_STATUS is returned, so the job
				// is rescheduled after an exception unless shutdown has begun.
				AppUtils.getLogger().logException(e);
				
				return Status.CANCEL_STATUS;
            
			} finally {

			    // do not schedule next job if shutdown in progress
			    if (SessionDataProvider.isShutdownInProgress()) {
			        
			        // A return in finally replaces any status from the try or catch, so shutdown
			        // always yields CANCEL_STATUS and skips both rescheduling and monitor.done.
			        return Status.CANCEL_STATUS;
			    }
			    
			    //
			    // re-schedule job after this one
			    //
                boolean isConfiguredForECustomerExpressOneBosnia = WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA);
			    
			    // schedule takes milliseconds: 2 * 60 * 1000 = 120000 here, 5 * 60 * 1000 = 300000
			    // in the else branch.
			    if (isConfiguredForECustomerExpressOneBosnia) {
			        
			        // for ECustomer.EXPRESS_ONE_BOSNIA use 2 minutes delay
                    schedule(2 * 60 * 1000);
			        
			    } else {
			        
			        // for other customers use 5 minutes delay
			        schedule(5 * 60 * 1000);
			    }
			    
				
				// Reached on both the success and the exception path, after rescheduling.
				monitor.done();
			}
			
			return Status.OK_STATUS;
	    }
	}
