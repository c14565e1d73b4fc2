/*
 * Prepares the selected tracking series for another delivery after the user confirms. For each
 * valid series with a known owner, a delayed delivery method is switched to its immediate form:
 * DELAYED_HTTP becomes HTTP and DELAYED_SMTP becomes SMTP. The delivered-to-client flag is then
 * cleared and the series is saved through the tracking-series DB handler. Invalidated series,
 * series with an empty owner UID, and series whose owner profile is not found are skipped.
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
import rs.cynelin.expedit.datamodel.types.EDeliveryMethod;

@SuppressWarnings("rawtypes")
public class ApproveTRKSecondDeliveryHandler extends
		AbstractSelectionListRecordsHandler {

	@Override
	protected boolean viewerPreProcessAction(final IExpeditRecordViewerSelectable<? extends AbstractRecordType> view,
			final List<? extends AbstractRecordType> selection) {
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
				Messages.ApproveTRKSecondDeliveryHandler_0);
	}

	@Override
	protected DBResponse executeCommand(final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler,
			final List<? extends AbstractRecordType> records) {
		final DBHandlerTRKSeries dbHandlerTRKSeries = (DBHandlerTRKSeries) dbHandler;
		for (final AbstractRecordType item : records) {
			final TrackingSerie trackingSerie = (TrackingSerie) item;
			if (trackingSerie.getInvalidated() || trackingSerie.getUserUniqueServerUID().length() == 0) {	
				continue;
			}
			// The owner profile is only checked for existence here; none of its settings affect
			// the change.
			final UserProfile userProfile = DataProvider.getInstance().getDBHandlerUserProfile().
					getUserProfileByUniqueServerUID(trackingSerie.getUserUniqueServerUID());
			if (userProfile == null) {
				continue;
			}			
			// The two checks can run one after the other because the first one writes HTTP, which
			// never matches DELAYED_SMTP. A method that is already HTTP or SMTP passes through
			// both unchanged.
			if (EDeliveryMethod.DELAYED_HTTP.name().equalsIgnoreCase(trackingSerie.getDeliveryMethod())) {
				trackingSerie.setDeliveryMethod(EDeliveryMethod.HTTP.name());
			}
			if (EDeliveryMethod.DELAYED_SMTP.name().equalsIgnoreCase(trackingSerie.getDeliveryMethod())) {
				trackingSerie.setDeliveryMethod(EDeliveryMethod.SMTP.name());
			}
			// This flag is cleared for every processed series, whether or not its delivery method
			// was a delayed one.
			trackingSerie.setDeliveredToClient(false);
			dbHandlerTRKSeries.saveRecord(trackingSerie);
		}
		return DBResponse.OK();
	}
	
	@Override
	protected String getID() {
		return ID;
	}

	/**
	 * The command ID is the simple class name, "ApproveTRKSecondDeliveryHandler", and getID
	 * returns it.
	 */
	public static final String ID = ApproveTRKSecondDeliveryHandler.class.getSimpleName();
	
}
