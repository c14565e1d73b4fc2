/*
 * Approves the selected tracking series on the server after the user confirms a yes/no question.
 * For each series, it finds the owning user profile by unique server UID and picks a delivery
 * method from that profile's workspace connection mode. It then marks the series approved and
 * saves it through the tracking-series DB handler. Series that are invalidated, have an empty
 * owner UID, or whose owner profile cannot be found are left unchanged.
 */
package rs.cynelin.expedit.common.gui.handlers.server;

import e10.AbstractRecordType;
import e10.TrackingSerie;
import e10.UserProfile;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.EConnectivityType;
import rs.cynelin.expedit.datamodel.types.EDeliveryMethod;

@SuppressWarnings("rawtypes")
public class ApproveSelectedTRKSeriesHandler extends
		AbstractSelectionListRecordsHandler {

	@Override
	protected boolean viewerPreProcessAction(final IExpeditRecordViewerSelectable<? extends AbstractRecordType> view,
			final List<? extends AbstractRecordType> selection) {
		// The user's answer becomes the pre-process result, so answering No returns false.
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
				Messages.ApproveSelectedTRKSeriesHandler_0);
	}

	@Override
	protected DBResponse executeCommand(final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler,
			final List<? extends AbstractRecordType> records) {
		// The cast assumes the caller supplies the tracking-series DB handler; any other handler
		// type throws ClassCastException here.
		final DBHandlerTRKSeries dbHandlerTRKSeries = (DBHandlerTRKSeries) dbHandler;
		for (final AbstractRecordType item : records) {
			final TrackingSerie trackingSerie = (TrackingSerie) item;
			// An empty UID string means the series has no owner. Skipped series are not saved and
			// do not change the OK result.
			if (trackingSerie.getInvalidated() || trackingSerie.getUserUniqueServerUID().length() == 0) {	
				continue;
			}
			final UserProfile userProfile = DataProvider.getInstance().getDBHandlerUserProfile().
					getUserProfileByUniqueServerUID(trackingSerie.getUserUniqueServerUID());
			if (userProfile == null) {
				continue;
			}			
			// The mode is compared case-insensitively with the NONE constant's name. For example,
			// "none" or "NONE" selects SMTP, while "HTTP" or a null mode selects HTTP.
			if (EConnectivityType.NONE.name().equalsIgnoreCase(
					userProfile.getWorkspaceConfigurationProfile().getConnectionMode())) {
				trackingSerie.setDeliveryMethod(EDeliveryMethod.SMTP.name());
			}
			else {
				trackingSerie.setDeliveryMethod(EDeliveryMethod.HTTP.name());
			}			
			trackingSerie.setApprovedOnServer(true);
			// Each series is saved as soon as it is processed. The save's return value is not
			// examined, and the method returns OK once the loop ends.
			dbHandlerTRKSeries.saveRecord(trackingSerie);
		}
		return DBResponse.OK();
	}
	
	@Override
	protected String getID() {
		return ID;
	}

	/**
	 * The command ID is the simple class name, "ApproveSelectedTRKSeriesHandler", and getID
	 * returns it.
	 */
	public static final String ID = ApproveSelectedTRKSeriesHandler.class.getSimpleName();
	
}
