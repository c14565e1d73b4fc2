/*
 * Clones the shipments behind the selected history records and saves each copy as a new record.
 * viewerPreProcessAction asks the user to confirm. executeCommand then walks the records and
 * resolves each one through addToList, which maps parcels to their shipment and drops repeats
 * using a list shared for the whole call. Each new shipment goes to doCloneShipment, which clones
 * it, strips Saturday delivery where that applies and saves it. viewerPostProcessAction clears the
 * viewer selection and returns focus to it.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.Packet;
import e10.Shipment;
import e10.ShipmentService;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse.EDBResponseType;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Clones selected records
 * 
 */
public class CloneRecordsFromHistoryHandler extends AbstractSelectionListRecordsHandler {

	/* constants */
	public static final String ID = CloneRecordsFromHistoryHandler.class.getSimpleName();

	//****************************************************************************************
	// CONSTRUCTORS
	//****************************************************************************************

	public CloneRecordsFromHistoryHandler() {
		super();
	}

	//****************************************************************************************
	// ABSTRACT METHODS
	//****************************************************************************************

	@Override
	protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> records) {
		// Returns true only when the user answers yes to the clone question.
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.AbstractRecordEditorView_11);
	}

	@Override
	protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view) {
		//deselect all
		view.deselectAll();
		//set focus
		view.setFocus();
	}

	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, final List<? extends AbstractRecordType> records) {
		// Holds the shipments already handled in this call, so that several selected parcels of
		// one shipment, or a shipment together with its parcels, produce only one clone.
		final List<Shipment> shipments = new ArrayList<Shipment>();
		// Above ten records the work runs in a forked, non-cancelable progress dialog, and ten or
		// fewer are cloned directly. On both paths the first failed clone stops the loop, and
		// shipments cloned before it are left saved.
		if (records.size() > 10) {
			//more than ten records - clone them with a progress dialog
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
			try {
				dialog.run(true, false, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// clone shipments of selected records
						int cnt = 0;
						int totalWork = records.size();
						monitor.beginTask(String.format("%s...", Messages.AbstractRecordEditorView_9), totalWork);
						for (AbstractRecordType record : records) {
							Shipment shipment = addToList(shipments, record);
							if (shipment != null) {
								DBResponse dbResponse = doCloneShipment(shipment);
								if (!dbResponse.isOK()) {
									// run() cannot return a DBResponse, so a failed response's
									// type and message are packed into the exception message as
									// TYPE###message with a null target, e.g. ERROR###text, and
									// unpacked in the catch below.
									throw new InvocationTargetException(null, String.format("%s###%s", dbResponse.getResponseType().name(), dbResponse.getMessage()));
								}
							}
							// Progress counts every record, including skipped duplicates and
							// parcels without a shipment, so the bar reaches totalWork.
							monitor.subTask(String.format("%d / %d", ++cnt, totalWork));
							monitor.worked(1);
						}
					}
				});
			} catch (InvocationTargetException e) {
				// A null target marks the packed failure from run(). Splitting ERROR###text on ###
				// gives [ERROR, text], which is rebuilt into a response of that type and message.
				if (e.getTargetException() == null) {
					List<String> list = StringUtils.splitAsList(e.getMessage(), "###", true, true);
					// If the split does not give exactly two parts, for instance because the
					// original message itself contained ###, the whole message is logged and
					// returned as a plain ERROR.
					if (list == null || list.size() != 2) {
						AppUtils.getLogger().logException(e);
						return new DBResponse(EDBResponseType.ERROR, e.getMessage());
					}
					return new DBResponse(EDBResponseType.getValueOfSafely(list.get(0)), list.get(1));
				}
				// A non-null target is a real exception thrown inside run(); it is logged and
				// reported as ERROR with its own message.
				AppUtils.getLogger().logException(e.getTargetException());
				return new DBResponse(EDBResponseType.ERROR, e.getTargetException().getMessage());
			} catch (InterruptedException e) {
				AppUtils.getLogger().logException(e);
				return new DBResponse(EDBResponseType.ERROR, e.getMessage());
			} finally {
				// Runs on every exit from the try, including the early returns in the catch
				// blocks.
				dialog.close();
			}
		} else {
			for (AbstractRecordType record : records) {
				Shipment shipment = addToList(shipments, record);
				// Duplicates, parcels with no shipment and records of other types are skipped
				// without raising an error.
				if (shipment == null) {
					continue;
				}
				DBResponse dbResponse = doCloneShipment(shipment);
				if (!dbResponse.isOK()) {
					return dbResponse;
				}
			}

		}
		// all records cloned
		return DBResponse.OK();
	}

	/**
	 * Returns the shipment to clone and adds it to shipments. It returns null when the record has
	 * no shipment or when a shipment with the same UID is already listed. Records that are neither
	 * Shipment nor Packet always give null.
	 */
	private Shipment addToList(List<Shipment> shipments, AbstractRecordType record) {
		// parcels are resolved to their shipment; each shipment is added only once
		if (record instanceof Shipment) {
			for (Shipment s : shipments) {
				if (s.getUID() == record.getUID()) {
					// already contains
					return null;
				}
			}
			Shipment shipment = (Shipment) record;
			shipments.add(shipment);
			return shipment;
		} else if (record instanceof Packet) {
			// get shipment for parcel
			Shipment shipment = DataProvider.getInstance().getDBHandlerShipment().getShipmentForParcel(((Packet) record));
			if (shipment != null) {
				for (Shipment s : shipments) {
					if (s.getUID() == shipment.getUID()) {
						// already contains
						return null;
					}
				}
				shipments.add(shipment);
				return shipment;
			}
			// invalid parcel
			return null;
		} else {
			return null;
		}
	}

	private DBResponse doCloneShipment(Shipment shipment) {
		DBHandlerShipment dbhShipment = DataProvider.getInstance().getDBHandlerShipment();
		try {
			// The Saturday filtering below works on the object returned by cloneRecord, and that
			// object is what gets saved.
			Shipment clone = dbhShipment.cloneRecord(shipment, true);
			// Workspaces configured for either of these two customers keep the cloned services
			// exactly as they are, Saturday delivery included.
			if (!WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) && !WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
				// check if saturday delivery is allowed (6 = Friday)
				boolean isFriday = DateTimeUtils.isToday(6);
				// On any other day DELIVERY_ON_SATURDAY is removed from both the normal and the
				// retoure service lists, e.g. [A, DELIVERY_ON_SATURDAY, B] becomes [A, B].
				if (!isFriday) {
					// filter out saturday delivery as today is not Friday

					// normal services
					ShipmentService[] services = clone.getShipmentServicesArray();
					List<ShipmentService> filteredServices = new ArrayList<ShipmentService>();
					for (ShipmentService svc : services) {
						if (!EServiceCode.DELIVERY_ON_SATURDAY.name().equals(svc.getServiceCode())) {
							filteredServices.add(svc);
						}
					}
					// The array is replaced only when something was removed; when no Saturday
					// service is present the clone is left as it was.
					if (filteredServices.size() != services.length) {
						clone.setShipmentServicesArray(filteredServices.toArray(new ShipmentService[filteredServices.size()]));
					}
					// retoure services
					ShipmentService[] retoureServices = clone.getShipmentRetoureServicesArray();
					List<ShipmentService> filteredRetoureServices = new ArrayList<ShipmentService>();
					for (ShipmentService svc : retoureServices) {
						if (!EServiceCode.DELIVERY_ON_SATURDAY.name().equals(svc.getServiceCode())) {
							filteredRetoureServices.add(svc);
						}
					}
					if (filteredRetoureServices.size() != retoureServices.length) {
						clone.setShipmentRetoureServicesArray(filteredRetoureServices.toArray(new ShipmentService[filteredRetoureServices.size()]));
					}
				}
			}
			// save record
			return dbhShipment.saveRecord(clone);
		} catch (XmlException e) {
			// An XML error raised during cloning becomes an ERROR response that carries the source
			// shipment's UID.
			return new DBResponse(EDBResponseType.ERROR, String.format(Messages.Error_InternalErrorMessageWithExceptionMessage, e.getMessage()), shipment.getUID());
		}
	}

	@Override
	protected String getID() {
		return ID;
	}

}
